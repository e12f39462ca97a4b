/*
 * Shows a list of ImageMediaPair items as thumbnail rows in a BaseQuickAdapter and reports deletes
 * and clicks through ItemActionListener. onCreateDefViewHolder inflates each row and stores
 * per-row listener objects in view tags. convert then points those listeners at the bound item,
 * fills in the bottom bar's duration and type icon, and loads a cover. When generateCover is set,
 * covers are rendered on a single worker thread shared by every instance and cached as JPEG files
 * in the temp directory. Otherwise the cover comes from the item's gallery image. The editing
 * methods change data in place and then notify the RecyclerView themselves.
 */
package com.cylerix.media.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.editor.log.DisplayUtil
import app.permission.ImageSaver
import app.model.info.ImageMediaPair
import app.media.FileCheckUtils
import app.media.ImageLoader3
import app.media.PathUtils
import app.permission.TimeFormatter
import com.cylerix.R
import com.cylerix.core.VirtualVideo
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.model.IVideoInfo
import com.cylerix.model.VideoOb
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.ImageShow
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Rows are always inflated from item_media_checked_layout, whatever layoutResId is passed here.
 */
class MediaCheckedAdapter(
    layoutResId: Int,
    mediaList: MutableList<ImageMediaPair>
) : BaseQuickAdapter<ImageMediaPair, BaseViewHolder>(layoutResId, mediaList) {
    /**
     * Created once, from the context of the first parent that asks for a holder, and reused for
     * every later row.
     */
    private var inflater: LayoutInflater? = null

    /**
     *  底部布局是否隐藏类型图标
     */
    var hideTypeIcon = false

    /**
     *  底部布局是否隐藏播放时长
     */
    var hideDuration = false

    /**
     * When true, convert renders and caches a snapshot cover instead of loading the item's gallery
     * image.
     */
    var generateCover = false

    /**
     * Returns the adapter's live data list, not a copy, so later edits show through it;
     * getMediaListCopy returns a copy instead.
     */
    val mediaList: List<ImageMediaPair>
        get() = data

    fun countVideos(): Int {
        var videoCount = 0
        for (i in 0 until itemCount) {
            val mediaObject = getItem(i).mediaObject
            if (mediaObject.mediaType === MediaType.MEDIA_VIDEO_TYPE) {
                videoCount++
            }
        }
        return videoCount
    }

    /**
     * A null mediaPath hashes as 0 here, so a param of 0 matches any item without a media path;
     * the imageItem path is only compared when it is non-empty.
     */
    fun containsHash(param: Int): Boolean {
        for (item in data) {
            if ((item.mediaObject.mediaPath?.hashCode() ?: 0) == param) {
                return true
            }
            if (!TextUtils.isEmpty(item.imageItem?.path) && item.imageItem?.path.hashCode() === param) {
                return true
            }
        }
        return false
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): MediaCheckedAdapter.ViewHolder {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val convertView = inflater!!.inflate(R.layout.item_media_checked_layout, parent, false)
        val holder = ViewHolder(convertView)

        // bind delete click listener to the delete view
        val viewDeleteClickListener = ViewDeleteClickListener()
        // The listener is kept in the delete view's tag so convert can point it at whichever item
        // the recycled row now shows, without making a new listener.
        holder.deleteView.setOnClickListener(viewDeleteClickListener)
        holder.deleteView.tag = viewDeleteClickListener

        // bind click listener to the cover view, kept in the item view's tag
        if (itemClickEnabled) {
            // Only created while itemClickEnabled is true; convert looks it up again from
            // itemView.tag under the same flag.
            val viewClickListener = ViewClickListener()
            holder.coverView.setOnClickListener(viewClickListener)
            holder.itemView.tag = viewClickListener
        }

        return holder
    }

    /**
     * Acts on the executor shared by all instances. After shutdownNow, pending cover jobs are dropped;
     * the next cover job from any adapter starts a new executor.
     */
    fun releaseExecutor() {
        // Emptying the queue and purging first drops waiting cover jobs, and shutdownNow
        // interrupts the running one. The next convert that needs a cover sees isShutdown and
        // builds a new executor over the same workQueue.
        workQueue.clear()
        executor.purge()
        executor.shutdownNow()
    }

    fun loadImage(coverView: ImageView, path: String) {
        // Requests a 150 by 150 image for every cover, whether it is a cached snapshot or an
        // original media path.
        ImageLoader3.loadImageSized(context, coverView, path, false, 150, 150, 2)
    }


    override fun convert(baseHolder: BaseViewHolder, mediaObject: ImageMediaPair) {
        // The cast holds because onCreateDefViewHolder always returns this adapter's ViewHolder.
        val holder = baseHolder as MediaCheckedAdapter.ViewHolder
        // Records which item the row shows now; onPostExecute compares against it so a late cover
        // is not drawn into a recycled row.
        holder.boundMedia = mediaObject
        if (itemClickEnabled) {
            (holder.itemView.tag as ViewClickListener).setMedia(mediaObject)
        }
        (holder.deleteView.tag as ViewDeleteClickListener).setMedia(mediaObject)
        // The whole bottom bar is hidden only when both flags are set; with just one set, only
        // that view is hidden.
        if (hideDuration && hideTypeIcon) {
            holder.bottomLayout.visibility = View.GONE
        } else {
            holder.bottomLayout.visibility = View.VISIBLE
            if (hideDuration) {
                holder.durationView.visibility = View.GONE
            } else {
                holder.durationView.visibility = View.VISIBLE
                if (mediaObject.mediaObject.mediaType === MediaType.MEDIA_VIDEO_TYPE) {
                    // Durations below one second are raised to 1 before formatting, so a 0.4
                    // second clip is shown as 1 second.
                    holder.durationView.text = TimeFormatter.formatSeconds(mediaObject.mediaObject.duration.coerceAtLeast(1F))
                } else {
                    holder.durationView.text = ""
                }
            }
            if (hideTypeIcon) {
                holder.typeIcon.visibility = View.GONE
            } else {
                holder.typeIcon.visibility = View.VISIBLE
                if (mediaObject.mediaObject.mediaType === MediaType.MEDIA_VIDEO_TYPE) {
                    holder.typeIcon.setImageResource(R.drawable.edit_item_video)
                } else {
                    // A non-video item gets the text icon only when its tag is a VideoOb with
                    // isExtPic equal to 1; any other tag, including null, gets the image icon.
                    if ((mediaObject.mediaObject.tag as? VideoOb)?.isExtPic == 1) {
                        holder.typeIcon.setImageResource(R.drawable.edit_item_text)
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.edit_item_image)
                    }
                }
            }
        }
        if (generateCover) {
            // 封面图已存在时直接加载
            val coverPath =
                File(File(PathUtils.getTempDir()), "temp_cover_${mediaObject.hashCode()}_${mediaObject.mediaObject.rotation}_${mediaObject.mediaObject.clipRect}.jpg").absolutePath
            if (!FileCheckUtils.exists(coverPath)) {
                // The executor is rebuilt after releaseExecutor with the same settings and queue;
                // because it is a companion field, every instance then uses the new one.
                if (executor.isShutdown) {
                    executor = ThreadPoolExecutor(
                        1, 1, 2,
                        TimeUnit.SECONDS, workQueue, DiscardRejectHandler
                    )
                }
                // If 100 jobs are already waiting, this job is dropped without error and the row
                // keeps its old image until it is bound again.
                executor.execute(
                    object : ThreadPoolUtils.ThreadPoolRunnable() {
                        override fun doInBackground() {
                            // Renders the snapshot from a VirtualVideo holding a single scene that
                            // wraps this item's media object.
                            val virtualVideo = VirtualVideo()
                            val scene = Scene()
                            scene.replaceMediaObject(mediaObject.mediaObject)
                            virtualVideo.addScene(scene)
                            val imageHeight = DisplayUtil.dpToPx(56f)
                            val aspectRatio =
                                mediaObject.mediaObject.width.toFloat() / mediaObject.mediaObject.height
                            val imageWidth = (imageHeight / aspectRatio).toInt()
                            // A height of 0 makes the ratio infinite and the width 0, so no
                            // snapshot is taken.
                            if (imageWidth > 0) {
                                val context = holder.coverView.context
                                val bitmap =
                                    virtualVideo.getSnapshot(context, 200L, imageHeight, imageWidth)
                                        ?: return
                                ImageSaver.saveBitmap(bitmap, coverPath, false)
                            }
                        }

                        override fun onPostExecute() {
                            // Identity check: if the row was bound to another item while the job
                            // ran, this result is ignored.
                            if (holder.boundMedia !== mediaObject) {
                                return
                            }
                            if (FileCheckUtils.exists(coverPath)) {
                                loadImage(holder.coverView, coverPath)
                            } else {
                                // The media path is asserted non-null here, because there is no
                                // cached cover to show.
                                loadImage(holder.coverView, mediaObject.mediaObject.mediaPath!!)
                            }
                        }
                    })
            } else {
                // A cached cover is loaded at once without using the executor.
                loadImage(holder.coverView, coverPath)
            }
        } else {
            val imageItem = mediaObject.imageItem
            val mGalleryImage = imageItem?.image
            if (imageItem != null && mGalleryImage?.isValid!!) {

                // IVideoInfo is checked first, so an image that is also an IVideo is loaded by its
                // title and not by its data path.
                if (mGalleryImage is IVideoInfo) {
                    ImageShow.getInstance().loadUrl(context, mGalleryImage.title, holder.coverView)
                } else {
                    if (mGalleryImage is IVideo) {
                        ImageShow.getInstance().loadFileUri(
                            context, mGalleryImage.dataPath, holder.coverView, null
                        )
                    } else {
                        ImageShow.getInstance().loadUrl(
                            context, mGalleryImage!!.dataPath, holder.coverView
                        )
                    }
                }
            } else {
                // A missing or invalid image shows a video or image placeholder, chosen by whether
                // the image is an IVideo.
                if (mGalleryImage is IVideo) {
                    holder.coverView.setImageResource(R.drawable.gallery_video_failed)
                } else {
                    holder.coverView.setImageResource(R.drawable.gallery_image_failed)
                }
            }
        }
    }

    fun replaceItem(location: Int, mediaObject: ImageMediaPair?) {
        // A negative location or a null item skips the replacement, but the full refresh below
        // still runs.
        if (location >= 0 && mediaObject != null) {
            data[location] = mediaObject
        }
        notifyDataSetChanged()
    }

    fun replaceAllMatching(mediaObject: ImageMediaPair?) {
        for (i in data.indices) {
            val media = data[i]
            // Every item whose media path or image path equals the new item's media path is
            // replaced. With a null argument nothing is replaced, yet the list is still refreshed.
            if (media.mediaObject.mediaPath == mediaObject?.mediaObject?.mediaPath || media.imageItem?.path == mediaObject?.mediaObject?.mediaPath) {
                if (mediaObject != null) {
                    data[i] = mediaObject
                }
            }
        }
        notifyDataSetChanged()
    }

    fun addItem(pair: ImageMediaPair) {
        data.add(pair)
        notifyDataSetChanged()
    }

    var listener: ItemActionListener? = null

    interface ItemActionListener {
        /**
         * Gets the item's index in data, which is -1 when the item is no longer in the list.
         */
        fun onItemClicked(listener: Int)

        /**
         * index is the item's position in data before removal, without the header offset.
         */
        fun onItemDeleted(index: Int, mediaObject: MediaObject?)
    }

    /**
     * There is one instance per row, and convert points it at the row's current item on every
     * bind.
     */
    inner class ViewDeleteClickListener : View.OnClickListener {
        private var media: ImageMediaPair? = null

        internal fun setMedia(mediaObject: ImageMediaPair) {
            media = mediaObject
        }

        override fun onClick(v: View) {
            val listener = listener
            // The index is looked up before removal. Adding headerLayoutCount turns it into an
            // adapter position, and the listener is told only if the item was found.
            val index = data.indexOf(media)
            try {
                data.remove(media)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (index != -1) {
                notifyItemRemoved(headerLayoutCount + index)
                if (listener != null) {
                    listener.onItemDeleted(index, media?.mediaObject)
                }
            }
        }
    }

    inner class ViewClickListener : View.OnClickListener {
        private var media: ImageMediaPair? = null

        internal fun setMedia(mediaObject: ImageMediaPair) {
            media = mediaObject
        }

        override fun onClick(v: View) {
            val listener = listener
            if (listener != null) {
                // indexOf uses ImageMediaPair equality, so the reported index is the first item
                // equal to the one this row shows.
                listener.onItemClicked(data.indexOf(media))
            }
        }
    }


    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        internal var bottomLayout: View = itemView.findViewById(R.id.buttomLayout)
        internal var typeIcon: ImageView = itemView.findViewById(R.id.ivItemType)
        internal var previewFrame: FrameLayout = itemView.findViewById(R.id.previewFrame)
        internal var deleteView: View = itemView.findViewById(R.id.part_delete)
        internal var durationView: TextView = itemView.findViewById(R.id.item_duration)
        internal var coverView: ImageView = itemView.findViewById(R.id.cover)
        /**
         * Set on every bind and read by background cover jobs to detect that the row was recycled.
         */
        internal var boundMedia: ImageMediaPair? = null
    }

    /**
     * Read when a holder is created and again on every bind to decide whether a click listener
     * exists.
     */
    var itemClickEnabled = true

    /**
     * Removes only the first item whose media path or image path matches. The break stops the loop
     * right after the list changes, and index counts data positions, to which the header count is
     * added.
     */
    fun removeItem(mediaObject: MediaObject?) {
        var index = 0
        for (media in data) {
            if (media.mediaObject.mediaPath == mediaObject?.mediaPath ||
                media.imageItem?.path == mediaObject?.mediaPath) {
                data.remove(media)
                notifyItemRemoved(index + headerLayoutCount)
                break
            }
            index++
        }
    }

    /**
     * Counts items whose media type is the image type by identity; other types are not counted as
     * images.
     */
    fun countImages(): Int {
        var imageCount = 0
        for (i in 0 until itemCount) {
            val mediaObject = getItem(i).mediaObject
            if (mediaObject.mediaType === MediaType.MEDIA_IMAGE_TYPE) {
                imageCount++
            }
        }
        return imageCount
    }

    /**
     * Returns a snapshot copy: later changes to the adapter do not change it, and changes to it do
     * not reach the adapter.
     */
    fun getMediaListCopy(): List<ImageMediaPair> {
        return ArrayList(data)
    }

    companion object {

        /**
         * Shared by every adapter instance: one worker thread and at most 100 waiting cover jobs.
         * Jobs that don't fit go to DiscardRejectHandler and are dropped without error.
         */
        private val workQueue: BlockingQueue<Runnable> = ArrayBlockingQueue(100)
        /**
         * A var so convert can swap in a fresh executor after releaseExecutor has shut this one
         * down.
         */
        private var executor = ThreadPoolExecutor(
            1, 1, 2, // 1个线程
            TimeUnit.SECONDS, workQueue, DiscardRejectHandler
        )

        private object DiscardRejectHandler : RejectedExecutionHandler {
            override fun rejectedExecution(runnable: Runnable, executor: ThreadPoolExecutor) {
                // do nothing
            }
        }
    }
}
