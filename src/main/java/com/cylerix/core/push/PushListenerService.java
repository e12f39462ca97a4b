/*
 * Handles incoming Firebase messages and new tokens. Messages carrying the "af-uinstall-tracking"
 * key are ignored. A data payload with server_push_type 20000 uploads a feedback zip of logs. Any
 * other payload becomes a notification built from the notification block or from data keys. New
 * tokens go to PushHelper and to AppsFlyer's uninstall tracking.
 */
package com.cylerix.core.push;

import android.net.Uri;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.FeedBackUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Map;

import app.share.SafeParser;
import app.editor.log.UiLogger;

/**
 * 负责服务器、FCM 通信 接收数据
 */
public class PushListenerService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // These messages return before the superclass handler runs and before any logging.
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }
        super.onMessageReceived(remoteMessage);

        UiLogger.logDebug("PushListenerService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        String content = "";
        String title = "";
        Uri imgUrl = null;
        Map payloadData = remoteMessage.getData();
        // A message with an empty data map does nothing, even when it carries a notification
        // block.
        if (payloadData.size() > 0) {
            int pushType = SafeParser.toInt(payloadData.get("server_push_type"));
            // Type 20000 is a request for logs: the feedback zip built from this service is
            // uploaded, and only a result code of 0 logs success.
            if (pushType == 20000){
                ConfigService.getInstance().getToolsModule().uploadLog(FeedBackUtils.createFeedbackZip(this), new ApiCallback<JsonObject>(new DefaultApiRecycler()) {
                    @Override
                    public void onResult(int code, JsonObject o) {
                        if (code == 0) {
                            UiLogger.logError("日記提交成功");
                        }
                    }
                });
            }else {
                UiLogger.logDebug("PushListenerService", "Message data payload: " + payloadData);
                // When a notification block is present, its body, title and image win, and the
                // content, title and imgUrl data keys are not read.
                if (remoteMessage.getNotification() != null) {
                    content = remoteMessage.getNotification().getBody();
                    title = remoteMessage.getNotification().getTitle();
                    imgUrl = remoteMessage.getNotification().getImageUrl();
                } else {
                    content = (String) payloadData.get("content");
                    title = (String) payloadData.get("title");
                    String imgUrlStr = (String) payloadData.get("imgUrl");
                    if (!TextUtils.isEmpty(imgUrlStr)) {
                        imgUrl = Uri.parse(imgUrlStr);
                    }
                }
                // Messages without a title are dropped; content and the image URI may still be
                // null when passed on.
                if (!TextUtils.isEmpty(title)) {
                    CoreService.getInstance().getNotifyModule().dispatchNotify(title, content, imgUrl, remoteMessage.getData());
                }
            }

        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The upload passes PushHelper's throttle, Play services check and login check, so it can
        // be skipped, while the AppsFlyer update always runs.
        PushHelper.getInstance(this).uploadToken(token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

}
