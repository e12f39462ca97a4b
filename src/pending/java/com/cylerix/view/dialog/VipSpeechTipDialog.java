/*
 * A bottom-anchored tip dialog that picks which pay, go and memo views to show. The choice depends
 * on a flag in ConfigMng, the account's speech duration, a time limit and VIP status. For non-VIP
 * users it also reports a popout event keyed by the source type. getInstance shows the dialog
 * before binding, because the views are found in onCreate. While the key_speech_is_time_end flag
 * is false, bindData shows the memo layout and then saves the flag as true, so later calls take
 * the plain text branch.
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
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;

import java.util.List;

import app.core.common.graphics.GradientUtil;
import app.dialog2.AppDialog;
import app.media.EditorUtils;
import app.editor.log.DisplayUtil;

/**
 * 语音 Vip 提示框
 */
public class VipSpeechTipDialog extends AppDialog implements View.OnClickListener {
    public TextView contentText;
    public View payMoreOneButton;
    public TextView goButton2;
    public View goButton;
    public View payVipButton;
    public VipSpeechTipDialog.OnClickListener listener;
    public List<WelraRelEntities.Entities> entities;
    public Context context;
    public View payMoreButton;
    public View memoButton;
    public View memoButton2;
    /**
     * Stored by bindData; it also decides which popout event name is reported.
     */
    public int sourceType;
    public View memoLayout;
    /**
     * Compared with the speech duration after EditorUtils.secondsToMillis has converted it, so it
     * must be in that converted unit.
     */
    public int timeLimit;

    public static VipSpeechTipDialog getInstance(Context context, List<WelraRelEntities.Entities> entities, int timeLimit, int sourceType) {
        return getInstance(context, entities, timeLimit, 0.8F, sourceType);
    }

    /**
     * Returns null for a finishing or destroyed Activity; otherwise the returned dialog is showing
     * and bound.
     */
    public static VipSpeechTipDialog getInstance(Context context, List<WelraRelEntities.Entities> entities, int timeLimit, float dimAmount, int sourceType) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if ((activity.isFinishing()) || (activity.isDestroyed())) {
                return null;
            }
        }
        VipSpeechTipDialog dialog = new VipSpeechTipDialog(context);
        Window window = dialog.getWindow();
        window.setDimAmount(dimAmount);
        // show triggers onCreate, which assigns every view bindData touches; binding first would
        // hit null fields.
        dialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(android.view.Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);
        dialog.bindData(entities, timeLimit, sourceType);
        return dialog;
    }

    public VipSpeechTipDialog(Context context) {
        super(context, R.style.DialogVipContent);
        this.context = context;
    }

    public void bindData(List<WelraRelEntities.Entities> entities, int timeLimit, int sourceType) {
        this.entities = entities;
        this.timeLimit = timeLimit;
        this.sourceType = sourceType;
        WelraRelEntities.Entities entity = null;
        if (entities != null && entities.size() != 0) {
            entity = entities.get(0);
        }

        // duration is used twice: raw against 60 for goButton2, and converted by
        // EditorUtils.secondsToMillis against timeLimit.
        int duration = CoreService.getInstance().getAccountModule().getSpeechDuration();

        // The flag defaults to false, so on a fresh config this branch shows the memo layout. The
        // branch ends by storing true and committing it, so later calls read true and take the
        // else branch.
        boolean isEnd = ConfigMng.getInstance().getBoolean("key_speech_is_time_end", false);
        if (!isEnd) {
            memoLayout.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            // When the converted duration reaches the limit, goButton and memoButton2 are the only
            // listed buttons shown. goButton2 keeps its current visibility, and no event is
            // reported.
            if (EditorUtils.secondsToMillis(duration) >= timeLimit) {
                payMoreOneButton.setVisibility(View.GONE);
                goButton.setVisibility(View.VISIBLE);
                payVipButton.setVisibility(View.GONE);
                payMoreButton.setVisibility(View.GONE);
                memoButton2.setVisibility(View.VISIBLE);
            } else {
                // Non-VIP: report a popout event, then offer the two pay buttons.
                if (!CoreService.getInstance().getAccountModule().isVip()) {

                    // 34 reports teleprompter_vippopout, 44 reports identifyrecord_vippopout, and
                    // any other value reports identifytext_vippopout; the else branch below
                    // repeats the same mapping.
                    if (sourceType == 34) {
                        AgentEvent.report("teleprompter_vippopout");
                    } else if (sourceType == 44) {
                        AgentEvent.report("identifyrecord_vippopout");
                    } else {
                        AgentEvent.report("identifytext_vippopout");
                    }

                    payMoreOneButton.setVisibility(View.GONE);
                    goButton.setVisibility(View.GONE);
                    payVipButton.setVisibility(View.VISIBLE);
                    payMoreButton.setVisibility(View.VISIBLE);
                    memoButton2.setVisibility(View.VISIBLE);
                    // goButton2 shows only from 60 upward: a duration of 59 hides it and 60 shows
                    // it.
                    if (duration < 60) {
                        goButton2.setVisibility(View.GONE);
                    } else {
                        goButton2.setVisibility(View.VISIBLE);
                    }
                } else {
                    // VIP users under the limit see only payMoreOneButton and no memo button.
                    payMoreOneButton.setVisibility(View.VISIBLE);
                    goButton.setVisibility(View.GONE);
                    payVipButton.setVisibility(View.GONE);
                    payMoreButton.setVisibility(View.GONE);
                    memoButton2.setVisibility(View.GONE);
                }
            }
            // Written after the visibility choice, so this call still shows the memo layout;
            // commit persists the flag for later dialogs.
            ConfigMng.getInstance().putBoolean("key_speech_is_time_end", true);
            ConfigMng.getInstance().commit();
        } else {
            // Flag already set: contentText replaces the memo layout, and its message depends on
            // VIP status.
            memoLayout.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            if (!CoreService.getInstance().getAccountModule().isVip()) {

                if (sourceType == 34) {
                    AgentEvent.report("teleprompter_vippopout");
                } else if (sourceType == 44) {
                    AgentEvent.report("identifyrecord_vippopout");
                } else {
                    AgentEvent.report("identifytext_vippopout");
                }

                contentText.setText(context.getResources().getString(R.string.speech_txt_tips1));
                payMoreOneButton.setVisibility(View.GONE);
                goButton.setVisibility(View.GONE);
                payVipButton.setVisibility(View.VISIBLE);
                payMoreButton.setVisibility(View.VISIBLE);
            } else {
                contentText.setText(context.getResources().getString(R.string.speech_txt_tips2));
                payMoreOneButton.setVisibility(View.VISIBLE);
                goButton.setVisibility(View.GONE);
                payVipButton.setVisibility(View.GONE);
                payMoreButton.setVisibility(View.GONE);
            }

            // goButton2 gets its continue text only in this branch. Its visibility follows the
            // same 60 threshold, whatever the VIP status or timeLimit.
            goButton2.setText(context.getResources().getString(R.string.speech_txt_continue));
            if (duration < 60) {
                goButton2.setVisibility(View.GONE);
            } else {
                goButton2.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Either memo button only notifies the listener and leaves the dialog open.
        if (v.getId() == R.id.tvSpeechMemo || v.getId() == R.id.tvSpeechMemo2) {
            if (listener != null) {
                listener.onShowVipMemoClick();
            }
        } else if (v.getId() == R.id.btnPayMoreOne) {
            if (listener != null) {
                listener.onPayMoreClick();
            }
            dismiss();
        } else if (v.getId() == R.id.btnGo) {
            if (listener != null) {
                listener.onTryClick();
            }
            dismiss();
        } else if (v.getId() == R.id.btnGo2) {
            if (listener != null) {
                listener.onTryClick();
            }
            dismiss();
        } else if (v.getId() == R.id.btnPayVip) {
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
        setContentView(R.layout.layout_dialog_vip_pay_speech_tip);
        memoButton = findViewById(R.id.tvSpeechMemo);
        memoButton2 = findViewById(R.id.tvSpeechMemo2);
        payMoreOneButton = findViewById(R.id.btnPayMoreOne);
        goButton = findViewById(R.id.btnGo);
        goButton2 = findViewById(R.id.btnGo2);
        payVipButton = findViewById(R.id.btnPayVip);
        payMoreButton = findViewById(R.id.btnPayMore);
        memoLayout = findViewById(R.id.llMemo);
        contentText = findViewById(R.id.tvContent);

        // Four buttons get the same two-colour gradient; payMoreButton and the memo buttons keep
        // the background from the layout.
        int primary1 = Color.parseColor("#f0cf82");
        int primary2 = Color.parseColor("#ddb075");
        GradientUtil.setGradientBackground(payMoreOneButton, new int[]{primary1, primary2}, DisplayUtil.dpToPx(8.0F),
                Color.parseColor("#ddb075"), DisplayUtil.dpToPx(0.0F), 0, 0);
        GradientUtil.setGradientBackground(goButton, new int[]{primary1, primary2}, DisplayUtil.dpToPx(8.0F),
                Color.parseColor("#ddb075"), DisplayUtil.dpToPx(0.0F), 0, 0);
        GradientUtil.setGradientBackground(goButton2, new int[]{primary1, primary2}, DisplayUtil.dpToPx(8.0F),
                Color.parseColor("#ddb075"), DisplayUtil.dpToPx(0.0F), 0, 0);
        GradientUtil.setGradientBackground(payVipButton, new int[]{primary1, primary2}, DisplayUtil.dpToPx(8.0F),
                Color.parseColor("#ddb075"), DisplayUtil.dpToPx(0.0F), 0, 0);

        // Every button that onClick handles gets this dialog as its click listener, including both
        // memo buttons.
        memoButton.setOnClickListener(this);
        memoButton2.setOnClickListener(this);
        payMoreOneButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
        goButton2.setOnClickListener(this);
        payVipButton.setOnClickListener(this);
        payMoreButton.setOnClickListener(this);
    }

    public void setOnClickListener(VipSpeechTipDialog.OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onShowVipMemoClick();

        void onTryClick();

        void onPayClick();

        void onPayMoreClick();
    }
}
