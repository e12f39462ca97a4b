/*
 * Wraps the GSY standard video player with its own layout, a cover image and a hook for bottom-bar
 * visibility. The base player inflates the layout from getLayoutId, and onFinishInflate then
 * caches the cover view. Every visibility change routed through setViewShowState is checked, and a
 * registered listener hears only about the bottom container.
 */
package com.pelvovik.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelvovik.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class VideoPlayer extends StandardGSYVideoPlayer {
    /**
     * Null until onFinishInflate has run, and null if the layout has no iv_cover.
     */
    public ImageView ivCover;

    public OnWidgetVisibilityListener widgetVisibilityListener;

    public VideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayer(Context context) {
        super(context);
    }

    @Override
    public boolean isOnlyShowPlayBtn() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_player;
    }

    public void hideControlView() {
        // Uses GONE, so the control area also stops taking layout space.
        findViewById(R.id.view_control).setVisibility(GONE);
    }

    public ImageView getIvCover() {
        return ivCover;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ivCover = findViewById(R.id.iv_cover);
    }

    public void setOnWidgetVisibilityListener(OnWidgetVisibilityListener listener) {
        this.widgetVisibilityListener = listener;
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        // The base applies the visibility first, so the listener sees a state that is already set.
        super.setViewShowState(view, visibility);
        if (view != null && view == mBottomContainer) {
            if (widgetVisibilityListener != null) {
                widgetVisibilityListener.onBottomContainerVisibility(visibility);
            }
        }
    }

    public interface OnWidgetVisibilityListener {
        void onBottomContainerVisibility(int visibility);
    }

}
