/*
 * Receives TikTok open SDK callbacks after a share. onCreate hands the launching intent to the
 * SDK, which then calls one of the handler methods. A successful share response reports an
 * analytics event and, if the static pendingShareReport flag is true, clears it and preloads an
 * ad. Every response path, and any unreadable intent, ends by finishing the activity.
 */
package com.cylerix.tiktokapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cylerix.core.agent.AgentEvent;
import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.bytedance.sdk.open.tiktok.share.Share;

import app.ads.AdManager;
import app.editor.log.UiLogger;

public class TikTokEntryActivity extends Activity implements IApiEventHandler {

    public TikTokOpenApi tiktokApi;
    /**
     * Public and static, and also read and cleared by TikTokEntryReceiver, so whichever handles a
     * success first clears it and preloads the ad only once per setting.
     */
    public static boolean pendingShareReport = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tiktokApi = TikTokOpenApiFactory.create(this);
        tiktokApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        // An intent the SDK cannot parse closes the activity without any report.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 4: share response
        if (resp.getType() == 4) {
            Share.Response ress = (Share.Response) resp;
            if (ress.errorCode == 0) {
                if (pendingShareReport) {
                    pendingShareReport = false;
                    AdManager.preloadAd(getBaseContext());
                }
                AgentEvent.reportAndFB("share_tiktok_success");
            }
            // Logged for every share response, including successes, which log error code 0.
            UiLogger.logError("TikTokEntryActivity " + ress.errorCode);
        }
        finish();
    }
}
