/*
 * Lets the user pick a video effect in the editor and preview it before confirming. The presenter
 * loads effect categories, which become tabs over a ViewPager with one page per category. When a
 * page reports a chosen item, applyEffect builds pendingEffect from the start position and swaps
 * it into the editor video as a preview. Confirming writes tag data onto pendingEffect and
 * replaces currentEffect in the timeline; cancelling removes the preview and re-adds
 * currentEffect. tabIndex, itemIndex, categoryId, selectedId and position are shared by the tab,
 * page and item callbacks, and the host context must implement EditorView.
 */
package com.cylerix.function.effect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.R;
import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.cylerix.function.effect.adapter.EffectPageAdapter;
import com.cylerix.model.EffectFilterInfo;
import com.cylerix.model.EffectsTag;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

import task.TaskRunner;

import app.sort.ui.BadgeTabAdapter;
import app.player.callback.TimelineCallback;
import app.player.callback.TimelineCallbackImpl;
import app.effect.sort.EffectSortContract;
import app.effect.sort.impl.EffectSortPresenter;
import app.editor.host.EditorView;
import app.editor.host.Toggleable;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.editor.log.DisplayUtil;
import app.permission.MessageUtils;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class EffectsFragment extends BaseFragment<EffectSortContract> implements EffectSortContract.SortView, Toggleable {
    private RtlViewPager viewPager;
    private ArrayList<ISortApi> sortList = new ArrayList<>();
    /**
     * The effect being edited when the panel opened, or null for a new one; its start overrides
     * position, and cancel re-adds it to the video.
     */
    private EffectObject currentEffect;//传入 之前的状态
    /**
     * Preview effect built by applyEffect; cancel removes it from the video, and confirm fills its
     * data and puts it in the timeline.
     */
    private EffectObject pendingEffect;//当前选中效果
    /**
     * Info of the last chosen item; non-null means there is an unconfirmed change, and
     * applyPendingInfo clears it once the effect is written.
     */
    private EffectFilterInfo pendingInfo;// 当前选中的效果
    /**
     * Info matched to currentEffect by restoreSelection; once set, restoreSelection returns early
     * and stops moving the pager.
     */
    private EffectFilterInfo appliedInfo;//当前 应用的效果
    private EditorView editorHost;
    /**
     * Reset to -1 when the fragment is hidden and to 0 by setupViewPager.
     */
    private int tabIndex = 0;//当前的tab
    private int pageIndex = 0;//当前的页面下标
    private BadgeTabAdapter titleAdapter;
    private EditBaseDataPageAdapter pageAdapter;
    private MagicIndicator magicIndicator;
    /**
     * -1 means no item is chosen.
     */
    private int itemIndex = -1;//当前的效果下标
    private String categoryId;
    /**
     * Start time for a new effect, in the same units as EffectObject start; -1 until the first
     * item event reads the host's current position.
     */
    private int position = -1;
    private String selectedId;//当前选中的 sortId
    private String pendingTag;//当前的 filterTag;
    private String dataUrl;
    /**
     * Built once at field init so setupViewPager can remove this same instance before adding it,
     * keeping one registration.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = createPageChangeListener();

    public static EffectsFragment newInstance() {
        // The bundle is empty, so onAttach leaves dataUrl null.
        EffectsFragment effectsFragment = new EffectsFragment();
        Bundle bundle = new Bundle();
        effectsFragment.setArguments(bundle);
        return effectsFragment;
    }

    public static EffectsFragment newInstance(String typeUrl, String dataUrl) {
        EffectsFragment effectsFragment = new EffectsFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        effectsFragment.setArguments(args);
        return effectsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement EditorView.
        editorHost = (EditorView) context;
        if (getArguments() != null) {
            // The "type_url" value is read here but not stored.
            getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_effects, container, false);
        AgentEvent.report("specialeffects");
        // initView must run before scheduleLoad, because onSortListLoaded uses titleAdapter and
        // viewPager.
        initView();
        scheduleLoad();
        bindClickListeners();
        return mRoot;
    }

    private void bindClickListeners() {
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        $(R.id.ivSure).setOnClickListener(this::onConfirmClicked);
        $(R.id.ivCancel).setOnClickListener(this::onCancelClicked);
    }

    /**
     * 先显示 pageLoading → setEmptyViewShow(false)
     * 延迟 200ms 后再拉效果分组 getSupportPresenter().loadSortCategories()
     */
    private void scheduleLoad() {
        showPageLoading();
        setEmptyViewShow(false);
        // If the fragment is hidden when the delay ends, loadEffects skips the load;
        // onHiddenChanged retries it when shown with no tabs.
        TaskRunner.delay(200L).continueWith(this::loadEffects);
    }

    private Object loadEffects(TaskRunner taskRunner) throws Exception {
        if (isHidden()) {
            return null;
        }
        getSupportPresenter().loadSortCategories();
        return null;
    }

    private void initView() {
        viewPager = (RtlViewPager) $(R.id.viewpager);
        magicIndicator = (MagicIndicator) $(R.id.tabTopView);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // A tab click passes its index to selectTab.
        titleAdapter = new BadgeTabAdapter(this::selectTab);
        commonNavigator.setAdapter(titleAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Binds the indicator to the pager so page scrolls move the tab highlight.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }


    /**
     * 切换到指定 Tab，并记录选中的分类 id 和 Tab 索引
     */
    private void selectTab(int index) {
        // The index must be inside sortList; the tab titles come from the same list in
        // onSortListLoaded.
        ISortApi iSortApi = sortList.get(index);
        selectedId = iSortApi.getId();
        if (viewPager.getCurrentItem() != index) {
            // Changing the page fires onPageSelected, which also updates tabIndex and the tab
            // marks.
            viewPager.setCurrentItem(index, true);
        }
        tabIndex = index;
    }

    private void onConfirmClicked(View v) {
        confirmEffect();
    }

    private void onCancelClicked(View v) {
        onBackPressed();
    }

    /**
     * 创建 EffectPageAdapter（仅首次），绑定播放器，并初始化 ViewPager 与页面切换监听
     */
    private void setupViewPager() {
        if (pageAdapter == null) {
            // Created once and reused on reloads; sortList is cleared and refilled in place rather
            // than replaced.
            pageAdapter = new EffectPageAdapter(getChildFragmentManager(), sortList, dataUrl, null, 1, createEffectListener());
        }
        pageAdapter.bindFragmentVideo(editorHost.getVideoView(), editorHost.getEditorVideo());
        tabIndex = 0;
        // Keeps every category page alive, so later lookups by tab index can reach pages that are
        // not on screen.
        viewPager.setOffscreenPageLimit(sortList.size());
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(tabIndex, false);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private TimelineCallback createEffectListener() {
        return new TimelineCallbackImpl() {
            @Override
            public void setItems(int id, ArrayList items) {
                // A page has delivered its items, so the existing effect's item can now be found
                // and marked.
                restoreSelection();
            }

            @Override
            public void onItemUpdated(int index, Object filterObject, String filterTag) {
                super.onItemUpdated(index, filterObject, filterTag);
                // Records which tab last updated an item; onItemSorted uses it to ignore additions
                // from other tabs.
                pageIndex = tabIndex;
                if (currentEffect == null) {
                    if (position == -1) {
                        position = editorHost.getCurrentPosition();
                    }
                } else {
                    position = (int) currentEffect.getStart();
                }
            }

            @Override
            public void onItemSorted(int index, Object filterObject, ISortApi sortApi, boolean isAdd) {
                // Acts only while running and visible; the start position is captured the same way
                // as in onItemUpdated.
                if (isRunning) {
                    if (!isHidden()) {
                        if (currentEffect == null) {
                            if (position == -1) {
                                position = editorHost.getCurrentPosition();
                            }
                        } else {
                            position = (int) currentEffect.getStart();
                        }
                        // Additions count only when they come from the tab that last updated an
                        // item; other events always pass.
                        if (!isAdd || pageIndex == tabIndex) {
                            if (filterObject instanceof EffectFilterInfo) {
                                // An EffectFilterInfo object only changes the host speed and
                                // starts no preview.
                                editorHost.setSpeed(19);
                            } else if (appliedInfo != null || editorHost.isIndexValid(position)) {
                                selectedId = sortApi.getId();
                                categoryId = selectedId;
                                itemIndex = index;
                                // In this branch the object is cast to String, so any other type
                                // throws ClassCastException.
                                pendingTag = (String) filterObject;
                                tabIndex = titleAdapter.getSelectedIndex();
                                // If no tab is marked, the tab is selected by category id and its
                                // index is read again.
                                if (-1 == tabIndex) {
                                    titleAdapter.selectById(selectedId);
                                    tabIndex = titleAdapter.getSelectedIndex();
                                }
                                applyEffect();
                            }
                        }
                    }
                }
            }
        };
    }

    public int getEffectPosition() {
        // Returns -1 until a preview effect exists.
        return pendingEffect == null ? -1 : position;
    }

    public void setCurrentEffect(EffectObject curEffect) {
//        现在选中的effect
        if (curEffect == null || curEffect.getData() == null) {
            currentEffect = null;
            appliedInfo = null;
        } else {
            // The effect data must be an EffectsTag; its sort id picks the category to show.
            categoryId = ((EffectsTag) curEffect.getData()).getSortId();
            selectedId = categoryId;
            currentEffect = curEffect;
        }
    }

    public int getEffectDuration() {
        if (currentEffect != null) {
            return (int) (currentEffect.getEnd() - currentEffect.getStart());
        }
        // Default length when no effect is being edited; it matches the 3000 added for zero-length
        // items.
        return 3000;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AgentEvent.report("specialeffects");
            // Tabs are still empty if the delayed load was skipped while hidden or failed, so the
            // load runs again here.
            if (titleAdapter != null && titleAdapter.getCount() == 0) {
                showPageLoading();
                setEmptyViewShow(false);
                getSupportPresenter().loadSortCategories();
            }
            if (pageAdapter != null) {
                restoreSelection();
            }
        } else {
            // Hiding clears the edit state, so setCurrentEffect must be called again before the
            // next show to edit an existing effect.
            currentEffect = null;
            pendingEffect = null;
            pendingInfo = null;
            appliedInfo = null;
            tabIndex = -1;
            position = -1;
        }
    }

    @Override
    public EffectSortContract bindPresenter() {
        return new EffectSortPresenter(this);
    }

    /**
     * 分类列表加载完成：刷新 Tab 与 ViewPager，恢复选中状态；
     * 空列表 → showEmptyView()，否则隐藏空视图。
     */
    @Override
    public void onSortListLoaded(List<? extends ISortApi> list) {
        // Results that arrive after the activity is gone are dropped.
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            return;
        }
        hidePageLoading();
        sortList.clear();
        sortList.addAll(list);
        // This cast requires the presenter to pass an ArrayList.
        titleAdapter.setItems((ArrayList<ISortApi>) list);
        setupViewPager();
        restoreSelection();
        if (sortList.isEmpty()) {
            showEmptyView();
        } else {
            setEmptyViewShow(false);
        }
    }

    @Override
    public void onEffectsLoaded(List<? extends EffectFilterInfo> list, boolean b) {

    }

    /**
     * @desc 当前应用的effect 和当前tab下标  和当前页面下标
     */
    private void restoreSelection() {
        // When editing an existing effect that is not matched yet, this finds its tab by
        // categoryId and its item by the hash of its name. It then shows that page and stores the
        // item info. With no current effect, it only looks up the tab of categoryId with no item.
        if (currentEffect != null) {
            if (appliedInfo != null) {
                return;
            }
            tabIndex = titleAdapter.indexOfId(categoryId);
            itemIndex = pageAdapter.getFragmentIndex(tabIndex, currentEffect.getName().hashCode());
            pageAdapter.findFragmentIndex(categoryId, currentEffect == null ? -1 : itemIndex);
            // If categoryId is not among the tabs, the index is -1, so the page stays put and
            // appliedInfo stays null; a later setItems call tries again.
            if (tabIndex > -1) {//当前的
                pageAdapter.findFragmentIndex(categoryId, itemIndex);
                viewPager.setCurrentItem(tabIndex);
                appliedInfo = (EffectFilterInfo) pageAdapter.getFragmentValue(tabIndex, itemIndex, true);
            }
            return;
        } else {
            tabIndex = pageAdapter.findFragmentIndex(this.categoryId, -1);
        }
    }

    @Override
    public void onError(int code) {
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            return;
        }
        DialogToastUtils.dismissProgress();
        hidePageLoading();
        // With no categories loaded, the network retry view is shown; otherwise the existing tabs
        // stay and only the error is shown.
        if (sortList.isEmpty()) {
            showNetworkView();
        } else {
            MessageUtils.showError(code);
        }
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        // Nothing can be confirmed without categories, so the confirm button is hidden.
        $(R.id.ivSure).setVisibility(View.GONE);
    }

    @Override
    public void showNetworkView() {
        super.showNetworkView();
        $(R.id.ivSure).setVisibility(View.GONE);
    }

    @Override
    public int getMarginBottom() {
        Activity mActivity = getActivity();
        // Inside EditActivity the margin is that activity's screenHeight plus 10dp.
        return mActivity instanceof EditActivity ? ((EditActivity) mActivity).screenHeight + DisplayUtil.dpToPx(10.0F) :
                super.getMarginBottom();
    }

    @Override
    public int onBackPressed() {
        // Returns -1 when no host is attached.
        if (editorHost == null) {
            return -1;
        }
        editorHost.onVideoPause();
        // Undoes the preview: applyEffect took currentEffect out of the video, so it is added back
        // after pendingEffect is removed.
        if (pendingEffect != null) {
            editorHost.getEditorVideo().removeEffect(pendingEffect);
        }
        if (currentEffect != null) {
            editorHost.getEditorVideo().addEffect(currentEffect);
        }

        editorHost.onCancel2();
        editorHost.setVisibleState(false, false);
        return super.onBackPressed();
    }

    /**
     * @desc 使用一个pendingEffect 对象来承载ui 数据， currentEffect 来承载真正的数据
     * 当点击应用按钮的时候才真正去更新数据
     */
    private void applyEffect() {
        titleAdapter.selectById(selectedId);
        pendingInfo = (EffectFilterInfo) pageAdapter.getFragmentValue(tabIndex, itemIndex, true);

        if (pendingInfo == null) {
            return;
        }
        // An empty local path means the item is not downloaded yet, so only a toast is shown.
        if (!TextUtils.isEmpty(pendingInfo.getLocalPath())) {
            long startTime = currentEffect == null ? position : currentEffect.getStart();
            long videoEndTime = editorHost.getDuration() - editorHost.getTimeline().getEndingDuration();
            if (startTime >= videoEndTime) {
                startTime = videoEndTime - 200;
            }
            long endTime = (long) (startTime + pendingInfo.getDuration() * 1000);
            if (pendingInfo.getDuration() <= 0) {
                endTime += 3000;
            }
            if (endTime > videoEndTime) {
                endTime = videoEndTime;
            }
            // Both the old preview and the current effect leave the video, so only the new preview
            // plays.
            if (pendingEffect != null) {
                editorHost.getEditorVideo().removeEffect(pendingEffect);
                pendingEffect = null;
            }
            if (currentEffect != null) {
                editorHost.getEditorVideo().removeEffect(currentEffect);
            }
            if (pendingEffect == null) {
                pendingEffect = new EffectObject(pendingInfo.getLocalPath());
            }
            pendingEffect.setRange(startTime, endTime);
            if (currentEffect != null) {
                // The preview takes the current effect's id so the replacement keeps that id.
                pendingEffect.setId(currentEffect.getId());
            }
            editorHost.swapEffect(pendingEffect, currentEffect);
            editorHost.setSelected2(6, pendingInfo.getPayStatus() == 2);
        } else {
            onToast(getString(R.string.dialog_download_ing));
        }
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears the item mark on the old tab's page, then marks itemIndex on the newly
                // selected tab.
                pageAdapter.setFragmentString(tabIndex, categoryId, -1);
                tabIndex = position;
                pageAdapter.setFragmentString(tabIndex, categoryId, itemIndex);
                selectedId = sortList.get(position).getId();
                titleAdapter.selectById(selectedId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    @Override
    public boolean isEnabled() {
        confirmEffect();
        return true;
    }

    /**
     * Builds the final effect from pendingInfo. The start clamps when it is within 200 of the end:
     * for end 10000, start 9900 becomes 9800, a 1.5 duration gives 11300, and that is capped to
     * 10000. It adds 3000 only when duration gives start equal to end. It returns false on every
     * path.
     */
    private boolean applyPendingInfo() {
        if (pendingInfo == null) {//如果没有变化返回false
            return false;
        }
        editorHost.onPause2();
        if (pendingEffect == null) {
            pendingEffect = new EffectObject(pendingInfo.getLocalPath());
        }
        if (!TextUtils.isEmpty(pendingInfo.getLocalPath())) {
            long start = currentEffect == null ? position : currentEffect.getStart();
            long videoEndTime = editorHost.getDuration() - editorHost.getTimeline().getEndingDuration();
            if (start >= videoEndTime - 200) {
                start = videoEndTime - 200;
            }
            long end = (long) (start + pendingInfo.getDuration() * 1000);
            if (start == end) {
                end = start + 3000;
            }
            end = Math.min(end, videoEndTime);
            pendingEffect.setRange(start, end);
            EffectsTag tag;
            // The tag carries the file, name, type, cover and paid flag, plus a suffix from
            // EditorUtils.nanoTimeSuffix; selectedId is stored as its sort id so restoreSelection
            // can find the tab later.
            tag = new EffectsTag(pendingInfo.getFile(), pendingInfo.getName(), pendingInfo.getType(), EditorUtils.nanoTimeSuffix(),
                    pendingInfo.getCover(), pendingInfo.getPayStatus() == 2);
            tag.setSortId(selectedId);
            pendingEffect.setData(tag);
            // Puts pendingEffect in the timeline in place of currentEffect, which is null for a
            // new effect.
            editorHost.getTimeline().replaceEffect(currentEffect, pendingEffect);
            // Clearing pendingInfo tells confirmEffect the write worked; if the item is not
            // downloaded, it stays set and the panel stays open.
            pendingInfo = null;
        } else {
            onToast(getString(R.string.dialog_download_ing));
        }
        return false;
    }

    private void confirmEffect() {
        if (pendingInfo != null) {
            long effectStartTime = currentEffect == null ? position : currentEffect.getStart();
            long videoEndTime = editorHost.getDuration() - editorHost.getTimeline().getEndingDuration();
            // Rejects starts too close to the end: with end 10000 and start 9950, only 50 remains,
            // which is under 100, so a tip naming 0.1 is shown.
            if (videoEndTime - effectStartTime < 100) {
                onToast(getString(R.string.index_txt_tips13, String.valueOf(0.1)));
                return;
            }
            AgentEvent.report("effects_use", true);
            AgentEvent.report("specialeffects_use", true);
            if (pageAdapter != null) {
                // Reports category and content ids of the item on the current tab and index, when
                // that page returns one.
                Object objectInfo = pageAdapter.getFragmentValue(tabIndex, itemIndex, true);
                if (objectInfo != null) {
                    MaterialUseEvent.onEvent("effect_use", ((EffectFilterInfo) objectInfo).getSortId(), ((EffectFilterInfo) objectInfo).getContentId());
                }
            }
            boolean isApply = applyPendingInfo();
            // A pendingInfo that is still set means the item was not downloaded, so the panel
            // stays open.
            if (pendingInfo != null) {
                return;
            }
            // Skipped when no start position was ever captured.
            if (position != -1)
                editorHost.setClipState(position, false);
            // isApply comes from applyPendingInfo, so false is passed here.
            editorHost.setVisibleState(isApply, false);
        } else {
            // No pending change: playback pauses and the panel closes without touching the
            // timeline.
            editorHost.onVideoPause();// 暂停
            editorHost.setVisibleState(false, false);
        }
    }
}
