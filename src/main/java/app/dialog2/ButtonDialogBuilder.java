/*
 * Adds up to four text buttons (positive, negative, neutral, third) to the dialog built by
 * AppDialog.Builder. createWithStyle first lets the parent set up the message and window, then
 * finds the button and divider views in the custom view by id, shows and wires those whose text is
 * set, and hides the rest. A button whose listener is null dismisses the dialog on click;
 * otherwise the listener receives the dialog and must dismiss it itself. The setters only store
 * text and listeners, so they must be called before create.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.res.DrawableIds;
import app.ui.res.DrawableTints;
import app.ui.res.ViewIds;

public class ButtonDialogBuilder extends AppDialog.Builder
{
	/**
	 * A null text means the matching button is hidden; neutral and third also need their enabled
	 * flag set.
	 */
	public String positiveText = null;
	public String negativeText = null;
	public String neutralText = null;
	public String thirdText = null;

	public boolean neutralEnabled = false;
	public boolean thirdEnabled = false;

	public DialogInterface.OnClickListener positiveListener = null;
	public DialogInterface.OnClickListener negativeListener = null;
	public DialogInterface.OnClickListener neutralListener = null;
	public DialogInterface.OnClickListener thirdListener = null;

	public View extraView;

	public ButtonDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public AppDialog createWithStyle(int textAppearanceId) {
		final AppDialog dialog = super.createWithStyle(textAppearanceId);

		TextView positiveButton = null;
		TextView negativeButton;

		View customView = getCustomView();

		if (customView != null) {
			positiveButton = customView.findViewById(ViewIds.positiveButton);
			negativeButton = customView.findViewById(ViewIds.negativeButton);
			View negativeDivider = customView.findViewById(ViewIds.negativeDivider);
			TextView neutralButton = customView.findViewById(ViewIds.neutralButton);
			View neutralDivider = customView.findViewById(ViewIds.neutralDivider);
			TextView thirdButton = customView.findViewById(ViewIds.thirdButton);

			if (extraView != null) {
				ViewGroup viewGroup = (ViewGroup) customView.findViewById(ViewIds.extraViewContainer);
				viewGroup.addView(extraView);
			}

			// Requires the custom view to contain the positive button whenever positiveText is
			// set, since the lookup above yields null otherwise.
			if (positiveText != null) {
				positiveButton.setText(positiveText);
				positiveButton.setVisibility(View.VISIBLE);
				positiveButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view) {
						if (positiveListener != null) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							dialog.dismiss();
						}
					}
				});

				// With no negative button beside it, the positive button copies its left margin to
				// the right so it sits evenly, e.g. margins 16 and 0 become 16 and 16.
				if (negativeText == null) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
					lp.rightMargin = lp.leftMargin;
					positiveButton.setLayoutParams(lp);
				}
			} else if (positiveButton != null) {
				positiveButton.setVisibility(View.GONE);
			}

			if (negativeText != null) {
				negativeButton.setText(negativeText);
				negativeButton.setVisibility(View.VISIBLE);
				if (negativeDivider != null) {
					negativeDivider.setVisibility(View.VISIBLE);
				}
				negativeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view) {
						if (negativeListener != null) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dialog.dismiss();
						}
					}
				});

				if (positiveText == null) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
					lp.rightMargin = lp.leftMargin;
					negativeButton.setLayoutParams(lp);
				}
			} else if (negativeButton != null) {
				negativeButton.setVisibility(View.GONE);

				if (negativeDivider != null) {
					negativeDivider.setVisibility(View.GONE);
				}
			}

			// The neutral button needs both a text and neutralEnabled; the int setter turns the
			// flag on, while a text set directly on the field stays hidden until the flag is set
			// too.
			if (neutralText != null && neutralEnabled) {
				neutralButton.setText(neutralText);
				neutralButton.setVisibility(View.VISIBLE);
				if (neutralDivider != null) {
					neutralDivider.setVisibility(View.VISIBLE);
				}
				neutralButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view) {
						if (neutralListener != null) {
							neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						} else {
							dialog.dismiss();
						}
					}
				});

				if (neutralText == null) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
					lp.rightMargin = lp.leftMargin;
					neutralButton.setLayoutParams(lp);
				}
			} else if (neutralButton != null) {
				neutralButton.setVisibility(View.GONE);
				if (neutralDivider != null) {
					neutralDivider.setVisibility(View.GONE);
				}
			}

			// Unlike the other buttons, a missing third button view is tolerated here, so layouts
			// without it still build.
			if (thirdText != null && thirdEnabled && thirdButton != null) {
				thirdButton.setText(thirdText);
				thirdButton.setVisibility(View.VISIBLE);
				thirdButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view) {
						if (thirdListener != null) {
							thirdListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			} else if (thirdButton != null) {
				thirdButton.setVisibility(View.GONE);
			}
		}

		if (customView != null) {
			dialog.setContentView(customView);

			// A lone positive button gets its own background
			if (positiveText != null && negativeText == null && neutralText == null) {
				// Loads the single-button background and turns the text white; this uses
				// positiveButton found above, so the layout must contain it.
				Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableIds.singleButtonBackground);
				DrawableTints.setViewBackground(positiveButton, drawable);
				positiveButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
			}
		}

		return dialog;
	}

	@Override
	public void setCustomViewResource(int resourceId) {
		// Same inflation as the parent, but routed through setCustomView.
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setCustomView(layoutInflater.inflate(resourceId, null));
	}

	public void setNegativeButton(int negativeButtonTextId, DialogInterface.OnClickListener listener) {
		// Zero ids are ignored, leaving any earlier text and listener in place; the resource text
		// is cast to String.
		if (negativeButtonTextId != 0) {
			negativeText = (String) getContext().getText(negativeButtonTextId);
			negativeListener = listener;
		}
	}

	/**
	 * Passing null text hides the negative button on the next create.
	 */
	public void setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
		negativeText = negativeButtonText;
		negativeListener = listener;
	}

	public void setNeutralButton(int neutralButtonTextId, DialogInterface.OnClickListener listener) {
		if (neutralButtonTextId != 0) {
			neutralText = (String) getContext().getText(neutralButtonTextId);
			neutralListener = listener;
			// Resolving a neutral text also enables the button, since createWithStyle shows it
			// only when neutralEnabled is true.
			neutralEnabled = true;
		}
	}

	public void setPositiveButton(int positiveButtonTextId, DialogInterface.OnClickListener listener) {
		if (positiveButtonTextId != 0) {
			positiveText = (String) getContext().getText(positiveButtonTextId);
			positiveListener = listener;
		}
	}

	public void setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
		positiveText = positiveButtonText;
		positiveListener = listener;
	}

	/**
	 * The extra view is added to the extraViewContainer group during create; that container must
	 * exist in the custom view when an extra view is set.
	 */
	public AppDialog.Builder setExtraView(View extraView) {
		this.extraView = extraView;
		return this;
	}
}
