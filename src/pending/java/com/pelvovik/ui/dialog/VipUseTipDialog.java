/*
 * Shows a bottom-anchored dialog that lists paid features in a RecyclerView, with a message line,
 * an OK button and a second button whose clicks go to a caller-supplied listener. getInstance
 * builds the dialog, calls show() so that onCreate inflates the layout and binds the view fields,
 * then widens the window and calls bindData. bindData depends on that order, because it writes to
 * recyclerView, contentView and okButton. It classifies the feature codes into tipType to choose
 * the message text, and it uses the first pay guide to choose the OK button text.
 */
package com.pelvovik.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.module.ConfigService;
import com.pelvovik.R;
import com.pelvovik.adapter.VipUseAdapter;
import com.pelvovik.model.VipUseTypeInfo;

import common.core.app.ui.dialog.BaseDialog;
import common.core.app.utils.ViewStyleUtils;
import common.base.utils.DensityUtils;

import java.util.List;

/**
 * VIP相关功能付费提示
 */
public class VipUseTipDialog extends BaseDialog implements View.OnClickListener {

    public List<VipUseTypeInfo> vipUseTypes;
    public List<WelraRelEntities.Entities> payGuides;
    /**
     * First element of payGuides, read for the trial-day count on the OK button; stays null when
     * payGuides is null or empty.
     */
    public WelraRelEntities.Entities welraRelEntity;
    public RecyclerView recyclerView;
    public TextView contentView, okButton, recoveryButton;
    public VipUseAdapter adapter;
    /**
     * bindData sets 1 when every code is 1000 and 2 when every code is in the second code group.
     * It sets 3 when the loop ends on code 60 without breaking, and 0 for a mix or an unknown
     * code. It is not reset between bindData calls, so a later call starts from the earlier
     * result.
     */
    public int tipType = -1;   // 提示类型
    public VipUseTipDialog.OnClickListener listener;
    public Context context;

    public interface OnClickListener {
        void onTryClick();

        void onRecoveryClick();
    }

    public void setOnClickListener(VipUseTipDialog.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * When true, the second button dismisses the dialog instead of calling onRecoveryClick.
     */
    public boolean isAiExp;

    public void setIsAiExp(boolean isAiExp) {
        this.isAiExp = isAiExp;
        if (isAiExp) {
            setBtnCancelText(R.string.index_btn_cancel);
        }
    }

    /**
     * Has no effect until onCreate has found recoveryButton, so call setIsAiExp after the dialog
     * has been shown.
     */
    public void setBtnCancelText(int text) {
        if (recoveryButton != null) {
            recoveryButton.setText(context.getResources().getString(text));
        }
    }

    public VipUseTipDialog(Context context) {
        super(context, R.style.DialogVipContent);
        this.context = context;
    }

    public static VipUseTipDialog getInstance(Context context, List<VipUseTypeInfo> vipUseTypes, List<WelraRelEntities.Entities> payGuides) {
        return getInstance(context, vipUseTypes, payGuides, 0.8f);
    }

    /**
     * @param dimAmount 弹窗区域外的其他区域背景色的黑暗度
     */
    public static VipUseTipDialog getInstance(Context context, List<VipUseTypeInfo> vipUseTypes, List<WelraRelEntities.Entities> payGuides, float dimAmount) {
        // Returns null for a finishing or destroyed activity, so callers must check the result
        // before use.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }

        VipUseTipDialog instance = new VipUseTipDialog(context);
        Window window = instance.getWindow();
        window.setDimAmount(dimAmount);
        // show() must come before bindData, because it runs onCreate, which binds the view fields
        // that bindData writes to.
        instance.show();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, content height, pinned to the bottom with no decor padding, so the dialog
        // sits as a bottom sheet.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        instance.bindData(vipUseTypes, payGuides);

        return instance;
    }

    public void bindData(List<VipUseTypeInfo> vipUseTypes, List<WelraRelEntities.Entities> payGuides) {
        this.vipUseTypes = vipUseTypes;
        this.payGuides = payGuides;
        if (payGuides != null && payGuides.size() != 0) {
            welraRelEntity = payGuides.get(0);
        }

        // With no feature types, it returns before creating the adapter, so the list, message and
        // OK text keep their layout defaults.
        if (vipUseTypes == null || vipUseTypes.size() <= 0) return;

        adapter = new VipUseAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Puts a 12dp gap under every row except the last; see SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px( 12)));
        adapter.setData(vipUseTypes);
        // With four or more rows, the list is capped at 206dp and scrolls; with three or fewer it
        // keeps the layout's height.
        if (vipUseTypes.size() > 3) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px( 206);
            recyclerView.setLayoutParams(layoutParams);
        }

        // Example: codes [1000, 1000] give 1. Codes [1000, 8] give 1, then 0 and a break. Codes
        // [60] give 3, which later falls to the default message.
        for (VipUseTypeInfo info : vipUseTypes) {
            if (info.code == 1000) {
                if (tipType == -1 || tipType == 1) {
                    tipType = 1;
                } else {
                    tipType = 0;
                    break;
                }
            } else if (info.code == 78 ||
                    info.code == 31 ||
                    info.code == 77 ||
                    info.code == 8 ||
                    info.code == 11 ||
                    info.code == 6 ||
                    info.code == 7 ||
                    info.code == 30 ||
                    info.code == 1001) {
                if (tipType == -1 || tipType == 2) {
                    tipType = 2;
                } else {
                    tipType = 0;
                    break;
                }
            } else if (info.code == 60) {
                tipType = 3;
            } else {
                tipType = 0;
                break;
            }
        }

        if (tipType == 1) {
            // The limit is read as an int from remote config under "time_limit" and formatted as
            // text into the message.
            int timeLimit = ConfigService.getInstance().getConfig().getInt("time_limit");
            contentView.setText(getContext().getString(R.string.vip_txt_tips3, String.valueOf(timeLimit)));
        } else if (tipType == 2) {
            contentView.setText(getContext().getString(R.string.vip_txt_tips4));
        } else {
            contentView.setText(getContext().getString(R.string.vip_txt_tips2));
        }

        // Assumes payItem is non-null whenever a guide exists. A trialDay of 7 formats "7" into
        // the trial text; zero or negative uses the plain use text.
        if (welraRelEntity != null && welraRelEntity.payItem.trialDay > 0) {
            okButton.setText(getContext().getString(R.string.index_txt_trial, "" + welraRelEntity.payItem.trialDay));
        } else {
            okButton.setText(getContext().getString(R.string.sticker_btn_use));
        }
    }

    /**
     * Static accessor that SpaceItemDecoration uses to reach the outer dialog's adapter.
     */
    public static VipUseAdapter getAdapter(VipUseTipDialog instance) {
        return instance.adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_vip_pay_guide_tip);

        TextView titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        okButton = findViewById(R.id.btnOk);
        recoveryButton = findViewById(R.id.btnRecovery);
        recyclerView = findViewById(R.id.recyclerView);

        // Two-stop gold gradient for the OK button; the dp values and colour after it are further
        // styling arguments to ViewStyleUtils.
        int[] colors = new int[]{
                Color.parseColor("#f0cf82"),
                Color.parseColor("#ddb075")
        };
        ViewStyleUtils.setGradientBackground(okButton, colors,
                DensityUtils.dp2px( 12),
                Color.parseColor("#ddb075"),
                DensityUtils.dp2px( 14), 0, 0);

        okButton.setOnClickListener(this);
        recoveryButton.setOnClickListener(this);
    }

    /**
     * Without a listener, the second button does nothing, even in AI mode.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnOk) {
            if (listener != null) listener.onTryClick();
        } else if (id == R.id.btnRecovery) {
            if (listener != null) {
                if (isAiExp) {
                    dismiss();
                } else {
                    listener.onRecoveryClick();
                }
            }
        }
    }

    /**
     * Exposes the second (recovery) button so callers can restyle or hide it.
     */
    public TextView getBtnRemove() {
        return recoveryButton;
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int childPosition;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reads the count from the dialog's adapter, which exists here because the decoration
            // is only added after the adapter is created. Example: with 4 items, positions 0 to 2
            // get the gap and position 3 gets none.
            int itemCount = getAdapter(VipUseTipDialog.this).getItemCount();
            childPosition = parent.getChildAdapterPosition(view);
            if (childPosition == itemCount - 1) {
                //最后一个
                outRect.bottom = 0;
            } else {
                outRect.bottom = spacing;
            }
        }
    }

}
