/*
 * Draws and edits a multi-level timeline of TimeDataInfo items. Time maps to x with a half-screen
 * left margin, and level maps to rows of ScreenConfig.levelHeight, scrolled by startYOffset. start
 * copies the items from an EditDataHandler, pushes each one down a level while it overlaps another
 * on its row, and gathers match-cut snap zones. Touches flow from onTouchEvent into onActionDown,
 * onActionMove and onActionUp, while a GestureDetector adds taps, press feedback and long presses,
 * and mMoveStatue records whether a left handle, right handle or whole item is being dragged.
 * During a drag, applyDragChange rebuilds the selected item from its stored old times plus the
 * finger offset, splitTimeline, checkMatchCut and snapTimeline adjust it, and a Handler repeats
 * the change for edge auto-scrolling and level stepping.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.edit.EditMenuFragment;
import com.cylerix.model.AudioInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataAudio;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataEffect;
import com.cylerix.model.timedata.TimeDataFilter;
import com.cylerix.model.timedata.TimeDataGraffiti;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.model.timedata.TimeDataMOInfo;
import com.cylerix.model.timedata.TimeDataSticker;
import com.cylerix.model.timedata.TimeDataWord;
import com.cylerix.view.widgets.EditMenuItem;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.permission.ImageSaver;
import app.permission.ToastUtil;
import app.editor.controller.EditDataHandler;
import app.editor.controller.KeyframeHandler;
import app.media.CollageThumbLoader;
import app.media.EditorUtils;
import app.media.ScreenConfig;

/**
 * Implements the collage thumbnail callback so finished thumbnails trigger a throttled redraw;
 * init registers this view with the loader singleton and recycler clears that registration again.
 */
public class DataGroupView extends View implements CollageThumbLoader.OnItemCompleteListener {

    /**
     * Level ceiling: start deletes an item and returns false when pushing it down reaches this
     * level, update and getGotoLevel just stop there, and applyDragChange clamps the dragged level
     * to it.
     */
    public static final int MAX_LEVEL = 20;
    public static final int MAX_COLLAGE_LEVEL = 6;
    /**
     * Items in draw order; selectedIndex, the handler messages and every hit test refer to
     * positions in this list, and start replaces its contents.
     */
    public ArrayList<TimeDataInfo> dataList = new ArrayList<>();

    public Bitmap leftHandleBitmap;
    public Bitmap rightHandleBitmap;
    public Bitmap leftArrowBitmap;
    public Bitmap rightArrowBitmap;
    /**
     * 时长背景图
     */
    public Bitmap durationBgBitmap;

    /**
     * DST_OUT erases destination pixels where it draws, so drawSelected uses it inside a saved
     * layer to cut maskRect out of the selection overlay.
     */
    public Xfermode xfermode;

    /**
     * The handle rects are rebuilt on every draw of the selection and emptied whenever no handles
     * are shown, so onActionDown and onShowPress hit-test against what was last drawn.
     */
    public RectF leftHandleRect = new RectF();
    public RectF rightHandleRect = new RectF();

    public OnThumbNailListener listener;
    public EditMenuItem btnKeyframe;
    /**
     * 自动滚动时是否允许继续滚动
     */
    public boolean scrollEnabled = true;
    /**
     * -1 means no selection; most readers re-check the bounds because the list can be replaced or
     * shortened while this index is kept.
     */
    public int selectedIndex = -1;
    /**
     * Snap distance in ms, shared by all instances because it is static; start sets it to a tenth
     * of zoomTime in ms, e.g. zoomTime 1 gives 100. Match-cut zones also span this far on each
     * side of a point.
     */
    public static int CORRECTION_TIME = 100;
    public static int KEYFRAME_RANGE;
    /**
     * Captured once in init; half of it is added as the left margin in calculationWidth, so time 0
     * lies half a screen from the view's left edge.
     */
    public int screenWidth;
    /**
     * Selection bar in view coordinates: the item's rect inset by 1 px sideways and 6 px
     * vertically, shifted up by startYOffset.
     */
    public RectF barRect = new RectF();

    public RectF maskRect = new RectF();

    /**
     * One decimal place for the duration label, e.g. 2.54 seconds shows as "2.5s".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Only its centerX is used when drawing the duration label.
     */
    public RectF timeTextRect = new RectF();

    /**
     * When set, type-34 items are pushed down by overlapsStrict instead of overlapsAny during
     * layout in start and getGotoLevel.
     */
    public boolean overlappingAdd = false;

    public ArrayList<TimeDataInfo> getDataInfoList() {
        return dataList;
    }

    public int getIndex() {
        return selectedIndex;
    }

    /**
     * 通过uniqueId获取下标
     * @param type  类型
     * @param uniqueId  唯一ID
     * @return  下标
     */
    public int getIndexUniqueId(int type, int uniqueId) {
        // Type codes 32, 33 and 34 match an audio item by sound id, 6 an effect and 5 a collage by
        // the hashCode of their info; for any other code the first pass returns uniqueId itself,
        // and an empty list or no match yields -1.
        for (int i = 0; i < dataList.size(); i ++) {
            TimeDataInfo dataInfo = getDataAt(i);
            if (type == 34 || type == 32 || type == 33) {
                if (dataInfo instanceof TimeDataAudio) {
                    if (((TimeDataAudio) dataInfo).getSoundInfo().getId() == uniqueId) {
                        return i;
                    }
                }
            } else if (type == 6) {
                if (dataInfo instanceof TimeDataEffect) {
                    if (((TimeDataEffect) dataInfo).getEffectInfo().hashCode() == uniqueId) {
                        return i;
                    }
                }
            } else if (type == 5) {
                if (dataInfo instanceof TimeDataCollage) {
                    if (((TimeDataCollage) dataInfo).getCollageInfo().hashCode() == uniqueId) {
                        return i;
                    }
                }
            } else {
                return uniqueId;
            }
        }
        return -1;
    }

    /**
     * Computed from the items' current levels, skipping null entries, whereas the maxLevel field
     * is kept up by layout, release and start. An empty list gives 0.
     */
    public int getMaxLevel () {
        if (dataList == null) {
            return 0;
        }
        int level = 0;
        for (TimeDataInfo info : dataList) {
            if (info == null) {
                continue;
            }
            if (level < info.getLevel()) {
                level = info.getLevel();
            }
        }
        return level;
    }

    /**
     * 边缘滑动百分比
     */
    public float edgeRatio = 0;
    /**
     * True while message 31 keeps reposting itself; release, returning the finger to the middle
     * band, hitting a min or max clamp and every buzz from vibrate clear it.
     */
    public boolean autoScrolling = false;
    public static final int MOVE_NO = 0;
    public static final int MOVE_LEFT = 1;
    public static final int MOVE_RIGHT = 2;
    public static final int MOVE_LONG = 3;
    /**
     * Which drag is in progress: MOVE_LEFT and MOVE_RIGHT come from a handle hit on down or on
     * show-press, MOVE_LONG from a long press on an item; onActionUp resets it to MOVE_NO.
     */
    public int mMoveStatue = MOVE_NO;
    public long downTime = 0;
    public float downX;
    public float downY;
    /**
     * Horizontal finger offset from downX in view coordinates; message 31 also adds to it, so it
     * keeps growing while the finger rests in an edge zone.
     */
    public float moveX = 0;
    public float moveY = 0;

    public Paint strokePaint;
    public Paint timeTextPaint;
    /**
     * Ascent-to-descent height of timeTextPaint, used to place the duration label above the bar's
     * bottom edge.
     */
    public float textHeight;
    public static final int TIME_PADDING = 20;

    public Paint maskPaint;
    public Paint centerTextPaint;

    /**
     * 显示总时长
     */
    public int maxTime = 0;
    /**
     * 普通布局最大层数
     */
    public int maxLevel = 0;
    /**
     * 拖动换层时累计的层偏移
     */
    public int levelOffset = 0;
    /**
     * Vertical scroll of the rows in pixels: subtracted when drawing the selection and added to
     * touch y in hit tests, so both work in content coordinates.
     */
    public int startYOffset = 0;

    public GestureDetector gestureDetector;
    /**
     * Copy of the selected item's rect taken on show-press or long press; onTrimMove puts it back
     * when a handle drag ends overlapping another item.
     */
    public RectF trimRect = new RectF();
    /**
     * 是否正在逐层移动
     */
    public boolean levelMoving = false;

    /**
     * Screen x and scroll view position at down; message 31 builds its scroll target from
     * downScrollX, moveX and the raw finger travel.
     */
    public float rawDownX = 0;
    public int downScrollX = 0;
    /**
     * 分层偏移向上移动
     */
    public boolean moveUp = false;
    /**
     * 侧滑菜单状态
     */
    public EditMenuFragment.SlideShow slideShow;

    /**
     * 是否进入边缘滑动区域
     */
    public boolean outOfEdge = false;
    /**
     * 手指原始X偏移
     */
    public float rawDeltaX = 0;
    /**
     * maxTime at down: applyDragChange extends the timeline from this base, and message 31 calls
     * onFastMove once maxTime differs from it.
     */
    public int startMaxTime = 0;

    /**
     * 31: 边缘自动滚动; 32: 拖动到上下边缘时逐层移动
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            UiLogger.logLink("onTouchEvent handleMessage");
            // Message 31 ticks every 30 ms while the finger sits in an edge zone during a drag,
            // moving the item and the scroll view together.
            if (msg.what == 31) {
                if (!autoScrolling) {
                    return false;
                }
                // Each tick adds up to 40 px: edgeRatio 0.7 adds 28 px, edgeRatio -1 removes 40
                // px.
                moveX += 40 * edgeRatio;
                // The scroll target is downScrollX plus moveX minus the finger's raw screen
                // travel; a negative target ends the loop because nothing is reposted.
                if (downScrollX + moveX - rawDeltaX < 0) {
                    return false;
                }
                if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
                    return false;
                }
                // The item is updated from the advanced moveX before scrolling so it stays in step
                // with the new scroll position.
                applyDragChange();
                invalidate();
                if (autoScrolling && scrollEnabled) {
                    TimeDataInfo info = getDataAt(selectedIndex);
                    // Each drag kind has its own stop: a left trim when the length (getTime) is
                    // 100 or less or the end is at or before 0, a right trim when the length is
                    // 100 or less or the end reaches maxTime, a long drag when the start reaches 0
                    // or the end reaches maxTime.
                    if (mMoveStatue == MOVE_LEFT && (info.getTime() <= 100 || info.getTimelineEnd() <= 0)) {
                        return false;
                    } else if (mMoveStatue == MOVE_RIGHT && (info.getTime() <= 100 || info.getTimelineEnd() >= maxTime)) {
                        return false;
                    } else if (mMoveStatue == MOVE_LONG && (info.getTimelineStart() <= 0 || info.getTimelineEnd() >= maxTime)) {
                        return false;
                    }
                    // Marks that the view auto-scrolled: snapTimeline then skips playhead
                    // snapping, and release seeks to the edited edge rather than the playhead.
                    noSnap = true;
                    listener.getScroll().appScrollTo((int) (downScrollX + moveX - rawDeltaX), true);
                    // Keeps the player position in step with the scroll view during the
                    // auto-scroll.
                    listener.onSeekTo(listener.getScroll().getProgress(), false);
                    if (startMaxTime != maxTime) {
                        listener.onFastMove();
                    }
                    // This is re-posted every 30 ms until a stop condition is met or release
                    // clears autoScrolling.
                    handler.removeMessages(31);
                    handler.sendEmptyMessageDelayed(31, 30);
                } else {
                    // Reached when applyDragChange cleared autoScrolling, e.g. through a clamp or
                    // a buzz; no repost follows and scrollEnabled is reset to true.
                    scrollEnabled = true;
                }
            } else if (msg.what == 32) {
                // Message 32 steps the long-dragged item one level per tick while the finger stays
                // in the top or bottom edge band; applyDragChange posts the first one after 100
                // ms.
                if (!levelMoving) {
                    return false;
                }
                stepLevelDrag();
                if (selectedIndex >= 0 && selectedIndex < dataList.size() && levelMoving) {
                    // maxLevel + 1 is the deepest allowed row, one empty row below the lowest
                    // item; reaching it reports true to the listener and ends the loop.
                    if (getDataAt(selectedIndex).getLevel() >= maxLevel + 1) {
                        listener.maxLevel(true);
                        /**
                         * 不再向下
                         */
                        return false;
                    }
                    listener.maxLevel(false);
                    handler.removeMessages(32);
                    // Later steps come every 800 ms, so holding at the edge moves one level at a
                    // time.
                    handler.sendEmptyMessageDelayed(32, 800L);
                }
            }
            return false;
        }
    });

    /**
     * Only the attribute-taking constructors exist, so instances come with an AttributeSet, as
     * from layout inflation; both run init.
     */
    public DataGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width covers the whole timeline plus one screen width, half a screen of margin at each
        // end: with maxTime 10000 ms, zoomTime 1 s and itemSize 100 px on a 1080 px screen,
        // ceil(10 / 1 × 100) + 1080 = 2080 px.
        if (maxTime > 0) {
            int width = (int) Math.ceil(EditorUtils.millisToSeconds(maxTime) / ScreenConfig.zoomTime * ScreenConfig.itemSize) + CoreUtils.getDisplayMetrics2().widthPixels;
            setMeasuredDimension(width, heightMeasureSpec);
        } else {
            // With no duration known yet, the specs are passed through as given.
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 时间转换为横坐标
     */
    public int calculationWidth(int time) {
        // Time to x: time divided by the zoom span in ms, times itemSize, plus half the screen
        // width. With zoomTime 1 (1000 ms), itemSize 100 and screenWidth 1080, 2500 ms maps to 250
        // + 540 = 790 px.
        return (int) (time * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize) + (screenWidth / 2);
    }

    /**
     * 计算当前时间
     *
     * @param x
     */
    public final int calculationTime(float x) {
        // Inverse of calculationWidth with negative results clamped to 0: with the same figures, x
        // 790 gives (790 − 540) / 100 × 1000 = 2500 ms, and any x left of 540 gives 0.
        return (int) Math.max((x - screenWidth / 2f) / ScreenConfig.itemSize * EditorUtils.secondsToMillis(ScreenConfig.zoomTime), 0);
    }

    public final void init(Context context) {
        // Kept for getDataAt's placeholder, vibrate and getGotoLevel.
        this.context = context;
        DisplayUtil.dpToPx(15);
        screenWidth = CoreUtils.getDisplayMetrics2().widthPixels;
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(6);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);
        maskRect.set(0, 0, CoreUtils.dpToPx(80), 0);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(ContextCompat.getColor(context, R.color.transparent_black_20));
        maskPaint.setStyle(Paint.Style.FILL);

        centerTextPaint = new Paint();
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setStyle(Paint.Style.FILL);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(CoreUtils.dpToPx(10));

        tipTextPaint = new TextPaint();
        tipTextPaint.setAntiAlias(true);
        tipTextPaint.setTextSize(CoreUtils.dpToPx(10));

        timeTextPaint = new Paint();
        timeTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTextSize(CoreUtils.dpToPx(10));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        textHeight = fontHeight(timeTextPaint);

        // 初始化左侧手柄
        Drawable leftHandleDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_lift_1));
        // mutate gives the wrapped drawable its own state, so the white tint does not spread to
        // other drawables loaded from the same resource.
        leftHandleDrawable.mutate();
        DrawableCompat.setTint(leftHandleDrawable, ContextCompat.getColor(getContext(), R.color.white));
        // The tinted vectors are rasterised once here; drawSelected scales them into the handle
        // rects.
        leftHandleBitmap = ImageSaver.toBitmap(leftHandleDrawable);
        // 初始化右侧手柄
        Drawable rightHandleDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_right_2));
        rightHandleDrawable.mutate();
        DrawableCompat.setTint(rightHandleDrawable, ContextCompat.getColor(getContext(), R.color.white));
        rightHandleBitmap = ImageSaver.toBitmap(rightHandleDrawable);
        // 初始化左侧箭头
        Drawable leftArrowDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_lift_arrow_1));
        leftArrowDrawable.mutate();
        DrawableCompat.setTint(leftArrowDrawable, ContextCompat.getColor(getContext(), R.color.white));
        leftArrowBitmap = ImageSaver.toBitmap(leftArrowDrawable);
        // 初始化右侧箭头
        Drawable rightArrowDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_right_arrow_2));
        rightArrowDrawable.mutate();
        DrawableCompat.setTint(rightArrowDrawable, ContextCompat.getColor(getContext(), R.color.white));
        rightArrowBitmap = ImageSaver.toBitmap(rightArrowDrawable);

        durationBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_duration_bg_white);

        KEYFRAME_RANGE = KeyframeHandler.snapThreshold / 2;

        // The detector supplies show-press, single-tap and long-press events; onTouchEvent feeds
        // it every single-pointer event before its own handling.
        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
        CollageThumbLoader.getInstance().setItemCompleteListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dataList.isEmpty()) {
            // 绘制所有轨道项
            for (int i = 0; i < dataList.size(); i++) {
                if (selectedIndex != i) {//选中项最后绘制
                    dataList.get(i).onDraw(canvas, getWidth(), getHeight());
                }
            }
            if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
                dataList.get(selectedIndex).onDraw(canvas, getWidth(), getHeight());
            }
            drawSelected(canvas);
        }
    }

    /**
     * 绘制选项状态
     */
    public final void drawSelected(Canvas canvas) {
        // With no valid selection, the handle rects are emptied so a later down cannot hit a
        // handle that is no longer shown.
        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
            leftHandleRect.set(0, 0, 0, 0);
            rightHandleRect.set(0, 0, 0, 0);
            return;
        }

        TimeDataInfo info = getDataAt(selectedIndex);
        RectF rectF = info.getShowRectF();
        // During a long drag only a translucent bar is drawn and the handles are emptied, so a
        // handle cannot be grabbed mid-drag.
        if (mMoveStatue == MOVE_LONG) {
            barRect.set(rectF.left + 1, rectF.top + 6 - startYOffset, rectF.right - 1, rectF.bottom - 6 - startYOffset);
            canvas.drawRoundRect(barRect, 10, 10, maskPaint);
            leftHandleRect.set(0, 0, 0, 0);
            rightHandleRect.set(0, 0, 0, 0);
            return;
        }

        barRect.set(rectF.left + 1, rectF.top + 6 - startYOffset, rectF.right - 1, rectF.bottom - 6 - startYOffset);

        // The bar is scrolled above the view, so there is nothing to draw and the handle rects
        // are emptied.
        if (barRect.bottom <= 0) {
            leftHandleRect.set(0, 0, 0, 0);
            rightHandleRect.set(0, 0, 0, 0);
            return;
        }

        int layerId = 0;
        if (isAboveApi23()) {
            // Drawing into an offscreen layer lets the DST_OUT pass erase only the selection
            // overlay; the cast requires the parent to be a ViewGroup, and below API 24 no layer
            // or mask is used.
            layerId = canvas.saveLayer(0, 0, ((ViewGroup) getParent()).getWidth(), getHeight(), centerTextPaint, Canvas.ALL_SAVE_FLAG);
        }

        canvas.drawRoundRect(barRect, 0, 0, strokePaint);
        // The label takes the unshifted item rect; drawDuration applies startYOffset itself.
        drawDuration(canvas, info.getTime(), rectF);

        // Items without handles get the frame and label only; the mask pass still runs so the
        // saved layer is restored.
        if (!info.isDrawHand()) {
            leftHandleRect.set(0, 0, 0, 0);
            rightHandleRect.set(0, 0, 0, 0);

            if (isAboveApi23()) {
                strokePaint.setXfermode(xfermode);
                maskRect.right = getWidth();
                canvas.drawRoundRect(maskRect, 10, 10, strokePaint);
                strokePaint.setXfermode(null);
                canvas.restoreToCount(layerId);
            }
            return;
        }

        // Fetched on every draw; onSingleTapConfirmed reads the stored value to decide whether a
        // handle tap opens the slide menu.
        slideShow = listener.getSlideMenuState(getCurrentData());

        // Each handle is 60% of its bitmap width, placed just outside the item's edge and inset 3
        // px vertically against the bar's 6 px; the arrow bitmap replaces it when the slide menu
        // shows on that side.
        leftHandleRect.set(rectF.left - leftHandleBitmap.getWidth() * 0.6f, rectF.top + 3 - startYOffset, rectF.left, rectF.bottom - 3 - startYOffset);
        if (slideShow == EditMenuFragment.SlideShow.LEFT) {
            canvas.drawBitmap(leftArrowBitmap, null, leftHandleRect, strokePaint);
        } else {
            canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, strokePaint);
        }

        rightHandleRect.set(rectF.right - 1, rectF.top + 3 - startYOffset, rectF.right - 1 + rightHandleBitmap.getWidth() * 0.6f, rectF.bottom - 3 - startYOffset);
        if (slideShow == EditMenuFragment.SlideShow.RIGHT) {
            canvas.drawBitmap(rightArrowBitmap, null, rightHandleRect, strokePaint);
        } else {
            canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, strokePaint);
        }

        if (isAboveApi23()) {
            strokePaint.setXfermode(xfermode);
            maskRect.right = getWidth();
            canvas.drawRoundRect(maskRect, 10, 10, strokePaint);
            strokePaint.setXfermode(null);
            canvas.restoreToCount(layerId);
        }
    }

    /**
     * M is API 23, so this is true from API 24 upward.
     */
    public final boolean isAboveApi23() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    public final void drawDuration(Canvas canvas, int time, RectF rect) {
        // The label is drawn only when the text plus 30 px padding is narrower than the item, and
        // it is right-aligned inside it: for a 250 px item from 540 to 790 and a 60 px label, it
        // centres at x 760.
        if (rect == null || rect.width() == 0) {
            return;
        }
        int padding = 30;
        String timeStr = decimalFormat.format(EditorUtils.millisToSeconds(time)) + "s";
        int timeWidth = (int) timeTextPaint.measureText(timeStr) + padding;
        if (timeWidth < rect.width()) {

            if (mMoveStatue != MOVE_NO) {
                timeTextRect.set(rect.right - timeWidth, rect.bottom - 12 - textHeight, rect.right, rect.bottom - 12);
                if (timeTextRect.left < rect.left) {
                    timeTextRect.left = rect.left;
                    timeTextRect.right = rect.left + timeWidth;
                }
            } else {
                timeTextRect.set(rect.right - timeWidth, rect.bottom - 12 - textHeight, rect.right, rect.bottom - 12);
            }

            // The baseline comes from the rect's bottom shifted by startYOffset, not from
            // timeTextRect's vertical bounds.
            canvas.drawText(timeStr, timeTextRect.centerX(), rect.bottom - 6 - startYOffset - textHeight / 2, timeTextPaint);
        }
    }

    /**
     * Set by applyDragChange; release saves or seeks only when it is true, so a press without
     * movement changes nothing.
     */
    public boolean moved = false;
    /**
     * 自动滚动后不再吸附到播放位置
     */
    public boolean noSnap = false;
    /**
     * startYOffset at down; a vertical scroll measures finger travel from it.
     */
    public int downStartY = 0;

    /**
     * 判定当前点是否为竖直移动
     */
    public boolean verticalMoving = false;
    /**
     * 长按前未选中任何项，抬起后取消选中
     */
    public boolean onResolvingRootClick = false;

    /**
     * Used by vibrate to allow at most one buzz per 800 ms.
     */
    public long lastVibrateTime = 0;

    /**
     * 时间调整逻辑
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        UiLogger.logLink("Group onTouchEvent 1 " + event.getAction());
        // Without a listener or items, the event is not consumed and the touch goes to the parent.
        if (listener == null || dataList == null || dataList.size() < 1) {
            return false;
        }
        int actionType = event.getAction();
        int pointerCount = event.getPointerCount();
        UiLogger.logLink("Group onTouchEvent 2 " + event.getAction());
        // Only single-pointer events are handled, each fed to the gesture detector first;
        // multi-pointer events are consumed without effect.
        if (pointerCount == 1) {
            gestureDetector.onTouchEvent(event);
            switch (actionType) {
                case MotionEvent.ACTION_DOWN:
                    onActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // onActionMove returns true when the event belongs to the outer scroll view,
                    // so the result is inverted here.
                    return !onActionMove(event);
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cancel and up share the same path, so an interrupted drag is still saved or
                    // restored.
                    onActionUp(event);
                    performClick();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    public final void onActionDown(MotionEvent event) {
        // Every per-gesture field is reset here; startMaxTime, downStartY, rawDownX and
        // downScrollX are the bases later moves are measured from.
        startMaxTime = maxTime;
        moved = false;
        mMoveStatue = MOVE_NO;
        downX = event.getX();
        downY = event.getY();
        moveX = moveY = 0;
        downTime = System.currentTimeMillis();
        edgeTouch = false;
        levelMoving = false;
        downStartY = startYOffset;
        levelOffset = 0;
        verticalMoving = false;
        onResolvingRootClick = false;
        scrollEnabled = true;
        outOfEdge = false;
        noSnap = false;
        rawDeltaX = 0;
        autoScrolling = false;

        rawDownX = event.getRawX();
        downScrollX = listener.getScroll().getScrollX();

        // The handle rects come from the last draw and are in view coordinates, the same space as
        // downX and downY.
        if (leftHandleRect.contains((int) downX, (int) downY)) {
            mMoveStatue = MOVE_LEFT;
            vibrate();
            invalidate();
        } else if (rightHandleRect.contains((int) downX, (int) downY)) {
            mMoveStatue = MOVE_RIGHT;
            vibrate();
            invalidate();
        }
        if (mMoveStatue != MOVE_NO && selectedIndex >= 0 && selectedIndex < dataList.size()) {
            // The item is told the touch phase and drag kind so it can draw itself to match.
            dataList.get(selectedIndex).setTouchStatue(TimeDataInfo.TOUCH_STATUE_DOWN);
            dataList.get(selectedIndex).setMoveStatue(mMoveStatue);
        }
        TimeDataInfo info = null;
        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            info = dataList.get(selectedIndex);
        }
        // Passes null when nothing is selected.
        listener.onDown(info);
    }

    /**
     * @return true 表示事件交给外层滚动处理
     */
    public final boolean onActionMove(MotionEvent event) {
        if (mMoveStatue != MOVE_NO && selectedIndex >= 0 && selectedIndex < dataList.size()) {
            dataList.get(selectedIndex).setTouchStatue(TimeDataInfo.TOUCH_STATUE_MOVE);
        }
        UiLogger.logLink("onTouchEvent actionMove " );
        if (mMoveStatue != MOVE_NO) {
            // moveX is view-relative and rawDeltaX screen-relative; the auto-scroll target needs
            // both.
            moveX = event.getX() - downX;
            rawDeltaX = event.getRawX() - rawDownX;
            // Edge mode latches once the finger enters the outer sixteenth of the screen, e.g.
            // below 67.5 px or above 1012.5 px on a 1080 px screen, and lasts for the rest of the
            // gesture.
            if (!outOfEdge && (event.getRawX() < screenWidth / 16f || event.getRawX() > screenWidth / 16f * 15)) {
                outOfEdge = true;
            }
            if (outOfEdge) {
                // Once latched, the outer quarters give a ratio from 0 to 1 on the right and from
                // -1 to 0 on the left: rawX 900 on 1080 px gives (900 − 810) / 270 ≈ 0.33, and
                // rawX 135 gives 135 / 270 − 1 = -0.5.
                if (event.getRawX() > screenWidth / 4f * 3) {
                    edgeRatio = (event.getRawX() - screenWidth / 4f * 3) / (screenWidth / 4f);
                } else if (event.getRawX() < screenWidth / 4f) {
                    edgeRatio = (event.getRawX() / (screenWidth / 4f) - 1);
                } else {
                    edgeRatio = 0;
                }
            } else {
                edgeRatio = 0;
            }
            if (mMoveStatue == MOVE_LEFT || mMoveStatue == MOVE_RIGHT) {
                // A handle must travel more than 10 px before the first change; after that every
                // move applies.
                if ((Math.abs(moveX) > 10 || moved)) {
                    if (edgeRatio != 0) {
                        if (!autoScrolling) {
                            autoScrolling = true;
                            handler.removeMessages(31);
                            // Only one loop is started; the message keeps reposting itself.
                            handler.sendEmptyMessage(31);
                        }
                    } else {
                        // Leaving the edge zone stops the loop at its next tick and switches back
                        // to direct tracking.
                        autoScrolling = false;
                        applyDragChange();
                        invalidate();
                    }
                }
            } else if (mMoveStatue == MOVE_LONG) {
                moveY = event.getY() - downY;
                UiLogger.logLink("mMoveY:" + moveY + " event.getX()-mDownX "  + (event.getX() - downX));
                // Small vertical jitter, up to half a row with at most 10 px sideways, is ignored
                // and not consumed.
                if ((Math.abs(moveY) <= ScreenConfig.levelHeight / 2
                        && Math.abs(event.getX() - downX) <= 10 && moveY != 0)) {
                    return true;
                }

                // The top or bottom quarter-row band of the view starts level stepping; moveUp
                // sets the direction.
                if (event.getY() < ScreenConfig.levelHeight / 4f) {
                    UiLogger.logLink("onTouchEvent actionMove event.getY() 1：" + event.getY());
                    edgeTouch = true;
                    moveUp = true;
                } else if (event.getY() > getHeight() - ScreenConfig.levelHeight / 4f) {
                    UiLogger.logLink("onTouchEvent actionMove event.getY() 2：" + event.getY());
                    edgeTouch = true;
                    moveUp = false;
                } else {
                    UiLogger.logLink("onTouchEvent actionMove event.getY() 3：" + event.getY());
                    // Leaving the bands clears levelMoving, and message 32 then stops at its next
                    // tick.
                    edgeTouch = false;
                    levelMoving = false;
                }

                if (edgeRatio != 0) {
                    if (!autoScrolling) {
                        autoScrolling = true;
                        handler.removeMessages(31);
                        handler.sendEmptyMessage(31);
                    }
                } else {
                    autoScrolling = false;
                    applyDragChange();
                    invalidate();
                }
            }
        } else {
            // Once vertical motion wins, it stays vertical for the gesture. The offset is clamped
            // to 0 .. (maxLevel − 1) rows: with rows of 100 px, maxLevel 4 and the finger 150 px
            // up from downStartY 0, the offset becomes 150; with maxLevel 0 the bound is negative
            // and the result is 0.
            if (verticalMoving || Math.abs(event.getX() - downX) < Math.abs(event.getY() - downY)) {
                UiLogger.logLink("onTouchEvent actionMove 2" );
                verticalMoving = true;
                setStartY(Math.max(0, Math.min((int) (downStartY + downY - event.getY()), (this.maxLevel - 1) * ScreenConfig.levelHeight)));
                invalidate();
                listener.onMoveY(startYOffset);
            } else if (mMoveStatue == MOVE_NO && (Math.abs(event.getX() - downX) > 10
                    || Math.abs(event.getY() - downY) > 10
                    || System.currentTimeMillis() - downTime > 600L)) {
                UiLogger.logLink("setIntercept " + (event.getX() - downX) + " " + (event.getY() - downY) +" " + (float)(System.currentTimeMillis() - downTime));
                UiLogger.logLink("onTouchEvent actionMove 3" );
                // With no handle or long press, a mostly horizontal move over 10 px or a hold over
                // 600 ms hands the gesture to the horizontal scroll view.
                listener.getScroll().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    public final void onActionUp(MotionEvent event) {
        int lastIndex = dataList.size() - 1;
        // With no selection, release does nothing, not even resetting mMoveStatue; onActionDown
        // resets it on the next touch.
        if (lastIndex >= selectedIndex && selectedIndex != -1) {
            autoScrolling = false;
            levelMoving = false;
            // Both repeating loops are stopped before saving, so no tick can change the item
            // afterwards.
            handler.removeMessages(31);
            handler.removeMessages(32);
            if (mMoveStatue != MOVE_NO && selectedIndex >= 0 && selectedIndex < dataList.size()) {
                dataList.get(selectedIndex).setTouchStatue(TimeDataInfo.TOUCH_STATUE_UP);
                if (moved) {
                    TimeDataInfo timeDataInfo = getDataAt(selectedIndex);
                    if (mMoveStatue == MOVE_LONG) {
                        // A long drag may have changed rows, so the save path tries other levels,
                        // and maxLevel is rebuilt from all items afterwards.
                        applyTrim(timeDataInfo);
                        maxLevel = 0;
                        for (int i = 0; i < dataList.size(); i++) {
                            maxLevel = Math.max(getDataAt(i).getLevel(), maxLevel);
                        }
                    } else {
                        onTrimMove(timeDataInfo);
                    }

                    // A long press that started with nothing selected leaves nothing selected once
                    // saved.
                    if (onResolvingRootClick) {
                        onResolvingRootClick = false;
                        setSelect(-1);
                    }
                    // After auto-scrolling, the seek target follows the drag: the new start for a
                    // left trim, the new end for a right trim, the time under the finger for a
                    // long drag. Otherwise the player keeps its current position.
                    if (noSnap) {
                        if (mMoveStatue == MOVE_LEFT) {
                            listener.onUp(timeDataInfo.getTimelineStart(), timeDataInfo);
                        } else if (mMoveStatue == MOVE_RIGHT) {
                            listener.onUp(timeDataInfo.getTimelineEnd(), timeDataInfo);
                        } else if (mMoveStatue == MOVE_LONG) {
                            // Same formula as calculationTime without the clamp: x 790 with the
                            // figures above gives 2500 ms, and an x left of the margin gives a
                            // negative time.
                            listener.onUp((int) ((event.getX() - screenWidth / 2f) / ScreenConfig.itemSize * EditorUtils.secondsToMillis(ScreenConfig.zoomTime)), timeDataInfo);
                        }
                    } else {
                        listener.onUp(listener.getCurrentPosition(), timeDataInfo);
                    }
                }
            }
            // Covers a long press that was released without moving.
            if (onResolvingRootClick) {
                setSelect(-1);
                onResolvingRootClick = false;
            }
            noSnap = false;
            // Clears the listener's max-level indicator for the next drag.
            this.listener.maxLevel(false);
            mMoveStatue = MOVE_NO;
            invalidate();
            moveX = 0;
        }
    }

    public boolean checkMatchCut(int startTime, int endTime) {

        // Snaps the selected item to match-cut zones. Each zone rect spans CORRECTION_TIME either
        // side of a point and is tested at y 1, so only x counts. With a point at 3000 ms and
        // CORRECTION_TIME 100, a left edge anywhere in 2900–3100 ms moves to calculationTime(zone
        // left) + 100, back to about 3000.
        int left = calculationWidth(startTime);
        int right = calculationWidth(endTime);

        // getDataAt falls back to the first item, so this relies on a valid selection.
        TimeDataInfo info = getDataAt(selectedIndex);
        boolean matched = false;
        for (RectF rectF: matchCutRects) {
            if (mMoveStatue == MOVE_LEFT) {
                if (rectF.contains(left, 1)) {
                    vibrate();
                    info.setTimelineStart(calculationTime(rectF.left) + CORRECTION_TIME);
                    info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                    return true;
                }
            } else if (mMoveStatue == MOVE_RIGHT) {
                if (rectF.contains(right, 1)) {
                    vibrate();
                    info.setTimelineEnd(calculationTime(rectF.right) - CORRECTION_TIME);
                    info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                    return true;
                }
            } else if (mMoveStatue == MOVE_LONG && !noSnap) {
                // A long drag keeps its length (getTime) while moving to a zone, and is not
                // snapped here once auto-scrolling has run.
                if (rectF.contains(left, 1)) {
                    vibrate();
                    int interval = info.getTime();
                    info.setTimelineStart(calculationTime(rectF.left) + CORRECTION_TIME);
                    info.setTimelineEnd(info.getTimelineStart() + interval);
                    info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                    info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                    return true;
                } else if (rectF.contains(right, 1)) {
                    vibrate();
                    int interval = info.getTime();
                    info.setTimelineEnd(calculationTime(rectF.right) - CORRECTION_TIME);
                    info.setTimelineStart(info.getTimelineEnd() - interval);
                    info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                    info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                    // An end-edge match does not return, so a later zone in the loop can still
                    // move the item.
                    matched = true;
                }
            }
        }

        return matched;
    }

    /**
     * Callbacks the host must supply; getScroll and getSceneList results are used without null
     * checks, and most drag and selection paths call the listener directly.
     */
    public interface OnThumbNailListener {
        void onChangeLevel();
        /**
         * Fired on auto-scroll ticks once maxTime has grown during the gesture.
         */
        void onFastMove();
        void reSetFontPreview();
        /**
         * saveStep runs before an item's apply and saveDraft after it, through notifySaveStep and
         * notifySaveDraft.
         */
        void saveStep(int type);
        void saveDraft(int type);
        /**
         * 数据发生改变
         *
         * @param seekTime  seek位置
         * @param info  {@link TimeDataInfo}
         */
        void onUp(int seekTime, TimeDataInfo info);

        /**
         * 按住任意一个数据条
         *
         * @param info  选择的数据项
         */
        void onDown(TimeDataInfo info);

        /**
         * 纵向滚动
         *
         * @param startY 纵向偏移
         */
        void onMoveY(int startY);

        /**
         * 跳转时间
         *
         * @param time
         * @param isRight
         */
        void onSeekTo(int time, boolean isRight);

        /**
         * 选择发生改变
         *
         * @param selectedPosition
         * @param type
         */
        void onIndex(int selectedPosition, int type);

        /**
         * 滚动回调
         *
         * @return
         */
        ThumbHorizontalScrollView getScroll();

        /**
         * 变换比例尺
         *
         * @param duration
         */
        void changeWidth(int duration);

        /**
         * 获取背景音乐
         *
         * @return
         */
        ArrayList<TimeDataInfo> getMusicDataGroupList();

        /**
         * 获取视频片段集合
         *
         * @return
         */
        List<Scene> getSceneList();

        /**
         * 最大宽度改变回调
         *
         * @param maxTime
         */
        void onMaxTime(int maxTime);

        /**
         * 播放器时间总时长
         *
         * @return
         */
        int getDuration();

        /**
         * Queried for the selected item's type on each selection; the result is kept in
         * btnKeyframe.
         */
        EditMenuItem getBtnKeyFrame(int timeDataType);

        /**
         * 选择特定一项后再初始化特定的一项
         *
         * @param index
         */
        void setIndex(int index);

        /**
         * Decides on every draw whether a handle shows its arrow bitmap.
         */
        EditMenuFragment.SlideShow getSlideMenuState(TimeDataInfo currentData);

        /**
         * 当前播放进度
         *
         * @return
         */
        int getCurrentPosition();

        /**
         * Called with LEFT or RIGHT when a handle is tapped while the slide menu state is other
         * than NOT.
         */
        void onClickHnad(EditMenuFragment.SlideShow slideShow);

        /**
         * 初始化刷新吸附点
         */
        void initRefreshMatchCut();

        /**
         * Receives true when a level step reaches maxLevel + 1, and false when the dragged level
         * drops or a gesture ends.
         */
        void maxLevel(boolean isMax);
    }

    public void freshKeyframe(int curPos) {
        // Redraws only when the selected item reports a keyframe change at curPos.
        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            if (dataList.get(selectedIndex).isFreshKeyframe(curPos)) {
                invalidate();
            }

        }
    }

    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
    }

    public void setBtnKeyframe(EditMenuItem item) {
        btnKeyframe = item;
    }

    public void start(EditDataHandler editDataHandler) {
        // Passes -1 as the selection target, so no item is selected after layout.
        start(editDataHandler, -1, -1);
    }

    /**
     * 初始化集合
     *
     * @param modeNext 需要选中的项
     * @param type     跳转类型 {@link TimeDataInfo}
     */
    public boolean start(EditDataHandler editDataHandler, int modeNext, int type) {
        return start(editDataHandler, modeNext, type, editDataHandler.getEditMode());
    }

    /**
     * 初始化轨道
     *
     * @param modeNext 需要选中的项
     * @param type     根据具体的type查询对应的位置
     * @param mode     模式筛选
     * @return false 层数超出上限
     */
    public boolean start(EditDataHandler editDataHandler, int modeNext, int type, int mode) {
        UiLogger.logLink("onTouchEvent  start " + modeNext);
        if (editDataHandler == null) {
            return false;
        }

        // Recomputed on every layout so the snap distance follows the current zoom.
        CORRECTION_TIME = (int) (ScreenConfig.zoomTime * 1000 / 10);
        editDataHandler.getEditMode();
        selectedIndex = -1;
        // Clears every item's selected flag from the previous layout before the list is replaced.
        setSelect(-1);
        ArrayList<TimeDataInfo> temp = editDataHandler.getTimeData(mode);

        maxLevel = 0;
        // Starts at the player duration minus the handler's defaultIndex; items that end later
        // extend it below.
        maxTime = listener.getDuration() - editDataHandler.defaultIndex();
        dataList.clear();
        if (temp != null) {
            for (int i = 0; i < temp.size(); i++) {
                TimeDataInfo data = temp.get(i);
                data.setBtnKeyframe(btnKeyframe);
                dataList.add(data);
                // Each item may turn modeNext from a hashCode into its own index.
                modeNext = remapSelectedIndex(modeNext, type, i, data);
            }
        }
        // length and level will hold the chosen index and its row top.
        int length = modeNext;
        int level = 0;

        /**
         * 查询操作
         */
        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo timeInfo = getDataAt(i);

            // Items get the current offset and keyframe button again because they may carry state
            // from earlier layouts.
            timeInfo.setStartY(startYOffset);
            timeInfo.setBtnKeyframe(btnKeyframe);

            int left = calculationWidth(timeInfo.getTimelineStart());
            int right = calculationWidth(timeInfo.getTimelineEnd());
            // The loop condition below reads as (type 34 and overlappingAdd) ? overlapsStrict :
            // overlapsAny, and with selectedIndex at -1 every other item's current rect counts.
            // With rows of 100 px, an item at level 1 that overlaps on its row moves to top 200,
            // then 300, until a row is free.
            int top = timeInfo.getLevel() * ScreenConfig.levelHeight;

            // 循环逻辑判定这一层是否有重叠 如果有重叠那么放在下一层
            while (timeInfo.getType() == 34 && overlappingAdd ? overlapsStrict(left, right, top) : overlapsAny(left, right, top)) {
                timeInfo.setLevel(timeInfo.getLevel() + 1);
                top = timeInfo.getLevel() * ScreenConfig.levelHeight;
                // Reaching MAX_LEVEL aborts the whole layout: the item is deleted and start
                // returns false, with later items not laid out.
                if (timeInfo.getLevel() >= MAX_LEVEL) {
                    ToastUtil.showResId(R.string.index_txt_tips26);
                    timeInfo.delete(false);
                    return false;
                }
            }
            // The level found here is also recorded as the real level.
            timeInfo.setRealLevel(timeInfo.getLevel());
            maxTime = Math.max(maxTime, timeInfo.getTimelineEnd());
            timeInfo.setShowRectF(left, top, right, top + ScreenConfig.levelHeight);
            maxLevel = timeInfo.getLevel() > maxLevel ? timeInfo.getLevel() : maxLevel;
            UiLogger.logLink("info.getLevel() " + timeInfo.getLevel() + "mLevel " + maxLevel);

            if (modeNext <= -1) {
                continue;
            }

            // Integer.MAX_VALUE matches every item and so selects the last one; for type codes 32
            // and 33 a plain index match is not used, only the sound id check below.
            if (modeNext == Integer.MAX_VALUE || (i == modeNext && type != 33 && type != 32)) {
                length = i;
                level = top;
            } else if ((type == 33 || type == 32 || type == 34) && timeInfo instanceof TimeDataAudio) {
                //如果父类是背景音乐或者音轨 那么判断一次具体的数据项
                TimeDataAudio audioData = (TimeDataAudio) timeInfo;
                if (audioData.getSoundInfo() != null && modeNext == audioData.getSoundInfo().getId()) {
                    length = i;
                    level = top;
                }
            }
        }

        // The listener hears only when items extend past the player's duration.
        if (maxTime > listener.getDuration() - editDataHandler.defaultIndex()) {
            if (this.listener != null) {
                this.listener.onMaxTime(maxTime);
            }
        }
        if (modeNext > -1 && length != -1 && length < dataList.size()) {
            // A target row below the view first sets an offset that brings it into view; moveLevel
            // then replaces the offset based on its level.
            if (level > getHeight()) {
                verticalMoving = true;
                startYOffset = (level - getHeight() + ScreenConfig.levelHeight);
            }
            selectedIndex = length;

            moveLevel(getDataAt(length).getLevel());
            setSelect(length);
            this.listener.onIndex(length, getDataAt(length).getType());
            moveLevel(getDataAt(selectedIndex).getLevel());
        } else {
            invalidate();
        }

        // Match-cut zones are pixel rects, so they are rebuilt after each layout at the current
        // zoom, before the listener refreshes its own snap points.
        refreshMatchCutData();
        listener.initRefreshMatchCut();
        return true;
    }

    public void setOverlappingAdd(boolean overlappingAdd) {
        this.overlappingAdd = overlappingAdd;
        // Clearing the selection makes the overlap tests, which skip selectedIndex, compare
        // against every item.
        this.selectedIndex = -1;
    }

    public void setEnding() {
        // Extends the timeline by the ending length in ms; the view's width follows at the next
        // measure.
        this.maxTime = maxTime + EditorUtils.secondsToMillis(ScreenConfig.endingDuration);
    }

    public void setMaxTime(int timeline) {
        this.maxTime = timeline;
    }

    public void update(int type) {
        // The parameter named type is used as an index into dataList; out-of-range values are
        // ignored.
        if (type >= dataList.size() || type < 0) {
            return;
        }
        TimeDataInfo timeInfo = dataList.get(type);

        timeInfo.setStartY(startYOffset);

        int left = calculationWidth(timeInfo.getTimelineStart());
        int right = calculationWidth(timeInfo.getTimelineEnd());
        int top = timeInfo.getLevel() * ScreenConfig.levelHeight;

        //循环判定，直至该层不再有重叠位置
        while (overlapsAny(left, right, top)) {
            timeInfo.setLevel(timeInfo.getLevel() + 1);
            top = timeInfo.getLevel() * ScreenConfig.levelHeight;
            // Unlike start, reaching MAX_LEVEL only stops the search and keeps the item at that
            // level.
            if (timeInfo.getLevel() >= MAX_LEVEL) {
                break;
            }
        }
        timeInfo.setRealLevel(timeInfo.getLevel());
        maxTime = Math.max(maxTime, timeInfo.getTimelineEnd());
        maxLevel = timeInfo.getLevel() > maxLevel ? timeInfo.getLevel() : maxLevel;
        timeInfo.setShowRectF(left, top, right, top + ScreenConfig.levelHeight);
        invalidate();
    }

    public TimeDataInfo getCurrentData() {
        // Returns null for no selection, unlike getDataAt, which never returns null by default.
        if (dataList == null || dataList.size() <= 0 || selectedIndex < 0 || selectedIndex >= dataList.size()) {
            return null;
        }
        return getDataAt(Math.min(dataList.size(), Math.max(0, selectedIndex)));
    }

    public final TimeDataInfo getDataAt(int index) {
        return getDataAt(index, false);
    }

    /**
     * @param nullIfMissing 下标越界时返回null，否则返回第一项或占位项
     */
    public final TimeDataInfo getDataAt(int index, boolean nullIfMissing) {
        if (index >= 0 && index < dataList.size()) {
            return dataList.get(index);
        }
        // Callers indexing with a stale selectedIndex get the first item, or on an empty list a
        // fresh sticker placeholder of type 0, so they never see null.
        if (!nullIfMissing) {
            if (dataList.size() > 0) {
                return dataList.get(0);
            }
            TimeDataInfo<StickerInfo> placeholder = new TimeDataSticker(context, new StickerInfo(), 0);
            placeholder.setType(0);
            return placeholder;
        }
        return null;
    }

    public void setStartY() {
        setStartY(0);
    }

    public void setStartY(int startY) {
        this.startYOffset = startY;
        // Every item gets the offset too, since the items draw themselves shifted by it.
        for (TimeDataInfo info : dataList) {
            info.setStartY(this.startYOffset);
        }
    }

    public void setSelect(int pos) {
        if (dataList == null) {
            return;
        }
        selectedIndex = pos;
        // One item, or none for -1, ends up selected; the selected one fetches the keyframe button
        // for its type.
        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo info = dataList.get(i);
            boolean selected = i == selectedIndex;
            info.setSelected(selected);
            if (selected) {
                info.setBtnKeyframe(resolveKeyframeButton(info));
            }
        }
    }

    public final EditMenuItem resolveKeyframeButton(TimeDataInfo info) {
        // Also stores the button in btnKeyframe as a side effect.
        return btnKeyframe = listener.getBtnKeyFrame(info.getType());
    }

    public final boolean trySnapPoint(TimeDataInfo item, int targetStart, int targetEnd) {
        // item is the copy taken before this drag step and data is the live item; a buzz happens
        // only when item was not already within range, so it fires on entering a snap. For a left
        // trim with CORRECTION_TIME 100, a start at 2950 against a target end of 3000 becomes
        // 3000. A long drag keeps its length and tries start-to-start, end-to-end, start-to-end,
        // then end-to-start.
        TimeDataInfo data = getDataAt(selectedIndex);
        int dataTimelineStart = data.getTimelineStart();
        int dataTimelineEnd = data.getTimelineEnd();
        int timeline = item.getTimelineStart();
        int timeline2 = item.getTimelineEnd();
        if (mMoveStatue == MOVE_LEFT) {
            if (Math.abs(dataTimelineStart - targetStart) < CORRECTION_TIME) {
                if (Math.abs(timeline - targetStart) >= CORRECTION_TIME) {
                    vibrate();
                }
                data.setTimelineStart(targetStart);
                data.getShowRectF().left = calculationWidth(data.getTimelineStart());
                return true;
            } else if (Math.abs(dataTimelineStart - targetEnd) < CORRECTION_TIME) {
                if (Math.abs(timeline - targetEnd) >= CORRECTION_TIME) {
                    vibrate();
                }
                data.setTimelineStart(targetEnd);
                data.getShowRectF().left = calculationWidth(data.getTimelineStart());
                return true;
            }
        } else if (mMoveStatue == MOVE_RIGHT) {
            if (Math.abs(dataTimelineEnd - targetEnd) < CORRECTION_TIME) {
                if (Math.abs(timeline2 - targetEnd) >= CORRECTION_TIME) {
                    vibrate();
                }
                data.setTimelineEnd(targetEnd);
                data.getShowRectF().right = calculationWidth(data.getTimelineEnd());
                return true;
            } else if (Math.abs(dataTimelineEnd - targetStart) < CORRECTION_TIME) {
                if (Math.abs(timeline2 - targetStart) >= CORRECTION_TIME) {
                    vibrate();
                }
                data.setTimelineEnd(targetStart);
                data.getShowRectF().right = calculationWidth(data.getTimelineEnd());
                return true;
            }
        } else if (mMoveStatue == MOVE_LONG) {
            if (Math.abs(dataTimelineStart - targetStart) < CORRECTION_TIME) {
                if (Math.abs(timeline - targetStart) >= CORRECTION_TIME) {
                    vibrate();
                }
                int interval = data.getTime();
                data.setTimelineStart(targetStart);
                data.setTimelineEnd(targetStart + interval);
                data.getShowRectF().left = calculationWidth(data.getTimelineStart());
                data.getShowRectF().right = calculationWidth(data.getTimelineEnd());
                return true;
            } else if (Math.abs(dataTimelineEnd - targetEnd) < CORRECTION_TIME) {
                if (Math.abs(timeline2 - targetEnd) >= CORRECTION_TIME) {
                    vibrate();
                }
                data.setTimelineStart(targetEnd - data.getTime());
                data.setTimelineEnd(targetEnd);
                data.getShowRectF().left = calculationWidth(data.getTimelineStart());
                data.getShowRectF().right = calculationWidth(data.getTimelineEnd());
                return true;
            } else if (Math.abs(dataTimelineStart - targetEnd) < CORRECTION_TIME) {
                if (Math.abs(timeline - targetEnd) >= CORRECTION_TIME) {
                    vibrate();
                }
                int interval2 = data.getTime();
                data.setTimelineStart(targetEnd);
                data.setTimelineEnd(targetEnd + interval2);
                data.getShowRectF().left = calculationWidth(data.getTimelineStart());
                data.getShowRectF().right = calculationWidth(data.getTimelineEnd());
                return true;
            } else if (Math.abs(dataTimelineEnd - targetStart) < CORRECTION_TIME) {
                if (Math.abs(timeline2 - targetStart) >= CORRECTION_TIME) {
                    vibrate();
                }
                data.setTimelineStart(targetStart - data.getTime());
                data.setTimelineEnd(targetStart);
                data.getShowRectF().left = calculationWidth(data.getTimelineStart());
                data.getShowRectF().right = calculationWidth(data.getTimelineEnd());
                return true;
            }
        }
        return false;
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            UiLogger.logLink("onTouchEvent MyGestureDetector onDown");
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
            UiLogger.logLink("onTouchEvent MyGestureDetector onShowPress");
            // After the press delay, the handles are hit-tested again from the down position, and
            // the item's rect is saved in trimRect as the restore point for release.
            if (selectedIndex != -1) {
                if (leftHandleRect.contains((int) downX, (int) downY)) {
                    mMoveStatue = MOVE_LEFT;
                } else if (rightHandleRect.contains((int) downX, (int) downY)) {
                    mMoveStatue = MOVE_RIGHT;
                }
                TimeDataInfo info = null;
                if (selectedIndex >= 0 && dataList.size() > selectedIndex) {
                    info = dataList.get(selectedIndex);
                }
                if (info == null) {
                    return;
                }
                trimRect.set(info.getShowRectF());
                if (mMoveStatue == MOVE_NO) {
                    return;
                }
                invalidate();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            UiLogger.logLink("onTouchEvent MyGestureDetector onSingleTapConfirmed");
            int x = (int) e.getX();
            int y = (int) e.getY();
            if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
                // A tap on a keyframe of the selected item wins: the player seeks there, and
                // scrolling by seek / zoom span × itemSize, without the half-screen margin, puts
                // that time where time 0 sits at scroll x 0.
                int seek = dataList.get(selectedIndex).onClickKeyframe(x, y);
                if (seek >= 0) {
                    listener.onSeekTo(seek, false);
                    int left = (int) ((seek * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize));
                    listener.getScroll().smoothScrollTo(left, 0);
                    return true;
                }
            }

            // Handle taps only matter while the slide menu state is LEFT or RIGHT.
            if (slideShow != null && slideShow != EditMenuFragment.SlideShow.NOT) {
                if (leftHandleRect.contains(x, y)) {
                    listener.onClickHnad(EditMenuFragment.SlideShow.LEFT);
                    invalidate();
                    return true;
                } else if (rightHandleRect.contains(x, y)) {
                    listener.onClickHnad(EditMenuFragment.SlideShow.RIGHT);
                    invalidate();
                    return true;
                }
            }
            int oldId = selectedIndex;

            // 主动判断点中某个item
            int i = 0;
            for (; i < dataList.size(); i++) {
                // Adding startYOffset turns the touch y into the content y the item rects use;
                // tapping the selected item deselects it.
                if (dataList.get(i).getShowRectF().contains(x, y + startYOffset)) {
                    if (selectedIndex == i) {
                        setSelect(-1);
                    } else {
                        setSelect(i);
                    }
                    break;
                }
            }
            // A tap that misses every item clears the selection.
            if (selectedIndex != -1 && i == dataList.size()) {
                setSelect(-1);
            }
            // The type sent is the newly selected item's, or after deselection the previously
            // selected item's, or 0 when there was none.
            listener.onIndex(selectedIndex, selectedIndex == -1 ? (oldId >= 0 && oldId < dataList.size()) ? dataList.get(oldId).getType() : 0 : dataList.get(selectedIndex).getType());
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A press that began on a handle stays a trim and never becomes a long drag.
            if (mMoveStatue != MOVE_NO) {
                return;
            }
            // Records whether nothing was selected, so onActionUp can drop the selection again.
            boolean oldTouch = selectedIndex == -1;
            int x = (int) e.getX();
            int y = (int) e.getY();
            // 长按之后判定
            int j = 0;

            for (; j < dataList.size(); j++) {
                if (dataList.get(j).getShowRectF().contains(x, y + startYOffset)) {
                    setSelect(j);
                    break;
                }
            }

            // A long press off every item leaves mMoveStatue at MOVE_NO, so later moves scroll
            // rather than drag.
            if (selectedIndex != -1 && j != dataList.size()) {
                onResolvingRootClick = oldTouch;
                mMoveStatue = MOVE_LONG;
                dataList.get(selectedIndex).setMoveStatue(mMoveStatue);
                trimRect.set(dataList.get(selectedIndex).getShowRectF());
                vibrate();
                invalidate();
            }
        }
    }

    public TimeDataInfo refreshFromSlide(int startTime, int endTime) {
        TimeDataInfo timeDataInfo = getCurrentData();
        if (timeDataInfo == null) {
            return null;
        }

        // Times from the slide menu are cut back against same-row neighbours the same way as a
        // handle drag, and the toast shows when they were changed.
        int[] splitedData = splitTimeline(selectedIndex, startTime, endTime);
        int splitedStartTime = splitedData[0];
        int splitedEndTime = splitedData[1];
        if (splitedStartTime != startTime || splitedEndTime != endTime) {
            ToastUtil.showResId(R.string.index_txt_tips49);
        }
        timeDataInfo.setTimeLine(splitedStartTime, splitedEndTime);

        RectF rectF = timeDataInfo.getShowRectF();
        rectF.left = splitedData[2];
        rectF.right = splitedData[3];
        invalidate();
        // The result goes through the same overlap check and save as a handle drag, and the player
        // keeps its position.
        onTrimMove(timeDataInfo);
        listener.onUp(listener.getCurrentPosition(), timeDataInfo);
        return timeDataInfo;
    }

    /**
     * 根据拖动距离更新选中项的时间和层级
     */
    public final void applyDragChange() {
        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
            return;
        }
        // Set before any change, so release saves even if the values end up unchanged.
        moved = true;
        TimeDataInfo timeInfoOld = getDataAt(selectedIndex);
        // Untouched copy: its old start, end and level are the gesture's bases, and snapTimeline
        // compares against it to decide when to buzz.
        TimeDataInfo timeInfo = timeInfoOld.clone();
        // Finger offset converted to time: moveX 50 px with itemSize 100 and a 1000 ms zoom span
        // gives 500 ms. Every move recomputes from the old times, so moves are absolute rather
        // than incremental.
        int interval = (int) ((moveX / ScreenConfig.itemSize * EditorUtils.secondsToMillis(ScreenConfig.zoomTime)));
        if ((mMoveStatue == MOVE_RIGHT || mMoveStatue == MOVE_LONG) && interval > 0 && timeInfo.isChangeWidth()) {
            // Dragging an item that may grow past the end extends maxTime from its value at down
            // and widens the view.
            if (startMaxTime + interval > maxTime) {
                maxTime = startMaxTime + interval;
                listener.changeWidth(maxTime);
                requestLayout();
                invalidate();
            }
        }

        int start = timeInfo.getOldStart();
        int end = timeInfo.getOldEnd();
        if (timeInfoOld.getOldMaxTime() > 0) {
            timeInfoOld.getOldMaxTime();
        } else {
            // The first drag records the item's original length.
            timeInfoOld.setOldMaxTime(end - start);
        }

        UiLogger.logLink("onTouchEvent mMoveY " + moveY + " mLevelMoveY " + levelOffset);
        // Rows from the vertical offset plus the stored level and steps already taken, clamped to
        // 0 .. MAX_LEVEL, then rounded: with rows of 100 px, moveY 160 and old level 1, the cast
        // gives 2, and 160 % 100 = 60 > 50 adds one, so level 3.
        int level = Math.min(MAX_LEVEL, (int) Math.max(0, moveY / ScreenConfig.levelHeight + (timeInfo.getOldLevel() + levelOffset)));

        int heightOffset = ScreenConfig.levelHeight;
        // 超过半层时进入下一层
        if (moveY % heightOffset > heightOffset / 2f) {
            level ++;
        }

        if (mMoveStatue == MOVE_LEFT) {
            // A left trim keeps at least 100 ms of length, stays within 0 .. player duration, and
            // respects the item's minimum start.
            start = Math.min(start + interval, end - 100);
            int maxTime = listener.getDuration();
            start = Math.max(Math.min(start, maxTime), 0);
            start = clampMin(timeInfo, start);
        } else if (mMoveStatue == MOVE_RIGHT) {
            int maxTime = this.maxTime;
            // A right trim stays within maxTime, keeps at least 100 ms after the start, and
            // respects the item's maximum end.
            end = Math.max(Math.min(end + interval, maxTime), start + 100);
            end = clampMax(timeInfo, end);
        } else if (mMoveStatue == MOVE_LONG) {
            int duration = timeInfoOld.getTime();
            start = Math.max(start + interval, 0);
            end = Math.min(end + interval, maxTime);
            // A long drag that hits either end pins there and keeps its length: old 500–1500 moved
            // by -800 gives start 0 and end 1000.
            if (start <= 0) {
                end = start + duration;
                start = 0;
            } else if (end >= maxTime) {
                start = end - duration;
                end = maxTime;
            }
            // In an edge band, the level-stepping loop starts once, 100 ms later.
            if (edgeTouch && !levelMoving) {
                levelMoving = true;
                handler.removeMessages(32);
                handler.sendEmptyMessageDelayed(32, 100);
            }
        }
        UiLogger.logLink("onTouchEvent level "+ level  + "mStartY " + startYOffset);
        // Keeps the row inside the three visible rows: with startYOffset 200 and rows of 100 px,
        // level is forced into 2..4.
        while (level * ScreenConfig.levelHeight < startYOffset) {
            level ++;
        }

        // 将层限制在可见范围内
        while ((level + 1) * ScreenConfig.levelHeight > startYOffset + ScreenConfig.levelHeight * 3) {
            level --;
        }
        if (timeInfo.getLevel() > level) {
            listener.maxLevel(false);
        }
        timeInfoOld.setLevel(level);
        // Handle drags are cut back against same-row neighbours before the times are written.
        int[] splitedData = splitTimeline(selectedIndex, start, end);
        int splitedStartTime = splitedData[0];
        int splitedEndTime = splitedData[1];
        timeInfoOld.setTimeLine(splitedStartTime, splitedEndTime);
        // A collage's left trim also moves its image by the new left x.
        if (mMoveStatue == MOVE_LEFT && (timeInfo.getType() == 5 || (timeInfo instanceof TimeDataCollage && timeInfo.getType() == 20))) {
            // 调整轨道位置
            ((TimeDataCollage) timeInfoOld).setImageTrimDistance(splitedData[2]);
        }

        timeInfoOld.setShowRectF(splitedData[2], level * ScreenConfig.levelHeight, splitedData[3], (level + 1) * ScreenConfig.levelHeight);
        // Match-cut snapping runs first, then snapTimeline, which may override it.
        checkMatchCut(start, end);
        snapTimeline(timeInfo);
    }

    /**
     * 吸附轨道
     * @param timeInfo 拖动前的数据
     */
    public final void snapTimeline(TimeDataInfo timeInfo) {
        // Snap order: playhead (skipped after auto-scroll), timeline start or end, edges of
        // same-row items, edges of items on other rows, then scene boundaries; the first hit
        // returns.
        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
            return;
        }
        TimeDataInfo oldTimeInfo = getDataAt(selectedIndex);
        int timeline = listener.getCurrentPosition();
        // This local maxTime is the player's duration, not the maxTime field.
        int maxTime = listener.getDuration();
        int start = oldTimeInfo.getTimelineStart();
        int end = oldTimeInfo.getTimelineEnd();
        int timelineStart = timeInfo.getTimelineStart();
        int timelineEnd = timeInfo.getTimelineEnd();
        // 已与播放位置或总时长对齐时不再吸附
        if (timeline == start || timeline == end || maxTime == start || maxTime == end) {
            return;
        }

        TimeDataInfo info = getDataAt(selectedIndex);

        if (mMoveStatue == MOVE_LEFT) {
            // 检测是否和头部映射
            if (Math.abs(timeline - start) < CORRECTION_TIME && !noSnap) {
                if (Math.abs(timeline - timelineStart) > CORRECTION_TIME) {
                    vibrate();
                }
                info.setTimelineStart(timeline);
                info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                return;
            } else if (start < CORRECTION_TIME) {
                if (timelineStart > CORRECTION_TIME) {
                    vibrate();
                }
                info.setTimelineStart(0);
                info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                return;
            }

        } else if (mMoveStatue == MOVE_RIGHT) {

            // 检测是否和尾部映射
            if (Math.abs(timeline - end) < CORRECTION_TIME && !noSnap) {
                if (Math.abs(timeline - timelineEnd) > CORRECTION_TIME) {
                    vibrate();
                }

                info.setTimelineEnd(timeline);
                info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                return;
            } else if (Math.abs(maxTime - end) < CORRECTION_TIME) {
                if (Math.abs(maxTime - timelineEnd) > CORRECTION_TIME) {
                    vibrate();
                }
                info.setTimelineEnd(maxTime);
                info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                return;
            }
        } else if (mMoveStatue == MOVE_LONG) {
            if (!noSnap) {
                // 检测是否和头部映射
                if (Math.abs(timeline - start) < CORRECTION_TIME) {
                    if (Math.abs(timeline - timelineStart) > CORRECTION_TIME) {
                        vibrate();
                    }
                    int interval = info.getTime();
                    info.setTimelineStart(timeline);
                    info.setTimelineEnd(timeline + interval);
                    info.getShowRectF().left = calculationWidth(dataList.get(selectedIndex).getTimelineStart());
                    info.getShowRectF().right = calculationWidth(dataList.get(selectedIndex).getTimelineEnd());
                    return;
                } else if (Math.abs(timeline - end) < CORRECTION_TIME) {
                    // 检测是否和尾部映射
                    if (Math.abs(timeline - timelineEnd) > CORRECTION_TIME) {
                        vibrate();
                    }
                    int interval = info.getTime();
                    info.setTimelineEnd(timeline);
                    info.setTimelineStart(timeline - interval);
                    info.getShowRectF().left = calculationWidth(dataList.get(selectedIndex).getTimelineStart());
                    info.getShowRectF().right = calculationWidth(dataList.get(selectedIndex).getTimelineEnd());
                    return;
                }
            }

            // Near the end, the long-dragged item pins its end to the duration and keeps its
            // length.
            if (Math.abs(maxTime - end) < CORRECTION_TIME) {
                if (Math.abs(maxTime - timelineEnd) > CORRECTION_TIME) {
                    vibrate();
                }
                info.setTimelineStart(maxTime - info.getTime());
                info.setTimelineEnd(maxTime);
                info.getShowRectF().left = calculationWidth(dataList.get(selectedIndex).getTimelineStart());
                info.getShowRectF().right = calculationWidth(dataList.get(selectedIndex).getTimelineEnd());
                return;
            } else if (start < CORRECTION_TIME) {
                if (timelineStart > CORRECTION_TIME) {
                    vibrate();
                }
                int interval = info.getTime();
                info.setTimelineStart(0);
                info.setTimelineEnd(interval);
                info.getShowRectF().left = calculationWidth(dataList.get(selectedIndex).getTimelineStart());
                info.getShowRectF().right = calculationWidth(dataList.get(selectedIndex).getTimelineEnd());
                return;
            }
        }

        // Same-row neighbours: a start meets their end, and an end meets their start.
        for (int j = 0; j < dataList.size(); j++) {
            if (selectedIndex == j) {
                continue;
            }

            TimeDataInfo item = dataList.get(j);
            if (oldTimeInfo.getLevel() != item.getLevel()) {
                continue;
            }

            if (mMoveStatue == MOVE_LEFT) {
                if (Math.abs(start - item.getTimelineEnd()) < CORRECTION_TIME) {
                    if (Math.abs(timelineStart - item.getTimelineEnd()) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    info.setTimelineStart(item.getTimelineEnd());
                    info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                    return;
                }
            } else if (mMoveStatue == MOVE_RIGHT) {
                if (Math.abs(item.getTimelineStart() - end) < CORRECTION_TIME) {
                    if (Math.abs(item.getTimelineStart() - timelineEnd) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    info.setTimelineEnd(item.getTimelineStart());
                    info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                    return;
                }

            } else if (mMoveStatue == MOVE_LONG) {
                if (Math.abs(start - item.getTimelineEnd()) < CORRECTION_TIME) {
                    if (Math.abs(timelineStart - item.getTimelineEnd()) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    int interval = info.getTime();
                    info.setTimelineStart(item.getTimelineEnd());
                    info.setTimelineEnd(item.getTimelineEnd() + interval);
                    info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                    info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                    return;
                } else if (Math.abs(item.getTimelineStart() - end) < CORRECTION_TIME) {
                    // 检测是否和尾部映射
                    if (Math.abs(item.getTimelineStart() - timelineEnd) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    int interval = info.getTime();
                    info.setTimelineStart(item.getTimelineStart() - interval);
                    info.setTimelineEnd(item.getTimelineStart());
                    info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                    info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                    return;
                }

            }
        }
        // Items on other rows snap through trySnapPoint, matching start or end either way.
        for (int j = 0; j < dataList.size(); j++) {
            if (selectedIndex == j) {
                continue;
            }
            TimeDataInfo item = getDataAt(j);
            if (oldTimeInfo.getLevel() == item.getLevel()) {
                continue;
            }
            if (trySnapPoint(timeInfo, item.getTimelineStart(), item.getTimelineEnd())) {
                return;
            }
        }

        // Scene boundaries are cumulative: scenes of 2 and 3 seconds give the ranges 0–2000 and
        // 2000–5000 ms.
        int tmpEnd = 0;
        for (Scene scene : listener.getSceneList()) {
            int tmpStart = tmpEnd;
            tmpEnd = EditorUtils.secondsToMillis(scene.getDuration()) + tmpStart;
            if (trySnapPoint(timeInfo, tmpStart, tmpEnd)) {
                return;
            }
        }
    }

    /**
     * 裁掉与同层其他项重叠的部分
     *
     * @return {开始时间, 结束时间, 左侧坐标, 右侧坐标}
     */
    public final int[] splitTimeline(int selectedIndex, int timelineStart, int timelineEnd) {
        // The parameter shadows the field. For handle drags, each same-row neighbour is tested in
        // pixels: a left edge inside it, or a range crossing its right edge, moves left to that
        // right edge; otherwise a right edge inside it moves right to its left edge. With a
        // neighbour at 540–790 px, a start at 700 px becomes 790 px, 2500 ms in the usual figures,
        // so times come back rounded to pixels.
        int left = calculationWidth(timelineStart);
        int right = calculationWidth(timelineEnd);
        int[] temp = new int[] {timelineStart, timelineEnd, left, right};

        // A long drag is not cut back here; on release, applyTrim handles overlap by changing
        // rows.
        if (mMoveStatue != MOVE_LONG && selectedIndex >= 0 && selectedIndex < dataList.size()) {
            TimeDataInfo oldTimeInfo = getDataAt(selectedIndex);
            for (int i = 0; i < dataList.size(); i ++) {
                if (i == selectedIndex) {
                    continue;
                }
                TimeDataInfo info = getDataAt(i);
                if (info.getLevel() != oldTimeInfo.getLevel()) {
                    continue;
                }

                RectF rectF = info.getShowRectF();
                if ((rectF.right > left && left > rectF.left) || (left < rectF.right && right > rectF.right)) {
                    left = (int) rectF.right;
                    temp[0] = calculationTime(left);
                    temp[2] = left;
                } else if (rectF.left < right && rectF.right > right) {
                    right = (int) rectF.left;
                    temp[1] = calculationTime(right);
                    temp[3] = right;
                }
            }

        }
        return temp;
    }

    public void recycler() {
        // The handler is set to null below, so a second call returns at once.
        if (handler == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (leftHandleBitmap != null) {
            leftHandleBitmap.recycle();
            leftHandleBitmap = null;
            rightHandleBitmap.recycle();
            rightHandleBitmap = null;
        }

        if (durationBgBitmap != null) {
            durationBgBitmap.recycle();
            durationBgBitmap = null;
        }

        dataList.clear();
        CollageThumbLoader.getInstance().setItemCompleteListener(null);
    }

    public final void vibrate() {
        // Throttled to one 60 ms buzz per 800 ms; each buzz also clears autoScrolling, so an edge
        // auto-scroll stops at the next snap. VibrationEffect is used from API 26, the older call
        // below that.
        if (System.currentTimeMillis() - lastVibrateTime < 800L) {
            return;
        }
        lastVibrateTime = System.currentTimeMillis();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            autoScrolling = false;
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(60);
        }
        autoScrolling = false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 判断同一层是否有与给定范围重叠的项
     *
     * @param left 左侧边框
     * @param right 右侧边框
     * @param top 顶侧边框
     * @return
     */
    public final boolean overlapsAny(float left, float right, float top) {
        // Checks the row whose top equals top, skipping the selected item: a neighbour overlaps if
        // it starts in [left, right), ends in (left, right], covers the range or lies inside it.
        // Touching edges do not count, so a neighbour at 540–790 and a range 790–1000 are
        // separate.
        for (int i = 0; i < dataList.size(); i++) {
            if (i == selectedIndex) {
                continue;
            }

            RectF rectF = dataList.get(i).getShowRectF();

            // Rows are compared by exact top, which works because tops are whole multiples of
            // levelHeight.
            if (rectF.top != top) {
                continue;
            }

            boolean color = (rectF.left >= left && rectF.left < right)
                    || (rectF.right > left && rectF.right <= right)
                    || (rectF.left <= left && rectF.right >= right)
                    || (rectF.left > left && rectF.right < right);

            if (color) {
                return true;
            }
        }
        return false;
    }

    public final boolean overlapsStrict(float left, float right, float top) {
        // Used instead of overlapsAny in start and getGotoLevel for type-34 items when
        // overlappingAdd is set; the row and selection filters are the same, and only the edge
        // tests differ.
        for (int i = 0; i < dataList.size(); i++) {
            if (i == selectedIndex) {
                continue;
            }

            RectF rectF = dataList.get(i).getShowRectF();
            if (rectF.top != top) {
                continue;
            }

            boolean color = (rectF.left >= left && rectF.left < right)
                    || (rectF.right > left && (rectF.right < right))
                    || (rectF.left <= left && rectF.right > right)
                    || (rectF.left > left && (rectF.right < right))
                    || (rectF.left > left && (rectF.right > left));

            if (color) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set while a long drag's finger is in the top or bottom quarter-row band; applyDragChange
     * starts level stepping from it.
     */
    public boolean edgeTouch = false;
    public TextPaint tipTextPaint;

    public Context context;
    /**
     * Last time onItemComplete posted a redraw.
     */
    public long lastCompleteTime;

    public void delete() {
        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            // Deleting a type-34 item also reports a record_delete event through AgentEvent.
            if (getDataAt(selectedIndex).getType() == 34) {
                AgentEvent.report("record_delete");
            }
            getDataAt(selectedIndex).delete();
            // setIndex also notifies the listener of the cleared selection.
            setIndex(-1);
        }
    }

    public Bitmap getBitmapRoundRect(int width, int height) {
        // White round rect with 10 px corners on an ARGB_8888 bitmap of the given size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, width, height), 10, 10, paint);
        return bitmap;
    }

    public void setIndex(int index) {
        // Selects, tells the listener and redraws; -1 clears.
        setSelect(index);
        if (this.listener != null) {
            listener.setIndex(index);
        }
        invalidate();
    }

    /**
     * 跳转到指定纵向偏移
     */
    public void goToStartY(int startY) {
        // Unlike setStartY, this does not pass the new offset to the items.
        verticalMoving = true;
        startYOffset = startY;
        invalidate();
    }

    public void moveLevel(int level) {
        // Scrolls so the row sits third from the top: level 5 gives an offset of 3 rows, showing
        // rows 3–5, and levels below 2 give 0.
        if (level < 2) {
            level = 0;
        } else {
            level = level - 2;
        }
        setStartY(level * ScreenConfig.levelHeight);
        invalidate();
    }


    /**
     * 开始时间不小于最短时间
     *
     * @param item  当前轨道
     * @param start 开始
     * @return 当前开始时间
     */
    public final int clampMin(TimeDataInfo item, int start) {
        // A start at or below the item's minimum is raised to it, and edge auto-scroll stops
        // because the limit is reached.
        int min = item.getTimeMin();
        if (min >= start) {
            autoScrolling = false;
            start = min;
        }
        return start;

    }

    /**
     * 结束时间不超过最长时间
     *
     * @param item 当前轨道
     * @param end  结束value
     * @return 可以返回的长度
     */
    public final int clampMax(TimeDataInfo item, int end) {
        int max = item.getTimeMax();
        // A maximum of 0 or less means no limit; otherwise an end at or past it is cut to it, and
        // auto-scroll stops.
        if (max > 0 && max <= end) {
            autoScrolling = false;
            end = max;
        }
        return end;
    }

    /**
     * 获取集合
     *
     * @return
     */
    public ArrayList<TimeDataInfo> getMusicDataInfoList(EditDataHandler editDataHandler) {
        return editDataHandler.getTimeData(4);
    }

    public int getGotoLevel(int startRecordTime, int endRecordTime) {
        // Estimates the row a new recording would take: soundIndex ends as the count of type-34
        // items minus one, and the recording becomes a sound with id 1. selectedIndex stays
        // cleared afterwards, so the overlap tests skip no item.
        int soundIndex = -1;
        selectedIndex = -1;
        int level = 0;

        for (int i = 0; i < dataList.size(); i ++) {
            if (getDataAt(i).getType() == 34) {
                soundIndex ++;
            }
        }

        AudioInfo audioInfo = new AudioInfo(1, "");
        audioInfo.setStartRecordTime(startRecordTime);
        audioInfo.setEndRecordTime(endRecordTime);
        SoundInfo info = new SoundInfo(audioInfo);
        TimeDataAudio data = new TimeDataAudio(context, info, 34, soundIndex);
        // 重置数据查看有没有重叠的问题
        ArrayList<TimeDataInfo> temp = new ArrayList<>();
        // ArrayList.clone is shallow, so the live items' rects and levels are reset and laid out
        // again here, not copies.
        temp.addAll((Collection<TimeDataInfo>) dataList.clone());
        temp.add(data);

        for (int i = 0; i < temp.size(); i++) {
            TimeDataInfo timeDataInfo = temp.get(i);
            timeDataInfo.setShowRectF(new RectF());
        }

        for (int i = 0; i < temp.size(); i++) {
            TimeDataInfo timeDataInfo = temp.get(i);

            // The overlap tests read dataList, so each item, the new recording included, is
            // checked against the live items laid out so far in this pass.
            int left = calculationWidth(timeDataInfo.getTimelineStart());
            int right = calculationWidth(timeDataInfo.getTimelineEnd());
            int lefttop = timeDataInfo.getLevel() * ScreenConfig.levelHeight;

            // 循环逻辑判定这一层是否有重叠 如果有重叠那么放在下一层
            while (timeDataInfo.getType() == 34 && overlappingAdd ? overlapsStrict(left, right, lefttop) : overlapsAny(left, right, lefttop)) {
                timeDataInfo.setLevel(timeDataInfo.getLevel() + 1);
                lefttop = timeDataInfo.getLevel() * ScreenConfig.levelHeight;
                if (timeDataInfo.getLevel() >= MAX_LEVEL) {
                    break;
                }
            }
            timeDataInfo.setRealLevel(timeDataInfo.getLevel());
            temp.get(i).setShowRectF(left, lefttop, right, lefttop + ScreenConfig.levelHeight);

        }
        for (int i = 0; i < temp.size(); i ++) {
            TimeDataInfo info1 = temp.get(i);
            if (info1.getType() == 34) {
                // The first type-34 item with sound id 1 decides the level; the return is its row
                // top in pixels, or 0 if there is none.
                if (((TimeDataAudio) temp.get(i)).getSoundInfo().getId() == 1) {
                    level = info1.getLevel();
                    break;
                }
            }
        }

        return level * ScreenConfig.levelHeight;
    }

    /**
     * 吸附点，以时间字符串去重
     */
    public Map<String, Integer> matchCutMap = new HashMap<>();

    /**
     * 吸附点对应的矩形
     */
    public List<RectF> matchCutRects = new ArrayList<>();

    /**
     * 初始化刷新匹配数据
     */
    public void refreshMatchCutData() {
        // Builds snap points from three sources, keyed by the time's decimal string so equal times
        // collapse into one zone.
        List<Scene> sceneList = listener.getSceneList();
        matchCutMap.clear();
        int accuTime = 0;
        for (int j = 0; j < sceneList.size(); j++) {
            MediaObject mediaObject = sceneList.get(j).firstMediaObject();
            // A scene's first media object supplies its match-cut points through its tag, or
            // through a new VideoOb when it has none.
            VideoOb videoOb = mediaObject.getTag() != null ? (VideoOb)mediaObject.getTag() : new VideoOb(mediaObject);
            ArrayList<Integer> matchCutPoints = videoOb.getMatchCutPoints();
            if (matchCutPoints != null && matchCutPoints.size() > 0) {
                // 减去裁剪起点并加上之前片段的累计时长
                for (int k = 0; k < matchCutPoints.size(); k++) {
                    // Points are relative to the media's own time: with earlier scenes totalling
                    // 4000 ms, a trim start of 1000 ms and a point at 1500 ms, the timeline point
                    // is 1500 − 1000 + 4000 = 4500; points at or before 0 are dropped.
                    int tmp = matchCutPoints.get(k) - EditorUtils.secondsToMillis(mediaObject.getTrimStart()) + accuTime;
                    UiLogger.logLink("############ key tmp = " + tmp);
                    if (tmp > 0) {
                        matchCutMap.put(tmp + "", tmp);
                    }
                }
            }
            accuTime += EditorUtils.secondsToMillis(mediaObject.getDuration());
        }
        //音轨吸附
        for (int i = 0; i < dataList.size(); i ++) {

            TimeDataInfo info = dataList.get(i);
            // Audio points from this view and from the listener's music group are offset by the
            // sound's start.
            if (info.getType() == 34
                    || info.getType() == 33
                    || info.getType() == 32) {
                SoundInfo soundInfo = ((TimeDataAudio)info).getSoundInfo();
                ArrayList<Integer> matchCutPoints = soundInfo.getMatchCutPoints();
                if (matchCutPoints != null && matchCutPoints.size() > 0) {
                    for (int k = 0; k < matchCutPoints.size(); k++) {
                        int tmp = soundInfo.getStart() + matchCutPoints.get(k);
                        matchCutMap.put(tmp + "", tmp);
                    }
                }
            }
        }

        ArrayList<TimeDataInfo> musicGroup = listener.getMusicDataGroupList();
        if (musicGroup == null) {
            return;
        }
        for (int i = 0; i < musicGroup.size(); i ++) {

            TimeDataInfo info = musicGroup.get(i);
            if (info.getType() == 34
                    || info.getType() == 33
                    || info.getType() == 32) {
                SoundInfo soundInfo = ((TimeDataAudio)info).getSoundInfo();
                ArrayList<Integer> matchCutPoints = soundInfo.getMatchCutPoints();
                if (matchCutPoints != null && matchCutPoints.size() > 0) {
                    for (int k = 0; k < matchCutPoints.size(); k++) {
                        int tmp = soundInfo.getStart() + matchCutPoints.get(k);
                        matchCutMap.put(tmp + "", tmp);
                    }
                }
            }
        }
        matchCutRects.clear();
        for (Map.Entry<String, Integer> entry : matchCutMap.entrySet()) {
            UiLogger.logLink("############ key = " + entry.getKey() + ", value = " + entry.getValue());
            // Each zone spans CORRECTION_TIME either side in pixels and is one row high: point
            // 3000 with CORRECTION_TIME 100 and the usual figures spans 830–850 px.
            int left = calculationWidth(entry.getValue() - CORRECTION_TIME);
            int right = calculationWidth(entry.getValue() + CORRECTION_TIME);
            matchCutRects.add(new RectF(left, 0, right, ScreenConfig.levelHeight));
        }
    }

    /**
     * 调整参数进行保存
     */
    public void onTrimMove(TimeDataInfo info) {
        // An item overlapping a same-row item after a handle drag goes back to its stored values
        // and the rect saved at press; otherwise the step is recorded, the change applied and the
        // draft saved.
        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            RectF rectF = info.getShowRectF();
            if (overlapsAny(rectF.left, rectF.right, rectF.top)) {
                info.restore();
                info.setShowRectF(trimRect);
            } else {
                notifySaveStep(info.getType());
                info.apply(false);
                notifySaveDraft(info.getType());
            }
        }
    }

    /**
     * 调整参数进行保存，重叠时先尝试换层
     */
    public final void applyTrim(TimeDataInfo info) {
        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            RectF rectF = info.getShowRectF();
            // On overlap, the item first steps one row in the moveUp direction, then, if that
            // changed nothing and the direction was up, one row down. Any row change scrolls to
            // the new row and re-runs the check there; when no step changes the row, the item is
            // applied where it is.
            if (overlapsAny(rectF.left, rectF.right, rectF.top)) {
                levelMoving = true;

                int level = getDataAt(selectedIndex).getLevel();
                stepLevelDrag();
                if (level == getDataAt(selectedIndex).getLevel() && moveUp) {
                    moveUp = false;
                    stepLevelDrag();
                }
                if (level != getDataAt(selectedIndex).getLevel()) {
                    int newLevel = getDataAt(selectedIndex).getLevel();
                    if (newLevel >= maxLevel + 1) {
                        listener.maxLevel(true);
                    } else {
                        listener.maxLevel(false);
                    }
                    levelMoving = false;
                    moveLevel(newLevel);
                    applyTrim(info);
                    return;
                }
            }
            notifySaveStep(info.getType());
            info.apply(true);
            notifySaveDraft(info.getType());
        }
    }

    /**
     * 拖动到上下边缘时逐层移动选中项
     */
    public final void stepLevelDrag() {
        // Needs levelMoving and a valid selection. Moving down scrolls one row and increments the
        // level up to maxLevel + 1, scrolling back if it would pass that; moving up scrolls one
        // row back while the offset is above 0. The level is then kept inside the three visible
        // rows, the rect moved to it, and a buzz given.
        if (selectedIndex < 0 || selectedIndex >= dataList.size() || !levelMoving) {
            return;
        }

        TimeDataInfo info = getDataAt(selectedIndex);
        int top = info.getLevel();

        if (top >= maxLevel + 1 && !moveUp) {
            return;
        } else if (moveUp) {
            if (startYOffset <= 0) {
                return;
            }
            setStartY(Math.max(0, startYOffset - ScreenConfig.levelHeight));
            levelOffset -=1;
            top --;
            top = Math.max(0, top);
        } else {
            setStartY(startYOffset + ScreenConfig.levelHeight);
            levelOffset += 1;
            top++;
            if (top > maxLevel + 1) {
                top = maxLevel + 1;
                setStartY(startYOffset - ScreenConfig.levelHeight);
            }
        }

        while (top * ScreenConfig.levelHeight < startYOffset) {
            top ++;
        }

        // 将层限制在可见范围内
        while ((top + 1) * ScreenConfig.levelHeight > startYOffset + ScreenConfig.levelHeight * 3) {
            top --;
        }
        info.setLevel(top);
        RectF rectF = info.getShowRectF();
        info.setShowRectF(rectF.left, top * ScreenConfig.levelHeight, rectF.right, (top + 1) * ScreenConfig.levelHeight);

        vibrate();
        invalidate();
    }

    private void redraw() {
        // Target of the redraw posted by onItemComplete.
        invalidate();
    }

    public void setSelectId(int selectId) {
        // Selects the first item with the given id, notifies the listener and scrolls to its row;
        // with no match, the selection is cleared and the listener gets -1 with type 0.
        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo aVideoData = getDataAt(i);
            if (aVideoData.getId() == selectId) {
                setSelect(i);
                listener.onIndex(selectedIndex, dataList.get(selectedIndex).getType());
                moveLevel(getDataAt(selectedIndex).getLevel());
                return;
            }
        }
        setSelect(-1);
        listener.onIndex(-1, 0);
        invalidate();
    }

    /**
     * 选中最后一个指定类型的项
     */
    public void setSelectLastItem(int type) {
        // Sets selectedIndex directly, so the items' selected flags are not updated; with no item
        // of the type it becomes -1, and the listener is not called.
        if (dataList.size() > 0) {
            int index = dataList.size() - 1;
            for (; index >= 0; index--) {
                if (getDataAt(index).getType() == type) {
                    break;
                }
            }
            selectedIndex = index;
            if (index >= 0) {
                listener.onIndex(index, dataList.get(index).getType());
                invalidate();
            }
        }
    }

    /**
     * 设置布局
     *
     * @param dataInfo 数值
     * @param type     下标
     */
    public void setDataItem(TimeDataInfo dataInfo, int type) {
        // Sticker, word, effect and collage items are matched by hashCode and class name wherever
        // they sit, while other items replace the entry at index type. The new item takes over the
        // old one's rect, selection, keyframe button and listener, so it draws in the same place.
        if (dataInfo instanceof TimeDataSticker || dataInfo instanceof TimeDataWord || dataInfo instanceof TimeDataEffect || dataInfo instanceof TimeDataCollage) {
            for (int j = 0; j < dataList.size(); j++) {
                TimeDataInfo oldDataInfo = dataList.get(j);
                if (dataInfo.hashCode() == oldDataInfo.hashCode() && dataInfo.getClass().getName().equals(oldDataInfo.getClass().getName())) {

                    dataInfo.setShowRectF(oldDataInfo.getShowRectF());
                    dataInfo.setStartY(startYOffset);
                    dataInfo.setBtnKeyframe(oldDataInfo.getBtnKeyframe());
                    dataInfo.setSelected(oldDataInfo.isSelected());
                    dataInfo.setListener(oldDataInfo.getListener());
                    dataList.set(j, dataInfo);
                    invalidate();
                    break;
                }
            }
        } else {
            if (type < dataList.size() && type >= 0) {
                TimeDataInfo oldDataInfo = dataList.get(type);
                dataInfo.setShowRectF(oldDataInfo.getShowRectF());
                dataInfo.setStartY(startYOffset);
                dataInfo.setSelected(oldDataInfo.isSelected());
                dataInfo.setBtnKeyframe(oldDataInfo.getBtnKeyframe());
                dataInfo.setListener(oldDataInfo.getListener());
                dataList.set(type, dataInfo);
                invalidate();
            }
        }
    }

    /**
     * 按 hashCode 找到需要选中项的下标，未找到时原样返回
     */
    public final int remapSelectedIndex(int type, int goToType, int index, TimeDataInfo dataInfo) {
        // type carries a hashCode and becomes index when this item's data matches. If several items
        // match across calls, the last one wins.
        if ((goToType == 20 || goToType == 6 || goToType == 5)) {

            if (dataInfo instanceof TimeDataEffect && ((TimeDataEffect) dataInfo).getEffectInfo().hashCode() == type) {
                type = index;
            }

            if (dataInfo instanceof TimeDataCollage) {
                int hashCode = ((TimeDataCollage) dataInfo).getCollageInfo().hashCode();
                UiLogger.logLink("onTouchEvent  hashCode " + hashCode);
                if (hashCode == type) {
                    type = index;
                }
            }

            if (dataInfo instanceof TimeDataMOInfo) {
                int hashCode = ((TimeDataMOInfo) dataInfo).getData().hashCode();
                UiLogger.logLink("onTouchEvent  hashCode " + hashCode);
                if (hashCode == type) {
                    type = index;
                }
            }
        } else if ((goToType == 3 || goToType == 30 || goToType == 31 || goToType == 12)) {
            if (dataInfo instanceof TimeDataWord && ((TimeDataWord) dataInfo).getWordInfo().hashCode() == type) {
                type = index;
            }
            if (dataInfo instanceof TimeDataSticker && ((TimeDataSticker) dataInfo).getStickerInfo().hashCode() == type) {
                type = index;
            }

            if (dataInfo instanceof TimeDataGraffiti && ((TimeDataGraffiti) dataInfo).getData().hashCode() == type) {
                type = index;
            }
        } else if (goToType == 7) {
            if (dataInfo instanceof TimeDataFilter) {
                int hashCode = ((TimeDataFilter) dataInfo).getFilterInfo().hashCode();
                if (hashCode == type) {
                    type = index;
                }
            }
        } else if (goToType == 32 || goToType == 33 || goToType == 34) {
            //如果父类是背景音乐或者音轨 那么判断一次具体的数据项
            if (dataInfo instanceof TimeDataAudio) {
                // Here the sound info's hashCode is compared, while start's later pass compares
                // modeNext with the sound id instead.
                int audioInfo = ((TimeDataAudio) dataInfo).getSoundInfo().hashCode();
                if (audioInfo == type) {
                    type = index;
                }
            }
        } else if (goToType == 9) {
            if (dataInfo instanceof TimeDataMOInfo) {
                int hashCode = ((TimeDataMOInfo) dataInfo).getData().hashCode();
                UiLogger.logLink("onTouchEvent  hashCode " + hashCode);
                if (hashCode == type) {
                    type = index;
                }
            }
        }
        return type;
    }

    /**
     * 保存草稿
     *
     * @param timeDataType
     */
    public final void notifySaveDraft(int timeDataType) {
        if (listener != null) {
            listener.saveDraft(timeDataType);
        }
    }

    /**
     * 计算文本的标准高度(四线格)
     */
    public final float fontHeight(Paint paint) {
        // descent minus ascent: ascent -9.3 and descent 2.4 give 11.7 px.
        if (paint == null) {
            return 0;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * 保存操作步骤
     */
    public final void notifySaveStep(int timeDataType) {
        if (listener != null) {
            listener.saveStep(timeDataType);
        }
    }

    @Override
    public void onItemComplete() {
        // Redraws at most once per 800 ms; post runs the redraw on the view's UI thread whichever
        // thread the loader calls from.
        if (System.currentTimeMillis() - lastCompleteTime < 800L) {
            return;
        }
        post(this::redraw);
        lastCompleteTime = System.currentTimeMillis();
    }
}
