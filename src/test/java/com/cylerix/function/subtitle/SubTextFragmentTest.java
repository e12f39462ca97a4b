package com.cylerix.function.subtitle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.function.speech.SpeechTextFragment;
import com.cylerix.function.subtitle.adapter.TextFunnyWordDataAdapter;
import com.cylerix.model.WordInfo;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.CaptionDrawRect;
import com.cylerix.view.ColorDragView;
import com.cylerix.view.edit.DataGroupView;
import com.syvitia.video.premiere.api.function.impl.media.ECaption;

import app.speech.WordTiming;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_text);
        EditText text = shown(editor, R.id.subtitle_et);
        ViewPager pages = editor.findViewById(R.id.viewpager);
        runUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 1);
        text.setText("Hello");
        View page = customPage(editor);
        assertEquals(1, pages.getCurrentItem()); // the custom tab's page
        click(page.findViewById(R.id.rb_text));
        ColorDragView colors = page.findViewById(R.id.color);
        runUntil(() -> colors.isShown() && colors.getWidth() > 0);
        Rect swatch = colors.swatchRects[6];
        tap(colors, swatch.centerX(), swatch.centerY());
        shot(editor);
        click(editor.findViewById(R.id.ivSure));
        frames(text, 500); // the panel slides away
        shot(editor);
        RectF handle = new RectF(editor.getDataGroupView().rightHandleRect);
        assertTrue(handle.width() > 0);
        letGo(editor); // the caption, still chosen on the text tab
        frames(editor.getDataGroupView(), 500);
        tap(editor.getDataGroupView(), handle.centerX(), handle.centerY()); // where its handle was: no slide menu, nothing chosen
        assertFalse(EditActivity.getEditMenuFragment(editor).isSlideShowing());
        assertEquals(1, editor.editDataManager.getWords().size());
        WordInfo word = editor.editDataManager.getWords().get(0);
        assertEquals("Hello", word.getText());
        assertEquals(colors.colors[6], word.getInputTextColor());
        assertEquals(colors.colors[6], word.getCaptionObject().textColor);
        runUntil(() -> editor.getEditorVideo().getObjectList().contains(word.getCaptionObject()));
        click(editor, R.id.btn_menu_audio); // the menu's tabs are back once the panel has closed
    }

    @Test
    public void theCaptionBeingTypedShowsItsText() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_text);
        EditText text = shown(editor, R.id.subtitle_et);
        ViewPager pages = editor.findViewById(R.id.viewpager);
        runUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 1);
        text.setText("Hello");
        View page = customPage(editor);
        click(page.findViewById(R.id.rb_stroke)); // its strip shows the empty swatch too, and holds the last one whole
        ColorDragView colors = page.findViewById(R.id.color);
        runUntil(() -> colors.isShown() && colors.getWidth() > 0);
        assertTrue(colors.hitRects[colors.hitRects.length - 1].right <= colors.getWidth());
        click(page.findViewById(R.id.rb_text));
        tap(colors, colors.swatchRects[6].centerX(), colors.swatchRects[6].centerY());
        runUntil(() -> captionBox(editor.getWindow().getDecorView()) != null && captionBox(editor.getWindow().getDecorView()).editView != null);
        CaptionDrawRect box = captionBox(editor.getWindow().getDecorView());
        Bitmap drawn = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(drawn));
        int inColour = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                if (drawn.getPixel(x, y) == colors.colors[6]) inColour++;
            }
        }
        assertTrue("no pixel of the typed text's colour", inColour > 0);
    }

    private static CaptionDrawRect captionBox(View view) {
        if (view instanceof CaptionDrawRect) return (CaptionDrawRect) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CaptionDrawRect found = captionBox(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A caption from the main menu and one from the text tab, which stays chosen (its keyframe set) until a tap on the
     * track lets it go; the other one recoloured from the caption menu's colour page: both stay on the video with their own
     * texts. Then the text tab's speech button opens the speech panel.
     */
    @Test
    public void twoCaptionsKeepTheirTextsWhenOneIsRecoloured() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_text);
        write(editor, "One");
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_cancel_2); // the caption's row folds back to the text row
        frames(editor.getDataGroupView(), 500);
        click(editor, R.id.rb_text);
        write(editor, "Two");
        assertEquals("Two", EditActivity.getOverlayEditor(editor).getWordInfo().getText());
        click(editor, R.id.btn_text_keyframe);
        assertFalse(word(editor, "Two").getCaptionObject().getAnimationObjectList().isEmpty());
        tapWord(editor, "Two"); // lets it go

        tapWord(editor, "One");
        click(editor, R.id.btn_text_color);
        SubTextFragment panel = EditActivity.getMenuController(editor).subTextFragment;
        runUntil(() -> panel.mPageAdapter.getFragment(panel.mCurrentPage) instanceof SubTextColorFragment);
        View page = panel.mPageAdapter.getFragment(panel.mCurrentPage).getView();
        click(page.findViewById(R.id.rb_text));
        ColorDragView colors = page.findViewById(R.id.color);
        runUntil(() -> colors.isShown() && colors.getWidth() > 0);
        tap(colors, colors.swatchRects[6].centerX(), colors.swatchRects[6].centerY());
        click(editor, R.id.ivSure);
        tapWord(editor, "One"); // lets it go
        shot(editor);
        assertEquals(2, editor.editDataManager.getWords().size());
        assertNotEquals(word(editor, "One").getId(), word(editor, "Two").getId());
        assertEquals(colors.colors[6], word(editor, "One").getInputTextColor());
        for (WordInfo word : editor.editDataManager.getWords()) {
            assertTrue(word.getText(), editor.getEditorVideo().functionDataMange.getFunction(word.getCaptionObject().id) instanceof ECaption);
        }

        // the code shows this button only where SpeechTextManager.isSpeechDisabled(), not here: its handler is tapped unseen
        editor.findViewById(R.id.btn_identify_txt).performClick();
        idle();
        assertTrue(EditActivity.getMenuController(editor).getCurrentFragment() instanceof SpeechTextFragment);
    }

    /** Recognised speech, handed to the editor as the speech panel hands its words on, becomes the editor's captions. */
    @Test
    public void recognisedWordsBecomeCaptions() throws Exception {
        EditActivity editor = openEditor();
        List<WordTiming> words = new ArrayList<>();
        for (String text : new String[] {"Hello", "world"}) {
            WordTiming word = new WordTiming();
            word.word = text;
            word.startMs = words.size() * 500L;
            word.endMs = word.startMs + 500;
            words.add(word);
        }
        editor.addClips(words, true, 0, 0, 42, false, 0);
        runUntil(() -> editor.editDataManager.getWords().size() == 2);
        assertEquals("world", editor.editDataManager.getWords().get(1).getText());
    }

    /** A recognition over a minute, which the speech panel hands to the editor, shows the editor's progress bar. */
    @Test
    public void longRecognitionShowsItsProgress() throws Exception {
        EditActivity editor = openEditor();
        editor.addSound(0, 90000, 42, null);
        assertEquals(View.VISIBLE, EditActivity.getBottomBar(editor).getVisibility());
        assertEquals(View.VISIBLE, EditActivity.getSubtitleText(editor).getVisibility());
    }

    /** The fancy texts on the caption panel's style tab keep the one shadow colour that the server gives them. */
    @Test
    public void fancyTextKeepsItsShadowColour() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_text);
        click(shown(editor, R.id.btn_funnyword));
        RecyclerView fancy = shown(editor, R.id.rv_funnyworddata);
        runUntil(() -> fancy.findViewHolderForAdapterPosition(1) != null);
        shot(editor);
        assertEquals(Color.parseColor("#80000000"), ((TextFunnyWordDataAdapter) fancy.getAdapter()).getItem(1).getBgColor());
    }

    private static WordInfo word(EditActivity editor, String text) {
        return editor.editDataManager.getWords().stream().filter(w -> text.equals(w.getText())).findFirst().get();
    }

    /** A tap on the caption with that text on the editor's track. */
    private static void tapWord(EditActivity editor, String text) {
        DataGroupView track = editor.findViewById(R.id.data_group);
        for (TimeDataInfo<?> data : track.dataList) {
            if (data.getType() == 30 && text.equals(editor.editDataManager.getWord(data.getIndex()).getText())) {
                tap(track, data.getShowRectF().centerX(), data.getShowRectF().centerY() - track.startYOffset);
                return;
            }
        }
        throw new AssertionError("no caption " + text);
    }

    /** The view under root that shows the given text. */
    /** The caption panel's custom tab tapped, and the page it shows (the text, colour and font settings). */
    public static View customPage(EditActivity editor) {
        click(titled(editor.findViewById(R.id.tabTopView), editor.getString(R.string.pitch_txt_custom)));
        frames(editor.getWindow().getDecorView(), 1000); // the pager turns to the tab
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
