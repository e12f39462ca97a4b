package com.cylerix.media;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.media.adapter.MediaListAdapter;
import com.cylerix.model.ImageDateItem;
import com.cylerix.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

import app.model.info.ImageMediaPair;

import app.editor.host.Selectable;
import app.ui.lifecycle.LifecycleListener;

/**
 * Base of the album pages (photos, videos, both): a three-column grid of MediaListAdapter rows,
 * with headers, dates and the footer across the whole row, and an empty view. Pages fill items
 * and dateKeys (photos) or dataInfoList and sectionItems (videos) and hand them to the adapter;
 * the host activity's roles are taken in onAttach.
 */
public class BaseSelectFragment extends BaseFragment<LifecycleListener> {
    /** The picker activity that hosts the album pages. */
    public interface Callback {
        boolean isHideMyMaterial();

        boolean isHideText();

        boolean isFileAllowed(String filePath);

        void onItemClick(int position, ImageItem item);

        /** 0 accepts the change, 1 keeps it but the limit is reached, 2 rejects it. */
        int onSelectItem(ImageItem item);

        int getSelectMode();

        void updateSelectCount();

        boolean isDefaultMode();

        void onSelectConfirm();

        boolean isFullScreen();
    }

    /** The extract-music picker that hosts a video page. */
    public interface SelectHost {
        boolean isMultiSelectEnabled();

        boolean isShowCamera();

        boolean canPreview();

        void onFragmentReady();

        void onSelectionCleared();
    }

    /** The home screen's extract-music picker that hosts a video page. */
    public interface HostCallback {
        void onSelectionCleared();

        boolean isShowCamera();

        void onItemsLoaded();

        boolean isPreviewEnabled();

        void onItemClick(int position, ImageItem item);
    }

    /** Asked by the Google Photos page when an item is tapped. */
    public interface SelectCallback {
        /** 0 accepts the change, 1 keeps it but the limit is reached, 2 rejects it. */
        int onSelectItem(ImageItem item);

        void showSelectHint();

        void onSelectionChanged();
    }

    /** Asked by the My materials page when an item is checked. */
    public interface OnSelectListener {
        /** 0 accepts the change, 1 keeps it but the limit is reached, 2 rejects it. */
        int onItemCheck(ImageItem item);

        void onCheckLimit();

        void onCheckChanged();
    }

    public RecyclerView recyclerView;
    public View emptyView;
    public MediaListAdapter adapter;
    public ArrayList<ImageDateItem> items = new ArrayList<>();
    public ArrayList<String> dateKeys = new ArrayList<>();
    public ArrayList<ImageDateItem> dataInfoList = new ArrayList<>();
    public ArrayList<String> sectionItems = new ArrayList<>();
    public String currentPath;
    public String currentFolder;
    public Callback callback;
    public Selectable selectable;
    public MediaListAdapter.SelectListener selectListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
        if (context instanceof Selectable) {
            selectable = (Selectable) context;
        }
        if (context instanceof MediaListAdapter.SelectListener) {
            selectListener = (MediaListAdapter.SelectListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_select_media_grid, container, false);
        recyclerView = mRoot.findViewById(R.id.gridVideosSelector);
        emptyView = mRoot.findViewById(R.id.layout_view_empty);
        adapter = new MediaListAdapter(getContext(), true);
        adapter.setListener(selectListener);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only photo/video cells (type 2) share a row; every other row is full width.
                return adapter.getItemViewType(position) == 2 ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return mRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (items.isEmpty() && dataInfoList.isEmpty()) {
            loadData();
        }
    }

    /** Reads the media of the page; pages override it. */
    public void loadData() {
    }

    /** Reads the folder or path the page last showed; pages override it. */
    public void loadCurrentPath() {
    }

    public void reloadData() {
        loadData();
    }

    public void reloadCurrentFolder() {
        loadCurrentPath();
    }

    /** Redraws the grid, e.g. after the checked strip was reordered or a preview changed. */
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The page became visible: it loads if nothing was loaded yet. */
    public void onShow() {
        if (items.isEmpty() && dataInfoList.isEmpty()) {
            loadData();
        }
    }

    /** Takes the host's checked list as the grid's selection. */
    public void updateData(List<ImageMediaPair> checked) {
        if (adapter != null) {
            adapter.setSelection(checked);
        }
    }

    /** Marks the media checked on its cell. */
    public void applyMedia(ImageItem item, MediaObject mediaObject) {
        if (adapter != null) {
            adapter.onImageUpdated(item, mediaObject);
        }
    }

    /**
     * A tap on a cell: the host checks or unchecks it (onSelectItem); a refused pick (2) is undone.
     */
    public void onMediaItemClick(int position, ImageItem item) {
        if (adapter == null || item == null || callback == null) {
            return;
        }
        item.selected = !item.selected;
        if (callback.onSelectItem(item) == 2) {
            item.selected = !item.selected;
        }
        adapter.notifyDataSetChanged();
        callback.updateSelectCount();
    }

    /** The page's item with this data path, or null. */
    public ImageItem getSelectItem(String path) {
        ArrayList<ImageDateItem> all = new ArrayList<>(items);
        all.addAll(dataInfoList);
        for (ImageDateItem item : all) {
            if (item.imageItem != null && item.imageItem.image != null && path != null
                    && path.equals(item.imageItem.image.getDataPath())) {
                return item.imageItem;
            }
        }
        return null;
    }

    /** Unchecks the media's cell after it was removed from the checked strip. */
    public void removeSelectedMedia(MediaObject mediaObject) {
        if (adapter != null && mediaObject != null) {
            adapter.removeSelection(mediaObject.getMediaPath());
            adapter.notifyDataSetChanged();
        }
    }
}
