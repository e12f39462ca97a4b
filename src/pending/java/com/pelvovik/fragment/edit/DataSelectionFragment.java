/*
 * Shows one category of editing assets (subtitle styles, filters, special effects, stickers or
 * transitions) in a list or grid, loads its items from the server and handles selection and
 * downloads. The factory stores its arguments in a bundle, onAttach reads them back, and
 * onCreateView uses the type to create exactly one adapter and, for every type except transitions,
 * one SortModel request. Loaded data arrives in onData, goes through the shared dataList (or the
 * merged webFilters for filters) and reaches the adapter through a handler message. Every
 * SortPageListener method checks the adapters in the same fixed order and acts on whichever one
 * exists, reporting picks through the EditCallback.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.adapter.FilterLookupAdapter;
import com.pelvovik.adapter.StyleAdapter;
import com.pelvovik.effect.adapter.EffectsDataAdapter;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.IApiInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.WebFilterInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.sticker.adapter.StickerDataAdapter;
import com.pelvovik.transition.adapter.TransitionAdapter;
import com.pelvovik.ui.CircleProgressBarView;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;

import editor.core.callback.SortPageListener;
import editor.core.callback.EditCallback;
import editor.core.db.StickerManager;
import editor.core.db.SessionManager;
import editor.core.effect.EffectFilterManager;
import editor.core.listener.AdapterItemListener;
import editor.core.util.PathUtils;
import editor.core.util.DialogUtils;
import editor.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 道具数据选择
 */
public class DataSelectionFragment extends BaseFragment implements SortPageListener {
    /**
     * Created by setupRecyclerView from the rv_data view, so it is null until onCreateView has
     * run; scrollToPosition checks for that.
     */
    public RecyclerView recyclerView;
    /**
     * At most one of these five adapters is non-null, because setupRecyclerView and setupAdapter
     * pick exactly one branch by type; the other methods rely on this when they test them in
     * order.
     */
    public StyleAdapter styleAdapter;
    public FilterLookupAdapter filterAdapter;
    public EffectsDataAdapter effectsAdapter;
    public StickerDataAdapter stickerAdapter;
    public TransitionAdapter transitionAdapter;
    /**
     * Receives item picks, downloaded filters and the loaded list; every call site checks it for
     * null, so it may be set late or never.
     */
    public EditCallback callback;
    public String type;
    public String dataUrl;
    /**
     * Identifies the category this page shows; its id, type and name parameterise the SortModel
     * requests, and checkSort compares incoming ids against its id.
     */
    public ISortApi sortApi;
    /**
     * Starts at -1, but once arguments exist onAttach replaces it with the bundle value (0 if the
     * key is absent); it is given to the effects adapter and echoed back in onDataLoaded.
     */
    public int currentIndex = -1;
    /**
     * Raw, untyped items from the last onData; the handler casts them to the class the active
     * adapter expects, so StyleInfo for subtitles and stickers, EffectFilterInfo for effects and
     * TransitionInfo for transitions.
     */
    public ArrayList dataList = new ArrayList();
    public int orientation = 0;
    /**
     * Filter items after bindFilterData merged them with stored records; this, not dataList, is
     * what the filter adapter receives.
     */
    public ArrayList<WebFilterInfo> webFilters = new ArrayList<>();
    public ArrayList<EffectFilterInfo> effectFilters = new ArrayList<>();
    /**
     * Filter downloads in progress keyed by adapter position, created lazily by the first
     * downloadFilter call.
     */
    public SparseArray<DownLoadUtils> downloaders = null;
    /**
     * The what value tagging the reload message, so removeMessages can drop a pending reload
     * before a new one is sent.
     */
    public int dataMessageWhat = 0x14;
    /**
     * Created with no explicit looper, so messages run on the looper of the thread that constructs
     * the fragment. Returning false lets the Handler's own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Pushes the loaded data into whichever adapter exists, with -1 as the selected
            // position, then reports the raw list to the callback.
            if (msg.what == dataMessageWhat) {
                if (styleAdapter != null) {
                    ArrayList<StyleInfo> list = new ArrayList<>();

                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((StyleInfo) dataList.get(i));
                    }
                    styleAdapter.setData(list, -1);
                } else if (filterAdapter != null) {
                    filterAdapter.setFilters(true, webFilters, -1);
                } else if (effectsAdapter != null) {
                    // Cleared first so repeated loads replace the effect list instead of appending
                    // to it.
                    effectFilters.clear();
                    for (int i = 0; i < dataList.size(); i++) {
                        effectFilters.add((EffectFilterInfo) dataList.get(i));
                    }
                    syncEffectFilters();
                } else if (stickerAdapter != null) {
                    ArrayList<StyleInfo> list = new ArrayList<>();

                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((StyleInfo) dataList.get(i));
                    }
                    stickerAdapter.setData(list, -1, true);
                } else if (transitionAdapter != null) {
                    ArrayList<TransitionInfo> list = new ArrayList<>();

                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((TransitionInfo) dataList.get(i));
                    }
                    transitionAdapter.replaceItems(list, -1, true);
                }

                // For filters dataList still holds the server items as received, not the merged
                // webFilters.
                if(callback != null)
                    callback.onDataLoaded(currentIndex,dataList);
            }
            return false;
        }
    });

    /**
     * Keys written here must match those read in onAttach; the ISortApi goes in as a Parcelable.
     */
    public static DataSelectionFragment newInstance(String type, String dataUrl, ISortApi sortApi, int currentIndex, int orientation) {
        DataSelectionFragment fragment = new DataSelectionFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("data_url", dataUrl);
        args.putParcelable("sort_api", sortApi);
        args.putInt("current_index", currentIndex);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Arguments are read here, before onCreateView, so type and orientation are known when
        // setupRecyclerView runs.
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
            dataUrl = args.getString("data_url");
            sortApi = (ISortApi) args.getParcelable("sort_api");
            currentIndex = args.getInt("current_index");
            orientation = args.getInt("orientation");
        }
    }
    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is assigned before setupRecyclerView because the $ lookup of rv_data runs against
        // it.
        View view = inflater.inflate(R.layout.fragment_edit_data_selection, container, false);
        mRoot = view;
        setupRecyclerView();
        return view;
    }

    public final void setupRecyclerView() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        // The value 0 is passed straight through as the linear layout's orientation; any other
        // value yields a grid of four columns.
        if (orientation == 0) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }

        // 根据类型创建对应的适配器
        if ("transition".equals(type)) {
            // Transitions get an adapter directly and skip setupAdapter, so no SortModel request
            // is made for this type.
            transitionAdapter = new TransitionAdapter(getContext(), 1);
            transitionAdapter.setOnItemClickListener(new AdapterItemListener<Object>() {
                @Override
                public void onItemClick(int position, Object o) {
                    // Clicks reporting position -1 are ignored instead of being forwarded.
                    if (position != -1 && callback != null) {
                        callback.onItemSelected(position, o, sortApi, false);
                    }
                }
                @Override
                public void onItemClickVip(Object o) {}
                @Override
                public boolean isShowSeekBar(int position) { return false; }
                @Override
                public void onClickDown(int position) {}
            });
            recyclerView.setAdapter(transitionAdapter);
        } else {
            setupAdapter();
        }
    }

    public final void setupAdapter() {
        // Builds the loader whose onData feeds this fragment, then chooses the adapter and request
        // by type; a type other than the four handled creates no adapter and sends no request.
        SortModel model = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> sortApis) {

            }

            @Override
            public void onData(List dataList, String id) {
                DialogUtils.dismissDialog();
                DataSelectionFragment.this.dataList.clear();
                if (dataList != null && dataList.size() > 0) {
                    DataSelectionFragment.this.dataList.addAll(dataList);
                }
                // Filters go through bindFilterData, which posts the reload itself and only while
                // isRunning; a null list leaves webFilters unchanged and posts nothing. Other
                // types post the reload right away, replacing any pending one.
                if (filterAdapter != null) {
                    if (null != dataList)
                        bindFilterData((ArrayList) dataList);
                } else {
                    handler.removeMessages(dataMessageWhat);
                    handler.sendEmptyMessage(dataMessageWhat);
                }
            }

            @Override
            public void onFailed() {
                DialogUtils.dismissDialog();
            }

            @Override
            public void onSuccess(List dataList) {

            }
        }, null, dataUrl, type);

        if ("sub_title".equals(type)) {
            styleAdapter = new StyleAdapter(getContext(), true, true);
            styleAdapter.setOnItemClickListener(new AdapterItemListener() {
                @Override
                public void onItemClick(int position, Object o) {
                    if (callback != null) {
                        callback.onItemSelected(position, o, sortApi, false);
                    }
                }
                @Override
                public void onItemClickVip(Object o) {}
                @Override
                public boolean isShowSeekBar(int position) {
                    return false;
                }
                @Override
                public void onClickDown(int position) {}
            });
            recyclerView.setAdapter(styleAdapter);
            // Requires a non-null sortApi; only its id selects the subtitle set.
            model.getSubtitle(sortApi.getId());
        } else if ("filter2".equals(type)) {
            // Without a context no adapter is created and no request is sent, so every dispatch
            // method later sees no filter adapter.
            if (null == getContext())
                return;
            filterAdapter = new FilterLookupAdapter(getContext());
            filterAdapter.setCheckable(true);//选中打钩
            filterAdapter.setOnItemClickListener(new AdapterItemListener<Object>() {
                @Override
                public void onItemClick(int position, Object o) {
                    if (callback != null) {
                        callback.onItemSelected(position, o,sortApi, false);
                    }
                }
                @Override
                public void onItemClickVip(Object o) {}
                @Override
                public boolean isShowSeekBar(int position) {
                    return false;
                }
                @Override
                public void onClickDown(int position) {}
            });
            recyclerView.setAdapter(filterAdapter);
            model.getFilterData(sortApi.getType(), sortApi.getId(), sortApi.getName());
        }
        else if ("specialeffects".equals(type)) {
            if (null == getContext())
                return;
            // currentIndex is passed at construction, so the effects adapter learns the initial
            // index before any data arrives.
            effectsAdapter = new EffectsDataAdapter(getContext(), currentIndex);
            effectsAdapter.setPlayerController(new EffectsDataAdapter.PlayerController() {
                @Override
                public VirtualVideoView getPlayer() {
                    // Returns the fields at call time, so a player set later through setPlayer is
                    // still seen by the adapter.
                    return player;
                }

                @Override
                public VirtualVideo getVirtualVideo() {
                    return virtualVideo;
                }

                @Override
                public void onItemSelected(int position, String filterId, boolean filterLocalPath) {
                    if (null != callback) {
                        callback.onItemSelected(position, filterId,sortApi, false);
                    }
                }

                @Override
                public void onItemChanged(int position, EffectFilterInfo info) {

                }

                @Override
                public void onItemDownloaded(int position, String localPath) {

                }
            });
            recyclerView.setAdapter(effectsAdapter);
            model.getEffectsData(sortApi.getType(), sortApi.getId(), sortApi.getName());
        }
        else if ("stickers".equals(type)) {
            stickerAdapter = new StickerDataAdapter(getContext(), false, true, false);
            stickerAdapter.setOnItemClickListener(new AdapterItemListener() {
                @Override
                public void onItemClick(int position, Object o) {
                    if (callback != null) {
                        callback.onItemSelected(position, o, sortApi, false);
                    }
                }
                @Override
                public void onItemClickVip(Object o) {}
                @Override
                public boolean isShowSeekBar(int position) {
                    return false;
                }
                @Override
                public void onClickDown(int position) {}
            });
            recyclerView.setAdapter(stickerAdapter);
            model.getStickerData(sortApi.getType(), sortApi.getId());
        }
    }

    // SortPageListener implementation
    @Override
    public void setPlayer( VirtualVideoView player,  VirtualVideo virtualVideo) {
        // These references feed both the effects adapter's PlayerController and filter
        // registration in syncEffectFilters.
        this.player = player;
        this.virtualVideo = virtualVideo;
    }

    @Override
    public void scrollToPosition( int position, boolean isTop) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public boolean selectSort( String id, boolean isDownload) {
        return false;
    }

    @Override
    public boolean checkSort( String id, int position) {
        if (styleAdapter != null) {
            styleAdapter.setChecked(id != null && id.equals(sortApi.getId()) ? position : -1);
            scrollToPosition(styleAdapter.getChecked(), false);
        } else if (filterAdapter != null) {
            filterAdapter.selectPosition(id != null && id.equals(sortApi.getId()) ? position : -1);
            scrollToPosition(filterAdapter.getChecked(), false);
        } else if (effectsAdapter != null) {
            effectsAdapter.setSelectedPosition5(id != null && id.equals(sortApi.getId()) ? position : -1);
            scrollToPosition(effectsAdapter.getChecked(), false);
        } else if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition12(id != null && id.equals(sortApi.getId()) ? position : -1);
            scrollToPosition(stickerAdapter.getChecked(), false);
        } else if (transitionAdapter != null) {
            transitionAdapter.setSelectedPosition(id != null && id.equals(sortApi.getId()) ? position : -1);
            scrollToPosition(transitionAdapter.getChecked(), false);
        }
        return id != null && sortApi != null && id.equals(sortApi.getId());
    }

    @Override
    public int getPositionById( int id) {
        if (styleAdapter != null) {
            return styleAdapter.getPositionById(id);
        } else if (filterAdapter != null) {
            return filterAdapter.findPositionById(id);
        } else if (effectsAdapter != null) {
            return effectsAdapter.findPositionByFilterId(id);
        } else if (stickerAdapter != null) {
            return stickerAdapter.findPositionByPid(id);
        } else if (transitionAdapter != null) {
            return transitionAdapter.findPositionById(id);
        }
        return -1;
    }

    @Override
    public void checkById( int position) {
        if (styleAdapter != null) {
            styleAdapter.setChecked(styleAdapter.getPositionById(position));
            scrollToPosition(styleAdapter.getChecked(), false);
        } else if (filterAdapter != null) {
            filterAdapter.selectPosition(filterAdapter.findPositionById(position));
            scrollToPosition(filterAdapter.getChecked(), false);
        } else if (effectsAdapter != null) {
            effectsAdapter.setSelectedPosition5(effectsAdapter.findPositionByFilterId(position));
            scrollToPosition(effectsAdapter.getChecked(), false);
        } else if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition12(stickerAdapter.findPositionByPid(position));
            scrollToPosition(stickerAdapter.getChecked(), false);
        } else if (transitionAdapter != null) {
            transitionAdapter.setSelectedPosition(transitionAdapter.findPositionById(position));
            scrollToPosition(transitionAdapter.getChecked(), false);
        }
    }

    @Override
    public void scrollToEnd() {
        // Targets the last loaded item; with an empty list the position passed is -1.
        scrollToPosition(dataList.size() - 1, false);
    }

    @Override
    public void updateItem(int position, Object data) {

    }

    @Override
    public Object selectItem( int position, boolean isTop) {
        // Scrolls before selecting, then returns the adapter's item at that position, or null when
        // no adapter exists.
        scrollToPosition(position, false);
        if (styleAdapter != null) {
            styleAdapter.setChecked(position);
            return styleAdapter.getStyle(position);
        } else if (filterAdapter != null) {
            filterAdapter.selectPosition(position);
            return filterAdapter.getFilter(position);
        } else if (effectsAdapter != null) {
            effectsAdapter.setSelectedPosition5(position);
            return effectsAdapter.getFilterInfo(position);
        } else if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition12(position);
            return stickerAdapter.getStyle(position);
        } else if (transitionAdapter != null) {
            transitionAdapter.setSelectedPosition(position);
            return transitionAdapter.getItem(position);
        }
        return null;
    }

    @Override
    public void downloadItem( int position) {
        // Effects and transitions have no branch here, so the call does nothing for them.
        if (styleAdapter != null) {
            downloadStyle(position);
        } else if (filterAdapter != null) {
            downloadFilter(position, filterAdapter.getFilter(position));
        } else if (stickerAdapter != null) {
            // Sticker downloads need the bound view holder; an item that is not attached has none
            // and nothing starts.
            if (recyclerView.getLayoutManager() != null) {
                RecyclerView.ViewHolder largeItemView = recyclerView.findViewHolderForAdapterPosition(position);
                if (largeItemView != null) {
                    stickerAdapter.startStickerDownload(position, (StickerDataAdapter.StickerDataHolder) largeItemView);
                }
            }
        }
    }

    /**
     * The download state icon and progress ring are found inside the item view and handed to the
     * style adapter, which drives them.
     */
    public final void downloadStyle( int position) {
        // Looks up the view bound to the adapter position. When that item is not attached no view
        // is found and only the error is logged.
        RecyclerView.ViewHolder holderToChange = recyclerView.findViewHolderForAdapterPosition(position);
        View viewToChange = holderToChange != null ? holderToChange.itemView : null;
        if (viewToChange != null) {
            styleAdapter.startDownload(position, (ImageView) TimeUtils.findView(viewToChange, R.id.ttf_state), (CircleProgressBarView) TimeUtils.findView(viewToChange, R.id.ttf_pbar));
        } else {
            Log.e(TAG, "onStyleItem: " + position + ">>>" + (recyclerView.getChildCount()));
        }
    }

    public final void downloadFilter(final int position, final  WebFilterInfo filter) {
        if (downloaders == null) {
            downloaders = new SparseArray<>();
        }
        // only one filter is downloaded at a time
        if (downloaders.size() > 0 || downloaders.get(position) != null) {
            // A refused request still refreshes the list.
            filterAdapter.notifyDataSetChanged();
            return;
        }
        // The position doubles as the download id, which is why each listener callback casts id
        // back to int as the adapter position. The target path comes from buildFilterPath, so a
        // given URL always lands in the same place.
        DownLoadUtils downloader = new DownLoadUtils(getContext(), position, filter.getUrl(), buildFilterPath(filter));

        downloader.DownFile(new IDownFileListener() {
            // 回调下载进度监听
            @Override
            public void onProgress(long id, int progress) {
                // isRunning guards every UI update, so progress is dropped while it is false.
                if (isRunning) {
                    filterAdapter.updateProgress((int) id, progress);
                }
            }

            // 回调下载完成
            @Override
            public void Finished(long id, String localPath) {
                // The entry is removed before the isRunning check, so the slot frees up even when
                // the UI is not updated.
                if (downloaders != null) {
                    downloaders.remove((int) id);
                }
                if (isRunning) {
                    // The local path is stored on the filter and the filter is saved through
                    // SessionManager, so bindFilterData can match it by URL on the next load.
                    filter.setLocalPath(localPath);
                    SessionManager.getInstance().insert(filter);
                    filterAdapter.selectWithFullProgress((int) id);
                    if (callback != null) {
                        callback.onItemSelected((int) id,filterAdapter.getFilter((int) id),sortApi, false);
                    }
                }
            }

            @Override
            public void Canceled(long id) {
                if (downloaders != null) {
                    downloaders.remove((int) id);
                }
                if (isRunning) {
                    filterAdapter.selectWithZeroProgress((int) id);
                }
            }
        });
        // The downloader is registered and the item marked as started only after DownFile is
        // called and only while isRunning; otherwise it is not tracked and a later request is not
        // refused.
        if (isRunning) {
            downloaders.put(position, downloader);
            filterAdapter.selectWithProgressOne(position);
        }
    }

    /**
     * Merges server filters with local records matched by URL. A changed updatetime deletes the
     * old files, blanks the local path and drops the stored row so the item must be downloaded
     * again. An equal updatetime reuses the record only if its file still exists. Anything else
     * becomes a new entry with an empty local path. Results replace the contents of this.webFilters.
     */
    public final void bindFilterData(List<WebFilterInfo> webFilters) {
        this.webFilters.clear();
        // Example: a server item with updatetime 5 whose stored record has updatetime 3 takes the
        // update branch. An item with updatetime 5 and a stored 5 whose file is present keeps its
        // record.
        int size = webFilters.size();
        for (int i = 0; i < size; i++) {
            WebFilterInfo info = webFilters.get(i);
            String url = info.getUrl();
            String name = info.getName();
            String cover = info.getCover();
            long updatetime = info.getUpdatetime();
            // Stored records are matched by URL only, not by name or id.
            IApiInfo old = SessionManager.getInstance().queryByUrl(url);
            boolean isUpdate = false;
            if (old != null && updatetime != old.getUpdatetime()) {
                isUpdate = true;
                FileUtils.deleteAll(old.getLocalPath());
            }
            if (isUpdate) {
                old.setCover(cover);
                old.setName(name);
                old.setLocalPath("");
                old.setUpdatetime(updatetime);
                ((ArrayList) this.webFilters).add(old);
                // Deleting the stored row means the next load finds no record for this URL, so the
                // item stays a fresh entry until downloaded again.
                SessionManager.getInstance().deleteByUrl(old.getUrl());
            } else if (old != null) {
                old.setUpdatetime(updatetime);
                String local = old.getLocalPath();
                if (!TextUtils.isEmpty(local) && FileUtils.isExist(local)) {
                    old.setCover(cover);
                    old.setName(name);
                    ((ArrayList) this.webFilters).add(old);
                } else {
                    // A record whose file is gone is replaced by a new entry with an empty local
                    // path, so the item shows as not yet downloaded.
                    this.webFilters.add(new WebFilterInfo(0, url, cover, name, "", updatetime));
                }
            } else {
                info = new WebFilterInfo(0, url, cover, name, "", updatetime);
                this.webFilters.add(info);
            }
        }

        // The merge runs regardless, but the list is only pushed to the adapter while isRunning.
        if (isRunning) {
            handler.removeMessages(dataMessageWhat);
            handler.sendEmptyMessage(dataMessageWhat);
        }
    }

    public final String buildFilterPath(final WebFilterInfo data) {
        // The MD5 of the URL gives a fixed file name per URL inside the filter directory.
        return PathUtils.getFilterDir() + "/" + MD5.getMD5(data.getUrl());
    }

    /**
     * Set only through setPlayer; null until then.
     */
    public VirtualVideoView player;
    public VirtualVideo virtualVideo;

    /**
     * Links each server effect to a stored one with the same file. A stored copy is reused only
     * when the server updatetime is not newer: server 10 against stored 12 reuses the local path,
     * while server 15 against stored 12 leaves the item unchanged. Every item, matched or not,
     * reaches both the effect manager and the adapter.
     */
    public final void syncEffectFilters() {
        List<EffectFilterInfo> localInfos = StickerManager.getInstance().getAll();
        List<EffectFilterInfo> finalInfos = new ArrayList<>();
        for (int i = 0; i < effectFilters.size(); i++) {
            EffectFilterInfo info = effectFilters.get(i);
            EffectFilterInfo local = findEffectFilter(localInfos, info.getFile());
            if (local != null && info.getUpdatetime() <= local.getUpdatetime()) {
                info.setLocalPath(local.getLocalPath());

                // A non-zero core id means the effect is already registered, so its cached color
                // and duration are copied; zero means it is registered now with the current player
                // and, on success, its id is cached under the file name.
                int type = EffectFilterManager.getInstance().getCoreFilterId(info.getFile());
                if (type != 0) {
                    info.setCoreFilterId(type);
                    EffectFilterInfo coreInfo = EffectFilterManager.getInstance().getFilterInfo(type);
                    if (coreInfo != null) {
                        info.setColor(coreInfo.getColor());
                        info.setDuration(coreInfo.getDuration());
                    }
                } else {
                    if (EffectFilterManager.getInstance().registerFilter(getContext(), info, player, null)) {
                        EffectFilterManager.getInstance().putCoreFilterId(info.getFile(), info.getCoreFilterId());
                    }
                }
            }
            finalInfos.add(info);
        }

        EffectFilterManager.getInstance().setFilterList(finalInfos);
        // The adapter gets effectFilters itself; it holds the same objects just updated in the
        // loop.
        effectsAdapter.setData(effectFilters, -1, true);
    }

    /**
     * Linear search returning the first entry whose file equals the given one; a null list or no
     * match yields null.
     */
    public final EffectFilterInfo findEffectFilter(List<EffectFilterInfo> localInfos, String file) {
        if (localInfos != null) {
            final int length = localInfos.size();
            for (int i = 0; i < length; i++) {
                EffectFilterInfo info = localInfos.get(i);
                if (info.getFile().equals(file)) {
                    return info;
                }
            }
        }
        return null;
    }

}
