/*
 * Draws an audio track strip: the content span is filled with the background colour, then mirrored
 * waveforms for music and recording clips that carry wave points, or an icon with a prompt when
 * there are none. Clip times map to x as milliseconds over the zoom window times
 * ScreenConfig.itemSize, plus half the screen width. Touch handling reports a short, still tap
 * inside the content span as onClick, while a drag or long press passes the gesture to the
 * listener's scroll view.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.model.SoundInfo;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;

import app.editor.controller.EditDataHandler;
import app.media.EditorUtils;
import app.media.ScreenConfig;

/**
 * 文字-音乐波纹
 */
public class DataTextView extends View {

    /**
     * addIcon goes with emptyText when there is no audio; collectionIcon goes with addText when
     * audio exists but no clip has wave points.
     */
    public Bitmap addIcon;
    public Bitmap collectionIcon;
    public Paint textPaint;
    public Paint bgPaint;
    /**
     * Half the display width; time 0 sits this far in, and clicks only count between centerOffset
     * and width minus centerOffset.
     */
    public int centerOffset;
    public Rect bounds = new Rect();
    public String addText;
    public String emptyText;
    public OnAudioListener listener;
    public EditDataHandler paramHandler;
    /**
     * Time and position of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    public long downTime;
    public float downX;
    public float downY;
    public Paint wavePaint;

    public DataTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        int color = ContextCompat.getColor(context, R.color.bg_audio);
        addText = context.getString(R.string.audio_all);
        emptyText = context.getString(R.string.audio_no);

        addIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        collectionIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_collection);
        centerOffset = CoreUtils.getDisplayMetrics2().widthPixels / 2;

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(color);
        bgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CoreUtils.dpToPx(12.0f));

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wavePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));
    }

    /**
     * Triggers a redraw so the new handler's clips show at once.
     */
    public void setParamHandler(EditDataHandler paramHandler) {
        this.paramHandler = paramHandler;
        invalidate();
    }

    /**
     * Same mirrored shape as the audio track, but each step draws the next point in order, so clip
     * speed does not affect spacing or width. The drawn width is trimEnd minus trimStart in
     * pixels: at 100 px per second a 1000 to 3000 ms trim gives 200 px.
     */
    public final void drawWave(Canvas canvas, SoundInfo soundInfo) {
        //基准轴
        float baseLine    = getHeight() / 2f;
        int trimStart     = (int) (soundInfo.getTrimStart() * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize);
        int trimEnd       = (int) (soundInfo.getTrimEnd() * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize);
        int scaledEnd     = (int) (trimEnd);
        int start         = (int) (soundInfo.getStart() * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize + centerOffset);
        float x           = start;
        //缩放1s 加多少px
        float addMaxPx    = 1.0f * ScreenConfig.itemSize * 0.05f / ScreenConfig.zoomTime;

        ArrayList<Float> wavePoints = soundInfo.getWavePoints();
        int count = 0;
        byte sidePerY = 50;
        int pointSecond = 0;
        Path topPath = new Path();
        Path bottomPath = new Path();

        topPath.moveTo(x + 1f, baseLine);
        bottomPath.moveTo(x + 1f, baseLine);
        int trimStartdata = soundInfo.getTrimStart() / sidePerY;
        // j moves one point per step while x moves addMaxPx, the pixel width of 50 ms, matching
        // the start index trimStart / 50, e.g. 1500 ms starts at point 30.
        for (int j = trimStartdata; j < wavePoints.size(); j++) {
            x += addMaxPx;
            // Steps within 1 px of the clip start only advance count and x.
            if (x - 1f <= start) {
                count++;
                continue;
            }
            // Stops at start plus the trim window's pixel width; stepping x back keeps the closing
            // line at the last drawn vertex.
            if (x + 1f >= start + scaledEnd - trimStart) {
                x -= addMaxPx;
                //超过范围
                break;
            }
            float topY = baseLine - (wavePoints.get(j) / 2f);
            float bottomY = baseLine + (wavePoints.get(j) / 2f);
            topPath.lineTo(x, topY);
            bottomPath.lineTo(x, bottomY);
            //每500个点分段绘制一次
            if (count / 500 > pointSecond) {
                // Every 500 steps, counted from the trim start including skipped ones, the current
                // piece is closed to the baseline and drawn, and new paths resume at the same
                // vertex.
                pointSecond++;
                topPath.lineTo(x, baseLine);
                bottomPath.lineTo(x, baseLine);
                topPath.addPath(bottomPath);
                canvas.drawPath(topPath, wavePaint);
                topPath = new Path();
                bottomPath = new Path();

                topPath.moveTo(x, baseLine);
                bottomPath.moveTo(x, baseLine);
                topPath.lineTo(x, topY);
                bottomPath.lineTo(x, bottomY);
            }
            count++;
        }
        // Draws the remaining piece; with no vertex it encloses no area.
        topPath.lineTo(x, baseLine);
        bottomPath.lineTo(x, baseLine);
        topPath.addPath(bottomPath);
        canvas.drawPath(topPath, wavePaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(centerOffset, 0, getWidth() - centerOffset, getHeight());
        // The background covers the content span on every draw, even without a handler.
        canvas.drawRect(bounds, bgPaint);
        // Only music and recordings are drawn here; effect sounds and cut points are not.
        if (paramHandler != null && paramHandler.hasAudio()) {
            boolean hasWavePoint = false;
            ArrayList<SoundInfo> mList = paramHandler.getTrimmedMusic();
            if (mList.size() > 0) {
                for (SoundInfo soundInfo : mList) {
                    ArrayList<Float> photoPoints = soundInfo.getWavePoints();
                    if (photoPoints != null && photoPoints.size() > 0) {
                        hasWavePoint = true;
                        drawWave(canvas, soundInfo);
                    }
                }
            }

            ArrayList<SoundInfo> re = paramHandler.copyRecordingsList();
            if (re.size() > 0) {
                for (SoundInfo soundInfo : re) {
                    ArrayList<Float> photoPoints = soundInfo.getWavePoints();
                    if (photoPoints != null && photoPoints.size() > 0) {
                        hasWavePoint = true;
                        drawWave(canvas, soundInfo);
                    }
                }
            }

            // Audio exists but no clip has wave points: show the collection icon and addText.
            if (!hasWavePoint) {
                float y = (getHeight() - collectionIcon.getHeight()) / 2f;
                canvas.drawBitmap(collectionIcon, centerOffset + 20, y, textPaint);

                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Centres the glyph box on getHeight()/2, e.g. top -14 and bottom 4 put the
                // baseline 5 px below centre.
                float baseline = -fm.bottom + (fm.bottom - fm.top) / 2f;
                float textY = getHeight() / 2f + baseline;
                canvas.drawText(addText, centerOffset + 40 + collectionIcon.getWidth(), textY, textPaint);
            }

        } else { // 没有音乐,  显示添加功能
            // No handler or no audio: show the add icon with emptyText.
            float y = (getHeight() - addIcon.getHeight()) / 2f;
            canvas.drawBitmap(addIcon, centerOffset + 20, y, textPaint);

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = -fm.bottom + (fm.bottom - fm.top) / 2f;
            float textY = getHeight() / 2f + baseline;
            canvas.drawText(emptyText, centerOffset + 40 + addIcon.getWidth(), textY, textPaint);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        // Returning false while no listener is set or more than one pointer is down leaves the
        // events to the parent.
        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        if (pointerCount != 1) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                listener.onDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Past 10 px or 1000 ms the touch becomes a scroll: the scroll view is told to
                // intercept, and returning false skips the invalidate.
                if ((Math.abs(event.getX() - downX) > 10)
                        || (Math.abs(event.getY() - downY) > 10)
                        || (System.currentTimeMillis() - downTime > 1000)) {
                    listener.getScroll().setIntercept(true);
                    return false;
                }
                break;
            // A cancel only leads to the redraw below; no click is checked.
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // Runs on every ACTION_UP, whether or not onClick fires.
                performClick();
                // A click needs under 10 px of travel and under 500 ms, and must start inside the
                // content span. ACTION_CANCEL never counts as a click.
                boolean isClick = Math.abs(downX - event.getX()) < 10 && Math.abs(downY - event.getY()) < 10 && System.currentTimeMillis() - downTime < 500 && downX > centerOffset && downX < getWidth() - centerOffset;
                if (isClick) {
                    //点击事件
                    listener.onClick();
                }

                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void setListener(OnAudioListener listener) {
        this.listener = listener;
    }

    /**
     * getScroll is dereferenced directly when a move passes the thresholds, so it must not return
     * null then.
     */
    public interface OnAudioListener {
        void onDown();

        void onClick();

        ThumbHorizontalScrollView getScroll();
    }
}
