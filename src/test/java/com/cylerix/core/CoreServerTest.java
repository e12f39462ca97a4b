package com.cylerix.core;

import android.os.Looper;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.api.entities.InitEntities;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app's server (stubs/server) and the app's services pointed at it for each test. */
public abstract class CoreServerTest {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0, new File("stubs/server/data"), "cylerix-videoeditor");
        System.setProperty("cylerix.api.url", server.baseUrl());
        AppCore.INSTANCE.services.clear();
        AppCore.INSTANCE.moduleManager.modules.clear();
        CoreService.instance = null;
        ConfigMng.instance = null;
        ApiClient.service = null;
        AppCore.getInstance().init(RuntimeEnvironment.getApplication());
        AlvaZa.init(RuntimeEnvironment.getApplication()); // with the core, as the app's start (AppInitializer.initSdk) has it
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The start-up init (as LoadingActivity's StartupPresenter calls it); returns its result code. */
    public static int init() {
        AtomicReference<Integer> code = new AtomicReference<>();
        ConfigService.getInstance().getToolsModule().requestInit(new ApiCallback<InitEntities>(new DefaultApiRecycler()) {
            @Override
            public void onResult(int result, InitEntities entities) {
                code.set(result);
            }
        }, true);
        return waitFor(code);
    }

    /** A callback that keeps the code and result it is given. */
    public static class Result<T> extends ApiCallback<T> {
        public final AtomicReference<Integer> code = new AtomicReference<>();
        public T value;

        public Result() {
            super(new DefaultApiRecycler());
        }

        @Override
        public void onResult(int code, T result) {
            value = result;
            this.code.set(code);
        }

        public int await() {
            return waitFor(code);
        }
    }

    /** Runs the main looper (where callbacks are delivered) until the condition holds, at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static <T> T waitFor(AtomicReference<T> ref) {
        waitFor(() -> ref.get() != null);
        return ref.get();
    }
}
