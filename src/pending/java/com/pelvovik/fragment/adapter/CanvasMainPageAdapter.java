/*
 * Builds one page fragment for each entry in datas when the adapter is made and hands them to a
 * ViewPager through FragmentStatePagerAdapter, so the list's size is the page count.
 * createFragment chooses the fragment type from the index alone. The dispatch methods send data,
 * actions, toggles and values from the host to the fragment at a page, but only when the index is
 * in range and that fragment implements CanvasPageApi; any other call is dropped without notice.
 * getItem returns the stored instance and never builds a new one.
 */
package com.pelvovik.fragment.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.fragment.background.SubBackgroundFragment;
import com.pelvovik.fragment.edit.SubProportionFragment;
import com.pelvovik.model.ISortApi;

import lib.common.util.LogUtil;
import lib.editor.canvas.CanvasCallback;
import lib.editor.canvas.CanvasPageApi;

import java.util.ArrayList;

public class CanvasMainPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Filled once in the constructor. getCount, getItem and every dispatch method read this same
     * list.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

    public CanvasMainPageAdapter(FragmentManager fm, ArrayList<ISortApi> datas,int openCanvas, CanvasCallback callBack) {
        super(fm);
        // Example: two entries give a proportion page at 0 and a background page at 1. A third
        // entry adds another proportion page at 2. Every fragment gets the same callback.
        int len = datas.size();
        for (int i = 0; i < len; i++) {
            BaseFragment fragment = createFragment(datas, openCanvas, callBack, i);
            fragments.add(fragment);
        }
    }

    // Page 0 shows the proportion page, page 1 the background page; any other index falls back to proportion.
    public BaseFragment createFragment(ArrayList<ISortApi> datas, int openCanvas, CanvasCallback callBack, int i) {
         if (i == 0){
            SubProportionFragment fragment=SubProportionFragment.newInstance();
            fragment.setCallback(callBack);
            return  fragment;
        }
        else if (i == 1){
            SubBackgroundFragment fragment= SubBackgroundFragment.newInstance();
            fragment.setCallback(callBack);
            return  fragment;
        }
         else {
            SubProportionFragment fragment=SubProportionFragment.newInstance();
            fragment.setCallback(callBack);
            return  fragment;
        }

    }
   /**
    * Only the upper bound is checked here. The dispatch methods check for a negative page before
    * calling.
    */
   public BaseFragment getFragment(int pos) {
        if (fragments != null && pos < fragments.size()) {
            return fragments.get(pos);
        }
        return null;
    }

    /**
     * The payload is forwarded untouched, and the page fragment reads it according to type.
     */
    public void dispatchData(int page, int type, Object data) {
        if (page >= 0 && page < fragments.size()) {
            BaseFragment fragment = getFragment(page);
            if (fragment instanceof CanvasPageApi) {
                ((CanvasPageApi) fragment).onData(type, data);
            }
        }
    }

    public void dispatchAction(int page, int action) {
        if (page >= 0 && page < fragments.size()) {
            BaseFragment fragment = getFragment(page);
            if (fragment instanceof CanvasPageApi) {
                ((CanvasPageApi) fragment).onAction(action);
            }
        }
    }

    public void dispatchToggle(int page, int type, boolean data) {
        if (page >= 0 && page < fragments.size()) {
            BaseFragment fragment = getFragment(page);
            if (fragment instanceof CanvasPageApi) {
                ((CanvasPageApi) fragment).onToggle(type, data);
            }
        }
    }

    public void dispatchValue(int page, int value) {
        if (page >= 0 && page < fragments.size()) {
            BaseFragment fragment = getFragment(page);
            if (fragment instanceof CanvasPageApi) {
                ((CanvasPageApi) fragment).onValue(value);
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(final int position) {
        // Logged at error level each time the pager asks for a page.
        LogUtil.e("Fragment getItem " + position);
        // Returns the prebuilt fragment. A position outside the list throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }
}
