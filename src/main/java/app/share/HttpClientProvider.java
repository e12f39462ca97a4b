/*
 * Keeps one process-wide OkHttpClient and a lazily created thread pool in volatile static fields.
 * getClient builds a client whose Dispatcher runs on the getExecutor pool when none is set, and
 * getClientBuilder derives variants from the shared client. Both lazy paths use double-checked
 * locking on the class.
 */
package app.share;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class HttpClientProvider {
    /**
     * Set when the class loads, so getClient's builder path runs only after this field has been
     * reset to null.
     */
    public static volatile OkHttpClient client = new OkHttpClient();
    public static volatile ExecutorService executor;

    public static ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            synchronized (HttpClientProvider.class) {
                if (executor == null || executor.isShutdown()) {
                    // Eight processors give a core size of 4 and a maximum of 8. Because the queue
                    // is unbounded, extra tasks wait in the queue instead of adding threads beyond
                    // the core size.
                    int corePoolSize = Math.max(2, Runtime.getRuntime().availableProcessors() / 2);
                    executor = new ThreadPoolExecutor(
                            corePoolSize,
                            corePoolSize * 2,
                            30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>()
                    );
                }
            }
        }
        return executor;
    }

    public static OkHttpClient.Builder getClientBuilder() {
        return getClient().newBuilder();
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.dispatcher(new Dispatcher(getExecutor()));
                    client = builder.build();
                }
            }
        }
        return client;
    }
}
