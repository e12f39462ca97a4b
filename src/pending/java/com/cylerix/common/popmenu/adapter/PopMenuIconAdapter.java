/*
 * Grid variant of the popup menu in which each item view is a TextView with its icon drawn above
 * the text. Each bind starts an entry animation whose start offset depends on the item's column,
 * and in reverse mode also on its row. Click handling is attached only while itemClickListener is
 * set. getColumnCount caps the grid at three columns.
 */
package com.cylerix.common.popmenu.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cylerix.framework.adapter.DefaultRecyclerViewHolder;

import app.base.ui.R;
import app.base.util.graphics.drawable.DrawableUtils;
import app.textdirection.TextDirectionUtils;
import app.support.view.ViewTags;

public class PopMenuIconAdapter extends PopMenuAdapter {
  public boolean reverseAnimation;

  @Override
  public void onBindViewHolder(DefaultRecyclerViewHolder holder, int position) {
    // The inflated layout's root must be a TextView, whereas the base class looks up itemText
    // inside the row.
    TextView textView = (TextView) holder.itemView;
    if (textColor != 0) {
      textView.setTextColor(textColor);
    }

    // The listener is checked at bind time, so one assigned later reaches only rows bound after
    // that.
    if (null != itemClickListener) {
      ViewTags.setTag(textView, position);
      textView.setOnClickListener(this);
    }

    TextDirectionUtils.setCompoundDrawablesResWithBounds(textView, 0, 0, 0, 0);
    textView.setText(items[position]);
    int icon = 0;
    if (icons != null && position < icons.length) {
      icon = icons[position];
    }
    if (icon != 0) {
      Drawable d = textView.getResources().getDrawable(icon);
      // State-list drawables are used as loaded; other drawables pass through DrawableUtils.mutate
      // before being set.
      if (d != null && !(d instanceof StateListDrawable)) {
        d = DrawableUtils.mutate(d);
      }
      TextDirectionUtils.setCompoundDrawablesWithBoundsCompat(textView, null, d, null, null);
    }

    Animation animation;
    int column = getColumnCount(getItemCount());
    if (!reverseAnimation) {
      int line = position / column;
      int realPosition = Math.max(0, position - (line + 1) * column) + position % column;
      animation = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.pop_menu_item_show);
      animation.setStartOffset(120 + (realPosition * 55));
    } else {
      int line = position / column;
      int realPosition = Math.max(0, position - (line + 1) * column) + position % column;
      animation = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.pop_menu_item_reverse);
      // Reverse mode adds a row term that always divides by 3. Position 4 gives 170 + (1 + 1) * 55
      // = 280 ms.
      animation.setStartOffset(170 + (realPosition + position / 3) * 55);
    }
    holder.itemView.startAnimation(animation);
  }

  @Override
  public DefaultRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int position) {
    View view = inflater.inflate(R.layout.common_icon_item_layout, parent, false);
    DefaultRecyclerViewHolder holder = new DefaultRecyclerViewHolder(view);
    return holder;
  }

  /**
   * At most 3 columns; with 1 or 2 items the grid is a single row of that many columns.
   */
  public static int getColumnCount(int itemCount) {
    if (itemCount >= 3) {
      return 3;
    } else {
      return itemCount;
    }
  }
}
