/*
 * Shows filter categories as tabs over a paging view and applies the filter the user picks to the
 * editor, with confirm and cancel. After the view is built, categories are requested from the
 * presenter 200 ms later. onSortListLoaded puts a "none" entry first and builds the page adapter,
 * whose onItemSorted callback sends a tapped item through applyWebFilter into applyFilter.
 * getEditType decides where the filter goes: 1 writes to the current scene's first media object, 7
 * writes to a FilterInfo clip on the timeline, and 5 writes to the object given to setMedia. The
 * host hands over the existing clip filter through setFilterInfo before editing, and onBackPressed
 * compares against that hand-over to undo changes.
 */
package com.cylerix.function.filter;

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

import com.cylerix.R;
import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.FilterObject;
import com.cylerix.core.module.CoreService;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.cylerix.function.filter.adapter.FilterPageAdapter;
import com.cylerix.function.template.edit.TemplateTrimActivity;
import com.cylerix.model.FilterInfo;
import com.cylerix.model.IApiInfo;
import com.cylerix.model.ISortApi;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WebFilterInfo;
import com.cylerix.utils.IMediaParamImp;
import com.cylerix.view.dialog.SeekBarDialog;

import java.util.ArrayList;
import java.util.List;

import task.TaskRunner;

import app.sort.ui.BadgeTabAdapter;
import app.player.callback.TimelineCallbackImpl;
import app.filter.web.WebFilterContract;
import app.filter.web.impl.WebFilterPresenter;
import app.editor.host.EditorView;
import app.editor.host.Toggleable;
import app.media.DialogToastUtils;
import app.media.FileCheckUtils;
import app.payment.PayCheck;
import app.permission.MessageUtils;
import app.editor.log.DeviceUtil;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class FilterFragment extends BaseFragment<WebFilterContract> implements WebFilterContract.FilterView, Toggleable {

    /**
     * Tab strip that mirrors the pager through ViewPagerHelper; its navigator adapter is
     * tabAdapter.
     */
    public MagicIndicator magicIndicator;
    public RtlViewPager vp;
    /**
     * Created once by initPageAdapter and never replaced; many methods treat null as meaning the
     * categories have not arrived yet.
     */
    public EditBaseDataPageAdapter pageAdapter;
    /**
     * Parameter holder on the target media's VideoOb tag. Its tag is the selected category id, or
     * "0" for no filter, and its offset is the item position, or -1.
     */
    public IMediaParamImp mediaParam;
    public EditorView editor;
    public BadgeTabAdapter tabAdapter;
    /**
     * sortApis and sortApiList are filled together in onSortListLoaded with the same entries, the
     * "none" entry first. sortApis feeds the tabs and the category lookup in applyFilter, and
     * sortApiList feeds the page adapter and the page listener.
     */
    public ArrayList<ISortApi> sortApis = new ArrayList<>();
    public ArrayList<ISortApi> sortApiList = new ArrayList<>();
    /**
     * Material URL from the "data_url" argument, handed to FilterPageAdapter; it is null for
     * newEmptyInstance.
     */
    public String dataUrl;

    /**
     * Scene whose first media object is the target for edit type 1. initMediaParam fills it and
     * switchScene clears it.
     */
    public Scene scene;
    /**
     * Snapshot for cancel, taken by initMediaParam only when the target already had a filter.
     * onBackPressed restores it, and applySortApi checks it to choose how to clear a filter.
     */
    public IMediaParamImp savedMediaParam;
    public FilterObject savedFilterObject;
    // True once this showing's cancel snapshot is taken, so later re-syncs do not retake it.
    public boolean mediaParamSaved = false;
    /**
     * currentPage is the pager index, where 0 is the "none" category. lookupIndex is the item
     * position inside the selected category, and -1 means no item.
     */
    public int currentPage = 0, lookupIndex;
    /**
     * selectedId is the category id of the marked item. selectedLookupId copies it and is what
     * gets written into mediaParam tags and FilterInfo lookup ids.
     */
    public String selectedId, selectedLookupId;
    public SeekBarDialog strengthDialog;
    /**
     * Set once restoreSelection has synced the pager to the applied filter, so later calls return
     * early. resetState and setFilterInfo clear it.
     */
    public boolean restored = false;
    /**
     * Makes sure only one undo step is recorded per showing, whether the first change comes from
     * applyFilter or from the strength slider. onHiddenChanged resets it when the panel is shown.
     */
    public boolean filterApplying = false;

    /**
     * Target for edit type 5, given by setMedia.
     */
    public MediaObject media;
    /**
     * originalFilter is the clone taken in setFilterInfo and is used to restore on cancel.
     * selectedFilter is the live clip being edited, or the clip that applyFilter creates for type
     * 7.
     */
    public FilterInfo originalFilter;
    public FilterInfo selectedFilter;
    /**
     * Timeline start in ms for a new filter clip; -1 means not chosen yet. The first item tap
     * fills it from originalFilter or from the editor position.
     */
    public int startTime = -1;
    /**
     * applyFilter sets the intensity to maxStrength / maxStrength, so a newly applied filter
     * always starts at 1.0.
     */
    public int maxStrength = 100;

    /**
     * Without arguments, dataUrl stays null.
     */
    public static FilterFragment newEmptyInstance() {
        FilterFragment fragment = new FilterFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onAttach moves materialUrl into dataUrl, which the page adapter then receives.
     */
    public static FilterFragment newInstance(String type, String materialUrl) {
        FilterFragment fragment = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", type);
        bundle.putString("data_url", materialUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Casting the context means the host activity must implement EditorView, or attaching throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.editor = (EditorView) context;
        if (getArguments() != null) {
            getArguments().getString("type_url");
            this.dataUrl = getArguments().getString("data_url");
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The steps run in this order because initView creates tabAdapter and binds the pager
        // before the delayed load's callbacks use them.
        this.mRoot = inflater.inflate(R.layout.fragment_edit_filter, container, false);
        AgentEvent.report("filter");
        initView();
        loadDataDelayed();
        bindButtons();
        return this.mRoot;
    }

    /**
     * Cancel: undoes this session's change in one of three ways, then pauses and hides the panel.
     * It returns -1 in all cases. Example: if setFilterInfo received a clip at intensity 0.65 and
     * the slider moved selectedFilter to 0.4, the second branch puts the 0.65 original back on the
     * video and the timeline.
     */
    @Override
    public int onBackPressed() {
        int keyAction = -1;
        if (this.editor == null) {
            return keyAction;
        } else {
            boolean needUpdate = false;
            if (this.selectedFilter != null && this.originalFilter == null) {
                // A new filter was added in this session: remove it again
                this.applyFilter(null);
                // Only this branch passes needUpdate as true, because removing the added clip
                // changes the timeline.
                this.editor.getTimeline().showStep(this.getString(R.string.index_txt_filter), this.getEditType(), true);
                this.editor.getTimeline().refreshTimeline();
                this.editor.onClipCut();
                needUpdate = true;
            } else if (this.originalFilter != null && (this.selectedFilter == null || this.selectedFilter != null && (this.selectedFilter.getId() != this.originalFilter.getId() || this.originalFilter.getFilterObject().getIntensity() != this.selectedFilter.getFilterObject().getIntensity()))) {
                // An existing filter was changed: restore the original one
                this.editor.getEditorVideo().updateFilterObject(this.originalFilter.getFilterObject());
                this.editor.getTimeline().addFilter(this.originalFilter);
            } else if (this.savedMediaParam != null) {
                this.mediaParam = this.savedMediaParam;
                if (this.scene.firstMediaObject().getTag() instanceof VideoOb) {
                    ((VideoOb) this.scene.firstMediaObject().getTag()).setMediaParamImp(this.mediaParam);
                }
                this.editor.getEditorVideo().linkMediaFilter(this.scene.firstMediaObject());
                this.scene.firstMediaObject().setFilterObject(this.savedFilterObject);
                this.updateEditorVideo(this.scene.firstMediaObject());
            }

            this.editor.onVideoPause();
            this.editor.setVisibleState(needUpdate, true);
            // Clearing both filters makes a repeated cancel only pause and hide.
            this.selectedFilter = null;
            this.originalFilter = null;
            return keyAction;
        }
    }

    @Override
    public int getMarginBottom() {
        // Editor position for slot 7, minus 45 dp converted to pixels.
        return this.editor.getPosition(7) - DisplayUtil.dpToPx(45.0F);
    }

    @Override
    public boolean isEnabled() {
        confirmSelection();
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && this.pageAdapter != null) {
            AgentEvent.report("filter");
            this.filterApplying = false;
            this.mediaParamSaved = false;
            this.restoreSelection();
        } else {
            if (this.pageAdapter != null) {
                this.pageAdapter.findFragmentIndex(this.selectedId, -1);
            } else {
                this.showPageLoading();
                this.setEmptyViewShow(false);
                this.getSupportPresenter().loadFilterCategories();
            }
        }

        // resetState runs after the branch above, so the unmarking call there still sees the old
        // selectedId.
        if (hidden) {
            this.resetState();
        }

    }

    /**
     * Template trim always edits the whole clip as type 1. Type 1 is also the fallback when there
     * is no editor or timeline; otherwise the timeline's mode decides between 1, 5 and 7.
     */
    public final int getEditType() {
        if (this.isInTemplateTrim()) {
            return 1;
        } else {
            return this.editor != null && this.editor.getTimeline() != null ? this.editor.getTimeline().getEditMode() : 1;
        }
    }

    public final boolean isInTemplateTrim() {
        return this.getSafeActivity() instanceof TemplateTrimActivity;
    }

    /**
     * Makes the current scene's first media object carry a VideoOb tag with a mediaParam. It
     * snapshots the existing parameters and filter only when both exist and no snapshot was taken
     * in this showing. Otherwise it installs a fresh IMediaParamImp and drops the snapshot. It
     * needs a non-null editor. Because mediaParamSaved is set on every path, a later call in the
     * same showing never retakes the snapshot.
     */
    public final void initMediaParam() {
        this.scene = this.editor.getCurrentScene();
        Object tag = this.scene.firstMediaObject().getTag();
        if (tag instanceof VideoOb) {
            VideoOb ob = (VideoOb) tag;
            this.mediaParam = ob.getMediaParamImp();
            if (this.mediaParam != null && this.scene.firstMediaObject().getFilterObject() != null) {
                // Keep a copy so a cancel can restore the previous filter
                if (!this.mediaParamSaved) {
                    this.savedMediaParam = this.mediaParam.clone();
                    this.savedFilterObject = this.scene.firstMediaObject().getFilterObject().copy();
                }
            } else {
                ob.setMediaParamImp(this.mediaParam = new IMediaParamImp());
                this.savedMediaParam = null;
                this.savedFilterObject = null;
            }
        } else {
            this.mediaParam = new IMediaParamImp();
            this.savedMediaParam = null;
            this.savedFilterObject = null;
            VideoOb ob = new VideoOb(this.scene.firstMediaObject());
            ob.setMediaParamImp(this.mediaParam);
            this.scene.firstMediaObject().setTag(ob);
        }
        this.mediaParamSaved = true;

    }

    /**
     * The same tag setup as initMediaParam, for the type-5 media and without a snapshot; it reuses
     * an existing mediaParam if one is present.
     */
    public final void prepareMediaParam() {
        if (this.media == null) {
            return;
        }
        Object tag = this.media.getTag();
        if (tag instanceof VideoOb) {
            VideoOb ob = (VideoOb) tag;
            this.mediaParam = ob.getMediaParamImp();
            if (this.mediaParam == null) {
                ob.setMediaParamImp(this.mediaParam = new IMediaParamImp());
            }
        } else {
            this.mediaParam = new IMediaParamImp();
            VideoOb ob = new VideoOb(this.media);
            ob.setMediaParamImp(this.mediaParam);
            this.media.setTag(ob);
        }

    }

    /**
     * Clears both category lists, wires tab clicks to selectPage and links the indicator to the
     * pager's scrolling.
     */
    public final void initView() {
        this.magicIndicator = (MagicIndicator) this.$(R.id.tabTopView);
        this.vp = (RtlViewPager) this.$(R.id.viewpager);
        this.sortApis.clear();
        this.sortApiList.clear();
        CommonNavigator commonNavigator = new CommonNavigator(this.getContext());
        commonNavigator.setAdapter(this.tabAdapter = new BadgeTabAdapter((position) -> {
            this.selectPage(position);
        }));
        this.magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(this.magicIndicator, this.vp);
    }

    /**
     * After a 200 ms delay, requestFilters asks for categories only if the panel is still visible.
     * If it was hidden, onHiddenChanged requests them when the panel is shown, because pageAdapter
     * is still null.
     */
    public final void loadDataDelayed() {
        this.showPageLoading();
        this.setEmptyViewShow(false);
        TaskRunner.delay(200L).then((runnable) -> {
            return this.requestFilters(runnable);
        });
    }

    private Object requestFilters(TaskRunner jobTask) throws Exception {
        if (!this.isHidden()) {
            this.getSupportPresenter().loadFilterCategories();
        }
        return null;
    }

    /**
     * Confirm goes to confirmSelection and cancel goes to onBackPressed, so the buttons act like
     * isEnabled and the back key.
     */
    public final void bindButtons() {
        this.$(R.id.ivSure).setVisibility(View.VISIBLE);
        this.$(R.id.ivSure).setOnClickListener((view) -> {
            this.onConfirmClick(view);
        });
        this.$(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterFragment.this.onBackPressed();
            }
        });
    }

    /**
     * Commits the selection. It reports usage, pauses, and moves the clip state to startTime when
     * an item was tapped in this session, then hides the panel. Only selectedFilter is cleared
     * here; resetState clears the rest when the panel is hidden.
     */
    public final void confirmSelection() {
        // Report usage only when a new filter was picked or the filter was replaced
        if (this.selectedFilter != null && this.originalFilter == null || this.originalFilter != null && this.selectedFilter != null && this.originalFilter.getId() != this.selectedFilter.getId()) {
            AgentEvent.report("filter_use", true);
            if (this.pageAdapter != null) {
                // Reads the chosen item from the current page at lookupIndex; the cast assumes the
                // pages hold WebFilterInfo values.
                Object value = this.pageAdapter.getFragmentValue(this.currentPage, this.lookupIndex, true);
                if (value != null) {
                    IApiInfo apiInfo = (WebFilterInfo) value;
                    MaterialUseEvent.onEvent("filter_use", apiInfo.getSortId(), apiInfo.getContentId());
                }
            }
        }

        this.editor.onVideoPause();
        if (this.startTime != -1) {
            this.editor.setClipState(this.startTime, false);
        }

        this.editor.setVisibleState(false, false);
        this.selectedFilter = null;
    }

    private void onConfirmClick(View view) {
        this.confirmSelection();
    }

    public final void resetState() {
        // lookupIndex goes back to -1 and restored to false, so the next showing syncs the pager
        // again.
        this.selectedId = null;
        this.selectedLookupId = null;
        this.lookupIndex = -1;
        this.restored = false;
        this.startTime = -1;
        this.originalFilter = null;
        this.selectedFilter = null;
    }

    // Selects the page and item that match the filter currently applied
    public final void restoreSelection() {
        if (this.restored) {
            return;
        }

        // Type 5 always takes the first block. Type 1 takes it only when there is no
        // selectedFilter; with one, it uses the selectedFilter branch, like type 7. Type 7 without
        // a selectedFilter falls through to selecting nothing.
        if (this.getEditType() != 7 && (this.selectedFilter == null || this.getEditType() != 1)) {
            if (this.getEditType() == 1) {
                this.initMediaParam();
                int index;
                // A tag of "0" or empty means the clip has no filter.
                if (!"0".equals(this.mediaParam.getTag()) && !TextUtils.isEmpty(this.mediaParam.getTag())) {
                    index = this.pageAdapter.findFragmentIndex(this.mediaParam.getTag(), this.mediaParam.getOffset());
                    // -1 means the category is not among the loaded pages. The method returns
                    // without setting restored, so the setItems callback tries again once the page
                    // items arrive.
                    if (index == -1) {
                        return;
                    }

                    this.selectedId = this.mediaParam.getTag();
                    this.selectedLookupId = this.selectedId;
                    this.lookupIndex = this.mediaParam.getOffset();
                    if (this.vp.getCurrentItem() != index) {
                        this.vp.setCurrentItem(index, true);
                    }

                    // This type-1 branch never sets restored, so every later setItems callback
                    // syncs it again.
                    this.currentPage = index;
                } else {
                    this.pageAdapter.findFragmentIndex(this.selectedId, -1);
                    this.vp.setCurrentItem(0);
                    this.selectNone();
                }
            } else if (this.getEditType() == 5) {
                // A null mediaParam means setMedia has not prepared a type-5 target yet.
                if (this.mediaParam == null) {
                    return;
                }

                int index;
                if (!"0".equals(this.mediaParam.getTag())) {
                    index = this.pageAdapter.findFragmentIndex(this.mediaParam.getTag(), this.mediaParam.getOffset());
                    if (this.vp.getCurrentItem() != index) {
                        this.vp.setCurrentItem(index, true);
                    }

                    this.pageAdapter.switchPage(this.currentPage, index);
                    this.restored = true;
                } else {
                    this.restored = true;
                    this.pageAdapter.findFragmentIndex(this.selectedId, -1);
                    this.vp.setCurrentItem(0);
                }
            }
        } else if (this.selectedFilter != null) {
            int index;
            // applyFilter stores "0" as the lookup id when the clip's filter was cleared.
            if ("0".equals(this.selectedFilter.getLookupID())) {
                this.restored = true;
                this.pageAdapter.findFragmentIndex(this.selectedId, -1);
                this.vp.setCurrentItem(0);
            } else {
                index = this.pageAdapter.findFragmentIndex(this.selectedFilter.getLookupID(), this.selectedFilter.getLookupIndex());
                UiLogger.logLink("restoreSelect index " + index);
                if (index == -1) {
                    return;
                }

                this.restored = true;
                this.selectedId = this.selectedFilter.getLookupID();
                this.selectedLookupId = this.selectedId;
                this.lookupIndex = this.selectedFilter.getLookupIndex();
                if (this.vp.getCurrentItem() != index) {
                    this.vp.setCurrentItem(index, true);
                }

                this.currentPage = index;
            }
        } else {
            // A type-7 panel with no clip filter marks nothing.
            this.restored = true;
            this.selectNone();
        }
    }

    private void selectPage(int position) {
        // Kept before setCurrentItem, whose onPageSelected already moves currentPage.
        int oldPage = this.currentPage;
        if (this.vp.getCurrentItem() != position) {
            this.vp.setCurrentItem(position, true);
        }

        if (this.pageAdapter != null) {
            // switchPage receives the previous page.
            this.pageAdapter.switchPage(oldPage, position);
            // The new page gets position 0 through the adapter after the switch.
            this.pageAdapter.setFragmentPosition(position, 0, true);
        }

        this.currentPage = position;
    }

    public final void selectNone() {
        // switchPage and setFragmentLevel run only once categories have loaded.
        if (this.sortApis != null && this.sortApis.size() > 0) {
            this.pageAdapter.switchPage(this.currentPage, -1);
            this.pageAdapter.setFragmentLevel(0, 0);
        }

    }

    /**
     * Receives the clip's current filter before editing. The clone becomes the baseline that
     * onBackPressed and confirmSelection compare against. In template trim, a null filter clears
     * mediaParam so that restoreSelection rebuilds it through initMediaParam, and then the whole
     * selection state is reset.
     */
    public void setFilterInfo(FilterInfo filterInfo) {
        this.restored = false;
        this.selectedFilter = filterInfo;
        if (this.selectedFilter != null) {
            this.originalFilter = this.selectedFilter.clone();
        } else {
            this.originalFilter = null;
        }

        if (this.isInTemplateTrim() && filterInfo == null) {
            this.restored = false;
            this.mediaParam = null;
            if (this.pageAdapter != null) {
                this.restoreSelection();
            }
            this.resetState();
        }

    }

    /**
     * A null media object is ignored; otherwise the editor's video redraws its filter.
     */
    public final void updateEditorVideo(MediaObject media) {
        if (media == null) {
            return;
        }

        this.editor.getEditorVideo().updateFilter(media);
    }

    @Override
    public void switchScene() {
        super.switchScene();
        this.scene = null;
        this.mediaParamSaved = false;
        if (this.editor != null) {
            this.initMediaParam();
        }

    }

    /**
     * Sets the type-5 target and makes sure it carries a mediaParam.
     */
    public void setMedia(MediaObject media) {
        this.media = media;
        this.prepareMediaParam();
    }

    /**
     * Opens the intensity slider over this panel. The offset is the panel height plus the gap
     * between the bottom of ll_root and the bottom of the window. The starting value comes from
     * the clip filter, then the scene's filter for type 1, then the media's filter for type 5. The
     * listener writes changes back to the same target for each edit type.
     */
    public void showStrengthDialog() {
        BaseActivity activity = this.getSafeActivity();
        if (activity == null) {
            return;
        }

        this.strengthDialog = SeekBarDialog.newInstance(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        int bottom = decorView.getHeight() - activity.findViewById(R.id.ll_root).getBottom();
        this.strengthDialog.show(this.mRoot.getHeight() + bottom);
        this.pageAdapter.findFragmentIndex(this.selectedId, this.lookupIndex);
        // Used as the starting value when none of the branches below find a filter.
        int progress = this.strengthDialog.getMax();
        if (this.selectedFilter != null) {
            // The intensity ranges from 0 to 1 and is scaled to the seek bar. For example, with a
            // max of 100, 0.65 gives 65. With no filter object, the bar starts full.
            progress = (int) ((float) this.strengthDialog.getMax() * this.selectedFilter.getFilterObject().getIntensity());
        } else if (this.getEditType() == 1 && this.scene != null && this.scene.firstMediaObject().getFilterObject() != null) {
            progress = (int) ((float) this.strengthDialog.getMax() * this.scene.firstMediaObject().getFilterObject().getIntensity());
        } else if (this.getEditType() == 5 && this.media != null && this.media.getFilterObject() != null) {
            progress = (int) ((float) this.strengthDialog.getMax() * this.media.getFilterObject().getIntensity());
        }

        this.strengthDialog.init(progress, this.getString(R.string.text_txt_strength));
        this.strengthDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For type 1, initMediaParam fills in the scene if it is missing. The intensity is
                // progress / max; for example, 30 of 100 gives 0.3. The video is refreshed even
                // when there is no filter object to change.
                if (FilterFragment.this.getEditType() == 1) {
                    if (FilterFragment.this.scene == null) {
                        FilterFragment.this.initMediaParam();
                    }

                    if (FilterFragment.this.scene.firstMediaObject().getFilterObject() != null) {
                        FilterFragment.this.scene.firstMediaObject().getFilterObject().setIntensity(progress * 1.0F / (float) seekBar.getMax());
                    }

                    FilterFragment.this.editor.getEditorVideo().updateFilter(FilterFragment.this.scene.firstMediaObject());
                } else if (FilterFragment.this.getEditType() == 7) {
                    if (FilterFragment.this.selectedFilter != null) {
                        FilterObject filterObject = FilterFragment.this.selectedFilter.getFilterObject();
                        float strength = filterObject.getIntensity();
                        // Only refresh while dragging when the change is noticeable
                        if (Math.abs(strength - progress * 1.0F / (float) seekBar.getMax()) > 0.1D) {
                            filterObject.setIntensity(progress * 1.0F / (float) seekBar.getMax());
                            FilterFragment.this.editor.getEditorVideo().updateFilterObject(filterObject);
                        }
                    }
                } else if (FilterFragment.this.getEditType() == 5) {
                    if (FilterFragment.this.media == null) {
                        return;
                    }

                    if (FilterFragment.this.media.getFilterObject() != null) {
                        FilterFragment.this.media.getFilterObject().setIntensity(progress * 1.0F / (float) seekBar.getMax());
                    }

                    FilterFragment.this.editor.getEditorVideo().updateFilter(FilterFragment.this.media);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Shares filterApplying with applyFilter, so one showing records at most one undo
                // step, labelled with the edit type. Type 7 records one only when a clip is
                // selected.
                if (!FilterFragment.this.filterApplying) {
                    FilterFragment.this.filterApplying = true;
                    if (!FilterFragment.this.isInTemplateTrim()) {
                        if (FilterFragment.this.getEditType() == 1) {
                            FilterFragment.this.editor.getTimeline().recordStep(FilterFragment.this.getString(R.string.prompt_adjust_filter), 1);
                        } else if (FilterFragment.this.getEditType() == 5) {
                            FilterFragment.this.editor.getTimeline().recordStep(FilterFragment.this.getString(R.string.prompt_adjust_filter), 5);
                        } else if (FilterFragment.this.getEditType() == 7 && FilterFragment.this.selectedFilter != null) {
                            FilterFragment.this.editor.getTimeline().recordStep(FilterFragment.this.getString(R.string.prompt_adjust_filter), 7);
                        }
                    }
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Type 7 writes the final value here because dragging skips small changes.
                // Example: at intensity 0.5, a drag to 55/100 differs by 0.05, which is not above
                // 0.1, so only the stop writes 0.55.
                if (FilterFragment.this.getEditType() == 7) {
                    if (FilterFragment.this.selectedFilter != null) {
                        FilterObject filterObject = FilterFragment.this.selectedFilter.getFilterObject();
                        filterObject.setIntensity(seekBar.getProgress() * 1.0F / (float) seekBar.getMax());
                        FilterFragment.this.editor.getEditorVideo().updateFilterObject(filterObject);
                    }
                }
            }

            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return null;
            }
        });
        this.strengthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After the dialog closes, the selected item is marked again in its page.
                FilterFragment.this.pageAdapter.findFragmentIndex(FilterFragment.this.selectedId, FilterFragment.this.lookupIndex);
            }
        });
    }

    /**
     * Creates the page adapter once, with callbacks from the category pages, then binds it to the
     * pager every time categories load. Every page is kept offscreen. currentPage restarts at 0
     * and the selection is restored at the end.
     */
    public final void initPageAdapter() {
        if (this.pageAdapter == null) {
            this.pageAdapter = new FilterPageAdapter(this.getChildFragmentManager(), this.sortApiList, this.dataUrl, null, 0, new TimelineCallbackImpl() {
                @Override
                public boolean isSelected(int position) {
                    // Reports a selection as active only while the strength dialog is open.
                    return FilterFragment.this.strengthDialog != null && FilterFragment.this.strengthDialog.isShowing();
                }

                private void selectSortItem(ISortApi api, int position) {
                    // Skipped when the host has stopped running, because the call is posted.
                    if (!FilterFragment.this.isRunning) {
                        return;
                    }

                    FilterFragment.this.pageAdapter.findFragmentIndex(api.getId(), position);
                }

                @Override
                public Scene getScene() {
                    return null;
                }

                @Override
                public void setItems(int position, ArrayList arrayList) {
                    // Restores the selection once a page's items arrive, which is when
                    // restoreSelection can find the category.
                    FilterFragment.this.restoreSelection();
                }

                @Override
                public boolean isRunning() {
                    return FilterFragment.this.isRunning;
                }

                @Override
                public void onItemRemoved(int position) {
                    UiLogger.logLink("onSelectSortPager:" + position);
                    // Moves the pager to the reported page unless it is already there.
                    if (FilterFragment.this.vp.getCurrentItem() == position) {
                        return;
                    }

                    FilterFragment.this.vp.setCurrentItem(position);
                }

                @Override
                public void onItemUpdated(int position, Object net, String id) {
                    super.onItemUpdated(position, net, id);
                    // Chooses the clip start: the original clip's start if there is one, otherwise
                    // the start already chosen, otherwise the editor's current position. Example:
                    // no original, startTime -1, position 4200 gives 4200, and later taps keep
                    // 4200.
                    int startTime = FilterFragment.this.originalFilter == null ? (FilterFragment.this.startTime == -1 ? FilterFragment.this.editor.getCurrentPosition() : FilterFragment.this.startTime) : FilterFragment.this.originalFilter.getStartTime();
                    FilterFragment.this.startTime = startTime;
                }

                @Override
                public void onItemSorted(int position, Object value, ISortApi api, boolean isAutoSelect) {
                    if (FilterFragment.this.isRunning && !FilterFragment.this.isHidden()) {
                        if (value == null) {
                            return;
                        }

                        WebFilterInfo webFilterInfo = (WebFilterInfo) value;
                        // Paid filters need the pay page when the user is not a member
                        if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && webFilterInfo.getPayStatus() == 2) {
                            // When the check fails, the editor receives setSpeed(7) and nothing is
                            // applied.
                            FilterFragment.this.editor.setSpeed(7);
                            return;
                        }

                        // The item at position 0 with a nonzero resource id takes the else branch
                        // and clears the filter; any other item is applied.
                        if (position != 0 || !FilterFragment.this.hasResource(value)) {
                            // If the tap happened while currentPage was 0, the "none" page,
                            // currentPage is moved to 1 before the item is read.
                            if (FilterFragment.this.currentPage == 0) {
                                FilterFragment.this.currentPage = 1;
                            }

                            int startTime = FilterFragment.this.originalFilter == null ? (FilterFragment.this.startTime == -1 ? FilterFragment.this.editor.getCurrentPosition() : FilterFragment.this.startTime) : FilterFragment.this.originalFilter.getStartTime();
                            FilterFragment.this.startTime = startTime;
                            // If the start time is not valid for the editor, the item is unmarked
                            // and nothing is applied.
                            if (!FilterFragment.this.editor.isIndexValid(FilterFragment.this.startTime)) {
                                FilterFragment.this.pageAdapter.findFragmentIndex(api.getId(), -1);
                                return;
                            }

                            // Switching to another category first unmarks the item in the previous
                            // one.
                            if (!api.getId().equals(FilterFragment.this.selectedId)) {
                                UiLogger.logLink("FilterPageAdapter setPositionForItemId");
                                FilterFragment.this.pageAdapter.findFragmentIndex(FilterFragment.this.selectedId, -1);
                            }

                            // Tapping the selected item again opens the strength dialog
                            if (api.getId().equals(FilterFragment.this.selectedId) && FilterFragment.this.lookupIndex == position) {
                                FilterFragment.this.showStrengthDialog();
                                return;
                            }

                            FilterFragment.this.selectedId = api.getId();
                            FilterFragment.this.selectedLookupId = FilterFragment.this.selectedId;
                            FilterFragment.this.lookupIndex = position;
                            // The item is read again from the adapter by page and position, not
                            // taken from the callback value.
                            value = FilterFragment.this.pageAdapter.getFragmentValue(FilterFragment.this.currentPage, FilterFragment.this.lookupIndex, true);
                            WebFilterInfo info = (WebFilterInfo) value;
                            FilterFragment.this.applyWebFilter(info);

                            // In template trim, the item is marked again in a posted call, after
                            // the apply has run.
                            if (FilterFragment.this.isInTemplateTrim()) {
                                FilterFragment.this.vp.postDelayed(() -> {
                                    this.selectSortItem(api, position);
                                }, 0L);
                            }
                        } else {
                            FilterFragment.this.applySortApi(position, api);
                        }
                    }
                }
            });
        }

        this.vp.requestFocus();
        this.currentPage = 0;
        this.vp.setAdapter(this.pageAdapter);
        this.vp.setCurrentItem(this.currentPage, false);
        // Uses one page per category, so every category page stays alive.
        this.vp.setOffscreenPageLimit(this.sortApiList.size());
        // onPageSelected keeps currentPage and the tab highlight in step with swipes, and calls
        // the adapter for the pages on either side.
        this.vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                FilterFragment.this.currentPage = position;
                FilterFragment.this.tabAdapter.selectById(FilterFragment.this.sortApiList.get(position).getId());
                FilterFragment.this.pageAdapter.refreshFragment(position - 1);
                FilterFragment.this.pageAdapter.selectFragment(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.restoreSelection();
    }

    /**
     * Clears the filter after a tap on the clearing item. It moves the item mark, removes the
     * original clip from the timeline and the video, then resets whichever target was set. With a
     * snapshot, the target's tag returns to "0" and offset to -1; otherwise the step is recorded
     * and selectedFilter's object is removed. When an original exists, selectedId is taken from
     * it, so the second block always runs.
     */
    public final void applySortApi(int position, ISortApi api) {
        if (this.pageAdapter != null) {
            this.pageAdapter.findFragmentIndex(this.selectedId, -1);
            this.pageAdapter.findFragmentIndex(api.getId(), position);
        }

        if (this.originalFilter != null) {
            this.selectedId = this.originalFilter.getLookupID();
            this.selectedLookupId = this.selectedId;
            this.lookupIndex = this.originalFilter.getLookupIndex();
            if (!this.isInTemplateTrim()) {
                this.editor.getTimeline().removeFilterByLookupId(this.selectedId, true);
                this.editor.onClipCut();
            }

            this.editor.getEditorVideo().removeFilter(this.originalFilter.getFilterObject());
        }

        if (this.selectedId != null) {
            if (this.savedMediaParam != null) {
                this.mediaParam.setOffset(-1);
                this.mediaParam.setTag("0");
                if (this.getEditType() == 1) {
                    this.editor.getEditorVideo().linkMediaFilter(this.scene.firstMediaObject());
                } else if (this.getEditType() == 5) {
                    this.editor.getEditorVideo().linkMediaFilter(this.media);
                }
            } else {
                if (!this.isInTemplateTrim()) {
                    this.editor.getTimeline().showStep(this.getString(R.string.index_txt_filter), this.getEditType(), true);
                    this.editor.getTimeline().refreshTimeline();
                    this.editor.onClipCut();
                }

                if (this.editor != null && this.editor.getEditorVideo() != null && this.selectedFilter != null && this.selectedFilter.getFilterObject() != null) {
                    this.editor.getEditorVideo().removeFilter(this.selectedFilter.getFilterObject());
                }
            }
        }

        this.selectedFilter = null;
        this.selectedId = null;
        this.selectedLookupId = null;
        this.lookupIndex = -1;
    }

    /**
     * Marks the selected category's tab. An item whose file is on disk is applied at once. Without
     * a network connection a toast is shown. Otherwise the page is asked to fetch the item, and
     * nothing is applied yet.
     */
    public final void applyWebFilter(WebFilterInfo webFilterInfo) {
        if (webFilterInfo == null) {
            return;
        }
        this.tabAdapter.selectById(selectedId);

        if (FileCheckUtils.isValidPath(webFilterInfo.getLocalPath())) {
            applyFilter(webFilterInfo);
        } else if (!DeviceUtil.isNetworkConnected(getContext())) {
            onToast(getString(R.string.index_txt_tips18));
        } else {
            // Not downloaded yet: let the page fetch the item
            pageAdapter.selectFragmentItem(currentPage, lookupIndex);
        }
    }

    /**
     * Builds a FilterObject from the item's local file at full intensity, or with a null path for
     * no filter, and writes it to the target chosen by getEditType. The first change in a showing
     * also records an undo step. A FilterObject with a null name is what marks the cleared state
     * below.
     */
    public void applyFilter(WebFilterInfo webFilterInfo) {
        if (this.getSafeActivity() == null || this.getSafeActivity().isDestroyed()) {
            return;
        }

        if (webFilterInfo != null && !this.isInTemplateTrim()) {
            this.editor.onVideoPause();
            this.editor.setClipState(this.startTime, false);
        }

        if (!this.filterApplying) {
            this.filterApplying = true;
            if (!this.isInTemplateTrim()) {
                if (this.getEditType() == 1) {
                    this.editor.getTimeline().recordStep(this.getString(R.string.index_txt_filter), 1);
                } else if (this.getEditType() == 5) {
                    this.editor.getTimeline().recordStep(this.getString(R.string.index_txt_filter), 5);
                } else if (this.getEditType() == 7 && this.originalFilter != null) {
                    this.editor.getTimeline().recordStep(this.getString(R.string.index_txt_adjustment), 7);
                }
            }
        }

        FilterObject filterObject;
        if (webFilterInfo != null) {
            filterObject = new FilterObject(webFilterInfo.getLocalPath());
            int strength = this.maxStrength;
            filterObject.setIntensity(strength * 1.0F / (float) this.maxStrength);
        } else {
            filterObject = new FilterObject((String) null);
        }

        // Type 1 stores the selection in mediaParam, tag plus offset, and sets the filter on the
        // scene's first media object; restoreSelection reads the same fields back later.
        if (this.getEditType() == 1) {
            if (this.scene == null) {
                this.initMediaParam();
            }

            if (filterObject.getName() != null) {
                this.mediaParam.setOffset(this.lookupIndex);
                this.mediaParam.setTag(this.selectedLookupId);
            } else {
                this.mediaParam.setOffset(-1);
                this.mediaParam.setTag("0");
            }

            try {
                if (!this.isInTemplateTrim()) {
                    // The enabled flag of mediaParam carries the paid status, and updateActionButton reads
                    // it back through isEnabled.
                    this.mediaParam.setEnabled(webFilterInfo != null && webFilterInfo.getPayStatus() == 2);
                    // currentPage indexes sortApis, which has the "none" entry first, so page 0
                    // maps to it. No category name is stored when the tag is "0".
                    ISortApi originItem = this.sortApis.get(this.currentPage);
                    this.mediaParam.setPath(originItem != null && !"0".equals(this.mediaParam.getTag()) ? originItem.getName() : null);
                    this.editor.updateActionButton(7, this.mediaParam.isEnabled());
                    this.editor.getEditorVideo().linkMediaFilter(this.scene.firstMediaObject());
                    this.scene.firstMediaObject().setFilterObject(filterObject);
                    this.updateEditorVideo(this.scene.firstMediaObject());
                    this.editor.onRefresh();
                } else {
                    this.editor.updateActionButton(7, webFilterInfo != null && webFilterInfo.getPayStatus() == 2);
                    this.editor.getEditorVideo().linkMediaFilter(this.scene.firstMediaObject());
                    this.scene.firstMediaObject().setFilterObject(filterObject);
                    this.updateEditorVideo(this.scene.firstMediaObject());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.getEditType() == 7) {
            if (this.selectedFilter == null) {
                // New filter clip of 3 seconds, clamped to the end of the timeline
                this.selectedFilter = new FilterInfo(filterObject, this.lookupIndex, this.selectedLookupId, webFilterInfo != null ? webFilterInfo.getName() : null, webFilterInfo != null && webFilterInfo.getPayStatus() == 2);
                this.selectedFilter.setMode(7);
                // Example: startTime 4200, duration 10000, ending 1000 gives the end min(7200,
                // 9000) = 7200. A start of 8000 would end at 9000.
                this.selectedFilter.setLineTime(this.startTime, Math.min(this.startTime + 3000, this.editor.getDuration() - this.editor.getTimeline().getEndingDuration()));
                this.editor.getTimeline().addFilter(this.selectedFilter);
            } else {
                // The old filter object is taken off the video before the clip is given the new
                // one. Level and times are reset only for a clip created in this session.
                this.editor.getEditorVideo().removeFilter(this.selectedFilter.getFilterObject());
                this.selectedFilter.setLookupConfig(filterObject);
                this.selectedFilter.setName(webFilterInfo != null ? webFilterInfo.getName() : null);
                this.selectedFilter.setNeedPay(webFilterInfo != null && webFilterInfo.getPayStatus() == 2);
                if (this.originalFilter == null) {
                    this.selectedFilter.setLevel(0);
                    this.selectedFilter.setLineTime(this.startTime, Math.min(this.startTime + 3000, this.editor.getDuration() - this.editor.getTimeline().getEndingDuration()));
                }

                this.editor.getTimeline().notifyFilterChanged(this.selectedFilter);
            }

            // The clip records which category item it came from, or "0" and -1 when cleared, so
            // restoreSelection can find it again.
            if (filterObject.getName() != null) {
                this.selectedFilter.setLookupID(this.selectedLookupId);
                this.selectedFilter.setLookupIndex(this.lookupIndex);
            } else {
                this.selectedFilter.setLookupID("0");
                this.selectedFilter.setLookupIndex(-1);
            }

            // The action button follows the clip's paid flag.
            this.editor.updateActionButton(7, this.selectedFilter.isNeedPay());
            this.editor.getEditorVideo().updateFilterObject(filterObject);
        } else if (this.getEditType() == 5) {
            // Type 5 does nothing until setMedia has given a target, then stores the selection in
            // mediaParam and refreshes that media.
            if (this.media == null) {
                return;
            }

            if (filterObject.getName() != null) {
                this.mediaParam.setOffset(this.lookupIndex);
                this.mediaParam.setTag(this.selectedLookupId);
            } else {
                this.mediaParam.setOffset(-1);
                this.mediaParam.setTag("0");
            }

            this.editor.getEditorVideo().linkMediaFilter(this.media);
            this.media.setFilterObject(filterObject);
            this.editor.getEditorVideo().updateFilter(this.media);
        }

    }

    /**
     * Rebuilds both category lists with the "none" entry first. An empty or null list adds no
     * "none" entry either, so the empty view is shown. The page adapter is still bound either way.
     * Nothing runs once the activity is gone.
     */
    @Override
    public void onSortListLoaded(List<? extends ISortApi> list) {
        if (this.getSafeActivity() != null && !this.getSafeActivity().isDestroyed()) {
            this.hidePageLoading();
            this.sortApis.clear();
            this.sortApiList.clear();
            if (list != null && list.size() > 0) {
                // Leading "none" category
                ISortApi noneApi = new ISortApi("0", this.getString(R.string.text_txt_none), 0);
                this.sortApis.add(noneApi);
                this.sortApiList.add(noneApi);
                this.sortApis.addAll(list);
                this.tabAdapter.selectById(this.selectedLookupId);
                this.sortApiList.addAll(list);
            }

            this.tabAdapter.setItems(this.sortApis);
            this.initPageAdapter();
            if (this.sortApis.isEmpty()) {
                this.showEmptyView();
            } else {
                this.$(R.id.ivSure).setVisibility(View.VISIBLE);
                this.$(R.id.ivCancel).setVisibility(View.VISIBLE);
                this.setEmptyViewShow(false);
            }

        }
    }

    @Override
    public void onFilterListLoaded(List<? extends WebFilterInfo> list, boolean isCache) {
    }

    @Override
    public void onError(int code) {
        // Errors after the activity is gone are ignored.
        if (this.getSafeActivity() == null || this.getSafeActivity().isDestroyed()) {
            return;
        }

        DialogToastUtils.dismissProgress();
        this.hidePageLoading();
        // Without any categories the network view replaces the panel; otherwise the loaded pages
        // stay and only an error message is shown.
        if (this.sortApis.isEmpty()) {
            this.showNetworkView();
        } else {
            MessageUtils.showError(code);
        }
    }

    @Override
    public void showEmptyView() {
        // Confirm and cancel are hidden while there is no data to act on; onSortListLoaded shows
        // them again.
        super.showEmptyView();
        this.$(R.id.ivSure).setVisibility(View.GONE);
        this.$(R.id.ivCancel).setVisibility(View.GONE);
    }

    /**
     * Like the empty view, this hides confirm and cancel until categories load.
     */
    @Override
    public void showNetworkView() {
        super.showNetworkView();
        this.$(R.id.ivSure).setVisibility(View.GONE);
        this.$(R.id.ivCancel).setVisibility(View.GONE);
    }

    @Override
    public WebFilterContract bindPresenter() {
        // The presenter reports back through onSortListLoaded and onError on this view.
        return new WebFilterPresenter(this);
    }

    // Null values and items with a resource id count as having a resource
    public final boolean hasResource(Object value) {
        if (value == null) {
            return true;
        } else {
            // The value is assumed to be a WebFilterInfo; onItemSorted makes the same cast.
            WebFilterInfo info = (WebFilterInfo) value;
            return info.getResId() != 0;
        }
    }
}
