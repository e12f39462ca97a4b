/*
 * Uses the same label, ruler, centre marker and background stack as ScrollSpeedViewGroup, but
 * around ScrollView, whose int index it turns into a label value by multiplying it by stepValue.
 * init reads the values from setBeginEndValue and setUnit when it builds the children, so it has
 * to come after them. Before init, setProgress is dropped and getSelectedValue fails on the null
 * label.
 */
package com.cylerix.view.scaleview;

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

import com.cylerix.R;

import java.text.DecimalFormat;

/**
 * 自定义滚动刻度尺组视图
 */
public class ScrollViewGroup extends FrameLayout {

    private TextView label;
    private ScrollView scrollView;
    private float beginValue = 0f; // 开始值
    private float endValue = 100f;// 结束值
    /**
     * Value per index step; the label shows progress * stepValue.
     */
    private float stepValue = 1; // 平均值
    private String unit = "";// 单位
    private boolean useDecimal = false; // 是否使用小数点
    /**
     * One decimal with the default half-even rounding. For example, 7 * 0.25 = 1.75 shows as 1.8.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private OnScrollListener listener;
    private int currentIndex;

    public ScrollViewGroup(Context context) {
        super(context);
    }

    public ScrollViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 加载ScrollView
     */
    public void init() {
        this.removeAllViews();

        label = new TextView(getContext());
        label.setText("0.0");
        label.setTextColor(getContext().getResources().getColor(R.color.c5));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        addView(label, params);

        Log.e("=========","11 avgValue:"+stepValue);

        // ScrollView receives the begin, end and step values as they stand at this point.
        scrollView = new ScrollView(getContext(), beginValue, endValue, stepValue, new OnScrollListener() {
            @Override
            public void onScroll(int progress) {
                // Without decimals the product is truncated toward zero, so 7 * 0.5 shows as 3.
                // beginValue plays no part in the label value.
                label.setText(String.valueOf(useDecimal ? decimalFormat.format(progress*stepValue) : (int) (progress*stepValue)) + unit);
                if (listener != null) {
                    // Only updated when a listener is set.
                    currentIndex = progress;
                    listener.onScroll(progress);
                }
            }
        });
        addView(scrollView);

        ScrollViewCenter viewCenter = new ScrollViewCenter(getContext());
        addView(viewCenter, params);

        View bg = LayoutInflater.from(getContext()).inflate(R.layout.item_scrollview_bg, null);
        addView(bg);
    }

    /**
     * 操作数据
     */
    public void setBeginEndValue(float beginValue, float endValue, float avgValue, boolean useDecimal) {
        this.beginValue = beginValue;
        this.endValue = endValue;
        // avgValue becomes stepValue, the per-index multiplier for the label.
        this.stepValue = avgValue;
        this.useDecimal = useDecimal;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setProgress(int progress) {
        if (scrollView != null) {
            scrollView.setProgress(progress);
        }
    }

    /**
     * 获取标签值
     *
     * @return 标签值
     */
    public String getSelectedValue() {
        return label.getText().toString();
    }
}
