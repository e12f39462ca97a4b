/*
 * Lets the user set how long the current scene's media lasts by dragging a ruler slider whose
 * range maps to 0.1–8.0 seconds. onCreateView reads the scene's current duration as the starting
 * value. The seek listener converts slider progress to seconds and writes it into the media
 * through applyDuration, and the first drag also records an undo step on the timeline. switchScene
 * reloads the value when the scene changes, and video or GIF media get a mask over the slider
 * instead. Cancel writes the starting duration back, and the imageDuration flag widens the write
 * to every scene whose first media is an image.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.view.RulerSeekbar;

import java.text.DecimalFormat;

import app.editor.host.EditorView;
import app.editor.host.Toggleable;
import app.editor.log.UiLogger;

/**
 * 设置时长
 */

public class DurationFragment extends com.cylerix.common.base.ui.BaseFragment implements Toggleable {

    public static DurationFragment newInstance() {
        return new DurationFragment();
    }

    public EditorView editCallback;

    public RulerSeekbar rulerSeekbar;

    public float originalDuration = 1;

    public float currentDuration = 1;
    public View maskView;
    //用户拖动事件
    public boolean seeking = false;
    //步骤事件
    public int stepMode;
    //第一次按下
    public boolean firstSeek = true;
    public boolean imageDuration = false;
    public Scene scene;


    /**
     * Clears the scene first, so while the slider is missing or the timeline is not in edit mode
     * 1, applyDuration falls back to whatever scene is current. For video or GIF media it records
     * the duration and shows the mask over the slider. For other media, loadMedia is posted to the
     * slider's message queue.
     */
    @Override
    public void switchScene() {
        scene = null;
        if (rulerSeekbar == null || editCallback.getTimeline().getEditMode() != 1) {
            return;
        }
        scene = editCallback.getCurrentScene();
        MediaObject object = scene.getAllMedia().get(0);
        if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE || object.getGif()) {
            currentDuration = object.getIntrinsicDuration();
            originalDuration = currentDuration;
            maskView.setVisibility(View.VISIBLE);
        } else {
            rulerSeekbar.post(() -> loadMedia(object));
        }
    }

    /**
     * Sets both the starting and current duration from the media, moves the slider on the 0–100
     * scale and removes the mask left by a video or GIF scene.
     */
    private void loadMedia(MediaObject object) {
        currentDuration = object.getIntrinsicDuration();
        originalDuration = currentDuration;

        rulerSeekbar.setProgress(toProgress(currentDuration, 100));
        refreshDisplay();

        maskView.setVisibility(View.GONE);
    }

    /**
     * Maps seconds from 0.1–8.0 onto 0–seekMax: 2.0 s with seekMax 100 gives 100 × 1.9 / 7.9 ≈
     * 24.05.
     */
    public final float toProgress(float value, int seekMax) {
        return seekMax * (value - 0.1f) / 7.9f;
    }

    /**
     * Inverse of toProgress: progress 50 of 100 gives 50 × 7.9 / 100 + 0.1 = 4.05 s, and progress
     * 0 gives the 0.1 s floor.
     */
    public final float toDuration(float progress, int seekMax) {
        return progress * 7.9f / seekMax + 0.1f;
    }

    public final void refreshDisplay() {
    }

    public final DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    /**
     * Acts only when the flag actually changes. With the flag now true, the current slider value
     * is saved into every image scene. The usage event is reported only when the value differs
     * from the starting one, and the panel is then closed.
     */
    public void setImageDuration(boolean imageDuration) {
        if (this.imageDuration != imageDuration) {
            this.imageDuration = imageDuration;
            if (originalDuration != currentDuration) {
                AgentEvent.report("duration_use");
            }
            applyDuration(true, currentDuration);
            onBackPressed();
        }
    }

    /**
     * @param save       是否保存
     * @param mNewDuration 新的持续时间长度
     *                   作用：将设置的时间应用到编辑MediaObject中
     */
    public final void applyDuration(boolean save, float mNewDuration) {
        // Only scenes whose first media is an image are changed, and each gets the same intrinsic
        // duration with a time range starting at 0.
        if (imageDuration) {
            for (Scene scene : editCallback.getSceneList()) {
                MediaObject object = scene.getAllMedia().get(0);
                if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    object.setIntrinsicDuration(mNewDuration);
                    object.setTimeRange(0, mNewDuration);
                }
            }
        } else {
            // A null scene here comes from switchScene having bailed out, so the editor's current
            // scene is used instead.
            if (scene == null) {
                scene = editCallback.getCurrentScene();
            }
            MediaObject object = scene.getAllMedia().get(0);
            object.setIntrinsicDuration(mNewDuration);
            object.setTimeRange(0, mNewDuration);
            UiLogger.logError("mNewDuration:" + mNewDuration);
            UiLogger.logError("getDuration:" + object.getDuration());
        }
        // save is false while dragging (the timeline follows) and true when a change should be kept
        // (the player reloads the scenes too).
        editCallback.setControls(save, false, true);
    }


    /**
     * Restores the starting duration only if the slider moved. The timeline refresh runs after the
     * save so the restored value is what it shows.
     */
    private void onCancel(View v) {
        if (originalDuration != currentDuration) {
            applyDuration(true, originalDuration);
            editCallback.getTimeline().refreshTimeline(); // drops the step added on the first drag
        }
        onBackPressed();
    }

    @Override
    public boolean isEnabled() {
        finishEditing();
        return true;
    }

    private void onConfirm(View v) {
        finishEditing();
    }

    public final void finishEditing() {
        if (originalDuration != currentDuration) {
            AgentEvent.report("duration_use");
        }
        onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editCallback = (EditorView) context;
    }

    @Override
    public int onBackPressed() {
        editCallback.setVisibleState(false, false);
        return -1;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_duration, container, false);
        AgentEvent.report("duration");
        $(R.id.ivSure).setOnClickListener(this::onConfirm);
        $(R.id.ivCancel).setOnClickListener(this::onCancel);
        rulerSeekbar = (RulerSeekbar) $(R.id.rs_duration);
        maskView = $(R.id.mask);

        if (scene == null) {
            scene = editCallback.getCurrentScene();
        }
        if (scene != null) {
            currentDuration = scene.getAllMedia().get(0).getIntrinsicDuration();
        }

        // The starting value is kept for cancel and for deciding whether a change gets reported.
        originalDuration = currentDuration;
        rulerSeekbar.setMax(100);
        // The progress is set after a 200 ms delay on the slider's queue, which gives the slider
        // time to be laid out before it is positioned.
        rulerSeekbar.postDelayed(() -> {
            refreshDisplay();
            rulerSeekbar.setProgress(toProgress(currentDuration, rulerSeekbar.getMax()));
        }, 200);

        rulerSeekbar.setOnSeekListener(new RulerSeekbar.OnSeekListener() {

            @Override
            public void onSeekStart(float progress, int max) {
                currentDuration = toDuration(progress, max);
                refreshDisplay();

                // The undo step is recorded once per showing of the panel, because onHiddenChanged
                // resets firstSeek. The seeking flag is cleared only when the panel is shown
                // again.
                if (!seeking) {
                    if (firstSeek) {
                        editCallback.getTimeline().recordStep(getString(R.string.index_txt_duration), 1);
                        stepMode = 1;
                        firstSeek = false;
                    }
                    seeking = true;
                }
            }

            @Override
            public void onSeek(float progress, int max) {
                currentDuration = toDuration(progress, max);
                refreshDisplay();
                // Writes without saving during the drag so the timeline follows, and onSeekEnd
                // then saves the final value.
                applyDuration(false, currentDuration);
            }

            @Override
            public void onSeekEnd(float progress, int max) {
                currentDuration = toDuration(progress, max);
                refreshDisplay();
                applyDuration(true, currentDuration);
            }

            @Override
            public String getCurrentTxt(float progress, int max) {
                // Label for the ruler, for example progress 50 of 100 shows "4.05s" through the
                // "##0.00" pattern.
                return decimalFormat.format(toDuration(progress, max)) + "s";
            }
        });

        return mRoot;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the panel is shown, the drag flags and image-wide mode are reset and the mask
        // is removed, so a new session starts fresh.
        if (!hidden) {
            seeking = false;
            imageDuration = false;
            maskView.setVisibility(View.GONE);
            firstSeek = true;
            AgentEvent.report("duration");
        }
    }


}
