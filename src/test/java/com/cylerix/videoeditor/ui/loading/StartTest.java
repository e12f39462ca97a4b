package com.cylerix.videoeditor.ui.loading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.CoreServerTest;
import com.cylerix.videoeditor.App;
import com.cylerix.videoeditor.ui.main.MainActivity;
import com.cylerix.videoeditor.ui.main.template.TemplateMainFragment;
import com.cylerix.videoeditor.ui.main.works.CreateWorksFFragment;
import com.cylerix.videoeditor.ui.main.works.ItemEditFragment;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as a new user meets it: App, the manifest's launcher screen with the server's start-up
 * config and the consent, then MainActivity and each of its three tabs. Each screen reached is
 * printed and saved as target/start/<n>-<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartTest extends CoreServerTest {
    int shots;

    @Test
    public void startReachesTheThreeTabs() throws Exception {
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

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        waitFor(() -> loading.findViewById(R.id.view_policy).isShown());
        shot(loading);
        loading.findViewById(R.id.tv_ok).performClick();
        idle();

        Intent next = shadowOf(loading).getNextStartedActivity();
        assertNotNull("the launcher screen opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        shot(main);

        List<CommonPagerTitleView> titles = new ArrayList<>();
        collect(main.findViewById(R.id.viewBottom), titles);
        assertEquals(3, titles.size());
        Class<?>[] tabs = {CreateWorksFFragment.class, TemplateMainFragment.class, ItemEditFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            titles.get(i).performClick();
            idle();
            Fragment tab = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (tabs[i].isInstance(f)) tab = f;
            }
            assertNotNull(tabs[i].getSimpleName() + " not added", tab);
            assertTrue(tabs[i].getSimpleName() + " not shown", tab.getView() != null && tab.getView().isShown());
            shot(main, tabs[i].getSimpleName());
        }
    }

    static void collect(View view, List<CommonPagerTitleView> out) {
        if (view instanceof CommonPagerTitleView) {
            out.add((CommonPagerTitleView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void shot(Activity activity) throws Exception {
        shot(activity, activity.getClass().getSimpleName());
    }

    void shot(Activity activity, String screen) throws Exception {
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
}
