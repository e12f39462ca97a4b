/*
 * Builds a Dialog around a caller-supplied content view. The nested Builder collects a message, a
 * custom view and cancel flags, and createWithStyle applies them to a new AppDialog whose theme is
 * the given id. When a custom view is present, its message text view is filled or hidden, the view
 * becomes the content, and the window is stretched to full width. Subclasses override
 * createWithStyle, call this version first, then work on the same custom view.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.res.TextAppearanceRes;
import app.ui.res.ViewIds;

public class AppDialog extends Dialog
{
	public AppDialog(Context context) {
		super(context);
	}

	public AppDialog(Context context, int theme) {
		super(context, theme);
	}

	public AppDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static class Builder
	{
		public Context context = null;
		public String message;
		public View customView = null;
		public boolean cancelable = true;
		public boolean canceledOnTouchOutside = true;

		public Builder(Context context) { this.context = context; }

		public AppDialog create() {
			// Uses the default title text appearance id as the dialog theme; subclasses that
			// override createWithStyle still run through this path.
			return createWithStyle(TextAppearanceRes.titleResId);
		}

		public AppDialog createWithStyle(int textAppearanceId) {
			AppDialog dialog = new AppDialog(context, textAppearanceId);

			if (customView != null) {
				TextView messageTextView = customView.findViewById(ViewIds.messageText);

				if (messageTextView != null) {
					messageTextView.getPaint().setFakeBoldText(true);

					// An empty or null message hides the text view with GONE so it takes no layout
					// space; otherwise the message is parsed as HTML, so tags such as <b> render
					// as styling.
					if (TextUtils.isEmpty(message)) {
						messageTextView.setVisibility(View.GONE);
					} else {
						messageTextView.setVisibility(View.VISIBLE);
						messageTextView.setText(Html.fromHtml(message));
					}
				}
			}

			if (customView != null) {
				dialog.setContentView(customView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT));

				// The window's current attributes are copied first so only width and height
				// change; the result is full screen width and a height that wraps the content.
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				Window window = dialog.getWindow();
				layoutParams.copyFrom(window.getAttributes());
				layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(layoutParams);
			}

			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

			return dialog;
		}

		public View getCustomView() {
			return customView;
		}

		public Context getContext() {
			return context;
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		public void setCustomViewResource(int resourceId) {
			customView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(resourceId, null);
		}

		public void setMessageResource(int messageId) {
			// An id of zero leaves any earlier message untouched.
			if (messageId != 0)
				message = context.getText(messageId).toString();
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
