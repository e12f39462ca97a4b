package vdeg.filter;

import android.graphics.Bitmap;

/**
 * Supplies one bitmap per rendered timestamp.
 */
public interface BitmapFrameSource {
    /**
     * 渲染位图时回调
     *
     * @param timestampUs 渲染时间戳
     * @return 该帧位图
     */
    Bitmap onDrawFrame(long timestampUs);
}
