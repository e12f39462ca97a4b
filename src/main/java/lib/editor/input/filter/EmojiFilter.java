package lib.editor.input.filter;

/**
 * Finds and strips emoji in caption input: pictographs outside the BMP, the dingbat/symbol block
 * U+2600..U+27BF, and the joiners/selectors that glue emoji sequences together.
 */
public class EmojiFilter {

    public static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && Character.getType(codePoint) == Character.OTHER_SYMBOL)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF)
                || codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3;
    }

    public static boolean containsEmoji(String text) {
        return text != null && text.codePoints().anyMatch(EmojiFilter::isEmoji);
    }

    /** Each emoji code point is replaced by the given text ("" removes it). */
    public static String replaceEmoji(String text, String replacement) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        text.codePoints().forEach(c -> {
            if (isEmoji(c)) {
                out.append(replacement);
            } else {
                out.appendCodePoint(c);
            }
        });
        return out.toString();
    }
}
