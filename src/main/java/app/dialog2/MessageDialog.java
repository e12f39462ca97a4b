/*
 * Extends the button dialog with a scrollable HTML body text, an optional text size, a window
 * gravity and a fixed width for the dialog area. createWithStyle runs the button setup first, then
 * fills or hides the body view, sizes the dialog area and sets the gravity.
 */
package app.dialog2;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.editor.log.DisplayUtil;
import app.editor.log.StringUtils;
import app.ui.res.DimenRes;
import app.ui.res.ViewIds;

public class MessageDialog extends ButtonDialogBuilder
{
	public String message2 = null;
	public int gravity = Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL;
	public float textSize = 0;
	public boolean wrapContent;

	public MessageDialog(Context context) {
		super(context);
	}

	@Override
	public AppDialog createWithStyle(int textAppearanceId) {
		AppDialog dialog = super.createWithStyle(textAppearanceId);

		View customView = getCustomView();

		// The local TextView shadows the message2 field, so this.message2 below refers to the body
		// text.
		TextView message2 = customView.findViewById(ViewIds.bodyText);
		if (message2 != null)
		{
			message2.setMovementMethod(ScrollingMovementMethod.getInstance());

			if (this.message2 != null) {
				// Html.fromHtml treats plain newlines as whitespace, so they become <br> tags; the
				// field keeps the converted text.
				this.message2 = StringUtils.replaceAll(this.message2, "\n", "<br>");

				message2.setText(Html.fromHtml(this.message2));

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					message2.setBackground(null);
				} else {
					message2.setBackgroundDrawable(null);
				}

				message2.setVisibility(View.VISIBLE);

				// Zero keeps the layout's size; other values are in scaled pixels.
				if (textSize != 0) {
					message2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				}
			} else {
				message2.setVisibility(View.GONE);
			}
		}

		View dialogAreaView = customView.findViewById(ViewIds.dialogArea);
		if (dialogAreaView != null)
		{
			if (!wrapContent)
			{
				ViewGroup.LayoutParams params = dialogAreaView.getLayoutParams();
				if (params != null) {
					// Width is the smaller screen dimension minus the margin dimension on both
					// sides, e.g. 1080 - 2*32 = 1016 pixels.
					int newSize = DisplayUtil.getMinScreenSize() -
							getContext().getResources().getDimensionPixelSize(DimenRes.dimenResId) * 2;

					params.width = newSize;
				}
			}
		}

		Window window = dialog.getWindow();
		window.setGravity(gravity);

		return dialog;
	}

	public void setGravity2(int gravity) {
		this.gravity = gravity;
	}

	public void setWrapContent(boolean wrapContent) {
		this.wrapContent = wrapContent;
	}

	public void setMessageFromResource(int message2Id) {
		message2 = getContext().getText(message2Id).toString();
	}

	public void setMessageText(String message2) {
		this.message2 = message2;
	}
}
