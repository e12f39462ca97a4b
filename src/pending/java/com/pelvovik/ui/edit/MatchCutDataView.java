/*
 * Draws match-cut markers as dots along the editor timeline and tests taps against them. The first
 * media object of each scene carries a VideoOb whose match-cut points are divided by the media
 * speed, filtered to the trim window and turned into timeline times. Each time is the scaled point
 * minus the scaled trim start plus the durations of earlier scenes. onDraw maps that time onto the
 * span from centerOffset to viewWidth - centerOffset. checkSelectIndex maps it through the scroll
 * view's getScrollX to find a dot within 16 px of a tap, and stores it in selectIndex and
 * selectSceneIndex so onDraw draws it larger. Nothing is drawn until setWidth and setParamHandler
 * have run, and checkSelectIndex needs setParamHandler and setThumbHorizontalScrollView first.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import core.common.utils.DensityUtils;
import core.common.utils.Logger;
import core.editor.model.params.ParamHandler;
import core.editor.utils.TimeUtils;

import java.util.ArrayList;

public class MatchCutDataView extends View {
    public Paint markPaint;
    public Paint basePaint;
    public int radius = 5;
    public int selectedRadius = 5;
    /**
     * Half the screen width in pixels. Timeline time 0 is drawn this far from the left edge, and
     * the full duration ends this far from the right edge.
     */
    public int centerOffset = 0;
    public ThumbHorizontalScrollView scrollView;
    public ParamHandler paramHandler;
    public boolean hide = false;
    /**
     * Width given by setWidth; while it is 0, onDraw draws nothing.
     */
    public int viewWidth = 0;
    /**
     * Position of the selected point within its scene's match-cut list, or -1. It only identifies
     * a dot together with selectSceneIndex.
     */
    public int selectIndex = -1;
    public int selectSceneIndex = -1;
    /**
     * When true, onDraw takes scenes and total duration from the main scene list. Otherwise it
     * uses getSceneList and getDuration.
     */
    public boolean mainView = true;
    /**
     * Only used for image media in onDraw. Value 1 shifts each point by the intrinsic-duration
     * difference, bounds it by the intrinsic duration divided by speed, and divides the trim start
     * by speed when placing it. Any other value uses the unscaled intrinsic duration and trim
     * start.
     */
    public int moveStatue = 1;

    public MatchCutDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MatchCutDataView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }


    public final void initPaints(Context context) {
        radius = DensityUtils.dpToPx(1.5f);
        selectedRadius = DensityUtils.dpToPx(4f);
        DensityUtils.dpToPx(2);
        centerOffset = CoreUtils.getMetrics().widthPixels / 2;
        markPaint = new Paint();
        markPaint.setAntiAlias(true);
        markPaint.setColor(ContextCompat.getColor(context, R.color.i7));

        basePaint = new Paint();
        basePaint.setAntiAlias(true);
    }


    /**
     * Only the scene at infoIndex is tested; the other scenes only add their durations to the
     * running offset. It returns true when a dot lies within 16 px of mDownX.
     */
    public Boolean checkSelectIndex(int mDownX, int infoIndex){
        boolean select = false;
        ArrayList<Scene> scenes = paramHandler.getSceneList();
        int duration = 0;
        for(int sce=0; sce<  paramHandler.getSceneCount(); sce++){
            // Each scene must have at least one media object; only the first one is used.
            MediaObject mediaObjectCalculation  = scenes.get(sce).getAllMedia().get(0);
            if(sce!=infoIndex){
                duration += TimeUtils.s2ms(mediaObjectCalculation.getDuration());
                continue;
            }
            VideoOb info;
            // Uses the VideoOb attached as the media's tag when there is one, otherwise builds one
            // from the media object.
            if(mediaObjectCalculation.getTag()!=null) {
                 info = (VideoOb) mediaObjectCalculation.getTag();
            }else{
                 info = new VideoOb(mediaObjectCalculation);
            }
            ArrayList<Integer> infos = info.getMatchCutPoints();
            if (infos != null && infos.size()>0) {
                for(int info2=0 ; info2<infos.size(); info2++){
                    // Drops points that, after dividing by speed, lie outside the trim start and
                    // trim end, which are also divided by speed. For example, at speed 2 a point
                    // of 4000 is tested as 2000.
                    if((int)(infos.get(info2)/mediaObjectCalculation.getSpeed())> TimeUtils.s2ms(mediaObjectCalculation.getTrimEnd()/mediaObjectCalculation.getSpeed())
                            ||(int)(infos.get(info2)/mediaObjectCalculation.getSpeed())< TimeUtils.s2ms(mediaObjectCalculation.getTrimStart()/mediaObjectCalculation.getSpeed())){
                        continue;
                    }
                    // The tap hits when getScrollX of the timeline time lies within 16 px either
                    // side of mDownX. For example, scaled point 2000, scaled trim start 500 and
                    // earlier scenes totalling 3000 give time 4500.
                    if(scrollView.getScrollX((int)(infos.get(info2)/mediaObjectCalculation.getSpeed())-TimeUtils.s2ms(mediaObjectCalculation.getTrimStart()/mediaObjectCalculation.getSpeed())+duration)+16>mDownX
                            &&scrollView.getScrollX((int)(infos.get(info2)/mediaObjectCalculation.getSpeed())-TimeUtils.s2ms(mediaObjectCalculation.getTrimStart()/mediaObjectCalculation.getSpeed())+duration)-16<mDownX){
                        selectIndex = info2;
                        selectSceneIndex = sce;
                        select = true;
                        // The first hit wins. Later scenes are still walked but skipped, since
                        // only infoIndex is tested.
                        break;
                    }
                }
            }
            // Only reached for the tested scene, so its duration is added too; the value is no
            // longer used after this.
            duration += TimeUtils.s2ms(mediaObjectCalculation.getDuration());
        }
        // Redraws on a hit, or when a miss clears an earlier selection. A miss with nothing
        // selected causes no redraw.
        if(select) {
            invalidate();
        }else{
            if(selectIndex != -1) {
                selectIndex = -1;
                selectSceneIndex = -1;
                invalidate();
            }
        }
        return  select;

    }

    public Integer getSelectSceneIndex(){
        return selectSceneIndex;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth == 0)
            return;
        if(hide)
            return;
        if (paramHandler == null) {
            return;
        }
        try {
            // currentWidth is the pixel length of the whole duration, and dots at or past maxWidth
            // are skipped. For example, viewWidth 2080 with centerOffset 540 gives a 1000 px span
            // starting at 540, with maxWidth 1540.
            int maxWidth = viewWidth - centerOffset;
            int currentWidth = viewWidth - centerOffset * 2;
            paramHandler.getSceneList();
            // calculations is always the current scene list and gives the speed and trim bounds.
            // scenes, either main or current, gives the tags, durations and, for image media, the
            // placement.
            ArrayList<Scene> calculations = paramHandler.getSceneList();
            ArrayList<Scene> scenes;
            int duration;
            if(mainView) {
                scenes = paramHandler.getMainSceneList();
                duration = paramHandler.getMainDuration();
            }else{
                scenes = paramHandler.getSceneList();
                duration = paramHandler.getDuration();
            }
            int currentScenDuration=0;
            // Loops up to the current scene count and skips indices the chosen list does not have.
            for(int i=0; i<paramHandler.getSceneCount(); i++) {
                if(scenes.size()<= i)
                    continue;
                MediaObject mediaObject  = scenes.get(i).getAllMedia().get(0);
                MediaObject mediaObjectCalculation  = calculations.get(i).getAllMedia().get(0);
                VideoOb info;
                if(mediaObject.getTag()!=null) {
                    info = (VideoOb) mediaObject.getTag();
                }else{
                    info = new VideoOb(mediaObject);
                }
                ArrayList<Integer> infos = info.getMatchCutPoints();
                if (infos != null && infos.size()>0) {

                    for(int j=0 ; j<infos.size(); j++) {
                        // Image media take the moveStatue branches; all other media take the last
                        // branch.
                        if(mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                            // How much the current media's intrinsic duration exceeds that of the
                            // displayed media. It shifts points only in the moveStatue 1 check.
                            int oldduration = TimeUtils.s2ms(mediaObjectCalculation.getIntrinsicDuration()-mediaObject.getIntrinsicDuration());
                            Logger.e("#################" + " i:"+i + ",mediaObject.getIntrinsicDuration():"+mediaObject.getIntrinsicDuration()+",oldDifDuration："+ oldduration+",infos.get(j):"+infos.get(j)+",s:"+((int)(infos.get(j)/mediaObjectCalculation.getSpeed()) - oldduration)+ ",mMoveStatue:" + moveStatue+ ", startTime:" + mediaObject.getTrimStart() +", endTime:" + mediaObject.getTrimEnd() );
                            if((int)(infos.get(j)/mediaObjectCalculation.getSpeed())> TimeUtils.s2ms(mediaObjectCalculation.getTrimEnd()/mediaObjectCalculation.getSpeed())
                                    ||(int)(infos.get(j)/mediaObjectCalculation.getSpeed())< TimeUtils.s2ms(mediaObjectCalculation.getTrimStart()/mediaObjectCalculation.getSpeed())){
                                    continue;
                            }

                            if(moveStatue == 1) {
                                // In moveStatue 1, the shifted point must also lie between the
                                // trim start and the intrinsic duration, both divided by speed.
                                if ((int) (infos.get(j) / mediaObjectCalculation.getSpeed()) + oldduration > TimeUtils.s2ms(mediaObjectCalculation.getIntrinsicDuration() / mediaObjectCalculation.getSpeed())
                                        || (int) (infos.get(j) / mediaObjectCalculation.getSpeed()) + oldduration < TimeUtils.s2ms(mediaObjectCalculation.getTrimStart() / mediaObjectCalculation.getSpeed())) {
                                    continue;
                                }
                                // The selected dot uses selectedRadius, the others radius. Its
                                // centre y equals its radius, so each dot touches the top edge.
                                if(j==selectIndex &&selectSceneIndex==i)
                                {
                                    // The point is divided by the displayed media's speed, and the
                                    // trim start is divided by the current media's speed. For
                                    // example, time 4500 of a 9000 duration with currentWidth 1000
                                    // and offset 540 lands at 1040.
                                    float x = (int) (infos.get(j) / mediaObject.getSpeed()) - TimeUtils.s2ms(mediaObject.getTrimStart() / mediaObjectCalculation.getSpeed()) + currentScenDuration;
                                    x = x * 1f / duration * currentWidth + centerOffset;
                                    // Dots at or beyond the end of the span are not drawn.
                                    if (x < maxWidth) {
                                        canvas.drawCircle(x, selectedRadius, selectedRadius, markPaint);
                                    }
                                }else {

                                    float x = (int) (infos.get(j) / mediaObject.getSpeed()) - TimeUtils.s2ms(mediaObject.getTrimStart() / mediaObjectCalculation.getSpeed()) + currentScenDuration;
                                    x = x * 1f / duration * currentWidth + centerOffset;
                                    if (x < maxWidth) {
                                        canvas.drawCircle(x, radius, radius, markPaint);
                                    }
                                }
                            }else {
                                // Outside moveStatue 1, the upper bound is the intrinsic duration
                                // not divided by speed, and placement subtracts the trim start
                                // without dividing it by speed.
                                if ((int) (infos.get(j) / mediaObjectCalculation.getSpeed()) > TimeUtils.s2ms(mediaObjectCalculation.getIntrinsicDuration())
                                        || (int) (infos.get(j) / mediaObjectCalculation.getSpeed()) < TimeUtils.s2ms(mediaObjectCalculation.getTrimStart() / mediaObjectCalculation.getSpeed())) {
                                    continue;
                                }
                                if(j==selectIndex &&selectSceneIndex==i)
                                {
                                    float x = (int) (infos.get(j) / mediaObject.getSpeed()) - TimeUtils.s2ms(mediaObject.getTrimStart())+currentScenDuration;
                                    x =x*1f/duration * currentWidth + centerOffset;
                                    if (x < maxWidth) {
                                        canvas.drawCircle(x, selectedRadius, selectedRadius, markPaint);
                                    }
                                }else {
                                    float x = (int) (infos.get(j) / mediaObject.getSpeed()) - TimeUtils.s2ms(mediaObject.getTrimStart())+currentScenDuration;
                                    x =x*1f/duration * currentWidth + centerOffset;
                                    if (x < maxWidth) {
                                        canvas.drawCircle(x, radius, radius, markPaint);
                                    }
                                }
                            }


                        }else {
                            Logger.e("#################" + " j:"+j + ",mIsMainView:"+ mainView + ",infos.get(j):"+infos.get(j)+",  sp:"+(infos.get(j)/mediaObjectCalculation.getSpeed())+ " ,Utils.s2ms(mediaObjectCalculation.getTrimStart()):"+TimeUtils.s2ms(mediaObjectCalculation.getTrimStart())+",Utils.s2ms(mediaObject.getTrimStart())："+ TimeUtils.s2ms(mediaObject.getTrimStart()) );
                            // Non-image media use the same trim filter as checkSelectIndex.
                            if((int)(infos.get(j)/mediaObjectCalculation.getSpeed())> TimeUtils.s2ms(mediaObjectCalculation.getTrimEnd()/mediaObjectCalculation.getSpeed())
                                    ||(int)(infos.get(j)/mediaObjectCalculation.getSpeed())< TimeUtils.s2ms(mediaObjectCalculation.getTrimStart()/mediaObjectCalculation.getSpeed())){
                                    continue;
                            }
                            // The point and trim start here come only from the current scene list,
                            // so mainView affects only the tag, the total duration and the
                            // earlier-scene offsets.
                            float x = (int) (infos.get(j) / mediaObjectCalculation.getSpeed()) - TimeUtils.s2ms(mediaObjectCalculation.getTrimStart()/mediaObjectCalculation.getSpeed())+currentScenDuration;
                            x =x*1f/duration * currentWidth + centerOffset;
                            if(j==selectIndex &&selectSceneIndex==i)
                            {
                                if (x < maxWidth) {
                                    canvas.drawCircle(x, selectedRadius, selectedRadius, markPaint);
                                }
                            }else {
                                if (x < maxWidth) {
                                    canvas.drawCircle(x, radius, radius, markPaint);
                                }
                            }
                        }

                    }

                }
                // Advances by the displayed media's duration, whether or not it had points, so
                // later scenes start after it.
                currentScenDuration+= TimeUtils.s2ms(mediaObject.getDuration());

            }
        } catch (Exception e) {
            // Any exception, such as an empty media list or a tag that is not a VideoOb, ends this
            // frame's drawing and leaves later dots undrawn.
            e.printStackTrace();
        }
    }

    public void setWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        invalidate();
    }

    public void setHide(boolean contain) {
        this.hide = contain;
        invalidate();
    }

    public void setThumbHorizontalScrollView(ThumbHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }


    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Does not redraw; the change appears at the next invalidate, as with setRadius, setIsMainView
     * and setMoveStatue.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setIsMainView(boolean mainView) {
        this.mainView = mainView;
    }

    public void setParamHandler(ParamHandler handler) {
        this.paramHandler = handler;
    }


    public Integer getSelectIndex() {
        return selectIndex;
    }

    public void setMoveStatue(int moveStatue) {
        this.moveStatue = moveStatue;
    }
}
