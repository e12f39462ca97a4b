package com.cylerix.model;

import android.graphics.RectF;

import com.cylerix.core.parser.models.StickerParserInfo;
import com.cylerix.utils.GiphyParserUtils;

/**
 * One sticker of the store, the Giphy search or the user's own: where it comes from, where its
 * files lie once downloaded and the frames parsed from them.
 */
public class StickerMode {
    public String url;
    public String icon;
    public String staticIcon;
    public String localIcon;
    public String serviceID;
    public String category;
    public String mLocalPath;
    public int pid;
    public long index;
    public int type;
    public int payStatus;
    public float width;
    public float height;
    public float rotateAngle;
    public boolean isDownloaded;
    public GiphyParserUtils.STYPE st;
    public RectF mDefaultRectF;
    private StickerParserInfo stickerParserInfo;

    public int getPayStatus() {
        return payStatus;
    }

    public StickerParserInfo getStickerParserInfo() {
        return stickerParserInfo;
    }

    public void setStickerParserInfo(StickerParserInfo stickerParserInfo) {
        this.stickerParserInfo = stickerParserInfo;
    }
}
