/*
 * Models one caption layer: its text style, timeline range, animation state and, above all, its
 * placement. The box is kept as mShowRectF in fractions of the parent and as mShowRect in pixels
 * of parentSize. mTextRect is derived from mShowRect through the fractional mTextRectF, and
 * mOriginRectF is a reference box for scale. Moves, scaling, parent resizes and setShowRectF all
 * end in updateRects, which applies any pending mScale and rebuilds the pixel box, the centers and
 * the text box. offSetCenter, zoomRestShowRect and setShowRectF(float, PointF) read mOriginRectF,
 * so it must exist first, for example seeded by getOriginScale.
 */
package com.syvitia.video.premiere.api.model.caption;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;

import com.syvitia.video.premiere.api.model.EAnimationObject;

import java.util.ArrayList;
import java.util.List;

public class ECaptionObject {

    /**
     * Not initialised, so it holds 0. editMode starts as this value, and isEdit compares against
     * it.
     */
    public static int EDIT;
    public static int EDIT_PREVIEW = 1;
    public static int VIDEO_PLAY = 2;

    public boolean isAnim;
    public int id;
    public int type;
    public long mStartTimeline = -1L;
    public long mEndTimeline = -1L;
    public boolean isChangeOrigin = true;

    public int animAlpha = 255;
    /**
     * setTranslatePoint fills this from fractions times parentSize, and reset clears it to 0,0.
     */
    public PointF translatePointF = new PointF(0, 0); // 整个 x,y 移动 （像素）

    public Context context;
    public List<EAnimationObject> mAnimationObjectList;
    public String text;

    /**
     * Fractions of the parent size: the default spans 0.3 to 0.6 across and 0.3 to 0.7 down.
     */
    public RectF mShowRectF = new RectF(0.3f, 0.3f, 0.6f, 0.7f);
    public RectF mShowRect;
    public RectF mDisplayRectF;
    /**
     * Parent size in pixels. It starts at 1x1, so fractions and pixels agree until setParentSize
     * is called.
     */
    public PointF parentSize = new PointF(1.0f, 1.0f);
    /**
     * Parent size multiplied by the accumulated scale. setParentSize keeps the ratio
     * scaleParentSize.x / parentSize.x when the parent changes.
     */
    public PointF scaleParentSize = new PointF(1.0f, 1.0f);

    /**
     * Reference box in the same fractional units as mShowRectF. getOriginScale compares heights
     * against it.
     */
    public RectF mOriginRectF;
    public RectF mExpandRectF; //Expand框
    public RectF mNinePitchF;
    public Rect mExpandRect;

    public Bitmap mBitmap;
    public boolean isScale;
    public float[] mPosition;

    public float mScale = 1.0f;
    public int mCenterColor;
    public int mOutermostColor;
    public PointF mCenterPoint;
    public ECaptionAnimation mImageAnim;

    public String mFontPath;

    public float mFontSize;
    public boolean mBold;
    public boolean mItalic;
    public int mTextAlign;
    public int mTextColor;
    public int mTextColorAlpha;
    public boolean mBubble;

    public int mStrokeColor;
    public float mTextStrokeWidth;

    public boolean mBlurMask;
    public int mShadowColor;
    public float mShadowWidth;

    public RectF mTextRectF;

    public RectF mTextRect;
    public int mBgColor = 0;
    public int mBGColor;
    public String mBgPath;
    public int mBgNum;
    public float[] mBgDistance;
    public int mBgStrokeColor;
    public boolean mBackground;

    //花字的
    public int[] mFlowerTextColor;
    public boolean mFlower;
    public FlowerLinearGradientOrientation flowerLinearGradientOrientation;

    public PointF mCenterPointF;
    /**
     * getRotateCaption reduces this modulo 360, so 360 reads as 0 and 450 as 90.
     */
    public float mRotateCaption; // 旋转角度（360无效）
    public boolean mStretch;
    public boolean mSingleLine;

    public boolean mIsShadow;
    public int mTextStrokeAlpha;

    public boolean isInitFontSize = false;
    public int defaultMaxFontSize = 800;

    public String minWidthBaseText = "输入文字";

    public void setInitFontSize(boolean initFontSize) {
        isInitFontSize = initFontSize;
    }

    public enum FlowerLinearGradientOrientation {
        LR,
        TB,
        LT_RB,
        LB_RT,
    }

    /** 编辑模式 */
    public int editMode;

    public enum EEditMode{
        EDIT,
        EDIT_PREVIEW,
        FIXED_IN_VIDEO,
    }

    public ECaptionObject() {
        // Uses a fixed 640 base before any real parent size is known, so the default fractions
        // give 192,192,384,448.
        mShowRect = new RectF(mShowRectF.left * 640, mShowRectF.top * 640, mShowRectF.right * 640, mShowRectF.bottom * 640);
        mFlower = false;
        mBubble = false;

        mTextAlign = 1;
        mIsShadow = false;
        mBold = false;
        mItalic = false;
        mTextColor = Color.WHITE;
        mTextColorAlpha = 255;
        mTextStrokeAlpha = 255;
        mTextStrokeWidth = 2;
        mStrokeColor = 0;
        mShadowColor = 0;
        mShadowWidth = 2;
        mBGColor = 0;
        mFontSize = 14;
        isScale = false;
        mTextRectF = new RectF(0.01f,0.01f,0.99f,0.99f);
        float width = mShowRect.width();
        float height = mShowRect.height();
        // Sized relative to the show box rather than the parent. 0.01 to 0.99 of the default 192
        // by 256 box gives 1.92,2.56,190.08,253.44.
        mTextRect = new RectF(mTextRectF.left*width,mTextRectF.top*height,mTextRectF.right*width,mTextRectF.bottom*height);

        //花字
        flowerLinearGradientOrientation = FlowerLinearGradientOrientation.TB;
        isAnim = false;
        mCenterPointF = new PointF(0.5f,0.5f);

        mAnimationObjectList = new ArrayList<>();
        mBlurMask = false;
        editMode = EDIT;
        text = "";
    }

    /**
     * Rounds each edge to four decimals, e.g. 0.123456 becomes 0.1235, so float noise does not
     * make nearly equal rectangles compare as different.
     */
    private RectF roundRectF(RectF rect) {
        float left = (float) (Math.round(rect.left * 10000.0f) / 10000.0);
        float top = (float) (Math.round(rect.top * 10000.0f) / 10000.0);
        float right = (float) (Math.round(rect.right * 10000.0f) / 10000.0);
        float bottom = (float) (Math.round(rect.bottom * 10000.0f) / 10000.0);
        return new RectF(left, top, right, bottom);
    }

    public void setLayerId(int id) {
        this.id = id;
    }

    /**
     * Multiplies scaleParentSize by mScale with a scale-only matrix and truncates to whole pixels,
     * e.g. 1080x1920 at 1.5 becomes 1620x2880.
     */
    private void applyScaleToParentSize() {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postScale(mScale, mScale);
        float[] src = new float[2];
        src[0] = scaleParentSize.x;
        src[1] = scaleParentSize.y;
        float[] dst = new float[2];
        matrix.mapPoints(dst,src);
        scaleParentSize.x = (int)dst[0];
        scaleParentSize.y = (int)dst[1];
        String log = "scaleParentSize" + scaleParentSize.toString();
    }

    public void zoomRestShowRect() {
        setShowRectF(new RectF(mOriginRectF));
    }

    private void scaleOriginRect(float scale){
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale,mOriginRectF.centerX(), mOriginRectF.centerY());
        // Scales mOriginRectF in place about its own center, so the center stays put while width
        // and height are multiplied.
        matrix.mapRect(mOriginRectF, mOriginRectF);
        String log = "scale (" + scale + ")" + mOriginRectF.toString();
    }

    public void offSetCenter(float offx, float offy) {
        // Offsets are fractions of the parent and are applied to both the show box and the origin
        // box. Clearing isChangeOrigin makes the next inputTextRefreshOriginRect call skip once.
        mShowRectF.offset(offx, offy);
        mOriginRectF.offset(offx, offy);
        isChangeOrigin = false;
        String log = "translate (x," + offx +" y) " + offy +mOriginRectF.toString();
        updateRects();
    }

    //全局 缩放
    public void offSetScale(float factor, boolean isOrigin) {
        // factor is added to mScale, e.g. 1.0 plus 0.2 gives 1.2. updateRects applies that scale
        // and resets mScale to 1, so each call scales the current box by 1 + factor.
        mScale += factor;
        if (isOrigin) {
            scaleOriginRect(mScale);
        }
        isChangeOrigin = false;
        isScale = true;
        applyScaleToParentSize();
        updateRects();
    }

    /**
     * Order matters here. mShowRect must be rebuilt before onlyUpdateRectText, because the text
     * box is sized from its width and height. updateShowF runs last so that mShowRectF is
     * recomputed from the pixel box.
     */
    private void updateRects() {

        // Scaling about the box center keeps the center fixed, e.g. a 0.2 by 0.4 box at 1.5
        // becomes 0.3 by 0.6. Resetting mScale stops the same scale from being applied again on
        // the next update.
        if (mScale != 1.0F) {
            Matrix matrix = new Matrix();
            matrix.postScale(mScale, mScale, mShowRectF.centerX(), mShowRectF.centerY());
            matrix.mapRect(mShowRectF);
            mScale = 1.0F;
        }

        mShowRect = new RectF(mShowRectF.left * parentSize.x, mShowRectF.top * parentSize.y, mShowRectF.right * parentSize.x, mShowRectF.bottom * parentSize.y);
        mCenterPointF = new PointF(mShowRectF.centerX(),mShowRectF.centerY());
        mCenterPoint = new PointF(mCenterPointF.x*parentSize.x,mCenterPointF.y*parentSize.y);
        onlyUpdateRectText();
        updateShowF();
    }

    public void updateShowF() {
        // A zero parent width or height makes these divisions yield infinite or NaN fractions.
        mShowRectF = new RectF(mShowRect.left / parentSize.x, mShowRect.top / parentSize.y, mShowRect.right / parentSize.x, mShowRect.bottom / parentSize.y);
    }

    public void setShowRectF(RectF showRectF){
        mShowRectF = new RectF(showRectF);
        updateRects();
    }

    public void setShowRectF(float scale,PointF dstCenter) {
        // Scales the origin about its center, then moves that center to dstCenter. An origin of
        // 0.2..0.4 on both axes, with scale 2 and dstCenter (0.5,0.5), becomes 0.3,0.3,0.7,0.7.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale,mOriginRectF.centerX(), mOriginRectF.centerY());
        matrix.postTranslate(dstCenter.x - mOriginRectF.centerX(),dstCenter.y - mOriginRectF.centerY());
        RectF newRectF = new RectF();
        matrix.mapRect(newRectF, mOriginRectF);
        String log = "setShowRectF, " + newRectF.toString();
        setShowRectF(newRectF);
    }

    public float getOriginScale() {
        // Returns the show height over the origin height, e.g. 0.4 over 0.2 gives 2. A missing or
        // flat origin is seeded from a copy of mShowRectF, and 1 is returned.
        if (mOriginRectF != null && mOriginRectF.height()!=0) {
            return mShowRectF.height()/mOriginRectF.height();
        } else {
            mOriginRectF = new RectF(mShowRectF);
        }
        return 1.0f;
    }

    public ECaptionObject setTimeRange( long start, long end ) {
        mStartTimeline = start;
        mEndTimeline = end;
        return this;
    }

    public Layout.Alignment getAlignment() {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        // Codes 0, 1 and 2 map to normal, center and opposite alignment. Any other code falls back
        // to center.
        switch (mTextAlign){
            case 0:
                // left
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                // MIDDLE / CENTER
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                // RIGHT
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                break;
        }
        return alignment;
    }

    public float getRotateCaption() {
        return mRotateCaption % 360.0f;
    }

    public void onlyUpdateRectText() {
        float width =  mShowRect.width();
        float height = mShowRect.height();
        mTextRect =  new RectF(mTextRectF.left*width,mTextRectF.top*height,mTextRectF.right*width,mTextRectF.bottom*height);
    }

    /**
     * Recomputes mOriginRectF after a text change, so that mShowRectF stays scale times the
     * origin. One call is skipped right after offSetCenter or offSetScale clears isChangeOrigin,
     * and scales outside 0.25 to 2 are ignored. Every path leaves isChangeOrigin true.
     */
    public void inputTextRefreshOriginRect(float scale) {
        if (!isChangeOrigin) {
            isChangeOrigin = true;
            return;
        }

        if (scale > 2.0f || scale < 0.25f) {
            isChangeOrigin = true;
            return;
        }

        if (mOriginRectF!=null) {

            String log = "" + scale;

            Matrix matrix = new Matrix();
            //A 操作到 B ，这里是由B操作到A，所以(1/scale)
            matrix.postScale(1/scale, 1/scale, mShowRectF.centerX(),mShowRectF.centerY());
            //相对于A的偏移
            matrix.postTranslate(mOriginRectF.centerX() - mShowRectF.centerX(), mOriginRectF.centerY() - mShowRectF.centerY());
            // The matrix undoes the scale about the show center and moves that center onto the
            // origin center, giving where the origin would sit if it matched the show box.
            RectF newShowRectF = new RectF();
            matrix.mapRect(newShowRectF, mShowRectF);


            RectF rectRound = roundRectF(newShowRectF);
            RectF originRound = roundRectF(mOriginRectF);

            String msg1 = "new " + rectRound.toString() + ", height[" + rectRound.height() + ", " + rectRound.width() +"]";
            String msg2 = "old " + originRound.toString() + ", height[" + originRound.height() + ", " + originRound.width() +"]";

            // The origin is rewritten only when the rounded candidate differs. It keeps its center
            // and takes the show size divided by scale, e.g. a show height of 0.4 at scale 2 gives
            // 0.2.
            if (!rectRound.equals(originRound) && isChangeOrigin) {
                float newHeight = mShowRectF.height()/scale;
                float newWeight = mShowRectF.width()/scale;

                float centerY = mOriginRectF.centerY();
                mOriginRectF.top = centerY - newHeight/2;
                mOriginRectF.bottom = centerY + newHeight/2;

                float centerX = mOriginRectF.centerX();
                mOriginRectF.left = centerX - newWeight/2;
                mOriginRectF.right = centerX + newWeight/2;
                String string = "change " + mOriginRectF.toString();

            }

            isChangeOrigin = true;
        }

    }


    public boolean isEdit(){
        return editMode == ECaptionObject.EDIT;
    }

    public boolean isInitFontSize() {
        return isInitFontSize;
    }


    public ECaptionObject simpleCopy(){
        // Only animAlpha and mScale are carried over; all other fields take constructor defaults.
        // reset copies the same two back and zeroes the translation.
        ECaptionObject captionObject = new ECaptionObject();
        captionObject.animAlpha = animAlpha;
        captionObject.mScale = mScale;

        return captionObject;
    }
    public void reset(ECaptionObject captionObject){
        mScale = captionObject.mScale;
        animAlpha = captionObject.animAlpha;
        translatePointF.set(0,0);
    }

    public void setTranslatePoint( PointF pointF){
        translatePointF = new PointF(pointF.x*parentSize.x, pointF.y * parentSize.y);
    }
    /** 花字动画 */
    public void setAnimList(List<EAnimationObject> animList) {
        // Null becomes an empty list, so this setter never leaves the list null. A non-null list
        // is stored as given.
        mAnimationObjectList = animList == null ? new ArrayList<EAnimationObject>() : animList;
    }

    public List<EAnimationObject> getAnimationObjectList(){
        return mAnimationObjectList;
    }

    public PointF getParentSize(){
        if( parentSize != null ){
            // Returns a copy, so editing the result does not move the caption.
            return new PointF( parentSize.x, parentSize.y );
        }
        return null;
    }

    public void setParentSize( int width, int height ) {
        // The ratio is read before parentSize changes, so the scale survives, e.g. 1620 over 1080
        // gives 1.5, and a new width of 720 yields 1080. updateRects then maps the unchanged
        // fractions onto the new pixel size.
        float scale = scaleParentSize.x / parentSize.x;
        parentSize.set( width, height );
        scaleParentSize.set((int)(width*scale),(int)(height*scale));
        updateRects();
    }

    public void setFadeAlpha( float ratio ) {
        // Maps a ratio of 0 to 1 onto 0 to 255 with truncation, e.g. 0.5 gives 127.
        animAlpha = (int) (255*ratio);
    }

    public void setExpandRect(Rect rect){
        mExpandRect = rect;
    }

    public void setExpandXfermodeRectF(RectF rectF){
        mExpandRectF = rectF;
        // Each edge is truncated after multiplying by parentSize. Later parent size changes do not
        // update mExpandRect.
        mExpandRect =  new Rect((int)(mExpandRectF.left*parentSize.x),(int)(mExpandRectF.top*parentSize.y),
                (int)(mExpandRectF.right*parentSize.x),(int)(mExpandRectF.bottom*parentSize.y));
    }

}
