/*
 * A bottom-anchored dialog that wraps an ExtSeekBar2 and a description label, and passes every
 * seek bar callback to one OnSeekBarListener. The views are looked up in onCreate, which Android
 * runs on the first show. Until show has been called, init, setMax and getMax therefore either do
 * nothing or report 0. Touches on the seekTouch area reach the bar through EditorUtils, and the
 * bar's tip text comes from the listener's getTipText.
 */
package com.cylerix.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.view.ExtSeekBar2;

import app.dialog2.AppDialog;
import app.media.EditorUtils;
import app.editor.log.DisplayUtil;

/**
 * 滚动条弹层
 */
public class SeekBarDialog extends AppDialog {
    /**
     * Null until onCreate runs, which is why init, setMax and getMax check it before use.
     */
    public ExtSeekBar2 seekBar;
    public TextView descView;
    public OnSeekBarListener listener;

    /**
     * Returns null instead of a dialog when the Activity context is finishing or destroyed, so
     * callers must check the result; a non-Activity context always gets a new dialog.
     */
    public static SeekBarDialog newInstance(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if ((activity.isFinishing()) || (activity.isDestroyed())) {
                return null;
            }
        }
        return new SeekBarDialog(context);
    }

    public SeekBarDialog(Context context) {
        super(context, R.style.DialogSeekBarStyle);
    }

    /**
     * Before onCreate the bar is still null, so the call is dropped and the progress and text are
     * not kept for later; call it after show. descView is not checked on its own because onCreate
     * sets both views together.
     */
    public void init(int progress, String desc) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
        descView.setText(desc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seekbar_dialog);
        descView = findViewById(R.id.tvDesc);
        seekBar = findViewById(R.id.sbTransitionTime);
        // Touches on the seekTouch view go to the bar. A null result from dispatchSeekBarTouch
        // counts as not consumed, so onTouch returns false and the event can reach other views.
        findViewById(R.id.seekTouch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 将触摸事件转交给滚动条
                Boolean dispatch = EditorUtils.dispatchSeekBarTouch(seekBar, event);
                return dispatch != null ? dispatch : false;
            }
        });
        // The bar asks formatTipText for its tip label, and formatTipText in turn asks the
        // listener.
        seekBar.setOnCustomListener(this::formatTipText);
        // Each callback is forwarded only if a listener is set when it fires, and the field is
        // read at that moment. A listener set after onCreate still takes effect.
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
        // Stays null when no listener is set, or when the listener returns null.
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

    public void setMax(int max) {
        if (seekBar != null) {
            seekBar.setMax(max);
        }
    }

    public int getMax() {
        if (seekBar != null) {
            return seekBar.getMax();
        }
        return 0;
    }

    /**
     * Showing first ensures onCreate has run before the window layout changes. With BOTTOM
     * gravity, params.y lifts the dialog off the bottom edge: for bottom 100 and dpToPx(24)
     * returning 48, y is 148 pixels. The decor view gets 10dp of left and right padding while the
     * width stays MATCH_PARENT.
     */
    public void show(int bottom) {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = bottom + DisplayUtil.dpToPx(24.0F);
        window.setGravity(android.view.Gravity.BOTTOM);
        int hpadding = DisplayUtil.dpToPx(10.0F);
        window.getDecorView().setPadding(hpadding, 0, hpadding, 0);
        window.setAttributes(params);
    }
}
