/*
 * Common activity base that sets fullscreen window flags in onCreate, offers helpers for text,
 * visibility and toasts, and manages a watermark overlay. setWatermarkLayout stores the layout and
 * posts watermarkSetup to the activity handler. That runnable builds the WatermarkController only
 * when the layout is non-null, and showWatermark and setWatermarkState do nothing until it exists.
 * pauseWatermark and startAnimDelayControl share the watermarkPaused flag, which decides whether
 * the control view is hidden and the watermark shown again when a delayed fade-out ends.
 */
package com.pelvovik.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.DeviceUtils;

import internal.editor.watermark.WatermarkController;
import internal.editor.utils.DialogUtils;
import internal.editor.utils.TimeFormatUtils;

public abstract class BaseActivity extends FragmentActivity {
    public RelativeLayout watermarkLayout;
    // 加载水印
    public WatermarkController watermark;
    public String defaultTag = "baseActivity";
    /**
     * Copied from defaultTag when the instance is built; it tags the log line written at the end
     * of each fade-out.
     */
    public String logTag = defaultTag;

    public Runnable watermarkSetup = new Runnable() {
        @Override
        public void run() {
            // A null layout assigns nothing, so any existing controller stays in place.
            if (getWatermarkLayout(BaseActivity.this) != null) {
                watermark = new WatermarkController(BaseActivity.this, getWatermarkLayout(BaseActivity.this));
            }
        }
    };

    public <T extends View> T findView(@IdRes int viewId) {
        return findViewById(viewId);
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // handleMessage ignores every code; in this code the handler is only used to post
            // watermarkSetup.
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    public void showWatermark() {
        setWatermarkState(0);
    }

    public void setWatermarkState(int index) {
        // Calls made before watermarkSetup has run, including right after setWatermarkLayout, are
        // dropped.
        if (watermark != null) {
            watermark.setState(index);
        }
    }

    /**
     * 格式化播放的时长显示
     *
     * @param duration 时长
     * @return 格式化后的String文本
     */
    public String formatDuration(int duration) {
        // Both flags are fixed to true, so every caller gets the same format.
        return TimeFormatUtils.formatTime(duration, true, true);
    }

    /**
     * 设置全面屏
     *
     * @return 是否支持全面屏, 默认支持
     */
    public boolean isFullscreenEnabled() {
        return true;
    }

    public void showToastRes(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showToast(String text) {
        DialogUtils.showToastMessage(this, null, text, 0);
    }

    public void setTextById(@IdRes int id, String text) {
        // The id must resolve to a TextView in the current content view, because the result is
        // used without a check.
        TextView textView = findViewById(id);
        textView.setText(text);
    }

    public void setViewVisibilityAnimated(int viewId, int visibility, int animatedResId) {
        View view = findViewById(viewId);
        if (view == null) {
            return;
        }
        view.clearAnimation();
        // Animates only on a real change: with animatedResId 0, as setViewVisible passes, or when
        // the view already has the target visibility, only the visibility is set.
        if (animatedResId > 0 && view.getVisibility() != visibility) {
            view.setAnimation(AnimationUtils.loadAnimation(this, animatedResId));
        }
        view.setVisibility(visibility);
    }

    public void setViewVisible(int viewId, boolean visible) {
        setViewVisibilityAnimated(viewId,
                visible ? View.VISIBLE : View.GONE,
                0);
    }

    /**
     * 全面屏批量设置(非刘海屏)
     */
    public void setupFullscreen() {
        if (isFullscreenEnabled()) { // 设置全面屏
            if (!DeviceUtils.hasNotchScreen(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public void setWatermarkLayout(@Nullable RelativeLayout watermarkLayout) {
        this.watermarkLayout = watermarkLayout;
        // Deferred through the handler, so the controller is built after the current main-thread
        // work finishes, not inside this call.
        handler.post(watermarkSetup);
    }

    public static RelativeLayout getWatermarkLayout(BaseActivity activity) {
        return activity.watermarkLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 设置全面屏
        setupFullscreen();
        // Flags go on before super.onCreate, and therefore before any content a subclass sets
        // after its own super call.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending watermarkSetup so no controller is built for a destroyed activity.
        handler.removeCallbacks(watermarkSetup);
        System.gc();
        System.runFinalization();
    }

    public void clickView(View view) {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
      * 判断水印是否暂停的变量,默认false,播放Control控件时防止消失动画复原
     */
    public boolean watermarkPaused = false;

    /**
     * 暂停水印显示
     *
     * @param view
     */
    public void pauseWatermark(View view) {
        if (watermark != null) {
            watermark.setVisibility(View.GONE);
        }
        // Set before clearAnimation, so any end callback from a fade started by
        // startAnimDelayControl sees true and leaves the view visible.
        watermarkPaused = true;
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 显示水印的时候启动控制器的控制结束动画(延迟2000ms后开始)
     */
    public void startAnimDelayControl(final View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        // The fade starts 2000 ms after startAnimation, which gives pauseWatermark that window to
        // cancel it.
        animation.setStartOffset(2000);
        // Reset here so a pause from an earlier cycle does not block this fade's end handling.
        watermarkPaused = false;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(logTag, "onAnimationEnd: "+ this+" >"+watermarkPaused);
                // The view is hidden and the watermark restored only when no pause happened after
                // this fade began.
                if (!watermarkPaused) {
                    view.setVisibility(View.GONE);
                    if (watermark != null) {
                        watermark.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
