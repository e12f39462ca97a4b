/*
 * Lists fonts in a RecyclerView, as a single-row list or a three-column grid, loads them through
 * TextFontPresenter, and reports picks to a TimelineCallback. A selection can arrive before the
 * fonts are loaded: onStatusChanged keeps a font id in pendingFontId and hasTrack keeps a position
 * in selectedPosition, and onFontsLoaded applies whichever is set 300 ms after filling the
 * adapter. Picking the "morettf" entry opens an ad screen with request code 400. A RESULT_OK for
 * that request sets the static pendingUnlockSelect and reloads, so the next load selects position
 * 2 and reports that item. onResume reloads when the config flag key_is_reload_fontdata is set,
 * unless it is returning from the ad screen, and then clears the flag.
 */
package com.cylerix.function.subtitle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.function.subtitle.adapter.TextFontDataAdapter;
import com.cylerix.model.ISortApi;
import com.cylerix.model.TtfInfo;
import com.cylerix.view.CircularProgressView;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.text.contract.FontView;
import app.text.presenter.TextFontPresenter;
import app.editor.host.ItemListener;
import app.ads.AdManager;
import app.permission.MessageUtils;
import app.media.DialogToastUtils;
import app.media.EditorUtils;

public class SubTextFontFragment extends BaseFragment<FontView> implements FontView.FontCallback, PlayerCallback {
    public RecyclerView recyclerView;
    public TextFontDataAdapter adapter;
    public ISortApi sortApi;
    public int currentIndex = -1;
    public int orientation = 0;
    public TimelineCallback callback;
    public int selectedPosition = -1;
    /**
     * Holds a font id until the adapter has items to look it up in; -1 means none.
     */
    private int pendingFontId = -1;

    // set while the ad screen is open so that onResume skips the reload
    public boolean skipReload = false;
    /**
     * Static, so the flag is shared by every instance of this fragment; it is set by
     * onActivityResult and cleared in the delayed selection step once the unlocked item has been
     * reported.
     */
    public static boolean pendingUnlockSelect = false;

    @Override
    public FontView bindPresenter() {
        return new TextFontPresenter(this);
    }

    @Override
    public void onFontPageLoaded(List<? extends TtfInfo> fonts, boolean hasMore, boolean hasPrevious, int source) {

    }

    @Override
    public void onDataChanged(int index, Object data) {

    }


    @Override
    public void onStatusChanged(int index) {
        // -1 clears the selection. Any other value is looked up with findPositionById. With an
        // empty adapter the id is stored and resolved to a position by onFontsLoaded.
        if (adapter == null) {
            return;
        }
        if (index == -1) {
            adapter.setSelectedPosition5(-1);
            return;
        }
        if (adapter.getItemCount() > 0) {
            adapter.setSelectedPosition5(adapter.findPositionById(index));
            setFlag(adapter.getSelectedPosition(), false);
        } else {
            pendingFontId = index;
        }
    }

    public final void requestData() {
        showPageLoading();
        // The fonts arrive in onFontsLoaded, or in onCaptionError on failure.
        getSupportPresenter().updateProgress(1, 0);
    }

    public final void initView() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        // For orientation 0 the value 0 is also passed as the list's orientation; any other value
        // gives a three-column grid.
        if (orientation == 0) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        }
        adapter = new TextFontDataAdapter(getContext());
        adapter.setListener(new ItemListener() {
            @Override
            public void onItemSelected(int index) {
            }

            @Override
            public void onItemChanged(int index, Object data) {
                if (callback != null) {
                    TtfInfo ttfInfo = adapter.getItem(index);
                    // The "morettf" entry opens the ad screen instead of reporting a font.
                    // skipReload stops onResume from reloading on the way back, and request code
                    // 400 is the one onActivityResult checks. Nothing happens at all while
                    // callback is null.
                    if (ttfInfo.code.equals("morettf")) {
                        skipReload = true;
                        AdManager.showFragmentAd(SubTextFontFragment.this, 0, 4, 400);
                    } else {
                        callback.onItemSorted(index, data, sortApi, false);
                    }
                }
            }

            @Override
            public void onItemAdded(Object itemData) {

            }

            @Override
            public boolean isItemValid(int index) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        requestData();
    }

    @Override
    public void onFontsLoaded(List<? extends TtfInfo> list, boolean hasMore) {
        DialogToastUtils.dismissProgress();
        hidePageLoading();
        // A null or empty list shows the empty view; in both cases the callback then receives the
        // adapter's items.
        if (list != null && list.size() > 0) {
            if (pendingUnlockSelect) {
                // after an unlock, select the font at position 2
                selectedPosition = 2;
            }
            ArrayList<TtfInfo> lists = (ArrayList<TtfInfo>) list;
            // A negative selectedPosition falls back to 0 when filling the adapter.
            adapter.setData(lists, selectedPosition < 0 ? 0 : selectedPosition, hasMore);
            // The pending id is resolved only after setData, because findPositionById searches the
            // loaded items. For example, id 7 found at position 4 makes selectedPosition 4. It is
            // skipped after an unlock, so position 2 wins.
            if (pendingFontId != -1 && !pendingUnlockSelect) {
                selectedPosition = adapter.findPositionById(pendingFontId);
            }
            pendingFontId = -1;
            // The runnable reads selectedPosition and pendingUnlockSelect when it runs 300 ms
            // later, not as they were when it was posted.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedPosition >= 0) {
                        adapter.setSelectedPosition5(selectedPosition);
                        setFlag(adapter.getSelectedPosition(), false);
                        if (callback != null) {
                            if (pendingUnlockSelect) {
                                pendingUnlockSelect = false;
                                // After an unlock the real item is reported so it gets applied;
                                // otherwise null data is sent with the position only.
                                callback.onItemSorted(selectedPosition, adapter.getItem(selectedPosition), sortApi, false);
                            } else {
                                callback.onItemSorted(selectedPosition, null, sortApi, false);
                            }
                        }
                        // Reset so the next load falls back to position 0 unless a new selection
                        // arrives.
                        selectedPosition = -1;
                    } else {
                        // With no stored position and nothing highlighted, position 1 is
                        // highlighted without notifying the callback.
                        if (adapter.getSelectedPosition() < 0) {
                            // nothing selected yet: select position 1
                            adapter.setSelectedPosition5(1);
                        }
                    }
                }
            }, 300);
        } else {
            showEmptyView();
        }
        if (callback != null) {
            callback.setItems(currentIndex, adapter.getItems());
        }
    }

    @Override
    public void onProgress(int index) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // findViewByPosition returns null for a row that is off screen, and then no download
            // progress is started.
            View headerView = layoutManager.findViewByPosition(index);
            if (headerView != null) {
                CircularProgressView progressView = (CircularProgressView) EditorUtils.findView(headerView, R.id.view_progress);
                View ivDown = EditorUtils.findView(headerView, R.id.ivDown);
                adapter.startDownload(index, progressView, ivDown);
            }
        }
    }

    @Override
    public void onCompleted() {
        // Scrolls to the last item once the presenter reports completion.
        setFlag(adapter.getItemCount() - 1, false);
    }

    @Override
    public Object getValue(int index, boolean updateProgress) {
        // The scroll runs even without an adapter, since setFlag checks only recyclerView.
        setFlag(index, false);
        if (adapter != null) {
            adapter.setSelectedPosition5(index);
            return adapter.getItem(index);
        }
        return null;
    }

    @Override
    public boolean hasTrack(String trackId, int index) {
        boolean isOuter = false;
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                // With items loaded, index is highlighted when the track matches and the selection
                // is cleared otherwise. With an empty adapter, index is stored whether or not it
                // matches, and onFontsLoaded applies it later.
                adapter.setSelectedPosition5(trackId != null && trackId.equals(sortApi.getId()) ? index : -1);
                setFlag(adapter.getSelectedPosition(), false);
            } else {
                selectedPosition = index;
            }
        }
        if (trackId != null && sortApi != null) {
            // The result is true only when trackId equals the sort api's id.
            isOuter = trackId.equals(sortApi.getId());
        }

        return isOuter;
    }

    @Override
    public boolean setTrackEnabled(String trackId, boolean isSelected) {
        return false;
    }

    @Override
    public void onCaptionError(int errorCode) {
        DialogToastUtils.dismissProgress();
        hidePageLoading();
        MessageUtils.showError(errorCode);
    }

    @Override
    public int getTrackIndex(int index) {
        if (adapter != null) {
            // Here the argument is treated as a font id and turned into an adapter position;
            // without an adapter this returns -1.
            return adapter.findPositionById(index);
        }
        return -1;
    }

    @Override
    public void setFlag(int flag, boolean isCenter) {
        if (recyclerView == null) {
            return;
        }
        // Only scrolls; isCenter is ignored.
        recyclerView.scrollToPosition(flag);
    }

    @Override
    public void onFontDownloaded(TtfInfo info) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            sortApi = bundle.getParcelable("sort_api");
            currentIndex = bundle.getInt("current_index");
            orientation = bundle.getInt("orientation");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_text_style, container, false);
        initView();
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag and skipReload are cleared on every resume, so each setting of the flag causes
        // at most one reload.
        if (!skipReload && ConfigMng.getInstance().getBoolean("key_is_reload_fontdata", false)) {
            requestData();
        }
        ConfigMng.getInstance().putBoolean2("key_is_reload_fontdata", false);
        ConfigMng.getInstance().commit();
        skipReload = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ad screen's request 400 with RESULT_OK triggers the unlock reload; other
        // results are ignored.
        if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                pendingUnlockSelect = true;
                requestData();
            }
        }
    }

    @Override
    public void bindPlayer(VirtualVideoView videoView, VirtualVideo virtualVideo) {
    }
}
