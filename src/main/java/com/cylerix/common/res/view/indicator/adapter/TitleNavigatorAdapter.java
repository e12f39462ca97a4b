/*
 * Supplies the tab navigator with one scaling title view per string in titles and a single line
 * indicator. Each title's tap passes its index to the listener. The setters swap the titles or the
 * size and call notifyDataSetChanged so the navigator rebuilds its views.
 */
package com.cylerix.common.res.view.indicator.adapter;

import android.content.Context;
import android.util.TypedValue;

import com.cylerix.common.res.view.indicator.LinePagerCustomIndicator;
import com.cylerix.common.widget.indicators.ScaleTransitionPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Tab titles that grow when selected, over a line indicator; a tap hands the tab's index on.
 * The selected title is shown at selectedSize (sp), the others scaled down to textSize.
 */
public class TitleNavigatorAdapter extends CommonNavigatorAdapter {
    private String[] titles;
    private float textSize = 14f;
    private float selectedSize = 16f;
    private final OnTitleClickListener listener;

    public interface OnTabClickListener {
        void onClick(int index);
    }

    public TitleNavigatorAdapter(String[] titles, OnTitleClickListener listener) {
        this.titles = titles;
        this.listener = listener;
    }

    public TitleNavigatorAdapter(String[] titles, float textSize, float selectedSize, OnTabClickListener listener) {
        // The method reference binds listener at once, so a null OnTabClickListener throws
        // NullPointerException here; afterwards, each title tap calls its onClick with the index.
        this(titles, listener::onClick);
        this.textSize = textSize;
        this.selectedSize = selectedSize;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null titles array gives no tabs rather than failing.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ScaleTransitionPagerTitleView title = new ScaleTransitionPagerTitleView(context);
        title.setText(titles[index]);
        // Text is laid out at the larger size and shrunk by scale, so using min and max keeps it
        // right even when the two sizes are swapped. Example: 14 and 16 give 16sp text and a
        // minimum scale of 0.875, so an unselected title appears at 14sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(textSize, selectedSize));
        title.setMinScale(Math.min(textSize, selectedSize) / Math.max(textSize, selectedSize));
        title.setNormalColor(0xFF9E9E9E);
        title.setSelectedColor(0xFFFFFFFF);
        title.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTitleClick(index);
            }
        });
        return title;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerCustomIndicator indicator = new LinePagerCustomIndicator(context);
        indicator.setColors(0xFFFF4D6A);
        return indicator;
    }
}
