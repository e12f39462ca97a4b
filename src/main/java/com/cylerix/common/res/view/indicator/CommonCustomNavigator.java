/*
 * Extends the tab navigator so that its title row gets a bottom padding equal to indicatorHeight,
 * applied when the navigator attaches to its indicator.
 */
package com.cylerix.common.res.view.indicator;

import android.content.Context;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Tab navigator that keeps a strip of indicatorHeight pixels under the titles for the indicator.
 */
public class CommonCustomNavigator extends CommonNavigator {
    private int indicatorHeight;

    public CommonCustomNavigator(Context context) {
        super(context);
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        // Only stored here; the padding reads it at the next attach, so set it before the
        // navigator is attached.
        this.indicatorHeight = indicatorHeight;
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Runs after super so the title container already exists; left, top and right padding are
        // kept, and only the bottom is replaced.
        super.onAttachToMagicIndicator();
        LinearLayout titles = getTitleContainer();
        if (titles != null) {
            titles.setPadding(titles.getPaddingLeft(), titles.getPaddingTop(), titles.getPaddingRight(), indicatorHeight);
        }
    }
}
