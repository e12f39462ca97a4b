/*
 * Builds one fragment per template up front in the constructor and serves them to a ViewPager from
 * the fragments list; only the size of the template list is used. Page 0 picks one of four styles
 * by firstPageType, page 1 shows the template page with secondPageType as its category id, and
 * every later page is a bare VolPayConsumeThreeFragment. getItem logs each request and returns the
 * prebuilt fragment.
 */
package com.cylerix.videoeditor.ui.pay.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.model.ISortApi;
import com.cylerix.videoeditor.ui.pay.subitem.VolPayConsumeFourFragment;
import com.cylerix.videoeditor.ui.pay.subitem.VolPayConsumeOneFragment;
import com.cylerix.videoeditor.ui.pay.subitem.VolPayConsumeTemplateOneFragment;
import com.cylerix.videoeditor.ui.pay.subitem.VolPayConsumeThreeFragment;
import com.cylerix.videoeditor.ui.pay.subitem.VolPayConsumeTwoFragment;

import java.util.ArrayList;

import app.editor.log.UiLogger;
import app.player.callback.RefreshCallback;

public class PayConsumeMainPageAdapter extends FragmentStatePagerAdapter {

    public int firstPageType = 0;  //第一页使用的页面样式（0~3）
    public int secondPageType = 0; //第二页使用的模板页类型（0~2）

    public PayConsumeMainPageAdapter(FragmentManager fm, ArrayList<ISortApi> templates, int source, int firstPageType,
                                     int payFee, int secondPageType, RefreshCallback callBack) {
        super(fm);
        // Both types are assigned before the loop because createFragment reads them while the
        // fragments are being built.
        this.firstPageType = firstPageType;
        this.secondPageType = secondPageType;
        for (int i = 0; i < templates.size(); i++) {
            // Each fragment is built once here, and getItem later returns that same instance on
            // every request.
            BaseFragment fragment = createFragment(templates, source,  payFee, callBack, i);
            fragments.add(fragment);
        }
    }

    /**
     * payFee reaches a different setter depending on the page-0 style: setSourceType, setPageSize
     * or setDurationType.
     */
    public BaseFragment createFragment(ArrayList<ISortApi> templates, int source, int payFee, RefreshCallback callBack, int i) {
        if (i == 0) {
            if (firstPageType == 0) {
                VolPayConsumeOneFragment fragment = new VolPayConsumeOneFragment();
                fragment.setPayListener(callBack);
                fragment.setSourceType(payFee);
                return fragment;
            } else if (firstPageType == 1) {
                VolPayConsumeTwoFragment fragment = new VolPayConsumeTwoFragment();
                fragment.setListener(callBack);
                fragment.setPageSize(payFee);
                return fragment;
            } else if (firstPageType == 2) {
                VolPayConsumeThreeFragment fragment = new VolPayConsumeThreeFragment();
                fragment.setListener(callBack);
                fragment.setPageSize(payFee);
                return fragment;
            } else if (firstPageType == 3) {
                VolPayConsumeFourFragment fragment = new VolPayConsumeFourFragment();
                fragment.setListener(callBack);
                fragment.setDurationType(payFee);
                return fragment;
            }
        } else if (i == 1) {
            // Values 0 to 2 all produce the same fragment and differ only in the category id
            // passed to it.
            if (secondPageType == 0 || secondPageType == 1 || secondPageType == 2) {
                VolPayConsumeTemplateOneFragment fragment = new VolPayConsumeTemplateOneFragment();
                fragment.setCategoryId(secondPageType);
                fragment.setPayListener(callBack);
                return fragment;
            }
        } else {
            VolPayConsumeThreeFragment fragment = new VolPayConsumeThreeFragment();
            fragment.setListener(callBack);
            return fragment;
        }

        // Reached when firstPageType is outside 0 to 3 on page 0, or secondPageType is outside 0
        // to 2 on page 1; the null is still added to fragments.
        return null;

    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor loop fills it, even though it is declared below.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        UiLogger.logLink("Fragment getItem " + position);
        // The ViewPager asks only for positions below getCount, which is the number of templates
        // the adapter was built with.
        return fragments.get(position);
    }

}
