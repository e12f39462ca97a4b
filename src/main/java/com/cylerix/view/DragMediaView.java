/*
 * Shows a framed overlay inside a parent area of imageSize pixels that the user can drag, scale,
 * rotate and flip, and reports where it sits as fractions of that area. The constructor builds a
 * frame bitmap with a rounded outline, the size of baseRect. updateMatrix then turns center,
 * rotation and scale into a drawing matrix, the four rotated corner handles in view-local pixels,
 * and a layout that keeps a margin of half an icon around the content. onDraw mirrors the frame
 * into a fresh bitmap, paints it through that matrix and, while showControl is set, outlines the
 * handles. onTouchEvent changes center, scale and rotation, snapping rotation to right angles with
 * a short vibration and telling the OnTouchListener of each change, while a Handler message clears
 * the snap lock after 500 ms.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cylerix.R;
import com.cylerix.core.models.type.FlipType;

import app.permission.ImageSaver;

import java.util.HashMap;
import java.util.Map;

public class DragMediaView extends View {

    /**
     * Zero, used as the cleared-flag mask of each PaintFlagsDrawFilter and as the axis threshold
     * in rotatePoint's quadrant tests.
     */
    private static final int HIT_NULL = 0;

    /**
     * Message code that the handler below turns into clearing vibrateLock; snaps post it with a
     * 500 ms delay, and lock releases or gesture ends remove it.
     */
    private static final int MESSAGE_HANDLER_VIBRATE = 22;

    public Context mContext;

    public Paint mPaint;

    //上一点，移动点
    public PointF downPoint, movePoint;

    public DragMediaView.onMirrorListener mirrorListener;

    public DragMediaView.onDelListener deleteListener;

    /**
     * Called on ACTION_DOWN when controls are hidden, and also when controls are shown and the
     * touch misses every handle.
     */
    public DragMediaView.onClickListener clickListener;

    /**
     * Receives onRectChange after each move, scale or rotate step, and onTouchUp when a one-finger
     * gesture ends or is cancelled.
     */
    public DragMediaView.OnTouchListener touchListener;

    //原图
    public Bitmap originalBitmap;

    /**
     * Made from originalBitmap by Bitmap.createBitmap at the end of rebuildBitmap and recycled
     * with it when the frame is rebuilt; drawing reads originalBitmap instead.
     */
    public Bitmap baseBitmap;

    //删除、控制点图片
    public Bitmap deleteIconBitmap, controlIconBitmap;

    /**
     * Rotated corners of the content in view-local pixels, shifted into the icon margin and
     * recreated by each updateMatrix; mirrorPoint, deletePoint and scalePoint are the same objects
     * as topLeft, topRight and bottomRight, so hit areas and the outline always agree.
     */
    public Point topLeft, topRight, bottomRight, bottomLeft, scalePoint, deletePoint, mirrorPoint;

    /**
     * Centre of the view in parent pixels; layoutView rewrites it from the clamped layout, and
     * updateMatrix and setCenter keep the caller's Point object itself rather than a copy.
     */
    public Point center;

    //图片所在中心点
    public Point centerPoint;

    // 中心点相对于图片中心点的偏移量
    public int offsetX, offsetY;

    //效果图片的大小
    public int contentWidth, contentHeight;

    //原图区域
    public final Rect baseRect;

    /**
     * Size factor applied to the frame bitmap; both touch paths clamp it to the range 0.5 to 10.
     */
    public float scale;

    /**
     * Half the delete icon's size, used as the margin around the content, as the offset for
     * centring icons and as the handle hit radius.
     */
    public int iconHalfWidth, iconHalfHeight;

    //显示区域大小
    public Point imageSize;

    /**
     * When false, touches only report clicks and no outline or control icon is drawn;
     * rebuildBitmap also reads it to choose the frame's stroke colour.
     */
    public boolean showControl;

    public int shadowColor;

    /**
     * Bitmaps drawn by earlier draws, keyed by System.currentTimeMillis at draw time; every draw
     * recycles and empties it before adding its own.
     */
    public HashMap<Long, Bitmap> bitmapCache;

    /**
     * Set when a rotation snaps to a right angle; while set, snapped values hold until the fingers
     * move far enough or the delayed message clears it.
     */
    public boolean vibrateLock;

    /**
     * Rotation in degrees; positive values turn clockwise on screen, as Matrix.postRotate and
     * rotatePoint do with y pointing down.
     */
    public float rotation;

    public String logTag = "DragMediaView";

    /**
     * Maps the frame bitmap into view-local pixels: scale, then rotate about the scaled centre,
     * then shift into the icon margin.
     */
    public Matrix matrix;

    /**
     * Single-finger gesture chosen on ACTION_DOWN: 1 drags the view, 4 scales and rotates from the
     * corner handle, 0 is idle after UP or CANCEL; a flip or delete hit leaves it as it was.
     */
    public int touchMode;

    /**
     * Top-left of the view in parent pixels as last laid out; touch handling adds it to local
     * touch points so downPoint and movePoint share center's coordinate space.
     */
    public int layoutLeft, layoutTop;

    /**
     * Size of the view including the icon margin on both sides, as last laid out.
     */
    public int viewWidth, viewHeight;

    //记录双指间距离
    public double initialDistance;

    //双指角度
    public int initialAngle;

    /**
     * Set when the second finger goes down and cleared when a finger lifts; two-finger moves
     * change scale and rotation only while it is set.
     */
    public boolean twoFingerActive;

    /**
     * Set once a second finger goes down and kept until the next ACTION_DOWN or the end of the
     * gesture, so the finger left after a pinch cannot drag or rotate the view.
     */
    public boolean pointerDown;

    /**
     * Rotation at the start of a pinch; during the one-finger corner drag it instead accumulates
     * the angle swept so far and is applied as the new rotation.
     */
    public float startRotation;

    /**
     * Scale when the pinch started or was last re-based after a snap; pinch moves multiply it by
     * the distance ratio.
     */
    public float startScale;

    /**
     * Mirroring used when drawing: VERTICAL flips top to bottom, HORIZONTAL left to right,
     * VERTICAL_HORIZONTAL both; null or NONE draws unflipped.
     */
    public FlipType flipType;

    /**
     * When false, two-pointer events fall through to the one-finger handling.
     */
    public boolean multiTouchEnabled;

    /**
     * screenWidth seeds rotation, and screenHeight must hold at least two values, the parent
     * area's width then height; baseRect is copied and sets the frame size and first centre. Order
     * matters: the icons and baseRect must exist before rebuildBitmap, and setImageStyle runs
     * updateMatrix last, so matrix and the handle points exist before any draw or touch.
     */
    public DragMediaView(final Context context, int screenWidth, int[] screenHeight, Rect baseRect, FlipType filpType) {
        super(context);
        this.bitmapCache = new HashMap<>();
        this.shadowColor = 0;
        this.center = new Point(0, 0);
        this.scale = 1.0f;
        this.showControl = false;
        this.touchMode = 0;
        this.vibrateLock = false;
        this.downPoint = new PointF();
        this.movePoint = new PointF();
        this.twoFingerActive = false;
        this.pointerDown = false;
        this.startRotation = 0.0f;
        this.startScale = 1.0f;
        this.multiTouchEnabled = true;
        this.mContext = context;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        imageSize = new Point(screenHeight[0], screenHeight[1]);

        rotation = screenWidth;

        mPaint.setAntiAlias(true);
        deleteIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_delete_new);
        controlIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        this.baseRect = new Rect(baseRect);

        setFlipType(filpType);

        this.iconHalfWidth = deleteIconBitmap.getWidth() / 2;
        this.iconHalfHeight = deleteIconBitmap.getHeight() / 2;

        rebuildBitmap();

        // The overlay starts centred on baseRect, in the same pixel space as imageSize.
        setCenter(new Point(baseRect.centerX(), baseRect.centerY()));
        setImageStyle(false);
    }

    /**
     * Replaces center only when the coordinates differ, keeping the caller's Point; it neither
     * lays out nor redraws, so the move shows once drawContent lays the view out again.
     */
    private void setCenter(final Point p) {
        // 如果中心点不相等
        if (!p.equals(center.x, center.y)) {
            center = p;
        }
    }

    /**
     * Stores center and lays the view out around it at the current content size; layoutView may
     * clamp and rewrite the centre in place.
     */
    private void setCenterPoint(final Point center) {
        this.center = center;
        this.layoutView(contentWidth, contentHeight, center.x - contentWidth / 2, center.y
                - contentHeight / 2);
    }

    /**
     * Rotates the rectangle's corners by rotate degrees about its middle, takes their bounding box
     * as contentWidth and contentHeight, and shifts the corners so that box starts at the icon
     * margin. Example: 0,0,100,50 at 90 degrees gives corners (75,-25), (75,75), (25,75),
     * (25,-25), a box 50 wide and 100 tall, diagonals crossing at (50,25), offsets -25 and 25, and
     * topLeft ending at (50 + iconHalfWidth, iconHalfHeight).
     */
    public final void computeHandles(int left, int top, int right, int bottom, float rotate) {
        Point leftTop = new Point(left, top);
        Point rightTop = new Point(right, top);
        Point rightBottom = new Point(right, bottom);
        Point leftBottom = new Point(left, bottom);
        centerPoint = new Point((left + right) / 2, (top + bottom) / 2);
        topLeft = rotatePoint(centerPoint, leftTop, rotate);
        topRight = rotatePoint(centerPoint, rightTop, rotate);
        bottomRight = rotatePoint(centerPoint, rightBottom, rotate);
        bottomLeft = rotatePoint(centerPoint, leftBottom, rotate);
        //整个绘制图片的大小
        int tempMax = 0;
        // Width and height of the axis-aligned box around the rotated corners, found by taking the
        // largest and smallest x and then y of the four.
        tempMax = topLeft.x > topRight.x ? topLeft.x : topRight.x;
        tempMax = tempMax > bottomRight.x ? tempMax : bottomRight.x;
        tempMax = tempMax > bottomLeft.x ? tempMax : bottomLeft.x;

        int tempMin = topLeft.x > topRight.x ? topRight.x : topLeft.x;
        tempMin = tempMin > bottomRight.x ? bottomRight.x : tempMin;
        tempMin = tempMin > bottomLeft.x ? bottomLeft.x : tempMin;
        int contentWidth = tempMax - tempMin;

        tempMax = topLeft.y > topRight.y ? topLeft.y : topRight.y;
        tempMax = tempMax > bottomRight.y ? tempMax : bottomRight.y;
        tempMax = tempMax > bottomLeft.y ? tempMax : bottomLeft.y;

        tempMin = topLeft.y > topRight.y ? topRight.y : topLeft.y;
        tempMin = tempMin > bottomRight.y ? bottomRight.y : tempMin;
        tempMin = tempMin > bottomLeft.y ? bottomLeft.y : tempMin;
        int contentHeight = tempMax - tempMin;

        //两条对角线的交点
        Point crossPoint = intersect(bottomLeft, topRight, topLeft, bottomRight);
        //绘制的矩形是存在的旋转角度的，这样我们计算得到的从屏幕上的坐标增加offsetX，offsetY 才能够准确的到原点的偏移量
        offsetX = contentWidth / 2 - crossPoint.x;
        offsetY = contentHeight / 2 - crossPoint.y;
        // With the offset and the margin added, every corner lies in view-local pixels, where the
        // content box spans iconHalfWidth to iconHalfWidth + contentWidth across.
        topLeft.x = topLeft.x + offsetX + iconHalfWidth;
        topRight.x = topRight.x + offsetX + iconHalfWidth;
        bottomRight.x = bottomRight.x + offsetX + iconHalfWidth;
        bottomLeft.x = bottomLeft.x + offsetX + iconHalfWidth;

        topLeft.y = topLeft.y + offsetY + iconHalfHeight;
        topRight.y = topRight.y + offsetY + iconHalfHeight;
        bottomRight.y = bottomRight.y + offsetY + iconHalfHeight;
        bottomLeft.y = bottomLeft.y + offsetY + iconHalfHeight;

        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        // Mirror, delete and scale handles sit on the rotated top-left, top-right and bottom-right
        // corners, so they turn with the content.
        mirrorPoint = topLeft;
        deletePoint = topRight;
        scalePoint = bottomRight;
    }

    /**
     * Recycles every cached bitmap still live and empties the map; drawContent calls this before
     * caching its own bitmap, so each frame's bitmap is freed when the next frame starts.
     */
    public final void recycleCache() {
        if (bitmapCache.size() <= 0) {
            return;
        }
        for (Map.Entry<Long, Bitmap> entry : bitmapCache.entrySet()) {
            Bitmap cached = entry.getValue();
            if (cached != null && !cached.isRecycled()) {
                cached.recycle();
            }
            bitmapCache.remove(entry.getKey());
        }
        bitmapCache.clear();
    }

    /**
     * Draws the icon centred on template, using the delete icon's half size for any icon; a null
     * or recycled icon draws nothing.
     */
    public final void drawIcon(final Canvas canvas, Bitmap iconBitmap, final Point template) {
        if (iconBitmap == null || iconBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(iconBitmap, template.x - iconHalfWidth, template.y - iconHalfHeight, mPaint);
    }

    /**
     * Re-creates the frame at baseRect's size: transparent fill, 5-pixel rounded corners and a
     * 5-pixel stroke that is tinted only while showControl is set. An existing frame and its copy
     * are recycled first; with an empty baseRect nothing new is built, originalBitmap stays null
     * and drawing only logs.
     */
    public final void rebuildBitmap() {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                baseBitmap.recycle();
                baseBitmap = null;
            }
        }
        if (originalBitmap == null && baseRect.width() > 0 && baseRect.height() > 0) {
            GradientDrawable bitmapDrawable = new GradientDrawable();
            bitmapDrawable.setColor(Color.TRANSPARENT);
            bitmapDrawable.setCornerRadius(5.0f);
            // The stroke colour is read only here, so toggling showControl changes the frame's
            // look only after the next rebuild.
            if (showControl) {
                bitmapDrawable.setStroke(5, Color.parseColor("#85B0E9"));
            } else {
                bitmapDrawable.setStroke(5, Color.TRANSPARENT);
            }
            originalBitmap = ImageSaver.drawableToBitmap(bitmapDrawable, baseRect.width(), baseRect.height());
        }
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            return;
        }
        baseBitmap = Bitmap.createBitmap(originalBitmap);
    }

    /**
     * Picks the vertical-flip drawable for VERTICAL and VERTICAL_HORIZONTAL, and the horizontal
     * one for any other value, null included.
     */
    public final void loadFlipIcon() {
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL) {
            BitmapFactory.decodeResource(getResources(), R.drawable.flip_type_vertical_new);
        } else {
            BitmapFactory.decodeResource(getResources(), R.drawable.flip_type_horizontal_new);
        }
    }

    public Point getCenter() {
        return center;
    }

    public float getDisf() {
        return scale;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    /**
     * Truncates toward zero, so 45.9 degrees reads as 45 and -45.9 as -45.
     */
    public int getRotateAngle() {
        return (int) rotation;
    }

    /**
     * Returns the view's laid-out bounds without the icon margin, as fractions of imageSize.
     * Example: area 1000 by 500, bounds (100,50,300,150) and half icon 20 by 20 give
     * (120,70,280,130), then (0.12, 0.14, 0.28, 0.26). It is the box around the rotated content,
     * so it is larger than the content unless rotation is a multiple of 90.
     */
    public RectF getShowRectF() {
        float imageWidth = imageSize.x + 0.0f;
        float imageHeight = imageSize.y + 0.0f;
        RectF showRectF = new RectF();
        Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
        rect.inset(iconHalfWidth, iconHalfHeight);
        float left = (float) rect.left / imageWidth;
        float top = (float) rect.top / imageHeight;
        float right = (float) rect.right / imageWidth;
        float bottom = (float) rect.bottom / imageHeight;
        showRectF.set(left, top, right, bottom);
        return showRectF;
    }

    /**
     * Gives the unrotated content rectangle as fractions of imageSize: it turns the top-left and
     * bottom-right handles back by the rotation about the view's local centre, moves them into
     * parent pixels by the view's left and top, then divides by the area size. The view's centre
     * is also the content's centre, so turning back by the same angle lands both corners on an
     * axis-aligned rectangle.
     */
    public RectF getSrcRectF() {
        int rotateAngle = this.getRotateAngle();
        Rect rect = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        float imageWidth = imageSize.x + 0.0f;
        float imageHeight = imageSize.y + 0.0f;

        Matrix rotateMatrix = new Matrix();
        Point center = new Point(rect.width() / 2, rect.height() / 2);
        rotateMatrix.setRotate(-rotateAngle, center.x, center.y);
        float[] rotateLeftTop = new float[2];
        float[] rotateRightBottom = new float[2];
        float[] src = new float[2];
        src[0] = topLeft.x;
        src[1] = topLeft.y;
        float[] src1 = new float[2];
        src1[0] = bottomRight.x;
        src1[1] = bottomRight.y;
        rotateMatrix.mapPoints(rotateLeftTop, src);
        rotateMatrix.mapPoints(rotateRightBottom, src1);
        Rect rotateRect = new Rect((int) rotateLeftTop[0], (int) rotateLeftTop[1],
                (int) rotateRightBottom[0], (int) rotateRightBottom[1]);
        rotateRect.offset(rect.left, rect.top);

        float left = (float) rotateRect.left / imageWidth;
        float top = (float) rotateRect.top / imageHeight;
        float right = (float) rotateRect.right / imageWidth;
        float bottom = (float) rotateRect.bottom / imageHeight;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Classifies a view-local point by squared distance to the handles: 1 mirror, 2 scale, 3
     * delete, 0 none, checked in that order so overlaps go to the earlier handle. With
     * iconHalfWidth 20, mirror needs under 400 (about 20 px), scale under 600 because of the added
     * 200 (about 24.5 px), and delete up to and including 400.
     */
    public final int hitTest(int x, int y) {
        final int mirrorDistance = (x - mirrorPoint.x) * (x - mirrorPoint.x) + (y - mirrorPoint.y) * (y - mirrorPoint.y);
        final int scaleDistance = (x - scalePoint.x) * (x - scalePoint.x) + (y - scalePoint.y) * (y - scalePoint.y);
        final int deleteDistance = (x - deletePoint.x) * (x - deletePoint.x) + (y - deletePoint.y) * (y - deletePoint.y);
        return mirrorDistance < iconHalfWidth * iconHalfWidth ? 1 : (scaleDistance < iconHalfWidth * iconHalfWidth + 200 ? 2 : (deleteDistance > iconHalfWidth * iconHalfWidth ? 0 : 3));
    }

    /**
     * Needs two pointers; returns the whole-degree angle from the first pointer to the second,
     * from atan2 and so within -180 to 180. With y pointing down, a second finger straight below
     * the first gives 90, and a rising value means the pair turned clockwise.
     */
    public final int angleBetweenPointers(MotionEvent event) {
        Point pointOne = new Point((int) event.getX(0), (int) event.getY(0));
        Point pointTwo = new Point((int) event.getX(1), (int) event.getY(1));
        int dx = pointTwo.x - pointOne.x;
        return (int) (Math.atan2((float) (pointTwo.y - pointOne.y), (float) dx) * 180 / Math.PI);
    }

    /**
     * Distance between the first two pointers, each truncated to whole pixels; when a looked-up
     * index is beyond the pointer count it returns initialDistance, which makes the pinch ratio
     * exactly 1.
     */
    public final double pointerDistance(MotionEvent event) {
        double distance = 0;
        int pointOneInd = event.findPointerIndex(event.getPointerId(0));
        int pointTwoInd = event.findPointerIndex(event.getPointerId(1));
        if (pointOneInd > event.getPointerCount() || pointTwoInd > event.getPointerCount()) {
            distance = initialDistance;
        } else {
            int pointOneX = (int) event.getX(pointOneInd);
            int pointOneY = (int) event.getY(pointOneInd);
            int pointTwoX = (int) event.getX(pointTwoInd);
            int pointTwoY = (int) event.getY(pointTwoInd);
            int dx = Math.abs(pointOneX - pointTwoX);
            int dy = Math.abs(pointOneY - pointTwoY);
            distance = Math.sqrt((double) (dx * dx + dy * dy));
        }
        return distance;
    }

    // 直线 baseBirBtm-birBtmTwo 与直线 newTopLeft-newtop 的交点
    public final Point intersect(Point baseBirBtm, Point birBtmTwo, Point newTopLeft, Point newtop) {
        // result over result2 is the fraction t along the second line where it meets the first, a
        // ratio of two cross products with the first line's direction; the point is newTopLeft + t
        // * (newtop - newTopLeft), truncated to int. Example: the diagonals of (0,0)-(100,50) give
        // result -5000, result2 -10000, t 0.5 and (50,25).
        Point crossPoint = new Point(0, 0);
        int p1_y = birBtmTwo.y;
        int p0_y = baseBirBtm.y;
        int p0_x = baseBirBtm.x;
        int p2_x = newTopLeft.x;
        int p1_x = birBtmTwo.x;
        int p2_y = newTopLeft.y;
        double result = (p1_y - p0_y) * (p0_x - p2_x) - (p1_x - p0_x) * (p0_y - p2_y);
        int p3_x = newtop.x;
        int p3_y = newtop.y;
        double result2 = (p1_y - p0_y) * (p3_x - p2_x) - (p1_x - p0_x) * (p3_y - p2_y);
        crossPoint.x = (int) (p2_x + (p3_x - p2_x) * result / result2);
        crossPoint.y = (int) (p2_y + (p3_y - p2_y) * result / result2);
        return crossPoint;
    }

    /**
     * Recomputes matrix, handles and layout from the stored center, rotation and scale; it
     * invalidates only when asked, so the constructor's call lays out without requesting a draw.
     */
    public final void refresh(boolean needDrawContent) {
        this.updateMatrix(originalBitmap, this.center, this.rotation, this.scale);
        if (needDrawContent) {
            this.invalidate();
        }
    }

    /**
     * Renders the frame into a new ARGB_8888 bitmap of the frame's size, mirrored per flipType,
     * and paints it onto the view through matrix; the previous draw's bitmap is recycled first and
     * this one is cached until the next call.
     */
    public final void drawContent(final Canvas canvas) {
        this.recycleCache();
        // Clears no flags and adds anti-aliasing and bitmap filtering, so the scaled and rotated
        // frame is smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(HIT_NULL, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (originalBitmap == null || originalBitmap.isRecycled()) {
            Log.e(this.logTag, "mOnDraw no has mOriginalBitmap.... ");
        } else {
            final int width = originalBitmap.getWidth();
            final int height = originalBitmap.getHeight();
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas rotateCanvas = new Canvas();
            rotateCanvas.drawColor(Color.GRAY);
            rotateCanvas.setBitmap(bitmap);
            rotateCanvas.setDrawFilter(new PaintFlagsDrawFilter(HIT_NULL, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            final Matrix matrix = new Matrix();
            // Scaling an axis by -1 and then translating by that dimension maps y to height - y
            // (or x to width - x), keeping the mirrored image on the bitmap; VERTICAL_HORIZONTAL
            // applies both, which amounts to a 180 degree turn.
            if (this.flipType == FlipType.FLIP_TYPE_VERTICAL
                    || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                matrix.postScale(1.0F, -1.0F);
                matrix.postTranslate(0.0F, originalBitmap.getHeight());
            }
            if (this.flipType == FlipType.FLIP_TYPE_HORIZONTAL
                    || this.flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                matrix.postScale(-1.0F, 1.0F);
                matrix.postTranslate(originalBitmap.getWidth(), 0.0F);
            }
            rotateCanvas.drawBitmap(originalBitmap, matrix, null);
            // A full unit rectangle, so left, top, right and bottom are the bitmap's own bounds
            // and crossPoint is its centre.
            final RectF parentPreviewRectF = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
            final int left = (int) (parentPreviewRectF.left * width);
            final int top = (int) (parentPreviewRectF.top * height);
            final int right = (int) (parentPreviewRectF.right * width);
            final int bottom = (int) (parentPreviewRectF.bottom * height);

            final Point leftTop = new Point(left, top);
            final Point rightTop = new Point(right, top);
            final Point rightBottom = new Point(right, bottom);
            final Point crossPoint = intersect(new Point(left, bottom), rightTop, leftTop, rightBottom);
            rotateCanvas.translate(crossPoint.x, crossPoint.y);
            // Laying out again on each draw applies any centre stored by setCenter or update,
            // which do not lay out themselves.
            this.layoutView(this.contentWidth, this.contentHeight, this.center.x - this.contentWidth / 2, this.center.y
                    - this.contentHeight / 2);
            // The view's matrix, not the local flip matrix, places the mirrored frame at the
            // current scale and rotation inside the margin.
            canvas.drawBitmap(bitmap, this.matrix, mPaint);
            this.bitmapCache.put(Long.valueOf(System.currentTimeMillis()), bitmap);
            if (showControl) {
                mPaint.setStrokeWidth(4.0F);
                // -1 is opaque white; the paint keeps this colour and stroke width for later
                // draws.
                mPaint.setColor(-1);
                canvas.drawLine(this.topLeft.x, this.topLeft.y, this.topRight.x, this.topRight.y, this.mPaint);
                canvas.drawLine(this.topRight.x, this.topRight.y, this.bottomRight.x, this.bottomRight.y, this.mPaint);
                canvas.drawLine(this.bottomRight.x, this.bottomRight.y, this.bottomLeft.x, this.bottomLeft.y, this.mPaint);
                canvas.drawLine(this.bottomLeft.x, this.bottomLeft.y, this.topLeft.x, this.topLeft.y, this.mPaint);
                // Only the control icon is drawn, centred on the scale handle.
                this.drawIcon(canvas, controlIconBitmap, this.scalePoint);
            }
        }
    }

    /**
     * Cycles null or NONE to HORIZONTAL, HORIZONTAL to VERTICAL_HORIZONTAL, and any other value,
     * VERTICAL included, to null, which draws unflipped.
     */
    public final void toggleFlip() {

        if (flipType == null || flipType == FlipType.FLIP_TYPE_NONE) {
            flipType = FlipType.FLIP_TYPE_HORIZONTAL;
        } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            flipType = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        } else {
            flipType = null;
        }
        loadFlipIcon();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        this.drawContent(canvas);
    }

    /**
     * getX and getY are view-local; they are shifted by layoutLeft and layoutTop wherever they are
     * compared with center. Returning false on ACTION_DOWN while controls are hidden means no
     * further events of that gesture reach this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showControl) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (clickListener != null) {
                    clickListener.onClick(this);
                }
            }
            return false;
        }
        // Exactly two pointers drive pinch scaling and twisting; one pointer, or three or more,
        // use the single-finger switch below.
        if (event.getPointerCount() == 2 && multiTouchEnabled) {
            int eventAction = event.getAction();
            // 255 masks off the pointer index, and 5 and 6 are ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP; a second finger landing fixes the baselines that later moves
            // compare against.
            switch (eventAction & 255) {
                case 5:
                    vibrateLock = false;
                    twoFingerActive = true;
                    pointerDown = true;
                    startScale = this.scale;
                    startRotation = this.rotation;
                    this.initialDistance = this.pointerDistance(event);
                    this.initialAngle = this.angleBetweenPointers(event);
            }
            // Lifting either finger ends the pinch and drops any pending unlock; the remaining
            // finger stays ignored until the gesture ends, because pointerDown stays set.
            if ((eventAction & 255) == 6 || eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
                twoFingerActive = false;
                vibrateLock = false;
                this.handler.removeMessages(MESSAGE_HANDLER_VIBRATE);
                return false;
            }
            if (eventAction == MotionEvent.ACTION_MOVE) {
                double distance = this.pointerDistance(event);
                if (twoFingerActive) {
                    // The -1000 pair marks that a snap just happened; the next move re-bases
                    // distance, angle, scale and rotation on the snapped state, so the pinch
                    // continues smoothly from there.
                    if (this.downPoint.x == -1000.0f && this.downPoint.y == -1000.0f) {
                        this.initialDistance = distance;
                        this.initialAngle = this.angleBetweenPointers(event);
                        startRotation = this.rotation;
                        startScale = this.scale;
                        this.downPoint.set(0.0f, 0.0f);
                    }
                    // Scale follows the ratio of current to initial finger distance: fingers going
                    // from 200 to 300 px apart with a start scale of 1.2 give 1.8. After a snap
                    // the scale moves only once the ratio leaves 0.7 to 1.3.
                    float scale = (float) (distance / this.initialDistance);
                    if (vibrateLock) {
                        if (scale < 0.7 || scale > 1.3) {
                            this.handler.removeMessages(MESSAGE_HANDLER_VIBRATE);
                            this.vibrateLock = false;
                            this.scale = startScale * scale;
                        }
                    } else {
                        this.scale = startScale * scale;

                    }
                    if (this.scale <= 0.5f) {
                        this.scale = 0.5f;
                    } else if (this.scale >= 10.0f) {
                        this.scale = 10.0f;
                    }
                    // New rotation is the start rotation plus how far the finger pair has turned;
                    // a turn of more than 10 degrees releases a snap lock.
                    int angle = (int) (startRotation + this.angleBetweenPointers(event) - this.initialAngle);
                    if (vibrateLock && Math.abs(this.angleBetweenPointers(event) - this.initialAngle) > 10) {
                        this.handler.removeMessages(MESSAGE_HANDLER_VIBRATE);
                        this.vibrateLock = false;
                    }
                    // Snaps only when the applied rotation is not already within 5 degrees of a
                    // right angle and the new angle is, so the view does not snap again while it
                    // sits at one. Java's % keeps the dividend's sign: 87 becomes 90, 93 becomes
                    // 90, -88 becomes -90 and -3 becomes 0.
                    if (!this.vibrateLock
                            && Math.abs(this.rotation % 90.0f) >= 5.0f
                            && Math.abs(this.rotation % 90.0f) <= 85.0f) {
                        if (Math.abs(angle % 90) < 5 || Math.abs(angle % 90) > 85) {
                            if (angle > 0) {
                                if (angle % 90 >= 5) {
                                    if (angle % 90 > 85) {
                                        angle = ((int) (angle / 90)) * 90 + 90;
                                    }
                                } else {
                                    angle = ((int) (angle / 90)) * 90;
                                }
                            } else if (angle % 90 <= -5) {
                                if (angle % 90 < -85) {
                                    angle = ((int) (angle / 90)) * 90 - 90;
                                }
                            } else {
                                angle = ((int) (angle / 90)) * 90;
                            }
                            // A snap vibrates for 50 ms, sets the lock, schedules its release
                            // after 500 ms and applies the snapped angle at once.
                            Vibrator vibrator = (Vibrator) this.mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(50);
                            this.vibrateLock = true;
                            this.handler.sendEmptyMessageDelayed(MESSAGE_HANDLER_VIBRATE, 500);
                            this.downPoint.set(-1000.0f, -1000.0f);
                            this.updateMatrix(originalBitmap, this.center, angle, this.scale);
                            if (this.touchListener != null) {
                                this.touchListener.onRectChange();
                            }
                        }
                    }
                    // Outside a lock every move applies the new angle and scale; after a snap, the
                    // matrix set above stands until the lock is released.
                    if (!this.vibrateLock) {
                        this.updateMatrix(originalBitmap, this.center,
                                angle, this.scale);
                        if (this.touchListener != null) {
                            this.touchListener.onRectChange();
                        }
                    }
                }

            }
            // Every two-pointer event is consumed here.
            return true;

        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // downPoint is kept in parent pixels, so drag deltas stay valid while the view
                // moves under the finger.
                this.downPoint.set(event.getX() + (float) this.layoutLeft, event.getY() + (float) this.layoutTop);
                int hit = this.hitTest((int) event.getX(), (int) event.getY());
                if (hit == 0) {
                    if (this.clickListener != null) {
                        this.clickListener.onClick(this);
                    }
                }
                vibrateLock = false;
                pointerDown = false;
                // The corner drag accumulates rotation starting from the current value.
                startRotation = rotation;
                if (!this.showControl) {
                    return false;
                }
                // A mirror hit flips and redraws at once, a delete hit does nothing, a scale hit
                // starts the corner drag, and a miss starts a move.
                if (hit == 1) {
                    this.toggleFlip();
                    this.invalidate();
                } else if (hit == 3) {
                    // 点中删除控制点时不做处理
                } else if (hit == 2) {
                    this.touchMode = 4;
                } else {
                    this.touchMode = 1;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!this.pointerDown) {
                    this.movePoint.set(event.getX() + (float) this.layoutLeft, event.getY() +
                            (float) this.layoutTop);
                    int origioanl_w;
                    int origioanl_h;
                    float r;
                    // Corner drag: scale is the finger's distance from the centre over half the
                    // unscaled frame diagonal. A 300 by 400 frame gives r 250, so a finger 500 px
                    // from the centre gives scale 2. After a snap the scale holds until it would
                    // change by more than 0.3.
                    if (this.touchMode == 4) {
                        origioanl_w = originalBitmap.getWidth();
                        origioanl_h = originalBitmap.getHeight();
                        r = (float) Math.sqrt((origioanl_w * origioanl_w + origioanl_h * origioanl_h) / 4.0f);
                        float newScale = (float) Math.sqrt((movePoint.x - center.x) * (movePoint.x - center.x) + (movePoint.y - center.y) * (movePoint.y - center.y)) / r;
                        if (vibrateLock) {
                            if (Math.abs(this.scale - newScale) > 0.3) {
                                this.handler.removeMessages(MESSAGE_HANDLER_VIBRATE);
                                this.vibrateLock = false;
                                this.scale = newScale;
                            }
                        } else {
                            this.scale = newScale;
                        }
                        if (scale <= 0.5f) {
                            scale = 0.5f;
                        } else if (scale >= 10.0f) {
                            scale = 10.0f;
                        }
                        // The turn between the last and current finger positions about the centre
                        // comes from the law of cosines on the three side lengths; d is capped at
                        // 1 because rounding can push it just past, which would make acos return
                        // NaN.
                        double distance2 = distance(downPoint.x, downPoint.y, center.x, center.y);
                        double distance3 = distance(downPoint.x, downPoint.y, movePoint.x, movePoint.y);
                        double distance4 = distance(movePoint.x, movePoint.y, center.x, center.y);
                        double d = (distance2 * distance2 + distance4 * distance4 - distance3 * distance3) / (2 * distance2 * distance4);
                        if (d > 1) {
                            d = 1;
                        }
                        float angle2 = (float) (Math.acos(d) / Math.PI * 180);
                        PointF downVector = new PointF(downPoint.x - center.x, downPoint.y - center.y);
                        PointF moveVector = new PointF(movePoint.x - center.x, movePoint.y - center.y);
                        // acos gives only the size of the turn; the sign of the cross product of
                        // the two centre vectors makes a clockwise turn on screen positive,
                        // matching rotation.
                        if (downVector.x * moveVector.y - downVector.y * moveVector.x < 0) {
                            angle2 = -angle2;
                        }
                        // Summed modulo 360 with the sign kept, so the total stays between -360
                        // and 360.
                        startRotation = (startRotation + angle2) % 360.0f;
                        if (vibrateLock && Math.abs(startRotation - rotation) > 10) {
                            this.handler.removeMessages(MESSAGE_HANDLER_VIBRATE);
                            this.vibrateLock = false;
                        }
                        if (!this.vibrateLock) {
                            // Same snap rule as the pinch, but here startRotation itself is
                            // rounded, so later moves keep accumulating from the snapped value.
                            if (!(Math.abs(rotation % 90.0f) < 5.0f || Math.abs(rotation % 90.0f
                            ) > 85.0f)) {
                                if ((Math.abs(startRotation % 90.0f) < 5.0f) || Math.abs(startRotation %
                                        90.0f) > 85.0f) {
                                    if (startRotation > 0) {
                                        if (startRotation % 90.0f < 5.0f) {
                                            startRotation = ((int) (startRotation / 90)) * 90;
                                        } else if (startRotation % 90.0f > 85.0f) {
                                            startRotation = ((int) (startRotation / 90)) * 90 + 90;
                                        }
                                    } else if (startRotation % 90.0f > -5.0f) {
                                        startRotation = ((int) (startRotation / 90)) * 90;
                                    } else if (startRotation % 90.0f < -85.0f) {
                                        startRotation = ((int) (startRotation / 90)) * 90 - 90;
                                    }
                                    Vibrator vibrator = (Vibrator) this.mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(50);
                                    this.vibrateLock = true;
                                    this.handler.sendEmptyMessageDelayed(MESSAGE_HANDLER_VIBRATE, 500);
                                    this.updateMatrix(originalBitmap, this.center, (int) startRotation, scale);
                                }
                            }
                        }
                        // Without a lock, each move applies the accumulated angle and the new
                        // scale.
                        if (!this.vibrateLock) {
                            this.updateMatrix(originalBitmap, this.center, (int) startRotation, scale);
                        }
                    } else if (this.touchMode == 1) {
                        // Move: the centre shifts by the finger's parent-pixel change since the
                        // last event, and setCenterPoint clamps the result to the area.
                        this.center.x = (int) ((float) this.center.x + (movePoint.x - downPoint.x));
                        this.center.y = (int) ((float) this.center.y + (movePoint.y - downPoint.y));
                        this.setCenterPoint(this.center);
                    }

                    // Each position becomes the baseline for the next, so drag deltas and swept
                    // angles are measured per event.
                    this.downPoint.x = movePoint.x;
                    downPoint.y = movePoint.y;
                    if (this.touchListener != null) {
                        this.touchListener.onRectChange();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Ending the gesture releases the lock, cancels the pending unlock and returns to
                // idle before the listener is told.
                vibrateLock = false;
                pointerDown = false;
                this.touchMode = 0;
                this.handler.removeMessages(MESSAGE_HANDLER_VIBRATE);
                if (this.touchListener != null) {
                    this.touchListener.onTouchUp();
                }
                break;
            }
        }
        return true;
    }

    /**
     * Bound to the looper of the thread that builds the view; the one message it handles clears
     * vibrateLock, ending a snap hold 500 ms after it began unless a gesture released it earlier.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MESSAGE_HANDLER_VIBRATE) {
                DragMediaView.this.vibrateLock = false;
            }
            return false;
        }
    });

    /**
     * Turns oldPoint about selfPointRotate by rotate degrees, clockwise on screen for positive
     * values, rounding to whole pixels. It finds the point's angle by quadrant, using asin plus a
     * whole number of quarter turns, adds rotate, and converts back with cos and sin. oldPoint is
     * shifted in place to be relative to the centre, and a point on the centre returns
     * selfPointRotate itself. Example: (10,0) relative at 90 degrees gives (0,10), straight below.
     */
    public final Point rotatePoint(final Point selfPointRotate, Point oldPoint, float rotate) {
        oldPoint.x -= selfPointRotate.x;
        oldPoint.y -= selfPointRotate.y;
        final Point newPoint = new Point();
        final double length = Math.sqrt((double) (oldPoint.x * oldPoint.x + oldPoint.y * oldPoint.y));
        if (oldPoint.x != HIT_NULL || oldPoint.y != HIT_NULL) {
            //旋转角度
            double radian = 0;
            if (oldPoint.x >= HIT_NULL && oldPoint.y >= HIT_NULL) {
                radian = Math.asin(((double) oldPoint.y) / length);
            } else if (oldPoint.x <= HIT_NULL && oldPoint.y >= HIT_NULL) {
                radian = 1.5707963267948966 + Math.asin(((double) Math.abs(oldPoint.x)) / length);
            } else if (oldPoint.x <= HIT_NULL && oldPoint.y <= HIT_NULL) {
                radian = 3.141592653589793 + Math.asin(((double) Math.abs(oldPoint.y)) / length);
            } else if (oldPoint.x >= HIT_NULL && oldPoint.y <= HIT_NULL) {
                radian = 4.712388980384690 + Math.asin(((double) oldPoint.x) / length);
            }
            final double newRadian = toRadians(toDegrees(radian) + rotate);
            newPoint.x = (int) Math.round(Math.cos(newRadian) * length);
            newPoint.y = (int) Math.round(length * Math.sin(newRadian));
            newPoint.x += selfPointRotate.x;
            newPoint.y += selfPointRotate.y;
            return newPoint;
        }
        return selfPointRotate;
    }

    /**
     * Recomputes state for refresh, setAngle and the touch paths: stores bitmap, centre and
     * rotation, scales the frame size by disf, rebuilds handles and offsets, builds matrix and
     * lays the view out. disf is used but not stored, so callers keep scale themselves. If reading
     * the bitmap size throws, as with a null bitmap, the box stays 100 by 100; a 200 by 100 frame
     * at disf 1.5 gives 300 by 150.
     */
    public final void updateMatrix(final Bitmap srcBitmap,
                              final Point center, float rotation, float disf) {
        originalBitmap = srcBitmap;
        this.center = center;
        this.rotation = rotation;
        int width = 100;
        int height = 100;
        try {
            width = (int) (srcBitmap.getWidth() * disf);
            height = (int) (originalBitmap.getHeight() * disf);
        } catch (Exception e) {
        }
        this.computeHandles(0, 0, width, height, rotation);
        this.matrix = new Matrix();
        this.matrix.setScale(disf, disf);
        // Rotating about the scaled centre and then shifting by offset plus margin puts the
        // content's centre at the view's centre, where computeHandles placed the handles.
        this.matrix.postRotate(rotation % 360, width / 2, height / 2);
        this.matrix.postTranslate(offsetX + iconHalfWidth, offsetY + iconHalfHeight);
        this.layoutView(this.contentWidth, this.contentHeight, this.center.x - this.contentWidth / 2, this.center.y
                - this.contentHeight / 2);
    }

    /**
     * Lays the view out with half an icon of margin on each side, keeping at least half an icon of
     * it inside imageSize on each axis, then recomputes center from the result. Example: a
     * 240-wide view in a 1000-wide area with iconHalfWidth 20 keeps layoutLeft between -220 and
     * 980. Every caller passes center minus half the content size, so without clamping the centre
     * comes back unchanged.
     */
    public final void layoutView(int width, int height, int leftMargin, int topMargin) {

        int newWidth = width + iconHalfWidth * 2;
        int newHeight = height + iconHalfHeight * 2;
        int left = leftMargin - iconHalfWidth;
        int top = topMargin - iconHalfHeight;
        this.viewWidth = newWidth;
        this.viewHeight = newHeight;
        this.layoutLeft = left;
        this.layoutTop = top;
        int right = left + newWidth;
        int bottom = top + newHeight;
        if (this.imageSize != null) {
            if (right < this.iconHalfWidth) {
                this.layoutLeft = this.iconHalfWidth - newWidth;
            }

            if (bottom < this.iconHalfHeight) {
                this.layoutTop = this.iconHalfHeight - newHeight;
            }

            if (this.layoutLeft > this.imageSize.x - this.iconHalfWidth) {
                this.layoutLeft = this.imageSize.x - this.iconHalfWidth;
            }

            if (this.layoutTop > this.imageSize.y - this.iconHalfHeight) {
                this.layoutTop = this.imageSize.y - this.iconHalfHeight;
            }
        }
        this.center.x = this.layoutLeft + newWidth / 2;
        this.center.y = this.layoutTop + newHeight / 2;
        this.layout(this.layoutLeft, this.layoutTop, newWidth + this.layoutLeft, newHeight + this.layoutTop);
    }

    public final double distance(float p1_x, float p1_y, float p3_x, float p3_y) {
        return Math.sqrt((p1_x - p3_x) * (p1_x - p3_x)
                + (p1_y - p3_y) * (p1_y - p3_y));
    }


    /**
     * Releases the icons, the frame and the cached bitmaps and drops pending handler messages;
     * afterwards drawContent finds the frame recycled and only logs.
     */
    public void recycle() {
        if (controlIconBitmap != null && !controlIconBitmap.isRecycled()) {
            controlIconBitmap.recycle();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (deleteIconBitmap != null && !deleteIconBitmap.isRecycled()) {
            deleteIconBitmap.recycle();
        }
        recycleCache();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the negated angle, so a positive value turns the view counterclockwise on screen and
     * getRotateAngle reads back the negative: setAngle(30) gives -30.
     */
    public void setAngle(final int angle) {
        rotation = -angle;
        this.updateMatrix(originalBitmap, this.center, this.rotation, this.scale);
        this.invalidate();
    }

    /**
     * Switches between click-only and editable touch handling and shows or hides the outline and
     * control icon on the next draw; the frame's stroke colour changes only with setImageStyle.
     */
    public void setControl(boolean is) {
        this.showControl = is;
        this.invalidate();
    }

    public void setDelListener(DragMediaView.onDelListener onDeletListener) {
        this.deleteListener = onDeletListener;
    }

    public void setOnClickListener(DragMediaView.onClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public void setTouchListener(DragMediaView.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    /**
     * Unlike toggleFlip, this requests a redraw, so the new mirroring appears.
     */
    public void setType(FlipType type) {
        setFlipType(type);
        this.invalidate();
    }

    public interface OnTouchListener {

        void onRectChange();

        void onTouchUp();
    }

    public interface onClickListener {

        void onClick(final DragMediaView view);
    }

    public interface onDelListener {

        void onDelete(final DragMediaView d);
    }

    public interface onMirrorListener {

        void onMirror(final DragMediaView d, FlipType filp);
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType;
        loadFlipIcon();
    }

    /**
     * Places the centre at a point given as fractions of imageSize: (0.5, 0.25) in a 1000 by 800
     * area gives (500, 200). The view moves when the redraw lays it out.
     */
    public void update(final PointF lastNormalizedPoint) {
        this.setCenter(new Point((int) (lastNormalizedPoint.x * this.imageSize.x), (int) (lastNormalizedPoint.y * this.imageSize.y)));
        this.invalidate();
    }

    public void setMirrorListener(DragMediaView.onMirrorListener onMirrorListener) {
        this.mirrorListener = onMirrorListener;
    }

    // 重建图片并刷新
    public void setImageStyle(boolean needDrawContent) {
        //在这里重新构建图片。
        rebuildBitmap();
        // Rebuilding first means the refreshed layout and any redraw use the new frame and its
        // stroke colour.
        this.refresh(needDrawContent);
    }

    /**
     * Used by rotatePoint to add a rotation in degrees to an angle found in radians.
     */
    public final double toRadians(double angdeg) {
        return angdeg * Math.PI / 180.0d;
    }

    public final double toDegrees(double angrad) {
        return 180.0d * angrad / Math.PI;
    }
}
