/*
 * Holds one editor draft. It keeps the scene list, per-kind lists of words, sounds, stickers,
 * mosaics, effects, filters, graffiti and collages, and the audio, canvas, selection, AI, template
 * and watermark settings. The Parcel constructor and writeToParcel move every stored field in one
 * fixed order, toJsonString wraps the Base64 of that parcel, and parseJson reverses it through
 * CREATOR. save calls prepareSave to fix basePath and then hands the draft to DraftStore. refresh
 * and finish set and clear the change flag, and isValid drops scenes whose media file is gone.
 */
package com.cylerix.draft.data;

import android.content.Context;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cylerix.config.ExportConfiguration;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.module.CoreService;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.FilterInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.MediaCoverInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.WordInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.editor.log.FileUtils2;
import app.media.ParcelUtils;
import app.media.util.DraftStore;
import app.media.PathUtils;

/**
 * The editor's draft (type 0): the scenes and every track and overlay the editor restores, the
 * audio, canvas and selection state, and the export and UI settings. It is stored as JSON whose
 * KEY_PARCEL holds the whole draft as a Base64 parcel. A draft made with adItem true is the ad
 * placeholder of the draft list.
 */
public class ShortVideoInfoImp implements IShortVideoInfo, Parcelable, Cloneable {
    /**
     * isValid treats a duration of exactly 0 as an empty draft and skips all file checks.
     */
    public float duration;
    public long createTime;
    public long updateTime;
    public String rawData;
    /**
     * -1 until setId is called; it is written under KEY_ID.
     */
    public int id = -1;
    public int date;
    public int subId;
    public int copySubId;
    public String name;
    public String basePath;
    public String cover;
    public int type = 0;
    /**
     * Set only by the boolean constructor.
     */
    private boolean adItem;
    /**
     * adItem, adEnabled, isNew, dirty and synced exist only in memory: writeToParcel skips them,
     * so a draft rebuilt by parseJson has all five false.
     */
    private boolean adEnabled;
    private boolean isNew;
    private boolean dirty;
    private boolean synced;
    private boolean needTransfer;
    /**
     * The lists start empty so the Parcel constructor can fill them in place with readTypedList.
     */
    private ArrayList<Scene> scenes = new ArrayList<>();
    private ArrayList<WordInfo> words = new ArrayList<>();
    private WordInfo wordTemplate;
    private WordInfo wordDraft;
    private ArrayList<SoundInfo> recordings = new ArrayList<>();
    private ArrayList<SoundInfo> effectSounds = new ArrayList<>();
    private ArrayList<SoundInfo> musicTracks = new ArrayList<>();
    private ArrayList<SoundInfo> mainMusics = new ArrayList<>();
    private ArrayList<StickerInfo> stickers = new ArrayList<>();
    private ArrayList<MOInfo> mosaics = new ArrayList<>();
    private ArrayList<EffectObject> effects = new ArrayList<>();
    private ArrayList<FilterInfo> filters = new ArrayList<>();
    private ArrayList<GraffitiInfo> graffiti = new ArrayList<>();
    private ArrayList<CollageInfo> collages = new ArrayList<>();
    private CollageInfo backgroundCollage;
    private CollageInfo watermarkInfo;
    private MediaCoverInfo coverInfo;
    /**
     * These starting values hold only for drafts made by a constructor; the Parcel constructor
     * replaces them with stored values.
     */
    private int volume = 100;
    private int musicVolume = 100;
    private boolean muted;
    private int recordIndex;
    private Music music;
    private String stepTitle;
    private int voiceType;
    private float voiceVolume = 1f;
    private int backgroundColor;
    private int sceneIndex;
    private float canvasScale;
    private int selectedIndex;
    private boolean modeLocked;
    private int screenConfig;
    private int aiVolumeValue;
    private float aiMaxVolumeValue;
    private int aiLengthValue;
    private int aiFatherValue;
    private String bitrateValue;
    private ExportConfiguration exportConfiguration;
    private UIConfiguration uiConfiguration;
    // The ending clip shown after the scenes; the editor left normally; longer than the free limit.
    private boolean hasEnding;
    private boolean normalExit;
    private boolean overTimeLimit;
    // Canvas ratio changed from the original one.
    private boolean canvasChanged;
    private float aiClipDuration;
    // Saved AI crop rect and timeline zoom (0 = not saved).
    private float clipLeft, clipTop, clipRight, clipBottom;
    /**
     * A boxed Float that starts at 0f. writeToParcel unboxes it with writeFloat, and only the
     * Parcel constructor assigns it, so it stays non-null.
     */
    private Float timelineScale = 0f;
    // Proportion, template, watermark and canvas size of a draft converted from the first version.
    private float proportion;
    private int proportionMode;
    private String templateCover, templatePath, templateName, templateId;
    private float templateDuration;
    private String watermarkPath;
    private RectF watermarkRect, watermarkShowRect;
    private float watermarkAlpha, watermarkTime;
    private int canvasWidth, canvasHeight;

    /**
     * A blank draft: id -1, type 0, empty lists and basePath unset until prepareSave.
     */
    public ShortVideoInfoImp() {
    }

    public ShortVideoInfoImp(boolean adItem) {
        this.adItem = adItem;
    }

    /**
     * updateTime starts equal to createTime and changes only through refresh or setUpdateTime.
     */
    public ShortVideoInfoImp(long createTime, float duration) {
        this.createTime = createTime;
        this.updateTime = createTime;
        this.duration = duration;
    }

    /**
     * Null for empty input or a record without a parcel.
     */
    public static IShortVideoInfo parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // optString returns "" when KEY_PARCEL is missing; malformed JSON throws JSONException
            // and ends in the null return below.
            String parcel = new JSONObject(json).optString("KEY_PARCEL");
            // The draft is rebuilt through CREATOR, which runs the Parcel constructor, so fields
            // come back in writeToParcel's order. KEY_ID, KEY_NAME and KEY_TYPE are not read here.
            return TextUtils.isEmpty(parcel) ? null : ParcelUtils.unmarshallFromBase64(parcel, CREATOR);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toJsonString() {
        // Only id, name and type appear as plain keys beside the parcel; parseJson rebuilds
        // everything from KEY_PARCEL alone.
        JSONObject obj = new JSONObject();
        try {
            obj.put("KEY_ID", id);
            obj.put("KEY_NAME", name);
            obj.put("KEY_TYPE", type);
            obj.put("KEY_PARCEL", ParcelUtils.marshallToBase64(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public void save() {
        // prepareSave runs first so that the draft handed to DraftStore already has its folder.
        prepareSave();
        DraftStore.store(this);
    }

    /**
     * Fixes the draft's folder on the first save; later saves keep it.
     */
    public void prepareSave() {
        if (TextUtils.isEmpty(basePath)) {
            // A random UUID names the folder, so drafts created one after another never share a
            // folder.
            basePath = PathUtils.buildPath(UUID.randomUUID().toString());
        }
    }

    /**
     * Marks the draft as changed now.
     */
    public void refresh() {
        // Stamps the current wall-clock time in milliseconds.
        updateTime = System.currentTimeMillis();
        dirty = true;
    }

    /**
     * Ends an editing session: the draft holds no unsaved change.
     */
    public void finish() {
        dirty = false;
    }

    @Override
    public ShortVideoInfoImp clone() {
        // Object.clone copies fields only. The copy shares its lists, configurations, Music and
        // other objects with this draft, so changing a list through one shows in the other.
        try {
            return (ShortVideoInfoImp) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw; null comes back only
            // on this path.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getCover() {
        // With no cover set, the path of the first scene's first media is used instead. If there
        // are no scenes, or the first scene has no media, the stored cover is returned even when
        // it is null or empty.
        if (TextUtils.isEmpty(cover) && scenes.size() > 0) {
            MediaObject media = scenes.get(0).firstMediaObject();
            if (media != null) {
                return media.getMediaPath();
            }
        }
        return cover;
    }

    /**
     * Drops scenes whose media file is gone; valid while one remains (an empty draft always is).
     */
    @Override
    public boolean isValid(Context context) {
        // An exact float comparison; a draft with duration 0 keeps all its scenes unchecked.
        if (duration == 0.0F) {
            return true;
        }
        // Changes the draft as it checks it. Removing scene i and stepping i back makes the next
        // pass test the scene that moved into slot i. With scenes [A, B gone, C], B is removed at
        // i = 1, i drops to 0, and the loop resumes with C at i = 1.
        for (int i = 0; i < scenes.size(); ++i) {
            MediaObject media = scenes.get(i).firstMediaObject();
            if (media == null || !FileUtils2.pathExists(media.getMediaPath())) {
                scenes.remove(i);
                --i;
            }
        }
        return scenes.size() > 0;
    }

    /**
     * Without VIP the app's watermark is put on exports.
     */
    public boolean isWatermarkAllowed(CollageInfo watermark) {
        // Queries the account module on each call, so the result follows the current VIP state
        // rather than anything stored in the draft.
        return !CoreService.getInstance().getAccountModule().isVip();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later read and breaks drafts already stored
     * as Base64 parcels.
     */
    protected ShortVideoInfoImp(Parcel in) {
        duration = in.readFloat();
        createTime = in.readLong();
        updateTime = in.readLong();
        rawData = in.readString();
        id = in.readInt();
        date = in.readInt();
        subId = in.readInt();
        copySubId = in.readInt();
        name = in.readString();
        basePath = in.readString();
        cover = in.readString();
        type = in.readInt();
        // Booleans are stored as one byte; any non-zero value reads as true.
        needTransfer = in.readByte() != 0;
        // readTypedList fills the empty lists created by the field initializers.
        in.readTypedList(scenes, Scene.CREATOR);
        in.readTypedList(words, WordInfo.CREATOR);
        // writeParcelable stores null as a marker, so a null wordTemplate or wordDraft comes back
        // as null.
        wordTemplate = in.readParcelable(WordInfo.class.getClassLoader());
        wordDraft = in.readParcelable(WordInfo.class.getClassLoader());
        in.readTypedList(recordings, SoundInfo.CREATOR);
        in.readTypedList(effectSounds, SoundInfo.CREATOR);
        in.readTypedList(musicTracks, SoundInfo.CREATOR);
        in.readTypedList(mainMusics, SoundInfo.CREATOR);
        in.readTypedList(stickers, StickerInfo.CREATOR);
        in.readTypedList(mosaics, MOInfo.CREATOR);
        in.readTypedList(effects, EffectObject.CREATOR);
        in.readTypedList(filters, FilterInfo.CREATOR);
        in.readTypedList(graffiti, GraffitiInfo.CREATOR);
        in.readTypedList(collages, CollageInfo.CREATOR);
        backgroundCollage = in.readParcelable(CollageInfo.class.getClassLoader());
        watermarkInfo = in.readParcelable(CollageInfo.class.getClassLoader());
        coverInfo = in.readParcelable(MediaCoverInfo.class.getClassLoader());
        volume = in.readInt();
        musicVolume = in.readInt();
        muted = in.readByte() != 0;
        recordIndex = in.readInt();
        music = in.readParcelable(Music.class.getClassLoader());
        stepTitle = in.readString();
        voiceType = in.readInt();
        voiceVolume = in.readFloat();
        backgroundColor = in.readInt();
        sceneIndex = in.readInt();
        canvasScale = in.readFloat();
        selectedIndex = in.readInt();
        modeLocked = in.readByte() != 0;
        screenConfig = in.readInt();
        aiVolumeValue = in.readInt();
        aiMaxVolumeValue = in.readFloat();
        aiLengthValue = in.readInt();
        aiFatherValue = in.readInt();
        bitrateValue = in.readString();
        exportConfiguration = in.readParcelable(ExportConfiguration.class.getClassLoader());
        uiConfiguration = in.readParcelable(UIConfiguration.class.getClassLoader());
        hasEnding = in.readByte() != 0;
        normalExit = in.readByte() != 0;
        overTimeLimit = in.readByte() != 0;
        canvasChanged = in.readByte() != 0;
        aiClipDuration = in.readFloat();
        clipLeft = in.readFloat();
        clipTop = in.readFloat();
        clipRight = in.readFloat();
        clipBottom = in.readFloat();
        // The float read is boxed into the Float field.
        timelineScale = in.readFloat();
        proportion = in.readFloat();
        proportionMode = in.readInt();
        templateCover = in.readString();
        templatePath = in.readString();
        templateName = in.readString();
        templateId = in.readString();
        templateDuration = in.readFloat();
        watermarkPath = in.readString();
        watermarkRect = in.readParcelable(RectF.class.getClassLoader());
        watermarkShowRect = in.readParcelable(RectF.class.getClassLoader());
        watermarkAlpha = in.readFloat();
        watermarkTime = in.readFloat();
        canvasWidth = in.readInt();
        canvasHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the same order the Parcel constructor reads them; keep the two in
        // step.
        dest.writeFloat(duration);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(rawData);
        dest.writeInt(id);
        dest.writeInt(date);
        dest.writeInt(subId);
        dest.writeInt(copySubId);
        dest.writeString(name);
        dest.writeString(basePath);
        dest.writeString(cover);
        dest.writeInt(type);
        // needTransfer is the only flag from the draft-list group that is stored.
        dest.writeByte((byte) (needTransfer ? 1 : 0));
        dest.writeTypedList(scenes);
        dest.writeTypedList(words);
        dest.writeParcelable(wordTemplate, flags);
        dest.writeParcelable(wordDraft, flags);
        dest.writeTypedList(recordings);
        dest.writeTypedList(effectSounds);
        dest.writeTypedList(musicTracks);
        dest.writeTypedList(mainMusics);
        dest.writeTypedList(stickers);
        dest.writeTypedList(mosaics);
        dest.writeTypedList(effects);
        dest.writeTypedList(filters);
        dest.writeTypedList(graffiti);
        dest.writeTypedList(collages);
        dest.writeParcelable(backgroundCollage, flags);
        dest.writeParcelable(watermarkInfo, flags);
        dest.writeParcelable(coverInfo, flags);
        dest.writeInt(volume);
        dest.writeInt(musicVolume);
        dest.writeByte((byte) (muted ? 1 : 0));
        dest.writeInt(recordIndex);
        dest.writeParcelable(music, flags);
        dest.writeString(stepTitle);
        dest.writeInt(voiceType);
        dest.writeFloat(voiceVolume);
        dest.writeInt(backgroundColor);
        dest.writeInt(sceneIndex);
        dest.writeFloat(canvasScale);
        dest.writeInt(selectedIndex);
        dest.writeByte((byte) (modeLocked ? 1 : 0));
        dest.writeInt(screenConfig);
        dest.writeInt(aiVolumeValue);
        dest.writeFloat(aiMaxVolumeValue);
        dest.writeInt(aiLengthValue);
        dest.writeInt(aiFatherValue);
        dest.writeString(bitrateValue);
        dest.writeParcelable(exportConfiguration, flags);
        dest.writeParcelable(uiConfiguration, flags);
        dest.writeByte((byte) (hasEnding ? 1 : 0));
        dest.writeByte((byte) (normalExit ? 1 : 0));
        dest.writeByte((byte) (overTimeLimit ? 1 : 0));
        dest.writeByte((byte) (canvasChanged ? 1 : 0));
        dest.writeFloat(aiClipDuration);
        dest.writeFloat(clipLeft);
        dest.writeFloat(clipTop);
        dest.writeFloat(clipRight);
        dest.writeFloat(clipBottom);
        // Unboxes timelineScale; the field must not be null when a draft is saved or marshalled.
        dest.writeFloat(timelineScale);
        dest.writeFloat(proportion);
        dest.writeInt(proportionMode);
        dest.writeString(templateCover);
        dest.writeString(templatePath);
        dest.writeString(templateName);
        dest.writeString(templateId);
        dest.writeFloat(templateDuration);
        dest.writeString(watermarkPath);
        dest.writeParcelable(watermarkRect, flags);
        dest.writeParcelable(watermarkShowRect, flags);
        dest.writeFloat(watermarkAlpha);
        dest.writeFloat(watermarkTime);
        dest.writeInt(canvasWidth);
        dest.writeInt(canvasHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * parseJson rebuilds drafts through this creator, and Android uses it when a draft is passed
     * as a Parcelable.
     */
    public static final Creator<ShortVideoInfoImp> CREATOR = new Creator<ShortVideoInfoImp>() {
        @Override
        public ShortVideoInfoImp createFromParcel(Parcel in) {
            return new ShortVideoInfoImp(in);
        }

        @Override
        public ShortVideoInfoImp[] newArray(int size) {
            return new ShortVideoInfoImp[size];
        }
    };

    // ---- IShortVideoInfo ----

    @Override
    public void setSubId(int subId) {
        this.subId = subId;
    }

    @Override
    public Integer getSubId() {
        // Boxes the int field, so the result is never null; the same holds for getCopySubId.
        return subId;
    }

    @Override
    public void setDate(int date) {
        this.date = date;
    }

    @Override
    public int getDate() {
        return date;
    }

    @Override
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public Integer getCopySubId() {
        return copySubId;
    }

    @Override
    public void setCopySubId(int copySubId) {
        this.copySubId = copySubId;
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

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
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
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getVer() {
        // A constant 0; the draft stores no version number.
        return 0;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    // ---- draft list ----

    public boolean isAdItem() {
        return adItem;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public boolean isNew() {
        // Set only through setNew and never stored, so it is false after a reload.
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setDirty(boolean dirty) {
        // Sets the same flag that refresh sets and finish clears, without touching updateTime.
        this.dirty = dirty;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isNeedTransfer() {
        return needTransfer;
    }

    /**
     * Returns the same flag as isNeedTransfer.
     */
    public boolean needTransfer() {
        return needTransfer;
    }

    public void setNeedTransfer(boolean needTransfer) {
        this.needTransfer = needTransfer;
    }

    // ---- editor state ----

    public List<Scene> getSceneList() {
        // getSceneList and getScenes return the live list, so callers that change it change the
        // draft and what isValid prunes.
        return scenes;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public void setScenes(ArrayList<Scene> scenes) {
        // Stores the caller's list itself rather than a copy; the same holds for every list setter
        // below.
        this.scenes = scenes;
    }

    public ArrayList<WordInfo> getWordList() {
        return words;
    }

    public void setWords(ArrayList<WordInfo> words) {
        // setWords and setWordInfos both replace the same list.
        this.words = words;
    }

    public void setWordInfos(ArrayList<WordInfo> words) {
        this.words = words;
    }

    public WordInfo getWordTemplate() {
        return wordTemplate;
    }

    public void setWordTemplate(WordInfo wordTemplate) {
        this.wordTemplate = wordTemplate;
    }

    public WordInfo getWordDraft() {
        return wordDraft;
    }

    /**
     * The caption being typed; not kept for a draft with a main media.
     */
    public void setWordDraft(WordInfo wordDraft, boolean hasMainMedia) {
        this.wordDraft = hasMainMedia ? null : wordDraft;
    }

    public ArrayList<SoundInfo> getRecordingList() {
        return recordings;
    }

    public void setRecordings(ArrayList<SoundInfo> recordings) {
        this.recordings = recordings;
    }

    /**
     * setRecordings and setAudios both replace the recording list.
     */
    public void setAudios(ArrayList<SoundInfo> recordings) {
        this.recordings = recordings;
    }

    public ArrayList<SoundInfo> getEffectSoundList() {
        return effectSounds;
    }

    public void setEffectSounds(ArrayList<SoundInfo> effectSounds) {
        this.effectSounds = effectSounds;
    }

    public ArrayList<SoundInfo> getMusicTrackList() {
        return musicTracks;
    }

    public void setTrimmedMusic(ArrayList<SoundInfo> musicTracks) {
        // setTrimmedMusic and setMusics both replace the music track list.
        this.musicTracks = musicTracks;
    }

    public void setMusics(ArrayList<SoundInfo> musicTracks) {
        this.musicTracks = musicTracks;
    }

    public void setMainMusics(ArrayList<SoundInfo> mainMusics) {
        // mainMusics has no getter here; it is reached only through the parcel.
        this.mainMusics = mainMusics;
    }

    public ArrayList<StickerInfo> getStickers() {
        return stickers;
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickers;
    }

    public void setStickers(ArrayList<StickerInfo> stickers) {
        // setStickers and setStickerInfos both replace the same list, which getStickers and
        // getStickerList both return.
        this.stickers = stickers;
    }

    public void setStickerInfos(ArrayList<StickerInfo> stickers) {
        this.stickers = stickers;
    }

    public ArrayList<MOInfo> getMosaicList() {
        return mosaics;
    }

    public void setMosaics(ArrayList<MOInfo> mosaics) {
        // setMosaics and setMOInfos both replace the same list.
        this.mosaics = mosaics;
    }

    public void setMOInfos(ArrayList<MOInfo> mosaics) {
        this.mosaics = mosaics;
    }

    public ArrayList<EffectObject> getEffects() {
        return effects;
    }

    public ArrayList<EffectObject> getEffectList() {
        return effects;
    }

    public void setEffects(ArrayList<EffectObject> effects) {
        // getEffects and getEffectList return this list.
        this.effects = effects;
    }

    public ArrayList<FilterInfo> getFilterList() {
        return filters;
    }

    public void setFilters(ArrayList<FilterInfo> filters) {
        // setFilters and setFilterInfos both replace the same list.
        this.filters = filters;
    }

    public void setFilterInfos(ArrayList<FilterInfo> filters) {
        this.filters = filters;
    }

    public ArrayList<GraffitiInfo> getGraffitiList() {
        return graffiti;
    }

    public void setGraffiti(ArrayList<GraffitiInfo> graffiti) {
        // setGraffiti and setGraffitiInfos both replace the same list.
        this.graffiti = graffiti;
    }

    public void setGraffitiInfos(ArrayList<GraffitiInfo> graffiti) {
        this.graffiti = graffiti;
    }

    public ArrayList<CollageInfo> getCollageList() {
        return collages;
    }

    public void setCollages(ArrayList<CollageInfo> collages) {
        // setCollages and setCollageInfos both replace the same list.
        this.collages = collages;
    }

    public void setCollageInfos(ArrayList<CollageInfo> collages) {
        this.collages = collages;
    }

    public CollageInfo getEditingCollage() {
        // Returns backgroundCollage, the value stored by setBackgroundCollage.
        return backgroundCollage;
    }

    public void setBackgroundCollage(CollageInfo backgroundCollage) {
        this.backgroundCollage = backgroundCollage;
    }

    public CollageInfo getWatermarkInfo() {
        return watermarkInfo;
    }

    public void setWatermarkInfo(CollageInfo watermarkInfo) {
        this.watermarkInfo = watermarkInfo;
    }

    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    public void setCoverInfo(MediaCoverInfo coverInfo) {
        this.coverInfo = coverInfo;
    }

    public void setAudioInfo(int volume, int musicVolume, boolean muted, int recordIndex, Music music, String stepTitle) {
        // Sets all six audio fields together, replacing any earlier values, so callers pass the
        // whole audio state at once.
        this.volume = volume;
        this.musicVolume = musicVolume;
        this.muted = muted;
        this.recordIndex = recordIndex;
        this.music = music;
        this.stepTitle = stepTitle;
    }

    public int getVolume() {
        return volume;
    }

    public int getMusicVolume() {
        return musicVolume;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public Music getMusic() {
        return music;
    }

    public String getStepTitle() {
        return stepTitle;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public float getVoiceVolume() {
        return voiceVolume;
    }

    public void setVoiceVolume(float voiceVolume) {
        this.voiceVolume = voiceVolume;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public float getProportion() {
        return proportion;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    public void setProportionMode(int proportionMode) {
        this.proportionMode = proportionMode;
    }

    public void setTemplateCover(String templateCover) {
        this.templateCover = templateCover;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTemplateDuration(float templateDuration) {
        this.templateDuration = templateDuration;
    }

    public void setWatermark(String path, RectF rect, RectF showRect, float alpha, Object unused, float time) {
        // Stores the path, both rectangles, the alpha and the time; each is written to the parcel.
        watermarkPath = path;
        watermarkRect = rect;
        watermarkShowRect = showRect;
        watermarkAlpha = alpha;
        watermarkTime = time;
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    public void setCanvasInfo(int sceneIndex, float canvasScale) {
        // The scene index and canvas scale are set together; only the scale has a getter.
        this.sceneIndex = sceneIndex;
        this.canvasScale = canvasScale;
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public boolean isCanvasChanged() {
        return canvasChanged;
    }

    public void setCanvasChanged(boolean canvasChanged) {
        this.canvasChanged = canvasChanged;
    }

    public boolean hasEnding() {
        return hasEnding;
    }

    public void setHasEnding(boolean hasEnding) {
        this.hasEnding = hasEnding;
    }

    public void setNormalExit(boolean normalExit) {
        this.normalExit = normalExit;
    }

    public boolean isOverTimeLimit() {
        return overTimeLimit;
    }

    public void setOverTimeLimit(boolean overTimeLimit) {
        this.overTimeLimit = overTimeLimit;
    }

    public void setAiClipDuration(float seconds) {
        // The value is in seconds and is written to the parcel.
        aiClipDuration = seconds;
    }

    public float getClipLeft() {
        return clipLeft;
    }

    public float getClipTop() {
        return clipTop;
    }

    public float getClipRight() {
        return clipRight;
    }

    public float getClipBottom() {
        return clipBottom;
    }

    public Float getTimelineScale() {
        return timelineScale;
    }

    public void setSelectInfo(int selectedIndex, boolean modeLocked) {
        // The selected index and lock flag are set together, replacing both.
        this.selectedIndex = selectedIndex;
        this.modeLocked = modeLocked;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isModeLocked() {
        return modeLocked;
    }

    public void setScreenConfig(int screenConfig) {
        this.screenConfig = screenConfig;
    }

    public void setAiVolumeValue(int value) {
        aiVolumeValue = value;
    }

    public void setAiMaxVolumeValue(float value) {
        aiMaxVolumeValue = value;
    }

    public void setAiLengthValue(int value) {
        aiLengthValue = value;
    }

    public void setAiFatherValue(int value) {
        aiFatherValue = value;
    }

    /**
     * The export settings last chosen for this draft, as JSON.
     */
    public void setBitrateValue(String bitrateValue) {
        this.bitrateValue = bitrateValue;
    }

    public String getExportParams() {
        // Returns the same field that setBitrateValue sets.
        return bitrateValue;
    }

    public ExportConfiguration getExportConfiguration() {
        return exportConfiguration;
    }

    public ExportConfiguration getExportConfig() {
        // Returns the same object as getExportConfiguration.
        return exportConfiguration;
    }

    public void setExportConfiguration(ExportConfiguration exportConfiguration) {
        this.exportConfiguration = exportConfiguration;
    }

    public UIConfiguration getUIConfig() {
        return uiConfiguration;
    }

    public void setUIConfiguration(UIConfiguration uiConfiguration) {
        // Stored as given; writeToParcel writes it with writeParcelable, which also accepts null.
        this.uiConfiguration = uiConfiguration;
    }
}
