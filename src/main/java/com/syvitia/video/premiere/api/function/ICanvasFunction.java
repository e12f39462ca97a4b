/*
 * Function whose output comes from the canvas drawer it exposes.
 */
package com.syvitia.video.premiere.api.function;

import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;

public interface ICanvasFunction extends IFunction {
    FCanvasDrawer getCanvasDrawer();
}
