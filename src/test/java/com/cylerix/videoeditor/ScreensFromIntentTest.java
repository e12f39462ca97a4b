/*
 * Opens, one at a time, screens and services of the app straight from hand-built intents, and
 * checks that each one stands and shows what its extras or stored config call for. Each test
 * begins with startApp, so FileUtil folders, the click time, the keep-alive flags and IntentCache
 * are reset first. openStanding wraps open with a screenshot and the check that the screen is
 * neither finishing nor blank. loaded reads the URL last handed to the screen's web view. Several
 * tests then run init() and require it to return 0, and the scene test hands its scenes over
 * through IntentCache instead of extras.
 */
package com.cylerix.videoeditor;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.common.browse.BrowseWebActivity;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.function.canvas.background.CutBackgroundActivity;
import com.cylerix.function.recording.TextFileSelectActivity;
import com.cylerix.function.recording.TextInputActivity;
import com.cylerix.videoeditor.service.AccessibilityKeepService;
import com.cylerix.videoeditor.service.BusinessService;
import com.cylerix.videoeditor.service.KeepLiveService;
import com.cylerix.videoeditor.ui.benefits.AdTransparentProxyActivity;
import com.cylerix.videoeditor.ui.main.autoedit.AutoEditGuideActivity;
import com.cylerix.videoeditor.ui.main.tutorials.TutorialsActivity;
import com.cylerix.videoeditor.ui.main.tutorials.TutorialsListFragment;
import com.cylerix.videoeditor.ui.main.tutorials.WebViewActivity;
import com.cylerix.videoeditor.ui.main.works.ItemEditAActivity;
import com.cylerix.videoeditor.ui.main.works.ItemEditBActivity;
import com.cylerix.videoeditor.ui.main.works.ItemEditCActivity;
import com.cylerix.videoeditor.ui.main.works.WorkActivity;
import com.cylerix.videoeditor.ui.pay.PayVipActivity;
import com.syvitia.libs.feedback.ticket.TicketFeedbackActivity;
import com.syvitia.libs.share.receive.DefaultReceiveShareActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.IntentCache;

import static com.cylerix.common.browse.BrowseWebActivityTest.webView;
import static com.cylerix.core.VirtualVideoTest.makePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens and services that nothing in the program starts (or that no other test reaches), each opened
 * from an intent that carries the extras its own code reads, as the system would open it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ScreensFromIntentTest extends AppStartTest {
    /**
     * A fresh folder for each test, for the pictures that makePicture writes. JUnit deletes it
     * afterwards, so no picture carries over into the next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The screen built from the intent, created, shown and settled; it must stand with its content view shown. */
    private <T extends Activity> T openStanding(Class<T> type, Intent intent) throws Exception {
        // open builds the activity through setup and then idles the main looper, so whatever the
        // screen posts while starting has run before the checks below.
        T activity = open(type, intent);
        // The screenshot comes before the asserts, so a screen that fails still leaves its picture
        // under target/start.
        shot(activity);
        // A screen that calls finish() while starting fails here, and the message names its class.
        assertFalse(type.getSimpleName() + " closed", activity.isFinishing());
        // The first child of the content frame is the layout the screen set. isShown also requires
        // every ancestor to be visible, so a hidden or blank screen fails.
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).isShown());
        return activity;
    }

    /**
     * Finds the web view in the decor through BrowseWebActivityTest.webView and returns the last
     * URL its shadow recorded, which is the URL the screen's code asked for.
     */
    private static String loaded(Activity activity) {
        return shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Each page screen must load the URL that its code derives, whether from the server's guide
     * list, from a stored config key or from its own extras.
     */
    @Test
    public void pagesLoadTheirPages() throws Exception {
        startApp();
        assertEquals(0, init()); // the start-up init that the launcher screen makes
        // the tutorials: the server's guide list, and its item opens the tutorial page that the server serves
        TutorialsActivity tutorials = openStanding(TutorialsActivity.class, new Intent());
        // The guide list is looked up inside the pager. findViewById on the pager returns the
        // first viewRecycler in that tree.
        RecyclerView list = ((ViewPager) tutorials.findViewById(R.id.viewVideoPage)).findViewById(R.id.viewRecycler);
        // The test waits for both guides and for position 0 to be bound, because
        // findViewHolderForAdapterPosition returns null until that item is laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        // follow checks that the tap started BrowseWebActivity and opens it from that same intent,
        // so the extras the list set are the ones the page reads.
        BrowseWebActivity page = follow(tutorials, BrowseWebActivity.class);
        // loaded gives the full URL, so the base URL plus files/policy.html must match exactly.
        assertEquals(server.baseUrl() + "files/policy.html", loaded(page));

        // the auto-edit guide: the page stored under key_ai_tutorial_url (nothing in the app writes it, so it is set here)
        ConfigMng.getInstance().putString("key_ai_tutorial_url", server.baseUrl() + "files/policy.html");
        // The value is applied before the guide screen opens, because by the time the screen has
        // settled it has already loaded the page named by that key.
        ConfigMng.getInstance().apply();
        AutoEditGuideActivity guide = openStanding(AutoEditGuideActivity.class, new Intent());
        assertEquals(server.baseUrl() + "files/policy.html", loaded(guide));
        // Tapping Go must set RESULT_OK, which is read back from the shadow's recorded result
        // code.
        click(guide.findViewById(R.id.tvGo));
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());

        // the help page and the support ticket: the pages their code names
        assertTrue(loaded(openStanding(WebViewActivity.class, new Intent())).endsWith(".html"));
        // The ticket screen builds its URL from the three extras. The game id 7 goes into the path
        // as /game/service/7?, and the language and user id go into the query as
        // &l=en&login=1&user_id=10001.
        TicketFeedbackActivity ticket = openStanding(TicketFeedbackActivity.class, new Intent().putExtra("extras_str_user_id", "10001")
                .putExtra("extras_str_game_id", "7").putExtra("extras_str_language", "en"));
        assertEquals(ticket.url, loaded(ticket));
        // contains keeps the check independent of the host and of any query parameters before l.
        assertTrue(ticket.url, ticket.url.contains("/game/service/7?") && ticket.url.contains("&l=en&login=1&user_id=10001"));
    }

    /** The tutorials screen re-created, as after a rotation: its two lists come back with their own guide types. */
    @Test
    public void tutorialsComeBackAfterRecreation() throws Exception {
        startApp();
        assertEquals(0, init());
        // setup runs the full start. recreate then destroys the activity and rebuilds it from its
        // saved state, as a configuration change does.
        ActivityController<TutorialsActivity> tutorials = Robolectric.buildActivity(TutorialsActivity.class, new Intent()).setup();
        tutorials.recreate();
        List<Integer> types = new ArrayList<>();
        for (Fragment f : tutorials.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof TutorialsListFragment) types.add(((TutorialsListFragment) f).getType());
        }
        // Sorting removes any dependence on the order the manager lists its fragments in. A
        // duplicate type or a missing list still fails against [1, 2].
        types.sort(null);
        assertEquals(List.of(1, 2), types);
    }

    @Test
    public void homeScreensShowTheirLists() throws Exception {
        startApp();
        assertEquals(0, init()); // the start-up init that the launcher screen makes
        // Each of the three edit screens opens from an empty intent and must list at least one
        // function in rv_base_fun.
        for (Class<? extends Activity> edit : List.of(ItemEditAActivity.class, ItemEditBActivity.class, ItemEditCActivity.class)) {
            RecyclerView functions = openStanding(edit, new Intent()).findViewById(R.id.rv_base_fun);
            assertTrue(edit.getSimpleName(), functions.getAdapter().getItemCount() > 0);
        }
        WorkActivity works = openStanding(WorkActivity.class, new Intent());
        // The works screen's pager must hold exactly two pages.
        assertEquals(2, ((ViewPager) works.findViewById(R.id.home_works_vp)).getAdapter().getCount());

        PayVipActivity pay = openStanding(PayVipActivity.class, new Intent().putExtra(PayVipActivity.paySourceKey, 1));
        RecyclerView prices = pay.findViewById(R.id.mRvCommonList);
        // Both conditions are waited for, because reading the count alone would throw while the
        // adapter is still null.
        waitFor(() -> prices.getAdapter() != null && prices.getAdapter().getItemCount() > 0);
        // payGo is called directly with a null view. After the main thread settles, the account
        // must still lack the VIP privilege.
        pay.payGo(null);
        idle();
        assertFalse(CoreService.getInstance().getAccountModule().hasVipPrivilege());

        // the reward-ad window closes at once while the server's config keeps its ad_background_switch off
        Activity proxy = Robolectric.buildActivity(AdTransparentProxyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdTransparentProxyActivity.class)).setup().get();
        // isFinishing right after setup means the screen called finish() during its own start.
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void editorScreensTakeTheirScenes() throws Exception {
        startApp();
        Scene scene = new Scene();
        // makePicture writes a picture into the temporary folder, and importing it gives the scene
        // a first media object whose path the background then reuses.
        scene.importMedia(makePicture(tmp.getRoot()).getPath(), MediaType.MEDIA_IMAGE_TYPE);
        ArrayList<Scene> scenes = new ArrayList<>(List.of(scene));

        // the canvas panel's custom background: the scene's background picture, cropped on this screen
        scene.setBackground(new BackgroundObject(scene.firstMediaObject().getMediaPath(), MediaType.MEDIA_IMAGE_TYPE, true));
        // The scene list is handed over under intent_extra_scene in IntentCache, which startApp
        // emptied. The intent itself carries only the float extra asp.
        IntentCache.getInstance().put("intent_extra_scene", scenes);
        openStanding(CutBackgroundActivity.class, new Intent().putExtra("asp", 1f));
    }

    @Test
    public void fontImportListsTheFontsOnStorage() throws Exception {
        startApp();
        // Both storage permissions are granted before the font screens open, so they may read
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File font = new File(Environment.getExternalStorageDirectory(), "Hand.ttf");
        font.getParentFile().mkdirs();
        // createNewFile must return true, so the file did not exist before and the expected count
        // of one holds.
        assertTrue(font.createNewFile());
        for (Class<? extends Activity> type : List.of(TextInputActivity.class, TextFileSelectActivity.class)) {
            RecyclerView fonts = openStanding(type, new Intent()).findViewById(R.id.viewRecycler);
            // Each screen must end up listing exactly one font, this file, once its adapter is
            // filled.
            waitFor(() -> fonts.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void receiveShareShowsTheSharedFile() throws Exception {
        startApp();
        File picture = makePicture(tmp.getRoot());
        // An ACTION_SEND carrying a file uri in EXTRA_STREAM, as a sharing app sends it.
        DefaultReceiveShareActivity share = openStanding(DefaultReceiveShareActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));
        // The title must be the shared file's name, pic.png, for the picture that makePicture
        // writes.
        assertEquals("pic.png", ((TextView) share.findViewById(R.id.shareTitle)).getText().toString());
    }

    /** A file manager's share whose content uri names the file's path after the provider (Huawei's file manager). */
    @Test
    public void receiveShareShowsAFileSharedByAFileManager() throws Exception {
        startApp();
        File picture = makePicture(tmp.getRoot());
        // Here the stream is a content uri made of the provider authority followed by the file's
        // absolute path. The screen must still show the file's name.
        DefaultReceiveShareActivity share = openStanding(DefaultReceiveShareActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.huawei.hidisk.fileprovider" + picture.getPath())));
        assertEquals("pic.png", ((TextView) share.findViewById(R.id.shareTitle)).getText().toString());
    }

    @Test
    public void servicesStart() throws Exception {
        startApp();
        Intent keep = new Intent(RuntimeEnvironment.getApplication(), KeepLiveService.class);
        // create and then startCommand with start id 1, as the system starts the service. This
        // must set workRunning, which startApp reset to false.
        Robolectric.buildService(KeepLiveService.class, keep).create().startCommand(0, 1);
        assertTrue(KeepLiveService.workRunning);
        // The next queued started service must be BusinessService.
        assertEquals(BusinessService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // the system finds the accessibility service by its action and binds it
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // The package manager finds the service for the accessibility action in the manifest. Only
        // the first match is checked here.
        assertEquals(AccessibilityKeepService.class.getName(), found.get(0).serviceInfo.name);
        // onBind must return a binder for the system to connect to.
        assertTrue(Robolectric.buildService(AccessibilityKeepService.class).create().get().onBind(new Intent()) != null);
    }
}
