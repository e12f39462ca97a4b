/*
 * Base for transition shaders that mix a from frame and a to frame by a progress uniform, handing
 * texture and timing state to a TransitionState built in the constructor. The engine callbacks
 * drive it in order: onInit creates the two media textures, and onPreProgram uploads any pending
 * snapshots and works out which half of the transition is playing. onBeforeDraw then sets progress
 * and binds the from and to samplers from the textures prepared in those steps. onRelease only
 * sets the state's released flag, which makes pending snapshot loads stop.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FDrawRunnable;
import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.listener.FShaderScript;
import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.layer.ETransitionLayer;
import com.syvitia.video.premiere.api.model.ETransitionObject;

/**
 * 转场 Shader 基类。
 *
 * 借助{@link TransitionState}准备 from/to 两张纹理与转场进度，
 * 并实现{@link FCommonShader}中的回调完成渲染。
 *
 * @see ETransitionObject
 * @see ETransitionLayer
 * @see TransitionState
 */
public abstract class TransitionShaderBase extends FCommonShader {

    private final TransitionState state;

    /**
     * 初始化基础信息。
     *
     * @param vertext 转场着色器顶点
     * @param fragment 转场着色器片段
     * @param transObj 转场对象{@link ETransitionObject}
     */
    public TransitionShaderBase(FShaderScript vertext, FShaderScript fragment, ETransitionObject transObj) {
        super(vertext, fragment);
        this.state = new TransitionState(this, transObj);
    }

    /**
     * 设置转场图层渲染助手{@link ETransitionLayer.TransitionLayerHelper}。
     *
     * @param helper 渲染助手
     * @see ETransitionLayer
     */
    public void setLayerHelper(ETransitionLayer.TransitionLayerHelper helper) {
        // loadTextures reads this helper to choose between synchronous and asynchronous loading,
        // so it only affects that choice if set before onInit.
        this.state.layerHelper = helper;
    }

    /**
     * 在绘制线程上按转场对象的当前时间区间重新设置时间线范围。
     *
     * @see FCommonShader#setTimelineRange(long, long)
     */
    public void updateTimelineRange() {
        runOnDraw(new FDrawRunnable() {
            @Override
            public void run(FShaderHelper shaderHelper) {
                setTimelineRange(state.transitionObject.getTimelineFrom(), state.transitionObject.getTimelineTo());
            }
        });
    }

    @Override
    public void onAfterDraw(FShaderHelper shaderHelper, int texId, long timestampUs) {
        shaderHelper.releaseTexture2D();
    }

    @Override
    public void onBeforeDraw(FShaderHelper shaderHelper, int texId, long timestampUs) {
        // 传递各项参数
        shaderHelper.setFloat("progress", state.computeProgress(timestampUs));
        // Before the centre, the live frame is the from side and the prepared media-2 texture
        // stands in for to. After the centre, the prepared media-1 texture is from and the live
        // frame becomes to. Reassigning texId lets the single call below bind whichever texture is
        // the to side.
        if (state.isFirstHalf) {
            shaderHelper.activateTexture2D(texId, 0, "from");
            texId = state.renderedToTexture;
        } else {
            shaderHelper.activateTexture2D(state.renderedFromTexture, 0, "from");
        }
        shaderHelper.activateTexture2D(texId, 1, "to");
    }

    @Override
    public void onInit(FShaderHelper shaderHelper, Context context) {
        state.loadTextures(shaderHelper, context);
    }

    @Override
    public void onPreProgram(FShaderHelper shaderHelper, long maxTimelineMs, long timelineFromMs) {
        state.prepareFrame(shaderHelper, maxTimelineMs, timelineFromMs);
    }

    @Override
    public void onRelease(FShaderHelper shaderHelper) {
        this.state.released = true;
    }

    @Override
    public void onSizeChange(FShaderHelper shaderHelper, int width, int height) {
    }
}
