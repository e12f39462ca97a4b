/*
 * String helpers for counting regex matches, checking URL syntax and replacing literal text. The
 * replacement can produce either a SpannableStringBuilder or a plain String. replaceAll delegates
 * to replaceAllToSpannable. That method uses countMatches with a quoted pattern to decide how many
 * literal occurrences to replace, then finds each one with indexOf while the builder is edited in
 * place.
 */
package app.editor.log;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static int countMatches(String source, String subStr) {
        // subStr is compiled as a regular expression, while replaceAllToSpannable searches for it
        // literally, so it passes strPattern quoted.
        Pattern p = Pattern.compile(subStr);
        Matcher m = p.matcher(source);
        int count = 0;
        // Matches do not overlap: "aaa" with "aa" counts 1.
        while (m.find()) {
            count++;
        }

        return count;
    }


    public static boolean isValidUrl(String urlStr) {

        if (TextUtils.isEmpty(urlStr)) {
            return false;
        }

        URL url = null;
        try {
            // Only the syntax and a known protocol are checked by java.net.URL. No connection is
            // made.
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            return false;
        }

        return true;
    }

    /**
     * 将字符串中的strPattern替换为insertStr
     *
     * @param source     原文本
     * @param strPattern 需要被替代的文本
     * @param insertStr  替代文本
     * @return 操作之后的结果字符
     */
    public static SpannableStringBuilder replaceAllToSpannable(CharSequence source,
                                                               String strPattern, String insertStr) {

        if (TextUtils.isEmpty(source)) {
            return new SpannableStringBuilder();
        }

        // The number of replacements is fixed from the original text before any edit is made.
        int count = countMatches(source.toString(), Pattern.quote(strPattern));

        String curStr = source.toString();

        // The builder is built from source, so spans already on a Spanned source are carried into
        // the result.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(source);

        int from = 0;
        for (int i = 0; i < count; i++) {

            int index = curStr.indexOf(strPattern, from);

            strBuilder = strBuilder.replace(index, index
                    + strPattern.length(), insertStr);

            curStr = strBuilder.toString();
            // Searching resumes after the inserted text, so a replacement that contains the
            // pattern is not matched again. Example: in "a-b-c", replacing "-" with "--" first
            // gives "a--b-c" with from = 3, then index 4 gives "a--b--c".
            from = index + insertStr.length();
        }

        return strBuilder;
    }

    /**
     * 将字符串中的strPattern替换为insertStr
     *
     * @param source     原文本
     * @param strPattern 需要被替代的文本
     * @param insertStr  替代文本
     * @return 操作之后的结果字符
     */
    public static String replaceAll(CharSequence source, String strPattern, String insertStr) {
        // Any spans are lost when the builder is turned into a plain String.
        SpannableStringBuilder strBuilder = replaceAllToSpannable(source, strPattern, insertStr);
        return strBuilder.toString();
    }
}
