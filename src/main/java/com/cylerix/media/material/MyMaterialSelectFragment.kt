/*
 * Shows the media files of one material group in a three-column grid and lets the user toggle
 * their selection. The host context is cast in onAttach to the selection listener and touch
 * handler, so onAttach must run before onViewCreated, which builds the grid and adapter and then
 * starts loading through the presenter with the stored materialId. In showMaterials, the device
 * media list is matched against the material paths on a worker thread, and the matches are handed
 * to the adapter on the main executor. Selection toggles are reported to the optional select
 * listener, whose result code decides whether the toggle is kept.
 */
package com.cylerix.media.material

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.gallery.IImage
import com.cylerix.core.gallery.IImageList
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.gallery.ImageManager
import com.cylerix.core.models.media.MediaObject
import com.cylerix.media.BaseSelectFragment
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.media.material.adapter.MyMaterialSelectAdapter
import com.cylerix.model.ImageDateItem
import com.cylerix.model.ImageItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import java.io.File
import java.util.concurrent.Callable
import task.TaskRunner
import l.d.n.material.view.MaterialDetailView
import app.material.presenter.MaterialPresenter
import app.model.info.ImageMediaPair
import app.view.gesture.TouchHandler
import app.editor.log.UiLogger

/**
 * Grid of the media files of one material group, for selection.
 */
class MyMaterialSelectFragment  : BaseFragment<MaterialDetailView>(), MaterialDetailView.DetailViewCallback {


    /**
     * Group whose materials are loaded; stays 0 unless setMaterialId is called before the view is
     * created, because onViewCreated starts the load.
     */
    private var materialId: Long = 0
    private var adapter: MyMaterialSelectAdapter? = null

    private var loadListener: TouchHandler? = null
    private var selectListener: BaseSelectFragment.OnSelectListener? = null

    lateinit var mIAdapterListener: MediaListAdapter.SelectListener



    /**
     * Requires mIAdapterListener to be set in onAttach, since it is read here without a null
     * check. The adapter is created before setCheckList runs, so an existing selection from the
     * listener is applied to it at once.
     */
    fun setupRecyclerView(view: View) {
        if (!mIAdapterListener.isSelectVisible()) {
            view.setPadding(0, 0, 0, 0)
        }
        // Pull-to-refresh and load-more are both disabled; the refresh callback below only
        // notifies the touch handler and ends the refresh at once.
        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).setEnableLoadMore(false);
        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).setEnableRefresh(false);
        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).setOnMultiPurposeListener(object :
            SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadListener?.isTouchEnabled()
                requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishRefresh()
            }

            override fun onHeaderMoving(
                header: RefreshHeader,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                extendHeight: Int
            ) {

            }
        })
        val layoutManager =
            GridLayoutManager(context, 3)
        // Item view types 0 and 3 take the whole row of 3 spans, and every other type takes one
        // cell. The lookup only runs during layout, by which time the adapter below has been
        // assigned.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemViewType = adapter!!.getItemViewType(position)
                return if (itemViewType == 0 || 3 == itemViewType) {
                    layoutManager.spanCount
                } else 1
            }
        }
        requireView().findViewById<RecyclerView>(R.id.viewRecycler).layoutManager = layoutManager

        adapter = MyMaterialSelectAdapter(activity)
        requireView().findViewById<RecyclerView>(R.id.viewRecycler).adapter = adapter
        adapter?.setAdapterListener(mIAdapterListener)
        if (mIAdapterListener.selectionList != null) {
            val list: Collection<*> = mIAdapterListener.selectionList
            if (!list.isEmpty())
                setCheckList(mIAdapterListener.selectionList)
        }

        // When scrolling stops and the list cannot scroll further up (it is at the top), the touch
        // handler is notified; every scroll step passes its vertical delta dy to onItemTouch.
        requireView().findViewById<RecyclerView>(R.id.viewRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        loadListener?.isTouchEnabled()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                loadListener?.onItemTouch(dy, requireView().findViewById(R.id.viewRecycler))
            }
        })
        requireView().findViewById<RecyclerView>(R.id.viewRecycler).addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Uses a non-null assertion, so it relies on onAttach having set loadListener.
                loadListener!!.isTouchEnabled()
            }

            override fun onChildViewDetachedFromWindow(view: View) {

            }
        })
    }


    /**
     * 加载数据
     */
    fun loadData() {
        // Asks the presenter for the materials of the current materialId.
        supportPresenter.loadGroupMaterials(materialId)
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged();
    }


    /**
     * The return inside run exits onItemSelected itself, so nothing happens when the adapter is
     * empty or item is null.
     */
    fun onItemSelected(position: Int, item: ImageItem?) {
        adapter?.run {
            if (itemCount <= 0 || item == null) {
                return
            }
            // The flag is flipped before the listener sees the item, so the listener receives the
            // new state.
            item!!.selected = !item!!.selected
            // A missing listener counts as 0. With 0 the whole list is redrawn; with 2 the flip is
            // undone; with 1 the flip is kept and onCheckLimit is called. onCheckChanged follows
            // in every case that gets this far.
            val result: Int = selectListener?.onItemCheck(item) ?: 0
            if (result == 0) {
                adapter?.notifyDataSetChanged()
            } else if (result == 2) {
                item!!.selected = !item!!.selected
            } else if (result == 1) {
                selectListener?.onCheckLimit()
            }
            selectListener?.onCheckChanged()

        }
    }

    /**
     * A null or empty item list shows the empty view; otherwise the empty image is hidden.
     */
    fun updateEmptyState() {
        if (adapter?.getImageDateItems() == null || adapter?.getImageDateItems()?.size == 0) {
            showEmptyView()
        } else {
            setEmptyImageViewShow(false)
        }
    }


    /**
     * Does nothing until the adapter exists, or when the media object has an empty path.
     */
    fun updateMediaItem(item: ImageItem?, mediaObject: MediaObject) {
        if (adapter == null || TextUtils.isEmpty(mediaObject.mediaPath)) {
            return
        }
        adapter?.updateItem(item, mediaObject)
    }

    fun setMaterialId(materialId: Long) {
        this.materialId = materialId
    }

    /**
     * Has no effect before setupRecyclerView has created the adapter.
     */
    fun setCheckList(list: List<ImageMediaPair>?) {
        adapter?.setCheckList(list)

    }

    /**
     * Skipped when the adapter is missing, the object is null, or its path is empty.
     */
    fun refreshMediaPath(mediaObject: MediaObject?) {
        if (adapter == null || mediaObject == null || TextUtils.isEmpty(mediaObject.mediaPath)) {
            return
        }
        adapter?.updateMediaPath(mediaObject.mediaPath)
    }

    /**
     * Shows the page loading state first; it is hidden again in showMaterials.
     */
    fun initData(){
        showPageLoading()
        loadData()
    }

    override fun onAttach( context: Context) {
        super.onAttach(context)
          // Both casts throw a ClassCastException if the host does not implement these interfaces,
          // whereas the select listener is optional and only taken when implemented.
          mIAdapterListener = context as MediaListAdapter.SelectListener
           loadListener = context as TouchHandler
        if (context is BaseSelectFragment.OnSelectListener) {
            selectListener = context
        }
    }
    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_material_select, null)
    }

    /**
     * Linear search that returns the first item whose path equals the given one; a null or empty
     * path, or an empty list, gives null.
     */
    fun findImageByPath(path: String?): ImageItem? {
        if (!TextUtils.isEmpty(path)) {
            val imageDateItems = adapter?.getImageDateItems()
            if (imageDateItems == null || imageDateItems.size == 0) {
                return null
            }
            for (item in imageDateItems) {
                if (item.imageItem != null && item.imageItem?.path == path) {
                    return item.imageItem
                }
            }
        }
        return null
    }
    /**
     * Grid and adapter are set up before loading starts, so loaded data always has an adapter to
     * go to.
     */
    override fun onViewCreated( view: View,  savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView(view)
        initData()

    }

    override fun showMaterials( materialList: ArrayList<MyMaterialInfo>) {
        // The device media list is built on the calling thread. If it cannot be made, loading is
        // hidden and neither the adapter nor the empty state is updated.
        val param = ImageManager.createImageListDefault(true, true)
        val imageList: IImageList? = ImageManager.makeImageList(context?.contentResolver, param)
        if( imageList == null){
            hidePageLoading()
            return
        }
        var resultList: ArrayList<ImageDateItem> = ArrayList()
        // Matching runs on a worker thread: for each material, every image in the list is checked.
        // This costs materials × images lookups, and a material that matches several images adds
        // one entry per match.
        ThreadPoolUtils.executeHeavy(Runnable {
            if (null != imageList && !imageList.isEmpty()) {
                if (!materialList.isEmpty()) {
                    for (model in materialList) {
                        UiLogger.logDebug(TAG, "getMaterialToImageDate:path:" + model.path)

                        for (i in 0 until imageList.count) {
                            var image: IImage? = null
                            // A failing read at one index is logged and that index is skipped.
                            try {
                                image = imageList.getImage(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (image != null
                                && !TextUtils.isEmpty(
                                    image.getDataPath()
                                )
                                && image.getId() > 0
                            ) {
                                val fv = File(image.getDataPath())
                                // Files that no longer exist and .wmv files are dropped. A video
                                // is dropped only when both its own duration and the item's
                                // duration are under 100.
                                if (fv.exists() && !fv.name.endsWith(".wmv")) {
                                    val item = ImageItem(image)
                                    item.updateTime = fv.lastModified()
                                    if (image is IVideo) {
                                        if (image.getDuration() < 100 && item.duration < 100) {
                                            continue
                                        }
                                    }
                                    if (model.path == image.getDataPath()) {
                                        val imageDateItem = ImageDateItem()
                                        imageDateItem.imageItem = item
                                        // Every matched entry is stored as type 2, which takes a
                                        // single grid cell in the span lookup.
                                        imageDateItem.type = 2
                                        imageDateItem.fileId = model.fileGroupId
                                        imageDateItem.itemId = model.index
                                        // Mode 2 keeps only images, mode 1 only videos, any other mode keeps both
                                        var shouldAdd = false
                                        // Example: with entry type 1, a photo gives shouldAdd
                                        // false and a video gives true; with entry type 0, both
                                        // are added.
                                        if (mIAdapterListener.getEntryType() == 2) {
                                            if (image !is IVideo) {
                                                shouldAdd = true
                                            }
                                        } else if (mIAdapterListener.getEntryType() != 1 || image is IVideo) {
                                            shouldAdd = true
                                        }
                                        if (shouldAdd) {
                                            resultList.add(imageDateItem)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The list is closed on the worker thread once matching is done; the adapter and
                // views are then touched only on the main executor.
                imageList.close()
                TaskRunner.call(Callable<Any?> {
                    hidePageLoading()
                        adapter?.setData(resultList)

                    updateEmptyState()
                    null
                }, TaskRunner.MAIN_EXECUTOR)
            } else {
                imageList.close()
                TaskRunner.call(Callable<Any?> {
                    hidePageLoading()
                    updateEmptyState()
                    null
                }, TaskRunner.MAIN_EXECUTOR)
            }
        })

    }

    /**
     * Presenter is built with this fragment as its view.
     */
    override fun bindPresenter(): MaterialDetailView = MaterialPresenter(this)
}
