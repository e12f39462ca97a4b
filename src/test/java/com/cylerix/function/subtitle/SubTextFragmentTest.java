package com.cylerix.function.subtitle;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.model.WordInfo;
import com.cylerix.view.ColorDragView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A caption typed in the text panel of the editor's menu, its colour chosen on the custom tab, put on the timeline and the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class SubTextFragmentTest extends PanelTestBase {

    @Test
    public void captionReachesTheVideo() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.rb_text);
        EditText text = shown(editor, R.id.subtitle_et);
        ViewPager pages = editor.findViewById(R.id.viewpager);
        runUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 1);
        text.setText("Hello");
        View page = customPage(editor);
        click(page.findViewById(R.id.rb_text));
        ColorDragView colors = page.findViewById(R.id.color);
        runUntil(() -> colors.isShown() && colors.getWidth() > 0);
        Rect swatch = colors.swatchRects[6];
        tap(colors, swatch.centerX(), swatch.centerY());
        shot(editor);
        click(editor.findViewById(R.id.ivSure));
        shot(editor);
        assertEquals(1, editor.editDataManager.getWords().size());
        WordInfo word = editor.editDataManager.getWords().get(0);
        assertEquals("Hello", word.getText());
        assertEquals(colors.colors[6], word.getInputTextColor());
        assertEquals(colors.colors[6], word.getCaptionObject().textColor);
        assertTrue(editor.getEditorVideo().getObjectList().contains(word.getCaptionObject()));
    }

    /** The view under root that shows the given text. */
    /** The caption panel's custom tab tapped, and the page it shows (the text, colour and font settings). */
    public static View customPage(EditActivity editor) {
        click(titled(editor.findViewById(R.id.tabTopView), editor.getString(R.string.pitch_txt_custom)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View page = null;
        for (Fragment shown : EditActivity.getMenuController(editor).subTextFragment.getChildFragmentManager().getFragments()) {
            page = shown instanceof SubTextColorFragment ? shown.getView() : page;
        }
        return page;
    }

    public static View titled(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = titled(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
