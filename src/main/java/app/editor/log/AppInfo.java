/*
 * Reads and caches this package's version code and name, and offers small platform lookups: the
 * application context, the current process name, and whether a package is installed. The two
 * version fields are a process-wide cache. Once a load stores a value, later calls return it
 * without asking the package manager again.
 */
package app.editor.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * <p>App info</p>
 */
public class AppInfo {

    /**
     * Starts empty so that the isEmpty check in loadVersionName triggers the first lookup. It
     * stays empty if the package reports no name.
     */
    public static String versionName = "";
    public static int versionCode;

    public static int loadVersionCode(Context context) {
        // Zero means not yet loaded. A reported code of zero is never stored, so in that case the
        // lookup repeats on every call.
        if (versionCode != 0) return versionCode;

        try {
            if (context != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (packageInfo.versionCode != 0) versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String loadVersionName(Context context) {
        try {
            if (TextUtils.isEmpty(versionName)) {
                // Unlike loadVersionCode, there is no null check on context here. A null context
                // throws inside the try, the Throwable is printed, and the cached value, empty at
                // first, is returned.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (!TextUtils.isEmpty(packageInfo.versionName))
                    versionName = packageInfo.versionName;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static Context getAppContext(Context context) {
        Context appContext = null;
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        // Falls back to the given context when it has no application context, and returns null for
        // a null input.
        if (appContext != null) {
            return appContext;
        }

        return context;
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;

        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Linear scan for the entry whose pid is this process's. The result stays null if
            // nothing matches, and also if the lookup throws, including when the process list is
            // null.
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

                if (appProcess != null) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                        break;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;

    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            // 8192: also match packages that are uninstalled but keep their data
            context.getPackageManager().getApplicationInfo(packageName, 8192);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
