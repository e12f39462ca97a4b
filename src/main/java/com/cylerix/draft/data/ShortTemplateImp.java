/*
 * Holds a template-based draft and converts it between live objects, a JSON string and a Parcel,
 * with one AETemplateInfo in place of a scene list. parseJson restores the template with Gson and
 * turns each media object's Base64 tag string back into a VideoOb. toJsonString encodes Parcelable
 * media tags in place, serializes the template, and restores the original tag objects in a finally
 * block. save sets a random base path if none exists, then passes the object to DraftStore.
 * isValid only checks that the template has at least one media object.
 */
package com.cylerix.draft.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cylerix.core.models.media.MediaObject;
import com.cylerix.function.template.model.AETemplateInfo;
import com.cylerix.model.VideoOb;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import app.media.util.DraftStore;
import app.media.ParcelUtils;
import app.media.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortTemplateImp implements IShortVideoInfo, Parcelable, Cloneable {
    public float duration;
    public long createTime;
    /**
     * May be null: parseJson leaves it null when KEY_TEMPLATE is missing, and the Parcel form
     * carries a null through; getCover and isValid both check for this.
     */
    public AETemplateInfo template;
    public int id;
    public String rawData;
    public int date;
    public int subId;
    public int copySubId;
    public String name;
    public String basePath;
    public String cover;
    public int type;
    public static final Parcelable.Creator<ShortTemplateImp> CREATOR = new Parcelable.Creator<ShortTemplateImp>() {
        @Override
        public ShortTemplateImp createFromParcel(Parcel source) {
            return new ShortTemplateImp(source);
        }

        @Override
        public ShortTemplateImp[] newArray(int size) {
            return new ShortTemplateImp[size];
        }
    };

    /**
     * Both constructors start with id -1 and type 2. parseJson replaces them with optInt values,
     * which are 0 for a missing key.
     */
    public ShortTemplateImp(long createTime, float duration) {
        this.basePath = null;
        this.id = -1;
        this.type = 2;
        this.createTime = createTime;
        this.duration = duration;
    }

    public ShortTemplateImp() {
        this.basePath = null;
        this.id = -1;
        this.type = 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null for null or empty input. If the JSONObject constructor throws, it is caught as
     * JSONException and the caller gets an object with the constructor defaults. Missing keys read
     * as empty strings, 0, or NaN for duration.
     */
    public static ShortTemplateImp parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            ShortTemplateImp info = new ShortTemplateImp();

            try {
                JSONObject obj = new JSONObject(json);
                Gson gson = new Gson();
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
                // Gson returns null for the empty string optString gives when KEY_TEMPLATE is
                // missing, and the tag pass is then skipped.
                info.template = gson.fromJson(obj.optString("KEY_TEMPLATE"), (new TypeToken<AETemplateInfo>() {
                }).getType());
                if (info.template != null && info.template.getMediaObjects() != null) {
                    Iterator<MediaObject> mediaObjectIterator = info.template.getMediaObjects().iterator();

                    while(mediaObjectIterator.hasNext()) {
                        MediaObject mediaObject = mediaObjectIterator.next();
                        // Tags are stored as Base64-encoded parcels in JSON
                        if (mediaObject.getTag() instanceof String) {
                            String base64 = (String)mediaObject.getTag();
                            if (!TextUtils.isEmpty(base64)) {
                                mediaObject.setTag(ParcelUtils.unmarshallFromBase64(base64, VideoOb.CREATOR));
                            }
                        } else {
                            // Non-String tags, including null, are cleared, while an empty tag
                            // string stays as it is.
                            mediaObject.setTag(null);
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
            // Keyed by identity, so two media objects that compare equal each get their own
            // original tag back.
            Map<MediaObject, Object> liveTags = new IdentityHashMap<MediaObject, Object>();
            if (this.template != null && this.template.getMediaObjects() != null) {
                Iterator<MediaObject> mediaObjectIterator = this.template.getMediaObjects().iterator();

                while(mediaObjectIterator.hasNext()) {
                    MediaObject mediaObject = mediaObjectIterator.next();
                    // Tags are swapped for Base64 strings on the live objects themselves, so while
                    // Gson runs, any other reader of these tags would see strings.
                    if (mediaObject != null && mediaObject.getTag() != null && mediaObject.getTag() instanceof Parcelable) {
                        liveTags.put(mediaObject, mediaObject.getTag());
                        mediaObject.setTag(ParcelUtils.marshallToBase64((Parcelable)mediaObject.getTag()));
                    }
                }
            }

            String templateJson;
            try {
                // The finally block restores every swapped tag even if Gson throws, so a failed
                // serialization does not leave Base64 strings in the live template.
                templateJson = gson.toJson(this.template);
            } finally {
                for (Map.Entry<MediaObject, Object> entry : liveTags.entrySet()) {
                    entry.getKey().setTag(entry.getValue());
                }
            }
            // The template is nested as a JSON string value, so parseJson reads it with optString
            // and parses it a second time.
            obj.put("KEY_TEMPLATE", templateJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public void save() {
        // The base path is filled before storing; an existing one is kept across saves.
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
    public ShortTemplateImp clone() {
        ShortTemplateImp obj = null;

        try {
            obj = (ShortTemplateImp)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Assigns only when basePath is null or empty. That includes the "" parseJson gives for a
     * missing key, which gets a new UUID-based path.
     */
    public final void ensureBasePath() {
        if (TextUtils.isEmpty(this.basePath)) {
            this.basePath = PathUtils.buildPath(UUID.randomUUID().toString());
        }

    }

    public AETemplateInfo getTemplate() {
        return this.template;
    }

    @Override
    public void setCopySubId(int copySubId) {
        this.copySubId = copySubId;
    }

    public void setTemplate(AETemplateInfo template) {
        this.template = template;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public Integer getSubId() {
        return this.subId;
    }

    /**
     * Reads in the order writeToParcel writes; the two must stay in step or later fields are
     * misread. The defaults set first are overwritten by the reads.
     */
    public ShortTemplateImp(Parcel in) {
        this.basePath = null;
        this.id = -1;
        this.type = 2;
        this.rawData = in.readString();
        // readParcelable needs a class loader that can find AETemplateInfo; a null written by
        // writeParcelable reads back as null.
        this.template = in.readParcelable(AETemplateInfo.class.getClassLoader());
        this.id = in.readInt();
        this.createTime = in.readLong();
        this.duration = in.readFloat();
        this.date = in.readInt();
        this.subId = in.readInt();
        this.copySubId = in.readInt();
        this.name = in.readString();
        this.cover = in.readString();
        this.type = in.readInt();
        this.basePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rawData);
        dest.writeParcelable(this.template, flags);
        dest.writeInt(this.id);
        dest.writeLong(this.createTime);
        dest.writeFloat(this.duration);
        dest.writeInt(this.date);
        dest.writeInt(this.subId);
        dest.writeInt(this.copySubId);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeInt(this.type);
        dest.writeString(this.basePath);
    }

    @Override
    public int getDate() {
        return date;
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
        // Fall back to the template's first media when no cover is set
        if (TextUtils.isEmpty(this.cover) && this.template != null && this.template.getMediaObjects() != null && this.template.getMediaObjects().size() > 0 && this.template.getMediaObjects().get(0) != null) {
            // Only index 0 is consulted; a null first entry falls through to the stored cover.
            return this.template.getMediaObjects().get(0).getMediaPath();
        }

        return this.cover;
    }

    @Override
    public boolean isValid(Context context) {
        // Checks no files and ignores duration and the context; a null template or a null or empty
        // media list is invalid.
        return this.template != null && this.template.getMediaObjects() != null && this.template.getMediaObjects().size() > 0;
    }
}
