/*
 * Holds a doodle's picture path, timeline span, id, layer level and add time, and builds the
 * engine overlay object from them. Only the six plain fields go through the parcel form, and the
 * overlay object is rebuilt from the path when one is read back, so a parcel round trip or clone
 * yields its own overlay object. Span changes go through updateTimeline, so once the overlay
 * exists it keeps the same span as the fields.
 */
package com.cylerix.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.media.CaptionLiteObject;

/**
 * A doodle on the timeline: the picture drawn (path), its span in ms, id, layer level, when it
 * was added, and the engine's overlay object made from the picture over the whole frame.
 */
public class GraffitiInfo implements Parcelable {
    private int timelineFrom;
    private int timelineTo;
    private String path;
    private int id;
    private int level;
    private long addTime;
    /**
     * Not parceled; it stays null until createObject runs, which the parcel constructor calls only
     * when a path was written.
     */
    private CaptionLiteObject liteObject;

    public GraffitiInfo(int timelineFrom, int timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    /**
     * Reads in exactly the order writeToParcel writes (int, int, string, int, int, long); changing
     * one side alone shifts every later value.
     */
    protected GraffitiInfo(Parcel in) {
        timelineFrom = in.readInt();
        timelineTo = in.readInt();
        path = in.readString();
        id = in.readInt();
        level = in.readInt();
        addTime = in.readLong();
        if (path != null) {
            createObject();
        }
    }

    /** A copy through this class's own parcel form. */
    public GraffitiInfo clone() {
        // The position must be rewound to 0 after writing, or the constructor would read past the
        // data; recycle returns the parcel to the pool once the copy is built.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GraffitiInfo copy = new GraffitiInfo(parcel);
        parcel.recycle();
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timelineFrom);
        dest.writeInt(timelineTo);
        dest.writeString(path);
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeLong(addTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GraffitiInfo> CREATOR = new Creator<GraffitiInfo>() {
        @Override
        public GraffitiInfo createFromParcel(Parcel in) {
            return new GraffitiInfo(in);
        }

        @Override
        public GraffitiInfo[] newArray(int size) {
            return new GraffitiInfo[size];
        }
    };

    /**
     * Makes the overlay object from the picture, covering the frame for the doodle's span.
     */
    public void createObject() {
        liteObject = new CaptionLiteObject(path);
        // A unit rect, 0..1 on each side, so the picture covers the whole frame whatever its pixel
        // size.
        liteObject.setShowRect(new RectF(0, 0, 1, 1));
        liteObject.setTimeline(timelineFrom, timelineTo);
    }

    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }

    /**
     * The fields change even before the overlay exists, and createObject later takes its span from
     * them.
     */
    public void updateTimeline(int from, int to) {
        timelineFrom = from;
        timelineTo = to;
        if (liteObject != null) {
            liteObject.setTimeline(from, to);
        }
    }

    public int getTimelineFrom() {
        return timelineFrom;
    }

    /**
     * The parameter shadows the field, so the new start goes with the stored end.
     */
    public void setTimelineFrom(int timelineFrom) {
        updateTimeline(timelineFrom, timelineTo);
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    public void setTimelineTo(int timelineTo) {
        updateTimeline(timelineFrom, timelineTo);
    }

    public int getStart() {
        return timelineFrom;
    }

    public int getEnd() {
        return timelineTo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
