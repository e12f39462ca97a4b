/*
 * Shows one paged, pull-to-refresh list of stickers for the category held in sortApi and lets a
 * timeline host drive and read its selection. The refresh layout's listeners reset or advance page
 * and call loadData, which picks a presenter request from the category id and from whether keyword
 * is set. The presenter answers through showStickers or showError. showStickers merges the page
 * into the adapter, hands the adapter's list to callback.setItems under currentIndex and
 * re-selects the style of the host's current StickerInfo. The host reaches back through the
 * PlayerCallback methods, which map pids to adapter positions, select them and scroll to them.
 */
package com.cylerix.function.sticker;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.function.sticker.adapter.StickerDataAdapter;
import com.cylerix.model.ISortApi;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.StickerMode;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.permission.MessageUtils;
import app.common.base.widget.refresh.ViewBinder;
import app.sticker.view.GiphyView;
import app.sticker.presenter.GiphyPresenter;
import app.editor.host.ItemListener;

public class StickerGifItemFragment extends BaseFragment<GiphyView> implements GiphyView.GiphyCallback, PlayerCallback {

    public RecyclerView     recyclerView;
    public StickerDataAdapter  adapter;
    public TimelineCallback callback;
    /**
     * Slot under which this list is reported to callback.setItems; stays -1 until onAttach reads
     * it from the arguments.
     */
    public int              currentIndex = -1;
    public ISortApi sortApi;
    /**
     * HORIZONTAL gives a single scrolling row in initViews; any other value gives a four-column
     * grid.
     */
    public int              orientation  = LinearLayoutManager.HORIZONTAL;
    public SmartRefreshLayout refreshLayout;
    /**
     * One-based page of the next request. It is reset to 1 on refresh or search, incremented on
     * load-more, and stepped back by showError. For example, a load-more from page 2 requests page
     * 3, and if that fails page returns to 2, so the next load-more asks for page 3 again.
     */
    public int page = 1;
    /**
     * When null or empty, loadData requests the category's browse list; otherwise it requests a
     * search for this text.
     */
    public String keyword;

    /**
     * The keys written here must match the ones onAttach reads back.
     */
    public static StickerGifItemFragment newInstance(ISortApi sortApi, int index, int orientation) {
        StickerGifItemFragment fragment = new StickerGifItemFragment();
        Bundle                args     = new Bundle();
        args.putParcelable("sort_api", sortApi);
        args.putInt("current_index", index);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public GiphyView bindPresenter() {
        return new GiphyPresenter(this);
    }

    public StickerDataAdapter getAdapter() {
        return adapter;
    }

    public void setCallback(TimelineCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bindPlayer(VirtualVideoView player, VirtualVideo virtualVideo) {

    }

    /**
     * status is a pid, not a position: -1 clears the selection, and any other value is mapped
     * through indexOfPid before it is selected.
     */
    @Override
    public void onStatusChanged(int status) {
        if (adapter != null) {
            if (status == -1) {
                adapter.selectPosition(-1);
            } else {
                adapter.selectPosition(adapter.indexOfPid(status));
            }
        }
    }

    @Override
    public boolean setTrackEnabled(String trackId, boolean enable) {
        return false;
    }

    /**
     * On a matching category id, pid is selected directly as a position; otherwise the selection
     * is cleared. The return value tells the caller whether the track belongs to this list.
     */
    @Override
    public boolean hasTrack(String trackId, int pid) {
        if (adapter != null) {
            adapter.selectPosition(trackId != null && trackId.equals(sortApi.getId()) ? pid : -1);
        }
        return trackId != null && sortApi != null && trackId.equals(sortApi.getId());
    }

    /**
     * Returns -1 while initViews has not yet created the adapter.
     */
    @Override
    public int getTrackIndex(int pId) {
        if (adapter != null) {
            return adapter.indexOfPid(pId);
        }
        return -1;
    }

    @Override
    public void onDataChanged(int pid, Object data) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            sortApi = args.getParcelable("sort_api");
            currentIndex = args.getInt("current_index");
            orientation = args.getInt("orientation");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection3, container, false);
        initViews();
        return mRoot;
    }

    /**
     * Starts a refresh, and so a first-page load, only while the list is empty, so returning to a
     * filled tab keeps its content.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && adapter.getItemCount() == 0) {
            ViewBinder.autoRefresh(refreshLayout);
        }
    }

    /**
     * Scrolls index into view first and then returns the item there; the selection moves only when
     * refresh is true.
     */
    @Override
    public Object getValue(int index, boolean refresh) {
        setFlag(index, false);
        if (adapter != null) {
            if (refresh)
                adapter.selectPosition(index);
            return adapter.getModeAt(index);
        }
        return null;
    }

    /**
     * Returns early when no layout manager is set or when the row at position has no laid-out
     * view. Otherwise the row's holder goes to downloadGifSticker, so download state is drawn only
     * on a row that is on screen.
     */
    @Override
    public void onProgress(int position) {
        if (recyclerView.getLayoutManager() == null || recyclerView.getLayoutManager().findViewByPosition(position) == null) {
            return;
        }

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        adapter.downloadGifSticker(position, (StickerDataAdapter.StickerDataHolder) holder);
    }

    /**
     * Scrolls to the last item when the host calls onCompleted.
     */
    @Override
    public void onCompleted() {
        setFlag(adapter.getItemCount() - 1, false);
    }

    /**
     * Called from onCreateView right after mRoot is inflated, since every view here is looked up
     * with $.
     */
    public final void initViews() {
        refreshLayout = (SmartRefreshLayout) $(R.id.ptrFrame);
        ViewBinder.bindEmptyView(refreshLayout, $(R.id.layout_view_empty));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-to-refresh always restarts at the first page.
                page = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                loadData();
            }

        });
        recyclerView = (RecyclerView) $(R.id.rv_data);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new StickerDataAdapter(getContext(), true, true);
        adapter.setListener(new ItemListener() {
            @Override
            public void onItemSelected(int pid) {
                if (callback != null) {
                    callback.onItemUpdated(pid, adapter.getModeAt(pid), null);
                }
            }

            @Override
            public boolean isItemValid(int index) {
                return false;
            }

            @Override
            public void onItemChanged(int pid, Object data) {
                if (callback != null) {
                    callback.onItemSorted(pid, data, sortApi, false);
                }
            }

            @Override
            public void onItemAdded(Object o) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns without sending a request when no category came in the arguments. For three of the
     * ids, keyword decides between a browse call and a search call. The fourth id always loads by
     * page and ignores keyword. Any other id sends no request.
     */
    public void loadData() {
        if (sortApi == null) {
            return;
        }
        if ("20000".equals(sortApi.getId())) {
            if (TextUtils.isEmpty(keyword)) {
                getSupportPresenter().loadCategory(page);
            } else {
                getSupportPresenter().searchStickers(keyword, page);
            }
        } else if ("20001".equals(sortApi.getId())) {
            if (TextUtils.isEmpty(keyword)) {
                getSupportPresenter().loadSubs(page);
            } else {
                getSupportPresenter().searchEmoji(keyword, page);
            }
        } else if ("20002".equals(sortApi.getId())) {
            if (TextUtils.isEmpty(keyword)) {
                getSupportPresenter().loadRecent(page);
            } else {
                getSupportPresenter().searchGifs(keyword, page);
            }
        } else if ("20003".equals(sortApi.getId())) {
            getSupportPresenter().loadTrending(page);
        }


    }

    /**
     * Highlights the host's current selection in this list. This happens only when the selection
     * is a StickerInfo with a non-zero style id, which onStatusChanged then treats as a pid.
     */
    public final void selectCurrentStyle() {
        if (callback != null && callback.getSelection() != null && callback.getSelection() instanceof StickerInfo) {
            StickerInfo info = (StickerInfo) callback.getSelection();
            if (info.getStyleId() != 0) {
                onStatusChanged(info.getStyleId());
            }
        }

    }

    /**
     * When isLastPage is set, both the refresh and load-more indicators finish in their
     * no-more-data state, which blocks further load-more; otherwise they simply finish.
     */
    @Override
    public void showStickers(List<? extends StickerMode> data, boolean cache, boolean isLastPage) {
        hidePageLoading();
        if (isLastPage) {
            refreshLayout.finishRefreshWithNoMoreData();
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }

        // When cache is true, the current items are dropped and the view notified before the new
        // page is added.
        if (cache) {
            adapter.getModes().clear();
            adapter.notifyDataSetChanged();
        }
        if (data != null && data.size() > 0) {
            adapter.replaceItems((ArrayList< StickerMode>) data, -1, cache);

        }
        // The host receives the adapter's whole item list after the merge, not only this page.
        if (callback != null) {
            callback.setItems(currentIndex, adapter.getModes());
        }
        selectCurrentStyle();
        // The empty view is chosen from the adapter's total count, so an empty later page does not
        // hide items already shown.
        if (adapter == null || adapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            setEmptyViewShow(false);
        }
    }

    /**
     * Both indicators are finished so the spinners stop, and page is stepped back after a failed
     * load-more so that page is retried. Page 1 stays as is. With nothing shown yet the network
     * view replaces the list; otherwise only an error message appears.
     */
    @Override
    public void showError(int type) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (page > 1) {
            page--;
        }
        hidePageLoading();
        if (adapter == null || adapter.getItemCount() == 0) {
            showNetworkView();
        } else {
            MessageUtils.showError(type);
        }
    }

    /**
     * Restarts paging at 1 for the new keyword; an empty keyword sends loadData back to the browse
     * requests.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        page = 1;
        loadData();
    }

    /**
     * Only scrolls; refresh is not used.
     */
    @Override
    public void setFlag(int index, boolean refresh) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(index);
        }
    }
}
