/*
 * A non-cancelable dialog shown during a music scan. It shows a loading bar and the file being
 * scanned. finishScan hides the bar, relabels the button as confirm and puts the song count into
 * the title. The button calls the listener's onSubmit. The views are looked up in onCreate, so
 * setTvFileName does nothing before then, while finishScan needs them and must be called only
 * after the dialog is created.
 */
package com.cylerix.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylerix.R;

import app.dialog2.AppDialog;

public class MusicScanDialog extends AppDialog {
  public TextView confirmButton;

  public Context context;
  public TextView titleView;
  public TextView fileNameView;
  public ProgressBar loadingBar;
  public IMusicScan listener = null;

  public void setTvFileName(String s) {
    if (fileNameView != null) {
      fileNameView.setText(s);
    }
  }

  public interface IMusicScan {
    void onSubmit();
  }

  /**
   * The listener may also be replaced later with setListener. The click handler reads it at click
   * time.
   */
  public MusicScanDialog(Context context, IMusicScan listener) {
    super(context, R.style.DialogVipContent);
    this.context = context;
    this.listener = listener;
  }

  public static IMusicScan getListener(MusicScanDialog dialog) {
    return dialog.listener;
  }

  public void finishScan(int songNumber) {
    loadingBar.setVisibility(View.GONE);
    confirmButton.setText(R.string.index_btn_confirm);
    // The count is passed to the format string as text.
    titleView.setText(context.getString(R.string.index_txt_scan2, songNumber + ""));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_music_scan_dialog);
    confirmButton = findViewById(R.id.tvDialogBtn);
    titleView = findViewById(R.id.tvScanTitle);
    fileNameView = findViewById(R.id.tvFileName);
    loadingBar = findViewById(R.id.pbLoading);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getListener(MusicScanDialog.this).onSubmit();
      }
    });
    // Back presses and outside touches do not close the dialog; only the app can dismiss it.
    setCancelable(false);
  }

  public void setListener(IMusicScan listener) {
    this.listener = listener;
  }


  /**
   * The window attributes are set after super.show, once the window is set up. The dialog fills
   * the width, and its height comes from getWindowHeight.
   */
  @Override
  public void show() {
    super.show();
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.width = FrameLayout.LayoutParams.FILL_PARENT;
    params.height = getWindowHeight();
    window.setGravity(Gravity.CENTER);
    window.getDecorView().setPadding(0, 0, 0, 0);
    window.setAttributes(params);
  }

  /**
   * Subclasses can override this to change the window height; the default wraps the content.
   */
  public int getWindowHeight() {
    return FrameLayout.LayoutParams.WRAP_CONTENT;
  }
}
