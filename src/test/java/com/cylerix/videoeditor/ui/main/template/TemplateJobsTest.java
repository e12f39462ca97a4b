package com.cylerix.videoeditor.ui.main.template;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.function.template.TemplateDetailActivity;
import com.cylerix.function.template.adapter.TemplatePreviewAdapter;
import com.cylerix.function.template.model.AETemplateInfo;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.loading.StartTest;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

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
        titles.get(1).performClick();
        idle();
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

    @Test
    public void feedbackAndAuthor() throws Exception {
        FragmentActivity main = startToMain();
        TemplateItemFragment hot = openTemplateTab(main);
        ((RecyclerView) hot.getView().findViewById(R.id.viewRecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        TemplateDetailActivity detail = follow(main, TemplateDetailActivity.class);
        TemplatePreviewAdapter.ViewHolder birthday = page(detail, 0);

        birthday.itemView.findViewById(R.id.ivFeedback).performClick();
        idle();
        TemplateFeedBackActivity feedback = follow(detail, TemplateFeedBackActivity.class);
        feedback.findViewById(R.id.checkB).performClick();
        ((TextView) feedback.findViewById(R.id.etView)).setText("too short");
        shot(feedback);
        feedback.findViewById(R.id.tvPost).performClick();
        waitFor(feedback::isFinishing);
        assertEquals(1, server.templateFeedback.size());
        assertEquals(101, server.templateFeedback.get(0).get("template_id").getAsInt());
        assertEquals("too short", server.templateFeedback.get(0).get("content").getAsString());

        // The author page's header lays itself out again on each frame (its offset listener asks for a
        // layout in every layout pass), so frames come only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        birthday.avatar.performClick();
        idle();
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
