package com.cylerix.core.listener;

import android.net.Uri;

import java.util.Map;

/**
 * The push notification callback
 */
public interface PushNotifyListener extends BussJNIListener {

    /**
     * On push received.
     *
     * @param title     the title
     * @param content   the content
     * @param aroundUri the around link
     * @param url       the url link
     */
    void onPushReceived(String title, String content, Uri aroundUri, Map<String, String> url);
}
