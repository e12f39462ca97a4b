/*
 * Links one caption's WordInfo to a timeline item: level and range are loaded from the WordInfo,
 * edited on the timeline, and written back by apply(). apply() shifts the caption's keyframes to
 * the new range while the WordInfo still holds the old one, stores range and level, and rebuilds
 * the in, body and out animation phases from the WordInfo's in and out IDs. It then applies the
 * caption and refreshes the video view. The output size set by setWidthHeight is shared by the
 * rect helpers, which convert between fractions of the output and pixels.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pelvovik.model.AnimationTagInfo;
import com.pelvovik.model.IAnim;
import com.pelvovik.model.WordInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionAnimation;

import common.log.core.Logger;
import common.editor.model.anim.AnimConstants;
import common.editor.util.TimeUtils;
import common.editor.util.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 字幕时间线数据
 */

public class TimeDataWord extends TimeDataInfo<WordInfo> {
    public static final boolean isCanOutVideo = true;
    /**
     * Output frame size in pixels, 0 by 0 until setWidthHeight runs; animText and createRect
     * multiply fractions by it and fixRectF divides by it, so a zero size gives zero, infinite or
     * NaN coordinates.
     */
    private VirtualVideo.Size mOutputSize = new VirtualVideo.Size(0, 0);
    private WordInfo mWordInfo;
    private VirtualVideoView mVirtualVideoView;
    private VirtualVideo mVirtualVideo;


    /**
     * data must not be null, since its id, start and end are read directly; mTime is its stored
     * length, end minus start, and restore() then loads level and timeline range from it.
     */
    public TimeDataWord(Context context, WordInfo data, String name, int index) {
        super(context);
        if (!(data == null || mWordInfo == null)) {
            data.setAddTime(mWordInfo.getAddTime());
        }
        mWordInfo = data;
        mId = mWordInfo.getId();
        mName = name;
        mColor = Config.DEFAULT_COLOR;
        mTime = (int) (mWordInfo.getEnd() - mWordInfo.getStart());
        mIndex = index;
        mType = 30;
        restore();
    }

    /**
     * Used by clone(): the copy takes the source's current, possibly unapplied, timeline range
     * instead of calling restore(), and shares the same WordInfo and video objects. It gets its
     * own output size object filled with the same width and height.
     */
    private TimeDataWord(TimeDataWord copy) {
        super(copy.mContext);
        mId = copy.mId;
        mColor = copy.mColor;
        mName = copy.mName;
        mBitmap = copy.mBitmap;
        mTime = copy.mTime;
        mIndex = copy.mIndex;
        mType = copy.mType;
        mLevel = copy.mLevel;

        setTimeLine(copy.getTimelineStart(), copy.getTimelineEnd());
        setVirtualVideoView(copy.mVirtualVideo, copy.mVirtualVideoView);
        if (!(copy.mWordInfo == null || mWordInfo == null)) {
            copy.mWordInfo.setAddTime(mWordInfo.getAddTime());
        }
        mWordInfo = copy.mWordInfo;

        setWidthHeight(copy.mOutputSize.width, copy.mOutputSize.height);
    }

    public void setWidthHeight(int w, int h) {
        mOutputSize.set(w, h);
    }

    /**
     * Kept for apply and onCopy, which bind the caption object to this video and view; clone
     * passes both on.
     */
    public void setVirtualVideoView(VirtualVideo virtualVideo, VirtualVideoView virtualVideoView) {
        mVirtualVideoView = virtualVideoView;
        mVirtualVideo = virtualVideo;
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataWord(this);
    }

    @Override
    public boolean isChangeWidth() {
        return true;
    }

    @Override
    public WordInfo getData() {
        return mWordInfo;
    }

    public WordInfo getWordInfo() {
        return mWordInfo;
    }

    /**
     * Discards unapplied timeline edits by reloading level and range from the WordInfo, with start
     * and end cast to int.
     */
    @Override
    public void restore() {
        setLevel(mWordInfo.getLevel());
        setTimeLine((int) mWordInfo.getStart(), (int) mWordInfo.getEnd());
    }

    @Override
    public boolean isFreshKeyframe(int time) {
        // While a keyframe marker is selected (its rect has nonzero width), the result is whether
        // time lies more than AnimConstants.TOLERANCE from the time under that marker's centre.
        if (mCurrentKeyRectF.width() != 0) {
            int ct = calculationTime((int) mCurrentKeyRectF.centerX());
            return Math.abs(time - ct) > AnimConstants.TOLERANCE;
        }

        List<AnimationObject> animationObjectList = mWordInfo.getCaptionObject().getAnimationObjectList();
        if (animationObjectList == null)
            return false;

        // Otherwise time is made relative to the caption start before it is matched against
        // keyframe times.
        int t = (int) (time - mWordInfo.getStart());
        // Indexes run from 1 to size-2, skipping the first and last keyframes, which
        // updateKeyFrame places at 0 and at the full duration; a list of two or fewer entries
        // never matches.
        for (int i = 1; i < animationObjectList.size() - 1; i++) {
            if (judgeKey(TimeUtils.roundToInt(animationObjectList.get(i).getAtTime()), t))
                return true;
        }


        return false;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        List<AnimationObject> animationObjectList = mWordInfo.getCaptionObject().getAnimationObjectList();
        if (null != animationObjectList) {
            for (int i = 1; i < animationObjectList.size() - 1; ++i) {
                //判断添加时间
                long start = mWordInfo.getStart();
                // Keyframe times are relative; if the timeline length still equals the stored
                // length, the item was only moved, so markers follow the new start. Example:
                // caption 1000–3000 dragged to 5000–7000 draws a keyframe at 500 at 5500; after a
                // resize to 5000–8000 it stays at 1500 until apply.
                if ((mWordInfo.getEnd() - mWordInfo.getStart()) == (getTimelineEnd() - getTimelineStart()))
                    start = getTimelineStart();
                int fTime = TimeUtils.roundToInt(animationObjectList.get(i).getAtTime());
                drawKeyframeItem(canvas, (int) (start + fTime), i);
            }

        }
    }

    /**
     * Start and end angle are both the caption's rotation, so no phase built from this object
     * rotates.
     */
    private IAnim createBaseSEO(int roate) {
        IAnim bean = new IAnim();

        bean.setShowAngle(roate, roate);

        return bean;
    }

    /**
     * Builds an in phase (isIn) or out phase covering start to end at scale dis; rectIn is the
     * caption's pixel rect at rest, and the other end of the phase comes from the animation's zoom
     * or push settings.
     */
    private IAnim createSeoByAnimParam(int roate, float dis, CaptionAnimation animation, CaptionAnimation.CaptionAnimationType animType, boolean isIn, RectF rectIn, int start, int end) {
        IAnim bean = createBaseSEO(roate);
        bean.setTimelineRange(start, end);//设置时间线时长范围
        bean.setScale(dis, dis);//设置缩放
        //缩放动画
        if (animType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            // Zoom in grows from the zoomed rect and scale 0 up to rectIn and dis; zoom out runs
            // the reverse.
            if (isIn) {
                bean.setShowRectangle(createRect(rectIn, animation.getZoomIn()), rectIn);
                bean.setScale(0f, dis);
            } else {
                bean.setScale(dis, 0f);
                bean.setShowRectangle(rectIn, createRect(rectIn, animation.getZoomOut()));
            }
            //移动动画
        } else if (animType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            if (isIn) {
                PointF startPointF = animation.getPushStartPointF();
                // With no push point, the caption's own centre is used as a fraction of the
                // output, so createRect returns the same rect and the phase does not move.
                if (startPointF == null) {
                    (startPointF = new PointF(rectIn.centerX() / mOutputSize.width, rectIn.centerY() / mOutputSize.height)).set(startPointF.x, startPointF.y);
                }
                bean.setShowRectangle(createRect(rectIn, startPointF), rectIn);
            } else {
                PointF endPointF = animation.getPushEndPointF();
                if (endPointF == null) {
                    (endPointF = new PointF(rectIn.centerX() / mOutputSize.width, rectIn.centerY() / mOutputSize.height)).set(endPointF.x, endPointF.y);
                }
                bean.setShowRectangle(rectIn, createRect(rectIn, endPointF));
            }

        } else if (animType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
            // Expand, fade and any other type keep the rect fixed; the object then carries only
            // timing and scale.
            bean.setShowRectangle(rectIn, rectIn);
        } else if (animType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            bean.setShowRectangle(rectIn, rectIn);
        } else {
            bean.setShowRectangle(rectIn, rectIn);
        }
        return bean;
    }

    /**
     * Returns a rect of the same size centred on a point given as fractions of the output size.
     * Example: output 1280x720, point (0.5, 0.25) and a 200x100 rect give centre (640, 180) and
     * rect (540, 130, 740, 230). A null point gives an unchanged copy.
     */
    private RectF createRect(RectF rect, PointF rectPositionRV) {
        if (null != rectPositionRV) {
            float w = rect.width();
            float h = rect.height();

            float centerX = rectPositionRV.x * mOutputSize.width;
            float centerY = rectPositionRV.y * mOutputSize.height;

            return new RectF(centerX - w / 2.f, centerY - h / 2.f,
                    centerX + w / 2.f, centerY + h / 2.f);
        }
        return new RectF(rect);
    }

    private RectF createRect(RectF rect, float zoomIn) {
        // A negative or NaN factor fails this check and returns a copy; otherwise the rect is
        // scaled about its centre.
        if (!(zoomIn >= 0)) {
            return new RectF(rect);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(zoomIn, zoomIn, rect.centerX(), rect.centerY());
        RectF outRect = new RectF();
        matrix.mapRect(outRect, rect);

        float w = outRect.width();
        float h = outRect.height();
        float size = 1.6F;

        // Keeps at least 1.6 by 1.6 pixels by growing right and down from the left-top corner, so
        // the result is no longer centred. Example: zoomIn 0 collapses the rect to its centre
        // point, which becomes the left-top of a 1.6 by 1.6 rect.
        if (w < size || h < size) {
            outRect.set(outRect.left, outRect.top, outRect.left + Math.max(size, w), outRect.top + Math.max(size, h));
        }


        return outRect;

    }


    /**
     * Rebuilds the WordInfo's phase list from its in and out IDs; nothing happens unless the
     * WordInfo and its caption animation exist. The caption object's own animation list is
     * replaced by an empty list first.
     */
    private void animText(WordInfo wordInfo) {
        if (wordInfo != null && wordInfo.getCaptionAnimation() != null) {
            final CaptionAnimation animation;
            wordInfo.getCaptionObject().setAnimList(new ArrayList<AnimationObject>());
            // The show rect is in fractions of the output; getAnimation uses these fractional
            // values, and the rect is scaled to pixels only afterwards.
            RectF r = new RectF(wordInfo.getCaptionObject().getShowRectF());
            animation = getAnimation(r, wordInfo.getInID(), wordInfo.getOutID());


            int st = TimeUtils.roundToInt(wordInfo.getDuration());
            int roate = (int) wordInfo.getRotateAngle();

            //设置动画对象
            List<IAnim> animObjectList = new ArrayList<>();

            //标记动画执行时间
            int animTimeIn = 0;
            int animTimeOut = 0;

            if (animation.getAnimationType() == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
                // Fade phases take their lengths from the fade settings; every other type uses the
                // in and out durations.
                animTimeIn = TimeUtils.roundToInt(animation.getFadeIn());
                animTimeOut = TimeUtils.roundToInt(animation.getFadeOut());
            } else {
                animTimeIn = TimeUtils.roundToInt(animation.getInDuration());
                animTimeOut = TimeUtils.roundToInt(animation.getOutDuration());
            }


            // When both phases plus AnimConstants.GAP do not fit the caption duration, both are
            // scaled by st/length with integer division. Example: in 2000, out 2000, st 3000 give
            // length 4000+GAP and each phase 2000*3000/(4000+GAP), below 1500, leaving the rest to
            // the body.
            int length = animTimeIn + animTimeOut + AnimConstants.GAP;
            boolean offset = length >= st;
            if (offset) {
                animTimeIn = animTimeIn * st / length;
                animTimeOut = animTimeOut * st / length;
            }


            float dis = wordInfo.getDisf();


            int timelineStart = (int) wordInfo.getStart();


            float x = r.left;
            float y = r.top;
            float right = r.right;
            float bottom = r.bottom;

            VirtualVideo.Size size = mOutputSize;

            // Scaled to pixels in place; this same RectF object is handed to every phase below.
            r.set(x * size.width, y * size.height, right * size.width, bottom * size.height);


            //层级动画部分
            //入场动画
            if (animTimeIn > 0 && animation.getAnimationType() != null) {
                // The in phase starts at the caption start, and the body then starts where it
                // ends.
                IAnim animIn = createSeoByAnimParam(roate, dis, animation, animation.getAnimationType(), true, r, timelineStart, timelineStart + animTimeIn);

                animObjectList.add(animIn);
                timelineStart += animTimeIn;
            }

            //字幕部分
            {
                IAnim animFrame = createBaseSEO(roate);
                animFrame.setScale(dis, dis);

                //出场动画
                if (animation.getAnimationTypeOut() != null) {
                    // The body stops animTimeOut before the end only when an out type exists,
                    // leaving room for the out phase.
                    animFrame.setTimelineRange(timelineStart, (int) (wordInfo.getEnd() - animTimeOut));
                } else {
                    animFrame.setTimelineRange(timelineStart, (int) wordInfo.getEnd());
                }

                animFrame.setShowRectangle(r, r);//没有动画的图片位置

                //添加
                animObjectList.add(animFrame);
            }

            //出场动画
            if (animTimeOut > 0 && animation.getAnimationTypeOut() != null) {
                // The out phase also needs a positive length; with an out type but zero length,
                // the body already runs to the end.
                IAnim animOut = createSeoByAnimParam(roate, dis, animation, animation.getAnimationTypeOut(), false, r, (int) (wordInfo.getEnd() - animTimeOut), (int) wordInfo.getEnd());

                //添加
                animObjectList.add(animOut);

            }

            //添加特效
            wordInfo.setAnimType(animation, wordInfo.getInID(), wordInfo.getOutID());

            // Phases were added in time order: in, body, out.
            wordInfo.setAnimList(animObjectList);
        }
    }

    /**
     * Inverse of the scaling in animText: turns a pixel rect back into fractions of the output
     * size.
     */
    private RectF fixRectF(RectF r) {
        //字幕位置
        float x = r.left;
        float y = r.top;
        float r1 = r.right;
        float b = r.bottom;

        return new RectF(x / mOutputSize.width, y / mOutputSize.height, r1 / mOutputSize.width, b / mOutputSize.height);
    }

    /**
     * 按新的时间线范围平移关键帧，并补齐首尾关键帧
     *
     * @return 关键帧是否已更新
     */
    public static boolean updateKeyFrame(WordInfo info, float start, float end) {
        // start and end are the new range, compared with the WordInfo's current start and end
        // converted by TimeUtils.toSeconds, so this must run before the WordInfo receives the new
        // range. Returns false for null info or a null or empty keyframe list.
        if (info == null) {
            return false;
        }
        List<AnimationObject> animationObjectList = info.getCaptionObject().getAnimationObjectList();
        if (animationObjectList != null && animationObjectList.size() > 0) {
            float startOffset = start - TimeUtils.toSeconds(info.getStart());
            float endOffset = end - TimeUtils.toSeconds(info.getEnd());
            float duration;
            //时长未变化，不处理
            if (new BigDecimal(TimeUtils.toSeconds(info.getEnd() - info.getStart())).setScale(2, 4).doubleValue()
                    == new BigDecimal(duration = end - start).setScale(2, 4).doubleValue()) {
                return false;
            }
            List<AnimationObject> list = new ArrayList<>();
            // Interior keyframes are shifted in place by the start change; the loop stops at the
            // first one at or past the new duration and drops those below 0. Example: old 1.0–5.0,
            // new 2.0–5.0, keys 0, 0.5, 1.5, 3.5, 4.0: interior times become -0.5 (dropped), 0.5
            // and 2.5, and new keys at 0 and 3.0 are added below.
            for (int i = 1; i < animationObjectList.size() - 1; i++) {
                AnimationObject object = animationObjectList.get(i);
                float atTime = object.getAtTime() - startOffset;
                Logger.e("updateKeyFrame 1 " + atTime);
                object.setAtTime(atTime);
                if (object.getAtTime() >= duration) {
                    break;
                }
                if (object.getAtTime() >= 0.0F) {
                    Logger.e("updateKeyFrame 2 " + atTime);
                    list.add(object);
                }
            }
            Logger.e("updateKeyFrame 3 " + list.size());
            // A single kept keyframe is framed by new keys at 0 and at duration that copy its
            // position and rotation and take the WordInfo's scale.
            if (list.size() == 1) {
                AnimationObject first = new AnimationObject(0.0F);
                AnimationObject only = list.get(0);
                first.setRectPosition(only.getRectPosition());
                first.setTAG(new AnimationTagInfo(info.getDisf()));
                first.setRotate(only.getRotate());
                AnimationObject last = new AnimationObject(duration);
                last.setRectPosition(only.getRectPosition());
                last.setTAG(new AnimationTagInfo(info.getDisf()));
                last.setRotate(only.getRotate());
                list.add(first);
                list.add(last);
                if (list.size() > 2) {
                    // The comparator never returns 0 for two keyframes, so keys with equal times
                    // keep no fixed order.
                    Collections.sort(list, new Comparator<AnimationObject>() {
                        @Override
                        public int compare(AnimationObject object, AnimationObject object1) {
                            if (object != null && object1 != null) {
                                return object.getAtTime() < object1.getAtTime() ? -1 : 1;
                            }
                            return 0;
                        }
                    });
                    if (list.size() >= 3) {
                        AnimationObject endObject = null;
                        // The last entry is then replaced by a key at duration with the position
                        // and rotation of the entry before it, and with the scale tag of the old
                        // list's last interior keyframe when that has one.
                        if (-1.0F < duration) {
                            endObject = new AnimationObject(duration);
                            endObject.setRectPosition(list.get(list.size() - 2).getRectPosition());
                            endObject.setRotate(list.get(list.size() - 2).getRotate());
                            Object tag = animationObjectList.get(animationObjectList.size() - 2).getTAG();
                            if (tag != null) {
                                endObject.setTAG(new AnimationTagInfo(((AnimationTagInfo) tag).getScale()));
                            }
                        }
                        if (endObject != null) {
                            list.set(list.size() - 1, endObject);
                        }
                    }
                }
                info.getCaptionObject().setAnimList(list);
            } else if (list.size() > 0) {
                // Two or more kept keyframes get copies of the first at 0 and of the last at
                // duration, scale tags included.
                AnimationObject firstKey = list.get(0);
                AnimationObject first = new AnimationObject(0.0F);
                first.setRectPosition(firstKey.getRectPosition());
                first.setRotate(firstKey.getRotate());
                Object tag = firstKey.getTAG();
                if (tag != null) {
                    first.setTAG(new AnimationTagInfo(((AnimationTagInfo) tag).getScale()));
                }
                AnimationObject lastKey = list.get(list.size() - 1);
                AnimationObject last = new AnimationObject(duration);
                last.setRectPosition(lastKey.getRectPosition());
                last.setRotate(lastKey.getRotate());
                Object lastTag = lastKey.getTAG();
                if (lastTag != null) {
                    last.setTAG(new AnimationTagInfo(((AnimationTagInfo) lastTag).getScale()));
                }
                list.add(0, first);
                list.add(last);
                info.getCaptionObject().setAnimList(list);
            } else {
                // No interior keyframe survived, so the list is cleared, yet true is still
                // returned because the length changed.
                info.getCaptionObject().setAnimList(list);
            }
            Logger.e("updateKeyFrame 3 " + list.size());
            return true;
        }
        return false;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    /**
     * The getOld methods report the WordInfo's stored values, which differ from the timeline
     * values until apply writes them back.
     */
    @Override
    public int getOldLevel() {
        return mWordInfo.getLevel();
    }

    @Override
    public int getOldStart() {
        return (int) mWordInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return (int) mWordInfo.getEnd();
    }

    @Override
    public void apply(boolean isSetLevel) {
        // Must run before setTimelineRange below, because updateKeyFrame measures the shift
        // against the WordInfo's old start and end; its result tells the listener whether
        // keyframes were rebuilt.
        boolean isMovingRecord = updateKeyFrame(mWordInfo, TimeUtils.toFloatPosition(getTimelineStart()), TimeUtils.toFloatPosition(getTimelineEnd()));
        try {
            mWordInfo.getCaptionObject().setVirtualVideo(mVirtualVideo, mVirtualVideoView);
        } catch (InvalidArgumentException e) {
            // A rejected binding is only printed, and the rest of apply still runs.
            e.printStackTrace();
        }

        //重新设置时间轴
        if (isSetLevel) {
            // Both branches store the same range; isSetLevel only decides whether the timeline
            // level is copied as well.
            mWordInfo.setLevel(mLevel);
            mWordInfo.setTimelineRange(getTimelineStart(), getTimelineEnd(), false);
        } else {
            mWordInfo.setTimelineRange(getTimelineStart(), getTimelineEnd(), false);
        }

        // Built after the range is stored, since animText reads the WordInfo's new start and end.
        animText(mWordInfo);

        // Any failure while applying, refreshing or notifying is printed and the remaining steps
        // in this block are skipped.
        try {
            mWordInfo.getCaptionObject().apply(true);
            mVirtualVideoView.refresh();
            mListener.onKeyframeChanged(isMovingRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------------------------------------------帮助函数------------------------
    //
    //将原始文本坐标转换为实际坐标
    private RectF textCalculation() {
        // Needs at least three corner points; points 0 and 2 are taken as opposite corners and
        // turned back by the rotation angle about their midpoint, giving an unrotated rect.
        List<PointF> listPoint = mWordInfo.getCaptionObject().getListPoint();
        PointF leftTop = listPoint.get(0);
        PointF rightBottom = listPoint.get(2);

        //创建matrix，并对矩形进行时候的转换
        Matrix matrix = new Matrix();
        matrix.postRotate(-mWordInfo.getRotateAngle(), (rightBottom.x + leftTop.x) / 2, (rightBottom.y + leftTop.y) / 2);
        float[] firstResult = new float[2];
        float[] secondResult = new float[2];
        matrix.mapPoints(firstResult, new float[]{leftTop.x, leftTop.y});
        matrix.mapPoints(secondResult, new float[]{rightBottom.x, rightBottom.y});

        return new RectF(firstResult[0], firstResult[1], secondResult[0], secondResult[1]);
    }

    /**
     * IDs 0 to 7 map onto types for each side: 0 clears that side, 1 to 4 move, 5 zoom, 6 expand,
     * 7 fade; any other ID leaves that side as the constructor set it.
     */
    private CaptionAnimation getAnimation(RectF rect, int inID, int outID) {
        CaptionAnimation animation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
        if (inID == 0) {
            animation.setAnimationTypeIn(null);
        } else if (inID == 1) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            // Points use the rect's fractional units. Here x is half the width plus 1, so a rect
            // of this width centred there would have its left edge at 1, the right border; IDs 2
            // to 4 sit past the left, bottom and top borders the same way.
            animation.setMoveIn(new PointF(rect.width() / 2f + 1, rect.centerY()), 2f);
        } else if (inID == 2) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveIn(new PointF(-(rect.width() / 2f), rect.centerY()), 2f);
        } else if (inID == 3) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveIn(new PointF(rect.centerX(), rect.height() / 2f + 1), 2f);
        } else if (inID == 4) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveIn(new PointF(rect.centerX(), -(rect.height() / 2f)), 2f);
        } else if (inID == 5) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
            animation.setZoomIn(0f, 2);
        } else if (inID == 6) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
            animation.setExpandIn(2f, false);
        } else if (inID == 7) {
            animation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
            animation.setFadeIn(2f);
        }

        if (outID == 0) {
            animation.setAnimationTypeOut(null);
        } else if (outID == 1) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            // Out IDs mirror the in ones: 1 ends past the left border, 2 past the right, 3 above
            // the top and 4 below the bottom.
            animation.setMoveOut(new PointF(-(rect.width() / 2f), rect.centerY()), 2f);
        } else if (outID == 2) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveOut(new PointF(rect.width() / 2f + 1, rect.centerY()), 2f);
        } else if (outID == 3) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveOut(new PointF(rect.centerX(), -(rect.height() / 2)), 2f);
        } else if (outID == 4) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            animation.setMoveOut(new PointF(rect.centerX(), rect.height() / 2 + 1f), 2f);
        } else if (outID == 5) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
            animation.setZoomOut(0f, 2);
        } else if (outID == 6) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
            animation.setExpandOut(2f, true);
        } else if (outID == 7) {
            animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
            animation.setFadeOut(2f);
        }

        return animation;
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // Keyframe markers are drawn only for the selected item.
        if (mSelected) {
            drawFrame(canvas);
        }
    }

    @Override
    public boolean onCopy(int model) {
        // The duplicate gets a fresh id and level 0 and is placed at the listener's first free
        // start, with the source's rounded duration.
        WordInfo t = new WordInfo(mWordInfo);
        t.setId(TimeUtils.generateId());
        t.setLevel(0);
        try {
            t.getCaptionObject().setVirtualVideo(mVirtualVideo, mVirtualVideoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        try {
            t.getCaptionObject().apply(true);

            long start = mListener.getFreeStartTime(false);

            long end = start + TimeUtils.roundToInt(mWordInfo.getDuration());
            // A zero or negative rounded duration aborts without adding the duplicate.
            if (end <= start)
                return false;

            t.setTimelineRange(start, end);
            mWordInfo.getCaptionObject().apply(true);
        } catch (InvalidArgumentException e) {
            // A failure here is printed, and the copy is still handed to the listener.
            e.printStackTrace();
        }
        mListener.addData(t, true);
        return true;
    }

    @Override
    public void setRealLevel(int i) {
        // addTime is stamped only on a call made while it is still 0; the level stored comes from
        // mLevel, not from the argument.
        if (mWordInfo.getAddTime() == 0) {
            mWordInfo.setAddTime(System.currentTimeMillis());
        }
        mWordInfo.setLevel(mLevel);
    }

    @Override
    public int delete() {
        // Base deletion runs first, and 3 is then returned to the caller.
        super.delete();
        return 3;
    }
}
