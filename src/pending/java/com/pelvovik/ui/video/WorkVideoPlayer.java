/*
 * Works like the sibling player but on its own layout. The GSY base inflates
 * layout_work_video_player, and onFinishInflate hides the loading view and caches the cover.
 * setViewShowState forwards bottom-container visibility changes to an optional listener.
 * setBtnPlayShow lets callers show or hide the start button area directly.
 */
package com.pelvovik.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelvovik.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class WorkVideoPlayer extends StandardGSYVideoPlayer {
    public ImageView ivCover;

    public OnWidgetVisibilityListener widgetVisibilityListener;

    public WorkVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public WorkVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public boolean isOnlyShowPlayBtn() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_work_video_player;
    }

    public void hideControlView() {
        findViewById(R.id.view_control).setVisibility(GONE);
    }

    public ImageView getIvCover() {
        return ivCover;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs once after inflation, so the loading view starts hidden before the cover view is
        // cached.
        findViewById(R.id.loading).setVisibility(GONE);
        ivCover = findViewById(R.id.iv_cover);
    }

    public void setOnWidgetVisibilityListener(OnWidgetVisibilityListener listener) {
        this.widgetVisibilityListener = listener;
    }

    public void setBtnPlayShow(boolean isShow) {
        // Uses GONE rather than INVISIBLE, so the start button area frees its layout space when
        // hidden.
        findViewById(R.id.flStart).setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        super.setViewShowState(view, visibility);
        // Only the bottom container is reported; other views go through the base unchanged.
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
