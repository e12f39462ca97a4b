/*
 * Edits one selected picture-in-picture clip: showCollageAt picks it from the timeline, and
 * layoutDragMedia puts its normalized show rect onto the drag view in container pixels. Drag
 * gestures come back as pixel rects, are snapped to the center lines, normalized again and written
 * into the clip's keyframes through KeyframeHandler. Split, duplicate, flip, rotate and freeze
 * change the CollageInfo, push the result into the editor video and timeline, and record undo
 * steps. Freeze frames and thumbnails are rendered on background threads, and their results return
 * as MSG_PIP_FREEZE or MSG_PIP_THUMB messages to the handler, which applies them on its own
 * thread. bindViews and setCallback need to be called before a selection is shown, and release
 * nulls the handler so that late results are dropped.
 */
package app.editor.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.FlipType;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.model.AnimationTagInfo;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.DragBorderLineView;
import com.cylerix.view.edit.EditDragMediaView;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.editor.host.EditorView;
import app.editor.log.UiLogger;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.media.PathUtils;
import app.permission.ImageSaver;

/**
 * Controls dragging, snapping and editing of the selected picture-in-picture clip.
 */
public class PipDragController {

    /**
     * Receives the controller's results. updateForPosition, applyCurrentRect, commitChange and the
     * freeze branch of the handler call it without a null check, so it should be set before a clip
     * is selected.
     */
    public interface PipDragCallback {
        /** The selected picture-in-picture was changed by a drag or commit */
        void onMediaChanged();
        /** A thumbnail of the picture-in-picture is ready */
        void onThumbnailReady(Bitmap thumb);
        /** The selection was removed or rebuilt */
        void onSelectionChanged();
        /** Shows or hides the panel depending on whether the selection is at the current position */
        void setPanelVisible(boolean checked);
    }

    private Context context;
    private EditorView editor;
    private EditDragMediaView mediaView;
    private DragBorderLineView borderLineView;
    private ImageView optionButton;
    /**
     * This is the same object as editor.getTimeline(), assigned once in the constructor.
     */
    private EditDataHandler editPanel;
    /**
     * Turns a rect and angle into keyframes on the clip, and moves the drag view to the keyframed
     * state at a position.
     */
    private KeyframeHandler collageRenderer;

    /**
     * The selected clip, or null when nothing is selected. currentMedia is its media object and is
     * assigned together with it in showCollageAt.
     */
    private CollageInfo currentInfo;
    private MediaObject currentMedia;
    private PipDragCallback callback;
    /**
     * Single worker thread that renders the freeze-frame snapshot. Its setup is in initExecutor.
     */
    private ThreadPoolExecutor executor;
    /** When set, position updates don't show the drag view */
    private boolean suppressed = false;
    /**
     * Reset to -1 each time a clip is selected, and passed to editPanel.getCollage during
     * rotation.
     */
    private int savedAngle = -1;

    /**
     * The Handler(Callback) constructor binds to the looper of the thread that creates the
     * controller, so both result types below are applied on that thread. Every message carries its
     * payload in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                // The thumbnail bitmap is handed to the callback, and then the drag view and
                // option button are hidden.
                case MSG_PIP_THUMB: {
                    if (callback == null) break;
                    Bitmap thumb = (Bitmap) msg.obj;
                    callback.onThumbnailReady(thumb);
                    mediaView.setVisibility(View.INVISIBLE);
                    optionButton.setVisibility(View.GONE);
                    break;
                }
                // A non-empty path means the snapshot was saved. Example at 10 s with the clip at
                // 5–20 s: the original is trimmed to 5–10 s, the image covers 10–13 s, and the
                // copy plays the 10–20 s material placed from 13 s.
                case MSG_PIP_FREEZE: {
                    String filePath = (String) msg.obj;
                    if (!TextUtils.isEmpty(filePath)) {
                        // One undo step is recorded before any of the three changes are made.
                        editor.getTimeline().recordStep(context.getString(R.string.edit_menu_freeze), 5);
                        // ===== Copy: the part after the current position =====
                        CollageInfo copy = currentInfo.clone();
                        copy.updateTrimTime(EditorUtils.millisToSeconds(editor.getCurrentPosition()),
                                EditorUtils.longMillisToSeconds(copy.getEnd()));


                        // The copy's timeline start moves three seconds later so the freeze image
                        // fills the gap. Its end is capped at the project duration, so the copy
                        // cannot run past the video.
                        copy.updateLineTime(EditorUtils.millisToSeconds(editor.getCurrentPosition()) + 3,
                                EditorUtils.longMillisToSeconds(Math.min(editor.getDuration(), copy.getEnd() + DEFAULT_CUT_TIME * 1000L)));

                        // ===== Original piece: shorten to the current position =====
                        currentInfo.updateTrimTime(EditorUtils.longMillisToSeconds(currentInfo.getStart()),
                                EditorUtils.millisToSeconds(editor.getCurrentPosition()));
                        // The shortened original is pushed to the video before the copy is added
                        // alongside it.
                        editor.getEditorVideo().updateMediaTimeline(currentInfo.getMediaObject());

                        editor.getEditorVideo().addMedia(copy.getMediaObject());

                        editor.getTimeline().addCollageWithStep(copy);

                        // ===== New freeze frame scene =====
                        Scene freezeScene = new Scene();
                        MediaObject freezeMedia = null;
                        try {
                            freezeMedia = new MediaObject(filePath, MediaType.MEDIA_IMAGE_TYPE);
                            // The intrinsic duration is one second longer than the three-second
                            // range set below, for example 4 against 3.
                            freezeMedia.setIntrinsicDuration(DEFAULT_CUT_TIME + 1);
                            freezeMedia.setClearImageAnimation(true);
                            freezeMedia.setTimeRange(EditorUtils.millisToSeconds(editor.getCurrentPosition()), EditorUtils.millisToSeconds(editor.getCurrentPosition()) + DEFAULT_CUT_TIME);
                            // Keep the same angle and rect as the current material
                            freezeMedia.setShowAngle(currentMedia.getShowAngle());
                            // The image gets the same angle and rect as the selected clip, so it
                            // appears where the clip was.
                            freezeMedia.setShowRect(currentMedia.getShowRectCopy());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If building the image media threw an exception, only the split original
                        // and the shifted copy are added.
                        if (freezeMedia != null) {
                            freezeScene.replaceMediaObject(freezeMedia);
                            CollageInfo freezeInfo = new CollageInfo(freezeMedia, null, null);
                            editor.getEditorVideo().addMedia(freezeInfo.getMediaObject());
                            editor.getTimeline().addCollage(freezeInfo);
                        }

                        callback.onSelectionChanged();
                    } else {
                        Toast.makeText(context, context.getString(R.string.error_freeze_failure), Toast.LENGTH_SHORT).show();
                    }
                    // Dismisses the progress dialog that addFreezeFrame opened, in both the
                    // success and the failure branch.
                    DialogToastUtils.dismissProgress();
                    break;
                }
            }
            return false;
        }
    });
// ==================== Setup ====================

    public PipDragController(Context context, EditorView editor) {
        this.context = context;
        this.editor = editor;
        this.editPanel = editor.getTimeline();
        // Each controller owns its own KeyframeHandler, built from the same editor.
        this.collageRenderer = new KeyframeHandler(editor);
        initExecutor();
    }

    /**
     * Copies a media object, including its tag, alpha and animation tags.
     */
    public static final MediaObject copyMediaObject(MediaObject source) {
        // Returns null for null input. Otherwise it returns source.copy() with a new VideoOb built
        // from the tag, the alpha set again, and every AnimationTagInfo tag in the copy's
        // animation groups replaced by its copy().
        if (null == source) return null;
        MediaObject copy = source.copy();
        if (source.getTag() instanceof VideoOb) {
            copy.setTag(new VideoOb((VideoOb) source.getTag()));
        }
        copy.setAlpha(source.getAlpha());
        if (null != copy.getAnimGroups() && copy.getAnimGroups().size() > 0) {
            for (AnimationGroup group : copy.getAnimGroups()) {
                for (AnimationObject object : group.getAnimationObjects()) {
                    if (object.getTag() instanceof AnimationTagInfo) {
                        AnimationTagInfo atf = (AnimationTagInfo) object.getTag();
                        object.setTag(atf.copy());
                    }
                }
            }
        }
        return copy;
    }


    /** Layout the currently selected media after EDV layout is complete. */
    private void layoutDragMedia(FrameLayout container) {
        // getWidth returns int, so the difference is halved with integer division before it
        // becomes a float. For example, 1081 against 1080 gives 0, not 0.5.
        float transX = (mediaView.getWidth() - container.getWidth()) / 2;
        float transY = (mediaView.getHeight() - container.getHeight()) / 2;
        RectF resultRect = currentMedia.getShowRectCopy();
        // An empty show rect is treated as the full frame (0,0,1,1), and this value is written
        // back to the media and the video.
        if (resultRect.isEmpty()) {
            resultRect = new RectF(0, 0, 1, 1);
            currentMedia.setShowRect(resultRect);
            editor.getEditorVideo().updateMediaObject(currentMedia);
        }
        // Converts normalized coordinates to container pixels. For a 1080×1920 container, the rect
        // (0.25,0.25,0.75,0.75) becomes (270,480,810,1440).
        resultRect = new RectF(resultRect.left * container.getWidth(), resultRect.top * container.getHeight(),
                resultRect.right * container.getWidth(), resultRect.bottom * container.getHeight());
        mediaView.setTranX(transX, transY);
        UiLogger.logLink("dragPIPMedia transX:"+transX+" transY:"+transY + " rect:" + resultRect);
        // The drag view uses the opposite sign of the media's show angle. rotateMedia and
        // applyRotation negate the angle in the same way.
        mediaView.setData(resultRect, - currentMedia.getShowAngle(), true);
        updateForPosition(editor.getCurrentPosition());
    }

    /** Hide the drag controls and remove the selected PIP from the timeline and the video. */
    public boolean clearSelection() {
        // The controls are hidden and reset even when nothing is selected. The return value
        // reports whether a clip was actually removed from the timeline and the video.
        mediaView.setVisibility(View.INVISIBLE);
        optionButton.setVisibility(View.GONE);
        mediaView.reset();

        boolean hadSelection = currentInfo != null;
        if (currentInfo != null) {
            editPanel.removeCollageById(currentInfo, true);
            editor.getEditorVideo().removeMediaLayer(currentInfo.getMediaObject());
            currentInfo = null;
        }
        if (callback != null) {
            callback.onSelectionChanged();
        }
        return hadSelection;
    }

    /** Freeze the current frame of the selected PIP into a new image clip. */
    public boolean addFreezeFrame() {
        // Returns false without showing progress when a check fails. It returns true once the
        // snapshot is queued, and the clip is changed later in the MSG_PIP_FREEZE handler.
        if (currentInfo == null) {
            return false;
        }

        // Require at least 0.5 seconds on both sides of the current position.
        if (editor.getCurrentPosition() - currentInfo.getStart() < 500 ||
                currentInfo.getEnd() - editor.getCurrentPosition() < 500) {
            return false;
        }

        // The freeze frame needs 3 seconds before the end of the video.
        if ((editor.getCurrentPosition() + (DEFAULT_CUT_TIME * 1000)) > editor.getDuration()) {
            return false;
        }

        // The dialog stays up until the handler receives MSG_PIP_FREEZE. The early return below
        // closes it itself.
        DialogToastUtils.showProgressWithMessage(context, context.getString(R.string.isloading));
        Scene snapshotScene = new Scene();
        MediaObject mediaObject = null;
        try {
            // A fresh media object is built from the clip's path and type, and only the speed is
            // carried over below.
            mediaObject = new MediaObject(currentInfo.getMediaObject().getMediaPath(), currentInfo.getMediaObject().getMediaType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaObject == null) {
            DialogToastUtils.dismissProgress();
            return false;
        }
        mediaObject.setSpeed(currentInfo.getMediaObject().getSpeed());
        snapshotScene.replaceMediaObject(mediaObject);
        // The snapshot time is relative to the media's start. For example, a position of 10 s with
        // a start time of 5 s renders at 5 s.
        renderFrameAsync(EditorUtils.millisToSeconds(editor.getCurrentPosition()) - currentMedia.getStartTime(), snapshotScene);
        return true;
    }

    /** Mirror the current PIP, taking its rotation into account. */
    public void flipSelection(boolean horizontal) {
        editor.getTimeline().recordStep(context.getString(horizontal ? R.string.trim_txt_Flip :  R.string.trim_txt_Flip1), 5);
        // When the clip is turned near 90 or 270 degrees, the screen axes are swapped against the
        // media's axes, so a horizontal request flips the media vertically.
        boolean flipMedia = isNearVertical(currentMedia) ? !horizontal : horizontal;
        FlipType currentFlip = currentMedia.getFlipType();
        // Requesting the flip that is already set clears it. Requesting the other axis on a
        // flipped clip becomes no flip plus a 180-degree turn, because a horizontal mirror
        // combined with a vertical mirror equals a half turn.
        if (!flipMedia && FlipType.FLIP_TYPE_VERTICAL == currentFlip) {
            currentMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
        } else if (flipMedia && FlipType.FLIP_TYPE_HORIZONTAL == currentFlip) {
            currentMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
        } else if (!flipMedia && FlipType.FLIP_TYPE_HORIZONTAL == currentFlip) {
            currentMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            rotateMedia(currentMedia, 180);
        } else if (flipMedia && FlipType.FLIP_TYPE_VERTICAL == currentFlip) {
            currentMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            rotateMedia(currentMedia, 180);
        } else {
            // Reached only when the current flip is neither horizontal nor vertical, and then the
            // requested axis is set.
            currentMedia.setFlipType(flipMedia ? FlipType.FLIP_TYPE_HORIZONTAL : FlipType.FLIP_TYPE_VERTICAL);
        }
        editor.getEditorVideo().updateMediaObject(currentMedia);
    }

    /** Update PIP display/hiding according to the playback position. */
    public void updateForPosition(int position) {
        // Does nothing while suppressed, with no selection, or before bindViews. Positions are
        // milliseconds, and both ends of the clip count as inside.
        if (!suppressed && currentInfo != null && mediaView != null) {
            if (position >= currentInfo.getStart() && position <= currentInfo.getEnd()) {
                mediaView.setVisibility(View.VISIBLE);
                callback.setPanelVisible(true);
                // Moves the drag view to the clip's keyframed rect and angle at this position.
                collageRenderer.setCollageProgress(position, currentInfo, mediaView, true);
            } else {
                mediaView.setVisibility(View.INVISIBLE);
                callback.setPanelVisible(false);
            }
        }
    }

    /** Split the current PIP selection at the playback position. */
    public boolean splitSelection() {
        // Example with the clip at 5000–20000 ms and the cut at 12000 ms: the original keeps 5–12
        // s, and the clone gets 12–20 s.
        if (currentInfo == null) {
            return false;
        }

        // Require at least 0.5 seconds on both sides of the current position.
        if (editor.getCurrentPosition() - currentInfo.getStart() < 500 ||
                currentInfo.getEnd() - editor.getCurrentPosition() < 500) {
            // This uses the same half-second margin as addFreezeFrame.
            return false;
        }

        // Record the split as a step
        editor.getTimeline().recordStep(context.getString(R.string.edit_menu_split), 5);

        CollageInfo collageInfo = currentInfo.clone();
        collageInfo.updateTrimTime(EditorUtils.millisToSeconds(editor.getCurrentPosition()), EditorUtils.longMillisToSeconds(collageInfo.getEnd()));
        currentInfo.updateTrimTime(EditorUtils.longMillisToSeconds(currentInfo.getStart()), EditorUtils.millisToSeconds(editor.getCurrentPosition()));
        // Divides the keyframes between the two pieces after both trims are applied.
        collageRenderer.splitKeyframes(currentInfo.getMediaObject(), collageInfo.getMediaObject());

        // The shortened original is pushed to the video before the new piece is added.
        editor.getEditorVideo().updateMediaTimeline(currentInfo.getMediaObject());
        editor.getEditorVideo().addMedia(collageInfo.getMediaObject());
        editor.getTimeline().addCollage(collageInfo);
        return true;
    }

    /** Release resources and clear queued messages. */
    public void release() {
        // clear message queue
        if (handler != null) {
            // Pending messages are removed and the field is nulled. Background tasks read the
            // field into a local variable, so any result that arrives after this is dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (mediaView != null) {
            mediaView.recycler();
        }

        if (executor != null) {
            // shutdown still lets an already queued freeze task run, but its message has no
            // handler to go to.
            executor.shutdown();
        }
    }

    // ==================== Operate ====================

    private void rotateMedia(MediaObject object, int angle) {
        // Adds to the current show angle, pushes the media to the video, and sets the negated
        // value on the drag view.
        object.setShowAngle(object.getShowAngle() + angle);
        editor.getEditorVideo().updateMediaObject(object);
        mediaView.setAngle(- object.getShowAngle());
    }

    /** Limit the main axis time to the PIP range. */
    public void clampSeekToSelection() {
        if (currentInfo == null) {
            return;
        }

        // Seeks 50 ms inside the nearer edge. A clip at 5000–20000 ms sends the playhead to 5050
        // or 19950.
        if (editor.getCurrentPosition() < currentInfo.getStart()) {
            editor.onSeekTo((int) (currentInfo.getStart() + 50), true);
        } else if (editor.getCurrentPosition() > currentInfo.getEnd()) {
            editor.onSeekTo((int) (currentInfo.getEnd() - 50), true);
        }
    }

    /** Rotate the current PIP selection by 90 degrees. */
    public void rotateSelection() {
        editor.getTimeline().recordStep(context.getString(R.string.trim_txt_Flip2), 5);
        // The playhead is moved into the clip first, so that updateForPosition shows the drag
        // view.
        clampSeekToSelection();
        // The view angle is set from the old value before the media changes. For example, a show
        // angle of 30 becomes -60, and the view gets 60, which matches the usual negation.
        mediaView.setAngle(- currentMedia.getShowAngle() + 90);
        currentMedia.setShowAngle(currentMedia.getShowAngle() -90);
        editor.getEditorVideo().updateMediaObject(currentMedia);
        editor.getVideoView().refreshPreview();
    }
    /** Duplicate the current PIP selection at the current position. */
    public boolean duplicateSelection() {
        // Both branches place a clone at the playhead with the media's full duration and with
        // level and add time reset to 0. They differ only in how the timeline records the undo
        // step.
        if (currentInfo == null) {
            return false;
        }

        // This compares seconds. For example, 4 s of media ending at 20 s in a 22 s project gives
        // 24 > 22, so the first branch runs.
        if (currentInfo.getMediaObject().getDuration() + EditorUtils.longMillisToSeconds(currentInfo.getEnd())
                > EditorUtils.millisToSeconds(editor.getDuration())) {
            CollageInfo collageInfo = currentInfo.clone();
            collageInfo.setLevel(0);
            collageInfo.setAddTime(0);
            float start = EditorUtils.millisToSeconds(editor.getCurrentPosition());
            collageInfo.updateTrimTime(start, currentInfo.getMediaObject().getDuration() + start);
            editor.getEditorVideo().addMedia(collageInfo.getMediaObject());
            editor.getTimeline().addCollageWithStep(collageInfo);
        } else {
            editor.getTimeline().recordStep(context.getString(R.string.index_btn_copy), 5);
            CollageInfo collageInfo = currentInfo.clone();
            collageInfo.setLevel(0);
            collageInfo.setAddTime(0);
            float start = EditorUtils.millisToSeconds(editor.getCurrentPosition());
            collageInfo.updateTrimTime(start, currentInfo.getMediaObject().getDuration() + start);
            editor.getEditorVideo().addMedia(collageInfo.getMediaObject());
            editor.getTimeline().addCollage(collageInfo);
        }
        return true;
    }
    // ==================== Thumbnail display management ====================

    /**
     * Renders a thumbnail of the media at the current position in the background.
     */
    public void renderThumbnail(MediaObject mediaObject) {
        // Does nothing unless the playhead is inside the selected clip, with both ends included.
        // The thumbnail arrives later through MSG_PIP_THUMB.
        if (null == mediaObject) return;
        if (editor.getCurrentPosition() - currentInfo.getStart() < 0 ||
                currentInfo.getEnd() - editor.getCurrentPosition() < 0) {
            return;
        }
        ThreadPoolUtils.executeHeavy(new Runnable() {
            @Override
            public void run() {
                VirtualVideo virtualVideo = new VirtualVideo();
                Scene scene = new Scene();
                // Renders a copy that covers the whole media range and has no show rect, so the
                // selected clip itself is not changed.
                MediaObject tempMedia = mediaObject.copy();
                tempMedia.setTimeRange(0, tempMedia.getDuration());
                tempMedia.setShowRect(null);
                scene.replaceMediaObject(tempMedia);
                virtualVideo.addScene(scene);
                virtualVideo.buildSnapshot();

                // The output size is the clip's on-screen size in pixels. For example, a rect 0.5
                // wide in a 1080-pixel container gives 540.
                int width = (int) (mediaObject.getShowRectCopy().width() * editor.getContainer().getWidth());
                int height = (int) (mediaObject.getShowRectCopy().height() * editor.getContainer().getHeight());
                if (width == 0 || height == 0)
                    return;
                float seekTime = EditorUtils.millisToSeconds(editor.getCurrentPosition()) - mediaObject.getStartTime();
                // Clamps at 0 for a playhead before the media's start time.
                seekTime = Math.max(0, seekTime);
                Bitmap bitmap = virtualVideo.getSnapshotAt(context, EditorUtils.secondsToMillis(seekTime), width, height, false);
                if (bitmap != null) {
                    Message message = Message.obtain();
                    message.what = MSG_PIP_THUMB;
                    message.obj = bitmap;
                    // A local copy is used because release can null the field while this task
                    // runs.
                    Handler h = handler;
                    if (h != null) {
                        h.sendMessage(message);
                    }
                }
                virtualVideo.pausePlayback();
            }
        });
    }
//----------------------------------------------Gestures and dragging----------------------------------------------------

    private static final int MSG_PIP_THUMB = 12;
    private static final int MSG_PIP_FREEZE = 13;
    /** Length of a freeze frame in seconds. */
    private static final int DEFAULT_CUT_TIME        = 3;

    /** Set mediaView and view in the canvas and bind the callback of the gesture. */
    public void bindViews(EditDragMediaView mediaView, DragBorderLineView borderLineView, ImageView optionButton) {
        // Must be called before showCollageAt, updateForPosition or any edit, because those
        // methods use these views.
        this.mediaView = mediaView;
        this.borderLineView = borderLineView;
        this.optionButton = optionButton;

        mediaView.setDrawControl(true);
        mediaView.setListener(new EditDragMediaView.OnDragControlListener() {
            // Snap distance of 20 dp, converted to pixels, measured from the drag view's center
            // lines.
            final int THRESHOLD = CoreUtils.dpToPxRounded(20);
            RectF rect = new RectF();
            // Time of the most recent event on each axis that did not snap. Snapping is allowed
            // for up to one second after it. After that, one event passes through unsnapped and
            // restarts the window.
            private long lastDragXTime = 0;
            private long lastDragYTime = 0;
            // Whether the previous event was inside each snap zone, so vibration happens only when
            // a zone is entered.
            private boolean lastDragX = false;
            private boolean lastDragY = false;

            @Override
            public float getWidth() {
                return editor.getContainer().getWidth();
            }

            @Override
            public float getHeight() {
                return editor.getContainer().getHeight();
            }

            @Override
            public void onDown() {
                // Playback is paused, and the entry flags are cleared so the first entry into a
                // snap zone vibrates. A step is saved before anything changes.
                editor.onVideoPause();
                lastDragX = false;
                lastDragY = false;
                if(currentInfo != null){
                    editor.getTimeline().saveStep(5);
                }
            }

            @Override
            public void onTouchUp() {
                // Commits the drag view's current rect and angle by passing null and -1, then
                // hides both guide lines.
                if (currentInfo != null) {
                    EditDataHandler actionManager = editor.getTimeline();
                    actionManager.saveDraftStep(5);
                    commitChange(true,null, -1, true);
                }
                AgentEvent.report("crop_zoom");
                AgentEvent.report("trim_use");
                borderLineView.drawHorLine(false);
                borderLineView.drawVerLine(false);
            }

            @Override
            public void onClickLeftTop() {
                // Deletion is only delegated when the context is the editor view itself.
                if(context instanceof EditorView){
                    ((EditorView) context).onDelete();
                }
            }

            @Override
            public boolean onRectChange(RectF newRect, float newAngle, boolean move) {
                // Pixel rect to fractions of the container. The snapping below works in these
                // units.
                rect.set(
                        newRect.left / editor.getContainer().getWidth(),
                        newRect.top / editor.getContainer().getHeight(),
                        newRect.right / editor.getContainer().getWidth(),
                        newRect.bottom / editor.getContainer().getHeight());
                // Snap to the center lines
                PointF center = mediaView.getCenter();

                boolean horMove;
                boolean canMove = false;

                // Horizontal center
                boolean horLine = Math.abs(center.x - mediaView.getWidth()/2) < THRESHOLD;
                if (horLine && System.currentTimeMillis() - lastDragXTime < 1000) {
                    // Keeps the width and centers it. For example, a width of 0.4 gives left 0.3
                    // and right 0.7.
                    rect.set((1 - rect.width()) / 2, rect.top, (1 + rect.width()) / 2, rect.bottom);
                    mediaView.setMoveShowRect(rect.left * editor.getContainer().getWidth(),rect.top * editor.getContainer().getHeight(),
                            rect.right * editor.getContainer().getWidth(), rect.bottom * editor.getContainer().getHeight());
                    horMove = false;
                } else {
                    lastDragXTime = System.currentTimeMillis();
                    horMove = true;
                }
                // The guide line shows whenever the center is within the threshold, even after the
                // snap window has run out.
                borderLineView.drawHorLine(horLine);

                // Vertical center
                boolean verLine = Math.abs(center.y - mediaView.getHeight()/2) < THRESHOLD;
                if (verLine && System.currentTimeMillis() - lastDragYTime < 1000) {
                    rect.set(rect.left, (1 - rect.height()) / 2, rect.right, (1 + rect.height()) / 2);
                    mediaView.setMoveShowRect(rect.left * editor.getContainer().getWidth(),rect.top * editor.getContainer().getHeight(),
                            rect.right * editor.getContainer().getWidth(), rect.bottom * editor.getContainer().getHeight());
                } else {
                    lastDragYTime = System.currentTimeMillis();
                    // canMove ends up true only when neither axis snapped on this event.
                    canMove = horMove;
                }
                borderLineView.drawVerLine(verLine);

                // Vibrate when entering a snap area
                if (horLine && !lastDragX || verLine && !lastDragY) {
                    vibrate();
                }
                lastDragX = horLine;
                lastDragY = verLine;

                applyRotation(newAngle);

                return canMove;
            }

            private void applyRotation(float newAngle) {
                editPanel.getCollage(savedAngle);
                if (currentInfo == null) return;
                UiLogger.logLink("onRectChange " + newAngle);
                // The view angle is negated and truncated to int. For example, 30.7 is stored as
                // -30.
                currentInfo.getMediaObject().setShowAngle((int) -newAngle);
                currentInfo.getMediaObject().setShowRect(rect);
                // Writes the new rect and angle into the keyframes and refreshes the view and
                // callback, without saving an undo step.
                applyCurrentRect();
            }

            @Override
            public void onClick(float x, float y) {
                // -1, -1 means no point
                if (x == y && x == -1) return;
                // Click the screen to select
                selectCollageAt(x, y);
            }
        });
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockPopup();
            }
        });

    }

    /** Bind the callback of the drag controller. */
    public void setCallback(PipDragCallback callback) {
        this.callback = callback;
    }

    /**
     * Both checkboxes start from the drag view's current lock states and write changes back at
     * once. The cast requires the context to be an Activity.
     */
    private void showLockPopup() {
        PopupWindow popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_lock, null);
        CheckBox lockSize = (CheckBox) contentView.findViewById(R.id.cb_size);
        CheckBox lockAngle = (CheckBox) contentView.findViewById(R.id.cb_angle);
        lockSize.setChecked(mediaView.isLockSize());
        lockAngle.setChecked(mediaView.isLockAngle());
        lockSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mediaView.setLockSize(isChecked);
            }
        });
        lockAngle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mediaView.setLockAngle(isChecked);
            }
        });

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(CoreUtils.dpToPx(140));
        popupWindow.setHeight(CoreUtils.dpToPx(200));
        popupWindow.setAnimationStyle(R.style.popup);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        // Dims the window to 0.6 alpha while the popup is open. The dismiss listener restores it
        // to 1.
        params.alpha = 0.6f;
        ((Activity)context).getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity)context).getWindow().setAttributes(params);
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Offsets of -90 dp and -225 dp place the popup to the left of and above the option
        // button.
        popupWindow.showAsDropDown(optionButton, -CoreUtils.dpToPx(90), -CoreUtils.dpToPx(225));
    }

    /** Apply the drag view's rect and angle to the selected PIP. */
    public void applyCurrentRect() {
        if (mediaView == null) return;
        // Uses the drag view's current rect and angle with updateInfo true and rawUpdate false.
        // Unlike commitChange, it saves no draft step.
        collageRenderer.applyCollageKeyframes(currentInfo, mediaView.getShowRect(), mediaView.getAngle(), true, false);
        updateForPosition(editor.getCurrentPosition());
        callback.onMediaChanged();
    }

    /**
     * Short vibration when snapping to a center line.
     */
    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (null == vibrator) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Vibrates once for 40 ms. An amplitude of -1 is
                // VibrationEffect.DEFAULT_AMPLITUDE.
                VibrationEffect vibe = VibrationEffect.createOneShot(40, -1);
                vibrator.vibrate(vibe);
            } else {
                vibrator.vibrate(40);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the given rect and angle into the selected PIP's keyframes.
     *
     * @param updateInfo passed on to the keyframe handler
     * @param rect   the new rect, or null to use the drag view's rect
     * @param angle the new angle, or -1 to use the drag view's angle
     * @param rawUpdate passed on to the keyframe handler
     */
    public void commitChange(boolean updateInfo, RectF rect, float angle, Boolean rawUpdate) {
        if (currentInfo == null){
            return;
        }
        // -1 works as the "not given" marker, so an actual angle of -1 degree cannot be passed in.
        if (angle == -1) {
            angle = mediaView.getAngle();
        }
        if (rect == null) {
            rect = mediaView.getShowRect();
        }
        collageRenderer.applyCollageKeyframes(currentInfo, rect, angle, updateInfo, rawUpdate);
        updateForPosition(editor.getCurrentPosition());
        callback.onMediaChanged();
        // The draft step is saved after the keyframes and the view have been updated.
        editor.getTimeline().saveDraftStep(5);
    }

    //-----------------------------------Internal tools-----------------------------------------------

    /** Select the PIP in the click position. */
    private void selectCollageAt(float x, float y) {
        ArrayList<CollageInfo> collages = editor.getTimeline().getCollages();
        int currentPosition = editor.getCurrentPosition();

        // The tap is converted to fractions of the container so it can be compared with the
        // normalized show rects.
        float[] points = new float[2];
        points[0] = x /  editor.getContainer().getWidth();
        points[1] = y / editor.getContainer().getHeight();

        // Walks the list from the end and stops at the first hit, so the last matching collage in
        // list order wins. Collages not active at the playhead are skipped.
        for (int i = collages.size() - 1; i >= 0; i--) {
            CollageInfo collageInfo = collages.get(i);
            if (collageInfo.getStart() > currentPosition || collageInfo.getEnd() < currentPosition) {
                continue;
            }
            RectF rect = collageInfo.getMediaObject().getShowRectCopy();
            Matrix matrix = new Matrix();
            // Turns the tap point back by the clip's rotation around the rect center, so that an
            // unrotated rect can test it.
            matrix.setRotate(-collageInfo.getMediaObject().getRotation(),rect.centerX(),rect.centerY());
            float[] dst = new float[2];
            matrix.mapPoints(dst, points);
            if (rect.contains(dst[0], dst[1])) {
                // The hit collage's id is passed to editor.setAlpha, and no other clip is checked
                // after it.
                editor.setAlpha(collageInfo.getId());
                break;
            }
        }
    }

    /** Render a frame of material as a snapshot. */
    private void renderFrameAsync(final float time, final Scene scene) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // At most 960 pixels wide, keeping the media's aspect ratio
                float scale = currentMedia.getWidth() * 1.0f / currentMedia.getHeight();
                int width;
                if (scale > 1) {
                    width = 960;
                } else {
                    width = (int) (960 * scale);
                }
                int height = (int) (width / scale);
                VirtualVideo virtualVideo = new VirtualVideo();
                virtualVideo.addScene(scene);
                Bitmap bitmap = virtualVideo.getSnapshotAt(context, EditorUtils.secondsToMillis(time),
                        width, height, true);
                Bitmap rotateBitmap = null;
                String url = null;
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(bitmap.getWidth(), 0);
                    try {
                        // If allocating the transformed copy runs out of memory, the untransformed
                        // snapshot is saved instead.
                        rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError exception) {
                        exception.printStackTrace();
                    }
                    // The path is set only when a snapshot exists. A null path makes the handler
                    // show the failure toast.
                    url = PathUtils.getTempFilePath("temp_ding_ge", "jpg");
                    if (rotateBitmap != null) {
                        ImageSaver.saveBitmap(rotateBitmap, url);
                    } else {
                        ImageSaver.saveBitmap(bitmap, url);
                    }
                    bitmap.recycle();
                }
                // A null path reports the failure
                Message message = Message.obtain();
                message.what = MSG_PIP_FREEZE;
                message.obj = url;
                Handler h = handler;
                if (h != null) {
                    h.sendMessage(message);
                }
            }
        });
    }

    // ==================== Selection ====================

    /**
     * Selects the PIP at the given timeline index and shows its drag controls.
     */
    public void showCollageAt(int position) {
        UiLogger.logLink("dragPIPMedia index:" + position);
        // Suppressed while the views are reset, so position updates cannot show the old clip. If
        // the item is not a collage or has no media, the method returns with everything hidden and
        // suppression still on.
        suppressed = true;
        mediaView.setVisibility(View.INVISIBLE);
        optionButton.setVisibility(View.GONE);
        mediaView.reset();
        TimeDataInfo timeDataInfo = editPanel.getTimeDataItem(position);
        if (timeDataInfo != null && timeDataInfo instanceof TimeDataCollage) {
            // This replaces the previous selection without removing it from the timeline.
            currentInfo = ((TimeDataCollage)timeDataInfo).getCollageInfo();
            if (currentInfo == null) return;
            savedAngle = -1;
            currentMedia = currentInfo.getMediaObject();
            if(currentMedia == null) return;
            FrameLayout container = editor.getContainer();
            suppressed = false;
            mediaView.setVisibility(View.VISIBLE);
            borderLineView.setVisibility(View.VISIBLE);
            // Waits 200 ms so the drag view has been laid out before its size is read in
            // layoutDragMedia.
            mediaView.postDelayed(() -> layoutDragMedia(container),200);
        }
    }

    /** Hide collage related controls. */
    public void hideViews() {
        mediaView.setVisibility(View.INVISIBLE);
        borderLineView.setVisibility(View.GONE);
        optionButton.setVisibility(View.GONE);
        // Keeps updateForPosition from showing the drag view again until the next showCollageAt.
        suppressed = true;
    }

    // ==================== Internal tools ====================

    private void initExecutor() {
        // One core thread and no extra threads, so the 10-second keep-alive never applies. With an
        // unbounded queue, DiscardPolicy only drops tasks submitted after shutdown.
        executor = new ThreadPoolExecutor(
                1,
                1,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Whether the media's show angle is within 45 degrees of 90 or 270 degrees.
     */
    private boolean isNearVertical(MediaObject collageMedia) {
        int angle = collageMedia.getShowAngle();
        // Example results: 100 gives a difference of 10 from 90, which is true. 200 gives 110,
        // then -70, which is false. 450 reduces to 90, which is true.
        angle = angle % 360;
        int subAngle = angle - 90;
        if (Math.abs(subAngle) > 45) {
            subAngle = angle - 270;
            if (Math.abs(subAngle) > 45) {
                return false;
            }
        }
        return true;
    }
}
