/*
 * Shows one category of background styles in a RecyclerView and keeps its selection in step with a
 * `TimelineCallback` handler. Creation arguments are read back in `onAttach`. After the view
 * exists, the presenter loads page 1 for the category id parsed as an int, and `showStyles` fills
 * the adapter and passes the items to the handler. Category "-1" also takes its cover path from
 * the handler's selection and renders a snapshot of the handler's scene on a worker thread,
 * posting it to the adapter. The handler must be set through `setHandler` before data arrives,
 * since several paths use it.
 */
package com.cylerix.function.canvas.background;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.api.entities.BackgroundEntitises;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.dao.model.BackGroundDBInfo;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.function.canvas.background.adapter.BackGroundDataAdapter;
import com.cylerix.model.BackGroundInfo;
import com.cylerix.model.ISortApi;
import com.cylerix.model.IStyle;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.permission.MessageUtils;
import l.d.j.f.a.background.BackgroundPresenter;
import l.d.j.f.a.background.store.BackgroundPresenterImpl;
import app.editor.host.ItemListener;
import app.media.SceneVideoManager;
import app.share.SafeParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackGroundItemFragment extends BaseFragment<BackgroundPresenter> implements PlayerCallback, BackgroundPresenter.BackgroundView {

    /**
     * Values are stored as arguments and read back in `onAttach`, so the fields are set before
     * `onCreateView` uses them.
     */
    public static BackGroundItemFragment newInstance(String btype, ISortApi tabBean, int currentIndex, int orientation) {
        BackGroundItemFragment fragment = new BackGroundItemFragment();

        Bundle args = new Bundle();
        args.putString("btype", btype);
        args.putParcelable("sort_api", tabBean);
        args.putInt("current_index", currentIndex);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);

        return fragment;
    }


    public ISortApi sortApi;
    /**
     * Also decides scrolling: index 1 disables horizontal scrolling of the list.
     */
    public int currentIndex = -1;

    public int orientation = LinearLayoutManager.HORIZONTAL;
    public BackGroundDataAdapter adapter;
    public List<IStyle> styles;


    public TextView addButton;

    /**
     * Null until `setHandler`; it receives item changes and answers selection queries.
     */
    public TimelineCallback handler;
    public RecyclerView recyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle args = getArguments();
        if (args != null) {
            sortApi = (ISortApi) args.getParcelable("sort_api");
            currentIndex = args.getInt("current_index");
            orientation = args.getInt("orientation");
            args.getString("btype");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // `setupSelectionListener` must follow `initViews` because it attaches to the adapter
        // created there.
        mRoot = inflater.inflate(R.layout.fragment_background_selection, container, false);

        initViews();
        setupSelectionListener();
        try {
            // EventBus throws if this object is already registered, for example when the view is
            // recreated; that exception is swallowed.
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in `onDestroy` rather than with the view keeps events flowing while the
        // fragment is only off screen.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent event) {
        // Only for the "-1" category with no cover yet: a draft event supplies the cover from the
        // handler's selection and reloads page 1.
        if (event.getAction() == ActionEnum.DRAFT) {
            if (sortApi.getId().equals(String.valueOf(-1))) {
                if (TextUtils.isEmpty(getSupportPresenter().getCoverPath())) {
                    getSupportPresenter().setCoverPath(((BackGroundInfo) handler.getSelection()).coverPath);
                    getSupportPresenter().loadBackgroundList(SafeParser.toInt(sortApi.getId()), 1, false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadCover() {
        // Builds a one-scene manager from the handler's scene; the snapshot starts once the scenes
        // are added.
        if (sortApi != null && String.valueOf(-1).equals(sortApi.getId())) {
            SceneVideoManager sceneVideoManager = new SceneVideoManager();
            ArrayList scenes = new ArrayList<>();
            scenes.add(handler.getScene());
            sceneVideoManager.addScenesAsync(getContext(), scenes, () -> loadThumbnailAsync(sceneVideoManager));

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads after the view exists, so `showStyles` always finds the adapter.
        loadData();
    }

    public final void initViews() {
        recyclerView = (RecyclerView) $(R.id.rv_data);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), orientation, false) {
            @Override
            public boolean canScrollHorizontally() {
                // Only the horizontal direction is locked, so a vertical list at index 1 still
                // scrolls.
                return currentIndex != 1;
            }
        };


        recyclerView.setLayoutManager(layoutManager);

        adapter = new BackGroundDataAdapter(getContext(), currentIndex);
        // The thumbnail is delivered asynchronously to the adapter, which already exists here.
        loadCover();
        recyclerView.setAdapter(adapter);

        addButton = (TextView) $(R.id.tvAdd);
        // Produces the add label followed by the category name in double quotes, e.g. "Add" and
        // "Sky" give Add"Sky".
        addButton.setText(String.format("%s\"%s\"", getString(R.string.index_btn_add), sortApi.getName()));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.setSorter(sortApi);
                }
            }
        });
        addButton.setVisibility(View.GONE);
    }


    public final void setupSelectionListener() {
        adapter.setListener(new ItemListener() {
            @Override
            public boolean isItemValid(int index) {
                // An item counts as valid only when the handler reports that index selected; with
                // no handler nothing is valid.
                return handler != null && handler.isSelected(index);
            }

            @Override
            public void onItemSelected(int index) {


            }

            @Override
            public void onItemChanged(int index, Object item) {
                if (handler != null) {
                    // Forwards the change along with this category.
                    handler.onItemSorted(index, item, sortApi, false);
                }
            }

            @Override
            public void onItemAdded(Object item) {

            }


        });
    }


    @Override
    public void bindPlayer(VirtualVideoView videoView, VirtualVideo virtualVideo) {

    }

    @Override
    public void onCompleted() {
        // Scrolls to the last item once playback completes.
        scrollToIndex(adapter.getItemCount() - 1, false, true);
    }

    public void setHandler(TimelineCallback handler) {
        this.handler = handler;
    }

    @Override
    public boolean hasTrack(String id, int sid) {
        if (adapter != null) {
            // For any category other than "-5" the selection is always updated; for "-5" only when
            // `sid` is non-zero or `id` is non-empty. E.g. "-5" with id null and sid 0 leaves the
            // selection alone.
            if (!sortApi.getId().equals(String.valueOf(-5)) || sortApi.getId().equals(String.valueOf(-5)) && sid != 0 || sortApi.getId().equals(String.valueOf(-5)) && !TextUtils.isEmpty(id)) {
                // Selects `sid` when the id names this category and clears the selection with -1
                // otherwise, then scrolls to the result.
                adapter.setSelectedPosition3(id != null && id.equals(sortApi.getId()) ? sid : -1);
                setFlag(adapter.getSelectedPosition(), false);
            }
        }

        // Reports whether `id` names this category.
        return id != null && sortApi != null && id.equals(sortApi.getId());
    }

    @Override
    public boolean setTrackEnabled(String id, boolean enabled) {
        return false;
    }

    @Override
    public void showStyles(List<? extends IStyle> styles, boolean hasMore, int page, ArrayList<BackGroundDBInfo> index) {
        hidePageLoading();

        if (adapter != null) {

            // Kept for `updateCover`, which edits this same list in place.
            this.styles = (List<IStyle>) styles;
            adapter.updateData(true, (List) styles, -1, hasMore);

        }

        // The handler receives this tab's item list under `currentIndex`.
        if (handler != null && adapter.getStyles() != null) {
            handler.setItems(currentIndex, (ArrayList) adapter.getStyles());
        }
        // Toggles the empty view based on whether the adapter holds any items after the update.
        if (adapter != null && adapter.getItemCount() != 0) {
            setEmptyViewShow(false);
        } else {
            showEmptyView();
        }
    }

    @Override
    public void showBackgrounds(List<? extends BackGroundDBInfo> list, boolean hasMore) {

    }

    @Override
    public void showCategoryStyles(List<? extends BackgroundEntitises.Entities> list, boolean refresh, boolean failed, boolean isReplace, int page) {

    }

    @Override
    public void showError(int code) {

        hidePageLoading();
        MessageUtils.showError(code);
        // The network view appears only when nothing is loaded, so items already shown stay
        // visible after a failed request.
        if (adapter.getItemCount() == 0) {
            showNetworkView();
        }

    }

    @Override
    public void onDataChanged(int index, Object params) {

    }

    @Override
    public void onStateChanged(int index) {
        if (adapter != null) {
            // Maps `index` to an adapter position with `indexOfSid` before selecting and
            // scrolling.
            adapter.setSelectedPosition3(adapter.indexOfSid(index));
            setFlag(adapter.getSelectedPosition(), false);
        }
    }

    @Override
    public void onProgress(int index) {
        if (adapter != null && recyclerView != null) {

            IStyle style = adapter.getStyle(index);

            // `findViewHolderForAdapterPosition` returns null for rows not currently laid out, so
            // a download starts only for a bound row.
            BackGroundDataAdapter.BackGroundLookupHolder holder = (BackGroundDataAdapter.BackGroundLookupHolder) recyclerView.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                adapter.startDownload(index, style, holder);
            }
        }
    }

    @Override
    public int getTrackIndex(int index) {
        if (adapter != null) {
            // Maps `index` to a position through the adapter; -1 when there is no adapter.
            return adapter.indexOfSid(index);
        }

        return -1;
    }

    @Override
    public void setFlag(int position, boolean flag) {
        // Only scrolls; the flag is passed through but doesn't affect `scrollToIndex`.
        scrollToIndex(position, flag, false);
    }

    @Override
    public Object getValue(int value, boolean nop) {

        // Scrolls to `value`, marks it selected in the adapter and returns its style; null without
        // an adapter.
        setFlag(value, false);

        if (adapter != null) {
            adapter.setSelectedPosition3(value);
            IStyle style = adapter.getStyle(value);

            return style;
        }
        return null;
    }


    @Override
    public BackgroundPresenter bindPresenter() {
        return new BackgroundPresenterImpl(this);
    }


    public final void loadData() {
        // Without a category nothing loads and the loading indicator is never shown.
        if (sortApi == null) {
            return;
        }
        showPageLoading();
        getSupportPresenter().setSortApi(sortApi);

        // The cover path has to be set before the load so the presenter can use it for the "-1"
        // list.
        if (handler != null && sortApi.getId().equals(String.valueOf(-1))) {
            getSupportPresenter().setCoverPath(((BackGroundInfo) handler.getSelection()).coverPath);
        }

        getSupportPresenter().loadBackgroundList(SafeParser.toInt(sortApi.getId()), 1, false);


    }


    private void loadThumbnailAsync(final SceneVideoManager sceneVideoManager) {
        // Runs the snapshot on the heavy thread pool to keep it off the main thread.
        ThreadPoolUtils.executeHeavy(() -> renderThumbnail(sceneVideoManager));
    }


    private void renderThumbnail(final SceneVideoManager sceneVideoManager) {

        // The thumbnail is one item width wide and 18 dp taller than that width.
        int size = BackGroundDataAdapter.computeItemWidth();

        final Bitmap sceneThumbnail = sceneVideoManager.getSnapshot(getContext(), 10, size, size + DisplayUtil.dpToPx(18.0F), false);

        // The bitmap is delivered only while `isRunning` is true, and `mRoot.post` applies it on
        // the main thread.
        if (isRunning) {
            mRoot.post(new Runnable() {
                @Override
                public void run() {
                    applyThumbnail(sceneThumbnail);
                }
            });
        }

    }

    private void applyThumbnail(Bitmap bitmap) {

        adapter.setBlurBitmap(bitmap);
    }

    /**
     * Only scrolls to `index`; `requsted` and `force` don't change the behaviour.
     */
    public void scrollToIndex(int index, boolean requsted, boolean force) {
        if (recyclerView != null) {

            recyclerView.scrollToPosition(index);
        }


    }


    public IStyle updateCover(String coverPath) {
        // This applies only when the list starts with a type -5 entry followed by another entry:
        // the entry at index 1 takes the new cover and is returned. Otherwise the result is null.
        if (styles != null && styles.size() > 1 && styles.get(0).type == -5) {
            // Changes the style inside the list shared with `this.styles`, then hands that list
            // back to the adapter with refresh forced.
            styles.get(1).glidePath = coverPath;
            adapter.setAlwaysRefresh(true);
            adapter.replaceStyles(styles);


            return styles.get(1);
        }
        return null;
    }
}
