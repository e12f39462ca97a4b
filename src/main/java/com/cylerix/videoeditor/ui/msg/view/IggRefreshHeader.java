/*
 * A SmartRefreshLayout header that inflates its own layout into this LinearLayout and drives a
 * Lottie animation. The animation plays when the start animator runs or the state becomes Loading,
 * and pauses when the refresh finishes. The header moves with the content, takes no horizontal
 * drag and ignores theme colors. At initialization it turns off auto load-more on the layout that
 * hosts it.
 */
package com.cylerix.videoeditor.ui.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.videoeditor.R;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class IggRefreshHeader extends LinearLayout implements RefreshHeader {

    public final LottieAnimationView loadingView;

    public IggRefreshHeader(Context context) {
        this(context, null, 0);
    }

    public IggRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IggRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.smart_refresh_head_or_foot, this);
        // The lookup must follow inflate; the id comes from the com.cylerix R class rather than
        // the app's own R.
        loadingView = findViewById(com.cylerix.R.id.loading_processBar);
    }

    @NonNull
    @Override
    public View getView() {
        return this;//真实的视图就是自己,不能返回null
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;//不能返回null
    }


    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        // This setting applies to the whole refresh layout, so auto load-more stays off for any
        // footer attached to it as well.
        kernel.getRefreshLayout().setEnableAutoLoadMore(false);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        loadingView.playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        loadingView.pauseAnimation();
        // SmartRefreshLayout reads the return value as a delay in milliseconds before the header
        // closes; 0 closes it at once.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only Loading restarts the animation; every other state leaves it as it is.
        switch (newState) {
            case Loading:
                loadingView.playAnimation();
                break;
        }
    }

}
