// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok), which Maven Central does not serve:
// a request to the TikTok app.
package com.bytedance.sdk.open.tiktok.common.model;

import android.os.Bundle;

public abstract class BaseReq {
    public String callerLocalEntry;
    public Bundle extras;

    public abstract int getType();
}
