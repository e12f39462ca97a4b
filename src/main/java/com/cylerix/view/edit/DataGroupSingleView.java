/*
 * Shows a single timeline item on its own: start clones the handler's current item, and onDraw
 * lets the clone paint itself with its text hidden. For audio items the clone's show rect runs
 * from half the screen width to that plus the clip's length in pixels, 50 dp tall, and setZoomTime
 * recomputes it for a new zoom; recycler drops the clone so nothing is drawn.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.timedata.TimeDataAudio;
import com.cylerix.model.timedata.TimeDataInfo;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.editor.controller.EditDataHandler;
import app.media.EditorUtils;
import app.media.ScreenConfig;

public class DataGroupSingleView extends View {
    public TimeDataInfo timeData;
    public int screenWidth;
    public int startY = 0;
    /**
     * Copied from ScreenConfig at construction; afterwards only setZoomTime changes it.
     */
    public float zoomTime = ScreenConfig.zoomTime;

    public DataGroupSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataGroupSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        screenWidth = CoreUtils.getDisplayMetrics2().widthPixels;
    }

    /**
     * Turns a duration in ms into an x position: with itemSize 100 px, zoomTime 1 s and times
     * 2500, w is 250 and the result is 250 plus half the screen width.
     */
    public int calculationWidth(int times) {
        int w = (int) (times * 1f / EditorUtils.secondsToMillis(zoomTime) * ScreenConfig.itemSize);
        return w + screenWidth / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (timeData == null) {
            return;
        }
        timeData.isShowText = false;
        timeData.onDraw(canvas, getWidth(), getHeight());
    }

    public void setZoomTime(float time) {
        this.zoomTime = time;
        if (timeData instanceof TimeDataAudio) {
            // Only a TimeDataAudio gets its show rect recalculated here.
            SoundInfo soundInfo = ((TimeDataAudio) timeData).getSoundInfo();
            int left = calculationWidth(0);
            int right = calculationWidth(soundInfo.getEnd() - soundInfo.getStart());
            timeData.setShowRectF(left, 0, right, 0 + DisplayUtil.dpToPx(50.0f));
        }
    }

    public void recycler() {
        timeData = null;
    }

    public void start(EditDataHandler paramHandler) {
        UiLogger.logLink("onTouchEvent  start ");
        if (paramHandler == null) {
            return;
        }
        timeData = paramHandler.dataGroup().getCurrentData().clone();
        timeData.setStartY(startY);
        // Type codes 32, 33 and 34 are cast to TimeDataAudio, so an item with one of these codes
        // must be of that class.
        if (timeData.getType() == 33 || timeData.getType() == 32 || timeData.getType() == 34) {
            SoundInfo soundInfo = ((TimeDataAudio) timeData).getSoundInfo();
            int left = calculationWidth(0);
            int right = calculationWidth(soundInfo.getEnd() - soundInfo.getStart());
            timeData.setShowRectF(left, 0, right, 0 + DisplayUtil.dpToPx(50.0f));
            // Only this branch invalidates; other types wait for the next redraw.
            invalidate();
        }
    }
}
