/*
 * Freehand annotation canvas. Each touch gesture builds a stroke in the working fields (path,
 * secondaryPath, points, rotations and the current paints), and ACTION_UP snapshots them into a
 * PathInfo appended to paths. onDraw repaints every committed PathInfo in order, then the
 * in-progress stroke for the current type, then the eraser circle and the selection ring on top.
 * revoke and reduction move the last entry between paths and revokedPaths as an undo/redo pair,
 * and each newly finished stroke empties revokedPaths. Color, line type, alpha and width are read
 * when paints are created at ACTION_DOWN, so they must be set before the gesture starts.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

import lib.common.graphics.bitmap.BitmapUtils;
import app.permission.ImageSaver;

public class PaintView extends View {
    public Paint ringStrokePaint;
    public Paint ringFillPaint;
    public Paint selectStrokePaint;
    public Paint selectFillPaint;
    /**
     * Default width in pixels. Several sizes derive from it: eraser stroke ×10, eraser ring radius
     * ×5, stamp size ×5, stamp spacing ×10.
     */
    public int strokeWidth = 12;
    public int paintColor = Color.RED;
    /**
     * Applied by createStrokePaint and createOutlinePaint. Its int default is 0, so setAlpha must
     * be called first or new strokes are fully transparent.
     */
    public int alpha;
    /**
     * 绘画类型
     */
    public int type = 0;
    /**
     * Drawing modes. In drawPaths each one selects its own branch, both for committed entries and
     * for the stroke in progress.
     */
    public static final int TYPE_LINE = 0;
    public static final int TYPE_PIC = 1;
    public static final int TYPE_LINE_2 = 2;
    public static final int TYPE_REMOVE = 3;
    public static final int TYPE_LINE_ARROW = 4;
    /**
     * 橡皮擦粗细倍数
     */
    public static final int CLEAN_MUL = 5;
    /**
     * Start from the display size in the constructor, are replaced by the real size in onLayout,
     * and set the bitmap size used by save.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * 是否可编辑
     */
    public boolean canDraw = false;
    /**
     * Working paints and paths for the gesture in progress. ACTION_DOWN creates new ones, and
     * PathInfo keeps references to them rather than copies.
     */
    public Paint eraserPaint;
    public Paint strokePaint;
    public Paint outlinePaint;
    public Paint helperPaint;
    public Path path;
    public Path secondaryPath;
    /**
     * Three stamp bitmaps used in turn, picked by stamp index modulo the array length.
     */
    public Bitmap[] pictures = new Bitmap[3];
    /**
     * Last accepted touch position. It advances only when a move passes the distance threshold in
     * onTouchEvent.
     */
    public float lastX;
    public float lastY;
    public static final int STROKE_WIDTH = 5;
    /**
     * Parallel lists: entry i of rotations is the angle in degrees for points[i]. For stamps there
     * is one pair per stamp. For arrows, rotations holds a single entry.
     */
    public List<Point> points = new ArrayList<>();
    public List<Float> rotations = new ArrayList();
    public Context context;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. It controls whether the eraser ring
     * is drawn.
     */
    public boolean drawing = false;
    /**
     * Center of the eraser ring, updated from the touch position.
     */
    public Point touchPoint;
    public boolean selected = false;
    /**
     * 线型
     */
    public int lineType = LINE_SOLID;
    /**
     * 无样式
     */
    public static final int LINE_SOLID = 0;
    /**
     * LINE_STROKE makes createStrokePaint add a dash effect. LINE_DOTTED draws the outline paint
     * over the stroke path.
     */
    public static final int LINE_DOTTED = 1;
    public static final int LINE_STROKE = 2;

    /**
     * Fired after a stroke is committed, and on every revoke or reduction call, even when no entry
     * moved.
     */
    public interface OnChangeListener {
        void onListChange();
    }

    public OnChangeListener changeListener;

    /**
     * Snapshot of one finished gesture, with the paints and paths needed to redraw it in
     * drawPaths.
     */
    public class PathInfo {
        /**
         * The lists are copied so that the view can clear its working points and rotations right
         * after committing. clone copies only the pictures array, so the bitmaps themselves are
         * shared.
         */
        public PathInfo(Path path, Paint strokePaint, Paint
                outlinePaint, Path secondaryPath, Paint secondaryPaint, Paint eraserPaint, int
                                type, int lineType, Bitmap[] pictures, List<Point> points, List<Float> rotations) {
            this.path = path;
            this.strokePaint = strokePaint;
            this.outlinePaint = outlinePaint;
            this.secondaryPath = secondaryPath;
            this.secondaryPaint = secondaryPaint;
            this.eraserPaint = eraserPaint;
            this.type = type;
            this.lineType = lineType;
            this.pictures = pictures.clone();
            this.points = new ArrayList<>();
            this.points.addAll(points);
            this.rotations = new ArrayList<>();
            this.rotations.addAll(rotations);
        }

        /**
         * Used by clear. path and secondaryPath are reset without a null check, which relies on
         * ACTION_DOWN having set both before the snapshot.
         */
        public void release() {
            path.reset();
            if (outlinePaint != null) {
                outlinePaint.reset();
            }

            if (strokePaint != null) {
                strokePaint.reset();
            }
            secondaryPath.reset();
            if (secondaryPaint != null) {
                secondaryPaint.reset();
            }
            if (eraserPaint != null) {
                eraserPaint.reset();
            }

            points.clear();
            rotations.clear();
        }

        public Path path;
        public Paint strokePaint;
        public Paint outlinePaint;
        public Path secondaryPath;
        public Paint secondaryPaint;
        public Paint eraserPaint;
        public int type;
        public int lineType;
        public Bitmap[] pictures;
        public List<Point> points;
        public List<Float> rotations;

    }

    /**
     * Undo and redo stacks; the last element of each is the top.
     */
    public List<PaintView.PathInfo> paths = new ArrayList<>();
    public List<PaintView.PathInfo> revokedPaths = new ArrayList<>();

    /**
     * Takes the display size as a provisional view size until the first onLayout.
     */
    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        DisplayMetrics dm = CoreUtils.getDisplayMetrics2();
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
        init();
    }

    /**
     * Loads the stamp bitmaps unscaled; setStrokeWidth replaces them with scaled copies when the
     * type is TYPE_PIC. The ring and selection paints are a white outline plus a translucent white
     * fill.
     */
    public final void init() {
        this.pictures[0] = BitmapUtils.decodeResource(this.context, R.drawable.btn_edit_play);
        this.pictures[1] = BitmapUtils.decodeResource(this.context, R.drawable.btn_edit_play);
        this.pictures[2] = BitmapUtils.decodeResource(this.context, R.drawable.btn_edit_play);
        touchPoint = new Point();

        ringStrokePaint = new Paint();
        ringStrokePaint.setStyle(Style.STROKE);
        ringStrokePaint.setStrokeWidth(STROKE_WIDTH);
        ringStrokePaint.setAntiAlias(true);
        ringStrokePaint.setColor(Color.WHITE);
        ringFillPaint = new Paint();
        ringFillPaint.setStyle(Style.FILL);
        ringFillPaint.setAntiAlias(true);
        ringFillPaint.setColor(context.getResources().getColor(R.color.white50));
        selectStrokePaint = new Paint();
        selectStrokePaint.setStyle(Style.STROKE);
        selectStrokePaint.setStrokeWidth(STROKE_WIDTH);
        selectStrokePaint.setAntiAlias(true);
        selectStrokePaint.setColor(Color.WHITE);
        selectFillPaint = new Paint();
        selectFillPaint.setStyle(Style.FILL);
        selectFillPaint.setAntiAlias(true);
        selectFillPaint.setColor(context.getResources().getColor(R.color.white50));

    }

    /**
     * Order matters: strokes first, then the eraser ring and selection ring so these stay on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPaths(canvas);
        drawTouchCircle(canvas);
        drawSelectionRing(canvas);
    }

    /**
     * Draws one 20-pixel segment from (x, y). rotation is offset by 180 and then converted to
     * radians for Math.cos and Math.sin.
     */
    public final void drawArrow(Canvas canvas, Paint strokePaint, float rotation, float x, float y) {
        // Example: rotation 0 becomes 180°, giving dx = -20 and dy ≈ 0, so the segment runs from
        // (x, y) to (x - 20, y). Rotation 90 becomes 270°, giving dy = -20, which points up
        // because screen y grows downward.
        float r = rotation;
        r += 180;
        float length = 20f;
        float dx = (float) Math.cos(Math.toRadians(r)) * length;
        float dy = (float) Math.sin(Math.toRadians(r)) * length;
        float endX = dx + x;
        float endY = dy + y;
        canvas.drawLine(x, y, endX, endY, strokePaint);
    }

    /**
     * Radius is strokeWidth × 5, for example 60 at width 12. The white outline is drawn first,
     * then the translucent fill.
     */
    public final void drawTouchCircle(Canvas canvas) {
        if (type == TYPE_REMOVE && drawing) {
            canvas.drawCircle(touchPoint.x, touchPoint.y, strokeWidth * 5,
                    ringStrokePaint);
            canvas.drawCircle(touchPoint.x, touchPoint.y, strokeWidth * 5,
                    ringFillPaint);
        }
    }

    /**
     * Committed entries are drawn in list order, so later strokes cover earlier ones, and eraser
     * entries affect only what was drawn before them.
     */
    public final void drawPaths(Canvas canvas) {
        if (paths.size() > 0) {
            for (int i = 0, len = paths.size(); i < len; i++) {
                PaintView.PathInfo info = paths.get(i);
                if (info.type == TYPE_LINE) {
                    canvas.drawPath(info.path, info.strokePaint);
                    if (info.lineType == LINE_DOTTED) {
                        canvas.drawPath(info.path, info.outlinePaint);
                    }
                } else if (info.type == TYPE_LINE_ARROW) {
                    canvas.drawPath(info.path, info.strokePaint);
                    if (info.lineType == LINE_DOTTED) {
                        canvas.drawPath(info.path, info.outlinePaint);
                    }
                    if (info.points.size() == 1 && info.rotations.size() == 1) {
                        drawArrow(canvas, info.strokePaint, info.rotations.get(0), info.points.get(0).x, info.points.get(0).y);
                    }
                } else if (info.type == TYPE_PIC) {
                    // Stamp j uses picture j modulo the array length, giving 0, 1, 2, 0, … along
                    // the stroke.
                    if (info.pictures != null && info.pictures.length > 0 && !info.points.isEmpty()) {
                        for (int j = 0; j < info.points.size(); j++) {
                            Log.d("ACTION_MOVE", "drawImp rotation:" + info.rotations.get(j) + " position:" + j);

                            this.drawRotatedBitmap(canvas, strokePaint, info.pictures[j % pictures.length], info.rotations.get(j), info.points.get(j).x, info.points.get(j).y);
                        }
                    }
                } else if (info.type == TYPE_LINE_2) {
                    canvas.drawPath(info.path, info.strokePaint);
                    // secondaryPaint is the helperPaint captured at commit time.
                    canvas.drawPath(info.secondaryPath, info.secondaryPaint);
                } else if (info.type == TYPE_REMOVE) {
                    // SRC_OUT with a fully transparent source gives zero alpha, so the stroke
                    // clears the pixels beneath it.
                    canvas.drawPath(info.path, info.eraserPaint);
                }
            }
        }
        // The in-progress branch follows the current type, not a stored one. After ACTION_UP path
        // is null, so nothing is drawn here.
        if (this.type == TYPE_LINE) {
            if (this.path != null) {
                canvas.drawPath(this.path, this.strokePaint);
                if (lineType == LINE_DOTTED) {
                    canvas.drawPath(this.path, outlinePaint);
                }
            }

        } else if (this.type == TYPE_LINE_ARROW) {
            if (this.path != null) {
                canvas.drawPath(this.path, this.strokePaint);
                if (lineType == LINE_DOTTED) {
                    canvas.drawPath(this.path, outlinePaint);
                }
                // True only before the first accepted move, because each move appends a point.
                if (points.size() == 1 && rotations.size() == 1) {
                    drawArrow(canvas, strokePaint, rotations.get(0), points.get(0).x, points.get(0).y);
                }
            }

        } else if (this.type == TYPE_PIC) {

            // Both lists must be non-empty, since rotations.get(i) is read for every point.
            if (this.pictures != null && this.pictures.length > 0 && !this.points.isEmpty() && !this.rotations.isEmpty()) {
                for (int i = 0, len = points.size(); i < len; i++) {
                    this.drawRotatedBitmap(canvas, strokePaint, this.pictures[i % pictures.length], rotations.get(i), points.get(i).x, points.get(i).y);
                }
            }

        } else if (this.type == TYPE_LINE_2) {
            if (this.path != null) {
                canvas.drawPath(this.path, this.strokePaint);
            }
            if (this.secondaryPath != null) {
                canvas.drawPath(this.secondaryPath, this.helperPaint);
            }
        } else if (this.type == TYPE_REMOVE) {
            if (this.path != null) {
                canvas.drawPath(this.path, this.eraserPaint);
            }
        }

        canvas.save();
        canvas.restore();
    }

    /**
     * Releases every entry on both stacks before emptying them. It does not notify changeListener.
     */
    public void clear() {
        if (paths.size() > 0) {
            for (int i = 0, len = paths.size(); i < len; i++) {
                paths.get(i).release();
            }
            paths.clear();
        }
        if (revokedPaths.size() > 0) {
            for (int i = 0, len = revokedPaths.size(); i < len; i++) {
                revokedPaths.get(i).release();
            }
            revokedPaths.clear();
        }
        invalidate();
    }

    /**
     * Rotates the bitmap about its own center, with (dislocationX, dislocationY) as its unrotated
     * top-left corner. Example: a 60×60 bitmap at rotation 90 and (100, 200) is shifted by (-30,
     * -30), rotated about the origin, then shifted by (130, 230), so its center lands at (130,
     * 230).
     */
    public final void drawRotatedBitmap(Canvas canvas, Paint strokePaint,
                                   Bitmap bitmap, float rotation, float dislocationX,
                                   float dislocationY) {
        Matrix matrix = new Matrix();
        int translateX = bitmap.getWidth() / 2;
        int translateY = bitmap.getHeight() / 2;
        matrix.postTranslate(-translateX, -translateY);
        matrix.postRotate(rotation);
        matrix.postTranslate(dislocationX + translateX, dislocationY
                + translateY);
        canvas.drawBitmap(bitmap, matrix, strokePaint);
    }

    /**
     * Preview ring centered in the view. The radius is strokeWidth × 5 for the eraser and
     * strokeWidth otherwise.
     */
    public final void drawSelectionRing(Canvas canvas) {
        if (selected) {
            if (type == TYPE_REMOVE) {
                canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, strokeWidth * 5,
                        selectStrokePaint);
                canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, strokeWidth * 5,
                        selectFillPaint);
            } else {
                canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, strokeWidth,
                        selectStrokePaint);
                canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, strokeWidth,
                        selectFillPaint);
            }
        }
    }

    /**
     * Returns degrees in (-180, 180]. Example: center (0, 0) and current (10, 10) give 45°.
     * Because y grows downward, positive angles turn clockwise on screen.
     */
    public final float angleBetween(Point center, Point current) {
        return (float) (Math.atan2(current.y - center.y, current.x - center.x) / Math.PI * 180);
    }

    /**
     * The dash pattern is strokeWidth on and 2 × strokeWidth off, for example 12 on and 24 off.
     * setAlpha runs after setColor, so this.alpha replaces the color's own alpha.
     */
    public final Paint createStrokePaint(int color, boolean dottedLine) {
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(color);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStrokeWidth(this.strokeWidth);
        if (dottedLine) {
            paint.setPathEffect(new DashPathEffect(new float[]{strokeWidth, strokeWidth * 2}, 0));
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(this.alpha);
        return paint;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Stroke width is strokeWidth × 10, for example 120 at width 12.
     */
    public final Paint createEraserPaint() {
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStrokeWidth(strokeWidth * 10);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        return paint;
    }

    /**
     * Drawn over a LINE_DOTTED stroke at half its width. Integer division applies, so width 5
     * gives 2.
     */
    public final Paint createOutlinePaint() {
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStrokeWidth(strokeWidth / 2);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(this.alpha);
        return paint;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real size change updates the stored size, which save then uses for its bitmap.
        if (changed) {
            this.viewWidth = this.getWidth();
            this.viewHeight = this.getHeight();
        }
    }

    /**
     * ACTION_MOVE returns from inside the switch after its own invalidate. Down, up and cancel
     * fall through to the invalidate at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Fresh Path objects keep the previous PathInfo's paths from being extended by the
                // new gesture.
                this.path = new Path();
                this.path.moveTo(x, y);
                this.secondaryPath = new Path();
                this.secondaryPath.moveTo(x, y);
                this.lastX = x;
                this.lastY = y;
                drawing = true;
                if (type == TYPE_LINE) {
                    strokePaint = createStrokePaint(paintColor, lineType == LINE_STROKE);
                    outlinePaint = createOutlinePaint();
                } else if (type == TYPE_LINE_ARROW) {
                    strokePaint = createStrokePaint(paintColor, lineType == LINE_STROKE);
                    outlinePaint = createOutlinePaint();
                    points.clear();
                    // The start point is shifted up and left by strokeWidth × 10 / 2, which is 60
                    // at width 12. Its rotation 0 is a placeholder that the first move replaces.
                    Point point = new Point((int) this.lastX - strokeWidth * 10 / 2, (int) this.lastY - strokeWidth * 10 / 2);
                    points.add(point);
                    rotations.clear();
                    rotations.add(0F);
                } else if (type == TYPE_PIC) {
                    points.clear();
                    Point point = new Point((int) this.lastX - strokeWidth * 10 / 2, (int) this.lastY - strokeWidth * 10 / 2);
                    points.add(point);
                    rotations.clear();
                    rotations.add(0F);
                } else if (type == TYPE_LINE_2) {
                    // This mode ignores paintColor and lineType: the main path is yellow, the
                    // helper path green, neither dashed, and no outline paint is created.
                    strokePaint = createStrokePaint(Color.YELLOW, false);
                    helperPaint = createStrokePaint(Color.GREEN, false);
                } else if (type == TYPE_REMOVE) {
                    eraserPaint = createEraserPaint();
                    touchPoint.set((int) this.lastX, (int) this.lastY);

                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts only if either axis changes by more than 5 px, or by strokeWidth ×
                // 10 for stamps (120 at width 12). Smaller moves are dropped but still redraw, and
                // the large stamp threshold spaces the stamps apart.
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                int pressure = 5;
                if (type == TYPE_PIC) {
                    pressure = strokeWidth * 10;
                }

                if (dx > pressure || dy > pressure) {
                    if (type == TYPE_LINE) {
                        // Using the last point as the control point and the midpoint as the end
                        // smooths the curve. Example: last (0, 0) and now (10, 20) give control
                        // (0, 0) and end (5, 10).
                        this.path.quadTo(this.lastX, this.lastY,
                                (x + this.lastX) / 2, (y + this.lastY) / 2);
                    } else if (type == TYPE_LINE_2) {
                        // The two paths are offset by ∓strokeWidth/3 using integer division, which
                        // is 4 at width 12. The first runs 4 px up-left of the pointer track and
                        // the second 4 px down-right, because (lastX + x − 8) / 2 is the midpoint
                        // minus 4.
                        this.path.quadTo(this.lastX - strokeWidth / 3,
                                this.lastY - strokeWidth / 3, (this.lastX + x
                                        - strokeWidth / 3 * 2) / 2,
                                (this.lastY + y - strokeWidth / 3 * 2) / 2);
                        this.secondaryPath.quadTo(this.lastX + strokeWidth / 3,
                                this.lastY + strokeWidth / 3, (this.lastX + x
                                        + strokeWidth / 3 * 2) / 2,
                                (this.lastY + y + strokeWidth / 3 * 2) / 2);

                    } else if (type == TYPE_REMOVE) {
                        this.path.quadTo(this.lastX, this.lastY,
                                (x + this.lastX) / 2, (y + this.lastY) / 2);
                        touchPoint.set((int) this.lastX, (int) this.lastY);

                    }
                    // lastX and lastY update before the stamp and arrow points below, so those
                    // points use the new position.
                    this.lastX = x;
                    this.lastY = y;
                    if (type == TYPE_PIC) {
                        // The angle from the previous stamp to this one overwrites the previous
                        // rotation, so each stamp faces the next. The new stamp copies that angle
                        // until the next move replaces it.
                        Point point = new Point((int) this.lastX - pressure / 2,
                                (int) this.lastY - pressure / 2);
                        float rotation = angleBetween(points.get(points.size() - 1), point);
                        Log.d("ACTION_MOVE", "rotation:" + rotation + " position:" + (points.size() - 1));
                        rotations.set(rotations.size() - 1, rotation);
                        this.points.add(point);
                        rotations.add(rotation);
                    } else if (type == TYPE_LINE_ARROW) {
                        // (x + x) / 2 equals x, so this adds a curve that ends at the current
                        // point. rotations[0] always holds the direction of the latest accepted
                        // move.
                        this.path.quadTo(x, y,
                                (x + x) / 2, (y + y) / 2);
                        Point point = new Point((int) this.lastX - pressure / 2,
                                (int) this.lastY - pressure / 2);
                        float rotation = angleBetween(points.get(points.size() - 1), point);
                        rotations.set(0, rotation);
                        this.points.add(point);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An arrow commits with a single point at the last accepted position. drawArrow
                // then draws the tip pointing back along the direction of travel.
                if (type == TYPE_LINE_ARROW) {
                    points.clear();
                    points.add(new Point((int) lastX, (int) lastY));
                }
                // Clearing the working lists right after this is safe because the PathInfo
                // constructor copies them. A new stroke discards the redo history.
                paths.add(new PaintView.PathInfo(this.path, this.strokePaint,
                        this.outlinePaint, this.secondaryPath, this.helperPaint,
                        this.eraserPaint, this.type, this.lineType, this.pictures,
                        this.points, this.rotations));
                revokedPaths.clear();
                points.clear();
                rotations.clear();
                this.path = null;
                this.secondaryPath = null;
                drawing = false;
                if (changeListener != null) {
                    changeListener.onListChange();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Redo: moves the newest undone entry back onto paths. The listener fires even when there was
     * nothing to redo.
     */
    public void reduction() {
        if (revokedPaths.size() > 0) {
            PaintView.PathInfo info = revokedPaths.remove(revokedPaths.size() - 1);
            paths.add(info);
            invalidate();
        }
        if (changeListener != null) {
            changeListener.onListChange();
        }
    }

    /**
     * Undo: moves the newest stroke onto revokedPaths so reduction can restore it.
     */
    public void revoke() {
        if (paths.size() > 0) {

            PaintView.PathInfo info = paths.remove(paths.size() - 1);
            revokedPaths.add(info);
            invalidate();
        }
        if (changeListener != null) {
            changeListener.onListChange();
        }
    }

    /**
     * Does not call super, so the view's own alpha stays unchanged. The 0–1 value becomes 0–255
     * for new paints, for example 0.5 gives 127.
     */
    @Override
    public void setAlpha(float alpha) {
        this.alpha = (int) (255 * alpha);
    }

    /**
     * Counts only committed strokes; undone ones in revokedPaths are ignored.
     */
    public boolean isEmpty() {
        return paths == null || paths.size() == 0;
    }

    /**
     * 保存
     *
     * @param path 保存路径
     */
    public void save(String path) {
        // draw runs the full onDraw, so the selection ring and eraser ring are captured too if
        // active. Failures from ImageSaver are printed and not rethrown, so save returns normally
        // either way.
        Bitmap b = Bitmap.createBitmap(viewWidth, viewHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(b);
        this.draw(canvas);
        try {
            ImageSaver.saveBitmapWithFlag(b, path, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnSelect(boolean isSelect) {
        selected = isSelect;
        invalidate();
    }


    /**
     * Takes effect at the next ACTION_DOWN, when the paints are created.
     */
    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    /**
     * 设置画笔颜色
     *
     * @param color 画笔颜色
     */
    public void setPaintColor(int color) {
        // Read only when stroke paints are created at ACTION_DOWN.
        paintColor = color;
    }

    /**
     * Rescales only when the current type is TYPE_PIC, and each call scales a freshly decoded
     * stamp drawable. Stamps become strokeWidth * 5 square, for example 60x60 at 12.
     */
    public void setStrokeWidth(int strokeWidth) {
        // Because rescaling depends on type, call setType(TYPE_PIC) before this, or the stamps
        // keep their previous size.
        this.strokeWidth = strokeWidth;
        if (type == TYPE_PIC) {
            pictures[0] = BitmapUtils.scale(BitmapUtils.decodeResource(this.context, R.drawable.btn_edit_play), strokeWidth * 5, strokeWidth * 5);
            pictures[1] = BitmapUtils.scale(BitmapUtils.decodeResource(this.context, R.drawable.btn_edit_play), strokeWidth * 5, strokeWidth * 5);
            pictures[2] = BitmapUtils.scale(BitmapUtils.decodeResource(this.context, R.drawable.btn_edit_play), strokeWidth * 5, strokeWidth * 5);
        }
    }

    public void setType(int type) {
        // Type is read on every touch event and in drawPaths, so changing it mid-gesture changes
        // both the move handling and the preview branch.
        this.type = type;
    }

    /**
     * true checks the undo stack (paths); false checks the redo stack (revokedPaths).
     */
    public boolean isListEmpty(boolean upListEmpty) {
        if (upListEmpty) {
            return paths.isEmpty();
        } else {
            return revokedPaths.isEmpty();
        }

    }

    /**
     * 设置画笔画笔状态，可以编辑或锁定
     *
     * @param canDraw 可以编辑true or 锁定false
     */
    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
