/*
 * Shows filter categories as tabs over a paged list and applies the item the user taps to the
 * editor, with a strength slider, a confirm action and a cancel action. The presenter delivers the
 * sort list to onSortList, which puts a local "none" category with id "0" first and builds the
 * pager. Item taps arrive through the SortPagerListener built in initPager and pass through
 * applyWebFilter to applyFilterConfig. getMode decides where the result is written: for 1 into the
 * IMediaParamImp on the current scene's first media, for 7 into a FilterInfo handed to the host's
 * filter handler, and for 5 into the MediaObject given to setMediaObject. setFilter snapshots the
 * incoming filter so onBackPressed can roll changes back, while handleSure keeps them; both then
 * drop currentFilter and originalParam, and hiding the fragment resets all selection state.
 */
package com.pelvovik.filter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.pelvovik.R;
import com.pelvovik.adapter.EditBaseDataPageAdapter;
import com.pelvovik.filter.adapter.FilterPageAdapter;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IApiInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WebFilterInfo;
import com.pelvovik.template.edit.TemplateTrimActivity;
import com.pelvovik.ui.dialog.SeekBarDialog;
import com.pelvovik.utils.IMediaParamImp;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

import h.h;

import app.base.utils.DensityUtils;
import app.base.utils.Logger;
import app.common.base.config.flavor.Constants;
import app.common.base.error.ErrorHandler;
import app.editor.adapter.TabNavigatorAdapter;
import app.editor.callback.BackPressHandler;
import app.editor.callback.EditActivityCallback;
import app.editor.filter.presenter.FilterPresenter;
import app.editor.filter.presenter.impl.FilterPresenterImpl;
import app.editor.listener.SortPagerListener;
import app.editor.utils.DialogUtils;
import app.editor.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Acts as the presenter's view, receiving onSortList and onLoadFailed, and as the host's
 * back-press handler; onAttach requires the host context to implement EditActivityCallback.
 */
public class FilterFragment extends BaseFragment<FilterPresenter> implements FilterPresenter.FilterView, BackPressHandler {

    /**
     * Tab titles come from sortList and pages from pagerList; both hold the same entries in the
     * same order, so currentPage indexes either one, as applyFilterConfig does when it reads the
     * sort name.
     */
    private ArrayList<ISortApi> sortList = new ArrayList<>();
    private ArrayList<ISortApi> pagerList = new ArrayList<>();
    /**
     * Built once in initPager and reused after that; while it is still null, onHiddenChanged
     * treats the sort list as not loaded and requests it again.
     */
    private EditBaseDataPageAdapter pageAdapter;
    private MagicIndicator magicIndicator;
    private RtlViewPager viewPager;
    private EditActivityCallback edit;
    private String dataUrl;
    private int currentPage = 0;
    private TabNavigatorAdapter tabAdapter;
    /**
     * Besides marking the applied category, it is passed to findFragmentIndex with -1 to clear the
     * highlight on that category's page before another one is marked.
     */
    private String currentId;//当前应用的
    /**
     * Written into the lookup id of mediaParam or currentFilter whenever the applied config has a
     * nonzero id.
     */
    private String savedId;//记录上一次进入的
    /**
     * Index of the chosen item inside its category; resetState and the "none" path set it to -1.
     */
    public int level;
    /**
     * Timeline position where a new filter starts; -1 means nothing has been captured in this
     * visit. The first item tap takes originalFilter's start time, or else the current playback
     * position, and later taps reuse that value.
     */
    private int lineTime = -1;
    /**
     * Once restoreSelect has marked a selection it sets this, and later calls return at once;
     * setFilter and resetState clear it, so onDataLoaded firing for each page does not keep moving
     * the pager.
     */
    private boolean restoring;
    /**
     * Reset each time the fragment is shown again, so the prompt appears at most once per visit,
     * whether it is raised by applyFilterConfig or by touching the slider.
     */
    private boolean promptShown;//提示信息是否已经显示
    /**
     * currentFilter is the instance being edited in mode 7. originalFilter is the clone taken in
     * setFilter and stays null when the panel was opened to add a new filter; onBackPressed
     * compares the two to choose how to undo.
     */
    private FilterInfo currentFilter,originalFilter;//滤镜数据
    /**
     * A new dialog is created on every showStrengthDialog; isShowSeekBar reports whether it is on
     * screen.
     */
    private SeekBarDialog seekBarDialog;
    /**
     * Filled in by initSceneParam when first needed and cleared by switchScene so that the next
     * scene is read fresh.
     */
    private Scene scene;//ve场景
    /**
     * Used as both numerator and denominator, so a newly applied filter starts at strength 100 *
     * 1.0 / 100 = 1.0.
     */
    private int maxValue = 100;
    /**
     * mediaParam carries the lookup config for modes 1 and 5. originalParam is a clone made the
     * first time a scene's parameter is read, and onBackPressed puts it back.
     */
    private IMediaParamImp mediaParam,originalParam;
    /**
     * Only mode 5 writes to this object, through changeFilterList.
     */
    private MediaObject mediaObject;//独立界面编辑的MediaObject
    public FilterFragment() {
        super();
    }

    /**
     * Only data_url is kept, in onAttach, and then passed on to FilterPageAdapter; type_url is
     * read but not stored.
     */
    public static FilterFragment newInstance(String pageName, String dataUrl) {
        FilterFragment page = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", pageName);
        bundle.putString("data_url", dataUrl);
        page.setArguments(bundle);
        return page;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement EditActivityCallback.
        edit = (EditActivityCallback) context;
        if (getArguments() != null) {
            getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public boolean onSure() {
        handleSure();
        return true;
    }


    @Override
    public int onBackPressed() {
        // With no host attached, nothing is undone. Otherwise one of three undo paths runs,
        // playback pauses, the host is told the panel exited with cancel set, and the snapshots
        // are cleared; the result is -1 in every case.
        if (edit == null)
            return -1;
        boolean applyOld = false;
        // A current filter without a snapshot means it was added during this visit, so it is
        // cleared, removed from the handler and deselected, and applyOld tells onFilterPanelExit
        // that the earlier state should come back.
        if (currentFilter != null && originalFilter == null) {
            //新增
            applyFilterConfig(null);
            edit.getFilterHandler().removeFilter(getString(R.string.index_txt_filter), getMode(), true);
            edit.getFilterHandler().clearSelection();
            edit.refreshLines();
            applyOld = true;
        } else if (originalFilter != null && currentFilter != null &&
                (currentFilter.getId() != originalFilter.getId() ||
                        originalFilter.getLookupConfig().getDefaultValue() != currentFilter.getLookupConfig().getDefaultValue())) {
            //恢复原来
            currentFilter.setLookupConfig(originalFilter.getLookupConfig());
            // Copies the snapshot's fields back onto the existing instance instead of swapping
            // objects, so updateFilter receives the same FilterInfo that was being edited.
            currentFilter.setName(originalFilter.getName());
            currentFilter.setLookupID(originalFilter.getLookupID());
            currentFilter.setLookupIndex(originalFilter.getLookupIndex());
            currentFilter.setNeedPay(originalFilter.isNeedPay());
            edit.getFilterHandler().updateFilter(currentFilter);
            edit.refreshPreview();
        } else {
            // originalParam is assigned only inside initSceneParam, right after scene is set, so
            // scene is available here; the restored parameter goes back on the VideoOb tag and the
            // media's filter list is rebuilt from it.
            if (originalParam != null) {
                mediaParam = originalParam;
                Object objTag = ((MediaObject) scene.getAllMedia().get(0)).getTag();
                if (objTag instanceof VideoOb) ((VideoOb) objTag).setMediaParamImp(mediaParam);
                applySkinBeauty((MediaObject) scene.getAllMedia().get(0));
            }
        }
        edit.onVideoPause();
        edit.onFilterPanelExit(applyOld, true);
        // Clears both filters and the parameter snapshot so the next visit starts again from
        // setFilter.
        currentFilter = null;
        originalFilter = null;
        originalParam = null;
        return -1;
    }

    private void handleSure() {
        // Analytics fire only when a filter was added or swapped for another id; changing only the
        // strength reports nothing.
        if (currentFilter != null && originalFilter == null
                || originalFilter != null && currentFilter != null && originalFilter.getId() != currentFilter.getId()
        ) {
            //新添加或更换滤镜时才上报
            AgentEvent.report("filter_use", true);
            if (pageAdapter != null) {
                // Reads the tapped web item at the current page and level so that its sort and
                // content ids can be reported.
                Object ob = pageAdapter.queryFragmentValue(currentPage, level, true);
                if (ob != null) {
                    IApiInfo filterInfo = (WebFilterInfo) ob;
                    MaterialUseEvent.onEvent("filter_use", filterInfo.getSortId(), filterInfo.getContentId());
                }
            }
        }
        edit.onVideoPause();
        // Seeks back to the captured start only when an item was tapped during this visit.
        if (lineTime != -1) edit.seekTo(lineTime, false);
        // Unlike onBackPressed, exits with both flags false so the host keeps the changes.
        edit.onFilterPanelExit(false, false);
        // originalFilter is left in place here; setFilter or resetState replaces it later.
        currentFilter = null;
        originalParam = null;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before loadData, because onSortList uses the tab adapter and view
        // pager that it creates.
        mRoot = inflater.inflate(R.layout.fragment_edit_filter, container, false);
        AgentEvent.report("filter");
        initView();
        loadData();
        initButtons();
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown with a pager, the selection is restored and the prompt is allowed again. When
        // hidden with a pager, the current highlight is cleared. With no pager yet, the sort list
        // is requested again whether the fragment is being shown or hidden.
        super.onHiddenChanged(hidden);
        if (!hidden && pageAdapter != null) {
            AgentEvent.report("filter");
            promptShown = false;
            restoreSelect();
        } else if (pageAdapter != null) {
            // Runs before resetState below nulls currentId, so the highlight of the right category
            // is cleared.
            pageAdapter.findFragmentIndex(currentId, -1);
        } else {
            showPageLoading();
            setEmptyViewShow(false);
            getSupportPresenter().loadSortList();
        }
        if (hidden) resetState();

    }

    /**
     * Leaves mediaParam, scene and the loaded lists alone; only the selection and snapshot state
     * is cleared.
     */
    private void resetState() {
        currentId = null;
        savedId = null;
        level = -1;
        restoring = false;
        lineTime = -1;
        originalFilter = null;
        currentFilter = null;
        originalParam = null;
    }

    /**
     * The template trim screen always uses mode 1, and so does a missing host or filter handler;
     * otherwise the handler's mode is used. The code in this class handles 1, 5 and 7.
     */
    private int getMode() {
        if (isTemplateTrim()) {
            return 1;
        }
        if (edit == null || edit.getFilterHandler() == null)
            return 1;
        return edit.getFilterHandler().getFilterMode();
    }

    private void loadData() {
        showPageLoading();
        setEmptyViewShow(false);
        // The presenter replies through onSortList or onLoadFailed.
        h.k(200L).g(task -> {
            // Skipped while hidden; onHiddenChanged requests the list again when no pager exists
            // yet.
            if (isHidden()) return null;
            getSupportPresenter().loadSortList();
            return null;
        });
    }

    /**
     * Clears both lists, sends tab clicks to selectTab and binds the indicator to the pager so
     * swipes move the tab highlight too.
     */
    private void initView() {
        magicIndicator = (MagicIndicator) $(R.id.tabTopView);
        viewPager = (RtlViewPager) $(R.id.viewpager);
        sortList.clear();
        pagerList.clear();
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        tabAdapter = new TabNavigatorAdapter(index -> selectTab(index));
        commonNavigator.setAdapter(tabAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * switchFragments needs the old index, so currentPage is updated only after the switch. The
     * new page's selection is then set to position 0.
     */
    private void selectTab(int index) {
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchFragments(currentPage, index);
            pageAdapter.setFragmentSelection(index, 0, true);
        }
        currentPage = index;
    }

    private void initButtons() {
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        // Confirm and cancel follow the same paths as onSure and onBackPressed.
        $(R.id.ivSure).setOnClickListener(v -> {
            handleSure();
        });
        $(R.id.ivCancel).setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    public void showEmptyView() {
        // Confirm and cancel are hidden while the empty view or the network view is showing;
        // onSortList shows them again once data arrives.
        super.showEmptyView();
        $(R.id.ivSure).setVisibility(View.GONE);
        $(R.id.ivCancel).setVisibility(View.GONE);
    }

    @Override
    public void showNetworkView() {
        super.showNetworkView();
        $(R.id.ivSure).setVisibility(View.GONE);
        $(R.id.ivCancel).setVisibility(View.GONE);
    }

    @Override
    public FilterPresenter bindPresenter() {
        return new FilterPresenterImpl(this);
    }

    @Override
    public void onSortList(List<? extends ISortApi> sortResponses) {
        // Ignores replies that arrive after the activity has gone.
        if (getSafeActivity() == null || getSafeActivity().isDestroyed())
            return;
        hidePageLoading();
        sortList.clear();
        pagerList.clear();
        // The "none" sort is added only when the response has entries, so an empty or null reply
        // leaves both lists empty and leads to the empty view.
        if (sortResponses != null && sortResponses.size() > 0) {
            ISortApi fakeSort = new ISortApi("0", getString(R.string.text_txt_none));
            sortList.add(fakeSort);
            pagerList.add(fakeSort);
            sortList.addAll(sortResponses);
            // Highlights the category used on the previous visit, if any.
            tabAdapter.setSelectedId(savedId);
            pagerList.addAll(sortResponses);
        }
        // The tabs and pager are rebuilt even for an empty reply, so the previous content is
        // replaced.
        tabAdapter.setData(sortList);
        initPager();
        if (sortList.isEmpty()) {
            showEmptyView();
        } else {
            $(R.id.ivSure).setVisibility(View.VISIBLE);
            $(R.id.ivCancel).setVisibility(View.VISIBLE);
            setEmptyViewShow(false);
        }
    }

    @Override
    public void onWebFilterList(List<? extends WebFilterInfo> webFilterInfos, boolean success) {

    }


    @Override
    public void onLoadFailed(int errorCode) {
        // The network view appears only when no tabs are loaded; otherwise the error is shown and
        // the existing tabs stay.
        if (getSafeActivity() == null || getSafeActivity().isDestroyed())
            return;
        DialogUtils.dismissLoading();
        hidePageLoading();
        if (sortList.isEmpty()) {
            showNetworkView();
        } else {
            ErrorHandler.showError(errorCode);
        }
    }

    private void initPager() {
        // The adapter and its listener are created once; later calls reuse them, set currentPage
        // back to 0 and restore the selection again.
        if (pageAdapter == null) {
            pageAdapter = new FilterPageAdapter(
                    getChildFragmentManager(),
                    pagerList, dataUrl, "filter2", 0,
                    new SortPagerListener() {
                        // Marks the item only while the listener reports the fragment as running.
                        private void applyItem(ISortApi sort, int index) {
                            if (!isRunning()) {
                                return;
                            }
                            pageAdapter.findFragmentIndex(sort.getId(), index);
                        }

                        @Override
                        public boolean isShowSeekBar(int index) {
                            return seekBarDialog != null && seekBarDialog.isShowing();
                        }

                        @Override
                        public void onItemPrepare(int i, Object temp, String name) {
                            super.onItemPrepare(i, temp, name);
                            int tempTime = originalFilter == null ?
                                    lineTime == -1 ? edit.getCurrentPosition(false) : lineTime
                                    : originalFilter.getStartTime();
                            lineTime = tempTime;
                        }

                        public void selectItem(ISortApi sort, int index) {
                            applyItem(sort, index);
                        }

                        @Override
                        public boolean isRunning() {
                            return isRunning;
                        }

                        @Override
                        public void onDataLoaded(int index, ArrayList list) {
                            restoreSelect();
                        }

                        @Override
                        public void onItemClick(int index, Object webInfo, ISortApi sort, boolean isLongClick) {
                            if (!isRunning || isHidden()) {
                                return;
                            }
                            if (webInfo == null) return;
                            WebFilterInfo filterInfo = (WebFilterInfo) webInfo;
                            // An overseas non-VIP user who taps an item with pay status 2 gets the
                            // purchase screen, and nothing is applied.
                            if (Constants.isOversea() && !CoreService.getInstance().getAccountManager().isVip() && filterInfo.getPayStatus() == 2) {
                                edit.showPurchase(202);
                            } else {
                                // webInfo is non-null at this point, so the test is true only for
                                // the first item of a page when its resId is nonzero; that item is
                                // handled as "none".
                                if (index == 0 && isValidFilter(webInfo)) {//无
                                    if (pageAdapter != null) {
                                        // Clears the old category's highlight first, then marks
                                        // the tapped one.
                                        pageAdapter.findFragmentIndex(currentId, -1);
                                        pageAdapter.findFragmentIndex(sort.getId(), index);
                                    }
                                    // In mode 1, "none" empties the lookup config of the scene
                                    // parameter.
                                    if (getMode() == 1) {
                                        currentId = null;
                                        applyFilterConfig(null);
                                    } else {
                                        // With a snapshot, "none" goes back to the snapshot's
                                        // category and item through restoreFilter rather than
                                        // deleting the filter.
                                        if (originalFilter != null) {
                                            currentId = originalFilter.getLookupID();
                                            savedId = currentId;
                                            level = originalFilter.getLookupIndex();
                                            if (!isTemplateTrim()) {
                                                edit.getFilterHandler().restoreFilter(currentId, true);
                                                edit.refreshLines();
                                                edit.refreshPreview();
                                            } else {
                                                mediaParam.getLookupConfig().setId(0);
                                                edit.applyMediaParam(mediaParam);
                                            }
                                        } else {
                                            // Without a snapshot, the handler's filter is removed
                                            // only if an item was applied during this visit; the
                                            // selection is cleared either way.
                                            if (currentId != null) {
                                                if (!isTemplateTrim()) {
                                                    edit.getFilterHandler().removeFilter(getString(R.string.index_txt_filter), getMode(), true);
                                                    edit.getFilterHandler().clearSelection();
                                                    edit.refreshLines();
                                                    edit.refreshPreview();
                                                } else {
                                                    mediaParam.getLookupConfig().setId(0);
                                                    edit.applyMediaParam(mediaParam);
                                                }
                                            }
                                            currentFilter = null;
                                            currentId = null;
                                            savedId = null;
                                            level = -1;
                                        }
                                    }
                                    // The "none" item skips the start-time capture and the checks
                                    // below.
                                    return;
                                }
                                // queryFragmentValue below then reads from page 1 instead of the
                                // "none" page.
                                if (currentPage == 0) {//如果是“无”页则切到下一页
                                    currentPage = 1;
                                }
                                int tempTime = originalFilter == null ?
                                        lineTime == -1 ? edit.getCurrentPosition(false) : lineTime
                                        : originalFilter.getStartTime();
                                lineTime = tempTime;
                                // When the host does not allow a filter at this time, the tapped
                                // category's highlight is cleared and nothing is applied.
                                if (!edit.canAddFilterAt(lineTime)) {
                                    pageAdapter.findFragmentIndex(sort.getId(), -1);
                                    return;
                                }
                                // Moving to another category clears the highlight on the old one.
                                if (!sort.getId().equals(currentId)) {
                                    Logger.e("FilterPageAdapter setPositionForItemId");
                                    pageAdapter.findFragmentIndex(currentId, -1);
                                }
                                // A different category or item is recorded and applied; tapping
                                // the applied item again opens the strength dialog instead. For
                                // example, with currentId "12" and level 3, tapping item 3 of sort
                                // "12" shows the dialog.
                                if (!sort.getId().equals(currentId) || level != index) {
                                    currentId = sort.getId();
                                    savedId = currentId;
                                    level = index;
                                    // applyWebFilter returns at once if the adapter has no value
                                    // at this page and level.
                                    WebFilterInfo bean = (WebFilterInfo) pageAdapter
                                            .queryFragmentValue(currentPage, level, true);
                                    applyWebFilter(bean);
                                    // Posting with zero delay queues selectItem behind the work
                                    // already waiting on the view's thread, so the mark is made
                                    // after the pager has settled.
                                    if (isTemplateTrim()) {
                                        //等ui同步
                                        viewPager.postDelayed(() -> selectItem(sort, index), 0L);
                                    }
                                } else {
                                    showStrengthDialog();
                                }
                            }
                        }


                        @Override
                        public void onSelectSortPager(int postion) {
                            // Skips setCurrentItem when the requested page is already showing.
                            Logger.e("onSelectSortPager:" + postion);
                            if (viewPager.getCurrentItem() == postion) {
                                return;
                            }
                            viewPager.setCurrentItem(postion);
                        }
                    });

        }
        viewPager.requestFocus();
        // Each setup starts on the "none" page.
        currentPage = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // ViewPager keeps this many pages on each side of the current one, so every category page
        // stays alive.
        viewPager.setOffscreenPageLimit(pagerList.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes and tells the adapter to stop the
                // page on the left and select the page on the right.
                currentPage = position;
                tabAdapter.setSelectedId(pagerList.get(position).getId());
                pageAdapter.stopFragment(position - 1);
                pageAdapter.selectFragment(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Restores at the end so the adapter is already attached to the pager.
        restoreSelect();
    }

    private void restoreSelect() {
        // Returns early once a selection has been restored, until setFilter or resetState clears
        // the flag.
        if (restoring) {
            return;
        }
//这里根据currentFilter来恢复选中
        if (getMode() == 7 || currentFilter != null && getMode() == 1) {
            // With no current filter in mode 7, the pager shows no selection.
            if (currentFilter == null) {
                restoring = true;
                selectNone();
            } else if ("0".equals(currentFilter.getLookupID())) {//无
                restoring = true;
                pageAdapter.findFragmentIndex(currentId, -1);
                viewPager.setCurrentItem(0);
            } else {
                // A result of -1 means the category is not found yet; restoring stays false, so a
                // later onDataLoaded can try again.
                int index = pageAdapter.findFragmentIndex(currentFilter.getLookupID(), currentFilter.getLookupIndex());
                Logger.e("restoreSelect index " + index);
                if (index == -1) return;
                restoring = true;
                currentId = currentFilter.getLookupID();
                savedId = currentId;
                level = currentFilter.getLookupIndex();
                if (viewPager.getCurrentItem() != index)
                    viewPager.setCurrentItem(index, true);
                currentPage = index;
            }
        } else if (5 == getMode()) {
            // Mode 5 depends on mediaParam having been set through setMediaObject.
            if (mediaParam == null) return;
            if ("0".equals(mediaParam.getLookupId())) {//无
                restoring = true;
                pageAdapter.findFragmentIndex(currentId, -1);
                viewPager.setCurrentItem(0);
            } else {
                int index = pageAdapter.findFragmentIndex(mediaParam.getLookupId(), mediaParam.getLookupIndex());
                if (viewPager.getCurrentItem() != index) {
                    viewPager.setCurrentItem(index, true);
                }
                pageAdapter.switchFragments(currentPage, index);
                restoring = true;
            }
        } else if (1 == getMode()) {
            // In mode 1 without a current filter, the scene parameter is read; this branch never
            // sets restoring, so it runs again on every call.
            initSceneParam();
            // A null, empty or "0" lookup id all count as "none".
            if ("0".equals(mediaParam.getLookupId()) || TextUtils.isEmpty(mediaParam.getLookupId())) {//无
                pageAdapter.findFragmentIndex(currentId, -1);
                viewPager.setCurrentItem(0);
                selectNone();
            } else {
                int index = pageAdapter.findFragmentIndex(mediaParam.getLookupId(), mediaParam.getLookupIndex());
                if (index == -1) return;
                currentId = mediaParam.getLookupId();
                savedId = currentId;
                level = mediaParam.getLookupIndex();
                if (viewPager.getCurrentItem() != index) {
                    viewPager.setCurrentItem(index, true);
                }
                currentPage = index;
            }
        }
    }

    /**
     * Does nothing before the tabs are loaded; otherwise moves the selection off the current page
     * and sets page 0 to level 0.
     */
    private void selectNone() {
        if (sortList != null && sortList.size() > 0) {
            pageAdapter.switchFragments(currentPage, -1);
            pageAdapter.setFragmentLevel(0, 0);
        }
    }

    @Override
    public void switchScene() {
        // Drops the scene and its snapshot so the new scene's parameter is read and cloned fresh.
        super.switchScene();
        scene = null;
        originalParam = null;
        if (edit != null) {
            initSceneParam();
        }
    }

    /**
     * Needs a host whose current scene has at least one media. The parameter lives on that media's
     * VideoOb tag and is created when it is missing. The clone is taken only while originalParam
     * is null, so it keeps the state from the start of the visit. When the tag is not a VideoOb, a
     * new VideoOb wraps the media and no snapshot is taken.
     */
    private void initSceneParam() {
        scene = edit.getCurrentScene();
        Object objTag = ((MediaObject) scene.getAllMedia().get(0)).getTag();
        if (objTag instanceof VideoOb) {
            VideoOb ob = (VideoOb) objTag;
            mediaParam = ob.getMediaParamImp();
            if (mediaParam == null) {
                mediaParam = new IMediaParamImp();
                ob.setMediaParamImp(mediaParam);
                originalParam = mediaParam.clone();
            } else if (originalParam == null) {
                originalParam = mediaParam.clone();
            }
        } else {
            mediaParam = new IMediaParamImp();
            VideoOb ob = new VideoOb(((MediaObject) scene.getAllMedia().get(0)));
            ob.setMediaParamImp(mediaParam);
            ((MediaObject) scene.getAllMedia().get(0)).setTag(ob);
        }
    }

    private boolean isTemplateTrim() {
        // This check also makes getMode return 1.
        return getSafeActivity() instanceof TemplateTrimActivity;
    }

    /**
     * 当前应用的滤镜
     */
    public void setFilter(FilterInfo visualFilterConfig) {
        // Clones the incoming filter so that onBackPressed can compare it and copy its fields
        // back.
        restoring = false;
        currentFilter = visualFilterConfig;
        if (currentFilter != null) {
            originalFilter = currentFilter.clone();
        } else {
            originalFilter = null;
        }
        if (isTemplateTrim()) {
            if (visualFilterConfig == null) {
                //模板编辑界面需要重新初始化数据
                restoring = false;
                // mediaParam is cleared so that restoreSelect, through its mode 1 branch and
                // initSceneParam, reloads it from the scene; resetState runs afterwards so the ids
                // marked there are cleared again.
                mediaParam = null;
                restoreSelect();
                resetState();
            }
        }
    }

    /**
     * 独立界面编辑的MediaObject对象
     *
     * @param mediaObject
     */
    public void setMediaObject(MediaObject mediaObject) {
        // Used by mode 5; the media's parameter is loaded or created right away.
        this.mediaObject = mediaObject;
        initMediaParam();
    }

    private void showStrengthDialog() {
        // Returns without a dialog when the activity is gone.
        BaseActivity activity = getSafeActivity();
        if (activity == null) return;
        seekBarDialog = SeekBarDialog.newInstance(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        //弹出dialog后，此时需要位移整个界面的高度
        int viewTransX = mRoot.getHeight() + (decorView.getHeight() - activity.findViewById(R.id.ll_root).getBottom());
        seekBarDialog.show(viewTransX);
        //回到当前页卡位置的state
        pageAdapter.findFragmentIndex(currentId, level);
        // Starts at the maximum, or at the current filter's strength times the maximum; for
        // example, a maximum of 100 and a strength of 0.6 give 60.
        int defaultProgress = seekBarDialog.getMax();
        if (this.currentFilter != null) {
            defaultProgress = (int) (seekBarDialog.getMax() * this.currentFilter.getLookupConfig().getDefaultValue());
        }
        seekBarDialog.init(defaultProgress, getString(R.string.text_txt_strength));
        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getMode() == 1) {
                    if (scene == null) {
                        initSceneParam();
                    }
                    if (mediaParam.getLookupConfig() != null) {
                        mediaParam.getLookupConfig().setDefaultValue(progress * 1.0f / seekBar.getMax());
                    }
                    try {
                        if (isTemplateTrim()) {
                            edit.applyMediaParam(mediaParam);
                        } else {
                            ((MediaObject) scene.getAllMedia().get(0)).changeFilterList(TimeUtils.toFilterList(mediaParam));
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (getMode() == 7) {
                    if (currentFilter == null) return;
                    VisualFilterConfig config = currentFilter.getLookupConfig();
                    float before = config.getDefaultValue();
                    float newValue = progress * 1.0f / seekBar.getMax();
                    //变化超过0.1才刷新预览
                    if (Math.abs(before - newValue) > 0.1) {
                        config.setDefaultValue(newValue);
                        edit.refreshPreview();
                    }
                } else if (getMode() == 5) {
                    //独立界面
                    if (mediaObject == null) {
                        return;
                    }
                    if (mediaParam.getLookupConfig() != null) {
                        mediaParam.getLookupConfig().setDefaultValue(progress * 1.0f / seekBar.getMax());
                    }
                    try {
                        mediaObject.changeFilterList(TimeUtils.toFilterList(mediaParam));
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Shares promptShown with applyFilterConfig, so only one prompt appears per visit.
                if (!promptShown) {
                    promptShown = true;
                    if (!isTemplateTrim()) {
                        if (getMode() == 1) {
                            edit.getFilterHandler().showPrompt(getString(R.string.prompt_adjust_filter), 1);
                        } else if (getMode() == 5) {
                            edit.getFilterHandler().showPrompt(getString(R.string.prompt_adjust_filter), 5);
                        } else if (getMode() == 7 && currentFilter != null) {
                            edit.getFilterHandler().showPrompt(getString(R.string.prompt_adjust_filter), 7);
                        }
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the final slider value without the 0.1 threshold, so small last moves are
                // not lost.
                if (getMode() == 7 && currentFilter != null) {
                    currentFilter.getLookupConfig().setDefaultValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
                    edit.refreshPreview();
                }

            }

            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return null;
            }

        });
        seekBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //刷新内部的adapter
                pageAdapter.findFragmentIndex(currentId, level);
            }
        });
    }

    public void applyFilterConfig(WebFilterInfo filterInfo) {
        // A null item clears the filter, because config id 0 marks "none". A non-null item builds
        // its config from the item's local file at full strength, and outside template trim
        // playback pauses and seeks to the captured start first.
        if (getSafeActivity() == null || getSafeActivity().isDestroyed())
            return;
        if (filterInfo != null && !isTemplateTrim()) {
            edit.onVideoPause();
            edit.seekTo(lineTime, false);
        }
        if (!promptShown) {
            promptShown = true;
            if (!isTemplateTrim()) {
                if (getMode() == 1) {
                    edit.getFilterHandler().showPrompt(getString(R.string.index_txt_filter), 1);
                } else if (getMode() == 5) {
                    edit.getFilterHandler().showPrompt(getString(R.string.index_txt_filter), 5);
                } else if (getMode() == 7 && originalFilter != null) {
                    edit.getFilterHandler().showPrompt(getString(R.string.index_txt_adjustment), 7);
                }
            }
        }
        // path stays null, so clearing the filter in mode 7 also clears its name.
        String path = null;
        VisualFilterConfig config;
        if (filterInfo != null) {
            config = new VisualFilterConfig(filterInfo.getLocalPath());
            config.setDefaultValue(maxValue * 1.0f / maxValue);
        } else {
            config = new VisualFilterConfig(0);
        }
        // Mode 1 writes into the scene parameter, with lookup index -1 and id "0" for "none", and
        // rebuilds the media's filters.
        if (getMode() == 1) {
            if (scene == null) {
                initSceneParam();
            }
            mediaParam.setLookupConfig(config);
            if (config.getId() != 0) {
                mediaParam.setLookupIndex(level);
                mediaParam.setLookupId(savedId);
            } else {
                mediaParam.setLookupIndex(-1);
                mediaParam.setLookupId("0");
            }
            try {
                if (!isTemplateTrim()) {
                    mediaParam.setNeedPay(filterInfo != null && filterInfo.getPayStatus() == 2);
                    ISortApi sort = sortList.get(currentPage);
                    mediaParam.setSortName(sort == null || mediaParam.getLookupId() == "0" ? null : sort.getName());
                    edit.updatePayState(7, mediaParam.isNeedPay());
                    // applySkinBeauty keeps the media's existing skin beauty entries while the
                    // lookup filter changes.
                    applySkinBeauty((MediaObject) scene.getAllMedia().get(0));
                    edit.refreshPlayer();
                } else {
                    edit.updatePayState(7, filterInfo != null && filterInfo.getPayStatus() == 2);
                    edit.applyMediaParam(mediaParam);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getMode() == 7) {
            // A new filter runs from lineTime until 3000 later, capped at the duration minus the
            // end offset. For example, a start of 5000, a duration of 7000 and an offset of 500
            // give an end of min(8000, 6500) = 6500.
            if (currentFilter == null) {

                currentFilter = new FilterInfo(config, level, savedId,
                        filterInfo == null ? null : filterInfo.getName(),
                        filterInfo != null && filterInfo.getPayStatus() == 2);
                currentFilter.setMode(7);
                currentFilter.setLineTime(lineTime, Math.min(lineTime + 3000, edit.getDuration() - edit.getFilterHandler().getEndOffset()));
                edit.getFilterHandler().addFilter(currentFilter);
            } else {
                currentFilter.setLookupConfig(config);
                currentFilter.setName(filterInfo != null ? filterInfo.getName() : path);
                currentFilter.setNeedPay(filterInfo != null && filterInfo.getPayStatus() == 2);
                // Without a snapshot the filter was created during this visit, so its level and
                // span are reset; an existing filter keeps its timing.
                if (originalFilter == null) {
                    currentFilter.setLevel(0);
                    currentFilter.setLineTime(lineTime, Math.min(lineTime + 3000, edit.getDuration() - edit.getFilterHandler().getEndOffset()));
                }
                edit.getFilterHandler().updateFilter(currentFilter);
            }
            if (config.getId() != 0) {
                currentFilter.setLookupID(savedId);
                currentFilter.setLookupIndex(level);
            } else {
                currentFilter.setLookupID("0");
                currentFilter.setLookupIndex(-1);
            }
            edit.updatePayState(7, currentFilter.isNeedPay());
            edit.refreshPreview();
        } else if (getMode() == 5) {
            // Mode 5 does nothing until setMediaObject has supplied a media.
            if (mediaObject == null) return;
            mediaParam.setLookupConfig(config);
            if (config.getId() != 0) {
                mediaParam.setLookupIndex(level);
                mediaParam.setLookupId(savedId);
            } else {
                mediaParam.setLookupIndex(-1);
                mediaParam.setLookupId("0");
            }
            try {
                mediaObject.changeFilterList(TimeUtils.toFilterList(mediaParam));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    private boolean isValidFilter(Object object) {
        // Null counts as valid; otherwise the item needs a nonzero resId.
        if (object == null) return true;
        WebFilterInfo filter = (WebFilterInfo) object;
        return filter.getResId() != 0;
    }

    public void applyWebFilter(WebFilterInfo bean) {
        // Applies the item at once when its file is on disk. When checkNetworkInfo returns 0, only
        // a toast is shown. Otherwise the item goes back to the adapter through setFragmentValue
        // and nothing is applied yet.
        if (bean == null) return;
        tabAdapter.setSelectedId(currentId);
        if (FileUtils.isExist(bean.getLocalPath())) {
            applyFilterConfig(bean);
        } else if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
            onToast(getString(R.string.index_txt_tips18));
        } else {
            pageAdapter.setFragmentValue(currentPage, level);
        }
    }

    @Override
    public int getMarginBottom() {
        // For example, a menu height of 600 px at a density of 2 gives 600 - 90 = 510.
        return edit.getMenuHeight(7) - DensityUtils.dp2px(45.0F);
    }

    /**
     * The new list holds the parameter's filters first, followed by every SkinBeauty entry already
     * on the media, so a lookup change keeps them.
     */
    private void applySkinBeauty(MediaObject mediaObject) {
        if (mediaObject == null)
            return;
        List<VisualFilterConfig> skinBeauts = TimeUtils.toFilterList(mediaParam);
        try {
            List<VisualFilterConfig> list = mediaObject.getFilterList();
            if (list != null) {
                for (VisualFilterConfig visualFilterConfig : list) {
                    if (visualFilterConfig instanceof VisualFilterConfig.SkinBeauty) {
                        skinBeauts.add(visualFilterConfig);
                    }
                }
            }
            mediaObject.changeFilterList(skinBeauts);

        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as initSceneParam, but for the standalone media and without a snapshot.
     */
    private void initMediaParam() {
        if (mediaObject == null) return;
        Object objTag = mediaObject.getTag();
        if (objTag instanceof VideoOb) {
            VideoOb ob = (VideoOb) objTag;
            mediaParam = ob.getMediaParamImp();
            if (mediaParam == null) {
                mediaParam = new IMediaParamImp();
                ob.setMediaParamImp(mediaParam);
            }
        } else {
            mediaParam = new IMediaParamImp();
            VideoOb ob = new VideoOb(mediaObject);
            ob.setMediaParamImp(mediaParam);
            mediaObject.setTag(ob);
        }
    }
}
