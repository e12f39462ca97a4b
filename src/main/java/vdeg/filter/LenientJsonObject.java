/*
 * Builds a JSONObject from text that may carry a prefix, trimming that prefix before the parent
 * constructor parses it.
 */
package vdeg.filter;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LenientJsonObject extends JSONObject {
    public LenientJsonObject(String json) throws JSONException {
        super(trimToJson(json));
    }

    // Drops any leading text before the first '{' or '['.
    public static String trimToJson(String json) {
        if (TextUtils.isEmpty(json)) return json;
        int index = 0;
        while (index < json.length() &&
               json.charAt(index) != '{' &&
               json.charAt(index) != '[') {
            index++;
        }
        // Input "ab{" yields "{". Without any brace or bracket, the result is empty, and null or
        // empty input is returned unchanged.
        return index > 0 ? json.substring(index) : json;
    }
}
