/*
 * Bottom payment prompt with a primary button, whose label depends on a trial offer, and a second
 * button; each forwards its click to the nested listener. getInstance sets the dim amount and
 * shows the dialog, so onCreate inflates the layout, styles the primary button and registers this
 * class as click handler. It then sizes the window and binds the entity list. Neither button
 * dismisses the dialog, which is left to the listener.
 */
package com.cylerix.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.core.api.entities.WelraRelEntities;

import java.util.List;

import app.dialog2.AppDialog;
import app.core.common.graphics.GradientUtil;
import app.editor.log.DisplayUtil;

public class FrequencyPayTipDialog extends AppDialog implements View.OnClickListener {
    public TextView okButton;
    public TextView recoveryButton;
    public OnClickListener listener;
    public WelraRelEntities.Entities payEntity;

    public FrequencyPayTipDialog(Context context) {
        super(context, R.style.DialogVipContent);
    }

    public static FrequencyPayTipDialog getInstance(Context context, List<WelraRelEntities.Entities> list, float dimAmount) {
        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return null;
            }
        }
        FrequencyPayTipDialog dialog = new FrequencyPayTipDialog(context);
        Window window = dialog.getWindow();
        // The caller chooses how strongly the content behind the dialog is dimmed; it is set
        // before show.
        window.setDimAmount(dimAmount);
        dialog.show();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        dialog.bindData(list);
        return dialog;
    }

    public void bindData(List<WelraRelEntities.Entities> list) {
        // Only the first entry is used. A null or empty list leaves payEntity as it was, null on a
        // first bind, so the default label is shown.
        if (list != null && list.size() != 0) {
            payEntity = list.get(0);
        }
        if (payEntity != null && payEntity.payItem.trialDay > 0) {
            // A positive trialDay is formatted as a string into the trial text, so 7 becomes "7";
            // zero or a negative value falls back to the plain label.
            okButton.setText(getContext().getString(R.string.index_txt_trial, "" + payEntity.payItem.trialDay));
        } else {
            okButton.setText(getContext().getString(R.string.sticker_btn_use));
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves both buttons, which are told apart by view id.
        switch (v.getId()) {
            case R.id.btnOk:
                if (listener != null) {
                    listener.onTryClick();
                }
                break;
            case R.id.btnRecovery:
                if (listener != null) {
                    listener.onRecoveryClick();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_frequency_pay_guide_tip);
        okButton = findViewById(R.id.btnOk);
        recoveryButton = findViewById(R.id.btnRecovery);

        int[] colors = new int[]{
                Color.parseColor("#f0cf82"),
                Color.parseColor("#ddb075")
        };
        // Gives the primary button a two-colour gradient background, with sizes converted from dp
        // to pixels.
        GradientUtil.setGradientBackground(okButton, colors, DisplayUtil.dpToPx(12f), Color.parseColor("#ddb075"), DisplayUtil.dpToPx(14f), 0, 0);
        okButton.setOnClickListener(this);
        recoveryButton.setOnClickListener(this);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onTryClick();
        void onRecoveryClick();
    }
}
