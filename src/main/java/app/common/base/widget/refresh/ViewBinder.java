package app.common.base.widget.refresh;

import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Small helpers for the pull-to-refresh lists: start a refresh now or after a delay, and let a
 * tap on the list's empty view refresh it again.
 */
public final class ViewBinder {

    public static void startRefresh(SmartRefreshLayout refreshLayout) {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    public static void autoRefresh(SmartRefreshLayout refreshLayout) {
        startRefresh(refreshLayout);
    }

    public static void startRefreshDelayed(SmartRefreshLayout refreshLayout, long delayMillis) {
        if (refreshLayout != null) {
            refreshLayout.postDelayed(() -> startRefresh(refreshLayout), delayMillis);
        }
    }

    public static void bindEmptyView(SmartRefreshLayout refreshLayout, View emptyView) {
        if (refreshLayout != null && emptyView != null) {
            emptyView.setOnClickListener(v -> startRefresh(refreshLayout));
        }
    }

    public static void bind(SmartRefreshLayout refreshLayout, View emptyView) {
        bindEmptyView(refreshLayout, emptyView);
    }
}
