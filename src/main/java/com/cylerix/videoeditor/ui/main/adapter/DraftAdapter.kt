/*
 * Binds draft videos in a list where some entries are native-ad placeholders. Those entries get
 * their own view type and layout, and each removes itself from the list when its ad fails to load.
 * Normal rows show the cover, name, creation time and duration, and show either a checkbox or a
 * menu icon depending on editMode, which toggleEditMode flips before rebinding every row. Clicks,
 * long presses and checkbox changes go to OnDraftActionListener. deleteDraft and onDraftError
 * remove a draft both through SdkEntry and from the list.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.permission.AnimatorUtils
import app.permission.TimeFormatter
import app.ui2.ImageDefaults
import app.log.logMessage
import app.media.ImageLoader2
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import com.cylerix.android.videoeditor.R
import com.cylerix.api.SdkEntry
import com.cylerix.common.view.CommonB11_1
import com.cylerix.core.agent.PosterBehaviorEvent
import com.cylerix.draft.data.IShortVideoInfo
import com.cylerix.draft.data.ShortVideoInfoImp
import com.cylerix.view.ad.LoadingADHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import com.syvitia.imageshow.ImageShow

open class DraftAdapter(layoutResId: Int, mVideoInfoList: ArrayList<IShortVideoInfo>?) :
    BaseQuickAdapter<IShortVideoInfo, BaseViewHolder>(layoutResId, mVideoInfoList) {
    var listener: OnDraftActionListener? = null
    var editMode: Boolean = false
    /**
     * View-type ids for draft rows and ad rows. They only need to differ so that
     * getDefItemViewType and onCreateDefViewHolder agree.
     */
    private val normalViewType = 10
    private val adViewType = 11

    interface OnDraftActionListener {
        fun onItemClick(info: IShortVideoInfo)
        fun onItemMenu(info: IShortVideoInfo)
        fun isItemChecked(info: IShortVideoInfo): Boolean
        fun onItemCheckChanged(checked: Boolean, info: IShortVideoInfo)
    }

    fun toggleEditMode(): Boolean {
        editMode = !editMode
        // Rebinds every row so its checkbox and menu icon switch at once.
        notifyDataSetChanged()
        return editMode
    }

    override fun getDefItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item is ShortVideoInfoImp && item.isAdItem()) adViewType else normalViewType
    }

    override fun convert(holder: BaseViewHolder, info: IShortVideoInfo) {
        if (info is ShortVideoInfoImp) {
            if (info.isAdItem()) {
                // A disabled ad row binds nothing and keeps its empty ad layout.
                if (!info.isAdEnabled()) {
                    return
                }
                LoadingADHelper.showNativeAD(context as Activity, holder.getView(R.id.rl_ad), 1, com.cylerix.R.layout.view_custom_native_work, object : SimpleGoogleAdmob() {
                    override fun loadAdSuccess(status: Int, type: Int) {
                        super.loadAdSuccess(status, type)
                        // Rebinds this row at its current layout position so it refreshes with the
                        // loaded ad.
                        notifyItemChanged(holder.layoutPosition)
                    }

                    override fun loadAdFail(status: Int, type: Int, errorCode: Int) {
                        super.loadAdFail(status, type, errorCode)
                        // The list may have shifted since binding, so the ad item is looked up
                        // again by identity instead of by the holder's position. If it is already
                        // gone, nothing is removed.
                        val index = data.indexOfFirst { it === info }
                        if (index >= 0) {
                            removeAt(index)
                        }
                    }
                })
                return
            }
        }

        val ivSize = DisplayUtil.dpToPx(64f)
        val corner = DisplayUtil.dpToPx(5f)
        // When the cover file is missing, a ShortVideoInfoImp falls back to the first media file
        // of its first scene. Any other type gets no image.
        if (FileUtils2.pathExists(info.cover)) {
            ImageLoader2.loadResized(context, holder.getView(R.id.ivCover), info.cover, ivSize, ivSize)
        } else if (info is ShortVideoInfoImp) {
            if (info.getSceneList().size > 0 && info.getSceneList()[0].firstMediaObject() != null) {
                ImageShow.getInstance().loadFileResized(
                    context, info.getSceneList()[0].firstMediaObject()?.mediaPath,
                    holder.getView(R.id.ivCover), ImageDefaults.createCornerDrawable(context, corner), corner, ivSize, ivSize
                )
            }
        }

        holder.setText(R.id.tvName, info.name)
        holder.setText(R.id.tvCreateTime, ImageLoader2.formatDate(info.createTime))
        holder.setText(R.id.tvSize, "")
        // getDuration() is scaled by 1000, and the second argument is true when the duration is
        // below 1. For example, 0.4 gives 400 and true, and 2.5 gives 2500 and false.
        holder.setText(R.id.tvDuration, TimeFormatter.formatDuration((info.getDuration() * 1000).toLong(), info.getDuration() * 1000 < 1000, true))

        val ivMore = holder.getView<ImageView>(R.id.ivMore)
        val ivCheck = holder.getView<CommonB11_1>(R.id.ivCheck)
        ivCheck.setSelected(listener?.isItemChecked(info) ?: false)
        if (editMode) {
            // Fades in only when the view was hidden, so rows already in this mode don't replay
            // the animation on every rebind.
            if (ivCheck.visibility == View.GONE) {
                AnimatorUtils.fadeIn(ivCheck, 500L, null, 0f, 1f)
            }
            ivCheck.visibility = View.VISIBLE
            ivMore.visibility = View.GONE
            holder.itemView.background = null
        } else {
            holder.itemView.setBackgroundResource(com.cylerix.R.drawable.bg_background_draft_item)
            if (ivMore.visibility == View.GONE) {
                AnimatorUtils.fadeIn(ivMore, 500L, null, 0f, 1f)
            }
            ivCheck.visibility = View.GONE
            ivMore.visibility = View.VISIBLE
        }

        ivCheck.setOnViewCheckListener { v, checked ->
            if (editMode) {
                // Reports the checkbox's selection as it stands when the callback fires. Outside
                // edit mode the checkbox acts as a plain click.
                listener?.onItemCheckChanged(ivCheck.isSelected, info)
            } else {
                listener?.onItemClick(info)
            }
        }
        holder.itemView.setOnClickListener {
            if (editMode) {
                // In edit mode a row tap flips the checkbox itself before reporting the new state.
                ivCheck.setSelected(!ivCheck.isSelected)
                listener?.onItemCheckChanged(ivCheck.isSelected, info)
            } else {
                listener?.onItemClick(info)
            }
        }
        holder.itemView.setOnLongClickListener {
            listener?.onItemMenu(info)
            // Returning true consumes the long press so no click follows it.
            true
        }
        ivMore.setOnClickListener {
            listener?.onItemMenu(info)
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == adViewType) {
            return BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_draft_ad, parent, false)
            )
        }
        return super.onCreateDefViewHolder(parent, viewType)
    }

    fun onDraftError(info: IShortVideoInfo) {
        logMessage(context.getString(R.string.index_txt_error6))
        deleteDraft(info)
    }

    fun deleteDraft(info: IShortVideoInfo) {
        // Records the delete event and hands the draft to SdkEntry before its row is removed.
        PosterBehaviorEvent.onEventDraftDelete()
        SdkEntry.deleteDraft(context, info)
        notifyItemRemoved(data.indexOf(info))
        data.remove(info)
    }

    fun refreshItem(videoInfo: IShortVideoInfo) {
        // Finds the row with indexOf, which uses equals, and rebinds only that row.
        notifyItemChanged(data.indexOf(videoInfo))
    }
}
