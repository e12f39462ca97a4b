/*
 * Models a still-image item whose pixels or source bytes live in native slot 0, next to a
 * path-based source. The constructors set the duration (default 4000 when not positive), the
 * bounds and the source. onSizeChanged fits the image into the viewport by fit mode and optionally
 * sets up a 1.05x zoom between two rects. Speed is kept as a hundredths value in native slot 19
 * and shortens or lengthens getLength. Parcel reading and writing put the inherited fields first
 * and then the slot-0 bytes, so the two must stay in the same order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.Arrays;

/**
 * 图片单元
 */
public class ImageObject extends com.alvaza.internal.editor.modal.VisualM {

    /**
     * Packs the int little-endian, so 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     */
    private byte[] intToBytes(int value) {
        byte[] bb = new byte[4];
        bb[0] = (byte) (value & 0xff);
        bb[1] = (byte) (value >> 8 & 0xff);
        bb[2] = (byte) (value >> 16 & 0xff);
        bb[3] = (byte) (value >> 24 & 0xff);
        return bb;
    }

    public ImageObject() {
        super();
    }

    public ImageObject(ImageObject other) {
        super(other);
    }

    /**
     * 图片单元构造方法
     *
     * @param sourcePath  图片的路径
     * @param duration    默认停留时长
     * @param boundWidth  边界宽度
     * @param boundHeight 边界高度
     */
    public ImageObject(String sourcePath, int duration, int boundWidth,
                       int boundHeight) {
        this(duration);
        setWidth(boundWidth);
        setHeight(boundHeight);
        setSourcePath(sourcePath);
        setAnimationType(AnimationType.STATIC);
    }

    public ImageObject(int duration) {
        this();
        // A zero or negative duration falls back to 4000.
        setDuration(duration > 0 ? duration : 4000);
    }

    public ImageObject(int duration, int boundWidth, int boundHeight) {
        // The null first argument selects the byte[] constructor, so the item starts without RGBA
        // data.
        this(duration, null, boundWidth, boundHeight);
    }


    public ImageObject(int duration, final byte[] rgba, int width, int height) {
        this();
        setWidth(width);
        setHeight(height);
        init(duration, rgba);
    }

    /**
     * Reused by onSizeChanged as the fitted target rect; it is reset to the full viewport on each
     * call.
     */
    private Rect rect = new Rect();

    @Override
    public M copy() {
        ImageObject output = new ImageObject(this);
        return output;
    }


    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void setDuration(int duration) {
        super.setDuration(duration);
    }

    @Override
    public void onSizeChanged(int width, int height, EnhanceVideoEditor processor) {
        rect.set(0, 0, width, height);
        boolean mapped = false;
        // Fit mode 0 leaves rect at the full viewport and skips onRectMapped. Any other mode marks
        // the rect as mapped even when the quantized ratios match and rect stays full.
        float ratioImage = getAspectRatio();
        int fitMode = getFitMode();
        if (fitMode != 0) {// 0未设置
            if (M.quantize(ratioImage) != M.quantize(width / (float) height)) {
                switch (fitMode) {
                    case 2:
                        // Mode 2 hands the fitting to fitRect; every other non-zero mode
                        // letterboxes below.
                        fitRect(ratioImage, width, height, rect);
                        break;
                    default:
                        // Letterbox example: an image ratio of 1.0 in 1920x1080 gives fitWidth
                        // 1080 and left 420, right 1500. A ratio of 2.0 in 1000x1000 gives
                        // fitWidth 2000, which is wider than the viewport, so fitHeight is 500
                        // with top 250 and bottom 750.
                        int fitWidth = Math.round(ratioImage * height);
                        if (width >= fitWidth) {
                            rect.left = (width - fitWidth) / 2;
                            rect.right = rect.left + fitWidth;
                            rect.top = 0;
                            rect.bottom = height;
                        } else {
                            int fitHeight = (int) (width / ratioImage);
                            rect.left = 0;
                            rect.right = width;
                            rect.top = (height - fitHeight) / 2;
                            rect.bottom = rect.top + fitHeight;
                        }
                        break;
                }
            }
            mapped = true;
        }
        if (mapped) {
            onRectMapped(rect, null);
        }
        // Both zoom modes scale rect by 1.05 around the viewport centre. For a 1000x1000 rect that
        // gives -25..1025. ZOOM_OUT maps the base rect to the enlarged one, and ZOOM_IN maps the
        // enlarged one back to the base.
        if (getAnimationType() == VisualM.AnimationType.ZOOM_OUT) {
            RectF b = new RectF(rect);
            RectF d = new RectF();
            matrix.reset();
            matrix.setScale(1.05f, 1.05f, width / 2f, height / 2f);
            matrix.mapRect(d, b);
            onRectFMapped(b, d);
        } else if (getAnimationType() == VisualM.AnimationType.ZOOM_IN) {
            RectF b = new RectF(rect);
            RectF d = new RectF();
            matrix.reset();
            matrix.setScale(1.05f, 1.05f, width / 2f, height / 2f);
            matrix.mapRect(d, b);
            onRectFMapped(d, b);
        }
        super.onSizeChanged(width, height, processor);
    }

    @Override
    public void readFields(Parcel in) {
        super.readFields(in);
        // Must read the same fields in the same order as writeToParcel: inherited fields first,
        // then the slot-0 bytes.
        native_setData(0, in.createByteArray());
    }

    /**
     * 获取变速值
     */
    public float getSpeed() {
        // Only the low 16 bits of slot 19 are used, as hundredths: a stored 150 reads as 1.5.
        return (0xffffL & native_getLong(19)) / 100f;
    }

    /**
     * 设置变速值！范围[0.1,100];
     */
    public boolean setSpeed(float speed) {
        // Out-of-range values return false and leave the speed unchanged. In range, the value is
        // stored truncated to hundredths; 100 becomes 10000, which fits the 16 bits getSpeed
        // reads.
        if (speed >= 0.1 && speed <= 100) {
            native_setData(19, (long) (speed * 100));
            return true;
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * 镜像翻转
     */
    public void setMirrored(boolean mirror) {
        if (mirror) {
            addFlags(8L);
        } else {
            removeFlags(8L);
        }
    }

    /**
     * 获取图片当前变速后的长度
     *
     * @param baseDuration true为返回原时长，false为返回当前变速后时长
     * @return int 变速后时长
     */
    @Override
    public int getLength(boolean baseDuration) {
        // A speed of 0 (unset) keeps the unscaled length. Otherwise a base length of 4000 at speed
        // 2.0 gives 2000.
        return !baseDuration && getSpeed() != 0 ? (int) (super.getLength(false) / getSpeed())
                : super.getLength(baseDuration);
    }


    /**
     * 输入字节(Integer类型)生成图片单元
     *
     * @param data 字节
     */
    public ImageObject setDataFromInt(int data) {
        byte[] bytes = intToBytes(data);
        return setData(bytes, 1, 1);
    }


    /**
     * 输入字节(RGBA格式)
     */
    public ImageObject setData(final byte[] rgba, int width, int height) {
        // Identical bytes are a no-op with no notification. New bytes clear the source path,
        // update the size, store the data and post change 2.
        if (!Arrays.equals(native_getByteArray(0), rgba)) {
            setSourcePath((String) null);
            setWidth(width);
            setHeight(height);
            native_setData(0, rgba);
            notifier.post(2L);
        }
        return this;
    }

    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {

        public ImageObject createFromParcel(Parcel in) {
            // Built with the no-arg constructor, then filled by readFields.
            ImageObject l = new ImageObject();
            l.readFields(in);
            return l;
        }

        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }

    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByteArray(native_getByteArray(0));
    }

}
