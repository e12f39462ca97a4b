/*
 * Shows a sticker image as a view that can be moved, rotated and scaled, and whose own layout box
 * follows the rotated sticker. applyTransform turns center, angle and scale into four corner
 * points through computeCorners, then into a drawing matrix, then into a layout box through
 * layoutView. drawContent paints the current frame through that matrix and, when editable, adds a
 * border and delete and control icons. onTouchEvent handles dragging, rotating and scaling from
 * the control handle, and two-finger pinch, and holds angles near multiples of 90 degrees with a
 * short vibration. Animated stickers change frames through playRunnable and a main-looper handler,
 * driven either by posts or by refreshPlayProgress.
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
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.media.FrameInfo;
import com.cylerix.core.parser.models.StickerParserInfo;
import com.cylerix.model.StickerMode;

import app.permission.ImageSaver;
import app.editor.log.UiLogger;

import java.util.HashMap;
import java.util.Map;

public class StickerCropView extends View {

    /**
     * These are the same limits as the 0.2f and 2.8f literals that touch handling and setDisf use
     * to clamp scale.
     */
    public static final float MIN_SCALE = 0.2f;

    public static final float MAX_SCALE = 2.8f;
    /**
     * drawContent and setDisf compare styleInfo.type with this value: a sticker of this type gets
     * no border and may scale beyond 2.8.
     */
    public final int styleId = 535007452;

    /**
     * 0 is idle, 1 is dragging the box, and 4 is rotating and scaling from the control handle;
     * ACTION_DOWN sets it and UP or CANCEL resets it to 0.
     */
    public int touchMode = 0;
    /**
     * Holds the previous touch in parent coordinates; during a pinch, the value (-1000,-1000)
     * marks that the baseline must be taken again.
     */
    public PointF lastPoint = new PointF();
    public PointF currentPoint = new PointF();
    /**
     * applyTransform builds this: it scales the style-sized preview, rotates it about its own
     * centre and moves it into the box.
     */
    public Matrix matrix;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap bitmap;

    /**
     * Corners of the rotated sticker in view-local coordinates, already shifted by the icon
     * margin; drawContent joins them to draw the border.
     */
    public Point topLeft;
    public Point topRight;
    public Point bottomRight;
    public Point bottomLeft;

    /**
     * Points at which the delete and control icons are centred, used both to draw them and to
     * hit-test touches.
     */
    public Point deleteHandle;
    public Point controlHandle;

    /**
     * computeCorners sets this shift to move the rotated corners to the box origin; applyTransform
     * adds the icon margin to it to translate the matrix, so the image and the border line up.
     */
    public int translateX;
    public int translateY;

    /**
     * Box centre in parent coordinates. layoutView rewrites its x and y in place, so a Point
     * passed to setCenter, updateCenter or applyTransform is changed as well.
     */
    public Point center = new Point(0, 0);
    public float scale = 1;
    public float rotateAngle;

    /**
     * View bounds in parent coordinates, as last passed to layout(); touch handling adds boxLeft
     * and boxTop to view-local touches to get parent coordinates.
     */
    public int boxLeft;
    public int boxTop;
    public int boxWidth;
    public int boxHeight;

    /**
     * Axis-aligned bounding box of the rotated, scaled sticker, without the icon margins.
     */
    public int stickerWidth;
    public int stickerHeight;

    /**
     * Half the delete icon's size: the margin added on every side of the sticker and the hit
     * radius of both handles.
     */
    public int iconHalfWidth;
    public int iconHalfHeight;

    public Point midPoint;

    public Context context;

    public onSinglePointListener listener;
    public onClickListener clickLis;

    /**
     * playRunnable reads this frame counter modulo the frame count; lastPlayIndex lets
     * refreshPlayProgress skip a frame that is already shown.
     */
    public int playIndex = 0;
    public int lastPlayIndex = -1;
    public StickerMode mode;
    public boolean editable = false;
    public String tag = StickerCropView.class.getName();
    /**
     * Shows frame playIndex modulo the frame count. On the main thread it loads and refreshes the
     * frame directly; from any other thread it hands the path to the handler as message 125. It
     * never posts itself again, so each frame change needs a new run or post.
     */
    public Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any queued copy of this runnable, so a direct run is not followed by a second,
            // stale run.
            handler.removeCallbacks(this);
            if (styleInfo != null) {
                int index = playIndex % styleInfo.frames.size();
                FrameInfo bm = styleInfo.frames.get(index);
                if (bm != null) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        setImageStyle(bm.path, true);
                        UiLogger.logDebug(tag, "st:" + index);
                    } else {
                        // Replaces any pending frame message, so only the latest path gets loaded.
                        handler.removeMessages(125);
                        handler.obtainMessage(125, bm.path).sendToTarget();
                    }
                }
            }
        }
    };
    public boolean playing = false;
    public StickerParserInfo styleInfo;
    /**
     * Runs on the main looper. Message 125 carries a frame path: it loads and refreshes that frame
     * and sets playing, which lets onResume post playRunnable again. Message 126 ends the hold
     * that a snap starts.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 125:
                    setImageStyle((String) msg.obj, true);
                    handler.removeCallbacks(playRunnable);
                    playing = true;
                    break;
                case 126:
                    snapping = false;
                    break;
            }
        }
    };
    public String picPath = "";
    /**
     * drawContent stores each preview it paints here, keyed by the current time; the next
     * drawContent, clearCaches or recycle call recycles the bitmaps in both maps and empties them.
     */
    public HashMap<Long, Bitmap> cacheBitmaps = new HashMap<>();
    public HashMap<Long, Bitmap> recycleBitmaps = new HashMap<>();

    public RectF dst;

    public Bitmap deleteIcon;
    public Bitmap controlIcon;

    /**
     * Parent-space bounds taken from the constructor; when set, layoutView keeps at least an icon
     * half-width of the box inside zero to maxSize.
     */
    public Point maxSize;

    /**
     * True for 500 ms after a snap to a multiple of 90 degrees; while it is true, small rotations
     * and scalings are ignored.
     */
    public boolean snapping = false;

    /**
     * dst is the starting rotation, disf the starting scale, point1 the layout bounds and point3
     * the starting centre.
     */
    public StickerCropView(Context context, float dst, float disf, Point point1, Point point3, StickerMode mode, String path) {
        super(context);
        this.context = context;
        CoreUtils.getDisplayMetrics2();
        this.maxSize = point1;
        this.rotateAngle = dst;
        this.scale = disf;
        paint.setAntiAlias(true);
        // Both icons are decoded once; their sizes fix the margin and hit radius for the life of
        // the view.
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_delete_new);
        controlIcon = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        iconHalfWidth = deleteIcon.getWidth() / 2;
        iconHalfHeight = deleteIcon.getHeight() / 2;
        // The frame must be loaded first, because the refresh inside setStyleInfo hands bitmap to
        // applyTransform.
        loadPicture(path);
        setCenter(point3);
        // setStyleInfo must run before setDisf: setDisf reads styleInfo.type when scale is 2.8 or
        // more, and setStyleInfo's refresh(false) is the first call that computes corners, matrix
        // and layout.
        setStyleInfo(false, mode, 1000, false, this.scale);
        // scale already equals disf at this point, so setDisf refreshes and invalidates only when
        // disf falls outside 0.2 to 2.8.
        setDisf(disf);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        // The view renders in software, and paint carries a faint shadow that the border lines and
        // icons drawn with paint pick up.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint.setShadowLayer(0.5F, 1.0F, 1.0F, 0x47000000);
    }

    /**
     * Moves the box so that its centre is at point, keeping the current size, angle and matrix;
     * the drag path uses it.
     */
    private void setCenterPoint(Point point) {
        center = point;
        int maskWidth = stickerWidth;
        int maskHeight = stickerHeight;
        layoutView(maskWidth, maskHeight, center.x - maskWidth / 2, center.y - maskHeight / 2);
    }

    public Point getCenter() {
        return center;
    }

    public float getDisf() {
        return scale;
    }

    public RectF getDst() {
        return dst;
    }

    /**
     * Undoes the rotation of the corners about the view centre, so the rect's width and height are
     * those of the unrotated sticker, up to rounding. It then centres that rect on the view's
     * centre in parent coordinates.
     */
    public RectF getOriginalRect() {
        Matrix rotateMatrix = buildRotationMatrix();
        final float[] a1 = new float[2];
        final float[] a4 = new float[2];
        final float[] a3 = new float[2];
        final float[] a2 = new float[2];
        float[] pointA1 = new float[]{topLeft.x, topLeft.y};
        rotateMatrix.mapPoints(a1, pointA1);
        float[] pointA4 = new float[]{topRight.x, topRight.y};
        rotateMatrix.mapPoints(a4, pointA4);
        float[] pointA3 = new float[]{bottomRight.x, bottomRight.y};
        rotateMatrix.mapPoints(a3, pointA3);
        float[] pointA2 = new float[]{bottomLeft.x, bottomLeft.y};
        rotateMatrix.mapPoints(a2, pointA2);
        // Only the mapped top-left and bottom-right corners size the rect.
        final RectF original = new RectF(a1[0], a1[1], a3[0], a3[1]);
        // getWidth() / 2 is integer division, done before the result is widened to float.
        float original_center_x = getLeft() + getWidth() / 2;
        float original_center_y = getTop() + getHeight() / 2;
        rotateMatrix.reset();
        float res_l = original_center_x - original.width() / 2;
        float res_t = original_center_y - original.height() / 2;
        float res_r = original_center_x + original.width() / 2;
        float res_b = original_center_y + original.height() / 2;
        return new RectF(res_l, res_t, res_r, res_b);
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    /**
     * Rotates the axis-aligned rectangle with corners (width,height) and (left,top) by degrees
     * about its centre. It then shifts the rotated corners so that their bounding box begins at
     * the icon margin, and stores the shift in translateX and translateY and the box size in
     * stickerWidth and stickerHeight.
     */
    public final void computeCorners(int width, int height, int left, int top, float degrees) {
        // With the arguments applyTransform passes, (0,0) and (finalWidth,finalHeight), these four
        // corners are (0,0), (w,0), (w,h) and (0,h).
        Point topLeftPoint = new Point(width, height);
        Point topRightPoint = new Point(left, height);
        Point bottomRightPoint = new Point(left, top);
        Point bottomLeftPoint = new Point(width, top);
        midPoint = new Point((width + left) / 2, (height + top) / 2);
        topLeft = rotatePoint(midPoint, topLeftPoint, degrees);
        topRight = rotatePoint(midPoint, topRightPoint, degrees);
        bottomRight = rotatePoint(midPoint, bottomRightPoint, degrees);
        bottomLeft = rotatePoint(midPoint, bottomLeftPoint, degrees);

        // Analyze the size
        int maxX, minX, maxY, minY;
        maxX = topLeft.x;
        maxX = topRight.x > maxX ? topRight.x : maxX;
        maxX = bottomRight.x > maxX ? bottomRight.x : maxX;
        maxX = bottomLeft.x > maxX ? bottomLeft.x : maxX;
        minX = topLeft.x;
        minX = topRight.x < minX ? topRight.x : minX;
        minX = bottomRight.x < minX ? bottomRight.x : minX;
        minX = bottomLeft.x < minX ? bottomLeft.x : minX;
        int targetWidth = maxX - minX;
        maxY = topLeft.y;
        maxY = topRight.y > maxY ? topRight.y : maxY;
        maxY = bottomRight.y > maxY ? bottomRight.y : maxY;
        maxY = bottomLeft.y > maxY ? bottomLeft.y : maxY;
        minY = topLeft.y;
        minY = topRight.y < minY ? topRight.y : minY;
        minY = bottomRight.y < minY ? bottomRight.y : minY;
        minY = bottomLeft.y < minY ? bottomLeft.y : minY;
        int targetHeight = maxY - minY;

        // The diagonals bottomLeft-topRight and topLeft-bottomRight cross; find the intersection point M
        final Point M = intersect(bottomLeft, topRight, topLeft, bottomRight);
        // calculate the offset value
        final int offsetX = (targetWidth / 2) - M.x;
        final int offsetY = (targetHeight / 2) - M.y;
        // Example for a 200x100 sticker at 90 degrees: the corners rotate about (100,50) to
        // (150,-50), (150,150), (50,150) and (50,-50). The bounding box is 100x200 and M is
        // (100,50), so the offset is (-50,50), and the corners land inside 0..100 by 0..200 before
        // the margin is added.
        translateX = offsetX;
        translateY = offsetY;

        // Calibrate picture position
        // ***The coordinate point here returns the reference view, and the reference is the border of the view.***
        topLeft.x += offsetX + iconHalfWidth;
        topRight.x += offsetX + iconHalfWidth;
        bottomRight.x += offsetX + iconHalfWidth;
        bottomLeft.x += offsetX + iconHalfWidth;
        topLeft.y += offsetY + iconHalfHeight;
        topRight.y += offsetY + iconHalfHeight;
        bottomRight.y += offsetY + iconHalfHeight;
        bottomLeft.y += offsetY + iconHalfHeight;

        stickerWidth = targetWidth;
        stickerHeight = targetHeight;

        // The handles are the same Point objects as topLeft and bottomRight; each call to
        // computeCorners replaces all of them.
        deleteHandle = topLeft;
        controlHandle = bottomRight;
    }

    /**
     * drawContent calls this before each draw, so the preview cached by the previous draw is
     * recycled before a new one is allocated.
     */
    public final void recycleCacheBitmaps() {
        if (cacheBitmaps.size() > 0) {
            for (Map.Entry<Long, Bitmap> map : cacheBitmaps.entrySet()) {
                Bitmap b = map.getValue();
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
                cacheBitmaps.remove(map.getKey());
            }
            cacheBitmaps.clear();
        }

        if (recycleBitmaps.size() > 0) {
            for (Map.Entry<Long, Bitmap> map : recycleBitmaps.entrySet()) {
                Bitmap b = map.getValue();
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
                recycleBitmaps.remove(map.getKey());
            }
            recycleBitmaps.clear();
        }
    }

    /**
     * Rotation by the negative of the current angle about the view centre, which undoes the
     * rotation computeCorners applied.
     */
    public final Matrix buildRotationMatrix() {
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setScale(1, 1);
        rotateMatrix.postRotate(-(rotateAngle % 360), getWidth() / 2, getHeight() / 2);
        return rotateMatrix;
    }

    /**
     * Reloads only when the path differs or no bitmap is loaded yet, so repeated calls with the
     * same frame are cheap. copyBitmap is only released together with an existing bitmap.
     */
    public final void loadPicture(String path) {
        if (!TextUtils.equals(picPath, path) || bitmap == null) {
            picPath = path;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                if (copyBitmap != null && !copyBitmap.isRecycled()) {
                    copyBitmap.recycle();
                    copyBitmap = null;
                }
            }
            if (!TextUtils.isEmpty(path)) {
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                Log.e(tag, "drawFrame pic is null");
            }
            // When decoding fails or the path is empty, a 400x60 transparent rounded rectangle
            // stands in for the frame. Its stroke is visible only when editable, which is still
            // false during the constructor's call.
            if (bitmap == null) {
                float corner = 5.0f;
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(0x00000000);
                drawable.setCornerRadius(corner);
                if (editable) {
                    drawable.setStroke(5, Color.parseColor("#85B0E9"));
                } else {
                    drawable.setStroke(5, Color.TRANSPARENT);
                }
                bitmap = ImageSaver.drawableToBitmap(drawable, 400, 60);
            }
            // A fresh copy is made on every reload and is released together with bitmap on the
            // next reload.
            copyBitmap = Bitmap.createBitmap(bitmap);
        }
    }

    public Bitmap copyBitmap;

    // Determine which handle was hit: 1 = delete, 2 = control, 0 = none
    public final int hitTestHandle(int x, int y) {
        int deleteX = deleteHandle.x;
        int deleteY = deleteHandle.y;
        int controlX = controlHandle.x;
        int controlY = controlHandle.y;
        // Squared distances are compared with the squared icon half-width, so a hit lies inside a
        // circle around each handle. Delete is tested first and wins where the circles overlap.
        // Example: with a half-width of 30, a touch offset (20,20) from the delete handle gives
        // 800 < 900, so the result is 1.
        int db = ((x - controlX) * (x - controlX) + (y - controlY) * (y - controlY));
        int ha = ((x - deleteX) * (x - deleteX) + (y - deleteY) * (y - deleteY));
        if (ha < iconHalfWidth * iconHalfWidth) {
            return 1;
        } else if (db < iconHalfWidth * iconHalfWidth) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    /**
     * Stops pending frame posts; the playing flag is left as it is, so onResume can start again.
     */
    public void onPasue() {
        handler.removeCallbacks(playRunnable);
    }

    /**
     * Restarts frame playback only if a frame message has already set playing.
     */
    public void onResume() {
        if (playing) {
            handler.removeCallbacks(playRunnable);
            handler.post(playRunnable);
        }
    }

    public void setFirstIn(boolean firstIn) {
    }

    /**
     * Scale and angle captured when a gesture starts; gesture deltas are applied to these, not to
     * the running values.
     */
    public float startScale = 1.0f;
    public float startAngle = 0.0f;

    /**
     * When not editable, it fires the tap callback on ACTION_DOWN and returns false, so the view
     * gets no further events from that gesture. Otherwise two pointers pinch to scale and rotate,
     * and one pointer either drags the box or, from the control handle, scales and rotates it.
     * Every change goes through applyTransform or setCenterPoint.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (clickLis != null) {
                    clickLis.onClick(this);
                }
            }
            return false;
        }

        int count = event.getPointerCount(); //gives the number of fingers
        // Only exactly two pointers take this branch; any other count, including a third finger,
        // falls through to the single-pointer branch.
        if (multiTouchEnabled && count == 2) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // begin second pair of finger
                    multiTouching = true;
                    snapping = false;
                    startScale = scale;
                    startAngle = rotateAngle;
                    lastDistance = distanceBetweenPointers(event);
                    lastAngle = angleBetweenPointers(event);
                    // secondPointerDown stays true until the next ACTION_DOWN, so single-pointer
                    // moves after a pinch are ignored instead of dragging the box.
                    secondPointerDown = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    multiTouching = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // move two pair of finger
                    double fd = distanceBetweenPointers(event);
                    if (multiTouching) {
                        // A snap sets this sentinel; the next move takes distance, angle,
                        // startAngle and startScale again, so the motion continues from the
                        // snapped pose.
                        if (lastPoint.x == -1000 && lastPoint.y == -1000)// new pair of touch
                        {
                            lastDistance = fd;
                            lastAngle = angleBetweenPointers(event);
                            startAngle = rotateAngle;
                            startScale = scale;
                            lastPoint.set(0, 0);
                        }

                        // A negative baseline is replaced with the current distance, so the ratio
                        // starts at 1.
                        if (lastDistance < 0) {
                            lastDistance = fd;
                        }
                        // Measuring scale factor based on two finger gesture
                        final float sc = (float) (fd / lastDistance);
                        // While a snap is held, scale stays put unless the pinch ratio leaves 0.7
                        // to 1.3, which also ends the hold. Example: with startScale 1.0, a 200 px
                        // baseline and fingers now 300 px apart, sc is 1.5, which escapes the hold
                        // and makes scale 1.5.
                        if (snapping) {
                            if (sc < 0.7 || sc > 1.3) {
                                handler.removeMessages(126);
                                snapping = false;
                                scale = (startScale * sc);
                            }
                        } else {
                            scale = (startScale * sc);
                        }
                        if (scale <= 0.2f) {
                            scale = 0.2f;
                        } else if (scale >= 2.8f) {
                            scale = 2.8f;
                        }

                        // The start angle plus the change in the direction between the two
                        // pointers, truncated to whole degrees.
                        int mAngle = (int) (startAngle + angleBetweenPointers(event) - lastAngle);
                        if (snapping && Math.abs(angleBetweenPointers(event) - lastAngle) > 10.0f) {
                            handler.removeMessages(126);
                            snapping = false;
                        }
                        // A new snap is tried only while the current angle is at least 5 degrees
                        // from a multiple of 90. After a snap the angle sits exactly on a
                        // multiple, so another snap needs a rotation of 5 degrees or more away
                        // from it first.
                        if (!snapping && Math.abs(rotateAngle % 90) >= 5f && Math.abs(rotateAngle % 90) <= 85f) {
                            int modRotation = mAngle % 90;
                            if (Math.abs(modRotation) < 5 || Math.abs(modRotation) > 85) {
                                if (mAngle > 0) {
                                    // Java int division truncates toward zero: 93 gives 90, 178
                                    // (remainder 88) gives 180, -183 gives -180 and -268 gives
                                    // -270.
                                    if (modRotation < 5) { // 0~5
                                        mAngle = mAngle / 90 * 90;
                                    } else if (modRotation > 85) { // 85~90
                                        mAngle = mAngle / 90 * 90 + 90;
                                    }
                                } else {
                                    if (modRotation > -5) { // 0~-5
                                        mAngle = mAngle / 90 * 90;
                                    } else if (modRotation < -85) {// -85~-90
                                        mAngle = mAngle / 90 * 90 - 90;
                                    }
                                }
                                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(50);
                                snapping = true;
                                // Message 126 clears snapping after 500 ms; until then moves are
                                // ignored unless they pass the escape thresholds.
                                handler.sendEmptyMessageDelayed(126, 500);
                                lastPoint.set(-1000, -1000);
                                applyTransform(bitmap, center, mAngle, scale);
                            }
                        }
                        // When a snap has just fired, this is skipped, so the snapped transform is
                        // the only one applied for that move.
                        if (!snapping) {
                            applyTransform(bitmap, center, mAngle, scale);
                        }
                    }

                    break;
            }
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    secondPointerDown = false;
                    snapping = false;
                    startAngle = rotateAngle;
                    // Adding the box origin turns the view-local touch into parent coordinates,
                    // which can be compared with center.
                    lastPoint.set(event.getX() + boxLeft, event.getY() + boxTop);
                    // The hit test uses view-local coordinates, the same space as the handle
                    // points.
                    int type = hitTestHandle((int) event.getX(), (int) event.getY());
                    if (type == 0) {
                        if (clickLis != null) {
                            clickLis.onClick(this);
                        }
                    }
                    if (!editable) {
                        return false;
                    }
                    // A hit on the delete handle only reports onDelete; touchMode keeps its value,
                    // which UP resets to 0.
                    if (type == 1) {
                        if (listener != null) {
                            listener.onDelete(this);
                        }
                    } else if (type == 2) {
                        touchMode = 4;
                    } else {
                        touchMode = 1;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Only the pending 126 message is dropped; snapping keeps its value until the
                    // next ACTION_DOWN clears it.
                    handler.removeMessages(126);
                    touchMode = 0;
                    if (listener != null) {
                        listener.onUp(this);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After a pinch, the finger still down must not drag the sticker.
                    if (secondPointerDown) {
                        return true;
                    }
                    currentPoint.set(event.getX() + boxLeft, event.getY() + boxTop);
                    if (touchMode == 4) {

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // baseLen is half the bitmap's diagonal, so scale is the finger's distance
                        // from center divided by it. Example: a 400x300 bitmap gives 250, and a
                        // finger 375 px away gives a scale of 1.5.
                        float baseLen = (float) Math.sqrt((width * width + height * height) / 4.0f);
                        float ldis = (float) Math.sqrt((currentPoint.x - center.x) * (currentPoint.x - center.x) + (currentPoint.y - center.y) * (currentPoint.y - center.y));
                        float curScale = ldis / baseLen;
                        if (snapping) {
                            // While a snap is held, only a scale change larger than 0.3 takes
                            // effect, and it ends the hold.
                            if (Math.abs(scale - curScale) > 0.3) {
                                handler.removeMessages(126);
                                snapping = false;
                                scale = curScale;
                            }
                        } else {
                            this.scale = curScale;
                        }
                        if (scale <= 0.2f) {
                            scale = 0.2f;
                        } else if (scale >= 2.8f) {
                            scale = 2.8f;
                        }

                        // These are the sides of the triangle formed by the last touch, the centre
                        // and the current touch; the law of cosines gives the angle at the centre.
                        double aSide = distance(lastPoint.x, lastPoint.y, center.x, center.y);
                        double bSide = distance(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y);
                        double cSide = distance(currentPoint.x, currentPoint.y, center.x, center.y);
                        double s_cos = (aSide * aSide + cSide * cSide - bSide * bSide) / (2 * aSide * cSide);
                        // Rounding can push the cosine slightly above 1, and Math.acos would then
                        // return NaN.
                        double cos = s_cos > 1 ? 1 : s_cos;
                        float angle = (float) ((Math.acos(cos) / Math.PI) * 180);
                        PointF vectorA = new PointF(lastPoint.x - center.x, lastPoint.y - center.y);
                        PointF vectorB = new PointF(currentPoint.x - center.x, currentPoint.y - center.y);
                        // A positive cross product means clockwise on screen, since y grows
                        // downward; this matches rotatePoint's positive direction. Example: moving
                        // from offset (100,0) to (0,100) gives a 90 degree angle and a cross
                        // product of 10000, so +90.
                        float crossMul = vectorA.x * vectorB.y - vectorA.y * vectorB.x;
                        if (crossMul < 0) {
                            angle = -angle;
                        }
                        // The angle accumulates over the whole drag, so the snap test sees the
                        // total rotation rather than each small step.
                        startAngle = (startAngle + angle) % 360;
                        float mAngle = startAngle;
                        if (snapping && Math.abs(mAngle - rotateAngle) > 10.0f) {
                            handler.removeMessages(126);
                            snapping = false;
                        }
                        // This is the same snap rule as the pinch path, in float form; for example
                        // 87.5 has remainder 87.5 > 85 and becomes 90.
                        if (!snapping && Math.abs(rotateAngle % 90) >= 5f && Math.abs(rotateAngle % 90) <= 85f) {
                            if (Math.abs(startAngle % 90) < 5 || Math.abs(startAngle % 90) > 85) {
                                if (startAngle > 0) {
                                    if (startAngle % 90 < 5) { // 0~5
                                        startAngle = (int) (startAngle / 90) * 90;
                                    } else if (startAngle % 90 > 85) { // 85~90
                                        startAngle = (int) (startAngle / 90) * 90 + 90;
                                    }
                                } else {
                                    if (startAngle % 90 > -5) { // 0~-5
                                        startAngle = (int) (startAngle / 90) * 90;
                                    } else if (startAngle % 90 < -85) {// -85~-90
                                        startAngle = (int) (startAngle / 90) * 90 - 90;
                                    }
                                }
                                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(50);
                                snapping = true;
                                handler.sendEmptyMessageDelayed(126, 500);
                                applyTransform(bitmap, center, startAngle, scale);
                            }
                        }
                        if (!snapping) {
                            applyTransform(bitmap, center, startAngle, scale);
                        }
                    } else if (touchMode == 1) {
                        // A drag moves the centre by the finger's delta, and setCenterPoint relays
                        // the box out; center may come back clamped by layoutView.
                        center.x += (currentPoint.x - lastPoint.x);
                        center.y += (currentPoint.y - lastPoint.y);
                        setCenterPoint(center);
                    }
                    // lastPoint is updated after every move, so each delta and angle is measured
                    // from the previous event.
                    lastPoint.x = currentPoint.x;
                    lastPoint.y = currentPoint.y;
                    break;
            }
            return true;
        }
    }

    /**
     * Callbacks for a tap on the delete handle and for the end of a single-pointer gesture.
     */
    public interface onSinglePointListener {
        void onDelete(StickerCropView v);

        void onUp(StickerCropView v);
    }

    public void setDelListener(onSinglePointListener listener) {
        this.listener = listener;
    }

    /**
     * This overloads View.setOnClickListener, since it takes this class's own interface. The
     * callback fires on ACTION_DOWN in onTouchEvent, not on release.
     */
    public void setOnClickListener(onClickListener clickLis) {
        this.clickLis = clickLis;
    }

    public interface onClickListener {
        void onClick(StickerCropView v);
    }

    /**
     * Shows the first frame through message 125, which also sets playing.
     */
    public void previewSpecailByUserEdit() {
        if (styleInfo.frames.size() == 0) {
            return;
        }
        playIndex = 0;
        handler.removeMessages(125);
        handler.obtainMessage(125, styleInfo.frames.get(0).path).sendToTarget();
    }

    /**
     * Rebuilds the corners, matrix and layout from the current bitmap, centre, angle and scale.
     */
    public final void refresh(boolean needInvalidate) {
        applyTransform(bitmap, center, rotateAngle, scale);
        if (needInvalidate) {
            invalidate();
        }
    }

    /**
     * Draws the border, then a style-sized preview of the frame mapped through matrix, then the
     * handle icons. The preview is drawn, and cached for recycling on the next draw, only when
     * mode supplies a default rect.
     */
    public final void drawContent(Canvas canvas) {
        recycleCacheBitmaps();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // styleInfo must be set whenever editable is true, because its type decides whether the
        // border is drawn.
        if (editable && styleInfo.type != styleId) {
            canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, paint);
            canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y, paint);
            canvas.drawLine(bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y, paint);
            canvas.drawLine(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y, paint);
        }

        if (bitmap == null || bitmap.isRecycled()) {
            Log.e("mOriginalBitmap...", "no has mOriginalBitmap.... " );
            return;
        }

        int width, height;
        // The preview uses the unscaled style size; matrix applies the scale and rotation.
        StickerParserInfo curStyle = styleInfo;
        width = (int) curStyle.width;
        height = (int) curStyle.height;

        if (width <= 0 || height <= 0) {
            Log.e(tag, "mOnDraw:  size  error \uff1a" + width + "*" + height + "  mStyleInfo:" + styleInfo);
            return;
        }
        // A new ARGB bitmap is allocated on every draw, with the frame stretched to the full style
        // size.
        Bitmap preView = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas vp = new Canvas();
        vp.setBitmap(preView);
        vp.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        vp.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
        RectF defaultRectF = this.mode.mDefaultRectF;
        boolean croped = defaultRectF != null;
        if (croped) {
            int areaLeft = (int) (width * defaultRectF.left);
            int areaTop = (int) (height * defaultRectF.top);
            int areaRight = (int) (width * defaultRectF.right);
            int areaBottom = (int) (height * defaultRectF.bottom);

            Point min = new Point(areaLeft, areaTop);
            Point max = new Point(areaRight, areaTop);
            Point p = new Point(areaLeft, areaBottom);
            // M is where the crop area's diagonals cross, its centre; for example, a rect of
            // (0,0,1,1) on a 200x100 style gives (100,50).
            Point M = intersect(p, max, min, new Point(areaRight, areaBottom));
            vp.translate(M.x, M.y);
        }

        // Relays the box out around the current centre with the sizes computeCorners last
        // produced.
        if (croped) {
            int maskWidth = stickerWidth;
            int maskHeight = stickerHeight;
            layoutView(maskWidth, maskHeight, center.x - maskWidth / 2, center.y - maskHeight / 2);
        }

        if (croped) {
            canvas.drawBitmap(preView, matrix, null);
            cacheBitmaps.put(System.currentTimeMillis(), preView);
        }
        // Icons are centred on the handles; the icon margin that computeCorners adds keeps them
        // inside the view bounds.
        if (editable) {
            if (controlIcon != null && !controlIcon.isRecycled()) {
                canvas.drawBitmap(controlIcon, controlHandle.x - iconHalfWidth, controlHandle.y - iconHalfHeight, paint);
            }
            if (deleteIcon != null && !deleteIcon.isRecycled()) {
                canvas.drawBitmap(deleteIcon, deleteHandle.x - iconHalfWidth, deleteHandle.y - iconHalfHeight, paint);
            }
        }
    }

    /**
     * Rotates oldPoint about center by degrees, clockwise on screen for positive values, through
     * polar form, and rounds back to whole pixels. oldPoint is shifted in place; when it coincides
     * with center, the center object itself is returned.
     */
    public final Point rotatePoint(Point center, Point oldPoint, float degrees) {
        oldPoint.x -= center.x;
        oldPoint.y -= center.y;
        Point newPoint = new Point();
        double radius = Math.sqrt(oldPoint.x * oldPoint.x + oldPoint.y * oldPoint.y);
        // Polar angle of the offset
        double palstance = 0;
        // Each branch turns the offset into a polar angle in [0, 2π) measured from +x toward +y;
        // for example, (-10,0) takes the second branch, asin(1) + π/2 = π.
        if (oldPoint.x == 0 && oldPoint.y == 0) {
            return center;
        } else if (oldPoint.x >= 0 && oldPoint.y >= 0) {
            palstance = Math.asin(oldPoint.y / radius);
        } else if (oldPoint.x <= 0 && oldPoint.y >= 0) {
            palstance = Math.asin(Math.abs(oldPoint.x) / radius) + Math.PI / 2;
        } else if (oldPoint.x <= 0 && oldPoint.y <= 0) {
            palstance = Math.asin(Math.abs(oldPoint.y) / radius) + Math.PI;
        } else if (oldPoint.x >= 0 && oldPoint.y <= 0) {
            palstance = Math.asin(oldPoint.x / radius) + Math.PI * 3 / 2;
        }
        palstance = toDegrees(palstance);
        double rotation = toRadians(palstance + degrees);
        newPoint.x = (int) Math.round(radius * Math.cos(rotation));
        newPoint.y = (int) Math.round(radius * Math.sin(rotation));
        newPoint.x += center.x;
        newPoint.y += center.y;
        return newPoint;
    }

    /**
     * Intersection of the line through p1 and p2 with the line through p3 and p4, found as p3 plus
     * a fraction of p3 to p4 and truncated to int.
     */
    public final Point intersect(Point p1, Point p2, Point p3, Point p4) {
        Point p0 = new Point(0, 0);

        double denominator = (p2.y - p1.y) * (p4.x - p3.x)
                - (p2.x - p1.x) * (p4.y - p3.y);
        int offsetX = p1.x - p3.x;
        int offsetY = p1.y - p3.y;

        double numerator = (p2.y - p1.y) * offsetX
                - (p2.x - p1.x) * offsetY;

        // Example for the diagonals (0,100)-(200,0) and (0,0)-(200,100): the numerator is -20000
        // and the denominator -40000, so the fraction is 0.5, giving (100,50).
        double subX = (p4.x - p3.x) * numerator / denominator;
        double subY = (p4.y - p3.y) * numerator / denominator;

        p0.x = (int) (p3.x + subX);
        p0.y = (int) (p3.y + subY);
        return p0;
    }

    /**
     * The Point passed in becomes center itself, and layoutView then moves it to the box centre.
     */
    public void updateCenter(Point center) {
        this.center = center;
        refresh(true);
    }

    /**
     * Set the rotation angle
     */
    public void setRotate(float angle) {
        // Only stores the angle; nothing is relaid out until a later refresh, such as the one in
        // updateCenter within setData.
        if (rotateAngle != angle) {
            rotateAngle = angle;
        }
    }

    /**
     * Set the scaling value
     */
    public void setDisf(float newScale) {
        // Clamps to 0.2 and below 2.8, but a sticker whose type is styleId keeps scales above 2.8.
        // A refresh and invalidate happen only when the value changes.
        if (newScale <= 0.2f) {
            newScale = 0.2f;
        } else if (newScale >= 2.8f) {
            if (styleInfo.type != styleId) {
                newScale = 2.8f;
            }
        }
        if (scale != newScale) {
            scale = newScale;
            refresh(true);
        }
    }

    /**
     * Scale is the rect's width over the style's width; for example, a 300 px rect on a 200 px
     * style gives 1.5. updateCenter then refreshes around the rect's centre.
     */
    public void setData(RectF rectF, float angle) {
        dst = rectF;
        setRotate(angle);
        if (styleInfo != null) {
            setDisf((float) (rectF.width() / styleInfo.width));
        }
        updateCenter(new Point((int) rectF.centerX(), (int) rectF.centerY()));
    }

    public void setCenter(Point point) {
        // Replaces center only when the coordinates differ; no layout happens here.
        if (!point.equals(center.x, center.y)) {
            center = point;
        }
    }

    /**
     * Stops playback and switches editing on or off; editable decides the border, the icons and
     * whether touches are handled.
     */
    public void setControl(boolean editable) {
        playing = false;
        handler.removeCallbacks(playRunnable);
        this.editable = editable;
        invalidate();
    }

    /**
     * Swaps the style used for size and type, then refreshes with the current frame.
     */
    public void setImageStyle(StickerMode mode) {
        this.mode = mode;
        styleInfo = mode.getStickerParserInfo();
        refresh(true);
    }

    /**
     * Loads the frame at path, which is skipped when it is already loaded, then rebuilds the
     * geometry.
     */
    public void setImageStyle(String path, boolean needRefresh) {
        loadPicture(path);
        refresh(needRefresh);
    }

    /**
     * With force, any running playback stops first. scale is replaced and playIndex reset before
     * the refresh, so the new size comes from the new style.
     */
    public void setStyleInfo(boolean force, StickerMode mode, int startTime, boolean needRefresh, float scale) {
        this.mode = mode;
        styleInfo = mode.getStickerParserInfo();
        if (force) {
            playing = false;
            handler.removeCallbacks(playRunnable);
        }
        this.scale = scale;
        playIndex = 0;
        refresh(needRefresh);

        StickerParserInfo info = styleInfo;

        int ii = info.frameInterval;
        if (needRefresh) {
            // The first frame is loaded through message 125, which also sets playing.
            handler.obtainMessage(125, info.frames.get(0).path).sendToTarget();
        }
    }

    /**
     * start time and end time
     */
    public long rangeStart;
    public long rangeEnd;

    /**
     * While both are zero, refreshPlayProgress does nothing.
     */
    public void setRangeTime(long trimIn, long trimOut) {
        rangeStart = trimIn;
        rangeEnd = trimOut;
    }

    /**
     * Maps a progress value inside the range to a frame and shows it when it differs from the last
     * one.
     */
    public void refreshPlayProgress(int progress) {
        if (rangeStart == 0 && rangeEnd == 0) {
            return;
        }
        StickerParserInfo info = styleInfo;
        if (info == null || handler == null || playRunnable == null) {
            return;
        }
        // count is the length of one loop of all frames, in progress units.
        int count = styleInfo.frames.size() * styleInfo.frameInterval;
        if (count <= 0 || rangeStart < 0 || rangeStart > progress || progress >= rangeEnd) {
            return;
        }
        // Example: 10 frames with interval 100 give a count of 1000; with rangeStart 2000,
        // progress 3450 leaves 1450, which reduces to 450, a ratio of 0.45 and frame 4. An exact
        // multiple of count is left unreduced, giving an index beyond the frame count that
        // playRunnable wraps back with its modulo.
        long truePro = progress - rangeStart;
        if (truePro % count > 0) {
            truePro = truePro - (truePro / count) * count;
        }
        float ratio = 1.0f * truePro / count;
        ratio = ratio * 1.0f;
        int index = (int) (info.frames.size() * ratio);
        playIndex = index;

        if (lastPlayIndex == index) {
            return;
        }
        lastPlayIndex = index;

        // Runs on the calling thread; playRunnable itself decides whether to load directly or
        // through the handler.
        playRunnable.run();
    }

    public final void clearCaches() {
        recycleCacheBitmaps();
    }

    /**
     * Stops playback, recycles the cached previews and clears every pending message and callback
     * on the handler.
     */
    public void recycle() {
        playing = false;
        handler.removeCallbacks(playRunnable);
        clearCaches();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Renders the current content into an offscreen bitmap the size of the view, writes it out and
     * recycles it.
     */
    public void save(String save) {
        Bitmap save2Bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas ca = new Canvas(save2Bitmap);
        drawContent(ca);
        ImageSaver.saveBitmapWithFlag(save2Bitmap, save, true);
        save2Bitmap.recycle();
    }

    /**
     * Stores the bitmap, centre and angle; dis is used as the scale but is not written to the
     * scale field. It computes the scaled size, corners and matrix, then places the box.
     */
    public final void applyTransform(Bitmap bm, Point cen, float ro, float dis) {
        bitmap = bm;
        center = cen;
        rotateAngle = ro;
        // If reading styleInfo throws, the size stays at 100x100.
        int finalWidth = 100;
        int finalHeight = 100;
        try {
            // Example: a 300x200 style at a scale of 0.5 gives a 150x100 sticker.
            int intrinsicWidth = (int) (styleInfo.width * (double) dis);
            int intrinsicHeight = (int) (styleInfo.height * (double) dis);
            finalHeight = intrinsicHeight;
            finalWidth = intrinsicWidth;
        } catch (Exception e) {
            // keep the default size
        }

        computeCorners(0, 0, finalWidth, finalHeight, ro);
        matrix = new Matrix();
        matrix.setScale(dis, dis);
        // The rotation is about the centre of the scaled preview, since the scaled preview is
        // finalWidth by finalHeight.
        matrix.postRotate(ro % 360, finalWidth / 2, finalHeight / 2);
        // This is the same shift applied to the corners, so the drawn image sits exactly inside
        // the border.
        int dx = translateX + iconHalfWidth;
        int dy = translateY + iconHalfHeight;
        matrix.postTranslate(dx, dy);

        int maskWidth = stickerWidth;
        int maskHeight = stickerHeight;
        layoutView(maskWidth, maskHeight, center.x - maskWidth / 2, center.y - maskHeight / 2);
    }

    /**
     * The box is the sticker's bounding box plus an icon half-size on each side, with its top-left
     * at the drawable's position minus the margin. It is clamped to maxSize when set, then handed
     * to layout().
     */
    public final void layoutView(int maskWidth, int maskHeight, int drawableLeft, int drawableTop) {

        int allWidth = iconHalfWidth * 2 + maskWidth;
        int allHeight = iconHalfHeight * 2 + maskHeight;
        boxWidth = allWidth;
        boxHeight = allHeight;
        int left = drawableLeft - iconHalfWidth;
        int top = drawableTop - iconHalfHeight;
        boxLeft = left;
        boxTop = top;
        int right = left + allWidth;
        int bottom = top + allHeight;
        if (maxSize != null) {
            // Example: with a 260 px box, a 30 px half-width and a left edge at -300, the right
            // edge is -40 < 30, so boxLeft becomes -230 and the right edge is 30.
            if (right < iconHalfWidth) {
                boxLeft = iconHalfWidth - allWidth;
            }
            if (bottom < iconHalfHeight) {
                boxTop = iconHalfHeight - allHeight;
            }
            if (boxLeft > maxSize.x - iconHalfWidth) {
                boxLeft = maxSize.x - iconHalfWidth;
            }
            if (boxTop > maxSize.y - iconHalfHeight) {
                boxTop = maxSize.y - iconHalfHeight;
            }
        }
        // The centre is recomputed from the clamped box, so dragging past an edge leaves the
        // centre at the edge.
        center.x = allWidth / 2 + boxLeft;
        center.y = allHeight / 2 + boxTop;
        layout(boxLeft, boxTop, boxLeft + allWidth, boxTop + allHeight);

        // dst is rewritten only after setData has set it, from the unclamped drawable position,
        // inset by the icon margin.
        if (dst != null) {
            dst = new RectF(drawableLeft + iconHalfWidth, drawableTop + iconHalfHeight, drawableLeft + maskWidth - iconHalfWidth, drawableTop + maskHeight - iconHalfHeight);
        }
    }

    public final double distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Pinch baseline: the pointer distance and the pointer-to-pointer angle when the gesture
     * starts or after a snap.
     */
    public double lastDistance = 1f;
    public float lastAngle = 0;
    public boolean multiTouching = false;
    /**
     * multiTouchEnabled gates the two-finger branch; multiTouching and secondPointerDown track a
     * pinch in progress.
     */
    public boolean multiTouchEnabled = true;
    public boolean secondPointerDown = false;

    /**
     * Direction from pointer 0 to pointer 1 in degrees, between -180 and 180, with coordinates
     * truncated to whole pixels.
     */
    public final float angleBetweenPointers(MotionEvent evt) {
        Point pt0 = new Point((int) evt.getX(0), (int) evt.getY(0));
        Point pt1 = new Point((int) evt.getX(1), (int) evt.getY(1));

        float dx = (pt1.x - pt0.x);
        float dy = (pt1.y - pt0.y);

        double radian = Math.atan2(dy, dx); // Find the polar angle.
        double angle = radian * 180 / Math.PI; // Convert to angle
        return (float) angle;
    }

    /**
     * Distance between the first two pointers. When reading a pointer throws, lastDistance is
     * returned, which gives a ratio of 1 against the baseline.
     */
    public final double distanceBetweenPointers(MotionEvent evt) {
        int pointerCount = evt.getPointerCount();
        int index0 = evt.findPointerIndex(evt.getPointerId(0));
        int index1 = evt.findPointerIndex(evt.getPointerId(1));

        // Fall back to the last distance when a pointer index is invalid
        if (index0 > pointerCount || index1 > pointerCount) {
            return lastDistance;
        }

        try {
            int dx = Math.abs((int) evt.getX(index0) - (int) evt.getX(index1));
            int dy = Math.abs((int) evt.getY(index0) - (int) evt.getY(index1));
            return Math.sqrt(dx * dx + dy * dy);
        } catch (Exception e) {
            return lastDistance;
        }
    }

    public final double toRadians(double angdeg) {
        return angdeg * Math.PI / 180;
    }

    public final double toDegrees(double angrad) {
        return angrad * 180 / Math.PI;
    }

}
