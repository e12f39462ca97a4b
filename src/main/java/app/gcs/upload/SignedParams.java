/*
 * Builds the signing values that GcsRequests sends as headers. It creates a JSON "base" of device
 * and app fields, a millisecond timestamp and a 10-character nonce, and merges them plus the
 * provider params into the caller's sorted map, modifying that map. It then joins key=value& in
 * key order, skipping "content" and any provider-excluded keys, appends key=secret, and takes the
 * uppercase MD5. Any exception is caught, so fields set before the failure keep their values and
 * the rest stay null or 0.
 */
package app.gcs.upload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import app.editor.log.AppInfo;
import app.editor.log.DeviceUtil;
import app.editor.log.Md5Utils2;
import app.editor.log.gcs.config.GcsConfig;

import org.json.JSONObject;

public class SignedParams {
    public String sign;
    public String nonce;
    public String base;
    public long timestamp;


    public SignedParams(final Context context, TreeMap<String, Object> params, String secretKey, GcsRequests.ParamProvider paramProvider) {
        try {
            JSONObject baseJson = new JSONObject();
            baseJson.put("os", 1);
            baseJson.put("device_id", DeviceUtil.getDeviceId(context));
            baseJson.put("user_id", 0);
            baseJson.put("device_model", DeviceUtil.getDeviceModel());
            baseJson.put("app_lang", "en");
            baseJson.put("sys_lang", "en");
            baseJson.put("app_version", String.valueOf(AppInfo.loadVersionCode(context)));
            baseJson.put("sys_version", String.valueOf(Build.VERSION.SDK_INT));
            baseJson.put("channel", "");

            base = baseJson.toString();
            timestamp = System.currentTimeMillis();
            nonce = GcsConfig.randomString(10);

            // The timestamp is stored as a Long and printed with toString in the joined string.
            params.put("base", base);
            params.put("nonce", nonce);
            params.put("timestamp", timestamp);

            Map<String, String> customParams = paramProvider == null ? null : paramProvider.getParams();
            if (customParams != null) {
                // putAll runs after the defaults, so provider entries replace them in the signed
                // string only; the header getters still return this object's fields.
                params.putAll(customParams);
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, Object> stringEntry : params.entrySet()) {
                String key = stringEntry.getKey();
                Object value = stringEntry.getValue();
                // Example: for a token request under DefaultParamProvider, only base, nonce and
                // timestamp remain, in that lexical order, giving
                // "base=…&nonce=…&timestamp=…&key=secret".
                if (!TextUtils.isEmpty(key) && (key.equals("content") || (paramProvider != null && paramProvider.isSignExcluded(key)))) {
                    continue;
                }
                stringBuilder.append(key).append("=").append(value).append("&");
            }
            // 日志中不输出签名密钥
            String unsignedParams = stringBuilder.toString();
            // 末尾追加签名密钥
            stringBuilder.append("key").append("=").append(secretKey);

            if (GcsConfig.debug) {
                Log.d("GCSHttpBuild", "before sign = " + unsignedParams + "key=***");
            }
            // The digest is uppercased before it is stored, so the sign header is uppercase hex.
            sign = Md5Utils2.md5String(stringBuilder.toString()).toUpperCase();
            if (GcsConfig.debug) {
                Log.d("GCSHttpBuild", "after sign = " + sign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSign() {
        return sign;
    }

    public String getNonce() {
        return nonce;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public String getBase() {
        return base;
    }
}
