/*
 * Holds one placed sticker's timeline span, placement, style and animation fields, and keeps its
 * engine overlay object in step with the span: every span change goes through setTimelineRange,
 * which also retimes the overlay when one is set. The class is Parcelable, so writeToParcel and
 * the Parcel constructor must list the same fields in the same order, and toNew reuses that pair
 * to make a copy. The three AnimInfo fields are not written to the parcel, so they come back null
 * in any parceled or toNew copy.
 */
package com.cylerix.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.type.FlipType;

/**
 * A sticker placed on the timeline: its span (ms), the sticker it shows (index, category, icon,
 * url, style), where it sits (centre, left/top, original rect, angle, scale and flip, against
 * the parent size and preview aspect it was placed on), its in/out/group animations, layer
 * level, id, pay flag and the engine's overlay object.
 */
public class StickerInfo implements Parcelable {
    public int id;
    private int start;
    private int end;
    private String index;
    private String category;
    private String icon;
    private String url;
    private int styleId;
    private float[] centerXY = new float[]{0.5f, 0.5f};
    private Double left = 0d;
    private Double top = 0d;
    private RectF rectOriginal = new RectF();
    private float rotateAngle;
    private float scale = 1f;
    private FlipType flipType;
    private float parentWidth;
    private float parentHeight;
    private float previewAsp;
    private int level;
    private long addTime;
    private boolean needPay;
    private AnimInfo inAnimInfo;
    private AnimInfo outAnimInfo;
    private AnimInfo groupAnimInfo;
    private CaptionLiteObject liteObject;

    /**
     * Leaves the defaults above: centre {0.5, 0.5}, left and top 0, an empty rect and scale 1,
     * while flipType, the animations and the overlay stay null.
     */
    public StickerInfo() {
    }

    /**
     * A copy with its own copy of the overlay object (frames and engine id are not parceled).
     */
    public StickerInfo toNew() {
        // A pooled parcel is filled by writeToParcel and read back through the Parcel constructor,
        // so the copy holds exactly the parceled fields.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds to the start; without it the read would begin after the written data.
            parcel.setDataPosition(0);
            return new StickerInfo(parcel);
        } finally {
            // Runs after the copy is built and returns the parcel to the pool, even when a read
            // throws.
            parcel.recycle();
        }
    }

    /**
     * Reads in the exact order writeToParcel writes; a new field must go at the same place in
     * both, or every later value is read from the wrong offset.
     */
    protected StickerInfo(Parcel in) {
        id = in.readInt();
        start = in.readInt();
        end = in.readInt();
        index = in.readString();
        category = in.readString();
        icon = in.readString();
        url = in.readString();
        styleId = in.readInt();
        centerXY = in.createFloatArray();
        left = in.readDouble();
        top = in.readDouble();
        rectOriginal = in.readParcelable(RectF.class.getClassLoader());
        rotateAngle = in.readFloat();
        scale = in.readFloat();
        int flip = in.readInt();
        // -1 stands for no flip, and any other value is an index into FlipType.values(), so
        // reordering that enum changes what stored parcels read back as.
        flipType = flip < 0 ? null : FlipType.values()[flip];
        parentWidth = in.readFloat();
        parentHeight = in.readFloat();
        previewAsp = in.readFloat();
        level = in.readInt();
        addTime = in.readLong();
        needPay = in.readByte() != 0;
        liteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeString(index);
        dest.writeString(category);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeInt(styleId);
        dest.writeFloatArray(centerXY);
        // left and top are unboxed to double here, so both must be non-null when the sticker is
        // parceled.
        dest.writeDouble(left);
        dest.writeDouble(top);
        dest.writeParcelable(rectOriginal, flags);
        dest.writeFloat(rotateAngle);
        dest.writeFloat(scale);
        // A null flip is written as -1, which the Parcel constructor maps back to null.
        dest.writeInt(flipType == null ? -1 : flipType.ordinal());
        dest.writeFloat(parentWidth);
        dest.writeFloat(parentHeight);
        dest.writeFloat(previewAsp);
        dest.writeInt(level);
        dest.writeLong(addTime);
        dest.writeByte((byte) (needPay ? 1 : 0));
        dest.writeParcelable(liteObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel in) {
            return new StickerInfo(in);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Goes through setTimelineRange so the overlay object gets the new end too.
     */
    public void setEnd(int end) {
        setTimelineRange(start, end);
    }

    public int getDuration() {
        return end - start;
    }

    /**
     * Both bounds are cast to int, so values beyond the int range do not survive; the overlay
     * object, when present, receives the uncast longs.
     */
    public void setTimelineRange(long start, long end) {
        this.start = (int) start;
        this.end = (int) end;
        if (liteObject != null) {
            liteObject.setTimeline(start, end);
        }
    }

    /**
     * Moves the sticker along the timeline by offset ms.
     */
    public void offset(int offset) {
        // For example start 1000, end 3000 and offset -400 give 600 and 2600; the duration stays
        // 2000 and the overlay is retimed as well.
        setTimelineRange(start + offset, end + offset);
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setCategory(String category, String icon, String url) {
        this.category = category;
        this.icon = icon;
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    /**
     * Returns the stored array itself, so writes to it move the sticker without a setter call.
     */
    public float[] getCenterXY() {
        return centerXY;
    }

    public void setCenterXY(float[] centerXY) {
        this.centerXY = centerXY;
    }

    public Double getLeft() {
        return left;
    }

    public void setLeft(Double left) {
        this.left = left;
    }

    public Double getTop() {
        return top;
    }

    public void setTop(Double top) {
        this.top = top;
    }

    public RectF getRectOriginal() {
        return rectOriginal;
    }

    public void setRectOriginal(RectF rectOriginal) {
        this.rectOriginal = rectOriginal;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType;
    }

    public void setParent(float width, float height) {
        parentWidth = width;
        parentHeight = height;
    }

    public float getParentWidth() {
        return parentWidth;
    }

    public float getPreviewAsp() {
        return previewAsp;
    }

    public void setPreviewAsp(float previewAsp) {
        this.previewAsp = previewAsp;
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

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public AnimInfo getInAnimInfo() {
        return inAnimInfo;
    }

    public AnimInfo getOutAnimInfo() {
        return outAnimInfo;
    }

    public AnimInfo getGroupAnimInfo() {
        return groupAnimInfo;
    }

    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }

    public void setLiteObject(CaptionLiteObject liteObject) {
        this.liteObject = liteObject;
    }
}
