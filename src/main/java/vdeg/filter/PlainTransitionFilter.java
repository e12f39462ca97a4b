/*
 * Transition filter that draws the overlap fragment shader with only the base transition setup.
 */
package vdeg.filter;

import com.syvitia.video.premiere.api.model.ETransitionObject;

public class PlainTransitionFilter extends TransitionShaderBase {

    public PlainTransitionFilter(ETransitionObject arg) {
        super(new BaseVertexShader(), new OverlapFragmentShader(), arg);
    }
}
