/*
 * Loads Typeface objects from files or assets and keeps them in one static map keyed by the path
 * string, so each font is created once.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

public class FontCache {
    public static HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * On failure returns null and caches nothing, so a later call retries.
     */
    public static Typeface loadFromFile(String path) {
        Typeface typeface = cache.get(path);

        if (typeface == null) {
            try {
                File file = new File(path);

                file.exists();

                typeface = Typeface.createFromFile(file);
            } catch (Exception e) {
                return null;
            }

            cache.put(path, typeface);
        }

        return typeface;
    }

    /**
     * Shares the map with loadFromFile, so equal path strings return the same cached Typeface.
     */
    public static Typeface loadFromAsset(String assetFontPath, Context context) {
        Typeface typeface = cache.get(assetFontPath);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetFontPath);
            } catch (Exception e) {
                return null;
            }

            cache.put(assetFontPath, typeface);
        }

        return typeface;
    }
}
