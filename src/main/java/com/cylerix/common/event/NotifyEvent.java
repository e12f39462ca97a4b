/*
 * Dispatches EventBus messages, delivered on the main thread, to one NotifyListener according to
 * the message type. NET_CHANGE calls onNetChanged, and TOKEN_INVALID calls onTokenInvalid with a
 * null reason. TOKEN_LOGOUTED reads cached error message 221, formats it as a date-time and passes
 * it as the reason. PUSH_NOTIFY does nothing, and an instance receives messages only once it is
 * registered with EventBus.
 */
package com.cylerix.common.event;

import android.text.TextUtils;

import com.cylerix.core.api.core.api.CacheErrorInfo;

import app.share.SafeParser;
import app.share.TimeFormats;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotifyEvent {
    public NotifyListener listener;

    public NotifyEvent(NotifyListener listener) {
        this.listener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotifyMessage message) {
        String reason = null;
        if (message.type == NotifyType.NET_CHANGE) {
            if (listener != null) {
                listener.onNetChanged();
            }
        } else if (message.type == NotifyType.TOKEN_INVALID) {
            if (listener != null) {
                listener.onTokenInvalid(null);
            }
        } else if (message.type == NotifyType.TOKEN_LOGOUTED) {
            // The cache is read even when listener is null; a null or empty entry leaves reason
            // null, so the listener is told with no reason.
            String date = CacheErrorInfo.getInstance().getErrMessage(221);
            if (!TextUtils.isEmpty(date)) {
                // The cached string is parsed to a long timestamp and formatted to minute
                // precision, for example "yyyy-MM-dd HH:mm".
                reason = TimeFormats.formatTimestamp(SafeParser.toLong(date), "yyyy-MM-dd HH:mm");
            }
            if (listener != null) {
                listener.onTokenInvalid(reason);
            }
        } else if (message.type == NotifyType.PUSH_NOTIFY) {

        }
    }

    public enum NotifyType {
        NET_CHANGE,
        TOKEN_INVALID,
        TOKEN_LOGOUTED,
        PUSH_NOTIFY,
    }

    public static class NotifyMessage {
        public NotifyType type;

        public NotifyMessage(NotifyType type) {
            this.type = type;
        }
    }

    public interface NotifyListener {
        void onNetChanged();
        void onTokenInvalid(String reason);
    }
}
