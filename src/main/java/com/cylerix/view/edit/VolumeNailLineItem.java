/*
 * A timeline strip view for volume editing whose pixel width is proportional to a scene's duration
 * at the current zoom. Both constructors run init, which reads the item width, thumb height and
 * milliseconds per item from ScreenConfig and builds the paints. setScene or changeScene then
 * turns the scene's duration into size, and onMeasure reports size as the measured dimension
 * regardless of the parent's specs. Zoom changes reset itemTime and recompute the width through
 * changeScene. A main-thread handler throttles redraws requested by message 6, and recycler
 * detaches it, after which handler is null.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.content.res.Resources;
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
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;

import app.media.EditorUtils;
import app.media.ScreenConfig;

/**
 * 音量调节界面的thumb view
 */
public class VolumeNailLineItem extends View {
    /**
     * Shared by all instances and overwritten by every init as half the number of item widths that
     * fit the screen, plus two. For example, a 1080 px screen with 120 px items gives 1080 / 120 /
     * 2 + 2 = 6 with integer division.
     */
    public static int NAIL_NUM = 6;
    public static final int SHRINK_WIDTH = 6;
    public static final int TEXT_DISTANCE = 20;
    public static final int PADDING_TOP = 10;
    public Scene scene;
    public MediaObject mediaObject;
    /**
     * Width and height in pixels reported by onMeasure; the width stays 0 until a non-null scene
     * is set.
     */
    public int[] size = new int[] {0, 0};
    public int width;
    public int height;
    public int nailWidth;
    public RectF rect = new RectF();
    public boolean selected = false;
    public boolean keyframeHidden = true;
    /**
     * Milliseconds of media that one item width of pixels stands for; it is the divisor in the
     * width calculation.
     */
    public int itemTime;
    public Paint textPaint;
    public Paint bgPaint;
    public boolean ending = false;
    public Context context;
    public Paint fillPaint;
    public boolean dirty = false;
    public int refreshInterval = 100;
    public long lastRefreshTime = 0;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    // Redraws when dirty is set or more than refreshInterval ms have passed. With
                    // the default 100 ms, a message 50 ms after the last redraw is dropped unless
                    // dirty is set, and one 101 ms after goes through; dirty is not cleared here.
                    if (dirty || System.currentTimeMillis() - lastRefreshTime > refreshInterval) {
                        invalidate();
                        lastRefreshTime = System.currentTimeMillis();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public VolumeNailLineItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumeNailLineItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setMoveStatue(int moveStatue) {
    }

    public void setIsAiCorp(boolean isAiCorp) {
    }

    /**
     * Drops all pending messages and releases the handler, so later code must not touch handler
     * without a null check.
     */
    public void recycler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public final void init(Context context) {
        DisplayMetrics dm = CoreUtils.getDisplayMetrics2();
        int screenWidth = dm.widthPixels;
        this.context = context;

        this.itemTime = EditorUtils.secondsToMillis(ScreenConfig.zoomTime);
        width = ScreenConfig.itemSize;
        height = ScreenConfig.thumbHeight;
        nailWidth = width;

        rect.set(0, 0, 0, height);
        //计算item个数
        NAIL_NUM = CoreUtils.getDisplayMetrics2().widthPixels / nailWidth / 2 + 2;

        Resources res = getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.placeholder);

        float scale = width * 1.0f / bmp.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp
                .getHeight(), matrix, false);
        if (!bmp.isRecycled()) {
            bmp.recycle();

        }

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(CoreUtils.dpToPx(10.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xffffffff);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(ContextCompat.getColor(this.context, R.color.bg_audio));
    }

    public void setSelect(boolean isSelect, boolean needUpdate) {
        this.selected = isSelect;
        invalidate();
    }

    /**
     * Acts only when the flag changes, and then ties selection to it: hiding keyframes deselects
     * and showing them selects.
     */
    public void setHideKeyframe(boolean isHide) {
        if (keyframeHidden != isHide) {
            keyframeHidden = isHide;
            selected = !isHide;
            invalidate();
        }
    }

    /**
     * Returns the first media object's duration in milliseconds, so a scene must have been set
     * first; otherwise mediaObject is null and this throws.
     */
    public int setPosition(int time, int index) {
        if (selected)
            invalidate();
        return EditorUtils.secondsToMillis(mediaObject.getDuration());
    }

    public void setMute(boolean isMute) {
        invalidate();
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene scene) {
        // Size is reset before the null check, so a null scene zeroes the width while keeping the
        // previous scene and layout params.
        size[0] = 0;
        size[1] = height;
        if (scene == null)
            return;
        this.scene = scene;
        this.mediaObject = scene.firstMediaObject();

        int duration = EditorUtils.secondsToMillis(scene.getDuration());
        // Float division keeps fractions: a 5000 ms scene with itemTime 1000 and width 120 gives
        // 5000 / 1000.0 * 120 = 600 px, truncated to int.
        size[0] = (int) (duration / (itemTime + 0.0f) * width);
        setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
    }

    /**
     * Takes seconds per item. If no scene has been set, changeScene returns early and only
     * itemTime changes.
     */
    public void changeZoom(float w) {
        itemTime = EditorUtils.secondsToMillis(w);
        changeScene(scene);
    }

    /**
     * Uses the same width calculation as setScene, but a null scene leaves every field untouched,
     * and this method also invalidates.
     */
    public void changeScene(Scene scene) {
        if (scene == null)
            return;
        this.scene = scene;
        this.mediaObject = scene.firstMediaObject();
        size[0] = 0;
        size[1] = height;
        int duration = EditorUtils.secondsToMillis(scene.getDuration());

        size[0] = (int) (duration / (itemTime * 1.0f) * width);

        setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
        invalidate();
    }

    public void setEnding(boolean isEnding) {
        ending = isEnding;
        invalidate();
    }

    public boolean isIsEnding() {
        return ending;
    }

    /**
     * Does not recompute size; call changeScene afterwards so the width follows.
     */
    public void setItemTime(int itemTime) {
        this.itemTime = itemTime;
    }

    public void setBase(boolean isBase) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super measured with size, so the parent's measure specs do not
        // constrain this view.
        setMeasuredDimension(size[0], size[1]);
    }
}
