/*
 * Resolves and caches the app's folder layout under an external-files root, and offers file
 * helpers for recursive deletion, text reading, name parsing, drawable rasterising and media-store
 * removal. The root comes from appContext through DeviceUtil, so setAppContext has to run before
 * any getter that reaches getRootPath or the home background paths. getVideoEditorDir builds on
 * getRootPath, and most cached folder getters build on getVideoEditorDir. getCameraSavePath, when
 * read permission is granted and the remote flag is on, sets routeCollectStarted and runs
 * postLogPath in the background. postLogPath writes the stored camera path to a temp file and
 * uploads it; success stores a completion flag, and failure clears routeCollectStarted so a later
 * call can retry.
 */
package com.cylerix.core.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.permission2.PermissionManager;
import app.editor.log.DeviceUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.module.ConfigService;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import bolts.Task;

public class FileUtil {
    public static String cameraFolderName = "Camera";
    /**
     * Cached root. It is rebuilt on the next getRootPath call while it is null, empty or contains
     * "null".
     */
    public static String rootPath;
    public static String tempFolder;
    public static String videoEditorDir;
    public static String imagesCacheDir;
    public static String videoDir;
    public static String localLogDir;
    public static String uiLogDir;
    public static String tempCacheDir;
    public static String logFilePath;
    /**
     * getRootPath passes this to DeviceUtil, and the home background getters dereference it, so it
     * must be set through setAppContext first.
     */
    public static Context appContext;
    public static boolean sdkFlag = false;

    /**
     * 获取相机文件夹路径
     */
    public static String getCameraDir(Context context) {
        // Resolves to DCIM/Camera on shared external storage; neither the context argument nor the
        // cameraFolderName field affects the result.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .getAbsolutePath();
    }


    public static boolean isBlankOrNull(String path) {
        // Any path containing "null" also counts as blank, so a path built by string concatenation
        // from a null root, such as "null/VideoEditor", is treated as unset and rebuilt by the
        // lazy getters.
        return TextUtils.isEmpty(path) || path.contains("null");
    }

    public static void postLogPath(Context context) {
        // Once an upload has succeeded, the callback stores this flag and every later call returns
        // here.
        if (ConfigMng.getInstance().getBoolean("getExportPath_post_complete", false)) {
            return;
        }
        String cameraPath = ConfigMng.getInstance().getString("CAMERA_SAVE_PATHS", null);
        // Nothing to upload when no camera path has been stored under this key.
        if (TextUtils.isEmpty(cameraPath)) {
            return;
        }

        UiLogger.logDebug("LOG PATH:", cameraPath);
        String savePath = getFilePathRecordPath(context);
        File file = new File(savePath);
        if (!FileUtils2.fileExists(file)) {
            FileUtils2.createDirs(file);
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(savePath);
            // The raw camera path bytes replace the file's contents in the platform default
            // charset; a write error is only printed and the upload below still runs.
            fileOutputStream.write(cameraPath.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The upload is asynchronous, so the outcome is decided only in the callback.
        ConfigService.getInstance().getToolsModule().uploadLog(savePath, new ApiCallback<JsonObject>(new DefaultApiRecycler()) {
            @Override
            public void onResult(int iError, JsonObject object) {
                // Zero means success; the flag is persisted so later calls skip the whole method.
                if (iError == 0) {
                    UiLogger.logError("日記提交成功");
                    ConfigMng.getInstance().putBoolean2("getExportPath_post_complete", true);
                    ConfigMng.getInstance().apply();
                } else {
                    // Any non-zero code clears the started flag, letting the next
                    // getCameraSavePath schedule another attempt.
                    setRouteCollectStarted(false);
                }
            }
        });
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void deleteVideoFile(Context context, String filePath) {
        try {
            ContentResolver mediaResolver = context.getContentResolver();
            mediaResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{filePath});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On API 19 and up only the single path is rescanned; older releases broadcast
        // media-mounted for the whole external storage root instead.
        if (Build.VERSION.SDK_INT >= 19) {
            Environment.getExternalStorageDirectory().toString();
            MediaScannerConnection.scanFile(context, new String[]{filePath},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * While true, getCameraSavePath schedules no further upload; only a failed upload resets it.
     */
    public static boolean routeCollectStarted = false;

    /**
     * Returns its argument so a caller can set the flag and assign the value in one expression.
     */
    public static boolean setRouteCollectStarted(boolean started) {
        routeCollectStarted = started;
        return started;
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        try {
            // Children are deleted before the folder itself because File.delete fails on a folder
            // that still has entries; any exception is printed and the walk stops at that level.
            if (!file.isFile() && file.list() != null && file.list().length > 0) {
                File[] childFiles = file.listFiles();

                if (childFiles != null && file.length() > 0) {
                    for (File f : childFiles) {
                        deleteRecursively(f);
                    }
                }
            }

            file.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void deletePath(String path) {

        // Null or empty paths are ignored, and a path that does not exist is a no-op in
        // deleteRecursively.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            deleteRecursively(file);
        }
    }


    public static String getAeDir() {

        // Builds root/VideoEditor/ae and creates it on demand on each call.
        String dir = getVideoEditorDir() + "/ae";
        if (!FileUtils2.pathExists(dir)) {
            FileUtils2.createDirsForPath(dir);
        }

        return dir;
    }

    public static Bitmap drawableToBitmap(Context context, @DrawableRes int drawableId) {
        Bitmap bitmap;
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        // A BitmapDrawable hands back its getBitmap result directly; both vector types are drawn
        // at intrinsic size into a new ARGB_8888 bitmap; any other drawable type gives null.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        } else if (drawable instanceof VectorDrawableCompat) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Without bounds a drawable has empty bounds and draws nothing onto the canvas.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }


    /**
     * 读取文本内容
     */
    public static String readFileText(String path) {
        // Returns null for an empty path, a missing file or an IOException, and otherwise decodes
        // the bytes as UTF-8.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(fis);
        }

        return null;
    }

    /**
     * 获取log文本的地址
     */
    public static String getLogTxtPath(Context context) {

        // Gives root/temp/log.txt, which is a different file from getLogFilePath's
        // root/VideoEditor/UILog/log.txt.
        String tempFolderPath = FileUtil.getRootPath() + "/temp";
        FileUtils2.createDirsForPath(tempFolderPath);
        return tempFolderPath + "/log.txt";
    }


    public static String getCameraSavePath(Context context) {
        // Without read permission the upload check is skipped; either way the DCIM/Camera path is
        // returned.
        if (!PermissionManager.getInstance().checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return getCameraDir(context);
        }
        try {
            // The flag is set before the task starts, so repeated calls schedule nothing more
            // until a failed upload clears it; exceptions from the flag lookup are printed and the
            // path is still returned.
            if (!routeCollectStarted) {
                boolean collect_route_flag = ConfigService.getInstance().getToolsModule().isFunctionEnabled("collect_route_flag");
                if (collect_route_flag) {
                    routeCollectStarted = setRouteCollectStarted(true);
                    // postLogPath does file IO and a network call, so it runs on a Bolts
                    // background thread and its result is discarded.
                    Task.callInBackground(() -> {
                        FileUtil.postLogPath(context);
                        return null;
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCameraDir(context);
    }

    public static String getFileExtension(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Takes the suffix from the last dot, dot included: "a/b.mp4" gives ".mp4". It returns
            // null for empty input, no dot, or a trailing dot as in "name.". A dot in a folder
            // segment also counts, so "dir.v2/file" gives ".v2/file".
            int dot = url.lastIndexOf(".");
            if (-1 != dot && dot != url.length() - 1) {
                return url.substring(dot);
            }
        }
        return null;
    }

    public static String getFileNameWithoutExtension(String filePath) {

        // Uses only the last path segment, so "/a.b/c.tar.gz" gives "c.tar". A name without a dot
        // comes back unchanged, and ".nomedia" becomes empty. File's constructor rejects a null
        // path.
        File mFile = new File(filePath);
        String ret = mFile.getName();
        if (ret != null && ret.length() > 0) {
            int dot = ret.lastIndexOf('.');
            if (dot > -1 && dot < (ret.length())) {
                ret = ret.substring(0, dot);
            }
        }
        return ret;
    }


    public static String getHomeBgrFile(String fileName) {

        // Lives under the app's VideoEditor external files folder, not under getRootPath; the
        // homebgrpath parent is created if it is missing, but the file itself is not.
        File file = new File(appContext.getExternalFilesDir("VideoEditor") + "/homebgrpath/" + fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        return file.toString();
    }


    public static String getHomeBgrDir() {

        // Same folder as getHomeBgrFile's parent, but it is not created here.
        File file = new File(appContext.getExternalFilesDir("VideoEditor") + "/homebgrpath/");
        return file.toString();
    }

    public static String getImagesCacheDir() {
        // Cached after the first build; the folder is not created here.
        if (isBlankOrNull(imagesCacheDir)) {
            imagesCacheDir = getVideoEditorDir();
            imagesCacheDir += "/imagesCache";
        }
        return imagesCacheDir;
    }

    public static String getLocalLogDir() {
        // Only the path is cached; ensureLocalLogDir creates the folder.
        if (isBlankOrNull(localLogDir)) {
            localLogDir = getVideoEditorDir();
            localLogDir += "/LocalLog";
        }

        return localLogDir;
    }

    public static String getTempCacheDir() {
        // Resolves to the same root/VideoEditor/temp as getTempFolder, cached in a separate field,
        // and is created only on first resolution.
        if (isBlankOrNull(tempCacheDir)) {
            tempCacheDir = getVideoEditorDir();
            tempCacheDir += "/temp";
            FileUtils2.createDirsForPath(tempCacheDir);
        }
        return tempCacheDir;
    }

    public static String getTempFolder() {
        // Same path as getTempCacheDir; getLogTxtPath and getFilePathRecordPath use root/temp, one
        // level higher.
        if (isBlankOrNull(tempFolder)) {
            tempFolder = getVideoEditorDir();
            tempFolder += "/temp";
            FileUtils2.createDirsForPath(tempFolder);
        }
        return tempFolder;
    }

    public static String getLogFilePath() {
        // Creates UILog only when the path is first resolved; the cached value is returned
        // afterwards without checking that the folder still exists.
        if (isBlankOrNull(logFilePath)) {
            String uiLogDir = ensureUiLogDir();
            logFilePath = uiLogDir + "/log.txt";
        }
        return logFilePath;
    }

    public static String getUiLogDir() {
        // Not created here; ensureUiLogDir creates it.
        if (isBlankOrNull(uiLogDir)) {
            uiLogDir = getVideoEditorDir();
            uiLogDir += "/UILog";
        }
        return uiLogDir;
    }

    public static String getVideoEditorDir() {
        // If getRootPath returns null, this caches "null/VideoEditor", which isBlankOrNull
        // rejects, so the value is rebuilt on the next call.
        if (isBlankOrNull(videoEditorDir)) {
            videoEditorDir = getRootPath();
            videoEditorDir += "/" + "VideoEditor";
        }
        return videoEditorDir;
    }

    public static String getVideoDir() {
        // Only the path is cached; nothing creates the folder here.
        if (isBlankOrNull(videoDir)) {
            videoDir = getVideoEditorDir();
            videoDir += "/video";
        }
        return videoDir;
    }


    /**
     * Content URIs read the DATA column of the provider's first row, and file URIs return their
     * path. Other schemes give "unknown_" plus the path, and a content query with no rows leaves
     * "unknown". Any exception, including a missing DATA column or a null uri, returns null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePath = "unknown";
        Cursor cursor = null;
        try {
            String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // 内容提供者
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                // 文件
                filePath = uri.getPath();
            } else {
                // 未明
                filePath = "unknown_" + uri.getPath();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including the early null return from the
                // catch block.
                cursor.close();
            }
        }
        return filePath;
    }



    public static String getFeedbackTempDir() {
        // Built directly from getRootPath rather than the cached videoEditorDir, and created on
        // each call.
        String tempFeedbackdFolderPath = getRootPath() + "/VideoEditor" + "/feedbacktemp";
        FileUtils2.createDirsForPath(tempFeedbackdFolderPath);
        return tempFeedbackdFolderPath;
    }

    public static String ensureLocalLogDir() {

        // Use this instead of getLocalLogDir when the folder must exist before writing.
        String dir = getLocalLogDir();
        FileUtils2.createDirsForPath(dir);
        return dir;
    }

    public static String ensureUiLogDir() {

        String dir = getUiLogDir();
        FileUtils2.createDirsForPath(dir);
        return dir;
    }

    public static String getRootPath() {
        if (isBlankOrNull(rootPath)) {
            // The result is cached unless it is blank or contains "null".
            rootPath = DeviceUtil.getExternalFilesPath(appContext);
        }
        return rootPath;
    }

    public static String getFilePathRecordPath(Context context) {
        // Gives root/temp/filePath.txt, the file that postLogPath writes and uploads.
        String tempFolderPath = FileUtil.getRootPath() + "/temp";
        FileUtils2.createDirsForPath(tempFolderPath);
        return tempFolderPath + "/" + "filePath.txt";
    }
}
