/*
 * Fills a RecyclerView banner from PaySubBannerItem entries, where each entry is either a
 * placeholder "more" tile or a video card. Video cards show a rounded cover image over a GSY video
 * player that loops its URL and caches it while playing. Only the row whose position equals
 * selectedPosition starts playback and later hides its cover. context and playBeans are lateinit
 * and must be assigned before the adapter is attached.
 */
package com.cylerix.videoeditor.ui.pay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.videoeditor.R
import com.cylerix.common.pay.model.PaySubBannerItem
import com.cylerix.view.PreviewFrameLayout
import com.cylerix.view.video.VideoPlayer
import com.syvitia.imageshow.ImageShow

import java.util.ArrayList

import app.editor.log.DisplayUtil
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

/**
 * itemWidth, itemHeight and aspectRatio are read on every bind, so they should be assigned before
 * the list is first laid out.
 */
class PaySubBannerItemOneAdapter() : RecyclerView.Adapter<PaySubBannerItemOneAdapter.InnerHolder>() {
    lateinit var context: Context
    lateinit var playBeans: ArrayList<PaySubBannerItem>
    var itemWidth: Int = 0
    var itemHeight: Int = 0
    var aspectRatio: Double = 0.0
    /**
     * Nothing in this class changes this value, so only position 0 ever starts playing.
     */
    private var selectedPosition: Int = 0

    override fun getItemCount() = playBeans.size

    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val previewFrame: PreviewFrameLayout = itemView.findViewById(R.id.previewFrame)
        val videoPlayer: VideoPlayer = itemView.findViewById(R.id.exoPlayer)
        val cardView: CardView = itemView.findViewById(R.id.cdView)
        val moreLayout: RelativeLayout = itemView.findViewById(R.id.rlMore)
        val rootView = itemView.rootView
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        val item = playBeans[position]
        // A playType of zero or less shows the "more" tile sized to the item, and any positive
        // value shows the video card. Each branch hides the other view so recycled rows switch
        // cleanly.
        if (item.playType <= 0) {
            holder.moreLayout.visibility = View.VISIBLE
            holder.cardView.visibility = View.GONE
            holder.moreLayout.layoutParams.width = itemWidth
            holder.moreLayout.layoutParams.height = itemHeight
        } else {
            holder.moreLayout.visibility = View.GONE
            holder.cardView.visibility = View.VISIBLE
            holder.previewFrame.layoutParams.width = itemWidth
            holder.previewFrame.layoutParams.height = itemHeight
            // The frame gets the fixed item size and also the aspect ratio, which stays 0.0 unless
            // a caller sets it.
            holder.previewFrame.setAspectRatio(aspectRatio)
            holder.videoPlayer.hideControlView()
            // Using the play URL as the transition name gives each cover a name that a
            // shared-element transition can match.
            ViewCompat.setTransitionName(holder.videoPlayer.ivCover, item.playUrl)
            holder.videoPlayer.ivCover.visibility = View.VISIBLE
            // The cover is made visible before loading, so a recycled row shows the new image
            // rather than a cover hidden by an earlier playback.
            ImageShow.getInstance().loadImageTransformed(
                context,
                item.iconPath, holder.videoPlayer.ivCover,
                DisplayUtil.dpToPx(20f), null
            )

            // The builder turns off touch gestures, auto-rotation, full-screen behaviour and the
            // Wi-Fi prompt, so the card behaves as a silent looping preview. Calling build applies
            // these options to this row's player.
            GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setNeedShowWifiTip(false)
                .setUrl(item.playUrl)
                .setCacheWithPlay(true)
                .setLooping(true)
                .setOnTouchIntercept(false)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onStartPrepared(url: String, vararg objects: Any?) {
                        super.onStartPrepared(url, *objects)
                    }

                    override fun onPrepared(url: String, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        // Hide the cover image after a short delay on the selected item
                        if (selectedPosition == position) {
                            // selectedPosition is checked when preparation finishes, not at bind
                            // time, so the cover stays if the selection has changed by then; the
                            // 400 ms delay keeps the cover up briefly after playback is ready.
                            holder.videoPlayer.postDelayed(object : Runnable {
                                override fun run() {
                                    holder.videoPlayer.ivCover.visibility = View.GONE
                                }
                            }, 400)
                        }
                    }

                    override fun onAutoComplete(url: String, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                    }
                })
                .build(holder.videoPlayer)
            // Rows that are not selected are configured but never started, so they show only their
            // cover image.
            if (selectedPosition == position)
                holder.videoPlayer.startPlayLogic()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        // Inflates without attaching; RecyclerView adds the view to its parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_vip_top_subone, parent, false)
        val holder = InnerHolder(view)
        return holder
    }


}
