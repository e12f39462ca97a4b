package com.cylerix.edit.batch;

import android.content.Intent;
import android.os.Parcel;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.model.WordInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A caption typed in the text panel, given a new end in the batch word editor from the caption menu, comes back to the editor's captions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class BatchWordEditTest extends PanelTestBase {

    @Test
    public void captionRetimedInTheBatchEditorComesBack() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_word);
        click(shown(editor, R.id.rb_text));
        write(editor, "Hello");

        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_cancel_2); // the caption's row folds back to the text row
        frames(editor.getDataGroupView(), 500);
        click(shown(editor, R.id.btn_batch_word));
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        BatchWordEditActivity batch = open(BatchWordEditActivity.class, parcelled(request));
        RecyclerView words = batch.findViewById(R.id.viewList);
        runUntil(() -> words.findViewHolderForAdapterPosition(0) != null);
        SeekBar bar = batch.findViewById(R.id.viewProgress);
        tap(bar, bar.getWidth() / 3f, bar.getHeight() / 2f);
        VirtualVideoView video = batch.findViewById(R.id.viewVideo);
        runUntil(() -> video.getCurrentPosition() > 0);
        long playhead = video.getCurrentPosition();
        click(words.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvEnd));
        shot(batch);
        click(batch.findViewById(R.id.btnExport));
        shadowOf(editor).receiveResult(request, shadowOf(batch).getResultCode(), parcelled(shadowOf(batch).getResultIntent()));
        idle();

        assertEquals(1, editor.editDataManager.getWords().size());
        WordInfo word = editor.editDataManager.getWords().get(0);
        assertEquals("Hello", word.getText());
        assertEquals(0, word.getStart());
        assertEquals(playhead, word.getEnd());
    }

    /** The intent as another screen gets it on a device: written to a parcel and read back (Robolectric hands the same objects on). */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
