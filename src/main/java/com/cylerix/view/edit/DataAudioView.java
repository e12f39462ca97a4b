/*
 * Draws the audio track of the editor timeline: shaded blocks for each music, recording and
 * sound-effect clip the handler returns, a mirrored waveform and cut-point dots for the clips that
 * carry wave points, or an icon and prompt in the empty cases. Clip times in milliseconds become x
 * positions by dividing by the zoom window, multiplying by ScreenConfig.itemSize and adding
 * centerOffset, so onDraw, drawWave and drawCutPoints share one coordinate system. Touches go to
 * OnAudioListener: a short, still tap inside the content span is reported as a click, while a drag
 * or long press hands the gesture to the listener's scroll view.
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
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.model.SoundInfo;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;

import app.editor.log.DisplayUtil;
import app.editor.controller.EditDataHandler;
import app.permission.ImageSaver;
import app.media.EditorUtils;
import app.media.ScreenConfig;

/**
 * 音乐-波纹View
 */
public class DataAudioView extends View {

    /**
     * Receives down and click callbacks; while it is null, onTouchEvent consumes nothing.
     */
    public OnAudioListener listener;
    /**
     * Source of the clip lists; while it is null, onDraw treats the track as having no audio.
     */
    public EditDataHandler paramHandler;
    /**
     * Half the display width, added to every x so time 0 sits half a screen in; the span between
     * centerOffset and width minus centerOffset is the clickable content area.
     */
    public int centerOffset;
    public Paint bgPaint;
    public Paint textPaint;
    /**
     * Reused by onDraw for each clip block, so no Rect is allocated per draw.
     */
    public Rect bounds = new Rect();
    public Paint wavePaint;
    /**
     * Tinted music icon, drawn beside hintText or addText when no waveform is shown.
     */
    public Bitmap musicIcon;
    public String addText;
    public Context context;
    public String hintText;
    /**
     * Time and position of the last ACTION_DOWN, compared on move and up to tell a tap from a
     * drag.
     */
    public long downTime;
    public float downX;
    public float downY;
    public Paint cutPointPaint;
    // 点的半径
    public int radius = 4;
    /**
     * True puts cut-point dots on the top edge and hides the prompt when there is no handler or
     * audio; false moves dots to the bottom edge and shows that prompt.
     */
    public boolean showTop = true;

    public DataAudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataAudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from both constructors, so every paint, string and icon exists before the first
     * onDraw.
     */
    public final void init(Context context) {
        this.context = context;
        int color    = ContextCompat.getColor(context, R.color.bg_audio_new);
        addText = context.getString(R.string.index_btn_add2);
        hintText =  context.getString(R.string.index_btn_add2);

        BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        // The drawable is wrapped and mutated before tinting so the tint applies to this instance
        // rather than to state shared through the resources, then converted to the Bitmap that
        // onDraw draws.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_editor_music));
        drawable.mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.t1));
        musicIcon = ImageSaver.toBitmap(drawable);
        // Uses the display width, not the view width, so the offset is known before layout.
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
        wavePaint.setColor(ContextCompat.getColor(context, R.color.wave_music_point));

        // Replaces the field default of 4 with 1.5 dp; drawCutPoints uses it both as dot radius
        // and as the inset from the edge, so dots touch the top or bottom.
        radius = DisplayUtil.dpToPx(1.5f);

        cutPointPaint = new Paint();
        cutPointPaint.setAntiAlias(true);
        cutPointPaint.setColor(ContextCompat.getColor(this.context, R.color.i7));
    }

    public void setParamHandler(EditDataHandler paramHandler) {
        this.paramHandler = paramHandler;
    }

    public void setShowTopPaint(boolean showTop) {
        this.showTop = showTop;
    }

    /**
     * Draws one clip's wave points as a filled shape mirrored about the vertical centre: a point
     * of value v reaches v/2 above and below baseLine. With itemSize 100 px and zoomTime 1 s there
     * are 100 px per 1000 ms, so a clip starting at 2500 ms begins at x = 250 + centerOffset.
     */
    public final void drawWave(Canvas canvas, SoundInfo soundInfo) {
        //基准轴
        float baseLine    = getHeight() / 2f;
        // trimStart and trimEnd are the trim window in pixels; their difference divided by speed
        // is the drawn width, e.g. 400 px at speed 2 draws 200 px.
        int trimStart     = (int) (soundInfo.getTrimStart() * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize);
        int trimEnd       = (int) (soundInfo.getTrimEnd() * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize);
        int scaledEnd     = (int) ((trimEnd - trimStart) / soundInfo.getSpeed());

        int start = (int) (soundInfo.getStart() * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize + centerOffset);
        float x = start;
        //缩放1s 加多少px
        float addMaxPx = 1.0f * ScreenConfig.itemSize * 0.05f / ScreenConfig.zoomTime;

        ArrayList<Float> wavePoints = soundInfo.getWavePoints();
        int count = 0;
        byte sidePerY = 50;
        int pointSecond = 0;
        Path topPath = new Path();
        Path bottomPath = new Path();

        topPath.moveTo(x + 1f, baseLine);
        bottomPath.moveTo(x + 1f, baseLine);
        // Points are 50 ms apart: addMaxPx is the pixel width of 0.05 s and the trim start in ms
        // divided by 50 is the first index, e.g. trimStart 1000 ms starts at index 20 and, at 100
        // px per second, points are 5 px apart.
        int trimStartdata = soundInfo.getTrimStart() / sidePerY;
        int j = trimStartdata;
        // x advances one step per iteration whether or not a point is drawn; the loop ends at the
        // end of the list or when x reaches the drawn width.
        while (j < wavePoints.size()) {
            x += addMaxPx;
            // Steps within 1 px of the clip start are skipped, so the first vertex lies right of
            // the moveTo at start + 1.
            if (!(x - 1f <= start)) {
                if (x + 1f >= start + scaledEnd) {
                    // Stepping back keeps the closing lineTo at the last drawn x rather than one
                    // step past the end.
                    x -= addMaxPx;
                    //超过范围
                    break;
                }
                Float aFloat = wavePoints.get(j);
                // A null point draws nothing but still uses its x step; the path joins its
                // neighbours across the gap.
                if (aFloat != null) {
                    float topY = baseLine - (aFloat / 2f);
                    float bottomY = baseLine + (aFloat / 2f);

                    topPath.lineTo(x, topY);
                    bottomPath.lineTo(x, bottomY);

                    //每500个点分段绘制一次
                    if (count / 500 > pointSecond) {
                        // Every 500 counted steps (skipped ones included) both halves are closed
                        // to the baseline, merged and drawn, and new paths restart at the same x
                        // and height so the shape continues without a seam.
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
                }
            }
            count++;
            // The index follows speed: at speed 2, count 0, 1, 2 maps to trimStartdata, +2, +4, so
            // every other point is drawn; fractional speeds repeat indices through the int cast.
            j = (int) (count * soundInfo.getSpeed()) + trimStartdata;
        }
        // Closes and draws whatever remains after the last flush; if no point was drawn the path
        // encloses no area.
        topPath.lineTo(x, baseLine);
        bottomPath.lineTo(x, baseLine);
        topPath.addPath(bottomPath);
        canvas.drawPath(topPath, wavePaint);
    }

    /**
     * Draws a dot for each match cut point, an offset in ms from the clip start; a null or empty
     * list draws nothing. At 100 px per second, a clip at 2000 ms with an offset of 500 ms puts
     * the dot at 250 + centerOffset.
     */
    public final void drawCutPoints(Canvas canvas, SoundInfo soundInfo) {
        ArrayList<Integer> matchCutPoints = soundInfo.getMatchCutPoints();
        if (matchCutPoints != null && matchCutPoints.size() > 0) {
            int total = matchCutPoints.size();
            for (int i = 0; i < total; i++) {
                int timeStamp = matchCutPoints.get(i);
                float x = (soundInfo.getStart() + timeStamp) * 1f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize + centerOffset;
                if (showTop) {
                    canvas.drawCircle(x, radius, radius, cutPointPaint);
                } else {
                    canvas.drawCircle(x, getHeight() - radius, radius, cutPointPaint);
                }
            }
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Default content span; in the audio branch each clip block overwrites it.
        bounds.set(centerOffset, 0, getWidth() - centerOffset, getHeight());

        // Without a handler or audio, the icon and hint appear only when showTop is false.
        if (paramHandler == null || !paramHandler.hasAudio()) { // 没有音乐,  显示添加功能
            if (!showTop) {
                float y = (getHeight() - musicIcon.getHeight()) / 2f;
                canvas.drawBitmap(musicIcon, centerOffset + DisplayUtil.dpToPx(10.0f), y, textPaint);

                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Shifts the baseline so the glyph box is centred on getHeight()/2: with top -14
                // and bottom 4 the offset is 5, so the text spans h/2 - 9 to h/2 + 9.
                float baseline = -fm.bottom + (fm.bottom - fm.top) / 2f;
                float textY = getHeight() / 2f + baseline;
                canvas.drawText(hintText, centerOffset + 40 + musicIcon.getWidth(), textY, textPaint);
            }

        } else { // 有音乐
            // All blocks are painted before any waveform, so waves sit on top of every clip
            // background, including overlapping clips.
            ArrayList<SoundInfo> mList = paramHandler.getTrimmedMusic();
            for (SoundInfo soundInfo : mList) {
                int left = (int) (soundInfo.getStart() * 1f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize + centerOffset);
                int right = (int) (soundInfo.getEnd() * 1f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize + centerOffset);
                bounds.set(left, 0, right, getHeight());
                canvas.drawRect(bounds, bgPaint);
            }
            ArrayList<SoundInfo> re = paramHandler.copyRecordingsList();
            for (SoundInfo soundInfo : re) {
                int left = (int) (soundInfo.getStart() * 1f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize + centerOffset);
                int right = (int) (soundInfo.getEnd() * 1f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize + centerOffset);
                bounds.set(left, 0, right, getHeight());
                canvas.drawRect(bounds, bgPaint);
            }
            ArrayList<SoundInfo> eff = paramHandler.copyEffectSounds();
            for (SoundInfo soundInfo : eff) {
                int left = (int) (soundInfo.getStart() * 1f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize + centerOffset);
                int right = (int) (soundInfo.getEnd() * 1f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize + centerOffset);
                bounds.set(left, 0, right, getHeight());
                canvas.drawRect(bounds, bgPaint);
            }

            // Stays false when no clip in any of the three lists has wave points, which brings
            // back the icon and addText over the blocks.
            boolean hasWavePoint = false;
            ArrayList<SoundInfo> mList2 = paramHandler.getTrimmedMusic();
            if (mList2.size() > 0) {
                for (SoundInfo soundInfo : mList2) {
                    ArrayList<Float> wavePoints = soundInfo.getWavePoints();
                    if (wavePoints != null && wavePoints.size() > 0) {
                        hasWavePoint = true;
                        drawWave(canvas, soundInfo);
                        drawCutPoints(canvas, soundInfo);
                    }
                }
            }

            ArrayList<SoundInfo> re2 = paramHandler.copyRecordingsList();
            if (re2.size() > 0) {
                for (SoundInfo soundInfo : re2) {
                    ArrayList<Float> wavePoints = soundInfo.getWavePoints();
                    if (wavePoints != null && wavePoints.size() > 0) {
                        hasWavePoint = true;
                        drawWave(canvas, soundInfo);
                        drawCutPoints(canvas, soundInfo);
                    }
                }
            }

            ArrayList<SoundInfo> eff2 = paramHandler.copyEffectSounds();
            if (eff2.size() > 0) {
                for (SoundInfo soundInfo : eff2) {
                    ArrayList<Float> wavePoints = soundInfo.getWavePoints();
                    if (wavePoints != null && wavePoints.size() > 0) {
                        hasWavePoint = true;
                        drawWave(canvas, soundInfo);
                        drawCutPoints(canvas, soundInfo);
                    }
                }
            }

            if (!hasWavePoint) {
                float y = (getHeight() - musicIcon.getHeight()) / 2f;
                canvas.drawBitmap(musicIcon, centerOffset + 20, y, textPaint);

                Paint.FontMetrics fm = textPaint.getFontMetrics();
                float baseline = -fm.bottom + (fm.bottom - fm.top) / 2f;
                float textY = getHeight() / 2f + baseline;
                canvas.drawText(addText, centerOffset + 40 + musicIcon.getWidth(), textY, textPaint);
            }

        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Returning false while no listener is set or more than one pointer is down leaves the gesture
     * to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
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
                // Moving more than 10 px or holding longer than 1000 ms turns the touch into a
                // scroll: the listener's scroll view is told to intercept, and returning false
                // skips the invalidate below.
                if ((Math.abs(event.getX() - downX) > 10)
                        || (Math.abs(event.getY() - downY) > 10)
                        || (System.currentTimeMillis() - downTime > 1000)) {
                    listener.getScroll().setIntercept(true);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // performClick runs on every ACTION_UP, independent of the isClick test.
                if (action == MotionEvent.ACTION_UP) {
                    performClick();
                }
                // A click needs under 10 px of travel, under 500 ms, and a press that started
                // inside the content span. ACTION_CANCEL is never a click.
                boolean isClick = action == MotionEvent.ACTION_UP && Math.abs(downX - event.getX()) < 10 && Math.abs(downY - event.getY()) < 10 && System.currentTimeMillis() - downTime < 500 && downX > centerOffset && downX < getWidth() - centerOffset;
                if (isClick) {
                    //点击事件
                    listener.onClick();
                }

                break;
            default:
                break;
        }
        // Redraws after each handled event; returning true keeps the rest of the gesture coming to
        // this view.
        invalidate();
        return true;
    }

    public void setListener(OnAudioListener listener) {
        this.listener = listener;
    }

    /**
     * Does not invalidate; a new radius shows on the next redraw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Callbacks from onTouchEvent; getScroll is dereferenced directly once a move passes the
     * thresholds, so it must not return null then.
     */
    public interface OnAudioListener {
        void onDown();

        void onClick();

        ThumbHorizontalScrollView getScroll();
    }
}
