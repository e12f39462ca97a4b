/*
 * Region filter that draws with the mosaic fragment script; setAmount ignores its argument and
 * returns this.
 */
package vdeg.filter;

public class DefaultTransitionFilter extends RegionFilter {

    public DefaultTransitionFilter() {
        super(new BaseVertexShader(), new MosaicDeleteWatermarkFragmentShader());
    }

    @Override
    public BaseFilter setAmount(float amount) {
        return this;
    }
}
