/*
 * Shows an animated LoadingDrawable whose renderer is chosen from XML attributes, and runs it only
 * while the view is attached and visible. The drawable lives in the renderer field; start, stop,
 * setColor and setRound pass calls to it and do nothing while it is null.
 */
package com.cylerix.common.widget.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.core.animation.loading.render.LoadingDrawable;
import app.common.core.animation.loading.render.LoadingRenderer;
import app.common.core.animation.loading.render.RendererFactory;
import app.ui.StyleableIds;
import app.editor.log.DisplayUtil;

public class LoadingImageView extends ImageView {

    public LoadingDrawable renderer;

    /**
     * This constructor reads no attributes, so no drawable exists until setLoadingRenderer is
     * called.
     */
    public LoadingImageView(Context context) {
        super(context);
    }

    public LoadingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Reads the renderer type, color and corner round from the styled attributes, with the round
     * defaulting to 5dp converted to pixels. Any exception is printed rather than thrown.
     */
    public final void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.LoadingImageView);
            int render = a.getInt(StyleableIds.LoadingImageView_renderer, 0);
            int color = a.getColor(StyleableIds.LoadingImageView_color, 0);
            float round = a.getFloat(StyleableIds.LoadingImageView_round, DisplayUtil.dpToPx(5.0f));
            // The renderer must be set first, because setColor and setRound apply only to a
            // drawable that already exists.
            setLoadingRenderer(RendererFactory.create(context, render));
            setColor(color);
            setRound(round);
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void start() {
        if (renderer != null) {
            renderer.start();
        }
    }

    public final void stop() {
        if (renderer != null) {
            renderer.stop();
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or one of its ancestors, so both the new visibility and
        // this view's own visibility must be VISIBLE to animate.
        boolean visible = visibility == VISIBLE && getVisibility() == VISIBLE;
        if (visible) {
            start();
        } else {
            stop();
        }
    }

    public void setColor(int color) {
        if (renderer != null) {
            renderer.setColor(color);
        }
    }


    /**
     * Sets the renderer of the progress
     *
     * @param renderer the given renderer of the progress
     */
    public void setLoadingRenderer(@NonNull LoadingRenderer renderer) {
        // A new drawable replaces the old one, so the old color and round are copied over and the
        // look stays the same.
        if (this.renderer != null) {
            int color = this.renderer.getColor();
            float round = this.renderer.getRound();
            this.renderer = new LoadingDrawable(renderer);
            setImageDrawable(this.renderer);
            setColor(color);
            setRound(round);
        } else {
            this.renderer = new LoadingDrawable(renderer);
            setImageDrawable(this.renderer);
        }
    }

    public void setRound(float round) {
        if (renderer != null) {
            renderer.setRound(round);
        }
    }

}
