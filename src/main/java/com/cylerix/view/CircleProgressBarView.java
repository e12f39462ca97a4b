/*
 * Draws a small round indicator. With no usable progress it shows a translucent disc with a
 * centred 8 dp icon; otherwise it draws a filled sector growing clockwise from twelve o'clock. The
 * progress value is not kept in a field but in the view tag R.id.tag_two, which setProgress writes
 * and onDraw parses with SafeParser on every draw.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cylerix.R;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.share.SafeParser;
import app.ui.res.DrawableTints;
import app.permission.ImageSaver;

public class CircleProgressBarView extends View {

    /**
     * Divisor for the sweep: a tag value equal to it gives a full 360° sector.
     */
    public int maxProgress = 100;

    public Paint progressPaint = null;
    public Paint clearPaint = null;
    public Paint borderPaint = null;
    public Paint overlayPaint;

    public Bitmap icon;

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint = new Paint();
        clearPaint = new Paint();
        borderPaint = new Paint();
        overlayPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.t1));
        progressPaint.setStyle(Paint.Style.FILL);

        clearPaint.setAntiAlias(true);
        clearPaint.setColor(0x00000000);
        clearPaint.setStyle(Paint.Style.FILL);

        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(ContextCompat.getColor(getContext(), R.color.transparent50));
        overlayPaint.setStyle(Paint.Style.FILL);

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0x00000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        Drawable drawable = DrawableTints.getTintedDrawable(getContext(), R.drawable.svg_down_1, R.color.t1);
        int size = DisplayUtil.dpToPx(8f);
        icon = ImageSaver.drawableToBitmap(drawable,size,size);

    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything is drawn into an offscreen layer that restoreToCount merges back at the end.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // Forces anti-aliasing and bitmap filtering on every draw to this canvas, including the
        // icon, which is drawn with a null paint.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // No tag, or a value of 1 or less, falls through to the icon branch, so a progress of 1
        // accepted by setProgress still shows the icon.
        if (getTag(R.id.tag_two) != null && SafeParser.toInt(getTag(R.id.tag_two)) > 1) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 2, borderPaint);
            // Example: tag 25 with maxProgress 100 gives 25*360/100 = 90, a quarter sector from
            // 270 (twelve o'clock) clockwise to three o'clock.
            int s = SafeParser.toInt(getTag(R.id.tag_two)) * 360 / maxProgress;
            UiLogger.logLink("sweep " + s);
            // The sector is inset 5 px on each side, inside the circle of radius width/2 - 2.
            RectF rect = new RectF(5, 5, getWidth() - 5, getHeight() - 5);
            canvas.drawArc(rect, 270, 360, true, clearPaint);
            canvas.drawArc(rect, 270, s, true, progressPaint);
        } else {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 2, overlayPaint);
            RectF rectF = new RectF();
            // Both axes of the icon rect are centred on half the width, which matches the view
            // centre only when the view is square.
            rectF.left = getWidth() / 2 - icon.getWidth() / 2;
            rectF.right = getWidth() / 2 + icon.getWidth() / 2;
            rectF.top = getWidth() / 2 - icon.getHeight() / 2;
            rectF.bottom = getWidth() / 2 + icon.getHeight() / 2;
            canvas.drawBitmap(icon, null, rectF, null);
        }
        canvas.restoreToCount(sc);
    }

    public void setProgress(int progress) {
        UiLogger.logLink("_progress " + progress);
        // Values below 1 are dropped, so the tag keeps its last value and no redraw is requested.
        if (progress < 1)
            return;
        setTag(R.id.tag_two, progress);
        invalidate();
    }
}
