/*
 * Builds the list of feature items for one variant of the item-editing screen and supplies that
 * variant's layout resource ids. initItemLists walks homeItemTypes in order and, for each type it
 * has a branch for, appends a HomeItemBean to homeItemBeans. Each bean gets that type, a fixed
 * drawable id, a localised name, and an icon type that follows one tools-module flag read once per
 * call. Types without a branch add nothing, so the output keeps the input order with those entries
 * dropped. findCachedViewById memoises view lookups in cachedViews, and itemClickHot only plays a
 * scale animation on the tapped view.
 */
package com.cylerix.videoeditor.ui.main.works;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.tools.ToolsModule;
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean;
import com.cylerix.videoeditor.ui.main.works.model.HomeItemIconType;
import com.cylerix.videoeditor.ui.main.works.model.HomeItemType;
import com.pelvovik.R;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * 调整页布局C
 */
public final class ItemEditCActivity extends ItemEditActivity {
    /**
     * Map from boxed view id to the View found for it, created on the first lookup. No method of
     * this class clears it, so an id stays bound to the first non-null View found.
     */
    public HashMap cachedViews;

    /**
     * Returns the cached View for id, or calls findViewById and caches the result. A null result
     * is stored too, but it reads back the same as a missing key, so the lookup is simply retried
     * on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.cachedViews.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Left empty, so this variant adds nothing to the views built by its layouts.
     */
    @Override
    public void setupCustomViews() {
    }

    /**
     * Appends one bean per recognised entry of homeItemTypes to homeItemBeans and never clears it,
     * so existing entries stay in front. For example, [speed, caption, speed] appends three beans:
     * speed, caption, speed. Duplicates are kept and an unmatched type is skipped without error.
     */
    @Override
    public void initItemLists(List<HomeItemBean> homeItemBeans, List<? extends HomeItemType> homeItemTypes) {
        // The config lookups run before the null check on homeItemTypes, so a null ConfigService
        // or ToolsModule fails first, even for an empty type list.
        ConfigService configService = ConfigService.getInstance();
        Intrinsics.checkNotNullExpressionValue(configService, "ConfigService.getInstance()");
        ToolsModule toolsModule = configService.getToolsModule();
        Intrinsics.checkNotNullExpressionValue(toolsModule, "ConfigService.getInstance().toolsModule");
        // Read once, so every bean built in one call gets the same icon type: PATH when true,
        // DRAWABLE when false.
        boolean iconFromPath = toolsModule.usePathIcons();
        // homeItemTypes is checked on entry. A null homeItemTypes fails before any item is built.
        Intrinsics.checkNotNull(homeItemTypes);
        // The chain compares by reference with ==, and each branch builds one bean with its own
        // drawable id and name string.
        for (HomeItemType homeItemType : homeItemTypes) {
            if (homeItemType == HomeItemType.caption) {
                HomeItemBean homeItemBean = new HomeItemBean();
                homeItemBean.setItemType(HomeItemType.caption);
                if (iconFromPath) {
                    homeItemBean.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                // The drawable id is set in both icon modes; only the icon type depends on
                // iconFromPath.
                homeItemBean.setIconId(R.drawable.ve_f_icon_c_2);
                homeItemBean.setName(getResources().getString(R.string.home_txt_feature1));
                // homeItemBeans is only checked when an item is about to be added. A null homeItemBeans passes
                // unnoticed when homeItemTypes is empty or holds no recognised type.
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean);
            } else if (homeItemType == HomeItemType.effect) {
                HomeItemBean homeItemBean2 = new HomeItemBean();
                homeItemBean2.setItemType(HomeItemType.effect);
                if (iconFromPath) {
                    homeItemBean2.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean2.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean2.setIconId(R.drawable.ve_f_icon_c_3);
                // Names come partly from com.pelvovik.R and partly from the app's own R class.
                // Each string id must stay with the class that defines it.
                homeItemBean2.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_effect));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean2);
            } else if (homeItemType == HomeItemType.addAudio) {
                HomeItemBean homeItemBean3 = new HomeItemBean();
                homeItemBean3.setItemType(HomeItemType.addAudio);
                if (iconFromPath) {
                    homeItemBean3.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean3.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean3.setIconId(R.drawable.ve_f_icon_c_4);
                homeItemBean3.setName(getResources().getString(R.string.home_txt_feature2));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean3);
            } else if (homeItemType == HomeItemType.filter) {
                HomeItemBean homeItemBean4 = new HomeItemBean();
                homeItemBean4.setItemType(HomeItemType.filter);
                if (iconFromPath) {
                    homeItemBean4.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean4.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean4.setIconId(R.drawable.ve_f_icon_c_6);
                homeItemBean4.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_filter));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean4);
            } else if (homeItemType == HomeItemType.background) {
                HomeItemBean homeItemBean5 = new HomeItemBean();
                homeItemBean5.setItemType(HomeItemType.background);
                if (iconFromPath) {
                    homeItemBean5.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean5.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean5.setIconId(R.drawable.ve_f_icon_c_7);
                homeItemBean5.setName(getResources().getString(R.string.home_txt_feature3));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean5);
            } else if (homeItemType == HomeItemType.cutTo) {
                HomeItemBean homeItemBean6 = new HomeItemBean();
                homeItemBean6.setItemType(HomeItemType.cutTo);
                if (iconFromPath) {
                    homeItemBean6.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean6.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean6.setIconId(R.drawable.ve_f_icon_c_9);
                homeItemBean6.setName(getResources().getString(R.string.home_txt_feature4));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean6);
            } else if (homeItemType == HomeItemType.speed) {
                HomeItemBean homeItemBean7 = new HomeItemBean();
                homeItemBean7.setItemType(HomeItemType.speed);
                if (iconFromPath) {
                    homeItemBean7.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean7.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean7.setIconId(R.drawable.ve_f_icon_c_10);
                homeItemBean7.setName(getResources().getString(R.string.home_txt_feature5));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean7);
            } else if (homeItemType == HomeItemType.pip) {
                HomeItemBean homeItemBean8 = new HomeItemBean();
                homeItemBean8.setItemType(HomeItemType.pip);
                if (iconFromPath) {
                    homeItemBean8.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean8.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean8.setIconId(R.drawable.ve_f_icon_c_11);
                homeItemBean8.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_mixer));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean8);
            } else if (homeItemType == HomeItemType.beauty) {
                HomeItemBean homeItemBean9 = new HomeItemBean();
                homeItemBean9.setItemType(HomeItemType.beauty);
                if (iconFromPath) {
                    homeItemBean9.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean9.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean9.setIconId(R.drawable.ve_f_icon_c_12);
                homeItemBean9.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.vip_txt_vip2));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean9);
            } else if (homeItemType == HomeItemType.transformVoice) {
                HomeItemBean homeItemBean10 = new HomeItemBean();
                homeItemBean10.setItemType(HomeItemType.transformVoice);
                if (iconFromPath) {
                    homeItemBean10.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean10.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean10.setIconId(R.drawable.ve_f_icon_c_13);
                homeItemBean10.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.audio_txt_voice));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean10);
            } else if (homeItemType == HomeItemType.upend) {
                HomeItemBean homeItemBean11 = new HomeItemBean();
                homeItemBean11.setItemType(HomeItemType.upend);
                if (iconFromPath) {
                    homeItemBean11.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean11.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean11.setIconId(R.drawable.ve_f_icon_c_14);
                homeItemBean11.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_reverse));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean11);
            } else if (homeItemType == HomeItemType.addStickers) {
                HomeItemBean homeItemBean12 = new HomeItemBean();
                homeItemBean12.setItemType(HomeItemType.addStickers);
                if (iconFromPath) {
                    homeItemBean12.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean12.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean12.setIconId(R.drawable.ve_f_icon_c_16);
                homeItemBean12.setName(getResources().getString(R.string.home_txt_feature7));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean12);
            } else if (homeItemType == HomeItemType.tailor) {
                HomeItemBean homeItemBean13 = new HomeItemBean();
                homeItemBean13.setItemType(HomeItemType.tailor);
                if (iconFromPath) {
                    homeItemBean13.setIconType(HomeItemIconType.PATH);
                } else {
                    homeItemBean13.setIconType(HomeItemIconType.DRAWABLE);
                }
                homeItemBean13.setIconId(R.drawable.ve_f_icon_c_17);
                homeItemBean13.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_crop));
                Intrinsics.checkNotNull(homeItemBeans);
                homeItemBeans.add(homeItemBean13);
            }
        }
    }

    /**
     * Layout used for items in the "my" group of this variant.
     */
    @Override
    public int getMyLayoutRes() {
        return com.cylerix.android.videoeditor.R.layout.item_my_fun_c_layout;
    }

    /**
     * Returns the same layout as getBaseLayoutRes, so high and base items share one item layout in
     * this variant.
     */
    @Override
    public int getHighLayoutRes() {
        return com.cylerix.android.videoeditor.R.layout.item_high_base_fun_c_layout;
    }

    /**
     * Root layout for the activity in this variant.
     */
    @Override
    public int getLayoutRes() {
        return com.cylerix.android.videoeditor.R.layout.activity_item_edit_c;
    }

    /**
     * Identical to getHighLayoutRes. Changing one without the other makes base and high items look
     * different.
     */
    @Override
    public int getBaseLayoutRes() {
        return com.cylerix.android.videoeditor.R.layout.item_high_base_fun_c_layout;
    }

    /**
     * Loads scale_home_item on every call and starts it on the given view. No other click handling
     * happens here, and a null view throws before the animation is loaded.
     */
    @Override
    public void itemClickHot(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        view.startAnimation(AnimationUtils.loadAnimation(this,
                com.cylerix.android.videoeditor.R.anim.scale_home_item));
    }
}
