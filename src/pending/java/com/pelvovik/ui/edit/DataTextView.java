/*
 * Draws the strip for audio or grouped audio under the timeline. One background block covers the
 * whole content span, then a mirrored waveform is drawn for each clip in the audio and group lists
 * that has wave points. When the handler has audio but no waveforms, it shows a collection icon
 * with one prompt; with no handler or no audio, it shows the add-music icon with another. Times
 * map to x as ms / (zoomTime in ms) × zoom plus half the screen width. Taps inside the content
 * reach the listener, while drags and long holds are handed to its scroll view.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.base.lib.utils.CoreUtils;

import app.editor.media.handler.ParamHandler;
import app.editor.utils.TimeUtils;
import app.editor.utils.Config;

import java.util.ArrayList;

/**
 * 位于下方音乐或分组时间轴背景显示，声波
 */
public class DataTextView extends View {


    public Paint bgPaint;
    public Paint wavePaint;
    public Paint textPaint;
    /**
     * Half the screen width from the display metrics; it offsets every time-derived x and bounds
     * both the background and the tap area.
     */
    public int halfWidth;
    public Rect rect = new Rect();
    public Bitmap musicIcon;
    public Bitmap collectionIcon;
    public String noText;
    public String allText;
    public ParamHandler paramHandler;
    public OnAudioListener listener;
    public long downTime;
    public float downX;
    public float downY;

    public DataTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both constructors call this, so paints, icons and strings exist before the first onDraw.
     */
    public final void init(Context context) {
        int bgColor = ContextCompat.getColor(context, R.color.bg_audio);

        allText = context.getString(R.string.audio_all);
        noText = context.getString(R.string.audio_no);
        musicIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music) ;
        collectionIcon = BitmapFactory.decodeResource(getResources() , R.drawable.ic_music_collection);

        halfWidth = CoreUtils.getMetrics().widthPixels / 2;


        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CoreUtils.dip2px(context, 12));

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG );
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        wavePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));
    }


    /**
     * 画声波图
     */
    public final void drawWave(Canvas canvas, SoundInfo audio) {
        // Builds the same two-path mirrored waveform as the audio view, but the width is the
        // trimmed span with no speed factor and the index advances one point per step. Points are
        // read as 50 ms apart: trimStart / 50 is the first index, and each index moves x by 0.05 s
        // worth of zoom, for example 5 px at zoom 100 and zoomTime 1.
        float centerY = getHeight() / 2f;

        int effectStart = audio.getTrimStart();
        int effectEnd = audio.getTrimEnd();

        int wavestart = (int) (1f * effectStart / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom);
        // Trim end minus trim start in pixels; a trim from 1000 to 4000 ms at zoom 100 and
        // zoomTime 1 gives 400 - 100 = 300 px.
        int showwidth = (int) (1f * effectEnd / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom) - wavestart;
        int showstart = (int) (1f * audio.getStart() / TimeUtils.secondsToMs(Config.zoomTime) * Config.zoom + halfWidth);

        float zoom = 0.05f * Config.zoom / Config.zoomTime;

        float nextPaint = showstart;

        float p1;
        float p2;

        ArrayList<Float> value = audio.getWavePoints();

        Path path = new Path();
        Path path2 = new Path();

        path.moveTo(nextPaint + 1f, centerY);
        path2.moveTo(nextPaint + 1f, centerY);

        int offset = audio.getTrimStart() / 50;

        int end1 = 0;
        int segment = 0;
        int i = 0;
        // Stops at the end of the list or when x reaches the right edge of the shown span.
        while (i + offset < value.size()) {
            nextPaint += zoom;

            // Steps within one pixel of the left edge draw nothing but still count toward the
            // 500-pass chunk.
            if (nextPaint - 1 <= showstart) {
                // 未到显示起点，跳过
            } else if (nextPaint + 1 >= (showwidth + showstart)) {
                // Back off one step so the closing segment ends on the last drawn x.
                nextPaint -= zoom;
                break;
            } else {
                // The upper edge sits half the point value above centre and the lower edge half
                // below, so a value of 40 spans 40 px around the middle.
                p1 = centerY - value.get(i + offset).floatValue() / 2f;
                p2 = centerY + value.get(i + offset).floatValue() / 2f;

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
            i++;
            end1++;
        }

        // Closes and draws what remains after the last chunk.
        path.lineTo(nextPaint, centerY);
        path2.lineTo(nextPaint, centerY);
        path.addPath(path2);
        canvas.drawPath(path, wavePaint);

    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //背景
        rect.set(halfWidth, 0, getWidth() - halfWidth, getHeight());
        // The background is drawn whether or not audio exists, so either prompt is painted on top
        // of it.
        canvas.drawRect(rect, bgPaint);
        if (paramHandler != null && paramHandler.hasAudio()) {
            // Set once any clip in the audio or group lists has wave points; music-list clips are
            // not drawn in this view.
            boolean drawWave = false;
            ArrayList<SoundInfo> audios1 =paramHandler.getAudioList();
            if (audios1.size() > 0) {
                for (SoundInfo audio : audios1) {
                    ArrayList<Float> value = audio.getWavePoints();
                    if (value != null && value.size() > 0) {
                        drawWave(canvas, audio);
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
                        drawWave = true;
                    }
                }
            }
            if (!drawWave) {//显示全部
                // The icon is vertically centred 20 px right of halfWidth, and the text starts 20
                // px past the icon's right edge.
                float py = (getHeight() - collectionIcon.getHeight()) / 2f;
                canvas.drawBitmap(collectionIcon, halfWidth + 20, py, textPaint);

                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // 计算文字高度
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                // 计算文字baseline

                float textBaseY = fontHeight / 2 - fontMetrics.bottom;
                // The offset fontHeight / 2 - bottom centres the glyphs on the middle; with top
                // -14 and bottom 4, the baseline lands 5 px below centre.
                textBaseY += getHeight() / 2f;
                canvas.drawText(allText, halfWidth + 40 + collectionIcon.getWidth(), textBaseY, textPaint);
            }

        } else {
            // With no handler or no audio, the add-music icon and noText are shown.
            float py = (getHeight() - musicIcon.getHeight()) / 2f;
            canvas.drawBitmap(musicIcon, halfWidth + 20, py, textPaint);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // 计算文字高度
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            // 计算文字baseline
            float textBaseY = fontHeight / 2 - fontMetrics.bottom;
            textBaseY += getHeight() / 2f;
            canvas.drawText(noText, halfWidth + 40 + musicIcon.getWidth(), textBaseY, textPaint);
        }
    }

    /**
     * Ignores events when there is no listener or several pointers. A move over 10 px or a hold
     * past 1000 ms sets intercept on the scroll view and returns false. A release within 10 px,
     * under 500 ms, that started inside the content span calls onClick. Each handled event
     * redraws.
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
            invalidate();
            return true;
        }

        return false;

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Redraws at once so the new handler's clips appear without waiting for another invalidate.
     */
    public void setParamHandler(ParamHandler paramHandler) {
        this.paramHandler = paramHandler;
        invalidate();
    }

    public void setListener(OnAudioListener listener) {
        this.listener = listener;
    }

    /**
     * getScroll is dereferenced on every detected drag, so it must return a scroll view while the
     * listener is set.
     */
    public interface OnAudioListener {
         void onClick();

         void onDown();

         ThumbHorizontalScrollView getScroll();
    }
}
