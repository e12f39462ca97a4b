/*
 * Shows the template's text items in a vertical list through TemplateMediaAdapter. Tapping a row
 * sends onMediaAction to the MediaCallback, and an edit request sends onMediaClick along with the
 * row's view. Items given to setMediaList are kept in mediaList and handed to the adapter in
 * onViewCreated. The other public methods do nothing, or return null, while the RecyclerView is
 * absent. Selection is driven from outside through selectPosition and clearSelection, which also
 * log through UiLogger.
 */
package com.cylerix.function.template.edit.item

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.function.template.adapter.TemplateMediaAdapter
import com.cylerix.function.template.model.AEMediaInfo

import app.ui.lifecycle.LifecycleListener
import app.media.callback.MediaCallback
import app.editor.log.UiLogger

class TemplateTextFragment(private var listener: MediaCallback) : BaseFragment<LifecycleListener>() {

    companion object {
        @JvmStatic
        fun newInstance(listener: MediaCallback): TemplateTextFragment {
            val bundle = Bundle()
            val fragment = TemplateTextFragment(listener)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var adapter: TemplateMediaAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_template_edit_text, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewText).layoutManager = LinearLayoutManager(safeActivity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewText).itemAnimator = DefaultItemAnimator()

        // Created only when the view is, so before that every adapter?. call here does nothing.
        adapter = TemplateMediaAdapter(safeActivity)
        adapter?.setOnItemClickListener(object : TemplateMediaAdapter.MediaItemListener{
            override fun onItemSelected(position: Int) {
                listener?.onMediaAction(position, getMediaInfo(position))
            }

            override fun onItemEdit(position: Int) {
                // findViewByPosition returns null for a row that is not laid out, such as one
                // scrolled off screen, so the host may get a null view. The cast relies on the
                // LinearLayoutManager set in onViewCreated.
                listener?.onMediaClick(position, getMediaInfo(position),
                    (requireView().findViewById<RecyclerView>(R.id.recyclerViewText).layoutManager as LinearLayoutManager)
                        .findViewByPosition(position))
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerViewText).adapter = adapter
        // Applies a list stored before the view existed.
        adapter?.setItems(mediaList)

    }

    /**
     * Keeps the caller's list reference so it can be applied when a view is created.
     */
    private var mediaList = mutableListOf<AEMediaInfo?>()


    fun setMediaList(mList: MutableList<AEMediaInfo?>){
        this.mediaList = mList
        // Without a view only the reference is stored; the adapter gets the list in onViewCreated.
        if (view?.findViewById<RecyclerView>(R.id.recyclerViewText) == null){
            return
        }
        adapter?.setItems(mList)
    }

    fun updateMediaItem(position: Int, info: AEMediaInfo) {
        // Updates made while there is no view are dropped, and mediaList is never changed here.
        if (view?.findViewById<RecyclerView>(R.id.recyclerViewText) == null){
            return
        }
        adapter?.updateItem(position, info)
    }

    fun getMediaInfo(position: Int): AEMediaInfo?{
        // Returns null without a view or adapter, otherwise the adapter's item at that position.
        if (view?.findViewById<RecyclerView>(R.id.recyclerViewText) == null){
            return null
        }
        return adapter?.getItem(position)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun clearSelection() {
        // Without a view there is nothing to clear, and the call is not remembered.
        if (view?.findViewById<RecyclerView>(R.id.recyclerViewText) == null){
            return
        }
        UiLogger.logLink("TemplateTextFragment clearLastCheck")
        adapter?.clearSelection()
    }

    fun getListener(): MediaCallback {
        return listener
    }

    fun selectPosition(position: Int) {
        if (view?.findViewById<RecyclerView>(R.id.recyclerViewText) == null){
            return
        }
        // Skips work when the position is already selected. For example, with 2 selected,
        // selectPosition(2) does nothing, while selectPosition(4) logs, selects row 4 and scrolls
        // to it.
        if (adapter?.getSelectedIndex() != position){
            UiLogger.logLink("TemplateTextFragment index:" + position)
            adapter?.setSelectedIndex(position)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewText).layoutManager?.scrollToPosition(position)
        }
    }
}
