/*
 * A centred VIP subscription prompt. Its title is chosen from an int mode that stands for the
 * feature being offered, and its content line is the same benefits string for every listed mode.
 * getInstance turns off back-press and outside-touch cancelling, shows the dialog so onCreate
 * finds the text views, sizes the window and then binds the mode. The three buttons pass the
 * current mode to an optional OnClickListener. onClick never calls dismiss, so closing the dialog,
 * including from the close icon, is left to the listener.
 */
package com.pelvovik.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelvovik.R;

import lib.core.app.ui.dialog.BaseDialog;

/**
 * 订阅弹窗
 */
public class VipSubscribePopupDialog extends BaseDialog implements View.OnClickListener {
    public Context context;
    /**
     * Stays 13 until bindData replaces it; the click callbacks report whatever value is held here.
     */
    public int mode = 13;
    public OnClickListener clickListener;
    public TextView titleText, contentText;
    public AppCompatImageView closeBtn;

    public VipSubscribePopupDialog(Context context) {
        super(context, R.style.DialogAnimAlpha);
        this.context = context;
    }

    /**
     * Shortcut that passes 0.8f as the dim argument.
     */
    public static VipSubscribePopupDialog getInstance(Context context, int mode) {
        return getInstance(context, mode, 0.8f);
    }

    /**
     * Returns null for an Activity that is finishing or destroyed. Callers must check for null
     * before setting the listener.
     */
    public static VipSubscribePopupDialog getInstance(Context context, int mode, float dim) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        VipSubscribePopupDialog dialog = new VipSubscribePopupDialog(context);
        Window window = dialog.getWindow();
        // With both cancel paths off, the back key and outside touches do nothing, and only the
        // listener's reaction to the buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width and content height, centred on screen with no decor padding.
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(layoutParams);
        dialog.bindData(mode);
        return dialog;
    }

    /**
     * The mode is stored before the switch, so it is kept even when it matches no case. In that
     * case the title and content keep their text from the layout. Modes 30 and 78 share the font
     * title, and modes 77 and 203 share the background title. For example, bindData(78) sets the
     * font title and the common benefits text.
     */
    public void bindData(int mode) {
        this.mode = mode;
        switch (mode) {
            case 13:
                titleText.setText(context.getResources().getString(R.string.vip_txt_5minute));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 201:
                titleText.setText(context.getResources().getString(R.string.vip_txt_graffiti));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 38:
                titleText.setText(context.getResources().getString(R.string.vip_txt_mosaic));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 202:
                titleText.setText(context.getResources().getString(R.string.vip_txt_tips9));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 19:
                titleText.setText(context.getResources().getString(R.string.vip_txt_effect));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 20:
                titleText.setText(context.getResources().getString(R.string.vip_txt_transitions));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 30:
            case 78:
                titleText.setText(context.getResources().getString(R.string.vip_txt_font));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 31:
                titleText.setText(context.getResources().getString(R.string.vip_txt_sticker));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 77:
                titleText.setText(context.getResources().getString(R.string.vip_txt_background));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 14:
                titleText.setText(context.getResources().getString(R.string.vip_txt_beauty));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 203:
                titleText.setText(context.getResources().getString(R.string.vip_txt_background));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 55:
                titleText.setText(context.getResources().getString(R.string.vip_txt_style));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 204:
                titleText.setText(context.getResources().getString(R.string.vip_txt_watermark));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 84:
                titleText.setText(context.getResources().getString(R.string.index_txt_key));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // No branch here dismisses the dialog; each branch only reports the stored mode to the
        // listener if one is set.
        if (id == R.id.tvTry) {
            if (clickListener != null) {
                clickListener.onTryClick(mode);
            }
        } else if (id == R.id.tvMore) {
            if (clickListener != null) {
                clickListener.onMoreClick(mode);
            }
        } else if (id == R.id.ivVipClose) {
            if (clickListener != null) {
                clickListener.onDismiss(mode);
            }
        }
    }

    /**
     * titleText and contentText are assigned here, so bindData would fail with a
     * NullPointerException if it ran before show() had created the dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vip_dialog);
        closeBtn = (AppCompatImageView) findViewById(R.id.ivVipClose);

        ImageView topView = (ImageView) findViewById(R.id.ivTop);

        titleText = (TextView) findViewById(R.id.tvTitle);
        contentText = (TextView) findViewById(R.id.tvContent);

        findViewById(R.id.tvTry).setOnClickListener(this);
        findViewById(R.id.tvMore).setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    public void setMode(int mode) {
    }

    /**
     * Read at click time, so it may be set after getInstance returns.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    /**
     * Every callback receives the mode that was last bound, so one listener can serve several
     * features.
     */
    public interface OnClickListener {
        void onTryClick(int mode);

        void onMoreClick(int mode);

        void onDismiss(int mode);
    }
}
