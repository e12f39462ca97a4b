/*
 * Shows a horizontal strip of template media items through TemplateMediaAdapter, plus edit and
 * replace buttons, and reports taps and selections to the MediaCallback passed to the constructor.
 * The host can call setMediaList at any time: the list is kept in mediaList and handed to the
 * adapter in onViewCreated. selectPosition, updateMediaItem and getMediaInfo do nothing, or return
 * null, while no view exists. After each change to the items or the selection, updateSelectButtons
 * picks which of two button layouts is visible. Any touch on the list first fires onConfirm on the
 * listener.
 */
package com.cylerix.function.template.edit.item

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.function.template.adapter.TemplateMediaAdapter
import com.cylerix.function.template.model.AEMediaInfo

import app.ui.lifecycle.LifecycleListener
import app.media.callback.MediaCallback

class TemplateMaterialFragment(private var listener: MediaCallback) : BaseFragment<LifecycleListener>(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(listener: MediaCallback): TemplateMaterialFragment {
            val bundle = Bundle()
            val fragment = TemplateMaterialFragment(listener)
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
        return inflater.inflate(R.layout.fragment_template_edit_material, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both buttons share this fragment's onClick, which tells them apart by comparing the
        // clicked view with btnEdit.
        requireView().findViewById<LinearLayout>(R.id.btnEdit).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnReplace).setOnClickListener(this)



        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(safeActivity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        // The adapter is only created here, so until onViewCreated runs every adapter?. call in
        // this class does nothing.
        adapter = TemplateMediaAdapter(safeActivity)
        adapter?.setOnItemClickListener(object : TemplateMediaAdapter.MediaItemListener{
            override fun onItemSelected(position: Int) {
                // The new selection's aiFlag can change which button layout applies, so the
                // buttons are refreshed after reporting.
                listener?.onMediaAction(position, getMediaInfo(position))
                updateSelectButtons()
            }

            override fun onItemEdit(position: Int) {
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Pushes any list stored by setMediaList calls made before the view existed.
        adapter?.setItems(mediaList)


        // Returning false leaves the event to the RecyclerView, so scrolling and item taps still
        // work; onConfirm fires for every touch event, moves included.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                listener?.onConfirm()
                return false
            }

        })

        updateSelectButtons()
    }



    /**
     * While false, updateSelectButtons always shows the two-button layout; a change takes effect
     * only at the next updateSelectButtons call.
     */
    private var singleSelect = false

    /**
     * Holds the caller's list reference as given, not a copy.
     */
    private var mediaList = mutableListOf<AEMediaInfo?>()

    fun setSingleSelect(isSingle: Boolean){
        this.singleSelect = isSingle
    }

    fun setMediaList(mList: MutableList<AEMediaInfo?>){
        this.mediaList = mList
        // No view exists before onCreateView or after the view is destroyed; the list stays stored
        // and is applied in onViewCreated.
        if (view?.findViewById<RecyclerView>(R.id.recyclerView) == null){
            return
        }
        adapter?.setItems(mList)
        updateSelectButtons()
    }


    fun selectPosition(position: Int) {
        // A selection requested while there is no view is dropped, not stored.
        if (view?.findViewById<RecyclerView>(R.id.recyclerView) == null){
            return
        }
        adapter?.setSelectedIndex(position)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.scrollToPosition(position)
        updateSelectButtons()
    }

    /**
     * 根据选中的媒体信息 更新 替换 && 编辑 按钮 显示
     */
    fun updateSelectButtons(){
        // Stays 0 unless singleSelect is set. With singleSelect set, a selected item whose aiFlag
        // is 0 gives the two-button layout, while aiFlag 2 gives the single layout. A missing
        // adapter or item defaults to 1, which also gives the single layout, and a null selected
        // index reads item 0.
        var selectedInfo = 0
        if (singleSelect){
            selectedInfo = adapter?.getItem(adapter?.getSelectedIndex() ?: 0)?.aiFlag ?: 1
        }
        if (selectedInfo != 0){
            // requireView throws when there is no view, so this is only reached from
            // onViewCreated, the item listener, or callers that have checked for a view.
            requireView().findViewById<LinearLayout>(R.id.llTwoSelect).isVisible = false
            requireView().findViewById<LinearLayout>(R.id.llSingleSelect).isVisible = true
        }else{
            requireView().findViewById<LinearLayout>(R.id.llTwoSelect).isVisible = true
            requireView().findViewById<LinearLayout>(R.id.llSingleSelect).isVisible = false
        }


    }

    override fun onClick(v: View?) {
        // Any view other than btnEdit, in practice btnReplace, goes to onMediaSelected. The index
        // and item are both null when the adapter has not been created.
        if (v == requireView().findViewById<LinearLayout>(R.id.btnEdit)){
            listener?.onMediaClick(adapter?.getSelectedIndex(), adapter?.let { getMediaInfo(it.getSelectedIndex()) }, v)
        }else {
            listener?.onMediaSelected(adapter?.getSelectedIndex(), adapter?.let { getMediaInfo(it.getSelectedIndex()) })
        }
    }

    fun updateMediaItem(position: Int, info: AEMediaInfo) {
        // Edits made while there is no view are dropped. mediaList is not touched here, only the
        // adapter's copy.
        if (view?.findViewById<RecyclerView>(R.id.recyclerView) == null){
            return
        }
        adapter?.updateItem(position, info)
        updateSelectButtons()
    }

    fun getMediaInfo(position: Int): AEMediaInfo?{
        // Returns null without a view or adapter; otherwise it returns whatever the adapter holds
        // at that position.
        if (view?.findViewById<RecyclerView>(R.id.recyclerView) == null){
            return null
        }
        return adapter?.getItem(position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getListener(): MediaCallback {
        return listener
    }
}
