/*
 * Hosts an AgentWeb-wrapped WebView for subclasses, which supply hooks such as the parent view
 * group, the URL and the error page. Calling setContentView builds AgentWeb from those hooks,
 * loads getUrl() and registers AndroidJsBridge for page script. The WebViewClient records pageUrl
 * and switches the toolbar icon together with exitOnBack. That flag decides whether back finishes
 * the activity or asks the page through closeWebviewConfirm. The bridge lets the page change that
 * icon, open external links, share, set upload limits that reach BaseWebChromeClient, and read
 * client info. Activity results and lifecycle calls are forwarded to the chrome client and
 * AgentWeb.
 */
package com.cylerix.common.browse.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.LanguageUtil;
import com.google.gson.Gson;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.IWebLayout;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.R;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.HttpUrl;

import app.util.DeviceIdUtils;
import lib.base.sdk.info.SdkInfo;
import app.editor.log.AppInfo;
import app.editor.log.DeviceUtil;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.ui.res.DrawableTints;
import lib.ui.common.res.Colors;
import lib.ui.common.res.Drawables;
import app.share.ShareUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAgentWebActivity extends BaseActivity {

    /**
     * 限制上传的视频大小
     */
    public int videoMaxSize = 0;

    /**
     * These static accessors take the activity explicitly; the bridge uses them to read and write
     * the limits and the chrome client, and each setter returns the value it stored.
     */
    public static int getVideoMaxSize(BaseAgentWebActivity activity) {
        return activity.videoMaxSize;
    }

    public static int setVideoMaxSize(BaseAgentWebActivity activity, int size) {
        activity.videoMaxSize = size;
        return size;
    }

    /**
     * Like videoMaxSize, stays 0 until the page sends uploadConfig, and is passed to file choosers
     * through BaseWebChromeClient.setMaxSizes.
     */
    public int imageMaxSize = 0;

    public static int getImageMaxSize(BaseAgentWebActivity activity) {
        return activity.imageMaxSize;
    }

    public static int setImageMaxSize(BaseAgentWebActivity activity, int size) {
        activity.imageMaxSize = size;
        return size;
    }

    public static BaseWebChromeClient getChromeClientOf(BaseAgentWebActivity activity) {
        return activity.webChromeClient;
    }

    public static boolean setExitOnBack(BaseAgentWebActivity activity, boolean exitOnBack) {
        activity.exitOnBack = exitOnBack;
        return exitOnBack;
    }

    public AgentWeb agentWeb;
    /**
     * Set in initAgentWeb from createWebChromeClient; it is null before setContentView or when
     * that override returns null, and then activity results are not forwarded and upload limits
     * are only stored on the activity.
     */
    public BaseWebChromeClient webChromeClient;
    public ErrorPageConfig errorConfig;
    /**
     * True means back finishes the activity; false means back asks the page's closeWebviewConfirm.
     * Changed by onPageFinished, the navBar bridge call and setExitOnBack.
     */
    public boolean exitOnBack = true;
    /** The main frame's page, set as each page starts; the bridge answers getClientInfo only to the app's server. */
    public volatile String pageUrl;

    @Nullable
    public String getUrl() {
        return null;
    }

    @NonNull
    public abstract ViewGroup getAgentWebParent();

    /**
     * Created once and cached, so later calls return the same object; the default uses the
     * library's error layout with an error view id of 0.
     */
    @NonNull
    public ErrorPageConfig getErrorConfig() {
        if (errorConfig == null) {
            errorConfig = new ErrorPageConfig();
        }
        return errorConfig;
    }

    @ColorInt
    public int getIndicatorColor() {
        return -1;
    }

    public int getIndicatorHeight() {
        return -1;
    }

    @Nullable
    public PermissionInterceptor getPermissionInterceptor() {
        return null;
    }

    @Nullable
    public IWebLayout getWebLayout() {
        return null;
    }

    @Nullable
    public AgentWebUIControllerImplBase getWebUIController() {
        return null;
    }

    @Nullable
    public WebView getWebView() {
        return null;
    }

    @Nullable
    public DefaultWebClient.OpenOtherPageWays getOpenOtherPageWays() {
        return null;
    }

    @NonNull
    public MiddlewareWebChromeBase getMiddlewareWebChrome() {
        return new MiddlewareWebChromeBase() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Forwards each page title to onTitleReceived after the library's own handling;
                // this is how subclasses learn page titles.
                onTitleReceived(view, title);
            }
        };
    }

    @NonNull
    public MiddlewareWebClientBase getMiddlewareWebClient() {
        return new MiddlewareWebClientBase() {
        };
    }

    @Nullable
    public WebChromeClient createWebChromeClient() {
        // initAgentWeb casts this result to BaseWebChromeClient, so an override returning another
        // WebChromeClient type throws ClassCastException there.
        return new BaseWebChromeClient(this);
    }

    @Nullable
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                try {
                    onWebPageFinished();
                    // Trace for a page whose URL contains "youtube" but which has no history: the
                    // first branch sets exitOnBack false and the default icon, then canGoBack is
                    // false, so the second branch restores true and the close icon. The later
                    // check wins.
                    if (getSupportActionBar() != null) {
                        if (url.contains("youtube")) {
                            exitOnBack = false;
                            getSupportActionBar().setHomeAsUpIndicator(DrawableTints.getTintedDrawable(BaseAgentWebActivity.this, getDefaultIconRes(), Colors.icon_tint));
                        }
                        if (!webView.canGoBack()) {
                            exitOnBack = true;
                            getSupportActionBar().setHomeAsUpIndicator(DrawableTints.getTintedDrawable(BaseAgentWebActivity.this, Drawables.ic_close, Colors.icon_tint));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Stored before onWebPageStarted runs, so getClientInfo checks the page now
                // loading; volatile because bridge methods run on a WebView background thread, not
                // the UI thread.
                pageUrl = url;
                onWebPageStarted();
            }
        };
    }

    public void onWebPageFinished() {

    }

    public void onWebPageStarted() {

    }

    public void onTitleReceived(WebView webView, String title) {

    }

    /**
     * Runs on every setContentView call, so subclasses must have getUrl's value ready before then.
     * The chrome client is stored in its field before the builder uses it, so onActivityResult and
     * uploadConfig reach the same instance AgentWeb calls.
     */
    public void initAgentWeb() {
        ErrorPageConfig errorConfig = getErrorConfig();
        webChromeClient = (BaseWebChromeClient) createWebChromeClient();
        // LayoutParams(-1, -1) fills the parent in both directions; getWebView,
        // getPermissionInterceptor and the other nullable hooks pass null here unless a subclass
        // overrides them.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(getAgentWebParent(), new ViewGroup.LayoutParams(-1, -1))
                .useDefaultIndicator(getIndicatorColor(), getIndicatorHeight())
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(createWebViewClient())
                .setWebView(getWebView())
                .setPermissionInterceptor(getPermissionInterceptor())
                .setWebLayout(getWebLayout())
                .setAgentWebUIController(getWebUIController())
                .interceptUnkownUrl()
                .setOpenOtherPageWays(getOpenOtherPageWays())
                .useMiddlewareWebChrome(getMiddlewareWebChrome())
                .useMiddlewareWebClient(getMiddlewareWebClient())
                .setAgentWebWebSettings(getAgentWebSettings())
                .setMainFrameErrorView(ErrorPageConfig.getErrorLayoutId(errorConfig), ErrorPageConfig.getErrorViewId(errorConfig))
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(getUrl());
        // These view settings are applied after AgentWeb has been created and the URL requested,
        // on top of the ones from getAgentWebSettings.
        agentWeb.getAgentWebSettings().getWebSettings().setUseWideViewPort(true);
        agentWeb.getAgentWebSettings().getWebSettings().setLoadWithOverviewMode(true);
        // Exposes AndroidJsBridge to page script as window._AVE, so a page calls, for example,
        // _AVE.navBar(json) or _AVE.getClientInfo().
        agentWeb.getJsInterfaceHolder().addJavaObject("_AVE", new AndroidJsBridge());
    }

    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    @Nullable
    public IAgentWebSettings getAgentWebSettings() {
        return AbsAgentWebSettings.getInstance();
    }

    /**
     * Builds a new map on each call from device, account and app data; getClientInfo nests it
     * under "base".
     */
    public HashMap<String, Object> getBaseParams() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // 系统类型（1 Android）
        paramsMap.put("os", 1);
        // 获取设备id
        paramsMap.put("device_id", DeviceUtil.getDeviceId(this));
        // guid
        paramsMap.put("guid", SdkInfo.getAdvertisingId(this));
        // 获取用户ID
        paramsMap.put("user_id", CoreService.getInstance().getAccountModule().getUserId());
        // 获取ip
        paramsMap.put("ip", DeviceUtil.getNetInfo(this).ip);
        // 设备型号
        paramsMap.put("device_model", DeviceUtil.getDeviceModel());
        // 设备品牌
        paramsMap.put("brand", Build.BRAND);
        // 系统语言
        paramsMap.put("sys_lang", LanguageUtil.getSystemLanguageCode());
        // 设备当前网络类型
        paramsMap.put("network_type", DeviceUtil.getConnectedNetworkTypeName(this));
        // 获取APP语言
        paramsMap.put("app_lang", SdkInfo.getLanguage(this));
        // 系统版本
        paramsMap.put("sys_version", Build.VERSION.RELEASE);
        // app版本
        paramsMap.put("app_version", String.valueOf(AppInfo.loadVersionCode(this)));
        // 屏幕宽度
        paramsMap.put("screen_width", DisplayUtil.getScreenWidth());
        // 屏幕高度
        paramsMap.put("screen_height", DisplayUtil.getScreenHeight());
        // 内存
        paramsMap.put("memory", SdkInfo.getMemory(this));
        // 存储
        paramsMap.put("storage", SdkInfo.getStorage(this));
        // 渠道
        paramsMap.put("channel", SdkInfo.getChannel(this));
        return paramsMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the FileChooser started by BaseWebChromeClient receives the picked
        // files.
        if (webChromeClient != null) {
            webChromeClient.forwardActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes system back through handleBackPressed; its return value is not used here.
        handleBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // agentWeb is null until setContentView runs, so these lifecycle hooks skip the WebView
        // before then; AgentWeb is told before the superclass call.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Both overloads build AgentWeb right after inflating, because getAgentWebParent needs the
        // layout's views to exist.
        initAgentWeb();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initAgentWeb();
    }

    /**
     * Holds the layout and retry view ids that initAgentWeb passes to setMainFrameErrorView; the
     * static getters read a given instance.
     */
    public static class ErrorPageConfig {

        public int errorLayoutId;

        public int errorViewId;

        public ErrorPageConfig() {
            // errorViewId stays 0 unless setErrorViewId is called.
            this.errorLayoutId = R.layout.agentweb_error_page;
        }

        public static int getErrorLayoutId(ErrorPageConfig errorPageConfig) {
            return errorPageConfig.errorLayoutId;
        }

        public static int getErrorViewId(ErrorPageConfig errorPageConfig) {
            return errorPageConfig.errorViewId;
        }

        public void setErrorLayoutId(int errorLayoutId) {
            this.errorLayoutId = errorLayoutId;
        }

        public void setErrorViewId(int errorViewId) {
            this.errorViewId = errorViewId;
        }
    }

    /**
     * With exitOnBack true this does a normal back and returns true. Otherwise it calls
     * window._CALLBACK.closeWebviewConfirm and returns false at once; the page's answer arrives
     * later in onReceiveValue.
     */
    public final boolean handleBackPressed() {
        if (exitOnBack) {
            super.onBackPressed();
            return true;
        }
        String functionName = "window._CALLBACK.closeWebviewConfirm";
        agentWeb.getJsAccessEntrace().quickCallJs(functionName, new ValueCallback<String>() {
            private void handleAction(String action) {
                // "close" finishes, "static" stays on the page, and any other non-empty action
                // steps back in WebView history.
                if (action.equals("close")) {
                    finish();
                } else if (action.equals("static")) {
                    // 不做处理
                } else {
                    getAgentWeb().back();
                }
            }

            @Override
            public void onReceiveValue(String value) {
                // An empty or "null" result means the page gave no usable answer; then it goes
                // back in history, and finishes when there is no history left.
                if (TextUtils.isEmpty(value) || value.equals("null")) {
                    // 无法回退时关闭页面
                    if (!getAgentWeb().back()) {
                        finish();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        // getString throws when action is missing, which lands in the catch and
                        // leaves the page as it is; {"action":"close"} finishes the activity.
                        String action = jsonObject.getString("action"); // close, static

                        if (TextUtils.isEmpty(action)) {
                            return;
                        }

                        runOnUiThread(() -> {
                            handleAction(action);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return false;
    }

    public class AndroidJsBridge {


        private void updateNavBar(String icon) {
            try {
                if (getSupportActionBar() != null) {
                    // "close" makes back finish the activity and shows the close icon; any other
                    // value hands back to the page and shows the default icon.
                    if (icon.equals("close")) {
                        exitOnBack = true;
                        getSupportActionBar().setHomeAsUpIndicator(DrawableTints.getTintedDrawable(BaseAgentWebActivity.this, Drawables.ic_close, Colors.icon_tint));

                    } else {
                        exitOnBack = false;
                        getSupportActionBar().setHomeAsUpIndicator(DrawableTints.getTintedDrawable(BaseAgentWebActivity.this, getDefaultIconRes(), Colors.icon_tint));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void openInBrowser(String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // When no app handles the URI, ActivityNotFoundException is printed and otherwise
                // ignored.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void navBar(String json) {
            UiLogger.logLink("JavascriptInterface navBar " + json);
            if (TextUtils.isEmpty(json)) return;
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing icon key throws and is caught below, so nothing changes; an empty icon
                // is also ignored.
                String icon = jsonObject.getString("icon");

                if (TextUtils.isEmpty(icon)) {
                    return;
                }

                runOnUiThread(() -> {
                    updateNavBar(icon);
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void browserOpen(String json) {
            UiLogger.logLink("JavascriptInterface browserOpen " + json);
            if (TextUtils.isEmpty(json)) return;
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing url key throws before anything is posted.
                String url = jsonObject.getString("url");

                runOnUiThread(() -> {
                    openInBrowser(url);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void share(String json) {
            if (TextUtils.isEmpty(json)) return;

            try {
                JSONObject jsonObject = new JSONObject(json);
                String channel = jsonObject.getString("channel"); // Whatsapp
                String packageName = null;
                // Maps a fixed set of channel names to app package names; an unlisted name leaves
                // packageName null, which is passed on to ShareUtils.shareText unchanged.
                switch (channel) {
                    case "Whatsapp":
                        packageName = "com.whatsapp";
                        break;
                    case "Facebook":
                        packageName = "com.facebook.katana";
                        break;
                    case "Skype":
                        packageName = "com.skype.raider";
                        break;
                    case "Snapchat":
                        packageName = "com.snapchat.android";
                        break;
                    case "Telegram":
                        packageName = "org.telegram.messenger";
                        break;
                    case "Twitter":
                        packageName = "com.twitter.android";
                        break;
                }

                String title = jsonObject.optString("title");
                String desc = jsonObject.optString("desc");
                String url = jsonObject.getString("url");

                // Example: {"channel":"Mail","title":"Hi","url":"u"} gives packageName null and
                // content "Hi", since optString returns "" for the missing desc; url is required
                // and getString throws without it.
                String content = TextUtils.isEmpty(desc) ? title : desc;

                ShareUtils.shareText(BaseAgentWebActivity.this, packageName, content, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void uploadConfig(String json) {
            UiLogger.logLink("JavascriptInterface uploadConfig " + json);
            if (TextUtils.isEmpty(json)) return;
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Both keys must be present as integers, or getInt throws and the exception is
                // printed.
                int videoMaxSize = jsonObject.getInt("videoMaxSize"); // 限制上传的视频大小
                setVideoMaxSize(BaseAgentWebActivity.this, videoMaxSize);

                int imageMaxSize = jsonObject.getInt("imageMaxSize");
                setImageMaxSize(BaseAgentWebActivity.this, imageMaxSize);

                // Pushes the new limits to the chrome client, which applies them to its current
                // chooser and to later ones.
                if (getChromeClientOf(BaseAgentWebActivity.this) != null) {
                    getChromeClientOf(BaseAgentWebActivity.this).setMaxSizes(getVideoMaxSize(BaseAgentWebActivity.this),
                            getImageMaxSize(BaseAgentWebActivity.this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getClientInfo() {
            UiLogger.logLink("JavaScriptToAndroid:getClientInfo");
            // HttpUrl.parse yields null for anything but an http or https URL, and a null page
            // gets no data.
            HttpUrl page = pageUrl == null ? null : HttpUrl.parse(pageUrl);
            if (page == null || !page.resolve("/").equals(HttpUrl.get(ServiceAddress.getBaseUrl()).resolve("/"))) {
                return null;
            }
            HashMap<String, Object> maps = new HashMap<>();
            // 应用ID
            maps.put("appId", ServiceAddress.getPort());
            // 用户信息
            HashMap<String, Object> userMap = new HashMap<>();
            // id
            userMap.put("id", CoreService.getInstance().getAccountModule().getUserId());
            // token
            userMap.put("token", CoreService.getInstance().getAccountModule().getToken());
            // user
            maps.put("user", userMap);
            // Base基本参数
            HashMap<String, Object> mapBase = getBaseParams();
            // 设备信息
            maps.put("base", mapBase);
            // 支持的分享类型
            ArrayList<String> arr = new ArrayList<>();
            // share lists only channels whose package is installed, in this fixed order, using the
            // same names that share() accepts.
            if (ShareUtils.isPackageInstalled(BaseAgentWebActivity.this, "com.facebook.katana")) {
                arr.add("Facebook");
            }
            if (ShareUtils.isPackageInstalled(BaseAgentWebActivity.this, "com.whatsapp")) {
                arr.add("Whatsapp");
            }
            if (ShareUtils.isPackageInstalled(BaseAgentWebActivity.this, "com.skype.raider")) {
                arr.add("Skype");
            }
            if (ShareUtils.isPackageInstalled(BaseAgentWebActivity.this, "com.snapchat.android")) {
                arr.add("Snapchat");
            }
            if (ShareUtils.isPackageInstalled(BaseAgentWebActivity.this, "org.telegram.messenger")) {
                arr.add("Telegram");
            }
            if (ShareUtils.isPackageInstalled(BaseAgentWebActivity.this, "com.twitter.android")) {
                arr.add("Twitter");
            }
            maps.put("share", arr);
            // 返回结果
            return new Gson().toJson(maps);
        }
    }

}
