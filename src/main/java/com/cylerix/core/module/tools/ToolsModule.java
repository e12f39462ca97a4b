/*
 * Module that fronts the server's configuration, task, guide, banner, tutorial and version
 * endpoints, and caches several of their results in ConfigMng. Most request methods first call
 * checkInit with an endpoint path and go on only when the reported code is 0; otherwise they hand
 * that code and null to the caller. The config field is shared state: ensureConfigLoaded fills it
 * from the stored JSON or from built-in defaults, loadRemoteConfig replaces and persists it, and
 * the switch queries read it. requestInit marks init as in progress, passes the account data to
 * the login module, starts a remote config load, and then notifies pending init callbacks. Version
 * results, home backgrounds and tutorial links are stored locally and later surfaced to listeners
 * or callers.
 */
package com.cylerix.core.module.tools;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.BgREvent;
import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.RetryInterceptor;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.BannerEntities;
import com.cylerix.core.api.entities.CheckVersion;
import com.cylerix.core.api.entities.ConfigEntities;
import com.cylerix.core.api.entities.CreateTaskResultInfo;
import com.cylerix.core.api.entities.GuideEntities;
import com.cylerix.core.api.entities.HomeBgREntities;
import com.cylerix.core.api.entities.HomeBgRLocalEntities;
import com.cylerix.core.api.entities.InitEntities;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.api.entities.StyleEntitises;
import com.cylerix.core.api.entities.StyleResultInfo;
import com.cylerix.core.api.entities.TutorialEntities;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.module.msg.bean.SendMsgResponse;
import com.cylerix.core.module.tools.listener.ToolsJNIListener;
import com.cylerix.core.task.ListenerCallable;
import com.cylerix.core.utils.ConfigMng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.share.SafeParser;
import app.editor.log.AppInfo;
import app.editor.log.DateUtils;
import app.editor.log.DeviceUtil;
import app.editor.log.UiLogger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import io.reactivex.schedulers.Schedulers;

/**
 * 用于获取服务器支持的各类配置信息
 */
public class ToolsModule extends CoreServiceModule<ToolsJNIListener> {
    /**
     * Cached server configuration; null until ensureConfigLoaded or a successful loadRemoteConfig
     * sets it, and replaced as a whole by the latter.
     */
    public ConfigEntities config;
    /**
     * Cleared to null when init succeeds; this class assigns it no other value.
     */
    public Boolean initFlag;

    /**
     * Queries the current result of the task with taskId; the request is sent only after checkInit
     * reports code 0 for the checkTask path.
     */
    public void checkTaskStatus(long taskId, ApiCallback<StyleResultInfo> callback) {
        checkInit("/task/checkTask", code -> checkTaskInternal(callback, taskId, code));
    }

    private void checkTaskInternal(ApiCallback<StyleResultInfo> callback, long taskId, int code) {
        // A non-zero init code goes straight to the caller with null data, and no request is sent.
        if (code != 0) {
            callback.onResult(code, null);
        } else {
            // 主动查询任务结果
            HashMap<String, Object> parmas = new HashMap<>();
            parmas.put("task_id", taskId);
            // The subscriber is observed on the IO scheduler rather than the main thread, so UI
            // work in the callback must switch threads itself.
            ApiClient.getService().checkTask(getRequestHead(), parmas)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<StyleResultInfo>(callback) {
                    @Override
                    public StyleResultInfo transfer(int code, String msg, int subCode, BaseData<StyleResultInfo> baseData) {

                        // Adds nothing to the superclass conversion; the caller gets the same
                        // result a plain DefaultResponseCallback would give.
                        return super.transfer(code, msg, subCode, baseData);
                    }
                });
        }
    }

    /**
     * 检查APP版本更新
     *
     * @param manualCheck true代表检查手动触发的
     */
    public void checkAppVersion(int type, boolean manualCheck) {
        // The version comparison in checkUpdate runs only once checkInit for the version path
        // succeeds.
        checkInit("/sys/checkVersion", code -> onVersionCheckDone(manualCheck, code));
    }

    private void onVersionCheckDone(boolean manualCheck, int code) {
        // An init failure ends the check silently, since this path has no caller callback to
        // report to.
        if (code != 0) {
            return;
        }
        checkUpdate(manualCheck);
    }

    public void sendMessage(String title, String content, String share, int src, ApiCallback<SendMsgResponse> callback, Context context) {
        checkInit("/msg/sendMsg", new InitCallBack() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    callback.onResult(code, null);
                } else {
                    // Sending is handed to the message module together with the caller's callback.
                    CoreService.getInstance().getMessageModule().sendChatMsg2(callback, title, context);
                }
            }
        });
    }

    /**
     * Fetches banners without an init check and keeps only those meant for this position or for
     * every position, marked by showPosition 0.
     */
    public void getBanners(int position, ApiCallback<BannerEntities> callback) {
        HashMap<String, Object> params = new HashMap<>();

        ApiClient.getService().getBanner(getRequestHead(), params)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new DefaultResponseCallback<BannerEntities>(callback) {

                @Override
                public BannerEntities transfer(int code, String msg, int subCode, BaseData<BannerEntities> baseData) {
                    if (code == 0) {
                        if (baseData != null && baseData.getDatasets() != null) {
                            ArrayList<BannerEntities.Entities> list = new ArrayList<>();
                            // Example: with position 2, entries with showPosition 2 or 0 stay, and
                            // one with showPosition 1 is dropped.
                            for (BannerEntities.Entities entity : baseData.getDatasets().list) {
                                if (entity.showPosition == position || entity.showPosition == 0) {
                                    list.add(entity);
                                }
                            }
                            // The list is filtered in place, so the callback receives the same
                            // datasets object with fewer entries.
                            baseData.getDatasets().list.clear();
                            baseData.getDatasets().list.addAll(list);
                        }
                    }
                    return super.transfer(code, msg, subCode, baseData);
                }
            });
    }

    /**
     * Requests one page of styles; pageIndex is sent as page_no once the init check succeeds.
     */
    public void getStyleList2(int pageIndex, ApiCallback<StyleEntitises> callback) {
        checkInit("/material/v1/styleList", code -> requestStyleList(callback, pageIndex, code));
    }

    public void getWelraRel2(ApiCallback<WelraRelEntities> callback) {
        checkInit("/sys/welraRel", new InitCallBack() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    callback.onResult(code, null);
                } else {
                    HashMap<String, Object> parmas = new HashMap<>();
                    // Sends an empty parameter map; the response is delivered through a plain
                    // DefaultResponseCallback.
                    ApiClient.getService().getWelraRel(getRequestHead(), parmas)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new DefaultResponseCallback<WelraRelEntities>(callback));
                }
            }
        });
    }

    public void getSysGuide2(int contentId, ApiCallback<GuideEntities> callback) {
        // contentId is sent to the guide endpoint as its type parameter.
        checkInit("/sys/guide", code -> requestSysGuide(callback, contentId, code));
    }

    private void requestSysGuide(ApiCallback<GuideEntities> callback, int contentId, int code) {
        if (code != 0) {
            callback.onResult(code, null);
        } else {
            HashMap<String, Object> parmas = new HashMap<>();
            parmas.put("type", contentId);
            ApiClient.getService().getSysGuide(getRequestHead(), parmas)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<GuideEntities>(callback));
        }
    }

    public void createTask2(String url, String md5, int type, String style, boolean template, ApiCallback<CreateTaskResultInfo> callback) {
        // Creates a task for an image identified by URL and MD5, after the init check for the
        // createTask path succeeds.
        checkInit("/task/createTask", code -> requestCreateTask(callback, type, url, md5, style, template, code));
    }

    private void requestCreateTask(ApiCallback<CreateTaskResultInfo> callback, int type, String url, String md5, String style, boolean template, int code) {
        if (code != 0) {
            callback.onResult(code, null);
        } else {
            HashMap<String, Object> parmas = new HashMap<>();
            parmas.put("pay_type", type);
            // This method always sends deal_type 1.
            parmas.put("deal_type", 1);
            parmas.put("img_url", url);
            parmas.put("img_md5", md5);
            // The style string is sent under the number key.
            parmas.put("number", style);
            // The boolean becomes an int flag: template true gives template_task_flag 1, and false
            // gives 0.
            if (template) {
                parmas.put("template_task_flag", 1);
            } else {
                parmas.put("template_task_flag", 0);
            }

            ApiClient.getService().createTask(getRequestHead(), parmas)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<CreateTaskResultInfo>(callback) {
                    @Override
                    public CreateTaskResultInfo transfer(int code, String msg, int subCode, BaseData<CreateTaskResultInfo> baseData) {

                        return super.transfer(code, msg, subCode, baseData);
                    }
                });
        }
    }

    private void requestStyleList(ApiCallback<StyleEntitises> callback, int pageIndex, int code) {
        // Same pattern as the other requests: a failed init returns its code with null data and no
        // request.
        if (code != 0) {
            callback.onResult(code, null);
        } else {
            HashMap<String, Object> parmas = new HashMap<>();
            parmas.put("page_no", pageIndex);
            ApiClient.getService().getStyleList(getRequestHead(), parmas)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<StyleEntitises>(callback) {
                    @Override
                    public StyleEntitises transfer(int code, String msg, int subCode, BaseData<StyleEntitises> baseData) {

                        return super.transfer(code, msg, subCode, baseData);
                    }
                });
        }
    }

    /**
     * 配置数据
     */
    public ConfigEntities getConfig() {
        // ensureConfigLoaded sets config before it is returned, falling back to defaults when
        // nothing is stored.
        ensureConfigLoaded();
        return config;
    }

    /**
     * 功能开关
     */
    public int getFunctionSwitchValue(String key) {
        ensureConfigLoaded();
        // The value is read before the is_not_load check, so any reload started below only affects
        // later calls.
        Integer value = config.functionSwitch.get(key);
        Integer not = config.functionSwitch.get("is_not_load");
        // is_not_load equal to 1 marks the config as not yet from the server, and the built-in
        // defaults set it. Each read then restarts loading: a full init when there is no account
        // or token, otherwise only the remote config.
        if (not != null && SafeParser.toInt(not) == 1) {
            if (CoreService.getInstance().getAccountModule().getAccountInfo() == null || TextUtils.isEmpty(CoreService.getInstance().getAccountModule().getToken())) {
                initializeDefault();
            } else {
                loadRemoteConfig();
            }
        }
        // A missing key counts as 0; for example, an unknown switch name returns 0.
        if (null == value) {
            return 0;
        }
        return SafeParser.toInt(value);
    }


    public void getHomeBackgroundResource(ApiCallback<HomeBgREntities> callback) {
        // Fetches the home background resources after the init check; a failed init returns its
        // code with null data.
        checkInit("/sys/backgroundResource", new InitCallBack() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    callback.onResult(code, null);
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    ApiClient.getService().requestBackgroundResource(getRequestHead(), params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new DefaultResponseCallback<HomeBgREntities>(callback) {
                            @Override
                            public HomeBgREntities transfer(int code, String msg, int subCode, BaseData<HomeBgREntities> baseData) {
                                return super.transfer(code, msg, subCode, baseData);
                            }
                        });
                }
            }
        });
    }

    public HomeBgRLocalEntities getLocalHomeBg(boolean reportEvent) {
        // Reads the stored list of backgrounds and returns the first one whose beginTime to
        // endTime window contains the current time, or null.
        String data = ConfigMng.getInstance().getString("key_save_home_bg_info", "");
        List<HomeBgRLocalEntities> list = null;
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            try {
                // A malformed stored string is printed and treated as having no entries.
                list = gson.fromJson(data, new TypeToken<List<HomeBgRLocalEntities>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != list && list.size() > 0) {
            // Times are compared in seconds with both ends inclusive; for example, at 1000 an
            // entry spanning 900 to 1000 still matches.
            long current = System.currentTimeMillis() / 1000L;
            for (HomeBgRLocalEntities entities : list) {
                if (current >= entities.beginTime && current <= entities.endTime) {
                    if (reportEvent) {
                        // Usage is reported only when the matching id differs from the last
                        // reported one, which is then stored. Repeated calls for the same
                        // background therefore send a single event, and the default of -1 makes
                        // the first match report unless its id is -1.
                        int id = ConfigMng.getInstance().getInt("key_save_home_use_id", -1);
                        if (id != entities.id) {
                            BgREvent.onEventUse(entities.id);
                            ConfigMng.getInstance().putInt("key_save_home_use_id", entities.id);
                            ConfigMng.getInstance().apply();
                        }
                    }
                    return entities;
                }
            }
        }
        return null;
    }

    public String getHomeBgLocalPath() {
        // Passes reportEvent true, so asking for the path can fire the usage event.
        HomeBgRLocalEntities local = getLocalHomeBg(true);
        if (null == local) {
            return null;
        }
        return local.localPath;
    }

    /** Home item icons come through the home-background plugin once one is stored locally. */
    public boolean usePathIcons() {
        // Passes reportEvent false, so this check records no usage.
        HomeBgRLocalEntities local = getLocalHomeBg(false);
        return local != null && !TextUtils.isEmpty(local.localPath);
    }

    public String getTutorialUrl(int type) {
        // Reads the tutorial list cached by getTutorials and returns the htmlUrl of the first
        // entry whose showType matches. It returns null when nothing is cached, nothing matches or
        // parsing fails.
        String data = ConfigMng.getInstance().getString("key_tutorial_url", null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            List<TutorialEntities.Entities> list = gson.fromJson(data, new TypeToken<List<TutorialEntities.Entities>>() {
            }.getType());
            // A stored literal null parses to a null list; the resulting exception is caught below
            // and null is returned.
            for (TutorialEntities.Entities entities : list) {
                if (entities.showType == type) {
                    return entities.htmlUrl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断是否可见
     */
    public boolean isWelfareActivityEnabled() {
        // True only when the welfare switch is exactly 1 and the account has no active VIP; the
        // switch is read through ConfigService's tools module.
        return ConfigService.getInstance().getToolsModule().getFunctionSwitchValue("welfare_activity_route_flag") == 1 && !CoreService.getInstance().getAccountModule().isVipActive(false);
    }

    /** The switch value under the name most callers use. */
    public int getInt(String key) {
        // Has the same side effects as getFunctionSwitchValue, including a possible reload.
        return getFunctionSwitchValue(key);
    }

    /** VIP as the store lists read it: the account's privilege, which an all-free config grants too. */
    public boolean isVip() {
        return CoreService.getInstance().getAccountModule().hasVipPrivilege();
    }

    /**
     * 是否全功能开放
     */
    public boolean isAllFuncFree() {
        // True only when all_func_free is 1; the built-in defaults set it to 0.
        return isFunctionEnabled("all_func_free");
    }

    /**
     * 这个功能是否开放
     */
    public boolean isFunctionEnabled(String key) {
        ensureConfigLoaded();
        // The value is captured before any reload, so the answer reflects the config as it stood
        // at the call.
        Object value = config.functionSwitch.get(key);
        Object not = config.functionSwitch.get("is_not_load");
        if (not != null && SafeParser.toInt(not) == 1) {
            if (CoreService.getInstance().getAccountModule().getAccountInfo() == null || TextUtils.isEmpty(CoreService.getInstance().getAccountModule().getToken())) {
                initializeDefault();
            } else {
                loadRemoteConfig();
            }
        }
        // A missing key means disabled, and only exactly 1 counts as enabled; for example, a value
        // of 2 returns false.
        if (null == value) {
            return false;
        }
        return SafeParser.toInt(value) == 1;
    }

    /**
     * 这个功能是否新开放
     */
    public boolean isFunctionNewlyEnabled(String key) {
        // A stored true under the same key as the switch name marks the feature as already seen,
        // so only unseen features can count as newly enabled; this method never writes that flag.
        if (ConfigMng.getInstance().getBoolean(key, false)) {
            return false;
        } else {
            return isFunctionEnabled(key);
        }
    }

    /**
     * 是否当前显示引导页
     */
    public boolean shouldShowGuidePage(int guideStep) {
        // Returns true only for guideStep 2 while the stored shown flag is still false; step 1, or
        // a flag already set, gives false.
        Boolean showGuidePage = ConfigMng.getInstance().getBoolean("key_guide_page_show_flag", false);
        if (showGuidePage) {
            return false;
        } else {
            if (guideStep == 2) {
                return true;
            }
            return false;
        }
    }

    /**
     * 当前是否可以弹出订阅弹窗
     */
    public boolean shouldShowSubscriptionPopup() {
        // Every call rewrites the stored popup state and commits it, so calling this just to peek
        // changes later answers.
        Boolean subscriptionPopup = true;
        ensureConfigLoaded();
        Integer value = config.functionSwitch.get("subscription_pop_up");
        String subscriptionPopupTime = ConfigMng.getInstance().getString("key_subscription_pop_up_time", "");
        Boolean subscrbptionPopupFlag = ConfigMng.getInstance().getBoolean("key_subscription_pop_up_flag", false);
        Boolean checkFirst = ConfigMng.getInstance().getBoolean("key_subscription_pop_up_checkfirst", false);
        // Mode 1 allows at most one popup per calendar day, and mode 2 allows one until the flag
        // is cleared again. Any other value, including a missing key, disables the popup.
        if (SafeParser.toInt(value) == 1) {
            // Example: stored date yesterday and checkfirst set, so today's date is stored, the
            // mode-2 flag is cleared and true is returned; a second call today returns false.
            if (!subscriptionPopupTime.equals(DateUtils.getCurrentDate()) && checkFirst) {
                ConfigMng.getInstance().putString("key_subscription_pop_up_time", DateUtils.getCurrentDate());
                ConfigMng.getInstance().putBoolean("key_subscription_pop_up_flag", false);
            } else {
                subscriptionPopup = false;
            }
        } else if (SafeParser.toInt(value) == 2) {
            // Under mode 2 the flag is set to true when showing; it is cleared only by a mode-1
            // showing or a call under some other mode.
            if (!subscrbptionPopupFlag && checkFirst) {
                ConfigMng.getInstance().putBoolean("key_subscription_pop_up_flag", true);
            } else {
                subscriptionPopup = false;
            }
        } else {
            ConfigMng.getInstance().putBoolean("key_subscription_pop_up_flag", false);
            subscriptionPopup = false;
        }
        // checkfirst is written after the checks, so the very first call ever returns false under
        // every mode.
        ConfigMng.getInstance().putBoolean("key_subscription_pop_up_checkfirst", true);
        ConfigMng.getInstance().commit();
        return subscriptionPopup;
    }

    /**
     * Fetches the tutorial list without an init check and caches it as JSON for getTutorialUrl.
     */
    public void getTutorials(ApiCallback<TutorialEntities> callback) {
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getService().getSysGuideShow(getRequestHead(), params)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new DefaultResponseCallback<TutorialEntities>(callback) {
                @Override
                public TutorialEntities transfer(int code, String msg, int subCode, BaseData<TutorialEntities> baseData) {
                    if (code == 0) {
                        // An empty list leaves any previously cached tutorials in place.
                        if (baseData != null && baseData.getDatasets() != null && baseData != null && baseData.getDatasets() != null && baseData.getDatasets().list.size() > 0) {
                            Gson gson = new Gson();
                            String data = gson.toJson(baseData.getDatasets().list);
                            ConfigMng.getInstance().putString("key_tutorial_url", data);
                            ConfigMng.getInstance().commit();
                        }
                    }
                    return super.transfer(code, msg, subCode, baseData);
                }
            });
    }

    /**
     * 初始化配置信息, 保存设备信息和agent信息
     */
    public void initializeDefault() {
        // Runs init with no caller callback; the login module then receives true as its second
        // argument, from callback == null.
        requestInit(null, false);
    }

    public void requestInit(ApiCallback<InitEntities> callback, boolean must) {
        AgentEvent.report("initialize");
        // initInProgress stays true from here until onResponse clears it, whatever the outcome.
        RetryInterceptor.initInProgress = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        ApiClient.getService().init(getRequestHead(), params)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new TransferNotRetResponseCallback<InitEntities>() {
                @Override
                public BaseData<InitEntities> transfer(int code, String msg, int subCode, BaseData<InitEntities> baseData) {
                    // On success the device id is logged and stored, the account data goes to the
                    // login module, and remote config is loaded last; loadRemoteConfig returns
                    // early if no token is present at that point.
                    if (code == 0) {
                        initFlag = null;
                        UiLogger.logError("DeviceId:" + DeviceUtil.getDeviceId(getContext()));
                        ConfigMng.getInstance().putString("key_device_id", DeviceUtil.getDeviceId(getContext()));
                        ConfigMng.getInstance().apply();
                        CoreService.getInstance().getLoginModule().onUserInitialized(baseData.getDatasets(), callback == null);
                        AgentEvent.report("initialize_success");
                        loadRemoteConfig();
                    }
                    return baseData;
                }

                @Override
                public void onResponse(int code, String msg, int subCode, BaseData<InitEntities> result) {
                    super.onResponse(code, msg, subCode, result);
                    // The in-progress flag is cleared before pending init callbacks are notified.
                    RetryInterceptor.initInProgress = false;
                    // Pending init callbacks learn whether init succeeded, even when this call had
                    // no caller callback.
                    notifyInitCallbacks(code == 0);
                    // With a null result the caller callback is not invoked at all, even on
                    // failure.
                    if (callback != null && result != null) {
                        callback.onResult(code, result.getDatasets());
                    }
                    if (code != 0) {
                        AgentEvent.report("initialize_faild");
                        // A user id of 0 produces an extra new-user failure event alongside the
                        // general one.
                        if (CoreService.getInstance().getAccountModule().getUserId() == 0) {
                            FirebaseAnalyticsHelper.onEvent(getContext(), "init_fail_newuser");
                        }

                        FirebaseAnalyticsHelper.onEvent(getContext(), "init_fail");
                    }
                }
            });

    }

    /**
     * Loads config lazily, first from the stored JSON and then from built-in defaults; once config
     * is set, this method does not reload it.
     */
    public final void ensureConfigLoaded() {
        if (null == config) {
            // 尝试加载一次本地配置文件
            try {
                // A missing key yields null, which Gson turns into a null config and so the
                // defaults below; malformed JSON is caught and ends the same way.
                String oldConfig = ConfigMng.getInstance().getString("key_config_20201119", null);
                config = new Gson().fromJson(oldConfig, ConfigEntities.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        if (null == config) {
            // 给一个默认数据
            config = new ConfigEntities();
            config.privacyPolicy = "https://www.sample-site.example/policy.html";
            config.termsService = "https://www.sample-site.example/service.html";
            config.officialWebsite = "https://www.sample-site.example";
            config.functionSwitch = new HashMap<>();
            // is_not_load 1 marks these values as defaults, so switch reads keep triggering init
            // or remote loading until a server config replaces them.
            config.functionSwitch.put("is_not_load", 1);
            config.functionSwitch.put("score_pop_up", 1);
            config.functionSwitch.put("time_limit", 5);
            config.functionSwitch.put("subscription_pop_up", 1);
            config.functionSwitch.put("720p_free", 0);
            config.functionSwitch.put("1080p_free", 0);
            config.functionSwitch.put("template_720p_free", 1);
            config.functionSwitch.put("template_1080p_free", 0);
            config.functionSwitch.put("default_pay_month", 0);
            config.functionSwitch.put("subscription_retention", 0);
            config.functionSwitch.put("function_question_paper_func", 0);
            config.functionSwitch.put("tutorial_show", 0);
            config.functionSwitch.put("score_guide", 5);
            config.functionSwitch.put("template_show_watermark", 1);
            config.functionSwitch.put("collect_route_flag", 0);
            config.functionSwitch.put("batch_clip_free", 0);
            config.functionSwitch.put("all_func_free", 0);
            config.functionSwitch.put("remove_watermark_free", 0);
            config.functionSwitch.put("photo_stylize_flag", 0);
            config.functionSwitch.put("welfare_activity_route_flag", 0);
        }
    }

    /**
     * 加载远端的数据
     */
    public final void loadRemoteConfig() {
        // Without a token nothing is requested, and the current config stays in place.
        if (TextUtils.isEmpty(CoreService.getInstance().getAccountModule().getToken())) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        ApiClient.getService().loadConfig(getRequestHead(), params)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new TransferNotRetResponseCallback<ConfigEntities>() {
                @Override
                public BaseData<ConfigEntities> transfer(int code, String msg, int subCode, BaseData<ConfigEntities> baseData) {
                    if (code == 0) {
                        // Listeners get onStart before config is replaced and persisted, so any
                        // that read config synchronously still see the previous values.
                        notifyInitListeners();
                        config = baseData.getDatasets();
                        // This stored JSON is what ensureConfigLoaded reads when config is next
                        // null, for example after a restart.
                        ConfigMng.getInstance().putString("key_config_20201119", new Gson().toJson(baseData.getDatasets()));
                        ConfigMng.getInstance().apply();
                    }
                    return null;
                }
            });
    }

    public final void notifyInitListeners() {
        notifyListeners(new ListenerCallable<ToolsJNIListener>() {
            @Override
            public void onListener(ToolsJNIListener listener) throws Exception {
                listener.onStart();
            }
        });
    }

    public final String getUpdateContents(CheckVersion checkVersion) {
        // Expects a non-null info; the callers below use it only after checking info.
        return checkVersion.info.contents;
    }

    /**
     * 对比检查版本更新返回
     */
    public final void checkUpdate(boolean manualCheck) {

        // Needs an account with help info; without one, no request is made.
        AccountInfo accountInfo = CoreService.getInstance().getAccountModule().getAccountInfo();
        if (accountInfo == null) {
            return;
        }
        if (accountInfo.getAccountHelpInfo() == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        ApiClient.getService().checkVersion(getRequestHead(), params)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new TransferNotRetResponseCallback<CheckVersion>() {
                @Override
                public BaseData<CheckVersion> transfer(int code, String msg, int subCode, BaseData<CheckVersion> baseData) {
                    if (code == 0) {
                        CheckVersion checkVersion = baseData.getDatasets();
                        // An update applies when update is non-zero and either info is missing or
                        // its versionId, parsed as a long, exceeds the installed version code. For
                        // example, versionId 120 against an installed 118 qualifies, and a missing
                        // info shows nothing.
                        if (checkVersion.update != 0 && (null == checkVersion.info || SafeParser.toLong(checkVersion.info.versionId) > AppInfo.loadVersionCode(getContext()))) {
                            if (checkVersion.info != null) {
                                // A manual check always shows the prompt, forced when forceUpdate
                                // is 1, and records the version under the profile key.
                                if (manualCheck) {
                                    // 手动点击检测新版本
                                    ConfigMng.getInstance().putString("key_update_version_profile", checkVersion.info.versionId);
                                    ConfigMng.getInstance().apply();
                                    showUpdate(checkVersion, getUpdateContents(checkVersion), 1 == checkVersion.info.forceUpdate, true, getConfig().officialWebsite);
                                } else {
                                    // 静默检测是否更新

                                    String versionId = ConfigMng.getInstance().getString("key_update_version", null);
                                    // key_update_version holds the version last stored by a silent
                                    // forced prompt. A different server version is written to the
                                    // three tab and profile keys, and listeners are notified
                                    // through onError.
                                    boolean sameLocal = checkVersion.info.versionId.equals(versionId);
                                    if (!sameLocal) {
                                        ConfigMng.getInstance().putString("key_update_version_main_tab", checkVersion.info.versionId);
                                        ConfigMng.getInstance().putString("key_update_version_main_profile", checkVersion.info.versionId);
                                        ConfigMng.getInstance().putString("key_update_version_profile", checkVersion.info.versionId);
                                        ConfigMng.getInstance().apply();
                                        notifyListeners(new ListenerCallable<ToolsJNIListener>() {
                                            @Override
                                            public void onListener(ToolsJNIListener listener) {
                                                listener.onError();
                                            }
                                        });
                                    }

                                    // 第一步，检查是否是提示更新
                                    if (checkVersion.info.forceUpdate == 3) {
                                        String content = getUpdateContents(checkVersion);
                                        if (sameLocal) {
                                            return null;
                                        }
                                        showUpdate(checkVersion, content, false, false, getConfig().officialWebsite);
                                    } else {
                                        // forceUpdate 1 stores the version and shows a forced
                                        // prompt on every silent check, even when the id already
                                        // matches; other values show nothing.
                                        if (checkVersion.info.forceUpdate == 1) {
                                            String content = getUpdateContents(checkVersion);
                                            ConfigMng.getInstance().putString("key_update_version", checkVersion.info.versionId);
                                            ConfigMng.getInstance().apply();
                                            showUpdate(checkVersion, content, true, false, getConfig().officialWebsite);
                                        }
                                    }
                                }
                            }
                            return null;
                        }
                        // Reached when no newer version applies: the pending-update keys are
                        // cleared and listeners get onCancel.
                        ConfigMng.getInstance().remove("key_update_version_main_tab");
                        ConfigMng.getInstance().remove("key_update_version_main_profile");
                        ConfigMng.getInstance().remove("key_update_version_profile");
                        ConfigMng.getInstance().apply();
                        notifyListeners(new ListenerCallable<ToolsJNIListener>() {
                            @Override
                            public void onListener(ToolsJNIListener listener) throws Exception {
                                listener.onCancel();
                            }
                        });
                    }
                    return null;
                }

                // Sends the prompt data to every listener through onResult; an empty or null
                // official site is passed as an empty string.
                public final void showUpdate(CheckVersion checkVersion, String title, boolean force, boolean manual, String update_versionUrl) {
                    notifyListeners(new ListenerCallable<ToolsJNIListener>() {
                        @Override
                        public void onListener(ToolsJNIListener listener) throws Exception {
                            listener.onResult(title, force, checkVersion.info.versionId, checkVersion.info.url, TextUtils.isEmpty(update_versionUrl) ? "" : update_versionUrl, manual);
                        }
                    });
                }

            });
    }

    public void uploadLog(String path, ApiCallback<JsonObject> callback) {
        // A missing file returns without calling the callback.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // The file content is sent with the multipart/form-data media type as given.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        Map<String, RequestBody> params = new HashMap<>();
        // Version code, os value 1 and device id go as plain form fields, and the session key is
        // added as token only when one exists.
        params.put("app_version", createRequestBody(String.valueOf(AppInfo.loadVersionCode(getContext()))));
        params.put("os", createRequestBody("1"));
        params.put("device_id", createRequestBody(DeviceUtil.getDeviceId(getContext())));
        AccountInfo accountInfo = CoreService.getInstance().getAccountModule().getAccountInfo();
        if (null != accountInfo && null != accountInfo.getAccountHelpInfo() && !TextUtils.isEmpty(accountInfo.getAccountHelpInfo().getSessionKey())) {
            params.put("token", createRequestBody(accountInfo.getAccountHelpInfo().getSessionKey()));
        }
        // The file travels in the part named file, keeping its own file name.
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("file", file.getName(), body);
        ApiClient.getService().logUpload(params, fileBody)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new DefaultResponseCallback<JsonObject>(callback) {
                @Override
                public JsonObject transfer(int code, String msg, int subCode, BaseData<JsonObject> baseData) {
                    return super.transfer(code, msg, subCode, baseData);
                }
            });
    }
}
