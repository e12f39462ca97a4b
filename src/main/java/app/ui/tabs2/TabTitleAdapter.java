/*
 * Supplies a MagicIndicator navigator with one title view per entry of titles, each optionally
 * paired with a smaller subtitle, plus a short rounded line indicator. Both text views in a tab
 * are sized at the selected size and scaled down when not selected. The navigator's selection
 * callbacks are forwarded to both views so they change together. selectedIndex records the last
 * selected tab, and a click reports the tab's position to the TabClickListener. setTitles must be
 * called before the navigator asks for getCount or any title view.
 */
package app.ui.tabs2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cylerix.android.videoeditor.R;
import com.cylerix.common.widget.indicators.ScaleTransitionPagerTitleView;

import app.editor.log.DisplayUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class TabTitleAdapter extends CommonNavigatorAdapter {
    public String[] titles;
    public String[] subTitles;
    /**
     * Updated whenever a tab is selected, and passed into the selection state of each title view
     * created afterwards.
     */
    public int selectedIndex = 0;
    public float normalSize = 16f;
    public float selectedSize = 20f;
    /**
     * Split in half: one half is the title's left padding and the other is the subtitle's right
     * padding. It applies only when subtitles are set.
     */
    public int itemPadding = 20;
    /**
     * normalColor and selectedColor hold color resource ids that getTitleView resolves with
     * ContextCompat.getColor, so the setters must be given ids, not ARGB values.
     */
    public int normalColor;
    public int selectedColor;
    public TabClickListener listener;
    public int lineHeight;
    public Typeface typeface;

    public float getNormalSize() {
        return normalSize;
    }

    public float getSelectedSize() {
        return selectedSize;
    }

    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setSubTitles(String[] subTitles) {
        this.subTitles = subTitles;
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public interface TabClickListener {
        void onClick(int index);
    }

    public TabTitleAdapter(float normalSize, float selectedSize, TabClickListener listener) {
        // Uses a 3 dp indicator line height.
        this(normalSize, selectedSize, DisplayUtil.dpToPx(3f), listener);
    }


    public TabTitleAdapter(float normalSize, float selectedSize, int lineHeight, TabClickListener listener) {
        this.listener = listener;
        this.normalSize = normalSize;
        this.selectedSize = selectedSize;
        this.lineHeight = lineHeight;
        normalColor = R.color.t3;
        selectedColor = R.color.t1;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setTitles has not been called.
        return titles.length;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
        linePagerIndicator.setMode(2);
        linePagerIndicator.setLineHeight(lineHeight);
        linePagerIndicator.setLineWidth(DisplayUtil.dpToPx(12f));
        linePagerIndicator.setRoundRadius(DisplayUtil.dpToPx(1.5f));
        linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
        linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        // The line colour is always t1, whatever selectedColor is set to.
        linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.t1));

        return linePagerIndicator;
    }


    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
        titleView.setNormalColor(ContextCompat.getColor(context, normalColor));
        titleView.setSelectedColor(ContextCompat.getColor(context, selectedColor));
        titleView.setText(titles[index]);
        // Fake bold thickens the strokes without a bold font, so it also works on top of a custom
        // typeface.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(getSelectedSize());

        if (typeface != null) {
            titleView.setTypeface(typeface);
        }

        // Text is drawn at the selected size and then shrunk by this scale. With normal 16 and
        // selected 20 the minimum scale is 0.8, so an unselected title shows at 16.
        float scale = getNormalSize() / getSelectedSize();
        titleView.setMinScale(scale);
        container.addView(titleView);

        titleView.onSelected(selectedIndex, 2);

        ScaleTransitionPagerTitleView subtitleView = null;
        // subTitles needs at least as many entries as titles, or subTitles[index] throws.
        if (subTitles != null) {
            titleView.setPadding(itemPadding / 2, 0, 0, 0);
            subtitleView = new ScaleTransitionPagerTitleView(context);
            subtitleView.setPadding(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 4.0), 0, itemPadding / 2, 0);
            if (typeface != null) {
                subtitleView.setTypeface(typeface);
            }

            subtitleView.setNormalColor(ContextCompat.getColor(context, normalColor));
            subtitleView.setSelectedColor(ContextCompat.getColor(context, selectedColor));
            subtitleView.onSelected(selectedIndex, 2);

            subtitleView.setText(subTitles[index]);

            // The subtitle is three quarters of the selected size and uses the same minimum scale.
            // With sizes 20 and 16 it shows at 15 when selected and 12 otherwise.
            subtitleView.setTextSize(getSelectedSize() * 3f / 4f);

            subtitleView.setMinScale(getNormalSize() / getSelectedSize());
            // The subtitle wraps its content in width and matches the container's height.
            container.addView(subtitleView, new LinearLayout.LayoutParams(-2, -1));
        }

        commonPagerTitleView.setContentView(container);
        // subtitleView is reassigned above, so this final copy is what the anonymous listener
        // captures. It stays null when there are no subtitles.
        final ScaleTransitionPagerTitleView finalSubtitleView = subtitleView;
        commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            public void onSelected(int index, int totalCount) {
                // Records the selection before styling, so title views created later start from
                // this index.
                selectedIndex = index;
                titleView.onSelected(index, totalCount);
                if (finalSubtitleView != null) {
                    finalSubtitleView.onSelected(index, totalCount);
                }

            }

            public void onDeselected(int index, int totalCount) {
                titleView.onDeselected(index, totalCount);
                if (finalSubtitleView != null) {
                    finalSubtitleView.onDeselected(index, totalCount);
                }
            }

            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                titleView.onLeave(index, totalCount, leavePercent, leftToRight);
                if (finalSubtitleView != null) {
                    finalSubtitleView.onLeave(index, totalCount, leavePercent, leftToRight);
                }
            }

            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                titleView.onEnter(index, totalCount, enterPercent, leftToRight);
                if (finalSubtitleView != null) {
                    finalSubtitleView.onEnter(index, totalCount, enterPercent, leftToRight);
                }
            }
        });

        commonPagerTitleView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (listener != null) {
                    // Reports the position index captured when this view was created.
                    listener.onClick(index);
                }
            }
        });
        return commonPagerTitleView;
    }
}
