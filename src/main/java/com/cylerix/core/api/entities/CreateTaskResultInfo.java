/*
 * Gson model of a created task: its id, its result address and its wait count.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class CreateTaskResultInfo {
    @SerializedName("task_id")
    public long taskId;
    @SerializedName("result_url")
    public String resultUrl;
    @SerializedName("wait_count")
    public long waitCount;
}
