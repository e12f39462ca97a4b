package com.syvitia.video.ae.template;

import android.content.Context;

import com.cylerix.lottie.LottieComposition;
import com.cylerix.lottie.LottieDrawable;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Loads a template's Lottie composition from its config.json (or from JSON already read) with the
 * images of its images folder, and hands the drawable to the callback.
 */
public class TemplateLoader2 {
    private final String configPath;
    private final String imagesPath;
    private JSONObject jsonData;

    public interface LoadCallback {
        void onLoadComplete(LottieDrawable lottieDrawable);

        void onLoadFailed(String msg);
    }

    public TemplateLoader2(String configPath, String imagesPath) {
        this.configPath = configPath;
        this.imagesPath = imagesPath;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public void load(Context context, LoadCallback callback) {
        try {
            JSONObject json = jsonData;
            if (json == null) {
                json = new JSONObject(new String(Files.readAllBytes(new File(configPath).toPath()), StandardCharsets.UTF_8));
            }
            callback.onLoadComplete(new LottieDrawable(new LottieComposition(json, imagesPath)));
        } catch (Exception e) {
            callback.onLoadFailed(String.valueOf(e.getMessage()));
        }
    }
}
