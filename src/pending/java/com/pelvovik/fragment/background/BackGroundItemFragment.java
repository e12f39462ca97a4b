/*
 * Shows one category of background styles as a list page and links it to the host editor through
 * EditCallback. The category, page index and orientation come from the arguments; onCreateView
 * builds the list, adapter and click forwarding and registers for EventBus; onViewCreated asks the
 * presenter for page 1 of styles. onStylesLoaded fills the adapter and hands the whole list to the
 * host under this page's index. The host drives selection through checkItem, checkById and
 * selectPosition. Category ids "-1" (which uses the current cover path) and "-5" get special
 * handling.
 */
package com.pelvovik.fragment.background;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.api.entities.BackgroundEntitises;
import com.cylerix.core.dao.model.BackGroundDBInfo;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.pelvovik.R;
import com.pelvovik.fragment.background.adapter.BackGroundDataAdapter;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.BackGroundInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.IStyle;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import i.c.a.w.ErrorHandler;
import i.c.d.n.DownloadIdHelper;
import i.p.g.SortPageListener;
import i.p.g.EditCallback;
import i.p.l.b.i.BackGroundPresenter;
import i.p.o.AdapterItemListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackGroundItemFragment extends BaseFragment<BackGroundPresenter>
        implements SortPageListener, BackGroundPresenter.Callback {
    /**
     * Category shown on this page. initRecyclerView, loadData and checkItem all read it without a
     * null check, except loadData, which returns early.
     */
    public ISortApi sortApi;

    public List<IStyle> styles;

    public RecyclerView recyclerView;
    public BackGroundDataAdapter adapter;
    public EditCallback dataCallback;                    //数据返回监听
    /**
     * Page index within the host. It is passed to the adapter, used as the key in setStyleList,
     * and the value 1 turns off horizontal scrolling.
     */
    public int currentIndex = -1;            //默认
    public int orientation = LinearLayoutManager.HORIZONTAL; //默认水平

    @Override
    public BackGroundPresenter bindPresenter() {
        return new i.p.l.b.i.b.BackGroundPresenterImpl(this);
    }

    /**
     * The arguments are read back in onAttach. sort_api must not be null, because initRecyclerView
     * reads its name.
     */
    public static BackGroundItemFragment newInstance(String type, ISortApi info, int index, int orientation) {
        BackGroundItemFragment fragment = new BackGroundItemFragment();
        Bundle args = new Bundle();
        args.putString("btype", type);
        args.putParcelable("sort_api", info);
        args.putInt("current_index", index);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortApi = (ISortApi) bundle.getParcelable("sort_api");
            currentIndex = bundle.getInt("current_index");
            orientation = bundle.getInt("orientation");
            bundle.getString("btype");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_background_selection, container, false);
        // Order matters here: initRecyclerView creates the adapter that setupScrollListener
        // attaches its listener to.
        initRecyclerView();
        setupScrollListener();
        // The catch ignores any registration failure, for example EventBus rejecting a second
        // registration when the view is created again.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }

        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only in onDestroy, so the page keeps receiving events while the fragment
        // lives, even after its view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent aEvent) {
        // Only the category with id -1 reacts to a draft event, and only while the presenter has
        // no cover path yet. It then takes the cover from the host's current BackGroundInfo and
        // reloads page 1.
        if (aEvent.getAction() == ActionEnum.DRAFT //草稿
                && sortApi.getId().equals(String.valueOf(-1))) {
            if (TextUtils.isEmpty(getSupportPresenter().getCoverPath())) {
                getSupportPresenter().setCoverPath(((BackGroundInfo) dataCallback.getCurrentInfo()).coverPath);
                getSupportPresenter().loadStyles(DownloadIdHelper.parseId(sortApi.getId()), 1, false);
            }
        }
    }

    public final void setupScrollListener() {
        adapter.setOnItemClickListener(new AdapterItemListener() {
            @Override
            public boolean isShowSeekBar(int position) {
                // The host decides whether the seek bar is shown. Without a callback it is never
                // shown.
                return dataCallback != null && dataCallback.isShowSeekBar(position);
            }

            @Override
            public void onClickDown(int position) {
            }

            @Override
            public void onItemClick(int position, Object data) {
                if (dataCallback != null) {
                    // Passes the category along with the item, so the host knows which page the
                    // click came from.
                    dataCallback.onItemClick(position, data, sortApi, false);
                }
            }

            @Override
            public void onItemClickVip(Object data) {

            }
        });
    }

    public TextView addButton;

    public final void initRecyclerView() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
                getContext(), orientation, false) {
            @Override
            public boolean canScrollHorizontally() {
                // Page index 1 blocks horizontal scrolling of this list.
                return currentIndex != 1;
            }
        };

        recyclerView.setLayoutManager(layoutManager);

        adapter = new BackGroundDataAdapter(getContext(), currentIndex);
        recyclerView.setAdapter(adapter);

        addButton = (TextView) $(R.id.tvAdd);
        // Produces a label such as Add"Name", with the category name in quotes after the add text.
        addButton.setText(String.format("%s\"%s\"", getString(R.string.index_btn_add), sortApi.getName()));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataCallback != null) {
                    dataCallback.onAddClick(sortApi);
                }
            }
        });
        // The click handler is set, but the button starts hidden.
        addButton.setVisibility(View.GONE);
    }

    /**
     * Returns without loading when no category was given. For category -1, the cover path of the
     * host's current background goes to the presenter first, which needs dataCallback set before
     * onViewCreated. Always requests page 1 without load-more.
     */
    public final void loadData() {
        if (sortApi == null) {
            return;
        }
        showPageLoading();

        getSupportPresenter().setSortApi(sortApi);
        if (dataCallback != null) {
            if (sortApi.getId().equals(String.valueOf(-1))) {
                getSupportPresenter().setCoverPath(((BackGroundInfo) dataCallback.getCurrentInfo()).coverPath);
            }
        }
        getSupportPresenter().loadStyles(DownloadIdHelper.parseId(sortApi.getId()), 1, false);
    }

    /**
     * Jumps directly to the position, and does nothing before the list has been created.
     */
    public void scrollToPosition(int position, boolean smooth, boolean fromTop) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public IStyle updateGlidePath(String glidePath) {

        // Applies only when the list starts with a type -5 entry followed by at least one more.
        // For example, with [-5 entry, A, B] it sets A's glidePath, pushes the same list back to
        // the adapter with force refresh on, and returns A. Otherwise it returns null.
        if (styles != null && styles.size() > 1 && styles.get(0).type == -5) {
            styles.get(1).glidePath = glidePath;
            adapter.setForceRefresh(true);
            adapter.updateData(styles);

            return styles.get(1);
        }

        return null;
    }


    public void setDataCallback(EditCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    public void checkById(int index) {
        if (adapter != null) {
            int newIndex = adapter.getPositionById(index);
            adapter.setCheckedPosition(newIndex);
            scrollToIndex(adapter.getCheckedPosition(), false);
        }
    }

    @Override
    public void refreshItem(int position) {
        if (adapter != null && recyclerView != null) {
            IStyle style = adapter.getStyle(position);
            // Only rows on screen have a holder. Rows off screen are redrawn normally when they
            // are bound again.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                adapter.updateItemView(position, style, (BackGroundDataAdapter.BackGroundLookupHolder) holder);
            }
        }
    }

    @Override
    public Object selectPosition(int position, boolean isShowSeekBar) {
        // Scrolls before marking the item. Returns the style at that position, or null if the
        // adapter does not exist yet.
        scrollToIndex(position, false);
        if (adapter != null) {
            adapter.setCheckedPosition(position);
            return adapter.getStyle(position);
        }
        return null;
    }

    @Override
    public int getPositionById(int index) {
        if (adapter != null) {
            return adapter.getPositionById(index);
        }
        return -1;
    }

    @Override
    public void onEntitiesLoaded(List<? extends BackgroundEntitises.Entities> data, boolean isSupportLoadMore,
            boolean isRefresh, boolean isChangePage, int id) {
    }

    @Override
    public void onDbDataLoaded(List<? extends BackGroundDBInfo> data, boolean isLoadMore) {
    }

    @Override
    public void scrollToLast() {
        // On an empty list this passes -1 as the position.
        scrollToPosition(adapter.getItemCount() - 1, false, true);
    }

    @Override
    public void onStylesLoaded(List<? extends IStyle> data, boolean isLoadMore) {
        hidePageLoading();
        if (adapter != null) {
            // Keeps the loaded list so updateGlidePath can change its entries in place.
            styles = (List<IStyle>) data;
            adapter.setData(true, (List) data, -1, isLoadMore);
        }
        if (dataCallback != null && adapter.getDataList() != null) {
            // The host receives the adapter's whole list under this page's index.
            dataCallback.setStyleList(currentIndex, (ArrayList) adapter.getDataList());
        }
        // The empty view appears whenever the adapter holds no items after loading.
        if (adapter != null && adapter.getItemCount() != 0) {
            setEmptyViewShow(false);
        } else {
            showEmptyView();
        }

    }

    @Override
    public boolean checkItem(String id, int type) {
        // 分类-5：位置为0且id为空时不更新选中项
        if (adapter != null && (!sortApi.getId().equals(String.valueOf(-5))
                || sortApi.getId().equals(String.valueOf(-5)) && type != 0
                || sortApi.getId().equals(String.valueOf(-5)) && !TextUtils.isEmpty(id))) {
            // The selected position is type only when id names this category. Otherwise -1 clears
            // the selection.
            int newIndex = id != null && id.equals(sortApi.getId()) ? type : -1;
            adapter.setCheckedPosition(newIndex);
            scrollToIndex(adapter.getCheckedPosition(), false);
        }
        // Reports whether the id belongs to this category, separately from the selection update
        // above.
        if (id != null && sortApi != null && id.equals(sortApi.getId())) {
            return true;
        }
        return false;
    }

    @Override
    public void setVirtualVideo(VirtualVideoView virtualVideoView, VirtualVideo virtualVideo) {
    }

    @Override
    public void onLoadFailed(int errorCode) {
        hidePageLoading();
        ErrorHandler.handle(errorCode);
        // The network view replaces the list only when nothing has loaded, so earlier data stays
        // visible after a failure.
        if (adapter.getItemCount() == 0) {
            showNetworkView();
        }
    }

    @Override
    public void scrollToIndex(int index, boolean isShowSeek) {
        scrollToPosition(index, isShowSeek, false);
    }

    @Override
    public boolean matchSort(String id, boolean isShow) {
        // This page never reports a match.
        return false;
    }

    @Override
    public void onItemApplied(int index, Object data) {
    }
}
