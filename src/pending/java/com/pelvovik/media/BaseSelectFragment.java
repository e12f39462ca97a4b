/*
 * Base fragment for a three-column media picker grid. It inflates the list, sets up a
 * MediaListAdapter, and sends taps and scrolls to listener interfaces that the host activity
 * implements. onAttach picks up those listeners from the host before onCreateView uses them, and
 * onCreateView reads selectionConfig and adapterListener with no null checks, so the host must
 * implement both. Data lives in imageDateItems and paths: onStart hands them to the adapter when
 * present and otherwise calls loadData, which does nothing in this class. Selection is kept on
 * each ImageItem's selected flag and is judged by SelectionListener.checkSelectState.
 */
package com.pelvovik.media;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.dao.model.MyMaterialInfo;
import com.cylerix.core.module.CoreService;
import com.pelvovik.R;
import com.pelvovik.activity.ExtPhotoActivity;
import com.pelvovik.media.adapter.MediaListAdapter;
import com.pelvovik.model.ImageDateItem;
import com.pelvovik.model.ImageItem;
import com.pelvovik.ui.widgets.fastscroll.FastScroller;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.alvaza.models.MediaObject;

import shared.common.ui.media.select.scroll.callback.FragmentScrollCallback;
import shared.editor.listener.SelectionConfig;
import shared.editor.data.model.MaterialItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BaseSelectFragment extends BaseFragment {
    /**
     * When this is non-empty, onStart neither restores cached items nor calls loadData.
     */
    public String filterText;
    public RecyclerView recyclerView;
    public FastScroller fastScroller;
    public SmartRefreshLayout refreshLayout;

    public View emptyView;
    /**
     * Cached date-grouped items; onStart reuses them instead of reloading whenever the list is
     * non-empty.
     */
    public ArrayList<ImageDateItem> imageDateItems = new ArrayList<>();
    public ArrayList<String> paths = new ArrayList<>();
    public MediaListAdapter adapter;

    public SelectionConfig selectionConfig;
    public SelectionListener selectionListener;
    public MediaListAdapter.OnItemActionListener adapterListener;
    public FragmentScrollCallback scrollListener;

    /**
     * Host-side selection rules, set in onAttach only when the host activity implements this
     * interface.
     */
    public interface SelectionListener {
        int checkSelectState(ImageItem item);

        void onSelectionChanged();

        void onSelectLimitReached();
    }

    /**
     * Does nothing before onCreateView, since fastScroller is null until the view is built.
     */
    public void releaseScroller() {
        FastScroller scroller = fastScroller;
        if (null != scroller) {
            scroller.onReleasedImmediately();
        }
    }

    /**
     * Linear search that matches either the item key against the path's String hash code (widened
     * to long) or an exact path. It returns null for a null or empty path, or when nothing
     * matches. Example: "a" hashes to 97, so an item whose imageItemKey is 97 is returned even if
     * its stored path differs.
     */
    public ImageItem findImageItem(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        for (ImageDateItem imageDateItem : imageDateItems) {
            long hashCode = path.hashCode();
            String itemPath = imageDateItem.imageItem.path;
            if (imageDateItem.imageItem.imageItemKey == hashCode
                    || (!TextUtils.isEmpty(itemPath) && itemPath.equals(path))) {
                return imageDateItem.imageItem;
            }
        }
        return null;
    }

    /**
     * Collects the distinct non-empty paths of the material list fetched from CoreService with
     * argument 0L. Null entries and blank paths are skipped, and a null or empty list yields an
     * empty set rather than null.
     */
    public HashSet<String> getMaterialPaths() {
        List<MyMaterialInfo> draftList = CoreService.getInstance().getMaterialService().getMaterialList(0L);
        HashSet<String> set = new HashSet<>();
        if (null != draftList && !draftList.isEmpty()) {
            for (MyMaterialInfo info : draftList) {
                if (null != info && !TextUtils.isEmpty(info.getPath())) {
                    set.add(info.getPath());
                }
            }
        }
        return set;
    }

    /**
     * Empty in this class; onStart calls it when there are no cached items and no filter.
     */
    public void loadData() {

    }

    /**
     * Redraws every cell; does nothing before onCreateView has created the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With mode 0, camera enabled and not select-only, a tap opens ExtPhotoActivity with 105
     * instead of selecting. Otherwise the item's flag is flipped first, and only then does the
     * listener judge the new state.
     */
    public void onItemSelected(int mode, ImageItem item) {
        if (0 == mode && adapterListener.isCameraEnabled() && !selectionConfig.isSelectOnly()) {
            ExtPhotoActivity.start(getContext(), 105);
            return;
        }
        // An empty adapter or a null item leaves the selection untouched and sends no change
        // notification.
        if (adapter != null && adapter.getItemCount() > 0 && item != null) {
            item.selected ^= true;
            // Result 0 redraws the grid, 2 flips the flag back so the tap has no effect, and 1
            // keeps the flag as set and reports the limit. onSelectionChanged fires after every
            // result code, including unknown ones.
            int selectResult = selectionListener.checkSelectState(item);
            if (0 == selectResult) {
                adapter.notifyDataSetChanged();
            } else if (2 == selectResult) {
                item.selected ^= true;
            } else if (1 == selectResult) {
                selectionListener.onSelectLimitReached();
            }
            selectionListener.onSelectionChanged();
        }

    }

    public void onPageResume() {
    }

    public void reloadAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored when there is no adapter or the media object has no path.
     */
    public void updateItem(ImageItem item, MediaObject mediaObject) {
        if (null == adapter || null == mediaObject || TextUtils.isEmpty(mediaObject.getMediaPath())) {
            return;
        }
        adapter.onMediaAdded(item, mediaObject);
    }

    public void setItems(List<MaterialItem> items) {
        if (null == adapter) {
            return;
        }
        adapter.setSelectedMedia(items);
    }

    /**
     * Unselects by path in the adapter; a null object or an empty path is ignored.
     */
    public void removeItem(MediaObject mediaObject) {
        if (adapter != null && mediaObject != null && !TextUtils.isEmpty(mediaObject.getMediaPath())) {
            adapter.removeSelected(mediaObject.getMediaPath());
        }
    }

    /**
     * Each listener field is set only if the host context implements that interface. Otherwise the
     * field keeps its previous value, which is null on first attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SelectionListener) {
            selectionListener = (SelectionListener) context;
        }
        if (context instanceof SelectionConfig) {
            selectionConfig = (SelectionConfig) context;
        }
        if (context instanceof MediaListAdapter.OnItemActionListener) {
            adapterListener = (MediaListAdapter.OnItemActionListener) context;
        }
        if (context instanceof FragmentScrollCallback) {
            scrollListener = (FragmentScrollCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.photo_select_layout, container, false);

        recyclerView = (RecyclerView) $(R.id.gridVideosSelector);
        fastScroller = (FastScroller) $(R.id.fastscroll);
        emptyView = $(R.id.layout_view_empty);
        refreshLayout = (SmartRefreshLayout) $(R.id.ptrFrame);
        // Three columns per row; getSpanSize returns the full count of 3 for full-row types and 1
        // for a single cell.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 0, 1 and 3 take the whole row
                int itemViewType = adapter.getItemViewType(position);
                if (1 == itemViewType || 0 == itemViewType || 3 == itemViewType) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Select-only mode is passed once, when the adapter is built.
        adapter = new MediaListAdapter(getActivity(), selectionConfig.isSelectOnly());
        adapter.setOnItemActionListener(adapterListener);
        // Pre-marks paths already in the material list, but only when the listener asks for
        // marking and at least one such path exists.
        if (adapterListener.isMarkMaterial() && getMaterialPaths().size() > 0) {
            adapter.setSelectedPaths(getMaterialPaths());
        }
        recyclerView.setAdapter(adapter);

        fastScroller.setRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(-1) is false when the list cannot move further up. So the
                // top is reported only once scrolling has stopped there.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)
                        && null != scrollListener) {
                    scrollListener.onScrollTop();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (null != scrollListener) {
                    // Passes the fragment's own list field rather than the callback argument; both
                    // point to the same RecyclerView.
                    scrollListener.onScroll(dy, BaseSelectFragment.this.recyclerView);
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Attaching a child that contains viewHead is also reported as reaching the top.
                if (null != view && view.findViewById(R.id.viewHead) != null) {
                    if (scrollListener != null) {
                        scrollListener.onScrollTop();
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });
        // Both gestures are disabled, so onRefresh below runs only if refresh is enabled later.
        // When it does run, it reports the top and ends the refresh at once.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (null != BaseSelectFragment.this.scrollListener) {
                    BaseSelectFragment.this.scrollListener.onScrollTop();
                }
                BaseSelectFragment.this.refreshLayout.finishRefresh();
            }
        });
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding is handled: the selection is cleared and the adapter detached, while
        // becoming visible does nothing here. The null check covers a fragment hidden before its
        // view was created.
        if (hidden) {
            if (null == recyclerView) {
                return;
            }
            adapter.clearSelection();
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hook for subclasses; onPageResume is empty in this class.
        onPageResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a filter set, nothing is restored or loaded here.
        if (TextUtils.isEmpty(filterText)) {
            if (imageDateItems.size() > 0) {
                adapter.setDateItems(imageDateItems, paths);
                // The timeline starts 500 ms after the items are handed over. It is skipped if no
                // scroller exists when the delay ends.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fastScroller == null) {
                            return;
                        }
                        fastScroller.initTimelineView();
                    }
                }, 500L);
            } else {
                loadData();
            }
        }
    }
}
