/*
 * Builds the background category pages for a pager, creating one BackGroundItemFragment per
 * ISortApi entry and giving it the timeline handler. It also sets how wide the first two pages are
 * relative to the screen. The category string, set in the constructor, in createFragment or
 * through setCategory, decides whether page 1 is doubled.
 */
package com.cylerix.function.canvas.background.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.function.canvas.background.BackGroundItemFragment;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.player.callback.TimelineCallback;
import app.editor.log.DisplayUtil;

public class BackGroundPageAdapter extends EditBaseDataPageAdapter {

    public String category;

    public BackGroundPageAdapter(FragmentManager fm, ArrayList<ISortApi> result, String typeName, String category, int isShowLottie, TimelineCallback handler) {
        super(fm, result, typeName, category, isShowLottie, handler);
        this.category = category;
    }

    @Override
    public BaseFragment createFragment(ArrayList<ISortApi> result, String typeName, String categoryId, int categoryApi, TimelineCallback handler, int position) {
        // The field is overwritten with the id of the latest page created, so getPageWidth uses
        // that value.
        category = categoryId;
        BackGroundItemFragment fragment = BackGroundItemFragment.newInstance(category, result.get(position), position, categoryApi);
        fragment.setHandler(handler);
        return fragment;
    }

    @Override
    public float getPageWidth(int position) {
        // Page widths are fractions of the screen width. If computeItemWidth returned 216 on a
        // 1080 px screen, page 0 would be 0.2. Page 1 would be 0.4 when the category is "-5" and
        // 0.2 otherwise. Later pages use the parent's width.
        switch (position) {
            case 0:
                return (BackGroundDataAdapter.computeItemWidth() * 1f) / (float)DisplayUtil.getScreenWidth();
            case 1:
                if(category.equals(String.valueOf(-5))){
                    return (BackGroundDataAdapter.computeItemWidth() * 2f) / (float)DisplayUtil.getScreenWidth();
                }else{
                    return (BackGroundDataAdapter.computeItemWidth() * 1f) / (float)DisplayUtil.getScreenWidth();
                }
            default:
                return super.getPageWidth(position);
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
