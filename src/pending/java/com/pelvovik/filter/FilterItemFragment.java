/*
 * Shows one filter category's items in a RecyclerView, as a horizontal list when orientation is 0
 * and a four-column grid otherwise. onAttach reads the arguments packed by newInstance,
 * onCreateView builds the list, and onViewCreated asks the presenter for data, which comes back
 * through onDataLoaded or onError. Item clicks and page scrolls go out to the EditCallback given
 * to setListener. The host drives selection and scrolling back in through the SortPageListener
 * methods. The autoScroll flag is shared by scrollToLast, scrollToIndex and the scroll listener,
 * and it decides whether a scroll is reported to the host.
 */
package com.pelvovik.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.filter.adapter.FilterDataAdapter;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.WebFilterInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import app.common.base.error.ErrorHandler;
import app.editor.callback.SortPageListener;
import app.editor.callback.EditCallback;
import app.editor.mvp.filter.FilterPresenter;
import app.editor.mvp.filter.impl.FilterPresenterImpl;
import app.editor.listener.FilterItemListener;
import app.editor.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterItemFragment extends BaseFragment<FilterPresenter> implements SortPageListener, FilterPresenter.FilterView {
    public RecyclerView recyclerView;
    public ISortApi sortApi;
    public FilterDataAdapter adapter;
    public EditCallback listener;
    /**
     * Page position of this category. Page 0 gets a blank entry prepended and a fixed colour, and
     * only page 1 reports scrolls to the host.
     */
    public int currentIndex = -1;
    public int orientation = 0;
    public boolean autoScroll = true; //点击自动定位，不触发onScroll设置，当使用scrollToLast时

    /**
     * Arguments go in a Bundle so the framework can rebuild the fragment. The category api is
     * stored as a Parcelable and read back in onAttach.
     */
    public static FilterItemFragment newInstance(String type, String dataUrl, ISortApi api, int index, int orientation) {
        FilterItemFragment fragment = new FilterItemFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("data_url", dataUrl);
        args.putParcelable("sort_api", api);
        args.putInt("current_index", index);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here, before onCreateView, because initRecyclerView depends on orientation and
        // currentIndex. With no arguments, currentIndex stays -1 and orientation stays 0.
        Bundle args = getArguments();
        if (args != null) {
            args.getString("type");
            args.getString("data_url");
            sortApi = args.getParcelable("sort_api");
            currentIndex = args.getInt("current_index");
            orientation = args.getInt("orientation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int shift = 6 >> 0;
        // initRecyclerView must run before initListeners, since the listeners attach to the
        // adapter and RecyclerView it creates.
        mRoot = inflater.inflate(R.layout.fragment_filter_selection, container, false);
        initRecyclerView();
        initListeners();
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the view exists, because onDataLoaded touches the adapter and the
        // page loading views.
        loadData();
    }

    public final void initRecyclerView() {
        recyclerView = $(R.id.rv_data);
        // Orientation 0 is passed on to the linear manager as its orientation argument. Any other
        // value gives a grid four columns wide.
        if (orientation == 0) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new FilterDataAdapter(getContext(), currentIndex);
        // Checkable makes the adapter's click handler run even for a tap on the item that is
        // already selected.
        adapter.setCheckable(true);
        recyclerView.setAdapter(adapter);
    }

    public final void initListeners() {
        adapter.setItemClickListener(new FilterItemListener() {
            @Override
            public void onItemClick(int pos, Object item) {
                if (listener != null) {
                    listener.onItemSelected(pos, item, sortApi, false);
                }
            }

            @Override
            public boolean isShowSeekBar(int pos) {
                return listener != null && listener.isShowSeekBar(pos);
            }

            @Override
            public boolean isRunning() {
                if(listener == null) {
                    return false;
                }
                return listener.isRunning();
            }

            @Override
            public void onItemClickVip(Object item) {

            }

            @Override
            public void onClickDown(int pos) {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only page 1 reports scrolls, and only while the fragment is not hidden.
                if (currentIndex == 1 && !isHidden()) {
                    // canScrollHorizontally(-1) is true once the list has moved off its start. The
                    // host is told only then, and only if scrollToLast has not cleared autoScroll.
                    if (autoScroll && FilterItemFragment.this.recyclerView != null && listener != null && FilterItemFragment.this.recyclerView.canScrollHorizontally(-1)) {
                        listener.onPageScroll(currentIndex);
                    }
                }
            }
        });
    }

    public final void loadData() {
        // A category with id "0" has no remote data. An empty list is delivered directly, so page
        // 0 still gets its blank entry and any other page shows the empty view.
        if (sortApi.getId().equals("0")) {
            onDataLoaded(new ArrayList<>(), true);
        } else {
            showPageLoading();
            // Requests page 1 of the category. The result comes back through onDataLoaded or
            // onError.
            getSupportPresenter().loadData(sortApi, 1);
        }
    }

    @Override
    public void onDataLoaded(List<? extends WebFilterInfo> value, boolean b) {
        // The presenter may answer after the activity is gone, so nothing is touched then.
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            return;
        }
        hidePageLoading();
        if (adapter != null) {
            // The cast lets the blank entry be inserted into the caller's list in place.
            List<WebFilterInfo> data = (List<WebFilterInfo>) value;
            if (currentIndex == 0) {
                //第一页加一个空白滤镜
                data.add(0, new WebFilterInfo(
                        0,
                        R.drawable.svg_editor_disable_24dp,
                        getString(R.string.text_txt_none)));
            }
            // The list is always bound as linear, and b decides whether old items are cleared
            // first. For example, page 0 with 5 loaded filters ends up with 6 items, the blank one
            // at position 0.
            adapter.updateData(true, data, -1, b);
        }
        if (listener != null) {
            // The host receives the adapter's own backing list, so changes to it show up in the
            // adapter.
            listener.onPageLoaded(currentIndex, (ArrayList) adapter.getDataList());
        }
        // On page 0 the blank entry keeps the count at 1 or more, so the empty view never shows
        // there once data has loaded.
        if (adapter == null || adapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            setEmptyViewShow(false);
        }
    }

    @Override
    public FilterPresenter bindPresenter() {
        return new FilterPresenterImpl(this);
    }

    /**
     * Only a non-smooth call turns autoScroll back on. scrollToLast passes smooth true, so the
     * false value it sets outlasts the jump.
     */
    public void scrollToIndex(int pos, boolean updateClick, boolean smooth) {
        if (recyclerView != null) {
            if (!smooth) {
                autoScroll = true;
            }
            recyclerView.scrollToPosition(pos);
        }
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    @Override
    public void scrollToLast() {
        if (adapter == null) {
            return;
        }
        // Cleared before the jump so the scroll it causes is not reported through onPageScroll.
        autoScroll = false;
        scrollToIndex(adapter.getItemCount() - 1, false, true);
    }

    @Override
    public boolean selectSort(String id, int pos) {
        if (adapter != null) {
            if (id != null && id.equals(sortApi.getId())) {
                //选中可用的滤镜
                adapter.setCheckedPositionInternal(pos);
            } else {
                adapter.setCheckedPositionInternal(-1);
            }
            scrollTo(adapter.getSelectedPosition(), false);
        }
        return id != null && sortApi != null && id.equals(sortApi.getId());
    }

    @Override
    public void scrollTo(int pos, boolean onlyVisiable) {
        scrollToIndex(pos, onlyVisiable, false);
    }

    @Override
    public Object getItemAt(int positionAdapter, boolean resetState) {
        scrollTo(positionAdapter, false);
        if (adapter != null) {
            adapter.setCheckedPositionInternal(positionAdapter);
            return adapter.getItem(positionAdapter);
        }
        return null;
    }

    @Override
    public void downloadItem(int pos) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so a
        // download starts only for a row that is currently bound.
        if (adapter != null && recyclerView != null) {
            WebFilterInfo item = adapter.getItem(pos);
            FilterDataAdapter.FilterLookupHolder holder = (FilterDataAdapter.FilterLookupHolder) recyclerView.findViewHolderForAdapterPosition(pos);
            if (holder != null) {
                adapter.startDownload(pos, item, holder);
            }
        }
    }

    @Override
    public void onItemEvent(int pos, Object tag) {

    }

    @Override
    public int getPositionById(int id) {
        if (adapter != null) {
            return adapter.findPositionById(id);
        }
        return -1;
    }

    @Override
    public void selectById(int pos) {
        if (adapter != null) {
            adapter.setCheckedPositionInternal(adapter.findPositionById(pos));
            scrollTo(adapter.getSelectedPosition(), false);
        }
    }

    @Override
    public boolean isSortLoading(String id, boolean deep) {
        return false;
    }

    @Override
    public void onError(int error) {
        DialogUtils.dismissLoading();
        hidePageLoading();
        if (adapter == null || adapter.getItemCount() == 0) {
            showNetworkView();
        } else {
            ErrorHandler.showError(error);
        }
    }

    @Override
    public void onVideoBound(VirtualVideoView editorView, VirtualVideo editor) {

    }

    @Override
    public void onSortsLoaded(List<? extends ISortApi> sorts) {
    }
}
