package com.cylerix.function.recording;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.main.works.WorksMenuMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teleprompter as a new user reaches it: the home screen's "more" menu, the record list, a script and takes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class TeleprompterTest extends AppStartTest {

    /** Taps the menu row with this id in a home menu list. */
    static void clickMenu(RecyclerView list, String menuId) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (menuId.equals(((HomeItemBean) adapter.getData().get(i)).getMenuId())) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                    // screens opened before the tap (the start's own) are not the tap's
                }
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rlClick).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu " + menuId);
    }

    @Test
    public void writeScriptAndRecord() throws Exception {
        FragmentActivity main = startToMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 20, 1 << 19, 1 << 19);
        clickMenu(main.findViewById(R.id.rv_list), "99");
        WorksMenuMoreActivity more = follow(main, WorksMenuMoreActivity.class);
        clickMenu(more.findViewById(R.id.rv_list), "6");
        RecordListActivity list = follow(more, RecordListActivity.class);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // No record yet: the list opens a new one.
        RecordDetailActivity detail = follow(list, RecordDetailActivity.class);
        shot(detail);
        detail.findViewById(R.id.ivTextEidt).performClick();
        idle();
        RecordEditActivity edit = follow(detail, RecordEditActivity.class);
        ((EditText) edit.findViewById(R.id.etRecord)).setText("Hello and welcome");
        edit.findViewById(R.id.btnSave).performClick();
        idle();
        assertTrue(edit.isFinishing());
        shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        assertEquals("Hello and welcome", ((TextView) detail.findViewById(R.id.tvContent)).getText().toString());
        shot(detail);
    }
}
