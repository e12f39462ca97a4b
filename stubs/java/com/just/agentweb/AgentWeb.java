// Stand-in for AgentWeb (com.just.agentweb), which Maven Central does not serve:
// puts a WebView with a thin progress bar into a parent view, chains the middleware clients in
// front of the page's own clients, opens links with other schemes in other apps, shows an error
// layout when the main page fails (a tap reloads), and gives access to JS, settings and lifecycle.
package com.just.agentweb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    /**
     * Only STRICT_CHECK exists in this stub; AgentWeb also has DEFAULT_CHECK.
     */
    public enum SecurityType {
        STRICT_CHECK
    }

    private final WebView webView;
    private final IAgentWebSettings settings;

    private AgentWeb(WebView webView, IAgentWebSettings settings) {
        this.webView = webView;
        this.settings = settings;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public IAgentWebSettings getAgentWebSettings() {
        return settings;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public class JsInterfaceHolder {
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public class JsAccessEntrace {
        public void quickCallJs(String method, ValueCallback<String> callback, String... params) {
            StringBuilder js = new StringBuilder(method).append('(');
            for (int i = 0; i < params.length; i++) {
                js.append(i == 0 ? "" : ",").append('\'').append(params[i]).append('\'');
            }
            webView.evaluateJavascript(js.append(')').toString(), callback);
        }
    }

    public class WebLifeCycle {
        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        public void onPause() {
            webView.onPause();
        }

        public void onDestroy() {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * Does nothing here because createAgentWeb has already bound the settings and clients,
         * whereas in AgentWeb ready is where that setup happens and go calls it if it has not run.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null) {
                agentWeb.webView.loadUrl(url);
            }
            return agentWeb;
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor = -1;
        private int indicatorHeight = -1;
        private android.webkit.WebChromeClient chromeClient;
        private android.webkit.WebViewClient webViewClient;
        private WebView webView;
        private boolean interceptUnknownUrl;
        private MiddlewareWebChromeBase middlewareChrome;
        private MiddlewareWebClientBase middlewareClient;
        private IAgentWebSettings settings;
        private int errorLayoutId;
        private int errorClickId;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** -1 for the default colour or height. */
        public AgentBuilder useDefaultIndicator(int color, int height) {
            indicatorColor = color;
            indicatorHeight = height;
            return this;
        }

        public AgentBuilder setWebChromeClient(android.webkit.WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(android.webkit.WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public AgentBuilder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        /**
         * This setter and the four after it ignore their argument, so permission requests, the web
         * layout, the UI controller, the way other pages open and the security check all stay at
         * this stub's defaults, unlike AgentWeb, where each one changes behaviour.
         */
        public AgentBuilder setPermissionInterceptor(PermissionInterceptor interceptor) {
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            return this;
        }

        public AgentBuilder setAgentWebUIController(AgentWebUIControllerImplBase controller) {
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        public AgentBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase middleware) {
            middlewareChrome = middleware;
            return this;
        }

        public AgentBuilder useMiddlewareWebClient(MiddlewareWebClientBase middleware) {
            middlewareClient = middleware;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(int layoutId, int clickViewId) {
            errorLayoutId = layoutId;
            errorClickId = clickViewId;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            final WebView view = webView != null ? webView : new WebView(activity);
            final FrameLayout frame = new FrameLayout(activity);
            frame.addView(view, new FrameLayout.LayoutParams(-1, -1));
            final ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            float density = activity.getResources().getDisplayMetrics().density;
            progress.setLayoutParams(new FrameLayout.LayoutParams(-1, indicatorHeight > 0 ? indicatorHeight : (int) (2 * density), Gravity.TOP));
            if (indicatorColor != -1) {
                progress.setProgressTintList(android.content.res.ColorStateList.valueOf(indicatorColor));
            }
            frame.addView(progress);
            if (parent != null) {
                parent.addView(frame, layoutParams);
            }
            if (settings == null) {
                settings = AbsAgentWebSettings.getInstance();
            }
            settings.bindWebView(view);

            MiddlewareWebChromeBase chrome = middlewareChrome != null ? middlewareChrome : new MiddlewareWebChromeBase();
            chrome.setDelegate(chromeClient);
            view.setWebChromeClient(new MiddlewareWebChromeBase() {
                {
                    setDelegate(chrome);
                }

                @Override
                public void onProgressChanged(WebView v, int newProgress) {
                    progress.setProgress(newProgress);
                    progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                    super.onProgressChanged(v, newProgress);
                }
            });

            MiddlewareWebClientBase client = middlewareClient != null ? middlewareClient : new MiddlewareWebClientBase();
            client.setDelegate(webViewClient);
            final View[] errorView = new View[1];
            view.setWebViewClient(new MiddlewareWebClientBase() {
                {
                    setDelegate(client);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
                    Uri uri = request.getUrl();
                    String scheme = uri.getScheme();
                    if (interceptUnknownUrl && scheme != null && !scheme.startsWith("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(v, request);
                }

                @Override
                public void onReceivedError(WebView v, WebResourceRequest request, WebResourceError error) {
                    if (!request.isForMainFrame() || errorLayoutId == 0 || errorView[0] != null) {
                        return;
                    }
                    View page = LayoutInflater.from(activity).inflate(errorLayoutId, frame, false);
                    View clickable = errorClickId != 0 ? page.findViewById(errorClickId) : null;
                    (clickable != null ? clickable : page).setOnClickListener(x -> {
                        frame.removeView(page);
                        errorView[0] = null;
                        v.reload();
                    });
                    errorView[0] = page;
                    frame.addView(page);
                }
            });
            return new PreAgentWeb(new AgentWeb(view, settings));
        }
    }
}
