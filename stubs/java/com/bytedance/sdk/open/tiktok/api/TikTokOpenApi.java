// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok), which Maven Central does not serve:
// shares files through the installed TikTok app and reads the answer it sends back to the
// caller's entry (extras ERROR_CODE and TYPE).
package com.bytedance.sdk.open.tiktok.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bytedance.sdk.open.tiktok.base.ImageObject;
import com.bytedance.sdk.open.tiktok.base.VideoObject;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.share.Share;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares through a plain ACTION_SEND_MULTIPLE intent holding file Uris, sent to the first
 * installed package of PACKAGES, with the hashtags joined by spaces as EXTRA_TEXT. share returns
 * false and starts nothing when no package, media content or path is found. handleIntent accepts
 * only type 4 answers and reads the error code from tiktok.error_code, using -1 when it is absent.
 */
public class TikTokOpenApi {
    public static final String[] PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};
    public static final String EXTRA_TYPE = "tiktok.type";
    public static final String EXTRA_ERROR_CODE = "tiktok.error_code";
    public static final String EXTRA_CALLER = "tiktok.caller_local_entry";
    private final Context context;

    public TikTokOpenApi(Context context) {
        this.context = context;
    }

    private String installedPackage() {
        for (String p : PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(p, 0);
                return p;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    public boolean isAppInstalled() {
        return installedPackage() != null;
    }

    public boolean share(Share.Request request) {
        String pkg = installedPackage();
        if (pkg == null || request.mMediaContent == null) {
            return false;
        }
        Object media = request.mMediaContent.mMediaObject;
        ArrayList<String> paths = media instanceof VideoObject ? ((VideoObject) media).mVideoPaths
                : media instanceof ImageObject ? ((ImageObject) media).mImagePaths : null;
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(pkg);
        intent.setType(media instanceof VideoObject ? "video/*" : "image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        if (request.mHashTagList != null) {
            intent.putExtra(Intent.EXTRA_TEXT, String.join(" ", request.mHashTagList));
        }
        if (request.extras != null) {
            intent.putExtras(request.extras);
        }
        if (request.callerLocalEntry != null) {
            intent.putExtra(EXTRA_CALLER, new ComponentName(context.getPackageName(), request.callerLocalEntry).flattenToString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        if (intent.getIntExtra(EXTRA_TYPE, 0) == Share.TYPE) {
            Share.Response response = new Share.Response();
            response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
            handler.onResp(response);
            return true;
        }
        handler.onErrorIntent(intent);
        return false;
    }
}
