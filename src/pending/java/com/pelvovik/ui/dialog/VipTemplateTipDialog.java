/*
 * A bottom-anchored prompt that asks the user to unlock templates through VIP and offers a pay
 * button and a "more" button. getInstance shows the dialog so onCreate can find the views, then
 * stretches the window to full width at the bottom and calls bindData. bindData sets a fixed
 * unlock message and makes the text and both buttons visible. Either button notifies the optional
 * listener and then dismisses the dialog.
 */
package com.pelvovik.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvovik.R;

import lib.common.util.DensityUtils;
import lib.core.app.ui.dialog.BaseDialog;
import lib.core.app.view.ViewBackgroundUtils;

public class VipTemplateTipDialog extends BaseDialog implements View.OnClickListener {
    public Context context;
    public View payVipBtn;
    public View payMoreBtn;
    public TextView contentText;
    public OnClickListener clickListener;

    public VipTemplateTipDialog(Context context) {
        super(context, R.style.DialogVipContent);
        this.context = context;
    }

    /**
     * Shortcut that uses a dim amount of 0.8f.
     */
    public static VipTemplateTipDialog getInstance(Context context) {
        return getInstance(context, 0.8f);
    }

    /**
     * Returns null when the Activity is finishing or destroyed, so callers must check for null
     * before setting a listener.
     */
    public static VipTemplateTipDialog getInstance(Context context, float dim) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        VipTemplateTipDialog dialog = new VipTemplateTipDialog(context);
        Window window = dialog.getWindow();
        window.setDimAmount(dim); // 透明度
        dialog.show();
        // Applied after show(): full width, content height, pinned to the bottom, with the decor
        // padding removed.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(layoutParams);
        dialog.bindData();
        return dialog;
    }

    /**
     * Takes no input and always sets the same message. It depends on onCreate having run, or the
     * view fields are null.
     */
    public void bindData() {
        contentText.setText(context.getResources().getString(R.string.template_txt_unlock1));
        contentText.setVisibility(View.VISIBLE);
        payVipBtn.setVisibility(View.VISIBLE);
        payMoreBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each button calls its own callback, when a listener is set, and then always dismisses
        // the dialog.
        int id = v.getId();
        if (id == R.id.btnPayVip) {
            if (clickListener != null) {
                clickListener.onPayClick();
            }
            dismiss();
        } else if (id == R.id.btnPayMore) {
            if (clickListener != null) {
                clickListener.onPayMoreClick();
            }
            dismiss();
        }
    }

    /**
     * Only the pay button gets the gradient background with an 8dp corner radius; the "more"
     * button keeps the look from its layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_vip_pay_template_tip);
        payVipBtn = findViewById(R.id.btnPayVip);
        payMoreBtn = findViewById(R.id.btnPayMore);
        contentText = (TextView) findViewById(R.id.tvContent);

        int[] array = {Color.parseColor("#f0cf82"), Color.parseColor("#ddb075")};
        ViewBackgroundUtils.setGradientBackground(payVipBtn, array, DensityUtils.dp2px(8), Color.parseColor("#ddb075"), DensityUtils.dp2px(0), 0, 0);

        payVipBtn.setOnClickListener(this);
        payMoreBtn.setOnClickListener(this);

    }

    /**
     * The listener is stored only; it is read when a button is clicked.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public interface OnClickListener {
        void onPayClick();

        void onPayMoreClick();
    }
}
