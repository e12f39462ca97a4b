package com.cylerix.core.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request again when it fails on the network, up to maxRetry more times. initInProgress
 * is true while the init request (ToolsModule.requestInit) runs; checkInit then queues callers.
 */
public class RetryInterceptor implements Interceptor {
    public static volatile boolean initInProgress;

    public final int maxRetry;

    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException last = null;
        for (int i = 0; i <= maxRetry; i++) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }
}
