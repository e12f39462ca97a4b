/*
 * Supplies a shader script as text, given an Android Context.
 */
package com.syvitia.video.framework.api.listener;

import android.content.Context;

public interface FShaderScript {
    public String getScript(Context context);
}
