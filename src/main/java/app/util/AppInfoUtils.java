/*
 * Reads the app ID and key from the application's manifest meta-data, and generates random
 * alphanumeric strings. Both readers return a fallback (0 or an empty string) instead of throwing,
 * and log only when IggConfig.debugEnabled is set.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;

import app.config.IggConfig;

public class AppInfoUtils {
	public static String TAG = "IGGLibUtils";
	
	/**
	 * 得到App 信息 IGGAPPID
	 *
	 * @return int IGGAPPID
	 */
	public static int getMetaInt(Context mContext) {
		if (mContext == null) {
			return 0;
		}
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null) {
				// metaData is null when the manifest declares none; the resulting exception is
				// caught below and 0 is returned. An absent key also yields 0, so 0 cannot serve
				// as a valid ID.
				int iggAppId = appInfo.metaData.getInt(IggConfig.appIdMetaName);
				if (iggAppId != 0) {
					return iggAppId;
				} else {
					if (IggConfig.debugEnabled) Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
				}
			}
		} catch (Exception e) {
			if (IggConfig.debugEnabled){
				Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * 得到App 信息 IGGAPPKEY
	 * @return String IGGAPPKEY
	 */
	public static String getMetaString(Context mContext) {
		if (mContext == null) {
			return "";
		}
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null) {
				// A missing key gives null and an empty value gives an empty string; both are
				// treated as not found.
				String iggAppKey = appInfo.metaData.getString(IggConfig.appKeyMetaName);
				if (!TextUtils.isEmpty(iggAppKey)) {
					return iggAppKey;
				} else {
					if (IggConfig.debugEnabled) Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
				}
			}
		} catch (Throwable e) {
			if (IggConfig.debugEnabled){
				Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public static String randomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        String pool = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < length; i++) {
            // nextInt(62) spans every index of the 62-character pool; for example, 26 picks 'A'. A
            // length of zero or less returns an empty string.
            int number = random.nextInt(62);
            sb.append(pool.charAt(number));
        }
        return sb.toString();
    }
}
