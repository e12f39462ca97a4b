/*
 * Drives a bottom panel that edits one of three volume targets: a sound's mix factor (mode 4 with
 * a SoundInfo), a single media object's mix factor (mode 5 or 20 with a MediaObject), or otherwise
 * the first media object of the current scene, whose fade-in and fade-out durations can also be
 * edited. The host binds a target through bindSoundInfo or bindMediaObject, or initView picks up
 * the current scene, and each load stores the shown value in savedVolume as the baseline. Dragging
 * the factor bar goes through applyVolume, which writes the value to the target and records it in
 * pendingVolume, while the first touch of each showing records a timeline step. Confirming
 * re-applies the shown value; cancelling re-applies savedVolume and, when a change was applied and
 * a step recorded, also restores the per-scene volumes that switchScene remembered.
 */
package com.cylerix.function;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.ExtButton;
import com.cylerix.view.ExtSeekBar2;

import java.util.HashMap;
import java.util.Map;

import app.editor.log.UiLogger;
import app.editor.host.EditorView;
import app.editor.host.Toggleable;
import app.media.EditorUtils;

/**
 * The host activity must implement EditorView, since onAttach casts the context to it; every
 * method here reaches the timeline, player and current scene through that reference.
 */
public class VolumeFragment extends BaseFragment implements Toggleable {

    public LinearLayout volumeLayout;
    public LinearLayout fadeLayout;
    public ExtSeekBar2 factorSeekBar;
    public ExtSeekBar2 volumeInSeekBar;
    public ExtSeekBar2 volumeOutSeekBar;
    public ExtButton volumeButton;
    public ExtButton fadeButton;
    public EditorView editor;

    public TextView leftPosText;
    public TextView rightPosText;
    public TextView midPosText;
    /**
     * Selects the target: 4 with a non-null soundInfo edits the sound, 5 or 20 edits mediaObject
     * (nothing is written when it is null), and any other value edits the scene's first media
     * object.
     */
    public int mode = 0;
    public Scene scene;
    /**
     * Key for the current scene in the two maps, taken from editor.getTrackCount() when the scene
     * is loaded and stored as a string.
     */
    public int sceneIndex;
    public View maskView;
    public SoundInfo soundInfo;
    public MediaObject mediaObject;
    /**
     * Factor bar value captured when the target was bound or loaded; cancelling re-applies it and
     * saveAndExit compares against it.
     */
    public int savedVolume = 0;
    /**
     * Last value passed to applyVolume, or -1 when nothing has been applied since the fragment was
     * last shown or hidden.
     */
    public int pendingVolume = -1;
    /**
     * Set by the first drag of a showing so showVolumeHint records its step only once;
     * onHiddenChanged clears it when the fragment is shown again.
     */
    public boolean committed = false;
    /**
     * Scene per key and, in sceneVolumes, its baseline volume per key; filled by switchScene and
     * cleared when the fragment is hidden.
     */
    public Map<String, Scene> scenesByKey = new HashMap<>();
    public Map<String, Integer> sceneVolumes = new HashMap<>();

    public static VolumeFragment newInstance() {
        return new VolumeFragment();
    }

    /**
     * true gives the volume tab the pressed background with black text and the fade tab the normal
     * background with white text; false swaps the two looks.
     */
    public final void updateButtonStyle(boolean showVolume) {
        if (showVolume) {
            volumeButton.setBackgroundResource(R.drawable.cover_head_p);
            volumeButton.setTextColor(Color.BLACK);
            fadeButton.setBackgroundResource(R.drawable.cover_tail_n);
            fadeButton.setTextColor(Color.WHITE);
        } else {
            volumeButton.setBackgroundResource(R.drawable.cover_head_n);
            volumeButton.setTextColor(Color.WHITE);
            fadeButton.setBackgroundResource(R.drawable.cover_tail_p);
            fadeButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * Finds the views, wires listeners and loads the bar from the target chosen by mode; because
     * it runs from onCreateView, a target whose fields were set before the view existed is loaded
     * here.
     */
    public final void initView() {
        TextView tvBottomTitle = (TextView) $(R.id.tvBottomTitle);
        tvBottomTitle.setText(getString(R.string.audio_txt_volume));

        volumeLayout = (LinearLayout) $(R.id.ll_volume);
        fadeLayout = (LinearLayout) $(R.id.fade_in_out);
        factorSeekBar = (ExtSeekBar2) $(R.id.sb_factor);
        volumeInSeekBar = (ExtSeekBar2) $(R.id.sb_volume_in);
        volumeOutSeekBar = (ExtSeekBar2) $(R.id.sb_volume_out);
        volumeButton = (ExtButton) $(R.id.btn_volume);
        fadeButton = (ExtButton) $(R.id.btn_fade_in_out);
        leftPosText = (TextView) $(R.id.tvLeftPos);
        rightPosText = (TextView) $(R.id.tvRightPos);
        midPosText = (TextView) $(R.id.tvMidPos);
        maskView = $(R.id.mask);

        // Touches anywhere in the volume row are forwarded to the factor bar; a null result from
        // the helper counts as not consumed.
        volumeLayout.setOnTouchListener((v, event) -> {
            Boolean ret = EditorUtils.dispatchSeekBarTouch(
                    factorSeekBar, event);
            return (ret != null) ? ret : false;
        });
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeLayout.setVisibility(View.VISIBLE);
                fadeLayout.setVisibility(View.GONE);
                updateButtonStyle(true);
            }
        });
        fadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeLayout.setVisibility(View.GONE);
                fadeLayout.setVisibility(View.VISIBLE);
                updateButtonStyle(false);
            }
        });
        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write to the target; setProgress calls made while binding also
                // fire this callback with fromUser false and must not write back.
                if (fromUser) {
                    UiLogger.logLink("Volume = " + progress);
                    applyVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The first touch of each showing records a timeline step; see showVolumeHint.
                showVolumeHint();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After a drag the editor gets the edited item's time range: in mode 5 or 20 with
                // a media object, its start and timeline end converted from seconds to
                // milliseconds; otherwise the sound's start and end, or (-1, 0) without a sound.
                if ((mode != 5 && mode != 20) || mediaObject == null) {
                    if (soundInfo == null) {
                        editor.setSize(-1, 0);
                    } else {
                        editor.setSize(soundInfo.getStart(), soundInfo.getEnd());
                    }
                } else {
                    editor.setSize(
                            MiscUtils.secondsToMillis(mediaObject.getStartTime()),
                            MiscUtils.secondsToMillis(mediaObject.getTimelineEnd()));
                }
            }
        });
        // Progress maps to a fade duration as progress * 10 / 100, so progress 50 gives 5.0.
        volumeInSeekBar.setProportion(10f);
        volumeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && scene != null) {
                    // Writes straight to the scene's first media object; fade edits bypass
                    // applyVolume and are outside the savedVolume/pendingVolume bookkeeping.
                    scene.firstMediaObject().setFadeInDuration(progress * 10.0f / 100.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        volumeOutSeekBar.setProportion(10f);
        volumeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && scene != null) {
                    scene.firstMediaObject().setFadeOutDuration(progress * 10.0f / 100.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Each branch that has a target sets the bar to 0–200 with labels 0, 100 and 200, and
        // loads the mix factor directly as progress.
        if (mode == 4 && soundInfo != null) {
            factorSeekBar.setMax(200);
            leftPosText.setText("0");
            midPosText.setText(String.valueOf(factorSeekBar.getMax() / 2));
            rightPosText.setText(String.valueOf(factorSeekBar.getMax()));

            if (soundInfo == null) {
                factorSeekBar.setProportion(1);
                factorSeekBar.setProgress(editor.getTimeline().getMusicVolume());
            } else {
                factorSeekBar.setProportion(1);
                factorSeekBar.setProgress(soundInfo.getMixFactor());
            }
        } else if (mode == 5 || mode == 20) {
            if (mediaObject != null) {
                factorSeekBar.setMax(200);
                leftPosText.setText("0");
                midPosText.setText(String.valueOf(factorSeekBar.getMax() / 2));
                rightPosText.setText(String.valueOf(factorSeekBar.getMax()));
                factorSeekBar.setProportion(1);
                factorSeekBar.setProgress(mediaObject.getMixFactor());
            }
        } else {
            factorSeekBar.setMax(200);
            leftPosText.setText("0");
            midPosText.setText(String.valueOf(factorSeekBar.getMax() / 2));
            rightPosText.setText(String.valueOf(factorSeekBar.getMax()));
            // Without a bound scene the current one is taken and remembered under the track count;
            // if the editor has none, the method returns before the panel is shown, savedVolume is
            // captured or the tab style is set.
            if (scene == null) {
                scene = editor.getCurrentScene();
                if (scene == null) {
                    return;
                }
                sceneIndex = editor.getTrackCount();
                scenesByKey.put(String.valueOf(editor.getTrackCount()), scene);
            }
            MediaObject firstObject = scene.firstMediaObject();
            factorSeekBar.setProportion(1);
            factorSeekBar.setProgress(firstObject.getMixFactor());
            // Durations map back to progress as duration / 10 * max, the inverse of the listener
            // when max is 100: 5.0 on a bar with max 100 gives 50.
            volumeInSeekBar.setProgress((int) (firstObject.getFadeInDuration() / 10f * volumeInSeekBar.getMax()));
            volumeOutSeekBar.setProgress((int) (firstObject.getFadeOutDuration() / 10f * volumeOutSeekBar.getMax()));
        }
        volumeLayout.setVisibility(View.VISIBLE);
        // The loaded value becomes the baseline for cancel and for the change check in
        // saveAndExit.
        savedVolume = factorSeekBar.getProgress();

        updateButtonStyle(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host context does not implement EditorView.
        this.editor = (EditorView) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each showing starts a fresh session: the step may be recorded again and the mask is
        // hidden; hiding drops the per-scene memory, and in both cases nothing counts as applied.
        if (!hidden) {
            committed = false;
            maskView.setVisibility(View.GONE);
        } else {
            scenesByKey.clear();
            sceneVolumes.clear();
        }
        pendingVolume = -1;
    }

    @Override
    public int onBackPressed() {
        if (editor == null) {
            return -1;
        }
        editor.setDirty(false);
        // Restores only when a value was applied, it differs from the baseline, and a step was
        // recorded by the first drag.
        if (savedVolume != pendingVolume && pendingVolume >= 0 && committed) {
            // restore the volumes remembered for the scenes visited while editing
            for (Map.Entry<String, Integer> entry : sceneVolumes.entrySet()) {
                if (!sceneVolumes.containsKey(entry.getKey())) {
                    continue;
                }
                Scene clip = scenesByKey.get(entry.getKey());
                int volInt = entry.getValue();
                // Each entry also sets the timeline volume, so afterwards it holds the value of
                // whichever entry the HashMap iterates last, an order the map leaves unspecified.
                editor.getTimeline().setVolume(volInt);
                MediaObject firstObject = clip.firstMediaObject();
                firstObject.setMixFactor(volInt);
                VideoOb videoOb;
                // The VideoOb tag is reused when present or created and attached, the same way
                // applyVolume does it.
                if (firstObject.getTag() != null && firstObject.getTag() instanceof VideoOb) {
                    videoOb = (VideoOb) firstObject.getTag();
                } else {
                    videoOb = new VideoOb(firstObject);
                    firstObject.setTag(videoOb);
                }
                if (videoOb != null) {
                    videoOb.setVolumeFactor(volInt);
                }
            }
            showVolumeTip();
        }
        // Runs on both exits: after cancel it puts the baseline back on the current target, after
        // saveAndExit savedVolume already holds the shown value; it must precede the clearing
        // below, since applyVolume picks its target from those fields.
        applyVolume(savedVolume);
        scene = null;
        mediaObject = null;
        soundInfo = null;
        editor.onVideoPause();
        // The release runs 300 ms later, so after the pause and after setVisibleState below.
        mRoot.postDelayed(() -> releaseEditor(), 300);
        editor.setVisibleState(false, false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated into mRoot before any view lookup, and initView later replaces
        // the cleared title with the volume label.
        mRoot = inflater.inflate(R.layout.fragment_edit_volume, container, false);
        View ivSure = $(R.id.ivSure);
        ivSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm keeps a changed value, then shares the teardown with cancel.
                saveAndExit();
            }
        });
        View ivCancel = $(R.id.ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvBottomTitle = (TextView) $(R.id.tvBottomTitle);
        tvBottomTitle.setText("");
        initView();
        return mRoot;
    }

    /**
     * Switches to editing one media object; if the views exist the bar, baseline and visible tab
     * are updated now and the menu is hidden, otherwise initView loads them. mediaObject must be
     * non-null when the views exist, as its mix factor is read, and pendingVolume is left as it
     * was.
     */
    public void bindMediaObject(int mode, MediaObject mediaObject) {
        this.soundInfo = null;
        this.mode = mode;
        this.mediaObject = mediaObject;
        if (factorSeekBar != null) {
            factorSeekBar.setProportion(1);
            factorSeekBar.setProgress(mediaObject.getMixFactor());
            $(R.id.menu).setVisibility(View.GONE);
            volumeLayout.setVisibility(View.VISIBLE);
            fadeLayout.setVisibility(View.GONE);
            savedVolume = factorSeekBar.getProgress();
        }
    }

    /**
     * An applied value is undone by re-applying savedVolume before the fields change, so it
     * reaches the previous target; doing it after the swap would write the old baseline to the new
     * target.
     */
    public void bindSoundInfo(int mode, SoundInfo soundInfo) {
        if (pendingVolume != -1) {
            applyVolume(savedVolume);
        }
        this.soundInfo = soundInfo;
        this.mode = mode;
        this.mediaObject = null;
        if (factorSeekBar != null) {
            if (mode == 4 && soundInfo != null) {
                if (soundInfo == null) {
                    factorSeekBar.setProportion(1);
                    factorSeekBar.setProgress((int) (editor.getTimeline().getMusicVolume() / 100f * factorSeekBar.getMax()));
                } else {
                    factorSeekBar.setProportion(1);
                    factorSeekBar.setProgress(this.soundInfo.getMixFactor());
                }
            } else {
                // Outside sound mode the current scene is read and must be non-null; a negative
                // mix factor is shown as 100.
                scene = editor.getCurrentScene();
                MediaObject firstObject = scene.firstMediaObject();
                int volume = firstObject.getMixFactor();
                if (volume < 0) {
                    volume = 100;
                }
                factorSeekBar.setProportion(1);
                factorSeekBar.setProgress(volume);
                volumeInSeekBar.setProgress((int) (firstObject.getFadeInDuration() / 10f * volumeInSeekBar.getMax()));
                volumeOutSeekBar.setProgress((int) (firstObject.getFadeOutDuration() / 10f * volumeOutSeekBar.getMax()));
            }
            savedVolume = factorSeekBar.getProgress();
        }
    }

    @Override
    public boolean isEnabled() {
        saveAndExit();
        return true;
    }

    @Override
    public void switchScene() {
        if (factorSeekBar == null) {
            return;
        }
        if (editor.getCurrentPosition() != editor.getDuration()
                && !(mode == 4 && soundInfo != null) && mode != 5 && mode != 20) {
            scenesByKey.put(String.valueOf(sceneIndex), scene);
            sceneVolumes.put(String.valueOf(sceneIndex), savedVolume);
            scene = null;
            scene = editor.getCurrentScene();
            sceneIndex = editor.getTrackCount();
            MediaObject firstObject = scene.firstMediaObject();
            // An image scene only shows the mask; the bars and savedVolume keep the previous
            // scene's values.
            if (scene.firstMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                int volume = scene.firstMediaObject().getMixFactor();
                factorSeekBar.setProportion(1);
                factorSeekBar.setProgress(volume);
                volumeInSeekBar.setProgress((int) (firstObject.getFadeInDuration() / 10f * volumeInSeekBar.getMax()));
                volumeOutSeekBar.setProgress((int) (firstObject.getFadeOutDuration() / 10f * volumeOutSeekBar.getMax()));
                maskView.setVisibility(View.GONE);
                savedVolume = factorSeekBar.getProgress();
            }
        }
    }

    /**
     * Records one step per showing, coded by target: a sound uses its own mode 32, 33 or 34, a
     * media object 5 and a scene 1. committed is set even when no branch recorded, such as a sound
     * with another mode.
     */
    public final void showVolumeHint() {
        if (!committed) {
            if (mode == 4 && soundInfo != null) {
                if (soundInfo == null) {
                    editor.getTimeline().recordStep(getString(R.string.prompt_adjust), 60);
                } else if (soundInfo.getMode() == 32) {
                    editor.getTimeline().recordStep(getString(R.string.audio_txt_volume), 32);
                } else if (soundInfo.getMode() == 33) {
                    editor.getTimeline().recordStep(getString(R.string.audio_txt_volume), 33);
                } else if (soundInfo.getMode() == 34) {
                    editor.getTimeline().recordStep(getString(R.string.audio_txt_volume), 34);
                }
            } else if (mode == 5 || mode == 20) {
                if (mediaObject != null) {
                    editor.getTimeline().recordStep(getString(R.string.audio_txt_volume), 5);
                }
            } else {
                editor.getTimeline().recordStep(getString(R.string.audio_txt_volume), 1);
            }
            committed = true;
        }
    }

    /**
     * pendingVolume is set before any target check, so it holds the value even when there is no
     * target and nothing is written.
     */
    public final void applyVolume(int volume) {
        pendingVolume = volume;
        if (mode == 4 && soundInfo != null) {
            if (soundInfo != null) {
                soundInfo.setMixFactor(volume);
                editor.getEditorVideo().updateMusic(soundInfo.getMusic());
            }
        } else if (mode == 5 || mode == 20) {
            if (mediaObject != null) {
                mediaObject.setMixFactor(volume);
                editor.getEditorVideo().updateMediaObject(mediaObject);
            }
        } else {
            // Scene mode picks up the current scene lazily, sets the timeline volume and the first
            // media object's mix factor, pushes the object to the player and mirrors the value in
            // its VideoOb tag.
            if (scene == null) {
                scene = editor.getCurrentScene();
            }
            if (scene == null) {
                return;
            }
            editor.getTimeline().setVolume(volume);
            MediaObject firstObject = scene.firstMediaObject();
            firstObject.setMixFactor(volume);
            editor.getEditorVideo().updateMediaObject(firstObject);
            VideoOb videoOb;
            if (firstObject.getTag() != null && firstObject.getTag() instanceof VideoOb) {
                videoOb = (VideoOb) firstObject.getTag();
            } else {
                videoOb = new VideoOb(firstObject);
                firstObject.setTag(videoOb);
            }
            if (videoOb != null) {
                videoOb.setVolumeFactor(volume);
            }
            if (!editor.getTimeline().isDirty()) {
                editor.getTimeline().setDirty(false);
            }
            editor.setEnabled2(false);
            editor.getTimeline().refreshByMode(60);
        }
    }

    /**
     * Shows the step for the current target with the codes showVolumeHint records; a media object
     * uses the adjust-volume prompt instead of the volume label.
     */
    public final void showVolumeTip() {
        if (mode == 4 && soundInfo != null) {
            if (soundInfo == null) {
                editor.getTimeline().showStep(getString(R.string.audio_txt_volume), 60, true);
            } else if (soundInfo.getMode() == 32) {
                editor.getTimeline().showStep(getString(R.string.audio_txt_volume), 32, true);
            } else if (soundInfo.getMode() == 33) {
                editor.getTimeline().showStep(getString(R.string.audio_txt_volume), 33, true);
            } else if (soundInfo.getMode() == 34) {
                editor.getTimeline().showStep(getString(R.string.audio_txt_volume), 34, true);
            }
        } else if (mode == 5 || mode == 20) {
            if (mediaObject != null) {
                editor.getTimeline().showStep(getString(R.string.prompt_adjust_volume), 5, true);
            }
        } else {
            editor.getTimeline().showStep(getString(R.string.audio_txt_volume), 1, true);
        }
    }

    public final void saveAndExit() {
        // Only a value that differs from the one captured at bind time counts as a change, and -1
        // means nothing was applied since the fragment was shown or rebound. Copying the shown
        // value into savedVolume and pendingVolume first makes the applyVolume(savedVolume) inside
        // onBackPressed re-apply the current value and skips the restore loop there.
        if (savedVolume != pendingVolume && pendingVolume >= 0) {  //该值改变才会保存
            savedVolume = factorSeekBar != null ? factorSeekBar.getProgress() : pendingVolume;
            pendingVolume = savedVolume;
            AgentEvent.report("audio_volume_save");
            AgentEvent.report("audio_use", true);  //声音保存
        }
        // Teardown and the re-apply of savedVolume are shared with cancel.
        onBackPressed();
    }

    /**
     * Scheduled from onBackPressed through mRoot.postDelayed, 300 ms after the pause.
     */
    private void releaseEditor() {
        editor.getVideoView().releasePlayer();
    }
}
