package com.cylerix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A source row at the top of the media picker (album, materials, GIF, my materials, Google Photos):
 * an icon, the name (android:text, or the folder shown) and a more-arrow. The selected row is drawn
 * in white, the others in grey.
 */
public class SelectMediaTopItem extends LinearLayout {
    private final ImageView ivIcon;
    private final TextView tvName;
    private final TextView ivMore;
    private boolean selectChange = true;

    public SelectMediaTopItem(Context context) {
        this(context, null);
    }

    public SelectMediaTopItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ivIcon = new ImageView(context);
        tvName = new TextView(context);
        ivMore = new TextView(context);
        ivMore.setText("\u25BE");
        addView(ivIcon);
        addView(tvName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(ivMore);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        tvName.setText(a.getText(0));
        a.recycle();
        setSelect(false);
    }

    public void setSelect(boolean select) {
        setSelected(select);
        if (selectChange) {
            int color = select ? Color.WHITE : Color.GRAY;
            tvName.setTextColor(color);
            ivMore.setTextColor(color);
        }
    }

    /** Whether selecting the row changes its colours. */
    public void setSelectChange(boolean selectChange) {
        this.selectChange = selectChange;
    }

    public void setIvDrawable(Drawable drawable) {
        ivIcon.setImageDrawable(drawable);
    }

    /** Turns the arrow up while the folder list is open. */
    public void setIvMoreStatus(boolean open) {
        ivMore.setRotation(open ? 180 : 0);
    }

    public void setTvNameText(int resId) {
        tvName.setText(resId);
        ivMore.setVisibility(VISIBLE);
    }

    /** Shows a folder name; the arrow shows only while folders can be picked. */
    public void setTvNameText(String text, boolean showMore) {
        tvName.setText(text);
        ivMore.setVisibility(showMore ? VISIBLE : GONE);
    }

    public String getTvNameText() {
        return tvName.getText().toString();
    }
}
