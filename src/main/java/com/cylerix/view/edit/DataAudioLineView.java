/*
 * Draws thin bars for each music clip, recording and sound effect along the editor timeline. For
 * music, recordings and effects that have waveform data, it also draws small dots at their
 * beat-cut positions. Times in milliseconds become x positions by dividing by the zoom span
 * converted to milliseconds, multiplying by ScreenConfig.itemSize, and adding half the screen
 * width. All data comes from the EditDataHandler given through setParamHandler; without it, or
 * without audio, nothing is drawn. Bars are drawn first and dots afterwards, so the dots sit on
 * top.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.model.SoundInfo;

import java.util.ArrayList;

import app.editor.controller.EditDataHandler;
import app.editor.log.DisplayUtil;
import app.media.EditorUtils;
import app.media.ScreenConfig;

/**
 * all tracks
 */
public class DataAudioLineView extends View {
    public Context context;
    public Paint normalPaint;
    public Paint pointPaint;
    public Rect rect = new Rect();
    /**
     * Half the screen width, so time 0 lands at the horizontal middle of the screen.
     */
    public int offsetX;
    /**
     * This is replaced by 1.5 dp in init.
     */
    public int pointRadius = 4;
    
    public Paint cutPaint;
    /**
     * 1 dp, used both as the bar's top offset and as its height.
     */
    public int rectTop = 0;
    public EditDataHandler paramHandler;

    public DataAudioLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataAudioLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        int audioColor = ContextCompat.getColor(context, R.color.bg_line_audio);
        offsetX = CoreUtils.getDisplayMetrics2().widthPixels / 2;
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(audioColor);
        normalPaint.setStyle(Paint.Style.FILL);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointPaint.setColor(ContextCompat.getColor(context, R.color.wave_music_point));
        pointRadius = DisplayUtil.dpToPx(1.5f);

        rectTop = DisplayUtil.dpToPx(1);
        cutPaint = new Paint();
        cutPaint.setAntiAlias(true);
        cutPaint.setColor(ContextCompat.getColor(this.context, R.color.i7));
    }

    public final void drawCutPoints(Canvas canvas, SoundInfo item) {
        ArrayList<Integer> matchCutPoints = item.getMatchCutPoints();
        // A null or empty cut list draws nothing.
        if (matchCutPoints == null || matchCutPoints.size() <= 0) {
            return;
        }

        for (int k = 0; k < matchCutPoints.size(); k++) {
            // Each cut offset is relative to the clip start. E.g. if the zoom span is 1000 ms and
            // itemSize is 100 px, with offsetX 540, a clip starting at 2000 ms with a cut at 500
            // ms gives x = 2.5 * 100 + 540 = 790.
            float x1 = 1.0f * (item.getStart() + matchCutPoints.get(k)) / EditorUtils.secondsToMillis(ScreenConfig.zoomTime)
                    * ScreenConfig.itemSize + offsetX;

            // The centre is one radius above the bottom, so each dot rests on the view's bottom
            // edge.
            canvas.drawCircle(x1, getHeight() - pointRadius, pointRadius, cutPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a handler or when the handler reports no audio.
        if (paramHandler == null || !paramHandler.hasAudio()) {
            return;
        }

        ArrayList<SoundInfo> music = paramHandler.getTrimmedMusic();
        for (SoundInfo item : music) {
            // Multiplying by 1.0f forces float division, so fractions of a zoom span are kept. The
            // final cast then truncates to whole pixels.
            int left = (int) (1.0f * item.getStart() / EditorUtils.secondsToMillis(ScreenConfig.zoomTime)
                    * ScreenConfig.itemSize + offsetX);
            int right = (int) (1.0f * item.getEnd() / EditorUtils.secondsToMillis(ScreenConfig.zoomTime)
                    * ScreenConfig.itemSize + offsetX);
            // The bar spans rectTop to 2 * rectTop; with rectTop 3 px it covers y 3 to 6. The same
            // Rect is reused for every clip.
            rect.set(left, rectTop, right, rectTop + rectTop);
            canvas.drawRect(rect, normalPaint);
        }

        // Recordings use the same mapping and the same colour as music.
        ArrayList<SoundInfo> recordings = paramHandler.copyRecordingsList();
        for (SoundInfo item : recordings) {
            int left = (int) (1.0f * item.getStart() / EditorUtils.secondsToMillis(ScreenConfig.zoomTime)
                    * ScreenConfig.itemSize + offsetX);
            int right = (int) (1.0f * item.getEnd() / EditorUtils.secondsToMillis(ScreenConfig.zoomTime)
                    * ScreenConfig.itemSize + offsetX);
            rect.set(left, rectTop, right, rectTop + rectTop);
            canvas.drawRect(rect, normalPaint);
        }
        // Sound effects use the same mapping and colour as well.
        ArrayList<SoundInfo> effectSounds = paramHandler.copyEffectSounds();
        for (SoundInfo item : effectSounds) {
            int left = (int) (1.0f * item.getStart() / EditorUtils.secondsToMillis(ScreenConfig.zoomTime)
                    * ScreenConfig.itemSize + offsetX);
            int right = (int) (1.0f * item.getEnd() / EditorUtils.secondsToMillis(ScreenConfig.zoomTime)
                    * ScreenConfig.itemSize + offsetX);
            rect.set(left, rectTop, right, rectTop + rectTop);
            canvas.drawRect(rect, normalPaint);
        }

        // music cut point
        if (music.size() > 0) {
            for (SoundInfo item : music) {
                ArrayList<Float> wavePoints = item.getWavePoints();
                // Only clips with waveform data get cut dots; others show just their bar.
                if (wavePoints != null && wavePoints.size() > 0) {
                    drawCutPoints(canvas, item);
                }
            }
        }

        // audio cut point
        if (recordings.size() > 0) {
            for (SoundInfo item : recordings) {
                ArrayList<Float> wavePoints = item.getWavePoints();
                // Recordings follow the same waveform check before their cut dots are drawn.
                if (wavePoints != null && wavePoints.size() > 0) {
                    drawCutPoints(canvas, item);
                }
            }
        }

        // sound effect cut point
        if (effectSounds.size() > 0) {
            for (SoundInfo item : effectSounds) {
                ArrayList<Float> wavePoints = item.getWavePoints();
                // Sound effects follow the same waveform check as well.
                if (wavePoints != null && wavePoints.size() > 0) {
                    drawCutPoints(canvas, item);
                }
            }
        }
    }

    public void setParamHandler(EditDataHandler paramHandler) {
        // The handler is stored but no redraw is requested, so it is first used on the next
        // onDraw.
        this.paramHandler = paramHandler;
    }
}
