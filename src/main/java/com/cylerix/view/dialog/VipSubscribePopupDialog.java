/*
 * A centered popup that cannot be cancelled by the user; it shows a title chosen by an integer
 * benefit type above a shared body text. It reports Try, More and close taps back with that
 * benefit type. getInstance builds, shows, lays out and binds the dialog in one call. bindData
 * must run after show because the text views are looked up in onCreate, which the first show runs.
 */
package com.cylerix.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.R;

import app.dialog2.AppDialog;

/**
 * vip订阅弹窗
 */
public class VipSubscribePopupDialog extends AppDialog implements View.OnClickListener {
    public TextView contentText;
    public VipSubscribePopupDialog.OnClickListener listener;
    public Context context;
    public AppCompatImageView closeButton;
    public TextView titleText;
    /**
     * Starts at 13, so taps before bindData report 13; bindData overwrites it.
     */
    public int benefitType = 13; // 对应的业务类型

    /**
     * Delegates with a dim amount of 0.8F.
     */
    public static VipSubscribePopupDialog getInstance(Context context, int benefitType) {
        return getInstance(context, benefitType, 0.8F);
    }

    /**
     * Returns null when the Activity context is finishing or destroyed; otherwise the returned
     * dialog is already showing. The back key and outside touches do not close it, so closing
     * depends on the listener.
     */
    public static VipSubscribePopupDialog getInstance(Context context, int benefitType, float dimAmount) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if ((activity.isFinishing()) || (activity.isDestroyed())) {
                return null;
            }
        }
        VipSubscribePopupDialog dialog = new VipSubscribePopupDialog(context);
        Window window = dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // show runs onCreate, which sets titleText and contentText; if bindData ran first it would
        // throw a NullPointerException on those fields.
        dialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Centered, full width and wrapped height, with the decor view padding cleared so the
        // content spans the whole window width.
        window.setGravity(android.view.Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);
        dialog.bindData(benefitType);
        return dialog;
    }

    public VipSubscribePopupDialog(Context context) {
        super(context, R.style.VipSubscribeDialogStyle);
        this.context = context;
    }

    /**
     * Each listed type sets its own title string and the same index_txt_vipbenefits1 body. Types
     * 77 and 203 share a title, as do 30 and 78. Any unlisted value, such as 0, leaves both texts
     * unchanged but is still stored and later passed to the listener. Example: bindData(78) shows
     * the vip_txt_font title and makes every tap report 78.
     */
    public void bindData(int benefitType) {
        this.benefitType = benefitType;

        switch (benefitType) {
            case 13:
                titleText.setText(context.getResources().getString(R.string.vip_txt_5minute));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 14://美容
                titleText.setText(context.getResources().getString(R.string.vip_txt_beauty));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 201://涂鸦
                titleText.setText(context.getResources().getString(R.string.vip_txt_graffiti));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 19://特效
                titleText.setText(context.getResources().getString(R.string.vip_txt_effect));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 20://转场
                titleText.setText(context.getResources().getString(R.string.vip_txt_transitions));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 84://关键帧
                titleText.setText(context.getResources().getString(R.string.index_txt_key));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 38://马赛克
                titleText.setText(context.getResources().getString(R.string.vip_txt_mosaic));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 77://更换背景
            case 203:
                titleText.setText(context.getResources().getString(R.string.vip_txt_background));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 204://水印
                titleText.setText(context.getResources().getString(R.string.vip_txt_watermark));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 30://字体
            case 78:
                titleText.setText(context.getResources().getString(R.string.vip_txt_font));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 202:
                titleText.setText(context.getResources().getString(R.string.vip_txt_tips9));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 55://风格
                titleText.setText(context.getResources().getString(R.string.vip_txt_style));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
            case 31://贴纸
                titleText.setText(context.getResources().getString(R.string.vip_txt_sticker));
                contentText.setText(context.getResources().getString(R.string.index_txt_vipbenefits1));
                break;
        }
    }


    /**
     * All three buttons only notify the listener with the current benefitType. None of them calls
     * dismiss here, so closing the dialog is left to the listener, including for the close button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvTry) {
            if (listener != null) {
                listener.onTryClick(benefitType);
            }
        } else if (v.getId() == R.id.tvMore) {
            if (listener != null) {
                listener.onMoreClick(benefitType);
            }
        } else if (v.getId() == R.id.ivVipClose) {
            if (listener != null) {
                listener.onDismiss(benefitType);
            }
        }
    }

    /**
     * Views are looked up and click handlers attached here; this runs on the first show, before
     * getInstance calls bindData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vip_dialog);
        closeButton = findViewById(R.id.ivVipClose);
        ImageView topImage = findViewById(R.id.ivTop);
        titleText = findViewById(R.id.tvTitle);
        contentText = findViewById(R.id.tvContent);


        findViewById(R.id.tvTry).setOnClickListener(this);
        findViewById(R.id.tvMore).setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void setOnClickListener(VipSubscribePopupDialog.OnClickListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {

    }


    /**
     * Every method receives the benefitType last stored by bindData, or 13 if bindData has not
     * run.
     */
    public interface OnClickListener {
        void onDismiss(int benefitType);

        void onTryClick(int benefitType);

        void onMoreClick(int benefitType);
    }
}
