/*
 * Hexagon mosaic region filter whose cell size is sent as mosaicSize on each draw. setAmount
 * queues a fraction, which setMosaicSize maps onto 0.001 to 0.3.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

public class MosaicFilter2 extends RegionFilter {

    private float mosaicSize;

    public MosaicFilter2() {
        this(0.0f);
    }

    /**
     * The constructor stores value without lerp, so new MosaicFilter2() starts at 0, whereas
     * setMosaicSize(0) gives 0.001.
     */
    public MosaicFilter2(float value) {
        super(new BaseVertexShader(), new MosaicHexagonFilter());
        mosaicSize = value;
    }

    private void applyMosaicSize(float value, FShaderHelper helper){
        setMosaicSize(value);
    }

    @Override
    public BaseFilter setAmount(float value) {
        runOnDraw(helper -> applyMosaicSize(value, helper));
        return this;
    }

    public void setMosaicSize(float mosaicSize) {
        this.mosaicSize = lerp(mosaicSize, 0.001f, 0.3f);
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int textureId, long renderTime) {
        super.onBeforeDraw(helper, textureId, renderTime);
        helper.setFloat("mosaicSize", mosaicSize);
    }
}
