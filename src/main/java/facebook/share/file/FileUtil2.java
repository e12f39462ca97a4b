/*
 * Resolves a shared Uri to a filesystem path. getRealPath() first tries getPathFromUri(), which
 * handles download documents, file Uris, the provider's _data column and known provider path
 * prefixes. If that path does not exist, it falls back by SDK level to a content-resolver,
 * CursorLoader or MediaStore query, and finally to UriPathResolver. Paths that do not exist, or
 * that lie in the app's private data directory, are remapped under the cached external files
 * directory by resolveInAppPath(), which rejects results escaping that base.
 */
package facebook.share.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import app.editor.log.DeviceUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

/**
 * 文件工具
 */

public class FileUtil2 {

    /**
     * Filled lazily by getAppPath(); a value that is empty or contains "null" is fetched again on
     * the next call.
     */
    public static String cachedAppDir;
    /**
     * Searched in order in the decoded Uri; everything after the first match becomes the path.
     * Longer entries must precede shorter ones sharing a prefix, because the loop stops at the
     * first hit.
     */
    public static final String[] pathMarkers = {
            "cn.wps.moffice_eng.fileprovider/external",
            "/files_path",
            "com.huawei.hidisk.fileprovider/root/storage/emulated/0",
            "com.huawei.hidisk.fileprovider",
            "com.netease.newsreader.activity.provider/external_sdcard"
    };

    /**
     * Only the first entry found is stripped, but String.replace removes every occurrence of it.
     */
    public static final String[] pathSuffixesToStrip = {
            "QQBrowser/",
            "my_external_path/"
    };

    /**
     * 从Downloads中获取数据列
     * @param context 上下文
     * @param uri uri路径
     * @return 真实路径
     */
    public static String getDataColumnFromDownloads(Context context, Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            // DocumentsContract exists only from KitKat, so older devices get null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                return null;
            }
            String dataColumn = "_data";
            try {
                String publicDownloads = "content://downloads/public_downloads";
                String id = DocumentsContract.getDocumentId(uri);
                Uri downloads = ContentUris.withAppendedId(Uri.parse(publicDownloads), Long.valueOf(id));

                String[] projections = {dataColumn};
                cursor = context.getContentResolver().query(downloads, projections, null, null, null);
                // Only the first row is read; no row leaves path null.
                if (cursor != null && cursor.moveToFirst()) {
                    //存在
                    int columnIndex = cursor.getColumnIndexOrThrow(dataColumn);
                    path = cursor.getString(columnIndex);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }finally {
            // The outer finally closes the cursor on the early return and after a caught
            // exception.
            if(null != cursor){
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 获取真实路径
     * @param context 上下文
     * @param uri uri路径
     * @param shareProvider 分享路径
     * @return 真实路径
     */
    public static String getRealPath(Context context, Uri uri, String shareProvider){
        String path = null;
        // A null uri returns null without logging.
        if (null == uri) {
            return path;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        path = getPathFromUri(context, uri, shareProvider);
        // The first result is kept only if the file exists; otherwise the version-specific lookup
        // replaces it, even with null.
        if(!FileUtils2.pathExists(path)){
            if (sdkInt < 11) {
                // SDK < 11
                path = getPathFromContentResolver(context, uri);
            } else if (sdkInt < 19) {
                // SDK < 4.4
                path = getPathFromCursorLoader(context, uri);
            }else{
                // SDK >= 4.4
                path = getPathFromMediaStore(context, uri);
            }
            // UriPathResolver is the last resort, tried only when the version-specific lookup
            // returns nothing.
            if (TextUtils.isEmpty(path)) {
                path = UriPathResolver.resolveUriPath(context, uri);
            }
        }
        // A failure is only logged and still returned, so callers must check that the path exists.
        if (TextUtils.isEmpty(path)) {
            UiLogger.logErrorWithTag("FileUtil", "解析uri路径失败:" + uri);
        }
        UiLogger.logDebug("FileUtil", "getRealPathFromURI:" + path);
        return path;
    }

    /**
     * Expects a document id of the form type:id; for example, "image:17" selects _id=17 in the
     * external images table. An id without a colon throws and is caught, returning null.
     */
    public static String getPathFromMediaStore(Context context, Uri uri){
        String path = null;
        try {
            String wholeID = DocumentsContract.getDocumentId(uri);
            String id = wholeID.split(":")[1];

            String[] projections = {MediaStore.Images.Media.DATA};
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] args = {id};
            Cursor cursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, selection, args, null);
            int columnIndex = cursor.getColumnIndex(projections[0]);
            if (cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return path;
    }

    /**
     * loadInBackground() runs the query synchronously on the calling thread. NoClassDefFoundError
     * is caught too, so an absent loader class yields null instead of crashing.
     */
    public static String getPathFromCursorLoader(Context context, final Uri uri) {
        String path = null;
        try{
            String[] projections =  {MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(context, uri, projections, null, null, null);
            Cursor cursor = loader.loadInBackground();
            if (null != cursor) {
                try {
                    // An empty cursor makes getString throw, and the outer catch turns that into a
                    // null result.
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndex(projections[0]));
                } finally {
                    cursor.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (NoClassDefFoundError e){
            e.printStackTrace();
        }
        return path;
    }

    public static String getPathFromContentResolver(Context context, Uri uri){
        String path = null;
        try{
            // The audio DATA constant names the same _data column used by the other lookups.
            String[] projections = {MediaStore.Audio.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projections, null, null, null);
            if(cursor != null) {
                try {
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndex(projections[0]));
                } finally {
                    cursor.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return path;
    }

    public static boolean isEmptyPath(String path){
        // Any path containing the text "null" counts as empty, such as a string built from a null
        // directory.
        return TextUtils.isEmpty(path) || path.contains("null");
    }

    public static String getAppPath(Context context){
        // Returns the cached directory while it is usable; otherwise it fetches the directory
        // again from DeviceUtil.
        if(isEmptyPath(cachedAppDir)){
            cachedAppDir = DeviceUtil.getExternalFilesPath(context);
        }
        return cachedAppDir;
    }

    public static String getPathFromUri(Context context, Uri uri, String shareProvider){
        String path = null;
        // A download document whose lookup fails still continues to the generic lookup below.
        if (isDownloadsDocument(uri)) {
            path = getDataColumnFromDownloads(context, uri);
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }

        Cursor cursor = null;
        try {
            String column = "_data";
            String scheme = uri.getScheme();
            // Non-content schemes return directly: a file Uri gives its path, and any other scheme
            // gives its path prefixed with "_".
            if(!ContentResolver.SCHEME_CONTENT.equals(scheme)){
                if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    return uri.getPath();
                }
                return "_" + uri.getPath();
            }
            try{
                // All columns are queried and _data is read; a missing column throws, and path is
                // set to empty so the string fallbacks run.
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(column);
                    path = cursor.getString(columnIndex);
                }else{
                    path = "";
                }
            }catch(Exception e){
                e.printStackTrace();
                path = "";
            }
            if(TextUtils.isEmpty(path)){
                // The whole Uri is URL-decoded so that percent-encoded provider paths can be
                // matched as text; for example, %2F becomes /.
                String uriPath = URLDecoder.decode(uri.toString(), "UTF-8");
                UiLogger.logDebug("FileUtil", "uriPath:" + uriPath);
                for (String pathMarker : pathMarkers) {
                    if (uriPath.contains(pathMarker)) {
                        String markerContent = uriPath.substring(uriPath.indexOf(pathMarker) + pathMarker.length());
                        if (FileUtils2.pathExists(markerContent) && !isInPrivateDir(context, markerContent)) {
                            return markerContent;
                        } else {
                            return resolveInAppPath(context, markerContent);
                        }
                    }
                }
                // Prefix of this app's own FileProvider plus the share path; with a null
                // shareProvider it is built but not used.
                String packageNameWithProvider = context.getPackageName() + ".fileprovider/" + shareProvider;
                int contentIndex = uriPath.indexOf("content://");
                if(contentIndex != -1){
                    // 去掉"content://"前缀
                    String withoutScheme = uriPath.substring(10);
                    int pathIndex = withoutScheme.indexOf("/");
                    if(pathIndex != -1){
                        String dirPath;
                        // For this app's provider, the authority and share path are removed; for
                        // others, only the authority is dropped. Example:
                        // "<package>.fileprovider/share/a/b.mp4" with shareProvider "share" gives
                        // "/a/b.mp4".
                        if(shareProvider != null && withoutScheme.startsWith(packageNameWithProvider)){
                            dirPath = withoutScheme.replaceAll(packageNameWithProvider, "");
                        }else{
                            dirPath = withoutScheme.substring(pathIndex);
                        }
                        if (!TextUtils.isEmpty(dirPath)) {
                            // Example: "/my_external_path/a.mp4" becomes "/a.mp4".
                            for (String pathSuffixToStrip : pathSuffixesToStrip) {
                                if (dirPath.contains(pathSuffixToStrip)) {
                                    dirPath = dirPath.replace(pathSuffixToStrip, "");
                                    break;
                                }
                            }
                        }
                        // An existing path outside the private data directory is returned as is;
                        // anything else is looked up under the app directory.
                        if (FileUtils2.pathExists(dirPath) && !isInPrivateDir(context, dirPath)) {
                            return dirPath;
                        } else {
                            return resolveInAppPath(context, dirPath);
                        }
                    }
                }
            }
        }catch(Exception e){
            // Any failure here, including a decoding error, returns null rather than a partial
            // path.
            e.printStackTrace();
            return null;
        }finally {
            if(null != cursor) cursor.close();
        }
        // Reached with the non-empty _data value, or with an empty string when no fallback
        // applied.
        return path;
    }



    public static boolean isDownloadsDocument(Uri uri){
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Joins the app directory and a relative path, and returns the join only if its canonical form
     * stays inside the canonical base. Example: base "/sdcard/app" with "/v/a.mp4" gives
     * "/sdcard/app/v/a.mp4", while "/../x" resolves outside the base and gives null.
     */
    private static String resolveInAppPath(Context context, String relativePath) {
        String base = getAppPath(context);
        String candidate = base + relativePath;
        if (null == base) {
            return candidate;
        }
        try {
            String baseCanonical = new File(base).getCanonicalPath();
            String candidateCanonical = new File(candidate).getCanonicalPath();
            // The separator is appended before the prefix test, so a sibling like /sdcard/app2 is
            // not taken as a child of /sdcard/app.
            if (candidateCanonical.equals(baseCanonical)
                    || candidateCanonical.startsWith(baseCanonical.endsWith(File.separator)
                    ? baseCanonical : baseCanonical + File.separator)) {
                return candidate;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A canonicalization failure also gives null.
        return null;
    }

    /**
     * Compares canonical forms with trailing separators, so .. segments and links are resolved and
     * the data directory itself counts as inside. If canonicalization fails, the path is treated
     * as private, which sends callers to resolveInAppPath().
     */
    private static boolean isInPrivateDir(Context context, String path) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            String target = new File(path).getCanonicalPath() + File.separator;
            return target.startsWith(dataDir);
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }
}
