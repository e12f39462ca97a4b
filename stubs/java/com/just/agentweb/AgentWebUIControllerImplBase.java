// Stand-in for AgentWeb (com.just.agentweb), which Maven Central does not serve:
// the dialogs a page may raise (the default ones are used here).
package com.just.agentweb;

public class AgentWebUIControllerImplBase {
}
