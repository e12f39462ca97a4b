/*
 * Grid popup menu variant in which each item's top icon is tinted with a per-position color and
 * sized to a fixed 44dp square. Rows are staggered-animated the same way as the icon grid. Text
 * falls back to a default color resource, and drawables and colors are resolved through the
 * context field, which must be set before binding.
 */
package com.cylerix.common.popmenu.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylerix.framework.adapter.DefaultRecyclerViewHolder;

import app.ui.res.DrawableTints;
import app.base.ui.R;
import app.base.util.graphics.drawable.DrawableUtils;
import app.textdirection.TextDirectionUtils;
import app.editor.log.DisplayUtil;
import app.support.view.ViewTags;

public class PopMenuSvgAdapter extends PopMenuAdapter {
  public boolean reverseAnimation;
  /**
   * Parallel to icons; positions without an entry pass tint 0 unchanged to getTintedDrawable.
   */
  public int[] iconTints;

  @Override
  public void onBindViewHolder(DefaultRecyclerViewHolder holder, int position) {
    TextView textView = (TextView) holder.itemView;
    // Unlike the base adapter, a zero textColor still sets a color, so a recycled row never keeps
    // a color from earlier.
    if (textColor != 0) {
      textView.setTextColor(textColor);
    } else {
      textView.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
    }

    if (null != itemClickListener) {
      ViewTags.setTag(textView, position);
      textView.setOnClickListener(this);
    }

    TextDirectionUtils.setCompoundDrawablesResWithBounds(textView, 0, 0, 0, 0);
    textView.setText(items[position]);
    int icon = 0, iconTint = 0;
    if (icons != null && position < icons.length) {
      icon = icons[position];
    }
    if (iconTints != null && position < iconTints.length) {
      iconTint = iconTints[position];
    }
    // If getTintedDrawable returns null, null is still passed as the top drawable, leaving the row
    // with no icon.
    if (icon != 0) {
      Drawable d = DrawableTints.getTintedDrawable(context, icon, iconTint);
      if (d != null) {
        if (!(d instanceof StateListDrawable)) {
          d = DrawableUtils.mutate(d);
        }
        // A 44dp square is set here because the call below takes the drawable's existing bounds. A
        // StateListDrawable is not mutated.
        d.setBounds(0, 0, DisplayUtil.dpToPx(44f), DisplayUtil.dpToPx(44f));
      }
      TextDirectionUtils.setCompoundDrawablesCompat(textView, null, d, null, null);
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
      animation.setStartOffset(170 + (realPosition + position / 3) * 55);
    }
    holder.itemView.startAnimation(animation);
  }

  @Override
  public DefaultRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int position) {
    // The bind code casts this layout's root to TextView.
    View view = inflater.inflate(R.layout.common_svg_item_layout, parent, false);
    DefaultRecyclerViewHolder holder = new DefaultRecyclerViewHolder(view);
    return holder;
  }

  /**
   * Caps the grid at 3 columns, matching the icon grid adapter.
   */
  public final int getColumnCount(int itemCount) {
    if (itemCount >= 3) {
      return 3;
    } else {
      return itemCount;
    }
  }
}
