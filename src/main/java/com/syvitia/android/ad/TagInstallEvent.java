/*
 * Collects a device snapshot and packs it into one "adAppInfo" JSON event for the base event
 * reporter. The snapshot holds the package names from a supplied list, plus total and free sizes
 * of external storage, internal data storage and RAM. setAdBodyParam must be called before getBody
 * runs. Storage sizes come from StatFs block counts, total RAM from /proc/meminfo and free RAM
 * from ActivityManager, and formatFileSize turns each byte count into a gigabyte string.
 */
package com.syvitia.android.ad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.statistics.ADBaseEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class TagInstallEvent extends ADBaseEvent {
    /**
     * Returned by the external storage helpers when the volume is not mounted;
     * getTotalExternalMemorySize also returns it when StatFs fails, and the value is passed on to
     * formatFileSize unchanged.
     */
    private static final int ERROR = -1;
    private List<PackageInfo> adBodyParam;

    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts here, so MEDIA_MOUNTED_READ_ONLY and every other state make
        // the external helpers return ERROR.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static String formatFileSize(long size) {
        // Divides bytes by 1024 cubed and keeps at most one decimal, so 1610612736 bytes gives
        // "1.5" and 5368709120 gives "5", because the optional decimal digit is dropped when it is
        // zero.
        DecimalFormat df = new DecimalFormat("#0.#");
        try {
            return df.format(size / (1024d * 1024d * 1024d));
        } catch (Exception e) {
            return "";
        }
    }

    public static long getAvailableExternalMemorySize() throws Exception {
        if (externalMemoryAvailable()) {

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize;

            long availableBlocks;
            // The long StatFs getters exist from API 18 on, and older releases use the int getters
            // instead. Their results are widened into the long locals before multiplying, so the
            // byte product cannot overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            // Free bytes are the available blocks times the block size, e.g. 1000000 blocks of
            // 4096 bytes gives 4096000000.
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * Uses the same block arithmetic as the external helper, but on the data directory, with no
     * mount check and no catch, so a StatFs failure propagates to getBody.
     */
    private long getAvailableInternalMemorySize() throws Exception {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();

        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    public static long getAvailableMemory(Context context) throws Exception {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static long getTotalExternalMemorySize() throws Exception {
        // Starts at ERROR, so an unmounted volume or any exception swallowed below leaves -1 as
        // the result.
        long size = ERROR;
        try {
            if (externalMemoryAvailable()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize;
                long availableBlocks;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                    // Despite the local's name, this holds the total block count, so the product
                    // is the volume's full capacity.
                    availableBlocks = stat.getBlockCountLong();

                } else {
                    blockSize = stat.getBlockSize();
                    availableBlocks = stat.getBlockCount();
                }
                size = availableBlocks * blockSize;
            }
        } catch (Exception e) {
        }
        return size;
    }

    private long getTotalInternalMemorySize() throws Exception {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getBlockCountLong();

        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getBlockCount();
        }
        return availableBlocks * blockSize;
    }

    public static long getTotalMemorySize(Context context) throws Exception {
        BufferedReader localBufferedReader;
        try {
            // Reads only the first line and expects "MemTotal:" in it. If it is not there, indexOf
            // yields -1 and substring throws an unchecked exception, which escapes the IOException
            // catch and reaches the caller.
            localBufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 2048);
            String line = localBufferedReader.readLine();
            line = line.substring(line.indexOf("MemTotal:"));
            localBufferedReader.close();
            // Strips every non-digit, so "MemTotal: 3891232 kB" becomes 3891232 kB, and
            // multiplying by 1024 gives 3984621568 bytes.
            int memTotal = Integer.parseInt(line.replaceAll("\\D+", ""));
            return memTotal * 1024L;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so an unreadable file yields 0 rather than ERROR.
        return 0;
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray result = new JsonArray();
        JsonObject jo = new JsonObject();
        jo.addProperty("event", "adAppInfo");
        JsonArray ja = new JsonArray();
        // The list is iterated as given, so duplicates are kept.
        for (PackageInfo rpi : adBodyParam) {
            ja.add(rpi.packageName);
        }
        // The package names are stored as the array's JSON text inside a string property, not as a
        // nested array.
        jo.addProperty("package_list", ja.toString());
        // Each metric has its own try, so a failure only omits that one key and the rest of the
        // event is still built.
        try {
            jo.addProperty("ssd_memery", formatFileSize(getTotalExternalMemorySize()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jo.addProperty("ssd_remaining_memery", formatFileSize(getAvailableExternalMemorySize()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jo.addProperty("internal_memery", formatFileSize(getTotalInternalMemorySize()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jo.addProperty("internal_remaining_memery", formatFileSize(getAvailableInternalMemorySize()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jo.addProperty("ram_memery", formatFileSize(getTotalMemorySize(context)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jo.addProperty("ram_remaining_memery", formatFileSize(getAvailableMemory(context)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wall-clock milliseconds taken when the body is built.
        jo.addProperty("timestamp", System.currentTimeMillis());
        result.add(jo);
        return result;
    }

    @Override
    public boolean isReportImmediately(Context context) {
        // Returns true unconditionally, so this event type is always flagged for immediate
        // reporting.
        return true;
    }

    @Override
    public void success(Context context) {
        // Stores the time of a successful send, while failed leaves the stored value untouched.
        SharedprefApi.setLastReportInstallTime(context, System.currentTimeMillis());
    }

    @Override
    public void failed(Context context, String unit) {

    }

    public void setAdBodyParam(List<PackageInfo> lstInstall) {
        adBodyParam = lstInstall;
    }
}
