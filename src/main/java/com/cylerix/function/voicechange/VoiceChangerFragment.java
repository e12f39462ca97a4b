/*
 * Shows a horizontal list of voice effects and applies the chosen one to one of two targets,
 * depending on the timeline edit mode: the current scene's first media object in mode 1, or in
 * mode 4 either a sound clip or the timeline's own voice setting. setupList reads the target's
 * current filter to choose the starting entry. Each click applies a preview right away and records
 * one adjustment step per session. The custom entry opens a seek bar dialog whose 0..100 position
 * becomes a pitch ratio. Cancel restores every scene visited this session, plus the entry state,
 * from the three caches that switchScene fills; confirm keeps the clicked entry and reports
 * analytics.
 */
package com.cylerix.function.voicechange;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.models.type.MusicFilterType;
import com.cylerix.core.utils.LanguageUtil;
import com.cylerix.function.voicechange.adapter.VoiceChangerAdapter;
import com.cylerix.model.MusicEffectInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.view.dialog.SeekBarDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.editor.host.EditorView;
import app.editor.host.ItemListener;
import app.editor.host.Toggleable;

/**
 * The host activity must implement EditorView, and the fragment is also driven through its
 * Toggleable callbacks isEnabled and switchScene.
 */
public class VoiceChangerFragment extends BaseFragment implements Toggleable {
    public static VoiceChangerFragment newInstance() {
        return new VoiceChangerFragment();
    }


    public RecyclerView recyclerView;
    public View mask;

    public EditorView host;
    public VoiceChangerAdapter adapter;
    public Scene scene;
    /**
     * Pitch read from the target by setupList and restoreSelection; in mode 1 it stays 0 unless
     * the stored filter is the custom one.
     */
    public float pitch = 0f;
    /**
     * Set by the first change or slider touch so the adjustment step is recorded only once;
     * cleared each time the fragment is shown again.
     */
    public boolean adjusting = false;
    /**
     * Seek bar position from 0 to 100; starts at 50 when no pitch is stored.
     */
    public int progress = 0;
    /**
     * Pitch ratio at entry, used to put the custom entry back on cancel.
     */
    public float pitchRatio = 0f;
    /**
     * List position confirmed at entry or by the last save, as opposed to pendingIndex.
     */
    public int selectedIndex = 0;
    public SoundInfo soundInfo;

    /**
     * Last custom pitch; -1 means none, and callers then fall back to 0.5.
     */
    public float customPitch = -1;

    /**
     * Position clicked during this session; -1 means nothing was clicked.
     */
    public int pendingIndex = -1;
    /**
     * Edit mode captured on setup or restore, read by the cancel path.
     */
    public int mediaType = -1;

    /**
     * Value of host.getTrackCount() when the scene was taken; its string form is the key of the
     * three caches.
     */
    public int sceneId;
    /**
     * Per-scene state from first visits, keyed the same way; all three maps are cleared when the
     * fragment is hidden.
     */
    public Map<String, Scene> sceneCache = new HashMap<>();
    public Map<String, Integer> indexCache = new HashMap<>();
    public Map<String, Float> pitchCache = new HashMap<>();

    public ArrayList<MusicEffectInfo> effectList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement EditorView.
        host = (EditorView) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_voice_changer, container, false);
        // Cancel rolls the effect back to its state at entry.
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitSelection(false);
            }
        });
        // Confirm keeps the clicked effect and reports it.
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
        ((TextView) $(R.id.tvBottomTitle)).setText("");
        // initView must run first, because setupList uses recyclerView and mask.
        this.initView();
        this.setupList();
        return mRoot;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding ends the session: the pending choice, custom pitch, sound clip and per-scene
        // caches are dropped, so the next session starts from the target's stored state.
        if (hidden) {
            progress = 0;
            pendingIndex = -1;
            customPitch = -1;
            soundInfo = null;
            indexCache.clear();
            sceneCache.clear();
            pitchCache.clear();
        } else {
            // Showing again starts a new session: the mask covers the list only for image media,
            // and restoreSelection rereads the target.
            adjusting = false;
            mask.setVisibility(View.GONE);
            if (scene != null) {
                if (scene.firstMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    mask.setVisibility(View.VISIBLE);
                } else {
                    mask.setVisibility(View.GONE);
                }
            }
            this.restoreSelection();
        }
    }

    @Override
    public int onBackPressed() {
        // Returns -1 either way; the cancel rollback runs only when a host is attached.
        if (host == null) {
            return -1;
        }
        commitSelection(false);
        return -1;
    }

    public final void initView() {
        ((TextView) $(R.id.tvBottomTitle)).setText(getString(R.string.audio_txt_voice));
        recyclerView = (RecyclerView) $(R.id.recyclerViewFilter);
        mask = $(R.id.mask);
    }

    public final void setupList() {
        effectList = buildEffectList();
        // Returns a filter ordinal rather than a list position, and in mode 1 also sets scene and
        // sceneId as a side effect.
        int type = getInitialFilterIndex();
        // Maps the ordinal to a position; the custom type, for example, is position 1 as built by
        // buildEffectList.
        selectedIndex = indexOfType(effectList, type);
        final int editType = host.getTimeline().getEditMode();
        mediaType = editType;
        if (editType == 1) {
            if (scene == null) {
                // The first scene is stored under the current track count so the cancel path can
                // find it.
                switchScene();
                sceneCache.put(String.valueOf(host.getTrackCount()), scene);
            } else {
                if (scene.firstMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    mask.setVisibility(View.VISIBLE);
                } else {
                    mask.setVisibility(View.GONE);
                }
            }

            // A stored pitch counts only when the filter is the custom one, matched by its string
            // form.
            if (scene.firstMediaObject().getMusicFilterType() != null && scene.firstMediaObject().getMusicFilterType().toString().equals(String.valueOf(MusicFilterType.MUSIC_FILTER_CUSTOM))) {
                pitch = scene.firstMediaObject().getPitch();
            } else {
                pitch = 0f;
            }
        } else if (editType == 4) {
            if (soundInfo != null) {
                pitch = soundInfo.getPitch();
            } else {
                pitch = host.getTimeline().getVoiceVolume();
            }
        }
        // 自定义进度重置为50%
        if (selectedIndex != 1 && pitch == 0f) {
            // Without a custom pitch the slider starts in the middle: progress 50, ratio 0.5.
            progress = 50;
            pitchRatio = 50 / 100F;
        } else {
            // A stored pitch of 0.3 gives progress 30; NaN gives 0. The value is also kept as
            // customPitch for later clicks.
            progress = Float.isNaN(pitch) ? 0 : (int) (pitch * 100);
            pitchRatio = pitch;
            customPitch = pitch;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VoiceChangerAdapter(getContext());
        adapter.setSelectable(true);
        // Each click previews the chosen effect on the target at once; saving or cancelling is
        // handled later by saveSelection and commitSelection.
        adapter.setOnItemClickListener(new ItemListener<MusicEffectInfo>() {
            @Override
            public void onItemAdded(MusicEffectInfo data) {
            }

            @Override
            public void onItemSelected(int index) {
            }


            @Override
            public boolean isItemValid(int index) {
                return false;
            }


            @Override
            public void onItemChanged(int newIndex, MusicEffectInfo data) {
                // The step code differs by edit mode and is recorded only for the first change in
                // a session.
                if (!adjusting) {
                    adjusting = true;
                    if (editType == 1) {
                        host.getTimeline().recordStep(getString(R.string.index_txt_adjustment), 94);
                    } else if (editType == 4) {
                        host.getTimeline().recordStep(getString(R.string.index_txt_adjustment), 62);
                    }
                }
                // Kept so that save can adopt this entry and cancel can tell whether anything
                // changed.
                pendingIndex = newIndex;
                host.onVideoPause();
                // typeId holds the ordinal set in buildEffectList and is turned back into a filter
                // type.
                MusicFilterType musicFilterType = MusicFilterType.valueOf(data.getTypeId());
                if (editType == 1) {
                    if (scene == null) {
                        switchScene();
                    }
                    // The custom filter reuses the last slider value, or 0.5 if the slider was
                    // never moved.
                    if (musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM) {
                        scene.firstMediaObject().setMusicFilterWithLevel(musicFilterType,
                                customPitch != -1 ? customPitch : 0.5f);
                    } else {
                        scene.firstMediaObject().setMusicFilterType(musicFilterType);
                    }
                    // The editor is given the updated media object so the preview reflects the new
                    // filter.
                    host.getEditorVideo().updateMediaObject(scene.firstMediaObject());
                } else {
                    // Without a sound clip only the timeline voice type changes; with one, the
                    // clip's filter is set and its music is pushed to the editor.
                    if (soundInfo == null) {
                        host.getTimeline().setVoiceType(data.getTypeId());
                    } else {

                        if (musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM) {
                            soundInfo.setMusicFilterType(musicFilterType,
                                    customPitch != -1 ? customPitch : 0.5f);
                        } else {
                            soundInfo.setMusicFilterType(musicFilterType);
                        }
                        host.getEditorVideo().updateMusic(soundInfo.getMusic());
                    }
                }
                // Position 1 is the custom entry, which also opens the pitch slider.
                if (newIndex == 1) {
                    AgentEvent.report("voicechanger_customize");
                    showPitchDialog();
                }

                // Without a clip the selection range is set with -1 and 0.
                if (soundInfo == null) {
                    host.setSize(-1, 0);
                } else {
                    // 设置选择区域
                    host.setSize(soundInfo.getStart(), soundInfo.getEnd());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The adapter marks selectedIndex as checked at the start.
        adapter.setData(effectList, selectedIndex);
    }

    /**
     * Linear search by typeId; returns 0, the normal entry, when no entry matches.
     */
    public final int indexOfType(ArrayList<MusicEffectInfo> effectList, int type) {
        for (int i = 0, size = effectList.size(); i < size; i++) {
            MusicEffectInfo e = effectList.get(i);
            if (e.getTypeId() == type) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reads the target's current filter as an ordinal, or 0 when none is set. Mode 1 also takes
     * the current scene and its track count; mode 4 with a sound clip also loads its pitch into
     * customPitch.
     */
    public final int getInitialFilterIndex() {
        int type = host.getTimeline().getEditMode();
        int musicFilterType = 0;
        if (type == 1) {
            scene = host.getCurrentScene();
            sceneId = host.getTrackCount();
            musicFilterType = scene.firstMediaObject().getMusicFilterType() == null ? 0 : scene.firstMediaObject().getMusicFilterType().ordinal();
        } else if (type == 4) {
            if (soundInfo == null) {
                musicFilterType = host.getTimeline().getVoiceType();
            } else {
                customPitch = soundInfo.getPitch();
                musicFilterType = soundInfo.getMusicFilterType() == null ? 0 : soundInfo.getMusicFilterType().ordinal();
            }
        }
        return musicFilterType;
    }

    /**
     * Order matters: positions 0 and 1 (normal and custom) are relied on elsewhere. The title
     * array needs at least six entries, or indexing throws.
     */
    public final ArrayList<MusicEffectInfo> buildEffectList() {
        ArrayList<MusicEffectInfo> list = new ArrayList<>();
        String[] categories = getResources().getStringArray(R.array.music_filter_titles);
        list.add(new MusicEffectInfo(categories[0], R.drawable.music_effect_0, MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        list.add(new MusicEffectInfo(categories[1], R.drawable.music_effect_pitch, MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal()));
        list.add(new MusicEffectInfo(categories[2], R.drawable.music_effect_1, MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        list.add(new MusicEffectInfo(categories[3], R.drawable.music_effect_2, MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        list.add(new MusicEffectInfo(categories[4], R.drawable.music_effect_3, MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        list.add(new MusicEffectInfo(categories[5], R.drawable.music_effect_4, MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        return list;
    }

    /**
     * With isSure true this only closes. With false it first restores each cached scene to the
     * filter of its first visit, then the current target to its entry state. Both paths clear the
     * dirty flag, pause playback, refresh the preview 200 ms later and hide the host panel.
     */
    public final void commitSelection(boolean isSure) {
        host.setDirty(false);
        host.onVideoPause();
        // The refresh is posted on the root view so it runs after the filter updates below have
        // been pushed.
        mRoot.postDelayed(() -> refreshPreview(), 200);
        if (!isSure) {
            // A cached custom entry is restored only if its pitch was cached too; other positions
            // restore their filter type from the adapter data.
            for (Map.Entry<String, Integer> entry : indexCache.entrySet()) {
                if (indexCache.containsKey(entry.getKey())) {
                    Scene temp = sceneCache.get(entry.getKey());
                    int position = entry.getValue();
                    switch (position) {
                        case 1: {
                            if (pitchCache.containsKey(entry.getKey())) {
                                float pitch = pitchCache.get(entry.getKey());
                                if (mediaType == 1) {
                                    temp.firstMediaObject().setMusicFilterWithLevel(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
                                    host.getEditorVideo().updateMediaObject(temp.firstMediaObject());
                                } else if (mediaType == 4) {
                                    if (soundInfo != null) {
                                        soundInfo.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
                                        host.getEditorVideo().updateMusic(soundInfo.getMusic());
                                    } else {
                                        host.getTimeline().setVoiceVolume(pitch);
                                    }
                                }
                            }
                            break;
                        }
                        default: {
                            if (mediaType == 1) {
                                temp.firstMediaObject().setMusicFilterType(MusicFilterType.valueOf(adapter.getData().get(position).getTypeId()));
                                host.getEditorVideo().updateMediaObject(temp.firstMediaObject());
                            } else if (mediaType == 4) {
                                if (soundInfo != null) {
                                    soundInfo.setMusicFilterType(MusicFilterType.valueOf(adapter.getData().get(position).getTypeId()));
                                    host.getEditorVideo().updateMusic(soundInfo.getMusic());
                                } else {
                                    host.getTimeline().setVoiceType(adapter.getData().get(position).getTypeId());
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // 重置到进入时的状态
            if (adjusting && pendingIndex != selectedIndex && pendingIndex >= 0 || (selectedIndex == pendingIndex && selectedIndex == 1)) {
                // The block runs when, during an adjustment, a different entry was clicked (&&
                // binds tighter than ||), or when custom was both the entry and the clicked one.
                // Example: selected 2, pending 4, adjusting true puts entry 2 back.
                int type = host.getTimeline().getEditMode();
                // The custom entry at entry time is restored with its original ratio rather than
                // the slider's last value.
                if (selectedIndex == 1) {
                    host.getTimeline().showStep(getString(R.string.audio_txt_voice), 61, true);
                    if (type == 1) {
                        if (scene == null) {
                            switchScene();
                        }
                        scene.firstMediaObject().setMusicFilterWithLevel(MusicFilterType.MUSIC_FILTER_CUSTOM, pitchRatio);
                        host.getEditorVideo().updateMediaObject(scene.firstMediaObject());
                    } else if (type == 4) {
                        if (soundInfo != null) {
                            soundInfo.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitchRatio);
                            host.getEditorVideo().updateMusic(soundInfo.getMusic());
                        } else {
                            host.getTimeline().setVoiceVolume(pitchRatio);
                        }
                    }
                } else {
                    // The step code passed depends on the edit mode, as in the click handler.
                    if (type == 1) {
                        host.getTimeline().showStep(getString(R.string.audio_txt_voice), 94, true);
                    } else if (type == 4) {
                        host.getTimeline().showStep(getString(R.string.audio_txt_voice), 62, true);
                    }
                    if (type == 1) {
                        if (scene == null) {
                            switchScene();
                        }
                        // The entry's filter type is looked up from the adapter data at
                        // selectedIndex.
                        scene.firstMediaObject().setMusicFilterType(MusicFilterType.valueOf(adapter.getData().get(selectedIndex).getTypeId()));
                        host.getEditorVideo().updateMediaObject(scene.firstMediaObject());
                    } else if (type == 4) {
                        if (soundInfo != null) {
                            soundInfo.setMusicFilterType(MusicFilterType.valueOf(adapter.getData().get(selectedIndex).getTypeId()));
                            host.getEditorVideo().updateMusic(soundInfo.getMusic());
                        } else {
                            host.getTimeline().setVoiceType(adapter.getData().get(selectedIndex).getTypeId());
                        }
                    }
                }
                // The check mark returns to the entry, and progress follows its ratio: 0.5 gives
                // 50.
                adapter.setChecked(selectedIndex);
                progress = (int) (pitchRatio * 100);
            }
        }
        // Runs on both the save and cancel paths.
        host.setVisibleState(false, false);
    }

    @Override
    public boolean isEnabled() {
        saveSelection();
        return true;
    }

    /**
     * commitSelection(true) closes without rollback. A pendingIndex below 0 means nothing was
     * clicked, so selectedIndex and reporting are left as they are.
     */
    public final void saveSelection() {
        commitSelection(true);
        if (pendingIndex < 0) {
            return;
        }
        selectedIndex = pendingIndex;
        // Analytics event names are keyed by list position.
        switch (selectedIndex) {
            case 0:
                break;
            case 1:
                AgentEvent.report("voicechanger_customize_save");
                break;
            case 2:
                AgentEvent.report("voicechanger_male_save");
                break;
            case 3:
                AgentEvent.report("voicechanger_female_save");
                break;
            case 4:
                AgentEvent.report("voicechanger_monster_save");
                break;
            case 5:
                AgentEvent.report("voicechanger_cartoon_save");
                break;
            case 6:
                AgentEvent.report("voicechanger_reverb_save");
                break;
            case 7:
                AgentEvent.report("voicechanger_echo_save");
                break;
            case 8:
                AgentEvent.report("voicechanger_room_save");
                break;
            case 9:
                AgentEvent.report("voicechanger_stage_save");
                break;
            case 10:
                AgentEvent.report("voicechanger_ktv_save");
                break;
            case 11:
                AgentEvent.report("voicechanger_factory_save");
                break;
            case 12:
                AgentEvent.report("voicechanger_arena_save");
                break;
            case 13:
                AgentEvent.report("voicechanger_electrictone_save");
                break;
        }
        // Any choice other than the normal entry also counts as use.
        if (selectedIndex != 0) {
            AgentEvent.report("voicechanger_use");
            AgentEvent.report("audio_use", true);
        }
    }

    /**
     * Rereads the target's filter and pitch, like setupList but without rebuilding the adapter, so
     * setupList must have run first.
     */
    public final void restoreSelection() {
        int type = getInitialFilterIndex();
        selectedIndex = indexOfType(effectList, type);
        mediaType = host.getTimeline().getEditMode();
        if (mediaType == 1) {
            if (scene == null) {
                switchScene();
            }
            if (scene.firstMediaObject().getMusicFilterType() != null && scene.firstMediaObject().getMusicFilterType().toString().equals(String.valueOf(MusicFilterType.MUSIC_FILTER_CUSTOM))) {
                pitch = scene.firstMediaObject().getPitch();
            } else {
                pitch = 0f;
            }
        } else if (mediaType == 4) {
            if (soundInfo != null) {
                pitch = soundInfo.getPitch();
            } else {
                pitch = host.getTimeline().getVoiceVolume();
            }
        }
        // 自定义进度重置为50%
        if (selectedIndex != 1 && pitch == 0f) {
            progress = 50;
            pitchRatio = 50 / 100F;
        } else {
            progress = Float.isNaN(pitch) ? 0 : (int) (pitch * 100);
            pitchRatio = pitch;
            customPitch = pitch;
        }
        adapter.setChecked(selectedIndex);
        // Scrolls so the checked entry is in view.
        recyclerView.scrollToPosition(adapter.getChecked());
    }

    public final void showPitchDialog() {
        // Without an activity no dialog is shown.
        BaseActivity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        SeekBarDialog seekBarDialog = SeekBarDialog.newInstance(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // The offset is the root height plus the decor height minus the bottom of ll_root; for
        // example 300 + 2000 − 1800 = 500.
        seekBarDialog.show(mRoot.getHeight() + decorView.getHeight() - activity.findViewById(R.id.ll_root).getBottom());
        // The slider starts at the current progress.
        seekBarDialog.init(progress, getString(R.string.pitch_txt_custom));
        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The first touch in a session pauses playback and records the adjustment step.
                host.onVideoPause();
                if (!adjusting) {
                    adjusting = true;
                    host.getTimeline().recordStep(VoiceChangerFragment.this.getString(R.string.index_txt_adjustment), 61);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Changes are pushed to the editor only on release: the media object in mode 1,
                // the clip's music when a clip is set.
                if (soundInfo == null) {
                    if (host.getTimeline().getEditMode() == 1) {
                        host.getEditorVideo().updateMediaObject(scene.firstMediaObject());
                    }
                    host.setSize(-1, 0);
                } else {
                    // 设置选择区域
                    host.getEditorVideo().updateMusic(soundInfo.getMusic());
                    host.setSize(soundInfo.getStart(), soundInfo.getEnd());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply; progress 75 gives a ratio of 0.75, stored both as
                // customPitch and as the fragment's progress.
                if (fromUser) {
                    int type = host.getTimeline().getEditMode();
                    float ratio = progress / 100F;
                    customPitch = ratio;
                    VoiceChangerFragment.this.progress = progress;
                    if (type == 1) {
                        // The scene is refetched from the host before the ratio is applied in mode
                        // 1.
                        refreshScene();
                        scene.firstMediaObject().setMusicFilterWithLevel(MusicFilterType.MUSIC_FILTER_CUSTOM, ratio);
                    } else if (type == 4) {
                        if (soundInfo != null) {
                            soundInfo.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, ratio);
                        } else {
                            host.getTimeline().setVoiceVolume(ratio);
                        }
                    }
                }
            }

            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return null;
            }
        });
    }

    private void refreshPreview() {
        // Posted from commitSelection after a delay.
        host.getVideoView().refreshPreview();
    }

    /**
     * Refetches the scene and updates the mask, but unlike switchScene it caches nothing; it does
     * nothing before the list exists.
     */
    public final void refreshScene() {
        if (recyclerView != null) {
            scene = host.getCurrentScene();
            if (scene.firstMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mask.setVisibility(View.VISIBLE);
            } else {
                mask.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void switchScene() {
        // Does nothing before the view is built.
        if (recyclerView == null) {
            return;
        }
        // The outgoing scene's state must be cached under the old sceneId before scene and sceneId
        // are overwritten below. The pitch is kept only when the custom entry is selected. Only
        // the first visit's state is cached, so a scene visited again keeps its original filter.
        if (!indexCache.containsKey(String.valueOf(sceneId))) {
            sceneCache.put(String.valueOf(sceneId), scene);
            indexCache.put(String.valueOf(sceneId), selectedIndex);
            if (selectedIndex == 1) {
                pitchCache.put(String.valueOf(sceneId), pitchRatio);
            }
        }
        // The new scene and its track count come from the host; restoreSelection then loads that
        // scene's filter into the list.
        scene = host.getCurrentScene();
        sceneId = host.getTrackCount();
        if (scene.firstMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mask.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
        }
        this.restoreSelection();
    }

    /**
     * Gives the first item four times the spacing on its leading side and the last item on its
     * trailing side. For language "ar" or "arb" the sides swap. spacing and fragment must be set
     * before layout, and fragment's adapter must exist. Example with spacing 8, left to right:
     * first item gets left 32, right 8.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int position;
        public VoiceChangerFragment fragment;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int totalItemCount = fragment.adapter.getItemCount();
            position = parent.getChildAdapterPosition(view);
            // Also catches -1, which getChildAdapterPosition returns for a view with no adapter
            // position.
            if (position <= 0) {
                if (LanguageUtil.getCurrentLanguage().equals("ar") || LanguageUtil.getCurrentLanguage().equals("arb")) {
                    outRect.left = spacing;
                    outRect.right = spacing * 4;
                } else {
                    outRect.left = spacing * 4;
                    outRect.right = spacing;
                }
            } else {
                if (position == totalItemCount - 1) {
                    if (LanguageUtil.getCurrentLanguage().equals("ar") || LanguageUtil.getCurrentLanguage().equals("arb")) {
                        outRect.left = spacing * 4;
                        outRect.right = spacing;
                    } else {
                        outRect.right = spacing * 4;
                        outRect.left = spacing;
                    }
                } else {
                    // Middle items get the plain spacing on both sides.
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
            }
        }
    }

}
