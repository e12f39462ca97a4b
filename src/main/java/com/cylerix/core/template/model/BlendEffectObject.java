package com.cylerix.core.template.model;

import android.os.Parcel;

import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;

/**
 * A template's blend effect (screen, mask or chroma clip) in the current model: the settings of
 * com.alvaza.models.BlendEffectObject, turned into a MediaObject for the engine.
 */
public class BlendEffectObject extends com.alvaza.models.BlendEffectObject {

    public final static Creator<BlendEffectObject> CREATOR = new Creator<BlendEffectObject>() {
        @Override
        public BlendEffectObject createFromParcel(Parcel in) {
            return new BlendEffectObject(in);
        }

        @Override
        public BlendEffectObject[] newArray(int size) {
            return new BlendEffectObject[size];
        }
    };

    public BlendEffectObject(String path, EffectObjectType effectObjectType) {
        super(path, effectObjectType);
    }

    public BlendEffectObject(Parcel in) {
        super(in);
    }

    /**
     * The clip placed over its timeline range (seconds), trimmed when a trim range is set.
     */
    public MediaObject toMediaObject() {
        MediaObject mediaObject = new MediaObject(getMediaPath(), MediaType.MEDIA_VIDEO_TYPE);
        mediaObject.setTimeRange(getTimelineFrom(), getTimelineTo());
        if (getTrimEnd() > getTrimStart()) {
            mediaObject.setTrim(getTrimStart(), getTrimEnd());
        }
        return mediaObject;
    }
}
