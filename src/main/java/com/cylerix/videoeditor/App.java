/*
 * Application class that installs MultiDex, limits full start-up to the main process and forwards
 * memory callbacks to the image loader. The static block sets StartupFlags before any instance
 * exists. attachBaseContext installs MultiDex and then runs AppInitializer's early hook; onCreate
 * may install CrashWoodpecker by reflection and then runs AppInitializer.onCreate only when
 * isSubProcess reports the main process. The @AcraCore annotation registers CustomACRACrashSend to
 * handle crash reports.
 */
package com.cylerix.videoeditor;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.cylerix.core.utils.MLogHelper;
import com.cylerix.videoeditor.acra.CustomACRACrashSend;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import app.log.AppInitializer;
import app.log.EmptyHolder;
import app.editor.log.AppInfo;
import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import app.media.ImageLoader2;

import org.acra.annotation.AcraCore;

@AcraCore(buildConfigClass = EmptyHolder.class, reportSenderFactoryClasses = {CustomACRACrashSend.class})
public class App extends Application {
    static {
        StartupFlags.initialized = false;
        StartupFlags.enabled = true;
    }

    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name and its arguments separated by NUL bytes with no
            // newline, so readLine returns all of it; trim strips trailing NULs because it removes
            // every char up to U+0020. For pid 1234 the path is "/proc/1234/cmdline".
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    public static void installCrashWoodpecker(Application application) {
        try {
            // Looked up by name so the library need not be on the classpath; when it is absent the
            // exception is printed and start-up goes on. init is static, hence the null receiver.
            Class<?> clazz = Class.forName("me.drakeet.library.CrashWoodpecker");
            Method init = clazz.getDeclaredMethod("init", Application.class);
            init.invoke(null, application);
            UiLogger.logLink("installed CrashWoodpecker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void installMultiDex2(Context context) {
        try {
            // Has to run before AppInitializer below touches classes in secondary dex files; a
            // failure is logged, not rethrown.
            MultiDex.install(context);
        } catch (Exception e) {
            UiLogger.logErrorWithTag("installMultiDex", MLogHelper.safeMessage(e));
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        UiLogger.logLink(" installMultiDex(base); start");
        installMultiDex2(base);
        UiLogger.logLink(" installMultiDex(base); end");
        AppInitializer.onAttachBaseContext(this);
    }

    public void initCore() {
        AppInitializer.initSdk(this);
    }

    public final boolean isSubProcess() {
        String processName = AppInfo.getProcessName(this);
        UiLogger.logLink("VE, Application init pre " + processName);
        // Android names extra processes "<package>:<suffix>", e.g. "com.example:push", so a colon
        // marks a sub-process.
        if (processName != null && processName.contains(":")) {
            return true;
        }
        String packageName = this.getPackageName();
        String pidProcessName = getProcessName(Process.myPid());
        // The process name read from /proc must equal the package name exactly; an unreadable name
        // also counts as a sub-process.
        if (pidProcessName == null || !pidProcessName.equals(packageName)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in every process, before the sub-process check.
        if (StartupFlags.initialized) {
            installCrashWoodpecker(this);
        }

        if (isSubProcess()) {
            return;
        }
        AppInitializer.onCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppInitializer.onStartup(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader2.get(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // UI_HIDDEN means the app's UI left the screen, so the whole memory cache is dropped;
        // trimMemory still runs for every level afterwards.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            ImageLoader2.get(this).clearMemory();
        }
        ImageLoader2.get(this).trimMemory(level);
    }

}
