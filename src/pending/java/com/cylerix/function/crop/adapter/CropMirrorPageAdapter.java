package com.cylerix.function.crop.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.fragment.edit.SubCorpOffFragment;
import com.pelvovik.fragment.edit.SubCropFragment;
import com.pelvovik.fragment.edit.SubSplitFragment;
import com.pelvovik.fragment.edit.SubTrimFragment;
import com.pelvovik.model.ISortApi;

import lib.common.log.Logger;
import lib.editor.edit.CropActionListener;
import lib.editor.edit.EditSubFragment;

import java.util.ArrayList;

/**
 * All pages are built up front in the constructor. getItem always returns those same instances.
 */
public class CropMirrorPageAdapter extends FragmentStatePagerAdapter {

    public ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * Builds one page per entry of sortApis. Only the number of entries decides how many pages
     * there are.
     */
    public CropMirrorPageAdapter(FragmentManager fm, ArrayList<ISortApi> sortApis, int selectedModel, CropActionListener listener) {
        super(fm);
        for (int i = 0; i < sortApis.size(); i++) {
            BaseFragment fragment = createFragment(sortApis, selectedModel, listener, i);
            fragments.add(fragment);
        }
    }

    public BaseFragment createFragment(ArrayList<ISortApi> sortApis, int selectedModel, CropActionListener listener, int position) {
        BaseFragment fragment;
        // The page kind is fixed by index: 0 trim, 1 SubCorpOffFragment, 2 split, and 3 or above
        // crop. Each kind takes the listener through its own setter.
        if (0 == position) {
            SubTrimFragment fragment1 = SubTrimFragment.newInstance();
            fragment1.setPlayer(listener);
            fragment = fragment1;
        } else if (1 == position) {
            SubCorpOffFragment fragment1 = SubCorpOffFragment.newInstance();
            fragment1.setListener(listener);
            fragment = fragment1;
        } else if (2 == position) {
            SubSplitFragment fragment1 = SubSplitFragment.newInstance();
            fragment1.setPlayerHost(listener);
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
     * Returns null for an index past the end.
     */
    public BaseFragment getFragment(int position) {
        if (null != fragments && position < fragments.size()) {
            return fragments.get(position);
        }

        return null;
    }

    // 更新前两个fragment
    public void refreshPrimaryFragments() {
        // 没创建的不处理
        BaseFragment fragment1 = getFragment(0);
        BaseFragment fragment2 = getFragment(1);

        if (fragment1 instanceof EditSubFragment) {
            ((EditSubFragment) fragment1).resetHand();
        }

        if (fragment2 instanceof EditSubFragment) {
            ((EditSubFragment) fragment2).resetHand();
        }

    }

    /**
     * Passes the value only to pages that are EditSubFragment. Any other index or page type is
     * ignored.
     */
    public void updateFragmentValue(int position, float value) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof EditSubFragment) {
                ((EditSubFragment) fragment).setCurrentPosition(value);
            }
        }
    }

    /**
     * Passes the action and its object only to pages that are EditSubFragment. An index out of
     * range is ignored.
     */
    public void updateFragmentItem(int position, int action, Object object) {
        Logger.e("################## setPositionForItemObject :");
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof EditSubFragment) {
                ((EditSubFragment) fragment).updateState(action, object);
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {

        Logger.e("Fragment getItem " + i);

        // Returns the prebuilt page, never a new one.
        return fragments.get(i);
    }
}
