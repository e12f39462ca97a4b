package com.cylerix.videoeditor.ui.main.template;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.function.template.TemplateDetailActivity;
import com.cylerix.function.template.adapter.TemplatePreviewAdapter;
import com.cylerix.function.template.model.AETemplateInfo;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.loading.StartTest;

import app.video.share.VideoShareDialog;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The template jobs as a new user goes: the template tab, its detail screen, collecting and using. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class TemplateJobsTest extends AppStartTest {

    /** The template tab of MainActivity, opened by its bottom title, once its first list has loaded. */
    static TemplateItemFragment openTemplateTab(FragmentActivity main) throws Exception {
        List<CommonPagerTitleView> titles = new ArrayList<>();
        StartTest.collect(main.findViewById(R.id.viewBottom), titles);
        click(titles.get(1));
        frames(main.getWindow().getDecorView(), 700); // the pager turns to the tab
        waitFor(() -> shown(main, TemplateItemFragment.class) != null);
        TemplateItemFragment hot = shown(main, TemplateItemFragment.class);
        waitFor(() -> templates(hot).size() > 1);
        shot(main, "TemplateTab");
        return hot;
    }

    /** The shown fragment of exactly this class among MainActivity's fragments and theirs. */
    static <T extends Fragment> T shown(FragmentActivity main, Class<T> type) {
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (f.getClass() == type && f.getView() != null && f.getView().isShown()) return type.cast(f);
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    static List<String> templates(TemplateItemFragment list) {
        List<String> names = new ArrayList<>();
        RecyclerView recycler = list.getView().findViewById(R.id.viewRecycler);
        for (Object item : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) recycler.getAdapter()).getData()) {
            if (!((AETemplateInfo) item).isAdData()) names.add(((AETemplateInfo) item).getName());
        }
        return names;
    }

    static TemplatePreviewAdapter.ViewHolder page(TemplateDetailActivity detail, int position) {
        detail.viewPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (TemplatePreviewAdapter.ViewHolder) ((RecyclerView) detail.viewPager.getChildAt(0)).findViewHolderForAdapterPosition(position);
    }

    /** The screens started since the last call, as class names. */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    /** The screen comes back to the front after the one it opened has finished. */
    static void resume(Activity activity) throws Exception {
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        Method postResume = Activity.class.getDeclaredMethod("onPostResume");
        postResume.setAccessible(true);
        postResume.invoke(activity);
    }

    /** Clicks the first view under root that shows this text, as a user taps a title. */
    static boolean clickText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
            click(root);
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens the template tab's page with this title and returns its list. */
    static TemplateItemFragment tab(FragmentActivity main, int title, Class<? extends TemplateItemFragment> type) {
        assertTrue(clickText(shown(main, TemplateMainFragment.class).getView(), main.getString(title)));
        frames(main.getWindow().getDecorView(), 700); // the pager turns to the tab
        waitFor(() -> shown(main, type) != null);
        return shown(main, type);
    }

    @Test
    public void browseCollectUseAndVipLock() throws Exception {
        FragmentActivity main = startToMain();
        TemplateItemFragment hot = openTemplateTab(main);
        assertEquals("Birthday", templates(hot).get(0));
        click(((RecyclerView) hot.getView().findViewById(R.id.viewRecycler)).findViewHolderForAdapterPosition(0).itemView);
        TemplateDetailActivity detail = follow(main, TemplateDetailActivity.class);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        shot(detail);

        // Collect the free template, then use it: its slots are picked first.
        TemplatePreviewAdapter.ViewHolder birthday = page(detail, 0);
        click(birthday.collectionIcon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Share: the share dialog opens.
        Thread.sleep(10); // the row's taps share a 5 ms guard on the wall clock
        click(birthday.shareIcon);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        started();
        Thread.sleep(10); // the row's taps share a 5 ms guard on the wall clock
        click(birthday.previewButton);
        assertEquals(List.of(SelectMediaActivity.class.getName()), started());

        // The VIP template stays locked for the unpaid account: the subscription page opens instead.
        TemplatePreviewAdapter.ViewHolder travel = page(detail, 1);
        assertEquals("Travel", travel.title.getText().toString());
        click(travel.previewButton);
        List<String> vip = started();
        assertTrue(vip.toString(), vip.size() == 1 && vip.get(0).contains(".PayVip"));
        detail.finish();
        resume(main);
        idle();

        TemplateItemFragment collected = tab(main, R.string.template_txt_collect, TemplateCollectionFragment.class);
        waitFor(() -> templates(collected).equals(List.of("Birthday")));
        shot(main, "TemplateCollection");
        TemplateItemFragment used = tab(main, R.string.template_txt_used, TemplateUsedFragment.class);
        waitFor(() -> templates(used).equals(List.of("Birthday")));
        shot(main, "TemplateUsed");
    }

    /** A detail screen opened with its scene transition closes while the collection tab is the template tab's page. */
    @Test
    public void returnToTheCollectionTab() throws Exception {
        FragmentActivity main = startToMain();
        openTemplateTab(main);
        tab(main, R.string.template_txt_collect, TemplateCollectionFragment.class);
        main.onActivityReenter(Activity.RESULT_OK, new Intent()); // as the system calls it when the detail screen finishes
        idle();
        assertTrue(shown(main, TemplateCollectionFragment.class) != null);
    }

    @Test
    public void feedbackAndAuthor() throws Exception {
        FragmentActivity main = startToMain();
        TemplateItemFragment hot = openTemplateTab(main);
        click(((RecyclerView) hot.getView().findViewById(R.id.viewRecycler)).findViewHolderForAdapterPosition(0).itemView);
        TemplateDetailActivity detail = follow(main, TemplateDetailActivity.class);
        TemplatePreviewAdapter.ViewHolder birthday = page(detail, 0);

        click(birthday.itemView.findViewById(R.id.ivFeedback));
        TemplateFeedBackActivity feedback = follow(detail, TemplateFeedBackActivity.class);
        click((View) feedback.findViewById(R.id.checkB).getParent()); // the option's row, with its word
        ((TextView) feedback.findViewById(R.id.etView)).setText("too short");
        shot(feedback);
        click(feedback.findViewById(R.id.tvPost));
        waitFor(feedback::isFinishing);
        assertEquals(1, server.templateFeedback.size());
        assertEquals(101, server.templateFeedback.get(0).get("template_id").getAsInt());
        assertEquals("too short", server.templateFeedback.get(0).get("content").getAsString());

        // The author page's header lays itself out again on each frame (its offset listener asks for a
        // layout in every layout pass), so frames come only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(birthday.avatar);
        TemplateAuthorActivity author = follow(detail, TemplateAuthorActivity.class);
        RecyclerView list = author.findViewById(R.id.viewRecycler);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() >= 2;
        });
        List<String> names = new ArrayList<>();
        for (Object item : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((AETemplateInfo) item).getName());
        }
        assertEquals(List.of("Birthday", "Travel"), names);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shot(author);
    }
}
