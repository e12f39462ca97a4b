// Stand-in for AgentWeb (com.just.agentweb), which Maven Central does not serve:
// the settings of the page's WebView.
package com.just.agentweb;

import android.webkit.WebSettings;

public interface IAgentWebSettings {
    WebSettings getWebSettings();

    void bindWebView(android.webkit.WebView webView);
}
