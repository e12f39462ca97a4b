/*
 * A bottom-anchored dialog about speech time that offers pay, "more" and try buttons. getInstance
 * creates it and calls show() before bindData, because the views bindData uses are only looked up
 * in onCreate. bindData chooses which buttons are visible from four inputs: the account's speech
 * time, the given limit, VIP status and a "key_speech_is_time_end" flag in ConfigMng. The first
 * bind sets that flag, so every later bind takes the second branch. Clicks go to an optional
 * OnClickListener, and every button except the memo view also dismisses the dialog.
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

import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.pelvovik.R;

import lib.common.util.DensityUtils;
import lib.core.app.ui.dialog.BaseDialog;
import lib.core.app.view.ViewBackgroundUtils;
import lib.editor.util.TimeUtils;

import java.util.List;

public class VipSpeechTipDialog extends BaseDialog implements View.OnClickListener {
    public Context context;
    public int limit;
    public int pageType;
    public View memoView;
    public View memoView2;
    public View payMoreOneBtn;
    public View goBtn;
    public TextView goBtn2;
    public View payVipBtn;
    public View payMoreBtn;
    public List<WelraRelEntities.Entities> payEntities;
    public View memoLayout;
    public TextView contentText;
    public OnClickListener clickListener;

    public VipSpeechTipDialog(Context context) {
        super(context, R.style.DialogVipContent);
        this.context = context;
    }

    /**
     * Returns null when the context is an Activity that is finishing or destroyed, so callers must
     * check for null. Contexts that are not an Activity skip this check.
     */
    public static VipSpeechTipDialog getInstance(Context context, List<WelraRelEntities.Entities> entities, int limit, float dim, int pageType) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        VipSpeechTipDialog dialog = new VipSpeechTipDialog(context);
        Window window = dialog.getWindow();
        window.setDimAmount(dim); // 透明度
        dialog.show();
        // The window spans the full width, wraps its content height and sits at the bottom, with
        // the decor padding removed so it reaches the screen edges.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(layoutParams);
        dialog.bindData(entities, limit, pageType);
        return dialog;
    }

    /**
     * Shortcut that passes 0.8f as the dim amount.
     */
    public static VipSpeechTipDialog getInstance(Context context, List<WelraRelEntities.Entities> entities, int limit, int pageType) {
        return getInstance(context, entities, limit, 0.8f, pageType);
    }

    /**
     * Stores the inputs and then toggles visibility only, so it must run after onCreate has found
     * the views. Otherwise every view field is still null.
     */
    public void bindData(List<WelraRelEntities.Entities> payEntities, int limit, int pageType) {
        this.payEntities = payEntities;
        this.limit = limit;
        this.pageType = pageType;
        if (payEntities != null && payEntities.size() != 0) {
            WelraRelEntities.Entities entities = payEntities.get(0);
        }
        // The raw value is used for the 60 checks below; only the limit comparison goes through
        // convertTime.
        int time = CoreService.getInstance().getAccountModule().getSpeechTime();
        // The memo layout is shown only until the flag has been stored once
        if (!ConfigMng.getInstance().getBoolean("key_speech_is_time_end", false)) {
            memoLayout.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            // Example: if convertTime returns 5 and the limit is 5, then 5 >= 5, so only the go
            // button and the second memo view are shown.
            int inputTime = TimeUtils.convertTime(time);
            if (inputTime >= this.limit) {
                payMoreOneBtn.setVisibility(View.GONE);
                goBtn.setVisibility(View.VISIBLE);
                payVipBtn.setVisibility(View.GONE);
                payMoreBtn.setVisibility(View.GONE);

                memoView2.setVisibility(View.VISIBLE);
            } else {
                // The non-VIP path reports an event chosen by pageType: 34 and 44 each have their
                // own event name, and any other value reports the text event.
                if (!CoreService.getInstance().getAccountModule().isVip()) {
                    // 买会员
                    if (pageType == 34) {
                        AgentEvent.report("teleprompter_vippopout");
                    } else if (pageType == 44) {
                        AgentEvent.report("identifyrecord_vippopout");
                    } else {
                        AgentEvent.report("identifytext_vippopout");
                    }
                    payMoreOneBtn.setVisibility(View.GONE);
                    goBtn.setVisibility(View.GONE);
                    payVipBtn.setVisibility(View.VISIBLE);
                    payMoreBtn.setVisibility(View.VISIBLE);

                    memoView2.setVisibility(View.VISIBLE);
                    // goBtn2 is shown only when the raw time is at least 60. For example, 59 hides
                    // it and 60 shows it.
                    if (time < 60) {
                        goBtn2.setVisibility(View.GONE);
                    } else {
                        goBtn2.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A VIP user who is under the limit sees only the single "pay more" button,
                    // and the second memo view is hidden.
                    payMoreOneBtn.setVisibility(View.VISIBLE);
                    goBtn.setVisibility(View.GONE);
                    payVipBtn.setVisibility(View.GONE);
                    payMoreBtn.setVisibility(View.GONE);

                    memoView2.setVisibility(View.GONE);
                }
            }

            // The flag is written in every sub-branch of the first bind, so any later bind, even
            // from a new dialog, shows the content text instead of the memo layout.
            ConfigMng.getInstance().putBoolean("key_speech_is_time_end", true);
            ConfigMng.getInstance().apply();
        } else {
            // On later binds the go button stays hidden for both VIP and non-VIP users; only
            // goBtn2 can offer the try action, under the same 60 rule.
            memoLayout.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            if (!CoreService.getInstance().getAccountModule().isVip()) {
                if (pageType == 34) {
                    AgentEvent.report("teleprompter_vippopout");
                } else if (pageType == 44) {
                    AgentEvent.report("identifyrecord_vippopout");
                } else {
                    AgentEvent.report("identifytext_vippopout");
                }

                contentText.setText(context.getResources().getString(R.string.speech_txt_tips1));

                payMoreOneBtn.setVisibility(View.GONE);
                goBtn.setVisibility(View.GONE);
                payVipBtn.setVisibility(View.VISIBLE);
                payMoreBtn.setVisibility(View.VISIBLE);
            } else {
                contentText.setText(context.getResources().getString(R.string.speech_txt_tips2));

                payMoreOneBtn.setVisibility(View.VISIBLE);
                goBtn.setVisibility(View.GONE);
                payVipBtn.setVisibility(View.GONE);
                payMoreBtn.setVisibility(View.GONE);
            }
            // The label is replaced here only. On the first-bind path goBtn2 keeps the text from
            // the layout.
            goBtn2.setText(context.getResources().getString(R.string.speech_txt_continue));
            if (time < 60) {
                goBtn2.setVisibility(View.GONE);
            } else {
                goBtn2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Two buttons share each callback: btnGo and btnGo2 both call onTryClick, and
        // btnPayMoreOne and btnPayMore both call onPayMoreClick. Only the memo view leaves the
        // dialog open.
        int id = v.getId();
        if (id == R.id.tvSpeechMemo) {
            if (clickListener != null) {
                clickListener.onShowVipMemoClick();
            }

        } else if (id == R.id.btnPayMoreOne) {
            if (clickListener != null) {
                clickListener.onPayMoreClick();
            }
            dismiss();
        } else if (id == R.id.btnGo) {
            if (clickListener != null) {
                clickListener.onTryClick();
            }
            dismiss();
        } else if (id == R.id.btnGo2) {
            if (clickListener != null) {
                clickListener.onTryClick();
            }
            dismiss();
        } else if (id == R.id.btnPayVip) {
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
     * Finds the views and gives four buttons the same two-colour gradient with an 8dp corner
     * radius. payMoreBtn keeps the background from its layout, and memoView2 gets no click
     * listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_vip_pay_speech_tip);
        memoView = findViewById(R.id.tvSpeechMemo);
        memoView2 = findViewById(R.id.tvSpeechMemo2);
        payMoreOneBtn = findViewById(R.id.btnPayMoreOne);
        goBtn = findViewById(R.id.btnGo);
        goBtn2 = (TextView) findViewById(R.id.btnGo2);
        payVipBtn = findViewById(R.id.btnPayVip);
        payMoreBtn = findViewById(R.id.btnPayMore);
        memoLayout = findViewById(R.id.llMemo);
        contentText = (TextView) findViewById(R.id.tvContent);


        int[] array = {Color.parseColor("#f0cf82"), Color.parseColor("#ddb075")};
        ViewBackgroundUtils.setGradientBackground(payMoreOneBtn, array, DensityUtils.dp2px(8), Color.parseColor("#ddb075"), DensityUtils.dp2px(0), 0, 0);
        ViewBackgroundUtils.setGradientBackground(goBtn, array, DensityUtils.dp2px(8), Color.parseColor("#ddb075"), DensityUtils.dp2px(0), 0, 0);
        ViewBackgroundUtils.setGradientBackground(goBtn2, array, DensityUtils.dp2px(8), Color.parseColor("#ddb075"), DensityUtils.dp2px(0), 0, 0);
        ViewBackgroundUtils.setGradientBackground(payVipBtn, array, DensityUtils.dp2px(8), Color.parseColor("#ddb075"), DensityUtils.dp2px(0), 0, 0);


        memoView.setOnClickListener(this);
        payMoreOneBtn.setOnClickListener(this);
        goBtn.setOnClickListener(this);
        goBtn2.setOnClickListener(this);
        payVipBtn.setOnClickListener(this);
        payMoreBtn.setOnClickListener(this);

    }

    /**
     * The listener is read on each click, so it can be set after getInstance has returned the
     * dialog.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public interface OnClickListener {
        void onTryClick();

        void onPayClick();

        void onPayMoreClick();

        void onShowVipMemoClick();
    }
}
