/*
 * Describes one caption overlay: a source path, its size, a timeline range, placement given either
 * as a rectangle or as four corner points, fades, filters, flip, angle, a frame sequence and
 * animations. Two animation modes share one flag: setAnimationList with a non-empty list turns
 * list mode on, and setCaptionAnimation with a non-null value turns it off. writeToParcel emits a
 * marker string and a version number first. The Parcel constructor reads version-gated fields in
 * that same order, and rewinds to an older layout without a marker when the marker is absent.
 * toNew maps part of the data onto the core media model.
 */
package com.alvaza.models.caption;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.alvaza.annotation.AnimationType;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.IFrame;
import com.alvaza.models.internal.SimpleAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.media.EditorUtils;

/**
 * 字幕对象
 */
@Keep
public class CaptionLiteObject implements Parcelable {
    private static final String TAG = "CaptionLiteObject";
    /**
     * Written right after VER_TAG; the Parcel constructor reads each field added in versions 2 to
     * 6 only when the stored number reaches that version.
     */
    private static final int VER = 6;
    /**
     * Marker string written first into every Parcel; when it does not match, the reader rewinds
     * and parses the older layout that starts directly with the path.
     */
    private static final String VER_TAG = "180724SubObj";

    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel in) {
            return new CaptionLiteObject(in);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };

    /**
     * Used when bAnimTypeByAnimationList is false; the copy constructor takes over this same
     * instance rather than a new one.
     */
    private CaptionAnimation mCaptionAnimation;

    public String mPath;
    private int width;
    private int height;

    private float mStartTimeline;
    private float mEndTimeline;

    private RectF showRectF;
    private float mFadeIn = 0;
    private float mFadeOut = 0;

    private List<VisualFilterConfig> mFilterList;
    /**
     * Tag and bound object are not written to the Parcel, not taken over by the copy constructor
     * and not passed on by toNew.
     */
    private transient Object mTagObject = null;
    private transient Object mBindInternalObject = null;
    private boolean mAppliedByMask;

    private int angle = 0;
    /**
     * Frame sequence whose times addMediaFilePath converts from seconds to milliseconds; a Parcel
     * older than version 3 leaves this initial empty list in place.
     */
    private List<IFrame> mFrameList = new ArrayList<>();

    private FlipType mFlipType = FlipType.FLIP_TYPE_NONE;

    /**
     * Keyed by animation type with at most one entry per key; setAnimation only ever inserts keys
     * 1 and 2.
     */
    private HashMap<Integer, SimpleAnimation> mSimpleAnimationHashMap = new HashMap<>();

    /**
     * True when setAnimation or a Parcel read has stored at least one entry.
     */
    public boolean hasSimpleAnimation() {
        return mSimpleAnimationHashMap != null && mSimpleAnimationHashMap.size() > 0;
    }

    private boolean mShowByRectF = true;
    /**
     * Corner points used instead of showRectF once setShowPointFs sets mShowByRectF to false; they
     * can stay null while rectangle mode is active.
     */
    private PointF mLt, mRt, mLb, mRb;

    /**
     * 区分动画方式 false :使用CaptionAnimation  ,true 使用List<AnimationObject>
     */
    private boolean bAnimTypeByAnimationList = false;
    /**
     * Used when bAnimTypeByAnimationList is true; getAnimationList hands out a copy, so outside
     * changes to that copy do not reach this list.
     */
    private List<AnimationObject> mAnimationObjectList = new ArrayList<>();

    private CaptionLiteObject() {

    }

    /**
     * 是否展示点为矩形
     *
     * @return true 为矩形，false为四个点
     */
    public boolean isShowByRectF() {
        return mShowByRectF;
    }

    /**
     * 添加序列帧资源
     *
     * @param atTime   在什么时间点显示
     * @param filePath 资源fullPath
     */
    public void addMediaFilePath(float atTime, String filePath) {
        // The float seconds value goes through EditorUtils.secondsToMillis before storing, so
        // frame times are kept in milliseconds while the timeline range stays in the caller's
        // float unit.
        mFrameList.add(new IFrame(EditorUtils.secondsToMillis(atTime), filePath));
    }

    public CaptionLiteObject(String path, int width, int height) {
        // An empty path always fails; a path starting with "asset" skips the file check, and any
        // other path must exist on disk or an IllegalArgumentException is thrown.
        if (TextUtils.isEmpty(path) || (!path.startsWith("asset") && !new File(path).exists())) {
            throw new IllegalArgumentException("Invalid subtitle path.");
        }
        mPath = path;
        this.width = width;
        this.height = height;
    }

    public CaptionLiteObject(String path, int width, int height, boolean bApplyMask, int nFilterType) {
        this(path, width, height);
        mAppliedByMask = bApplyMask;
        // Replaces any filter list with a single config for nFilterType whose only argument is
        // 0.2.
        changeFilter(nFilterType, 0.2f);
    }

    /**
     * Skips the path validation entirely and leaves mPath null.
     */
    public CaptionLiteObject(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 复制
     */
    public CaptionLiteObject copy() {
        return new CaptionLiteObject(this);
    }

    /**
     * Mixed-depth copy: the four corner points get new PointF objects and the animation list is
     * copied through getAnimationList. The frame list, simple-animation map, showRectF and
     * mCaptionAnimation are the same instances as in other, so changes through either object show
     * in both. The filter list, tag and bound object are not taken over.
     */
    public CaptionLiteObject(CaptionLiteObject other) {
        mFlipType = other.mFlipType;
        mSimpleAnimationHashMap = other.mSimpleAnimationHashMap;
        bAnimTypeByAnimationList = other.bAnimTypeByAnimationList;

        mFrameList = other.mFrameList;
        mPath = other.getPath();
        width = other.getWidth();
        height = other.getHeight();
        mStartTimeline = other.getTimelineStart();
        mEndTimeline = other.getTimelineEnd();
        showRectF = other.getShowRectF();
        mFadeIn = other.getFadeInTime();
        mFadeOut = other.getFadeOutTime();
        mCaptionAnimation = other.getCaptionAnimation();
        mAnimationObjectList = other.getAnimationList();

        mShowByRectF = other.isShowByRectF();
        if (other.mLt != null) {
            mLt = new PointF(other.mLt.x, other.mLt.y);
        }
        if (other.mRt != null) {
            mRt = new PointF(other.mRt.x, other.mRt.y);
        }
        if (other.mLb != null) {
            mLb = new PointF(other.mLb.x, other.mLb.y);
        }
        if (other.mRb != null) {
            mRb = new PointF(other.mRb.x, other.mRb.y);
        }

        angle = other.getAngle();
        mAppliedByMask = other.isAppliedByMask();

    }

    public FlipType getFlipType() {
        return mFlipType;
    }

    public int getAngle() {
        return angle;
    }

    public CaptionLiteObject setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    /**
     * 设置动画类型 :进入和结束动画
     *
     * @param type        进入 ，退出
     */
    public CaptionLiteObject setAnimation(@AnimationType int type, int animationConfigId, float duration) {
        // Only types 1 and 2 are accepted, used for the enter and exit animations; any other type
        // just logs a warning and leaves the map unchanged.
        switch (type) {
            case 1:
            case 2:
                // A non-positive config id removes the animation stored for that type.
                if (animationConfigId <= 0) {
                    mSimpleAnimationHashMap.remove(type);
                } else {
                    if (duration <= 0) {
                        Log.w("TCaptionLiteObject", "Set invalid animation ");
                        return this;
                    }
                    // Duration is capped at the current timeline length, so setTimelineRange
                    // should come first. With a range of 2 to 5, a requested 4 becomes 3, while an
                    // unset range of 0 to 0 caps every duration to 0.
                    mSimpleAnimationHashMap.put(type, new SimpleAnimation(animationConfigId, Math.min(getTimelineEnd() - getTimelineStart(), duration), false));
                }
                break;
            default:
                Log.w("TCaptionLiteObject", "Set invalid animation, unsupport type:" + type);
                break;
        }
        return this;
    }

    public SimpleAnimation getAnimation(@AnimationType int type) {
        return mSimpleAnimationHashMap.get(type);
    }

    /**
     * 获取动画列表的副本
     */
    public List<AnimationObject> getAnimationList() {
        return new ArrayList<>(mAnimationObjectList);
    }

    /**
     * 设置动画列表，非空时改用列表方式的动画
     */
    public CaptionLiteObject setAnimationList(List<AnimationObject> animationList) {
        List<AnimationObject> list;
        // Refills the existing list instance, creating one only when the field is null.
        if ((list = mAnimationObjectList) == null) {
            mAnimationObjectList = list = new ArrayList<>();
        } else {
            list.clear();
        }
        // A null or empty list only clears the stored animations and leaves
        // bAnimTypeByAnimationList as it was, so it does not switch back to CaptionAnimation mode.
        if (animationList != null && animationList.size() > 0) {
            bAnimTypeByAnimationList = true;
            list.addAll(animationList);
        }
        return this;
    }

    public boolean isAnimTypeByAnimationList() {
        return bAnimTypeByAnimationList;
    }

    public CaptionAnimation getCaptionAnimation() {
        return mCaptionAnimation;
    }

    /**
     * 设置字幕动画，非空时改用 CaptionAnimation 方式的动画
     */
    public CaptionLiteObject setCaptionAnimation(CaptionAnimation captionAnimation) {
        mCaptionAnimation = captionAnimation;
        // Passing null keeps the current mode flag; only a non-null animation switches away from
        // list mode.
        if (captionAnimation != null) {
            bAnimTypeByAnimationList = false;
        }
        return this;
    }

    public CaptionLiteObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        // Stores the given PointF references directly, so later changes the caller makes to them
        // show here. setShowRectF does not set mShowByRectF back to true.
        mLt = lt;
        mRt = rt;
        mLb = lb;
        mRb = rb;
        mShowByRectF = false;
        return this;
    }

    public PointF getLt() {
        return mLt;
    }

    public PointF getRt() {
        return mRt;
    }

    public PointF getLb() {
        return mLb;
    }

    public PointF getRb() {
        return mRb;
    }

    /**
     * 设置翻转方式
     */
    public CaptionLiteObject setFlipType(FlipType mFlipType) {
        this.mFlipType = mFlipType;
        return this;
    }

    public Object getBindInternalObject() {
        return mBindInternalObject;
    }

    public void bindInternalObject(Object obj) {
        mBindInternalObject = obj;
    }

    /**
     * 添加滤镜
     * 先取消所有后，添加到自己的列表中
     *
     * @param filterType 滤镜类型
     * @param argList    滤镜参数
     */
    public void changeFilter(int filterType, float... argList) {
        List<VisualFilterConfig> list;
        if ((list = mFilterList) == null) {
            mFilterList = list = new ArrayList<>();
        } else {
            list.clear();
        }
        // Afterwards the list holds exactly this one config, built from filterType and the
        // varargs, which may be empty.
        list.add(new VisualFilterConfig(filterType, argList));
    }

    /**
     * 先取消所有滤镜后，添加指定滤镜（为空时只清空）
     */
    public void changeFilter(VisualFilterConfig config) {
        List<VisualFilterConfig> list;
        if ((list = mFilterList) == null) {
            mFilterList = list = new ArrayList<>();
        } else {
            list.clear();
        }
        // A null config leaves the list empty but non-null.
        if (config != null) {
            list.add(config);
        }
    }

    /**
     * 先取消所有滤镜后，添加指定滤镜列表
     */
    public void changeFilterList(List<VisualFilterConfig> filterList) {
        List<VisualFilterConfig> list;
        if ((list = mFilterList) == null) {
            mFilterList = list = new ArrayList<>();
        } else {
            list.clear();
        }
        // The entries are copied into this object's own list, so later adds or removes on
        // filterList do not affect it.
        if (filterList != null && filterList.size() > 0) {
            list.addAll(filterList);
        }
    }

    public List<VisualFilterConfig> getFilterList() {
        // Returns the live list, not a copy; it starts as null and is created only by the
        // filter-changing methods or a Parcel read.
        return mFilterList;
    }

    public List<IFrame> getFrameList() {
        return mFrameList;
    }

    public boolean isAppliedByMask() {
        return mAppliedByMask;

    }

    public CaptionLiteObject setAppliedByMask(boolean appliedByMask) {
        mAppliedByMask = appliedByMask;
        return this;
    }

    public void setTag(Object value) {
        mTagObject = value;
    }

    public Object getTag() {
        return mTagObject;
    }

    /**
     * 设置时间线范围
     *
     * @param timelineStart 开始时间
     * @param timelineEnd   结束时间
     */
    public CaptionLiteObject setTimelineRange(float timelineStart, float timelineEnd) {
        mStartTimeline = timelineStart;
        mEndTimeline = timelineEnd;
        return this;
    }

    /**
     * 设置出现后， 透明度渐变时间
     *
     * @param fade_in  入渐变
     * @param fade_out 消失渐变
     */
    public CaptionLiteObject setFadeInOut(float fade_in, float fade_out) {
        mFadeIn = fade_in;
        mFadeOut = fade_out;
        return this;
    }

    public float getFadeInTime() {
        return mFadeIn;
    }


    public float getFadeOutTime() {
        return mFadeOut;
    }

    public String getPath() {
        return mPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getTimelineStart() {
        return mStartTimeline;
    }

    public float getTimelineEnd() {
        return mEndTimeline;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    /**
     * 设置字幕显示区域
     *
     * @param rectF 显示区域（复制后保存）
     */
    public CaptionLiteObject setShowRectF(RectF rectF) {
        // Stores a copy, so later edits to the caller's RectF do not move the caption;
        // getShowRectF returns this stored instance itself.
        showRectF = new RectF(rectF);
        return this;
    }

    /**
     * 设置字幕显示区域
     *
     * @param rectF 显示区域
     * @deprecated 使用 {@link #setShowRectF(RectF)}
     */
    @Deprecated
    public CaptionLiteObject setShowRectangle(RectF rectF) {
        return setShowRectF(rectF);
    }

    @Override
    public String toString() {
        return "TCaptionLiteObject{" +
                "mCaptionAnimation=" + mCaptionAnimation +
                ", mPath='" + mPath + '\'' +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                ", showRectF=" + showRectF +
                ", mFadeIn=" + mFadeIn +
                ", mFadeOut=" + mFadeOut +
                ", mFilterList=" + mFilterList +
                ", mBindInternalObject=" + mBindInternalObject +
                ", mAppliedByMask=" + mAppliedByMask +
                ", mFrameList=" + mFrameList +
                ", mSimpleAnimationHashMap=" + mSimpleAnimationHashMap +
                ", mShowByRectF=" + mShowByRectF +
                ", mLt=" + mLt +
                ", mRt=" + mRt +
                ", mLb=" + mLb +
                ", mRb=" + mRb +
                ", bAnimTypeByAnimationList=" + bAnimTypeByAnimationList +
                ", mAnimationObjectList=" + mAnimationObjectList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The write order is the contract with the Parcel constructor: marker, version, then the
        // fields added in versions 6 down to 2 (flip, animation map, mode flag, frames, angle),
        // then the base fields. Inserting or reordering a field needs a new VER and a matching
        // gated read.
        dest.writeString(VER_TAG); // 写入标记串
        dest.writeInt(VER);
        // A null flip type is written as -1, which the reader maps back to null instead of
        // indexing FlipType.values().
        dest.writeInt(mFlipType == null ? -1 : mFlipType.ordinal());

        // The Integer keys and SimpleAnimation values are restored by readMap using this class's
        // class loader.
        dest.writeMap(mSimpleAnimationHashMap);

        dest.writeByte((byte) (bAnimTypeByAnimationList ? 1 : 0));
        dest.writeTypedList(mFrameList);
        dest.writeInt(angle);
        dest.writeString(mPath);
        dest.writeInt(width);
        dest.writeInt(height);

        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);

        dest.writeParcelable(showRectF, flag);
        dest.writeFloat(mFadeIn);
        dest.writeFloat(mFadeOut);
        dest.writeParcelable(mCaptionAnimation, flag);

        dest.writeTypedList(mFilterList);
        dest.writeByte((byte) (mAppliedByMask ? 1 : 0));
        dest.writeByte((byte) (mShowByRectF ? 1 : 0));
        dest.writeParcelable(mLt, flag);
        dest.writeParcelable(mRt, flag);
        dest.writeParcelable(mLb, flag);
        dest.writeParcelable(mRb, flag);
        dest.writeTypedList(mAnimationObjectList);
    }

    public CaptionLiteObject(Parcel parcel) {
        // Remembered so the reader can rewind when the marker string is missing.
        int posit = parcel.dataPosition();

        String str = parcel.readString();
        if (VER_TAG.equals(str)) { // 检查头信息
            int readInt = parcel.readInt(); // 读取版本号
            // Checks run from the newest version to the oldest because writeToParcel puts
            // later-version fields first. An older Parcel lacks those leading fields, and the
            // affected members keep their initializer defaults, such as FLIP_TYPE_NONE and an
            // empty frame list.
            if (readInt >= 6) {
                int flipIndex = parcel.readInt();
                mFlipType = flipIndex == -1 ? null : FlipType.values()[flipIndex];
            }
            if (readInt >= 5) {
                parcel.readMap(mSimpleAnimationHashMap, getClass().getClassLoader());
            }
            if (readInt >= 4) {
                bAnimTypeByAnimationList = parcel.readByte() != 0;
            }
            if (readInt >= 3) {
                mFrameList = parcel.createTypedArrayList(IFrame.CREATOR);
            }

            if (readInt >= 2) {
                angle = parcel.readInt();
            }
            // From here on the layout is the same for every tagged version.
            mPath = parcel.readString();
            width = parcel.readInt();
            height = parcel.readInt();

            mStartTimeline = parcel.readFloat();
            mEndTimeline = parcel.readFloat();

            showRectF = parcel.readParcelable(RectF.class.getClassLoader());
            mFadeIn = parcel.readFloat();
            mFadeOut = parcel.readFloat();
            mCaptionAnimation = parcel.readParcelable(CaptionAnimation.class.getClassLoader());

            mFilterList = parcel.createTypedArrayList(VisualFilterConfig.CREATOR);
            mAppliedByMask = parcel.readByte() != 0;

            mShowByRectF = parcel.readByte() != 0;
            mLt = parcel.readParcelable(PointF.class.getClassLoader());
            mRt = parcel.readParcelable(PointF.class.getClassLoader());
            mLb = parcel.readParcelable(PointF.class.getClassLoader());
            mRb = parcel.readParcelable(PointF.class.getClassLoader());
            mAnimationObjectList = parcel.createTypedArrayList(AnimationObject.CREATOR);
        } else {
            // 无标记串的旧格式
            parcel.setDataPosition(posit);
            // Rewinding undoes the marker read, because the legacy layout starts with the path
            // string that was just consumed as a candidate marker.
            readSupportParcel(parcel);
        }
    }

    @Deprecated
    private void readSupportParcel(Parcel dest) {
        // The legacy layout carries only these fields; everything added later, such as filters,
        // corner points and flip, keeps its default.
        mPath = dest.readString();
        width = dest.readInt();
        height = dest.readInt();

        mStartTimeline = dest.readFloat();
        mEndTimeline = dest.readFloat();

        showRectF = dest.readParcelable(RectF.class.getClassLoader());
        mFadeIn = dest.readFloat();
        mFadeOut = dest.readFloat();
        // 跳过旧格式中不再使用的两个整型字段
        dest.readInt();
        dest.readInt();

        mCaptionAnimation = dest.readParcelable(CaptionAnimation.class.getClassLoader());
    }

    /**
     * 不做任何处理，返回自身
     */
    public CaptionLiteObject moveToDraft(String path) {
        return this;
    }

    /**
     * 获取新的字幕数据
     */
    public com.cylerix.core.models.media.CaptionLiteObject toNew() {
        // Only the path, angle, size, show rectangle, timeline and frames go into the new object;
        // fades, filters, flip, corner points, the mask flag and all animations are left out.
        com.cylerix.core.models.media.CaptionLiteObject captionLiteObject = new com.cylerix.core.models.media.CaptionLiteObject(mPath);
        captionLiteObject.setAngle(angle);
        captionLiteObject.width = width;
        captionLiteObject.setHeight(height);
        captionLiteObject.setShowRect(showRectF);
        captionLiteObject.setTimelineSeconds(mStartTimeline, mEndTimeline);
        // Frames are converted only when present, so an empty list leaves the new object's frames
        // untouched; each IFrame's time and path carry over one to one.
        if (mFrameList != null && mFrameList.size() > 0) {
            ArrayList<com.cylerix.core.models.media.FrameInfo> infoList = new ArrayList<>();
            for (IFrame iFrame : mFrameList) {
                infoList.add(new com.cylerix.core.models.media.FrameInfo(iFrame.getAtTime(), iFrame.getPath()));
            }
            captionLiteObject.setFrames(infoList);
        }
        return captionLiteObject;
    }
}
