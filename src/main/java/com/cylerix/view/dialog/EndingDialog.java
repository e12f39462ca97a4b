/*
 * Full-screen, immersive end-of-flow dialog with a title, a VIP row, an ad row and a close icon.
 * showDialog shows the dialog first, which runs onCreate to set the system bar flags, inflate the
 * layout, find the views and bind the click handlers, and then stretches the window to the screen
 * height. The text setters and setCloseShow use views found in onCreate, so they only work after
 * show. The setters return the dialog so calls can be chained.
 */
package com.cylerix.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.R;

import app.dialog2.AppDialog;
import app.editor.log.DisplayUtil;

/**
 * 全屏结束弹框
 */
public class EndingDialog extends AppDialog {

    public ClickCallBack callBack;
    public ImageView closeIcon;
    public TextView titleText;
    public TextView vipText;
    public TextView vipSubText;
    public TextView adText;
    public LinearLayout vipLayout;
    public LinearLayout adLayout;

    public EndingDialog(Context context) {
        super(context, R.style.EndDialogStyle);
    }

    /**
     * Sizes the window only after show(), centred, with the height set to the screen height in
     * pixels rather than MATCH_PARENT.
     */
    public static EndingDialog showDialog(Context context) {
        EndingDialog dialog = new EndingDialog(context);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtil.getScreenHeight();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*
        下面代码实现全面屏效果，去掉状态栏和导航栏
         */
        View decorView = getWindow().getDecorView();
        // The flags go on the decor view before super.onCreate. Sticky immersive mode lets
        // swiped-in bars show only briefly, and the LAYOUT_ flags lay content out as if the bars
        // were absent, so it does not jump when they reappear.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ending);
        initViews();
        initListeners();
    }

    public final void initViews() {
        closeIcon = findViewById(R.id.iv_close);
        titleText = findViewById(R.id.tv_title);
        vipText = findViewById(R.id.tv_vip_text);
        vipSubText = findViewById(R.id.tv_vip_sub_text);
        adText = findViewById(R.id.tv_ad_text);
        vipLayout = findViewById(R.id.ll_vip);
        adLayout = findViewById(R.id.ll_ad);
    }

    public final void initListeners() {
        // Close only dismisses; the callback is not told.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The VIP and ad rows do not dismiss the dialog themselves; the dialog is passed along so
        // the callback can dismiss it.
        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onVipClick(EndingDialog.this);
                }
            }
        });
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onAdClick(EndingDialog.this);
                }
            }
        });
    }


    public EndingDialog setTvTitle(String text) {
        titleText.setText(text);
        return this;
    }

    public EndingDialog setTvVipSubText(String text) {
        vipSubText.setText(text);
        return this;
    }

    public EndingDialog setTvVipText(String text) {
        vipText.setText(text);
        return this;
    }

    public EndingDialog setTvAdText(String text) {
        adText.setText(text);
        return this;
    }

    /**
     * GONE removes the icon from the layout rather than leaving an empty gap.
     */
    public void setCloseShow(boolean show) {
        closeIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public EndingDialog setOnClickCallBack(ClickCallBack callBack) {
        this.callBack = callBack;
        return this;
    }


    public interface ClickCallBack {
        void onVipClick(EndingDialog dialog);

        void onAdClick(EndingDialog dialog);
    }
}
