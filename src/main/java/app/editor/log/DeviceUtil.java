/*
 * Static helpers that read device state (locale, network type and IP, storage space, model name)
 * and produce a persistent 32-character hex device id. The id path starts at getDeviceId, which
 * hands off to an installed IdProvider or else to generateDeviceId. generateDeviceId checks the
 * in-memory cache, then several stored copies (two preference entries, an internal file and an
 * external-storage file). If none is found it derives an id from getHardwareId. Any id it finds in
 * a fallback copy or derives is written back to the preference, internal-file and external-storage
 * copies, and cachedDeviceId holds the result for later calls.
 */
package app.editor.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings({"unused", "WeakerAccess", "ResultOfMethodCallIgnored", "CharacterComparison", "RedundantCast", "ConstantConditions"})
public class DeviceUtil {

    // On API 24+ the first entry of the configuration's LocaleList replaces the value from
    // getLocaleFromConfig, but only when the list is non-empty; below 24 the legacy
    // Configuration.locale is returned.
    public static Locale getCurrentLocale() {
        final Configuration cfg = getSystemConfiguration();
        Locale locale = getLocaleFromConfig(cfg);
        if (Build.VERSION.SDK_INT >= 24) {
            final LocaleList localeList = cfg.getLocales();
            if (localeList.size() > 0) {
                locale = localeList.get(0);
            }
        }
        return locale;
    }

    // Reads the IPv4 address of the current Wi-Fi connection as an int and formats it with
    // intToIpString.
    public static String getWifiIpAddress(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        return intToIpString(ip);
    }

    public static String intToIpString(int ip) {
        return (ip & 0xFF) + "."
                + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF)
                + "."
                + (ip >> 24 & 0xFF);
    }

    // Walks every address of every interface and keeps overwriting the result, so the last
    // non-loopback address seen wins (IPv4 or IPv6); it returns null if there is none or if
    // enumeration throws.
    public static String getMobileIpAddress() {
        String mobileReturn = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements(); ) {
                for (Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                        enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        mobileReturn = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return mobileReturn;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    // Sorts the current telephony network type into fast (EVDO, HSPA family, UMTS, EHRPD, LTE) or
    // slow (1xRTT, CDMA, EDGE, GPRS, IDEN); any type not listed, including unknown ones, counts as
    // slow.
    public static boolean isFastMobileNetwork(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            default:
                return false;
        }
    }

    // Checks only the active network; a null NetworkInfo or any exception gives false.
    public static boolean isNetworkAvailable(Context context) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isAvailable();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    // Same as isNetworkAvailable, but tests isConnected instead of isAvailable.
    public static boolean isNetworkConnected(Context context) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // The reserve is in kilobytes, so this asks for at least 500 KB free on external storage.
    public static boolean hasEnoughStorage() {
        final long minStorageReserve = 500;
        return hasStorageAtLeast(minStorageReserve);
    }

    // getAvailableStorageKb returns -1 when storage is unmounted or unreadable, so the >= 0 test
    // makes those cases false even when kb is zero or negative.
    public static boolean hasStorageAtLeast(long kb) {
        long availableStorageKb = getAvailableStorageKb();
        return availableStorageKb >= 0 && availableStorageKb >= kb;
    }

    // Queries the Wi-Fi network directly, whatever network is active; a null context gives false.
    public static boolean isWifiConnected(Context paramContext) {
        if (paramContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Returns the type name of the last network in the CONNECTED state, or null.
     */
    public static String getConnectedNetworkTypeName(Context context) {
        String typeName = null;
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        typeName = allNetworkInfo[i].getTypeName();
                    }
                }
            }
        }
        return typeName;
    }

    // Last id accepted by generateDeviceId; only a 32-character value short-circuits later calls,
    // and volatile makes a write from one thread visible to the others.
    public static volatile String cachedDeviceId;

    // When set, getDeviceId delegates to this instead of generating the id itself.
    public interface IdProvider {
        String getId2(Context context);
    }

    /** Marks a class that works out the device's ids (DeviceIdentity). */
    public interface IdentitySource {
    }

    public static IdProvider idProvider;


    /***
     *  get network type,cannot identify network type except mobile and wifi network
     * @return 0 NO_PROVIDE,2 2G,3 3G,4 wifi,5 other
     */
    public static int getNetworkType2(final Context context) {
        // Return codes: 0 means no connected active network or an exception, 4 means Wi-Fi, 3
        // means fast mobile, 2 means slow mobile, 5 means any other connected type.
        int NO_PROVIDE = 0, TYPE_GPRS = 2, TYPE_WIFI = 4, TYPE_3G = 3, TYPE_OTHER = 5;
        int net_type_value = NO_PROVIDE;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                final String type = networkInfo.getTypeName();
                boolean isConnect = networkInfo.isAvailable();
                if (!isConnect) {
                    UiLogger.logLink("DeviceUtil  getNetWorkType_woo :" + networkInfo.toString());
                }
                if ("WIFI".equalsIgnoreCase(type)) {
                    net_type_value = TYPE_WIFI;
                } else if ("MOBILE".equalsIgnoreCase(type)) {
                    UiLogger.logLink("GPRS IP: " + getMobileIpAddress());
                    if (isFastMobileNetwork(context)) {
                        net_type_value = TYPE_3G;
                    } else {
                        net_type_value = TYPE_GPRS;
                    }
                } else {
                    net_type_value = TYPE_OTHER;
                    UiLogger.logError("=== begin other Net Type Ip:");
                    UiLogger.logError("GPRS IP: " + getMobileIpAddress());
                    UiLogger.logError("=== End other Net Type Ip:");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return net_type_value;
    }

    // Prefixes the brand unless the model already contains it (case-insensitive), e.g. brand
    // "Brand" and model "X1" give "Brand X1"; an empty model gives "".
    public static String getDeviceModel() {
        String result = Build.MODEL;
        if (!TextUtils.isEmpty(result)) {
            final String brand = Build.BRAND;
            if (!result.toLowerCase().contains(brand.toLowerCase())) {
                result = brand + " " + result;
            }
        } else {
            result = "";
        }
        return result;
    }

    // An installed idProvider takes precedence; otherwise an id is always generated when none is
    // stored.
    public static String getDeviceId(Context context) {
        if (idProvider != null) {
            return idProvider.getId2(context);
        } else {
            return generateDeviceId(context, true);
        }
    }


    // With needGenerated false, the result is the stored id or null/empty when nothing is stored,
    // and no new id is derived.
    public static String generateDeviceId(Context context, boolean needGenerated) {
        String id = null;
        boolean needWriteId = false;
        // force get device id again if previous id length not equals 32
        if (cachedDeviceId != null && cachedDeviceId.length() == 32) {
            return cachedDeviceId;
        }
        // The primary preference copy comes first; if it is present, nothing is rewritten to the
        // other stores.
        id = getIdFromPrefs(context);
        needWriteId = TextUtils.isEmpty(id);
        if (needWriteId) {
            // The internal file copy is cut to its first 32 characters by readIdFromFile.
            id = readIdFromFile(context);
            needWriteId = TextUtils.isEmpty(id);
            if (needWriteId) {
                id = getDeviceIdFromPrefs(context);
                needWriteId = TextUtils.isEmpty(id);
            }
            if (needWriteId) {
                // The external-storage copy carries a tag after the id, so it is accepted only
                // after extractValidId validates and strips it.
                id = readIdFromSdCard(context);
                needWriteId = TextUtils.isEmpty(id);
                if (!needWriteId) {
                    id = extractValidId(id);
                    needWriteId = TextUtils.isEmpty(id);
                }
            }
            // An id recovered from a fallback copy is written back to all three stores, so the
            // next call finds it in preferences.
            if (!needWriteId) {
                saveIdToPrefs(context, id);
                saveIdToFileStorage(context, id);
                saveIdToSdCard(context, id);
            }
        }


        if (!needWriteId) {
            cachedDeviceId = id;
            return id;
        } else if (!needGenerated) {
            return id;
        } else {
            // Builds exactly 32 characters from the hardware id: hex digits are kept and
            // lowercased, '-' is dropped, other characters map to (code % 16) as a hex digit, and
            // '0' pads past the end. For example, a MAC "AA:BB:CC:DD:EE:FF" gives 17 characters
            // ("aaa" for "AA:", since ':' is 58 and 58 % 16 = 10), then 15 zeros; a UUID gives its
            // 32 hex digits once its four dashes are skipped.
            String tmp = getHardwareId(context);
            if (TextUtils.isEmpty(tmp)) {
                cachedDeviceId = null;
                return "";
            }
            int length = tmp.length();
            int needAddZeroCount = 0;
            StringBuilder builder = new StringBuilder();
            // The loop stops on output length rather than input length, so skipped dashes do not
            // shorten the result.
            for (int i = 0; builder.length() < 32; i++) {
                char c = (char) (0);
                if (i < length) {
                    c = tmp.charAt(i);
                    if (!isNonHexChar(c)) {
                        if (c >= 'A' && c <= 'Z') {
                            c = (char) (c - 'A' + 'a');
                        }
                        builder.append(c);
                        continue;
                    }
                }
                // pad with '0' past the end, skip '-', map other chars to a hex digit
                if (c == 0) {
                    // Counts padding so the code can tell whether any characters came from the
                    // hardware id.
                    needAddZeroCount++;
                    builder.append('0');
                } else if (c != '-') {
                    // Math.abs(c) % 16 is always 0–15, so toHexChar returns a real hex digit here;
                    // e.g. 'G' (71) becomes '7'.
                    builder.append(toHexChar(Math.abs(c) % 16));
                }
            }
            id = builder.toString();

            // The derived id is cached and persisted only when at least one character came from
            // the hardware id rather than padding.
            if (needAddZeroCount < 32) {
                cachedDeviceId = id;
                saveIdToPrefs(context, id);
                saveIdToFileStorage(context, id);
                saveIdToSdCard(context, id);
            }
            return id;
        }
    }

    // Accepts a string of at least 10 characters that contains two '#' marks with an integer of at
    // least 20180209 between them, e.g. the "#20180209#" suffix written by saveIdToSdCard. A
    // missing mark or a non-numeric value gives false, because the parse exception is caught.
    public static boolean isValidVersionTag(String str) {
        try {
            if (!TextUtils.isEmpty(str) && str.length() >= 10) {
                int pos = str.indexOf('#');
                if (pos != -1) {
                    int pos2 = str.indexOf('#', pos + 1);
                    if (pos2 != -1) {
                        String serialNumber = str.substring(pos + 1, pos2).trim();
                        int num = Integer.valueOf(serialNumber);
                        if (num >= 20180209) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable ignoreable) {
        }
        return false;
    }

    // After trimming, the input must be longer than 32 characters, its tail from index 32 must
    // pass isValidVersionTag, and its first 32 characters must all be hex; the result is those 32
    // characters. Any other input, including exactly 32 characters, returns null.
    public static String extractValidId(String origin) {
        if (!TextUtils.isEmpty(origin)) {
            try {
                origin = origin.trim();
                int len = origin.length();
                if (len >= 32) {
                    if (len > 32) {
                        String tail = origin.substring(32, len);
                        if (!isValidVersionTag(tail)) {
                            return null;
                        }
                        boolean b_match = true;
                        origin = origin.substring(0, 32);
                        len = origin.length();
                        for (int m = 0; m < len; m++) {
                            final char c = origin.charAt(m);
                            if (isNonHexChar(c)) {
                                // not match.
                                b_match = false;
                                break;
                            }
                        }
                        if (b_match) {
                            return origin;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isNonHexChar(char c) {
        return !((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'));
    }

    // Maps 0–9 to '0'–'9' and 10–15 to 'a'–'f'; any value out of range falls back to 'f'.
    public static char toHexChar(int n) {
        if (n >= 0 && n <= 9) {
            return (char) ('0' + n);
        } else if (n >= 10 && n <= 15) {
            return (char) ('a' + (n - 10));
        } else {
            return 'f';
        }
    }

    // Points at a fixed file in the app's internal files directory; any exception while preparing
    // it makes the result null, which callers treat as no file.
    public static File getInfoFile(Context context) {
        File file = null;
        try {
            file = new File(context.getFilesDir(), "app_common_info");
            FileUtils2.getFileIfReady(file);
        } catch (Throwable ignoreable) {
            ignoreable.printStackTrace();
            file = null;
        }
        return file;
    }

    // Returns null when external storage is not mounted, so reads and writes of this copy are
    // skipped.
    public static File getSdCardUuidFile() {
        File file = null;
        try {
            String filesPath = getExternalStoragePath();
            if (!TextUtils.isEmpty(filesPath)) {
                file = new File(filesPath, "IGG_UUID8");
            }
        } catch (Throwable ignoreable) {
            ignoreable.printStackTrace();
            file = null;
        }
        return file;
    }

    // Write failures are only logged; the other stores still get their copies.
    public static void saveIdToFileStorage(Context context, String id) {
        File uuidFile = getInfoFile(context);
        if (uuidFile != null) {
            try {
                FileUtils2.writeStringToFile(id, uuidFile, false);
            } catch (Throwable ignoreable) {
                ignoreable.printStackTrace();
            }
        }
    }

    public static void saveIdToSdCard(Context ctx, String id) {
        final File uuidFile = getSdCardUuidFile();
        if (uuidFile != null) {
            try {
                // Appends the tag that extractValidId and isValidVersionTag require, so this copy
                // is recognised when it is read back.
                FileUtils2.writeStringToFile(id + "#20180209#", uuidFile, false);
            } catch (Throwable ignoreable) {
            }
        }
    }

    // Tries sources in order: the Wi-Fi interface MAC, then the Android id, then the WifiManager
    // MAC, then a random UUID. Each later source is used only when the earlier one is empty or
    // matches a rejected value.
    public static String getHardwareId(Context context) {
        String id = null;
        try {
            //1 get mac of wlan0
            id = getWifiInterfaceMac();
            // A fixed placeholder MAC value is treated the same as no MAC.
            if (TextUtils.isEmpty(id) || "02:00:00:00:00:00".equals(id)) {
                //2 get android_id
                id = getAndroidId(context);
            }
            // A specific fixed Android id value is rejected like an empty one.
            if (TextUtils.isEmpty(id) || "9774d56d682e549c".equalsIgnoreCase(id)) {
                //3 get mac
                id = getWifiMacAddress(context);
            }
        } catch (Throwable ignoreable) {
            ignoreable.printStackTrace();
        }
        // Any id containing fifteen zeros in a row, or an empty one after every source (including
        // one that threw), falls back to a random UUID.
        if (TextUtils.isEmpty(id) || id.contains("000000000000000")) {
            //4 random uuid
            id = generateRandomUuid();
        }
        return id;
    }

    public static String generateRandomUuid() {
        String uuid = null;
        try {
            uuid = UUID.randomUUID().toString();
        } catch (Throwable ignoreable) {
            ignoreable.printStackTrace();
            uuid = null;
        }
        return uuid;
    }


    /**
     * Reads the id stored under "DeviceID" in the "DeviceID" preferences.
     */
    public static String getDeviceIdFromPrefs(Context ctx) {
        return getPrefString(ctx, "DeviceID", "DeviceID");
    }

    public static String getWifiMacAddress(Context context) {
        try {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            final String macAddress = wifiInfo.getMacAddress();
            return macAddress;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    // The interface name comes from the "wifi.interface" system property only when it starts with
    // "wlan"; otherwise "wlan0" is used. The first interface whose name matches, or whose name is
    // null, supplies the address; any exception leaves null.
    public static String getWifiInterfaceMac() {
        String wifiInterface = "wlan0";
        String wifiMacAddr = null;
        try {
            String prop = SystemProperties.get("wifi.interface", "wlan0");
            if (prop.startsWith("wlan")) {
                wifiInterface = prop;
            }
            final List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                String intfName = intf.getName();
                if (intfName != null && !intfName.equalsIgnoreCase(wifiInterface)) {
                    continue;
                }
                wifiMacAddr = formatMacAddress(intf);
                break;
            }
        } catch (Throwable ignoreable) {
        }
        return wifiMacAddr;
    }

    // Each byte becomes two uppercase hex digits joined by ':', e.g. {0x02, 0x1A} gives "02:1A";
    // the result is null when the signed bytes sum to zero, as an all-zero address does.
    public static String formatMacAddress(NetworkInterface nif) throws SocketException {
        byte[] macBytes = nif.getHardwareAddress();
        String ret = null;
        if (macBytes != null) {
            StringBuilder res1 = new StringBuilder();
            int sum = 0;
            for (byte b : macBytes) {
                sum += b;
                res1.append(String.format(Locale.US, "%02X:", b));
            }
            if (sum != 0) {
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                ret = res1.toString();
            }
        }
        return ret;
    }

    // On KitKat+ with a context, it prefers the app-specific external files directory, falling
    // back to the storage root when that directory is null or missing; it is null when storage is
    // not mounted.
    public static String getExternalFilesPath(final Context context) {
        String result = null;
        if (DeviceUtil.isExternalStorageMounted()) {
            if (DeviceUtil.isKitKatOrLater() && context != null) {
                final File file = context.getExternalFilesDir(null);
                if (file != null && file.exists()) {
                    result = file.toString();
                } else {
                    result = Environment.getExternalStorageDirectory().toString();
                }
            } else {
                result = Environment.getExternalStorageDirectory().toString();
            }
        }
        return result;
    }

    public static String getExternalStoragePath() {
        String result = null;
        if (isExternalStorageMounted()) {
            final File file = Environment.getExternalStorageDirectory();
            if (file != null) {
                result = file.toString();
            }
        }
        return result;
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    // Returns "" rather than null when the context is null, the key is absent or reading throws.
    public static String getPrefString(Context ctx, String name, String key) {
        String value = "";
        if (ctx != null) {
            try {
                final SharedPreferences settings = ctx.getSharedPreferences(name,
                        Context.MODE_PRIVATE);
                value = settings.getString(key, "");
            } catch (Throwable ignoreable) {
                ignoreable.printStackTrace();
            }
        }
        return value;
    }

    // Keeps only the first 32 characters of the file; a read error gives null.
    public static String readIdFromFile(Context context) {
        String id = null;
        final File uuidFile = getInfoFile(context);
        if (uuidFile != null) {
            try {
                id = FileUtils2.readFileToString(uuidFile);
                if (!TextUtils.isEmpty(id))
                {
                    if (id.length() > 32) {
                        id = id.substring(0, 32);
                    }

                }
            } catch (Throwable ignoreable) {
                ignoreable.printStackTrace();
                id = null;
            }
        }
        return id;
    }

    public static String getIdFromPrefs(Context context) {
        return getPrefString(context, "igg_app_common", "igg_app_dud");
    }

    // Returns the raw file content, including the tag, for extractValidId to validate.
    public static String readIdFromSdCard(Context ctx) {
        String id = null;
        final File uuidFile = getSdCardUuidFile();
        if (uuidFile != null) {
            try {
                id = FileUtils2.readFileToString(uuidFile);
            } catch (Throwable ignoreable) {
                id = null;
            }
        }
        return id;
    }

    // Empty or null values are never written, so an empty id cannot overwrite a stored one;
    // apply() writes asynchronously.
    public static void savePref(Context ctx, String name, String pref_key, String strValue) {
        if (!TextUtils.isEmpty(strValue)) {
            final SharedPreferences settings = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = settings.edit();
            editor.putString(pref_key, strValue);
            editor.apply();
        }
    }

    public static void saveIdToPrefs(Context ctx, String id) {
        savePref(ctx, "igg_app_common", "igg_app_dud", id);
    }

    // Returns -1 when storage is not mounted or when getAvailableBytes is missing at runtime.
    // Below API 18 the block count is widened to long before multiplying, so large volumes do not
    // overflow int.
    public static long getAvailableStorageKb() {
        long size = -1;
        if (isExternalStorageMounted()) {
            final File f = Environment.getExternalStorageDirectory();
            final StatFs stat = new StatFs(f.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= 18) {
                try {
                    size = stat.getAvailableBytes() / 1024;
                } catch (NoSuchMethodError ignoreable) {
                }
            } else {
                final long availSize = stat.getAvailableBlocks() * (long) stat.getBlockSize();
                size = availSize / 1024;
            }
        }
        return size;
    }

    public static Configuration getSystemConfiguration() {
        return Resources.getSystem().getConfiguration();
    }

    // Returns the first configured locale on API 24+ and the deprecated single locale field on
    // older versions.
    public static Locale getLocaleFromConfig(Configuration cfg) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            locale = cfg.getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = cfg.locale;
        }
        return locale;
    }

    public static String getCountryCode() {
        return getCurrentLocale().getCountry();
    }

    public static String getLanguageCode() {
        return getCurrentLocale().getLanguage();
    }


    // Fills only the IP: the Wi-Fi address for Wi-Fi, the last non-loopback interface address for
    // mobile. The field stays null for other types, when nothing is connected, or on any
    // exception.
    public static NetInfo getNetInfo(final Context context) {
        NetInfo netInfo = new NetInfo();
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                final String type = networkInfo.getTypeName();
                UiLogger.logError("  ==== " + networkInfo.toString());
                if ("WIFI".equalsIgnoreCase(type)) {
                    netInfo.ip = getWifiIpAddress(context);
                } else if ("MOBILE".equalsIgnoreCase(type)) {
                    final String ip = getMobileIpAddress();
                    UiLogger.logError("GPRS IP: " + ip);
                    final boolean fastNetwork = isFastMobileNetwork(context);
                    netInfo.ip = ip;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return netInfo;
    }

    // Result holder for getNetInfo; ip may be null.
    public static class NetInfo {
        public String ip;
    }
}
