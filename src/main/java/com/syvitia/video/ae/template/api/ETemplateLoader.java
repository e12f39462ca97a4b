/*
 * Loads an After Effects–style template from a config file and an images folder, passing the
 * result to a listener as an ETemplateInfo that wraps the loaded LottieDrawable. Paths come either
 * straight from the caller or from a template directory. An optional JSON object can be supplied
 * first with setConfigJsonObject, then load runs the actual work through TemplateLoader2 and turns
 * its callbacks into listener calls.
 */
package com.syvitia.video.ae.template.api;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.lottie.LottieDrawable;
import com.syvitia.video.ae.template.TemplateLoader2;
import com.syvitia.video.ae.template.api.listener.ETemplateLoadListener;
import com.syvitia.video.ae.template.api.model.ETemplateInfo;

import java.io.File;

import org.json.JSONObject;

/**
 * 加载模板，返回模板信息
 */
public class ETemplateLoader {
    private static final String configFileName = "config.json";
    private static final String imagesDirName = "images";
    private final String configPath;
    private final String imagesPath;

    private JSONObject configJsonObject;

    public ETemplateLoader(String configPath, String imagesPath) {
        this.configPath = configPath;
        this.imagesPath = imagesPath;
    }

    /**
     * When templateDir is empty, does not exist or is not a directory, both paths stay null;
     * otherwise they point at config.json and images inside it, whether or not those exist.
     */
    public ETemplateLoader(String templateDir) {
        String cfgPathTemp = null;
        String imgPathTemp = null;
        if (!TextUtils.isEmpty(templateDir)) {
            File tdir = new File(templateDir);
            if (tdir.exists() && tdir.isDirectory()) {
                File configFile = new File(tdir, configFileName);
                cfgPathTemp = configFile.getAbsolutePath();
                File imagesDir = new File(tdir, imagesDirName);
                imgPathTemp = imagesDir.getAbsolutePath();
            }
        }
        this.configPath = cfgPathTemp;
        this.imagesPath = imgPathTemp;
    }

    /**
     * Returns this for chaining; load reads the field when it is called, so this must come first
     * to take effect, and it may stay null.
     */
    public ETemplateLoader setConfigJsonObject(JSONObject configJsonObject) {
        this.configJsonObject = configJsonObject;
        return this;
    }

    public void load(Context context, ETemplateLoadListener loadListener) {
        // Each call builds a fresh TemplateLoader2, so repeated loads share nothing but the paths
        // and JSON object.
        TemplateLoader2 templateLoader = new TemplateLoader2(configPath, imagesPath);
        templateLoader.setJsonData(configJsonObject);
        templateLoader.load(context, new TemplateLoader2.LoadCallback() {
            @Override
            public void onLoadComplete(LottieDrawable lottieDrawable) {
               ETemplateInfo templateInfo = new ETemplateInfo(lottieDrawable);
               // A null listener is allowed; the loaded result is then simply dropped.
               if (loadListener != null) {
                   loadListener.onLoadComplete(templateInfo);
               }
            }

            @Override
            public void onLoadFailed(String msg) {
                if (loadListener != null) {
                    // Failures from this callback are always reported with code 1 plus the
                    // loader's message.
                    loadListener.onLoadFailed(1, msg);
                }
            }
        });
    }

}
