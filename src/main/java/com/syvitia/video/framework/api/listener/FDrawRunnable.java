/*
 * Drawing callback that receives a shader helper for binding textures and setting uniforms.
 */
package com.syvitia.video.framework.api.listener;

public interface FDrawRunnable {
    void run(FShaderHelper fShaderHelper);
}
