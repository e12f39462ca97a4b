/*
 * Detects the device brand and build channel and opens an app's store page based on both. The
 * brand checks all derive from getBrand, which strips whitespace from Build.BRAND, and lowercase
 * it before a substring match. getChannel reads the CHANNEL_KEY meta-data entry of the
 * application. openAppStore sends a detected brand paired with the same-named channel to
 * VendorMarket, and otherwise goes to the store app or web page. lastClickTime is the only shared
 * state, read and written by isDoubleClick.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class StoreUtils {
   /**
    * Epoch milliseconds of the last call not counted as a double click; it starts at 0, so the
    * first call is never a double click.
    */
   public static long lastClickTime;

   public static boolean isAppInstalled(Context context, String packageName) {
      PackageManager packageManager = context.getApplicationContext().getPackageManager();
      if(packageManager == null) {
         return false;
      }

      for(PackageInfo info : packageManager.getInstalledPackages(0)) {
         // Only installed names are lowercased, so a match needs packageName given in lower case.
         if(packageName.equals(info.packageName.toLowerCase(Locale.ENGLISH))) {
            return true;
         }
      }

      return false;
   }

   public static String getBrand() {
      String brand;
      if(Build.BRAND != null) {
         // Every whitespace run is removed, not just the ends: " Foo Bar " becomes "FooBar".
         brand = Build.BRAND.trim().replaceAll("\\s*", "");
      } else {
         brand = "";
      }

      return brand;
   }

   public static String getChannel(Context context) {
      String defaultChannel = "ggps";

      String channel;
      try {
         Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData.get("CHANNEL_KEY");
         // EmptyUtils rejects null and empty character sequences; the toString test also rejects
         // other values whose text is empty. Both fall back to "ggps".
         if(!EmptyUtils.isEmpty(value) && !TextUtils.isEmpty(value.toString())) {
            channel = value.toString();
         } else {
            channel = defaultChannel;
         }

         return channel;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         channel = defaultChannel;
         return channel;
      }
   }

   // A second call within 800 ms counts as a double click.
   public static boolean isDoubleClick() {
      boolean doubleClick = false;
      long now = System.currentTimeMillis();
      // Example: after a stamped call at 1000, a call at 1500 is a double click and leaves the
      // stamp at 1000. A call at 1900 (900 elapsed) is then not one, and stamps 1900. A zero or
      // negative gap counts as a fresh click.
      long elapsed = now - lastClickTime;
      if(elapsed > 0L && elapsed < 800L) {
         doubleClick = true;
      } else {
         lastClickTime = now;
      }

      return doubleClick;
   }

   public static boolean isHuawei() {
      boolean huawei;
      if(!getBrand().trim().toLowerCase().contains("huawei") && !getBrand().trim().toLowerCase().contains("honor")) {
         huawei = false;
      } else {
         huawei = true;
      }

      return huawei;
   }

   public static boolean isOppo() {
      boolean oppo;
      if(getBrand().trim().toLowerCase().contains("oppo")) {
         oppo = true;
      } else {
         oppo = false;
      }

      return oppo;
   }

   public static boolean isSamsung() {
      boolean samsung;
      if(getBrand().trim().toLowerCase().contains("samsung")) {
         samsung = true;
      } else {
         samsung = false;
      }

      return samsung;
   }

   public static boolean isXiaomi() {
      boolean xiaomi;
      if(getBrand().trim().toLowerCase().contains("xiaomi")) {
         xiaomi = true;
      } else {
         xiaomi = false;
      }

      return xiaomi;
   }

   // Opens the vendor market when brand and channel match, else Google Play; falls back to the browser on failure.
   public static void openAppStore(Context context, String packageName) {
      try {
         // A null or empty packageName does nothing.
         if(!TextUtils.isEmpty(packageName)) {
            // Brand and channel must both match to reach VendorMarket; getChannel is read again
            // for each branch tested.
            if(isHuawei() && "huawei".equals(getChannel(context))) {
               VendorMarket.open(context);
            } else if(isOppo() && "oppo".equals(getChannel(context))) {
               VendorMarket.open(context);
            } else if(isXiaomi() && "xiaomi".equals(getChannel(context))) {
               VendorMarket.open(context);
            } else if(isSamsung() && "samsung".equals(getChannel(context))) {
               VendorMarket.open(context);
            } else if(isAppInstalled(context, "com.android.vending")) {
               // The market URI is pinned to the store app's package so no other handler resolves
               // it.
               Uri uri = Uri.parse("market://details?id=" + packageName);
               Intent intent = new Intent("android.intent.action.VIEW", uri);
               intent.setPackage("com.android.vending");
               intent.addFlags(268435456);
               context.startActivity(intent);
            } else {
               StringBuilder url = new StringBuilder();
               url.append("https://play.google.com/store/apps/details?id=");
               url.append(packageName);
               Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url.toString()));
               intent.addFlags(268435456);
               context.startActivity(intent);
            }
         }
      } catch (Exception e) {
         try {
            StringBuilder url = new StringBuilder();
            url.append("https://play.google.com/store/apps/details?id=");
            url.append(packageName);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url.toString()));
            intent.addFlags(268435456);
            // If this named browser activity is absent, startActivity throws and the next attempt
            // drops the explicit target.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            context.startActivity(intent);
         } catch (Exception browserError) {
            // This last attempt is not guarded, so its exception reaches the caller.
            StringBuilder url = new StringBuilder();
            url.append("https://play.google.com/store/apps/details?id=");
            url.append(packageName);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url.toString()));
            intent.addFlags(268435456);
            context.startActivity(intent);
         }
      }

   }
}
