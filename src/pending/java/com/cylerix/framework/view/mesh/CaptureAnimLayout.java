/*
 * Draws a bitmap warped by a Mesh over the layout and animates the warp from position 0 to 1 over
 * 800 ms. init sizes the mesh to the display and builds the animator. Each update goes through
 * setPosi, which stores the value and invalidates, so onDraw asks the mesh for vertices at that
 * position. When the value reaches 1, the bitmap is recycled and cleared and the finish listener
 * is called. The caller sets bitmap and starts animator; no code in this class starts it.
 */
package com.cylerix.framework.view.mesh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.editor.log.DisplayUtil;
import app.framework.common.view.mesh.Mesh;

public class CaptureAnimLayout extends LinearLayout {
    public Paint paint;
    public Mesh mesh;
    /**
     * bitmap截屏图片
     */
    public Bitmap bitmap;
    public ValueAnimator animator;
    /**
     * Animation progress from 0 to 1; onDraw passes it to mesh.getVerts.
     */
    public float position;
    public AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Called once the animation reaches its end value, after the bitmap has been released.
     */
    public OnAnimFinishListener capAnimListener;

    public CaptureAnimLayout(Context context) {
        super(context);
        init(context);
    }

    public void setCapAnimListener(OnAnimFinishListener capAnimListener) {
        this.capAnimListener = capAnimListener;
    }

    public CaptureAnimLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptureAnimLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        mesh = new Mesh();
        DisplayMetrics metrics = DisplayUtil.getDisplayMetrics3();
        // Source and destination both take the full display size, so a screen-sized capture is
        // mapped onto a screen-sized area.
        mesh.setSourceSize(metrics.widthPixels, metrics.heightPixels);
        mesh.setDestSize(metrics.widthPixels, metrics.heightPixels);

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(800);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float posi = (float) animation.getAnimatedValue();
                setPosi(posi);
                // Runs on the frame whose value is 1.0. Nulling bitmap after recycle stops onDraw
                // drawing a recycled bitmap, because it checks for null first.
                if (posi == 1.0f) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    if (capAnimListener != null) {
                        capAnimListener.onFinish();
                    }
                }
            }
        });
    }

    public void setPosi(float position) {
        this.position = position;
        // Requests a redraw so onDraw picks up the new position.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && mesh != null) {
            float[] verts = mesh.getVerts(position);
            // The mesh supplies the grid width and height counts; the vertices start at offset 0
            // and no per-vertex colors are used.
            canvas.drawBitmapMesh(bitmap, mesh.getMeshWidth(), mesh.getMeshHeight(), verts, 0, null, 0, paint);
        }
    }

    public interface OnAnimFinishListener {
        void onFinish();
    }
}
