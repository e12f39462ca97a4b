// Stand-in for AgentWeb (com.just.agentweb), which Maven Central does not serve:
// a layout that would hold the WebView (only the default one is used here).
package com.just.agentweb;

public interface IWebLayout {
}
