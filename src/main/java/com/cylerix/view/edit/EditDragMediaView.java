/*
 * Draws an editable box over media as a stroked rectangle that is rotated by angle around its
 * centre and shifted by tranX/tranY, with a delete icon at the top-left corner and a control icon
 * at the bottom-right corner, and turns touches into changes of that box. The box is kept
 * unrotated in rect, and its rotation is kept separately in angle. One finger either drags the box
 * or, on the bottom-right handle, rotates and scales it, while two fingers pinch-scale and twist
 * it. Both paths snap the angle to multiples of 90 degrees, and the two-finger path also snaps the
 * size to the host's width or height, with a short vibration and a 500 ms hold that a handler
 * message clears. Touch changes go to OnDragListener.onRectChange, and the listener's getWidth and
 * getHeight give the bounds used for clamping and snapping.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;

import java.util.Locale;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

public class EditDragMediaView extends View {
  /**
   * Receiver of touch results and the source of the bounds; while it is null, onTouchEvent ignores
   * every event.
   */
  public OnDragListener listener;
  /**
   * Unrotated, untranslated box in view coordinates; a width of zero or less makes onDraw skip all
   * drawing.
   */
  public RectF rect;
  /**
   * tranX/tranY are a pixel offset applied after rotation, and angle is in degrees, where a
   * positive value turns the box clockwise on screen.
   */
  public float tranX = 0, tranY = 0, angle = 0f;
  public boolean lockAngle = false, lockSize = false;
  public boolean showAngle = false, showStroke;
  public boolean drawControl = false;
  public Matrix matrix;
  public Paint strokePaint, textPaint;
  public Context context;
  /**
   * Handle hit at ACTION_DOWN: 1 for the top-left delete icon, 4 for the bottom-right control
   * icon, -1 for none.
   */
  public int touchMode = -1;
  /**
   * Decoded lazily on first use by getDeleteBitmap and getControlBitmap.
   */
  public Bitmap deleteBitmap, controlBitmap;
  public GestureDetector gestureDetector;
  public int moveDistance = 0; //记录移动距离，以LP为移动锚点

  public EditDragMediaView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public EditDragMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Shared by both constructors; the stroke paint starts visible, and setShowStroke switches its
   * colour later.
   */
  public final void init(Context context) {
    this.context = context;
    this.rect = new RectF();
    this.matrix = new Matrix();

    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(3);
    strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.white90));


    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(CoreUtils.dpToPx(16f));
    gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
  }

  /**
   * 显示角度
   */
  public void setShowAngle(boolean showAngle) {
    this.showAngle = showAngle;
  }

  public float getTranX() {
    return tranX;
  }

  public float getTranY() {
    return tranY;
  }

  /**
   * 设置中心点偏移量
   */
  public void setTranX(float tranX, float tranY) {
    this.tranX = tranX;
    this.tranY = tranY;
  }

  public boolean isLockAngle() {
    return lockAngle;
  }

  public void setLockAngle(boolean lockAngle) {
    this.lockAngle = lockAngle;
  }

  public boolean isLockSize() {
    return lockSize;
  }

  public void setLockSize(boolean lockSize) {
    this.lockSize = lockSize;
  }

  public boolean isShowStroke() {
    return showStroke;
  }

  /**
   * 显示边线
   */
  public void setShowStroke(boolean showStroke) {
    // Hiding the stroke swaps the paint colour instead of skipping drawRect, and drawIcon draws
    // the icons with this same paint.
    this.showStroke = showStroke;
    if (this.showStroke) {
      strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.white90));
    } else {
      strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.transparent));
    }
  }

  public void setDrawControl(boolean draw) {
    this.drawControl = draw;
    // postInvalidate, unlike the other setters, can be called from a thread other than the UI
    // thread.
    postInvalidate();
  }

  /**
   * 重置
   */
  public void reset() {
    // An empty rect makes onDraw return early, so nothing is drawn until a new rect is set.
    this.rect.set(0, 0, 0, 0);
    invalidate();
  }

  public void setData(RectF rect, float angle, boolean showStroke) {
    // A null rect keeps the current box, but the angle and stroke visibility are still applied.
    if (rect != null) {
      UiLogger.logLink("EditDragMediaView "+rect.toString());
      this.rect.set(rect);
    }
    this.angle = angle;
    setShowStroke(showStroke);
    invalidate();
  }

  public void setShowRect(RectF rect) {
    if (rect != null) {
      this.rect.set(rect);
    }
    invalidate();
  }

  public void setMoveShowRect(float left, float top, float right,float bottom) {
    UiLogger.logLink("EditDragMediaView 10");
    this.rect.set(left, top,right, bottom);
    UiLogger.logLink("EditDragMediaView 10 "+this.rect.toString());
    invalidate();
  }

  public RectF getShowRect() {
    // Returns a copy, so callers cannot change the view's box through the result.
    return new RectF(this.rect);
  }

  public void setAngle(float angle) {
    this.angle = angle;
    invalidate();
  }

  public float getAngle() {
    return angle;
  }

  public OnDragListener getListener() {
    return listener;
  }

  public void setListener(OnDragListener listener) {
    this.listener = listener;
  }

  public PointF getCenter() {
    // Adds the same offset that onDraw applies, which gives the on-screen pivot that the handle
    // maths measures finger positions from.
    return new PointF(rect.centerX() + tranX, rect.centerY() + tranY);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (rect.width() <= 0) {
      return;
    }
    // Rotation comes first, around the unshifted centre, and the translation after it, so the box
    // spins in place and then moves as a whole.
    matrix.reset();
    matrix.postRotate(angle, rect.centerX(), rect.centerY());
    matrix.postTranslate(tranX, tranY);
    canvas.save();
    // setMatrix replaces the canvas transform instead of adding to it, and restore below returns
    // the canvas to its previous state, so the angle text that follows is not rotated.
    canvas.setMatrix(matrix);
    canvas.drawRect(rect, strokePaint);
    if (drawControl) {
      drawIcon(canvas, getDeleteBitmap(), new PointF(rect.left, rect.top));
      drawIcon(canvas, getControlBitmap(), new PointF(rect.right, rect.bottom));
    }
    canvas.restore();
    if (showAngle) {
      canvas.drawText(String.format(Locale.CHINA, "%.0f°", angle), getWidth() / 2, 100f + 30, textPaint);
    }
  }

  /**
   * 获取当前旋转后左上角点坐标
   */
  private PointF getMapLeftTop() {
    // Rotates the top-left corner around getCenter(): r is half the diagonal and radians is the
    // corner's direction with the y axis pointing up. For a 4x3 box at angle 0, r is 2.5 and
    // cos/sin are -0.8/0.6, which gives centre plus (-2, -1.5). At angle 90 the same formulas give
    // centre plus (1.5, -2), the corner turned clockwise.
    float width = rect.width();
    float height = rect.height();
    //半径
    double r = Math.sqrt(width * width / 4f + height * height / 4f);
    //角度
    double radians = Math.PI - Math.atan2(height, width) - (float) (angle * Math.PI / 180);
    double x = r * Math.cos(radians) + getCenter().x;
    double y = -r * Math.sin(radians) + getCenter().y;
    return new PointF((float) x, (float) y);
  }

  /**
   * 获取当前旋转后右下角顶点坐标
   */
  private PointF getMapRightBottom() {
    // Point-mirror of getMapLeftTop through the centre, giving the rotated bottom-right corner
    // where the control icon sits.
    float width = rect.width();
    float height = rect.height();
    //半径
    double r = Math.sqrt(width * width / 4f + height * height / 4f);
    //角度
    double radians = Math.PI - Math.atan2(height, width) - (float) (angle * Math.PI / 180);
    double x = -r * Math.cos(radians) + getCenter().x;
    double y = r * Math.sin(radians) + getCenter().y;
    return new PointF((float) x, (float) y);
  }

  public final void drawIcon(Canvas canvas, Bitmap iconBitmap, PointF point) {
    if (iconBitmap != null && !iconBitmap.isRecycled()) {
      // Centres the bitmap on the point, so half of each icon hangs outside the box corner.
      canvas.drawBitmap(iconBitmap, point.x - iconBitmap.getWidth() / 2, point.y - iconBitmap.getHeight() / 2, strokePaint);
    }
  }

  private Bitmap getControlBitmap() {
    if (controlBitmap == null) {
      controlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
    }
    return controlBitmap;
  }

  private Bitmap getDeleteBitmap() {
    if (deleteBitmap == null) {
      deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_delete_new);
    }
    return deleteBitmap;
  }

  /**
   * 获取被触摸的锚点
   */
  public final int getTouchedHandle(int touchX, int touchY) {
    float width = rect.width();
    float height = rect.height();
    //半径
    double r = Math.sqrt(width * width / 4f + height * height / 4f);
    //角度
    double radians = Math.PI - Math.atan2(height, width) - (float) (angle * Math.PI / 180);

    // The squared hit radius is half the delete icon's width squared, and the same radius is used
    // for both corners.
    int rs = getDeleteBitmap().getWidth() * getDeleteBitmap().getWidth() / 4;
    // Same corner maths as getMapLeftTop; the top-left corner is tested first, so it wins when the
    // two hit circles overlap on a very small box.
    double x = r * Math.cos(radians) + getCenter().x;
    double y = -r * Math.sin(radians) + getCenter().y;
    if ((x - touchX) * (x - touchX) + (y - touchY) * (y - touchY) < rs) {
      return 1;
    }
    x = -r * Math.cos(radians) + getCenter().x;
    y = r * Math.sin(radians) + getCenter().y;
    if ((x - touchX) * (x - touchX) + (y - touchY) * (y - touchY) < rs) {
      return 4;
    }
    return -1;
  }

  public Handler handler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(@NonNull Message msg) {
      // Message 22 ends the hold that follows a snap; it is posted 500 ms after each snap and
      // removed when the gesture breaks out of the snap or the touch ends.
      if (msg.what == 22) {
        snapping = false;
      }
      return false;
    }
  });
  /**
   * Finger position at ACTION_DOWN for dragging; it is also set to (-1000, -1000) after a snap,
   * which tells the next two-finger move to take new baselines.
   */
  public PointF touchPoint = new PointF();
  public float moveX, moveY;
  public RectF startRect = new RectF();
  public boolean snapping = false;
  public double startSpan;
  /**
   * startAngle is the integer sum of the box angle and the control corner's direction at
   * ACTION_DOWN, measured from the downward y axis.
   */
  public int startAngle, startPointerAngle = 0;
  /**
   * Set once a second finger lands and cleared only at the next ACTION_DOWN, so the one-finger
   * moves and release of that gesture are ignored.
   */
  public boolean multiTouch = false;
  public float startAngleValue = 0;
  public float scale = 1f;
  /**
   * When false, two-finger input is ignored while drawControl is on.
   */
  public boolean scaleAllowed = true;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (listener == null) {
      return false;
    }
    // The gesture detector sees every event first, so taps reach onClick whatever branch follows.
    gestureDetector.onTouchEvent(event);
    int fingers = event.getPointerCount();
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      listener.onDown();
    }
    // Host bounds used for the size limits, the edge snap and the clamp that keeps the box on
    // screen.
    float width = listener.getWidth();
    float height = listener.getHeight();
    if (fingers == 2 && (scaleAllowed || !drawControl)) {
      switch (action & MotionEvent.ACTION_MASK) {
        // Baselines for the pinch: the scale is a ratio against startSpan, and the angle is an
        // offset from startPointerAngle.
        case MotionEvent.ACTION_POINTER_DOWN:
          snapping = false;
          multiTouch = true;
          startAngleValue = angle;
          startRect.set(rect);
          startSpan = getPointerSpan(event);
          startPointerAngle = getPointerAngle(event);
          break;
        case MotionEvent.ACTION_MOVE: {
          double span = getPointerSpan(event);
          // After a snap, the sentinel takes new baselines on the next move, so the span ratio
          // starts again at 1 and the 0.7-1.3 break-out is measured from the moment of the snap.
          if (touchPoint.x == -1000f && touchPoint.y == -1000f) {
            startSpan = span;
            startPointerAngle = getPointerAngle(event);
            startAngleValue = angle;
            startRect.set(rect);
            touchPoint.set(0, 0);
          }
          float spanScale = (float) (span / startSpan);
          // A pinch that moves more than 30% away from the span at the snap ends the hold early.
          if (snapping && (spanScale < 0.7 || spanScale > 1.3)) {
            handler.removeMessages(22);
            snapping = false;
            scale = spanScale;
          }
          if (snapping) {
            //scale 不变
          } else {
            scale = spanScale;
          }
          if (lockSize) {
            scale = 1f;
          }
          // Uses whole degrees, because getPointerAngle truncates; twisting the fingers 20 degrees
          // from the baseline adds 20 to the starting box angle.
          float angleValue = startAngleValue + getPointerAngle(event) - startPointerAngle;
          //手势移动后吸附到九十度 旋转操作应该跟着点动效
          if (snapping && Math.abs(getPointerAngle(event) - startPointerAngle) > 15) {
            handler.removeMessages(22);
            snapping = false;
          }
          if (lockAngle) {
            angleValue = startAngleValue;
          } else {
            // Tries a snap only if the current angle is at least 5 degrees away from a multiple of
            // 90, so a box that already lies square is not pulled back at once.
            if (!snapping && Math.abs(angle % 90) >= 5 && Math.abs(angle % 90) <= 85) {
              //大于0整倍数九十，其它吸九十度直角判断
              if (Math.abs(angleValue % 90) < 5 || Math.abs(angleValue % 90) > 85) {
                // Rounds to the nearest multiple of 90 on the side of zero that matches the sign.
                // 87.4 truncates to 87 and becomes 90, and -3.2 truncates to -3 and becomes 0. A
                // value just below zero that lies near -90, such as -88, goes to -90.
                int angleInt = (int) angleValue;
                if (angleInt > 0) {
                  if (angleInt % 90 < 5) {
                    angleInt = angleInt / 90 * 90;
                  } else if (angleInt % 90 >= 85) {
                    angleInt = angleInt / 90 * 90 + 90;
                  }
                } else {
                  if (angleInt % 90 > -5) {
                    angleInt = angleInt / 90 * 90;
                  } else if (angleInt % 90 <= -85) {
                    angleInt = angleInt / 90 * 90 - 90;
                  }
                }
                vibrate2();
                snapping = true;
                handler.sendEmptyMessageDelayed(22, 500);
                touchPoint.set(-1000f, -1000f);
                angleValue = angleInt;
                angle = angleValue % 360;
                matrix.reset();
                // The size comes from the untouched startRect scaled about its own centre, so
                // repeated moves do not add up rounding error.
                matrix.postScale(scale, scale, startRect.centerX(), startRect.centerY());
                matrix.mapRect(rect, startRect);
                listener.onRectChange(rect, angle, true);
                // This break leaves the switch, skips the size clamp and edge snap below, and also
                // skips the invalidate that follows the switch.
                break;
              }
            }
          }
          if (!snapping) {
            // Records whether the box was more than 15 px away from each target size before this
            // move, so the edge snap fires only when the box crosses into the 15 px band and not
            // while it is already inside it.
            boolean cpWidth = Math.abs(rect.width() - width) > 15;
            boolean cpHeight = Math.abs(rect.height() - height) > 15;
            boolean cpWidth2 = Math.abs(rect.width() - height) > 15;
            boolean cpHeight2 = Math.abs(rect.height() - width) > 15;
            angle = angleValue % 360;
            matrix.reset();
            matrix.postScale(scale, scale, startRect.centerX(), startRect.centerY());
            matrix.mapRect(rect, startRect);
            // This local shadows the scale field and holds the aspect ratio width/height, which
            // the clamps below keep.
            float scale = rect.width() / rect.height();
            //限制尺寸范围
            if (rect.width() < width * 0.05f) {
              float currMinWidth = width * 0.05f;
              UiLogger.logLink("EditDragMediaView 9");
              rect.set(rect.centerX() - currMinWidth / 2, rect.centerY() - currMinWidth / scale / 2, rect.centerX() + currMinWidth / 2, rect.centerY() + currMinWidth / scale / 2);
            } else if (rect.height() < height * 0.05f) {
              float currMinHeight = height * 0.05f;
              UiLogger.logLink("EditDragMediaView 8");
              rect.set(rect.centerX() - currMinHeight * scale / 2, rect.centerY() - currMinHeight / 2, rect.centerX() + currMinHeight * scale / 2, rect.centerY() + currMinHeight / 2);
            } else if (rect.width() > width * 3) {
              float currMaxWidth = width * 3;
              UiLogger.logLink("EditDragMediaView 7");
              rect.set(rect.centerX() - currMaxWidth / 2, rect.centerY() - currMaxWidth / scale / 2, rect.centerX() + currMaxWidth / 2, rect.centerY() + currMaxWidth / scale / 2);
            } else if (rect.height() > height * 3) {
              float currMaxHeight = height * 3;
              UiLogger.logLink("EditDragMediaView 6");
              rect.set(rect.centerX() - currMaxHeight * scale / 2, rect.centerY() - currMaxHeight / 2, rect.centerX() + currMaxHeight * scale / 2, rect.centerY() + currMaxHeight / 2);
            }
            // The exact equality holds only when angle has a value such as 0.0 or -180.0; the
            // absolute value also covers negative angles left by the % 360 above.
            if (Math.abs(angle) == 0 || Math.abs(angle) == 180) {
              // Resizes the box to exactly the host width and keeps its aspect ratio. With a host
              // width of 1000, a 990x495 box gives wDiff -5 and hDiff -2.5, so the box becomes
              // 1000x500.
              if (cpWidth && Math.abs(rect.width() - width) < 15) {
                float wDiff = (rect.width() - width) / 2f;
                float hDiff = (rect.height() - width / (rect.width() / rect.height())) / 2f;
                rect.left += wDiff;
                rect.right -= wDiff;
                rect.top += hDiff;
                rect.bottom -= hDiff;
                vibrate2();
                snapping = true;
                handler.sendEmptyMessageDelayed(22, 500);
                touchPoint.set(-1000f, -1000f);
              } else if (cpHeight && Math.abs(rect.height() - height) < 15) {
                float wDiff = (rect.height() - height) / 2f;
                float hDiff = (rect.width() - height * (rect.width() / rect.height())) / 2f;
                rect.left += hDiff;
                rect.right -= hDiff;
                rect.top += wDiff;
                rect.bottom -= wDiff;
                vibrate2();
                snapping = true;
                handler.sendEmptyMessageDelayed(22, 500);
                touchPoint.set(-1000f, -1000f);
              }
            } else if (Math.abs(angle) == 90 || Math.abs(angle) == 270) {
              if (cpWidth2 && Math.abs(rect.width() - height) < 15) {
                float wDiff = (rect.width() - height) / 2f;
                float hDiff = (rect.height() - height / (rect.width() / rect.height())) / 2f;
                rect.left += wDiff;
                rect.right -= wDiff;
                rect.top += hDiff;
                rect.bottom -= hDiff;
                vibrate2();
                snapping = true;
                handler.sendEmptyMessageDelayed(22, 500);
                touchPoint.set(-1000f, -1000f);
              } else if (cpHeight2 && Math.abs(rect.height() - width) < 15) {
                float wDiff = (rect.height() - width) / 2f;
                float hDiff = (rect.width() - width * (rect.width() / rect.height())) / 2f;
                rect.left += hDiff;
                rect.right -= hDiff;
                rect.top += wDiff;
                rect.bottom -= wDiff;
                vibrate2();
                snapping = true;
                handler.sendEmptyMessageDelayed(22, 500);
                touchPoint.set(-1000f, -1000f);
              }
            }
            // Reports the new box; the invalidate after the switch redraws it whatever the
            // listener returns.
            listener.onRectChange(rect, angle, true);
          }
          break;
        }
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // Ends the whole gesture and cancels any pending hold; returning false skips the
          // invalidate below.
          snapping = false;
          handler.removeMessages(22);
          listener.onTouchUp();
          return false;
      }
      invalidate();
      return true;
    } else if (fingers == 1) {
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          // A single finger starts a new gesture, so all drag state is rebuilt from the current
          // box.
          touchPoint.set(event.getX(), event.getY());
          moveX = 0;
          moveY = 0;
          startRect.set(rect);
          multiTouch = false;
          touchMode = getTouchedHandle((int) event.getX(), (int) event.getY());
          moveDistance = 0;
          //记录旋转锚点
          PointF curP = getMapRightBottom();
          // atan2(dx, dy) measures from the downward y axis toward +x. For a 200x100 box at angle
          // 0, the corner lies at offset (100, 50), which gives 63 here.
          startAngle = (int) angle + (int) (Math.atan2(curP.x - getCenter().x, curP.y - getCenter().y) * 180 / Math.PI);
          invalidate();
          break;
        case MotionEvent.ACTION_MOVE:
          // Fingers left over from a pinch do not drag the box.
          if (multiTouch) {
            return false;
          }
          float preLeft = startRect.left;
          float preTop = startRect.top;
          if (drawControl && touchMode == 4) {
            float centerX = getCenter().x;
            float centerY = getCenter().y;
            if (!lockAngle) {
              // Subtracting the finger's direction from startAngle makes clockwise finger motion
              // raise the angle, and a finger still on the corner gives about the angle at
              // ACTION_DOWN.
              double r = Math.atan2(event.getX() - centerX, event.getY() - centerY);
              double angle = r * 180 / Math.PI;
              startAngleValue = startAngle - (float) angle;
              //手势移动后吸附到九十度 旋转操作应该跟着点动效
              if (snapping && Math.abs(startAngleValue - this.angle) > 10) {
                handler.removeMessages(22);
                snapping = false;
              }
              if (!snapping && Math.abs(this.angle % 90) >= 5 && Math.abs(this.angle % 90) <= 85) {
                //大于0整倍数九十，其它吸九十度直角判断
                if (Math.abs(startAngleValue % 90) < 5 || Math.abs(startAngleValue % 90) > 85) {
                  // Same rounding as the two-finger snap, but on the float value. 87 becomes 90
                  // and -88 becomes -90.
                  if (startAngleValue > 0) {
                    if (startAngleValue % 90 < 5) {
                      startAngleValue = ((int) (startAngleValue / 90)) * 90;
                    } else if (startAngleValue % 90 > 85) {
                      startAngleValue = ((int) (startAngleValue / 90)) * 90 + 90;
                    }
                  } else {
                    if (startAngleValue % 90 > -5) {
                      startAngleValue = ((int) (startAngleValue / 90)) * 90;
                    } else if (startAngleValue % 90 < -85) {
                      startAngleValue = ((int) (startAngleValue / 90)) * 90 - 90;
                    }
                  }
                  this.angle = startAngleValue;
                  try {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // The exception catch here also covers a missing vibrator service.
                    vibrator.vibrate(50);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  snapping = true;
                  handler.sendEmptyMessageDelayed(22, 500);
                  if (listener.onRectChange(rect, this.angle, true)) {
                    invalidate();
                  }
                } else {
                  this.angle = startAngleValue;
                }
              } else {
                this.angle = startAngleValue;
              }
            }
            if (!lockSize) {
              // R is half the diagonal of the starting box, so the finger's distance from the
              // centre divided by R is the scale. For a 200x100 box, R is about 111.8, and a
              // finger 223.6 px away doubles the box to 400x200. The R != 0 check guards against
              // an empty box.
              double R = Math.sqrt(startRect.width() * startRect.width() / 4f + startRect.height() * startRect.height() / 4f);
              if (R != 0) {
                scale = (float) (Math.sqrt((event.getX() - centerX) * (event.getX() - centerX)
                        + (event.getY() - centerY) * (event.getY() - centerY)) / R);
                matrix.reset();
                matrix.postScale(scale, scale, startRect.centerX(), startRect.centerY());
                matrix.mapRect(rect, startRect);
              }
            }
          } else {
            moveX = event.getX() - touchPoint.x;
            moveY = event.getY() - touchPoint.y;
            UiLogger.logLink("EditDragMediaView 5 mMoveX:" + moveX+" mMoveY:" + moveY);
            UiLogger.logLink("EditDragMediaView 5 :" +rect.toString());
            if (moveX == 0 && moveY == 0) {
              break;
            }
            // Offsets the box from where it started by the total finger movement since
            // ACTION_DOWN, not by the step since the last event.
            rect.set(startRect.left + moveX, startRect.top + moveY, startRect.right + moveX, startRect.bottom + moveY);
          }
          if (drawControl && touchMode == 1) {
            // On each move this adds the larger of the box's horizontal and vertical offsets from
            // startRect, which are measured from the start of the gesture and not from the
            // previous event.
            moveDistance += (int) Math.max(Math.abs(rect.left - preLeft), Math.abs(rect.top - preTop));
          }
          if (!snapping) {
            // Keeps at least 1 px of the box inside the host on each side, but only one side per
            // event. With a host width of 1000 and left at 1010, diff is 11 and left becomes 999.
            if (rect.left > width - 1) {
              //左边超出右边界
              UiLogger.logLink("EditDragMediaView 1");
              float diff = rect.left - width + 1;
              rect.set(rect.left - diff, rect.top, rect.right - diff, rect.bottom);
            } else if (rect.right < 1) {
              UiLogger.logLink("EditDragMediaView 2");
              rect.set(rect.left - rect.right + 1, rect.top, 1, rect.bottom);
            } else if (rect.top > height - 1) {
              UiLogger.logLink("EditDragMediaView 3");
              float diff = rect.top - height + 1;
              rect.set(rect.left, rect.top - diff, rect.right, rect.bottom - diff);
            } else if (rect.bottom < 1) {
              UiLogger.logLink("EditDragMediaView 4");
              rect.set(rect.left, rect.top - (rect.bottom - 1), rect.right, 1);
            }
            // In this path the redraw depends on the listener returning true.
            if (listener.onRectChange(rect, angle, true)) {
              invalidate();
            }
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if (multiTouch) {
            return false;
          }
          moveX = 0;
          moveY = 0;
          listener.onTouchUp();
          // A press on the delete corner that moved the box by less than 5 dp counts as a tap on
          // it, and only a listener that implements OnDragControlListener hears about it.
          if (drawControl && touchMode == 1 && moveDistance < DisplayUtil.dpToPx(5)) {
            if (listener instanceof OnDragControlListener) {
              ((OnDragControlListener) listener).onClickLeftTop();
            }
          }
          moveDistance = 0;
          invalidate();
          break;
      }
      return true;
    }
    // Reached with three or more fingers, or with two while scaling is disallowed and controls are
    // shown.
    return false;
  }

  public final void vibrate2() {
    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    if (vibrator == null) {
      return;
    }
    // VibrationEffect exists only from API 26, so older devices use the duration-only call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
    } else {
      vibrator.vibrate(40);
    }
  }

  public final int getPointerAngle(MotionEvent event) {
    try {
      Point startPoint = new Point((int) event.getX(0), (int) event.getY(0));
      Point endPoint = new Point((int) event.getX(1), (int) event.getY(1));
      // Gives the direction of the line from pointer 0 to pointer 1 in whole degrees, from -180 to
      // 180, with y pointing down; it returns 0 if reading either pointer fails.
      return (int) (Math.atan2(endPoint.y - startPoint.y, (endPoint.x - startPoint.x)) * 180 / Math.PI);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  public final double getPointerSpan(MotionEvent event) {
    int num = event.getPointerCount();
    // Pointer positions are truncated to whole pixels before the distance is taken; if lookup or
    // reading fails, it returns the last baseline, so the scale ratio stays at 1.
    int pId0 = event.findPointerIndex(event.getPointerId(0)), pId1 = event.findPointerIndex(event.getPointerId(1));
    if (pId0 > num || pId1 > num) {
      return startSpan;
    }
    try {
      int xPoint = Math.abs((int) event.getX(pId0) - (int) event.getX(pId1));
      int yPoint = Math.abs((int) event.getY(pId0) - (int) event.getY(pId1));

      //两根手指之间的距离的两边和求出来的两个手指之间的距离
      return Math.sqrt(xPoint * xPoint + yPoint * yPoint);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return startSpan;
  }

  public interface OnDragListener {
    /**
     * Host width and height in the same pixel units as rect; they set the size limits, the edge
     * snap targets and the on-screen clamp.
     */
    float getWidth();

    float getHeight();

    void onTouchUp();

    /**
     * In the one-finger path, the box is redrawn only when this returns true.
     */
    boolean onRectChange(RectF rectF, float angle, boolean change);

    void onDown();

    /**
     * Receives (-1, -1) for a tap inside the unrotated box, or the tap position for a tap outside
     * it.
     */
    void onClick(float x, float y);
  }

  public interface OnDragControlListener extends OnDragListener {
    void onClickLeftTop();
  }

  /**
   * 重要资源回收
   */
  public void recycler() {
    // Cancels any pending snap-release message and other queued work on the handler.
    handler.removeCallbacksAndMessages(null);
  }

  public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      // The hit test uses the unrotated, untranslated rect, so on a turned or shifted box it can
      // differ from what is drawn.
      if (rect.contains(e.getX(), e.getY())) {
        listener.onClick(-1, -1);
      } else {
        listener.onClick(e.getX(), e.getY());
      }
      return true;
    }
  }
}
