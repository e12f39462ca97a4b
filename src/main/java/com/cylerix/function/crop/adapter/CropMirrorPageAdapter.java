/*
 * Builds every page fragment of a pager up front, one per entry of the given list, and hands them
 * to a FragmentStatePagerAdapter that serves them by index. The page type depends only on the
 * index: trim, crop-off, split, then crop from index 3 on, each wired to the same player callback.
 * Player events are routed through the adapter. A pause refreshes the first two pages, and
 * progress values and data actions go to one page by index. Only pages that implement
 * FrameCallback receive any of them.
 */
package com.cylerix.function.crop.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.function.crop.fragment.SubCorpOffFragment;
import com.cylerix.function.crop.fragment.SubCropFragment;
import com.cylerix.function.crop.fragment.SubSplitFragment;
import com.cylerix.function.crop.fragment.SubTrimFragment;
import com.cylerix.model.ISortApi;

import app.editor.log.UiLogger;
import app.player.callback.FrameCallback;
import app.player.callback.MediaPlayerCallback;

import java.util.ArrayList;

public class CropMirrorPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Filled once in the constructor; its size is the page count, and its order fixes which
     * fragment serves each pager index.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * The list's length sets the page count: five entries give pages 0 to 4, where pages 3 and 4
     * are both crop pages.
     */
    public CropMirrorPageAdapter(FragmentManager fm, ArrayList<ISortApi> sortApis, int selectedModel, MediaPlayerCallback listener) {
        super(fm);
        for (int i = 0; i < sortApis.size(); i++) {
            BaseFragment fragment = createFragment(sortApis, selectedModel, listener, i);
            fragments.add(fragment);
        }
    }

    /**
     * Each page type takes the callback through its own setter, and any index from 3 upward falls
     * to the crop page.
     */
    public BaseFragment createFragment(ArrayList<ISortApi> sortApis, int selectedModel, MediaPlayerCallback listener, int position) {
        BaseFragment fragment;
        if (0 == position) {
            SubTrimFragment fragment1 = SubTrimFragment.newInstance();
            fragment1.setPlayer(listener);
            fragment = fragment1;
        } else if (1 == position) {
            SubCorpOffFragment fragment1 = SubCorpOffFragment.newInstance();
            fragment1.setPresenter(listener);
            fragment = fragment1;
        } else if (2 == position) {
            SubSplitFragment fragment1 = SubSplitFragment.newInstance();
            fragment1.setListener(listener);
            fragment = fragment1;
        } else if (3 == position) {
            SubCropFragment fragment1 = SubCropFragment.newInstance();
            fragment1.setListener(listener);
            fragment = fragment1;
        } else {
            SubCropFragment fragment1 = SubCropFragment.newInstance();
            fragment1.setListener(listener);
            fragment = fragment1;
        }
        return fragment;
    }

    /**
     * Only the upper bound is checked, giving null past the end; onProgressChanged and refreshPage
     * check the lower bound before calling.
     */
    public BaseFragment getFragment(int position) {
        if (null != fragments && position < fragments.size()) {
            return fragments.get(position);
        }

        return null;
    }

    // 更新前两个fragment
    public void onPlayerPause() {
        // 没创建的不处理
        BaseFragment fragment1 = getFragment(0);
        BaseFragment fragment2 = getFragment(1);

        // getFragment gives null for a missing page and instanceof is false for null, so an absent
        // or non-FrameCallback page is skipped.
        if (fragment1 instanceof FrameCallback) {
            ((FrameCallback) fragment1).onFrameReady();
        }

        if (fragment2 instanceof FrameCallback) {
            ((FrameCallback) fragment2).onFrameReady();
        }

    }

    /**
     * Passes the value only to pages that are FrameCallback. Any other index or page type is
     * ignored.
     */
    public void onProgressChanged(int position, long value) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof FrameCallback) {
                ((FrameCallback) fragment).onTimeUpdated(value);
            }
        }
    }

    /**
     * Passes the action and its object only to pages that are FrameCallback. An index out of
     * range is ignored.
     */
    public void refreshPage(int position, int action, Object object) {
        UiLogger.logError("################## setPositionForItemObject :");
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof FrameCallback) {
                ((FrameCallback) fragment).onDataReady(action, object);
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Returns the instance built in the constructor, so a page the pager drops and asks for again
     * is the same object, not a new one.
     */
    @Override
    public Fragment getItem(int position) {

        UiLogger.logError("Fragment getItem " + position);

        return fragments.get(position);
    }
}
