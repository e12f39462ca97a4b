/*
 * Builds the list of media buckets shown by SelectMediaActivity. For each bucket id found in the
 * activity's current image list, it narrows the shared query parameter to that bucket, replaces
 * the activity's image list with a new query, and counts the items that pass the filters. Each
 * bucket with at least one accepted item becomes a BucketInfo, and an aggregate entry goes first.
 * The result is copied into the activity's bucket list on the UI thread, then BucketListUpdater is
 * posted to the title view. The activity's image list is shared state that this task replaces, so
 * it is closed before each new query, on destroy, on exception and at the end.
 */
package com.pelvovik.media

import android.text.TextUtils

import androidx.appcompat.widget.AppCompatImageView

import com.pelvovik.R
import com.pelvovik.media.gallery.ImageManager
import com.alvaza.base.lib.utils.FileUtils

import lib.editor.media.model.BucketInfo

import kotlin.jvm.internal.Ref

class BucketLoader(val activity: SelectMediaActivity, val paramRef: Ref.ObjectRef<*>, val updateList: Boolean) : Runnable {
    override fun run() {
        try {
            val list = ArrayList<BucketInfo>()
            // The bucket map is read once, before the loop replaces the image list. When it is
            // null, nothing is published on the UI thread, but an empty list is still posted at
            // the end.
            val bucketIds = SelectMediaActivity.getImageList(activity)?.bucketIds
            if (bucketIds != null) {
                // first entry aggregates the media of all buckets
                val allBucket = BucketInfo()
                // index holds the item count of the current bucket's query, and videoNum counts
                // the accepted items of that bucket, whatever their type.
                var index: Int
                var videoNum: Int
                var totalNum = 0
                val iterator = bucketIds.entries.iterator()

                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val key = entry.key
                    // If the activity is destroyed partway through, the open image list is closed
                    // and no buckets are published.
                    if (activity.isDestroyed) {
                        SelectMediaActivity.getImageList(activity)?.close()
                        return
                    }
                    if (key != null) {
                        (paramRef.element as ImageManager.ImageListParam).bucketId = key
                        // The previous image list is closed before it is replaced.
                        SelectMediaActivity.getImageList(activity)?.close()
                        SelectMediaActivity.setImageList(activity, ImageManager.queryImages(activity.getContentResolver(), paramRef.element as ImageManager.ImageListParam))
                        // A failed query skips this bucket.
                        if (SelectMediaActivity.getImageList(activity) == null) {
                            continue
                        }
                        videoNum = 0
                        val bucket = BucketInfo()
                        index = SelectMediaActivity.getImageList(activity)!!.count
                        for (i in 0 until index) {
                            val item = SelectMediaActivity.getImageList(activity)!!.getImageAt(i)
                            // An item needs a non-empty path and a positive id to count.
                            if (item != null && !TextUtils.isEmpty(item.dataPath) && item.id > 0) {
                                // When images can't be selected, any item whose mime type contains
                                // "image" is dropped, so a bucket holding only images ends with a
                                // count of 0.
                                if (!SelectMediaActivity.canSelectImage(activity) && item.mimeType.indexOf("image") >= 0) {
                                    continue
                                }
                                if (FileUtils.isExist(item.dataPath) && !activity.isExcluded(item.dataPath)) {
                                    // The first accepted path becomes the bucket's cover. The
                                    // aggregate takes its cover from the first accepted item of
                                    // any bucket.
                                    if (bucket.coverPath == null) {
                                        bucket.coverPath = item.dataPath
                                    }
                                    if (allBucket.coverPath == null) {
                                        allBucket.coverPath = item.dataPath
                                    }
                                    ++videoNum
                                }

                            }
                        }
                        // Buckets with no accepted items are left out. For example, bucket A with
                        // 3 accepted items, B with 0 and C with 2 give [all(5), A(3), C(2)].
                        if (videoNum < 1) {
                            continue
                        }
                        totalNum += videoNum
                        bucket.bucketId = key
                        bucket.count = videoNum
                        bucket.bucketName = entry.value
                        list.add(bucket)
                    }
                }
                allBucket.count = totalNum
                // The aggregate is inserted at index 0 only after every bucket has been counted,
                // so its total is complete.
                list.add(0, allBucket)
                // This first copy runs whatever the value of updateList.
                activity.runOnUiThread {
                    SelectMediaActivity.getBucketList(activity).clear()
                    SelectMediaActivity.getBucketList(activity).addAll(list)
                    if (SelectMediaActivity.getBucketAdapter(activity) != null) {
                        SelectMediaActivity.getBucketAdapter(activity)!!.replaceBuckets(SelectMediaActivity.getBucketList(activity))
                    }
                }
                if (SelectMediaActivity.getImageList(activity) != null) {
                    SelectMediaActivity.getImageList(activity)!!.close()
                }
            }
            // Without the title view there is nothing to post the updater to, so the second update
            // is skipped.
            if (activity.findViewById<AppCompatImageView>(R.id.ivTitle) == null) {
                return
            }
            activity.findViewById<AppCompatImageView>(R.id.ivTitle).post(BucketListUpdater(this, list))
        } catch (e: Exception) {
            SelectMediaActivity.getImageList(activity)?.close()
            return
        }

    }
}
