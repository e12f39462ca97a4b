/*
 * A ViewPager that gives horizontal drags to certain child widgets instead of turning them into
 * page swipes.
 */
package com.cylerix.music.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cylerix.view.ExpRangeSeekBar;
import com.cylerix.view.widgets.DisTouchViewPager;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

public class CustomMusicViewPager extends ViewPager {
    public CustomMusicViewPager(Context context) {
        super(context);
    }

    public CustomMusicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true reports the child as able to scroll by dx, so ViewPager's drag detection
        // leaves the gesture to it. The default check recurses into children through this same
        // method, so a matching widget under the touch point wins. The v != this test keeps the
        // pager's own top-level call out.
        if (v != this && (v instanceof ExpRangeSeekBar || v instanceof DisTouchViewPager || v instanceof ThumbHorizontalScrollView)) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
