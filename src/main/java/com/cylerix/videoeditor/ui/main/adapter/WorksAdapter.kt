/*
 * Lists exported works together with native ad rows. Items flagged isADData use their own view
 * type and layout, load a native ad into rl_ad, and remove themselves from the list when loading
 * fails. Other items show a cover, name, time, duration and size, with a special state for
 * createType 4 that depends on videoPath and isRead. toggleEditMode switches all rows between
 * check boxes, where taps change selection, and the more button, where taps open the item.
 * Selection is held by the listener and read through canSelect on each bind.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.log.logMessage
import app.media.ImageLoader2
import app.permission.AnimatorUtils
import app.share.FileSizeUtils
import app.share.TimeFormats
import app.ui2.ImageDefaults
import com.cylerix.android.videoeditor.R
import com.cylerix.common.view.CommonB11_1
import com.cylerix.core.agent.PosterBehaviorEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.utils.FileUtil
import com.cylerix.view.ad.LoadingADHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import com.syvitia.imageshow.ImageShow

open class WorksAdapter(layoutResId: Int, data: ArrayList<ExportWorksInfo>?) : BaseQuickAdapter<ExportWorksInfo, BaseViewHolder>(layoutResId, data) {

    /**
     * Until setItemListener runs, every callback is skipped and each row binds as unselected.
     */
    var listener: WorksItemListener? = null
        private set

    var editMode = false
        private set

    /**
     * These two values must differ; onCreateDefViewHolder inflates item_draft_ad for adViewType.
     */
    private val normalViewType = 10
    private val adViewType = 11

    interface WorksItemListener {
        fun onItemClick(info: ExportWorksInfo)

        fun onItemLongClick(info: ExportWorksInfo)

        fun canSelect(info: ExportWorksInfo): Boolean

        fun onSelectChanged(isSelect: Boolean, info: ExportWorksInfo)
    }

    fun toggleEditMode(): Boolean {
        // notifyDataSetChanged rebinds every visible row, so convert applies the new mode to each
        // of them.
        editMode = !editMode
        notifyDataSetChanged()
        return editMode
    }

    override fun getDefItemViewType(position: Int): Int {
        val item = getItem(position)
        // The is check also yields normalViewType for a null item.
        return if (item is ExportWorksInfo && item.isADData) {
            adViewType
        } else normalViewType
    }

    override fun convert(helper: BaseViewHolder, info: ExportWorksInfo) {
        if (info.isADData) {
            // Ad rows whose isCanShowAD is false keep their empty ad layout.
            if (info.isCanShowAD) {
                // The adapter's context must be an Activity, or this cast throws.
                val activity = context as Activity
                LoadingADHelper.showNativeAD(
                        activity, helper.getView(R.id.rl_ad), 1, com.cylerix.R.layout.view_custom_native_work,
                        object : SimpleGoogleAdmob() {
                            override fun loadAdFail(code: Int, level: Int, errorCode: Int) {
                                super.loadAdFail(code, level, errorCode)
                                // The row is looked up by its item when the callback fires, so it matches
                                // even if rows shifted or the holder was reused after binding.
                                val index = data.indexOfFirst { it === info }
                                // An index of -1 means the item is already gone, so nothing is
                                // removed.
                                if (index >= 0) {
                                    removeAt(index)
                                }
                            }

                            override fun loadAdSuccess(code: Int, level: Int) {
                                super.loadAdSuccess(code, level)
                                // The row is rebound at the holder's layout position at the time
                                // the callback runs.
                                notifyItemChanged(helper.layoutPosition)
                            }
                        }
                )
            }
            return
        }

        // Corner radius and thumbnail size are in pixels, computed from 5dp and 64dp.
        val DEFAULT_CORNER = DisplayUtil.dpToPx(5f)
        val image_size = DisplayUtil.dpToPx(64f)

        // An existing cover file is preferred; otherwise the thumbnail is loaded from the video
        // file itself.
        if (FileUtils2.pathExists(info.coverPath)) {
            ImageLoader2.loadImage(context, helper.getView(R.id.ivCover), info.coverPath, image_size, image_size)
        } else {
            ImageShow.getInstance()
                    .loadFileResized(
                            context,
                            info.videoPath,
                            helper.getView(R.id.ivCover),
                            ImageDefaults.createCornerDrawable(context, DEFAULT_CORNER),
                            DEFAULT_CORNER,
                            image_size,
                            image_size
                    )
        }

        helper.setText(R.id.tvName, info.getTempVideoName(""))
        helper.setText(R.id.tvCreateTime, ImageLoader2.formatTime(info.updateTime.toLong()))

        val moreView = helper.getView<ImageView>(R.id.ivMore)
        val durationView = helper.getView<TextView>(R.id.tvDuration)
        // The color is reset on every bind because a recycled holder may still carry the t7 or c5
        // color.
        durationView.setTextColor(context.resources.getColor(com.just.agentweb.R.color.white))
        // For createType 4 the size is blank. With a videoPath, isRead equal to 0 shows
        // macaron_txt_process2 in t7, and otherwise home_txt_macaron. Without a videoPath the
        // cover comes from localPath, the text is macaron_txt_process in c5, and the more button
        // is hidden.
        if (info.createType != null && info.createType.toInt() == 4) {
            helper.setText(R.id.tvSize, "")
            if (!TextUtils.isEmpty(info.videoPath)) {

                if (info.isRead == null || info.isRead.toInt() != 0) {
                    durationView.text = context.getString(com.cylerix.R.string.home_txt_macaron)
                } else {
                    durationView.text = context.getString(R.string.macaron_txt_process2)
                    durationView.setTextColor(context.resources.getColor(com.cylerix.R.color.t7))
                }

            } else {
                ImageShow.getInstance()
                        .loadFileResized(
                                context,
                                info.localPath,
                                helper.getView(R.id.ivCover),
                                ImageDefaults.createCornerDrawable(
                                        context,
                                        DEFAULT_CORNER
                                ),
                                DEFAULT_CORNER,
                                image_size,
                                image_size
                        )
                durationView.text = context.getString(R.string.macaron_txt_process)
                durationView.setTextColor(context.resources.getColor(R.color.c5))
                moreView.visibility = View.GONE
            }
        } else {
            // duration is in milliseconds: 65000 becomes 65 seconds before formatting.
            durationView.text = TimeFormats.formatDuration(info.duration.toInt() / 1000, false)
            helper.setText(R.id.tvSize, FileSizeUtils.formatFileSize(info.videoPath))
        }

        val checkView: CommonB11_1 = helper.getView(R.id.ivCheck)
        // Without a listener every row shows as unselected.
        checkView.isSelected = listener?.canSelect(info) ?: false

        if (editMode) {
            checkView.visibility = View.VISIBLE
            moreView.visibility = View.GONE
            helper.itemView.background = null

            // The fade-in runs again on every bind while edit mode is on.
            AnimatorUtils.fadeIn(checkView, 500, null, 0f, 1f)
        } else {
            helper.itemView.setBackgroundResource(com.cylerix.R.drawable.bg_background_draft_item)
            checkView.visibility = View.GONE
            moreView.visibility = View.VISIBLE
            // This repeats the earlier rule: in-progress createType 4 rows, those without a
            // videoPath, keep no more button even outside edit mode.
            if (info.createType != null && info.createType.toInt() == 4) {
                if (TextUtils.isEmpty(info.videoPath)) {
                    moreView.visibility = View.GONE
                }
            }
        }

        // In edit mode this reports the check view's current selected state; in normal mode the
        // check view is hidden.
        checkView.setOnViewCheckListener { view, aBoolean ->
            if (editMode) {
                listener?.onSelectChanged(checkView.isSelected, info)
            } else {
                listener?.onItemClick(info)
            }
        }

        helper.itemView.setOnClickListener {
            if (editMode) {
                // A row tap flips the check view by hand and then reports the new state, so row
                // taps and check taps reach the same callback.
                checkView.isSelected = !checkView.isSelected
                listener?.onSelectChanged(checkView.isSelected, info)
            } else {
                listener?.onItemClick(info)
            }
        }

        helper.itemView.setOnLongClickListener {
            listener?.onItemLongClick(info)
            true
        }

        // The more button shares the long-press callback.
        moreView.setOnClickListener {
            listener?.onItemLongClick(info)
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == adViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_draft_ad, parent, false)
            return BaseViewHolder(view)
        }

        return super.onCreateDefViewHolder(parent, viewType)
    }

    fun deleteWork(info: ExportWorksInfo) {
        PosterBehaviorEvent.onEventWorkDelete()
        FileUtils2.deletePath(info.videoPath)
        FileUtil.deleteVideoFile(context, info.videoPath)
        // The index is taken before removal, because indexOf returns -1 once the item is gone;
        // equality follows ExportWorksInfo's equals.
        notifyItemRemoved(data.indexOf(info))
        data.remove(info)
    }

    fun refreshItem(videoInfo: ExportWorksInfo) {
        // An item not in the list gives index -1.
        notifyItemChanged(data.indexOf(videoInfo))
    }

    fun setItemListener(listener: WorksItemListener) {
        this.listener = listener
    }

    fun showErrorAndDelete(info: ExportWorksInfo) {
        val toastText = context.getString(R.string.index_txt_error6)

        // The error text is shown, and then the work is deleted.
        logMessage(toastText)
        // Deleting through deleteWork removes the files, records the event and drops the row
        // together.
        deleteWork(info)
    }
}
