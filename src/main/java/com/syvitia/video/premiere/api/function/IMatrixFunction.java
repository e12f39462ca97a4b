/*
 * Function that exposes a matrix drawer alongside its id.
 */
package com.syvitia.video.premiere.api.function;

import com.syvitia.video.framework.api.listener.matrix.FMatrixDrawer;

public interface IMatrixFunction extends IFunction {
    FMatrixDrawer getMatrixDrawer();
}
