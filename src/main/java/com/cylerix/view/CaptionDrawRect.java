/*
 * Overlay view that draws a four-corner frame around a caption and turns touches into edits of
 * that caption through a CaptionEditView. On each draw the edit view paints the caption and
 * supplies the corner points; the frame is stroked through them, and delete, fullscreen and edit
 * icons are drawn on corners 0, 2 and 3, with their hit rectangles recorded. One finger pressed
 * inside the frame becomes highlighted after a short handler delay and then drags the caption; a
 * press on the fullscreen icon makes moves rotate and scale it around the frame centre; two
 * fingers scale it by the change in their distance. Lifting the finger fires delete, edit, tap or
 * end-of-touch callbacks. setWordInfo must run before any touch or drawFrame call, since those use
 * the word info and the edit view it creates.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.view.CaptionEditView;
import com.cylerix.model.WordInfo;

import java.io.File;
import java.util.List;

public class CaptionDrawRect extends View {
    /**
     * Receives the lift position of a press that moved no more than 10 px on either axis, or of
     * any lift while the frame is hidden.
     */
    public interface onClickListener {
        void onClick(float x, float y);
    }

    /**
     * Called on lift after a press that began on the delete or edit icon.
     */
    public interface OnUIClickListener {
        void onDeleteClick();

        void onEditClick();
    }

    /**
     * Host hooks: onSaveStep on every press and second-finger press, onDelStep when a press ends
     * without moving, and getEditorVideo to push caption changes during moves.
     */
    public interface OnTouchListener {
        void onBeginTouch();

        void onEndTouch();

        VirtualVideo getEditorVideo();

        void onSaveStep(String label, int type);

        void onDelStep();
    }

    /**
     * Index 0 is the normal frame colour from resources; index 1 is a translucent red used while
     * the frame is highlighted.
     */
    public final int[] colors;
    public OnUIClickListener uiClickListener;
    /**
     * Corners 0 and 2 are opposite, so their midpoint is the centre; onDraw refreshes this list
     * from the edit view.
     */
    public List<PointF> listPoint; // 四个顶点
    public Bitmap fullscreenBitmap = null;
    public Bitmap deleteBitmap = null;
    public Bitmap editBitmap = null;

    /**
     * Previous finger position; each move measures its deltas from it and then overwrites it.
     */
    public final PointF lastTouchPoint = new PointF(0, 0);

    /**
     * Rebuilt on each draw and only tested when a finger goes down, so they stay empty until a
     * first draw with controls shown.
     */
    public final RectF fullscreenRect = new RectF();
    public final RectF deleteRect = new RectF();
    public final RectF editRect = new RectF();

    /**
     * Set when a press lands on the fullscreen icon; selects rotate-and-scale handling for the
     * following moves.
     */
    public boolean inRect = false;
    /**
     * Drag mode and red frame; set only by handler message 100 and cleared on every press and
     * lift.
     */
    public boolean highlighted = false;

    public final Context context;
    public final Paint paint = new Paint();
    /**
     * Gates drawing and hit testing; separate from the View's own visibility and changed through
     * setVisibleUI.
     */
    public boolean visible = false;
    public boolean showControl = true;

    public final PointF center = new PointF();

    public boolean deleteHit = false;
    public boolean editHit = false;
    public WordInfo wordInfo;
    public OnTouchListener touchListener;

    /**
     * Message 100 turns on highlighting and reports the start of a touch; message 101 clears the
     * snapped flag.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 100:
                    highlighted = true;
                    invalidate();
                    if (touchListener != null) {
                        touchListener.onBeginTouch();
                    }
                    break;
                case 101:
                    snapped = false;
                    break;
            }
            return false;
        }
    });
    /**
     * Where the single finger went down, compared with the lift point to tell a tap from a drag.
     */
    public final PointF downPoint = new PointF(0, 0);
    public onClickListener clickListener;
    public boolean snapped = false;
    public boolean snapReset = false;
    /**
     * Baseline two-finger distance; each applied scale step replaces it.
     */
    public double lastFingerDistance;
    public boolean zooming = false;

    /**
     * True when the caption was in MODE_SINGLE at press time; it is lowered to MODE_NONE for the
     * gesture and restored on lift.
     */
    public boolean needsRestore;
    /**
     * Set on every press; if the gesture ends without a move, the step saved at press time is
     * removed.
     */
    public boolean stepSaved;

    public CaptionEditView editView;
    public CaptionObject captionObject;
    /**
     * Once a second finger lands, single-finger moves are ignored until the next press.
     */
    public boolean pinchStarted = false;
    public boolean dragging;

    public CaptionDrawRect(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.colors = new int[]{ContextCompat.getColor(context, R.color.t2), Color.argb(100, 255, 0, 0)};
    }

    public void SetOnAlignClickListener(OnUIClickListener onUIClickListener) {
        this.uiClickListener = onUIClickListener;
    }

    public void SetOnTouchListener(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    /**
     * Returns the straight-line distance between the first two pointers, with coordinates
     * truncated to ints, e.g. (100,100) and (130,140) give dx 30, dy 40 and 50; the event must
     * carry two pointers, and an exception falls back to the last distance.
     */
    public final double getFingerDistance(MotionEvent event) {
        int count = event.getPointerCount();
        int id0 = event.getPointerId(0);
        int id1 = event.getPointerId(1);
        int index0 = event.findPointerIndex(id0);
        int index1 = event.findPointerIndex(id1);
        if (index0 > count || index1 > count) {
            return lastFingerDistance;
        }
        double distance;
        try {
            int dx = Math.abs((int) event.getX(index0) - (int) event.getX(index1));
            int dy = Math.abs((int) event.getY(index0) - (int) event.getY(index1));
            distance = Math.sqrt(dx * dx + dy * dy);
        } catch (Exception e) {
            distance = lastFingerDistance;
        }
        return distance;
    }

    /**
     * 画框
     *
     * @param list
     */
    public void drawFrame(List<PointF> list) {
        // onDraw replaces this list with the edit view's corners whenever an edit view exists.
        this.listPoint = list;
        invalidate();
    }

    /**
     * Drawable convert Bitmap
     *
     * @param drawable
     * @return
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would not know where to paint on the new canvas.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    public List<PointF> getList() {
        return listPoint;
    }

    /**
     * Needs the edit view, so setWordInfo must have been called.
     */
    public RectF getShowRectF() {
        return editView.getShowRectF();
    }

    public WordInfo getWordInfo() {
        return wordInfo;
    }

    /**
     * A missing drawable leaves its bitmap null, so that icon is neither drawn nor hit-testable;
     * this sets the View's visibility, not the visible flag.
     */
    public void initMenuBitmap() {
        if (getContext() == null) {
            return;
        }
        // 全屏
        Drawable fullscreenDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_subtitle_effect_fullscreen_new);
        if (fullscreenDrawable != null) {
            fullscreenBitmap = drawableToBitmap(fullscreenDrawable);
        }
        // 删除
        Drawable deleteDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_subtitle_effect_delete_new);
        if (deleteDrawable != null) {
            deleteBitmap = drawableToBitmap(deleteDrawable);
        }
        // 编辑
        Drawable editDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_subtitle_effect_edit_b_new);
        if (editDrawable != null) {
            editBitmap = drawableToBitmap(editDrawable);
        }
        setVisibility(View.VISIBLE);
    }

    public boolean isShowControl() {
        return showControl;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While hidden nothing is drawn, including the caption itself.
        if (!visible) {
            return;
        }
        // The edit view both paints the caption and supplies the current corners, so the frame
        // always follows its latest transform.
        if (editView != null) {
            editView.draw(canvas);
            listPoint = editView.getListPoint();
        }
        // Fewer than four corners means no frame and no icon rectangles.
        if (listPoint == null || listPoint.size() < 4) {
            return;
        }
        paint.setColor(colors[highlighted ? 1 : 0]);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        // Four edges close the shape in order 0-1-2-3-0.
        canvas.drawLine(listPoint.get(0).x, listPoint.get(0).y, listPoint.get(1).x, listPoint.get(1).y, paint);
        canvas.drawLine(listPoint.get(1).x, listPoint.get(1).y, listPoint.get(2).x, listPoint.get(2).y, paint);
        canvas.drawLine(listPoint.get(2).x, listPoint.get(2).y, listPoint.get(3).x, listPoint.get(3).y, paint);
        canvas.drawLine(listPoint.get(3).x, listPoint.get(3).y, listPoint.get(0).x, listPoint.get(0).y, paint);
        // Each icon is centred on its corner and its rectangle stored for hit tests; a 48×48 icon
        // at corner (200,300) covers 176–224 by 276–324.
        if (showControl) {
            if (editBitmap != null) {
                // 编辑
                PointF pf = listPoint.get(3);
                canvas.drawBitmap(editBitmap, pf.x - editBitmap.getHeight() / 2f, pf.y - editBitmap.getWidth() / 2f, paint);
                editRect.set(
                        pf.x - editBitmap.getWidth() / 2f,
                        pf.y - editBitmap.getHeight() / 2f,
                        pf.x - editBitmap.getWidth() / 2f + editBitmap.getWidth(),
                        pf.y - editBitmap.getWidth() / 2f + editBitmap.getHeight());
            }
            if (deleteBitmap != null) {
                //删除
                PointF pf = listPoint.get(0);
                canvas.drawBitmap(deleteBitmap, pf.x - deleteBitmap.getHeight() / 2f, pf.y - deleteBitmap.getWidth() / 2f, paint);
                deleteRect.set(
                        pf.x - deleteBitmap.getWidth() / 2f,
                        pf.y - deleteBitmap.getHeight() / 2f,
                        pf.x - deleteBitmap.getWidth() / 2f + deleteBitmap.getWidth(),
                        pf.y - deleteBitmap.getWidth() / 2f + deleteBitmap.getHeight()
                );
            }
            if (fullscreenBitmap != null) {
                PointF pf = listPoint.get(2);
                canvas.drawBitmap(fullscreenBitmap, pf.x - fullscreenBitmap.getHeight() / 2f, pf.y - fullscreenBitmap.getWidth() / 2f, paint);
                fullscreenRect.set(
                        pf.x - fullscreenBitmap.getWidth() / 2f,
                        pf.y - fullscreenBitmap.getHeight() / 2f,
                        pf.x - fullscreenBitmap.getWidth() / 2f + fullscreenBitmap.getWidth(),
                        pf.y - fullscreenBitmap.getWidth() / 2f + fullscreenBitmap.getHeight());
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // With no corners yet there is nothing to hit, so highlighting is cancelled and the event
        // goes to the base View.
        if (listPoint != null) {
            // Exactly two pointers take the pinch path; any other count uses the single-finger
            // switch below.
            if (event.getPointerCount() == 2) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    // A second finger saves an undo step, starts zooming, records the baseline
                    // distance and sets pinchStarted so later single-finger moves are ignored.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        dragging = false;
                        stepSaved = true;
                        touchListener.onSaveStep(getContext().getString(R.string.library_txt_move1), 30);
                        zooming = true;
                        lastFingerDistance = getFingerDistance(event);
                        pinchStarted = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        double distance = getFingerDistance(event);
                        // Changes of 10 px or less are ignored; the scale is relative, so 200 px
                        // growing to 230 px gives 0.15 and makes 230 the new baseline.
                        if (Math.abs(lastFingerDistance - distance) > 10) {
                            if (zooming) {
                                float scaleRate = (float) ((distance - lastFingerDistance) / lastFingerDistance);
                                lastFingerDistance = distance;
                                if (touchListener != null && 0 != scaleRate) {
                                    editView.scaleCaption(scaleRate);
                                    postInvalidate();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        zooming = false;
                        return false;
                }
                return true;
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // wordInfo must be set before touches, or this dereference fails.
                        if (wordInfo.getCaptionObject().getEditMode() == CaptionObject.MODE_SINGLE) {
                            needsRestore = true;
                            wordInfo.getCaptionObject().setEditMode(CaptionObject.MODE_NONE);
                        }
                        // Drops a highlight still pending from an earlier press.
                        handler.removeMessages(100);
                        downPoint.set(x, y);
                        highlighted = false;
                        snapped = false;
                        snapReset = false;
                        pinchStarted = false;

                        dragging = false;
                        // Every press saves an undo step; the lift removes it again if no move
                        // happened.
                        stepSaved = true;
                        if (touchListener != null) {
                            touchListener.onSaveStep(getContext().getString(R.string.index_txt_adjustment), 30);
                        }
                        if (visible) {
                            deleteHit = deleteRect.contains(x, y);
                            editHit = editRect.contains(x, y);
                            // Off both icons, the press is checked against the fullscreen icon and
                            // then against the quadrilateral itself, built as a path and clipped
                            // to its bounds in a Region; inside it, highlighting starts 10 ms
                            // later via message 100.
                            if (!deleteHit && !editHit) {
                                inRect = fullscreenRect.contains(x, y);
                                RectF rectF = new RectF();
                                Path path = new Path();
                                path.moveTo(listPoint.get(0).x, listPoint.get(0).y);
                                path.lineTo(listPoint.get(1).x, listPoint.get(1).y);
                                path.lineTo(listPoint.get(2).x, listPoint.get(2).y);
                                path.lineTo(listPoint.get(3).x, listPoint.get(3).y);
                                path.close();
                                path.computeBounds(rectF, true);
                                Region region = new Region();
                                region.setPath(path, new Region((int) rectF.left,
                                        (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
                                if (region.contains((int) x, (int) y)) {
                                    handler.sendEmptyMessageDelayed(100, 10);
                                }
                                lastTouchPoint.set(x, y);
                            }
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE:
                        // Moves do nothing while hidden, after a pinch began in this gesture, or
                        // after a press on the delete icon, so delete fires on lift without moving
                        // the caption.
                        if (!visible || pinchStarted || deleteHit) {
                            return true;
                        }
                        // Marks the gesture as moved so the lift keeps the saved undo step.
                        dragging = true;
                        // Midpoint of diagonal corners 0 and 2, e.g. (100,100) and (300,200) give
                        // (200,150).
                        center.set((listPoint.get(0).x + listPoint.get(2).x) / 2, (listPoint.get(0).y + listPoint.get(2).y) / 2);
                        if (highlighted) {
                            if (touchListener != null && captionObject != null) {
                                PointF current = new PointF(x, y);
                                PointF newCenter = captionObject.getParentSize();
                                // Pixel deltas are divided by the parent size to get fractions,
                                // e.g. 54 px across a 1080 px parent moves by 0.05.
                                editView.moveCenter((current.x - lastTouchPoint.x) / newCenter.x, (current.y - lastTouchPoint.y) / newCenter.y);
                                postInvalidate();
                            }
                        } else if (inRect && !snapped) {
                            if (snapReset) {
                                snapReset = false;
                                lastTouchPoint.set(x, y);
                            }

                            double formerRadius = Math.sqrt(Math.pow(lastTouchPoint.x - center.x, 2.0f) + Math.pow(lastTouchPoint.y - center.y, 2.0f));
                            double currentRadius = Math.sqrt(Math.pow(x - center.x, 2.0f) + Math.pow(y - center.y, 2.0f));
                            // A radius going from 100 px to 110 px gives a scale of 0.1.
                            float scaleRate = (float) ((currentRadius - formerRadius) / formerRadius);

                            // Angle change in degrees from two atan2 values; moving from 100 px
                            // right of the centre to 100 px below it gives 90 − 0 = 90.
                            float rotateDegree = (float) ((float) (Math.atan2(y - center.y, x - center.x) -
                                    Math.atan2(lastTouchPoint.y - center.y, lastTouchPoint.x - center.x)) * 180 / Math.PI);
                            Log.d("CaptionDrawRect", rotateDegree + " °");
                            rotateDegree += 0;

                            // 吸附到 90° 的整数倍
                            if (Math.abs(0f) >= 5 && Math.abs(0f) <= 85) {
                                float remainder = rotateDegree % 90;
                                if (Math.abs(remainder) < 5 || Math.abs(remainder) > 85) {
                                    if (rotateDegree > 0) {
                                        if (remainder < 5) {
                                            rotateDegree = (int) (rotateDegree / 90) * 90;
                                        } else if (remainder > 85) {
                                            rotateDegree = (int) (rotateDegree / 90) * 90 + 90;
                                        }
                                    } else {
                                        if (remainder > -5) {
                                            rotateDegree = (int) (rotateDegree / 90) * 90;
                                        } else if (remainder < -85) {
                                            rotateDegree = (int) (rotateDegree / 90) * 90 - 90;
                                        }
                                    }
                                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(60);
                                    snapped = true;
                                    snapReset = true;
                                    handler.sendEmptyMessageDelayed(101, 200);
                                }
                            }
                            float deltaAngle = rotateDegree - 0;
                            // Rotation needs a listener and caption, but a nonzero scale is
                            // applied without that check.
                            if (touchListener != null && captionObject != null) {
                                editView.rotateCaption(deltaAngle);
                            }
                            if (0 != scaleRate) {
                                editView.scaleCaption(scaleRate);
                            }
                            postInvalidate();
                        }
                        // Updated after every move so each step's deltas are incremental.
                        lastTouchPoint.set(x, y);
                        // While the caption's edit mode is lowered, each move pushes it to the
                        // editor video.
                        if (needsRestore) {
                            touchListener.getEditorVideo().updateCaption(wordInfo.getCaptionObject());
                        }
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // Puts back the MODE_SINGLE edit mode lowered at press time.
                        if (needsRestore) {
                            needsRestore = false;
                            wordInfo.getCaptionObject().setEditMode(CaptionObject.MODE_SINGLE);
                        }
                        // Removing both messages stops a late highlight from arriving after the
                        // lift.
                        handler.removeMessages(100);
                        handler.removeMessages(101);
                        highlighted = false;
                        if (visible) {
                            // A press with no move leaves nothing to undo, so the step saved at
                            // press time is removed.
                            if (!dragging && stepSaved) {
                                if (touchListener != null) {
                                    touchListener.onDelStep();
                                }
                            }
                            stepSaved = false;
                            inRect = false;
                            highlighted = false;
                            // Checked in order: delete icon, edit icon, tap within 10 px on both
                            // axes (down at 100,100 and up at 108,95 is a tap), otherwise end of
                            // touch.
                            if (deleteHit) {
                                deleteHit = false;
                                if (uiClickListener != null) {
                                    uiClickListener.onDeleteClick();
                                }
                            } else if (editHit) {
                                // Edit clicks closer than 500 ms apart are dropped.
                                if (uiClickListener != null && (System.currentTimeMillis() - lastEditClickTime) > 500L) {
                                    lastEditClickTime = System.currentTimeMillis();
                                    uiClickListener.onEditClick();
                                }
                                editHit = false;
                            } else if (!(Math.abs(downPoint.x - x) > 10.0f) && !(Math.abs(downPoint.y - y) > 10.0f)) {
                                if (clickListener != null) {
                                    clickListener.onClick(x, y);
                                }
                            } else {
                                if (touchListener != null) {
                                    touchListener.onEndTouch();
                                }
                            }
                        } else {
                            // While the frame is hidden every lift is reported as a tap.
                            if (clickListener != null) {
                                clickListener.onClick(x, y);
                            }
                        }
                        invalidate();
                        return true;
                    }

                    default:
                        return true;
                }
            }
        } else {
            highlighted = false;
            handler.removeMessages(100);
        }
        return super.onTouchEvent(event);
    }

    public long lastEditClickTime = 0L;

    /**
     * Hides the view, frees the three icon bitmaps and drops pending handler messages;
     * initMenuBitmap must run again before icons can show.
     */
    public void recycle() {
        setVisibility(View.GONE);

        if (deleteBitmap != null) {
            deleteBitmap.recycle();
            deleteBitmap = null;
        }

        if (fullscreenBitmap != null) {
            fullscreenBitmap.recycle();
            fullscreenBitmap = null;
        }

        if (editBitmap != null) {
            editBitmap.recycle();
            editBitmap = null;
        }

        handler.removeCallbacksAndMessages(null);
    }

    public void setClickListener(onClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public void setListPointF(List<PointF> list) {
        this.listPoint = list;
    }

    /**
     * 设置是否显示控件
     *
     * @param showControl
     */
    public void setShowControl(boolean showControl) {
        this.showControl = showControl;
        invalidate();
    }

    public void setVisibleUI(boolean visible) {
        // Redraws only when the flag actually changes.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        invalidate();
    }

    /**
     * 设置  WordInfo
     *
     * @param wordInfo
     */
    public void setWordInfo(WordInfo wordInfo) {
        this.wordInfo = wordInfo;
        // A font path naming a missing file is cleared to an empty string.
        if (!TextUtils.isEmpty(wordInfo.getTtfLocalPath())) {
            File file = new File(wordInfo.getTtfLocalPath());
            if (!file.exists()) {
                wordInfo.setTtfLocalPath("");
                this.wordInfo.setTtfLocalPath("");
            }
        }
        captionObject = wordInfo.getCaptionObject();
        // The caption is switched to MODE_NONE and given this view's context before it is bound or
        // applied.
        captionObject.setEditMode(CaptionObject.MODE_NONE);
        captionObject.setContext(getContext());
        // The first call creates the edit view bound to this caption; later calls apply the new
        // caption to the existing one.
        if (editView == null) {
            editView = new CaptionEditView(getContext());
            editView.bindCaption(captionObject);
        } else {
            update();
        }
    }

    public void update() {
        if (null != editView) {
            // Pushes the current caption's state into the edit view before redrawing.
            editView.applyTo(captionObject);
        }
        invalidate();
    }

    public void drawFrame(float y, float x, PointF oldPointF) {
        // Runs only once a caption with an origin rectangle is set; the arguments arrive as y then
        // x and are passed on as x then y.
        if (captionObject != null && captionObject.mOriginRectF != null) {
            editView.applyTransform(x, y, oldPointF);
            postInvalidate();
        }
    }
}
