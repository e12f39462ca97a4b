/*
 * Base for the app's activities. It forwards each lifecycle step to a presenter that getPresenter
 * creates lazily, and offers helpers for fragments, toasts, the loading dialog, the empty view,
 * toolbars and the status bar. attachBaseContext applies the saved language and starts AppCore.
 * onCreate sets window flags before super.onCreate, then registers the activity in ActivityStack
 * and attaches the presenter. Notch info arrives after the window is attached and shifts the
 * action bar or content root below the notch. The is_active flag in ConfigMng is cleared in onStop
 * once no activity is running and set again in onResume, and that flag drives the foreground and
 * background events.
 */
package com.cylerix.common.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cylerix.common.event.NotifyEvent;
import com.cylerix.common.view.LayoutEmptyView;
import com.cylerix.core.AppCore;
import com.cylerix.core.agent.InteractLaunchEvent;
import com.cylerix.core.agent.LaunchEvent;
import com.cylerix.core.agent.PushOpenEvent;
import com.cylerix.core.agent.UsingTimeEvent;
import com.cylerix.core.agent.exception.CrashEvent;
import com.cylerix.core.agent.exception.ExceptionErrorEvent;
import com.cylerix.core.agent.statuscode.StatusCodeEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.ConfigUtil;
import com.cylerix.core.utils.LanguageUtil;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import analytics.AnalyticsAgent;
import app.ui.res.DrawableTints;
import app.ads.AdManager;
import app.ui.res.ColorIds;
import app.ui.res.DrawableIds;
import app.ui.IdRes2;
import app.ui.StringRes2;
import app.ui.StyleIds;
import app.activity.ActivityStack;
import app.activity.session.SessionCleaner;
import app.ui.lifecycle.LifecycleDelegate;
import app.ui.lifecycle.LifecycleListener;
import app.permission.MessageUtils;
import lib.app.common.utils.NavBarUtils;
import app.permission.TimeFormatter;
import app.permission.ToastUtil;
import app.dialog3.LoadingDialog;
import lib.app.common.widget.status.StatusBarHelper;
import app.permission2.PermissionManager;
import app.statusbar.StatusBarUtils;
import app.share.ShareUtils;
import app.share.StatusBarColors;
import lib.runtime.permission.PermissionResultHandler;

/**
 * 全局Activity基类
 */
public abstract class BaseActivity<T extends LifecycleListener> extends AppCompatActivity implements NotifyEvent.NotifyListener{

    /**
     * Set true in onCreate and onResume and false in onDestroy. onPause and onStop leave it true.
     */
    public boolean alive = false;
    /**
     * Static, so every activity shares the bottom of the last notch rectangle seen by any of them.
     * It keeps its default 0 until a notch is detected.
     */
    public static float notchBottom;

    /**
     * Created in onCreate, registered with the default EventBus in onResume and unregistered in
     * onPause, so it receives events only between resume and pause.
     */
    public NotifyEvent notifyEvent;

    static {
        // Runs once when the class loads. onCreate repeats the same call for each activity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created on the first onTokenInvalid and reused afterwards.
     */
    public SessionCleaner errorReporter;
    /**
     * Created on first show. Its cancelable flag is fixed by whichever show method created it.
     */
    public LoadingDialog loadingDialog;
    public LifecycleListener presenter;
    /**
     * Presenters queued before the main presenter exists. getPresenter adds them as delegates and
     * then sets this to null.
     */
    public List<LifecycleListener> pendingPresenters;
    /**
     * Created by applyStatusBarNow for this window and dismissed by dismissStatusBarTask.
     */
    public StatusBarHelper statusBarHelper;
    public LayoutEmptyView emptyView;

    public NotchScreenManager notchHelper = NotchScreenManager.getInstance();

    /**
     * Hook called for each notch rectangle right after notchBottom is updated and before any
     * margin is changed.
     */
    public void onNotchLayout() {
    }

    /**
     * 根据序号获取View {@link View}
     */
    public <T extends View> T findView(@IdRes int id) {
        // The cast to T is unchecked, so asking for the wrong view type fails with
        // ClassCastException at the caller's assignment.
        return findViewById(id);
    }

    public String logTag = "baseActivity";
    /**
     * For each notch rectangle, one view is moved down by the rectangle's bottom. With an action
     * bar and a navigation bar, only the action bar view gets the margin. With just one of the
     * two, the content root gets it and the root view is painted in the status bar color. With
     * neither, nothing moves. For example, a rect with bottom 80 gives a top margin of 80 px. With
     * several rectangles, the last one's values remain.
     */
    private void onNotchDetected(INotchScreen.NotchScreenInfo notchInfo) {
        Log.i(logTag, "Is this screen notch? " + notchInfo.hasNotch);
        if (!notchInfo.hasNotch) {
            return;
        }
        for (Rect rect : notchInfo.notchRects) {
            Log.i(logTag, "notch screen Rect =  " + rect.toShortString());
            View contentView = findViewById(IdRes2.contentRootId);
            // Without the content root nothing is adjusted, and notchBottom keeps its previous value.
            if (contentView == null) {
                return;
            }
            notchBottom = rect.bottom;
            onNotchLayout();
            if (isNotchSupported()) {
                // Holds whether NavBarUtils reports a navigation bar.
                boolean isNoBar = NavBarUtils.hasNavigationBar(this);
                //+曲面屏，有ActionBar
                if (hasActionBar() && isNotchSupported() && isNoBar) {
                    View actionBarView = findViewById(IdRes2.actionBarId);
                    if (actionBarView != null) {
                        Log.i(logTag, "notch screen ActionBar ");
                        // Requires the action bar view's layout params to be margin params;
                        // otherwise this cast throws ClassCastException.
                        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) actionBarView.getLayoutParams();
                        layoutParams2.topMargin = rect.bottom;
                        actionBarView.setLayoutParams(layoutParams2);
                    }
                } else if ((hasActionBar() && isNotchSupported()) || (isNoBar && isNotchSupported())) {
                    Log.i(logTag, "notch screen no ActionBar ");
                    ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                    layoutParams2.topMargin = rect.bottom;
                    // Painting the root view fills the area above the shifted content with the
                    // status bar color.
                    contentView.getRootView().setBackgroundColor(getStatusBarColor());
                    contentView.setLayoutParams(layoutParams2);
                }
            }
        }
    }

    /**
     * Reapplies the default status bar. dismissStatusBarTask removes any pending post of it from
     * the decor view.
     */
    public Runnable resetStatusBarTask = () -> {
        resetStatusBar();
    };

    /**
     * Cancels a pending resetStatusBarTask and dismisses statusBarHelper, always on the UI thread.
     */
    public void hideLoading() {
        runOnUiThread(BaseActivity.this::dismissStatusBarTask);
    }

    private void dismissStatusBarTask() {
        getWindow().getDecorView().removeCallbacks(resetStatusBarTask);
        if (statusBarHelper == null) { return; }
        statusBarHelper.dismiss();
    }

    private void resetStatusBar() {
        applyDefaultStatusBar();
    }

    /**
     * 添加fragment
     * @param fragment An instance of fragment
     * @param containerId viewID of a layout
     */
    public void addFragment(BaseFragment fragment, @IdRes int containerId) {
        ShareUtils.requireNonNullValue(fragment);
        String classSimpleName = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, classSimpleName)
            .addToBackStack(classSimpleName)
            .commitAllowingStateLoss();
    }

    /**
     * 移除fragment
     */
    public void removeFragment(BaseFragment fragment) {
        ShareUtils.requireNonNullValue(fragment);
        // The removal is not put on the back stack, so back does not undo it. The same holds for
        // hide and show below.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Tag and back stack naming are the same as in addFragment. Popping this entry brings the
     * replaced fragment back.
     */
    public void replaceFragment(BaseFragment fragment, @IdRes int containerId){
        ShareUtils.requireNonNullValue(fragment);
        String classSimpleName = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, classSimpleName)
            .addToBackStack(classSimpleName)
            .commitAllowingStateLoss();
    }

    /**
     * 隐藏fragment
     */
    public void hideFragment(BaseFragment fragment) {
        ShareUtils.requireNonNullValue(fragment);
        getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    /**
     * 显示fragment
     */
    public void showFragment(BaseFragment fragment) {
        ShareUtils.requireNonNullValue(fragment);
        getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    /**
     * 显示toast
     * @param resId 文本
     */
    public void showToastRes(@StringRes int resId) {
        ToastUtil.showResId(resId);
    }

    /**
     * 显示Toast
     * @param msg 文本
     */
    public void showToast(String msg) {
        ToastUtil.showText(msg);
    }

    /**
     * @param showLoading true 显示
     *                    false 隐藏
     */
    public void showLoading(boolean showLoading) {
        showLoadingWithText(showLoading, null);
    }

    /**
     * @param showLoading true 显示
     *                    false 隐藏
     *     @param msg 文案
     */
    public void showLoadingWithText(boolean showLoading, String msg) {
        // Calls are ignored once the activity is finishing or destroyed, so no dialog is shown for
        // a window that is going away. Hiding also runs hideLoading, which dismisses the status
        // bar helper.
        if (!isDestroyed() && !isFinishing()) {
            if (showLoading) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show(msg);
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                hideLoading();
            }
        }
    }

    /**
     * @param showLoading true 显示
     *                    false 隐藏
     *     @param msg 文案
     */
    public void showLoadingWithTextAndFlag(boolean showLoading, String msg, boolean isCancelAble) {
        // isCancelAble only takes effect when the dialog is created here. If an earlier call
        // already built it, that dialog keeps its original flag. For example, showLoading(true)
        // followed by this with false still shows the dialog built by the first call.
        if (!isDestroyed() && !isFinishing()) {
            if (showLoading) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, isCancelAble);
                }
                loadingDialog.show(msg);
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                hideLoading();
            }
        }
    }

    /**
     * 设置空页面View类型
     * @param imageRes 图片资源文件ID，设置R.drawable开头的ID
     */
    public void setEmptyImage(int imageRes) {
        // The empty view is read lazily from the window. If LayoutEmptyView.fromWindow gives null,
        // the call does nothing. Setting an image or text also makes the view visible.
        if (emptyView == null) {
            initEmptyView();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyViewImage(imageRes);
        }
    }

    /**
     *设置空页面文本
     * @param textRes 文本 设置R.string开头的ID
     */
    public void setEmptyText(int textRes) {
        if (emptyView == null) {
            initEmptyView();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyViewTxt(textRes);
        }
    }

    /**
     * 设置空页面View显隐性
     * @param isVisible 设置true 显示View
     *                  设置 false 隐藏View
     */
    public void setEmptyVisible(boolean isVisible) {
        if (emptyView == null) {
            initEmptyView();
        }
        if (emptyView != null) {
            if (isVisible) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void applyDefaultStatusBar() {
        // Passes 0 for both colors. resetStatusBarTask reaches this through resetStatusBar.
        applyStatusBar(0, 0);
    }

    public void applyStatusBar(@ColorRes int iconBarColor, int statusBarColor) {
        applyStatusBarAsync(iconBarColor, statusBarColor, false);
    }

    private void applyStatusBarNow(int iconBarColor, int statusBarColor, boolean covered) {
        // Must run on the UI thread, which applyStatusBarAsync ensures. The helper is bound to
        // this window on first use and receives the current support action bar on every call.
        if (statusBarHelper == null) {
            statusBarHelper = new StatusBarHelper(getWindow());
        }
        statusBarHelper.apply(getSupportActionBar(), iconBarColor, statusBarColor, covered);
    }

    public void applyStatusBarAsync(@ColorRes int iconBarColor, int statusBarColor, boolean covered) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(() -> applyStatusBarNow(iconBarColor, statusBarColor, covered));
    }

    public void goBack() {
        // Pops only when more than one entry is stacked. With a count of 1 the activity finishes
        // instead of leaving an empty container; with a count of 2 one entry is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void initEmptyView() {
        // Replaces emptyView on each call; setEmptyClickListener calls this every time.
        emptyView = LayoutEmptyView.fromWindow(getWindow());
    }

    /**
     * 根据主题的colorPrimaryDark设置状态栏颜色与文字模式，并设置返回图标
     */
    public final void applyStatusBarStyle() {
        // Below API 23 the status bar icons cannot be switched to dark, so the bar is simply made
        // black.
        if (Build.VERSION.SDK_INT < 23) {
            StatusBarColors.setStatusBarColorRes(this, getWindow(), android.R.color.black);
        } else {
            int statusBarColor = 0;
            try {
                // Reads colorPrimaryDark from the theme. On a missing attribute or any failure,
                // the color stays 0.
                TypedArray a = this.obtainStyledAttributes(new int[] { android.R.attr.colorPrimaryDark });
                statusBarColor = a.getColor(0, 0);
                a.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The status bar color resource is applied only when the theme color differs from the
            // primary color resource. Dark icons are still chosen from the theme color read above.
            if (statusBarColor != ContextCompat.getColor(this, ColorIds.primaryColor)) {
                StatusBarColors.setStatusBarColorRes(this, getWindow(), ColorIds.statusBarColor);
            }
            StatusBarUtils.setStatusBarDarkMode(getWindow(), StatusBarUtils.isLightColor(statusBarColor));
        }
        if (null != getSupportActionBar()) {
            getSupportActionBar().setHomeAsUpIndicator(DrawableTints.getTintedDrawableById(this, getDefaultIconRes(), getThemeColor()));
        }
    }


    public void setupWindowFlags() {
        if (isNotchSupported()) {
            // Full screen is requested only when isNotchSupported is true. Display into the notch
            // is requested in every case.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        notchHelper.setDisplayInNotch(this);
    }

    public boolean hasActionBar() {
        return false;
    }

    public boolean isNotchSupported() {
        // True only on API 21 or later and while isImmersiveEnabled returns true, which it does
        // unless a subclass overrides it.
        boolean imex = isImmersiveEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (imex) {
            return true;
        }
        return false;
    }

    public boolean isImmersiveEnabled() {
        return true;
    }

    public boolean isFeatureEnabled() {
        return ConfigService.getInstance().getToolsModule().isAllFuncFree();
    }

    public boolean isCoreEnabled() {
        return CoreService.getInstance().getLoginModule().isEnabled();
    }

    /**
     * 默认状态栏颜色
     * @return Android M 以下若为浅色则返回黑色
     */
    public int getDefaultStatusBarColor() {
        int colorId = ContextCompat.getColor(this, ColorIds.defaultStatusBarColor);
        // On API levels below 23, a light default color is replaced by black, since dark status
        // bar icons are unavailable there.
        if (Build.VERSION.SDK_INT < 23 && StatusBarUtils.isLightColor(colorId)) {
            return ContextCompat.getColor(this, android.R.color.black);
        }
        return colorId;
    }

    /**
     * 设置默认Icon返回图标
     */
    public int getDefaultIconRes() {
        return DrawableIds.defaultIconRes;
    }

    /**
     * 当isImmersiveEnabled 为true时可控制颜色
     * @return 颜色 默认为{@link #getDefaultStatusBarColor()}.
     */
    public @ColorInt
    int getStatusBarColor() {
        return getDefaultStatusBarColor();
    }

    public void showEmptyContent() {
        setEmptyImage(DrawableIds.emptyContentIcon);
        setEmptyText(StringRes2.emptyContentText);
        setEmptyVisible(true);
    }

    public void showEmptyFailure() {
        setEmptyImage(DrawableIds.emptyFailureIcon);
        setEmptyText(StringRes2.emptyFailureText);
        setEmptyVisible(true);
    }

    public void showEmpty(int vectorDrawableId, int stringId){
        setEmptyImage(vectorDrawableId);
        setEmptyText(stringId);
        setEmptyVisible(true);
    }

    /**
     * 如果View存在，则将其可视性设为VISIBLE或者GONE
     * @param viewId view id
     * @param visibility View.VISIBLE或者 View.GONE、View.INVISIBLE
     * @param animResourceId 可为 0， 旧可视性与要设置的visibility不一致时，才起动画
     */
    public void setViewVisibility2(int viewId, int visibility, int animResourceId) {
        // Missing views are ignored, and any running animation is cleared first. The animation is
        // attached only when animResourceId is positive and the visibility actually changes. GONE
        // to VISIBLE with an animation animates; VISIBLE to VISIBLE does not.
        View view = findViewById(viewId);
        if (null != view) {
            view.clearAnimation();
            if (animResourceId > 0 && view.getVisibility() != visibility) {
                view.setAnimation(AnimationUtils.loadAnimation(this, animResourceId));
            }
            view.setVisibility(visibility);
        }
    }

    public void setViewVisible(int viewId, boolean isVisible) {
        setViewVisibility2(viewId, isVisible ? View.VISIBLE : View.GONE, 0);
    }

    public void setupToolbar(Toolbar toolbar, boolean hideTitle) {
        setupToolbarWithFlags(toolbar, hideTitle, false);
    }

    public void setupToolbarWithFlags(Toolbar toolbar, boolean hideTitle, boolean hideHomeButton) {
        // hideTitle can only turn the title off; false leaves the action bar's current setting.
        // The home icon is tinted with the theme color.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(DrawableTints.getTintedDrawableById(this, getDefaultIconRes(), getThemeColor()));
            actionBar.setDisplayHomeAsUpEnabled(!hideHomeButton);
            actionBar.setDisplayShowHomeEnabled(!hideHomeButton);
            if (hideTitle) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * 设置空页面点击事件
     * @param l view
     */
    public void setEmptyClickListener(View.OnClickListener l) {
        // Re-reads the empty view from the window on every call before setting the listener.
        initEmptyView();
        if (emptyView != null) {
            emptyView.setBtnClickListener(l);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // On API 17 and later the base context is wrapped with the saved language. AppCore is
        // started after every attach, for every activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.attachBaseContext(LanguageUtil.applyCurrentLanguage(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
        AppCore.getInstance().start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Notch info is requested once the window is attached and is handled in onNotchDetected.
        notchHelper.getNotchInfo(this, notchInfo -> onNotchDetected(notchInfo));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A transparent status bar is applied only when immersive mode is off. Window flags are
        // set before super.onCreate.
        if (!isImmersiveEnabled()) {
            StatusBarUtils.setTransparentStatusBar(getWindow());
        }
        setupWindowFlags();
        super.onCreate(savedInstanceState);
        //addActivity
        ActivityStack.getInstance().pushActivity(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The first getPresenter call here may create the presenter and add pending delegates
        // before attach receives the saved state.
        getPresenter().attach(this, savedInstanceState);
        LanguageUtil.applyCurrentLanguage(this);
        applyStatusBarStyle();
        alive = true;
        // Created here but registered only in onResume.
        notifyEvent = new NotifyEvent(this);
    }

    /**
     * @return false then presenter will not be released here
     */
    public boolean shouldReleasePresenter() {
        // Subclasses returning false keep the presenter alive past onDestroy. onPause is still
        // forwarded to it.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        alive = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        //removeActivity
        ActivityStack.getInstance().removeActivity(this);
        // The presenter receives onPause again before it may be released, and the status code
        // cache is saved before listeners are removed.
        getPresenter().onPause();
        StatusCodeEvent.saveCache();
        if (shouldReleasePresenter()) {
            getPresenter().onDestroy();
        }
        unregisterEventBus();
    }

    @Override
    public void onPause() {
        // Every pause saves the status code and exception caches and unregisters notifyEvent. The
        // isRegistered check avoids unregistering twice.
        super.onPause();
        getPresenter().onPause();
        StatusCodeEvent.saveCache();
        ExceptionErrorEvent.saveCache();
        if (null != notifyEvent) {
            if (EventBus.getDefault().isRegistered(notifyEvent)) {
                EventBus.getDefault().unregister(notifyEvent);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getPresenter().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        // The permission handler sees the result before the framework's default handling.
        PermissionResultHandler.handle(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onCreate2 runs after onCreate and onStart have completed.
        getPresenter().onCreate2(savedInstanceState);
    }

    @Override public void onResume() {
        // Every step runs inside one try. An exception is printed and the remaining steps of this
        // resume are skipped.
        try {
            super.onResume();
            alive = true;
            MessageUtils.setContext(this);
            getPresenter().onResume();
            applyImmersiveStatusBar();
            if (null != notifyEvent) {
                if (!EventBus.getDefault().isRegistered(notifyEvent)) {
                    EventBus.getDefault().register(notifyEvent);
                }
            }
            ConfigUtil wrapper = ConfigMng.getInstance();
            // is_active is false after onStop found no running activity, or before it was ever
            // set. This branch then records the start time, sends launch events only when no ad is
            // available, initialises ads and sets the flag. Reopening from the background passes
            // false to onActiveChanged; moving between activities passes true.
            boolean stats = wrapper.getBoolean("is_active", false);
            if (!stats) {
                // App从后台切换到前台
                UsingTimeEvent.saveStartTime();
                if (!AdManager.isAdAvailable(this)) {
                    LaunchEvent.onEvent("auto");
                    InteractLaunchEvent.onEvent("auto");
                }
                AdManager.initAd(this);
                wrapper.putBoolean2("is_active", true);
                wrapper.apply();
            }
            // Ads are loaded on every resume, not only on a return to the foreground.
            AdManager.loadAd(this);
            onActiveChanged(stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the is_active value read before this resume updated it.
     */
    public void onActiveChanged(boolean isActive) {

    }

    /**
     * App切换全屏与非全屏状态时调用
     */
    public void applyImmersiveStatusBar() {
        // Runs only while isImmersiveEnabled is true. Subclasses change the color through
        // getStatusBarColor.
        if (isImmersiveEnabled()) {
            StatusBarColors.setStatusBarColor(this, getWindow(), getStatusBarColor());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // App从前台切换到后台
        if (!ActivityStack.getInstance().hasRunningActivity()) {
            // Both preference writes are committed by the single apply below.
            ConfigUtil wrapper = ConfigMng.getInstance();
            wrapper.putBoolean2("is_active", false);
            boolean isCompleteNewUser = ConfigMng.getInstance().getBoolean("key_is_complete_new_user", false);
            // The background count grows only when key_is_complete_new_user is set; a stored 3
            // becomes 4.
            if (isCompleteNewUser) {
                wrapper.putInt2("key_to_background_count",
                    wrapper.getInt("key_to_background_count", 0) + 1);
            }
            wrapper.apply();
            // Usage, status code, launch, crash and push events are sent and analytics is flushed
            // each time the app goes to the background.
            UsingTimeEvent.onEvent();
            StatusCodeEvent.onEvent();
            LaunchEvent.onEvent("auto");
            CrashEvent.onEvent();
            AnalyticsAgent.getInstance().flush();
            PushOpenEvent.onEvent();
        }
    }

    /**
     * Locks on the activity and checks again, so two threads cannot both create the presenter. A
     * null from createPresenter falls back to a LifecycleDelegate. A pending entry that is the
     * presenter itself is skipped, and the list is then dropped. The result is an unchecked cast
     * to T.
     */
    public final T getPresenter() {
        // Lazily creates the presenter once and attaches presenters added before it existed.
        if (presenter == null) {
            synchronized (this) {
                if (presenter == null) {
                    presenter = createPresenter();
                    if (presenter == null) {
                        presenter = new LifecycleDelegate();
                    }
                    if (pendingPresenters != null) {
                        for (LifecycleListener pendingPresenter : pendingPresenters) {
                            if (pendingPresenter != presenter) {
                                presenter.addDelegate(pendingPresenter);
                            }
                        }
                        pendingPresenters = null;//once clear
                    }
                }
            }
        }
        return (T) presenter;
    }

    /**
     * 子类可重写这个方法提供Presenter.
     */
    public T createPresenter() {
        // Returning null, as here, makes getPresenter use a LifecycleDelegate.
        return null;
    }

    @Override
    public void finish() {
        // The activity leaves ActivityStack before super.finish. The presenter releases resources
        // afterwards, and onDestroy unregisters listeners once more.
        ActivityStack.getInstance().removeActivity(this);
        super.finish();
        getPresenter().releaseResources();
        unregisterEventBus();
    }

    public final void unregisterEventBus() {
        // Removes this activity's PermissionManager listeners; called from both finish and
        // onDestroy.
        PermissionManager.getInstance().unregisterListeners(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, and returning true marks it handled.
        onBackPressed();
        return true;
    }

    @ColorInt
    public int getThemeColor(){
      // Reads the theme attribute StyleIds.secondId and falls back to the defaultThemeColor
      // resource.
      return ShareUtils.getThemeColorOrDefault(BaseActivity.this, StyleIds.secondId, this.getResources().getColor(ColorIds.defaultThemeColor));
    }

    @Override public void onTokenInvalid(String message) {
        // SessionCleaner is created once and reused; clearSession receives this activity and the
        // message.
        if (errorReporter == null) {
            errorReporter = new SessionCleaner();
        }
        errorReporter.clearSession(this, message);
    }

    @Override public void onNetChanged() {

    }

    public String getFormattedString(int resId) {
        // Formats with hourFormat set to true.
        return getFormattedStringWithFlag(resId, true);
    }

    public final String getFormattedStringWithFlag(int resId, boolean
        hourFormat) {
        // The third TimeFormatter argument is always true here.
        return TimeFormatter.format(resId, hourFormat, true);
    }

    /**
     * Empty hook for subclasses.
     */
    public void clickView(View view) {
    }
}
