/*
 * Drives the editor's background panel: it reads the current scene's background from the
 * ExtSceneParam tag on that scene, shows sorts of backgrounds as ViewPager pages with a tab
 * indicator, and writes the user's choice back to every scene. Setup in onViewCreated runs in a
 * fixed order: load scene and param, derive selection state, wire views, then ask the presenter
 * for sorts, whose answer in onSorts builds the built-in and online sorts and then the pagers.
 * Item taps go through applyStyle or applyCustomImageWithBlur into applyBackground, which changes
 * the current scene and sceneParam and then copies them to all scenes through
 * applyBackgroundToScenes. Undo is recorded once before the first change while the panel is shown;
 * onSure reports and commits, while onCancel re-applies the values loaded from the scene.
 * Selection state lives in public fields shared by these methods and the pager callbacks, and
 * resetOnHidden clears it when the panel hides.
 */
package com.pelvovik.fragment.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.api.entities.BackgroundEntitises;
import com.cylerix.core.dao.model.BackGroundDBInfo;
import com.cylerix.core.module.CoreService;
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

import h.h_2;

import lib.base.common.route.ActivityHelper;
import lib.base.common.vip.check.ProjectUtil;
import lib.base.core.download.DownloadIdHelper;
import lib.edit.adapter.TabNavigatorAdapter;
import lib.edit.fragment.background.contract.BackgroundPresenter;
import lib.edit.fragment.background.contract.impl.BackgroundPresenterImpl;
import lib.edit.listener.ProportionListener;
import lib.edit.listener.ProportionView;
import lib.edit.listener.SortPagerListener;
import lib.edit.model.param.ParamHandler;
import lib.edit.utils.TimeUtils;
import lib.log.util.Logger;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import p.a.a.a.e;

/**
 * Serves as the presenter's view and as the editor's ProportionView: the presenter calls onSorts,
 * and the editor calls onSure, onCancel and onShowChanged.
 */
public class SubBackgroundFragment extends BaseFragment<BackgroundPresenter>
        implements BackgroundPresenter.BackgroundView, ProportionView {


    /**
     * initView and most other methods call this without a null check, so setEditor must run before
     * onViewCreated.
     */
    public ProportionListener editor;
    public RtlArViewPager viewPager;
    public MagicIndicator magicIndicator;
    // request codes for the store page and the album picker
    public int storeRequestCode = 200;
    public int albumRequestCode = 202;
    public TabNavigatorAdapter navigatorAdapter;
    public View redDot;
    public BackGroundPageAdapter pageAdapter;
    /**
     * Page index in viewPager, which is also the index in sortList: 0 none, 1 custom, 2 blur, 3
     * color, and 4 onward the online sorts, in the order onSorts builds them.
     */
    public int currentIndex = 0;
    public ArrayList<ISortApi> sortList = new ArrayList<>();
    public MediaObject backgroundMedia;
    public MediaObject sceneMedia;
    public Scene scene;
    public ExtSceneParam sceneParam;
    /**
     * currentKey is the background key read from the scene by loadStateFromParam and used to
     * restore on cancel; selectedKey is the key of the latest choice. Keys are 65548 for blur, -5
     * for custom image, -3 for gradient and -4 for an online image, while any other value is the
     * color itself.
     */
    public int currentKey = -1;
    public int selectedKey = -1;
    public String assetPath = "";
    /**
     * lastBlur is the blur before the latest change and blurValue the one applied now, with -1
     * meaning unset; lastCustomBlur and customBlur play the same roles for the custom image.
     */
    public float lastBlur = -1;
    public float blurValue = -1;
    public float lastCustomBlur = -1;
    public float customBlur = -1;
    public String bgPath = "";
    // custom image as loaded from the scene, and the one currently chosen
    public String customPath = "";
    public String currentCustomPath = "";
    /**
     * currentSortId follows the page shown and the sort of the applied item; pendingSortId is set
     * by tab taps and item choices and, while empty, lets onDataLoaded re-run
     * applySelectedBackground; lastSortId together with selectedId marks the selected item, which
     * onPageSelected highlights again.
     */
    public String pendingSortId;
    public String currentSortId;
    public String lastSortId;
    /**
     * Item position of the selection within its sort.
     */
    public int selectedId;

    public boolean isFilterBackground = true;
    /**
     * Becomes true once the undo record for this showing has been ensured; resetOnHidden clears it
     * when the panel is shown again.
     */
    public boolean seekTracking = false;
    public SeekBarDialog seekBarDialog;

    /**
     * sceneStyle describes the scene's background as loaded and is used by reapplyStyle on cancel;
     * selectedStyle is the latest chosen style and is used by reportBackgroundUse.
     */
    public IStyle sceneStyle;
    public IStyle selectedStyle;

    public static SubBackgroundFragment newInstance() {
        return new SubBackgroundFragment();
    }

    /**
     * Set when the store returns a result, so the next initPagers keeps currentIndex and skips
     * applySelectedBackground; initPagers and item taps clear it.
     */
    public boolean skipRefresh = false;

    // lets GuideRunnable reach the fragment's activity
    public static BaseActivity safeActivityFor(SubBackgroundFragment fragment) {
        return fragment.getSafeActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_sub_background, container, false);
        return mRoot;
    }

    public void setEditor(ProportionListener editor) {
        this.editor = editor;
    }

    @Override
    public BackgroundPresenter bindPresenter() {
        return new BackgroundPresenterImpl(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: loadStateFromParam reads the scene and sceneParam set here, and initView
        // must find the views before onSorts uses redDot and the pager.
        loadSceneAndParam();
        loadStateFromParam();
        initView();
        scheduleLoadSorts();
    }

    public final void loadSceneAndParam() {
        // Without an editor nothing is loaded, and scene and sceneParam keep their previous
        // values.
        if (editor == null) return;

        scene = editor.getEditor().getCurrentScene();
        if (scene == null)
            return;

        // The scene must hold at least one media; this first media is the source that blur
        // backgrounds are built from.
        sceneMedia = (MediaObject) scene.getAllMedia().get(0);
        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            sceneParam = (ExtSceneParam) tag;
        } else {
            sceneParam = new ExtSceneParam();
        }
        // Setting the param as the scene's tag means every later write through sceneParam is
        // stored on the scene itself.
        scene.setTag(sceneParam);
    }

    public final void scheduleLoadSorts() {
        // Hands loadSorts to the task helper; the presenter's answer comes back through onSorts.
        h_2.k(200L).i(this::loadSorts, h_2.j);
    }

    private Object doLoadSorts(h_2 task) throws Exception {
        // A hidden panel skips the request; resetOnHidden schedules it again when the panel shows
        // with only built-in sorts.
        if (isHidden()) {
            return null;
        }
        BackgroundPresenter p = getSupportPresenter();
        p.requestSorts(1, false);
        return null;
    }

    /**
     * Builds the tab navigator and page adapter, then picks the page to show. They are rebuilt
     * when sorts were already shown before this update (viewUpdate) or no adapter exists yet;
     * otherwise only the page selection is redone.
     */
    public final void initPagers(boolean viewUpdate) {
        int unReadCount = 0;
        if (viewUpdate || pageAdapter == null) {
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            navigatorAdapter = new TabNavigatorAdapter(this::selectSortPage,
                    ContextCompat.getColor(getSafeActivity(), R.color.transparent), Color.WHITE);
            commonNavigator.setAdapter(navigatorAdapter);
            magicIndicator.setNavigator(commonNavigator);
            e.a(magicIndicator, viewPager);
            navigatorAdapter.setData(sortList, unReadCount);

            (pageAdapter = new BackGroundPageAdapter(getChildFragmentManager(),
                    sortList, "", String.valueOf(sceneParam.getbType()), 0, new SortPagerListener() {

                @Override
                public boolean isShowSeekBar(int index) {

                    // Pages ask this to learn whether the blur slider is open.
                    return seekBarDialog != null && seekBarDialog.isShowing();
                }

                @Override
                public void onDataLoaded(int index, ArrayList data) {
                    // Only the page being shown triggers re-selection, and only when no tab tap or
                    // item choice is pending in pendingSortId.
                    if (currentIndex == index && TextUtils.isEmpty(pendingSortId)) {
                        applySelectedBackground();
                    }
                    if (data != null && data.size() > 0) {
                        // When the loaded page is the scene's own sort, it is brought up and the
                        // scene's item is marked in it.
                        if (currentIndex == index && ((IStyle) (data.get(0))).sortId.equals(sceneParam.getbType() + "")) {
                            viewPager.setCurrentItem(currentIndex);
                            pageAdapter.findFragmentIndex(sceneParam.getbType() + "", sceneParam.getbId());
                            pageAdapter.setFragmentLevel(currentIndex, sceneParam.getbId());
                        }
                    }
                }

                @Override
                public void onItemDetail(int position, Object pos, String sortId) {
                    super.onItemDetail(position, pos, sortId);
                }

                @Override
                public Object getBackgroundInfo() {
                    // The cover stays empty when the project has no info or no cover.
                    String cover = "";
                    if (editor.getEditor().getProjectInfo() != null && !TextUtils.isEmpty(editor.getEditor().getProjectInfo().getCover())) {
                        cover = editor.getEditor().getProjectInfo().getCover();
                    }
                    BackGroundInfo info = new BackGroundInfo(isFilterBackground, selectedKey, blurValue, cover);
                    return info;
                }

                @Override
                public void onSelectSortPager(int current) {
                    Logger.e("onSelectSortPager:" + current);
                    // Already on that page, so there is nothing to change.
                    if (viewPager.getCurrentItem() == current) {
                        return;
                    }

                    viewPager.setCurrentItem(current);
                }

                @Override
                public void onOpenStore(ISortApi homeItem) {
                    super.onOpenStore(homeItem);
                    ActivityHelper.startStoreWithSort(SubBackgroundFragment.this, homeItem, storeRequestCode);
                }

                @Override
                public void onItemClick(int position, Object pos, ISortApi sortData, boolean isReload) {

                    // Taps on a hidden panel are ignored.
                    if (SubBackgroundFragment.this.isHidden()) return;

                    IStyle style = (IStyle) pos;

                    // -5 is the custom image sort; its VIP gate does not depend on payStatus, so
                    // any tap needs VIP while VIP is enabled.
                    if (style.type == -5) {

                        //Pro
                        if (ProjectUtil.isVipEnabled() && !CoreService.getInstance().getAccountModule().isVip()) {
                            editor.getEditor().showVipDialog(77);
                            return;
                        }

                        // the first item opens the album to pick a custom image
                        if (position == 0) {

                            AgentEvent.report("background_custom");

                            SelectMediaActivity.startForResult(SubBackgroundFragment.this, 1, albumRequestCode);
                        } else {
                            if (style.isCheck) {
                                // tapping the selected custom image opens the blur slider
                                showBlurSeekBar();
                                pageAdapter.findFragmentIndex(sortData.getId(), position);
                                return;

                            } else {
                                // When the current sort differs, it is first passed position -1,
                                // the same step other item taps take before the new item is
                                // marked; the image is then applied with the current blur.
                                if (!sortData.getId().equals(currentSortId)) {
                                    pageAdapter.findFragmentIndex(currentSortId, -1);
                                }
                                applyCustomImageWithBlur(currentCustomPath, customBlur);
                            }
                        }
                    } else {

                        //Pro
                        if (ProjectUtil.isVipEnabled() && !CoreService.getInstance().getAccountModule().isVip()
                                && style.payStatus == 2) {
                            editor.getEditor().showVipDialog(203);
                            return;
                        }

                        // Any choice enables the editor's apply action, which initView and
                        // resetOnHidden disable.
                        editor.getEditor().setApplyEnabled(true);
                        skipRefresh = false;

                        // Item 0 of the none sort sets selectedKey to the blur key with blurValue
                        // 0. applyBackground turns a zero blur into the black background with
                        // bType 0 and bId -1, so none is stored as plain black.
                        if (position == 0 && style.type == 0) {
                            if (pageAdapter != null) {
                                pageAdapter.findFragmentIndex(currentSortId, -1);
                                pageAdapter.findFragmentIndex(sortData.getId(), position);
                            }
                            currentSortId = null;
                            pendingSortId = null;
                            lastSortId = "" + 0;
                            selectedId = 0;
                            selectedKey = 65548;
                            blurValue = 0;
                            applyBackground(selectedKey, style, false);
                            return;
                        }

                        //switch to current sort
                        if (!sortData.getId().equals(currentSortId)) {
                            pageAdapter.findFragmentIndex(currentSortId, -1);
                        }
                        currentSortId = sortData.getId();
                        pendingSortId = currentSortId;
                        lastSortId = currentSortId;
                        selectedId = position;
                        pageAdapter.findFragmentIndex(sortData.getId(), position);
                        applyStyle(style);
                    }

                }

            })).setSortType(String.valueOf(sceneParam.getbType()));

            // Keeps every sort page alive while off screen, so calls addressed to any sort's
            // fragment still find it.
            viewPager.setOffscreenPageLimit(sortList.size());
            viewPager.setAdapter(pageAdapter);
        }
        // With a stored image background and no store return pending, the scene's sort is shown.
        // The loop adds one step per sort up to and including the match: for ids 0, -5, -1, -2,
        // 12, 15 and bType 15 it ends at 5, and with no match it ends at the last index.
        if (!TextUtils.isEmpty(sceneParam.getBgPath()) && !skipRefresh) {
            int index = -1;

            for (ISortApi data : sortList) {
                if (DownloadIdHelper.toInt(data.getId()) == sceneParam.getbType()) {
                    index++;
                    break;
                }
                index++;
            }

            currentIndex = index;
        }
        viewPager.setCurrentItem(currentIndex, false);

        if (!skipRefresh)
            applySelectedBackground();

        // skipRefresh applies to a single initPagers call.
        skipRefresh = false;
    }

    /**
     * Moves the pager and the item mark to the scene's stored background, branching on
     * sceneParam's bType and the blur and color state; it returns early when there is no adapter,
     * no pages, or the scene's item cannot be found.
     */
    public void applySelectedBackground() {
        if (pageAdapter == null || (pageAdapter != null && pageAdapter.getCount() <= 0))
            return;

        // bType 0 with no blur and a color of -16777216 or -1 means nothing was chosen, so the
        // none page is shown.
        if (
                (sceneParam.getbType() == 0 && blurValue <= 0 && ((selectedKey == -16777216) || (selectedKey == -1)))
        ) {
            selectDefaultPage();
        } else if (sceneParam.getbType() == -1 || (sceneParam.getbType() == 0 && blurValue > 0)
        ) {
            int position = 0;
            // A blur with bType 0 maps the exact level to an item, and any other value keeps item
            // 0; for example blurValue 0.25 selects item 2. Page 2 is the blur sort in onSorts'
            // order.
            if (sceneParam.getbType() == 0 && blurValue > 0) {
                // blur levels map to fixed items of the blur sort
                if (blurValue == 0.1f) {
                    position = 1;
                } else if (blurValue == 0.25f) {
                    position = 2;
                } else if (blurValue == 0.5f) {
                    position = 3;
                } else if (blurValue == 0.75f) {
                    position = 4;
                } else if (blurValue == 1f) {
                    position = 5;
                }
                pageAdapter.findFragmentIndex(String.valueOf(-1), position);
                currentSortId = String.valueOf(-1);
                selectedId = position;
                if (viewPager.getCurrentItem() != 2)
                    viewPager.setCurrentItem(2, true);

                currentIndex = 2;
            } else {
                // For bType -1, the adapter lookup of the stored bId gives the value used as the
                // page index.
                position = pageAdapter.findFragmentIndex(String.valueOf(sceneParam.getbType()), sceneParam.getbId());
                if (position == -1) {
                    return;
                }

                currentSortId = String.valueOf(sceneParam.getbType());
                selectedId = sceneParam.getbId();
                if (viewPager.getCurrentItem() != position)
                    viewPager.setCurrentItem(position, true);

                currentIndex = position;
            }
        } else if (sceneParam.getbType() == -2
                || (sceneParam.getbType() == 0 && selectedKey != -16777216)) {
            int position;
            // A non-black color with bType 0 is looked up in the presenter's palette, and page 3
            // is the color sort; a color not in the palette gives a negative index and nothing
            // moves.
            if (sceneParam.getbType() == 0 && selectedKey != -16777216) {

                int colorIndex = getSupportPresenter().getColorIndex(selectedKey);

                if (colorIndex >= 0) {
                    pageAdapter.findFragmentIndex(String.valueOf(-2), colorIndex);
                    currentSortId = String.valueOf(-2);
                    selectedId = colorIndex;
                    if (viewPager.getCurrentItem() != 3) {
                        viewPager.setCurrentItem(3, true);
                    }
                    currentIndex = 3;
                }
            } else {

                position = pageAdapter.findFragmentIndex(String.valueOf(sceneParam.getbType()), sceneParam.getbId());
                if (position == -1) {
                    return;
                }

                currentSortId = String.valueOf(sceneParam.getbType());
                selectedId = sceneParam.getbId();
                if (viewPager.getCurrentItem() != position)
                    viewPager.setCurrentItem(position, true);

                currentIndex = position;
            }


        } else if (sceneParam.getbType() == -3) {
            int position = pageAdapter.findFragmentIndex(String.valueOf(sceneParam.getbType()), sceneParam.getbId());
            if (position == -1) {
                return;
            }

            currentSortId = String.valueOf(sceneParam.getbType());
            selectedId = sceneParam.getbId();
            if (viewPager.getCurrentItem() != position)
                viewPager.setCurrentItem(position, true);

            currentIndex = position;
        } else if (sceneParam.getbType() == -5) {
            // Page 1 is the custom sort; its item preview is refreshed with the current custom
            // path before the item is marked.
            BackGroundItemFragment fragment = (BackGroundItemFragment) pageAdapter.getItem(1);
            fragment.updateGlidePath(currentCustomPath);

            int position = pageAdapter.findFragmentIndex(String.valueOf(-5), 1);
            if (position == -1) {
                return;
            }
            currentSortId = String.valueOf(sceneParam.getbType());
            selectedId = sceneParam.getbId();
            if (viewPager.getCurrentItem() != position)
                viewPager.setCurrentItem(position, true);

            currentIndex = position;
        } else if (sceneParam.getbType() > 0) {
            // index of the online sort the scene's background belongs to
            int length = -1;
            for (ISortApi data : sortList) {
                if (DownloadIdHelper.toInt(data.getId()) == sceneParam.getbType()) {
                    length++;
                    break;
                }
                length++;
            }
            int sortIndex = length;

            // The flag is set again 300 ms later on the view's queue; when the scene's bId is not
            // found in that sort, item 0 is flagged instead.
            int delay = 300;
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sortIndex >= 0) {
                        int position = pageAdapter.queryFragmentResult(sortIndex, sceneParam.getbId());
                        if (position >= 0) {
                            pageAdapter.setFragmentFlag(sortIndex, position, true);
                        } else {
                            pageAdapter.setFragmentFlag(sortIndex, 0, true);
                        }
                    }
                }
            }, delay);

            // The item position found for bId becomes selectedId, and the value findFragmentIndex
            // returns for it is then used as the page index.
            int position = pageAdapter.queryFragmentResult(length, sceneParam.getbId());
            if (position == -1) {
                return;
            }

            currentSortId = String.valueOf(sceneParam.getbType());
            selectedId = position;
            position = pageAdapter.findFragmentIndex(String.valueOf(sceneParam.getbType()), position);
            if (viewPager.getCurrentItem() != position)
                viewPager.setCurrentItem(position, true);

            currentIndex = position;
        }

        // An editor request to open the online sorts overrides all of the above with page 4, the
        // first online sort.
        if (editor.isSelectOnlineSort()) {
            currentIndex = 4;
            viewPager.setCurrentItem(4, false);
        }
    }

    /**
     * Selects the none page as sort 0, item 0, passing currentIndex and -1 to switchFragments
     * before marking item 0.
     */
    public final void selectDefaultPage() {
        if (pageAdapter == null || pageAdapter.getCount() <= 0 || viewPager == null)
            return;
        pendingSortId = String.valueOf(0);
        lastSortId = pendingSortId;
        selectedId = 0;
        viewPager.setCurrentItem(0);
        pageAdapter.switchFragments(currentIndex, -1);
        pageAdapter.findFragmentIndex(pendingSortId, 0);
    }

    /**
     * This panel does not use the presenter's other result callbacks.
     */
    @Override
    public void onLocalBackgrounds(List<? extends BackGroundDBInfo> beans, boolean update) {

    }

    @Override
    public void onStyles(List<? extends IStyle> beans, boolean update) {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onResult(int code, Object result) {

    }

    /**
     * Rebuilds sortList only when update is set, with four built-in sorts at pages 0 to 3 (none 0,
     * custom -5, blur -1, color -2) followed by one sort per online entity. It does nothing while
     * the fragment is not running.
     */
    @Override
    public void onSorts(List<? extends BackgroundEntitises.Entities> beans, boolean hasMore, boolean isAll, boolean update, int total) {
        if (!isRunning) return;
        // Measured before the list is cleared, this is true when sorts were already shown, which
        // makes initPagers rebuild the navigator and adapter.
        boolean viewUpdate = sortList.size() > 0;
        if (update) {
            sortList.clear();
            // hasMore decides whether the store's red dot is visible.
            redDot.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            // built-in sorts come first, the gradient sort is not shown
            if (null != beans) {
                ISortApi noneStyle = new ISortApi(String.valueOf(0), getString(R.string.text_txt_none));
                ISortApi customStyle = new ISortApi(String.valueOf(-1), getString(R.string.background_txt_blur));
                ISortApi colorStyle = new ISortApi(String.valueOf(-2), getString(R.string.index_txt_color));
                ISortApi gradientStyle = new ISortApi(String.valueOf(-3), getString(R.string.index_txt_gradient));
                ISortApi cumstorStyle = new ISortApi(String.valueOf(-5), getString(R.string.pitch_txt_custom));
                // The custom sort is marked as paid with payStatus 2.
                cumstorStyle.setPayStatus(2);
                noneStyle.setAdded(true);
                customStyle.setAdded(true);
                colorStyle.setAdded(true);
                gradientStyle.setAdded(true);
                cumstorStyle.setAdded(true);
                sortList.add(noneStyle);
                sortList.add(cumstorStyle);
                sortList.add(customStyle);
                sortList.add(colorStyle);
                for (BackgroundEntitises.Entities entity : beans) {
                    ISortApi sub = new ISortApi(String.valueOf(entity.cid), entity.cname, entity.coverUrl, entity.coverUrl, entity.payStatus);
                    sub.setAdded(entity.isAdded);
                    sortList.add(sub);
                }
                // After a store return currentIndex is 4, so the list must hold at least five
                // sorts here; that sort's id becomes pending.
                if (skipRefresh) {
                    pendingSortId = sortList.get(currentIndex).getId();
                }
            }
            initPagers(viewUpdate);
        }
    }

    public final void postGuideCheck() {
        // Posting on redDot's queue runs the guide check after work already queued for the views;
        // GuideRunnable then checks the activity and the stored flag.
        redDot.post(new GuideRunnable(this));
    }

    @Override
    public void onSure(int guideType) {
        reportBackgroundUse();
    }

    @Override
    public void onCancel(int seekProgress) {
        reapplyStyle();
    }

    @Override
    public void onShowChanged(int menuId, boolean hidden) {
        resetOnHidden(hidden);
    }

    /**
     * Re-applies the current choice with current values, reports usage by kind, then commits undo
     * step 8. A blur is reported only when it is not zero. The custom image reports add when the
     * scene had none and change when the path differs. An image with an assetPath reports its
     * material, and any other non-black color reports plain use.
     */
    public void reportBackgroundUse() {
        applyBackground(selectedKey, selectedStyle, false);
        if (selectedKey == 65548) {
            if (blurValue != 0.0f) {
                AgentEvent.report("trim_use");
                AgentEvent.report("background_use", true);
            }
        } else if (selectedKey == -5) {
            if (TextUtils.isEmpty(customPath)) {
                AgentEvent.report("background_custom_addsuccess");
            } else if (!TextUtils.isEmpty(customPath) && !customPath.equals(currentCustomPath)) {
                AgentEvent.report("background_custom_change");
            }

        } else if (!TextUtils.isEmpty(assetPath)) {
            if (selectedStyle != null) {
                MaterialUseEvent.onEvent("background_use", selectedStyle.sortId, String.valueOf(selectedStyle.sid));
            }
            AgentEvent.report("trim_use");
            AgentEvent.report("background_use", true);
        } else if (selectedKey != -16777216) {
            AgentEvent.report("trim_use");
            AgentEvent.report("background_use", true);
        }
        editor.getEditor().getUndoHandler().commit(8);
    }

    public void reapplyStyle() {
        if (editor.getEditor() == null) return;
        boolean needRefresh = false;
        // needRefresh is true when the chosen key equals the scene's key and, for blur, the level
        // is also unchanged. In that case the undo restore runs after the re-apply, otherwise
        // before it. For example, both keys 65548 with lastBlur 0.5 and blurValue 0.75 give false.
        if (currentKey == selectedKey) {
            if (currentKey != 65548
                    || lastBlur == blurValue) {
                needRefresh = true;
            }
        }

        if (!needRefresh)
            editor.getEditor().getUndoHandler().restore(ParamHandler.BACKGROUND,
                    16, true);

        // assetPath must match sceneStyle before the sync apply: gradients use assetFile, other
        // styles glidePath, and no style leaves it empty so a color is applied.
        if (sceneStyle != null) {
            if (sceneStyle.type == -3) {
                assetPath = sceneStyle.assetFile;
            } else {
                assetPath = sceneStyle.glidePath;
            }
        } else {
            assetPath = "";
        }

        // isSync true makes applyBackground use the previous blur and the scene's custom path.
        applyBackground(currentKey, sceneStyle, true);
        if (needRefresh) {
            editor.getEditor().getUndoHandler().restore(ParamHandler.BACKGROUND,
                    16, true);
        }
    }

    // isSync uses the previous values (lastBlur, customPath, lastCustomBlur)
    public void applyBackground(int color, IStyle data, boolean isSync) {

        // Any exception here is printed and swallowed, so callers never see a failure.
        try {
            editor.getEditor().onVideoPause();
            if (scene == null) {
                loadSceneAndParam();
            }

            // The first change while the panel is shown records the undo state; seekTracking and
            // editor.hasRecorded keep later changes from recording again.
            if (!seekTracking) {
                seekTracking = true;

                if (!editor.hasRecorded()) {
                    editor.getEditor().getUndoHandler().record(ParamHandler.BACKGROUND,
                            16);
                    editor.setRecorded(true);
                }
            }

            if (isSync) {
                // Blur builds a new media from the scene's own media path with its trim, clip,
                // flip and angles, filtered with key 65548 at lastBlur, or at 0 when lastBlur is
                // unset.
                if (color == 65548) {
                    isFilterBackground = true;
                    backgroundMedia = new MediaObject(getContext(), sceneMedia.getMediaPath());
                    backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    backgroundMedia.setTimeRange(sceneMedia.getTrimStart(), sceneMedia.getTrimEnd());
                    backgroundMedia.setClipRectF(sceneMedia.getClipRectF());
                    backgroundMedia.setFlipType(sceneMedia.getFlipType());
                    backgroundMedia.changeFilter(65548,
                            lastBlur == -1 ? 0.0f : lastBlur);
                    backgroundMedia.setAngle(sceneMedia.getAngle());
                    backgroundMedia.setShowAngle(TimeUtils.fixAngle(sceneMedia.getShowAngle()));
                    scene.setBackground(backgroundMedia);

                    sceneParam.setColor(65548);
                    sceneParam.setbType(-1);
                    // bId is the presenter's index for that blur level.
                    sceneParam.setbId(getSupportPresenter().getBlurIndex(lastBlur));
                    sceneParam.setBgPath("");
                    sceneParam.setNeedPay(0);
                    sceneParam.setBgBlur(lastBlur);
                    applyBackgroundToScenes(backgroundMedia, 65548, sceneParam, lastBlur);
                    // no blur means the plain black background
                    if (lastBlur == 0) {
                        scene.setBackground(null);
                        scene.setBackground(-16777216);

                        sceneParam.setColor(-16777216);
                        sceneParam.setbType(0);
                        sceneParam.setbId(-1);

                        applyBackgroundToScenes(null, -16777216, sceneParam, lastBlur);
                    }

                } else if (color == -5) {
                    // The custom image copies the main media's trim, clip and flip onto customPath
                    // with the previous custom blur, and needPay 1 marks it as paid.
                    backgroundMedia = new MediaObject(getContext(), customPath);
                    backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    backgroundMedia.setTimeRange(sceneMedia.getTrimStart(), sceneMedia.getTrimEnd());
                    backgroundMedia.setClipRectF(sceneMedia.getClipRectF());
                    backgroundMedia.setFlipType(sceneMedia.getFlipType());
                    backgroundMedia.changeFilter(65548,
                            lastCustomBlur == -1 ? 0.0f : lastCustomBlur);
                    backgroundMedia.setShowAngle(TimeUtils.fixAngle(sceneMedia.getShowAngle()));
                    scene.setBackground(backgroundMedia);

                    sceneParam.setColor(-5);
                    sceneParam.setbType(-5);
                    sceneParam.setbId(1);
                    sceneParam.setBgPath(customPath);
                    sceneParam.setNeedPay(1);
                    sceneParam.setBgBlur(lastCustomBlur);

                    applyBackgroundToScenes(backgroundMedia, -5, sceneParam, lastCustomBlur);

                } else {
                    // For other keys, a non-empty assetPath sets an image background with color -1
                    // and the style's type, id and pay state; without a path, the key itself is
                    // set as the color.
                    isFilterBackground = false;
                    if (!TextUtils.isEmpty(assetPath)) {
                        MediaObject mediaObject = new MediaObject(getContext(), assetPath);
                        mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                        scene.setBackground(mediaObject);

                        sceneParam.setColor(-1);
                        sceneParam.setBgPath(mediaObject.getMediaPath());
                        if (data != null) {
                            sceneParam.setbType(data.type);
                            sceneParam.setbId(data.sid);
                            sceneParam.setNeedPay(data.payStatus == 2 ? 1 : 0);
                        }

                        applyBackgroundToScenes(mediaObject, -1, sceneParam, -1);

                    } else {
                        backgroundMedia = null;
                        scene.setBackground(null);
                        scene.setBackground(color);
                        sceneParam.setBgBlur(-1);
                        sceneParam.setColor(color);
                        sceneParam.setBgPath("");
                        sceneParam.setNeedPay(0);
                        // -16777216 and -1 are stored as no background (bType 0, bId -1), and any
                        // other color is stored as the color sort with its palette index.
                        if (color == -16777216 || color == -1) {
                            sceneParam.setbType(0);
                            sceneParam.setbId(-1);
                        } else {
                            sceneParam.setbType(-2);
                            sceneParam.setbId(getSupportPresenter().getColorIndex(color));
                        }

                        applyBackgroundToScenes(backgroundMedia, color, sceneParam, -1);
                    }

                }

            } else {
                // This branch mirrors the one above but uses the current values blurValue,
                // currentCustomPath and customBlur.
                if (color == 65548) {
                    isFilterBackground = true;
                    backgroundMedia = new MediaObject(getContext(), sceneMedia.getMediaPath());
                    backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    backgroundMedia.setTimeRange(sceneMedia.getTrimStart(), sceneMedia.getTrimEnd());
                    backgroundMedia.setClipRectF(sceneMedia.getClipRectF());
                    backgroundMedia.setFlipType(sceneMedia.getFlipType());
                    backgroundMedia.changeFilter(65548,
                            blurValue == -1 ? 0.0f : blurValue);
                    backgroundMedia.setAngle(sceneMedia.getAngle());
                    backgroundMedia.setShowAngle(TimeUtils.fixAngle(sceneMedia.getShowAngle()));
                    scene.setBackground(backgroundMedia);

                    sceneParam.setColor(65548);
                    sceneParam.setbType(-1);
                    sceneParam.setbId(getSupportPresenter().getBlurIndex(blurValue));
                    sceneParam.setBgPath("");
                    sceneParam.setNeedPay(0);
                    sceneParam.setBgBlur(blurValue);

                    applyBackgroundToScenes(backgroundMedia, 65548, sceneParam, blurValue);

                    // A blurValue of 0 replaces the blur with black, which is how the none item
                    // takes effect.
                    if (blurValue == 0) {
                        scene.setBackground(null);
                        scene.setBackground(-16777216);
                        sceneParam.setColor(-16777216);
                        sceneParam.setbType(0);
                        sceneParam.setbId(-1);

                        applyBackgroundToScenes(null, -16777216, sceneParam, blurValue);
                    }

                } else if (color == -5) {
                    backgroundMedia = new MediaObject(getContext(), currentCustomPath);
                    backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    backgroundMedia.setTimeRange(sceneMedia.getTrimStart(), sceneMedia.getTrimEnd());
                    backgroundMedia.setClipRectF(sceneMedia.getClipRectF());
                    backgroundMedia.setFlipType(sceneMedia.getFlipType());
                    backgroundMedia.changeFilter(65548,
                            customBlur == -1 ? 0.0f : customBlur);
                    backgroundMedia.setShowAngle(TimeUtils.fixAngle(sceneMedia.getShowAngle()));
                    scene.setBackground(backgroundMedia);

                    sceneParam.setColor(-5);
                    sceneParam.setbType(-5);
                    sceneParam.setbId(1);
                    sceneParam.setBgPath(currentCustomPath);
                    sceneParam.setNeedPay(1);
                    sceneParam.setBgBlur(customBlur);

                    applyBackgroundToScenes(backgroundMedia, -5, sceneParam, customBlur);

                } else {
                    isFilterBackground = false;
                    if (!TextUtils.isEmpty(assetPath)) {
                        MediaObject mediaObject = new MediaObject(getContext(), assetPath);
                        mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                        scene.setBackground(mediaObject);

                        sceneParam.setBgBlur(-1);
                        sceneParam.setColor(-1);
                        sceneParam.setBgPath(mediaObject.getMediaPath());
                        if (data != null) {
                            sceneParam.setbType(data.type);
                            sceneParam.setbId(data.sid);
                            sceneParam.setNeedPay(data.payStatus == 2 ? 1 : 0);
                        }

                        applyBackgroundToScenes(mediaObject, -1, sceneParam, -1
                        );

                    } else {
                        scene.setBackground(null);
                        scene.setBackground(color);
                        sceneParam.setBgBlur(-1);
                        sceneParam.setColor(color);
                        sceneParam.setBgPath("");
                        sceneParam.setNeedPay(0);

                        if (color == -16777216 || color == -1) {
                            sceneParam.setbType(0);
                            sceneParam.setbId(-1);
                        } else {
                            sceneParam.setbType(-2);
                            sceneParam.setbId(getSupportPresenter().getColorIndex(color));
                        }

                        applyBackgroundToScenes(null, color, sceneParam, -1);
                    }

                }
            }

            // The menu refreshed is 77 after a custom image and 16 otherwise.
            if (color == -5) {
                editor.getEditor().refreshMenu(77, false);
            } else {
                editor.getEditor().refreshMenu(16, false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the background to every scene of the project, except the ending scene if there is one.
     */
    public final void applyBackgroundToScenes(MediaObject mediaObject, int menuId, ExtSceneParam param, float blurValue) {
        List<Scene> bindSceneList;
        List<Scene> sceneList = editor.getEditor().getSceneList();

        if (sceneList == null) return;
        bindSceneList = sceneList;
        int index = 0;
        for (Scene scene1 : bindSceneList) {
            index++;

            // index counts from 1, so index == size is the last scene, which is skipped only when
            // the undo handler has an ending scene.
            if (index == bindSceneList.size()
                    && editor.getEditor().getUndoHandler().getEndingScene() != null
            ) {
                continue;
            }

            // Each scene must hold at least one media.
            MediaObject media = (MediaObject) scene1.getAllMedia().get(0);

            Object obj = scene1.getTag();
            ExtSceneParam sceneParamEx;
            if (obj instanceof ExtSceneParam)
                sceneParamEx = (ExtSceneParam) obj;
            else
                sceneParamEx = new ExtSceneParam();


            // Blur builds a separate blurred copy of each scene's own media, so every scene blurs
            // its own footage; if building fails, the exception is ignored and that scene keeps
            // the background it had.
            if (menuId == 65548) {
                MediaObject bg = null;
                try {
                    bg = new MediaObject(getContext(), media.getMediaPath());
                    bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    bg.setTimeRange(media.getTrimStart(), media.getTrimEnd());
                    bg.setClipRectF(media.getClipRectF());
                    bg.setFlipType(media.getFlipType());
                    bg.changeFilter(65548,
                            blurValue == -1 ? 0.0f : blurValue);
                    bg.setAngle(media.getAngle());
                    bg.setShowAngle(TimeUtils.fixAngle(media.getShowAngle()));
                    scene1.setBackground(bg);
                    TimeUtils.fitBackground(media, bg, blurValue, editor.getEditor().getContainer().getWidth(),
                            editor.getEditor().getContainer().getHeight());
                } catch (Exception ex) {
                }
            } else if (menuId == -5) {
                // The custom image shares one media object across scenes and is fitted to the
                // container size for each scene.
                scene1.setBackground(mediaObject);
                TimeUtils.fitBackground(media, mediaObject, blurValue,
                        editor.getEditor().getContainer().getWidth(),
                        editor.getEditor().getContainer().getHeight());
            } else if (mediaObject == null && menuId != -1) {
                scene1.setBackground(null);
                scene1.setBackground(menuId);
            } else if (mediaObject != null && menuId == -1) {
                scene1.setBackground(mediaObject);
            } else {
                scene1.setBackground(null);
                scene1.setBackground(-16777216);
            }

            // Every scene gets the same param object as its tag, and the video is told to update
            // each scene.
            scene1.setTag(param);
            editor.getEditor().getEditorVideo().updateScene(scene1);
        }

    }

    /**
     * The previous blur is saved before each change, except that a blur choice on a blurred scene
     * keeps the scene's own blur, so cancel can tell whether anything changed.
     * For colors, drawableId holds the color int. Styles of type 0 or -5 are not handled here.
     */
    public void applyStyle(IStyle sourceStyle) {
        if (sourceStyle.type == -1) {
            selectedKey = 65548;
            // For blur, lastBlur is saved only when coming from a non-blur key; selBlue is the
            // style's blur level.
            if (currentKey != 65548) lastBlur = blurValue;
            blurValue = sourceStyle.selBlue;
            assetPath = "";
            applyBackground(65548, sourceStyle, false);
        } else if (sourceStyle.type == -2) {
            // For a color, selectedKey holds the color itself.
            selectedKey = sourceStyle.drawableId;
            lastBlur = blurValue;
            blurValue = -1;
            assetPath = "";
            applyBackground(sourceStyle.drawableId, sourceStyle, false);
        } else if (sourceStyle.type == -3) {
            selectedStyle = sourceStyle;
            selectedKey = -3;
            lastBlur = blurValue;
            blurValue = -1;
            assetPath = sourceStyle.assetFile;
            applyBackground(-3, sourceStyle, false);
        } else if (sourceStyle.type > 0) {
            selectedStyle = sourceStyle;
            selectedKey = -4;
            lastBlur = blurValue;
            blurValue = -1;
            assetPath = sourceStyle.glidePath;
            applyBackground(-4, sourceStyle, false);
        }

    }


    /**
     * Switches the adapter to the custom sort, refreshes page 1's item with the path and takes the
     * style it returns, moves customBlur into lastCustomBlur, then applies key -5 and enables
     * apply.
     */
    public final void applyCustomImageWithBlur(String path, float blur) {
        pageAdapter.setSortType(String.valueOf(-5));
        pageAdapter.notifyDataSetChanged();
        currentSortId = String.valueOf(-5);
        pendingSortId = currentSortId;
        lastSortId = currentSortId;
        selectedId = 1;

        BackGroundItemFragment fragment = (BackGroundItemFragment) pageAdapter.getItem(1);
        IStyle data = fragment.updateGlidePath(path);
        pageAdapter.findFragmentIndex(String.valueOf(-5), 1);
        selectedStyle = data;
        selectedKey = -5;
        lastCustomBlur = customBlur;
        customBlur = blur;
        // The path actually used is the one in the style returned by the item fragment.
        currentCustomPath = data.glidePath;
        applyBackground(-5, data, false);
        editor.getEditor().setApplyEnabled(true);
    }

    /**
     * Shows the blur slider for the custom background image.
     */
    public void showBlurSeekBar() {
        BaseActivity activity = getSafeActivity();
        if (activity == null) return;
        seekBarDialog = SeekBarDialog.newInstance(activity);
        FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
        // Gap between the bottom of the decor view and the bottom of the root layout; the dialog
        // is shown at the panel height plus this gap.
        int bot = frameLayout.getHeight() - activity.findViewById(R.id.ll_root).getBottom();
        seekBarDialog.show(mRoot.getHeight() + bot);

        pageAdapter.findFragmentIndex(currentSortId, selectedId);


        int max = seekBarDialog.getMax();
        // Slider position from the blur: if the max is 100, a customBlur of 0.8 gives 80.
        int p = (int) (customBlur * max);

        seekBarDialog.init(p,
                getString(R.string.background_txt_blur));

        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return null;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records undo once at the first drag, as applyBackground does.
                if (!seekTracking) {
                    seekTracking = true;
                    if (!editor.hasRecorded()) {
                        editor.getEditor().getUndoHandler().record(ParamHandler.BACKGROUND,
                                16);
                        editor.setRecorded(true);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Blur is applied only when the drag ends; progress 50 of a max of 100 gives 0.5.
                int progress = seekBar.getProgress();
                float seekValue = progress
                        / ((float) (seekBarDialog.getMax() * 1.0f));
                applyCustomImageWithBlur(currentCustomPath, seekValue);
            }
        });

        seekBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the slider refreshes page 1's preview with the current path.
                BackGroundItemFragment fragment = (BackGroundItemFragment) pageAdapter.getItem(1);
                fragment.updateGlidePath(currentCustomPath);
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == storeRequestCode) {
            // Whatever the result, the store's last-click time is set to the stored record time.
            ConfigMng.getInstance().putLong("key_background_store_last_click_time", ConfigMng.getInstance().getLong("key_background_store_new_record_time", 0L));
            ConfigMng.getInstance().save();
            if (resultCode == Activity.RESULT_OK) {
                // On success, sorts are reloaded and the panel lands on page 4, the first online
                // sort; skipRefresh makes initPagers keep that page.
                currentIndex = 4;
                skipRefresh = true;
                getSupportPresenter().requestSorts(1, false);

            }

        } else if (requestCode == albumRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first picked path is used, with a starting blur of 0.8.
                ArrayList<String> resultList = data.getStringArrayListExtra("album_result");
                if (null != resultList && resultList.size() > 0) {
                    currentCustomPath = resultList.get(0);
                    customBlur = 0.8f;
                    applyCustomImageWithBlur(currentCustomPath, 0.8f);
                }
            }

        }
    }

    public void resetOnHidden(boolean hidden) {
        // When shown, apply is disabled until a change, the guide is checked, a new undo record is
        // allowed, and state is reloaded from the scene before its item is selected again. When
        // hidden, every selection and blur field is reset to empty or -1, so the next showing
        // starts from the scene.
        if (!hidden) {
            editor.getEditor().setApplyEnabled(false);
            postGuideCheck();
            seekTracking = false;

            loadSceneAndParam();
            loadStateFromParam();
            applySelectedBackground();

            // no online sorts are there, so try loading the online ones again
            if (sortList.size() <= 4 && CoreUtils.checkNetworkInfo(getSafeActivity()) != 0) {
                scheduleLoadSorts();
            }

        } else {
            pendingSortId = null;
            assetPath = "";
            sceneStyle = null;
            lastBlur = -1;
            blurValue = -1;
            currentKey = -1;
            selectedKey = -1;

            customPath = "";
            currentCustomPath = "";
            lastCustomBlur = -1;
            customBlur = -1;
        }

    }

    public final void initView() {
        redDot = $(R.id.ivRed);
        magicIndicator = (MagicIndicator) $(R.id.tabTopView);
        viewPager = (RtlArViewPager) $(R.id.viewpager);
        // The list stays empty until onSorts fills it.
        sortList.clear();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // sortList and the pager's pages share the same indexes.
                ISortApi data = sortList.get(position);
                currentSortId = data.getId();
                navigatorAdapter.setSelectedId(currentSortId);
                // back on the sort holding the selection: select its item again
                if (sortList.get(position).getId().equals(lastSortId)) {
                    pageAdapter.findFragmentIndex(currentSortId, selectedId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        $(R.id.ivStore).setOnClickListener(this::performStoreClick);
        // Apply stays disabled until the user makes a choice.
        editor.getEditor().setApplyEnabled(false);
        postGuideCheck();
    }

    /**
     * Reads the current selection from the scene's background parameters.
     */
    public void loadStateFromParam() {
        // If the adapter exists, it is given the scene's sort type first.
        if (pageAdapter != null) {
            pageAdapter.setSortType(String.valueOf(sceneParam.getbType()));
            pageAdapter.notifyDataSetChanged();
        }
        if (sceneParam.getColor() == 65548) {
            isFilterBackground = true;
        } else {
            isFilterBackground = false;
        }

        // For a blur scene with no background media, the key is just the stored color; otherwise
        // the blur filter on the background supplies both lastBlur and blurValue.
        if (isFilterBackground) {
            if (scene.getBackground() == null) {
                currentKey = sceneParam.getColor();
                selectedKey = currentKey;
                return;
            }

            for (VisualFilterConfig vfc : scene.getBackground().getFilterList()) {
                if (vfc.getId() == 65548) {
                    isFilterBackground = true;
                    currentKey = 65548;
                    selectedKey = 65548;
                    lastBlur = vfc.getDefaultValue();
                    blurValue = lastBlur;
                    break;
                }

            }
        } else {
            if (sceneParam.getColor() == -5) {
                // For a custom image, path and blur go into both the scene copy and the current
                // copy, and sceneStyle is rebuilt for cancel, with needPay mapped to payStatus 2.
                currentKey = sceneParam.getColor();
                selectedKey = currentKey;
                customPath = sceneParam.getBgPath();
                currentCustomPath = customPath;
                lastCustomBlur = sceneParam.getBgBlur();
                customBlur = lastCustomBlur;
                sceneStyle = new IStyle();
                sceneStyle.type = sceneParam.getbType();
                sceneStyle.sid = sceneParam.getbId();
                sceneStyle.payStatus = sceneParam.getIsNeedPay() ? 2 : 0;
                sceneStyle.assetFile = customPath;
                sceneStyle.glidePath = customPath;

            } else if (!TextUtils.isEmpty(sceneParam.getBgPath())) {
                // An image background sets assetPath, and the keys are left as they are.
                bgPath = sceneParam.getBgPath();
                assetPath = bgPath;
                sceneStyle = new IStyle();
                sceneStyle.type = sceneParam.getbType();
                sceneStyle.sid = sceneParam.getbId();
                sceneStyle.payStatus = sceneParam.getIsNeedPay() ? 2 : 0;
                sceneStyle.assetFile = bgPath;
                sceneStyle.glidePath = bgPath;
            } else {
                // For a plain color, both keys take the color and blurValue becomes 0.
                currentKey = sceneParam.getColor();
                selectedKey = currentKey;
                blurValue = 0;
            }
        }
    }

    public Object loadSorts(h_2 task) {
        try {
            // Checked exceptions from doLoadSorts pass through unchanged via rethrow.
            return doLoadSorts(task);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void selectSortPage(int current) {
        applySortPage(current);
    }

    private void applySortPage(int current) {
        // On a tab tap that changes the page, the scene's sort index is found as in initPagers. If
        // the tapped page is another sort, item 0 of it is flagged; otherwise the scene's item is
        // flagged when its position is above 0.
        currentIndex = current;
        ISortApi data = sortList.get(currentIndex);
        currentSortId = data.getId();
        pendingSortId = currentSortId;
        if (viewPager.getCurrentItem() != current) {
            viewPager.setCurrentItem(current, true);
            int length = -1;

            for (ISortApi data2 : sortList) {
                if (DownloadIdHelper.toInt(data2.getId()) == sceneParam.getbType()) {
                    length++;
                    break;
                }
                length++;
            }

            if (current != length) {
                pageAdapter.setFragmentFlag(current, 0, false);
                return;
            }
            int position = pageAdapter.queryFragmentResult(length, sceneParam.getbId());
            if (position > 0) {
                pageAdapter.setFragmentFlag(current, position, false);
            }
        }
    }

    private void onStoreClick(View view) {
        redDot.setVisibility(View.GONE);
        // Opens the store with fixed arguments 3 and 6 and the store request code; the result
        // arrives in onActivityResult.
        ActivityHelper.startStore(SubBackgroundFragment.this, 3, 6, storeRequestCode);
    }

    public void performStoreClick(View view) {
        onStoreClick(view);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so nothing checked is declared, and the
        // erased cast throws the original throwable as it is; this method never returns.
        throw (T) thrown;
    }

}
