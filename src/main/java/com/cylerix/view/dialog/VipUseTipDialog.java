/*
 * Shows a bottom-anchored dialog that lists the premium items in use, picks an explanatory text
 * from their codes, and offers a confirm button plus a second button. getInstance refuses
 * finishing or destroyed activities and creates and shows the dialog. Showing the dialog runs
 * onCreate, which inflates the layout and finds the views. Only after that does getInstance
 * stretch the window and call bindData, because bindData writes into those views. Taps on the two
 * buttons are passed to an OnClickListener. When isAiExp is set, the second button closes the
 * dialog instead of calling the listener.
 */
package com.cylerix.view.dialog;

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

import com.cylerix.R;
import com.cylerix.adapter.VipUseAdapter;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.module.ConfigService;
import com.cylerix.model.VipUseTypeInfo;

import java.util.List;

import app.core.common.graphics.GradientUtil;
import app.dialog2.AppDialog;
import app.editor.log.DisplayUtil;

public class VipUseTipDialog extends AppDialog implements View.OnClickListener {
    public List<VipUseTypeInfo> types;
    public List<WelraRelEntities.Entities> payGuides;
    public OnClickListener listener;
    public TextView btnRemove;
    public VipUseAdapter adapter;
    public Context context;
    public boolean isAiExp;
    /**
     * -1 means no item has been classified yet, 0 means mixed or unrecognised codes, 1 means only
     * code 1000, 2 means only codes from the second group, and 3 is set by code 60. The field is
     * never reset, so a later bindData call starts from the previous result.
     */
    public int tipType = -1;

    /**
     * Taken from the first pay guide to build the confirm label; a null or empty list leaves any
     * earlier value in place.
     */
    public WelraRelEntities.Entities firstWelraRel;

    public static VipUseTipDialog getInstance(Context context, List<VipUseTypeInfo> types, List<WelraRelEntities.Entities> payGuides) {
        // Uses a default background dim of 0.8.
        return getInstance(context, types, payGuides, 0.8f);
    }

    public static VipUseTipDialog getInstance(Context context, List<VipUseTypeInfo> types, List<WelraRelEntities.Entities> payGuides, float dim) {
        VipUseTipDialog usedDialog = null;
        // Contexts that are not activities skip the lifecycle checks.
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            if (activity.isFinishing()) {
                // The method returns null here, so callers must check the result before using it.
                return usedDialog;
            }

            if (activity.isDestroyed()) {
                return usedDialog;
            }
        }
        usedDialog = new VipUseTipDialog(context);

        Window window = usedDialog.getWindow();
        window.setDimAmount(dim);
        // show() must come before bindData: the first show runs onCreate, and until then
        // recyclerView, tvContent and btnOk are null.
        usedDialog.show();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window fills the width, takes only the height of its content, sits at the bottom,
        // and has its decor padding removed so it reaches the screen edges.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        usedDialog.bindData(types, payGuides);
        return usedDialog;
    }

    public void bindData(List<VipUseTypeInfo> types, List<WelraRelEntities.Entities> payGuides) {
        this.types = types;
        this.payGuides = payGuides;

        if (payGuides != null && payGuides.size() != 0) {
            this.firstWelraRel = payGuides.get(0);
        }
        // With null or empty types nothing below runs, so the text and buttons keep their layout
        // defaults.
        if (types != null && types.size() > 0) {
            adapter = new VipUseAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dpToPx(12)));
            adapter.setData(types);
            // With four or more rows the list height is fixed at 206 dp; shorter lists keep the
            // height from the layout.
            if (types.size() > 3) {
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                layoutParams.height = DisplayUtil.dpToPx(206);
                recyclerView.setLayoutParams(layoutParams);
            }

            // pick the tip text from the kinds of VIP items in use
            for (VipUseTypeInfo type : types) {
                // Worked examples: codes [1000, 1000] stay at 1; [1000, 8] become 1 and then 0
                // with a break; [8, 30] stay at 2; an unknown code forces 0 and ends the loop.
                if (type.code == 1000) {
                    if (tipType == -1 || tipType == 1) {
                        tipType = 1;
                    } else {
                        tipType = 0;
                        break;
                    }
                } else if (type.code == 78
                        || type.code == 31
                        || type.code == 77
                        || type.code == 8
                        || type.code == 11
                        || type.code == 6
                        || type.code == 7
                        || type.code == 30
                        || type.code == 1001) {
                    if (tipType == -1 || tipType == 2) {
                        tipType = 2;
                    } else {
                        tipType = 0;
                        break;
                    }
                } else if (type.code == 60) {
                    // There is no break here, so a later item can still change the value, e.g.
                    // [60, 1000] ends at 0. A final 3 falls through to the default text below.
                    tipType = 3;
                } else {
                    tipType = 0;
                    break;
                }
            }
            if (tipType == 1) {
                // The day count comes from the remote switch value "time_limit" and is put into
                // the tip string.
                int days = ConfigService.getInstance().getToolsModule().getFunctionSwitchValue("time_limit");
                tvContent.setText(getContext().getString(R.string.vip_txt_tips3, String.valueOf(days)));
            } else if (tipType == 2) {
                tvContent.setText(getContext().getString(R.string.vip_txt_tips4));
            } else {
                tvContent.setText(getContext().getString(R.string.vip_txt_tips2));
            }
            // A positive trialDay on the first guide turns the confirm label into a trial offer;
            // otherwise it reads as a plain use button.
            if (firstWelraRel != null && firstWelraRel.payItem.trialDay > 0) {
                btnOk.setText(getContext().getString(R.string.index_txt_trial, "" + firstWelraRel.payItem.trialDay));
            } else {
                btnOk.setText(getContext().getString(R.string.sticker_btn_use));
            }
        }
    }

    public TextView tvContent;
    public TextView btnOk;
    public RecyclerView recyclerView;

    public VipUseTipDialog(Context context) {
        // The context is kept so that setBtnCancelText can resolve string resources.
        super(context, R.style.DialogVipContent);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_vip_pay_guide_tip);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
        btnOk = findViewById(R.id.btnOk);
        btnRemove = findViewById(R.id.btnRecovery);
        recyclerView = findViewById(R.id.recyclerView);
        // The confirm button gets a two-colour gradient background with dp-based radius and border
        // values.
        int[] ints = {Color.parseColor("#f0cf82"), Color.parseColor("#ddb075")};
        GradientUtil.setGradientBackground(btnOk, ints,
                DisplayUtil.dpToPx(12),
                Color.parseColor("#ddb075"),
                DisplayUtil.dpToPx(14),
                0, 0
        );
        btnOk.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, neither button does anything, not even the dismiss in AI mode.
        switch (v.getId()) {
            case R.id.btnOk:
                if (listener != null) {
                    listener.onTryClick();
                }
                break;
            case R.id.btnRecovery:
                if (listener != null) {
                    if (isAiExp) {
                        this.dismiss();
                    } else {
                        listener.onRecoveryClick();
                    }
                }
                break;
        }
    }

    public interface OnClickListener {
        void onTryClick();

        void onRecoveryClick();
    }

    public TextView getBtnRemove() {
        return btnRemove;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a string resource id. Before onCreate, btnRemove is still null and the call does
     * nothing.
     */
    public void setBtnCancelText(int text) {
        if (btnRemove != null) {
            btnRemove.setText(context.getResources().getString(text));
        }
    }

    public void setIsAiExp(boolean is) {
        isAiExp = is;
        // If this is called before the dialog is shown, the flag still sticks but the cancel label
        // is not applied.
        if (isAiExp) {
            setBtnCancelText(R.string.index_btn_cancel);
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        // item间隔距离
        public int spacing;
        public int position;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 获取总数
            int size = adapter.getItemCount();
            // 不是最后一个主题就设置底部间隔，最后一个不需要设置
            position = parent.getChildAdapterPosition(view);
            // Only the last row gets no bottom gap. The count is read from the dialog's adapter,
            // not from the parent RecyclerView.
            if (position == size - 1) {
                outRect.bottom = 0;
            } else {
                outRect.bottom = spacing;
            }
        }
    }
}
