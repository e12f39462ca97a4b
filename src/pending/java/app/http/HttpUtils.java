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

import t.b0;
import t.d0;
import t.f0;
import t.g0;
import t.k_2;
import t.s_2;

public class HttpUtils
{
	public static final b0 JSON_MEDIA_TYPE = b0.d("application/json; charset=utf-8");
	public static d0 client = null;
	public static ExecutorService executor = null;
	
	/**
	 * Built once and then shared; executor must be set before the first call, because later
	 * changes are not applied.
	 */
	public static d0 getClient(){
		if (client == null) {
			synchronized (HttpUtils.class) {
				if(client == null){
					d0.b builder = new d0.b();
					builder.i(new s_2());
					builder.h(10L, TimeUnit.SECONDS);
					builder.p(25L, TimeUnit.SECONDS);
					builder.m(25L, TimeUnit.SECONDS);
					if (executor != null) builder.i(new s_2(executor));
					client = builder.d();
				}
			}
		}
		return client;
	}

	/**
	 * Returns false on a null context or any failure, and also when no active network is
	 * available.
	 */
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
	
	/**
	 * If signing fails, the request is not sent; the callback gets onFailure with a null call and
	 * an IOException carrying the message.
	 */
	public static void postJson(Context context, JsonArray data, String url, k_2 callback){
		String json;
		try {
			json = new SignedRequest(context).toJsonString(data);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(null, new IOException(e.getMessage()));
			return;
		}
		// Logs the full signed body when debug is on.
		if (IggConfig.debugEnabled) Log.e("OkHttpUtility", "send body: " + json);
		f0.a builder = new f0.a();
	    builder.k(url);
	    g0 body = g0.create(JSON_MEDIA_TYPE, json);
	    builder.h(body);
	    f0 request = builder.b();
	    d0 client = getClient();
	    client.a(request).v0(callback);
	}
}
