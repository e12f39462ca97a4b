/*
 * Client for the wealth and payment endpoints: membership state, payable items, Google purchase
 * verification and usage deductions. Most methods first run checkInit with the endpoint path. A
 * non-zero code there goes straight to the caller's callback with null data, and only code 0
 * builds the request. Requests are subscribed and observed on the RxJava io scheduler, so
 * callbacks run on a background thread, not the UI thread. Responses that carry a userWealth block
 * are copied into the account module through updateVipInfo inside transfer. Usage deductions that
 * fail are kept in ConfigMng so that a later wealth fetch can send them again.
 */
package com.cylerix.core.module.pay;

import com.cylerix.core.agent.exception.ExceptionErrorEvent;
import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.PayItemRs;
import com.cylerix.core.api.entities.UserWealthInfo;
import com.cylerix.core.api.entities.UserWealthRs;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.utils.ConfigMng;

import java.util.HashMap;

import app.editor.log.UiLogger;

import io.reactivex.schedulers.Schedulers;

public class PayModule extends CoreServiceModule {

    /**
     * Loads the user's wealth, refreshes the cached membership and counter values, and then sends
     * any template deduction still pending from an earlier failed call.
     */
    public void fetchUserWealth(final ApiCallback<UserWealthRs> callback) {
        checkInit("/user/userWealth", new InitCallBack() {
            @Override
            public void onResult(int code) {
                // Initialisation failed: report the code with no data and skip the request.
                if (code != 0) {
                    callback.onResult(code, null);
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                ApiClient.getDataService().getUserWealth(getRequestHead(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new DefaultResponseCallback<UserWealthRs>(callback) {
                            @Override
                            public UserWealthRs transfer(int resultCode, String resultMsg, int pagination, BaseData<UserWealthRs> data) {
                                // All three checks are needed: a successful code alone does not
                                // guarantee a datasets object or a userWealth block.
                                if (resultCode == 0
                                        && data.getDatasets() != null
                                        && data.getDatasets().userWealth != null) {
                                    UserWealthInfo userWealthInfo = data.getDatasets().userWealth;
                                    CoreService.getInstance().getAccountModule().updateVipInfo(
                                            userWealthInfo.isVip,
                                            userWealthInfo.vipExpireTime,
                                            userWealthInfo.vipLeftSecond,
                                            userWealthInfo.subscriptionStatus,
                                            userWealthInfo.soundTextCount,
                                            userWealthInfo.templateCount,
                                            userWealthInfo.isLowVip,
                                            userWealthInfo.lowVipExpireTime,
                                            userWealthInfo.lowVipLeftSecond
                                    );

                                    // A non-zero value is a template count that deductWealth2
                                    // could not deduct earlier. For example, a stored 4 triggers
                                    // deductWealth2(3, 4, null). That call resets the key to 0 on
                                    // success or writes 4 back on failure.
                                    int templateDeductCount = ConfigMng.getInstance().getInt("key_template_deduct_count", 0);
                                    if (templateDeductCount != 0) {
                                        // Passes a null callback because nothing waits on this
                                        // retry; deductWealth2 checks for null only in its
                                        // init-failure branch.
                                        CoreService.getInstance().getPayModule().deductWealth2(3, templateDeductCount, null);
                                    }
                                }
                                return super.transfer(resultCode, resultMsg, pagination, data);
                            }
                        });
            }
        });
    }

    /**
     * Requests the items on sale for the given power type. The response goes to the callback
     * unchanged.
     */
    public void fetchPayItems(final int powerType, final ApiCallback<PayItemRs> callback) {
        checkInit("/pay/item", new InitCallBack() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    callback.onResult(code, null);
                    return;
                }
                if (code != 0) {
                    callback.onResult(code, null);
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("power_type", powerType);
                ApiClient.getDataService().getPayItems(getRequestHead(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new DefaultResponseCallback<PayItemRs>(callback) {
                            @Override
                            public PayItemRs transfer(int resultCode, String resultMsg, int pagination, BaseData<PayItemRs> data) {
                                return super.transfer(resultCode, resultMsg, pagination, data);
                            }
                        });
            }
        });
    }

    /**
     * Sends a Google Play purchase to the server for checking and returns the resulting wealth.
     * Unlike the other requests, it calls no checkInit, so the request goes out at once with the
     * current request head.
     */
    public void verifyGooglePurchase(String pkName, String productId, String purchaseToken, final int resumePurchase, final ApiCallback<UserWealthRs> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("package_name", pkName);
        map.put("product_id", productId);
        map.put("purchase_token", purchaseToken);
        // Passed to the server unchanged along with the package, product and token.
        map.put("resume_purchase", resumePurchase);
        ApiClient.getDataService().googleVerify(getRequestHead(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<UserWealthRs>(callback) {
                    @Override
                    public UserWealthRs transfer(int resultCode, String resultMsg, int pagination, BaseData<UserWealthRs> data) {
                        // Failed verifications are recorded through ExceptionErrorEvent under the
                        // endpoint path before the result is handed on. A successful result does
                        // not update the account module here.
                        if (resultCode != 0) {
                            ExceptionErrorEvent.cacheErrorInfo(resultCode, "/pay/googleVerify", resultMsg);
                        }
                        return super.transfer(resultCode, resultMsg, pagination, data);
                    }
                });
    }

    /**
     * Asks the server to subtract count units of the given kind from the user's wealth. Type 2
     * pairs with the "key_speech_use_time" setting and type 3 with "key_template_deduct_count";
     * other types change no setting. callback may be null, as in the retry from fetchUserWealth.
     */
    public void deductWealth2(final int deductType, final int count, final ApiCallback<UserWealthRs> callback) {
        checkInit("/user/deductWealth", new InitCallBack() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    if (callback != null) {
                        callback.onResult(code, null);
                    }
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", deductType);
                map.put("count", count);
                ApiClient.getDataService().deductWealth(getRequestHead(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new DefaultResponseCallback<UserWealthRs>(callback) {
                            @Override
                            public UserWealthRs transfer(int resultCode, String resultMsg, int pagination, BaseData<UserWealthRs> data) {
                                // Success is a zero code together with a userWealth block. A zero
                                // code without the block falls into the else branch and stores the
                                // count as still pending.
                                if (resultCode == 0
                                        && data.getDatasets() != null
                                        && data.getDatasets().userWealth != null) {
                                    UserWealthInfo userWealthInfo = data.getDatasets().userWealth;
                                    CoreService.getInstance().getAccountModule().updateVipInfo(
                                            userWealthInfo.isVip,
                                            userWealthInfo.vipExpireTime,
                                            userWealthInfo.vipLeftSecond,
                                            userWealthInfo.subscriptionStatus,
                                            userWealthInfo.soundTextCount,
                                            userWealthInfo.templateCount,
                                            userWealthInfo.isLowVip,
                                            userWealthInfo.lowVipExpireTime,
                                            userWealthInfo.lowVipLeftSecond);
                                    UiLogger.logLink("################ userWealth.soundTextCount:" + userWealthInfo.soundTextCount);
                                    // Once the server has applied the deduction, the pending value
                                    // for this kind is cleared. commit is called after putInt2 so
                                    // that the change is saved.
                                    if (deductType == 2) {
                                        ConfigMng.getInstance().putInt2("key_speech_use_time", 0);
                                        ConfigMng.getInstance().commit();
                                    } else if (deductType == 3) {
                                        ConfigMng.getInstance().putInt2("key_template_deduct_count", 0);
                                        ConfigMng.getInstance().commit();
                                    }
                                } else {
                                    // keep the pending count locally so it can be deducted again later
                                    if (deductType == 2) {
                                        ConfigMng.getInstance().putInt2("key_speech_use_time", count);
                                        ConfigMng.getInstance().commit();
                                    } else if (deductType == 3) {
                                        ConfigMng.getInstance().putInt2("key_template_deduct_count", count);
                                        ConfigMng.getInstance().commit();
                                    }
                                }
                                return super.transfer(resultCode, resultMsg, pagination, data);
                            }
                        });
            }
        });
    }

    /**
     * Asks the server to recompute wealth for the current app version. On success with a
     * userWealth block it refreshes the account module, but unlike fetchUserWealth it sends no
     * pending deduction.
     */
    public void updateVersionWealth2(final ApiCallback<UserWealthRs> callback) {
        checkInit("/user/updateVersionWealth", new InitCallBack() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    callback.onResult(code, null);
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                ApiClient.getDataService().updateVersionWealth(getRequestHead(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new DefaultResponseCallback<UserWealthRs>(callback) {
                            @Override
                            public UserWealthRs transfer(int resultCode, String resultMsg, int pagination, BaseData<UserWealthRs> data) {
                                if (resultCode == 0) {
                                    if (data.getDatasets() != null && data.getDatasets().userWealth != null) {
                                        UserWealthInfo userWealthInfo = data.getDatasets().userWealth;
                                        CoreService.getInstance().getAccountModule().updateVipInfo(
                                                userWealthInfo.isVip,
                                                userWealthInfo.vipExpireTime,
                                                userWealthInfo.vipLeftSecond,
                                                userWealthInfo.subscriptionStatus,
                                                userWealthInfo.soundTextCount,
                                                userWealthInfo.templateCount,
                                                userWealthInfo.isLowVip,
                                                userWealthInfo.lowVipExpireTime,
                                                userWealthInfo.lowVipLeftSecond
                                        );
                                    }
                                }
                                return super.transfer(resultCode, resultMsg, pagination, data);
                            }
                        });
            }
        });
    }

    /**
     * Adjusts only the cached sound-text counter, without a server call. It rewrites every VIP
     * field with the current AccountInfo values so that none of them change. For example, a count
     * of 10 reduced by 3 is stored as 7.
     */
    public void deductSoundTextLocal(int count) {
        AccountInfo accountInfo = CoreService.getInstance().getAccountModule().getAccountInfo();
        CoreService.getInstance().getAccountModule().updateVipInfo(
                accountInfo.getIsVip(),
                accountInfo.getVipExpireTime(),
                accountInfo.getVipLeftSecond(),
                accountInfo.getSubscriptionStatus(),
                accountInfo.getSoundTextCount() - count,
                accountInfo.getTemplateCount(),
                accountInfo.getIsLowVip(),
                accountInfo.getLowVipExpireTime(),
                accountInfo.getLowVipLeftSecond()
        );
    }
}
