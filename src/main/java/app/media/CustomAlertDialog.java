/*
 * Builds a centered dialog from a custom layout with an optional message, up to two buttons and an
 * optional item list. The setters only store their values until onCreate has inflated the layout;
 * onCreate then applies the stored values to the views and sets created, after which the button
 * setters update the views directly. Button clicks go through onButtonClick, which calls the
 * matching listener and then cancels the dialog. An item click calls the item listener with the
 * row position and then dismisses the dialog.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylerix.R;

public class CustomAlertDialog extends Dialog {

    public String title;

    public String message;

    public String positiveText;

    public DialogInterface.OnClickListener positiveListener;

    public String negativeText;

    public DialogInterface.OnClickListener negativeListener;

    public CharSequence[] items;

    public DialogInterface.OnClickListener itemListener;

    public View contentView;

    public TextView messageView;

    public ListView listView;

    /**
     * Becomes true at the end of onCreate. The button setters check it because findViewById finds
     * nothing before the content view is set.
     */
    public boolean created = false;

    public CustomAlertDialog(Context context) {
        super(context, R.style.dialog);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Before onCreate messageView is null, so the text is only stored and onCreate applies it
     * later. An empty or null message hides the view instead of showing a blank line.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    public void setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeText = negativeText;
        if (created) {
            setNegativeButtonText(negativeText);
        }
    }

    /**
     * Empty or null text hides the button, so passing null to setNegativeButton gives a dialog
     * without a negative button. This must run after setContentView, because the lookup goes
     * through the dialog's window.
     */
    public final void setNegativeButtonText(String negativeText) {
        Button btnNegative = (Button) findViewById(R.id.btnNegative);
        if (TextUtils.isEmpty(negativeText)) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setText(negativeText);
            btnNegative.setVisibility(View.VISIBLE);
        }
    }

    public void setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveText = positiveText;
        if (created) {
            setPositiveButtonText(positiveText);
        }
    }

    public final void setPositiveButtonText(String positiveText) {
        Button btnPositive = (Button) findViewById(R.id.btnPositive);
        if (TextUtils.isEmpty(positiveText)) {
            btnPositive.setVisibility(View.GONE);
        } else {
            btnPositive.setText(positiveText);
            btnPositive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener runs before cancel, so it still sees the dialog open. Cancel also triggers any
     * OnCancelListener set on the dialog. Any other value of which is ignored.
     */
    public void onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (positiveListener != null) {
                positiveListener.onClick(this, which);
            }
            this.cancel();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (negativeListener != null) {
                negativeListener.onClick(this, which);
            }
            this.cancel();
        }
    }

    /**
     * Hides the divider image between the buttons when either button is gone. It never makes the
     * divider visible again, so it reflects the button state only at the time of the call, which
     * onCreate makes after both button texts are applied.
     */
    public final void updateIntervalVisibility() {
        Button btnPositive = (Button) findViewById(R.id.btnPositive);
        Button btnNegative = (Button) findViewById(R.id.btnNegative);

        if (btnPositive.getVisibility() == View.GONE) {
            ((ImageView) findViewById(R.id.ivInterval)).setVisibility(View.GONE);
        } else if (btnNegative.getVisibility() == View.GONE) {
            ((ImageView) findViewById(R.id.ivInterval)).setVisibility(View.GONE);
        }
    }

    /**
     * Once the list exists, showing items also hides the whole button row, so a list dialog has no
     * positive or negative buttons. Before onCreate the values are only stored.
     */
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener itemListener) {
        this.items = items;
        this.itemListener = itemListener;
        if (listView != null) {
            listView.setAdapter(new ArrayAdapter<CharSequence>(this.getContext(),
                    R.layout.alert_listview_dialog_item, R.id.tvDialogItem, items));
            listView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.llButtons).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated with a null parent and set as the whole content, so later lookups
        // go through contentView or the dialog's window.
        contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.rdveuisdk_alert_dialog, null);
        setContentView(contentView);

        messageView = (TextView) contentView.findViewById(R.id.tvMessage);

        Button btnNegative = (Button) contentView.findViewById(R.id.btnNegative);
        setNegativeButtonText(negativeText);
        btnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonClick(DialogInterface.BUTTON_NEGATIVE);
            }
        });

        Button btnPositive = (Button) contentView.findViewById(R.id.btnPositive);
        setPositiveButtonText(positiveText);
        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonClick(DialogInterface.BUTTON_POSITIVE);
            }
        });

        this.setTitle(title);
        this.setMessage(message);

        listView = (ListView) contentView.findViewById(R.id.lvItems);
        // Item clicks dismiss rather than cancel, so no OnCancelListener is called when a row is
        // chosen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    itemListener.onClick(CustomAlertDialog.this, position);
                }
                dismiss();
            }
        });
        // Stored items are applied only when a listener was also given; items set with a null
        // listener stay hidden.
        if (items != null && itemListener != null) {
            setItems(items, itemListener);
        }

        // Centers the window by changing its layout attributes and passing them back through
        // onWindowAttributesChanged.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        this.onWindowAttributesChanged(params);

        updateIntervalVisibility();

        // From here on the button setters write straight to the views instead of waiting for
        // onCreate.
        created = true;
    }


    public static DialogInterface.OnClickListener getItemListener(CustomAlertDialog customAlertDialog) {
        return customAlertDialog.itemListener;
    }


}
