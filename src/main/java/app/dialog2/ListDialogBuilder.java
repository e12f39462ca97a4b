/*
 * Builds a bottom-anchored list dialog. setAdapter2 stores an adapter and wraps any click
 * listeners in an ItemClickHandler, and create builds the base dialog, binds the adapter to the
 * list view inside the custom view, hands the dialog to the handler and pins the window to the
 * bottom edge at full width.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.ui.res.ViewIds;

public class ListDialogBuilder extends AppDialog.Builder
{
	public ListView listView;
	public BaseAdapter adapter = null;
	public ItemClickHandler itemHandler;

	public ListDialogBuilder(Context context) {
		super(context);
	}

	/**
	 * Closes the dialog before forwarding each click or long click, so the caller's listener runs
	 * after dismissal; setDialog must be called before any event arrives.
	 */
	public static class ItemClickHandler implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
	{
		public Dialog dialog;
		public AdapterView.OnItemClickListener clickListener = null;
		public AdapterView.OnItemLongClickListener longClickListener;

		public ItemClickHandler(AdapterView.OnItemClickListener clickListener,
		                        AdapterView.OnItemLongClickListener longClickListener)
		{
			this.clickListener = clickListener;
			this.longClickListener = longClickListener;
		}

		public void setDialog(Dialog dialog) { this.dialog = dialog; }

		@Override
		public void onItemClick(AdapterView adapterView, View view, int position, long id) {
			dialog.dismiss();
			if (clickListener != null)
				clickListener.onItemClick(adapterView, view, position, id);
		}

		@Override
		public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
			dialog.dismiss();
			// Reports the long click as unhandled when no long-click listener was given.
			return longClickListener != null &&
					longClickListener.onItemLongClick(adapterView, view, position, id);
		}
	}

	/**
	 * Only create is overridden, so calling createWithStyle directly skips the list setup; a
	 * custom view containing the list view must already be set.
	 */
	@Override
	public AppDialog create() {
		AppDialog dialog = super.create();

		View customView = getCustomView();

		listView = customView.findViewById(ViewIds.listView);
		listView.setAdapter(adapter);

		if (itemHandler != null) {
			itemHandler.setDialog(dialog);
			listView.setOnItemClickListener(itemHandler);
			listView.setOnItemLongClickListener(itemHandler);
		}

		if (dialog.getWindow() != null) {
			Window window = dialog.getWindow();

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		}

		return dialog;
	}

	public void setAdapter2(BaseAdapter adapter2, AdapterView.OnItemClickListener clickListener,
	                             AdapterView.OnItemLongClickListener longClickListener) {
		this.adapter = adapter2;
		// With neither listener, no new handler is made and any earlier one stays.
		if (clickListener != null || longClickListener != null) {
			itemHandler = new ItemClickHandler(clickListener, longClickListener);
		}
	}
}
