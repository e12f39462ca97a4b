/*
 * Adapts one EffectObject into a timeline item. The constructor reads the name, icon and id from
 * its EffectsTag payload, records its length, and then calls restore so that the base timeline
 * start, end and level mirror the effect. Later edits change only that base state until apply
 * writes the level and range back into the EffectObject. If setVirtual has supplied a
 * VirtualVideo, apply also pushes the change to it. Clones share the same EffectObject, while
 * onCopy builds a separate copy placed at the current scroll position.
 */
package com.cylerix.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.model.EffectsTag;

import app.media.EditorUtils;
import app.media.ScreenConfig;

/**
 * 视频效果
 */
public class TimeDataEffect extends TimeDataInfo<EffectObject> {
    private String icon;
    private EffectObject mEffectInfo;
    private VirtualVideo mVirtualVideo;
    private VirtualVideoView mVirtualVideoView;

    /**
     * Field-by-field copy for clone. The range and level come from the source item's base state,
     * not from the effect, so edits that have not been applied carry over.
     */
    private TimeDataEffect(TimeDataEffect data) {
        super(data.mContext);
        this.mId = data.mId;
        this.mColor = data.mColor;
        this.mName = data.mName;
        this.mBitmap = data.mBitmap;
        this.mTime = data.mTime;
        this.mIndex = data.mIndex;
        this.mType = data.mType;
        this.mLevel = data.mLevel;
        this.icon = data.icon;
        this.setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        if (data.mEffectInfo != null && data.mEffectInfo.getData() instanceof EffectsTag
                && null != this.mEffectInfo && this.mEffectInfo.getData() instanceof EffectsTag) {
            ((EffectsTag) data.mEffectInfo.getData()).setAddTime(((EffectsTag) mEffectInfo.getData()).getAddTime());
        }
        this.mEffectInfo = data.mEffectInfo;
        this.setVirtual(data.mVirtualVideoView, data.mVirtualVideo);
    }

    /**
     * Requires a non-null effect. The name, icon and id stay unset unless the effect's data is an
     * EffectsTag.
     */
    public TimeDataEffect(Context context, EffectObject effect, int index) {
        super(context);
        if (effect != null && null != this.mEffectInfo && this.mEffectInfo.getData() instanceof EffectsTag
                && effect.getData() instanceof EffectsTag) {
            ((EffectsTag) effect.getData()).setAddTime(((EffectsTag) mEffectInfo.getData()).getAddTime());
        }
        mEffectInfo = effect;
        if (effect.getData() instanceof EffectsTag) {
            EffectsTag tag = (EffectsTag) effect.getData();
            mName = tag.getName();
            icon = tag.getIcon();
            this.mId = tag.getNId();
        }

        mColor = ScreenConfig.DEFAULT_EFFECT_COLOR;
        // Length in the effect's time units, narrowed to int; for example, start 2000 and end 5000
        // give 3000.
        mTime = (int) (effect.getEnd() - effect.getStart());
        this.mIndex = index;
        this.mType = 6;
        // 初始化数据信息
        restore();
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataEffect(this);
    }

    @Override
    public EffectObject getData() {
        return mEffectInfo;
    }

    @Override
    public void apply(boolean isApplyLevel) {
        // The level is written only on request, while the range below is always written back.
        if (isApplyLevel) {
            if (mEffectInfo.getData() instanceof EffectsTag) {
                ((EffectsTag) mEffectInfo.getData()).setLevel(mLevel);
            }
        }
        mEffectInfo.setRange(getTimelineStart(), getTimelineEnd());
        // Without setVirtual, the model is still updated but the preview engine is not told.
        if (mVirtualVideo != null) {
            mVirtualVideo.updateEffect(mEffectInfo);
        }
    }

    @Override
    public int getOldStart() {
        // Reads the effect's stored start, which keeps its value until apply writes the edited
        // range back.
        return (int) mEffectInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return (int) mEffectInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        if (mEffectInfo.getData() instanceof EffectsTag) {
            return ((EffectsTag) mEffectInfo.getData()).getLevel();
        } else {
            return 0;
        }
    }

    @Override
    public int delete() {
        super.delete();
        return 5;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public boolean isDrawHand() {
        // Returns false for the effect types "定格", "转场" and "时间", and for any effect whose data is
        // not an EffectsTag.
        if (mEffectInfo.getData() instanceof EffectsTag) {
            EffectsTag tag = (EffectsTag) mEffectInfo.getData();
            return !"定格".equals(tag.getEffectType()) && !"转场".equals(tag.getEffectType()) && !"时间"
                    .equals(tag.getEffectType());
        }
        return false;
    }

    @Override
    public void onDrawOther(Canvas canvas) {

    }

    @Override
    public void restore() {
        // Copies the effect's level and range into the base item, discarding edits that have not
        // been applied. The constructor relies on mEffectInfo being set before this runs.
        if (mEffectInfo.getData() instanceof EffectsTag) {
            setLevel(((EffectsTag) mEffectInfo.getData()).getLevel());
        }
        this.setTimeLine((int) mEffectInfo.getStart(), (int) mEffectInfo.getEnd());
    }

    @Override
    public void setRealLevel(int level) {
        EffectsTag tag = null;
        if (mEffectInfo.getData() instanceof EffectsTag) {
            tag = (EffectsTag) mEffectInfo.getData();
        }
        if (tag == null) {
            return;
        }
        // Stamps the current time only while addTime is still 0; later calls keep the first stamp.
        if (tag.getAddTime() == 0) {
            tag.setAddTime(System.currentTimeMillis());
        }
        tag.setLevel(mLevel);
    }

    @Override
    public boolean onCopy(int videoDuration) {
        boolean isSuc = true;
        EffectObject object = mEffectInfo.copy();
        EffectsTag data = null;
        if (mEffectInfo.getData() instanceof EffectsTag) {
            data = (EffectsTag) object.getData();
        }
        // A cloned tag replaces the copied one, with level -1 and a new id from nanoTimeSuffix.
        if (data != null) {
            EffectsTag newData = data.clone();
            newData.setLevel(-1);
            newData.setId(EditorUtils.nanoTimeSuffix());
            object.setData(newData);
        }
        // Example: a source running from 2000 to 5000, copied at scroll position 9000 in a 10000
        // video, becomes 9000 to 10000. At scroll 10000 the clamped end equals the start, so
        // nothing reaches the listener and false is returned. A videoDuration of 0 or less skips
        // the clamp.
        long duration = mEffectInfo.getEnd() - mEffectInfo.getStart();
        long start = mListener.getScrollPosition(false);
        long end = start + duration;
        if (videoDuration > 0 && end > videoDuration) {
            end = videoDuration;
        }
        if (end <= start) {
            isSuc = false;
        } else {
            object.setRange(start, end);
            this.mListener.scrollToItem(object, true);
        }
        return isSuc;
    }

    public void setVirtual(VirtualVideoView view, VirtualVideo video) {
        this.mVirtualVideoView = view;
        this.mVirtualVideo = video;
    }

    public EffectObject getEffectInfo() {
        return mEffectInfo;
    }

    public String getIcon() {
        return icon;
    }
}
