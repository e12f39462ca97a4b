/*
 * Pages fragments from two public fields that the caller must fill first: titles supplies the tab
 * labels, and fragments supplies the page at each index.
 */
package com.pelvovik.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentPagerAdapter {
    public String[] titles;
    public ArrayList<Fragment> fragments;

    protected MyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so fragments needs at least as many entries.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
