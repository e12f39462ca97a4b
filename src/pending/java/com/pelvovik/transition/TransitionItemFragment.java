/*
 * Shows one category page of transitions in a RecyclerView and reports clicks, loaded data and
 * scrolling to the EditCallback set through setListener. The arguments that newInstance writes are
 * read back in onAttach, so sortApi, currentIndex and orientation are set before onCreateView
 * builds the list and starts loading. Loaded lists come back from the presenter created in
 * bindPresenter through onNetRefresh or onNetError. A category whose id is "0" skips the presenter
 * and is filled here instead. Outside callers select items, scroll and update the seek bar through
 * the SortPageListener methods, and several of them work through TransitionAdapter's selected
 * position.
 */
package com.pelvovik.transition;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.transition.adapter.TransitionAdapter;
import com.pelvovik.ui.CircularProgressView;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import core.common.app.error.ErrorHandler;
import core.edit.listener.AdapterItemListener;
import core.edit.page.EditCallback;
import core.edit.page.SortPageListener;
import core.edit.transition.contract.TransitionContract;
import core.edit.transition.contract.presenter.TransitionPresenter;
import core.edit.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class TransitionItemFragment extends BaseFragment<TransitionContract> implements SortPageListener, TransitionContract.View {
    public TransitionAdapter adapter;
    public RecyclerView recyclerView;
    public EditCallback listener;
    public ISortApi sortApi;
    /**
     * Page index within the category pager, and -1 until onAttach reads it. Index 0 gets the
     * prepended "none" entry, and only index 1 reports scrolling in onScrolled.
     */
    public int currentIndex = -1;
    /**
     * 0 gives a single-row linear list, and any other value gives a four-column grid.
     */
    public int orientation = 0;
    /**
     * scrollToEnd clears this so that its jump does not trigger onPageScrolled. A later
     * scrollToItem call sets it back to true.
     */
    public boolean needScroll = true;

    @Override
    public TransitionContract bindPresenter() {
        return new TransitionPresenter(this);
    }


    public final void initView() {
        recyclerView = $(R.id.rv_data);
        if (0 == orientation) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }

        // currentIndex is passed as the adapter's flag, and the flag picks the background color of
        // the item text.
        adapter = new TransitionAdapter(getContext(), currentIndex);
        adapter.setOnItemClickListener(new AdapterItemListener<Object>() {
            @Override
            public void onItemClick(int position, Object data) {
                if (position == -1) {
                    return;
                }
                if (listener != null) {
                    listener.onItemSelected(position, data, sortApi, false);
                }
            }

            @Override
            public void onClickDown(int position) {

            }

            @Override
            public void onItemClickVip(Object data) {

            }

            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reports only for the page at index 1, only while it is visible and not after a
                // scrollToEnd jump. It also needs the list to have moved off its start, so that it
                // can still scroll left.
                if (currentIndex == 1 && !isHidden() && needScroll && TransitionItemFragment.this.recyclerView.canScrollHorizontally(-1)) {
                    listener.onPageScrolled(currentIndex);
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortApi = bundle.getParcelable("sort_api");
            // Bundle.getInt returns 0 for a missing key, so a missing index becomes page 0, not
            // -1.
            currentIndex = bundle.getInt("current_index");
            orientation = bundle.getInt("orientation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_item_transition, container, false);
        initView();
        // A category id of "0" gets an empty list without a request. On page 0, onNetRefresh turns
        // that list into just the "none" entry. An empty id loads nothing and shows no loading
        // state.
        if (sortApi.getId().equals("0")) {
            List<TransitionInfo> list = new ArrayList<>();
            onNetRefresh(list, true);
        } else {
            if (!TextUtils.isEmpty(sortApi.getId())) {
                showPageLoading();
                // Asks the presenter for this category, passing 1 and the page index. The result
                // comes back through onNetRefresh or onNetError.
                getSupportPresenter().loadData(sortApi, 1, currentIndex);
            }
        }
        return mRoot;
    }

    @Override
    public void onNetRefresh(List<? extends TransitionInfo> list, boolean isRefresh) {
        hidePageLoading();
        // the first category starts with a "none" entry
        if(currentIndex == 0) {
            TransitionInfo transitionInfo = new TransitionInfo(R.drawable.svg_editor_disable_24dp, getString(R.string.text_txt_none));
            ((ArrayList) list).add(0, transitionInfo);
        }
        // On a refresh, -1 clears any selection. When isRefresh is false, the items are appended
        // to the ones already shown.
        adapter.replaceItems((List) list, -1, isRefresh);
        // The extra full rebind is posted to the view's message queue, so it runs after this
        // method returns.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
            }
        });
        if (listener != null) {
            listener.onDataLoaded(currentIndex, (ArrayList) list);
        }
        // The empty view depends on the adapter's total count, so on page 0 the prepended entry
        // alone is enough to hide it.
        if(adapter == null || adapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            setEmptyViewShow(false);
        }
    }


    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        refreshAdapter();
    }

    @Override
    public void onNetError(int errorId) {
        DialogUtils.dismissLoading();
        hidePageLoading();
        // If items are already on screen, the error is only reported and the list stays. If
        // nothing is loaded, the network view takes the page.
        if (adapter != null && adapter.getItemCount() != 0) {
            ErrorHandler.showError(errorId);
        } else {
            showNetworkView();
        }
    }

    @Override
    public void onUpdateDownLoadProgress(String sortId, int resourceId, int progress) {
        // Ignored unless sortId matches this page's category id.
        if (sortApi!=null && null!=sortApi.getId() && sortApi.getId().equals(sortId)) {
            if (null != recyclerView) {
                // resourceId is used as an adapter position. An item with no laid-out view is
                // skipped.
                View itemView = recyclerView.getLayoutManager().findViewByPosition(resourceId);
                if (itemView == null) {
                    return;
                }
                CircularProgressView circularProgressView = itemView.findViewById(R.id.view_progress);
                circularProgressView.setProgress(progress);
                // Only exactly 100 hides the progress ring, so a value of 99 leaves it visible.
                if (progress == 100) {
                    circularProgressView.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void selectResource(int resourceId) {
        if (adapter != null) {
            // The resource id is mapped to an adapter position first. An unknown id gives -1,
            // which leaves no item selected.
            adapter.setSelectedPosition(adapter.findPositionById(resourceId));
            scrollToItem(adapter.getSelectedPosition(), false);
        }
    }

    @Override
    public void onResourceChanged(int resourceId) {

    }

    /**
     * The argument keys must match the ones read in onAttach. currentIndex is the page's position
     * in the pager.
     */
    public static TransitionItemFragment newInstance(String type, String url, ISortApi sortApi, int currentIndex, int orientation) {
        TransitionItemFragment transitionItemFragment = new TransitionItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("data_url", url);
        bundle.putParcelable("sort_api", sortApi);
        bundle.putInt("current_index", currentIndex);
        bundle.putInt("orientation", orientation);
        transitionItemFragment.setArguments(bundle);
        return transitionItemFragment;
    }

    @Override
    public boolean updateSeekBar(String sortId, boolean isVideo) {
        // Returns true only when sortId is this page's category. This lets
        // TransitionPageAdapter.dispatchSortUpdate stop at the first match.
        if (!sortApi.getId().equals(sortId)) {
            return false;
        }
        adapter.setShowSeekBar(isVideo);
        return true;
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }


    @Override
    public int getPositionById(int id) {
        if (adapter != null) {
            return adapter.findPositionById(id);
        }
        return -1;
    }

    @Override
    public void onSortListLoaded(List<? extends ISortApi> list) {

    }


    /**
     * A false needScroll, which scrollToItem passes, turns page-scroll reports back on.
     * scrollToEnd passes true, so the flag it cleared stays cleared.
     */
    public void scrollToPosition(int position, boolean current, boolean needScroll) {
        if (null != recyclerView) {
            if (!needScroll)
                this.needScroll = true;
            recyclerView.scrollToPosition(position);
        }

    }

    @Override
    public void setVirtualVideo(VirtualVideoView vvv, VirtualVideo virtualVideo) {

    }

    @Override
    public void scrollToEnd() {
        if (adapter == null) {
            return;
        }
        needScroll = false;
        // With 12 items this scrolls to position 11. With no items the position is -1.
        scrollToPosition(adapter.getItemCount() - 1, false, true);
    }

    @Override
    public boolean selectInCategory(String categoryId, int resourceId) {
        if (adapter != null) {
            int selectPosition = -1;
            // resourceId is used directly as the adapter position. A different or null category
            // selects -1, so this page shows no selection.
            if (categoryId != null && categoryId.equals(sortApi.getId())) {
                selectPosition = resourceId;
            }
            adapter.setSelectedPosition(selectPosition);
            scrollToItem(adapter.getSelectedPosition(), false);
        }
        // The result only says whether the category belongs to this page, not whether a valid item
        // was selected.
        return categoryId != null && this.sortApi != null && categoryId.equals(sortApi.getId());
    }

    @Override
    public void scrollToItem(int resourceId, boolean current) {
        scrollToPosition(resourceId, current, false);
    }


    @Override
    public void onItemChanged(int categoryId, int resourceId) {

    }

    @Override
    public void updateItem(int categoryId, Object info) {

    }

    @Override
    public Object selectItem(int resourceId, boolean fromShare) {
        // resourceId is an adapter position here. getItem returns null when it is out of range.
        scrollToItem(resourceId, false);
        if (adapter != null) {
            adapter.setSelectedPosition(resourceId);
            return adapter.getItem(resourceId);
        }
        return null;
    }

    @Override
    public void applyTransition(int requestCode, TransitionInfo info) {

    }
}
