/*
 * Function that exposes a PCM transformer for audio alongside its id.
 */
package com.syvitia.video.premiere.api.function;

import com.syvitia.video.framework.api.listener.audio.FPcmTransformer;

public interface IPcmFunction extends IFunction {
    FPcmTransformer getPcmTransformer();
}
