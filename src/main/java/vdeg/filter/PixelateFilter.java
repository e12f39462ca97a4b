/*
 * Block-pixelate region filter. Each draw sends the reciprocals of the world width and height plus
 * the block size pixel, which setPixel maps from a fraction onto 1 to 100.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

public class PixelateFilter extends RegionFilter {

    private float pixel;

    public PixelateFilter() {
        this(1.0f);
    }

    /**
     * Unlike MosaicFilter2, this constructor goes through setPixel, so the default 1.0 becomes
     * lerp(1, 1, 100) = 100 and 0 would give 1.
     */
    public PixelateFilter(float value) {
        super(new BaseVertexShader(), new MosaicBlockFragmentShader());
        setPixel(value);
    }

    private void applyPixelSize(float value, FShaderHelper helper){
        setPixel(value);
    }

    @Override
    public BaseFilter setAmount(float value) {
        runOnDraw(helper -> applyPixelSize(value, helper));
        return this;
    }

    public void setPixel(float pixel) {
        this.pixel = lerp(pixel, 1, 100);
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int textureId, long renderTime) {
        super.onBeforeDraw(helper, textureId, renderTime);
        helper.setFloat("imageWidthFactor", 1.0f / getWorldWidth());
        helper.setFloat("imageHeightFactor", 1.0f / getWorldHeight());
        helper.setFloat("pixel", pixel);
    }

    @Override
    public void onSizeChange(FShaderHelper helper, int width, int height) {
        super.onSizeChange(helper, width, height);
    }
}
