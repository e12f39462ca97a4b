/*
 * Draws an editable speed curve: a grid labelled 8x at the top, 1x in the middle and 0.1x at the
 * bottom, a path through the points of pointList made of cubic Bezier segments, a handle for each
 * point and a vertical progress line. It turns single-finger touches into point drags or progress
 * moves and reports them through OnSpeedCurveListener. onDraw sets curveRect on the first draw,
 * drawCurve rebuilds bezierPoints, and drawProgress recomputes progressPointIndex. addOrDelete
 * reads both of those, so it acts on the state of the last draw. The listener is called without a
 * null check, so it must be set before the view draws two or more points or receives a touch.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.model.SpeedCurveInfo;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

import java.util.ArrayList;
import java.util.List;

public class SpeedCurveView extends View {
    public static final int MAX_SPEED = 8;
    public static final float MIN_SPEED = 0.1f;

    public Paint framePaint, gridPaint, besselPaint, textPaint, handlePaint, progressPaint;
    public int frameColor, besselColor;

    /**
     * These are static, so the smaller values that initPaints sets on narrow screens apply to
     * every instance created after that.
     */
    public static int handleRadius = 26;
    public static int handleInnerRadius = 20;

    /**
     * Horizontal tolerance that drawProgress uses to decide that the progress line sits on a
     * point.
     */
    public static int hitDistance = 26;//命中距离

    /**
     * Set on ACTION_DOWN and read on ACTION_UP to decide whether the touch counts as a drag of a
     * point.
     */
    public boolean pointHit = false;//点是否命中
    public long downTime = 0;//按下时间

    /**
     * Read by getPlayPreviousProgress. addOrDelete sets it to the inserted point, or to the point
     * that took the removed point's index.
     */
    public int playPosition = -1;//播放位置，按下时复位

    public final RectF curveRect = new RectF();//曲线矩形
    public final Rect textBounds = new Rect();

    public final ArrayList<SpeedCurveInfo> pointList = new ArrayList<>();
    /**
     * Holds four entries per segment (start, first control, second control, end), so segment k
     * occupies indices 4k to 4k+3.
     */
    public final ArrayList<PointF> bezierPoints = new ArrayList<>();

    public final Path curvePath = new Path();

    /**
     * Fraction of curveRect's width: 0 at the left edge and 1 at the right edge once clamped.
     */
    public float progress = 0;
    /**
     * Index of the point under the progress line, or -1. It is recomputed on every drawProgress
     * and read by addOrDelete.
     */
    public int progressPointIndex = -1;
    /**
     * Index of the point being dragged, or -1 when none. It is set on ACTION_DOWN and cleared on
     * ACTION_UP or ACTION_CANCEL.
     */
    public int selectedIndex = -1;

    public OnSpeedCurveListener listener;

    public SpeedCurveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public SpeedCurveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Cubic Bezier y at parameter t: t = 0 gives p0.y and t = 1 gives p3.y.
     */
    public final float bezierY(float t, PointF p0, PointF p1, PointF p2, PointF p3) {
        float oneMinusT = 1 - t;
        return p0.y * oneMinusT * oneMinusT * oneMinusT +
                3 * p1.y * t * oneMinusT * oneMinusT +
                3 * p2.y * t * t * oneMinusT +
                p3.y * t * t * t;
    }

    /**
     * Finds by bisection the t whose curve x equals the x lying at ratio between p0.x and p3.x; 30
     * halvings narrow [0,1] to about 1e-9. This works while x grows with t, which holds for
     * segments built by buildControlPoints when p0.x < p3.x, because both control x values sit at
     * the midpoint. Example: p0.x 0, p3.x 100 and ratio 0.25 search for x = 25.
     */
    private float bezierT(float ratio, PointF p0, PointF p1, PointF p2, PointF p3) {
        float x = p0.x + ratio * (p3.x - p0.x);
        float lo = 0, hi = 1;
        for (int k = 0; k < 30; k++) {
            float mid = (lo + hi) / 2;
            float m = 1 - mid;
            float bx = p0.x * m * m * m + 3 * p1.x * mid * m * m + 3 * p2.x * mid * mid * m + p3.x * mid * mid * mid;
            if (bx < x) lo = mid; else hi = mid;
        }
        return (lo + hi) / 2;
    }

    /**
     * Acts only when no point is selected and the progress line is not on the first or last point.
     * If the line is on an inner point, that point is removed. Otherwise a point is inserted at
     * progress in the first segment whose end ratio exceeds it, with y read from the last drawn
     * curve. If no later point exists, nothing is inserted but the listener is still notified.
     */
    public void addOrDelete() {//当前没有选中点
        if (selectedIndex < 0 && progressPointIndex != 0 && progressPointIndex != pointList.size() - 1) {
            if (progressPointIndex >= 0 && progressPointIndex < pointList.size()) {
                pointList.remove(progressPointIndex);
                playPosition = progressPointIndex;
            } else {
                for (int i = 1; i < pointList.size(); i++) {
                    if (pointList.get(i).getTimeRatio() > progress) {
                        // The position within the segment by time ratio, e.g. progress 0.3 between
                        // ratios 0.2 and 0.6 gives 0.25. It is then turned into the Bezier
                        // parameter t whose x lies at that fraction of the segment.
                        float ratio = (progress - pointList.get(i - 1).getTimeRatio()) /
                                (pointList.get(i).getTimeRatio() - pointList.get(i - 1).getTimeRatio());
                        ratio = bezierT(ratio,
                                bezierPoints.get((i - 1) * 4),
                                bezierPoints.get((i - 1) * 4 + 1),
                                bezierPoints.get((i - 1) * 4 + 2),
                                bezierPoints.get((i - 1) * 4 + 3));
                        float y = bezierY(ratio,
                                bezierPoints.get((i - 1) * 4),
                                bezierPoints.get((i - 1) * 4 + 1),
                                bezierPoints.get((i - 1) * 4 + 2),
                                bezierPoints.get((i - 1) * 4 + 3)
                        );

                        SpeedCurveInfo info = new SpeedCurveInfo(progress, 1);
                        info.setRectF(curveRect);
                        info.setY(y);

                        // Inserting at i keeps pointList ordered by time ratio, because point i-1
                        // has a ratio of at most progress and point i has a ratio above it.
                        pointList.add(i, info);
                        playPosition = i;
                        break;
                    }
                }
            }
            // Reported with move false and the last flag true, followed by onUp.
            listener.onChange(pointList, progress, false, true);
            listener.onUp();
            invalidate();
        }
    }

    /**
     * Both control points sit at the horizontal midpoint, one at the start's height and one at the
     * end's, so each segment leaves and enters its points with flat tangents. Example: (0, 10) to
     * (100, 50) gives controls (50, 10) and (50, 50).
     */
    public final ArrayList<PointF> buildControlPoints(float x0, float y0, float x1, float y1) {
        ArrayList<PointF> points = new ArrayList<>();
        float dx = (x1 - x0) * 0.5f;
        PointF p1 = new PointF(x0 + dx, y0);
        PointF p2 = new PointF(x1 - dx, y1);
        points.add(p1);
        points.add(p2);
        return points;
    }

    /**
     * The lines at 40 px from the top and bottom match the vertical insets of curveRect from
     * onDraw. Two more lines run halfway between the centre and each edge.
     */
    public final void drawGrid(Canvas canvas) {
        // 绘制上下边框和网格
        canvas.drawLine(curveRect.left, 40, curveRect.right, 40, gridPaint);
        canvas.drawLine(curveRect.left, getHeight() - 40, curveRect.right, getHeight() - 40, gridPaint);
        canvas.drawLine(curveRect.left, (curveRect.centerY() + curveRect.top) / 2,
                curveRect.right, (curveRect.centerY() + curveRect.top) / 2, gridPaint);
        canvas.drawLine(curveRect.left, (curveRect.centerY() + curveRect.bottom) / 2,
                curveRect.right, (curveRect.centerY() + curveRect.bottom) / 2, gridPaint);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Offset from a line's y to the baseline that centres the text vertically on it, taken
        // from the font's top and bottom metrics.
        float distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        textPaint.getTextBounds("8x", 0, 2, textBounds);
        canvas.drawText("8x", curveRect.left + 5,
                curveRect.top + textBounds.height() + distance, textPaint);//上下基线测量

        textPaint.getTextBounds("1x", 0, 2, textBounds);
        canvas.drawText("1x", curveRect.left + 5,
                curveRect.centerY() + distance, textPaint);

        // The 1x line starts past the width of the 1x label plus 10 px so that it does not cross
        // the text; textBounds still holds the 1x bounds at this point.
        canvas.drawLine(curveRect.left + textBounds.width() + 10, curveRect.centerY(),
                curveRect.right, curveRect.centerY(), framePaint);

        textPaint.getTextBounds("0.1x", 0, 4, textBounds);
        canvas.drawText("0.1x", curveRect.left + 5,
                curveRect.bottom - textBounds.height() + distance, textPaint);
    }

    /**
     * With at least two points, curvePath and bezierPoints are rebuilt from scratch, so they match
     * the current pointList, with one cubic segment per pair of neighbouring points.
     */
    public final void drawCurve(Canvas canvas) {
        if (pointList.size() < 2) return;
        curvePath.reset();
        bezierPoints.clear();

        SpeedCurveInfo info = pointList.get(0);
        curvePath.moveTo(info.getX(), info.getY());
        for (int i = 0; i < pointList.size() - 1; i++) {
            SpeedCurveInfo info1 = pointList.get(i);
            SpeedCurveInfo info2 = pointList.get(i + 1);

            ArrayList<PointF> controls = buildControlPoints(
                    info1.getX(), info1.getY(),
                    info2.getX(), info2.getY()
            );
            // buildControlPoints returns two points, so this loop runs once per segment.
            for (int j = 0; j < controls.size(); j += 2) {
                PointF c1 = controls.get(j);
                PointF c2 = controls.get(j + 1);
                curvePath.cubicTo(c1.x, c1.y, c2.x, c2.y, info2.getX(), info2.getY());
                bezierPoints.add(new PointF(info1.getX(), info1.getY()));
                bezierPoints.add(c1);
                bezierPoints.add(c2);
                bezierPoints.add(new PointF(info2.getX(), info2.getY()));
            }
        }

        canvas.drawPath(curvePath, besselPaint);
    }

    public final void drawProgress(Canvas canvas) {
        // Maps progress to an x inside curveRect. With left 60 and width 600, progress 0.5 gives
        // 360; out-of-range values are clamped to the edges.
        float x = progress * curveRect.width() + curveRect.left;
        if (x < curveRect.left) {
            x = curveRect.left;
        } else if (x > curveRect.right) {
            x = curveRect.right;
        }

        progressPointIndex = -1;
        for (int i = 0; i < pointList.size(); i++) {
            SpeedCurveInfo info = pointList.get(i);
            // Only the first point that is selected, or within hitDistance horizontally of the
            // line, becomes progressPointIndex and is drawn as a filled white disc. Other points
            // get a white ring around a black centre.
            if (progressPointIndex == -1 && (selectedIndex == i || Math.abs(x - info.getX()) < hitDistance)) {
                progressPointIndex = i;
                handlePaint.setColor(Color.WHITE);
                canvas.drawCircle(info.getX(), info.getY(), handleRadius, handlePaint);
            } else {
                handlePaint.setColor(Color.WHITE);
                canvas.drawCircle(info.getX(), info.getY(), handleRadius, handlePaint);
                handlePaint.setColor(Color.BLACK);
                canvas.drawCircle(info.getX(), info.getY(), handleInnerRadius, handlePaint);
            }
        }

        // Status 3 means the line is on the first or last point, 2 means it is on an inner point,
        // and 1 means it is on no point.
        if (progressPointIndex == 0 || progressPointIndex == pointList.size() - 1) {
            listener.onClickStatus(3);
        } else if (progressPointIndex >= 0 && progressPointIndex <= pointList.size() - 1) {
            listener.onClickStatus(2);
        } else {
            listener.onClickStatus(1);
        }

        canvas.drawLine(x, curveRect.top, x, curveRect.bottom, progressPaint);
        UiLogger.logDebug("drawProgress", "drawProgress:" + "X:" + x + " mProgress:" + progress);
    }

    public final void initPaints(Context context) {
        UiLogger.logDebug("SpeedCurveView", "SpeedCurveView:" + DisplayUtil.getScreenWidth());
        // Screens 720 px wide or less get half-size handles and a halved hit distance.
        if (DisplayUtil.getScreenWidth() <= 720) {
            handleRadius = 13;
            handleInnerRadius = 10;

            hitDistance = 13;
        }
        frameColor = context.getResources().getColor(R.color.curve_frame);
        besselColor = context.getResources().getColor(R.color.curve_frame_line);

        framePaint = new Paint();
        framePaint.setColor(frameColor);
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1);

        gridPaint = new Paint();
        gridPaint.setColor(frameColor);
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);

        besselPaint = new Paint();
        besselPaint.setAntiAlias(true);
        besselPaint.setStrokeWidth(3);
        besselPaint.setColor(besselColor);
        besselPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtil.dpToPx(12));
        textPaint.setColor(frameColor);

        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setStrokeWidth(3);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(5);
        progressPaint.setColor(Color.WHITE);
    }

    public float getPlayPreviousProgress() {//获取播放上个节点进度
        if (playPosition >= 0 && playPosition < pointList.size()) {
            return pointList.get(playPosition).getTimeRatio();
        } else {
            return -1;
        }
    }

    /**
     * Returns the view's own list, so changes made by callers show on the next draw; onChange also
     * hands out this same list.
     */
    public ArrayList<SpeedCurveInfo> getPointList() {
        return pointList;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * A null list, or one with fewer than two points, is ignored and the current points are kept.
     * The SpeedCurveInfo objects are shared with the caller. They receive curveRect here only if
     * it is already set; otherwise onDraw passes it on the first draw.
     */
    public void initPoint(List<SpeedCurveInfo> list) {
        if (list == null || list.size() <= 1) {
            return;
        }
        pointList.clear();
        pointList.addAll(list);
        if (curveRect.width() > 0) {
            for (SpeedCurveInfo info : pointList) {
                info.setRectF(curveRect);
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // curveRect is set on a draw where its width is still zero, inset 60 px left and right and
        // 40 px top and bottom, and every point then receives it.
        if (curveRect.width() == 0) {
            curveRect.set(60, 40, getWidth() - 60, getHeight() - 40);
            for (SpeedCurveInfo info : pointList) {
                info.setRectF(curveRect);
            }
        }
        drawGrid(canvas);

        // With fewer than two points only the grid is drawn, so drawProgress and its listener call
        // are skipped.
        if (pointList.size() < 2) return;

        drawCurve(canvas);
        drawProgress(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with more than one pointer are not consumed.
        if (event.getPointerCount() > 1) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                pointHit = false;
                playPosition = -1;
                downTime = System.currentTimeMillis();

                listener.onDown();

                selectedIndex = -1;
                // Progress follows the finger's x here and is clamped only in ACTION_MOVE; a touch
                // left of curveRect gives a negative value.
                progress = (event.getX() - curveRect.left) / curveRect.width();

                for (int i = 0; i < pointList.size(); i++) {
                    SpeedCurveInfo info = pointList.get(i);
                    // The hit box is 1.5 handle radii each way, for example 39 px at radius 26;
                    // the first matching point wins.
                    if (Math.abs(event.getX() - info.getX()) < handleRadius * 1.5 && Math.abs(event.getY() - info.getY()) < handleRadius * 1.5) {
                        selectedIndex = i;
                        pointHit = true;
                        break;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE://移动
                if (selectedIndex >= 0 && selectedIndex < pointList.size()) {
                    float y = event.getY();
                    if (y < curveRect.top) {
                        y = curveRect.top;
                    } else if (curveRect.bottom < y) {
                        y = curveRect.bottom;
                    }

                    // Inner points move in x but stay at least handleRadius away from both
                    // neighbours, which keeps the order: neighbours at 100 and 200 with radius 26
                    // limit x to 126..174. End points move only in y, and progress is pinned to
                    // their edge.
                    if (selectedIndex != 0 && selectedIndex != pointList.size() - 1) {
                        float x = event.getX();
                        if (pointList.get(selectedIndex - 1).getX() + handleRadius > x) {
                            x = pointList.get(selectedIndex - 1).getX() + handleRadius;
                        } else if (pointList.get(selectedIndex + 1).getX() - handleRadius < x) {
                            x = pointList.get(selectedIndex + 1).getX() - handleRadius;
                        }

                        progress = (x - curveRect.left) / curveRect.width();
                        pointList.get(selectedIndex).setX(x);
                        pointList.get(selectedIndex).setY(y);
                    } else {
                        pointList.get(selectedIndex).setY(y);
                        progress = selectedIndex == 0 ? 0 : 1;
                    }

                    listener.onSpeed(pointList.get(selectedIndex).getSpeed());
                } else {
                    progress = (event.getX() - curveRect.left) / curveRect.width();
                }

                if (progress < 0) {
                    progress = 0;
                } else if (progress > 1) {
                    progress = 1;
                }

                listener.onProgress(progress);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL://弹起
                // A release counts as a move only when the touch started on a point and lasted
                // more than 100 ms.
                boolean move = System.currentTimeMillis() - downTime > 100 && pointHit;

                listener.onUp();

                selectedIndex = -1;
                listener.onChange(pointList, progress, move, pointHit);
                pointHit = false;
                UiLogger.logDebug("setProgress", "onGetPosition0:" + progress);
            // ACTION_UP and ACTION_CANCEL fall through to here so that the view also redraws after
            // a release.
            default:
                invalidate();
        }

        return true;
    }

    public void setColorBessel(int besselColor) {
        this.besselColor = besselColor;
        besselPaint.setColor(besselColor);
    }

    public void setColorFrame(int frameColor) {
        this.frameColor = frameColor;
        framePaint.setColor(frameColor);
        gridPaint.setColor(this.frameColor);
        textPaint.setColor(this.frameColor);
    }

    public void setListener(OnSpeedCurveListener listener) {
        this.listener = listener;
    }

    public void setPlayPosition(int position) {
        playPosition = position;
    }

    /**
     * Clamped to 0..1. The redraw recomputes progressPointIndex and sends the click status again.
     */
    public void setProgress(float progress) {//外部控制
        UiLogger.logDebug("setProgress", "onGetPosition1:" + progress);
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }

        this.progress = progress;
        invalidate();
    }

    /**
     * onClickStatus receives 1, 2 or 3 from drawProgress, and onChange receives the view's own
     * point list.
     */
    public interface OnSpeedCurveListener {
        void onChange(ArrayList<SpeedCurveInfo> list, float progress, boolean move, boolean speed);

        void onClickStatus(int status);

        void onDown();

        void onProgress(float progress);

        void onSpeed(float speed);

        void onUp();
    }
}
