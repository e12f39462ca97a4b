/*
 * Describes one animation keyframe: its time, its placement as either a rectangle or four corner
 * points, rotation, anchor, alpha, interpolation, clip rectangle, visual filters, an optional
 * KeyFrame and a free tag. showByRectF records the placement mode: setRectPosition turns it on and
 * setShowPointFs turns it off. writeToParcel writes a marker string and a version number before
 * the fields. The Parcel constructor looks for that marker, falls back to readLegacy for unmarked
 * data, and reads keyFrame and tag only when the stored version is high enough. copy duplicates
 * the geometry so it can be edited separately.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动画帧信息内容
 */
public class AnimationObject implements Parcelable {
    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(final Parcel source) {
            return new AnimationObject(source);
        }

        @Override
        public AnimationObject[] newArray(final int size) {
            return new AnimationObject[size];
        }
    };
    /**
     * keyFrame
     *
     * @see KeyFrame
     */
    private KeyFrame keyFrame;
    /**
     * 当时的时间
     */
    private float atTime;

    /**
     * 锚点
     */
    private PointF anchorPoint;
    /**
     * 旋转角度
     */
    private int rotate;
    /**
     * 绘制的 区域 根据 showByRectF 来确定
     */
    private RectF rectPosition = null;
    /**
     * 透明度
     */
    private float alpha = 1f;
    /**
     * 插值类型
     */
    private AnimationInterpolation animationInterpolation;
    /**
     * 左上
     */
    private PointF lt;
    /**
     * 右上
     */
    private PointF rt;
    /**
     * 左下
     */
    private PointF lb;

    /**
     * 右下
     */
    private PointF rb;
    /**
     * 标签信息
     * <p>
     * Parcelable;
     * Serializable
     */
    private Object tag;
    /**
     * visualFilterConfigList
     */
    private List<VisualFilterConfig> visualFilterConfigList;
    /**
     * 裁剪区域
     */
    private Rect clipRect = null;
    /**
     * 决定绘制的位置由 rectPosition 还是四个顶点确定
     */
    private boolean showByRectF = true;

    /**
     * All other fields keep their defaults: alpha 1, placement by rectangle, and no rectangle yet.
     */
    public AnimationObject(final float atTime) {
        this.atTime = atTime;
    }

    public AnimationObject() {
    }

    /**
     * Reads the unmarked layout, which has no keyFrame, tag, filter list or clip rectangle, so
     * these stay null; from atTime through showByRectF its order matches the versioned layout.
     */
    @Deprecated
    private void readLegacy(Parcel in) {

        atTime = in.readFloat();
        anchorPoint = in.readParcelable(PointF.class.getClassLoader());
        rotate = in.readInt();
        rectPosition = in.readParcelable(RectF.class.getClassLoader());
        alpha = in.readFloat();
        int temp = in.readInt();
        // -1 means no interpolation; any other value is taken as an enum ordinal.
        this.animationInterpolation = temp == -1 ? null : AnimationInterpolation.values()[temp];
        lt = in.readParcelable(PointF.class.getClassLoader());
        rt = in.readParcelable(PointF.class.getClassLoader());
        lb = in.readParcelable(PointF.class.getClassLoader());
        rb = in.readParcelable(PointF.class.getClassLoader());
        showByRectF = in.readByte() != 0;

    }

    /**
     * Written first by writeToParcel; finding it tells the Parcel constructor that the data uses
     * the versioned layout.
     */
    private static final String VER_TAG = "180724AnimObj";
    /**
     * Written into every parcel; the reader checks it against 2 and 3 to decide whether the tag
     * and keyFrame are present.
     */
    private final int currentVersion = 3; //keyFrame

    public AnimationObject(final Parcel in) {
        // The start position is saved so that, if the first string is not the marker, the parcel
        // can be rewound and read again as the legacy layout.
        int start = in.dataPosition();
        int version;
        if (VER_TAG.equals(in.readString())) {
            version = in.readInt();
        } else {
            in.setDataPosition(start);
            readLegacy(in);
            return;
        }
        // Version 3 data begins with keyFrame; version 2 data begins with the tag type.
        if (version >= 3) {
            keyFrame = in.readParcelable(KeyFrame.class.getClassLoader());
        }
        if (version >= 2) {
            // -200 marks a Parcelable tag and -201 a Serializable one; writeToParcel writes -202
            // when there is no tag, which falls into the default branch and leaves tag null.
            int type = in.readInt();
            switch (type) {
                case -200:
                    tag = in.readParcelable(getClass().getClassLoader());
                    break;
                case -201:
                    tag = in.readSerializable();
                    break;
                default:
                    tag = null;
                    break;
            }
        }
        atTime = in.readFloat();
        anchorPoint = in.readParcelable(PointF.class.getClassLoader());
        rotate = in.readInt();
        rectPosition = in.readParcelable(RectF.class.getClassLoader());
        alpha = in.readFloat();
        int temp = in.readInt();
        // -1 and ordinals beyond the current enum both become null instead of throwing: with five
        // constants, a stored 7 reads back as null.
        this.animationInterpolation = (temp == -1 || temp >= AnimationInterpolation.values().length)
                ? null
                : AnimationInterpolation.values()[temp];
        lt = in.readParcelable(PointF.class.getClassLoader());
        rt = in.readParcelable(PointF.class.getClassLoader());
        lb = in.readParcelable(PointF.class.getClassLoader());
        rb = in.readParcelable(PointF.class.getClassLoader());
        showByRectF = in.readByte() != 0;
        // The filter list and clip rectangle come after the placement flag in both reader and
        // writer; each config is rebuilt through its CREATOR.
        this.visualFilterConfigList = in.createTypedArrayList(VisualFilterConfig.CREATOR);

        clipRect = in.readParcelable(Rect.class.getClassLoader());
    }

    /**
     * 增加滤镜单配置
     */
    public void addVisualFilterConfig(final VisualFilterConfig config) {
        // A null config is ignored; the list is created on the first real add.
        if (config == null) {
            return;
        }
        if (visualFilterConfigList == null)
            visualFilterConfigList = new ArrayList<>();

        this.visualFilterConfigList.add(config);
    }

    /**
     * 裁剪区域存在且不为空时返回true
     */
    public boolean clipIsValid() {
        // Rect.isEmpty is true when the width or height is zero or negative, so a 0x0 or inverted
        // clip counts as absent.
        if (clipRect != null && !clipRect.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Points, rectangles and filter configs are duplicated, but the tag and keyFrame are shared by
     * reference.
     */
    public AnimationObject copy() {
        AnimationObject amo = new AnimationObject();
        amo.atTime = atTime;
        if (anchorPoint != null) {
            amo.anchorPoint = new PointF(anchorPoint.x, anchorPoint.y);
        }
        amo.rotate = rotate;
        if (rectPosition != null) {
            amo.rectPosition = new RectF(rectPosition);
        }
        amo.showByRectF = showByRectF;
        amo.alpha = alpha;
        amo.animationInterpolation = animationInterpolation;
        if (lt != null) {
            amo.lt = new PointF(lt.x, lt.y);
        }
        if (rt != null) {
            amo.rt = new PointF(rt.x, rt.y);
        }
        if (lb != null) {
            amo.lb = new PointF(lb.x, lb.y);
        }
        if (rb != null) {
            amo.rb = new PointF(rb.x, rb.y);
        }
        // Each filter config is duplicated with its own copy; a null or empty source list leaves
        // the copy's list null.
        if (visualFilterConfigList != null && visualFilterConfigList.size() > 0) {
            if (amo.visualFilterConfigList == null) {
                amo.visualFilterConfigList = new ArrayList<>();
            }
            int size = visualFilterConfigList.size();
            for (int i = 0; i < size; i++) {
                amo.visualFilterConfigList.add(this.visualFilterConfigList.get(i).copy());
            }
        }
        if (clipRect != null) {
            amo.clipRect = new Rect(clipRect);
        }
        if (tag != null) {
            amo.tag = tag;
        }
        amo.keyFrame = keyFrame;
        return amo;
    }

    public float getAlpha() {
        return alpha;
    }

    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    public AnimationInterpolation getAnimationInterpolation() {
        return animationInterpolation;
    }

    public float getAtTime() {
        return atTime;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public PointF getLb() {
        return lb;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRb() {
        return rb;
    }

    public RectF getRectPosition() {
        return rectPosition;
    }

    public int getRotate() {
        return rotate;
    }

    public PointF getRt() {
        return rt;
    }

    public Object getTAG() {
        return tag;
    }

    public List<VisualFilterConfig> getVisualFilterConfigList() {
        return visualFilterConfigList;
    }

    public boolean isShowByRectF() {
        return showByRectF;
    }

    /**
     * 设置透明度 [0,1]
     */
    public void setAlpha(float alpha) {
        // Clamps into the range: 1.5 becomes 1 and -0.2 becomes 0.
        this.alpha = Math.min(1.0f, Math.max(0.0f, alpha));
    }

    public AnimationObject setAnchorPoint(final PointF anchorPoint) {
        this.anchorPoint = anchorPoint;
        return this;
    }

    public AnimationObject setAnimationInterpolation(final AnimationInterpolation animationInterpolation) {
        this.animationInterpolation = animationInterpolation;
        return this;
    }

    public AnimationObject setAtTime(final float atTime) {
        this.atTime = atTime;
        return this;
    }

    public AnimationObject setClipRect(final Rect clipRect) {
        // Keeps a new Rect built from the argument, so later changes to the caller's Rect do not
        // reach this frame.
        this.clipRect = new Rect(clipRect);
        return this;
    }

    public AnimationObject setRectPosition(final RectF rectPosition) {
        // Copies the rectangle and switches the frame to rectangle placement.
        this.rectPosition = new RectF(rectPosition);
        showByRectF = true;
        return this;
    }

    public AnimationObject setRotate(final int rotate) {
        this.rotate = rotate;
        return this;
    }

    public AnimationObject setShowPointFs(final PointF lt, final PointF rt, final PointF lb, final PointF rb) {
        // The four points are kept as given, without copies, and the frame switches to corner
        // placement; rectPosition stays set but is no longer the one chosen.
        this.lt = lt;
        this.rt = rt;
        this.lb = lb;
        this.rb = rb;
        showByRectF = false;
        return this;
    }

    public void setTAG(final Object tag) {
        this.tag = tag;
    }

    /**
     * Builds the annotation-model counterpart from alpha, time, rotation, rectangle and corner
     * points; the tag is converted only when it is an AnimationTagInfo, otherwise the new object
     * gets no tag.
     */
    public com.cylerix.core.models.annotation.AnimationObject toNew() {
        com.cylerix.core.models.annotation.AnimationObject n = new com.cylerix.core.models.annotation.AnimationObject();
        n.setAlpha(getAlpha());
        n.setAtTime(getAtTime());
        n.setRotate(getRotate());
        n.setRectPosition(getRectPosition());
        n.setLb(getLb());
        n.setLt(getLt());
        n.setRb(getRb());
        n.setRt(getRt());
        if (getTAG() != null && getTAG() instanceof AnimationTagInfo) {
            n.setTag(((AnimationTagInfo) (getTAG())).toNew());
        }

        return n;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        /**
         * VerTag和VER要成对出现，不能单独增加一个
         */
        dest.writeString(VER_TAG);
        dest.writeInt(this.currentVersion);

        //current version 3
        dest.writeParcelable(keyFrame, flags);

        // Parcelable is tested first, so a tag that implements both interfaces is written with
        // -200.
        if (tag instanceof Parcelable) {
            dest.writeInt(-200);
            dest.writeParcelable((Parcelable) tag, flags);
        } else if (tag instanceof Serializable) {
            dest.writeInt(-201);
            dest.writeSerializable((Serializable) tag);
        } else {
            dest.writeInt(-202);
        }
        dest.writeFloat(atTime);
        dest.writeParcelable(anchorPoint, flags);
        dest.writeInt(rotate);
        dest.writeParcelable(rectPosition, flags);
        dest.writeFloat(alpha);
        // The ordinal is stored, so reordering or inserting constants changes how existing parcels
        // read back.
        dest.writeInt(animationInterpolation == null ? -1 : animationInterpolation.ordinal());
        dest.writeParcelable(lt, flags);
        dest.writeParcelable(rt, flags);
        dest.writeParcelable(lb, flags);
        dest.writeParcelable(rb, flags);
        dest.writeByte((byte) (showByRectF ? 1 : 0));
        dest.writeTypedList(visualFilterConfigList);

        dest.writeParcelable(clipRect, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Interpolation curves; parcels store them by ordinal.
     */
    public enum AnimationInterpolation {
        /**
         * 线性
         */
        LINER,
        /**
         * 由慢到快到慢
         */
        ACCELERATE_DECELERATE,
        /**
         * 由慢到快
         */
        ACCELERATE,
        /**
         * 由快到慢
         */
        DECELERATE, CYCLE;
        /**
         * Maps an ordinal back to a constant; an index outside 0 to 4 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static AnimationInterpolation valueOf(final int index) {
            return AnimationInterpolation.values()[index];
        }
    }
}
