/*
 * A RelativeLayout that inflates the seek bar dialog layout into itself and works like
 * SeekBarDialog without a window. Touches on seekTouch are handed to the ExtSeekBar2, every seek
 * bar callback goes to one OnSeekBarListener, and the tip text comes from that listener. The views
 * are wired in the constructor, so init and getMax work right after construction.
 */
package com.cylerix.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.view.ExtSeekBar2;

import app.media.EditorUtils;

/**
 * 滚动条布局
 */
public class SeekBarView extends RelativeLayout {
    public ExtSeekBar2 seekBar;
    public TextView descView;
    public OnSeekBarListener listener;

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the root attaches the layout's views as children, which lets
        // findViewById in initViews find them.
        LayoutInflater.from(context).inflate(R.layout.layout_seekbar_dialog, this);

        initViews();
    }

    /**
     * Runs from the constructor after inflation, so the fields and listeners are ready before any
     * caller can use the view.
     */
    public final void initViews() {
        descView = findViewById(R.id.tvDesc);
        seekBar = findViewById(R.id.sbTransitionTime);
        // A null result from dispatchSeekBarTouch is treated as not consumed, so onTouch returns
        // false.
        findViewById(R.id.seekTouch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 将触摸事件转交给滚动条
                Boolean dispatch = EditorUtils.dispatchSeekBarTouch(seekBar, event);
                return dispatch != null ? dispatch : false;
            }
        });
        seekBar.setOnCustomListener(this::formatTipText);
        // Callbacks reach the listener only if one is set when they fire, so setOnSeekBarListener
        // can be called at any time after construction.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    /**
     * 滚动条文本
     */
    private String formatTipText(int progress) {
        // Returns null when no listener is set.
        String customText = null;
        if (listener != null) {
            customText = listener.getTipText(seekBar, progress);
        }
        return customText;
    }

    public static interface OnSeekBarListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);

        String getTipText(SeekBar seekBar, int progress);
    }

    public void setOnSeekBarListener(OnSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * seekBar is null here only if the inflated layout has no sbTransitionTime view; in that case
     * nothing is set.
     */
    public void init(int progress, String desc) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
        descView.setText(desc);
    }

    /**
     * Returns 0 when no bar was found, so a 0 result can mean either a bar with max 0 or no bar at
     * all.
     */
    public int getMax() {
        if (seekBar != null) {
            return seekBar.getMax();
        }
        return 0;
    }
}
