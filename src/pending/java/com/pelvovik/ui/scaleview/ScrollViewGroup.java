/*
 * Frame that stacks a value readout, a ScrollView ruler, a centre marker and an inflated
 * background. Each tick index the ruler reports is turned into displayed text and passed on to
 * this frame's listener. setBeginEndValue and setUnit only store fields that init reads when it
 * builds the ruler, so they must come before init.
 */
package com.pelvovik.ui.scaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;

import java.text.DecimalFormat;

public class ScrollViewGroup extends FrameLayout {
    public TextView valueText;
    public ScrollView scrollView;
    public String unit = ""; // 单位
    public OnScrollListener listener;

    public float beginValue = 0, endValue = 100, avgValue = 1; //每一刻度间隔的数值
    public boolean integerValues = false;
    public int currentIndex;
    public DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public ScrollViewGroup(Context context) {
        super(context);
    }

    public ScrollViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        // Removing the old children lets init be called again with new settings.
        this.removeAllViews();

        valueText = new TextView(getContext());
        valueText.setText("0.0");
        valueText.setTextColor(getContext().getResources().getColor(R.color.c5));
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        addView(valueText, lp);

        Log.e("=========", "11 avgValue:" + avgValue);
        scrollView = new ScrollView(getContext(), beginValue, endValue, avgValue, new OnScrollListener() {
            @Override
            public void onScroll(int offset) {
                // The shown value is index times avgValue: with offset 7 and avgValue 0.5,
                // integerValues true gives 3.5 through the one-decimal format and false gives 3 by
                // truncation.
                valueText.setText(String.valueOf(integerValues ? decimalFormat.format(offset * avgValue) : (int) (offset * avgValue)) + unit);
                if (listener != null) {
                    currentIndex = offset;
                    listener.onScroll(offset);
                }
            }
        });
        addView(scrollView);

        ScrollViewCenter centerLine = new ScrollViewCenter(getContext());
        addView(centerLine, lp);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_scrollview_bg, null);
        addView(v);
    }

    /**
     * Nothing changes on screen until init runs again.
     */
    public void setBeginEndValue(float beginValue, float endValue, float incrementNum, boolean integerValues) {
        this.beginValue = beginValue;
        this.endValue = endValue;
        this.avgValue = incrementNum;
        this.integerValues = integerValues;
    }

    public void setProgress(int progress) {
        // Before init there is no ruler, so the call does nothing.
        if (scrollView != null)
            scrollView.setProgress(progress);
    }

    public String getSelectedValue() {
        return valueText.getText().toString();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }


    public void setUnit(String unit) {
        this.unit = unit;
    }
}
