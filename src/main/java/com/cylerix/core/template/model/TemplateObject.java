/*
 * Groups the media chosen for a template into three lists (video-or-image slots, image slots and
 * text) together with a data path, and parcels them for passing between components. The static
 * toEList turns app media objects into engine media objects. While doing so, it writes back onto
 * each input object the engine object, a new id and, when one is missing, a media type. toEList
 * works only on the list passed in and touches no instance state.
 */
package com.cylerix.core.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.utils.UUIDUtil;
import com.cylerix.core.utils.VirtualUtils;
import com.syvitia.video.premiere.api.exception.EInvalidArgumentException;
import com.syvitia.video.premiere.api.model.EMediaObject;
import com.syvitia.video.premiere.api.model.type.EAspectRatioFitMode;
import com.syvitia.video.premiere.api.model.type.EMediaType;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.UiLogger;

public class TemplateObject implements Parcelable {

    public TemplateObject() {
    }

    /**
     * Returns null, not an empty list, for null or empty input. If every entry is skipped, the
     * result is an empty list.
     */
    public static ArrayList<EMediaObject> toEList(List<MediaObject> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        ArrayList<EMediaObject> eMedias = new ArrayList<>();
        for (MediaObject mediaObject : list) {
            // Null entries are logged and left out, so the output can be shorter than the input.
            if (mediaObject == null) {
                UiLogger.logLink("Template toEList mediaObject is NULL");
                continue;
            }

            // Starts as video and switches to image only for the image type. Any other type that
            // is set stays video.
            EMediaType engineMediaType = EMediaType.MEDIA_VIDEO_TYPE;
            // When no type is set, a file whose measured video duration is above 0 is taken as
            // video, and anything else as image. The chosen type is stored on the input object.
            if (null == mediaObject.getMediaType()) {
                if (VirtualUtils.getVideoDuration(mediaObject.getMediaPath()) > 0) {
                    mediaObject.setMediaType(MediaType.MEDIA_VIDEO_TYPE);
                } else {
                    mediaObject.setMediaType(MediaType.MEDIA_IMAGE_TYPE);
                }
            }

            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                engineMediaType = EMediaType.MEDIA_IMAGE_TYPE;
            }

            try {
                EMediaObject mediaObject1 = new EMediaObject(engineMediaType, mediaObject.getMediaPath());
                mediaObject.applyToEngineObject(mediaObject1);

                // A fresh id replaces any earlier id on the app object and is copied to the engine
                // object, so the two share one id for timeline lookup.
                mediaObject.setId(UUIDUtil.nextId());
                mediaObject1.setId(mediaObject.getId());//use in timeline
                mediaObject1.setClipRectF(null);
                mediaObject1.setShowRectF(mediaObject.getShowRectCopy());
                mediaObject1.setAspectRatioFitMode(EAspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);

                // The back-link from the app object to its engine object is set only after the
                // engine object is fully configured.
                mediaObject.setEngineObject(mediaObject1);
                eMedias.add(mediaObject1);
            } catch (EInvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        return eMedias;
    }

    /**
     * Empties the three lists in place and keeps dataPath.
     */
    public void clear() {
        videoOrImageList.clear();
        imageList.clear();
        txtList.clear();
    }

    public String getDataPath() {
        return dataPath;
    }

    public ArrayList<MediaObject> getImageList() {
        return imageList;
    }

    public ArrayList<MediaObject> getTxtList() {
        return txtList;
    }

    public ArrayList<MediaObject> getVideoOrImageList() {
        return videoOrImageList;
    }

    /**
     * True only when all three lists are empty. dataPath is not checked.
     */
    public boolean isEmpty() {
        return videoOrImageList.isEmpty()
                && imageList.isEmpty()
                && txtList.isEmpty();
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    private ArrayList<MediaObject> videoOrImageList = new ArrayList<>();
    private ArrayList<MediaObject> imageList = new ArrayList<>();
    private ArrayList<MediaObject> txtList = new ArrayList<>();
    private String dataPath;

    public static final Creator<TemplateObject> CREATOR = new Creator<TemplateObject>() {
        @Override
        public TemplateObject createFromParcel(Parcel in) {
            return new TemplateObject(in);
        }

        @Override
        public TemplateObject[] newArray(int size) {
            return new TemplateObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dataPath);
        dest.writeTypedList(this.videoOrImageList);
        dest.writeTypedList(this.imageList);
        dest.writeTypedList(this.txtList);
    }

    public TemplateObject(Parcel in) {
        this.dataPath = in.readString();
        this.videoOrImageList = in.createTypedArrayList(MediaObject.CREATOR);
        this.imageList = in.createTypedArrayList(MediaObject.CREATOR);
        this.txtList = in.createTypedArrayList(MediaObject.CREATOR);
    }
}
