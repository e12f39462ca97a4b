package com.cylerix.videoeditor.ui.main.guide;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.Walk;
import com.cylerix.videoeditor.ui.main.adapter.WorksItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The guide page that the home's first tool shows once before its permission request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class GuidePageTest extends AppStartTest {

    @Test
    public void theGuideShowsOnceAndAnswersOk() throws Exception {
        FragmentActivity main = startToMain();
        RecyclerView menu = main.findViewById(R.id.rv_list);
        WorksItemAdapter items = (WorksItemAdapter) menu.getAdapter();
        int row = 0;
        while (!"1".equals(items.getData().get(row).getMenuId())) row++;
        Walk.row(menu, row).findViewById(R.id.rlClick).performClick();
        GuidePageActivity guide = follow(main, GuidePageActivity.class);
        shot(guide);
        guide.findViewById(R.id.tvGo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertEquals(true, guide.isFinishing());
    }
}
