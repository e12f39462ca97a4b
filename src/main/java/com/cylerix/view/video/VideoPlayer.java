/*
 * Video player view built on StandardGSYVideoPlayer that supplies its own layout, looks up a cover
 * image after inflation, and forwards each visibility change of the base class's bottom container
 * to an optional listener. Callers register the listener with setOnWidgetVisibilityListener and
 * read the cover through getIvCover.
 */
package com.cylerix.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cylerix.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class VideoPlayer extends StandardGSYVideoPlayer {
    public ImageView ivCover;

    public VideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // ivCover stays null until this runs, so getIvCover returns null before inflation has
        // finished.
        ivCover = (ImageView) findViewById(R.id.iv_cover);
    }

    @Override
    public boolean isOnlyShowPlayBtn() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_player;
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        // The base class applies the visibility first, so the listener sees the state already set;
        // changes to any other view are not forwarded.
        super.setViewShowState(view, visibility);
        if (view != null && view == mBottomContainer) {
            if (visibilityListener != null) {
                visibilityListener.onBottomContainerVisibility(visibility);
            }
        }
    }

    public OnWidgetVisibilityListener visibilityListener;

    public void setOnWidgetVisibilityListener(OnWidgetVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void hideControlView() {
        findViewById(R.id.view_control).setVisibility(GONE);
    }

    public ImageView getIvCover() {
        return ivCover;
    }

    public interface OnWidgetVisibilityListener {
        void onBottomContainerVisibility(int visibility);
    }
}
