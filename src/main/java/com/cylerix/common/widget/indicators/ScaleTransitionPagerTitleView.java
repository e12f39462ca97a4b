/*
 * Shrinks and grows an indicator tab title as the pager moves, on top of the color fade from its
 * superclass. Scale runs linearly between minScale for an idle tab and 1.0 for the selected one.
 */
package com.cylerix.common.widget.indicators;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    public float minScale = 0.85f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {   // 进入（慢慢变大）
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // With minScale 0.85 and enterPercent 0.5 this gives 0.85 + 0.15 * 0.5 = 0.925.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {   // 离开（慢慢变小）
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Mirrors onEnter: leavePercent 0 keeps full size 1.0, and leavePercent 1 reaches
        // minScale.
        setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
    }

}
