/*
 * Holds the paging counters a list response carries: total, this page's count and offset.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class Pagination {

  @SerializedName("total_count")
  public int totalCount;
  @SerializedName("count")
  public int count;
  @SerializedName("offset")
  public int offset;

}
