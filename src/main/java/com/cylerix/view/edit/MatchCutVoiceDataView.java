/*
 * Draws the match-cut markers of a single audio clip as circles along a horizontal strip and
 * handles tap selection of one marker. onDraw scales each marker, a time within the clip, by the
 * clip's timeline length onto the pixel span between the two half-screen paddings.
 * checkSelectIndex maps the same marker times through the ThumbHorizontalScrollView and records
 * selectIndex, which onDraw uses to draw that marker larger.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.model.timedata.TimeDataAudio;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;

import app.base.util.DensityUtils;
import app.editor.controller.EditDataHandler;

public class MatchCutVoiceDataView extends View {

    public Paint pointPaint;
    public Paint auxPaint;

    public int radius = 5;
    public int selectedRadius = 5;
    public int offset = 0;
    public boolean hidden = false;
    public EditDataHandler paramHandler;
    /**
     * Supplies both the marker list and the clip's timeline span; while it is null, nothing is
     * drawn or selected.
     */
    public TimeDataAudio audioData;
    public int width = 0;

    /**
     * Index of the selected marker, or -1 when none is selected.
     */
    public int selectIndex = -1;
    public ThumbHorizontalScrollView scrollView;

    public MatchCutVoiceDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MatchCutVoiceDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        radius = DensityUtils.dp2px(1.5f);
        selectedRadius = DensityUtils.dp2px(4f);

        DensityUtils.dp2px(2.0f);
        offset = CoreUtils.getDisplayMetrics2().widthPixels / 2;

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(ContextCompat.getColor(context, R.color.i7));

        auxPaint = new Paint();
        auxPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width == 0) return;
        if (hidden) return;
        if (paramHandler == null) return;
        if (audioData == null) return;
        int requiredWidth = width - offset;
        int videoRequiredWidth = requiredWidth - offset;
        // Clip length on the timeline. For example, with a start of 2000 and an end of 12000 the
        // length is 10000, so with a span of 1920 and an offset of 540, a marker at 2500 lands at
        // 2500 / 10000 * 1920 + 540 = 1020.
        int totalTime = audioData.getTimelineEnd() - audioData.getTimelineStart();
        ArrayList<Integer> infos = audioData.getSoundInfo().getMatchCutPoints();
        if (infos != null && infos.size() > 0) {
            for (int j = 0; j < infos.size(); j++) {
                // Markers past the clip length are skipped. A marker equal to the length lands
                // exactly on requiredWidth and still passes the check below.
                if (infos.get(j) <= audioData.getTimelineEnd() - audioData.getTimelineStart()) {
                    if (j == selectIndex) {
                        float position = infos.get(j) * 1f / totalTime * videoRequiredWidth + offset;
                        if (position <= requiredWidth) {
                            // The centre y equals the radius, so the circle sits against the top
                            // edge; the selected marker uses the larger radius.
                            canvas.drawCircle(position, selectedRadius, selectedRadius, pointPaint);
                        }
                    } else {
                        float position = infos.get(j) * 1f / totalTime * videoRequiredWidth + offset;
                        if (position <= requiredWidth) {
                            canvas.drawCircle(position, radius, radius, pointPaint);
                        }
                    }
                }
            }
        }

    }

    /**
     * Selects the first drawn point whose scroll-view x lies strictly within 16 px of xPosition. When
     * nothing matches, any earlier selection is cleared. Redraws on any change, returns false when
     * there is no audio data, and needs scrollView to be set.
     */
    public Boolean checkSelectIndex(int xPosition) {
        Boolean select = false;
        if (audioData == null) return select;
        ArrayList<Integer> infos = audioData.getSoundInfo().getMatchCutPoints();
        if (infos != null && infos.size() > 0) {
            for (int j = 0; j < infos.size(); j++) {
                // Points past the clip's length are not drawn, so they are not hit either.
                if (infos.get(j) > audioData.getTimelineEnd() - audioData.getTimelineStart()) {
                    continue;
                }
                int firstCutTime = infos.get(j);
                // The marker time goes to getScrollX as it is, with no clip start added.
                int position = scrollView.getScrollX(firstCutTime);
                // The hit window is 16 raw pixels on each side and is not scaled by density.
                if (position + 16 > xPosition && position - 16 < xPosition) {
                    selectIndex = j;
                    select = true;
                    break;
                }
            }
        }
        if (select) {
            invalidate();
        } else if (selectIndex != -1) {
            selectIndex = -1;
            invalidate();
        }
        return select;
    }

    public Integer getSelectIndex() {
        return selectIndex;
    }


    public void setParamHandler(EditDataHandler paramHandler) {
        this.paramHandler = paramHandler;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setWidth(int width) {
        this.width = width;
        this.invalidate();
    }

    public void setHide(boolean hide) {
        this.hidden = hide;
        this.invalidate();
    }

    /**
     * Does not request a redraw; the change shows on the next draw.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setThumbHorizontalScrollView(ThumbHorizontalScrollView textParamsScrollview) {
        this.scrollView = textParamsScrollview;
    }

    /**
     * Does not redraw; the new clip's markers appear on the next onDraw.
     */
    public void setSoundInfo(TimeDataAudio audioInfo) {
        audioData = audioInfo;
    }
}
