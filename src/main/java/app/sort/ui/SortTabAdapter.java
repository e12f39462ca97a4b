/*
 * Plain tab adapter for the navigator: each ISortApi item becomes a scaling title with 12dp side
 * padding, with no badge holder, plus a 16dp by 3dp line indicator. The normal and selected colors
 * use the same resource, so only the text size marks the selected tab. setItems swaps in the
 * caller's list and notifies the navigator, and a tap sends its position to the optional listener.
 */
package app.sort.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.cylerix.common.widget.indicators.ScaleTransitionPagerTitleView;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.editor.log.DisplayUtil;
import app.ui.res.ColorIds;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * tab栏，包括select和unselect的文字大小和颜色设定
 */
public class SortTabAdapter extends CommonNavigatorAdapter {

    public interface OnTabClickListener {
        void onClick(int index);
    }

    /**
     * These public fields are read each time a title is built, so changing the sizes affects only
     * tabs created afterwards. The defaults give a min scale of 13 / 16 = 0.8125.
     */
    public ArrayList<ISortApi> items = new ArrayList<>();
    public float normalTextSize = 13;
    public float selectedTextSize = 16;

    public OnTabClickListener listener;

    public SortTabAdapter(OnTabClickListener listener) {
        this.listener = listener;
    }

    /**
     * Passes only the position on, and ignores the tap when the listener is null.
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

    public void findIndexById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    break;
                }
            }
        }
    }

    /**
     * Keeps the caller's list itself, and the notify makes the navigator rebuild its tabs from it.
     */
    public void setItems(ArrayList<ISortApi> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A 16dp wide, 3dp tall line with rounded 1.5dp corners that accelerates out and decelerates
     * in, colored from ColorIds.indicatorLine.
     */
    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(DisplayUtil.dpToPx(3.0F));
        indicator.setLineWidth(DisplayUtil.dpToPx(16.0F));
        indicator.setRoundRadius(DisplayUtil.dpToPx(1.5F));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(ContextCompat.getColor(context, ColorIds.indicatorLine));
        return indicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(
            context);
        // 12dp is converted to pixels for the Context's density and applied to the left and right
        // only.
        int pading = UIUtil.dip2px(context, 12d);
        colorTransitionPagerTitleView.setPadding(pading, 0, pading, 0);
        // The normal and selected colors are both ColorIds.tabTitle, so selection changes size but
        // never color.
        colorTransitionPagerTitleView
            .setNormalColor(ContextCompat.getColor(context, ColorIds.tabTitle));
        colorTransitionPagerTitleView
            .setSelectedColor(ContextCompat.getColor(context, ColorIds.tabTitle));
        colorTransitionPagerTitleView.setText(items.get(index).getName());

        // The text is set at the selected size, and unselected tabs are drawn at the min scale
        // ratio instead.
        colorTransitionPagerTitleView.setTextSize(getSelectedTextSize());
        colorTransitionPagerTitleView.setMinScale(getNormalTextSize() / getSelectedTextSize());
        colorTransitionPagerTitleView.setOnClickListener(v -> onItemClick(index, v));
        return colorTransitionPagerTitleView;
    }

}
