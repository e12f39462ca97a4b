package app.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The application context for helpers that are not handed one, and the storage roots read from it.
 */
public final class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static void ensureInit(Context ctx) {
        if (context == null) {
            init(ctx);
        }
    }

    /** The context given to init, else the running application. */
    public static Context getContext() {
        if (context == null) {
            try {
                init((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return context;
    }

    public static Context get() {
        return getContext();
    }

    /** The app's external files folder, or its internal one when no external storage is mounted. */
    public static File getStorageDir() {
        Context ctx = getContext();
        File dir = ctx.getExternalFilesDir(null);
        return dir != null ? dir : ctx.getFilesDir();
    }

    public static String getStorageLocation(boolean internal) {
        return internal ? getContext().getFilesDir().getAbsolutePath() : getSdRootPath();
    }

    public static String getSdRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
