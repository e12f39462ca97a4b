/*
 * Keeps its own cached Retrofit service for the Giphy address. It is built by ApiClient.create
 * with the same timeouts and retry, and rebuilt whenever getGiphyUrl returns a different address.
 */
package com.cylerix.core.api;

import com.cylerix.core.api.service.ApiDataService;

/**
 * Client of the Giphy search endpoints (/v1/...) at ServiceAddress.getGiphyUrl().
 */
public class GiphyApiClient {
    public static ApiDataService service;
    public static String serviceUrl;

    public static synchronized ApiDataService getDataService() {
        String url = ServiceAddress.getGiphyUrl();
        if (service == null || !url.equals(serviceUrl)) {
            service = ApiClient.create(url);
            serviceUrl = url;
        }
        return service;
    }
}
