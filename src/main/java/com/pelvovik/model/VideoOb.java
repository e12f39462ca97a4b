package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.IMediaParamImp;

/**
 * A video clip's tag as the first version's drafts hold it: the clip's ranges and flags, laid
 * out as the new VideoOb writes them, then the clip's adjustments and lookup filter.
 */
public class VideoOb implements Parcelable {
    private com.cylerix.model.VideoOb clip;
    private IMediaParamImp mediaParamImp;

    protected VideoOb(Parcel in) {
        clip = com.cylerix.model.VideoOb.CREATOR.createFromParcel(in);
        mediaParamImp = in.readParcelable(IMediaParamImp.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        clip.writeToParcel(dest, flags);
        dest.writeParcelable(mediaParamImp, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public IMediaParamImp getMediaParamImp() {
        return mediaParamImp;
    }

    public static com.cylerix.model.VideoOb toNew(VideoOb videoOb) {
        return new com.cylerix.model.VideoOb(videoOb.clip);
    }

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
}
