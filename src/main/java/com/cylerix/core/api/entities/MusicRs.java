/*
 * Gson reply holding the music categories under bgmusic, a page of tracks under list, and the next
 * page number.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Desc:音乐返回的具体数据
 **/
public class MusicRs {


    @SerializedName("bgmusic")
    public List<MusicCategory> musicCategoryList;

    @SerializedName("next_page")
    public int nextPage;
    @SerializedName("list")
    public List<MusicInfo> musicInfoList;
}
