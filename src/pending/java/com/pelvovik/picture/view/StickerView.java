/*
 * Overlays draggable, rotatable and scalable stickers on a cropped picture and turns single-finger
 * touches into sticker edits. loadStickers supplies the sticker list and the crop stage, and
 * onDraw derives displayScale from them. Each drawSticker call for the focused sticker stores the
 * screen rectangles of its delete and rotate handles. On each finger-down, checkTouchRegion tests
 * the touch against those rectangles and the focused sticker's body and sets one mode flag. Move
 * events then act on focusSticker according to that flag, and a release without movement deletes,
 * keeps, or changes the focus.
 */
package com.pelvovik.picture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.picture.model.StickerInfo;

import image.picture.edit.EditModel;

import java.util.ArrayList;

/**
 * 贴纸控件
 */
public class StickerView extends View implements View.OnTouchListener {
    public Context context;
    public Paint paint;
    public ArrayList<StickerInfo> stickers = new ArrayList<>();
    /**
     * Sticker that the touch modes act on; setFocusSticker keeps each sticker's own focus flag in
     * step with it.
     */
    public StickerInfo focusSticker;
    public Bitmap deleteBitmap = null;
    /**
     * Screen rectangle of the delete handle, rewritten on each draw of the focused sticker and
     * read by the next finger-down hit test.
     */
    public RectF deleteRect = new RectF();
    public Bitmap controllerBitmap = null;
    public RectF controllerRect = new RectF();
    public boolean edited = false;
    /**
     * Factor from stage coordinates to view pixels, recomputed in every onDraw and passed to
     * StickerInfo.getMatrix for drawing and hit tests.
     */
    public float displayScale = 1f;
    public RectF stageRect;
    public EditModel stageProvider;
    public float downX, downY;
    public boolean isDragging = false;   //是否拖动
    public boolean isDeleteTouched = false;  //是否删除
    public boolean isRotateTouched = false;  //是否旋转
    public boolean moved = false;
    /**
     * Scale change applied at the moment of a rotation snap, reused while the snap is held so the
     * size stays fixed.
     */
    public float lastScale;

    public float startScale; //初始缩放
    public float startAngle = 0f;
    public float startCenterX;
    public float startCenterY;
    /**
     * True for up to 500 ms after a rotation snaps to a multiple of 90 degrees; while true, small
     * angle and scale changes are held back.
     */
    public boolean snapping = false;

    public PointF lastTouch = new PointF(0, 0);
    /**
     * Rotation in degrees gathered since it was last applied; it keeps growing only while a snap
     * holds the angle.
     */
    public float accumulatedRotation = 0f; //累计旋转角度
    /**
     * Focused sticker's center in view pixels, fixed at finger-down and used as the pivot for
     * rotation and scaling.
     */
    public PointF screenCenter = new PointF();
    // 长按后视为已移动，不再触发点击
    public Runnable longPressRunnable = new Runnable() {
        // Runs 1000 ms after finger-down, so holding still that long makes the release count as a
        // move rather than a tap.
        @Override
        public void run() {
            moved = true;
        }
    };
    /**
     * Message 101 is posted 500 ms after a snap and ends the snap hold, unless a large move
     * removes it first.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                snapping = false;
            }
            return false;
        }
    });

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Loads the handle icons and sets a white 2 px anti-aliased paint shared by stickers, frame
     * lines and handles, then routes this view's touches to onTouch.
     */
    public final void init(Context context) {
        this.context = context;
        //删除
        deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.subtitle_effect_delete_new);
        //旋转
        controllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        setOnTouchListener(this);
    }

    /**
     * 获取贴纸
     */
    public ArrayList<StickerInfo> getStickerList() {
        return stickers;
    }

    /**
     * 是否编辑过
     */
    public boolean isEdited() {
        return edited;
    }

    /**
     * 检测区域
     */
    public final void checkTouchRegion(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        isDragging = false;
        isDeleteTouched = false;
        isRotateTouched = false;
        accumulatedRotation = 0f;
        // Resetting lastScale here keeps an earlier gesture's snap size from carrying into the new
        // one.
        lastScale = 0f;


        // 检测是否点击删除、旋转
        if (focusSticker != null) {

            //删除
            if (event.getX() > deleteRect.left && event.getX() < deleteRect.right
                    && event.getY() > deleteRect.top && event.getY() < deleteRect.bottom) {
                isDeleteTouched = true;
                return;
            }
            //旋转
            if (event.getX() > controllerRect.left && event.getX() < controllerRect.right
                    && event.getY() > controllerRect.top && event.getY() < controllerRect.bottom) {
                isRotateTouched = true;
                return;
            }
            // 跟该贴纸为图层的坐标系不相同，为世界坐标系
            float[] points = new float[2];
            float[] xy = new float[]{event.getX(), event.getY()};

            // The inverse of the sticker's drawing matrix maps the touch point into the sticker
            // bitmap's own pixel coordinates, so the test works whatever the rotation or scale.
            Matrix currMatrix = new Matrix(focusSticker.getMatrix(displayScale));
            Matrix invMatrix = new Matrix();
            currMatrix.invert(invMatrix);
            invMatrix.mapPoints(points, xy);
            Bitmap bitmap = focusSticker.getStickerBitmap();

            // The body hit area reaches 30 bitmap pixels past each edge, matching the frame drawn
            // outside the image; for a 200x100 bitmap a local x of -20 still counts as a hit.
            if (points[0] > -30 && points[0] < bitmap.getWidth() + 30
                    && points[1] > -30 && points[1] < bitmap.getHeight() + 30) {
                isDragging = true;
            }

        }

    }

    /**
     * 添加贴纸
     */
    public void addSticker(StickerInfo stickerInfo) {
        // At 80 stickers, further adds only show a toast; an added sticker becomes the only
        // focused one.
        final int LIMIT = 80;
        if (stickers.size() < LIMIT) {
            stickers.add(stickerInfo);
            edited = true;
            focusSticker = stickerInfo;
            setFocusSticker(focusSticker);
            invalidate();
        } else {
            Toast.makeText(context, "Sticker max" + LIMIT, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 清除焦点
     */
    public void clearStickerFocus() {
        for (int i = 0; i < stickers.size(); i++) {
            stickers.get(i).setFocus(false);
        }
        invalidate();
    }


    /**
     * 清除贴纸
     */
    public void clearStickers() {
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo info = stickers.get(i);
            Bitmap bitmap = info.getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        stickers.clear();
        invalidate();
    }

    /**
     * 移除贴纸
     */
    public void removeSticker(StickerInfo stickerInfo) {
        // Acts only on a focused sticker, and clears focusSticker when it is the sticker removed.
        if (stickerInfo.isFocus()) {
            Bitmap bitmap = stickerInfo.getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }

            stickers.remove(stickerInfo);
            if (focusSticker == stickerInfo) {
                focusSticker = null;
            }
            invalidate();
        }
    }

    /**
     * Replaces the current stickers and clears the edited flag. onDraw reads stageRect and
     * stageProvider, so this must run before the view first draws.
     */
    public void loadStickers(EditModel provider, ArrayList<StickerInfo> src) {
        stickers.clear();
        edited = false;
        stageProvider = provider;
        if (src != null && src.size() > 0) {
            stickers.addAll(src);
        }
        stageRect = new RectF(provider.getCropRect());
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 1080 px wide view, a crop rect 0.5 wide and a provider width of 2000 give
        // 1080 / 0.5 / 2000 = 1.08.
        displayScale = (float) (getWidth() / stageRect.width() / stageProvider.getWidth());

        StickerInfo focusLogo = null;
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo s = stickers.get(i);

            // Focused stickers are held back and drawn after the loop so the focused one and its
            // handles sit on top; if several are focused, only the last is drawn.
            if (s.isFocus()) {
                focusLogo = s;
            } else {
                drawSticker(canvas, s);
            }
        }

        if (focusLogo != null) {
            drawSticker(canvas, focusLogo);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                snapping = false;
                lastTouch.set(event.getX(), event.getY());
                checkTouchRegion(event);
                // Removing the pending callback first means only one long-press timer is ever
                // waiting.
                removeCallbacks(longPressRunnable);
                postDelayed(longPressRunnable, 1000);
                // Start values are kept so each move event can be computed from the finger-down
                // state rather than accumulated step by step.
                if (focusSticker != null) {
                    screenCenter.set((float) (focusSticker.getCenterX() * stageProvider.getWidth() * displayScale),
                            (float) (focusSticker.getCenterY() * stageProvider.getHeight() * displayScale)
                    );

                    startScale = focusSticker.getScale();
                    startCenterX = focusSticker.getCenterX();
                    startCenterY = focusSticker.getCenterY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // The finger offset in view pixels is turned into stage units by the
                    // stage-to-view size ratio and added to the center taken at finger-down.
                    focusSticker.setCenter(startCenterX + dx * stageRect.width() / getWidth(),
                            startCenterY + dy * stageRect.height() / getHeight());
                } else if (isRotateTouched) {
                    // The angle is re-read on each move, and accumulatedRotation is reset each
                    // time it is applied, so r = startAngle + accumulatedRotation gives the
                    // current angle plus the rotation still pending.
                    startAngle = focusSticker.getAngle();
                    //按下点到中心
                    double r1 = Math.sqrt(Math.pow(downX - screenCenter.x, 2) + Math.pow(downY - screenCenter.y, 2));
                    //当前点到中心
                    double r2 = Math.sqrt(Math.pow(event.getX() - screenCenter.x, 2) + Math.pow(event.getY() - screenCenter.y, 2));

                    // The scale factor is the ratio of the finger's distance from the center now
                    // to its distance at finger-down. For r1 = 100 and r2 = 150, scale = 0.5, and
                    // the sticker becomes 1.5 times its starting scale.
                    float scale = (float) ((r2 - r1) / r1);
                    // During a snap, a size change above 30 percent releases the hold; smaller
                    // ones are replaced by the size used at the snap.
                    if (snapping) {
                        if (Math.abs(scale) > .3f) {
                            handler.removeMessages(101);
                            snapping = false;
                        } else {
                            scale = lastScale;
                        }
                    }
                    // This is the angle swept between the previous and current touch points around
                    // the center. A step across the atan2 branch cut at ±180 degrees gives a jump
                    // of nearly 360 degrees.
                    double angle = Math.atan2(event.getY() - screenCenter.y, event.getX() - screenCenter.x) - Math.atan2(lastTouch.y - screenCenter.y, lastTouch.x - screenCenter.x);
                    float degrees = (float) (angle * 180 / Math.PI);
                    accumulatedRotation += degrees;
                    float r = startAngle + accumulatedRotation;

                    // While held, the angle is left unchanged until more than 10 degrees have
                    // gathered, and then the hold ends.
                    if (snapping && Math.abs(accumulatedRotation) > 10) {
                        handler.removeMessages(101);
                        snapping = false;
                    }

                    boolean near = false;
                    // Snapping is tried only when the starting angle is not already within 5
                    // degrees of a multiple of 90, so a sticker that has just snapped can rotate
                    // away without being pulled back.
                    if (!snapping && Math.abs(startAngle % 90) >= 5f && Math.abs(startAngle % 90) <= 85f) {
                        float t = r % 90;
                        if (Math.abs(t) < 5f || Math.abs(t) > 85) {
                            near = true;
                        }
                    }
                    // Rounds to the nearest multiple of 90. Example: r = 87 gives 87 % 90 = 87 >
                    // 85, so r = 0 * 90 + 90 = 90. Negative: r = -3 gives -3 > -5, so r = 0.
                    if (near) {
                        if (r > 0) {
                            if (r % 90 < 5f) {
                                r = (int) (r / 90) * 90;
                            } else if (r % 90 > 85f) {
                                r = (int) (r / 90) * 90 + 90;
                            }
                        } else {
                            if (r % 90 > -5f) {
                                r = (int) (r / 90) * 90;
                            } else if (r % 90 < -85f) {
                                r = (int) (r / 90) * 90 - 90;
                            }
                        }
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(40);
                        }
                        // A 40 ms vibration marks the snap, and message 101 releases the hold
                        // after 500 ms.
                        snapping = true;
                        handler.sendEmptyMessageDelayed(101, 500);
                        focusSticker.setAngle(r);
                        focusSticker.setScale((scale + 1) * startScale);
                        accumulatedRotation = 0f;
                        lastScale = scale;
                    }
                    // This is the normal path with no hold: the angle and scale are both applied
                    // and the pending rotation is cleared.
                    if (!snapping) {
                        focusSticker.setAngle(r);
                        focusSticker.setScale(startScale * (1 + scale));
                        accumulatedRotation = 0f;
                    }

                }
                lastTouch.set(event.getX(), event.getY());
                // Moving more than 10 px on either axis from finger-down turns the release into a
                // move instead of a tap.
                if (!moved && (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10)) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (focusSticker != null) {
                    // Only a tap with no move and no long hold changes the stickers. A tap on the
                    // delete handle removes the sticker, and a tap on the body keeps its focus. A
                    // tap anywhere else moves the focus to the sticker under the finger, or to
                    // none.
                    if (!moved) {
                        if (isDeleteTouched) {
                            removeSticker(focusSticker);
                        } else if (isDragging) {
                            if (!focusSticker.isFocus()) {
                                setFocusSticker(focusSticker);
                            }
                        } else if (!isRotateTouched) {
                            focusSticker = null;
                            clearStickerFocus();
                            focusSticker = findStickerAt(event.getX(), event.getY());
                            setFocusSticker(focusSticker);
                        }
                    }
                } else {
                    if (!moved) {
                        focusSticker = findStickerAt(event.getX(), event.getY());
                        setFocusSticker(focusSticker);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public final void drawSticker(Canvas canvas, StickerInfo sticker) {
        if (sticker == null) {
            return;
        }
        Bitmap bitmap = sticker.getStickerBitmap();

        Matrix matrix = new Matrix(sticker.getMatrix(displayScale));
        canvas.drawBitmap(bitmap, matrix, paint);

        if (sticker.isFocus()) {
            float[] dst = new float[]{
                    0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight(),
                    bitmap.getWidth() / 2f, bitmap.getHeight() / 2f

            };
            float[] srcPoints = dst.clone();
            matrix.mapPoints(dst, srcPoints);
            // The frame joins the mapped corners pushed 30 px outward along the screen axes, not
            // along the sticker's rotated edges.
            canvas.drawLine(dst[0] - 30, dst[1] - 30, dst[2] + 30, dst[3] - 30, paint);
            canvas.drawLine(dst[2] + 30, dst[3] - 30, dst[4] + 30, dst[5] + 30, paint);
            canvas.drawLine(dst[4] + 30, dst[5] + 30, dst[6] - 30, dst[7] + 30, paint);
            canvas.drawLine(dst[6] - 30, dst[7] + 30, dst[0] - 30, dst[1] - 30, paint);

            // The delete handle is centered 30 px up and left of the mapped top-left corner, so it
            // lines up with the frame corner.
            deleteRect.set(dst[0] - deleteBitmap.getWidth() / 2f - 30, dst[1] - deleteBitmap.getHeight() / 2f - 30,
                    dst[0] + deleteBitmap.getWidth() / 2f - 30, dst[1] + deleteBitmap.getHeight() / 2f - 30);
            canvas.drawBitmap(deleteBitmap, null, deleteRect, paint);
            // The rotate handle is centered 30 px down and right of the mapped bottom-right
            // corner.
            controllerRect.set(dst[4] - controllerBitmap.getWidth() / 2f + 30, dst[5] - controllerBitmap.getHeight() / 2f + 30,
                    dst[4] + controllerBitmap.getWidth() / 2f + 30, dst[5] + controllerBitmap.getHeight() / 2f + 30);
            canvas.drawBitmap(controllerBitmap, null, controllerRect, paint);
        }

    }

    public void setFocusSticker(StickerInfo focusSticker) {
        // Passing null, or a sticker not in the list, clears the focus on every sticker.
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo stickerInfo = stickers.get(i);
            if (stickerInfo == focusSticker) {
                stickerInfo.setFocus(true);
            } else {
                stickerInfo.setFocus(false);
            }
        }
    }


    public StickerInfo findStickerAt(float x, float y) {
        float[] points = new float[2];
        float[] xy = new float[]{x, y};

        // Searching from the end tests later-added stickers first, matching the order in which
        // unfocused stickers are drawn over one another.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerInfo s = stickers.get(i);
            Matrix currMatrix = new Matrix(s.getMatrix(displayScale));
            Matrix invMatrix = new Matrix();
            currMatrix.invert(invMatrix);
            invMatrix.mapPoints(points, xy);
            Bitmap bitmap = s.getStickerBitmap();
            // Unlike the focused-sticker test, there is no margin here: the touch must fall
            // strictly inside the bitmap bounds.
            if (points[0] > 0 && points[0] < bitmap.getWidth() && points[1] > 0 && points[1] < bitmap.getHeight()) {
                return s;
            }

        }

        return null;
    }

}
