/*
 * Draws a thin bar for each audio, voice and effect clip held by a ParamHandler, then a dot for
 * each clip's beat cut points. Times map to pixels as ms / TimeUtils.unitMillis(Config.timeUnit) *
 * Config.thumbSize + centerX, where centerX is half the screen width. Under that mapping, time 0
 * lines up with the screen centre rather than the view's left edge. Nothing is drawn until a
 * handler has been set and reports loaded, and setting one does not request a redraw by itself.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.alvaza.base.lib.utils.CoreUtils;

import common.base.utils.DensityUtils;
import common.editor.model.handler.ParamHandler;
import common.editor.utils.Config;
import common.editor.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 音乐波纹
 */
public class DataAudioLineView extends View {
	public ParamHandler paramHandler;

	public Context context;
	public Rect rect = new Rect();// 底
	public Paint bgPaint;
	/**
	 * Taken from display metrics, not from this view's width, so the mapping assumes the timeline
	 * is centred on the screen.
	 */
	public int centerX;
	public Paint wavePaint;// 波纹
	public Paint cutPointPaint;//卡点分割

	/**
	 * Replaced by 1.5dp in init.
	 */
	public int pointRadius = 4;//圆点半径
	/**
	 * Set to 1dp in init; bars span from barHeight to 2 × barHeight vertically.
	 */
	public int barHeight = 0;//线高度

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
		int bgColor = ContextCompat.getColor(this.context, R.color.bg_line_audio);
		this.centerX = CoreUtils.getMetrics().widthPixels / 2;
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.FILL);

		wavePaint = new Paint();
		wavePaint.setAntiAlias(true);
		wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		wavePaint.setColor(ContextCompat.getColor(this.context, R.color.wave_music_point));

		this.pointRadius = DensityUtils.dp2px( 1.5f);
		this.barHeight = DensityUtils.dp2px( 1);

		this.cutPointPaint = new Paint();
		this.cutPointPaint.setAntiAlias(true);
		this.cutPointPaint.setColor(ContextCompat.getColor(this.context, R.color.i7));

	}

	//绘制卡点
	public final void drawCutPoints(Canvas canvas, SoundInfo info) {
		ArrayList<Integer> cutPoints = info.getMatchCutPoints();
		if (cutPoints != null && cutPoints.size() > 0) {
			for (int j = 0; j < cutPoints.size(); j++) {
				// Cut points are offsets from the clip start. Example: start 2000, cut 500, a
				// unitMillis of 1000 and a thumbSize of 100 put the dot 250px right of centerX.
				float Vx = (info.getStart() + cutPoints.get(j)) * 1.0f / TimeUtils.unitMillis(Config.timeUnit) * Config.thumbSize;
				float x = centerX + Vx;
				// The circle's bottom touches the view's bottom edge.
				canvas.drawCircle(x, getHeight() - pointRadius, pointRadius, this.cutPointPaint);//画卡点
			}
		}
	}


	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skips drawing until a handler is set and loaded.
		if (paramHandler == null || !paramHandler.isLoaded()) {
			return;
		}
		//矩形，音频波形
		ArrayList<SoundInfo> audioList = paramHandler.getAudioList();
		for (int i = 0; i < audioList.size(); i++) {
			SoundInfo info = audioList.get(i);
			// The pixel position is computed as a float and truncated to int.
			int start = (int) (info.getStart() * 1.0f / TimeUtils.unitMillis(Config.timeUnit) * Config.thumbSize + centerX);
			int end = (int) (info.getEnd() * 1.0f / TimeUtils.unitMillis(Config.timeUnit) * Config.thumbSize + centerX);
			rect.set(start, this.barHeight, end, this.barHeight * 2);
			canvas.drawRect(rect, bgPaint);
		}
		//配音波形
		ArrayList<SoundInfo> voiceList = paramHandler.getVoiceList();
		for (int i = 0; i < voiceList.size(); i++) {
			SoundInfo info = voiceList.get(i);
			int start = (int) (info.getStart() * 1.0f / TimeUtils.unitMillis(Config.timeUnit) * Config.thumbSize + centerX);
			int end = (int) (info.getEnd() * 1.0f / TimeUtils.unitMillis(Config.timeUnit) * Config.thumbSize + centerX);
			rect.set(start, this.barHeight, end, this.barHeight * 2);
			canvas.drawRect(rect, bgPaint);
		}
		//音效波形
		ArrayList<SoundInfo> effectList = paramHandler.getEffectList();
		for (int i = 0; i < effectList.size(); i++) {
			SoundInfo info = effectList.get(i);
			int start = (int) (info.getStart() * 1.0f / TimeUtils.unitMillis(Config.timeUnit) * Config.thumbSize + centerX);
			int end = (int) (info.getEnd() * 1.0f / TimeUtils.unitMillis(Config.timeUnit) * Config.thumbSize + centerX);
			// All three clip kinds share bgPaint, so their bars look the same.
			rect.set(start, this.barHeight, end, this.barHeight * 2);//矩形
			canvas.drawRect(rect, bgPaint);
		}

		//音频点
		ArrayList<SoundInfo> audios = paramHandler.getAudioList();
		if (audios.size() > 0) {
			for (int i = 0; i < audios.size(); i++) {
				SoundInfo soundInfo = audios.get(i);

				ArrayList<Float> points = soundInfo.getWavePoints();
				// Cut points are drawn only for clips with a non-empty wave-point list, although
				// drawCutPoints reads only the cut points.
				if (points != null) {
					int len = points.size();
					if (len > 0) {
						drawCutPoints(canvas, soundInfo);
					}
				}
			}
		}
		//配音点
		ArrayList<SoundInfo> ds = paramHandler.getVoiceList();
		if (ds.size() > 0) {
			for (int i = 0; i < ds.size(); i++) {
				SoundInfo soundInfo = ds.get(i);
				ArrayList<Float> points = soundInfo.getWavePoints();
				if (points != null) {
					int len = points.size();
					if (len > 0) {
						drawCutPoints(canvas, soundInfo);
					}
				}
			}
		}
		//音效点
		ArrayList<SoundInfo> es = paramHandler.getEffectList();
		if (es.size() > 0) {
			for (int i = 0; i < es.size(); i++) {
				SoundInfo soundInfo = es.get(i);
				ArrayList<Float> points = soundInfo.getWavePoints();
				if (points != null) {
					int len = points.size();
					if (len > 0) {
						drawCutPoints(canvas, soundInfo);
					}
				}
			}
		}

	}

	/**
	 * Does not invalidate; the view draws the new data on its next redraw.
	 */
	public void setParamHandler(ParamHandler paramHandler) {
		this.paramHandler = paramHandler;
	}
}
