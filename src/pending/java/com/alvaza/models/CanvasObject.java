/*
 * Declares a drawing contract shaped like Canvas. Clip calls narrow the drawable area, and
 * transforms and setMatrix change coordinates. Save and saveLayer variants push state that restore
 * and restoreToCount pop, and draw calls render shapes, text and media objects. Beyond Canvas, it
 * adds drawMediaObject and a lockDrawText/unLockDrawText pair.
 */
package com.alvaza.models;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;

/**
 * Drawing surface whose method set mirrors android.graphics.Canvas. Paint, Path, Matrix, Region,
 * PorterDuff and DrawFilter are not imported, so they resolve to com.alvaza.models types, not the
 * framework ones. Only the text methods name android.graphics types explicitly, so framework
 * paints and paths are accepted only there.
 */
public interface CanvasObject {
    /**
     * Overloads without an Op follow Canvas, where the clip is intersected and the boolean reports
     * whether any drawable area remains.
     */
    boolean clipPath(Path path);

    boolean clipPath(Path path, Region.Op op);

    boolean clipRect(float left, float top, float right, float bottom);

    boolean clipRect(float left, float top, float right, float bottom, Region.Op op);

    /**
     * Integer-bounds form; Rect carries ints and RectF carries floats, matching the two primitive
     * overloads.
     */
    boolean clipRect(int left, int top, int right, int bottom);

    boolean clipRect(Rect r);

    boolean clipRect(Rect rect, Region.Op op);

    boolean clipRect(RectF r);

    boolean clipRect(RectF rect, Region.Op op);

    boolean clipRegion(Region region);

    boolean clipRegion(Region region, Region.Op op);

    /**
     * In Canvas, concat pre-multiplies the current matrix, whereas setMatrix replaces it outright.
     */
    void concat(Matrix matrix);

    /**
     * As in Canvas, each channel ranges from 0 to 255.
     */
    void drawARGB(int a, int r, int g, int b);

    void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, Paint paint);

    void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint);

    void drawCircle(float cx, float cy, float radius, Paint paint);

    void drawColor(int color);

    void drawColor(int color, PorterDuff.Mode mode);

    void drawLine(float startX, float startY, float stopX, float stopY, Paint paint);

    /**
     * As in Canvas, pts holds x,y pairs and each line uses four values after offset, e.g. offset 0
     * with count 8 draws two lines.
     */
    void drawLines(float[] pts, int offset, int count, Paint paint);

    void drawLines(float[] pts, Paint paint);

    /**
     * Has no Canvas counterpart: renders a MediaObject with the package Paint.
     */
    void drawMediaObject(MediaObject mediaObject, Paint paint);

    void drawOval(float left, float top, float right, float bottom, Paint paint);

    void drawOval(RectF oval, Paint paint);

    void drawPaint(Paint paint);

    void drawPath(Path path, Paint paint);

    void drawPoint(float x, float y, Paint paint);

    /**
     * Each point uses two values, so count 6 draws three points.
     */
    void drawPoints(float[] pts, int offset, int count, Paint paint);

    void drawPoints(float[] pts, Paint paint);

    void drawRGB(int r, int g, int b);

    void drawRect(float left, float top, float right, float bottom, Paint paint);

    void drawRect(Rect r, Paint paint);

    void drawRect(RectF rect, Paint paint);

    void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint);

    void drawRoundRect(RectF rect, float rx, float ry, Paint paint);

    /**
     * Only this text overload returns an android.graphics.Canvas; the others return nothing.
     */
    Canvas drawText(String text, float x, float y, android.graphics.Paint paint);

    /**
     * Takes no paint, since an android.text.Layout carries its own TextPaint.
     */
    void drawText(Layout layout, int start, int end);

    void drawText(CharSequence text, int start, int end, float x, float y, android.graphics.Paint paint);

    void drawText(String text, int start, int end, float x, float y, android.graphics.Paint paint);

    /**
     * index and count select a slice of text, e.g. index 2 with count 3 draws characters 2 to 4.
     */
    void drawText(char[] text, int index, int count, float x, float y, android.graphics.Paint paint);

    void drawTextOnPath(String text, android.graphics.Path path, float hOffset, float vOffset, android.graphics.Paint paint);

    void drawTextOnPath(char[] text, int index, int count, android.graphics.Path path, float hOffset, float vOffset, android.graphics.Paint paint);


    Rect getClipBounds();

    boolean getClipBounds(Rect bounds);

    /**
     * Returns the package's native-backed DrawFilter wrapper and is paired with setDrawFilter.
     */
    DrawFilter getDrawFilter();

    int getHeight();

    int getSaveCount();

    int getWidth();

    /**
     * Declared as a pair with unLockDrawText; neither has a Canvas counterpart.
     */
    void lockDrawText();

    void restore();

    void restoreToCount(int saveCount);

    void rotate(float degrees);

    void rotate(float degrees, float px, float py);

    /**
     * By the Canvas convention, the returned count is the depth to pass to restoreToCount, and
     * each save or saveLayer needs a matching restore.
     */
    int save();

    int save(int saveFlags);

    /**
     * By the Canvas convention, the Paint is applied when the layer is composited back on restore.
     */
    int saveLayer(float left, float top, float right, float bottom, Paint paint);

    int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags);


    int saveLayer(RectF bounds, Paint paint);

    int saveLayer(RectF bounds, Paint paint, int saveFlags);

    /**
     * As in Canvas, alpha ranges from 0 to 255.
     */
    int saveLayerAlpha(float left, float top, float right, float bottom, int alpha);

    int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags);

    int saveLayerAlpha(RectF bounds, int alpha);

    int saveLayerAlpha(RectF bounds, int alpha, int saveFlags);

    void scale(float sx, float sy);

    void scale(float sx, float sy, float px, float py);

    void setDrawFilter(DrawFilter drawFilter);

    void setMatrix(Matrix matrix);

    void skew(float kx, float ky);

    void translate(float dx, float dy);

    void unLockDrawText();
}
