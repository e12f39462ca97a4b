/*
 * Speed-adjustment panel that reads a speed from a dial and applies it to a collage media object,
 * a sound, or scene video clips, depending on the timeline's edit mode. On show it resets its
 * flags and, for scenes, records each scene's original speed in sceneSpeeds so cancel can restore
 * it. Dial callbacks clamp the value to a per-clip maximum and store it in currentSpeed, then post
 * this fragment as a Runnable that applies it through applySpeed or directly. Confirm, cancel,
 * setTrimmed and isEnabled each end in onBackPressed, which hides the panel through the host
 * EditorView.
 */
package com.cylerix.function.speed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.ConfigService;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.view.scaleview.OnSpeedScrollListener;
import com.cylerix.view.scaleview.ScrollSpeedViewGroup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.editor.host.EditorView;
import app.editor.host.Toggleable;
import app.permission.ToastUtil;
import app.media.EditorUtils;
import app.editor.log.UiLogger;

/**
 * Implements Runnable so the fragment itself can be posted to the dial view as the delayed apply
 * step; reusing the same instance lets removeCallbacks cancel a pending apply.
 */
public class SpeedFragment extends BaseFragment implements Toggleable, Runnable {

    public EditorView editor;
    public ScrollSpeedViewGroup speedView;
    /**
     * Speed when editing began, compared with currentSpeed to decide whether to report usage and
     * whether cancel must restore anything.
     */
    public float initialSpeed = 1.0f;
    public float currentSpeed = 1.0f;
    public boolean seekStarted = false;
    /**
     * Stays false after the first scene-mode seek in one showing, so only one timeline step is
     * recorded even across several scenes; onHiddenChanged sets it back to true.
     */
    public boolean isFirstSeek = true;
    /**
     * When true, applySpeed in scene mode sets the speed on every video scene instead of only the
     * current one.
     */
    public boolean isTrimmed = false;
    public Scene scene;
    public CollageInfo collage;
    public SoundInfo sound;
    /**
     * Maps each scene touched during this showing to its speed before editing; first value wins,
     * so cancel restores pre-edit speeds.
     */
    public ConcurrentHashMap<Scene, Float> sceneSpeeds = new ConcurrentHashMap<>();
    /**
     * Editor total duration captured when the panel opens or the scene switches, used by
     * confirmSpeed to detect crossing the time limit.
     */
    public float duration;
    public View maskView;
    /**
     * Index of the scene the dial was last initialised for; -1 after hiding forces
     * re-initialisation on the next switchScene.
     */
    public int lastSceneIndex = 0;
    /**
     * Step code passed to recordStep on the first seek and reused by showStep on cancel.
     */
    public int mode;

    public static SpeedFragment newInstance() {
        SpeedFragment fragment = new SpeedFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must be an EditorView; any other activity throws ClassCastException
        // here.
        editor = (EditorView) context;
    }

    @Override
    public int onBackPressed() {
        if (editor != null) {
            editor.setVisibleState(false, false);
        }
        // Hides the host's panel through setVisibleState and returns -1 instead of letting the
        // host handle the back press itself.
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return mRoot = inflater.inflate(R.layout.fragment_edit_speed, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // Becoming visible starts a new editing session: seek flags reset and old saved scene
        // speeds are discarded.
        if (!hide) {
            seekStarted = false;
            isTrimmed = false;
            maskView.setVisibility(View.GONE);
            isFirstSeek = true;
            sceneSpeeds.clear();
            AgentEvent.report("speedrate");
        } else {
            // Marks the dial as stale so switchScene re-initialises it even for the same scene
            // index.
            lastSceneIndex = -1;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AgentEvent.report("speedrate");
        $(R.id.ivSure).setOnClickListener(v -> onConfirmClicked(v));
        $(R.id.ivCancel).setOnClickListener(v -> onCancelClicked(v));
        TextView tvName = (TextView) $(R.id.tvBottomTitle);
        tvName.setText(R.string.index_txt_speed);
        maskView=$(R.id.mask);
        // Seeds currentSpeed from whichever target the edit mode selects; for scenes it also
        // records the current scene's original speed first.
        if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
            // 画中画
            if (collage != null) {
                currentSpeed = collage.getMediaObject().getSpeed();
            }
        } else if (editor.getTimeline().getEditMode() == 4) {
            // 音乐
            if (sound != null) {
                currentSpeed = sound.getSpeed();
            }
        } else {
            ensureSceneSpeedRecorded();
            if (scene != null) {
                currentSpeed = scene.firstMediaObject().getSpeed();
            }
        }
        // Both speeds start equal, so confirm and cancel do nothing until the dial moves.
        initialSpeed = currentSpeed;
        duration = editor.getDuration();
        speedView = (ScrollSpeedViewGroup) findViewById(R.id.ssv_speed);
        speedView.setOnScrollListener(new OnSpeedScrollListener() {

            @Override
            public void onSeekStart(float speedValue, int min, int max) {
                currentSpeed = speedValue;
                updateSpeedUi();
                if (!seekStarted) {
                    if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
                        if (collage != null) {
                            editor.getTimeline().recordStep(getString(R.string.index_txt_speed), 5);
                        }
                        mode = 5;
                    } else if (editor.getTimeline().getEditMode() == 4) {
                        if (sound != null) {
                            if (sound.getMode() == 32) {
                                editor.getTimeline().recordStep(getString(R.string.index_txt_speed), 32);
                                mode = 32;
                            } else if (sound.getMode() == 33) {
                                editor.getTimeline().recordStep(getString(R.string.index_txt_speed), 33);
                                mode = 33;
                            }else if (sound.getMode() == 34) {
                                editor.getTimeline().recordStep(getString(R.string.index_txt_speed), 34);
                                mode = 34;
                            }
                        }
                    } else {
                        // Scene mode keeps its own once-per-showing guard because switchScene
                        // resets seekStarted but not isFirstSeek.
                        if (isFirstSeek) {
                            editor.getTimeline().recordStep(getString(R.string.index_txt_speed), 36);
                            mode = 36;
                            isFirstSeek = false;
                        }
                    }
                    seekStarted = true;
                }
            }

            @Override
            public void onSeek(float speedValue, int min, int max) {
                int duration;
                if ((editor.getTimeline().getEditMode() != 5
                        && editor.getTimeline().getEditMode() != 20) || collage == null) {
                    // Collage and scene trim spans go through EditorUtils.secondsToMillis, while
                    // the sound span is taken as getTrimEnd minus getTrimStart without conversion.
                    if (editor.getTimeline().getEditMode() == 4 && sound != null) {
                        // 音乐
                        duration = sound.getTrimEnd() - sound.getTrimStart();
                    } else {
                        MediaObject mediaObject = editor.getCurrentScene().firstMediaObject();
                        duration = EditorUtils.secondsToMillis(mediaObject.getTrimEnd() - mediaObject.getTrimStart());
                    }
                } else {
                    // 画中画
                    MediaObject mediaObject = collage.getMediaObject();
                    duration = EditorUtils.secondsToMillis(mediaObject.getTrimEnd() - mediaObject.getTrimStart());
                }
                long dr = duration;
                UiLogger.logLink("################ onSeekEnd:duration:" + dr + " ,progress:" + speedValue);
                // Speed at which the clip would last 0.1 s: a 3000 ms clip gives 3000 / 1000 / 0.1
                // = 30x.
                final float maxSeekSpeed = (float) dr / 1000 / 0.1f;
                if (maxSeekSpeed < speedValue) {
                    ToastUtil.showText(getString(R.string.index_txt_tips45, "0.1"));
                    // Snaps the maximum to a value the dial can show, by converting it to an index
                    // and back.
                    currentSpeed = speedView.getSpeedValueToProgress(speedView.getSpeedValueToIndex(maxSeekSpeed));
                    // After 500 ms the dial is rebuilt and moved back to the clamped position, so
                    // the thumb does not stay beyond the limit.
                    speedView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            speedView.init();
                            speedView.setProgress(speedView.getSpeedValueToIndex(maxSeekSpeed));
                        }
                    }, 500);

                } else {
                    currentSpeed = speedValue;
                }
                if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
                    if (collage != null) {
                        MediaObject mediaObject = collage.getMediaObject();
                        mediaObject.setSpeed(currentSpeed);
                    }
                } else if (editor.getTimeline().getEditMode() == 4) {
                    if (sound != null) {
                        sound.setSpeed(currentSpeed);
                    }
                }
            }

            @Override
            public void onSeekEnd(float speedValue, int min, int max) {
                // Skips all work when isRunning is false, so no apply is scheduled.
                if (!isRunning) {
                    return;
                }
                int duration = 0;
                // Unlike onSeek, a collage mode with a null collage leaves duration at 0, which
                // makes maxSeekSpeed 0 and forces the clamp branch.
                if (editor.getTimeline().getEditMode() != 5 && editor.getTimeline().getEditMode() != 20) {
                    if (editor.getTimeline().getEditMode() == 4 && sound != null) {
                        // 音乐
                        duration = sound.getTrimEnd() - sound.getTrimStart();
                    } else {
                        MediaObject mediaObject = editor.getCurrentScene().firstMediaObject();
                        duration = EditorUtils.secondsToMillis(mediaObject.getTrimEnd() - mediaObject.getTrimStart());
                    }
                } else if (collage != null) {
                    // 画中画
                    MediaObject mediaObject = collage.getMediaObject();
                    duration = EditorUtils.secondsToMillis(mediaObject.getTrimEnd() - mediaObject.getTrimStart());
                }
                long dr = (long) duration;
                UiLogger.logLink("################ onSeekEnd:duration:" + dr + " ,progress:" + speedValue);
                // 0.1 1000/0.1=10*1000
                final float maxSeekSpeed = (float) dr / 1000 / 0.1f;
                // A value equal to the maximum also goes to the clamp branch and shows the tip.
                if (maxSeekSpeed > speedValue) {
                    currentSpeed = speedValue;
                } else {
                    currentSpeed = speedView.getSpeedValueToProgress(speedView.getSpeedValueToIndex(maxSeekSpeed));
                    speedView.init();
                    speedView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateSpeedUi();
                            speedView.setProgress(speedView.getSpeedValueToIndex(maxSeekSpeed));
                            ToastUtil.showText(getString(R.string.index_txt_tips45, "0.1"));
                        }
                    }, 100);
                }
                // Cancels any apply still pending from an earlier seek end and schedules a fresh
                // one 300 ms later, so quick repeated releases apply only the last value.
                speedView.removeCallbacks(SpeedFragment.this);
                speedView.postDelayed(SpeedFragment.this, 300);
            }
        });
        speedView.setUnit("x");
        // The same dial configuration is reused by setCollageInfo and setSoundInfo when the target
        // changes.
        speedView.setBeginEndValue(0.1f, 100, 10, 3, true);
        speedView.init();
        // Moves the dial to the starting speed 200 ms after init instead of right away.
        speedView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSpeedUi();
                speedView.setProgress(speedView.getSpeedValueToIndex(currentSpeed));
            }
        }, 200);

    }

    private void onConfirmClicked(View view) {
        confirmSpeed();
    }

    private void onCancelClicked(View view) {
        // Cancel restores initialSpeed for collage and sound only when it changed, and refreshes
        // the step recorded under mode.
        if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
            if (initialSpeed != currentSpeed) {
                if (collage != null) {
                    collage.getMediaObject().setSpeed(initialSpeed);
                }
                applySpeed(true, initialSpeed);
                editor.getTimeline().showStep(getString(R.string.index_txt_speed), mode, true);
            }
        } else if (editor.getTimeline().getEditMode() == 4) {
            if (initialSpeed != currentSpeed) {
                if (sound != null) {
                    sound.setSpeed(initialSpeed);
                }
                applySpeed(true, initialSpeed);
                editor.getTimeline().showStep(getString(R.string.index_txt_speed), mode, true);
            }
        } else {
            // For scenes, restores every saved original speed; assigning scene before each
            // applySpeed call makes the non-trimmed branch target that scene.
            if (!isFirstSeek) {
                for (Map.Entry<Scene, Float> item : sceneSpeeds.entrySet()) {
                    scene = item.getKey();
                    applySpeed(true, item.getValue());
                }
                editor.getTimeline().showStep(getString(R.string.index_txt_speed), mode, true);
            }
        }
        // Cancel always closes the panel, whether or not anything was restored.
        onBackPressed();
    }

    @Override
    public void run() {
        updateSpeedUi();
        if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
            if (collage != null) {
                collage.updateSpeed(currentSpeed, EditorUtils.millisToSeconds(editor.getDuration()));
            }
            editor.setControls(true, true, false);
        } else if (editor.getTimeline().getEditMode() == 4) {
            if (sound != null) {
                sound.setSpeed(currentSpeed);
            }
            editor.setControls(true, true, false);
        } else {
            applySpeed(true, currentSpeed);
        }
    }

    /**
     * Runs posted after speedView.init() in switchScene, resetting both speeds to the new scene's
     * clip speed and moving the dial there.
     */
    private void initSpeedFromScene() {
        currentSpeed = scene.firstMediaObject().getSpeed();
        initialSpeed = currentSpeed;
        speedView.setProgress(speedView.getSpeedValueToIndex(currentSpeed));
        updateSpeedUi();
    }

    /**
     * 调整时长
     */
    public void setTrimmed(boolean trimmed) {
        // Acts only on a real change; it re-applies the current speed under the new trim setting
        // and closes the panel.
        if (isTrimmed != trimmed) {
            isTrimmed = trimmed;
            if (initialSpeed != currentSpeed) {
                AgentEvent.report("trim_use", true);
                AgentEvent.report("speedrate_use");
            }
            applySpeed(true, currentSpeed);
            onBackPressed();
        }
    }

    public void setCollageInfo(CollageInfo collage) {
        // A null argument only clears collage and keeps any sound; a non-null one clears sound, so
        // the two targets never coexist.
        if (collage == null) {
            this.collage = null;
            return;
        }
        sound = null;
        this.collage = collage;
        initialSpeed = collage.getMediaObject().getSpeed();
        // Before the view exists only initialSpeed is set; onViewCreated reads collage later to
        // seed currentSpeed.
        if (speedView != null) {
            initialSpeed = currentSpeed = this.collage.getMediaObject().getSpeed();
            updateSpeedUi();
            speedView.setBeginEndValue(0.1f, 100, 10, 3, true);
            speedView.init();
            speedView.setProgress(speedView.getSpeedValueToIndex(currentSpeed));
        }
    }

    public void setSoundInfo(SoundInfo sound) {
        // Mirrors setCollageInfo: a non-null sound clears collage and, once the view exists,
        // re-syncs the dial.
        if (sound == null) {
            this.sound = null;
            return;
        }
        collage = null;
        this.sound = sound;
        initialSpeed = sound.getSpeed();
        if (speedView != null) {
            initialSpeed = currentSpeed = this.sound.getSpeed();
            speedView.setBeginEndValue(0.1f, 100, 10, 3, true);
            speedView.init();
            speedView.setProgress(speedView.getSpeedValueToIndex(currentSpeed));
        }
    }

    public final void updateSpeedUi() {
    }

    @Override
    public boolean isEnabled() {
        // Toggleable callback that confirms the current speed and closes the panel as a side
        // effect before returning true.
        confirmSpeed();
        return true;
    }

    public final void confirmSpeed() {
        if (initialSpeed != currentSpeed) {
            AgentEvent.report("trim_use", true);
            AgentEvent.report("speedrate_use");
        }
        // time_limit is multiplied by 1000 and 60 to compare against millisecond durations: a
        // limit of 5 gives 300000 ms.
        final int timeLimit = ConfigService.getInstance().getToolsModule().getInt("time_limit");
        final int threashold = timeLimit * 1000 * 60;
        // Calls setShowing(false) only when this edit pushed the total from below the limit to
        // above it.
        if (duration < threashold && editor.getDuration() > threashold) {
            editor.setShowing(false);
        }
        onBackPressed();
    }

    public final void applySpeed(boolean reset, float speed) {
        // Trimmed scene mode spreads the speed over every scene's first media object that is a
        // video; untrimmed mode changes only the recorded scene.
        if (isTrimmed) {
            if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
                if (collage != null) {
                    collage.updateSpeed(speed, EditorUtils.millisToSeconds(editor.getDuration()));
                }
                editor.setControls(reset, true, true);
            } else if (editor.getTimeline().getEditMode() == 4) {
                if (sound != null) {
                    sound.setSpeed(speed);
                }
                editor.setControls(reset, true, true);
            } else {
                List<Scene> scenes = editor.getSceneList();
                for (int i = 0; i < scenes.size(); i++) {
                    Scene scene = scenes.get(i);
                    // 跳过片尾
                    final MediaObject ending = editor.getEnding();
                    final int sceneIndex = scenes.size() - 1;
                    // When the editor has an ending, the last scene in the list is left unchanged.
                    if (ending != null && i == sceneIndex) {
                        continue;
                    }
                    MediaObject mediaObject = scene.firstMediaObject();
                    if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        // Durations are read before and after setSpeed so animation times can be
                        // rescaled by the same ratio.
                        float oldDuration = mediaObject.getDuration();
                        mediaObject.setSpeed(speed);
                        float newDuration = mediaObject.getDuration();

                        List<AnimationGroup> groups = mediaObject.getAnimGroups();
                        List<AnimationObject> objects = null;
                        if (groups != null && groups.size() > 0) {
                            objects = groups.get(0).getAnimationObjects();//todo 目前只处理第一组
                        }
                        if (objects != null && objects.size() > 0) {
                            float realOldDuration = oldDuration;
                            for (AnimationObject object : objects) {
                                // A keyframe exactly at the old end is pinned to the new end;
                                // others scale proportionally: old 10, new 5, a keyframe at 4
                                // moves to 2.
                                if (object.getAtTime() == realOldDuration) {
                                    object.setAtTime(newDuration);
                                } else {
                                    object.setAtTime(object.getAtTime() * newDuration / realOldDuration);
                                }
                            }
                        }
                    }
                }
                editor.setControls(reset, false, true);
            }
        } else {
            if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
                if (collage != null) {
                    collage.updateSpeed(speed, EditorUtils.millisToSeconds(editor.getDuration()));
                }
                editor.setControls(reset, true, true);
            } else if (editor.getTimeline().getEditMode() == 4) {
                if (sound != null) {
                    sound.setSpeed(speed);
                }
                editor.setControls(reset, true, true);
            } else {
                // Makes sure scene is set and its original speed saved before the first change, so
                // cancel can undo it.
                ensureSceneSpeedRecorded();
                MediaObject mediaObject = scene.firstMediaObject();
                float oldDuration = mediaObject.getDuration();
                mediaObject.setSpeed(speed);
                float newDuration = mediaObject.getDuration();

                List<AnimationGroup> groups = mediaObject.getAnimGroups();
                List<AnimationObject> objects = null;
                if (groups != null && groups.size() > 0) {
                    objects = groups.get(0).getAnimationObjects();//todo 目前只处理第一组
                }
                if (objects != null && objects.size() > 0) {
                    float realOldDuration = oldDuration;
                    for (AnimationObject object : objects) {
                        if (object.getAtTime() == realOldDuration) {
                            object.setAtTime(newDuration);
                        } else {
                            object.setAtTime(object.getAtTime() * newDuration / realOldDuration);
                        }
                    }
                }
                // The scene branches pass false for the second setControls argument, and only the
                // untrimmed one also passes false for the third.
                editor.setControls(reset, false, false);
            }
        }
    }

    public final void ensureSceneSpeedRecorded() {
        // Falls back to the editor's current scene only when no scene is held, so a scene assigned
        // by cancel is kept.
        Scene current = editor.getCurrentScene();
        if (scene == null) {
            scene = current;
        }
        if (sceneSpeeds == null) {
            sceneSpeeds = new ConcurrentHashMap<>();
        }
        // Stores a scene's speed only the first time it is seen, keeping the pre-edit value.
        if (sceneSpeeds.get(scene) == null) {
            sceneSpeeds.put(scene, scene.firstMediaObject().getSpeed()); // 保存初始值
        }
    }

    @Override
    public void switchScene() {
        // Clearing scene makes ensureSceneSpeedRecorded adopt the newly selected scene.
        scene = null;
        UiLogger.logLink("################### switchScene:" + (editor != null ? editor.getCurrentSceneIndex() : "null"));
        final int position = (editor != null ? editor.getCurrentSceneIndex() : -1);
        // Acts only in edit mode 1 and only after the dial view exists.
        if (speedView != null && editor.getTimeline().getEditMode() == 1) {
            ensureSceneSpeedRecorded();
            seekStarted = false;
            duration = editor.getDuration();
            // Image scenes get the mask over the dial and keep their speeds unchanged; video
            // scenes reload speed from the clip.
            if (scene.firstMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
                initialSpeed = currentSpeed = scene.firstMediaObject().getSpeed();
                // Rebuilds the dial only when the index changed, so re-selecting the same scene
                // keeps its position.
                if (position != lastSceneIndex) {
                    speedView.init();
                    lastSceneIndex = position;
                    speedView.post(() -> {
                        initSpeedFromScene();
                    });
                }
            }
        }
    }
}
