/*
 * Shows one filter category as a selectable list, loads its entries through a presenter, and
 * passes selections and scroll events to a timeline callback. newInstance stores the settings as
 * arguments, and onAttach reads them back. onCreateView builds the list and its listeners, and
 * onViewCreated starts loading, so the adapter and category exist before any results arrive. The
 * presenter answers through onFilterListLoaded or onError. Player and track calls from the host
 * move the checked item and scroll the list to it.
 */
package com.cylerix.function.filter;

import android.content.Context;
import android.os.Bundle;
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
import com.cylerix.function.filter.adapter.FilterDataAdapter;
import com.cylerix.model.ISortApi;
import com.cylerix.model.WebFilterInfo;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.permission.MessageUtils;
import app.filter.web.WebFilterContract;
import app.filter.web.impl.WebFilterPresenter;
import app.editor.host.ItemListener;
import app.editor.host.RunnableListener;
import app.media.DialogToastUtils;

public class FilterItemFragment extends BaseFragment<WebFilterContract> implements PlayerCallback, WebFilterContract.FilterView {

    /**
     * Category whose filters this page lists. The id "0" skips the network load, and hasTrack
     * compares incoming ids against it.
     */
    private ISortApi sortApi;

    /**
     * Position of this page in the host. 0 makes the list start with a "none" entry, and 1 turns
     * on the scroll reporting in onScrolled.
     */
    private int currentIndex = -1;
    private RecyclerView recyclerView;
    private FilterDataAdapter adapter;

    /**
     * Host callback. Every use is null-checked, so the page still runs before setListener is
     * called.
     */
    private TimelineCallback listener;
    /**
     * HORIZONTAL gives a wrapping linear list, and any other value gives a four-column grid.
     */
    private int orientation = LinearLayoutManager.HORIZONTAL;
    /**
     * onCompleted clears this and any non-touch scroll sets it again, so the jump to the last item
     * does not trigger onItemRemoved.
     */
    private boolean scrollEnabled = true;

    public FilterItemFragment() {
        // Required empty public constructor
    }

    /**
     * The settings go into the arguments Bundle so they are restored with the fragment, which is
     * why sortApi is stored as a Parcelable.
     */
    public static FilterItemFragment newInstance(String type, String data_url, ISortApi sortApi, int index, int orientation) {
        FilterItemFragment fragment = new FilterItemFragment();
        Bundle args = new Bundle();
        args.putString("type",type);
        args.putString("data_url",data_url);
        args.putParcelable("sort_api",sortApi);
        args.putInt("current_index",index);
        args.putInt("orientation",orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public WebFilterContract bindPresenter() {
        return new WebFilterPresenter(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments the fields keep their defaults: index -1 and a horizontal layout.
        if (getArguments() != null) {
            getArguments().getString("type");
            getArguments().getString("data_url");
            sortApi = getArguments().getParcelable("sort_api");
            currentIndex = getArguments().getInt("current_index");
            orientation = getArguments().getInt("orientation");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_filter_selection, container, false);
        // initRecyclerView must run before initListeners, because the listeners attach to the
        // adapter and list it creates.
        initRecyclerView();
        initListeners();
        return mRoot;
    }

    public final void initRecyclerView() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new FilterDataAdapter(getContext(), currentIndex);
        adapter.setSelectable(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the view exists, because results update the adapter and the loading
        // and empty views.
        loadData();
    }

    public final void loadData() {
        // A category with id "0" has nothing to fetch, so an empty list goes straight to
        // onFilterListLoaded with init true. On page 0 that still shows the "none" entry.
        if (sortApi.getId().equals("0")) {
            onFilterListLoaded(new ArrayList<>(),true);
            return;
        }
        showPageLoading();
        // Requests page 1. The result comes back through onFilterListLoaded or onError.
        getSupportPresenter().loadFilters(sortApi,1);
    }

    public final void initListeners() {
        adapter.setListener(new RunnableListener() {
            @Override
            public boolean isItemValid(int index) {
                // An item counts as valid only when a callback is set and it reports that index as
                // selected.
                return listener != null && listener.isSelected(index);
            }

            @Override
            public void onItemAdded(Object obj) {

            }

            @Override
            public void onItemSelected(int pos) {

            }

            @Override
            public void onItemChanged(int pos, Object obj) {
                // Item changes are forwarded tagged with this page's category.
                if (listener != null) listener.onItemSorted(pos, obj, sortApi, false);
            }

            @Override
            public boolean isRunning() {
                if (listener == null) return false;
                return listener.isRunning();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView list = FilterItemFragment.this.recyclerView;
                // Only page 1 reports, and only while it is visible and reporting is not paused by
                // onCompleted. Once the list can scroll back left it is past its start, and every
                // further scroll event calls onItemRemoved again.
                if (currentIndex == 1 && !isHidden() && scrollEnabled && list != null && listener != null) {
                    boolean canScrollHorizontally = list.canScrollHorizontally(-1); //判断recyclerView是否可以向左滚动
                    if (canScrollHorizontally) {
                        listener.onItemRemoved(currentIndex);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

    @Override
    public void bindPlayer(VirtualVideoView vvv, VirtualVideo vv) {

    }

    @Override
    public Object getValue(int pos, boolean forScene) {
        // Scrolls to pos and checks it, then returns that item. Returns null while the view is not
        // built.
        setFlag(pos, false);
        if (adapter != null){
            adapter.setCheckedItem(pos);
            return adapter.getItem(pos);
        }
        return null;
    }

    @Override
    public void onStatusChanged(int pending) {
        if (adapter != null){
            // pending is used as an id: findPositionById maps it to a position, which is then
            // checked and scrolled to.
            adapter.setCheckedItem(adapter.findPositionById(pending));
            setFlag(adapter.getSelectedPosition(), false);
        }
    }

    @Override
    public void onProgress(int pos) {
        if (adapter == null) return;
        if (recyclerView == null) return;
        WebFilterInfo item = adapter.getItem(pos);
        // The download starts only if the row is laid out. For an off-screen position no holder is
        // found and nothing happens.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
        if (holder != null) {
            FilterDataAdapter.FilterLookupHolder lookupHolder = (FilterDataAdapter.FilterLookupHolder) holder;
            adapter.startDownload(pos, item, lookupHolder);
        }
    }

    @Override
    public void onError(int type) {
        DialogToastUtils.dismissProgress();
        hidePageLoading();
        // When items are already shown, an error message is enough; an empty list is replaced by
        // the network view instead.
        if (adapter != null && adapter.getItemCount() != 0) {
            MessageUtils.showError(type);
        } else {
            showNetworkView();
        }
    }

    @Override
    public void onSortListLoaded(List<? extends ISortApi> list) {

    }

    @Override
    public void onFilterListLoaded(List<? extends WebFilterInfo> list, boolean init) {
        // Results can arrive after the activity is gone, and returning early keeps views of a
        // destroyed activity untouched.
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) return;
        hidePageLoading();

        if (adapter != null) {
            // the first page starts with a "none" entry
            if (currentIndex == 0) {
                ((List) list).add(0, new WebFilterInfo(0, R.drawable.svg_editor_disable_24dp, getString(R.string.text_txt_none)));
            }
            adapter.updateItems(true, (List) list, -1, init);
        }

        if (listener != null) {
            // The callback receives the adapter's whole item list, including any "none" entry
            // added above.
            listener.setItems(currentIndex, (ArrayList) adapter.getItems());
        }

        // An empty result after the update shows the empty view.
        if (adapter!= null && adapter.getItemCount() != 0) {
            setEmptyViewShow(false);
        } else {
            showEmptyView();
        }

    }

    @Override
    public void setFlag(int pos, boolean forScene) {
        scrollTo(pos, forScene, false);
    }

    public void scrollTo(int pos, boolean forScene, boolean byTouch) {
        if (recyclerView != null){
            // Scrolls made by code turn reporting back on. Touch scrolls, such as the one from
            // onCompleted, leave the flag as it is.
            if (!byTouch) {
                scrollEnabled = true;
            }
            recyclerView.scrollToPosition(pos);
        }
    }

    public void setListener(TimelineCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted() {
        if (adapter == null) return;
        // Reporting is turned off first so the jump does not trigger onItemRemoved. With 12 items
        // the list scrolls to position 11.
        scrollEnabled = false;
        scrollTo(adapter.getItemCount() - 1, false, true);
    }

    @Override
    public int getTrackIndex(int pos) {
        if (adapter != null){
            // Here pos is an id and the result is its adapter position, or -1 when there is no
            // adapter.
            return adapter.findPositionById(pos);
        }
        return -1;
    }

    @Override
    public boolean setTrackEnabled(String id, boolean enabled) { return false; }

    @Override
    public boolean hasTrack(String id, int pos) {
        if (adapter != null) {
            // When id matches this page's category, pos becomes checked; otherwise -1 clears the
            // check. The list then scrolls to the selected position, and the same match is
            // returned.
            adapter.setCheckedItem(id != null && sortApi != null && id.equals(sortApi.getId()) ? pos : -1);
            setFlag(adapter.getSelectedPosition(), false);
        }

        return id != null && sortApi != null && id.equals(sortApi.getId());
    }

    @Override
    public void onDataChanged(int pos, Object obj) {

    }

}
