/*
 * Shows a progress dialog whose percentage advances by itself through a self-posting handler
 * message. show() builds the dialog once, displays it and sends the first tick. Each tick adds 10
 * and reposts itself 100 ms later, and at 100 the value is held at 99, the listener is told once
 * and ticking stops. hide() resets progress, drops pending ticks and dismisses the dialog. The
 * handler, initView and hide share the progress field, and the dialog stays visible after
 * finishing until hide is called.
 */
package com.cylerix.view.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.view.CirProgressView;

import app.dialog.Dialogs;

public class RecordWaitDialog {

    public Dialog dialog;
    public CirProgressView progressView;
    public TextView progressText;
    public Context context;
    /**
     * This is applied only when the dialog is first built, to both back-press and outside-touch
     * cancelling. Later changes do not reach an existing dialog.
     */
    public boolean cancelable = true;
    public int progress = 0;
    public OnRecordWaitListeren listener;

    public RecordWaitDialog(Context context) {
        this.context = context;
        initView();
    }

    public RecordWaitDialog(Context context, boolean cancelable) {
        this.cancelable = cancelable;
        this.context = context;
        initView();
    }

    public void setOnRecordWaitListeren(OnRecordWaitListeren l) {
        this.listener = l;
    }

    /**
     * The handler is created without a Looper, so ticks run on the thread that constructs this
     * object, and the progress views are updated from there.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0x001f) {
                progress += 10;
                // Traced from show(): the immediate tick shows 10%, later ticks show 20% to 90% at
                // 100 ms steps, and the tenth tick reaches 100, which is shown as 99%. That ends
                // the run about 900 ms after show.
                if (progress >= 100) {
                    progress = 99;
                    progressView.setProgress(progress);
                    progressText.setText(progress + "%");
                    if (listener != null) {
                        listener.onRecordFinish();
                    }
                    handler.removeMessages(0x001f);
                } else {
                    progressView.setProgress(progress);
                    progressText.setText(progress + "%");
                    handler.removeMessages(0x001f);
                    // Removing before posting keeps at most one tick queued. A repeated show()
                    // therefore resets progress and adds one extra step, but does not start a
                    // second chain.
                    handler.sendEmptyMessageDelayed(0x001f, 100);
                }
            }
            return false;
        }
    });

    public void show() {
        // If the dialog already exists, initView rebuilds nothing but still resets progress to 0,
        // so each show restarts the count.
        initView();
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            handler.sendEmptyMessage(0x001f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        // Progress is reset before the null check, so calling hide before any show still leaves
        // progress at 0 and no tick queued.
        progress = 0;
        handler.removeMessages(0x001f);
        if (dialog == null) return;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public final void initView() {
        progress = 0;
        // Views and the dialog are inflated only once, and later calls only reset progress.
        if (dialog != null) return;
        View conentView = LayoutInflater.from(context).inflate(R.layout.layout_record_wait, null);
        progressView = conentView.findViewById(R.id.cpv);
        progressText = conentView.findViewById(R.id.tvProgress);
        dialog = Dialogs.createView(context, conentView);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public interface OnRecordWaitListeren {
        void onRecordFinish();
    }

}
