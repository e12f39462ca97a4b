/*
 * Draws a horizontal timeline of colored bars, one row per kind of timed data held by a
 * ParamHandler, and turns taps on it into listener callbacks. onDraw maps each item's start and
 * end times onto pixels between centerX and width - centerX, stacks the rows one spacing apart,
 * and records the hit rectangles of the pip row in pipRects. onSingleTapConfirmed later matches
 * the tap point against those rectangles by index. onTouchEvent hands drags and long presses to
 * the listener's scroll view, so only short, still taps reach the gesture detector.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.base.lib.utils.CoreUtils;

import lib.base.utils.DensityUtils;
import lib.edit.model.handler.ParamHandler;

import java.util.ArrayList;

public class DataTimeLineView extends View {
    public Context context;

    /**
     * Half the screen width in pixels, set in init; time zero is drawn at this x and the end of
     * the duration at width - centerX.
     */
    public int centerX = 0;
    /**
     * Static, so every instance shares it, and each init overwrites it with 5dp. It is the
     * vertical gap between rows and the height of each pip hit rectangle.
     */
    public static int spacing = 8;
    public ParamHandler paramHandler;
    public Paint linePaint;
    public Paint fillPaint;
    public boolean hidden = false;
    public OnDataTimeLineListener listener;
    public GestureDetector gestureDetector;
    /**
     * Set through setWidth; while it is 0, onDraw draws nothing.
     */
    public int width = 0;
    /**
     * Holds one rectangle per pip item, in the order of getPipData, so that a tap can be matched
     * to an item by index; it is rebuilt on every draw.
     */
    public ArrayList<RectF> pipRects = new ArrayList<>();

    /**
     * The scroll view returned by getScroll is only used to take over moving gestures; the two
     * click methods report taps.
     */
    public interface OnDataTimeLineListener {
        void onClick();

        void onClickPIP(int id);

        ThumbHorizontalScrollView getScroll();
    }

    public DataTimeLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DataTimeLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setWidth(int width) {
        this.width = width;
        invalidate();
    }

    /**
     * Must run before the first touch or draw, since it creates both paints and the gesture
     * detector.
     */
    private void init(Context context) {
        spacing = DensityUtils.dpToPx(5.0f);
        this.context = context;
        // Uses the screen width rather than this view's width, so the margins at both ends stay at
        // half a screen however wide the timeline is.
        int width = CoreUtils.getMetrics().widthPixels;
        centerX = width / 2;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(1.5f));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        Bitmap bgBit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_thumb);
        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
    }

    public long downTime = 0;

    public float downX, downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the view ignores all touches, which also keeps the tap callbacks from
        // dereferencing a null listener.
        if (listener == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A drag or long press hands the gesture over to the scroll view
            if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10 || System.currentTimeMillis() - downTime > 600) {
                // Moving more than 10 px on either axis, or holding for over 600 ms, counts as a
                // drag. That move event is consumed here and is not passed to the gesture
                // detector.
                listener.getScroll().setIntercept(true);
                return true;
            }
        }

        // DOWN, UP and small moves reach the detector, which decides whether the touch was a
        // single tap.
        return gestureDetector.onTouchEvent(event);
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is needed for the detector to keep tracking the gesture and
            // later confirm a tap.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ArrayList<TimeDataInfo> gifDatas = paramHandler.getPipData();
            boolean isNoSelect = true;
            for (int i = 0; i < gifDatas.size(); i++) {
                // The size check covers a draw that recorded fewer rectangles than there are
                // items, for example when the pip row was skipped for type 5. The first matching
                // rectangle wins.
                if (i < pipRects.size() && pipRects.get(i).contains(e.getX(), e.getY())) {
                    listener.onClickPIP(gifDatas.get(i).getId());
                    isNoSelect = false;
                    break;
                }
            }
            if (isNoSelect) {
                // A tap outside every pip rectangle, or with no pip data at all, becomes a plain
                // click.
                listener.onClick();
            }
            return true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.width;
        // Nothing is drawn until a width is set, while hidden, or before a ParamHandler is given.
        if (width == 0) return;
        if (hidden) return;
        if (paramHandler == null) return;
        // Example: with a screen width of 1080 (centerX 540) and width 2000, endX = 1460 and
        // totalX = 920. An item running from 5000 to 12000 of a 10000 duration maps to x 1000 to
        // 1644, and the end is clipped to 1460.
        int endX = width - centerX;
        int totalX = width - centerX * 2;
        int duration = paramHandler.getDuration();
        int type = this.paramHandler.getThumbType();
        // Each data track is drawn as a line one spacing below the previous one; the track of the current type is skipped
        int h = (int) linePaint.getStrokeWidth() + spacing;
        // When the thumb type is 3, the record, music and sound rows are not drawn, but their
        // space is still kept below.
        if (type != 3) {
            ArrayList<TimeDataInfo> vecAudio = paramHandler.getRecordData();
            if (vecAudio != null && vecAudio.size() > 0) {
                int color = vecAudio.get(0).getColor();
                linePaint.setColor(color);
                for (TimeDataInfo audioInfo : vecAudio) {
                    float sx = audioInfo.getTimelineStart() * 1.0f / duration * totalX + centerX;
                    float ex = audioInfo.getTimelineEnd() * 1.0f / duration * totalX + centerX;
                    // An item that starts at or past the end of the timeline is skipped, and one
                    // that runs past it is clipped.
                    if (sx >= endX) continue;
                    if (ex > endX) {
                        ex = endX;
                    }
                    canvas.drawLine(sx, h - linePaint.getStrokeWidth(),
                            ex, h - linePaint.getStrokeWidth(), linePaint);
                }
                vecAudio.clear();
            }
            // The music row sits one spacing below the record row. The sound data below is drawn
            // on the same row as the music, since h does not change between them.
            h += spacing;
            ArrayList<TimeDataInfo> gifArr = paramHandler.getMusicData();
            if (gifArr != null && gifArr.size() > 0) {
                int color = gifArr.get(0).getColor();
                linePaint.setColor(color);
                for (TimeDataInfo gifInfo : gifArr) {
                    float hwgx = gifInfo.getTimelineStart() * 1.0f / duration * totalX + centerX;
                    float hwex = gifInfo.getTimelineEnd() * 1.0f / duration * totalX + centerX;
                    if (hwgx >= endX) continue;
                    if (hwex > endX) {
                        hwex = endX;
                    }
                    canvas.drawLine(hwgx, h - linePaint.getStrokeWidth(), hwex, h - linePaint.getStrokeWidth(), linePaint);
                }
                gifArr.clear();
            }
            ArrayList<TimeDataInfo> d1Arr = paramHandler.getSoundData();
            if (d1Arr != null && d1Arr.size() > 0) {
                int color = d1Arr.get(0).getColor();
                linePaint.setColor(color);
                for (TimeDataInfo gifInfo : d1Arr) {
                    float hwgx = gifInfo.getTimelineStart() * 1.0f / duration * totalX + centerX;
                    float hwex = gifInfo.getTimelineEnd() * 1.0f / duration * totalX + centerX;
                    if (hwgx >= endX) continue;
                    if (hwex > endX) {
                        hwex = endX;
                    }
                    canvas.drawLine(hwgx, h - linePaint.getStrokeWidth(), hwex, h - linePaint.getStrokeWidth(), linePaint);
                }
                d1Arr.clear();
            }
        } else {
            // Keeps the later rows at the same height whether or not the type 3 rows were drawn.
            h += spacing;
        }
        h += spacing;
        if (type != 6) {
            ArrayList<TimeDataInfo> arrayList = paramHandler.getAnimationData();
            if (arrayList != null && arrayList.size() > 0) {
                int color = arrayList.get(0).getColor();
                linePaint.setColor(color);
                for (TimeDataInfo gifInfo : arrayList) {
                    float hwgx = gifInfo.getTimelineStart() * 1.0f / duration * totalX + centerX;
                    float hwex = gifInfo.getTimelineEnd() * 1.0f / duration * totalX + centerX;
                    if (hwgx >= endX) continue;
                    if (hwex > endX) {
                        hwex = endX;
                    }
                    canvas.drawLine(hwgx, h - linePaint.getStrokeWidth(), hwex,
                            h - linePaint.getStrokeWidth(), linePaint);
                }
                arrayList.clear();
            } else {
                // An empty animation row gives its space back, so the pip row moves up into it.
                h -= spacing;
            }
        }
        h += spacing;
        // Cleared before the type check, so for type 5 no pip rectangles exist and every tap goes
        // to onClick.
        pipRects.clear();
        if (type != 5) {
            ArrayList<TimeDataInfo> arrayList = paramHandler.getPipData();
            if (arrayList != null && arrayList.size() > 0) {
                int color = arrayList.get(0).getColor();
                linePaint.setColor(color);
                for (TimeDataInfo pipInfo : arrayList) {
                    float hwgx = pipInfo.getTimelineStart() * 1.0f / duration * totalX + centerX;
                    float hwex = pipInfo.getTimelineEnd() * 1.0f / duration * totalX + centerX;
                    if (hwgx >= endX) {
                        // An empty rectangle keeps later items at the right index; it contains no
                        // point, so it can never be tapped.
                        pipRects.add(new RectF());
                        continue;
                    }
                    if (hwex > endX) {
                        hwex = endX;
                    }
                    // The hit area is the band of height spacing ending at h, which includes the
                    // line drawn just above h.
                    pipRects.add(new RectF(hwgx, h - spacing, hwex, h));
                    canvas.drawLine(hwgx, h - linePaint.getStrokeWidth(), hwex,
                            h - linePaint.getStrokeWidth(), linePaint);
                }
                arrayList.clear();
            } else {
                h -= spacing;
            }
        }
        h += spacing;
        // The sticker row is always one spacing below the pip row's position, even when the pip
        // row was skipped or empty.
        if (type != 7) {
            ArrayList<TimeDataInfo> arrayList = paramHandler.getStickerData();
            if (arrayList != null && arrayList.size() > 0) {
                int color = arrayList.get(0).getColor();
                linePaint.setColor(color);
                for (TimeDataInfo pipInfo : arrayList) {
                    float hwgx = pipInfo.getTimelineStart() * 1.0f / duration * totalX + centerX;
                    float hwex = pipInfo.getTimelineEnd() * 1.0f / duration * totalX + centerX;
                    if (hwgx >= endX) continue;
                    if (hwex > endX) {
                        hwex = endX;
                    }
                    canvas.drawLine(hwgx, h - linePaint.getStrokeWidth(), hwex,
                            h - linePaint.getStrokeWidth(), linePaint);
                }
                arrayList.clear();
            }
        }
    }

    /**
     * Does not invalidate, so new data appears on the next redraw, for example after setWidth or
     * setHide.
     */
    public void setParamHandler(ParamHandler projInfo) {
        this.paramHandler = projInfo;
    }

    /**
     * Redraws at once; while hidden, onDraw returns early and pipRects keep their last contents.
     */
    public void setHide(boolean isHidden) {
        hidden = isHidden;
        invalidate();
    }


    public void setListener(OnDataTimeLineListener listener) {
        this.listener = listener;
    }

}
