/*
 * A speed-curve preset: an id, a name, a cover path or cover resource id, a drawable id, and a
 * list of SpeedCurveInfo points, each a time ratio with a speed. setSpeedPoint and getSpeedPoint
 * convert between that list and SpeedCurvePoint lists. Only the scalar fields go into a parcel, so
 * a curve read back from a parcel has an empty point list.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

public class CurveInfo implements Parcelable {

    private int id;// id
    private String name;
    private String cover;
    /**
     * Stays -1 unless a constructor or setCurveInfo sets a cover resource id.
     */
    private int coverId=-1;
    private int mDrawbleId=0;
    private List<SpeedCurveInfo> mCurveInfos = new ArrayList<>();



    public CurveInfo(int type,String cover, String name) {
        id = type;
        this.cover = cover;
        this.name = name;
        // The default curve has two points, at ratio 0 and ratio 1, both at speed 1, which is a
        // constant 1x speed.
        mCurveInfos.add(new SpeedCurveInfo(0,1.0f));
        mCurveInfos.add(new SpeedCurveInfo(1f,1.0f));
    }

    public String getCover() {
        return cover;
    }

    public int getCoverId() {
        return coverId;
    }

    public List<SpeedCurveInfo> getCurveInfos() {
        return mCurveInfos;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDrawbleId() {
        return mDrawbleId;
    }



    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCurveInfo(CurveInfo info){
        // The cover path and drawable id are kept. The points are deep-copied.
        this.id = info.id;
        this.name = info.name;
        this.coverId = info.coverId;
        setCurveInfos(info.mCurveInfos);
    }


    public void setCurveInfos(List<SpeedCurveInfo> curveInfos) {
        // Null input leaves the current points untouched. Otherwise each point is cloned, so later
        // changes to the source do not reach this curve.
        if (curveInfos==null){
            return;
        }
        if (mCurveInfos==null){
            mCurveInfos = new ArrayList<>();
        }else {
            mCurveInfos.clear();
        }
        for (SpeedCurveInfo speedCurveInfo:curveInfos) {
            mCurveInfos.add(speedCurveInfo.clone());
        }
    }

    public void setDrawbleId(int drawbleId) {
        mDrawbleId = drawbleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CurveInfo(int type, String name, int coverId, ArrayList<SpeedCurveInfo> curveInfos) {
        this.id = type;
        this.name = name;
        this.coverId = coverId;
        // The caller's list is stored as is, so later changes to it show up here.
        this.mCurveInfos = curveInfos;
    }

    public CurveInfo(int type, int coverId, ArrayList<SpeedCurveInfo> curveInfos) {
        this.id = type;
        this.coverId = coverId;
        // The name and cover stay null.
        this.mCurveInfos = curveInfos;
    }

    public void setSpeedPoint(List<SpeedCurvePoint> speedCurvePoints) {
        // Null or empty input is ignored. Each point's timeFactor becomes the stored time ratio.
        if (speedCurvePoints!=null && speedCurvePoints.size()>0){
            if (mCurveInfos==null){
                mCurveInfos = new ArrayList<>();
            }else {
                mCurveInfos.clear();
            }
            for (SpeedCurvePoint speedCurvePoint:speedCurvePoints){
                mCurveInfos.add(new SpeedCurveInfo(speedCurvePoint.timeFactor,speedCurvePoint.speed));
            }
        }
    }

    public ArrayList<SpeedCurvePoint> getSpeedPoint() {
        // Builds a new list each call, and returns null only when the point list is null.
        if (mCurveInfos!=null ){
            ArrayList<SpeedCurvePoint> speedCurvePoints = new ArrayList<>();
            for (SpeedCurveInfo speedCurveInfo:mCurveInfos){
                speedCurvePoints.add(new SpeedCurvePoint(speedCurveInfo.getTimeRatio(),speedCurveInfo.getSpeed()));
            }
            return  speedCurvePoints;
        }
        return  null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the Parcel constructor. The points list is not written.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(cover);
        parcel.writeInt(coverId);
        parcel.writeInt(mDrawbleId);
    }

    @Override
    public CurveInfo clone() {
        // The constructor seeds the two default points, and setCurveInfos then replaces them with
        // clones. If this curve's list is null, the defaults remain.
        CurveInfo copy = new CurveInfo(id, cover, name);
        copy.coverId = this.coverId;
        copy.name = this.name;
        copy.mDrawbleId = this.mDrawbleId;
        copy.setCurveInfos(this.mCurveInfos);
        return copy;
    }

    public CurveInfo(Parcel in) {
        // The points are not parceled, so they start empty rather than with the default pair.
        mCurveInfos = new ArrayList<>();
        id = in.readInt();
        name = in.readString();
        cover = in.readString();
        coverId = in.readInt();
        mDrawbleId = in.readInt();
    }

    public static final Parcelable.Creator<CurveInfo> CREATOR = new Parcelable.Creator<CurveInfo>() {
        public CurveInfo createFromParcel(Parcel in) {
            CurveInfo curveInfo = new CurveInfo(in);

            return curveInfo;
        }

        public CurveInfo[] newArray(int size) {
            return new CurveInfo[size];
        }
    };
}
