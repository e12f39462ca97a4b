package com.cylerix.core.api;

import okhttp3.HttpUrl;

/**
 * Address and app key of the app's web API. The address is a setting: the system property
 * "cylerix.api.url" (else the environment variable CYLERIX_API_URL) for the out service and
 * "cylerix.api.dev.url" (CYLERIX_API_DEV_URL) for the dev service, which falls back to the out
 * one. Giphy search goes to "cylerix.giphy.url" (CYLERIX_GIPHY_URL), else to the same server.
 */
public class ServiceAddress {
    public static volatile boolean outService = true;

    public static String setting(String property, String defValue) {
        String value = System.getProperty(property);
        if (value == null || value.isEmpty()) {
            value = System.getenv(property.toUpperCase().replace('.', '_'));
        }
        return value == null || value.isEmpty() ? defValue : value;
    }

    public static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        String out = setting("cylerix.api.url", "http://localhost:8086/");
        return withSlash(outService ? out : setting("cylerix.api.dev.url", out));
    }

    public static String getGiphyUrl() {
        return withSlash(setting("cylerix.giphy.url", getBaseUrl()));
    }

    public static String getAppKey() {
        return setting("cylerix.api.key", "cylerix-videoeditor");
    }

    public static int getAppId() {
        return Integer.parseInt(setting("cylerix.api.appid", "1"));
    }

    public static int getPort() {
        return HttpUrl.get(getBaseUrl()).port();
    }

    public static boolean isOutService() {
        return outService;
    }

    public static void setOutService() {
        outService = true;
    }

    public static void setDevService() {
        outService = false;
    }

    public static String getServiceName() {
        return outService ? "out" : "dev";
    }
}
