/*
 * Drives the transition picker panel of an editor: it loads transition categories through a
 * presenter, shows them as tabs over a swipeable pager of item pages, and turns a tapped item into
 * a TransitionObject that it hands to the host EditorView. Category loading starts after view
 * creation or when the panel is shown again, and onSortsLoaded puts a "none" category first before
 * building the pager. Tapping an item either resets to an empty transition, opens a duration
 * slider for the item already selected, or builds the transition, downloading it first when its
 * file is missing. Selection state lives in shared fields (currentTransition, selectedSortId,
 * lastSortId, selectedItemIndex, currentDuration) that restoreSelection reads back and
 * onHiddenChanged clears. Transitions handed in through addTransition are kept as pending copies
 * so that cancelling can re-apply them.
 */
package com.cylerix.function.transition;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.module.CoreService;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.cylerix.function.transition.adapter.TransitionPageAdapter;
import com.cylerix.model.ISortApi;
import com.cylerix.model.TransitionInfo;
import com.cylerix.model.TransitionTagInfo;
import com.cylerix.view.dialog.SeekBarDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import task.TaskRunner;

import app.sort.ui.BadgeTabAdapter;
import app.player.callback.TimelineCallbackImpl;
import app.transition.view.TransitionView;
import app.editor.host.Toggleable;
import app.editor.host.EditorView;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.editor.log.DeviceUtil;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.payment.PayCheck;
import app.payment.PayUtils;
import app.permission.MessageUtils;
import app.transition.model.TransitionItem;
import app.transition.presenter.TransitionPresenter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * Acts as the view callback for TransitionPresenter and as a Toggleable whose isEnabled confirms
 * the current choice.
 */
public class TransitionFragment extends BaseFragment<TransitionView> implements TransitionView.TransitionViewCallback, Toggleable {

    /**
     * Formats slider seconds with at least one integer digit and exactly two decimals, e.g. 1.5
     * becomes 1.50.
     */
    public final DecimalFormat durationFormat = new DecimalFormat("##0.00");
    public TransitionPageAdapter pageAdapter;
    public MagicIndicator indicator;
    public RtlViewPager viewPager;
    public BadgeTabAdapter navigatorAdapter;
    public ArrayList<ISortApi> sortApis = new ArrayList<>();
    public EditorView callback;
    public TransitionObject currentTransition;
    public int currentPage = 0;
    /**
     * 当前选中在列表中的序号
     */
    public int selectedItemIndex = -1;
    /**
     * 当前选中的专辑id
     */
    public String selectedSortId;
    /**
     * Duration in seconds applied to transitions; starts at 1 and returns to 1 when a new item is
     * picked or the panel is hidden.
     */
    public float currentDuration = 1;
    /**
     * Upper bound in seconds for the duration slider, taken from the host after each apply or from
     * addTransition.
     */
    public float maxDuration;
    public float minDuration = 0;
    public String dataUrl;
    public String typeUrl;

    /**
     * Passed to the host's duration query; set to -1 when a new item is picked and to the pending
     * item's type when cancel replays pending items.
     */
    public int transitionMode;
    public String lastSortId;
    /**
     * Snapshots of transitions given by addTransition, replayed in list order when the user
     * cancels.
     */
    public List<TransitionItem> pendingTransitions = new ArrayList<>();

    /**
     * Lets the timeline tip appear at most once per showing; reset when the panel becomes visible.
     */
    public boolean tipShown = false;

    /**
     * Message 20 builds the pager and 21 re-applies the stored selection; returning false lets the
     * Handler's own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 20) {
                setupPager();
            } else if (msg.what == 21) {
                restoreSelection();
            }
            return false;
        }
    });

    /**
     * The arguments bundle is empty, so onAttach reads null for both URLs unless a caller adds
     * them before attach.
     */
    public static TransitionFragment newInstance() {
        TransitionFragment fragment = new TransitionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement EditorView; any other context throws ClassCastException
        // here.
        callback = (EditorView) context;
        Bundle args = getArguments();
        if (args != null) {
            dataUrl = args.getString("data_url");
            typeUrl = args.getString("type_url");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initView must run before setupNavigator, which binds the indicator to the pager fields
        // that initView fills.
        mRoot = inflater.inflate(R.layout.fragment_edit_transition, container, false);
        initView();
        setupNavigator();
        setupClickListeners();
        return mRoot;
    }

    private Object loadDataIfVisible(TaskRunner taskRunner) throws Exception {
        // Skips loading if the panel was hidden during the delay; onHiddenChanged loads again when
        // it is shown.
        if (isHidden()) {
            return null;
        }
        getSupportPresenter().loadCategories();
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued messages so setupPager or restoreSelection cannot run after
            // destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public final void initView() {
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        indicator = (MagicIndicator) $(R.id.tabTopView);
        viewPager = (RtlViewPager) $(R.id.viewpager);
    }

    public final void setupNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Tab clicks go to selectPage with the tab index.
        commonNavigator.setAdapter(navigatorAdapter = new BadgeTabAdapter(this::selectPage));
        indicator.setNavigator(commonNavigator);
        // Links indicator and pager so swipes and tab highlights stay in step.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    public final void setupClickListeners() {
        $(R.id.ivSure).setOnClickListener(v -> confirmSelection());
        $(R.id.ivCancel).setOnClickListener(v -> {
            isRunning = false;
            // With no pending items, cancelling clears the item highlight and applies an empty
            // transition.
            if (currentTransition != null && pendingTransitions.size() == 0) {
                pageAdapter.findFragmentIndex(lastSortId, -1);
                resetTransition();
            } else if (pendingTransitions.size() != 0 && currentTransition != null) {
                // Replays every pending item through applyTransitions in list order, so the last
                // pending item is the one left current before onBackPressed clears the field.
                for (TransitionItem pendingTransition : pendingTransitions) {
                    currentTransition = pendingTransition.getTransition();
                    currentDuration = pendingTransition.getDuration();
                    transitionMode = pendingTransition.getType();
                    callback.getTimeline().showStep(getString(R.string.index_txt_transition),11, true);
                    applyTransitions(false);
                }
            }
            // Always closes the panel, which also sets currentTransition back to null.
            onBackPressed();
        });
    }

    public final void confirmSelection() {
        // Both branches report the same way, so use is reported whenever currentTransition is
        // non-null; the host's visible state is then set in every case.
        if (currentTransition != null && pendingTransitions.size() == 0) {
                reportTransitionUse();
        } else if (pendingTransitions.size() != 0 && currentTransition != null) {
                reportTransitionUse();
        }
        callback.setVisibleState(true, false);
    }

    /**
     * 应用到所有转场并关闭页面
     */
    public void applyToAll(boolean fromUser) {
        if (currentTransition != null && pendingTransitions.size() == 0) {
            reportTransitionUse();
        } else if (pendingTransitions.size() != 0 && currentTransition != null) {
            reportTransitionUse();
        }
        // Applies copies of the current transition to as many slots as the host's getVolume
        // reports, then closes the panel.
        applyTransitions(true);
        onBackPressed();
    }

    public final void setupPager() {
        // The tab list and the page adapter share sortApis, whose first entry is the synthetic
        // none category whenever any categories exist.
        navigatorAdapter.setItems(sortApis);
        pageAdapter = new TransitionPageAdapter(getChildFragmentManager(), sortApis, typeUrl, dataUrl, 0,
                new TimelineCallbackImpl() {
                    @Override
                    public void setItems(int playType, ArrayList items) {
                        // Restores the stored selection when items arrive and no category is
                        // selected yet.
                        if (TextUtils.isEmpty(selectedSortId)) {
                            restoreSelection();
                        }
                    }

                    @Override
                    public void onItemRemoved(int removeIndex) {
                        super.onItemRemoved(removeIndex);
                        // Only moves the pager when it is not already on that index.
                        if (viewPager.getCurrentItem() == removeIndex) {
                            return;
                        }
                        UiLogger.logDebug(TAG, "onSelectSortPager mCurFragmentItem:" + removeIndex);
                        viewPager.setCurrentItem(removeIndex);
                    }

                    @Override
                    public void onItemSorted(int currentItem, Object param, ISortApi iSortApi, boolean fromUser) {
                        // A pay status of 2 with payment checks on and a non-VIP account stops
                        // here after calling setSpeed(20); nothing is selected.
                        if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && ((TransitionInfo) param).getPayStatus() == 2) {
                            callback.setSpeed(20);
                        } else {
                            // Item 0 with a non-zero resId is the clear choice: the last
                            // category's mark is removed, the tapped item is marked and the panel
                            // resets to an empty transition.
                            if (currentItem == 0 && param != null && ((TransitionInfo) param).getResId() != 0) {
                                pageAdapter.findFragmentIndex(lastSortId, -1);
                                pageAdapter.findFragmentIndex(iSortApi.getId(), currentItem);
                                resetTransition();
                                return;
                            } else if (currentPage == 0) {
                                currentPage = 1;
                            }
                            // Tapping the already selected item again, in the same category or
                            // before any category is chosen, opens the duration slider instead of
                            // reselecting; e.g. selectedSortId "5" and selectedItemIndex 3 with
                            // item 3 tapped in category "5" opens the dialog.
                            if (iSortApi.getId().equals(selectedSortId) || TextUtils.isEmpty(selectedSortId)) {
                                if (selectedItemIndex == currentItem) {
                                    showDurationDialog();
                                    return;
                                }
                            }
                            // A new item: unmark the old category's item, mark this one, record it
                            // as selected, reset mode to -1 and duration to 1 second, then build
                            // and apply it.
                            pageAdapter.findFragmentIndex(lastSortId, -1);
                            pageAdapter.findFragmentIndex(iSortApi.getId(), currentItem);
                            selectedSortId = iSortApi.getId();
                            lastSortId = selectedSortId;
                            selectedItemIndex = currentItem;
                            transitionMode = -1;
                            currentDuration = 1;
                            commitSelection();
                        }
                    }
                });
        // The pager always starts on page 0 after a rebuild.
        currentPage = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // Keeps up to four pages on each side of the current one alive so swiping does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Notifies the neighbours of the new page; on page 0 the adapter receives -1 for
                // the previous one.
                currentPage = position;
                pageAdapter.refreshFragment(position - 1);
                pageAdapter.selectFragment(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        DialogToastUtils.dismissProgress();
        // Re-applies any stored selection onto the freshly built pages.
        restoreSelection();
    }

    private void selectPage(int sortIndex) {
        // Captured before the update so switchPage receives the page being left.
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != sortIndex) {
            viewPager.setCurrentItem(sortIndex, true);

        }
        // Adapter calls are skipped until setupPager has created it; the pager still moves.
        if (pageAdapter != null) {
            pageAdapter.switchPage(oldPage, sortIndex);
            pageAdapter.setFragmentPosition(sortIndex, 0, true);
        }
        currentPage = sortIndex;
    }

    /**
     * 选中当前转场并应用
     */
    public final void commitSelection() {
        // The transition is applied only when buildSelectedTransition returns one, which it does
        // not while a download is pending; onTransitionDownloaded calls this method again
        // afterwards.
        navigatorAdapter.selectById(selectedSortId);
        TransitionObject transitionObject = buildSelectedTransition();
        if (transitionObject != null) {
            currentTransition = transitionObject;
            applyTransitions(false);
        }
    }

    public final void applyTransitions(boolean isAllMode) {
        ArrayList<TransitionObject> transitions = new ArrayList<>();
        // A null current transition is replaced by an empty one, so the code below always has an
        // object to apply.
        if (currentTransition == null) {
            createEmptyTransition();
        }
        if (isAllMode) {
                // One copy per slot reported by getVolume; with a volume of 0 the list stays empty
                // and the method returns before the tip or maxDuration are touched, and in this
                // mode currentTransition itself gets no new duration.
                for (int i = 0; i < callback.getVolume(); i++) {
                    transitions.add(currentTransition.copy());
                }

        } else {
            transitions.add(currentTransition);
        }
        if (transitions.size() <= 0) {
            return;
        }
        for (TransitionObject transition : transitions) {
            if (transition != null) {
                // Seconds to milliseconds with truncation: 1.25 s becomes 1250 ms.
                transition.setDuration(((long) (currentDuration * 1000)));
                Object transitionTagInfo = transition.getData();
                if (transitionTagInfo != null) {
                    TransitionTagInfo transitionTagInfo1 = (TransitionTagInfo) transitionTagInfo;
                    // Tells the host whether the chosen transition needs payment, read from the
                    // tag info set by toTransitionObject.
                    callback.setSelected2(11, transitionTagInfo1.isNeedPay());
                }
            }
        }
        if (!tipShown) {
            tipShown = true;
            callback.getTimeline().showTip(getString(R.string.index_txt_transition));
        }
        // The host returns the new slider ceiling for these transitions and the current mode.
        maxDuration = callback.getTransitionDuration(transitions, transitionMode);
    }

    public void showDurationDialog() {
        BaseActivity activity = getSafeActivity();
        // Without an attached activity no dialog is shown.
        if (activity == null) {
            return;
        }
        SeekBarDialog duration = SeekBarDialog.newInstance(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // Space below the root layout, added to this panel's height to place the dialog above the
        // panel.
        int dis = decorView.getHeight() - activity.findViewById(R.id.ll_root).getBottom();
        duration.show(dis + mRoot.getHeight());
        // Maps seconds onto slider steps: getMax 100, currentDuration 1, minDuration 0 and
        // maxDuration 2 give progress 50.
        duration.init((int) (duration.getMax() * (currentDuration - minDuration) / (maxDuration)),
                getString(R.string.index_txt_duration));
        duration.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                // Inverse mapping: progress 50 of 100 with maxDuration 2 gives 1.0 s, shown as
                // "1.00s".
                double progressSeconds = minDuration + (maxDuration) * (progress / (seekBar.getMax() + 0.0f));
                return String.format("%ss", durationFormat.format(progressSeconds));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the duration; the new value is applied once the drag
                // ends.
                if (fromUser) {
                    double progressSeconds = minDuration + (maxDuration) * (progress / (seekBar.getMax() + 0.0f));
                    currentDuration = (float) progressSeconds;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyTransitions(false);
            }
        });
        // Marks the selected category's item while the dialog is open; the dismiss listener
        // unmarks it.
        pageAdapter.dispatchItemUpdate(selectedSortId, true);
        duration.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pageAdapter.dispatchItemUpdate(selectedSortId, false);
            }
        });
    }

    public final void createEmptyTransition() {
        // Used by resetTransition and by applyTransitions when nothing is current, so applying
        // always has an object whose tag info carries a null path.
        TransitionObject object = new TransitionObject("");
        TransitionTagInfo tagInfo = new TransitionTagInfo();
        tagInfo.setPath(null);
        object.setData(tagInfo);
        currentTransition = object;
    }

    /**
     * 下载进度回调.
     */
    @Override
    public void onDownloadProgress(String itemUuid, int sortIndex, int progress) {
        // The update is posted to the root view so it runs on the main thread; it is dropped when
        // no adapter, primary page or root exists.
        if (pageAdapter != null && pageAdapter.getPrimaryFragment() != null && mRoot != null) {
            mRoot.post(() -> updateItemProgress(itemUuid, sortIndex, progress));
        }
    }

    private void updateItemProgress(String itemUuid, int sortIndex, int progress) {
        ((TransitionItemFragment) pageAdapter.getPrimaryFragment()).updateProgress(itemUuid, sortIndex, progress);
    }

    @Override
    public void onError(int errorCode) {
        // Ignores errors once the activity is gone.
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            return;
        }
        hidePageLoading();
        DialogToastUtils.dismissProgress();
        // Errors are only shown while isRunning; with no categories the network view replaces the
        // content, otherwise a message for the code is shown.
        if (isRunning) {
            if (sortApis.isEmpty()) {
                showNetworkView();
            } else {
                MessageUtils.showError(errorCode);
            }
        }
    }

    public final void resetTransition() {
        // Applies an empty transition and then forgets the selected category and item, so the next
        // tap on any item counts as a new choice.
        callback.getTimeline().showStep(getString(R.string.index_txt_transition), 11, true);
        createEmptyTransition();
        applyTransitions(false);
        selectedSortId = null;
        lastSortId = null;
        selectedItemIndex = -1;
    }

    @Override
    public boolean isEnabled() {
        // Confirming happens as a side effect of this query, which always returns true.
        confirmSelection();
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AgentEvent.report("transitions");
            // Reset so applyTransitions shows the timeline tip once per showing.
            tipShown = false;
            // Loads categories if the pager was never built or has no pages, otherwise re-applies
            // the stored selection.
            if (pageAdapter == null || pageAdapter.getCount() == 0) {
                showPageLoading();
                setEmptyViewShow(false);
                getSupportPresenter().loadCategories();
            } else {
                restoreSelection();
            }
        } else {
            //重置页面状态
            if (pageAdapter != null) {
                // Hiding removes the item highlight, returns every selection field to its initial
                // value and forgets pending transitions.
                pageAdapter.findFragmentIndex(lastSortId, -1);
            }
            currentDuration = 1;
            currentTransition = null;
            selectedSortId = null;
            lastSortId = null;
            selectedItemIndex = -1;
            pendingTransitions.clear();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AgentEvent.report("transitions");
        showPageLoading();
        setEmptyViewShow(false);
        // Loading waits 200 ms and is skipped if the panel is hidden by then.
        TaskRunner.delay(200L).continueWith(this::loadDataIfVisible);
    }

    /**
     * 加载分类列表成功.
     */
    @Override
    public void onSortsLoaded(List<? extends ISortApi> sortApis) {
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            return;
        }
        hidePageLoading();
        //创建分类
        this.sortApis.clear();
        // A synthetic "none" category with id "0" is put first only when the loaded list is
        // non-empty, so page 0 holds the clear choice and an empty result leaves sortApis empty.
        if (sortApis.size() > 0) {
            ISortApi transContentInfo = new ISortApi();
            transContentInfo.setName(getString(R.string.text_txt_none));
            transContentInfo.setId("0");
            this.sortApis.add(transContentInfo);
        }
        this.sortApis.addAll(sortApis);
        if (this.sortApis.isEmpty()) {
            // An empty list shows the empty view, which hides the confirm and cancel buttons;
            // otherwise they are shown again.
            showEmptyView();
        } else {
            $(R.id.ivSure).setVisibility(View.VISIBLE);
            $(R.id.ivCancel).setVisibility(View.VISIBLE);
            setEmptyViewShow(false);
        }
        // The pager is built even for an empty list.
        setupPager();
    }

    @Override
    public void onTransitionsLoaded(List<? extends TransitionInfo> data, boolean isMore) {

    }

    @Override
    public TransitionView bindPresenter() {
        return new TransitionPresenter(this);
    }

    /**
     * The given transition becomes current with its duration in seconds capped at maxDuration,
     * e.g. 3000 ms with maxDuration 2 gives 2.0 s, and a copy is queued in pendingTransitions for
     * cancel; a null object is ignored.
     */
    public void addTransition(float maxDuration, TransitionObject transitionObject, int type) {
        if (transitionObject == null) {
            return;
        }
        this.maxDuration = maxDuration;
        this.selectedSortId = null;
        this.lastSortId = null;
        this.selectedItemIndex = -1;
        this.currentTransition = transitionObject;
        if (transitionObject != null) {
            currentDuration = EditorUtils.longMillisToSeconds(transitionObject.getDuration());
        }
        currentDuration = Math.min(currentDuration, maxDuration);
        pendingTransitions.add(new TransitionItem(transitionObject != null ? transitionObject.copy() : null, currentDuration, type));
        // When visible, the pager jumps to the transition's category and item right away.
        if (!isHidden()) {
            restoreSelection();
        }
    }

    @Override
    public int onBackPressed() {
        if (callback == null) {
            return -1;
        }
        // Clears the current transition and hides the panel; returns -1 in every case.
        currentTransition = null;
        callback.setVisibleState(false, false);
        return -1;
    }

    public final void reportTransitionUse() {
        // These two events are reported on every call, before any check.
        AgentEvent.report("effects_use", true);
        AgentEvent.report("transitions_use", true);
        if (pageAdapter == null) {
            return;
        }
        // The material event is sent only when the selected item resolves and has a sort id.
        Object o = pageAdapter.getFragmentValue(currentPage, selectedItemIndex, true);
        if (o == null) {
            return;
        }
        TransitionInfo info = (TransitionInfo) o;
        if (!TextUtils.isEmpty(info.getSortId())) {
            MaterialUseEvent.onEvent("transition_use", info.getSortId(), info.getContentId());
        }
    }

    /**
     * 回显已选转场
     */
    public final void restoreSelection() {
        if (pageAdapter == null) {
            return;
        }
        // With nothing current the pages fall back to the cleared state.
        if (currentTransition == null || currentTransition.isEmpty()) {
            clearSelectionState();
            return;
        }
        Object data = currentTransition.getData();
        if (data instanceof TransitionTagInfo) {
            TransitionTagInfo transitionTagInfo = (TransitionTagInfo) data;
            navigatorAdapter.selectById(transitionTagInfo.getSortId());
            // 定位到所选转场的分类item
            currentPage = Math.max(1, navigatorAdapter.getSelectedIndex());
            viewPager.setCurrentItem(currentPage, true);
            //查询所选专辑转场的序号
            int fragmentIndex = pageAdapter.getFragmentIndex(currentPage, transitionTagInfo.getDataId());
            // If the item is not in that page's list, the selection fields keep their old values.
            if (fragmentIndex == -1) {
                return;
            }
            // 定位到所选转场
            pageAdapter.setFragmentLevel(currentPage, transitionTagInfo.getDataId());
            selectedSortId = transitionTagInfo.getSortId();
            selectedItemIndex = fragmentIndex;
            lastSortId = selectedSortId;
        } else {
            clearSelectionState();
        }
    }

    public final void clearSelectionState() {
        // Runs only when categories exist, so the adapter is not called for an empty pager; page 0
        // here is the none category added in onSortsLoaded.
        if (sortApis != null && sortApis.size() > 0) {
            pageAdapter.switchPage(currentPage, -1);
            pageAdapter.setFragmentLevel(currentPage, -1);
            pageAdapter.setFragmentLevel(0, 0);
        }
    }

    /**
     * 选中专辑里的序号项.
     */
    @Override
    public void onTransitionDownloaded(int position, TransitionInfo transitionInfo) {
        // Downloads that finish after the panel stopped or was hidden are ignored.
        if (!isRunning || isHidden()) {
            return;
        }
        this.mRoot.post(new Runnable() {
            @Override
            public void run() {
                // The downloaded item becomes the selection, so the commitSelection below builds
                // and applies that item.
                selectedItemIndex = position;
                if (!TextUtils.isEmpty(transitionInfo.getSortId())) {
                    MaterialUseEvent.onEvent("transition_download", transitionInfo.getSortId(), transitionInfo.getContentId());
                }
                // Posted again, so the 100 percent progress update runs after commitSelection in
                // this runnable.
                mRoot.post(() -> showDownloadProgress(transitionInfo, position));
                commitSelection();
                DialogToastUtils.dismissProgress();
            }

            private void showDownloadProgress(TransitionInfo transition, int selectedItemIndex) {
                ((TransitionItemFragment) pageAdapter.getPrimaryFragment()).updateProgress(transition.getSortId(), selectedItemIndex, 100);
            }
        });
    }

    public final TransitionObject toTransitionObject(TransitionInfo transitionInfo) {
        // Built-in items are created from their type, others from their local path.
        TransitionObject obj = transitionInfo.isBuiltIn() ? new TransitionObject(transitionInfo.getType()) : new TransitionObject(transitionInfo.getLocalPath());
        TransitionTagInfo tagInfo = new TransitionTagInfo();
        tagInfo.setSortId(transitionInfo.getSortId());
        tagInfo.setDataId(transitionInfo.getId());
        // Tag info keeps the sort and data ids that restoreSelection later uses to find the item,
        // and marks payment as needed when pay status is 2.
        tagInfo.setNeedPay(transitionInfo.getPayStatus() == 2);
        tagInfo.setPath(transitionInfo.getLocalPath());
        tagInfo.setUrl(transitionInfo.getUrl());
        obj.setData(tagInfo);
        return obj;
    }

    public final TransitionObject buildSelectedTransition() {
        TransitionInfo transitionInfo = (TransitionInfo) pageAdapter.getFragmentValue(currentPage, selectedItemIndex, true);
        if (transitionInfo == null) {
            return null;
        }
        // Non built-in items need a local file; without one, a download starts if the network is
        // up or a toast is shown, and null is returned so nothing is applied yet.
        if (!transitionInfo.isBuiltIn()) {
            if (transitionInfo.isExistFile()) {
                return toTransitionObject(transitionInfo);
            } else {
                if (!DeviceUtil.isNetworkConnected(getContext())) {
                    onToast(R.string.index_txt_error4);
                } else {
                    getSupportPresenter().onTransitionDownload(selectedItemIndex, transitionInfo);
                }
                return null;
            }
        } else {
            return toTransitionObject(transitionInfo);
        }

    }

    @Override
    public void onDownloadError(long id, int errorCode) {
        // Shows a toast for the download error code.
        onToast(errorCode);
    }

    @Override
    public void showNetworkView() {
        super.showNetworkView();
        // The confirm and cancel buttons stay hidden while the network view shows; onSortsLoaded
        // shows them again.
        $(R.id.ivSure).setVisibility(View.GONE);
        $(R.id.ivCancel).setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        $(R.id.ivSure).setVisibility(View.GONE);
        $(R.id.ivCancel).setVisibility(View.GONE);
    }

    @Override
    public int getMarginBottom() {
        // Bottom margin is the host's position for 11 less 45 dp converted to pixels.
        return callback.getPosition(11) - DisplayUtil.dpToPx(45.0F);
    }
}
