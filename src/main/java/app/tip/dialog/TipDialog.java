/*
 * Full-width dialog anchored to the bottom of the screen that shows a fixed tips layout; tapping
 * its OK view closes the dialog and then calls the optional ConfirmListener.
 */
package app.tip.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cylerix.R;

import app.dialog2.AppDialog;

public class TipDialog extends AppDialog {

    public ConfirmListener listener;

    public TipDialog(Context context, ConfirmListener listener) {
        super(context, R.style.DialogVipContent);
        this.listener = listener;
    }
    public interface ConfirmListener {
        void onClick();
    }

    /**
     * Height used by showFullWidth; WRAP_CONTENT sizes the window to the layout, and subclasses
     * can return another value.
     */
    public int getContentHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The window attributes are edited after show(); clearing the decor padding lets MATCH_PARENT
     * reach both screen edges.
     */
    public void showFullWidth() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = getContentHeight();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_batch_word_tips);
        findViewById(R.id.tv_ok).setOnClickListener(view -> onOkClicked(view));

    }



    /**
     * Dismisses before calling back, so the listener runs with the dialog already closing; with a
     * null listener the tap just closes it.
     */
    private void onOkClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onClick();
        }
    }
}
