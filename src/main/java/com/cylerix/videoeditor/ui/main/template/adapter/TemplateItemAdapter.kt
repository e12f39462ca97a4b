/*
 * Binds a two-type list of template cards and native ad slots. getDefItemViewType picks the type
 * from each item, and onCreateDefViewHolder inflates the ad layout itself. The full convert fills
 * either an ad container or a template card with its cover, VIP badge and a play button that loads
 * the animated preview. The payload convert starts or stops that preview without rebinding the
 * card. All clicks go to the one Listener given to setListener, with the position looked up in the
 * data list when the click happens.
 */
package com.cylerix.videoeditor.ui.main.template.adapter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.IntRange
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.editor.log.DisplayUtil
import app.permission.ToastUtil
import app.ui2.ImageDefaults
import com.cylerix.android.videoeditor.R
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.view.PreviewFrameLayout
import com.cylerix.view.ad.LoadingADHelper
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.penfeizhou.animation.webp.WebPDrawable
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class TemplateItemAdapter(layoutResId: Int, mSortList: ArrayList<AETemplateInfo>) :
    BaseQuickAdapter<AETemplateInfo, BaseViewHolder>(layoutResId, mSortList) {

    /**
     * Separate view type ids for template cards and ad slots; onCreateDefViewHolder only checks
     * for the ad id.
     */
    val viewTypeTemplate = 0x0a

    val viewTypeAd = 0x0b

    /**
     * Set on the first template bind and then kept: half of the screen width less 50dp, so a
     * 1080px screen at 3x density gives (1080 - 150) / 2 = 465.
     */
    private var cardWidth: Int? = null

    /**
     * Null until setListener is called; each callback uses a safe call, so events before then are
     * dropped.
     */
    private var listener: Listener? = null

    override fun getDefItemViewType(position: Int): Int {
        return if (getItem(position).isAdData()) {
            viewTypeAd
        } else {
            viewTypeTemplate
        }
    }

    override fun convert(holder: BaseViewHolder, item: AETemplateInfo) {
        if (item.isAdData()) {
            // An ad row that may not show an ad collapses its slot and loads nothing.
            if (!item.isCanShowAD()) {
                holder.itemView.findViewById<View>(R.id.viewAd).visibility = View.GONE
                return
            }
            holder.itemView.findViewById<View>(R.id.viewAd).visibility = View.VISIBLE
            val viewTemplate = holder.getView<PreviewFrameLayout>(R.id.viewAd)
            viewTemplate.setAspectRatio(item.coverAsp.toDouble())
            // Needs the adapter context to be an Activity, or the cast throws; onAdLoaded is sent
            // only when an ad actually loads.
            LoadingADHelper.showNativeAD(context as Activity, holder.getView<ViewGroup>(R.id.rl_ad), com.cylerix.R.layout.view_custom_native_template, object : SimpleGoogleAdmob() {
                override fun loadAdSuccess(position: Int, count: Int) {
                    super.loadAdSuccess(position, count)
                    listener?.onAdLoaded();
                }
            })
            return
        }
        if (cardWidth == null) {
            cardWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(50f)) / 2
        }

        val viewTemplate = holder.itemView.findViewById<PreviewFrameLayout>(R.id.viewTemplate)
        viewTemplate.setAspectRatio(item.coverAsp.toDouble())
        holder.setText(R.id.tvName, R.string.index_btn_use1)
        val ivCover = holder.getView<GlideImageView>(R.id.ivCover)
        // Uses the template url as the shared-element transition name of the cover.
        ViewCompat.setTransitionName(ivCover, item.url)
        holder.getView<CardView>(R.id.viewCard).setCardBackgroundColor(ContextCompat.getColor(context, ImageDefaults.randomColorRes()))
        // Loads the cover at half the template's cover size, so 720x1280 is requested as 360x640.
        ImageShow.getInstance().loadImageResized(context, item.iconPath, ivCover, item.coverWidth / 2, item.coverHeight / 2)
        holder.setVisible(R.id.tvVip, item.isVipContent())
        holder.getView<ImageView>(R.id.ivIcon).setImageResource(if (item.isVipContent()) R.drawable.svg_vip_2 else com.cylerix.R.drawable.svg_template_2)
        holder.setVisible(R.id.ivPlay, !TextUtils.isEmpty(item.gifUrl))
        // Shows the spinner, tells the listener, then loads the animated file with the current
        // cover kept as the fallback drawable.
        holder.getView<ImageView>(R.id.ivPlay).setOnClickListener {
            holder.setVisible(R.id.loading, true)
            holder.setVisible(R.id.ivPlay, false)
            // The index is looked up at click time, so earlier removals are taken into account; it
            // is -1 if the item is gone from the list.
            listener?.onPlayClick(data.indexOf(item))
            ImageShow.getInstance().loadDrawableWithFallback(context, item.gifUrl, ivCover, ivCover.drawable, object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    holder.setVisible(R.id.loading, false)
                    item.cache = true
                    return false
                }

                // Failure handling matches GifLoadListener, while success here also hides the
                // spinner.
                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    with(holder) {
                        setVisible(R.id.loading, false)
                        setVisible(R.id.ivPlay, true)
                        ToastUtil.showResId(R.string.index_txt_tips18)
                    }
                    return false
                }
            })
        }
        holder.getView<FrameLayout>(R.id.llNowUser).setOnClickListener {
            listener?.onUserClick(data.indexOf(item), item)
        }
        holder.itemView.setOnClickListener {
            listener?.onItemClick(data.indexOf(item), item)
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == viewTypeAd) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_template_ad, parent, false)
            // The ad slot starts hidden, and convert shows it only when the item may show an ad.
            view.findViewById<View>(R.id.viewAd).visibility = View.GONE
            return BaseViewHolder(view)
        }
        // Template rows use the layoutResId given to the constructor.
        return super.onCreateDefViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: AETemplateInfo, payloads: List<Any>) {
        super.convert(holder, item, payloads)

        if (item.isAdData()) {
            return
        }

        val ivCover = holder.getView<GlideImageView>(R.id.ivCover)
        // "play" starts the animated preview, any other payload stops it
        if (payloads[0] == "play") {
            holder.setVisible(R.id.ivPlay, false)
            val drawable = ivCover.drawable
            // An animation that has already loaded is resumed in place; any other drawable means
            // the animated file is not loaded yet, so it is loaded now.
            if (drawable is GifDrawable) {
                if (!drawable.isRunning) drawable.start()
            } else if (drawable is WebPDrawable) {
                if (!drawable.isRunning) drawable.start()
            } else {
                ImageShow.getInstance().loadDrawableWithFallback(context, item.gifUrl, ivCover, ivCover.drawable, GifLoadListener(holder, item))
            }
        } else {
            // Stopping brings the play button back only for templates that have a gif url, and
            // pauses the drawable without reloading it.
            holder.setVisible(R.id.ivPlay, !TextUtils.isEmpty(item.gifUrl))
            val drawable = ivCover.drawable
            if (drawable is GifDrawable) {
                drawable.stop()
            } else if (drawable is WebPDrawable) {
                drawable.stop()
            }
        }
    }

    fun removeItemAt(@IntRange(from = 0) position: Int) {
        // Positions past the end are ignored.
        if (position >= data.size) {
            return
        }

        data.removeAt(position)
        // Adapter positions count the header rows, so with one header, data position 2 is adapter
        // position 3.
        val internalPosition = position + headerLayoutCount
        notifyItemRemoved(internalPosition)
        compatibilityDataSizeChanged(0)
    }

    fun removeItem(info: AETemplateInfo) {
        // Finds the first equal item; nothing happens when it is not in the list.
        val removeIndex = data.indexOf(info)
        if (removeIndex == -1) {
            return
        }

        removeItemAt(removeIndex)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * The positions passed to these callbacks are indexes in the data list, not adapter positions
     * that include headers.
     */
    interface Listener {
        fun onAdLoaded()
        fun onPlayClick(position: Int)
        fun onUserClick(position: Int, info: AETemplateInfo)
        fun onItemClick(position: Int, info: AETemplateInfo)
    }
}
