/*
 * Handles TikTok SDK share results that arrive as a broadcast with the action named in register.
 * register creates a receiver instance and registers it at the highest priority. Each onReceive
 * stores the context and passes the intent to a freshly created SDK API object, which calls back
 * one of the handler methods. A successful share reports an analytics event and, if
 * TikTokEntryActivity.pendingShareReport is set, clears it and preloads an ad.
 */
package com.cylerix.tiktokapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cylerix.core.agent.AgentEvent;
import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.bytedance.sdk.open.tiktok.share.Share;

import app.ads.AdManager;
import app.editor.log.UiLogger;

public class TikTokEntryReceiver extends BroadcastReceiver implements IApiEventHandler {
    /**
     * Each call creates and registers a new instance. Any exception while registering is printed
     * and then swallowed, so callers see no failure.
     */
    public static void register(Context context) {
        try {
            TikTokEntryReceiver entryReceiver = new TikTokEntryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.aweme.opensdk.action.stay.in.dy");
            intentFilter.setPriority(Integer.MAX_VALUE);
            context.registerReceiver(entryReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so onResp can pass a Context to the ad preload.
        this.context = context;
        tiktokApi = TikTokOpenApiFactory.create(context);
        tiktokApi.handleIntent(intent, this);
    }
    public TikTokOpenApi tiktokApi;

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onErrorIntent(Intent intent) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 4: share response
        if (resp.getType() == 4) {
            // Type 4 marks a share response, so the cast to Share.Response matches it.
            Share.Response ress = (Share.Response) resp;
            if (ress.errorCode == 0) {
                // Unlike the activity, this uses report rather than reportAndFB and reports before
                // the flag check. Nothing finishes here, because a receiver has no screen.
                AgentEvent.report("share_tiktok_success");
                if (TikTokEntryActivity.pendingShareReport) {
                    TikTokEntryActivity.pendingShareReport = false;
                    AdManager.preloadAd(context);
                }
            }
            // Logged for every share response, with error code 0 on success.
            UiLogger.logError("TikTokEntryReceiver " + ress.errorCode);
        }
    }
}
