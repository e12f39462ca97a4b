/*
 * Shows the transitions that belong to one ISortApi as a scrolling list, and passes picks and
 * playback state between that list and the editor timeline. onAttach reads the arguments from
 * newInstance, and onCreateView builds the list. Items then arrive right away (id "0") or from
 * TransitionPresenter through onTransitionsLoaded, which fills both TransitionAdapter and the
 * TimelineCallback. Timeline calls such as hasTrack, onStatusChanged and getValue move the adapter
 * selection and scroll to it, while taps go back out through onItemSorted. The scroll listener,
 * scrollTo and onCompleted share the autoScroll flag, which controls when scrolling page 1 reports
 * onItemRemoved.
 */
package com.cylerix.function.transition;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.function.transition.adapter.TransitionAdapter;
import com.cylerix.model.ISortApi;
import com.cylerix.model.TransitionInfo;
import com.cylerix.view.CircularProgressView;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.permission.MessageUtils;
import app.transition.view.TransitionView;
import app.editor.host.ItemListener;
import app.media.DialogToastUtils;
import app.transition.presenter.TransitionPresenter;

public class TransitionItemFragment
        extends BaseFragment<TransitionView>
        implements PlayerCallback, TransitionView.TransitionViewCallback {
    public RecyclerView recyclerView;
    public TransitionAdapter adapter;
    public TimelineCallback pageListener;
    public ISortApi sortApi;

    /**
     * Page position in the pager, read from the arguments. Page 0 gets a leading "none" entry, and
     * page 1 is the only page whose scrolling reports onItemRemoved. It is also passed to
     * TransitionAdapter to pick the label colour.
     */
    public int currentIndex = -1;
    /**
     * Compared with RecyclerView.HORIZONTAL (0), so the default gives a horizontal list, and any
     * other value gives a four-column grid.
     */
    public int orientation = 0;
    /**
     * onCompleted clears this before its scroll to the end, and any scrollTo call with trackScroll
     * false sets it again. While it is false, scrolling does not call onItemRemoved.
     */
    public boolean autoScroll = true;

    @Override
    public TransitionView bindPresenter() {
        return new TransitionPresenter(this);
    }


    public final void initRecyclerView() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        if (orientation == RecyclerView.HORIZONTAL) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new TransitionAdapter(getContext(), currentIndex);
        adapter.setListener(new ItemListener<Object>() {
            @Override
            public void onItemChanged(int position, Object data) {
                // -1 stands for no position, so nothing is forwarded.
                if (position == -1) {
                    return;
                }
                if (pageListener != null) {
                    pageListener.onItemSorted(position, data, sortApi, false);
                }
            }

            @Override
            public void onItemAdded(Object item) {

            }

            @Override
            public void onItemSelected(int position) {

            }

            @Override
            public boolean isItemValid(int position) {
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
                // Runs on each scroll step of page 1 while it is visible and the list is no longer
                // at its left edge (canScrollHorizontally(-1) is true), so one gesture can report
                // several times.
                if (currentIndex == 1 && !isHidden() && autoScroll && TransitionItemFragment.this.recyclerView != null && pageListener != null &&
                        TransitionItemFragment.this.recyclerView.canScrollHorizontally(-1) && pageListener != null) {
                    pageListener.onItemRemoved(currentIndex);
                }
            }
        });
    }

    public static TransitionItemFragment newInstance(String mediaPath, String dataUrl, ISortApi sortApi, int index, int orientation) {
        TransitionItemFragment fragment = new TransitionItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", mediaPath);
        bundle.putString("data_url", dataUrl);
        bundle.putParcelable("sort_api", sortApi);
        bundle.putInt("current_index", index);
        bundle.putInt("orientation", orientation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A bundle missing a key gives 0 from getInt, which overrides the field defaults. With no
        // bundle at all, the fields keep their defaults and sortApi stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortApi = bundle.getParcelable("sort_api");
            currentIndex = bundle.getInt("current_index");
            orientation = bundle.getInt("orientation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_item_transition, container, false);
        initRecyclerView();
        // sortApi and its id must be non-null here, since both are dereferenced. Id "0" is filled
        // locally with an empty list (plus the "none" entry on page 0) instead of going to the
        // presenter, and an empty id loads nothing.
        if (sortApi.getId().equals("0")) {
            onTransitionsLoaded(new ArrayList<>(), true);
        } else if (!TextUtils.isEmpty(sortApi.getId())) {
            showPageLoading();
            // The presenter reports back through the TransitionViewCallback methods below, such as
            // onTransitionsLoaded.
            getSupportPresenter().loadTransitions(sortApi, 1, currentIndex);
        }
        return mRoot;
    }

    @Override
    public void onStatusChanged(int status) {
        if (adapter != null) {
            adapter.setSelectedPosition(adapter.findPositionById(status));
            setFlag(adapter.getSelectedPosition(), false);
        }
    }


    /**
     * scrollY is not used. Only trackScroll matters, and false sets autoScroll again before the
     * jump.
     */
    public void scrollTo(int index, boolean scrollY, boolean trackScroll) {
        if (recyclerView != null) {
            if (!trackScroll) {
                autoScroll = true;
            }
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public Object getValue(int value, boolean move) {
        setFlag(value, false);
        if (adapter == null) {
            return null;
        }
        adapter.setSelectedPosition(value);
        return adapter.getItem(value);
    }

    @Override
    public void onDataChanged(int number, Object data) {

    }


    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void bindPlayer(VirtualVideoView playerView, VirtualVideo virtualVideo) {

    }

    public void setPageListener(TimelineCallback listener) {
        this.pageListener = listener;
    }

    @Override
    public void onSortsLoaded(List<? extends ISortApi> list) {

    }

    @Override
    public void onTransitionDownloaded(int position, TransitionInfo info) {

    }

    @Override
    public void onDownloadError(long id, int index) {

    }

    @Override
    public void onDownloadProgress(String type, int id, int progress) {
        // Posting to the root view runs the update on the UI thread. Before onCreateView there is
        // no root and the update is dropped.
        if (mRoot == null) {
            return;
        }
        mRoot.post(() -> updateProgress(type, id, progress));
    }

    public void updateProgress(String type, int id, int progress) {
        // Only the page whose sortApi id equals type reacts, and id is used as an adapter
        // position.
        if (sortApi == null || sortApi.getId() == null || !sortApi.getId().equals(type)) {
            return;
        }
        if (recyclerView == null) {
            return;
        }

        // Only rows that are laid out get a progress update. Off-screen rows are skipped until
        // they are next bound.
        View view = recyclerView.getLayoutManager().findViewByPosition(id);
        if (view == null) {
            return;
        }
        CircularProgressView progressView = view.findViewById(R.id.view_progress);
        progressView.setProgress(progress);
        // At 100 the row is rebound with the "progress" payload, which hides its download badge.
        if (progress == 100) {
            adapter.notifyProgressChanged(id);
        }
    }

    @Override
    public void onCompleted() {
        if (adapter == null) {
            return;
        }
        // autoScroll is cleared so the scroll to the last item does not trigger onItemRemoved, and
        // trackScroll true keeps scrollTo from setting it again.
        autoScroll = false;
        scrollTo(adapter.getItemCount() - 1, false, true);
    }

    @Override
    public boolean hasTrack(String type, int value) {
        if (adapter != null) {
            // Example: with sortApi id "5", hasTrack("5", 3) selects position 3 and returns true,
            // while hasTrack("7", 3) sets the selection to -1 and returns false.
            adapter.setSelectedPosition(type != null && sortApi != null && type.equals(sortApi.getId()) ? value : -1);
            setFlag(adapter.getSelectedPosition(), false);
        }
        return (type != null) && sortApi != null && type.equals(sortApi.getId());
    }

    @Override
    public void onError(int errno) {
        DialogToastUtils.dismissProgress();
        hidePageLoading();
        // With nothing shown, the page switches to the network view. Otherwise the existing items
        // stay and only an error message appears.
        if (adapter == null || adapter.getItemCount() == 0) {
            showNetworkView();
        } else {
            MessageUtils.showError(errno);
        }
    }


    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTransitionsLoaded(List<? extends TransitionInfo> list, boolean clear) {
        hidePageLoading();
        // Page 0 gets a "none" entry at the front. The list must be a mutable ArrayList for this
        // insert and for the casts below.
        if (currentIndex == 0) {
            ((ArrayList<TransitionInfo>) list).add(0, new TransitionInfo(R.drawable.svg_editor_disable_24dp, getString(R.string.text_txt_none)));
        }
        // Selection resets to -1 when clear is true; otherwise the items are appended.
        adapter.setItems((List<TransitionInfo>) list, -1, clear);
        // A second full refresh is posted after the adapter's own notification.
        recyclerView.post(this::refreshAdapter);
        if (pageListener != null) {
            // The timeline gets the same list object, including the "none" entry on page 0.
            pageListener.setItems(currentIndex, (ArrayList<TransitionInfo>) list);
        }
        if (adapter != null && adapter.getItemCount() != 0) {
            setEmptyViewShow(false);
        } else {
            showEmptyView();
        }
    }

    @Override
    public boolean setTrackEnabled(String type, boolean enabled) {
        // Only the matching page toggles its seek bar and returns true, and
        // TransitionPageAdapter.dispatchItemUpdate stops at the first true. sortApi must be
        // non-null.
        if (!sortApi.getId().equals(type)) {
            return false;
        }
        adapter.setSeekBarShown(enabled);
        return true;
    }

    @Override
    public void setFlag(int value, boolean move) {
        // Always passes trackScroll false, so every call sets autoScroll to true again.
        scrollTo(value, move, false);
    }

    @Override
    public int getTrackIndex(int position) {
        if (adapter != null) {
            return adapter.findPositionById(position);
        }
        return -1;
    }
}
