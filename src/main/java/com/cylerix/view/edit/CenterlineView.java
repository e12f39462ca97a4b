/*
 * Draws the vertical playhead line of the editor timeline and a tappable add button, centred
 * vertically on the thumbnail row. In mode 0 the line is inset at both ends. In any other mode it
 * runs to the bottom edge and can show a red alignment line. Each draw stores the button's bounds
 * in bitmapRect, and onTouchEvent hit-tests against that rectangle. A tap inside it reports onAdd,
 * at most once every 600 ms.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;

import app.permission.ImageSaver;
import app.editor.log.DisplayUtil;
import app.media.ScreenConfig;

public class CenterlineView extends View {
    public Bitmap bitmap;
    public Rect bitmapRect = new Rect();
    /**
     * This is static and is reset to 2 dp by every init, so all instances share one value.
     */
    public static int LINE_WIDTH = 4;
    public Paint linePaint = new Paint();
    public Context context;
    /**
     * 0 selects the line inset at both ends; the default 1 selects the full-height line with the
     * optional level line.
     */
    public int mode = 1;
    public OnCenterListener listener;
    public int lineColor;
    public int lineMargin = 0;
    public boolean showLevel = false;
    public Paint levelPaint = new Paint();//对齐线画笔

    public boolean showAddBtn = true;
    public int viewHeight;
    public int thumbMarginTop;
    /**
     * The time of the last onAdd call, used for the 600 ms debounce in onTouchEvent.
     */
    public long lastAddTime;

    public interface OnCenterListener {
        void onAdd();
    }

    public CenterlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CenterlineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        LINE_WIDTH = DisplayUtil.dpToPx(2);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(LINE_WIDTH);
        lineColor = ContextCompat.getColor(getContext(), R.color.white);
        linePaint.setColor(lineColor);

        // viewHeight and thumbMarginTop together decide where the add button sits vertically.
        viewHeight = ScreenConfig.itemSize;
        lineMargin = ScreenConfig.lineMargin;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_create_1_s);
        // The icon is enlarged by 6 dp in both width and height.
        bitmap = ImageSaver.scaleBitmap(bitmap, bitmap.getWidth() + DisplayUtil.dpToPx(6), bitmap.getHeight() + DisplayUtil.dpToPx(6));
        levelPaint.setStrokeWidth(6);
        levelPaint.setColor(ContextCompat.getColor(context, R.color.red));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = getWidth() / 2.0f;
        if (mode == 0) {
            canvas.drawLine(x, lineMargin, x, getHeight() - lineMargin, linePaint);

            if (showAddBtn) {
                // The button is centred in the thumbnail row. E.g. viewHeight 120 and a 60 px icon
                // give y = thumbMarginTop + 30. The division is integer division before the float
                // add.
                float y = thumbMarginTop + (viewHeight - bitmap.getHeight()) / 2;
                // The button sits 25 px in from the right edge; this rectangle is also the touch
                // target.
                bitmapRect.set(getWidth() - bitmap.getWidth() - 25, (int) y, getWidth() - 25 ,
                        (int) (y + bitmap.getHeight()));
                canvas.drawBitmap(bitmap, null, bitmapRect, linePaint);
            }
        } else {
            canvas.drawLine(x, lineMargin, x, getHeight(), linePaint);

            if (showAddBtn) {
                float y = thumbMarginTop + (viewHeight - bitmap.getHeight()) / 2;
                bitmapRect.set(getWidth() - bitmap.getWidth() - 25, (int) y, getWidth() - 25, (int) (y + bitmap.getHeight()));
                canvas.drawBitmap(bitmap, null, bitmapRect, linePaint);
            }

            if (showLevel) {
                // The level line is drawn 10 px above the bottom edge with a 6 px red stroke.
                canvas.drawLine(0, getHeight() - 10, getWidth(), getHeight() - 10, levelPaint);
            }
        }
    }

    public void setLevel(boolean showLevel) {
        this.showLevel = showLevel;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The click is reported on every lift, so accessibility click handling still fires.
            performClick();
        }
        if (event.getPointerCount() == 1 && null != listener) {
            // bitmapRect holds the bounds from the last draw. It stays empty until the button has
            // been drawn, so earlier taps miss.
            if (event.getAction() == MotionEvent.ACTION_DOWN && bitmapRect.contains((int) event.getX(), (int) event.getY()) && showAddBtn) {
                if (System.currentTimeMillis() - lastAddTime > 600) {
                    listener.onAdd();
                    lastAddTime = System.currentTimeMillis();
                }
                // The DOWN event is consumed even when it falls inside the 600 ms window and no
                // callback fires.
                return true;
            }
        }

        // Returning false for a DOWN outside the button means the rest of that gesture is not
        // delivered to this view.
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setMode(int mode) {
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        // There is no invalidate here, so the new colour appears only on the next redraw.
        linePaint.setColor(lineColor);
    }

    public void setListener(OnCenterListener listener) {
        this.listener = listener;
    }

    public void setShowAddBtn(boolean showAddBtn) {
        this.showAddBtn = showAddBtn;
        invalidate();
    }

    public void setThumbMarginTop(int viewHeight, int thumbMarginTop) {
        this.thumbMarginTop = thumbMarginTop;
    }
}
