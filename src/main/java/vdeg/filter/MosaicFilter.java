/*
 * Mosaic filter over a selected region: the block size is passed through lerp with bounds 0.001
 * and 0.3 and stored, and on every draw RegionFilter sets the region uniforms before this class
 * adds mosaicSize.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

/**
 * 马赛克功能
 */
public class MosaicFilter extends RegionFilter {
    private float mosaicSize;

    public MosaicFilter() {
        this(0f);
    }

    public MosaicFilter(float amount) {
        super(new BaseVertexShader(), new MosaicTriangleFragment());
        setMosaicSize(amount);
    }


    @Override
    public BaseFilter setAmount(float amount) {
        // Queued with runOnDraw so the size changes on the draw pass, whereas setMosaicSize writes
        // the field at once.
        runOnDraw(helper -> {
            applyMosaicSize(amount, helper);
        });
        return this;
    }

    private void applyMosaicSize(float amount, FShaderHelper helper) {
        setMosaicSize(amount);
    }

    public void setMosaicSize(float mosaicSize) {
        this.mosaicSize = lerp(mosaicSize, 0.001f, 0.3f);
    }


    /**
     * 根据不同滤镜,设置各自不同参数
     */
    @Override
    public void onBeforeDraw(FShaderHelper helper, int position, long timeStamp) {
        super.onBeforeDraw(helper, position, timeStamp);
        helper.setFloat("mosaicSize", mosaicSize);
    }

}
