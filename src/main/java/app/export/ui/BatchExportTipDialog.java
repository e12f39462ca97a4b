/*
 * Shows a bottom sheet that offers merge export, batch export and further editing. Each choice
 * goes to a BatchExportListener unless the user must be routed to onVipRequired. The first tap
 * that reaches the end of onClick is allowed through and then sets the stored first-use flag to
 * false. After that, taps from non-VIP users with the free switch off call onVipRequired. onCreate
 * shows the tip text while the first use is still unspent.
 */
package app.export.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;

import app.dialog2.AppDialog;
import app.editor.log.DisplayUtil;

public class BatchExportTipDialog extends AppDialog implements View.OnClickListener {
    public TextView tipText;
    public View mergeExportButton;
    public View moreEditButton;
    public View batchExportButton;
    public BatchExportListener listener;

    public interface BatchExportListener {
        void onMoreEdit();
        void onMergeExport();
        void onBatchExport();
        void onVipRequired();
    }

    public BatchExportTipDialog(Context context) {
        super(context, R.style.DialogVipContent);
    }

    public static BatchExportTipDialog create(Context context) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return null;
            }
        }

        BatchExportTipDialog dialog = new BatchExportTipDialog(context);
        Window window = dialog.getWindow();
        // Dims the background at 0.8. After show, the decor view gets 20 dp of bottom padding,
        // which lifts the sheet off the bottom edge.
        window.setDimAmount(0.8f);
        dialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, DisplayUtil.dpToPx(20.0f));
        window.setAttributes(params);

        return dialog;
    }


    // True when the free first use is spent and the user is neither VIP nor covered by the free switch.
    public boolean shouldShowTip() {
        // Example: the switch is off, the user is non-VIP, and the first-use flag is already
        // false. Both early checks fall through, isFirstUse is false, and the method returns true.
        // A VIP user or an enabled switch returns false before the flag is read.
        boolean exp = ConfigService.getInstance().getToolsModule().isFunctionEnabled("batch_clip_free");
        if (exp) {
            return false;
        }
        if (CoreService.getInstance().getAccountModule().isVip()) {
            return false;
        }
        boolean isFirstUse = ConfigMng.getInstance().getBoolean("key_batch_is_first_use", true);
        if (isFirstUse) {
            return false;
        } else {
            return true;
        }
    }

    public void setListener(BatchExportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Returning here skips the flag write below, so a tap made with no listener set does not
        // use up the free first use.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.btnMergeExport) {
            AgentEvent.report("easycut_export_merge");
            AgentEvent.report("export");
            // shouldShowTip runs before the flag is cleared at the end of this method. On the very
            // first tap it still sees the first use and lets the action through.
            if (shouldShowTip()) {
                listener.onVipRequired();
            } else {
                listener.onMergeExport();
            }
        } else if (v.getId() == R.id.btnBatchExport) {
            AgentEvent.report("easycut_export_batch");
            AgentEvent.report("export");
            if (shouldShowTip()) {
                listener.onVipRequired();
            } else {
                listener.onBatchExport();
            }
        } else if (v.getId() == R.id.btnMoreEdit) {
            AgentEvent.report("easycut_export_more");
            AgentEvent.report("export");
            if (shouldShowTip()) {
                listener.onVipRequired();
            } else {
                listener.onMoreEdit();
            }
        }

        // The flag is written and committed after every tap that gets this far, whichever button
        // was pressed, including a VIP tap or one sent to onVipRequired.
        ConfigMng.getInstance().putBoolean2("key_batch_is_first_use", false);
        ConfigMng.getInstance().commit();
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_batch_export_tip);
        tipText = (TextView) findViewById(R.id.tvContent);
        moreEditButton = findViewById(R.id.btnMoreEdit);
        mergeExportButton = findViewById(R.id.btnMergeExport);
        batchExportButton = findViewById(R.id.btnBatchExport);

        moreEditButton.setOnClickListener(this);
        mergeExportButton.setOnClickListener(this);
        batchExportButton.setOnClickListener(this);

        if (!CoreService.getInstance().getAccountModule().isVip()) {
            boolean isShowTip = ConfigMng.getInstance().getBoolean("key_batch_is_first_use", true);
            // The tip is visible only while the first use is unspent and the free switch is off.
            // That is exactly the state in which the next tap is still let through, while
            // shouldShowTip becomes true only after the first use is spent.
            if (isShowTip && !ConfigService.getInstance().getToolsModule().isFunctionEnabled("batch_clip_free")) {
                tipText.setVisibility(View.VISIBLE);
            } else {
                tipText.setVisibility(View.GONE);
            }
        } else {
            tipText.setVisibility(View.GONE);
        }
    }
}
