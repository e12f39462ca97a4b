/*
 * A timeline item that pairs a MediaObject with a thumbnail path, a shared SubInfo, a layer level
 * and an add time, and takes its start and end in milliseconds from the media's times in seconds.
 * The timeline setters push new times into both the media (seconds) and the sub info
 * (milliseconds). Copies come from the copy constructor, toNew and clone, and each carries a
 * different subset of fields. The parcel form starts with a version tag, so the reading
 * constructor can also read the older layout that has no tag or add time.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.editor.log.Md5Utils2;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.WatermarkObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import app.editor.host.TimeRange;
import app.media.EditorUtils;
import app.editor.log.FileUtils2;

public class CollageInfo implements TimeRange, Parcelable, Comparable {
    private final static String TAG = "CollageInfo";
    private static final int VER = 1;
    private static final String VER_TAG = "201218" + TAG;

    /**
     * Scale-like factor; it defaults to 1 and is copied by every copy path.
     */
    private float mDisf = 1;
    private MediaObject mMediaObject;
    private String thumbPath;
    private SubInfo mSubInfo;
    private int mId = 0;
    /**
     * The item owns this list: setTime copies elements into it, and getTime returns this live list
     * rather than a copy.
     */
    private ArrayList<Integer> mTime = new ArrayList<>();
    private float mTrimStart;

    private int mThumbTime = 0;

    /**
     * Cache of MD5 strings keyed by media path plus index, filled lazily by getKey.
     */
    public Hashtable<String, String> keys = new Hashtable<>();

    // 默认0
    private int mLevel = 0;

    private long addTime;

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setLevel(int mLevel) {
        // The first setLevel on an item whose add time is still 0 stamps the current time, so
        // ordering by add time reflects when the item was first layered.
        if (addTime == 0)
            setAddTime(System.currentTimeMillis());
        this.mLevel = mLevel;
    }

    public int getLevel() {
        return mLevel;
    }


    /**
     * Shares the sub info reference but copies the media. If copying throws, for example because
     * the source has no media, the stack trace is printed and mMediaObject stays null. The id,
     * level, add time, times and thumb offset are left at their defaults.
     */
    public CollageInfo(CollageInfo collageInfo) {
        this.mDisf = collageInfo.mDisf;
        this.thumbPath = collageInfo.thumbPath;
        this.mSubInfo = collageInfo.mSubInfo;
        try {
            this.mMediaObject = collageInfo.getMediaObject().copy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null input; otherwise it returns the media's copy().
     */
    public static final MediaObject cloneMediaObject(MediaObject object) {
        if (object == null) {
            return null;
        }
        MediaObject mediaObject = object.copy();
        return mediaObject;
    }

    public void setMedia(MediaObject media, String thumbPath) {
        this.mMediaObject = media;
        this.thumbPath = thumbPath;
    }

    /**
     * Used by toNew, which fills every field itself; mId stays 0.
     */
    private CollageInfo() {

    }

    public CollageInfo(MediaObject media, String thumbPath, SubInfo subInfo) {
        this.mMediaObject = media;
        this.thumbPath = thumbPath;
        this.mSubInfo = subInfo;
        // The id is the hash of the fields set so far (media, thumb path, sub info, with mId still
        // 0), so two items built from equal inputs get the same id.
        this.mId = this.hashCode();
    }


    public float getDisf() {
        return mDisf;
    }

    public void setDisf(float value) {
        this.mDisf = value;
    }

    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    public String getThumbPath() {
        return thumbPath;
    }


    public SubInfo getSubInfo() {
        return mSubInfo;
    }

    public void setSubInfo(SubInfo subInfo) {
        this.mSubInfo = subInfo;
    }


    public int getId() {
        return mId;
    }

    /**
     * 按媒体路径和序号缓存 MD5 键
     */
    public String getKey(int index) {
        // The key is the plain concatenation of path and index, for example "/v.mp4" with 3 gives
        // "/v.mp43". The media object must not be null.
        String key = keys.get(mMediaObject.getMediaPath() + index);
        if (TextUtils.isEmpty(key)) {
            key = Md5Utils2.md5String(mMediaObject.getMediaPath() + index);
            keys.put(mMediaObject.getMediaPath() + index, key);
        }
        return key;
    }


    public ArrayList<Integer> getTime() {
        return mTime;
    }

    public void setTime(ArrayList<Integer> mTime) {
        this.mTime.clear();
        // The list is cleared first, so null or empty input leaves the item with no times.
        if (mTime == null || (mTime != null && mTime.size() <= 0)) {
            return;
        }
        this.mTime.addAll(mTime);
    }

    public int getThumbTime(int start) {
        // The stored value is an offset, so with a thumb time of 500 and a start of 2000 this
        // returns 2500.
        return mThumbTime + start;
    }

    public void setThumbTime(int thumbTime) {
        mThumbTime = thumbTime;
    }

    /**
     * Builds a copy with the same sub info and a copy of the media object.
     */
    public com.cylerix.model.CollageInfo toNew() {
        // setAddTime runs before setLevel so a nonzero add time carries over. When the source's
        // add time is 0, setLevel stamps the current time on the new item instead. The id and the
        // times list are not carried over.
        com.cylerix.model.CollageInfo propertyMedia = new com.cylerix.model.CollageInfo();
        propertyMedia.setAddTime(addTime);
        propertyMedia.setDisf(mDisf);
        propertyMedia.setThumbTime(mThumbTime);
        propertyMedia.setLevel(mLevel);
        if (getSubInfo() != null) {
            propertyMedia.setSubInfo(getSubInfo());
        }
        if (mMediaObject != null) {

            // If the thumbnail file exists and its path holds "..", the file is renamed so each
            // ".." becomes ".", for example "x..jpg" becomes "x.jpg". Only when the rename
            // succeeds does this item's own thumbPath change, and then the new copy uses it too.
            if (FileUtils2.pathExists(thumbPath) && thumbPath.contains("..")) {
                String thumbPath_ = thumbPath.replace("..", ".");
                File file = new File(thumbPath);
                if (file.renameTo(new File(thumbPath_))) {
                    thumbPath = thumbPath_;
                }
            }

            propertyMedia.setMedia(new MediaObject(mMediaObject), thumbPath);
        }

        return propertyMedia;
    }


    /**
     * The watermark drawn from this item's media; kept only while the editor runs.
     */
    private WatermarkObject mWatermarkObject;

    public WatermarkObject getWatermarkObject() {
        return mWatermarkObject;
    }

    public void setWatermarkObject(WatermarkObject watermarkObject) {
        mWatermarkObject = watermarkObject;
    }

    /**
     * Moves the item on the timeline (seconds) and its sub info with it.
     */
    public void updateLineTime(float start, float end) {
        // Updates the media in seconds and the sub info in milliseconds, so both describe the same
        // span.
        if (mMediaObject != null) {
            mMediaObject.setTimeRange(start, end);
        }
        if (getSubInfo() != null) {
            getSubInfo().setTimeLine(EditorUtils.secondsToMillis(start), EditorUtils.secondsToMillis(end));
        }
    }

    /**
     * Plays the media at the new speed and keeps its timeline end within the video's duration
     * (seconds).
     */
    public void updateSpeed(float speed, float duration) {
        if (mMediaObject != null) {
            // The new end is taken from the start plus the media's duration as read after
            // setSpeed, capped at the video duration. For example, start 2 and media duration 5 in
            // a 6-second video gives an end of 6.
            mMediaObject.setSpeed(speed);
            float start = mMediaObject.getStartTime();
            updateLineTime(start, Math.min(duration, start + mMediaObject.getDuration()));
        }
    }

    public void updateTrimTime(float inSubTime, float outTimeSub) {

    }


    public void fixMediaLine(float timeLineStart, float timeLineEnd) {

    }


    /**
     * 更新动画
     *
     * @param offsetTime 偏移的时间
     */
    private void updateAnimation(final float offsetTime) {
        // Only the first animation group is read. The first and last keyframes are always dropped
        // and rebuilt from the surviving inner ones. The media object must be non-null.
        List<AnimationGroup> groups = mMediaObject.getAnimGroups();
        List<AnimationObject> newAnimList = new ArrayList<>();
        if (groups != null && groups.size() > 0) {
            AnimationGroup group = groups.get(0);
            List<AnimationObject> animList = group.getAnimationObjects();
            float time;
            //0 表示修改的是结束时间
            if (offsetTime != 0) {
                // A nonzero offset shifts each inner keyframe earlier. Keyframes that would fall
                // before 0 are skipped. The kept objects are changed in place.
                for (int i = 1; i < animList.size() - 1; i++) {
                    AnimationObject animationObject = animList.get(i);
                    time = animationObject.getAtTime() - offsetTime;
                    if (time < 0) {
                        continue;
                    }
                    animationObject.setAtTime(time);
                    newAnimList.add(animationObject);
                }
            } else {
                for (int i = 1; i < animList.size() - 1; i++) {
                    AnimationObject animationObject = animList.get(i);
                    time = animationObject.getAtTime();
                    // With a zero offset, inner keyframes at or past the item's length in seconds
                    // are dropped.
                    if (time >= EditorUtils.longMillisToSeconds(getEnd() - getStart())) {
                        continue;
                    }
                    newAnimList.add(animationObject);
                }
            }
            // Fewer than two survivors leaves no animation at all. Otherwise new start and end
            // keyframes copy the position and rotation of the first and last survivors, which are
            // still in their original order because sorting happens afterward. For example,
            // keyframes 0,1,3,5 with offset 1 keep 0 and 2, and then gain frames at 0 and the
            // item's length.
            if (newAnimList.size() > 1) {
                AnimationObject animStart = new AnimationObject(0);
                animStart.setRectPosition(newAnimList.get(0).getRectPosition());
                animStart.setRotate(newAnimList.get(0).getRotate());

                AnimationObject animEnd = new AnimationObject(EditorUtils.longMillisToSeconds(getEnd() - getStart()));
                animEnd.setRectPosition(newAnimList.get(newAnimList.size() - 1).getRectPosition());
                animEnd.setRotate(newAnimList.get(newAnimList.size() - 1).getRotate());
                newAnimList.add(animStart);
                newAnimList.add(animEnd);
                Collections.sort(newAnimList, new Comparator<AnimationObject>() {
                    @Override
                    public int compare(AnimationObject t1, AnimationObject t2) {
                        if (t1 == null || t2 == null) {
                            return 0;
                        }
                        if (t1.getAtTime() < t2.getAtTime()) {
                            return -1;
                        }
                        return 1;
                    }
                });
            } else {
                newAnimList.clear();
            }
            mMediaObject.setAnimations(newAnimList);
        }
    }

    @Override
    public long getStart() {
        // Without media, the item spans 0 to 1000 ms, a one-second default.
        return mMediaObject != null ? EditorUtils.secondsToMillis(mMediaObject.getStartTime()) : 0L;
    }

    @Override
    public long getEnd() {
        return mMediaObject != null ? EditorUtils.secondsToMillis(mMediaObject.getEndTime()) : 1000L;
    }


    @Override
    public int compareTo(Object collageInfo) {
        // Orders items by start time in milliseconds. Anything that is not a CollageInfo compares
        // as equal.
        if (collageInfo instanceof CollageInfo) {
            return (int) (this.getStart() - ((CollageInfo) collageInfo).getStart());
        }
        return 0;
    }


    @Override
    public String toString() {
        return "CollageInfo{" +
                "mDisf=" + mDisf +
                ", mMediaObject=" + mMediaObject +
                ", mSubInfo=" + mSubInfo +
                ", mId=" + mId +
                '}';
    }

    /**
     * This is an overload, so it runs only when the argument's static type is CollageInfo;
     * collections use equals(Object). Both items must have media. It compares path, id, times,
     * show rectangle and angle.
     */
    public boolean equals(CollageInfo collageInfo) {
        return collageInfo != null
                && TextUtils.equals(getMediaObject().getMediaPath(), collageInfo.getMediaObject().getMediaPath())
                && getId() == collageInfo.getId()
                && getMediaObject().getStartTime() == collageInfo.getMediaObject().getStartTime()
                && getMediaObject().getEndTime() == collageInfo.getMediaObject().getEndTime()
                && getMediaObject().getShowRectCopy().equals(collageInfo.getMediaObject().getShowRectCopy())
                && getMediaObject().getShowAngle() == collageInfo.getMediaObject().getShowAngle();
    }

    /**
     * 更新混合信息
     */
    public void updateMixInfo(int startTime, int endTime) {
        if (getSubInfo() != null) {
            getSubInfo().setTimeLine(startTime, endTime);
        }
        fixMediaLine(EditorUtils.millisToSeconds(startTime), EditorUtils.millisToSeconds(endTime));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the Parcel constructor exactly. The tag and version come
        // first so the reader can tell this layout from the older one. mTime, mThumbTime, keys,
        // the watermark and mTrimStart are not written.
        parcel.writeString(VER_TAG);
        parcel.writeInt(VER);
        parcel.writeLong(addTime);
        parcel.writeInt(mLevel);
        parcel.writeFloat(mDisf);
        parcel.writeParcelable(mMediaObject, flags);
        parcel.writeString(thumbPath);
        parcel.writeParcelable(mSubInfo, flags);
        parcel.writeInt(mId);
    }

    public CollageInfo(Parcel parcel) {
        // The position is saved so that, when the first string is not the tag, the reader can
        // rewind and read the older layout, leaving addTime at 0.
        int pos = parcel.dataPosition();
        String ver_tag = parcel.readString();
        if (VER_TAG.equals(ver_tag)) {
            int ver = parcel.readInt();
            if (ver >= 1) {
                addTime = parcel.readLong();
            }
        } else {
            parcel.setDataPosition(pos);
        }
        mLevel = parcel.readInt();
        mDisf = parcel.readFloat();
        mMediaObject = parcel.readParcelable(MediaObject.class.getClassLoader());
        thumbPath = parcel.readString();
        mSubInfo = parcel.readParcelable(SubInfo.class.getClassLoader());
        mId = parcel.readInt();
    }

    public static final Parcelable.Creator<CollageInfo> CREATOR = new Parcelable.Creator<CollageInfo>() {
        public CollageInfo createFromParcel(Parcel in) {
            CollageInfo collageInfo = new CollageInfo(in);
            return collageInfo;
        }

        public CollageInfo[] newArray(int size) {
            return new CollageInfo[size];
        }
    };

    @Override
    public CollageInfo clone() {
        // Going through the public constructor recomputes mId from the copied fields. The add time
        // and watermark are not copied.
        CollageInfo copy = new CollageInfo(cloneMediaObject(mMediaObject), thumbPath, mSubInfo);
        copy.mDisf = this.mDisf;
        copy.mLevel = this.mLevel;
        copy.setTime(mTime);
        copy.setThumbTime(mThumbTime);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CollageInfo)) {
            return false;
        }
        CollageInfo that = (CollageInfo) o;
        // Every compared field is mutable. Changing one after the item has been stored in a hashed
        // collection changes its hash.
        return Float.compare(that.mDisf, mDisf) == 0 && mId == that.mId && mThumbTime == that.mThumbTime && addTime == that.addTime && Float.compare(that.mTrimStart, mTrimStart) == 0 && mLevel == that.mLevel && Objects.equals(mMediaObject, that.mMediaObject) && Objects.equals(thumbPath, that.thumbPath) && Objects.equals(mSubInfo, that.mSubInfo) && Objects.equals(mTime, that.mTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDisf, mMediaObject, thumbPath, mSubInfo, mId, mTime, mThumbTime, addTime, mTrimStart, mLevel);
    }
}
