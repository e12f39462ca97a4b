/*
 * Draws a horizontal slider that snaps to one entry of a list of strings, with a track, a filled
 * progress bar, a thumb drawable and a label under each entry. Entries are spread evenly over the
 * full width, so entry i of n sits at i/(n-1) of the width. While a finger is down, the bar and
 * thumb follow the raw touch x. On release, onTouchEvent picks the nearest entry, stores it in
 * index and reports it through OnSelectListener. setData, setIndex and the colour setters each
 * schedule a redraw.
 */
package com.pelvovik.ui.edit;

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

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;

import core.common.utils.DensityUtils;
import core.common.utils.Logger;

import java.util.ArrayList;

public class ListSeekBarView extends View {
    /**
     * This field is static, so all instances share it, and each instance's initPaints overwrites
     * it with the thumb drawable's intrinsic width. It is also the thumb's height and the height
     * of the strip that centres the track.
     */
    public static int thumbWidth = 10;
    public Paint bgPaint;
    public RectF trackRect = new RectF();
    public RectF progressRect = new RectF();
    public Rect thumbRect = new Rect();
    public int bgColor, progressColor, textColor;
    public Drawable thumbDrawable;
    public ArrayList<String> dataList = new ArrayList<>();
    public int index = 0;
    public boolean dragging = false;
    public OnSelectListener listener;
    public float touchX;
    public Paint textPaint;
    public float textBaseline;

    public ListSeekBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ListSeekBarView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    public final void initPaints(Context context) {

        thumbDrawable = getResources().getDrawable(R.drawable.seek_thumb3);
        thumbWidth = thumbDrawable.getIntrinsicWidth();
        progressColor = Color.parseColor("#ddb176");
        textColor = getResources().getColor(R.color.pt2);
        bgColor = getResources().getColor(R.color.transparent10);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dpToPixel(10));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Offset from a vertical centre to the text baseline, so text drawn at y + textBaseline is
        // centred on y. For example, top -12 and bottom 3 give 4.5.
        textBaseline = -fontMetrics.bottom + (fontMetrics.bottom - fontMetrics.top) / 2;

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    public final void drawLabel(Canvas canvas, int i, String label) {
        if (TextUtils.isEmpty(label))
            return;
        float width = getWidth() - 0;
        // Math.max(1, ...) keeps a one-entry list from dividing by zero; that single label sits at
        // x 0.
        float posX = 0 + i * 1f / Math.max(1, dataList.size() - 1) * width;
        int drawTextWidth = PaintUtils.getWidth(textPaint, label);
        // The label is centre-aligned, so its x is clamped to keep the text inside the view. With
        // width 300 and a 40 px label, x 300 becomes 280 and x 0 becomes 20.
        if (posX > getWidth() - drawTextWidth / 2)
            posX = getWidth() - drawTextWidth / 2;
        posX = Math.max(posX, drawTextWidth / 2);
        Logger.e("drawText:" + posX);
        // Labels sit below the thumb: the thumb height plus 18 dp, then moved down by textBaseline
        // so the text is centred there.
        float posY = thumbWidth + textBaseline + DensityUtils.dpToPx(18);
        textPaint.setColor(textColor);
        canvas.drawText(label, posX, posY, textPaint);
    }

    public String getCurrentData() {
        // Throws IndexOutOfBoundsException when dataList is empty. index is clamped only during
        // onDraw, so a value given to setIndex or setData can be out of range until the next draw.
        return dataList.get(index);
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //line
        bgPaint.setColor(bgColor);
        int trackHeight = 10;
        // The track is 10 px tall and vertically centred within the thumb-high strip at the top of
        // the view.
        trackRect.set(0, (thumbWidth - trackHeight) / 2, getWidth() - 0, (thumbWidth + trackHeight) / 2);
        canvas.drawRoundRect(trackRect, 5, 5, bgPaint);

        if (dataList.size() <= 0)
            return;

        // Clamps the stored index on every draw; for example, setIndex(99) with 5 entries draws,
        // and keeps, 4.
        index = Math.max(0, Math.min(index, dataList.size() - 1));

        //bp
        bgPaint.setColor(progressColor);
        // Fraction of the track to fill for the selected entry; index 2 of 5 entries gives 0.5.
        float progress = index * 1f / (dataList.size() - 1);
        progressRect.set(trackRect);
        // While dragging, the bar ends at the finger's x clamped to the view, not at a snapped
        // entry.
        int progressX = dragging ? (int) Math.max(0, Math.min(touchX, getWidth() - 0)) : (int) (trackRect.width() * progress + trackRect.left);
        progressRect.right = progressX;
        canvas.drawRoundRect(progressRect, 5, 5, bgPaint);

        //image
        int left = Math.max(0, progressX - thumbWidth / 2);
        // The thumb is centred on progressX but kept inside the view. With width 300, thumb 30 and
        // progressX 295, left is 280 and right 300, so left is then pinned to 270.
        int right = Math.min(left + thumbWidth, getWidth());
        if (right == getWidth())
            left = getWidth() - thumbWidth;
        thumbRect.set(left, 0, right, thumbWidth);
        thumbDrawable.setBounds(thumbRect);
        thumbDrawable.draw(canvas);

        for (int i = 0; i < dataList.size(); ++i) {
            drawLabel(canvas, i, dataList.get(i));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            // Only single-finger events are handled; any other pointer count returns false.
            touchX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragging = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                dragging = false;
                // Nearest-entry search: walk the entries left to right, remembering the distance
                // to the last one left of the touch. At the first entry at or right of the touch,
                // take it only if it is strictly closer. Example with width 300 and entries at 0,
                // 100, 200 and 300: a touch at 140 picks 1, a touch at 160 picks 2, and a tie
                // picks the left entry.
                int index = 0;
                float dis = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    float pos = i * 1f / (dataList.size() - 1) * getWidth();
                    if (pos < touchX) {
                        dis = touchX - pos;
                        index = i;
                    } else {
                        // A touch past the last entry never reaches this branch, so the last entry
                        // is chosen. A touch left of x 0 keeps entry 0.
                        if (dis - (pos - touchX) > 0) {
                            index = i;
                        }
                        break;
                    }
                }
                // Once dragging is false, the next draw moves the thumb to this snapped entry.
                this.index = index;
                if (listener != null)
                    listener.onSelect(index);
            }
            // Every handled single-pointer event redraws, including moves, so the bar tracks the
            // finger.
            invalidate();
            return true;
        }
        return false;
    }

    //==========================================================================================
    //======================================set&get =====================================
    //==========================================================================================
    public void setData(ArrayList<String> data, int index) {
        dataList.clear();
        if (data != null && data.size() > 0) {
            dataList.addAll(data);
        }
        // index is not checked here; onDraw clamps it on the next draw.
        this.index = index;
        invalidate();
    }

    public void setProColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        public void onSelect(int index);
    }
}
