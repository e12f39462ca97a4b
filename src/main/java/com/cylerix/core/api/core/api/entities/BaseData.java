package com.cylerix.core.api.core.api.entities;

/**
 * Envelope of every answer of the app's web API: a result code (0 is success), a message and the
 * payload in datasets.
 */
public class BaseData<T> {

    private int code;
    private String msg;
    private T datasets;

    public BaseData(int code, String msg, T datasets) {
        this.code = code;
        this.msg = msg;
        this.datasets = datasets;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getDatasets() {
        return datasets;
    }

    public void setDatasets(T datasets) {
        this.datasets = datasets;
    }
}
