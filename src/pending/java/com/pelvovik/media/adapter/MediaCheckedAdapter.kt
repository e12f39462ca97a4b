/*
 * Shows a horizontal-style list of selected media items, each with a cover, a delete button, a
 * type icon and a duration label, and lets callers query and edit the backing list.
 * onCreateDefViewHolder builds each row once and stores reusable click listeners in view tags;
 * convert later retargets those listeners at the bound item and fills in visibility, text and the
 * cover. Covers come either from a snapshot rendered on one background thread shared by every
 * adapter instance and cached as a temp file, or directly from the item's imageItem. Deletions and
 * clicks report data-list indices through OnItemActionListener, while notifications to the adapter
 * add headerLayoutCount.
 */
package com.pelvovik.media.adapter

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.ImageShow
import com.pelvovik.R
import com.pelvovik.model.IVideoInfo
import com.pelvovik.model.VideoOb
import com.alvaza.VirtualVideo
import com.alvaza.base.cache.GalleryImageFetcher
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.lib.utils.ThreadPoolUtils
import com.alvaza.models.MediaObject
import com.alvaza.models.MediaType
import app.graphics.bitmap.io.BitmapFileUtils
import app.ui.utils.DensityUtils
import app.editor.media.gallery.GalleryVideo
import app.editor.media.model.MaterialItem
import app.editor.utils.ImageLoader
import app.editor.utils.PathUtils
import app.editor.utils.TimeFormatUtils
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class MediaCheckedAdapter(layoutResId: Int, data: MutableList<MaterialItem>, imageFetcher: GalleryImageFetcher?): BaseQuickAdapter<MaterialItem, BaseViewHolder>(layoutResId, data) {

    /**
     * Created lazily from the first parent's context and reused for every later row.
     */
    private var inflater: LayoutInflater? = null

    private var imageFetcher: GalleryImageFetcher? = null

    @JvmField
    var hideEditIcon: Boolean = false

    @JvmField
    var hideDuration: Boolean = false

    /**
     * Chooses the cover source in convert: true renders and caches a snapshot file, false loads
     * from imageItem.
     */
    private var generateCover: Boolean = false

    @JvmField
    var itemClickEnabled: Boolean = true  // 是否可以点击item

    private var listener: OnItemActionListener? = null

    init {
        this.imageFetcher = imageFetcher
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Rows always inflate item_media_checked_layout, whatever layoutResId was passed to the
        // constructor.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }

        val viewLayout = inflater!!.inflate(R.layout.item_media_checked_layout, parent, false)
        val holder = ViewHolder(viewLayout)

        // One delete listener per holder, kept in the button's tag so convert can point it at each
        // newly bound item without allocating.
        val listener1 = ViewDeleteClickListener()
        holder.getDeleteButton().setOnClickListener(listener1)
        holder.getDeleteButton().tag = listener1

        // Set itemClickEnabled before any holders are created. convert adds the listener on bind
        // to holders that were made while the flag was false.
        if (itemClickEnabled) {
            val listener2 = ViewClickListener()
            holder.getCoverImage().setOnClickListener(listener2)
            // The click listener sits on the cover image but is stored in itemView's tag, which is
            // where convert looks for it.
            holder.itemView.tag = listener2
        }
        return holder
    }

    override fun convert(holder: BaseViewHolder, item: MaterialItem) {
        val viewHolder = holder as ViewHolder
        if (itemClickEnabled) {
            // Reuses the listener from the tag, or creates and attaches one if this holder was
            // built while clicks were disabled.
            val clickListener = viewHolder.itemView.tag as? ViewClickListener ?: ViewClickListener().also {
                viewHolder.getCoverImage().setOnClickListener(it)
                viewHolder.itemView.tag = it
            }
            clickListener.setMediaItem(item)
        }
        (viewHolder.getDeleteButton().tag as ViewDeleteClickListener).setMediaItem(item)

        // Hiding both the duration and the icon collapses the whole bottom strip instead of
        // leaving it empty.
        if (hideDuration && hideEditIcon) {
            viewHolder.getBottomLayout().visibility = View.GONE
        }else {
            viewHolder.getBottomLayout().visibility = View.VISIBLE

            if (hideDuration) {
                viewHolder.getDurationText().visibility = View.GONE
            }else {
                viewHolder.getDurationText().visibility = View.VISIBLE
                if (item.mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                    // Durations below 1 are raised to 1 before formatting, so a 0.4 clip shows the
                    // same as a 1 clip rather than zero.
                    viewHolder.getDurationText().text = TimeFormatUtils.formatDuration(item.mediaObject.duration.coerceAtLeast(1f))
                }else {
                    // Cleared explicitly because recycled holders may still show a video's
                    // duration.
                    viewHolder.getDurationText().text = ""
                }
            }

            if (hideEditIcon) {
                viewHolder.getTypeIcon().visibility = View.GONE
            }else {
                viewHolder.getTypeIcon().visibility = View.VISIBLE
                if (item.mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                    viewHolder.getTypeIcon().setImageResource(R.drawable.edit_item_video)
                }else {
                    val ob = item.mediaObject.tag
                    // A non-video whose tag is a VideoOb with isExtPic equal to 1 gets the text
                    // icon; every other non-video gets the image icon.
                    if (ob is VideoOb && ob.isExtPic == 1) {
                        viewHolder.getTypeIcon().setImageResource(R.drawable.edit_item_text)
                    }else {
                        viewHolder.getTypeIcon().setImageResource(R.drawable.edit_item_image)
                    }
                }
            }
        }

        if (generateCover) {
            // The name includes angle and clipRectF, so rotating or recropping an item yields a
            // new file rather than reusing the old cover.
            val coverFilePath = "temp_cover_${item.hashCode()}_${item.mediaObject.angle}_${item.mediaObject.clipRectF}.jpg"
            val filePath = File(File(PathUtils.getTempPath()), coverFilePath).absolutePath
            if (!FileUtils.isExist(filePath)) {
                // Only when no cached file exists is a render queued; if the shared queue already
                // holds 100 tasks the new one is silently dropped.
                executor!!.execute(object : ThreadPoolUtils.ThreadPoolRunnable() {
                    override fun onEnd() {
                        // Checks again because the snapshot may have been skipped or failed,
                        // falling back to the item's own media path.
                        if (!FileUtils.isExist(filePath)) {
                            loadImage(viewHolder.getCoverImage(), item.mediaObject.mediaPath)
                        } else {
                            loadImage(viewHolder.getCoverImage(), filePath)
                        }
                    }

                    override fun onBackground() {
                        val virtualVideo = VirtualVideo()
                        val scene = VirtualVideo.createScene()
                        scene.addMedia(item.mediaObject)
                        virtualVideo.addScene(scene)
                        val width = DensityUtils.dpToPx(56f)
                        // Keeps the aspect ratio at a fixed width: with width 168 px and a
                        // 1920x1080 source, 168 / 1.777 gives height 94. A zero source height
                        // gives an infinite ratio and height 0, so nothing is rendered.
                        val height =
                            (width / ((item.mediaObject.width.toFloat()) / item.mediaObject.height.toFloat())).toInt()
                        if (height > 0) {
                          val  bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                            if (virtualVideo.getSnapshot(
                                    viewHolder.getCoverImage().context,
                                    0.2f,
                                    bitmap
                                )
                            ) {
                                BitmapFileUtils.saveBitmap(
                                    bitmap, filePath,
                                    false
                                )
                            }
                            // Recycled whether or not the snapshot succeeded, since the bitmap is
                            // only needed for the save.
                            bitmap.recycle()
                        }
                    }
                })
            } else {
                loadImage(viewHolder.getCoverImage(), filePath)
            }
        }else {

            // Branch order matters: IVideoInfo images load by title, GalleryVideo images go
            // through imageFetcher when one was given, and anything else loads its data path.
            if (item.imageItem != null && item.imageItem?.image?.isValid!!) {
                if (item.imageItem?.image is IVideoInfo) {
                    ImageShow.O().h(context, item.imageItem?.image!!.getTitle(), viewHolder.getCoverImage())
                    return
                }
                if (imageFetcher != null && (item.imageItem?.image  is GalleryVideo)) {
                    imageFetcher!!.loadImage(item.imageItem?.image, viewHolder.getCoverImage())
                    return
                }
                ImageShow.O().h(context, item.imageItem?.image!!.getDataPath(), viewHolder.getCoverImage())
                return
            }
            // Reached when imageItem is null or its image is invalid; a null imageItem is not a
            // GalleryVideo, so it gets the image placeholder.
            if (item.imageItem?.image is GalleryVideo) {
                viewHolder.getCoverImage().setImageResource(R.drawable.gallery_video_failed)
            }else {
                viewHolder.getCoverImage().setImageResource(R.drawable.gallery_image_failed)
            }
        }
    }

    /**
     * Indices passed here are positions in data, without the header offset.
     */
    interface OnItemActionListener {
        fun onItemClick(index: Int)

        fun onItemDelete(index: Int, mediaObject: MediaObject?)
    }

    /**
     * Looks up its child views once so binding does not repeat findViewById.
     */
    inner class ViewHolder( view: View) : BaseViewHolder(view) {
        private var bottomLayout:  View
        private var previewFrame: FrameLayout
        private var deleteButton:  View
        private var coverImage: ImageView
        private var typeIcon:  ImageView
        private var durationText: TextView

        init {
            typeIcon = view.findViewById(R.id.ivItemType)
            bottomLayout = view.findViewById(R.id.buttomLayout)
            previewFrame = view.findViewById(R.id.previewFrame)
            deleteButton = view.findViewById(R.id.part_delete)
            coverImage = view.findViewById(R.id.cover)
            durationText = view.findViewById(R.id.item_duration)
        }

        fun getBottomLayout(): View {
            return bottomLayout
        }

        fun getDeleteButton(): View {
            return deleteButton
        }

        fun getTypeIcon(): ImageView {
            return typeIcon
        }

        fun getCoverImage(): ImageView {
            return coverImage
        }

        fun getDurationText(): TextView {
            return durationText
        }
    }

    inner class ViewDeleteClickListener:View.OnClickListener {

        private var mediaItem: MaterialItem? = null

        fun setMediaItem(mediaObject: MaterialItem) {
            this.mediaItem = mediaObject
        }

        override fun onClick(view: View) {
            // Index is taken before removal because it is needed afterwards for the notification
            // and the callback; an item no longer in data gives -1.
            var index = this@MediaCheckedAdapter.data.indexOf(mediaItem)
            try {
                this@MediaCheckedAdapter.data.remove(mediaItem)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (index != -1) {
                // The adapter position adds headerLayoutCount, while the listener receives the
                // plain data index.
                notifyItemRemoved(index + headerLayoutCount)
                listener?.onItemDelete(index, mediaItem?.mediaObject)
            }
        }
    }

    inner class ViewClickListener:View.OnClickListener {
        private var mediaItem: MaterialItem? = null

        fun setMediaItem(mediaObject: MaterialItem) {
            this.mediaItem = mediaObject
        }

        override fun onClick(v: View) {
            if (listener != null) {
                // Reports -1 when the bound item has since been removed from data.
                listener?.onItemClick(this@MediaCheckedAdapter.data.indexOf(mediaItem))
            }
        }
    }

    /**
     * Counts items whose media type is video; items of any other type are counted by neither this
     * nor countImages.
     */
    fun countVideos(): Int {
        val iMaxCount = itemCount
        var iCount = 0
        var i = 0
        while (i < iMaxCount) {
            val item = getItem(i)
            if (item.mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                iCount += 1
            }
            i++
        }

        return iCount
    }

    fun countImages():Int {
        val iMaxCount = itemCount
        var iCount = 0
        var i = 0
        while (i < iMaxCount) {
            val item = getItem(i)
            if (item.mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
                iCount += 1
            }
            i++
        }

        return iCount
    }

    /**
     * Matches either the media path's hash or, when it is non-empty, the imageItem path's hash.
     */
    fun containsPathHash(hashCode: Int): Boolean {
        for (item in this@MediaCheckedAdapter.data) {
            if (item.mediaObject.mediaPath.hashCode() == hashCode || (!TextUtils.isEmpty(item.imageItem?.path) && item.imageItem?.path?.hashCode() == hashCode)) {
                return true
            }
        }

        return false
    }

    /**
     * Removes only the first item whose media path or imageItem path equals the given media path;
     * the break also stops iteration right after the list is modified. With a null mediaObject the
     * comparison is against null.
     */
    fun removeItem(mediaObject: MediaObject?) {
        var index = 0
        for (item in this@MediaCheckedAdapter.data) {
            if (item.mediaObject.mediaPath == mediaObject?.mediaPath || item.imageItem?.path == mediaObject?.mediaPath) {
                this.data.remove(item)
                notifyItemRemoved(index + headerLayoutCount)
                break
            }
            index++
        }
    }

    /**
     * Returns the live list, so outside changes bypass adapter notifications.
     */
    fun getDataList(): MutableList<MaterialItem> {
        return this.data
    }

    /**
     * Shallow copy: the list is new but the MaterialItem objects are shared.
     */
    fun copyData(): MutableList<MaterialItem> {
        return ArrayList(this.data)
    }

    /**
     * Replaces every matching position, not just the first, then refreshes everything; a null item
     * changes nothing but still triggers the refresh.
     */
    fun updateItem(item: MaterialItem?) {
        var index = 0
        for (info in this@MediaCheckedAdapter.data) {
            if (info.mediaObject.mediaPath == item?.mediaObject?.mediaPath || info.imageItem?.path == item?.mediaObject?.mediaPath) {
                item?.let {
                    this.data[index] = item
                }
            }
            index++
        }
        notifyDataSetChanged()
    }

    fun addItem(mediaItem: MaterialItem) {
        this.data.add(mediaItem)
        notifyDataSetChanged()
    }

    /**
     * Negative indices are ignored; an index past the end is not checked here.
     */
    fun replaceItem(index: Int, item: MaterialItem?) {
        if (index >= 0) {
            item?.let {
                this.data[index] = item
            }
        }
        notifyDataSetChanged()
    }

    private fun loadImage(imageView: ImageView?, path: String) {
        ImageLoader.display(context, imageView, path, false, 150, 150, 2)
    }

    fun setHideEditIcon(hideEditIcon: Boolean) {
        this.hideEditIcon = hideEditIcon
    }

    fun setHideDuration(hideDuration: Boolean) {
        this.hideDuration = hideDuration
    }

    fun setItemClickEnabled(isEnabled: Boolean) {
        this.itemClickEnabled = isEnabled
    }

    fun setListener(onItemActionListener: OnItemActionListener?) {
        this.listener = onItemActionListener
    }

    /**
     * The executor and queue live in the companion, so this stops cover rendering for every
     * adapter instance; later tasks are handed to DiscardRejectedHandler and never run.
     */
    fun releaseExecutor() {
        taskQueue.clear()
        executor!!.purge()
        executor!!.shutdownNow()
    }

    companion object {
        /**
         * Holds at most 100 pending cover renders across all instances.
         */
        private val taskQueue: BlockingQueue<Runnable> = ArrayBlockingQueue<Runnable>(100)
        /**
         * One core and one maximum thread, so renders run strictly one at a time in queue order.
         */
        private var executor: ThreadPoolExecutor? = ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, taskQueue, DiscardRejectedHandler)
    }

    /**
     * Rejected tasks vanish without error, so their onEnd never runs and the cover keeps whatever
     * it showed before.
     */
    private object DiscardRejectedHandler : RejectedExecutionHandler {
        override fun rejectedExecution(r: Runnable?, executor: ThreadPoolExecutor?) {
            // 这里我们不做任何处理
        }
    }
}
