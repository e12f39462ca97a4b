/*
 * Gets the Firebase Cloud Messaging token and posts it to the server for the logged-in user. A
 * token from Firebase reaches uploadToken through handleInstanceIdResult, and onNewToken in the
 * listener service calls uploadToken too. A successful post caches the token in config under a
 * per-user key; a failure sets tokenPostFailed and a persisted flag that retryPostTokenIfFailed
 * reads to ask for the token again. registerPush only asks Firebase when no token is cached for
 * the current user, and unbindPush clears that cache and deletes the instance ID. One shared
 * instance comes from getInstance, and its fields are read and written by these calls and by the
 * upload callback on an io thread.
 */
package com.cylerix.core.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.ConfigUtil;
import com.cylerix.core.utils.MLogHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;

import app.editor.log.AppInfo;
import app.editor.log.UiLogger;

/**
 * FCM(FireBase Cloud Message)
 */
public class PushHelper {


    /**
     * Created lazily by getInstance with double-checked locking on the class.
     */
    public static PushHelper instance;

    /**
     * Three states: null until retryPostTokenIfFailed first loads the persisted flag, true after a
     * failed post, false after a success or once a retry has started.
     */
    public Boolean tokenPostFailed;
    /**
     * Time of the last uploadToken call that got past the throttle; calls less than 1000 ms later
     * are dropped.
     */
    public long lastTokenTime;
    public Bundle bundle;
    public Context context;
    /**
     * Reports true only when Play services answer SUCCESS; any exception is logged and counts as
     * unavailable.
     */
    public static boolean isGoogleServiceAvailable(Context context) {
        boolean isEnable = false;
        try {
            isEnable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            UiLogger.logErrorWithTag("PushHelper", MLogHelper.safeMessage(e));
        }
        return isEnable;
    }
    
    /**
     * The first call builds the instance from the application context; later calls store the
     * passed context as it is, replacing the earlier one.
     */
    public static PushHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PushHelper.class) {
                if (instance == null) {
                    instance = new PushHelper(context);
                }
            }
        } else {
            instance.context = context;
        }
        return instance;
    }

    public PushHelper(Context context) {
        this.context = AppInfo.getAppContext(context);
    }

    /**
     * Only a non-empty token is uploaded; a null result does nothing.
     */
    private void handleInstanceIdResult(InstanceIdResult instanceIdResult) {
        UiLogger.logDebug("PushHelper", "firebase instanceIdResult");
        if (instanceIdResult != null) {
            String token = instanceIdResult.getToken();
            UiLogger.logDebug("PushHelper", "firebase instanceId " + instanceIdResult.getId());
            UiLogger.logDebug("PushHelper", "firebase instanceToken " + token);
            if (token != null && !TextUtils.isEmpty(token)) {
                uploadToken(token);
            }
        }
    }

    /**
     * Does nothing when logged out. The flag is cleared before the request, so a second call does
     * not start another one; the upload callback sets it again if the post fails.
     */
    public void retryPostTokenIfFailed() {
        if (!CoreService.getInstance().getLoginModule().isLoggedIn()) {
            return;
        }
        if (tokenPostFailed == null) {
            tokenPostFailed = ConfigMng.getInstance().getBoolean("gcm_registration_id_post_fail", false);
        }
        // Auto-unboxing needs tokenPostFailed to be non-null here, which the load just above
        // ensures.
        if (tokenPostFailed) {
            tokenPostFailed = false;
            requestFcmToken();
        }
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * 上传 token 到服务器
     */
    public void uploadToken(final String token) {
        // A call at 5000 ms after one at 4400 ms gives 600 < 1000 and returns. The timestamp is
        // set before the service and login checks, so a call rejected by them still starts a new
        // window.
        if (System.currentTimeMillis() - lastTokenTime < 1000) {
            return;
        }
        this.lastTokenTime = System.currentTimeMillis();

        if(!isGoogleServiceAvailable(context)){
            return;
        }

        if (CoreService.getInstance().getLoginModule().isLoggedIn()) {
            UiLogger.logDebug("PushHelper", "firebase token " + token);
            ConfigUtil configUtil = ConfigMng.getInstance();
            // The cached token for this user is removed before posting and written back only on
            // success, so after a failed post registerPush will ask Firebase again.
            String key = "gcm_registration_id_" + CoreService.getInstance().getAccountModule().getUserId();
            configUtil.remove2(key);
            configUtil.apply();

            if (!TextUtils.isEmpty(token)) {
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("token", token);
                // The request is sent and its result is handled on the io scheduler, so the
                // callback changes tokenPostFailed off the main thread.
                ApiClient.getDataService().pushToken(CoreService.getInstance().getAccountModule().getRequestHead(), parameters)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new TransferNotRetResponseCallback<JsonObject>() {
                            @Override
                            public BaseData<JsonObject> transfer(int errorCode, String errorMsg, int reTry, BaseData<JsonObject> baseData) {
                                // Error code 0 means success: the token is cached under the
                                // per-user key and the failure flag is cleared. Any other code
                                // sets the flag in memory and in config. The callback returns
                                // null.
                                if (errorCode == 0) {
                                    tokenPostFailed = false;
                                    ConfigUtil configUtil = ConfigMng.getInstance();
                                    configUtil.putString2("gcm_registration_id_" + CoreService.getInstance().getAccountModule().getUserId(), token);
                                    configUtil.putBoolean2("gcm_registration_id_post_fail", false);
                                    configUtil.apply();

                                } else {
                                    tokenPostFailed = true;
                                    ConfigUtil configUtil = ConfigMng.getInstance();
                                    configUtil.putBoolean2("gcm_registration_id_post_fail", true);
                                    configUtil.apply();
                                }
                                return null;
                            }
                        });
            }
        }
    }

    public final void requestFcmToken() {
        try {
            UiLogger.logDebug("PushHelper", "firebase start register");
            // Only a success listener is added, so a failed Firebase task produces no upload and
            // no log here; only exceptions thrown while starting the request are caught.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                handleInstanceIdResult(instanceIdResult);
            });
        } catch (Exception e) {
            UiLogger.logErrorWithTag("PushHelper", MLogHelper.safeMessage(e));
        }
    }

    /**
     * 注册 push
     */
    public void registerPush() {
        UiLogger.logDebug("PushHelper", "registerPush");
        if (isGoogleServiceAvailable(context)) {
            String key = "gcm_registration_id_" + CoreService.getInstance().getAccountModule().getUserId();
            // An empty default means that only a user with no cached token triggers a new token
            // request.
            String token = ConfigMng.getInstance().getString(key, "");
            if (TextUtils.isEmpty(token)) {
                requestFcmToken();
            } else {
                UiLogger.logDebug("PushHelper", "firebase fcm token: " + token);
            }
        } else {
            UiLogger.logDebug("PushHelper", "not google service");
        }
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void unbindPush() {
        UiLogger.logDebug("PushHelper", "unBindPush");
        try {
            ConfigUtil configUtil = ConfigMng.getInstance();
            // Clears the cached token for the current user before deleting the instance ID; the
            // IOException that deleteInstanceId can throw is logged.
            configUtil.remove2("gcm_registration_id_" + CoreService.getInstance().getAccountModule().getUserId());
            configUtil.apply();
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            UiLogger.logErrorWithTag("PushHelper", MLogHelper.safeMessage(e));
        }
    }

}
