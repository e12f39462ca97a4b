/*
 * Supplies a MagicIndicator CommonNavigator with one bold title view per string in titles and one
 * gradient indicator. Indicator sizes are kept in dp and converted to pixels each time
 * getIndicator runs, while title padding is converted once in the constructor. A tap on a title
 * reports its position to the OnTabClickListener.
 */
package app.ui.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cylerix.common.res.view.indicator.WrapPagerCustomIndicator;
import com.cylerix.common.widget.indicators.ScaleTransitionPagerTitleView;

import app.editor.log.DisplayUtil;
import app.ui2.ColorRes2;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class TitleAdapter extends CommonNavigatorAdapter {

    public String[] titles;
    public OnTabClickListener listener;
    /**
     * roundRadius, horizontalPadding and verticalPadding are dp values, converted with
     * DisplayUtil.dpToPx in getIndicator.
     */
    public float roundRadius = 3;
    public float horizontalPadding = 3;
    public int verticalPadding = 0;
    public float textSize = 20;
    public float minScale = 0.75f;
    public int padding;

    public TitleAdapter(String[] titles, OnTabClickListener listener){
        this.titles = titles;
        this.listener = listener;
        // Horizontal padding of each title, already in pixels: 10 dp converted once here.
        padding = DisplayUtil.dpToPx(10);
    }

    /**
     * Returns this so it can be chained after the constructor; affects title views created
     * afterwards.
     */
    public TitleAdapter setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    @Override
    public int getCount() {
        // A null titles array yields zero tabs instead of failing.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        WrapPagerCustomIndicator indicator = new WrapPagerCustomIndicator(context);
        // Gradient runs between ColorRes2.c and ColorRes2.b, resolved against the given context.
        indicator.setGradientColor(ContextCompat.getColor(context, ColorRes2.c), ContextCompat.getColor(context, ColorRes2.b));
        indicator.setHorizontalPadding(DisplayUtil.dpToPx(horizontalPadding));
        indicator.setVerticalPadding(DisplayUtil.dpToPx(verticalPadding));
        indicator.setRoundRadius(DisplayUtil.dpToPx(roundRadius));
        return indicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
        colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(context, ColorRes2.u));
        colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, ColorRes2.s));
        // index ranges over 0 to getCount() - 1.
        colorTransitionPagerTitleView.setText(titles[index]);
        colorTransitionPagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        colorTransitionPagerTitleView.setTextSize(textSize);
        colorTransitionPagerTitleView.setMinScale(minScale);
        colorTransitionPagerTitleView.setPadding(padding, 0, padding, 0);
        colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called with no null check, so one must be supplied before any
                // title can be tapped.
                listener.onTabClick(index);
            }
        });
        return colorTransitionPagerTitleView;
    }
}
