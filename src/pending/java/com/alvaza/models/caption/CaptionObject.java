/*
 * Holds the full description of one caption (text, styling, gradient outline settings, frame-based
 * background effect, timing and placement) and passes part of it on to a list of child
 * CaptionLiteObject entries. The timing, animation and show-rect setters push their values to the
 * children already in that list, and the first child's rect is read back as the caption's current
 * show rect. copy() and the copy constructor duplicate geometry and child captions but reuse the
 * animation and frame elements. Instances cross a Parcel in a tagged, versioned layout that the
 * Parcel constructor reads back in exactly the order writeToParcel wrote it. toNew() maps the
 * state onto the caption class of the core media model.
 */
package com.alvaza.models.caption;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.alvaza.models.AnimationObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 字幕对象描述信息，可通过{@link #setTextColor(int)}方法来改变字幕颜色；通过{@link #setFontByFilePath(String)}
 * 方法设置字体; 通过{@link #setBold(boolean)}方法设置是否加粗显示等一系列属性。<br/>
 * <br/>
 * <b>如何使用字幕：</b>
 * <ol>
 * <li>通过{@link #setAnimList(List)}方法设置动画效果。</li>
 * <li>通过{@link #setText(String)}设置字幕内容。</li>
 * <li>通过{@link #setParentSize(int, int)}方法设置显示父容器的大小</li>
 * <li>通过{@link #setNewPreviewSize(int, int)}方法设置新预览框大小</li>
 * <li>通过{@link #setFontByFilePath(String)}方法设置字幕的字体</li>
 * <li>通过{@link #setFlower(int[], float[], Bitmap, int, int, boolean, boolean,
 * int, int, int, float[])}方法设置描边效果</li>
 * </ol>
 **/

@Keep
public class CaptionObject implements Parcelable {
    /**
     * 左对齐
     */
    public static final int TEXT_ALIGNMENT_LEFT = 0;
    /**
     * 中间对齐
     */
    public static final int TEXT_ALIGNMENT_CENTER = 1;
    /**
     * 右对齐
     */
    public static final int TEXT_ALIGNMENT_RIGHT = 2;

    /**
     * 最大缩放比
     */
    public static final float MAX_SCALE = 10.8F;
    /**
     * 最小缩放比
     */
    public static final float MIN_SCALE = 0.35F;
    /**
     * Written as the first string of every parcel. The Parcel constructor compares the first
     * string it reads against this value to decide whether a version number and versioned block
     * follow, or whether the data starts directly with the timeline fields.
     */
    private static final String VER_TAG = "191224CaptionObj";
    private static final String TAG = "CaptionObject";
    /**
     * 版本
     */
    private static final int VER = 6;

    /**
     * <p>
     * 字幕类型.
     */
    public enum CaptionType {
        /**
         * 普通字幕.
         */
        sub,
        /**
         * 特殊字幕.<br/>
         */
        special
    }

    /**
     * Parcelable factory. createFromParcel hands off to the Parcel constructor, which must consume
     * values in the same order that writeToParcel produced them.
     */
    public static final Creator<CaptionObject> CREATOR = new Creator<CaptionObject>() {
        @Override
        public CaptionObject createFromParcel(Parcel in) {
            // The constructor detects the tagged layout itself, so any parcel written by
            // writeToParcel can be passed in here unchanged.
            return new CaptionObject(in);
        }

        @Override
        public CaptionObject[] newArray(int size) {
            return new CaptionObject[size];
        }
    };
    /**
     * Vertex list set by updatePointFList and kept there by reference. Both copy paths rebuild
     * each PointF, and toNew passes the list on as the corner points.
     */
    private List<PointF> mBackupListPointF = null;
    /**
     * Defaults to sub but can become null through setCaptionType(null) or a parcel ordinal of -1.
     * The writer and the copy constructor both encode null as -1.
     */
    private CaptionType mCaptionType = CaptionType.sub;
    /**
     * Starts at (1, 1) and is changed in place by setParentSize. getParentSize hands out a copy,
     * so callers cannot alter this instance through the result.
     */
    private Point parentSize = new Point(1, 1);
    private boolean mIsEdit = false;
    /**
     * Caption rect inside the video, overwritten in place by updateDisplayRectF, which skips null
     * and empty rects. getCaptionDisplayRectF returns a copy.
     */
    private RectF mDisplayRectF = new RectF();

    /**
     * Scale relative to the original caption. setShowRectF only stores values within [MIN_SCALE,
     * MAX_SCALE], while setScale and setFrameArray write it without that check.
     */
    private float mScale = 1.0f;
    /**
     * Default show area as fractions of the container. setFrameArray replaces it with a copy of
     * the display rect it receives, and toNew hands this same instance out as both show rects.
     */
    private RectF mShowRectF = new RectF(0.3f, 0.3f, 0.6f, 0.7f);
    /**
     * Style ratio written by updateStyleDisf. The deprecated setFrameArray overload feeds it back
     * in, so it also becomes mScale there.
     */
    private float mStyleDisf = 1.0f;
    // 默认显示区域按 640 基准换算
    private Rect mShowRect = new Rect((int) (mShowRectF.left * 640.0f), (int) (mShowRectF.top * 640.0f),
            (int) (mShowRectF.right * 640.0f), (int) (mShowRectF.bottom * 640.0f));

    /**
     * Child captions. setImageAnim targets index 0, setTextAnim targets the last index once there
     * are at least two, and getShowRectF reads index 0.
     */
    private ArrayList<CaptionLiteObject> list = new ArrayList<>();
    private boolean mFlower = false;
    private boolean mBlurMask = false;
    private boolean mBackground = false;
    /**
     * Kept within TEXT_ALIGNMENT_LEFT..TEXT_ALIGNMENT_RIGHT by setTextAlignment. getAlignment maps
     * it to a Layout alignment.
     */
    private int mTextAlign = TEXT_ALIGNMENT_CENTER;
    private boolean mIsShadow = false;
    private boolean mBold = false;
    private boolean mItalic = false;
    private int mTextColor = Color.WHITE;
    private int mTextColorAlpha = 255;
    private int mTextStrokeAlpha = 255;
    private float mTextStrokeWidth = 2f;
    private int mStrokeColor = 0;
    private int mShadowColor = 0;
    private float mShadowWidth = 2f;
    private int mBGColor = 0;
    private boolean bAutoWrap = true;
    private float mFontSize = 14f;
    private RectF mTextRectF = new RectF(0.01f, 0.01f, 0.99f, 0.99f);

    /**
     * Still parceled through writeSparseArray, because transient only affects Java serialization.
     * Both copy paths re-key its entries 0..n-1 by index, and setFrameArray does not touch it.
     */
    @Deprecated
    private transient SparseArray<FrameInfo> frameArray = new SparseArray<>();

    /**
     * Frames stored by setFrameArray in the key order of the SparseArray it receives. The first
     * entry's path becomes mBgPath, and copies reuse the same FrameInfo objects.
     */
    private ArrayList<FrameInfo> frameList = new ArrayList<>();
    /**
     * Time ranges handed to setFrameArray, cleared and refilled on each accepted call. Written
     * with writeList and read back into a fresh list.
     */
    private ArrayList<TimeArray> timeArrays = new ArrayList<>();

    private boolean lashen = false;
    private boolean onlyone = false;

    /**
     * Relative center, so (0.5, 0.5) is the middle. getCenter returns this live instance, and
     * toNew shares it, so changes made through either reach this caption.
     */
    private PointF mCenterPointF = new PointF(0.5f, 0.5f);

    @Deprecated
    private transient Rect mTextRect = new Rect();
    @Deprecated
    private transient Rect mNinePitch = new Rect(1, 1, 2, 2);
    private RectF mNinePitchF = new RectF(0.1f, 0.1f, 0.99f, 0.99f);

    private String mBgPath = null;

    @Deprecated
    private transient int pid = 0;

    private boolean isMoved = false;

    /**
     * Pixel center derived in setCenter from the word layout size multiplied by the relative
     * center, truncated to int.
     */
    private Point mImageCenterPoint = new Point();
    private boolean isApplyEd = false;

    private int mBgColor;
    private int mBgStrokeColor;

    /**
     * Runtime binding set by bindInternalObject. It is neither parceled nor copied, so it is null
     * after a parcel round trip or a copy.
     */
    private transient Object mBindInternalObject;

    /**
     * Caller-owned attachment from setTag. It is neither parceled nor copied.
     */
    private transient Object mTag;
    /**
     * Preview size from setNewPreviewSize. copy() carries it, but it is not part of the parcel
     * layout.
     */
    private int mOutVideoWidth;
    private int mOutVideoHeight;

    /**
     * Together with the fields up to mOutermostColor, this is filled as a unit by the
     * eleven-argument setFlower. Of these values, the parcel carries the gradient colors and
     * positions, the center and outermost colors, and the bitmap.
     */
    private float[] mBgDistance;

    private int mBgNum;
    private int[] mFlowerTextColor;
    private float[] mPosition;
    /**
     * Travels through the parcel as PNG bytes and is decoded again on read.
     */
    private Bitmap mBitmap;
    private int mCenterColor;
    private int mOutermostColor;
    private List<AnimationObject> mAnimationObjectList;
    /**
     * Times in seconds, pushed to the children by setTimelineRange. toNew converts them to whole
     * milliseconds.
     */
    private float mStartTimeline;
    private float mEndTimeline;
    /**
     * Stored as copies made with the CaptionAnimation copy constructor, while the children receive
     * the caller's own instance.
     */
    private CaptionAnimation mTextAnim;
    private CaptionAnimation mImageAnim;
    private String mText;
    private String mFontPath;
    private int type;
    private float mRotateCaption;
    @Deprecated
    private transient int mTextHeight;
    @Deprecated
    private float mScaleCaption;
    /**
     * Set by setText(CharSequence) and cleared by setText(String). It is not parceled, so only the
     * plain mText survives a round trip.
     */
    private transient CharSequence mCharSequence;

    /**
     * Relies entirely on the field defaults: white centered text of size 14, sub type, center
     * (0.5, 0.5), no children.
     */
    public CaptionObject() {
    }

    /**
     * 根据已有字幕对象创建新对象
     *
     * @param source 源字幕对象
     */
    public CaptionObject(CaptionObject source) {
        // A null source leaves every field at its default, which is the same result as the
        // no-argument constructor.
        if (source != null) {
            // Only a non-empty source list is duplicated, so an empty one leaves this field null.
            // The new list holds the same AnimationObject elements.
            if (source.mAnimationObjectList != null && source.mAnimationObjectList.size() > 0) {
                this.mAnimationObjectList = new ArrayList<>();
                this.mAnimationObjectList.addAll(source.mAnimationObjectList);
            }
            this.bAutoWrap = source.bAutoWrap;
            this.isMoved = source.isMoved;
            // The child list is still empty at this point, so these calls only store copies of the
            // animations. The children get theirs from the copied children further down.
            setTextAnim(source.mTextAnim);
            setImageAnim(source.mImageAnim);
            this.mStartTimeline = source.mStartTimeline;
            this.mEndTimeline = source.mEndTimeline;
            // Type carried across by ordinal, so null maps to -1 and back to null.
            int ordinal = source.mCaptionType != null ? source.mCaptionType.ordinal() : -1;
            this.mCaptionType = ordinal != -1 ? CaptionType.values()[ordinal] : null;
            this.mScale = source.mScale;
            // Copied into this object's own rect instead of sharing the source instance, so later
            // edits on either object stay separate.
            if (source.mShowRectF != null) {
                this.mShowRectF.set(source.mShowRectF);
            }
            if (source.mShowRect != null) {
                this.mShowRect.set(source.mShowRect);
            }
            this.mText = source.mText;
            this.mTextAlign = source.mTextAlign;
            this.mIsShadow = source.mIsShadow;
            this.mBold = source.mBold;
            this.mItalic = source.mItalic;
            this.mTextColor = source.mTextColor;
            this.mTextColorAlpha = source.mTextColorAlpha;
            this.mTextStrokeAlpha = source.mTextStrokeAlpha;
            this.mTextStrokeWidth = source.mTextStrokeWidth;
            this.mStrokeColor = source.mStrokeColor;
            this.mFontSize = source.mFontSize;
            this.mFontPath = source.mFontPath;
            this.mTextRectF = new RectF(source.mTextRectF);
            // Rebuilds the deprecated frames keyed 0..n-1 by index, so original keys are not kept:
            // entries at keys 3 and 7 end up at 0 and 1.
            this.frameArray = new SparseArray<>();
            if (source.frameArray != null) {
                int size = source.frameArray.size();
                for (int i = 0; i < size; i++) {
                    this.frameArray.append(i, source.frameArray.valueAt(i));
                }
            }
            // Fresh list holding the source's TimeArray elements.
            this.timeArrays = new ArrayList<>();
            if (source.timeArrays != null) {
                this.timeArrays.addAll(source.timeArrays);
            }
            this.type = source.type;
            this.lashen = source.lashen;
            this.onlyone = source.onlyone;
            if (source.mCenterPointF != null) {
                this.mCenterPointF = new PointF(source.mCenterPointF.x, source.mCenterPointF.y);
            }
            if (source.mTextRect != null) {
                this.mTextRect = new Rect(source.mTextRect);
            }
            this.mTextHeight = source.mTextHeight;
            if (source.mNinePitch != null) {
                this.mNinePitch.set(source.mNinePitch);
            }
            if (source.mNinePitchF != null) {
                this.mNinePitchF.set(source.mNinePitchF);
            }
            this.mBgPath = source.mBgPath;
            this.pid = source.pid;
            this.mScaleCaption = source.mScaleCaption;
            this.mRotateCaption = source.mRotateCaption;
            if (source.mImageCenterPoint != null) {
                this.mImageCenterPoint = new Point(source.mImageCenterPoint);
            }
            if (source.mDisplayRectF != null) {
                this.mDisplayRectF.set(source.mDisplayRectF);
            }
            this.mStyleDisf = source.mStyleDisf;
            this.mCharSequence = source.mCharSequence;
            this.mShadowColor = source.mShadowColor;
            this.mShadowWidth = source.mShadowWidth;
            this.mBGColor = source.mBGColor;
            // Deep copy of the vertices, with each PointF rebuilt, so moving a point on one object
            // leaves the other unchanged.
            if (source.mBackupListPointF != null) {
                int size = source.mBackupListPointF.size();
                this.mBackupListPointF = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    PointF pointF = source.mBackupListPointF.get(i);
                    this.mBackupListPointF.add(new PointF(pointF.x, pointF.y));
                }
            }
            // Flower state is rebuilt through setFlower, which also sets mFlower. The gradient
            // arrays and bitmap are shared with the source, not cloned.
            if (source.mFlower) {
                setFlower(source.mFlowerTextColor, source.mPosition, source.mBitmap,
                        source.mCenterColor, source.mOutermostColor, source.mBlurMask, source.mBackground,
                        source.mBgColor, source.mBgStrokeColor, source.mBgNum, source.mBgDistance);
            }
            this.isApplyEd = source.isApplyEd;
            // Each child is duplicated with its own copy(), so edits to a child here do not reach
            // the source's children.
            if (this.list != null && source.list != null) {
                this.list.clear();
                for (int i = 0; i < source.list.size(); i++) {
                    this.list.add(source.list.get(i).copy());
                }
            }
            // The list is new, but its FrameInfo entries are the same objects as in the source.
            if (source.frameList != null) {
                this.frameList.clear();
                for (int i = 0; i < source.frameList.size(); i++) {
                    this.frameList.add(source.frameList.get(i));
                }
            }
        }
    }

    /**
     * Hands the same list instance to every current child. A child added later does not receive it
     * until this runs again.
     */
    private void applyAnimList(List<AnimationObject> animList) {
        if (animList != null) {
            for (int i = 0; i < list.size(); i++) {
                CaptionLiteObject subObject = list.get(i);
                subObject.setAnimationList(animList);
            }
        }
    }

    /**
     * Replaces the children with up to two non-null ones, in argument order. Two nulls leave the
     * list empty, and with two children the second is the one setTextAnim targets.
     */
    private void addSub(CaptionLiteObject subObject, CaptionLiteObject subObject1) {
        list.clear();
        if (subObject != null) {
            list.add(subObject);
        }
        if (subObject1 != null) {
            list.add(subObject1);
        }
    }


    private float getFontSize() {
        return mFontSize;
    }

    /**
     * Identity-based id, since hashCode is not overridden here, so two copies never share an id.
     */
    private int getId() {
        return this.hashCode();
    }

    /**
     * LEFT maps to ALIGN_NORMAL and RIGHT to ALIGN_OPPOSITE. Every other value, including CENTER,
     * stays ALIGN_CENTER.
     */
    private Layout.Alignment getAlignment() {
        Layout.Alignment mAlignment = Layout.Alignment.ALIGN_CENTER;
        if (mTextAlign == TEXT_ALIGNMENT_LEFT) {
            mAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (mTextAlign == TEXT_ALIGNMENT_RIGHT) {
            mAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return mAlignment;
    }

    private int getWordLayoutHeight() {
        return 0;
    }

    private int getWordLayoutWidth() {
        return 0;
    }

    /**
     * Null yields null; otherwise BitmapFactory decodes the whole array.
     */
    private Bitmap getBitmapFromArrayBytes(byte[] bytes) {
        if (bytes == null) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * PNG is lossless, so the quality argument of 0 is ignored. A null bitmap yields an empty
     * array rather than null.
     */
    private byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 内部使用。绑定内部对象
     *
     * @param obj 对象
     */
    public void bindInternalObject(Object obj) {
        this.mBindInternalObject = obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将当前的CaptionObject对象重新复制一个新对象
     *
     * @return 复制好的新对象
     */
    public CaptionObject copy() {
        // Starts from defaults and overwrites a chosen set of fields. Rects and points are new
        // instances, child captions are deep-copied, and frames, time arrays and animation objects
        // are shared element by element.
        CaptionObject subObject = new CaptionObject();

        subObject.frameList.addAll(this.frameList);
        subObject.isApplyEd = isApplyEd;
        if (mAnimationObjectList != null && mAnimationObjectList.size() > 0) {
            subObject.mAnimationObjectList = new ArrayList<>();
            subObject.mAnimationObjectList.addAll(mAnimationObjectList);
        }
        subObject.bAutoWrap = this.bAutoWrap;
        subObject.mBGColor = this.mBGColor;
        subObject.mShadowColor = this.mShadowColor;
        subObject.mShadowWidth = this.mShadowWidth;
        subObject.mStrokeColor = this.mStrokeColor;
        subObject.mStartTimeline = this.mStartTimeline;
        subObject.mEndTimeline = this.mEndTimeline;
        subObject.mScale = this.mScale;
        subObject.mOutVideoWidth = this.mOutVideoWidth;
        subObject.mOutVideoHeight = this.mOutVideoHeight;
        subObject.mDisplayRectF = new RectF(mDisplayRectF);
        subObject.mShowRect = new Rect(this.mShowRect);
        // Same re-keying as in the copy constructor: frames land at keys 0..n-1 in index order.
        if (this.frameArray != null) {
            int size = frameArray.size();
            for (int i = 0; i < size; i++) {
                subObject.frameArray.append(i, this.frameArray.valueAt(i));
            }

        }
        subObject.timeArrays.addAll(this.timeArrays);
        subObject.mCenterPointF = new PointF(this.mCenterPointF.x, this.mCenterPointF.y);
        subObject.parentSize = new Point(this.parentSize);
        subObject.mCharSequence = this.mCharSequence;
        subObject.mText = mText;
        subObject.mBgPath = this.mBgPath;
        subObject.mCaptionType = this.mCaptionType;
        // Each child is duplicated via its own copy().
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                subObject.list.add(list.get(i).copy());
            }
        }
        if (mBackupListPointF != null) {
            int size = this.mBackupListPointF.size();
            subObject.mBackupListPointF = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                PointF pointF = mBackupListPointF.get(i);
                subObject.mBackupListPointF.add(new PointF(pointF.x, pointF.y));
            }
        }
        // Rebuilt through setFlower only when flower mode is on, which also sets mFlower on the
        // copy.
        if (mFlower) {
            subObject.setFlower(mFlowerTextColor, mPosition, mBitmap,
                    mCenterColor, mOutermostColor, mBlurMask, mBackground,
                    mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
        }
        return subObject;
    }

    /**
     * 获取当前字幕的动画列表
     *
     * @return 动画效果列表。参照{@link #setAnimList(List)}
     * @see #setAnimList(List)
     */
    public List<AnimationObject> getAnimationObjectList() {
        return mAnimationObjectList;
    }

    /**
     * 获取背景色
     *
     * @return 背景颜色
     */
    public int getBackground() {
        return mBGColor;
    }

    /**
     * 内部使用。获取内部绑定对象
     *
     * @return 内部对象
     */
    public Object getBindInternalObject() {
        return mBindInternalObject;
    }

    /**
     * 获取是否是加粗文字
     *
     * @return 是否是加粗文字
     */
    public boolean getBold() {
        return mBold;
    }


    /**
     * 获取字幕在视频中的显示尺寸和位置
     *
     * @return 位置和大小
     */
    public RectF getCaptionDisplayRectF() {
        // Copy, so callers cannot move the caption by editing the result.
        return new RectF(this.mDisplayRectF);
    }

    /**
     * 获取字幕类型
     *
     * @return 字幕类型
     */
    public CaptionType getCaptionType() {
        return mCaptionType;
    }

    /**
     * 获取中心位置
     *
     * @return 中心位置
     */
    public PointF getCenter() {
        return mCenterPointF;
    }

    /**
     * 获取字体路径
     *
     * @return 字体路径
     */
    public String getFontFilePath() {
        return mFontPath;
    }

    /**
     * 获取字符是否是斜体
     *
     * @return 是否为斜体
     */
    public boolean getItalic() {
        return mItalic;
    }

    /**
     * 获取子字幕对象列表
     *
     * @return the list
     */
    public ArrayList<CaptionLiteObject> getList() {
        return list;
    }

    /**
     * 获取文字顶点
     *
     * @return the list point
     */
    public List<PointF> getListPoint() {
        return mBackupListPointF;
    }

    /**
     * 获取父容器大小
     *
     * @return 父容器大小
     */
    public Point getParentSize() {
        // Copy, and null only if parentSize was read back as null from a parcel.
        return parentSize != null ? new Point(parentSize) : null;
    }

    /**
     * 获取当前字幕的旋转角度
     *
     * @return 当前字幕的旋转角度
     */
    public float getRotateCaption() {
        return mRotateCaption;
    }

    /**
     * 获取相对于字幕的初始缩放值
     *
     * @return 相对于字幕的初始缩放值
     */
    public float getScale() {
        return mScale;
    }

    /**
     * 获取是否是阴影
     *
     * @return 是否是阴影
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean getShadow() {
        return this.mIsShadow;
    }

    /**
     * 获取阴影颜色
     *
     * @return 阴影颜色
     */
    public int getShadowColor() {
        return mShadowColor;
    }

    /**
     * 获取阴影宽度
     *
     * @return 阴影宽度
     */
    public float getShadowWidth() {
        return mShadowWidth;
    }

    /**
     * 获取字幕的显示区域
     *
     * @return 显示区域
     */
    public RectF getShowRectF() {
        // With children present, this is the first child's rect; otherwise it is a copy of the
        // display rect. setShowRectF uses it as the old size when it computes the new scale.
        return (list != null && list.size() > 0) ? list.get(0).getShowRectF() : getCaptionDisplayRectF();
    }

    /**
     * 获取字幕描边颜色
     *
     * @return 字幕描边颜色
     */
    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * 获取附加对象。
     *
     * @return 附加对象
     * @see #setTag(Object)
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * 获取字幕文字内容
     *
     * @return 字幕文字内容
     * @see #setText(String)
     */
    public String getText() {
        return mText;
    }

    /**
     * 获取字幕文字对齐方式
     *
     * @return 字幕文字对齐方式
     */
    public int getTextAlignment() {
        return mTextAlign;
    }

    /**
     * 获取文字颜色
     *
     * @return 文字颜色
     */
    public int getTextColor() {
        return mTextColor;
    }

    /**
     * 获取字幕text透明值
     *
     * @return the text color alpha
     */
    public int getTextColorAlpha() {
        return mTextColorAlpha;
    }

    /**
     * 获取字幕描边透明值
     *
     * @return the text stroke alpha
     */
    public int getTextStrokeAlpha() {
        return mTextStrokeAlpha;
    }

    /**
     * 获取描边宽度
     *
     * @return 描边宽度
     */
    public float getTextStrokeWidth() {
        return mTextStrokeWidth;
    }

    /**
     * 获取字幕在视频中显示的末尾时刻
     *
     * @return 显示末尾时刻，单位秒
     */
    public float getTimelineEnd() {
        return mEndTimeline;
    }

    /**
     * 获取字幕在视频中显示的起始时刻
     *
     * @return 显示起始时刻，单位秒
     */
    public float getTimelineStart() {
        return mStartTimeline;
    }

    /**
     * 获取字幕是否在编辑模式中
     *
     * @return true, 在编辑模式中; false，不在编辑模式中
     */
    public boolean isEdit() {
        return this.mIsEdit;
    }

    /**
     * 设置当前中心位置的偏移位置
     *
     * @param offsetX 偏移量X(水平方向)
     * @param offsetY 偏移量Y(垂直方向)
     */
    public void offSetCenter(float offsetX, float offsetY) {
        // Zero offsets return early. Otherwise the offsets are added in the same relative units as
        // the center, so (0.5, 0.5) offset by (0.1, -0.2) becomes (0.6, 0.3).
        if (0 == offsetX && 0 == offsetY) {
            return;
        }
        mCenterPointF.offset(offsetX, offsetY);
    }

    /**
     * 设置当前字幕的旋转角
     *
     * @param angle 旋转角
     */
    public void rotateCaption(float angle) {
        // Only stored here. The children receive it, negated and rounded, the next time
        // setShowRectF succeeds.
        this.mRotateCaption = angle;
    }

    /**
     * 设置字幕动画列表，并应用到各子字幕对象
     *
     * @param mAnimList 字幕动效列表，{@link AnimationObject}描述对象
     * @see AnimationObject
     */
    public void setAnimList(List<AnimationObject> mAnimList) {
        // Null becomes a fresh empty list, so the getter returns non-null afterwards. A non-null
        // argument is kept by reference, so later changes the caller makes to it show up here.
        if (mAnimList == null) {
            mAnimationObjectList = new ArrayList<>();
        } else {
            mAnimationObjectList = mAnimList;
        }
        applyAnimList(mAnimationObjectList);
    }

    /**
     * 设定字幕是否自动换行
     *
     * @param bAutoWrap 是否自动换行
     */
    public void setAutoWrap(boolean bAutoWrap) {
        this.bAutoWrap = bAutoWrap;
    }

    /**
     * 设置字幕背景色
     *
     * @param mBackGroundColor 字幕背景色
     */
    public void setBackground(int mBackGroundColor) {
        this.mBGColor = mBackGroundColor;
    }

    /**
     * 设置是否是加粗字体
     *
     * @param mBold 是否是加粗字体
     */
    public void setBold(boolean mBold) {
        this.mBold = mBold;
    }

    /**
     * 设置字幕类型
     */
    public void setCaptionType(CaptionType captionType) {
        this.mCaptionType = captionType;
    }

    /**
     * 设置字幕中心位置
     *
     * @param center 如(0.1,0.1)
     */
    public void setCenter(PointF center) {
        if (null == center) {
            return;
        }
        // Pixel center is the word layout size times the relative center, truncated.
        // mImageCenterPoint is only written when the result differs.
        int centerX = (int) (getWordLayoutWidth() * center.x);
        int centerY = (int) (getWordLayoutHeight() * center.y);
        this.mCenterPointF.set(center);
        if (!mImageCenterPoint.equals(centerX, centerY)) {
            this.mImageCenterPoint.set(centerX, centerY);
        }
    }

    /**
     * 设置是否使用描边样式
     *
     * @param mFlower 是否使用描边样式
     */
    public void setFlower(boolean mFlower) {
        // Only flips the flag. Gradient data stored earlier is kept and used again when the flag
        // is turned back on.
        this.mFlower = mFlower;

    }

    /**
     * 设置描边色
     *
     * @param color 描边色
     */
    public void setFlowerColor(int color) {
        // Ignored unless flower mode is on. It produces a two-stop gradient with the same color at
        // positions 0 and 1, which draws as a solid color.
        if (mFlower) {
            mFlowerTextColor = new int[]{color, color};
            mPosition = new float[]{0.0f, 1.0f};
        }

    }

    /**
     * 设置描边样式.<br/>
     *
     * @param mFlowerTextColor   渐变色
     * @param mPosition          渐变位置
     * @param mBitmap            雾化
     * @param mCenterColor       雾化中间色
     * @param mOutermostColor    雾化最外面色
     * @param mBlurMask          是否雾化
     * @param mBackground        是否有背景
     * @param mBgColor           背景色
     * @param mBgStrokeColor     描边色
     * @param mBgNum             描边粗细
     * @param mBgDistance        设置描边间距
     * @see #setFontByFilePath(String)
     * @see #setTextAnim(CaptionAnimation)
     * @see #setImageAnim(CaptionAnimation)
     */
    public void setFlower(int[] mFlowerTextColor, float[] mPosition, Bitmap mBitmap, int mCenterColor, int mOutermostColor, boolean mBlurMask,
                          boolean mBackground, int mBgColor, int mBgStrokeColor, int mBgNum, float[] mBgDistance) {
        // Every call turns flower mode on. The arrays and bitmap are kept by reference.
        this.mFlower = true;
        this.mBitmap = mBitmap;
        this.mFlowerTextColor = mFlowerTextColor;
        this.mPosition = mPosition;
        this.mCenterColor = mCenterColor;
        this.mOutermostColor = mOutermostColor;
        this.mBlurMask = mBlurMask;
        this.mBackground = mBackground;
        this.mBgColor = mBgColor;
        this.mBgStrokeColor = mBgStrokeColor;
        this.mBgNum = mBgNum;
        this.mBgDistance = mBgDistance;
    }

    /**
     * 设置字幕字体路径
     *
     * @param fontFilePath 字体路径
     */
    public void setFontByFilePath(String fontFilePath) {
        this.mFontPath = fontFilePath;
    }

    /**
     * 设置特效帧信息
     *
     * @param type         the type
     * @param displayRectF the display rect f
     * @param textRectF    the text rect f
     * @param frames       the frames
     * @param times        the times
     * @param lashen       the lashen
     * @param ninePitchF   the nine pitch f
     * @param onlyone      the onlyone
     */
    @Deprecated
    public void setFrameArray(int type, RectF displayRectF, RectF textRectF, SparseArray<FrameInfo> frames, ArrayList<TimeArray> times,
                              boolean lashen, RectF ninePitchF, boolean onlyone) {
        // Passes the current mStyleDisf through, which the full overload then also writes into
        // mScale.
        setFrameArray(type, displayRectF, textRectF, frames, times, lashen, ninePitchF, onlyone, mStyleDisf);
    }

    /**
     * 设置字幕图片的动画效果，作用于第一个子字幕对象
     *
     * @param captionAnimation 动作效果
     * @see #setAnimList(List)
     * @see #setTextAnim(CaptionAnimation)
     */
    public void setImageAnim(CaptionAnimation captionAnimation) {
        // Stores a copy and gives index 0 the caller's instance. With no children, only the copy
        // is kept.
        mImageAnim = captionAnimation != null ? new CaptionAnimation(captionAnimation) : null;
        if (list.size() >= 1) {
            list.get(0).setCaptionAnimation(captionAnimation);
        }
    }


    /**
     * 设置字幕字体是否是斜体
     *
     * @param mItalic 是否为斜体
     */
    public void setItalic(boolean mItalic) {
        this.mItalic = mItalic;
    }

    /**
     * 设置预览宽高
     *
     * @param srcWidth  宽度
     * @param srcHeight 高度
     */
    public void setNewPreviewSize(int srcWidth, int srcHeight) {
        mOutVideoWidth = srcWidth;
        mOutVideoHeight = srcHeight;
    }

    /**
     * 设置字幕父容器的宽高
     *
     * @param width  父容器宽度
     * @param height 父容器高度
     */
    public void setParentSize(int width, int height) {
        // Updated in place, so copies made earlier keep their own size.
        this.parentSize.set(width, height);
    }

    /**
     * 设定相对于原字幕的缩放比
     *
     * @param scale 比例
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * 设置是否阴影
     *
     * @param shadow 是否显示阴影
     */
    public void setShadow(boolean shadow) {
        this.mIsShadow = shadow;
    }

    /**
     * 设置阴影颜色
     *
     * @param color 阴影颜色
     */
    public void setShadowColor(int color) {
        this.mShadowColor = color;
    }

    /**
     * 设置阴影宽度，最大为20
     *
     * @param shadowWidth 阴影宽度
     */
    public void setShadowWidth(float shadowWidth) {
        // Capped from above only, so 35 becomes 20 while negative values pass through unchanged.
        this.mShadowWidth = Math.min(shadowWidth, 20);
    }

    /**
     * 设置字幕的显示区域
     *
     * @param rect 区域
     */
    public void setShowRectF(RectF rect) {
        // Runs first even if the scale check below fails. In that case the display rect and center
        // move, but the children and the scale keep their old values.
        updateDisplayRectF(rect);
        if (list != null && list.size() > 0) {
            // Because children exist, this reads the first child's previous rect, not the display
            // rect just updated.
            RectF showRectF = getShowRectF();
            // New scale is the current scale times the width ratio. For example, scale 1.0 with
            // the child at width 0.4 and a new rect of width 0.6 gives 1.5.
            float scale = getScale() * (rect.width() / showRectF.width());
            // Written as a negated range test so that NaN is rejected too. A child of zero width
            // gives an infinite or NaN ratio, and either makes this return.
            if (!(scale >= MIN_SCALE && scale <= MAX_SCALE)) {
                return;
            }
            setScale(scale);
            for (CaptionLiteObject caption : list) {
                caption.setShowRectF(rect);
                // Children get the rotation negated and rounded, so 30.6 becomes -31.
                caption.setAngle(-Math.round(mRotateCaption));
            }
        }
    }

    /**
     * 描边颜色
     *
     * @param strokeColor 描边颜色
     */
    public void setStrokeColor(int strokeColor) {
        this.mStrokeColor = strokeColor;
    }

    /**
     * 设置字幕附加对象。
     *
     * @param tag 附加对象
     */
    public void setTag(Object tag) {
        this.mTag = tag;
    }

    /**
     * 设置字幕字符串内容
     *
     * @param strContent 字幕文字内容
     */
    public void setText(String strContent) {
        this.mCharSequence = null;
        // Clears the styled sequence so that only plain text is kept, and turns null into an empty
        // string.
        this.mText = strContent == null ? "" : strContent;
    }

    /**
     * 设置字幕文字对齐方式，可能取值有{@link #TEXT_ALIGNMENT_LEFT},
     * {@link #TEXT_ALIGNMENT_CENTER},{@link #TEXT_ALIGNMENT_RIGHT}
     *
     * @param textAlignment 字幕文字对齐方式，<br/>
     *                      {@link #TEXT_ALIGNMENT_LEFT}左对齐;<br/>
     *                      {@link #TEXT_ALIGNMENT_CENTER}中间对齐;<br/>
     *                      {@link #TEXT_ALIGNMENT_RIGHT}右对齐。
     */
    public void setTextAlignment(int textAlignment) {
        // Clamps into 0..2, so 5 becomes RIGHT and -3 becomes LEFT.
        this.mTextAlign = Math.max(TEXT_ALIGNMENT_LEFT, Math.min(TEXT_ALIGNMENT_RIGHT, textAlignment));
    }

    /**
     * 设置字幕文字的动画效果，有两个及以上子字幕对象时作用于最后一个
     *
     * @see #setAnimList(List)
     * @see #setImageAnim(CaptionAnimation)
     */
    public void setTextAnim(CaptionAnimation captionAnimation) {
        // Stores a copy, but only applies the animation when there are at least two children. With
        // a single child, that child gets only the image animation.
        mTextAnim = captionAnimation != null ? new CaptionAnimation(captionAnimation) : null;
        int count = list.size();
        if (count >= 2) {
            list.get(count - 1).setCaptionAnimation(captionAnimation);
        }
    }

    /**
     * 设置文字颜色
     *
     * @param mTextColor 文字颜色
     */
    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    /**
     * 设置字幕text透明值
     *
     * @param alpha 透明值
     */
    public void setTextColorAlpha(int alpha) {
        mTextColorAlpha = alpha;
    }

    /**
     * 设置字幕描边透明值
     *
     * @param alpha 透明值
     */
    public void setTextStrokeAlpha(int alpha) {
        mTextStrokeAlpha = alpha;
    }

    /**
     * 设置描边文字宽度
     *
     * @param strokeWidth 描边宽度
     */
    public void setTextStrokeWidth(float strokeWidth) {
        this.mTextStrokeWidth = strokeWidth;
    }

    /**
     * 设置字幕在视频中显示的时间
     *
     * @param startTime 指定开始时间，以秒为单位
     * @param endTime   指定结束时间，以秒为单位
     */
    public void setTimelineRange(float startTime, float endTime) {
        // Always updates the end time as well.
        setTimelineRange(startTime, endTime, true);
    }

    /**
     * 转换为新版字幕对象
     *
     * @return 新版字幕对象
     */
    public com.cylerix.core.models.media.CaptionObject toNew() {
        com.cylerix.core.models.media.CaptionObject newCaption = new com.cylerix.core.models.media.CaptionObject();
        newCaption.textColorAlpha = mTextColorAlpha;
        newCaption.textStrokeAlpha = mTextStrokeAlpha;
        newCaption.textColor = mTextColor;
        // Passes references, not copies, so mCenterPointF, mTextRectF, the arrays and the point
        // list are shared between both objects.
        newCaption.centerPoint = mCenterPointF;
        newCaption.textRectF = mTextRectF;
        newCaption.isBlurMask = mBlurMask;
        newCaption.hasBackground = mBackground;
        newCaption.cornerPoints = mBackupListPointF;
        newCaption.bgFillColor = mBGColor;
        newCaption.bgDistance = mBgDistance;
        newCaption.bgPath = mBgPath;
        newCaption.bgStrokeColor = mBgStrokeColor;
        newCaption.bgNum = mBgNum;
        newCaption.isBold = mBold;
        if (mCaptionType != null) {
            // Maps by ordinal, so this only holds while both CaptionType enums declare their
            // values in the same order.
            newCaption.captionType = com.cylerix.core.models.media.CaptionObject.CaptionType.values()[mCaptionType.ordinal()];
        }
        newCaption.centerColor = mCenterColor;
        newCaption.centerPointF = mCenterPointF;
        newCaption.displayRectF = mDisplayRectF;
        // Seconds to milliseconds, truncated: 2.5 gives 2500, and 1.0004 gives 1000.
        newCaption.endTimeline = (long) (mEndTimeline * 1000);
        newCaption.isFlower = mFlower;
        newCaption.flowerTextColor = mFlowerTextColor;
        newCaption.fontPath = mFontPath;
        newCaption.fontSize = mFontSize;
        newCaption.isShadow = mIsShadow;
        newCaption.isItalic = mItalic;
        newCaption.ninePitchF = mNinePitchF;
        newCaption.outermostColor = mOutermostColor;
        newCaption.position = mPosition;
        newCaption.rotateCaption = mRotateCaption;
        newCaption.scale = mScale;
        newCaption.shadowColor = mShadowColor;
        newCaption.shadowWidth = mShadowWidth;
        // The same mShowRectF instance is assigned to both show fields.
        newCaption.showRectF = newCaption.showRect = mShowRectF;
        newCaption.isSingleLine = false;
        newCaption.startTimeline = (long) (mStartTimeline * 1000);
        newCaption.strokeColor = mStrokeColor;
        newCaption.textAlign = mTextAlign;
        newCaption.textStrokeWidth = mTextStrokeWidth;
        newCaption.text = mText;
        newCaption.type = type;
        newCaption.setEditMode(com.cylerix.core.models.media.CaptionObject.MODE_MULTI);
        // The new model receives the image animation, converted by CaptionAnimation.toNew.
        if (mImageAnim != null) {
            newCaption.animation = mImageAnim.toNew();
        }
        // Each AnimationObject is converted into a new list. A null list leaves the target field
        // unset.
        if (mAnimationObjectList != null) {
            List<com.cylerix.core.models.annotation.AnimationObject> newlist = new ArrayList<>();
            for (AnimationObject obj : mAnimationObjectList) {
                newlist.add(obj.toNew());
            }
            newCaption.animationObjectList = newlist;
        }
        return newCaption;
    }


    /**
     * to string
     */
    @Override
    public String toString() {
        return "CaptionObject{" +
                ", hash=" + hashCode() +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                '}';
    }


    /**
     * 设定显示列表并设置显示的起始结束时间
     *
     * @param start           起始时间，以秒为单位
     * @param end             结束时间，以秒为单位
     * @param isSetEndTimeVal 是否设置结束时间
     */
    public void setTimelineRange(float start, float end, boolean isSetEndTimeVal) {
        // Does nothing when nothing changes. For example, with 0..5 stored, the call (0, 8, false)
        // is skipped because the start is equal and the end is not being set.
        if (mStartTimeline != start || (isSetEndTimeVal && mEndTimeline != end)) {
            mStartTimeline = start;
            if (isSetEndTimeVal) {
                mEndTimeline = end;
            }

            // Children receive mEndTimeline, which is still the old end when isSetEndTimeVal is
            // false.
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setTimelineRange(mStartTimeline, mEndTimeline);
                }
            }

        }
    }

    /**
     * 设置字幕字符内容。
     *
     * @param charSequence 需要设置的内容
     */
    public void setText(CharSequence charSequence) {
        // Keeps the styled sequence and mirrors it as a plain string, so null becomes an empty
        // string.
        this.mCharSequence = charSequence;
        if (charSequence != null) {
            this.mText = charSequence.toString();
        } else {
            this.mText = "";
        }
    }

    /**
     * 更新字幕在视频中的位置和大小描述
     *
     * @param displayRectF 字幕显示位置和大小
     */
    public void updateDisplayRectF(RectF displayRectF) {
        // Null and empty rects, where left >= right or top >= bottom, are ignored. Otherwise the
        // center follows the rect, so (0.2, 0.2, 0.6, 0.4) gives a center of (0.4, 0.3).
        if (displayRectF != null && !displayRectF.isEmpty()) {
            mDisplayRectF.set(displayRectF);
            setCenter(new PointF(displayRectF.centerX(), displayRectF.centerY()));

        }
    }


    /**
     * 设置顶点
     *
     * @param listPoint 顶点列表
     */
    public void updatePointFList(List<PointF> listPoint) {
        // Stored by reference, so later edits the caller makes to the list or its points show up
        // here.
        this.mBackupListPointF = listPoint;
    }


    /**
     * 设置特效帧信息
     *
     * @param type         the type
     * @param displayRectF the display rect f
     * @param textRectF    the text rect f
     * @param frames       the frames
     * @param times        the times
     * @param lashen       the lashen
     * @param ninePitchF   the nine pitch f
     * @param onlyone      the onlyone
     * @param styleDisfs   the style disf
     */
    public void setFrameArray(int type, RectF displayRectF, RectF textRectF, SparseArray<FrameInfo> frames,
                              ArrayList<TimeArray> times, boolean lashen, RectF ninePitchF, boolean onlyone, float styleDisfs) {
        // The whole call is silently ignored unless both rects are non-empty and there is at least
        // one frame. When stretching (lashen) is on, a non-empty nine-patch rect is also required.
        if (displayRectF != null && textRectF != null && frames != null
                && !displayRectF.isEmpty() && !textRectF.isEmpty()
                && frames.size() != 0 && (!lashen || (ninePitchF != null && !ninePitchF.isEmpty()))) {
            pid = 0;

            // Both mScale and mStyleDisf take styleDisfs, without the range check that
            // setShowRectF applies.
            this.mScale = styleDisfs;
            updateStyleDisf(styleDisfs);
            this.mShowRectF = new RectF(displayRectF);
            this.type = type;
            this.mTextRectF = new RectF(textRectF);
            this.mNinePitchF = new RectF(ninePitchF);
            // Replaced with a new list rather than cleared.
            frameList = new ArrayList<>();
            if (frames != null) {
                int size = frames.size();
                for (int i = 0; i < size; i++) {
                    frameList.add(frames.valueAt(i));
                }
            }
            // The background path comes from the frame with the lowest key, because valueAt walks
            // the SparseArray in ascending key order.
            if (frameList.size() > 0) {
                mBgPath = frameList.get(0).path;
            }

            // Cleared and refilled, so null times leave it empty.
            if (timeArrays == null) {
                timeArrays = new ArrayList<>();
            } else {
                timeArrays.clear();
            }
            if (times != null) {
                int size = times.size();
                for (int i = 0; i < size; i++) {
                    this.timeArrays.add(times.get(i));
                }
            }

            this.lashen = lashen;
            this.onlyone = onlyone;
        }
    }

    /**
     * 以单个帧路径设置特效帧信息
     *
     * @param type         the type
     * @param displayRectF the display rect f
     * @param textRectF    the text rect f
     * @param framePath    the frame path
     * @param lashen       the lashen
     * @param ninePitchF   the nine pitch f
     * @param onlyone      the onlyone
     * @param styleDisfs   the style disf
     */
    public void setFrameArray(int type, RectF displayRectF, RectF textRectF, String framePath, boolean lashen,
                              RectF ninePitchF, boolean onlyone, float styleDisfs) {
        // Wraps the single path as the only frame at key 0. times is null, so this also empties
        // timeArrays.
        SparseArray<FrameInfo> frames = new SparseArray<>();
        frames.put(0, new FrameInfo(0, framePath));
        setFrameArray(type, displayRectF, textRectF, frames, null, lashen, ninePitchF, onlyone, styleDisfs);
    }

    /**
     * 更新样式比例
     *
     * @param distance 样式比例
     */
    public void updateStyleDisf(float distance) {
        this.mStyleDisf = distance;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag and format version come first. The next six groups follow in the order that the
        // Parcel constructor checks versions 6 down to 1, and everything from mStartTimeline
        // onward is the layout that the constructor reads in every case.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        // This order must match the Parcel constructor field for field; inserting or moving a
        // write here shifts every later read.
        dest.writeTypedList(frameList);
        dest.writeByte((byte) (mFlower ? 1 : 0));
        dest.writeIntArray(mFlowerTextColor);
        dest.writeFloatArray(mPosition);
        dest.writeInt(mCenterColor);
        dest.writeInt(mOutermostColor);
        // Always writes an array, since a null bitmap becomes empty bytes.
        dest.writeByteArray(getBytesFromBitmap(mBitmap));
        dest.writeByte((byte) (mBlurMask ? 1 : 0));
        dest.writeTypedList(mAnimationObjectList);
        dest.writeByte((byte) (bAutoWrap ? 1 : 0));
        dest.writeTypedList(mBackupListPointF);
        dest.writeInt(mShadowColor);
        dest.writeFloat(mShadowWidth);
        dest.writeInt(mBGColor);
        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        dest.writeParcelable(mTextAnim, flags);
        dest.writeParcelable(mImageAnim, flags);
        // Null type is written as -1, which the reader turns back into null.
        dest.writeInt(mCaptionType == null ? -1 : mCaptionType.ordinal());
        dest.writeParcelable(parentSize, flags);
        dest.writeParcelable(mDisplayRectF, flags);
        dest.writeFloat(mScale);
        dest.writeParcelable(mShowRectF, flags);
        dest.writeParcelable(mShowRect, flags);
        dest.writeTypedList(list);
        dest.writeString(mText);
        dest.writeInt(mTextAlign);
        dest.writeByte((byte) (mIsShadow ? 1 : 0));
        dest.writeByte((byte) (mBold ? 1 : 0));
        dest.writeByte((byte) (mItalic ? 1 : 0));
        dest.writeInt(mTextColor);
        dest.writeInt(mTextColorAlpha);
        dest.writeInt(mTextStrokeAlpha);
        dest.writeFloat(mTextStrokeWidth);
        dest.writeInt(mStrokeColor);
        dest.writeFloat(mFontSize);
        dest.writeString(mFontPath);
        dest.writeParcelable(mTextRectF, flags);
        // Transient fields such as this one are still written, because Parcel ignores that
        // modifier.
        dest.writeSparseArray(frameArray);
        dest.writeList(timeArrays);
        dest.writeInt(type);
        dest.writeByte((byte) (lashen ? 1 : 0));
        dest.writeByte((byte) (onlyone ? 1 : 0));
        dest.writeParcelable(mCenterPointF, flags);
        dest.writeParcelable(mTextRect, flags);
        dest.writeInt(mTextHeight);
        dest.writeParcelable(mNinePitch, flags);
        dest.writeParcelable(mNinePitchF, flags);
        dest.writeString(mBgPath);
        dest.writeInt(pid);
        dest.writeFloat(mScaleCaption);
        dest.writeFloat(mRotateCaption);
        dest.writeParcelable(mImageCenterPoint, flags);
        dest.writeByte((byte) (isApplyEd ? 1 : 0));
        dest.writeByte((byte) (isMoved ? 1 : 0));
        dest.writeFloat(mStyleDisf);
    }

    public CaptionObject(Parcel in) {
        // Saved so the stream can be rewound when no tag is present.
        int position = in.dataPosition();
        String assignedTag = in.readString();
        // Tagged data carries a format version that selects which optional groups follow, each one
        // read in the order it was written.
        if (VER_TAG.equals(assignedTag)) {
            int version = in.readInt();
            // The checks are cumulative, so version 4 skips the frame list and the flower group
            // but reads the animation list, the auto-wrap flag, the points and the shadow and
            // background values.
            if (version >= 6) {
                frameList = in.createTypedArrayList(FrameInfo.CREATOR);
            }
            if (version >= 5) {
                mFlower = in.readByte() != 0;
                mFlowerTextColor = in.createIntArray();
                mPosition = in.createFloatArray();
                mCenterColor = in.readInt();
                mOutermostColor = in.readInt();
                mBitmap = getBitmapFromArrayBytes(in.createByteArray());
                mBlurMask = in.readByte() != 0;
            }
            if (version >= 4) {
                mAnimationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
            }
            if (version >= 3) {
                bAutoWrap = in.readByte() != 0;
            }
            if (version >= 2) {
                mBackupListPointF = in.createTypedArrayList(PointF.CREATOR);
            }
            if (version >= 1) {
                mShadowColor = in.readInt();
                mShadowWidth = in.readFloat();
                mBGColor = in.readInt();
            }
        } else {
            // Untagged data: the rewind makes the values just consumed by readString get read
            // again as the start and end timeline.
            in.setDataPosition(position);
        }
        mStartTimeline = in.readFloat();
        mEndTimeline = in.readFloat();
        mTextAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        mImageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        int captionTypeOrdinal = in.readInt();
        mCaptionType = captionTypeOrdinal == -1 ? null : CaptionType.values()[captionTypeOrdinal];
        parentSize = in.readParcelable(Point.class.getClassLoader());
        mDisplayRectF = in.readParcelable(RectF.class.getClassLoader());
        mScale = in.readFloat();
        mShowRectF = in.readParcelable(RectF.class.getClassLoader());
        mShowRect = in.readParcelable(Rect.class.getClassLoader());
        // Replaces the field-initialized list with the parceled children.
        list = in.createTypedArrayList(CaptionLiteObject.CREATOR);
        mText = in.readString();
        mTextAlign = in.readInt();
        mIsShadow = in.readByte() != 0;
        mBold = in.readByte() != 0;
        mItalic = in.readByte() != 0;
        mTextColor = in.readInt();
        mTextColorAlpha = in.readInt();
        mTextStrokeAlpha = in.readInt();
        mTextStrokeWidth = in.readFloat();
        mStrokeColor = in.readInt();
        mFontSize = in.readFloat();
        mFontPath = in.readString();
        mTextRectF = in.readParcelable(RectF.class.getClassLoader());
        frameArray = in.readSparseArray(FrameInfo.class.getClassLoader());
        // readList fills an existing list, so a fresh one is created first.
        timeArrays = new ArrayList<>();
        in.readList(timeArrays, TimeArray.class.getClassLoader());
        type = in.readInt();
        lashen = in.readByte() != 0;
        onlyone = in.readByte() != 0;
        mCenterPointF = in.readParcelable(PointF.class.getClassLoader());
        mTextRect = in.readParcelable(Rect.class.getClassLoader());
        mTextHeight = in.readInt();
        mNinePitch = in.readParcelable(Rect.class.getClassLoader());
        mNinePitchF = in.readParcelable(RectF.class.getClassLoader());
        mBgPath = in.readString();
        pid = in.readInt();
        mScaleCaption = in.readFloat();
        mRotateCaption = in.readFloat();
        mImageCenterPoint = in.readParcelable(Point.class.getClassLoader());
        isApplyEd = in.readByte() != 0;
        isMoved = in.readByte() != 0;
        mStyleDisf = in.readFloat();
    }
}
