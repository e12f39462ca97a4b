/*
 * Holds a template's catalog fields behind plain accessors and carries them between screens as a
 * Parcelable. writeToParcel and the Parcel constructor must list fields in exactly the same order,
 * with six booleans packed into one array. The author is held both as an object and as JSON, each
 * built lazily from the other, so a cached entry with only JSON still yields an AuthorInfo. The
 * getters that describe the loaded template (size, duration, layers, default music, text layers)
 * read templateInfo directly and need setTemplateInfo first; only isLoadComplete checks for null.
 */
package com.cylerix.function.template.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cylerix.core.api.entities.AuthorInfo;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.template.model.AETextInfo;
import com.cylerix.core.template.model.TemplateInfo;
import com.cylerix.model.AudioMusicInfo;
import com.google.gson.Gson;
import com.syvitia.video.ae.template.api.model.ETemplateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An AE template as the lists, the preview pager and the template editor see it: the catalog
 * entry (urls, cover size, counts of pictures, texts and videos, pay status), where its zip and
 * unpacked data live, and, once loaded, the parsed template with the media and texts that fill
 * it. The loaded template is not kept in drafts or parcels; the editor loads it again from
 * dataPath.
 */
public class AETemplateInfo implements Parcelable {
    private String url;
    private String iconPath;
    private String name;
    private String videoUrl;
    private String gifUrl;
    private String jumpUrl;
    private String serviceId;
    private String sortId;
    private String zipFile;
    private String dataPath;
    private float coverAsp;
    private int coverWidth;
    private int coverHeight;
    private int picNum;
    private int textNum;
    private int videoNum;
    private int payStatus;
    private int dataType;
    private int aiFlag;
    private String aiNumber;
    private boolean isCollection;
    private boolean isEnableRepeat;
    private boolean isAdData;
    private boolean canShowAD;
    private boolean fromDraft;
    /** Set once the cover animation has been loaded, so the list shows it without a reload. */
    public boolean cache;
    private AuthorInfo authorInfo;
    private String authorInfoJson;
    private ArrayList<MediaObject> mediaObjects;
    /**
     * Created here so getInputTexts never returns null, and so the Parcel constructor has a list
     * to fill in place.
     */
    private ArrayList<String> inputTexts = new ArrayList<>();
    private Music music;
    private AudioMusicInfo audioMusic;
    /**
     * Transient, so Gson skips it; writeToParcel does not write it either.
     */
    private transient TemplateInfo templateInfo;

    public AETemplateInfo() {
    }

    /**
     * An ad slot in a template list rather than a template.
     */
    public AETemplateInfo(boolean isAdData) {
        // Every other field keeps its default null, 0 or false.
        this.isAdData = isAdData;
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getGifUrl() { return gifUrl; }
    public void setGifUrl(String gifUrl) { this.gifUrl = gifUrl; }
    public String getJumpUrl() { return jumpUrl; }
    public void setJumpUrl(String jumpUrl) { this.jumpUrl = jumpUrl; }
    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public String getSortId() { return sortId; }
    public void setSortId(String sortId) { this.sortId = sortId; }
    public String getZipFile() { return zipFile; }
    public void setZipFile(String zipFile) { this.zipFile = zipFile; }
    public String getDataPath() { return dataPath; }
    public void setDataPath(String dataPath) { this.dataPath = dataPath; }
    public float getCoverAsp() { return coverAsp; }
    public int getCoverWidth() { return coverWidth; }
    public int getCoverHeight() { return coverHeight; }

    /**
     * Aspect, width and height are always set together.
     */
    public void setCoverAsp(float coverAsp, int coverWidth, int coverHeight) {
        this.coverAsp = coverAsp;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
    }

    public int getPicNum() { return picNum; }
    public int getTextNum() { return textNum; }
    public int getVideoNum() { return videoNum; }

    /**
     * The three counts are always set together.
     */
    public void setMediaNum(int picNum, int textNum, int videoNum) {
        this.picNum = picNum;
        this.textNum = textNum;
        this.videoNum = videoNum;
    }

    public int getPayStatus() { return payStatus; }
    public void setPayStatus(int payStatus) { this.payStatus = payStatus; }

    /**
     * Pay status 2 marks paid content, as for the other materials of the app.
     */
    public boolean isVipContent() { return payStatus == 2; }

    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public int getAiFlag() { return aiFlag; }
    public void setAiFlag(int aiFlag) { this.aiFlag = aiFlag; }
    public String getAiNumber() { return aiNumber; }
    public void setAiNumber(String aiNumber) { this.aiNumber = aiNumber; }
    public boolean isCollection() { return isCollection; }
    public void setCollection(boolean collection) { isCollection = collection; }
    public boolean isEnableRepeat() { return isEnableRepeat; }
    public void setEnableRepeat(boolean enableRepeat) { isEnableRepeat = enableRepeat; }
    public boolean isAdData() { return isAdData; }
    public boolean isCanShowAD() { return canShowAD; }
    public void setCanShowAD(boolean canShowAD) { this.canShowAD = canShowAD; }
    public boolean isCache() { return cache; }
    public boolean isFromDraft() { return fromDraft; }
    public void setFromDraft(boolean fromDraft) { this.fromDraft = fromDraft; }

    /**
     * The author, read from the cached JSON when the entry came from the local cache.
     */
    public AuthorInfo getAuthorInfo() {
        // Parsed once and cached; with no JSON the current value, possibly null, is returned.
        if (authorInfo == null && !TextUtils.isEmpty(authorInfoJson)) {
            authorInfo = new Gson().fromJson(authorInfoJson, AuthorInfo.class);
        }
        return authorInfo;
    }

    public void setAuthorInfo(AuthorInfo authorInfo) { this.authorInfo = authorInfo; }

    public String getAuthorInfoJson() {
        // Built once from the object and cached; writeToParcel calls this getter so an author set
        // only as an object still travels in the parcel.
        if (authorInfoJson == null && authorInfo != null) {
            authorInfoJson = new Gson().toJson(authorInfo);
        }
        return authorInfoJson;
    }

    public void setAuthorInfoJson(String authorInfoJson) { this.authorInfoJson = authorInfoJson; }
    public ArrayList<MediaObject> getMediaObjects() { return mediaObjects; }
    public void setMediaObjects(ArrayList<MediaObject> mediaObjects) { this.mediaObjects = mediaObjects; }

    /**
     * The texts typed for the text layers, in layer order.
     */
    public List<String> getInputTexts() { return inputTexts; }

    /** The music the user picked instead of the template's own. */
    public Music getMusic() { return music; }
    public void setMusic(Music music) { this.music = music; }
    public AudioMusicInfo getAudioMusic() { return audioMusic; }
    public void setAudioMusic(AudioMusicInfo audioMusic) { this.audioMusic = audioMusic; }
    public TemplateInfo getTemplateInfo() { return templateInfo; }
    public void setTemplateInfo(TemplateInfo templateInfo) { this.templateInfo = templateInfo; }

    /**
     * The only template getter that tolerates a missing templateInfo; callers can check it before
     * the getters below.
     */
    public boolean isLoadComplete() { return templateInfo != null && templateInfo.isLoadComplete(); }
    public int getWidth() { return templateInfo.getWidth(); }
    public int getHeight() { return templateInfo.getHeight(); }

    /** Duration of the loaded template, in ms. */
    public int getDuration() { return templateInfo.gtDuration(); }
    public List<ETemplateInfo.ELayerInfo> getLayers() { return templateInfo.getLayers(); }

    /** The template's own music. */
    public Music getDefaultMusic() { return templateInfo.getMusic(); }

    /**
     * The text layer of the loaded template with the given layer name, or null.
     */
    public AETextInfo getTargetAETextLayer(String layerName) {
        // Linear search; the first match wins, and TextUtils.equals treats two nulls as equal, so
        // a null name matches the first layer without a name.
        List<AETextInfo> list = templateInfo.getAETextList();
        if (list != null) {
            for (AETextInfo info : list) {
                if (info != null && TextUtils.equals(info.getName(), layerName)) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        // Nothing here carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(iconPath);
        dest.writeString(name);
        dest.writeString(videoUrl);
        dest.writeString(gifUrl);
        dest.writeString(jumpUrl);
        dest.writeString(serviceId);
        dest.writeString(sortId);
        dest.writeString(zipFile);
        dest.writeString(dataPath);
        dest.writeFloat(coverAsp);
        dest.writeInt(coverWidth);
        dest.writeInt(coverHeight);
        dest.writeInt(picNum);
        dest.writeInt(textNum);
        dest.writeInt(videoNum);
        dest.writeInt(payStatus);
        dest.writeInt(dataType);
        dest.writeInt(aiFlag);
        dest.writeString(aiNumber);
        // Order must match the reads of flags[0] to flags[5] in the Parcel constructor.
        dest.writeBooleanArray(new boolean[]{isCollection, isEnableRepeat, isAdData, canShowAD, fromDraft, cache});
        dest.writeString(getAuthorInfoJson());
        // A null list is written as a null marker, and createTypedArrayList gives null back for
        // it.
        dest.writeTypedList(mediaObjects);
        dest.writeStringList(inputTexts);
        dest.writeParcelable(music, flags);
        dest.writeParcelable(audioMusic, flags);
    }

    /**
     * Reads each field in the order writeToParcel wrote it; a field added to one method must be
     * added at the same place in the other.
     */
    protected AETemplateInfo(Parcel in) {
        url = in.readString();
        iconPath = in.readString();
        name = in.readString();
        videoUrl = in.readString();
        gifUrl = in.readString();
        jumpUrl = in.readString();
        serviceId = in.readString();
        sortId = in.readString();
        zipFile = in.readString();
        dataPath = in.readString();
        coverAsp = in.readFloat();
        coverWidth = in.readInt();
        coverHeight = in.readInt();
        picNum = in.readInt();
        textNum = in.readInt();
        videoNum = in.readInt();
        payStatus = in.readInt();
        dataType = in.readInt();
        aiFlag = in.readInt();
        aiNumber = in.readString();
        // The length must equal the written array's; readBooleanArray throws when the lengths
        // differ.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        isCollection = flags[0];
        isEnableRepeat = flags[1];
        isAdData = flags[2];
        canShowAD = flags[3];
        fromDraft = flags[4];
        cache = flags[5];
        // Only the JSON is restored; getAuthorInfo rebuilds the object on first use.
        authorInfoJson = in.readString();
        mediaObjects = in.createTypedArrayList(MediaObject.CREATOR);
        in.readStringList(inputTexts);
        // Each parcelable is read with its own class's loader so its creator can be found.
        music = in.readParcelable(Music.class.getClassLoader());
        audioMusic = in.readParcelable(AudioMusicInfo.class.getClassLoader());
    }

    public static final Creator<AETemplateInfo> CREATOR = new Creator<AETemplateInfo>() {
        @Override
        public AETemplateInfo createFromParcel(Parcel in) {
            return new AETemplateInfo(in);
        }

        @Override
        public AETemplateInfo[] newArray(int size) {
            return new AETemplateInfo[size];
        }
    };
}
