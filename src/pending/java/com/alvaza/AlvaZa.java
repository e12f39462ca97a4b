package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.internal.CoreConfig;
import com.alvaza.models.mv.MVData;
import com.alvaza.models.mv.MVItem;
import com.alvaza.models.mv.MVParser;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.helper.ErrorHelper;
import com.alvaza.utils.helper.LibraryLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public final class AlvaZa {

    public static final int DEFAULT_MV_ID = 0;
    private static String TAG = "AlvaZa";
    private static boolean overlap;
    private static boolean initialized;
    /**
     * The default is 1280 * 720 * 4 = 3686400.
     */
    private static int swDecoderArea = 1280 * 720 * 4;
    private static boolean forceSWDecoder;
    private static float globalFilterFeatherX=0.1f;
    private static File pluginKit;
    private static HashMap<String, String> ttfPaths = new HashMap<>();
    private static HashMap<String, Typeface> ttfFaces = new HashMap<>();
    private static LoadLibraryMode loadLibraryMode = LoadLibraryMode.Default;
    private static ArrayList<MVItem> mvList = new ArrayList<>();
    private static int aeImageSizeLimit= 1280;

    private static void reset() {
        if (null != mvList) {
            mvList.clear();
        }
        EnhanceVideoEditor.clearCache(255);
    }

    /**
     * check if app key is valid.
     *
     * @param context Application
     * @return is valid.
     */
    public static boolean checkAppKey(Context context) {
        int result = AlvaZaAuth.enableEditorBase();

        // Only 1 and -1 return false; 0 and any other code are treated as valid.
        if (result == 0) {
            return true;
        } else if (result == 1) {
            Log.e(TAG, "This feature has expired, please contact us!");
            return false;
        } else if (result == -1) {
            Log.e(TAG, "This feature is not yet available!");
            return false;
        }
        return true;
    }

    public static int getAEImageSizeLimit() {
        // The stored value is clamped on read to [720, 4096], so 8000 gives 4096 and 500 gives
        // 720.
        return Math.max(720,Math.min(4096, aeImageSizeLimit));
    }

    /**
     * 根据ID获取特定MV选项
     *
     * @param id mv Id
     * @return MV data, or null
     */
    public static MVData getCurrentMV(int id) {
        // Id 0 is reserved for "no MV" and always returns null, even if a registered item has that
        // id.
        if (DEFAULT_MV_ID == id) {
            return null;
        }
        if (null != mvList) {
            // The flag is needed because tempMv still holds the last element after the loop even
            // when no id matched.
            boolean found = false;
            int size = mvList.size();
            MVItem tempMv = null;
            for (int i = 0; i < size; i++) {
                tempMv = mvList.get(i);
                if (tempMv.getId() == id) {
                    found = true;
                    break;
                }
            }
            if (found && tempMv != null) {
                return tempMv.getMVData();
            }
        }
        return null;
    }

    /**
     * 获取全局滤镜特效
     *
     * @return float: {@link #setGlobalFilterFeatherX(float)}
     */
    public static float getGlobalFilterFeatherX() {
        return globalFilterFeatherX;
    }
    /**
     * 返回当前占位图片路径
     *
     * @return String
     */
    public static String getMediaPlaceHolderPath() {
        return EnhanceVideoEditor.getMediaPlaceHolderPath();
    }

    /**
     * get MimeType
     *
     * @param filePath
     * @return null if do not suppport
     */
    public static String getMimeType(String filePath) {
        return EditorUtils.getMimeType(filePath);
    }

    /**
     * get software decoder use YUV
     *
     * @return Area size
     */
    public static int getSWDecoderArea() {
        return swDecoderArea;
    }

    /**
     * 根据字体名称获取字体路径
     *
     * @param name {@link #registerTTF(String, String)}
     * @return TTF字体路径  or null
     */
    public static String getTTF(String name) {
        if (ttfPaths.containsKey(name)) {
            return ttfPaths.get(name);
        } else {
            return null;
        }
    }
    /**
     * 获取TTF字体
     *
     * @param name 字体文件路径
     * @return 如果获取字体失败, return null
     */
    public static Typeface getTTFace(String name) {
        // Only paths that exist are cached. An empty or missing path returns null without a cache
        // entry, so a later call tries again.
        if (!ttfFaces.containsKey(name)) {
            if (TextUtils.isEmpty(name) || !(new File(name).exists())) {
                return null;
            }
            ttfFaces.put(name, Typeface.createFromFile(name));
            return ttfFaces.get(name);
        }
        return ttfFaces.get(name);
    }
    /**
     * get AlvaZa dynamic libraries version.
     *
     * @return version name
     */
    public static String getVersion() {
        return "1.4.5.16691VESDK_Deluxe";
    }

    public static int getVersionCode() {
        return 145;
    }
    /**
     * @param context           Application context.
     * @param mContext          MavcSDK context.
     * @param appKey            Please contact us to get the key.
     * @param appKeySecret      Please contact us to get the key.
     * @param debugMode         Whether to open the debug mode (for more detailed logs).
     * @throws InitializeException AlvaZa initialize failed exception, if initialize failed.
     */
    public static void initialize(final Context context, final String mContext, final String appKey,
                                  final String appKeySecret, String mDevicePrint, final boolean debugMode) throws InitializeException {
        initialize(context, mContext,appKey,appKeySecret,mDevicePrint,debugMode,false);
    }

    /**
     * @param context           Application context.
     * @param mContext          MavcSDK context.
     * @param appKey            Please contact us to get the key.
     * @param appKeySecret      Please contact us to get the key.
     * @param debugMode         Whether to open the debug mode (for more detailed logs).
     * @param forceSoftwareMode Whether to force the software coder.
     * @throws InitializeException AlvaZa initialize failed exception, if initialize failed.
     */
    public static void initialize(final Context context, final String mContext, final String appKey, final String appKeySecret, String mDevicePrint,
                                  final boolean debugMode,
                                  final boolean forceSoftwareMode) throws InitializeException {
        try {
            Context appContext = context.getApplicationContext();
            CoreUtils.init(appContext);
            // The CPU check comes before the initialized check and returns without throwing. On an
            // unsupported CPU, isInitialized() stays false and no exception tells the caller.
            if (!isSupportCPUArch()) {
                LogUtil.w("Cpu architecture not be supported.");
                return;
            }

            // A repeated call changes nothing, so a new debugMode or forceSoftwareMode value is
            // ignored until the flag is cleared.
            if (isInitialized()) {
                LogUtil.w("AlvaZa be initialized.................");
                return;
            }

            if (TextUtils.isEmpty(appKey)) {
                throw new InitializeException("AlvaZa initialize failed, AppKey invalid");
            }

            RecorderCore.setDebugable(debugMode);
            LogUtil.enableDebug(debugMode);
            LogUtil.setTag(TAG);
            Log.i(TAG, "initialize version:" + getVersion());

            // This must run first, because the next two calls take their cache and library
            // directories from ErrorHelper. pluginKit and loadLibraryMode are read only here, so
            // their setters must be called before initialize.
            ErrorHelper.initialize(appContext, mContext, pluginKit, loadLibraryMode == LoadLibraryMode.External);
            EditorUtils.init(appContext, debugMode, ErrorHelper.getCacheDir());
            RecorderCore.initialize(appContext, appKey, appKeySecret, mDevicePrint, ErrorHelper.getLibraryDir(), true);
            EnhanceVideoEditor.initialize(appContext,appContext.getPackageName(),getVersion(),appContext.getPackageName(),"");
            mvList.clear();
            ttfPaths.clear();
            ttfFaces.clear();
            forceSWDecoder = forceSoftwareMode;
            // The flag is set before the config is saved, the encoder profile is checked and the
            // callback is installed. If one of those steps throws, the wrapped exception reaches
            // the caller while isInitialized() already returns true, so a repeated call returns
            // early.
            initialized = true;
            LibraryLoader.saveConfig(appContext, new CoreConfig(mContext, appKey, appKeySecret, mDevicePrint, forceSoftwareMode));
            VideoConfig.checkEncoderProfile();
            // Lets the native editor open content URIs through the ContentResolver
            EnhanceVideoEditor.setFileDescriptorCallback(new EnhanceVideoEditor.FileDescriptorCallback() {
                @Override
                public int getCallbackType() {
                    return 1;
                }

                @Override
                public Object openFile(int mode, int create, Object fps) {
                    Object result = null;
                    if (fps instanceof String) {
                        Uri uri = EditorUtils.getContentUri((String) fps);
                        if (uri != null) {
                            try {
                                String model;
                                // Bit 2 takes precedence over bit 1, so mode 3 opens "rw", mode 1
                                // opens "w", and mode 0 opens "r".
                                if ((mode & 2) == 2)
                                    model = "rw";
                                else if ((mode & 1) == 1)
                                    model = "w";
                                else model = "r";

                                // Opens in the mode chosen above and hands the raw descriptor to
                                // the native side as a boxed long. After detachFd the
                                // ParcelFileDescriptor no longer owns the descriptor, so the
                                // receiver must close it. The result is null when fps is not a
                                // String, has no content URI, or the file cannot be opened.
                                ParcelFileDescriptor fileDescriptor = appContext.getContentResolver().openFileDescriptor(uri, model);
                                if (fileDescriptor != null) {
                                    result = (long) fileDescriptor.detachFd();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return result;
                }
            });
        } catch (UnsatisfiedLinkError error) {
            throw new InitializeException("Library .so load failed.", error);

        } catch (Exception e) {
            throw new InitializeException(e);
        }
    }
    /**
     *
     * @param context           Application context.
     * @param mContext      MavcSDK Context
     * @param appKey            Please contact us to get the key.
     * @param appKeySecret      Please contact us to get the key.
     * @param debugMode         Whether to open the debug mode (for more detailed logs).
     * @throws InitializeException AlvaZa initailize faile exception, if initailize failed.
     */
    public static void initialize(final Context context, final String mContext, final String appKey,
                                  final String appKeySecret, final boolean debugMode) throws InitializeException {
        initialize(context, mContext, appKey, appKeySecret, null, debugMode);
    }
    /**
     * 是否强行使用软编码解码
     * @return true if Software coder is forced
     */
    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    /**
     * {@link #initialize(Context, String, String, String, boolean)}
     *
     * @return true if initialized.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 获取多层合成，覆盖模式
     *
     * @return 覆盖(true) or 混叠(false)模式
     */
    public static boolean isOverlap() {
        return overlap;
    }

    private static boolean supportedCpu;
    static{
        CpuInfoReader.readCpuAllInfo();
        supportedCpu = CpuInfoReader.isSupportedCPU();
    }
    /**
     * Check whether the current device is supported.
     *
     * @return true if the CPU architecture is supported.
     */
    public static boolean isSupportCPUArch() {
        return supportedCpu;
    }

    /**
     * 释放已注册的MV与字体
     * @param context true to also release the loaded resources when initialized.
     */
    public static void recycle(boolean context) {
        reset();
        ttfPaths.clear();
        ttfFaces.clear();
        // The loaded resources are released only when the SDK is initialized and the flag is true.
        // The initialized flag itself is never cleared here, so a later initialize returns early.
        if(isInitialized()&&context) {
            ErrorHelper.release();
        }
    }
    /**
     *  注册滤镜
     *
     * @param context Application context.
     * @param customFilter 滤镜 {VisualCustomFilter}
     * @return 注册结果
     */
    public static int registerCustomFilter(Context context, VisualCustomFilter customFilter) {
        return EnhanceVideoEditor.registerCustomFilter(customFilter.getFilterInternl());
    }

    /**
     *  注册特效滤镜
     *
     * @param context Application context.
     * @param effectFile 滤镜文件路径
     * @return 注册结果
     */
    public static int registerCustomFilter(Context context, String effectFile) {
        return EnhanceVideoEditor.registerEffectFilter(context, effectFile);
    }
    /**
     * 注册MV特效
     *
     * @param path MV zip位置
     * @return MV声明, or null
     * @throws IOException
     * @throws JSONException
     */
    public static MVInfo registerMV(String path) throws JSONException, IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String folderName = Integer.toString(path.hashCode());
        File folder = new File(ErrorHelper.getMVCacheDir() + "/" + folderName);
        boolean isFolderOk = folder.isDirectory();
        boolean ok = false;
        MVItem mvObj = null;
        String binPath = null;
        // Reuse the unzipped folder if it is still valid
        if (isFolderOk) {
            ok = ErrorHelper.isCacheValid(folderName, folder.lastModified());
            if (ok) {
                File[] files = folder.listFiles();
                if (files != null) {
                    binPath = files[0].getAbsolutePath();
                    ok = ErrorHelper.isCacheValid(folderName, files[0].lastModified());
                }

            }
        }
        if (ok) {
            if (!TextUtils.isEmpty(binPath)) {
                mvObj = new MVItem();
                mvObj.setPath(binPath);
                MVData mv_info = new MVData();
                mv_info.setPath(mvObj.getPath());
                MVParser.getInstance().parse(mv_info, mvObj,
                        mvObj.getPath());
            }
        } else {
            FileUtils.deleteAll(folder);
            String unzip_path = FileUtils.unzip(path, folder.getAbsolutePath());
            File file = new File(unzip_path);
            if (file.isDirectory()) {
                mvObj = new MVItem();
                mvObj.setPath(file.getAbsolutePath());
                MVData mv_info = new MVData();
                mv_info.setPath(mvObj.getPath());
                MVParser.getInstance().parse(mv_info, mvObj,
                        mvObj.getPath());
                // The folder is marked as cached only after a successful unzip and parse, so a
                // failed unpack is redone on the next call.
                ErrorHelper.markCached(folderName);
            }
        }
        if (mvObj != null) {
            MVData mvInfo = new MVData();
            mvInfo.setPath(mvObj.getPath());
            // The id is the hash of the unpacked folder path widened to long, so registering the
            // same zip again gives the same id.
            mvInfo.setId((long) mvInfo.getPath().hashCode());
            mvInfo.setName(mvObj.getName());
            MVParser.getInstance().parseInfo(mvInfo, mvInfo.getPath());
            MVData mv_info = mvObj.getMVData();
            if (mv_info != null) {

                // The durations must be read before setMVData below replaces the parsed data. Each
                // value is divided by 1000, so 1500 becomes 1.5.
                mvObj.setHeadDuration(mv_info.getHeadDuration() / 1000f);
                mvObj.setTailDuration(mv_info.getTailDuration() / 1000f);
            }
            mvObj.setMVData(mvInfo);
            if (mvList != null) {
                // Duplicates are not added: a second registration returns a new item, but the list
                // keeps the first one.
                if (getCurrentMV(mvObj.getId()) == null) {
                    mvList.add(mvObj);
                }
            }
        }
        return mvObj;
    }


    /**
     * 注册字体
     *
     * @param name 字体名称,例如arial
     * @param path 字体路径
     * @throws IOException
     */
    public static void registerTTF(String name, String path) throws IOException {
        // Empty names or paths, missing files and zero-length files are ignored without an error.
        // A name that is already registered is overwritten.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.length() > 0) {
                ttfPaths.put(name, path);
            }
        }
    }

    /**
     * 设置ae合成允许使用的最大像素
     *
     * @param pixels 读取时限制在 [720, 4096]
     */
    public static void setAEImageSizeLimit(int pixels) {
        aeImageSizeLimit = pixels;
    }
    /**
     * Set GlobalFilterFeatherX
     *
     * @param mGlobalFilterFeatherX
     */
    public static void setGlobalFilterFeatherX(float mGlobalFilterFeatherX) {
        AlvaZa.globalFilterFeatherX = mGlobalFilterFeatherX;
    }

    public static void setLoadLibraryMode(final LoadLibraryMode mode) {
        // A null mode is ignored and the previous mode is kept.
        if(mode != null)
            loadLibraryMode = mode;
    }
    /**
     * 设置媒体占位图片
     *
     * @param context
     * @param path
     */
    public static void setMediaPlaceHolderPath(Context context, final String path) {
        EnhanceVideoEditor.setMediaPlaceHolderPath(path);
        // The path is persisted through the editor's context, not the context argument.
        LibraryLoader.savePlaceHolderPath(EnhanceVideoEditor.getContext(), path);
    }
    /**
     * 设置媒体占位图片
     *
     * @param path
     */
    public static void setMediaPlaceHolderPath(final String path) {
        setMediaPlaceHolderPath(EnhanceVideoEditor.getContext(), path);
    }

    /**
     * set multi layer mode Overlay
     *
     * @param isOverlap true: 多层合成时，采用 覆盖 模式；
     *                  false: 多层合成时，采用 混叠 模式。
     */
    public static void setOverlap(boolean isOverlap) {
        overlap = isOverlap;
    }

    /**
     * 设置第三方插件
     *
     * @param kit 插件文件
     */
    public static void setPluginKit(File kit) {
        pluginKit = kit;
    }
    /**
     *
     * 设置软解时对图片大小的限制
     */
    public static void setSWDecoderArea(int swDecoderArea) {
        AlvaZa.swDecoderArea = swDecoderArea;
    }
    /**
     * {@link #registerCustomFilter(Context, VisualCustomFilter)}
     *
     * @return true if remove all filters successed.
     */
    public static boolean unregisterAllCustomFilters() {
        return EnhanceVideoEditor.unregisterAllCustomFilters();
    }
    /**
     * {@link #registerCustomFilter(Context, VisualCustomFilter)}
     *
     * @param mType  注册时返回的滤镜类型
     * @return true if remove filter successed.
     */
    public static boolean unregisterCustomFilter(int mType) {
        return EnhanceVideoEditor.unregisterCustomFilter(mType);
    }

    public enum LoadLibraryMode {
        Default,
        External,
    }
}
