/*
 * Feeds a MagicIndicator CommonNavigator with one tab per ISortApi item and a rounded line
 * indicator. Each tab is a title that changes scale and color, wrapped in a BadgePagerTitleView.
 * Styling comes from public fields that the constructors fill. In the int color and padding
 * fields, -1 means fall back to a resource color or a fixed dp value. setItems and
 * setItemsWithSelection replace the list and call notifyDataSetChanged so the navigator can
 * rebuild its tabs, and a tap sends its position to the optional OnTabClickListener.
 */
package app.sort.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.common.res.view.indicator.LinePagerCustomIndicator;
import com.cylerix.common.widget.indicators.ScaleTransitionPagerTitleView;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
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

public class BadgeTabAdapter extends CommonNavigatorAdapter {

    public interface OnTabClickListener {
        void onClick(int index);
    }

    public ArrayList<ISortApi> items = new ArrayList<>();
    /**
     * Both sizes default to 13, so by default the title does not shrink when unselected: the min
     * scale is 13 / 13 = 1.
     */
    public float normalTextSize = 13;
    public float selectedTextSize = 13;
    /**
     * -1 means nothing is selected; selectById writes this field only when an id matches.
     */
    public int selectedIndex = -1;

    /**
     * For this field and the int fields below, -1 means use the built-in default chosen in
     * getIndicator or getTitleView.
     */
    public int indicatorColor = -1;
    /**
     * Used as raw pixels on both sides of every title. -1 keeps the 1dp left and 27dp right
     * default and also shifts the indicator by -13dp.
     */
    public int horizontalPadding = -1;
    public boolean boldText = false;
    public int normalColor = -1;
    public int selectedColor = -1;

    public OnTabClickListener listener;

    public BadgeTabAdapter(OnTabClickListener listener) {
        this.listener = listener;
    }

    public BadgeTabAdapter(OnTabClickListener listener, int indicatorColor, int horizontalPadding) {
        this.listener = listener;
        this.indicatorColor = indicatorColor;
        this.horizontalPadding = horizontalPadding;
    }

    public BadgeTabAdapter(float normalTextSize, float selectedTextSize, int horizontalPadding,
                           OnTabClickListener listener) {
        this.listener = listener;
        this.normalTextSize = normalTextSize;
        this.selectedTextSize = selectedTextSize;
        this.horizontalPadding = horizontalPadding;
    }

    public BadgeTabAdapter(float normalTextSize, float selectedTextSize, int horizontalPadding, boolean boldText,
                           int normalColor, int selectedColor, int indicatorColor, OnTabClickListener listener) {
        this.listener = listener;
        this.normalTextSize = normalTextSize;
        this.selectedTextSize = selectedTextSize;
        this.horizontalPadding = horizontalPadding;
        this.boldText = boldText;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.indicatorColor = indicatorColor;
    }

    /**
     * Only the position is passed on, and with no listener set the tap has no effect.
     */
    private void onItemClick(int index, View view) {
        if (listener != null) {
            listener.onClick(index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public float getNormalTextSize() {
        return normalTextSize;
    }

    public float getSelectedTextSize() {
        return selectedTextSize;
    }

    /**
     * A linear scan returns the first position whose id equals categoryId, or -1 for a null or
     * empty id or no match. For example, ids [a, b, b] with "b" give 1.
     */
    public int indexOfId(String categoryId) {
        if (!TextUtils.isEmpty(categoryId)) {
            for (int i = 0; i < items.size(); i++) {
                if (categoryId.equals(items.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Unlike indexOfId, this never writes -1: an empty or unknown id leaves the earlier
     * selectedIndex in place.
     */
    public void selectById(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        int findIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).getId())) {
                findIndex = i;
                break;
            }
        }
        if (findIndex >= 0) {
            selectedIndex = findIndex;
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so getCount and getTitleView read
     * whatever that list holds when they are called.
     */
    public void setItems(ArrayList<ISortApi> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Sets the list and the selection together so one notify covers both. The index is stored as
     * given, with no range check.
     */
    public void setItemsWithSelection(ArrayList<ISortApi> items, int index) {
        this.items = items;
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A fixed 11dp wide, 1.5dp tall line that slides using an accelerating start and a
     * decelerating end.
     */
    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerCustomIndicator indicator = new LinePagerCustomIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(DisplayUtil.dpToPx(1.5f));
        indicator.setLineWidth(DisplayUtil.dpToPx(11.0F));
        indicator.setRoundRadius(DisplayUtil.dpToPx(1.5F));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        // The -1 sentinel picks a resource color, and any other value is used directly as an ARGB
        // color int.
        if (indicatorColor == -1) {
            indicator.setColors(ContextCompat.getColor(context, R.color.c5));
        } else {
            indicator.setColors(indicatorColor);
        }
        // Only the default-padding case moves the line, by -13dp on the x axis. Custom padding
        // leaves it unshifted.
        if (horizontalPadding == -1) {
            indicator.setXOffset(-DisplayUtil.dpToPx(13.0F));
        }

        return indicator;
    }

    /**
     * Builds one tab: a scaling title inside a badge holder, with a badge added only for some
     * items.
     */
    @Override
    public IPagerTitleView getTitleView(final Context context, final int index) {
        BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
        ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
        if (normalColor == -1) {
            colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.t3));
        } else {
            colorTransitionPagerTitleView.setNormalColor(normalColor);
        }

        if (selectedColor == -1) {
            colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.t1));
        } else {
            colorTransitionPagerTitleView.setSelectedColor(selectedColor);
        }

        // The default padding is asymmetric, 1dp left and 27dp right, while a custom value is
        // applied equally to both sides.
        if (horizontalPadding == -1) {
            colorTransitionPagerTitleView.setPadding(DisplayUtil.dpToPx(1.0F), 0, DisplayUtil.dpToPx(27.0F), 0);
        } else {
            colorTransitionPagerTitleView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
        if (boldText) {
            colorTransitionPagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        colorTransitionPagerTitleView.setText(items.get(index).getName());
        // The text is laid out at the selected size and shrunk by the min scale when unselected.
        // For example, sizes 13 and 16 give 13 / 16 = 0.8125.
        colorTransitionPagerTitleView.setTextSize(getSelectedTextSize());
        colorTransitionPagerTitleView.setMinScale(getNormalTextSize() / getSelectedTextSize());
        colorTransitionPagerTitleView.setOnClickListener(v -> onItemClick(index, v));
        badgePagerTitleView.setInnerPagerTitleView(colorTransitionPagerTitleView);
        // The badge appears only when the item's pay status is 2 and the account module reports no
        // VIP privilege. The check runs each time the tab is built, so a privilege change shows
        // only after the views are rebuilt.
        if (items.get(index).getPayStatus() == 2 && !CoreService.getInstance().getAccountModule().hasVipPrivilege()) {
            FrameLayout vipView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_vip_badge_layout, null);
            badgePagerTitleView.setBadgeView(vipView);
            // The badge is pulled 10dp left of the content's right edge. The vertical offset of -2
            // is a raw value with no dp conversion.
            badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, 10d)));
            badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -2));
        }
        // don't cancel badge when tab's selected
        badgePagerTitleView.setAutoCancelBadge(false);
        return badgePagerTitleView;
    }

}
