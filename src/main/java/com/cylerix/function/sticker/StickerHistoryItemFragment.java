/*
 * Shows the recent stickers that the presenter returns synchronously, in a row or a four-column
 * grid, and reports them to a timeline host. initViews builds the list and loads it at once
 * through loadData. loadData fills the adapter, passes its items to callback.setItems under
 * currentIndex and toggles the empty view. The host selects and locates items through the
 * PlayerCallback methods, which treat the track id "10001" as this list. Item edits are forwarded
 * with a category built from each sticker's own category field, because this list carries no
 * sortApi of its own.
 */
package com.cylerix.function.sticker;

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
import com.cylerix.function.sticker.adapter.StickerHistoryAdapter;
import com.cylerix.model.ISortApi;
import com.cylerix.model.StickerMode;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.sticker.view.RecentStickerView;
import app.sticker.presenter.RecentStickerPresenter;
import app.editor.host.ItemListener;

public class StickerHistoryItemFragment extends BaseFragment<RecentStickerView>
        implements RecentStickerView.RecentStickerUi, PlayerCallback {

    public RecyclerView     recyclerView;
    public StickerHistoryAdapter adapter;
    public TimelineCallback callback;
    /**
     * Slot under which this list is reported to callback.setItems; stays -1 until onAttach reads
     * it from the arguments.
     */
    public int              currentIndex = -1;
    public int              orientation  = LinearLayoutManager.HORIZONTAL;

    /**
     * Takes no category, unlike the other sticker lists; only the slot index and orientation are
     * stored.
     */
    public static StickerHistoryItemFragment newInstance(int index, int orientation) {
        StickerHistoryItemFragment fragment = new StickerHistoryItemFragment();
        Bundle                args     = new Bundle();
        args.putInt("current_index", index);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public RecentStickerView bindPresenter() {
        return new RecentStickerPresenter(this);
    }

    public void setCallback(TimelineCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bindPlayer(VirtualVideoView player, VirtualVideo virtualVideo) {

    }

    /**
     * status is a pid: -1 clears the selection, and any other value is converted to a position
     * with findPositionByPid.
     */
    @Override
    public void onStatusChanged(int status) {
        if (adapter != null) {
            if (status == -1) {
                adapter.setSelectedIndex(-1);
            } else {
                adapter.setSelectedIndex(adapter.findPositionByPid(status));
            }
        }
    }

    @Override
    public boolean setTrackEnabled(String trackId, boolean enable) {
        return false;
    }

    /**
     * Only the fixed track id "10001" belongs to this list. On a match, pid is selected directly
     * as a position; otherwise the selection is cleared.
     */
    @Override
    public boolean hasTrack(String trackId, int pid) {
        if (adapter != null) {
            adapter.setSelectedIndex(trackId != null && trackId.equals("10001") ? pid : -1);
        }
        return trackId != null && trackId.equals("10001");
    }

    /**
     * Returns -1 before initViews has created the adapter.
     */
    @Override
    public int getTrackIndex(int pId) {
        if (adapter != null) {
            return adapter.findPositionByPid(pId);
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
            currentIndex = args.getInt("current_index");
            orientation = args.getInt("orientation");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection5, container, false);
        initViews();
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Scrolls to index and always selects it, whatever refresh is, then returns the item at that
     * position.
     */
    @Override
    public Object getValue(int index, boolean refresh) {
        setFlag(index, false);
        if (adapter != null) {
            adapter.setSelectedIndex(index);
            return adapter.getItem(index);
        }
        return null;
    }

    @Override
    public void onProgress(int position) {

    }

    /**
     * Scrolls to the last item when the host calls onCompleted.
     */
    @Override
    public void onCompleted() {
        setFlag(adapter.getItemCount() - 1, false);
    }

    /**
     * Loads data here inside onCreateView, because the presenter answers synchronously and there
     * is no refresh layout to trigger a load. If setCallback has not been called yet, setItems is
     * skipped for this load.
     */
    public final void initViews() {

        recyclerView = (RecyclerView) $(R.id.rv_data);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new StickerHistoryAdapter(getContext());
        adapter.setListener(new ItemListener() {
            @Override
            public void onItemSelected(int pid) {

            }

            @Override
            public boolean isItemValid(int index) {
                return false;
            }

            @Override
            public void onItemChanged(int pid, Object data) {
                // Data that is not a StickerMode is dropped.
                if (callback != null && data instanceof StickerMode) {
                    // Builds a fresh ISortApi carrying only the sticker's category as its id, so
                    // the host can file the change under that category.
                    ISortApi cat = new ISortApi();
                    cat.setId(((StickerMode) data).category);
                    callback.onItemSorted(pid, data, cat, false);
                }
            }

            @Override
            public void onItemAdded(Object o) {

            }
        });
        recyclerView.setAdapter(adapter);
        loadData();
    }

    /**
     * A null or empty result leaves the adapter's current items in place rather than clearing
     * them.
     */
    public void loadData() {
        ArrayList<StickerMode> datas = getSupportPresenter().loadRecentStickers();
        if (datas != null && datas.size() > 0) {
            adapter.setItems(datas);
        }
        if (callback != null) {
            callback.setItems(currentIndex, adapter.getItems());
        }
        // The empty view follows the adapter's count, not the result of this load.
        if (adapter == null || adapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            setEmptyViewShow(false);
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
