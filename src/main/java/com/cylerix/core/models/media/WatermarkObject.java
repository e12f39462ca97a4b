/*
 * Describes an image watermark over the video and converts it to the engine's EWatermarkObject. It
 * is built from a MediaObject, from an image path by reading only its bounds and EXIF rotation, by
 * the copy constructor, or from a parcel. setGravity and setAdj turn gravityMode on and
 * setShowRectF turns it off. applyTo passes the flag together with the gravity, offsets and
 * rectangles to the engine object. writeToParcel and the parcel constructor must keep the same
 * field order.
 */
package com.cylerix.core.models.media;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.type.FlipType;
import com.cylerix.core.utils.VirtualUtils;
import com.syvitia.video.premiere.api.model.EWatermarkObject;

public class WatermarkObject implements Parcelable {

    /**
     * Transient; it is not parceled and the copy constructor does not copy it.
     */
    public transient int id;

    public boolean gravityMode = false;
    // Gravity.TOP | Gravity.LEFT
    public int gravity = 51;
    public int adjY = 0;

    /**
     * Horizontal and vertical offsets, always set together by setAdj, which also turns gravityMode
     * on.
     */
    public int adjX;

    /**
     * Set to the decoded image width by the path constructor. Otherwise it stays 0 unless set with
     * setWidthSize or copied.
     */
    public int widthSize;

    public String mediaPath;
    public RectF showRectF;

    private FlipType flipType = FlipType.FLIP_TYPE_NONE;

    public int originalAngle;

    public int width, height;

    public RectF clipRectF;

    public float alpha = 1;
    public int showAngle;

    /**
     * Wraps the media object's rectangles in new RectF instances, so later edits to them do not
     * move this watermark. gravity, gravityMode, the offsets and widthSize keep their defaults.
     */
    public WatermarkObject(MediaObject mediaObject) {
        this.mediaPath = mediaObject.getMediaPath();
        this.showRectF = new RectF(mediaObject.getShowRectCopy());
        this.originalAngle = mediaObject.getRotation();
        this.width = mediaObject.getWidth();
        this.height = mediaObject.getHeight();
        this.clipRectF = new RectF(mediaObject.getClipRect());
        this.alpha = mediaObject.getAlpha();
        this.showAngle = mediaObject.getShowAngle();
    }

    public WatermarkObject(String mediaPath) {
        this.mediaPath = mediaPath;
        // With inJustDecodeBounds only the dimensions are decoded and no bitmap is allocated. If
        // the file cannot be decoded, outWidth and outHeight are -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaPath, options);
        width = options.outWidth;
        height = options.outHeight;
        originalAngle = VirtualUtils.getExifRotation(mediaPath);
        widthSize = width;
    }

    public WatermarkObject copy() {
        // Goes through the copy constructor, which assigns the same RectF references, so changing
        // a copy's rectangle in place also changes this one's. The id is not copied.
        return new WatermarkObject(this);
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setAdj(int adjX, int adjY) {
        this.adjY = adjY;
        this.adjX = adjX;
        this.gravityMode = true;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        this.gravityMode = true;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getId() {
        return id;
    }

    /**
     * Keeps the caller's RectF reference and leaves gravity mode.
     */
    public void setShowRectF(RectF showRectF) {
        this.showRectF = showRectF;
        gravityMode = false;
    }

    public void setWidthSize(int widthSize) {
        this.widthSize = widthSize;
    }

    public EWatermarkObject toEWatermarkObject() {
        return applyTo(new EWatermarkObject(mediaPath));
    }

    /**
     * A null argument gets a new engine object. The RectF fields are handed over as references,
     * not duplicated.
     */
    public EWatermarkObject applyTo(EWatermarkObject object) {
        if (object == null) {
            object = new EWatermarkObject(mediaPath);
        }
        object.setGravityMode(gravityMode);
        object.setGravity(gravity);
        object.setAdj(adjX,adjY);
        object.setWidthSize(widthSize);
        object.setMediaPath(mediaPath);
        object.setShowRectF(showRectF);
        object.setOriginalAngle(originalAngle);
        object.setWidth(width);
        object.setHeight(height);
        object.setClipRectF(clipRectF);
        object.setAlpha(alpha);
        object.setShowAngle(showAngle);
        return object;
    }

    public WatermarkObject(WatermarkObject object) {
        this.gravityMode = object.gravityMode;
        this.gravity = object.gravity;
        this.adjX = object.adjX;
        this.adjY = object.adjY;
        this.widthSize = object.widthSize;
        this.mediaPath = object.mediaPath;
        this.showRectF = object.showRectF;
        this.originalAngle = object.originalAngle;
        this.width = object.width;
        this.height = object.height;
        this.clipRectF = object.clipRectF;
        this.alpha = object.alpha;
        this.showAngle = object.showAngle;
    }

    public static final Creator<WatermarkObject> CREATOR = new Creator<WatermarkObject>() {
        @Override
        public WatermarkObject createFromParcel(Parcel in) {
            return new WatermarkObject(in);
        }

        @Override
        public WatermarkObject[] newArray(int size) {
            return new WatermarkObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a byte, 1 for true and 0 for false.
        dest.writeByte(gravityMode ? (byte)1 :(byte)0);
        dest.writeInt(gravity);
        dest.writeInt(adjX);
        dest.writeInt(adjY);
        dest.writeInt(widthSize);
        dest.writeString(mediaPath);
        // writeParcelable also records the class, so a null rectangle round-trips as null.
        dest.writeParcelable(showRectF,flags);
        dest.writeInt(originalAngle);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(clipRectF,flags);
        dest.writeFloat(alpha);
        dest.writeInt(showAngle);
    }

    public WatermarkObject(Parcel in) {
        gravityMode = in.readByte() != 0;
        gravity = in.readInt();
        adjX = in.readInt();
        adjY = in.readInt();
        widthSize = in.readInt();
        mediaPath = in.readString();
        // RectF's class loader is needed for readParcelable to rebuild the rectangle.
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        originalAngle = in.readInt();
        width =in.readInt();
        height = in.readInt();
        clipRectF = in.readParcelable(RectF.class.getClassLoader());
        alpha = in.readFloat();
        showAngle = in.readInt();
    }
}
