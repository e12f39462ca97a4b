/*
 * Gives the activity's bucketList to its adapter through replaceBuckets and always returns null.
 */
package com.cylerix.media

import java.util.concurrent.Callable

internal class UpdateAdapterTask(private val task: LoadBucketListTask) : Callable<Any?> {
    override fun call(): Any? {
        task.activity.bucketListAdapter?.replaceBuckets(task.activity.bucketList)
        return null
    }
}
