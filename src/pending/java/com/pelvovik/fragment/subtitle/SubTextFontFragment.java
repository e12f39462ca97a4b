/*
 * Lists fonts in a RecyclerView and reports the chosen font to an EditCallback. loadFontData shows
 * page loading and asks the FontPresenter for fonts, and onFontsLoaded or onLoadFailed later hides
 * it. setCurrent and matchSort can arrive before the data, so their selection is parked in
 * pendingId or pendingPosition and applied after loading through a post delayed by 300 ms. An item
 * with code "morettf" starts another screen for a result with request 400. On RESULT_OK the static
 * returnedFromStore flag makes the reload select position 2. onResume reloads when the
 * "key_is_reload_fontdata" config flag is set.
 */
package com.pelvovik.fragment.subtitle;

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

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.utils.ConfigMng;
import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.adapter.TextFontDataAdapter;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.TtfInfo;
import com.pelvovik.ui.CircularProgressView;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import shared.common.ui.route.ActivityHelper;
import shared.common.ui.toast.ErrorHandler;
import shared.multitrack.listener.EditCallback;
import shared.multitrack.listener.SortPageListener;
import shared.multitrack.module.text.font.FontPresenter;
import shared.multitrack.module.text.font.presenter.FontPresenterImpl;
import shared.multitrack.adapter.AdapterItemListener;
import shared.multitrack.util.DialogUtils;
import shared.multitrack.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SubTextFontFragment extends BaseFragment<FontPresenter> implements FontPresenter.FontView, SortPageListener {

    /**
     * Static, so it is shared by every instance. onActivityResult sets it, and the delayed
     * selection clears it once it has reported the item.
     */
    public static boolean returnedFromStore = false;
    /**
     * 0 gives a linear layout manager built with 0 as its orientation; any other value gives a
     * three-column grid.
     */
    public int orientation = 0;
    public ISortApi sortApi;
    public TextFontDataAdapter adapter;
    public RecyclerView recyclerView;
    public EditCallback listener;
    /**
     * Filled from the arguments and sent back through onListLoaded.
     */
    public int currentIndex = -1;// 当前Index

    public int pendingPosition = -1; // 尝试选择,从外部跳转到该页面且此时数据还未加载完成
    /**
     * Id handed to setCurrent while the list was empty; after setData it is turned into a position
     * and reset to -1.
     */
    private int pendingId = -1;
    /**
     * Set when the store is started, so the onResume that follows the return skips the
     * config-triggered reload; every onResume clears it.
     */
    public boolean reloadRequested = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_text_style, container, false);
        initView();
        return mRoot;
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

    public final void initView() {
        recyclerView = $(R.id.rv_data);

        if(orientation == 0){
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else{
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        }

        adapter = new TextFontDataAdapter(getContext());
        adapter.setOnItemListener(new AdapterItemListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // The whole click, including the "morettf" entry, does nothing while listener is
                // null.
                if (listener != null) {

                    if (adapter.getItem(position).code.equals("morettf")) {
                        reloadRequested = true;
                        // 400 is the request code onActivityResult checks.
                        ActivityHelper.startForResult(SubTextFontFragment.this, 0, 4, 400);
                    } else {
                        listener.onItemChanged(position, item, sortApi, false);
                    }
                }
            }

            @Override
            public void onItemClickVip(Object item) {

            }

            @Override
            public void onClickDown(int position) {

            }

            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        loadFontData();
    }


    public final void loadFontData() {
        // Each load ends in onFontsLoaded or onLoadFailed, and both hide the page loading.
        showPageLoading();
        getSupportPresenter().loadFonts(1, 0);
    }

    @Override
    public FontPresenter bindPresenter() {
        return new FontPresenterImpl(this);
    }

    @Override
    public void onLoadFailed(int code) {
        // Clears both loading indicators before showing the error for the code.
        DialogUtils.dismissLoading();
        hidePageLoading();
        ErrorHandler.showError(code);
    }

    @Override
    public void onFontsLoaded(List<? extends TtfInfo> ttfInfos, boolean isLoadMore) {
        DialogUtils.dismissLoading();
        hidePageLoading();
        if (ttfInfos != null && ttfInfos.size() > 0) {
            // after returning from the font store, position 2 is selected
            if (returnedFromStore) {
                pendingPosition = 2;
            }
            // The initial selection is pendingPosition when it is not negative, else 0; after a
            // store return, pendingPosition 2 makes setData select 2.
            adapter.setData((ArrayList<TtfInfo>) ttfInfos, pendingPosition < 0 ? 0 : pendingPosition, isLoadMore);
            // The id is resolved only after setData, because the lookup needs the new list; the
            // result replaces pendingPosition, so a parked id overrides matchSort's group and the
            // store default.
            if (pendingId != -1) {
                pendingPosition = adapter.findPositionById(pendingId);
                pendingId = -1;
            }

            // Runs 300 ms after setData; the pending selection is applied once and then reset to
            // -1.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingPosition >= 0) {
                        adapter.setSelectedPosition9(pendingPosition);
                        scrollTo(adapter.getSelectedPosition(), false);
                        if (listener != null) {

                            // After a store return the full item is reported and the flag cleared;
                            // otherwise only the position is reported, with a null item.
                            if (returnedFromStore) {
                                returnedFromStore = false;
                                listener.onItemChanged(pendingPosition, adapter.getItem(pendingPosition), sortApi, false);
                            } else {
                                listener.onItemChanged(pendingPosition, null, sortApi, false);
                            }
                        }
                        pendingPosition = -1;
                    } else {
                        // With nothing pending and nothing selected, position 1 is selected but
                        // not reported.
                        if (adapter.getSelectedPosition() < 0) {
                            adapter.setSelectedPosition9(1);
                        }
                    }
                }
            }, 300);

        } else {
            // An empty or null list shows the empty view, but onListLoaded below is still called.
            showEmptyView();
        }

        // Called on every successful load, empty or not, with the index from the arguments.
        if (null != listener)
            listener.onListLoaded(currentIndex, adapter.getTtfList());
    }

    @Override
    public void onFontListResult(List<? extends TtfInfo> ttfInfos, boolean isOnline, boolean isLoadMore, int total) {
    }

    @Override
    public void scrollToLast() {
        // Scrolls to the last item by taking one less than the item count.
        scrollTo(adapter.getItemCount() - 1, false);
    }

    @Override
    public void setCurrent(int id) {
        // Before initView the adapter is null, so the whole call is dropped and the id is not
        // parked either.
        if (adapter != null) {
            // -1 clears the selection. While there are no items yet, the id is kept and looked
            // up once the data has loaded.
            if (id == -1) {
                adapter.setSelectedPosition9(-1);
            } else if (adapter.getItemCount() > 0) {
                adapter.setSelectedPosition9(adapter.findPositionById(id));
                scrollTo(adapter.getSelectedPosition(), false);
            } else {
                pendingId = id;
            }
        }
    }

    @Override
    public void onDownload(final int index) {
        // findViewByPosition only returns views that are laid out, so the download starts only for
        // a visible row; for an off-screen row nothing happens.
        if (recyclerView.getLayoutManager() != null) {
            final View view = recyclerView.getLayoutManager().findViewByPosition(index);
            if (view != null) {
                final CircularProgressView loadingView = (CircularProgressView) TimeUtils.findView(view, R.id.ttf_pbar);
                final View flDown = TimeUtils.findView(view, R.id.flDown);
                adapter.startDownload(index, loadingView, flDown);
            }
        }
    }

    @Override
    public int getPosition(int id) {
        // Returns the adapter's position for the id, or -1 before the adapter exists.
        if (adapter != null) {
            return adapter.findPositionById(id);
        }
        return -1;
    }

    @Override
    public Object selectItem(int index, boolean refresh) {
        // The scroll runs even when the adapter is null, because scrollTo only checks
        // recyclerView.
        scrollTo(index, false);
        if (adapter != null) {
            adapter.setSelectedPosition9(index);
            return adapter.getItem(index);
        }
        return null;
    }

    @Override
    public boolean matchSort(String findId, int group) {
        boolean isAccord = false;
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                // When the ids match, the group is used as the position, so a group of 4 selects
                // row 4; otherwise -1 clears the selection.
                adapter.setSelectedPosition9( findId != null && sortApi != null && findId.equals(sortApi.getId()) ? group : -1);
                scrollTo(adapter.getSelectedPosition(), false);
            } else {
                // With no items yet, the group is parked whether or not the ids match, and
                // onFontsLoaded later selects it.
                pendingPosition = group;
            }
        }
        isAccord = findId != null && sortApi != null && findId.equals(sortApi.getId());
        return isAccord;
    }

    @Override
    public void bindData(int group, Object data) {

    }

    @Override
    public void scrollTo(int index, boolean isAnim) {
        if (recyclerView != null) {
            // isAnim is not read; the scroll is always immediate.
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public boolean onContentChanged(String content, boolean isDelete) {
        return false;
    }

    @Override
    public void bindPlayer(VirtualVideoView videoEditor, final VirtualVideo vv) {

    }

    @Override
    public void onFontUpdated(TtfInfo ttfResource) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 400 with RESULT_OK reloads; a cancelled return leaves the flag false, and
        // onResume still clears reloadRequested.
        if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            returnedFromStore = true;
            loadFontData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read before it is cleared, so each set triggers at most one reload;
        // reloadRequested skips it when the store return already started a reload.
        if (!reloadRequested && ConfigMng.getInstance().getBoolean("key_is_reload_fontdata", false)) {
            loadFontData();
        }
        ConfigMng.getInstance().putBoolean("key_is_reload_fontdata", false);
        ConfigMng.getInstance().commit();
        reloadRequested = false;
    }
}
