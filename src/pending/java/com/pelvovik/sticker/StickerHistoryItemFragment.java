/*
 * Shows the sticker history list in a row or a 4-column grid. The list comes from one direct
 * presenter call with no paging or refresh. initViews fills the list right away, and a tap creates
 * a sort whose id is the tapped item's own category and passes it to the callback. The
 * SortPageListener methods move the highlight through the adapter's updateSelection, and this page
 * claims only the one fixed sort id checked in selectSort.
 */
package com.pelvovik.sticker;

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
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.sticker.adapter.StickerHistoryAdapter;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import lib.editor.listener.EditCallback;
import lib.editor.listener.SortPageListener;
import lib.editor.callback.AdapterItemListener;
import lib.editor.mvp.presenter.StickerHistoryPresenter;
import lib.editor.mvp.presenter.impl.StickerHistoryPresenterImpl;

import java.util.ArrayList;

public class StickerHistoryItemFragment extends BaseFragment<StickerHistoryPresenter> implements StickerHistoryPresenter.StickerHistoryView, SortPageListener {

    public RecyclerView recyclerView;
    public int currentIndex = -1;
    public EditCallback callback;

    public StickerHistoryAdapter adapter;

    public int orientation = RecyclerView.HORIZONTAL;

    /**
     * No sort is passed in; each tapped item supplies its own category instead.
     */
    public static StickerHistoryItemFragment newInstance(int index, int orientation) {
        StickerHistoryItemFragment oneFragment = new StickerHistoryItemFragment();
        Bundle args = new Bundle();
        args.putInt("current_index", index);
        args.putInt("orientation", orientation);
        oneFragment.setArguments(args);
        return oneFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection5, container, false);
        initViews();
        return mRoot;
    }

    public final void initViews() {
        recyclerView = $(R.id.rv_data);
        if (orientation == RecyclerView.HORIZONTAL) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new StickerHistoryAdapter(getContext());
        adapter.setOnItemClickListener(new AdapterItemListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // Only StyleInfo items are passed on, each with a new sort built from the item's
                // category.
                if (callback != null&&data instanceof StyleInfo) {
                    ISortApi sortApi = new ISortApi();
                    sortApi.setId(((StyleInfo) data).category);
                    callback.onItemSelected(position, data, sortApi,false);
                }
            }

            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }

            @Override
            public void onClickDown(int position) {

            }

            @Override
            public void onItemClickVip(Object data) {

            }
        });
        recyclerView.setAdapter(adapter);
        // Runs inside onCreateView, so the callback hears about the list only if setCallback was
        // called before the view was built.
        loadData();
    }

    @Override
    public StickerHistoryPresenter bindPresenter() {
        return new StickerHistoryPresenterImpl(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A null or empty history leaves the adapter's old items in place; the empty view shows only
     * when the adapter holds no items.
     */
    public void loadData() {
        ArrayList<StyleInfo> list = getSupportPresenter().getHistoryList();
        if (list != null && list.size() > 0) {
            adapter.setStyles(list);
        }
        if (callback != null) callback.onStylesLoaded(currentIndex, adapter.getStyles());
        if (adapter != null && adapter.getItemCount() != 0) {
            setEmptyViewShow(false);
        } else {
            showEmptyView();
        }
    }

    @Override
    public void setPlayer(VirtualVideoView mediaPlayer, VirtualVideo virtualVideo) {

    }

    @Override
    public void updateItem(int position, Object styleInfo) {

    }


    @Override
    public void scrollToPosition(int position, boolean smooth) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Moves the highlight whether or not isClick is set, then returns the style at that position.
     */
    @Override
    public Object selectItem(int position, boolean isClick) {
        scrollToPosition(position, false);
        if (adapter != null) {
            adapter.updateSelection(position);
            return adapter.getStyle(position);
        }
        return null;
    }

    @Override
    public boolean containsType(String typeId, boolean isCloud) {
        return false;
    }

    /**
     * Compares against a fixed id instead of an argument, so every instance answers the same way.
     * For example, sortId "10001" with currentIndex 3 highlights position 3 and returns true,
     * while any other id clears the highlight and returns false.
     */
    @Override
    public boolean selectSort(String sortId, int currentIndex) {
        if (adapter != null) {
            adapter.updateSelection(sortId != null && sortId.equals("10001") ? currentIndex : -1);
        }
        return sortId != null && sortId.equals("10001");
    }

    @Override
    public int getPositionByStyleId(int styleId) {
        if (null != adapter) {
            return adapter.indexOfPid(styleId);
        }
        return -1;
    }

    /**
     * A style id of -1 clears the highlight; any other id is looked up through indexOfPid.
     */
    @Override
    public void selectStyle(int styleId) {
        if (null != adapter) {
            if (styleId == -1) {
                adapter.updateSelection(-1);
            } else {
                int position = adapter.indexOfPid(styleId);
                adapter.updateSelection(position);
            }
        }
    }

    @Override
    public void scrollToLast() {
        scrollToPosition(adapter.getItemCount()-1, false);
    }

    @Override
    public void downloadItem(int position) {

    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads only the index and orientation, because this page receives no sort; missing keys read
     * as 0.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentIndex = bundle.getInt("current_index");
            orientation = bundle.getInt("orientation");
        }
    }
}
