/*
 * A bottom-anchored tip dialog with a fixed unlock message and two pay buttons; each button
 * notifies an OnClickListener and then dismisses the dialog. getInstance sets the dim amount and
 * shows the dialog so that onCreate finds the views. It then lays out the window and calls
 * bindData, which needs those views.
 */
package com.cylerix.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylerix.R;

import app.core.common.graphics.GradientUtil;
import app.dialog2.AppDialog;
import app.editor.log.DisplayUtil;

/**
 * 模板 Vip 提示框
 */
public class VipTemplateTipDialog extends AppDialog implements View.OnClickListener {
    public TextView contentText;
    public View payVipButton;
    public VipTemplateTipDialog.OnClickListener listener;
    public Context context;
    public View payMoreButton;

    /**
     * Uses a dim amount of 0.8F.
     */
    public static VipTemplateTipDialog getInstance(Context context) {
        return getInstance(context, 0.8F);
    }

    /**
     * Returns null for a finishing or destroyed Activity. The dim amount is applied before show,
     * and the size and gravity after it.
     */
    public static VipTemplateTipDialog getInstance(Context context, float dimAmount) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if ((activity.isFinishing()) || (activity.isDestroyed())) {
                return null;
            }
        }
        VipTemplateTipDialog dialog = new VipTemplateTipDialog(context);
        Window window = dialog.getWindow();
        window.setDimAmount(dimAmount);
        // show runs onCreate, which assigns contentText and the two buttons that bindData then
        // changes.
        dialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(android.view.Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);
        dialog.bindData();
        return dialog;
    }

    public VipTemplateTipDialog(Context context) {
        super(context, R.style.DialogVipContent);
        this.context = context;
    }

    /**
     * Sets the unlock text and makes the text and both buttons visible, so onCreate must have run
     * first.
     */
    public void bindData() {
        contentText.setText(context.getResources().getString(R.string.template_txt_unlock1));
        contentText.setVisibility(View.VISIBLE);
        payVipButton.setVisibility(View.VISIBLE);
        payMoreButton.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is called before dismiss, and the dialog closes even when no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPayVip) {
            if (listener != null) {
                listener.onPayClick();
            }
            dismiss();
        } else if (v.getId() == R.id.btnPayMore) {
            if (listener != null) {
                listener.onPayMoreClick();
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_vip_pay_template_tip);
        payVipButton = findViewById(R.id.btnPayVip);
        payMoreButton = findViewById(R.id.btnPayMore);
        contentText = findViewById(R.id.tvContent);

        // The pay button gets a two-colour gradient built from these parsed colours; the dp values
        // are converted to pixels before they are passed to GradientUtil.
        int primary1 = Color.parseColor("#f0cf82");
        int primary2 = Color.parseColor("#ddb075");
        GradientUtil.setGradientBackground(payVipButton, new int[]{primary1, primary2}, DisplayUtil.dpToPx(8.0F),
                Color.parseColor("#ddb075"), DisplayUtil.dpToPx(0.0F), 0, 0);

        payVipButton.setOnClickListener(this);
        payMoreButton.setOnClickListener(this);
    }

    public void setOnClickListener(VipTemplateTipDialog.OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onPayClick();

        void onPayMoreClick();
    }
}
