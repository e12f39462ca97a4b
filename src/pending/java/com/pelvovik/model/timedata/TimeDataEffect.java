/*
 * Adapts an EffectInfo to a timeline block that is drawn with only its name. The level, add time,
 * name and icon live in the EffectsTag stored as the effect's tag, which is cast on each access.
 * restore() loads the level and range from the effect, apply() writes them back, and onCopy
 * creates a new effect at the playhead.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.EffectsTag;
import com.alvaza.models.EffectInfo;

import core.editor.utils.Config;
import core.editor.utils.TimeUtils;

public class TimeDataEffect extends TimeDataInfo<EffectInfo> {

	private EffectInfo mEffectInfo;

	private String icon;

	public TimeDataEffect(Context cxt,EffectInfo effectInfo,int index) {
		super(cxt);
		if (effectInfo != null && this.mEffectInfo != null && this.mEffectInfo.getTag() != null)//记录顺序
			((EffectsTag)effectInfo.getTag()).setAddTime(((EffectsTag)this.mEffectInfo.getTag()).getAddTime());
		mEffectInfo = effectInfo;
		EffectsTag effectsTag=(EffectsTag)effectInfo.getTag();
		mName = effectsTag.getName();
		icon=effectsTag.getIcon();
		mId = effectsTag.getNId();
		mColor = Config.effectColor;

		// Block length in timeline integer units, taken from the effect's end minus its start.
		mTime = TimeUtils.toInt(effectInfo.getEndTime() - effectInfo.getStartTime());
		mIndex = index;
		mType = 6;
		restore();
	}

	/**
	 * Copy constructor used by clone(); both blocks share the same EffectInfo.
	 */
	private TimeDataEffect(TimeDataEffect timeDataTheme) {
		super(timeDataTheme.mContext);
		mId = timeDataTheme.mId;
		mColor = timeDataTheme.mColor;
		mName = timeDataTheme.mName;
		mBitmap = timeDataTheme.mBitmap;

		mTime = timeDataTheme.mTime;
		mIndex = timeDataTheme.mIndex;
		mType = timeDataTheme.mType;
		mLevel=timeDataTheme.mLevel;
		setTimeLine(getTimelineStart(), getTimelineEnd());

		if (timeDataTheme.mEffectInfo != null &&timeDataTheme.mEffectInfo.getTag() != null&& this.mEffectInfo != null)//记录顺序
			((EffectsTag)timeDataTheme.mEffectInfo.getTag()).setAddTime(((EffectsTag)this.mEffectInfo.getTag()).getAddTime());

		mEffectInfo=timeDataTheme.mEffectInfo;
	}

	@Override
	public void apply(boolean isStack) {
		// Both branches write the range; only stack mode also writes the level.
		if(isStack) {
            ((EffectsTag)mEffectInfo.getTag()).setLevel(mLevel);
            mEffectInfo.setTimelineRange(TimeUtils.toFloat(getTimelineStart()), TimeUtils.toFloat(getTimelineEnd()));
        }else{
            mEffectInfo.setTimelineRange(TimeUtils.toFloat(getTimelineStart()), TimeUtils.toFloat(getTimelineEnd()));
        }
	}

	@Override
	public void onDrawData(Canvas canvas) {
		drawName(canvas);
	}
	@Override
	public void onDrawOther(Canvas canvas) {
	}

	@Override
	public EffectInfo getData() {
		return mEffectInfo;
	}

	@Override
	public boolean onCopy(int maxDuration) {
		// The copy gets a cloned tag with level -1 and a new id. It starts at the current time and
		// keeps the original length, clipped to maxDuration when that is positive. A 5 s effect
		// copied at 8 s with a maximum of 10 s covers 8..10 s. If the copy would be empty, nothing
		// is added and false is returned.
		EffectInfo info = mEffectInfo.copy();//复制
		EffectsTag effectsTag=   (EffectsTag)info.getTag();
		if (effectsTag != null) {
			effectsTag = effectsTag.clone();
			effectsTag.setLevel(-1);
			effectsTag.setId(TimeUtils.newId());
			info.setTag(effectsTag);
		}
		float start = TimeUtils.toFloat(mListener.getCurrentTime(false));
		float end = mEffectInfo.getEndTime() - mEffectInfo.getStartTime() + start;
		if(maxDuration>0){
			if (end > TimeUtils.toFloat(maxDuration)) {
				end = TimeUtils.toFloat(maxDuration);
			}
		}

		if (end <= start) {
			return false;
		}

		info.setTimelineRange(start, end);
		mListener.addData(info,true);
		return true;
	}

	@Override
	public TimeDataInfo clone() {
		return new TimeDataEffect(this);
	}


	@Override
	public void restore() {
		setLevel(((EffectsTag)mEffectInfo.getTag()).getLevel());
		setTimeLine(TimeUtils.toInt(mEffectInfo.getStartTime()), TimeUtils.toInt(mEffectInfo.getEndTime()));
	}


	public EffectInfo getEffectInfo() {
		return mEffectInfo;
	}
	
	@Override
	public int delete() {
		super.delete();
		return 5;
	}

	@Override
	public int getOldLevel() {
		return ((EffectsTag)mEffectInfo.getTag()).getLevel();
	}

	@Override
	public int getOldStart() {
		return TimeUtils.toInt(mEffectInfo.getStartTime());
	}


	@Override
	public int getOldEnd() {
		return TimeUtils.toInt(mEffectInfo.getEndTime());
	}

	@Override
	public void setRealLevel(int level) {
		EffectsTag effectsTag=(EffectsTag)mEffectInfo.getTag();
		// An add time of 0 means it was never stamped; the first call records the current millis.
		if (effectsTag.getAddTime() == 0) {
			effectsTag.setAddTime(System.currentTimeMillis()); //第一次保存修改时间
		}
		effectsTag.setLevel(mLevel);
	}

	@Override
	public boolean isDrawHand() {
		EffectsTag effectsTag=  (EffectsTag)mEffectInfo.getTag();
		// Freeze-frame, transition and time effects draw no drag handles.
		if("定格".equals(effectsTag.getEffectType())||"转场".equals(effectsTag.getEffectType())||"时间".equals(effectsTag.getEffectType())){
			return false;
		}
		return true;
	}

	public String getIcon() {
		return icon;
	}
}
