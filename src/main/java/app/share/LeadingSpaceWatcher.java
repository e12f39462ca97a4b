/*
 * Strips a space typed or pasted at the very start of an edit field, then forwards every change to
 * an optional listener.
 */
package app.share;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

public class LeadingSpaceWatcher implements TextWatcher {

    public TextChangeListener listener;

    public LeadingSpaceWatcher(Context context, TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only net insertions count. Typing " " into an empty field gives start 0, before 0 and
        // count 1, so the space is deleted; a space inserted after position 0 is kept.
        if (count - before >= 1) {
            CharSequence addText = s.subSequence(start + before, start + count);
            if (addText.toString().startsWith(" ")) {
                if (start == 0) {
                    ((SpannableStringBuilder) s).delete(start + before, start + before + 1);
                }
            }
        }

        if (listener != null) {
            listener.onValueChanged(s);
        }
    }

    public interface TextChangeListener {
        void onValueChanged(CharSequence value);
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
