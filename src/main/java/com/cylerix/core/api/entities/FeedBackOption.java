package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of the feedback form (/sys/feedbackOption).
 */
public class FeedBackOption {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
}
