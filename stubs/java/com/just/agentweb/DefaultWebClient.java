// Stand-in for AgentWeb (com.just.agentweb), which Maven Central does not serve:
// holds how links to other apps are opened.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
    }
}
