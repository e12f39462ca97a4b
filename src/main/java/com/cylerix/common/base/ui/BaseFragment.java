/*
 * Base class for fragments hosted by a BaseActivity. It forwards the fragment's lifecycle
 * callbacks to one presenter and to any extra LifecycleListener delegates, which are buffered
 * until that presenter is bound. It also manages an empty-state view found inside the root view, a
 * page LoadingView, and one-time popup tips that are added to the activity's decor view and
 * removed again on touch, hide or view destruction. Navigation helpers pass fragment transactions
 * on to the host BaseActivity. The isRunning flag is shared state: each lifecycle step sets it,
 * and the delayed tip step reads it.
 */
package com.cylerix.common.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cylerix.common.view.LayoutEmptyView;
import com.cylerix.core.api.core.module.recycler.IApiRecycler;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;

import app.ui.IdRes2;
import lib.app.base.ui.ImageRes2;
import app.ui.LayoutRes2;
import app.ui.StringRes2;
import app.ui.lifecycle.LifecycleDelegate;
import app.ui.lifecycle.LifecycleListener;
import app.ui.touch.TouchDispatcher;
import app.permission.NotchUtils;
import app.permission.ToastUtil;
import lib.app.base.widget.loading.LoadingView;
import app.share.ShareUtils;
import app.statusbar.StatusBarUtils;
import app.editor.log.UiLogger;
import lib.runtime.permission.PermissionResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * T is the presenter type returned by getSupportPresenter. TouchDispatcher lets the host pass
 * touches in, and each touch dismisses visible tips.
 */
public abstract class BaseFragment<T extends LifecycleListener> extends Fragment implements TouchDispatcher {
    /**
     * Set in onAttach by casting the context, so the host must be a BaseActivity.
     */
    public BaseActivity mActivity;
    /**
     * True from create, start, view creation, resume or being shown again. False after pause,
     * hide, view destruction or destroy. addPopTipView reads it after its delay.
     */
    public boolean isRunning;
    /**
     * Created lazily by showPageLoading and bound to the root of the current view. It is dropped
     * in onDestroyView so a new view gets a new one.
     */
    private LoadingView mLoadingView;
    /**
     * Null until onViewCreated. findViewById and $ dereference it without a check.
     */
    public View mRoot;
    /**
     * Cached result of looking up IdRes2.layout_empty_view in mRoot. It stays null if the layout
     * has no such view.
     */
    private LayoutEmptyView mEmptyView;
    /**
     * Object.toString value taken at construction, so it differs for each instance.
     */
    public String TAG = toString();
    /**
     * Tip views keyed by their string resource id, so each tip text is inflated at most once until
     * removePopTips clears the map.
     */
    private HashMap<Integer, View> mPopTipList = new HashMap<>();
    /**
     * Bound on the first getSupportPresenter call, either from bindPresenter or from the default
     * LifecycleDelegate.
     */
    private LifecycleListener mPresenter;
    /**
     * Holds listeners added before mPresenter exists. getSupportPresenter turns them into
     * delegates and then sets this to null.
     */
    private List<LifecycleListener> mPresenters;

    /**
     * Queries the shared login module on each call; nothing is cached here.
     */
    public boolean isLogin() {
        return CoreService.getInstance().getLoginModule().isLoggedIn();
    }

    public boolean isGuestLogin() {
        return CoreService.getInstance().getLoginModule().isNewAccount();
    }

    public boolean isFreeUse() {
        return ConfigService.getInstance().getToolsModule().isAllFuncFree();
    }

    /**
     * Removal is posted to the root view's queue, so it runs after the current main-thread work.
     * If no view was ever created, nothing is posted.
     */
    private void hideOkTips() {
        View view = this.mRoot;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment.this.removePopTips();
                }
            });
        }
    }

    /**
     * Subclasses override this to supply their presenter. Returning null makes getSupportPresenter
     * fall back to a LifecycleDelegate.
     */
    public T bindPresenter() {
        return null;
    }

    private void checkTips(@NonNull View view) {
    }

    /**
     * The cast throws ClassCastException if the fragment is attached to an activity that is not a
     * BaseActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.isRunning = true;
        FragmentActivity activity = getActivity();
        // This is the first lifecycle step that binds the presenter. Binding also moves any
        // listeners added earlier into it as delegates.
        getSupportPresenter().attach(activity, bundle);
        if (this.mPresenters != null) {
            for (LifecycleListener lifecycleListener : this.mPresenters) {
                lifecycleListener.attach(activity, bundle);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.isRunning = true;
    }

    /**
     * Runs after onViewCreated. The presenter receives it as onCreate2, so presenter work that
     * needs views can happen here.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle bundle) {
        super.onViewStateRestored(bundle);
        getSupportPresenter().onCreate2(bundle);
        if (this.mPresenters != null) {
            for (LifecycleListener lifecycleListener : this.mPresenters) {
                lifecycleListener.onCreate2(bundle);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.isRunning = true;
        // Stores the root so the empty view, loading view, findViewById and $ can use it.
        setRootView(view);
        checkTips(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isRunning = true;
        getSupportPresenter().onResume();
        if (this.mPresenters != null) {
            for (LifecycleListener lifecycleListener : this.mPresenters) {
                lifecycleListener.onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        getSupportPresenter().onSaveInstanceState(bundle);
        if (this.mPresenters != null) {
            for (LifecycleListener lifecycleListener : this.mPresenters) {
                lifecycleListener.onSaveInstanceState(bundle);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isRunning = false;
        getSupportPresenter().onPause();
        if (this.mPresenters != null) {
            for (LifecycleListener lifecycleListener : this.mPresenters) {
                lifecycleListener.onPause();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.isRunning = false;
        // The tip views belong to the activity's decor view, not to this fragment's view, so they
        // must be removed explicitly.
        hideOkTips();
        // Both views belong to the destroyed view hierarchy. Clearing them forces a fresh lookup
        // or creation against the next root.
        this.mEmptyView = null;
        this.mLoadingView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isRunning = false;
        getSupportPresenter().onDestroy();
        // Hides this fragment's page loading view and asks the activity to hide its loading
        // dialog, so no indicator outlives the fragment.
        showWaitDlgDefault(false);
        if (this.mPresenters != null) {
            for (LifecycleListener lifecycleListener : this.mPresenters) {
                lifecycleListener.onDestroy();
            }
            this.mPresenters.clear();
        }
    }

    /**
     * Uses double-checked locking on this instance, so bindPresenter runs at most once. Buffered
     * listeners are added in insertion order, and then the buffer is discarded.
     */
    public final T getSupportPresenter() {
        if (this.mPresenter == null) {
            synchronized (this) {
                if (this.mPresenter == null) {
                    this.mPresenter = bindPresenter();
                    // Fall back to a default presenter when the subclass binds none
                    if (this.mPresenter == null) {
                        this.mPresenter = new LifecycleDelegate();
                    }
                }
                if (this.mPresenters != null) {
                    for (LifecycleListener lifecycleListener : this.mPresenters) {
                        this.mPresenter.addDelegate(lifecycleListener);
                    }
                    this.mPresenters = null;
                }
            }
        }
        // Because of erasure this cast is unchecked. If bindPresenter returns null and T is not a
        // LifecycleDelegate, callers storing the result as T get a ClassCastException.
        return (T) this.mPresenter;
    }

    /**
     * After binding, the listener goes straight to the presenter. Before binding, it waits in a
     * small list; duplicates are not filtered.
     */
    public void addPresenter(LifecycleListener lifecycleListener) {
        if (this.mPresenter != null) {
            this.mPresenter.addDelegate(lifecycleListener);
            return;
        }
        if (this.mPresenters == null) {
            this.mPresenters = new ArrayList<>(3);
        }
        this.mPresenters.add(lifecycleListener);
    }

    /**
     * Removes the listener from wherever it currently lives: the bound presenter or the
     * pre-binding buffer.
     */
    public void removePresenter(LifecycleListener lifecycleListener) {
        if (this.mPresenter != null) {
            this.mPresenter.removeDelegate(lifecycleListener);
        } else if (this.mPresenters != null) {
            this.mPresenters.remove(lifecycleListener);
        }
    }

    public void recycle() {
    }

    public void switchScene() {
    }

    public void onToast(@StringRes int resId) {
        ToastUtil.showResId(resId);
    }

    public void onToast(String message) {
        ToastUtil.showText(message);
    }

    public void onToast(String message, int gravity) {
        ToastUtil.showTextWithOptions(message, 0, gravity);
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE. With no root, or no empty view in the layout, the
     * call does nothing.
     */
    public void setEmptyViewShow(boolean show) {
        initEmptyView();
        if (this.mEmptyView != null) {
            if (show) {
                this.mEmptyView.setVisibility(0);
            } else {
                this.mEmptyView.setVisibility(8);
            }
        }
    }

    /**
     * This setter and those below first make the empty view visible, then configure it.
     */
    public void setEmptyImage(int imageRes) {
        initEmptyView();
        if (this.mEmptyView != null) {
            this.mEmptyView.setVisibility(0);
            this.mEmptyView.setEmptyViewImage(imageRes);
        }
    }

    /**
     * Unlike the other setters, this leaves the empty view's own visibility unchanged.
     */
    public void setEmptyImageViewShow(boolean show) {
        initEmptyView();
        if (this.mEmptyView != null) {
            this.mEmptyView.setEmptyViewImageShow(show);
        }
    }

    public void setEmptyTxt(int textRes) {
        initEmptyView();
        if (this.mEmptyView != null) {
            this.mEmptyView.setVisibility(0);
            this.mEmptyView.setEmptyViewTxt(textRes);
        }
    }

    public void setEmptyTxtColor(int color) {
        initEmptyView();
        if (this.mEmptyView != null) {
            this.mEmptyView.setVisibility(0);
            this.mEmptyView.setEmptyViewTxtColor(color);
        }
    }

    public void setEmptyTxt(String tip) {
        initEmptyView();
        if (this.mEmptyView != null) {
            this.mEmptyView.setVisibility(0);
            this.mEmptyView.setEmptyViewTxt(tip);
        }
    }

    public void setEmptyBtn(@StringRes int textRes, @StringRes int buttonTextRes, View.OnClickListener onClickListener) {
        initEmptyView();
        if (this.mEmptyView != null) {
            this.mEmptyView.setVisibility(0);
            this.mEmptyView.setBtnStatus(textRes, buttonTextRes, onClickListener);
        }
    }

    /**
     * This does not trigger the lookup, so it reports false until some setter has found the empty
     * view.
     */
    public boolean isShowEmptyView() {
        return this.mEmptyView != null && this.mEmptyView.getVisibility() == 0;
    }

    public void setEmptyNoData() {
        initEmptyView();
        if (this.mEmptyView != null) {
            this.mEmptyView.setVisibility(0);
            this.mEmptyView.setEmptyNoData();
        }
    }

    public void setNetError() {
        initEmptyView();
        if (this.mEmptyView != null) {
            this.mEmptyView.setVisibility(0);
            this.mEmptyView.setNetError();
        }
    }

    /**
     * This also leaves the empty view's visibility unchanged.
     */
    public void setFullScreen() {
        initEmptyView();
        if (this.mEmptyView != null) {
            this.mEmptyView.setFullScrean();
        }
    }

    public void showEmptyView() {
        setEmptyImage(ImageRes2.ic_empty);
        setEmptyTxt(StringRes2.empty_data);
        setEmptyViewShow(true);
    }

    public void showEmptyViewCst(int imageRes, int textRes) {
        setEmptyImage(imageRes);
        setEmptyTxt(textRes);
        setEmptyViewShow(true);
    }

    public void showEmptyRefreshBtn(View.OnClickListener onClickListener) {
        initEmptyView();
        if (this.mEmptyView != null) {
            this.mEmptyView.setBtnClickListener(onClickListener);
        }
    }

    /**
     * Only passes the flag on to the presenter's setVisibleToUser, binding the presenter first if
     * needed.
     */
    public void setUnbindJNIOnPause(boolean visibleToUser) {
        getSupportPresenter().setVisibleToUser(visibleToUser);
    }

    /** Returns true when there is no root view to look the empty view up in. */
    private boolean initEmptyView() {
        if (this.mRoot == null) {
            return true;
        }
        // A successful lookup is cached. A null result is retried on the next call.
        if (this.mEmptyView == null) {
            this.mEmptyView = (LayoutEmptyView) this.mRoot.findViewById(IdRes2.layout_empty_view);
        }
        return false;
    }

    private void setRootView(View view) {
        this.mRoot = view;
    }

    /**
     * Throws NullPointerException before onViewCreated, because mRoot is still null.
     */
    public View findViewById(int id) {
        return this.mRoot.findViewById(id);
    }

    /**
     * The result is cast to whatever type the caller expects, so a wrong id or type fails at the
     * call site.
     */
    public <T extends View> T $(int id) {
        return (T) this.mRoot.findViewById(id);
    }

    /**
     * Side effect: this replaces mRoot with the given view. With a null view it returns a new,
     * detached LayoutEmptyView built on getSafeActivity(). Otherwise it returns the cached view,
     * which may be null.
     */
    public LayoutEmptyView getEmptyView(View view) {
        setRootView(view);
        if (initEmptyView()) {
            return new LayoutEmptyView(getSafeActivity());
        }
        return this.mEmptyView;
    }

    public LayoutEmptyView getEmptyView() {
        return getEmptyView(this.mRoot);
    }

    public void setViewVisibility(int id, boolean visible) {
        // Passing 0 as the animation resource means no animation.
        setViewVisibility(id, visible ? View.VISIBLE : View.GONE, 0);
    }

    /**
     * Any running animation is cleared first. A new one loads only when animRes is positive and
     * the visibility actually changes. Example: a GONE view asked to become VISIBLE animates,
     * while a view that is already VISIBLE is set again with no animation.
     */
    public void setViewVisibility(int id, int visibility, int animRes) {
        View view = $(id);
        if (view != null) {
            view.clearAnimation();
            if (animRes > 0 && view.getVisibility() != visibility) {
                view.setAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
            }
            view.setVisibility(visibility);
        }
    }

    public int getTipTextID() {
        return StringRes2.default_tip;
    }

    public int getMarginBottom() {
        return 0;
    }

    public int onBackPressed() {
        return 0;
    }

    /**
     * Removes every cached tip from the decor view and empties the cache, so the next
     * checkTipsShow inflates again. Failures such as a detached fragment with no activity are
     * caught and printed.
     */
    private void removePopTips() {
        try {
            if (this.mPopTipList == null) {
                return;
            }
            for (View view : this.mPopTipList.values()) {
                FrameLayout frameLayout = (FrameLayout) getActivity().getWindow().getDecorView();
                try {
                    frameLayout.removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.mPopTipList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the fragment is not attached or the host is finishing. Callers must check
     * it before use.
     */
    public BaseActivity getSafeActivity() {
        if (this.mActivity == null || this.mActivity.isFinishing()) {
            return null;
        }
        return this.mActivity;
    }

    /**
     * This method and the navigation helpers after it call getSafeActivity() without a null check,
     * so they must only run while the host is alive and not finishing.
     */
    public void addFragment(BaseFragment baseFragment, @IdRes int containerId) {
        ShareUtils.requireNonNullValue(baseFragment);
        getSafeActivity().addFragment(baseFragment, containerId);
    }

    public void removeFragment(BaseFragment baseFragment) {
        ShareUtils.requireNonNullValue(baseFragment);
        getSafeActivity().removeFragment(baseFragment);
    }

    public void popFragment() {
        getSafeActivity().goBack();
    }

    public void replaceFragment(BaseFragment baseFragment, @IdRes int containerId) {
        ShareUtils.requireNonNullValue(baseFragment);
        getSafeActivity().replaceFragment(baseFragment, containerId);
    }

    public void showFragment(BaseFragment baseFragment) {
        ShareUtils.requireNonNullValue(baseFragment);
        getSafeActivity().showFragment(baseFragment);
    }

    /**
     * Unlike the other helpers, this one returns quietly when there is no usable activity.
     */
    public void hideFragment(BaseFragment baseFragment) {
        if (getSafeActivity() == null) {
            return;
        }
        ShareUtils.requireNonNullValue(baseFragment);
        getSafeActivity().hideFragment(baseFragment);
    }

    public void showNetworkView() {
        setEmptyImage(ImageRes2.ic_network_error);
        setEmptyTxt(StringRes2.network_error);
        setEmptyViewShow(true);
    }

    /**
     * Caps the value at 4. For example 7 gives 4, 3 gives 3, and values below 4 pass through
     * unchanged.
     */
    public int getMaxLimitSize(int size) {
        return size >= 4 ? 4 : size;
    }

    public void showWaitDlgDefault(boolean showLoading) {
        showWaitDlgDefault(showLoading, (String) null);
    }

    /**
     * Fragment.getString needs an attached context and throws IllegalStateException when the
     * fragment is detached.
     */
    public void showWaitDlgDefault(boolean showLoading, int msgRes) {
        showWaitDlgDefault(showLoading, getString(msgRes));
    }

    /**
     * Hiding also hides the page LoadingView. The activity's loading text is updated only if the
     * host is a BaseActivity.
     */
    public void showWaitDlgDefault(boolean showLoading, String msg) {
        FragmentActivity activity = getActivity();
        if (!showLoading) {
            hidePageLoading();
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingWithText(showLoading, msg);
        }
    }

    /**
     * Binds the presenter if it is not yet bound.
     */
    public IApiRecycler getSupportApiRecycler() {
        return getSupportPresenter().getApiRecycler();
    }

    /**
     * Logs every call. When no loading view exists for the current view, it only logs.
     */
    public void hidePageLoading() {
        UiLogger.logErrorNow("hidePageLoading");
        LoadingView loadingView = this.mLoadingView;
        if (loadingView == null) {
            UiLogger.logErrorNow("hidePageLoading null");
        } else {
            loadingView.hide();
        }
    }

    public void showPageLoading() {
        // Does nothing before a view exists. The LoadingView is created once per view, bound to the
        // root at that time.
        if (this.mRoot == null) {
            return;
        }
        if (this.mLoadingView == null) {
            this.mLoadingView = new LoadingView(this.mRoot);
        }
        this.mLoadingView.show();
    }

    /**
     * tipRes is the tip's string resource and also its cache key. offset is subtracted from the anchor
     * edge. flagKey names the preference flag, and a missing flag counts as not yet shown. anchorTop selects
     * the anchor's top edge instead of its bottom edge.
     */
    public void checkTipsShow(int tipRes, int offset, String flagKey, boolean anchorTop) {
        ConfigMng configMng = ConfigMng.getInstance();
        // addPopTipView writes false under flagKey, so every later call for that key returns here.
        if (!configMng.getBoolean(flagKey, true)) {
            return;
        }
        View view = this.mPopTipList.get(Integer.valueOf(tipRes));
        if (view == null) {
            // Inflated with no parent, so the view has no layout params until addPopTipView
            // supplies them.
            view = LayoutInflater.from(getContext()).inflate(LayoutRes2.layout_pop_tip, null);
            ((TextView) view.findViewById(IdRes2.tv_tip)).setText(tipRes);
            this.mPopTipList.put(Integer.valueOf(tipRes), view);
        }
        final View tipView = view;
        // The decor view is cast to FrameLayout so the tip can be overlaid on the whole window.
        final FrameLayout frameLayout = (FrameLayout) getActivity().getWindow().getDecorView();
        // The tip is attached 300 ms later. addPopTipView then checks the fragment's state again,
        // because it may have been hidden or paused in the meantime.
        frameLayout.postDelayed(new Runnable() {
            @Override
            public final void run() {
                BaseFragment.this.addPopTipView(flagKey, frameLayout, tipView, anchorTop, offset);
            }
        }, 300L);
    }

    /**
     * Stops if the fragment is hidden, being removed or not running, or if removePopTips emptied
     * the cache during the delay.
     */
    private void addPopTipView(String flagKey, FrameLayout frameLayout, View view, boolean anchorTop, int offset) {
        if (isHidden() || isRemoving() || !this.isRunning || this.mPopTipList.size() == 0) {
            return;
        }
        // The tip is shown only once per key
        ConfigMng.getInstance().putBoolean2(flagKey, false);
        // The flag is saved before the view is added, so the tip is not offered again even if
        // adding fails.
        ConfigMng.getInstance().apply();
        try {
            // Skips the add if this tip view is already a child of the decor view, so repeated
            // calls do not stack copies.
            if (frameLayout.indexOfChild(view) == -1) {
                View findViewById = getActivity().findViewById(IdRes2.tip_anchor);
                int height;
                if (findViewById != null) {
                    // The anchor's top and bottom are relative to its parent. With a bottom edge
                    // of 900 and offset = 100, the tip is 800 px tall. On notched screens the status
                    // bar height is added.
                    height = (anchorTop ? findViewById.getTop() : findViewById.getBottom()) - offset;
                    if (NotchUtils.hasNotch(getActivity())) {
                        height += StatusBarUtils.getStatusBarHeight(getContext());
                    }
                } else {
                    // With no anchor view in the activity, -1 (MATCH_PARENT) gives the tip the
                    // full height.
                    height = -1;
                }
                // The width is -1 (MATCH_PARENT), so the tip spans the window.
                frameLayout.addView(view, new FrameLayout.LayoutParams(-1, height));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any touch removes the visible tips. Returning false in every case lets the touch continue to
     * other handlers.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        hideOkTips();
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden the fragment counts as not running, so pending delayed tips are dropped and
        // shown tips are removed.
        if (hidden) {
            this.isRunning = false;
            hideOkTips();
            return;
        }
        this.isRunning = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The shared handler receives the result, with the activity, before the Fragment
        // superclass does.
        PermissionResultHandler.handle(getActivity(), requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
