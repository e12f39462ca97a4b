/*
 * Wraps a ViewPager2 in a FrameLayout and adds auto play and page dots on top of it. A single
 * Runnable advances the pager one page and reposts itself. restartAutoPlay cancels any pending run
 * before posting a new one; it runs when the adapter, interval or autoPlay flag changes and on
 * attach, and detach cancels the run. Page changes from a swipe, from auto play or from
 * setCurrentItem all reach the IndicatorView through one page-change callback registered in the
 * constructor.
 */
package com.cylerix.videoeditor.ui.widget.cycleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * A horizontal page carousel on ViewPager2 with neighbouring pages peeking in (setPagePadding),
 * an optional IndicatorView that follows the current page, and auto play every interval ms.
 */
public class Banner extends FrameLayout {
    private final ViewPager2 pager;
    private IndicatorView indicator;
    private boolean autoPlay = true;
    private long interval = 3000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = pager.getAdapter();
            if (autoPlay && adapter != null && adapter.getItemCount() > 1) {
                // Wraps from the last page to the first, so with 4 pages, page 3 goes to 0. When
                // autoPlay is off or there are fewer than 2 pages, the runnable stops reposting
                // until restartAutoPlay runs again.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getItemCount());
                postDelayed(this, interval);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentIndex(position);
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        pager.setAdapter(adapter);
        if (indicator != null) {
            // The dot count is read only here and in setIndicator, so a later change in the
            // adapter's item count doesn't reach the dots.
            indicator.setCount(adapter == null ? 0 : adapter.getItemCount());
        }
        // Starts the interval over, so a new adapter waits a full interval before the first move.
        restartAutoPlay();
    }

    /**
     * Links the dots to the pages; attachToBanner also places them inside the banner, at the
     * bottom.
     */
    public void setIndicator(IndicatorView indicatorView, boolean attachToBanner) {
        indicator = indicatorView;
        // Works in either order with setAdapter; without an adapter here, setAdapter sets the
        // count later.
        if (pager.getAdapter() != null) {
            indicator.setCount(pager.getAdapter().getItemCount());
        }
        // An indicator that already has a parent is linked but not moved.
        if (attachToBanner && indicatorView.getParent() == null) {
            addView(indicatorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.BOTTOM));
        }
    }

    public void setCurrentItem(int item) {
        // Jumps without the slide animation and doesn't reset the auto-play timer, so the next
        // automatic move can come sooner than interval.
        pager.setCurrentItem(item, false);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        restartAutoPlay();
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
        restartAutoPlay();
    }

    /**
     * Shows part of the previous and next pages: left/right padding of the pager, and the margin
     * between pages.
     */
    public void setPagePadding(int padding, int pageMargin) {
        // ViewPager2's first child is its internal RecyclerView; padding it and turning off
        // clipToPadding lets the neighbouring pages show in the padded strips.
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        list.setPadding(padding, 0, padding, 0);
        list.setClipToPadding(false);
        // Replaces any page transformer set before.
        pager.setPageTransformer(new androidx.viewpager2.widget.MarginPageTransformer(pageMargin));
    }

    public void addOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(callback);
    }

    private void restartAutoPlay() {
        // Removing first keeps at most one run pending, however often this is called.
        removeCallbacks(next);
        if (autoPlay) {
            postDelayed(next, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the posted run so a detached banner stops turning pages; onAttachedToWindow
        // starts it again.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
