/*
 * Static factory helpers that build the app's dialogs on MessageDialog and ListDialogBuilder. Most
 * overloads turn resource ids into strings and pass them to a few core builders:
 * showWithMessageAndTitle for titled confirmations, showTwoButtonsWithMessage for buttons labelled
 * with strings, and buildInputDialog for text entry. Each starts from newBuilder's default layout
 * or newWideBuilder's bottom layout. The helpers return the dialog that builder.create() gives.
 * Only buildInputDialog calls show() itself, and only when its show flag is true.
 * createViewWithGravity wraps any view in a plain Dialog instead.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.res.ColorIds;
import app.ui.res.LayoutIds;
import app.ui.res.TextAppearanceRes;
import app.ui.res.ViewIds;
import app.dialog2.ListDialogBuilder;
import app.dialog2.MessageDialog;
import app.editor.log.DisplayUtil;
import app.text.SlashSpanBuilder;

public class Dialogs {

    /**
     * The title resource is turned into a string at once. msg stays a resource id and is looked up
     * later in showWithTitleString.
     */
    public static Dialog showWithTitleRes(Context context, int titleRes1, int msg, int resId, int resId1, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener listener) {
        return showWithTitleString(context, context.getString(titleRes1), msg, resId, resId1, onClickListener, listener);
    }

    public static Dialog createConfirmDialog(Context context, int titleRes, int msg, int pos, int neg, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
        return showWithTitleRes(context, titleRes, msg, pos, neg, l1, l2);
    }

    public static Dialog createConfirmDialog(Context context, String title, String message, int pos, int neg, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
        return showWithMessageAndTitle(context, title, message, pos, neg, l1, l2);
    }

    public static Dialog createDialog(Context context, String msg, String p1, String p2, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
        return showTwoButtons(context, msg, p1, p2, l1, l2);
    }

    public static Dialog createTipDialog(Context context, String msg, String title, int pos, DialogInterface.OnClickListener listener) {
        return showWithMessageButton(context, msg, title, pos, listener);
    }

    public static Dialog createInputDialog(Context context, int msg, int pos1, int pos2, boolean multiLine, int max,
                                           DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
        return showInputDialog(context, msg, pos1, pos2, multiLine, max, l1, l2);
    }

    /**
     * The msg resource becomes the title string and 0 is passed as the message, so
     * showWithTitleString sets a null message.
     */
    public static Dialog showWithoutTitle(Context context, int msg, int pos1, int pos2,
                                          DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        return showWithTitleString(context, context.getString(msg), 0, pos1, pos2, listener1, listener2);
    }

    /**
     * A msg of 0 skips setMessageResource, which leaves only the custom view and the two buttons.
     */
    public static Dialog showWithView(Context context, int msg, View view, int pos1, int pos2,
                                      DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        MessageDialog builder = Dialogs.newBuilder(context);
        builder.setCustomView(view);
        if (msg != 0) {
            builder.setMessageResource(msg);
        }
        builder.setPositiveButton(pos1, listener1);
        builder.setNegativeButton(pos2, listener2);
        return builder.create();
    }

    public static Dialog createView(Context context, View view) {
        return createViewWithGravity(context, view, false, Gravity.CENTER);
    }

    public static Dialog createViewCancelable(Context context, View view, boolean fullScreen) {
        return createViewWithGravity(context, view, fullScreen, Gravity.CENTER);
    }

    /**
     * In full-screen mode the window gets FLAG_FULLSCREEN and the content is sized to the screen
     * width and height from DisplayUtil. Otherwise the view keeps its own layout params and only
     * the window gravity changes, for example Gravity.CENTER when called from createView.
     */
    public static Dialog createViewWithGravity(Context context, View view, boolean fullScreen, int gravity) {
        Dialog dialog = null;
        if (fullScreen) {
            dialog = new Dialog(context, TextAppearanceRes.messageResId);
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            dialog.setContentView(view, new ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight()));
        } else {
            dialog = new Dialog(context, TextAppearanceRes.titleResId);
            dialog.setContentView(view);
            dialog.getWindow().getAttributes().gravity = gravity;
        }
        return dialog;
    }

    public static Dialog showWithTitleString(Context context, String title, int msg, int pos, int neg, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener1) {
        // Only a positive id is looked up; 0 or a negative id gives a null message.
        String message = msg > 0 ? context.getString(msg) : null;
        return showWithMessageAndTitle(context, title, message, pos, neg, onClickListener, onClickListener1);
    }

    public static Dialog showWithMessage(Context context, String msg, int pos, int neg, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener1) {
        MessageDialog builder = Dialogs.newBuilder(context);
        builder.setMessageText(msg);
        builder.setPositiveButton(pos, onClickListener);
        builder.setNegativeButton(neg, onClickListener1);
        return builder.create();
    }

    /**
     * title goes to setMessageText and message goes to setMessage. showWithTitleString passes a
     * null message when its msg id is not positive.
     */
    public static Dialog showWithMessageAndTitle(Context context, String title, String message, int pos, int neg, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener1) {
        MessageDialog builder = Dialogs.newBuilder(context);
        builder.setMessage(message);
        builder.setMessageText(title);
        builder.setPositiveButton(pos, onClickListener);
        builder.setNegativeButton(neg, onClickListener1);
        return builder.create();
    }

    /**
     * msg is passed in the title slot and null as the message, so the text reaches the dialog
     * through setMessageText.
     */
    public static Dialog showTwoButtons(Context context, String msg, String p1, String p2, DialogInterface.OnClickListener l1,
                                        DialogInterface.OnClickListener l2) {
        return showTwoButtonsWithMessage(context, msg, null, p1, p2, l1, l2);
    }

    public static Dialog showTwoButtonsWithMessage(Context context, String title, String msg, String p1, String p2, DialogInterface.OnClickListener l1,
                                                   DialogInterface.OnClickListener l2) {
        MessageDialog builder = Dialogs.newBuilder(context);
        builder.setMessageText(title);
        builder.setMessage(msg);
        builder.setPositiveButton(p1, l1);
        builder.setNegativeButton(p2, l2);
        return builder.create();
    }

    /**
     * The base builder for most helpers here. The dialogDefault layout is set first, and
     * showWithView and buildInputDialog then pass their own view to setCustomView.
     */
    public static MessageDialog newBuilder(Context context) {
        MessageDialog builder = new MessageDialog(context);
        builder.setCustomViewResource(LayoutIds.dialogDefault);

        return builder;
    }

    /**
     * The wide variant uses the dialogWide layout, wrap-content sizing and bottom gravity that
     * fills the width. showThreeButtons uses it.
     */
    public static MessageDialog newWideBuilder(Context context) {
        MessageDialog builder = new MessageDialog(context);
        builder.setCustomViewResource(LayoutIds.dialogWide);
        builder.setWrapContent(true);

        builder.setGravity2(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        return builder;
    }

    public static Dialog showWithIconButton(Context context, int msg, int pos1, DialogInterface.OnClickListener listener1) {
        MessageDialog builder = Dialogs.newBuilder(context);
        builder.setMessageFromResource(msg);
        builder.setPositiveButton(pos1, listener1);
        return builder.create();
    }

    /**
     * Here title goes to setMessage and msg goes to setMessageText.
     */
    public static Dialog showWithMessageButton(Context context, String msg, String title, int pos1, DialogInterface.OnClickListener listener1) {
        MessageDialog builder = Dialogs.newBuilder(context);
        builder.setMessage(title);
        builder.setMessageText(msg);
        builder.setPositiveButton(pos1, listener1);
        return builder.create();
    }

    /**
     * p1, p2 and p3 map to the positive, neutral and negative buttons in that order, with l1 to l3
     * paired the same way.
     */
    public static Dialog showThreeButtons(Context context, String title, String msg, int p1, int p2, int p3,
                                          DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2, DialogInterface.OnClickListener l3) {
        MessageDialog builder = Dialogs.newWideBuilder(context);
        builder.setMessageText(title);
        builder.setMessage(msg);
        builder.setPositiveButton(p1, l1);
        builder.setNegativeButton(p3, l3);
        builder.setNeutralButton(p2, l2);
        return builder.create();
    }

    /**
     * This is showListWithLongClick with no long-click listener.
     */
    public static Dialog showList(Context context, String title, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        return showListWithLongClick(context, title, adapter, listener, null);
    }

    /**
     * The adapter and both listeners are handed to the builder in one call, and then the title is
     * set through setMessage.
     */
    public static Dialog showListWithLongClick(Context context, String title, BaseAdapter adapter, AdapterView.OnItemClickListener listener, AdapterView.OnItemLongClickListener longClickListener) {
        ListDialogBuilder builder = new ListDialogBuilder(context);
        builder.setCustomViewResource(LayoutIds.dialogList);
        builder.setAdapter2(adapter, listener, longClickListener);
        builder.setMessage(title);
        return builder.create();
    }

    public static Dialog showInputDialog(Context context, int msg, int pos1, int pos2, boolean multiLine, int max,
                                         DialogInterface.OnClickListener onClickListener1, DialogInterface.OnClickListener onClickListener2) {
        // A msg of 0 gives a null message. The dialog is built with no secondary text and with
        // show false, so the caller must show it.
        String message = msg != 0 ? context.getString(msg) : null;
        return buildInputDialog(context, message, null, pos1, pos2, multiLine, max, onClickListener1, onClickListener2, false);
    }

    /**
     * When message2 is non-null it fills the layout's own messageText view; otherwise that view is
     * GONE.
     */
    public static Dialog buildInputDialog(Context context, String message, String message2, int pos1, int pos2, boolean multiLine, int max,
                                          DialogInterface.OnClickListener onClickListener1, DialogInterface.OnClickListener onClickListener2, boolean show) {
        View v;
        MessageDialog builder = Dialogs.newBuilder(context);

        v = View.inflate(context, LayoutIds.dialogInput, null);

        builder.setCustomView(v);
        builder.setMessage(message);
        builder.setPositiveButton(pos1, onClickListener1);
        builder.setNegativeButton(pos2, onClickListener2);

        final EditText editText = v.findViewById(ViewIds.inputText);
        final TextView messageText = v.findViewById(ViewIds.messageText);
        if (message2 != null) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message2);
        } else {
            messageText.setVisibility(View.GONE);
        }

        // Multi-line input keeps the layout's input type; single-line input is forced to plain
        // TYPE_CLASS_TEXT.
        if (!multiLine) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        final TextView counterText = v.findViewById(ViewIds.counterText);
        // A max above 0 caps input with a LengthFilter and shows the counter; with max 20, a 21st
        // character is rejected. With max 0 or less there is no filter, the counter is hidden and
        // the watcher never updates it.
        final boolean hasLimit = max > 0;
        if (hasLimit) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        }
        counterText.setVisibility(hasLimit ? View.VISIBLE : View.GONE);

        // The color is resolved once and one span holding it is reused for every counter update.
        final int color = ContextCompat.getColor(context, ColorIds.counterColor);

        TextWatcher textWatcher = new TextWatcher() {
            public ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

            // The counter text is built by SlashSpanBuilder from the current length, max and
            // colorSpan.
            public void updateCounter(int counter) {
                counterText.setText(
                        SlashSpanBuilder.buildSpannable(counter, max,
                                colorSpan, null));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable counts as length 0, which is what allows the priming call below.
                int counter = s == null ? 0 : s.length();
                if (hasLimit) {
                    updateCounter(counter);
                }
            }

        };
        // This primes the counter with 0 before any typing, for example 0 against max 20, so the
        // counter isn't blank when the dialog opens.
        textWatcher.afterTextChanged(null);
        editText.addTextChangedListener(textWatcher);

        Dialog dialog = builder.create();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window work with the soft keyboard for the
        // EditText.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Only callers that pass show true get the dialog shown here; showInputDialog passes
        // false.
        if (show) {
            dialog.show();
        }
        return dialog;
    }

}
