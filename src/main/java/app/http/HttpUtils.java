/*
 * Sends signed JSON arrays as asynchronous HTTP POSTs through one lazily built, shared
 * OkHttpClient, and offers a connectivity check. postJson signs the data with SignedRequest, posts
 * it, and hands the response or failure to the caller's Callback. getClient builds the client on
 * first use, so executor must be assigned before that first call to take effect.
 */
package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import analytics.SignedRequest;

import app.config.IggConfig;

import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils
{
	public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
	public static OkHttpClient client = null;
	public static ExecutorService executor = null;
	
	/**
	 * Double-checked lock so that concurrent first callers create only one client; once client
	 * exists, later changes to executor are ignored.
	 */
	public static OkHttpClient getClient(){
		if (client == null) {
			synchronized (HttpUtils.class) {
				if(client == null){
					OkHttpClient.Builder builder = new OkHttpClient.Builder();
					builder.dispatcher(new Dispatcher());
					builder.connectTimeout(10L, TimeUnit.SECONDS);
					builder.writeTimeout(25L, TimeUnit.SECONDS);
					builder.readTimeout(25L, TimeUnit.SECONDS);
					// Replaces the default dispatcher set above, so queued calls run on the
					// supplied executor.
					if (executor != null) builder.dispatcher(new Dispatcher(executor));
					client = builder.build();
				}
			}
		}
		return client;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		try {
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			return (networkInfo != null) && (networkInfo.isAvailable());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void postJson(Context context, JsonArray data, String url, Callback callback){
		String json;
		try {
			json = new SignedRequest(context).toJsonString(data);
		} catch (Exception e) {
			e.printStackTrace();
			// A signing failure is reported through the same callback with a null Call,
			// synchronously on the caller's thread, and no request is sent.
			callback.onFailure(null, new IOException(e.getMessage()));
			return;
		}
		if (IggConfig.debugEnabled) Log.e("OkHttpUtility", "send body: " + json);
		Request.Builder builder = new Request.Builder();
	    builder.url(url);
	    RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
	    builder.post(body);
	    Request request = builder.build();
	    OkHttpClient client = getClient();
	    client.newCall(request).enqueue(callback);
	}
}
