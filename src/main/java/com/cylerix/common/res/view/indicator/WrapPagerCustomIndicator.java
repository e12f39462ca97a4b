package com.cylerix.common.res.view.indicator;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;

/**
 * The rounded box behind the selected tab of the app's tab bars.
 */
public class WrapPagerCustomIndicator extends WrapPagerIndicator {

    public WrapPagerCustomIndicator(Context context) {
        super(context);
    }
}
