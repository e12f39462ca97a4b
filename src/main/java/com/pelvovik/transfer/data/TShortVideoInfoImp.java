/*
 * Holds one first-version video draft and exposes it through the draft interface, so it can be
 * listed, renamed, dated and validated like other drafts. Its state arrives only through the
 * parcel constructor, which reads the fields in the same order writeToParcel writes them; the
 * public fields and plain getters then hand that state on unchanged. Several interface members are
 * backed by other fields: the sub id sits in index, the copy sub id in rank, the date in version
 * and the raw data in filePath, while getVer and getBasePath return fixed values.
 */
package com.pelvovik.transfer.data;

import android.content.Context;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cylerix.draft.data.IShortVideoInfo;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.MediaCoverInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.WordInfo;
import com.pelvovik.model.FilterInfo;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.FileUtils2;

/**
 * Video draft entry of the first version: scenes, texts, sounds, stickers, effects, watermark,
 * canvas and the ending clip; the factors are the original sound's and the music's volumes.
 * setRawData stores the source path in filePath.
 */
public class TShortVideoInfoImp implements IShortVideoInfo, Parcelable {
    /**
     * Receives whatever setRawData is given; it is the first value parceled and the first one read
     * back.
     */
    public String filePath;
    /**
     * The parcel constructor replaces this list. A list written as null comes back as null, not as
     * an empty list.
     */
    public List<Scene> scenes = new ArrayList<>();

    /**
     * The parcel constructor is the only constructor and always overwrites the -1, so the stored
     * id comes from the writer or from setId.
     */
    public int id = -1;
    public long createTime;
    public float duration;
    /**
     * Serves as the draft's date: getDate and setDate read and write it, while getVer reports 0
     * whatever it holds.
     */
    public int version;
    /**
     * index and rank back the draft interface's sub id and copy sub id.
     */
    public int index;
    public int rank;
    public String name;
    public String cover;
    public int type;

    public float proportion;
    public int proportionMode;
    public String templateCover;
    public String templatePath;
    public String templateName;
    public String templateId;
    public float templateDuration;

    /**
     * Any of these lists may be null after reading, because createTypedArrayList gives null for a
     * list written as null. The initial empty wordInfos list does not survive the parcel
     * constructor.
     */
    public ArrayList<WordInfo> wordInfos = new ArrayList<>();
    public ArrayList<SoundInfo> mainMusics;
    public ArrayList<SoundInfo> musics;
    public ArrayList<SoundInfo> audios;
    public ArrayList<StickerInfo> stickerInfos;
    public ArrayList<MOInfo> moInfos;
    public ArrayList<FilterInfo> filterInfos;
    public ArrayList<EffectInfo> effectInfos;
    public ArrayList<CollageInfo> collageInfos;
    public ArrayList<GraffitiInfo> graffitiInfos;
    public CollageInfo backgroundCollage;
    public MediaCoverInfo coverInfo;

    public String watermarkPath;
    public RectF watermarkRect;
    public RectF watermarkShowRect;
    /**
     * The 1f default is replaced by the parceled value.
     */
    public float watermarkAlpha = 1f;
    public float watermarkTime;
    public int canvasWidth;
    public int canvasHeight;
    public int musicFactor;
    public int originalFactor;
    public MediaObject endingInfo;
    public boolean mute;

    public List<Scene> getScenes() {
        return scenes;
    }

    public float getProportion() {
        return proportion;
    }

    public int getProportionMode() {
        return proportionMode;
    }

    public String getTemplateCover() {
        return templateCover;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateId() {
        return templateId;
    }

    public float getTemplateDuration() {
        return templateDuration;
    }

    public ArrayList<WordInfo> getWordInfos() {
        return wordInfos;
    }

    public ArrayList<SoundInfo> getMainMusics() {
        return mainMusics;
    }

    public ArrayList<SoundInfo> getMusics() {
        return musics;
    }

    public ArrayList<SoundInfo> getAudios() {
        return audios;
    }

    public ArrayList<StickerInfo> getStickerInfos() {
        return stickerInfos;
    }

    public ArrayList<MOInfo> getMOInfos() {
        return moInfos;
    }

    public ArrayList<FilterInfo> getFilterInfos() {
        return filterInfos;
    }

    public ArrayList<EffectInfo> getEffectInfos() {
        return effectInfos;
    }

    public ArrayList<CollageInfo> getCollageInfos() {
        return collageInfos;
    }

    public ArrayList<GraffitiInfo> getGraffitiInfos() {
        return graffitiInfos;
    }

    public CollageInfo getBackgroundCollage() {
        return backgroundCollage;
    }

    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    public String getWatermarkPath() {
        return watermarkPath;
    }

    public RectF getWatermarkRect() {
        return watermarkRect;
    }

    public RectF getWatermarkShowRect() {
        return watermarkShowRect;
    }

    public float getWatermarkAlpha() {
        return watermarkAlpha;
    }

    public float getWatermarkTime() {
        return watermarkTime;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getMusicFactor() {
        return musicFactor;
    }

    public int getOriginalFactor() {
        return originalFactor;
    }

    public MediaObject getEndingInfo() {
        return endingInfo;
    }

    public boolean getMute() {
        return mute;
    }

    @Override
    public void setSubId(int subId) {
        // As in the other old entries, the sub id is held in index and the copy sub id in rank.
        this.index = subId;
    }

    @Override
    public Integer getSubId() {
        return index;
    }

    @Override
    public Integer getCopySubId() {
        return rank;
    }

    @Override
    public void setCopySubId(int copySubId) {
        this.rank = copySubId;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toJsonString() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getBasePath() {
        return null;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reports 0 regardless of the version field, which the interface reaches through getDate
     * instead.
     */
    @Override
    public int getVer() {
        return 0;
    }

    /**
     * The date comes from version, so the draft's date and its parceled version are the same
     * number.
     */
    @Override
    public int getDate() {
        return version;
    }

    @Override
    public void setDate(int date) {
        this.version = date;
    }

    /**
     * The raw data is kept unparsed as filePath; nothing else is derived from it here.
     */
    @Override
    public void setRawData(String rawData) {
        filePath = rawData;
    }

    @Override
    public boolean isValid(Context context) {
        // Valid while at least one scene's first media file exists.
        for (Scene scene : scenes) {
            // Only the first media item of each scene is checked, and get(0) requires every scene
            // to hold at least one item. An empty scene list gives false. Example: with two scenes
            // whose first files are missing and then present, the loop returns true at the second
            // scene.
            MediaObject media = scene.getAllMedia().get(0);
            if (FileUtils2.pathExists(media.getMediaPath())) return true;
        }
        return false;
    }

    @Override
    public void save() {

    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getCover() {
        // An empty cover falls back to the first media path of the first scene.
        if (TextUtils.isEmpty(cover) && scenes.size() > 0) {
            // Example: with a null cover and a first scene whose first media path is /a.mp4, the
            // result is /a.mp4. With no scenes, the null or empty cover is returned as it is.
            return scenes.get(0).getAllMedia().get(0).getMediaPath();
        }
        return cover;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    public TShortVideoInfoImp(Parcel in) {
        // Adding or moving a field means changing writeToParcel at the same position; otherwise
        // every later read takes another field's bytes.
        filePath = in.readString();
        scenes = in.createTypedArrayList(Scene.CREATOR);
        id = in.readInt();
        createTime = in.readLong();
        duration = in.readFloat();
        version = in.readInt();
        index = in.readInt();
        rank = in.readInt();
        name = in.readString();
        cover = in.readString();
        type = in.readInt();
        proportion = in.readFloat();
        proportionMode = in.readInt();
        templateCover = in.readString();
        templatePath = in.readString();
        templateName = in.readString();
        templateId = in.readString();
        templateDuration = in.readFloat();
        wordInfos = in.createTypedArrayList(WordInfo.CREATOR);
        mainMusics = in.createTypedArrayList(SoundInfo.CREATOR);
        musics = in.createTypedArrayList(SoundInfo.CREATOR);
        audios = in.createTypedArrayList(SoundInfo.CREATOR);
        stickerInfos = in.createTypedArrayList(StickerInfo.CREATOR);
        moInfos = in.createTypedArrayList(MOInfo.CREATOR);
        filterInfos = in.createTypedArrayList(FilterInfo.CREATOR);
        effectInfos = in.createTypedArrayList(EffectInfo.CREATOR);
        collageInfos = in.createTypedArrayList(CollageInfo.CREATOR);
        graffitiInfos = in.createTypedArrayList(GraffitiInfo.CREATOR);
        // readParcelable needs each type's class loader to rebuild the object, and a null written
        // by writeParcelable comes back as null.
        backgroundCollage = in.readParcelable(CollageInfo.class.getClassLoader());
        coverInfo = in.readParcelable(MediaCoverInfo.class.getClassLoader());
        watermarkPath = in.readString();
        watermarkRect = in.readParcelable(RectF.class.getClassLoader());
        watermarkShowRect = in.readParcelable(RectF.class.getClassLoader());
        watermarkAlpha = in.readFloat();
        watermarkTime = in.readFloat();
        canvasWidth = in.readInt();
        canvasHeight = in.readInt();
        musicFactor = in.readInt();
        originalFactor = in.readInt();
        endingInfo = in.readParcelable(MediaObject.class.getClassLoader());
        // mute travels as one byte, 1 for true and 0 for false, matching the last write in
        // writeToParcel.
        mute = in.readByte() != 0;
    }

    public static final Creator<TShortVideoInfoImp> CREATOR = new Creator<TShortVideoInfoImp>() {
        @Override
        public TShortVideoInfoImp createFromParcel(Parcel in) {
            return new TShortVideoInfoImp(in);
        }

        @Override
        public TShortVideoInfoImp[] newArray(int size) {
            return new TShortVideoInfoImp[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the parceled fields carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order is the contract with the parcel constructor above; both sides must
        // change together.
        parcel.writeString(filePath);
        parcel.writeTypedList(scenes);
        parcel.writeInt(id);
        parcel.writeLong(createTime);
        parcel.writeFloat(duration);
        parcel.writeInt(version);
        parcel.writeInt(index);
        parcel.writeInt(rank);
        parcel.writeString(name);
        parcel.writeString(cover);
        parcel.writeInt(type);
        parcel.writeFloat(proportion);
        parcel.writeInt(proportionMode);
        parcel.writeString(templateCover);
        parcel.writeString(templatePath);
        parcel.writeString(templateName);
        parcel.writeString(templateId);
        parcel.writeFloat(templateDuration);
        parcel.writeTypedList(wordInfos);
        parcel.writeTypedList(mainMusics);
        parcel.writeTypedList(musics);
        parcel.writeTypedList(audios);
        parcel.writeTypedList(stickerInfos);
        parcel.writeTypedList(moInfos);
        parcel.writeTypedList(filterInfos);
        parcel.writeTypedList(effectInfos);
        parcel.writeTypedList(collageInfos);
        parcel.writeTypedList(graffitiInfos);
        // writeParcelable writes a null marker when an object is absent, so these objects may be
        // null.
        parcel.writeParcelable(backgroundCollage, flags);
        parcel.writeParcelable(coverInfo, flags);
        parcel.writeString(watermarkPath);
        parcel.writeParcelable(watermarkRect, flags);
        parcel.writeParcelable(watermarkShowRect, flags);
        parcel.writeFloat(watermarkAlpha);
        parcel.writeFloat(watermarkTime);
        parcel.writeInt(canvasWidth);
        parcel.writeInt(canvasHeight);
        parcel.writeInt(musicFactor);
        parcel.writeInt(originalFactor);
        parcel.writeParcelable(endingInfo, flags);
        parcel.writeByte((byte) (mute ? 1 : 0));
    }
}
