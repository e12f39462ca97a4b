/*
 * Shows a bottom-anchored, full-width dialog with three choices and reports the tapped one through
 * a ChoiceListener. Callers use the static show method, which refuses a finishing or destroyed
 * Activity, and then attach a listener. onCreate runs when the dialog is first shown and binds the
 * three views; onClick forwards the choice and dismisses the dialog.
 */
package app.dialog4;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cylerix.android.videoeditor.R;

import app.dialog2.AppDialog;

/**
 * 视频转声音弹框
 */
public class SelectExtractDialog extends AppDialog implements View.OnClickListener {

    public View audioButton, recordButton, videoButton;

    public static SelectExtractDialog show(Context context, float floor) {
        // Returns null instead of showing on an Activity that is finishing or destroyed, so
        // callers must null-check the result before calling setListener.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return null;
        }
        SelectExtractDialog dialog = new SelectExtractDialog(context);
        Window window = dialog.getWindow();
        window.setDimAmount(floor);
        dialog.show();

        WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //底部显示
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor view's padding lets the MATCH_PARENT width span the whole screen with
        // no inset around the content.
        window.getDecorView().setPadding(0, 0, 0, 0);
        //将属性设置给窗体
        window.setAttributes(params);

        return dialog;
    }


    public SelectExtractDialog(Context context) {
        super(context, R.style.DialogVipContent);
    }

    public void setListener(SelectExtractDialog.ChoiceListener listener) {
        this.listener = listener;
    }

    public ChoiceListener listener;

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so setListener must be called before the
        // user can tap an option. The dialog closes after any click, including one on a view with
        // none of the three ids.
        int id = v.getId();
        if (id == R.id.selRecord) {
            listener.onRecordSelected();
        } else if (id == R.id.selAudio) {
            listener.onAudioSelected();
        } else if (id == R.id.selVideo) {
            listener.onVideoSelected();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_select_extract_speech);
        // These fields stay null until the first show() triggers onCreate.
        audioButton = findViewById(R.id.selAudio);
        recordButton = findViewById(R.id.selRecord);
        videoButton = findViewById(R.id.selVideo);
        recordButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    public interface ChoiceListener {
        void onRecordSelected();

        void onVideoSelected();

        void onAudioSelected();
    }
}
