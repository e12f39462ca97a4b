/*
 * RecyclerView adapter for popup menu rows, built from parallel public arrays indexed by position.
 * The length of items sets the row count, and the other arrays may be shorter, with missing
 * entries meaning none. Each bound row is tagged with its position and uses this adapter as its
 * click listener. onClick reads that tag and forwards the position and getItemId to an
 * AdapterView.OnItemClickListener. Fields are assigned directly, and inflater and context must be
 * set before rows are created or bound.
 */
package com.cylerix.common.popmenu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.framework.adapter.DefaultRecyclerViewHolder;

import app.ui.res.DrawableTints;
import app.base.ui.R;
import app.textdirection.TextDirectionUtils;
import app.support.view.ViewTags;

public class PopMenuAdapter extends RecyclerView.Adapter<DefaultRecyclerViewHolder> implements View.OnClickListener {

  // item描述
  public CharSequence[] items;
  // item图标
  public int[] icons;
  /**
   * Optional ids reported by getItemId; positions past its end fall back to icons, then to the
   * position itself.
   */
  public int[] itemIds;
  public int[] rightIcons;
  public LayoutInflater inflater;
  public AdapterView.OnItemClickListener itemClickListener;
  public int topBackground;
  public int middleBackground;
  public int bottomBackground;
  public int textColor;
  public Context context;
  public int paddingLeft;
  public int paddingRight;

  /**
   * Loads any drawable resource through context, so context must be set; onBindViewHolder uses it
   * for row backgrounds as well as icons.
   */
  public final Drawable getIconDrawable(int iconResId) {
    isRtl(context);
    return ContextCompat.getDrawable(context, iconResId);
  }


  @Override
  public int getItemCount() {
    return null == items ? 0 : items.length;
  }

  /**
   * With itemIds {7} and icons {a, b}, position 0 gives 7, position 1 gives icon resource b, and
   * position 2 gives 2.
   */
  @Override
  public long getItemId(int position) {
    if (itemIds != null && position >= 0 && position < itemIds.length) {
      return itemIds[position];
    }

    if (icons != null && position >= 0 && position < icons.length) {
      return icons[position];
    }

    return position;
  }

  @Override
  public void onClick(View v) {
    // Only an Integer tag, as set during binding, triggers the listener, and the AdapterView
    // argument passed is null.
    Object object = ViewTags.getTag(v);
    if(object instanceof Integer){
      int position = (int)object;
      if(null != itemClickListener) {
        itemClickListener.onItemClick(null, v, position, getItemId(position));
      }
    }
  }

  @Override
  public void onBindViewHolder(DefaultRecyclerViewHolder holder, int position) {
    TextView textView = holder.itemView.findViewById(R.id.itemText);
    if (textColor != 0) {
      textView.setTextColor(textColor);
    }
    // A nonzero middleBackground turns on positional backgrounds: top for the first row, bottom
    // for the last, middle for the rest. With a single item, position 0 takes the top branch.
    if (middleBackground != 0) {
      if (position == 0) {
        DrawableTints.setViewBackground(textView, getIconDrawable(topBackground));
      } else if (position == getItemCount() - 1) {
        DrawableTints.setViewBackground(textView, getIconDrawable(bottomBackground));
      } else {
        DrawableTints.setViewBackground(textView, getIconDrawable(middleBackground));
      }
    }

    // Holders are recycled, so the tag is rewritten on every bind to keep the shared onClick
    // pointing at the current position.
    ViewTags.setTag(holder.itemView, position);
    holder.itemView.setOnClickListener(this);

    // Drawables are cleared first so a recycled row keeps no icon from the position it showed
    // before.
    TextDirectionUtils.setCompoundDrawablesResWithBounds(textView, 0, 0, 0, 0);
    textView.setText(items[position]);
    int icon = 0;
    int rightIcon = 0;
    if (icons != null && position < icons.length) {
      icon = icons[position];
    }
    if (rightIcons != null && position < rightIcons.length) {
      rightIcon = rightIcons[position];
    }
    if (icon != 0 || rightIcon != 0) {
      TextDirectionUtils.setCompoundDrawablesResWithBounds(textView, icon, 0, rightIcon, 0);
    }

    // Padding is applied only when both sides are positive, and it sets top and bottom padding to
    // 0.
    if (paddingLeft > 0 && paddingRight > 0) {
      textView.setPadding(paddingLeft, 0, paddingRight, 0);
    }
  }

  @Override
  public DefaultRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int position) {
    // inflater must be set before the first layout pass; the int argument is the view type
    // RecyclerView supplies.
    View view = inflater.inflate(R.layout.common_item_layout, parent, false);
    DefaultRecyclerViewHolder holder = new DefaultRecyclerViewHolder(view);
    return holder;
  }

  public final boolean isRtl(Context context) {
    return false;
  }
}
