/*
 * Pager adapter that builds one tab fragment per tab when it is constructed and then hands out
 * those same instances. Position 0 gets a background fragment wired to the host's playback control
 * through `setEditorHost`; every other position gets a proportion fragment using the host as its
 * listener. The `dispatch*` methods forward events from the host to the fragment at a tab index. A
 * call does nothing when the tab is out of range or that fragment doesn't implement
 * `SeekCallback`.
 */
package com.cylerix.function.canvas.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.function.canvas.SubProportionFragment;
import com.cylerix.function.canvas.background.SubBackgroundNewFragment;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.editor.log.UiLogger;
import app.player.callback.PlaybackControl;
import app.player.callback.SeekCallback;

public class CanvasMainPageAdapter extends FragmentStatePagerAdapter {

    public ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * Only the tab count decides how many fragments exist; `currentIndex` and the tab contents
     * don't affect the result.
     */
    public CanvasMainPageAdapter(FragmentManager fm, ArrayList<ISortApi> mTabs, int currentIndex, PlaybackControl host) {
        super(fm);

        for (int i = 0; i < mTabs.size(); i++) {
            BaseFragment fragment = createFragment(mTabs, currentIndex, host, i);
            fragments.add(fragment);
        }
    }

    /**
     * Position 1 is the only background tab; any index past 1 falls back to a proportion fragment,
     * e.g. with 3 tabs: proportion, background, proportion.
     */
    public BaseFragment createFragment(ArrayList<ISortApi> mTabs, int currentIndex, PlaybackControl host, int i) {

        BaseFragment fragment;
        if (i == 0) {
            SubProportionFragment mSubProportionFragment = SubProportionFragment.newInstance();
            mSubProportionFragment.setListener(host);
            fragment = mSubProportionFragment;

        } else if (i == 1) {
            SubBackgroundNewFragment subBackgroundNewFragment = SubBackgroundNewFragment.newInstance();
            subBackgroundNewFragment.setEditorHost(host);
            fragment = subBackgroundNewFragment;
        } else {
            SubProportionFragment mSubProportionFragment = SubProportionFragment.newInstance();
            mSubProportionFragment.setListener(host);
            fragment = mSubProportionFragment;
        }

        return fragment;
    }


    /**
     * Returns null for a position at or beyond the size; callers check `tab >= 0` themselves
     * because a negative index would throw.
     */
    public BaseFragment getFragment(int position) {
        if (fragments != null && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    /**
     * Forwards as `onValueUpdated(position, value)`.
     */
    public void dispatchData(int tab, int position, Object EVENT_value) {
        if (tab >= 0 && tab < fragments.size()) {
            BaseFragment BaseFragment = getFragment(tab);
            if (BaseFragment instanceof SeekCallback) {
                ((SeekCallback) BaseFragment).onValueUpdated(position, EVENT_value);
            }
        }
    }

    /**
     * Forwards to `onItemRemoved`.
     */
    public void dispatchSelection(int tab, int position) {
        if (tab >= 0 && tab < fragments.size()) {
            BaseFragment BaseFragment = getFragment(tab);
            if (BaseFragment instanceof SeekCallback) {
                ((SeekCallback) BaseFragment).onItemRemoved(position);
            }
        }
    }

    /**
     * Forwards as `onStateChanged(position, state)`.
     */
    public void dispatchToggle(int tab, int position, boolean state) {
        if (tab >= 0 && tab < fragments.size()) {
            BaseFragment BaseFragment = getFragment(tab);
            if (BaseFragment instanceof SeekCallback) {
                ((SeekCallback) BaseFragment).onStateChanged(position, state);
            }
        }
    }

    /**
     * Forwards as `onIndexChanged(position)`.
     */
    public void dispatchValue(int tab, int position) {
        if (tab >= 0 && tab < fragments.size()) {
            BaseFragment BaseFragment = getFragment(tab);
            if (BaseFragment instanceof SeekCallback) {
                ((SeekCallback) BaseFragment).onIndexChanged(position);
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Returns the prebuilt instance instead of creating one, so the pager shows the same fragments
     * the dispatch methods reach.
     */
    @Override
    public Fragment getItem(int position) {
        UiLogger.logLink("Fragment getItem " + position);
        return fragments.get(position);
    }
}
