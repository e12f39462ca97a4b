/*
 * Base filter for effects driven by a single float value; getIntensity reports 0 here, and
 * subclasses override it.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderScript;

/**
 * 带有一个浮点参数的管理基类
 *
 */
public class FloatParamFilter extends BaseFilter{

    public FloatParamFilter(FShaderScript vertexShader, FShaderScript fragShader) {
        super(vertexShader, fragShader);
    }

    public float getIntensity() {
        return 0;
    }
}
