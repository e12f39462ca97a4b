/*
 * A timeline strip view whose pixel width stands for a scene's length. setScene or changeScene
 * converts the scene duration with TimeUtils.s2ms, divides it by timeScale and multiplies by
 * itemWidth. The result is stored in measuredSize and in new FrameLayout.LayoutParams, and
 * onMeasure reports it. The flag setters only store state and call invalidate, while a main-looper
 * handler throttles the redraws asked for by message 6. A scene must be set before setPosition,
 * which reads the first media object of that scene.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import internal.edit.utils.TimeUtils;
import internal.edit.utils.Config;

/**
 * The type Thumb volume line item.
 */
public class VolumeNailLineItem extends View {
    private Context context;
    public static final int PADDING_TOP = 10;
    public static final int SHRINK_WIDTH = 6;
    public static final int TEXT_DISTANCE = 20;
    /**
     * 每张缩略图所占宽度
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Milliseconds of scene time covered by one itemWidth. It starts from Config.itemTime through
     * s2ms. changeZoom converts its argument the same way, but setItemTime stores its argument as
     * given.
     */
    private int timeScale;
    private Scene scene;
    private MediaObject mediaObject;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint backgroundPaint;
    /**
     * Width and height in pixels, as index 0 and 1, that onMeasure returns; they stay 0 by 0 until
     * the first setScene or changeScene.
     */
    private int[] measuredSize = new int[2];
    private int nailWidth;
    private RectF bounds = new RectF();

    private boolean selected = false;
    private boolean hideKeyframe = true;
    private boolean ending = false;
    private boolean forceRedraw = false;
    private int refreshInterval = 100;//刷新间隔
    private long lastRefreshTime = 0;

    /**
     * The Thumb num.
     */
    public static int NAIL_NUM = 6;

    /**
     * A message with what == 6 invalidates only when forceRedraw is set or more than
     * refreshInterval ms have passed since the last redraw. After a redraw at time t, a message at
     * t+60 is dropped and one at t+130 redraws and moves lastRefreshTime to t+130.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6) {
                if (forceRedraw || System.currentTimeMillis() - lastRefreshTime > refreshInterval) {
                    invalidate();
                    lastRefreshTime = System.currentTimeMillis();
                }
            }
        }
    };

    /**
     * Instantiates a new Thumb volume line item.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public VolumeNailLineItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Instantiates a new Thumb volume line item.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public VolumeNailLineItem(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int screenWidth = CoreUtils.getMetrics().widthPixels;
        this.context = context;

        timeScale = TimeUtils.s2ms(Config.itemTime);
        itemWidth = Config.itemWidth;
        itemHeight = Config.itemHeight;
        nailWidth = itemWidth;
        bounds.set(0, 0, 0, itemHeight);
        // Uses integer division twice, then adds 2: a 1080 px screen with nailWidth 100 gives 1080
        // / 100 = 10, then 10 / 2 = 5, so 7. A Config.itemWidth of 0 throws ArithmeticException
        // here.
        NAIL_NUM = CoreUtils.getMetrics().widthPixels / nailWidth / 2 + 2;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        float scale = itemWidth  * 1.0f / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(CoreUtils.dip2px(this.context, 10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFFFFFFFF);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.bg_audio));
    }

    /**
     * Gets scene.
     *
     * @return the scene
     */
    public Scene getScene() {
        return scene;
    }

    /**
     * Is ending boolean.
     *
     * @return the boolean
     */
    public boolean isIsEnding() {
        return ending;
    }

    /**
     * 更换场景并按时长刷新宽度
     *
     */
    public void changeScene(Scene scene1) {
        // A null scene keeps the old scene, size and layout, so changeZoom before any scene only
        // updates timeScale.
        if (null == scene1) {
            return;
        }
        scene = scene1;
        mediaObject = scene.getAllMedia().get(0);
        measuredSize[0] = 0;
        measuredSize[1] = itemHeight;
        int duration = TimeUtils.s2ms(scene.getDuration());
        // A duration converting to 2500 with timeScale 1000 and itemWidth 100 gives 2.5 * 100 =
        // 250 px, with any fraction truncated by the cast. If timeScale is 0 the division is
        // infinite and the cast yields Integer.MAX_VALUE, or 0 when the duration is also 0.
        measuredSize[0] = (int) (duration / (timeScale * 1.0f) * itemWidth);
        setLayoutParams(new FrameLayout.LayoutParams(measuredSize[0], measuredSize[1]));
        invalidate();
    }

    /**
     * Change zoom.
     *
     * @param zoom the zoom
     */
    public void changeZoom(float zoom) {
        // Recomputes the width from the current scene at the new scale.
        timeScale = TimeUtils.s2ms(zoom);
        changeScene(scene);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces what super measured, so the parent's measure specs have no effect on the size.
        setMeasuredDimension(measuredSize[0], measuredSize[1]);
    }

    /**
     * 释放
     */
    public void recycler() {
        // Drops pending messages and nulls the field, so no handler-driven redraw happens
        // afterwards.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Sets hide keyframe.
     *
     * @param hideKeyframe the hide keyframe
     */
    public void setHideKeyframe(boolean hideKeyframe) {
        // Acts only on a real change, and selected always becomes the opposite of hideKeyframe.
        if (this.hideKeyframe != hideKeyframe) {
            this.hideKeyframe = hideKeyframe;
            this.selected = !hideKeyframe;
            invalidate();
        }
    }

    public void setBase(boolean base) {
    }

    public void setMoveStatue(int moveStatue) {
    }

    /**
     * Sets item time.
     *
     * @param itemTime the item time
     */
    public void setItemTime(int itemTime) {
        // The width is not recomputed until the next setScene or changeScene.
        this.timeScale = itemTime;
    }

    /**
     * 是否是片尾
     *
     * @param ending the ending
     */
    public void setEnding(boolean ending) {
        this.ending = ending;
        invalidate();
    }

    /**
     * Sets scene.
     *
     * @param scene the scene
     */
    public void setScene(Scene scene) {
        // Unlike changeScene, the size is reset before the null check, so a null scene yields
        // width 0 at the next measure. That path keeps the old scene and layout params, and
        // setScene never invalidates.
        measuredSize[0] = 0;
        measuredSize[1] = itemHeight;
        if (null == scene) {
            return;
        }
        this.scene = scene;
        mediaObject = scene.getAllMedia().get(0);
        int duration = TimeUtils.s2ms(scene.getDuration());
        measuredSize[0] = (int) (duration / ((timeScale + .0f)) * itemWidth);
        setLayoutParams(new FrameLayout.LayoutParams(measuredSize[0], measuredSize[1]));
    }

    /**
     * Sets select.
     *
     * @param select the select
     * @param move   the move
     */
    public void setSelect(boolean select, boolean move) {
        this.selected = select;
        invalidate();
    }

    /**
     * 设置是否是AI成片数据
     */
    public void setIsAiCorp(boolean fromAiCorp) {

    }

    public void setMute(boolean mute) {
        invalidate();
    }

    /**
     * 移动位置
     *
     * @return 素材时长（毫秒）
     */
    public int setPosition(int x, int y) {
        // Redraws only while selected, then returns the first media's duration through s2ms.
        // mediaObject is null until a scene is set, so calling this first throws
        // NullPointerException.
        if (selected) {
            invalidate();
        }
        return TimeUtils.s2ms(mediaObject.getDuration());
    }
}
