package com.cylerix.media

import app.model.info.ResourceInfo

internal class UpdateBucketListRunnable(private val task: LoadBucketListTask, private val list: ArrayList<ResourceInfo>) : Runnable {

    override fun run() {
        // Only a refresh load replaces bucketList with this task's list and opens the bucket list.
        if (task.refresh) {
            task.activity.bucketList.clear()
            task.activity.bucketList.addAll(list)
            task.activity.bucketListAdapter?.replaceBuckets(task.activity.bucketList)
            task.activity.showBucketList()
        }
    }
}
