/*
 * Runs a screen for editing a list of timed text cards (WordInfo) against a preview video built
 * from the caller's scenes, and hands the edited list back through setResult. launch packs scenes,
 * words and a duration into intent extras; initFromIntent copies them, and setupPlayer builds the
 * preview. Playback, seek-bar and tap events all go through highlightWordsAt, which picks the card
 * covering the playhead and draws overlay text on the video. Tapping a card enters edit mode
 * through selectWordHolder, and onGlobalLayout notices the keyboard opening or closing to show or
 * tear down a floating menu with split, merge-above, merge-below and delete. Edits snapshot the
 * whole word list into bounded undo/redo deques, and indexOfWord keeps wordInfoList sorted by
 * start so list indices match adapter rows.
 */
package com.cylerix.edit.batch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.widget.SelectionEditText
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cylerix.R
import com.cylerix.edit.batch.adapter.BatchWordsAdapter
import com.cylerix.model.ExtPicInfo
import com.cylerix.model.UndoInfo
import com.cylerix.model.VideoOb
import com.cylerix.model.WordInfo
import com.cylerix.core.listener.PlayerListener
import com.cylerix.core.VirtualVideo
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.base.lib.utils.FileUtils
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType

import app.base.util.DensityUtils
import app.permission.TimeFormatter
import app.media.FileCheckUtils
import com.cylerix.core.models.Size
import com.cylerix.core.utils.VirtualUtils
import app.editor.log.KeyboardUtils
import app.editor.log.UiLogger
import app.permission.AnimatorUtils
import app.dialog.Dialogs
import app.ads.AdManager
import app.ui.lifecycle.LifecycleListener
import app.share.ViewAnimations
import app.tip.dialog.TipDialog
import app.media.DialogToastUtils
import app.media.PathUtils
import com.cylerix.core.utils.MiscUtils
import app.media.EditorUtils

import kotlinx.android.synthetic.main.activity_batch_word_edit.*

import java.util.ArrayList
import java.util.Deque
import java.util.HashMap
import java.util.concurrent.LinkedBlockingDeque

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 批量加字界面
 */
class BatchWordEditActivity : BaseActivity<LifecycleListener>(), ViewTreeObserver.OnGlobalLayoutListener, RecyclerView.OnChildAttachStateChangeListener {
    /**
     * Starts the editor for a result. The duration is in milliseconds, because initFromIntent
     * compares it with scene lengths passed through secondsToMillis. The extra keys must match the
     * ones read in initFromIntent, setupPlayer and fitScenesToDuration. On RESULT_OK the caller
     * gets the edited list back under intent_extra_word.
     */
    companion object Launcher {
        @JvmStatic
        fun launch(context: Activity, scenes: ArrayList<Scene>, words: ArrayList<WordInfo>, selectWord: WordInfo?, duration: Int,
                   requestCode: Int) {
            context.startActivityForResult(Intent(context, BatchWordEditActivity::class.java).apply {
                putExtra("intent_extra_scene", scenes)
                putExtra("intent_extra_word", words)
                putExtra("intent_extra_duration", duration)
                putExtra("intent_extra_select_word", selectWord)
            }, requestCode)
        }
    }

    /**
     * Blank footer row, normally 80dp tall. selectWordHolder grows it to two thirds of the screen
     * height so even the last cards can scroll up above the keyboard, and onGlobalLayout shrinks
     * it back.
     */
    var mFooterView: View? = null
    /**
     * Inflated only once, in showEditingMenu, and added to the decor view. After that it is only
     * switched between VISIBLE and GONE. isTextCovered measures against its on-screen top.
     */
    var mEditingMenu: View? = null

    /**
     * Row that scrollToPosition could not align yet because it was off screen. onScrolled aligns
     * it once it is laid out and then resets this to -1.
     */
    private var pendingScrollPosition = -1
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Both deques keep the newest snapshot at the head (push/pollFirst) and are capped at 500
     * entries. pushUndoRecord evicts the tail before pushing, because LinkedBlockingDeque.push
     * throws IllegalStateException when the deque is full.
     */
    private val undoStack: Deque<UndoInfo> = LinkedBlockingDeque(500)
    private val redoStack: Deque<UndoInfo> = LinkedBlockingDeque(500)
    /**
     * Id of the card created by addWord. onGlobalLayout clears it the first time the keyboard
     * closes with that card still holding text, and reports the event once.
     */
    private var newWordId: Int? = null
    private var seekPending = false
    /**
     * One-shot override for highlightWordsAt. When it is not -1, the next highlight uses this row
     * instead of scanning times, and then resets it to -1.
     */
    private var selectPosition = -1
    /**
     * Makes only the first keystroke of an editing session record a mode-7 snapshot.
     * selectWordHolder and locateWord reset it to false.
     */
    private var textEditing = false
    private var textWatcher: TextWatcher? = null
    private var watchedView: SelectionEditText? = null
    /**
     * Layout position of the card last highlighted by highlightWordsAt, or -1. onGlobalLayout uses
     * it to choose which row to reselect after the keyboard closes.
     */
    private var editPosition = -1
    var mPopTips: View? = null
    var mPopAddTips: View? = null
    /**
     * In milliseconds. It starts as the intent value, rebuildVideo replaces it with the sum of the
     * scenes, and onPrepared replaces it with the player's reported duration.
     */
    private var totalDuration = 0
    private var virtualVideo: VirtualVideo? = null
    private var videoSize: Size? = null
    /**
     * Height of a 16:9 preview at full screen width. animatePlayControls collapses the video area
     * from this size and expands it back to it.
     */
    private var videoHeight = 0
    private val scenes = ArrayList<Scene>()
    /**
     * Working list of cloned incoming words. It is kept sorted by start, shown by the adapter
     * through refreshWordList, and returned as a whole on export.
     */
    val wordInfoList = ArrayList<WordInfo>()
    /**
     * Seek target in seconds, applied in onPrepared after a rebuild and then reset. -1 means no
     * pending seek.
     */
    private var preSeekTime = -1f
    private var wordAdapter: BatchWordsAdapter? = null
    /**
     * Card shown as highlighted; it may or may not also be the card being edited.
     */
    private var selectedHolder: BatchWordsAdapter.BatchHolderView? = null
    /**
     * Card whose text field currently has focus in edit mode. onGlobalLayout sets it when the
     * keyboard appears and nulls it when the keyboard hides.
     */
    private var editingHolder: BatchWordsAdapter.BatchHolderView? = null


    fun isStatusBarLight(): Boolean {
        return true
    }

    override fun getDefaultIconRes(): Int {
        return R.drawable.svg_close_1
    }

    override fun hasActionBar(): Boolean {
        return true
    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.color_edit_background)
    }

    /**
     * Closes the keyboard and menu first, so the edited card is released before the exit decision.
     */
    override fun onBackPressed() {
        commitEditing()
        confirmExit()
    }

    /**
     * The undo stack doubles as the "has changes" flag. A confirmation dialog appears only when it
     * holds at least one record, and both paths finish with RESULT_CANCELED.
     */
    private fun confirmExit() {
        if (viewToolbar == null) {
            closeEditor()
            return
        }
        if (undoStack != null && undoStack.size != 0) {
            Dialogs.showWithoutTitle(this, R.string.batchtext_txt_tips4, R.string.index_btn_confirm,
                    R.string.index_btn_cancel, DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
                setResult(Activity.RESULT_CANCELED)
                closeEditor()
            }, null).show()
            return
        }
        setResult(Activity.RESULT_CANCELED)
        closeEditor()
    }

    /**
     * Brings row n to the top of the list in one of three ways. If n is at or above the first
     * visible row, it uses smoothScrollToPosition. If n is already visible, it scrolls by the
     * row's top offset. If n is below the last visible row, it uses smoothScrollToPosition and
     * leaves n pending so onScrolled can align it. Example: with rows 3 to 8 visible, n=1 and n=12
     * become pending, while n=5 is scrolled by its own top.
     */
    fun scrollToPosition(n: Int) {
        if (n == -1) {
            return
        }
        UiLogger.logLink("scrollToPosition position:$n")
        val firstItem = layoutManager?.findFirstVisibleItemPosition()
        val lastItem = layoutManager?.findLastVisibleItemPosition()
        if (n <= firstItem!!) { //(0+index)(0) 第一个展示的条目 n
            if (n < firstItem) {
                pendingScrollPosition = n
            }
            UiLogger.logLink("scrollToPosition n <= firstItem")
            viewList.smoothScrollToPosition(n)
        } else if (n <= lastItem!!) { //0 + cnt(cnt) 最后一个展示的条目 n
            UiLogger.logLink("scrollToPosition n <= lastItem")
            var firstOffset = viewList.findViewHolderForAdapterPosition(firstItem)?.itemView?.top ?: 0
            var top = viewList.findViewHolderForAdapterPosition(n)?.itemView?.top ?: 0 - firstOffset
            // When no top is found, the child view at index n - firstItem is used, which treats
            // child 0 as the first visible row.
            if (top == 0) {
                val childAt = viewList.getChildAt(n - firstItem)
                top = childAt.top
            }

            // Distance the list can still scroll down: total range minus current offset minus
            // visible extent. Example: range 3000, offset 1200 and extent 1500 leave 300, so a row
            // whose top is at 450 is scrolled only 300.
            val maxScrollY = viewList.computeVerticalScrollRange() - viewList.computeVerticalScrollOffset() - viewList.computeVerticalScrollExtent()
            if (top > maxScrollY) {
                top = maxScrollY
            }
            // Accelerate-decelerate is used only when the target is more than one row away from
            // the first visible row and the API level is at least 22. Every other case uses linear
            // scrolling.
            val interpolator = if (abs(n - firstItem) > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                AccelerateDecelerateInterpolator()
            } else {
                LinearInterpolator()
            }
            viewList.smoothScrollBy(0, top, interpolator)
        } else { //n = 0+cnt+1 n超过最后一个展示的条目
            UiLogger.logLink("scrollToPosition 滑动到指定的item")
            pendingScrollPosition = n
            viewList.smoothScrollToPosition(n)
        }
    }

    fun closeEditor() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With ADJUST_PAN the window pans instead of resizing, so onGlobalLayout detects the
        // keyboard by comparing the root height with the visible frame.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_batch_word_edit)
        AgentEvent.report("batchtext")
        initViews()
        setupListeners()
        if (!initFromIntent()) return
        setupPlayer()
    }

    private fun initViews() {
        // The FAQ icon is shown only when the config service returns a non-empty tutorial URL.
        ivFaq.visibility = if (TextUtils.isEmpty(ConfigService.getInstance().toolsModule.getTutorialUrl(3))) View.GONE else View.VISIBLE
        setupToolbar(viewToolbar, true)
        btnUndo.isEnabled = false
        btnReduction.isEnabled = false

        // Example: a 1080 px wide screen gives 1080 * 9 / 16 = 607.5, truncated to 607 px.
        videoHeight = (DensityUtils.getScreenWidth() * 9f / 16).toInt()
        pflVideo.layoutParams.height = videoHeight

        tvProgress.text = TimeFormatter.formatTime((MiscUtils.secondsToMillis(0f)).toLong(), true, true)

        videoSize = Size(0, 0)

        layoutManager = LinearLayoutManager(this)
        viewList.layoutManager = layoutManager
        // Keeps up to 100 off-screen card views in the item cache, so scrolling back to them
        // reuses their views.
        viewList.setItemViewCacheSize(100) //将屏幕内所有字卡加入到缓存

        // 设置适配器（Adapter）
        wordAdapter = BatchWordsAdapter(R.layout.item_batch_word, ArrayList())
        // The footer is added to the adapter before the adapter is attached to the list.
        setupFooter()

        viewList.adapter = wordAdapter
        // Posted so the tip is positioned after the first layout, once ivAdd has a real location
        // on screen.
        viewList.post {
            showAddTips()
        }
    }

    private fun setupFooter() {
        mFooterView = View(this)
        mFooterView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(80f))
        wordAdapter?.addFooterView(mFooterView!!)
    }

    private fun setupListeners() {
        ivFaq.setOnClickListener {
            commitEditing()
            AdManager.showAdSimple(this, 3)
        }

        btnPlay.setOnClickListener {
            if (viewVideo.isPlaying) {
                onVideoPause()
            } else {
                onVideoStart()
            }
        }

        ivAdd.setOnClickListener {
            // The first time, the tip dialog runs addWord through its callback. Afterwards addWord
            // runs directly, as showTipOrRun decides.
            showTipOrRun(Runnable { addWord() })
        }

        // Seeks to the tapped card's start. It sets selectPosition so the next highlight picks
        // this exact row, even when overlapping cards also cover that time.
        wordAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                onVideoPause()
                val holderView = viewList.findViewHolderForLayoutPosition(position)
                if (holderView != null) {
                    val holder = holderView as BatchWordsAdapter.BatchHolderView
                    val time = MiscUtils.millisToSeconds(getWordStartTime(holder.item))
                    seekVideo(time)
                    editPosition = -1
                    selectPosition = holder.layoutPosition
                    scrollToPosition(selectPosition)
                    highlightWordsAt(time)
                }
            }
        })

        // Any touch on the list pauses playback and re-registers the detach listener, which the
        // merge methods remove. The lambda returns Activity.onTouchEvent, so the list still
        // handles the gesture whenever that returns false.
        viewList.setOnTouchListener { v, event ->
            viewList.clearOnChildAttachStateChangeListeners()
            viewList.addOnChildAttachStateChangeListener(this)
            UiLogger.logLink("=viewList.setOnTouchListener=")
            onVideoPause()
            super.onTouchEvent(event)
        }
        viewList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Once a scroll settles, editing ends if the edited text has slid behind the
                // editing menu.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isTextCovered(editingHolder?.getTextView())) {
                        commitEditing()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // i is the pending row's index among the attached children. When the row is
                // attached, the list scrolls by the row's top, limited to the remaining scroll
                // range. The pending value is cleared after this first callback in either case, so
                // only one attempt is made.
                if (pendingScrollPosition != -1) {
                    val i = pendingScrollPosition - layoutManager!!.findFirstVisibleItemPosition()
                    if (i >= 0 && i < recyclerView.childCount) {
                        pendingScrollPosition = -1
                        var top = viewList.getChildAt(i).top
                        val maxScrollY = viewList.computeVerticalScrollRange() - viewList.computeVerticalScrollOffset() - viewList.computeVerticalScrollExtent()
                        if (top > maxScrollY) {
                            top = maxScrollY
                        }
                        recyclerView.smoothScrollBy(0, top, LinearInterpolator())
                    }
                    pendingScrollPosition = -1
                }
            }
        })

        viewList.addOnChildAttachStateChangeListener(this)
        wordAdapter?.setListener(createEditListener())

        btnUndo.setOnClickListener { undo() }
        btnReduction.setOnClickListener { redo() }

        // Export returns the list with RESULT_OK only when at least one undo record exists.
        // Otherwise it closes with RESULT_CANCELED, just as confirmExit does.
        btnExport.setOnClickListener {
            commitEditing()
            AgentEvent.report("batchtext_text_save")
            AgentEvent.report("text_use")

            if (undoStack == null || undoStack.size == 0) {
                setResult(Activity.RESULT_CANCELED)
                closeEditor()
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra("intent_extra_word", wordInfoList)
            showToastRes(R.string.index_txt_success)
            setResult(Activity.RESULT_OK, intent)
            closeEditor()
        }
    }

    /**
     * Hides the keyboard, disables and unfocuses the card's text field, and hides the menu.
     * editingHolder itself stays set; onGlobalLayout clears it when it sees the keyboard gone.
     */
    private fun commitEditing() {
        if (editingHolder?.getTextView() != null) {
            KeyboardUtils.hideSoftInput(editingHolder!!.getTextView())
        }
        releaseHolderFocus(editingHolder)

        hideEditingMenu()
    }

    /**
     * The text field is left disabled until selectWordHolder or locateWord enables it again.
     */
    fun releaseHolderFocus(holder: BatchWordsAdapter.BatchHolderView?) {
        holder?.let {
            with(it.getTextView()) {
                this?.setSelected(false)
                this?.isEnabled = false
                this?.clearFocus()
            }
        }
    }

    private fun initFromIntent(): Boolean {
        // Scenes are copied as received, and each word is added as its clone().
        intent.getParcelableArrayListExtra<Scene>("intent_extra_scene")?.let {
            scenes.addAll(it)
        }
        intent.getParcelableArrayListExtra<WordInfo>("intent_extra_word")?.let {
            it.forEach {
                wordInfoList.add(it.clone())
            }
        }

        // Called only for its side effect of sorting wordInfoList by start. The returned index is
        // ignored.
        indexOfWord(null)

        totalDuration = intent.getIntExtra("intent_extra_duration", -1)

        var length = 0
        scenes.forEach {
            length += MiscUtils.secondsToMillis(it.duration)
        }
        // Pads a short scene list with an ending image. Example: scenes totalling 8000 ms with a
        // requested duration of 10000 ms get a 2000 ms ending scene.
        if (length < totalDuration) {
            addEndingScene(totalDuration - length)
        }
        return true
    }

    private fun setupPlayer() {
        virtualVideo = VirtualVideo()

        scenes.forEach {
            // Gives each scene's first media a VideoOb tag built from its trim range, unless it
            // already has a tag.
            initMediaTag(it.firstMediaObject() as MediaObject, 0, null)
        }

        updateVideoAspect()

        viewVideo.setOnPlaybackListener(object : PlayerListener.Listener() {

            // Takes the player's own duration and pushes scenes and words to the progress bar. If
            // a pre-seek is pending after a rebuild, it seeks there.
            override fun onPrepared() {
                DialogToastUtils.dismissProgress()

                totalDuration = viewVideo.duration
                tvTotalDuration.text = "/" + (TimeFormatter.formatDuration(totalDuration.toLong(), totalDuration < 1000, true))

                viewProgress.setSceneList(scenes, totalDuration)
                viewProgress.setWordInfoList(wordInfoList)

                if (getPreSeekTime() != -1f) {
                    seekVideo(getPreSeekTime())
                    UiLogger.logLink("BatchEditActivity seekTo " + getPreSeekTime())
                    if (!seekPending) {
                        // The highlight is posted so it runs after the list has laid out the rows
                        // set by refreshWordList, and only then clears preSeekTime.
                        viewList.post {
                            UiLogger.logLink("preSeekTime " + getPreSeekTime())
                            highlightWordsAt(getPreSeekTime())
                            setPreSeekTime(-1f)
                        }
                    }
                    seekPending = false
                }
            }

            override fun onCompletion() {
                onVideoPause()
                highlightWordsAt(viewVideo.currentPositionForSS)
            }

            // Maps the playback position to the seek bar. Example: 4500 ms of 9000 ms with max
            // 1000 gives ceil(0.5 * 1000) = 500.
            override fun onPlayStateChanged(position: Int, fromUser: Boolean) {
                val msec = MiscUtils.millisToSeconds(position)
                val progress = MiscUtils.secondsToMillis(msec) * 1.0f / totalDuration
                val max = viewProgress.max
                viewProgress.progress = kotlin.math.ceil((progress * max).toDouble()).toInt()
                tvProgress.text = TimeFormatter.formatTime((MiscUtils.secondsToMillis(msec)).toLong(), true, true)
                highlightWordsAt(msec)
            }
        })

        viewProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    onVideoPause()
                    // Converts the seek-bar fraction into seconds. Example: progress 250 of max
                    // 1000 with a total of 8000 ms gives 2 s, which is then passed to
                    // seekToPosition in milliseconds.
                    val videoProgress = progress * MiscUtils.millisToSeconds(totalDuration) / viewProgress.max
                    viewVideo.seekToPosition(MiscUtils.secondsToMillis(videoProgress).toLong())
                    tvProgress.text = TimeFormatter.formatTime((MiscUtils.secondsToMillis(videoProgress)).toLong(), true, true)
                    highlightWordsAt(videoProgress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        // Fills the list before the video is built, so highlights from onPrepared have rows to
        // select.
        refreshWordList(-1)

        // A word preselected by the caller is focused by locateWord, behind the one-time tip
        // dialog when it applies.
        val selectWord = intent.getParcelableExtra<WordInfo>("intent_extra_select_word")
        selectWord?.let {
            showTipOrRun(Runnable { locateWord(it, -1) })
        }

        rebuildVideo()
    }


    /**
     * Returns the word's start in milliseconds. With a null word the fallback is computed from a
     * duration of 0, so the result is 0.
     */
    private fun getWordStartTime(wordInfo: WordInfo?): Int {
        val duration = wordInfo?.duration?.toFloat() ?: 0f
        return wordInfo?.start?.toInt() ?: MiscUtils.secondsToMillis(duration * 0.001f)
    }

    /**
     * Clears editPosition and selectedHolder because setList rebinds the rows, so the old holders
     * may no longer match their items.
     */
    private fun refreshWordList(n: Int) {
        tvEmpty.visibility = if (wordInfoList.size > 0) View.GONE else View.VISIBLE
        editPosition = -1
        selectedHolder = null
        wordAdapter?.setList(wordInfoList)
    }

    /**
     * charSeconds is used as the cursor index in the card's text, and -1 puts the cursor at the
     * end. A null word or an id not found in the adapter ends edit mode.
     */
    private fun locateWord(wordInfo: WordInfo?, charSeconds: Int) {
        val target = wordInfo
        highlightWordsAt(viewVideo.currentPositionForSS)

        if (target != null) {
            textEditing = false

            var pos = -1
            // Matches by id, and the last matching index wins.
            wordAdapter?.data?.forEachIndexed { index, wordInfo ->
                if (wordInfo.id == target.id) {
                    pos = index
                }
            }
            if (pos != -1) {
                val holderView = viewList.findViewHolderForLayoutPosition(pos)
                if (holderView != null) {
                    editingHolder = holderView as BatchWordsAdapter.BatchHolderView
                    editingHolder?.getTextView()?.isEnabled = true
                    editingHolder?.getTextView()?.requestFocus()
                    var seconds = charSeconds
                    if (seconds == -1) {
                        seconds = editingHolder?.getTextView()?.text?.length ?: 0
                    }
                    editingHolder?.getTextView()?.setSelection(seconds)
                    refreshEditingMenu()
                    scrollToPosition(pos)
                } else {
                    scrollToPosition(pos)
                    viewList.post {
                        locateWord(target, charSeconds)
                    }
                }
            } else {
                commitEditing()
            }
        } else {
            commitEditing()
            scrollToPosition(selectPosition)
        }
    }

    /**
     * Pauses playback, resets the player and the virtual video, then re-adds every scene in order.
     * totalDuration becomes the sum of the scenes until onPrepared reports the player's own value.
     */
    fun rebuildVideo() {
        viewProgress.visibility = View.VISIBLE
        btnPlay.isEnabled = true
        btnExport.isEnabled = true
        var total = 0
        onVideoPause()
        viewVideo.resetPlayer()
        virtualVideo?.reset()
        scenes.forEach {
            virtualVideo?.addScene(it)
            total += MiscUtils.secondsToMillis(it.duration)
        }
        totalDuration = total

        virtualVideo?.build(viewVideo)
    }

    override fun onPause() {
        super.onPause()
        onVideoPause()
    }

    fun onVideoPause() {
        viewProgress.vibration = false
        viewVideo.pause()
        btnPlay.setImageResource(R.drawable.svg_play2_2_22dp)
    }

    fun onVideoStart() {
        playVideo(true)
    }

    /**
     * Tags the media only when it has no tag yet, so repeated calls keep the first tag.
     */
    private fun initMediaTag(media: MediaObject, nIndex: Int, extPicInfo: ExtPicInfo?) {
        if (media.tag == null) {
            val videoOb = VideoOb(media.trimStart, media.trimEnd, media.trimStart, media.trimEnd, media.trimStart, media.trimEnd, nIndex, extPicInfo, 1)
            media.tag = videoOb
        }
    }

    /**
     * The argument is a time in seconds. The method clears overlays when there are no words and
     * chooses a row, either from the selectPosition override or by scanning times. It draws the
     * overlays, then marks that row's holder as selected. When no card covers the time, it
     * deselects the current card and clears the overlays.
     */
    fun highlightWordsAt(ms: Float) {
        // itemCount includes the footer, which is why the scan subtracts footerLayoutCount.
        val num = wordAdapter?.itemCount

        if (wordInfoList.size <= 0) {
            flWordShow.removeAllViews()
            return
        }

        wordAdapter?.showHolder = null
        var previousMax = -1f

        var maxPos = -1
        var tempDic: HashMap<Int, WordInfo>? = null
        // With an override, tempDic stays null, so showWordOverlays rescans every word by time
        // instead of reusing the scan result.
        if (selectPosition != -1) {
            tempDic = null
            maxPos = selectPosition
        } else {
            tempDic = HashMap<Int, WordInfo>()
            // The list is sorted by start, so the scan stops at the first word that starts after
            // the time. Example: words 0-2 s, 1-4 s and 5-6 s at
            // 1.5 s: the first two match, the later start wins (row 1), and the third ends the
            // scan.
            for (i in 0 until num!! - (wordAdapter?.footerLayoutCount ?: 0)) {
                val wordInfo = wordAdapter!!.getItem(i)
                if (EditorUtils.longMillisToSeconds(wordInfo.start.toLong()) > ms || EditorUtils.longMillisToSeconds(wordInfo.end.toLong()) < ms) {
                    if (EditorUtils.longMillisToSeconds(wordInfo.start.toLong()) > ms) {
                        break
                    }
                } else {
                    tempDic.put(wordInfo.id, wordInfo)
                    if (EditorUtils.longMillisToSeconds(wordInfo.start.toLong()) > previousMax) {
                        previousMax = EditorUtils.longMillisToSeconds(wordInfo.start.toLong())
                        maxPos = i
                    }
                }
            }
        }

        // The override is used up here, whether or not a row is found.
        selectPosition = -1

        if (maxPos == -1) {
            selectedHolder?.getTextView()?.setSelected(false)
            flWordShow.removeAllViews()
            return
        }

        showWordOverlays(ms, tempDic)

        // If the row is not attached, the overlays are still drawn but the row selection does not
        // change.
        val holderView = viewList.findViewHolderForAdapterPosition(maxPos) ?: return
        val base = holderView.layoutPosition //layoutPosition 会回算位置，所以这里记录一下实际位置
        // When a footer exists, the last adapter position is the footer, which is not a word card.
        if (base == wordAdapter?.itemCount!! - 1) {
            if (wordAdapter!!.hasFooterLayout()) return
        }
        val holder = holderView as BatchWordsAdapter.BatchHolderView
        // The previously selected card is deselected only when a different holder takes over,
        // which avoids flicker when the same row is highlighted again.
        if (editPosition != holder.layoutPosition) {
            holder.getTextView()?.isSelected = true
            if (selectedHolder != holder) {
                selectedHolder?.getTextView()?.isSelected = false
            }
        }
        editPosition = holder.layoutPosition
        selectedHolder = holder
    }

    /**
     * Reuses the TextViews already in flWordShow by index, creates any extra ones, then removes
     * the surplus. Without a precomputed map, it collects every word whose [start, end] contains
     * the time, inclusive at both ends. Overlays follow the HashMap's iteration order.
     */
    private fun showWordOverlays(ms: Float, wordsDic: HashMap<Int, WordInfo>?) {
        val words = HashMap<Int, WordInfo>()

        if (wordsDic == null) {
            wordInfoList.forEach {
                if (EditorUtils.longMillisToSeconds(it.start.toLong()) <= ms && EditorUtils.longMillisToSeconds(it.end.toLong()) >= ms) {
                    words.put(it.id, it)
                }
            }
        } else {
            words.putAll(wordsDic)
        }

        for ((i, wordInfo) in words.values.withIndex()) {
            val view: TextView
            if (i < flWordShow.childCount) {
                view = flWordShow.getChildAt(i) as TextView
            } else {
                view = TextView(this)
                view.setTextColor(ContextCompat.getColor(this, R.color.white))
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                // Every overlay gets the same bottom, horizontally centered rules, so several
                // active words are drawn at one spot.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)

                // The id tag is set only when a view is created; a reused view keeps its earlier
                // tag.
                view.tag = wordInfo.id
                flWordShow.addView(view, params)
            }
            view.text = wordInfo.getText()
        }

        // Removes from the end down to words.size. Example: 4 children and 2 words removes indices
        // 3 and then 2.
        if (flWordShow.childCount > words.size) {
            for (j in flWordShow.childCount - 1 downTo words.size) {
                try {
                    flWordShow.removeViewAt(j)
                } catch (es: Exception) {
                }
            }
            flWordShow.requestLayout()
        }
    }

    /**
     * Shown only while the stored flag is still true. The flag is cleared right after, so the tip
     * appears once. The popup's bottom edge is placed on ivAdd's top: ivAdd at y 1700 with a 120
     * px tall tip gives a top margin of 1580.
     */
    private fun showAddTips() {
        if (!ConfigMng.getInstance().getBoolean("key_batch_word_tip_3_20210616", true)) {
            return
        }
        mPopAddTips = LayoutInflater.from(this).inflate(R.layout.layout_pop_batch_word_add_tips, null)

        val rootView = window.decorView as FrameLayout
        if (rootView.indexOfChild(mPopAddTips) == -1) {
            mPopAddTips?.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            val location = IntArray(2)
            ivAdd.getLocationInWindow(location)
            // The screen-coordinate call overwrites the window coordinates, so the margin is based
            // on the screen position.
            ivAdd.getLocationOnScreen(location)
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            mPopAddTips?.measure(widthMeasureSpec, heightMeasureSpec)

            params.topMargin = location[1] - mPopAddTips!!.measuredHeight
            rootView.addView(mPopAddTips, params)
        }

        ConfigMng.getInstance().putBoolean("key_batch_word_tip_3_20210616", false)
        ConfigMng.getInstance().commit()
    }

    /**
     * Runs after the expand animation in animatePlayControls and anchors on the first card's
     * tvStart. If there are no words or row 0 is not laid out, it returns without clearing the
     * flag, so it tries again next time.
     */
    fun showFirstTip() {
        if (!ConfigMng.getInstance().getBoolean("key_batch_word_tip_1", true) || wordInfoList.size == 0) {
            return
        }
        mPopTips = LayoutInflater.from(this).inflate(R.layout.layout_pop_batch_word_tips, null)
        val layoutManager = viewList.layoutManager
        val itemView = layoutManager?.findViewByPosition(0)
        if (itemView == null) {
            return
        }
        val rootView = window.decorView as FrameLayout
        if (rootView.indexOfChild(mPopTips) == -1) {
            mPopTips?.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            val location = IntArray(2)
            val tvStart = itemView.findViewById<View>(R.id.tvStart)
            tvStart.getLocationInWindow(location)
            tvStart.getLocationOnScreen(location)
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            mPopTips?.measure(widthMeasureSpec, heightMeasureSpec)

            // The popup's top sits 8dp above tvStart's vertical center, and its topLine child is
            // shifted so it points at tvStart's horizontal center minus 18dp.
            params.topMargin = location[1] + tvStart.height / 2 - DensityUtils.dp2px(8f)
            (mPopTips?.findViewById<View>(R.id.topLine)?.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                    location[0] + tvStart.width / 2 - DensityUtils.dp2px(18f)

            rootView.addView(mPopTips, params)
        }
        ConfigMng.getInstance().putBoolean("key_batch_word_tip_1", false)
        ConfigMng.getInstance().commit()
    }

    /**
     * Returns true when the tip dialog was shown. In that case the runnable runs from the dialog's
     * callback rather than right away.
     */
    private fun showTipOrRun(runnable: Runnable?): Boolean {
        if (!ConfigMng.getInstance().getBoolean("key_batch_word_tip_2_20210615", true)) {
            runnable?.run()
            return false
        }
        TipDialog(this) { runnable?.run() }.showFullWidth()
        ConfigMng.getInstance().putBoolean("key_batch_word_tip_2_20210615", false)
        ConfigMng.getInstance().apply()
        return true
    }

    /**
     * The flag goes straight into viewProgress.vibration, and onVideoPause sets it back to false.
     */
    private fun playVideo(muted: Boolean) {
        viewProgress.vibration = muted
        viewVideo.play()
        btnPlay.setImageResource(R.drawable.svg_suspend2_1)
    }

    /**
     * Any touch anywhere first removes both tip popups. The exception is swallowed so the event is
     * always dispatched.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        try {
            if (mPopTips != null) {
                (window.decorView as FrameLayout).removeView(mPopTips)
                mPopTips = null
            }
            if (mPopAddTips != null) {
                (window.decorView as FrameLayout).removeView(mPopAddTips)
                mPopAddTips = null
            }
        } catch (e: Exception) {
        }
        return super.dispatchTouchEvent(event)
    }

    private fun createEditListener(): BatchWordsAdapter.OnBatchWordEditListener {
        return object : BatchWordsAdapter.OnBatchWordEditListener {
            /**
             * Ignores taps on the card that is already being edited.
             */
            override fun onEdit(holder: BatchWordsAdapter.BatchHolderView) {
                if (getEditingHolder() == holder) return
                showTipOrRun(Runnable {
                    selectWordHolder(holder)
                })
            }

            /**
             * Moves the start to the playhead. If the playhead is past the old end, the card keeps
             * its length: start 2000 and end 4000 with the playhead at 5000 become 5000 to 7000.
             * With the playhead at 3000 the range becomes 3000 to 4000. An unchanged start returns
             * before any undo record is made.
             */
            override fun onSetStart(holder: BatchWordsAdapter.BatchHolderView) {
                onVideoPause()
                val currentPos = MiscUtils.secondsToMillis(viewVideo.currentPositionForSS)
                val info = holder.item
                var newStart = info?.start?.toLong() ?: 0L
                var newEnd = info?.end?.toLong() ?: 0L
                if (newEnd < currentPos) {
                    newEnd = newEnd - newStart + currentPos
                }
                newStart = currentPos.toLong()
                if (newStart == (info?.start?.toLong() ?: 0L)) {
                    return
                }
                recordUndo(1)
                info?.setTimelineRange(newStart, newEnd)

                // The start changed, so the list is re-sorted and the card's new row is looked up.
                val index = indexOfWord(info)

                refreshWordList(-1)
                viewProgress.setWordInfoList(wordInfoList)
                viewProgress.invalidate()

                AgentEvent.report("batchtext_start")

                // Posted so the highlight and the scroll run after the adapter has rebound the
                // re-sorted rows.
                viewList.post {
                    val wordStartTime = getWordStartTime(info)
                    highlightWordsAt(MiscUtils.millisToSeconds(wordStartTime))
                    scrollToPosition(index)
                }
            }

            /**
             * Moves the end to the playhead. If that falls before the start, the start shifts back
             * to keep the length, floored at 0. Example: 5000 to 7000 with the playhead at 3000
             * becomes 1000 to 3000, and with the playhead at 1000 it becomes 0 to 1000.
             */
            override fun onSetEnd(holder: BatchWordsAdapter.BatchHolderView) {
                onVideoPause()
                val currentPos = MiscUtils.secondsToMillis(viewVideo.currentPositionForSS)
                val info = holder.item
                var newStart = info?.start?.toLong() ?: 0L
                val newEnd = currentPos.toLong()
                if (newEnd < newStart) {
                    val duration = (info?.end?.toLong() ?: 0L) - (info?.start?.toLong() ?: 0L)
                    newStart = max(0L, newEnd - duration)
                }
                if (newEnd == (info?.end?.toLong() ?: 0L)) {
                    return
                }

                recordUndo(2)
                info?.setTimelineRange(newStart, newEnd)

                val index = indexOfWord(info)
                refreshWordList(-1)
                viewProgress.setWordInfoList(wordInfoList)
                viewProgress.invalidate()

                AgentEvent.report("batchtext_end")

                viewList.post {
                    val wordStartTime = getWordStartTime(info)
                    highlightWordsAt(MiscUtils.millisToSeconds(wordStartTime))
                    scrollToPosition(index)
                }
            }
        }
    }

    /**
     * The keyboard height becomes the menu's bottom margin so the menu sits just above the
     * keyboard. The margin is set only when the menu is first inflated; later calls reuse that
     * same view.
     */
    private fun showEditingMenu(keyboardHeight: Int) {
        if (mEditingMenu == null) {
            mEditingMenu = LayoutInflater.from(this).inflate(R.layout.layout_batch_word_menu, null)
            val rootView = window.decorView as FrameLayout
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(48f))
            params.gravity = Gravity.BOTTOM
            params.bottomMargin = keyboardHeight

            rootView.addView(mEditingMenu, params)

            mEditingMenu!!.findViewById<View>(R.id.ivClose).setOnClickListener {
                if (getEditingHolder() != null) {
                    commitEditing()
                }
            }

            mEditingMenu!!.findViewById<View>(R.id.ivSplit).setOnClickListener {
                if (splitWord()) return@setOnClickListener
            }

            mEditingMenu!!.findViewById<View>(R.id.ivUpMargin).setOnClickListener {
                mergeWithPrevious()
            }

            mEditingMenu!!.findViewById<View>(R.id.ivDownMargin).setOnClickListener {
                mergeWithNext()
            }

            mEditingMenu!!.findViewById<View>(R.id.ivDelete).setOnClickListener {
                AgentEvent.report("batchtext_text_delete")
                Dialogs.showWithoutTitle(this, R.string.batchtext_txt_tips3, R.string.index_btn_confirm,
                        R.string.index_btn_cancel, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // The delete runs after 100 ms when this is the only card, and otherwise on
                    // the next pass of the message loop.
                    viewList.postDelayed({ deleteWord() }, if (wordInfoList.size == 1) 100L else 0L)
                }, null).show()
            }
        }

        refreshEditingMenu()
        mEditingMenu?.visibility = View.VISIBLE
    }

    fun refreshEditingMenu() {
        updateEditingMenu(true)
    }

    fun hideEditingMenu() {
        mEditingMenu?.visibility = View.GONE
    }

    /**
     * Enables split only when the cursor is inside the trimmed text with non-blank text before it.
     * Example: in "hello world" with the cursor at 6, split is enabled; at 0 or 11 it is not. For
     * "hi  " with the cursor at 3, trimEnd leaves length 2, so split is disabled.
     */
    private fun updateEditingMenu(addListener: Boolean) {
        if (editingHolder == null || mEditingMenu == null) return
        val textView = editingHolder!!.getTextView()
        if (addListener) {
            if (textView != null) {
                textView.setListener(object : SelectionEditText.SelectionListener {
                    override fun onSelectionChange(start: Int, end: Int) {
                        val text = textView.text
                        if (text != null) {
                            mEditingMenu!!.findViewById<View>(R.id.ivSplit).isEnabled = text.trim().isNotEmpty() &&
                                    start < text.trimEnd().length && start > 0 &&
                                    text.subSequence(0, start).toString().trim().isNotEmpty()
                        }
                    }
                })
            }
            UiLogger.logLink("=refreshEditingMenuEnable=")
            // Moves the single watcher from the previously edited field to this one, so only one
            // field writes into a card at a time.
            watchedView?.removeTextChangedListener(textWatcher)
            watchedView = textView

            textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // The snapshot is taken before the first change, so undo restores the text as
                    // it was when editing began.
                    if (!isTextEditing()) {
                        setTextEditing(true)
                        recordUndo(7)
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Writes each change into the card and marks it for recalculation. If the growing
                // text has slid under the menu, editing ends; otherwise the overlays are refreshed
                // with the new text.
                override fun afterTextChanged(s: Editable?) {
                    with(getEditingHolder()) {
                        this?.item?.setReCalculation(true)
                    }
                    with(getEditingHolder()) {
                        this?.item?.setText(s.toString())
                    }
                    try {
                        if (isTextCovered(textView)) {
                            // The commit is posted rather than run inside the watcher callback.
                            viewList.post {
                                commitEditing()
                            }
                        } else {
                            highlightWordsAt(viewVideo.currentPositionForSS)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            textView?.addTextChangedListener(textWatcher)
        }
        val text = textView?.text
        mEditingMenu!!.findViewById<View>(R.id.ivSplit).isEnabled = text!!.trim().isNotEmpty() &&
                textView!!.selectionStart < text.trimEnd().length && textView.selectionStart > 0 &&
                text.subSequence(0, textView.selectionStart).toString().trim().isNotEmpty()
        // Merging upward is disabled on row 0 and merging downward on the last data row, because
        // the merges read the row at n - 1 and n + 1.
        mEditingMenu!!.findViewById<View>(R.id.ivUpMargin).isEnabled = editingHolder!!.layoutPosition != 0
        mEditingMenu!!.findViewById<View>(R.id.ivDownMargin).isEnabled = editingHolder!!.layoutPosition != wordAdapter!!.data.size - 1
    }

    /**
     * Starts from the view's maximum preview size and lets fitSize compute a size for the scenes,
     * with 16:9 passed as the default ratio. The resulting width/height ratio drives both the
     * frame layout and the player.
     */
    private fun updateVideoAspect() {
        videoSize!!.setSize(viewVideo.previewMaxWH, 0)
        VirtualUtils.fitSize(scenes, 16f / 9, videoSize)
        val previewRatio = (videoSize!!.width.toFloat()) / (videoSize!!.height + 0f)

        pflVideo.setAspectRatio(previewRatio.toDouble())

        viewVideo.previewAspectRatio = previewRatio
    }


    /**
     * Records the add before inserting, so undo removes the new card. The card starts at the
     * playhead and lasts 3000 ms, and its caption center is placed at 50% of the width and 80% of
     * the height.
     */
    private fun addWord() {
        AgentEvent.report("batchtext_add")
        onVideoPause()
        recordUndo(6)
        val info = WordInfo()
        info.captionObject.setCenterPointF(PointF(0.5f, 0.8f))
        info.setNewEditing(true)
        info.id = EditorUtils.millisSuffix()
        newWordId = info.id
        val currentPos = MiscUtils.secondsToMillis(viewVideo.currentPositionForSS).toLong()
        info.setTimelineRange(currentPos, 3000 + currentPos)
        info.setReCalculation(true)
        wordInfoList.add(info)
        // Index after sorting. Example: starts 1000, 2000 and 3000 plus a new 1500 put the new
        // card at index 1.
        val index = indexOfWord(info)

        // Makes the next highlight land on the new card rather than on whichever card a time scan
        // picks.
        selectPosition = index

        refreshWordList(-1)

        viewProgress.setWordInfoList(wordInfoList)
        viewProgress.invalidate()

        // The first post scrolls once the list has the new row, and the second selects its holder
        // after the scroll has laid it out.
        viewList.post {
            scrollToPosition(index)
            viewList.post {
                val holderView = viewList.findViewHolderForAdapterPosition(index)
                if (holderView != null) {
                    selectWordHolder(holderView as BatchWordsAdapter.BatchHolderView)
                }
            }
        }
    }

    //选择字卡，进入编辑状态
    fun selectWordHolder(holder: BatchWordsAdapter.BatchHolderView) {
        // Example: a 2400 px screen makes the footer 1600 px, leaving room for any card to scroll
        // above the keyboard.
        mFooterView?.layoutParams?.height = DensityUtils.getScreenHeight() * 2 / 3

        mFooterView?.requestLayout()
        scrollToPosition(holder.layoutPosition)
        textEditing = false

        // With a card already in edit mode, the keyboard is already up, so focus moves straight to
        // the new card and the menu is refreshed. Otherwise, the play controls collapse first, and
        // the keyboard is shown after the animation. onGlobalLayout then finishes entering edit
        // mode.
        if (editingHolder != null) {
            val textView = holder.getTextView()
            textView?.isEnabled = true
            textView?.requestFocus()
            textView?.let {
                textView.setSelection(textView.text!!.length)
            }

            releaseHolderFocus(editingHolder)
            releaseHolderFocus(selectedHolder)

            editingHolder = holder
            selectedHolder = holder
            refreshEditingMenu()

            // 300 ms after switching, editing ends if the newly focused card sits behind the menu.
            viewList.postDelayed({
                if (viewList != null && !isDestroyed && isTextCovered(getEditingHolder()?.getTextView())) {
                    commitEditing()
                }
            }, 300L)

        } else {
            releaseHolderFocus(selectedHolder)
            selectedHolder = holder

            animatePlayControls(true, Runnable {
                viewList.clearFocus()
                holder.itemView.requestFocus()
                val textView = holder.getTextView()
                textView?.isEnabled = true
                // The layout listener is registered here; onGlobalLayout removes it once the
                // keyboard is gone.
                findViewById<View>(android.R.id.content).viewTreeObserver.addOnGlobalLayoutListener(this@BatchWordEditActivity)
                textView?.requestFocus()
                textView?.let {
                    it.setSelection(it.text!!.length)
                }
                KeyboardUtils.showSoftInput(textView)
            })
        }
        // Every path ends by seeking the preview to the selected card's start.
        val item = selectedHolder!!.item!!
        seekVideo(EditorUtils.longMillisToSeconds(item.start.toLong()))
    }

    // 播放控件的隐藏/显示动画
    private fun animatePlayControls(hideControls: Boolean, onAnimationComplete: Runnable?) {

        // Collapsing shrinks the progress bar from 30dp to 0, fades the play button out and
        // shrinks the video area from videoHeight to 0, all over 230 ms. The callback runs when
        // the fade ends. btnPlay's visibility is the marker of which state the controls are in.
        if (hideControls) {
            // 切换到隐藏状态
            if (btnPlay.visibility == View.GONE) {
                // 已经是隐藏状态，不需要动画
                onAnimationComplete?.run()
                return
            }

            ViewAnimations.animateSize(viewProgress, true, 230, null, DensityUtils.dp2px(30f).toFloat(), 0f)
            AnimatorUtils.fadeIn(btnPlay, 230L, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // 动画结束后设置可见性（gone）
                    btnPlay.visibility = View.GONE
                    viewProgress.visibility = View.GONE

                    // 如果有额外的回调，执行它
                    onAnimationComplete?.run()
                }
            }, 1f, 0f)

            ViewAnimations.animateSize(flVideo, true, 230, null, videoHeight.toFloat(), 0f)
        } else {
            // 切换到显示状态
            if (btnPlay.visibility == View.VISIBLE) {
                // 已经是显示状态，不需要动画
                onAnimationComplete?.run()
                return
            }

            btnPlay.visibility = View.VISIBLE
            viewProgress.visibility = View.VISIBLE

            ViewAnimations.animateSize(viewProgress, true, 230, null, 0f, DensityUtils.dp2px(30f).toFloat())
            AnimatorUtils.fadeIn(btnPlay, 230L, null, 0f, 1f)
            // After expanding, showFirstTip runs once the video area has reached full height.
            ViewAnimations.animateSize(flVideo, true, 230, Runnable { showFirstTip() }, 0f, videoHeight.toFloat())
        }
    }

    fun setEditingHolder(holder: BatchWordsAdapter.BatchHolderView?) {
        editingHolder = holder
    }

    fun getEditingHolder(): BatchWordsAdapter.BatchHolderView? {
        return editingHolder
    }

    /**
     * Sorts wordInfoList in place by start and returns the word's index using ==, which is
     * equals(). A null word returns 0, and a word that is not found returns the list size.
     */
    private fun indexOfWord(wordInfo: WordInfo?): Int {
        wordInfoList.sortBy { it.start }
        var index = 0
        if (wordInfo != null) {
            wordInfoList.forEach {
                if (wordInfo == it) return index
                index++
            }
        }
        return index
    }

    /**
     * Pops the newest snapshot and pushes the current list onto the redo stack under the same mode
     * and name, then swaps the snapshot in. If fitScenesToDuration changes the scenes, the video
     * is rebuilt and onPrepared seeks to the chosen card. Otherwise the card is focused again on
     * the next frame.
     */
    private fun undo() {
        if (undoStack.size == 0) {
            btnUndo.isEnabled = false
            return
        }
        // Detached first so that rebinding rows during the swap does not run the watcher, which
        // would write text or record a new snapshot and clear redoStack.
        editingHolder?.getTextView()?.removeTextChangedListener(textWatcher)
        val undoInfo = undoStack.pollFirst()
        val mode = undoInfo.mode
        val name = undoInfo.name

        val words: ArrayList<WordInfo>? = copyWords(wordInfoList)
        val tempUndoInfo= UndoInfo(mode, name, words)
        redoStack.push(tempUndoInfo)
        btnReduction.isEnabled = true

        wordInfoList.clear()
        val list = undoInfo.list as ArrayList<WordInfo>
        wordInfoList.addAll(list)
        var word = editingHolder?.item
        if (editingHolder != null && undoInfo.mode == 4) {
            val textView = editingHolder!!.getTextView()
            tempUndoInfo.setSelectionStart(textView!!.selectionStart)
            // After a merge-with-previous (mode 4), the card that was merged away is restored one
            // row below the edited one, so that row is focused. The cursor is saved for redo, and
            // the index is clamped to the last row.
            word = wordInfoList[min(editingHolder!!.layoutPosition + 1, wordInfoList.size - 1)]
        } else if (editingHolder != null && undoInfo.mode == 5) {
            val textView = editingHolder!!.getTextView()
            tempUndoInfo.setSelectionStart(textView!!.selectionStart)
            // After a merge-with-next (mode 5), the restored source card is back at the edited row
            // itself.
            word = wordInfoList[min(editingHolder!!.layoutPosition, wordInfoList.size - 1)]
        }
        refreshWordList(-1)
        viewProgress.setWordInfoList(wordInfoList)
        viewProgress.invalidate()
        if (fitScenesToDuration()) {
            preSeekTime = EditorUtils.longMillisToSeconds(word?.start?.toLong() ?: 0L)
            rebuildVideo()
        } else {
            viewList.post {
                locateWord(word, -1)
            }
        }
        btnUndo.isEnabled = undoStack.size != 0
        // The toast shows the revoke prefix followed by the undone action's name.
        showToast(String.format("%s%s", getString(R.string.index_txt_revoke, ""), undoInfo.name))
    }

    /**
     * Mirrors undo. The current list is pushed onto undoStack directly, so redoStack is not
     * cleared the way pushUndoRecord would clear it. The merge modes reuse the cursor saved by
     * undo.
     */
    private fun redo() {
        if (redoStack.size == 0) {
            btnReduction.isEnabled = false
            return
        }
        editingHolder?.getTextView()?.removeTextChangedListener(textWatcher)
        val undoInfo = redoStack.pollFirst()
        val mode = undoInfo.mode
        val name = undoInfo.name
        val list = copyWords(wordInfoList)
        val tempUndoInfo= UndoInfo(mode, name, list)
        undoStack.push(tempUndoInfo)
        wordInfoList.clear()
        val words = undoInfo.list as ArrayList<WordInfo>
        wordInfoList.addAll(words)
        var selectionStart = -1
        var targetWord = editingHolder?.item
        if (editingHolder != null && undoInfo.mode == 4) {
            selectionStart = undoInfo.getSelectionStart()
            // Redoing merge-with-previous joins into the row above, so that row is focused,
            // floored at 0.
            targetWord = wordInfoList[max(editingHolder!!.layoutPosition - 1, 0)]
        } else if (editingHolder != null && undoInfo.mode == 5) {
            selectionStart = undoInfo.getSelectionStart()
            targetWord = wordInfoList[min(editingHolder!!.layoutPosition, wordInfoList.size - 1)]
        }
        refreshWordList(-1)
        viewProgress.setWordInfoList(wordInfoList)
        viewProgress.invalidate()
        if (fitScenesToDuration()) {
            preSeekTime = EditorUtils.longMillisToSeconds(targetWord?.start?.toLong() ?: 0L)
            rebuildVideo()
        } else {
            viewList.post {
                locateWord(targetWord, selectionStart)
            }
        }
        btnReduction.isEnabled = redoStack.size != 0
        btnUndo.isEnabled = true
        showToast(String.format("%s%s", getString(R.string.index_txt_restore, ""), tempUndoInfo.name))
    }

    private fun recordUndo(mode: Int) {
        pushUndoRecord(mode, null)
    }

    /**
     * The modes follow the callers: 0 delete, 1 set start, 2 set end, 3 split, 4 merge previous, 5
     * merge next, 6 add, 7 text edit. By default the snapshot is a list of clones of wordInfoList.
     * Any new record empties redoStack and disables redo.
     */
    private fun pushUndoRecord(mode: Int, editValue: ArrayList<WordInfo>?) {
        var name = ""
        when (mode) {
            0 -> {
                name = getString(R.string.index_btn_delete)
            }
            1 -> {
                name = getString(R.string.batchtext_txt_start)
            }
            2 -> {
                name = getString(R.string.batchtext_txt_end)
            }
            3 -> {
                name = getString(R.string.batchtext_txt_split)
            }
            4 -> {
                name = getString(R.string.batchtext_txt_above)
            }
            5 -> {
                name = getString(R.string.batchtext_txt_below)
            }
            6 -> {
                name = getString(R.string.index_btn_add)
            }
            7 -> {
                name = getString(R.string.index_txt_edit)
            }
        }
        val words: ArrayList<WordInfo>? = editValue ?: copyWords(wordInfoList)
        val wordInfo = UndoInfo(mode, name, words)
        // Marks an add, so onGlobalLayout can drop this record if the new card is closed while
        // still empty.
        wordInfo.setNewWord(6 == mode)
        // Evicts the oldest record at the tail when the deque is full, since push would otherwise
        // throw.
        if (undoStack.size >= 500) {
            undoStack.pollLast()
        }
        undoStack.push(wordInfo)

        btnReduction.isEnabled = false
        btnUndo.isEnabled = true

        redoStack.clear()
    }

    /**
     * A null list gives null. Otherwise each element is added as its clone().
     */
    private fun copyWords(wordInfoList: List<WordInfo>?): ArrayList<WordInfo>? {
        wordInfoList ?: return null

        val list = ArrayList<WordInfo>()

        for (i in wordInfoList.indices) {
            list.add(wordInfoList[i].clone())
        }
        return list
    }

    /**
     * Appends this card's text to the card above with a space between. The card above keeps its
     * own time range, and this card is removed from both the adapter and the list. Example: "Good"
     * above "morning" with the cursor at 3 gives "Good morning" with the cursor at 4 + 1 + 3 = 8,
     * still between "mor" and "ning".
     */
    private fun mergeWithPrevious() {
        if (editingHolder == null || editingHolder!!.item == null) {
            return
        }
        recordUndo(4)

        // Removed so that detaching the deleted row does not trigger commitEditing. The next touch
        // on the list registers the listener again.
        viewList.removeOnChildAttachStateChangeListener(this)

        var n = editingHolder!!.layoutPosition
        val sourceWord = editingHolder!!.item
        // Assumes n is at least 1; updateEditingMenu disables this action on row 0.
        val targetWord = wordInfoList[n - 1]
        val enterLength = targetWord.getText().length
        val start = enterLength + 1 + if (editingHolder!!.getTextView()?.selectionStart == null) {
            0
        } else {
            editingHolder!!.getTextView()?.selectionStart!!
        }
        val text = if (TextUtils.isEmpty(sourceWord!!.getText())) {
            ""
        } else {
            sourceWord.getText()
        }
        targetWord.setText(targetWord.getText() + " " + text)
        // Cleared before the row is removed; the post below takes the holder at the merged row
        // once layout has run.
        editingHolder = null
        wordAdapter?.setData(n - 1, targetWord)
        wordAdapter?.removeAt(n)
        wordInfoList.removeAt(n)

        viewProgress.setWordInfoList(wordInfoList)
        viewProgress.invalidate()

        scrollToPosition(n - 1)
        selectPosition = n - 1

        AgentEvent.report("batchtext_text_above")

        viewList.post {
            setEditingHolder(viewList.findViewHolderForAdapterPosition(selectPosition) as BatchWordsAdapter.BatchHolderView?)
            seekVideo(EditorUtils.longMillisToSeconds(targetWord.start.toLong()))
            highlightWordsAt(EditorUtils.longMillisToSeconds(targetWord.start.toLong()))

            getEditingHolder()?.getTextView()?.isEnabled = true
            getEditingHolder()?.getTextView()?.setSelected(true)
            getEditingHolder()?.getTextView()?.requestFocus()
            getEditingHolder()?.getTextView()?.setSelection(start)
            updateEditingMenu(true)
        }
    }

    /**
     * Prepends this card's text, plus a space, to the card below, which keeps its own time range.
     * The cursor index stays valid because this card's text comes first. Example: "Good" with the
     * cursor at 2 merged into "day" gives "Good day" with the cursor still at 2.
     */
    private fun mergeWithNext() {
        if (editingHolder == null || editingHolder!!.item == null) {
            return
        }
        recordUndo(5)
        viewList.removeOnChildAttachStateChangeListener(this)

        var n = editingHolder!!.layoutPosition
        val sourceWord = editingHolder!!.item
        val targetWord = wordInfoList[n + 1]
        val start = editingHolder?.getTextView()?.selectionStart ?: 0
        val text = if (TextUtils.isEmpty(sourceWord!!.getText())) {
            ""
        } else {
            sourceWord.getText()
        }
        targetWord.setText(text + " " + targetWord.getText())
        editingHolder = null
        wordAdapter?.setData(n + 1, targetWord)
        wordAdapter?.removeAt(n)
        wordInfoList.removeAt(n)

        viewProgress.setWordInfoList(wordInfoList)
        viewProgress.invalidate()

        // After the removal, the merged card has moved up into row n.
        selectPosition = n

        AgentEvent.report("batchtext_text_below")

        viewList.post {
            setEditingHolder(viewList.findViewHolderForAdapterPosition(selectPosition) as BatchWordsAdapter.BatchHolderView?)
            seekVideo(EditorUtils.longMillisToSeconds(targetWord.start.toLong()))
            highlightWordsAt(EditorUtils.longMillisToSeconds(targetWord.start.toLong()))

            getEditingHolder()?.getTextView()?.isEnabled = true
            getEditingHolder()?.getTextView()?.setSelected(true)
            getEditingHolder()?.getTextView()?.requestFocus()
            getEditingHolder()?.getTextView()?.setSelection(start)
            updateEditingMenu(true)
        }
    }

    /**
     * Removes the edited card from both the list and the adapter at its layout position, then
     * leaves edit mode. If fitScenesToDuration changes the scenes, the rebuilt video pre-seeks to
     * the card now at that row, or to the one before it when the deleted card was last.
     */
    fun deleteWord() {
        if (editingHolder == null || editingHolder!!.item == null) {
            return
        }
        recordUndo(0)
        var pos = editingHolder!!.layoutPosition
        wordInfoList.removeAt(pos)
        wordAdapter?.removeAt(pos)

        commitEditing()
        viewProgress.setWordInfoList(wordInfoList)
        viewProgress.invalidate()
        highlightWordsAt(viewVideo.currentPositionForSS)
        tvEmpty.visibility = if (wordInfoList.size > 0) View.GONE else View.VISIBLE

        if (fitScenesToDuration()) {
            // Example: deleting row 2 of 3 leaves size 2, so pos becomes 1 and the previous card's
            // start is used.
            if (pos <= wordInfoList.size - 1) {
                val nextWord = wordInfoList[pos]
                preSeekTime = EditorUtils.longMillisToSeconds(nextWord.start.toLong())
            } else {
                pos--
                if (pos >= 0 && pos <= wordInfoList.size - 1) {
                    val previousWord = wordInfoList[pos]
                    preSeekTime = EditorUtils.longMillisToSeconds(previousWord.start.toLong())
                }
            }
            rebuildVideo()
        }
    }

    /**
     * Returns false when a split happened and true otherwise. Text before the cursor stays on the
     * card, and the text after it goes to a clone with a new id, timed 1000 ms after the original
     * end for 3000 ms. Example: 2000 to 5000 yields a new card from 6000 to 9000. If that passes
     * totalDuration, say 8000, an ending scene of 1000 ms is added and the video rebuilt.
     */
    private fun splitWord(): Boolean {
        if (editingHolder != null && editingHolder!!.getTextView() != null) {
            if (editingHolder!!.getTextView()!!.selectionStart < editingHolder!!.getTextView()?.text!!.length) {
                val textView = editingHolder!!.getTextView()
                val word = editingHolder?.item ?: return true
                recordUndo(3)
                word.setReCalculation(true)
                val newWord = word.clone()
                newWord.id = EditorUtils.millisSuffix()
                newWord.setReCalculation(true)
                val newStart = word.end + 1000
                val newEnd = newStart + 3000
                newWord.setTimelineRange(newStart.toLong(), newEnd.toLong())
                preSeekTime = EditorUtils.longMillisToSeconds(newStart.toLong())
                seekVideo(preSeekTime)
                if (newEnd > totalDuration) {
                    addEndingScene((newEnd - totalDuration).toInt())
                    rebuildVideo()
                }
                word.setText(textView!!.text!!.subSequence(0, textView.selectionStart).toString())
                newWord.setText(textView.text!!.subSequence(textView.selectionStart, textView.text!!.length).toString())
                // Inserted right after the original, then re-sorted by start; the adapter row at
                // the sorted index matches this position.
                wordInfoList.add(wordInfoList.indexOf(word) + 1, newWord)
                // Re-sorts after the insert; the new card's start is later than the original's, so
                // it stays after it.
                indexOfWord(null)

                viewProgress.setWordInfoList(wordInfoList)
                viewProgress.invalidate()

                textView.setText(word.getText())

                AgentEvent.report("batchtext_text_split")

                // The row is inserted at the new card's sorted index, and that card is selected
                // for editing on the next frame.
                val index = indexOfWord(newWord)
                wordAdapter?.addData(index, newWord)
                viewList.post {
                    val holderView = viewList.findViewHolderForAdapterPosition(index)
                    if (holderView != null) {
                        selectWordHolder(holderView as BatchWordsAdapter.BatchHolderView)
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * Rebuilds scenes from the intent's original list plus an ending pad sized to the last card's
     * end, using the last card in start order. Returns true when scenes were replaced, which tells
     * callers to rebuild. Example: original scenes of 8000 ms, duration 8000, current total 11000
     * and last end 9000 give a 1000 ms pad. If the total is 8000 and the last end is 9500, the pad
     * is 1500 ms.
     */
    fun fitScenesToDuration(): Boolean {
        val newScenes = intent.getParcelableArrayListExtra<Scene>("intent_extra_scene")
                ?: ArrayList<Scene>()
        val duration = intent.getIntExtra("intent_extra_duration", -1)
        var end = if (wordInfoList.size > 0) wordInfoList[wordInfoList.size - 1].end else 0
        var sum = 0
        newScenes.forEach {
            sum += MiscUtils.secondsToMillis(it.duration)
        }
        if (end < totalDuration && totalDuration > duration) {
            scenes.clear()
            scenes.addAll(newScenes)
            if (end > duration) {
                addEndingScene((end - sum).toInt())
            } else if (duration > sum) {
                addEndingScene(duration - sum)
            }
            return true
        } else if (end > totalDuration) {
            scenes.clear()
            scenes.addAll(newScenes)
            addEndingScene((end - sum).toInt())
            return true
        }
        return false
    }

    /**
     * The ms argument is handled as seconds, as every caller converts to seconds first.
     */
    private fun seekVideo(ms: Float) {
        seekVideoWithProgress(ms, true)
    }

    /**
     * The ending image is copied from assets to a temp path only when that path is not already
     * valid. The scene then shows it for dur milliseconds.
     */
    private fun addEndingScene(dur: Int) {
        val path = PathUtils.getTempFilePath("ending", ".jpg")
        if (!FileCheckUtils.isValidPath(path)) {
            CoreUtils.copyAssetToFile(assets, "ending.jpg", path)
        }
        val scene = Scene()
        val media = scene.importMedia(path, MediaType.MEDIA_IMAGE_TYPE)
        media.setTimeRange(0f, MiscUtils.millisToSeconds(dur))
        media.intrinsicDuration = MiscUtils.millisToSeconds(dur)
        scenes.add(scene)
    }

    /**
     * Only the player seek is clamped to [0, total]; the label and the bar use ms as given.
     * Example: 2.5 s with a total of 10000 ms and bar max 1000 gives ceil(250) = 250.
     */
    fun seekVideoWithProgress(ms: Float, needSetProgress: Boolean) {
        val progress = max(0f, min(ms, MiscUtils.millisToSeconds(totalDuration)))
        viewVideo.seekToPosition(MiscUtils.secondsToMillis(progress).toLong())
        tvProgress.text = TimeFormatter.formatTime((MiscUtils.secondsToMillis(ms)).toLong(), true, true)
        if (needSetProgress) {
            viewProgress.progress = (kotlin.math.ceil((MiscUtils.secondsToMillis(ms) * 1.0f / totalDuration * viewProgress.max).toDouble())).toInt()
        }
    }

    /**
     * Runs on every layout while registered by selectWordHolder. On the first layout with the
     * keyboard up, it makes selectedHolder the edited card and shows the menu. Later layouts with
     * the keyboard up only refresh the menu. When the keyboard is gone, it finalizes the edit and
     * unregisters itself.
     */
    override fun onGlobalLayout() {
        val r = Rect()
        val contentView = findViewById<View>(android.R.id.content)
        contentView.getWindowVisibleDisplayFrame(r)
        val heightDiff = contentView.rootView.height - (r.bottom - r.top)

        UiLogger.logLink("onGlobalLayout:$heightDiff")
        if (heightDiff > 200) { // 屏幕高度与Window可见区域高度差值大于200，表示软键盘显示中，否则为隐藏状态
            if (editingHolder != null) {
                refreshEditingMenu()
            } else {
                // selectedHolder was set by selectWordHolder before the listener was registered.
                scrollToPosition(selectedHolder!!.layoutPosition)
                editingHolder = selectedHolder
                // heightDiff is passed as the keyboard height for the menu's bottom margin.
                showEditingMenu(heightDiff)
                viewList.postDelayed({
                    if (isDestroyed) {
                        return@postDelayed
                    }
                    if (isTextCovered(getEditingHolder()?.getTextView())) {
                        commitEditing()
                    }
                }, 300)
                UiLogger.logLink("onGlobalLayout:键盘显示")
            }
        } else if (editingHolder != null) {
            val textWord = editingHolder?.item
            val text = textWord?.getText()
            val empty = TextUtils.isEmpty(text)
            // A card closed with empty text is removed. If the newest undo record is that card's
            // add, the record is dropped too, so undo does not offer an add whose card is gone.
            // Only the newest record is checked.
            if (empty) {
                if (undoStack.size > 0) {
                    val undoInfo = undoStack.first
                    if (undoInfo.isNewWord) {
                        undoStack.pollFirst()
                        btnUndo.isEnabled = undoStack.size != 0
                    }
                }
                val layoutPosition = editingHolder!!.layoutPosition
                // layoutPosition is -1 when the holder is no longer laid out; then the adapter is
                // only refreshed.
                if (layoutPosition >= 0) {
                    wordInfoList.removeAt(layoutPosition)
                    wordAdapter?.removeAt(layoutPosition)
                    viewProgress.setWordInfoList(wordInfoList)
                    viewProgress.invalidate()
                } else {
                    wordAdapter?.notifyDataSetChanged()
                }
            } else if (newWordId != null && newWordId == editingHolder?.item?.id) {
                newWordId = null
                AgentEvent.report("batchtext_text_ok")
            }

            contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            mFooterView?.layoutParams?.height = DensityUtils.dp2px(80f)
            mFooterView?.requestLayout()

            animatePlayControls(false, null)

            // Copies the field's final text into the card before the field is disabled.
            editingHolder?.item?.setText(editingHolder?.getTextView()?.text.toString())
            releaseHolderFocus(editingHolder)

            // With no highlighted row, the edited card itself is reselected at its start.
            // Otherwise the row highlightWordsAt last recorded is reselected and scrolled to, if
            // it still exists.
            if (editPosition == -1) {
                selectPosition = if (editingHolder != null) editingHolder!!.layoutPosition else 0
                val start = editingHolder?.item?.start?.toLong() ?: 0L
                highlightWordsAt(EditorUtils.longMillisToSeconds(start))
            } else if (editPosition < wordInfoList.size) {
                val position = editPosition
                selectPosition = position
                editPosition = -1
                val start = wordInfoList[position].start.toLong()
                scrollToPosition(selectPosition)
                highlightWordsAt(EditorUtils.longMillisToSeconds(start))
            }

            tvEmpty.visibility = if (wordInfoList.size > 0) View.GONE else View.VISIBLE

            editingHolder = null
            hideEditingMenu()
            UiLogger.logLink("onGlobalLayout:键盘隐藏")
        }

    }

    override fun onChildViewAttachedToWindow(view: View) {

    }

    /**
     * Ends editing when the edited card's view scrolls off and detaches. The card is identified by
     * a view tag holding a WordInfo with the same id.
     */
    override fun onChildViewDetachedFromWindow(view: View) {
        if (editingHolder == null) return
        if (view.tag != null && view.tag is WordInfo) {
            val tag = view.tag as WordInfo
            val id = tag.id
            val item = editingHolder?.item

            if (item != null && id == item.id) {
                commitEditing()
            }
        }
    }

    /**
     * Compares the field's bottom screen y with the menu's top. Example: a field at y 1500 that is
     * 120 px tall ends at 1620, so a menu top at 1600 covers it. Returns false before the menu is
     * inflated.
     */
    private fun isTextCovered(editView: SelectionEditText?): Boolean {
        if (editView != null && mEditingMenu != null) {
            val cords1 = IntArray(2)
            editView.getLocationInWindow(cords1)
            editView.getLocationOnScreen(cords1)
            val cords2 = IntArray(2)
            mEditingMenu?.getLocationInWindow(cords2)
            mEditingMenu?.getLocationOnScreen(cords2)
            val bottom = cords1[1] + editView.height
            return bottom > cords2[1]
        }
        return false
    }

    fun setEditPosition(editPosition: Int) {
        this.editPosition = editPosition
    }

    /**
     * Time in seconds, applied by onPrepared; -1 means no pending seek.
     */
    fun setPreSeekTime(time: Float) {
        preSeekTime = time
    }

    fun getPreSeekTime(): Float {
        return preSeekTime
    }

    fun setTextEditing(editing: Boolean) {
        this.textEditing = editing
    }

    fun isTextEditing(): Boolean {
        return textEditing
    }
}
