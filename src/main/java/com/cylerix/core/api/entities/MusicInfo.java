/*
 * Gson model of one track, mapping its id, name, duration, play address, creator and size onto
 * music-prefixed fields. The size is read twice: as the size string and as the i_size integer.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Desc:音乐对象模型
 **/
public class MusicInfo {

    @SerializedName("id")
    public int musicId;

    @SerializedName("name")
    public String musicName; //音乐名称

    @SerializedName("times")
    public int musicTimes;//音乐时长

    @SerializedName("url")
    public String musicUrl;//音乐播放地址

    @SerializedName("size")
    public String musicSize;//音乐大小

    @SerializedName("musician")
    public String musician;//音乐创作者

    @SerializedName("i_size")
    public int musicSizeKb;//音乐大小（kb)

}
