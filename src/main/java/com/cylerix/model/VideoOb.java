/*
 * Tags a clip with its time ranges and editing settings so that the editor can rebuild or copy the
 * clip. Three routes create one: the field-by-field constructor, the MediaObject constructor,
 * which starts every range at the media's trim, and createVideoOb, which spans the whole file at a
 * path. The copy constructor and the Parcel pair both duplicate a tag, but they differ: the copy
 * keeps the animation, animation-parameter and curve objects by reference, while the parcel drops
 * them, so a parceled tag comes back with those three null.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.utils.IMediaParamImp;
import com.pelvovik.model.CurveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's tag on a clip's media object. It keeps the clip's ranges in seconds: n* the normal
 * range, T* the trimmed range, r* the range in the reversed file, sp* the range after a speed
 * change. It also keeps the crop mode, the media type (an ordinal, -1 unknown), pay and
 * compression flags, match-cut points (ms), the AI clip settings, the reverse source and the
 * filter parameters.
 */
public class VideoOb implements Parcelable {
    public float nStart;
    public float nEnd;
    public float TStart;
    public float TEnd;
    public float rStart;
    public float rEnd;
    public int isExtPic;
    private ExtPicInfo extpic;
    private int cropMode;
    private int fromMode;
    private int mediaType = -1;
    private float spStart;
    private float spEnd;
    private boolean split;
    private boolean needPay;
    private boolean needCompress;
    private boolean hasCrop;
    private int activeDeletionType;
    /**
     * Starts at 100 for a new tag; the copy constructor and the parcel carry the stored value
     * instead.
     */
    private int volumeFactor = 100;
    private float volumeMax;
    private String macaronNumber;
    private String macaronPath;
    /**
     * Initialised here so the Parcel constructor can fill these lists in place with readList and
     * readTypedList.
     */
    private ArrayList<Integer> matchCutPoints = new ArrayList<>();
    private List<Float> audioTrackValues = new ArrayList<>();
    private List<SoundInfo> mAiClipObjs = new ArrayList<>();
    private int mAiVolumeDefValue;
    private int mAiLengthDefValue;
    private int mAiFatherDefValue;
    private IMediaParamImp mediaParamImp;
    private VideoObjectPack videoObjectPack;
    private AnimInfo animInfo;
    private MediaAnimParam animParam;
    private CurveInfo curveInfo;

    /**
     * Stores the ranges and crop mode as given; every other field keeps its initial value
     * (mediaType -1, volumeFactor 100, empty lists).
     */
    public VideoOb(float nStart, float nEnd, float TStart, float TEnd, float rStart, float rEnd,
                   int isExtPic, ExtPicInfo extpic, int cropMode) {
        this.nStart = nStart;
        this.nEnd = nEnd;
        this.TStart = TStart;
        this.TEnd = TEnd;
        this.rStart = rStart;
        this.rEnd = rEnd;
        this.isExtPic = isExtPic;
        this.extpic = extpic;
        this.cropMode = cropMode;
    }

    /**
     * All ranges start as the media's trim.
     */
    public VideoOb(MediaObject media) {
        // The normal, trimmed and reversed ranges all equal the trim, so a trim of 2.0 to 7.5
        // gives those bounds to all three pairs, while the speed range stays 0 to 0.
        this(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(),
                media.getTrimStart(), media.getTrimEnd(), 0, null, 0);
        // Only the enum ordinal is kept, as an int.
        mediaType = media.getMediaType().ordinal();
    }

    /**
     * Copies every field. The lists become new ArrayLists holding the same elements, so adding or
     * removing in one tag leaves the other alone, while extpic, mediaParamImp, videoObjectPack,
     * animInfo, animParam and curveInfo stay shared with the source.
     */
    public VideoOb(VideoOb other) {
        this(other.nStart, other.nEnd, other.TStart, other.TEnd, other.rStart, other.rEnd,
                other.isExtPic, other.extpic, other.cropMode);
        fromMode = other.fromMode;
        mediaType = other.mediaType;
        spStart = other.spStart;
        spEnd = other.spEnd;
        split = other.split;
        needPay = other.needPay;
        needCompress = other.needCompress;
        hasCrop = other.hasCrop;
        activeDeletionType = other.activeDeletionType;
        volumeFactor = other.volumeFactor;
        volumeMax = other.volumeMax;
        macaronNumber = other.macaronNumber;
        macaronPath = other.macaronPath;
        matchCutPoints = new ArrayList<>(other.matchCutPoints);
        audioTrackValues = new ArrayList<>(other.audioTrackValues);
        mAiClipObjs = new ArrayList<>(other.mAiClipObjs);
        mAiVolumeDefValue = other.mAiVolumeDefValue;
        mAiLengthDefValue = other.mAiLengthDefValue;
        mAiFatherDefValue = other.mAiFatherDefValue;
        mediaParamImp = other.mediaParamImp;
        videoObjectPack = other.videoObjectPack;
        animInfo = other.animInfo;
        animParam = other.animParam;
        curveInfo = other.curveInfo;
    }

    /**
     * A tag whose ranges all cover the whole file.
     */
    public static VideoOb createVideoOb(String path) {
        // Divides by 1000f to get seconds, so 12500 becomes 12.5, which then ends all three range
        // pairs.
        float duration = VirtualUtils.getVideoDuration(path) / 1000f;
        return new VideoOb(0, duration, 0, duration, 0, duration, 0, null, 0);
    }

    /**
     * Reads in the order writeToParcel writes; animInfo, animParam and curveInfo are not in the
     * parcel and stay null.
     */
    protected VideoOb(Parcel in) {
        nStart = in.readFloat();
        nEnd = in.readFloat();
        TStart = in.readFloat();
        TEnd = in.readFloat();
        rStart = in.readFloat();
        rEnd = in.readFloat();
        isExtPic = in.readInt();
        extpic = in.readParcelable(ExtPicInfo.class.getClassLoader());
        cropMode = in.readInt();
        fromMode = in.readInt();
        mediaType = in.readInt();
        spStart = in.readFloat();
        spEnd = in.readFloat();
        split = in.readByte() != 0;
        needPay = in.readByte() != 0;
        needCompress = in.readByte() != 0;
        hasCrop = in.readByte() != 0;
        activeDeletionType = in.readInt();
        volumeFactor = in.readInt();
        volumeMax = in.readFloat();
        macaronNumber = in.readString();
        macaronPath = in.readString();
        // readList adds to the list from the field initialiser, which is still empty here, so the
        // result holds only the parceled points.
        in.readList(matchCutPoints, Integer.class.getClassLoader());
        in.readList(audioTrackValues, Float.class.getClassLoader());
        // SoundInfo.CREATOR rebuilds each AI clip element from the parcel.
        in.readTypedList(mAiClipObjs, SoundInfo.CREATOR);
        mAiVolumeDefValue = in.readInt();
        mAiLengthDefValue = in.readInt();
        mAiFatherDefValue = in.readInt();
        mediaParamImp = in.readParcelable(IMediaParamImp.class.getClassLoader());
        videoObjectPack = in.readParcelable(VideoObjectPack.class.getClassLoader());
    }

    /**
     * A field added here must be read at the same position in the Parcel constructor, or every
     * later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(nStart);
        dest.writeFloat(nEnd);
        dest.writeFloat(TStart);
        dest.writeFloat(TEnd);
        dest.writeFloat(rStart);
        dest.writeFloat(rEnd);
        dest.writeInt(isExtPic);
        // extpic may be null; writeParcelable records the null and readParcelable returns null for
        // it.
        dest.writeParcelable(extpic, flags);
        dest.writeInt(cropMode);
        dest.writeInt(fromMode);
        dest.writeInt(mediaType);
        dest.writeFloat(spStart);
        dest.writeFloat(spEnd);
        // Booleans travel as one byte each, 1 for true, and are read back as true when non-zero.
        dest.writeByte((byte) (split ? 1 : 0));
        dest.writeByte((byte) (needPay ? 1 : 0));
        dest.writeByte((byte) (needCompress ? 1 : 0));
        dest.writeByte((byte) (hasCrop ? 1 : 0));
        dest.writeInt(activeDeletionType);
        dest.writeInt(volumeFactor);
        dest.writeFloat(volumeMax);
        dest.writeString(macaronNumber);
        dest.writeString(macaronPath);
        // Values are written as boxed Integer and Float entries, matching the class loaders the
        // reader passes.
        dest.writeList(matchCutPoints);
        dest.writeList(audioTrackValues);
        // Writes each SoundInfo without its class name, which is why the reader needs
        // SoundInfo.CREATOR.
        dest.writeTypedList(mAiClipObjs);
        dest.writeInt(mAiVolumeDefValue);
        dest.writeInt(mAiLengthDefValue);
        dest.writeInt(mAiFatherDefValue);
        // Nested parcelables: a non-null videoObjectPack also writes its MediaObject, so the
        // reader gets new instances rather than the shared ones the copy constructor keeps.
        dest.writeParcelable(mediaParamImp, flags);
        dest.writeParcelable(videoObjectPack, flags);
    }

    /**
     * 0, since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract needs this static CREATOR; it only delegates to the Parcel
     * constructor.
     */
    public static final Creator<VideoOb> CREATOR = new Creator<VideoOb>() {
        @Override
        public VideoOb createFromParcel(Parcel in) {
            return new VideoOb(in);
        }

        @Override
        public VideoOb[] newArray(int size) {
            return new VideoOb[size];
        }
    };

    public ExtPicInfo getExtpic() {
        return extpic;
    }

    public int getCropMode() {
        return cropMode;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public void setFromMode(int fromMode) {
        this.fromMode = fromMode;
    }

    public int getMediaType() {
        return mediaType;
    }

    public float getSpStart() {
        return spStart;
    }

    public void setSpStart(float spStart) {
        this.spStart = spStart;
    }

    public float getSpEnd() {
        return spEnd;
    }

    public void setSpEnd(float spEnd) {
        this.spEnd = spEnd;
    }

    public boolean isSplit() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    public void setHasCrop(boolean hasCrop) {
        this.hasCrop = hasCrop;
    }

    public int getActiveDeletionType() {
        return activeDeletionType;
    }

    public void setActiveDeletionType(int activeDeletionType) {
        this.activeDeletionType = activeDeletionType;
    }

    public int getVolumeFactor() {
        return volumeFactor;
    }

    public float getVolumeMax() {
        return volumeMax;
    }

    public void setVolumeFactor(int volumeFactor) {
        this.volumeFactor = volumeFactor;
    }

    public void setVolumeMax(float volumeMax) {
        this.volumeMax = volumeMax;
    }

    public String getMacaronNumber() {
        return macaronNumber;
    }

    public void setMacaronNumber(String macaronNumber) {
        this.macaronNumber = macaronNumber;
    }

    public String getMacaronPath() {
        return macaronPath;
    }

    public void setMacaronPath(String macaronPath) {
        this.macaronPath = macaronPath;
    }

    /**
     * Returns the live list, so changes through it alter this tag.
     */
    public ArrayList<Integer> getMatchCutPoints() {
        return matchCutPoints;
    }

    /**
     * Keeps the caller's list without copying it, so the caller and this tag share it afterwards.
     */
    public void setMatchCutPoints(ArrayList<Integer> matchCutPoints) {
        this.matchCutPoints = matchCutPoints;
    }

    public List<Float> getAudioTrackValues() {
        return audioTrackValues;
    }

    /**
     * Stores the caller's list as is, sharing it.
     */
    public void setAudioTrackValues(List<Float> audioTrackValues) {
        this.audioTrackValues = audioTrackValues;
    }

    public ArrayList<SoundInfo> getmAiClipObjs() {
        return (ArrayList<SoundInfo>) mAiClipObjs; // always an ArrayList: every setter call and the parcel fill one
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setmAiClipObjs(List<SoundInfo> mAiClipObjs) {
        this.mAiClipObjs = mAiClipObjs;
    }

    public int getmAiVolumeDefValue() {
        return mAiVolumeDefValue;
    }

    public int getmAiLengthDefValue() {
        return mAiLengthDefValue;
    }

    public int getmAiFatherDefValue() {
        return mAiFatherDefValue;
    }

    public void setmAiVolumeDefValue(int value) {
        mAiVolumeDefValue = value;
    }

    public void setmAiLengthDefValue(int value) {
        mAiLengthDefValue = value;
    }

    public void setmAiFatherDefValue(int value) {
        mAiFatherDefValue = value;
    }

    public IMediaParamImp getMediaParamImp() {
        return mediaParamImp;
    }

    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        this.mediaParamImp = mediaParamImp;
    }

    public VideoObjectPack getVideoObjectPack() {
        return videoObjectPack;
    }

    /**
     * The copy constructor shares this pack, and the parcel writes it out in full.
     */
    public void setVideoObjectPack(VideoObjectPack videoObjectPack) {
        this.videoObjectPack = videoObjectPack;
    }

    public AnimInfo getAnimInfo() {
        return animInfo;
    }

    public void setAnimInfo(AnimInfo animInfo) {
        this.animInfo = animInfo;
    }

    public MediaAnimParam getAnimParam() {
        return animParam;
    }

    public void setAnimParam(MediaAnimParam animParam) {
        this.animParam = animParam;
    }

    public CurveInfo getCurveInfo() {
        return curveInfo;
    }

    public void setCurveInfo(CurveInfo curveInfo) {
        this.curveInfo = curveInfo;
    }
}
