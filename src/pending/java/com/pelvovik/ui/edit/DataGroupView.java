/*
 * Shows a scrollable, multi-row timeline of edit items, each a TimeDataInfo with a time range and
 * a level. The user can select items, trim them by dragging side handles, and long-press to move
 * them in time and across levels. calculationWidth and xToTime map times to x, placing time 0 half
 * a screen from the left; each level is a row of Config.rowHeight, drawn shifted up by startY.
 * onTouchEvent passes touches to the GestureDetector and the onAction methods, which set
 * mMoveStatue; applyDrag clamps, de-overlaps and snaps the selected item, and onActionUp commits
 * or reverts it. A Handler repeats edge auto-scroll and level steps, and start, with a listener
 * set, must run first to load and lay out the items.
 */
package com.pelvovik.ui.edit;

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
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.EditMenuFragment;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataAudio;
import com.pelvovik.model.timedata.TimeDataCollage;
import com.pelvovik.model.timedata.TimeDataEffect;
import com.pelvovik.model.timedata.TimeDataFilter;
import com.pelvovik.model.timedata.TimeDataGraffiti;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataMOInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.model.timedata.TimeDataWord;
import com.pelvovik.ui.widgets.EditMenuItem;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import lib.base.util.DensityUtils;
import lib.base.util.Logger;
import lib.common.app.util.BitmapFileUtils;
import lib.common.app.util.ToastUtil;
import lib.edit.module.handler.KeyframeHelper;
import lib.edit.module.handler.ParamHandler;
import lib.edit.util.Config;
import lib.edit.util.ItemCompleteManager;
import lib.edit.util.TimeUtils;
import lib.edit.widget.task.ItemCompleteRunnable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the shared ItemCompleteManager in init, so onItemComplete reaches
 * whichever instance was initialised last until recycler clears it.
 */
public class DataGroupView extends View implements ItemCompleteManager.OnItemCompleteListener {
    /**
     * Snap tolerance in milliseconds used by every snap and match-cut test. It is static, so all
     * instances share it, and start() overwrites it with a tenth of Config.itemDuration in ms: an
     * itemDuration of 1 gives 100.
     */
    public static int CORRECTION_TIME = 100;
    /**
     * Half of KeyframeHelper.keyframeSize, assigned in init; being static, the last instance
     * initialised sets it for all.
     */
    public static int KEYFRAME_RANGE;
    public static final int MAX_COLLAGE_LEVEL = 6;
    /**
     * Upper bound on levels: applyDrag caps a dragged level at it, and start, update and
     * getGotoLevel stop raising a colliding item's level once it reaches it.
     */
    public static final int MAX_LEVEL = 20;
    /**
     * Values of mMoveStatue: no drag, left handle, right handle, or a long-press move of the whole
     * item.
     */
    public static final int MOVE_LEFT = 1;
    public static final int MOVE_LONG = 3;
    public static final int MOVE_NO = 0;
    public static final int MOVE_RIGHT = 2;
    public static final int TIME_PADDING = 20;

    /**
     * Items shown, in the order the handler returned them; selectedIndex, the onIndex callbacks
     * and setDataItem positions all index into this list, and start() clears and refills it.
     */
    public ArrayList<TimeDataInfo> dataList = new ArrayList<>();
    public Context context;
    public Paint strokePaint;
    public Paint labelPaint;
    public Paint fillPaint;
    public Paint timeTextPaint;
    public TextPaint textPaint;
    /**
     * Touch-down position in view coordinates; the handle hit tests compare it with the handle
     * rects, which are already shifted up by startY.
     */
    public float downX, downY;

    public boolean canMove = true;
    public GestureDetector gestureDetector;
    /**
     * Screen-space hit areas of the trim handles, rewritten by every drawSelection and zeroed
     * whenever no handles are drawn, so the hit tests in onActionDown and onShowPress then fail.
     */
    public RectF leftHandleRect = new RectF();
    public RectF rightHandleRect = new RectF();
    public Bitmap leftHandleBitmap, rightHandleBitmap;
    public Bitmap leftArrowBitmap, rightArrowBitmap;
    public Bitmap durationBgBitmap;
    /**
     * Erased with DST_OUT at the end of drawSelection; init sets only its right edge, and
     * drawSelection resets right to the view width before each use.
     */
    public RectF clipRect = new RectF();
    public Xfermode dstOutXfermode;

    /**
     * Selected item's rect in screen space: its content rect shifted up by startY and inset 1 px
     * at the sides and 6 px at top and bottom.
     */
    public RectF moveRect = new RectF();

    /**
     * Copy of the selected item's content rect, taken when a handle press or long press is
     * recognised; onTrimMove puts it back when a trim ends overlapping another item on the same
     * row.
     */
    public RectF trimRect = new RectF();
    public RectF timeTextRect = new RectF();
    /**
     * startY when the finger went down; vertical scrolling adds the finger's upward travel to it.
     */
    public int startYAtDown;

    /**
     * Auto-scroll rate set in onActionMove: from -1 to 0 when the finger is in the left quarter of
     * the screen, from 0 to 1 in the right quarter, and 0 elsewhere.
     */
    public float edgeSpeed;
    public boolean autoScroll;
    /**
     * Horizontal scroll of the host scroll view at touch down; the auto-scroll target is derived
     * from it.
     */
    public int scrollXAtDown;
    /**
     * Current drag mode, one of the MOVE_ constants; reset to MOVE_NO on down and again at the end
     * of onActionUp.
     */
    public int mMoveStatue = MOVE_NO;
    /**
     * Finger travel since down in view pixels; the auto-scroll loop also adds to moveDx so the
     * dragged edge keeps moving while the finger rests.
     */
    public float moveDx;
    public float moveDy;
    /**
     * rawDownX and moveDxRaw measure travel in screen coordinates. Because this view scrolls under
     * the finger, the auto-scroll target scrollXAtDown + moveDx - moveDxRaw counts only the extra
     * movement the loop added.
     */
    public float rawDownX;
    public float moveDxRaw;
    /**
     * Latched once the finger enters the outer sixteenth of the screen on either side; until then
     * edgeSpeed stays 0 even inside the edge quarters.
     */
    public boolean moveBeyondEdge;
    public long pressTime;

    /**
     * Highest occupied level, set by start, update and after each long move. A drag may reach
     * levelLimit + 1, one empty row below the last used, and vertical scrolling stops at
     * (levelLimit - 1) rows.
     */
    public int levelLimit = 0;
    /**
     * Vertical scroll offset in pixels; content rects use y = level * rowHeight and are drawn and
     * hit-tested shifted up by it.
     */
    public int startY = 0;
    /**
     * Holds a time in milliseconds, not pixels: start sets it from the listener's duration,
     * applyDrag compares timeline times with it, and onMeasure converts it to pixels.
     */
    public int totalWidth = 0;
    /**
     * Set by the first applyDrag of a touch; onActionUp commits only when it is true.
     */
    public boolean moved;
    public boolean overlappingAdd = false;
    /**
     * Match-cut times in ms keyed by their decimal string, so equal times from different sources
     * collapse into one entry.
     */
    public Map<String, Integer> matchCutKeys = new HashMap<>();
    /**
     * One band per match-cut time, spanning CORRECTION_TIME on each side in x and the first row in
     * y, rebuilt by refreshMatchCutData.
     */
    public List<RectF> matchCutRects = new ArrayList<>();
    /**
     * Slide menu state of the selected item, refreshed in each drawSelection that draws handles;
     * taps on the handles count only while it is not NOT.
     */
    public EditMenuFragment.SlideShow slideMenuState;
    public OnThumbNailListener listener;

    public float textHeight;
    /**
     * Set once the timeline has been auto-scrolled during the current drag.
     */
    public boolean correcting;
    /**
     * True while a long-press drag is within a quarter row of the top or bottom edge; applyDrag
     * starts the level-step loop from it.
     */
    public boolean edgeHit;
    /**
     * Marks the level-step loop (message 32) as running; commitDrag also sets it so adjustLevel
     * will act.
     */
    public boolean autoMoving;
    /**
     * Direction for adjustLevel: true moves the item and the view one row up, false one row down.
     */
    public boolean scrollUp;
    public EditMenuItem btnKeyframe;
    /**
     * totalWidth at touch down, kept so applyDrag only grows the timeline beyond it and the
     * auto-scroll loop can tell the host when it grew.
     */
    public int widthAtDown;
    /**
     * True when a long press selected an item while nothing was selected, so release clears the
     * selection again.
     */
    public boolean selectAfterMove;
    /**
     * Once set during a touch, later moves keep scrolling vertically even if they turn horizontal.
     */
    public boolean yIntercept;
    public int screenWidth;
    /**
     * Rows the level-step loop moved the item during this drag, positive downward; applyDrag adds
     * it so the level derived from moveDy does not snap back.
     */
    public int levelMoveY;
    public DecimalFormat timeFormat = new DecimalFormat("0.0");
    /**
     * Index into dataList of the selected item, or -1; almost every method range-checks it before
     * use.
     */
    public int selectedIndex = -1;

    /**
     * Drives two loops: message 31 repeats edge auto-scroll and message 32 steps the dragged item
     * between levels. Each pass removes its own pending message before reposting, so at most one
     * of each is queued.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            Logger.e("onTouchEvent handleMessage");
            switch (msg.what) {
                // auto scroll while dragging near the horizontal edges
                case 31:
                    if (autoScroll) {
                        // Each pass moves the drag a further 40 px times edgeSpeed; at edgeSpeed
                        // 0.7 that is 28 px per pass, so the item keeps moving though the finger
                        // is still.
                        moveDx += edgeSpeed * 40;
                        // Stops when the target scroll position would fall left of 0.
                        if (moveDx + scrollXAtDown - moveDxRaw < 0) {
                            return false;
                        }
                        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
                            return false;
                        }
                        // applyDrag may clear autoScroll through clampMin, clampMax or vibrate, so
                        // a snap or a limit ends the loop at the next check.
                        applyDrag();
                        invalidate();
                        if (autoScroll && canMove) {
                            TimeDataInfo dataInfo = getInfo(selectedIndex);
                            // A handle drag goes on only while the item is longer than 100 ms and
                            // its end stays inside the timeline; a long move needs both ends
                            // strictly inside 0 and totalWidth.
                            if (mMoveStatue == MOVE_LEFT) {
                                if (!(dataInfo.getTime() > 100 && dataInfo.getTimelineEnd() > 0)) {
                                    return false;
                                }
                            } else if (mMoveStatue == MOVE_RIGHT) {
                                if (!(dataInfo.getTime() > 100 && dataInfo.getTimelineEnd() < totalWidth)) {
                                    return false;
                                }
                            } else if (mMoveStatue == MOVE_LONG) {
                                if (dataInfo.getTimelineStart() <= 0 || dataInfo.getTimelineEnd() >= totalWidth) {
                                    return false;
                                }
                            }
                            // Marks the drag as auto-scrolled, which turns off playhead snapping
                            // and makes onActionUp report the edge time rather than the playhead.
                            correcting = true;
                            listener.getScroll().appScrollTo((int) (moveDx + scrollXAtDown - moveDxRaw), true);
                            listener.onSeekTo(listener.getScroll().getProgress(), false);
                            // Tells the host when the timeline has grown since touch down.
                            if (widthAtDown != totalWidth) {
                                listener.onFastMove();
                            }
                            // Reposts with no delay, so the loop runs once per looper pass until a
                            // check above returns early.
                            handler.removeMessages(31);
                            handler.sendEmptyMessage(31);
                            return false;
                        }
                        // Reached when applyDrag cleared autoScroll; the loop ends here without
                        // reposting.
                        canMove = true;
                    }
                    break;
                // move the dragged item to another level near the vertical edges
                case 32:
                    if (autoMoving) {
                        // Steps the item one row; once it sits on levelLimit + 1 the host is told
                        // and the loop stops, otherwise it repeats every 800 ms.
                        adjustLevel();
                        if (selectedIndex >= 0 && selectedIndex < dataList.size() && autoMoving) {
                            TimeDataInfo info = getInfo(selectedIndex);
                            if (info.getLevel() >= levelLimit + 1) {
                                listener.maxLevel(true);
                                return false;
                            } else {
                                listener.maxLevel(false);
                            }
                            handler.removeMessages(32);
                            handler.sendEmptyMessageDelayed(32, 800);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    public long lastVibrateTime;
    public long lastItemCompleteTime;

    /**
     * Both constructors run init, which creates the paints, bitmaps and gesture detector that
     * drawing and touch handling need.
     */
    public DataGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DataGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Drops calls within 800 ms of the last accepted one, then posts an ItemCompleteRunnable for
     * this view to the UI queue.
     */
    @Override
    public void onItemComplete() {
        if (System.currentTimeMillis() - lastItemCompleteTime < 800) {
            return;
        }
        post(new ItemCompleteRunnable(this));
        lastItemCompleteTime = System.currentTimeMillis();
    }

    /**
     * Draws the frame and trim handles of the selected item.
     */
    public final void drawSelection(Canvas canvas) {
        // With no valid selection, zeroes the handle rects so touches cannot hit handles drawn in
        // an earlier frame.
        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
            leftHandleRect.set(0, 0, 0, 0);
            rightHandleRect.set(0, 0, 0, 0);
            return;
        }
        TimeDataInfo curInfo = getInfo(selectedIndex);
        RectF selRect = curInfo.getShowRectF();
        // During a long move only a translucent fill covers the item and the handles are zeroed,
        // so they cannot be grabbed in the middle of the move.
        if (mMoveStatue == MOVE_LONG) {
            moveRect.set(
                    selRect.left + 1,
                    selRect.top + 6 - startY,
                    selRect.right - 1,
                    selRect.bottom - 6 - startY
            );
            canvas.drawRoundRect(moveRect, 10, 10, fillPaint);
            leftHandleRect.set(
                    0,
                    0,
                    0,
                    0
            );
            rightHandleRect.set(
                    0,
                    0,
                    0,
                    0
            );
            return;
        }

        moveRect.set(
                selRect.left + 1,
                selRect.top + 6 - startY,
                selRect.right - 1,
                selRect.bottom - 6 - startY
        );
        // The selected item has scrolled fully above the view, so nothing is drawn and the handle
        // rects are cleared.
        if (moveRect.bottom <= 0) {
            leftHandleRect.set(0, 0, 0, 0);
            rightHandleRect.set(0, 0, 0, 0);
            return;
        }
        // From API 24 up, drawing goes into an offscreen layer the width of the parent; the
        // DST_OUT pass at the end then erases only within that layer before restoreToCount
        // composites it.
        int sc = 0;
        if (supportsXfermode()) {
            ViewGroup vg = (ViewGroup) getParent();
            sc = canvas.saveLayer(0, 0, vg.getWidth(), getHeight(),
                    labelPaint, Canvas.ALL_SAVE_FLAG);
        }

        // Corner radius 0 gives a square white stroke around the item.
        canvas.drawRoundRect(moveRect, 0, 0, strokePaint);
        drawDuration(canvas, curInfo.getTime(), selRect);
        // Items that do not draw handles get only the frame and label, with zeroed handle rects.
        if (!curInfo.isDrawHand()) {
            leftHandleRect.set(
                    0,
                    0,
                    0,
                    0
            );

            rightHandleRect.set(
                    0,
                    0,
                    0,
                    0
            );
            if (supportsXfermode()) {
                strokePaint.setXfermode(dstOutXfermode);
                clipRect.right = getWidth();
                canvas.drawRoundRect(clipRect, 10, 10, strokePaint);
                strokePaint.setXfermode(null);
                canvas.restoreToCount(sc);
            }
            return;
        }
        // Fetched on every frame that draws handles; onSingleTapConfirmed later reads it to decide
        // whether taps on the handles count.
        slideMenuState = listener.getSlideMenuState(getCurrentData());
        // Each handle is drawn at 60% of its bitmap's width, outside the item's edge, inset 3 px
        // from the row's top and bottom.
        float left = selRect.left - leftHandleBitmap.getWidth() * 0.6f;
        leftHandleRect.set(
                left,
                selRect.top + 3 - startY,
                selRect.left,
                selRect.bottom - 3 - startY
        );

        // The side named by the slide menu state shows an arrow in place of the plain handle.
        if (slideMenuState == EditMenuFragment.SlideShow.LEFT) {
            canvas.drawBitmap(leftArrowBitmap, null, leftHandleRect, strokePaint);
        } else {
            canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, strokePaint);
        }


        // The right handle starts 1 px inside the item's right edge.
        rightHandleRect.set(
                selRect.right - 1,
                selRect.top + 3 - startY,
                selRect.right - 1 + rightHandleBitmap.getWidth() * 0.6f,
                selRect.bottom - 3 - startY
        );
        if (slideMenuState == EditMenuFragment.SlideShow.RIGHT) {
            canvas.drawBitmap(rightArrowBitmap, null, rightHandleRect, strokePaint);
        } else {
            canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, strokePaint);
        }

        // Clears strokePaint's transfer mode again before restoring, since the same paint draws
        // the frame on the next frame.
        if (supportsXfermode()) {
            this.strokePaint.setXfermode(dstOutXfermode);
            clipRect.right = getWidth();
            canvas.drawRoundRect(clipRect, 10, 10, this.strokePaint);
            strokePaint.setXfermode(null);
            canvas.restoreToCount(sc);
        }
    }

    /**
     * Writes the item's length right-aligned inside it, so 2.5 seconds appears as "2.5s". Nothing
     * is drawn for a missing or zero-width rect, or when the label plus 30 px padding is not
     * narrower than the item.
     */
    public final void drawDuration(Canvas canvas, int time, RectF selRect) {
        if (selRect == null || selRect.width() == 0) {
            return;
        }
        String timeStr = timeFormat.format(TimeUtils.msToSeconds(time)) + "s";
        float width = timeTextPaint.measureText(timeStr);
        // Truncates the measured width, then pads it: a measured 41.7 px becomes 71.
        width = (int) width + 30;
        if (width < selRect.width()) {
            // While dragging, the label rect is clamped to start no further left than the item's
            // left edge.
            if (mMoveStatue != MOVE_NO) {
                timeTextRect.set(
                        selRect.right - width,
                        selRect.bottom - 12 - textHeight,
                        selRect.right,
                        selRect.bottom - 12
                );
                if (timeTextRect.left < selRect.left) {
                    timeTextRect.left = selRect.left;
                    timeTextRect.right = selRect.left + width;
                }
            } else {
                timeTextRect.set(
                        selRect.right - width,
                        selRect.bottom - 12 - textHeight,
                        selRect.right,
                        selRect.bottom - 12
                );
            }
            // Only the rect's horizontal centre is used, since timeTextPaint is centre-aligned;
            // the baseline is set from the item's bottom, shifted by startY.
            canvas.drawText(timeStr, timeTextRect.centerX(), selRect.bottom - 6 - startY - textHeight / 2, timeTextPaint);
        }
    }

    /**
     * Returns the full line height, descent minus the negative ascent, or 0 for a null paint.
     */
    public final float textHeightOf(Paint paint) {
        if (paint == null) {
            return 0;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /**
     * Asks the host for the keyframe button that matches the item's type and caches it in
     * btnKeyframe.
     */
    public final EditMenuItem updateBtnKeyframe(TimeDataInfo info) {
        int type = info.getType();
        btnKeyframe = listener.getBtnKeyFrame(type);
        return btnKeyframe;
    }

    public final TimeDataInfo getInfo(int index) {
        return getInfo(index, false);
    }

    /**
     * Returns null only when allowNull is true. Otherwise an out-of-range index falls back to the
     * first item, or to a new type-0 sticker when the list is empty, so a caller writing through a
     * bad index changes item 0 or a throwaway object.
     */
    public final TimeDataInfo getInfo(int index, boolean allowNull) {
        TimeDataInfo curInfo = null;
        if (index >= 0 && index < dataList.size()) {
            curInfo = dataList.get(index);
        } else if (!allowNull) {
            if (dataList.size() > 0) {
                curInfo = dataList.get(0);
            } else {
                curInfo = new TimeDataSticker(context, new StickerInfo(), 0);
                curInfo.setType(0);
            }
        }
        return curInfo;
    }

    public final void init(Context context) {
        this.context = context;
        DensityUtils.dp2px(15.0F);
        DisplayMetrics metrics = CoreUtils.getMetrics();
        // Screen width sets the half-screen time offset and the edge zones for auto-scroll.
        screenWidth = metrics.widthPixels;
        dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStrokeWidth(6);
        this.strokePaint.setColor(ContextCompat.getColor(context, R.color.white));
        this.strokePaint.setStyle(Paint.Style.STROKE);

        // Only the right edge is set here; top and bottom stay 0.
        clipRect.set(0, 0, CoreUtils.dip2px(context, 80), 0);
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(ContextCompat.getColor(context, R.color.transparent_black_20));
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.labelPaint = new Paint();
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint.setTextSize(CoreUtils.dip2px(context, 10));

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(CoreUtils.dip2px(this.context, 10));

        timeTextPaint = new Paint();
        timeTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTextSize(CoreUtils.dip2px(context, 10));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        // Must come after the text size is set, because the height is measured from the paint.
        textHeight = textHeightOf(timeTextPaint);

        // mutate() gives this drawable its own state, so tinting it white leaves other users of
        // the same resource unchanged; the same pattern repeats for the other three handle images.
        Drawable leftHand = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_lift_1));
        leftHand.mutate();
        DrawableCompat.setTint(leftHand, ContextCompat.getColor(getContext(), R.color.white));
        leftHandleBitmap = BitmapFileUtils.drawableToBitmap(leftHand);

        Drawable rightHand = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_right_2));
        rightHand.mutate();
        DrawableCompat.setTint(rightHand, ContextCompat.getColor(getContext(), R.color.white));
        rightHandleBitmap = BitmapFileUtils.drawableToBitmap(rightHand);

        Drawable leftArrow = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_lift_arrow_1));
        leftArrow.mutate();
        DrawableCompat.setTint(leftArrow, ContextCompat.getColor(getContext(), R.color.white));
        leftArrowBitmap = BitmapFileUtils.drawableToBitmap(leftArrow);

        Drawable rightArrow = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_right_arrow_2));
        rightArrow.mutate();
        DrawableCompat.setTint(rightArrow, ContextCompat.getColor(getContext(), R.color.white));
        rightArrowBitmap = BitmapFileUtils.drawableToBitmap(rightArrow);

        durationBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_duration_bg_white);

        // A static value computed per instance, so the last view to run init sets it.
        KEYFRAME_RANGE = KeyframeHelper.keyframeSize / 2;

        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());

        // Registers as the shared manager's single listener; recycler() unregisters by setting
        // null.
        ItemCompleteManager.getInstance().setListener(this);
    }


    /**
     * True from API 24 up; below that drawSelection skips the offscreen layer and the erase pass.
     */
    public final boolean supportsXfermode() {
        return Build.VERSION.SDK_INT > 23;
    }


    /**
     * Limits the given range so that it does not overlap the other items on the same level.
     *
     * @return [start, end, startX, endX]
     */
    public final int[] computeTrimRange(int indexAtLayer, int trimStart, int trimEnd) {
        int starTime = trimStart;
        int endTime = trimEnd;
        // Works in x positions, so the result is clipped to pixels and converted back to times
        // with xToTime.
        int start = calculationWidth(trimStart);
        int end = calculationWidth(trimEnd);
        int[] ret = {starTime, endTime, start, end};

        // Long moves are returned unchanged; overlap for them is settled on release by commitDrag,
        // which changes level.
        if (mMoveStatue == MOVE_LONG) {
            return ret;
        }

        if (indexAtLayer < 0 || indexAtLayer >= dataList.size()) {
            return ret;
        }
        TimeDataInfo info = getInfo(indexAtLayer);
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            if (i == indexAtLayer) {
                continue;
            }
            TimeDataInfo nextInfo = getInfo(i);
            int nextLevel = nextInfo.getLevel();
            if (nextLevel != info.getLevel()) {
                continue;
            }
            RectF rect = nextInfo.getShowRectF();
            // If start falls inside another item, or the range spans that item's right edge, start
            // is pushed to that item's right. With a neighbour at x 600 to 800 and a range of 700
            // to 900, start becomes 800.
            if ((rect.right > start && start > rect.left)
                    || (start < rect.right && end > rect.right)) {
                start = (int) rect.right;
                ret[0] = xToTime(start);
                ret[2] = start;
                continue;
            }
            // If only the end falls inside another item, the end is pulled back to that item's
            // left edge.
            if ((rect.left < end && rect.right > end)) {
                end = (int) rect.left;
                ret[1] = xToTime(end);
                ret[3] = end;
            }
        }
        return ret;
    }

    public ArrayList<TimeDataInfo> getDataInfoList() {
        return dataList;
    }

    private void invalidateView() {
        invalidate();
    }

    public void refresh() {
        invalidateView();
    }


    /**
     * Inverse of calculationWidth, clamped at 0. With D = secondsToMs(Config.itemDuration) = 1000,
     * itemWidth 100 and screenWidth 1080, x 790 gives (790 - 540) / 100 * 1000 = 2500; any x left
     * of 540 gives 0.
     */
    public final int xToTime(float x) {
        return (int) Math.max(0, (float) ((x - screenWidth / 2.0f)) / Config.itemWidth * TimeUtils.secondsToMs(Config.itemDuration));
    }


    /**
     * Snaps the selected item to a match-cut band that contains the dragged edge, vibrates, and
     * returns true. Bands span CORRECTION_TIME on each side of a cut, so setting start to the
     * band's left time plus CORRECTION_TIME lands on the cut: a cut at 4000 with tolerance 100
     * sets start near 4000.
     */
    public boolean checkMatchCut(int startTime, int endTime) {
        int start = calculationWidth(startTime);
        int end = calculationWidth(endTime);
        TimeDataInfo info = getInfo(selectedIndex);
        boolean caught = false;
        for (RectF rect : matchCutRects) {
            if (mMoveStatue == MOVE_LEFT) {
                // y 1 lies within the bands' first-row height, so the test in effect checks only
                // x.
                if (rect.contains(start, 1)) {
                    vibrate();
                    info.setTimelineStart(xToTime(rect.left) + CORRECTION_TIME);
                    info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                    caught = true;
                    break;
                }
            } else if (mMoveStatue == MOVE_RIGHT) {
                if (rect.contains(end, 1)) {
                    vibrate();
                    info.setTimelineEnd(xToTime(rect.right) - CORRECTION_TIME);
                    info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                    caught = true;
                    break;
                }
            } else if (mMoveStatue == MOVE_LONG && !correcting) {
                if ((rect.contains(start, 1))) {
                    vibrate();
                    int time = info.getTime();
                    info.setTimelineStart(xToTime(rect.left) + CORRECTION_TIME);
                    info.setTimelineEnd(info.getTimelineStart() + time);
                    info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                    info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                    caught = true;
                    break;
                } else if (rect.contains(end, 1)) {
                    vibrate();
                    int time = info.getTime();
                    info.setTimelineEnd(xToTime(rect.right) - CORRECTION_TIME);
                    info.setTimelineStart(info.getTimelineEnd() - time);
                    info.getShowRectF().left = calculationWidth(info.getTimelineStart());
                    info.getShowRectF().right = calculationWidth(info.getTimelineEnd());
                    caught = true;
                }
            }
        }

        return caught;
    }

    /**
     * Raises value to the item's minimum when value is at or below it, and stops auto-scroll
     * because the edge cannot move further.
     */
    public final int clampMin(TimeDataInfo info, int value) {
        int timeMin = info.getTimeMin();
        if (timeMin >= value) {
            value = timeMin;
            autoScroll = false;
        }
        return value;
    }

    /**
     * A maximum of 0 or less means no upper limit; otherwise value is capped and auto-scroll
     * stops.
     */
    public final int clampMax(TimeDataInfo info, int value) {
        int timeMax = info.getTimeMax();
        if (timeMax > 0 && timeMax <= value) {
            value = timeMax;
            autoScroll = false;
        }
        return value;
    }

    /**
     * Maps a time to a content x. With D = 1000, itemWidth 100 and screenWidth 1080, 2500 ms gives
     * 250 + 540 = 790, so time 0 sits half a screen from the left.
     */
    public int calculationWidth(int time) {
        int width = (int) ((time * 1.0f / TimeUtils.secondsToMs(Config.itemDuration)) * Config.itemWidth);
        return width + screenWidth / 2;
    }

    /**
     * Moves the selected item and startY together by one row, upward when scrollUp is set and
     * downward otherwise, then keeps the item inside the visible rows, vibrates and redraws. It
     * does nothing unless autoMoving is set.
     */
    public final void adjustLevel() {
        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
            return;
        }
        if (!autoMoving) {
            return;
        }
        TimeDataInfo info = getInfo(selectedIndex);
        int level = info.getLevel();
        // Going down is allowed only while the item is above levelLimit + 1; going up is always
        // tried.
        if (level < levelLimit + 1 || scrollUp) {
            if (scrollUp) {
                // Already at the top, so nothing changes.
                if (startY <= 0) {
                    return;
                }
                startY = Math.max(0, startY - Config.rowHeight);
                levelMoveY--;
                level--;
                level = Math.max(0, level);
            } else {
                startY += Config.rowHeight;
                levelMoveY++;
                level++;
                // Going past levelLimit + 1 is undone, and so is the scroll step.
                if (level > levelLimit + 1) {
                    level = levelLimit + 1;
                    startY -= Config.rowHeight;
                }
            }
            // Keeps the level within the three rows starting at startY: with rowHeight 60 and
            // startY 120, level 1 rises to 2 and level 5 drops to 4.
            while ((level * Config.rowHeight) < startY) {
                level++;
            }
            while (((level + 1) * Config.rowHeight) > (startY + Config.rowHeight * 3)) {
                level--;
            }
            info.setLevel(level);
            RectF rectF = info.getShowRectF();
            info.setShowRectF(rectF.left, level * Config.rowHeight, rectF.right, (level + 1) * Config.rowHeight);
            vibrate();
            invalidate();
        }
    }

    /**
     * Selects the item, tells the host, and redraws; -1 clears the selection.
     */
    public void setIndex(int index) {
        setSelect(index);
        if (listener != null) {
            listener.setIndex(index);
        }
        invalidate();
    }

    /**
     * Host callbacks. onTouchEvent ignores touches until a listener is set, but start,
     * drawSelection and the drag code call it without a null check.
     */
    public interface OnThumbNailListener {
        void onSeekTo(int from, boolean updateTime);

        void onMoveY(int y);

        void onUp(int startTime, TimeDataInfo info);

        /**
         * index is the selected position or -1; what is the type of the new selection, or of the
         * one just cleared.
         */
        void onIndex(int index, int what, boolean timeChange);

        void changeWidth(int with);

        void initRefreshMatchCut();

        /**
         * Told true when the dragged item reaches the lowest allowed level, and false otherwise.
         */
        void maxLevel(boolean grater);

        ArrayList<TimeDataInfo> getMusicDataGroupList();

        int getCurrentPosition();

        int getDuration();

        void onMaxTime(int with);

        void saveDraft(int type);

        void saveStep(int type);

        EditMenuItem getBtnKeyFrame(int type);

        void onDown(TimeDataInfo info);

        void onChangeLevel();

        void onFastMove();

        ThumbHorizontalScrollView getScroll();

        void reSetFontPreview();

        EditMenuFragment.SlideShow getSlideMenuState(TimeDataInfo data);

        void onClickHnad(EditMenuFragment.SlideShow handType);

        void setIndex(int index);

        List<Scene> getSceneList();
    }

    /**
     * Extends the timeline by the ending duration in ms; start subtracts the handler's ending
     * duration from the base width.
     */
    public void setEnding() {
        totalWidth += TimeUtils.secondsToMs(Config.endingDuration);
    }

    /**
     * Deletes the selected item through its own delete(), reporting an AgentEvent first for type
     * 34, then clears the selection.
     */
    public void delete() {
        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
            return;
        }
        TimeDataInfo info = getInfo(selectedIndex);
        if (info.getType() == 34) {
            AgentEvent.report("record_delete");
        }
        info.delete();
        setIndex(-1);
    }

    /**
     * Settles a long move on release. If the item overlaps another on its row, it is stepped one
     * level in the last scroll direction, or downward when going up changes nothing, and the
     * method recurses until the row is free or no step is possible. It then records an undo step,
     * applies the item, tells the host, and saves the draft.
     */
    public final void commitDrag(TimeDataInfo info) {
        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
            return;
        }
        RectF rectF = info.getShowRectF();
        if (overlapsAny(rectF.left, rectF.right, rectF.top)) {
            autoMoving = true;
            int oldLevel = getInfo(selectedIndex).getLevel();
            adjustLevel();
            int newLevel = getInfo(selectedIndex).getLevel();
            // Going up found no change, so the other direction is tried once.
            if (oldLevel == newLevel && scrollUp) {
                scrollUp = false;
                adjustLevel();
            }
            newLevel = getInfo(selectedIndex).getLevel();
            if (oldLevel != newLevel) {
                newLevel = getInfo(selectedIndex).getLevel();
                if (newLevel >= levelLimit + 1) {
                    listener.maxLevel(true);
                } else {
                    listener.maxLevel(false);
                }
                autoMoving = false;
                // Scrolls so the new level is visible before checking for overlap again.
                scrollToLevel(newLevel);
                commitDrag(info);
                return;
            }
        }
        // The undo step is recorded before apply and the draft saved after, with apply(true)
        // marking a move as opposed to onTrimMove's apply(false).
        saveStep2(info.getType());
        info.apply(true);
        listener.onChangeLevel();
        saveDraft2(info.getType());
    }

    /**
     * Settles a handle drag: an overlap on the row restores the item's saved state and the rect
     * copied at press time; otherwise the trim is recorded, applied and saved like commitDrag.
     */
    public void onTrimMove(TimeDataInfo info) {
        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
            return;
        }
        RectF rectF = info.getShowRectF();
        if (overlapsAny(rectF.left, rectF.right, rectF.top)) {
            info.restore();
            info.setShowRectF(trimRect);
        } else {
            saveStep2(info.getType());
            info.apply(false);
            saveDraft2(info.getType());
        }
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            Logger.e("onTouchEvent MyGestureDetector onDown");
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
            Logger.e("onTouchEvent MyGestureDetector onShowPress");
            if (selectedIndex == -1) {
                return;
            }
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

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.e("onTouchEvent MyGestureDetector onSingleTapConfirmed");
            int x = (int) e.getX();
            int y = (int) e.getY();
            int time;
            if (selectedIndex >= 0
                    && selectedIndex < dataList.size() && (time = dataList.get(selectedIndex).onClickKeyframe(x, y)) >= 0) {
                listener.onSeekTo(time, false);
                int startX = (int) (time * 1.0f / TimeUtils.secondsToMs(Config.itemDuration) * Config.itemWidth);
                listener.getScroll().smoothScrollTo(startX, 0);
                return true;
            }

            // Handle taps count only while the slide menu shows a side, and they go to the host as
            // a left or right click.
            if (slideMenuState != null && slideMenuState != EditMenuFragment.SlideShow.NOT) {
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
            int oldIndex = selectedIndex;
            int size = dataList.size();
            int i = 0;
            for (; i < size; i++) {
                TimeDataInfo info = dataList.get(i);
                RectF rect = info.getShowRectF();
                // startY is added so the screen-space tap is tested against content rects; tapping
                // the selected item deselects it.
                if (rect.contains(x, startY + y)) {
                    if (selectedIndex == i) {
                        setSelect(-1);
                    } else {
                        setSelect(i);
                    }
                    break;
                }
            }

            // The loop ran off the end, so the tap hit empty space and clears the selection.
            if (selectedIndex != -1 && i == dataList.size()) {
                setSelect(-1);
            }

            // Sends the new selection's type, or the cleared item's type when nothing is now
            // selected, or 0 when that index is gone.
            listener.onIndex(selectedIndex,
                    selectedIndex == -1 ? (oldIndex >= 0 && oldIndex < dataList.size() ?
                            dataList.get(oldIndex).getType() : 0) :
                            dataList.get(selectedIndex).getType(), false);

            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A press that began on a handle stays a trim drag.
            if (mMoveStatue != MOVE_NO) {
                return;
            }
            boolean fromNoSelect = (selectedIndex == -1);
            int size = dataList.size();
            int x = (int) e.getX();
            int y = (int) e.getY();
            int i = 0;
            for (; i < size; i++) {
                TimeDataInfo info = dataList.get(i);
                RectF rect = info.getShowRectF();
                // Selects the item under the finger, in content coordinates, whether or not it was
                // selected before.
                if (rect.contains(x, startY + y)) {
                    setSelect(i);
                    break;
                }
            }

            if (selectedIndex == -1 || i == size) {
                return;
            }
            selectAfterMove = fromNoSelect;

            // Starting the long move marks the item, copies its rect for reference, and vibrates
            // as feedback.
            mMoveStatue = MOVE_LONG;
            dataList.get(selectedIndex).setMoveStatue(mMoveStatue);
            trimRect.set(dataList.get(selectedIndex).getShowRectF());
            vibrate();
            invalidate();

        }
    }

    /**
     * Resets all per-touch drag state and records where the touch began. A press on a handle
     * starts a trim at once, without waiting for onShowPress. The host's onDown gets the selected
     * item, or null.
     */
    public final void onActionDown(MotionEvent event) {
        widthAtDown = totalWidth;
        moved = false;
        mMoveStatue = MOVE_NO;
        downX = event.getX();
        moveDy = moveDx = 0;
        downY = event.getY();
        pressTime = System.currentTimeMillis();
        edgeHit = false;
        autoMoving = false;
        startYAtDown = startY;
        levelMoveY = 0;
        yIntercept = false;
        selectAfterMove = false;
        canMove = true;
        moveBeyondEdge = false;
        correcting = false;
        moveDxRaw = 0;
        autoScroll = false;
        rawDownX = event.getRawX();
        // Needed later to work out the auto-scroll target.
        scrollXAtDown = listener.getScroll().getScrollX();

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
            TimeDataInfo currentInfo = dataList.get(selectedIndex);
            currentInfo.setTouchStatue(TimeDataInfo.TOUCH_STATUE_DOWN);
            currentInfo.setMoveStatue(mMoveStatue);
        }

        TimeDataInfo currentInfo = null;
        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            currentInfo = dataList.get(selectedIndex);
        }
        listener.onDown(currentInfo);
    }

    /**
     * Handles a move. During a drag it updates the offsets and edge speed, then either starts
     * auto-scroll or applies the drag directly. Otherwise it scrolls rows vertically, or hands the
     * gesture to the horizontal scroll view. The return value is negated by onTouchEvent.
     */
    public final boolean onActionMove(MotionEvent event) {
        if (mMoveStatue != MOVE_NO && selectedIndex >= 0 && selectedIndex < dataList.size()) {
            TimeDataInfo currentInfo = dataList.get(selectedIndex);
            currentInfo.setTouchStatue(TimeDataInfo.TOUCH_STATUE_MOVE);
        }
        Logger.e("onTouchEvent actionMove ");
        if ((mMoveStatue != MOVE_NO)) {
            moveDx = event.getX() - downX;
            moveDxRaw = event.getRawX() - rawDownX;
            // The latch means an edge speed applies only after the finger has touched the outer
            // sixteenth of the screen.
            if (!moveBeyondEdge && (event.getRawX() < (float) screenWidth / 16 || event.getRawX() > ((float) screenWidth / 16) * 15)) {
                moveBeyondEdge = true;
            }
            if (moveBeyondEdge) {
                // With screenWidth 1080, rawX 1000 is 190 px into the right quarter, giving
                // edgeSpeed 190 / 270, about 0.70; rawX 135 on the left gives 0.5 - 1 = -0.5.
                if (event.getRawX() > (float) screenWidth / 4 * 3) {
                    edgeSpeed = (event.getRawX() - (float) screenWidth / 4 * 3) / ((float) screenWidth / 4);
                } else if (event.getRawX() < (float) screenWidth / 4) {
                    edgeSpeed = (event.getRawX() / ((float) screenWidth / 4)) - 1;
                } else {
                    edgeSpeed = 0;
                }
            } else {
                edgeSpeed = 0;
            }
            switch (mMoveStatue) {
                case MOVE_LEFT:
                case MOVE_RIGHT:
                    // A 10 px dead zone applies before the first applyDrag, so a slight wobble on
                    // a handle does not trim.
                    if (Math.abs(moveDx) <= 10 && !moved) {

                    } else {
                        // A nonzero edge speed hands over to the repeating message 31 instead of
                        // moving here; leaving the edge zone clears autoScroll, which stops the
                        // loop.
                        if (edgeSpeed != 0) {
                            if (!autoScroll) {
                                autoScroll = true;
                                handler.removeMessages(31);
                                handler.sendEmptyMessage(31);
                            }
                        } else {
                            autoScroll = false;
                            applyDrag();
                            invalidate();
                        }
                    }
                    break;
                case MOVE_LONG:
                    moveDy = event.getY() - downY;
                    moveDx = event.getX() - downX;

                    Logger.e("mMoveY:" + moveDy + " event.getX()-mDownX " + moveDx);
                    // Acts only after half a row of vertical travel or 10 px horizontally; the
                    // moveDy == 0 case also passes.
                    if (Math.abs(moveDy) > Config.rowHeight / 2 || Math.abs(moveDx) > 10 || moveDy == 0) {
                        // Within a quarter row of the top or bottom, edgeHit tells applyDrag to
                        // start level stepping in that direction; elsewhere stepping stops.
                        if (event.getY() < Config.rowHeight / 4f) {
                            Logger.e("onTouchEvent actionMove event.getY() 1\uff1a" + event.getY());
                            edgeHit = true;
                            scrollUp = true;
                        } else if (event.getY() > getHeight() - Config.rowHeight / 4f) {
                            Logger.e("onTouchEvent actionMove event.getY() 2\uff1a" + event.getY());
                            edgeHit = true;
                            scrollUp = false;
                        } else {
                            Logger.e("onTouchEvent actionMove event.getY() 3\uff1a" + event.getY());
                            edgeHit = false;
                            autoMoving = false;
                        }

                        if (edgeSpeed != 0) {
                            if (!autoScroll) {
                                autoScroll = true;
                                handler.removeMessages(31);
                                handler.sendEmptyMessage(31);
                            }
                        } else {
                            autoScroll = false;
                            applyDrag();
                            invalidate();
                        }
                    } else {
                        return true;
                    }

                    break;
                case MOVE_NO:
                default:
            }
        } else if (yIntercept || Math.abs(event.getX() - downX) < Math.abs(event.getY() - downY)) {
            Logger.e("onTouchEvent actionMove 2");
            yIntercept = true;
            setStartY(Math.max(0, Math.min((int) (startYAtDown + (downY - event.getY())), (levelLimit - 1) * Config.rowHeight)));
            invalidate();
            listener.onMoveY(this.startY);
        } else if (mMoveStatue == MOVE_NO && (Math.abs(event.getX() - downX) > 10
                || Math.abs(event.getY() - downY) > 10
                || (System.currentTimeMillis() - pressTime) > 600)) {
            Logger.e("setIntercept " + (event.getX() - downX) + " " + (event.getY() - downY) + " " + (float) (System.currentTimeMillis() - pressTime));
            Logger.e("onTouchEvent actionMove 3");
            listener.getScroll().setIntercept(true);
            return true;
        }
        return false;
    }

    /**
     * Recomputes the selected item's times, level and rect from the finger offsets, starting from
     * the times saved at the start of the drag (getOldStart/getOldEnd), so each call is absolute
     * rather than cumulative. Clamping, de-overlap, match-cut and neighbour snapping follow in
     * that order.
     */
    public final void applyDrag() {
        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
            return;
        }
        moved = true;
        TimeDataInfo curInfo = getInfo(selectedIndex);
        // The clone keeps the times and level from before this call; the snapping code uses it to
        // vibrate only when a snap is newly entered.
        TimeDataInfo info = getInfo(selectedIndex).clone();
        int oldStartTime = info.getOldStart();
        int oldEndTime = info.getOldEnd();
        float dx = moveDx;
        // With D = 1000 and itemWidth 100, 150 px of travel gives 1500 ms.
        int diffTime = (int) ((dx / Config.itemWidth) * TimeUtils.secondsToMs(Config.itemDuration));

        // Dragging right past the end of an item that may change width grows the timeline, and the
        // host and layout follow.
        if ((mMoveStatue == MOVE_RIGHT || mMoveStatue == MOVE_LONG) && diffTime > 0 && info.isChangeWidth()) {
            if (widthAtDown + diffTime > totalWidth) {
                totalWidth = widthAtDown + diffTime;
                listener.changeWidth(totalWidth);
                requestLayout();
                invalidate();
            }
        }

        // Records the original length once, the first time it is still unset.
        if (getInfo(selectedIndex).getOldMaxTime() <= 0) {
            getInfo(selectedIndex).setOldMaxTime(oldEndTime - oldStartTime);
        }

        Logger.e("onTouchEvent mMoveY " + moveDy + " mLevelMoveY " + levelMoveY);

        // With rowHeight 60, moveDy 100 and old level 1: 100 / 60 + 1 is about 2.67, truncated to
        // 2, and the 40 px remainder is more than half a row, so the level becomes 3.
        int level = (int) Math.max(0, moveDy / Config.rowHeight + (info.getOldLevel() + levelMoveY));
        level = Math.min(MAX_LEVEL, level);

        if (moveDy % Config.rowHeight > Config.rowHeight / 2f) {
            level = level + 1;
        }

        switch (mMoveStatue) {
            case MOVE_LEFT:
                // Left handle: start moves by diffTime but stays at least 100 ms before the end,
                // within the duration, not below 0, and at or above the item's minimum. Start 2000
                // and end 5000 with a diff of -2500 gives 0.
                oldStartTime = Math.min(oldStartTime + diffTime, oldEndTime - 100);
                oldStartTime = Math.min(oldStartTime, listener.getDuration());
                oldStartTime = Math.max(oldStartTime, 0);
                oldStartTime = clampMin(info, oldStartTime);
                break;
            case MOVE_RIGHT:
                // Right handle: the end stays within the timeline, at least 100 ms after the
                // start, and under the item's maximum.
                oldEndTime = Math.min(oldEndTime + diffTime, totalWidth);
                oldEndTime = Math.max(oldEndTime, oldStartTime + 100);
                oldEndTime = clampMax(info, oldEndTime);
                break;
            case MOVE_LONG:
                // Long move: both ends shift by diffTime; hitting 0 or the timeline's end pins
                // that side and rebuilds the other from the item's length.
                int deltaTime = getInfo(selectedIndex).getTime();
                oldStartTime = Math.max(oldStartTime + diffTime, 0);
                oldEndTime = Math.min(oldEndTime + diffTime, totalWidth);
                if (oldStartTime <= 0) {
                    oldStartTime = 0;
                    oldEndTime = deltaTime + oldStartTime;
                } else if (oldEndTime >= totalWidth) {
                    oldEndTime = totalWidth;
                    oldStartTime = oldEndTime - deltaTime;
                }
                // Reaching a vertical edge starts level stepping after 100 ms; message 32 then
                // repeats it every 800 ms.
                if (edgeHit && !autoMoving) {
                    autoMoving = true;
                    handler.removeMessages(32);
                    handler.sendEmptyMessageDelayed(32, 100);
                }
                break;
        }
        Logger.e("onTouchEvent level " + level + "mStartY " + startY);

        // Keeps the level no higher than the top visible row.
        while (level * Config.rowHeight < startY) {
            level++;
        }

        // keep the level inside the three visible rows
        while ((level + 1) * Config.rowHeight > (startY + Config.rowHeight * 3)) {
            level--;
        }
        // Moving up from the lowest level clears the host's max-level state.
        if (info.getLevel() > level) {
            listener.maxLevel(false);
        }
        getInfo(selectedIndex).setLevel(level);

        // Trims are cut back at neighbours on the same row; long moves are passed through
        // unchanged.
        int[] times = computeTrimRange(selectedIndex, oldStartTime, oldEndTime);
        getInfo(selectedIndex).setTimeLine(times[0], times[1]);
        // For type 5, or a collage of type 20, the left trim's pixel position is passed to the
        // collage.
        if (mMoveStatue == MOVE_LEFT && (info.getType() == 5
                || (info instanceof TimeDataCollage && info.getType() == 20))) {
            ((TimeDataCollage) curInfo).setImageTrimDistance(times[2]);
        }
        curInfo.setShowRectF(times[2], level * Config.rowHeight, times[3], (level + 1) * Config.rowHeight);
        // Match cuts are tried first, and snapToNeighbors then starts from their result, so a
        // neighbour snap overrides a match-cut snap.
        checkMatchCut(oldStartTime, oldEndTime);
        snapToNeighbors(info);
    }

    /**
     * Snaps the dragged edge, or the whole item in a long move, to the first target within
     * CORRECTION_TIME and returns. Targets are checked in this order: playhead (skipped after
     * auto-scroll), timeline start or duration, same-row neighbours' edges, other rows' item
     * edges, then scene boundaries. info holds the pre-drag times and only decides whether to
     * vibrate.
     */
    public final void snapToNeighbors(TimeDataInfo info) {
        if (selectedIndex < 0 || selectedIndex >= dataList.size()) {
            return;
        }
        TimeDataInfo curInfo = getInfo(selectedIndex);
        int dInfoStartTime = curInfo.getTimelineStart();
        int dInfoEndTime = curInfo.getTimelineEnd();
        int progress = listener.getCurrentPosition();
        int duration = listener.getDuration();
        // An item already exactly on the playhead or the duration stays put.
        if (progress == dInfoStartTime || progress == dInfoEndTime
                || duration == dInfoStartTime || duration == dInfoEndTime) {
            return;
        }

        TimeDataInfo oldInfo = getInfo(selectedIndex);
        int oldStartTime = info.getTimelineStart();
        int oldEndTime = info.getTimelineEnd();
        int time = 0;
        switch (mMoveStatue) {
            case MOVE_LEFT:
                // Within tolerance of the playhead, the start snaps to it. Vibration happens only
                // if the start was beyond tolerance before this drag step, so holding a snap does
                // not buzz repeatedly.
                if (Math.abs(progress - dInfoStartTime) < CORRECTION_TIME && !correcting) {
                    if (Math.abs(progress - oldStartTime) > CORRECTION_TIME) {
                        vibrate();
                    }
                    oldInfo.setTimelineStart(progress);
                    oldInfo.getShowRectF().left = calculationWidth(oldInfo.getTimelineStart());
                    return;
                } else if (dInfoStartTime < CORRECTION_TIME) {
                    if (oldStartTime > CORRECTION_TIME) {
                        vibrate();
                    }
                    oldInfo.setTimelineStart(0);
                    oldInfo.getShowRectF().left = calculationWidth(oldInfo.getTimelineStart());
                    return;
                }
                break;
            case MOVE_RIGHT:
                if (Math.abs(progress - dInfoEndTime) < CORRECTION_TIME && !correcting) {
                    if (Math.abs(progress - oldEndTime) > CORRECTION_TIME) {
                        vibrate();
                    }
                    oldInfo.setTimelineEnd(progress);
                    oldInfo.getShowRectF().right = calculationWidth(oldInfo.getTimelineEnd());
                    return;
                } else if (Math.abs(duration - dInfoEndTime) < CORRECTION_TIME) {
                    if (Math.abs(duration - oldEndTime) > CORRECTION_TIME) {
                        vibrate();
                    }
                    oldInfo.setTimelineEnd(duration);
                    oldInfo.getShowRectF().right = calculationWidth(oldInfo.getTimelineEnd());
                    return;
                }
                break;
            case MOVE_LONG:
                if (!correcting) {
                    if (Math.abs(progress - dInfoStartTime) < CORRECTION_TIME) {
                        if (Math.abs(progress - oldStartTime) > CORRECTION_TIME) {
                            vibrate();
                        }
                        time = oldInfo.getTime();
                        oldInfo.setTimelineStart(progress);
                        oldInfo.setTimelineEnd(progress + time);
                        oldInfo.getShowRectF().left = calculationWidth(dataList.get(selectedIndex).getTimelineStart());
                        oldInfo.getShowRectF().right = calculationWidth(dataList.get(selectedIndex).getTimelineEnd());
                        return;
                    } else if (Math.abs(progress - dInfoEndTime) < CORRECTION_TIME) {
                        if (Math.abs(progress - oldEndTime) > CORRECTION_TIME) {
                            vibrate();
                        }
                        time = oldInfo.getTime();
                        oldInfo.setTimelineEnd(progress);
                        oldInfo.setTimelineStart(progress - time);
                        oldInfo.getShowRectF().left = calculationWidth(dataList.get(selectedIndex).getTimelineStart());
                        oldInfo.getShowRectF().right = calculationWidth(dataList.get(selectedIndex).getTimelineEnd());
                        return;
                    }
                }
                // Long moves snap to the duration or to 0 as well, keeping their length; this part
                // runs even after auto-scroll.
                if (Math.abs(duration - dInfoEndTime) < CORRECTION_TIME) {
                    if (Math.abs(duration - oldEndTime) > CORRECTION_TIME) {
                        vibrate();
                    }
                    oldInfo.setTimelineStart(duration - oldInfo.getTime());
                    oldInfo.setTimelineEnd(duration);
                    oldInfo.getShowRectF().left = calculationWidth(dataList.get(selectedIndex).getTimelineStart());
                    oldInfo.getShowRectF().right = calculationWidth(dataList.get(selectedIndex).getTimelineEnd());
                    return;
                } else if (dInfoStartTime < CORRECTION_TIME) {
                    if (oldStartTime > CORRECTION_TIME) {
                        vibrate();
                    }
                    time = oldInfo.getTime();
                    oldInfo.setTimelineStart(0);
                    oldInfo.setTimelineEnd(time);
                    oldInfo.getShowRectF().left = calculationWidth(dataList.get(selectedIndex).getTimelineStart());
                    oldInfo.getShowRectF().right = calculationWidth(dataList.get(selectedIndex).getTimelineEnd());
                    return;
                }
                break;
        }
        // snap to the items on the same level
        for (int i = 0; i < dataList.size(); i++) {
            if (selectedIndex == i) {
                continue;
            }
            if (oldInfo.getLevel() != getInfo(i).getLevel()) {
                continue;
            }

            // On the same row a trim snaps only to the neighbour side that faces it, and a long
            // move butts its start against a neighbour's end or its end against a neighbour's
            // start.
            if (mMoveStatue == MOVE_LEFT) {
                if (Math.abs(dInfoStartTime - getInfo(i).getTimelineEnd()) < CORRECTION_TIME) {
                    if (Math.abs(oldStartTime - getInfo(i).getTimelineEnd()) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    oldInfo.setTimelineStart(getInfo(i).getTimelineEnd());
                    oldInfo.getShowRectF().left = calculationWidth(oldInfo.getTimelineStart());
                    return;
                }
            } else if (mMoveStatue == MOVE_LONG) {
                if (Math.abs(dInfoStartTime - getInfo(i).getTimelineEnd()) < CORRECTION_TIME) {
                    if (Math.abs(oldStartTime - getInfo(i).getTimelineEnd()) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    time = oldInfo.getTime();
                    oldInfo.setTimelineStart(getInfo(i).getTimelineEnd());
                    oldInfo.setTimelineEnd(getInfo(i).getTimelineEnd() + time);
                    oldInfo.getShowRectF().left = calculationWidth(oldInfo.getTimelineStart());
                    oldInfo.getShowRectF().right = calculationWidth(oldInfo.getTimelineEnd());
                    return;
                } else if (Math.abs(getInfo(i).getTimelineStart() - dInfoEndTime) < CORRECTION_TIME) {
                    if (Math.abs(getInfo(i).getTimelineStart() - oldEndTime) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    time = oldInfo.getTime();
                    oldInfo.setTimelineStart(getInfo(i).getTimelineStart() - time);
                    oldInfo.setTimelineEnd(getInfo(i).getTimelineStart());
                    oldInfo.getShowRectF().left = calculationWidth(oldInfo.getTimelineStart());
                    oldInfo.getShowRectF().right = calculationWidth(oldInfo.getTimelineEnd());
                    return;
                }
            } else if (mMoveStatue == MOVE_RIGHT) {
                if (Math.abs(getInfo(i).getTimelineStart() - dInfoEndTime) < CORRECTION_TIME) {
                    if (Math.abs(getInfo(i).getTimelineStart() - oldEndTime) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    oldInfo.setTimelineEnd(getInfo(i).getTimelineStart());
                    oldInfo.getShowRectF().right = calculationWidth(oldInfo.getTimelineEnd());
                    return;
                }
            }
        }
        // Items on other rows offer both of their edges through trySnapEdges.
        for (int i = 0; i < dataList.size(); i++) {
            if (selectedIndex == i) {
                continue;
            }
            if (oldInfo.getLevel() == getInfo(i).getLevel()) {
                continue;
            }
            TimeDataInfo prev = getInfo(i);
            if (trySnapEdges(info, prev.getTimelineStart(), prev.getTimelineEnd())) {
                return;
            }
        }

        // Scene boundaries are cumulative durations: scenes of 2000 and 3000 ms offer the ranges 0
        // to 2000 and 2000 to 5000.
        time = 0;
        for (Scene scene : listener.getSceneList()) {
            int t = TimeUtils.secondsToMs((scene.getDuration()));
            time = time + t;
            if (trySnapEdges(info, time - t, time)) {
                return;
            }
        }
    }

    /**
     * Snaps the selected item to whichever of prevStart and prevEnd is within CORRECTION_TIME of
     * its current dragged edge, and returns whether it snapped. Long moves keep their length and
     * try start to start, end to end, start to end, then end to start. info supplies the times
     * used to decide whether to vibrate.
     */
    public final boolean trySnapEdges(TimeDataInfo info, int prevStart, int prevEnd) {
        TimeDataInfo curInfo = getInfo(selectedIndex);
        int oldStartTime = curInfo.getTimelineStart();
        int oldEndTime = curInfo.getTimelineEnd();
        int infoStartTime = info.getTimelineStart();
        int infoEndTime = info.getTimelineEnd();
        int time = 0;
        switch (mMoveStatue) {
            case MOVE_LEFT:
                if (Math.abs(oldStartTime - prevStart) < CORRECTION_TIME) {
                    if (Math.abs(infoStartTime - prevStart) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    curInfo.setTimelineStart(prevStart);
                    curInfo.getShowRectF().left = calculationWidth(curInfo.getTimelineStart());
                    return true;
                } else if (Math.abs(oldStartTime - prevEnd) < CORRECTION_TIME) {
                    if (Math.abs(infoStartTime - prevEnd) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    curInfo.setTimelineStart(prevEnd);
                    curInfo.getShowRectF().left = calculationWidth(curInfo.getTimelineStart());
                    return true;
                }
                break;
            case MOVE_RIGHT:
                if (Math.abs(oldEndTime - prevEnd) < CORRECTION_TIME) {
                    if (Math.abs(infoEndTime - prevEnd) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    curInfo.setTimelineEnd(prevEnd);
                    curInfo.getShowRectF().right = calculationWidth(curInfo.getTimelineEnd());
                    return true;
                } else if (Math.abs(oldEndTime - prevStart) < CORRECTION_TIME) {
                    if (Math.abs(infoEndTime - prevStart) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    curInfo.setTimelineEnd(prevStart);
                    curInfo.getShowRectF().right = calculationWidth(curInfo.getTimelineEnd());
                    return true;
                }
                break;
            case MOVE_LONG:
                if (Math.abs(oldStartTime - prevStart) < CORRECTION_TIME) {
                    if (Math.abs(infoStartTime - prevStart) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    time = curInfo.getTime();
                    curInfo.setTimelineStart(prevStart);
                    curInfo.setTimelineEnd(prevStart + time);
                    curInfo.getShowRectF().left = calculationWidth(curInfo.getTimelineStart());
                    curInfo.getShowRectF().right = calculationWidth(curInfo.getTimelineEnd());
                    return true;
                } else if (Math.abs(oldEndTime - prevEnd) < CORRECTION_TIME) {
                    if (Math.abs(infoEndTime - prevEnd) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    time = curInfo.getTime();
                    curInfo.setTimelineStart(prevEnd - time);
                    curInfo.setTimelineEnd(prevEnd);
                    curInfo.getShowRectF().left = calculationWidth(curInfo.getTimelineStart());
                    curInfo.getShowRectF().right = calculationWidth(curInfo.getTimelineEnd());
                    return true;
                } else if (Math.abs(oldStartTime - prevEnd) < CORRECTION_TIME) {
                    if (Math.abs(infoStartTime - prevEnd) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    time = curInfo.getTime();
                    curInfo.setTimelineStart(prevEnd);
                    curInfo.setTimelineEnd(prevEnd + time);
                    curInfo.getShowRectF().left = calculationWidth(curInfo.getTimelineStart());
                    curInfo.getShowRectF().right = calculationWidth(curInfo.getTimelineEnd());
                    return true;
                } else if (Math.abs(oldEndTime - prevStart) < CORRECTION_TIME) {
                    if (Math.abs(infoEndTime - prevStart) >= CORRECTION_TIME) {
                        vibrate();
                    }
                    time = curInfo.getTime();
                    curInfo.setTimelineStart(prevStart - time);
                    curInfo.setTimelineEnd(prevStart);
                    curInfo.getShowRectF().left = calculationWidth(curInfo.getTimelineStart());
                    curInfo.getShowRectF().right = calculationWidth(curInfo.getTimelineEnd());
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Buzzes for 60 ms at most once every 800 ms. Every call that gets past the throttle clears
     * autoScroll, even without a vibrator, so a snap stops edge auto-scroll; calls inside the
     * throttle window leave it running.
     */
    public final void vibrate() {
        if (System.currentTimeMillis() - lastVibrateTime < 800) {
            return;
        }
        lastVibrateTime = System.currentTimeMillis();
        Vibrator localVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (localVibrator == null) {
            autoScroll = false;
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localVibrator.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            localVibrator.vibrate(60);
        }
        autoScroll = false;
    }

    /**
     * Scrolls so the level shows as the third visible row; levels 0 and 1 give 0, and level 5
     * gives startY at 3 rows, showing rows 3 to 5.
     */
    public final void scrollToLevel(int level) {
        setStartY((level < 2 ? 0 : (level - 2)) * Config.rowHeight);
        invalidate();
    }

    /**
     * Ends a touch: it stops both loops, then commits or reverts a drag that moved. The host's
     * onUp gets the dragged edge time after auto-scroll, the time under the finger for a long
     * move, or otherwise the playhead. The method returns at once when there is no valid
     * selection.
     */
    public final void onActionUp(MotionEvent event) {
        if (dataList.size() - 1 < selectedIndex || selectedIndex == -1) {
            return;
        }
        autoScroll = false;
        autoMoving = false;
        handler.removeMessages(31);
        handler.removeMessages(32);
        if (mMoveStatue != MOVE_NO && selectedIndex >= 0 && selectedIndex < dataList.size()) {
            TimeDataInfo currentInfo = dataList.get(selectedIndex);
            currentInfo.setTouchStatue(TimeDataInfo.TOUCH_STATUE_UP);
            if (moved) {
                TimeDataInfo info = getInfo(selectedIndex);
                if (mMoveStatue == MOVE_LONG) {
                    commitDrag(info);
                    // A long move can change levels, so levelLimit is recomputed as the highest
                    // level in use.
                    levelLimit = 0;
                    for (int i = 0; i < dataList.size(); i++) {
                        levelLimit = Math.max(getInfo(i).getLevel(), levelLimit);
                    }
                } else {
                    onTrimMove(info);
                }
                // A long press that selected an item from no selection leaves nothing selected
                // afterwards.
                if (selectAfterMove) {
                    selectAfterMove = false;
                    setSelect(-1);
                }
                if (correcting) {
                    if (mMoveStatue == MOVE_LEFT) {
                        listener.onUp(info.getTimelineStart(), info);
                    } else if (mMoveStatue == MOVE_RIGHT) {
                        listener.onUp(info.getTimelineEnd(), info);
                    } else if (mMoveStatue == MOVE_LONG) {
                        // Converts the release x to a time the same way as xToTime, without the
                        // clamp at 0.
                        listener.onUp((int) (((event.getX() - screenWidth / 2.0f)) / Config.itemWidth * TimeUtils.secondsToMs(Config.itemDuration)), info);
                    }
                } else {
                    listener.onUp(listener.getCurrentPosition(), info);
                }
            }
        }

        if (selectAfterMove) {
            setSelect(-1);
            selectAfterMove = false;
        }
        correcting = false;
        listener.maxLevel(false);
        mMoveStatue = MOVE_NO;
        invalidate();
        moveDx = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.e("Group onTouchEvent 1 " + event.getAction());
        // With no listener or no items the view declines the touch, so parent views receive it.
        if (listener == null || dataList == null || dataList.size() <= 0) {
            return false;
        }
        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        Logger.e("Group onTouchEvent 2 " + event.getAction());
        // Only single-pointer events are processed; others are still consumed. The gesture
        // detector sees every event first, so onLongPress can switch to MOVE_LONG between moves.
        if (pointerCount == 1) {
            gestureDetector.onTouchEvent(event);
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    // onActionMove returns true when it hands the gesture off or is waiting past
                    // the dead zone, and this view then answers false.
                    return !onActionMove(event);
                }
                case MotionEvent.ACTION_DOWN: {
                    onActionDown(event);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    onActionUp(event);
                    // Calling performClick on release lets accessibility services treat the
                    // gesture as a click.
                    performClick();
                    break;
            }

        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setOverlappingAdd(boolean overlappingAdd) {
        this.overlappingAdd = overlappingAdd;
    }

    /**
     * Whether another item on the row at {@code top} overlaps the range.
     */
    public final boolean overlapsAny(float left, float right, float top) {
        boolean result;
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            if (i == selectedIndex) {
                continue;
            }
            TimeDataInfo next = dataList.get(i);
            RectF rect = next.getShowRectF();
            // Rows are matched by exact top value, level * rowHeight, and the selected item is
            // skipped.
            if (rect.top != top) {
                continue;
            }
            // Edges that only touch do not overlap: a neighbour at 500 to 600 against a range of
            // 600 to 700 fails all four tests.
            result = (rect.left >= left && rect.left < right)
                    || (rect.right > left && rect.right <= right)
                    || (rect.left <= left && rect.right >= right)
                    || (rect.left > left && rect.right < right);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like {@link #overlapsAny}, but also treats any item starting after {@code left} as overlapping.
     */
    public final boolean overlapsAnyAudio(float left, float right, float top) {
        boolean result;
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            if (i == selectedIndex) {
                continue;
            }
            TimeDataInfo next = dataList.get(i);
            RectF rect = next.getShowRectF();
            if (rect.top != top) {
                continue;
            }
            // The last test makes any item starting right of left count as overlapping, so a range
            // at 600 to 700 is blocked by a neighbour at 900 to 1000.
            result = (rect.left >= left && rect.left < right)
                    || (rect.right > left && rect.right <= right)
                    || (rect.left <= left && rect.right >= right)
                    || (rect.left > left && rect.right < right)
                    || (rect.left > left && rect.right > left);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code nextIndex} when {@code info} is the item identified by the hash code {@code i}, else {@code i}.
     */
    public final int applyMatchCut(int i, int mType, int nextIndex, TimeDataInfo info) {
        // Each type group compares i with the hash code of the matching info class's payload; when
        // one matches, the item's list position replaces the code.
        if (mType == 20 || mType == 6 || mType == 5) {
            if (info instanceof TimeDataEffect && ((TimeDataEffect) info).getEffectInfo().hashCode() == i) {
                i = nextIndex;
            }
            if (info instanceof TimeDataCollage) {
                int collageId = ((TimeDataCollage) info).getCollageInfo().hashCode();
                Logger.e("onTouchEvent  hashCode " + collageId);
                if (collageId == i) {
                    i = nextIndex;
                }
            }
            if (!(info instanceof TimeDataMOInfo)) {
                return i;
            }
            int hashCode = ((TimeDataMOInfo) info).getData().hashCode();
            Logger.e("onTouchEvent  hashCode " + hashCode);
            if (hashCode != i) {
                return i;
            }
        } else if (mType == 3 || mType == 30 || mType == 31 || mType == 12) {
            if (info instanceof TimeDataWord && ((TimeDataWord) info).getWordInfo().hashCode() == i) {
                i = nextIndex;
            }
            if (info instanceof TimeDataSticker && ((TimeDataSticker) info).getStickerInfo().hashCode() == i) {
                i = nextIndex;
            }
            if (!(info instanceof TimeDataGraffiti) || ((TimeDataGraffiti) info).getData().hashCode() != i) {
                return i;
            }
        } else if (mType == 7) {
            if (!(info instanceof TimeDataFilter) || ((TimeDataFilter) info).getFilterInfo().hashCode() != i) {
                return i;
            }
        } else if (mType == 32 || mType == 33 || mType == 34) {
            if (!(info instanceof TimeDataAudio) || ((TimeDataAudio) info).getSoundInfo().hashCode() != i) {
                return i;
            }
        } else {
            if (mType != 9 || !(info instanceof TimeDataMOInfo)) {
                return i;
            }
            int rhythmId = ((TimeDataMOInfo) info).getData().hashCode();
            Logger.e("onTouchEvent  hashCode " + rhythmId);
            if (rhythmId != i) {
                return i;
            }
        }
        return nextIndex;
    }

    /**
     * Loads without selecting anything.
     */
    public void start(ParamHandler paramHandler) {
        start(paramHandler, -1, -1);
    }

    public boolean start(ParamHandler paramHandler, int selectId, int selectType) {
        // Loads the data type the handler itself reports.
        return start(paramHandler, selectId, selectType, paramHandler.getType());
    }

    /**
     * Loads the items of the given data type and lays them out on levels.
     *
     * @param selectId   item to select afterwards, -1 for none
     * @param selectType type of the item to select
     * @param dataType   type of the items to load
     */
    public boolean start(ParamHandler paramHandler, int selectId, int selectType, int dataType) {
        Logger.e("onTouchEvent  start " + selectId);
        if (paramHandler == null) {
            return false;
        }
        // The snap tolerance is reset here on every load from the current item duration.
        CORRECTION_TIME = (int) ((Config.itemDuration * 1000.f) / 10);
        paramHandler.getType();
        // Clears the selection before the list is replaced, so no stale index survives.
        selectedIndex = -1;
        setSelect(-1);
        ArrayList<TimeDataInfo> list = paramHandler.getDataList(dataType);
        int size;
        levelLimit = 0;
        // The base timeline length excludes the ending; item ends beyond it extend totalWidth
        // below.
        totalWidth = listener.getDuration() - paramHandler.getEndingDuration();
        dataList.clear();
        if (list != null) {
            size = list.size();
            for (int i = 0; i < size; i++) {
                TimeDataInfo info = list.get(i);
                info.setBtnKeyframe(btnKeyframe);
                dataList.add(info);
                // Turns a hash-code selectId into the list position of the matching item as items
                // are added.
                selectId = applyMatchCut(selectId, selectType, i, info);
            }
        }
        int nextIndex = selectId;
        int nextY = 0;

        size = dataList.size();
        for (int i = 0; i < size; i++) {
            TimeDataInfo info = getInfo(i);
            info.setStartY(startY);
            info.setBtnKeyframe(btnKeyframe);
            int start = calculationWidth(info.getTimelineStart());
            int end = calculationWidth(info.getTimelineEnd());
            int top = info.getLevel() * Config.rowHeight;
            // Raises the item's level until its row is free of the rects the other items currently
            // hold. Type-34 items with overlappingAdd use the stricter audio test.
            while ((info.getType() == 34 && overlappingAdd) ?
                    overlapsAnyAudio(start, end, top) :
                    overlapsAny(start, end, top)) {
                info.setLevel(info.getLevel() + 1);
                top = info.getLevel() * Config.rowHeight;
                // Hitting MAX_LEVEL shows a message, deletes the item and aborts the load; items
                // after it are not laid out.
                if (info.getLevel() >= MAX_LEVEL) {
                    ToastUtil.show(R.string.index_txt_tips26);
                    info.delete(false);
                    return false;
                }
            }
            info.setRealLevel(info.getLevel());
            totalWidth = Math.max(totalWidth, info.getTimelineEnd());

            info.setShowRectF(start, top, end, top + Config.rowHeight);

            levelLimit = info.getLevel() > levelLimit ? info.getLevel() : levelLimit;
            Logger.e("info.getLevel() " + info.getLevel() + "mLevel " + levelLimit);
            // With selectId set, item i is chosen when it is at that position. For types 32 and
            // 33, or for a type-34 item at another position, an audio item whose sound id equals
            // selectId is chosen instead. Integer.MAX_VALUE makes every item qualify, which leaves
            // the last one chosen.
            if (selectId > -1) {
                if (selectId != Integer.MAX_VALUE && (i != selectId || selectType == 33 || selectType == 32)) {
                    if (selectType != 33 && selectType != 32 && selectType != 34 || !(info instanceof TimeDataAudio)) {
                        continue;
                    }
                    TimeDataAudio audio = (TimeDataAudio) info;
                    if (audio.getSoundInfo() == null || selectId != audio.getSoundInfo().getId()) {
                        continue;
                    }
                }
                nextIndex = i;
                nextY = top;
            }
        }

        // Tells the host when items reach past the base length.
        if (totalWidth > listener.getDuration() - paramHandler.getEndingDuration()) {
            if (null != listener) {
                listener.onMaxTime(totalWidth);
            }
        }
        if (selectId > -1 && nextIndex != -1 && nextIndex < dataList.size()) {
            // Scrolls down when the chosen item's row lies below the view.
            if (nextY > getHeight()) {
                yIntercept = true;
                startY = nextY - getHeight() + Config.rowHeight;
            }
            selectedIndex = nextIndex;
            scrollToLevel(getInfo(nextIndex).getLevel());
            setSelect(nextIndex);
            listener.onIndex(nextIndex, getInfo(nextIndex).getType(), true);
            scrollToLevel(getInfo(selectedIndex).getLevel());
        } else {
            invalidate();
        }
        // Match-cut bands depend on the newly loaded items and the current CORRECTION_TIME, so
        // they are rebuilt last.
        refreshMatchCutData();
        listener.initRefreshMatchCut();

        return true;
    }

    /**
     * Collects match-cut times from each scene's first media, shifted by the media's trim start
     * and the combined length of earlier scenes, and from audio items here and in the host's music
     * list, shifted by their sound start. It then builds one band per distinct time. A point at
     * 1500 ms, trimmed from 500 ms, after 3000 ms of earlier scenes gives 4000.
     */
    public void refreshMatchCutData() {
        List<Scene> sceneList = listener.getSceneList();
        matchCutKeys.clear();
        int startTime = 0;
        for (int i = 0; i < sceneList.size(); i++) {
            MediaObject mo = (MediaObject) sceneList.get(i).getAllMedia().get(0);
            // Media without a VideoOb tag get a new one built from the media object.
            VideoOb ob = mo.getTag() != null ? (VideoOb) mo.getTag() : new VideoOb(mo);
            ArrayList<Integer> matchCutPoints = ob.getMatchCutPoints();
            if (null != matchCutPoints && matchCutPoints.size() > 0) {
                for (int j = 0; j < matchCutPoints.size(); j++) {
                    int tmp = matchCutPoints.get(j) - TimeUtils.secondsToMs(mo.getTrimStart());
                    tmp = tmp + startTime;
                    Logger.e("############ key tmp = " + tmp);
                    // Points at or before 0 after the shift are dropped.
                    if (tmp > 0) {
                        matchCutKeys.put(String.valueOf(tmp), tmp);
                    }
                }
            }
            startTime = startTime + TimeUtils.secondsToMs(mo.getDuration());
        }

        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo info = dataList.get(i);
            if (info.getType() == 34
                    || info.getType() == 33
                    || info.getType() == 32) {
                SoundInfo soundInfo = ((TimeDataAudio) info).getSoundInfo();
                ArrayList<Integer> matchCutPoints = soundInfo.getMatchCutPoints();
                if (null != matchCutPoints && matchCutPoints.size() > 0) {
                    for (int j = 0; j < matchCutPoints.size(); j++) {
                        int next = matchCutPoints.get(j) + soundInfo.getStart();
                        matchCutKeys.put(String.valueOf(next), next);
                    }
                }
            }
        }

        ArrayList<TimeDataInfo> infoList = listener.getMusicDataGroupList();
        if (infoList == null) {
            return;
        }
        for (int i = 0; i < infoList.size(); i++) {
            TimeDataInfo info = infoList.get(i);
            if (info.getType() == 34
                    || info.getType() == 33
                    || info.getType() == 32) {
                SoundInfo soundInfo = ((TimeDataAudio) info).getSoundInfo();
                ArrayList<Integer> matchCutPoints = soundInfo.getMatchCutPoints();
                if (null != matchCutPoints && matchCutPoints.size() > 0) {
                    for (int j = 0; j < matchCutPoints.size(); j++) {
                        int next = matchCutPoints.get(j) + soundInfo.getStart();
                        matchCutKeys.put(String.valueOf(next), next);
                    }
                }
            }
        }

        matchCutRects.clear();
        // Each band spans CORRECTION_TIME on each side of its time, in the first row's height.
        for (Map.Entry<String, Integer> entry : matchCutKeys.entrySet()) {
            Logger.e("############ key = " + entry.getKey() + ", value = " + entry.getValue());
            int left = calculationWidth(entry.getValue() - CORRECTION_TIME);
            int right = calculationWidth(entry.getValue() + CORRECTION_TIME);
            matchCutRects.add(new RectF(left, 0, right, Config.rowHeight));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The selected item is drawn last so it sits on top of overlapping items, then the frame
        // and handles go over it.
        for (int i = 0; i < dataList.size(); i++) {
            if (selectedIndex == i) {
                continue;
            }
            dataList.get(i).onDraw(canvas, getWidth(), getHeight());
        }

        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            dataList.get(selectedIndex).onDraw(canvas, getWidth(), getHeight());
        }
        drawSelection(canvas);
    }

    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
    }

    public final void saveDraft2(int type) {
        if (listener != null) {
            listener.saveDraft(type);
        }
    }

    public final void saveStep2(int type) {
        if (listener != null) {
            listener.saveStep(type);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (totalWidth > 0) {
            // Width is the timeline in pixels plus one screen width, giving half a screen of
            // padding at each end. 10000 ms with itemDuration 1 and itemWidth 100 gives 1000 px
            // plus the screen width.
            setMeasuredDimension((int) Math.ceil(TimeUtils.msToSeconds(totalWidth) / Config.itemDuration * Config.itemWidth) + CoreUtils.getMetrics().widthPixels, heightMeasureSpec);
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Sets selectedIndex and the selected flag on every item; only the newly selected item gets
     * its keyframe button refreshed from the host.
     */
    public void setSelect(int index) {
        if (dataList == null) {
            return;
        }
        selectedIndex = index;
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            TimeDataInfo data = dataList.get(i);
            data.setSelected(i == selectedIndex);
            if (i == selectedIndex) {
                data.setBtnKeyframe(updateBtnKeyframe(data));
            }
        }
    }


    /**
     * Selects the item whose getId equals position, notifies the host, and scrolls to its level;
     * if none matches, the selection is cleared and the host gets -1.
     */
    public void setSelectId(int position) {
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            TimeDataInfo dataInfo = getInfo(i);
            if (dataInfo.getId() == position) {
                setSelect(i);
                listener.onIndex(selectedIndex, dataList.get(selectedIndex).getType(), false);
                scrollToLevel(getInfo(selectedIndex).getLevel());
                return;
            }
        }
        setSelect(-1);
        listener.onIndex(-1, 0, false);
        invalidate();
    }

    /**
     * Scans backward for the last item of the given type and sets selectedIndex to it, or to -1
     * when none matches; only on a match is the host told and the view redrawn.
     */
    public void setSelectLastItem(int type) {
        if (dataList.size() <= 0) {
            return;
        }
        int size = dataList.size();
        for (int i = size - 1; i >= 0; i--) {
            TimeDataInfo data = getInfo(i);
            if (data.getType() == type) {
                selectedIndex = i;
                break;
            }
            selectedIndex = -1;
        }
        if (selectedIndex >= 0) {
            listener.onIndex(selectedIndex, dataList.get(selectedIndex).getType(), false);
            invalidate();
        }
    }

    public void setStartY() {
        setStartY(0);
    }

    /**
     * Stores the offset and passes it to every item, since each item draws itself with it.
     */
    public void setStartY(int y) {
        startY = y;
        for (TimeDataInfo dataInfo : dataList) {
            dataInfo.setStartY(startY);
        }

    }

    /**
     * Lays out one item again, raising its level while it overlaps. Unlike start, reaching
     * MAX_LEVEL only stops raising it. The item's end can still grow the timeline and levelLimit.
     */
    public void update(int index) {
        if (index >= dataList.size() || index < 0) {
            return;
        }
        TimeDataInfo info = dataList.get(index);
        info.setStartY(startY);
        int start = calculationWidth(info.getTimelineStart());
        int end = calculationWidth(info.getTimelineEnd());
        int top = info.getLevel() * Config.rowHeight;
        while (overlapsAny(start, end, top)) {
            info.setLevel(info.getLevel() + 1);
            top = info.getLevel() * Config.rowHeight;
            if (info.getLevel() >= MAX_LEVEL) {
                break;
            }
        }
        info.setRealLevel(info.getLevel());
        totalWidth = Math.max(totalWidth, info.getTimelineEnd());

        levelLimit = info.getLevel() > levelLimit ? info.getLevel() : levelLimit;

        info.setShowRectF(start, top, end, top + Config.rowHeight);
        invalidate();
    }

    /**
     * Redraws only when the selected item says its keyframes change at this time.
     */
    public void freshKeyframe(int time) {
        if (selectedIndex >= 0 && selectedIndex < dataList.size() && dataList.get(selectedIndex).isFreshKeyframe(time)) {
            invalidate();
        }
    }

    /**
     * Highest level among the items, or 0 for an empty list.
     */
    public int getMaxLevel() {
        int level = 0;
        if (dataList == null) {
            return level;
        }
        for (TimeDataInfo info : dataList) {
            if (info != null && level < info.getLevel()) {
                level = info.getLevel();
            }
        }
        return level;
    }

    /**
     * Sets the offset directly and marks vertical scrolling as taken; unlike setStartY, it does
     * not pass the offset to the items.
     */
    public void goToStartY(int startY) {
        yIntercept = true;
        this.startY = startY;
        invalidate();
    }

    /**
     * Returns the handler's list for data type 4.
     */
    public ArrayList<TimeDataInfo> getMusicDataInfoList(ParamHandler mHandler) {
        return mHandler.getDataList(4);
    }

    public int getIndex() {
        return selectedIndex;
    }

    /**
     * Returns null when nothing valid is selected.
     */
    public TimeDataInfo getCurrentData() {
        if (dataList == null || dataList.size() <= 0 || selectedIndex < 0 || selectedIndex >= dataList.size()) {
            return null;
        }
        return getInfo(Math.min(dataList.size(), Math.max(0, selectedIndex)));
    }

    /**
     * Returns the y offset of the level a new recording between the given times would be placed on.
     */
    public int getGotoLevel(int startTime, int endTime) {
        int num = -1;
        // Clears the selection so overlapsAny skips no item.
        selectedIndex = -1;
        int nextY = 0;
        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo dataInfo = getInfo(i);
            if (dataInfo.getType() == 34) {
                num++;
            }

        }
        // A new type-34 item for the given times is added to a copy of the list, numbered after
        // the existing type-34 items.
        AudioInfo audioInfo = new AudioInfo(1, "");
        audioInfo.setStartRecordTime(startTime);
        audioInfo.setEndRecordTime(endTime);
        SoundInfo info = new SoundInfo(audioInfo);
        TimeDataAudio dataInfo = new TimeDataAudio(context, info, 34, num);
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        // ArrayList.clone is shallow, so the existing items themselves get their rects reset and
        // their levels rewritten by the layout below.
        list.addAll((Collection<? extends TimeDataInfo>) dataList.clone());
        list.add(dataInfo);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).setShowRectF(new RectF());
        }
        for (int i = 0; i < size; i++) {
            TimeDataInfo info1 = list.get(i);

            int start = calculationWidth(info1.getTimelineStart());
            int end = calculationWidth(info1.getTimelineEnd());
            int top = info1.getLevel() * Config.rowHeight;
            // Uses the same free-row search as start, stopping at MAX_LEVEL.
            while ((info1.getType() == 34 && overlappingAdd) ?
                    overlapsAnyAudio(start, end, top) :
                    overlapsAny(start, end, top)) {
                info1.setLevel(info1.getLevel() + 1);
                top = info1.getLevel() * Config.rowHeight;
                if (info1.getLevel() >= MAX_LEVEL) {
                    break;
                }
            }
            info1.setRealLevel(info1.getLevel());

            list.get(i).setShowRectF(start, top, end, top + Config.rowHeight);
        }

        // Returns the row offset of the first type-34 item whose sound id is 1.
        for (int i = 0; i < size; i++) {
            TimeDataInfo info1 = list.get(i);
            if (info1.getType() == 34
                    && ((TimeDataAudio) list.get(i)).getSoundInfo().getId() == 1) {
                nextY = info1.getLevel();
                break;
            }
        }
        return nextY * Config.rowHeight;
    }

    /**
     * For types 32, 33 and 34 it finds the item whose sound id equals nextIndex; for 6 and 5 it
     * finds the effect or collage whose payload hash equals nextIndex. It returns -1 when none
     * matches. Any other type gets nextIndex back, provided the list is not empty.
     */
    public int getIndexUniqueId(int mType, int nextIndex) {
        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo info = getInfo(i);
            if (mType == 34 || mType == 32 || mType == 33) {
                if (info instanceof TimeDataAudio
                        && ((TimeDataAudio) info).getSoundInfo().getId() == nextIndex) {
                    return i;
                }
            } else if (mType == 6) {
                if (info instanceof TimeDataEffect
                        && ((TimeDataEffect) info).getEffectInfo().hashCode() == nextIndex) {
                    return i;
                }
            } else if (mType == 5) {
                if (info instanceof TimeDataCollage
                        && ((TimeDataCollage) info).getCollageInfo().hashCode() == nextIndex) {
                    return i;
                }
            } else {
                return nextIndex;
            }
        }
        return -1;
    }

    public void setDataItem(TimeDataInfo dataItem, int position) {
        // Stickers, words, effects and collages are matched by hash code and exact class; other
        // items are replaced at the given position. Either way the new item takes over the old
        // one's rect, offset, selection, keyframe button and listener so it draws and behaves in
        // the same place.
        if (dataItem instanceof TimeDataSticker || dataItem instanceof TimeDataWord || dataItem instanceof TimeDataEffect || dataItem instanceof TimeDataCollage) {
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                TimeDataInfo data = dataList.get(i);
                if (dataItem.hashCode() == data.hashCode()) {
                    if (dataItem.getClass().getName().equals(data.getClass().getName())) {
                        dataItem.setShowRectF(data.getShowRectF());
                        dataItem.setStartY(startY);
                        dataItem.setBtnKeyframe(data.getBtnKeyframe());
                        dataItem.setSelected(data.isSelected());
                        dataItem.setListener(data.getListener());
                        dataList.set(i, dataItem);
                        invalidate();
                        break;
                    }
                }
            }
        } else {
            if (position < dataList.size() && position >= 0) {
                TimeDataInfo data = dataList.get(position);
                dataItem.setShowRectF(data.getShowRectF());
                dataItem.setStartY(startY);
                dataItem.setSelected(data.isSelected());
                dataItem.setBtnKeyframe(data.getBtnKeyframe());
                dataItem.setListener(data.getListener());
                dataList.set(position, dataItem);
                invalidate();
            }
        }
    }

    public void setBtnKeyframe(EditMenuItem btnKeyframe) {
        this.btnKeyframe = btnKeyframe;
    }

    /**
     * Releases the view's resources: it drops pending messages, nulls the handler, frees the
     * handle and duration bitmaps, empties the list, and unregisters from the item-complete
     * manager. A second call returns at once because the handler is already null.
     */
    public void recycler() {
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
        ItemCompleteManager.getInstance().setListener(null);
    }

    /**
     * Returns a new white rounded rectangle with 10 px corners on a transparent bitmap of the
     * given size.
     */
    public Bitmap getBitmapRoundRect(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, 10, 10, paint);
        return bitmap;
    }

    /**
     * Applies start and end times given from outside to the selected item. They are cut back at
     * neighbours on its row, with a message when that changes them. The result is committed or
     * reverted as a trim, and the host is told with the playhead position. It returns null when
     * nothing is selected.
     */
    public TimeDataInfo refreshFromSlide(int startTime, int endTime) {
        TimeDataInfo info = getCurrentData();
        if (info == null) {
            return null;
        }
        int[] pos = computeTrimRange(selectedIndex, startTime, endTime);
        if(pos[0] != startTime || pos[1] != endTime){
            ToastUtil.show(R.string.index_txt_tips49);
        }
        info.setTimeLine(pos[0], pos[1]);
        RectF rect = info.getShowRectF();
        rect.left = pos[2];
        rect.right = pos[3];
        invalidate();
        onTrimMove(info);
        listener.onUp(listener.getCurrentPosition(), info);
        return info;
    }
}
