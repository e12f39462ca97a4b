package com.cylerix.function.recording;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cylerix.android.videoeditor.R;
import com.cylerix.model.RecordInfo;
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean;
import com.cylerix.media.MediaStartTest;
import com.cylerix.videoeditor.ui.main.works.WorksMenuMoreActivity;

import com.cylerix.edit.EditActivity;
import com.cylerix.function.MicrophoneShadow;
import com.cylerix.model.SoundInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teleprompter as a new user reaches it: the home screen's "more" menu, the record list, a script and takes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class TeleprompterTest extends MediaStartTest {

    /** Taps the row with this menu id in the "more" menu's list. */
    static void clickMenu(RecyclerView list, String menuId) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (menuId.equals(((HomeItemBean) adapter.getData().get(i)).getMenuId())) {
                list.scrollToPosition(i);
                int at = i; // a row takes a tap again 1 s after its last
                runUntil(() -> list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.rlClick).isEnabled());
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                    // screens opened before the tap (the start's own) are not the tap's
                }
                click(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rlClick));
                return;
            }
        }
        throw new AssertionError("no menu " + menuId);
    }

    /** Taps the item at this position in the list dialog shown last. */
    static void menuItem(int position) {
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle();
    }

    static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    @Config(shadows = MicrophoneShadow.class)
    public void scriptTakeToTheEditorRenameAndDelete() throws Exception {
        FragmentActivity main = startToMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        clickHomeMenu(main, "99");
        WorksMenuMoreActivity more = follow(main, WorksMenuMoreActivity.class);
        clickMenu(more.findViewById(R.id.rv_list), "6");
        RecordListActivity first = follow(more, RecordListActivity.class);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // No record yet: the list opens a new one.
        RecordDetailActivity detail = follow(first, RecordDetailActivity.class);
        shot(detail);
        click(detail.findViewById(R.id.ivTextEidt));
        RecordEditActivity edit = follow(detail, RecordEditActivity.class);
        ((EditText) edit.findViewById(R.id.etRecord)).setText("Hello and welcome");
        click(edit.findViewById(R.id.btnSave));
        assertTrue(edit.isFinishing());
        shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        assertEquals("Hello and welcome", ((TextView) detail.findViewById(R.id.tvContent)).getText().toString());
        assertReadable(detail.findViewById(R.id.tvContent)); // the script on the screen's window

        // Two takes from the microphone (a tone, at its real pace), the second continuing the first, stopped and
        // exported: merged into the record's audio file, which opens in the editor; the list closes with it.
        for (int take = 1; take <= 2; take++) {
            click(detail.findViewById(take == 1 ? R.id.btnRecord : R.id.btnPlay));
            Thread.sleep(2100);
            click(detail.findViewById(R.id.btnStop));
        }
        shot(detail, "RecordDetailActivity-take");
        click(detail.findViewById(R.id.btnExport));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok));
        runUntil(detail::isFinishing);
        Intent editor = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        String audio = editor.<SoundInfo>getParcelableExtra("intent_extra_audio").getPath();
        assertTrue(new File(audio).length() > 44);
        shadowOf(first).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(first.isFinishing());

        // The list, opened again, shows it; it is renamed and deleted from its row's menu.
        clickMenu(more.findViewById(R.id.rv_list), "6");
        RecordListActivity list = follow(more, RecordListActivity.class);
        waitFor(() -> list.getAdapter().getData().size() == 1);
        assertEquals("Hello and welcome", list.getAdapter().getData().get(0).content);
        assertEquals(audio, list.getAdapter().getData().get(0).path);
        RecyclerView rows = list.findViewById(R.id.viewRecycler);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapped, it opens again with its audio (the screen clears only the takes' folder).
        click(rows.findViewHolderForAdapterPosition(0).itemView);
        RecordDetailActivity reopened = follow(list, RecordDetailActivity.class);
        assertFalse(reopened.isFinishing());
        assertTrue(new File(audio).exists());
        click(reopened.findViewById(R.id.ivRecordClose)); // and closes
        runUntil(reopened::isFinishing);
        click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivMore));
        menuItem(0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_pwd)).setText("");
        assertFalse(rename.findViewById(R.id.dialog_btn_ok).isEnabled());
        ((EditText) rename.findViewById(R.id.edt_pwd)).setText("Opening");
        click(rename.findViewById(R.id.dialog_btn_ok));
        assertEquals("Opening", list.getAdapter().getData().get(0).title);
        shot(list);
        click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivMore));
        menuItem(1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok));
        assertTrue(list.getAdapter().getData().isEmpty());
    }
}
