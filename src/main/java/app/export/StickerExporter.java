/*
 * Turns stickers into CaptionLiteObjects placed in a fixed output frame and pushes them to a
 * VirtualVideo. saveStickers takes the list given at construction or, without one, the single
 * sticker, finds each sticker's StickerMode and calls addLiteObject. addLiteObject finds a show
 * rectangle normalised to 0..1 of the output size and builds one object carrying all of the
 * sticker's frames. The rectangle comes from the sticker's stored pixel rect when preview and
 * output shapes match, otherwise from a StickerCropView laid out at the output size. The previous
 * object's animations and id carry over to the new one.
 */
package app.export;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.FrameInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.StickerMode;
import com.cylerix.view.StickerCropView;

import java.util.ArrayList;

import app.editor.log.UiLogger;
import app.sticker.StickerManager;

public class StickerExporter {
    public Context context;
    public ArrayList<StickerInfo> stickers;
    /**
     * Output size in pixels, held as floats so the divisions below are float divisions.
     */
    public final float outWidth;
    public final float outHeight;
    public StickerInfo singleSticker;

    public StickerExporter(Context context, ArrayList<StickerInfo> stickers, int mOutVideoWidth, int mOutVideoHeight) {
        this.context = context;
        this.stickers = stickers;
        outWidth = mOutVideoWidth + 0.0f;
        outHeight = mOutVideoHeight + 0.0f;
        UiLogger.logDebug("StickerExportHandler", "mOutVideoWidth:" + outWidth + " mOutVideoHeight:" + outHeight);
    }

    public StickerExporter(Context context, StickerInfo sticker, int mOutVideoWidth, int mOutVideoHeight) {
        this.context = context;
        this.singleSticker = sticker;
        outWidth = mOutVideoWidth + 0.0f;
        outHeight = mOutVideoHeight + 0.0f;
        UiLogger.logDebug("StickerExportHandler", "mOutVideoWidth:" + outWidth + " mOutVideoHeight:" + outHeight);
    }

    public final void addLiteObject(StickerInfo sticker, StickerMode stickerMode) {
        // With no mode, no parser info or no frames, nothing is built and the sticker keeps its
        // old lite object.
        if (stickerMode == null || stickerMode.getStickerParserInfo() == null || stickerMode.getStickerParserInfo().frames.size() == 0) {
            return;
        }

        boolean isRatioSame = false;
        // 预览比例与输出比例相同或相差小于 0.05 时，直接沿用原始区域
        float videoRatio = outWidth / outHeight;

        // Shapes count as the same within 0.05. An 1920x1080 output has ratio 1.778, so a preview
        // ratio of 1.75 matches and 1.5 does not.
        if (sticker.getPreviewAsp() == videoRatio || (Math.abs(sticker.getPreviewAsp() - videoRatio) < 0.05f)) {
            isRatioSame = true;
        }
        // The centre is stored as fractions of the frame: 0.5 on a 1920-wide output gives x 960.
        int centerX = (int) (sticker.getCenterXY()[0] * (outWidth));
        int centerY = (int) (sticker.getCenterXY()[1] * (outHeight));
        UiLogger.logDebug("StickerExportHandler", "centerX:" + centerX + " centerY:" + centerY);
        RectF showRectF;
        // The stored rect is reused only when it has a nonzero width, such as one saved by an
        // earlier computeCropRect.
        if (isRatioSame && sticker.getRectOriginal().width() != 0f) {
            UiLogger.logDebug("StickerExportHandler", "createLiteObjectList 2");
            showRectF = createRectF(sticker);
        } else {
            UiLogger.logDebug("StickerExportHandler", "createLiteObjectList 1");
            RectF rectF = new RectF();
            // The scale is stored on the sticker and adjusted in place for the output width.
            // Parent width 960, output 1920 and scale 1.2 give 2.4.
            if (outWidth != sticker.getParentWidth()) {
                sticker.setScale(outWidth / sticker.getParentWidth() * sticker.getScale());
            }
            // Layout is measured with the first frame only; every later frame shares the same show
            // rect.
            FrameInfo frameInfo = stickerMode.getStickerParserInfo().frames.get(0);
            if (frameInfo == null) {
                return;
            }
            computeCropRect(sticker, stickerMode, frameInfo.path, centerX, centerY, rectF);
            showRectF = new RectF(rectF);
        }
        UiLogger.logDebug("StickerExportHandler", "createLiteObjectList showRectF:" + showRectF.toString());
        CaptionLiteObject liteObject = null;
        // frameInterval is a per-frame step, so frame i starts at i times it. With 40, frames 1
        // and 2 start at 40 and 80.
        int duration = stickerMode.getStickerParserInfo().frameInterval;
        if (stickerMode.getStickerParserInfo().frames.size() == 1) {
            liteObject = createCaptionObject(sticker, stickerMode.getStickerParserInfo().frames.get(0), showRectF);
        } else {
            int n = stickerMode.getStickerParserInfo().frames.size();
            // Null frames are skipped but still count in i, so later frames keep their time slots.
            // The first non-null frame creates the object.
            for (int i = 0; i < n; i++) {
                FrameInfo info = stickerMode.getStickerParserInfo().frames.get(i);
                if (info != null) {
                    if (liteObject == null) {
                        liteObject = createCaptionObject(sticker, info, showRectF);
                    } else {
                        liteObject.addFrame(i * duration, info.path);
                    }
                    liteObject.setFrameDuration(stickerMode.getStickerParserInfo().frameInterval);
                }
            }
        }

        if (liteObject != null) {
            // If every frame was null, no object is set and the sticker keeps its previous one.
            liteObject.setTimeline(sticker.getStart(), sticker.getEnd());
            sticker.setLiteObject(liteObject);
        }
        sticker.setParent(outWidth, outHeight);
    }

    public final RectF createRectF(StickerInfo stickerInfo) {
        RectF tmpRect = stickerInfo.getRectOriginal();
        // Converts pixels to fractions of the output: left 480 on a 1920-wide output becomes 0.25.
        RectF rectF = new RectF(tmpRect.left / outWidth, tmpRect.top / outHeight, tmpRect.right / outWidth, tmpRect.bottom / outHeight);
        UiLogger.logDebug("StickerExportHandler", "createRectF tmpRect:" + tmpRect.toString());
        UiLogger.logDebug("StickerExportHandler", "createRectF rectF:" + rectF.toString());
        return rectF;
    }

    public void saveStickers(VirtualVideo vvObj) {
        UiLogger.logDebug("StickerExportHandler", "saveSticker1");
        // The list takes priority; singleSticker is used only when no list was given.
        if (stickers != null) {
            UiLogger.logDebug("StickerExportHandler", "saveSticker2");
            for (StickerInfo sticker : stickers) {
                // Kept before addLiteObject replaces it, so its animations and id can move to the
                // new object and updateSticker addresses the same sticker.
                CaptionLiteObject oldObj = sticker.getLiteObject();
                StickerMode sm = StickerManager.getInstance().findSticker(sticker);
                if (sm == null) {
                    continue;
                }
                addLiteObject(sticker, sm);
                CaptionLiteObject newObj = sticker.getLiteObject();
                if (newObj != null && oldObj != null) {
                    newObj.setAnimations(oldObj.getAnimations());
                    newObj.setId(oldObj.getId());
                }
                if (vvObj != null && sticker.getLiteObject() != null) {
                    vvObj.updateSticker(sticker.getLiteObject());
                }
            }
            UiLogger.logDebug("StickerExportHandler", "saveSticker3");
        } else if (singleSticker != null) {
            UiLogger.logDebug("StickerExportHandler", "saveSticker4");
            if (vvObj != null) {
                // In single mode the old object is removed from the video before rebuilding; the
                // list path only updates.
                vvObj.removeSticker(singleSticker.getLiteObject());
            }
            CaptionLiteObject oldObj = singleSticker.getLiteObject();
            StickerMode sm = StickerManager.getInstance().findSticker(singleSticker);
            if (sm != null) {
                addLiteObject(singleSticker, sm);
            }
            // If no mode was found, this is the unchanged old object, which is then updated as it
            // is.
            CaptionLiteObject newObj = singleSticker.getLiteObject();
            if (newObj != null && oldObj != null) {
                newObj.setAnimations(oldObj.getAnimations());
                newObj.setId(oldObj.getId());
            }
            UiLogger.logDebug("StickerExportHandler", "saveSticker5");
            if (vvObj != null && newObj != null) {
                vvObj.updateSticker(newObj);
            }
            UiLogger.logDebug("StickerExportHandler", "saveSticker6");
        }
    }

    public final CaptionLiteObject createCaptionObject(StickerInfo stickerInfo, FrameInfo frameInfo, RectF showRect) {
        return newCaptionObject(stickerInfo, frameInfo.path, showRect);
    }

    public final CaptionLiteObject newCaptionObject(StickerInfo stickerInfo, String path, RectF showRect) {
        CaptionLiteObject liteObject = new CaptionLiteObject(path);
        liteObject.setShowRect(new RectF(showRect));
        // Negated and truncated toward zero: a rotation of 30.7 becomes -30.
        int angle = -(int) stickerInfo.getRotateAngle();
        liteObject.setAngle(angle);
        return liteObject;
    }

    public final void computeCropRect(StickerInfo stickerInfo, StickerMode stickerMode, String path, int centerX, int centerY, RectF rectF) {
        // The crop view lays the sticker out at the output size around the given pixel centre,
        // using its rotation and scale.
        StickerCropView cropView = new StickerCropView(context, stickerInfo.getRotateAngle(), stickerInfo.getScale(), new Point((int) outWidth, (int) outHeight), new Point(centerX, centerY), stickerMode, path);
        RectF tmpRect = cropView.getOriginalRect();
        // Stored back on the sticker so a later pass at a matching ratio can take the createRectF
        // path.
        stickerInfo.setRectOriginal(tmpRect);
        // Writes the result into the caller's rectF, normalised as in createRectF. The view is
        // recycled only after its rect has been read.
        rectF.set(tmpRect.left / outWidth, tmpRect.top / outHeight, tmpRect.right / outWidth, tmpRect.bottom / outHeight);
        cropView.recycle();
    }

}
