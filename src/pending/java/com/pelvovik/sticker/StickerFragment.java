/*
 * Runs the sticker-picking panel of the video editor. A presenter loads the sticker categories,
 * which are shown as tabs over a pager, and a tapped style becomes a StickerInfo shown on the
 * editor's preview container as a draggable SinglePointRotate overlay. Shared fields carry the
 * editing session: originalInfo keeps a copy of an existing sticker for cancel, currentInfo is the
 * working sticker, and startTime is where on the timeline the sticker begins. Item and GIF
 * listeners feed applySelectedStyle or applyStyle into showStyle, which builds or updates the
 * overlay; commitSticker and saveCurrentSticker then copy the overlay geometry back, fix the time
 * range and hand the sticker to the editor. The host configures each session with setSingleMode,
 * setRange, setCurrentTab, setFragmentManager and setStickerInfo, and onHiddenChanged registers
 * listeners on show and resets that configuration on hide.
 */
package com.pelvovik.sticker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.model.ICommon;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.sticker.adapter.StickerPageAdapter;
import com.pelvovik.ui.SinglePointRotate;
import com.alvaza.VirtualVideo;
import com.alvaza.utils.Log;

import task.DelayTask;

import lib.base.utils.DensityUtils;
import lib.base.utils.FileHelper;
import lib.base.utils.Logger;
import lib.common.app.config.pay.PayConfig;
import lib.common.app.router.ActivityHelper;
import lib.common.app.widget.ErrorHandler;
import lib.edit.adapter.TitleAdapter;
import lib.edit.callback.BackPressHandler;
import lib.edit.callback.EditActivityCallback;
import lib.edit.callback.PositionListener;
import lib.edit.listener.EditCallback;
import lib.edit.listener.SortPagerListener;
import lib.edit.lite.LiteListBinder;
import lib.edit.sticker.presenter.StickerItemPresenter;
import lib.edit.sticker.presenter.impl.StickerItemPresenterImpl;
import lib.edit.utils.DialogUtils;
import lib.edit.utils.TimeUtils;
import lib.edit.utils.style.StyleManager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import widget.indicator.pager.helper.MagicIndicatorHelper;

/**
 * 类描述:字幕贴纸主界面
 */
public class StickerFragment extends BaseFragment<StickerItemPresenter> implements PositionListener,
        StickerItemPresenter.View, Runnable, BackPressHandler {

    /**
     * Category tabs shown in both the title bar and the pager. After a non-empty load, the first
     * three entries are synthetic: "10002" at index 0, the GIF category "10000" at index 1 and
     * "10001" at index 2, followed by the loaded categories.
     */
    public ArrayList<ISortApi> sortList = new ArrayList<>();

    public RtlViewPager viewPager;
    public StickerPageAdapter pageAdapter;
    public MagicIndicator magicIndicator;
    public TitleAdapter titleAdapter;
    public View redDot;

    public String category;
    public SinglePointRotate rotateView;
    public String selectedId;
    public EditActivityCallback editor;
    /**
     * Index into sortList and the pager. Index 1 is the GIF tab, which opens a separate panel
     * instead of a pager page.
     */
    public int currentTab = 0;
    /**
     * True when setStickerInfo received an existing sticker. In that case showStyle and
     * commitSticker keep the sticker's own time range, and saveSticker is told it is not a new
     * sticker.
     */
    public boolean hasInfo = false;
    /**
     * Timeline start for the sticker, in the same milliseconds as defaultDuration. -1 means not
     * chosen yet, so the next pick reads the player position.
     */
    public int startTime = -1;
    /**
     * Copy of the sticker being re-edited, kept so a cancel can restore it; null when adding a new
     * sticker.
     */
    public StickerInfo originalInfo;
    public StickerInfo currentInfo;
    /**
     * Sticker handed over by setStickerInfo before the editor was attached. Its preview object is
     * removed on the next showStyle.
     */
    public StickerInfo pendingInfo;
    /**
     * Item index inside the current tab's page, used with pageAdapter.getStyle and download. -1
     * when nothing is picked.
     */
    public int downloadedPosition;
    public boolean singleMode = false;
    public boolean hasRange = false;
    /**
     * Explicit start and end supplied through setRange. They are used only when hasRange is set
     * and neither value is -1.
     */
    public int rangeStart = -1;
    public int rangeEnd = -1;
    public int storeRequestCode = 200;
    /**
     * Length of a new sticker when no range or single mode applies: 3000 ms after startTime.
     */
    public int defaultDuration = 3000;
    /**
     * Keyword handed to the GIF panel as its initial and refreshed search text.
     */
    public String mediaTag;
    public StickerGifFragment gifFragment;
    /**
     * Manager supplied by the host for the GIF panel; showGifFragment does nothing while it is
     * null.
     */
    public FragmentManager fragmentManager;

    /**
     * Creates the fragment with an empty argument bundle. Configuration arrives later through the
     * setters.
     */
    public static StickerFragment newInstance() {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // The root must be inflated before initView looks up its children. initListener runs last
        // because it uses editor, which onAttach has already set.
        mRoot = inflater.inflate(R.layout.fragment_edit_sticker, container, false);

        if(!singleMode){
            AgentEvent.report("stickers");
        }

        TAG = "StickerFragment";
        initView();
        initData();
        initListener();
        return mRoot;
    }

    public void initTitleBar(LinearLayout container) {
    }

    public final void initView() {
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        viewPager = (RtlViewPager) $(com.pelvovik.R.id.viewpager);
        magicIndicator = (MagicIndicator) $(com.pelvovik.R.id.tabTopView);
        redDot = $(com.pelvovik.R.id.ivRed);
        // The page listener is attached before any adapter exists; initPager installs the adapter
        // once categories have loaded.
        viewPager.addOnPageChangeListener(createPageListener());
    }

    public final void initListener() {
        // Registering as a position listener starts the onGetPosition callbacks, which show and
        // hide the overlay during playback.
        $(R.id.ivCancel).setOnClickListener(this::onCancelClick);
        $(R.id.ivSure).setOnClickListener(this::onSureClick);

        editor.registerPositionListener(this);
        $(R.id.ivStore).setOnClickListener(this::onStoreClick);
    }

    private void onSureClick(View view) {
        saveAndExit();
    }

    /**
     * Listeners are dropped first so that download broadcasts and playback callbacks cannot alter
     * the sticker while it is committed. In single mode the committed sticker goes to the editor
     * and is then cleared before the menu closes.
     */
    public final void saveAndExit() {
        unregisterListeners();
        commitSticker();
        if (singleMode) {
            editor.onSingleStickerSaved(currentInfo);
            currentInfo = null;
        }
        onBackPressed();
    }

    /**
     * Opens the sticker store for a result. onActivityResult matches the result by
     * storeRequestCode and reloads the categories.
     */
    private void onStoreClick(View view) {
        redDot.setVisibility(View.GONE);

        if(!singleMode){
            AgentEvent.report("stickers_store");
        }
        ActivityHelper.openStickerStore(this, 2, 5,
                storeRequestCode);
    }

    @Override
    public int getMarginBottom() {
        // Inside EditActivity the panel sits 10 dp above the activity's menu height; other hosts
        // use the base margin.
        if (getActivity() instanceof EditActivity) {
            return ((EditActivity) getActivity()).menuHeight + DensityUtils.dp2px(
                    10.0F);
        }
        return super.getMarginBottom();
    }

    /**
     * A null currentInfo with a non-null originalInfo means the edited sticker was deleted during
     * this session. Committing the original puts it back before the panel closes.
     */
    private void onCancelClick(View view) {
        // 取消
        editor.stopEdit();
        unregisterListeners();
        if (currentInfo == null && originalInfo != null) {
            currentInfo = originalInfo;
            // 恢复原始贴纸
            commitSticker();
        }
        onBackPressed();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the store copies the stored new-record time into the last-click time.
        // Categories are reloaded only when the store reports RESULT_OK.
        if (requestCode == storeRequestCode) {
            ConfigMng.getInstance()
                    .put("key_sticker_store_last_click_time", ConfigMng.getInstance()
                            .get("key_sticker_store_new_record_time", 0));
            ConfigMng.getInstance().commit();
            if (resultCode == Activity.RESULT_OK) {
                getSupportPresenter().loadData(false, 1);
            }
        } else if (requestCode == 619) {
            // 将结果传递给当前页面
            pageAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses a local broadcast receiver. It is called from initData and again each time the panel is
     * shown, and it is skipped while the fragment has no context.
     */
    public final void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Sticker_download_success");
        filter.addAction("Gif_download_success");
        filter.addAction("at least 1 downloading");
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(downloadReceiver, filter);
        }
    }

    /**
     * Undoes both registrations: the download receiver and the editor's position listener. Save,
     * cancel, hide and destroy all call it.
     */
    public final void unregisterListeners() {
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(downloadReceiver);
        }

        editor.unregisterPositionListener(this);
    }

    /**
     * Reacts to download broadcasts only while the fragment is running and visible. A sticker
     * download looks up the style at the reported position in the current tab, records it in
     * StyleManager and applies it. A GIF download asks the GIF panel for the style by item id and
     * position, then applies it.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "download complete :onReceive:" + action);
            if (isRunning && !isHidden()) {
                if (TextUtils.equals("Sticker_download_success", action)
                        || TextUtils.equals("Caption_download_success", action)) {

                    // Missing extras give -1, and the style lookup uses whatever position that
                    // leaves.
                    downloadedPosition = intent.getIntExtra("downloaded_item_position", -1);
                    Logger.info(TAG, "download complete " + downloadedPosition);
                    StyleInfo styleInfo = (StyleInfo) pageAdapter.getStyle(currentTab, downloadedPosition, true);

                    StyleManager.getInstance().add(styleInfo);

                    applySelectedStyle();

                } else if (TextUtils.equals("Gif_download_success", action)) {
                    downloadedPosition = intent.getIntExtra("downloaded_item_position", -1);
                    int downloadedItemId = intent.getIntExtra("downloaded_item_id", 0);

                    // An item id of 0 means the broadcast carried no id, so nothing is applied.
                    if (gifFragment != null && downloadedItemId != 0) {
                        // 获取下载的 GIF 样式信息
                        StyleInfo styleInfo = gifFragment.getStyleInfo(downloadedItemId, downloadedPosition);
                        if (styleInfo != null) {
                            // 将下载的贴纸添加到已下载列表中
                            StyleManager.getInstance().add(styleInfo);
                            // 自动应用下载的贴纸
                            applyStyle(styleInfo);
                        }
                    }
                }
            }
        }
    };

    /**
     * Bridge through which the GIF panel reads this fragment's state and drives save, cancel and
     * style selection.
     */
    public StickerGifFragment.StyleListener gifCallback = new StickerGifFragment.StyleListener() {
        @Override
        public boolean hasRange() {
            return hasRange;
        }

        @Override
        public void onCategoryClick(int position, String cid) {
            // The start time is resolved as the existing sticker's start, then an earlier fixed
            // startTime, then the live player position. Example: with no sticker, startTime -1 and
            // the player at 4200, startTime becomes 4200, and later taps keep 4200 until it is
            // reset.
            int currentTime;
            if (currentInfo == null) {
                if (startTime == -1) {
                    currentTime = editor.getCurrentPosition(false);
                } else {
                    currentTime = startTime;
                }
            } else {
                currentTime = (int) currentInfo.getStart();
            }
            startTime = currentTime;
        }

        @Override
        public void onStyleClick(int position, Object obj, ISortApi api, StyleInfo info) {
            int currentTime;
            if (currentInfo == null) {
                if (startTime == -1) {
                    currentTime = editor.getCurrentPosition(false);
                } else {
                    currentTime = startTime;
                }
            } else {
                currentTime = (int) currentInfo.getStart();
            }

            startTime = currentTime;
            // The style is applied only when the editor accepts a sticker at that time.
            if (editor.canAddAt(currentTime)) {
                // 自动应用
                applyStyle(info);
            }
        }

        @Override
        public void onLoaded(int position, ArrayList list) {
            // Once a page list is loaded, an existing sticker can be located in it; this runs only
            // if no category has been chosen yet.
            if (TextUtils.isEmpty(category) && currentInfo != null) {
                selectCurrentSticker();
            }
        }

        // Mirrors onCancelClick and restores a deleted original. It also turns preview back on,
        // which the GIF panel may have disabled.
        @Override
        public void cancel() {
            editor.setPreviewEnabled(true);
            editor.stopEdit();

            // 取消 GIF 编辑，恢复到原始状态
            if (currentInfo == null && originalInfo != null) {
                currentInfo = originalInfo;
                commitSticker();
            }
            onBackPressed();
        }

        // Same flow as saveAndExit, except that currentInfo stays set after the single-mode
        // handoff.
        @Override
        public void save() {
            editor.setPreviewEnabled(true);

            // 保存 GIF 样式
            unregisterListeners();
            commitSticker();

            if (singleMode) {
                editor.onSingleStickerSaved(currentInfo);
            }
            onBackPressed();
        }

        @Override
        public Object getCurrentInfo() {
            return currentInfo;
        }

        @Override
        public boolean isSingleMode() {
            return singleMode;
        }
    };

    public final ViewPager.OnPageChangeListener createPageListener() {

        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears the check mark on the tab being left; currentTab still holds the old
                // index at this point.
                pageAdapter.setChecked(currentTab, category, -1);
                // The pager never rests on page 1, the GIF tab; that panel is opened only through
                // onTabClick. Arriving from a higher tab jumps to 0, and arriving from tab 0 jumps
                // on to 2. Because setCurrentItem fires this listener again with the redirected
                // position, the rest of the method is left to that call.
                if (position == 1) {
                    if (currentTab > position)
                        position = 0;
                    else if (currentTab < position)
                        position = 2;

                    viewPager.setCurrentItem(position);
                    titleAdapter.setData(sortList, position);
                    if (position != 1) {
                        return;
                    }
                }

                currentTab = position;
                // On the newly selected tab, an existing sticker's style is checked by id;
                // otherwise the check uses category and downloadedPosition.
                if (currentInfo != null) {
                    pageAdapter.setCheckedStyle(currentTab, currentInfo.getStyleId());
                } else {
                    pageAdapter.setChecked(currentTab, category, downloadedPosition);
                }
                // The tab id becomes selectedId so the title bar highlights the same tab as the
                // pager.
                ISortApi api = sortList.get(position);
                selectedId = api.getId();
                titleAdapter.setSelected(selectedId);

                if(position == 2 && !singleMode){
                    AgentEvent.report("stickers_use_page");
                }else if(position == 0){
                    // Tab 0 never shows a checked style.
                    pageAdapter.setCheckedStyle(currentTab, -1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditActivityCallback; any other host fails here with a
        // ClassCastException.
        editor = (EditActivityCallback) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners are released both when the view is destroyed and when the fragment is
        // destroyed.
        unregisterListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterListeners();
    }

    /**
     * Tab 1 opens the GIF panel through editor menu item 17 and leaves the pager where it is.
     * Other tabs move the pager with animation and record the tab directly.
     */
    private void onTabClick(int position) {
        selectedId = sortList.get(position).getId();
        if (position == 1) {
            editor.onMenuItemClick(editor.getMenuItem(17));
            showGifFragment();
        } else {
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            currentTab = position;
        }
    }

    /**
     * The navigator and both adapters are rebuilt when reload is set or no adapter exists yet.
     * onDataLoaded passes whether categories were already cached, so the first load builds once
     * and later loads rebuild. Only the first load selects the current sticker here.
     */
    public final void initPager(boolean reload) {
        if (reload || pageAdapter == null) {
            CommonNavigator commonNavigator = new CommonNavigator(getContext());

            titleAdapter = new TitleAdapter(this::onTabClick);
            commonNavigator.setAdapter(titleAdapter);
            magicIndicator.setNavigator(commonNavigator);
            MagicIndicatorHelper.bind(magicIndicator, viewPager);
            // The initial title is index 3, the first loaded category, when there are more than
            // three entries; otherwise it is 0.
            titleAdapter.setData(sortList, sortList.size() <= 3 ? 0 : 3);

            pageAdapter = new StickerPageAdapter(getChildFragmentManager(), sortList, 1, createGifListener());
            viewPager.setOffscreenPageLimit(getMaxLimitSize(sortList.size()));
            viewPager.setAdapter(pageAdapter);
        }

        selectDefaultTab();
        // Delayed by 100 ms so the tab strip has been laid out before it scrolls back to the
        // start.
        magicIndicator.postDelayed(this::scrollTabsToStart, 100L);
        if (!reload) {
            selectCurrentSticker();
        }
    }

    /**
     * Listener given to StickerPageAdapter for item clicks, loads and store clicks on the regular
     * category pages.
     */
    public final EditCallback createGifListener() {
        return new SortPagerListener() {
            @Override
            public void onItemClick(int position, Object obj, String cid) {
                int currentTime;
                if (currentInfo == null) {
                    if (startTime == -1) {
                        currentTime = editor.getCurrentPosition(false);
                    } else {
                        currentTime = startTime;
                    }
                } else {
                    currentTime = (int) currentInfo.getStart();
                }

                startTime = currentTime;
            }

            @Override
            public void onLoaded(int position, ArrayList list) {
                if (currentInfo != null && TextUtils.isEmpty(category)) {
                    selectCurrentSticker();
                }
            }

            @Override
            public void onStoreClick(ISortApi api) {
                super.onStoreClick(api);
                ActivityHelper.openStoreCategory(StickerFragment.this, api,
                        storeRequestCode);
            }

            @Override
            public void onItemSelected(int position, Object obj, ISortApi api, boolean vip) {
                int currentTime;
                if (currentInfo == null) {
                    if (startTime == -1) {
                        currentTime = editor.getCurrentPosition(false);
                    } else {
                        currentTime = startTime;
                    }
                } else {
                    currentTime = (int) currentInfo.getStart();
                }

                startTime = currentTime;
                if (editor.canAddAt(currentTime)) {
                    // A paid style (pay status 2) picked by a non-VIP user while payments are
                    // enabled shows the VIP dialog instead of being applied. Otherwise the tab id
                    // and the item position are recorded so applySelectedStyle can look the style
                    // up.
                    if (PayConfig.isEnabled() && !CoreService.getInstance().getAccountModule().isVip()
                            && ((StyleInfo) obj).getPayStatus() == 2) {
                        editor.showVipDialog(31);
                    } else {
                        selectedId = api.getId();
                        category = selectedId;
                        downloadedPosition = position;
                        applySelectedStyle();
                    }
                }
            }
        };
    }

    /**
     * Does nothing until initPager has built the title adapter. It pauses and seeks to startTime,
     * then calls saveInfo so the overlay's current placement is stored before the style changes.
     * The style at currentTab and downloadedPosition is then shown.
     */
    public final void applySelectedStyle() {
        if (titleAdapter == null) {
            return;
        }

        editor.onVideoPause();
        editor.seekTo(startTime, false);
        saveInfo();
        titleAdapter.setSelected(selectedId);

        showStyle((StyleInfo) pageAdapter.getStyle(currentTab, downloadedPosition, true));
    }

    /**
     * Variant for callers that already hold the StyleInfo, such as the GIF panel, so no pager
     * lookup is needed.
     */
    public final void applyStyle(StyleInfo info) {
        editor.onVideoPause();
        editor.seekTo(startTime, false);
        saveInfo();
        // 直接使用 StyleInfo 参数
        showStyle(info);
    }

    public void selectDefaultTab() {
        // The tab is reset unless single mode is on with a preset positive tab. The reset goes to
        // index 3, the first loaded category, when there are more than three entries, and to 0
        // otherwise.
        if (singleMode && currentTab <= 0 || !singleMode) {
            currentTab = 0;
            if (sortList != null && sortList.size() > 3) {
                currentTab = 3;
            }
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab, true);
        }
    }

    /**
     * For an existing sticker this selects its category tab, checks its style and finds its item
     * position. The GIF category "10000" keeps the current tab. If the style is not on the page
     * and the category is not "10000" or "10001", category is cleared and nothing is shown.
     * Otherwise the sticker's preview object is removed so the overlay can take its place, editing
     * begins and the style is shown.
     */
    public final void selectCurrentSticker() {

        if (currentInfo != null) {
            category = currentInfo.getCategory();
            titleAdapter.setSelected(currentInfo.getCategory());
            if (titleAdapter.getSelectedIndex() >= 0 && !"10000".equals(currentInfo.getCategory())) {
                currentTab = titleAdapter.getSelectedIndex();
            }

            viewPager.setCurrentItem(currentTab, false);

            pageAdapter.setCheckedStyle(currentTab, currentInfo.getStyleId());
            downloadedPosition = pageAdapter.findPosition(currentTab, currentInfo.getStyleId());
            if (downloadedPosition == -1 && !"10000".equals(currentInfo.getCategory()) && !"10001".equals(currentInfo.getCategory())) {
                category = null;
            } else {
                currentInfo.removeListLiteObject(editor.getEditorVideo());
                if (!singleMode && editor.getStickerHandler() != null) {
                    editor.getStickerHandler().beginEdit(currentInfo);
                }
                editor.getEditor().refresh();

                StyleInfo styleInfo = StyleManager.getInstance().find(currentInfo);
                // StyleManager may not know the style yet; in that case it is looked up from the
                // pager instead.
                if (styleInfo == null) {
                    applySelectedStyle();
                } else {
                    showStyle(styleInfo);
                }
            }
        } else {
            // No sticker: the selection state is cleared and nothing on the page stays checked.
            category = null;
            downloadedPosition = -1;

            if (pageAdapter != null) {
                pageAdapter.setCheckedByCategory(selectedId, -1);
                viewPager.setCurrentItem(currentTab, false);
            }
        }
    }

    /**
     * Central step that turns a style into an on-screen sticker. It creates currentInfo if needed,
     * copies the style into it, then creates or reuses the overlay and positions it. A style that
     * is not downloaded yet only starts a download; the download receiver applies it later.
     */
    public final void showStyle(StyleInfo styleInfo) {

        if (styleInfo == null) {
            return;
        }

        boolean isNew = false;
        if (currentInfo == null) {
            isNew = true;
            hasInfo = false;

            currentInfo = new StickerInfo();
            int timestamp = startTime;
            // The second value is the end time, not a length. Example: startTime 5000 gives an end
            // of 8000; with an editor duration of 10000 and an ending duration of 3000 it becomes
            // min(8000, 7000) = 7000. Single mode spans 0 to the full duration, and range mode
            // uses rangeStart and rangeEnd.
            int duration = timestamp + defaultDuration;
            if (singleMode) {
                timestamp = 0;
                duration = editor.getDuration();
            } else if (hasRange && rangeStart != -1 && rangeEnd != -1) {
                timestamp = rangeStart;
                duration = rangeEnd;
            } else if (editor != null && editor.getStickerHandler() != null) {
                duration = Math.min(duration, editor.getDuration() - editor.getStickerHandler().getEndingDuration());
            }

            currentInfo.setTimelineRange(timestamp, duration);

            currentInfo.setId(
                    TimeUtils.createId());
            currentInfo.setNeedPay(styleInfo.getPayStatus() == 2);
        }

        if (styleInfo.isdownloaded) {
            currentInfo.setStyleId(styleInfo.pid);
            currentInfo.setIndex(String.valueOf(styleInfo.index));
            currentInfo.setCategory(styleInfo.category, styleInfo.icon, styleInfo.caption);

            // 设置贴纸的起始时间、结束时间
            int timestamp = startTime;
            int duration = timestamp + defaultDuration;

            if (singleMode) {
                timestamp = 0;
                duration = editor.getDuration();
            } else if (hasRange && rangeStart != -1 && rangeEnd != -1) {
                timestamp = rangeStart;
                duration = rangeEnd;
            } else if (editor.getStickerHandler() != null) {
                duration = Math.min(duration, editor.getDuration() - editor.getStickerHandler().getEndingDuration());
            }

            // Existing stickers keep their own timeline range; only new ones receive the computed
            // range.
            if (!hasInfo) {
                currentInfo.setTimelineRange(timestamp, duration);
            }

            currentInfo.setNeedPay(styleInfo.getPayStatus() == 2);

            // 初始缩放
            if (currentInfo.getDisf() == 1.0F && isNew) {
                if (styleInfo.isSetSizeW()) {//按照样式的大小更新显示
                    currentInfo.setDisf(styleInfo.disf);
                } else {
                    currentInfo.setDisf(computeDisf(21));
                }
            }

            // The first call creates the overlay, detaches it from any previous parent and adds it
            // to the editor container. It returns early if StyleManager cannot resolve the style.
            // Later calls reuse the overlay and only swap its style.
            if (rotateView == null) {
                rotateView = createRotateView(currentInfo);
                if (rotateView == null) {
                    return;
                }

                ViewParent viewParent = rotateView.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(rotateView);
                }
                editor.getContainer().addView(rotateView);
            } else {
                rotateView.setVisibility(View.VISIBLE);
                rotateView.setImageStyle(styleInfo);
                rotateView.previewSpecailByUserEdit();
            }

            rotateView.setRangeTime(currentInfo.getStart(), currentInfo.getEnd());

            rotateView.onResume();
            // Deleting from the overlay drops the sticker, and in single mode also deletes it in
            // the editor. startTime resets to -1 so the next pick starts from the player position
            // again.
            rotateView.setDelListener(new SinglePointRotate.onSinglePointListener() {
                @Override
                public void onDelete(SinglePointRotate spr) {
                    if (singleMode) {
                        editor.deleteSticker(currentInfo);
                    }
                    startTime = -1;
                    removeRotateView(spr, false);

                    if (gifFragment != null) {
                        gifFragment.clearChecked();
                    }
                }

                @Override
                public void onUp(SinglePointRotate spr) {

                }
            });
            rotateView.setControl(true);
            // Frame-animated styles are set up to run over the sticker's length, end minus start.
            if (styleInfo.frameArray.size() > 0) {
                rotateView.setStyleInfo(true, styleInfo, (int) (currentInfo.getEnd() - currentInfo
                        .getStart()), true, currentInfo.getDisf());
            }

            if (isNew) {
                rotateView.setRotate(styleInfo.rotateAngle);
            }

            int ww = editor.getContainer().getWidth();
            int hh = editor.getContainer().getHeight();
            int cx, cy;
            // If either stored center coordinate is still 0.5, the default, the style's preferred
            // center is used. Example: in a 1080x1920 container with a style center of (0.5, 0.8),
            // the overlay goes to (540, 1536).
            if (currentInfo.getCenterxy()[0] == 0.5 || currentInfo.getCenterxy()[1] == 0.5) {
                cx = (int) (ww * styleInfo.centerxy[0]);
                cy = (int) (hh * styleInfo.centerxy[1]);
            } else {
                cx = (int) (ww * currentInfo.getCenterxy()[0]);
                cy = (int) (hh * currentInfo.getCenterxy()[1]);
            }
            rotateView.setCenter(new Point(cx, cy));

            // Only type 0 styles show their hint text; every other type gets empty text.
            if (styleInfo.type == 0) {
                rotateView.setInputText(styleInfo.getHint());
            } else {
                rotateView.setInputText("");
            }

            Logger.debug("onStartSticker1 x:" + cx + " y:" + cy);
            // Single mode reports the changed sticker to the editor under code 31; otherwise only
            // the menu's paid flag is updated.
            if (singleMode) {
                editor.onSingleStickerChanged(31,currentInfo);
            } else {
                editor.setMenuNeedPay(31,styleInfo.getPayStatus() == 2);
            }
        } else {
            pageAdapter.download(currentTab, downloadedPosition);
        }

        // 移除待处理贴纸的预览对象
        if (pendingInfo != null) {
            // Any failure while removing the deferred sticker's preview is ignored, and
            // pendingInfo is cleared either way.
            try {
                pendingInfo.removeListLiteObject(editor.getEditorVideo());
            } catch (Exception e) {
            }
            pendingInfo = null;
        }
    }

    /**
     * 重置
     */
    public void resetRotateView() {
        // Returns the overlay to the container center with no rotation and a scale of 1.
        if (rotateView != null) {
            int ww = editor.getContainer().getWidth();
            int hh = editor.getContainer().getHeight();
            rotateView.setCenter(new Point((int) (ww * 0.5F), (int) (hh * 0.5F)));
            rotateView.setRotate(0);
            rotateView.setDisf(1.0f);
        }
    }

    /**
     * Builds an overlay from a sticker's stored fractions of the container size. Empty text falls
     * back to the style hint, and white text is treated as unset and replaced by the style's
     * default color. Returns null when StyleManager cannot find the style.
     */
    public final SinglePointRotate createRotateView(StickerInfo info) {
        Context context = editor.getContainer().getContext();
        int width = editor.getContainer().getWidth();
        int height = editor.getContainer().getHeight();
        int cx = (int) (info.getCenterxy()[0] * width);
        int cy = (int) (info.getCenterxy()[1] * height);

        StyleInfo styleInfo = StyleManager.getInstance().find(info);
        if (styleInfo != null) {
            String hint = !TextUtils.isEmpty(info.getText()) ? info.getText() : styleInfo.getHint();
            int textColor = info.getTextColor() == Color.WHITE ? styleInfo.getTextDefaultColor() : info.getTextColor();
            String sprPictureFlame = null;
            if (styleInfo.frameArray.size() > 0) {
                sprPictureFlame = styleInfo.frameArray.valueAt(0).pic;
            }

            SinglePointRotate srView = new SinglePointRotate(context, info.getRotateAngle(), hint,
                    textColor, info.getTtfLocalPath(), info.getDisf(), new Point(width, height),
                    new Point(cx, cy), info.getTextSize(), info.getShadowColor(), styleInfo, sprPictureFlame);

            srView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            srView.setOnClickListener(new SinglePointRotate.onClickListener() {
                @Override
                public void onClick(SinglePointRotate spr) {
                }
            });

            // Left and top are stored as fractions; multiplying by the container size turns them
            // back into pixels for the initial layout.
            int x = (int) (info.getLeft() * width);
            int y = (int) (info.getTop() * height);
            srView.setId(info.getId());
            srView.layout(x, y, x + srView.getWidth(), y + srView.getHeight());

            return srView;
        }
        return null;
    }

    /**
     * Clamps progress to 16..35 and maps it linearly onto a scale of 0.2..2.8. Example: 16 gives
     * 0.2, 35 gives 2.8, and 21 gives 2.6 * 5 / 19 + 0.2, about 0.884.
     */
    public final float computeDisf(int progress) {
        int minProgress = 16;
        int maxProgress = 35;

        progress = Math.min(maxProgress, Math.max(minProgress, progress));
        return 2.6F * (progress - minProgress) / 19.0F + 0.2F;
    }

    /**
     * The first call adds the GIF panel with this fragment's callback and keyword. Later calls
     * re-show it, sync its checked style with the current sticker, and after 500 ms refresh its
     * search text and list.
     */
    public final void showGifFragment() {
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.editor_preview_slide_in, R.anim.editor_preview_slide_out);

        if (gifFragment == null) {
            gifFragment = StickerGifFragment.newInstance();
            gifFragment.setStyleListener(gifCallback);
            gifFragment.setInitialKeyword(mediaTag);
            transaction.add(com.pelvovik.R.id.ll_menu_sticker_fragment, gifFragment).show(gifFragment).commit();
        } else {
            if (currentInfo != null && currentInfo.getStyleId() != 0) {
                gifFragment.refreshStyleSelection(currentInfo.getStyleId());
            }
            transaction.show(gifFragment).commit();
            mRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                   gifFragment.setSearchText(mediaTag);
                   gifFragment.refreshAdapter();
                }
            }, 500L);
        }
    }

    /**
     * Converts the overlay's position into fractions of the container so the sticker stays in
     * place at any preview size. Example: a left of 270 in a 1080-wide container stores 0.25.
     * Returns early without an overlay or a sticker.
     */
    public final void saveInfo() {
        if (rotateView == null || currentInfo == null) {
            return;
        }

        double w = editor.getContainer().getWidth() + 0.0;
        double h = editor.getContainer().getHeight() + 0.0;
        Double left = rotateView.getLeft() / w;
        Double top = rotateView.getTop() / h;
        double v = rotateView.getCenter().x / w;

        float cx1 = (float) v;
        float cy1 = (float) (rotateView.getCenter().y / h);
        float[] centerxy = new float[] {
                cx1, cy1,
        };

        Logger.debug("saveInfo x1:" + cx1 + " y1:" + cy1);
        currentInfo.setLeft(left);
        currentInfo.setTop(top);
        currentInfo.setRotateAngle(rotateView.getRotateAngle());
        currentInfo.setCenterxy(centerxy);
        currentInfo.setDisf(rotateView.getDisf());
        currentInfo.setShadowColor(rotateView.getShadowColor());
    }

    /**
     * Stores the overlay's unrotated rectangle and geometry, then rebuilds the sticker's preview
     * objects in the video.
     */
    public final void updateOriginalRect() {
        if (rotateView != null && currentInfo != null) {
            RectF rectOriginal = rotateView.getOriginalRect();
            currentInfo.setRectOriginal(rectOriginal);

            saveInfo();
            bindLiteList(currentInfo);
        }
    }

    /**
     * On cancel with an original, the original is restored and saved back, and the overlay is
     * dropped. Otherwise the working sticker is discarded, and selectCurrentSticker clears the
     * page selection because currentInfo is now null.
     */
    public final void removeRotateView(SinglePointRotate spr, boolean isCancel) {
        if (isCancel && originalInfo != null) {
            currentInfo = originalInfo;
            if (singleMode) {
                editor.onSingleStickerChanged(31, null);
            } else {
                editor.setMenuNeedPay(31,false);
            }
            editor.getContainer().removeView(spr);
            rotateView = null;
            saveCurrentSticker();
        } else {
            editor.getContainer().removeView(spr);
            if (currentInfo != null) {

                if (singleMode) {
                    editor.onSingleStickerChanged(31, null);
                } else {
                    editor.setMenuNeedPay(31,false);
                }
            }
            currentInfo = null;
            rotateView = null;
            selectCurrentSticker();
        }
    }

    /**
     * New stickers get their final time range here. A span under 100 ms is refused with a toast
     * and false, and nothing is saved. Example: startTime 9950 with an editor duration of 10000
     * and an ending duration of 0 gives an end of min(12950, 10000) = 10000, a 50 ms span, which
     * is rejected.
     */
    public final boolean commitSticker() {
        if (currentInfo != null && !hasInfo) {
            int timestamp = startTime;
            int duration = timestamp + defaultDuration;
            if (singleMode) {
                timestamp = 0;
                duration = editor.getDuration();
            } else if (hasRange && rangeStart != -1 && rangeEnd != -1) {
                timestamp = rangeStart;
                duration = rangeEnd;
            } else if (editor.getStickerHandler() != null) {
                duration = Math.min(duration, editor.getDuration() - editor.getStickerHandler().getEndingDuration());
            }

            // 时长不足 0.1 秒时不保存
            if (duration - timestamp < 100) {
                onToast(getString(R.string.index_txt_tips13, String.valueOf(0.1)));
                return false;
            }
            currentInfo.setTimelineRange(timestamp, duration);
        }

        ICommon original = originalInfo;
        ICommon current = currentInfo;
        // Usage is reported outside single mode when a brand-new sticker is saved or when the
        // saved sticker's id differs from the original's.
        if ((original != null && current != null && original.id != current.id
                || original == null && currentInfo != null) && !singleMode) {
            AgentEvent.report("stickers_use", true);
        }

        // After saving, editing stops and playback returns to where the sticker starts.
        saveCurrentSticker();
        editor.stopEdit();
        if (startTime != -1) {
            editor.seekTo(startTime, false);
        }
        return true;
    }

    /**
     * The sticker is persisted only when its style is known and either downloaded or present as a
     * local file; otherwise an error is logged. The overlay is removed either way. Outside single
     * mode currentInfo is then cleared, so the next pick creates a new sticker.
     */
    public final void saveCurrentSticker() {
        if (currentInfo != null) {
            currentInfo.getStyleId();
            StyleInfo styleInfo = StyleManager.getInstance().find(currentInfo);
            if (styleInfo != null) {
                getSupportPresenter().onStyleUsed(styleInfo);
            }

            if (styleInfo != null && (styleInfo.isdownloaded || FileHelper.exists(styleInfo.mlocalpath))) {
                DialogUtils.dismissLoading();
                updateOriginalRect();

                currentInfo.setNeedPay(styleInfo.getPayStatus() == 2);
                if (!singleMode && editor.getStickerHandler() != null) {
                    // The second argument tells the handler whether this is a new sticker, meaning
                    // no existing sticker was passed to setStickerInfo.
                    editor.getStickerHandler().saveSticker(currentInfo, !hasInfo);
                }
                bindLiteList(currentInfo);

                //记录新增和二次编辑贴纸
                if (currentInfo != originalInfo && !"10000".equals(styleInfo.category) && !"10001".equals(styleInfo.category)) {
                    MaterialUseEvent.onEvent("sticker_use", styleInfo.category, styleInfo.id);
                }
            } else {
                Log.e("StickerFragment", "onSaveListener : error");
            }
        }

        if (rotateView != null) {
            Logger.info("StickerFragment", "remove mSprCurView");
            editor.getContainer().removeView(rotateView);
            rotateView = null;
            if (!singleMode) {
                currentInfo = null;
            }
            if (pageAdapter != null) {
                pageAdapter.clearChecked();
            }
        }
    }

    /**
     * Records the preview aspect and size, removes the sticker's old preview objects from the
     * video, then binds fresh ones so they are never duplicated.
     */
    public final void bindLiteList(StickerInfo info) {
        if (info == null) {
            return;
        }

        FrameLayout container = editor.getContainer();
        int ww = container.getWidth();
        int hh = container.getHeight();

        Logger.debug("bindLiteList width:" + ww + " height:" + hh);

        info.setPreviewAsp(ww * 1.0F / hh);
        info.setParent(ww, hh);

        VirtualVideo virtualVideo = editor.getEditorVideo();
        info.removeListLiteObject(virtualVideo);

        new LiteListBinder(getContext(), info, ww, hh).bind(virtualVideo);
    }

    public int getStartPosition() {
        // -1 when no sticker is being edited.
        return currentInfo == null ? -1 : startTime;
    }

    public int getDuration() {
        // The original sticker's length, or 3000 when adding a new one.
        if (originalInfo != null) {
            return (int) (originalInfo.getEnd() - originalInfo.getStart());
        }

        return 3000;
    }

    @Override
    public void onPlayerCompletion() {

    }

    public void hideGifFragment() {
        if (gifFragment != null && fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (gifFragment != null) {
                transaction.hide(gifFragment).commit();
            }
        }
    }

    @Override
    public boolean onGetPosition(int currentPosition, boolean isPlaying) {
        // Playback positions inside the sticker's inclusive start-to-end span show and advance the
        // overlay; outside it the overlay is made invisible. The method always returns true.
        if (currentInfo != null && rotateView != null) {
            if (currentInfo.getStart() <= currentPosition && currentInfo.getEnd() >= currentPosition) {
                rotateView.refreshPlayProgress(currentPosition);

                if (rotateView.getVisibility() == View.INVISIBLE) {
                    rotateView.setVisibility(View.VISIBLE);
                }
            } else if (rotateView.getVisibility() == View.VISIBLE) {
                rotateView.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On show, listeners and the receiver are registered, categories load if there are no tabs
     * yet, the current sticker is reselected and the GIF panel is shown or hidden. On hide,
     * everything is torn down and the per-session settings are reset, so the next show starts in
     * normal mode unless the setters run again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            editor.registerPositionListener(this);

            if ((titleAdapter == null || titleAdapter.getCount() == 0) || titleAdapter == null) {
                showPageLoading();
                getSupportPresenter().loadData(false, 1);
            }

            if (pageAdapter != null) {
                selectCurrentSticker();
            }

            registerDownloadReceiver();

            if (singleMode && currentTab == 1 || hasRange) {
                showGifFragment();
            } else {
                hideGifFragment();
            }
            if(!singleMode){
                AgentEvent.report("stickers");
            }
        } else {
            mRoot.removeCallbacks(this);
            unregisterListeners();
            category = null;
            startTime = -1;
            if (rotateView != null) {
                editor.getContainer().removeView(rotateView);
            }
            rotateView = null;
            if (singleMode && currentTab == 1) {
                // A single-mode session that ended on the GIF tab falls back to tab 3 for the next
                // session.
                currentTab = 3;
            }
            singleMode = false;
            hasRange = false;
            rangeStart = -1;
            rangeEnd = -1;
            mediaTag = null;
        }
    }

    /**
     * isCancel is true when an existing sticker was being edited and currentInfo is now empty. Any
     * overlay still on screen is removed and the original is restored through removeRotateView.
     * The editor's menu is then closed, and the result is always -1.
     */
    @Override
    public int onBackPressed() {
        if (editor == null) {
            return -1;
        }

        boolean isCancel = false;
        // 判断是否是取消操作：修改贴纸且currentInfo已重置为null
        if (originalInfo != null && currentInfo == null) {
            isCancel = true;
        }

        if (rotateView != null) {
            editor.getContainer().removeView(rotateView);
            removeRotateView(rotateView, true);
            rotateView = null;
            currentInfo = null;
        }

        if (editor != null) {
            editor.onVideoPause();
            editor.onMenuClosed(isCancel, true);
        }
        return -1;
    }

    @Override
    public boolean handleBack() {
        // The system back action saves the sticker rather than discarding it.
        saveAndExit();
        return true;
    }

    @Override
    public StickerItemPresenter bindPresenter() {
        return new StickerItemPresenterImpl(this);
    }

    @Override
    public void onLoadError(int errorCode) {
        // Results arriving after the activity has gone are ignored.
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            // 忽略
            return;
        }

        // Cancels the delayed loading indicator queued in initData. A network view appears only if
        // no categories were ever loaded; otherwise the error code is shown.
        mRoot.removeCallbacks(this);
        hidePageLoading();
        DialogUtils.dismissLoading();

        if (isRunning) {
            if (sortList.isEmpty()) {
                showNetworkView();
            } else {
                ErrorHandler.showError(errorCode);
            }
        }
    }

    @Override
    public void onStylesLoaded(List<? extends StyleInfo> list, boolean hasMore) {

    }


    /**
     * Posted with a 1500 ms delay by initData, so the loading view appears only if data has not
     * arrived by then. The load callbacks remove it.
     */
    @Override
    public void run() {
        showPageLoading();
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        $(R.id.ivSure).setVisibility(View.GONE);
    }

    @Override
    public void showNetworkView() {
        super.showNetworkView();
        $(R.id.ivSure).setVisibility(View.GONE);
    }

    @Override
    public void onDataLoaded(List sortList, boolean hasNewRecord, boolean hasNewMore, boolean append, int totalCount) {
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            // 忽略
            return;
        }

        DialogUtils.dismissLoading();
        mRoot.removeCallbacks(this);

        hidePageLoading();

        // Whether categories were already shown decides, through initPager, whether the pager is
        // rebuilt.
        boolean hasCache = this.sortList.size() > 0;
        this.sortList.clear();

        this.sortList.addAll(sortList);
        if (sortList.size() > 0) {
            // The three synthetic tabs are added only when the load returned categories. Each
            // insert goes to index 0, so the final order is "10002", "10000", "10001".
            ISortApi hint = new ISortApi("10002", "", 1, R.drawable.svg_back_2);
            ISortApi gifApi = new ISortApi("10000", getString(R.string.sticker_title_gif), 1,
                    R.drawable.ic_gif_sdk_2);
            ISortApi api = new ISortApi("10001", "", 2, R.drawable.svg_customize_1);

            this.sortList.add(0, api);
            this.sortList.add(0, gifApi);
            this.sortList.add(0, hint);
        }

        redDot.setVisibility(hasNewRecord ? View.VISIBLE : View.GONE);

        if (this.sortList.isEmpty()) {
            showEmptyView();
        } else {
            $(R.id.ivSure).setVisibility(View.VISIBLE);
            setEmptyViewShow(false);
        }

        initPager(hasCache);
        getSupportPresenter().afterDataLoaded();
    }

    private Object loadAfterDelay(DelayTask delayTask) throws Exception {
        // The delayed load is skipped if the panel has been hidden in the meantime.
        if (this.isHidden()) {
            return null;
        } else {
            this.getSupportPresenter().loadData(false, 1);
            return null;
        }
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    /**
     * The times are cast to int without scaling and then used directly as the sticker's start and
     * end.
     */
    public void setRange(boolean hasRange, long startTimeUs, long endTimeUs, String currentMediaTag) {
        this.hasRange = hasRange;
        this.rangeStart = (int) startTimeUs;
        this.rangeEnd = (int) endTimeUs;
        this.mediaTag = currentMediaTag;
    }

    public final void initData() {

        // Single mode on the GIF tab, or a range session, opens straight into the GIF panel.
        if (singleMode && currentTab == 1 || hasRange) {
            showGifFragment();
        }

        registerDownloadReceiver();

        mRoot.postDelayed(this, 1500L);

        // Categories are requested 200 ms later through loadAfterDelay.
        DelayTask.delay(200L).then(this::loadAfterDelay);
    }

    private void scrollTabsToStart() {
        // Relies on the navigator being a FrameLayout that contains the scroll_view child; any
        // failure is only printed.
        try {
            HorizontalScrollView scrollView = ((FrameLayout) magicIndicator.getNavigator()).findViewById(
                    R.id.scroll_view);
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStickerInfo(StickerInfo info) {

        // currentInfo and originalInfo are separate clones, so edits to the working copy never
        // change the copy kept for cancel.
        currentInfo = info == null ? info : info.clone();
        if (info != null) {
            // The caller's sticker loses its preview object right away when the editor is
            // attached; otherwise the removal is deferred through pendingInfo.
            if (editor != null) {
                try {
                    info.removeListLiteObject(editor.getEditorVideo());
                } catch (Exception ignored) {
                }
            } else {
                pendingInfo = info;
            }
            originalInfo = info.clone();
            // Editing starts at the existing sticker's start time, and hasInfo marks it as not
            // new.
            startTime = (int) info.getStart();
        } else {
            originalInfo = null;
        }
        hasInfo = info != null;
    }
}
