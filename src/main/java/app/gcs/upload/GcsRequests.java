/*
 * Requests an upload token, reports a finished upload, and hashes streams with SHA-256.
 * requestToken and reportUploadedFile each build two things: a JSON body, and a sorted map of
 * fields to sign. buildRequest passes that map to SignedParams, which adds base, nonce and
 * timestamp and computes the signature. It puts these values into headers, and the caller then
 * switches the builder to a JSON POST. Each call runs synchronously on the client from HttpUtils.
 * Any exception is swallowed, and the caller gets null or -1 instead.
 */
package app.gcs.upload;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syvitia.common.gcs.model.TokenResponse;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.editor.log.UiLogger;
import app.editor.log.gcs.config.GcsConfig;
import app.http.HttpUtils;

public class GcsRequests {
    /**
     * Each entry is added with addHeader, so a name that is already on the builder gets a second
     * value rather than replacing the first. A null map does nothing, and values are logged only
     * while GcsConfig.debug is set.
     */
    public static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> stringEntry : headers.entrySet()) {
            builder.addHeader(stringEntry.getKey(), stringEntry.getValue());

            if (GcsConfig.debug) {
                Log.d("GCSTokenGet", "header: " + stringEntry.getKey() + ": " + stringEntry.getValue());
            }
        }
    }

    /**
     * 申请GCS上传的Token（apply_token 为 "0"）
     *
     * @param fileId          要上传的文件的唯一编号（ID）
     * @param fileName        要上传的文件名
     * @param fileSize        要上传的文件的大小
     * @param paramProvider   自定义参数
     */
    public static TokenResponse requestNewToken(final Context context, String baseUrl, String fileId, String fileName, long fileSize, String key, final ParamProvider paramProvider) {
        // The only difference from requestExistingToken is the apply_token string, "0" here.
        return requestToken(context, baseUrl, fileId, fileName, fileSize, key, "0", paramProvider);
    }

    public static TokenResponse requestExistingToken(final Context context, String baseUrl, String fileId, String fileName, long fileSize, String key, final ParamProvider paramProvider) {
        // Same request as requestNewToken, but apply_token is "1".
        return requestToken(context, baseUrl, fileId, fileName, fileSize, key, "1", paramProvider);
    }

    /**
     * 申请GCS上传的Token
     *
     * @param fileId          要上传的文件的唯一编号（ID）
     * @param fileName        要上传的文件名
     * @param fileSize        要上传的文件的大小
     * @param applyToken      apply_token 字段的值（"0" 或 "1"）
     * @param paramProvider   自定义参数
     * @return 解析后的响应，失败时为 null
     */
    public static TokenResponse requestToken(final Context context, String baseUrl, String fileId, String fileName, long fileSize, String key, String applyToken, final ParamProvider paramProvider) {

        OkHttpClient client = HttpUtils.getClient();
        try {
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("apply_token", applyToken);
            paramsObject.put("file_key", fileId);
            paramsObject.put("name", fileName);
            paramsObject.put("size", fileSize);
            // A TreeMap keeps keys in lexical order, which fixes the order SignedParams
            // concatenates them in. size goes into the body but not into this map, so it never
            // reaches the signature string. SignedParams also adds its own keys to this map.
            TreeMap<String, Object> signMap = new TreeMap<>();
            signMap.put("apply_token", applyToken);
            signMap.put("file_key", fileId);
            signMap.put("name", fileName);


            String postUrl = baseUrl + "/file/token";
            // buildRequest leaves the builder set to GET; the post call below replaces that
            // method.
            Request.Builder mRequestBuilder = buildRequest(context, postUrl, key, signMap, paramProvider);
            mRequestBuilder.post(
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsObject.toString()));
            Request request = mRequestBuilder.build();
            // execute blocks the calling thread until the response arrives. A network error, or a
            // body that does not parse in the next lines, lands in the catch block and the method
            // returns null.
            Response response = client.newCall(request).execute();
            if (null != response) {
                String body = response.body().string();
                if (GcsConfig.debug) {
                    Log.d("GCSTokenGet", body);
                }
                // Gson maps the whole body onto TokenResponse. Callers check getCode() themselves;
                // this method does not look at the HTTP status.
                return new Gson().fromJson(body, TokenResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Request.Builder buildRequest(final Context context, String url, String key, TreeMap<String, Object> sign, final ParamProvider paramProvider) {
        Request.Builder mRequestBuilder = new Request.Builder();
        mRequestBuilder.url(url);
        mRequestBuilder.get();

        // The four headers all come from one SignedParams, so the sign value was computed from the
        // same timestamp and nonce that are sent next to it.
        SignedParams signedParams = new SignedParams(context, sign, key, paramProvider);
        mRequestBuilder.addHeader("base", signedParams.getBase());
        mRequestBuilder.addHeader("timestamp", String.valueOf(signedParams.getTimestamp()));
        mRequestBuilder.addHeader("nonce", signedParams.getNonce());
        mRequestBuilder.addHeader("sign", signedParams.getSign());
        if (GcsConfig.debug) {
            Log.d("GCSTokenGet", "base: " + signedParams.getBase());
            Log.d("GCSTokenGet", "timestamp: " + signedParams.getTimestamp());
            Log.d("GCSTokenGet", "nonce: " + signedParams.getNonce());
            Log.d("GCSTokenGet", "sign: " + signedParams.getSign());
        }

        // Provider headers go on last, after the signing headers. A null provider or a null map
        // adds nothing.
        Map<String, String> headers = paramProvider == null ? null : paramProvider.getHeaders();
        if (headers != null) {
            addHeaders(mRequestBuilder, headers);
        }
        return mRequestBuilder;
    }

    /**
     * 上报已经上传的文件
     *
     * @param fileId        要上传的文件的唯一编号（ID）
     * @param filePath      文件上传后的路径
     * @param fileSize      要上传的文件的大小
     * @param paramProvider 自定义参数
     * @return 服务端返回的 code，失败时为 -1
     */
    public static int reportUploadedFile(final Context context, String baseUrl, String fileId, String filePath, long fileSize, String key, final ParamProvider paramProvider) {
        // Stays -1 if anything throws. Once a body is parsed, optInt returns 0 when "code" is
        // missing, so a reply such as {} also yields 0.
        int code = -1;
        OkHttpClient client = HttpUtils.getClient();
        try {
            // The report body is {"content":[{"file_key":...,"size":...,"path":...}]}, always with
            // exactly one item.
            JSONArray itemsArray = new JSONArray();
            JSONObject itemObject = new JSONObject();
            itemObject.put("file_key", fileId);
            itemObject.put("size", fileSize);
            itemObject.put("path", filePath);
            itemsArray.put(itemObject);

            JSONObject paramsObject = new JSONObject();
            paramsObject.put("content", itemsArray);
            final TreeMap<String, Object> signMap = new TreeMap<>();
            // SignedParams always skips the key "content", so the signature here covers only base,
            // nonce, timestamp and any provider params.
            signMap.put("content", itemsArray);
            String postUrl = baseUrl + "/file/success";
            Request.Builder mRequestBuilder = buildRequest(context, postUrl, key, signMap, paramProvider);
            mRequestBuilder.post(
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsObject.toString()));
            Request request = mRequestBuilder.build();
            Response response = client.newCall(request).execute();
            if (null != response) {
                String body = response.body().string();
                JSONObject jsonObject = new JSONObject(body);
                UiLogger.logLink("server iRet = " + jsonObject.optInt("code"));
                code = jsonObject.optInt("code");
            } else {
                UiLogger.logLink("server error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Reads the stream in 1024-byte chunks and closes it in every case. If reading or hashing
     * fails, the method returns the initial empty string.
     */
    public static String sha256Hex(InputStream inputStream) {
        String reString = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = new byte[1024];
            int byteCount;
            while ((byteCount = inputStream.read(bytes, 0, bytes.length)) != -1) {
                digest.update(bytes, 0, byteCount);
            }
            byte[] bs = digest.digest();
            // BigInteger drops leading zero bytes; %064x pads back to the full 64 hex digits. For
            // example, a digest starting with 0x00 would otherwise print as only 62 digits.
            reString = String.format("%064x", new BigInteger(1, bs));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return reString;

    }

    /**
     * getParams entries are merged with putAll after the defaults, so they can replace base, nonce
     * or timestamp in the signed string. getHeaders entries are appended as HTTP headers. Keys for
     * which isSignExcluded is true are left out of the string that is hashed.
     */
    public interface ParamProvider {
        /**
         * 需要额外的签名参数，返回值将会和默认的值一起Map合并做签名
         */
        Map<String, String> getParams();

        /**
         * 需要添加额外的HTTP Header，返回值将会添加到HTTP头部
         */
        Map<String, String> getHeaders();

        /**
         * 签名时是否跳过该参数
         */
        boolean isSignExcluded(String key);
    }
}
