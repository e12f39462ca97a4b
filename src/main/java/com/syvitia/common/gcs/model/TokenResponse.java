/*
 * Plain holder for an integer code and a TokenResponseData payload; both are public fields that
 * can also be reached through getters and setters.
 */
package com.syvitia.common.gcs.model;

/**
 * 用户鉴权返回
 */
@Deprecated
public class TokenResponse {

    public int code;
    public TokenResponseData data;

    public int getCode() {
        return code;
    }

    public TokenResponseData getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(TokenResponseData data) {
        this.data = data;
    }
}
