/*
 * Shows one picture as an overlay inside a container whose size is originalSize. The overlay can
 * be moved, rotated, scaled and mirrored. The picture comes from a file, or is a transparent
 * placeholder if the file cannot be loaded. The view lays itself out over the bounding box of the
 * rotated picture, with a margin of half an icon on every side. The state lives in center, scale,
 * rotateAngle and flipType. updateTransform turns that state into corner points (computeCorners),
 * a draw matrix and a layout (layoutBox), and drawContent paints a flipped copy through that
 * matrix on each frame. onTouchEvent changes the state: icon taps flip or delete, a corner drag
 * rotates and scales, a body drag moves, and two fingers pinch-rotate. Angles snap to multiples of
 * 90 degrees with a short vibration and a 500 ms lock.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cylerix.R;
import com.cylerix.core.models.type.FlipType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.permission.ImageSaver;

/**
 * 该类可以对一个普通图片进行编辑，例如进行移动、缩放、旋转等工作
 */
public class DragWatermarkView extends View {
    /**
     * When true, the corner icons shrink with the frame through iconScale, and updateMinScale
     * fixes minScale at 0.3.
     */
    public boolean controlFollow;

    /** 角度吸附到90度整数倍后的锁定标识 */
    public boolean snapping;
    /**
     * Angle between the two pointers, in whole degrees, taken as the baseline when a two-finger
     * gesture starts or re-baselines.
     */
    public int startAngle;
    /** 手势未结束时的双指操作 */
    public boolean twoFingerActive;
    /**
     * Set when a second pointer goes down; while set, single-pointer MOVE events are ignored until
     * the next single-pointer DOWN or UP.
     */
    public boolean multiTouch;
    /**
     * Two-finger mode uses this as the rotation baseline; single-finger rotate mode uses it as the
     * running target angle that each move adds to.
     */
    public float startRotation;
    public float startScale;
    /** 延时解除角度吸附锁定 */
    public Handler handler;

    /**
     * Lower clamp for scale during gestures; recomputed by updateMinScale.
     */
    public float minScale;

    public Context context;

    public String logTag;
    public int shadowColor;
    /**
     * 0 means idle, 1 means drag to move, 4 means drag the bottom-right icon to rotate and scale;
     * set on DOWN and reset to 0 on UP or CANCEL.
     */
    public int touchMode;
    /**
     * Previous touch position in container coordinates, found by adding viewLeft and viewTop to
     * the event's local position; (-1000, -1000) marks that a two-finger baseline must be re-taken
     * after a snap.
     */
    public PointF lastTouchPoint;
    /**
     * Current single-pointer touch position in the same container coordinates as lastTouchPoint.
     */
    public PointF currentTouchPoint;
    public onClickListener clickListener;
    public DragWatermarkView.OnTouchListener touchListener;

    // 操作图标位置
    public Point deleteIconPoint;
    /**
     * Centre of the rotate/scale icon, in view-local coordinates; it is the frame's rotated
     * bottom-right corner.
     */
    public Point controlIconPoint;
    /**
     * Centre of the flip icon, placed on the rotated top-left corner.
     */
    public Point flipIconPoint;

    /**
     * Container size taken from pOutSize; layoutBox clamps against it and getShowRectF and
     * getSrcRectF normalise by it.
     */
    public Point originalSize;
    /**是否绘制边框和操作图标**/
    public boolean showControl;

    /**
     * toggleFlip treats null the same as FLIP_TYPE_NONE.
     */
    public FlipType flipType;
    public onMirrorListener mirrorListener;
    public onDelListener delListener;
    /**
     * Maps the unscaled picture into view-local pixels: scale, then rotate about the scaled
     * picture's centre, then shift by offset plus icon margin.
     */
    public Matrix drawMatrix;
    /**
     * Pinch distance at the gesture baseline; pinchDistance returns it when fewer than two
     * pointers are present.
     */
    public double lastPinchDistance;
    public Paint paint;
    /**
     * Overlay centre in container coordinates. layoutBox rewrites this Point in place, and
     * updateTransform adopts the Point passed to it, so callers that pass this.center share the
     * object.
     */
    public Point center;
    /**
     * Multiplier on picture pixels; gestures keep it within [minScale, 3].
     */
    public float scale;
    /**
     * Rotation in degrees. On Android's y-down canvas a positive value turns clockwise on screen.
     */
    public float rotateAngle;
    public Bitmap deleteIconBitmap;
    public Bitmap controlIconBitmap;
    public Bitmap originalBitmap;
    /**
     * Built from originalBitmap; in this class only its size is read, by updateMinScale.
     */
    public Bitmap workBitmap;


    // 收集绘制时生成的bitmap，下次绘制或释放时recycle
    public HashMap<Long, Bitmap> bitmapCache;

    /**
     * Width and height of the axis-aligned box around the rotated, scaled picture, without the
     * icon margin.
     */
    public int boundsWidth;
    public int boundsHeight;
    /**
     * The four rotated frame corners in view-local coordinates, already shifted by the offset and
     * the icon margin.
     */
    public Point cornerTopLeft;
    public Point cornerTopRight;
    public Point cornerBottomRight;
    public Point cornerBottomLeft;
    /**
     * Laid-out size and top-left of the view in container coordinates; the touch code adds
     * viewLeft and viewTop to event positions.
     */
    public int viewWidth;
    public int viewHeight;
    public int viewTop;
    public int viewLeft;
    /**
     * Shift that moves the rotated picture's bounding box so it starts at 0,0; computeCorners sets
     * it and drawMatrix reuses it.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Midpoint of the unrotated rectangle handed to computeCorners, used as the pivot for the
     * corners.
     */
    public Point rotationCenter;

    /** 操作图标跟随边框的缩放控制 */
    public Matrix scaleMatrix;

    /** 操作图标跟随边框的缩放比例 */
    public float iconScale;
    /**
     * Width in pixels of the control icon; used to find minScale and iconScale.
     */
    public float iconSize;
    /**
     * Half the delete icon's size. It sets the margin around the picture, offsets every drawn
     * icon, and its width is the hit radius in hitTestHandle.
     */
    public int iconHalfWidth;
    public int iconHalfHeight;

    /**
     * Icon for the current flip direction, reloaded by updateFlipIcon on each flip change.
     */
    public Bitmap flipIconBitmap;

    /**
     * Path of the loaded picture; loadPicture skips reloading when the path is unchanged and a
     * bitmap is present.
     */
    public String picPath;





    /**
     * Builds the overlay from a rotation in degrees, an initial scale disf, the container size
     * pOutSize, a centre given as fractions of the container, and a picture path. The order
     * matters: the icon half-sizes must exist before setImageStyle, because computeCorners and
     * layoutBox add them; the centre must be set before the transform uses it; and minScale is
     * refined only after the picture is loaded.
     */
    public DragWatermarkView(final Context context, int angle, float disf, int[] pOutSize, PointF outCenterRatio, String inPath, FlipType flipType) {
        super(context);
        this.logTag = "DragWatermarkView";
        this.minScale = 0.3F;
        this.shadowColor = 0;
        this.touchMode = 0;
        this.lastTouchPoint = new PointF();
        this.currentTouchPoint = new PointF();
        this.paint = new Paint();
        this.center = new Point(0, 0);
        this.scale = 1.0F;
        this.controlFollow = false;
        this.scaleMatrix = new Matrix();
        this.iconScale = 1.0F;
        this.iconSize = 0.0F;
        this.picPath = "";
        this.showControl = false;
        this.bitmapCache = new HashMap<>();
        this.snapping = false;
        this.startAngle = 0;
        this.twoFingerActive = false;
        this.multiTouch = false;
        this.startRotation = 0.0F;
        this.startScale = 1.0F;
        // Handles message 22, which is posted 500 ms after a snap and clears the snap lock. A
        // Handler built this way uses the constructing thread's looper.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 22) {
                    DragWatermarkView.this.snapping = false;
                }

                // Returning false lets Handler.handleMessage run as well; it does nothing by
                // default.
                return false;
            }
        });
        // 255 is fully opaque; setAlpha maps 0..1 onto this range.
        this.alpha = 255;
        this.context = context;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.originalSize = new Point(pOutSize[0], pOutSize[1]);
        this.rotateAngle = (float) angle;
        // The clamp uses the starting floor of 0.3, not the recomputed minScale; for example, disf
        // 5 becomes 3 and disf 0.1 becomes 0.3.
        this.scale = Math.min(3.0F, Math.max(this.minScale, disf));
        this.paint.setAntiAlias(true);
        this.deleteIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.subtitle_effect_delete_new);
        this.controlIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.subtitle_effect_controller_new);
        this.iconSize = (float) this.controlIconBitmap.getWidth();
        this.setFlipType(flipType);
        this.iconHalfWidth = this.deleteIconBitmap.getWidth() / 2;
        this.iconHalfHeight = this.deleteIconBitmap.getHeight() / 2;
        this.loadPicture(inPath);
        // The centre ratio is mapped to container pixels; for example, a 1080x1920 container with
        // ratio (0.5, 0.25) gives (540, 480).
        this.setCenter(new Point((int) ((float) pOutSize[0] * outCenterRatio.x), (int) ((float) pOutSize[1] * outCenterRatio.y)));
        this.setImageStyle(inPath, false);
        this.updateMinScale();
    }

    /**
     * Only stores the new centre and does no layout. drawContent calls layoutBox from center on
     * every frame, so the view moves on the next draw.
     */
    private void setCenter(Point inCenter) {
        if (!inCenter.equals(this.center.x, this.center.y)) {
            this.center = inCenter;
        }

    }

    /**
     * Turns a centre into the top-left of the current bounds and lays the view out there;
     * layoutBox may clamp the position and then rewrite center.
     */
    private void setCenterPoint(Point center) {
        this.center = center;
        int viewLeft = center.x - this.boundsWidth / 2;
        int viewTop = center.y - this.boundsHeight / 2;
        this.layoutBox(this.boundsWidth, this.boundsHeight, viewLeft, viewTop);
    }

    /**
     * Rotates the four corners of the rectangle about its midpoint by angle degrees and measures
     * the axis-aligned box around them. It then moves the corners so that box begins at the icon
     * margin. Example: for 200x100 at 90 degrees, the pivot is (100,50) and top-left goes to
     * (150,-50). The box is 100x200, so offsetX = 50-100 = -50 and offsetY = 100-50 = 50, and
     * top-left ends at (100,0) plus the margin.
     */
    public final void computeCorners(int left, int top, int right, int bottom, float angle) {
        Point topLeft = new Point(left, top);
        Point topRight = new Point(right, top);
        Point bottomRight = new Point(right, bottom);
        Point bottomLeft = new Point(left, bottom);
        this.rotationCenter = new Point((left + right) / 2, (top + bottom) / 2);
        this.cornerTopLeft = this.rotatePoint(this.rotationCenter, topLeft, angle);
        this.cornerTopRight = this.rotatePoint(this.rotationCenter, topRight, angle);
        this.cornerBottomRight = this.rotatePoint(this.rotationCenter, bottomRight, angle);
        this.cornerBottomLeft = this.rotatePoint(this.rotationCenter, bottomLeft, angle);
        int maxX = this.cornerTopLeft.x;
        if (this.cornerTopRight.x > maxX) {
            maxX = this.cornerTopRight.x;
        }

        if (this.cornerBottomRight.x > maxX) {
            maxX = this.cornerBottomRight.x;
        }

        if (this.cornerBottomLeft.x > maxX) {
            maxX = this.cornerBottomLeft.x;
        }

        int minX = this.cornerTopLeft.x;
        if (this.cornerTopRight.x < minX) {
            minX = this.cornerTopRight.x;
        }

        if (this.cornerBottomRight.x < minX) {
            minX = this.cornerBottomRight.x;
        }

        if (this.cornerBottomLeft.x < minX) {
            minX = this.cornerBottomLeft.x;
        }

        int width = maxX - minX;
        int maxY = this.cornerTopLeft.y;
        if (this.cornerTopRight.y > maxY) {
            maxY = this.cornerTopRight.y;
        }

        if (this.cornerBottomRight.y > maxY) {
            maxY = this.cornerBottomRight.y;
        }

        if (this.cornerBottomLeft.y > maxY) {
            maxY = this.cornerBottomLeft.y;
        }

        int minY = this.cornerTopLeft.y;
        if (this.cornerTopRight.y < minY) {
            minY = this.cornerTopRight.y;
        }

        if (this.cornerBottomRight.y < minY) {
            minY = this.cornerBottomRight.y;
        }

        if (this.cornerBottomLeft.y < minY) {
            minY = this.cornerBottomLeft.y;
        }

        int height = maxY - minY;
        // The diagonals of a rectangle cross at its centre, so diffP is the rotated rectangle's
        // centre.
        Point diffP = this.intersectLines(this.cornerBottomLeft, this.cornerTopRight, this.cornerTopLeft, this.cornerBottomRight);
        this.offsetX = width / 2 - diffP.x;
        this.offsetY = height / 2 - diffP.y;
        this.cornerTopLeft.x += this.offsetX + this.iconHalfWidth;
        this.cornerTopRight.x += this.offsetX + this.iconHalfWidth;
        this.cornerBottomRight.x += this.offsetX + this.iconHalfWidth;
        this.cornerBottomLeft.x += this.offsetX + this.iconHalfWidth;
        this.cornerTopLeft.y += this.offsetY + this.iconHalfHeight;
        this.cornerTopRight.y += this.offsetY + this.iconHalfHeight;
        this.cornerBottomRight.y += this.offsetY + this.iconHalfHeight;
        this.cornerBottomLeft.y += this.offsetY + this.iconHalfHeight;
        this.boundsWidth = width;
        this.boundsHeight = height;
        // The icon anchors are the rotated corners themselves, so the icons turn with the frame.
        this.flipIconPoint = this.cornerTopLeft;
        this.deleteIconPoint = this.cornerTopRight;
        this.controlIconPoint = this.cornerBottomRight;
    }

    /**
     * 计算可缩放到的最小比例
     */
    public final void updateMinScale() {
        // Without controlFollow the icons keep a fixed size, so the floor keeps the picture's
        // shorter side at least one icon wide. Example: iconSize 60 on a 400x60 picture gives
        // ratios 0.15 and 1.0, so minScale is 1.0.
        if (this.controlFollow) {
            this.minScale = 0.3F;
        } else {
            if (this.workBitmap != null) {
                float iconScaleX = this.iconSize / (float) this.workBitmap.getWidth();
                float iconScaleY = this.iconSize / (float) this.workBitmap.getHeight();
                if (iconScaleX < iconScaleY) {
                    this.minScale = iconScaleY;
                } else {
                    this.minScale = iconScaleX;
                }
            } else {
                this.minScale = 0.3F;
            }
        }
    }

    /**
     * Recycles every cached frame bitmap and empties the map; drawContent calls it before drawing
     * so only the latest frame's bitmap stays alive.
     */
    public final void recycleCache() {
        if (this.bitmapCache.size() > 0) {
            Iterator iterator = this.bitmapCache.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Bitmap bmp = (Bitmap) entry.getValue();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }

                this.bitmapCache.remove(entry.getKey());
            }

            this.bitmapCache.clear();
        }

    }

    /**
     * Draws an icon centred on iconPoint, with the delete icon's half-size as offset. With
     * controlFollow the icon is first scaled about its own centre, so its centre stays put while
     * it shrinks.
     */
    public final void drawIcon(Canvas canvas, Bitmap icon, Point iconPoint) {
        if (icon != null && !icon.isRecycled()) {
            if (this.controlFollow) {
                this.scaleMatrix.reset();
                this.scaleMatrix.postScale(this.iconScale, this.iconScale, (float) icon.getWidth() / 2.0F, (float) icon.getHeight() / 2.0F);
                this.scaleMatrix.postTranslate((float) (iconPoint.x - this.iconHalfWidth), (float) (iconPoint.y - this.iconHalfHeight));
                canvas.drawBitmap(icon, this.scaleMatrix, this.paint);
            } else {
                canvas.drawBitmap(icon, (float) (iconPoint.x - this.iconHalfWidth), (float) (iconPoint.y - this.iconHalfHeight), this.paint);
            }

        }
    }

    public final void loadPicture(String inPath) {
        // Reloads only when the path changes or no picture is held; calling again with the same
        // path keeps the current bitmaps.
        if (!TextUtils.equals(this.picPath, inPath) || this.originalBitmap == null) {
            this.picPath = inPath;
            if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
                this.originalBitmap.recycle();
                this.originalBitmap = null;
                if (this.workBitmap != null && !this.workBitmap.isRecycled()) {
                    this.workBitmap.recycle();
                    this.workBitmap = null;
                }
            }

            if (!TextUtils.isEmpty(inPath)) {
                this.originalBitmap = BitmapFactory.decodeFile(inPath);
            } else {
                Log.e(this.logTag, "drawFrame pic is null");
            }

            // If decoding fails or the path is empty, a transparent 400x60 rounded rectangle
            // stands in. Its outline is visible only if showControl was already true at load time,
            // and the constructor loads while it is still false.
            if (this.originalBitmap == null) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(0);
                gd.setCornerRadius(5.0F);
                if (this.showControl) {
                    gd.setStroke(5, Color.parseColor("#85B0E9"));
                } else {
                    gd.setStroke(5, 0);
                }

                this.originalBitmap = ImageSaver.drawableToBitmap(gd, 400, 60);
            }

            this.workBitmap = Bitmap.createBitmap(this.originalBitmap);
        }

    }

    public Point getCenter() {
        return this.center;
    }

    public float getDisf() {
        return this.scale;
    }

    public FlipType getFlipType() {
        return this.flipType;
    }

    public float getMinScale() {
        return this.minScale;
    }

    public int getRotateAngle() {
        return (int) this.rotateAngle;
    }

    /**
     * Returns the view's bounds minus the icon margin, which is the rotated picture's bounding
     * box, as fractions of the container. Example: a 1000x500 container with a view at
     * (90,40)-(310,160) and half-icon 10 gives (0.1, 0.1, 0.3, 0.3).
     */
    public RectF getShowRectF() {
        RectF outDstRect = new RectF();
        float scaleX = (float) this.originalSize.x + 0.0F;
        float scaleY = (float) this.originalSize.y + 0.0F;
        Rect windowRect = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        windowRect.inset(this.iconHalfWidth, this.iconHalfHeight);
        outDstRect.set((float) windowRect.left / scaleX, (float) windowRect.top / scaleY, (float) windowRect.right / scaleX, (float) windowRect.bottom / scaleY);

        return outDstRect;
    }

    /**
     * Undoes the rotation of the top-left and bottom-right frame corners about the view centre,
     * which is also the frame centre. This gives the unrotated picture rectangle, which is then
     * shifted into container coordinates and normalised by the container size.
     */
    public RectF getSrcRectF() {
        Rect rectView = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        int rotate = this.getRotateAngle();
        Matrix matrix = new Matrix();
        Point center = new Point(rectView.width() / 2, rectView.height() / 2);
        matrix.setRotate((float) (-rotate), (float) center.x, (float) center.y);
        float[] ps2 = new float[2];
        float[] ps1 = new float[]{(float) this.cornerTopLeft.x, (float) this.cornerTopLeft.y};
        float[] ps0 = new float[]{(float) this.cornerBottomRight.x, (float) this.cornerBottomRight.y};
        // ps1 is overwritten only after its top-left values have been mapped into ps2, so ps2 ends
        // up holding top-left and ps1 bottom-right.
        matrix.mapPoints(ps2, ps1);
        matrix.mapPoints(ps1, ps0);
        Rect rectInner = new Rect((int) ps2[0], (int) ps2[1], (int) ps1[0], (int) ps1[1]);
        rectInner.offset(rectView.left, rectView.top);
        float scaleX = (float) this.originalSize.x + 0.0F;
        float scaleY = (float) this.originalSize.y + 0.0F;
        return new RectF((float) rectInner.left / scaleX, (float) rectInner.top / scaleY, (float) rectInner.right / scaleX, (float) rectInner.bottom / scaleY);
    }

    public final void updateFlipIcon() {
        // Only the vertical and vertical+horizontal states show the vertical icon; every other
        // state, null included, shows the horizontal one.
        if (this.flipType != FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL && this.flipType != FlipType.FLIP_TYPE_VERTICAL) {
            this.flipIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.flip_type_horizontal_new);
        } else {
            this.flipIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.flip_type_vertical_new);
        }

    }

    /**
     * Returns 1 for a touch within the icon half-width of the flip icon, 2 near the bottom-right
     * control icon, 3 near the top-right delete icon, and 0 otherwise. Coordinates are view-local
     * and distances are compared squared; where icons overlap, flip wins over the others.
     */
    public final int hitTestHandle(int x, int y) {
        int flipIconX = this.flipIconPoint.x;
        int flipIconY = this.flipIconPoint.y;
        int controlIconX = this.controlIconPoint.x;
        int controlIconY = this.controlIconPoint.y;
        int deleteX = this.deleteIconPoint.x;
        int deleteY = this.deleteIconPoint.y;
        int deleteDistance = (x - controlIconX) * (x - controlIconX) + (y - controlIconY) * (y - controlIconY);
        int controlDistance = (x - deleteX) * (x - deleteX) + (y - deleteY) * (y - deleteY);
        if ((x - flipIconX) * (x - flipIconX) + (y - flipIconY) * (y - flipIconY) < this.iconHalfWidth * this.iconHalfWidth) {
            return 1;
        } else if (deleteDistance < this.iconHalfWidth * this.iconHalfWidth) {
            return 2;
        } else {
            return controlDistance <= this.iconHalfWidth * this.iconHalfWidth ? 3 : 0;
        }
    }

    /**
     * Needs at least two pointers. Returns the angle of the line from pointer 0 to pointer 1 in
     * degrees, within -180..180, with the fraction dropped.
     */
    public final int angleBetweenPointers(MotionEvent event) {
        Point firstPoint = new Point((int) event.getX(0), (int) event.getY(0));
        Point secondPoint = new Point((int) event.getX(1), (int) event.getY(1));
        double angle = Math.atan2((float) (secondPoint.y - firstPoint.y), (float) (secondPoint.x - firstPoint.x)) * 180.0 / 3.141592653589793;
        return (int) angle;
    }

    public final double segmentLength(float startX, float startY, float endX, float endY) {
        return Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY));
    }

    /**
     * 获取双指间的距离
     */
    public final double pinchDistance(MotionEvent event) {
        // Pointer coordinates are cut to int before the distance is taken, so distances are
        // slightly coarse.
        int pointerCount = event.getPointerCount();
        int ptIndex1 = 0;
        int ptIndex2 = 1;
        if (ptIndex1 < pointerCount && ptIndex2 < pointerCount) {
            int diffX = Math.abs((int) event.getX(ptIndex1) - (int) event.getX(ptIndex2));
            int diffY = Math.abs((int) event.getY(ptIndex1) - (int) event.getY(ptIndex2));
            double pinchDistance = Math.sqrt((double) (diffX * diffX + diffY * diffY));
            return pinchDistance;
        } else {
            return this.lastPinchDistance;
        }
    }

    /**
     * Finds where line p1-p2 crosses line p3-p4 using the parameter num/den along p3 to p4.
     * Example: for the diagonals of (0,0)-(200,100), num = -20000 and den = -40000, giving t = 0.5
     * and the point (100,50).
     */
    public final Point intersectLines(Point p1, Point p2, Point p3, Point p4) {
        Point p = new Point(0, 0);
        double num = (p2.y - p1.y) * (p1.x - p3.x) - (p2.x - p1.x) * (p1.y - p3.y);
        double den = (p2.y - p1.y) * (p4.x - p3.x) - (p2.x - p1.x) * (p4.y - p3.y);
        p.x = (int) (p3.x + (p4.x - p3.x) * num / den);
        p.y = (int) (p3.y + (p4.y - p3.y) * num / den);
        return p;
    }

    /**刷新控件框里的图片**/
    public final void refreshBitmap(boolean needInvalidate) {
        // Rebuilds the transform from the stored state but leaves the scale field as it is.
        this.updateTransform(this.originalBitmap, this.center, this.rotateAngle, this.scale);
        if (needInvalidate) {
            this.invalidate();
        }

    }

    public final void drawContent(Canvas canvas) {
        // Frees the previous frame's bitmap first; it was drawn last frame and is no longer
        // needed.
        this.recycleCache();
        // Flag value 3 is ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG, giving smoother edges when the
        // bitmap is scaled and rotated.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
            int bitmapWidth = this.originalBitmap.getWidth();
            int bitmapHeight = this.originalBitmap.getHeight();
            // A fresh picture-sized bitmap receives a mirrored copy each frame, so originalBitmap
            // itself is never flipped.
            Bitmap alphaBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas alphaCanvas = new Canvas();

            alphaCanvas.drawColor(Color.GRAY);
            alphaCanvas.setBitmap(alphaBitmap);
            alphaCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            Matrix mx = new Matrix();
            if (this.flipType == FlipType.FLIP_TYPE_VERTICAL || this.flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                // Mirroring flips the axis, which pushes the image into negative coordinates; the
                // translate by the height, or the width below, brings it back. Both steps together
                // give a 180-degree turn.
                mx.postScale(1.0F, -1.0F);
                mx.postTranslate(0.0F, (float) this.originalBitmap.getHeight());
            }

            if (this.flipType == FlipType.FLIP_TYPE_HORIZONTAL || this.flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                mx.postScale(-1.0F, 1.0F);
                mx.postTranslate((float) this.originalBitmap.getWidth(), 0.0F);
            }

            alphaCanvas.drawBitmap(this.originalBitmap, mx, (Paint) null);
            RectF unitRatio = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
            int left = (int) ((float) bitmapWidth * unitRatio.left);
            int top = (int) ((float) bitmapHeight * unitRatio.top);
            int right = (int) ((float) bitmapWidth * unitRatio.right);
            int bottom = (int) ((float) bitmapHeight * unitRatio.bottom);
            Point pointA = new Point(left, top);
            Point pointB = new Point(right, top);
            Point pointC = new Point(right, bottom);
            Point pointD = new Point(left, bottom);
            // The diagonals of the full-picture rectangle cross at its centre, for example
            // (200,30) for a 400x60 picture.
            Point diffP = this.intersectLines(pointD, pointB, pointA, pointC);

            alphaCanvas.translate((float) diffP.x, (float) diffP.y);
            // The view is laid out again from center on every draw, so a centre changed through
            // setCenter or update takes effect here.
            int viewLeft = this.center.x - this.boundsWidth / 2;
            int viewTop = this.center.y - this.boundsHeight / 2;
            this.layoutBox(this.boundsWidth, this.boundsHeight, viewLeft, viewTop);

            // The alpha is reapplied each frame because the setColor call below resets the paint
            // to opaque, which also makes the frame and icons draw at full opacity.
            paint.setAlpha(this.alpha);
            canvas.drawBitmap(alphaBitmap, this.drawMatrix, this.paint);
            // Keys are millisecond timestamps; the cache is emptied at the start of every draw, so
            // it holds at most this frame's bitmap.
            long key = System.currentTimeMillis();
            this.bitmapCache.put(key, alphaBitmap);
            if (this.showControl) {
                this.paint.setStrokeWidth(4.0F);
                this.paint.setColor(-1);
                canvas.drawLine((float) this.cornerTopLeft.x, (float) this.cornerTopLeft.y, (float) this.cornerTopRight.x, (float) this.cornerTopRight.y, this.paint);
                canvas.drawLine((float) this.cornerTopRight.x, (float) this.cornerTopRight.y, (float) this.cornerBottomRight.x, (float) this.cornerBottomRight.y, this.paint);
                canvas.drawLine((float) this.cornerBottomRight.x, (float) this.cornerBottomRight.y, (float) this.cornerBottomLeft.x, (float) this.cornerBottomLeft.y, this.paint);
                canvas.drawLine((float) this.cornerBottomLeft.x, (float) this.cornerBottomLeft.y, (float) this.cornerTopLeft.x, (float) this.cornerTopLeft.y, this.paint);
                double diffTLTR = this.segmentLength((float) this.cornerTopLeft.x, (float) this.cornerTopLeft.y, (float) this.cornerTopRight.x, (float) this.cornerTopRight.y);
                double diffBRTR = this.segmentLength((float) this.cornerBottomRight.x, (float) this.cornerBottomRight.y, (float) this.cornerTopRight.x, (float) this.cornerTopRight.y);
                // Icon scale is one third of the shorter frame side measured in icon widths,
                // clamped to 0.3..1. Example: sides 300 and 90 with iconSize 60 give 1.5, divided
                // by 3, so 0.5.
                float typeFaceScale = (float) Math.min(diffTLTR, diffBRTR) / this.iconSize;
                this.iconScale = typeFaceScale / 3.0F;
                if (this.iconScale > 1.0F) {
                    this.iconScale = 1.0F;
                } else if (this.iconScale < 0.3F) {
                    this.iconScale = 0.3F;
                }

                this.drawIcon(canvas, this.controlIconBitmap, this.controlIconPoint);
                this.drawIcon(canvas, this.flipIconBitmap, this.flipIconPoint);
                this.drawIcon(canvas, this.deleteIconBitmap, this.deleteIconPoint);
            }

        } else {
            Log.e(this.logTag, "mOnDraw no has mOriginalBitmap.... ");
        }

    }

    /**
     * Opacity from 0 to 255 applied through the paint when the picture is drawn.
     */
    public int alpha;

    @Override
    public void onDraw(Canvas canvas) {
        this.drawContent(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the controls are hidden, only a click is reported on ACTION_DOWN, and false is
        // returned so the view does not take the gesture.
        if (this.showControl) {
            boolean touchEvent = true;
            double scaleValue;
            int retRotation;
            // With exactly two pointers the action is masked to get ACTION_POINTER_DOWN (5), MOVE
            // (2), UP (1), CANCEL (3) and POINTER_UP (6). The two-finger baselines for scale,
            // rotation and pointer angle are captured on POINTER_DOWN.
            if (event.getPointerCount() == 2) {
                switch (event.getAction() & 255) {
                    case 0:
                    default:
                        break;
                    case 5:
                        this.twoFingerActive = true;
                        this.snapping = false;

                        this.startScale = this.scale;
                        this.startRotation = this.rotateAngle;
                        this.startAngle = this.angleBetweenPointers(event);
                        this.lastPinchDistance = this.pinchDistance(event);
                        this.multiTouch = true;
                        break;
                    case 1:
                    case 3:
                    case 6:
                        this.twoFingerActive = false;
                        this.snapping = false;
                        // Returning false on these actions tells the framework this view did not
                        // consume the event.
                        touchEvent = false;
                        break;
                    case 2:
                        scaleValue = this.pinchDistance(event);
                        if (this.twoFingerActive) {
                            // The sentinel is set right after a snap; the next move takes new
                            // baselines from the snapped state, so later pinch and rotation are
                            // measured from there.
                            if (this.lastTouchPoint.x == -1000.0F && this.lastTouchPoint.y == -1000.0F) {
                                this.lastPinchDistance = scaleValue;
                                this.startAngle = this.angleBetweenPointers(event);
                                this.startRotation = this.rotateAngle;
                                this.startScale = this.scale;
                                this.lastTouchPoint.set(0.0F, 0.0F);
                            }

                            float diffScale = (float) (scaleValue / this.lastPinchDistance);
                            // While snapped, scale changes only if the pinch ratio leaves
                            // 0.7..1.3, and doing so breaks the snap lock.
                            if (this.snapping) {
                                if (diffScale < 0.7D || diffScale > 1.3D) {
                                    this.handler.removeMessages(22);
                                    this.snapping = false;
                                    this.scale = this.startScale * diffScale;
                                }
                            } else {
                                this.scale = this.startScale * diffScale;
                            }

                            if (this.scale <= this.minScale) {
                                this.scale = this.minScale;
                            } else if (this.scale >= 3.0F) {
                                this.scale = 3.0F;
                            }

                            // The new angle is the starting rotation plus how far the line between
                            // the fingers has turned.
                            retRotation = (int) (this.startRotation + (float) this.angleBetweenPointers(event) - (float) this.startAngle);
                            if (this.snapping) {
                                int inRotate = this.angleBetweenPointers(event);
                                if ((float) Math.abs(inRotate - this.startAngle) > 10.0F) {
                                    this.handler.removeMessages(22);
                                    this.snapping = false;
                                }
                            }

                            // Snapping fires only when the current angle is not already within 5
                            // degrees of a multiple of 90 and the new one is. This keeps a snapped
                            // angle from snapping again on every move. Examples: 88 rounds to 90,
                            // 182 rounds to 180, and -3 rounds to 0.
                            if (!this.snapping && Math.abs(this.rotateAngle % 90.0F) >= 5.0F && Math.abs(this.rotateAngle % 90.0F) <= 85.0F) {
                                if (Math.abs(retRotation % 90) < 5 || Math.abs(retRotation % 90) > 85) {
                                    if (retRotation > 0) {
                                        if (retRotation % 90 >= 5) {
                                            if (retRotation % 90 > 85) {
                                                retRotation = retRotation / 90 * 90 + 90;
                                            }
                                        } else {
                                            retRotation = retRotation / 90 * 90;
                                        }
                                    } else if (retRotation % 90 <= -5) {
                                        if (retRotation % 90 < -85) {
                                            retRotation = retRotation / 90 * 90 - 90;
                                        }
                                    } else {
                                        retRotation = retRotation / 90 * 90;
                                    }

                                    Vibrator vibrator = (Vibrator) this.context.getSystemService("vibrator");
                                    vibrator.vibrate(50L);
                                    this.snapping = true;
                                    // Snap lock: the angle holds for 500 ms unless the gesture
                                    // moves far enough to break it, then message 22 clears the
                                    // lock.
                                    this.handler.sendEmptyMessageDelayed(22, 500L);
                                    this.lastTouchPoint.set(-1000.0F, -1000.0F);
                                    this.updateTransform(this.originalBitmap, this.center, (float) retRotation, this.scale);
                                    if (this.touchListener != null) {
                                        this.touchListener.onRectChange();
                                    }
                                }
                            }

                            if (!this.snapping) {
                                this.updateTransform(this.originalBitmap, this.center, (float) retRotation, this.scale);
                                if (this.touchListener != null) {
                                    this.touchListener.onRectChange();
                                }
                            }
                        }
                        break;
                }
            } else {
                // With one pointer the raw action equals the masked value, so 0 is DOWN, 1 is UP,
                // 3 is CANCEL and 2 is MOVE.
                switch (event.getAction()) {
                    case 0:
                        this.lastTouchPoint.set(event.getX() + (float) this.viewLeft, event.getY() + (float) this.viewTop);
                        // The hit test uses view-local coordinates, while lastTouchPoint above is
                        // kept in container coordinates.
                        int hitCode = this.hitTestHandle((int) event.getX(), (int) event.getY());
                        if (hitCode == 0 && this.clickListener != null) {
                            this.clickListener.onClick(this);
                        }

                        this.snapping = false;
                        this.multiTouch = false;
                        this.startRotation = this.rotateAngle;
                        // Checked again because the click listener just above may have changed
                        // showControl.
                        if (!this.showControl) {
                            return false;
                        }

                        // A flip (1) or delete (3) tap leaves touchMode unchanged, and UP resets
                        // it to 0, so a following MOVE normally does nothing. Code 2, the
                        // bottom-right icon, starts rotate-and-scale.
                        if (hitCode == 1) {
                            this.toggleFlip();
                            this.invalidate();
                            if (this.mirrorListener != null) {
                                this.mirrorListener.onMirror(this, this.flipType);
                            }
                        } else if (hitCode == 3) {
                            if (this.delListener != null) {
                                this.delListener.onDelete(this);
                            }
                        } else if (hitCode == 2) {
                            this.touchMode = 4;
                        } else {
                            this.touchMode = 1;
                        }
                        break;
                    case 3:
                    case 1:
                        this.snapping = false;
                        this.multiTouch = false;
                        this.handler.removeMessages(22);
                        if (this.touchListener != null) {
                            this.touchListener.onTouchUp();
                        }

                        this.touchMode = 0;
                        break;
                    case 2:
                        if (!this.multiTouch) {
                            this.currentTouchPoint.set(event.getX() + (float) this.viewLeft, event.getY() + (float) this.viewTop);
                            if (this.touchMode == 4) {
                                int originWidth = this.originalBitmap.getWidth();
                                int originHeight = this.originalBitmap.getHeight();
                                // Scale is the finger's distance from the centre divided by half
                                // the picture's diagonal. Example: a 400x300 picture has a
                                // half-diagonal of 250, so a finger 500 px from the centre gives
                                // scale 2.0.
                                float supLine = (float) Math.sqrt((originWidth * originWidth + originHeight * originHeight) / 4.0F);
                                float currentLine = (float) Math.sqrt((double) ((this.currentTouchPoint.x - (float) this.center.x) * (this.currentTouchPoint.x - (float) this.center.x) + (this.currentTouchPoint.y - (float) this.center.y) * (this.currentTouchPoint.y - (float) this.center.y)));
                                float dif = currentLine / supLine;
                                if (this.snapping) {
                                    // While snapped, the scale moves only if the new value differs
                                    // from the current one by more than 0.3, which also breaks the
                                    // lock.
                                    if ((double) Math.abs(this.scale - dif) > 0.3D) {
                                        this.handler.removeMessages(22);
                                        this.snapping = false;
                                        this.scale = dif;
                                    }
                                } else {
                                    this.scale = dif;
                                }

                                if (this.scale <= this.minScale) {
                                    this.scale = this.minScale;
                                } else if (this.scale >= 3.0F) {
                                    this.scale = 3.0F;
                                }

                                double lastLeg1 = this.vectorLength((float) this.lastTouchPoint.x, (float) this.lastTouchPoint.y, (float) this.center.x, (float) this.center.y);
                                double lastLeg2 = this.vectorLength((float) this.lastTouchPoint.x, (float) this.lastTouchPoint.y, (float) this.currentTouchPoint.x, (float) this.currentTouchPoint.y);
                                scaleValue = this.vectorLength((float) this.currentTouchPoint.x, (float) this.currentTouchPoint.y, (float) this.center.x, (float) this.center.y);
                                // Law of cosines on the triangle centre, last touch, current touch
                                // gives the turn angle. The cosine is capped at 1 because rounding
                                // can push it just above, and acos would then give NaN.
                                double degreeCosin = (lastLeg1 * lastLeg1 + scaleValue * scaleValue - lastLeg2 * lastLeg2) / (2.0D * lastLeg1 * scaleValue);
                                if (degreeCosin > 1.0D) {
                                    degreeCosin = 1.0D;
                                }

                                double degreeRadian = Math.acos(degreeCosin);
                                float lastDegree = (float) (degreeRadian / 3.141592653589793D * 180.0D);
                                PointF vectorL1 = new PointF((float) this.lastTouchPoint.x - (float) this.center.x, (float) this.lastTouchPoint.y - (float) this.center.y);
                                PointF vectorL2 = new PointF((float) this.currentTouchPoint.x - (float) this.center.x, (float) this.currentTouchPoint.y - (float) this.center.y);
                                // A negative cross product of the two centre-to-finger vectors
                                // means a turn the other way, so the degrees become negative; this
                                // keeps startRotation in the same sense as rotateAngle.
                                boolean vectorDir = vectorL1.x * vectorL2.y - vectorL1.y * vectorL2.x < 0.0F;
                                if (vectorDir) {
                                    lastDegree = -lastDegree;
                                }

                                this.startRotation += lastDegree;
                                // Java's % keeps the sign, so the accumulated angle stays within
                                // -360..360.
                                this.startRotation %= 360.0F;
                                if (this.snapping) {
                                    if (Math.abs(this.startRotation - this.rotateAngle) > 10.0F) {
                                        this.handler.removeMessages(22);
                                        this.snapping = false;
                                    }
                                }

                                // This uses the same snap rule as the two-finger path but works on
                                // the running float angle. Examples: 93 gives (int)(93/90) = 1, so
                                // 90; -178 has remainder -88, so (int)(-1.98) = -1, times 90,
                                // minus 90, giving -180.
                                if (!this.snapping && Math.abs((float) this.rotateAngle % 90.0F) >= 5.0F && Math.abs((float) this.rotateAngle % 90.0F) <= 85.0F && (Math.abs(this.startRotation % 90.0F) < 5.0F || Math.abs(this.startRotation % 90.0F) > 85.0F)) {
                                    if (this.startRotation > 0.0F) {
                                        if (this.startRotation % 90.0F < 5.0F) {
                                            this.startRotation = (float) (int) (this.startRotation / 90.0F) * 90;
                                        } else if (this.startRotation % 90.0F > 85.0F) {
                                            this.startRotation = (float) (int) (this.startRotation / 90.0F) * 90 + 90;
                                        }
                                    } else if (this.startRotation % 90.0F > -5.0F) {
                                        this.startRotation = (float) (int) (this.startRotation / 90.0F) * 90;
                                    } else if (this.startRotation % 90.0F < -85.0F) {
                                        this.startRotation = (float) (int) (this.startRotation / 90.0F) * 90 - 90;
                                    }

                                    Vibrator vibrator = (Vibrator) this.context.getSystemService("vibrator");
                                    vibrator.vibrate(50L);
                                    this.snapping = true;
                                    this.handler.sendEmptyMessageDelayed(22, 500L);
                                    this.updateTransform(this.originalBitmap, this.center, (float) ((int) this.startRotation), this.scale);
                                }

                                if (!this.snapping) {
                                    this.updateTransform(this.originalBitmap, this.center, (float) ((int) this.startRotation), this.scale);
                                }
                            } else if (this.touchMode == 1) {
                                // Moves the centre by the finger's change in container
                                // coordinates. setCenterPoint then lays the view out, and clamping
                                // may pull the centre back.
                                this.center.x = (int) ((float) this.center.x + (this.currentTouchPoint.x - this.lastTouchPoint.x));
                                this.center.y = (int) ((float) this.center.y + (this.currentTouchPoint.y - this.lastTouchPoint.y));
                                this.setCenterPoint(this.center);
                            }

                            // The current point becomes the baseline, so each move is applied as a
                            // step from the previous event.
                            this.lastTouchPoint.x = this.currentTouchPoint.x;
                            this.lastTouchPoint.y = this.currentTouchPoint.y;
                            if (this.touchListener != null) {
                                this.touchListener.onRectChange();
                            }
                        }
                }
            }

            return touchEvent;
        } else {
            if (event.getAction() == 0 && this.clickListener != null) {
                this.clickListener.onClick(this);
            }

            return false;
        }
    }

    public final void toggleFlip() {
        // Tapping cycles none or null, then horizontal, then both, then null; a vertical-only
        // state also goes to null.
        if (this.flipType != null && this.flipType != FlipType.FLIP_TYPE_NONE) {
            if (this.flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                this.flipType = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            } else {
                this.flipType = null;
            }
        } else {
            this.flipType = FlipType.FLIP_TYPE_HORIZONTAL;
        }

        this.updateFlipIcon();
    }

    /**
     * Rotates rotPoint about basePoint by angle degrees, clockwise on a y-down screen. It finds
     * the point's polar angle from asin in the right quadrant, adds the angle and converts back
     * with rounding. rotPoint is modified in place, and a point on the pivot returns basePoint
     * itself, not a new Point.
     */
    public final Point rotatePoint(Point basePoint, Point rotPoint, float angle) {
        rotPoint.x -= basePoint.x;
        rotPoint.y -= basePoint.y;
        Point outRotatePoint = new Point();
        double diffLen = Math.sqrt((double) (rotPoint.x * rotPoint.x + rotPoint.y * rotPoint.y));

        if (rotPoint.x == 0 && rotPoint.y == 0) {
            return basePoint;
        } else {
            double angleRadian;
            if (rotPoint.x >= 0 && rotPoint.y >= 0) {
                angleRadian = Math.asin((double) rotPoint.y / diffLen);
            } else if (rotPoint.x <= 0 && rotPoint.y >= 0) {
                angleRadian = Math.asin((double) Math.abs(rotPoint.x) / diffLen) + 1.5707963267948966D;
            } else if (rotPoint.x <= 0 && rotPoint.y <= 0) {
                angleRadian = Math.asin((double) Math.abs(rotPoint.y) / diffLen) + 3.141592653589793D;
            } else if (rotPoint.x >= 0 && rotPoint.y <= 0) {
                angleRadian = Math.asin((double) rotPoint.x / diffLen) + 4.71238898038469D;
            } else {
                angleRadian = 0.0D;
            }

            double actualAngle = (double) angle;
            double baseRadian = this.toRadians(this.toDegrees(angleRadian) + actualAngle);
            outRotatePoint.x = (int) Math.round(diffLen * Math.cos(baseRadian));
            outRotatePoint.y = (int) Math.round(diffLen * Math.sin(baseRadian));
            outRotatePoint.x += basePoint.x;
            outRotatePoint.y += basePoint.y;

            return outRotatePoint;
        }
    }

    /**移除原始图片bitmap，并释放内存**/
    public void recycle() {
        // Frees the control, picture and delete bitmaps and the frame cache, and drops the pending
        // snap-unlock message. After this, drawContent only logs, because the picture is recycled.
        if (this.controlIconBitmap != null && !this.controlIconBitmap.isRecycled()) {
            this.controlIconBitmap.recycle();
        }

        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
            this.originalBitmap.recycle();
        }

        if (this.deleteIconBitmap != null && !this.deleteIconBitmap.isRecycled()) {
            this.deleteIconBitmap.recycle();
        }

        this.recycleCache();
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the bitmap, centre and angle but not the scale; callers that change size must also
     * set the scale field, as setSize does. A missing bitmap causes an exception that is caught,
     * and the size falls back to 100x100. The corners, drawMatrix and layout are then rebuilt from
     * this state.
     */
    public final void updateTransform(Bitmap bitmap, Point newCenter, float rotate, float scale) {
        this.originalBitmap = bitmap;
        this.center = newCenter;
        this.rotateAngle = rotate;
        int originalWidth = 100;
        int originalHeight = 100;

        try {
            originalWidth = (int) (scale * (float) this.originalBitmap.getWidth());
            originalHeight = (int) (scale * (float) this.originalBitmap.getHeight());
        } catch (Exception ignored) {
        }

        this.computeCorners(0, 0, originalWidth, originalHeight, rotate);
        this.drawMatrix = new Matrix();
        this.drawMatrix.setScale(scale, scale);
        this.drawMatrix.postRotate(this.rotateAngle % 360.0F, (float) (originalWidth / 2), (float) (originalHeight / 2));
        // Moves the rotated picture into the bounding box and past the icon margin, matching the
        // corner points computeCorners produced.
        this.drawMatrix.postTranslate((float) (this.offsetX + this.iconHalfWidth), (float) (this.offsetY + this.iconHalfHeight));
        int viewLeft = this.center.x - this.boundsWidth / 2;
        int viewTop = this.center.y - this.boundsHeight / 2;
        this.layoutBox(this.boundsWidth, this.boundsHeight, viewLeft, viewTop);
    }

    @Override
    public void setAlpha(float alpha) {
        // Overrides View.setAlpha without calling super, so the view's own alpha property is
        // unchanged and only the picture's paint is affected. Example: 0.5 gives 127.
        this.alpha = (int) (alpha * 255.0F);
        this.invalidate();
    }

    public void setAngle(int degree) {
        // The sign is flipped, so setAngle(30) stores -30, which turns counter-clockwise on
        // screen.
        this.rotateAngle = (float) (-degree);
        this.updateTransform(this.originalBitmap, this.center, this.rotateAngle, this.scale);
    }

    public void setControl(boolean control) {
        this.showControl = control;
        this.invalidate();
    }

    public void setControlFollow(boolean controlFollow) {
        // minScale is not recomputed here; updateMinScale reads this flag the next time it runs.
        this.controlFollow = controlFollow;
    }

    public void setDelListener(onDelListener delListener) {
        this.delListener = delListener;
    }

    public void setFlipType(FlipType inFlipType) {
        this.flipType = inFlipType;
        this.updateFlipIcon();
    }

    public void setImageStyle(String inPath, boolean needInvalidate) {
        // Loads the picture if the path changed, then rebuilds the transform, and redraws only
        // when asked.
        this.loadPicture(inPath);
        this.refreshBitmap(needInvalidate);
    }

    public void setMirrorListener(onMirrorListener mirrorListener) {
        this.mirrorListener = mirrorListener;
    }

    public void setOnClickListener(onClickListener listener) {
        this.clickListener = listener;
    }

    public void setSize(float inSize) {
        // Not clamped to minScale or 3, unlike the gesture paths.
        this.scale = inSize;
        this.updateTransform(this.originalBitmap, this.center, this.rotateAngle, inSize);
    }

    public void setTouchListener(DragWatermarkView.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Grows the bounds by half an icon on each side and keeps at least that much of the view
     * inside the container. It then moves center onto the view's middle and lays the view out.
     * Example: container width 1000, half-icon 20, view width 240: left -300 gives right -60, so
     * left becomes -220; left 1200 becomes 980.
     */
    public final void layoutBox(int width, int height, int left, int top) {
        int viewWidth = width + this.iconHalfWidth * 2;
        int viewHeight = height + this.iconHalfHeight * 2;
        int viewLeft = left - this.iconHalfWidth;
        int viewTop = top - this.iconHalfHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.viewLeft = viewLeft;
        this.viewTop = viewTop;
        int viewRight = viewWidth + viewLeft;
        int viewBottom = viewHeight + viewTop;
        // Without a container size the position is not clamped.
        if (this.originalSize != null) {
            if (viewRight < this.iconHalfWidth) {
                this.viewLeft = this.iconHalfWidth - viewWidth;
            }

            if (viewBottom < this.iconHalfHeight) {
                this.viewTop = this.iconHalfHeight - viewHeight;
            }

            if (this.viewLeft > this.originalSize.x - this.iconHalfWidth) {
                this.viewLeft = this.originalSize.x - this.iconHalfWidth;
            }

            if (this.viewTop > this.originalSize.y - this.iconHalfHeight) {
                this.viewTop = this.originalSize.y - this.iconHalfHeight;
            }
        }

        this.center.x = this.viewLeft + viewWidth / 2;
        this.center.y = this.viewTop + viewHeight / 2;
        this.layout(this.viewLeft, this.viewTop, this.viewLeft + viewWidth, this.viewTop + viewHeight);
    }

    public final double vectorLength(float diffX1, float diffY1, float diffX2, float diffY2) {
        return Math.sqrt((diffX1 - diffX2) * (diffX1 - diffX2) + (diffY1 - diffY2) * (diffY1 - diffY2));
    }

    public void update(PointF centerRatio) {
        // Converts fractions of the container to pixels; the view moves on the next draw, because
        // drawContent lays it out from center.
        this.setCenter(new Point((int) (centerRatio.x * (float) this.originalSize.x), (int) (centerRatio.y * (float) this.originalSize.y)));
        this.invalidate();
    }

    public final double toRadians(double degree) {
        return degree * 3.141592653589793D / 180.0D;
    }

    public final double toDegrees(double radian) {
        return radian * 180.0D / 3.141592653589793D;
    }

    public interface onClickListener {
        void onClick(DragWatermarkView dragView);
    }

    public interface onDelListener {
        void onDelete(DragWatermarkView dragView);
    }

    public interface onMirrorListener {
        void onMirror(DragWatermarkView dragView, FlipType flipType);
    }

    /**
     * onRectChange fires after each gesture step that changes the transform or position; onTouchUp
     * fires on single-pointer UP or CANCEL.
     */
    public interface OnTouchListener {
        void onRectChange();

        void onTouchUp();

        void onZoomChange();
    }
}
