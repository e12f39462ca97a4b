package com.cylerix.function.canvas.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.AnimInfo;
import com.cylerix.model.MediaAnimParam;
import com.cylerix.model.VideoOb;

import java.util.List;

import app.editor.log.UiLogger;
import app.media.EditorUtils;

public class ProportionFragmentModel {

    private final String TAG = "ProportionFragmentModel";

    /**
     * Rewrites the rect position of each animation object, group by group, for a canvas change
     * from oldSize to newSize; each array holds width at index 0 and height at index 1. The first
     * object whose rect is null or empty stops the whole walk, so it and every later object, in
     * this group and in later groups, keep their old rects.
     */
    private void fixMediaKey(Scene scene, int[] oldSize, int[] newSize) {
        if (null == scene) {
            return;
        }
        final MediaObject mediaObject = scene.firstMediaObject();
        final List<AnimationGroup> animationGroups = mediaObject.getAnimGroups();
        if (animationGroups == null || animationGroups.size() <= 0) {
            return;
        }

        boolean skip = false;
        for (AnimationGroup animationGroup : animationGroups) {
            List<AnimationObject> animationObjects = animationGroup.getAnimationObjects();
            for (AnimationObject animationObject : animationObjects) {
                RectF showRect = animationObject.getRectPosition();
                if (showRect == null || showRect.isEmpty()) {
                    skip = true;
                    break;
                }
                // width:height
                final RectF cropRect = mediaObject.getClipRect();
                float mediaRatio;
                // The media aspect ratio comes from the crop rectangle when one is set, otherwise
                // from the full media width and height.
                if (null == cropRect || cropRect.isEmpty()) {
                    mediaRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
                } else {
                    mediaRatio = cropRect.width() / cropRect.height();
                }
                float oldSizeRatio = oldSize[0] * 1.0f / oldSize[1];
                // If the old canvas was wider than the media, the media filled its height, so the
                // old height fraction is the scale to keep; otherwise the width fraction is.
                float scaleBase = oldSizeRatio > mediaRatio ? showRect.height() : showRect.width();
                float newSizeRatio = newSize[0] * 1.0f / newSize[1];
                RectF newShowRect;
                // This is the rectangle the whole media would fill in the new canvas, placed at
                // the origin: full height if the new canvas is wider than the media, otherwise
                // full width.
                if (newSizeRatio > mediaRatio) {
                    newShowRect = new RectF(0, 0, mediaRatio / newSizeRatio, 1);
                } else {
                    newShowRect = new RectF(0, 0, 1, newSizeRatio / mediaRatio);
                }
                // Scales the fitted rectangle about its own center by scaleBase, then moves that
                // center onto the old rect's center, so zoom and position carry over. Example:
                // square media on 16:9 sits at (0.21875, 0, 0.78125, 1), so scaleBase is 1. A 9:16
                // canvas gives (0, 0, 1, 0.5625), which shifts down 0.21875 to (0, 0.21875, 1,
                // 0.78125).
                Matrix matrix = new Matrix();
                matrix.postScale(scaleBase, scaleBase, newShowRect.centerX(), newShowRect.centerY());
                matrix.postTranslate(showRect.centerX() - newShowRect.centerX(), showRect.centerY() - newShowRect.centerY());
                matrix.mapRect(newShowRect, newShowRect);
                animationObject.setRectPosition(newShowRect);
            }
            if (skip) {
                break;
            }
        }
    }


    /**
     * 修复预览时View坐标
     */
    public void fixMediaShowRectF(Context context, Scene currentScene, float progress) {
        final MediaObject mediaObject = currentScene.firstMediaObject();
        //动画视频修复动画
        Object tag = mediaObject.getTag();
        // Animation is reapplied at this progress only when the tag is a VideoOb with parameters
        // and the object has at least one animation group.
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            MediaAnimParam animParam = videoOb.getAnimParam();
            List<AnimationGroup> animationGroups = mediaObject.getAnimGroups();
            if (animParam != null && animationGroups != null && animationGroups.size() >= 1) {
                EditorUtils.applyAnimation(context, mediaObject, animParam, progress);
            }
        }
        final RectF cropRect = mediaObject.getClipRect();
        if (null != cropRect && !cropRect.isEmpty()) {
            //更新坐标信息
            EditorUtils.updateThumbRect(mediaObject, progress);
        } else {
            mediaObject.setShowRect(null);
        }
    }

    /**
     * 修复预览时View坐标
     */
    public void fixMediaShowRectF(Context context, Scene scene, int[] oldSize, int[] newSize, float progress) {
        final MediaObject mediaObject = scene.firstMediaObject();

        List<AnimationGroup> animationGroups = mediaObject.getAnimGroups();

        // A tag that is not a VideoOb is treated like a missing one, as the three-argument
        // overload does with instanceof.
        VideoOb videoOb = mediaObject.getTag() instanceof VideoOb ? (VideoOb) mediaObject.getTag() : null;
        if (videoOb != null) {
            AnimInfo animInfo = videoOb.getAnimInfo();
            MediaAnimParam animParam = videoOb.getAnimParam();
            if (animInfo != null && animParam != null && animationGroups != null && animationGroups.size() >= 1) {
                // 动画视频按新画布尺寸调整
                EditorUtils.applyAnimation(context, mediaObject, animParam, progress);
            } else {
                fixMediaKey(scene, oldSize, newSize);
            }
        } else {
            if (animationGroups != null && animationGroups.size() >= 1) {
                fixMediaKey(scene, oldSize, newSize);
            } else {
                mediaObject.setAnimations(null);
            }
        }

        final RectF showRect = mediaObject.getShowRectCopy();
        if (null != showRect && !showRect.isEmpty()) {
            UiLogger.logError("fixMediaShowRectF old width :" + showRect.width() + " center x:" + showRect.centerX());
            final RectF cropRect = mediaObject.getClipRect();
            float mediaRatio;
            //使用裁切内容计算显示比例
            if (null == cropRect || cropRect.isEmpty()) {
                mediaRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
            } else {
                mediaRatio = cropRect.width() / cropRect.height();
            }
            float oldSizeRatio = oldSize[0] * 1.0f / oldSize[1];
            //按照旧画布是横向还是纵向 取宽或者高计算缩放大小
            float scaleBase = oldSizeRatio > mediaRatio ? showRect.height() : showRect.width();
            float newSizeRatio = newSize[0] * 1.0f / newSize[1];
            RectF newShowRect;
            //按照输出画布是横向还是纵向调整显示比例
            if (newSizeRatio > mediaRatio) {
                newShowRect = new RectF(0, 0, mediaRatio / newSizeRatio, 1);
            } else {
                newShowRect = new RectF(0, 0, 1, newSizeRatio / mediaRatio);
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scaleBase, scaleBase, newShowRect.centerX(), newShowRect.centerY());
            //添加位移
            matrix.postTranslate(showRect.centerX() - newShowRect.centerX(), showRect.centerY() - newShowRect.centerY());
            //矩形变换
            matrix.mapRect(newShowRect, newShowRect);

            mediaObject.setShowRect(newShowRect);
            UiLogger.logError("fixMediaShowRectF new width :" + newShowRect.width() + " center x:" + newShowRect.centerX());
        } else {
            UiLogger.logError("fixMediaShowRectF null");
            final RectF cropRect = mediaObject.getClipRect();
            if (null != cropRect && !cropRect.isEmpty()) {
                //更新坐标信息
                EditorUtils.updateThumbRect(mediaObject, progress);
            } else {
                mediaObject.setShowRect(null);
            }
        }
    }
}
