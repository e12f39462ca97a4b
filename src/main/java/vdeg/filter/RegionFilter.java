/*
 * Base for filters limited to a rectangle in 0–1 view coordinates: the region is set directly,
 * queued for the draw pass, or defaulted to a centred box, and each draw passes its top-left as
 * XY1 and its bottom-right as XY2.
 */
package vdeg.filter;

import android.graphics.PointF;
import android.graphics.RectF;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.listener.FShaderScript;

/**
 * 基于选区的滤镜
 */

public class RegionFilter extends BaseFilter {

    public RectF region = null;

    public RegionFilter(FShaderScript vertexShader, FShaderScript fragment) {
        super(vertexShader, fragment);
    }


    private void applyRegion(RectF region, FShaderHelper helper) {
        this.region = region;
    }

    public void setRegionOnDraw(final RectF region) {
        runOnDraw(helper -> {
            applyRegion(region, helper);
        });
    }

    public void initDefaultRegion(int width, int height) {
        if (region == null) {
            region = new RectF();
            PointF p = new PointF(0.5f, 0.5f); //以中心点为默认选区中心
            // E.g. 1920x1080 gives r 540, xValue 540/1920/2 ≈ 0.14 and yValue 0.25, so the region
            // spans about 0.36–0.64 by 0.25–0.75.
            float r = (width > height ? height : width) / 2f; // 使用view最小边的一半作为半径
            float xValue = r / width / 2;
            float yValue = r / height / 2;

            region.set(p.x - xValue, p.y - yValue, p.x + xValue, p.y + yValue);
        }
    }


    /**
     * 根据不同滤镜,设置各自不同参数
     */
    @Override
    public void onBeforeDraw(FShaderHelper helper, int position, long timeStamp) {
        super.onBeforeDraw(helper, position, timeStamp);

        if (region == null) {
            // A zero-area rectangle at (1,1); once this is set, initDefaultRegion no longer
            // replaces it.
            region = new RectF(1f, 1f, 1f, 1f);
        }

        PointF xy1 = new PointF(region.left, region.top);
        helper.setFloatVec2("XY1", new float[]{xy1.x, xy1.y});
        PointF xy2 = new PointF(region.right, region.bottom);
        helper.setFloatVec2("XY2", new float[]{xy2.x, xy2.y});
    }

    @Override
    public void onSizeChange(FShaderHelper helper, int width, int height) {
        super.onSizeChange(helper,width,height);
    }
}
