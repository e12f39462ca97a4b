/*
 * Stacks a value label, a ScrollSpeedView, a centre marker and an inflated background in a
 * FrameLayout. It relays the ruler's seek callbacks to an outside listener and shows the current
 * value in the label. Callers set values with setBeginEndValue and setUnit, then call init, which
 * builds the children from those fields. Before init, setProgress is dropped, and the getters fail
 * on null children. The ruler's tick labels keep the unit passed at init, while the label suffix
 * reads unit on every callback.
 */
package com.cylerix.view.scaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.R;

import java.text.DecimalFormat;

import app.editor.log.UiLogger;

/**
 * 自定义滚动刻度尺组视图
 */
public class ScrollSpeedViewGroup extends FrameLayout {

    private float beginValue = 0f; // 开始值
    private float endValue = 100f;// 结束值
    private int count = 10; // 平均数量
    private String unit = "";// 单位
    private int initialProgress = 0;
    private boolean useDecimal = true;

    private ScrollSpeedView speedView;
    private TextView label;
    private OnSpeedScrollListener listener;

    public ScrollSpeedViewGroup(Context context) {
        super(context);
        new DecimalFormat("0.0");
    }

    public ScrollSpeedViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new DecimalFormat("0.0");
    }

    public ScrollSpeedViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new DecimalFormat("0.0");
    }


    /**
     * 加载ScrollView
     */
    public void init() {
        // Clears the earlier children, so init can run again with new values without stacking a
        // second ruler.
        this.removeAllViews();

        label = new TextView(getContext());
        label.setText("0.0");
        label.setTextColor(getContext().getResources().getColor(R.color.c5));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        addView(label, params);

        // Arguments map by position: beginValue to baseSpeed, endValue to maxSpeed, count to
        // stepBase, initialProgress to stageCount. So count 10 with initialProgress 2 builds a
        // 91-tick ruler.
        speedView = new ScrollSpeedView(getContext(), beginValue, endValue, count, initialProgress, unit, new OnSpeedScrollListener() {
            @Override
            public void onSeek(float progress, int max, int index) {
                // Float.toString formatting is used when decimals are enabled, so 2 shows as "2.0"
                // followed by the unit; otherwise the value is rounded to a whole number.
                label.setText(formatValue(progress) + unit);
                if (listener != null) {
                    listener.onSeek(progress, max, index);
                }
            }

            @Override
            public void onSeekEnd(float progress, int max, int index) {
                // Logs the value together with the index recomputed through getSpeedValueToIndex.
                UiLogger.logLink("####################### onScroll:progress:" + progress + " ,toIndex:" + speedView.getSpeedValueToIndex(progress));
                label.setText(formatValue(progress) + unit);
                if (listener != null) {
                    listener.onSeekEnd(progress, max, index);
                }
            }

            @Override
            public void onSeekStart(float progress, int max, int index) {
                // Only forwards the call; the label keeps the last value.
                if (listener != null) {
                    listener.onSeekStart(progress, max, index);
                }
            }
        });
        addView(speedView);


        ScrollViewCenter viewCenter = new ScrollViewCenter(getContext());
        // Uses the same top, centre-horizontal params as the label, placing the marker over the
        // ruler's centre, where the current tick sits.
        addView(viewCenter, params);

        // FrameLayout draws later children on top, so this background covers the ruler and the
        // marker.
        View bg = LayoutInflater.from(getContext()).inflate(R.layout.item_scrollview_bg, null);
        addView(bg);
    }

    /**
     * 操作数据
     */
    public void setBeginEndValue(float beginValue, float endValue, int count, int initialProgress, boolean useDecimal) {
        this.beginValue = beginValue;
        this.endValue = endValue;
        this.initialProgress = initialProgress;
        this.count = count;
        this.useDecimal = useDecimal;
    }

    private String formatValue(float progress) {
        // Math.round rounds halves up, so 2.5 shows as 3.
        return useDecimal ? String.valueOf(progress) : String.valueOf(Math.round(progress));
    }

    public void setOnScrollListener(OnSpeedScrollListener listener) {
        this.listener = listener;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    public void setProgress(int progress) {
        // speedView is null until init, so an earlier call is dropped.
        if (speedView != null) {
            speedView.setProgress(progress);
        }
    }

    /**
     * 获取标签值
     *
     * @return 标签值
     */
    public String getSelectedValue() {
        // Returns the label text with the unit. label is null before init.
        return label.getText().toString();
    }

    /**
     * 跳到对应速度的index
     *
     * @param  val 对应速度值
     * @return     滚动索引值
     */
    public int getSpeedValueToIndex(float val) {
        // Needs init first; speedView is null before it.
        return speedView.getSpeedValueToIndex(val);
    }

    /**
     * 速度对应刻度上的值
     *
     * @param  index 索引值
     * @return       对应刻度值
     */
    public float getSpeedValueToProgress(int index) {
        return speedView.getSpeedValueToProgress(index);
    }
}
