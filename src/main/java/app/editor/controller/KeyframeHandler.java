/*
 * Adds, replaces and removes keyframes at the playhead for media clips, collage layers, stickers
 * and captions, and blends those keyframes during playback to place the on-screen edit views. Each
 * apply method first stores the item's current rectangle, rotation and scale in the shared fields
 * rect, rotation, scale and canvasSize. It then calls a build method that passes the item's list
 * to buildKeyframes, which copies those fields into new frames, so the fields must be set first.
 * The progress methods find the two frames around a time and blend rect and angle linearly between
 * them, and splitKeyframes divides one clip's frames between two clips.
 */
package app.editor.controller;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.util.Pair;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.model.AnimationTagInfo;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.view.CaptionDrawRect;
import com.cylerix.view.StickerCropView;
import com.cylerix.view.edit.EditDragMediaView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.editor.log.UiLogger;
import app.export.MediaGeometry;
import app.editor.host.EditorView;
import app.media.EditorUtils;
import app.media.ScreenConfig;

/**
 * 关键帧操作逻辑
 */
public class KeyframeHandler {
    /**
     * Container width and height in pixels, refreshed from editor.getContainer() before rects are
     * converted between pixels and the 0..1 fractions that most keyframes store.
     */
    public Size canvasSize = new Size(0, 0);
    /**
     * Rectangle of the item being keyed; buildKeyframes copies it into every frame it creates, so
     * an apply method must set it before building.
     */
    public RectF rect = new RectF();

    /**
     * Snap window in milliseconds, shared by all instances, and overwritten by each constructor
     * call. A playhead within this many ms of the item start keys time 0, and one within twice
     * this of an existing frame selects that frame.
     */
    public static int snapThreshold = 100;
    /**
     * Scale and rotation in degrees recorded into new keyframes; like rect, they hold whatever the
     * last apply call stored.
     */
    public float scale = 1f;
    public int rotation = 0;

    /**
     * Supplies the playhead time, the container size, the timeline and the video being edited.
     */
    public EditorView editor;

    static {
        EditorUtils.secondsToMillis(2.0f);
    }

    public KeyframeHandler(EditorView editor) {
        new Matrix();
        this.editor = editor;
        // Derives the window from ScreenConfig.zoomTime: zoomTime 1 gives 1000 × 1 / 10 = 100 ms,
        // and zoomTime 2 gives 200 ms; the cast drops any fraction.
        snapThreshold = (int) (1000 * 1.0f * ScreenConfig.zoomTime / 10);
    }

    // 关键帧排序
    private int compareKeyframes(float duration, AnimationObject aObj, AnimationObject bObj) {
        // Orders by atTime, except for ties at 0 or at duration. There, a frame a that is not
        // independent at 0, or is independent at duration, sorts first, so the generated boundary
        // frame leads at the start and the user frame stays ahead of the boundary at the end. Null
        // frames compare equal.
        if (aObj == null || bObj == null) {
            return 0;
        }
        try {
            if (aObj.getAtTime() == bObj.getAtTime() && (aObj.getAtTime() == 0 || aObj.getAtTime() == duration)
                    && ((!isIndependent(aObj) && aObj.getAtTime() == 0) || (isIndependent(aObj) &&
                    aObj.getAtTime() == duration))) {
                return -1;
            } else if (aObj.getAtTime() == bObj.getAtTime()) {
                return 0;
            }
        } catch (Exception e) {
            // A tag that is not an AnimationTagInfo makes isIndependent throw; the exception is
            // printed and the plain time order below decides.
            e.printStackTrace();
        }
        return aObj.getAtTime() < bObj.getAtTime() ? -1 : 1;
    }

    public void applyMediaKeyframes(MediaObject mediaObject, int[] points, boolean show, EditDragMediaView view, Boolean delSelect) {
        // Only keys while the playhead, the int returned by editor.setPlayButtonState(true), lies
        // within points[0]..points[1] in milliseconds; points[0] is also used as the clip start.
        if (mediaObject == null || points[0] > editor.setPlayButtonState(true) || points[1] < editor.setPlayButtonState(true)) {
            return;
        }
        VideoOb oldTag = null;
        if (mediaObject.getTag() != null) {
            oldTag = (VideoOb) mediaObject.getTag();
        }

        // A clip whose VideoOb tag carries animInfo has another animation. A show call leaves it
        // alone, and any other call drops it so that keyframes take over.
        if (oldTag != null && oldTag.getAnimInfo() != null) {
            if (show) {
                return;
            }
            oldTag.setAnimInfo(null);
            oldTag.setAnimParam(null);
            mediaObject.setAnimations(null);
        }
        // A view angle is negated before the modulo, so a view at 30 degrees records -30. Java's
        // remainder keeps the sign, so -390 becomes -30 rather than 330.
        rotation = (view != null ? (int) -view.getAngle() : mediaObject.getShowAngle()) % 360;
        // This method does not refresh canvasSize, so normalizeRect divides by the size last
        // stored by another method.
        RectF rectF = (view != null ? normalizeRect(view.getShowRect()) : mediaObject.getShowRectCopy());
        // An empty rect falls back to the clip's normRect, which is also written back as its show
        // rect.
        if (rectF.isEmpty()) {
            rectF = mediaObject.getNormRect();
            mediaObject.setShowRect(rectF);
        }
        rect.set(rectF);
        // Must follow the writes to rotation and rect above, because buildKeyframes copies those
        // fields into the new frame.
        buildMediaKeyframes(mediaObject, points, show, delSelect);
        //刷新片段信息
        editor.getEditorVideo().updateMediaObject(mediaObject);
    }

    public void applyCollageKeyframes(CollageInfo info, RectF rectF, float angle, boolean show, Boolean delSelect) {

        if (info == null || info.getStart() > editor.setPlayButtonState(true) || info.getEnd() < editor.setPlayButtonState(true)) {
            return;
        }

        MediaObject mediaObject = info.getMediaObject();
        // The angle is only negated, with no modulo as on the media path.
        rotation = -(int) angle;
        RectF rectF1;
        if (rectF != null && !rectF.isEmpty()) {
            // canvasSize is refreshed here because normalizeRect divides by it.
            canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
            rectF1 = normalizeRect(rectF);
        } else {
            rectF1 = mediaObject.getShowRectCopy();
        }
        if (rectF1.isEmpty()) {
            // With neither a usable view rect nor a stored one, the whole canvas (0,0,1,1) is used
            // and saved.
            rectF1 = new RectF(0, 0, 1, 1);
            mediaObject.setShowRect(rectF1);
        }
        rect.set(rectF1);
        buildCollageKeyframes(info, show, delSelect);
    }

    public void applyStickerKeyframes(StickerInfo info, RectF rectF, float angle, boolean show) {
        if (info == null || info.getStart() > editor.setPlayButtonState(true) || info.getEnd() < editor.setPlayButtonState(true)) {
            return;
        }
        Log.e("EditKeyframeHandler", "addKeyframeSticker: " + info.getRotateAngle());
        RectF rectF1 = null;
        CaptionLiteObject captionLiteObj = info.getLiteObject();
        // Without a view rect, the lite object's stored rect and angle are used as they are; a
        // view rect is normalized and its angle negated.
        if (rectF == null) {
            rectF1 = captionLiteObj.getShowRect();
            rotation = captionLiteObj.getAngle();
        } else {
            canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
            rectF1 = normalizeRect(rectF);
            rotation = -(int) angle;
        }
        Log.e("EditKeyframeHandler", "addKeyframeSticker:  > " + captionLiteObj.getAngle());
        if (rectF1.isEmpty()) {
            rectF1 = new RectF(0, 0, 1, 1);
            captionLiteObj.setShowRect(rectF1);
        }
        rect.set(rectF1);
        List<AnimationObject> kfList = captionLiteObj.getAnimations();
        // When show is set, a sticker with no frames is left unkeyed; any other call builds.
        if (kfList != null && kfList.size() > 0
                || !show) {
            // Passes the lite object's current show rect, the start in ms and the duration
            // converted from ms to seconds; alpha is fixed at 1.
            Pair<List<AnimationObject>, AnimationObject> kf = buildKeyframes(kfList, captionLiteObj.getShowRect(), info.getStart(), EditorUtils.millisToSeconds(info.getDuration()), 1, show, null, 81);
            captionLiteObj.setAnimations(kf.first);
            // A non-null second means the list collapsed: that frame's angle and rect become the
            // sticker's static state, while the null first has already cleared its animations.
            if (kf.second != null) {
                captionLiteObj.setAngle(kf.second.getRotate());
                captionLiteObj.setShowRect(kf.second.getRectPosition());
            }
        }

    }

    public void applyCaptionKeyframes(WordInfo info, boolean show, RectF rectF) {
        if (info == null || info.getStart() > editor.setPlayButtonState(true) || info.getEnd() < editor.setPlayButtonState(true)) {
            return;
        }

        // Caption rotation is negated and the scale comes from the caption's scale ratio. The rect
        // is not normalized, so caption frames stay in the coordinates the caller passes or the
        // caption stores.
        rotation = (int) -info.getCaptionObject().getRotateAngle();
        // This points the field at the caller's RectF, so later rect.set calls from the other
        // apply methods write into that object.
        this.rect = rectF;
        scale = info.getCaptionObject().getScaleRatio();
        if (rect == null) {
            this.rect = new RectF(info.getCaptionObject().getShowRectFValue());
        }
        UiLogger.logLink("RectF:" + rect.toString());

        List<AnimationObject> kfList = info.getCaptionObject().getAnimationObjectList();
        if (!show || kfList != null && kfList.size() > 0) {
            buildCaptionKeyframes(info, show);
        }
    }


    // 删除关键帧动画
    public void resetCaptionKeyframes(WordInfo captionObj, List<AnimationObject> animations) {
        // Nothing to undo on a null or empty list.
        if (animations == null || animations.size() == 0) {
            return;
        }
        // The first frame in the list supplies the caption's static state: its rotation is negated
        // back, and its tag's scale is restored when the tag is an AnimationTagInfo.
        AnimationObject anim = animations.get(0);
        captionObj.setRotateAngle(-anim.getRotate());

        try {
            if (anim.getTag() != null && anim.getTag() instanceof AnimationTagInfo) {
                captionObj.getCaptionObject().setScale(((AnimationTagInfo) anim.getTag()).getScale());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same list object is cleared and set back, so any holder of that list also sees it
        // empty.
        animations.clear();
        captionObj.getCaptionObject().setAnimationObjectList(animations);
    }


    public final RectF normalizeRect(RectF rect) {
        // A width below 1 is taken as already in fractions, and the same object is returned
        // unchanged. Otherwise pixels become fractions: on a 1080×1920 canvas, (108, 192, 540,
        // 960) becomes (0.1, 0.1, 0.5, 0.5).
        if (rect.width() < 1) {
            return rect;
        }
        float w = rect.left / canvasSize.getWidth();
        float h = rect.top / canvasSize.getHeight();
        float w1 = rect.right / canvasSize.getWidth();
        float h1 = rect.bottom / canvasSize.getHeight();
        return new RectF(w, h, w1, h1);
    }

    public final boolean isIndependent(AnimationObject kf) {
        // True only for a non-null frame whose tag reports isIndependence; a tag of any other type
        // throws ClassCastException.
        return kf != null && kf.getTag() != null && ((AnimationTagInfo) kf.getTag()).isIndependence();
    }

    // 关键帧从小到大排序
    public final void sortKeyframes(List<AnimationObject> list, float duration) {
        // Sorts in place with compareKeyframes, so ties at 0 and at duration follow its boundary
        // rule.
        Collections.sort(list, (aObj, bObj) -> compareKeyframes(duration, aObj, bObj));
    }

    /**
     * Keys the playhead into kfList. It returns Pair(list, null) when the item should animate, or
     * Pair(null, frame) when it should not, where frame, possibly null, gives the rect and
     * rotation to apply statically. start is in ms, while duration and atTime are in seconds.
     */
    public final Pair<List<AnimationObject>, AnimationObject> buildKeyframes(List<AnimationObject> kfList,
                                                                        RectF showRect,
                                                                        long start, float duration,
                                                                        float alpha, boolean show,
                                                                        Boolean delSelect, int type) {

        // A null list is replaced by a new one, so callers must store the returned list rather
        // than rely on their own reference. The last argument is only passed on to
        // showStep.
        if (kfList == null) {
            kfList = new ArrayList<>();
        }
        // duration2 is the playhead in ms; clickTime is its offset into the item in seconds.
        int duration2 = editor.setPlayButtonState(true);
        float clickTime = EditorUtils.longMillisToSeconds(duration2 - start);
        // Offsets within the snap window key time 0. With a 100 ms window, start 2000 and playhead
        // 2080, the offset of 0.08 s becomes 0.
        clickTime = clickTime <= EditorUtils.millisToSeconds(snapThreshold) ? 0 : clickTime;
        AnimationObject kf = null;
        int index = 0;
        // Takes the first frame in list order that lies within twice the window of the playhead.
        // With window 100, start 2000, a frame at 1.5 s and playhead 3650, the gap is 3650 - 2000
        // - 1500 = 150 ≤ 200, so it matches.
        for (int i = 0; i < kfList.size(); i++) {
            // 查找当前时间附近的关键帧
            AnimationObject keyframe = kfList.get(i);
            long between = duration2 - start - EditorUtils.secondsToMillis(keyframe.getAtTime());
            if (Math.abs(between) <= snapThreshold * 2) {
                kf = keyframe;
                index = i;
                break;
            }
        }

        // A matched frame keeps its exact time, so a replacement lands on the same instant.
        float time = kf != null ? kf.getAtTime() : clickTime;

        AnimationObject kfNew = new AnimationObject(time);
        kfNew.setRectPosition(new RectF(rect));
        kfNew.setAlpha(alpha);
        kfNew.setScale(scale);
        // User frames are tagged with the current scale and true; the boundary frames below use 1
        // and false.
        kfNew.setTag(new AnimationTagInfo(scale, true));
        kfNew.setRotate(rotation);
        if (kf == null) {
            // 添加关键帧
            if (kfList.size() > 0 || !show) {
                if (!show) {
                    editor.getTimeline().showStep(editor.getVideoView().getContext().getString(R.string.index_btn_add), type, true);
                }
                AgentEvent.report("keyframe");
                kfList.add(kfNew);
            }
        } else {
            boolean independence = isIndependent(kf);
            // Replaces the frame when showing, when delSelect is false, or when delSelect is null
            // and the frame is not independent. Otherwise, for example with delSelect null on an
            // independent frame, the frame is removed.
            if (show || (delSelect != null && !delSelect) || (delSelect == null && !independence)) {
                // 替换关键帧
                if (!independence) {
                    editor.getTimeline().showStep(editor.getVideoView().getContext().getString(R.string.index_btn_add), type, true);
                }
                kfList.set(index, kfNew);
            } else {
                // 移除关键帧
                if (kf.getAtTime() < 0 || kf.getAtTime() > duration) {
                    // A matched frame outside 0..duration stays in the list, and Pair(null, null)
                    // is returned, so callers store a null list.
                    Pair<List<AnimationObject>, AnimationObject> kf2 = new Pair<>(null, null);
                    return kf2;
                }
                if (!show) {
                    editor.getTimeline().showStep(editor.getVideoView().getContext().getString(R.string.index_btn_delete), type, true);
                }
                AgentEvent.report("keyframe");
                kfList.remove(index);
            }
        }
        // 添加第首位关键帧
        if (kfList.size() == 1) {
            // With one frame left, a frame that is not independent is returned alone for static
            // use. An independent frame gets a boundary frame at 0 unless it already sits within
            // the window, and one at duration unless it is exactly there.
            AnimationObject keyframe1 = kfList.get(0);
            Object tag1 = keyframe1.getTag();
            if ((!(tag1 instanceof AnimationTagInfo) || !((AnimationTagInfo) tag1).isIndependence())) {//添加第一个非独立关键帧的情况
                Pair<List<AnimationObject>, AnimationObject> kf2 = new Pair<>(null, kfList.get(0));
                return kf2;
            } else if (keyframe1.getAtTime() > EditorUtils.millisToSeconds(snapThreshold)) {
                AnimationObject firstKf = new AnimationObject(0f);
                firstKf.setRectPosition(new RectF(rect));
                firstKf.setAlpha(alpha);
                firstKf.setTag(new AnimationTagInfo(1f, false));
                firstKf.setRotate(rotation);
                // Appended at the end; the sort below puts it first once the list holds more than
                // two frames.
                kfList.add(firstKf);
            }
            if (keyframe1.getAtTime() != duration) {
                AnimationObject lastKf = new AnimationObject(duration);
                lastKf.setRectPosition(new RectF(rect));
                lastKf.setAlpha(alpha);
                lastKf.setTag(new AnimationTagInfo(1f, false));
                lastKf.setRotate(rotation);
                kfList.add(lastKf);
            }
        } else if (kfList.size() >= 2) {
            // 边界关键帧
            sortKeyframes(kfList, duration);
            // After sorting, a list whose earliest frame starts past the window gets a frame at 0
            // with showRect and the second frame's alpha and scale. The end gets a copy of the
            // last frame at duration unless a frame is already exactly there.
            if (kfList.get(0).getAtTime() > EditorUtils.millisToSeconds(snapThreshold)) {
                AnimationObject firstKf = new AnimationObject(0f);
                AnimationObject temp = kfList.get(1);
                firstKf.setRectPosition(new RectF(showRect));
                firstKf.setAlpha(temp.getAlpha());
                firstKf.setScale(temp.getScale());
                firstKf.setTag(new AnimationTagInfo(1f, false));
                firstKf.setRotate(rotation);
                kfList.add(0, firstKf);
            }

            if (kfList.get(kfList.size() - 1).getAtTime() != duration) {
                AnimationObject lastKf = new AnimationObject(duration);
                AnimationObject lastKeyframe2 = kfList.get(kfList.size() - 1);
                lastKf.setRectPosition(new RectF(lastKeyframe2.getRectPosition()));
                lastKf.setAlpha(lastKeyframe2.getAlpha());
                lastKf.setScale(lastKeyframe2.getScale());
                // The end frame's tag keeps the previous last frame's tag scale, or 0 when that
                // frame has no tag.
                float preScale = lastKeyframe2.getTag() != null ? ((AnimationTagInfo) lastKeyframe2.getTag()).getScale() : 0;
                lastKf.setTag(new AnimationTagInfo(preScale, false));
                lastKf.setRotate(rotation);
                kfList.add(lastKf);
            }
        }

        // 独立关键帧 起点一致
        AnimationObject tempKeyframe = null;
        AnimationObject endKeyframe = null;
        // Boundary frames mirror their neighbours so the item holds still outside its user frames.
        // When a frame was matched, a first frame that is not independent becomes a copy of the
        // second. A last frame that is not independent becomes a copy of the second-to-last
        // whenever center is below duration, which includes -1 for no match.
        if (kfList.size() > 2) {
            sortKeyframes(kfList, duration);
            if (kfList.size() >= 3) {
                float center = kf != null ? kf.getAtTime() : -1;
                if (center > -1 && !isIndependent(kfList.get(0))) {
                    tempKeyframe = new AnimationObject(0f);
                    AnimationObject sibling = kfList.get(1);
                    tempKeyframe.setRectPosition(sibling.getRectPosition());
                    tempKeyframe.setRotate(sibling.getRotate());
                    tempKeyframe.setAlpha(sibling.getAlpha());
                    tempKeyframe.setScale(sibling.getScale());
                    Object tag = sibling.getTag();
                    if (tag != null) {
                        tempKeyframe.setTag(new AnimationTagInfo(((AnimationTagInfo) tag).getScale()));
                    }
                }
                if (center < duration && !isIndependent(kfList.get(kfList.size() - 1))) {
                    endKeyframe = new AnimationObject(duration);
                    AnimationObject sibling = kfList.get(kfList.size() - 2);
                    Object tag = sibling.getTag();
                    // This tag is replaced below when the sibling has one; when it has none, the
                    // null tag stays.
                    endKeyframe.setTag(tag);
                    endKeyframe.setRectPosition(sibling.getRectPosition());
                    endKeyframe.setRotate(sibling.getRotate());
                    endKeyframe.setAlpha(sibling.getAlpha());
                    endKeyframe.setScale(sibling.getScale());
                    tag = sibling.getTag();
                    if (tag != null) {
                        endKeyframe.setTag(new AnimationTagInfo(((AnimationTagInfo) tag).getScale()));
                    }
                }
                if (tempKeyframe != null) {
                    kfList.set(0, tempKeyframe);
                }
                if (endKeyframe != null) {
                    kfList.set(kfList.size() - 1, endKeyframe);
                }
            }
        }
        // With at most two frames and neither end independent (only boundary frames, or none),
        // keying is dropped: the list is not returned, and the matched frame, possibly null, is
        // handed back for static use.
        if (kfList.size() <= 2 && (kfList.size() == 0 || (!isIndependent(kfList.get(0)) && !isIndependent(kfList.get(kfList.size() - 1))))) {
            Pair<List<AnimationObject>, AnimationObject> kf2 = new Pair<>(null, kf);
            return kf2;
        }

        // 角度纠正
        float lastAngle = 0;
        // Unwraps rotations so neighbours differ by at most 180 degrees for interpolation. 350
        // then 10 becomes -10 then 10, because 350 - 0 exceeds 180, and 10 - (-10) = 20 is kept.
        for (int i = 0; i < kfList.size(); i++) {
            AnimationObject kf1 = kfList.get(i);
            int differ = kf1.getRotate() - (int) lastAngle;
            if (differ > 180) {
                kfList.get(i).setRotate(kf1.getRotate() - 360);
                // kf1 is the same object that was just updated, so lastAngle takes the unwrapped
                // value.
                lastAngle = kf1.getRotate();
            } else if (differ < -180) {
                kfList.get(i).setRotate(kf1.getRotate() + 360);
                lastAngle = kf1.getRotate();
            } else {
                lastAngle = kf1.getRotate();
            }
        }
        Pair<List<AnimationObject>, AnimationObject> kf2 = new Pair<>(kfList, null);
        return kf2;
    }

    /**
     * Uses only the first animation group's list; with show set and no frames there is nothing to
     * update.
     */
    public final void buildMediaKeyframes(MediaObject mediaObject, int[] point, boolean show, Boolean delSelect) {
        List<AnimationObject> kfList = null;
        List<AnimationGroup> manimGs = mediaObject.getAnimGroups();
        if (manimGs != null && manimGs.size() > 0) {
            kfList = manimGs.get(0).getAnimationObjects();
        }
        if (kfList == null || kfList.size() <= 0) {
            if (show) {
                return;
            }
        }
        // The media duration is passed unconverted and compared with frame times in seconds, while
        // caption and sticker durations are converted from ms.
        Pair<List<AnimationObject>, AnimationObject> kf = buildKeyframes(kfList, mediaObject.getShowRectCopy(), point[0], mediaObject.getDuration(), mediaObject.getAlpha(), show, delSelect, 84);
        if (kf.second != null) {
            // A collapsed result becomes the clip's static angle and rect before the list,
            // possibly null, replaces its animations.
            mediaObject.setShowAngle(kf.second.getRotate());
            mediaObject.setShowRect(kf.second.getRectPosition());
        }
        mediaObject.setAnimations(kf.first);
    }

    public final void buildCollageKeyframes(CollageInfo info, boolean show, Boolean delSelect) {
        List<AnimationObject> kfList = null;
        List<AnimationGroup> manimGs = info.getMediaObject().getAnimGroups();
        if (manimGs != null && manimGs.size() > 0) {
            kfList = manimGs.get(0).getAnimationObjects();
        }
        // Unlike the media path there is no early return for show; buildKeyframes itself adds
        // nothing to an empty list when show is set.
        Pair<List<AnimationObject>, AnimationObject> kf = buildKeyframes(kfList, info.getMediaObject().getShowRectCopy(), info.getStart(), info.getMediaObject().getDuration(), info.getMediaObject().getAlpha(), show, delSelect, 82);
        info.getMediaObject().setAnimations(kf.first);
        if (kf.second != null) {
            info.getMediaObject().setShowAngle(kf.second.getRotate());
            info.getMediaObject().setShowRect(kf.second.getRectPosition());
        }
        // Pushes the changed clip to the video and refreshes the track state at the playhead.
        editor.getEditorVideo().updateMediaObject(info.getMediaObject());
        editor.setTrackState(editor.setPlayButtonState(true), true);
    }

    public final void buildCaptionKeyframes(WordInfo captionObj, boolean show) {
        //添加关键帧删除原有词的默认动画
        captionObj.setAnimType(null, 0, 0);
        captionObj.setAnimList(new ArrayList<>());
        captionObj.getCaptionObject().setAnimation(null);
        CaptionObject object = captionObj.getCaptionObject();
        // Uses the caption's own list and current rect; the start is in ms and the duration is
        // converted to seconds.
        Pair<List<AnimationObject>, AnimationObject> kf = buildKeyframes(object.getAnimationObjectList(), object.getShowRectFValue(), captionObj.getStart(), EditorUtils.millisToSeconds(captionObj.getDuration()), 1, show, null, 80);
        object.setAnimationObjectList(kf.first);
        if (kf.second != null) {
            object.setRotateCaption(kf.second.getRotate());
            object.setShowRectF(kf.second.getRectPosition());
        }
        //关键帧动画不为空 原有动画置空
        if (kf.first != null && kf.first.size() > 0) {
            captionObj.setAnimType(null, 0, 0);
        }

    }

    public void scaleKeyframeRects(MediaObject mediaObject) {
        // Only clips with animation groups are adjusted.
        if (mediaObject.getAnimGroups() == null || mediaObject.getAnimGroups().size() == 0) {
            return;
        }

        // 根据关键帧调整焦点框视频尺寸
        canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
        // Each frame keeps its centre and gets a size whose width:height matches the normalized
        // clip rect; width leads when the frame is wider than tall, height otherwise. With a
        // 1000×1000 canvas, frame (0.2, 0.3, 0.8, 0.7) and clip ratio 2, stickW is 600 and stickH
        // is 600 / 2 = 300, so the new rect is (0.2, 0.35, 0.8, 0.65).
        for (AnimationGroup ag : mediaObject.getAnimGroups()) {
            for (AnimationObject ao : ag.getAnimationObjects()) {
                RectF rectObj = ao.getRectPosition();
                RectF clipRect0 = new RectF();
                clipRect0.left = rectObj.centerX();
                clipRect0.top = rectObj.centerY();
                clipRect0.right = rectObj.centerX();
                clipRect0.bottom = rectObj.centerY();

                float stickW = rectObj.width() * canvasSize.getWidth();
                float stickH = rectObj.height() * canvasSize.getHeight();
                RectF clipRect = mediaObject.getClipRect();
                // The clip rect is divided by the media's pixel size so that it becomes fractions
                // before its ratio is taken.
                clipRect.set(clipRect.left / mediaObject.getWidth(),
                        clipRect.top / mediaObject.getHeight(),
                        clipRect.right / mediaObject.getWidth(),
                        clipRect.bottom / mediaObject.getHeight());
                if (rectObj.width() > rectObj.height()) {
                    // 以宽度为先 高度自适应
                    stickH = stickW / (clipRect.width() * 1.0f / clipRect.height());
                } else {
                    // 以高度为先 宽度自适应
                    stickW = stickH * (clipRect.width() * 1.0f / clipRect.height());
                }
                // 无旋转
                clipRect0.inset(-stickW / canvasSize.getWidth() / 2, -stickH / canvasSize.getHeight() / 2);
                ao.setRectPosition(clipRect0);
            }
        }
    }

    // 更新图片背景尺寸（设置放大一点背景）
    public final boolean applyMediaProgressRect(float progress, MediaObject mediaObject, EditDragMediaView view, boolean isShow) {
        // Blends between the show rect at progress 0 and the same rect grown by half the default
        // image scale offset on each side at progress 1, then scales the result to pixels. Rect
        // (0,0,1,1) with offset 0.2 gives (-0.1,-0.1,1.1,1.1), and progress 0.5 gives
        // (-0.05,-0.05,1.05,1.05) times the canvas.
        RectF rectF = mediaObject.getShowRectCopy();
        RectF clipRect = new RectF(rectF);
        float val = -mediaObject.getDefaultImageScaleOffset() / 2;
        clipRect.inset(val, val);
        if (rectF == null) {
            return true;
        }
        canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
        RectF rect1 = new RectF();
        rect1.left = (rectF.left + (clipRect.left - rectF.left) * progress) * canvasSize.getWidth();
        rect1.right = (rectF.right + (clipRect.right - rectF.right) * progress) * canvasSize.getWidth();
        rect1.top = (rectF.top + (clipRect.top - rectF.top) * progress) * canvasSize.getHeight();
        rect1.bottom = (rectF.bottom + (clipRect.bottom - rectF.bottom) * progress) * canvasSize.getHeight();
        // The view gets the negated show angle, and the method returns false once the view is set.
        view.setData(rect1, -mediaObject.getShowAngle(), isShow);
        return false;
    }

    public void setMediaProgress(int time, MediaObject mediaObject, int[] point, EditDragMediaView view, boolean isShow) {
        if (editor == null || mediaObject == null || view == null) {
            return;
        }
        List<AnimationGroup> manimGs = mediaObject.getAnimGroups();
        // Without keyframes, a clip flagged clear-image shows its static rect, falling back to a
        // fit from MediaGeometry. Any other clip plays the zoom from applyMediaProgressRect.
        if (manimGs == null || manimGs.size() <= 0) {
            if (mediaObject.getClearImageAnimation()) {
                // 默认适屏
                canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
                RectF rect = mediaObject.getShowRectCopy();
                if (rect == null || rect.isEmpty()) {
                    rect = MediaGeometry.fitRectToMedia(mediaObject, canvasSize.getWidth(), canvasSize.getHeight());
                }
                RectF rectArea = new RectF(
                        rect.left * canvasSize.getWidth(),
                        rect.top * canvasSize.getHeight(),
                        rect.right * canvasSize.getWidth(),
                        rect.bottom * canvasSize.getHeight());
                view.setData(rectArea, -mediaObject.getShowAngle(), isShow);
            } else {
                // 当前时间所走的百分比
                float progress = (time - point[0]) * 1.0f / (point[1] - point[0]);
                UiLogger.logLink("setMediaProgress factor:" + progress);
                // Progress is the playhead's fraction of points[0]..points[1]: time 2500 in
                // 1000..3000 gives 0.75.
                applyMediaProgressRect(progress, mediaObject, view, isShow);
            }
            return;
        }      // 计算关键帧所走过的时间

        List<AnimationObject> kfList = manimGs.get(0).getAnimationObjects();
        // Interpolation needs at least two frames.
        if (kfList == null || kfList.size() <= 1) {
            return;
        }

        AnimationObject startKf = null;
        AnimationObject endKf = null;
        // Frame times are offsets from points[0], so each is shifted by it. startKf ends as the
        // last frame at or before the playhead and endKf as the first frame after it. Before the
        // first frame, or at or after the last, one of them stays null and the view is not
        // updated.
        for (int i = 0; i < kfList.size(); i++) {
            float kfTime = kfList.get(i).getAtTime() + EditorUtils.millisToSeconds(point[0]);
            if (EditorUtils.millisToSeconds(time) < kfTime) {
                endKf = kfList.get(i);
                break;
            }
            startKf = kfList.get(i);
        }
        if (startKf == null || endKf == null) {
            return;
        }

        RectF startRctf = startKf.getRectPosition();
        RectF endRctf = endKf.getRectPosition();
        if (startRctf == null || endRctf == null) {
            return;
        }

        // Fraction of the way from startKf to endKf: frames at 0 s and 2 s, points[0] 1000 and
        // time 2500 give (1.5 - 0) / 2 = 0.75.
        float startEndDif = endKf.getAtTime() - startKf.getAtTime();
        float curStartDif = (EditorUtils.millisToSeconds(time - point[0]) - startKf.getAtTime()) / startEndDif;

        canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
        RectF showRectF = new RectF();
        showRectF.left = (startRctf.left + (endRctf.left - startRctf.left) * curStartDif) * canvasSize.getWidth();
        showRectF.right = (startRctf.right + (endRctf.right - startRctf.right) * curStartDif) * canvasSize.getWidth();
        showRectF.top = (startRctf.top + (endRctf.top - startRctf.top) * curStartDif) * canvasSize.getHeight();
        showRectF.bottom = (startRctf.bottom + (endRctf.bottom - startRctf.bottom) * curStartDif) * canvasSize.getHeight();
        // Angles blend linearly, which relies on buildKeyframes having unwrapped them; the view
        // gets the result negated.
        float angle = startKf.getRotate() + (endKf.getRotate() - startKf.getRotate()) * curStartDif;
        view.setData(showRectF, -angle, isShow);
    }

    public void setCollageProgress(int time, CollageInfo info, EditDragMediaView view, boolean isShow) {
        // Times outside the collage's start..end range are ignored.
        if (editor == null || info == null || view == null || time < info.getStart() || time > info.getEnd()) {
            return;
        }
        List<AnimationGroup> manimGs = info.getMediaObject().getAnimGroups();
        if (manimGs == null || manimGs.size() <= 0) {
            MediaObject mediaObject = info.getMediaObject();
            // Without keyframes, the zoom progress comes from the clip's own start and end times
            // in seconds rather than from the collage range. A clear-image clip shows its static
            // rect, or its normRect when that rect is empty.
            if (!mediaObject.getClearImageAnimation()) {
                // 当前时间所走的百分比
                float progress = (EditorUtils.millisToSeconds(time) - mediaObject.getStartTime()) * 1.0f / (mediaObject.getEndTime() - mediaObject.getStartTime());
                applyMediaProgressRect(progress, mediaObject, view, isShow);
            } else {
                // 默认适屏
                RectF clipRect = info.getMediaObject().getShowRectCopy();
                if (clipRect == null || clipRect.isEmpty()) {
                    clipRect = info.getMediaObject().getNormRect();
                }
                canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
                RectF rect = new RectF(
                        clipRect.left * canvasSize.getWidth(),
                        clipRect.top * canvasSize.getHeight(),
                        clipRect.right * canvasSize.getWidth(),
                        clipRect.bottom * canvasSize.getHeight());
                view.setData(rect, -info.getMediaObject().getShowAngle(), isShow);
            }
            return;
        }
        List<AnimationObject> kfList = manimGs.get(0).getAnimationObjects();
        if (kfList == null || kfList.size() <= 1) {
            return;
        }

        AnimationObject startKf = null;
        AnimationObject endKf = null;
        for (int i = 0; i < kfList.size(); i++) {
            // Frame offsets are relative to the collage start in ms.
            float kfTime = kfList.get(i).getAtTime() + EditorUtils.longMillisToSeconds(info.getStart());
            if (EditorUtils.millisToSeconds(time) < kfTime) {
                endKf = kfList.get(i);
                break;
            }
            startKf = kfList.get(i);
        }
        if (startKf == null || endKf == null) {
            return;
        }

        RectF startRctf = startKf.getRectPosition();
        RectF endRctf = endKf.getRectPosition();

        float startEndDif = endKf.getAtTime() - startKf.getAtTime();
        float curStartDif = (EditorUtils.longMillisToSeconds(time - info.getStart()) - startKf.getAtTime()) / startEndDif;

        canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
        RectF showRectF = new RectF();
        showRectF.left = (startRctf.left + (endRctf.left - startRctf.left) * curStartDif) * canvasSize.getWidth();
        showRectF.right = (startRctf.right + (endRctf.right - startRctf.right) * curStartDif) * canvasSize.getWidth();
        showRectF.top = (startRctf.top + (endRctf.top - startRctf.top) * curStartDif) * canvasSize.getHeight();
        showRectF.bottom = (startRctf.bottom + (endRctf.bottom - startRctf.bottom) * curStartDif) * canvasSize.getHeight();
        float angle = startKf.getRotate() + (endKf.getRotate() - startKf.getRotate()) * curStartDif;
        view.setData(showRectF, -angle, isShow);
    }

    public void setStickerProgress(int time, StickerCropView cropView, StickerInfo stickerObj) {
        // Outside the sticker's range nothing is drawn.
        if (editor == null || stickerObj == null || cropView == null || time < stickerObj.getStart() || time > stickerObj.getEnd()) {
            return;
        }

        List<AnimationObject> kfList = stickerObj.getLiteObject().getAnimations();
        // 设置关键帧过渡状态
        if (kfList != null && kfList.size() > 0) {
            AnimationObject startKf = null;
            AnimationObject endKf = null;
            for (int i = 0; i < kfList.size(); i++) {
                float kfTime = kfList.get(i).getAtTime() + EditorUtils.longMillisToSeconds(stickerObj.getStart());
                if (EditorUtils.millisToSeconds(time) < kfTime) {
                    endKf = kfList.get(i);
                    break;
                }
                startKf = kfList.get(i);
            }
            if (startKf != null && endKf != null) {
                RectF startRctf = startKf.getRectPosition();
                RectF endRctf = endKf.getRectPosition();
                float startEndDif = endKf.getAtTime() - startKf.getAtTime();
                float curStartDif = (EditorUtils.longMillisToSeconds(time - stickerObj.getStart()) - startKf.getAtTime()) / startEndDif;

                canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
                RectF showRectF = new RectF();
                showRectF.left = (startRctf.left + (endRctf.left - startRctf.left) * curStartDif) * canvasSize.getWidth();
                showRectF.right = (startRctf.right + (endRctf.right - startRctf.right) * curStartDif) * canvasSize.getWidth();
                showRectF.top = (startRctf.top + (endRctf.top - startRctf.top) * curStartDif) * canvasSize.getHeight();
                showRectF.bottom = (startRctf.bottom + (endRctf.bottom - startRctf.bottom) * curStartDif) * canvasSize.getHeight();
                float angle = startKf.getRotate() + (endKf.getRotate() - startKf.getRotate()) * curStartDif;

                // Sticker frames hold fractions, so the blend is scaled to pixels, and the crop
                // view gets the negated angle.
                cropView.setData(showRectF, -angle);
                return;
            }
        }
        // 默认适屏
        canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
        // Static fallback: the sticker's original rect and rotate angle, passed without negation.
        cropView.setData(stickerObj.getRectOriginal(), stickerObj.getRotateAngle());
    }

    public void setCaptionProgress(int time, WordInfo wordInfo, CaptionDrawRect drawRect) {
        if (editor == null || wordInfo == null || drawRect == null || time < wordInfo.getStart() || time > wordInfo.getEnd()) {
            return;
        }

        List<AnimationObject> kfList = wordInfo.getCaptionObject().getAnimationObjectList();
        // 设置关键帧过渡状态
        if (kfList != null && kfList.size() > 1) {
            AnimationObject startKf = null;
            AnimationObject endKf = null;
            for (int i = 0; i < kfList.size(); i++) {
                float kfTime = kfList.get(i).getAtTime() + EditorUtils.longMillisToSeconds(wordInfo.getStart());
                if (EditorUtils.millisToSeconds(time) < kfTime) {
                    endKf = kfList.get(i);
                    break;
                }
                startKf = kfList.get(i);
            }
            if (startKf == null || endKf == null) {
                return;
            }

            RectF startRctf = startKf.getRectPosition();
            RectF endRctf = endKf.getRectPosition();

            UiLogger.logDebug("upRectF", "startRctf:" + startRctf.toString());
            UiLogger.logDebug("upRectF", "endRctf:" + endRctf.toString());

            float startEndDif = endKf.getAtTime() - startKf.getAtTime();
            float curStartDif = (EditorUtils.longMillisToSeconds(time - wordInfo.getStart()) - startKf.getAtTime()) / startEndDif;

            canvasSize.setSize(editor.getContainer().getWidth(), editor.getContainer().getHeight());
            RectF showRectF = new RectF();
            showRectF.left = startRctf.left + (endRctf.left - startRctf.left) * curStartDif;
            showRectF.right = startRctf.right + (endRctf.right - startRctf.right) * curStartDif;
            showRectF.top = startRctf.top + (endRctf.top - startRctf.top) * curStartDif;
            showRectF.bottom = startRctf.bottom + (endRctf.bottom - startRctf.bottom) * curStartDif;
            float angle = startKf.getRotate() + (endKf.getRotate() - startKf.getRotate()) * curStartDif;
            float captionScale = 0;
            try {
                AnimationTagInfo tag1 = (AnimationTagInfo) startKf.getTag();
                AnimationTagInfo tag2 = (AnimationTagInfo) endKf.getTag();
                // Scale blends between the two frames' tag scales; a missing or other-typed tag
                // throws, and the method returns without drawing.
                captionScale = tag1.getScale() + (tag2.getScale() - tag1.getScale()) * curStartDif;
            } catch (Exception e) {
                return;
            }

            drawRect.drawFrame(captionScale, -angle, new PointF(showRectF.centerX(), showRectF.centerY()));
        } else {
            // With one frame or none, the caption draws from its stored corner points.
            drawRect.drawFrame(wordInfo.getCaptionObject().getCornerPoints());
        }
    }

    /**
     * Frames at index 0 and the last index are dropped as boundaries. Inner frames at or after
     * mediaObject's duration move to mediaObject2, changed in place with that duration subtracted;
     * 5.5 with duration 4 becomes 1.5. Each side gets new frames at 0 and at its own media
     * object's duration from its outermost inner frames. A side with no inner frames is cleared. The list
     * must be time-sorted.
     */
    public void splitKeyframes(MediaObject mediaObject, MediaObject mediaObject2) {
        // 中间关键帧 拆分时删除 拆分后修正
        List<AnimationGroup> manimGs = mediaObject.getAnimGroups();
        if (manimGs == null || manimGs.size() <= 0) {
            return;
        }
        List<AnimationObject> kfList = manimGs.get(0).getAnimationObjects();
        AnimationObject start = null;
        AnimationObject end = null;

        List<AnimationObject> firstKfList = new ArrayList<>();
        List<AnimationObject> secondKfList = new ArrayList<>();
        // Index 0 and the last index are skipped, so with fewer than three frames the loop does
        // not run and both clips lose their animations.
        for (int i = 1; i < kfList.size() - 1; i++) {
            AnimationObject kf = kfList.get(i);
            if (kf.getAtTime() >= mediaObject.getDuration()) {
                // The frame objects themselves are shifted and moved, so the inner frames of the
                // original list change too.
                kf.setAtTime(kf.getAtTime() - mediaObject.getDuration());
                secondKfList.add(kf);
            } else {
                firstKfList.add(kf);
            }
        }

        if (firstKfList.size() > 0) {
            start = firstKfList.get(0);
            AnimationObject kf0 = new AnimationObject(0f);
            kf0.setRectPosition(start.getRectPosition());
            // Only rect, rotation and a tag of scale 1 are set on the new boundary frames.
            kf0.setTag(new AnimationTagInfo(1f));
            kf0.setRotate(start.getRotate());
            end = firstKfList.get(firstKfList.size() - 1);
            AnimationObject kf1 = new AnimationObject(mediaObject.getDuration());
            kf1.setRectPosition(end.getRectPosition());
            kf1.setTag(new AnimationTagInfo(1f));
            kf1.setRotate(end.getRotate());
            firstKfList.add(0, kf0);
            firstKfList.add(kf1);

            mediaObject.setAnimations(firstKfList);
        } else {
            mediaObject.setAnimations(null);
        }

        if (secondKfList.size() > 0) {
            start = secondKfList.get(0);
            AnimationObject kf0 = new AnimationObject(0f);
            kf0.setRectPosition(start.getRectPosition());
            kf0.setTag(new AnimationTagInfo(1f));
            kf0.setRotate(start.getRotate());
            end = secondKfList.get(secondKfList.size() - 1);
            AnimationObject kf1 = new AnimationObject(mediaObject2.getDuration());
            kf1.setRectPosition(end.getRectPosition());
            kf1.setTag(new AnimationTagInfo(1f));
            kf1.setRotate(end.getRotate());
            secondKfList.add(0, kf0);
            secondKfList.add(kf1);

            mediaObject2.setAnimations(secondKfList);
        } else {
            mediaObject2.setAnimations(null);
        }

    }

}
