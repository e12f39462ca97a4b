/*
 * Input filter that removes the configured separator characters from text being inserted and keeps
 * the rest. newlineFilter configures a single newline separator.
 */
package app.share;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class SeparatorInputFilter implements InputFilter {

	public final char[] separators;

	public SeparatorInputFilter(final char[] chars) {
		// A null array becomes empty, so no character is ever removed.
		this.separators = (chars == null ? new char[0] : chars);
	}

	public static SeparatorInputFilter newlineFilter() {
        return new SeparatorInputFilter(new char[]{'\n'});
    }

	public final boolean isSeparator(char c) {
        for (char ch : this.separators) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

	public final boolean containsSeparator(CharSequence charSequence) {
        final String string = charSequence.toString();
        for (char separator : separators) {
            if (string.indexOf(separator) >= 0) {
                return true;
            }
        }
        return false;
    }

	@Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // The check scans all of source, not only start to end. Returning null below tells the
        // framework to accept the insertion unchanged.
        if (containsSeparator(source)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int previous = start;
            // Copies the runs between separators. For "ab\n\ncd", i = 2 appends "ab", i = 3 equals
            // previous and appends nothing, and the tail adds "cd", giving "abcd".
            for (int i = start; i < end; i++) {
                if (isSeparator(source.charAt(i))) {
                    if (i != previous) {
                        builder.append(source.subSequence(previous, i));
                    }
                    previous = i + 1;
                }
            }
            if (previous < end) {
                builder.append(source.subSequence(previous, end));
            }
            return builder;
        } else {
            // Disallowed char not found, nothing to change.
            return null;
        }
	}
}
