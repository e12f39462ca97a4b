/*
 * Draws the audio strip under the editor timeline. For each sound clip the ParamHandler holds, it
 * fills a background block, then a mirrored waveform and match-cut dots. When no clip has wave
 * points, it shows an icon and a prompt instead. Times in milliseconds map to x as ms / (zoomTime
 * in ms) × zoom plus half the screen width, so time zero sits at the screen centre and content
 * runs from halfWidth to width minus halfWidth. Without setParamHandler only the prompt path runs,
 * and without setListener touches are not consumed. A single-finger tap inside the content calls
 * the listener's onClick, while a drag or long hold hands the gesture to the listener's scroll
 * view.
 */
package com.pelvovik.ui.edit;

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

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.base.lib.utils.CoreUtils;

import app.common.image.util.BitmapFileUtils;
import app.base.util.DensityUtils;
import app.editor.media.handler.ParamHandler;
import app.editor.utils.TimeUtils;
import app.editor.utils.Config;

import java.util.ArrayList;

/**
 * 位于下方音乐时间轴背景显示，声波显示
 */
public class DataAudioView extends View {
    public Context context;
    public Paint bgPaint;
    public Paint wavePaint;
    public Paint textPaint;
    public Paint pointPaint;
    /**
     * Dot radius in pixels for match-cut points; init overwrites this default, and setRadius can
     * change it later.
     */
    public int radius = 4;
    /**
     * When true, match-cut dots sit on the top edge and the no-audio prompt is hidden; when false,
     * dots sit on the bottom edge and the prompt is drawn.
     */
    public boolean showTop=true;
    /**
     * Half the screen width in pixels, added to every time-derived x so that time zero lines up
     * with the screen centre; it also bounds where taps count.
     */
    public int halfWidth;
    public Rect rect = new Rect();
    public Bitmap musicIcon;
    public String noText;
    public String allText;
    public ParamHandler paramHandler;
    public OnAudioListener listener;
    /**
     * Recorded on ACTION_DOWN together with downX and downY, and compared on later events to tell
     * a tap from a drag or a long press.
     */
    public long downTime;
    public float downX;
    public float downY;

    public DataAudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataAudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setShowTopPaint(boolean showTop){
        this.showTop=showTop;
    }
    public void setRadius(int radius){
        this.radius=radius;
    }

    /**
     * Both constructors call this, so every paint, string and icon that onDraw uses exists before
     * the first draw.
     */
    public final void init(Context context) {
        this.context = context;
        int bgColor = ContextCompat.getColor(context, R.color.bg_audio_new);

        allText = context.getString(R.string.index_btn_add2);
        noText = context.getString(R.string.index_btn_add2);

        musicIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music) ;


        // The drawable is wrapped and mutated before tinting so the tint applies to this instance
        // only, then rasterised so onDraw can use drawBitmap.
        Drawable filledStar = AppCompatResources.getDrawable(getContext(), R.drawable.svg_editor_music);
        filledStar = DrawableCompat.wrap(filledStar);
        filledStar.mutate();
        DrawableCompat.setTint(filledStar, ContextCompat.getColor(getContext(), R.color.t1));
        musicIcon = BitmapFileUtils.drawableToBitmap(filledStar);


        // Taken from the display metrics rather than the view's own width, so it does not change
        // with layout.
        halfWidth = CoreUtils.getMetrics().widthPixels / 2;

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CoreUtils.dip2px(context, 12));

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        wavePaint.setColor(ContextCompat.getColor(context,R.color.wave_music_point));
        radius =  DensityUtils.dip2px(1.5f);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(ContextCompat.getColor(context, R.color.i7));
    }

    /**
     * 画声波图
     */
    public final void drawWave(Canvas canvas, SoundInfo audio) {
        // Builds one clip's waveform as two paths: the upper edge at centerY minus half of each
        // point value and the lower edge at centerY plus half. Each path is closed back to the
        // centre line and both are filled together. Points are read as 50 ms apart, so trimStart /
        // 50 is the first index and each index moves x by 0.05 s worth of zoom.
        float centerY = getHeight() / 2f;

        int effectStart = audio.getTrimStart();
        int effectEnd = audio.getTrimEnd();

        // Trim start and end in pixels; their span divided by speed is the on-screen width, so at
        // speed 2 a 400 px trimmed span shows as 200 px.
        int wavestart = (int) (1.0f * effectStart / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom);
        int waveend = (int) (1.0f * effectEnd / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom);
        int showwidth = (int) ((waveend - wavestart) / audio.getSpeed());
        // Clip start in pixels; for example start 2500 ms, zoomTime 1, zoom 100 and halfWidth 540
        // gives 250 + 540 = 790.
        int showstart = (int) (1.0f * audio.getStart() / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom + halfWidth);

        // Pixels per wave point; with zoom 100 and zoomTime 1 this is 0.05 × 100 / 1 = 5 px.
        float zoom1 = 0.05f * Config.zoom / Config.zoomTime;

        float nextPaint = showstart;

        float p1;
        float p2;

        ArrayList<Float> value = audio.getWavePoints();

        Path path = new Path();
        Path path2 = new Path();

        // Both paths begin one pixel right of the clip's left edge on the centre line, so the
        // filled shape starts flat.
        path.moveTo(nextPaint + 1f, centerY);
        path2.moveTo(nextPaint + 1f, centerY);

        // Index of the first point inside the trim; for example trimStart 1000 ms gives index 20.
        int offset = audio.getTrimStart() / 50;

        int end1 = 0;
        int segment = 0;
        int i = 0;
        // 按速度取声波点下标
        int p = offset;
        // The loop ends when the sampled index passes the end of the list or when x reaches the
        // clip's right edge.
        while (p < value.size()) {
            nextPaint += zoom1;

            // Points whose x lies within one pixel of the left edge are stepped over without
            // drawing; this only happens while the step is 1 px or less.
            if (nextPaint - 1 <= showstart) {
                // 未到显示起点，跳过
            } else if (nextPaint + 1 >= (showwidth + showstart)) {
                // Undo the last step so the closing lineTo after the loop lands on the last drawn
                // x.
                nextPaint -= zoom1;
                break;
            } else {
                Float point = value.get(p);
                // A null entry draws nothing but still advances x, which leaves a straight join
                // across the gap.
                if (point != null) {
                    p1 = centerY - point / 2f;
                    p2 = point / 2f + centerY;

                    path.lineTo(nextPaint, p1);
                    path2.lineTo(nextPaint, p2);

                    // 每500个点分段绘制一次
                    if (end1 / 500 > segment) {
                        segment++;
                        path.lineTo(nextPaint, centerY);
                        path2.lineTo(nextPaint, centerY);
                        path.addPath(path2);

                        canvas.drawPath(path, wavePaint);

                        path = new Path();
                        path2 = new Path();

                        path.moveTo(nextPaint, centerY);
                        path2.moveTo(nextPaint, centerY);

                        path.lineTo(nextPaint, p1);
                        path2.lineTo(nextPaint, p2);
                    }
                }
            }
            i++;
            // The index is scaled by speed so faster clips skip points; at speed 1.5 with offset
            // 20, i = 1, 2, 3 reads indices 21, 23, 24.
            p = (int) (i * audio.getSpeed()) + offset;
            end1++;
        }

        // Closes and draws whatever is left since the last 500-pass flush.
        path.lineTo(nextPaint, centerY);
        path2.lineTo(nextPaint, centerY);
        path.addPath(path2);
        canvas.drawPath(path, wavePaint);

    }

    /**
     * 断句绘制
     */
    public final void drawMatchCutPoints(Canvas canvas, SoundInfo data) {
        // Each cut point is an offset in ms from the clip start. It is added to getStart(), mapped
        // to x like the clip, and drawn as a dot on the top or bottom edge according to showTop,
        // inset by radius so it stays inside the view. A null or empty list draws nothing.
        ArrayList<Integer> value = data.getMatchCutPoints();
        if (value != null && value.size() > 0) {
            float nextPaint;
            for(int i=0;i<value.size();i++){
                Integer point = value.get(i);
                nextPaint =( point + data.getStart() )*1.0f / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom + halfWidth;
                if (showTop) {
                    canvas.drawCircle(nextPaint, radius, radius, pointPaint);
                } else {
                    canvas.drawCircle(nextPaint, getHeight() - radius, radius, pointPaint);
                }
            }
        }
    }


    /**
     * Draws in two passes: all backgrounds for the audio, group and music lists first, then every
     * waveform. This way a later clip's background never covers an earlier clip's wave. Clips
     * without wave points get only a background.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rect.set(halfWidth, 0, getWidth() - halfWidth, getHeight());
        if (paramHandler != null && paramHandler.hasAudio()) {
            ArrayList<SoundInfo> audios = paramHandler.getAudioList();
            for (SoundInfo audio : audios) {
                // For example, 0 to 3000 ms at zoom 100, zoomTime 1 and halfWidth 540 fills x from
                // 540 to 840.
                int start = (int) (1f * audio.getStart() / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom + halfWidth);
                int end = (int) (1f * audio.getEnd() / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom + halfWidth);
                rect.set(start, 0, end, getHeight());
                canvas.drawRect(rect, bgPaint);
            }
            ArrayList<SoundInfo> audioGroup = paramHandler.getGroupAudioList();
            for (SoundInfo audio : audioGroup) {
                int start = (int) (1f * audio.getStart() / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom + halfWidth);
                int end = (int) (1f * audio.getEnd() / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom + halfWidth);
                rect.set(start, 0, end, getHeight());
                canvas.drawRect(rect, bgPaint);
            }
            ArrayList<SoundInfo> audioMusic = paramHandler.getMusicList();
            for (SoundInfo audio : audioMusic) {
                int start = (int) (1f * audio.getStart() / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom + halfWidth);
                int end = (int) (1f * audio.getEnd() / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom + halfWidth);
                rect.set(start, 0, end, getHeight());
                canvas.drawRect(rect, bgPaint);
            }

            // Stays false unless some clip in the three lists has wave points; while it is false,
            // the icon and prompt text are drawn instead.
            boolean drawWave = false;
            ArrayList<SoundInfo> audios1 = paramHandler.getAudioList();
            if (audios1.size() > 0) {
                for (SoundInfo audio : audios1) {
                    ArrayList<Float> value = audio.getWavePoints();
                    if (value != null && value.size() > 0) {
                        drawWave(canvas, audio);
                        drawMatchCutPoints(canvas, audio);
                        drawWave = true;
                    }
                }
            }
            ArrayList<SoundInfo> groupAudios = paramHandler.getGroupAudioList();
            if (groupAudios.size() > 0) {
                for (SoundInfo audio : groupAudios) {
                    ArrayList<Float> value = audio.getWavePoints();
                    if (value != null && value.size() > 0) {
                        drawWave(canvas, audio);
                        drawMatchCutPoints(canvas, audio);
                        drawWave = true;
                    }
                }
            }
            ArrayList<SoundInfo> musicAudios = paramHandler.getMusicList();
            if (musicAudios.size() > 0) {
                for (SoundInfo audio : musicAudios) {
                    ArrayList<Float> value = audio.getWavePoints();
                    if (value != null && value.size() > 0) {
                        drawWave(canvas, audio);
                        drawMatchCutPoints(canvas, audio);
                        drawWave = true;
                    }
                }
            }
            if (!drawWave) {//显示全部
                float py = (getHeight() - musicIcon.getHeight()) / 2f;
                canvas.drawBitmap(musicIcon, halfWidth + 20, py, textPaint);

                // The baseline centres the text vertically: with top -14 and bottom 4, fontHeight
                // is 18 and the baseline sits 9 - 4 = 5 px below the view's middle.
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // 计算文字高度
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                // 计算文字baseline

                float textBaseY = fontHeight / 2 - fontMetrics.bottom;
                textBaseY += getHeight() / 2f;
                canvas.drawText(allText, halfWidth + 40 + musicIcon.getWidth(), textBaseY, textPaint);
            }

        } else {
            // With no handler or no audio, the prompt appears only when showTop is false;
            // otherwise nothing is drawn.
            if (!showTop){
                float py = (getHeight() - musicIcon.getHeight()) / 2f;
                canvas.drawBitmap(musicIcon, halfWidth + DensityUtils.dip2px(10f), py, textPaint);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // 计算文字高度
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                // 计算文字baseline
                float textBaseY = fontHeight / 2 - fontMetrics.bottom;
                textBaseY += getHeight() / 2f;
                canvas.drawText(noText, halfWidth + 40 + musicIcon.getWidth(), textBaseY, textPaint);
            }
        }
    }

    /**
     * Returns false without a listener or with more than one pointer, so those events are not
     * consumed. A move of more than 10 px on either axis, or a hold longer than 1000 ms, sets
     * intercept on the listener's scroll view and returns false to give up the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(listener==null)
            return false;
        int action = event.getAction();
        if (event.getPointerCount() == 1) {

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    downX = event.getX();
                    downY = event.getY();
                    listener.onDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10 ||
                            (System.currentTimeMillis() - downTime) > 1000) {
                        listener.getScroll().setIntercept(true);
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A release counts as a tap only if it is within 10 px of the down point,
                    // comes under 500 ms, and downX lies strictly between halfWidth and width
                    // minus halfWidth, the span where clips are drawn.
                    performClick();
                    boolean canClick = false;
                    if (Math.abs(downX - event.getX()) < 10 && Math.abs(downY - event.getY()) < 10 &&
                            System.currentTimeMillis() - downTime < 500) {
                        if (downX> halfWidth && downX<(getWidth()-halfWidth))
                            canClick = true;
                    }
                    if (canClick) {
                        listener.onClick();
                    }
                    break;
            }
            // Every handled single-pointer event triggers a redraw.
            invalidate();
            return true;
        }

        return false;

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setParamHandler(ParamHandler paramHandler) {
        this.paramHandler = paramHandler;
    }

    public void setListener(OnAudioListener listener) {
        this.listener = listener;
    }

    /**
     * onDown fires on each press and onClick on a qualifying tap; getScroll is dereferenced
     * whenever a drag is detected, so it must return a scroll view.
     */
    public interface OnAudioListener {
         void onClick();

         void onDown();

         ThumbHorizontalScrollView getScroll();
    }
}
