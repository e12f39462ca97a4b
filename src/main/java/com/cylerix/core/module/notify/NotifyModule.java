/*
 * Passes a received push to the PushNotifyListener observers of this CoreServiceModule.
 * dispatchNotify wraps the title, content, link and extras in a ListenerCallable and hands it to
 * notifyListeners. That callable calls onPushReceived with the four values unchanged.
 */
package com.cylerix.core.module.notify;

import android.net.Uri;

import com.cylerix.core.listener.PushNotifyListener;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.push.PushConstants;
import com.cylerix.core.task.ListenerCallable;

import java.util.Map;

public class NotifyModule extends CoreServiceModule<PushNotifyListener> implements PushConstants {
    public void dispatchNotify(final String title, final String content, Uri uri,
                               final Map<String, String> extras) {
        notifyListeners(new ListenerCallable<PushNotifyListener>() {
            @Override
            public void onListener(PushNotifyListener listener) throws Exception {
                listener.onPushReceived(title, content, uri, extras);
            }
        });
    }

}
