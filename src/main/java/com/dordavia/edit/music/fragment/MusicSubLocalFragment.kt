/*
 * Shows a list of local music files that a scan presenter fills, and runs a scan animation and an
 * empty-state layout around that list. The presenter reports through onReturnFiles, onReturnFile,
 * onLoadOver and onCancelLoad. Each of these changes the shared mWebMusicInfos list, notifies the
 * adapter that wraps it, then switches the empty view and the scan header labels. initView runs
 * from onViewCreated and must come before those callbacks and before initData, because it builds
 * the list and the adapter they use. A file picked for extraction comes back through
 * onActivityResult, which posts a type-3 MusicChangeNotifi carrying a new AudioMusicInfo.
 */
package com.dordavia.edit.music.fragment

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.media.extract.SelectExtractMusicMediaActivity
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.MusicActivity
import com.cylerix.music.MusicScanActivity
import com.cylerix.music.adapter.MusicLocalAdapter
import com.cylerix.music.model.MusicChangeNotifi

import app.editor.log.UiLogger
import app.music.view.WebMusicView
import app.music.scan.MusicScanPresenter
import app.permission2.PermissionManager

import kotlinx.android.synthetic.main.fragment_music_sub_local_layout.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 显示本地的音乐文件
 */
class MusicSubLocalFragment: BaseFragment<WebMusicView>(), WebMusicView.WebMusicLoadCallback {
    /**
     * Set only through setIsSpeech. It picks which extraction launcher the llExtractMusic click
     * uses, and onActivityResult acts on the 616 result only while it is true.
     */
    private var mIsSpeech = false
    private var mMusicAdapter: MusicLocalAdapter? = null
    /**
     * The adapter is built over this same list instance in initView, so the code clears or adds to
     * it and then calls notifyDataSetChanged to update the screen. It stays null until initView
     * runs with a context attached.
     */
    private var mWebMusicInfos: ArrayList<WebMusicInfo>? = null
    /**
     * Inflated in initView without a parent; the four views below are looked up inside it and
     * switch between the idle, scanning and cancel label states.
     */
    private var mScanTopView: View? = null
    private var mLlScan: LinearLayout? = null
    private var mTvScan: TextView? = null
    private var mTvScanIng: TextView? = null
    private var mTvScanCancel: TextView? = null

    /**
     * The presenter is built with this fragment as its argument; the supportPresenter calls below
     * go to the loading, refresh and load-more switches.
     */
    override fun bindPresenter(): WebMusicView = MusicScanPresenter(this)

    /**
     * 根据扫描的情况控制空布局的显示,
     * @param emptyScan 是否正在扫描
     */
    private fun emptyViewScan(emptyScan: Boolean) {
        UiLogger.logDebug("empty", "emptyScan$emptyScan")
        // True starts the animation, blocks load-more and shows loading. False stops the animation
        // and re-enables load-more, but it does not hide the loading state.
        if (emptyScan) {
            startScanAnim()
            supportPresenter.setLoadMoreEnabled(false)
            supportPresenter.showLoading()
        } else {
            stopScanAnim()
            supportPresenter.setLoadMoreEnabled(true)
        }
    }

    /**
     * 控制空布局的显示
     * @param emptyVisible 是否显示空布局
     */
    private fun emptyViewVisible(emptyVisible: Boolean) {
        if (emptyVisible) {
            requireView().mEmpView.visibility = View.VISIBLE
            // Showing the empty layout also drops every adapter header; hiding it goes through
            // stopScanAnim, which does nothing unless a scan animation has hidden bigOval.
            mMusicAdapter!!.removeAllHeaderView()
        } else {
            requireView().mEmpView.visibility = View.GONE
            stopScanAnim()
        }
    }

    private fun initData() {
        // Both read and write external storage must be granted for the refresh branch; otherwise
        // the list is emptied and the empty layout shown.
        if (PermissionManager.getInstance().checkPermissions(safeActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))) {
            // 检测到权限是打开状态
            if (!supportPresenter.isLoading()) {
                // Refresh is enabled only when the presenter is not already loading, so a load
                // already in progress is left alone.
                supportPresenter.setRefreshEnabled(true)
            }
        } else {
            // 没有权限，清空数据
            if (null != mWebMusicInfos) {
                mWebMusicInfos!!.clear()
                mMusicAdapter?.notifyDataSetChanged()
            }
            emptyViewVisible(true)
        }
    }

    private fun initView() {
        requireView().mRvCommonList.layoutManager = LinearLayoutManager(safeActivity)
        requireView().mRvCommonList.itemAnimator = DefaultItemAnimator()
        // The adapter and its list are created only when the fragment has a context.
        if (null != context) {
            mWebMusicInfos = ArrayList()
            mMusicAdapter = MusicLocalAdapter(R.layout.item_music_local_child, mWebMusicInfos!!)
        } else {
            mMusicAdapter = null
        }
        if (null != mMusicAdapter) {
            mMusicAdapter!!.setAdapterCallback(mAdapterCallback)
        }

        mScanTopView = View.inflate(safeActivity, R.layout.item_local_music_header, null)
        mLlScan = mScanTopView!!.findViewById(R.id.llHeadMain)
        mTvScan = mScanTopView!!.findViewById(R.id.tvScan)
        mTvScanIng = mScanTopView!!.findViewById(R.id.tvScaning)
        mTvScanCancel = mScanTopView!!.findViewById(R.id.tvScanCancel)

        // A header tap moves to the scanning state: the scan label is hidden, the scanning and
        // cancel labels are shown, load-more is disabled and loading is shown. The cancel tap
        // below, onLoadOver and onCancelLoad all restore the same three labels.
        mLlScan!!.setOnClickListener {
            AgentEvent.report("local_scan")
            mTvScan!!.visibility = View.GONE
            mTvScanIng!!.visibility = View.VISIBLE
            mTvScanCancel!!.visibility = View.VISIBLE
            supportPresenter.setLoadMoreEnabled(false)
            supportPresenter.showLoading()
        }

        mTvScanCancel!!.setOnClickListener {
            AgentEvent.report("local_scan_cancel")
            mTvScan!!.visibility = View.VISIBLE
            mTvScanIng!!.visibility = View.GONE
            mTvScanCancel!!.visibility = View.GONE
            supportPresenter.setLoadMoreEnabled(true)
        }

        mMusicAdapter!!.setSourceType(MusicActivity.launcher.getSourceType())
        requireView().mRvCommonList.adapter = mMusicAdapter
        // btnScan starts the scan screen only while safeActivity exists and isRunning is true;
        // llScan below starts it with no check. onActivityResult here reacts only to 616, not to
        // 103.
        requireView().btnScan.setOnClickListener {
            if (safeActivity != null && isRunning) {
                MusicScanActivity.start(safeActivity!!, 103)
            }
        }

        requireView().llScan.setOnClickListener {
            MusicScanActivity.start(safeActivity!!, 103)
        }

        requireView().llExtractMusic.setOnClickListener {
            if (null == safeActivity) {
                return@setOnClickListener
            }
            if (mIsSpeech) {
                SelectExtractMusicMediaActivity.ExtractLauncher.launchFromFragment(this, 616)
            } else {
                SelectExtractMusicMediaActivity.ExtractLauncher.launch(safeActivity!!, 616)
            }
        }
        // The VIP icon is hidden only when the configured free extraction count is above zero (1
        // if the key is missing) and the account has no VIP privilege. For example, a count of 0
        // shows it, and a count of 1 with VIP also shows it.
        if (ConfigMng.getInstance().getInt("key_free_extract_count", 1) > 0 && !CoreService.getInstance().accountModule.hasVipPrivilege()) {
            requireView().ivMusicVip.visibility = View.GONE
        } else {
            requireView().ivMusicVip.visibility = View.VISIBLE
        }
    }

    /**
     * Of its functions, onAddDownLoadMusic hands the item to the presenter's showMusicInfo, and
     * isActivityFinish returns true once safeActivity is null.
     */
    private val mAdapterCallback: MusicLocalAdapter.AdapterCallback = object : MusicLocalAdapter.AdapterCallback {
        fun onLongClickItem(musicOnline: WebMusicInfo) {}
        fun onSelect(show: Boolean, musicOnline: WebMusicInfo) {}
        override fun onAddDownLoadMusic(webMusicInfo: WebMusicInfo) {
            supportPresenter.showMusicInfo(webMusicInfo)
        }
        fun onExtractUse(webMusicInfo: WebMusicInfo, musicInfo: AudioMusicInfo) {}
        fun onClickItem(musicOnline: WebMusicInfo) {}
        override fun isActivityFinish(): Boolean {
            return safeActivity == null
        }
    }

    /**
     * 开启扫描动画
     */
    private fun startScanAnim() {
        // Timeline: from 0 to 800 ms, bigOval, bgScan and btnScan fade out. At 800 ms, bigOval
        // becomes GONE and spreadView starts, while btnScan fades back in over 800 ms with the
        // scanning text. The sequence ends at 1600 ms.
        val bigOvalAlpha = ObjectAnimator.ofFloat(requireView().bigOval, "alpha", 1f, 0f)
        bigOvalAlpha.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The callback can fire after the view is destroyed; requireView would throw then,
                // so the nullable view is checked first.
                if (view?.bigOval == null) {
                    return
                }
                requireView().bigOval.visibility = View.GONE
                requireView().spreadView.start()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
        bigOvalAlpha.duration = 800
        bigOvalAlpha.start()

        val bgAlpha = ObjectAnimator.ofFloat(requireView().bgScan, "alpha", 1f, 0f)
        bgAlpha.addListener(ScanTextAnimListener())
        bgAlpha.duration = 800
        bgAlpha.start()

        val btnAlpha1 = ObjectAnimator.ofFloat(requireView().btnScan, "alpha", 1f, 0f)
        btnAlpha1.duration = 800
        btnAlpha1.start()

        val btnAlpha2 = ObjectAnimator.ofFloat(requireView().btnScan, "alpha", 0f, 1f)
        btnAlpha2.duration = 800
        btnAlpha2.startDelay = 800
        btnAlpha2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                if (view?.btnScan == null) {
                    return
                }
                // The text is set when the delayed fade-in starts, while btnScan is still at alpha
                // 0, so the label change happens while the button cannot be seen.
                requireView().btnScan.text = safeActivity!!.resources.getString(R.string.index_txt_scanning)
            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        })
        btnAlpha2.start()
    }

    /**
     * 停止扫描动画
     */
    private fun stopScanAnim() {
        // bigOval is visible before a scan animation and again from 1200 ms into this reverse one,
        // so a call outside a running scan animation returns here.
        if (requireView().bigOval == null || requireView().bigOval.visibility == View.VISIBLE) {
            return
        }
        // Reverse timeline: btnScan fades out from 0 to 800 ms and then gets the scan text, and
        // spreadView stops at once. bgScan and btnScan fade in from 800 to 1600 ms. bigOval
        // becomes visible at 1200 ms and is fully opaque at 2000 ms.
        val bigOvalAlpha = ObjectAnimator.ofFloat(requireView().bigOval, "alpha", 0f, 1f)
        bigOvalAlpha.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                if (view?.bigOval == null) {
                    return
                }
                requireView().bigOval.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        })
        bigOvalAlpha.duration = 800
        bigOvalAlpha.startDelay = 1200
        bigOvalAlpha.start()

        val bgAlpha = ObjectAnimator.ofFloat(requireView().bgScan, "alpha", 0f, 1f)
        bgAlpha.addListener(StopScanTextAnimListener())
        bgAlpha.duration = 800
        bgAlpha.startDelay = 800
        bgAlpha.start()

        val btnAlpha1 = ObjectAnimator.ofFloat(requireView().btnScan, "alpha", 1f, 0f)
        btnAlpha1.duration = 800
        btnAlpha1.start()
        btnAlpha1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The activity is also checked for being destroyed, because its resources are read
                // for the label.
                if (view?.btnScan == null || safeActivity == null || safeActivity!!.isDestroyed) {
                    return
                }
                requireView().btnScan.text = safeActivity!!.resources.getString(R.string.index_txt_scan)
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        requireView().spreadView.stop()

        val btnAlpha2 = ObjectAnimator.ofFloat(requireView().btnScan, "alpha", 0f, 1f)
        btnAlpha2.duration = 800
        btnAlpha2.startDelay = 800
        btnAlpha2.start()
    }

    /**
     * Attached to the bgScan fade-in in stopScanAnim; all four callbacks are empty, so it changes
     * nothing.
     */
    private class StopScanTextAnimListener : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {

        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationRepeat(animation: Animator?) {

        }

    }

    /**
     * Attached to the bgScan fade-out in startScanAnim; all four callbacks are empty, as in the
     * stop listener.
     */
    private class ScanTextAnimListener : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {

        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationRepeat(animation: Animator?) {

        }

    }

    /**
     * Replaces the whole list with the scan result. For example, 3 files leave the list with 3
     * items and hide the empty view if it was shown. 0 files end the scan state and show the empty
     * layout.
     */
    override fun onReturnFiles(webMusics: ArrayList<WebMusicInfo>) {
        if (requireView().mEmpView == null || safeActivity == null || safeActivity!!.isDestroyed) {
            return
        }
        if (null != mRoot) {
            // The list is changed and the adapter notified inside a post on the root view, so this
            // work runs on the main thread. The guard above is checked before posting; the view is
            // checked again when the post runs.
            mRoot!!.post {
                if (view == null) return@post
                if (null  != mWebMusicInfos) {
                    mWebMusicInfos!!.clear()
                }
                if (null  != mWebMusicInfos) {
                    mWebMusicInfos!!.addAll(webMusics)
                }
                if (null  != mMusicAdapter) {
                    mMusicAdapter!!.notifyDataSetChanged()
                }
                if (webMusics.size > 0) {
                    if (requireView().mEmpView.visibility == View.VISIBLE) {
                        emptyViewVisible(false)
                    }
                } else {
                    // 在扫描中扫描到没有音乐文件时才显示空布局
                    emptyViewScan(false)
                    emptyViewVisible(true)
                }
            }
        }
    }

    /**
     * Appends one item and refreshes the whole adapter. Unlike onReturnFiles this does not post to
     * mRoot, so it runs on whatever thread the presenter calls from.
     */
    override fun onReturnFile(webMusic: WebMusicInfo) {
        if (null != mWebMusicInfos) {
            mWebMusicInfos!!.add(webMusic)
        }

        if (null  != mMusicAdapter) {
            mMusicAdapter!!.notifyDataSetChanged()
        }
        // The empty layout is hidden as soon as the first item arrives, which also runs
        // stopScanAnim.
        if (null != requireView().mEmpView && requireView().mEmpView.visibility == View.VISIBLE) {
            emptyViewVisible(false)
        }
    }

    override fun onScanFile(path: String) {

    }

    /**
     * Ends a load: a success event is reported only when isFailed is false, and the header returns
     * to its idle labels.
     */
    override fun onLoadOver(isFailed: Boolean) {
        if (requireView().mEmpView == null) {
            return
        }
        if (!isFailed) {
            AgentEvent.report("local_scan_success")
        }

        mTvScan!!.visibility = View.VISIBLE
        mTvScanIng!!.visibility = View.GONE
        mTvScanCancel!!.visibility = View.GONE

        // An adapter count of 0 or 1 is treated as empty. For example, with a count of 1 the scan
        // state ends and the empty layout is shown; with 2 or more only the scan state ends.
        if (mMusicAdapter!!.itemCount <= 1) {
            emptyViewScan(false)
            emptyViewVisible(true)
        } else {
            emptyViewScan(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is kept in mRoot so onReturnFiles can post its list update to it.
        mRoot = inflater.inflate(R.layout.fragment_music_sub_local_layout, container, false)
        return mRoot
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is reset when the fragment is destroyed; onPause already stops it and resets
        // the adapter on every pause.
        mMusicAdapter!!.resetPlayback()
    }

    override fun onDestroyView() {
        // Unregistering here pairs with registering in onViewCreated, so events reach this
        // fragment only while its view exists.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Registration comes after initView, so any delivered event finds the adapter and list
        // already built.
        EventBus.getDefault().register(this)
    }

    /**
     * 处理音乐变更事件
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MusicChangeNotifi) {
        // Type 2 resets playback. Type 4 clears the list. Type 5 removes the adapter's empty view
        // and re-runs initData. Any other type, including the type 3 this fragment posts itself,
        // does nothing here.
        val type = event.type
        if (type == 2) {
            mMusicAdapter!!.resetPlayback()
        } else if (type == 4) { // 清空数据
            if (null != mWebMusicInfos) {
                mWebMusicInfos!!.clear()
                mMusicAdapter?.notifyDataSetChanged()
            }
        } else if (type == 5) {
            mMusicAdapter!!.removeEmptyView()
            initData()
        }
    }

    public override fun onResume() {
        super.onResume()
        // initData runs on every resume, so a permission granted while away enables refresh, and a
        // revoked one clears the list.
        initData()
    }

    public override fun onPause() {
        super.onPause()
        mMusicAdapter?.stopPlayback()
        mMusicAdapter?.reset()
    }

    /**
     * Restores the same idle labels as onLoadOver and ends the scan animation, but never shows the
     * empty layout.
     */
    override fun onCancelLoad() {

        mTvScan!!.visibility = View.VISIBLE
        mTvScanIng!!.visibility = View.GONE
        mTvScanCancel!!.visibility = View.GONE
        emptyViewScan(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding disables load-more; showing the fragment again does not turn it back on here.
        if (hidden) {
            supportPresenter.setLoadMoreEnabled(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 616 with RESULT_OK and data, and only in speech mode, is handled.
        if (requestCode == 616 && resultCode == Activity.RESULT_OK && data != null) {
            if (mIsSpeech) {
                val selectList = data.getStringArrayListExtra("album_result")
                val nameForPath = data.getStringExtra("extract_name_result")
                if (selectList == null) {
                    return
                }
                // Any exception in this block ends the method with no event posted. Causes include
                // an empty selection list, a missing duration hitting the !!, or a non-numeric
                // duration.
                try {
                    // Only the first selected path is used.
                    val path = selectList[0]
                    val mediaMetadataRetriever = MediaMetadataRetriever()
                    // The retriever is released in finally, whether reading the duration (in
                    // milliseconds) succeeds or throws.
                    val durationInteger = try {
                        mediaMetadataRetriever.setDataSource(path)
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toInt()
                    } finally {
                        mediaMetadataRetriever.release()
                    }
                    // Without a given name, the name is the file name after the last "/", without a
                    // trailing ".mp3". For "/sdcard/a.mp3" that is "a".
                    val musicName = if (TextUtils.isEmpty(nameForPath)) path.substringAfterLast("/")
                            .substringBeforeLast(".mp3") else nameForPath
                    // The same duration value is passed for both duration arguments.
                    val publicMusic = AudioMusicInfo(path, musicName,
                            0, durationInteger, durationInteger)
                    // A type-3 event carries the new AudioMusicInfo to subscribers; this
                    // fragment's own handler ignores type 3.
                    val eventType = MusicChangeNotifi()
                    eventType.type = 3
                    eventType.mTempWebMusic = publicMusic
                    EventBus.getDefault().post(eventType)
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * 刷新页面
     */
    fun refreshLocalMusic() {
        // Does the same as the permitted branch of initData, but without the permission check.
        if (!supportPresenter.isLoading()) {
            supportPresenter.setRefreshEnabled(true)
        }
    }

    fun setIsSpeech(isSpeech: Boolean) {
        // Must be set before the extraction click and its result, since both read the flag when
        // they run.
        mIsSpeech = isSpeech
    }
}
