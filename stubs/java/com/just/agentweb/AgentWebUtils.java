// Stand-in for AgentWeb (com.just.agentweb), which Maven Central does not serve:
// main-thread helpers.
package com.just.agentweb;

import android.os.Handler;
import android.os.Looper;

public class AgentWebUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runInUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
