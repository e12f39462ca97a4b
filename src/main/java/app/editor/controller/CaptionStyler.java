/*
 * Turns caption text into a one-character-per-line form, and copies a parsed caption style onto a
 * word's caption object, re-centred on the word. Both static helpers work without an instance; an
 * instance only keeps the editor view it was given.
 */
package app.editor.controller;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cylerix.core.parser.models.CaptionStyleInfo;
import com.cylerix.model.WordInfo;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.EditorView;

public class CaptionStyler {

    public interface CaptionListener {
    }

    public EditorView editor;

    public CaptionStyler(Context context, EditorView editor) {
        this.editor = editor;

        List<CaptionStyleInfo> captionStyleInfos = new ArrayList<>();
    }

    /**
     * The vertical form of the text (one character a line, as WordInfo.setInputText keeps it
     * beside the plain one). Newlines are stripped first. Null or empty input returns null
     * rather than an empty string.
     */
    public static String formatText(String text) {
        if (!TextUtils.isEmpty(text)) {
            text = text.replace("\n", "");
            StringBuilder vertical = new StringBuilder();
            // Each code point, not each char, becomes a line, so a surrogate pair stays together.
            // A separator goes before every character but the first, e.g. "ab\nc" gives "a\nb\nc".
            text.codePoints().forEach(c -> vertical.append(vertical.length() > 0 ? "\n" : "").appendCodePoint(c));
            return vertical.toString();
        } else {
            return null;
        }
    }

    /**
     * Moves a copy of the style's bounds so its centre matches the word's centre, e.g. bounds
     * centred at (100,50) and a word centre of (300,80) shift by (200,30). Without a centre the
     * bounds stay as parsed. The word's getDisf value replaces the style's alpha unless it equals
     * 1. Any exception is printed and swallowed.
     */
    public static void applyCaptionStyle(CaptionStyleInfo info, WordInfo wordInfo) {
        try {
            RectF bound = new RectF(info.bounds);

            float[] center = wordInfo.getCenterXY();
            if (center != null) {
                float dx = center[0] - bound.centerX();
                float dy = center[1] - bound.centerY();
                bound.offset(dx, dy);
            }

            wordInfo.getCaptionObject().setFrameRects(info.lineSpacing, bound, info.cropRect, info.text,
                    info.visible, info.clipRect, info.flipped,
                    wordInfo.getDisf() == 1f ? info.alpha : wordInfo.getDisf());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(CaptionListener listener) {
    }

}
