package com.cylerix.model;

import android.text.TextUtils;

import java.io.File;

/**
 * One background or cover picture style: a drawable resource or a picture (glidePath, or an
 * asset), its sort, server id, pay status and blur amount.
 */
public class IStyle {
    public int drawableId;
    public int type;
    public int sid;
    public int payStatus;
    public float selBlue;
    public boolean isCheck;
    public String sname;
    public String sortId;
    public String url;
    public String glidePath;
    private String assetFile;

    public IStyle() {
    }

    public IStyle(String assetFile, String glidePath) {
        this.assetFile = assetFile;
        this.glidePath = glidePath;
    }

    /**
     * Whether the picture has been downloaded to glidePath.
     */
    public boolean checkExists() {
        return !TextUtils.isEmpty(glidePath) && new File(glidePath).exists();
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getGlidePath() {
        return glidePath;
    }

    public String getAssetFile() {
        return assetFile;
    }
}
