/*
 * Draws match-cut markers for one audio clip along the timeline and tests taps against them. The
 * points come from the clip's sound info and are placed in proportion to the clip's timeline
 * length, across the span from centerOffset to viewWidth - centerOffset. checkSelectIndex finds
 * the tapped point through the scroll view's getScrollX and keeps its index in selectIndex, so
 * onDraw draws it larger. onDraw draws nothing until setWidth, setParamHandler and setSoundInfo
 * have given a non-zero width, a handler and clip data.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.timedata.TimeDataAudio;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.base.lib.utils.CoreUtils;

import core.common.utils.DensityUtils;
import core.editor.model.params.ParamHandler;

import java.util.ArrayList;

public class MatchCutVoiceDataView extends View {
    public Paint markPaint;
    public Paint basePaint;
    public int radius = 5;
    public int selectedRadius = 5;
    public int centerOffset = 0;
    public ThumbHorizontalScrollView scrollView;
    public ParamHandler paramHandler;
    public boolean hide = false;
    public int viewWidth = 0;
    public int selectIndex = -1;
    public TimeDataAudio soundData;


    public MatchCutVoiceDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MatchCutVoiceDataView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }


    public final void initPaints(Context context) {
        radius = DensityUtils.dpToPx(1.5f);
        selectedRadius = DensityUtils.dpToPx(4f);
        DensityUtils.dpToPx(2);
        centerOffset = CoreUtils.getMetrics().widthPixels / 2;
        markPaint = new Paint();
        markPaint.setAntiAlias(true);
        markPaint.setColor(ContextCompat.getColor(context, R.color.i7));

        basePaint = new Paint();
        basePaint.setAntiAlias(true);
    }

    /**
     * Returns false and leaves the selection unchanged when no clip is set. Otherwise
     * setThumbHorizontalScrollView must have been called first.
     */
    public Boolean checkSelectIndex(int mDownX) {
        boolean select = false;
        if(soundData == null){
            return select;
        }
        ArrayList<Integer> infos = soundData.getSoundInfo().getMatchCutPoints();
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                // Points beyond the clip's timeline length are not drawn, so they are not hit.
                if((infos.get(i) > (soundData.getTimelineEnd() -  soundData.getTimelineStart()))){
                    continue;
                }
                // A tap within 16 px either side of a point's getScrollX position selects it, and
                // the earliest such point wins.
                if (scrollView.getScrollX(infos.get(i)) + 16 > mDownX
                        && scrollView.getScrollX(infos.get(i)) - 16 < mDownX) {
                    selectIndex = i;
                    select = true;
                    break;
                }
            }
        }
        if (select) {
            invalidate();
        } else {
            // A miss clears the selection and redraws only if something was selected.
            if (selectIndex != -1) {
                selectIndex = -1;
                invalidate();
            }
        }
        return select;

    }

    public Integer getSelectIndex() {
        return selectIndex;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth == 0)
            return;
        if (hide)
            return;
        if (paramHandler == null) {
            return;
        }
        if (soundData == null)
            return;
        // Example: timeline length 10000, point 2500, currentWidth 1000 and offset 540 give x 790.
        // A point equal to the length lands exactly on maxWidth and is still drawn, because the
        // test is <=.
        int maxWidth = viewWidth - centerOffset;
        int currentWidth = viewWidth - centerOffset * 2;
        int duration = 0;
        duration =  soundData.getTimelineEnd() -  soundData.getTimelineStart();
        ArrayList<Integer> infos = soundData.getSoundInfo().getMatchCutPoints();
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                if((infos.get(i) > (soundData.getTimelineEnd() -  soundData.getTimelineStart()))){
                    continue;
                }
                if (i == selectIndex) {
                    // Points longer than the clip were skipped above, so x never passes
                    // centerOffset + currentWidth.
                    float x = infos.get(i) * 1f / duration * currentWidth + centerOffset;
                    if (x <= maxWidth) {
                        canvas.drawCircle(x, selectedRadius, selectedRadius, markPaint);
                    }
                } else {
                    float x = infos.get(i) * 1f / duration * currentWidth + centerOffset;
                    if (x <= maxWidth) {
                        canvas.drawCircle(x, radius, radius, markPaint);
                    }
                }
            }
        }
    }

    public void setWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        invalidate();
    }

    public void setHide(boolean contain) {
        this.hide = contain;
        invalidate();
    }

    public void setThumbHorizontalScrollView(ThumbHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }


    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setParamHandler(ParamHandler handler) {
        this.paramHandler = handler;
    }

    /**
     * Does not redraw; the new clip's points appear at the next invalidate, such as one from
     * setWidth or setHide.
     */
    public void setSoundInfo(TimeDataAudio data){
        this.soundData = data;
    }
}
