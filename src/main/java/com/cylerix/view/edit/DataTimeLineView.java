/*
 * Draws stacked horizontal bars showing the time ranges of text, sticker, effect,
 * picture-in-picture and filter entries taken from an EditDataHandler, and turns taps on the view
 * into listener callbacks. onDraw maps each range onto the space between two centerX margins and
 * gives each category a fixed row lineGap apart. It also records one hit rectangle per
 * picture-in-picture entry in rects, which onSingleTapConfirmed later matches by index against a
 * fresh buildCollageTimeData list. Nothing is drawn until setParamHandler and a non-zero setWidth
 * have been called. onTouchEvent ignores touches until setListener has been called.
 */
package com.cylerix.view.edit;

import android.content.Context;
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

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;

import app.editor.controller.EditDataHandler;
import app.editor.log.DisplayUtil;

public class DataTimeLineView extends View {
    private Context context;
    private EditDataHandler paramHandler;
    private Paint linePaint;
    private Paint maskPaint;
    /**
     * Half the screen width in pixels, used as both the left and right margin, so time zero lines
     * up with the screen centre when the view is scrolled to its start.
     */
    private int centerX = 0;
    private OnDataTimeLineListener listener;
    private boolean hide;

    /**
     * Static, so the value set in init is shared by every instance; it is the vertical spacing
     * between category rows.
     */
    private static int lineGap = 8;
    /**
     * Total drawable width in pixels, set through setWidth; while it is zero, onDraw draws
     * nothing.
     */
    private int width;

    public DataTimeLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        lineGap = DisplayUtil.dpToPx(5.0F);
        this.context = context;
        centerX = CoreUtils.getDisplayMetrics2().widthPixels / 2;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DisplayUtil.dpToPx(1.5f));
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_thumb);
        // Taps go through this detector so a single tap can be told apart from a drag or a long
        // press.
        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width == 0) {
            return;
        }
        if (!hide && paramHandler != null) {
            // Bars are clipped at this x: an entry starting at or beyond it is skipped, and one
            // ending past it is cut short.
            int right = width - centerX;
            // Example: width 3000 and centerX 540 give showWidth 1920, so an entry starting at
            // 5000 with currentTime 10000 begins at 0.5 * 1920 + 540 = 1500.
            int showWidth = width - centerX * 2;
            int currentTime = paramHandler.getTimelineTime();
            ArrayList<TimeDataInfo> list;
            // Each row's line is drawn at height minus the stroke width, so the first row sits at
            // y = lineGap.
            int height = (int) linePaint.getStrokeWidth() + lineGap;
            int editMode = paramHandler.getEditMode();
            // Mode 3 skips the text and sticker rows, but the else branch still advances height,
            // so the later rows keep the same y in every mode.
            if (editMode != 3) {
                list = paramHandler.buildWordTimeData();
                // 文字
                if (list != null && list.size() > 0) {
                    // The whole row takes the colour of its first entry.
                    linePaint.setColor(list.get(0).getColor());
                    for (TimeDataInfo info : list) {
                        // If currentTime is zero these float divisions give infinity or NaN, which
                        // fails startX < right, so the entry is skipped instead of throwing.
                        float startX = 1.0f * info.getTimelineStart() / currentTime * showWidth + centerX;
                        float endX = 1.0f * info.getTimelineEnd() / currentTime * showWidth + centerX;
                        if (startX < right) {
                            if (endX > right) {
                                endX = right;
                            }
                            canvas.drawLine(startX, height - linePaint.getStrokeWidth(), endX, height - linePaint.getStrokeWidth(), linePaint);
                        }
                    }
                    list.clear();
                }
                height += lineGap;
                list = paramHandler.buildStickerTimeData();
                // 贴纸
                if (list != null && list.size() > 0) {
                    linePaint.setColor(list.get(0).getColor());
                    for (TimeDataInfo info : list) {
                        float startX = 1.0f * info.getTimelineStart() / currentTime * showWidth + centerX;
                        float endX = 1.0f * info.getTimelineEnd() / currentTime * showWidth + centerX;
                        if (startX < right) {
                            if (endX > right) {
                                endX = right;
                            }
                            canvas.drawLine(startX, height - linePaint.getStrokeWidth(), endX, height - linePaint.getStrokeWidth(), linePaint);
                        }
                    }
                    list.clear();
                }
            } else {
                height += lineGap;
            }
            height += lineGap;
            if (editMode != 6) {
                list = paramHandler.buildEffectTimeDataList();
                // 特效
                if (list != null && list.size() > 0) {
                    linePaint.setColor(list.get(0).getColor());
                    for (TimeDataInfo info : list) {
                        float startX = 1.0f * info.getTimelineStart() / currentTime * showWidth + centerX;
                        float endX = 1.0f * info.getTimelineEnd() / currentTime * showWidth + centerX;
                        if (startX < right) {
                            if (endX > right) {
                                endX = right;
                            }
                            canvas.drawLine(startX, height - linePaint.getStrokeWidth(), endX, height - linePaint.getStrokeWidth(), linePaint);
                        }
                    }
                    list.clear();
                }
            }
            height += lineGap;

            // Hit rectangles are rebuilt on every draw; in mode 5 the list stays empty, so every
            // tap falls through to onClick.
            rects.clear();
            if (editMode != 5) {
                list = paramHandler.buildCollageTimeData();
                // 画中画
                if (list != null && list.size() > 0) {
                    linePaint.setColor(list.get(0).getColor());
                    for (TimeDataInfo info : list) {
                        float startX = 1.0f * info.getTimelineStart() / currentTime * showWidth + centerX;
                        float endX = 1.0f * info.getTimelineEnd() / currentTime * showWidth + centerX;
                        // A rectangle is added for every entry, left empty when the entry is off
                        // the right edge, so index i in rects always matches index i in the
                        // collage list.
                        RectF rect = new RectF();
                        if (startX < right) {
                            if (endX > right) {
                                endX = right;
                            }
                            canvas.drawLine(startX, height - linePaint.getStrokeWidth(), endX, height - linePaint.getStrokeWidth(), linePaint);
                            // The hit area covers a full lineGap above the row's baseline, so it
                            // is taller than the drawn stroke and easier to tap.
                            rect.set(startX, height - lineGap, endX, height);
                        }
                        rects.add(rect);
                    }
                    list.clear();
                }
            }
            height += lineGap;

            if (editMode != 7) {
                list = paramHandler.buildFilterTimeData();
                // 滤镜
                if (list != null && list.size() > 0) {
                    linePaint.setColor(list.get(0).getColor());
                    for (TimeDataInfo info : list) {
                        float startX = 1.0f * info.getTimelineStart() / currentTime * showWidth + centerX;
                        float endX = 1.0f * info.getTimelineEnd() / currentTime * showWidth + centerX;
                        if (startX < right) {
                            if (endX > right) {
                                endX = right;
                            }
                            canvas.drawLine(startX, height - linePaint.getStrokeWidth(), endX, height - linePaint.getStrokeWidth(), linePaint);
                        }
                    }
                    list.clear();
                }
            }
        }
    }

    private GestureDetector gestureDetector;

    private float downX, downY;
    private long downTime = 0;

    /**
     * Moving more than 10 px on either axis, or holding longer than 600 ms, hands the gesture to
     * the scroll view through setIntercept(true). Any other event goes to the gesture detector so
     * it can report taps.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10 || System.currentTimeMillis() - downTime > 600) {
                listener.getScroll().setIntercept(true);
                return true;
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The list is rebuilt here and matched to rects by position, so it must come back in
            // the same order as during the last draw. The i < rects.size() check covers a list
            // that has grown since then.
            ArrayList<TimeDataInfo> infoList = paramHandler.buildCollageTimeData();
            boolean isTouch = true;
            for (int i = 0; i < infoList.size(); i++) {
                if (i < rects.size()) {
                    if (rects.get(i).contains(e.getX(), e.getY())) {
                        isTouch = false;
                        listener.onClickPIP(infoList.get(i).getId());
                        break;
                    }
                }
            }
            if (isTouch) {
                listener.onClick();
            }
            return true;
        }
    }

    public interface OnDataTimeLineListener {
        void onClickPIP(int id);

        ThumbHorizontalScrollView getScroll();

        void onClick();
    }

    public void setListener(OnDataTimeLineListener listener) {
        this.listener = listener;
    }

    public void setParamHandler(EditDataHandler paramHandler) {
        this.paramHandler = paramHandler;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
        invalidate();
    }

    public DataTimeLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private RectF rectF = new RectF();
    private ArrayList<RectF> rects = new ArrayList<>();

    /**
     * Changes the horizontal scale of every bar and redraws.
     */
    public void setWidth(int width) {
        this.width = width;
        invalidate();
    }
}
