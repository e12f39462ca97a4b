/*
 * Shows crop-mode buttons and three tool icons for a video crop screen, and reports each choice to
 * a MediaPlayerCallback. setListener must be called first, because onDataReady and onClick return
 * early and onTimeUpdated does nothing while the listener is null. onDataReady takes a copy of the
 * current media and highlights the button for the mode code it receives. onClick highlights the
 * tapped crop button and passes its mode code to the listener. onTimeUpdated pauses playback as
 * the position nears the trim end.
 */
package com.cylerix.function.crop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.models.media.MediaObject

import app.player.callback.FrameCallback
import app.player.callback.MediaPlayerCallback
import app.share.SafeParser
import app.media.EditorUtils
import app.editor.log.UiLogger
import app.ui.lifecycle.LifecycleListener

import kotlinx.android.synthetic.main.fragment_crop_sub.*

class SubCropFragment : BaseFragment<LifecycleListener>(), FrameCallback, View.OnClickListener {
  private var listener: MediaPlayerCallback? = null
  // The one crop-mode view that is highlighted now; restoreMode and selectView both reset its
  // background before replacing it.
  private var selectedView: View? = null
  // Set in onDataReady; until then onTimeUpdated ignores time updates.
  private var media: MediaObject? = null
  // Holds the last time passed to onTimeUpdated.
  private var position: Long = 0

  override fun onTimeUpdated(time: Long) {
    if (listener != null && media != null) {
      position = time
      // 到视频结束时间 停止播放
      val length = media?.trimStartValue!!
      // time is measured from the trim start, so the trim start is added to get the source position.
      // E.g. trim 2s–10s and time = 7960 gives 9960 ms, which is at or past 9950 ms, so playback
      // pauses.
      val ads = time + EditorUtils.secondsToMillis(length)
      // The trim end is converted the same way, less a 50 ms margin; both trim values must be
      // non-null or the !! calls throw.
      if (ads >= EditorUtils.secondsToMillis(media?.trimEndValue!!) - 50) {
        listener?.onVideoPause()
      }
    }
  }

  override fun onDataReady(type: Int, data: Any?) {
    if (listener == null) {
      return
    }

    // Taken again on every data delivery, so onTimeUpdated checks against the trim bounds from the
    // latest one.
    media = listener?.currentMedia?.copy()
    restoreMode(SafeParser.toInt(data))
  }

  override fun onClick(view: View?) {
    if (listener == null) {
      return
    }

    // crop modes: 0 original, 1 free, 2 = 1:1, 3 = 4:3, 4 = 3:4, 5 = 4:5, -1 = 16:9, -2 = 9:16
    when (view?.id) {
      // These three icons only call the listener and leave the highlight unchanged.
      R.id.ivMirrorUpdown -> listener?.onStart()
      R.id.ivRotate -> listener?.onPrepared()
      R.id.ivMirrorLeftright -> listener?.release()
      // Each crop button highlights itself first, then sends its mode code through seekTo.
      R.id.rbCropOriginal -> { selectView(view);listener?.seekTo(0) }
      R.id.rbCropFree -> { selectView(view);listener?.seekTo(1) }
      R.id.rbProportion1x1 -> { selectView(view);listener?.seekTo(2) }
      R.id.rbProportion169 -> { selectView(view);listener?.seekTo(-1) }
      R.id.rbProportion916 -> { selectView(view);listener?.seekTo(-2) }
      R.id.rbProportion43 -> { selectView(view);listener?.seekTo(3) }
      R.id.rbProportion34 -> { selectView(view);listener?.seekTo(4) }
      R.id.rbProportion45 -> { selectView(view);listener?.seekTo(5) }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The synthetic view properties used in bindClickListeners and restoreMode resolve only after
    // this view is inflated.
    mRoot = inflater.inflate(R.layout.fragment_crop_sub, container, false)
    return mRoot
  }

  fun initView() {}

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView()
    // All eleven views share this fragment as their listener, so onClick tells them apart by id.
    bindClickListeners()
  }

  override fun onFrameReady() {}

  private fun bindClickListeners() {
    ivMirrorUpdown.setOnClickListener(this)
    ivMirrorLeftright.setOnClickListener(this)
    ivRotate.setOnClickListener(this)
    rbCropOriginal.setOnClickListener(this)
    rbCropFree.setOnClickListener(this)
    rbProportion1x1.setOnClickListener(this)
    rbProportion916.setOnClickListener(this)
    rbProportion169.setOnClickListener(this)
    rbProportion43.setOnClickListener(this)
    rbProportion34.setOnClickListener(this)
    rbProportion45.setOnClickListener(this)
  }

  /**
   * 初始化 根据当前的模式切换ui
   */
  private fun restoreMode(mode: Int) {
    // Clears the old highlight before a new mode is chosen.
    if (selectedView != null && selectedView != null) {
      selectedView!!.setBackgroundResource(R.drawable.shape_common_select_normal)
    }

    UiLogger.logLink("################## restoreUI mode:$mode")
    // A code not listed here leaves selectedView unchanged, so the check below highlights the old
    // view again; for example, mode 7 keeps the previous button lit.
    when (mode) {
      0 -> selectedView = rbCropOriginal
      1 -> selectedView = rbCropFree
      2 -> selectedView = rbProportion1x1
      -1 -> selectedView = rbProportion169
      -2 -> selectedView = rbProportion916
      3 -> selectedView = rbProportion43
      4 -> selectedView = rbProportion34
      5 -> selectedView = rbProportion45
    }

    // Unlike selectView, this path sets only the background and leaves isSelected unchanged.
    if (selectedView != null) {
      selectedView!!.setBackgroundResource(R.drawable.shape_common_select_select)
    }
  }

  // 切换ui
  private fun selectView(view: View?) {
    if (selectedView != null) {
      if (selectedView != null) {
        selectedView!!.isSelected = false
      }

      if (selectedView != null) {
        selectedView!!.setBackgroundResource(R.drawable.shape_common_select_normal)
      }
    }

    // For a null view, the old highlight is still cleared and selectedView becomes null.
    view?.setBackgroundResource(R.drawable.shape_common_select_select)
    view?.isSelected = true
    selectedView = view
  }

  // Must be called before any data or clicks arrive.
  fun setListener(listener: MediaPlayerCallback) {
    this.listener = listener
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    @JvmStatic
    fun newInstance(): SubCropFragment {
      return SubCropFragment()
    }
  }
}
