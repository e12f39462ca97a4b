/*
 * Base fragment that keeps an attached flag in step with lifecycle callbacks, removes itself when
 * the host editor has no container, and shows a one-time tip overlay on the window's decor view.
 * onViewCreated calls checkOkTip, which inflates the tip and posts ShowOkTipsRunnable 500 ms later
 * when the view has an ivSure button and the config flag is still set. showTips leads to
 * showOkTips, which clears the flag and adds the overlay. Any dispatched touch, hiding or view
 * destruction removes the overlay, and $ looks views up under rootView.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cylerix.core.utils.ConfigMng;
import com.pelvovik.R;
import com.alvaza.base.lib.utils.DeviceUtils;

import lib.common.ui.base.touch.TouchEventHandler;
import lib.common.util.screen.StatusBarUtils;
import lib.editor.fragment.tips.ShowOkTipsRunnable;
import lib.editor.edit.EditActivityCallback;

public class BaseFragment extends Fragment implements TouchEventHandler {
    public View okTipView;
    public View rootView;
    public Context context;
    /**
     * Set true by onCreate, onCreateView, onStart and onResume and false by onPause, onStop, the
     * destroy callbacks and hiding; checkOkTip skips the tip while it is false.
     */
    public boolean attached = false;

    public BaseFragment() {
        toString();
        attached = false;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        attached = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 宿主已没有容器时移除自身
        if (context instanceof EditActivityCallback) {
            EditActivityCallback lastContext = (EditActivityCallback) context;
            if (lastContext.getContainer() == null) {
                removeSelf();
            }
        }
    }

    /**
     * commitAllowingStateLoss lets removal happen even after state is saved, such as during
     * onAttach; without an activity nothing happens.
     */
    public final void removeSelf() {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this).commitAllowingStateLoss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        attached = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        attached = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        attached = true;
        super.onResume();
    }

    /**
     * Any touch dismisses the tip; returning false leaves the event unconsumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideOkTips();
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkOkTip(view);
    }

    public final void checkOkTip(@NonNull View view) {
        if (!attached) {
            return;
        }

        if (view.findViewById(R.id.ivSure) == null) {
            return;
        }

        // The default is true, so the tip appears on first use; showOkTips writes false, which
        // limits it to one showing.
        boolean shown = ConfigMng.getInstance().getBoolean("key_is_show_ok_tip", true);
        if (!shown) {
            return;
        }
        // The inflated tip is reused until hideOkTips clears it.
        if (okTipView == null) {
            okTipView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_ok_tips, null);
            TextView tvTip = (TextView) okTipView.findViewById(R.id.tv_tip);
            tvTip.setText(getTipTextID());
        }
        final FrameLayout vRoot = (FrameLayout) getActivity().getWindow().getDecorView();

        vRoot.postDelayed(new ShowOkTipsRunnable(this, vRoot), 500);
    }

    public int getTipTextID() {
        return R.string.index_txt_tips10;
    }

    private void showOkTips(FrameLayout vRoot) {
        // The fragment may have been hidden or removed during the 500 ms delay.
        if (!isVisible() || isRemoving()) {
            return;
        }

        // The flag is saved before the view is added, so a failed addView still counts as shown.
        ConfigMng.getInstance().putBoolean("key_is_show_ok_tip", false);
        ConfigMng.getInstance().save();
        try {
            if (vRoot.indexOfChild(okTipView) == -1) {
                // Without rl_menu the height stays -1, which equals MATCH_PARENT. Otherwise it is
                // the menu's bottom minus getMarginBottom, plus the status bar height on notched
                // screens; bottom 1800, margin 0 and status bar 80 give 1880.
                int height = -1;
                View rlMenuParent = getActivity().findViewById(R.id.rl_menu);
                if (rlMenuParent != null) {
                    height = rlMenuParent.getBottom() - getMarginBottom();
                    if (DeviceUtils.hasNotchScreen(getActivity())) {
                        height += StatusBarUtils.getStatusBarHeight(getContext());
                    }
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        height);
                vRoot.addView(okTipView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clearing the reference makes the next checkOkTip inflate a fresh tip.
     */
    public final void hideOkTips() {
        if (okTipView != null) {
            FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
            try {
                decorView.removeView(okTipView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okTipView = null;
        }
    }

    @Override
    public void onStop() {
        attached = false;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        attached = false;
        hideOkTips();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        attached = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        attached = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            attached = false;
            hideOkTips();
        }
    }

    /**
     * Looks up under rootView, which subclasses must set; the result is cast to whatever type the
     * caller expects.
     */
    public <T extends View> T $(int id) {
        return rootView.findViewById(id);
    }

    /**
     * 设置Visibility
     */
    public void setViewVisibility(int id, int visibility, int animResId) {
        View targetView = $(id);
        if (targetView == null) {
            return;
        }
        targetView.clearAnimation();
        if (animResId > 0 && targetView.getVisibility() != visibility) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), animResId);
            targetView.setAnimation(animation);
        }
        targetView.setVisibility(visibility);
    }

    /**
     * 设置Visibility: VISIBLE 或 GONE
     */
    public void setViewVisible(int id, boolean visible) {
        setViewVisibility(id, visible ? View.VISIBLE : View.GONE, 0);
    }

    public void showTips(FrameLayout vRoot) {
        showOkTips(vRoot);
    }

    /**
     * Subclasses override this to shrink the tip overlay above the menu's bottom edge.
     */
    public int getMarginBottom() {
        return 0;
    }
}
