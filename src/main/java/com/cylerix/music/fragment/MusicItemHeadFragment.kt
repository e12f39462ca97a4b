/*
 * Hosts the category header grid and owns the category list, which the adapter shares by
 * reference; updateCategories therefore only has to refill the list and notify. initView must run
 * after the view exists because it looks up the RecyclerView through requireView, so it is called
 * from onViewCreated. A category tap first notifies the optional CategoryIntentListener and then
 * opens MusicSubActivity for that category.
 */
package com.cylerix.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.lifecycle.LifecycleListener
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.api.entities.MusicCategory
import com.cylerix.music.MusicSubActivity
import com.cylerix.music.adapter.MusicHeadAdapter

class MusicItemHeadFragment : BaseFragment<LifecycleListener>() {
    private var headAdapter: MusicHeadAdapter? = null
    private val categories = arrayListOf<MusicCategory>()
    private var listener: CategoryIntentListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_music_choice_header, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun initView() {
        // If there is no context, the adapter stays null, and the later listener setup and
        // notifications do nothing.
        headAdapter = context?.let { MusicHeadAdapter(R.layout.item_music_head, categories) }

        headAdapter?.setListener(object : MusicHeadAdapter.CategoryClickListener {
            override fun onCategoryClick(musicCategory: MusicCategory) {
                listener?.onIntentCategory(musicCategory)
                MusicSubActivity.start(
                    safeActivity,
                    musicCategory.categoryId,
                    musicCategory.categoryName,
                    102
                )
            }

        })

        // Three spans match the adapter's column-based gravity and margins.
        val layoutManager = GridLayoutManager(safeActivity, 3)

        requireView().findViewById<RecyclerView>(R.id.rvMusicHead).apply {
            this.layoutManager = layoutManager
            adapter = headAdapter
        }
    }

    fun updateCategories(list: List<MusicCategory>) {
        // The list is cleared first, so an empty list empties the grid. If this runs before
        // initView, the list is still filled and is shown once the adapter is built.
        categories.clear()
        if (list.isNotEmpty()) {
            for (i in list) {
                categories.add(i)
            }
        }

        headAdapter?.notifyDataSetChanged()
    }

    fun setListener(listener: CategoryIntentListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface CategoryIntentListener {
        fun onIntentCategory(musicCategory: MusicCategory)
    }
}
