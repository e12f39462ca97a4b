/*
 * Click handler for one course card that opens a web page for the entity's htmlUrl, starting the
 * browser activity from the bound row view's context.
 */
package com.pelvovik.activity.extend.export.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.api.entities.GuideEntities

class CourseItemClickListener(private val holder: RecyclerView.ViewHolder,
                              private val entity: GuideEntities.Entities) : View.OnClickListener {

    override fun onClick(v: View?) {
        BrowseWebActivity.start(holder.itemView.context, entity.htmlUrl)
    }
}
