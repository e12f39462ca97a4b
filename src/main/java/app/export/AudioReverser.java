/*
 * Reverses the audio of a clip through the shared ReverseHandler and rebuilds an edited clip
 * around the reversed file. reverseSceneAudio hands progress and results to a ReverseListener,
 * which answers with a new Scene. reverseAudio uses its own inline listener, shows a progress
 * dialog, and answers with a MediaObject built by applyReverse. Both write to a fresh temp mp4
 * path and keep the screen on while the job runs. The static cache maps a source path and type to
 * a finished output so reverseAudio can skip re-encoding, and copyMediaProperties mirrors trim
 * range, crop and animation times onto the new clip.
 */
package app.export;

import android.app.Activity;
import android.graphics.RectF;
import android.view.WindowManager;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.codec.ReverseHandler;
import com.cylerix.core.listener.CommonListener;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.VReverseType;
import app.util.DigestUtils;
import com.cylerix.model.VideoOb;
import com.cylerix.model.VideoObjectPack;
import com.cylerix.view.HorizontalProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.editor.log.FileUtils2;
import app.media.DialogToastUtils;
import app.media.PathUtils;

public class AudioReverser {

    public Activity activity;
    /**
     * Shared by every AudioReverser. The key is the MD5 of the source path followed by the reverse
     * type, and the value is the output file path. Entries are only added, in reverseAudio's
     * success handler on the UI thread.
     */
    public static HashMap<String, String> cache = new HashMap<>();
    /**
     * Deleted by the cancel, success and error handlers of both listeners.
     */
    public String tempPath;

    public interface SceneCallback {
        void onScene(Scene scene);
    }

    public interface MediaCallback {
        void onMedia(MediaObject media);
    }

    public AudioReverser(Activity activity) {
        this.activity = activity;
    }

    // 异步倒放场景素材的音频，完成后回调新的 Scene
    public void reverseSceneAudio(Scene scene, SceneCallback callback) {
        String destPath = PathUtils.createTempPath("reverse", "mp4");
        MediaObject mediaObj = scene.firstMediaObject();
        // A missing source file answers null at once, on the caller's thread, without starting the
        // handler.
        if (!FileUtils2.pathExists(mediaObj.getMediaPath())) {
            callback.onScene(null);
            return;
        }
        // The listener keeps the output path, source clip, scene and callback so its success
        // runnable can rebuild the Scene on the UI thread.
        ReverseListener listener = new ReverseListener(this, destPath, mediaObj, scene, callback);
        tempPath = null;
        ReverseHandler.Companion.getInstance().startReverse(tempPath == null ? mediaObj.getMediaPath() : tempPath, destPath, VReverseType.REVERSE_AUDIO, listener);
    }

    public void reverseAudio(MediaObject mediaObj, VReverseType type, MediaCallback callback) {
        // A hit whose file still exists is reused synchronously, with no dialog and no new encode.
        String key = DigestUtils.md5String(mediaObj.getMediaPath()) + type;
        String exist = cache.get(key);
        if (FileUtils2.pathExists(exist)) {
            applyReverse(exist, mediaObj, callback);
            return;
        }
        String destPath = PathUtils.createTempPath("reverse", "mp4");
        CommonListener listener = new CommonListener() {
            // The dialog is created lazily on the first onStart; the cancelled flag stops the
            // callback from running after the user cancels.
            private HorizontalProgressDialog progressDialog = null;
            private boolean cancelled = false;

            @Override
            public void onProgress(float rate) {
                activity.runOnUiThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.setProgress((int) rate);
                        progressDialog.setMax(100);
                    }
                });
            }

            @Override
            public void onStart() {
                activity.runOnUiThread(() -> {
                    // The guard makes repeated onStart calls reuse one dialog. The cancel button
                    // stops the handler, deletes tempPath and marks the run as cancelled.
                    if (progressDialog == null) {
                        progressDialog = DialogToastUtils.showHorizontalProgress(activity, activity.getString(R.string.index_txt_reverse1), false, true, null);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setOnCancelClickListener(() -> {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            cancelled = true;
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            FileUtils2.deletePath(tempPath);
                            ReverseHandler.Companion.getInstance().stop();
                            AgentEvent.report("reverse_cancel");
                        });
                    }
                    // The screen stays on for the whole reverse; the cancel, success and error
                    // paths clear this flag.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                });
            }

            @Override
            public void onSuccess() {
                FileUtils2.deletePath(tempPath);
                activity.runOnUiThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // The output is cached before the cancel check, so a run that finishes after a
                    // cancel is still reused by the next reverseAudio for the same source and
                    // type.
                    getCache().put(key, destPath);
                    if (cancelled) {
                        return;
                    }
                    applyReverse(destPath, mediaObj, callback);
                });
            }

            @Override
            public void onError(int code, String msg) {
                FileUtils2.deletePath(tempPath);
                activity.runOnUiThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    callback.onMedia(null);
                });
            }
        };
        tempPath = null;
        ReverseHandler.Companion.getInstance().startReverse(tempPath == null ? mediaObj.getMediaPath() : tempPath, destPath, VReverseType.REVERSE_AUDIO, listener);
    }

    public static HashMap getCache() {
        return cache;
    }

    /**
     * Builds a new MediaObject of the same type, copies the mirrored properties and clears the
     * original VideoOb's pack. It then gives the new clip a VideoOb linked back to the original
     * through a VideoObjectPack covering rStart to rStart plus the new trim end. The callback may
     * be null.
     */
    public final void applyReverse(String destPath, MediaObject mediaObj, MediaCallback callback) {
        MediaObject nMediaObj = new MediaObject(destPath, mediaObj.getMediaType());
        copyMediaProperties(nMediaObj, mediaObj);
        // Requires the tag to be a VideoOb; any other tag type throws ClassCastException.
        VideoOb videoOb = (VideoOb) mediaObj.getTag();
        videoOb.setVideoObjectPack(null);
        VideoOb nVideoOb = new VideoOb(0f, nMediaObj.getTrimEnd(), 0f, nMediaObj.getTrimEnd(), 0f, nMediaObj.getTrimEndValue(), 0, null, videoOb.getCropMode());
        mediaObj.setTag(videoOb);
        nVideoOb.setVideoObjectPack(new VideoObjectPack(mediaObj, true, videoOb.rStart, videoOb.rStart + nMediaObj.getTrimEnd()));
        nMediaObj.setTag(nVideoOb);
        if (callback != null) {
            callback.onMedia(nMediaObj);
        }
    }

    public static void copyMediaProperties(MediaObject nMediaObj, MediaObject mediaObj) {
        // Only a trimmed source gets a new trim, mirrored in time. With intrinsic 10 and trim 2 to
        // 6, the reversed file is trimmed 4 to 8, because second 2 of the source is second 8 of
        // the reversed file.
        if (mediaObj.getSegmentDuration() != mediaObj.getIntrinsicDuration()) {
            float startInside = mediaObj.getIntrinsicDuration() - mediaObj.getTrimEnd();
            float endInside = mediaObj.getIntrinsicDuration() - mediaObj.getTrimStart();
            nMediaObj.setTrim(startInside, endInside);
        }
        int newVideosWidth = nMediaObj.getWidth();
        int newVideosHeight = nMediaObj.getHeight();
        int oldVideosWidth = mediaObj.getWidth();
        int oldVideosHeight = mediaObj.getHeight();
        int angle = mediaObj.getRotation();
        RectF clipRectF = mediaObj.getClipRect();
        mediaObj.getShowRectCopy();
        // An all-zero clip rect is widened to the full source frame, for example 0,0,1920,1080.
        // This writes into the RectF returned by getClipRect.
        if (clipRectF.left == 0 & clipRectF.right == 0 & clipRectF.top == 0 & clipRectF.bottom == 0) {
            clipRectF.right = oldVideosWidth;
            clipRectF.bottom = oldVideosHeight;
        }

        RectF clipF = new RectF();
        // Scales the crop from the old pixel size to the new one and rounds up. Right 1919 going
        // from width 1920 to 960 gives 959.5, which becomes 960.
        clipF.left = (int) Math.ceil(clipRectF.left * newVideosWidth / oldVideosWidth);
        clipF.right = (int) Math.ceil(clipRectF.right * newVideosWidth / oldVideosWidth);
        clipF.top = (int) Math.ceil(clipRectF.top * newVideosHeight / oldVideosHeight);
        clipF.bottom = (int) Math.ceil(clipRectF.bottom * newVideosHeight / oldVideosHeight);

        nMediaObj.setRotation(angle);
        nMediaObj.setShowAngle(mediaObj.getShowAngle());
        nMediaObj.setHidden(mediaObj.getHidden());
        nMediaObj.setMixFactor(mediaObj.getMixFactor());
        nMediaObj.setSpeed(mediaObj.getSpeed());
        nMediaObj.setFlipType(mediaObj.getFlipType());
        nMediaObj.setShowRect(mediaObj.getShowRectCopy());
        nMediaObj.setClipRect(clipF);
        nMediaObj.setAlpha(mediaObj.getAlpha());
        nMediaObj.setMask(mediaObj.getMask());
        nMediaObj.setAdjustObject(mediaObj.getAdjustObject());
        nMediaObj.setFilterObject(mediaObj.getFilterObject());

        //倒放逻辑：动画倒序排列，atTime 改为 duration - atTime
        List<AnimationGroup> animGroups =mediaObj.getAnimGroups();
        List<AnimationObject> animationObjectList  = null;
        // Only the first animation group's objects are reversed and carried over.
        if (animGroups != null && animGroups.size() > 0 ){
            animationObjectList =animGroups.get(0).getAnimationObjects();
        }
        if (animationObjectList != null && animationObjectList.size() > 0) {
            List<AnimationObject> animationObjectListReverse = new ArrayList<>();

            // Walking backwards keeps the times ascending: with duration 10, times 1 and 4 become
            // 6 and 9. Each AnimationObject is copied, so the source keeps its own times.
            for (int i = animationObjectList.size() - 1; i >= 0; i--) {
                AnimationObject animationObject = animationObjectList.get(i).copy();
                animationObject.setAtTime(
                        nMediaObj.getDuration() -animationObject.getAtTime());
                animationObjectListReverse.add(animationObject);
            }
            nMediaObj.setAnimations(animationObjectListReverse);
        }

    }
}
