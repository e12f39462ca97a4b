/*
 * Static helpers that build and show alert, list and progress dialogs and toasts. Alert dialogs
 * are CustomAlertDialog instances whose text and listeners are set before show, so they take
 * effect in that dialog's onCreate. A single indeterminate progress dialog is kept in a static
 * field: showProgressDialog reuses it while it exists, and dismissProgress cancels and clears it.
 * Each toast is made with Toast.makeText, remembered through a soft reference in lastToast, and
 * given a centered custom view with an optional title. showToastAsync hands the work to a pool
 * thread, which posts it to the main looper through mainHandler, where ShowToastRunnable shows it
 * under lock.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.view.ExtProgressDialog;
import com.cylerix.view.HorizontalProgressDialog;

import java.lang.ref.SoftReference;

public class DialogToastUtils {

    /**
     * The one shared progress dialog, or null when none is open. It keeps the context it was
     * created with until dismissProgress clears it.
     */
    public static ExtProgressDialog progressDialog;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread no matter which
     * thread posts it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Exceptions from cancel are swallowed. The field is cleared either way, so the next
     * showProgressDialog call builds a new dialog.
     */
    public static synchronized void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
            } catch (Exception ignored) {
            }
            progressDialog = null;
        }
    }

    /**
     * @param context  context
     * @param title    标题
     * @param message  内容
     * @param okText   确定
     * @param okClick  点击监听
     * @param notText  取消
     * @param notClick 点击监听
     * @param cancelAbog 是否可以返回取消
     * @param onCancel 返回监听
     */
    public static Dialog createAlertDialog(Context context,
                                           String title,
                                           String message,
                                           String okText,
                                           DialogInterface.OnClickListener okClick,
                                           String notText,
                                           DialogInterface.OnClickListener notClick,
                                           boolean cancelAbog,
                                           DialogInterface.OnCancelListener onCancel) {

        // The setters run before show, so the dialog only stores the values here and applies them
        // when onCreate inflates its layout. Null or empty button text leaves that button hidden.
        Dialog dialog = new CustomAlertDialog(context);

        ((CustomAlertDialog) dialog).setTitle(title);
        ((CustomAlertDialog) dialog).setMessage(message);
        ((CustomAlertDialog) dialog).setPositiveButton(okText, okClick);
        ((CustomAlertDialog) dialog).setNegativeButton(notText, notClick);
        ((CustomAlertDialog) dialog).setCancelable(cancelAbog);
        ((CustomAlertDialog) dialog).setOnCancelListener(onCancel);
        return dialog;
    }

    /**
     * Returns null instead of throwing for an id that has no string resource, such as 0.
     * showAlertDialogByRes relies on this, so a missing id gives a hidden button.
     */
    public static String getStringOrNull(Resources resources, int messageId) {
        try {
            return resources.getString(messageId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * A soft reference to the latest toast, so the toast can be reclaimed under memory pressure,
     * which means readers must check get() for null. It is written here and read under lock in
     * ShowToastRunnable.
     */
    public static SoftReference<Toast> lastToast = null;

    /**
     * The monitor that ShowToastRunnable holds while it replaces and shows lastToast.
     */
    public static Object lock = new Object();

    /**
     * @param context  context
     * @param title    标题
     * @param message  内容
     * @param duration 时间
     */
    public static void showCustomToast(Context context, String title,
                                       String message, int duration) {

        makeToast(context, title, message, duration);
    }

    /**
     * @param context  context
     * @param title    标题
     * @param message  内容
     * @param duration :LENGTH_SHORT或者LENGTH_LONG
     */
    public static void showToast(final Context context, final String title,
                                 final String message, final int duration) {
        makeToast(context, title, message, duration);
    }


    /**
     * Creates a plain text toast, records it in lastToast, lets showCustomToastView replace its
     * view with the titled layout, and then shows it. Any exception is printed and the toast is
     * dropped.
     */
    public static void makeToast(Context context,
                                  String title,
                                  String message,
                                  int duration) {
        try {
            Toast toast = Toast.makeText(context, message, duration);
            lastToast = new SoftReference<>(toast);

            // This must come after lastToast is set, because showCustomToastView styles the toast
            // it reads back from lastToast.
            showCustomToastView(context, title, message, duration);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCustomToastView(Context context,
                                            String title,
                                            String message,
                                            int duration) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.auto_hide_dialog, null);

        TextView textView = (TextView) layout.findViewById(R.id.tvMessage);
        textView.setText(message);

        TextView titleTextView = (TextView) layout.findViewById(R.id.tvTitle);
        // An empty or null title hides the title view, leaving only the message.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        // The toast is read through the soft reference. If the reference has been cleared, the
        // method starts over through makeToast, which creates a new toast.
        if (lastToast != null && lastToast.get() != null) {
            ((Toast) lastToast.get()).setView(layout);
            ((Toast) lastToast.get()).setGravity(Gravity.CENTER, 0, 0);
            ((Toast) lastToast.get()).setDuration(duration);
        } else {
            makeToast(context, title, message, duration);
        }
    }

    /**
     * 根据 Res ID 显示
     */
    public static Dialog showAlertDialogByRes(Context context,
                                              int messageId,
                                              int okText,
                                              DialogInterface.OnClickListener okPressed,
                                              int notText,
                                              DialogInterface.OnClickListener notPressed) {
        // For example, passing 0 for notText makes notStr null, so the dialog shows only the
        // positive button.
        Resources resources = context.getResources();
        String messageStr = getStringOrNull(resources, messageId);
        String okStr = getStringOrNull(resources, okText);
        String notStr = getStringOrNull(resources, notText);
        return showAlertDialog(context, messageStr, okStr, okPressed, notStr, notPressed);
    }

    public static Dialog showAlertDialogSafe(Context context,
                                             String title,
                                             String messageStr,
                                             String okStr,
                                             DialogInterface.OnClickListener okPressed,
                                             String notStr,
                                             DialogInterface.OnClickListener notPressed) {
        // A null or empty title becomes an empty string. Failures from show are printed, and the
        // dialog is returned even if it never appeared.
        Dialog dialog = DialogToastUtils.createAlertDialog(context, TextUtils.isEmpty(title) ? "" : title,
                messageStr, okStr, okPressed, notStr, notPressed, true, null);

        try {
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 默认
     */
    public static Dialog showAlertDialog(Context context,
                                         String messageStr,
                                         String okStr,
                                         DialogInterface.OnClickListener okPressed,
                                         String notStr,
                                         DialogInterface.OnClickListener notPressed) {

        // Unlike showAlertDialogSafe, this method lets exceptions from show reach the caller.
        Dialog dialog = DialogToastUtils.createAlertDialog(context, null,
                messageStr, okStr, okPressed, notStr, notPressed, true, null);

        dialog.show();
        return dialog;
    }

    public static HorizontalProgressDialog showHorizontalProgress(
            Context context,
            String message,
            boolean indeterminate,
            boolean cancel,
            DialogInterface.OnCancelListener onCancel) {

        // A new dialog is made on each call and is not kept in a static field, so the caller must
        // dismiss the returned instance.
        HorizontalProgressDialog dialog = new HorizontalProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancel);
        dialog.setOnCancelListener(onCancel);
        dialog.show();
        return dialog;
    }

    /**
     * 基于 UI 的异步
     */
    public static void showToastAsync(final Context context,
                                      final String title,
                                      final String message,
                                      final int duration) {
        // Runs a ShowToastTask on the heavy pool. That task only posts a ShowToastRunnable to
        // mainHandler, so the toast is built on the main thread.
        ThreadPoolUtils.executeHeavy(new ShowToastTask(context, title, message, duration));
    }

    public static Dialog showListDialog(Context context,
                                        String title,
                                        CharSequence[] items,
                                        DialogInterface.OnClickListener onItemClick) {

        // Both the back button and a touch outside the dialog cancel the list dialog.
        Dialog dialog = new ListChoiceDialog(context, title, items, onItemClick);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * id 无法连带 参数一起使用，只能直接使用 text 文字
     */
    public static ExtProgressDialog showProgress(Context context, @StringRes int id) {

        // context.getString throws for an unknown id; unlike getStringOrNull, there is no fallback
        // here.
        return showProgressWithMessage(context, context.getString(id));
    }

    public static ExtProgressDialog showProgressWithCancel(Context context,
                                                           final int id,
                                                           boolean cancel,
                                                           DialogInterface.OnCancelListener onCancel) {

        return showProgressDialog(context, context.getString(id), cancel, onCancel);
    }

    /**
     * 显示滚动弹窗
     */
    public static ExtProgressDialog showProgressWithMessage(Context context, String message) {

        // The cancel listener clears the shared field when the user backs out, so the next call
        // creates a fresh dialog instead of reusing the cancelled one.
        return showProgressDialog(context, message, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgress();
            }
        });
    }


    /**
     * 唯一
     */
    public static ExtProgressDialog showProgressDialog(Context context,
                                                        String messageId,
                                                        boolean cancel,
                                                        DialogInterface.OnCancelListener onCancel) {
        // The settings apply only when the dialog is first created. While one exists, a later call
        // keeps the earlier message, cancel flag and listener and only makes sure the dialog is
        // showing. For example, calling showProgress with a second text while the first dialog is
        // open still shows the first text.
        if (progressDialog == null) {
            progressDialog = new ExtProgressDialog(context, R.style.dialogNoDim);
            progressDialog.setMessage(messageId);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(cancel);
            progressDialog.setOnCancelListener(onCancel);
        }

        try {

            // show is skipped when the dialog is already visible, so repeated calls do not stack
            // windows. Exceptions from show are printed, and the field is still returned.
            if (progressDialog != null) {

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return progressDialog;
    }

    /**
     * A callback type with one cancel method that takes no arguments.
     */
    public static interface Cancellable {
        public void cancel();
    }

    /**
     * Gives ShowToastRunnable the shared monitor, and the next method gives it the last toast
     * reference.
     */
    public static Object getLock() {
        return lock;
    }

    public static SoftReference getLastToast() {
        return lastToast;
    }
}
