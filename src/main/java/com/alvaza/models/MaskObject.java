/*
 * Mask settings: a media path or built-in mask id, plus geometry (center, size, angle, corner
 * radius, feather, distance), an invert flag, a name and an optional list of key frames. setAngle
 * keeps angles wrapped. writeToParcel writes a marker and version, and readFromParcel reads the
 * version-gated fields newest first, or rewinds for the unmarked layout. toNew maps the name to a
 * numeric mask type and builds a core shader mask from its resource path.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.AlvaZa;
import com.cylerix.function.mask.model.MaskManager;
import com.alvaza.VirtualVideo;

import java.util.List;

/**
 * 蒙版设置
 * <p>通过{@link #setMediaPath(String)}、{@link #setMaskId(int)}设置
 */
public class MaskObject implements Parcelable {

    private String mediaPath;// 媒体文件
    private int maskId;
    private boolean invert;
    private float angle;// 角度
    /**
     * Live point returned by getCenter; setters copy values into it instead of replacing it.
     */
    private PointF center = new PointF(0, 0);
    private float cornerRadius;// 圆角
    private float disf = 0f;
    private float feather;//羽化
    /**
     * May stay null; writeTypedList and createTypedArrayList carry null through a parcel as null.
     */
    private List<KeyFrame> frameList;
    /**
     * Defaults to a scale of 1 by 1; getSize hands out copies only.
     */
    private VirtualVideo.SizeF size = new VirtualVideo.SizeF(1, 1);
    private String name;
    /**
     * 序列化版本
     */
    private static final int ver = 4;
    /**
     * 序列化版本标记
     */
    private static final String VER_TAG = "200911maskobj";

    public MaskObject() {

    }

    public MaskObject(String mediaPath) {
        setMediaPath(mediaPath);
    }

    public MaskObject(int id) {
        setMaskId(id);
    }

    /**
     * @param maskObject
     * @hide
     */
    public MaskObject(MaskObject maskObject) {
        // A null source leaves every default. Name and frame list are not copied, and the center
        // values are copied into this object's own point, not shared.
        if (maskObject != null) {
            setMaskId(maskObject.getMaskId());
            setInvert(maskObject.isInvert());
            // Assigned directly, bypassing setAngle, so the source value is kept as is.
            angle = maskObject.getAngle();
            setCenter(maskObject.getCenter().x, maskObject.getCenter().y);
            setCornerRadius(maskObject.getCornerRadius());
            setDisf(maskObject.getDisf());
            setSize(maskObject.getSize());
            setFeather(maskObject.getFeather());
            setMediaPath(maskObject.getMediaPath());
        }
    }

    /**
     * 这里只会复制基本属性
     *
     * @return
     * @hide
     */
    public MaskObject copy() {
        // Copies name, distance, size, center, angle, corner radius, feather and invert; media
        // path, mask id and frame list are left at defaults. The angle passes setAngle again, and
        // 30 stays 30 because (30+360)%360 = 30.
        MaskObject maskObject = new MaskObject();
        maskObject.setDisf(getDisf());
        maskObject.setName(getName());
        maskObject.setSize(size.getWidth(), size.getHeight());
        maskObject.setCenter(center.x, center.y);
        // Only these setters return this; setDisf and setName return void, so they are called
        // separately above.
        maskObject.setAngle(getAngle()).setCornerRadius(getCornerRadius())
                .setFeather(getFeather()).setInvert(isInvert());
        return maskObject;
    }

    /**
     * 其中角度为360度
     *
     * @return 角度值
     */
    public float getAngle() {
        return angle;
    }

    /**
     * 关键帧地方中心点
     *
     * @return 中心点
     */
    public PointF getCenter() {
        // Returns the stored point itself, so changing it changes this mask.
        return center;
    }

    /**
     * 关键帧地方圆角
     *
     * @return 圆角
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * 关键帧地方距离
     *
     * @return d距离
     */
    public float getDisf() {
        return disf;
    }

    /**
     * 关键帧地方羽化
     *
     * @return 羽化值
     */
    public float getFeather() {
        return feather;
    }

    /**
     * 所有关键帧数据
     *
     * @return 关键帧集合
     */
    public List<KeyFrame> getFrameList() {
        return frameList;
    }

    /**
     * mask Id
     *
     * @return mask ID
     */
    public int getMaskId() {
        return maskId;

    }

    /**
     * @return
     * @hide
     */
    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * 获取Mask名称
     *
     * @return mask 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 关键帧地方缩放
     *
     * @return 缩放的副本
     */
    public VirtualVideo.SizeF getSize() {
        return new VirtualVideo.SizeF(size);
    }

    /**
     * 关键帧地方是否反转
     *
     * @return 是否反转
     */
    public boolean isInvert() {
        return invert;
    }

    /**
     * 设置角度
     *
     * @param degree 角度 <b>范围 0~360</b>
     * @return mask 对象
     */
    public MaskObject setAngle(float degree) {
        // Example: -90 becomes 270 and 450 becomes 90. Java's % keeps the sign, so inputs below
        // -360 stay negative: -450 gives -90.
        angle = (degree + 360) % 360;
        return this;
    }

    /**
     * 设置中心点
     * </p>范围（0,0）到（1,1）
     *
     * @param x x偏移量
     * @param y y偏移量
     * @return 当前关键帧对象
     */
    public MaskObject setCenter(float x, float y) {
        center.set(x, y);
        return this;
    }

    /**
     * 设置中心点
     * </p>范围（0,0）到（1,1）
     *
     * @param center 中心点
     * @return mask对象
     */
    public MaskObject setCenter(PointF center) {
        this.center.set(center);
        return this;
    }

    /**
     * 设置圆角
     *
     * @param cornerRadius 圆角
     * @return 当前关键帧对象
     */
    public MaskObject setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /**
     * 设置距离
     *
     * @hide
     */
    public void setDisf(float disf) {
        this.disf = disf;
    }

    /**
     * 关键帧地方羽化值
     *
     * @param feather 羽化值
     * @return mask对象
     */
    public MaskObject setFeather(float feather) {
        this.feather = feather;
        return this;
    }

    /**
     * @param frameList
     * @return
     * @hide
     */
    public MaskObject setFrameList(List<KeyFrame> frameList) {
        this.frameList = frameList;
        return this;
    }

    /**
     * 设置反转
     *
     * @param invert 是否反转
     * @return mask对象
     */
    public MaskObject setInvert(boolean invert) {
        this.invert = invert;
        return this;
    }

    /**
     * @param maskId 自带的mask
     */
    public MaskObject setMaskId(int maskId) {
        this.maskId = maskId;
        return this;
    }

    /**
     * @param folder 目录folder
     */
    public void setMediaPath(String folder) {
        mediaPath = folder;
    }

    /**
     * @param maskName
     * @hide
     */
    public void setName(String maskName) {
        this.name = maskName;
    }

    /**
     * 设置缩放
     *
     * @param size VirtualVideo.SizeF
     * @return mask对象
     */
    public MaskObject setSize(VirtualVideo.SizeF size) {
        // Stores a copy, so later changes to the caller's size do not reach this mask.
        this.size = new VirtualVideo.SizeF(size);
        return this;
    }

    /**
     * 设置宽高缩放
     *
     * @param widthScale  宽缩放
     * @param heightScale 高缩放
     * @return mask对象
     */
    public MaskObject setSize(float widthScale, float heightScale) {
        // Changes the existing size object in place.
        this.size.set(widthScale, heightScale);
        return this;
    }

    /**
     * @hide
     */
    public com.cylerix.core.models.shader.MaskObject toNew(){
        // This local shadows the field, so the core type comes only from the name: linear 1, image
        // 2, circular 3, rect 4, love 5, star 6, anything else or null 0.
        int maskId;
        if ("linear".equals(getName())) {
            maskId = 1;
        } else if ("image".equals(getName())) {
            maskId = 2;
        } else if ("circular".equals(getName())) {
            maskId = 3;
        } else if ("rect".equals(getName())) {
            maskId = 4;
        } else if ("love".equals(getName())) {
            maskId = 5;
        } else if ("star".equals(getName())) {
            maskId = 6;
        } else {
            maskId = 0;
        }

        // The resource path is resolved from the mapped type using the core library's application
        // context.
        com.cylerix.core.models.shader.MaskObject maskObject = new com.cylerix.core.models.shader.MaskObject(MaskManager.getResourcePath(AlvaZa.getContext(), maskId));
        // The center can be null after reading a parcel that held a null point.
        if (getCenter() != null) {
            maskObject.setCenter(getCenter());
        }
        maskObject.setCornerRadius(getCornerRadius());
        maskObject.setDegrees(getAngle());
        maskObject.setDistance(getDisf());
        maskObject.setInvert(isInvert());
        if (null != size) {
            maskObject.setSize(size.getWidth(), size.getHeight());
        }
        // The feather value is passed on unchanged as the feather step.
        maskObject.setFeatherStep(getFeather());
        maskObject.setType(maskId);
        return maskObject;
    }

    public static final Creator<MaskObject> CREATOR = new Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel in) {
            return new MaskObject(in);
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };

    /**
     * Delegates to readFromParcel so an existing instance can also be refilled from a parcel.
     */
    private MaskObject(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        // The start position is saved so the read can be undone when no marker is present.
        int start = in.dataPosition();
        int ver = 0;
        if (VER_TAG.equals(in.readString())) {
            ver = in.readInt();
            // Gates run newest first to match the write order. Older versions leave frame list,
            // name, size and distance at their defaults.
            if (ver >= 4) {
                frameList = in.createTypedArrayList(KeyFrame.CREATOR);
            }
            if (ver >= 3) {
                name = in.readString();
            }
            if (ver >= 2) {
                size = in.readParcelable(VirtualVideo.SizeF.class.getClassLoader());
            }
            if (ver >= 1) {
                disf = in.readFloat();
            }
        } else {
            // No marker means the older layout, so reading restarts at the media path.
            in.setDataPosition(start);
        }
        // These fields end every layout and are read in the same order writeToParcel writes them.
        mediaPath = in.readString();
        maskId = in.readInt();
        center = in.readParcelable(PointF.class.getClassLoader());
        angle = in.readFloat();
        cornerRadius = in.readFloat();
        feather = in.readFloat();
        invert = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker and current version come first; then frame list, name, size and distance, in
        // the order readFromParcel's gates expect.
        dest.writeString(VER_TAG);
        dest.writeInt(ver);
        dest.writeTypedList(frameList);
        dest.writeString(name);
        dest.writeParcelable(size, 0);
        dest.writeFloat(disf);//ver 1
        dest.writeString(mediaPath);
        dest.writeInt(maskId);
        dest.writeParcelable(center, flags);
        dest.writeFloat(angle);
        dest.writeFloat(cornerRadius);
        dest.writeFloat(feather);
        dest.writeByte((byte) (invert ? 1 : 0));
    }
}
