/*
 * Draws each scene's match-cut markers as small circles along a horizontal timeline strip, and
 * lets a tap select one of them. onDraw walks the scenes from the EditDataHandler and keeps a
 * running millisecond start for each scene. It maps every marker that lies inside its scene's trim
 * range to an x position, and draws the marker larger when it matches the stored selection.
 * checkSelectIndex uses the same time mapping but turns times into x through the
 * ThumbHorizontalScrollView, then stores selectIndex and selectSceneIndex, which onDraw reads on
 * the next pass. Nothing appears until setWidth and setParamHandler have both been called.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.model.VideoOb;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import app.base.util.DensityUtils;
import app.editor.log.UiLogger;
import app.editor.controller.EditDataHandler;
import com.cylerix.core.utils.MiscUtils;

public class MatchCutDataView extends View {

    /**
     * Fills every marker circle, with its colour taken from a resource in initPaints.
     */
    public Paint pointPaint;
    public Paint auxPaint;

    /**
     * Radius in pixels of an unselected marker, replaced by 1.5 dp in initPaints; it is also
     * passed as the circle's centre y, so each circle touches the top edge.
     */
    public int radius = 5;
    /**
     * Radius of the selected marker, set to 4 dp in initPaints.
     */
    public int selectedRadius = 5;
    /**
     * Half the screen width in pixels, used as padding at both ends of the strip, so time zero
     * lands at x = offset.
     */
    public int offset = 0;
    public boolean hidden = false;
    public EditDataHandler paramHandler;
    /**
     * Full strip width in pixels, both paddings included; while it is 0, onDraw draws nothing.
     */
    public int width = 0;

    /**
     * Index of the selected marker within its scene's list, or -1 when none is selected;
     * selectSceneIndex names the scene that holds it.
     */
    public int selectIndex = -1;
    public int selectSceneIndex = -1;
    /**
     * Picks which scene list and which total time onDraw measures against.
     */
    public boolean mainView = true;
    /**
     * For image scenes, 1 also requires the marker, shifted by the change in intrinsic duration,
     * to stay inside the trim range; any other value uses a second bound check instead.
     */
    public int moveStatue = 1;
    /**
     * Converts timeline milliseconds to x positions in checkSelectIndex.
     */
    public ThumbHorizontalScrollView scrollView;

    public MatchCutDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MatchCutDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Both constructors call this, so the radii and offset are fixed when the view is built and do
     * not follow a later change in screen width.
     */
    public final void initPaints(Context context) {
        radius = DensityUtils.dp2px(1.5f);
        selectedRadius = DensityUtils.dp2px(4f);

        DensityUtils.dp2px(2.0f);
        offset = CoreUtils.getDisplayMetrics2().widthPixels / 2;

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(ContextCompat.getColor(context, R.color.i7));

        auxPaint = new Paint();
        auxPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width == 0) return;
        if (hidden) return;
        if (paramHandler == null) return;
        try {
            // requiredWidth is the right edge past which markers are skipped, and
            // videoRequiredWidth (width minus twice offset) is the span that totalTime maps onto.
            // For example, with width 3000 and offset 540, a marker at 5000 ms on a 10000 ms
            // timeline lands at 5000 / 10000 * 1920 + 540 = 1500.
            int requiredWidth = width - offset;
            int videoRequiredWidth = requiredWidth - offset;
            int totalTime;
            List<Scene> scenesCopy;
            // Running start of the current scene on the timeline: the sum of the durations of the
            // scenes before it.
            int first = 0;
            paramHandler.cloneScenes();
            // Deep copy that supplies the trim bounds and speed used in the range checks; its
            // indices line up with scenesCopy.
            List<Scene> scenesCopyOrigin = paramHandler.cloneScenes();
            // The main view measures against the handler's live scene copy and the timeline time.
            // Otherwise it uses a fresh deep copy and the total duration.
            if (mainView) {
                scenesCopy = paramHandler.getScenesCopy();
                totalTime = paramHandler.getTimelineTime();
            } else {
                scenesCopy = paramHandler.cloneScenes();
                totalTime = paramHandler.getTotalDuration();
            }

            // Scene indices past the end of scenesCopy are skipped, and because of the continue
            // their durations never add to first.
            for (int i = 0; i < paramHandler.getSceneCount(); i++) {
                if (scenesCopy.size() <= i) {
                    continue;
                }
                // Only the first media object of each scene is read.
                MediaObject mediaObject = scenesCopy.get(i).firstMediaObject();
                MediaObject mediaObjectOrigin = scenesCopyOrigin.get(i).firstMediaObject();
                VideoOb videoOb;
                // A VideoOb stored as the media object's tag is reused; otherwise one is built
                // from the media object.
                if (mediaObject.getTag() != null) {
                    videoOb = (VideoOb) mediaObject.getTag();
                } else {
                    videoOb = new VideoOb(mediaObject);
                }
                List<Integer> infos = videoOb.getMatchCutPoints();
                if (infos != null && infos.size() > 0) {
                    for (int j = 0; j < infos.size(); j++) {
                        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                            // Difference in intrinsic duration between the origin copy and the
                            // measured copy, passed through secondsToMillis; moveStatue 1 uses it
                            // to shift the marker before its bound check.
                            int oldDifDuration = MiscUtils.secondsToMillis(mediaObjectOrigin.getIntrinsicDuration() - mediaObject.getIntrinsicDuration());
                            UiLogger.logLink("################# i:" + i + ",mediaObject.getIntrinsicDuration():" + mediaObject.getIntrinsicDuration() + ",oldDifDuration：" + oldDifDuration + ",infos.get(j):" + infos.get(j) + ",s:" + ((int) (infos.get(j) / mediaObjectOrigin.getSpeed()) - oldDifDuration) + ",mMoveStatue:" + moveStatue + ", startTime:" + mediaObject.getTrimStart() + ", endTime:" + mediaObject.getTrimEnd());
                            // The marker time and the trim bounds are each divided by the origin
                            // speed before they are compared; a marker outside the bounds is not
                            // drawn. With speed 2, a marker stored at 6000 is compared as 3000.
                            if ((int) (infos.get(j) / mediaObjectOrigin.getSpeed()) <= MiscUtils.secondsToMillis(mediaObjectOrigin.getTrimEnd() / mediaObjectOrigin.getSpeed()) && (int) (infos.get(j) / mediaObjectOrigin.getSpeed()) >= MiscUtils.secondsToMillis(mediaObjectOrigin.getTrimStart() / mediaObjectOrigin.getSpeed())) {
                                if (moveStatue == 1) {
                                    if ((int) (infos.get(j) / mediaObjectOrigin.getSpeed()) + oldDifDuration <= MiscUtils.secondsToMillis(mediaObjectOrigin.getTrimEnd() / mediaObjectOrigin.getSpeed()) && (int) (infos.get(j) / mediaObjectOrigin.getSpeed()) + oldDifDuration >= MiscUtils.secondsToMillis(mediaObjectOrigin.getTrimStart() / mediaObjectOrigin.getSpeed())) {

                                        if (j == selectIndex && selectSceneIndex == i) {
                                            // Scaled marker time, minus the scaled trim start,
                                            // plus the scene start, taken as a share of totalTime
                                            // and then spread over the pixel span after offset.
                                            float position = ((int) (infos.get(j) / mediaObject.getSpeed()) - MiscUtils.secondsToMillis(mediaObject.getTrimStart() / mediaObjectOrigin.getSpeed()) + first) * 1f / totalTime * videoRequiredWidth + offset;
                                            if (position <= requiredWidth) {
                                                canvas.drawCircle(position, selectedRadius, selectedRadius, pointPaint);
                                            }
                                        } else {
                                            float position = ((int) (infos.get(j) / mediaObject.getSpeed()) - MiscUtils.secondsToMillis(mediaObject.getTrimStart() / mediaObjectOrigin.getSpeed()) + first) * 1f / totalTime * videoRequiredWidth + offset;
                                            if (position <= requiredWidth) {
                                                canvas.drawCircle(position, radius, radius, pointPaint);
                                            }
                                        }
                                    }
                                } else {
                                    if ((int) (infos.get(j) / mediaObjectOrigin.getSpeed()) <= MiscUtils.secondsToMillis(mediaObjectOrigin.getTrimEnd()) && (int) (infos.get(j) / mediaObjectOrigin.getSpeed()) >= MiscUtils.secondsToMillis(mediaObjectOrigin.getTrimStart() / mediaObjectOrigin.getSpeed())) {
                                        if (j == selectIndex && selectSceneIndex == i) {
                                            float position = ((int) (infos.get(j) / mediaObject.getSpeed()) - MiscUtils.secondsToMillis(mediaObject.getTrimStart()) + first) * 1f / totalTime * videoRequiredWidth + offset;
                                            if (position <= requiredWidth) {
                                                canvas.drawCircle(position, selectedRadius, selectedRadius, pointPaint);
                                            }
                                        } else {
                                            float position = ((int) (infos.get(j) / mediaObject.getSpeed()) - MiscUtils.secondsToMillis(mediaObject.getTrimStart()) + first) * 1f / totalTime * videoRequiredWidth + offset;
                                            if (position <= requiredWidth) {
                                                canvas.drawCircle(position, radius, radius, pointPaint);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            UiLogger.logLink("################# j:" + j + ",mIsMainView:" + mainView + ",infos.get(j):" + infos.get(j) + ",  sp:" + infos.get(j) / mediaObjectOrigin.getSpeed()
                                    + " ,MiscUtils.secondsToMillis(mediaObjectCalculation.getTrimStart()):" + MiscUtils.secondsToMillis(mediaObjectOrigin.getTrimStart()) + ",MiscUtils.secondsToMillis(mediaObject.getTrimStart())：" + MiscUtils.secondsToMillis(mediaObject.getTrimStart()));
                            if ((int) (infos.get(j) / mediaObjectOrigin.getSpeed()) <= MiscUtils.secondsToMillis(mediaObjectOrigin.getTrimEnd() / mediaObjectOrigin.getSpeed()) && (int) (infos.get(j) / mediaObjectOrigin.getSpeed()) >= MiscUtils.secondsToMillis(mediaObjectOrigin.getTrimStart() / mediaObjectOrigin.getSpeed())) {
                                // The position is worked out once, from the origin copy's speed
                                // and trim start, and is shared by both radius cases.
                                float position = ((int) (infos.get(j) / mediaObjectOrigin.getSpeed()) - MiscUtils.secondsToMillis(mediaObjectOrigin.getTrimStart() / mediaObjectOrigin.getSpeed()) + first) * 1f / totalTime * videoRequiredWidth + offset;
                                if (j == selectIndex && selectSceneIndex == i) {
                                    if (position <= requiredWidth) {
                                        canvas.drawCircle(position, selectedRadius, selectedRadius, pointPaint);
                                    }
                                } else {
                                    if (position <= requiredWidth) {
                                        canvas.drawCircle(position, radius, radius, pointPaint);
                                    }
                                }
                            }

                        }

                    }
                }
                // Adds the scene's full duration after its markers are drawn, so the next scene's
                // markers start after it.
                first += MiscUtils.secondsToMillis(mediaObject.getDuration());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Selects the first point of scene ii whose on-screen x lies strictly within 16 px of
     * xPosition; a point exactly 16 px away is not a hit. When nothing matches, any earlier
     * selection is cleared. Redraws whenever a point is selected or a selection is cleared. Needs
     * paramHandler and scrollView to be set. Points outside the trim range are skipped, as onDraw
     * skips them.
     */
    public Boolean checkSelectIndex(int xPosition, int ii) {
        Boolean select = false;
        ArrayList<Scene> scenes = paramHandler.cloneScenes();
        int first = 0;
        for (int i = 0; i < paramHandler.getSceneCount(); i++) {
            MediaObject mediaObject = scenes.get(i).firstMediaObject();
            if (i == ii) {
                VideoOb videoOb;
                if (mediaObject.getTag() != null) {
                    videoOb = (VideoOb) mediaObject.getTag();
                } else {
                    videoOb = new VideoOb(mediaObject);
                }
                List<Integer> infos = videoOb.getMatchCutPoints();
                if (infos != null && infos.size() > 0) {
                    for (int j = 0; j < infos.size(); j++) {
                        // Here the point, the trim start and the trim end are all scaled by this
                        // copy's own speed.
                        int pointTime = (int) (infos.get(j) / mediaObject.getSpeed());
                        int trimStartTime = MiscUtils.secondsToMillis(mediaObject.getTrimStart() / mediaObject.getSpeed());
                        if (pointTime > MiscUtils.secondsToMillis(mediaObject.getTrimEnd() / mediaObject.getSpeed()) || pointTime < trimStartTime) {
                            continue;
                        }
                        // Timeline time of the marker. For example, with a scene start of 10000, a
                        // marker of 6000 at speed 2 (3000) and a scaled trim start of 500, the
                        // result is 12500.
                        int firstCutTime = pointTime - trimStartTime + first;
                        int position = scrollView.getScrollX(firstCutTime);
                        // The hit window is 16 raw pixels on each side and is not scaled by
                        // density.
                        if (position + 16 > xPosition && position - 16 < xPosition) {
                            selectIndex = j;
                            selectSceneIndex = i;
                            select = true;
                            break;
                        }
                    }
                }
            }
            // Runs for every scene, those before ii included, so scene ii's markers get the right
            // timeline start.
            first += MiscUtils.secondsToMillis(mediaObject.getDuration());
        }

        // A hit always redraws, even when the same marker was already selected.
        if (select) {
            invalidate();
        } else if (selectIndex != -1) {
            selectIndex = -1;
            selectSceneIndex = -1;
            invalidate();
        }
        return select;
    }

    /**
     * Returns the index boxed, so -1 comes back as an Integer when nothing is selected.
     */
    public Integer getSelectIndex() {
        return selectIndex;
    }

    public Integer getSelectSceneIndex() {
        return selectSceneIndex;
    }

    public void setParamHandler(EditDataHandler paramHandler) {
        this.paramHandler = paramHandler;
    }

    /**
     * Does not redraw; the new radius shows on the next draw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setWidth(int width) {
        this.width = width;
        this.invalidate();
    }

    public void setHide(boolean hide) {
        this.hidden = hide;
        this.invalidate();
    }

    /**
     * Changes only the marker index: selectSceneIndex is left as it was and no redraw is
     * requested.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setThumbHorizontalScrollView(ThumbHorizontalScrollView textParamsScrollview) {
        this.scrollView = textParamsScrollview;
    }

    /**
     * Takes effect on the next onDraw, since no redraw is requested here.
     */
    public void setIsMainView(boolean isMainView) {
        this.mainView = isMainView;
    }

    public void setMoveStatue(int moveStatue) {
        this.moveStatue = moveStatue;
    }
}
