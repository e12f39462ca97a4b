/*
 * Supplies rows for a list of strings, each with an optional leading icon and a check mark on the
 * checked row; ids come from optional int or long arrays, else from the position.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui.res.ColorIds;
import app.ui.res.DrawableIds;
import app.ui.res.DrawableTints;
import app.ui.res.LayoutIds;
import app.ui.res.ViewIds;

public class TextListAdapter extends BaseAdapter
{
	public LayoutInflater inflater;
	public String[] items = null;
	public int[] intItemIds;
	public long[] longItemIds;
	public Drawable[] icons;
	public int itemHeight = 0;
	public int checkedPosition = 0;

	public TextListAdapter(Context context,
	                       String[] items)
	{
		context.getResources();

		inflater = LayoutInflater.from(context);
		this.items = items;
		// -1 matches no row, so no check mark shows until a position is set.
		checkedPosition = -1;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The int array wins while it covers the position; e.g. with two int ids, position 3 falls
		// through to the long ids, then to 3 itself.
		if (intItemIds != null && position >= 0 && position < intItemIds.length)
			return intItemIds[position];
		if (longItemIds != null && position >= 0 && position < longItemIds.length)
			return longItemIds[position];

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(LayoutIds.listItem, parent, false);

		TextView textView = convertView.findViewById(ViewIds.itemText);
		textView.setText(items[position]);
		// Zero keeps the height from the row layout.
		if (itemHeight != 0)
			textView.setHeight(itemHeight);

		Drawable left = null;
		if (icons != null && position < icons.length)
			left = icons[position];

		// Relative drawables put the icon at the start and the check mark at the end, which swap
		// sides in right-to-left layouts.
		Drawable right = position == checkedPosition ?
				DrawableTints.getTintedDrawable(convertView.getContext(), DrawableIds.checkMark, ColorIds.checkMarkTint) : null;
		textView.setCompoundDrawablesRelativeWithIntrinsicBounds(left, null, right, null);

		return convertView;
	}
}
