/*
 * Tab adapter for the same navigator: each ISortApi item becomes a fake-bold scaling title with
 * 14dp side padding inside a badge holder. Items with a positive icon resource also get a badge.
 * Text sizes come from the constructor, while colors, padding and the indicator are fixed.
 * setItems and setItemsWithSelection swap in the caller's list and notify the navigator, and a tap
 * sends its position to the optional listener.
 */
package app.sort.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.common.widget.indicators.ScaleTransitionPagerTitleView;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.editor.log.DisplayUtil;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

public class NewBadgeTabAdapter extends CommonNavigatorAdapter {

    public interface OnTabClickListener {
        void onClick(int index);
    }

    public ArrayList<ISortApi> items = new ArrayList<>();
    public float normalTextSize = 13;
    /**
     * These defaults of 13 and 16 are overwritten by the sole constructor, so they matter only if
     * the public fields are reassigned later.
     */
    public float selectedTextSize = 16;

    public OnTabClickListener listener;

    public NewBadgeTabAdapter(float normalTextSize, float selectedTextSize, OnTabClickListener listener) {
        this.listener = listener;
        this.normalTextSize = normalTextSize;
        this.selectedTextSize = selectedTextSize;
    }

    /**
     * Forwards only the tab position, and does nothing when no listener was given.
     */
    private void onItemClick(int index, View view) {
        if (listener != null) {
            listener.onClick(index);
        }
    }

    public float getNormalTextSize() {
        return normalTextSize;
    }

    public float getSelectedTextSize() {
        return selectedTextSize;
    }

    public void selectById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    break;
                }
            }
        }
    }

    /**
     * Stores the caller's list reference, not a copy, and notifies the navigator so the tabs are
     * rebuilt from it.
     */
    public void setItems(ArrayList<ISortApi> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemsWithSelection(ArrayList<ISortApi> items, int index) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A fixed 14dp wide, 3dp tall line with a 1.5dp corner radius in a resource color. None of it
     * can be configured from outside.
     */
    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(DisplayUtil.dpToPx(3.0F));
        indicator.setLineWidth(DisplayUtil.dpToPx(14.0F));
        indicator.setRoundRadius(DisplayUtil.dpToPx(1.5F));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(ContextCompat.getColor(context, R.color.c5));
        return indicator;
    }

    /**
     * Builds one tab: the styled title wrapped in a badge holder, with an optional badge.
     */
    @Override
    public IPagerTitleView getTitleView(final Context context, final int index) {
        BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
        ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
        colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.t3));
        colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.t1));
        colorTransitionPagerTitleView.setPadding(DisplayUtil.dpToPx(14.0F), 0, DisplayUtil.dpToPx(14.0F), 0);
        colorTransitionPagerTitleView.setText(items.get(index).getName());
        colorTransitionPagerTitleView.setTextSize(getSelectedTextSize());
        // The unselected scale is the ratio of the two sizes. For example, 14 and 18 give about
        // 0.78, so unselected text draws at 14 of the 18 units.
        colorTransitionPagerTitleView.setMinScale(getNormalTextSize() / getSelectedTextSize());
        // Bold is faked through the paint flag, not a typeface, and invalidate requests a redraw
        // so the flag takes effect.
        colorTransitionPagerTitleView.getPaint().setFakeBoldText(true);
        colorTransitionPagerTitleView.invalidate();
        colorTransitionPagerTitleView.setOnClickListener(v -> onItemClick(index, v));
        badgePagerTitleView.setInnerPagerTitleView(colorTransitionPagerTitleView);
        // The icon resource only decides whether a badge is shown. Every such item inflates the
        // same layout, and the id itself is not applied here.
        if (items.get(index).getIconRes() > 0) {
            FrameLayout vipView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_new_badge_layout, null);
            badgePagerTitleView.setBadgeView(vipView);
            // The badge sits flush with the content's right edge on x and 5dp above the content's
            // top on y.
            badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, 0));
            badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -UIUtil.dip2px(context, 5d)));
        }
        // don't cancel badge when tab's selected
        badgePagerTitleView.setAutoCancelBadge(false);
        return badgePagerTitleView;
    }

}
