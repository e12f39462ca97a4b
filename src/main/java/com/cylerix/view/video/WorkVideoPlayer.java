/*
 * Player view for work items built on StandardGSYVideoPlayer. Like the plain player it looks up a
 * cover image after inflation and forwards bottom-container visibility changes to an optional
 * listener. It differs in its own layout, a loading view hidden at inflation, and a method that
 * shows or hides the start button. The listener fires only after the base class has applied each
 * change.
 */
package com.cylerix.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cylerix.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class WorkVideoPlayer extends StandardGSYVideoPlayer {
    public ImageView ivCover;

    public WorkVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public WorkVideoPlayer(Context context) {
        super(context);
    }

    public WorkVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The loading view is hidden before the cover is looked up; nothing in this class shows it
        // again.
        findViewById(R.id.loading).setVisibility(GONE);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
    }

    @Override
    public boolean isOnlyShowPlayBtn() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_work_video_player;
    }

    @Override
    public void setViewShowState(View view, int visibility) {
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

    public void setBtnPlayShow(boolean show) {
        // GONE rather than INVISIBLE, so the start button's frame gives up its layout space while
        // hidden.
        findViewById(R.id.flStart).setVisibility(show ? VISIBLE : GONE);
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
