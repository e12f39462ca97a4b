/*
 * Lookup-table colour filter. onInit loads the table image as a texture from assets or from a file
 * path. Each draw binds it to unit 1 as inputImageTexture2, beside the frame on unit 0, with the
 * current intensity, and onRelease deletes it.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FDrawRunnable;
import com.syvitia.video.framework.api.listener.FShaderHelper;

public class LookupFilter extends BaseFilter {
    private final boolean fromAssets;
    private final String path;
    private int textureId;
    /**
     * Starts at 1 and changes only when a runnable queued by setAmount runs.
     */
    private float intensity = 1;

    public LookupFilter(boolean fromAssets, String path) {
        super(new BaseVertexShader(), new LutFragmentShader());
        this.fromAssets = fromAssets;
        this.path = path;
    }

    @Override
    public BaseFilter setAmount(float value) {
        // The value is passed through unscaled, unlike the lerp-based filters, and is applied via
        // runOnDraw rather than set directly.
        runOnDraw(new FDrawRunnable() {
            @Override
            public void run(FShaderHelper helper) {
                intensity = value;
            }
        });
        return this;
    }

    @Override
    public void onBeforeDraw(FShaderHelper gpuHelper, int textureId, long renderTime) {
        super.onBeforeDraw(gpuHelper, textureId, renderTime);
        gpuHelper.activateTexture2D(this.textureId, 1, "inputImageTexture2");
        gpuHelper.setFloat("intensity", intensity);
    }


    @Override
    public void onInit(FShaderHelper gpuHelper, Context context) {
        textureId = fromAssets ? gpuHelper.createTextureFromAssets(context, path) : gpuHelper.createTextureFromPath(path);
    }

    @Override
    public void onRelease(FShaderHelper gpuHelper) {
        gpuHelper.deleteTextureIds(new int[]{textureId});
    }
}
