/*
 * Holds one caption's text, timing, style and on-screen frame for an editor, and converts it to
 * and from the engine-side ECaptionObject and an Android Parcel. The frame exists in linked forms:
 * mShowRectF as fractions of the parent view, mShowRect in parent pixels, textRectF/textRect for
 * the text area inside it, and cornerPoints rotated by rotateCaption. updateRects rebuilds the
 * pixel rect, both centers, textRect and the corners from mShowRectF, so plain setters such as
 * setScale, setShowRectF's callers or setRotateCaption only reach the derived values at the next
 * updateRects. mOriginRectF is a second frame that scaling, moving and resizing start from.
 */
package com.cylerix.core.models.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cylerix.core.exception.InvalidArgumentException;
import com.cylerix.core.models.annotation.AnimationObject;
import com.syvitia.video.premiere.api.model.caption.ECaptionObject;
import com.syvitia.video.premiere.api.utils.CaptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editor.log.UiLogger;

public class CaptionObject implements Parcelable {

    /**
     * Values for editMode; isNormalEditMode treats MODE_NONE and MODE_SINGLE alike and only
     * MODE_MULTI differently, and the default constructor starts at MODE_NONE.
     */
    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 2;
    public String text = "";
    public int type;

    public int editMode;//字幕编辑界面，用户选择的编辑模式
    /**
     * Values for state; the class itself only stores and returns them, starting at STATE_INIT.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_NORMAL = 2;
    public static final int STATE_EDIT = 3;
    private int state = STATE_INIT; // the editor's state of this caption: new, shown, or being edited

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    /**
     * Both stay -1 until setTimeline sets them and are passed unchanged to the engine object and
     * the parcel.
     */
    public long startTimeline = -1;                    // text start time
    public long endTimeline = -1;                      // text end time

    /**
     * centerPointF is the frame center in parent fractions and centerPoint the same point in
     * pixels; updateRects rebuilds both, except that for bubbles it first moves the frame so its
     * center lands on centerPointF.
     */
    public PointF centerPointF;                          // 中心位置
    public PointF centerPoint;
    /**
     * textRectF holds fractions of the frame; textRect holds the same area in pixels, measured
     * from the frame's own top-left corner rather than from the parent's.
     */
    public RectF textRectF = new RectF(0.01f, 0.01f, 0.99f, 0.99f);  // 文本区域的显示范围占所在showRectF缩放后的比例
    public RectF textRect;
    public String fontPath;                        //字体路径

    /**
     * Starts at (1, 1) in the default constructor, and needsResize refuses to resize while either
     * side is still 1; resize is what sets real pixel sizes here.
     */
    public final PointF parentSize;                  //父窗口大小,预览窗口大小
    /**
     * Multiplied by scale in updateParentScale, and resize keeps its ratio to parentSize when the
     * parent changes.
     */
    public final PointF scaleParentSize;                        //缩放后父窗口大小

    public CaptionAnimation animation;                //字幕动画

    public CaptionType captionType;

    public static enum CaptionType {
        sub, special
    }

    public String bgPath;                    //需要拉伸泡泡的背景图片
    /**
     * Must be a non-empty rect whenever setFrameRects is called with isStretch true, or that call
     * throws.
     */
    public RectF ninePitchF;
    public boolean isStretch;
    public boolean isSingleLine;

    /**
     * A pending zoom factor: updateRects applies it to mShowRectF around the frame center and then
     * resets it to 1, while scaleBy adds to it rather than multiplying.
     */
    public float scale = 1.0f;
    public RectF mShowRectF = new RectF(0.3f, 0.3f, 0.6f, 0.7f);
    public RectF mOriginRectF;
    /**
     * Until updateRects rebuilds it from parentSize, the pixel rect is mShowRectF scaled by 640 on
     * both axes, giving (192, 192, 384, 448).
     */
    public RectF mShowRect = new RectF(mShowRectF.left * 640, mShowRectF.top * 640, mShowRectF.right * 640, mShowRectF.bottom * 640);

    public boolean isFlower = false;                //是否花字
    public Bitmap flowerBitmap;
    public int[] flowerTextColor;
    public float[] position;
    public FlowerLinearGradientOrientation gradientOrientation;
    public int centerColor;
    public int outermostColor;
    public boolean isBlurMask;
    public boolean isBubble = false;                //泡泡字
    public boolean hasSampleFrame;                  // the frame is the text sample's, shown while showSampleFrame
    public boolean showSampleFrame;
    public boolean sizeChanged;                     // the box was resized by hand rather than by the text

    public boolean hasBackground;
    public int bgColor = 0;
    public int bgStrokeColor;
    public int bgNum;
    /**
     * The copy constructor and copyTo clone this array, while setFlowerData stores the caller's
     * array itself.
     */
    public float bgDistance[];

    public Context context;

    public void setBubble(boolean bubble) {
        isBubble = bubble;
    }

    public void setSizeChanged(boolean sizeChanged) {
        this.sizeChanged = sizeChanged;
    }

    public void setCaptionType(CaptionType captionType) {
        this.captionType = captionType;
    }

    /**
     * Stays null on objects built by the copy constructor from a source with a null or empty list;
     * the default constructor starts it empty.
     */
    public List<com.cylerix.core.models.annotation.AnimationObject> animationObjectList;

    /**
     * Maps the local orientation onto the engine enum of the same names, falling back to TB when
     * none is set, as after parcelling.
     */
    public ECaptionObject.FlowerLinearGradientOrientation getGradientOrientation() {
        ECaptionObject.FlowerLinearGradientOrientation flowerLinearGradientOrientation = ECaptionObject.FlowerLinearGradientOrientation.TB;
        if (gradientOrientation == null) {
            return flowerLinearGradientOrientation;
        }
        switch (gradientOrientation) {
            case LR:
                flowerLinearGradientOrientation = ECaptionObject.FlowerLinearGradientOrientation.LR;
                break;
            case TB:
                flowerLinearGradientOrientation = ECaptionObject.FlowerLinearGradientOrientation.TB;
                break;
            case LT_RB:
                flowerLinearGradientOrientation = ECaptionObject.FlowerLinearGradientOrientation.LT_RB;
                break;
            case LB_RT:
                flowerLinearGradientOrientation = ECaptionObject.FlowerLinearGradientOrientation.LB_RT;
                break;
        }
        return flowerLinearGradientOrientation;
    }

    public boolean isAnim = false;

    public Rect expandRect;
    public PointF translatePoint = new PointF(0.0f, 0.0f);

    public void setAnimation(CaptionAnimation animation) {
        this.animation = animation;
    }

    public boolean isNormalEditMode() {
        return editMode == MODE_NONE || editMode == MODE_SINGLE;
    }

    /**
     * Fixed order: apply any pending scale, recenter bubbles, then derive pixels, centers,
     * textRect and corners, each step reading the previous one's result.
     */
    public final void updateRects() {

        // Example: scale 2 on (0.3, 0.3, 0.6, 0.7), centered at (0.45, 0.5), gives (0.15, 0.1,
        // 0.75, 0.9); resetting scale to 1 keeps a second call from zooming again.
        if (scale != 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, mShowRectF.centerX(), mShowRectF.centerY());
            matrix.mapRect(mShowRectF);
            scale = 1.0f;
        }
        if (isBubble) {
            // Reads centerPointF, so for bubbles that point must be set before this runs; the
            // frame is shifted so its center matches it.
            if (this.centerPointF.x != this.mShowRectF.centerX() ||
                    this.centerPointF.y != this.mShowRectF.centerY()) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(this.centerPointF.x - this.mShowRectF.centerX(),
                        this.centerPointF.y - this.mShowRectF.centerY());
                matrix.mapRect(this.mShowRectF);
            }
        }

        // Example: with parent 1000x2000, (0.3, 0.3, 0.6, 0.7) becomes (300, 600, 600, 1400) and
        // centerPoint becomes (450, 1000).
        mShowRect = new RectF(mShowRectF.left * parentSize.x,
                mShowRectF.top * parentSize.y, mShowRectF.right * parentSize.x,
                mShowRectF.bottom * parentSize.y);
        centerPointF = new PointF(mShowRectF.centerX(), mShowRectF.centerY());
        centerPoint = new PointF(centerPointF.x * parentSize.x, centerPointF.y * parentSize.y);

        // Must follow the mShowRect rebuild, since textRect and cornerPoints are taken from the
        // new pixel rect.
        updateTextRect();
    }

    /**
     * Builds an independent copy of another caption's geometry and style so the copy's rects can
     * change without moving the source.
     */
    public CaptionObject(CaptionObject captionObject) {
        if (captionObject == null) {
            // A null source yields a copy of a default caption.
            captionObject = new CaptionObject();
        }
        text = captionObject.text;
        type = captionObject.type;
        startTimeline = captionObject.startTimeline;
        endTimeline = captionObject.endTimeline;

        if (captionObject.centerPointF != null) {
            centerPointF = new PointF(captionObject.centerPointF.x, captionObject.centerPointF.y);
        }
        if (captionObject.centerPoint != null) {
            centerPoint = new PointF(captionObject.centerPoint.x, captionObject.centerPoint.y);
        }
        textRectF = new RectF(captionObject.textRectF);
        this.mShowRectF = new RectF(captionObject.mShowRectF);
        this.mShowRect = new RectF(captionObject.mShowRect);
        this.mOriginRectF = new RectF(captionObject.mOriginRectF);
        // textRect is recomputed from the copied rects rather than copied, so it always matches
        // mShowRect's current size.
        float width = mShowRect.width();
        float height = mShowRect.height();
        textRect = new RectF(textRectF.left * width, textRectF.top * height,
                textRectF.right * width, textRectF.bottom * height);

        fontPath = captionObject.fontPath;
        parentSize = new PointF(captionObject.parentSize.x, captionObject.parentSize.y);
        scaleParentSize = new PointF(captionObject.scaleParentSize.x, captionObject.scaleParentSize.y);
        captionType = captionObject.captionType;

        scale = captionObject.scale;
        textAlign = captionObject.textAlign;
        isShadow = captionObject.isShadow;
        isBold = captionObject.isBold;
        isItalic = captionObject.isItalic;
        textColor = captionObject.textColor;
        textColorAlpha = captionObject.textColorAlpha;
        animAlpha = captionObject.animAlpha;
        textStrokeAlpha = captionObject.textStrokeAlpha;
        textStrokeWidth = captionObject.textStrokeWidth;
        strokeColor = captionObject.strokeColor;
        shadowColor = captionObject.shadowColor;
        shadowWidth = captionObject.shadowWidth;
        bgFillColor = captionObject.bgFillColor;
        fontSize = captionObject.fontSize;

        rotateCaption = captionObject.rotateCaption;
        expandRectF = new RectF(captionObject.expandRectF);
        expandRect = new Rect(captionObject.expandRect);
        displayRectF = new RectF(captionObject.displayRectF);
        isAnim = captionObject.isAnim;
        translatePoint = new PointF(captionObject.translatePoint.x, captionObject.translatePoint.y);
        isBlurMask = captionObject.isBlurMask;
        isFlower = captionObject.isFlower;
        // flowerBitmap and flowerTextColor are shared with the source, whereas position and
        // bgDistance are cloned; id, isScale and context are not taken from the source and keep
        // their field defaults.
        flowerBitmap = captionObject.flowerBitmap;
        gradientOrientation = captionObject.gradientOrientation;
        flowerTextColor = captionObject.flowerTextColor;
        if (captionObject.position != null) {
            position = captionObject.position.clone();
        }
        centerColor = captionObject.centerColor;
        outermostColor = captionObject.outermostColor;
        hasBackground = captionObject.hasBackground;
        bgColor = captionObject.bgColor;
        bgStrokeColor = captionObject.bgStrokeColor;
        bgNum = captionObject.bgNum;
        if (captionObject.bgDistance != null) {
            bgDistance = captionObject.bgDistance.clone();
        }
        isBubble = captionObject.isBubble;
        ninePitchF = new RectF(captionObject.ninePitchF);
        bgPath = captionObject.bgPath;
        isStretch = captionObject.isStretch;
        isSingleLine = captionObject.isSingleLine;
        editMode = captionObject.editMode;

        // animation is shared by reference; the list is a new list holding the same
        // AnimationObject instances.
        animation = captionObject.animation;
        if (captionObject.animationObjectList != null && captionObject.animationObjectList.size() != 0) {
            animationObjectList = new ArrayList<>();
            animationObjectList.addAll(captionObject.animationObjectList);
        }
        // Corner points are copied point by point so later updateCornerPoints calls on either
        // object leave the other's list alone.
        if (captionObject.cornerPoints != null) {
            cornerPoints = new ArrayList<>();
            for (PointF pointF : captionObject.cornerPoints) {
                PointF newPointF = new PointF();
                newPointF.set(pointF);
                cornerPoints.add(newPointF);
            }
        }
        isInitFontSize = captionObject.isInitFontSize;
    }

    /**
     * Builds a fresh engine object and fills it through copyTo, so context is passed only when set
     * here.
     */
    public ECaptionObject toECaptionObject() {
        ECaptionObject eCaptionObject = new ECaptionObject();
        copyTo(eCaptionObject);
        return eCaptionObject;
    }

    /**
     * Pulls back only the geometry, font size, scale, alpha and rotation that the engine side
     * works out; text, colors and timing stay as they are. centerPoint and centerPointF are
     * overwritten in place, so both must already exist, which updateRects ensures.
     */
    public void copyFrom(ECaptionObject eCaptionObject) {
        fontSize = eCaptionObject.mFontSize;
        isInitFontSize = eCaptionObject.isInitFontSize;
        textRectF = new RectF(eCaptionObject.mTextRectF);
        mShowRectF = new RectF(eCaptionObject.mShowRectF);
        mOriginRectF = new RectF(eCaptionObject.mOriginRectF);
        mShowRect = new RectF(eCaptionObject.mShowRect);
        centerPoint.x = eCaptionObject.mCenterPoint.x;
        centerPoint.y = eCaptionObject.mCenterPoint.y;

        centerPointF.x = eCaptionObject.mCenterPointF.x;
        centerPointF.y = eCaptionObject.mCenterPointF.y;
        String tmpStr = this.toString() + ", mCenterPoint :" + centerPoint.toString();
        textRect = new RectF(eCaptionObject.mTextRect.left, eCaptionObject.mTextRect.top, eCaptionObject.mTextRect.right, eCaptionObject.mTextRect.bottom);

        ninePitchF = new RectF(eCaptionObject.mNinePitchF);
        scale = eCaptionObject.mScale;
        animAlpha = eCaptionObject.animAlpha;

        rotateCaption = eCaptionObject.mRotateCaption;
        expandRectF = new RectF(eCaptionObject.mExpandRectF);
        expandRect = new Rect(eCaptionObject.mExpandRect);
        displayRectF = new RectF(eCaptionObject.mDisplayRectF);
    }

    /**
     * Pushes every field the engine reads into the target; a null target is ignored.
     */
    public void copyTo(ECaptionObject eCaptionObject) {
        if (eCaptionObject == null) {
            return;
        }

        // When no context is set here, the target keeps its own.
        if (context != null) {
            eCaptionObject.context = context;
        }

        eCaptionObject.text = text;
        eCaptionObject.type = type;
        eCaptionObject.mStartTimeline = startTimeline;
        eCaptionObject.mEndTimeline = endTimeline;

        if (centerPointF != null) {
            eCaptionObject.mCenterPointF = new PointF(centerPointF.x, centerPointF.y);
        }
        if (centerPoint != null) {
            eCaptionObject.mCenterPoint = new PointF(centerPoint.x, centerPoint.y);
        }
        // Rects and points are copied into new objects so the engine object never shares mutable
        // geometry with this caption.
        eCaptionObject.mTextRectF = new RectF(textRectF);
        eCaptionObject.mTextRect = new RectF(textRect);
        eCaptionObject.mFontPath = fontPath;
        eCaptionObject.parentSize = new PointF(parentSize.x, parentSize.y);
        eCaptionObject.scaleParentSize = new PointF(scaleParentSize.x, scaleParentSize.y);
        eCaptionObject.mShowRectF = new RectF(mShowRectF);
        eCaptionObject.mOriginRectF = new RectF(mOriginRectF);
        eCaptionObject.mShowRect = new RectF(mShowRect);

        eCaptionObject.mScale = scale;
        eCaptionObject.isScale = isScale;
        eCaptionObject.mTextAlign = textAlign;
        eCaptionObject.mIsShadow = isShadow;
        eCaptionObject.mBold = isBold;
        eCaptionObject.mItalic = isItalic;
        eCaptionObject.mTextColor = textColor;
        eCaptionObject.mTextColorAlpha = textColorAlpha;
        eCaptionObject.animAlpha = animAlpha;
        eCaptionObject.mTextStrokeAlpha = textStrokeAlpha;
        eCaptionObject.mTextStrokeWidth = textStrokeWidth;
        eCaptionObject.mStrokeColor = strokeColor;
        eCaptionObject.mShadowColor = shadowColor;
        eCaptionObject.mShadowWidth = shadowWidth;
        eCaptionObject.mBGColor = bgFillColor;
        String fontSizeBefore = "copy Object to EObject object font:" + fontSize +
                ", eCaptionObject.mFontSize " + eCaptionObject.mFontSize;
        eCaptionObject.mFontSize = fontSize;
        String fontSizeAfter = "copy Object to EObject object font:" + fontSize +
                ", eCaptionObject.mFontSize " + eCaptionObject.mFontSize;
        // With no animation here, the target's mImageAnim is left unchanged.
        if (animation != null) {
            eCaptionObject.mImageAnim = animation.toECaptionAnimation();
        }

        eCaptionObject.mRotateCaption = rotateCaption;
        eCaptionObject.mExpandRectF = new RectF(expandRectF);
        eCaptionObject.mExpandRect = new Rect(expandRect);
        eCaptionObject.mDisplayRectF = new RectF(displayRectF);
        eCaptionObject.isAnim = isAnim;
        eCaptionObject.translatePointF = new PointF(translatePoint.x, translatePoint.y);
        eCaptionObject.mBlurMask = isBlurMask;
        eCaptionObject.mFlower = isFlower;
        if (flowerTextColor != null) {
            eCaptionObject.mFlowerTextColor = flowerTextColor.clone();
        }
        if (position != null) {
            eCaptionObject.mPosition = position.clone();
        }
        eCaptionObject.mCenterColor = centerColor;
        eCaptionObject.mOutermostColor = outermostColor;
        eCaptionObject.mBackground = hasBackground;
        eCaptionObject.mBgColor = bgColor;
        eCaptionObject.mBgStrokeColor = bgStrokeColor;
        eCaptionObject.mBgNum = bgNum;
        if (bgDistance != null) {
            eCaptionObject.mBgDistance = bgDistance.clone();
        }
        eCaptionObject.mBubble = isBubble;
        eCaptionObject.mNinePitchF = new RectF(ninePitchF);
        eCaptionObject.mBgPath = bgPath;
        eCaptionObject.mStretch = isStretch;
        eCaptionObject.mSingleLine = isSingleLine;
        eCaptionObject.editMode = editMode;
        eCaptionObject.id = id;
        // The list is converted element by element through AnimationObject.toEObjectList; a null
        // list leaves the target's list untouched.
        if (this.animationObjectList != null) {
            eCaptionObject.mAnimationObjectList = new ArrayList<>();
            eCaptionObject.mAnimationObjectList.addAll(AnimationObject.toEObjectList(animationObjectList));
        }
        eCaptionObject.flowerLinearGradientOrientation = getGradientOrientation();

        eCaptionObject.isInitFontSize = isInitFontSize;
        eCaptionObject.defaultMaxFontSize = defaultMaxFontSize;
        eCaptionObject.minWidthBaseText = minWidthBaseText;
    }

    /**
     * Java runs every field initializer, including those written further down, before this body,
     * so mShowRect is already (192, 192, 384, 448) here; textRect thus becomes (1.92, 2.56,
     * 190.08, 253.44).
     */
    public CaptionObject() {
        captionType = CaptionType.sub;
        parentSize = new PointF(1.0f, 1.0f);
        scaleParentSize = new PointF(1.0f, 1.0f);
        float width = mShowRect.width();
        float height = mShowRect.height();
        textRect = new RectF(textRectF.left * width, textRectF.top * height,
                textRectF.right * width, textRectF.bottom * height);
        // With rotateCaption still 0 the corners are simply the four corners of mShowRect.
        updateCornerPoints();
        // updateRects later replaces this with the frame's real center, (0.45, 0.5) for the
        // default frame, except for bubbles, where the frame is first moved onto this point;
        // centerPoint stays null until then.
        centerPointF = new PointF(0.5f, 0.5f);
        animationObjectList = new ArrayList<>();
        editMode = MODE_NONE;
    }

    /**
     * A value of 0 passed to applyFontSize asks for a size worked out from the box height.
     */
    public float fontSize = 14;                                    //字体大小
    public int textAlign = 1;                                       //文字对齐方式
    public boolean isShadow;                                       //文字是否有阴影
    public boolean isBold;                                         //粗体
    public boolean isItalic;                                       //斜体

    public int textColor = Color.WHITE;                                //文字颜色

    public int textColorAlpha = 255;

    public int strokeColor;                                        //文字描边颜色
    public int shadowColor;                                       //阴影颜色
    /**
     * setShadowWidth caps this at 20 but sets no lower bound.
     */
    public float shadowWidth = 2.0f;                                      //阴影宽度
    public int bgFillColor = Color.TRANSPARENT;                             //文字背景
    public int textStrokeAlpha = 255;
    public float textStrokeWidth = 2.0f;                                      //文字描边宽度

    /**
     * 显示区域相对原始区域的高度缩放比例
     */
    public float getScaleRatio() {
        // Example: a frame height of 0.4 over an origin height of 0.2 gives 2.0; a missing or
        // zero-height origin gives 1.
        if (mOriginRectF != null && mOriginRectF.height() != 0) {
            float ratio = mShowRectF.height() / mOriginRectF.height();
            return ratio;
        }
        return 1.0f;
    }

    /**
     * Rebuilds the four pixel corners of the frame after rotation, reusing the same list object so
     * holders of it see the update.
     */
    public void updateCornerPoints() {
        if (cornerPoints == null) {
            cornerPoints = new ArrayList<>();
        }
        //将四个角点的坐标按旋转角度绕中心旋转
        Matrix matrix = new Matrix();
        // Rotates by rotateCaption degrees about the pixel frame's center; points go in the order
        // top-left, bottom-left, bottom-right, top-right before rotation.
        matrix.postRotate(rotateCaption, mShowRect.centerX(), mShowRect.centerY());
        float[] src = new float[8];
        src[0] = mShowRect.left;
        src[1] = mShowRect.top;
        src[2] = mShowRect.left;
        src[3] = mShowRect.bottom;
        src[4] = mShowRect.right;
        src[5] = mShowRect.bottom;
        src[6] = mShowRect.right;
        src[7] = mShowRect.top;
        float[] dst = new float[8];
        matrix.mapPoints(dst, src);
        cornerPoints.clear();
        cornerPoints.add(new PointF(dst[0], dst[1]));
        cornerPoints.add(new PointF(dst[2], dst[3]));
        cornerPoints.add(new PointF(dst[4], dst[5]));
        cornerPoints.add(new PointF(dst[6], dst[7]));
    }

    /**
     * Set by applyFontSize and carried through the parcel and the engine object.
     */
    public boolean isInitFontSize = false;

    /**
     * Sets the font size, lets CaptionUtils fit the text area and pixel frame to it, then rebuilds
     * every derived rect.
     */
    public void applyFontSize(float fontSize) {
        // Pixel height available for text, e.g. frame height 0.4 × parent height 2000 × text-area
        // height 0.98 = 784.
        float maxHeight = mShowRectF.height() * parentSize.y * textRectF.height();
        RectF rectF = new RectF();
        this.fontSize = fontSize;
        // Only this branch fills rectF; with an explicit size rectF stays empty, so textWidth and
        // textHeight below are 0.
        if (this.fontSize == 0) {
            this.fontSize = CaptionUtils.getFontSizeByHeight(maxHeight, defaultMaxFontSize, minWidthBaseText, rectF, getTypeface());
        }
        float textWidth = rectF.width();
        float textHeight = rectF.height();
        float width = CaptionUtils.getEditTextMaxWidth(text, this.fontSize, scaleParentSize.x, getTypeface());
        // The fitted text block's width is the lower bound for the edit width.
        if (width < textWidth) {
            width = textWidth;
        }
        CaptionUtils.changeShowTextShowRect(this.fontSize, this.textRectF, text, width,
                Layout.Alignment.ALIGN_CENTER, mShowRect, textHeight, getTypeface());
        isInitFontSize = true;

        // mShowRect, which was handed to CaptionUtils, is converted back into mShowRectF before
        // updateRects rebuilds everything from mShowRectF; reversing the order would restore the
        // old frame.
        updateShowRectFromOrigin();
        updateRects();
    }

    /**
     * Returns null for an empty path, a missing file or a load that throws, and loads from disk
     * again on every call.
     */
    public final Typeface getTypeface() {
        if (TextUtils.isEmpty(fontPath)) {
            return null;
        }
        Typeface typeface = null;
        if (new File(fontPath).exists()) {
            try {
                typeface = Typeface.createFromFile(fontPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }

    /**
     * Only updateCornerPoints reads it here; getRotateAngle reduces it modulo 360.
     */
    public float rotateCaption;                     //字幕预览窗口的旋转角度

    public List<PointF> cornerPoints = null;           //字幕预览窗口的四个点

    public int animAlpha = 255;
    public RectF expandRectF;
    public RectF displayRectF;

    public boolean isScale;                         //是否已缩放

    /**
     * Upper bound handed to CaptionUtils.getFontSizeByHeight and to the engine object.
     */
    public int defaultMaxFontSize = 800;

    /**
     * measureTextWidth never returns less than this text's width at the current font size.
     */
    public String minWidthBaseText = "输入文字";           //计算文字预览窗口最小宽度的基准文本

    /**
     * Rebuilds captions through the Parcel constructor, so both must read and write in the same
     * order.
     */
    public static final Parcelable.Creator<CaptionObject> CREATOR = new Parcelable.Creator<CaptionObject>() {
        @Override
        public CaptionObject createFromParcel(Parcel source) {
            return new CaptionObject(source);
        }

        @Override
        public CaptionObject[] newArray(int size) {
            return new CaptionObject[size];
        }
    };

    /**
     * Reads fields in exactly writeToParcel's order. Fields not read here keep their declared
     * defaults: context stays null, captionType and gradientOrientation stay null (so
     * getGradientOrientation yields TB), and state, defaultMaxFontSize and minWidthBaseText keep
     * their initial values.
     */
    public CaptionObject(Parcel parcel) {
        text = parcel.readString();
        type = parcel.readInt();
        startTimeline = parcel.readLong();
        endTimeline = parcel.readLong();

        // Parcelable fields come back null when null was written, so a parcelled caption may lack
        // centers or rects.
        centerPointF = (PointF) parcel.readParcelable(PointF.class.getClassLoader());
        centerPoint = (PointF) parcel.readParcelable(PointF.class.getClassLoader());
        textRectF = (RectF) parcel.readParcelable(RectF.class.getClassLoader());
        textRect = (RectF) parcel.readParcelable(RectF.class.getClassLoader());
        fontPath = parcel.readString();
        parentSize = (PointF) parcel.readParcelable(PointF.class.getClassLoader());
        scaleParentSize = (PointF) parcel.readParcelable(PointF.class.getClassLoader());
        mShowRectF = (RectF) parcel.readParcelable(RectF.class.getClassLoader());
        mOriginRectF = (RectF) parcel.readParcelable(RectF.class.getClassLoader());
        mShowRect = (RectF) parcel.readParcelable(RectF.class.getClassLoader());
        scale = parcel.readFloat();
        isScale = parcel.readByte() != 0;
        textAlign = parcel.readInt();
        isShadow = parcel.readByte() != 0;
        isBold = parcel.readByte() != 0;
        isItalic = parcel.readByte() != 0;
        textColor = parcel.readInt();
        textColorAlpha = parcel.readInt();
        animAlpha = parcel.readInt();
        textStrokeAlpha = parcel.readInt();
        textStrokeWidth = parcel.readFloat();
        strokeColor = parcel.readInt();
        shadowColor = parcel.readInt();
        shadowWidth = parcel.readFloat();
        bgFillColor = parcel.readInt();
        fontSize = parcel.readFloat();
        animation = parcel.readParcelable(CaptionAnimation.class.getClassLoader());

        rotateCaption = parcel.readFloat();
        expandRectF = parcel.readParcelable(RectF.class.getClassLoader());
        expandRect = parcel.readParcelable(Rect.class.getClassLoader());
        displayRectF = parcel.readParcelable(RectF.class.getClassLoader());
        isAnim = parcel.readByte() != 0;
        translatePoint = parcel.readParcelable(PointF.class.getClassLoader());
        isBlurMask = parcel.readByte() != 0;
        isFlower = parcel.readByte() != 0;
        flowerBitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
        // Null arrays round-trip as null.
        flowerTextColor = parcel.createIntArray();
        position = parcel.createFloatArray();
        centerColor = parcel.readInt();
        outermostColor = parcel.readInt();
        hasBackground = parcel.readByte() != 0;
        bgColor = parcel.readInt();
        bgStrokeColor = parcel.readInt();
        bgNum = parcel.readInt();
        bgDistance = parcel.createFloatArray();
        isBubble = parcel.readByte() != 0;
        ninePitchF = parcel.readParcelable(RectF.class.getClassLoader());
        bgPath = parcel.readString();
        isStretch = parcel.readByte() != 0;
        isSingleLine = parcel.readByte() != 0;
        editMode = parcel.readInt();
        id = parcel.readInt();
        // Null lists round-trip as null; non-null ones come back as new lists of new objects.
        animationObjectList = parcel.createTypedArrayList(AnimationObject.CREATOR);
        cornerPoints = parcel.createTypedArrayList(PointF.CREATOR);
        isInitFontSize = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(type);
        dest.writeLong(startTimeline);
        dest.writeLong(endTimeline);

        dest.writeParcelable(centerPointF, flags);
        dest.writeParcelable(centerPoint, flags);
        dest.writeParcelable(textRectF, flags);
        dest.writeParcelable(this.textRect, flags);
        dest.writeString(fontPath);
        dest.writeParcelable(parentSize, flags);
        dest.writeParcelable(scaleParentSize, flags);
        dest.writeParcelable(mShowRectF, flags);
        dest.writeParcelable(mOriginRectF, flags);
        dest.writeParcelable(mShowRect, flags);
        dest.writeFloat(scale);
        dest.writeByte((byte) (isScale ? 1 : 0));
        dest.writeInt(textAlign);
        dest.writeByte((byte) (isShadow ? 1 : 0));
        dest.writeByte((byte) (isBold ? 1 : 0));
        dest.writeByte((byte) (isItalic ? 1 : 0));
        dest.writeInt(textColor);
        dest.writeInt(textColorAlpha);
        dest.writeInt(animAlpha);
        dest.writeInt(textStrokeAlpha);
        dest.writeFloat(textStrokeWidth);
        dest.writeInt(strokeColor);
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowWidth);
        dest.writeInt(bgFillColor);
        dest.writeFloat(fontSize);
        dest.writeParcelable(animation, flags);

        dest.writeFloat(rotateCaption);
        dest.writeParcelable(expandRectF, flags);
        dest.writeParcelable(expandRect, flags);
        dest.writeParcelable(displayRectF, flags);
        dest.writeByte((byte) (isAnim ? 1 : 0));
        dest.writeParcelable(translatePoint, flags);
        dest.writeByte((byte) (isBlurMask ? 1 : 0));
        dest.writeByte((byte) (isFlower ? 1 : 0));
        dest.writeParcelable(flowerBitmap, flags);
        dest.writeIntArray(flowerTextColor);
        dest.writeFloatArray(position);
        dest.writeInt(centerColor);
        dest.writeInt(outermostColor);
        dest.writeByte((byte) (hasBackground ? 1 : 0));
        dest.writeInt(bgColor);
        dest.writeInt(bgStrokeColor);
        dest.writeInt(bgNum);
        dest.writeFloatArray(bgDistance);
        dest.writeByte((byte) (isBubble ? 1 : 0));
        dest.writeParcelable(ninePitchF, flags);
        dest.writeString(bgPath);
        dest.writeByte((byte) (isStretch ? 1 : 0));
        dest.writeByte((byte) (isSingleLine ? 1 : 0));
        dest.writeInt(editMode);
        dest.writeInt(id);
        dest.writeTypedList(animationObjectList);
        dest.writeTypedList(cornerPoints);
        dest.writeByte((byte) (isInitFontSize ? 1 : 0));
    }

    /**
     * Stores the caller's point itself and does not move the frame; for bubbles the next
     * updateRects recenters onto it.
     */
    public void setCenterPointF(PointF centerPointF) {
        this.centerPointF = centerPointF;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setFlower(boolean flower) {
        isFlower = flower;
    }

    /**
     * Switches the caption to flower text; the arrays and bitmap are kept by reference, not
     * copied.
     */
    public void setFlowerData(int[] flowerTextColor, float[] position, Bitmap flowerBitmap, int centerColor, int outermostColor,
                              boolean isBlurMask, boolean hasBackground, int bgColor, int bgStrokeColor, int bgNum, float[] bgDistance) {
        this.isFlower = true;
        this.flowerBitmap = flowerBitmap;
        this.flowerTextColor = flowerTextColor;
        this.position = position;
        this.centerColor = centerColor;
        this.outermostColor = outermostColor;
        this.isBlurMask = isBlurMask;
        this.hasBackground = hasBackground;
        this.bgColor = bgColor;
        this.bgStrokeColor = bgStrokeColor;
        this.bgNum = bgNum;
        this.bgDistance = bgDistance;
        // The orientation is always reset to top-to-bottom, whatever was set before.
        this.gradientOrientation = FlowerLinearGradientOrientation.TB;
    }

    /**
     * @param type        矩形图片的标志类型
     * @param t_rect      矩形图片位置
     * @param r_rect      文字区域
     * @param bgPath      矩形图片path
     * @param isStretch   是否需要拉伸
     * @param ninePitchF  拉伸需要的输入源区域
     * @param isSingleLine 是否单行显示
     * @param scale 原始大小的缩放比例
     * @throws InvalidArgumentException 区域为空或异常时抛出
     */
    public void setFrameRects(int type, RectF t_rect, RectF r_rect, String bgPath,
                              boolean isStretch, RectF ninePitchF, boolean isSingleLine, float scale) throws InvalidArgumentException {
        // Null or empty rects, or stretching without a usable nine-patch region, are rejected
        // before any field changes.
        if (t_rect == null || r_rect == null) {
            throw new InvalidArgumentException("setFrameArray 参数不能为null");
        }
        if (t_rect.isEmpty() || r_rect.isEmpty()) {
            throw new InvalidArgumentException("setFrameArray 参数异常");
        }
        if (isStretch && (ninePitchF == null || ninePitchF.isEmpty())) {
            throw new InvalidArgumentException("setFrameArray 拉伸区域异常");
        }
        this.bgPath = bgPath;
        this.scale = scale;
        this.mShowRectF = new RectF(t_rect);
        this.type = type;
        textRectF = new RectF(r_rect);
        this.ninePitchF = new RectF(ninePitchF);
        this.isStretch = isStretch;
        this.isSingleLine = isSingleLine;
        // Applies the given scale to the new frame around its center and resets scale to 1.
        updateRects();
        float x = 0.0f;
        float y = 0.0f;
        // If an earlier origin exists, the new frame is moved onto its center. Example: old origin
        // center (0.5, 0.5), new frame center (0.45, 0.5) gives dx 0.05, dy 0.
        if (mOriginRectF != null && mOriginRectF.height() > 0.0f && mOriginRectF.width() > 0.0f) {
            x = mOriginRectF.centerX() - mShowRectF.centerX();
            y = mOriginRectF.centerY() - mShowRectF.centerY();
        }
        // The origin becomes the new unshifted frame; offsetRects then moves both by the same
        // delta and rebuilds the rects.
        mOriginRectF = new RectF(mShowRectF);
        offsetRects(x, y);
        UiLogger.logDebug("mOriginRectF", "init set frame array " + mOriginRectF.toString());
    }

    public void setCornerPoints(List<PointF> mCornerPoints) {
        this.cornerPoints = mCornerPoints;
    }

    /**
     * Replaces the origin with the frame scaled by getScaleRatio about the frame's center.
     * Example: frame (0.3, 0.3, 0.6, 0.7), origin height 0.2 gives ratio 2 and origin (0.15, 0.1,
     * 0.75, 0.9).
     */
    public void scaleOriginRect() {
        float ratio = getScaleRatio();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio, mShowRectF.centerX(), mShowRectF.centerY());
        matrix.mapRect(this.mOriginRectF, this.mShowRectF);
    }

    /**
     * Returns this so calls can be chained.
     */
    public CaptionObject setTimeline(long startTimeline, long endTimeline) {
        this.startTimeline = startTimeline;
        this.endTimeline = endTimeline;
        return this;
    }

    public long getStartTimeline() {
        return startTimeline;
    }

    public long getEndTimeline() {
        return endTimeline;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getFontPath() {
        return fontPath;
    }

    /**
     * Derives the fractional frame from the pixel rect and parentSize; a zero parent side gives
     * infinite or NaN values.
     */
    public void updateShowRectFromOrigin() {
        float left = mShowRect.left / parentSize.x;
        float right = mShowRect.right / parentSize.x;
        float top = mShowRect.top / parentSize.y;
        float bottom = mShowRect.bottom/ parentSize.y;
        this.mShowRectF = new RectF(left, top, right, bottom);
    }

    /**
     * True only when both parent sides differ from 1 and either side changes by more than one
     * pixel. Example: 1080x1920 to 1080x1921 gives false; to 720x1280 gives true.
     */
    public final boolean needsResize(int newParentWidth, int newParentHeight) {
        return parentSize.x != 1 && parentSize.y != 1 && (Math.abs(parentSize.y - newParentHeight) > 1.0f || Math.abs(parentSize.x - newParentWidth) > 1.0f);
    }

    public void resize(int newParentWidth, int newParentHeight) {
        // Both helpers read the old parentSize, so they must run before it is overwritten below.
        if (needsResize(newParentWidth, newParentHeight)) {
            if (isBubble) {
                scaleHeightByRatio(newParentWidth, newParentHeight);
            } else {
                scaleFontToHeight(newParentWidth, newParentHeight);
            }
        }
        // Keeps the scaled size proportional to the parent. Example: parent 1000x2000 with scaled
        // 500x1000, resized to 800x1600, gives ratio 0.5 and scaled 400x800. The parent and rects
        // update even when no rescale was needed.
        float scaleRatio = scaleParentSize.x / parentSize.x;
        parentSize.set(newParentWidth, newParentHeight);
        scaleParentSize.set((int) (scaleRatio * newParentWidth), (int) (scaleRatio * newParentHeight));
        updateRects();
    }

    /**
     * Scales the font with the parent width, re-lays out the text and sets the frame height so the
     * wrapped text fills textRectF's share of it.
     */
    public final void scaleFontToHeight(float newParentWidth, float newParentHeight) {
        float oldWidth = mShowRectF.width() * parentSize.x;
        float newWidth = mShowRectF.width() * newParentWidth;
        float newHeight = mShowRectF.height() * newParentHeight;
        // The factor equals newParentWidth / parentSize.x; e.g. 1000 to 800 turns font size 40
        // into 32.
        fontSize *= newWidth / oldWidth;

        // Despite its name this holds the longest line's width, used as the wrap width.
        float height = measureTextWidth();
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);
        // Line spacing multiplier 1, no extra spacing, with font padding included.
        StaticLayout layout = new StaticLayout(text, textPaint, (int) height, Layout.Alignment.ALIGN_CENTER, 1, 0, true);

        //height在文本超过字框后会自适应增加，而宽始终是限制的height不准，需要用textRectF的高度限制height
        float targetHeight = layout.getHeight() / textRectF.height();
        // Factor bringing the frame to the needed pixel height. Example: layout height 90 over
        // text-area height 0.9 needs 100 px; a 200 px frame gives 0.5.
        float hei = targetHeight / newHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, hei, mShowRectF.centerX(), mShowRectF.centerY());
        matrix.mapRect(this.mShowRectF);

        // The origin gets the same vertical factor about its own center so later scaling from it
        // stays consistent.
        matrix.reset();
        matrix.postScale(1.0f, hei, mOriginRectF.centerX(), mOriginRectF.centerY());
        matrix.mapRect(this.mOriginRectF);
    }

    /**
     * Changes only the frame height so its pixel aspect ratio survives the parent change. Example:
     * frame 0.5×0.25 in 1000x2000 is 500x500; in 800x1200 it would be 400x300, so newRatio is
     * about 1.333 and the frame becomes 400x400 again. mOriginRectF is not touched.
     */
    public final void scaleHeightByRatio(float newParentWidth, float newParentHeight) {
        float oldRatio = mShowRectF.width() * parentSize.x / (mShowRectF.height() * parentSize.y);
        float newRatio = mShowRectF.width() * newParentWidth / oldRatio / (mShowRectF.height() * newParentHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, newRatio, mShowRectF.centerX(), mShowRectF.centerY());
        matrix.mapRect(this.mShowRectF);
    }

    public final float measureTextWidth() {
        // The appended "-" widens the last line by one character and keeps split from dropping
        // trailing empty lines; ties keep the first longest line.
        String textRe = text + "-";
        String[] lines = textRe.split("\n");
        int maxLen = 0;
        for (String line : lines) {
            if (line.length() > maxLen) {
                maxLen = line.length();
                textRe = line;
            }
        }
        // Measures with a default paint at fontSize only, without the caption's typeface, bold or
        // italic.
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);
        float width = textPaint.measureText(textRe);//最长一行的宽度
        float baseWidth = textPaint.measureText(minWidthBaseText);
        if (width < baseWidth) {
            width = baseWidth;
        }
        return width;
    }

    /**
     * Scales the origin about its center, moves that center to offsetPointF and makes the result
     * the new frame; the origin is unchanged. Example: origin (0.4, 0.4, 0.6, 0.6), scale 2,
     * offset (0.3, 0.7) gives (0.1, 0.5, 0.5, 0.9).
     */
    public void scaleAndMove(float scale, PointF offsetPointF) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, mOriginRectF.centerX(), mOriginRectF.centerY());
        matrix.postTranslate(offsetPointF.x - mOriginRectF.centerX(), offsetPointF.y - mOriginRectF.centerY());
        RectF rectF = new RectF();
        matrix.mapRect(rectF, mOriginRectF);
        setShowRectF(rectF);
    }

    /**
     * Returns a copy, so changing it does not affect this caption.
     */
    public PointF getParentSize() {
        if (parentSize != null) {
            return new PointF(parentSize.x, parentSize.y);
        }
        return null;
    }

    /**
     * Keeps the caller's rect itself, which updateRects may then scale or move in place.
     */
    public void setShowRectF(RectF rectF) {
        this.mShowRectF = rectF;
        updateRects();
    }

    /**
     * Scales the origin in place about its own center by the given factor.
     */
    public final void scaleNRect(float newScale) {
        Matrix matrix = new Matrix();
        matrix.postScale(newScale, newScale, mOriginRectF.centerX(), mOriginRectF.centerY());
        matrix.mapRect(mOriginRectF, mOriginRectF);
        String tmpStr = "scale (" + newScale + ")" + mOriginRectF.toString();
    }

    /**
     * Adds newScale to the pending scale, optionally scales the origin by the resulting total,
     * then updates the scaled parent size and the frame. Example: scale 1.0 and scaleBy(0.2) give
     * 1.2, so a 500x1000 scaled parent becomes 600x1200 and the frame grows 1.2 times.
     */
    public void scaleBy(float newScale, boolean isKeepOriginRatio) {
        scale += newScale;
        if (isKeepOriginRatio) {
            scaleNRect(scale);
        }
        isScale = true;
        // Must run before updateRects, which resets scale to 1.
        updateParentScale();
        updateRects();
    }

    /**
     * Keeps textRect and the corners in step with mShowRect's current pixel size.
     */
    public void updateTextRect() {
        float width = mShowRect.width();
        float height = mShowRect.height();
        textRect = new RectF(textRectF.left * width, textRectF.top * height,
                textRectF.right * width, textRectF.bottom * height);
        String tmpStr = " update textRect " + textRect.toString();
        updateCornerPoints();
    }

    /**
     * Both rects move by the same fractional delta, so mOriginRectF must be set.
     */
    public void offsetRects(float dx, float dy) {
        mShowRectF.offset(dx, dy);
        mOriginRectF.offset(dx, dy);
        updateRects();
    }

    public void setRotateCaption(float rotateCaption) {
        this.rotateCaption = rotateCaption;
    }

    /**
     * Multiplies scaleParentSize by the pending scale on both axes.
     */
    public void updateParentScale() {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        float[] pointsSrc2 = new float[]{scaleParentSize.x, scaleParentSize.y};
        float[] pointsDst2 = new float[2];
        matrix.mapPoints(pointsDst2, pointsSrc2);
        // Results are truncated to whole pixels, e.g. 333 × 1.5 = 499.5 becomes 499.
        scaleParentSize.x = (int) pointsDst2[0];
        scaleParentSize.y = (int) pointsDst2[1];

        String tmpStr = "scaleParentSize" + scaleParentSize.toString();
    }

    public void setTextRectF(RectF rectF) {
        this.textRectF = rectF;
    }

    public void setShadow(boolean isShadow) {
        this.isShadow = isShadow;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public void setItalic(boolean isItalic) {
        this.isItalic = isItalic;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowWidth(float shadowWidth) {
        // Values above 20 are cut to 20.
        this.shadowWidth = Math.min(shadowWidth, 20.0f);
    }

    public void setBgFillColor(int bgFillColor) {
        this.bgFillColor = bgFillColor;
    }

    public void setIsScale(boolean isScale) {
        this.isScale = isScale;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextAlpha(int alpha) {
        this.textColorAlpha = alpha;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Java's % keeps the sign: 390 gives 30, 720 gives 0, -30 stays -30.
     */
    public float getRotateAngle() {
        return rotateCaption % 360;
    }

    /**
     * Returns the live frame, so changes to it bypass updateRects.
     */
    public RectF getShowRectF() {
        return this.mShowRectF;
    }

    public RectF getShowRect() {
        return mShowRect;
    }

    public RectF getShowRectFValue() {
        return mShowRectF;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public float getShadowWidth() {
        return this.shadowWidth;
    }

    public int getBgFillColor() {
        return this.bgFillColor;
    }

    /**
     * Stores the string form of the given text; no layout or rects are updated.
     */
    public void setText(CharSequence text) {
        this.text = text.toString();
    }


    public List<PointF> getCornerPoints() {
        return cornerPoints;
    }

    public int getTextAlign() {
        return this.textAlign;
    }

    public int getTextColorAlpha() {
        return this.textColorAlpha;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public float getScale() {
        return scale;
    }


    public int getTextStrokeAlpha() {
        return textStrokeAlpha;
    }

    public void setTextStrokeAlpha(int newTextStrokeAlpha){
        this.textStrokeAlpha  = newTextStrokeAlpha;
    }

    public float getTextStrokeWidth() {
        return textStrokeWidth;
    }

    public void setTextStrokeWidth(float newTextStrokeWidth){
        this.textStrokeWidth  = newTextStrokeWidth;
    }

    /**
     * getGradientOrientation maps these one to one onto the engine's enum.
     */
    public enum FlowerLinearGradientOrientation {
        LR,
        TB, LT_RB, LB_RT;
    }

    public void setAnimationObjectList(List<com.cylerix.core.models.annotation.AnimationObject> animationObjectList) {
        this.animationObjectList = animationObjectList;
    }

    public List<com.cylerix.core.models.annotation.AnimationObject> getAnimationObjectList() {
        return animationObjectList;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Carried through the parcel and copyTo, but not through the copy constructor.
     */
    public int id;
}
