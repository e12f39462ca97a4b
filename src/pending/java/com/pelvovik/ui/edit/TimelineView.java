/*
 * Draws a row of time labels that starts at the screen's horizontal centre and moves right one
 * step at a time, with dots between labels. The gap between steps is stepPixels divided by scale.
 * scale is read again from Config on every draw, so zoom changes appear after an invalidate.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import core.base.utils.Logger;
import core.editor.utils.TimeFormatUtils;
import core.editor.utils.TimeUtils;
import core.editor.utils.Config;

public class TimelineView extends View {
    public float scale = 1.0f;

    /**
     * Pixels per step at scale 1, read from Config once in initPaints.
     */
    public int stepPixels;//步长
    public int centerX;//屏幕中心位置

    public Rect textBounds = new Rect();

    public Paint paint;

    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final String formatTime(long time) {//时间格式化
        return TimeFormatUtils.formatTime(time);
    }

    public final void initPaints(Context context) {
        stepPixels = Config.stepPixels;
        scale = Config.scale;
        // Half the screen width, not the view width, so the first label lines up with the screen
        // centre.
        centerX = CoreUtils.getMetrics().widthPixels / 2;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(CoreUtils.dip2px(context, 8));
        paint.setColor(ContextCompat.getColor(context, R.color.t2));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        scale = Config.scale;
        // Starts half of CenterlineView.LINE_WIDTH left of centre.
        float x = centerX - CenterlineView.LINE_WIDTH / 2;
        // The bounds of the first label are measured once and used as the width for every label.
        String timeText = formatTime(TimeUtils.stepToTime(0));
        paint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float startCircleY = getMeasuredHeight() / 2;
        // The baseline sits half the text height below the dot row, so the text is roughly centred
        // on it.
        int startY = getMeasuredHeight() / 2 + textBounds.height() / 2;
        Logger.log("TimelineView" + " startY" + " " + startY);
        Logger.log("TimelineView" + " startCircleY" + " " + startCircleY);
        float prevX = 0;
        for (int i = 0; ; i++) {
            timeText = formatTime(TimeUtils.stepToTime(i));
            // A label is drawn only when it lies more than two label widths past the last label.
            // With steps 10 px apart and labels 20 px wide, this gives one label every fifth step.
            if (x > prevX + textBounds.width() * 2) {
                canvas.drawText(timeText, x, startY, paint);//底线对齐居中
                // A dot midway between neighbouring labels, only when scale is above 0.3.
                if (prevX > 0 && scale > 0.3) {
                    canvas.drawCircle((prevX + x) / 2, startCircleY, 3, paint);
                }

                prevX = x;
            }

            // At scale 0.3 or less, steps are far apart, so three dots mark the quarter points of
            // each step.
            if (scale <= 0.3) {
                canvas.drawCircle((float) ((i + 0.25) / scale * stepPixels + centerX), startCircleY, 3, paint);
                canvas.drawCircle((float) ((i + 0.5) / scale * stepPixels + centerX), startCircleY, 3, paint);
                canvas.drawCircle((float) ((i + 0.75) / scale * stepPixels + centerX), startCircleY, 3, paint);
            }

            x = ((i + 1) / scale) * stepPixels + centerX;
            // Stops once x passes getWidth() - centerX; without this check the loop would never
            // end.
            if (x > getWidth() - centerX)//超出限制提前退出
            {
                break;
            }
        }
    }
}
