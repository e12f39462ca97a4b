/*
 * Shows the user's saved materials as a three-column grid of device images and videos and lets the
 * host activity select them. onAttach takes the item listener, scroll callback and optional
 * selection listener from the host; onViewCreated builds the grid, then initData asks the
 * presenter to load materials for groupId. The presenter answers through loadMaterialImages, which
 * matches material paths against the device media query on a pool thread and hands the finished
 * list to the adapter. setGroupId must run before the view is created, because initData reads
 * groupId at that point.
 */
package com.pelvovik.media

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.log.Logger
import app.common.editor.ui.media.scroll.callback.FragmentScrollCallback
import app.media.select.gallery.GalleryImage
import app.media.select.gallery.GalleryVideo
import app.media.select.model.MaterialItem
import app.media.select.presenter.MediaPresenter
import app.media.select.presenter.impl.MediaPresenterImpl
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.dao.model.MyMaterialInfo
import com.pelvovik.R
import com.pelvovik.media.adapter.MediaListAdapter
import com.pelvovik.media.adapter.MyMaterialSelectAdapter
import com.pelvovik.media.gallery.ImageManager
import com.pelvovik.model.ImageDateItem
import com.pelvovik.model.ImageItem
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.alvaza.base.lib.utils.ThreadPoolUtils
import com.alvaza.models.MediaObject
import h.h_2
import kotlinx.android.synthetic.main.fragment_my_material_select.*
import java.io.File
import java.util.ArrayList
import java.util.concurrent.Callable

/**
 * Acts as the MediaView for its own presenter, so loadMaterialImages is the presenter's callback
 * into this fragment.
 */
class MyMaterialSelectFragment : BaseFragment<MediaPresenter>(), MediaPresenter.MediaView {
    private var adapter: MyMaterialSelectAdapter? = null
    /**
     * Set in onAttach from the host context, so it can only be read after attach.
     */
    private lateinit var adapterListener: MediaListAdapter.OnItemActionListener
    private var callback:FragmentScrollCallback? = null
    private var groupId:Long = 0

    private var selectListener: BaseSelectFragment.SelectionListener? = null

    override fun bindPresenter(): MediaPresenter? = MediaPresenterImpl(this)

    /**
     * Scans the adapter's items in order and returns the first whose path equals the given one;
     * returns null for an empty path, a missing adapter, an empty list or no match.
     */
    fun findImageItemByPath(path: String?): ImageItem? {
        if (TextUtils.isEmpty(path)) return null
        val itemList: ArrayList<ImageDateItem> = adapter?.getItemList() ?: return null
        if (itemList.size == 0) return null

        for (item in itemList) {
            val imageItem: ImageItem? = item.imageItem
            if(imageItem?.path==path){
                return item.imageItem
            }
        }
        return null
    }


    fun getAdapterListener(): MediaListAdapter.OnItemActionListener {
        return adapterListener
    }

    fun setupViews(view: View) {

        // The listener decides whether the root keeps its layout padding; when it does not, all
        // four sides are set to zero.
        if(!getAdapterListener().isShowPadding()){
            view.setPadding(0,0,0,0)

        }

        // Pull-to-refresh and load-more are both switched off on the refresh layout.
        ptrFrame.setEnableLoadMore(false)
        ptrFrame.setEnableRefresh(false)
        ptrFrame.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onHeaderMoving(
                header: RefreshHeader,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                extendHeight: Int,
            ) {

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                callback?.U()
                // finishRefresh closes the header after the callback runs, so it does not stay in
                // the refreshing state.
                ptrFrame.finishRefresh()
            }
        })

        // With three spans, a view type 0 or 3 row gets span 3 and fills the row, while any other
        // type, such as the type 2 media cells built in loadMaterialImages, takes one cell.
        val layoutManager = GridLayoutManager(context, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = adapter?.getItemViewType(position)!!
                // View types 0 and 3 take the whole row
                return if (0 == viewType || 3 ==
                    viewType) layoutManager.spanCount else 1
            }
        }
        viewRecycler.layoutManager = layoutManager
        // The adapter must exist before setCheckedList below, since setCheckedList does nothing
        // while adapter is null.
        adapter = MyMaterialSelectAdapter(activity)
        viewRecycler.adapter = adapter
        adapter?.setSelectionListener(getAdapterListener())

        /**
         * 待选Path,设置选中状态
         */
        val list = getAdapterListener().getCheckList()
        // Paths already chosen by the host are marked as selected once, at setup.
        if (list != null && list.isNotEmpty()){
            setCheckedList(getAdapterListener().getCheckList())
        }

        viewRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only when scrolling stops with the list unable to scroll further up is
                    // callback.U called.
                    if (!recyclerView.canScrollVertically(-1)) {
                        callback?.U()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Every scroll step passes its vertical delta and the recycler to the callback.
                callback?.J(dy, viewRecycler)
            }
        })
        viewRecycler.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Runs for every child attached to the window.
                callback!!.U()
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }

    fun requestMaterials() {
        getSupportPresenter().loadMaterials(groupId)
    }

    fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }


    /**
     * 点击选中、取消
     */
    fun onItemSelected(position: Int, item: ImageItem?) {
        if(adapter==null) return

        // An empty adapter means there is nothing to toggle, so the tap is ignored.
        if (adapter!!.itemCount<= 0){
            //没有选项，不处理
            return
        }

        if(item!=null){
            // The state is flipped before asking the listener, so checkSelectState sees the new
            // value; for example an unselected item becomes selected, and a result of 2 flips it
            // back to unselected.
            item.selected = !item.selected
            val result = selectListener?.checkSelectState(item)!!
            if (result== 0){
                //限制:0正常, 1达到限制, 2可取消, type选中
                adapter?.notifyDataSetChanged()
            }else if (result==2){
                item.selected = !item.selected
            }else if (result==1){
                // With result 1 only the limit callback runs and the adapter is not refreshed.
                selectListener?.onSelectLimitReached()
            }

            // Runs after any of the three results, whenever item is not null.
            selectListener?.onSelectionChanged()
        }
    }

    fun updateEmptyState() {
        val itemList = adapter?.getItemList()
        // Hides the empty image when the adapter holds items; a missing adapter or empty list
        // falls through to showEmptyView.
        if (itemList != null && itemList.size != 0) {
            setEmptyImageViewShow(false)
            return
        }
        showEmptyView()
    }

    fun updateMediaObject(item: ImageItem?, mediaObject: MediaObject) {
        // Updates with an empty media path are dropped.
        if (adapter != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
            adapter?.updateSelection(item, mediaObject)
        }
    }

    fun setGroupId(id:Long){
        groupId = id
    }

    fun setCheckedList(path: List<MaterialItem>?) {
        if (adapter != null) {
            adapter?.setSelectedItems(path)
        }
    }

    fun updateMediaPath(text: MediaObject?) {
        // Removes the object's path from the adapter's selection; null objects and empty paths are
        // ignored.
        if (adapter != null && text != null && !TextUtils.isEmpty(text.mediaPath)) {
            adapter?.removeSelectedPath(text.mediaPath)
        }
    }

    fun initData() {
        showPageLoading()
        requestMaterials()
    }

    //region Activity lifeCycle

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These two casts throw ClassCastException if the host does not implement the interfaces,
        // while the selection listener is optional.
        adapterListener= context as MediaListAdapter.OnItemActionListener
        callback =context as FragmentScrollCallback
        if (context is BaseSelectFragment.SelectionListener) {
            selectListener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_my_material_select, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        initData()
    }
    //endregion

    override fun loadMaterialImages(materialList: ArrayList<MyMaterialInfo>) {
        // The device media query runs on the calling thread; only the matching loop below moves to
        // the thread pool.
        val param = ImageManager.createImageListDefault(true, true)

        val images = ImageManager.queryImages(context?.contentResolver, param)
        var imageList = ArrayList<ImageDateItem>()
        if (images!=null) {
            ThreadPoolUtils.executeEx(Runnable {
                // With an empty cursor the result is closed at once and the UI step just hides
                // loading and shows the empty state.
                if (images.isEmpty){
                    images.close()
                    h_2.b(Callable {
                        hidePageLoading()
                        updateEmptyState()
                        null
                    }, h_2.j)
                    return@Runnable
                }

                if (materialList.isNotEmpty()) {
                    for (info in materialList) {
                        Logger.debug(
                            TAG, "getMaterialToImageDate:" +
                            "path:" + info.path
                        )
                        // For each material the whole cursor is scanned again, so 3 materials and
                        // 100 media rows mean 300 getImageAt calls; a row that throws is logged
                        // and skipped.
                        for (i in 0 until images.count) {
                            var item: GalleryImage? = null
                            try {
                                item = images.getImageAt(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (item == null) continue
                            val path = item.dataPath
                            if (TextUtils.isEmpty(path)) continue
                            // Only rows with a positive id and a file that exists on disk are
                            // kept, and .wmv files are skipped.
                            if (item.id > 0) {
                                val file = File(item.dataPath)
                                if (!file.exists()) continue
                                if (file.name.endsWith(".wmv")) continue
                                val imageItem = ImageItem(item)
                                imageItem.updateTime = file.lastModified()
                                // Images always pass the duration test, while a video passes only
                                // if either duration is at least 100; the row is then kept only
                                // when its path equals the material's path.
                                if ((item !is GalleryVideo || item.duration >= 100 || imageItem.duration >= 100)
                                    && info.path == item.dataPath
                                ) {
                                    val imageDateItem = ImageDateItem()
                                    imageDateItem.imageItem = imageItem
                                    // Type 2 makes the grid's span lookup give this cell a single
                                    // column.
                                    imageDateItem.type = 2
                                    imageDateItem.fileId = info.fileGroupId
                                    // The material's group id and index go with the row so the
                                    // adapter can tie it back to the material record.
                                    imageDateItem.itemId = info.index
                                    // Media type 2 keeps only images, 1 only videos, any other keeps both
                                    val b =
                                        if (getAdapterListener().getMediaType() == 2) item is GalleryImage &&
                                                item !is GalleryVideo else getAdapterListener().getMediaType() !=
                                                1 || item is GalleryVideo
                                    if (b) {
                                        imageList.add(imageDateItem)
                                    }
                                }
                            }
                        }
                    }
                }
                // The cursor is closed before the results are passed on; setItems gets the whole
                // list at once, and then the empty state is rechecked.
                images.close()
                h_2.b(Callable {
                    hidePageLoading()
                    adapter?.setItems(imageList)
                    updateEmptyState()
                    null
                }, h_2.j)
            })

        }
    }
}
