/*
 * Shows the scenes of an edit as a horizontal row of ThumbNailLineItem child views, one per scene,
 * starting at a start coordinate (half the screen width by default). It draws the cover, sound
 * toggle, transition icons, selection frame and trim handles on top of the row. A touch first goes
 * through recordTouchDown and prepareTrim, which set moveStatus. handleMove then either turns
 * finger travel (moveX) into a new trim through applyTrimChange, or drags a captured thumbnail to
 * reorder scenes. actionUp commits the result. moveX, trimOffset, moveOffset, dragEndX and
 * selectedIndex are shared between the touch code, onMeasure/onLayout and the draw methods, so the
 * row widens and shifts live while a trim is dragged.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cylerix.core.utils.FileUtil;
import com.cylerix.R;
import com.cylerix.model.AnimationTagInfo;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.KeyframeInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataAudio;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.edit.listener.OnThumbNailListener;
import com.cylerix.view.widgets.EditMenuItem;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.models.type.TransitionType;

import app.base.util.DensityUtils;
import app.editor.log.UiLogger;
import app.media.GraphicsHelper;
import app.editor.host.PositionListener;
import app.media.ScreenConfig;
import app.permission.ImageSaver;
import com.cylerix.core.utils.MiscUtils;
import app.edit.utils.SceneValidator;
import app.media.EditorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbNailLineGroup extends ThumbNailLineGroupController implements PositionListener {

    /**
     * Static, so every instance shares it; initViews resets it to 1.2 dp in pixels. The border
     * stroke is twice this, and the selection frame is pushed out by it horizontally and in by it
     * vertically.
     */
    public static int LINE = 3;
    /**
     * Static, recomputed by initViews and zoomChange as the pixel width of a tenth of
     * ScreenConfig.zoomTime at the current scale. Match-cut snap rectangles reach this far on each
     * side of a point, and the start-coordinate snap in handleMove uses it as its radius.
     */
    public static int CORRECTION_WIDTH = 30;
    public static final int RADIUS = 10;
    /**
     * Shortest clip, in seconds, that a trim may leave; applyTrimChange clamps both handles to
     * keep at least this gap between trim start and end.
     */
    public static float minTrimDuration = 0.1f;
    /**
     * Static flags read by drawCover and drawSoundToggle; isShowCover also decides whether the
     * sound toggle sits left of the cover or left of the row start.
     */
    public static boolean isShowCover = true;
    public static boolean isShowEnding;
    public Context context;
    public Paint backgroundPaint;
    public Paint borderPaint;
    public Paint labelPaint;
    public RectF leftTrimRect = new RectF();
    public RectF rightTrimRect = new RectF();
    /**
     * items, itemRects and transitionRects are parallel lists with one entry per scene. Every add,
     * delete, replace, split and undo method changes all three together so an index means the same
     * scene in each.
     */
    public ArrayList<ThumbNailLineItem> items = new ArrayList<>();
    /**
     * Filled by onLayout with each child's laid-out bounds, in this view's coordinates; hit tests,
     * the selection frame and transition placement all read these.
     */
    public ArrayList<RectF> itemRects = new ArrayList<>();
    /**
     * Starts as ScreenConfig.thumbHeight and is replaced in onMeasure by the tallest child's
     * height.
     */
    public int itemHeight;
    /**
     * Sum of child widths from the last onMeasure, without the screen-width padding; the ending
     * placeholder is drawn right after it.
     */
    public int childrenWidth;
    public Bitmap transitionAddBitmap;
    public Bitmap transitionAddCheckedBitmap;
    public Bitmap transitionOnBitmap;
    public Bitmap transitionOnCheckedBitmap;
    public Bitmap musicIcon;
    public Bitmap soundOnBitmap;//声音开
    public Bitmap soundOffBitmap;//声音关
    /**
     * Where the sound icon was last drawn; onDown tests taps against it and soundTextRect.
     */
    public Rect soundRect = new Rect();//声音开关位置
    public TextPaint soundTextPaint;
    public String soundOnText;
    public String soundOffText;
    /**
     * Starts as the bounds of soundOffText. drawSoundToggle rewrites it each frame with the
     * wrapped text's area, and a width above zero makes the next frame wrap the text with a
     * StaticLayout.
     */
    public Rect soundTextRect = new Rect();
    public int transitionWidth;
    public int transitionHeight;
    public Bitmap trimLeftBitmap;
    public Bitmap trimRightBitmap;
    public Bitmap placeholderBitmap;
    /**
     * Index of the selected scene in items, or -1 when nothing is selected.
     */
    public int selectedIndex = -1;
    public RectF transitionRect = new RectF();
    public RectF selectRect = new RectF();
    /**
     * Tap targets for the transition icons between item i and i+1; an entry is zeroed while its
     * boundary touches the selected item with handles shown, so taps there miss.
     */
    public ArrayList<RectF> transitionRects = new ArrayList<>();
    /**
     * When true the selection frame gets round corners, no trim handles are drawn, transitions
     * show at every boundary, and tapping the selected item keeps it selected instead of clearing
     * it.
     */
    public boolean keyframeHidden = false;
    /**
     * Time of the last cancelLongPress; a long press reported within 600 ms of it is ignored.
     */
    public long lastLongPressTime;
    /**
     * Time of the last match-cut snap; applyMatchCutRect vibrates only when more than 1000 ms have
     * passed since it.
     */
    public long lastVibrateTime = 0;
    public EditMenuItem keyframeButton;

    /**
     * Computed once by drawCover, while its width is still zero, and kept for later frames; it is
     * also the tap target for onClickCover.
     */
    public RectF coverRect = new RectF();//封面
    public RectF coverTextRect = new RectF();//封面文本
    public TextPaint coverTextPaint;
    public Bitmap coverIcon;
    public String coverText;
    public Bitmap coverBitmap;
    /**
     * Source rectangle inside coverBitmap, chosen so the image is centre-cropped to coverRect's
     * aspect ratio.
     */
    public Rect coverBitmapRect = new Rect();
    /**
     * Its size comes from the cover text bounds measured in initViews; drawCover only moves it to
     * coverRect's top-left corner.
     */
    public RectF coverTextBgRect = new RectF();

    /**
     * Placeholder shown after the last item when no ending scene exists; it is set to empty when
     * one does, so the tap test in onSingleTapConfirmed misses.
     */
    public RectF endingRect = new RectF();//片尾
    public RectF endingIconRect = new RectF();//片尾图标
    public TextPaint endingTextPaint;
    public String endingText;
    /**
     * Background block drawn from the last item's right edge to the end of the scrollable area
     * while no drag is active.
     */
    public RectF scrollRect = new RectF();//最后一项之后的背景块

    /**
     * Passed as the type argument of startLoadPicture by startLoadPictureSeek; it counts up by one
     * per call from 2 and stops growing once it reaches 50000.
     */
    public int loadSeekCount = 2;
    /**
     * Also makes onTouchEvent ignore all touches.
     */
    public boolean baseMode = false; // 基础模式，不绘制封面、静音按钮和转场
    public boolean zooming = false;//是否正在缩放
    public boolean longPressing = false;//是否正在长按
    /**
     * x where the first item is laid out; half the display width unless setStartCoordinates
     * changes it or batch mode replaces it through getStartCoordinates.
     */
    public int startOffset;
    public int screenWidthCache;
    /**
     * When true, dispatchDraw draws the selection frame before the baseMode check, so it shows
     * even in base mode.
     */
    public boolean isMatchCut = false;

    public GestureDetector gestureDetector;
    public OnThumbNailListener listener;

    /**
     * The code writes the right handle as MOVE_LEFT + 1 and the reorder drag as MOVE_LEFT + 2,
     * which is the 3 set by actionLongPress.
     */
    public int moveStatus = 0;//0 无 1:左 2:右  3：长按
    public static final int MOVE_NO = 0;
    public static final int MOVE_LEFT = 1;
    /**
     * During a reorder, swapDragPosition moves this by one item width per swap, so it always marks
     * the slot the dragged thumbnail currently occupies.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Trim displacement in pixels since touch down. applyTrimChange rewrites it from the clamped
     * trim so the handle and layout match what was applied, and onMeasure/onLayout read it during
     * a left trim.
     */
    public float moveX = 0;
    public int metricsWidth;
    /**
     * Thumbnails of the non-ending items, captured in order when a reorder starts and swapped live
     * while dragging; a non-empty list means a reorder is in progress.
     */
    public ArrayList<Bitmap> thumbBitmaps = new ArrayList<>();
    public Rect tempRect = new Rect();
    /**
     * Finger x during a reorder, used as the centre of the floating thumbnail.
     */
    public float dragX = 0;
    public int dragStartIndex = 0;
    /**
     * -100 is the "not placed yet" marker; the first drawDraggingItems frame after a reorder
     * starts stores the left edge of the whole thumbnail row here.
     */
    public int dragBaseX = -100;
    public boolean mute = false;
    public boolean scrolling = false;
    public boolean autoScrolling = false;
    public boolean showMute = true;//是否显示静音
    /**
     * Reused by handleMove as the start time of the start-coordinate snap window.
     */
    public long touchDownTime = 0;//按下的时间
    /**
     * False while a left trim that has auto-scrolled has not yet been pulled back past
     * trimDistance; applyTrimChange pins moveX until it is.
     */
    public boolean trimAdjusted = false;
    /**
     * moveX recorded when a left trim first auto-scrolled; zero means nothing is recorded yet.
     */
    public float trimDistance = 0;
    /**
     * Auto-scroll speed from -1 to 1, taken from how far the finger is into the outer fifth of the
     * screen; the handler moves 50 times this many pixels per trim step.
     */
    public float scrollSpeed = 0;//滑动加速
    /**
     * Marks a selection made by the long press itself, so actionUp clears it again when the finger
     * lifts.
     */
    public boolean selectionOnLongPress = false;
    /**
     * Copy of the selected scene's first media taken in prepareTrim. Every trim step is computed
     * from it rather than from the live media, so repeated moves do not add up.
     */
    public MediaObject trimMediaSnapshot;//裁剪的对像的快照
    /**
     * Set in prepareTrim for a left trim: extra width added in onMeasure so the clip can be pulled
     * back to its full length.
     */
    public float trimOffset = 0;//记录裁剪了多少，用于矫正
    public int moveOffset = 0;//向右拖动时，为了能滑动到底部，而额外加上的
    /**
     * Scroll position of the scroll view at touch down, re-based when a left trim starts
     * auto-scrolling.
     */
    public int scrollStartX = 0;
    /**
     * Raw finger travel since touch down; subtracted from the scroll target so the content under
     * the finger stays put.
     */
    public float scrollDeltaX = 0;
    public float touchRawX = 0;
    /**
     * Becomes true once the finger has moved more than 10 px horizontally; before that, edge
     * auto-scroll is ignored.
     */
    public boolean horizontalMoved = false;
    /**
     * Ensures a trim drag records only one undo step, however many moves it has.
     */
    public boolean editSaved = false;
    public float dragEndX = 0;//左侧裁剪时固定的右边界
    /**
     * In milliseconds from listener.getIndexStartTime; seekTo adds it to clip-relative positions.
     */
    public int indexStartTime = 0; //当前片段在时间线上的开始时间
    public float lastRawX = 0;//最近一个RawX
    /**
     * Set in prepareTrim as the distance from the touch point to the handle's inner edge, so
     * handleMove can follow the handle edge rather than the finger.
     */
    public float rawOffsetX = 0;//记录的RawX和偏移点的距离差
    public boolean touchEnded = true; //如果手指已经抬起，则不需要执行长按
    /**
     * Seconds cut from the front of an image clip by a left trim; only the image branch of
     * applyTrimChange sets it, and actionUp shifts the clip's match-cut points by it.
     */
    public float differenceDuration = 0; //裁剪片拟的前后差值
    /**
     * Key "c" plus scene index maps to that scene's match-cut points, keyed by their own value as
     * a string, which drops duplicate times.
     */
    public Map<String, Map<String, Integer>> matchCutMap = new HashMap<>();
    /**
     * Snap rectangles in pixels per scene key, each spanning CORRECTION_WIDTH either side of a
     * match-cut point and thumbHeight tall.
     */
    public Map<String, List<RectF>> matchCutRects = new HashMap<>();
    /**
     * Match-cut times of audio entries in timeline milliseconds (sound start plus point),
     * deduplicated by string key, with their snap rectangles in the list below.
     */
    public Map<String, Integer> musicMatchCutMap = new HashMap<>();
    public List<RectF> musicMatchCutRects = new ArrayList<>();


    /**
     * Both constructors do the same setup through initViews after the superclass constructor.
     */
    public ThumbNailLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ThumbNailLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void invalidateSelf() {
        invalidate();
    }

    /**
     * Converts milliseconds to pixels at the current zoom: time divided by the milliseconds one
     * item width stands for, times itemSize. Example: itemTime 1 s and itemSize 100 turn 2500 ms
     * into 250 px; the cast truncates toward zero.
     */
    public final int scalePixels(int time) {
        return (int) (time * 1.0f / MiscUtils.secondsToMillis(getItemTime()) * ScreenConfig.itemSize);
    }

    /**
     * Turns moveX into a new trim for the selected scene's first media, using trimMediaSnapshot as
     * the base. Called from handleMove and from the message-31 auto-scroll loop. It clamps the
     * trim, writes moveX back from the clamp, records one undo step, moves keyframes, seeks, tries
     * match-cut snapping, keeps the scroll in step and relayouts the selected item.
     */
    public final void applyTrimChange() {
        MediaObject object;
        UiLogger.logError("changeTrim mIndex " + selectedIndex);
        if (selectedIndex >= 0 && selectedIndex < listener.getSceneList().size()) {
            UiLogger.logError("changeTrim 2");
            //第一次裁剪向回拉动，这一段需要调整
            if (trimOffset > 0 && !trimAdjusted) {
                UiLogger.logError("changeTrim mTrimLeftLength:" + moveX + ",mIsTrim:" + trimDistance);
                // After a left trim has auto-scrolled, the first pull back is held at
                // trimDistance: until the finger has come back that far, moveX is pinned and the
                // view is scrolled to compensate. Once past it, trimAdjusted is set and normal
                // handling resumes.
                if (Math.abs(moveX) < Math.abs(trimDistance)) {
                    moveX = trimDistance;
                    int distance = (int) (scrollStartX - scrollDeltaX + trimOffset + moveX);
                    listener.getScroll().scrollTo(distance, 0);
                    UiLogger.logError("changeTrim === distance " + distance);
                } else {
                    trimAdjusted = true;
                }
            }

            UiLogger.logError("changeTrim mMoveX:" + moveX);
            // Pixels to source time: moveX / itemSize gives item widths, times item milliseconds
            // gives timeline ms, times speed gives source ms, rounded up and turned into seconds.
            // Example: 50 px, itemSize 100, itemTime 1 s, speed 2 gives ceil(1000) ms, so 1 s of
            // source.
            float time = MiscUtils.millisToSeconds((int) Math.ceil(moveX / ScreenConfig.itemSize * MiscUtils.secondsToMillis(getItemTime()) * trimMediaSnapshot.getSpeed()));
            if (selectedIndex < 0) {
                UiLogger.logError("changeTrim index " + selectedIndex);
                return;
            }
            // The live media that receives the new trim, unlike the snapshot that the trim is
            // computed from.
            object = listener.getSceneList().get(selectedIndex).getAllMedia().get(0);

            // A video clip changes its trim window; any other media type changes its intrinsic
            // duration in the else branch.
            if (trimMediaSnapshot.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                float startTime = trimMediaSnapshot.getTrimStart();
                float endTime = trimMediaSnapshot.getTrimEnd();
                boolean adjust = false;
                // Left handle: the new start is the snapshot's start plus the dragged source time,
                // and listener.isCanTrim may veto it, in which case nothing is changed.
                if (moveStatus == MOVE_LEFT) {//左边
                    startTime = trimMediaSnapshot.getTrimStart() + time;
                    if (!listener.isCanTrim(true, startTime)) return;
                    // Start is clamped at 0, which also stops auto-scroll.
                    if (startTime <= 0) {
                        startTime = 0;
                        UiLogger.logError("changeTrim start <= 0");
                        scrolling = false;
                    } else if (startTime >= trimMediaSnapshot.getTrimEnd() - minTrimDuration) {
                        // Start may come no closer than minTrimDuration to the end; hitting this
                        // also nudges the scroll and stops auto-scroll through scrollAfterTrim.
                        adjust = true;
                        startTime = trimMediaSnapshot.getTrimEnd() - minTrimDuration;
                    }
                    // moveX is rebuilt from the clamped start so the handle sits on the applied
                    // trim. Example: start 1 s, end 3 s, dragged time 2.5 s gives 3.5, clamped to
                    // 2.9; with itemTime 1 s, itemSize 100, speed 1, moveX becomes 190 px.
                    moveX = ((startTime - trimMediaSnapshot.getTrimStart()) / getItemTime() * ScreenConfig.itemSize) / trimMediaSnapshot.getSpeed();
                    if (adjust) {
                        scrollAfterTrim(true);
                    }
                } else if (moveStatus == MOVE_LEFT + 1) {//右边
                    // Right handle mirrors the left: the end moves by the dragged time, is
                    // vetoable, capped at the source's intrinsic duration and kept at least
                    // minTrimDuration after the start.
                    endTime = trimMediaSnapshot.getTrimEnd() + time;
                    if (!listener.isCanTrim(false, endTime)) return;
                    if (endTime >= trimMediaSnapshot.getIntrinsicDuration()) {
                        adjust = true;
                        endTime = trimMediaSnapshot.getIntrinsicDuration();
                    } else if (endTime <= trimMediaSnapshot.getTrimStart() + minTrimDuration) {
                        endTime = trimMediaSnapshot.getTrimStart() + minTrimDuration;
                        scrolling = false;
                    }
                    // Same rebuild as the left side, measured from the snapshot's trim end;
                    // negative when the clip got shorter.
                    moveX = ((endTime - trimMediaSnapshot.getTrimEnd()) / getItemTime() * ScreenConfig.itemSize) / trimMediaSnapshot.getSpeed();
                    if (adjust) {
                        scrollAfterTrim(false);
                    }
                }
                try {
                    // With true, saveMediaStep records the undo step only on the first change of
                    // this gesture.
                    this.saveMediaStep(true);
                    VideoOb videoOb;
                    if (object.getTag() != null) {
                        videoOb = (VideoOb) object.getTag();
                    } else {
                        videoOb = new VideoOb(object);
                    }

                    // For a split clip the stored range is only widened to cover the new trim,
                    // never narrowed.
                    if (videoOb.isSplit()) {
                        //更新裁剪区间
                        if (startTime < videoOb.getSpStart()) {
                            videoOb.setSpStart(startTime);
                        }
                        if (endTime > videoOb.getSpEnd()) {
                            videoOb.setSpEnd(endTime);
                        }
                        object.setTag(videoOb);
                    }
                    // updateKeyFrame below reads these new bounds from object, so the order of
                    // these two calls matters.
                    object.setTrim(startTime, endTime);
                    // Must follow setTrim, because updateKeyFrame reads the new trim bounds
                    // from object.
                    updateKeyFrame(object, trimMediaSnapshot);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (moveStatus == MOVE_LEFT) {//左边
                    // Seek to the edge being dragged, in timeline time within the clip: seekTo
                    // adds indexStartTime. The trimmed clip still starts there, and a position on
                    // its start belongs to the clip before, so the seek lands half the shortest
                    // clip inside it.
                    seekTo(MiscUtils.secondsToMillis(minTrimDuration) / 2, scrolling);
                } else if (moveStatus == MOVE_LEFT + 1) {//右边
                    // Seeks to the clip's new end in timeline time within the clip: source length
                    // over speed. Example: trim 1 s to 4 s at speed 2 lands 1.5 s into the clip.
                    seekTo(MiscUtils.secondsToMillis((endTime - startTime) / trimMediaSnapshot.getSpeed()), scrolling);
                }
                if (moveStatus == MOVE_LEFT || moveStatus == MOVE_LEFT + 1) {
                    UiLogger.logError("################# startTime:" + object.getTrimStart() + ", ma startTime:" + time);
                    // Tries to snap the new start or end (now in milliseconds) to a match-cut
                    // point of this scene.
                    this.checkMatchCut(MiscUtils.secondsToMillis(startTime), MiscUtils.secondsToMillis(endTime));
                }

            } else {
                UiLogger.logError("changeTrim 0 :time:" + time + ",mObject.getIntrinsicDuration():" + trimMediaSnapshot.getIntrinsicDuration());
                // The default 30 s is kept when the adjust case below is hit, so 30 s is the
                // longest an image clip can become by trimming.
                float duration = 30;
                boolean adjust = false;
                float startDuration = trimMediaSnapshot.getIntrinsicDuration();
                if (moveStatus == MOVE_LEFT) {//左边
                    // Dragging the left handle right (positive time) shortens the image. Example:
                    // 5 s with the finger 2 s to the left (time -2) gives 7 s.
                    float newDuration = trimMediaSnapshot.getIntrinsicDuration() - time;
                    if (newDuration <= minTrimDuration) {
                        duration = minTrimDuration;
                        scrolling = false;
                    } else if (newDuration >= 30) {
                        adjust = true;
                    } else {
                        duration = newDuration;
                    }
                    // Pixel shift of the left edge from the duration change: in the 7 s example
                    // with itemTime 1 s and itemSize 100 this is -200 px, moving the edge left.
                    moveX = -(duration - trimMediaSnapshot.getIntrinsicDuration()) / getItemTime() * ScreenConfig.itemSize;
                    if (adjust) {
                        scrollAfterTrim(true);
                    }
                    UiLogger.logError("changeTrim 0 :duration:" + duration + ",mMoveX:" + moveX);
                } else {//右边
                    // Dragging the right handle right lengthens the image by the dragged time,
                    // with the same 0.1 s floor and 30 s ceiling.
                    float newDuration = trimMediaSnapshot.getIntrinsicDuration() + time;
                    if (newDuration <= minTrimDuration) {
                        duration = minTrimDuration;
                        scrolling = false;
                    } else if (newDuration >= 30) {
                        adjust = true;
                    } else {
                        duration = newDuration;
                    }
                    UiLogger.logError("changeTrim 1 " + duration);
                    moveX = (duration - trimMediaSnapshot.getIntrinsicDuration()) / getItemTime() * ScreenConfig.itemSize;
                    if (adjust) {
                        scrollAfterTrim(false);
                    }
                }

                this.saveMediaStep(true);
                // Records how much was cut from the front, and gives the item the pixel change
                // between the live duration and the new one, measured before setIntrinsicDuration
                // below changes it.
                if (moveStatus == MOVE_LEFT && selectedIndex != -1) {
                    differenceDuration = startDuration - duration;
                    float diffDis = ((object.getIntrinsicDuration() - duration) / getItemTime()) * ScreenConfig.itemSize;
                    items.get(selectedIndex).setImageTrimDistance(diffDis);
                }
                UiLogger.logError("changeTrim 2 " + duration);
                // The new duration goes straight into the live media; updateKeyFrame then reads
                // it.
                object.setIntrinsicDuration(duration);
                updateKeyFrame(object, trimMediaSnapshot);
                if (moveStatus == MOVE_LEFT || moveStatus == MOVE_LEFT + 1) {
                    // For images the "start" passed is the milliseconds cut from the front and the
                    // "end" is the new duration.
                    this.checkMatchCut(MiscUtils.secondsToMillis(startDuration - duration), MiscUtils.secondsToMillis(duration));
                }
            }

            // The first time a left trim auto-scrolls, it hands trimOffset to the scroll view,
            // re-bases scrollStartX and records moveX as trimDistance; the pull-back branch at the
            // top uses these.
            if (scrolling && trimDistance == 0 && moveStatus == MOVE_LEFT && trimOffset != 0) {//记录,用于计算切图区间
                UiLogger.logError("mTrimLeftLength " + trimOffset);
                listener.getScroll().setTrimLeft(trimOffset);
                scrollStartX = listener.getScroll().getScrollX();
                trimAdjusted = false;
                trimDistance = moveX;
            }
            if (scrolling) {
                // Keeps the scroll in step with the handle: start scroll plus handle shift, minus
                // the finger travel already applied by the scroll view.
                int scrollX = (int) (scrollStartX + moveX - scrollDeltaX);
                listener.getScroll().appScrollTo(scrollX, false);
            }
            // With false, refresh relayouts only the selected item and refreshes match-cut
            // drawing.
            refresh(false);
            UiLogger.logError("changeTrim 3 ");
        }
    }

    /**
     * Caps the transitions on both sides of the selected scene at half its duration. Under 0.2
     * both are removed. (The scene's BackgroundObject holds no time range of its own, so nothing
     * else follows the trim.)
     */
    public final void updateTransitionDurations() {
        // Transition durations are compared with getDurationMillis()/2. Example: a 1.5 s scene
        // caps a 1000 ms transition at 750 ms.
        List<Scene> sceneList = listener.getSceneList();
        if (selectedIndex >= 0 && selectedIndex < sceneList.size()) {
            Scene scene = sceneList.get(selectedIndex);
            if (scene.getDuration() >= 0.2f) {
                TransitionObject transition = scene.getTransition();
                if (transition != null && !transition.isEmpty()) {
                    if (transition.getDuration() > scene.getDurationMillis() / 2) {
                        transition.setDuration(scene.getDurationMillis() / 2);
                    }
                }
                if (selectedIndex > 0) {
                    // The previous scene's transition leads into this scene, so it gets the same
                    // cap from this scene's length.
                    transition = sceneList.get(selectedIndex - 1).getTransition();
                    if (transition != null && !transition.isEmpty()) {
                        if (transition.getDuration() > scene.getDurationMillis() / 2) {
                            transition.setDuration(scene.getDurationMillis() / 2);
                        }
                    }
                }
            } else {
                scene.setTransition(null);
                if (selectedIndex > 0) {
                    sceneList.get(selectedIndex - 1).setTransition(null);
                }
            }

        }
    }

    /**
     * Tests each scene index in turn; the transition icon at boundary i is checked before item i,
     * so an icon that overlaps an item wins. In mode 11 items are not selectable, only
     * transitions.
     */
    public final void handleTap(int x, int y) {
        for (int i = 0; i < itemRects.size(); i++) {
            // transitionRects is read with the itemRects bound; the two lists are kept the same
            // length.
            RectF rect = transitionRects.get(i);
            if (rect.contains(x, y)) {
                listener.onTransition(i);
                invalidate();
                return;
            }
            RectF rectF = itemRects.get(i);
            if (rectF.contains(x, y) && listener.getMode() != 11) {
                if (listener.isFromBatch()) {
                    keyframeHidden = true;
                }
                // Tapping the selected item clears the selection unless keyframes are hidden
                // (always the case in batch mode), in which case it stays selected.
                if (keyframeHidden || selectedIndex != i) {
                    selectedIndex = i;
                } else {
                    selectedIndex = -1;
                }
                listener.onScene(selectedIndex);
                // The second flag marks the item directly after the selected one.
                for (int j = 0; j < items.size(); j++) {
                    ThumbNailLineItem item = items.get(j);
                    item.setSelect(selectedIndex == j, j > 0 && selectedIndex == j - 1);
                }
                invalidate();
                return;
            }
        }
        // A tap on no item, in the right half of the screen, while the listener reports spare
        // space, clears the selection.
        if (listener.isRemaining() && x > DensityUtils.getScreenWidth() / 2) {
            //点击预留空间
            listener.onScene(-1);
        }
    }

    /**
     * Converts a new trim start and end (milliseconds) to pixels and tests them against the
     * selected scene's snap rectangles, stopping at the first one that snaps. Every path returns
     * false; a snap shows only through the state applyMatchCutRect changes.
     */
    public boolean checkMatchCut(int time, int duration) {
        int startX = scalePixels(time);
        int endX = scalePixels(duration);
        List<RectF> selectedRectList = this.matchCutRects.get("c" + this.selectedIndex);
        // A negative start pixel skips snapping entirely.
        if (startX < 0) {
            return false;
        }
        if (selectedRectList != null) {
            for (RectF rectF : selectedRectList) {
                if (this.applyMatchCutRect(rectF, startX, endX, time, duration, 1)) {
                    break;
                }
            }
        }
        UiLogger.logError("############ checkMatchCut begin startX:" + startX + ",endX:" + endX);
        return false;
    }

    /**
     * If the handle being dragged falls inside rectF, this snaps the trim to the match-cut point,
     * writes it into the live media, rebuilds moveX, seeks there and returns true. The test
     * point's y of 1 only checks x, since the rectangles span the full thumb height.
     */
    public final boolean applyMatchCutRect(RectF rectF, int startX, int endX, int time, int duration, int type) {
        UiLogger.logError("############ checkMatchCut startX:" + startX + ",endX:" + endX + "  ,startTime:" + time + "," + this.moveX + ",mLeftRect.right:" + (this.leftTrimRect.right - this.metricsWidth / 2.0f) + ",time:" + timeFromX(this.leftTrimRect.right));
        if (this.moveStatus == MOVE_LEFT && rectF.contains(startX, 1)) {
            UiLogger.logError("############ checkMatchCut rectF.left:" + rectF.left + "  , " + Math.abs(rectF.left - startX));
            // Vibrates at most once a second while the handle sits inside snap zones.
            if (System.currentTimeMillis() - lastVibrateTime > 1000) {
                vibrate();
            }
            try {
                float newTime = 0f;
                if (type == 1) {
                    // rect.left plus CORRECTION_WIDTH is the point itself. Example: point 2000 ms,
                    // itemTime 1 s, itemSize 100, CORRECTION_WIDTH 10 gives rect 190..210, and
                    // 1900 + 100 ms is 2000 ms.
                    newTime = MiscUtils.millisToSeconds(timeFromX(rectF.left) + timeFromX(CORRECTION_WIDTH));
                } else {
                    newTime = MiscUtils.millisToSeconds(timeFromX(CORRECTION_WIDTH) + time);
                }
                // The end is kept as passed in, converted to seconds.
                float endTime = MiscUtils.millisToSeconds(duration);
                // moveX is recomputed from the snapped start so the handle jumps onto the point.
                this.moveX = (newTime - this.trimMediaSnapshot.getTrimStart()) / getItemTime() * ScreenConfig.itemSize / this.trimMediaSnapshot.getSpeed();
                MediaObject object = this.listener.getSceneList().get(this.selectedIndex).getAllMedia().get(0);
                VideoOb videoOb;
                if (object.getTag() != null) {
                    videoOb = (VideoOb) object.getTag();
                } else {
                    videoOb = new VideoOb(object);
                }

                if (videoOb.isSplit()) {
                    //更新裁剪区间
                    if (newTime < videoOb.getSpStart()) {
                        videoOb.setSpStart(newTime);
                    }
                    if (endTime > videoOb.getSpEnd()) {
                        videoOb.setSpEnd(endTime);
                    }
                    this.listener.getSceneList().get(this.selectedIndex).getAllMedia().get(0).setTag(videoOb);
                }

                // Video gets a new trim window; other media only its duration, set from the end
                // value.
                if (this.trimMediaSnapshot.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    this.listener.getSceneList().get(this.selectedIndex).getAllMedia().get(0).setTrim(newTime, endTime);
                } else {
                    this.listener.getSceneList().get(this.selectedIndex).getAllMedia().get(0).setIntrinsicDuration(endTime);
                }
                this.seekTo(MiscUtils.secondsToMillis(newTime), this.scrolling);
                UiLogger.logError("############## checkMatchCut start:" + newTime + "," + endTime + ",mMoveX:" + this.moveX + "," + this.trimMediaSnapshot.getTrimStart());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stamped on every snap, even one that did not vibrate, so continuous snapping keeps
            // the vibration quiet.
            lastVibrateTime = System.currentTimeMillis();
            return true;
        } else if (this.moveStatus == MOVE_LEFT + 1 && rectF.contains(endX, 1)) {
            // Right handle: the same snap, tested with the end pixel.
            if (System.currentTimeMillis() - lastVibrateTime > 1000) {
                vibrate();
            }
            try {
                float startTime = MiscUtils.millisToSeconds(time);
                float newTime = 0f;
                if (type == 1) {
                    // rect.right minus CORRECTION_WIDTH is the point, plus 10 ms. Example: rect
                    // 190..210 at 1 s per 100 px gives 2100 - 100 + 10 = 2010 ms.
                    newTime = MiscUtils.millisToSeconds(timeFromX(rectF.right) - timeFromX(CORRECTION_WIDTH) + 10);
                } else {
                    newTime = MiscUtils.millisToSeconds(duration - timeFromX(CORRECTION_WIDTH) + 10);
                }
                UiLogger.logError("############## checkMatchCut move end:" + newTime + ",mObject.getTrimEnd():" + this.trimMediaSnapshot.getTrimEnd());
                if (this.trimMediaSnapshot.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // For video, moveX comes from the distance between the snapped end and the
                    // snapshot's end; other media use the fixed expression in the else branch.
                    this.moveX = (newTime - this.trimMediaSnapshot.getTrimEnd()) / getItemTime() * ScreenConfig.itemSize / this.trimMediaSnapshot.getSpeed();
                } else {
                    this.moveX = (timeFromX(CORRECTION_WIDTH) + 10) / getItemTime() * ScreenConfig.itemSize / this.trimMediaSnapshot.getSpeed();
                }
                MediaObject object = this.listener.getSceneList().get(this.selectedIndex).getAllMedia().get(0);
                VideoOb videoOb;
                if (object.getTag() != null) {
                    videoOb = (VideoOb) object.getTag();
                } else {
                    videoOb = new VideoOb(object);
                }
                if (videoOb.isSplit()) {
                    //更新裁剪区间
                    if (startTime < videoOb.getSpStart()) {
                        videoOb.setSpStart(startTime);
                    }
                    if (newTime > videoOb.getSpEnd()) {
                        videoOb.setSpEnd(newTime);
                    }
                    this.listener.getSceneList().get(this.selectedIndex).getAllMedia().get(0).setTag(videoOb);
                }
                // The start stays as passed in, and only the end moves to the snapped time.
                if (this.trimMediaSnapshot.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    this.listener.getSceneList().get(this.selectedIndex).getAllMedia().get(0).setTrim(startTime, newTime);
                } else {
                    this.listener.getSceneList().get(this.selectedIndex).getAllMedia().get(0).setIntrinsicDuration(newTime);
                }
                this.seekTo(MiscUtils.secondsToMillis(newTime), this.scrolling);
                UiLogger.logError("############## checkMatchCut start:" + startTime + "," + newTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastVibrateTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Draws the cover tile left of the row start and, when enabled and no ending scene exists, a
     * 300 px ending placeholder after the last item.
     */
    public final void drawCover(Canvas canvas) {
        if (listener.getMode() == 18) {
            // 模式18不显示封面
            return;
        }

        if (isShowCover) {
            // Placed once: a square of the view's height whose right edge is 14 dp before the
            // screen middle. Example: width 1080, height 150, 14 dp = 42 px gives 348..498.
            if (coverRect.width() == 0) {
                int coverLeft = metricsWidth / 2 - getMeasuredHeight() - DensityUtils.dip2px(14);
                int coverRight = metricsWidth / 2 - DensityUtils.dip2px(14);
                int coverTop = 0;
                int coverBottom = getMeasuredHeight();
                coverRect.set(coverLeft, coverTop, coverRight, coverBottom);
            }
            //绘制封面背景
            labelPaint.setColor(ContextCompat.getColor(context, R.color.bg_audio));
            canvas.drawRoundRect(coverRect, RADIUS / 2, RADIUS / 2, labelPaint);
            //绘制封面图片
            if (listener.getCover() != null) {
                // The decoded, rounded cover is cached until freshCoverBitmap clears it or the
                // cover goes away; a failed decode leaves it null and the next frame tries again.
                if (coverBitmap == null) {
                    try {
                        coverBitmap = ImageSaver.decodeBitmap(listener.getCover().getPath(), ScreenConfig.itemSize, ScreenConfig.thumbHeight);
                        coverBitmap = GraphicsHelper.roundCorners(coverBitmap, DensityUtils.dip2px(4));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (coverBitmap != null) {
                    float rectRatio = coverRect.width() / coverRect.height();
                    float imageRatio = 1.0f * coverBitmap.getWidth() / coverBitmap.getHeight();
                    // Centre crop: a wider image keeps its middle columns. Example: rect ratio 1
                    // and a 300x200 image give imageWidth 200, so source x 50..250.
                    if (imageRatio > rectRatio) {
                        int imageWidth = (int) (coverBitmap.getHeight() * rectRatio);
                        //图片太宽时，截取中间部分
                        coverBitmapRect.set(
                                (coverBitmap.getWidth() - imageWidth) / 2,
                                0,
                                (coverBitmap.getWidth() + imageWidth) / 2,
                                coverBitmap.getHeight());
                    } else {
                        int imageHeight = (int) (coverBitmap.getWidth() / rectRatio);
                        //图片太高时，截取中间部分
                        coverBitmapRect.set(
                                0,
                                (coverBitmap.getHeight() - imageHeight) / 2,
                                coverBitmap.getWidth(),
                                (coverBitmap.getHeight() + imageHeight) / 2);
                    }
                    // The whole cover is drawn through labelPaint, whose colour was just set for
                    // the background.
                    canvas.drawBitmap(coverBitmap, coverBitmapRect, coverRect, labelPaint);
                }
            } else {
                // Dropping the cache when there is no cover makes a later cover decode fresh.
                coverBitmap = null;
            }

            // Translucent layer over the image so the icon and text stay readable.
            labelPaint.setColor(ContextCompat.getColor(context, R.color.color_4D000000));//黑色透明
            canvas.drawRect(coverRect, labelPaint);

            //绘制提示文本
            int width = (int) (coverRect.width() - DensityUtils.dip2px(10));
            // Text wraps to the tile width less 10 dp and is centred; icon and text together are
            // centred vertically in the tile.
            StaticLayout layout = new StaticLayout(coverText, coverTextPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            coverTextRect.set(coverRect.left + coverRect.width() / 2 - coverIcon.getWidth() / 2,
                    coverRect.top + coverRect.height() / 2 - (coverIcon.getHeight() + layout.getHeight()) / 2,
                    coverRect.left + coverRect.width() / 2 + (coverIcon.getWidth()) / 2,
                    coverRect.top + coverRect.height() / 2 - (coverIcon.getHeight() + layout.getHeight()) / 2 + coverIcon.getHeight());
            canvas.drawBitmap(coverIcon, null, coverTextRect, null);
            // Only moves the rectangle; its size was measured once in initViews.
            coverTextBgRect.set(coverRect.left, coverRect.top, coverRect.left + coverTextBgRect.width(), coverRect.top + coverTextBgRect.height());

            canvas.save();
            // Text starts 5 dp in from the tile's left edge, just below the icon.
            canvas.translate(coverRect.left + DensityUtils.dip2px(5), coverTextRect.bottom);
            layout.draw(canvas);
            canvas.restore();
        }

        if (isShowEnding) {
            if (!hasEnding()) {
                labelPaint.setTextSize(CoreUtils.dpToPx(12));
                // Uses half the display width as the row start, not getStartCoordinates, plus the
                // same inset as the selection frame.
                int endingLeft = childrenWidth + metricsWidth / 2 + getShrinkWidth();
                int endingRight = endingLeft + 300;
                int endingTop = 5;
                int endingBottom = getMeasuredHeight() - 5;
                endingRect.set(endingLeft, endingTop, endingRight, endingBottom);
                labelPaint.setColor(ContextCompat.getColor(context, R.color.bg_audio));
                canvas.drawRect(endingRect, labelPaint);

                endingIconRect.set(30 + endingRect.left,
                        endingRect.centerY() - musicIcon.getHeight() / 2f,
                        endingRect.left + 30 + musicIcon.getWidth(),
                        endingRect.centerY() + musicIcon.getHeight() / 2f);
                canvas.drawBitmap(musicIcon, null, endingIconRect, null);

                // Text width is what is left of 300 px after 30 px padding, the icon and a 10 px
                // gap.
                int width = 300 - musicIcon.getWidth() - 30 - 10;
                StaticLayout layout = new StaticLayout(endingText, endingTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                canvas.save();
                canvas.translate(endingIconRect.right + 10, endingRect.bottom / 2f - layout.getHeight() / 2);
                layout.draw(canvas);
                canvas.restore();
            } else {
                // Emptied so taps no longer hit the placeholder once an ending scene exists.
                endingRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * Frame around the selected item, widened by LINE and brought in by the shrink inset on each
     * side; corners round only when keyframes are hidden.
     */
    public final void drawSelectionFrame(Canvas canvas) {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            RectF rectF = itemRects.get(selectedIndex);
            int itemHeight = getMeasuredHeight();
            selectRect.set(
                    rectF.left - LINE + getShrinkWidth(),
                    LINE,
                    rectF.right + LINE - getShrinkWidth(),
                    itemHeight - LINE);
            float radius = keyframeHidden ? 5 : 0;
            canvas.drawRoundRect(selectRect, radius, radius, borderPaint);
        }
    }

    /**
     * Draws the selection frame with trim handles, then the transition icon at each boundary
     * between neighbouring items.
     */
    public final void drawTransitions(Canvas canvas) {
        List<Scene> sceneList = null;
        if (listener != null) {
            sceneList = listener.getSceneList();
        }
        // Batch mode recolours the shared border paint, which also affects the selection frame and
        // the drag border.
        if (listener != null && listener.isFromBatch()) {
            borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.c5));
        }
        if (selectedIndex >= 0 && selectedIndex < items.size() && isTrimEnabled()) {
            MediaObject object = sceneList.get(selectedIndex).getAllMedia().get(0);
            // A VideoOb tag with an active deletion type above zero hides the trim handles.
            boolean deletionActive = object.getTag() != null && object.getTag() instanceof VideoOb && ((VideoOb) object.getTag()).getActiveDeletionType() > 0;

            RectF rectF = itemRects.get(selectedIndex);
            int itemHeight = getMeasuredHeight();
            selectRect.set(
                    rectF.left - LINE + getShrinkWidth(),
                    LINE,
                    rectF.right + LINE - getShrinkWidth(),
                    itemHeight - LINE);
            float radius = keyframeHidden ? 5 : 0;
            canvas.drawRoundRect(selectRect, radius, radius, borderPaint);

            if (!keyframeHidden && !deletionActive) {
                // The ending item, last in the list, never gets trim handles.
                if (!hasEnding() || (hasEnding() && selectedIndex < (items.size() - 1))) {
                    // Handles are drawn at 0.6 of the bitmap width, the left one ending and the
                    // right one starting at the item's inset edges.
                    float trimLeftX = rectF.left - trimLeftBitmap.getWidth() * 0.6f + getShrinkWidth();
                    leftTrimRect.set(trimLeftX, 0,
                            rectF.left + getShrinkWidth(),
                            getMeasuredHeight());
                    canvas.drawBitmap(trimLeftBitmap, null, leftTrimRect, null);

                    float trimRightX = rectF.right - getShrinkWidth();
                    rightTrimRect.set(trimRightX,
                            leftTrimRect.top,
                            trimRightX + trimRightBitmap.getWidth() * 0.6f,
                            leftTrimRect.bottom);
                    canvas.drawBitmap(trimRightBitmap, null, rightTrimRect, null);

                    // Reports the handle rectangles so the listener can place its tips.
                    listener.onTrimTipsShow(leftTrimRect, rightTrimRect);
                }
            }
        }

        // Boundary i lies between item i and i+1, so there is one fewer than items.
        for (int i = 0; i < items.size() - 1; i++) {
            // Stops all transition drawing with no listener, or while a menu is shown in any mode
            // other than 20 and 11.
            if (listener == null || (listener.isShowMenu() && listener.getMode() != 20 && listener.getMode() != 11)) {
                break;
            }

            // The two boundaries touching the selected item are hidden while handles show, because
            // the handles occupy those edges.
            if (!keyframeHidden && (selectedIndex == i || (selectedIndex - 1) == i)) {
                transitionRects.get(i).set(0, 0, 0, 0);
            } else {
                float leftX = itemRects.get(i).right;
                // Icon centred on item i's right edge and vertically in itemHeight; the halving is
                // integer division.
                float topY = (itemHeight - transitionHeight) / 2;
                float bottomY = (itemHeight + transitionHeight) / 2;
                transitionRect.set(leftX - transitionWidth / 2.0f,
                        topY,
                        leftX + transitionWidth / 2.0f,
                        bottomY);
                if (sceneList != null && i >= 0 && i < sceneList.size()) {
                    TransitionObject transition = sceneList.get(i).getTransition();
                    if (transition != null && !transition.isEmpty()) {
                        // The checked icon marks the boundary the listener reports as current.
                        canvas.drawBitmap(listener.getTransitionIndex() == i ? transitionOnCheckedBitmap : transitionOnBitmap, null, transitionRect, null);
                    } else {
                        // 下一个不是片尾，或下一个是片尾且在屏幕内时，检查是否显示转场提示
                        int next = i + 1;
                        // Asks for the transition tip only when the next item is not the ending,
                        // or when the ending item starts on screen.
                        if (next < items.size() && !items.get(next).isIsEnding() || (next < items.size() && items.get(next).isIsEnding() && itemRects.get(next).left < getScreenWidth())) {
                            listener.checkShowTransitionTip(transitionRect);
                        }
                        canvas.drawBitmap(listener.getTransitionIndex() == i ? transitionAddCheckedBitmap : transitionAddBitmap, null, transitionRect, null);
                    }
                }

                transitionRects.get(i).set(transitionRect);
            }
        }
    }

    /**
     * Lays out the sound icon with its label underneath, right-aligned against the cover (or
     * against the row start without a cover), and vertically centred as a pair.
     */
    public final void drawSoundToggle(Canvas canvas) {
        if (listener.getMode() == 18) {
            // 模式18不显示静音按钮
            return;
        }
        if (!showMute) {
            return;
        }
        int width = soundTextRect.width();
        int height = soundTextRect.height();
        StaticLayout layout = null;
        // soundTextRect still holds the previous frame's text area, so the wrap decision uses last
        // frame's width.
        if (width > DensityUtils.dip2px(0)) {
            if (mute) {
                if (!isShowCover) {
                    // Wrap width is a third of half the display width beside the cover and two
                    // thirds without it. Example: 1080 px gives 180 px or 360 px.
                    layout = new StaticLayout(soundOnText, soundTextPaint,
                            metricsWidth / 2 * 2 / 3, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                } else {
                    layout = new StaticLayout(soundOnText, soundTextPaint,
                            metricsWidth / 2 * 1 / 3, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                }
            } else {
                if (!isShowCover) {
                    layout = new StaticLayout(soundOffText, soundTextPaint,
                            metricsWidth / 2 * 2 / 3, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                } else {
                    layout = new StaticLayout(soundOffText, soundTextPaint,
                            metricsWidth / 2 * 1 / 3, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                }
            }
            width = layout.getWidth();
            height = layout.getHeight();
        }
        int left;
        // The text column ends 5 dp before the cover, or before the row start when no cover is
        // shown.
        if (!isShowCover) {
            left = metricsWidth / 2 - width;
            left -= DensityUtils.dip2px(5);
        } else {
            left = (int) (coverRect.left - width);
            left -= DensityUtils.dip2px(5);
        }
        int right = left + width;

        // Icon centred over the text column; the sound-on bitmap's size is used for both states.
        int iconLeft = left + width / 2 - soundOnBitmap.getWidth() / 2;
        int iconRight = iconLeft + soundOnBitmap.getWidth();

        // Icon top chosen so icon, a 2 dp gap and the text together are centred in the view's
        // height.
        int iconTop = (getMeasuredHeight() - soundOnBitmap.getHeight() - DensityUtils.dip2px(2) - height) / 2;
        int iconBottom = iconTop + soundOnBitmap.getHeight();
        soundRect.set(iconLeft, iconTop, iconRight, iconBottom);

        int bottom = soundRect.bottom + DensityUtils.dip2px(2);
        int top = bottom;

        // Saved for hit testing in onDown and for the next frame's width check.
        soundTextRect.set(left, top, right, bottom + height);

        // The mute flag picks which icon and text are drawn; the text is drawn directly only when
        // no StaticLayout was built.
        if (mute) {
            canvas.drawBitmap(soundOnBitmap, null, soundRect, null);
            if (null == layout) {
                canvas.drawText(soundOnText, soundTextRect.left, soundTextRect.top, soundTextPaint);
            }
        } else {
            canvas.drawBitmap(soundOffBitmap, null, soundRect, null);
            if (null == layout) {
                canvas.drawText(soundOffText, soundTextRect.left, soundTextRect.top, soundTextPaint);
            }
        }

        if (null != layout) {
            canvas.save();
            canvas.translate(left, top);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * When true, the last entry of items is the ending scene.
     */
    public final boolean hasEnding() {
        return listener.getEnding() != null;
    }

    /**
     * Called when a trim hits a clamp while auto-scrolling: nudges the scroll 20 px past the
     * tracked position (forward for the left handle, back for the right), then stops auto-scroll.
     */
    public final void scrollAfterTrim(boolean left) {
        if (scrolling) {
            int scrollX = (int) (scrollStartX + moveX - scrollDeltaX);
            listener.getScroll().appScrollTo(scrollX + (left ? 20 : -20), false);
        }
        scrolling = false;
    }

    /**
     * In this mode onTouchEvent sends touches only to the gesture detector.
     */
    public final boolean isMenuMode() {
        return listener.isShowMenu() && listener.getMode() == 11;
    }

    /**
     * Modes 11, 2 and 8 show no trim handles, and onChange leaves selection marking off in them.
     */
    public final boolean isTrimEnabled() {
        return listener.getMode() != 11 && listener.getMode() != 2 && listener.getMode() != 8;
    }

    /**
     * Inset in pixels applied to each side of the selected item's frame and handles; batch mode
     * uses none.
     */
    private int getShrinkWidth() {
        if (listener != null && listener.isFromBatch()) {
            return 0;
        } else {
            return 6;
        }
    }

    /**
     * Reads the batch flag from XML, then sizes shared constants and prepares bitmaps, paints,
     * strings and the gesture detector. Tinted handles and the border use colour c5 in batch mode
     * and white otherwise.
     */
    public final void initViews(Context context, @Nullable AttributeSet attrs) {
        boolean isBatch = false;
        // attrs is null when the view is built in code, as this class does for its items, so the
        // batch flag then stays false.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ThumbGroup);
            isBatch = a.getBoolean(R.styleable.ThumbGroup_thumb_group_is_batch, false);
            a.recycle();
        }
        // No listener is set yet, so getItemTime gives ScreenConfig.zoomTime. The value is the
        // pixels for a tenth of that time.
        CORRECTION_WIDTH = scalePixels((int) (ScreenConfig.zoomTime * 1000 / 10));
        // Recomputed from density each time an instance is built, overwriting the static value for
        // every instance.
        LINE = DensityUtils.dip2px(1.2f);
        this.context = context;
        // The display width drives the row start, the padding in onMeasure and the edge zones in
        // handleMove.
        metricsWidth = CoreUtils.getDisplayMetrics2().widthPixels;
        startOffset = metricsWidth / 2;
        // Provisional height until onMeasure takes the tallest child.
        itemHeight = ScreenConfig.thumbHeight;

        transitionAddBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transition_add);
        transitionAddCheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transition_add_checked);
        transitionOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transition_on);
        transitionOnCheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transition_on_checked);
        musicIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        // Every transition icon is drawn at the add icon's size.
        transitionWidth = transitionAddBitmap.getWidth();
        transitionHeight = transitionAddBitmap.getHeight();
        // The SVG icons are wrapped, mutated and tinted before rasterising, so the tint does not
        // change other users of the same drawable.
        Drawable soundOnDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.svg_turn_on_sound);
        soundOnDrawable = DrawableCompat.wrap(soundOnDrawable);
        soundOnDrawable.mutate();
        DrawableCompat.setTint(soundOnDrawable, ContextCompat.getColor(getContext(), R.color.t3));
        soundOnBitmap = ImageSaver.drawableToBitmap(soundOnDrawable);
        Drawable soundOffDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.svg_turn_off_sound);
        soundOffDrawable = DrawableCompat.wrap(soundOffDrawable);
        soundOffDrawable.mutate();
        DrawableCompat.setTint(soundOffDrawable, ContextCompat.getColor(getContext(), R.color.t3));
        soundOffBitmap = ImageSaver.drawableToBitmap(soundOffDrawable);

        soundTextPaint = new TextPaint();
        soundTextPaint.setAntiAlias(true);
        soundTextPaint.setTextSize(CoreUtils.dpToPx(10));
        soundTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.t3));
        soundOffText = getResources().getString(R.string.index_txt_sound);
        soundOnText = getResources().getString(R.string.index_txt_sound1);
        Rect rect = new Rect();
        soundTextPaint.getTextBounds(soundOffText, 0, soundOffText.length(), rect);
        // Seeds soundTextRect with the off-text bounds so the first drawSoundToggle frame has a
        // width to test.
        soundTextRect.set(rect);


        Drawable leftDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_lift_1);
        leftDrawable = DrawableCompat.wrap(leftDrawable);
        leftDrawable.mutate();
        DrawableCompat.setTint(leftDrawable, ContextCompat.getColor(getContext(), isBatch ? R.color.c5 : R.color.white));
        trimLeftBitmap = ImageSaver.drawableToBitmap(leftDrawable);
        Drawable rightDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_right_2);
        rightDrawable = DrawableCompat.wrap(rightDrawable);
        rightDrawable.mutate();
        DrawableCompat.setTint(rightDrawable, ContextCompat.getColor(getContext(), isBatch ? R.color.c5 : R.color.white));
        trimRightBitmap = ImageSaver.drawableToBitmap(rightDrawable);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        // Scales the placeholder to one item width with the same factor on both axes. Example: a
        // 200 px wide source and itemSize 100 give 0.5; the unscaled source is then recycled.
        float scale = (ScreenConfig.itemSize * 1.0f) / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        placeholderBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.color_edit_background));
        backgroundPaint.setStyle(Paint.Style.FILL);

        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        // Stroke twice LINE; being centred on the frame's path, half of it falls outside the
        // frame.
        this.borderPaint.setStrokeWidth(LINE * 2);
        this.borderPaint.setColor(ContextCompat.getColor(context, isBatch ? R.color.c5 : R.color.white));
        this.borderPaint.setStyle(Paint.Style.STROKE);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(CoreUtils.dpToPx(8));
        labelPaint.setStyle(Paint.Style.FILL);//设置画笔为实心

        endingTextPaint = new TextPaint();
        endingTextPaint.setAntiAlias(true);
        endingTextPaint.setTextSize(CoreUtils.dpToPx(12));
        endingTextPaint.setColor(ContextCompat.getColor(this.context, R.color.white));

        coverTextPaint = new TextPaint();
        coverTextPaint.setAntiAlias(true);
        coverTextPaint.setTextSize(CoreUtils.dpToPx(9));
        coverTextPaint.setColor(ContextCompat.getColor(this.context, R.color.t2));
        coverText = this.context.getString(R.string.cover_txt_cover);
        Rect bounds = new Rect();
        labelPaint.getTextBounds(coverText, 0, coverText.length(), bounds);
        // Only the size of these bounds is used later, when drawCover moves the rectangle onto the
        // cover.
        coverTextBgRect.set(bounds);
        coverIcon = FileUtil.drawableToBitmap(this.context, R.drawable.svg_write_2);
        endingText = this.context.getString(R.string.index_txt_ending1);
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        if (listener != null) {
            listener.registerPositionListener(this);
        }

        // Taps, long presses, flings and down events are routed through MyGestureDetector.
        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
    }

    /**
     * Asks DensityUtils once and reuses the value while it is non-zero.
     */
    private int getScreenWidth() {
        if (screenWidthCache == 0) {
            screenWidthCache = DensityUtils.getScreenWidth();
        }
        return screenWidthCache;
    }

    /**
     * In batch mode the listener decides the start coordinate on every call from moveStatus and
     * the previous offset, and the result is stored for later calls.
     */
    private int getStartCoordinates() {
        if (listener != null && listener.isFromBatch()) {
            startOffset = listener.getCoordinates(moveStatus, startOffset);
            return startOffset;
        } else {
            return startOffset;
        }
    }

    /**
     * Every item gets the new drag state as well.
     */
    private void setMoveStatue(int statue) {
        moveStatus = statue;
        for (ThumbNailLineItem item : items) {
            item.setMoveStatue(moveStatus);
        }
    }

    /**
     * Skipped when the listener says thumbnails should not load; otherwise the scenes are
     * validated and loading starts from the validator's callback.
     */
    private void setThumbNail(final List<Scene> sceneList) {
        if (listener != null) {
            if (!listener.isLoadThumb()) {
                return;
            }
        }
        SceneValidator.getInstance().validate(context, sceneList, new Runnable() {
            @Override
            public void run() {
                startLoadPictureSeek();
            }
        });
    }

    /**
     * Starts a reorder drag. With no selection it selects the pressed non-ending item and marks
     * the selection as made by the long press; with a selection it starts only when no trim began
     * and the press was on the selected, non-ending item.
     */
    public final void actionLongPress(final MotionEvent event) {
        if (event == null) {
            return;
        }
        // Needs the long-press flag from onLongPress and no pinch zoom in progress; an open menu
        // blocks it.
        if (longPressing && !zooming) {
            if (listener.isShowMenu()) return;
            UiLogger.logError("actionLongPress run");
            if (selectedIndex == -1) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                int childCount = itemRects.size();
                // The ending item cannot be picked up.
                if (hasEnding()) {
                    childCount--;
                }
                for (int i = 0; i < childCount; i++) {
                    if (itemRects.get(i).contains(x, y)) {
                        selectedIndex = i;
                        break;
                    }
                }
                if (selectedIndex != -1) {
                    setMoveStatue(3);
                    selectionOnLongPress = true;
                    dragStartIndex = selectedIndex;
                    dragX = touchDownX;
                    thumbBitmaps.clear();
                }
            } else {
                if (moveStatus == MOVE_NO && (!hasEnding() || (hasEnding() && selectedIndex < items.size() - 1))) {
                    // Uses the touch-down point, since the press event may report a slightly
                    // different position.
                    if (itemRects.get(selectedIndex).contains((int) touchDownX, (int) touchDownY)) {
                        setMoveStatue(3);
                        dragX = touchDownX;
                        dragStartIndex = selectedIndex;
                        thumbBitmaps.clear();
                    }
                }
            }


            // Nothing was picked up, so the row is left as it is.
            if (moveStatus != 3) {
                return;
            }
            listener.onLongBegin(dragStartIndex);
            if (moveStatus == 3) {
                // Captures each non-ending item's thumbnail in order and hides every item view,
                // the ending included, so drawDraggingItems draws the row alone while dragging.
                int childCount = items.size();
                if (hasEnding()) childCount--;
                for (int i = 0; i < childCount; i++) {
                    ThumbNailLineItem item = items.get(i);
                    thumbBitmaps.add(item.getThumb());
                    item.setVisibility(View.GONE);
                }
                if (hasEnding()) {
                    items.get(items.size() - 1).setVisibility(View.GONE);
                }
            }

            postInvalidate();
            // The vibration also clears scrolling.
            vibrate();
        }
    }

    /**
     * 60 ms buzz at default strength, using the VibrationEffect API on Android O and later.
     * Clearing scrolling here stops the handler loops, so each vibration also ends auto-scroll;
     * errors are only printed.
     */
    public final void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                scrolling = false;
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(60);
            }
            scrolling = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the gesture by committing whatever moveStatus says, then resets the per-gesture
     * fields. A trim commits transitions and scroll, a reorder moves items and scenes; a
     * long-press-made selection is cleared.
     */
    public void actionUp() {
        int oldIndex;
        dragEndX = 0;
        moveOffset = 0;
        scrolling = false;
        // In batch mode the parent may intercept touches again 1 s later.
        if (listener != null && listener.isFromBatch()) {
            postDelayed(cancelInterceptRunnable, 1000);
        }
        if (moveStatus != MOVE_NO) {
            if (moveStatus == MOVE_LEFT && selectedIndex >= 0 && selectedIndex < listener.getSceneList().size()) {
                UiLogger.logError("############## add value ：" + " mDifDuration：" + differenceDuration);
                MediaObject object = listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
                VideoOb videoOb;
                if (object.getTag() != null) {
                    videoOb = (VideoOb) object.getTag();
                } else {
                    videoOb = new VideoOb(object);
                }
                // Match-cut points are relative to the clip start, so after cutting from the front
                // they move back by the amount cut. Example: points 3000 and 5000 with 1.5 s cut
                // become 1500 and 3500; video trims leave differenceDuration at 0.
                ArrayList<Integer> matchCutIntegers = videoOb.getMatchCutPoints();
                if (matchCutIntegers != null && matchCutIntegers.size() > 0) {
                    for (int i = 0; i < matchCutIntegers.size(); i++) {
                        UiLogger.logError("############## add value ：" + " old：" + matchCutIntegers.get(i) + " , new:" + (matchCutIntegers.get(i) - MiscUtils.secondsToMillis(differenceDuration)));
                        matchCutIntegers.set(i, matchCutIntegers.get(i) - MiscUtils.secondsToMillis(differenceDuration));
                    }
                    videoOb.setMatchCutPoints(matchCutIntegers);
                    object.setTag(videoOb);
                }

                // Batch mode skips the transition caps after a left trim, but the right-handle
                // branch applies them in every mode.
                if (!listener.isFromBatch()) updateTransitionDurations();
                if (listener.isCanScroll()) {
                    ThumbHorizontalScrollView scroll = listener.getScroll();
                    // Removes the left-trim padding from the scroll view and scrolls back by
                    // trimOffset, so the content stays in place as the view narrows again.
                    scroll.setTrimLeft(0);
                    scroll.appScrollTo((int) (scrollStartX - trimOffset), false);
                }

                listener.onLongUp(true, selectedIndex, null);
                setMoveStatue(MOVE_NO);
                refresh(false);
                // Saves a draft after each trim.
                listener.onSaveDraft(1);
                differenceDuration = 0;
            } else if (moveStatus == MOVE_LEFT + 1) {
                // A right trim only needs the transition caps; the layout shift for the left edge
                // is not involved.
                updateTransitionDurations();
                listener.onLongUp(false, selectedIndex, null);
                setMoveStatue(MOVE_NO);
                refresh(false);
                listener.onSaveDraft(1);
            } else if (moveStatus == MOVE_LEFT + 2) {
                // Ends a reorder: shows the items again and drops the captured thumbnails.
                for (int i = 0; i < items.size(); i++) {
                    ThumbNailLineItem item = items.get(i);
                    item.setVisibility(View.VISIBLE);
                }
                thumbBitmaps.clear();
                setMoveStatue(MOVE_NO);
                if (dragStartIndex == selectedIndex) {
                    invalidate();
                } else {
                    // A reorder that moved something records one sort undo step before the lists
                    // change.
                    saveMediaStep(false);
                    try {
                        oldIndex = dragStartIndex;
                        // Moves the dragged entry one step at a time by swapping neighbours in
                        // both items and the scene list, so their order stays identical. Example:
                        // from 4 to 1 swaps (4,3), (3,2), (2,1).
                        if (oldIndex > selectedIndex) {
                            while (oldIndex > selectedIndex) {
                                if (oldIndex > 0) {
                                    Collections.swap(items, oldIndex, oldIndex - 1);
                                    Collections.swap(listener.getSceneList(), oldIndex, oldIndex - 1);
                                }
                                --oldIndex;
                            }
                        } else {
                            while (oldIndex < selectedIndex) {
                                Collections.swap(items, oldIndex, oldIndex + 1);
                                Collections.swap(listener.getSceneList(), oldIndex, oldIndex + 1);
                                ++oldIndex;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    List<Scene> list = listener.getSceneList();
                    // Re-caps transitions (in ms) after reordering. Each transition may not exceed
                    // its scene's duration minus the previous transition. The one before the ending
                    // is capped at 1 s. Any other is capped at half the next scene. Example: scene
                    // 3 s with a previous transition of 1 s caps at 2 s, and a next scene of 1.5 s
                    // caps at 0.75 s.
                    int maxCount = list.size() - 1;
                    // Carries the capped duration of the transition before this scene into the
                    // next scene's budget.
                    float lastDuration = 0;
                    for (int i = 0; i < maxCount; i++) {
                        Scene scene = list.get(i);

                        float duration = 0;
                        TransitionObject transition = scene.getTransition();
                        if (transition != null) {
                            duration = transition.getDuration();
                        }
                        if (duration > 0) {
                            if (duration > scene.getDurationMillis() - lastDuration) {
                                transition.setDuration((long) (scene.getDurationMillis() - lastDuration));
                                duration = transition.getDuration();
                            }
                            // With an ending, index maxCount - 1 is the transition leading into
                            // the ending item.
                            if (hasEnding() && i == maxCount - 1) {
                                if (1000 < duration) {
                                    transition.setDuration(1000);
                                    duration = transition.getDuration();
                                }
                            } else {
                                Scene nextScene = list.get(i + 1);
                                if (nextScene.getDurationMillis() < duration * 2) {
                                    transition.setDuration(nextScene.getDurationMillis() / 2);
                                    duration = transition.getDuration();
                                }
                            }
                        }
                        lastDuration = duration;
                    }
                    // Re-adds the child views in the new items order, since layout follows child
                    // order.
                    removeAllViews();
                    for (int i = 0; i < items.size(); i++) {
                        addView(items.get(i));
                    }
                    // Thumbnails are validated and reloaded for the new order before the refresh.
                    setThumbNail(listener.getSceneList());
                    refresh(false);
                }
                // Passes the new index and the index the drag started from.
                listener.onLongSort(selectedIndex, dragStartIndex);
            }
        }
        moveX = 0;
        // A selection that only the long press made does not outlive the gesture.
        if (selectionOnLongPress) {
            selectedIndex = -1;
            selectionOnLongPress = false;
            listener.onScene(-1);
        }
        dragBaseX = -100;
        trimOffset = 0;
    }

    /**
     * Resets every per-gesture field at touch down, records the scroll position, then lets
     * prepareTrim check whether the press is on a trim handle.
     */
    public final void recordTouchDown(MotionEvent event) {
        setMoveStatue(MOVE_NO);
        touchDownX = event.getX();
        touchDownY = event.getY();
        dragStartIndex = selectedIndex;
        dragBaseX = -100;
        trimOffset = 0;
        touchDownTime = System.currentTimeMillis();
        selectionOnLongPress = false;
        horizontalMoved = false;
        scrollStartX = listener.getScroll().getScrollX();
        moveX = 0;
        scrollDeltaX = 0;
        scrolling = false;
        touchRawX = event.getRawX();
        editSaved = false;
        dragEndX = 0;
        moveOffset = 0;
        trimDistance = 0;
        lastRawX = event.getRawX();
        autoScrolling = false;
        // Must come after the resets, since prepareTrim sets moveStatus, trimOffset, dragEndX and
        // moveOffset when a handle was hit.
        prepareTrim();
    }

    /**
     * Lets the parent intercept touches again; actionUp posts it 1 s after a batch-mode gesture,
     * and a later scroll hand-off cancels it.
     */
    public Runnable cancelInterceptRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.setDisallowInterceptTouch(false);
            }
        }
    };

    /**
     * If the touch landed on a handle of the selected, non-ending item, sets the trim direction
     * and the extra layout room, snapshots the media and notifies the listener.
     */
    public final void prepareTrim() {
        if (selectedIndex == -1
                || selectedIndex > itemRects.size() - 1
                || listener.getSceneList().size() <= 0
                || listener.getSceneList().size() < selectedIndex) {
            return;
        } else {
            // 片尾不可裁剪
            if (!hasEnding() || selectedIndex < items.size() - 1) {
                // true means no pull-back adjustment is pending at the start of a trim.
                trimAdjusted = true;
                dragEndX = 0;
                MediaObject object;
                boolean isClickLeft = false;
                boolean isClickRight = false;

                RectF rect = itemRects.get(selectedIndex);

                // Items wider than seven handle widths get a larger target, 1.5 handle widths
                // either side of the handle's centre. Example: a 30 px handle on an item over 210
                // px accepts touches within 45 px. Narrower items need an exact hit so the two
                // targets cannot overlap.
                if (rect.width() > leftTrimRect.width() * 7) {
                    if (Math.abs(leftTrimRect.centerX() - touchDownX) < leftTrimRect.width() * 1.5f &&
                            (touchDownY > leftTrimRect.top && touchDownY < leftTrimRect.bottom)) {
                        isClickLeft = true;
                    } else if (Math.abs(rightTrimRect.centerX() - touchDownX) < rightTrimRect.width() * 1.5f &&
                            (touchDownY > rightTrimRect.top && touchDownY < rightTrimRect.bottom)) {
                        isClickRight = true;
                    }
                } else {
                    if (leftTrimRect.contains((int) touchDownX, (int) touchDownY)) {
                        isClickLeft = true;
                    } else if (rightTrimRect.contains((int) touchDownX, (int) touchDownY)) {
                        isClickRight = true;
                    }
                }

                if (isClickLeft) {
                    setMoveStatue(MOVE_LEFT);

                    // Pins the selected item's right edge, so onLayout moves only its left edge
                    // while trimming.
                    dragEndX = itemRects.get(selectedIndex).right;

                    object = listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
                    if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        // Room to pull the left edge back: 30 s of width for an image, or the
                        // screen width plus the width of the current trim start for other media.
                        // Example: itemTime 1 s, itemSize 100: 3000 px for an image; 1080 + 200
                        // for a video trimmed from 2 s.
                        trimOffset = MiscUtils.secondsToMillis(30) / (MiscUtils.secondsToMillis(getItemTime()) + 0.0f) * ScreenConfig.itemSize;
                    } else {
                        trimOffset = metricsWidth + MiscUtils.secondsToMillis(object.getTrimStart()) / (MiscUtils.secondsToMillis(getItemTime()) + 0.0f) * ScreenConfig.itemSize;
                    }
                    // The offset keeps the tracked x on the handle's inner edge rather than under
                    // the finger.
                    rawOffsetX = touchDownX - leftTrimRect.right;
                    listener.onLoad(selectedIndex, true);
                } else if (isClickRight) {
                    setMoveStatue(MOVE_LEFT + 1);

                    object = listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
                    if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        // Room to drag the right edge: the time an image can still grow up to 30
                        // s, or the unused tail of other media, in pixels plus the screen width.
                        // Example: a 5 s image gives 2500 + 1080 at 100 px per second.
                        moveOffset = (int) (MiscUtils.secondsToMillis((30 - object.getIntrinsicDuration())) / (MiscUtils.secondsToMillis(getItemTime()) + 0.0f) * ScreenConfig.itemSize);
                    } else {
                        moveOffset = (int) (MiscUtils.secondsToMillis(object.getIntrinsicDuration() - object.getTrimEnd()) / (MiscUtils.secondsToMillis(getItemTime()) + 0.0f) * ScreenConfig.itemSize);
                    }

                    moveOffset += metricsWidth;
                    // Relayouts at once so the wider measure is in effect before the first move.
                    refresh(false);
                    rawOffsetX = touchDownX - rightTrimRect.left;
                    listener.onLoad(selectedIndex, false);
                }
                // Taken from a copy of the scene, so later edits to the live media do not change
                // the base of the trim.
                trimMediaSnapshot = listener.getSceneList().get(selectedIndex).copy().getAllMedia().get(0);
                // Milliseconds where this clip starts on the timeline; seekTo adds it.
                indexStartTime = listener.getIndexStartTime(selectedIndex);
            }

            //长按
            if (moveStatus == MOVE_LEFT || moveStatus == MOVE_LEFT + 1) {
                listener.onLongBegin(dragStartIndex);
                vibrate();
            }
        }
    }

    /**
     * Handles a move for the current drag state. A trim updates edge auto-scroll and the start
     * snap, then applies the new moveX or lets the handler scroll. A reorder moves the floating
     * thumb and swaps slots. With no drag it hands the gesture to the scroll view after 10 px or
     * 600 ms. Returns true only for that hand-off.
     */
    public final boolean handleMove(MotionEvent event) {
        if (moveStatus == MOVE_LEFT || moveStatus == MOVE_LEFT + 1) {
            // In batch mode the parent must not steal the trim drag.
            if (listener != null && listener.isFromBatch()) {
                listener.setDisallowInterceptTouch(true);
            }
            // The outer fifths of the screen map linearly to speed. Example: width 1080, rawX 1000
            // gives (1000 - 864) / 216, about 0.63; rawX 100 gives 100 / 216 - 1, about -0.54.
            if (event.getRawX() > metricsWidth / 5f * 4.0f) {
                scrollSpeed = ((event.getRawX() - metricsWidth / 5f * 4)) / (metricsWidth / 5f);
            } else if (event.getRawX() < metricsWidth / 5f) {
                scrollSpeed = (event.getRawX()) / (metricsWidth / 5f) - 1;
            } else {
                scrollSpeed = 0;
            }

            scrollDeltaX = event.getRawX() - touchRawX;
            // Edge scrolling starts only after 10 px of horizontal travel, and never while the
            // listener reports welt.
            if (!horizontalMoved && Math.abs(event.getX() - touchDownX) > 10) {
                horizontalMoved = true;
            }
            if (horizontalMoved && listener != null && listener.isWelt()) {
                scrollSpeed = 0;
            } else if (!horizontalMoved) {
                scrollSpeed = 0;
            }
            UiLogger.logError("mSpeed " + scrollSpeed);

            // Screen x of the handle edge being dragged.
            float curRawX = event.getRawX() - rawOffsetX;
            //是否需要自动滚动
            if (autoScrolling && (System.currentTimeMillis() - touchDownTime > 2000 || Math.abs(curRawX - getStartCoordinates()) > CORRECTION_WIDTH)) {
                //2秒后或者已滚出最小范围，停止记录
                autoScrolling = false;
                touchDownTime = 0;
            }
            float autoDeltaWidth = 0;
            // Snaps the handle onto the start coordinate when it arrives within CORRECTION_WIDTH
            // after being more than a third of that away. Example: start 540, width 30: last 560,
            // now 550 gives autoDeltaWidth -10, so the handle lands exactly on 540.
            if (autoScrolling ||
                    (Math.abs(lastRawX - getStartCoordinates()) > CORRECTION_WIDTH / 3 &&
                            Math.abs(curRawX - getStartCoordinates()) < CORRECTION_WIDTH)) {
                autoDeltaWidth = getStartCoordinates() - curRawX;
                scrollSpeed = 0;
                if (!autoScrolling) {
                    //开始自动滚动
                    touchDownTime = System.currentTimeMillis();
                    vibrate();
                }
                autoScrolling = true;
            }
            // Kept so the next move can tell whether the handle arrived from outside the snap
            // zone.
            lastRawX = curRawX;

            // A non-zero speed starts the message-31 loop once, and that loop applies the trim;
            // otherwise moveX follows the finger directly.
            if (scrollSpeed != 0) {
                if (!scrolling) {
                    scrolling = true;
                    handler.removeMessages(31);
                    handler.sendEmptyMessage(31);
                }
            } else {
                moveX = event.getX() - touchDownX + autoDeltaWidth;
                scrolling = false;
                applyTrimChange();
            }
            return false;
        } else if (moveStatus == MOVE_LEFT + 2) {
            // Reorder: the floating thumb follows the finger; a slot swap happens only after
            // moving more than half an item width from the current slot.
            dragX = event.getX();
            if (Math.abs(dragX - touchDownX) > ScreenConfig.itemSize / 2f
                    && selectedIndex >= 0 && selectedIndex < thumbBitmaps.size()) {
                // Edge auto-scroll during a reorder works only while the dragged item is neither
                // first nor last.
                if (selectedIndex > 0 && selectedIndex < thumbBitmaps.size() - 1) {
                    if (event.getRawX() < metricsWidth / 5f) {
                        scrollSpeed = -1f;
                    } else if (event.getRawX() > metricsWidth / 5f * 4) {
                        scrollSpeed = 1f;
                    } else {
                        scrollSpeed = 0;
                    }
                } else {
                    scrollSpeed = 0;
                }
                if (scrollSpeed == 0) {
                    scrolling = false;
                    handler.removeMessages(32);
                } else {
                    if (!scrolling) {
                        scrolling = true;
                        handler.removeMessages(32);
                        handler.sendEmptyMessage(32);
                    }
                }
                swapDragPosition();
            } else {
                // A drag at either end of the row stops any running scroll.
                if (selectedIndex <= 0 || selectedIndex >= thumbBitmaps.size() - 1) {
                    scrolling = false;
                }
            }
            invalidate();
            return false;
        } else if (moveStatus == MOVE_NO) {
            // With no drag, a move over 10 px or a press over 600 ms lets the scroll view take
            // over; onTouchEvent then returns false without feeding the gesture detector.
            if (Math.abs(event.getX() - touchDownX) > 10 || Math.abs(event.getY() - touchDownY) > 10
                    || System.currentTimeMillis() - touchDownTime > 600) {
                if (listener == null || listener.isCanScroll()) {
                    if (listener != null && listener.isFromBatch()) {
                        removeCallbacks(cancelInterceptRunnable);
                        listener.setDisallowInterceptTouch(true);
                    }
                    listener.getScroll().setIntercept(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pixels to milliseconds at the current zoom, never below 0. Example: 150 px with itemSize 100
     * and itemTime 1 s gives 1500.
     */
    public final int timeFromX(float x) {
        return (int) Math.max(x / ScreenConfig.itemSize * MiscUtils.secondsToMillis(getItemTime()), 0);
    }

    /**
     * Moves the keyframes of the first animation group from clipFrom onto clipTo so they stay on
     * the same content after a trim. Inner keyframes are shifted by the time cut from the front,
     * and only those strictly between 0 and the new duration are kept. New end keyframes copy the
     * nearest kept one, and when none is kept the animations are cleared.
     */
    @Override
    public void updateKeyFrame(MediaObject clipTo, MediaObject clipFrom) {
        if (clipTo == null || clipFrom == null) {
            return;
        }
        List<AnimationGroup> oldKeyFrameList = clipFrom.getAnimGroups();
        if (oldKeyFrameList != null && oldKeyFrameList.size() > 0) {
            float newDuration = clipTo.getDuration();
            float startTime = 0;
            float endTime = 0;
            // Video: startTime and endTime are the changes of the trim bounds in seconds.
            if (clipTo.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                startTime = clipTo.getTrimStart() - clipFrom.getTrimStart();
                endTime = clipTo.getTrimEnd() - clipFrom.getTrimEnd();
            } else {
                // Other media use the duration change, counted as cut from the front only for a
                // left-handle drag.
                newDuration = clipTo.getIntrinsicDuration();
                endTime = clipTo.getIntrinsicDuration() - clipFrom.getIntrinsicDuration();
                if (moveStatus == MOVE_LEFT) {
                    startTime = (clipFrom.getIntrinsicDuration() - clipTo.getIntrinsicDuration());
                }
            }
            // Nothing moved, so clipTo keeps its keyframes.
            if (startTime == 0 && endTime == 0) {
                return;
            }
            List<AnimationObject> animations = new ArrayList<>();
            List<AnimationObject> oldAnimations = oldKeyFrameList.get(0).getAnimationObjects();
            // Skips the first and last keyframes of the old list, which are replaced by new ones
            // at 0 and the new duration; the loop stops at the first shifted time at or past the
            // end.
            for (int i = 1, len = oldAnimations.size(); i < len - 1; i++) {
                AnimationObject object = oldAnimations.get(i).copy();
                object.setAtTime(object.getAtTime() - startTime);
                // Example: inner keyframes at 1, 2 and 3 s, start moved by 1.5 s, new duration 2
                // s: 1 becomes -0.5 and is dropped, 2 and 3 become 0.5 and 1.5 and are kept.
                if (object.getAtTime() >= newDuration) {
                    break;
                } else if (object.getAtTime() > 0) {
                    animations.add(object);
                }
            }

            if (animations.size() > 0) {
                // The new first keyframe at 0 copies position and rotation from the earliest kept
                // one.
                AnimationObject secondKeyFrame = animations.get(0);
                AnimationObject start = new AnimationObject(0f);
                start.setTag(new AnimationTagInfo(1, false));
                start.setRectPosition(secondKeyFrame.getRectPosition());
                start.setRotate(secondKeyFrame.getRotate());

                // The new last keyframe at the new duration copies the latest kept one.
                AnimationObject lastKeyFrame = animations.get(animations.size() - 1);
                AnimationObject end = new AnimationObject(newDuration);
                end.setTag(new AnimationTagInfo(1, false));
                end.setRectPosition(lastKeyFrame.getRectPosition());
                end.setRotate(lastKeyFrame.getRotate());

                animations.add(0, start);
                animations.add(end);
                clipTo.setAnimations(animations);
            } else {
                clipTo.setAnimations(null);
            }
        }
    }

    /**
     * Seconds shown by one item width: the listener's current zoom, or ScreenConfig.zoomTime
     * before a listener is set.
     */
    private float getItemTime() {
        if (listener == null) {
            return ScreenConfig.zoomTime;
        }
        return listener.getCurrentItemTime();
    }

    /**
     * Moves the dragged thumbnail one slot toward the finger and shifts touchDownX by one item
     * width, so each call swaps across only one boundary. Example: itemSize 100, slot at 300,
     * finger at 360: swap, touchDownX becomes 400.
     */
    public final void swapDragPosition() {
        if (selectedIndex == -1) {
            return;
        } else if (dragX > touchDownX && selectedIndex < thumbBitmaps.size() - 1) {
            // The pre-increment also moves selectedIndex onto the new slot.
            Collections.swap(thumbBitmaps, selectedIndex, ++selectedIndex);
            touchDownX += ScreenConfig.itemSize;
        } else if (dragX < touchDownX && selectedIndex > 0) {
            Collections.swap(thumbBitmaps, selectedIndex, --selectedIndex);
            touchDownX -= ScreenConfig.itemSize;
        }
    }

    /**
     * Draws the reorder row. On the first frame the other thumbnails are laid out either side of
     * the dragged one with 10 px gaps and the leftmost edge is stored in dragBaseX. Later frames
     * lay them from that fixed base, leaving a gap at the selected slot, so the row stays still
     * while the dragged thumb follows dragX.
     */
    public final void drawDraggingItems(Canvas canvas) {
        Bitmap bitmap = thumbBitmaps.get(selectedIndex);
        // A missing or recycled thumbnail is drawn with the placeholder instead.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = placeholderBitmap;
        }
        int left = (int) (dragX - bitmap.getWidth() / 2);
        int right = (int) (dragX + bitmap.getWidth() / 2);
        if (dragBaseX == -100) {
            dragBaseX = left;
            // Walks left from the dragged slot, stepping 10 px and then one width for each
            // thumbnail; the last left edge reached becomes dragBaseX.
            for (int i = selectedIndex - 1; i >= 0; i--) {
                left -= 10;
                bitmap = thumbBitmaps.get(i);
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = placeholderBitmap;
                }
                tempRect.set(left - bitmap.getWidth(), 0, left, bitmap.getHeight());
                dragBaseX = left -= bitmap.getWidth();
                canvas.drawBitmap(bitmap, null, tempRect, null);
            }
            for (int i = selectedIndex + 1; i < thumbBitmaps.size(); i++) {
                right += 10;
                bitmap = thumbBitmaps.get(i);
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = placeholderBitmap;
                }
                tempRect.set(right, 0, right + bitmap.getWidth(), bitmap.getHeight());
                right += bitmap.getWidth();
                canvas.drawBitmap(bitmap, null, tempRect, null);
            }
        } else {
            // Lays every thumbnail from the stored base in list order; swaps only change which
            // slot is left empty.
            int baseX = dragBaseX;
            for (int i = 0; i < thumbBitmaps.size(); i++) {
                if (i == selectedIndex) {
                    baseX += bitmap.getWidth() + 10;
                    continue;
                }
                bitmap = thumbBitmaps.get(i);
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = placeholderBitmap;
                }
                tempRect.set(baseX, 0, baseX + bitmap.getWidth(), bitmap.getHeight());
                baseX += bitmap.getWidth() + 10;
                canvas.drawBitmap(bitmap, null, tempRect, null);
            }
        }
        // The dragged thumbnail is drawn last so it stays on top, with the border paint outlining
        // it.
        bitmap = thumbBitmaps.get(selectedIndex);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = placeholderBitmap;
        }
        left = (int) (dragX - bitmap.getWidth() / 2);
        right = (int) (dragX + bitmap.getWidth() / 2);
        tempRect.set(left, 0, right, bitmap.getHeight());
        canvas.drawBitmap(bitmap, null, tempRect, null);
        canvas.drawRect(tempRect, borderPaint);
    }

    /**
     * Width is the sum of the children plus the display width (unless the listener reports welt),
     * so both ends can scroll to the row start. Example: 2000 px of items on a 1080 px screen
     * gives 3080. During a left trim it grows by moveX plus trimOffset, and during a right trim by
     * moveOffset.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int w = 0;
        int h = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childMeasuredWidth = child.getMeasuredWidth();
            int childMeasuredHeight = child.getMeasuredHeight();
            w += childMeasuredWidth;
            h = Math.max(h, childMeasuredHeight);
        }
        childrenWidth = w;
        // In batch mode the listener receives the bare content size before any padding.
        if (listener != null && listener.isFromBatch()) {
            listener.refreshMeasuredDimension(w, h);
        }
        if (listener == null || !listener.isWelt()) {
            w += metricsWidth;
        }
        // Batch mode with welt pads by twice the start coordinate instead.
        if (listener != null && listener.isWelt() && listener.isFromBatch()) {
            w += getStartCoordinates() * 2;
        }
        itemHeight = h;

        if (moveStatus == MOVE_LEFT) {
            w += moveX;
            // Example: 3080 plus trimOffset 1280 with moveX -100 gives 4260.
            w = (int) (w + trimOffset);
        } else if (moveStatus == MOVE_LEFT + 1) {
            w += moveOffset;
        }
        UiLogger.logError("onMeasure width：" + w);
        setMeasuredDimension(w, h);
    }

    /**
     * Lays the children left to right from the start coordinate and copies each one's bounds into
     * itemRects.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int left = getStartCoordinates();
        // During a left trim the whole row starts moveX further along, and the selected item ends
        // at dragEndX, so only its left edge moves.
        if (moveStatus == MOVE_LEFT) {
            left = Math.round(left + moveX);
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childMeasuredWidth = child.getMeasuredWidth();
            // The selected item during a left trim spans from the shifted left to the pinned right
            // edge, and the next item starts there.
            if (selectedIndex == i && dragEndX != 0) {
                child.layout(left, 0, (int) dragEndX, itemHeight);
                itemRects.get(i).set(left, 0, (int) dragEndX, itemHeight);
                left = (int) dragEndX;
            } else {
                int endX = left + childMeasuredWidth;
                int maxWdith = -1;
                if (listener != null) {
                    maxWdith = listener.getMaxWdith();
                    if (maxWdith < 0) {
                        maxWdith = -1;
                    }
                }
                // A non-negative max width from the listener clips an item's right edge; the next
                // item still starts after the full measured width.
                if (maxWdith >= 0 && endX > maxWdith) {
                    endX = maxWdith;
                }
                child.layout(left, 0, endX, itemHeight);
                itemRects.get(i).set(left, 0, endX, itemHeight);
                left += childMeasuredWidth;
            }
        }
    }

    /**
     * Draws the end background, the children, then the overlays: match-cut frame, cover and sound
     * toggle outside batch mode, and either the reorder row or the transitions with handles.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // The background block after the last item is drawn only while no drag is active; it
        // starts 10 px inside the last item so no seam shows.
        if (itemRects.size() > 0 && moveStatus == MOVE_NO) {
            RectF lastRectF = itemRects.get(items.size() - 1);
            View view = (View) this.getParent();
            scrollRect.set(lastRectF.right - 10, lastRectF.top, view.getWidth() - getShrinkWidth() - getStartCoordinates(), lastRectF.bottom);
            canvas.drawRect(scrollRect, backgroundPaint);
        }
        super.dispatchDraw(canvas);

        if (isMatchCut) {
            this.drawSelectionFrame(canvas);
        }
        // Base mode stops here, before the cover, sound toggle and transitions.
        if (baseMode) {
            return;
        }
        // 全局作用，存在多个Item，所以不能单独在item处理
        if (listener != null) {
            if (!listener.isFromBatch()) {
                if (moveStatus == MOVE_NO) {
                    drawCover(canvas);
                }
                drawSoundToggle(canvas);
            }
            // While reordering, the floating thumbnails replace the transitions and handles.
            if (moveStatus == MOVE_LEFT + 2 && thumbBitmaps.size() > 0 && selectedIndex >= 0 && selectedIndex < thumbBitmaps.size() && !listener.isShowMenu()) {
                drawDraggingItems(canvas);
            } else {
                drawTransitions(canvas);
            }
        }
    }

    @Override
    public void onChange(Scene scene, int index) {
        if (index >= 0 && index < items.size() && scene != null) {
            items.get(index).changeScene(scene);
        }
    }

    /**
     * Rebinds each item to its scene, re-marking the selected one when trimming is enabled, then
     * refreshView reloads match cuts and thumbnails and relayouts.
     */
    @Override
    public void onChange(final List<Scene> sceneList) {
        for (int i = 0; i < sceneList.size(); i++) {
            if (i < items.size()) {
                ThumbNailLineItem item = items.get(i);
                if (isTrimEnabled() && i == selectedIndex) {
                    item.setSelect(true, false);
                }
                item.setHideKeyframe(keyframeHidden);
                item.changeScene(sceneList.get(i));
            }
        }
        refreshView();
    }

    @Override
    public void changeScene(int index, Scene scene) {
        if (index >= 0 && index < items.size()) {
            items.get(index).changeScene(scene);
        }
    }

    @Override
    public void changeSceneReload(int index, Scene scene) {
        if (index >= 0 && index < items.size()) {
            items.get(index).setScene(scene);
            // Sets the scene on the item, then validates the full scene list and restarts the
            // seek-based thumbnail load in the callback.
            SceneValidator.getInstance().validate(context, listener.getSceneList(), new Runnable() {
                @Override
                public void run() {
                    startLoadPictureSeek();
                }
            });
        }
    }

    /**
     * true rebinds every item; false rebinds only the selected one, relayouts and asks the
     * listener to redraw match cuts for the current drag state.
     */
    @Override
    public void refresh(boolean all) {
        if (listener == null) {
            return;
        }
        if (all) {
            onChange(listener.getSceneList());
        } else if (selectedIndex >= 0 && selectedIndex < items.size()) {
            List<Scene> list = listener.getSceneList();
            ThumbNailLineItem item = items.get(selectedIndex);
            item.changeScene(list.get(selectedIndex));
            requestLayout();
            invalidate();
            listener.refreshMatchCut(moveStatus);
        }
    }

    /**
     * Like refresh, but gives items their scene through setScene; the all branch indexes items for
     * every scene in the list.
     */
    @Override
    public void refreshChangeSpeed(boolean all) {
        if (listener == null) {
            return;
        }
        if (all) {
            List<Scene> sceneList = listener.getSceneList();
            for (int i = 0; i < sceneList.size(); i++) {
                items.get(i).setScene(sceneList.get(i));
            }
            refreshView();
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            List<Scene> list = listener.getSceneList();
            items.get(selectedIndex).setScene(list.get(selectedIndex));
            requestLayout();
            invalidate();
        }
    }

    /**
     * Match-cut rectangles are rebuilt before thumbnails load and before the relayout that draws
     * them.
     */
    @Override
    public void refreshView() {
        this.refreshMatchCutData();
        startLoadPicture();
        requestLayout();
        invalidate();
    }

    /**
     * Rebuilds the snap data from scratch: each scene's first media match-cut points and the
     * points of audio entries. Each point becomes a rectangle CORRECTION_WIDTH either side,
     * thumbHeight tall. Example: 2000 ms at 100 px per second and width 10 gives 190..210.
     */
    @Override
    public void refreshMatchCutData() {
        if (this.listener == null) {
            return;
        }
        UiLogger.logError("############ refreshMatchCutData ddddddddddddddddddddddddddddd ");
        try {
            List<Scene> sceneList = this.listener.getSceneList();
            if (sceneList == null) {
                return;
            }
            this.matchCutMap.clear();
            for (int j = 0; j < sceneList.size(); j++) {
                // A media without a tag gets a temporary VideoOb only to read its points; it is
                // not stored back.
                MediaObject object = sceneList.get(j).getAllMedia().get(0);
                VideoOb videoOb;
                if (object.getTag() != null) {
                    videoOb = (VideoOb) object.getTag();
                } else {
                    videoOb = new VideoOb(object);
                }
                ArrayList<Integer> matchCutIntegers = videoOb.getMatchCutPoints();
                if (matchCutIntegers != null && matchCutIntegers.size() > 0) {
                    Map<String, Integer> hashMap = new HashMap<>();
                    for (int i = 0; i < matchCutIntegers.size(); i++) {
                        // Keying by the value's string drops duplicate points within a scene.
                        hashMap.put(String.valueOf(matchCutIntegers.get(i)), matchCutIntegers.get(i));
                    }
                    this.matchCutMap.put(String.valueOf("c" + j), hashMap);
                }
            }
            this.matchCutRects.clear();
            for (Map.Entry<String, Map<String, Integer>> entry : matchCutMap.entrySet()) {
                Map<String, Integer> checkMap = entry.getValue();
                List<RectF> list = new ArrayList<>();
                for (Map.Entry<String, Integer> entry1 : checkMap.entrySet()) {
                    // Positions are pixels of the point's time from 0; checkMatchCut compares them
                    // against trim positions converted the same way.
                    int startX = this.scalePixels(entry1.getValue()) - CORRECTION_WIDTH;
                    int endX = this.scalePixels(entry1.getValue()) + CORRECTION_WIDTH;
                    RectF rectF = new RectF(startX, 0, endX, ScreenConfig.thumbHeight);
                    list.add(rectF);
                }
                this.matchCutRects.put(entry.getKey(), list);
            }
            //音乐、配音
            musicMatchCutMap.clear();
            musicMatchCutRects.clear();
            List<TimeDataInfo> groupList = this.listener.getMusicDataGroupList();
            if (groupList == null) {
                return;
            }
            for (int j = 0; j < groupList.size(); j++) {
                TimeDataInfo timeDataInfo = groupList.get(j);
                // Only audio entries of types 34, 33 and 32 are read, and they are cast to
                // TimeDataAudio.
                if (timeDataInfo.getType() == 34 || timeDataInfo.getType() == 33 || timeDataInfo.getType() == 32) {
                    //音乐、配音
                    TimeDataAudio audioData = ((TimeDataAudio) timeDataInfo);
                    SoundInfo soundInfo = audioData.getSoundInfo();
                    ArrayList<Integer> list = soundInfo.getMatchCutPoints();
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            // Audio points are relative to the sound's start, so adding it gives
                            // timeline time.
                            int time = soundInfo.getStart() + list.get(i);
                            this.musicMatchCutMap.put(String.valueOf(time), time);
                        }
                    }
                }
            }

            for (Map.Entry<String, Integer> entry : musicMatchCutMap.entrySet()) {
                int startX = this.scalePixels(entry.getValue()) - CORRECTION_WIDTH;
                int endX = this.scalePixels(entry.getValue()) + CORRECTION_WIDTH;
                UiLogger.logError("############ refreshMatchCutData startX = " + startX + ", endX = " + endX);
                RectF rectF = new RectF(startX, 0, endX, ScreenConfig.thumbHeight);
                this.musicMatchCutRects.add(rectF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the flag, passes it to every item and redraws the toggle.
     */
    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
        for (ThumbNailLineItem item : items) {
            item.setMute(this.mute);
        }
        invalidate();
    }

    @Override
    public void setShowMute(boolean show) {
        showMute = show;
        invalidate();
    }

    /**
     * Gives every item the playback position and the running x offset; each item returns how far
     * to advance. The group's own scrolling field is passed, not the parameter.
     */
    @Override
    public boolean onGetPosition(int position, boolean scrolling) {
        int offsetX = 0;
        for (ThumbNailLineItem item : items) {
            offsetX += item.setPosition(position, offsetX, this.scrolling);
        }
        return true;
    }

    @Override
    public int getIndex() {
        return selectedIndex;
    }

    public boolean isTriming() {
        return moveStatus == MOVE_LEFT || moveStatus == MOVE_LEFT + 1;
    }

    @Override
    public void setHideHandle(boolean hideHandle) {
        setHideHandle(hideHandle, true);
    }

    /**
     * With refreshItem false only the flag changes; items and drawing update later.
     */
    public void setHideHandle(boolean hideHandle, boolean refreshItem) {
        keyframeHidden = hideHandle;
        if (refreshItem) {
            for (int i = 0; i < items.size(); i++) {
                ThumbNailLineItem item = items.get(i);
                item.setHideKeyframe(hideHandle);
            }
            invalidate();
        }
    }

    @Override
    public void setIndex(int index) {
        // Selecting nothing also hides the handles.
        setIndex(index, index == -1);
    }

    @Override
    public void setIndex(int index, boolean hideHandle) {
        UiLogger.logError("setIndex:" + index);
        selectedIndex = index;
        keyframeHidden = hideHandle;
        for (int i = 0; i < items.size(); i++) {
            ThumbNailLineItem item = items.get(i);
            item.setHideKeyframe(keyframeHidden);
            item.setSelect(selectedIndex == i, i > 0 && selectedIndex == i - 1);
        }
        invalidate();
    }

    public void setIsMatchCut(boolean doMatchCut) {
        this.isMatchCut = doMatchCut;
    }

    /**
     * Changes the selection without touching items or redrawing.
     */
    public void setIndexNoRefresh(int index) {
        selectedIndex = index;
    }

    @Override
    public void setBtnKeyframe(EditMenuItem button) {
        this.keyframeButton = button;
        for (ThumbNailLineItem item : items) {
            item.setBtnKeyframe(keyframeButton);
        }
    }

    @Override
    public void setBase(boolean base) {
        this.baseMode = base;
        invalidate();
    }

    /**
     * Registers this view for position callbacks when a listener is given.
     */
    @Override
    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.registerPositionListener(this);
        }

    }

    @Override
    public void setSceneList(List<Scene> sceneList) {
        setSceneList(sceneList, 0);
    }

    /**
     * Rebuilds every item from the scene list, dropping old items, rectangles and child views;
     * batchPosition is handed to each new item.
     */
    public void setSceneList(List<Scene> sceneList, int batchPosition) {
        items.clear();
        itemRects.clear();
        setThumbNail(sceneList);
        transitionRects.clear();
        removeAllViews();
        if (sceneList != null) {
            for (int i = 0; i < sceneList.size(); i++) {
                ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                item.setBatchPosition(batchPosition);
                item.setItemTime(MiscUtils.secondsToMillis(getItemTime()));
                item.setBtnKeyframe(keyframeButton);
                item.setBase(baseMode);
                item.setFromBatch(listener != null && listener.isFromBatch());
                item.setBatchOpen(listener != null && listener.isBatchOpen());
                addView(item);
                item.setScene(sceneList.get(i));
                items.add(item);
            }
        }
        // One empty rectangle per item, filled by the next layout.
        for (int i = 0; i < items.size(); i++) {
            itemRects.add(new RectF());
            transitionRects.add(new RectF());
        }
        invalidate();
    }

    /**
     * Stops the auto-scroll loops, unregisters position callbacks and recycles the bitmaps and
     * items. The handler is set to null, so later messages cannot be sent.
     */
    @Override
    public void recycler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (listener != null) {
            listener.unregisterPositionListener(this);
        }
        itemRects.clear();
        transitionRects.clear();
        if (transitionAddBitmap != null) {
            transitionAddBitmap.recycle();
            transitionAddBitmap = null;
        }
        if (transitionOnBitmap != null) {
            transitionOnBitmap.recycle();
            transitionOnBitmap = null;
        }
        if (trimLeftBitmap != null) {
            trimLeftBitmap.recycle();
            trimLeftBitmap = null;
        }
        if (trimRightBitmap != null) {
            trimRightBitmap.recycle();
            trimRightBitmap = null;
        }
        if (soundOnBitmap != null) {
            soundOnBitmap.recycle();
            soundOnBitmap = null;
        }
        if (soundOffBitmap != null) {
            soundOffBitmap.recycle();
            soundOffBitmap = null;
        }
        if (coverIcon != null) {
            coverIcon.recycle();
            coverIcon = null;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).recycler();
        }
        items.clear();
    }

    /**
     * Ends a pinch zoom and, if a reorder was interrupted, shows the items again and drops the
     * captured thumbnails.
     */
    @Override
    public void sortEnd() {
        zooming = false;
        if (thumbBitmaps.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ThumbNailLineItem item = items.get(i);
                item.setVisibility(View.VISIBLE);
            }
            thumbBitmaps.clear();
        }
        setMoveStatue(MOVE_NO);
    }

    @Override
    public void setRecordBeginTime(long recordBeginTime) {
    }

    @Override
    public void zoomChange() {
        zoomChange(getItemTime());
    }

    /**
     * Clears the long-press flag and stamps the time so a new long press within 600 ms is ignored.
     */
    @Override
    public void cancelLongPress() {
        longPressing = false;
        lastLongPressTime = System.currentTimeMillis();
        UiLogger.logError("actionLongPress cancel");
    }

    @Override
    public void zoomStart() {
        zooming = true;
    }

    /**
     * Re-derives CORRECTION_WIDTH at the new scale, hides the keyframe handles and rescales every
     * item. Example: zoomTime 1 s at 2 s per 100 px item gives 100 ms, so 5 px.
     */
    @Override
    public void zoomChange(float itemTime) {
        CORRECTION_WIDTH = scalePixels((int) (ScreenConfig.zoomTime * 1000 / 10)); //修正误差的像素数
        keyframeHidden = true;
        for (int i = 0; i < items.size(); i++) {
            ThumbNailLineItem item = items.get(i);
            item.changeZoom(itemTime);
        }
        refreshView();
    }

    /**
     * Inserts a configured item at index; the blank rectangles go at the end, which is fine
     * because onLayout overwrites every entry.
     */
    @Override
    public void addScene(int index, Scene scene) {
        ThumbNailLineItem item = new ThumbNailLineItem(context, null);
        item.setItemTime(MiscUtils.secondsToMillis(getItemTime()));
        item.setBtnKeyframe(keyframeButton);
        item.setBase(baseMode);
        item.setFromBatch(listener != null && listener.isFromBatch());
        item.setBatchOpen(listener != null && listener.isBatchOpen());

        addView(item, index);
        item.setScene(scene);
        items.add(index, item);
        itemRects.add(new RectF());
        transitionRects.add(new RectF());
        if (listener != null) {
            setThumbNail(listener.getSceneList());
        }
        refreshView();
    }

    @Override
    public void addSceneList(List<Scene> sceneList) {
        // New scenes go before the ending item when there is one.
        int remove = hasEnding() ? 1 : 0;
        addSceneList(sceneList, items.size() - remove);
    }

    @Override
    public void addSceneList(List<Scene> sceneList, int index) {
        if (sceneList != null && sceneList.size() > 0) {
            for (int i = 0; i < sceneList.size(); i++) {
                ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                item.setItemTime(MiscUtils.secondsToMillis(getItemTime()));
                item.setBtnKeyframe(keyframeButton);
                item.setBase(baseMode);
                item.setFromBatch(listener != null && listener.isFromBatch());
                item.setBatchOpen(listener != null && listener.isBatchOpen());
                item.setMute(mute);
                addView(item, index + i);
                item.setScene(sceneList.get(i));
                items.add(index + i, item);
                itemRects.add(new RectF());
                transitionRects.add(new RectF());
            }
        }
        if (listener != null) {
            setThumbNail(listener.getSceneList());
        }
        refreshView();
    }

    /**
     * Appends the scene as the last item and flags it as the ending.
     */
    @Override
    public void addEnding(Scene scene) {
        addScene(items.size(), scene);
        items.get(items.size() - 1).setEnding(true);
    }

    @Override
    public void removeEding() {
        if (hasEnding()) {
            delete(items.size() - 1);
        }
    }

    /**
     * Removes the entry at index from all three parallel lists and the matching child view;
     * out-of-range indexes are ignored.
     */
    @Override
    public void delete(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        itemRects.remove(index);
        transitionRects.remove(index);
        if (listener != null) {
            setThumbNail(listener.getSceneList());
        }
        removeViewAt(index);
        refreshView();
    }

    /**
     * Swaps in a new item at the same index through addScene, then reapplies the selection.
     */
    @Override
    public void replace(int index, Scene scene) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        removeViewAt(index);
        itemRects.remove(index);
        transitionRects.remove(index);
        addScene(index, scene);
        if (listener != null && listener.isLoadThumb()) {
            setThumbNail(listener.getSceneList());
        }
        setIndex(selectedIndex);
    }

    /**
     * Gives the selected item the first half and inserts a new item for the second half right
     * after it, then selects the new item.
     */
    @Override
    public void split(Scene oldScene, Scene newScene, boolean innerAnim) {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return;
        }
        ThumbNailLineItem item = items.get(selectedIndex);
        item.changeScene(oldScene);

        item = new ThumbNailLineItem(context, null);
        item.setItemTime(MiscUtils.secondsToMillis(getItemTime()));
        item.setBtnKeyframe(keyframeButton);
        item.setBase(baseMode);
        item.setFromBatch(listener != null && listener.isFromBatch());
        item.setBatchOpen(listener != null && listener.isBatchOpen());
        addView(item, selectedIndex + 1);
        item.setScene(newScene);
        items.add(selectedIndex + 1, item);
        itemRects.add(new RectF());
        transitionRects.add(new RectF());
        if (listener != null) {
            setThumbNail(listener.getSceneList());
        }
        refreshView();
        setIndex(selectedIndex + 1);

    }

    /**
     * Rebuilds items in the order of the restored scene list, reusing an existing item whose scene
     * is equal and creating one otherwise. Clamps the selection into range and returns it.
     */
    @Override
    public int undoReduction(ArrayList<Scene> sceneList) {
        itemRects.clear();
        transitionRects.clear();
        removeAllViews();
        if (sceneList != null) {
            ArrayList<ThumbNailLineItem> itemLineItems = new ArrayList<>();
            for (int i = 0; i < sceneList.size(); i++) {
                for (int j = 0; j < items.size() && j >= 0; j++) {
                    if (sceneList.get(i).equals(items.get(j).getScene())) {
                        itemLineItems.add(items.get(j));
                        // Setting j negative ends the inner search after a match.
                        j = -100;
                    }
                    // Reaching the last index with no match means the scene is new, so an item is
                    // built for it.
                    if (j >= items.size() - 1) {
                        ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                        item.setBtnKeyframe(keyframeButton);
                        item.setItemTime(MiscUtils.secondsToMillis(getItemTime()));
                        item.setBase(baseMode);
                        item.setFromBatch(listener != null && listener.isFromBatch());
                        item.setBatchOpen(listener != null && listener.isBatchOpen());
                        item.setScene(sceneList.get(i));
                        itemLineItems.add(item);
                    }
                }
            }
            items.clear();
            for (int i = 0; i < itemLineItems.size(); i++) {
                addView(itemLineItems.get(i));
                items.add(itemLineItems.get(i));
                // Only the last item can be the ending, and only if the listener has one.
                items.get(i).setEnding(hasEnding() && i == itemLineItems.size() - 1);
                itemRects.add(new RectF());
                transitionRects.add(new RectF());
            }
            itemLineItems.clear();
        } else {
            items.clear();
        }
        if (sceneList != null && selectedIndex >= sceneList.size()) {
            selectedIndex = sceneList.size() - 1;
        }
        invalidate();
        return selectedIndex;
    }

    /**
     * Clearing the cache makes the next drawCover decode the cover again; the redraw is posted to
     * the UI thread.
     */
    @Override
    public void freshCoverBitmap() {
        coverBitmap = null;
        post(this::redraw);
    }

    public void redraw() {
        invalidateSelf();
    }

    @Override
    public void freshKeyframe(int position) {
        if (position >= 0 && position < items.size()) {
            items.get(position).invalidate();
        }
    }

    public void onPlayerPrepared() {

    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Starts thumbnail loading for every item with its timeline start time in milliseconds; static
     * images count as 4000 ms and others as their intrinsic duration. The first item is then
     * started again with its own arguments.
     */
    @Override
    public void startLoadPicture(List<Scene> sceneList) {
        if (sceneList != null && sceneList.size() > 0 && items.size() == sceneList.size()) {
            int startTime = 0;
            for (int i = 0; i < items.size(); i++) {
                ThumbNailLineItem item = items.get(i);
                item.startLoadPicture(-1, startTime, 5);
                MediaObject object = sceneList.get(i).getAllMedia().get(0);
                if (EditorUtils.isStaticImage(object)) {
                    startTime += 4000;
                } else {
                    startTime += MiscUtils.secondsToMillis(object.getIntrinsicDuration());
                }
            }
            items.get(0).startLoadPicture(0, 0, 4);
        }
    }

    /**
     * Each call passes a larger type value, capped at 50000.
     */
    @Override
    public void startLoadPictureSeek() {
        if (loadSeekCount < 50000) {
            loadSeekCount++;
        }
        startLoadPicture(loadSeekCount);
    }

    @Override
    public void startLoadPicture() {
        startLoadPicture(1);
    }

    @Override
    public void startLoadPicture(int type) {
        startLoadPicture(type, 0);
    }

    /**
     * Loads only items near the content x under the row start, scroll position plus start
     * coordinate. An item qualifies when either edge lies within the start coordinate of it or it
     * contains it; a single item also qualifies when startTime is above zero. startTime
     * accumulates each scene's length as the loop goes.
     */
    public void startLoadPicture(int type, int startTime) {
        if (this.listener == null) {
            return;
        }
        List<Scene> sceneList = this.listener.getSceneList();
        if (sceneList != null && sceneList.size() > 0 && items.size() == sceneList.size()) {
            UiLogger.logError("startLoadPicture startTime:" + startTime);
            if (this.listener != null && this.listener.getScroll() != null) {
                float currentOffsetX = this.listener.getScroll().getScrollX() + getStartCoordinates();
                for (int i = 0; i < this.itemRects.size(); i++) {
                    if (i >= items.size()) {
                        break;
                    }
                    RectF rect = this.itemRects.get(i);
                    if (Math.abs(currentOffsetX - rect.left) <= getStartCoordinates() || (Math.abs(currentOffsetX - rect.right) <= getStartCoordinates()) ||
                            (currentOffsetX > rect.left && currentOffsetX < rect.right) || (this.itemRects.size() == 1 && startTime > 0)) {
                        // Milliseconds into the item at that x, never negative. Example: x 600,
                        // item left 500, 100 px per second gives 1000.
                        int startTime1 = (int) Math.max((currentOffsetX - rect.left) / ScreenConfig.itemSize * MiscUtils.secondsToMillis(getItemTime()), 0);
                        ThumbNailLineItem item = items.get(i);
                        item.startLoadPicture(startTime1, startTime, type);
                    }
                    MediaObject object = sceneList.get(i).getAllMedia().get(0);
                    if (EditorUtils.isStaticImage(object)) {
                        startTime += 4000;
                    } else {
                        startTime += MiscUtils.secondsToMillis(object.getIntrinsicDuration());
                    }
                }
            }
        }
    }

    /**
     * progress is relative to the selected clip; the listener receives the timeline position and
     * the relative one.
     */
    public final void seekTo(int progress, boolean scrolling) {
        listener.onSeekTo(indexStartTime + progress, progress, scrolling);
    }

    public void setStartCoordinates(int offsetX) {
        this.startOffset = offsetX;
    }

    @Override
    public boolean isZoomIng() {
        return zooming;
    }

    /**
     * A touch on the sound icon or its text toggles mute, if the listener allows it, before
     * anything else. In menu mode a tap is handled at once on down.
     */
    public boolean onDown(MotionEvent e) {
        UiLogger.logError("ThumbNailLineGroup onDown");
        if (soundRect.contains((int) e.getX(), (int) e.getY()) || soundTextRect.contains((int) e.getX(), (int) e.getY())) {
            if (!listener.checkActionEnable(false)) {
                return false;
            }
            setMute(!mute);
            listener.onMute(mute);
            return true;
        }
        if (isMenuMode()) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            handleTap(x, y);
        }
        return true;
    }

    /**
     * A trim drag saves one edit step per gesture through editSaved; a reorder saves a sort step
     * on every call.
     */
    public final void saveMediaStep(boolean drag) {
        if (drag) {
            if (!editSaved) {
                editSaved = true;
                listener.onSaveMediaStep(context.getString(R.string.index_txt_edit), 36);
            }
        } else {
            listener.onSaveMediaStep(context.getString(R.string.index_txt_sort), 36);
        }
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return ThumbNailLineGroup.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling hands scrolling to the scroll view.
            listener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Ignores a long press reported after the finger lifted, one the listener forbids, or
            // one within 600 ms of the last cancel.
            if (touchEnded) {
                return;
            }
            if (listener != null && !listener.isCanLongPress()) {
                return;
            }
            UiLogger.logError("actionLongPress start");
            if (System.currentTimeMillis() - lastLongPressTime < 600) {
                return;
            }
            longPressing = true;
            actionLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            UiLogger.logError("ThumbNailLineGroup onSingleTapConfirmed");
            // With no listener, or a menu shown in any mode but 11, taps are consumed without
            // effect.
            if (listener == null || (listener.isShowMenu() && listener.getMode() != 11)) {
                return true;
            }
            int x = (int) e.getX();
            int y = (int) e.getY();
            // Cover, then ending placeholder, then the selected item's keyframe markers take
            // priority over selecting items.
            if (coverRect.contains(x, y)) {
                listener.onClickCover();
                return true;
            } else if (endingRect.contains(x, y)) {
                listener.onEnding();
                return true;
            } else if (selectedIndex >= 0 && selectedIndex < items.size()) {
                ThumbNailLineItem item = items.get(selectedIndex);
                ArrayList<KeyframeInfo> keyframes = item.getKeyframeInfos();
                // Keyframe rectangles are in item coordinates, so x is made relative to the
                // selected item.
                float itemX = x - itemRects.get(selectedIndex).left;
                if (keyframes.size() > 0) {
                    for (KeyframeInfo keyframeInfo : keyframes) {
                        RectF resourceRect = keyframeInfo.getRectF();
                        if (resourceRect.contains(itemX, y)) {
                            int keyframeTime = keyframeInfo.getTime();
                            listener.onSeekTo(keyframeTime, 0, scrolling);
                            // Scrolls to the keyframe's pixel position at the current zoom.
                            // Example: 2500 ms at 100 px per second gives 250 px.
                            int moveX = (int) (keyframeTime * 1.0f / MiscUtils.secondsToMillis(getItemTime()) * ScreenConfig.itemSize);
                            listener.getScroll().smoothScrollTo(moveX, 0);
                            return true;
                        }
                    }
                }
            }
            handleTap(x, y);
            return true;
        }
    }

    /**
     * Auto-scroll loop. Message 31 drives trim at 50 × speed px per step and re-posts itself
     * every 30 ms. Message 32 drives reorder at a third of that every 30 ms. Example: speed 0.5
     * gives 25 px per trim step, and speed 1 gives about 16.7 px per reorder step. Both stop once
     * scrolling is cleared, which vibrate and scrollAfterTrim also do.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            // Computed before the switch; message 32 divides it by three.
            float delta = 50 * scrollSpeed;
            switch (msg.what) {
                case 31: {
                    if (scrolling) {
                        if (scrollSpeed != 0) {
                            moveX += delta;
                            Log.i("mSpeed ", "mMoveX " + moveX);
                            applyTrimChange();
                            handler.removeMessages(31);
                            handler.sendEmptyMessageDelayed(31, 30);
                        } else {
                            // A zero speed ends the trim loop by clearing scrolling.
                            scrolling = false;
                        }
                    }
                    break;
                }
                case 32: {
                    if (scrolling) {
                        delta /= 3;
                        // Scrolls the view and moves the dragged thumb by the same amount, so the
                        // thumb stays under the finger while the row moves.
                        listener.getScroll().appScrollTo((int) (listener.getScroll().getScrollX() + delta), true);
                        dragX += delta;
                        swapDragPosition();
                        invalidate();
                        handler.removeMessages(32);
                        handler.sendEmptyMessageDelayed(32, 30);
                    }
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Ignores touches while zooming, without a listener, in base mode or while a menu other than
     * mode 11 is shown. Mode 11 with a menu goes only to the gesture detector. Single-pointer
     * events go through touch down, move and up handling, then the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zooming || listener == null) {
            return false;
        }
        if ((listener.isShowMenu() && listener.getMode() != 11) || baseMode) {
            return false;
        }
        if (keyframeHidden && listener.isShowMenu() && listener.getMode() != 11) {
            return false;
        }
        UiLogger.logError("ThumbNailLineGroup onTouchEvent " + event.getAction());
        if (isMenuMode()) {
            gestureDetector.onTouchEvent(event);
            return false;
        }

        int action = event.getAction();
        int pointerCount = event.getPointerCount();

        // A lift, or a cancel with several pointers, marks the touch ended; if a reorder is in
        // progress it is finished here, before the pointer count is checked.
        if ((pointerCount > 1 && action == MotionEvent.ACTION_CANCEL) || action == MotionEvent.ACTION_UP) {
            touchEnded = true;
            if (thumbBitmaps.size() > 0) {
                actionUp();
            }
        }

        if (pointerCount == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    touchEnded = false;
                    recordTouchDown(event);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // The scroll view has taken over, so the event skips the gesture detector.
                    if (handleMove(event)) {
                        return false;
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    cancelLongPress();
                    actionUp();
                    performClick();
                }
                break;
                case MotionEvent.ACTION_CANCEL: {
                    cancelLongPress();
                    actionUp();
                    performClick();
                }
                break;
            }
            return gestureDetector.onTouchEvent(event);
        }
        // Multi-pointer events are not handled here.
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
