package vdeg.framework;

import com.syvitia.video.framework.api.listener.FShaderHelper;

/**
 * Single-texture renderer whose uniforms the listener sets around each draw.
 */
public interface ShaderSource extends GlRenderer {

    /**
     * Set shader listener
     *
     * @param listener Shader listener
     */
    void setListener(ShaderListener listener);

    interface ShaderListener {

        /**
         * 在渲染每一帧前调用
         *
         * @param helper     GL辅助类
         * @param textureId  输入的纹理id
         * @param positionUs 当前播放位置或帧时间戳
         */
        void onBeforeDraw(FShaderHelper helper, int textureId, long positionUs);

        /**
         * Called after the draw with the same texture and time as onBeforeDraw.
         */
        void onAfterDraw(FShaderHelper helper, int textureId, long positionUs);
    }
}
