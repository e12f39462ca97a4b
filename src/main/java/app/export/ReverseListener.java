/*
 * Receives reverse-handler events for reverseSceneAudio and moves each one onto the UI thread.
 * Progress and results go through small Runnable classes that read this object's dialog, cancel
 * flag, output path, source media, scene and callback. onStart creates one progress dialog and
 * keeps the screen on. The cancel button stops the handler and sets cancelled, which the success
 * runnable checks before building a Scene. Success and error both delete the reverser's tempPath
 * first.
 */
package app.export;

import android.view.WindowManager;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.codec.ReverseHandler;
import com.cylerix.core.listener.CommonListener;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.view.HorizontalProgressDialog;

import app.editor.log.FileUtils2;
import app.media.DialogToastUtils;

public class ReverseListener implements CommonListener {
    public final AudioReverser reverser;
    public final String path;
    public final MediaObject media;
    public final Scene scene;
    public final AudioReverser.SceneCallback callback;
    /**
     * Owned on the UI thread. The lambda passed last to showHorizontalProgress resets this field
     * to null when the helper invokes it.
     */
    public HorizontalProgressDialog progressDialog = null;
    public boolean cancelled = false;

    public ReverseListener(AudioReverser reverser, String path, MediaObject media, Scene scene, AudioReverser.SceneCallback callback) {
        this.reverser = reverser;
        this.path = path;
        this.media = media;
        this.scene = scene;
        this.callback = callback;
    }

    public HorizontalProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public HorizontalProgressDialog setProgressDialog(HorizontalProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        return progressDialog;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onProgress(float progress) {
        reverser.activity.runOnUiThread(new ReverseProgressRunnable(this, progress));
    }

    @Override
    public void onStart() {
        reverser.activity.runOnUiThread(() -> {
            // Only the first onStart creates a dialog; later calls just set the keep-screen-on
            // flag again.
            if (progressDialog == null) {
                progressDialog = DialogToastUtils.showHorizontalProgress(reverser.activity, reverser.activity.getString(R.string.index_txt_reverse1), false, true, dialog -> {
                    progressDialog = null;
                });
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelClickListener(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    reverser.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    FileUtils2.deletePath(reverser.tempPath);
                    ReverseHandler.Companion.getInstance().stop();
                    AgentEvent.report("reverse_cancel");
                    // Set after the handler is stopped, so if onSuccess still arrives, its
                    // runnable returns without invoking the callback.
                    this.cancelled = true;
                });
            }
            reverser.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    @Override
    public void onSuccess() {
        FileUtils2.deletePath(reverser.tempPath);
        reverser.activity.runOnUiThread(new ReverseSuccessRunnable(this));
    }

    @Override
    public void onError(int errorCode, String msg) {
        FileUtils2.deletePath(reverser.tempPath);
        reverser.activity.runOnUiThread(new ReverseFailRunnable(this));
    }
}
