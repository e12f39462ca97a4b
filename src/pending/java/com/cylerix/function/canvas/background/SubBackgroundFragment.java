/*
 * Lets the user pick a background for the clips being edited and applies the choice to every
 * scene. loadCurrentScene reads the current scene's background and its BackgroundParams tag and
 * keeps copies for undo. The presenter's showCategoryStyles fills sortList with four built-in
 * categories and then the loaded ones, and setupPages builds the tab navigator and pager from that
 * list. Taps come back through the adapter callback's onItemSorted, which routes them to
 * applyStyle, applyCustomBackground or the blur dialog, and each of these ends in
 * applyBackgroundType or applyBackgroundToScenes. Hiding the fragment clears the working state,
 * and showing it again reloads that state from the scene.
 */
package com.cylerix.function.canvas.background;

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
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.api.entities.BackgroundEntitises;
import com.cylerix.core.dao.model.BackGroundDBInfo;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.edit.EditActivity;
import com.cylerix.framework.widget.rtl.viewpager.RtlArViewPager;
import com.cylerix.function.canvas.background.adapter.BackGroundPageAdapter;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.BackGroundInfo;
import com.cylerix.model.BackgroundParams;
import com.cylerix.model.ISortApi;
import com.cylerix.model.IStyle;
import com.cylerix.view.dialog.SeekBarDialog;

import java.util.ArrayList;
import java.util.List;

import app.player.callback.PlaybackControl;
import app.player.callback.SeekCallback;
import app.player.callback.TimelineCallbackImpl;
import app.dialog.Dialogs;
import app.payment.PayCheck;
import app.ads.AdManager;
import app.editor.controller.EditDataHandler;
import l.d.j.f.a.background.BackgroundPresenter;
import l.d.j.f.a.background.store.BackgroundPresenterImpl;
import app.sort.ui.BadgeTabAdapter;
import app.share.SafeParser;
import app.editor.log.DeviceUtil;
import app.editor.log.UiLogger;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import bolts.Task;

/**
 * 编辑-背景界面
 */
public class SubBackgroundFragment extends BaseFragment<BackgroundPresenter>
        implements BackgroundPresenter.BackgroundView, SeekCallback {

    /**
     * First media object of the current scene; its path and media type are the source for blur
     * backgrounds built in applyBackgroundType.
     */
    public MediaObject mediaObject;//当前视频对象
    public Scene currentScene;
    public BackgroundObject backgroundObject;//当前背景对象
    public BackgroundParams backgroundParams;//当前背景
    /**
     * Copies taken in loadCurrentScene; restoreBackground reapplies them, and reportUsage compares
     * the new choice against them.
     */
    public BackgroundObject savedBackground;//保存背景
    public BackgroundParams savedParams;
    /**
     * Sort id the user chose; while it is empty, the adapter's setItems callback restores the
     * selection from backgroundParams instead.
     */
    public String selectedSortId;//选中的排序ID

    /**
     * Request codes for the store and the album picker; onActivityResult branches on them.
     */
    public int storeRequestCode = 200;
    public int albumRequestCode = 202;

    public View redDotView;
    public MagicIndicator magicIndicator;
    public RtlArViewPager viewPager;
    /**
     * lastSortId is the sort that was last tapped; onPageSelected re-marks selectedIndex when the
     * user pages back to it.
     */
    public String currentSortId, lastSortId;//当前页排序ID
    public BadgeTabAdapter navigatorAdapter;
    public BackGroundPageAdapter pageAdapter;
    public int currentPageIndex = 0;  //当前分类页位置
    /**
     * Position of the selected item inside its category page.
     */
    public int selectedIndex;

    /**
     * While this dialog is showing, the adapter callback's isSelected returns true for every
     * position.
     */
    public SeekBarDialog blurDialog;

    /**
     * 编辑操作类
     */
    public PlaybackControl sceneEditor;
    /**
     * 当前排序列表
     */
    public ArrayList<ISortApi> sortList = new ArrayList<>();

    /**
     * -1 means no blur has been chosen; for a custom image applyBackgroundType turns -1 into a
     * blur of 0.
     */
    public float blurLevel = -1.0F;
    /**
     * Image path of the custom background; applyBackgroundType reads it, and it is cleared when
     * the fragment is hidden.
     */
    public String customImagePath = "";
    /**
     * 是否已应用背景
     */
    public boolean hasAppliedBackground = false;
    /**
     * 是否刷新图片
     */
    public boolean pendingRefresh = false;

    //------------------------ 生命周期实现 begin ------------------------

    @Override
    public BackgroundPresenter bindPresenter() {
        // The presenter gets this fragment as its view and reports category results through
        // showCategoryStyles.
        return new BackgroundPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is kept because showBlurDialog uses its height to place the dialog.
        return mRoot = inflater.inflate(R.layout.fragment_sub_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData reads the backgroundParams that loadCurrentScene sets, and the
        // category load must come after initView because setupPages uses magicIndicator and
        // viewPager.
        loadCurrentScene();
        initData();
        initView();
        loadSortListDelayed();
    }

    @Override
    public void onStateChanged(int i, boolean hidden) {
        handleVisibility(hidden);
    }

    @Override
    public void onIndexChanged(int selectedTabIndex) {
        // Called when the selected index changes; reports the choice and saves a draft step.
        reportUsage();
    }

    /**
     * Returns null and leaves the fields unchanged when there is no editor or no current scene.
     * Otherwise it makes sure the scene has a background with a BackgroundParams tag. A missing
     * background is replaced by a black one set on the scene, and a background without a tag keeps
     * its object but gets fresh params. Both are then copied for restoreBackground, so after a
     * successful load savedBackground and savedParams are non-null.
     */
    @Nullable
    public final Scene loadCurrentScene() {
        if (sceneEditor == null) {
            return null;
        }

        currentScene = sceneEditor.getController().getCurrentScene();
        if (currentScene == null) {
            return null;
        }
        mediaObject = currentScene.firstMediaObject();

        backgroundObject = currentScene.getBackground();//获取当前背景对象
        if (backgroundObject == null || backgroundObject.getTag() == null) {
            if (backgroundObject == null) {
                backgroundObject = new BackgroundObject(Color.BLACK);
                currentScene.setBackground(backgroundObject);
            }
            backgroundParams = new BackgroundParams();
            backgroundObject.setTag(backgroundParams);
        } else {
            backgroundParams = (BackgroundParams) backgroundObject.getTag();//拿到当前背景参数
        }

        //复制当前对象，用于编辑缓存
        savedBackground = backgroundObject.copy();
        savedParams = backgroundParams.copy();

        return currentScene;
    }

    /**
     * Points the page adapter at the category of the current background type. For a custom
     * background it also restores the image path, which is held in the background's text, and its
     * blur value.
     */
    public void initData() {
        if (pageAdapter != null) {//设置分类列表引用
            pageAdapter.setCategory(String.valueOf(backgroundParams.getType()));
            pageAdapter.notifyDataSetChanged();
        }

        // -5 is the id of the custom category tab built in showCategoryStyles.
        if (backgroundParams.getType() == -5) {
            customImagePath = backgroundObject.getText();
            blurLevel = backgroundObject.getBlurValue();
        }
    }

    public final void initView() {
        redDotView = $(R.id.ivRed);
        magicIndicator = (MagicIndicator) $(R.id.tabTopView);
        viewPager = (RtlArViewPager) $(R.id.viewpager);

        sortList.clear();
        // Keeps the tab strip in step with swipes. When the user pages back to the category
        // holding lastSortId, selectedIndex is marked again in that page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
                ISortApi sortApi = sortList.get(position);//该View是哪个分类
                currentSortId = sortApi.getId();
                // 选中该分类
                navigatorAdapter.selectById(currentSortId);
                if (sortList.get(position).getId().equals(lastSortId)) {
                    pageAdapter.findFragmentIndex(currentSortId, selectedIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        $(R.id.ivStore).setOnClickListener(v -> onStoreClick(v));

        // Un-pauses the controller each time the view is set up; handleVisibility does the same
        // when the fragment is shown again.
        sceneEditor.getController().setPaused(false);
        showGuide();
    }

    /**
     * Waits 200 ms and then requests the category list on the UI thread; the request is skipped if
     * the fragment has been hidden in the meantime.
     */
    public final void loadSortListDelayed() {
        Task.delay(200L)
                .continueWith(task -> loadSortListIfShown(task), Task.UI_THREAD_EXECUTOR);
    }

    private Object loadSortListIfShown(Task<Void> task) throws Exception {
        if (isHidden()) {
            return null;
        }
        getSupportPresenter().loadCategories(1, false);
        return null;
    }

    /**
     * Hides the red dot and opens the store; the result comes back to onActivityResult under
     * storeRequestCode.
     */
    private void onStoreClick(View view) {
        redDotView.setVisibility(View.GONE);
        AdManager.openStore(this, 3, 6, storeRequestCode);
    }

    /**
     * Posted to redDotView so it runs after the view is attached. The guide is skipped when
     * EditActivity.isActivityVisible is true. The flag is saved before the dialog is shown, so the
     * guide appears at most once even if the dialog is never confirmed.
     */
    public final void showGuide() {
        redDotView.post(new Runnable() {
            @Override
            public void run() {
                if (getSafeActivity() == null) {
                    return;
                }
                if (!EditActivity.isActivityVisible && !ConfigMng.getInstance()
                        .getBoolean("KEY_IS_BACKGROUND_GUIDE", false)) {
                    ConfigMng.getInstance().putBoolean2("KEY_IS_BACKGROUND_GUIDE", true);
                    ConfigMng.getInstance().commit();
                    Dialogs.showWithIconButton(getSafeActivity(),
                            R.string.index_txt_guide7, R.string.index_btn_gotit, (dialog, which) -> dialog.dismiss()).show();
                }
            }
        });
    }

    //------------------------ 生命周期实现 end ------------------------

    public final void setupPages(boolean isNeedUpdate) {
        // Builds the navigator and pager adapter on the first call, or when isNeedUpdate is true;
        // showCategoryStyles passes true when sortList already had entries before the reload.
        // Later calls only reposition the pager.
        if (isNeedUpdate || pageAdapter == null) {
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            navigatorAdapter = new BadgeTabAdapter(index -> onTabSelected(index),
                    ContextCompat.getColor(getSafeActivity(), R.color.transparent),
                    Color.WHITE);
            commonNavigator.setAdapter(navigatorAdapter);
            magicIndicator.setNavigator(commonNavigator);
            ViewPagerHelper.bind(magicIndicator, viewPager);
            // The tab strip starts with tab 0 selected; the real page is chosen at the end of this
            // method.
            navigatorAdapter.setItemsWithSelection(sortList, 0);

            pageAdapter = new BackGroundPageAdapter(getChildFragmentManager(), sortList, "",
                    String.valueOf(backgroundParams.getType()), 0, new TimelineCallbackImpl() {
                @Override
                public boolean isSelected(int position) {
                    // The position is ignored: every item reports selected while the blur dialog
                    // is open.
                    return blurDialog != null && blurDialog.isShowing();
                }

                @Override
                public void setItems(int position, ArrayList items) {
                    // When the current page finishes loading and the user has chosen nothing, the
                    // selection is restored from the background params.
                    if (currentPageIndex == position && TextUtils.isEmpty(selectedSortId)) {
                        restoreSelection();
                    }

                    // If the loaded page holds the category of the current background, the pager
                    // jumps to it and marks the background's id inside it.
                    if (items != null && items.size() > 0 && currentPageIndex == position
                            && ((IStyle) items.get(0)).sortId.equals(String.valueOf(backgroundParams.getType()))) {//分类
                        viewPager.setCurrentItem(currentPageIndex);
                        pageAdapter.findFragmentIndex(String.valueOf(backgroundParams.getType()), backgroundParams.getId());
                        //更新当前层级，该层级为刷新前选中的数据
                        pageAdapter.setFragmentLevel(currentPageIndex, backgroundParams.getId());
                    }
                }

                @Override
                public void setSorter(ISortApi item) {
                    super.setSorter(item);
                    // A tap on a category's store entry opens the store for that sort, and
                    // storeRequestCode brings the result back here.
                    AdManager.openSortStore(SubBackgroundFragment.this, item, storeRequestCode);
                }

                @Override
                public void onItemUpdated(int srcPos, Object oldItem, String newItemJson) {
                    super.onItemUpdated(srcPos, oldItem, newItemJson);
                }

                @Override
                public Object getSelection() {
                    // Returns the short video's cover path, or an empty path when there is no info
                    // or no cover.
                    String path;
                    if (sceneEditor.getController().getShortVideoInfo() != null
                            && !TextUtils.isEmpty(sceneEditor.getController().getShortVideoInfo().getCover())) {
                        path = sceneEditor.getController().getShortVideoInfo().getCover();
                    } else {
                        path = "";
                    }
                    return new BackGroundInfo(path);
                }

                @Override
                public void onSelectSortPager(int position) {
                    UiLogger.logError("onSelectSortPager:" + position);
                    // Skips setting the item when the pager is already on that page.
                    if (viewPager.getCurrentItem() == position) {
                        return;
                    }
                    viewPager.setCurrentItem(position);
                }

                @Override
                public Scene getScene() {
                    return currentScene;
                }

                @Override
                public void onItemSorted(int setPosition, Object item,
                        ISortApi sorter, boolean isChoose) {
                    // Ignores taps that arrive while the fragment is hidden.
                    if (SubBackgroundFragment.this.isHidden()) {
                        return;
                    }
                    IStyle style = (IStyle) item;
                    // Custom category: when PayCheck is enabled and the account is not VIP, the
                    // tap only passes 77 to setSpeed. Item 0 opens the album picker. Any other
                    // item opens the blur dialog if it is checked; otherwise the custom image is
                    // reapplied with the current path and blur.
                    if (style.type == -5) {
                        if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip()) {
                            sceneEditor.getController().setSpeed(77);
                        } else {
                            if (setPosition == 0) {
                                AgentEvent.report("background_custom");
                                SelectMediaActivity.startFromFragment(SubBackgroundFragment.this, 1, albumRequestCode);
                            } else {
                                if (style.isCheck) {
                                    showBlurDialog();//弹出seekBar
                                    pageAdapter.findFragmentIndex(sorter.getId(), setPosition);//选中该
                                } else {
                                    // Clears the mark in the previously selected category when the
                                    // tap comes from a different one.
                                    if (!sorter.getId().equals(currentSortId)) {
                                        pageAdapter.findFragmentIndex(currentSortId, -1);
                                    }
                                    applyCustomBackground(customImagePath, blurLevel);
                                }
                            }
                        }
                        return;
                    }

                    // Items with payStatus 2 only pass 8 to setSpeed when PayCheck is enabled and
                    // the account is not VIP; nothing is applied.
                    if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && style.payStatus == 2) {
                        sceneEditor.getController().setSpeed(8);
                    } else {
                        sceneEditor.getController().setPaused(true);
                        pendingRefresh = false;
                        // Item 0 of type 0 is "none". The mark moves from the old category to item
                        // 0, the ids reset so that lastSortId becomes "0", and a black background
                        // is applied.
                        if (setPosition == 0 && style.type == 0) {//无
                            if (pageAdapter != null) {
                                pageAdapter.findFragmentIndex(currentSortId, -1);
                                pageAdapter.findFragmentIndex(sorter.getId(), setPosition);
                            }
                            currentSortId = null;
                            selectedSortId = null;
                            lastSortId = String.valueOf(0);
                            selectedIndex = 0;
                            applyBackgroundType(0, style);

                        } else {
                            // For any other item, the mark moves from the previous sort to this
                            // one, and the sort is recorded as current, selected and last before
                            // the style is applied.
                            if (!sorter.getId().equals(currentSortId)) {
                                pageAdapter.findFragmentIndex(currentSortId, -1);
                            }
                            currentSortId = sorter.getId();//记录当前选中的currentSortId
                            selectedSortId = currentSortId;
                            lastSortId = currentSortId;
                            selectedIndex = setPosition;
                            pageAdapter.findFragmentIndex(sorter.getId(), setPosition);
                            applyStyle(style);
                        }
                    }
                }
            });
            pageAdapter.setCategory(String.valueOf(backgroundParams.getType()));
            // Uses the category count as the offscreen limit so that every category page is kept,
            // not only the neighbours of the visible one.
            viewPager.setOffscreenPageLimit(sortList.size());
            viewPager.setAdapter(pageAdapter);
        }

        // For a network background, finds the page of the sort whose numeric id equals the type.
        // With the ids [0,-5,-1,-2,12,15] and type 15, index reaches 5 and the loop breaks. If no
        // id matches, index ends at size minus 1 (also 5 here), so the last page is chosen.
        if (backgroundParams.isFromNet() && !pendingRefresh) {
            // 设置当前页分类
            int index = -1;
            for (ISortApi sortApi : sortList) {
                if (SafeParser.toInt(sortApi.getId()) == backgroundParams.getType()) {
                    ++index;
                    break;
                }
                ++index;
            }
            currentPageIndex = index;
        }
        // Jumps without animation.
        viewPager.setCurrentItem(currentPageIndex, false);
        // Skipped after a store refresh so that page 4 stays selected instead of the restored one.
        if (!pendingRefresh) {
            restoreSelection();//界面还原不变
        }
        pendingRefresh = false;
    }

    /**
     * Records the tapped category as both current and selected, and returns at once if the pager
     * is already there.
     */
    private void onTabSelected(int position) {
        currentPageIndex = position;
        selectedSortId = currentSortId = sortList.get(position).getId();
        if (viewPager.getCurrentItem() == position) {
            return;
        }
        viewPager.setCurrentItem(position, true);

        // Same page lookup as in setupPages: the position of the sort matching the background
        // type, or the last position if none matches.
        int index = -1;
        for (ISortApi sortApi : sortList) {
            if (SafeParser.toInt(sortApi.getId()) == backgroundParams.getType()) {
                ++index;
                break;
            }
            ++index;
        }

        // Any other tapped page is reset to item 0. On the background's own page, the pager
        // scrolls to its item, but only when that item's index is above 0.
        if (position != index) {
            pageAdapter.setFragmentPosition(position, 0, false);
            return;
        }
        int indexItem = pageAdapter.getFragmentIndex(index, backgroundParams.getId());
        if (indexItem > 0) {
            pageAdapter.setFragmentPosition(position, indexItem, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // On return from the store, the new-record time is copied into the last-click time.
        super.onActivityResult(requestCode, resultCode, data);
        //activity resultCode RESULT_OK = -1, RESULT_CANCELED = 0;
        if (requestCode == storeRequestCode) {
            // 上次进入商店的最后一次点击时间 = 最近一次新纪录时间
            ConfigMng.getInstance().putLong2("key_background_store_last_click_time",
                    ConfigMng.getInstance().getLong("key_background_store_new_record_time", 0L));
            ConfigMng.getInstance().commit();
            // On success, page 4 is preselected; this is the first loaded category after the four
            // built-in ones. pendingRefresh keeps that page through the reload.
            if (resultCode == Activity.RESULT_OK) {
                currentPageIndex = 4;
                pendingRefresh = true;
                getSupportPresenter().loadCategories(1, false);
            }

        } else if (requestCode == albumRequestCode && resultCode == Activity.RESULT_OK) {
            // Only the first returned path is used, and a new custom image starts at a blur of
            // 0.8.
            ArrayList<String> paths = data.getStringArrayListExtra("album_result");
            if (paths != null && paths.size() > 0) {
                customImagePath = paths.get(0);
                blurLevel = 0.8F;
                applyCustomBackground(customImagePath, 0.8F);
            }
        }
    }

    @Override
    public void showCategoryStyles(List<? extends BackgroundEntitises.Entities> list, boolean hasUnRead,
            boolean showMoreGuide, boolean reload, int needFlush) {
        // Results that arrive when the fragment is not running are dropped.
        if (!isRunning) {
            return;
        }

        // Captured before the clear, so it tells setupPages whether pages already existed and need
        // rebuilding.
        boolean isNeedRefresh = sortList.size() > 0;
        if (reload) {
            sortList.clear();
            redDotView.setVisibility(hasUnRead ? View.VISIBLE : View.GONE);
            if (list != null) {
                // Built-in tabs go first in a fixed order: none "0", custom "-5", blur "-1", color
                // "-2", at positions 0 to 3. The loaded categories follow from position 4, so
                // handleVisibility can treat a size of 4 as "nothing loaded". The custom tab is
                // given payStatus 2.
                ISortApi sNone = new ISortApi(String.valueOf(0), getString(R.string.text_txt_none), 0);
                ISortApi sBlur = new ISortApi(String.valueOf(-1), getString(R.string.background_txt_blur), 0);
                ISortApi sColor = new ISortApi(String.valueOf(-2),
                        getString(R.string.index_txt_color), 0);
                ISortApi sCustom = new ISortApi(String.valueOf(-5),
                        getString(R.string.pitch_txt_custom), 0);
                sCustom.setPayStatus(2);
                sNone.setAdded(true);
                sBlur.setAdded(true);
                sColor.setAdded(true);
                sCustom.setAdded(true);
                sortList.add(sNone);
                sortList.add(sCustom);
                sortList.add(sBlur);
                sortList.add(sColor);
                for (BackgroundEntitises.Entities category : list) {
                    ISortApi sortApi = new ISortApi(String.valueOf(category.cid), category.cname,
                            category.coverUrl, category.coverUrl, category.payStatus);
                    sortApi.setAdded(category.isAdded);
                    sortList.add(sortApi);
                }
                // After a store return, the sort at the preselected page (index 4) becomes the
                // selected sort, so setItems does not restore the old selection.
                if (pendingRefresh && currentPageIndex < sortList.size()) {
                    selectedSortId = sortList.get(currentPageIndex).getId();
                }
            }
            setupPages(isNeedRefresh);
        }
    }

    @Override
    public void showStyles(List<? extends IStyle> iStyles, boolean isOnline, int setLocalCount, ArrayList<BackGroundDBInfo> allDbStyles) {
    }

    @Override
    public void showBackgrounds(List<? extends BackGroundDBInfo> styles, boolean needRefresh) {
    }

    /**
     * Reverts the edits made during this showing. If a step was recorded, the timeline shows it
     * again. The saved copies are then reapplied to all scenes, or a black "none" background is
     * applied when no copy exists.
     */
    public void restoreBackground() {
        if (sceneEditor.getController() == null) {
            return;
        }
        if (hasAppliedBackground) {
            sceneEditor.getController().getTimeline().showStep(EditDataHandler.adjustLabel, 16, true);
        }

        if (savedBackground != null) {
            applyBackgroundToScenes(savedBackground, savedParams);
        } else {
            applyBackgroundType(0, null);
        }
    }

    @Override
    public void onItemRemoved(int positon) {
        restoreBackground();
    }

    @Override
    public void onValueUpdated(int position, Object item) {
    }

    @Override
    public void showError(int code) {
    }

    /**
     * When shown, the fragment resumes playback, resets the step flag, reloads the scene and
     * selection, and then either retries the category load (only built-in tabs present and a
     * network connection) or refreshes the cover on page 2, the blur tab. When hidden, it drops
     * the working background state so the next showing reads it fresh from the scene.
     */
    public void handleVisibility(boolean hidden) {
        if (!hidden) {
            sceneEditor.getController().setPaused(false);
            showGuide();
            hasAppliedBackground = false;
            loadCurrentScene();
            initData();
            restoreSelection();
            if (sortList.size() == 4 && DeviceUtil.isNetworkConnected(getContext())) {
                loadSortListDelayed();
            } else if (pageAdapter != null && pageAdapter.getCount() >= 3) {
                Fragment frag = pageAdapter.getItem(2);
                if (frag instanceof BackGroundItemFragment) {
                    ((BackGroundItemFragment) frag).loadCover();
                }
            }
        } else {
            selectedSortId = null;
            backgroundObject = null;
            savedBackground = null;
            savedParams = null;
            backgroundParams = null;
            customImagePath = "";
            blurLevel = -1.0F;
        }
    }

    /**
     * 上报使用事件
     */
    public void reportUsage() {
        // Blur counts as used only when its value is non-zero. Custom reports "addsuccess" when
        // switching in from another type (for example saved type -2, now -5 with a path) and
        // "change" when the path differs from the saved one. Network backgrounds also report their
        // type and id.
        if (backgroundParams.getType() == -1) {//模糊
            if (backgroundObject.getBlurValue() != 0.0F) {
                AgentEvent.report("trim_use");
                AgentEvent.report("background_use", true);
            }
        } else if (backgroundParams.getType() == -5) {//自定义
            if (!TextUtils.isEmpty(customImagePath) && (savedParams == null || savedParams.getType() != -5)) {
                AgentEvent.report("background_custom_addsuccess");
            } else if (!TextUtils.isEmpty(customImagePath)) {
                if (savedBackground == null || !customImagePath.equals(savedBackground.getText())) {
                    AgentEvent.report("background_custom_change");
                }
            }
        } else if (backgroundParams.isFromNet()) {
            MaterialUseEvent.onEvent("background_use",
                    String.valueOf(backgroundParams.getType()),
                    String.valueOf(backgroundParams.getId()));
            AgentEvent.report("trim_use");
            AgentEvent.report("background_use", true);
        } else if (backgroundParams.getType() != 0) {
            AgentEvent.report("trim_use");
            AgentEvent.report("background_use", true);
        }

        // A draft step is saved whatever type was reported.
        sceneEditor.getController().getTimeline().saveDraftStep(8);
    }

    /**
     * For blur, each scene gets a new background built from its own first media, with the given
     * blur value and its own copy of the params. For other types, the params are tagged on the
     * given object and each scene gets a copy. Every scene is then pushed to the editor video.
     * Nothing happens when the scene list is null.
     */
    public final void applyBackgroundToScenes(BackgroundObject object, BackgroundParams param) {
        List<Scene> sceneList = sceneEditor.getController().getSceneList();
        if (sceneList == null) {
            return;
        }
        for (Scene scene : sceneList) {
            MediaObject media = scene.firstMediaObject();
            if (param.getType() == -1) {
                BackgroundObject tempObj = new BackgroundObject(media.getMediaPath(), media.getMediaType(), true);
                tempObj.setBlurValue(object.getBlurValue());//获取原材料的value，并赋值给tempObj
                tempObj.setTag(param.copy());
                scene.setBackground(tempObj);
            } else {
                object.setTag(param);
                scene.setBackground(object.copy());
            }
            sceneEditor.getController().getEditorVideo().updateSceneMedia(scene);
        }
    }

    public void restoreSelection() {
        // Needs at least one page to select anything.
        if (pageAdapter == null || (pageAdapter != null && pageAdapter.getCount() <= 0)) {
            return;
        }
        if (backgroundParams.getType() == 0) {//0:无
            selectDefaultPage();
        } else if (backgroundParams.getType() == -1) {//-1
            // For blur and color, findFragmentIndex returns the page holding the type, or -1 when
            // it cannot be found. selectedIndex is looked up from the blur value or the color.
            int fragInnerPos = pageAdapter.findFragmentIndex(String.valueOf(backgroundParams.getType()), backgroundParams.getId());
            if (fragInnerPos == -1) {
                return;
            }
            currentSortId = String.valueOf(backgroundParams.getType());
            selectedIndex = getSupportPresenter().getBlurIndex(backgroundObject.getBlurValue());
            if (viewPager.getCurrentItem() != fragInnerPos) {
                viewPager.setCurrentItem(fragInnerPos, true);
            }
            currentPageIndex = fragInnerPos;

        } else if (backgroundParams.getType() == -2) {//-2
            int fragInnerPos = pageAdapter.findFragmentIndex(String.valueOf(backgroundParams.getType()), backgroundParams.getId());
            if (fragInnerPos == -1) {
                return;
            }
            currentSortId = String.valueOf(backgroundParams.getType());
            selectedIndex = getSupportPresenter().findColorIndex(backgroundObject.getColor());
            if (viewPager.getCurrentItem() != fragInnerPos) {
                viewPager.setCurrentItem(fragInnerPos, true);
            }
            currentPageIndex = fragInnerPos;
        } else if (backgroundParams.getType() == -5) {
            // The custom tab sits at page 1, so its cover is refreshed there and item 1 is marked.
            BackGroundItemFragment backGroundItemFragment = (BackGroundItemFragment) pageAdapter.getItem(1);
            backGroundItemFragment.updateCover(customImagePath);

            int fragInnerPos = pageAdapter.findFragmentIndex(String.valueOf(-5), 1);
            if (fragInnerPos == -1) {
                return;
            }
            currentSortId = String.valueOf(backgroundParams.getType());
            selectedIndex = backgroundParams.getId();
            if (viewPager.getCurrentItem() != fragInnerPos) {
                viewPager.setCurrentItem(fragInnerPos, true);
            }
            currentPageIndex = fragInnerPos;
        } else if (backgroundParams.getType() > 0) {//网络分类
            // Network types use the same page lookup as setupPages. sortIndex is negative only
            // when sortList is empty.
            int index = -1;
            for (ISortApi sortApi : sortList) {
                if (SafeParser.toInt(sortApi.getId()) == backgroundParams.getType()) {
                    ++index;
                    break;
                }
                ++index;
            }

            final int sortIndex = index;
            // Waits 300 ms before scrolling inside the category page to the background's item, or
            // to item 0 when it is not found.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sortIndex >= 0) {
                        int pos = pageAdapter.getFragmentIndex(sortIndex,
                                backgroundParams.getId());
                        if (pos >= 0) {
                            pageAdapter.setFragmentPosition(sortIndex, pos, true);
                        } else {
                            pageAdapter.setFragmentPosition(sortIndex, 0, true);
                        }
                    }
                }
            }, 300L);

            // Right away, the item index is turned into a page position through findFragmentIndex,
            // and the pager moves there if it is not already on it.
            int fragInnerPos = pageAdapter.getFragmentIndex(index, backgroundParams.getId());
            if (fragInnerPos == -1) {
                return;
            }
            currentSortId = String.valueOf(backgroundParams.getType());
            selectedIndex = fragInnerPos;
            int realIndex = pageAdapter.findFragmentIndex(String.valueOf(backgroundParams.getType()), fragInnerPos);
            if (viewPager.getCurrentItem() != realIndex) {
                viewPager.setCurrentItem(realIndex, true);  //分类
            }
            currentPageIndex = realIndex;
        }

        // While the editor is paused, page 4 overrides whichever page was restored above.
        if (sceneEditor.isPaused()) {
            currentPageIndex = 4;
            viewPager.setCurrentItem(4, false);
        }
    }

    /**
     * Selects "none": the ids reset to "0" and item 0, the pager shows page 0, and switchPage is
     * called with currentPageIndex and -1 before item 0 is marked in the none category.
     */
    public final void selectDefaultPage() {
        if (pageAdapter == null || pageAdapter.getCount() <= 0 || viewPager == null) {
            return;
        }
        selectedSortId = String.valueOf(0);
        lastSortId = selectedSortId;
        selectedIndex = 0;

        viewPager.setCurrentItem(0);
        pageAdapter.switchPage(currentPageIndex, -1);
        pageAdapter.findFragmentIndex(selectedSortId, 0);
    }

    /**
     * Pauses the video and loads the scene if needed. On the first change of each showing, one
     * timeline step is recorded and the editor is muted, but only when it is not playing.
     */
    public void applyBackgroundType(int type, IStyle icon) {
        sceneEditor.getController().onVideoPause();
        if (currentScene == null) {
            loadCurrentScene();
        }

        if (!hasAppliedBackground) {
            hasAppliedBackground = true;
            if (!sceneEditor.isPlaying()) {
                sceneEditor.getController().getTimeline().recordStep(EditDataHandler.adjustLabel, 16);
                sceneEditor.setMuted(true);
            }
        }

        backgroundParams.setNeedPay(false);//设置是否需要付费
        backgroundParams.setNeedPay(false);
        // Each branch builds the new background, tags it with backgroundParams, sets it on the
        // current scene and spreads it to all scenes.
        if (type == 0) {
            backgroundObject = new BackgroundObject(Color.BLACK);
            backgroundParams.setType(type);
            backgroundObject.setTag(backgroundParams);
            currentScene.setBackground(backgroundObject);
            applyBackgroundToScenes(backgroundObject, backgroundParams);
        } else if (type == -1) {
            // Blur uses the scene's own media with the style's selBlue; the params id is the
            // preset index the presenter finds for that value.
            backgroundObject = new BackgroundObject(mediaObject.getMediaPath(), mediaObject.getMediaType(), true);
            backgroundObject.setBlurValue(icon.selBlue);
            currentScene.setBackground(backgroundObject);
            backgroundParams.setType(type);
            backgroundParams.setId(getSupportPresenter().getBlurIndex(icon.selBlue));
            backgroundObject.setTag(backgroundParams);
            applyBackgroundToScenes(backgroundObject, backgroundParams);
        } else if (type == -5) {
            // The custom id is fixed at 1, matching the item marked in applyCustomBackground and
            // restoreSelection.
            backgroundObject = new BackgroundObject(customImagePath, MediaType.MEDIA_IMAGE_TYPE, false);
            backgroundObject.setBlurValue(blurLevel == -1.0F ? 0.0F : blurLevel);
            currentScene.setBackground(backgroundObject);
            backgroundParams.setType(-5);
            backgroundParams.setId(1);
            backgroundParams.setNeedPay(true);
            backgroundObject.setTag(backgroundParams);
            applyBackgroundToScenes(backgroundObject, backgroundParams);
        } else if (type == -2) {
            backgroundObject = new BackgroundObject(icon.drawableId);
            backgroundParams.setType(type);
            // Picking black in the color tab is stored as type 0 with id -1, so restoreSelection
            // later treats it as "none".
            if (icon.drawableId == Color.BLACK) {
                backgroundParams.setType(0);
                backgroundParams.setId(-1);
            } else {
                backgroundParams.setId(getSupportPresenter().findColorIndex(icon.drawableId));
            }
            backgroundObject.setTag(backgroundParams);
            currentScene.setBackground(backgroundObject);
            applyBackgroundToScenes(backgroundObject, backgroundParams);
        } else if (!TextUtils.isEmpty(icon.glidePath)) {
            backgroundObject = new BackgroundObject(icon.glidePath, MediaType.MEDIA_IMAGE_TYPE, false);
            currentScene.setBackground(backgroundObject);
            backgroundParams.setNeedPay(true);
            backgroundParams.setType(icon.type);
            backgroundParams.setId(icon.sid);
            backgroundParams.setNeedPay(icon.payStatus == 2);
            backgroundObject.setTag(backgroundParams);
            applyBackgroundToScenes(backgroundObject, backgroundParams);
        }

        // The custom type passes 77 to setSelected2; all other types pass 16.
        if (type == -5) {
            sceneEditor.getController().setSelected2(77, false);
        } else {
            sceneEditor.getController().setSelected2(16, false);
        }
    }

    /**
     * Maps a style type to an apply call: -1 blur, -2 color, and any positive type goes through as
     * -4, the network branch. Types 0 and -5 are handled by onItemSorted and applyCustomBackground
     * instead.
     */
    public void applyStyle(IStyle icon) {
        int type = icon.type;
        if (type == -1) {//模糊
            applyBackgroundType(-1, icon);
        } else if (type == -2) {//纯色
            applyBackgroundType(-2, icon);
        } else if (type > 0) {//网络素材
            applyBackgroundType(-4, icon);
        }
    }

    public final void applyCustomBackground(String cover, float blur) {
        // Switches the adapter to the custom category and marks item 1 there. The cover update
        // returns the style whose glidePath becomes the stored path. blurLevel is set before
        // applyBackgroundType because that method reads it.
        pageAdapter.setCategory(String.valueOf(-5));
        pageAdapter.notifyDataSetChanged();

        selectedSortId = currentSortId = lastSortId = String.valueOf(-5);
        selectedIndex = 1;
        BackGroundItemFragment fragment = (BackGroundItemFragment) pageAdapter.getItem(1);
        IStyle style = fragment.updateCover(cover);

        pageAdapter.findFragmentIndex(String.valueOf(-5), 1);
        blurLevel = blur;
        customImagePath = style.glidePath;
        applyBackgroundType(-5, style);
        sceneEditor.getController().setPaused(true);
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    public void showBlurDialog() {
        BaseActivity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        blurDialog = SeekBarDialog.newInstance(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // The dialog sits above this fragment's root plus the strip below ll_root. With a root of
        // 600 px, a decor of 2400 px and an ll_root bottom of 2280 px, bottomH is 720.
        int bottomH = mRoot.getHeight() + (decorView.getHeight() - activity.findViewById(R.id.ll_root).getBottom());
        blurDialog.show(bottomH);

        pageAdapter.findFragmentIndex(currentSortId, selectedIndex);
        //模糊调整
        int value = (int) (blurDialog.getMax() * backgroundObject.getBlurValue());
        blurDialog.init(value, getString(R.string.background_txt_blur));
        blurDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is turned back into a 0 to 1 blur, so 35 out of 100 gives 0.35. It is
                // written to the working background and then to every scene.
                blurLevel = seekBar.getProgress() / (blurDialog.getMax() * 1.0F);//改模糊值
                backgroundObject.setBlurValue(blurLevel);
                applyBlurToScenes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging records one undo step per showing, the same way applyBackgroundType
                // does.
                if (!hasAppliedBackground) {
                    hasAppliedBackground = true;
                    if (!sceneEditor.isPlaying()) {
                        sceneEditor.getController().getTimeline().recordStep(EditDataHandler.adjustLabel, 16);
                        sceneEditor.setMuted(true);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public String getTipText(SeekBar bar, int progress) {
                return null;
            }
        });

        blurDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After the dialog closes, the custom tab's cover is refreshed with the current
                // image path.
                BackGroundItemFragment backGroundItemFragment = (BackGroundItemFragment) pageAdapter.getItem(1);
                backGroundItemFragment.updateCover(customImagePath);
            }
        });
    }

    /**
     * 应用模糊值到所有片段
     */
    public final void applyBlurToScenes() {
        // Writes the working blur value onto each scene's own background object and refreshes that
        // scene; scenes without a background are skipped.
        List<Scene> sceneList = sceneEditor.getController().getSceneList();
        if (sceneList == null) {
            return;
        }
        for (Scene scene : sceneList) {
            if (scene.getBackground() != null) {
                scene.getBackground().setBlurValue(backgroundObject.getBlurValue());
                sceneEditor.getController().getEditorVideo().updateSceneMedia(scene);
            }
        }
    }
}
