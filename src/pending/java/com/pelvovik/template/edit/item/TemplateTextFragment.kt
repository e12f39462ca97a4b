/*
 * Shows a template's editable media items in a vertical RecyclerView and passes taps and
 * selections on to the TemplateEditListener given to its constructor. setMediaList can run before
 * the view exists: it stores the list, and onViewCreated gives it to the adapter once the adapter
 * is created. The other public methods return early, with null in the case of getMediaInfo, while
 * recyclerViewText is null, so calls made without a view change nothing.
 */
package com.pelvovik.template.edit.item

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.base.mvp.presenter.BasePresenter
import app.editor.template.edit.listener.TemplateEditListener
import com.cylerix.common.base.ui.BaseFragment
import com.pelvovik.R
import com.pelvovik.template.adapter.TemplateMediaAdapter
import com.pelvovik.template.model.AEMediaInfo
import kotlinx.android.synthetic.main.fragment_template_edit_text.*

class TemplateTextFragment(val listener: TemplateEditListener) : BaseFragment<BasePresenter>() {


    private var adapter: TemplateMediaAdapter? = null
    // Holds a list set before onViewCreated, so it is shown as soon as the adapter exists.
    private var mediaList: List<AEMediaInfo> = ArrayList<AEMediaInfo>()

    fun refreshAdapter() {
        if (recyclerViewText == null) return

        adapter?.refreshSelected()
    }

    fun getMediaInfo(index: Int): AEMediaInfo? {
        if (recyclerViewText == null) return null

        return adapter?.getItem(index)
    }

    fun scrollToPosition(index: Int) {
        if (recyclerViewText == null) return

        adapter?.setSelected(index)
        recyclerViewText.layoutManager?.scrollToPosition(index)
    }

    fun updateMediaInfo(index: Int, mediaInfo: AEMediaInfo) {
        if (recyclerViewText == null) return

        adapter?.setItem(index, mediaInfo)
    }

    // The list is always stored, but it reaches the adapter only when the view exists.
    fun setMediaList(mList: List<AEMediaInfo>) {
        mediaList = mList

        if (recyclerViewText == null) return

        adapter?.setItems(mediaList)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_template_edit_text, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerViewText.layoutManager = LinearLayoutManager(safeActivity, RecyclerView.VERTICAL, false)
        recyclerViewText.itemAnimator = DefaultItemAnimator()
        adapter = TemplateMediaAdapter(safeActivity)
        adapter?.setListener(object : TemplateMediaAdapter.MediaActionListener {
            override fun onItemEdit(index: Int) {
                // The row view is looked up by position and is null when that row is not laid out,
                // for example when it is scrolled off screen.
                val itemView = (recyclerViewText.layoutManager as LinearLayoutManager).findViewByPosition(index)
                listener.onMediaEdit(index, getMediaInfo(index), itemView)
            }

            override fun onItemSelected(index: Int) {
                // getMediaInfo reads the item back from the adapter, so the listener gets null if
                // the view is gone.
                listener.onMediaSelected(index, getMediaInfo(index))
            }
        })
        recyclerViewText.adapter = adapter
        // Fills the list with whatever setMediaList stored earlier, or with an empty list.
        adapter?.setItems(mediaList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The listener is passed only through the constructor; the arguments Bundle is attached
         * empty.
         */
        @JvmStatic
        fun newInstance(listener: TemplateEditListener): TemplateTextFragment {
            return TemplateTextFragment(listener).apply {
                arguments = Bundle()
            }
        }
    }
}
