/*
 * Draws a crop-window view of a cover canvas, with freehand doodle strokes under movable,
 * resizable, rotatable multi-line subtitles, and turns touches into edits of both. setInfos must
 * run before the first draw, because it supplies the crop bounds (fractions of the canvas) and the
 * canvas pixel size that every coordinate conversion uses. In doodle mode onDoodleTouch builds a
 * path in canvas pixels, and drawDoodles replays all strokes into a full-canvas bitmap, then crops
 * and scales it to the view. In subtitle mode onDraw recomputes each subtitle's on-screen
 * rectangle and the icon rectangles. onSubtitleTouch hit-tests against those last-drawn rectangles
 * to move, scale, rotate with 90-degree snapping, delete, or hand a subtitle to the listener. The
 * changed flag records whether any of this altered the content.
 */
package com.cylerix.function.cover.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.function.cover.model.CoverSubtitleInfo;
import com.cylerix.function.cover.model.DoodleInfo;

import java.util.ArrayList;
import java.util.List;

import app.cover.edit.CoverEditState;

/**
 * Three coordinate spaces meet here: view pixels (touches, drawing), bounds units (a subtitle's
 * center, in the same fractional space as the crop rect) and canvas pixels (doodle paths, subtitle
 * size). Each conversion scales by bounds size against view size, and for canvas pixels also by
 * canvasWidth or canvasHeight.
 */
public class SubtitleView extends View {
    /**
     * Receives stroke start, move and end callbacks in doodle mode, and tap and
     * take-out-for-editing callbacks in subtitle mode. It may stay null; every call site checks
     * for that.
     */
    public EditListener listener;
    //可编辑状态：1 涂鸦，2 字幕
    public int editMode = 1; //默认涂鸦

    /**
     * The view is inflated with attributes. The context is stored because the rotate gesture later
     * asks it for the vibrator service.
     */
    public SubtitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Switching modes clears the selection, so no frame or control icons are drawn and no stale
     * selection reacts to the next touch.
     */
    public void setType(int editMode) {
        this.editMode = editMode;
        selectedIndex = -1;
        invalidate();
    }

    public int getType() {
        return editMode;
    }

    /********************** 字幕相关 ****************************/
    //每行最多字数
    private static final int WORD_NUM_PER_ONE_LINE = 12;
    public ArrayList<CoverSubtitleInfo> subtitleInfos = new ArrayList<>();
    /**
     * Rebuilt on every onDraw in the same order as subtitleInfos, so index i is subtitle i's
     * padded, unrotated on-screen rectangle as last drawn. Hit tests and the rotate gesture read
     * these values, which lag one frame behind list changes until the next invalidate is drawn.
     */
    public ArrayList<Rect> subtitleRects = new ArrayList<>();
    /**
     * Scratch buffer that onDraw refills with the wrapped lines of one subtitle before
     * drawSubtitle reads it. It is only valid during that call.
     */
    public List<String> lines = new ArrayList<>();
    public Paint textPaint = new Paint();
    public Paint strokePaint = new Paint();
    public Rect textBounds = new Rect();
    public Bitmap controllerBitmap = null;
    public Bitmap deleteBitmap = null;
    /**
     * Both icon rectangles are set by drawControls in the unrotated frame of the selected
     * subtitle. detectTouchTarget compares a back-rotated touch point against them.
     */
    public RectF controllerRect = new RectF();
    public RectF deleteRect = new RectF();
    /**
     * In subtitle mode these hold the latest ACTION_DOWN position. Move handling uses it as the
     * origin for the 10 px move threshold and the distance-based scale. In doodle mode they are
     * updated on every event.
     */
    public float touchX;
    public float touchY;
    public float lastX;
    public float lastY;
    /**
     * Index into subtitleInfos, or -1 for none. Every read checks it against the list size first,
     * so an index left over after a removal is treated as no selection.
     */
    public int selectedIndex;
    /**
     * True while a subtitle has been handed to the listener for editing. onTouchEvent ignores
     * subtitle touches until setEditing(false), addInfo or setSubInfos clears it.
     */
    public boolean editing = false;
    /**
     * 是否正在拖拽标签
     */
    public boolean draggingBody = false;
    /**
     * 是否正在拖拽删除图标
     */
    public boolean draggingDelete = false;
    /**
     * 是否正在拖拽旋转图标
     */
    public boolean draggingRotate = false;
    //init
    public int controllerWidth;
    /**
     * The delete icon's rectangle also uses these controller dimensions, so both icons are drawn
     * at the controller bitmap's size.
     */
    public int controllerHeight;

    /**
     * Runs once from the constructor. The icon bitmaps must decode here, because their sizes are
     * read at once and drawControls draws them every frame.
     */
    public final void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        // Dashed blue outline drawn around the selected subtitle.
        strokePaint.setColor(0xFF03A9F4);
        strokePaint.setStrokeWidth(3f);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{5, 3}, 0));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        controllerBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.subtitle_effect_controller_new);
        deleteBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.subtitle_effect_delete_new);
        controllerWidth = controllerBitmap.getWidth();
        controllerHeight = controllerBitmap.getHeight();
        // With DST_IN, the destination keeps only as much alpha as the source has. A source alpha
        // of 0 makes every pixel under an eraser stroke transparent in the doodle bitmap, whatever
        // colour was there. The stroke width stays at 20 and does not follow setDoodleWidth.
        eraserPaint = new Paint();
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(20);
    }

    /**
     * Doodles are drawn first so subtitles and their controls sit on top of them. Subtitles are
     * laid out from scratch on every frame, so drawing also refreshes subtitleRects.
     */
    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDoodles(canvas);
        if (null != subtitleInfos && subtitleInfos.size() > 0) {
            // Clearing before the loop keeps subtitleRects aligned one-to-one with subtitleInfos,
            // because drawSubtitle appends exactly one rectangle per subtitle that has at least
            // one line.
            subtitleRects.clear();
            for (CoverSubtitleInfo info : subtitleInfos) {
                lines.clear();
                String[] strings = info.getContent().split("\n");
                for (String string : strings) {
                    // Each explicit line break starts a new line, and longer pieces are cut into
                    // 12-character chunks. Example: a 25-character piece gives index 2, two chunks
                    // of 12, then a remainder chunk of 1. A piece of exactly 12 gives one chunk
                    // and no remainder. An empty piece is kept as an empty line.
                    if (string.length() < WORD_NUM_PER_ONE_LINE) {
                        lines.add(string);
                    } else {
                        int index = string.length() / WORD_NUM_PER_ONE_LINE;
                        for (int i = 0; i < index; i++) {
                            lines.add(
                                    string.substring(i * WORD_NUM_PER_ONE_LINE,
                                            (i + 1) * WORD_NUM_PER_ONE_LINE));
                        }
                        if ((string.length() % WORD_NUM_PER_ONE_LINE) != 0) {
                            lines.add(string.substring(
                                    index * WORD_NUM_PER_ONE_LINE));
                        }
                    }
                }
                // Controls are drawn after all subtitles so the selected frame and icons are not
                // covered by later subtitles.
                drawSubtitle(canvas, info);
            }
            //绘制控制图标
            drawControls(canvas);
        }
    }

    /**
     * 绘制选中字幕的边框以及旋转、删除图标
     */
    public final void drawControls(Canvas canvas) {
        // The frame and icons share the subtitle's rotation. The icon rectangles are stored in
        // unrotated coordinates centred on the bottom-right and top-left corners, so each icon
        // overhangs the frame by half its size.
        if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
            CoverSubtitleInfo info = subtitleInfos.get(selectedIndex);
            Rect rect = subtitleRects.get(selectedIndex);
            canvas.save();
            canvas.rotate(info.getAngle(), rect.centerX(), rect.centerY());
            canvas.drawRoundRect(new RectF(rect), 0, 0, strokePaint);
            //右下角旋转图标
            controllerRect.set(rect.right - controllerWidth / 2, rect.bottom - controllerHeight / 2,
                    rect.right + controllerWidth / 2, rect.bottom + controllerHeight / 2);
            canvas.drawBitmap(controllerBitmap, null, controllerRect, null);
            //左上角删除图标
            deleteRect.set(rect.left - controllerWidth / 2, rect.top - controllerHeight / 2,
                    rect.left + controllerWidth / 2, rect.top + controllerHeight / 2);
            // restore undoes the rotation, so later drawing and the stored rectangles are not
            // affected by this subtitle's angle.
            canvas.drawBitmap(deleteBitmap, null, deleteRect, null);
            canvas.restore();
        }
    }

    /**
     * Lays out and draws the lines now in the lines buffer, and appends this subtitle's padded
     * rectangle to subtitleRects. onDraw must fill lines first.
     */
    public final void drawSubtitle(Canvas canvas, CoverSubtitleInfo info) {
        if (null != lines && lines.size() > 0) {
            // The stored size is in canvas pixels. It is converted to view pixels by the ratio of
            // view width to the crop's pixel width. Example: size 60, view 500 wide, bounds width
            // 0.5, canvasWidth 1000 gives 60*500/500 = 60.
            textPaint.setTextSize(
                    info.getSize() * getWidth() / (bounds.width() * canvasWidth));
            textPaint.setColor(info.getColor());
            Typeface fontBold;
            if (info.isBold() && info.isItalic()) {
                fontBold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            } else if (info.isBold() && !info.isItalic()) {
                fontBold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            } else if (!info.isBold() && info.isItalic()) {
                fontBold = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else {
                fontBold = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
            textPaint.setTypeface(fontBold);
            //计算总体的宽高
            textBounds.set(0, 0, 0, 0);
            // Builds the text block size at origin 0,0. The width becomes the widest line, and
            // each line adds 10 px plus the larger of its glyph height and the font's full
            // top-to-bottom height.
            Rect temp = new Rect();
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // Font top is negative, so abs turns top and bottom into a full line height that does
            // not depend on which glyphs the line holds.
            int textHeight = Math.abs(fm.top) + Math.abs(fm.bottom);
            for (int i = 0; i < lines.size(); i++) {
                String s = lines.get(i);
                textPaint.getTextBounds(s, 0, s.length(), temp);
                int max = Math.max(textHeight, temp.height());
                // An empty line measures as an empty rect. It is given a zero-width rect of full
                // line height so it still takes up a row.
                if (temp.height() <= 0) {
                    temp.set(0, 0, 0, max);
                }
                expandRect(textBounds, temp, 10, textHeight);
            }
            //计算中心点的位置
            int cx = (int) (((info.getCenterX() - bounds.left) * getWidth() / bounds.width())
                    - textBounds.width() / 2);
            // Maps the subtitle center from bounds units to view pixels, then subtracts half the
            // block size so the block is centred on it. Example: centerX 0.35, bounds left 0.1 and
            // width 0.5, view 500 wide gives 250 before the half-width shift.
            int cy = (int) (((info.getCenterY() - bounds.top) * getHeight() / bounds.height())
                    - textBounds.height() / 2);
            //移动到该位置
            textBounds.offset(cx, cy);
            //加上间隙
            textBounds.set(textBounds.left - 10, textBounds.top - 10, textBounds.right + 10,
                    textBounds.bottom + 10);
            //设置初始数据
            subtitleRects.add(new Rect(textBounds));
            // Text is drawn in a canvas rotated about the padded rectangle's center. The rectangle
            // kept in subtitleRects stays unrotated, and hit tests undo the angle instead.
            canvas.save();
            canvas.rotate(info.getAngle(), textBounds.centerX(), textBounds.centerY());
            // Offset from the vertical middle of a line slot to a baseline that centres the font's
            // top-to-bottom span in that slot.
            float baseLine = (textHeight / 2f - fm.bottom);
            // Each line gets an equal slot of the padded height, outer padding included. Example:
            // two lines adding 50 px each plus 20 px padding give 120 px, so each slot is 60 px.
            float height = textBounds.height() / (lines.size() + 0f);
            float oneLineHeight = height;
            baseLine += oneLineHeight / 2f + textBounds.top;
            for (int i = 0; i < lines.size(); i++) {
                // Lines are centred horizontally because textPaint uses centre alignment.
                canvas.drawText(lines.get(i), textBounds.centerX(), baseLine, textPaint);
                baseLine += oneLineHeight;
            }

            canvas.restore();
        }
    }

    /**
     * Grows a to hold b as a new row below the existing rows. The width only ever widens to b's
     * width, and the height grows by padding plus the taller of b and the font height. A null on
     * either side leaves a unchanged.
     */
    public final void expandRect(Rect a, Rect b, int padding, int textHeight) {
        // 扩展范围
        if (a == null || b == null) {
            return;
        }
        int left = a.left;
        int top = a.top;
        int right = a.right;
        int bottom = a.bottom;
        if (a.width() <= b.width()) {
            right = left + b.width();
        }
        bottom += padding + Math.max(b.height(), textHeight);
        a.set(left, top, right, bottom);
    }

    /**
     * Picks the first subtitle, in list order, whose last-drawn rectangle contains the touch. If
     * none matches, selectedIndex is left as it was, so callers that want a miss to clear the
     * selection must reset it first.
     */
    public final void selectAt(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        // subtitleRects comes from the last draw, so this assumes the list has not grown since
        // then.
        for (int i = 0; i < subtitleInfos.size(); i++) {
            CoverSubtitleInfo result = subtitleInfos.get(i);
            Rect rect = subtitleRects.get(i);
            // 点击坐标旋转到0度的位置
            float a = -result.getAngle();
            Point point = new Point((int) touchX, (int) touchY);
            point = rotatePoint(point, new Point(rect.centerX(), rect.centerY()), a);

            // The bounds are strict, so a touch exactly on an edge misses.
            if (point.x > rect.left
                    && point.x < rect.right
                    && point.y > rect.top
                    && point.y < rect.bottom) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * 判断是否拖拽了操作图标
     *
     * @param event
     */
    public final void detectTouchTarget(MotionEvent event) {
        // Classifies the down touch as hitting the delete icon, the rotate icon or the body of the
        // selected subtitle. It also resets all per-gesture state, so it must run on each
        // ACTION_DOWN before any move is handled.
        touchX = event.getX();
        touchY = event.getY();
        draggingBody = false;
        draggingDelete = false;
        draggingRotate = false;
        savedScale = 0;
        accumulatedAngle = 0;
        if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
            CoverSubtitleInfo info = subtitleInfos.get(selectedIndex);
            Rect r = subtitleRects.get(selectedIndex);
            // Snapshot of the rectangle at gesture start. Scaling is always applied to this size,
            // not to the size after the previous move, so scaling does not compound.
            originalRect = new Rect(r);
            // 触摸坐标旋转到0度的时候检测区域重叠
            float a = -info.getAngle();
            Point point = new Point((int) touchX, (int) touchY);
            point = rotatePoint(point, new Point(r.centerX(), r.centerY()), a);
            // The 20 px margin widens every edge test so the small icons are easier to hit.
            int buffer = 20;
            // The outer test spans the whole frame plus both icons. Inside it, the delete corner
            // is checked before the rotate corner, and anything else counts as the body. A touch
            // on the bottom-left or top-right corner outside the frame still counts as body.
            if (point.x > (deleteRect.left - buffer)
                    && point.x < (controllerRect.right + buffer)
                    && point.y > (deleteRect.top - buffer)
                    && point.y < (controllerRect.bottom + buffer)) {
                // 水平范围
                if (point.x < (deleteRect.right + buffer)
                        && point.y < (deleteRect.bottom + buffer)) {
                    // 点击操作范围包含删除按钮
                    draggingDelete = true;
                } else if (point.x > (controllerRect.left - buffer)
                        && point.y > (controllerRect.top - buffer)) {
                    // 点击操作范围包含旋转按钮
                    draggingRotate = true;
                } else {
                    // 点击的body主区域
                    draggingBody = true;
                }
            }
        }
    }

    /**
     * 点击坐标point 以 center为中心旋转degrees度后的坐标
     *
     * @param point
     * @param degrees
     */
    public final Point rotatePoint(Point point, Point center, float degrees) {
        //radians 表示 degrees 度的弧度
        double radians = (float) (degrees * Math.PI / 180);
        // Standard 2D rotation about center. In screen coordinates (y down) a positive angle turns
        // clockwise, like Canvas.rotate. Example: point (110,100) about (100,100) by 90 gives
        // (100,110). Results are truncated to int.
        float cosA = (float) Math.cos(radians);
        float sinA = (float) Math.sin(radians);
        //矩阵计算
        int x2 = (int) ((point.x - center.x) * cosA - (point.y - center.y) * sinA + center.x);
        int y2 = (int) ((point.x - center.x) * sinA + (point.y - center.y) * cosA + center.y);
        return new Point(x2, y2);
    }

    /**
     * 监听触摸事件
     *
     * @param event
     * @return
     */
    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch is never handled, and subtitle touches are refused while a subtitle is out
        // for editing. Returning false leaves those events unconsumed.
        if (editMode == 2 && editing
                || event.getPointerCount() > 1) {
            return false;
        }
        // Any editMode other than 1 or 2 also falls through to false.
        if (editMode == 2) {
            return onSubtitleTouch(event);
        } else if (editMode == 1) {
            return onDoodleTouch(event);
        }
        return false;
    }

    public MotionEvent lastUpEvent;
    public MotionEvent lastDownEvent;
    /**
     * 标识是否发生了拖动,根据该标识决定是否执行点击逻辑
     */
    public boolean hasMoved = false;
    /**
     * Set on each down in subtitle mode, and read only by the rotate branch to size the text.
     */
    public Rect originalRect;

    /**
     * Posted on each down. After a 1 s hold it marks the gesture as moved, so releasing a long
     * press does not count as a click on the subtitle.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread through postDelayed, so it needs no extra synchronisation with
            // the touch handlers.
            hasMoved = true;
        }
    };

    /**
     * Always consumes the event and redraws. Down decides the target, moves edit the selected
     * subtitle in place, and up or cancel turns unmoved touches into delete, take-out-for-editing
     * or reselect.
     */
    public final boolean onSubtitleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any leftover snap so each rotate gesture starts free to snap again.
                hasMoved = false;
                snapped = false;
                // lastPoint is the previous sample and moves with every ACTION_MOVE, while touchX
                // and touchY stay at the down position.
                lastPoint.set(event.getX(), event.getY());
                // down的时候检测触摸的内容
                detectTouchTarget(event);

                // 长按后不再执行点击逻辑
                removeCallbacks(longPressRunnable);
                // Removing first means only the latest press can mark the gesture as moved.
                postDelayed(longPressRunnable, 1000L);

                // A down that misses the selected subtitle's controls can fire onTap when it
                // follows a recorded up closely enough. Here the new down is passed as the second
                // argument of isTap.
                if (!draggingBody && !draggingDelete && !draggingRotate) {
                    if (lastUpEvent != null && lastDownEvent != null && isTap(lastUpEvent,
                            event)) {
                        // 执行点击操作
                        if (listener != null) {
                            listener.onTap();
                        }
                    }
                }
                // Copied with obtain because the framework may reuse the event object after
                // dispatch.
                lastDownEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves use the delta since the previous sample, converted from view pixels to
                // bounds units. Example: dx 50 px in a 500 px view with bounds width 0.5 moves
                // centerX by 0.05.
                if (draggingBody) {
                    // 移动整个模块的操作
                    float dx = event.getX() - lastPoint.x;
                    float dy = event.getY() - lastPoint.y;
                    // The list item is mutated in place, so the set call only writes back the same
                    // object.
                    if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
                        CoverSubtitleInfo info = subtitleInfos.get(selectedIndex);
                        info.setCenterX(info.getCenterX()
                                + dx * bounds.width() / getWidth());
                        info.setCenterY(info.getCenterY()
                                + dy * bounds.height() / getHeight());
                        //替换
                        subtitleInfos.set(selectedIndex, info);
                    }
                } else if (draggingRotate) {
                    // 记录起始角度
                    startAngle = subtitleInfos.get(selectedIndex).getAngle();
                    // draggingRotate is only set when the selection was valid at down, so these
                    // lookups rely on the list not shrinking mid-gesture.
                    CoverSubtitleInfo info = subtitleInfos.get(selectedIndex);
                    Rect r = subtitleRects.get(selectedIndex);

                    // 根据到中心点的距离变化计算缩放比例
                    double lastLength = Math.sqrt(
                            Math.pow(touchX - r.centerX(), 2) + Math.pow(touchY - r.centerY(), 2));
                    // Scale is the relative change in distance from the frame centre since the
                    // down point. Example: 100 px at down and 150 px now gives 0.5, so the target
                    // width is 1.5 times the original.
                    double newLength = Math.sqrt(
                            Math.pow(event.getX() - r.centerX(), 2) + Math.pow(event.getY() - r.centerY(),
                                    2));
                    // If the down point is the exact centre, lastLength is 0 and the division
                    // gives infinity or NaN.
                    float scale = (float) ((newLength - lastLength) / lastLength);
                    // While snapped, scale changes under 30% are ignored and the scale frozen at
                    // snap time is reused. A larger change releases the snap at once.
                    if (snapped) {
                        if (Math.abs(scale) > 0.3) {
                            handler.removeMessages(MESSAGE_WHAT_RESET_SNAP);
                            snapped = false;
                        } else {
                            scale = savedScale;
                        }
                    }
                    // 计算旋转角度
                    double lastRadian = Math.atan2(lastPoint.y - r.centerY(), lastPoint.x - r.centerX());
                    // Angle change between the previous and current samples about the centre, in
                    // degrees from the atan2 difference.
                    double newRadian =
                            Math.atan2(event.getY() - r.centerY(), event.getX() - r.centerX());
                    float angle = (float) ((float) (newRadian - lastRadian) * 180 / Math.PI);
                    // accumulatedAngle is set back to 0 whenever an angle is applied, so it only
                    // builds up while snapped and nothing is applied.
                    accumulatedAngle += angle;
                    float newAngle = startAngle + accumulatedAngle;

                    // Turning more than 10 degrees away while snapped releases the snap, so the
                    // angle follows the finger again.
                    if (snapped && Math.abs(accumulatedAngle) > 10) {
                        handler.removeMessages(MESSAGE_WHAT_RESET_SNAP);
                        snapped = false;
                    }

                    // Snapping only triggers when the gesture started at least 5 degrees from a
                    // multiple of 90 and the new angle comes within 5 degrees of one. Java % keeps
                    // the sign of the dividend, which is why abs is used.
                    boolean angleEnable = !snapped
                            && Math.abs(startAngle % 90) >= 5
                            && Math.abs(startAngle % 90) <= 85
                            && (Math.abs(newAngle % 90) < 5
                            || Math.abs(newAngle % 90) > 85);
                    if (angleEnable) {
                        // Rounds to the nearest multiple of 90 on the near side. Example: 87 gives
                        // (0+1)*90 = 90, 3 gives 0, -3 gives 0, and -88 gives (0-1)*90 = -90.
                        if (newAngle > 0) {
                            if (newAngle % 90 < 5) {
                                newAngle = (int) (newAngle / 90) * 90;
                            } else if (newAngle % 90 > 85) {
                                newAngle = ((int) (newAngle / 90) + 1) * 90;
                            }
                        } else {
                            if (newAngle % 90 > -5) {
                                newAngle = (int) (newAngle / 90) * 90;
                            } else if (newAngle % 90 < -85) {
                                newAngle = ((int) (newAngle / 90) - 1) * 90;
                            }
                        }
                        // 吸附到90度倍数时震动
                        Vibrator vibrator =
                                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // VibrationEffect exists from API 26. Older devices use the duration-only
                        // call. DEFAULT_AMPLITUDE matches the platform's default-amplitude value
                        // of -1.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(
                                    VibrationEffect.createOneShot(40, DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(40);
                        }
                        // Setting snapped here also stops the !snapped block below from applying
                        // the same move a second time.
                        snapped = true;
                        savedScale = scale;

                        // The snap is released automatically after 500 ms through the handler,
                        // even if the finger does not move far enough.
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_RESET_SNAP, 500);
                        // Only the first 12 characters, one full wrapped line, are measured. The
                        // 20 subtracted is the 10 px padding drawSubtitle adds on each side.
                        float textSize = measureTextSize(info, originalRect.width() * (scale + 1) - 20,
                                info.getContent().length() > WORD_NUM_PER_ONE_LINE
                                        ? info.getContent()
                                        .substring(0, WORD_NUM_PER_ONE_LINE)
                                        : info.getContent());
                        // Converts the fitted view-pixel size back to canvas pixels, the inverse
                        // of the conversion in drawSubtitle.
                        info.setSize(
                                textSize * canvasWidth * bounds.width() / getWidth());
                        info.setAngle(newAngle);
                        accumulatedAngle = 0;
                        //修改
                        subtitleInfos.set(selectedIndex, info);
                    }

                    // While snapped and not released, neither size nor angle changes, so the
                    // subtitle holds its snapped pose.
                    if (!snapped) {
                        float textSize = measureTextSize(info, originalRect.width() * (scale + 1) - 20,
                                info.getContent().length() > WORD_NUM_PER_ONE_LINE
                                        ? info.getContent()
                                        .substring(0, WORD_NUM_PER_ONE_LINE)
                                        : info.getContent());
                        info.setSize(
                                textSize * canvasWidth * bounds.width() / getWidth());
                        info.setAngle(newAngle);
                        accumulatedAngle = 0;
                        //修改
                        subtitleInfos.set(selectedIndex, info);
                    }
                }
                lastPoint.set(event.getX(), event.getY());
                // The gesture counts as moved only once it strays more than 10 px on either axis
                // from the down point. After that it stays moved until the next down.
                if (!hasMoved && (Math.abs(event.getX() - touchX) > 10
                        || Math.abs(event.getY() - touchY) > 10)) {
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel are handled the same, so a cancelled unmoved touch on the delete
                // icon still deletes.
                if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
                    if (!hasMoved) {
                        // A tap on the delete icon removes the subtitle. Once subtitleInfos has
                        // changed, subtitleRects stays stale until the next draw.
                        if (draggingDelete) {
                            //删除整个标签
                            subtitleInfos.remove(selectedIndex);
                            selectedIndex = -1;
                            changed = true;
                        } else if (draggingBody) {
                            //点击操作
                            if (listener != null) {
                                // Takes the subtitle out of the list and passes the listener a new
                                // CoverSubtitleInfo built from it, together with its index.
                                // setSubInfos can later insert it back at that index.
                                CoverSubtitleInfo info = subtitleInfos.remove(selectedIndex);
                                listener.onRemove(new CoverSubtitleInfo(info), selectedIndex);
                                // Editing blocks further subtitle touches until the subtitle is
                                // added back or setEditing(false) is called.
                                editing = true;
                                selectedIndex = -1;
                            }
                        } else if (!draggingRotate) {
                            // A tap outside the icons and body clears the selection, then selects
                            // whatever subtitle lies under the touch, if any.
                            selectedIndex = -1;
                            selectAt(event);
                        }
                    } else if (draggingBody || draggingRotate) {
                        // Only a moved body drag or rotate counts as a change. A drag started on
                        // the delete icon changes nothing.
                        changed = true;
                    }
                } else {
                    if (!hasMoved) {
                        // With nothing selected, an unmoved release selects the subtitle under it
                        // and records the up. A later down can compare against that up in isTap.
                        selectAt(event);
                        this.lastUpEvent = MotionEvent.obtain(event);
                    }
                }
                break;
            default:
        }
        invalidate();
        return true;
    }

    /**
     * 是否是一个点击事件
     * 方式是通过判断down和up的坐标以及时间差值来确定
     */
    public final boolean isTap(MotionEvent lastUp, MotionEvent lastDown) {

        // Returns true when the second event comes no more than 200 ms after the first and lies
        // within 100 px of it. The distance test compares squared distance against 10000.
        long tapTimeout = 200;
        // The parameter names are reversed from their use: the caller passes the earlier up first
        // and the new down second, so deltaTime is positive.
        long deltaTime = lastDown.getEventTime() - lastUp.getEventTime();
        if (deltaTime > tapTimeout) {
            return false;
        }

        int deltaX = (int) lastUp.getX() - (int) lastDown.getX();
        int deltaY = (int) lastUp.getY() - (int) lastDown.getY();
        return deltaX * deltaX + deltaY * deltaY < 10000;
    }

    /**
     * Paint for the stroke in progress, rebuilt from the current colour, width and alpha on each
     * doodle down. Settings changed mid-stroke apply from the next stroke.
     */
    public Paint normalPaint;
    public Paint eraserPaint;
    /**
     * Full-canvas buffer, replaced on every draw, that all strokes are replayed into before
     * cropping.
     */
    public Bitmap doodleBitmap;
    /**
     * Crop rectangle in fractions of the canvas, set only by setInfos. It must be non-null before
     * any draw or touch.
     */
    public RectF bounds;
    /**
     * Non-null only between a doodle down and its up. drawDoodles draws it live while it is set.
     */
    public Path currentPath;
    public ArrayList<DoodleInfo> doodles = new ArrayList<>();
    /**
     * Redo stack. undo pushes onto it, redo pops from it, and any new stroke clears it.
     */
    public ArrayList<DoodleInfo> undoneDoodles = new ArrayList<>();
    public Context context;
    public int doodleColor = Color.BLACK;
    public int doodleAlpha = 255;
    public float doodleWidth = 5;
    public boolean eraserMode = false;
    /**
     * Canvas size in pixels from setInfos. Doodle paths are stored at this scale and subtitle
     * sizes are in these units.
     */
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Set by every edit and cleared only by setInfos, so it reports edits since the last load.
     */
    public boolean changed = false;
    private static final int MESSAGE_WHAT_RESET_SNAP = 101;
    private static final int DEFAULT_AMPLITUDE = -1;

    public boolean snapped = false;
    public PointF lastPoint = new PointF(0, 0);
    //上一次缩放保存的比例
    public float savedScale = 0;
    public float startAngle = 0;
    /**
     * Rotation applied on moves, built up only while snapped.
     */
    public float accumulatedAngle = 0;

    /**
     * Built on the thread that constructs the view, so the snap reset runs on that thread's looper
     * next to the touch handling.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_RESET_SNAP) {
                snapped = false;
            }
            return false;
        }
    });

    /**
     * Each stroke gets its own paint, and the stored DoodleInfo keeps a copy, so later colour or
     * width changes do not restyle finished strokes.
     */
    public final Paint createDoodlePaint() {
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(doodleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(doodleWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(doodleAlpha);
        return paint;
    }

    /**
     * @param event
     * @return 绘制涂鸦，将裁剪框的坐标映射到整个画布的坐标系上
     */
    public final boolean onDoodleTouch(MotionEvent event) {
        // Converts view pixels to canvas pixels as canvasWidth*(bounds.left +
        // x*bounds.width()/viewWidth). Example: canvas 1000 wide, left 0.1, width 0.5, view 500
        // wide, x 250 gives 350.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onDown();
                }
                // A down in doodle mode always starts a new path, so moves and ups must follow a
                // down.
                currentPath = new Path();
                normalPaint = createDoodlePaint();
                currentPath.moveTo(canvasWidth * (bounds.left + touchX * bounds.width() / getWidth()),
                        canvasHeight * (bounds.top + touchY * bounds.height() / getHeight()));
                lastX = touchX;
                lastY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onMove();
                }
                // Points within 5 px of the last kept point are skipped. Each kept step curves
                // through the previous point to the midpoint, which smooths the line.
                if (Math.abs(lastX - touchX) > 5 || Math.abs(lastY - touchY) > 5) {
                    currentPath.quadTo(
                            canvasWidth * (bounds.left + lastX * bounds.width() / getWidth()),
                            canvasHeight * (bounds.top + lastY * bounds.height() / getHeight()),
                            canvasWidth * (bounds.left + (touchX + lastX) / 2 * bounds.width()
                                    / getWidth()),
                            canvasHeight * (bounds.top + (touchY + lastY) / 2 * bounds.height()
                                    / getHeight()));
                    lastX = touchX;
                    lastY = touchY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onUp();
                }
                // A new stroke makes the undone strokes unreachable, so the redo stack is cleared.
                undoneDoodles.clear();
                // Finishes at the last kept point, because the curve only reached the midpoint
                // before it.
                currentPath.lineTo(canvasWidth * (bounds.left + lastX * bounds.width() / getWidth()),
                        canvasHeight * (bounds.top + lastY * bounds.height() / getHeight()));
                // Path and paint are copied so the stored stroke is not shared with currentPath or
                // with the paints reused for later strokes.
                doodles.add(new DoodleInfo(new Path(currentPath),
                        new Paint(eraserMode ? eraserPaint : normalPaint)));
                currentPath = null;
                changed = true;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Replays every stored stroke, plus the one in progress, at full canvas resolution, so eraser
     * strokes act on the strokes drawn before them. It then shows only the crop window.
     */
    public final void drawDoodles(Canvas canvas) {
        canvas.save();
        // The previous frame's buffer is recycled before a new one is allocated, so each draw
        // holds one full-canvas buffer at a time.
        if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
            doodleBitmap.recycle();
            doodleBitmap = null;
        }
        doodleBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(doodleBitmap);
        for (int i = 0; i < doodles.size(); i++) {
            DoodleInfo info = doodles.get(i);
            localCanvas.drawPath(info.getPath(), info.getPaint());
        }
        if (currentPath != null) {
            localCanvas.drawPath(currentPath, eraserMode ? eraserPaint : normalPaint);
        }
        // Crop window in canvas pixels. Example: canvas 1000x800 with bounds 0.1,0.2 sized 0.5x0.5
        // gives a 500x400 region starting at 100,160.
        int doodleW = (int) (canvasWidth * bounds.width());
        int doodleH = (int) (canvasHeight * bounds.height());
        int startX = (int) (canvasWidth * bounds.left);
        int startY = (int) (canvasHeight * bounds.top);
        Bitmap bitmap = Bitmap.createBitmap(doodleBitmap, startX, startY, doodleW, doodleH);
        // One scale factor from the width is used on both axes, so the crop keeps its aspect ratio
        // and fills the view width.
        float scale = getWidth() / (bitmap.getWidth() + 0.0f);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                false);

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.restore();
    }

    /**
     * Replaces all content and geometry from a saved state and returns to doodle mode. The
     * selection and editing flag are reset so no stale index survives.
     */
    public void setInfos(CoverEditState stateInfo) {
        subtitleInfos.clear();
        doodles.clear();
        undoneDoodles.clear();
        editing = false;
        selectedIndex = -1;
        editMode = 1;
        // A new RectF is built from the crop rect, so later reads of bounds see the values taken
        // here.
        bounds = new RectF(stateInfo.getCropRect());
        canvasWidth = stateInfo.getWidth();
        canvasHeight = stateInfo.getHeight();
        ArrayList<CoverSubtitleInfo> subtitles = stateInfo.getSubtitles();
        if (subtitles != null && subtitles.size() > 0) {
            subtitleInfos.addAll(subtitles);
        }
        ArrayList<DoodleInfo> doodles = stateInfo.getDoodles();
        if (doodles != null && doodles.size() > 0) {
            this.doodles.addAll(doodles);
        }
        // Loading content does not count as a change.
        changed = false;
        invalidate();
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Moves the newest stroke onto the redo stack. It does nothing when there are no strokes.
     */
    public void undo() {
        if (doodles.size() > 0) {
            changed = true;
            undoneDoodles.add(doodles.remove(doodles.size() - 1));
            invalidate();
        }
    }

    /**
     * Restores the most recently undone stroke, the reverse of undo.
     */
    public void redo() {
        if (undoneDoodles.size() > 0) {
            changed = true;
            doodles.add(undoneDoodles.remove(undoneDoodles.size() - 1));
            invalidate();
        }
    }

    /**
     * Recycles and removes all strokes and removes all subtitles. It does not request a redraw or
     * set changed.
     */
    public void clearDoodles() {
        for (int i = 0; i < doodles.size(); i++) {
            doodles.get(i).recycle();
        }
        doodles.clear();
        subtitleInfos.clear();
        handler.removeMessages(MESSAGE_WHAT_RESET_SNAP);
    }

    /**
     * Returns the live list, so changes made by the caller affect what is drawn.
     */
    public ArrayList<DoodleInfo> getDoodleInfos() {
        return doodles;
    }

    public ArrayList<CoverSubtitleInfo> getSubtitleInfos() {
        return subtitleInfos;
    }

    /**
     * Maps 0..1 to 0..255 with truncation. Example: 0.5 gives 127.
     */
    public void setDoodleAlpha(float alpha) {
        this.doodleAlpha = (int) (255 * alpha);
    }

    /**
     * Maps the control value to pixels by a factor of 30. Example: 0.5 gives 15.
     */
    public void setDoodleWidth(float width) {
        this.doodleWidth = 30 * width;
    }

    /**
     * Choosing a colour always leaves eraser mode.
     */
    public void setDoodleColor(int doodleColor) {
        this.doodleColor = doodleColor;
        setEraser(false);
    }

    /**
     * Read when a stroke is drawn in progress and when it is stored, so switching mid-stroke
     * changes which paint is used.
     */
    public void setEraser(boolean eraserMode) {
        this.eraserMode = eraserMode;

    }

    /**
     * Both lists are set to null here, so this must be the last call. Any later draw, touch or
     * list access would hit a null list.
     */
    public void release() {
        for (int i = 0; i < doodles.size(); i++) {
            doodles.get(i).recycle();
        }
        doodles.clear();
        doodles = null;
        subtitleInfos.clear();
        subtitleInfos = null;
        // Drops any pending snap reset so no message reaches the handler afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 根据指定宽度获取适合的文字大小
     *
     * @param subtitleInfos 字幕信息
     * @param width         最大宽度
     * @param text          文字内容
     * @return
     */
    public static float measureTextSize(CoverSubtitleInfo subtitleInfos, float width, String text) {
        // Finds the largest whole text size whose width of text stays below width, in the
        // subtitle's bold and italic style. Example: if size 40 first reaches the width, 39 is
        // returned. If even size 1 is too wide, 0 is returned.
        Paint paintE = new Paint();
        paintE.setTextAlign(Paint.Align.CENTER);
        paintE.setAntiAlias(true);
        Typeface fontBold;
        if (subtitleInfos.isBold() && subtitleInfos.isItalic()) {
            fontBold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (subtitleInfos.isBold() && !subtitleInfos.isItalic()) {
            fontBold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!subtitleInfos.isBold() && subtitleInfos.isItalic()) {
            fontBold = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            fontBold = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        paintE.setTypeface(fontBold);
        // Starts at 1 and grows by 1 per step, so the loop runs about as many times as the
        // resulting size.
        paintE.setTextSize(1);
        TextPaint tPaint = new TextPaint(paintE);
        float size = tPaint.getTextSize();
        float w = tPaint.measureText(text);
        while (w < width) {
            size += 1;
            tPaint.setTextSize(size);

            w = tPaint.measureText(text);
        }
        return size - 1;
    }

    /**
     * Callbacks from the view to its host. The first three follow doodle strokes, onTap reports a
     * quick re-press in subtitle mode, and onRemove hands out a tapped subtitle for editing.
     */
    public interface EditListener {

        void onDown();

        void onMove();

        void onUp();

        void onTap();

        /**
         * index is where the subtitle sat in the list before removal, suitable for setSubInfos.
         */
        void onRemove(CoverSubtitleInfo info, int index);
    }

    public void setListener(EditListener editListener) {
        this.listener = editListener;
    }

    /**
     * Always switches to subtitle mode. Entering editing also clears any selection, so no frame is
     * drawn while editing.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        editMode = 2;
        if (editing) {
            if (selectedIndex != -1) {
                selectedIndex = -1;
                invalidate();
            }
        }
    }

    /**
     * Appends the subtitle, selects it and ends editing, so its frame and controls appear on the
     * next draw.
     */
    public void addInfo(CoverSubtitleInfo subtitleInfo) {
        subtitleInfos.add(subtitleInfo);
        selectedIndex = subtitleInfos.size() - 1;
        editing = false;
        changed = true;
        invalidate();
    }

    public void setSubInfos(CoverSubtitleInfo info, int index) {
        // index must be between 0 and the list size inclusive; the inserted subtitle becomes the
        // selection.
        subtitleInfos.add(index, info);
        selectedIndex = index;
        // Clearing editing lets onTouchEvent accept subtitle touches again.
        editing = false;
        changed = true;
        invalidate();
    }

}
