/*
 * Keeps two models of one caption in step: the app's CaptionObject and the library's
 * ECaptionObject, which a CaptionView draws onto this view's canvas. bindCaption must run first,
 * because every other method except the constructors and getListPoint dereferences the fields it
 * sets. Each move, rotate and scale call changes both models by the same amount, so neither falls
 * behind. Each onDraw draws the library object, recomputes the four rotated corner points from its
 * shown rect, and then copies the library object's state back into the app-side caption.
 */
package com.cylerix.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.CaptionObject;
import com.syvitia.video.premiere.api.model.caption.ECaptionObject;
import com.syvitia.video.premiere.api.view.CaptionView;

import java.util.ArrayList;
import java.util.List;

public class CaptionEditView extends View {

    /**
     * Library-side copy built by bindCaption; drawing, the corner points and getShowRectF all read
     * from this object, not from caption.
     */
    public ECaptionObject captionObject;

    public CaptionObject caption;

    public CaptionView captionView;

    /**
     * Reused list of the four rotated corners; it stays null until the first updatePoints call.
     */
    public List<PointF> points = null;

    public CaptionEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptionEditView(Context context) {
        super(context);
    }

    /**
     * Copies the library object's state into the app-side caption, the opposite direction to
     * applyTo; onDraw runs this after every draw.
     */
    public void syncCaption() {
        caption.copyFrom(captionObject);
    }

    /**
     * Resets editMode to MODE_NONE so onDraw does not clear the canvas, then builds a fresh
     * library object and view from the caption and computes the corners at once.
     */
    public void bindCaption(CaptionObject captionObject) {
        this.caption = captionObject;
        caption.editMode = CaptionObject.MODE_NONE;
        caption.context = getContext();
        ECaptionObject eCaption = caption.toECaptionObject();
        this.captionObject = eCaption;
        this.captionView = new CaptionView(eCaption);
        updatePoints();
    }

    /**
     * Both models shift by the same delta, but points are not refreshed until the next
     * updatePoints, which onDraw calls.
     */
    public void moveCenter(float dx, float dy) {
        caption.offsetRects(dx, dy);
        captionObject.offSetCenter(dx, dy);
    }

    /**
     * Relative rotation: a caption at 30 degrees with dr 15 ends at 45 in both models.
     */
    public void rotateCaption(float dr) {
        float rotate = caption.rotateCaption + dr;
        caption.setRotateCaption(rotate);
        captionObject.mRotateCaption = rotate;
    }

    /**
     * Unlike rotateCaption, degrees is absolute; isScale is set only when scale differs from 1 and
     * is never cleared here.
     */
    public void applyTransform(float degrees, float scale, PointF currentCenter) {
        caption.setRotateCaption(degrees);
        String message = "currentCenter, " + currentCenter.toString();
        caption.scaleAndMove(scale, currentCenter);
        captionObject.mRotateCaption = degrees;
        if (scale != 1) {
            captionObject.isScale = true;
        }
        captionObject.setShowRectF(scale, currentCenter);
        captionObject.isChangeOrigin = false;
    }

    /**
     * Copies from the argument into the bound library object, not from this view's own caption.
     */
    public void applyTo(CaptionObject caption) {
        caption.copyTo(captionObject);
    }

    /**
     * Rotates mShowRect's corners around its center in the order top-left, bottom-left,
     * bottom-right, top-right; for rect (0,0,100,50) at 90 degrees, the top-left (0,0) maps to
     * (75,-25).
     */
    public void updatePoints() {
        if (points == null) {
            points = new ArrayList<>();
        }
        Matrix matrix = new Matrix();
        RectF rectF = captionObject.mShowRect;
        matrix.postRotate(captionObject.mRotateCaption, rectF.centerX(), rectF.centerY());
        float[] src = new float[8];
        src[0] = rectF.left;
        src[1] = rectF.top;
        src[2] = rectF.left;
        src[3] = rectF.bottom;
        src[4] = rectF.right;
        src[5] = rectF.bottom;
        src[6] = rectF.right;
        src[7] = rectF.top;
        float[] dst = new float[8];
        matrix.mapPoints(dst, src);
        points.clear();
        points.add(new PointF(dst[0], dst[1]));
        points.add(new PointF(dst[2], dst[3]));
        points.add(new PointF(dst[4], dst[5]));
        points.add(new PointF(dst[6], dst[7]));
    }

    public List<PointF> getListPoint() {
        return points;
    }

    public RectF getShowRectF() {
        return captionObject.mShowRectF;
    }

    public void scaleCaption(float scaleFactor) {
        List<AnimationObject> animationObjects = caption.getAnimationObjectList();
        // The original ratio is kept when the caption has no animation list or fewer than three
        // animations.
        boolean keepOriginRatio = animationObjects == null || animationObjects.size() < 3;
        caption.scaleBy(scaleFactor, keepOriginRatio);
        captionObject.offSetScale(scaleFactor, keepOriginRatio);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn or refreshed until bindCaption has created captionView.
        if (captionView != null) {
            captionView.draw(canvas);
            if (caption.editMode == CaptionObject.MODE_SINGLE) {
                // In this mode the drawn caption is cleared again
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            updatePoints();
            syncCaption();
        }
    }

}
