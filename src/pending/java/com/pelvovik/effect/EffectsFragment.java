/*
 * Provides the special-effects panel of the video editor. Sorts are loaded through the presenter
 * and shown as tabs above a pager that holds one page per sort. Tapping an item calls
 * applyPendingEffect, which stores pendingFilter and previews it at once. Confirming or
 * intercepting back runs saveEffect, which commits through applyPendingFilter. These methods share
 * sortId/tagSortId, currentPage, selectedItem, timelinePosition, editingEffect and pendingFilter.
 * editEffect should run before the panel is shown, so that restoreSelection can reopen the tab and
 * item of the effect being edited.
 */
package com.pelvovik.effect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.adapter.EditBaseDataPageAdapter;
import com.pelvovik.effect.adapter.EffectPageAdapter;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ISortApi;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;

import h.h_2;

import app.common.utils.DensityUtils;
import app.core.api.error.ErrorHandler;
import app.edit.adapter.TabNavigatorAdapter;
import app.edit.callback.BackPressHandler;
import app.edit.callback.EditActivityCallback;
import app.edit.effect.presenter.EffectPresenter;
import app.edit.effect.presenter.impl.EffectPresenterImpl;
import app.edit.listener.EditCallback;
import app.edit.listener.SortPagerListener;
import app.edit.manager.EffectManager;
import app.edit.utils.DialogUtils;
import app.edit.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 特效
 */

public class EffectsFragment extends BaseFragment<EffectPresenter> implements EffectPresenter.EffectView, BackPressHandler {

    public RtlViewPager viewPager;
    public EditBaseDataPageAdapter pageAdapter;
    public MagicIndicator magicIndicator;
    public TabNavigatorAdapter navigatorAdapter;

    /**
     * Sent to every page of EffectPageAdapter; it is read from the "data_url" argument in
     * onAttach.
     */
    public String dataUrl;
    public EditActivityCallback editor;

    /**
     * This is the existing effect being edited, or null when a new one is added. When set, its
     * start time overrides timelinePosition in every range calculation.
     */
    public EffectInfo editingEffect;
    public ArrayList<ISortApi> sortItems = new ArrayList<>();
    public int currentPage = 0;
    /**
     * sortId follows the tab currently shown. tagSortId keeps the sort of the edited or last
     * clicked effect, so restoreSelection can find that page again.
     */
    public String sortId;

    public EffectInfo pendingEffect;
    public EffectFilterInfo pendingFilter;
    /**
     * Once non-null, this blocks restoreSelection from running again. It is cleared by
     * editEffect(null) and by hiding the fragment.
     */
    public EffectFilterInfo selectedFilter;

    public String tagSortId;
    /**
     * Holds the page that was current when an item was last selected. onItemClick ignores sort
     * clicks that come from any other page.
     */
    public int pendingPage = 0;

    public String materialPath;
    public int selectedItem = -1;

    /**
     * Playhead position in milliseconds where a new effect starts; -1 means not yet read from the
     * editor. It is reset to -1 on hide.
     */
    public int timelinePosition = -1;

    /**
     * Kept so that setupPager can remove the previous listener before adding a new one. Otherwise
     * every reload of sorts would stack another listener.
     */
    private ViewPager.OnPageChangeListener pagerListener;

    public static EffectsFragment newInstance(String url, String param1) {
        EffectsFragment fragment = new EffectsFragment();
        Bundle args = new Bundle();
        args.putString("type_url", url);
        args.putString("data_url", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement EditActivityCallback, or this cast throws
        // ClassCastException.
        editor = (EditActivityCallback) context;
        if (getArguments() != null) {
            getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    /**
     * Prepares editing of an existing effect whose tag is an EffectsTag. Storing its sort id in
     * tagSortId lets restoreSelection select the matching tab and item later. A null effect or a
     * missing tag clears the edit state, so the next effect is added rather than replaced.
     */
    public void editEffect(EffectInfo info) {
        if (info == null || info.getTag() == null) {
            editingEffect = null;
            selectedFilter = null;
            return;
        }

        sortId = ((EffectsTag) info.getTag()).getSortId();
        tagSortId = sortId;
        editingEffect = info;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_effects, container, false);
        AgentEvent.report("specialeffects");

        initView();
        // Sorts are loaded through h_2's callback. loadSortsIfVisible skips the presenter call if
        // the fragment is hidden by then; onHiddenChanged reloads when the tab list is empty.
        loadSortsDelayed();
        bindActionButtons();

        return mRoot;
    }

    public final void initView() {
        viewPager = (RtlViewPager) $(R.id.viewpager);
        magicIndicator = (MagicIndicator) $(R.id.tabTopView);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // A tab click goes through selectPage, which updates sortId and moves the pager.
        navigatorAdapter = new TabNavigatorAdapter(position -> selectPage(position));
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        p.a.a.a.e.a(magicIndicator, viewPager);
    }

    public final void loadSortsDelayed() {
        showPageLoading();
        setEmptyViewShow(false);

        h_2.k(200L).g(task -> loadSortsIfVisible(task));
    }

    private Object loadSortsIfVisible(h_2 task) throws Exception {
        if (isHidden()) {
            return null;
        }
        getSupportPresenter().loadSorts();
        return null;
    }

    public final void bindActionButtons() {
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEffect();
            }
        });

        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Back is always consumed here: saveEffect commits any pending effect instead of discarding
     * it.
     */
    @Override
    public boolean onBackPressedIntercept() {
        saveEffect();
        return true;
    }

    /**
     * Commits the pending effect and closes the panel. With nothing pending, it only pauses and
     * finishes with false. The remaining time is checked first. Example: the usable length is 10.0
     * s and the start is 9.95 s, so 0.05 is below 0.1, a toast is shown and the panel stays open.
     */
    public final void saveEffect() {
        if (pendingFilter != null) {
            float pos = editingEffect == null ? TimeUtils.msToSeconds(timelinePosition)
                    : editingEffect.getStartTime();
            float duration = TimeUtils.msToSeconds(editor.getDuration() - editor.getEditDataHelper().getEndingDuration());
            float overSize = duration - pos;
            if (overSize < 0.1f) {
                onToast(getString(R.string.index_txt_tips13,String.valueOf(0.1)));
                return;
            }

            // A non-time effect whose file has no filter id yet (0) cannot be applied, so saving
            // stops and the toast is shown instead.
            if (!getString(R.string.effcet_time).equals(pendingFilter.getType())
                    && EffectManager.getInstance().getFilterId(pendingFilter.getFile()) == 0) {
                onToast(getString(R.string.dialog_download_ing));
                return;
            }

            AgentEvent.report("effects_use", true);
            AgentEvent.report("specialeffects_use", true);

            if (null != pageAdapter) {
                // Looks up the item shown at currentPage/selectedItem only to report which sort
                // and content were used.
                Object value = pageAdapter.queryFragmentValue(currentPage, selectedItem, true);
                if (null != value) {
                    EffectFilterInfo info = (EffectFilterInfo) value;
                    MaterialUseEvent.onEvent("effect_use", info.getSortId(), info.getContentId());
                }
            }
            // The result is true only for time effects. It is passed to onEditFinished as its
            // first argument.
            boolean bApplied = applyPendingFilter();

            // Moves the editor back to where the effect was placed, if a position was recorded.
            if (this.timelinePosition != -1) {
                editor.seekTo(this.timelinePosition, false);
            }
            editor.onEditFinished(bApplied, false);
        } else {
            editor.onVideoPause();
            editor.onEditFinished(false, false);
        }
    }

    /**
     * 应用特效到编辑器
     *
     * @return 是否为时间特效
     */
    public final boolean applyPendingFilter() {
        if (pendingFilter == null) {
            return false;
        }

        // Clears the live preview that applyPendingEffect started, before the effect is written
        // into the edit data.
        editor.previewEffect(null, null, -1, null);

        pendingEffect = new EffectInfo(pendingFilter.getCoreFilterId());

        // Time effects take a separate path. They are built by applyTimeEffect and are not passed
        // to updateEffect here.
        if (getString(R.string.effcet_time).equals(pendingFilter.getType())) {
            applyTimeEffect();
            return true;
        }

        int filterId = EffectManager.getInstance().getFilterId(pendingFilter.getFile());
        if (filterId == 0) {
            onToast(getString(R.string.dialog_download_ing));
            return false;
        }

        float posStartTime = editingEffect == null ? TimeUtils.msToSeconds(timelinePosition) : editingEffect.getStartTime();


        float dura = TimeUtils.msToSeconds(editor.getDuration() - editor.getEditDataHelper().getEndingDuration());
        {
            // Keeps at least 0.2 s of room before the end. Example: usable length 10 s and start
            // 9.9 s gives a start of 9.8 s.
            if (posStartTime >= dura - 0.2f)
                posStartTime = dura - 0.2f;
        }

        float posEndTime = posStartTime + pendingFilter.getDuration();

        // A zero-length filter gets a default length of 3 s.
        if (posStartTime == posEndTime) {
            posEndTime += TimeUtils.msToSeconds(3000);
        }

        // The "定格" type is previewed with materialPath at the start position in ms, and its end is
        // not capped. Every other type is capped to the usable length. Example: start 9.8 + 2 s =
        // 11.8, capped to 10.
        if ("定格".equals(pendingFilter.getType())) {
            editor.previewEffect(null, materialPath, TimeUtils.secondsToMs(posStartTime), null);
        } else {
            posEndTime = Math.min(posEndTime, dura);
        }

        pendingEffect.setTimelineRange(posStartTime, posEndTime);

        EffectsTag tag;
        tag = new EffectsTag(
                pendingFilter.getFile(),
                pendingFilter.getName(),
                pendingFilter.getType(),
                TimeUtils.generateId(),
                pendingFilter.getCover(),
                pendingFilter.getPayStatus() == 2);

        tag.setSortId(sortId);
        pendingEffect.setTag(tag);

        // The edited effect (or null) is handed over together with the new one. Clearing
        // pendingFilter afterwards means a second save falls into saveEffect's else branch.
        editor.getEditDataHelper().updateEffect(editingEffect, pendingEffect);

        pendingFilter = null;
        return false;
    }

    /**
     * 应用时间特效（慢放，重复）
     */
    public final void applyTimeEffect() {
        // The tag name stays the generic time label unless the filter name matches slow or repeat.
        // Any other name keeps EffectType.NONE.
        EffectsTag tag = new EffectsTag();
        EffectType type = EffectType.NONE;
        tag.setName(getString(R.string.effcet_time));
        if (pendingFilter.getName().equals(getString(R.string.effect_time_slow))) {
            tag.setName(getString(R.string.effect_time_slow));
            type = EffectType.SLOW;
        } else if (pendingFilter.getName().equals(getString(R.string.effect_time_repeat))) {
            tag.setName(getString(R.string.effect_time_repeat));
            type = EffectType.REPEAT;
        }

        int start = timelinePosition;
        int dura = editor.getDuration() - editor.getEditDataHelper().getEndingDuration();
        // A time effect spans 5 s from the playhead, capped at the usable length. Example:
        // position 8000 ms and usable length 10000 ms give 8 s to 10 s.
        int ends = start + 5000;
        if (ends > dura)
            ends = dura;

        tag.setEffectType("时间");
        pendingEffect.setTag(tag);
        pendingEffect.setEffectType(type);
        pendingEffect.setTimelineRange(TimeUtils.msToSeconds(start), TimeUtils.msToSeconds(ends));
    }

    private void selectPage(int pos) {
        sortId = sortItems.get(pos).getId();
        if (viewPager.getCurrentItem() != pos)
            viewPager.setCurrentItem(pos, true);
        currentPage = pos;
    }

    @Override
    public int getMarginBottom() {
        // Only inside EditActivity is the panel lifted above the bottom menu, plus 10 dp.
        if (getActivity() instanceof EditActivity) {
            EditActivity activity = (EditActivity) getActivity();
            return activity.bottomMenuHeight + DensityUtils.dp2px(10.0F);
        }
        return super.getMarginBottom();
    }

    @Override
    public int onBackPressed() {
        // Without a host callback there is nothing to restore, and -1 is returned.
        if (editor == null) {
            return -1;
        }
        editor.onVideoPause();
        // Undoes preview changes before finishing the edit without applying.
        editor.restoreEffects();
        editor.onEditFinished(false, false);
        return super.onBackPressed();
    }

    public int getTimelinePositionOrNone() {
        // Reports the start position only while an effect has been built; otherwise it returns -1.
        return pendingEffect == null ? -1 : timelinePosition;
    }

    @Override
    public void onLoadError(int errno) {
        Activity activity = getSafeActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        DialogUtils.dismissLoading();
        hidePageLoading();

        // With no sorts loaded there is nothing to keep on screen, so the network page replaces
        // the content. Otherwise only the error is shown.
        if(sortItems.isEmpty()) {
            showNetworkView();
        }else{
            ErrorHandler.showError(errno);
        }
    }

    @Override
    public void onSortsLoaded(List<? extends ISortApi> apiInfos) {
        Activity activity = getSafeActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        hidePageLoading();

        sortItems.clear();
        // The list is refilled in place, because setupPager passes this same list object to the
        // page adapter.
        sortItems.addAll(apiInfos);

        navigatorAdapter.setSortList((ArrayList)apiInfos);

        setupPager();

        // Runs after setupPager, because it reads pageAdapter and moves the pager that setupPager
        // just reset to page 0.
        restoreSelection();

        if(sortItems.isEmpty()) {
            showEmptyView();
        }else{
            setEmptyViewShow(false);
        }

    }

    @Override
    public void onFilterListLoaded(List<? extends EffectFilterInfo> apiInfos, boolean useCache) {

    }

    /**
     * The adapter is created once and reused on later loads. The video is rebound and the pager is
     * reset to its first page on every call.
     */
    public final void setupPager() {
        if (pageAdapter == null) {
            pageAdapter = new EffectPageAdapter(
                    getChildFragmentManager(),
                    sortItems,
                    dataUrl,
                    "specialeffects",
                    1,
                    createSelectionCallback());

        }

        pageAdapter.bindVideoToFragments(editor.getEditor(), editor.getEditorVideo());

        currentPage = 0;
        viewPager.setOffscreenPageLimit(getMaxLimitSize(sortItems.size()));
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        if (pagerListener != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        pagerListener = createPagerListener();
        viewPager.addOnPageChangeListener(pagerListener);
    }

    /**
     * Forwards item events from the pages. onItemSelected and onItemClick both resolve
     * timelinePosition the same way. An edited effect uses its start converted to ms. Otherwise
     * any recorded position is kept, and only a -1 reads the editor's current position.
     */
    public final EditCallback createSelectionCallback() {
        return new SortPagerListener() {
            @Override
            public void onItemSelected(int position, Object value, String file) {
                super.onItemSelected(position, value, file);
                pendingPage = currentPage;
                timelinePosition = editingEffect == null
                        ? (timelinePosition == -1
                                ? editor.getCurrentPosition(isRunning) : timelinePosition)
                        : TimeUtils.secondsToMs(editingEffect.getStartTime());
            }

            @Override
            public void onItemClick(int index, Object value, ISortApi item, boolean clickSort) {
                // Clicks are ignored while the host is not running or this panel is hidden.
                if (!isRunning || EffectsFragment.this.isHidden())
                    return;

                timelinePosition = editingEffect == null
                        ? (timelinePosition == -1 ? editor.getCurrentPosition(false) : timelinePosition)
                        : TimeUtils.secondsToMs(editingEffect.getStartTime());

                if (clickSort && pendingPage != currentPage) {
                    return;
                }

                // If the value is an EffectFilterInfo, the click is handed to the editor and no
                // preview starts here. Otherwise the value is cast to String and becomes
                // materialPath. That branch only runs when editing an effect or when the editor
                // accepts the position.
                if (value instanceof EffectFilterInfo) {
                    editor.onFunctionSelected(19);
                } else if (editingEffect != null || editor.checkEffectPosition(timelinePosition)) {
                    sortId = item.getId();
                    tagSortId = sortId;
                    selectedItem = index;
                    materialPath = (String) value;
                    currentPage = navigatorAdapter.getSelectedIndex();
                    // If the navigator has no selection yet, it is selected by sortId and the
                    // index is read again.
                    if(currentPage == -1){
                        navigatorAdapter.setSelectedId(sortId);
                        currentPage = navigatorAdapter.getSelectedIndex();
                    }
                    applyPendingEffect();
                }
            }

            @Override
            public void onDataLoaded(int position, ArrayList list) {
                restoreSelection();
            }
        };
    }

    /**
     * 即时应用到编辑器
     */
    public final void applyPendingEffect() {
        // Previews the clicked item immediately and stores it as pendingFilter, which saveEffect
        // will commit. Time effects are stored but not previewed.
        navigatorAdapter.setSelectedId(sortId);
        pendingFilter = (EffectFilterInfo) pageAdapter.queryFragmentValue(currentPage, selectedItem, true);
        if (pendingFilter == null) {
            return;
        }

        int filterId = EffectManager.getInstance().getFilterId(pendingFilter.getFile());

        if (getString(R.string.effcet_time).equals(pendingFilter.getType())) {
            return;
        }

        if (filterId == 0) {
            onToast(getString(R.string.dialog_download_ing));
            return;
        }

        float posStartTime = editingEffect == null ? TimeUtils.msToSeconds(timelinePosition) : editingEffect.getStartTime();

        float dura = TimeUtils.msToSeconds(editor.getDuration() - editor.getEditDataHelper().getEndingDuration());
        // 起始位置不超过可用时长
        if (posStartTime >= dura)
            posStartTime = dura - 0.2f;

        // A "定格" filter with no length is given msToSeconds(3000) truncated to int, so it gets a
        // nonzero length.
        if ("定格".equals(pendingFilter.getType()) && pendingFilter.getDuration() == 0) {
            pendingFilter.setDuration((int) TimeUtils.msToSeconds(3000));
        }
        float posEndTime = posStartTime + pendingFilter.getDuration();
        // Example: start 4 s, length 3 s, usable 6 s gives an end of 7 s, capped to 6 s. A length
        // of 0 or less adds 3 s instead.
        if (pendingFilter.getDuration() <= 0) {
            posEndTime = posEndTime + TimeUtils.msToSeconds(3000);
        }
        if (posEndTime > dura) {
            posEndTime = dura;
        }

        pendingEffect = new EffectInfo(filterId);

        pendingEffect.setTimelineRange(posStartTime, posEndTime);

        // The edited effect is passed along with the preview, and the position argument is 0.
        editor.previewEffect(pendingEffect, null, 0, editingEffect);

        editor.updateVipStatus(6, pendingFilter.getPayStatus() == 2);
    }

    /**
     * 让选中的项目显示
     */
    public final void restoreSelection() {
        // Without an edited effect, only the page of tagSortId is looked up, with -1 as the item.
        if (null == editingEffect)
        {
            currentPage = pageAdapter.findFragmentIndex(tagSortId, -1);
            return;
        }

        if (null != selectedFilter)
        {
            return;
        }

        // Finds the tab of the edited effect and the item whose filter id matches. The pager and
        // selectedFilter change only when the tab index is not -1.
        int page = navigatorAdapter.indexOfId(tagSortId);
        int filterId = editingEffect.getFilterId();
        currentPage = page;
        selectedItem = pageAdapter.queryFragmentResult(page, filterId);
        pageAdapter.findFragmentIndex(tagSortId, editingEffect == null ? -1 : selectedItem);
        if (currentPage > -1) {
            pageAdapter.findFragmentIndex(tagSortId, selectedItem);
            viewPager.setCurrentItem(currentPage);
            selectedFilter = (EffectFilterInfo) pageAdapter.queryFragmentValue(currentPage, selectedItem, true);
        }
    }

    /**
     * 获取特效的显示时长。
     */
    public int getEffectDuration() {
        // Example: an effect from 2.0 s to 4.5 s returns 2500 ms. Without an edited effect the
        // default is 3000 ms.
        if (editingEffect != null) {
            float duration = editingEffect.getEndTime() - editingEffect.getStartTime();
            return TimeUtils.secondsToMs(duration);
        }
        return 3000;
    }

    public final ViewPager.OnPageChangeListener createPagerListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Clears the item mark on the page being left, then marks selectedItem on the new
                // page and syncs the tab selection.
                pageAdapter.setFragmentString(currentPage, tagSortId, -1);
                currentPage = i;
                pageAdapter.setFragmentString(currentPage, tagSortId, selectedItem);
                sortId = sortItems.get(i).getId();
                navigatorAdapter.setSelectedId(sortId);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            AgentEvent.report("specialeffects");// 页面统计
            // An empty tab list after showing again means the earlier load was skipped or failed,
            // so the sorts are requested once more.
            if (navigatorAdapter != null
                    && navigatorAdapter.getCount() == 0) {
                showPageLoading();
                setEmptyViewShow(false);
                getSupportPresenter().loadSorts();
            }
            if (pageAdapter != null) {
                restoreSelection();
            }
        } else {
            // Hiding ends the edit session. The next show starts on no page and reads a fresh
            // playhead position on the next selection.
            editingEffect = null;
            selectedFilter = null;

            currentPage = -1; // 重置分类
            timelinePosition = -1;
        }
    }

    @Override
    public EffectPresenter bindPresenter() {
        return new EffectPresenterImpl(this);
    }

    @Override
    public VirtualVideoView getVideoView() {
        return null;
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        // The confirm button is hidden whenever there is no content to save.
        $(R.id.ivSure).setVisibility(View.GONE);
    }

    @Override
    public void showNetworkView() {
        super.showNetworkView();
        $(R.id.ivSure).setVisibility(View.GONE);
    }

}
