/*
 * Timeline shader built from the base vertex script and the glitch fragment script.
 */
package vdeg.filter;

public class CrossfadeShader extends TimelineShader {

    public CrossfadeShader() {
        super( new BaseVertexShader(), new GlitchShader());
    }
}
