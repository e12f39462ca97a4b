/*
 * Lets the user edit a speed curve for one clip and keeps the player, the curve view's cursor and
 * the thumbnail strip in step with it. Curve edits from SpeedCurveView go through a 300 ms
 * debounce on a Handler into handleCurveChange, which stores the points in curveInfo, refreshes
 * the duration label and thumbnails, and reports to the CurveCallback. The shared progress field,
 * a fraction of the clip's length, is written by seeks and by player position callbacks and is
 * turned back into an absolute position by adding the start of the trim range. Views exist only
 * after onCreateView, so setMediaObject and setEditVisible need the view created first, and
 * setMediaObject must follow any time the fragment is shown again, since showing it clears
 * mediaObject.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.cylerix.view.VideoThumbNailAlterView;
import com.pelvovik.ui.edit.SpeedCurveView;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;

import task.TaskRunner;

import app.editor.log.UiLogger;
import lib.edit.data.CurveDataManager;
import app.editor.host.PositionListener;
import app.editor.host.EditorView;
import app.media.EditorUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Speed ramp editing page
 */
public class SpeedCurveSubFragment extends BaseFragment implements PositionListener {
    /**
     * Host hooks: getTrimRange gives a range whose first element is the absolute start of the
     * clip, and it replaces the player's track range whenever a callback is set.
     * notifyCurveChanged gets finish as true only when an applied change came from a drag.
     */
    public interface CurveCallback {
        int[] getTrimRange();
        void notifyCurveChanged(boolean finish, CurveInfo curveInfo);
    }

    private VideoThumbNailAlterView thumbView;
    private RelativeLayout editLayout;
    private TextView changeLabel;
    private TextView pointButton;
    private SpeedCurveView curveView;
    private TextView resetButton;

    private Drawable addDrawable;
    private Drawable deleteDrawable;

    private EditorView player;
    private MediaObject mediaObject;
    private CurveInfo curveInfo;
    private CurveInfo curveBackup;
    private CurveCallback curveCallback;

    /**
     * Latest points from onChange, held until the debounced REFRESH_SPEED_CURVE message reads them
     * together with curveSpeed, dragging and applying.
     */
    @Nullable
    private ArrayList<SpeedCurveInfo> speedCurveInfos;
    private float curveSpeed;
    private boolean dragging;
    private boolean applying;

    private Handler handler;
    private static final int REFRESH_PREVIEW = 20;
    private static final int REFRESH_SPEED_CURVE = 21;

    /**
     * Always at least one integer digit and exactly one decimal, so 0.04 prints as "0.0".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("##0.0");

    /**
     * Cursor as a fraction of the clip, 0 at its start and 1 at its end.
     */
    private float progress = 0;

    public static SpeedCurveSubFragment newInstance() {
        return new SpeedCurveSubFragment();
    }

    public void setEditVisible(boolean visible) {
        if (visible) editLayout.setVisibility(View.GONE);
        else if (curveInfo != null) {
            editLayout.setVisibility(View.VISIBLE);
            curveView.initPoint(curveInfo.getCurveInfos());
        }
    }

    public CurveInfo getCurveBackup() {
        return curveBackup;
    }

    /**
     * Returns a play position only when the curve view holds one (not -1), then clears it to -1 so
     * each marker is used once. resetProgress runs first and sets progress to 0, so the result is
     * the trim start plus 50, e.g. 2050 for a start of 2000. It returns -1 without a marker, or
     * when no trim range or clip is available.
     */
    public int consumePlayPosition() {
        if (curveView != null && curveView.getPlayPreviousProgress() != -1) {
            resetProgress();
            int playPosition = computePlayPosition();
            curveView.setPlayPosition(-1);
            return playPosition;
        }
        return -1;
    }

    /**
     * Maps progress onto the timeline: the offset in ms plus trim[0], moved 50 ms inward at either
     * end. With trim[0] = 2000 and an offset of 3000 the result is 5000; an offset of 0 gives
     * 2050.
     */
    private int computePlayPosition() {
        int[] trim = player.getTrackRange();
        if (curveCallback != null) trim = curveCallback.getTrimRange();
        int playPosition;
        if (trim != null && mediaObject != null) {
            playPosition = EditorUtils.secondsToMillis(progress * mediaObject.getDuration());
            if (playPosition < 50) {
                playPosition = playPosition + trim[0] + 50;
            } else if (playPosition >= EditorUtils.secondsToMillis(mediaObject.getDuration())) {
                playPosition = playPosition + trim[0] - 50;
            } else {
                playPosition = playPosition + trim[0];
            }
            return playPosition;
        }
        return -1;
    }


    private void loadIcons() {
        addDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_add, null);
        if (addDrawable != null)
            addDrawable.setBounds(0, 0, addDrawable.getMinimumWidth(), addDrawable.getMinimumHeight());
        deleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_delete, null);
        if (deleteDrawable != null)
            deleteDrawable.setBounds(0, 0, deleteDrawable.getMinimumWidth(), deleteDrawable.getMinimumHeight());
    }

    /**
     * The Handler is built in onCreateView, so it runs on the main looper; returning false still
     * lets the Handler's own handleMessage run.
     */
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == REFRESH_PREVIEW) {
                    if (player != null) {
                        player.onVideoStart();
                    }
                } else if (msg.what == REFRESH_SPEED_CURVE) {
                    handleCurveChange(speedCurveInfos, curveSpeed, dragging, applying);
                }
                return false;
            }
        });
    }

    private void initView() {
        thumbView = (VideoThumbNailAlterView) $(R.id.splitVideoview);
        editLayout = (RelativeLayout) $(R.id.rl_edit);
        TextView speedLabel = (TextView) $(R.id.tv_speed);
        changeLabel = (TextView) $(R.id.tv_change);
        TextView durationLabel = (TextView) $(R.id.tv_duration);
        pointButton = (TextView) $(R.id.btnPoint);
        curveView = (SpeedCurveView) $(R.id.scv_curve);
        resetButton = (TextView) $(R.id.btnReset);

        // Listener state: pointRange is filled in onDown, so onUp and onProgress rely on a
        // touch-down having come first.
        curveView.setListener(new SpeedCurveView.OnSpeedCurveListener() {
            boolean speedChanging = false;
            int pointRange[];

            @Override
            public void onSpeed(float speed) {
                UiLogger.logDebug("SpeedCurveSubFragment", "onSpeed:"+speed);
                // Only the first speed report after an applied change cancels a pending preview
                // refresh; onChange clears speedChanging again.
                if (!speedChanging) {
                    if (handler != null) {
                        handler.removeMessages(REFRESH_PREVIEW);
                    }
                }
                speedChanging = true;
            }

            @Override
            public void onDown() {
                pointRange = player.getTrackRange();
                if(curveCallback != null){
                    pointRange = curveCallback.getTrimRange();
                }
                player.onVideoPause();
                UiLogger.logDebug("SpeedCurveSubFragment", "mSpcCurve:Down:start:"+pointRange[0]+ " end:"+pointRange[1]);
            }

            @Override
            public void onUp() {
                UiLogger.logDebug("SpeedCurveSubFragment", "mSpcCurve:onUp:start:"+pointRange[0]+ " end:"+pointRange[1]);
            }

            @Override
            public void onProgress(float progress) {
                UiLogger.logDebug("SpeedCurveSubFragment", "mSpcCurve:onProgress:start:"+pointRange[0]+ " end:"+pointRange[1]+ " onProgress:"+progress);
                seekToProgress(progress);
                if (player != null && player.isPlaying()) {
                    player.onVideoPause();
                }
            }

            @Override
            public void onChange(ArrayList<SpeedCurveInfo> speedCurveInfos, float speed, boolean dragging, boolean applying) {
                SpeedCurveSubFragment.this.speedCurveInfos = speedCurveInfos;
                SpeedCurveSubFragment.this.curveSpeed = speed;
                SpeedCurveSubFragment.this.dragging = dragging;
                SpeedCurveSubFragment.this.applying = applying;
                // Debounce: each change replaces the pending message, so only the last change
                // within 300 ms reaches handleCurveChange.
                if (handler != null) {
                    handler.removeMessages(REFRESH_SPEED_CURVE);
                    handler.sendEmptyMessageDelayed(REFRESH_SPEED_CURVE, 300);
                }
                speedChanging = false;
            }

            // status 1: a point can be added, status 2: the selected point can be deleted
            @Override
            public void onClickStatus(int status) {
                if (status == 1) {
                    pointButton.setEnabled(true);
                    pointButton.setText(getText(R.string.index_btn_add));
                    pointButton.setCompoundDrawables(addDrawable, null, null, null);
                } else if (status == 2) {
                    pointButton.setEnabled(true);
                    pointButton.setText(getText(R.string.index_btn_delete));
                    pointButton.setCompoundDrawables(deleteDrawable, null, null, null);
                } else {
                    pointButton.setEnabled(false);
                    pointButton.setText(getText(R.string.index_btn_delete));
                    pointButton.setCompoundDrawables(deleteDrawable, null, null, null);
                }
            }
        });
        pointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curveView.addOrDelete();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only curves with a positive id can be reset: the first entry in the shared curve
                // list with the same id gives back its speed points, and the view, label and host
                // are updated from them.
                if (curveInfo != null && curveInfo.getId() > 0) {
                    List<CurveInfo> curveInfos = CurveDataManager.getInstance().getCurveList();
                    for (CurveInfo curveInfo1 : curveInfos) {
                        if (curveInfo1 != null && curveInfo1.getId() == curveInfo.getId()) {
                            curveInfo.setSpeedPoint(curveInfo1.getSpeedPoint());
                            curveView.initPoint(curveInfo.getCurveInfos());
                            updateDurationText();
                            if (curveCallback != null)
                                curveCallback.notifyCurveChanged(false, curveInfo);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * When not applying, speed is used as a cursor fraction and only seeks. When applying, a
     * non-empty list replaces the stored points; a drag then reports finish and rewinds to the
     * start, while any other change reports as unfinished and seeks. Playback is paused in both
     * applied cases.
     */
    private void handleCurveChange(@Nullable ArrayList<SpeedCurveInfo> curveInfos, float speed, boolean dragging, boolean applying) {
        if (!applying) {
            seekToProgress(speed);
        } else {
            if (curveInfos != null && !curveInfos.isEmpty()) {
                curveInfo.setCurveInfos(curveInfos);
                updateDurationText();
                updatePreview();
            }

            if (dragging) {
                if(curveCallback != null){
                    curveCallback.notifyCurveChanged(true, curveInfo);
                }
               resetProgress();
            } else {
                if(curveCallback != null){
                    curveCallback.notifyCurveChanged(false, curveInfo);
                }
                seekToProgress(speed);
            }

            if (player.isPlaying()) {
                player.onVideoPause();
            }
        }
    }

    /**
     * Does nothing without a clip. Otherwise the old thumbnails are recycled and a fresh one-scene
     * video is built from a copy of the clip. The ratio uses the player container's width over its
     * measured height.
     */
    private void updatePreview() {
        if (mediaObject == null) return;
        float aspectRatio = (player.getContainer().getWidth() + 0.f) / player.getContainer().getMeasuredHeight();
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = new Scene();
        scene.replaceMediaObject(mediaObject.copy());
        virtualVideo.addScene(scene);
        thumbView.recycle();
        thumbView.setVirtualVideo(aspectRatio, virtualVideo);
        thumbView.setStartThumb();
    }

    private void updateDurationText() {
        if (mediaObject == null || curveInfo == null) return;
        // The label shows one decimal, so 3.46 reads "3.5s". The program's MediaObject takes no speed
        // points, so this is the clip's length at its one speed.
        String durationText = decimalFormat.format(mediaObject.getDuration());
        changeLabel.setText(durationText + "s");
    }

    /**
     * Moves both the stored and the drawn cursor to the start, then seeks the player to trim start
     * plus 50 ms.
     */
    private void resetProgress() {
        progress = 0;
        curveView.setProgress(0);
        seekToProgress(0);
    }

    /**
     * The stored progress changes even when no seek follows because the trim range or clip is
     * missing. The position math is the same as in computePlayPosition.
     */
    private void seekToProgress(float value) {
        progress = value;
        int[] trim = player.getTrackRange();
        if(curveCallback != null){
            trim = curveCallback.getTrimRange();
        }
        int position;
        if (trim != null && mediaObject != null) {
            position = EditorUtils.secondsToMillis(value * mediaObject.getDuration());
            if (position < 50) {
                position += trim[0] + 50;
            } else if (position >= EditorUtils.secondsToMillis(mediaObject.getDuration())) {
                position = position + trim[0] - 50;
            } else {
                position = position + trim[0];
            }


            player.onSeekTo(position, true);
        }
    }

    /**
     * Set speed curve
     */
    public void setCurveInfo(CurveInfo info) {
        // A null info is ignored. A clone is kept as the backup that getCurveBackup returns, so
        // later edits to curveInfo don't change it.
        if (info != null) {
            this.curveInfo = info;
            curveBackup = info.clone();
            updateDurationText();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, or this cast throws
        // ClassCastException. The listener is removed in onDestroy.
        player = (EditorView) context;
        player.registerPositionListener(this);
    }

    /**
     * Always returns -1. With the edit panel open it only hides the panel; otherwise it also drops
     * the clip.
     */
    @Override
    public int onBackPressed() {
        if (editLayout.getVisibility() == View.VISIBLE) {
            setEditVisible(true);
            return -1;
        }

        mediaObject = null;
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initView must run before the click handlers can fire. loadIcons must run before
        // onClickStatus sets its drawables. The Handler is created last, so listener code checks
        // it for null.
        mRoot = inflater.inflate(R.layout.fragment_edit_speed_curve_sub, container, false);
        initView();
        loadIcons();
        initHandler();

        // One delayed preview build on the UI executor 200 ms after creation; updatePreview
        // returns at once while no clip is set.
        TaskRunner.delay(200l).continueWith((input) -> {
            updatePreview();
            return null;
        }, TaskRunner.UI_EXECUTOR);

        return mRoot;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending debounced change, so handleCurveChange can't run after the fragment is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        player.unregisterPositionListener(this);
    }


    @Override
    public boolean onGetPosition(int value, boolean fromUser) {
        if (isRunning ) {
            if(player.isPlaying()){
                if (mediaObject != null) {
                    // Progress is the player's position in the clip over the clip's length (the program's
                    // MediaObject keeps no play position of its own). It only moves forward, so late or
                    // out-of-order callbacks never pull the cursor back.
                    int[] trim = curveCallback != null ? curveCallback.getTrimRange() : player.getTrackRange();
                    float speedProgress = (value - trim[0]) / (float) EditorUtils.secondsToMillis(mediaObject.getDuration());

                    UiLogger.logDebug("SpeedCurveSubFragment", "getSeekValue1: position:" + value  + " progress:" + speedProgress + " duration:" + mediaObject.getDuration() + " mCurrentProgress:" + progress);

                    if (speedProgress > progress) {
                        progress = speedProgress;
                        curveView.setProgress(speedProgress);
                    }
                }
            }

        }
        // Always returns false, whatever the position.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown, the clip is cleared; preview, seeks and progress
        // updates do nothing until setMediaObject is called again.
        if (!hidden) {
            mediaObject = null;
        }
    }

    @Override
    public void onPlayerCompletion() {
        progress = 0;
        curveView.setProgress(0);
        seekToProgress(0);
    }

    @Override
    public void switchScene() {

    }

    public void setCurveCallback(CurveCallback curveCallback) {
        this.curveCallback = curveCallback;
    }

    /**
     * Needs the view created, since it writes to curveView; it also restarts the cursor at 0 and
     * rebuilds the thumbnails for the new clip.
     */
    public void setMediaObject(MediaObject mediaObject) {
        UiLogger.logDebug("SpeedCurveSubFragment", "onChange:progress:setMediaObject");
        this.mediaObject = mediaObject;
        progress = 0;
        curveView.setProgress(0);
        updatePreview();
    }
}
