/*
 * Sets up the B variant of the item-edit screen by overriding ItemEditActivity hooks. The layout
 * hooks return resources ending in b, and initItemLists maps feature type ids to HomeItemBean
 * entries whose drawables carry a _b_ infix. setupCustomViews gives three RecyclerViews grid
 * spacing. Views are found through _$_findCachedViewById, which memoises findViewById results in
 * this instance's _$_findViewCache map. The icon type of each bean built in one call follows the
 * tools module's usePathIcons flag, read once at the start of that call.
 */
package com.cylerix.videoeditor.ui.main.works;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.tools.ToolsModule;
import com.cylerix.videoeditor.ui.main.adapter.GridSpaceItemDecoration;
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean;
import com.cylerix.videoeditor.ui.main.works.model.HomeItemIconType;
import com.cylerix.videoeditor.ui.main.works.model.HomeItemType;
import com.pelvovik.R;

import app.log.ViewIds;
import app.base.util.DensityUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 编辑页
 */
public final class ItemEditBActivity extends ItemEditActivity {
    /**
     * Raw map from boxed view id to View, created on first use and never cleared here, so views it
     * holds stay referenced as long as this activity instance lives.
     */
    public HashMap _$_findViewCache;

    /**
     * 按 id 查找视图并缓存结果
     */
    public View _$_findCachedViewById(int id) {
        // The map is made only when a cached lookup first runs.
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        // The id is autoboxed for the key, and the raw map makes the cast necessary. A first
        // request for rv_base_fun misses and calls findViewById. Later requests for the same id
        // get the stored View straight back.
        View view = (View) _$_findViewCache.get(id);
        // A null lookup result is stored but still reads back as null, so an id absent from the
        // view tree is searched for again on each call.
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public int getLayoutRes() {
        // The screen layout is taken from the fully qualified R rather than the bare R import.
        return com.cylerix.android.videoeditor.R.layout.activity_item_edit_b;
    }

    @Override
    public int getMyLayoutRes() {
        return com.cylerix.android.videoeditor.R.layout.item_my_fun_b_layout;
    }

    @Override
    public int getBaseLayoutRes() {
        // The base and high hooks both return item_high_base_fun_b_layout, so the two lists share
        // one item layout unless one of these methods changes.
        return com.cylerix.android.videoeditor.R.layout.item_high_base_fun_b_layout;
    }

    @Override
    public int getHighLayoutRes() {
        return com.cylerix.android.videoeditor.R.layout.item_high_base_fun_b_layout;
    }

    @Override
    public void itemClickHot(View view) {
        // 不处理热门项点击
    }

    /**
     * 自定义主页功能
     */
    @Override
    public void initItemLists(List<HomeItemBean> homeItemList, List<? extends HomeItemType> bussIds) {
        // Adds beans to the end of homeItemList in bussIds order and never clears it first. Each
        // id is compared with == against thirteen types, and an id matching none, or a null
        // element, is skipped without error. A null list throws NullPointerException at the
        // for-each. Repeats are not removed: [speed, speed, tailor] yields three beans with icons
        // ve_f_icon_b_10, ve_f_icon_b_10 and ve_f_icon_b_17.
        ToolsModule toolsModule = ConfigService.getInstance().getToolsModule();
        // Taken once before the loop, so all beans from one call share one icon type.
        boolean usePath = toolsModule.usePathIcons();
        for (HomeItemType bussId : bussIds) {
            if (bussId == HomeItemType.caption) {
                // Every branch repeats one pattern: a fresh bean whose item type is the id that
                // chose the branch, an icon type from usePath, a drawable id, and a label fetched
                // through getResources at call time, which follows the current locale.
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.caption);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                // This drawable id is stored for both PATH and DRAWABLE icon types. The mode
                // changes only the icon type field.
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_2);
                // Bare R means com.pelvovik.R, while some names below use the fully qualified
                // videoeditor R. A string moved between modules needs its qualifier changed here.
                baseFunBean.setName(getResources().getString(R.string.home_txt_feature1));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.effect) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.effect);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_3);
                baseFunBean.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_effect));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.addAudio) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.addAudio);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_4);
                baseFunBean.setName(getResources().getString(R.string.home_txt_feature2));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.filter) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.filter);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_6);
                baseFunBean.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_filter));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.background) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.background);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_7);
                baseFunBean.setName(getResources().getString(R.string.home_txt_feature3));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.cutTo) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.cutTo);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_9);
                baseFunBean.setName(getResources().getString(R.string.home_txt_feature4));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.speed) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.speed);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_10);
                baseFunBean.setName(getResources().getString(R.string.home_txt_feature5));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.pip) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.pip);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_11);
                baseFunBean.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_mixer));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.beauty) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.beauty);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_12);
                baseFunBean.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.vip_txt_vip2));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.transformVoice) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.transformVoice);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_13);
                baseFunBean.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.audio_txt_voice));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.upend) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.upend);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_14);
                baseFunBean.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_reverse));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.addStickers) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.addStickers);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_16);
                baseFunBean.setName(getResources().getString(R.string.home_txt_feature7));
                homeItemList.add(baseFunBean);
            } else if (bussId == HomeItemType.tailor) {
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.tailor);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                baseFunBean.setIconId(R.drawable.ve_f_icon_b_17);
                baseFunBean.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_crop));
                // With no final else, an id lacking a branch adds nothing and raises no error.
                homeItemList.add(baseFunBean);
            }
        }
    }

    /**
     * Gives each of rv_my_fun, rv_base_fun and rv_high_fun its own GridSpaceItemDecoration built
     * from 4 and two copies of 8dp run through DensityUtils.dpToPx. Lookups go through the view
     * cache, so all three ids must be in the current content view. An absent id leads to a
     * NullPointerException, and a non-RecyclerView leads to a ClassCastException. RecyclerView
     * sums the offsets of every decoration added, so repeating this call stacks the spacing.
     */
    @Override
    public void setupCustomViews() {
        ((RecyclerView) _$_findCachedViewById(R.id.rv_my_fun)).addItemDecoration(new GridSpaceItemDecoration(4, DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(8.0F)));
        ((RecyclerView) _$_findCachedViewById(R.id.rv_base_fun)).addItemDecoration(new GridSpaceItemDecoration(4, DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(8.0F)));
        ((RecyclerView) _$_findCachedViewById(R.id.rv_high_fun)).addItemDecoration(new GridSpaceItemDecoration(4, DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(8.0F)));
    }
}
