/*
 * Shows a support page in a WebView for the user and game named in the launching Intent. onCreate
 * reads the extras, builds the page URL with an encrypted auth token, then inflates the layout and
 * configures the WebView; if that throws, it hands the URL to an external browser and finishes.
 * The status bar is colored by API level, with a reflection path for one device maker. Page file
 * uploads go from FeedbackChromeClient, which stores the page's callback, through an image picker
 * and onActivityResult, back into that callback, which gets the chosen Uri or null.
 */
package com.syvitia.libs.feedback.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import task.TaskRunner;

import lib.sdk.feedback.web.support.FeedbackWebViewClient;
import lib.sdk.feedback.web.support.TokenCipher;
import lib.sdk.feedback.res.ViewIds;
import analytics.ResourceIdPairB;

@Deprecated
public class TicketFeedbackActivity extends AppCompatActivity {

    /**
     * setupStatusBar and createStatusBarView both use this id, so a later call finds and reuses
     * the view it added instead of adding another.
     */
    public static final int STATUS_BAR_VIEW_ID = ViewIds.statusBarView;
    public String language;
    public WebView webView;
    public ProgressBar progressBar;
    public String url;
    public String gameId;
    public String userId;
    public String gameVer;
    @Nullable
    public ValueCallback<Uri> fileCallback;
    @Nullable
    public ValueCallback<Uri[]> filePathCallback;

    public String questionId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        userId = intent.getStringExtra("extras_str_user_id");
        gameId = intent.getStringExtra("extras_str_game_id");
        gameVer = intent.getStringExtra("extras_str_game_ver");
        language = intent.getStringExtra("extras_str_language");
        questionId = intent.getStringExtra("extras_str_question_id");
        // Runs before the layout is set, so url is ready for the browser fallback below.
        buildUrl();
        try {
            setContentView(ResourceIdPairB.firstResId);
            initWebView();
        } catch (Exception e) {
            e.printStackTrace();
            openInBrowser();
            finish();
            return;
        }
        webView.loadUrl(url);
        // Alpha 0 makes blendColor return white unchanged. These exact flags are what makes
        // setupStatusBar ask for dark status bar text on the vendor path.
        setupStatusBar(this, getWindow(), ContextCompat.getColor(this, android.R.color.white), 0, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * API 21 and up color the status bar directly. API 19–20 make it translucent and place a
     * colored view under it. Below 19 nothing changes, and any exception is printed and ignored.
     */
    public final void setupStatusBar(final Context context, Window window, @ColorInt int color, int alpha, int flags) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(blendColor(color, alpha));
                String manufacturer = Build.MANUFACTURER;
                if ("xiaomi".equalsIgnoreCase(!TextUtils.isEmpty(manufacturer) ? manufacturer.trim() : "")) {
                    // Dark mode is requested only when flags equal this exact combination; any
                    // other value clears it.
                    setMiuiStatusBarDarkMode((Activity) context, flags == (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
                }
                window.getDecorView().setSystemUiVisibility(flags);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup mContentView = (ViewGroup) window.getDecorView();
                View statusBarView = mContentView.findViewById(STATUS_BAR_VIEW_ID);
                if (statusBarView != null) {
                    if (statusBarView.getVisibility() == View.GONE) {
                        statusBarView.setVisibility(View.VISIBLE);
                    }
                    statusBarView.setBackgroundColor(blendColor(color, alpha));
                } else {
                    // On first use no view with STATUS_BAR_VIEW_ID exists, so one is created and
                    // added to the decor view.
                    mContentView.addView(createStatusBarView(context, color, alpha));
                }
                adjustContentWindows(window);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the flag value from a static int field of a vendor class by reflection, then calls the
     * window's setExtraFlags(value, mask). Passing the flag as the value sets it, and passing 0
     * clears it. If the class, field or method is absent, the exception is printed and nothing
     * changes.
     */
    public final void setMiuiStatusBarDarkMode(Activity activity, boolean darkMode) {
        final Window window = activity.getWindow();
        if (window != null) {
            Class jrClass = window.getClass();
            try {
                Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
                final Method extraFlagField = jrClass.getMethod("setExtraFlags", new Class[]{int.class, int.class});
                if (darkMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final View createStatusBarView(Context context, @ColorInt int color, int alpha) {
        View statusBarView = new View(context);
        // The height comes from the platform's status_bar_height dimen, so the view covers exactly
        // the bar area.
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(context)));
        statusBarView.setBackgroundColor(blendColor(color, alpha));
        statusBarView.setId(STATUS_BAR_VIEW_ID);
        return statusBarView;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is unknown, and getDimensionPixelSize then throws;
        // setupStatusBar catches it.
        return resources.getDimensionPixelSize(resourceId);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void adjustContentWindows(Window window) {
        // Each ViewGroup child of the content area is set to fit system windows, so its content is
        // padded below the translucent bar instead of drawn under it.
        ViewGroup mContentView = (ViewGroup) window.getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        if (mContentView == null || mContentView.getChildCount() <= 0) {
            return;
        }
        final int childCount = mContentView.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childAt = mContentView.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                childAt.setFitsSystemWindows(true);
                ((ViewGroup) childAt).setClipToPadding(true);
            }
        }
    }

    /**
     * Darkens each RGB channel toward black by alpha/255, rounds it, and drops the input alpha so
     * the result is opaque. For white with alpha 128, each channel is 255 × 127/255 = 127, giving
     * 0xFF7F7F7F; alpha 255 gives opaque black.
     */
    public final int blendColor(@ColorInt int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float red = (color >> 16) & 0xFF;
        float green = (color >> 8) & 0xFF;
        float blue = color & 0xFF;
        red *= (1 - alpha / 255.0f);
        green *= (1 - alpha / 255.0f);
        blue *= (1 - alpha / 255.0f);
        int newColor = 0xFF << 24 | ((int) (red + 0.5)) << 16 | ((int) (green + 0.5)) << 8 | ((int) (blue + 0.5));
        return newColor;
    }

    public final void initWebView() {
        // If either view is missing, the settings block below swallows the first failure, but
        // setWebViewClient then throws, and onCreate turns that into the browser fallback.
        webView = (WebView) findViewById(ViewIds.webView);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

        try {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            settings.setBlockNetworkImage(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setAppCacheEnabled(true);
            settings.setBuiltInZoomControls(true);

            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDisplayZoomControls(false);
            settings.setAppCacheEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.setWebViewClient(new FeedbackWebViewClient(this.getApplicationContext()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new FeedbackChromeClient());
    }

    /**
     * Puts user_id, game_id and the current time in milliseconds into JSON as strings; a null id
     * appears as the text null. The encrypted result is URL-encoded only when non-empty, and an
     * encoding failure returns null.
     */
    public final String buildAuthToken() {
        StringBuilder jsonObjectBuilder = new StringBuilder();
        jsonObjectBuilder.append("{");
        jsonObjectBuilder.append("\"user_id\":").append("\"").append(userId).append("\",");
        jsonObjectBuilder.append("\"game_id\":").append("\"").append(gameId).append("\",");
        jsonObjectBuilder.append("\"time\":").append("\"").append(System.currentTimeMillis()).append("\"");
        jsonObjectBuilder.append("}");
        String result = null;
        // 加密后再做 URL 编码
        try {

            result = TokenCipher.encrypt("TOKEN_KEY_PLACEHOLDER", jsonObjectBuilder.toString());

            if (!TextUtils.isEmpty(result)) {
                result = URLEncoder.encode(result, "UTF-8");
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the fields set from the extras in onCreate, so it must run after they are assigned.
     * The device model is URL-encoded when possible and sent raw if encoding fails. The query
     * order is auth_token, mobile, dev_ver, optional game_ver and l, login, user_id, then
     * method=detail and question_id when a question id exists.
     */
    public final void buildUrl() {
        String system = Build.MODEL;
        try {
            if (!TextUtils.isEmpty(system)) {
                system = URLEncoder.encode(system, "UTF-8");
            }
        } catch (Exception ignored) {
        }
        url = "https://support.example/game/service/" + gameId + "?auth_token=" + buildAuthToken() + "&mobile=1" + "&dev_ver=" + system;
        if (!TextUtils.isEmpty(gameVer)) {
            url += "&game_ver=" + gameVer;
        }
        if (!TextUtils.isEmpty(language)) {
            url += "&l=" + language;
        }
        url += "&login=1" + "&user_id=" + userId;
        if (!TextUtils.isEmpty(questionId)) {
            url += "&method=detail&question_id=" + questionId;
        }
    }

    public final void openInBrowser() {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The Intent names one specific browser activity. If it is absent, startActivity
            // throws, the exception is printed, and nothing opens.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------------------
    // ---------------------------------文件选择相关-----------------------------------------

    public final void startImagePick() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    public final void handleAcceptType(final String acceptType, final boolean capture) {
        TaskRunner.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if ("image/*".equals(acceptType)) {
                    startImagePick();
                } else {
                    // The page's callback is answered on the UI thread, where it was stored.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearFileCallbacks();
                        }
                    });
                }
                return null;
            }
        }, TaskRunner.EXECUTOR);
    }

    /**
     * A null Uri cancels the request. Otherwise the Uri goes to whichever callback matches the API
     * level, and that field is then cleared so the callback is answered once.
     */
    public final void onFileSelected(final Uri uri) {
        if (uri == null) {
            clearFileCallbacks();
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{uri});
                    filePathCallback = null;
                }
            } else {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(uri);
                    fileCallback = null;
                }
            }
        } catch (Exception e) {
            clearFileCallbacks();
            e.printStackTrace();
        }
    }

    /**
     * Passing null tells the WebView the choice was cancelled. Each field is cleared after use, so
     * repeated calls do nothing.
     */
    public final void clearFileCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1, an OK result with data delivers the picked Uri. Any other outcome
        // cancels, so the page is not left waiting.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                onFileSelected(data.getData());
            }
        } else if (requestCode == 1) {
            clearFileCallbacks();
        }
    }

    public class FeedbackChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (isFinishing()) {
                return;
            }
            // The bar shows while loading and hides at 100.
            if (newProgress < 100) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePathCallback = callback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length > 0) {
                    handleAcceptType(acceptTypes[0], fileChooserParams.isCaptureEnabled());
                } else {
                    clearFileCallbacks();
                }
            }
            return true;
        }
    }
}
