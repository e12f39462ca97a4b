/*
 * Holds the cover settings of an edited media item: whether the cover is a video frame or a
 * picture, the time of that frame, the picture paths, the cover object, and the texts and stickers
 * laid over it. It is passed between Android components as a Parcelable. The parcel starts with a
 * tag string and a version number, so the reader takes each field block only when the stored
 * version is high enough. clone and setData copy references, while toNew builds a copy with
 * duplicated cover, words and stickers.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.media.CaptionLiteObject;

import java.util.ArrayList;

import app.media.ScreenConfig;

public class MediaCoverInfo implements Parcelable {

    /**
     * Written first into every parcel. If the first string read differs, the constructor reads
     * nothing more and all fields keep their defaults.
     */
    private static final String VER_TAG = "200820mediaInfo";
    /**
     * Written after the tag. The constructor reads the ver >= 3 block first and the ver >= 2 flag
     * next, in the same order writeToParcel emits them. A new field therefore needs a higher
     * number, a new guard in the reader and the matching position in writeToParcel.
     */
    private static final int PARCEL_VER = 3;

    private boolean mIsCoverVideo = true; //封面状态 true-视频 false-图片
    /**
     * Defaults to two thirds of ScreenConfig.defaultDuration, so a duration of 6 gives 4.
     */
    private float mCoverTime = ScreenConfig.defaultDuration * 2f / 3; //视频封面所在时间
    private boolean mIsChange = false;
    private String mPhotoPath; //图片封面截取路径
    private String mPhotoOldPath;
    private CaptionLiteObject mCover; // 图片or视频封面
    private ArrayList<WordInfo> mWordInfoList = new ArrayList<>(); //封面上的文字列表
    private ArrayList<StickerInfo> mStickerInfos = new ArrayList<>(); //封面上的贴纸列表
    private String mPhotoOldCorpPath; // 拍照截取后的临时缓存位置

    public MediaCoverInfo() {
    }

    public MediaCoverInfo(Parcel in) {
        String tag = in.readString();
        int position = in.dataPosition();

        if (VER_TAG.equals(tag)) {
            int ver = in.readInt();
            if (ver >= 3) {
                mPhotoOldCorpPath = in.readString();
                mWordInfoList = in.createTypedArrayList(WordInfo.CREATOR);
                mStickerInfos = in.createTypedArrayList(StickerInfo.CREATOR);
                mPhotoOldPath = in.readString();
            }
            if (ver >= 2) {
                mIsChange = in.readByte() != 0;
            }
            // These four fields are read for every tagged parcel whatever its version, and they
            // must stay after the versioned blocks.
            mPhotoPath = in.readString();
            mCover = in.readParcelable(CaptionLiteObject.class.getClassLoader());
            mIsCoverVideo = in.readByte() != 0;
            mCoverTime = in.readFloat();
        } else {
            in.setDataPosition(position);
        }
    }

    public static final Creator<MediaCoverInfo> CREATOR = new Creator<MediaCoverInfo>() {
        @Override
        public MediaCoverInfo createFromParcel(Parcel in) {
            return new MediaCoverInfo(in);
        }

        @Override
        public MediaCoverInfo[] newArray(int size) {
            return new MediaCoverInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor: tag, version, the version-3 block,
        // the version-2 flag, then the base fields.
        dest.writeString(VER_TAG);
        dest.writeInt(PARCEL_VER);
        dest.writeString(mPhotoOldCorpPath);
        dest.writeTypedList(mWordInfoList);
        dest.writeTypedList(mStickerInfos);
        dest.writeString(mPhotoOldPath);
        dest.writeByte((byte) (mIsChange ? 1 : 0));
        dest.writeString(mPhotoPath);
        dest.writeParcelable(mCover, flags);
        dest.writeByte((byte) (mIsCoverVideo ? 1 : 0));
        dest.writeFloat(mCoverTime);
    }

    public CaptionLiteObject getCover() {
        return mCover;
    }

    public CaptionLiteObject getExportCover(float destHeight) {
        return mCover;
    }

    public String getCoverPath() {
        return null == mCover ? null : mCover.getPath();
    }

    public float getCoverTime() {
        return mCoverTime;
    }

    public String getPhotoOldPath() {
        return mPhotoOldPath;
    }

    public ArrayList<StickerInfo> getStickerList() {
        return mStickerInfos;
    }

    public ArrayList<WordInfo> getWordInfoList() {
        return mWordInfoList;
    }

    public boolean isChange() {
        return mIsChange;
    }

    public boolean isCoverVideo() {
        return mIsCoverVideo;
    }

    public void setChange(boolean change) {
        mIsChange = change;
    }

    public void setCover(CaptionLiteObject cover) {
        mCover = cover;
    }

    public void setCoverTime(float coverTime) {
        mCoverTime = coverTime;
    }

    public void setCoverVideo(boolean coverVideo) {
        mIsCoverVideo = coverVideo;
    }

    /**
     * Copies references, not contents. Afterwards this object and info share the same cover object
     * and the same word and sticker lists, so editing one list changes both. A null info leaves
     * everything unchanged.
     */
    public void setData(MediaCoverInfo info) {
        if (null == info) return;
        mIsChange = info.isChange();
        mCover = info.getCover();
        mIsCoverVideo = info.isCoverVideo();
        mPhotoPath = info.getPhotoPath();
        mPhotoOldPath = info.getPhotoOldPath();
        mCoverTime = info.getCoverTime();
        mWordInfoList = info.getWordInfoList();
        mStickerInfos = info.getStickerList();

        mPhotoOldCorpPath = info.getPhotoOldCorpPath();
    }

    public String getPhotoOldCorpPath() {
        return mPhotoOldCorpPath;
    }

    public void setPhotoOldCorpPath(String photoOldCorpPath) {
        mPhotoOldCorpPath = photoOldCorpPath;
    }

    public void setPhotoOldPath(String photoOldPath) {
        mPhotoOldPath = photoOldPath;
    }

    /**
     * Refills the current list in place with a copy of each sticker made by toNew. A null or empty
     * argument leaves the list empty.
     */
    public void setStickerList(ArrayList<StickerInfo> stickerList) {
        if (null == mStickerInfos) {
            mStickerInfos = new ArrayList<>();
        } else {
            mStickerInfos.clear();
        }
        if (null != stickerList && stickerList.size() > 0) {
            for (StickerInfo stickerInfo : stickerList) {
                mStickerInfos.add(stickerInfo.toNew());
            }
        }
    }

    /**
     * Refills the current list in place with a clone of each word. A null or empty argument leaves
     * the list empty.
     */
    public void setWordInfoList(ArrayList<WordInfo> wordInfoList) {
        if (null == mWordInfoList) {
            mWordInfoList = new ArrayList<>();
        } else {
            mWordInfoList.clear();
        }
        if (null != wordInfoList && wordInfoList.size() > 0) {
            for (WordInfo wordInfo : wordInfoList) {
                mWordInfoList.add(wordInfo.clone());
            }
        }
    }

    /**
     * Goes through setData, so the result shares the cover and both lists with this object.
     */
    @Override
    public MediaCoverInfo clone() {
        MediaCoverInfo o = new MediaCoverInfo();
        o.setData(this);
        return o;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(String photoPath) {
        mPhotoPath = photoPath;
    }

    /**
     * The cover is duplicated with copy(). Each word and sticker is copied by toNew here and
     * copied again by setWordInfoList or setStickerList. mIsChange is not carried over, so the
     * copy starts with false.
     */
    public com.cylerix.model.MediaCoverInfo toNew() {
        com.cylerix.model.MediaCoverInfo newInfo = new com.cylerix.model.MediaCoverInfo();
        newInfo.setCoverTime(mCoverTime);
        newInfo.setCoverVideo(mIsCoverVideo);
        newInfo.setPhotoOldCorpPath(mPhotoOldCorpPath);
        if (getCover() != null) {
            newInfo.setCover(getCover().copy());
        }
        ArrayList<WordInfo> wordInfoList = getWordInfoList();
        if (wordInfoList != null) {
            ArrayList<com.cylerix.model.WordInfo> list = new ArrayList<>();
            for (WordInfo wordInfo : wordInfoList) {
                list.add(wordInfo.toNew());
            }
            newInfo.setWordInfoList(list);
        }
        newInfo.setPhotoOldPath(mPhotoOldPath);
        newInfo.setPhotoPath(mPhotoPath);
        ArrayList<StickerInfo> stickerList = getStickerList();
        if (stickerList != null) {
            ArrayList<com.cylerix.model.StickerInfo> list = new ArrayList<>();
            for (StickerInfo stickerInfo : stickerList) {
                list.add(stickerInfo.toNew());
            }
            newInfo.setStickerList(list);
        }
        return newInfo;
    }
}
