/*
 * Runs the voice effect picker of an editor panel. It shows a horizontal list of fourteen effects
 * built from resources and applies a pick at once, either to the first media item of the current
 * scene (edit mode 1) or to a sound track (edit mode 4). Position 1 is the custom effect and opens
 * a pitch slider dialog. initEffectList reads the current filter and pitch from the host, selects
 * the matching entry and wires the adapter, and each click stores its position in pendingIndex and
 * starts a preview. switchScene saves each scene's starting effect into three maps keyed by scene
 * index, so that cancelling through applyEffects(false) can write those back and revert the
 * preview, while saveEffect keeps the live changes and reports analytics.
 */
package com.pelvovik.fragment.edit;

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

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.utils.LanguageUtil;
import com.pelvovik.R;
import com.pelvovik.adapter.VoiceChangerAdapter;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.dialog.SeekBarDialog;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;

import app.editor.callback.BackPressHandler;
import app.editor.callback.EditActivityCallback;
import app.editor.callback.AdapterItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements BackPressHandler so that a back press reaches onBackPressed, which cancels the same
 * way the cancel button does.
 */
public class VoiceChangerFragment extends BaseFragment implements BackPressHandler {

    public RecyclerView filterRecycler;
    /**
     * Created in initEffectList; restoreSelection, applyEffects and the item decoration all read
     * it, so they need initEffectList to have run first.
     */
    public VoiceChangerAdapter effectAdapter;
    public ArrayList<MusicEffectInfo> effects;
    /**
     * Set in onAttach from the attaching context; every host call in this class depends on it.
     */
    public EditActivityCallback host;
    /**
     * Shown when the edited scene's first media item is an image and hidden otherwise; several
     * methods set it by that same test.
     */
    public View maskView;

    /**
     * Scene whose first media item gets the effect in mode 1, and sceneIndex is its position, also
     * used as the string key of the three maps.
     */
    public Scene scene;
    public int sceneIndex;
    /**
     * Pitch read back from the media or track; it only feeds progress and pitchValue.
     */
    public float currentPitch = 0f;
    public boolean adjusting = false;
    /**
     * Slider position, kept at pitch times 100, so a pitch of 0.75 gives 75.
     */
    public int progress = 0;
    /**
     * Pitch in effect when the selection was last read; onProgressChanged never changes it, so a
     * cancel restores this value.
     */
    public float pitchValue =0f;
    /**
     * Position in the effect list of the filter in effect when the selection was read; saveEffect
     * replaces it with the committed pick.
     */
    public int selectedIndex =  0;
    /**
     * Position last clicked in this session; -1 means no click since the fragment was last hidden.
     */
    public int pendingIndex = -1;
    /**
     * Slider pitch truncated to a whole number, so any progress below 100 gives 0.
     */
    public float pitchStep;
    // 1: audio of the current scene, 4: a sound track
    public int mediaMode = -1;

    /**
     * Sound track being edited in mode 4; when it is null, mode 4 reads and writes the edit
     * handler's music filter and pitch instead.
     */
    public SoundInfo soundInfo;
    /**
     * Snapshots taken by switchScene and keyed by scene index as a string: the scene, its starting
     * list position and, for the custom effect only, its pitch. onHiddenChanged clears all three
     * maps.
     */
    public Map<String, Scene> scenesByKey = new HashMap();
    public Map<String, Integer> indexesByKey = new HashMap();
    public Map<String, Float> pitchesByKey = new HashMap();

    public VoiceChangerFragment() {
    }

    public static VoiceChangerFragment newInstance() {
        return new VoiceChangerFragment();
    }

    /**
     * Linear search that returns the first position whose type id matches. With no match it
     * returns 0, which is the normal effect built first by buildEffectList.
     */
    public final int indexOfType(ArrayList<MusicEffectInfo> list, int typeId) {
        int idx = 0;
        int n = list.size();
        for (int i = 0; i < n; i++) {
            if (list.get(i).getTypeId() == typeId) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    public final int getCurrentFilterType() {
        int filterType = 0;
        // Only modes 1 and 4 are handled; any other mode returns 0.
        int type = host.getEditHandler().getEditMode();
        if (type == 1) {
            // As a side effect, mode 1 makes the host's current scene and its index the ones
            // edited here.
            scene = host.getCurrentScene();
            sceneIndex = host.getCurrentSceneIndex();
            MusicFilterType musicFilterType = scene.getAllMedia().get(0).getMusicFilterType();
            if (musicFilterType != null) {
                // The filter is stored as an enum, while the list works with ordinals, so the
                // ordinal is what indexOfType compares against type ids.
                filterType = musicFilterType.ordinal();
            }
        } else if (type == 4) {
            if (soundInfo == null) {
                // Without a sound track, the edit handler already holds the filter as a type id,
                // so no conversion is needed.
                filterType = host.getEditHandler().getMusicFilterTypeId();
            } else if (soundInfo.getMusicFilterType() != null) {
                filterType = soundInfo.getMusicFilterType().ordinal();
            }
        }
        return filterType;
    }

    public final void initEffectList() {
        // Must run after initView, since it uses filterRecycler and maskView.
        effects = buildEffectList();
        int filterType = getCurrentFilterType();
        selectedIndex = indexOfType(effects, filterType);
        int editMode = host.getEditHandler().getEditMode();
        // Remembers the mode the session started in; applyEffects uses it for the saved snapshots
        // even if the host's mode changes later.
        mediaMode = editMode;
        if (editMode == 1) {
            if (scene == null) {
                switchScene();
                // Records the scene under its index so that applyEffects can find it later.
                scenesByKey.put(String.valueOf(host.getCurrentSceneIndex()), scene);
            } else {
                if (scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                }
            }
            // Only the custom filter carries a meaningful pitch, so any other filter counts as
            // pitch 0.
            if (null != scene.getAllMedia().get(0).getMusicFilterType()
                    && scene.getAllMedia().get(0).getMusicFilterType().toString().equals(String.valueOf(MusicFilterType.MUSIC_FILTER_CUSTOM))) {
                currentPitch = scene.getAllMedia().get(0).getPitch();
            } else {
                currentPitch = 0.0f;
            }
        } else if (editMode == 4) {
            if (null != soundInfo) {
                currentPitch =  soundInfo.getPitch();
            } else {
                currentPitch = host.getEditHandler().getMusicPitch();
            }
        }

        // Without a stored pitch and off the custom entry, the slider starts at its middle:
        // progress 50 and pitch 0.5. A custom pitch of 0.8 instead gives progress 80 and
        // pitchValue 0.8. A NaN pitch sets progress to 0 but keeps NaN in pitchValue.
        if (selectedIndex != 1 && currentPitch == 0) {
            progress = 50;
            pitchValue = 50 / 100f ;
        } else {
            progress = Float.isNaN(currentPitch) ? 0 : (int) (currentPitch * 100);
            pitchValue = currentPitch;
        }

        filterRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        filterRecycler.setItemAnimator(new DefaultItemAnimator());
        effectAdapter = new VoiceChangerAdapter(getContext());
        effectAdapter.setSelectable(true);
        effectAdapter.setOnItemClickListener(new AdapterItemListener<MusicEffectInfo>() {
            @Override
            public void onItemClick(int index, MusicEffectInfo item) {
                // startAdjust is called once per session, guarded by adjusting, with a code that
                // depends on the mode. onHiddenChanged resets the guard.
                if (!adjusting) {
                    adjusting = true;
                    if (editMode == 1) {
                        host.getEditHandler().startAdjust(getString(R.string.index_txt_adjustment), 94);
                    } else if (editMode == 4) {
                        host.getEditHandler().startAdjust(getString(R.string.index_txt_adjustment), 62);
                    }
                }
                // Recorded before anything is applied; saveEffect commits this value and
                // applyEffects compares it with selectedIndex to decide whether to revert.
                pendingIndex = index;

                if (editMode == 1) {
                    if (scene == null) {
                        switchScene();
                    }
                    // The list's type id is mapped back to the enum with MusicFilterType.valueOf,
                    // so the ids built in buildEffectList must be ordinals that valueOf accepts.
                    scene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.valueOf(item.getTypeId()));
                    // Position 1 is the custom entry. It sets the filter now and leaves the pitch
                    // to the dialog, where previewing happens when the slider is released.
                    if (index == 1) {
                        AgentEvent.report("voicechanger_customize");
                        showPitchDialog();
                    } else {
                        host.refreshMedia(true, false);
                        if (null == soundInfo) {
                            // With no sound track the preview range is -1 to 0; otherwise it
                            // covers the track from its start to its end.
                            host.previewRange( -1, 0);
                        } else {
                            host.previewRange(soundInfo.getStart(), soundInfo.getEnd());
                        }
                    }
                } else{
                    if (null == soundInfo) {
                        // Mode 4 without a track stores the bare type id on the edit handler; with
                        // a track it stores the enum.
                        host.getEditHandler().setMusicFilterTypeId(item.getTypeId());
                    } else {
                        soundInfo.setMusicFilterType(MusicFilterType.valueOf(item.getTypeId()));
                    }
                    if (index == 1) {
                        AgentEvent.report("voicechanger_customize");
                        showPitchDialog();
                    } else {
                        host.refreshMedia(false, false);
                        if (null == soundInfo) {
                            host.previewRange( -1, 0);
                        } else {
                            host.previewRange(soundInfo.getStart(), soundInfo.getEnd());
                        }
                    }
                }
            }

            @Override
            public void onItemClickVip(MusicEffectInfo item) {}

            @Override
            public boolean isShowSeekBar(int index) {
                return false;
            }

            @Override
            public void onClickDown(int index) {

            }
        });
        filterRecycler.setAdapter(effectAdapter);
        // The second argument marks selectedIndex as the checked item.
        effectAdapter.setData(effects, selectedIndex);
    }

    /**
     * Builds the list of voice effects shown in the picker.
     */
    public final ArrayList<MusicEffectInfo> buildEffectList() {
        ArrayList<MusicEffectInfo> list = new ArrayList<>();
        // The string array must have at least fourteen entries, or an index below throws
        // ArrayIndexOutOfBoundsException.
        String[] dataList = getResources().getStringArray(R.array.music_filter_titles);

        // Order matters: positions here are what saveEffect's switch, the index == 1 checks and
        // the stored map values refer to. For example, position 1 is always the custom entry.
        list.add(new MusicEffectInfo(dataList[0], R.drawable.music_effect_0, MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        list.add(new MusicEffectInfo(dataList[1], R.drawable.music_effect_pitch, MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal()));
        list.add(new MusicEffectInfo(dataList[2], R.drawable.music_effect_1, MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        list.add(new MusicEffectInfo(dataList[3], R.drawable.music_effect_2, MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        list.add(new MusicEffectInfo(dataList[4], R.drawable.music_effect_3, MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        list.add(new MusicEffectInfo(dataList[5], R.drawable.music_effect_4, MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        list.add(new MusicEffectInfo(dataList[6], R.drawable.music_effect_5, MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        list.add(new MusicEffectInfo(dataList[7], R.drawable.music_effect_6, MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        list.add(new MusicEffectInfo(dataList[8], R.drawable.music_effect_7, MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        list.add(new MusicEffectInfo(dataList[9], R.drawable.music_effect_8, MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        list.add(new MusicEffectInfo(dataList[10], R.drawable.music_effect_9, MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        list.add(new MusicEffectInfo(dataList[11], R.drawable.music_effect_10, MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        list.add(new MusicEffectInfo(dataList[12], R.drawable.music_effect_11, MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));
        list.add(new MusicEffectInfo(dataList[13], R.drawable.music_effect_12, MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal()));

        return list;
    }

    @Override
    public boolean onSure() {
        // Always returns true after saving.
        saveEffect();
        return true;
    }

    /**
     * true only closes the panel, because each pick was already applied when it was clicked. false
     * first restores every snapshotted scene, then reverts the current preview, then closes.
     */
    public final void applyEffects(boolean confirmed) {
        if (confirmed) {
            host.closeEditPanel(false, false);
        } else {
            Iterator<Map.Entry<String, Integer>> iterator = indexesByKey.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> next = iterator.next();
                if (!indexesByKey.containsKey(next.getKey())) {
                    continue;
                }
                // The restored scene comes from the snapshot map, not from the field, so each
                // scene gets its own starting effect back.
                Scene scene = scenesByKey.get(next.getKey());
                int indexes = next.getValue();
                // A custom snapshot without a saved pitch is skipped. switchScene saves a pitch
                // whenever it stores position 1.
                if (indexes == 1) {
                    if (!pitchesByKey.containsKey(next.getKey())) {
                        continue;
                    }
                    float pitch = pitchesByKey.get(next.getKey());
                    // mediaMode is the mode read when the selection was last read, so in mode 4
                    // every snapshot writes to the single track or the handler, and the scene is
                    // not used.
                    if (mediaMode == 1) {
                        scene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
                    } else if (mediaMode == 4) {
                        if (null == soundInfo) {
                            host.getEditHandler().setMusicPitch(pitch);
                        } else {
                            soundInfo.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
                        }
                    }
                } else {
                    if (mediaMode == 1) {
                        // The stored position is looked up in the adapter's current data to get
                        // the type id.
                        scene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.valueOf(effectAdapter.getData().get(indexes).getTypeId()));
                    } else if (mediaMode == 4) {
                        if (null == soundInfo) {
                            host.getEditHandler().setMusicFilterTypeId(effectAdapter.getData().get(indexes).getTypeId());
                        } else {
                            soundInfo.setMusicFilterType(MusicFilterType.valueOf(effectAdapter.getData().get(indexes).getTypeId()));
                        }
                    }
                }
            }
            // revert the preview to the selection made before this session
            if (adjusting && pendingIndex != selectedIndex && pendingIndex >= 0 || (selectedIndex == pendingIndex && selectedIndex == 1)) {
                int type = host.getEditHandler().getEditMode();
                if (selectedIndex == 1) {
                    // Reverting to custom restores pitchValue, the pitch in effect when the
                    // selection was read, and ends the adjustment with the same code the slider
                    // used to start it.
                    host.getEditHandler().cancelAdjust(getString(R.string.audio_txt_voice), 61, true);
                    if (type == 1) {
                        if (scene == null) {
                            switchScene();
                        }
                        scene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitchValue);
                    } else if (type == 4) {
                        if (null == soundInfo) {
                            host.getEditHandler().setMusicPitch(pitchValue);
                        } else {
                            soundInfo.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitchValue);
                        }
                    }
                } else {
                    // For non-custom effects the adjustment ends with the code that matches how
                    // the click started it in each mode.
                    if (type == 1) {
                        host.getEditHandler().cancelAdjust(getString(R.string.audio_txt_voice), 94, true);
                    } else if (type == 4) {
                        host.getEditHandler().cancelAdjust(getString(R.string.audio_txt_voice), 62, true);
                    }
                    if (type == 1) {
                        if (scene == null) {
                            switchScene();
                        }
                        scene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.valueOf(effectAdapter.getData().get(selectedIndex).getTypeId()));
                        host.refreshMedia(true, false);
                    } else if (type == 4) {
                        if (null == soundInfo) {
                            host.getEditHandler().setMusicFilterTypeId(effectAdapter.getData().get(selectedIndex).getTypeId());
                        } else {
                            soundInfo.setMusicFilterType(MusicFilterType.valueOf(effectAdapter.getData().get(selectedIndex).getTypeId()));
                        }
                        host.refreshMedia(false, false);
                    }
                }
                // Puts the list check and the slider back to the reverted state.
                effectAdapter.setChecked(selectedIndex);
                progress = (int) (pitchValue * 100);
            }
            host.closeEditPanel(false, false);
        }
    }

    public final void saveEffect() {
        // applyEffects(true) only closes the panel; the edits stay as previewed.
        applyEffects(true);
        // No click this session means nothing new to commit or report.
        if (pendingIndex < 0) {
            return;
        }
        selectedIndex = pendingIndex;
        // Cases follow buildEffectList positions, so position 9 reports the stage event although
        // its type is MUSIC_FILTER_DANCE. Position 0, the normal effect, reports nothing.
        switch (selectedIndex) {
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

            case 0:
            default:
                break;
        }
        // Any effect other than the normal one also counts as a general use.
        if (selectedIndex != 0) {
            AgentEvent.report("voicechanger_use");
            AgentEvent.report("audio_use", true);
        }
    }

    /**
     * Repeats the reading done in initEffectList for an existing adapter, then syncs the checked
     * item and scrolls to it. It needs effects, effectAdapter and filterRecycler to exist.
     */
    public final void restoreSelection() {
        int filterType = getCurrentFilterType();
        selectedIndex = indexOfType(effects, filterType);
        mediaMode = host.getEditHandler().getEditMode();
        if (mediaMode == 1) {
            if (scene == null) {
                switchScene();
            }
            if (null != scene.getAllMedia().get(0).getMusicFilterType()
                    && scene.getAllMedia().get(0).getMusicFilterType().toString().equals(String.valueOf(MusicFilterType.MUSIC_FILTER_CUSTOM))) {
                currentPitch = scene.getAllMedia().get(0).getPitch();
            } else {
                currentPitch = 0.0f;
            }
        } else if (mediaMode == 4) {
            if (null != soundInfo) {
                currentPitch =  soundInfo.getPitch();
            } else {
                currentPitch = host.getEditHandler().getMusicPitch();
            }
        }
        // Same defaults as initEffectList: a non-custom entry with pitch 0 gives progress 50 and
        // pitchValue 0.5.
        if (selectedIndex != 1 && currentPitch == 0) {
            progress = 50;
            pitchValue = 50 / 100f ;
        } else {
            progress = Float.isNaN(currentPitch) ? 0 : (int) (currentPitch * 100);
            pitchValue = currentPitch;
        }

        effectAdapter.setChecked(selectedIndex);
        filterRecycler.scrollToPosition(effectAdapter.getChecked());
    }

    public final void showPitchDialog() {
        // Without an activity there is no window to show the dialog in.
        BaseActivity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        SeekBarDialog dialog = SeekBarDialog.newInstance(activity);
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        // Height of the window below the bottom of R.id.ll_root; the dialog is shown at the
        // fragment's height plus this gap.
        int bottomMenuHeight = rootView.getHeight() - activity.findViewById(R.id.ll_root).getBottom();
        dialog.show(mRoot.getHeight() + bottomMenuHeight);
        // The slider starts at progress, which is pitch times 100.
        dialog.init(progress, getString(R.string.pitch_txt_custom));
        dialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return null;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int mType = host.getEditHandler().getEditMode();
                    // Progress 75 gives pitch 0.75, applied at once as a custom filter; pitchValue
                    // is left unchanged so a cancel can restore it.
                    float pitch = progress / 100.0f;
                    pitchStep = (int) pitch;
                    VoiceChangerFragment.this.progress = progress;
                    if (mType == 1) {
                        // Re-reads the host's current scene before writing, so the pitch goes to
                        // the scene shown now.
                        refreshSceneMask();
                        scene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
                    } else if (mType == 4) {
                        if (null != soundInfo) {
                            soundInfo.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
                        } else {
                            host.getEditHandler().setMusicPitch(pitch);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while dragging and resumes only through the preview started on
                // release.
                host.onVideoPause();
                if (!adjusting) {
                    adjusting = true;
                    // Starts the adjustment with the custom code, unless a click has already
                    // started one.
                    host.getEditHandler().startAdjust(getString(R.string.index_txt_adjustment), 61);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null == soundInfo) {
                    host.previewRange( -1, 0);
                } else {
                    host.previewRange(soundInfo.getStart(), soundInfo.getEnd());
                }
            }
        });
    }

    public final void refreshSceneMask() {
        // Skipped until initView has found the views.
        if (filterRecycler != null) {
            scene = host.getCurrentScene();
            if (scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * onCreateView clears the title before calling this, so the title set here is the one that
     * stays.
     */
    public final void initView() {
        ((TextView) $(R.id.tvBottomTitle)).setText(getString(R.string.audio_txt_voice));
        filterRecycler = $(R.id.recyclerViewFilter);
        maskView = $(R.id.mask);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditActivityCallback; otherwise the cast throws
        // ClassCastException.
        this.host = (EditActivityCallback) context;
    }

    @Override
    public int onBackPressed() {
        // Returns -1 either way; it cancels only when a host is attached.
        if (host == null) {
            return -1;
        }
        applyEffects(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_voice_changer, container, false);

        // Cancel reverts the previewed edits; sure keeps them.
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEffects(false);
            }
        });
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveEffect();
            }
        });
        ((TextView) $(R.id.tvBottomTitle)).setText("");

        initView();

        // Must follow initView, which finds the views this uses.
        initEffectList();

        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the panel starts a new session: the next click or drag calls startAdjust
            // again.
            adjusting = false;
            maskView.setVisibility(View.GONE);
            if (scene != null) {
                if (scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                }
            }
            // The host's state may have changed while the panel was hidden, so the selection is
            // read again.
            restoreSelection();
        } else {
            // Hiding discards the session: the pick, the track and every snapshot, so a later
            // cancel can only revert what happened after the panel is shown again.
            progress = 0;
            pendingIndex = -1;
            soundInfo = null;
            indexesByKey.clear();
            scenesByKey.clear();
            pitchesByKey.clear();
        }
    }

    @Override
    public void switchScene() {
        // Does nothing until onCreateView has run.
        if (filterRecycler != null) {
            // Only the first visit's state is kept, so a scene visited again keeps its original
            // filter for the undo.
            if (!indexesByKey.containsKey(String.valueOf(sceneIndex))) {
                // Saves the outgoing scene's starting state under its index before the fields
                // switch to the new scene.
                scenesByKey.put(String.valueOf(sceneIndex), scene);
                indexesByKey.put(String.valueOf(sceneIndex), selectedIndex);
                if (selectedIndex == 1) {
                    pitchesByKey.put(String.valueOf(sceneIndex), pitchValue);
                }
            }

            // Loads the new current scene and its index, shows or hides the mask for it, then
            // reads its selection.
            scene = host.getCurrentScene();
            sceneIndex = host.getCurrentSceneIndex();
            if (scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }

            restoreSelection();
        }
    }


    /**
     * Spaces the items of the horizontal list; the first and last items get four times the gap on
     * their outer edges.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
            /**
             * Base gap in pixels, used once for inner edges and four times for outer ones.
             */
            public int spacing;
            public int lastPosition;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Holds the item count; the check below decrements it to the last position.
                int position = effectAdapter.getItemCount();
                int index = parent.getChildAdapterPosition(view);
                lastPosition = index;
                // Includes -1 (no adapter position), which gets the same insets as the first item.
                if (index <= 0) {
                    // For the language codes "ar" and "arb" the sides are mirrored. With spacing
                    // 10, the first item gets left 40 and right 10 in other languages, and left 10
                    // and right 40 in these.
                    if (LanguageUtil.getLanguage().equals("ar") || LanguageUtil.getLanguage().equals("arb")) {
                        outRect.left = spacing;
                        outRect.right = spacing * 4;
                    } else {
                        outRect.left = spacing * 4;
                        outRect.right = spacing;
                    }
                } else if (index == --position) {
                    if (LanguageUtil.getLanguage().equals("ar") || LanguageUtil.getLanguage().equals("arb")) {
                        outRect.left = spacing * 4;
                        outRect.right = spacing;
                    } else {
                        outRect.left = spacing;
                        outRect.right = spacing * 4;
                    }
                } else {
                    // Inner items get the base gap on both sides, so each pair of neighbours is
                    // two gaps apart.
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
            }
    }
}
