package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.VirtualVideo;

/**
 * key帧
 */
public class KeyFrame implements Parcelable {
    private float atTime;
    /**
     * These defaults are also the fallbacks that the setters use when given NaN.
     */
    private PointF center = new PointF(0, 0);
    private VirtualVideo.SizeF size = new VirtualVideo.SizeF(1, 1);
    private float angle;// 角度
    private float cornerRadius;// 圆角
    private float feather;//羽化
    private boolean invert;
    private float disf = 0f;
    private String name;

    /**
     * 创建默认关键帧
     */
    public KeyFrame() {
    }

    /**
     * 创建默认关键帧
     *
     * @param time       时间点
     */
    public KeyFrame(float time) {
        setAtTime(time);
    }

    /**
     * 复制当前关键帧
     *
     * @return 新复制的关键帧对象
     */
    public KeyFrame copy() {
        KeyFrame keyFrame = new KeyFrame();
        // copy() goes through the setters, so NaN values are reset and the angle is wrapped again.
        // setKeyFrame also copies disf, so the copy keeps the same distance.
        keyFrame.setKeyFrame(this);
        return keyFrame;
    }

    /**
     * 关键帧地方角度
     *
     * @return 角度值
     */
    public float getAngle() {
        return angle;
    }

    /**
     * 获取当前所处的时间
     *
     * @return 时间
     */
    public float getAtTime() {
        return atTime;
    }

    /**
     * 关键帧地方中心点
     *
     * @return 中心点
     */
    public PointF getCenter() {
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
     * 获取关键帧名称
     *
     * @return 关键帧名称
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
        // Returns a copy, so changing it leaves this frame unchanged.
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
     * 其中角度为360度
     *
     * @param angle 角度
     * @return 关键帧对象
     */
    public KeyFrame setAngle(float angle) {
        // Wraps the angle into 0–360 for inputs from -360 up. For example, -90 gives 270 and 450
        // gives 90. Java's % keeps the sign, so -450 gives -90.
        this.angle = (angle + 360) % 360;
        return this;
    }

    /**
     * 当前关键帧所处的时间点
     *
     * @param atTime 时间
     * @return 当前关键帧对象
     */
    public KeyFrame setAtTime(float atTime) {
        this.atTime = atTime;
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
    public KeyFrame setCenter(float x, float y) {
        // A NaN in either coordinate resets both to 0.
        center.set(x, y);
        if (Float.isNaN(center.x) || Float.isNaN(center.y)) {
            center.set(0, 0);
        }
        return this;
    }

    /**
     * 设置中心点
     * </p>范围（0,0）到（1,1）
     *
     * @param center 中心点
     * @return 当前关键帧对象
     * @hide
     */
    public KeyFrame setCenter(PointF center) {
        this.center.set(center);
        if (Float.isNaN(this.center.x) || Float.isNaN(this.center.y)) {
            this.center.set(0, 0);
        }
        return this;
    }

    /**
     * @hide
     */
    public KeyFrame setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        if (Float.isNaN(cornerRadius))
            this.cornerRadius = 0;
        return this;
    }

    /**
     * 关键帧地方移动距离
     *
     * @param disf d距离
     * @return 当前关键帧对象
     */
    public KeyFrame setDisf(float disf) {
        this.disf = disf;
        return this;
    }

    /**
     * 关键帧地方羽化值
     *
     * @param feather 羽化值
     * @return 当前关键帧对象
     */
    public KeyFrame setFeather(float feather) {
        this.feather = feather;
        if (Float.isNaN(feather)) {
            this.feather = 0;
        }
        return this;
    }

    /**
     * 关键帧地方实现反转
     *
     * @param invert 是否反转
     * @return 当前关键帧对象
     */
    public KeyFrame setInvert(boolean invert) {
        this.invert = invert;
        return this;
    }

    public void setKeyFrame(KeyFrame k) {
        if (k != null) {
            setName(k.getName());
            setAtTime(k.getAtTime());
            setAngle(k.getAngle());
            // The values are copied into this frame's own point, so two frames never share one
            // PointF.
            setCenter(k.getCenter());
            setCornerRadius(k.getCornerRadius());
            setFeather(k.getFeather());
            setInvert(k.isInvert());
            setSize(k.getSize());
            setDisf(k.getDisf());
        }
    }

    /**
     * @param keyName 关键帧名称
     * @hide
     */
    public void setName(String keyName) {
        this.name = keyName;
    }

    /**
     * 设置缩放
     *
     * @param size
     * @return 当前关键帧对象
     */
    public KeyFrame setSize(VirtualVideo.SizeF size) {
        // Copies the size so that later changes to the caller's object do not reach this frame.
        this.size = new VirtualVideo.SizeF(size);
        if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight()))
            this.size.set(1, 1);
        return this;
    }

    /**
     * 设置缩放
     *
     * @param widthScale  宽缩放
     * @param heightScale 高缩放
     * @return 当前关键帧对象
     */
    public KeyFrame setSize(float widthScale, float heightScale) {
        this.size.set(widthScale, heightScale);
        if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight()))
            this.size.set(1, 1);

        return this;
    }

    public static final Creator<KeyFrame> CREATOR = new Creator<KeyFrame>() {
        @Override
        public KeyFrame createFromParcel(Parcel in) {
            return new KeyFrame(in);
        }

        @Override
        public KeyFrame[] newArray(int size) {
            return new KeyFrame[size];
        }
    };

    /**
     * The version marker is optional. Without it the position is rewound, and the same field
     * layout is read either way. The version number is read but not used.
     */
    public KeyFrame(Parcel in) {
        int start = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            in.readInt();
        } else {
            in.setDataPosition(start);
        }

        atTime = in.readFloat();
        // Center and size are read as parcelables and may come back null.
        center = in.readParcelable(PointF.class.getClassLoader());
        size = in.readParcelable(VirtualVideo.SizeF.class.getClassLoader());
        angle = in.readFloat();
        cornerRadius = in.readFloat();
        feather = in.readFloat();
        invert = in.readByte() != 0;
        disf = in.readFloat();
        name = in.readString();
    }

    /**
     * Bump this together with a gated read in the parcel constructor if fields are added.
     */
    private static final int ver = 1;
    private static final String VER_TAG = "210121keyFrame";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(ver);
        dest.writeFloat(atTime);
        dest.writeParcelable(center, flags);
        dest.writeParcelable(size, flags);
        dest.writeFloat(angle);
        dest.writeFloat(cornerRadius);
        dest.writeFloat(feather);
        dest.writeByte((byte) (invert ? 1 : 0));
        dest.writeFloat(disf);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
