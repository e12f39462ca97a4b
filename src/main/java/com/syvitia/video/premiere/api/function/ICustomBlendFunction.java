/*
 * Function that exposes a custom blend shader alongside its id.
 */
package com.syvitia.video.premiere.api.function;

import com.syvitia.video.framework.api.shader.FCustomBlendShader;

public interface ICustomBlendFunction extends IFunction {
    FCustomBlendShader getBlendShader();
}
