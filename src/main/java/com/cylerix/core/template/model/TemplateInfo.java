/*
 * Holds the settings of one video template: size, frame rate, data path, text layers, default and
 * background media, music, blend effects and decoder flags. It moves them between Android
 * components as a Parcelable. Once an engine template object is attached through setETemplateInfo,
 * width and height come from it, and the layer and duration queries read it. Before that, the
 * plain width and height fields answer. The engine object and the JSON object are transient and
 * are not written to the parcel, so a copy read from a parcel reports isLoadComplete false until
 * an engine object is set again.
 */
package com.cylerix.core.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.media.Music;
import com.syvitia.video.ae.template.api.model.ETemplateInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TemplateInfo implements Parcelable {

    private int ver = 1;      //版本，默认为1

    /**
     * Not written by writeToParcel, so it is null in every copy created from a parcel.
     */
    public transient JSONObject mJsonObject;

    /**
     * Engine-side template. When set, it overrides width and height, and getLayers and gtDuration
     * need it to be non-null.
     */
    private transient ETemplateInfo mETemplateInfo;
    /**
     * Whole frames per second. setFrameRate rounds into it, and it starts at 30.
     */
    private int frameRate = 30;
    private String dataPath;

    private List<AETextInfo> mAETextList = new ArrayList<>();
    private List<DefaultMedia> defaultMedia = new ArrayList<>();

    private Music music;

    //是否强制软解码
    private boolean isForceSWDecoder;

    private int width;
    private int height;

    private ArrayList<BackgroundMedia> listBackground = new ArrayList<>();

    private boolean isSameMediaTimelineCombine;


    //混合模式结构
    private ArrayList<BlendEffectObject> blendEffectObjects = new ArrayList<>();

    @Deprecated
    private ArrayList<String> mListAENoneEditPath = new ArrayList<>();

    public TemplateInfo() {
    }

    public List<AETextInfo> getAETextList() {
        return mAETextList;
    }

    /**
     * Float division: a width of 1920 over a height of 1080 gives about 1.778. A height of 0
     * yields Infinity, or NaN when the width is also 0.
     */
    public float getAspectRatio() {
        return getWidth() * 1.0f / getHeight();
    }

    public ArrayList<BlendEffectObject> getBlendEffectObjects() {
        return blendEffectObjects;
    }

    public String getDataPath() {
        return dataPath;
    }

    public List<DefaultMedia> getDefaultMedia() {
        return defaultMedia;
    }

    public ETemplateInfo getETemplateInfo() {
        return mETemplateInfo;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getHeight() {
        // The engine height wins whenever an engine object is attached, so setHeight has no
        // visible effect after setETemplateInfo.
        return null != mETemplateInfo ? mETemplateInfo.getHeight() : height;
    }

    public List<ETemplateInfo.ELayerInfo> getLayers() {
        // Throws NullPointerException until setETemplateInfo has been called with a non-null
        // value.
        return mETemplateInfo.getLayers();
    }

    public ArrayList<String> getListAENoneEditPath() {
        return mListAENoneEditPath;
    }

    public List<BackgroundMedia> getListBackground() {
        return listBackground;
    }

    public Music getMusic() {
        return music;
    }

    public int getVer() {
        return ver;
    }

    public int getWidth() {
        return null != mETemplateInfo ? mETemplateInfo.getWidth() : width;
    }

    public int gtDuration() {
        // The int cast truncates toward zero, so 4999.9 becomes 4999. This needs a non-null engine
        // object, just as getLayers does.
        return (int) mETemplateInfo.getDuration();
    }

    public boolean isForceSWDecoder() {
        return isForceSWDecoder;
    }

    public boolean isLoadComplete() {
        // Loaded means only that an engine template is attached. Copies read from a parcel start
        // unloaded.
        return mETemplateInfo != null;
    }

    public boolean isSameMediaTimelineCombine() {
        return isSameMediaTimelineCombine;
    }

    public void setAENoneEditPath(ArrayList<String> mAENoneEditPath) {
        this.mListAENoneEditPath = mAENoneEditPath;
    }

    public void setAETextList(List<AETextInfo> AETextList) {
        // Stores the caller's list itself, not a copy, so later changes the caller makes to that
        // list show through here. The other list setters behave the same way.
        this.mAETextList = AETextList;
    }

    public void setBackground(ArrayList<BackgroundMedia> listBackground) {
        this.listBackground = listBackground;
    }

    public void setBlendEffectObject(ArrayList<BlendEffectObject> blendEffectObjects) {
        this.blendEffectObjects = blendEffectObjects;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setDefaultMedia(List<DefaultMedia> defaultMedia) {
        this.defaultMedia = defaultMedia;
    }

    public void setETemplateInfo(ETemplateInfo ETemplateInfo) {
        this.mETemplateInfo = ETemplateInfo;
    }

    public void setForceSWDecoder(boolean forceSWDecoder) {
        isForceSWDecoder = forceSWDecoder;
    }

    /**
     * 帧率四舍五入取整
     */
    public void setFrameRate(double frameRate) {
        // Math.round rounds half up: 29.97 gives 30, 23.976 gives 24 and 29.5 gives 30.
        int frame = (int) Math.round(frameRate);

        this.frameRate = frame;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setSameMediaTimelineCombine(boolean sameMediaTimelineCombine) {
        isSameMediaTimelineCombine = sameMediaTimelineCombine;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public static final Creator<TemplateInfo> CREATOR = new Creator<TemplateInfo>() {
        @Override
        public TemplateInfo createFromParcel(Parcel in) {
            return new TemplateInfo(in);
        }

        @Override
        public TemplateInfo[] newArray(int size) {
            return new TemplateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. A new field has to be
        // written and read at the same position in both places.
        dest.writeInt(this.ver);
        dest.writeInt(this.frameRate);
        dest.writeString(this.dataPath);
        dest.writeTypedList(this.mAETextList);
        dest.writeTypedList(this.defaultMedia);
        // Music is written together with its class name, which is why reading it needs Music's
        // class loader.
        dest.writeParcelable(this.music, flags);
        // Booleans travel as a single byte, 1 or 0.
        dest.writeByte(isForceSWDecoder ? (byte) 1 : (byte) 0);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeTypedList(this.listBackground);
        dest.writeTypedList(this.blendEffectObjects);
        dest.writeStringList(this.mListAENoneEditPath);
        dest.writeByte(isSameMediaTimelineCombine ? (byte) 1 : (byte) 0);
    }

    public TemplateInfo(Parcel in) {
        // Reads in the same order as writeToParcel. Typed lists come back as new ArrayLists, and a
        // list written as null comes back null.
        this.ver = in.readInt();
        this.frameRate = in.readInt();
        this.dataPath = in.readString();
        this.mAETextList = in.createTypedArrayList(AETextInfo.CREATOR);
        this.defaultMedia = in.createTypedArrayList(DefaultMedia.CREATOR);
        this.music = in.readParcelable(Music.class.getClassLoader());
        this.isForceSWDecoder = in.readByte() != 0;
        this.width = in.readInt();
        this.height = in.readInt();
        this.listBackground = in.createTypedArrayList(BackgroundMedia.CREATOR);
        this.blendEffectObjects = in.createTypedArrayList(BlendEffectObject.CREATOR);
        this.mListAENoneEditPath = in.createStringArrayList();
        // Only the byte value 1 counts as true, which matches the 1 or 0 that writeToParcel
        // writes.
        this.isSameMediaTimelineCombine = in.readByte() == 1;
    }
}
