package com.pelvovik.mvp.model;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cylerix.core.VirtualVideo;
import com.cylerix.model.AnimInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.http.HttpUtils;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the clip animations of one type for the animation panel: typeUrl lists the types (each
 * with its id and type, 1 in, 2 out, 3 group), dataUrl the animations of the type whose id it is
 * given as category_id. Both answer in the server's list form, {"data": {"list": [...]}}.
 */
public class AnimationModel {
    public interface CallBackData {
        void onData(ArrayList<AnimInfo> animInfos, int id);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String typeUrl;
    private String dataUrl;
    private CallBackData callBack;

    public AnimationModel(Context context) {
    }

    public void initNewAnim(String typeUrl, String dataUrl, CallBackData callBack) {
        this.typeUrl = typeUrl;
        this.dataUrl = dataUrl;
        this.callBack = callBack;
    }

    /**
     * Answers on the main thread with the animations of that type, or null when there are no
     * urls, the type is not listed or a request fails.
     */
    public void getAnim(final int animType) {
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            callBack.onData(null, animType);
            return;
        }
        new Thread(() -> {
            ArrayList<AnimInfo> animInfos = null;
            try {
                for (JsonElement type : list(typeUrl)) {
                    if (type.getAsJsonObject().get("type").getAsInt() == animType) {
                        String url = Uri.parse(dataUrl).buildUpon()
                                .appendQueryParameter("category_id", type.getAsJsonObject().get("id").getAsString()).build().toString();
                        animInfos = new ArrayList<>(Arrays.asList(new Gson().fromJson(list(url), AnimInfo[].class)));
                        for (AnimInfo info : animInfos) {
                            info.setDownloaded(new File(info.getLocalFilePath()).exists());
                        }
                        break;
                    }
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            final ArrayList<AnimInfo> result = animInfos;
            mainHandler.post(() -> callBack.onData(result, animType));
        }).start();
    }

    private static JsonArray list(String url) throws IOException {
        try (Response response = HttpUtils.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonArray("list");
        }
    }

    /**
     * The program's engine keeps no registry of animations, so one that has to be registered
     * first (id -1) is never registered and is not applied.
     */
    public boolean registered(Context context, AnimInfo anim, VirtualVideo editor) {
        return false;
    }
}
