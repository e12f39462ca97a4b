/*
 * Lets the user pick a background for the current edit scene from fixed tabs and store sorts,
 * writes the choice onto the scenes, and can roll it back. loadScene and syncStateFromParam read
 * the entry state from the current scene's ExtSceneParam tag. onSortList then builds the tab list,
 * and setupPager builds the pager and its item-selection callback. Picks go through
 * onStyleSelected or applyCustomBackground into applyBackground, which builds the background
 * media, writes sceneParam and spreads the result with applyToScenes. Confirm commits edit step 8,
 * while cancel and back call restoreBackground, which reapplies the entry values; paired
 * earlier/current fields are reset by onHiddenChanged when the fragment hides.
 */
package com.pelvovik.fragment.background;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.api.entities.BackgroundEntitises;
import com.cylerix.core.dao.model.BackGroundDBInfo;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.framework.widget.rtl.viewpager.RtlArViewPager;
import com.pelvovik.R;
import com.pelvovik.fragment.background.adapter.BackGroundPageAdapter;
import com.pelvovik.media.SelectMediaActivity;
import com.pelvovik.model.BackGroundInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.IStyle;
import com.pelvovik.ui.dialog.SeekBarDialog;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

import tasks.DelayTask;

import internal.common.data.util.DownloadIdHelper;
import internal.common.ui.route.ActivityHelper;
import internal.editor.adapter.TabNavigatorAdapter;
import internal.editor.fragment.background.BackgroundTabListener;
import internal.editor.fragment.background.SortListCallback;
import internal.editor.fragment.background.StoreClickListener;
import internal.editor.fragment.background.mvp.BackgroundContract;
import internal.editor.fragment.background.mvp.presenter.BackgroundPresenter;
import internal.editor.host.BackPressHandler;
import internal.editor.host.EditActivityCallback;
import internal.editor.listener.SortPagerListener;
import internal.editor.model.param.ParamHandler;
import internal.editor.util.TimeUtils;
import internal.logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import thirdparty.indicator.viewpager.bind.MagicIndicatorHelper;

public class BackgroundFragment
        extends BaseFragment<BackgroundContract> implements BackgroundContract.Listener, BackPressHandler {
    public RtlArViewPager viewPager;
    /**
     * Request code used when opening the store or a store sort; onActivityResult matches it to
     * reload the sorts and move to page 4.
     */
    public int storeRequestCode = 200;
    /**
     * Request code for the album picker opened from the custom tab; a RESULT_OK reply with an
     * album_result path is applied as the custom background.
     */
    public int albumRequestCode = 202;
    public View redIndicator;
    public TabNavigatorAdapter tabAdapter;
    public MagicIndicator magicIndicator;
    /**
     * Id of the sort whose page is showing, updated by swipes, selectPage and item picks; picking
     * the none item sets it to null.
     */
    public String currentSortId;

    /**
     * Pager position kept in step with the ViewPager; onActivityResult and forceStorePage set it
     * to 4, the first position after the four fixed tabs built in onSortList.
     */
    public int currentPage = 0;
    /**
     * Tab and page list built by onSortList: none, custom, blur and color first, then one entry
     * per store sort; pager positions index into it.
     */
    public ArrayList<ISortApi> sortList = new ArrayList<>();
    public ExtSceneParam sceneParam;
    public Scene scene;
    public EditActivityCallback editorHost;
    public BackGroundPageAdapter backgroundPageAdapter;

    //用于显示的时候记录当前正在使用的style
    public IStyle currentStyle;
    /**
     * Style last picked for a custom, gradient or store item; commitBackground passes it to
     * applyBackground and reads its sortId and sid for the use event.
     */
    public IStyle selectedStyle;

    public static BackgroundFragment newInstance() {
        return new BackgroundFragment();
    }

    /**
     * initialType and currentType hold 65548, -5, -3, -4 or a color int; restoreBackground
     * compares them to decide whether anything changed.
     */
    public int initialType = -1;      //进来时初始化type
    public int currentType = -1;
    public String currentAssetPath = "";
    /**
     * previousBlur is the strength before the latest pick and blurValue the current one; -1 means
     * unset and is treated as 0 when the filter is built.
     */
    public float previousBlur = -1;
    public float blurValue = -1;
    /**
     * The same pair for the custom image, kept apart so a custom blur does not overwrite the
     * whole-clip blur values.
     */
    public float previousCustomBlur = -1;
    public float customBlur = -1;
    public String bgPath = "";             //进来时初始化assetPath
    public String customBgPath = "";       //自定义素材路径
    /**
     * Path of the custom image now in use, while customBgPath keeps the one read on entry;
     * commitBackground compares the two to report a change.
     */
    public String customGlidePath = "";
    /**
     * Created by showBlurDialog; the pager's isShowSeekBar callback reports whether it is on
     * screen.
     */
    public SeekBarDialog seekBarDialog;
    /**
     * sourceMedia is the first media of the current scene and the source of blur backgrounds;
     * backgroundMedia is the latest blur or custom background built from it.
     */
    public MediaObject sourceMedia, backgroundMedia;
    public boolean usesFilter = true;          //是否使用高斯模糊
    /**
     * Cleared on each show, so the first change of a visit saves an edit step and later ones in
     * the same visit do not.
     */
    public boolean filterApplied = false;      //是否已记录修改前的状态
    public boolean cancelRequested;
    /**
     * Set when the store returns RESULT_OK; onSortList then records the sort id at the current
     * page and setupPager keeps currentPage instead of resyncing. setupPager and onItemSelected
     * clear it.
     */
    public boolean pendingStoreReturn = false;
    /**
     * Sort id picked by the user or by selectPage; while it is empty, a page's first load triggers
     * syncPageWithState.
     */
    public String pendingSortId;
    /**
     * Sort id whose highlight onPageSelected restores, at position selectedIndex, when that page
     * is swiped back into view.
     */
    public String savedSortId;
    public int selectedIndex;
    /**
     * When true, syncPageWithState ends by jumping to page 4 without animation; set through
     * setForceStorePage.
     */
    public boolean forceStorePage = false;

    /**
     * Inflates the layout into mRoot, whose height showBlurDialog also uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_background, container, false);
        return mRoot;
    }

    /**
     * Presenter reached through getSupportPresenter for loadSorts, getColorIndex and getBlurIndex.
     */
    @Override
    public BackgroundContract bindPresenter() {
        return new BackgroundPresenter(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order below matters: syncStateFromParam reads the scene and sceneParam that
        // loadScene sets, and initView needs editorHost from onAttach before loadSortList starts
        // the delayed sort request.
        super.onViewCreated(view, savedInstanceState);

        //加载配置
        loadScene();
        //同步初始状态
        syncStateFromParam();
        //初始化View
        initView();

        loadSortList();
    }

    /**
     * 同步参数用于显示
     */
    public void syncStateFromParam() {
        // The adapter exists only after setupPager, so on first creation this step is skipped.
        if (backgroundPageAdapter != null) {
            backgroundPageAdapter.setSortType(String.valueOf(sceneParam.getbType()));
            backgroundPageAdapter.notifyDataSetChanged();
        }
        // Only a stored color of 65548 counts as the filter case; the loop below then looks for a
        // filter with that same id to read its strength.
        if (sceneParam.getColor() == 65548) {
            usesFilter = true;
        } else {
            usesFilter = false;
        }
        if (usesFilter) {
            if (scene.getBackground() != null) {
                // Takes the first filter with id 65548 and uses its default value as both entry
                // and current blur, so restoreBackground sees no change until a new pick; with no
                // such filter the types and blur keep their prior values.
                for (VisualFilterConfig item : scene.getBackground().getFilterList()) {
                    if (item.getId() == 65548) {
                        usesFilter = true;
                        blurValue = previousBlur = item.getDefaultValue();
                        initialType = 65548;
                        currentType = 65548;
                        break;
                    }
                }
            } else {
                // The scene has no background object, so both types come from the stored color
                // alone and blurValue is left as it was.
                initialType = sceneParam.getColor();
                currentType = sceneParam.getColor();
            }
        } else {
            // Custom image: currentStyle is rebuilt from the stored path, sort, id and pay flag so
            // restoreBackground can reapply the same item; needing pay maps to payStatus 2,
            // otherwise 0.
            if (sceneParam.getColor() == -5) {        //自定义
                currentType = initialType = sceneParam.getColor();
                customBgPath = sceneParam.getBgPath();
                customGlidePath = sceneParam.getBgPath();
                previousCustomBlur = sceneParam.getBgBlur();
                customBlur = sceneParam.getBgBlur();
                currentStyle = new IStyle();
                currentStyle.type = sceneParam.getbType();
                currentStyle.sid = sceneParam.getbId();
                currentStyle.payStatus = sceneParam.getIsNeedPay() ? 2 : 0;
                currentStyle.glidePath = customBgPath;
                currentStyle.assetFile = currentStyle.glidePath;
            } else if (!TextUtils.isEmpty(sceneParam.getBgPath())) {
                bgPath = sceneParam.getBgPath();
                currentAssetPath = bgPath;
                currentStyle = new IStyle();
                currentStyle.type = sceneParam.getbType();
                currentStyle.sid = sceneParam.getbId();
                currentStyle.payStatus = sceneParam.getIsNeedPay() ? 2 : 0;
                currentStyle.glidePath = bgPath;
                currentStyle.assetFile = currentStyle.glidePath;
            } else {
                // Plain color: the color int is both entry and current type and blur is 0, which
                // syncPageWithState uses to tell color from blur.
                currentType = initialType = sceneParam.getColor();
                blurValue = 0;
            }
        }
    }

    /**
     * 加载配置
     */
    public final void loadScene() {
        // Without a host or a current scene, the fields keep their earlier values.
        if (editorHost == null) {
            return;
        }
        scene = editorHost.getCurrentScene();
        if (scene == null) {
            return;
        }
        // The first media of the scene is the source clip for blur backgrounds; get(0) needs the
        // scene to hold at least one media.
        sourceMedia = (MediaObject) scene.getAllMedia().get(0);
        Object objTag = scene.getTag();
        // Reuses the tag object when present and stores it back, so later writes to sceneParam
        // change the scene's own tag.
        if (objTag instanceof ExtSceneParam) {
            sceneParam = (ExtSceneParam) objTag;
        } else {
            sceneParam = new ExtSceneParam();
        }
        scene.setTag(sceneParam);
    }

    /**
     * 加载数据
     */
    public final void loadSortList() {
        // Waits 200 ms, then runs SortListCallback with this fragment on the UI thread executor.
        DelayTask.delay(200L).continueWith(new SortListCallback(this), DelayTask.UI_THREAD_EXECUTOR);
    }

    /**
     * 延时结束后，页面可见时加载分类
     */
    public Object onLoadDelayed(DelayTask task) {
        // Skips the request while hidden; onHiddenChanged calls loadSortList again on show when
        // only the four fixed tabs exist.
        if (isHidden()) {
            return null;
        }
        // Same arguments as the reload after a store return in onActivityResult.
        getSupportPresenter().loadSorts(1, false);
        return null;
    }

    /**
     * 初始化View
     */
    public final void initView() {

        // Shows confirm and cancel and hides the top line for this menu.
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        $(R.id.ivCancel).setVisibility(View.VISIBLE);
        $(R.id.top_line).setVisibility(View.GONE);

        redIndicator = $(R.id.ivRed);

        magicIndicator = (MagicIndicator) $(R.id.tabTopView);
        viewPager = (RtlArViewPager) $(R.id.viewpager);
        // Emptied here so that the tab list is filled only by onSortList.
        sortList.clear();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                ISortApi sortApi = sortList.get(position);
                currentSortId = sortApi.getId();
                tabAdapter.setSelectedId(currentSortId);
                if (sortList.get(position).getId().equals(savedSortId)) {
                    backgroundPageAdapter.findFragmentIndex(currentSortId, selectedIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitBackground();
            }
        });

        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the cancel and restores the entry background; passing true also closes the
                // menu.
                cancelRequested = true;
                restoreBackground(true);
            }
        });

        $(R.id.ivStore).setOnClickListener(new StoreClickListener(this));
        // Entering the menu starts with no pending edit; item picks set it back to true.
        editorHost.setEditChanged(false);
        // Queues the one-time guide check on redIndicator, which must already be found above.
        postGuideCheck();

    }

    /**
     * 应用背景
     */
    public final void commitBackground() {
        this.applyBackground(this.currentType, selectedStyle, false);

        // For custom, an empty entry path means a new custom image was added, and a different
        // entry path means it was changed; the same path reports nothing.
        if (currentType == -5) {
            if (TextUtils.isEmpty(customBgPath)) {
                AgentEvent.report("background_custom_addsuccess");
            } else {
                if (!TextUtils.isEmpty(customBgPath) && !customBgPath.equals(customGlidePath)) {
                    AgentEvent.report("background_custom_change");
                }
            }
        } else if (currentType == 65548) {
            //高斯模糊
            if (blurValue != 0) {
                AgentEvent.report("trim_use");
                AgentEvent.report("background_use", true);
            }
        } else if (!TextUtils.isEmpty(currentAssetPath)) {
            // The material event needs the picked style's sortId and sid, so it is skipped when no
            // style was picked.
            if (selectedStyle != null) {
                MaterialUseEvent.onEvent("background_use", selectedStyle.sortId, "" + selectedStyle.sid);
            }
            AgentEvent.report("trim_use");
            AgentEvent.report("background_use", true);
        } else {
            // -16777216 is the value syncPageWithState treats as none, so it is not counted as a
            // use.
            if (currentType != -16777216) {
                AgentEvent.report("trim_use");
                AgentEvent.report("background_use", true);
            }
        }
        // Step 8 is the same id passed to saveStep and revertStep elsewhere in this class.
        editorHost.getEditDataHandler().commitStep(8);
        editorHost.closeMenu(false, false);
    }

    /**
     * Public entry for moving to a page by index; the index must be within sortList.
     */
    public void requestPage(int pageIndex) {
        selectPage(pageIndex);
    }

    /**
     * 选择界面
     *
     * @param index
     */
    private void selectPage(int index) {
        currentPage = index;
        ISortApi sortApi = sortList.get(index);
        currentSortId = sortApi.getId();
        pendingSortId = currentSortId;
        // Only a real page change does more: it animates to the page and sets the flag of the
        // target page's fragment.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
            // Finds the page of the stored bType. Example: ids [0, -5, -1, -2, 12, 15] with bType
            // 15 give 0, 1, 2, 3, 4 for the misses and 5 on the hit; with no hit the result is
            // sortList.size() - 1.
            int sortIndex = -1;
            for (ISortApi item : sortList) {
                if (DownloadIdHelper.toIntId(item.getId()) == sceneParam.getbType()) {
                    sortIndex++;
                    break;
                } else {
                    sortIndex++;
                }
            }
            // Any other page starts from flag 0; the stored sort's page gets the position of the
            // stored bId, but only when that position is above 0.
            if (index != sortIndex) {
                backgroundPageAdapter.setFragmentFlag(index, 0, false);
            } else {
                int result = backgroundPageAdapter.queryFragmentResult(sortIndex, sceneParam.getbId());
                if (result > 0) {
                    backgroundPageAdapter.setFragmentFlag(index, result, false);
                }
            }
        }
    }

    /**
     * 同步背景状态
     */
    public void syncPageWithState() {
        // Nothing can be selected until setupPager has built a non-empty adapter.
        if (backgroundPageAdapter == null
                || (backgroundPageAdapter != null && backgroundPageAdapter.getCount() <= 0)) {
            return;
        }
        //如果没有背景该选none
        if (sceneParam.getbType() == 0 && blurValue <= 0 && currentType == -0x1000000) {
            selectNoneTab();
        } else if (sceneParam.getbType() == -1 || (sceneParam.getbType() == 0 && blurValue > 0)) {   //高斯模糊
            if (sceneParam.getbType() == 0 && blurValue > 0) {
                int blurStrength = 0;
                // Exact float match of the blur to an item position: 0.1 gives 1, 0.25 gives 2,
                // 0.5 gives 3, 0.75 gives 4 and 1 gives 5; any other value, such as 0.3, gives 0.
                if (blurValue == 0.1f) {
                    blurStrength = 1;
                } else if (blurValue == 0.25f) {
                    blurStrength = 2;
                } else if (blurValue == 0.5f) {
                    blurStrength = 3;
                } else if (blurValue == 0.75f) {
                    blurStrength = 4;
                } else if (blurValue == 1) {
                    blurStrength = 5;
                }
                backgroundPageAdapter.findFragmentIndex(String.valueOf(-1), blurStrength);
                currentSortId = String.valueOf(-1);
                selectedIndex = blurStrength;
                // Position 2 is the blur tab in the order onSortList builds.
                if (viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2, true);
                }
                currentPage = 2;
            } else {
                // findFragmentIndex highlights the item and returns its pager position, or -1 when
                // the adapter has no page for the sort, which stops here.
                int currentIndex = backgroundPageAdapter.findFragmentIndex(String.valueOf(sceneParam.getbType()), sceneParam.getbId());
                if (currentIndex == -1) {
                    return;
                }
                currentSortId = String.valueOf(sceneParam.getbType());
                selectedIndex = sceneParam.getbId();
                if (viewPager.getCurrentItem() != currentIndex) {
                    viewPager.setCurrentItem(currentIndex, true);
                }
                currentPage = currentIndex;
            }
        } else if (sceneParam.getbType() == -2 || (sceneParam.getbType() == 0 && currentType != -0x1000000)) {    //色彩
            if (sceneParam.getbType() == 0 && currentType != -0x1000000) {
                // The presenter turns the color int into an item position; a negative result
                // leaves the page as it is. Position 3 is the color tab.
                int sortIndex = getSupportPresenter().getColorIndex(currentType);
                if (sortIndex >= 0) {
                    backgroundPageAdapter.findFragmentIndex(String.valueOf(-2), sortIndex);
                    currentSortId = String.valueOf(-2);
                    selectedIndex = sortIndex;
                    if (viewPager.getCurrentItem() != 3) {
                        viewPager.setCurrentItem(3, true);
                    }
                    currentPage = 3;
                }
            } else {
                int currentIndex = backgroundPageAdapter.findFragmentIndex(String.valueOf(sceneParam.getbType()), sceneParam.getbId());
                if (currentIndex == -1) {
                    return;
                }
                currentSortId = String.valueOf(sceneParam.getbType());
                selectedIndex = sceneParam.getbId();
                if (viewPager.getCurrentItem() != currentIndex) {
                    viewPager.setCurrentItem(currentIndex, true);
                }
                currentPage = currentIndex;
            }
        } else {
            // Gradient sort: same pattern, returning early when the adapter has no page for -3.
            if (sceneParam.getbType() == -3) {
                int currentIndex = backgroundPageAdapter.findFragmentIndex(String.valueOf(sceneParam.getbType()), sceneParam.getbId());
                if (currentIndex == -1) {
                    return;
                }
                currentSortId = String.valueOf(sceneParam.getbType());
                selectedIndex = sceneParam.getbId();
                if (viewPager.getCurrentItem() != currentIndex) {
                    viewPager.setCurrentItem(currentIndex, true);
                }
                currentPage = currentIndex;
            } else if (sceneParam.getbType() == -5) {
                // The custom item lives on page 1; its icon is refreshed with the current custom
                // path before position 1 is highlighted.
                BackGroundItemFragment bgFragment = (BackGroundItemFragment) backgroundPageAdapter.getItem(1);           //刷新自定义图标
                bgFragment.updateGlidePath(customGlidePath);
                int currentIndex = backgroundPageAdapter.findFragmentIndex(String.valueOf(-5), 1);          //现在自定义在第二位
                if (currentIndex == -1) {
                    return;
                }
                currentSortId = String.valueOf(sceneParam.getbType());
                selectedIndex = sceneParam.getbId();
                if (viewPager.getCurrentItem() != currentIndex) {
                    viewPager.setCurrentItem(currentIndex, true);
                }
                currentPage = currentIndex;
            } else {
                // Store sort: the page is found by scanning sortList as selectPage does.
                if (sceneParam.getbType() > 0) {
                    int sortIndex = -1;
                    for (ISortApi item : sortList) {
                        if (DownloadIdHelper.toIntId(item.getId()) == sceneParam.getbType()) {
                            sortIndex++;
                            break;
                        } else {
                            sortIndex++;
                        }
                    }
                    final int finalSortIndex = sortIndex;
                    // 300 ms later the page fragment gets the stored item as its flag, or 0 when
                    // the query returns a negative position; a scan result of -1, from an empty
                    // sortList, skips it.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (finalSortIndex >= 0) {
                                int result = backgroundPageAdapter.queryFragmentResult(finalSortIndex, sceneParam.getbId());
                                if (result >= 0) {
                                    backgroundPageAdapter.setFragmentFlag(finalSortIndex, result, true);
                                } else {
                                    backgroundPageAdapter.setFragmentFlag(finalSortIndex, 0, true);
                                }
                            }
                        }
                    }, 300);

                    int currentIndex;
                    // Item position of the stored bId within that page; it becomes selectedIndex,
                    // then findFragmentIndex turns it into the pager position.
                    currentIndex = backgroundPageAdapter.queryFragmentResult(sortIndex, sceneParam.getbId());
                    if (currentIndex == -1) {
                        return;
                    }
                    currentSortId = String.valueOf(sceneParam.getbType());
                    selectedIndex = currentIndex;
                    currentIndex = backgroundPageAdapter.findFragmentIndex(String.valueOf(sceneParam.getbType()), currentIndex);
                    if (viewPager.getCurrentItem() != currentIndex) {
                        viewPager.setCurrentItem(currentIndex, true);
                    }
                    currentPage = currentIndex;
                }
            }
        }
        // When the flag is set and no branch above returned early, page 4 replaces the chosen
        // page, without animation.
        if (forceStorePage) {
            currentPage = 4;
            viewPager.setCurrentItem(4, false);
        }
    }

    /**
     * Selects the none item: page 0, item 0, with both pending and saved sort ids set to 0;
     * nothing happens without an adapter, pages or pager.
     */
    public final void selectNoneTab() {
        if (backgroundPageAdapter == null || backgroundPageAdapter.getCount() <= 0 || viewPager == null) {
            return;
        }

        String sid = String.valueOf(0);
        pendingSortId = sid;
        savedSortId = sid;
        selectedIndex = 0;

        viewPager.setCurrentItem(0);
        backgroundPageAdapter.switchFragments(currentPage, -1);
        backgroundPageAdapter.findFragmentIndex(pendingSortId, 0);
    }

    /**
     * 刷新ViewPager
     *
     * @param reload
     */
    public final void setupPager(boolean reload) {

        // A new navigator, tab adapter and page adapter are built only when reloading or on the
        // first call; otherwise only the page choice and sync below run.
        if (reload || backgroundPageAdapter == null) {
            CommonNavigator topNavigator = new CommonNavigator(getContext());
            tabAdapter = new TabNavigatorAdapter(new BackgroundTabListener(this));
            topNavigator.setAdapter(tabAdapter);
            magicIndicator.setNavigator(topNavigator);
            MagicIndicatorHelper.bind(magicIndicator, viewPager);
            // Tabs show sortList with the first tab selected, and the page adapter is built over
            // the same sortList.
            tabAdapter.setData(sortList, 0);
            backgroundPageAdapter = new BackGroundPageAdapter(getChildFragmentManager(), sortList, "", String.valueOf(sceneParam.getbType()),
                    0, new SortPagerListener() {
                @Override
                public boolean isShowSeekBar(int index) {
                    // Tells pages whether the blur slider dialog is on screen.
                    return seekBarDialog != null && seekBarDialog.isShowing();
                }

                @Override
                public void onSelectSortPager(int index) {
                    Logger.e("onSelectSortPager:" + index);
                    // Requests for the page already shown are ignored.
                    if (viewPager.getCurrentItem() == index) {
                        return;
                    }
                    viewPager.setCurrentItem(index);
                }

                //每页第一次加载完
                @Override
                public void onPageFirstLoaded(int cPage, ArrayList list) {
                    // When the first-loaded page is the current one and no sort is pending, the
                    // selection is resynced now that its items exist.
                    if (currentPage == cPage && TextUtils.isEmpty(pendingSortId)) {
                        syncPageWithState();
                    }

                    // If the page's first style belongs to the stored sort, that page is shown
                    // again and the stored item is highlighted and set as its level.
                    if (list != null && list.size() > 0 && currentPage == cPage) {
                        IStyle style = (IStyle) list.get(0);
                        if (style.sortId.equals(String.valueOf(sceneParam.getbType()))) {
                            viewPager.setCurrentItem(currentPage);
                            backgroundPageAdapter.findFragmentIndex(String.valueOf(sceneParam.getbType()), sceneParam.getbId());
                            backgroundPageAdapter.setFragmentLevel(currentPage, sceneParam.getbId());
                        }
                    }
                }

                @Override
                public void onSortClick(ISortApi api) {
                    super.onSortClick(api);
                    // Opens the store sort with storeRequestCode, so its result goes to
                    // onActivityResult.
                    ActivityHelper.openStoreSort(BackgroundFragment.this, api, storeRequestCode);
                }

                @Override
                public void onItemChanged(int sortIndex, Object obj, String sortId) {
                    super.onItemChanged(sortIndex, obj, sortId);
                }

                @Override
                public Object getBackgroundInfo() {
                    // Empty string when the project or its cover is missing.
                    String cover = (editorHost.getProjectInfo() != null
                            && !TextUtils.isEmpty(editorHost.getProjectInfo().getCover()))
                            ? editorHost.getProjectInfo().getCover() : "";
                    return new BackGroundInfo(usesFilter, currentType, blurValue, cover);
                }

                /**
                 * @param position 选中的第几个item
                 * @param v        选中的style
                 * @param api      选中的sort
                 */
                @Override
                public void onItemSelected(int position, Object v, ISortApi api, boolean b) {
                    // Picks are ignored while the fragment is not running or is hidden.
                    if (!isRunning || isHidden()) {
                        return;
                    }

                    IStyle style = (IStyle) v;
                    if (style.type == -5) {              //自定义
                        // Position 0 of the custom page opens the album for one image; the result
                        // comes back in onActivityResult under albumRequestCode.
                        if (position == 0) {
                            AgentEvent.report("background_custom");
                            SelectMediaActivity.startForResult(BackgroundFragment.this, 1, albumRequestCode);
                        } else {
                            // Tapping the already-checked custom item opens the blur slider;
                            // tapping it otherwise clears the highlight left in another sort and
                            // reapplies the stored custom image and blur.
                            if (style.isCheck) {
                                showBlurDialog();
                                backgroundPageAdapter.findFragmentIndex(api.getId(), position);
                            } else {
                                if (!api.getId().equals(currentSortId)) {
                                    backgroundPageAdapter.findFragmentIndex(currentSortId, -1);
                                }
                                applyCustomBackground(customGlidePath, customBlur);
                            }
                        }
                    } else {
                        editorHost.setEditChanged(true);
                        pendingStoreReturn = false;
                        // The none item clears the old highlight and is applied as blur 65548 with
                        // strength 0; applyBackground then drops the blur and writes -16777216
                        // with type 0.
                        if (position == 0 && style.type == 0) {   //none
                            if (backgroundPageAdapter != null) {
                                backgroundPageAdapter.findFragmentIndex(currentSortId, -1);
                                backgroundPageAdapter.findFragmentIndex(api.getId(), position);
                            }
                            currentSortId = null;
                            pendingSortId = null;
                            savedSortId = String.valueOf(0);
                            selectedIndex = position;
                            currentType = 65548;
                            blurValue = 0;
                            applyBackground(currentType, style, false);
                            return;
                        }

                        // Moving to another sort clears the highlight left in the old sort before
                        // the new one is marked.
                        if (!api.getId().equals(currentSortId)) {
                            backgroundPageAdapter.findFragmentIndex(currentSortId, -1);
                        }
                        currentSortId = api.getId();
                        pendingSortId = currentSortId;
                        savedSortId = currentSortId;
                        selectedIndex = position;
                        backgroundPageAdapter.findFragmentIndex(api.getId(), position);
                        onStyleSelected(style);
                    }
                }
            });
            backgroundPageAdapter.setSortType(String.valueOf(sceneParam.getbType()));
            // Keeps every page alive, so switching tabs does not destroy page fragments.
            viewPager.setOffscreenPageLimit(sortList.size());
            viewPager.setAdapter(backgroundPageAdapter);
        }

        // When the scene has an asset path and this is not a store return, the page of the stored
        // bType becomes current, found by the same scan as selectPage.
        if (!TextUtils.isEmpty(sceneParam.getBgPath()) && !pendingStoreReturn) {
            int sortIndex = -1;
            for (ISortApi item : sortList) {
                if (DownloadIdHelper.toIntId(item.getId()) == sceneParam.getbType()) {
                    sortIndex++;
                    break;
                } else {
                    sortIndex++;
                }
            }
            currentPage = sortIndex;
        }
        // Jumps without animation.
        viewPager.setCurrentItem(currentPage, false);

        // After a store return, the page set by onActivityResult is kept and no resync runs; the
        // flag is then cleared for later calls.
        if (!pendingStoreReturn) {
            syncPageWithState();
        }
        pendingStoreReturn = false;
    }

    /***
     * 选中风格
     *
     * @param style
     */
    public void onStyleSelected(IStyle style) {
        // Blur: 65548 marks the blur case, strength comes from selBlue, and the asset path is
        // cleared so applyBackground skips the asset branch. Types not matched below, such as 0 or
        // -5, change nothing here.
        if (style.type == -1) {
            currentType = 65548;   //虚拟值
            previousBlur = blurValue;
            blurValue = style.selBlue;
            currentAssetPath = "";
            applyBackground(currentType, style, false);
        } else if (style.type == -2) {     //color
            // The color int held in drawableId becomes the type, and with no asset path
            // applyBackground writes it as a color.
            currentType = style.drawableId;
            previousBlur = blurValue;
            blurValue = -1;
            currentAssetPath = "";
            applyBackground(currentType, style, false);
        } else if (style.type == -3) {     //gradient 渐变
            // Gradient and store items set selectedStyle and an asset path (assetFile for
            // gradients, glidePath for store items), so applyBackground builds an asset media;
            // store items use -4 as the type.
            selectedStyle = style;
            currentType = -3;
            previousBlur = blurValue;
            blurValue = -1;
            currentAssetPath = style.assetFile;
            applyBackground(currentType, style, false);
        } else if (style.type > 0) {
            selectedStyle = style;
            currentType = -4;
            previousBlur = blurValue;
            blurValue = -1;
            currentAssetPath = style.glidePath;
            applyBackground(currentType, style, false);
        }
    }


    @Override
    public void onLocalBackgrounds(List<? extends BackGroundDBInfo> list, boolean isFromNet) {
    }

    @Override
    public int getTipTextID() {
        return R.string.index_txt_tips9;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == storeRequestCode) {          //商店
            // The last-click time is set to the newest record time on every return from the store,
            // whatever the result code.
            ConfigMng.getInstance().putLong("key_background_store_last_click_time",
                    ConfigMng.getInstance().getLong("key_background_store_new_record_time", 0L));
            ConfigMng.getInstance().commit();
            // A confirmed store result reloads the sorts and moves to page 4; pendingStoreReturn
            // makes onSortList and setupPager keep that page.
            if (resultCode == Activity.RESULT_OK) {
                currentPage = 4;
                pendingStoreReturn = true;
                getSupportPresenter().loadSorts(1, false);
            }
        } else if (requestCode == albumRequestCode && resultCode == Activity.RESULT_OK) {
            // Only the first returned path is used, and an empty or missing list does nothing. A
            // new custom image starts at blur 0.8.
            ArrayList<String> resultList = data.getStringArrayListExtra("album_result");
            if (resultList == null || resultList.size() <= 0) {
                return;
            }
            String imgPath = resultList.get(0);
            customGlidePath = imgPath;
            float blur = 0.8f;
            customBlur = blur;
            applyCustomBackground(customGlidePath, blur);
        }
    }

    /**
     * 选中自定义
     * 设置自定义背景
     */
    public final void applyCustomBackground(String imgPath, float recoverTo) {

        // The adapter's sort type becomes -5 before the custom item on page 1 is updated.
        backgroundPageAdapter.setSortType(String.valueOf(-5));
        backgroundPageAdapter.notifyDataSetChanged();

        currentSortId = String.valueOf(-5);
        pendingSortId = currentSortId;
        savedSortId = currentSortId;
        selectedIndex = 1;
        BackGroundItemFragment bgFragment = (BackGroundItemFragment) backgroundPageAdapter.getItem(1);
        // updateGlidePath returns the style for the new path; it becomes selectedStyle and
        // supplies customGlidePath.
        selectedStyle = bgFragment.updateGlidePath(imgPath);
        backgroundPageAdapter.findFragmentIndex(String.valueOf(-5), 1);

        currentType = -5;
        // The old custom blur is kept in previousCustomBlur before customBlur is replaced, for the
        // restore branch of applyBackground.
        previousCustomBlur = customBlur;
        customBlur = recoverTo;
        customGlidePath = selectedStyle.glidePath;
        applyBackground(currentType, selectedStyle, false);              //直接选中
        editorHost.setEditChanged(true);
    }

    @Override
    public int onBackPressed() {
        // Returns -1 whether or not there is a host; with a host the entry background is restored
        // and the menu closed.
        if (editorHost == null) {
            return -1;
        }
        restoreBackground(true);
        return -1;
    }

    /**
     * 绑定编辑主界面
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditActivityCallback; the cast throws
        // ClassCastException otherwise.
        editorHost = (EditActivityCallback) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //hidden=false时页面显示
        if (!hidden) {
            editorHost.setEditChanged(false);
            postGuideCheck();
            filterApplied = false;
            loadScene();
            syncStateFromParam();
            syncPageWithState();
            if (sortList.size() == 4 && CoreUtils.checkNetworkInfo(getSafeActivity()) != 0) {
                loadSortList();
            }
        } else {
            //释放掉
            pendingSortId = null;
            currentAssetPath = "";
            currentStyle = null;
            previousBlur = -1;
            blurValue = -1;
            initialType = -1;
            currentType = -1;
            customBgPath = "";
            customGlidePath = "";
            previousCustomBlur = -1;
            customBlur = -1;
        }
    }

    /**
     * 应用背景
     *
     * @param type                              背景类型
     * @param style                             选中的风格
     * @param withOutBlankPathSelectedSortIndex 是否恢复为进入时的背景
     */
    public void applyBackground(int type, IStyle style, boolean withOutBlankPathSelectedSortIndex) {
        try {
            // Playback is paused before the scene background changes.
            editorHost.onVideoPause();
            if (scene == null) {
                loadScene();
            }

            // Saves the pre-change state once per visit; onHiddenChanged and the blur slider share
            // this flag.
            if (!filterApplied) {
                //记录修改前的状态
                filterApplied = true;
                editorHost.getEditDataHandler().saveStep(ParamHandler.BACKGROUND, 8);
            }
            // The restore branch uses previousBlur, previousCustomBlur and customBgPath; the other
            // branch mirrors it with blurValue, customBlur and customGlidePath.
            if (withOutBlankPathSelectedSortIndex) {            //恢复
                if (type == 65548) {                           //高斯值
                    usesFilter = true;
                    // The blur background is a copy of the source clip with the same trim, crop,
                    // flip and angle, fitted to keep its aspect ratio, with -1 blur treated as 0.
                    backgroundMedia = new MediaObject(getContext(), sourceMedia.getMediaPath());
                    backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    backgroundMedia.setTimeRange(sourceMedia.getTrimStart(), sourceMedia.getTrimEnd());
                    backgroundMedia.setClipRectF(sourceMedia.getClipRectF());
                    backgroundMedia.setFlipType(sourceMedia.getFlipType());
                    backgroundMedia.changeFilter(65548, previousBlur == -1 ? 0 : previousBlur);
                    backgroundMedia.setAngle(sourceMedia.getAngle());
                    backgroundMedia.setShowAngle(TimeUtils.normalizeAngle(sourceMedia.getShowAngle()));
                    scene.setBackground(backgroundMedia);

                    sceneParam.setColor(65548);
                    sceneParam.setbType(-1);
                    // The presenter maps the blur value to an item id.
                    sceneParam.setbId(getSupportPresenter().getBlurIndex(previousBlur));
                    sceneParam.setBgPath("");
                    sceneParam.setNeedPay(0);
                    sceneParam.setBgBlur(previousBlur);
                    applyToScenes(backgroundMedia, 65548, sceneParam, previousBlur);

                    // A blur of 0 replaces the blur with -16777216 and type 0, which
                    // syncPageWithState shows as none; applyToScenes then runs a second time with
                    // that color.
                    if (previousBlur == 0) {            //回退到0的时候取消高斯模糊
                        scene.setBackground(null);
                        scene.setBackground(-16777216);
                        sceneParam.setColor(-16777216);
                        sceneParam.setbType(0);
                        sceneParam.setbId(-1);
                        applyToScenes(null, -16777216, sceneParam, previousBlur);
                    }
                } else if (type == -5) {
                    backgroundMedia = new MediaObject(getContext(), customBgPath);
                    backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    backgroundMedia.setTimeRange(sourceMedia.getTrimStart(), sourceMedia.getTrimEnd());
                    backgroundMedia.setClipRectF(sourceMedia.getClipRectF());
                    backgroundMedia.setFlipType(sourceMedia.getFlipType());
                    backgroundMedia.changeFilter(65548, previousCustomBlur == -1 ? 0 : previousCustomBlur);
                    backgroundMedia.setShowAngle(TimeUtils.normalizeAngle(sourceMedia.getShowAngle()));
                    scene.setBackground(backgroundMedia);

                    sceneParam.setColor(-5);
                    sceneParam.setbType(-5);
                    sceneParam.setbId(1);
                    sceneParam.setBgPath(customBgPath);
                    // Custom backgrounds are stored as needing pay, with bId 1, the custom item's
                    // position.
                    sceneParam.setNeedPay(1);
                    sceneParam.setBgBlur(previousCustomBlur);
                    applyToScenes(backgroundMedia, -5, sceneParam, previousCustomBlur);
                } else {
                    usesFilter = false;

                    // No asset path means a color: -0x1000000 is stored as type 0 with bId -1, and
                    // any other color as type -2 with the presenter's color index.
                    if (TextUtils.isEmpty(currentAssetPath)) {
                        backgroundMedia = null;
                        scene.setBackground(null);
                        scene.setBackground(type);

                        sceneParam.setBgBlur(-1);
                        sceneParam.setColor(type);
                        sceneParam.setBgPath("");
                        sceneParam.setNeedPay(0);

                        if (type != -0x1000000) {
                            sceneParam.setbType(-2);
                            sceneParam.setbId(getSupportPresenter().getColorIndex(type));
                        } else {
                            sceneParam.setbType(0);
                            sceneParam.setbId(-1);
                        }
                        applyToScenes(null, type, sceneParam, -1);
                    } else {
                        // An asset path builds one media filled to cover the frame with color -1;
                        // a null style leaves the stored type, id and pay flag as they were.
                        MediaObject assetMedia = new MediaObject(getContext(), currentAssetPath);
                        assetMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                        scene.setBackground(assetMedia);
                        sceneParam.setColor(-1);
                        sceneParam.setBgPath(assetMedia.getMediaPath());
                        if (style != null) {
                            sceneParam.setbType(style.type);
                            sceneParam.setbId(style.sid);
                            sceneParam.setNeedPay(style.payStatus == 2 ? 1 : 0);
                        }
                        applyToScenes(assetMedia, -1, sceneParam, -1);
                    }
                }
            } else {
                if (type == 65548) {
                    usesFilter = true;
                    backgroundMedia = new MediaObject(getContext(), sourceMedia.getMediaPath());
                    backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    backgroundMedia.setTimeRange(sourceMedia.getTrimStart(), sourceMedia.getTrimEnd());
                    backgroundMedia.setClipRectF(sourceMedia.getClipRectF());
                    backgroundMedia.setFlipType(sourceMedia.getFlipType());
                    backgroundMedia.changeFilter(65548, blurValue == -1 ? 0 : blurValue);
                    backgroundMedia.setAngle(sourceMedia.getAngle());
                    backgroundMedia.setShowAngle(TimeUtils.normalizeAngle(sourceMedia.getShowAngle()));
                    scene.setBackground(backgroundMedia);
                    sceneParam.setColor(65548);
                    sceneParam.setbType(-1);
                    sceneParam.setbId(getSupportPresenter().getBlurIndex(blurValue));
                    sceneParam.setBgPath("");
                    sceneParam.setNeedPay(0);
                    sceneParam.setBgBlur(blurValue);
                    applyToScenes(backgroundMedia, 65548, sceneParam, blurValue);

                    if (blurValue == 0) {            //回退到0的时候取消高斯模糊
                        scene.setBackground(null);
                        scene.setBackground(-16777216);
                        sceneParam.setColor(-16777216);
                        sceneParam.setbType(0);
                        sceneParam.setbId(-1);
                        applyToScenes(null, -16777216, sceneParam, blurValue);
                    }
                } else if (type == -5) {
                    backgroundMedia = new MediaObject(getContext(), customGlidePath);
                    backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    backgroundMedia.setTimeRange(sourceMedia.getTrimStart(), sourceMedia.getTrimEnd());
                    backgroundMedia.setClipRectF(sourceMedia.getClipRectF());
                    backgroundMedia.setFlipType(sourceMedia.getFlipType());
                    backgroundMedia.changeFilter(65548, customBlur == -1 ? 0 : customBlur);
                    backgroundMedia.setShowAngle(TimeUtils.normalizeAngle(sourceMedia.getShowAngle()));
                    scene.setBackground(backgroundMedia);

                    sceneParam.setColor(-5);
                    sceneParam.setbType(-5);
                    sceneParam.setbId(1);
                    sceneParam.setBgPath(customGlidePath);
                    sceneParam.setNeedPay(1);
                    sceneParam.setBgBlur(customBlur);
                    applyToScenes(backgroundMedia, -5, sceneParam, customBlur);
                } else {
                    usesFilter = false;

                    if (TextUtils.isEmpty(currentAssetPath)) {
                        scene.setBackground(null);
                        scene.setBackground(type);
                        sceneParam.setBgBlur(-1);
                        sceneParam.setColor(type);
                        sceneParam.setBgPath("");
                        sceneParam.setNeedPay(0);
                        if (type != -0x1000000) {
                            sceneParam.setbType(-2);
                            sceneParam.setbId(getSupportPresenter().getColorIndex(type));
                        } else {
                            sceneParam.setbType(0);
                            sceneParam.setbId(-1);
                        }
                        applyToScenes(null, type, sceneParam, -1);
                    } else {
                        MediaObject assetMedia = new MediaObject(getContext(), currentAssetPath);
                        assetMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                        scene.setBackground(assetMedia);
                        sceneParam.setBgBlur(-1);
                        sceneParam.setColor(-1);
                        sceneParam.setBgPath(assetMedia.getMediaPath());
                        if (style != null) {
                            sceneParam.setbType(style.type);
                            sceneParam.setbId(style.sid);
                            sceneParam.setNeedPay(style.payStatus == 2 ? 1 : 0);
                        }
                        applyToScenes(assetMedia, -1, sceneParam, -1);
                    }
                }
            }
            // The menu refresh id is 77 for custom and 8 for every other type.
            if (type == -5) {
                editorHost.refreshMenu(77, false);
            } else {
                editorHost.refreshMenu(8, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复为进入时的背景
     *
     * @param exit 是否退出当前菜单
     */
    public void restoreBackground(boolean exit) {
        if (editorHost == null) {
            return;
        }
        boolean unchanged;
        // Unchanged means the same type, and for blur also the same strength. Example: 65548 to
        // 65548 with previousBlur 0.5 and blurValue 0.75 counts as changed, so the saved step is
        // reverted before reapplying.
        if (initialType == currentType && (initialType != 65548 || previousBlur == blurValue)) {
            unchanged = true;
        } else {
            editorHost.getEditDataHandler().revertStep(ParamHandler.BACKGROUND, 8, true);
            unchanged = false;
        }
        // The asset path is rebuilt from currentStyle, assetFile for gradients and glidePath
        // otherwise, so the restore branch of applyBackground chooses asset or color correctly.
        IStyle style = currentStyle;
        if (style != null) {
            if (style.type == -3) {
                currentAssetPath = style.assetFile;
            } else {
                currentAssetPath = style.glidePath;
            }
        } else {
            currentAssetPath = "";
        }
        applyBackground(initialType, style, true);
        // With no change, the revert runs only after reapplying, covering the step applyBackground
        // saves when filterApplied was false.
        if (unchanged) {
            editorHost.getEditDataHandler().revertStep(ParamHandler.BACKGROUND, 8, true);
        }
        // Without exit, the entry values are cleared instead of closing the menu.
        if (exit) {
            editorHost.closeMenu(false, false);
        } else {
            currentStyle = null;
            previousBlur = -1;
            blurValue = -1;
            initialType = -1;
            currentType = -1;
        }
    }

    @Override
    public void onStyleList(List<? extends IStyle> list, boolean fromNet) {
    }

    @Override
    public boolean onSure() {
        // Confirms the same way as the confirm button and reports the event as handled.
        commitBackground();
        return true;
    }

    public void onStoreClicked(View view) {
        openStore(view);
    }

    @Override
    public void onFailed(int i) {
    }

    private void openStore(View view) {
        // Hides the red indicator before opening the store with storeRequestCode.
        redIndicator.setVisibility(View.GONE);
        ActivityHelper.openStore(BackgroundFragment.this, 3, 6, storeRequestCode);
    }

    /**
     * 尝试更新并应用所有Scene的Background
     *
     * @param resource  背景素材
     * @param colorFlag 背景类型或颜色
     * @param params    写入每个Scene的参数
     * @param blurValue 模糊值
     */
    public final void applyToScenes(MediaObject resource, int colorFlag, ExtSceneParam params, float blurValue) {
        List<Scene> originScenes = editorHost.getSceneList();
        // Without a scene list nothing is applied.
        if (originScenes == null) {
            return;
        }
        int currentScene = 0;
        for (Scene scene1 : originScenes) {
            // When the project has an ending, the last scene is skipped.
            if (currentScene == originScenes.size() - 1 && editorHost.getEditDataHandler().getEnding() != null) {
                continue;
            }
            MediaObject mediaObject = (MediaObject) scene1.getAllMedia().get(0);
            Object object = scene1.getTag();
            ExtSceneParam sceneParam;
            if (object instanceof ExtSceneParam) {
                sceneParam = (ExtSceneParam) object;
            } else {
                sceneParam = new ExtSceneParam();
            }
            // Blur is built per scene from that scene's own first media and fitted to the
            // container size.
            if (colorFlag == 65548) {              //高斯模糊 不共享
                try {
                    MediaObject backgroundMedia = new MediaObject(getContext(), mediaObject.getMediaPath());
                    backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    backgroundMedia.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
                    backgroundMedia.setClipRectF(mediaObject.getClipRectF());
                    backgroundMedia.setFlipType(mediaObject.getFlipType());
                    backgroundMedia.changeFilter(65548, blurValue == -1 ? 0 : blurValue);
                    backgroundMedia.setAngle(mediaObject.getAngle());
                    backgroundMedia.setShowAngle(TimeUtils.normalizeAngle(mediaObject.getShowAngle()));
                    scene1.setBackground(backgroundMedia);
                    TimeUtils.fitBlurBackground(mediaObject, backgroundMedia, blurValue, editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight());
                } catch (Exception ignored) {

                }
            } else if (colorFlag == -5) {          //自定义 不共享
                // Custom shares one resource object across scenes but fits it to each scene.
                scene1.setBackground(resource);
                TimeUtils.fitBlurBackground(mediaObject, resource, blurValue, editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight());
            } else if (resource == null && colorFlag != -1) {            //除素材外都共享
                scene1.setBackground(null);
                scene1.setBackground(colorFlag);
            } else if (resource != null && colorFlag == -1) {            //素材共享
                scene1.setBackground(resource);
            }
            // Every scene gets the same params object as its tag, then the editor reloads that
            // scene.
            scene1.setTag(params);
            editorHost.getEditorVideo().updateScene(scene1);
            currentScene++;
        }
    }

    public void setForceStorePage(Boolean forceStorePage) {
        // Read at the end of syncPageWithState; a null argument throws when unboxed.
        this.forceStorePage = forceStorePage;
    }

    /**
     * 检查该页面的引导动画
     */
    public final void postGuideCheck() {
        // Posting to redIndicator runs the check later from that view's queue, so initView must
        // have found the view first.
        redIndicator.post(new BackgroundGuideTask(this));
    }

    BaseActivity getHostActivity() {
        // Package-private accessor used by BackgroundGuideTask.
        return getSafeActivity();
    }

    public void showBlurDialog() {
        BaseActivity activity = getSafeActivity();
        // No dialog when the fragment has no activity.
        if (activity == null) {
            return;
        }
        seekBarDialog = SeekBarDialog.newInstance(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // Bottom offset is the decor height minus the bottom of ll_root plus this fragment's
        // height, for example 2000 - 1800 + 500 = 700.
        int bottom = decorView.getHeight() - activity.findViewById(R.id.ll_root).getBottom() + mRoot.getHeight();
        seekBarDialog.show(bottom);

        backgroundPageAdapter.findFragmentIndex(currentSortId, selectedIndex);             //恢复高亮状态
        // Slider position is the custom blur scaled to the slider maximum; for example, 0.8 with a
        // maximum of 100 gives 80.
        int progress = (int) (seekBarDialog.getMax() * customBlur);
        seekBarDialog.init(progress, getString(R.string.background_txt_blur));
        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saves the pre-change state when the first drag of the visit starts.
                if (!filterApplied) {
                    filterApplied = true;
                    editorHost.getEditDataHandler().saveStep(ParamHandler.BACKGROUND, 8);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies only on release, with progress divided by the maximum; 40 of 100 gives
                // 0.4.
                applyCustomBackground(customGlidePath, seekBar.getProgress() / (seekBarDialog.getMax() * 1.0f));
            }

            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return null;
            }
        });
        seekBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //刷新自定义图标
                BackGroundItemFragment bgFragment = (BackGroundItemFragment) backgroundPageAdapter.getItem(1);
                bgFragment.updateGlidePath(customGlidePath);
            }
        });
    }

    @Override
    public void onSortList(List<? extends BackgroundEntitises.Entities> list, boolean noNet, boolean onError, boolean ifFirst, int page) {
        // Results arriving while the fragment is not running are dropped.
        if (!isRunning) {
            return;
        }
        // A non-empty list beforehand means the pager is rebuilt.
        boolean reload = sortList.size() > 0;
        // Only the first page of results rebuilds the tabs.
        if (ifFirst) {
            sortList.clear();
            // The red indicator shows when there was no network.
            redIndicator.setVisibility(noNet ? View.VISIBLE : View.GONE);
            if (list != null) {
                // Fixed entries come first in the order none 0, custom -5, blur -1, color -2, so
                // store sorts start at index 4, the page used by syncPageWithState and
                // onActivityResult.
                ISortApi defaultApi = new ISortApi(String.valueOf(0), getString(R.string.text_txt_none));   //none占位
                ISortApi blurApi = new ISortApi(String.valueOf(-1), getString(R.string.background_txt_blur));
                ISortApi colorApi = new ISortApi(String.valueOf(-2), getString(R.string.index_txt_color));
                ISortApi gradientApi = new ISortApi(String.valueOf(-3), getString(R.string.index_txt_gradient));
                ISortApi customApi = new ISortApi(String.valueOf(-5), getString(R.string.pitch_txt_custom));
                // Custom is marked with payStatus 2, the value the rest of this class reads as
                // needing pay.
                customApi.setPayStatus(2);
                defaultApi.setAdded(true);
                blurApi.setAdded(true);
                colorApi.setAdded(true);
                gradientApi.setAdded(true);
                customApi.setAdded(true);
                sortList.add(defaultApi);
                sortList.add(customApi);
                sortList.add(blurApi);
                sortList.add(colorApi);
                for (BackgroundEntitises.Entities entities : list) {
                    ISortApi sortApi = new ISortApi(String.valueOf(entities.cid),
                            entities.cname, entities.coverUrl, entities.coverUrl, entities.payStatus);
                    sortApi.setAdded(entities.isAdded);
                    sortList.add(sortApi);
                }
                // After a store return, the id at the remembered page becomes the pending sort,
                // which stops onPageFirstLoaded from resyncing.
                if (pendingStoreReturn && currentPage < sortList.size()) {
                    pendingSortId = sortList.get(currentPage).getId();
                }
            }
            // Runs even when the list is null, in which case sortList stays empty.
            setupPager(reload);
        }
    }
}
