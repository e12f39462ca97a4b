package com.cylerix.common.res.view.indicator;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * The line under the selected tab of the app's tab bars.
 */
public class LinePagerCustomIndicator extends LinePagerIndicator {

    public LinePagerCustomIndicator(Context context) {
        super(context);
    }
}
