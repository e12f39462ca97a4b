/*
 * Builds seven device and app properties once and gives them out two ways, as a Gson JsonObject or
 * as a comma-joined key=value string. Both walk the same map, so the JSON body and the signed
 * string always list the same keys in the same order.
 */
package analytics;

import android.content.Context;
import android.os.Build;

import com.cylerix.core.utils.LanguageUtil;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import app.editor.log.AppInfo;
import app.editor.log.DeviceUtil;

/**
 * Device properties sent with every analytics request (SignedRequest). toString gives them as
 * key=value pairs joined by commas, in the same order as toJson, for the signature.
 */
public class DeviceInfo {
    /**
     * A LinkedHashMap keeps insertion order, so every instance lists the keys in the order the
     * constructor puts them.
     */
    public final Map<String, String> values = new LinkedHashMap<>();

    /**
     * Each value is read only here, so a later change of language or time zone shows only in a new
     * DeviceInfo.
     */
    public DeviceInfo(Context context) {
        values.put("device_id", DeviceUtil.getDeviceId(context));
        values.put("os", "1");
        values.put("device_model", Build.MODEL);
        values.put("sys_version", Build.VERSION.RELEASE);
        values.put("app_version", String.valueOf(AppInfo.loadVersionCode(context)));
        values.put("app_lang", LanguageUtil.getCurrentLanguage());
        values.put("time_zone", TimeZone.getDefault().getID());
    }

    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            object.addProperty(entry.getKey(), entry.getValue());
        }
        return object;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Commas go only between pairs: entries a=1, b=2 and c=3 give "a=1,b=2,c=3", with
            // nothing before the first pair or after the last.
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
