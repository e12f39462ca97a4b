/*
 * Function that exposes a list of common shaders rather than one.
 */
package com.syvitia.video.premiere.api.function;

import com.syvitia.video.framework.api.shader.FCommonShader;

import java.util.ArrayList;

public interface IShaderFunction extends IFunction {
    ArrayList<FCommonShader> getShaders();
}
