/*
 * Store-related helpers: detecting whether the Play Store app is installed, copying text to the
 * clipboard, and opening the app's store page or an update link. openUpdateLink chooses among a
 * direct download link, openStoreListing when isFromPlayStore is true, and a fallback URL.
 */
package app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import app.editor.log.DeviceUtil;
import app.editor.log.StringUtils;
import app.editor.log.UiLogger;

public class MarketUtils {

    /**
     * Despite the name, this checks the device rather than the install source. It returns true
     * only when the store package exists and its APK path does not contain the updater marker,
     * compared case-insensitively. A missing package makes getApplicationInfo throw, which yields
     * false.
     */
    public static boolean isFromPlayStore(Context context) {
        boolean fromPlayStore = false;
        try {
            ApplicationInfo application = context.getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (application != null && application.packageName.equals("com.android.vending")) {
                String sourceDir = application.publicSourceDir;
                if (!TextUtils.isEmpty(sourceDir)
                        && sourceDir.toLowerCase().contains("GooglePlayServicesUpdater".toLowerCase())) {
                    return fromPlayStore;
                }
                fromPlayStore = true;
            }
        } catch (Exception e) {}
        return fromPlayStore;
    }

    public static boolean copyToClipboard(Context context, String msg) {
        try {
            // Newer platforms use android.content.ClipboardManager with an unlabeled plain-text
            // clip; otherwise the older android.text.ClipboardManager is used. Any failure, such
            // as a null service, returns false instead of throwing.
            if (DeviceUtil.isHoneycombOrLater()) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
                clipboard.setPrimaryClip(ClipData.newPlainText(null, msg));
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService("clipboard");
                clipboard.setText(msg);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * NEW_TASK is set because the context may not be an Activity. If all attempts fail, nothing
     * happens.
     */
    public static void openStoreListing(Context context) {
        if (context == null) {
            return;
        }

        // Open the store app first, fall back to the browser
        try {
            String url = "market://details?id=" + context.getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(i);
        } catch (Exception e) {
            // Reached when no app handles the market: scheme. This targets one browser activity
            // first, then any app that can open the link.
            try {
                String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(i);
            } catch (Exception ex) {
                // Leaves the component unset so the system chooses any app able to open the https
                // link.
                try {
                    Intent generic = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    generic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(generic);
                } catch (Exception ignored) {
                }
            }
        }
    }

    // updateApk
    public static void openUpdateLink(final Context context, long versionCode, String apkUrl, String googleApkUrl) {
        // A link accepted by StringUtils.isValidUrl is opened as it is. Only when that link is
        // rejected does the Play Store check choose between the store page and googleApkUrl.
        if (StringUtils.isValidUrl(apkUrl)) {
            try {
                Intent viewUrlIntent = new Intent("android.intent.action.VIEW", Uri.parse(apkUrl));
                viewUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(viewUrlIntent);
            } catch (Exception e) {
                UiLogger.logErrorWithTag("link", "updateApk:" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            if (MarketUtils.isFromPlayStore(context)) {
                // Play Store is available: open the app's store page
                MarketUtils.openStoreListing(context);
            } else {
                try {
                    // googleApkUrl is not validated. A parse or launch failure is caught, logged
                    // under the "link" tag and printed, the same as in the first branch.
                    Intent viewUrlIntent = new Intent("android.intent.action.VIEW", Uri.parse(googleApkUrl));
                    viewUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewUrlIntent);
                } catch (Exception e) {
                    UiLogger.logErrorWithTag("link", "updateApk:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

    }
}
