/*
 * Contract for a short-video draft record: id, name, type, sub ids, date, create time, duration,
 * cover, base path and raw data. It can be written to a JSON string, saved, sent as a Parcel, and
 * checked for validity against a Context.
 */
package com.cylerix.draft.data;

import android.content.Context;
import android.os.Parcelable;

public interface IShortVideoInfo extends Parcelable {
    void setSubId(int subId);

    void setDate(int date);

    String toJsonString();

    void save();

    void setRawData(String rawData);

    String getBasePath();

    Integer getCopySubId();

    void setCopySubId(int copySubId);

    Integer getSubId();

    String getCover();

    long getCreateTime();

    float getDuration();

    int getId();

    String getName();

    int getType();

    int getVer();

    int getDate();

    void setCreateTime(long createTime);

    void setId(int id);

    void setName(String name);

    void setType(int type);

    boolean isValid(Context context);
}
