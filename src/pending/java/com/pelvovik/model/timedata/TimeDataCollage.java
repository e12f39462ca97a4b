/*
 * Represents a collage (picture-in-picture) clip as a block on the timeline. The block draws a
 * thumbnail strip clipped to a rounded rectangle, shows keyframe markers while selected, and
 * writes edits back to its CollageInfo. The constructor and restore() load the level and the
 * start/end from CollageInfo. apply() first re-bases the keyframes with updateKeyFrame, then
 * writes the new range and level and saves through ProjectHelper. drawCollage tiles either one
 * still bitmap shifted by mImageTrimDistance, or per-span video thumbnails read from the
 * EditorSession cache, asking ThumbManager for any that are missing.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.pelvovik.model.AnimationTagInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.widgets.EditMenuItem;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

import core.common.log.Logger;
import core.editor.timeline.keyframe.KeyTolerance;
import core.editor.project.ProjectHelper;
import core.editor.utils.Config;
import core.editor.utils.ThumbManager;
import core.editor.utils.TimeUtils;
import core.editor.utils.cache.EditorSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeDataCollage extends TimeDataInfo<CollageInfo> {

	private CollageInfo mCollageInfo;

    public TimeDataCollage(Context cxt,CollageInfo collageInfo,int index) {
        super(cxt);
		if (collageInfo != null && this.mCollageInfo != null)//记录顺序
			collageInfo.setAddTime(this.mCollageInfo.getAddTime());

		this.mCollageInfo = collageInfo;
		mId = collageInfo.getId();

		mColor = Config.collageColor;

		// Block length in timeline integer units, taken from the media duration rather than from
		// the start/end range.
		mTime = TimeUtils.toInt(collageInfo.getMediaObject().getDuration());

		Logger.log("TimeDataCollage " + mTime);
		mIndex = index;
		mType = 5;
		// DST_IN keeps destination pixels only where the source is opaque, so the white rounded
		// rectangle drawn later acts as a clipping mask for the thumbnails.
		mXfermodePIP = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mLevel = collageInfo.getLevel();
        // restore() must run after mCollageInfo is assigned, because it reads the level and the
        // start/end from it.
        restore();
    }

	/**
	 * Copy constructor used by clone(); the copy holds the same mBitmap and CollageInfo
	 * references, so writes through either block reach the same data.
	 */
	private TimeDataCollage(TimeDataCollage timeDataTheme) {
		super(timeDataTheme.mContext);
		mId = timeDataTheme.mId;

		mColor = timeDataTheme.mColor;
		mName = timeDataTheme.mName;
		mBitmap = timeDataTheme.mBitmap;

		mTime = timeDataTheme.mTime;
		mIndex = timeDataTheme.mIndex;
		mType = timeDataTheme.mType;
		mLevel =timeDataTheme.mLevel;
		mXfermodePIP = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		setTimeLine(getTimelineStart(), getTimelineEnd());

		if (timeDataTheme.mCollageInfo != null && this.mCollageInfo != null)//记录顺序
			timeDataTheme.mCollageInfo.setAddTime(this.mCollageInfo.getAddTime());

		mCollageInfo=timeDataTheme.mCollageInfo;
	}
	@Override
	public void setRealLevel(int level) {
		// Stores the block's current mLevel in CollageInfo.
		mCollageInfo.setLevel(mLevel);
	}

	@Override
	public boolean onCopy( int maxDuration) {
		// Collages cannot be duplicated from the timeline; returning false tells the caller
		// nothing was added.
		return false;
	}

	@Override
	public CollageInfo getData() {
		return mCollageInfo;
	}
	public CollageInfo getCollageInfo() {
		return mCollageInfo;
	}

	@Override
	public int getOldLevel() {
		// The "old" values come from CollageInfo, which keeps the last applied state until apply()
		// runs; start and end are truncated to int.
		return mCollageInfo.getLevel();
	}

	@Override
	public int getOldStart() {
		return (int) mCollageInfo.getStart();
	}


	@Override
	public int getOldEnd() {
		return (int) mCollageInfo.getEnd();
	}

	@Override
	public void onDrawData(Canvas canvas) {
		drawName(canvas);
		drawCollage(canvas);
	}
	/**
	 * 裁剪的图像偏移距离
	 */
	private float mImageTrimDistance = 0;
	/**
	 * 在画布上边确界
	 */
	private RectF mRectImage = new RectF();
	/**
	 * Destination of the rounded mask, inset one pixel on each side and six pixels vertically.
	 */
	private RectF mRectPIP = new RectF();
	/**
	 * Source rectangle inside a thumbnail, initially the full screen size; its left or right is
	 * cut for tiles that are only partly visible.
	 */
	private Rect mRectShow = new Rect();
	private Xfermode mXfermodePIP;


	private void drawCollage(Canvas canvas) {
		/***********图层混合***********/
		int saveFlags = Canvas.ALL_SAVE_FLAG;

		int save = -1;
		// An offscreen layer confines the DST_IN mask to this block's pixels instead of whatever
		// lies beneath it.
		if (isSaveLayer()) {
			save = canvas.saveLayer(0, 0, mWidth, mHeight, mDataPaint, saveFlags);
		}
		/***********图层混合***********/
		/***********正常绘制区域***********/
		mDataPaint.setXfermode(null);/**不绘制多余的地方*/
		if (mShowRectF.width() <= 0) {
			return;
		}
		/***********正常绘制区域***********/
		mRectImage.set(0, mShowRectF.top + 6f - mStartY, 0, mShowRectF.bottom - 6f - mStartY);
		ArrayList<Integer> timeList = mCollageInfo.getTime();
		if(timeList!=null&&timeList.size()>0) {
			Bitmap bitmap = null;
			MediaObject mediaObject = mCollageInfo.getMediaObject();
			// step is one time unit scaled from design width to screen width; spanWidth is the
			// collage span scaled the same way. With step 1000 and spanWidth 3000, index 1 gives
			// 3000/1000*1000+500 = 3500, a time snapped to the step grid plus half a step.
			int step = (int) (TimeUtils.toInt(1f) * (1f * Config.screenWidth / Config.designWidth));
			int spanWidth = (int) (TimeUtils.toInt(Config.collageSpan) * (1f * Config.screenWidth / Config.designWidth));
			for (int i = 0; i < timeList.size(); i++) {
				// Looks for the first cached thumbnail; setting i to the list size ends the loop,
				// and that bitmap becomes the fallback for every tile.
				int thumbTime = i * spanWidth / step * step + (step / 2);
				Bitmap thumImage = EditorSession.getInstance().getBitmap(mCollageInfo.getKey(thumbTime));
				if (thumImage != null) {
					bitmap = Bitmap.createBitmap(thumImage);
					i = timeList.size();  //跳出循环
				}
			}
			// Nothing cached yet: ask ThumbManager to retry and draw nothing this frame.
			if (bitmap == null || bitmap.isRecycled()) {  //重试
				ThumbManager.getInstance().retry(mCollageInfo);
				return;
			}
			if (TimeUtils.isImage(mediaObject)) {//图像
				float screenW = Config.screenWidth;
				float screenH = Config.screenHeight;
				int i = -1;
				// Starts at -1 so a tile that begins left of the block is still drawn; setting i
				// to -100 ends the loop.
				while (i >= -1) {
					mRectShow.set(0, 0, (int) screenW, (int) screenH);
					// Tile i covers [i*screenW + trim, (i+1)*screenW + trim]. With screenW 1080
					// and trim -300, tile -1 ends at -300 and is skipped; tile 0 spans -300..780,
					// so its source starts at 1080-780+1 = 301 and it is drawn from x = 1.
					float left = i * screenW + mImageTrimDistance;
					float right;
					i++;
					right = i * screenW + mImageTrimDistance;
					if (right <= 1) {
						continue;
					}
					if (left <= 1) {
						mRectShow.left = (int) (screenW - right + 1);
						left = 1;
					}
					// Tile crosses the right edge: cut the source so the tile ends at width-1,
					// then stop after drawing it.
					if (left <= mShowRectF.width() && right >= mShowRectF.width()-1) {
						mRectShow.right = (int) (screenW - right + mShowRectF.width()-1);
						right = mShowRectF.width()-1;
						i = -100;
					}
					if (left >= mShowRectF.width()-1) {
						i = -100;
						continue;
					}
					// Converts block-local x to canvas x.
					mRectImage.left = left + mShowRectF.left;
					mRectImage.right = right + mShowRectF.left;
					if (!bitmap.isRecycled())
						canvas.drawBitmap(bitmap, mRectShow, mRectImage, mDataPaint);
				}
			} else {//视频
				Logger.log("drawCollage " + mediaObject.getSpeed());
				// Media offset of the block's left edge is trimStart plus how far the block's
				// timeline start has moved from the media's timelineFrom, except when mMoveStatue
				// is 3.
				int start = TimeUtils.toInt(mediaObject.getTrimStart());
				if (3 != mMoveStatue) {
					start += getTimelineStart() - TimeUtils.toInt(mediaObject.getTimelineFrom());
				}
				Logger.log("drawCollage start " + start);
				int collageTime = -start;
				// Converts the negated offset from time to pixels, one span per screen width; an
				// offset of half a span shifts the first tile half a screen to the left.
				collageTime = (int) (collageTime / (0f + spanWidth) * Config.screenWidth);
				Logger.log("drawCollage " + timeList.size());

				int i = 0;
				// Bounded at ten times the thumbnail count; setting i to -1 stops it.
				while (i < timeList.size()*10f && i >= 0) {
					float left;
					float right;
					float screenW = Config.screenWidth;
					float screenH = Config.screenHeight;
					// The tile's media time is scaled by playback speed, snapped to the step grid
					// plus half a step, and clamped to the last entry of the time list.
					left = i * spanWidth *mediaObject.getSpeed();
					int thumbTime = (int) (left / step * step + (step / 2));
					if(thumbTime>timeList.get(timeList.size()-1))
					{
						thumbTime = timeList.get(timeList.size()-1);
					}
					Bitmap thumImage = EditorSession.getInstance().getBitmap(mCollageInfo.getKey(thumbTime));
					// Missing thumbnail: request it and draw the fallback bitmap meanwhile.
					if (thumImage == null) {
						ThumbManager.getInstance().loadThumb(mCollageInfo.getThumbTime(thumbTime), mCollageInfo.getKey(thumbTime));
						thumImage = bitmap;
					}
					mRectShow.set(0, 0, (int) screenW, (int) screenH);
					// A recycled bitmap is skipped, but i still advances so the loop progresses.
					if (thumImage.isRecycled()) {
						i++;
						continue;
					}
					left = screenW * i + collageTime;
					i++;
					right = screenW * i + collageTime;
					// Tile lies wholly left of the block.
					if (right < 0) {
						continue;
					}
					if (left <= 1) {
						mRectShow.left = (int) (screenW - right + 1);
						left = 1;
					}
					if (left <= mShowRectF.width() && right >= mShowRectF.width()-1) {
						mRectShow.right = (int) (screenW - right + mShowRectF.width()-1);
						right = mShowRectF.width()-1;
						i = -1;
					}
					if (left >= mShowRectF.width()) {
						i = -1;
						continue;
					}
					mRectImage.left = left + mShowRectF.left;
					mRectImage.right = right + mShowRectF.left;
					if (!thumImage.isRecycled())
						canvas.drawBitmap(thumImage, mRectShow, mRectImage, mDataPaint);
				}
			}

			/***********绘制混合**********/
			mDataPaint.setXfermode(mXfermodePIP);
			// Mask area matching the drawn tiles, inset one pixel horizontally.
			mRectPIP.set(mShowRectF.left + 1, mShowRectF.top + 6f - mStartY,
					mShowRectF.right - 1, mShowRectF.bottom - 6f - mStartY);
			// Drawing the white rounded rectangle with DST_IN keeps only the thumbnail pixels
			// inside the rounded shape.
			Bitmap _bmp = getBitmapRoundRect((int) mRectPIP.width(), (int) mRectPIP.height());
			if (_bmp != null) {
				canvas.drawBitmap(_bmp, null, mRectPIP, mDataPaint);
			}
			// Reset so later drawing with the shared paint is not masked.
			mDataPaint.setXfermode(null);
			/***********绘制混合**********/
			/***********图层混合***********/
			if (isSaveLayer()) {
				// Composites the masked layer onto the canvas.
				canvas.restoreToCount(save);
			}
		}
		/***********图层混合**********/
	}

	/**
	 * 生成圆角图片
	 */
	private Bitmap getBitmapRoundRect(int w, int h) {
		// Non-positive sizes become 50, because Bitmap.createBitmap rejects a width or height of
		// zero or less.
		if (w <= 0) {
			w = 50;
		}
		if (h <= 0) {
			h = 50;
		}
		Bitmap bt = null;
		// A new bitmap is created on every call; if creation fails, null is returned, and the
		// caller checks for it.
		try {
			bt = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bt);
			Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
			pt.setColor(Color.WHITE);
			canvas.drawRoundRect(new RectF(0, 0, w, h), 10, 10, pt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bt;
	}

	public void setImageTrimDistance(int imageTrimDistance) {
		// Accumulates a horizontal offset modulo screen width. From 0 with left 200 and argument
		// 500: (0+200-500) % 1080 = -300; Java's % keeps the sign, so the offset stays within
		// (-screenWidth, screenWidth).
		mImageTrimDistance = (mImageTrimDistance+mShowRectF.left-imageTrimDistance) % Config.screenWidth;
	}

	@Override
	public void restore() {
        setLevel(mCollageInfo.getLevel());
		setTimeLine((int) mCollageInfo.getStart(), (int) mCollageInfo.getEnd());
	}


	@Override
	public void apply(boolean isStack) {
		// updateKeyFrame must run before updateLineTime or updateTrimTime, because it compares
		// against the start/end still stored in CollageInfo.
		float start = TimeUtils.toFloat(getTimelineStart())   ;
		float end = TimeUtils.toFloat(getTimelineEnd())   ;
		updateKeyFrame(mCollageInfo, start, end);
		// Stack mode writes the level and the timeline range; otherwise the new range is written
		// as a trim.
		if(isStack)
		{
			mCollageInfo.setLevel(mLevel);
			mCollageInfo.updateLineTime(start, end);
		}else {
			mCollageInfo.updateTrimTime(start, end);
		}

		ProjectHelper.save(mCollageInfo);
	}

	/**
	 * Shifts the interior keyframes of the first animation group when the block's length changes,
	 * then rebuilds the boundary keys. A pure move with equal lengths, rounded to two decimals,
	 * leaves them untouched.
	 */
	private void updateKeyFrame(CollageInfo collageInfo, float start, float end) {
		if(collageInfo==null)
			return;
		List<AnimationGroup> animationGroups=collageInfo.getMediaObject().getAnimGroupList();

		List<AnimationObject> animationObjects = null;
		if(animationGroups != null && animationGroups.size() > 0){
			animationObjects = animationGroups.get(0).getAnimationObjectList();
		}
		if(animationObjects == null || animationObjects.size() <= 0){
			return;
		}

		float moveStart = start - TimeUtils.toSeconds(collageInfo.getStart());
		float moveEnd = end - TimeUtils.toSeconds(collageInfo.getEnd());
		float duration = end - start;
		// Lengths are rounded half-up to two decimals, so 4.00 against 3.004 (3.00) counts as a
		// change.
		double _size = new BigDecimal(TimeUtils.toSeconds(collageInfo.getEnd() - collageInfo.getStart()))
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		double _size2 = new BigDecimal(duration).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		if (_size == _size2) {
			return;
		}


		List<AnimationObject> mConvertKeys;

		mConvertKeys=new ArrayList<>();
		// Skips the first and last entries, which are rebuilt below, and shifts each interior key
		// by moveStart. The loop stops at the first key at or beyond the new duration; keys that
		// end up before 0 are dropped.
		for (int i = 1; i < animationObjects.size() - 1; i++) {
			AnimationObject animationObject = animationObjects.get(i);
			float v = animationObject.getAtTime() - moveStart;
			Logger.log("updateKeyFrame 1 " + v);
			animationObject.setAtTime(v);
			if (animationObject.getAtTime() >= duration) {
				break;
			}
			if(animationObject.getAtTime() >= 0 ){
				Logger.log("updateKeyFrame 2 " + v);
				mConvertKeys.add(animationObject);
			}
		}

		// One kept key: boundary keys at 0 and at the duration copy its position and rotation. The
		// list then always has three entries, is sorted by time, and its last entry is replaced by
		// a key at the duration copied from the middle one.
		if(mConvertKeys.size() == 1){
			AnimationObject animationObjectStart = new AnimationObject(0);
			AnimationObject oldObject = mConvertKeys.get(0);
			animationObjectStart.setTAG(new AnimationTagInfo(1f, false));
			animationObjectStart.setRectPosition(oldObject.getRectPosition());
			animationObjectStart.setRotate(oldObject.getRotate());

			AnimationObject animationObjectEnd = new AnimationObject(duration);
			animationObjectEnd.setTAG(new AnimationTagInfo(1f, false));
			animationObjectEnd.setRectPosition(oldObject.getRectPosition());
			animationObjectEnd.setRotate(oldObject.getRotate());
			mConvertKeys.add(animationObjectStart);
			mConvertKeys.add(animationObjectEnd);
			if(mConvertKeys.size() >2){
				Collections.sort(mConvertKeys, new Comparator<AnimationObject>() {
					@Override
					public int compare(AnimationObject object1, AnimationObject object2) {
						if (object1 == null || object2 == null) {
							return 0;
						}
						return object1.getAtTime() < object2.getAtTime() ? -1 : 1;
					}
				});

				if (mConvertKeys.size() >= 3) {
					AnimationObject last = null;
					if (-1f < duration) {
						last = new AnimationObject(duration);
						last.setRectPosition(mConvertKeys.get(mConvertKeys.size() - 2).getRectPosition());
						last.setRotate(mConvertKeys.get(mConvertKeys.size() - 2).getRotate());
						last.setTAG(new AnimationTagInfo(1f, false));
					}
					if (null != last) {
						mConvertKeys.set(mConvertKeys.size() - 1, last);
					}
				}
			}
			collageInfo.getMediaObject().setAnimationList(mConvertKeys);
		}else if(mConvertKeys.size() > 0){
			AnimationObject starObject = mConvertKeys.get(0);

			AnimationObject animationObjectStart = new AnimationObject(0);
			animationObjectStart.setRectPosition(starObject.getRectPosition());
			animationObjectStart.setRotate(starObject.getRotate());

			animationObjectStart.setTAG(new AnimationTagInfo(1f, false));

			AnimationObject endObject = mConvertKeys.get(mConvertKeys.size() - 1);

			AnimationObject animationObjectEnd = new AnimationObject(duration + moveEnd);
			animationObjectEnd.setRectPosition(endObject.getRectPosition());
			animationObjectEnd.setRotate(endObject.getRotate());
			animationObjectEnd.setTAG(new AnimationTagInfo(1f, false));

			mConvertKeys.add(0,animationObjectStart);

			mConvertKeys.add(animationObjectEnd);

			collageInfo.getMediaObject().setAnimationList(mConvertKeys);
		}else{
			// No interior key survives, so the animation list becomes empty.
			collageInfo.getMediaObject().setAnimationList(mConvertKeys);
		}
		Logger.log("updateKeyFrame 3 " + mConvertKeys.size());
	}

	@Override
	public TimeDataInfo clone() {
		return new TimeDataCollage(this);
	}
	@Override
	public boolean isChangeWidth() {
		return true;
	}

	@Override
	public boolean isFreshKeyframe(int time) {

		// With no current keyframe rectangle, reports true when the time is within tolerance of
		// any interior keyframe, measured from the collage start.
		if(mCurrentKeyRectF.width() == 0) {

			List<AnimationGroup> animationGroupList=mCollageInfo.getMediaObject().getAnimGroupList();
			List<AnimationObject> animationObjects = null;
			if(animationGroupList != null && animationGroupList.size() > 0){
				animationObjects = animationGroupList.get(0).getAnimationObjectList();
			}

			if (animationObjects != null) {
				int time_point = (int) (time - mCollageInfo.getStart());
				for (int i = 1; i < animationObjects.size() - 1; i++) {
					if (judgeKey(TimeUtils.toInt(animationObjects.get(i).getAtTime()), time_point)) {
						return true;
					}
				}
			}


		}else{
			// Otherwise reports true when the time has moved beyond tolerance from the selected
			// keyframe's time.
			int time1 = calculationTime((int) mCurrentKeyRectF.centerX());
			boolean result = Math.abs(time - time1) > KeyTolerance.tolerance;
			return result;
		}
		return false;
	}



	@Override
	public void onDrawOther(Canvas canvas) {
		// Keyframe markers are shown only while the block is selected.
		if (mSelected) {
			drawFrame(canvas);
		}
	}

	@Override
	public void drawFrame(Canvas canvas) {
		super.drawFrame(canvas);
		List<AnimationGroup> animationGroupList = mCollageInfo.getMediaObject().getAnimGroupList();
		List<AnimationObject> animationObjects = null;
		if (animationGroupList != null && animationGroupList.size() > 0) {
			animationObjects = animationGroupList.get(0).getAnimationObjectList();
		}

		if (animationObjects != null) {
			for (int i = 1; i < animationObjects.size() - 1; i++) {
				long mStart = mCollageInfo.getStart();
				long mEnd = mCollageInfo.getEnd();
				// When the stored length equals the block's current length (a move only), markers
				// are based on the block's live start so they follow a drag.
				if (mEnd - mStart == getTimelineEnd() - getTimelineStart()) {
					 mStart =getTimelineStart();
				}
				drawKeyframeItem(canvas, (int) (mStart + TimeUtils.toInt(animationObjects.get(i).getAtTime())), i);
			}
		}

	}
	@Override
	public boolean judgeKey(int effectTime, int time2) {
		return Math.abs(time2 - effectTime) <= KeyTolerance.tolerance;
	}

	@Override
	public int getTimeMin() {

		// For video, the end minus trimEnd; other media return 0.
		if(mCollageInfo.getMediaObject().getMediaType()== MediaType.MEDIA_VIDEO_TYPE ) {
			return (int) (mCollageInfo.getEnd() - TimeUtils.toInt(mCollageInfo.getMediaObject().getTrimEnd()));
		}
		return 0;
	}
	@Override
	public int getTimeMax() {
		if(mCollageInfo.getMediaObject().getMediaType()== MediaType.MEDIA_VIDEO_TYPE ){

			// For video, start plus the remaining source length: intrinsic 10 s at speed 2 with
			// trimStart 1 s gives 4 s past the start.
			int time =(int) (mCollageInfo.getStart() + (TimeUtils.toInt(mCollageInfo.getMediaObject().getIntrinsicDuration() / mCollageInfo.getMediaObject().getSpeed()-mCollageInfo.getMediaObject().getTrimStart())));
			Logger.log("getTimeMax "+time);
			return  time;
		}
		return 0;
	}

	@Override
	public void setBtnKeyframe(EditMenuItem btnKeyframe) {
		this.mBtnKeyframe = btnKeyframe;
	}
}
