package vdeg.framework;

import com.syvitia.video.framework.api.listener.canvas.FCanvas;

/**
 * Renderer whose content is drawn each frame onto a canvas handed to the listener.
 */
public interface CanvasSource extends GlRenderer {

    /**
     * Set canvas listener
     *
     * @param listener Canvas listener
     */
    void setListener(CanvasListener listener);

    interface CanvasListener {

        /**
         * 画布绘制时的回调（如图层绘制）
         *
         * @param canvas 绘制内容的对象
         * @param positionUs 时间戳（如当前播放时间）
         */
        void onDraw(FCanvas canvas, long positionUs);
    }
}
