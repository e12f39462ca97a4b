/*
 * Sets up the A variant of the item-edit screen by overriding hooks of ItemEditActivity. Four
 * methods return the screen layout and item layouts, all with the a suffix. initItemLists turns a
 * list of feature type ids into HomeItemBean entries, and setupCustomViews adds grid spacing to
 * three RecyclerViews. Views are fetched through _$_findCachedViewById, which keeps findViewById
 * results in the _$_findViewCache map held by this instance. The tools module's usePathIcons flag
 * is the only outside setting read here, and it decides the icon type of every bean built in one
 * call.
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
public final class ItemEditAActivity extends ItemEditActivity {
    /**
     * Raw map from boxed view id to the View found for it. It stays null until the first cached
     * lookup creates it, and nothing here ever clears it, so a stored View stays referenced as
     * long as this activity instance lives.
     */
    public HashMap _$_findViewCache;

    /**
     * 按 id 查找视图并缓存结果
     */
    public View _$_findCachedViewById(int id) {
        // Created lazily, so an activity that never calls the cached lookup never allocates the
        // map.
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        // The int id is autoboxed to an Integer key, and the cast is needed because the map is
        // raw. For example, the first call for rv_my_fun misses, so findViewById runs and its
        // result is stored, and a second call returns that stored View without searching.
        View view = (View) _$_findViewCache.get(id);
        // A null from findViewById is stored too, but it reads back as null, so a missing id is
        // searched again on every call instead of being remembered.
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public int getLayoutRes() {
        // The screen layout comes from the fully qualified R, not from the bare R import used for
        // drawables and view ids.
        return com.cylerix.android.videoeditor.R.layout.activity_item_edit_a;
    }

    @Override
    public int getMyLayoutRes() {
        return com.cylerix.android.videoeditor.R.layout.item_my_fun_a_layout;
    }

    @Override
    public int getBaseLayoutRes() {
        // The base and high hooks return the same item layout resource, so the two lists share one
        // layout until one of these two methods is changed.
        return com.cylerix.android.videoeditor.R.layout.item_high_base_fun_a_layout;
    }

    @Override
    public int getHighLayoutRes() {
        return com.cylerix.android.videoeditor.R.layout.item_high_base_fun_a_layout;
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
        // Appends one bean for each recognised id, in the order bussIds gives them, and never
        // clears homeItemList, so existing entries stay ahead of the new ones. Ids are matched
        // with ==, and thirteen types have a branch. Any other id, including a null element, fails
        // every test and adds nothing, while a null bussIds list throws NullPointerException in
        // the for-each. Duplicates are kept: [filter, caption, filter] adds three beans with icons
        // ve_f_icon_6, ve_f_icon_2 and ve_f_icon_6.
        ToolsModule toolsModule = ConfigService.getInstance().getToolsModule();
        // Read once per call, so every bean built in this pass gets the same icon type.
        boolean usePath = toolsModule.usePathIcons();
        for (HomeItemType bussId : bussIds) {
            if (bussId == HomeItemType.caption) {
                // Each branch takes the same steps: a new bean, its item type set to the matched
                // id, the icon type from usePath, a drawable id, and a name resolved from
                // resources at this moment, so the text follows the current configuration's
                // locale.
                HomeItemBean baseFunBean = new HomeItemBean();
                baseFunBean.setItemType(HomeItemType.caption);
                if (usePath) {
                    baseFunBean.setIconType(HomeItemIconType.PATH);
                } else {
                    baseFunBean.setIconType(HomeItemIconType.DRAWABLE);
                }
                // The drawable id is set whether the icon type is PATH or DRAWABLE. Only the icon
                // type flag differs between the two modes.
                baseFunBean.setIconId(R.drawable.ve_f_icon_2);
                // Names come from two resource classes. Bare R is com.pelvovik.R, and the others
                // are written out in full, so moving a string to the other module means changing
                // its qualifier here too.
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_3);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_4);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_6);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_7);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_9);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_10);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_11);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_12);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_13);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_14);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_16);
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
                baseFunBean.setIconId(R.drawable.ve_f_icon_17);
                baseFunBean.setName(getResources().getString(com.cylerix.android.videoeditor.R.string.index_txt_crop));
                // No else follows this branch, so an id without a branch is dropped silently and
                // nothing reports it.
                homeItemList.add(baseFunBean);
            }
        }
    }

    /**
     * Adds one GridSpaceItemDecoration, built from 4 and two 8dp values passed through
     * DensityUtils.dpToPx, to each of rv_my_fun, rv_base_fun and rv_high_fun. The views come from
     * the cached lookup, so these ids must exist in the current content view. A missing id gives
     * null and a NullPointerException, and a view of another class gives a ClassCastException.
     * RecyclerView keeps every decoration that is added and sums their offsets, so calling this
     * twice would double the spacing.
     */
    @Override
    public void setupCustomViews() {
        ((RecyclerView) _$_findCachedViewById(R.id.rv_my_fun)).addItemDecoration(new GridSpaceItemDecoration(4, DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(8.0F)));
        ((RecyclerView) _$_findCachedViewById(R.id.rv_base_fun)).addItemDecoration(new GridSpaceItemDecoration(4, DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(8.0F)));
        ((RecyclerView) _$_findCachedViewById(R.id.rv_high_fun)).addItemDecoration(new GridSpaceItemDecoration(4, DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(8.0F)));
    }
}
