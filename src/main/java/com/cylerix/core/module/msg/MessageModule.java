/*
 * Tracks chat messages from a server by keeping the newest known message id in shared preferences.
 * checkNewMsg2 asks the server for its latest id, and hasNewMsg compares that with the stored id,
 * which defaults to "0". pullChatMsg with "0" fetches all messages and stores the returned first
 * id, and sendChatMsg2 stores the id of a message just sent, so a later check whose newest id is
 * that message is not counted as new. All three requests subscribe and observe on the io scheduler
 * and report through an ApiCallback wrapped in DefaultResponseCallback. Two preference flags
 * record whether the message hint is shown and whether the feature is being used for the first
 * time.
 */
package com.cylerix.core.module.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.module.msg.bean.ChatMsg;
import com.cylerix.core.module.msg.bean.CheckMsgInfo;
import com.cylerix.core.module.msg.bean.SendMsgResponse;

import java.util.HashMap;

import app.prefs2.PrefsUtils;

import io.reactivex.Observable;

public class MessageModule extends CoreServiceModule {

    public final static String TAG = "MessageModule";

    /**
     * 保存已经获取到的Msg_id,用于下次向服务器去最新的消息
     */
    public final void saveLastMsgId(Context context, String msgId) {
        // Null or empty ids are ignored, so a missing id never overwrites the stored one.
        if (!TextUtils.isEmpty(msgId)) {
            PrefsUtils.putString(context, "MESSAGE_MODULE_SHARED_KEY_LAST_MSG_ID", msgId);
        }
    }

    /**
     * 关闭消息提示
     */
    public void closeMsgHint(Context context) {
        // The flag is only ever set to false here; no method in this class sets it back to true.
        PrefsUtils.putBoolean(context, "SHARED_KEY_MESSAGE_MODULE_MSG_IS_HINT_OPEN", false);
    }

    /**
     * 查询是否有最新消息
     */
    public void checkNewMsg2(final ApiCallback<CheckMsgInfo> callback) {
        // The check is sent with an empty parameter map.
        HashMap<String, Object> stringObjectHashMap = new HashMap<String, Object>();
        Observable<BaseData<CheckMsgInfo>> observable =
                ApiClient.getDataService().checkNewMsg(getRequestHead(), stringObjectHashMap);
        // Results are observed on the io scheduler, so the callback is reached off the main
        // thread.
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DefaultResponseCallback<CheckMsgInfo>(callback) {
                    @Override
                    public CheckMsgInfo transfer(int code, String message, int time,
                            BaseData<CheckMsgInfo> data) {
                        CheckMsgInfo body = super.transfer(code, message, time, data);
                        return body;
                    }
                });
    }

    /**
     * 上次存在本地的Msg_id
     */
    public final String getLastMsgId(Context context) {
        // "0" is the default when nothing has been saved, which is the same value pullChatMsg
        // treats as a request for all messages.
        String value = PrefsUtils
                .getStringOrDefault(context, "MESSAGE_MODULE_SHARED_KEY_LAST_MSG_ID", "0");
        return value;
    }

    /**
     * 服务器返回的最新消息和本地的上次存储的Msg_id比对
     * 如果本地没保存过,即.equals("0")
     */
    public boolean hasNewMsg(Context context, CheckMsgInfo checkMsgInfo) {
        if (checkMsgInfo == null) {
            return false;
        }
        final String newMsg = checkMsgInfo.getNewMsgId();
        final String oldMsg = getLastMsgId(context);
        Log.i(TAG, "updateLastMsg: " + newMsg + " oldMsg:" + oldMsg);
        // Any non-null server id that differs from the stored one counts as new. For example,
        // stored "0" and server "15" gives true, and a null server id gives false. The comparison
        // is string equality, not numeric order, so an older id that merely differs also counts as
        // new.
        return newMsg != null && !oldMsg.equals(newMsg);
    }

    /**
     * 是否第一次使用本功能
     */
    public boolean checkFirstTime(Context context, boolean valueIfDefault) {
        boolean bIsFirst =
                PrefsUtils.getBoolean(context, "SHARED_KEY_MESSAGE_MODULE_IS_FIRST", true);
        // The flag is cleared only when it is still true and valueIfDefault is true. So
        // checkFirstTime(ctx, true) returns true once and false afterwards, while passing false
        // reads the flag without consuming it.
        if (bIsFirst && valueIfDefault) {
            PrefsUtils.putBoolean(context, "SHARED_KEY_MESSAGE_MODULE_IS_FIRST", false);
        }
        return bIsFirst;
    }

    /**
     * 向服务器获取消息
     * msgId为"0"时, 把返回的firstId保存到本地
     *
     * @param msgId 消息id
     */
    public void pullChatMsg(final ApiCallback<ChatMsg> callback, final String msgId,
            final Context context) {
        HashMap<String, Object> stringObjectHashMap = new HashMap<String, Object>();
        // The id is sent as a string under msg_id; "0" asks for the whole list.
        stringObjectHashMap.put("msg_id", msgId);
        Observable<BaseData<ChatMsg>> observable =
                ApiClient.getDataService().pullChatMsgList(getRequestHead(), stringObjectHashMap);
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DefaultResponseCallback<ChatMsg>(callback) {
                    @Override
                    public ChatMsg transfer(int code, String message, int time,
                            BaseData<ChatMsg> data) {
                        //**如果msgId是"0",那么请求全部消息!!需要本地保存新的firstId
                        if (code == 0 && msgId.equals("0") && data != null) {
                            ChatMsg msgs = data.getDatasets();
                            if (msgs != null) {
                                String firstId = msgs.getFirstId();
                                if (firstId != null && !"0".equals(firstId)) {
                                    persistLastMsgId(MessageModule.this, context, firstId);
                                }
                            }
                        }
                        ChatMsg body = super.transfer(code, message, time, data);
                        return body;
                    }
                });
    }

    /**
     * 持久化新的msgId
     */
    public static void persistLastMsgId(final MessageModule messageModule, final Context context,
            String msgId) {
        // Forwards to saveLastMsgId on the given module, so its empty-id check applies here too.
        messageModule.saveLastMsgId(context, msgId);
    }

    /**
     * 发送消息
     */
    public void sendChatMsg2(final ApiCallback<SendMsgResponse> callback, final String content,
            final Context context) {
        HashMap<String, Object> stringObjectHashMap = new HashMap<String, Object>();
        stringObjectHashMap.put("content", content);
        Observable<BaseData<SendMsgResponse>> observable =
                ApiClient.getDataService().sendChatMsg(getRequestHead(), stringObjectHashMap);
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new DefaultResponseCallback<SendMsgResponse>(callback) {
                    @Override
                    public SendMsgResponse transfer(int code, String message, int time,
                            BaseData<SendMsgResponse> data) {
                        // On success the sent message's id becomes the stored last id; a null or
                        // empty id is dropped by saveLastMsgId.
                        if (code == 0 && data != null) {
                            if (data.getDatasets() != null) {
                                String firstId = data.getDatasets().getMsgId();
                                persistLastMsgId(MessageModule.this, context, firstId);
                            }
                        }
                        SendMsgResponse body = super.transfer(code, message, time, data);
                        return body;
                    }
                });
    }
}
