/*
 * A dialog that shows a message, a horizontal progress bar, percentage text and a cancel button.
 * The setters store their values in fields and touch the views only once they exist. onCreate
 * inflates the layout and then reapplies the stored message, indeterminate flag and progress, so
 * the setters may be called before show. Both the back key and the cancel button go to
 * cancelListener. Without a listener, back dismisses the dialog as usual and the button does
 * nothing.
 */
package com.cylerix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylerix.R;

import java.math.BigDecimal;

import app.editor.log.DisplayUtil;

public class HorizontalProgressDialog extends Dialog {

  public int max = 100;
  public int progress = 0;
  public ProgressBar progressBar;
  public TextView messageView;
  public TextView progressText;
  public TextView cancelView;
  public String message;
  public boolean indeterminate;
  public onCancelClickListener cancelListener = null;

  public interface onCancelClickListener{
    void onCancel();
  }

  public HorizontalProgressDialog(Context context) {
    super(context, R.style.dialog);
  }

  public int getMax() {
    return max;
  }

  @Override
  public void onBackPressed() {
    if (cancelListener != null) {
      cancelListener.onCancel();
    }else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.rdveuisdk_horizontal_progress_dialog, null);
    messageView = view.findViewById(R.id.tvMessage);
    progressBar = view.findViewById(R.id.horiProgress);
    progressText = view.findViewById(R.id.tvExportProgress);
    cancelView = view.findViewById(R.id.ivCancelExport);

    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getCancelListener(HorizontalProgressDialog.this) != null) {
          getCancelListener(HorizontalProgressDialog.this).onCancel();
        }
      }
    });

    setMessage(message);

    setContentView(view);
    setIndeterminate(indeterminate);
    if (!indeterminate){
      // Progress is pushed only in determinate mode, so an indeterminate bar is not given a value.
      setProgress(progress);
    }
    super.onCreate(savedInstanceState);

    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.gravity = Gravity.CENTER;
    // The window is centered and as wide as the screen.
    attributes.width = DisplayUtil.getScreenWidth();
    onWindowAttributesChanged(attributes);

  }

  public void setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
    if (progressBar != null){
      progressBar.setIndeterminate(indeterminate);
    }

  }

  /**
   * Reclamps the stored progress against the new max and refreshes the bar.
   */
  public void setMax(int max) {
    this.max = max;
    setProgress(progress);
  }

  public void setMessage(String message) {
    this.message = message;
    if (messageView != null) {
      messageView.setText(message);
      messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
  }

  public void setOnCancelClickListener(onCancelClickListener listener) {
    this.cancelListener = listener;
  }
  public void setProgress(int progress) {
    // Clamps to 0..max: with max 100, 150 becomes 100 and -5 becomes 0.
    this.progress = Math.max(0, Math.min(max, progress));
    if (progressBar != null){
      progressBar.setMax(max);
      progressBar.setProgress(this.progress);
      // Percentage rounded half-up to one decimal: progress 1 of 3 gives 33.333, shown as 33.3%. A
      // max of 0 shows 0.0%.
      BigDecimal p =  new BigDecimal(max == 0 ? 0.0 : (double) this.progress / max * 100.0).setScale(1, BigDecimal.ROUND_HALF_UP);
      progressText.setText(p.doubleValue() + "%");
    }
  }

  public static onCancelClickListener getCancelListener(HorizontalProgressDialog dialog) {
    return dialog.cancelListener;
  }
}
