/*
 * The WebView asks shouldOverrideUrlLoading before each navigation. Returning false lets http and
 * https pages load in place, and true marks the link as handled.
 */
package lib.sdk.feedback.web.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links of the support page in the page; other links (mail, store) open in their apps.
 */
public class FeedbackWebViewClient extends WebViewClient {
    private final Context context;

    public FeedbackWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        try {
            // Starting an activity from a context that is not an activity requires NEW_TASK.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
        // The result is true even when no app takes the link, so the WebView never loads an
        // unknown scheme itself.
        return true;
    }
}
