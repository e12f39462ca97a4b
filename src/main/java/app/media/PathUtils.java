/*
 * Computes every working path from one root folder and creates the folders as it goes. The getters
 * build strings from getRootPath, and most of them call mkdirs before returning. Names come from
 * fixed folder names, from a hash of a url or path, or from a timestamp plus a random number.
 * rootDir and saveDir are the only state, kept in static fields for the whole process. init,
 * setRootDir and setWorkDir must run before the first getter if the root is to differ from the
 * default, because getRootPath fixes the default on first use.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * The app's working folders. All hang under one root (the app's storage/VideoEditor unless init,
 * setRootDir or setWorkDir name another); each getter makes its folder when missing.
 */
public final class PathUtils {

    /**
     * Stays null until it is set or until getRootPath first computes the default. setRootDir(null)
     * clears it, so the next getter recomputes the default.
     */
    private static String rootDir;
    /**
     * Only resolveSaveDir sets this field, and nothing clears it afterwards.
     */
    private static String saveDir;

    public static void init(Context context, String directory) {
        AppContext.ensureInit(context);
        // An empty or null directory keeps the current root. The ensureInit call above still runs,
        // so AppContext can compute the default root later.
        if (!TextUtils.isEmpty(directory)) {
            rootDir = directory;
        }
    }

    public static void setRootDir(Context context, File dir) {
        AppContext.ensureInit(context);
        rootDir = dir != null ? dir.getAbsolutePath() : null;
    }

    public static void setWorkDir(Context context, String dir) {
        init(context, dir);
    }

    public static String getRootPath() {
        // The default is computed once and then kept. For example, with external storage mounted
        // it is the external files folder plus /VideoEditor.
        if (TextUtils.isEmpty(rootDir)) {
            rootDir = new File(AppContext.getStorageDir(), "VideoEditor").getAbsolutePath();
        }
        // The result of mkdirs is ignored, so the path is returned even when the folder could not
        // be made.
        return createDir(rootDir);
    }

    public static String getStoragePath() {
        return getRootPath();
    }

    public static String getBasePath() {
        return getRootPath();
    }

    public static String createDir(String path) {
        new File(path).mkdirs();
        return path;
    }

    public static void createDir(File dir) {
        dir.mkdirs();
    }

    public static void createDirs(File dir) {
        dir.mkdirs();
    }

    private static String dir(String name) {
        // For example, getTempDir returns root + "/temp", and that folder is created on each call.
        return createDir(getRootPath() + "/" + name);
    }

    /** A name that does not repeat within this run. */
    private static String unique(String prefix) {
        // Gives, for a prefix "video", video_<current ms>_<0..99999>. The random part guards
        // against two calls in the same millisecond.
        return prefix + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 100000);
    }

    private static String dotted(String ext) {
        // "png" becomes ".png", ".png" stays as it is, and both null and "" become "". So a caller
        // passing an extension with or without its dot gets one dot.
        return TextUtils.isEmpty(ext) || ext.startsWith(".") ? (ext == null ? "" : ext) : "." + ext;
    }

    private static String hashName(String s) {
        // The hash can be negative, giving a name such as "-42". A null string maps to "0".
        return String.valueOf(s == null ? 0 : s.hashCode());
    }

    public static String getTempDir() { return dir("temp"); }
    public static String getCacheDir() { return dir("cache"); }
    public static String getDownloadDir() { return dir("download"); }
    public static String getDownloadPath() { return getDownloadDir(); }
    public static String getRecordDir() { return dir("record"); }
    public static String getMusicDir() { return dir("music"); }
    public static String getFontDir() { return dir("font"); }
    public static String getFontDirPath() { return getFontDir(); }
    public static String getFontPath() { return getFontDir(); }
    public static String getStyleDir() { return dir("style"); }
    public static String getCaptionStyleDir() { return dir("captionStyle"); }
    public static String getMacaronDir() { return dir("macaron"); }
    /**
     * mkdirs also makes any missing parent, so this call alone creates both macaron and
     * macaron/default.
     */
    public static String getMacaronDefaultDir() { return dir("macaron/default"); }
    public static String getOldMacaronDir() { return dir("Macaron"); }
    public static String getUnzipDir() { return dir("unzip"); }
    public static String getTransferDir() { return dir("transfer"); }
    public static String getStickerDir() { return dir("sticker"); }
    public static String getCaptionDir() { return dir("caption"); }
    public static String getMaterialDir() { return dir("material"); }
    public static String getMaterialPath() { return getMaterialDir(); }
    public static String getFilterDir() { return dir("filter"); }
    public static String getFilterPath() { return getFilterDir(); }
    public static String getEffectDir() { return dir("effect"); }
    public static String getBackgroundDir() { return dir("background"); }
    public static String getTransitionDir() { return dir("transition"); }
    public static String getExtractDir() { return dir("extract"); }
    public static String getImageDir() { return dir("image"); }
    public static String getOutputDir() { return dir("output"); }
    public static String getGooglePhotoDir() { return dir("googlePhoto"); }
    public static String getGooglePhotoPath() { return getGooglePhotoDir(); }
    public static String getCachePath() { return getCacheDir(); }

    /** Where finished works go: the folder set by resolveSaveDir, else root/save. */
    public static String getSavePath() {
        // A custom save folder is used as given, and it is created when it is missing.
        return TextUtils.isEmpty(saveDir) ? dir("save") : createDir(saveDir);
    }

    public static String resolveSaveDir(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            // An empty dir keeps the previously resolved folder. The return value is always the
            // folder now in use.
            saveDir = dir;
        }
        return getSavePath();
    }

    /**
     * Unlike parentDir, this does create root/cache/<hash of url>, so the download folder exists
     * before anything is written into it.
     */
    public static String getCacheDir(String url) { return createDir(parentDir(url)); }
    public static String getCachePath(String url) { return getCacheDir(url); }
    public static String getUrlDir(String url) { return getCacheDir(url); }
    public static String getGifDir(String key) { return dir("gif/" + hashName(key)); }
    public static String getGifFrameDir(String key) { return dir("gif/" + hashName(key) + "/frames"); }

    /** The gif folder, or the file for key in it. */
    public static String getGifPath(String key) {
        // For a non-null key, only the gif folder is created. The returned file path itself is not
        // created.
        return key == null ? dir("gif") : dir("gif") + "/" + hashName(key) + ".gif";
    }

    public static String getConvertedGifPath(String mediaPath) { return dir("gif") + "/" + hashName(mediaPath) + ".mp4"; }
    public static String getLocalPathForUrl(String url) { return getGifFrameDir(url); }
    /**
     * Returns root/unzip/<hash of zipPath> without making that folder; getUnzipDir makes only its
     * parent.
     */
    public static String getUnzipPath(String zipPath) { return dir("unzip") + "/" + hashName(zipPath); }
    /**
     * name is used as given, so calling twice with the same name gives the same file.
     */
    public static String getCompressVideoPath(String name) { return dir("compress") + "/" + name + ".mp4"; }
    public static String getWaveFilePath(String audioPath) { return dir("wave") + "/" + hashName(audioPath); }
    public static String getWaveDataPath(String audioPath) { return dir("wave") + "/" + hashName(audioPath) + ".data"; }
    public static String getWavePointPath(String audioPath) { return dir("wave") + "/" + hashName(audioPath) + ".point"; }

    /**
     * For example, ("cover_5", "jpg") gives root/temp/cover_5.jpg. The temp folder is created, but
     * the file is not.
     */
    public static String getTempPath(String name, String ext) { return getTempDir() + "/" + name + dotted(ext); }
    public static String getTempFilePath(String name, String ext) { return getTempPath(name, ext); }
    public static String getCacheFilePath(String name, String ext) { return getCacheDir() + "/" + name + dotted(ext); }
    public static String buildTempPath(String name, String ext) { return getTempPath(name, ext); }
    public static String createTempPath(String prefix, String ext) { return getTempPath(unique(prefix), ext); }
    public static String createTempFilePath(String prefix, String ext) { return createTempPath(prefix, ext); }

    public static String getTempImagePath(int key, boolean png) {
        return getTempPath("image_" + key, png ? "png" : "jpg");
    }

    public static String getFilePath(String dir, String name, String ext) {
        // dir is created first, even when it lies outside the root.
        return createDir(dir) + "/" + name + dotted(ext);
    }

    public static String createPath(String dir, String prefix, String ext) {
        return getFilePath(dir, unique(prefix), ext);
    }

    /** A new folder for one draft's files. */
    public static String buildPath(String name) { return dir("draft/" + name); }

    public static String createVideoPath(String dir) { return createPath(dir, "video", "mp4"); }
    /**
     * Each call gets a new, unique name in the current save folder.
     */
    public static String createGifPath(String videoPath) { return createPath(getSavePath(), "gif", "gif"); }
    /**
     * Two calls with the same time and the same png flag give the same path.
     */
    public static String createImagePath(long time, boolean png) { return getFilePath(dir("image"), "image_" + time, png ? "png" : "jpg"); }
    public static String newPicturePath() { return createPath(getImageDir(), "picture", "jpg"); }
    public static String getImageSavePath() { return newPicturePath(); }
    public static String getPictureSavePath() { return newPicturePath(); }

    /**
     * Uses the recordings folder, which is separate from the record folder that the two methods
     * below use.
     */
    public static String getRecordPath(String ext) { return createPath(dir("recordings"), "record", ext); }
    public static String getRecordPathWithName(String name, String ext) { return getFilePath(getRecordDir(), name, ext); }
    public static String getRecordTempPath(String name, String ext) { return getFilePath(dir("record/temp"), name, ext); }

    /** The last segment of a path or url. */
    public static String fileName(String url) {
        String s = url == null ? "" : url;
        // The query is cut first, so "a/b.png?v=1" becomes "b.png".
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        // With no slash, lastIndexOf gives -1 and the whole string is kept. A trailing slash gives
        // "".
        return s.substring(s.lastIndexOf('/') + 1);
    }

    /** The folder of a url's download (getUrlDir's), not made here: it exists once the url has been downloaded. */
    public static String parentDir(String url) {
        // Calling getRootPath here creates the root folder, even though the url's own folder is
        // not made.
        return getRootPath() + "/cache/" + hashName(url);
    }

    /** The extension with its dot (".png"), or "" when there is none. */
    public static String getExtension(String path) {
        String name = fileName(path);
        int dot = name.lastIndexOf('.');
        // "a/b.tar.gz" gives ".gz", "dir.v2/file" gives "" because only the last segment is
        // searched, and ".hidden" gives ".hidden".
        return dot < 0 ? "" : name.substring(dot);
    }
}
