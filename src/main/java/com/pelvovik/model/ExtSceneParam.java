/*
 * Holds the background settings for an extended scene and moves them across Android Parcels using
 * a versioned layout. The settings are blur, rotation, media placement rectangle, solid colour,
 * background image path, material type and id, a paid flag, and an optional BatchItem.
 * writeToParcel emits a tag string and a version number, then the versioned blocks, then the
 * fields every layout has. The Parcel constructor reads them back in the same order and rewinds
 * when the tag is absent, so headerless parcels still load. clone and toNew produce copies, and
 * the batch item is copied or converted on the way.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.batch.mode.BatchItem;

/**
 * 场景扩新参数
 *
 */
public class ExtSceneParam implements Parcelable {
    private static final String TAG = "ExtSceneParam";
    /**
     * Written first in each parcel and compared by the reader to tell headed parcels from
     * headerless ones; changing it makes every stored parcel load as headerless.
     */
    private static final String VER_TAG = "20201110ExtSceneParam";
    /**
     * Current layout version, which readers use to decide which optional blocks follow; a new
     * block needs a higher value here and a matching ver >= check in the reader.
     */
    private static final int ver = 2;
    private float bgBlur = 0;    //模糊程度
    private int angle;  //旋转角度
    private RectF mMediaShowRectF;//媒体显示的位置
    private int color; //单一颜色背景色
    private String bgPath;//背景图片路径
    private int bType = 0;//素材类型
    private int bId = 0;//素材id
    /**
     * Kept as an int so it parcels as an int; getIsNeedPay treats only 1 as paid, so values such
     * as 2 or -1 read as free.
     */
    private int isNeedPay = 0; // 是否收费（0-1）

    private BatchItem batchItem;

    public ExtSceneParam() {

    }

    public int getAngle() {
        return angle;
    }

    public BatchItem getBatchItem() {
        return batchItem;
    }

    public float getBgBlur() {
        return bgBlur;
    }

    public String getBgPath() {
        return bgPath;
    }

    public int getColor() {
        return color;
    }

    public boolean getIsNeedPay() {
        return isNeedPay == 1;
    }

    public RectF getMediaShowRectF() {
        return mMediaShowRectF;
    }

    public int getNeedPay() {
        return isNeedPay;
    }

    public int getbId() {
        return bId;
    }

    public int getbType() {
        return bType;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setBatchItem(BatchItem batchItem) {
        this.batchItem = batchItem;
    }

    public void setBgBlur(float bgBlur) {
        this.bgBlur = bgBlur;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMediaShowRectF(RectF mMediaShowRectF) {
        this.mMediaShowRectF = mMediaShowRectF;
    }

    public void setNeedPay(int isNeedPay) {
        this.isNeedPay = isNeedPay;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public void setbType(int bType) {
        this.bType = bType;
    }

    /**
     * Converts to the com.cylerix model, carrying the batch item across through toEditItem; the
     * result's batch item stays unset when this one has none.
     */
    public com.cylerix.model.ExtSceneParam toNew() {
        com.cylerix.model.ExtSceneParam sceneParam = new com.cylerix.model.ExtSceneParam();
        if (batchItem != null) {
            sceneParam.setBatchItem(batchItem.toEditItem());
        }
        return sceneParam;
    }

    @Override
    public String toString() {
        return "ExtSceneParam{" +
                "bgBlur=" + bgBlur +
                ", angle=" + angle +
                ", mMediaShowRectF=" + mMediaShowRectF +
                ", color=" + color +
                ", bgPath='" + bgPath + '\'' +
                ", bType=" + bType +
                ", bId=" + bId +
                ", isNeedPay=" + isNeedPay +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor: header, the version-2 block (batch item), the
        // version-1 block (type, id, paid), then the shared fields.
        dest.writeString(VER_TAG);
        dest.writeInt(ver);
        dest.writeParcelable(batchItem, flags);
        dest.writeInt(bType);
        dest.writeInt(bId);
        dest.writeInt(isNeedPay); // VER:1
        dest.writeFloat(bgBlur);
        dest.writeInt(angle);
        dest.writeParcelable(mMediaShowRectF, flags);
        dest.writeInt(color);
        dest.writeString(bgPath);
    }

    @Override
    public ExtSceneParam clone() {
        ExtSceneParam item = new ExtSceneParam();

        item.setColor(color);
        item.setBgBlur(bgBlur);
        item.setBgPath(bgPath);
        item.setAngle(angle);
        // The same RectF instance is handed to the copy, so mutating it through one object changes
        // the other; the batch item below is copied instead.
        item.setMediaShowRectF(mMediaShowRectF);
        item.setbType(bType);
        item.setbId(bId);
        item.setNeedPay(isNeedPay);
        if (batchItem != null) {
            item.setBatchItem(batchItem.copy());
        }
        return item;
    }

    public ExtSceneParam(Parcel in) {
        // Remembered so the reader can rewind when the first value is not the tag string, as in a
        // parcel that starts directly with the blur float.
        int pos = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            // Example: a parcel written at version 1 holds tag, 1, type, id, paid, so this block
            // is skipped and batchItem stays null.
            if (ver >= 2) {
                batchItem = in.readParcelable(BatchItem.class.getClassLoader());
            }
            if (ver >= 1) {
                bType = in.readInt();
                bId = in.readInt();
                isNeedPay = in.readInt();
            }
        } else {
            in.setDataPosition(pos);
        }
        // These fields follow in every layout and are read after either branch, whether or not a
        // header was found.
        bgBlur = in.readFloat();
        angle = in.readInt();
        mMediaShowRectF = in.readParcelable(RectF.class.getClassLoader());
        color = in.readInt();
        bgPath = in.readString();


    }

    public static final Creator<ExtSceneParam> CREATOR = new Creator<ExtSceneParam>() {
        @Override
        public ExtSceneParam createFromParcel(Parcel in) {
            return new ExtSceneParam(in);
        }

        @Override
        public ExtSceneParam[] newArray(int size) {
            return new ExtSceneParam[size];
        }
    };
}
