/*
 * Static helpers for sharing from an Android app: opening Facebook and Instagram pages with web
 * fallbacks, sending text or a media file to another app through ACTION_SEND intents or a chooser,
 * and handing media to the Facebook ShareDialog or the TikTok Open API. Device and UI helpers sit
 * alongside them: theme colour lookup, total memory read from /proc/meminfo (which
 * isLowMemoryDevice builds on), installed-package checks, and hiding the soft keyboard when a
 * touch lands outside the focused EditText. No state is kept between calls, and many methods catch
 * exceptions and only print or log them.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.base.ImageObject;
import com.bytedance.sdk.open.tiktok.base.MediaContent;
import com.bytedance.sdk.open.tiktok.base.VideoObject;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import app.resource.StringIds;

/**
 * 分享的一些类
 */
public class ShareUtils {
    public static final String TAG = "a";

    public static String getTag() {
        return ShareUtils.TAG;
    }

    /**
     * Returns the argument unchanged after a null check, so a null value throws
     * NullPointerException inline within an expression.
     */
    public static <T> T requireNonNullValue(final T value) {
        Objects.requireNonNull(value);
        return value;
    }


    /**
     * 获取主题色
     */
    public static @ColorInt
    int getThemeColor(Context context, @AttrRes int attr) {
        // A one-element attribute array makes index 0 of the TypedArray refer to attr; getColor
        // falls back to 0 when the theme leaves it undefined.
        int[] attrs = {attr};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        int color = ta.getColor(0, 0);
        // The colour is copied out before recycle because the TypedArray must not be read once it
        // is returned to the pool.
        ta.recycle();
        return color;
    }

    /**
     * 获取主题色，可传入默认色
     */
    public static @ColorInt
    int getThemeColorOrDefault(Context context, @AttrRes int attr, @ColorInt int def) {
        // Starting from def means any exception from the theme lookup, such as a value that cannot
        // be read as a colour, still returns def.
        int color = def;
        try {
            int[] attrs = {attr};
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
            color = ta.getColor(0, def);
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * @return 总内存	单位:KB
     */
    public static int getMemoryTotalKb(Context context) {
        int memory = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            // Only the first line of /proc/meminfo is read; on Linux it is the MemTotal line, e.g.
            // "MemTotal:  3867132 kB" splits on whitespace into "MemTotal:", "3867132", "kB", so
            // index 1 gives 3867132 kB. An IOException leaves 0.
            String[] arrayOfString = localBufferedReader.readLine().split("\\s+");
            memory = Integer.valueOf(arrayOfString[1]);
            localBufferedReader.close();
        } catch (IOException localIOException) {
        }
        return memory;
    }

    /**
     * 打开facebook
     */
    public static void openFacebookPage(Context context, String pageId) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the Facebook app is absent, sending
            // control to the browser fallback below; a failing startActivity ends up there too.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (versionCode >= 3002850) {
                String uri = "fb://facewebmodal/f?href=https://www.facebook.com/" + pageId;
                intent.setData(Uri.parse(uri));
            } else {
                intent.setData(Uri.parse("fb://page/" + pageId));
            }
            context.startActivity(intent);
            // 如果用户没有安装FaceBook Android客户端
        } catch (Exception e) {
            // This fallback sits outside the try, so if nothing handles the web URL the exception
            // reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/" + pageId + "/")));
        }
    }

    public static void openInstagramProfile(Context context, String packageName) {
        // packageName is appended as the last path segment of both the app and the web URL.
        Uri uri = Uri.parse("http://instagram.com/_u/" + packageName);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Restricting the intent to the Instagram package makes startActivity throw when that app
        // is missing, which switches to the plain web URL with no package set.
        likeIng.setPackage("com.instagram.android");

        try {
            context.startActivity(likeIng);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + packageName)));
        }
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        // Linear scan comparing each installed packageName exactly with pkg; a null or empty list
        // returns false.
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        if (packages == null || packages.isEmpty()) {
            return false;
        }

        for (int i = 0; i < packages.size(); i++) {
            if (pkg.equals(packages.get(i).packageName)) {
                return true;
            }
        }

        return false;
    }

    public static void hideKeyboardOnTouchOutside(Activity activity, MotionEvent ev, List<View> views) {
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }

        // A touch inside any view in the list keeps the keyboard open; a null or empty list
        // exempts nothing.
        if (views != null && !views.isEmpty()) {
            for (int i = 0; i < views.size(); i++) {
                if (isTouchInsideView(views.get(i), ev)) {
                    return;
                }
            }
        }

        View currentView = activity.getCurrentFocus();
        // The keyboard is hidden only when the focused view is an EditText and the touch falls
        // outside it; a true result here also guarantees currentView is non-null for the window
        // token lookup.
        if (isEditTextOutsideTouch(currentView, ev)) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            }
        }

    }

    /**
     * 是否安装了TikTok
     */
    public static boolean isTikTokInstalled(final Context context) {
        try {
            // Any exception while creating the API object or querying it is treated as not
            // installed.
            TikTokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(context);
            return tiktokOpenApi.isAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isLowMemoryDevice(final Context context) {
        // Devices below API 26 always count as low memory. Otherwise the threshold 2 * 1024 * 1024
        // kB is 2,097,152 kB, and a failed /proc/meminfo read returns 0, which also counts as low.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return getMemoryTotalKb(context) <= 2 * 1024 * 1024;
    }

    /**
     * 判断edittext外侧触摸
     */
    public static boolean isEditTextOutsideTouch(View v, MotionEvent ev) {
        // instanceof is already false for null, so the result is true only for an EditText that
        // the touch did not hit.
        if (v != null && v instanceof EditText) {
            return !isTouchInsideView(v, ev);
        }

        return false;
    }

    /**
     * 判断触摸的位置是否在view里面
     */
    public static boolean isTouchInsideView(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }

        // Bounds are the view's window position plus its size, compared with the event's raw
        // coordinates; the inequalities are strict, so with left 100 and width 200 only x strictly
        // between 100 and 300 counts and a touch on an edge is outside.
        int[] leftTop = {0, 0};
        //获取输入框当前的location位置
        view.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        if (event.getRawX() > left && event.getRawX() < right
                && event.getRawY() > top && event.getRawY() < bottom) {
            return true;
        }

        return false;
    }

    /**
     * Returns false on every call; nothing is checked.
     */
    public static boolean isAvailable() {
        return false;
    }

    /**
     * 打开播放
     */
    public static void openMediaFile(Context context, String filePath) {
        try {
            // An empty path, or one for which FileUtils2.pathExists is false, returns without
            // starting anything.
            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            if (!FileUtils2.pathExists(filePath)) {
                return;
            }

            boolean isGif = filePath.endsWith(".gif");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            File videoFile = new File(filePath);
            Uri videoUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", videoFile);
            } else {
                videoUri = Uri.fromFile(videoFile);
            }

            // A non-Activity context can only start an activity in a new task; CLEAR_TASK also
            // clears any existing task of the target before it starts.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // Grants the receiving viewer temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (!isGif) {
                intent.setDataAndType(videoUri, "video/*");
            } else {
                intent.setDataAndType(videoUri, "image/*");
            }

            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareText(Context context, String pkg, String message, String appName) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        try {

            UiLogger.logError("share 1");

            // Installs a VM policy built from a fresh builder, which replaces any VM policy set
            // earlier in the process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }

            //创建分享的Intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");

            //设置分享文本内容
            shareIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + appName);

            //设置分享列表的标题，并且每次都显示分享列表
            if (TextUtils.isEmpty(pkg)) {
                // With no pkg the system chooser appears every time; with a pkg the intent goes
                // straight to it, and if that package has no matching activity the exception is
                // caught and logged.
                context.startActivity(Intent.createChooser(shareIntent, context.getString(StringIds.share)));
            } else {
                shareIntent.setPackage(pkg);
                context.startActivity(shareIntent);
            }

            UiLogger.logError("share 2");

        } catch (Exception e) {
            e.printStackTrace();
            UiLogger.logError("share " + e.getMessage());
        }
    }

    public static CallbackManager shareToFacebook(Activity activity, @Nullable String path, String pkgName, boolean isVideo, FacebookCallback callback) {
        //创建facebook回调管理
        CallbackManager callbackManager = CallbackManager.Factory.create();
        if (path == null) {
            return callbackManager;
        }
        Uri uri = Uri.fromFile(new File(path));
        //创建分享的内容;同时设置多媒体文件,不支持同时分享视频和图片
        ShareContent content;
        if (isVideo) {
            ShareVideo shareVideo = new ShareVideo.Builder()
                    .setLocalUrl(uri)
                    .build();

            content = new ShareVideoContent.Builder()
                    .setVideo(shareVideo)
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(pkgName).build())
                    .build();
        } else {
            SharePhoto sharePhoto = new SharePhoto.Builder().setImageUrl(uri).build();
            content = new SharePhotoContent.Builder()
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(pkgName).build())
                    .addPhoto(sharePhoto)
                    .build();
        }

        //为回调管理设置回调函数
        FacebookDialogBase<ShareContent, Sharer.Result> shareDialog = new ShareDialog(activity);
        // The callback is registered before show so the dialog's result is routed through
        // callbackManager.
        shareDialog.registerCallback(callbackManager, callback);
        shareDialog.show(content);
        return callbackManager;
    }

    public static void shareLinkToFacebook(Activity activity, String url, String title, String description) {
        // The hashtag is description, a space, then title: "Fun" and "Trip" give "Fun Trip".
        ShareContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setShareHashtag(new ShareHashtag.Builder().setHashtag(description + " " + title).build())
                .build();

        //为回调管理设置回调函数
        FacebookDialogBase<ShareContent, Sharer.Result> shareDialog = new ShareDialog(activity);
        // Each callback only writes to the log under getTag().
        shareDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i(getTag(), "onSuccess");
            }

            @Override
            public void onCancel() {
                Log.i(getTag(), "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(getTag(), "onError" + error.toString());
            }
        });
        shareDialog.show(content);
    }

    /**
     * 分享视频到Tik-Tok
     *
     * @param path
     * @param hashBag
     * @param isVideo 为 true 时分享视频，否则分享图片
     */
    public static void shareToTikTok(final Context context, final String path, final ArrayList<String> hashBag, boolean isVideo) {
        // Same as shareToTikTokWithExtras with null extras.
        ShareUtils.shareToTikTokWithExtras(context, path, hashBag, isVideo, null);
    }

    /**
     * 分享视频到Tik-Tok
     *
     * @param path
     * @param mHashTagList
     * @param isVideo 为 true 时分享视频，否则分享图片
     * @param extras
     */
    public static void shareToTikTokWithExtras(final Context activity, final String path, final ArrayList<String> mHashTagList, final boolean isVideo, final Bundle extras) {
        TikTokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(activity);
        Share.Request request = new Share.Request();
        MediaContent content = new MediaContent();

        // Exactly one path is wrapped in a single-element list, as VideoObject.mVideoPaths or
        // ImageObject.mImagePaths depending on isVideo.
        if (isVideo) {
            VideoObject video = new VideoObject();
            ArrayList<String> value = new ArrayList<>();
            value.add(path);
            video.mVideoPaths = value;
            content.mMediaObject = video;
        } else {
            ImageObject image = new ImageObject();
            ArrayList<String> value = new ArrayList<>();
            value.add(path);
            image.mImagePaths = value;
            content.mMediaObject = image;
        }

        request.mMediaContent = content;
        // The hashtag list and extras are passed through as given, so either may be null.
        request.mHashTagList = mHashTagList;
        request.callerLocalEntry = "com.cylerix.tiktokapi.TikTokEntryActivity";
        request.extras = extras;
        tiktokOpenApi.share(request);
    }

    /**
     * 分享图片或视频
     *
     * @param mContent
     * @param mPkgName
     * @param path
     */
    public static void shareFileChooser(Context mContent, String mPkgName, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        List<LabeledIntent> intents = new ArrayList<>();

        // Same VM policy replacement as in shareText.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_TEXT, mContent.getString(StringIds.icon_dialog_share_message));
            // The stream is a content URI from a fixed FileProvider authority; a file outside that
            // provider's paths makes getUriForFile throw, which the catch only prints.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContent, "com.cylerix.android.videoeditor.fileprovider", file));
            String type = (path.toLowerCase().endsWith(".mp4") ?
                    "video/*" : "image/*");
            shareIntent.setType(type);

            if (TextUtils.isEmpty(mPkgName)) {
                // With no target package, one explicit intent is built per resolving activity,
                // skipping the app's own package. Each intent carries both the text and the
                // stream, and grants the chosen app read access to it.
                PackageManager pm = mContent.getPackageManager();
                List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType(type);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        ActivityInfo activityInfo = info.activityInfo;
                        // contains, not equals, so any package whose name includes that string is
                        // skipped as well.
                        if (!activityInfo.packageName.contains("com.cylerix.android.videoeditor")) {
                            intent.putExtra(Intent.EXTRA_TEXT, mContent.getString(StringIds.icon_dialog_share_message));
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContent, "com.cylerix.android.videoeditor.fileprovider", file));
                            intent.setPackage(activityInfo.packageName);
                            intent.setClassName(activityInfo.packageName, activityInfo.name);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Each entry takes the resolver's label and icon so the chooser lists
                            // it like the target app.
                            intents.add(new LabeledIntent(intent, activityInfo.packageName, info.loadLabel(pm), info.icon));
                        }
                    }
                    // If only excluded packages resolved, nothing is shown.
                    if (intents.isEmpty()) return;
                    // The first labeled intent becomes the chooser's base target and the rest go
                    // in EXTRA_INITIAL_INTENTS; e.g. three resolvers, one of them excluded, give
                    // one base intent plus one initial intent.
                    Intent chooserIntent = Intent.createChooser(intents.remove(0), mContent.getString(StringIds.share));
                    if (chooserIntent != null) {
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
                        mContent.startActivity(chooserIntent);
                    }
                }
            } else {
                // With a pkg the original intent goes straight to that app with read permission on
                // the URI, and no chooser appears.
                shareIntent.setPackage(mPkgName);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContent.startActivity(shareIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
