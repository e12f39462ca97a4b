/*
 * Holds a scene-list draft in three forms: live objects, a JSON string and a Parcel. parseJson
 * rebuilds the scenes with Gson and turns Base64 tag strings back into ExtSceneParam and VideoOb
 * objects. toJsonString does the reverse on copies of each scene, so the live tags stay as
 * objects. save sets a random base path if none exists, then passes the object to DraftStore.
 * isValid removes scenes whose media path is gone, so it changes the object it checks.
 */
package com.cylerix.draft.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.VideoOb;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.media.util.DraftStore;
import app.media.ParcelUtils;
import app.media.PathUtils;
import app.editor.log.FileUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortBatchImp implements IShortVideoInfo, Parcelable, Cloneable {
    public float duration;
    public long createTime;
    public String rawData;
    public int id;
    public int date;
    /**
     * Starts as an empty list, but parseJson, setScenes or the Parcel reader can leave it null;
     * isValid indexes it without a null check.
     */
    public List<Scene> scenes;
    public int subId;
    public int copySubId;
    public String name;
    public String basePath;
    public String cover;
    public int type;
    /**
     * Kept as an opaque string and carried unchanged through both the JSON and the Parcel forms.
     */
    public String beanSetJson;
    public static final Parcelable.Creator<ShortBatchImp> CREATOR = new Parcelable.Creator<ShortBatchImp>() {
        @Override
        public ShortBatchImp createFromParcel(Parcel source) {
            return new ShortBatchImp(source);
        }

        @Override
        public ShortBatchImp[] newArray(int size) {
            return new ShortBatchImp[size];
        }
    };

    /**
     * Both constructors start with id -1 and type 3. parseJson overwrites them with optInt, which
     * yields 0, not these defaults, for a missing key.
     */
    public ShortBatchImp(long createTime, float duration) {
        this.basePath = null;
        this.scenes = new ArrayList<>();
        this.id = -1;
        this.type = 3;
        this.createTime = createTime;
        this.duration = duration;
    }

    public ShortBatchImp() {
        this.basePath = null;
        this.scenes = new ArrayList<>();
        this.id = -1;
        this.type = 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null for null or empty input. If the JSONObject constructor throws, only
     * JSONException is caught, and the caller gets an object still holding the constructor
     * defaults. Missing keys read as empty strings, 0, or NaN for duration.
     */
    public static IShortVideoInfo parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            ShortBatchImp info = new ShortBatchImp();

            try {
                JSONObject obj = new JSONObject(json);
                Gson gson = new Gson();
                // optString gives "" rather than null for a missing key, so a draft saved with a
                // null basePath comes back as "", which ensureBasePath still treats as unset.
                info.basePath = obj.optString("KEY_BASE_PATH");
                info.rawData = obj.optString("KEY_RAW_DATA");
                info.id = obj.optInt("KEY_ID");
                info.createTime = obj.optLong("KEY_CREATE_TIME");
                info.duration = (float)obj.optDouble("KEY_DURATION");
                info.date = obj.optInt("KEY_DATE");
                info.subId = obj.optInt("KEY_SUB_ID");
                info.copySubId = obj.optInt("KEY_COPY_SUB_ID");
                info.name = obj.optString("KEY_NAME");
                info.cover = obj.optString("KEY_COVER");
                info.type = obj.optInt("KEY_TYPE");
                info.beanSetJson = obj.optString("KEY_BEAN_SET_JSON");
                // Gson returns null for the empty string optString yields when KEY_SCENE_LIST is
                // missing, so scenes becomes null and the loop is skipped.
                info.scenes = gson.fromJson(obj.optString("KEY_SCENE_LIST"), (new TypeToken<List<Scene>>() {
                }).getType());
                if (info.scenes != null && info.scenes.size() > 0) {
                    Iterator<Scene> sceneIterator = info.scenes.iterator();

                    while(sceneIterator.hasNext()) {
                        Scene scene = sceneIterator.next();
                        // Tags are stored as Base64-encoded parcels in JSON
                        if (scene.getTag() instanceof String) {
                            String base64 = (String)scene.getTag();
                            scene.setTag(ParcelUtils.unmarshallFromBase64(base64, ExtSceneParam.CREATOR));
                        }

                        // A scene with no media keeps its converted scene tag but skips the
                        // media-tag step.
                        if (scene.firstMediaObject() == null) {
                            continue;
                        }

                        // A non-String media tag, including null, is cleared below; an empty tag
                        // string is left as the empty string.
                        if (scene.firstMediaObject().getTag() instanceof String) {
                            String base64 = (String)scene.firstMediaObject().getTag();
                            if (!TextUtils.isEmpty(base64)) {
                                scene.firstMediaObject().setTag(ParcelUtils.unmarshallFromBase64(base64, VideoOb.CREATOR));
                            }
                        } else {
                            scene.firstMediaObject().setTag(null);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return info;
        }
    }

    @Override
    public void setSubId(int subId) {
        this.subId = subId;
    }

    @Override
    public String toJsonString() {
        Gson gson = new Gson();
        JSONObject obj = new JSONObject();

        try {
            obj.put("KEY_BASE_PATH", this.basePath);
            obj.put("KEY_RAW_DATA", this.rawData);
            obj.put("KEY_ID", this.id);
            obj.put("KEY_CREATE_TIME", this.createTime);
            // A NaN or infinite duration cannot be stored, so the key is left out and reads back as NaN.
            if (!Float.isNaN(this.duration) && !Float.isInfinite(this.duration)) {
                obj.put("KEY_DURATION", this.duration);
            }
            obj.put("KEY_DATE", this.date);
            obj.put("KEY_SUB_ID", this.subId);
            obj.put("KEY_COPY_SUB_ID", this.copySubId);
            obj.put("KEY_NAME", this.name);
            obj.put("KEY_COVER", this.cover);
            obj.put("KEY_TYPE", this.type);
            obj.put("KEY_BEAN_SET_JSON", this.beanSetJson);
            // A null or empty scenes field still writes "[]", which parseJson reads back as an
            // empty list.
            List<Scene> copySceneList = new ArrayList<>();
            if (this.scenes != null && this.scenes.size() > 0) {
                Iterator<Scene> sceneIterator = this.scenes.iterator();

                while(sceneIterator.hasNext()) {
                    Scene scene = sceneIterator.next();
                    // Work on a copy so the in-memory tags stay Parcelable
                    Scene copyScene = scene.copy();
                    // Only Parcelable tags are encoded, and other tag types reach Gson unchanged.
                    // Only the first media object of each scene has its tag encoded.
                    if (copyScene.getTag() != null && copyScene.getTag() instanceof Parcelable) {
                        copyScene.setTag(ParcelUtils.marshallToBase64((Parcelable)copyScene.getTag()));
                    }

                    MediaObject mediaObject = copyScene.firstMediaObject();
                    if (mediaObject != null && mediaObject.getTag() != null && mediaObject.getTag() instanceof Parcelable) {
                        mediaObject.setTag(ParcelUtils.marshallToBase64((Parcelable)mediaObject.getTag()));
                    }

                    copySceneList.add(copyScene);
                }
            }

            // The scene list is nested as a JSON string value, not an array, so parseJson must
            // read it with optString and parse it again with Gson.
            obj.put("KEY_SCENE_LIST", gson.toJson(copySceneList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public void save() {
        // The base path is filled before storing so the stored record carries one; an existing
        // path is kept across saves.
        this.ensureBasePath();
        DraftStore.store(this);
    }

    @Override
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public String getBasePath() {
        return this.basePath;
    }

    @Override
    public Integer getCopySubId() {
        return this.copySubId;
    }

    @Override
    public int getVer() {
        return 0;
    }

    @Override
    public ShortBatchImp clone() {
        ShortBatchImp obj = null;

        try {
            obj = (ShortBatchImp)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Copies the raw data to a new path. Returns the new path, the old one if
     * copying fails, or null if the raw data does not exist.
     */
    public String generateRawData() {
        if (!FileUtils2.pathExists(this.getRawData())) {
            return null;
        } else {
            // Each call copies to a fresh UUID-named path, so repeated calls make separate copies;
            // the rawData field itself stays unchanged.
            String path = PathUtils.buildPath(UUID.randomUUID().toString());
            return FileUtils2.copyPath(this.getRawData(), path) ? path : this.getRawData();
        }
    }

    /**
     * Assigns only when basePath is null or empty, so repeat calls have no effect. An unset path,
     * including the "" from parseJson, gets its own UUID-named path.
     */
    public final void ensureBasePath() {
        if (TextUtils.isEmpty(this.basePath)) {
            this.basePath = PathUtils.buildPath(UUID.randomUUID().toString());
        }

    }

    @Override
    public void setCopySubId(int copySubId) {
        this.copySubId = copySubId;
    }

    public String getBeanSetJson() {
        return this.beanSetJson;
    }

    public String getRawData() {
        return this.rawData;
    }

    public List<Scene> getScenes() {
        return this.scenes;
    }

    public void setBeanSetJson(String beanSetJson) {
        this.beanSetJson = beanSetJson;
    }

    @Override
    public Integer getSubId() {
        return this.subId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public int getDate() {
        return this.date;
    }

    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to one side must be
     * mirrored in the other, or every later field is misread. The defaults set first are
     * overwritten by the reads.
     */
    public ShortBatchImp(Parcel in) {
        this.basePath = null;
        this.scenes = new ArrayList<>();
        this.id = -1;
        this.type = 3;
        this.rawData = in.readString();
        // A null list written by writeTypedList comes back as null here, so scenes can be null
        // after unparcelling.
        this.scenes = in.createTypedArrayList(Scene.CREATOR);
        this.id = in.readInt();
        this.createTime = in.readLong();
        this.duration = in.readFloat();
        this.date = in.readInt();
        this.subId = in.readInt();
        this.copySubId = in.readInt();
        this.name = in.readString();
        this.cover = in.readString();
        this.type = in.readInt();
        this.beanSetJson = in.readString();
        this.basePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rawData);
        dest.writeTypedList(this.scenes);
        dest.writeInt(this.id);
        dest.writeLong(this.createTime);
        dest.writeFloat(this.duration);
        dest.writeInt(this.date);
        dest.writeInt(this.subId);
        dest.writeInt(this.copySubId);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeInt(this.type);
        dest.writeString(this.beanSetJson);
        dest.writeString(this.basePath);
    }

    @Override
    public void setDate(int date) {
        this.date = date;
    }

    @Override
    public long getCreateTime() {
        return this.createTime;
    }

    @Override
    public float getDuration() {
        return this.duration;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getCover() {
        // Fall back to the first scene's media when no cover is set
        if (TextUtils.isEmpty(this.cover) && this.scenes != null && this.scenes.size() > 0) {
            // Only the first scene is checked; if its first media object is null, the stored empty
            // or null cover is returned.
            MediaObject mediaObject = this.scenes.get(0).firstMediaObject();
            if (mediaObject != null) {
                return mediaObject.getMediaPath();
            }
        }

        return this.cover;
    }

    @Override
    public boolean isValid(Context context) {
        if (this.duration == 0.0F) {
            return true;
        } else {
            // Drop scenes whose media file no longer exists
            for(int i = 0; i < this.scenes.size(); ++i) {
                if (this.scenes.get(i).firstMediaObject() == null
                        || !FileUtils2.pathExists(this.scenes.get(i).firstMediaObject().getMediaPath())) {
                    this.scenes.remove(i);
                    // Stepping i back re-checks the index that now holds the next scene. With
                    // [missing, present], i=0 removes the first, drops to -1, and ++i tests the
                    // shifted scene at 0.
                    --i;
                }
            }

            // False means every scene was removed; either way the removed scenes are already gone
            // from this object.
            if (this.scenes.size() <= 0) {
                return false;
            } else {
                return true;
            }
        }
    }
}
