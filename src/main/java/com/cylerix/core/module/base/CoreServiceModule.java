/*
 * Base for the action modules bound to CoreService; it makes requests wait until init has finished
 * and builds the common request headers. checkInit and notifyInitCallbacks share the static
 * initCallbacks map: checkInit registers a callback by interface name and starts an init request,
 * and notifyInitCallbacks empties the map and answers every drained callback on the UI thread.
 * buildRequestHead combines the device JSON from buildDeviceInfoJson with a nonce, a timestamp, an
 * MD5 sign and, if present, the session token.
 */
package com.cylerix.core.module.base;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cylerix.core.api.RetryInterceptor;
import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.api.entities.InitEntities;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.LanguageUtil;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import app.editor.log.AppInfo;
import app.editor.log.DeviceUtil;
import app.editor.log.Md5Utils2;
import app.editor.log.UiLogger;
import app.util.AppInfoUtils;
import analytics.AnalyticsAgent;

import bolts.Task;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 所有动作模块继承基类
 */
public class CoreServiceModule<T extends BussJNIListener> extends BaseBuss<T, CoreService> {

    /**
     * Static, so it is shared by every module instance. It is keyed by interface name, so a second
     * checkInit with the same name replaces the earlier callback, and that earlier callback is
     * never answered.
     */
    public static ConcurrentHashMap<String, InitCallBack> initCallbacks =
            new ConcurrentHashMap<>();

    public interface InitCallBack {
        void onResult(int code);
    }

    /**
     * 检测初始化
     *
     * @param callBack
     */
    public void checkInit(String interfaceName, InitCallBack callBack) {
        // When an account is already loaded with a non-empty token, the callback is answered at
        // once with 0 on the caller's thread and nothing is stored.
        if (CoreService.getInstance().getAccountModule().getAccountInfo() != null
                && !TextUtils.isEmpty(
                CoreService.getInstance().getAccountModule().getToken())) {
            callBack.onResult(0);
            return;
        }
        // While an init request is already running, the callback is only stored, and it waits for
        // notifyInitCallbacks to drain it.
        if (RetryInterceptor.initInProgress) {
            UiLogger.logLink("checkInit interfaceName " + interfaceName);
            initCallbacks.put(interfaceName, callBack);
            return;
        }
        initCallbacks.put(interfaceName, callBack);
        // The ApiCallback given here ignores its result, so the stored InitCallBack is answered
        // through notifyInitCallbacks and not through this callback.
        ConfigService.getInstance().getToolsModule()
                .requestInit(
                        new ApiCallback<InitEntities>(new DefaultApiRecycler()) {
                            @Override
                            public void onResult(int code, InitEntities message) {
                            }
                        }, true);
    }

    public RequestBody createRequestBody(String json) {
        // Sends the JSON string as text/plain rather than as application/json.
        return RequestBody.create(MediaType.parse("text/plain"), json);
    }

    /**
     * 组织公共请求参数设备信息
     *
     * @return
     */
    public final String buildDeviceInfoJson() {
        JsonObject object = new JsonObject();
        // If the lookup throws, deviceId stays null and device_id is still added, as a JSON null.
        String deviceId = null;
        try {
            deviceId = DeviceUtil.getDeviceId(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        object.addProperty("device_id", deviceId);
        object.addProperty("os", "1");
        object.addProperty("device_model", Build.MODEL);
        object.addProperty("app_lang", LanguageUtil.getCurrentLanguage());
        object.addProperty("sys_lang", LanguageUtil.getSystemLanguageCode());
        object.addProperty("version_name", AppInfo.loadVersionName(getContext()));
        object.addProperty("app_version", AppInfo.loadVersionCode(getContext()));
        object.addProperty("sys_version", Build.VERSION.RELEASE);
        object.addProperty("channel", "");
        // Uses the short display name of the default time zone, always in its standard-time form,
        // because the first argument is false.
        object.addProperty("time_zone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        object.addProperty("guid", AnalyticsAgent.getAdvertisingId(getContext()));
        object.addProperty("network_type", getNetworkType(getContext()));

        return object.toString();
    }

    public final String getNetworkType(Context context) {
        // Codes 1 to 4 map to the names below. Any other code leaves the result null, which
        // buildDeviceInfoJson writes as a JSON null.
        int type = DeviceUtil.getNetworkType2(context);
        String networkType = null;
        switch (type) {
            case 1:
                networkType = "wap";
                break;
            case 2:
                networkType = "2g";//2g
                break;
            case 3:
                networkType = "3g or 4g";//3g or 4g
                break;
            case 4:
                networkType = "wifi";//wifi
                break;
        }
        return networkType;
    }

    public Map<String, String> getRequestHead() {
        return buildRequestHead(true);
    }

    /**
     * With needToken false the token is never added. Any exception is logged and the method
     * returns null, so callers must handle missing headers.
     */
    public Map<String, String> buildRequestHead(boolean needToken) {
        try {
            // LinkedHashMap keeps the insertion order: base, nonce, timestamp, sign, then token if
            // one is added.
            Map<String, String> params = new LinkedHashMap<>();
            String base = buildDeviceInfoJson();
            // A fresh 10-character nonce and the current time in milliseconds make each signature
            // differ from the last one.
            String nonce = AppInfoUtils.randomString(10);
            String timestamp = System.currentTimeMillis() + "";
            params.put("base", base);
            params.put("nonce", nonce);
            params.put("timestamp", timestamp);

            StringBuffer stringBuffer = new StringBuffer();
            // The field order is fixed and the app key is appended last, but the key itself is
            // never put in params. Example:
            // base={...}&nonce=ab12cd34ef&timestamp=<millis>&key=<app key>. The uppercase MD5 hex
            // of that string becomes sign, and the receiving side must build the same string.
            stringBuffer.append("base=").append(base).append("&").append("nonce=")
                    .append(nonce).append("&").append("timestamp=").append(timestamp).append("&")
                    .append("key=").append(ServiceAddress.getAppKey());

            String strSign = Md5Utils2.md5String(stringBuffer.toString()).toUpperCase();

            params.put("sign", strSign);
            AccountInfo info = CoreService.getInstance().getAccountModule().getAccountInfo();
            // The token is added only when needToken is true, the account and its help info exist,
            // and the session key is not empty.
            if (info != null && needToken && info.getAccountHelpInfo() != null &&
                    !TextUtils
                            .isEmpty(info.getAccountHelpInfo().getSessionKey())) {
                params.put("token", info.getAccountHelpInfo().getSessionKey());
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            UiLogger.logErrorWithTag("UseCaseRepository",
                    "getRequestHead  Exception e = " + e.getMessage());
        }
        return null;
    }

    public CoreService getCoreService() {
        // Returns the same service object as getService, typed as CoreService.
        return super.getService();
    }

    /**
     * init net call back
     */
    public void notifyInitCallbacks(boolean success) {
        UiLogger.logLink("checkInit notifyInitComplete " + initCallbacks.size());
        // Returns early when nothing is waiting, so no task is scheduled.
        if (initCallbacks.size() == 0) {
            return;
        }

        //CLone 回掉列表
        ConcurrentHashMap<String, InitCallBack> callbackConcurrentHashMap =
                new ConcurrentHashMap<String, InitCallBack>();
        // Each key is removed on its own, and only callbacks this call actually removed are
        // answered. Two overlapping notifications therefore cannot answer the same callback twice,
        // and a callback stored after this loop waits for the next notification.
        for (String key : initCallbacks.keySet()) {
            InitCallBack removed = initCallbacks.remove(key);
            if (removed != null) {
                callbackConcurrentHashMap.put(key, removed);
            }
        }
        // On failure every drained callback gets -65534 on the UI thread without delay. On success
        // each one gets 0 on the UI thread, but only after the delay.
        if (!success) {
            Task.call(() -> {
                Set<Map.Entry<String, InitCallBack>> entries =
                        callbackConcurrentHashMap
                                .entrySet();
                for (Map.Entry<String, InitCallBack> entry : entries) {
                    InitCallBack initCallBack = entry.getValue();
                    initCallBack.onResult(-65534);
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);

        } else {
            // 延迟600毫秒后回调
            Task.delay(600L)
                    .continueWith(task -> {
                        Set<Map.Entry<String, InitCallBack>> entries =
                                callbackConcurrentHashMap
                                        .entrySet();
                        for (Map.Entry<String, InitCallBack> entry : entries) {
                            InitCallBack initCallBack = entry.getValue();
                            initCallBack.onResult(0);
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

}
