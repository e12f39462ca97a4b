package com.syvitia.libs.gcs.mode;

/**
 * 用户鉴权返回
 */
@Deprecated
public class TokenRespones {

    /**
     * Fields are public and also exposed through accessors, so both paths read and write the same
     * state.
     */
    public int code;
    public TokenResponesData data;

    public int getCode() {
        return code;
    }

    public TokenResponesData getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(TokenResponesData data) {
        this.data = data;
    }
}
