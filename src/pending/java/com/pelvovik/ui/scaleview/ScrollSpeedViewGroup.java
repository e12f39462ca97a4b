/*
 * Frame that stacks a value readout, a ScrollSpeedView ruler, a centre marker and an inflated
 * background, forwarding the ruler's callbacks to its own listener while keeping the readout in
 * step. The configuration setters only store fields and init builds the children from them, so
 * init must follow setBeginEndValue and setUnit and be called again after any later change.
 * Methods that use speedView need init to have run.
 */
package com.pelvovik.ui.scaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;

import app.common.utils.Logger;

public class ScrollSpeedViewGroup extends FrameLayout {
    public TextView valueText;
    public ScrollSpeedView speedView;
    public String unit = ""; // 单位
    public OnSpeedScrollListener listener;

    public float beginValue = 0, endValue = 100; //开始值  结束值
    public int scaleBase = 10;  //分级基数 例 0.1,1,10,100...
    public int levelCount = 0;  //范围层级数 例 10^0-10^2  0.02~100=>levelCount=2

    public ScrollSpeedViewGroup(Context context) {
        super(context);
    }

    public ScrollSpeedViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollSpeedViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        // Removing the old children lets init be called again with new settings.
        this.removeAllViews();

        valueText = new TextView(getContext());
        valueText.setText("0.0");
        valueText.setTextColor(getContext().getResources().getColor(R.color.c5));
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // The same params centre both the readout and the marker horizontally; the ruler and
        // background are added without params, and the background, added last, is drawn on top.
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        addView(valueText, lp);

        speedView = new ScrollSpeedView(getContext(), beginValue, endValue, scaleBase, levelCount, unit, new OnSpeedScrollListener() {
            @Override
            public void onSeek(float progress, int max, int toIndex) {
                // The readout shows the value with its unit on every move; onSeekStart leaves it
                // unchanged.
                valueText.setText(progress + unit);

                if (listener != null)
                    listener.onSeek(progress, max, toIndex);
            }

            @Override
            public void onSeekStart(float progress, int max, int toIndex) {
                if (listener != null)
                    listener.onSeekStart(progress, max, toIndex);
            }

            @Override
            public void onSeekEnd(float progress, int max, int toIndex) {
                // Logs the value together with the index getSpeedValueToIndex maps it back to.
                Logger.e("####################### onScroll:progress:" + progress + " ,toIndex:" + speedView.getSpeedValueToIndex(progress));
                valueText.setText(progress + unit);

                if (listener != null)
                    listener.onSeekEnd(progress, max, toIndex);
            }
        });
        addView(speedView);

        ScrollViewCenter centerLine = new ScrollViewCenter(getContext());
        addView(centerLine, lp);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_scrollview_bg, null);
        addView(v);
    }

    /**
     * lStep becomes scaleBase and step becomes levelCount; nothing changes on screen until init
     * runs.
     */
    public void setBeginEndValue(float beginValue, float endValue, int lStep, int step, boolean integerValues) {
        this.beginValue = beginValue;
        this.endValue = endValue;
        this.levelCount = step;
        this.scaleBase = lStep;
    }

    public void setProgress(int progress) {
        // Before init there is no ruler, so the call does nothing.
        if (speedView != null)
            speedView.setProgress(progress);
    }

    /**
     * Returns the readout text, unit included, or "0.0" before any move.
     */
    public String getSelectedValue() {
        return valueText.getText().toString();
    }

    public void setOnScrollListener(OnSpeedScrollListener listener) {
        this.listener = listener;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 刻度变化值转显示
     */
    public float getSpeedValueToProgress(int index) {
        // speedView is only set by init, so this must be called after it.
        float result = speedView.getSpeedValueToProgress(index);
        return result;
    }

    /**
     * 值转 刻度index
     */
    public int getSpeedValueToIndex(float value) {
        return speedView.getSpeedValueToIndex(value);
    }

}
