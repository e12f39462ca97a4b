/*
 * Binds each Scene to a row with a thumbnail strip, a seek overlay and a hidden bottom panel.
 * Per-row UI flags live in a BatchItem kept on the scene's tag, so they survive rebinding. A row
 * can be collapsed, checked (panel shown) or enabled (strip widened into a scrollable timeline).
 * State changes go through animMoreState, which posts a string payload via notifyItemChanged, and
 * the payload overload of convert then redraws the row. User gestures become millisecond positions
 * (the row's track plus an offset) sent to OnBatchEditListener, which in turn supplies the current
 * play position and play state.
 */
package com.cylerix.edit.batch.adapter

import android.app.Dialog
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylerix.R
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.models.media.Scene
import com.cylerix.edit.batch.mode.BatchItem
import com.cylerix.model.ExtSceneParam
import com.cylerix.view.BatchThumbSeekView
import com.cylerix.view.edit.ThumbNailLineGroup
import com.cylerix.view.edit.listener.OnSimpleThumbNailListener
import com.cylerix.view.widgets.ThumbHorizontalScrollView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.dialog.Dialogs
import app.editor.host.PositionListener
import app.editor.host.ScrollInterceptor
import app.editor.log.DisplayUtil
import app.editor.log.KeyboardUtils
import app.editor.log.UiLogger
import app.media.EditorUtils
import app.media.ScreenConfig
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Rows come from BaseQuickAdapter. A full bind runs convert(holder, item), and a partial refresh
 * runs convert(holder, item, payloads) with one of the companion payload strings.
 */
class BatchEditAdapter(layoutResId: Int, sceneList: ArrayList<Scene>) :
    BaseQuickAdapter<Scene, BatchEditAdapter.BatchHolderView>(layoutResId, sceneList) {

    /**
     * Every call on the listener is a safe call, so nothing is forwarded and togglePlay counts as
     * false until setListener runs.
     */
    private var listener: OnBatchEditListener? = null

    fun setListener(listener: OnBatchEditListener) {
        this.listener = listener
    }

    /**
     * Set by notifyOpen to the row that is currently enabled, or null. clickItem clears isSelected
     * on it when a different row is clicked.
     */
    private var openHolder: BatchHolderView? = null
    /**
     * The last checked row. clickItem calls reSetState on it when a row at another position is
     * clicked. showMore and setSelectState also assign it.
     */
    var showHolder: BatchHolderView? = null

    /**
     * An inset of 20dp in pixels for the collapsed strip. It is the strip's start coordinate, the
     * lower bound in getCoordinates, subtracted in getMaxWdith and added twice in refreshSeekView.
     */
    val notOpenCoordinates: Int
        get() {
            return DisplayUtil.dpToPx(20f)
        }

    /**
     * Runs for partial refreshes. The payload comes from animMoreState, or REFRESH_OPEN_THUMB from
     * the open button, and only the first payload is read.
     */
    override fun convert(holder: BatchHolderView, item: Scene, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        val payload = payloads[0]
        when (payload) {
            // Both reset payloads hide the panel and seek overlay, clear the strip's selected
            // index and show the play icon. The _OPEN variant also re-lays out the strip for the
            // current isEnabled value.
            REFRESH_RESET, REFRESH_RESET_OPEN -> {
                holder.apply {
                    val itemRoot: LinearLayout = getView(R.id.viewBottomMore)
                    itemRoot.visibility = View.GONE
                    thumbSeekView.visibility = View.INVISIBLE
                    thumbView.setIndex(-1, true)
                    setPlayView(R.drawable.svg_play2_2)
                    if (payload == REFRESH_RESET_OPEN) {
                        notifyOpen(this, item)
                    }
                }
            }
            REFRESH_OPEN_THUMB -> {
                notifyOpen(holder, item)
            }
            // The more payloads show or hide the panel according to isChecked. Both branches call
            // setSelectState with isPlay false, so the row always ends showing the play icon.
            REFRESH_MORE, REFRESH_MORE_OPEN -> {
                if (payload == REFRESH_MORE_OPEN) {
                    notifyOpen(holder, item)
                }
                holder.apply {
                    if (mBeatchItem.isChecked) {
                        // 选中
                        val itemRoot: LinearLayout = getView(R.id.viewBottomMore)
                        itemRoot.visibility = View.VISIBLE
                        listener?.run { setSelectState(item, currentPosition, false) }
                    } else {
                        val itemRoot: LinearLayout = getView(R.id.viewBottomMore)
                        itemRoot.visibility = View.GONE
                        listener?.run { setSelectState(item, currentPosition, false) }
                    }
                }
            }
        }
    }

    /**
     * A full bind reuses the BatchItem stored on the scene's tag, or creates one and stores it in
     * a new ExtSceneParam. Either way the holder and the scene share that one object, so flags,
     * label and track persist when the view is recycled.
     */
    override fun convert(holder: BatchHolderView, item: Scene) {
        holder.adapter = this
        val tag = item.tag
        if (tag != null && (tag as ExtSceneParam).batchItem != null) {
            holder.mBeatchItem = tag.batchItem
        } else {
            holder.mBeatchItem = BatchItem()
            item.tag = ExtSceneParam()
            (item.tag as ExtSceneParam).batchItem = holder.mBeatchItem
        }
        UiLogger.logLink("BatchEditAdapter " + holder.layoutPosition)
        holder.item = item
        // 播放状态
        holder.setPlayView(R.drawable.svg_play2_2)

        // A full bind always starts with the panel hidden. The refreshThumb call below shows it
        // again when the item is checked.
        holder.getView<LinearLayout>(R.id.viewBottomMore).visibility = View.GONE
        // This three-argument form passes isPro true. A checked item therefore gets its panel and
        // selection restored from the listener's current position.
        holder.refreshThumb(item, holder.mBeatchItem.isEnabled, listener)
        // Index 0 marks the strip as the selected scene and -1 clears the mark. The overlay is
        // visible only for a selected item.
        holder.thumbView.setIndex(if (holder.mBeatchItem.isSelected) 0 else -1, true)
        holder.thumbSeekView.visibility =
            if (holder.mBeatchItem.isSelected) View.VISIBLE else View.INVISIBLE

        if (!TextUtils.isEmpty(holder.mBeatchItem.label)) {
            holder.setText(R.id.tvRemarks, holder.mBeatchItem.label)
        } else {
            holder.setText(R.id.tvRemarks, R.string.easycut_txt_remarks)
        }
        // Asks the parent not to intercept touches, so horizontal drags inside the row reach the
        // strip.
        holder.getView<View>(R.id.item_root).parent.requestDisallowInterceptTouchEvent(
            true
        )
        // One single-scene list is shared by the thumbnail listener's getSceneList and by
        // setSceneList. The second setSceneList argument is the row position plus one.
        val list = ArrayList<Scene>()
        list.add(item)
        initListener(holder, list, item)
        holder.thumbView.setSceneList(list, holder.layoutPosition + 1)
        holder.startLoadPicture()
    }

    /**
     * Re-wires every click, seek and scroll callback on each full bind. The closures capture this
     * holder and this scene, so callbacks always act on the scene last bound.
     */
    private fun initListener(holder: BatchHolderView, list: ArrayList<Scene>, item: Scene) {
        holder.getView<View>(R.id.viewBottomMore).setOnClickListener {
            clickItem(holder)
        }
        holder.thumbView.setListener(onSimpleThumbNailListener(holder, list))
        // When the item is checked, returning false leaves the touch to the seek bar itself.
        // Otherwise the touch pauses playback, shows the strip's handles and forwards the event to
        // the strip.
        holder.thumbSeekView.setOnSeekTouchListener(object :
            BatchThumbSeekView.BatchThumbSeekListener {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                if (holder.mBeatchItem.isChecked) {
                    return false
                }
                listener?.onVideoPause()
                holder.setPlayView(R.drawable.svg_play2_2)
                if (!holder.mBeatchItem.isChecked)
                    holder.thumbView.setIndexNoRefresh(-1)
                holder.thumbView.setHideHandle(false, false)
                holder.thumbView.onTouchEvent(event)
                return true
            }
        })
        holder.thumbSeekView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Converts the bar progress to a time within the scene: progress divided by
                    // max, times duration in seconds, then converted to milliseconds. For example,
                    // progress 250 of max 1000 on an 8 s scene gives 2 s before conversion.
                    val seek = EditorUtils.secondsToMillis(progress * 1f / seekBar.max * item.duration)
                    var result = (holder.mBeatchItem.track + seek)
                    // The upper bound is the scene length minus 0.1 percent of it. If
                    // secondsToMillis gives 10000, the bound is track + 9990, so dragging to the
                    // far end stops just short of the scene's end.
                    val seek1 = (EditorUtils.secondsToMillis(item.duration) - EditorUtils.secondsToMillis(item.duration) * 0.001f).toInt()
                    result = min(holder.mBeatchItem.track + seek1, result)
                    listener?.onSeekTo(result, true)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
        holder.getView<View>(R.id.flPlay).setOnClickListener {
            // Shows the play icon only when togglePlay returns true. A missing listener counts as
            // false and leaves the icon unchanged.
            val b = listener?.run { togglePlay(holder, item) } ?: false
            if (b) {
                holder.setPlayView(R.drawable.svg_play2_2)
            }
        }
        // 尺寸比例
        holder.getView<View>(R.id.btnProportion).setOnClickListener {
            listener?.onProportion(holder)
        }
        // 裁剪
        holder.getView<View>(R.id.btnCrop).setOnClickListener {
            listener?.onCrop(holder)
        }
        // 删除
        holder.getView<LinearLayout>(R.id.btnDelete).setOnClickListener {
            listener?.onDeleteItem(holder)
        }
        // 拆分
        holder.getView<LinearLayout>(R.id.btnSplit).setOnClickListener {
            AgentEvent.report("easycut_split")
            listener?.onSplit(holder)
        }

        // 展开
        holder.getView<LinearLayout>(R.id.btnOpen).setOnClickListener {
            // Opening sets isRefreshPro to false, so the next notifyOpen skips the selection
            // restore. It also seeks just past the scene start, at track plus 0.1 percent of the
            // duration. Closing sets isRefreshPro to null.
            holder.mBeatchItem.isEnabled = !holder.mBeatchItem.isEnabled
            listener?.onVideoPause()
            if (holder.mBeatchItem.isEnabled) {
                holder.isRefreshPro = false
                AgentEvent.report("easycut_unfold")
                listener?.onSeekTo(holder.mBeatchItem.track + EditorUtils.secondsToMillis(item.duration * 0.001f), true)
            } else {
                holder.isRefreshPro = null
                AgentEvent.report("easycut_shrink")
            }
            holder.setPlayView(R.drawable.svg_play2_2)
            // The REFRESH_OPEN_THUMB payload makes convert call notifyOpen, which re-lays out the
            // strip for the new isEnabled value.
            holder.adapter?.notifyItemChanged(holder.layoutPosition, REFRESH_OPEN_THUMB)
        }
        holder.scrollView.setScrollViewListener(object : ScrollInterceptor {
            // Reports interception whenever the row is not enabled, which matches isCanScroll
            // being false in that state.
            override fun isIntercept(): Boolean {
                return !holder.mBeatchItem.isEnabled
            }

            override fun onScrollChanged(
                pos: Int,
                fromUser: Boolean,
                isEnd: Boolean
            ) {
                // Any user scroll pauses playback if it is running and refreshes the host. The
                // icon reset is posted, so it runs after the current layout pass.
                if (fromUser) {
                    if (listener?.run { isPlaying } == true) {
                        listener?.onVideoPause()
                        listener?.onReFresh()
                    }
                    holder.itemView.post {
                        holder.setPlayView(R.drawable.svg_play2_2)
                    }
                }
                if (!holder.mBeatchItem.isEnabled) return
                if (listener?.run { isPlaying } == true) return
                if (listener?.run { isPlaying } != true) {
                    // While a handle is being trimmed, only the scroll progress is reported to the
                    // preview listener and no seek happens.
                    if (holder.thumbView.isTriming()) {
                        holder.mPreviewPositionListener?.onGetPosition(
                            holder.scrollView.progress,
                            false
                        )
                        return
                    }
                    if (!holder.mBeatchItem.isSelected || !holder.mBeatchItem.isEnabled) return
                    // Seeks to track + progress, capped at 50 ms before the scene end. For
                    // example, with track 10000, duration 3000 ms and progress 3200, min(12950,
                    // 13200) gives 12950.
                    val seek = EditorUtils.secondsToMillis(item.duration) - 50
                    var result = holder.mBeatchItem.track + seek
                    result = min(
                        result,
                        holder.mBeatchItem.track + holder.scrollView.progress
                    )
                    listener?.onSeekTo(result, true)
                    holder.mPreviewPositionListener?.onGetPosition(
                        holder.scrollView.progress,
                        false
                    )
                }
            }

            override fun computeScroll(scrollX: Int) {}

            override fun onActionDown() {}

            override fun onActionUp() {}
        })

        holder.getView<View>(R.id.tvRemarks).setOnClickListener {
            holder.updateRemark(listener)
        }
    }

    /**
     * Toggles the row's checked state. It first deselects another enabled row and resets a
     * previously shown row at a different position.
     */
    private fun clickItem(holder: BatchHolderView) {
        if (openHolder != null && openHolder != holder) {
            openHolder?.run {
                mBeatchItem.isSelected = false
            }
            UiLogger.logLink("openHolder == 1")
        }
        val curPosition = holder.layoutPosition
        if (showHolder == null || curPosition != showHolder!!.layoutPosition) {
            showHolder?.reSetState()
        }
        // The label is chosen from isEnabled before it is forced to false below, so it reflects
        // the state before the click.
        holder.getView<TextView>(R.id.tvOpen).setText(
            if (holder.mBeatchItem.isEnabled)
                R.string.easycut_txt_shrink
            else
                R.string.easycut_txt_unfold
        )
        // A newly checked row becomes showHolder. The row is always collapsed, and animMoreState
        // with no isEnabled posts REFRESH_MORE, unless the panel already has the target
        // visibility.
        holder.mBeatchItem.isChecked = !holder.mBeatchItem.isChecked
        if (holder.mBeatchItem.isChecked) {
            showHolder = holder
        }
        holder.mBeatchItem.isEnabled = false
        holder.animMoreState(holder.mBeatchItem.isChecked, false)
        holder.thumbSeekView
            .setSelect(holder.mBeatchItem.isChecked)

        holder.getView<ImageView>(R.id.ivOpen).setImageResource(
            if (holder.mBeatchItem.isEnabled)
                R.drawable.svg_put_away_1
            else
                R.drawable.svg_unfold_1
        )
        holder.getView<LinearLayout>(R.id.btnOpen).isSelected =
            holder.mBeatchItem.isEnabled

        // Rebuilds the strip in collapsed layout from the holder's current scene.
        holder.item?.run {
            holder.refreshThumb(this, holder.mBeatchItem.isEnabled, listener)
            val item = ArrayList<Scene>()
            item.add(this)
            holder.thumbView.setSceneList(item, holder.layoutPosition + 1)
        }
        // Forwards the click to the listener registered through BaseQuickAdapter's item click
        // mechanism.
        getOnItemClickListener()?.onItemClick(this@BatchEditAdapter, holder.itemView, holder.layoutPosition)
    }

    /**
     * Syncs the open button's selected state, label and icon to isEnabled, then re-lays out and
     * reloads the strip.
     */
    private fun notifyOpen(holder: BatchHolderView, item: Scene) {
        holder.getView<LinearLayout>(R.id.btnOpen).isSelected =
            holder.mBeatchItem.isEnabled
        holder.getView<TextView>(R.id.tvOpen).setText(
            if (holder.mBeatchItem.isEnabled) R.string.easycut_txt_shrink else R.string.easycut_txt_unfold
        )
        holder.getView<ImageView>(R.id.ivOpen).setImageResource(
            if (holder.mBeatchItem.isEnabled)
                R.drawable.svg_put_away_1
            else
                R.drawable.svg_unfold_1
        )

        var first = true
        // A false isRefreshPro, set by the open button when opening, is used once. It passes isPro
        // false so refreshThumb does not restore the selection, and it is then reset to null.
        if (holder.isRefreshPro == false) {
            // 列表刷新
            first = false
            holder.isRefreshPro = null
        }
        holder.refreshThumb(item, holder.mBeatchItem.isEnabled, first, listener)
        val tempItem = ArrayList<Scene>()
        tempItem.add(item)
        holder.thumbView.setSceneList(tempItem, holder.layoutPosition + 1)
        holder.thumbView.setIndex(if (holder.mBeatchItem.isChecked) 0 else -1, false)
        holder.startLoadPicture()
        // Remembers this row as the open one only while it is enabled.
        openHolder = if (holder.mBeatchItem.isEnabled) holder else null
    }

    /**
     * Builds the strip callbacks. Most of the answers depend on whether the row is enabled.
     */
    private fun onSimpleThumbNailListener(
        holder: BatchHolderView,
        list: ArrayList<Scene>
    ): OnSimpleThumbNailListener {
        return object : OnSimpleThumbNailListener() {
            override fun isCanScroll(): Boolean {
                if (!holder.mBeatchItem.isEnabled) return false
                return true
            }

            override fun isCanLongPress(): Boolean {
                return false
            }

            /**
             * Trimming is always allowed when enabled. When collapsed, the right handle moves only
             * past cropStart and more than 0.1 from trimEnd, and the left handle only before
             * cropEnd and more than 0.1 from trimStart. For example, with trimEnd 5.0 and xTime
             * 4.95, the gap is 0.05, so the move is refused.
             */
            override fun isCanTrim(isRight: Boolean, xTime: Float): Boolean {
                UiLogger.logLink("isCanTrim  == ")
                if (holder.mBeatchItem.isEnabled) return true
                val item = holder.item
                val mediaObject = item?.firstMediaObject()
                // A scene with no first media object can never be trimmed while collapsed.
                val trimEndValue = mediaObject?.trimEndValue ?: return false
                if (isRight) {
                    val b = (holder.mBeatchItem.cropStart < xTime && Math.abs(
                        trimEndValue - xTime
                    ) > 0.1f)
                    if (b) return true
                } else {
                    val trimStartValue = mediaObject.trimStartValue
                    if (holder.mBeatchItem.cropEnd > xTime && Math.abs(
                            trimStartValue - xTime
                        ) > 0.1f
                    ) return true
                }
                return false
            }

            /**
             * When enabled, the strip's start is the screen centre. When collapsed with
             * parentWidth 0 and lastMoveState 1, it comes from the overlay's left margin minus the
             * inset plus 2. Otherwise parentWidth is saved in lastMoveState. The result is floored
             * at the inset; for example, a margin of 100 with an inset of 60 gives 42, raised to
             * 60.
             */
            override fun getCoordinates(parentWidth: Int, coordinates: Int): Int {
                var coordinates = coordinates
                coordinates = if (holder.mBeatchItem.isEnabled) {
                    DisplayUtil.getScreenWidth() / 2
                } else {
                    if (parentWidth == 0 && holder.lastMoveState != null && holder.lastMoveState == 1) {
                        val lp = holder.thumbSeekView
                            .layoutParams as ViewGroup.MarginLayoutParams
                        coordinates = lp.leftMargin - notOpenCoordinates + 2
                    } else {
                        holder.lastMoveState = parentWidth
                    }
                    max(coordinates, notOpenCoordinates)
                }
                UiLogger.logLink("getCoordinates $coordinates")
                return coordinates
            }

            override fun onBeginRecord(parentWidth: Int) {}
            /**
             * Passes a null runnable to super. It rebuilds the enabled strip with isPro false so
             * the selection is not restored, then reports which side was trimmed.
             */
            override fun onLongUp(isRight: Boolean, second: Int, runnable: Runnable?) {
                super.onLongUp(isRight, second, null)
                if (holder.mBeatchItem.isEnabled) {
                    holder.item?.run {
                        holder.refreshThumb(this, true, false, listener)
                    }
                }
                listener?.onTrimEnd(holder, isRight)
            }

            override fun isWelt(): Boolean {
                // True only while the row is collapsed.
                return !holder.mBeatchItem.isEnabled
            }

            override fun onSaveMediaStep(path: String, step: Int) {
                super.onSaveMediaStep(path, step)
                // Save step 3 marks a media save from the strip; updateRemark uses 4.
                listener?.run { onSaveStep(3) }
            }

            override fun isFromBatch(): Boolean {
                return true
            }

            override fun getSceneList(): List<Scene> {
                return list
            }

            override fun setDisallowInterceptTouch(disallowIntercept: Boolean) {
                super.setDisallowInterceptTouch(disallowIntercept)
                // Sends the disallow-intercept request to the row's scroll view and on to the
                // host.
                holder.scrollView.setDisallowInterceptTouch(disallowIntercept)
                listener?.run { setDisallowInterceptTouch(disallowIntercept) }
            }

            override fun isLoadThumb(): Boolean {
                return  false
            }

            override fun getMaxWdith(): Int {
                // Returns -1 when enabled. Otherwise it returns the scroll line width minus the
                // inset. It relies on adapter, which convert assigns.
                if (holder.mBeatchItem.isEnabled) return -1
                val start = holder.adapter?.run { notOpenCoordinates * 1 }
                return holder.scrollView.lineWidth.toInt() - start!!
            }

            override fun getCurrentItemTime(): Float {
                // Returns the scale that refreshThumb stores in volume: zoomTime when enabled, or
                // the collapsed ratio computed there.
                return holder.mBeatchItem.volume
            }

            override fun onScene(coordinates: Int) {
                super.onScene(coordinates)
                // A tap on the scene of an already checked row only re-marks it as selected.
                // Otherwise it toggles the row like a panel click.
                if (holder.mBeatchItem.isChecked) {
                    holder.thumbView.setIndex(0, false)
                    return
                }
                UiLogger.logLink("BatchEditAdapter onScene")
                clickItem(holder)
            }

            override fun registerPositionListener(listener: PositionListener?) {
                super.registerPositionListener(listener)
                // Keeps the strip's position listener on the holder, so the scroll and seek
                // callbacks can report preview positions.
                holder.mPreviewPositionListener = listener
            }

            override fun isBatchOpen(): Boolean {
                return holder.mBeatchItem.isEnabled
            }

            override fun getScroll(): ThumbHorizontalScrollView {
                return holder.scrollView
            }

            override fun refreshMeasuredDimension(
                measuredWidth: Int,
                measuredHeight: Int
            ) {
                super.refreshMeasuredDimension(measuredWidth, measuredHeight)
                // Skipped when lastMoveState is 0 or the row is enabled. Otherwise the overlay is
                // resized to the measured width, and the progress goes to 0 when lastMoveState is
                // 1 or to max in every other case.
                if (holder.lastMoveState == null || holder.lastMoveState != 0) {
                    if (holder.mBeatchItem.isEnabled) {
                        return
                    }
                    holder.refreshSeekView(measuredWidth)
                    holder.thumbSeekView
                        .setProgress(if (holder.lastMoveState == null || holder.lastMoveState != 1) holder.thumbSeekView.max else 0)
                }
            }

            override fun onSeekTo(second: Int, offset: Int, fromUser: Boolean) {
                // Super always gets offset 0, while the real offset goes to the preview listener
                // on user seeks.
                super.onSeekTo(second, 0, fromUser)
                UiLogger.logLink("onSeekTo $second")
                holder.setPlayView(R.drawable.svg_play2_2)
                if (fromUser) {
                    holder.mPreviewPositionListener?.onGetPosition(offset, false)
                }
            }
        }
    }

    /**
     * Holds cached views and per-row flags. mBeatchItem is the same object stored on the scene's
     * tag.
     */
    class BatchHolderView(view: View) : BaseViewHolder(view) {
        var item: Scene? = null
        var adapter: BatchEditAdapter? = null
        var mBeatchItem = BatchItem()
        var mThumbSeekView: BatchThumbSeekView? = null
        var mThumbView: ThumbNailLineGroup? = null
        var reNameDialog: Dialog? = null
        /**
         * False only between an opening click and the next notifyOpen, and null otherwise.
         */
        var isRefreshPro: Boolean? = null
        /**
         * The last parentWidth seen by getCoordinates. Its values 0 and 1 select branches in
         * refreshMeasuredDimension and refreshSeekView.
         */
        var lastMoveState: Int? = null
        var mPreviewPositionListener: PositionListener? = null
        var ivPlay: ImageView? = null

        fun showMore(isOpen: Boolean?) {
            // Does nothing if the row is already checked and isOpen is null or equals isEnabled. A
            // null isOpen then posts REFRESH_MORE, and a non-null one posts REFRESH_MORE_OPEN.
            if (mBeatchItem.isChecked && (isOpen == mBeatchItem.isEnabled || isOpen == null)) return

            mBeatchItem.isChecked = true
            mBeatchItem.isSelected = true
            mBeatchItem.isEnabled = isOpen == true
            animMoreState(true, false, isOpen)
            adapter?.showHolder = this
        }

        /**
         * Unchecks the row. If the scroll view's duration no longer equals the scene length, the
         * row is force-collapsed with REFRESH_RESET_OPEN and the method returns early.
         */
        fun reSetState() {
            mBeatchItem.isChecked = false
            item?.run {
                val position = scrollView.duration
                if (position != EditorUtils.secondsToMillis(duration)) {
                    mBeatchItem.isEnabled = false
                    animMoreState(false, true, false)
                    thumbSeekView.visibility = View.INVISIBLE
                    thumbView.setIndex(-1, true)
                    setPlayView(R.drawable.svg_play2_2)
                    return
                }
            }

            // A collapsed row posts REFRESH_RESET, which is skipped if the panel is already gone.
            // An enabled row is disabled and posts REFRESH_RESET_OPEN, which always refreshes.
            if (!mBeatchItem.isEnabled) {
                animMoreState(false, true)
            } else {
                mBeatchItem.isEnabled = false
                animMoreState(false, true, false)
            }
            thumbSeekView.visibility = View.INVISIBLE
            thumbView.setIndex(-1, true)
            setPlayView(R.drawable.svg_play2_2)
        }

        /**
         * Pauses playback and opens a 50-character input dialog for the row's remark. The edit
         * text is looked up on the dialog after it is shown.
         */
        fun updateRemark(listener: OnBatchEditListener?) {
            listener?.run {
                onVideoPause()
                onReFresh()
            }
            AgentEvent.report("easycut_remarks")
            val dialog = Dialogs.showInputDialog(
                itemView.context,
                R.string.easycut_txt_remarks1,
                R.string.index_btn_confirm,
                R.string.index_btn_cancel,
                false,
                50,
                { di, wich ->
                    KeyboardUtils.hideKeyboard(reNameDialog?.findViewById<EditText>(R.id.edt_pwd))
                    di.dismiss()
                    val tv = reNameDialog?.findViewById<EditText>(R.id.edt_pwd)
                    val label = tv?.text.toString()
                    // Saves when either the new or the old label is non-empty. An existing label
                    // can therefore be replaced by an empty one, while empty to empty changes
                    // nothing.
                    if (!TextUtils.isEmpty(label) || !TextUtils.isEmpty(mBeatchItem.label)) {
                        AgentEvent.report("easycut_remarks_success")
                        listener?.run { onSaveStep(4) }
                        mBeatchItem.label = label
                        setText(R.id.tvRemarks, mBeatchItem.label)
                    }
                }
            ) { _, _ ->
                KeyboardUtils.hideKeyboard(reNameDialog?.findViewById<EditText>(R.id.edt_pwd))
                reNameDialog?.dismiss()
            }
            reNameDialog = dialog
            reNameDialog?.show()
            val edtText = reNameDialog?.findViewById<EditText>(R.id.edt_pwd)
            edtText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    reNameDialog?.run {
                        // The confirm button stays disabled while the field is empty.
                        findViewById<View>(R.id.dialog_btn_ok)?.isEnabled = s == null || s.length != 0
                    }
                }

            })

            if (!TextUtils.isEmpty(mBeatchItem.label)) {
                edtText?.setText(mBeatchItem.label)
            }
            edtText?.requestFocus()
            edtText?.setHint(R.string.library_txt_character)
            edtText?.run { text }?.run { edtText.setSelection(length) }
            // 确定
            val ok = reNameDialog?.findViewById<TextView>(R.id.dialog_btn_ok)
            ok?.run {
                setTextColor(
                    ContextCompat.getColorStateList(
                        itemView.context,
                        R.color.color_t6_t3_selector
                    )
                )
            }
            // Sets the button's first enabled state from the prefilled label, before any typing.
            ok?.run { isEnabled = edtText?.text?.isEmpty() != true }
            // The keyboard opens 200 ms later, after the dialog's window has been shown.
            edtText?.postDelayed({ KeyboardUtils.showKeyboard(edtText) }, 200)

            // 不允许输入空格换行
            val filter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
                source?.trim()?.run {
                    if (this.isEmpty() && dend == 0) {
                        return@InputFilter ""
                    }
                }
                null
            }
            val filters: Array<InputFilter> = arrayOf<InputFilter>(
                filter,
                InputFilter.LengthFilter(50)
            )
            edtText?.filters = filters
        }

        /**
         * An unchecked row only resets the icon. Otherwise it unchecks the row, collapses the
         * strip, hides the handles and rebuilds the thumbnails.
         */
        fun hideMore() {
            UiLogger.logLink("hideMore == ")
            if (!mBeatchItem.isChecked) {
                setPlayView(R.drawable.svg_play2_2)
                return
            }
            mBeatchItem.isChecked = false

            thumbSeekView.setSelect(false)
            getView<LinearLayout>(R.id.btnOpen).isSelected =
                mBeatchItem.isEnabled
            // True when the scroll view's duration still equals the scene length. The collapse
            // then uses REFRESH_MORE, which is skipped if the panel is already hidden, instead of
            // the forced _OPEN variant.
            val originLine = item?.let { scrollView.duration == EditorUtils.secondsToMillis(it.duration) }
                ?: false
            if (mBeatchItem.isEnabled) {
                mBeatchItem.isEnabled = false
                getView<TextView>(R.id.tvOpen)
                    .setText(if (mBeatchItem.isEnabled) R.string.easycut_txt_shrink else R.string.easycut_txt_unfold)
                animMoreState(false, false, false)
            } else {
                animMoreState(false, false, if (originLine) null else false)
            }
            val item = ArrayList<Scene>()
            this.item?.run { item.add(this) }
            thumbView.setHideHandle(true, false)
            thumbView.setSceneList(item, layoutPosition + 1)
            setPlayView(R.drawable.svg_play2_2)
        }

        fun animMoreState(isOpen: Boolean, isReset: Boolean) {
            animMoreState(isOpen, isReset, null)
        }

        /**
         * isReset picks the RESET payloads, and a non-null isEnabled picks the _OPEN variant. For
         * example, (false, true, false) gives REFRESH_RESET_OPEN. With a null isEnabled, the
         * refresh is skipped when the panel is already in the requested visibility.
         */
        fun animMoreState(isOpen: Boolean, isReset: Boolean, isEnabled: Boolean?) {
            val itemRoot: LinearLayout = getView(R.id.viewBottomMore)
            if (isOpen && itemRoot.visibility == View.VISIBLE && isEnabled == null) return
            if (!isOpen && itemRoot.visibility == View.GONE && isEnabled == null) return

            val tag = if (isReset) {
                if (isEnabled != null) REFRESH_RESET_OPEN else REFRESH_RESET
            } else {
                if (isEnabled != null) REFRESH_MORE_OPEN else REFRESH_MORE
            }
            adapter?.notifyItemChanged(layoutPosition, tag)
        }

        /**
         * Marks the scene selected and positions the overlay or strip at currentPosition, which is
         * in seconds. When collapsed, progress is (position minus track in seconds) times max
         * divided by duration. For example, with 12.5 s, a 10 s track, max 1000 and 5 s, the
         * progress is 500.
         */
        fun setSelectState(item: Scene?, currentPosition: Float, isPlay: Boolean) {
            item?.run {
                mBeatchItem.isSelected = true
                if (mBeatchItem.isChecked) adapter?.showHolder = this@BatchHolderView
                thumbSeekView.apply {
                    visibility = View.VISIBLE
                    if (!mBeatchItem.isEnabled) {
                        UiLogger.logLink("startTime 2: " + mBeatchItem.track + " position:" + layoutPosition)
                        val per =
                            (currentPosition - EditorUtils.millisToSeconds(mBeatchItem.track)) * max / this@run.duration
                        setSelect(mBeatchItem.isChecked, false, per.toInt())
                        setProgress(per.toInt())
                    } else {
                        // When enabled, the strip scrolls so the offset within the scene sits at
                        // the centre, and that offset in milliseconds is reported.
                        setShowCenter()
                        val position =
                            currentPosition - EditorUtils.millisToSeconds(mBeatchItem.track)
                        val scrollX = scrollView.getScrollX(EditorUtils.secondsToMillis(position))
                        scrollView.appScrollTo(scrollX, false)
                        mPreviewPositionListener?.onGetPosition(
                            EditorUtils.secondsToMillis(position),
                            false
                        )
                    }
                }
                thumbView.setIndex(0, !mBeatchItem.isChecked)
                if(isPlay){
                    setPlayView(R.drawable.svg_suspend2_1)
                }else{
                    setPlayView(R.drawable.svg_play2_2)
                }
            }
        }

        /**
         * Looked up on every access, unlike the two cached views below.
         */
        val scrollView: ThumbHorizontalScrollView
            get() = getView(R.id.thumbScroll)

        val thumbSeekView: BatchThumbSeekView
            get() {
                if (mThumbSeekView == null) {
                    mThumbSeekView = getView(R.id.viewThumbSeek)
                }
                return mThumbSeekView!!
            }

        val thumbView: ThumbNailLineGroup
            get() {
                if (mThumbView == null) {
                    mThumbView = getView(R.id.thumbnailView)
                }
                return mThumbView!!
            }

        /**
         * Lays out the scroll view, overlay and strip for open or collapsed mode, and stores the
         * scale in volume. With isPro true and a checked item, it also restores the panel and
         * selection.
         */
        fun refreshThumb(
            item: Scene,
            isEnabled: Boolean,
            isPro: Boolean,
            listener: OnBatchEditListener?
        ) {
            val thumbnail = getView<ThumbNailLineGroup>(R.id.thumbnailView)
            val thumbSeek = thumbSeekView
            // Open mode: lineWidth is ceil(duration / zoomTime * itemSize), so 6 s at zoomTime 2
            // and itemSize 100 gives 300 px. The strip is a screen width longer than the line and
            // starts at half the screen, so any time can reach the centre.
            if (isEnabled) {
                getView<View>(R.id.flPlay).alpha = 1f
                val screenWidth: Int = DisplayUtil.getScreenWidth()
                val half: Int = screenWidth / 2
                mBeatchItem.volume = ScreenConfig.zoomTime
                val lineWidth: Int =
                    ceil((item.duration / ScreenConfig.zoomTime * ScreenConfig.itemSize).toDouble()).toInt()
                scrollView.apply {
                    val lp: ViewGroup.MarginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    lp.height = ScreenConfig.thumbHeight
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.leftMargin = 0
                    lp.rightMargin = 0
                    duration = EditorUtils.secondsToMillis(item.duration)
                    setLineWidth(lineWidth)
                }
                thumbSeek.apply {
                    val lp = layoutParams as ViewGroup.MarginLayoutParams
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // The overlay is 19dp taller than the scroll view.
                    lp.height = scrollView.layoutParams.height + DisplayUtil.dpToPx(19f)
                    lp.leftMargin = 0
                    visibility = View.VISIBLE
                    setProMargin(0)
                    setSelect(false)
                    setShowCenter()
                }
                thumbnail.layoutParams.width = screenWidth + lineWidth
                thumbnail.setStartCoordinates(half)
            } else {
                // Collapsed mode: the play button is made transparent. The strip fits the screen
                // minus 38dp left and 2dp right, and the overlay uses the inset as its progress
                // margin.
                getView<View>(R.id.flPlay).alpha = 0f
                val start: Int = adapter?.run { notOpenCoordinates * 1 }!!
                val width: Int = DisplayUtil.getScreenWidth() - leftMargin() - rightMargin()
                scrollView.apply {
                    var lp: ViewGroup.MarginLayoutParams =
                        layoutParams as ViewGroup.MarginLayoutParams
                    lp.width = width
                    lp.height = ScreenConfig.thumbHeight
                    lp.leftMargin = leftMargin()
                    duration = EditorUtils.secondsToMillis(item.duration)
                    setLineWidth(width)
                }
                thumbSeek.apply {
                    val lp = layoutParams as ViewGroup.MarginLayoutParams
                    lp.width = width
                    lp.height = scrollView.layoutParams.height + DisplayUtil.dpToPx(19f)
                    lp.leftMargin = leftMargin()
                    setProMargin(start)
                    val per: Float =
                        if (mBeatchItem.isChecked && listener != null) ((listener.currentPosition - EditorUtils.millisToSeconds(
                            mBeatchItem.track
                        )) * max / item.duration) else 0f
                    setSelect(mBeatchItem.isChecked, true, per.toInt())
                }
                // For example, a 6 s scene with itemSize 100, a width of 1000 and an inset of 60
                // gives 600 / 880, about 0.68.
                mBeatchItem.volume =
                    (item.duration) * ScreenConfig.itemSize / (width - 2 * start)
                thumbnail.setStartCoordinates(start)

                // Captures the trim bounds that isCanTrim checks while collapsed.
                mBeatchItem.cropStart = item.firstMediaObject()!!.trimStartValue
                mBeatchItem.cropEnd = item.firstMediaObject()!!.trimEndValue
            }
            if (mBeatchItem.isChecked && isPro) {
                getView<View>(R.id.viewBottomMore).visibility = View.VISIBLE
                listener?.run { setSelectState(item, currentPosition, isPlaying) }
            }
        }

        fun setPlayView(id: Int) {
            playView.setImageResource(id)
        }

        val playView: ImageView
            get() {
                if (ivPlay == null) {
                    ivPlay = getView<ImageView>(R.id.ivPlay)
                }
                return ivPlay!!
            }


        private fun leftMargin(): Int {
            return DisplayUtil.dpToPx(38f)
        }

        private fun rightMargin(): Int {
            return DisplayUtil.dpToPx(2f)
        }

        fun refreshThumb(
            item: Scene,
            isEnabled: Boolean,
            listener: OnBatchEditListener?
        ) {
            refreshThumb(item, isEnabled, true, listener)
        }

        /**
         * Returns early when getScrollX of the difference between the scroll duration and the
         * scene length is 0. The new width is the given width plus twice the inset.
         */
        fun refreshSeekView(width: Int) {
            val duration: Int = scrollView.duration
            val item = item!!
            if (scrollView.getScrollX(duration - EditorUtils.secondsToMillis(item.duration)) == 0) return
            val lp = thumbSeekView.layoutParams as ViewGroup.MarginLayoutParams
            val toWidth = width + 2 * adapter?.run { notOpenCoordinates * 1 }!!
            if (lastMoveState == null || lastMoveState != 1) {
                lp.width = toWidth
                UiLogger.logLink("refreshSeekView width:" + width + " rightMargin:" + lp.rightMargin)
            } else {
                // When lastMoveState is 1, the right edge stays fixed. For example, left margin
                // 200, width 500 and new width 420 give a left margin of 280. Otherwise the left
                // edge stays and only the width changes.
                lp.leftMargin = lp.leftMargin + lp.width - toWidth
                lp.width = toWidth
                UiLogger.logLink("refreshSeekView width:" + width + " leftMargin:" + lp.leftMargin)
            }
        }

        fun startLoadPicture() {
            // Passes 1 and the item's index to the strip's loader.
            thumbView.startLoadPicture(1, mBeatchItem.index)
        }

    }

    /**
     * Implemented by the host screen. currentPosition is in seconds, since it is compared with
     * millisToSeconds(track), and onSeekTo takes milliseconds.
     */
    interface OnBatchEditListener {
        val currentPosition: Float
        val isPlaying: Boolean
        fun onCrop(holder: BatchHolderView)
        fun onDeleteItem(holder: BatchHolderView)
        fun onProportion(holder: BatchHolderView)
        fun onReFresh()
        /**
         * Receives 3 after a media save step from the strip and 4 after a remark is saved.
         */
        fun onSaveStep(actionType: Int)
        fun onSeekTo(ms: Int, user: Boolean)
        fun onSplit(holder: BatchHolderView)
        fun onTrimEnd(holder: BatchHolderView, isHandle: Boolean)
        fun onVideoPause()
        fun setDisallowInterceptTouch(disallowIntercept: Boolean)
        fun togglePlay(holder: BatchHolderView, item: Scene): Boolean
    }

    /**
     * Payload tags for partial refresh, matched by equality in the payload form of convert.
     */
    companion object {
        private const val REFRESH_MORE = "show_more"
        private const val REFRESH_MORE_OPEN = "show_more_open"
        private const val REFRESH_OPEN_THUMB = "show_open"
        private const val REFRESH_RESET = "show_reset"
        private const val REFRESH_RESET_OPEN = "show_reset_open"
    }
}
