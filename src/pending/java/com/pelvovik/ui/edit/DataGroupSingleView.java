/*
 * Shows one timeline item, taken as a clone of the time-data manager's current item, and hands
 * drawing to that item's own onDraw with text turned off. For audio items it sets the item's
 * display rect from the clip length, using the timeline's ms-to-pixel mapping offset by half the
 * screen width. start must run before anything is drawn, and setZoomTime recomputes the rect after
 * a zoom change.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataAudio;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.alvaza.base.lib.utils.CoreUtils;

import app.base.util.DensityUtils;
import app.base.util.Logger;
import app.editor.media.handler.ParamHandler;
import app.editor.utils.TimeUtils;
import app.editor.utils.Config;

/**
 * 单个时间数据的展示
 */
public class DataGroupSingleView extends View {
    public TimeDataInfo timeData;
    public int screenWidth;
    public int startY = 0;
    /**
     * Starts at the global value and is replaced through setZoomTime, while Config.zoom is always
     * read live.
     */
    public float zoomTime = Config.zoomTime;

    public DataGroupSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataGroupSingleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        screenWidth = CoreUtils.getMetrics().widthPixels;
    }

    /**
     * 计算宽度
     */
    public int calculationWidth(int end) {
        // For example, end 2000 ms, zoomTime 1, zoom 100 and screen width 1080 gives 200 + 540 =
        // 740.
        int endwidth = (int) (end * 1.0f / TimeUtils.secondsToMs(zoomTime) * Config.zoom);
        endwidth += screenWidth / 2;
        return endwidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (timeData != null) {
            // The text flag is cleared before every draw, so the item never shows its label in
            // this view.
            timeData.isShowText = false;
            timeData.onDraw(canvas, getWidth(), getHeight());
        }
    }

    public void recycler() {
        timeData = null;
    }

    public void setZoomTime(float zoomTime) {
        this.zoomTime = zoomTime;
        if (timeData instanceof TimeDataAudio) {
            // Only for a TimeDataAudio item. The rect spans from half the screen to that
            // point plus the clip length, 50 dp high.
            SoundInfo audio = ((TimeDataAudio) timeData).getSoundInfo();
            int startx = calculationWidth(0);
            int width = calculationWidth(audio.getEnd() - audio.getStart());
            timeData.setShowRectF(startx, 0, width, 0 + DensityUtils.dip2px(50f));
        }
    }

    public void start(ParamHandler paramHandler) {
        Logger.e("onTouchEvent  start ");

        // A null handler leaves the previous item and rect untouched.
        if (paramHandler == null)
            return;


        timeData = paramHandler.getTimeDataManager().getCurrentData().clone();
        timeData.setStartY(startY);
        // Only type codes 33, 32 and 34 are cast to TimeDataAudio and given a rect; other types
        // keep whatever rect the clone carries.
        if (timeData.getType() == 33 ||
                timeData.getType() == 32 ||
                timeData.getType() == 34) {   // 音乐
            SoundInfo audio = ((TimeDataAudio) timeData).getSoundInfo();
            int startx = calculationWidth(0);
            int width = calculationWidth(audio.getEnd() - audio.getStart());
            timeData.setShowRectF(startx, 0, width, 0 + DensityUtils.dip2px(50f));
            invalidate();
        }
    }


}
