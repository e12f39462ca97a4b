/*
 * Shows one category of effects, chosen by an ISortApi, as a horizontal strip or a four-column
 * grid and relays choices to a TimelineCallback. newInstance stores the category, starting index
 * and orientation in the arguments, and onAttach reads them back. onCreateView builds the list and
 * asks the presenter for the items; the presenter answers through onEffectsLoaded or onError. The
 * host then drives selection and scrolling through hasTrack, getValue, onStatusChanged and
 * onCompleted, which map its values onto adapter positions.
 */
package com.cylerix.function.effect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.function.effect.adapter.EffectsDataAdapter;
import com.cylerix.model.EffectFilterInfo;
import com.cylerix.model.ISortApi;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.permission.MessageUtils;
import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.media.DialogToastUtils;
import app.effect.sort.EffectSortContract;
import app.effect.sort.impl.EffectSortPresenter;

public class EffectItemFragment extends BaseFragment<EffectSortContract> implements PlayerCallback, EffectSortContract.SortView {

    public RecyclerView recyclerView;
    public EffectsDataAdapter adapter;
    /**
     * -1 means no item; replaced from the arguments in onAttach.
     */
    public int currentIndex = -1;
    public int orientation = LinearLayoutManager.HORIZONTAL;
    public TimelineCallback listener;
    public ISortApi sortApi;

    /**
     * The three values go into the fragment arguments so they survive re-creation of the fragment;
     * onAttach reads them back under the same keys.
     */
    public static EffectItemFragment newInstance(ISortApi api, int currentIndex, int orientation) {
        EffectItemFragment fragment = new EffectItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("sort_api", api);
        args.putInt("current_index", currentIndex);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // Without arguments the field defaults stay: no category, index -1 and a horizontal
        // layout.
        if (args != null) {
            sortApi = args.getParcelable("sort_api");
            currentIndex = args.getInt("current_index");
            orientation = args.getInt("orientation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection2, container, false);
        initView();
        return mRoot;
    }

    @Override
    public EffectSortContract bindPresenter() {
        return new EffectSortPresenter(this);
    }

    public final void initView() {
        recyclerView = $(R.id.rv_data);
        // Any orientation other than horizontal, not only vertical, gets the four-column grid.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new EffectsDataAdapter(getContext(), currentIndex);
        adapter.setSelectable(true);
        adapter.setListener(new EffectsDataAdapter.OnEffectActionListener() {
            @Override
            public void onEffectSelected(int type, String id, boolean applyToAll) {
                // Each adapter event is forwarded only while a listener is set and the fragment is
                // running and not hidden; otherwise the event is dropped.
                if (listener != null && isRunning && !isHidden()) {
                    listener.onItemSorted(type, id, sortApi, applyToAll);
                }
            }

            @Override
            public void onVipRequired(int type, EffectFilterInfo item) {
                if (listener != null && isRunning && !isHidden()) {
                    // Passes the item itself instead of an id, and always with applyToAll false.
                    listener.onItemSorted(type, item, sortApi, false);
                }
            }

            @Override
            public void onDownloadRequested(int type, String id) {
                if (listener != null && isRunning && !isHidden()) {
                    // Download requests go to onItemUpdated with a null second argument and the
                    // item id.
                    listener.onItemUpdated(type, null, id);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The loading view stays until the presenter answers through onEffectsLoaded or onError.
        showPageLoading();
        getSupportPresenter().loadEffects(sortApi, 1);
    }

    public void setListener(TimelineCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onEffectsLoaded(List<? extends EffectFilterInfo> items, boolean isAnim) {
        hidePageLoading();
        DialogToastUtils.dismissProgress();
        if (items != null && items.size() > 0) {
            // The list is cast to ArrayList, so the presenter must hand one over; -1 starts with
            // nothing selected. The refresh is posted, so it runs on a later pass of the UI
            // thread's message queue instead of now.
            adapter.setData((ArrayList<EffectFilterInfo>) items, -1, isAnim);
            recyclerView.post(this::refreshAdapter);

            if (listener != null) {
                // The host receives the starting index from the arguments together with the
                // adapter's data.
                listener.setItems(currentIndex, adapter.getData());
            }
        }
        // An empty or null result never calls setData, so earlier items stay in place and the
        // empty view shows only when the adapter holds nothing.
        if (adapter == null || adapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            setEmptyViewShow(false);
        }
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSortListLoaded(List<? extends ISortApi> sortList) {

    }

    @Override
    public boolean hasTrack(String sortId, int sortItemId) {
        if (adapter != null) {
            // A sortId matching this page's category selects sortItemId; any other id, or a null
            // id or category, clears the selection with -1. The return value repeats the same
            // match test.
            adapter.setSelectedIndex(sortId != null && sortApi != null && sortId.equals(sortApi.getId()) ? sortItemId : -1);
        }
        return sortId != null && sortApi != null && sortId.equals(sortApi.getId());
    }

    @Override
    public boolean setTrackEnabled(String sortId, boolean enabled) {
        return false;
    }

    @Override
    public void onError(int res) {
        DialogToastUtils.dismissProgress();
        hidePageLoading();
        // If items are already shown, a failure only shows a message and the list stays; with no
        // items, the page switches to the network view.
        if (adapter == null || adapter.getItemCount() == 0) {
            showNetworkView();
        } else {
            MessageUtils.showError(res);
        }
    }

    @Override
    public int getTrackIndex(int selected) {
        if (adapter != null) {
            return adapter.findPositionByPathHash(selected);
        }
        return -1;
    }

    @Override
    public Object getValue(int index, boolean isScroll) {
        // A scroll request both moves the list to index and selects it; otherwise the item is only
        // looked up.
        if (isScroll) {
            setFlag(index, false);
        }
        if (adapter != null) {
            if (isScroll) {
                adapter.setSelectedIndex(index);
            }
            return adapter.getItem(index);
        }
        return null;
    }

    @Override
    public void setFlag(int index, boolean smooth) {
        // smooth is ignored; the list always jumps straight to index.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onStatusChanged(int status) {
        if (adapter != null) {
            // status is mapped to a position through the adapter's hash lookup, and that position
            // becomes the selection.
            adapter.setSelectedIndex(adapter.findPositionByPathHash(status));
        }
    }

    @Override
    public void onDataChanged(int track, Object option) {

    }

    @Override
    public void bindPlayer(VirtualVideoView playerView, VirtualVideo videoEditor) {

    }

    @Override
    public void onCompleted() {
        // Jumps to the last item in the list.
        setFlag(adapter.getItemCount() - 1, false);
    }
}
