package com.cylerix.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.CoreServerTest;
import com.cylerix.videoeditor.ui.loading.LoadingActivity;
import com.cylerix.videoeditor.ui.main.MainActivity;
import com.cylerix.view.widgets.LinearGradientTextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import com.cylerix.core.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.draft.save.DraftSaveManager;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests that go the way a new user goes: the app's server, App, the manifest's launcher screen with its
 * consent accepted, then MainActivity; from there each screen that a screen starts. Screens are
 * printed and saved as target/start/<n>-<screen>.png.
 */
public abstract class AppStartTest extends CoreServerTest {
    protected static int shots;
    protected Activity launcher;

    /**
     * What the screens left running posts its last results to the main thread: they run within the test (whose
     * files they use), as they would before the app's process ends, until the thread stays quiet for 300 ms.
     */
    @After
    public void drainMainThread() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            idle();
        }
        DraftSaveManager.getInstance().release(); // the draft a screen left open goes with the app's process
    }

    /** App, as the system creates it in the app's own process. */
    protected void startApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage
        for (Field dir : FileUtil.class.getFields()) { // a new process finds its folders anew, in this test's storage
            if (Modifier.isStatic(dir.getModifiers()) && !Modifier.isFinal(dir.getModifiers()) && dir.getType() == String.class) {
                dir.set(null, null);
            }
        }
        app.media.AppContext.init(RuntimeEnvironment.getApplication()); // and the helpers' storage root, in this test's app
        app.media.PathUtils.setRootDir(RuntimeEnvironment.getApplication(), null);
        Field lastClick = lib.common.grade.util.ClickUtils.class.getDeclaredField("lastClickTime"); // and the device's clock, anew
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        com.cylerix.videoeditor.service.KeepLiveService.workRunning = false; // and the keep-alive service's flags
        com.cylerix.videoeditor.service.KeepLiveService.workRequested = false;
        app.media.IntentCache.getInstance().clear(); // and the screens' hand-over cache, empty
        // App sets itself up only in the process named after the package; the host's own process
        // has another name, so a process under that name stands for it while App is created.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Process named = new ProcessBuilder("bash", "-c", "exec -a " + pkg + " cat").start();
        try {
            File cmdline = new File("/proc/" + named.pid() + "/cmdline");
            waitFor(() -> {
                try {
                    return new String(java.nio.file.Files.readAllBytes(cmdline.toPath())).startsWith(pkg);
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            ShadowProcess.setPid((int) named.pid());
            App app = new App();
            app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
            app.onCreate();
        } finally {
            named.destroy();
        }
    }

    /** App, the launcher screen with its consent accepted, and the MainActivity that it opens. */
    protected FragmentActivity startToMain() throws Exception {
        startApp();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        launcher = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        waitFor(() -> launcher.findViewById(R.id.view_policy).isShown());
        shot(launcher);
        click(launcher.findViewById(R.id.tv_ok));
        FragmentActivity main = follow(launcher, MainActivity.class);
        shot(main);
        return main;
    }

    /** The home screen, past the offer that it opens to the unpaid account after a moment: the screens it opened so far are dropped. */
    protected static void pastOffer(Activity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(main.getApplication()).clearNextStartedActivities();
    }

    /** The screen that `from` started last, created and shown as the system would; it must be of the given class. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    /** The screen built from the intent, created, shown and settled. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        idle();
        return activity;
    }

    /**
     * A user's tap on a control, scrolled into view where a list or scroller holds it: it must be shown, enabled, have a
     * size, lie inside its window and draw a word, a picture or a visible background, itself or inside, and not only plain
     * shapes with no word; then the main thread settles.
     */
    protected static void click(View view) {
        tap(view, true);
    }

    /**
     * A tap, as click() makes it, on a control that needs no word: a colour swatch, whose colour is the choice, or a tile
     * whose picture the code loads (in tests often still its loading placeholder).
     */
    protected static void clickSwatch(View view) {
        tap(view, false);
    }

    private static void tap(View view, boolean needsWord) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String name = view.getClass().getSimpleName() + " " + (view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "")
                + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is disabled", view.isEnabled());
        Rect seen = new Rect();
        assertTrue(name + " has no size or lies outside the window", view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen));
        assertTrue(name + " draws nothing", draws(view));
        assertTrue(name + " shows only plain shapes and no word", !needsWord || !wordless(view) || wordOver(view));
        view.performClick();
        idle();
    }

    /** A word, a picture or a visible background, on the view or on a shown view inside it. */
    private static boolean draws(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0 || v.getAlpha() == 0f) return false;
        if (shows(v.getBackground())) return true;
        if (v instanceof LinearGradientTextView) return ((LinearGradientTextView) v).content != null; // draws its content, not its text
        if (v instanceof TextView) {
            TextView text = (TextView) v;
            if (text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0)) return true;
            for (Drawable d : text.getCompoundDrawables()) if (shows(d)) return true;
            return false;
        }
        if (v instanceof ImageView) return shows(((ImageView) v).getDrawable());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (draws(((ViewGroup) v).getChildAt(i))) return true;
            return false;
        }
        return v.getClass() != View.class; // a custom view draws itself
    }

    /** No word on the view or on a shown view inside it, and every picture there a plain shape or colour (no image file). */
    private static boolean wordless(View v) {
        if (v.getVisibility() != View.VISIBLE) return true;
        if (!plain(v.getBackground())) return false;
        if (v instanceof LinearGradientTextView && ((LinearGradientTextView) v).content != null) return false;
        if (v instanceof TextView) {
            TextView text = (TextView) v;
            if (text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0)) return false;
            for (Drawable d : text.getCompoundDrawables()) if (!plain(d)) return false;
        }
        if (v instanceof ImageView && !plain(((ImageView) v).getDrawable())) return false;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (!wordless(((ViewGroup) v).getChildAt(i))) return false;
            return true;
        }
        return v instanceof TextView || v instanceof ImageView || v.getClass() == View.class; // a custom view draws itself
    }

    /** A shown text that the layout lays over the control (a sibling inside its bounds): the word that a user reads on it. */
    private static boolean wordOver(View view) {
        if (!(view.getParent() instanceof ViewGroup)) return false;
        ViewGroup parent = (ViewGroup) view.getParent();
        Rect control = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View other = parent.getChildAt(i);
            if (other instanceof TextView && other.isShown() && ((TextView) other).getText().length() > 0
                    && control.contains(other.getLeft(), other.getTop(), other.getRight(), other.getBottom())) return true;
        }
        return false;
    }

    private static boolean plain(Drawable d) {
        if (!shows(d)) return true;
        Drawable current = d.getCurrent();
        if (current instanceof DrawableWrapper) return plain(((DrawableWrapper) current).getDrawable());
        if (current instanceof LayerDrawable) {
            for (int i = 0; i < ((LayerDrawable) current).getNumberOfLayers(); i++) if (!plain(((LayerDrawable) current).getDrawable(i))) return false;
            return true;
        }
        return current instanceof ColorDrawable || current instanceof GradientDrawable || current instanceof ShapeDrawable
                || current instanceof VectorDrawable || current.getClass().getSimpleName().equals("VectorDrawableCompat");
    }

    private static boolean shows(Drawable d) {
        if (d instanceof ColorDrawable) return Color.alpha(((ColorDrawable) d).getColor()) != 0;
        return d != null && d.getAlpha() != 0;
    }

    /** The window's next moments as a device shows them: the clock runs on and a frame is drawn each 16 ms (a pager turns, a list scrolls). */
    protected static void frames(View inWindow, long millis) {
        View root = inWindow.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void shot(Activity activity) throws Exception {
        shot(activity, activity.getClass().getSimpleName());
    }

    protected static void shot(Activity activity, String screen) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start/" + (++shots) + "-" + screen + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen + " (" + file + ")");
    }

    /** The text reads against the screen drawn behind it (the commonest colour of its box): a contrast of 3 or more. */
    protected static void assertReadable(TextView text) {
        View decor = text.getRootView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + text.getHeight(); y++) counts.merge(screen.getPixel(x, y), 1, Integer::sum);
        }
        assertReadable(text.getCurrentTextColor(), Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey());
    }

    /** Text and background at a contrast ratio of at least 3 (WCAG's relative luminance). */
    protected static void assertReadable(int text, int background) {
        double a = Color.luminance(text) + 0.05, b = Color.luminance(background) + 0.05;
        assertTrue(Integer.toHexString(text) + " on " + Integer.toHexString(background), Math.max(a, b) / Math.min(a, b) >= 3);
    }
}
