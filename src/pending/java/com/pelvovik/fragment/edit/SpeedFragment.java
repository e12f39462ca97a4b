/*
 * Speed-editing panel: a slider sets a playback speed and applies it to a collage's media (edit
 * modes 5 and 20), a sound (mode 4), or, in every other mode, the first media of one scene or of
 * all scenes. committedSpeed holds the speed when the target was loaded and currentSpeed the live
 * slider value; cancel restores committedSpeed or the per-scene originals in speedByScene, while
 * confirm and back report usage, check the time limit and leave via host.exitEdit. Slider
 * callbacks clamp the value, then after a short delay push it to the target and call
 * host.refreshData. The host must be attached before onCreateView, since nearly every method reads
 * its edit mode.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.ConfigService;
import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.scaleview.OnSpeedScrollListener;
import com.pelvovik.ui.scaleview.ScrollSpeedViewGroup;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import lib.common.base.widget.ToastUtil;
import lib.log.core.Logger;
import lib.editor.host.BackPressHandler;
import lib.editor.host.EditActivityCallback;
import lib.editor.util.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//变速
public class SpeedFragment extends BaseFragment implements BackPressHandler {
    /**
     * Assigned only in onCreateView; setCollage, setSound and switchScene check it for null so
     * they can run before the view exists.
     */
    public ScrollSpeedViewGroup speedView;
    /**
     * Set in onAttach by casting the Context, so the hosting activity must implement
     * EditActivityCallback or attaching throws ClassCastException.
     */
    public EditActivityCallback host;
    /**
     * At most one of collage and sound is non-null after a non-null setter call: setCollage clears
     * sound and setSound clears collage.
     */
    public CollageInfo collage;
    public SoundInfo sound;
    /**
     * Scene whose first media is edited outside the collage and sound modes; switchScene clears
     * it, ensureSceneSpeedCached fills it from the host, and the revertSpeed loop overwrites it.
     */
    public Scene scene;

    public View refreshView;

    /**
     * Host duration captured when the view is created or the scene switches; confirmAndExit
     * compares it with the configured limit.
     */
    public float originalDuration;
    /**
     * Baseline that cancel restores; compared with currentSpeed to decide whether anything
     * changed.
     */
    public float committedSpeed = 1.0f;
    public float currentSpeed = 1.0f;

    /**
     * When true, applySpeedToMedia changes every scene instead of only the current one; cleared
     * each time the panel is shown.
     */
    public boolean applyToAll = false;
    public View maskView;

    /**
     * First speed seen for each scene since the panel was last shown; entries are never
     * overwritten, so revertSpeed can restore the speed from before editing. Keys are Scene
     * objects, so lookups rely on Scene's equals and hashCode.
     */
    public ConcurrentHashMap<Scene, Float> speedByScene = new ConcurrentHashMap<>();

    public SeekCallback callback;

    /**
     * Passed to saveStep when a collage speed change is recorded.
     */
    public int trackIndex;

    public boolean refreshShown = false;

    /**
     * Set to -1 when the panel is hidden, so the next switchScene treats any other scene index as
     * a change and reloads the slider.
     */
    public int lastSceneId = 0;


    public interface SeekCallback {
        void onSpeedChangeStart();

        void onSpeedReset();
    }

    /**
     * Puts the speed back to 1x and applies it at once for the current mode; committedSpeed is
     * left unchanged, so cancel still restores the speed from before editing.
     */
    private void resetSpeed(View view) {
        if (callback != null) {
            callback.onSpeedReset();
        }
        currentSpeed = 1f;
        speedView.init();
        speedView.setProgress(speedView.getSpeedValueToIndex(currentSpeed));
        if (host.getEditor().getEditMode() == 5
                || host.getEditor().getEditMode() == 20) {
            if (collage != null) {
                collage.updateSpeed(currentSpeed, TimeUtils.toSeconds(host.getDuration()));
            }
            host.refreshData(true, true, false);
        } else if (host.getEditor().getEditMode() == 4) {
            if (sound != null) {
                sound.setSpeed(currentSpeed);
            }
            host.refreshData(true, true, false);
        } else {
            // Routing through applySpeedToMedia means the reset honours applyToAll and caches the
            // scene's original speed first.
            applySpeedToMedia(true,currentSpeed);
        }
        // The reset button is hidden again after use.
        setRefreshShown(false);
    }

    private void onSureSpeed(View view) {
        confirmAndExit();
    }

    private void cancelSpeedEdit(View root) {
        revertSpeed();
    }

    /**
     * Posted from switchScene after the slider is re-initialised; it reads the first media of the
     * field scene, so scene must be set and that media must be a MediaObject.
     */
    private void loadSpeedFromMedia() {
        MediaObject mo = (MediaObject) scene.getAllMedia().get(0);
        float speed = mo.getSpeed();
        currentSpeed = speed;
        committedSpeed = speed;
        speedView.setProgress(speedView.getSpeedValueToIndex(speed));
        resetSpeedUi();
        maskView.setVisibility(View.GONE);
    }

    public static SpeedFragment newInstance() {
        return new SpeedFragment();
    }

    /**
     * Keeps an already chosen scene and only falls back to the host's current scene when none is
     * set. The speed is stored only when the scene has no entry: a scene first seen at 1.0x stays
     * cached as 1.0 even after sliding to 2.0x.
     */
    public final void ensureSceneSpeedCached() {
        //获取scene
        Scene hostScene = host.getCurrentScene();
        if (scene == null) {
            scene = hostScene;
        }
        Float s = speedByScene.get(scene);
        if (s == null) {
            speedByScene.put(scene, ((MediaObject) scene.getAllMedia().get(0)).getSpeed());
        }
    }

    /**
     * Back press confirms the change rather than cancelling it; returning true marks the press as
     * handled.
     */
    @Override
    public boolean onInterceptBack() {
        confirmAndExit();
        return true;
    }

    /**
     * Cancel path. In scene modes it re-applies the committed speed to the sound in mode 4, then
     * restores every cached scene through applySpeed, which edits the field scene, so each key is
     * assigned first; afterwards scene points at the last entry visited. In collage modes it acts
     * only when the speed changed, restoring the collage media and recording an undo step.
     */
    public void revertSpeed() {
        if (host.getEditor().getEditMode() != 5
                && host.getEditor().getEditMode() != 20) {
            if (host.getEditor().getEditMode() == 4 && committedSpeed != currentSpeed) {
                applySpeedToMedia(true,committedSpeed);
            }
            // ConcurrentHashMap iteration order is unspecified, but each scene gets its own cached
            // value, so order does not change the outcome.
            for (Map.Entry<Scene, Float> entry : speedByScene.entrySet()) {
                scene = entry.getKey();
                applySpeed(entry.getValue());
            }
        } else {
            if (committedSpeed != currentSpeed) {
                if (null != collage) {
                    collage.getMediaObject().setSpeed(committedSpeed);
                }
                applySpeedToMedia(true,committedSpeed);
                host.getEditor().saveStep(getString(R.string.index_txt_speed), trackIndex, true);
            }
        }
    }

    /**
     * Restores a given scene to the speed stored on the given media. In modes 5 and 20 hostScene
     * is ignored and the committed speed is written to mediaObject instead; the null check guards
     * only that branch.
     */
    public void applySceneSpeed(Scene hostScene, MediaObject mediaObject) {
        if (host.getEditor().getEditMode() != 5
                && host.getEditor().getEditMode() != 20) {
            scene = hostScene;
            applySpeed(mediaObject.getSpeed());
        } else {
            if (committedSpeed != currentSpeed) {
                if (mediaObject != null) {
                    mediaObject.setSpeed(committedSpeed);
                }
                applySpeedToMedia(true,committedSpeed);
                host.getEditor().saveStep(getString(R.string.index_txt_speed), trackIndex, true);
            }
        }
    }

    /**
     * Sends the same two events as confirmAndExit without leaving the panel.
     */
    public void reportUsage() {
        if (committedSpeed != currentSpeed) {
            AgentEvent.report("trim_use", true);
            AgentEvent.report("speedrate_use");
        }
    }

    public final void confirmAndExit() {
        if (committedSpeed != currentSpeed) {
            AgentEvent.report("trim_use", true); //区间截取（修剪、交换、变音等点击完成），统计
            AgentEvent.report("speedrate_use"); //变速使用
        }

        // The check runs only when this edit pushed the duration over the limit: with time_limit 3
        // the threshold is 1000*60*3 = 180000, so going from 170000 to 190000 triggers it, while
        // starting at 200000 does not.
        if (
                originalDuration < 1000 * 60 * ConfigService
                        .getInstance()
                        .getConfig()
                        .getInt("time_limit")
                        && host.getDuration() > 1000 * 60 * ConfigService
                        .getInstance()
                        .getConfig()
                        .getInt("time_limit")
        ) {
            host.checkTimeLimit(false);
        }

        // Leaves through onBackPressed, which calls host.exitEdit when a host is attached.
        onBackPressed();
    }


    /**
     * Returns early until onCreateView has found refreshView; the flag set before that is applied
     * when onCreateView calls this method.
     */
    public  void updateRefreshVisibility() {
        if (refreshView == null) return;
        if (refreshShown) {
            refreshView.setVisibility(View.VISIBLE);
        } else {
            refreshView.setVisibility(View.GONE);
        }
    }


    public final void resetSpeedUi() {

    }

    public void setApplyToAll(boolean k) {
        this.applyToAll = k;
    }


    /**
     * Compared with the host's scene index in switchScene to decide whether the slider reloads.
     */
    public void setLastSceneId(int position) {
        lastSceneId = position;
    }

    public void setCallback(SeekCallback seekCallback) {
        callback = seekCallback;
    }

    /**
     * Applies one speed to the field scene's first media, ignoring applyToAll; in modes 5 and 20
     * it goes to the collage instead. Used by revertSpeed and applySceneSpeed to restore stored
     * values.
     */
    public final void applySpeed(float speed) {
        if (host.getEditor().getEditMode() != 5
                && host.getEditor().getEditMode() != 20) {
            List<AnimationObject> list = null;
            MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
            Object tag = mediaObject.getTag();
            // A fixed speed replaces any speed curve kept on the media's VideoOb tag.
            if (tag instanceof VideoOb) {
                ((VideoOb) tag).setCurveInfo(null);
            }
            // Durations are read before and after setSpeed so animation times can be scaled by the
            // change in clip length.
            float originDuration = mediaObject.getDuration();
            mediaObject.setSpeed(speed);
            float curDuration = mediaObject.getDuration();
            List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
            if (animationGroupList != null && animationGroupList.size() > 0) {
                list = animationGroupList.get(0).getAnimationObjectList();
            }

            if (list != null && list.size() > 0) {
                for (AnimationObject animationObject : list) {
                    // Exact equality keeps an animation pinned to the clip end at the new end
                    // without rounding drift.
                    if (animationObject.getAtTime() == originDuration) {
                        animationObject.setAtTime(curDuration);
                    } else {
                        // Example: if the duration goes from 10 to 5, a key at 4 moves to 4*5/10 =
                        // 2.
                        animationObject.setAtTime(animationObject.getAtTime() * curDuration / originDuration);
                    }
                }
            }

            host.refreshData(true, false,false);
        } else {
            if (collage != null) {
                collage.updateSpeed(speed, TimeUtils.toSeconds(host.getDuration()));
            }
            host.refreshData(true, true, true);
        }
    }

    /**
     * Main apply path for slider releases and resets; isDraw is passed straight to refreshData.
     * Branches on applyToAll, then on mode: 4 changes the sound, 5 and 20 change the collage,
     * other modes rescale one or all scenes' first media and their animation times.
     */
    public void applySpeedToMedia(boolean isDraw,float speed) {
        List<AnimationObject> list = null;
        if (applyToAll) {
            if (host.getEditor().getEditMode() != 5
                    && host.getEditor().getEditMode() != 20) {
                if (host.getEditor().getEditMode() == 4) {
                    if (sound != null) {
                        sound.setSpeed(speed);
                    }
                    host.refreshData(isDraw, true, true);
                } else {
                    // With an ending present the last scene is skipped: five scenes give indices 0
                    // to 3 changed.
                    List<Scene> sceneList = host.getSceneList();
                    for (int i = 0; i < sceneList.size(); i++) {
                        Scene scene = sceneList.get(i);
                        if (host.getEnding() != null) {
                            if (i == sceneList.size() - 1) {
                                continue;
                            }
                        }
                        MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                        Object tag = mediaObject.getTag();
                        // The curve is cleared before the type check, so image scenes lose it too
                        // while their speed stays the same.
                        if (tag instanceof VideoOb) {
                            ((VideoOb) tag).setCurveInfo(null);
                        }
                        // Only video media change speed when applying to all scenes.
                        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                            float originDuration = mediaObject.getDuration();
                            mediaObject.setSpeed(speed);
                            float curDuration = mediaObject.getDuration();

                            List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
                            if (animationGroupList != null && animationGroupList.size() > 0) {
                                list = animationGroupList.get(0).getAnimationObjectList();
                            } else {
                                // Cleared for each scene so one scene's animations are not
                                // rescaled using another's list.
                                list = null;
                            }

                            if (list != null && list.size() > 0) {
                                for (AnimationObject animationObject : list) {
                                    if (animationObject.getAtTime() == originDuration) {
                                        animationObject.setAtTime(curDuration);
                                    } else {
                                        animationObject.setAtTime(animationObject.getAtTime() * curDuration / originDuration);
                                    }
                                }
                            }
                        }
                    }
                    host.refreshData(isDraw, false, true);
                }
            } else {
                if (collage != null) {
                    collage.updateSpeed(speed, TimeUtils.toSeconds(host.getDuration()));
                }
                host.refreshData(isDraw, true, true);
            }
        } else {
            if (host.getEditor().getEditMode() != 5
                    && host.getEditor().getEditMode() != 20) {
                if (host.getEditor().getEditMode() == 4) {
                    if (sound != null) {
                        sound.setSpeed(speed);
                    }
                    host.refreshData(isDraw, true, true);
                } else {
                    // Caches the scene's speed before it is changed so cancel can restore it.
                    ensureSceneSpeedCached();
                    MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                    Object tag = mediaObject.getTag();
                    if (tag instanceof VideoOb) {
                        ((VideoOb) tag).setCurveInfo(null);
                    }
                    float originDuration = mediaObject.getDuration();
                    mediaObject.setSpeed(speed);
                    float curDuration = mediaObject.getDuration();

                    List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
                    if (animationGroupList != null && animationGroupList.size() > 0) {
                        list = animationGroupList.get(0).getAnimationObjectList();
                    }

                    if (list != null && list.size() > 0) {
                        for (AnimationObject animationObject : list) {
                            if (animationObject.getAtTime() == originDuration) {
                                animationObject.setAtTime(curDuration);
                            } else {
                                animationObject.setAtTime(animationObject.getAtTime() * curDuration / originDuration);
                            }
                        }
                    }

                    host.refreshData(isDraw, false, false);
                }
            } else {
                if (collage != null) {
                    collage.updateSpeed(speed, TimeUtils.toSeconds(host.getDuration()));
                }
                host.refreshData(isDraw, true, true);
            }
        }
    }

    /**
     * A null collage only clears the field and leaves sound and speeds as they are. Otherwise the
     * collage's speed becomes the baseline; once the view exists the slider is reset to the 0.1 to
     * 100 range at that speed. Before then, onCreateView reads the collage speed itself.
     */
    public void setCollage(CollageInfo collage) {
        if (null == collage) {
            this.collage = null;
            return;
        }
        sound = null;
        this.collage = collage;
        committedSpeed = this.collage.getMediaObject().getSpeed();
        if (null != speedView) {
            currentSpeed = this.collage.getMediaObject().getSpeed();
            committedSpeed = currentSpeed;
            resetSpeedUi();
            speedView.setBeginEndValue(0.1f, 100f, 10, 3, true);
            speedView.init();
            speedView.setProgress(speedView.getSpeedValueToIndex(currentSpeed));
        }
    }

    public void setRefreshShown(boolean b) {
        refreshShown = b;
        updateRefreshVisibility();
    }

    /**
     * Mirrors setCollage for a sound target and clears any collage.
     */
    public void setSound(SoundInfo sound) {
        if (null == sound) {
            this.sound = null;
            return;
        }
        collage = null;
        this.sound = sound;
        committedSpeed = this.sound.getSpeed();
        if (null != speedView) {
            currentSpeed = this.sound.getSpeed();
            committedSpeed = currentSpeed;
            speedView.setBeginEndValue(0.1f, 100f, 10, 3, true);
            speedView.init();
            speedView.setProgress(speedView.getSpeedValueToIndex(currentSpeed));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (EditActivityCallback) context;
    }

    /**
     * Always returns -1, whether or not a host is attached.
     */
    @Override
    public int onBackPressed() {
        if (host == null) return -1;
        if (host != null) host.exitEdit(false, false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_speed, container, false);

        refreshView = $(R.id.llRefresh);
        updateRefreshVisibility();

        // Reset, confirm and cancel buttons; cancel only reverts the speed and does not exit.
        $(R.id.ivRefresh).setOnClickListener(this::resetSpeed);
        $(R.id.ivSure).setOnClickListener(this::onSureSpeed);
        $(R.id.ivCancel).setOnClickListener(this::cancelSpeedEdit);
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.index_txt_speed);


        maskView = $(R.id.mask);

        // Starting speed per mode; if the target is missing, currentSpeed keeps its previous
        // value, 1.0 on a new fragment.
        if (host.getEditor().getEditMode() == 5
                || host.getEditor().getEditMode() == 20) {
            if (collage != null) {
                currentSpeed = collage.getMediaObject().getSpeed();
            }
        } else if (host.getEditor().getEditMode() == 4) {
            if (sound != null) {
                currentSpeed = sound.getSpeed();
            }
        } else {
            ensureSceneSpeedCached();
            if (scene != null) {
                currentSpeed = ((MediaObject) scene.getAllMedia().get(0)).getSpeed();
            }
        }

        // The loaded speed becomes the baseline, and the host duration is captured for the
        // time-limit check.
        committedSpeed = currentSpeed;
        originalDuration = host.getDuration();

        speedView = (ScrollSpeedViewGroup) findViewById(R.id.ssv_speed);
        speedView.setOnScrollListener(new OnSpeedScrollListener() {
            @Override
            public void onSeek(float progress, int position, int max) {
                // Trimmed length in milliseconds; collage and scene trims go through toMillis,
                // while the sound's trim difference is used as is.
                long duration;
                if ((host.getEditor().getEditMode() == 5
                        || host.getEditor().getEditMode() == 20) && collage != null) {
                    MediaObject m = collage.getMediaObject();
                    duration = TimeUtils.toMillis(m.getTrimEnd() - m.getTrimStart());
                } else if (host.getEditor().getEditMode() == 4 && sound != null) {
                    duration = sound.getTrimEnd() - sound.getTrimStart();
                } else {
                    MediaObject m = (MediaObject) host.getCurrentScene().getAllMedia().get(0);
                    duration = TimeUtils.toMillis(m.getTrimEnd() - m.getTrimStart());
                }
                Logger.e("################ onSeekEnd:duration:" + duration + " ,progress:" + progress);
                // highest speed that still leaves at least 0.1s of the clip
                float maxSpeed = (float) duration / 1000 / 0.1f;
                // Example: a 2500 ms clip allows 2500/1000/0.1 = 25x; sliding to 30x shows the tip
                // and snaps currentSpeed to the slider step found for 25.
                if (maxSpeed < progress) {
                    ToastUtil.show(getString(R.string.index_txt_tips45, "0.1"));
                    float v = speedView.getSpeedValueToProgress(speedView.getSpeedValueToIndex(maxSpeed));
                    currentSpeed = v;
                    // The slider is moved back to the limit only after 500 ms, so the live value
                    // is clamped before the thumb moves.
                    speedView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            speedView.init();
                            speedView.setProgress(speedView.getSpeedValueToIndex(maxSpeed));
                        }
                    }, 500);
                } else {
                    currentSpeed = progress;
                }

                // During a drag only the collage media or sound get the new speed, without a
                // refresh; scene media stay untouched until onSeekEnd.
                if (host.getEditor().getEditMode() == 5
                        || host.getEditor().getEditMode() == 20) {
                    if (collage != null) {
                        collage.getMediaObject().setSpeed(currentSpeed);
                    }
                } else if (host.getEditor().getEditMode() == 4) {
                    if (sound != null) {
                        sound.setSpeed(currentSpeed);
                    }
                }

            }

            @Override
            public void onSeekStart(float progress, int position, int max) {
                currentSpeed = progress;
                resetSpeedUi();
                if (callback != null) {
                    callback.onSpeedChangeStart();
                }
            }

            @Override
            public void onSeekEnd(float progress, int position, int max) {
                long duration;
                if ((host.getEditor().getEditMode() == 5
                        || host.getEditor().getEditMode() == 20) && collage != null) {
                    MediaObject m = collage.getMediaObject();
                    duration = TimeUtils.toMillis(m.getTrimEnd() - m.getTrimStart());
                } else if (host.getEditor().getEditMode() == 4 && sound != null) {
                    duration = sound.getTrimEnd() - sound.getTrimStart();
                } else {
                    MediaObject m = (MediaObject) host.getCurrentScene().getAllMedia().get(0);
                    duration = TimeUtils.toMillis(m.getTrimEnd() - m.getTrimStart());
                }
                Logger.e("################ onSeekEnd:duration:" + duration + " ,progress:" + progress);
                float maxSpeed = (float) duration / 1000 / 0.1f;
                if (maxSpeed > progress) {
                    currentSpeed = progress;
                } else {
                    float v = speedView.getSpeedValueToProgress(speedView.getSpeedValueToIndex(maxSpeed));
                    currentSpeed = v;
                    speedView.init();
                    // The slider is re-initialised at once; the thumb is moved to the limit and
                    // the tip shown 100 ms later.
                    speedView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSpeedUi();
                            speedView.setProgress(speedView.getSpeedValueToIndex(maxSpeed));
                            ToastUtil.show(getString(R.string.index_txt_tips45, "0.1"));
                        }
                    }, 100);
                }
                // After 300 ms the clamped currentSpeed, already set synchronously above, is
                // applied to the target and the editor refreshed.
                speedView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetSpeedUi();
                        if (host.getEditor().getEditMode() == 5
                                || host.getEditor().getEditMode() == 20) {
                            if (collage != null) {
                                collage.updateSpeed(currentSpeed, TimeUtils.toSeconds(host.getDuration()));
                            }
                            host.refreshData(true, true, false);
                        } else if (host.getEditor().getEditMode() == 4) {
                            if (sound != null) {
                                sound.setSpeed(currentSpeed);
                            }
                            host.refreshData(true, true, false);
                        } else {
                            applySpeedToMedia(true,currentSpeed);
                        }
                    }
                }, 300);

            }
        });
        speedView.setUnit("x");


        // Initial range 0.1x to 100x; the progress is set 200 ms later from the speed loaded
        // above.
        speedView.setBeginEndValue(0.1f, 100f, 10, 3, true);
        speedView.init();
        speedView.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetSpeedUi();
                speedView.setProgress(speedView.getSpeedValueToIndex(currentSpeed));
            }
        }, 200);

        return mRoot;
    }

    /**
     * Showing the panel clears applyToAll, hides the mask and empties the cache, so each session
     * records fresh original speeds.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            applyToAll=false;
            maskView.setVisibility(View.GONE);
            speedByScene.clear();
        } else {
            lastSceneId = -1;
        }
    }



    /**
     * Clears scene so ensureSceneSpeedCached takes the host's current one. Nothing else happens
     * before the view exists or outside mode 1, though the cleared scene stays cleared. Image
     * scenes get the mask and keep their speed; other scenes load their speed as the new baseline,
     * and the slider is reloaded only when the scene index changed.
     */
    @Override
    public void switchScene() {
        scene = null;
        Logger.e("################### switchScene:" + (host != null ? host.getCurrentSceneIndex() : "null"));
        int sceneId = host != null ? host.getCurrentSceneIndex() : -1;
        if (speedView == null) return;
        if (host.getEditor().getEditMode() != 1) return;
        ensureSceneSpeedCached();
        originalDuration = host.getDuration();
        if (((MediaObject) scene.getAllMedia().get(0)).getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            currentSpeed = ((MediaObject) scene.getAllMedia().get(0)).getSpeed();
            committedSpeed = currentSpeed;
            if (sceneId != lastSceneId) {
                speedView.init();
                lastSceneId = sceneId;
                // Posted so loadSpeedFromMedia sets the progress after the re-initialised slider
                // is processed; it also hides the mask again.
                speedView.post(this::loadSpeedFromMedia);
            }
        }
    }
}
