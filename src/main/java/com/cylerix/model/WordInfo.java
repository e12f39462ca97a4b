/*
 * Holds one caption's timing, text, style and placement, and passes most style and timing changes
 * straight on to its CaptionObject, so the engine's drawing object follows the model as the
 * setters run. Copies are made by a Parcel round trip, so writeToParcel and readFrom must list the
 * same fields in the same order with matching types; after any mismatch, every later field is read
 * shifted. The caption object travels inside that parcel, so each copy gets its own. animList,
 * newEditing and reCalculation are not parcelled: the copy constructor carries animList across by
 * hand, and the other two start false in any copy.
 */
package com.cylerix.model;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.media.CaptionAnimation;
import com.cylerix.core.models.media.CaptionObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A caption on the timeline: its span (ms), the text as typed (plain and vertical forms) and as
 * shown, its style (style id, font, colours and their kinds, alpha, stroke, shadow, background,
 * flower text), placement (corner points, centre, angle, scale factor disf, parent size), in/out
 * animation, layer level, id, pay and speech flags, and the engine's caption object that draws it.
 * The style setters also apply to the caption object.
 */
public class WordInfo implements Parcelable {
    public int id;
    /** What the last style change was: 0 text, 1 stroke, 2 shadow, 3 background, 4 alpha, 5 align. */
    public int operType;
    /**
     * Timeline span in milliseconds, held as int; setTimelineRange narrows its long arguments with
     * a cast, so a value past Integer.MAX_VALUE wraps.
     */
    private int start;
    private int end;
    /**
     * The text as shown; setText and setInputText keep it in step with the caption object.
     */
    private String text;
    private String inputText;
    private String inputTextHor;
    private String inputTextVer;
    private String sortId;
    private int styleId;
    private String ttfLocalPath;
    /**
     * -1 is 0xFFFFFFFF as an ARGB int; this is the colour setInputTextColor passes on to the
     * caption object.
     */
    private int inputTextColor = -1;
    private float inputTextColorAlpha = 1f;
    /**
     * Only stored; unlike inputTextColor, setTextColor never reaches the caption object.
     */
    private int textColor = -1;
    private int strokeColor;
    /**
     * Both getInputTextStrokeWidth and getTextStrokeWidth read this one field.
     */
    private float inputTextStrokeWidth;
    private float textStrokeAlpha = 1f;
    private boolean shadow;
    private int shadowColor;
    private float shadowWidth;
    private int background;
    private int textColorType;
    private int strokeColorType;
    private int shadowColorType;
    private int backGroundColorType;
    private FlowerTextInfo flowerTextInfo;
    /**
     * Scale factor, 1 by default; setDisf only stores it and leaves the caption object alone.
     */
    private float disf = 1f;
    private float rotateAngle;
    /**
     * getCenterXY returns this array itself, so a caller writing into it changes this caption
     * directly.
     */
    private float[] centerXY = new float[]{0.5f, 0.5f};
    /**
     * Null until setList is called; a null list goes through the parcel and comes back as null.
     */
    private List<PointF> listPointF;
    private int parentWidth;
    private int parentHeight;
    private CaptionAnimation captionAnimation;
    private int inID;
    private int outID;
    /**
     * Not in the parcel: an instance read from a parcel starts with an empty list, and the copy
     * constructor replaces it with a shallow copy of the source's list.
     */
    private List<IAnim> animList = new ArrayList<>();
    private int level;
    private long addTime;
    private boolean needPay;
    private boolean speechText;
    private int speechType;
    private boolean tencentAI;
    /**
     * newEditing and reCalculation are not parcelled, so a copy starts with both false.
     */
    private boolean newEditing;
    private boolean reCalculation;
    /**
     * Never null after construction, because every constructor either creates one or gets one from
     * readFrom, which falls back to a new one; this lets the setters call it unchecked.
     */
    private CaptionObject captionObject;

    public WordInfo() {
        captionObject = new CaptionObject();
        // An empty origin until a style frames the caption, so that resizing an unstyled one (the
        // editor's empty caption draft, on each canvas ratio change) has a rect to scale.
        captionObject.mOriginRectF = new RectF();
    }

    /**
     * A copy with its own caption object.
     */
    public WordInfo(WordInfo other) {
        // Parcel.obtain takes a pooled parcel, and the finally block returns it even if a write or
        // read throws.
        Parcel parcel = Parcel.obtain();
        try {
            // The whole source, caption object included, is flattened, and the position is then
            // rewound so that readFrom starts at the first field.
            other.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            readFrom(parcel);
        } finally {
            parcel.recycle();
        }
        // animList is not in the parcel, so it is copied here into a new list holding the same
        // IAnim elements: adding to one list leaves the other unchanged, but the elements are
        // shared.
        animList = new ArrayList<>(other.animList);
    }

    /**
     * Used by CREATOR; animList keeps its empty initial list.
     */
    protected WordInfo(Parcel in) {
        readFrom(in);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
     * added at the same place in both methods.
     */
    private void readFrom(Parcel in) {
        id = in.readInt();
        operType = in.readInt();
        start = in.readInt();
        end = in.readInt();
        text = in.readString();
        inputText = in.readString();
        inputTextHor = in.readString();
        inputTextVer = in.readString();
        sortId = in.readString();
        styleId = in.readInt();
        ttfLocalPath = in.readString();
        inputTextColor = in.readInt();
        inputTextColorAlpha = in.readFloat();
        textColor = in.readInt();
        strokeColor = in.readInt();
        inputTextStrokeWidth = in.readFloat();
        textStrokeAlpha = in.readFloat();
        // Booleans travel as one byte, with 1 for true, as writeToParcel writes them.
        shadow = in.readByte() != 0;
        shadowColor = in.readInt();
        shadowWidth = in.readFloat();
        background = in.readInt();
        textColorType = in.readInt();
        strokeColorType = in.readInt();
        shadowColorType = in.readInt();
        backGroundColorType = in.readInt();
        // Null when no flower text was set.
        flowerTextInfo = in.readParcelable(FlowerTextInfo.class.getClassLoader());
        disf = in.readFloat();
        rotateAngle = in.readFloat();
        centerXY = in.createFloatArray();
        listPointF = in.createTypedArrayList(PointF.CREATOR);
        parentWidth = in.readInt();
        parentHeight = in.readInt();
        captionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
        inID = in.readInt();
        outID = in.readInt();
        level = in.readInt();
        addTime = in.readLong();
        needPay = in.readByte() != 0;
        speechText = in.readByte() != 0;
        speechType = in.readInt();
        tencentAI = in.readByte() != 0;
        // The caption object comes back as a fresh instance, which is what gives a copy its own
        // one; a null here is replaced so that the setters don't fail.
        captionObject = in.readParcelable(CaptionObject.class.getClassLoader());
        if (captionObject == null) {
            captionObject = new CaptionObject();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(operType);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeString(text);
        dest.writeString(inputText);
        dest.writeString(inputTextHor);
        dest.writeString(inputTextVer);
        dest.writeString(sortId);
        dest.writeInt(styleId);
        dest.writeString(ttfLocalPath);
        dest.writeInt(inputTextColor);
        dest.writeFloat(inputTextColorAlpha);
        dest.writeInt(textColor);
        dest.writeInt(strokeColor);
        dest.writeFloat(inputTextStrokeWidth);
        dest.writeFloat(textStrokeAlpha);
        dest.writeByte((byte) (shadow ? 1 : 0));
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowWidth);
        dest.writeInt(background);
        dest.writeInt(textColorType);
        dest.writeInt(strokeColorType);
        dest.writeInt(shadowColorType);
        dest.writeInt(backGroundColorType);
        dest.writeParcelable(flowerTextInfo, flags);
        dest.writeFloat(disf);
        dest.writeFloat(rotateAngle);
        dest.writeFloatArray(centerXY);
        dest.writeTypedList(listPointF);
        dest.writeInt(parentWidth);
        dest.writeInt(parentHeight);
        dest.writeParcelable(captionAnimation, flags);
        dest.writeInt(inID);
        dest.writeInt(outID);
        dest.writeInt(level);
        dest.writeLong(addTime);
        dest.writeByte((byte) (needPay ? 1 : 0));
        dest.writeByte((byte) (speechText ? 1 : 0));
        dest.writeInt(speechType);
        dest.writeByte((byte) (tencentAI ? 1 : 0));
        dest.writeParcelable(captionObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<WordInfo> CREATOR = new Creator<WordInfo>() {
        @Override
        public WordInfo createFromParcel(Parcel in) {
            return new WordInfo(in);
        }

        @Override
        public WordInfo[] newArray(int size) {
            return new WordInfo[size];
        }
    };

    /**
     * Does not call Object.clone; the copy comes from the Parcel round trip, so it has its own
     * caption object and its own animList.
     */
    @Override
    public WordInfo clone() {
        return new WordInfo(this);
    }

    /** A copy whose caption object the editor rebuilds. */
    public WordInfo toNew() {
        // Produces the same copy as clone().
        return new WordInfo(this);
    }

    /** Frees the flower text bitmap; the data and caption object stay. */
    public void recycle() {
        // There is nothing to free without flower text or its bitmap, and a bitmap that is already
        // recycled is skipped.
        Bitmap bitmap = flowerTextInfo != null ? flowerTextInfo.getBitmap() : null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public CaptionObject getCaptionObject() {
        return captionObject;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns this for chaining, and gives the caption object the same id so that both agree.
     */
    public WordInfo setId(int id) {
        this.id = id;
        captionObject.setId(id);
        return this;
    }

    public int getStart() {
        return start;
    }

    /**
     * The parameter shadows the field: the new start is paired with the current end, and the long
     * is narrowed to int.
     */
    public void setStart(long start) {
        setTimelineRange(start, end);
    }

    public int getEnd() {
        return end;
    }

    /**
     * Here the current start is paired with the new end.
     */
    public void setEnd(int end) {
        setTimelineRange(start, end);
    }

    /**
     * Negative if end was set before start.
     */
    public int getDuration() {
        return end - start;
    }

    public void setTimelineRange(long start, long end) {
        setTimelineRange(start, end, true);
    }

    /** Sets the span in ms; the caption object follows when updateCaption is set. */
    public void setTimelineRange(long start, long end, boolean updateCaption) {
        this.start = (int) start;
        this.end = (int) end;
        if (updateCaption) {
            // Passing false leaves the caption object on its old span, so the model and the
            // caption object disagree until a later call passes true.
            captionObject.setTimeline(start, end);
        }
    }

    /** Moves the caption along the timeline by the given seconds. */
    public void offset(float seconds) {
        // Rounds to whole ms: 1.5 s moves a 2000–5000 span to 3500–6500, and a negative value
        // moves it earlier.
        int ms = Math.round(seconds * 1000);
        setTimelineRange(start + ms, end + ms);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        captionObject.setText(text);
    }

    public String getInputText() {
        return inputText;
    }

    /** The text as typed; it is also the text shown. */
    public void setInputText(String inputText) {
        // Also sets the shown text through setText, so the caption object gets it too.
        this.inputText = inputText;
        setText(inputText);
    }

    /** Keeps both typed forms: plain (horizontal) and vertical. */
    public void setInputText(String inputTextHor, String inputTextVer) {
        // Only stores the two forms; neither the shown text nor the caption object changes.
        this.inputTextHor = inputTextHor;
        this.inputTextVer = inputTextVer;
    }

    public String getInputTextHor() {
        return inputTextHor;
    }

    public String getInputTextVer() {
        return inputTextVer;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public int getStyleId() {
        return styleId;
    }

    /**
     * Only stored; choosing a style here does not restyle the caption object.
     */
    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getTtfLocalPath() {
        return ttfLocalPath;
    }

    public void setTtfLocalPath(String ttfLocalPath) {
        this.ttfLocalPath = ttfLocalPath;
        captionObject.setFontPath(ttfLocalPath);
    }

    public int getInputTextColor() {
        return inputTextColor;
    }

    public void setInputTextColor(int inputTextColor) {
        this.inputTextColor = inputTextColor;
        captionObject.setTextColor(inputTextColor);
    }

    public float getInputTextColorAlpha() {
        return inputTextColorAlpha;
    }

    public void setInputTextColorAlpha(float alpha) {
        this.inputTextColorAlpha = alpha;
        // Alpha from 0 to 1 is scaled to 0..255 and truncated, so 0.5 gives 127 and 1 gives 255.
        captionObject.setTextAlpha((int) (alpha * 255));
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        captionObject.setStrokeColor(strokeColor);
    }

    public float getInputTextStrokeWidth() {
        return inputTextStrokeWidth;
    }

    public void setInputTextStrokeWidth(float width) {
        this.inputTextStrokeWidth = width;
        captionObject.setTextStrokeWidth(width);
    }

    public float getTextStrokeWidth() {
        return inputTextStrokeWidth;
    }

    public void setTextStrokeAlpha(float alpha) {
        this.textStrokeAlpha = alpha;
        // Uses the same 0..255 scaling and truncation as the text alpha.
        captionObject.setTextStrokeAlpha((int) (alpha * 255));
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        captionObject.setShadow(shadow);
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        captionObject.setShadowColor(shadowColor);
    }

    public float getShadowWidth() {
        return shadowWidth;
    }

    public void setShadowWidth(float shadowWidth) {
        this.shadowWidth = shadowWidth;
        captionObject.setShadowWidth(shadowWidth);
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
        captionObject.setBgFillColor(background);
    }

    public int getTextColorType() {
        return textColorType;
    }

    public void setTextColorType(int type) {
        this.textColorType = type;
    }

    public int getStrokeColorType() {
        return strokeColorType;
    }

    public void setStrokeColorType(int type) {
        this.strokeColorType = type;
    }

    public int getShadowColorType() {
        return shadowColorType;
    }

    public void setShadowColorType(int type) {
        this.shadowColorType = type;
    }

    public int getBackGroundColorType() {
        return backGroundColorType;
    }

    public void setBackGroundColorType(int type) {
        this.backGroundColorType = type;
    }

    public FlowerTextInfo getFlowerTextInfo() {
        return flowerTextInfo;
    }

    public void setFlowerTextInfo(FlowerTextInfo flowerTextInfo) {
        this.flowerTextInfo = flowerTextInfo;
        // The caption object is told only whether flower text is on; the FlowerTextInfo itself
        // stays here.
        captionObject.setFlower(flowerTextInfo != null);
    }

    public void setFlowerColor(int color) {
        // This and the other flower colour setters do nothing while no flower text is set.
        if (flowerTextInfo != null) {
            flowerTextInfo.setTextColor(color);
        }
    }

    public void setFlowerCenterColor(int color) {
        if (flowerTextInfo != null) {
            flowerTextInfo.setTextCenterColor(color);
        }
    }

    public void setFlowerShadowColor(boolean show, int color1, int color2) {
        if (flowerTextInfo != null) {
            flowerTextInfo.setFlowerShadowColor(show, color1, color2);
        }
    }

    public float getDisf() {
        return disf;
    }

    public void setDisf(float disf) {
        this.disf = disf;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        captionObject.setRotateCaption(rotateAngle);
    }

    public float[] getCenterXY() {
        return centerXY;
    }

    public List<PointF> getListPointF() {
        return listPointF;
    }

    /** The caption's corner points on the preview. */
    public void setList(List<PointF> listPointF) {
        // Keeps the caller's list itself, not a copy.
        this.listPointF = listPointF;
    }

    public void setParent(int width, int height) {
        // Only stored and parcelled; the caption object doesn't receive it.
        parentWidth = width;
        parentHeight = height;
    }

    public CaptionAnimation getCaptionAnimation() {
        return captionAnimation;
    }

    public int getInID() {
        return inID;
    }

    public int getOutID() {
        return outID;
    }

    /** The in/out animation and the ids of the two animations it was built from. */
    public void setAnimType(CaptionAnimation animation, int inID, int outID) {
        // Only the animation goes to the caption object; inID and outID are kept here alone.
        this.captionAnimation = animation;
        this.inID = inID;
        this.outID = outID;
        captionObject.setAnimation(animation);
    }

    public List<IAnim> getAnimList() {
        return animList;
    }

    public void setAnimList(List<IAnim> animList) {
        // Keeps the list reference; it isn't parcelled, so copies get only the copy constructor's
        // shallow copy of it.
        this.animList = animList;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public boolean isSpeechText() {
        return speechText;
    }

    public void setSpeechText(boolean speechText) {
        this.speechText = speechText;
    }

    public int getSpeechType() {
        return speechType;
    }

    public void setSpeechType(int speechType) {
        this.speechType = speechType;
    }

    public void setTencentAI(boolean tencentAI) {
        this.tencentAI = tencentAI;
    }

    public boolean isNewEditing() {
        return newEditing;
    }

    public void setNewEditing(boolean newEditing) {
        this.newEditing = newEditing;
    }

    public void setReCalculation(boolean reCalculation) {
        this.reCalculation = reCalculation;
    }

    @Override
    public String toString() {
        return "WordInfo{id=" + id + ", start=" + start + ", end=" + end + ", text=" + text + "}";
    }
}
