/*
 * Shows freeze-frame effects fetched through SortModel in a horizontal list, previews the chosen
 * one on the host editor, and commits or discards it when the panel closes. loadEffectSorts picks
 * the matching category and fills the adapter, registering downloaded effects with EffectManager;
 * selecting an item builds a three-second EffectInfo at the current play position. freezeEffect,
 * selectedFile, hasSelection and maskView carry state between selection, confirm, back and scene
 * changes. maskView is shown for scenes whose first media is an image, where confirm applies no
 * effect.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.FreezeAdapter;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

import app.multitrack.effect.EffectManager;
import app.multitrack.listener.EditActivityCallback;
import app.multitrack.manager.StickerManager;
import app.multitrack.utils.DialogUtils;
import app.multitrack.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定格
 */
public class FreezeFragment extends com.cylerix.common.base.ui.BaseFragment {

    /**
     * Set in onAttach; the context must implement EditActivityCallback.
     */
    public EditActivityCallback host;
    public FreezeAdapter freezeAdapter;
    /**
     * Endpoints read from the type_url and data_url arguments and handed to SortModel; they stay
     * null when no arguments are given.
     */
    public String typeUrl;
    public String dataUrl;
    public String selectedFile;
    public SortModel sortModel;
    public ArrayList<EffectFilterInfo> effectList = new ArrayList<>();
    public EffectInfo freezeEffect;
    /**
     * True after a selection sent a registered effect to the host; back then removes that effect.
     */
    public boolean hasSelection = false;
    public View maskView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (EditActivityCallback) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public int onBackPressed() {
        // An effect applied by a selection is removed by applying null before closing.
        if (hasSelection) {
            host.applyEffect(null, selectedFile, false);
        }
        host.closeFragment(false, true);
        freezeEffect = null;
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_freeze, container, false);
        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_freeze);
        initRecyclerView();
        loadEffectSorts();
        maskView = $(R.id.mask);
        return mRoot;
    }

    public final void loadEffectSorts() {
        // onSort requests the data of the matching category with getEffectsData, and its items
        // arrive in onData.
        sortModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List dataList) {

            }

            @Override
            public void onData(List dataList, String localPath) {
                // Index 0 is always the none entry, which onItemSelected treats as clearing the
                // effect; the fetched items follow in the order given.
                effectList.clear();
                EffectFilterInfo none = new EffectFilterInfo(getString(R.string.none), null, String.valueOf(R.drawable.none), 0L, null);
                effectList.add(none);
                for (int i = 0; i < dataList.size(); i++) {
                    effectList.add((EffectFilterInfo) dataList.get(i));
                }

                //设为已添加
                List<EffectFilterInfo> localFilters = StickerManager.getInstance().getLocalEffects();
                List<EffectFilterInfo> filters2 = new ArrayList<>();
                for (int i = 0; i < effectList.size(); i++) {
                    EffectFilterInfo downFilter = effectList.get(i);
                    EffectFilterInfo localFilterInfo = findEffectByFile(localFilters, downFilter.getFile());
                    // An item reuses the local copy only when that copy is at least as new: remote
                    // updatetime 100 with local 120 matches, remote 130 keeps no local path.
                    if (localFilterInfo != null && downFilter.getUpdatetime() <= localFilterInfo.getUpdatetime()) {
                        downFilter.setLocalPath(localFilterInfo.getLocalPath());
                        // An already registered effect keeps its core id and takes color and
                        // duration from the registered info; otherwise it is registered now and
                        // its new id is recorded by file.
                        int id = EffectManager.getInstance().getCoreFilterId(downFilter.getFile());
                        if (id != 0) {
                            downFilter.setCoreFilterId(id);
                            EffectFilterInfo info2 = EffectManager.getInstance().getEffectInfo(id);
                            if (info2 != null) {
                                downFilter.setColor(info2.getColor());
                                downFilter.setDuration(info2.getDuration());
                            }
                        } else if (EffectManager.getInstance().registerEffect(getContext(), downFilter, host.getEditor(), null)) {
                            EffectManager.getInstance().putCoreFilterId(downFilter.getFile(), downFilter.getCoreFilterId());
                        }
                    }

                    filters2.add(downFilter);
                }
                // EffectManager receives every item, including the none entry and items without a
                // local copy.
                EffectManager.getInstance().setEffectList(filters2);
                // The adapter shows the list with position 0 checked.
                freezeAdapter.setItems(effectList, 0);
            }

            @Override
            public void onSort(ArrayList<ISortApi> lists) {
                if (lists != null && lists.size() > 0) {
                    for (int i = 0; i < lists.size(); i++) {
                        final String name = lists.get(i).getName();
                        // Only the first category whose trimmed name matches either label is
                        // loaded; if none matches, the adapter gets no items.
                        if ("Freeze-Frame".equals(name.trim()) || "定格".equals(lists.get(i).getName().trim())) {
                            sortModel.getEffectsData(lists.get(i).getType(), lists.get(i).getId(), lists.get(i).getName());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
                DialogUtils.onLoadFailed();
            }


        }, typeUrl, dataUrl, "specialeffects");
        sortModel.getApiSort();
    }

    /**
     * Linear search returning the first effect whose file equals the given one, or null when the
     * list is null or nothing matches.
     */
    public final EffectFilterInfo findEffectByFile(List<EffectFilterInfo> effects, String file) {
        EffectFilterInfo ret = null;

        if (effects != null) {
            int N = effects.size();

            for (int i = 0; i < N; i++) {
                EffectFilterInfo info = effects.get(i);
                if (info.getFile().equals(file)) {
                    ret = info;
                    break;
                }
            }
        }

        return ret;
    }

    public final void initRecyclerView() {
        RecyclerView rv = (RecyclerView) $(R.id.rv_freeze);
        Context context = getContext();
        if (context == null) {
            return;
        }
        rv.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        freezeAdapter = new FreezeAdapter(context);
        // The provider gives the adapter the host's editor view and video and receives the
        // selections.
        freezeAdapter.setPlayerProvider(new FreezeAdapter.PlayerProvider() {
            @Override
            public VirtualVideoView getPlayer() {
                return host.getEditor();
            }

            @Override
            public VirtualVideo getVideo() {
                return host.getEditorVideo();
            }

            @Override
            public void onItemSelected(int pos, String key) {
                // Stored for every selection, including none, so back and confirm pass the same
                // key.
                selectedFile = key;
                // Position 0 and positions outside effectList clear the preview.
                if (pos > 0
                        && pos < effectList.size()) {
                    EffectFilterInfo info = freezeAdapter.getItem(pos);
                    int coreId = EffectManager.getInstance().getCoreFilterId(info.getFile());
                    // A core id of 0 means the effect is not registered with EffectManager, so
                    // nothing is applied.
                    if (coreId != 0) {
                        freezeEffect = new EffectInfo(coreId);
                        float start = TimeUtils.msToSeconds(host.getCurrentPosition(false));
                        // The effect spans three seconds from the current position, cut at the
                        // video's end: at 9.0 s in a 10.5 s video it covers 9.0 to 10.5.
                        float end = Math.min(start + 3, TimeUtils.msToSeconds(host.getDuration()));
                        freezeEffect.setTimelineRange(start, end);

                        // Each selection gets a fresh id from TimeUtils.nextId, so repeated
                        // selections create distinct tags.
                        EffectsTag tag = new EffectsTag(info.getFile(),
                                info.getName(), info.getType(),
                                TimeUtils.nextId(),
                                null, false);
                        freezeEffect.setTag(tag);
                        hasSelection = true;
                        host.applyEffect(freezeEffect, selectedFile, true);
                    } else {
                        freezeEffect = null;
                        host.applyEffect(null, selectedFile, true);
                    }
                } else {
                    freezeEffect = null;
                    host.applyEffect(null, selectedFile, true);
                }
            }
        });
        rv.setAdapter(freezeAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reopening the panel resets it to none, with no pending effect and the mask hidden.
        if (!hidden) {
            hasSelection = false;
            maskView.setVisibility(View.GONE);
            freezeEffect = null;
            freezeAdapter.setCheckedPosition(0);
        }
    }

    public final void confirmSelection() {
        // Clearing the flag stops a later back press from removing the committed effect.
        if (hasSelection) {
            hasSelection = false;
        }
        boolean canSet = true;
        // On an image scene nothing is committed and the panel always closes; otherwise it closes
        // only when the host accepts the effect, and stays open with freezeEffect kept when
        // applyEffect returns false.
        if (maskView.getVisibility() == View.VISIBLE) {
            host.applyEffect(null, selectedFile, false);
        } else {
            canSet = host.applyEffect(freezeEffect, selectedFile, false);
        }
        if (canSet) {
            freezeEffect = null;
            host.closeFragment(false, false);
        }
    }

    @Override
    public void switchScene() {
        if (maskView == null) {
            return;
        }

        if (host.isLocked()) {
            return;
        }
        if (((MediaObject) host.getCurrentScene().getAllMedia().get(0)).getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
        freezeEffect = null;
        freezeAdapter.setCheckedPosition(0);

    }
}
