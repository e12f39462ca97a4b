// Stand-in for AgentWeb (com.just.agentweb), which Maven Central does not serve:
// decides on a page's permission requests (none is asked here).
package com.just.agentweb;

public interface PermissionInterceptor {
}
