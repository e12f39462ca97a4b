/*
 * Shows one sticker category in a row or a 4-column grid, loaded once through the presenter, and
 * passes taps and presses to an EditCallback. onViewCreated starts the load only when the network
 * check passes and the list is empty; otherwise it shows the network view. scheduleLoad posts this
 * Runnable to run 1.5 seconds later and then asks the presenter for page 1, so the page-loading
 * view appears only if no answer or failure has removed that post by then. Results arrive in
 * onStickersLoaded or onStickerLoadFailed, and the add button is built but left hidden.
 */
package com.pelvovik.sticker;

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
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.sticker.adapter.StickerDataAdapter;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;

import lib.common.base.util.ErrorHandler;
import lib.editor.listener.EditCallback;
import lib.editor.listener.SortPageListener;
import lib.editor.callback.AdapterItemListener;
import lib.editor.mvp.presenter.StickerItemPresenter;
import lib.editor.mvp.presenter.impl.StickerItemPresenterImpl;
import lib.editor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerItemFragment extends BaseFragment<StickerItemPresenter>
        implements StickerItemPresenter.StickerItemView, SortPageListener,Runnable {

    public RecyclerView recyclerView;
    public int currentIndex = -1;
    public int orientation = RecyclerView.HORIZONTAL;
    public StickerDataAdapter adapter;

    public ISortApi sortApi;

    public EditCallback callback;

    /**
     * The label is the add text from resources followed by the sort name in double quotes;
     * initViews sets the button to GONE at the end.
     */
    public TextView addButton;

    public static StickerItemFragment newInstance(ISortApi style, int index, int orientation) {
        StickerItemFragment oneFragment = new StickerItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("sort_api", style);
        args.putInt("current_index", index);
        args.putInt("orientation", orientation);
        oneFragment.setArguments(args);
        return oneFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection2, container, false);
        initViews();
        return mRoot;
    }

    /**
     * sortApi is read here for the button label, so the arguments must include a sort before the
     * view is built.
     */
    public final void initViews() {
        recyclerView = $(R.id.rv_data);
        if (orientation == RecyclerView.HORIZONTAL) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new StickerDataAdapter(getContext(), false, true, false);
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
                    // Only the position is reported here; style and data are passed as null.
                    callback.onItemPressed(position, null, null);
                }
            }

            @Override
            public void onItemClickVip(Object data) {

            }
        });
        recyclerView.setAdapter(adapter);
        addButton = $(R.id.tvAdd);
        addButton.setText(String.format("%s\"%s\"", getString(R.string.index_btn_add), sortApi.getName()));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    // Reports the "stickers_add" event and then asks the callback to add this
                    // sort.
                    AgentEvent.report("stickers_add");
                    callback.onAddSort(sortApi);
                }
            }
        });
        addButton.setVisibility(View.GONE);
    }

    @Override
    public StickerItemPresenter bindPresenter() {
        return new StickerItemPresenterImpl(this);
    }

    /**
     * A network check result of 0 leads to the network view, and no load is started.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (CoreUtils.checkNetworkInfo(getContext()) != 0) {
            if(adapter==null||adapter.getItemCount()==0){
                scheduleLoad();
            }
        } else {
            showNetworkView();
        }
    }

    /**
     * The delayed post comes before the request, so a presenter that answers at once still removes
     * it in its result method.
     */
    public final void scheduleLoad() {
        mRoot.postDelayed(this,1500);
        getSupportPresenter().loadStickers(sortApi.getId(),1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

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
     * Only cancels the delayed loading view and hides the loading state; this method adds no
     * items, which arrive through onStickersLoaded.
     */
    @Override
    public void onListLoaded(List result, boolean clear, boolean hasMore, boolean fullList, int sortIndex) {
        mRoot.removeCallbacks(this);
        hidePageLoading();
    }

    @Override
    public void onStickerLoadFailed(int errorCode) {
        DialogUtils.dismissLoading();
        // Removing the post stops the loading view from appearing after the failure has been
        // handled.
        mRoot.removeCallbacks(this);
        hidePageLoading();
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
     * Moves the highlight whether or not isClick is set, then returns the style at that position.
     */
    @Override
    public Object selectItem(int position, boolean isClick) {
        scrollToPosition(position, false);
        if (null != adapter) {
            adapter.setSelectedPosition12(position);
            return adapter.getStyle(position);
        }
        return null;
    }

    @Override
    public boolean containsType(String typeId, boolean isCloud) {
        return false;
    }

    /**
     * Highlights currentIndex only when sortId equals this page's category id, otherwise clears it
     * with -1; returns whether this page owns the sort.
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
     * The adapter needs the view holder for the position, so a position with no bound holder is
     * skipped.
     */
    @Override
    public void downloadItem(int position) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager != null) {
            recyclerView.getLayoutManager().findViewByPosition(position);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if(holder!=null)adapter.startStickerDownload(position, (StickerDataAdapter.StickerDataHolder) holder);
        }
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * clearData is passed on to setData. A null or empty list leaves the adapter unchanged, but
     * the callback still receives the current list and the empty-view state is updated.
     */
    @Override
    public void onStickersLoaded(List<? extends StyleInfo> list, boolean clearData) {
        DialogUtils.dismissLoading();
        mRoot.removeCallbacks(this);
        hidePageLoading();
        if (list != null && list.size() > 0) {
            adapter.setData((ArrayList<StyleInfo>) list,-1,clearData);
        }
        if (callback != null) callback.onStylesLoaded(currentIndex, adapter.getStyleList());
        if(adapter!=null&&adapter.getItemCount()!=0){
            setEmptyViewShow(false);
        }else{
            showEmptyView();
        }
    }

    /**
     * Runs 1.5 seconds after scheduleLoad unless a load result or failure removed it first.
     */
    @Override
    public void run() {
        showPageLoading();
    }
}
