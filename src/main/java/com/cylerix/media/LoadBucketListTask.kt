/*
 * Builds the album list for SelectMediaActivity off the UI thread. For each bucket of the
 * activity's current image list, it reruns an ImageManager query limited to that bucket and counts
 * the usable entries. It records them as a ResourceInfo with the bucket key as name, the count as
 * status, the mapped value as path and the first usable file as url. An entry combining all
 * buckets, with the grand total, is put at index 0. The result replaces activity.bucketList, an
 * adapter refresh goes to TaskRunner, and UpdateBucketListRunnable is posted to the title view.
 */
package com.cylerix.media

import android.text.TextUtils
import androidx.appcompat.widget.AppCompatImageView
import app.editor.log.UiLogger
import app.media.MediaFileUtils
import app.model.info.ResourceInfo
import com.cylerix.R
import com.cylerix.core.gallery.ImageManager
import kotlin.jvm.internal.Ref
import task.TaskRunner

/**
 * 获取图库目录列表的任务
 */
internal class LoadBucketListTask(val activity: SelectMediaActivity, private val param: Ref.ObjectRef<ImageManager.ImageListParam>, val refresh: Boolean) : Runnable {
    override fun run() {
        try {
            val bucketList = ArrayList<ResourceInfo>()
            val _bucketList = activity.imageList?.buckets
            if (_bucketList != null) {
                val all = ResourceInfo()
                var total = 0
                for (bucketId in _bucketList.keys) {
                    // 退出或者滚动过程中停止任务
                    if (activity.isDestroyed || activity.scrolling) {
                        // On abort the flags are reset and the open list is closed, and nothing is
                        // published, so the activity keeps its previous bucketList.
                        UiLogger.logDebug(activity.startTime, "initBucketList:break")
                        activity.scrolling = false
                        activity.hasChanged = false
                        activity.imageList?.close()
                        return
                    }
                    if (bucketId == null)
                        continue
                    // Overwrites the caller's shared param so that the next query covers only this
                    // bucket.
                    param.element!!.bucketId =
                        bucketId
                    activity.imageList?.close()
                    activity.imageList =
                        ImageManager.makeImageList(activity.contentResolver, param.element!!)
                    if (activity.imageList == null)
                        continue
                    val item = ResourceInfo()
                    var pathCount = 0
                    for (k in 0 until activity.imageList!!.count) {
                        val info = activity.imageList?.getImage(k)
                        if (info == null || TextUtils.isEmpty(info.dataPath) || info.id <= 0) {
                            //无效图片
                            continue
                        }

                        // Unless shouldRefresh is set, entries whose MIME type contains "image"
                        // are not counted.
                        if (!activity.shouldRefresh && (info.mimeType.indexOf("image") >= 0)
                        )
                            continue
                        if (!MediaFileUtils.isValidPath(info.dataPath))
                            continue
                        if (activity.isFileAllowed(info.dataPath))
                            continue
                        // The first counted file becomes this bucket's url, and the first one
                        // across all buckets becomes the combined entry's url.
                        if (item.url == null) {
                            item.url =
                                info.dataPath
                        }
                        if (all.url == null) {
                            all.url =
                                info.dataPath
                        }
                        ++total
                        ++pathCount
                    }

                    //相册列表中不显示空相册
                    if (pathCount < 1)
                        continue

                    // Example: if bucket A has 3 counted files and B has none, the result is
                    // [all(status 3), A(status 3)] and B is dropped.
                    item.name =
                        bucketId
                    item.status = pathCount
                    item.path = _bucketList.get(bucketId)
                    bucketList.add(item)
                }
                activity.scrolling = false
                activity.hasChanged = false
                all.status = total
                // The combined entry is always first, even when no bucket had usable files, in
                // which case its status is 0 and its url is null.
                bucketList.add(0, all)
                activity.bucketList.clear()
                activity.bucketList.addAll(bucketList)
                TaskRunner.call(
                    UpdateAdapterTask(this),
                    TaskRunner.executor
                )
                activity.imageList?.close()
                UiLogger.logDebug(
                    activity.startTime,
                    "initBucketList:end:size:" + activity.bucketList.size
                )
            }
            // This is posted even when the bucket map is null, and in that case the list handed
            // over is empty.
            activity.findViewById<AppCompatImageView>(R.id.ivTitle)?.post(
                UpdateBucketListRunnable(
                    this,
                    bucketList
                )
            )
        } catch (e: Exception) {
        }
    }

}
