/*
 * Loads drawables from an external APK plugin when it has one with the same entry name, and
 * otherwise from the app's own resources. loadPlugin must run first: it records the host Resources
 * and builds plugin Resources over an AssetManager pointed at the archive. getDrawable then maps
 * each host id to its entry name and looks that name up in the plugin package.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.File;
import java.lang.reflect.Method;

public class ResourceLoader {
    public static ResourceLoader instance = new ResourceLoader();
    public Resources pluginResources;
    public String pluginPackageName;
    public Resources hostResources;

    public static ResourceLoader getInstance() {
        return instance;
    }

    /**
     * Returns null for id 0, or before loadPlugin has set hostResources. For example, a host id
     * named ic_back is looked up as drawable ic_back in the plugin package and, if found there, is
     * loaded from the plugin.
     */
    public Drawable getDrawable(int resid) {
        Drawable d = null;
        if (0 != resid && null != hostResources) {
            if (null != pluginResources) {
                String resName = hostResources.getResourceEntryName(resid);
                try {
                    int id = pluginResources.getIdentifier(resName, "drawable", pluginPackageName);
                    if (0 != id) {
                        d = loadDrawable(pluginResources, id);
                        if (null == d) {
                            d = loadDrawable(hostResources, resid);
                        }

                        // Returning here skips the host load below; a plugin id of 0, or a
                        // NotFoundException, falls through to the host load instead.
                        return d;
                    }
                } catch (Resources.NotFoundException e) {
                    // fall back to the host resources
                }
            }

            d = loadDrawable(hostResources, resid);
        }

        return d;
    }

    public final Drawable loadDrawable(Resources res, @DrawableRes int resid) {
        Drawable d;
        try {
            // Below API 22 the single-argument call is used; from 22 on, the overload with a null
            // theme is used.
            if (Build.VERSION.SDK_INT < 22) {
                d = res.getDrawable(resid);
            } else {
                d = res.getDrawable(resid, null);
            }
        } catch (Resources.NotFoundException e) {
            // A drawable the regular call cannot find is retried as a vector drawable.
            d = VectorDrawableCompat.create(res, resid, null);
        }

        return d;
    }

    public void loadPlugin(Context context, String pluginPath) {
        // Set before any early return, so getDrawable serves host drawables even when no plugin
        // path is given or the file is missing.
        hostResources = context.getApplicationContext().getResources();

        try {
            if (TextUtils.isEmpty(pluginPath)) {
                return;
            }

            File pluginFile = new File(pluginPath);
            if (!pluginFile.exists()) {
                return;
            }

            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(pluginPath, 1);
            if (null != info) {
                pluginPackageName = info.packageName;
            }

            AssetManager assetManager = (AssetManager) AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, pluginPath);
            Resources superRes = context.getResources();
            // Reuses the display metrics and configuration of the context so plugin qualifiers
            // resolve the same way as the host's. On any failure the exception is printed and
            // pluginResources keeps its previous value.
            pluginResources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
