/*
 * Builds and caches one Retrofit service for the main API address. getDataService reads
 * ServiceAddress.getBaseUrl on each call and rebuilds the service only when it is absent or the
 * address changed, for example after switching between the out and dev services. The method is
 * synchronized, so two threads cannot build it at once.
 */
package com.cylerix.core.api;

import com.cylerix.core.api.service.ApiDataService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the app's web API at ServiceAddress.getBaseUrl(); made again when the
 * address changes (out/dev service).
 */
public class ApiClient {
    public static ApiDataService service;
    public static String serviceUrl;

    public static synchronized ApiDataService getDataService() {
        String url = ServiceAddress.getBaseUrl();
        if (service == null || !url.equals(serviceUrl)) {
            service = create(url);
            serviceUrl = url;
        }
        return service;
    }

    public static ApiDataService getService() {
        return getDataService();
    }

    public static ApiDataService create(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(1))
                .build();
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiDataService.class);
    }
}
