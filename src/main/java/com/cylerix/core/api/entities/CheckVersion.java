/*
 * Gson model of a version check: an update flag plus an info block. The block holds the version id
 * and number, the release notes, the download url, the app type, a creation timestamp and a
 * force-update flag.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class CheckVersion {
    /**
     * 是否支持更新
     */
    @SerializedName("update")
    public int update;

    /**
     * 版本更新内容
     */
    @SerializedName("info")
    public Info info;

    /**
     * Filled only when the reply includes an info object; otherwise info stays null.
     */
    public class Info {
        @SerializedName("version_id")
        public String versionId;//版本ID
        @SerializedName("version_number")
        public String versionNumber;//版本号
        @SerializedName("contents")
        public String contents;//版本更新内容
        @SerializedName("url")
        public String url;//下载链接
        @SerializedName("type")
        public int type;//APP类型
        @SerializedName("create_time")
        public long createTime;//时间戳
        @SerializedName("force_update")
        public int forceUpdate;//是否强制更新
    }
}
