/*
 * Binds each Scene to a row for batch editing. A row shows a thumbnail strip inside a horizontal
 * scroll view, a seek bar over it, a play button and a bottom toolbar that can be shown or hidden.
 * Each row's edit state is a BatchItem stored on the Scene's tag through ExtSceneParam, so a
 * rebind picks up the same state, while the holder caches child views and derives layout from that
 * state in refreshThumb. State changes go through notifyItemChanged with string payloads, which
 * the payload overload of convert turns into partial updates. The adapter remembers the row whose
 * toolbar is shown and the row that is open, and forwards playback, seeking, trimming and toolbar
 * actions to the OnBatchEditListener given to setListener.
 */
package com.pelvovik.batch.adapter

import android.app.Dialog
import android.content.DialogInterface
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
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

import com.cylerix.core.agent.AgentEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovik.R
import com.pelvovik.batch.mode.BatchItem
import com.pelvovik.model.ExtSceneParam
import com.pelvovik.ui.BatchThumbSeekView
import com.pelvovik.ui.edit.ThumbNailLineGroup
import com.pelvovik.ui.edit.listener.OnSimpleThumbNailListener
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView
import com.alvaza.models.Scene

import app.core.ui.dialog.DialogUtil
import app.base.util.DensityUtils
import app.base.util.KeyboardUtils
import app.base.util.Logger
import app.edit.listener.PositionListener
import app.edit.listener.ScrollViewListener
import app.edit.util.Config
import app.edit.util.TimeUtils

import kotlin.math.abs

/**
 * The data list is the list of scenes passed in, and every row uses BatchHolderView.
 */
class BatchEditAdapter(layoutResId: Int, sceneList: ArrayList<Scene>) : BaseQuickAdapter<Scene, BatchEditAdapter.BatchHolderView>(layoutResId, sceneList) {
    /**
     * Holds cached child views, the bound Scene, its BatchItem and a reference back to the
     * adapter. convert sets that reference on every bind, and animMoreState needs it to post
     * payload updates.
     */
    class BatchHolderView(view: View) : BaseViewHolder(view) {
        var mThumbSeekView: BatchThumbSeekView? = null
        var mThumbView: ThumbNailLineGroup? = null

        var item: Scene? = null
        /**
         * Keeps the last handle position that getCoordinates received while the row was collapsed.
         * With 1, refreshSeekView grows the seek bar to the left and refreshMeasuredDimension
         * resets progress to 0. With 0, refreshMeasuredDimension leaves the seek bar alone.
         */
        var lastMoveState: Int? = null
        /**
         * Replaced in convert by the BatchItem kept on the Scene's tag, so this default only lives
         * until the first bind.
         */
        var mBeatchItem: BatchItem = BatchItem()
        public var ivPlay: ImageView? = null
        public var adapter: BatchEditAdapter? = null

        /**
         * The open button sets this to false so that the next notifyOpen rebuilds the row without
         * scrolling to the selection. notifyOpen sets it back to null after using it once.
         */
        public var isRefreshPro: Boolean? = null

        /**
         * Set by the thumbnail listener's registerPositionListener. It is told the strip progress
         * when the row scrolls in open mode and the offset when setSelectState positions an open
         * row.
         */
        public var mPreviewPositionListener: PositionListener? = null
        /**
         * In collapsed mode the strip and seek bar are inset 38dp from the left and 2dp from the
         * right of the screen.
         */
        private val leftMargin: Int
            private get() = DensityUtils.dpToPx(38f)
        private val rightMargin: Int
            private get() = DensityUtils.dpToPx(2f)

        /**
         * 展开收起更多，参数一要显示，参数二第一次显示
         *
         * @param isMore
         * @param isFirst
         * @param isOpen
         */
        @JvmOverloads
        fun animMoreState(isMore: Boolean, isFirst: Boolean, isOpen: Boolean? = null) {
            // Returns early when the toolbar already has the requested visibility, unless isOpen
            // is given, so a change to the open state still gets a refresh. The row is not changed
            // here: the chosen payload goes to notifyItemChanged and convert(payloads) does the
            // work.
            val view = getView<View>(R.id.viewBottomMore)
            if (isMore) {
                if (view.visibility == View.VISIBLE && isOpen == null) return
            } else {
                if (view.visibility == View.GONE && isOpen == null) {
                    return
                }
            }
            // Picks the payload from both flags. For example, isFirst false with isOpen false
            // gives show_more_open, which also makes convert rerun notifyOpen. isFirst true with
            // isOpen null gives show_reset.
            val tag = if (isFirst) {
                if (isOpen != null) REFRESH_RESET_OPEN else REFRESH_RESET
            } else {
                if (isOpen != null) REFRESH_MORE_OPEN else REFRESH_MORE
            }
            // Before the first bind there is no adapter reference, so nothing is refreshed.
            if (adapter != null) adapter!!.notifyItemChanged(getLayoutPosition(), tag)
        }

        fun getPlayView(): ImageView {
            // Looks the view up once and caches it in the field, and later calls reuse the cached
            // view.
            if (ivPlay == null) {
                ivPlay = getView(R.id.ivPlay)
            }
            return ivPlay as ImageView
        }

        fun getThumbSeekView(): BatchThumbSeekView {
            // Looks the view up once and caches it in the field.
            if (mThumbSeekView == null) {
                mThumbSeekView = getView(R.id.viewThumbSeek)
            }
            return mThumbSeekView as BatchThumbSeekView
        }

        fun getThumbView(): ThumbNailLineGroup {
            // Looks the view up once and caches it in the field.
            if (mThumbView == null) {
                mThumbView = getView(R.id.thumbnailView)
            }
            return mThumbView as ThumbNailLineGroup
        }

        fun getScrollView(): ThumbHorizontalScrollView {
            // Unlike the getters above, this looks the view up again on every call.
            return getView(R.id.thumbScroll)
        }

        /**
         * 隐藏更多功能
         */
        fun hideMore() {
            Logger.e("hideMore == ")
            // When the toolbar isn't shown there is nothing to hide, so only the play icon is
            // reset.
            if (!mBeatchItem.isShowMore()) {
                setPlayView(R.drawable.svg_play2_2)
                return
            }
            mBeatchItem.setShowMore(false)
            getThumbSeekView()!!.setSelect(false)
            getView<LinearLayout>(R.id.btnOpen).isSelected = mBeatchItem.isOpen()
            // isFirst becomes false only when the strip's duration equals the whole scene's
            // duration converted by s2ms. In that case a closed row passes null to animMoreState,
            // which then returns early if the toolbar is already gone.
            var isFirst = true
            val the = getScrollView().duration
            if (item != null && the == TimeUtils.s2ms(item!!.duration)) {
                isFirst = false
            }
            // An open row is closed first and its label updated. The false isOpen argument picks
            // show_more_open, so notifyOpen rebuilds the strip in the collapsed layout.
            if (mBeatchItem.isOpen()) {
                mBeatchItem.setOpen(false)
                getView<TextView>(R.id.tvOpen).setText(if (mBeatchItem.isOpen()) R.string.easycut_txt_shrink else R.string.easycut_txt_unfold)
                animMoreState(false, false, false)
            } else {
                animMoreState(false, false, if (isFirst) false else null)
            }
            val list = ArrayList<Scene?>()
            if (item != null) {
                list.add(item)
            }
            // Hides the trim handles and gives the strip a list holding only this scene, with
            // layout position plus one as the second argument.
            getThumbView()!!.setHideHandle(true, false)
            getThumbView()!!.setSceneList(list, getLayoutPosition() + 1)
            setPlayView(R.drawable.svg_play2_2)
        }

        /**
         * 重置状态
         */
        fun reSetState() { //取消选中

            // clickItem calls this on the previously shown row. Selection is left untouched here
            // and only the toolbar, seek bar and strip index are cleared.
            mBeatchItem.setShowMore(false)
            // When the strip's duration differs from the full scene length, the row is forced
            // closed. The reset-open payload then makes notifyOpen rebuild it before the row is
            // hidden and returned.
            if (item != null) { //时长不等于素材全长
                if (getScrollView().duration != TimeUtils.s2ms(item!!.duration)) {
                    mBeatchItem.setOpen(false)
                    animMoreState(false, true, false)
                    getThumbSeekView()!!.setVisibility(View.INVISIBLE)
                    getThumbView()!!.setIndex(-1, true)
                    setPlayView(R.drawable.svg_play2_2)
                    return
                }
            }
            // Otherwise a closed row only needs a plain reset. An open row is closed with the
            // reset-open payload so that its layout is rebuilt.
            if (!mBeatchItem.isOpen()) {
                animMoreState(false, true)
            } else {
                mBeatchItem.setOpen(false)
                animMoreState(false, true, false)
            }
            getThumbSeekView()!!.setVisibility(View.INVISIBLE)
            getThumbView()!!.setIndex(-1, true)
            setPlayView(R.drawable.svg_play2_2)
        }

        /**
         * Resizes the seek bar to the strip width plus notOpenCoordinates on each side. For
         * example, a 600 px width with 20dp equal to 60 px at density 3 gives 720 px. Nothing
         * changes when getScrollX returns 0 for the difference between the strip duration and the
         * scene duration. item must already be bound.
         */
        fun refreshSeekView(width: Int) {
            val scrollView = getScrollView()
            val scrollX = scrollView.getScrollX(getScrollView().duration - TimeUtils.s2ms(item!!.duration))
            if (scrollX != 0) {
                val lp = getThumbSeekView()!!.layoutParams as ViewGroup.MarginLayoutParams
                val notOpenCoordinates: Int = adapter?.notOpenCoordinates!!
                val seekWith = notOpenCoordinates * 2 + width
                if (lastMoveState == null || lastMoveState != 1) {
                    lp.width = seekWith
                    Logger.e("refreshSeekView width:$width rightMargin:${lp.rightMargin}")
                } else {
                    // Moves leftMargin by the width change so the right edge stays fixed. For
                    // example, leftMargin 100, width 700 and a new width of 720 give leftMargin
                    // 80, with the right edge staying at 800.
                    lp.leftMargin = lp.leftMargin + lp.width - seekWith
                    lp.width = seekWith
                    Logger.e("refreshSeekView width:$width leftMargin:${lp.leftMargin}")
                }
            }
        }

        /**
         * 刷新缩略图
         *
         * @param item  当前数据
         * @param isOpen   yes：展开， no:收起
         * @param listener 监听
         * @param isScrollTo 是否滑动到选中
         */
        @JvmOverloads
        fun refreshThumb(
            item: Scene,
            isOpen: Boolean,
            isScrollTo: Boolean = true,
            listener: OnBatchEditListener?,
        ) {
            // Lays out the scroll view, seek bar and strip for either mode and stores the time one
            // thumbnail covers in mBeatchItem. The thumbnail listener reads that time back through
            // getCurrentItemTime, so this must run before thumbnails are drawn.
            val thumbView = getView<ThumbNailLineGroup>(R.id.thumbnailView)
            val thumbSeekView = getThumbSeekView()
            // In open mode the strip is as wide as the scene's thumbnails plus one screen width
            // and starts half a screen in, so every time can scroll to the centre.
            if (isOpen) { //展开

                getView<View>(R.id.flPlay).alpha = 1f
                val screenWidth = DensityUtils.getScreenWidth()
                val halfScreen = screenWidth / 2
                //评估控件展开缩略图显示规则
                mBeatchItem.setItemTime(Config.thumbItemDuration)
                //最终缩略图长度
                val imgLineWidthAll = Math.ceil((item.duration / Config.thumbItemDuration * Config.thumbWidth).toDouble()).toInt()
                val scrollView = getScrollView()
                val lineLine = scrollView.layoutParams as ViewGroup.MarginLayoutParams
                lineLine.height = Config.thumbHeight
                // -1 is MATCH_PARENT, so in open mode the scroll view fills the row with no
                // margins.
                lineLine.width = -1
                lineLine.leftMargin = 0
                lineLine.rightMargin = 0
                scrollView.setDuration(TimeUtils.s2ms(item.duration))
                scrollView.setLineWidth(imgLineWidthAll)
                val seekWidth = thumbSeekView!!.layoutParams as ViewGroup.MarginLayoutParams
                seekWidth.width = -1
                //进度条
                seekWidth.height = lineLine.height + DensityUtils.dpToPx(19f)
                seekWidth.leftMargin = 0
                thumbSeekView.setVisibility(View.VISIBLE)
                thumbSeekView.setProMargin(0)
                thumbSeekView.setSelect(false)
                thumbSeekView.setShowCenter()
                //显示区间控件约束width

                thumbView.getLayoutParams().width = imgLineWidthAll + screenWidth
                thumbView.setStartCoordinates(halfScreen)
            } else { //收起

                // In collapsed mode the whole scene is fitted between the 38dp left inset and the
                // 2dp right inset, and the play overlay is made fully transparent.
                getView<View>(R.id.flPlay).alpha = 0f
                val minCoordinate: Int = adapter!!.notOpenCoordinates
                //减去左边空隙和右边空隙后的缩略图长度
                val width = DensityUtils.getScreenWidth() - leftMargin - rightMargin

                //显示线的长度
                val scrollView = getScrollView()
                val lineLine = scrollView.layoutParams as ViewGroup.MarginLayoutParams
                lineLine.width = width
                lineLine.height = Config.thumbHeight
                lineLine.leftMargin = leftMargin
                scrollView.setDuration(TimeUtils.s2ms(item.duration))
                scrollView.setLineWidth(width)

                //显示线的长度,此区间为线的区间 需偏移坐标
                val seekWidth = thumbSeekView!!.layoutParams as ViewGroup.MarginLayoutParams
                seekWidth.width = width
                //进度条
                seekWidth.height = lineLine.height + DensityUtils.dpToPx(19f)
                seekWidth.leftMargin = leftMargin
                thumbSeekView.setProMargin(minCoordinate)
                // Converts the player position, relative to the item's start, into seek bar units.
                // For example, a difference of 2 between currentPosition and ms2s(start), with max
                // 1000 and duration 4, gives 500. Without the toolbar or a listener it is 0.
                val showCenterTime = if (mBeatchItem.isShowMore() && listener != null) {
                    ((listener.currentPosition - TimeUtils.ms2s(mBeatchItem.getStartTime())) * thumbSeekView.getMax() / item.duration).toInt()
                } else {
                    0
                }
                thumbSeekView.setSelect(mBeatchItem.isShowMore(), true, showCenterTime)
                //修复最终区间时长
                mBeatchItem.setItemTime(item.duration * Config.thumbWidth / (width - minCoordinate * 2))
                thumbView.setStartCoordinates(minCoordinate)
                // Copies the first media's trim bounds into the state, so allMedia must not be
                // empty here.
                mBeatchItem.setTrimStart(item.allMedia[0].trimStart)
                mBeatchItem.setTrimEnd(item.allMedia[0].trimEnd)
            }
            // If the toolbar is in the shown state, it is made visible again and the row is
            // reselected at the player position, unless the caller passed isScrollTo false.
            if (mBeatchItem.isShowMore() && isScrollTo) {
                getView<LinearLayout>(R.id.viewBottomMore).visibility = View.VISIBLE
                if (listener != null) {
                    setSelectState(item, listener.currentPosition, false)
                }
            }
        }

        fun setPlayView(drawable: Int) {
            if (getPlayView() == null) return
            getPlayView()!!.setImageResource(drawable)
        }

        /**
         * 用于选中状态刷新视图
         *
         * @param item
         * @param seekTime 当前指定的要展示位置
         */
        fun setSelectState(item: Scene?, seekTime: Float, isRefreshPlayState: Boolean) {
            // Marks the row selected and makes it showHolder if its toolbar is shown. It then
            // places the seek bar (collapsed) or the scroll view (open) at seekTime, which uses
            // the same units as listener.currentPosition.
            if (item == null) return
            mBeatchItem.setSelected(true)
            if (mBeatchItem.isShowMore()) {
                if (adapter != null) {
                    adapter!!.showHolder = this
                }
            }
            val seekView = getThumbSeekView()
            seekView!!.setVisibility(View.VISIBLE)
            if (!mBeatchItem.isOpen()) {
                Logger.e("startTime 2: " + mBeatchItem.getStartTime() + " position:" + getLayoutPosition())
                // Uses the same mapping as in refreshThumb: the offset from the item's start,
                // scaled by seek bar max over scene duration.
                val showCenterTime = ((seekTime - TimeUtils.ms2s(mBeatchItem.getStartTime())) * seekView.getMax() / item.duration).toInt()
                seekView.setSelect(mBeatchItem.isShowMore(), false, showCenterTime)
                seekView.setProgress(showCenterTime)
            } else {
                seekView.setShowCenter()
                // In open mode the offset from the item's start is converted by s2ms. The strip
                // scrolls to the x that getScrollX gives for it, and the preview listener receives
                // the same offset.
                val proTime = seekTime - TimeUtils.ms2s(mBeatchItem.getStartTime())
                val showCenterTime = getScrollView().getScrollX(TimeUtils.s2ms(proTime))
                getScrollView().appScrollTo(showCenterTime, false)
                if (mPreviewPositionListener != null) {
                    mPreviewPositionListener!!.onGetPosition(TimeUtils.s2ms(proTime), false)
                }
            }
            // Selects index 0 of the strip's one-scene list. Elsewhere in this file -1 clears the
            // selection.
            getThumbView()!!.setIndex(0, !mBeatchItem.isShowMore())
            // Shows the pause icon only when the caller asks for the play state to be refreshed,
            // and the play icon otherwise.
            if (isRefreshPlayState) setPlayView(R.drawable.svg_suspend2_1) else setPlayView(R.drawable.svg_play2_2)
        }

        /**
         * 显示更多
         */
        fun showMore(isOpen: Boolean?) {
            // A null isOpen is stored as closed but passed on as null. animMoreState then skips
            // the payload when the toolbar is already visible.
            mBeatchItem.setShowMore(true)
            mBeatchItem.setSelected(true)
            mBeatchItem.setOpen(isOpen == true)
            animMoreState(true, false, isOpen)
            if (adapter != null) {
                adapter!!.showHolder = this
            }
        }

        fun startLoadPicture() {
            // Loads thumbnails from the state's thumb source, with 1 as the first argument.
            getThumbView()!!.startLoadPicture(1, mBeatchItem.getThumbSource())
        }

        //备注
        var reNameDialog: Dialog? = null
        /**
         * Pauses playback, refreshes through the listener, reports an event and opens an input
         * dialog for the remark that keeps the current remark.
         */
        fun updateRemark(listener: OnBatchEditListener?) {
            listener?.onVideoPause()
            listener?.onReFresh()
            AgentEvent.report("easycut_remarks")
            reNameDialog = DialogUtil.showInputDialog(itemView.context, R.string.easycut_txt_remarks1, R.string.index_btn_confirm, R.string.index_btn_cancel, false, 50, { di: DialogInterface, arg1: Int ->
                KeyboardUtils.hideSoftInput(reNameDialog?.findViewById<EditText>(R.id.edt_pwd))
                // The remark is saved, and onSaveStep(4) reported, when either the new text or the
                // old remark is non-empty. Clearing an existing remark therefore stores an empty
                // remark.
                di.dismiss()
                val text: String = reNameDialog?.findViewById<EditText?>(R.id.edt_pwd)?.text.toString()
                if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(mBeatchItem.getRemark())) {
                    AgentEvent.report("easycut_remarks_success")
                    listener?.onSaveStep(4)
                    mBeatchItem.setRemark(text)
                    setText(R.id.tvRemarks, mBeatchItem.getRemark())
                }
            }, { di: DialogInterface?, arg1: Int ->
                KeyboardUtils.hideSoftInput(reNameDialog?.findViewById<EditText>(R.id.edt_pwd))
                reNameDialog?.dismiss()
            })
            reNameDialog?.show()
            val edtPwd: EditText? = reNameDialog?.findViewById(R.id.edt_pwd)
            // Keeps the confirm button disabled while the field is empty.
            edtPwd?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val pwd: View? = reNameDialog?.findViewById(R.id.dialog_btn_ok)
                    pwd?.isEnabled = !(s != null && s.isEmpty())
                }
            })
            // Prefills the field with the existing remark and then moves the cursor to the end.
            if (!TextUtils.isEmpty(mBeatchItem.getRemark())) {
                edtPwd?.setText(mBeatchItem.getRemark())
            }
            edtPwd?.requestFocus()
            edtPwd?.setHint(R.string.library_txt_character)
            edtPwd?.text?.let { edtPwd?.setSelection(it.length) }
            val okBtn: TextView? = reNameDialog?.findViewById(R.id.dialog_btn_ok)
            okBtn?.setTextColor(ContextCompat.getColorStateList(itemView.context, R.color.color_t6_t3_selector))
            // Sets the button's first enabled state from the prefilled text, because the watcher
            // only runs on later edits.
            okBtn?.isEnabled = edtPwd?.text?.length != 0
            // Opens the keyboard 200 ms after the dialog is shown instead of right away.
            edtPwd?.postDelayed({ KeyboardUtils.showSoftInput(edtPwd) }, 200)
            // The first filter rejects whitespace-only input typed at the start of the field (dend
            // 0), so a remark can't begin with blanks. Returning null keeps any other input
            // unchanged. The second filter limits the remark to 50 characters.
            val filters = arrayOf(
                InputFilter { source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
                    val s = source?.trim()
                    if (s != null && s.isEmpty() && dend == 0) {
                        return@InputFilter ""
                    } else {
                        return@InputFilter null
                    }
                },
                InputFilter.LengthFilter(50) //设置最大长度
            )
            edtPwd?.filters = filters

        }
    }

    /**
     * The row whose toolbar is currently shown. showMore, setSelectState and clickItem set it, and
     * clickItem resets it when another row is clicked.
     */
    public var showHolder: BatchHolderView? = null
    /**
     * A 20dp minimum x coordinate for the collapsed strip, which is also the padding added to each
     * side of the seek bar.
     */
    val notOpenCoordinates: Int
        get() = DensityUtils.dpToPx(20f)
    /**
     * The row currently in open mode, as recorded by notifyOpen. clickItem deselects it when a
     * different row is clicked.
     */
    private var openHolder: BatchHolderView? = null
    private var listener: OnBatchEditListener? = null

    fun setListener(listener: OnBatchEditListener) {
        this.listener = listener
    }

    /**
     * Toggles the toolbar of the clicked row. First another open row is deselected and a different
     * shown row is reset. The clicked row always ends up collapsed, its payload is posted, its
     * strip is rebuilt, and the base adapter's item click listener is told last.
     */
    private fun clickItem(holder: BatchHolderView) {
        if (openHolder != null && openHolder !== holder) { //另外一个item开启编辑状态
            if (openHolder != null) {
                openHolder!!.mBeatchItem.setSelected(false)
            }
            Logger.e("openHolder == 1")
        }
        val position = holder.getLayoutPosition()
        // Resets the previous toolbar row only if it is a different position, so clicking the
        // shown row just toggles it.
        if (showHolder == null || position != showHolder!!.getLayoutPosition()) { //去掉非当前选中的
            if (showHolder != null) showHolder!!.reSetState() //清除状态
        }
        holder.getView<TextView>(R.id.tvOpen).setText(if (holder.mBeatchItem.isOpen()) R.string.easycut_txt_shrink else R.string.easycut_txt_unfold)
        holder.mBeatchItem.setShowMore(!holder.mBeatchItem.isShowMore())
        // Only a row whose toolbar is being shown becomes showHolder. Hiding it leaves showHolder
        // pointing at this row.
        if (holder.mBeatchItem.isShowMore()) {
            showHolder = holder
        }
        holder.mBeatchItem.setOpen(false)
        holder.animMoreState(holder.mBeatchItem.isShowMore(), false)
        holder.getThumbSeekView().setSelect(holder.mBeatchItem.isShowMore())
        holder.getView<ImageView>(R.id.ivOpen).setImageResource(if (holder.mBeatchItem.isOpen()) R.drawable.svg_put_away_1 else R.drawable.svg_unfold_1)
        holder.getView<LinearLayout>(R.id.btnOpen).isSelected = holder.mBeatchItem.isOpen()
        holder.item?.let {
            holder.refreshThumb(it, holder.mBeatchItem.isOpen(), listener = listener)
            val list = ArrayList<Scene?>()
            list.add(it)
            holder.getThumbView().setSceneList(list, holder.getLayoutPosition() + 1)
        }
        getOnItemClickListener()?.onItemClick(this, holder.itemView, holder.getLayoutPosition())
    }

    /**
     * Full bind. The BatchItem comes from the Scene's ExtSceneParam tag, or is created and
     * attached there, so the Scene and any holder showing it share one state. The toolbar starts
     * hidden, and selection decides whether the seek bar shows and the strip highlights index 0.
     */
    override fun convert(holder: BatchHolderView, item: Scene) {
        holder.adapter = this
        val tag = item.tag as ExtSceneParam?
        if (tag != null && tag.getBatchItem() != null) holder.mBeatchItem = tag.getBatchItem()!! else {
            holder.mBeatchItem = BatchItem()
            item.setTag(ExtSceneParam())
            (item.getTag() as ExtSceneParam).setBatchItem(holder.mBeatchItem)
        }
        Logger.e("BatchEditAdapter " + holder.getLayoutPosition())
        holder.item = item
        holder.getView<LinearLayout>(R.id.viewBottomMore).visibility = View.GONE
        holder.refreshThumb(item, holder.mBeatchItem.isOpen(), listener = listener)
        holder.getThumbView().setIndex(if (holder.mBeatchItem.isSelected()) 0 else -1, true)
        holder.getThumbSeekView().visibility = if (!holder.mBeatchItem.isSelected()) View.INVISIBLE else View.VISIBLE
        if (!TextUtils.isEmpty(holder.mBeatchItem.getRemark())) {
            holder.setText(R.id.tvRemarks, holder.mBeatchItem.getRemark())
        } else {
            holder.setText(R.id.tvRemarks, R.string.easycut_txt_remarks)
        }
        // Asks the parent of item_root not to intercept touch events, so the row keeps its own
        // gestures.
        holder.getView<View>(R.id.item_root).parent.requestDisallowInterceptTouchEvent(true)
        val list = ArrayList<Scene?>()
        list.add(item)
        // Listeners are set again on every bind because they capture this item and this list.
        initListener(holder, list, item)
        holder.getThumbView().setSceneList(list, holder.getLayoutPosition() + 1)
        holder.startLoadPicture()
    }

    /**
     * Partial update driven by the payloads from animMoreState and the open button. Only the first
     * payload is read.
     */
    override fun convert(holder: BatchHolderView, item: Scene, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        when (val tag = payloads[0]) {
            ("show_more"), ("show_more_open") -> {
                if (tag == REFRESH_MORE_OPEN) {
                    /*当前打开编辑模式*/
                    notifyOpen(holder, item)
                }
                if (holder.mBeatchItem.isShowMore()) { //打开
                    holder.getView<LinearLayout>(R.id.viewBottomMore).visibility = View.VISIBLE
                    if (listener != null) holder.setSelectState(item, listener!!.currentPosition, false)
                } else {
                    holder.getView<LinearLayout>(R.id.viewBottomMore).visibility = View.GONE
                    if (listener != null) holder.setSelectState(item, listener!!.currentPosition, false)
                }
            }

            ("show_reset"), ("show_reset_open") -> {
                holder.getView<LinearLayout>(R.id.viewBottomMore).visibility = View.GONE
                holder.getThumbSeekView().visibility = View.INVISIBLE
                holder.getThumbView().setIndex(-1, true)
                holder.setPlayView(R.drawable.svg_play2_2)
                if (tag == REFRESH_RESET_OPEN) {
                    notifyOpen(holder, item)
                }
            }

            (REFRESH_OPEN_THUMB) -> {
                notifyOpen(holder, item)
            }
        }
    }

    /*恢复展开状态*/
    private fun notifyOpen(holder: BatchHolderView, item: Scene) { //展开
        // Syncs the open button with the open state and rebuilds the strip in that layout. A false
        // isRefreshPro, set when the button has just opened the row, turns off scrolling to the
        // selection once. Afterwards openHolder tracks this row only while it is open.
        holder.getView<LinearLayout>(R.id.btnOpen).isSelected = holder.mBeatchItem.isOpen()
        holder.getView<TextView>(R.id.tvOpen).setText(if (holder.mBeatchItem.isOpen()) R.string.easycut_txt_shrink else R.string.easycut_txt_unfold)
        holder.getView<ImageView>(R.id.ivOpen).setImageResource(if (holder.mBeatchItem.isOpen()) R.drawable.svg_put_away_1 else R.drawable.svg_unfold_1)
        var isScrollTo = true
        if (holder.isRefreshPro == false) {
            isScrollTo = false
            holder.isRefreshPro = null
        }
        holder.refreshThumb(item, holder.mBeatchItem.isOpen(), isScrollTo, listener)
        val list = ArrayList<Scene?>()
        list.add(item)
        holder.getThumbView().setSceneList(list, holder.getLayoutPosition() + 1)
        holder.getThumbView().setIndex(if (holder.mBeatchItem.isShowMore()) 0 else -1, false)
        holder.startLoadPicture()
        if (holder.mBeatchItem.isOpen()) {
            openHolder = holder
        } else {
            openHolder = null
        }
    }

    interface OnBatchEditListener {
        fun onVideoPause()
        fun onReFresh()
        fun onTrimEnd(holder: BatchHolderView, isEnd: Boolean)
        fun onSeekTo(seekTime: Int, isUser: Boolean)
        val currentPosition: Float
        val isPlaying: Boolean
        fun onSaveStep(type: Int)
        fun onDeleteItem(holder: BatchHolderView)
        fun onSplit(holder: BatchHolderView)
        fun onCrop(holder: BatchHolderView)
        fun onProportion(holder: BatchHolderView)
        fun togglePlay(holder: BatchHolderView, scene: Scene): Boolean
        fun setDisallowInterceptTouch(isDisallow: Boolean)
    }

    private fun initListener(holder: BatchHolderView, list: ArrayList<Scene?>, item: Scene) {
        // Tapping the toolbar area runs the same toggle as tapping the strip's scene.
        holder.getView<View>(R.id.viewBottomMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickItem(holder)
            }
        })
        holder.getThumbView().setListener(onSimpleThumbNailListener(holder, list))
        holder.getThumbSeekView().setOnSeekTouchListener(object : BatchThumbSeekView.BatchThumbSeekListener {

            // While the toolbar is hidden, seek bar touches pause playback, show the strip's
            // handles and are passed to the strip. While the toolbar is shown, it returns false
            // and does nothing else.
            override fun onTouchEvent(event: MotionEvent): Boolean { //编辑模式点击时
                //编辑
                if (holder.mBeatchItem.isShowMore()) return false
                if (listener != null) listener?.onVideoPause()
                holder.setPlayView(R.drawable.svg_play2_2)
                if (!holder.mBeatchItem.isShowMore()) {
                    holder.getThumbView().setIndexNoRefresh(-1)
                }
                holder.getThumbView().setHideHandle(false, false)
                holder.getThumbView().onTouchEvent(event)
                return true
            }

        })
        holder.getThumbSeekView().setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only user drags seek. Progress becomes ms inside the item and is kept below the
            // item's end by 0.1% of its length. For example, if s2ms(duration) is 5000, the end is
            // start + 4995, so full progress seeks to start + 4995 instead of start + 5000.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val msec = TimeUtils.s2ms(progress * 1.0f / seekBar.max * item.duration)
                    val time = msec + holder.mBeatchItem.getStartTime()
                    val end = holder.mBeatchItem.getStartTime() + (TimeUtils.s2ms(item.duration) - TimeUtils.s2ms(item.duration) * 0.001f).toInt()
                    val startTime = end.coerceAtMost(time)
                    if (listener != null) listener?.onSeekTo(startTime, isUser = true)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // togglePlay tells whether the icon should switch back to play. Any other result leaves
        // the icon to the listener.
        holder.getView<View>(R.id.flPlay).setOnClickListener {
            if (listener != null) {
                /*返回切换状态*/
                val updatePlayForSeek = listener?.togglePlay(holder, item)
                if (updatePlayForSeek == true) {
                    holder.setPlayView(R.drawable.svg_play2_2)
                }
            }
        }
        holder.getView<View>(R.id.btnProportion).setOnClickListener { listener?.onProportion(holder) }
        holder.getView<View>(R.id.btnCrop).setOnClickListener { listener?.onCrop(holder) }
        holder.getView<View>(R.id.btnDelete).setOnClickListener { if (listener != null) listener?.onDeleteItem(holder) }
        holder.getView<View>(R.id.btnSplit).setOnClickListener {
            AgentEvent.report("easycut_split")
            if (listener != null) listener?.onSplit(holder)
        }
        // Flips the open state and pauses playback. Opening seeks to just past the item's start
        // and sets isRefreshPro to false, so the rebuild does not scroll. The show_open payload
        // then makes notifyOpen rebuild the row in the new layout.
        holder.getView<View>(R.id.btnOpen).setOnClickListener {
            holder.mBeatchItem.setOpen(holder.mBeatchItem.isOpen().not())
            if (listener != null) listener?.onVideoPause()
            if (holder.mBeatchItem.isOpen()) { //打开
                holder.isRefreshPro = false
                AgentEvent.report("easycut_unfold")
                if (listener != null) listener?.onSeekTo(holder.mBeatchItem.getStartTime() + TimeUtils.s2ms(item.duration * 0.001f), true)
            } else {
                holder.isRefreshPro = null
                AgentEvent.report("easycut_shrink")
            }
            //针对隐藏更多，刷新时播放按钮
            holder.setPlayView(R.drawable.svg_play2_2)
            if (holder.adapter != null) {
                holder.adapter!!.notifyItemChanged(
                    holder.getLayoutPosition(),
                    REFRESH_OPEN_THUMB
                )
            }
        }
        holder.getScrollView().setScrollViewListener(object : ScrollViewListener {
            // Returns true while the row is collapsed, since a collapsed strip can't be scrolled
            // sideways.
            override fun isIntercept(): Boolean { //默认关闭编辑模式不能左右滑动控件
                return !holder.mBeatchItem.isOpen()
            }

            override fun onScrollChanged(x: Int, y: Int, fromUser: Boolean, appScroll: Boolean) {
                // A user scroll pauses playback if it is playing. The play icon update is posted
                // so it runs after this callback.
                if (fromUser) {
                    if (listener != null && listener!!.isPlaying) {
                        if (listener != null) listener?.onVideoPause()
                        if (listener != null) listener?.onReFresh()
                    }
                    holder.itemView.post {
                        holder.setPlayView(R.drawable.svg_play2_2)
                    }
                }
                // Only an open row that is not playing reacts further. While trimming it skips the
                // seek but still updates the preview listener.
                if (!holder.mBeatchItem.isOpen()) return
                if (listener != null && listener!!.isPlaying) return
                if (listener != null && listener!!.isPlaying) return
                if (!holder.getThumbView().isTriming()) { //编辑区间不刷新
                    if (!holder.mBeatchItem.isSelected()) return  //未选中，左右滑动无效
                    if (!holder.mBeatchItem.isOpen()) return  //默认关闭编辑模式不能左右滑动控件
                    // Turns scroll progress into an absolute time, at most 50 before the end. For
                    // example, start 2000 and s2ms(duration) 3000 give an end of 4950, so progress
                    // 3100 seeks to 4950 instead of 5100.
                    val endTimes = holder.mBeatchItem.getStartTime() + TimeUtils.s2ms(item.duration) - 50
                    val postionTime = holder.mBeatchItem.getStartTime() + holder.getScrollView().getProgress()
                    val startTime = endTimes.coerceAtMost(postionTime)
                    if (listener != null) listener?.onSeekTo(startTime, true)
                }
                if (holder.mPreviewPositionListener != null) {
                    holder.mPreviewPositionListener!!.onGetPosition(holder.getScrollView().getProgress(), false)
                }
            }

            override fun onActionUp() {
            }

            override fun computeScroll(scrollY: Int) {
            }

        })
        holder.getView<TextView>(R.id.tvRemarks).setOnClickListener {
            holder.updateRemark(listener)
        }
    }

    private fun onSimpleThumbNailListener(holder: BatchHolderView, sceneList: ArrayList<Scene?>): OnSimpleThumbNailListener {
        return object : OnSimpleThumbNailListener() {
            /**
             * With the toolbar shown, the scene stays highlighted without a refresh. Otherwise,
             * tapping the scene toggles the toolbar like a click on the row.
             */
            override fun onScene(position: Int) { //可上下滑动改变时间指示器,需要刷新列表

                super.onScene(position)
                if (holder.mBeatchItem.isShowMore()) {
                    holder.getThumbView().setIndex(0, false) //不需要刷新
                } else {
                    Logger.e("BatchEditAdapter onScene")
                    clickItem(holder)
                }
            }

            /**
             * Returns the per-thumbnail time last stored by refreshThumb for the current mode.
             */
            override fun getCurrentItemTime(): Float {
                return holder.mBeatchItem.getItemTime()
            }

            override fun onSaveMediaStep(info: String?, errorCode: Int) {
                super.onSaveMediaStep(info, errorCode)
                // Reports save step 3 after the strip saves a media step.
                if (listener != null) listener!!.onSaveStep(3)
            }

            override fun isCanScroll(): Boolean { //能否滑动
                return holder.mBeatchItem.isOpen()
            }

            /**
             * In open mode every position maps to the screen centre. In collapsed mode the
             * position is stored in lastMoveState. If position 0 follows a 1, curTime instead
             * comes from the seek bar's leftMargin: leftMargin 120 with 60 px gives 62. The result
             * is never below notOpenCoordinates.
             */
            override fun getCoordinates(position: Int, curTime: Int): Int {
                var curTime = curTime
                val coordinates: Int
                if (!holder.mBeatchItem.isOpen()) {
                    if (position == 0 && holder.lastMoveState != null && holder.lastMoveState == 1) {
                        val lineLine = holder.getThumbSeekView().layoutParams as ViewGroup.MarginLayoutParams
                        curTime = lineLine.leftMargin - notOpenCoordinates + 2 //不加右边间距
                    } else {
                        holder.lastMoveState = position
                    }
                    //最小坐标
                    coordinates = curTime.coerceAtLeast(notOpenCoordinates)
                } else {
                    coordinates = DensityUtils.getScreenWidth() / 2
                }
                Logger.e("getCoordinates $coordinates")
                return coordinates
            }

            /**
             * Resizes the seek bar only in collapsed mode when lastMoveState isn't 0. Progress
             * then goes to 0 after a 1 and to max otherwise.
             */
            override fun refreshMeasuredDimension(width: Int, with: Int) {
                super.refreshMeasuredDimension(width, with)
                if (holder.lastMoveState != null && holder.lastMoveState == 0) {
                    return
                } else if (holder.mBeatchItem.isOpen()) { //展开模式，左右滑动，不刷新
                    return
                } else {
                    holder.refreshSeekView(width)
                    holder.getThumbSeekView().setProgress(if (holder.lastMoveState != null && holder.lastMoveState == 1) 0 else (holder.getThumbSeekView().getMax()))
                }
            }

            override fun getScroll(): ThumbHorizontalScrollView? {
                return holder.getScrollView()
            }

            /**
             * Passes the intercept flag to the scroll view and to the outer listener, so enclosing
             * containers also stop intercepting.
             */
            override fun setDisallowInterceptTouch(isDisallow: Boolean) {
                super.setDisallowInterceptTouch(isDisallow)
                holder.getScrollView().setDisallowInterceptTouch(isDisallow)
                if (listener != null) listener!!.setDisallowInterceptTouch(isDisallow)
            }

            /**
             * Open mode reports -1. Collapsed mode reports the strip's line width minus
             * notOpenCoordinates.
             */
            override fun getMaxWdith(): Int {
                if (holder.mBeatchItem.isOpen()) return -1
                val notOpen = holder.adapter?.notOpenCoordinates
                return holder.getScrollView().lineWidth.toInt() - notOpen!! * 1
            }

            /**
             * Open mode always allows trimming, and a missing first media refuses it. An end trim
             * is allowed when time is above getMinTrimEnd and more than 0.1 from the current
             * trimEnd, and a start trim mirrors this with getMaxTrimStart. For example, trimEnd 8
             * and time 7.95 are refused because they differ by only 0.05.
             */
            override fun isCanTrim(isEnd: Boolean, time: Float): Boolean { //true:可编辑，false：不可编辑
                Logger.e("isCanTrim  == ")
                if (holder.mBeatchItem.isOpen()) return true
                val media = holder.item?.getAllMedia()?.get(0)
                if (media == null) return false
                if (isEnd) {
                    val trimEnd = media.trimEnd

                    //小于最小区间
                    if (holder.mBeatchItem.getMinTrimEnd() < time && abs(trimEnd - time) > 0.1f) {
                        return true
                    }
                } else {
                    val trimStart = media.trimStart

                    //小于最小区间
                    if (holder.mBeatchItem.getMaxTrimStart() > time && abs(trimStart - time) > 0.1f) {
                        return true
                    }
                }
                return false
            }

            override fun isCanLongPress(): Boolean {
                return false
            }

            /**
             * After a long press ends, an open row is laid out again without scrolling and the
             * listener is told which side was trimmed.
             */
            override fun onLongUp(str: Boolean, current: Int) {
                super.onLongUp(str, current)
                if (holder.mBeatchItem.isOpen()) {
                    val item = holder.item
                    if (item != null) {
                        holder.refreshThumb(item, true, isScrollTo = false, listener = listener)
                    }
                }
                if (listener != null) listener!!.onTrimEnd(holder, str)
            }


            override fun isBatchOpen(): Boolean {
                return holder.mBeatchItem.isOpen()
            }

            override fun isLoadThumb(): Boolean {
                return false
            }

            override fun isFromBatch(): Boolean {
                return true
            }

            override fun isWelt(): Boolean {
                return !holder.mBeatchItem.isOpen()
            }

            /**
             * Returns the same one-scene list that convert gave to the strip.
             */
            override fun getSceneList(): List<Scene?> {
                return sceneList
            }

            /**
             * Passes 0 as the position to the base listener. The preview listener gets the
             * original position, and only for user seeks.
             */
            override fun onSeekTo(time: Int, position: Int, isUser: Boolean) {
                super.onSeekTo(time, 0, isUser)
                Logger.e("onSeekTo $time")
                if (isUser && holder.mPreviewPositionListener != null) {
                    holder.mPreviewPositionListener!!.onGetPosition(position, false)
                }
            }

            override fun onBeginRecord(type: Int) {
            }

            /**
             * Keeps the strip's position listener on the holder so scroll and selection code can
             * report positions to it.
             */
            override fun registerPositionListener(listener: PositionListener) {
                super.registerPositionListener(listener)
                holder.mPreviewPositionListener = listener
            }
        }
    }

    /**
     * Payload strings for notifyItemChanged. The when in the payload convert matches the same
     * literal values.
     */
    companion object {
        private const val REFRESH_MORE_OPEN = "show_more_open"
        private const val REFRESH_RESET_OPEN = "show_reset_open"

        private const val REFRESH_MORE = "show_more"
        private const val REFRESH_RESET = "show_reset"
        private const val REFRESH_OPEN_THUMB = "show_open"
    }
}
