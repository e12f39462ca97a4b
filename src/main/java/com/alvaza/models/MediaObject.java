/*
 * Holds the editable state of one media clip: source path, media type and size, trim range, speed,
 * rotations, display rectangle or corner points, crop, blending, audio options, entry and exit
 * animations and visual filters, set through fluent setters and read through plain getters. Trim
 * range, speed and the speed-curve fields together feed getDuration, and setAnimation uses that
 * duration to cap animation lengths. The media type set by applyMediaObjectParams gates
 * setIntrinsicDuration and enableRepeat, so it should be applied first. The object is serialized
 * through Parcel in a versioned layout, and copying is a full write-then-read round trip. toNew
 * maps the state onto the core library's MediaObject, and swaps in a placeholder image when the
 * file is missing.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Keep;

import com.cylerix.core.models.media.VideoInfo;
import com.cylerix.core.models.shader.BeautyObject;
import com.cylerix.core.models.shader.CutoutObject;
import com.cylerix.core.models.shader.FilterObject;
import com.cylerix.core.utils.Resource;
import com.cylerix.core.utils.VirtualUtils;
import com.pelvovik.model.VideoOb;
import com.cylerix.core.models.annotation.AnimationType;
import com.cylerix.core.models.type.AspectRatioFitMode;
import com.cylerix.core.models.type.MediaType;
import com.alvaza.models.internal.SimpleAnimation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.media.ImageLoader2;
import app.media.MediaFileUtils;
import app.media.PathUtils;
import app.editor.log.FileUtils2;

/**
 * Setting various properties of media file
 */
@Keep
public class MediaObject implements Parcelable {

    /**
     * Initial value of mAlpha, meaning fully opaque; toNew passes the current alpha on through
     * setAlpha.
     */
    public static final float DEFAULT_ALPHA = 1.0f;
    /**
     * 图片默认混合强度
     */
    public static final int DEFAULT_MIX_FACTOR = 100;
    /**
     * Current parcel layout version, written right after VER_TAG. readFromParcel reads each block
     * only when the stored version is at least the version that introduced it, so a new field
     * needs this raised and a matching guarded read.
     */
    private static final int VER = 18;
    /**
     * Marker string written first. If readFromParcel does not find it at the current position, it
     * treats the data as the older untagged layout and rewinds.
     */
    private static final String VER_TAG = "181224mediaobj";

    /**
     * Visual filter configs. getFilterList creates this list lazily and returns the live list, and
     * toNew scans it for skin beauty and chroma key entries.
     */
    private List<VisualFilterConfig> filterList;
    /**
     * Still written and read by the parcel methods, so it must stay in place to keep the layout
     * aligned.
     */
    @Deprecated
    private List<AnimationObject> mAnimationObjects;
    private String mMediaPath;
    /* 用户设置的旋转角度 */
    private int mAngle = 0;
    //媒体原始方向的角度, getWidth()、getHeight() 根据它交换宽高
    private int mOriginalAngle = 0;
    /**
     * Raw decoded width as given to applyMediaObjectParams; getWidth and getHeight swap it with
     * mHeight when the original angle is 90 or 270.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Null until applyMediaObjectParams or a parcel read sets it; parcels store it as its ordinal,
     * with -1 for null.
     */
    private MediaType mMediaType;
    /**
     * Assigned only by readFromParcel here and reported by isHasAudio.
     */
    private boolean hasAudio;
    private boolean mAudioMute = false;
    private int mId = 0;
    private boolean mIndependentMixFactor;
    /**
     * Fallback duration that getDurationNoneSpeed uses when the trim range is empty, reversed or
     * NaN.
     */
    private float mIntrinsicDuration = 0.0f;

    public MediaObject() {
    }


    /**
     * Used by CREATOR. Field initializers run first, and readFromParcel then overwrites the fields
     * the parcel carries.
     */
    private MediaObject(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * 通过序列化复制 MediaObject
     *
     * @param from 被复制的对象
     */
    public MediaObject(MediaObject from) {
        // The source is written to a temporary Parcel and read back into this fresh instance.
        // Every field in the layout is copied; fields outside it keep their defaults.
        Parcel parcel = Parcel.obtain();
        from.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without this rewind, readFromParcel
        // would start past everything that was written.
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        // Returns the Parcel to the platform pool, so it must not be used afterwards.
        parcel.recycle();
    }

    /**
     * Arbitrary caller data. Only a Parcelable tag survives writeToParcel, so copies lose any
     * other kind of tag.
     */
    private Object mTag = null;
    private float mAlpha = DEFAULT_ALPHA;
    /**
     * Trim start in seconds within the source. getDurationNoneSpeed uses end minus start and falls
     * back to the intrinsic duration when end is not after start.
     */
    private float mTrimStart;
    private float mTrimEnd;
    /**
     * Starts at DEFAULT_MIX_FACTOR, is carried through parcels, and toNew passes it on.
     */
    private int mixFactor = DEFAULT_MIX_FACTOR;
    private boolean mBlendEnabled;
    /**
     * Blend settings. setBlendParameters never stores null into them, and the parcel writes their
     * ordinals without a null check, so reordering these enum constants changes how stored parcels
     * decode.
     */
    private BlendFactorType mSrcFactor = BlendFactorType.BLEND_GL_SRC_ALPHA;
    private BlendFactorType mDstFactor = BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA;
    private BlendEquationMode mMode = BlendEquationMode.EQUATION_GL_FUNC_ADD;

    private FlipType mFlipType = FlipType.FLIP_TYPE_NONE;
    private MaskObject mMaskObject;
    /**
     * Divisor in getDuration: at 2.0, a 6 s trim plays for 3 s.
     */
    private float mSpeed = 1.0f;
    private boolean mSpeedHoldPitch = false;//变声速，true 音调保持不变，成为变速； false音调跟着变化
    /**
     * When non-empty, getDuration returns mDurationCurveSpeed instead of dividing by mSpeed.
     * readFromParcel always replaces this with a new list, possibly empty, for version 15 and
     * later.
     */
    private List<SpeedCurvePoint> mSpeedCurvePoints;
    private float mDurationCurveSpeed;
    /**
     * Null means no music filter; parcels store it as its ordinal, or -1 for null.
     */
    private MusicFilterType mMusicFilterType = null;
    private MusicFilterType.MusicReverbOption[] mEchoParam = null;
    private MusicFilterType.MusicReverbOption[] mReverbParam = null;
    private byte mMusicNsLevel;
    private float mPitch = 0.5f;
    private ArrayList<EffectInfo> mEffectInfos = null;
    private boolean clearImageDefaultAnimation = false;//是否清除ImageOb默认的动画
    private boolean isMotionImage = false;
    private float mAudioFadeIn = 0.0f;
    private float mAudioFadeOut = 0.0f;
    /**
     * Changed only through enableRepeat, and only for video media.
     */
    private boolean mEnableRepeat = false;
    private String mMime = "image/jpeg";
    private boolean mBackgroundVisiable = false;//是否显示模糊背景
    /**
     * Default background filter id; setBackgroundFilterType accepts only this value and one other.
     */
    private int mBackgroundFilterType = 65548;
    private float mBackgroundFilterParam = 0.1f;
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    /**
     * Keyed by animation type, and setAnimation inserts only types 1 and 2. readFromParcel adds
     * into this existing map rather than replacing it.
     */
    private HashMap<Integer, SimpleAnimation> mSimpleAnimationHashMap = new HashMap<>();
    private float mTimelineFrom = 0.0f; //时间线上的开始时间
    private float mTimelineTo = 0.0f;   //时间线上的结束时间
    /**
     * Display rectangle. getShowRectF returns a copy and setShowRectF copies into it, so callers
     * never hold the live instance.
     */
    private RectF mShowRectF = new RectF();
    private boolean mForceSWDecoder = false;
    //旋转后显示范围的4个角的坐标点
    private PointF mLt, mRt, mLb, mRb;
    /**
     * setShowRectF sets this to true and setShowPointFs sets it to false, so whichever of the two
     * ran last decides.
     */
    private boolean mShowByRectF = true;//优先级 当true 以mShowRectF为准，false以mShowPoint为准

    /**
     * Still part of the parcel layout; getClipRectF does not read this field and derives its copy
     * from mClipRect instead.
     */
    @Deprecated
    private transient RectF mClipRectF = new RectF();

    /**
     * Integer crop rectangle. setClipRect stores a copy, but getClipRect hands out the live
     * instance, so edits made through it change this object.
     */
    private Rect mClipRect = new Rect();//裁剪区域
    private VisualFilterConfig.ChromaKey mChromaKey;
    /**
     * Display rotation in degrees, kept apart from mAngle. setShowAngle normalizes it, and
     * getShowAsp and checkIsLandRotate read it.
     */
    private int mShowAngle = 0;
    /**
     * May be null until a group method or a parcel read runs; getAnimGroupList returns it without
     * creating it.
     */
    private List<AnimationGroup> mAnimGroupList;

    /**
     * Creates the list on first use or empties the existing one in place, so any caller already
     * holding the list sees it cleared.
     */
    private void initFilterList() {
        if (filterList == null) {
            filterList = new ArrayList<VisualFilterConfig>();
        } else {
            filterList.clear();
        }
    }

    public MediaObject setForceSWDecoder(boolean forceSWDecoder) {
        mForceSWDecoder = forceSWDecoder;
        return this;
    }

    /**
     * 设置媒体类型、固有时长、宽高和原始角度
     */
    public final void applyMediaObjectParams(MediaType mediaType, float intrinsicDuration, int width, int height,
                                             int originalAngle) {
        // Width and height are stored raw, and only the getters swap them. Call this before
        // setIntrinsicDuration or enableRepeat, because both check the media type.
        mMediaType = mediaType;
        mWidth = width;
        mHeight = height;
        mOriginalAngle = originalAngle;
        mIntrinsicDuration = intrinsicDuration;
    }

    /**
     * Blend curve initialize
     * 启用GL混合
     *
     * @param enable 默认false.
     */
    public void setBlendEnabled(boolean enable) {
        mBlendEnabled = enable;
    }

    public boolean isBlendEnabled() {
        return mBlendEnabled;
    }

    /**
     * Set GL mix parameter.
     * <p>
     * 选用参数
     *
     * @param srcFactor src参数设置，默认BLEND_GL_SRC_ALPHA
     * @param dstFactor dst参数设置，默认BLEND_GL_ONE_MINUS_SRC_ALPHA
     * @return true
     */
    public boolean setBlendParameters(BlendFactorType srcFactor,
                                      BlendFactorType dstFactor) {
        // Passes the only equation mode, so this overload also resets mMode to addition.
        return this.setBlendParameters(srcFactor, dstFactor,
                BlendEquationMode.EQUATION_GL_FUNC_ADD);
    }

    /**
     * Set bland curve arguments, null arguments are ignored
     *
     * @return true
     */
    public boolean setBlendParameters(BlendFactorType srcFactor,
                                      BlendFactorType dstFactor, BlendEquationMode mode) {

        // Each argument is applied on its own and null keeps the current value; for example,
        // (null, BLEND_GL_ONE) changes only the destination factor.
        if (srcFactor != null) {
            mSrcFactor = srcFactor;
        }
        if (dstFactor != null) {
            mDstFactor = dstFactor;
        }
        if (mode != null) {
            mMode = mode;
        }
        return true;
    }

    public BlendFactorType getBlendSrcFactor() {
        return mSrcFactor;
    }

    public BlendFactorType getBlendDstFactor() {
        return mDstFactor;
    }

    public BlendEquationMode getBlendMode() {
        return mMode;
    }

    /**
     * Get mix factor, default mixfactor is 100
     *
     * @return mix factor
     */
    public int getMixFactor() {
        return mixFactor;
    }

    public MediaObject setIndependentMixFactor(boolean independentMixFactor) {
        mIndependentMixFactor = independentMixFactor;
        return this;
    }

    public boolean isIndependentMixFactor() {
        return mIndependentMixFactor;
    }

    /**
     * 用一组动画替换现有的动画组
     *
     * @param inAnims inAnims object
     * @return
     */
    public MediaObject setAnimationList(List<AnimationObject> inAnims) {
        // Existing groups are dropped first, and the whole list then becomes a single group. A
        // null or empty list leaves an empty but non-null group list.
        clearAnimationGroup();
        if (inAnims != null && inAnims.size() > 0) {
            mAnimGroupList.add(new AnimationGroup(inAnims));
        }
        return this;
    }

    /**
     * 添加动画组，无效的动画组会被忽略
     *
     * @param animGroupList
     * @see AnimationGroup
     */
    public MediaObject addAnimationGroup(AnimationGroup animGroupList) {
        // Created on demand, so this works on a fresh or parcel-restored object whose list is
        // null.
        if (null == mAnimGroupList) {
            mAnimGroupList = new ArrayList<AnimationGroup>();
        }

        // Null or invalid groups are skipped silently, and the caller gets the same return value
        // either way.
        if (null != animGroupList && animGroupList.isValid()) {
            mAnimGroupList.add(animGroupList);
        }
        return this;
    }

    /**
     * 清除动画组
     *
     * @see #addAnimationGroup(AnimationGroup)
     */
    public MediaObject clearAnimationGroup() {
        // Always leaves a non-null, empty list, and setAnimationList relies on this before it
        // adds.
        if (mAnimGroupList == null) {
            mAnimGroupList = new ArrayList<AnimationGroup>();
        } else {
            mAnimGroupList.clear();
        }

        return this;
    }

    /**
     * 获取动画组
     */
    public List<AnimationGroup> getAnimGroupList() {
        return mAnimGroupList;
    }


    /**
     * set animation
     *
     * @param type 动画类型，仅支持 1、2
     * @param id   id index, id <= 0 时移除该类型的动画
     * @return
     */
    public MediaObject setAnimation(@AnimationType int type, int id, float duration) {
        // Delegates with animateBackground set to false.
        return this.setAnimation(type, id, false, duration);
    }


    public MediaObject setAnimation(@AnimationType int type, int id, boolean animateBackground, float duration) {
        // Only types 1 and 2 are kept; any other type is logged and ignored.
        if (type == 1 || type == 2) {
            // An id of 0 or less removes that type's animation, whatever duration is passed.
            if (id <= 0) {
                mSimpleAnimationHashMap.remove(type);
            } else {
                // The stored duration is capped at the clip's current getDuration, so set trim and
                // speed first. For example, a 6 s request on a 4 s clip stores 4 s.
                if (duration > 0) {
                    mSimpleAnimationHashMap.put(type, new SimpleAnimation(id, Math.min(getDuration(), duration), animateBackground));
                } else {
                    Log.w(TAG, "Set invalid animation ");
                }
            }
        } else {
            Log.w(TAG, "Set invalid animation, unsupport type:" + type);
        }
        return this;

    }

    /**
     * 是否存在入、出动画
     *
     * @return
     */
    public boolean hasSimpleAnimation() {
        // True when a type 1 or type 2 animation is present.
        return mSimpleAnimationHashMap != null && mSimpleAnimationHashMap.size() > 0;
    }

    /**
     * 是否存在全屏动画
     *
     * @return
     */
    public boolean hasScreenAnimation() {
        // Checks only the type 1 and type 2 entries and returns true if either one marks itself as
        // a screen animation.
        if (hasSimpleAnimation()) {
            SimpleAnimation inAnim = getAnimation(1);
            if (inAnim != null && inAnim.isScreen()) {
                return true;
            }
            SimpleAnimation outAnim = getAnimation(2);
            if (outAnim != null && outAnim.isScreen()) {
                return true;
            }
        }
        return false;
    }

    public SimpleAnimation getAnimation(@AnimationType int type) {
        // Returns null when no animation of that type is stored.
        return mSimpleAnimationHashMap.get(type);
    }


    /**
     * set audio fade in
     *
     * @param mAudioFadeIn
     * @hide
     */
    public void setAudioFadeIn(float mAudioFadeIn) {
        this.mAudioFadeIn = mAudioFadeIn;
    }

    /**
     * get audio fade in
     *
     * @return
     * @hide
     */
    public float getAudioFadeIn() {
        return mAudioFadeIn;
    }

    /**
     * set audio fade out
     *
     * @param mAudioFadeOut
     * @hide
     */
    public void setAudioFadeOut(float mAudioFadeOut) {
        this.mAudioFadeOut = mAudioFadeOut;
    }

    /**
     * get Audio fade out
     *
     * @return
     * @hide
     */

    public float getAudioFadeOut() {
        return mAudioFadeOut;
    }

    /**
     * 获取透明度
     *
     * @return mAlpha
     */
    public float getAlpha() {
        return mAlpha;
    }

    /**
     * 获取媒体文件开始时间 s
     *
     * @return  开始时间 s
     */
    public float getTrimStart() {
        return mTrimStart;
    }

    /**
     * Get 媒体的结束时间 s
     *
     * @return 结束时间 s
     */
    public float getTrimEnd() {
        return mTrimEnd;
    }


    public MediaObject setFlipType(FlipType flipType) {
        mFlipType = flipType;
        return this;
    }

    /**
     * Get flip state
     *
     * @return
     */
    public FlipType getFlipType() {
        return mFlipType;
    }


    /**
     * Get media path
     *
     * @return Media path
     */
    public String getMediaPath() {
        return mMediaPath;
    }


    /**
     * 获取媒体文件类型
     *
     * @return 媒体文件类型
     */
    public MediaType getMediaType() {
        return mMediaType;
    }

    public String getMime() {
        return mMime;
    }


    /**
     * Set rotation angle, only multiples of 90 are accepted
     *
     * @return
     */
    public MediaObject setAngle(int angle) {
        // Angles that are not multiples of 90 are ignored. Accepted angles from -360 upward fold
        // into 0 to 359, for example -90 becomes 270 and 450 becomes 90.
        if (angle % 90 == 0) {
            mAngle = (angle + 360) % 360;
        }

        return this;
    }

    /**
     * 获取媒体文件的旋转角度
     *
     * @return Media file rotation angle
     */
    public int getAngle() {
        return mAngle;
    }

    /**
     * media显示大小範圍
     *
     * @return RectF
     */
    public RectF getShowRectF() {
        // Returns a copy, so changing the result does not alter this object.
        return new RectF(mShowRectF);
    }

    /**
     * media显示大小範圍,设置后 showpoint无效
     *
     * @return
     * @see #setShowPointFs(PointF, PointF, PointF, PointF)
     */
    public MediaObject setShowRectF(RectF rectF) {
        // Null or empty input clears the rectangle to all zeros rather than keeping the old value.
        if (null == rectF || rectF.isEmpty()) {
            mShowRectF.set(0, 0, 0, 0);
        } else {
            mShowRectF.set(rectF);
        }
        mShowByRectF = true;
        return this;
    }


    /**
     * 设置显示范围，顺次指定左上、右上、左下、右下的坐标点，设置后以坐标点为准。
     *
     * @param leftTop
     * @param rightTop
     * @param leftBottom
     * @param rightBottom
     * @see #getShowPointFs(PointF, PointF, PointF, PointF)
     */
    public MediaObject setShowPointFs(PointF leftTop, PointF rightTop, PointF leftBottom, PointF rightBottom) {
        // The caller's PointF objects are kept by reference, not copied, so later changes to them
        // show up here and in the parcel.
        mLt = leftTop;
        mRt = rightTop;
        mLb = leftBottom;
        mRb = rightBottom;
        mShowByRectF = false;
        return this;
    }

    /**
     * 获取显示范围的4个坐标点，未设置的点不会被修改。
     *
     * @param leftTop
     * @param rightTop
     * @param leftBottom
     * @param rightBottom
     * @return
     * @see #setShowPointFs(PointF, PointF, PointF, PointF)
     */
    public MediaObject getShowPointFs(PointF leftTop, PointF rightTop, PointF leftBottom, PointF rightBottom) {
        // Copies each stored point into its matching output. An output whose stored point is null
        // is left untouched, so callers should fill in defaults first, and an output must be
        // non-null wherever a point is stored.
        if (mLt != null) {
            leftTop.set(mLt);
        }

        if (mRt != null) {
            rightTop.set(mRt);
        }

        if (mLb != null) {
            leftBottom.set(mLb);
        }

        if (mRb != null) {
            rightBottom.set(mRb);
        }

        return this;
    }

    public boolean isShowByRectF() {
        return mShowByRectF;
    }

    /**
     * 根据角度获得显示宽高比
     *
     * @return
     */
    public float getShowAsp() {
        // Starts from the orientation-corrected source ratio and inverts it when the display angle
        // is within 45 degrees of 90 or 270. For example, 1920x1080 at 90 degrees gives 1080/1920
        // = 0.5625; at 44 degrees the ratio stays 1.78, and exactly 45 degrees inverts it.
        float asp = getSrcAsp();
        int tmpAngle = (getShowAngle() % 360);
        if (Math.abs(tmpAngle - 90) <= 45
                || Math.abs(tmpAngle - 90 - 180) <= 45) {
            asp = 1.0f / asp;
        }
        return asp;
    }

    public float getSrcAsp() {
        // Uses getWidth and getHeight, so the original angle has already swapped them. This is
        // float division, so a zero height gives infinity, or NaN if both are zero.
        return ((float) getWidth()) / getHeight();
    }

    public MediaObject setShowAngle(int angle) {
        // Inputs from -360 upward map into 0 to 359, for example -90 becomes 270; inputs below
        // -360 stay negative.
        mShowAngle = (angle + 360) % 360;
        return this;
    }

    public int getShowAngle() {
        return mShowAngle;
    }

    public boolean checkIsLandRotate() {
        // Same test as getShowAsp: true when the display angle is within 45 degrees of 90 or 270.
        // For example, 300 gives |300 - 270| = 30, so the result is true.
        int tmpAngle = (getShowAngle() % 360);
        return (Math.abs(tmpAngle - 90) <= 45 || Math.abs(tmpAngle - 90 - 180) <= 45);
    }

    /**
     * Get media width
     *
     * @return 宽度
     */
    public int getWidth() {
        // Original angles 0 and 180 keep the stored width, while 90 and 270 swap, so a 1920x1080
        // source with original angle 90 reports width 1080.
        return mOriginalAngle % 180 == 0 ? mWidth : mHeight;
    }

    public int getWidthInternal() {
        return mWidth;
    }

    /**
     * Get media file height
     *
     * @return 高度
     */
    public int getHeight() {
        // Mirrors getWidth: with original angle 90, a 1920x1080 source reports height 1920.
        return mOriginalAngle % 180 == 0 ? mHeight : mWidth;
    }

    public int getHeightInternal() {
        return mHeight;
    }


    public int getId() {
        return mId;
    }

    /**
     * 获取媒体文件的时长(s)
     *
     * @return 文件时长
     **/
    public float getDuration() {
        // A non-empty speed curve overrides both the trim and mSpeed with the precomputed curve
        // duration.
        if (mSpeedCurvePoints != null && mSpeedCurvePoints.size() > 0) {
            return mDurationCurveSpeed;
        }
        // Otherwise the source span is divided by the constant speed, for example trim 2 to 8 at
        // speed 2 gives 3 s. A speed of 0 gives infinity.
        float duration = getDurationNoneSpeed() / mSpeed;
        return duration;
    }

    public float getDurationNoneSpeed() {
        float duration = mTrimEnd - mTrimStart;
        // An unset, reversed or NaN trim range falls back to the intrinsic duration, for example
        // trim 0 to 0 on a 5 s image gives 5.
        if (Float.isNaN(duration) || duration <= 0) {
            duration = getIntrinsicDuration();
        }
        return duration;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public boolean getSpeedHoldPitch() {
        return mSpeedHoldPitch;
    }

    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        // Returns a fresh copy, and an empty list rather than null, so callers never see null and
        // cannot change the stored points.
        if (mSpeedCurvePoints != null) {
            return new ArrayList<SpeedCurvePoint>(mSpeedCurvePoints);
        }
        return new ArrayList<>();
    }

    /**
     * 获取图片素材默认展示时长
     *
     * @return 播放时长s
     * @see #setIntrinsicDuration(float)
     */
    public float getIntrinsicDuration() {
        return mIntrinsicDuration;
    }

    /**
     * 时间线时长, 保留3位小数
     *
     * @return
     */
    public float getLineDuration() {
        // The float difference is converted exactly and rounded half-up to 3 decimals. For
        // example, 1.0 to 3.5 gives 2.5, and a span near 2.0004 gives 2.0.
        BigDecimal bigDecimal = new BigDecimal(mTimelineTo - mTimelineFrom);
        BigDecimal bigDecimal2 = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);
        return bigDecimal2.floatValue();
    }

    public int getOriginalAngle() {
        return mOriginalAngle;
    }

    public int getAngleInternal() {
        // Adds the user and original angles without normalizing, so 270 + 180 gives 450.
        return mAngle + mOriginalAngle;
    }

    /**
     * 设置媒体持续时间, 仅图片有效
     *
     * @return
     */
    public MediaObject setIntrinsicDuration(float intrinsicDuration) {
        // Only images accept this; for any other type the call does nothing. It also resets the
        // trim to 0 through the new duration, so 3 gives trim 0 to 3 and getDurationNoneSpeed 3.
        if (mMediaType == MediaType.MEDIA_IMAGE_TYPE) {
            mIntrinsicDuration = intrinsicDuration;
            mTrimStart = 0;
            mTrimEnd = intrinsicDuration;
        }
        return this;
    }


    /**
     * 在时间线上开始显示的时间点
     */
    public float getTimelineFrom() {
        return mTimelineFrom;
    }

    /**
     * 在时间线上结束显示的时间点
     */
    public float getTimelineTo() {
        return mTimelineTo;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * 获取音乐后续处理 的降噪
     *
     * @return 降噪级别
     */
    public int getMusicNsLevel() {
        return mMusicNsLevel;
    }

    public MusicFilterType geMusicFilterType() {
        return mMusicFilterType;
    }

    public MusicFilterType.MusicReverbOption[] getEchoParam() {
        return mEchoParam;
    }

    public MusicFilterType.MusicReverbOption[] getReverbParam() {
        return mReverbParam;
    }

    public float getPitch() {
        return mPitch;
    }

    public ArrayList<EffectInfo> geEffectInfos() {
        // Returns a new list holding the current entries, or an empty list when none are stored.
        ArrayList<EffectInfo> list = new ArrayList<>();
        if (mEffectInfos != null) {
            list.addAll(mEffectInfos);
        }
        return list;
    }

    public MaskObject geMaskObject() {
        return mMaskObject;
    }

    public VisualFilterConfig.ChromaKey getChromaKey() {
        return mChromaKey;
    }

    public List<VisualFilterConfig> getFilterList() {
        // Creates the list lazily, so this never returns null. The result is the live list, so
        // additions made through it change this object.
        if (filterList == null) {
            initFilterList();
        }
        return filterList;
    }

    /**
     * 得到裁剪区域的 RectF 副本
     */
    public RectF getClipRectF() {
        // A fresh float copy of mClipRect, so edits to it do not reach this object.
        return new RectF(mClipRect);
    }


    /**
     * 得到裁剪区域
     *
     * @return 坐标区域Rect
     */
    public Rect getClipRect() {
        return mClipRect;
    }

    public MediaObject setClipRect(Rect rect) {
        // Stores a copy, so later edits to the caller's Rect have no effect here.
        mClipRect = new Rect(rect);
        return this;
    }

    public MediaObject setClipRectF(RectF rectF) {
        // Float edges are cast to int, which truncates toward zero, for example 10.7 becomes 10
        // and -0.5 becomes 0.
        return setClipRect(rectF != null ? new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom)
                : new Rect((Rect) null));
    }


    /**
     * GL 混合因子
     */
    public enum BlendFactorType {
        /**
         * 0, 0, 0, 0
         */
        BLEND_GL_ZERO,
        /**
         * 1, 1, 1, 1
         */
        BLEND_GL_ONE,
        /**
         * As, the source alpha
         */
        BLEND_GL_SRC_ALPHA,
        /**
         * 1 - As
         */
        BLEND_GL_ONE_MINUS_SRC_ALPHA
    }


    /**
     * GL_FUNC_ADD
     * Description: Result = source value + destination value
     */
    public enum BlendEquationMode {
        /**
         * The only constant, so the ordinal written to parcels for mMode is always 0.
         */
        EQUATION_GL_FUNC_ADD,
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here must mirror readFromParcel exactly: tag and version first, then the
        // versioned blocks from newest to oldest, then the legacy layout starting at the media
        // path. A new field goes right after the version, with VER raised and a matching guarded
        // read at the top of readFromParcel.
        parcel.writeString(VER_TAG);
        parcel.writeInt(VER);
        parcel.writeString(mMime);
        parcel.writeParcelable(mChromaKey, flags);
        parcel.writeParcelable(mClipRect, flags);
        parcel.writeInt(mSpeedHoldPitch ? 1 : 0);
        parcel.writeTypedList(mSpeedCurvePoints);
        parcel.writeFloat(mDurationCurveSpeed);
        parcel.writeByte(mMusicNsLevel);
        parcel.writeMap(mSimpleAnimationHashMap);
        parcel.writeInt(mBlendEnabled ? 1 : 0);
        // Enum fields are stored as ordinals, and readFromParcel indexes values() with them, so
        // reordering or removing constants breaks data that was written earlier.
        parcel.writeInt(mSrcFactor.ordinal());
        parcel.writeInt(mDstFactor.ordinal());
        parcel.writeInt(mMode.ordinal());
        // A null array keeps the slot that readers of version 10 and later consume with
        // createByteArray.
        parcel.writeByteArray(null);
        parcel.writeInt(mShowAngle);
        parcel.writeFloat(mAudioFadeIn);
        parcel.writeFloat(mAudioFadeOut);
        parcel.writeByte((byte) (isMotionImage ? 1 : 0));
        parcel.writeParcelableArray(mEchoParam, flags);
        parcel.writeParcelableArray(mReverbParam, flags);
        parcel.writeFloat(mPitch);
        parcel.writeByte((byte) (mEnableRepeat ? 1 : 0));
        parcel.writeByte((byte) (clearImageDefaultAnimation ? 1 : 0));
        // -1 encodes null for the nullable enums, and readFromParcel maps it back to null.
        parcel.writeInt(null == mMusicFilterType ? -1 : mMusicFilterType.ordinal());
        parcel.writeTypedList(mEffectInfos);
        parcel.writeString(mMediaPath);
        parcel.writeFloat(mTrimStart);
        parcel.writeFloat(mTrimEnd);
        parcel.writeByte((byte) (hasAudio ? 1 : 0));
        parcel.writeInt(mixFactor);
        parcel.writeFloat(mSpeed);
        parcel.writeInt(null == aspectRatioFitMode ? -1 : aspectRatioFitMode.ordinal());
        parcel.writeInt(mAngle);
        parcel.writeInt(mOriginalAngle);
        parcel.writeInt(null == mFlipType ? -1 : mFlipType.ordinal());
        parcel.writeParcelable(mShowRectF, flags);
        parcel.writeParcelable(mClipRectF, flags);
        parcel.writeInt(mWidth);
        parcel.writeInt(mHeight);
        parcel.writeInt(null == mMediaType ? -1 : mMediaType.ordinal());
        parcel.writeByte((byte) (mAudioMute ? 1 : 0));
        parcel.writeInt(mId);
        parcel.writeFloat(mIntrinsicDuration);
        parcel.writeFloat(mTimelineFrom);
        parcel.writeFloat(mTimelineTo);
        parcel.writeFloat(mAlpha);
        // Goes through getFilterList, so a null list is written as an empty one. It is written
        // untyped with writeList, matching the readList used for version 12 and later.
        parcel.writeList(getFilterList());
        parcel.writeTypedList(mAnimationObjects);
        // Only a Parcelable tag can be written; anything else is replaced by null and is missing
        // after a copy.
        if (mTag instanceof Parcelable) {
            parcel.writeParcelable((Parcelable) mTag, flags);
        } else {
            parcel.writeParcelable(null, flags);
        }
        parcel.writeParcelable(mMaskObject, flags);
        // Null points are written as null and read back as null, which leaves the matching
        // getShowPointFs outputs untouched.
        parcel.writeParcelable(mLt, flags);
        parcel.writeParcelable(mRt, flags);
        parcel.writeParcelable(mLb, flags);
        parcel.writeParcelable(mRb, flags);
        parcel.writeByte((byte) (mShowByRectF ? 1 : 0));
        parcel.writeByte((byte) (mBackgroundVisiable ? 1 : 0));
        parcel.writeInt(mBackgroundFilterType);
        parcel.writeFloat(mBackgroundFilterParam);
        parcel.writeTypedList(mAnimGroupList);

    }

    /**
     * Required by Parcelable; creation goes through the private constructor, which delegates to
     * readFromParcel.
     */
    public static final Parcelable.Creator<MediaObject> CREATOR = new Parcelable.Creator<MediaObject>() {

        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    public void readFromParcel(Parcel parcel) {
        int ver = 0;
        // Saved so the untagged path can rewind to where the tag check began.
        int startposition = parcel.dataPosition();
        // Reading the tag consumes a string. If it does not match, the data is taken to start
        // directly with the media path.
        boolean hasVer = VER_TAG.equals(parcel.readString());
        if (hasVer) {
            ver = parcel.readInt();
            // Blocks run from newest to oldest to match the writer, and each guard is the version
            // that introduced its field. A version 12 parcel skips the first six blocks and starts
            // at the blend settings.
            if (ver >= 18) {
                mMime = parcel.readString();
            }
            if (ver >= 17) {
                mChromaKey = parcel.readParcelable(VisualFilterConfig.ChromaKey.class.getClassLoader());
            }
            if (ver >= 16) {
                mClipRect = parcel.readParcelable(Rect.class.getClassLoader());
            }
            if (ver >= 15) {
                mSpeedHoldPitch = parcel.readInt() == 1;
                // Always a new list for these versions, so an empty written list clears the curve
                // and getDuration falls back to trim and speed.
                mSpeedCurvePoints = new ArrayList<SpeedCurvePoint>();
                parcel.readTypedList(mSpeedCurvePoints, SpeedCurvePoint.CREATOR);
                mDurationCurveSpeed = parcel.readFloat();
            }
            if (ver >= 14) {
                mMusicNsLevel = parcel.readByte();
            }
            if (ver >= 13) {
                // readMap puts entries into the existing map, so reading into an object that
                // already has animations merges them rather than replacing them.
                parcel.readMap(mSimpleAnimationHashMap,
                        getClass().getClassLoader());
            }
            if (ver >= 11) {
                mBlendEnabled = parcel.readInt() == 1;
                // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
                mSrcFactor = BlendFactorType.values()[parcel.readInt()];
                mDstFactor = BlendFactorType.values()[parcel.readInt()];
                mMode = BlendEquationMode.values()[parcel.readInt()];
            }
            if (ver >= 10) {
                // 占位数据, 读出后丢弃
                parcel.createByteArray();
            }
            if (ver >= 9) {
                mShowAngle = parcel.readInt();
            }
            if (ver >= 8) {
                mAudioFadeIn = parcel.readFloat();
                mAudioFadeOut = parcel.readFloat();
            }
            if (ver >= 7) {
                isMotionImage = parcel.readByte() == 1;
            }
            if (ver >= 6) {
                Parcelable[] _tmp = parcel.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                // A null array in the parcel leaves the current echo values in place, and the
                // reverb read below does the same.
                if (_tmp != null) {
                    this.mEchoParam = (MusicFilterType.MusicReverbOption[]) _tmp;
                }
                _tmp = parcel.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (_tmp != null) {
                    this.mReverbParam = (MusicFilterType.MusicReverbOption[]) _tmp;
                }
            }
            if (ver >= 5) {
                this.mPitch = parcel.readFloat();
            }
            if (ver >= 4) {
                mEnableRepeat = parcel.readByte() == 1;
            }
            if (ver >= 3) {
                clearImageDefaultAnimation = parcel.readByte() == 1;
            }
            if (ver >= 2) {
                int index = parcel.readInt();
                mMusicFilterType = index == -1 ? null : MusicFilterType
                        .values()[index];
            }
            // This list must be read to keep the position in step with the writeTypedList at the
            // same point in the writer, before the legacy fields begin.
            ArrayList<EffectInfo> tmpEffectInfos = parcel.createTypedArrayList(EffectInfo.CREATOR);
            if (tmpEffectInfos != null) {
                tmpEffectInfos.clear();
            }
        } else {//没有版本头, 回退到起始位置按旧格式读取
            // Legacy data carries no effect block.
            mEffectInfos = null;
            // Rewinds over the string that was read as a possible tag.
            parcel.setDataPosition(startposition);
        }

        // Legacy fields are read for every parcel, tagged or not. ver stays 0 for untagged data,
        // so every later version check fails.
        mMediaPath = parcel.readString();
        mTrimStart = parcel.readFloat();
        mTrimEnd = parcel.readFloat();
        hasAudio = parcel.readByte() != 0;//0 false
        mixFactor = parcel.readInt();
        mSpeed = parcel.readFloat();


        int index = parcel.readInt();
        aspectRatioFitMode = index == -1 ? null : AspectRatioFitMode
                .values()[index];
        mAngle = parcel.readInt();
        mOriginalAngle = parcel.readInt();
        index = parcel.readInt();
        mFlipType = index == -1 ? null : FlipType.values()[index];
        mShowRectF = parcel.readParcelable(RectF.class.getClassLoader());
        mClipRectF = parcel.readParcelable(RectF.class.getClassLoader());
        mWidth = parcel.readInt();
        mHeight = parcel.readInt();
        index = parcel.readInt();
        mMediaType = index == -1 ? null : MediaType.values()[index];
        mAudioMute = parcel.readByte() != 0;
        mId = parcel.readInt();
        mIntrinsicDuration = parcel.readFloat();
        mTimelineFrom = parcel.readFloat();
        mTimelineTo = parcel.readFloat();
        mAlpha = parcel.readFloat();
        // From version 12 the filter list is written with writeList, while older data used a typed
        // list, so the version decides which reader to use.
        if (ver >= 12) {
            filterList = new ArrayList<VisualFilterConfig>();
            parcel.readList(filterList, VisualFilterConfig.class.getClassLoader());
        } else {
            filterList = parcel.createTypedArrayList(VisualFilterConfig.CREATOR);
        }
        mAnimationObjects = parcel.createTypedArrayList(AnimationObject.CREATOR);
        // Uses this class's loader, so the stored tag's class must be loadable through it.
        mTag = parcel.readParcelable(getClass().getClassLoader());
        mMaskObject = parcel.readParcelable(MaskObject.class.getClassLoader());
        mLt = parcel.readParcelable(PointF.class.getClassLoader());
        mRt = parcel.readParcelable(PointF.class.getClassLoader());
        mLb = parcel.readParcelable(PointF.class.getClassLoader());
        mRb = parcel.readParcelable(PointF.class.getClassLoader());
        mShowByRectF = parcel.readByte() != 0;
        mBackgroundVisiable = parcel.readByte() != 0;
        mBackgroundFilterType = parcel.readInt();
        mBackgroundFilterParam = parcel.readFloat();
        // Sets the group list to null if null was written, and getAnimGroupList then returns that
        // null.
        mAnimGroupList = parcel.createTypedArrayList(AnimationGroup.CREATOR);
    }


    /**
     * 复制当前的MediaObject
     *
     * @return MediaObject
     */
    public MediaObject copy() {
        // Same as the copy constructor: a full parcel round trip.
        MediaObject mediaObj = new MediaObject(this);
        return mediaObj;
    }

    /**
     * Get audio mute state
     *
     * @return true mute
     */
    public boolean isAudioMute() {
        return mAudioMute;
    }

    /**
     * Set mute
     *
     * @param audioMute true:关闭声音;false:打开声音;默认为false
     * @return MediaObject对象
     */
    public MediaObject setAudioMute(boolean audioMute) {
        mAudioMute = audioMute;
        return this;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }


    /**
     * 设置背景滤镜类型
     *
     * @param filterType 滤镜类型, 仅支持 65548 或 65547
     * @return
     */
    public MediaObject setBackgroundFilterType(int filterType) {
        // Passes NaN, which the two-argument version stores as is, replacing any earlier
        // intensity.
        return this.setBackgroundFilterType(filterType, Float.NaN);
    }

    /**
     * 设置背景滤镜类型和参数
     *
     * @param filterType    滤镜类型, 仅支持 65548 或 65547
     * @param blurIntensity 0~1, 超出范围会被截断; Float.NaN 原样保存
     * @return
     */
    public MediaObject setBackgroundFilterType(int filterType, float blurIntensity) {
        // Only these two filter ids are accepted; anything else is logged and leaves both the type
        // and the intensity unchanged.
        if (filterType == 65548 || filterType == 65547) {
            mBackgroundFilterType = filterType;
            if (Float.isNaN(blurIntensity)) {
                mBackgroundFilterParam = Float.NaN;
            } else {
                // Clamped to 0..1, for example 1.4 becomes 1.0 and -0.2 becomes 0.0.
                mBackgroundFilterParam = Math
                        .min(1.0f, Math.max(blurIntensity, 0.0f));
            }
        } else {
            Log.e(TAG, "setBackgroundFilterType failed,only support "
                    + "FILTER_ID_GAUSSIAN_BLUR / FILTER_ID_DARK");
        }
        return this;
    }

    public int getBackgroundFilterType() {
        return mBackgroundFilterType;
    }

    public float getBackgroundFilterParam() {
        return mBackgroundFilterParam;
    }


    /**
     * 是否显示背景
     *
     * @param visible true:显示;false:不显示;默认为false
     * @return MediaObject对象
     */
    public MediaObject setBackgroundVisiable(boolean visible) {
        mBackgroundVisiable = visible;
        return this;
    }

    public boolean isBackgroundVisiable() {
        return mBackgroundVisiable;
    }

    public void setClearImageDefaultAnimation(boolean clearImageDefaultAnimation) {
        this.clearImageDefaultAnimation = clearImageDefaultAnimation;
    }

    public boolean isClearImageDefaultAnimation() {
        return clearImageDefaultAnimation;
    }

    public boolean isMotionImage() {
        return isMotionImage;
    }


    /**
     * 设置视频是否循环播放, 仅视频有效
     */
    public void enableRepeat(boolean enable) {
        // Ignored unless the media type is already video, so apply the media type first.
        if (this.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            mEnableRepeat = enable;
        }
    }

    /**
     * 视频是否循环播放
     */
    public boolean isEnableRepeat() {
        return mEnableRepeat;
    }

    /**
     * Get aspect ratio fit mode
     */
    public AspectRatioFitMode geAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * Set aspect ratio fit mode, default value is {@link AspectRatioFitMode#KEEP_ASPECTRATIO}.
     */
    public void seAspectRatioFitMode(AspectRatioFitMode fitMode) {
        aspectRatioFitMode = fitMode;
    }


    @Override
    public String toString() {
        // Logs both the raw size and the orientation-corrected getWidth and getHeight, which makes
        // original-angle swaps easy to spot.
        return "MediaObject{" +
                "hash='" + hashCode() + '\'' +
                ", mMediaPath='" + mMediaPath + '\'' +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mAngle=" + mAngle +
                ", mOriginalAngle=" + mOriginalAngle +
                ", mShowAngle=" + mShowAngle +
                ", mFlipType=" + mFlipType +
                ", mShowRectF=" + mShowRectF +
                ", mClipRect=" + mClipRect +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mId=" + mId +
                ", mShowByRectF=" + mShowByRectF +
                ", getWidth()=" + getWidth() +
                ", getHeight()=" + getHeight() +
                ", mTimelineFrom=" + mTimelineFrom +
                ", mTimelineTo=" + mTimelineTo +
                '}';
    }


    public com.cylerix.core.models.media.MediaObject toNew() {
        com.cylerix.core.models.media.MediaObject oldMediaObject = null;
        // When the source file is missing, a placeholder image path replaces mMediaPath on this
        // object itself. Only that bare image object is returned, and none of the other settings
        // are carried over.
        if (!FileUtils2.pathExists(getMediaPath())) {
            // 媒体文件不存在时用占位图片代替
            String notExitMediaPath = PathUtils.createTempFilePath("notExitMedia", ".png");
            // The asset is copied only when the placeholder path is not already valid, so repeated
            // calls reuse the same file.
            if (!MediaFileUtils.isValidPath(notExitMediaPath)) {
                ImageLoader2.copyAssetToFile(Resource.getInstance().getResources().getAssets(), "notExitMedia.png", notExitMediaPath);
            }
            mMediaPath = notExitMediaPath;
            oldMediaObject = new  com.cylerix.core.models.media.MediaObject(getMediaPath(), com.cylerix.core.models.type.MediaType.MEDIA_IMAGE_TYPE);
            return oldMediaObject;
        }
        // Any non-video type, including null, maps to image.
        com.cylerix.core.models.type.MediaType mediaType = com.cylerix.core.models.type.MediaType.MEDIA_IMAGE_TYPE;
        if (this.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            mediaType = com.cylerix.core.models.type.MediaType.MEDIA_VIDEO_TYPE;
        }
        oldMediaObject = new  com.cylerix.core.models.media.MediaObject(getMediaPath(),
                mediaType);
        oldMediaObject.setAlpha(getAlpha());
        oldMediaObject.setClearImageAnimation(isClearImageDefaultAnimation());
        oldMediaObject.setClipRect(getClipRectF());
        oldMediaObject.setShowAngle(getShowAngle());
        oldMediaObject.setShowRect(getShowRectF());
        oldMediaObject.setFlipType(FlipType.toNew(getFlipType()));
        oldMediaObject.setIntrinsicDuration(getIntrinsicDuration());
        oldMediaObject.setMixFactor(getMixFactor());
        oldMediaObject.setGif(isMotionImage());
        oldMediaObject.setSpeed(getSpeed());
        oldMediaObject.setTrimStart(getTrimStart());
        oldMediaObject.setTrimEnd(getTrimEnd());
        // Only a VideoOb tag is converted and attached; the new object gets no tag of any other
        // type.
        if (getTag() != null && getTag() instanceof VideoOb) {
            VideoOb mediaObjectAlvazaVideoOb = (VideoOb) getTag();
            com.cylerix.model.VideoOb objectVideoOb = VideoOb.toNew(mediaObjectAlvazaVideoOb);
            oldMediaObject.setTag(objectVideoOb);
            if (oldMediaObject.getMediaType() == com.cylerix.core.models.type.MediaType.MEDIA_VIDEO_TYPE) {
                //分辨率超过1080, 或者时长和码率都较大的视频需要压缩
                VideoInfo videoInfo = VirtualUtils.getVideoInfo(oldMediaObject.getMediaPath());
                // && binds tighter than ||, so the size test alone is enough. A 3840x2160 video
                // has a shorter side of 2160 and is marked even if it is short and low-rate.
                if (Math.min(videoInfo.getWidth(), videoInfo.getHeight()) > 1080 || videoInfo.getDuration() > 10000 && videoInfo.getVideoRate() > 1.71E07) {
                    objectVideoOb.setNeedCompress(true);
                }
            }
            // A lookup filter config, when present, becomes the new object's filter, with its
            // default value as the intensity.
            if (mediaObjectAlvazaVideoOb.getMediaParamImp() != null) {
                VisualFilterConfig filterConfig = mediaObjectAlvazaVideoOb.getMediaParamImp().getLookupConfig();
                if (filterConfig != null) {
                    FilterObject filterObject = new FilterObject(filterConfig.getFilterFilePath());
                    // Seconds are scaled to milliseconds before rounding, so a start of 1.5 gives
                    // 1500.
                    filterObject.setTimelineRange(Math.round(filterConfig.getStartTime() * 1000L), Math.round(filterConfig.getEndTime() * 1000L));
                    filterObject.setIntensity(filterConfig.getDefaultValue());
                    oldMediaObject.setFilterObject(filterObject);
                }
            }
        }
        oldMediaObject.setTimeRange(getTimelineFrom(), getTimelineTo());
        // The mask is converted only when one is set.
        if (mMaskObject != null) {
            oldMediaObject.setMask(mMaskObject.toNew());
        }
        if (getFilterList() != null) {
            // Scans the filters in order. The first skin beauty entry with the expected id ends
            // the loop, so a chroma key listed after it is not converted.
            for (VisualFilterConfig vf : getFilterList()) {
                if (vf.getId() == 65549
                        && vf instanceof VisualFilterConfig.SkinBeauty) {
                    VisualFilterConfig.SkinBeauty _tmp = (VisualFilterConfig.SkinBeauty) vf;
                    BeautyObject beautyObject = new BeautyObject();
                    // Fractions become integer percents by truncation, for example 0.456 becomes
                    // 45.
                    beautyObject.setBuffering((int) (_tmp.getBeauty() * 100));
                    beautyObject.setRed((int) (_tmp.getRuddy() * 100));
                    beautyObject.setLighting((int) (_tmp.getWhitening() * 100));
                    oldMediaObject.setBeautyObject(beautyObject);
                    break;
                }

                if (vf instanceof VisualFilterConfig.ChromaKey) {
                    VisualFilterConfig.ChromaKey chromaKey = (VisualFilterConfig.ChromaKey) vf;
                    int color = chromaKey.getColor();
                    // A color of 0 is treated as no key and skipped.
                    if (color != 0) {
                        CutoutObject cutoutObject = new CutoutObject();
                        cutoutObject.setColor(color);
                        cutoutObject.setLevel(chromaKey.getMode());
                        // Thresholds are scaled to percents and truncated like the beauty values,
                        // for example 0.305 gives 30.
                        cutoutObject.setPower((int) (chromaKey.getThresholdUpper() * 100));
                        cutoutObject.setShadow((int) (chromaKey.getThresholdLower() * 100));
                        oldMediaObject.setCutoutObject(cutoutObject);
                    }
                }
            }
        }
        return oldMediaObject;
    }

    /**
     * Log tag for the warnings and errors written by setAnimation and setBackgroundFilterType.
     */
    private static final String TAG = "MediaObject";
}
