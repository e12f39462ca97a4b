/*
 * Draws a slider with one discrete stop per string in items, spread evenly across the width with
 * each label under its stop, and reports the stop nearest to where the finger lifts. onDraw clamps
 * index, fills the progress bar up to the selected stop (or up to the finger while touching) and
 * places the thumb there. onTouchEvent records touchX and snaps to a stop on up or cancel. setData
 * replaces the items and the selected index, and the colour setters trigger a redraw.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.utils.PaintUtils;

import java.util.ArrayList;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

public class ListSeekBarView extends View {
    private RectF bgRect = new RectF();
    private RectF progressRect = new RectF();
    private Rect thumbRect = new Rect();
    private ArrayList<String> items = new ArrayList<>();

    private Paint bgPaint;
    private int bgColor, progressColor, textColor;
    private float textBaseline;
    private Drawable thumb;
    /**
     * Static and overwritten in init with the thumb drawable's intrinsic width; it serves as both
     * the thumb's width and height and sets where the bar and labels sit vertically.
     */
    private static int thumbWidth = 10;
    private Paint textPaint;
    private int index = 0;
    private float touchX;
    private boolean touching = false;

    private OnSelectListener listener;

    public ListSeekBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }

    private void init(Context context) {
        thumb = getResources().getDrawable(R.drawable.seek_thumb3);
        thumbWidth = thumb.getIntrinsicWidth();
        progressColor = Color.parseColor("#ddb176");
        textColor = getResources().getColor(R.color.pt2);
        bgColor = getResources().getColor(R.color.transparent10);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dpToPxRounded(10.0F));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Half the text height minus the descent, i.e. the offset from a line's vertical centre to
        // its baseline, so adding it to a y centres the text on that y.
        textBaseline = (fm.bottom - fm.top) / 2 - fm.bottom;

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    public String getCurrentData() {
        // Throws IndexOutOfBoundsException when items is empty. index is clamped only in onDraw,
        // so before the next draw an out-of-range setData index reaches this call unchanged.
        return items.get(index);
    }

    public int getIndex() {
        return index;
    }

    private final int padding = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bgPaint.setColor(bgColor);
        // 默认bg
        bgRect.set(padding, (thumbWidth - 10) / 2, getWidth() - padding, (thumbWidth + 10) / 2);
        canvas.drawRoundRect(bgRect, 5, 5, bgPaint);
        if (items.size() <= 0) {
            return;
        }
        int splitPadding = 0;
        index = Math.max(0, Math.min(index, items.size() - 1));
        bgPaint.setColor(progressColor);
        // Example: five items with index 2 give 0.5, so on a 400 px track markX is 200. With a
        // single item this is 0/0, NaN, and the int cast below turns markX into 0.
        float percent = 1.0f * index / (items.size() - 1);
        progressRect.set(bgRect);
        // 按钮停留
        int markX = touching ? (int) Math.max(splitPadding, Math.min(touchX, getWidth() - splitPadding)) : (int) (bgRect.left + bgRect.width() * percent);
        // Centres the thumb on markX without letting it go past the left edge; the checks below
        // shift it back inside the right edge.
        int inX = Math.max(0, markX - thumbWidth / 2);
        int outX = inX + thumbWidth;
        progressRect.right = markX;
        canvas.drawRoundRect(progressRect, 5, 5, bgPaint);

        if (outX > getWidth()) {
            outX = getWidth();
        }
        if (outX == getWidth()) {
            inX = outX - thumbWidth;
        }
        thumbRect.set(inX, 0, outX, thumbWidth);
        thumb.setBounds(thumbRect);
        thumb.draw(canvas);

        for (int i = 0; i < items.size(); i++) {
            String text = items.get(i);
            drawLabel(canvas, i, text);
        }
    }

    /**
     * 画 文字
     *正中间
     * @param canvas
     * @param index
     * @param label
     */
    private void drawLabel(Canvas canvas, int index, String label) {
        if (TextUtils.isEmpty(label)) {
            return;
        }

        // Stop positions use the same formula as the touch snapping, so each label sits under the
        // point the thumb snaps to.
        float markX = (items.size() > 1 ? index * 1.0f / (items.size() - 1) : 0) * (getWidth() - padding * 2) + padding;
        int w = PaintUtils.measureTextWidth(textPaint, label);
        // Keeps the whole label on screen by limiting its centre to between w/2 and getWidth() -
        // w/2.
        markX = Math.max(w / 2, markX > getWidth() - w / 2 ? getWidth() - w / 2 : markX);
        UiLogger.logLink("drawText:" + markX);
        // Labels sit below the thumb, offset by the thumb's height plus 18 dp.
        float baseY = thumbWidth + textBaseline + DisplayUtil.dpToPx(18.0F);

        textPaint.setColor(textColor);
        canvas.drawText(label, markX, baseY, textPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with more than one pointer are not consumed and leave the selection unchanged.
        if (event.getPointerCount() != 1) {
            return false;
        }
        touchX = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            // 定位
            float diff = 0;
            int ii = 0;
            for (int i = 0; i < items.size(); i++) {
                float markXI = 1.0f * i / (items.size() - 1) * (getWidth() - padding * 2);
                if (markXI < touchX) {
                    diff = touchX - markXI;
                    ii = i;
                } else if (diff - (markXI - touchX) > 0) {
                    // 右侧刻度更近
                    ii = i;
                    break;
                }
            }
            index = ii;
            if (listener != null) {
                listener.onSelect(index);
            }
        }
        invalidate();
        return true;
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setProColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<String> data, int checkIndex) {
        items.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        // checkIndex is stored unclamped; onDraw clamps it into range on the next draw.
        this.index = checkIndex;
        invalidate();
    }

    public ListSeekBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
