/*
 * Carries the state of one style task: its id, status, waiting count and result url.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class StyleResultInfo {
    @SerializedName("task_id")
    public long taskId;
    @SerializedName("task_status")
    public int taskStatus;
    @SerializedName("wait_count")
    public long waitCount;
    @SerializedName("result_url")
    public String resultUrl;
}
