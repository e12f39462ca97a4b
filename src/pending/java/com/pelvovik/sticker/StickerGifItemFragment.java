/*
 * Shows one category of animated stickers in a row or a 4-column grid, with pull-to-refresh and
 * load-more paging, and reports taps and presses to an EditCallback. newInstance stores the sort,
 * index and orientation as arguments, and onAttach reads them back before onCreateView runs, so
 * orientation is already known when initViews picks the layout manager. Refresh, load-more and
 * search each set the page field and then call loadData, which picks a presenter call from the
 * category id and whether a keyword is set. The presenter answers through onGifsLoaded or
 * onGifLoadFailed, and the SortPageListener methods let the host move the highlight and scroll the
 * list from outside.
 */
package com.pelvovik.sticker;

import android.content.Context;
import android.content.Intent;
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
import com.pelvovik.R;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.sticker.adapter.StickerDataAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import lib.common.base.util.ErrorHandler;
import lib.common.base.widget.refresh.EmptyViewHelper;
import lib.editor.listener.EditCallback;
import lib.editor.listener.SortPageListener;
import lib.editor.callback.AdapterItemListener;
import lib.editor.mvp.presenter.StickerGifPresenter;
import lib.editor.mvp.presenter.impl.StickerGifPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class StickerGifItemFragment extends BaseFragment<StickerGifPresenter>
        implements StickerGifPresenter.StickerGifView, SortPageListener {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Position of this page among its siblings, handed back in onStylesLoaded; stays -1 until
     * onAttach reads the arguments.
     */
    public int currentIndex = -1;
    public int orientation = RecyclerView.HORIZONTAL;
    public StickerDataAdapter adapter;

    public ISortApi sortApi;

    public EditCallback callback;

    /**
     * Page number sent to the presenter, starting at 1: refresh and search reset it to 1,
     * load-more raises it, and a failed load lowers it again.
     */
    public int page = 1;

    /**
     * Search text; while it is null or empty, loadData asks for the plain list instead of a
     * search.
     */
    public String keyword;

    /**
     * The argument keys must match the ones onAttach reads, or the value is lost and the field
     * keeps its default.
     */
    public static StickerGifItemFragment newInstance(ISortApi sortApi, int index, int orientation) {
        StickerGifItemFragment oneFragment = new StickerGifItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("sort_api", sortApi);
        args.putInt("current_index", index);
        args.putInt("orientation", orientation);
        oneFragment.setArguments(args);
        return oneFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection3, container, false);
        initViews();
        return mRoot;
    }

    public final void initViews() {
        refreshLayout = (SmartRefreshLayout) $(R.id.ptrFrame);
        EmptyViewHelper.bindEmptyView(refreshLayout,$(R.id.layout_view_empty));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from the first page; whether old items are dropped is
                // left to the clearData flag that onGifsLoaded receives.
                page = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request is sent, so onGifLoadFailed has to undo
                // it. For example, if page 3 fails, page goes back to 2 and the next load-more
                // asks for 3 again.
                page++;
                loadData();
            }
        });

        recyclerView = $(R.id.rv_data);
        // Any value other than horizontal, vertical included, gives a 4-column grid.
        if (orientation == RecyclerView.HORIZONTAL) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new StickerDataAdapter(getContext(), false, true, true);
        adapter.setOnItemClickListener(new AdapterItemListener() {
            @Override
            public void onItemClick(int position, Object data) {
                if (null != callback) {
                    callback.onItemSelected(position, data, sortApi,false);
                }
            }

            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }

            @Override
            public void onClickDown(int position) {
                if (null != callback) {
                    // Reports the press together with the style found at that position.
                    if(callback!=null)callback.onItemPressed(position, adapter.getStyle(position), null);
                }
            }

            @Override
            public void onItemClickVip(Object data) {

            }

        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public StickerGifPresenter bindPresenter() {
        return new StickerGifPresenterImpl(this);
    }

    /**
     * Matches the category id against four fixed ids and chooses the presenter call from it; the
     * fourth id has no search call and ignores the keyword. A null sortApi or any other id sends
     * no request. For example, id "20001" with an empty keyword on page 2 becomes
     * loadSecondSort(2).
     */
    public void loadData() {
        if (null != sortApi) {
            if ("20000".equals(sortApi.getId())) {
                if (TextUtils.isEmpty(keyword)) {
                    getSupportPresenter().loadFirstSort(page);
                } else {
                    getSupportPresenter().searchFirstSort(keyword, page);
                }
            } else if ("20001".equals(sortApi.getId())) {
                if (TextUtils.isEmpty(keyword)) {
                    getSupportPresenter().loadSecondSort(page);
                } else {
                    getSupportPresenter().searchSecondSort(keyword, page);
                }
            } else if ("20002".equals(sortApi.getId())) {
                if (TextUtils.isEmpty(keyword)) {
                    getSupportPresenter().loadThirdSort(page);
                } else {
                    getSupportPresenter().searchThirdSort(keyword, page);
                }
            } else if ("20003".equals(sortApi.getId())) {
                getSupportPresenter().loadFourthSort(page);
            }
        }
    }

    /**
     * Adapter positions change with every load, so this re-applies the host's current pick after
     * new items arrive. A style id of 0 counts as no pick, and the selection is left as it is.
     */
    public final void selectCurrentStyle() {
        if (null != callback) {
            Object current = callback.getCurrentItem();
            if (null != current && current instanceof StickerInfo) {
                StickerInfo styleInfo = (StickerInfo) current;
                if (styleInfo.getStyleId() != 0) {
                    selectStyle(styleInfo.getStyleId());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Missing keys read as 0 through getInt; with no arguments at all, the field defaults stay in
     * place.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortApi = bundle.getParcelable("sort_api");
            currentIndex = bundle.getInt("current_index");
            orientation = bundle.getInt("orientation");
        }
    }

    /**
     * Stops the spinners first; when noMoreData is set, load-more ends for this list. With
     * clearData the old items are removed before setData, so a refresh replaces the list instead
     * of adding to it. The callback then gets the whole list, the current pick is restored, and
     * the empty view shows only when no item is left.
     */
    @Override
    public void onGifsLoaded(List<? extends StyleInfo> result, boolean clearData, boolean noMoreData) {
        hidePageLoading();
        if(noMoreData){
            refreshLayout.finishRefreshWithNoMoreData();
        }else{
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        if(clearData){
            adapter.getStyleList().clear();
            adapter.notifyDataSetChanged();
        }
        if (result != null && result.size()>0) {
            // The result is cast to ArrayList, so the presenter must pass an ArrayList here.
            adapter.setData((ArrayList<StyleInfo>) result,-1,clearData);
        }
        if(callback !=null)callback.onStylesLoaded(currentIndex,adapter.getStyleList());
        selectCurrentStyle();
        if(adapter!=null&&adapter.getItemCount()!=0){
            setEmptyViewShow(false);
        }else{
            showEmptyView();
        }
    }

    @Override
    public void onGifLoadFailed(int errorCode) {
        // Takes back the increase made by load-more so the same page is asked for again; page 1
        // stays at 1.
        if (page > 1) {
            page--;
        }
        refreshLayout.finishRefresh();
        // The false argument marks this load-more as failed.
        refreshLayout.finishLoadMore(false);
        hidePageLoading();
        // With no items to show, the network view takes the list's place; otherwise the items stay
        // on screen and only the error code is reported.
        if(adapter==null||adapter.getItemCount()==0){
            showNetworkView();
        }else{
            ErrorHandler.handleError(errorCode);
        }
    }

    @Override
    public void setPlayer(VirtualVideoView mediaPlayer, VirtualVideo virtualVideo) {

    }

    @Override
    public void scrollToPosition(int position, boolean smooth) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void updateItem(int position, Object styleInfo) {

    }

    /**
     * Always scrolls to the position, but moves the highlight only when isClick is set; either way
     * it returns the style at that position.
     */
    @Override
    public Object selectItem(int position, boolean isClick) {
        scrollToPosition(position, false);
        if (null != adapter) {
            if (isClick) {
                adapter.setSelectedPosition12(position);
            }
            return adapter.getStyle(position);
        }
        return null;
    }

    @Override
    public boolean containsType(String typeId, boolean isCloud) {
        return false;
    }

    /**
     * Highlights currentIndex only when sortId equals this page's category id, and otherwise
     * clears the highlight with -1; the return value tells the host whether this page owns that
     * sort.
     */
    @Override
    public boolean selectSort(String sortId, int currentIndex) {
        if (null != adapter) {
            adapter.setSelectedPosition12(sortId != null && sortId.equals(sortApi.getId()) ? currentIndex : -1);
        }
        return sortId != null && null != sortApi && sortId.equals(sortApi.getId());
    }

    /**
     * Returns -1 until initViews has created the adapter.
     */
    @Override
    public int getPositionByStyleId(int styleId) {
        if (null != adapter) {
            return adapter.findPositionByPid(styleId);
        }
        return -1;
    }

    /**
     * A style id of -1 clears the highlight; any other id is looked up and the highlight moves to
     * the position found.
     */
    @Override
    public void selectStyle(int styleId) {
        if (null != adapter) {
            if (styleId == -1) {
                adapter.setSelectedPosition12(-1);
            } else {
                int position = adapter.findPositionByPid(styleId);
                adapter.setSelectedPosition12(position);
            }
        }
    }

    @Override
    public void scrollToLast() {
        scrollToPosition(adapter.getItemCount()-1, false);
    }

    /**
     * The adapter needs the view holder for the position, so a position with no laid-out view is
     * skipped.
     */
    @Override
    public void downloadItem(int position) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager != null) {
            View view = recyclerView.getLayoutManager().findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                adapter.startGifDownload(position, (StickerDataAdapter.StickerDataHolder) holder);
            }
        }
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the keyword and starts again at page 1; an empty keyword sends loadData back to the
     * plain list.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        page = 1;
        loadData();
    }

    public StickerDataAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the refresh helper to start a refresh whenever the page resumes with an empty list.
        if (adapter != null&&adapter.getItemCount()==0) {
            EmptyViewHelper.startRefresh(refreshLayout);
        }
    }
}
