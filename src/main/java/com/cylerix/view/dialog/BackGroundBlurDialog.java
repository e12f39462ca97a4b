/*
 * Shows a bottom-anchored, non-cancelable sheet with a blur seek bar and reports the user's choice
 * through the nested OnClickListener. getInstance builds and shows the dialog, then sizes the
 * window and calls bindData. The first show() runs onCreate, which inflates the layout and looks
 * up seekBar and blurLayout, so bindData can then set the initial progress and wire the listeners.
 * Dragging reports the progress as a fraction through onBlur, and the confirm and cancel icons
 * call onSure or onDismiss before dismissing.
 */
package com.cylerix.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.view.ExtSeekBar2;

import app.dialog2.AppDialog;
import app.media.EditorUtils;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

public class BackGroundBlurDialog extends AppDialog {
    public Context context;

    public BackGroundBlurDialog(Context context) {
        super(context, R.style.DialogSpeechContent);
        this.context = context;
    }

    public LinearLayout blurLayout;
    public ExtSeekBar2 seekBar;
    public OnClickListener listener;

    /**
     * Returns null without creating anything when the context is an Activity that is finishing or
     * destroyed; any other context, including a non-Activity one, goes through.
     */
    public static BackGroundBlurDialog getInstance(Context context, int blurProgress) {
        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return null;
            }
        }
        BackGroundBlurDialog dialog = new BackGroundBlurDialog(context);
        Window window = dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // show() must come before bindData, because the views are only looked up in onCreate,
        // which the first show() triggers.
        dialog.show();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is 120dp plus a fifth of the screen width; on a 1080 px wide screen that adds 216
        // px to the 120dp conversion.
        lp.height = (int) DisplayUtil.dpToPx(120) + DisplayUtil.getScreenWidth() / 5;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        dialog.bindData(context, blurProgress);
        return dialog;
    }

    public void bindData(Context context, int blurProgress) {
        // Applied before the change listener is attached, and in any case with fromUser false, so
        // the initial value never reaches onBlur.
        seekBar.setProgress(blurProgress);
        initListeners();
    }

    public final void initListeners() {
        findViewById(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSure();
                }
                dismiss();
            }
        });
        findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
                dismiss();
            }
        });
        // Touches on the surrounding layout are forwarded to the seek bar
        blurLayout.setOnTouchListener((v, ev) -> {
            Boolean dispatch = EditorUtils.dispatchSeekBarTouch(seekBar, ev);
            // The touch is consumed only when the helper returns Boolean.TRUE; null or false lets
            // the event pass on.
            return dispatch != null && dispatch;
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported; programmatic setProgress calls are ignored here.
                if (fromUser) {
                    UiLogger.logLink("blurValue = " + progress);
                    if (listener != null) {
                        // Divides the progress by 100, so progress 40 is reported as 0.4.
                        listener.onBlur(1f * progress / 100f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_background_blur_view);
        seekBar = findViewById(R.id.sb_blur);
        blurLayout = findViewById(R.id.ll_blur);
        TextView tvBootomTitle = findViewById(R.id.tvBottomTitle);
        tvBootomTitle.setText(context.getResources().getString(R.string.index_txt_adjustment));
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * onSure and onDismiss fire just before the dialog closes; onBlur fires on each user move of
     * the bar.
     */
    public interface OnClickListener {
        void onSure();
        void onDismiss();
        void onBlur(float blur);
    }
}
