package com.cylerix.core.models.media;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.annotation.AnimationObject;
import com.syvitia.video.premiere.api.model.EStickerObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Caption lite object
 */
public class CaptionLiteObject implements Parcelable {

    public long startTime;
    public long endTime;
    public List<AnimationObject> animations;
    public List<FrameInfo> frames = new ArrayList<>();
    public int angle;
    public int frameDuration;
    public RectF showRect;
    public int width;
    public int height;
    public String path;
    public transient int id;

    /**
     * Instantiates a new Caption frame.
     *
     * @param filePath the file path
     */
    public CaptionLiteObject(String filePath) {
        // inJustDecodeBounds reads only the image header and allocates no pixels. If the file
        // cannot be decoded, width and height come out as -1.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        width = opts.outWidth;
        height = opts.outHeight;

        this.frames = new ArrayList<>();
        this.path = filePath;
        // The file itself becomes the first frame, at time 0.
        this.frames.add(new FrameInfo(0,filePath));
    }

    public void updateFrame(int index, int position, long totalTime) {
    }

    /**
     * Add frame
     *
     * @param time     the time
     * @param filePath the file path
     */
    public void addFrame(int time, String filePath) {
        // frames starts as an empty list in every constructor, so this null case arises only after
        // setFrames(null).
        if (frames == null) {
            frames = new ArrayList<>();
        }
        frames.add(new FrameInfo(time,filePath));
    }

    /**
     * Gets animations.
     *
     * @return the animations
     */
    public List<AnimationObject> getAnimations() {
        return animations;
    }

    /**
     * Sets animations.
     *
     * @param animationObjs the animation objs
     */
    public void setAnimations(List<AnimationObject> animationObjs) {
        this.animations = animationObjs;
    }

    /**
     * Gets path.
     *
     * @return the file path
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets width.
     *
     * @return the width of picture
     */
    public int getWidth() {
        return width;
    }

    /**
     * Gets height.
     *
     * @return the height of picture
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets height.
     *
     * @param height the height of picture
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Gets start time.
     *
     * @return the start time(/ms)
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Gets end time.
     *
     * @return the end time(/ms)
     */
    public long getEndTime() {
        return endTime;
    }

    public RectF getShowRect() {
        return showRect;
    }

    /**
     * Sets show rect x_min y_min x_max y_max
     *
     * @param rect rect x_min y_min x_max y_max
     */
    public void setShowRect(RectF rect) {
        this.showRect = rect;
    }

    public int getAngle() {
        return angle;
    }

    /**
     * Sets angle.
     *
     * @param angle the angle
     */
    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * Gets frames.
     *
     * @return the frame list
     */
    public List<FrameInfo> getFrames() {
        return frames;
    }

    /**
     * Sets frame list.
     *
     * @param frameList the frame list
     */
    public void setFrames(List<FrameInfo> frameList) {
        this.frames = frameList;
    }

    /**
     * Sets frame duration.
     *
     * @param frameDuration the frame duration
     */
    public void setFrameDuration(int frameDuration) {
        this.frameDuration = frameDuration;
    }

    /**
     * Sets the timeline.
     *
     * @param start the start spot time(/ms)
     * @param end   the end spot time(/ms)
     * @return the timeline
     */
    public CaptionLiteObject setTimeline(long start, long end) {
        startTime = start;
        endTime = end;
        return this;
    }

    /**
     * Sets the timeline. accuracy is second
     *
     * @param start the start spot time(/s)
     * @param end   the end spot time(/s)
     * @return the timeline seconds
     */
    public CaptionLiteObject setTimelineSeconds(float start, float end) {
        // Seconds are converted to milliseconds and truncated: 1.5 gives 1500, and 0.0005 gives 0.
        startTime = (long) (start * 1000);
        endTime = (long) (end * 1000);
        return this;
    }

    public CaptionLiteObject copy() {
        // Shallow: the copy shares the frames list, showRect and animations with this object.
        // Recycling frames on one therefore clears bitmaps on both, and id is not copied.
        return new CaptionLiteObject(this);
    }

    public CaptionLiteObject withPath(String newPath) {
        return null;
    }

    public void recycleFrames() {
        if (frames != null) {
            for (FrameInfo frame : frames) {
                // Frames stay in the list with a null bitmap, and already recycled bitmaps are
                // skipped. A null entry in the list throws.
                if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
                    frame.bitmap.recycle();
                    frame.bitmap = null;
                }
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Frames and id are not parceled, so an unparceled caption has an empty frames list and id 0.
     * The read order in the Parcel constructor must match this.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.angle);
        dest.writeParcelable(this.showRect, flags);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.frameDuration);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.path);
        // A null animations list is written as null and reads back as null.
        dest.writeTypedList(this.animations);
    }

    public CaptionLiteObject(Parcel in) {
        this.angle = in.readInt();
        this.showRect = in.readParcelable(RectF.class.getClassLoader());
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.frameDuration = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.path = in.readString();
        this.animations = in.createTypedArrayList(AnimationObject.CREATOR);
    }

    public CaptionLiteObject(CaptionLiteObject caption) {
        this.angle = caption.angle;
        this.showRect = caption.showRect;
        this.startTime = caption.startTime;
        this.endTime = caption.endTime;
        this.frames = caption.frames;
        this.frameDuration = caption.frameDuration;
        this.width = caption.width;
        this.height = caption.height;
        this.path = caption.path;
        this.animations = caption.animations;
    }

    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel source) {
            return new CaptionLiteObject(source);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };

    public EStickerObject toEStickerObject() {
        return fillEStickerObject(new EStickerObject(getPath()));
    }

    /**
     * A null argument gets a fresh object. frames must not be null here, because
     * FrameInfo.toEFrameInfoList iterates it.
     */
    public EStickerObject fillEStickerObject(EStickerObject stickerObject) {
        if (stickerObject == null) {
            stickerObject = new EStickerObject(getPath());
        }
        stickerObject.setAngle(angle);
        // showRect is passed by reference, not copied.
        stickerObject.setShowRectF(showRect);
        stickerObject.setTimelineRange(startTime, endTime);
        stickerObject.setFrameList(FrameInfo.toEFrameInfoList(frames));
        stickerObject.setFrameDuration(frameDuration);
        stickerObject.setWidth(width);
        stickerObject.setHeight(height);
        stickerObject.setPath(getPath());
        stickerObject.setAnimationList(AnimationObject.toEObjectList(animations));
        return stickerObject;
    }
}
