/*
 * Shows the stickers of one category, given as sortApi, fetched in a single request and laid out
 * as a row or a four-column grid, and exposes them to a timeline host. onViewCreated calls
 * loadData when the network is up and the list is empty; otherwise it shows the network view.
 * loadData posts this fragment as a Runnable 1.5 s ahead and sends the request. Every presenter
 * reply (showSortList, showStickerList or showError) removes that Runnable, so the loading page
 * appears only for slow replies. Results fill the adapter and go to callback.setItems under
 * currentIndex; the host then selects, scrolls and drives downloads through the PlayerCallback
 * methods.
 */
package com.cylerix.function.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.function.sticker.adapter.StickerDataAdapter;
import com.cylerix.model.ISortApi;
import com.cylerix.model.StickerMode;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.permission.MessageUtils;
import app.sticker.view.SortStickerView;
import app.sticker.presenter.StickerStorePresenter;
import app.editor.host.ItemListener;
import app.media.DialogToastUtils;
import app.editor.log.DeviceUtil;

/**
 * Runnable serves only the delayed loading page posted in loadData and run.
 */
public class StickerItemFragment extends BaseFragment<SortStickerView> implements SortStickerView.SortStickerCallback, PlayerCallback, Runnable {

    public RecyclerView     recyclerView;
    public StickerDataAdapter  adapter;
    public TimelineCallback callback;
    public int              currentIndex = -1;
    public ISortApi         sortApi;
    public int              orientation  = LinearLayoutManager.HORIZONTAL;
    /**
     * Created in initViews but hidden right away; its click handler passes sortApi to the host
     * through setSorter.
     */
    public TextView         tvAdd;

    /**
     * The keys written here must match the ones onAttach reads back.
     */
    public static StickerItemFragment newInstance(ISortApi sortApi, int index, int orientation) {
        StickerItemFragment fragment = new StickerItemFragment();
        Bundle                args     = new Bundle();
        args.putParcelable("sort_api", sortApi);
        args.putInt("current_index", index);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public SortStickerView bindPresenter() {
        return new StickerStorePresenter(this);
    }

    public void setCallback(TimelineCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bindPlayer(VirtualVideoView player, VirtualVideo virtualVideo) {

    }

    /**
     * status is a pid: -1 clears the selection, and any other value is mapped through indexOfPid
     * before it is selected.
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
     * is cleared. The return value tells whether the track belongs to this category.
     */
    @Override
    public boolean hasTrack(String trackId, int pid) {
        if (adapter != null) {
            adapter.selectPosition(trackId != null && trackId.equals(sortApi.getId()) ? pid : -1);
        }
        return trackId != null && sortApi != null && trackId.equals(sortApi.getId());
    }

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
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection2, container, false);
        initViews();
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends a request only while the adapter is empty. Without a network connection no request is
     * sent and the network view is shown instead.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DeviceUtil.isNetworkConnected(getSafeActivity())) {
            if (adapter == null || adapter.getItemCount() == 0) {
                loadData();
            }

        } else {
            showNetworkView();
        }
    }

    /**
     * Scrolls to index and always selects it, whatever refresh is, then returns the model at that
     * position.
     */
    @Override
    public Object getValue(int index, boolean refresh) {
        setFlag(index, false);
        if (adapter != null) {
            adapter.selectPosition(index);
            return adapter.getModeAt(index);
        }
        return null;
    }

    /**
     * Any position is tried, and downloadSticker runs only when a holder is bound to that
     * position; otherwise the call is skipped.
     */
    @Override
    public void onProgress(int position) {
        if (recyclerView.getLayoutManager() == null) {
            return;
        }
        recyclerView.getLayoutManager().findViewByPosition(position);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            adapter.downloadSticker(position, (StickerDataAdapter.StickerDataHolder) holder);
        }
    }

    /**
     * Scrolls to the last item when the host calls onCompleted.
     */
    @Override
    public void onCompleted() {
        setFlag(adapter.getItemCount() - 1, false);
    }

    public final void initViews() {

        recyclerView = (RecyclerView) $(R.id.rv_data);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new StickerDataAdapter(getContext(), true, false);
        adapter.setListener(new ItemListener() {
            @Override
            public void onItemSelected(int pid) {
                if (callback != null) {
                    callback.onItemUpdated(pid, null, null);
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
        tvAdd = (TextView) $(R.id.tvAdd);
        // The label is the add-button text followed by the category name in double quotes, so a
        // category named Cats yields that text then "Cats".
        tvAdd.setText(String.format("%s\"%s\"", getString(R.string.index_btn_add), sortApi.getName()));
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is reported only when a host is attached to receive the
                // category.
                if (callback != null) {
                    AgentEvent.report("stickers_add");
                    callback.setSorter(sortApi);
                }
            }
        });
        tvAdd.setVisibility(View.GONE);
    }

    /**
     * Always asks for page 1, because this list has no paging. It needs mRoot and sortApi, so it
     * can run only after onCreateView.
     */
    public final void loadData() {
        // show the page loading only if the request takes longer than 1.5 s
        mRoot.postDelayed(this, 1500L);
        getSupportPresenter().loadStickersByType(sortApi.getId(), 1);
    }

    /**
     * Runs from mRoot's message queue 1.5 s after loadData, unless a presenter reply has removed
     * it first.
     */
    @Override
    public void run() {
        showPageLoading();
    }

    /**
     * Only cancels the pending loading page and hides it; the sort list itself is not shown here.
     */
    @Override
    public void showSortList(List sorts, boolean isRefresh, boolean complete, boolean fromCache, int status) {
        mRoot.removeCallbacks(this);
        hidePageLoading();
    }

    /**
     * Closes any progress dialog and cancels the delayed loading page before touching the list.
     * isRefresh goes unchanged to replaceItems, and a null or empty result keeps the current
     * items.
     */
    @Override
    public void showStickerList(List<? extends StickerMode> stickers, boolean isRefresh) {
        DialogToastUtils.dismissProgress();
        mRoot.removeCallbacks(this);
        hidePageLoading();
        if (stickers != null && stickers.size() > 0) {
            adapter.replaceItems((ArrayList<StickerMode>) stickers, -1, isRefresh);

        }
        if (callback != null) {
            callback.setItems(currentIndex, adapter.getModes());
        }
        // The empty view follows the adapter's total count.
        if (adapter == null || adapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            setEmptyViewShow(false);
        }
    }

    /**
     * With items already shown, only a message appears and the list stays in place; an empty list
     * switches to the network view.
     */
    @Override
    public void showError(int type) {
        DialogToastUtils.dismissProgress();
        mRoot.removeCallbacks(this);
        hidePageLoading();
        if (adapter == null || adapter.getItemCount() == 0) {
            showNetworkView();
        } else {
            MessageUtils.showError(type);
        }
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
