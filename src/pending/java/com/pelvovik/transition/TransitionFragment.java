/*
 * Shows a tabbed picker of transition effects, lets the user pick one and set its duration, and
 * sends the result to the hosting edit activity. Sort categories come from the presenter through
 * onSortLoaded, which builds the pager via setupPageAdapter. Item clicks go through onItemClick,
 * resolveTransition and applyFromSelection into applyTransition, which hands the transitions and
 * trackIndex to the host. Each addTransition call stores a copy in pendingTransitions so that
 * cancel can revert and re-apply them. Selection state (selectedId, selectedSortId,
 * selectedPosition, currentPage) is shared by these paths and is cleared when the fragment is
 * hidden.
 */
package com.pelvovik.transition;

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

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.pelvovik.R;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.transition.adapter.TransitionPageAdapter;
import com.pelvovik.ui.dialog.SeekBarDialog;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import tasks.DelayTask;

import lib.core.app.error.ErrorHandler;
import lib.core.app.pay.config.PayConfig;
import lib.common.utils.DensityUtils;
import lib.common.utils.Logger;
import lib.edit.adapter.TabNavigatorAdapter;
import lib.edit.listener.SortPagerListener;
import lib.edit.manager.TransitionFilterManager;
import lib.edit.host.BackPressHandler;
import lib.edit.host.EditActivityCallback;
import lib.edit.transition.TransitionTabFactory;
import lib.edit.transition.model.TransitionItem;
import lib.edit.transition.mvp.TransitionContract;
import lib.edit.transition.mvp.presenter.TransitionPresenter;
import lib.edit.utils.DialogUtils;
import lib.edit.utils.TimeUtils;
import vendor.indicator.pager.helper.MagicIndicatorHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class TransitionFragment extends BaseFragment<TransitionContract>
        implements TransitionContract.TransitionView, BackPressHandler {
    /**
     * Read from the "data_url" argument in onAttach and passed unchanged to the page adapter.
     */
    public String dataUrl;
    /**
     * The attaching Context cast in onAttach; every apply, undo, pay and exit request goes through
     * it.
     */
    public EditActivityCallback host;
    public RtlViewPager viewPager;
    public MagicIndicator magicIndicator;
    public TabNavigatorAdapter navigatorAdapter;
    public TransitionPageAdapter pageAdapter;
    public String typeUrl;
    /**
     * Sort id of the chosen item, or null when nothing is chosen; onPageDataLoaded restores the
     * selection only while this is empty.
     */
    public String selectedId;
    public String selectedSortId;
    /**
     * Every transition passed to addTransition since the last hide, in order, so the cancel button
     * can revert and re-apply each one.
     */
    public List<TransitionItem> pendingTransitions = new ArrayList<>();
    /**
     * Index of the page shown in the pager; onItemClick moves it from 0 to 1 before applying.
     */
    public int currentPage = 0;
    /**
     * Passed to host.applyTransitions; item clicks set it to -1 in place of the value given to
     * addTransition.
     */
    public int trackIndex;

    public Transition transition;
    /**
     * Position of the chosen item within its sort page, with -1 meaning no choice.
     */
    public int selectedPosition = -1;
    public ArrayList<ISortApi> sortApis = new ArrayList<>();
    public float duration = 1.0f;
    public float minDuration = 0.1f;
    /**
     * Longest duration the slider can add above minDuration; it starts at 1.9 and addTransition
     * replaces it with the clip limit minus 0.1.
     */
    public float durationRange = 2 - minDuration;
    /**
     * Two decimal places with at least one integer digit, so 0.5 shows as "0.50".
     */
    public final DecimalFormat durationFormat = new DecimalFormat("##0.00");
    /**
     * Makes applyTransition record an undo step only once per showing; onHiddenChanged(false)
     * clears it.
     */
    public boolean usageReported = false;
    /**
     * 20: 生成分组页面, 21: 恢复选中
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20:
                    setupPageAdapter();
                    break;
                case 21:
                    restoreSelection();
                    break;
            }
            return false;
        }
    });
    public Runnable postedTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Arguments are stored under "data_url" and "type_url" and read back in onAttach, so use this
     * factory rather than the constructor.
     */
    public static TransitionFragment newInstance(String dataUrl, String typeUrl) {
        TransitionFragment transitionFragment = new TransitionFragment();
        Bundle args = new Bundle();
        args.putString("data_url", dataUrl);
        args.putString("type_url", typeUrl);
        transitionFragment.setArguments(args);
        return transitionFragment;
    }

    /**
     * 恢复当前分组的选中效果，并切换分组为选中的分组，并跳转到指定页
     */
    public final void restoreSelection() {
        // The adapter only exists after setupPageAdapter, so a call before the sort list arrives
        // does nothing.
        if (pageAdapter == null) {
            return;
        }
        if (transition == null || transition.getType() == TransitionType.TRANSITION_NULL) {
            resetPageSelection();
            return;
        }
        // Only a TransitionTagInfo tag holds the sort id and data id needed to find the item; any
        // other tag falls back to the default selection.
        Object tag = transition.getTag();
        if (tag instanceof TransitionTagInfo) {
            TransitionTagInfo tagInfo = (TransitionTagInfo) tag;
            navigatorAdapter.selectById(tagInfo.getSortId());
            // Uses the index the tab adapter picked for the sort id, so the pager and the tabs
            // show the same page.
            currentPage = navigatorAdapter.getSelectedIndex();
            viewPager.setCurrentItem(currentPage, true);
            int curSelectedPosition = pageAdapter.indexOfData(currentPage, tagInfo.getDataId());// 找数据index
            // If the item is not on that page, the tab and page still switch but the selection
            // fields keep their old values.
            if (curSelectedPosition == -1) {
                return;
            }
            pageAdapter.selectData(currentPage, tagInfo.getDataId());
            selectedId = tagInfo.getSortId();
            selectedPosition = curSelectedPosition;
            selectedSortId = selectedId;
        } else {
            resetPageSelection();
        }
    }

    // 取消选中所有页的，默认"默认"被选中
    public final void resetPageSelection() {
        // An empty sort list means no pages exist to clear.
        if (sortApis == null || sortApis.size() <= 0) {
            return;
        }
        pageAdapter.switchFragments(currentPage, -1);
        pageAdapter.selectData(currentPage, -1);
        // Page 0 is the "None" sort that onSortLoaded puts first, so the default item is item 0 of
        // that page.
        pageAdapter.selectData(0, 0);
    }

    /**
     * 添加最新的转场
     */
    public void addTransition(float duration, Transition transition, int trackIndex) {
        // Example: a 3.0 limit gives a slider range of 2.9, so the slider covers 0.1 to 3.0.
        this.durationRange = duration - minDuration;
        this.selectedId = null;
        this.selectedSortId = null;
        this.selectedPosition = -1;
        this.transition = transition;
        this.trackIndex = trackIndex;
        if (this.transition != null) {
            // If the transition is null, the previous duration is kept and only clamped below.
            this.duration = transition.getDuration();
        }
        // Example: a transition lasting 1.5 with a limit of 1.0 gives 1.0.
        this.duration = Math.min(this.duration, duration);


        // The copy is kept so later edits to the live transition do not change what cancel
        // restores.
        TransitionItem transitionItem = new TransitionItem(transition != null ? transition.copy() : null, this.duration, trackIndex);
        this.pendingTransitions.add(transitionItem);
        // While hidden, the selection is restored later by onHiddenChanged.
        if (!isHidden()) {
            restoreSelection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AgentEvent.report("transitions");
        if (transition == null) {
            // With nothing passed in, starts from an empty transition lasting 1.0 so later code
            // has one to read.
            transition = new Transition(TransitionType.TRANSITION_NULL);
            transition.setDuration(1.0f);
        }
        if (TextUtils.isEmpty(transition.getTitle())) {
            transition.setTitle(getString(R.string.text_txt_none));
        }
        showPageLoading();
        setEmptyViewShow(false);
        // Loads the sort list after 200 ms, and skips it if the fragment has been hidden in the
        // meantime.
        DelayTask.delay(200L).continueWith(task -> {
            if (isHidden()) {
                return null;
            }
            getSupportPresenter().loadSortList();
            return null;
        });
    }

    /**
     * 设置分组页面
     */
    public final void setupPageAdapter() {
        navigatorAdapter.setData(sortApis);
        // Each call builds a new adapter from the current sortApis, starting at page 0.
        pageAdapter = new TransitionPageAdapter(getChildFragmentManager(), sortApis, typeUrl, dataUrl, 0, new SortPagerListener() {

            @Override
            public void onPageDataLoaded(int position, ArrayList list) {
                // Only restores while nothing is chosen, so page data that arrives late does not
                // overwrite the user's pick.
                if (TextUtils.isEmpty(selectedId)) {
                    restoreSelection();
                }
            }

            @Override
            public void onSelectSortPager(int position) {
                super.onSelectSortPager(position);
                // Skips the change when the pager already shows that page.
                if (viewPager.getCurrentItem() == position) {
                    return;
                }
                Logger.info(TAG, "onSelectSortPager mCurFragmentItem:" + position);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onItemClick(int adaPos, Object data, ISortApi iSortApi, boolean isForce) {
                // When payment is on and the user is not VIP, an item whose pay status is 2 opens
                // the pay dialog instead of being applied.
                if (PayConfig.isPayEnabled() && !CoreService.getInstance().getUserService().isVip() && ((TransitionInfo) data).getPayStatus() == 2) {
                    host.showPayDialog(20);
                    return;
                }
                // Item 0 with a non-zero resource id is taken as the "None" entry: the old mark is
                // cleared, the new one is set, and everything is reset to no transition.
                if (adaPos == 0 && data != null && ((TransitionInfo) data).getResId() != 0) {
                    pageAdapter.findFragmentIndex(selectedSortId, -1);
                    pageAdapter.findFragmentIndex(iSortApi.getId(), adaPos);
                    resetToNone();
                    return;
                }

                if (currentPage == 0) {
                    currentPage = 1;
                }
                // Tapping the item that is already chosen opens the duration dialog rather than
                // applying it again.
                if (iSortApi.getId().equals(selectedId) && selectedPosition == adaPos) {
                    showDurationDialog();
                    return;
                }
                // Clears the mark on the previous sort before marking the new sort and position,
                // then records them.
                pageAdapter.findFragmentIndex(selectedSortId, -1);
                pageAdapter.findFragmentIndex(iSortApi.getId(), adaPos);
                selectedId = iSortApi.getId();
                selectedSortId = selectedId;
                selectedPosition = adaPos;
                // A transition chosen here is sent with track index -1 and not the index from
                // addTransition.
                trackIndex = -1;
                applyFromSelection();
            }

        });
        currentPage = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // Keeps four pages on each side alive so that switching back does not reload them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                // Stops the page before the new one and selects the page after it.
                pageAdapter.stopFragment(i - 1);
                pageAdapter.selectFragment(i + 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Hides any loading dialog still open from a download, then applies the stored transition
        // to the new pages.
        DialogUtils.dismissLoading();
        restoreSelection();
    }

    /**
     * 更新到指定页
     */
    public void selectPageByIndex(int position) {
        selectPage(position);
    }

    /**
     * 显示空白页
     */
    @Override
    public void showEmptyView() {
        super.showEmptyView();
        // The confirm and cancel buttons are hidden while no content is shown; onSortLoaded shows
        // them again.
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, the usage flag is cleared so the next apply records an undo step, and the sort
        // list is loaded again if there are no pages yet.
        if (!hidden) {
            AgentEvent.report("transitions");
            usageReported = false;
            if (pageAdapter == null || pageAdapter.getCount() == 0) {
                showPageLoading();
                setEmptyViewShow(false);
                getSupportPresenter().loadSortList();
            } else {
                restoreSelection();
            }
        } else {
            // On hide, the item mark is cleared and all selection and pending state is dropped, so
            // the next showing starts fresh.
            if (pageAdapter != null) {
                pageAdapter.findFragmentIndex(selectedSortId, -1);
            }
            transition = null;
            selectedId = null;
            selectedSortId = null;
            selectedPosition = -1;
            pendingTransitions.clear();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity has to implement EditActivityCallback, or this cast throws.
        host = (EditActivityCallback) context;
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.dataUrl = arguments.getString("data_url");
            this.typeUrl = arguments.getString("type_url");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued callbacks so none run after destruction; the handler is then set to null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_transition, container, false);
        // Views are found first because initIndicator reads magicIndicator and viewPager and
        // creates navigatorAdapter.
        initView();
        initIndicator();
        bindActionButtons();
        return mRoot;
    }

    public final void initView() {
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        magicIndicator = (MagicIndicator) $(R.id.tabTopView);
        viewPager = (RtlViewPager) $(R.id.viewpager);
    }

    public final void bindActionButtons() {
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTransition();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On cancel, with nothing pending, the current transition is reverted to none;
                // otherwise each pending item is loaded back into the fields, one undo step is
                // reverted, and the item is applied again.
                isRunning = false;
                if (transition != null && pendingTransitions.size() == 0) {
                    pageAdapter.findFragmentIndex(selectedSortId, -1);
                    resetToNone();
                } else if (pendingTransitions.size() != 0 && transition != null) {
                    for (TransitionItem itemBean : pendingTransitions) {
                        transition=itemBean.getTransition();
                        duration=itemBean.getDuration();
                        trackIndex=itemBean.getTrackIndex();
                        host.getUndoHelper().revertUndo(getString(R.string.index_txt_transition), 11, true);
                        applyTransition(false);
                    }
                }
                onBackPressed();
            }
        });
    }

    public final void initIndicator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(navigatorAdapter = new TabNavigatorAdapter(new TransitionTabFactory(this)));
        magicIndicator.setNavigator(navigator);

        MagicIndicatorHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public int onBackPressed() {
        // Clears the transition and asks the host to leave without confirming; the result is -1
        // either way.
        if (host == null) {
            return -1;
        }
        transition = null;
        host.exitTransition(false, false);
        return -1;
    }

    /**
     * 恢复到刚进入时的样子
     */
    public final void resetToNone() {
        // Reverts one undo step before applying the empty transition, so the host's undo history
        // does not gain an extra entry.
        host.getUndoHelper().revertUndo(getString(R.string.index_txt_transition), 11, true);
        createNoneTransition();
        applyTransition(false);
        selectedId = null;
        selectedSortId = null;
        selectedPosition = -1;
    }

    @Override
    public TransitionContract bindPresenter() {
        return new TransitionPresenter(this);
    }

    @Override
    public boolean onConfirm() {
        confirmTransition();
        return true;
    }

    public void closeAndApply(boolean apply) {
        // Both branches together mean usage is reported whenever a transition is set, whatever the
        // pending count.
        if (transition != null && pendingTransitions.size() == 0) {
            reportUsage();
        } else if (pendingTransitions.size() != 0 && transition != null) {
            reportUsage();
        }
        // Passing true applies the transition once for each item the host reports in
        // getApplyCount.
        applyTransition(true);
        onBackPressed();
    }

    /**
     * 更新下载状态
     */
    @Override
    public void updateDownloadState(String sortId, int sortPositon, int itemPosition) {
        // The download state is passed to the page now in front, cast to TransitionItemFragment.
        if (pageAdapter == null || pageAdapter.getPrimaryFragment() == null) {
            return;
        }
        ((TransitionItemFragment) pageAdapter.getPrimaryFragment()).refreshDownloadState(sortId, sortPositon, itemPosition);
    }

    /**
     * 显示时长弹窗
     */
    public void showDurationDialog() {
        BaseActivity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        SeekBarDialog seekBarDialog = SeekBarDialog.newInstance(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // The dialog is offset by this panel's height plus the space between the root layout's
        // bottom and the window's bottom.
        seekBarDialog.show(mRoot.getHeight() + (decorView.getHeight() - activity.findViewById(R.id.ll_root).getBottom()));
        // Maps duration to slider progress: with max 100, duration 1.0 and range 1.9, (0.9 / 1.9)
        // × 100 gives 47.
        seekBarDialog.init((int) (seekBarDialog.getMax() * (duration - minDuration) / durationRange), getString(R.string.index_txt_duration));
        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                // Reverse of the init mapping: progress 47 of 100 gives 0.1 + 0.47 × 1.9 = 0.993,
                // shown as "0.99s".
                double value = minDuration + (progress / (seekBar.getMax() + 0.0f)) * durationRange;
                return String.format("%ss", durationFormat.format(value));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change duration; setting the progress in code does not.
                if (fromUser) {
                    double value = minDuration + (progress / (seekBar.getMax() + 0.0f)) * durationRange;
                    duration = (float) value;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new duration is applied once, when the drag ends, not at each step.
                applyTransition(false);
            }
        });
        // Tells the pages the chosen sort is being edited while the dialog is open and clears that
        // on dismiss.
        pageAdapter.dispatchSortUpdate(selectedId, true);
        seekBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pageAdapter.dispatchSortUpdate(selectedId, false);
            }
        });
    }

    public final void applyTransition(boolean isJumpEditor) {
        // Queues postedTask after a delay based on twice the duration, capped at 1500.
        handler.postDelayed(postedTask, Math.min(TimeUtils.toMillis(duration * 2), 1500));
        ArrayList<Transition> transitions = new ArrayList<>();
        if (transition == null) {
            createNoneTransition();
        }
        if (isJumpEditor) {
            for (int i = 0; i < host.getApplyCount(); i++) {
                // The same Transition object is added once for each item the host reports, so the
                // duration loop below sets it on one instance.
                transitions.add(transition);
            }
        } else {


            transitions.add(transition);
        }
        if (transitions.size() <= 0) {
            return;
        }
        for (Transition t : transitions) {
            if (t != null) {
                t.setDuration(duration);
                Object tag = t.getTag();
                if (tag != null) {
                    // The tag is cast to TransitionTagInfo so the host learns whether this choice
                    // needs payment.
                    host.updateNeedPay(11, ((TransitionTagInfo) tag).isNeedPay());
                }
            }
        }
        if (!usageReported) {
            usageReported = true;
            host.getUndoHelper().addUndo(getString(R.string.index_txt_transition));
        }

        // Sends the list and trackIndex to the host, which applies them.
        host.applyTransitions(transitions, trackIndex);
    }

    public final void createNoneTransition() {
        // 没有选择转场的情况下点击保存，transition==null
        Transition transition = new Transition(TransitionType.TRANSITION_NULL);
        transition.setTitle(getString(R.string.text_txt_none));

        // The tag holds the title as its path, so applyTransition finds a tag on this empty
        // transition too.
        TransitionTagInfo tag = new TransitionTagInfo();
        tag.setPath(transition.getTitle());
        transition.setTag(tag);

        this.transition = transition;
    }

    @Override
    public void onDownloaded(int position, TransitionInfo transitionInfo) {
        // Downloads that finish after the fragment stopped or was hidden are ignored.
        if (!isRunning || isHidden()) {
            return;
        }
        // The downloaded item becomes the selection, and applyFromSelection resolves it again,
        // this time from the local file.
        selectedPosition = position;
        if (!TextUtils.isEmpty(transitionInfo.getSortId())) {
            MaterialUseEvent.onEvent("transition_download", transitionInfo.getSortId(), transitionInfo.getContentId());
        }
        applyFromSelection();
        DialogUtils.dismissLoading();
    }

    @Override
    public void onDataLoaded(List<? extends TransitionInfo> data, boolean isRecommend) {

    }

    @Override
    public void onSortLoaded(List<? extends ISortApi> sortApis) {
        // Ignores results that arrive after the activity is gone.
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            return;
        }
        hidePageLoading();
        this.sortApis.clear();
        // Puts a "None" sort with id "0" first only when the server sent categories, so an empty
        // response leaves the list empty.
        if (sortApis.size() > 0) {
            //添加默认
            ISortApi sortApi = new ISortApi();
            sortApi.setName(getString(R.string.text_txt_none));
            sortApi.setId("0");
            this.sortApis.add(sortApi);
        }
        this.sortApis.addAll(sortApis);
        if (this.sortApis.isEmpty()) {
            showEmptyView();
        } else {
            $(R.id.ivSure).setVisibility(View.VISIBLE);//要重新显示
            $(R.id.ivCancel).setVisibility(View.VISIBLE);
            setEmptyViewShow(false);
        }
        //生成fragment页
        setupPageAdapter();
    }

    @Override
    public void onLoadFailed(int code) {
        // Hides both loading indicators even when the fragment is no longer running.
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            return;
        }
        hidePageLoading();
        DialogUtils.dismissLoading();
        if (!isRunning) {
            return;
        }
        // With sorts already shown only an error message appears; with none, the network error
        // view replaces the content.
        if (!sortApis.isEmpty()) {
            ErrorHandler.showError(code);
        } else {
            showNetworkView();
        }
    }

    @Override
    public int getMarginBottom() {
        // Menu height for code 11 minus 45 dp in pixels.
        return host.getMenuHeight(11) - DensityUtils.dip2px(45.0F);
    }

    @Override
    public void onError(int code, int errorResId) {
        onToast(errorResId);
    }

    public final void applyFromSelection() {
        // Moves the tab to the chosen sort before resolving the item.
        navigatorAdapter.selectById(selectedId);
        Transition transition = resolveTransition();
        // A null result means a download was started or there is no network; onDownloaded then
        // applies the item later.
        if (transition != null) {
            this.transition = transition;
            applyTransition(false);
        }
    }

    public final Transition buildTransition(TransitionInfo model) {
        // Uses selectedSortId, so that has to be set before this is called.
        return TransitionFilterManager.getInstance().createTransition(getContext(), model, selectedSortId, model.getId(), host.getEditor());
    }

    public final Transition resolveTransition() {
        // Reads the item at selectedPosition on the current page; returns null when there is none.
        TransitionInfo model = (TransitionInfo) pageAdapter.queryFragmentValue(currentPage, selectedPosition, true);
        if (model == null) {
            return null;
        }
        // Items with a type or marked built-in need no file.
        if (model.getType() != null || model.isBuiltIn()) {
            // 内置
            return buildTransition(model);
        }
        // Items with a local file, or with id -1, are built at once.
        if (model.isExistFile() || model.getId() == -1 || model.isExistFile(getContext())) {
            return buildTransition(model);
        }
        // When checkNetworkInfo returns 0, a toast is shown instead of starting a download.
        if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
            onToast(R.string.index_txt_error4);
        } else {
            // 下载
            getSupportPresenter().downloadTransition(selectedPosition, model);
        }
        return null;
    }

    public final void confirmTransition() {
        // Reports usage whenever a transition is set, then exits with confirm; it does not call
        // applyTransition.
        if (transition != null && pendingTransitions.size() == 0) {
            reportUsage();
        } else if (pendingTransitions.size() != 0 && transition != null) {
            reportUsage();
        }
        host.exitTransition(true, false);
    }

    private void selectPage(int position) {
        // Moves the pager only when the page differs, to avoid an extra page change.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            // Passes the old currentPage and the new position, so currentPage has to be updated
            // only after this call.
            pageAdapter.switchFragments(currentPage, position);
            // 重置选中的结果, 需要重新设置
            pageAdapter.setFragmentFlag(position, 0, true);
        }
        currentPage = position;
    }

    public final void reportUsage() {
        // The two usage events are always sent; the item's material event is added only when a
        // chosen item with a sort id is found.
        AgentEvent.report("effects_use", true);
        AgentEvent.report("transitions_use", true);
        if (pageAdapter == null) {
            return;
        }
        Object value = pageAdapter.queryFragmentValue(currentPage, selectedPosition, true);
        if (value != null) {
            TransitionInfo transitionInfo = (TransitionInfo) value;
            if (!TextUtils.isEmpty(transitionInfo.getSortId())) {
                MaterialUseEvent.onEvent("transition_use", transitionInfo.getSortId(), transitionInfo.getContentId());
            }
        }
    }

}
