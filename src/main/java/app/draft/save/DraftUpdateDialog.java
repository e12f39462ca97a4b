/*
 * Shows a centred dialog over an Activity asking whether to update, built from
 * layout_draft_update_remind. Tapping tvUpdate calls the listener's onUpdate before dismissing,
 * and tvCancel only dismisses.
 */
package app.draft.save;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cylerix.R;

import app.dialog2.AppDialog;

public class DraftUpdateDialog extends AppDialog implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so setListener must run before the update
        // button can be tapped.
        if (v.getId() == R.id.tvUpdate) {
            listener.onUpdate();
        }
        this.dismiss();
    }

    public DraftUpdateDialog(Context context) {
        super(context, R.style.DialogSeekBarStyle);
    }

    /**
     * Returns null without showing when context is a finishing or destroyed Activity. The window
     * is dimmed by amount and shown, then made full width with content height, centred and without
     * decor padding; these attributes are applied after show.
     */
    public static DraftUpdateDialog showDialog(Context context, float amount) {
        if (context instanceof Activity) {
            Activity ac = (Activity) context;
            if (ac.isFinishing() || ac.isDestroyed()) {
                return null;
            }
        }
        DraftUpdateDialog alertDialog = new DraftUpdateDialog(context);
        Window window = alertDialog.getWindow();
        window.setDimAmount(amount);
        alertDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);
        return alertDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_draft_update_remind);
        this.findViewById(R.id.tvUpdate).setOnClickListener(this);
        this.findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    public interface UpdateListener {
        void onUpdate();
    }

    private UpdateListener listener;

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }
}
