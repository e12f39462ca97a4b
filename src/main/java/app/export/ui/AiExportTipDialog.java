/*
 * Shows a full-width sheet anchored to the bottom with three buttons, forwards each tap to an
 * AiExportTipListener, and then closes. The static factory builds and shows the dialog, and
 * Android then runs onCreate to inflate the layout and wire up the buttons. The tip text's
 * visibility depends on the account's VIP state and a stored boolean.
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
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;

import app.dialog2.AppDialog;

public class AiExportTipDialog extends AppDialog implements View.OnClickListener {
    public TextView tipText;
    public View downloadButton;
    public View addMoreButton;
    public View shareButton;
    public AiExportTipListener listener;

    public interface AiExportTipListener {
        void onDownload();

        void onShare();

        void onAddMore();
    }

    public AiExportTipDialog(Context context) {
        super(context, R.style.DialogVipContent);
    }

    public static AiExportTipDialog create(Context context, float dimAmount) {
        // Returns null without creating a dialog when the Activity is finishing or destroyed, so
        // callers must handle null. A Context that is not an Activity skips this check.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return null;
            }
        }

        AiExportTipDialog dialog = new AiExportTipDialog(context);
        Window window = dialog.getWindow();
        window.setDimAmount(dimAmount);
        // show runs onCreate, which sets the content view. The width, height, bottom gravity and
        // zero decor padding are applied to the window afterwards; the dim amount is set before.
        dialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);

        return dialog;
    }

    public void setListener(AiExportTipListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aciDownload) {
            listener.onDownload();
        } else if (v.getId() == R.id.aciAddMore) {
            listener.onAddMore();
        } else if (v.getId() == R.id.aciShare) {
            listener.onShare();
        }
        // Every click dismisses the dialog after dispatching, even a click from a view whose id
        // matches none of the three buttons.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_ai_export_tip);
        tipText = (TextView) findViewById(R.id.tvContent);
        addMoreButton = findViewById(R.id.aciAddMore);
        downloadButton = findViewById(R.id.aciDownload);
        shareButton = findViewById(R.id.aciShare);

        addMoreButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // The tip appears only for a non-VIP user whose stored flag is true, and a key that was
        // never written counts as true. This class reads the flag but does not write it.
        if (!CoreService.getInstance().getAccountModule().isVip()) {
            boolean isShowTip = ConfigMng.getInstance().getBoolean("key_issave_first_ai_ecport_new", true);
            if (isShowTip) {
                tipText.setVisibility(View.VISIBLE);
            } else {
                tipText.setVisibility(View.GONE);
            }
        } else {
            tipText.setVisibility(View.GONE);
        }
    }
}
