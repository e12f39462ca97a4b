/*
 * Benefit features: invite codes, sign-in, tasks, reward history, exchanging rewards and receiving
 * rewards. Each method builds a parameter map, calls one ApiClient endpoint with the headers from
 * getRequestHead, and hands the response to a DefaultResponseCallback. That callback's transfer
 * passes the result on to the caller's ApiCallback. Three transfers do extra work before passing
 * the result on: the sign-in info is marked, the task info is cached in taskInfo, and an exchange
 * updates the account's VIP data and posts a VipChangeNotifyBean on EventBus. The class extends
 * CoreServiceModule as a raw type, with no listener type argument.
 */
package com.cylerix.core.module.benefit;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.event.bean.VipChangeNotifyBean;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.module.benefit.bean.BenefitHistoryInfo;
import com.cylerix.core.module.benefit.bean.BenefitTaskInfo;
import com.cylerix.core.module.benefit.bean.ExchangeRewardResponse;
import com.cylerix.core.module.benefit.bean.InviteCodeResponse;
import com.cylerix.core.module.benefit.bean.ReceiveRewardResponse;
import com.cylerix.core.module.benefit.bean.RewardInfo;
import com.cylerix.core.module.benefit.bean.SignInResponse;
import com.cylerix.core.module.benefit.bean.SignInfo;
import com.cylerix.core.module.benefit.bean.SubmitInviteCodeResponse;

import java.util.HashMap;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 福利模块
 */
public class BenefitModule extends CoreServiceModule {
    /**
     * Filled in by the response to requestTaskInfo, which arrives on an io thread. It stays null
     * until the first response that carries data.
     */
    public BenefitTaskInfo taskInfo = null;
    /**
     * 提交邀请码
     */
    public void submitInviteCode(ApiCallback<SubmitInviteCodeResponse> callback, String inviteCode){
        // The invite code is sent under the key code exactly as given, with no check for null or
        // empty values.
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", inviteCode);
        // Every request in this class takes its headers from getRequestHead, so the session token
        // is included whenever one exists. Each one both subscribes and observes on Schedulers.io().
        ApiClient.getDataService().requestSubmitInviteCode(getRequestHead(),params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<SubmitInviteCodeResponse>(callback) {
                    @Override
                    public SubmitInviteCodeResponse transfer(int reqCode, String errMsg,
                                                  int code, BaseData<SubmitInviteCodeResponse> data) {
                        // Adds nothing, so the response goes through the default handling
                        // unchanged.
                        return super.transfer(reqCode, errMsg, code, data);
                    }
                });
    }

    /**
     * 获取签到信息
     */
    public void requestSignInfo(ApiCallback<SignInfo> callback){
        HashMap<String, Object> params = new HashMap<>();
        // The parameter map is empty, so only the headers identify the user.
        ApiClient.getDataService().getSignInfo(getRequestHead(),params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<SignInfo>(callback){
                    @Override
                    public SignInfo transfer(int reqCode, String errMsg, int code, BaseData<SignInfo> data) {
                        // markUptimeBase runs before super.transfer, so the SignInfo is already
                        // marked when the caller's callback receives it.
                        if (data != null && data.getDatasets() != null) {
                            data.getDatasets().markUptimeBase();
                        }
                        return super.transfer(reqCode, errMsg, code, data);
                    }
                });
    }

    /**
     * 获取任务信息
     */
    public BenefitTaskInfo getTaskInfo() {
        // When nothing is cached, this starts an asynchronous request with no callback and returns
        // at once. The first call therefore returns null, and later calls return the cached value
        // once a response has arrived. Until then, each call starts another request.
        if(taskInfo == null){
            requestTaskInfo(null);
        }
        return taskInfo;
    }
    public void requestTaskInfo(ApiCallback<BenefitTaskInfo> callback){
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getDataService().getBenefitTaskInfo(getRequestHead(),params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<BenefitTaskInfo>(callback){
                    @Override
                    public BenefitTaskInfo transfer(int reqCode, String errMsg,
                                                    int code, BaseData<BenefitTaskInfo> data) {
                        if(data != null){
                            // The cache is replaced whenever data exists, even if getDatasets
                            // returns null, so a response without datasets puts the cache back to
                            // null.
                            taskInfo = data.getDatasets();
                        }
                        return super.transfer(reqCode, errMsg, code, data);
                    }
                });
    }

    /**
     * 获取邀请码
     */
    public void requestInviteCode2(ApiCallback<InviteCodeResponse> callback){
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getDataService().requestInviteCode(getRequestHead(),params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<InviteCodeResponse>(callback){
                    // Pass-through override: the invite-code response reaches the callback without
                    // changes.
                    @Override
                    public InviteCodeResponse transfer(int reqCode, String errMsg,
                                                    int code, BaseData<InviteCodeResponse> data) {
                        return super.transfer(reqCode, errMsg, code, data);
                    }
                });
    }

    /**
     * 奖励历史
     */
    public void requestBenefitHistory(ApiCallback<BenefitHistoryInfo> callback, int page){
        HashMap<String, Object> params = new HashMap<>();
        // The page number is sent as given under page_no, with no check on its range.
        params.put("page_no", page);
        ApiClient.getDataService().requestBenefitHistoryInfo(getRequestHead(),params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<BenefitHistoryInfo>(callback){
                    @Override
                    public BenefitHistoryInfo transfer(int reqCode, String errMsg,
                                           int code, BaseData<BenefitHistoryInfo> data) {
                        return super.transfer(reqCode, errMsg, code, data);
                    }
                });
    }

    /**
     * 兑换会员
     */
    public void exchangeReward(ApiCallback<ExchangeRewardResponse> callback, int type){
        HashMap<String, Object> params = new HashMap<>();
        // The reward type is sent as given. This method does not decide which types exist.
        params.put("type", type);
        ApiClient.getDataService().requestExchangeReward(getRequestHead(),params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<ExchangeRewardResponse>(callback){
                    @Override
                    public ExchangeRewardResponse transfer(int reqCode, String errMsg,
                                                   int code, BaseData<ExchangeRewardResponse> data) {
                        // Account data is updated only when the response has datasets and a
                        // user-wealth item.
                        if(data != null && data.getDatasets() != null){

                            ExchangeRewardResponse.UserWealthItem bean = data.getDatasets().getUserWealth();
                            // Without wealth data the result is passed on unchanged, and neither a
                            // VIP update nor an event happens.
                            if (bean == null){
                                return super.transfer(reqCode, errMsg, code, data);
                            }
                            // 更新账户的财富信息
                            CoreService.getInstance().getAccountModule()
                                    .updateVipInfo(bean.getIsVip(), bean.getVipExpireTime(),
                                            bean.getVipLeftSecond(), bean.getSubscriptionStatus(),
                                            bean.getSoundTextCount(), bean.getTemplateCount(),
                                            bean.getIsLowVip(), bean.getLowVipExpireTime(),
                                            bean.getLowVipLeftSecond());

                            // Posted after updateVipInfo, so subscribers that read the account see
                            // the new values. The post happens on the io thread, and EventBus
                            // delivers it to each subscriber according to that subscriber's thread
                            // mode.
                            EventBus.getDefault().post(new VipChangeNotifyBean());
                        }
                        return super.transfer(reqCode, errMsg, code, data);
                    }
                });
    }

    /**
     * 领取奖励
     */
    public void receiveReward(ApiCallback<ReceiveRewardResponse> callback, int type, boolean isDouble){
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        // The boolean is sent as 1 for true and 0 for false.
        params.put("is_double", isDouble ? 1:0);
        ApiClient.getDataService().requestReceiveReward(getRequestHead(),params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<ReceiveRewardResponse>(callback){
                    @Override
                    public ReceiveRewardResponse transfer(int reqCode, String errMsg,
                                             int code, BaseData<ReceiveRewardResponse> data) {
                        // Pass-through: any doubling of the reward is decided from the is_double
                        // parameter sent with the request, not here.
                        return super.transfer(reqCode, errMsg, code, data);
                    }
                });
    }

    /**
     * 获取奖励信息
     */
    public void requestRewardInfo2(ApiCallback<RewardInfo> callback){
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getDataService().requestRewardInfo(getRequestHead(),params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<RewardInfo>(callback){
                    @Override
                    public RewardInfo transfer(int reqCode, String errMsg,
                                                      int code, BaseData<RewardInfo> data) {
                        // The reward info is handed on as received and is not cached, unlike
                        // taskInfo.
                        return super.transfer(reqCode, errMsg, code, data);
                    }
                });
    }

    /**
     * 签到
     */
    public final void signIn(ApiCallback<SignInResponse> callback, boolean isDouble){
        HashMap<String, Object> params = new HashMap<>();
        // Same encoding as receiveReward: is_double is 1 when doubling is requested and 0
        // otherwise.
        params.put("is_double", isDouble ? 1:0);
        ApiClient.getDataService().requestBenefitSignIn(getRequestHead(),params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<SignInResponse>(callback){
                    @Override
                    public SignInResponse transfer(int reqCode, String errMsg, int code, BaseData<SignInResponse> data) {
                        // Pass-through. This method is final, so subclasses cannot change how
                        // sign-in requests are sent.
                        return super.transfer(reqCode, errMsg, code, data);
                    }
                });
    }

}
