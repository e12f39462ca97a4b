// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which Maven Central does not serve:
// a player view with a start button (id start) that starts, pauses and resumes the video, and a
// bottom bar (id layout_bottom) that a touch on the video shows or hides.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    protected View mStartButton;
    protected ViewGroup mBottomContainer;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        bindControls();
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        bindControls();
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindControls();
    }

    private void bindControls() {
        mStartButton = findViewById(R.id.start);
        View bottom = findViewById(R.id.layout_bottom);
        mBottomContainer = bottom instanceof ViewGroup ? (ViewGroup) bottom : null;
        if (mStartButton != null) {
            mStartButton.setOnClickListener(v -> clickStart());
        }
        setOnClickListener(v -> {
            if (mTouchWidget && !isOnlyShowPlayBtn() && mBottomContainer != null) {
                setViewShowState(mBottomContainer, mBottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
            }
        });
    }

    private void clickStart() {
        if (!isCurrentPlayer()) {
            startPlayLogic();
            if (mCallBack != null) {
                mCallBack.onClickStartIcon(mUrl);
            }
        } else if (getGSYVideoManager().isPlaying()) {
            onVideoPause();
            if (mCallBack != null) {
                mCallBack.onClickStop(mUrl);
            }
        } else {
            onVideoResume();
            if (mCallBack != null) {
                mCallBack.onClickResume(mUrl);
            }
        }
    }

    public View getStartButton() {
        return mStartButton;
    }

    @Override
    protected void onPlayStateChanged(boolean playing) {
        if (mStartButton != null) {
            mStartButton.setSelected(playing);
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /** Whether a touch on the video leaves the bottom bar alone (only the start button shows). */
    public boolean isOnlyShowPlayBtn() {
        return false;
    }

    public void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
