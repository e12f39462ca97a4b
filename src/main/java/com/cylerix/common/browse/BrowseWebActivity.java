/*
 * Shows one web page in the AgentWeb host from BaseAgentWebActivity. The URL, an optional fixed
 * title and a flag for following the page's title come in as intent extras. Both static starters
 * first construct a throwaway WebView and return without launching if that throws, so no activity
 * starts where WebView cannot be created. onCreate must read the extras before setContentView,
 * because the base class builds AgentWeb and loads getUrl() inside setContentView. An empty URL
 * finishes the page right after that.
 */
package com.cylerix.common.browse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.common.browse.base.BaseAgentWebActivity;
import com.just.agentweb.AgentWeb;

import app.ui.res.DrawableTints;
import app.ui.StyleIds;
import lib.ui.common.res.Colors;
import lib.ui.common.res.Drawables;
import lib.ui.common.res.Ids;
import lib.ui.common.res.Layouts;
import app.share.ShareUtils;

public class BrowseWebActivity extends BaseAgentWebActivity {

    /**
     * Filled from the key_url extra in onCreate and returned by getUrl, which initAgentWeb loads;
     * a null or empty value ends the activity.
     */
    public String url;
    public String title;
    public boolean changeTitle;

    public AgentWeb agentWeb2;

    /**
     * 打开普通WebActivity
     */
    public static void startWithUrl(Context context, String url) {
        // Web不可用时 WebView创建failed
        try {
            new WebView(context);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(context, BrowseWebActivity.class);
        intent.putExtra("key_url", url);
        context.startActivity(intent);
    }

    /**
     * 打开普通WebActivity
     */
    public static void startWithUrlAndTitle(Context context, String url, String title, boolean changeTitle) {
        try {
            new WebView(context);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(context, BrowseWebActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        intent.putExtra("key_change_title", changeTitle);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public ViewGroup getAgentWebParent() {
        return findViewById(Ids.frame);
    }

    @Override
    public int getIndicatorColor() {
        return ShareUtils.getThemeColor(this, StyleIds.firstId);
    }

    @Nullable
    @Override
    public String getUrl() {
        return this.url;
    }

    @NonNull
    @Override
    public ErrorPageConfig getErrorConfig() {
        ErrorPageConfig errorConfig = new ErrorPageConfig();
        errorConfig.setErrorLayoutId(Layouts.layout_error_page);
        errorConfig.setErrorViewId(Ids.btn_retry);
        return errorConfig;
    }

    /**
     * Reached through the base class's middleware chrome client for each page title; with
     * changeTitle false the toolbar keeps the title set in onCreate.
     */
    @Override
    public void onTitleReceived(WebView webView, String title) {
        super.onTitleReceived(webView, title);
        if (changeTitle) {
            setTitle(title);
        }
    }

    @Override
    public int getIndicatorHeight() {
        // Handed with getIndicatorColor to useDefaultIndicator in initAgentWeb.
        return 3;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        this.url = getIntent().getStringExtra("key_url");
        this.title = getIntent().getStringExtra("key_title");
        // Defaults to true, so a page opened with startWithUrl, which sets no key_change_title
        // extra, takes its title from each page title received.
        this.changeTitle = getIntent().getBooleanExtra("key_change_title", true);

        // Triggers BaseAgentWebActivity.initAgentWeb, which reads url through getUrl; reading the
        // extras after this call would load a null URL.
        setContentView(Layouts.app_browser_activity_web);

        // 地址为空时 直接结束页面
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setupToolbar(findViewById(Ids.toolbar), false);
        // Starts with a tinted close icon; the base WebViewClient and the navBar bridge call later
        // swap it together with exitOnBack.
        getSupportActionBar().setHomeAsUpIndicator(DrawableTints.getTintedDrawable(this, Drawables.ic_close, Colors.icon_tint));
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives agentWeb2 first chance at the key event when it is set; otherwise the activity's
        // normal key handling applies.
        if (this.agentWeb2 != null && this.agentWeb2.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean isNotchSupported() {
        return false;
    }
}
