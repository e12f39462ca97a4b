/*
 * Wraps a Giphy-style reply of meta, pagination, message and a typed payload. Success is judged
 * from the meta status rather than from a top-level code.
 */
package com.cylerix.core.api.core.api.entities;

import com.cylerix.core.api.entities.Meta;
import com.cylerix.core.api.entities.Pagination;

public class GiphyBaseData<T> {

    private Meta meta;
    private Pagination pagination;
    private String message;
    private T data;


    public GiphyBaseData(Meta meta, Pagination pagination, String message, T data) {
        this.meta = meta;
        this.pagination = pagination;
        this.message = message;
        this.data = data;
    }

    /**
     * 返回请求结果是否正确
     *
     * @return 是否正确
     */
    public boolean isSuccess() {
        // Success needs both a meta object and a status of exactly 200. A reply with no meta, or
        // with status 201, counts as failure.
        return meta != null && meta.status == 200;
    }

    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    /**
     * The Datasets accessors read and write the data field.
     */
    public T getDatasets() {
        return data;
    }

    public void setDatasets(T Datasets) {
        this.data = Datasets;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
