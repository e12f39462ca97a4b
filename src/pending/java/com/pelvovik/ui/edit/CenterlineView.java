/*
 * Draws a vertical white line at the horizontal centre of the view and, optionally, an add icon
 * near the right edge. The icon's vertical position follows y_pad and the thumb size. A
 * single-finger press on the icon calls the listener's onAdd, at most once per 600 ms. In any mode
 * other than 0, the line runs to the bottom edge and a red line can be drawn near the bottom when
 * level is set.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

import common.base.utils.DensityUtils;
import common.editor.image.PictureUtils;
import common.editor.utils.Config;

public class CenterlineView extends View {
	public Context context;
	public int mode = 1;
	public Bitmap iconBitmap;// 增加图标
	public Rect iconRect = new Rect();
	/**
	 * Static, so init overwrites it with 2dp for every instance.
	 */
	public static int LINE_WIDTH = 4;//线的宽度
	public Paint paint = new Paint();
	public int color;

	public int size;
	public int margin;//两端间隔
	public boolean level = false;
	/**
	 * Top offset of the band the icon is centred in; set by setThumbMarginTop.
	 */
	public int y_pad;

	public Paint levelPaint = new Paint();
	public boolean isShowAdd = true;
	/**
	 * Time of the last onAdd call, used for the 600 ms repeat guard.
	 */
	public long lastTime;

	public CenterlineView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		init(context);

	}

	public CenterlineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);

	}

	public final void init(Context context) {

		this.context = context;
		LINE_WIDTH = DensityUtils.dp2px( 2);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(LINE_WIDTH);
		color = ContextCompat.getColor(getContext(), R.color.white);
		paint.setColor(color);
		size = Config.thumbSize;
		margin = Config.lineMargin;
		iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_create_1_s);
		// Enlarges the decoded icon by 6dp in each dimension before any drawing.
		iconBitmap = PictureUtils.scaleBitmap(this.iconBitmap, this.iconBitmap.getWidth() + DensityUtils.dp2px( 6), this.iconBitmap.getHeight() + DensityUtils.dp2px( 6));
		levelPaint.setStrokeWidth(6);
		levelPaint.setColor(ContextCompat.getColor(this.context, R.color.red));
	}

	public void setMode(int mode) {
	}

	public interface OnCenterListener {
		void onAdd();
	}

	public OnCenterListener listener;

	public void setListener(OnCenterListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float cx = getWidth() / 2f;

		if (mode == 0) {
			// Mode 0 insets the line by margin at both ends; the other branch insets only the top.
			canvas.drawLine(cx, margin, cx, getHeight() - margin, paint);//中间竖线
			if (isShowAdd) {
				// Centres the icon in a size-tall band starting at y_pad, using integer division.
				// Example: size 60 and an icon height of 30 put its top at y_pad + 15.
				float mTop = this.y_pad + (size - iconBitmap.getHeight()) / 2;
				//画之前更新位图的位置
				iconRect.set(getWidth() - iconBitmap.getWidth() - 25, (int) mTop,
						getWidth() - 25, (int) (mTop + iconBitmap.getHeight()));
				// iconRect is only filled here, so before the first draw it is empty and taps
				// never hit the icon.
				canvas.drawBitmap(iconBitmap, null, iconRect, paint);// 画图标
			}

		} else {

			canvas.drawLine(cx, margin, cx, getHeight(), paint);//中间竖线

			if (isShowAdd) {
				float mTop = this.y_pad + (size - iconBitmap.getHeight()) / 2;
				//画之前更新位图的位置
				iconRect.set(getWidth() - iconBitmap.getWidth() - 25, (int) mTop,
						getWidth() - 25, (int) (mTop + iconBitmap.getHeight()));
				canvas.drawBitmap(iconBitmap, null, iconRect, paint);// 画图标
			}

			if (level) {
				// A 6px red line, 10px above the bottom edge.
				canvas.drawLine(0, getHeight() - 10, getWidth(), getHeight() - 10, levelPaint);
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// ACTION_UP only triggers performClick and does not consume the event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}

		if (event.getPointerCount() == 1 && listener != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				//点击在按钮上
				if (iconRect.contains((int) event.getX(), (int) event.getY()) && isShowAdd) {
					// A second press within 600 ms is swallowed; it still returns true but skips
					// onAdd.
					if (System.currentTimeMillis() - lastTime > 600) {
						listener.onAdd();
						lastTime = System.currentTimeMillis();
					}
					return true;
				}
			}
		}

		// Returns false for every other event, so touches outside the icon reach views underneath.
		return false;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * position is not used, and no redraw is requested; the new offset shows on the next draw.
	 */
	public void setThumbMarginTop(int position,int y_pad){
		this.y_pad=y_pad;
	}
	/**
	 * 设置中间竖线的颜色
	 */
	public void setLineColor(int lineColor) {
		// No invalidate here either, so the colour appears on the next redraw.
		color = lineColor;
		paint.setColor(lineColor);
	}

	/**
	 * 是否显示底部红线
	 */
	public void setLevel(boolean level) {
		this.level = level;
		invalidate();
	}

	/**
	 * 是否显示添加按钮
	 */
	public void setShowAddBtn(boolean show) {
		this.isShowAdd = show;
		invalidate();
	}
}
