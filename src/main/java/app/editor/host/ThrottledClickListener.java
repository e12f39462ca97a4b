/*
 * Drops clicks that arrive sooner than getMinInterval milliseconds after the last accepted click,
 * and forwards the rest to onThrottledClick.
 */
package app.editor.host;

import android.view.View;

/**
 * 防抖按钮点击
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    /**
     * 获取间隔时间 (毫秒)
     */
    public int getMinInterval() {
        return 5;
    }

    public long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // 抖动处理
        long time = System.currentTimeMillis();
        long inter = time - lastClickTime;
        // Only accepted clicks move lastClickTime: with the interval at 5, a click accepted at
        // 1000 makes one at 1003 dropped and one at 1005 accepted.
        if (inter >= getMinInterval()) {
            lastClickTime = time;
            onThrottledClick(v);
        }
    }

    /**
     * 防抖后的点击回调
     *
     * @param v
     */
    public abstract void onThrottledClick(View v);
}
