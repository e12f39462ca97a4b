/*
 * Shows one category of effects, described by an ISortApi, as a list or grid and passes the user's
 * picks to an EditCallback. newInstance stores the arguments, onAttach reads them back, and
 * onCreateView then runs setupList, which builds the layout manager and adapter and asks the
 * presenter to load. The presenter answers through onEffectsLoaded or onLoadFailed, which hide the
 * loading state and choose between the data, empty and network views. The host must call setPlayer
 * so the adapter's PlayerController can reach a preview player; until then it hands out null.
 */
package com.pelvovik.effect;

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
import com.pelvovik.effect.adapter.EffectsDataAdapter;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ISortApi;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import app.common.ui.util.ErrorHandler;
import app.editor.listener.EditCallback;
import app.editor.listener.SortPageListener;
import app.editor.effect.EffectPostTask;
import app.editor.effect.contract.EffectContract;
import app.editor.effect.contract.presenter.EffectPresenter;
import app.editor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectItemFragment extends BaseFragment<EffectContract> implements
        SortPageListener, EffectContract.EffectView {
    /**
     * 特效预览
     */
    private VirtualVideoView player;
    private VirtualVideo virtualVideo;

    private EffectsDataAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Stays -1 when no arguments bundle exists; it is given to the adapter and reported back in
     * onDataLoaded so the listener knows which page delivered the data.
     */
    private int currentIndex = -1;
    private ISortApi sortApi;
    /**
     * 0 selects a linear list and is also passed on as that manager's orientation; any other value
     * selects a four-column grid.
     */
    private int orientation = 0;
    private EditCallback listener;

    public static EffectItemFragment newInstance(ISortApi sort, int index, int orientation) {
        EffectItemFragment fragment = new EffectItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("sort_api", sort);
        bundle.putInt("current_index", index);
        bundle.putInt("orientation", orientation);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Arguments are read here, before onCreateView, so setupList sees the category, index and
     * orientation; without a bundle the field defaults remain.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (null != bundle) {
            sortApi = bundle.getParcelable("sort_api");
            currentIndex = bundle.getInt("current_index");
            orientation = bundle.getInt("orientation");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection2, container, false);
        setupList();
        return mRoot;
    }

    @Override
    public EffectContract bindPresenter() {
        return new EffectPresenter(this);
    }

    /**
     * Needs mRoot already inflated for the $ lookup, and sortApi set for the load request.
     */
    private void setupList() {
        recyclerView = $(R.id.rv_data);
        if (orientation == 0) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new EffectsDataAdapter(getContext(), currentIndex);
        adapter.setCheckable(true);
        adapter.setPlayerController(new EffectsDataAdapter.PlayerController() {
            @Override
            public VirtualVideoView getPlayer() {
                return player;
            }

            @Override
            public VirtualVideo getVirtualVideo() {
                return virtualVideo;
            }

            @Override
            public void onApplyText(int position, String text) {
                // Each callback forwards only while a listener is set, isRunning is true and this
                // fragment is not hidden, so a page that is not showing applies no selection.
                if (null != listener && isRunning && !isHidden()) {
                    listener.onTextSelected(position, null, text);
                }
            }

            @Override
            public void onApplyFilter(int position, EffectFilterInfo info) {
                if (null != listener && isRunning && !isHidden()) {
                    listener.onFilterSelected(position, info, sortApi, false);
                }
            }

            @Override
            public void onApplyPath(int position, String path, boolean isFitScreen) {
                if (null != listener && isRunning && !isHidden()) {
                    listener.onPathSelected(position, path, sortApi, isFitScreen);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        showPageLoading();
        getSupportPresenter().loadData(sortApi, 1);
    }

    public void refreshData() {
        notifyAdapterChanged();
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    /**
     * Despite the parameter name, the value is a filter id that the adapter maps to a row
     * position; the result is -1 while no adapter exists.
     */
    @Override
    public int getPositionByFilterId(int position) {
        int index = -1;
        if (null != adapter) {
            index = adapter.findPositionByFilterId(position);
        }
        return index;
    }

    @Override
    public void onFilterChanged(int filterId) {

    }

    @Override
    public void selectFilter(int index) {
        if (null != adapter) {
            // Converts the filter id to a row first, so callers never pass raw adapter positions
            // here.
            adapter.setSelectedPosition5(adapter.findPositionByFilterId(index));
        }
    }

    @Override
    public void scrollToEnd() {
        scrollToPosition(adapter.getItemCount() - 1, false);
    }

    @Override
    public void onEffectsLoaded(List<? extends EffectFilterInfo> list, boolean needCheck) {
        hidePageLoading();
        DialogUtils.dismissDialog();
        // A null or empty result leaves the adapter's current data as it is and skips notifying
        // the listener.
        if (null != list && list.size() > 0) {
            int type = -1;
            // The cast only works if the presenter delivers an ArrayList; any other List type
            // throws ClassCastException.
            adapter.setData((ArrayList<EffectFilterInfo>) list, type, needCheck);
            // Posting defers EffectPostTask until the RecyclerView has processed the new data.
            recyclerView.post(new EffectPostTask(this));
            if (null != listener) {
                listener.onDataLoaded(currentIndex, adapter.getFilterInfos());
            }
        }
        // The empty view depends on the adapter count, not on this response, so earlier items keep
        // the list visible after an empty load.
        if (adapter != null && adapter.getItemCount() != 0) {
            setEmptyViewShow(false);
        } else {
            showEmptyView();
        }
    }

    @Override
    public boolean selectById(String id, boolean needCheck) {
        return false;
    }

    @Override
    public void onSortsLoaded(List<? extends ISortApi> list) {

    }

    @Override
    public void setPlayer(VirtualVideoView player, VirtualVideo virtualVideo) {
        this.player = player;
        this.virtualVideo = virtualVideo;
    }

    @Override
    public void onAction(int action, Object data) {

    }

    @Override
    public VirtualVideoView getPlayer() {
        return player;
    }

    /**
     * Only a seek scrolls and moves the highlight; otherwise the item's info is returned with the
     * selection untouched, and null comes back when there is no adapter.
     */
    @Override
    public Object selectItem(int index, boolean fromSeek) {
        if (fromSeek)
            scrollToPosition(index, false);
        if (null != adapter) {
            if (fromSeek)
                adapter.setSelectedPosition5(index);
            return adapter.getFilterInfo(index);
        }
        return null;
    }

    @Override
    public boolean checkSelected(String id, int position) {
        if (null != adapter) {
            // If id equals the category id, the given row is highlighted, for example position 3
            // selects row 3; any mismatch or null sets -1 and clears the highlight, and the return
            // value reports the same test.
            adapter.setSelectedPosition5(null != id && null != sortApi && id.equals(sortApi.getId()) ? position : -1);
        }
        return null != id && null != sortApi && id.equals(sortApi.getId());
    }

    @Override
    public void scrollToPosition(int pos, boolean needCheck) {
        if (null != recyclerView) {
            recyclerView.scrollToPosition(pos);
        }
    }

    @Override
    public void onLoadFailed(int id) {
        DialogUtils.dismissDialog();
        hidePageLoading();
        // The network view replaces the page only when nothing is shown yet; with items present
        // the list stays and ErrorHandler receives the error id.
        if (null == adapter || adapter.getItemCount() == 0) {
            showNetworkView();
        } else {
            ErrorHandler.handle(id);
        }
    }
}
