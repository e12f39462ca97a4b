/*
 * Draws a seconds ruler whose zero sits at the middle of the screen, with one label per second
 * spaced pixelsPerUnit / scale apart. A label closer than twice the text width to the last one
 * drawn is skipped. A dot marks the midpoint between drawn labels when scale is above 0.3; at 0.3
 * or below, three quarter-second dots fill each second. scale is read again from ScreenConfig on
 * each draw, while pixelsPerUnit and centerX keep their init values.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;

import app.media.EditorUtils;
import app.permission.TimeFormatter;
import app.media.ScreenConfig;
import app.editor.log.UiLogger;

public class TimelineView extends View {
    public Paint textPaint;
    public int centerX;
    public int pixelsPerUnit;
    public float scale = 1.f;
    public Rect textBounds = new Rect();

    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        pixelsPerUnit = ScreenConfig.itemSize;

        scale = ScreenConfig.zoomTime;
        int screenWidth = CoreUtils.getDisplayMetrics2().widthPixels;
        centerX = screenWidth / 2;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dpToPx(8.0F));
        textPaint.setColor(ContextCompat.getColor(context, R.color.t2));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        scale = ScreenConfig.zoomTime;
        // The first label is shifted left by half the centre line's width; later labels use the
        // formula without that shift.
        float x = centerX - (CenterlineView.LINE_WIDTH / 2);
        int c = 0;
        String text = formatTime(EditorUtils.secondsToMillis(0));

        // Bounds measured from the zero label serve as the width of every label in the spacing
        // test below.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float startCircleY = (float) (this.getMeasuredHeight() / 2);
        float bottom = fm.bottom;
        float top = fm.top;
        // Baseline at mid-height plus half the text height, which centres the label vertically.
        int startY = this.getMeasuredHeight() / 2 + textBounds.height() / 2;
        UiLogger.logLink("TimelineView startY " + startY);
        UiLogger.logLink("TimelineView startCircleY " + startCircleY);
        float lastX = 0;
        do {
            text = formatTime(EditorUtils.secondsToMillis(c));
            // Example: text 30 px wide at 25 px per second draws every third label, since 75 is
            // the first step past 60.
            if (x > lastX + textBounds.width() * 2) {
                canvas.drawText(text, x, startY, textPaint);
                if (lastX > 0 && scale > 0.3) {
                    canvas.drawCircle((lastX + x) / 2, startCircleY, 3, textPaint);
                }
                lastX = x;
            }
            // At scale 0.3 and itemSize 100, a second spans about 333 px, so the quarter dots fall
            // about 83 px apart.
            if (scale <= 0.3) {//画标尺
                canvas.drawCircle((float) (centerX + (c + 0.25) / scale * pixelsPerUnit), startCircleY, 3, textPaint);
                canvas.drawCircle((float) (centerX + (c + 0.5) / scale * pixelsPerUnit), startCircleY, 3, textPaint);
                canvas.drawCircle((float) (centerX + (c + 0.75) / scale * pixelsPerUnit), startCircleY, 3, textPaint);
            }
            c++;
            // The do-while always draws at least one label and stops once x passes the width minus
            // half the screen.
            x = centerX + c / scale * pixelsPerUnit;
        } while (!(x > getWidth() - centerX)); // 重复绘制标尺, 直到超出屏幕右侧边缘
    }

    public final String formatTime(long millis) {
        return TimeFormatter.formatTime(millis);
    }
}
