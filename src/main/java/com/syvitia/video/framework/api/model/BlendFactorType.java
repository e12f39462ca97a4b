/*
 * Blend factor choices, given as a source and destination pair to FFactorBlendShader.
 */
package com.syvitia.video.framework.api.model;

public enum BlendFactorType {
    BLEND_GL_ONE,
    BLEND_GL_ONE_MINUS_SRC_ALPHA,
    BLEND_GL_SRC_ALPHA,
    BLEND_GL_ZERO,
}
