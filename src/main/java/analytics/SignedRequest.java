/*
 * Builds the JSON envelope for an upload. toJsonString first refreshes the timestamp, nonce and
 * device property and computes an MD5 signature over them, then writes those fields with the data
 * array. appId and appKey are read once in the constructor. appKey goes into the signature but not
 * into the JSON.
 */
package analytics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.util.AppInfoUtils;
import app.util.DigestUtils;

public class SignedRequest {

  public Context context;

  public int appId;                  // 应用ID
  public String appKey;              // 密钥
  public String nonceStr;            // 32位以内随机值
  public long timestamp;             // 毫秒级别时间戳
  public int source = 1;             // 数据来源平台
  public DeviceInfo property;        // 属性字典，如：设备信息
  public String signType = "md5";    // 加密算法
  public String sign;                // 加密签名
  public String signSource;          // 加密源

  public SignedRequest(Context context) {
    this.context = context;
    appId = AnalyticsAgent.getAppId(context);
    appKey = AnalyticsAgent.getAppKey(context);
  }

  /**
   * Each call signs again, so two calls give a different nonce, timestamp and sign. App id,
   * timestamp and source are sent as JSON strings.
   */
  public String toJsonString(JsonArray dataArray) {
    fillSignature();

    JsonObject jsonObject = new JsonObject();

    jsonObject.addProperty("app_id", String.valueOf(appId));

    jsonObject.addProperty("timestamp", String.valueOf(timestamp));

    jsonObject.addProperty("source", String.valueOf(source));

    jsonObject.addProperty("nonce_str", nonceStr);

    jsonObject.add("data", dataArray);

    jsonObject.add("property", property.toJson());

    jsonObject.addProperty("sign_type", signType);

    jsonObject.addProperty("sign", sign);

    return jsonObject.toString();
  }

  /**
   * The signed text joins key=value pairs in alphabetical key order with no separators, wraps the
   * property's toString in braces, and ends with the app key. For example, appId 7 and nonce "ab"
   * start it with app_id=7nonce_str=abproperty={, and sign itself is not part of it.
   */
  public void fillSignature() {
    timestamp = System.currentTimeMillis();
    nonceStr = AppInfoUtils.randomString(16);
    property = new DeviceInfo(context);

    StringBuilder stringSignBuilder = new StringBuilder();
    stringSignBuilder.append("app_id");
    stringSignBuilder.append('=');
    stringSignBuilder.append(appId);

    stringSignBuilder.append("nonce_str");
    stringSignBuilder.append('=');
    stringSignBuilder.append(nonceStr);

    stringSignBuilder.append("property");
    stringSignBuilder.append('=');
    stringSignBuilder.append('{');
    stringSignBuilder.append(property.toString());
    stringSignBuilder.append('}');

    stringSignBuilder.append("sign_type");
    stringSignBuilder.append('=');
    stringSignBuilder.append(signType);

    stringSignBuilder.append("source");
    stringSignBuilder.append('=');
    stringSignBuilder.append(source);

    stringSignBuilder.append("timestamp");
    stringSignBuilder.append('=');
    stringSignBuilder.append(timestamp);

    stringSignBuilder.append(appKey);
    signSource = stringSignBuilder.toString();

    sign = DigestUtils.md5String(signSource);
  }
}
