package com.cylerix.videoeditor.ui.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.videoeditor.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import l.r.a.a.a.a.d;
import l.r.a.a.a.a.e;
import l.r.a.a.a.a.f;
import l.r.a.a.a.b.b;

/**
 * Refresh header for the smart refresh layout that plays a Lottie loading animation.
 */
public class IggRefreshHeader extends LinearLayout implements d {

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
        // The inflated layout must contain loading_processBar; otherwise loadingView is null and
        // every animation call throws.
        loadingView = findViewById(com.cylerix.R.id.loading_processBar);
    }

    @NonNull
    @Override
    public View getView() {
        return this;//真实的视图就是自己,不能返回null
    }

    @NonNull
    @Override
    public b getSpinnerStyle() {
        return b.d;//不能返回null
    }


    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void f(@NonNull e kernel, int height, int maxDragHeight) {
        // Auto load-more is switched off on the refresh layout passed in here.
        kernel.getRefreshLayout().setEnableAutoLoadMore(false);
    }

    @Override
    public void i(@NonNull f layout, int height, int maxDragHeight) {
        loadingView.playAnimation();
    }

    @Override
    public int e(@NonNull f layout, boolean success) {
        // Pausing leaves the animation on its current frame.
        loadingView.pauseAnimation();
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
    public void h(@NonNull f layout, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void g(@NonNull f refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only Loading starts the animation; every other state leaves it as it is.
        switch (newState) {
            case Loading:
                loadingView.playAnimation();
                break;
        }
    }

}
