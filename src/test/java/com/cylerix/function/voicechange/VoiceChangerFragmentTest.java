package com.cylerix.function.voicechange;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.type.MusicFilterType;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The video clip's voice changed to the boy's voice in the voice changer of its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class VoiceChangerFragmentTest extends PanelTestBase {

    @Test
    public void voiceReachesTheClip() throws Exception {
        EditActivity editor = openClip(1);
        click(editor.findViewById(R.id.btn_voice_change));
        RecyclerView list = shown(editor, R.id.recyclerViewFilter);
        runUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        click(list.findViewHolderForAdapterPosition(2).itemView);
        shot(editor);
        assertEquals(MusicFilterType.MUSIC_FILTER_BOY, editor.sceneList.get(1).firstMediaObject().getMusicFilterType());
    }
}
