/*
 * Describes who an ad is shown for and carries that between components as a Parcelable. extParam
 * travels as its JSON text and is parsed back into an object, and the event channel travels as a
 * presence byte followed by its appId alone. Reader and writer must keep this order: two strings,
 * the JSON text, the flag, and the appId value when the flag is 1.
 */
package com.syvitia.android.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The caller an ad is shown for: its game id and ad position, extra report fields and the
 * statistics channel. Handed to the ad activities as a Parcelable extra.
 */
public class AdChannel implements Parcelable {
    public String game_id;
    public String game_cp_ad_position;
    public JsonObject extParam;
    public EventChannel eventChannel;

    public AdChannel() {
    }

    protected AdChannel(Parcel in) {
        game_id = in.readString();
        game_cp_ad_position = in.readString();
        String ext = in.readString();
        // A null text means no extra fields were written; otherwise the text must hold a JSON
        // object.
        extParam = ext == null ? null : JsonParser.parseString(ext).getAsJsonObject();
        if (in.readByte() != 0) {
            // readValue returns the boxed appId that writeValue stored, which may be null.
            eventChannel = new EventChannel((Integer) in.readValue(Integer.class.getClassLoader()));
        }
    }

    public EventChannel getEventChannel() {
        return eventChannel;
    }

    /**
     * A null adChannel gives null instead of throwing.
     */
    public static EventChannel getEventChannel(AdChannel adChannel) {
        return adChannel == null ? null : adChannel.eventChannel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(game_id);
        dest.writeString(game_cp_ad_position);
        dest.writeString(extParam == null ? null : extParam.toString());
        dest.writeByte((byte) (eventChannel == null ? 0 : 1));
        if (eventChannel != null) {
            dest.writeValue(eventChannel.appId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdChannel> CREATOR = new Creator<AdChannel>() {
        @Override
        public AdChannel createFromParcel(Parcel in) {
            return new AdChannel(in);
        }

        @Override
        public AdChannel[] newArray(int size) {
            return new AdChannel[size];
        }
    };
}
