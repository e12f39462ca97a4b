package com.syvitia.common.gcs.model;

/**
 * The upload token reply's data: the bearer token and when it expires (epoch milliseconds), and
 * whether the file is already stored (exist 1) at domain + path.
 */
public class TokenResponseData {
    private String token;
    private long expire;
    private int exist;
    private String domain;
    private String path;

    public String getToken() {
        return token;
    }

    public long getExpire() {
        return expire;
    }

    public int getExist() {
        return exist;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }
}
