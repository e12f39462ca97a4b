/*
 * Starts the app with the test server from AppStartTest and drives BrowseWebActivity in three
 * ways. It opens the loading screen's privacy link, it sends a JavaScript bridge call that opens a
 * link no app can handle, and it moves a page from the server's own address to another site.
 * webView walks the decor view's tree to find the activity's WebView, so that its Robolectric
 * shadow can be read.
 */
package com.cylerix.common.browse;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.common.browse.base.BaseAgentWebActivity;
import com.cylerix.core.module.ConfigService;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.loading.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser from the launcher's consent: its privacy link opens the page that the app's server serves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class BrowseWebActivityTest extends AppStartTest {

    @Test
    public void consentsPrivacyLinkOpensTheServersPage() throws Exception {
        startApp();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // Waits for the consent view and then for the server's config, so the privacy url comes
        // from the server before the link is tapped.
        waitFor(() -> loading.findViewById(R.id.view_policy).isShown());
        // the start-up config from the server names the pages
        waitFor(() -> ConfigService.getInstance().getToolsModule().getConfig().privacyPolicy.startsWith(server.baseUrl()));
        TextView policy = loading.findViewById(R.id.tv_policy);
        String privacy = loading.getString(R.string.index_txt_privacy);
        // Finds where the privacy text sits in the consent text, then clicks the clickable span at
        // its first character.
        int at = policy.getText().toString().indexOf(privacy);
        ((Spanned) policy.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(policy);
        BrowseWebActivity browser = follow(loading, BrowseWebActivity.class);
        shot(browser);
        assertEquals(privacy, browser.getTitle().toString());
        assertEquals(server.baseUrl() + "files/policy.html", shadowOf(webView(browser.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesThePageUp() throws Exception {
        startApp();
        BrowseWebActivity browser = open(BrowseWebActivity.class, new Intent().putExtra("key_url", server.baseUrl() + "files/policy.html"));
        BaseAgentWebActivity.AndroidJsBridge page = (BaseAgentWebActivity.AndroidJsBridge) shadowOf(webView(browser.getWindow().getDecorView())).getJavascriptInterface("_AVE");
        // With checkActivities(true), startActivity throws when no activity matches the intent, as
        // on a device with no handler for the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the device has no app for the link
        // the page calls the bridge on the web view's own thread, as on a device
        Thread call = new Thread(() -> page.browserOpen("{\"url\":\"mailto:help@example.com\"}"));
        call.start();
        call.join();
        idle();
        assertFalse(browser.isFinishing());
    }

    @Test
    public void clientInfoGoesOnlyToTheAppsOwnPages() throws Exception {
        startApp();
        String page = server.baseUrl() + "files/policy.html";
        BrowseWebActivity browser = open(BrowseWebActivity.class, new Intent().putExtra("key_url", page));
        WebView web = webView(browser.getWindow().getDecorView());
        BaseAgentWebActivity.AndroidJsBridge bridge = (BaseAgentWebActivity.AndroidJsBridge) shadowOf(web).getJavascriptInterface("_AVE");
        // After a page start on the server's own page, getClientInfo returns JSON with a user
        // field. After a start on another host, it returns null.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        assertTrue(bridge.getClientInfo().contains("\"user\""));
        // a link on the page leads to another site
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/", null);
        assertNull(bridge.getClientInfo());
    }

    public static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // Searches depth-first: the children of each ViewGroup are tried in order and the first
        // WebView found is returned. A branch with none gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
