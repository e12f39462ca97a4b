/*
 * Posted by BucketLoader to the view's thread; when the loader's updateList flag is set, it swaps
 * the loaded buckets into the activity's list, hands them to any adapter and refreshes the bucket
 * view.
 */
package com.pelvovik.media

import lib.editor.media.model.BucketInfo

class BucketListUpdater(val loader: BucketLoader, val list: ArrayList<BucketInfo>) : Runnable {
    override fun run() {
        if (loader.updateList) {
            SelectMediaActivity.getBucketList(loader.activity).clear()
            SelectMediaActivity.getBucketList(loader.activity).addAll(list)
            if (SelectMediaActivity.getBucketAdapter(loader.activity) != null) {
                SelectMediaActivity.getBucketAdapter(loader.activity)!!.replaceBuckets(SelectMediaActivity.getBucketList(loader.activity))
            }
            SelectMediaActivity.updateBucketView(loader.activity)
        }
    }
}
