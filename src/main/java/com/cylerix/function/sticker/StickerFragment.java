/*
 * Runs the sticker panel of a video editor: it loads sticker categories through a presenter, shows
 * them as tabs over a paging view and a separately shown GIF panel, and lets the user place the
 * chosen sticker on the preview through a draggable StickerCropView overlay. Selections from the
 * page adapter, the GIF panel and download broadcasts all end in applyModeToSticker, which creates
 * or updates editingInfo and the overlay. On confirm, checkAndPrepare and saveSticker copy the
 * overlay geometry back into editingInfo, export it into the editor's VirtualVideo and add it to
 * the timeline. sourceInfo keeps a copy of a sticker being replaced so that cancel can restore it,
 * and hasInitialInfo decides whether time ranges are recomputed. The host context must implement
 * EditorView, and setFragmentManager must be called before the GIF panel can appear.
 */
package com.cylerix.function.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.edit.EditActivity;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.cylerix.function.sticker.adapter.StickerPageAdapter;
import com.cylerix.model.ISortApi;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.StickerMode;
import com.cylerix.view.StickerCropView;

import app.sort.ui.SortTabAdapter2;
import app.player.callback.TimelineCallback;
import app.player.callback.TimelineCallbackImpl;
import app.ads.AdManager;
import app.payment.PayCheck;
import app.permission.AnimatorUtils;
import app.permission.MessageUtils;
import app.export.StickerExporter;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.editor.host.Toggleable;
import app.sticker.view.SortStickerView;
import app.sticker.presenter.StickerStorePresenter;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.sticker.StickerManager;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import task.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Also serves as its own Runnable: setupData posts it with a 1500 ms delay, so the loading
 * placeholder only appears if showSortList or showError has not removed the callback by then.
 */
public class StickerFragment extends BaseFragment<SortStickerView> implements PositionListener, SortStickerView.SortStickerCallback, Runnable, Toggleable {
    /**
     * Starts as the object's default string and is replaced by a fixed name in onCreateView; it is
     * only used as the log tag.
     */
    public String tag = toString();
    /**
     * Set in onAttach. Most methods dereference it without a null check, so they require the
     * fragment to be attached.
     */
    public EditorView editor;
    public FragmentManager fragmentManager;
    public RtlViewPager viewPager;
    public StickerPageAdapter pageAdapter;
    public MagicIndicator magicIndicator;
    public SortTabAdapter2 navigatorAdapter;
    public View emptyRedView;

    /**
     * Copy of the sticker handed to setSelectedSticker. Cancel and revert paths put it back into
     * editingInfo so the original sticker is saved again.
     */
    public StickerInfo sourceInfo;
    /**
     * Working sticker that placement mutates; null means no sticker is being placed.
     */
    public StickerInfo editingInfo;
    public StickerInfo pendingInfo; // editor未就绪时暂存的选中贴纸
    public boolean hasInitialInfo = false; // 标记是否有原始的StickerInfo（用于判断是替换操作还是新增操作）
    /**
     * Overlay added to the editor container while a sticker is being positioned; null at all other
     * times.
     */
    public StickerCropView cropView;
    public String currentId;
    /**
     * Category of the sticker being edited. It is cleared on hide and when applyCurrentInfo cannot
     * find the style, and an empty value lets setItems and onSortListLoaded apply editingInfo
     * automatically.
     */
    public String category;

    /**
     * Item position inside the current page; -1 means no item is selected.
     */
    public int styleIndex;
    /**
     * Current pager page. Because showSortList puts three fixed entries in front, 3 is the first
     * loaded category.
     */
    public int pageIndex = 0;
    /**
     * Loaded categories, with the three fixed entries inserted at the front whenever the loaded
     * list is non-empty.
     */
    public ArrayList<ISortApi> sortList = new ArrayList();
    /**
     * Timeline start for the next placed sticker; -1 means unset, and the selection callbacks then
     * fill it from the playhead.
     */
    public int startPosition = -1;
    public int storeRequestCode = 200;

    /**
     * Edit mode spans the sticker over the whole video, reports results through
     * editor.onDataChanged and skips analytics.
     */
    public boolean isEditMode = false;

    public boolean hasRange = false;
    /**
     * rangeStart and rangeEnd are used only when hasRange is set and both differ from -1; they
     * then override the default start and duration.
     */
    public int rangeStart = -1;
    public int rangeEnd = -1;
    public String stickerParam = null;
    /**
     * Added to startPosition to get the end of a new sticker, before clamping.
     */
    public int defaultDuration = 3000;
    /**
     * Set when the store returns RESULT_OK; it stops setItems from re-applying editingInfo over
     * the reloaded pages.
     */
    public boolean storeChanged = false;
    public StickerGifFragment gifFragment;

    /**
     * The argument bundle stays empty; all configuration arrives through the setters below.
     */
    public static StickerFragment newInstance() {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps two independent copies of the selection, one to edit and one to restore. The original
     * is taken out of the video now if the editor is available; otherwise it is parked in
     * pendingInfo, and applyModeToSticker removes it later. A null selection clears sourceInfo but
     * leaves startPosition untouched.
     */
    public void setSelectedSticker(StickerInfo selectInfo) {
        this.editingInfo = selectInfo != null ? selectInfo.toNew() : null;
        if (selectInfo != null) {
            if (editor != null) {
                this.editor.getEditorVideo().removeSticker(selectInfo.getLiteObject());
            } else {
                this.pendingInfo = selectInfo;
            }
            this.sourceInfo = selectInfo.toNew();
            this.startPosition = selectInfo.getStart();
        } else {
            this.sourceInfo = null;
        }

        this.hasInitialInfo= selectInfo != null;
    }


    /**
     * Fires only through the delayed post from setupData.
     */
    @Override
    public void run() {
        showPageLoading();
    }

    /**
     * Querying this commits the current edit through finishEditing and always reports true.
     */
    @Override
    public boolean isEnabled() {
        this.finishEditing();
        return true;
    }

    /**
     * The cast throws ClassCastException when the host does not implement EditorView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.editor = (EditorView) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unregisterAll();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.mRoot = inflater.inflate(R.layout.fragment_edit_sticker, container, false);
        if (!this.isEditMode) {
            AgentEvent.report("stickers");
        }

        this.tag = "StickerFragment";
        this.initView();
        this.setupData();
        this.bindClicks();
        return this.mRoot;
    }

    @Override
    public SortStickerView bindPresenter() {
        return new StickerStorePresenter(this);
    }

    /**
     * Registering as a position listener here is what drives onGetPosition; unregisterAll undoes
     * it.
     */
    public final void bindClicks() {
        this.$(R.id.ivCancel).setOnClickListener((v) -> {
            this.onCancelClick(v);
        });
        this.$(R.id.ivSure).setOnClickListener((v) -> {
            this.onSureClick(v);
        });
        this.editor.registerPositionListener(this);
        this.$(R.id.ivStore).setOnClickListener((v) -> {
            this.onStoreClick(v);
        });
    }

    /**
     * For a new sticker the range is computed here. Example: startPosition 1000 gives 1000 to
     * 4000; with duration 5000 and an ending of 2000 the end becomes min(4000, 3000) = 3000. A
     * range shorter than 100 shows a toast and returns false before anything is saved. A replaced
     * sticker keeps its range.
     */
    public final boolean checkAndPrepare() {
        if (this.editingInfo != null && !hasInitialInfo) {
            int left = this.startPosition;
            int right = left + this.defaultDuration;
            if (this.isEditMode) {
                right = this.editor.getDuration();
                left = 0;
            } else if (this.hasRange && this.rangeStart != -1 && this.rangeEnd != -1) {
                left = this.rangeStart;
                right = this.rangeEnd;
            } else if (this.editor.getTimeline() != null) {
                right = Math.min(right, this.editor.getDuration() - this.editor.getTimeline().getEndingDuration());
            }
            int delta = right - left;
            if (delta < 100) {
                String text = this.getString(R.string.index_txt_tips13, new Object[]{String.valueOf(0.1)});
                this.onToast(text);
                return false;
            }

            this.editingInfo.setTimelineRange(left, right);
        }

        // && binds tighter than ||, so usage is reported when a replacement changed the id, or
        // when a sticker was added with no source.
        if (this.sourceInfo != null && this.editingInfo != null && this.sourceInfo.id != this.editingInfo.id || this.sourceInfo == null && this.editingInfo != null) {
            if (!this.isEditMode) {
                AgentEvent.report("stickers_use", true);
            }
        }

        // Saving must come before onCancel2, because saveSticker still needs the overlay and
        // editingInfo.
        this.saveSticker();
        this.editor.onCancel2();
        if (this.startPosition != -1) {
            this.editor.setClipState(this.startPosition, false);
        }
        return true;
    }


    public final void initView() {
        this.$(R.id.ivSure).setVisibility(View.VISIBLE);
        viewPager = (RtlViewPager) this.$(R.id.viewpager);
        magicIndicator = (MagicIndicator) this.$(R.id.tabTopView);
        emptyRedView = this.$(R.id.ivRed);
        // The page listener must be attached before setupPager sets the adapter and the current
        // page, so the first selection is seen.
        viewPager.addOnPageChangeListener(createPageListener());
    }

    public final void setupData() {
        // Tab 1 is the GIF entry, which lives outside the pager. In edit mode page 1, or any given
        // range, opens the GIF panel directly.
        if ((this.isEditMode && this.pageIndex == 1) || this.hasRange) {
            showGifPanel();
        }
        this.registerDownloadReceiver();
        mRoot.postDelayed(this, 1500L);
        // The 200 ms delayed load is dropped if the fragment has been hidden in the meantime.
        TaskRunner.delay(200L).continueWith(this::loadStickers);
    }

    private Object loadStickers(TaskRunner task) throws Exception {
        if (this.isHidden()) {
            return null;
        }
        // Results come back through showSortList or showError.
        this.getSupportPresenter().showLoading(false, 1);
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the store copies the stored record time into the last-click key. Only
        // RESULT_OK (-1) marks the store as changed and reloads the categories.
        if (requestCode == this.storeRequestCode) {
            ConfigMng.getInstance().putInt2("key_sticker_store_last_click_time", ConfigMng.getInstance().getInt("key_sticker_store_new_record_time", 0));
            ConfigMng.getInstance().apply();
            if (resultCode == -1) {
                this.storeChanged = true;
                this.getSupportPresenter().showLoading(false, 1);
            }
        } else {
            if(requestCode == 619) {
                // Any other request code that reaches here is forwarded to the page fragment
                // currently shown.
                pageAdapter.getPrimaryFragment().onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    private void onCancelClick(View v) {
        this.editor.onCancel2();
        this.unregisterAll();
        // setSelectedSticker already removed the original from the video, so when editing was
        // cleared the source is put back and saved through checkAndPrepare. The range is kept when
        // hasInitialInfo is true.
        if (this.editingInfo == null && this.sourceInfo != null) {
            this.editingInfo = this.sourceInfo;
            this.checkAndPrepare();
        }
        this.onBackPressed();
    }

    private void onSureClick(View v) {
        this.finishEditing();
    }

    private void onStoreClick(View v) {
        // Opening the store hides the marker that showSortList shows when the presenter reports
        // pro content.
        this.emptyRedView.setVisibility(View.GONE);
        if (!this.isEditMode) {
            AgentEvent.report("stickers_store");
        }

        AdManager.showFragmentAd(this, 2, 5, this.storeRequestCode);
    }

    /**
     * Index 1 is the GIF tab, not a pager page: it seeks the editor and shows the GIF panel
     * instead of paging. All other indexes move the pager and record pageIndex.
     */
    private void selectTab(int index) {
        this.currentId = this.sortList.get(index).getId();
        if (index == 1) {
            editor.setProgress2(editor.getPosition(17));
            this.showGifPanel();
        } else {
            if (this.viewPager.getCurrentItem() != index) {
                this.viewPager.setCurrentItem(index, true);
            }
            this.pageIndex = index;
        }
    }

    /**
     * Page 1 can be swiped onto but is skipped. Coming from 0 it jumps on to 2, and coming from 3
     * it goes back to 0. The call to setCurrentItem fires this listener again for the new page, so
     * the current call returns early.
     */
    public final ViewPager.OnPageChangeListener createPageListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets the item selection on the page being left, which pageIndex still names at
                // this point.
                StickerFragment.this.pageAdapter.setFragmentString(pageIndex, StickerFragment.this.category, -1);
                if (position == 1) {
                    if (StickerFragment.this.pageIndex > position) {
                        position = 0;
                    } else if (StickerFragment.this.pageIndex < position) {
                        position = 2;
                    }

                    StickerFragment.this.viewPager.setCurrentItem(position);
                    StickerFragment.this.navigatorAdapter.updateTitles(StickerFragment.this.sortList, position);
                    if (position != 1) {
                        return;
                    }
                }

                // Entered directly for any page other than 1, or for page 1 when pageIndex already
                // equals 1.
                StickerFragment.this.pageIndex = position;
                if (StickerFragment.this.editingInfo != null) {
                    StickerFragment.this.pageAdapter.setFragmentLevel(StickerFragment.this.pageIndex, StickerFragment.this.editingInfo.getStyleId());
                } else {
                    StickerFragment.this.pageAdapter.setFragmentString(StickerFragment.this.pageIndex, StickerFragment.this.category, StickerFragment.this.styleIndex);
                }

                ISortApi sort = StickerFragment.this.sortList.get(position);
                StickerFragment.this.currentId = sort.getId();
                StickerFragment.this.navigatorAdapter.selectById(StickerFragment.this.currentId);
                // Page 2 reports usage outside edit mode; page 0 always has its item level reset
                // to -1.
                if (position == 2 && !StickerFragment.this.isEditMode) {
                    AgentEvent.report("stickers_use_page");
                } else if (position == 0) {
                    StickerFragment.this.pageAdapter.setFragmentLevel(StickerFragment.this.pageIndex, -1);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public void setCurrentPage(int index) {
        this.pageIndex = index;
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * The longs are narrowed to int, so values outside the int range wrap around.
     */
    public void setRangeAndParam(boolean hasRange, long rangeStart, long rangeEnd, String param) {
        this.hasRange = hasRange;
        this.rangeStart = (int) rangeStart;
        this.rangeEnd = (int) rangeEnd;
        this.stickerParam = param;
    }

    /**
     * Returns -1 whenever nothing is being edited, whatever startPosition holds.
     */
    public int getStartPosition() {
        return this.editingInfo == null ? -1 : this.startPosition;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPlayerCompletion() {
    }

    /**
     * Makes the overlay visible and refreshes its progress only while the playhead is inside the
     * sticker's range; this method never hides it. It always returns true.
     */
    @Override
    public boolean onGetPosition(int progress, boolean postion) {
        if (this.editingInfo != null && this.cropView != null) {
            if (this.editingInfo.getStart() <= (long) progress && this.editingInfo.getEnd() >= (long) progress) {
                this.cropView.refreshPlayProgress(progress);
                if (this.cropView.getVisibility() == View.INVISIBLE) {
                    this.cropView.setVisibility(View.VISIBLE);
                }
            }
        }
        return true;
    }

    /**
     * Showing re-registers both listeners, reloads categories if there are no tabs, re-applies
     * editingInfo and toggles the GIF panel. Hiding cancels the loading post, removes the overlay
     * and resets every per-session setting, so the caller must set them again before the next
     * show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.editor.registerPositionListener(this);
            // With precedence, this reads as "no adapter, or an adapter with zero tabs".
            if (this.navigatorAdapter != null && this.navigatorAdapter.getCount() == 0 || this.navigatorAdapter == null) {
                this.showPageLoading();
                this.getSupportPresenter().showLoading(false, 1);
            }
            if (this.pageAdapter != null) {
                this.applyCurrentInfo();
            }
            this.registerDownloadReceiver();
            if (this.isEditMode && this.pageIndex == 1 || this.hasRange) {
                this.showGifPanel();
            }else {
                hideGifPanel();
            }
            if (!this.isEditMode) {
                AgentEvent.report("stickers");
            }
        } else {
            this.mRoot.removeCallbacks(this);
            this.unregisterAll();
            this.category = null;
            this.startPosition = -1;
            if (this.cropView != null) {
                this.editor.getContainer().removeView(this.cropView);
            }
            this.cropView = null;
            // An edit-mode session left on the GIF page is moved to page 3, the first loaded
            // category.
            if (this.isEditMode && this.pageIndex == 1) {
                this.pageIndex = 3;
            }

            this.isEditMode = false;
            this.hasRange = false;
            this.rangeStart = -1;
            this.rangeEnd = -1;
            this.stickerParam = null;
            this.storeChanged = false;
        }
    }

    /**
     * bSelected is true when a source existed but editing was cleared; it is passed to
     * setVisibleState. A remaining overlay is reverted through handleCropView, which saves
     * sourceInfo back. The result is always -1.
     */
    @Override
    public int onBackPressed() {
        if (this.editor == null) {
            return -1;
        }else {
            boolean bSelected = false;
            if (this.sourceInfo != null && this.editingInfo == null) {
                bSelected = true;
            }

            if (this.cropView != null) {
                this.editor.getContainer().removeView(this.cropView);
                this.handleCropView(this.cropView, true);

                this.cropView = null;
                this.editingInfo = null;
            }

            if(this.editor != null) {
                this.editor.onVideoPause();
                this.editor.setVisibleState(bSelected, true);
            }
            return -1;
        }
    }

    /**
     * If checkAndPrepare rejects a range that is too short, nothing is saved and the overlay
     * remains, so the onBackPressed call then reverts to sourceInfo through handleCropView. In
     * edit mode the result goes to onDataChanged before editingInfo is cleared.
     */
    public final void finishEditing() {
        this.unregisterAll();
        this.checkAndPrepare();
        if (this.isEditMode) {
            this.editor.onDataChanged(this.editingInfo);
            this.editingInfo = null;
        }
        onBackPressed();
    }

    /**
     * Requires editor to be set, because the listener removal dereferences it.
     */
    public final void unregisterAll() {
        if (this.getContext() != null) {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.downloadReceiver);
        }
        this.editor.unregisterPositionListener(this);
    }

    public void hideGifPanel() {
        if (gifFragment != null && fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (gifFragment != null) {
                transaction.hide(gifFragment).commit();
            }
        }
    }

    /**
     * The first call creates the GIF fragment with gifListener and the search keyword and adds it
     * to the menu container. Later calls re-show it, sync the edited style, and after 500 ms push
     * the current stickerParam and release its pages.
     */
    public final void showGifPanel() {
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.editor_preview_slide_in, R.anim.editor_preview_slide_out);
        if (gifFragment == null) {
            gifFragment = StickerGifFragment.newInstance();
            gifFragment.setStickerCallback(gifListener);
            gifFragment.setSearchKeyword(stickerParam);
            transaction.add(R.id.ll_menu_sticker_fragment, gifFragment).show(gifFragment).commit();
        } else {
            if (editingInfo != null && editingInfo.getStyleId() != 0) {
                gifFragment.updateStyleSelection(editingInfo.getStyleId());
            }
            transaction.show(gifFragment).commit();
            mRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gifFragment.setSearchText(stickerParam);
                    gifFragment.releasePages();
                }
            }, 500);
        }
    }

    /**
     * Saves the overlay geometry into editingInfo before applying the page's mode, so position,
     * scale and rotation carry over to the newly chosen sticker.
     */
    public final void applyCurrentPage() {
        if (navigatorAdapter == null) return;
        editor.onVideoPause();
        editor.setClipState(startPosition, false);
        saveCropState();
        navigatorAdapter.selectById(currentId);
        StickerMode mode = (StickerMode) pageAdapter.getFragmentValue(pageIndex, styleIndex, true);
        applyModeToSticker(mode);
    }

    /**
     * Same sequence as applyCurrentPage, but with a mode supplied by the caller rather than read
     * from the pager.
     */
    public final void applyStickerMode(StickerMode mode) {
        editor.onVideoPause();
        editor.setClipState(startPosition, false);
        saveCropState();
        applyModeToSticker(mode);
    }

    /**
     * Callbacks from the GIF panel mirror this fragment's own buttons and page listener.
     */
    public StickerGifFragment.StickerCallback gifListener = new StickerGifFragment.StickerCallback() {
        @Override
        public boolean isBottomBarShown() {
            return isEditMode;
        }

        @Override
        public void cancel() {
            // Mirrors onCancelClick, with setRecording(true) first.
            editor.setRecording(true);
            editor.onCancel2();
            if (editingInfo == null && sourceInfo != null) {
                editingInfo = sourceInfo;
                checkAndPrepare();
            }
            onBackPressed();
        }

        @Override
        public void save() {
            // Mirrors finishEditing, but leaves editingInfo set after onDataChanged.
            editor.setRecording(true);
            unregisterAll();
            checkAndPrepare();
            if (isEditMode) {
                editor.onDataChanged(editingInfo);
            }
            onBackPressed();
        }

        @Override
        public boolean isPictureSelected() {
            return hasRange;
        }

        @Override
        public Object getSelectedSticker() {
            return editingInfo;
        }

        @Override
        public void onStickerClick(int type, String category) {
            // Start is resolved in this order: the edited sticker's start, then a remembered
            // startPosition, then the current playhead.
            int start = 0;
            if (editingInfo == null) {
                if (startPosition == -1) {
                    start = editor.getCurrentPosition();
                } else {
                    start = startPosition;
                }
            } else {
                start = editingInfo.getStart();
            }

            startPosition = start;
        }

        @Override
        public void onSortListLoaded(int position, ArrayList sortList) {
            if (TextUtils.isEmpty(category) && editingInfo != null) {
                applyCurrentInfo();
            }
        }

        @Override
        public void onStickerItemSelected(int type, Object obj, ISortApi api, StickerMode mode) {
            int start = 0;
            if (editingInfo == null) {
                if (startPosition == -1) {
                    start = editor.getCurrentPosition();
                } else {
                    start = startPosition;
                }
            } else {
                start = editingInfo.getStart();
            }

            startPosition = start;
            // Applies the mode only when the editor accepts the resolved start; otherwise only
            // startPosition changes.
            if (editor.isIndexValid(start)) {
                applyStickerMode(mode);
            }
        }
    };


    /**
     * Ignored while the fragment is not running or is hidden. The sticker or caption branch reads
     * the finished item's position and re-applies the current page. The GIF branch needs a
     * non-zero item id, and the GIF panel must resolve it to a mode. Any other action matches
     * neither name and is ignored.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getAction();
            UiLogger.logDebug(StickerFragment.this.tag, "download complete :onReceive:" + name);
            if (StickerFragment.this.isRunning && !StickerFragment.this.isHidden()) {
                if (!TextUtils.equals("Sticker_download_success", name) && !TextUtils.equals("Caption_download_success", name)) {
                    if (TextUtils.equals("Gif_download_success", name)) {
                        StickerFragment.this.styleIndex = intent.getIntExtra("downloaded_item_position", -1);
                        int pid = intent.getIntExtra("downloaded_item_id", 0);
                        if (StickerFragment.this.gifFragment != null && pid != 0) {
                            StickerMode mode = StickerFragment.this.gifFragment.findStickerMode(pid, StickerFragment.this.styleIndex);
                            if (mode != null) {
                                StickerManager.getInstance().addSticker(mode);
                                StickerFragment.this.applyStickerMode(mode);
                            }
                        }
                    }
                } else {
                    StickerFragment.this.styleIndex = intent.getIntExtra("downloaded_item_position", -1);
                    UiLogger.logDebug(StickerFragment.this.tag, "download complete " + StickerFragment.this.styleIndex);
                    // The downloaded mode is taken from the current page at the broadcast position
                    // and registered with StickerManager, so findSticker can resolve it later.
                    StickerMode mode = (StickerMode) StickerFragment.this.pageAdapter.getFragmentValue(StickerFragment.this.pageIndex, StickerFragment.this.styleIndex, true);
                    StickerManager.getInstance().addSticker(mode);
                    applyCurrentPage();
                }
            }
        }
    };

    /**
     * Called from both setupData and onHiddenChanged, and does nothing until a context exists.
     */
    public final void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Sticker_download_success");
        filter.addAction("Gif_download_success");
        filter.addAction("at least 1 downloading");
        if (this.getContext() != null) {
            LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.downloadReceiver, filter);
        }
    }

    @Override
    public int getMarginBottom() {
        // Inside EditActivity the margin is that activity's screenHeight plus 10 dp.
        if(getActivity() instanceof EditActivity){
            return (((EditActivity) getActivity()).screenHeight) + DisplayUtil.dpToPx(10.0F);
        }
        return super.getMarginBottom();
    }

    /**
     * Dropped once the activity is gone. initPager is true when categories were already loaded,
     * which makes setupPager rebuild the tabs and pages.
     */
    @Override
    public void showSortList(List list, boolean pro, boolean allNames, boolean fromCache, int page) {
        if (this.getSafeActivity() != null && !this.getSafeActivity().isDestroyed()) {
            DialogToastUtils.dismissProgress();
            this.mRoot.removeCallbacks(this);
            this.hidePageLoading();

            boolean initPager = this.sortList.size() > 0;
            this.sortList.clear();
            this.sortList.addAll(list);
            int point = 0;
            if (this.sortList.size() > 0) {
                ISortApi recommend = new ISortApi("10002", "", 1);
                recommend.setIconRes(R.drawable.svg_back_2);
                ISortApi gif = new ISortApi("10000", this.getString(R.string.sticker_title_gif), 1);
                gif.setIconRes(R.drawable.ic_gif_sdk_2);
                ISortApi caption = new ISortApi("10001", "", 2);
                caption.setIconRes(R.drawable.svg_customize_1);

                // Each insert goes to index 0, so the final order is recommend ("10002"), GIF
                // ("10000"), caption ("10001"), then the loaded categories. This places GIF at
                // index 1, the tab the pager skips.
                this.sortList.add(point, caption);
                this.sortList.add(point, gif);
                this.sortList.add(point, recommend);
            }

            this.emptyRedView.setVisibility(pro ? View.VISIBLE : View.GONE);
            if (this.sortList.isEmpty()) {
                this.showEmptyView();
            } else {
                this.$(R.id.ivSure).setVisibility(View.VISIBLE);
                this.setEmptyViewShow(false);
            }

            this.setupPager(initPager);
            // The presenter's copy is cleared once this list holds its own entries.
            this.getSupportPresenter().clearSorts();
        }
    }

    @Override
    public void showStickerList(List<? extends StickerMode> list, boolean last) {
    }

    @Override
    public void showError(int code) {
        if (this.getSafeActivity() != null && !this.getSafeActivity().isDestroyed()) {
            this.mRoot.removeCallbacks(this);
            this.hidePageLoading();
            DialogToastUtils.dismissProgress();
            // Shows an error toast when categories already exist, and the network view when there
            // is nothing to show.
            if (isRunning) {
                if (!this.sortList.isEmpty()) {
                    MessageUtils.showError(code);
                } else {
                    this.showNetworkView();
                }
            }
        }
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        this.$(R.id.ivSure).setVisibility(View.GONE);
    }

    @Override
    public void showNetworkView() {
        super.showNetworkView();
        this.$(R.id.ivSure).setVisibility(View.GONE);
    }

    /**
     * Tabs and pages are rebuilt on the first load or on a reload. The initial tab is 3 when a
     * loaded category exists, and the offscreen limit equals the list size, so every page stays
     * alive. editingInfo is applied directly only when not rebuilding.
     */
    public final void setupPager(boolean reset) {
        if (reset || this.pageAdapter == null) {
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            commonNavigator.setAdapter(this.navigatorAdapter = new SortTabAdapter2(i -> selectTab(i)));
            this.magicIndicator.setNavigator(commonNavigator);
            ViewPagerHelper.bind(this.magicIndicator, this.viewPager);
            this.navigatorAdapter.updateTitles(sortList, this.sortList.size() > 3 ? 3 : 0);
            this.pageAdapter = new StickerPageAdapter(this.getChildFragmentManager(), this.sortList, 1, createStickerListener());
            this.viewPager.setOffscreenPageLimit(this.sortList.size());
            this.viewPager.setAdapter(this.pageAdapter);
        }
        this.restorePageSelection();
        // Deferred by 100 ms so the navigator has laid out its scroll view before it is reset to
        // the start.
        magicIndicator.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTabsToStart();
            }
        },100);
        if (!reset) {
            this.applyCurrentInfo();
        }
    }

    public final TimelineCallback createStickerListener() {
        return new TimelineCallbackImpl() {
            @Override
            public void setItems(int position, ArrayList sortList) {
                // Auto-applies the edited sticker once page items arrive, but only when no
                // category is set yet and the store did not just reload.
                if (StickerFragment.this.editingInfo != null && TextUtils.isEmpty(StickerFragment.this.category) && !StickerFragment.this.storeChanged) {
                    StickerFragment.this.applyCurrentInfo();
                }

            }

            @Override
            public void setSorter(ISortApi item) {
                super.setSorter(item);
                // A category item that opens the store starts it with the request code handled in
                // onActivityResult.
                AdManager.startFragmentWithData(StickerFragment.this, item, StickerFragment.this.storeRequestCode);
            }

            @Override
            public void onItemUpdated(int position, Object obj, String category) {
                int start = 0;
                if (StickerFragment.this.editingInfo == null) {
                    if (StickerFragment.this.startPosition == -1) {
                        start = StickerFragment.this.editor.getCurrentPosition();
                    } else {
                        start = StickerFragment.this.startPosition;
                    }
                } else {
                    start = StickerFragment.this.editingInfo.getStart();
                }

                StickerFragment.this.startPosition = start;
            }

            @Override
            public void onItemSorted(int position, Object obj, ISortApi sorter, boolean intime) {
                int start = 0;
                if (StickerFragment.this.editingInfo == null) {
                    if (StickerFragment.this.startPosition == -1) {
                        start = StickerFragment.this.editor.getCurrentPosition();
                    } else {
                        start = StickerFragment.this.startPosition;
                    }
                } else {
                    start = (int) StickerFragment.this.editingInfo.getStart();
                }

                StickerFragment.this.startPosition = start;
                if (StickerFragment.this.editor.isIndexValid(start)) {
                    // When payment checks are on, a non-VIP user choosing an item with pay status
                    // 2 only triggers editor.setSpeed(31), and the sticker is not applied.
                    if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && ((StickerMode) obj).getPayStatus() == 2) {
                        StickerFragment.this.editor.setSpeed(31);
                        return;
                    }

                    // Re-applies only when the category or position changed, so tapping the
                    // selected item again does nothing.
                    if (!TextUtils.equals(StickerFragment.this.currentId, sorter.getId()) || StickerFragment.this.styleIndex != position) {
                        StickerFragment.this.currentId = sorter.getId();
                        StickerFragment.this.category = StickerFragment.this.currentId;
                        StickerFragment.this.styleIndex = position;
                        StickerFragment.this.applyCurrentPage();
                    }
                }

            }
        };
    }

    /**
     * The navigator is expected to be a FrameLayout containing the scroll view; any failure is
     * caught and printed.
     */
    private void scrollTabsToStart() {
        try {
            FrameLayout navigatorLayout = (FrameLayout) this.magicIndicator.getNavigator();
            HorizontalScrollView scrollView = navigatorLayout.findViewById(R.id.scroll_view);
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outside edit mode, or in edit mode with no positive page, the selection goes to 0, or to 3
     * when a loaded category exists. A positive edit-mode page is kept.
     */
    public void restorePageSelection() {
        if (this.isEditMode && this.pageIndex <= 0 || !this.isEditMode) {
            this.pageIndex = 0;
            if (this.sortList != null && this.sortList.size() > 3) {
                this.pageIndex = 3;
            }
        }

        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(this.pageIndex, true);
        }

    }


    /**
     * The tab chosen from the edited category sets pageIndex, except for the GIF entry, which is
     * not a pager page. The style position is then resolved on that page. If it is missing for an
     * ordinary category, category is cleared and nothing is applied. Otherwise the old sticker is
     * removed from the video, and outside edit mode from the timeline, before the StickerManager
     * mode or the current page is applied.
     */
    public final void applyCurrentInfo() {
        if (this.editingInfo != null) {
            this.category = this.editingInfo.getCategory();
            this.navigatorAdapter.selectById(this.editingInfo.getCategory());
            if (this.navigatorAdapter.getSelectedIndex() >= 0 && !"10000".equals(this.editingInfo.getCategory())) {
                this.pageIndex = this.navigatorAdapter.getSelectedIndex();
            }

            this.viewPager.setCurrentItem(this.pageIndex, false);
            this.pageAdapter.setFragmentLevel(this.pageIndex, this.editingInfo.getStyleId());
            UiLogger.logDebug(this.tag, "mCurFragmentItem:" + this.pageIndex + " " + this.editingInfo.getStyleId());
            this.styleIndex = this.pageAdapter.getFragmentIndex(this.pageIndex, this.editingInfo.getStyleId());
            if (this.styleIndex == -1 && !"10000".equals(this.editingInfo.getCategory()) && !"10001".equals(this.editingInfo.getCategory())) {
                this.category = null;
            } else {
                this.editor.getEditorVideo().removeSticker(this.editingInfo.getLiteObject());
                if (!isEditMode && this.editor.getTimeline() != null) {
                    this.editor.getTimeline().removeStickerById(this.editingInfo);
                }
                StickerMode mode = StickerManager.getInstance().findSticker(this.editingInfo);
                if (mode == null) {
                    this.applyCurrentPage();
                } else {
                    this.applyModeToSticker(mode);
                }

            }
        } else {
            // With nothing being edited, the selection state is reset and the pager stays on
            // pageIndex.
            this.category = null;
            this.styleIndex = -1;
            if (this.pageAdapter != null) {
                this.pageAdapter.findFragmentIndex(this.currentId, -1);
                this.viewPager.setCurrentItem(this.pageIndex, false);
            }
        }
    }

    /**
     * Puts the overlay at the container centre with no rotation and scale 1.
     */
    public void centerCropView() {
        if (this.cropView != null) {
            int width = this.editor.getContainer().getWidth();
            int height = this.editor.getContainer().getHeight();
            this.cropView.setCenter(new Point((int) ((float) width * 0.5F), (int) ((float) height * 0.5F)));
            this.cropView.setRotate(0.0F);
            this.cropView.setDisf(1.0F);
        }
    }

    /**
     * Example: a source spanning 2000 to 5500 gives 3500; with no source the fallback is 3000.
     */
    public int getDurationMs() {
        if (this.sourceInfo != null) {
            return this.sourceInfo.getEnd() - this.sourceInfo.getStart();
        }else {
            return 3000;
        }
    }

    /**
     * 单次保存 {@link StickerInfo} 设置的属性有：
     * <ol>
     * <li>{@link StickerInfo#setId} 标识
     * <li>{@link StickerInfo#setNeedPay} 设置是否需要支付
     * <li>{@link StickerInfo#setStyleId} 设置样式ID
     * <li>{@link StickerInfo#setIndex} 设置索引
     * <li>{@link StickerInfo#setCategory} 设置分类
     * <li>{@link StickerInfo#setScale} 设置缩放比例
     * <li>{@link StickerInfo#setCenterXY} 设置中心坐标
     * <li>{@link StickerInfo#setTimelineRange} 设置数据范围
     * </ol>
     */
    public final void applyModeToSticker(StickerMode mode){
        // Does nothing without parser info. A missing editingInfo is created first with the same
        // range rules as checkAndPrepare and an id from EditorUtils.millisSuffixCopy.
        if (mode != null  && mode.getStickerParserInfo() != null) {
            boolean newStick = false;
            if (this.editingInfo == null) {
                newStick = true;
                // 新建StickerInfo时，标记为无初始StickerInfo（表示是新增，不是替换）
                this.hasInitialInfo = false;
                this.editingInfo = new StickerInfo();
                // 设置时间范围
                int start = this.startPosition;
                int end = start + this.defaultDuration;
                if (this.isEditMode) {
                    end = this.editor.getDuration();
                    start = 0;
                } else if (this.hasRange && this.rangeStart != -1 && this.rangeEnd != -1) {
                    start = this.rangeStart;
                    end = this.rangeEnd;
                } else if (this.editor != null && this.editor.getTimeline() != null) {
                    end = Math.min(end, this.editor.getDuration() - this.editor.getTimeline().getEndingDuration());
                }
                this.editingInfo.setTimelineRange(start, end);
                this.editingInfo.setId(EditorUtils.millisSuffixCopy());
                this.editingInfo.setNeedPay(mode.getPayStatus() == 2);
            }

            // A mode that is not downloaded only selects its item in the current page, leaving
            // geometry and the overlay unchanged.
            if (mode.isDownloaded) {
                this.editingInfo.setStyleId(mode.pid);
                this.editingInfo.setIndex(String.valueOf(mode.index));
                this.editingInfo.setCategory(mode.category, mode.icon, mode.url);
                // 更新时间范围
                int start = this.startPosition;
                // For a new sticker the range is recomputed from startPosition on every call, by
                // the same rules as checkAndPrepare; a replaced sticker keeps its range.
                int end = start + this.defaultDuration;
                if (this.isEditMode) {
                    end = this.editor.getDuration();
                    start = 0;
                } else if (this.hasRange && this.rangeStart != -1 && this.rangeEnd != -1) {
                    start = this.rangeStart;
                    end = this.rangeEnd;
                } else if (this.editor.getTimeline() != null) {
                    end = Math.min(end, this.editor.getDuration() - this.editor.getTimeline().getEndingDuration());
                }
                if (!this.hasInitialInfo) {
                    this.editingInfo.setTimelineRange(start, end);
                }
                this.editingInfo.setNeedPay(mode.getPayStatus() == 2);
                // 新建且缩放仍为默认值1.0时，使用自动计算的scale
                if (this.editingInfo.getScale() == 1.0F && newStick) {
                    if (mode.getStickerParserInfo().hasTimeOffset()) {
                        this.editingInfo.setScale(mode.getStickerParserInfo().rotation);
                    } else {
                        this.editingInfo.setScale(this.calcScale(21));
                    }
                }

                // createCropView returns null when StickerManager has no matching mode, and the
                // method then stops early. A new overlay fades in over 200 ms; when the fade ends,
                // the sticker's lite object is removed from the video so it is not drawn under the
                // overlay.
                if (this.cropView == null) {
                    this.cropView = this.createCropView(this.editingInfo);
                    if (this.cropView == null) return;
                    this.editor.onRedo();
                    this.editor.getContainer().addView(this.cropView);
                    this.cropView.setVisibility(View.VISIBLE);
                    AnimatorUtils.fadeIn(this.cropView, 200L, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if(StickerFragment.this.editingInfo == null) return;
                            StickerFragment.this.editor.getEditorVideo().removeSticker(StickerFragment.this.editingInfo.getLiteObject());
                        }
                    },0.0F,1.0F);
                }else {
                    cropView.setVisibility(View.VISIBLE);
                    this.cropView.setImageStyle(mode);
                    this.cropView.previewSpecailByUserEdit();
                }
                // The range and the delete listener are refreshed on every call, so the overlay
                // reflects the latest range.
                this.cropView.setRangeTime(this.editingInfo.getStart(), this.editingInfo.getEnd());
                this.cropView.onResume();
                this.cropView.setDelListener(new StickerCropView.onSinglePointListener(){
                    @Override
                    public void onDelete(StickerCropView view) {
                        // Deleting reports the removal in edit mode, clears startPosition, and
                        // discards the overlay without reverting to sourceInfo.
                        if(StickerFragment.this.isEditMode) {
                            StickerFragment.this.editor.onItemRemoved(editingInfo);
                        }
                        StickerFragment.this.startPosition = -1;
                        StickerFragment.this.handleCropView(view, false);
                        if (StickerFragment.this.gifFragment != null) {
                            StickerFragment.this.gifFragment.clearSelectedStyle();
                        }
                    }

                    @Override
                    public void onUp(StickerCropView view) {
                    }
                });
                cropView.setControl(true);
                // Frame-based styles get the sticker length and scale for playback in the overlay.
                if (mode.getStickerParserInfo().frames.size() > 0) {
                    this.cropView.setStyleInfo(true, mode, this.editingInfo.getEnd() - this.editingInfo.getStart(), true, this.editingInfo.getScale());
                }

                // Only a new sticker takes the mode's default rotation; a replaced one keeps its
                // saved angle.
                if (newStick) {
                    this.cropView.setRotate(mode.rotateAngle);
                }

                int w = this.editor.getContainer().getWidth();
                int h = this.editor.getContainer().getHeight();
                int centerX = 0;
                int centerY = 0;
                // The saved centre is used only when neither coordinate is exactly 0.5; otherwise
                // the mode's anchor is used. Example: a 1080x1920 container with a saved (0.3,
                // 0.7) gives (324, 1344).
                if(this.editingInfo.getCenterXY()[0] != 0.5 && this.editingInfo.getCenterXY()[1] != 0.5) {
                    centerX = (int) (w * this.editingInfo.getCenterXY()[0]);
                    centerY = (int) (h * this.editingInfo.getCenterXY()[1]);
                } else if (mode.getStickerParserInfo() != null) {
                    float[] xy = mode.getStickerParserInfo().anchor;
                    centerX = (int) (w * xy[0]);
                    centerY = (int) (h * xy[1]);
                }
                cropView.setCenter(new Point(centerX, centerY));
                UiLogger.logLink("onStartSticker1 x:" + centerX + " y:" + centerY);
                if (this.isEditMode) {
                    this.editor.updateItem(31, this.editingInfo);
                } else {
                    this.editor.setSelected2(31, mode.getPayStatus() == 2);
                }
            }else{
                this.pageAdapter.selectFragmentItem(this.pageIndex, this.styleIndex);
            }
            
            // 移除之前暂存贴纸在视频中的对象
            if (this.pendingInfo != null) {
                this.editor.getEditorVideo().removeSticker(this.pendingInfo.getLiteObject());
                this.pendingInfo = null;
            }
        }
    }

    /**
     * The overlay is centred on the info's relative centre and starts from the first frame path,
     * or null when the style has no frames. It is then laid out at the info's relative left and
     * top.
     */
    public final StickerCropView createCropView(StickerInfo info) {
        int width = this.editor.getContainer().getWidth();
        int height = this.editor.getContainer().getHeight();
        int centerX = (int) (info.getCenterXY()[0] * width);
        int centerY = (int) (info.getCenterXY()[1] * height);
        StickerMode mode = StickerManager.getInstance().findSticker(info);
        if (mode != null && mode.getStickerParserInfo() != null) {
            String framePath = mode.getStickerParserInfo().frames.size() > 0 ? mode.getStickerParserInfo().frames.get(0).path : null;
            StickerCropView view = new StickerCropView(this.editor.getContainer().getContext(), info.getRotateAngle(), info.getScale(),
                    new Point(width, height), new Point(centerX, centerY), mode, framePath);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            view.setOnClickListener(new StickerCropView.onClickListener() {
                @Override
                public void onClick(StickerCropView view) {
                }
            });
            int left = (int) (width * info.getLeft());
            int top = (int) (height * info.getTop());
            view.setId(info.getId());
            view.layout(left, top, view.getWidth() + left, view.getHeight() + top);
            return view;
        }
        return null;
    }

    public final void handleCropView(StickerCropView view, boolean edited) {
        // Reverting: the crop view is removed first, so its edited geometry is not copied into
        // sourceInfo, and sourceInfo is saved back as it was.
        if (edited && this.sourceInfo != null) {
            this.editingInfo = sourceInfo;
            if (isEditMode) {
                this.editor.updateItem(31, null);
            } else {
                this.editor.setSelected2(31, false);
            }
            this.editor.getContainer().removeView(view);
            this.cropView = null;
            this.bindLiteObject(this.editingInfo);
            this.saveSticker();
            if (isEditMode) {
                editor.onDataChanged(editingInfo);
            }
            return;
        }
        // Discarding: the editor is told nothing is selected. The following applyCurrentInfo sees
        // a null editingInfo and so only resets the category and style selection.
        this.editor.getContainer().removeView(view);
        if (this.editingInfo != null) {
            if (isEditMode) {
                this.editor.updateItem(31, null);
            } else {
                this.editor.setSelected2(31, false);
            }
        }
        this.editingInfo = null;
        this.cropView = null;
        this.applyCurrentInfo();
    }

    /**
     * 保存信息 {@link #editingInfo} 的属性 <br/>
     * <ol>
     * <li>{@link StickerInfo#left} 水平偏移比例
     * <li>{@link StickerInfo#top} 垂直偏移比例
     * <li>{@link StickerInfo#rotateAngle}旋转角度
     * <li>{@link StickerInfo#centerxy} 中心点坐标
     * <li>{@link StickerInfo#scale} 缩放比例
     * </ol>
     */
    public final void saveCropState() {
        if (this.cropView != null && this.editingInfo != null) {
            double w = 0.0D + (double) this.editor.getContainer().getWidth();
            double h = 0.0D + (double) this.editor.getContainer().getHeight();
            Double left = (double) this.cropView.getLeft() / w;
            Double top = (double) this.cropView.getTop() / h;
            float x1 = (float) ((double) this.cropView.getCenter().x / w);
            float y1 = (float) ((double) this.cropView.getCenter().y / h);
            float[] centerxy = new float[]{x1, y1};

            UiLogger.logLink("saveInfo x1:" + x1 + " y1:" + y1);
            this.editingInfo.setLeft(left);
            this.editingInfo.setTop(top);
            this.editingInfo.setRotateAngle(this.cropView.getRotateAngle());
            this.editingInfo.setCenterXY(centerxy);
            this.editingInfo.setScale(this.cropView.getDisf());
        }
    }

    /**
     * The original rect and geometry must be stored before bindLiteObject, which exports from
     * editingInfo.
     */
    public final void saveCropRect() {
        if (this.cropView != null && this.editingInfo != null) {
            RectF rect = this.cropView.getOriginalRect();
            this.editingInfo.setRectOriginal(rect);
            this.saveCropState();
            this.bindLiteObject(this.editingInfo);
        }
    }

    /**
     * Records the aspect ratio and parent size, for example 1080/1920 = 0.5625. Any previous lite
     * object is removed before the exporter adds the sticker to the video, so the sticker is not
     * added twice.
     */
    public final void bindLiteObject(StickerInfo liteObject) {
        if (liteObject == null) return;
        FrameLayout frameLayout = this.editor.getContainer();
        int width = frameLayout.getWidth();
        int height = frameLayout.getHeight();
        UiLogger.logLink("bindLiteList width:" + width + " height:" + height);
        // 更新涉及尺寸后的参数，到 VirtualVideo
        liteObject.setPreviewAsp((float) width / ((float) height + 0.0F));
        liteObject.setParent((float) width, (float) height);
        VirtualVideo editorVideo = this.editor.getEditorVideo();
        if (liteObject.getLiteObject() != null) {
            editorVideo.removeSticker(liteObject.getLiteObject());
        }

        StickerExporter exporter = new StickerExporter(this.getContext(), liteObject, width, height);
        exporter.saveStickers(editorVideo);
    }

    public final void saveSticker() {
        if (editingInfo != null) {
            // A mode is found only when StickerManager knows the sticker. Saving also needs the
            // mode to be downloaded or its local file to exist; otherwise only an error is logged.
            StickerMode mode = StickerManager.getInstance().findSticker(this.editingInfo);
            if (mode != null) {
                this.getSupportPresenter().deleteSticker(mode);
            }
            if (mode != null && (mode.isDownloaded || FileUtils2.pathExists(mode.mLocalPath))) {
                DialogToastUtils.dismissProgress();
                this.saveCropRect();
                editingInfo.setNeedPay(mode.getPayStatus() == 2);
                if (!isEditMode && editor.getTimeline() != null) {
                    // The second argument is true for an added sticker and false for a
                    // replacement.
                    editor.getTimeline().addSticker(editingInfo, !hasInitialInfo);
                }
                // Usage is reported only for a changed sticker outside the GIF and caption
                // categories.
                if (editingInfo != sourceInfo && !"10000".equals(mode.category) && !"10001".equals(mode.category)) {
                    MaterialUseEvent.onEvent("sticker_use", mode.category, mode.serviceID);
                }
            } else {
                Log.e("StickerFragment", "onSaveListener : error");
            }
        }

        if (this.cropView != null) {
            UiLogger.logDebug("StickerFragment", "remove mSprCurView");
            this.editor.getContainer().removeView(this.cropView);
            this.cropView = null;
            // Edit mode keeps editingInfo so that finishEditing and the GIF save callback can pass
            // it to onDataChanged afterwards.
            if(!isEditMode) editingInfo = null;
            if (pageAdapter != null) {
                pageAdapter.stopStickerHistory();
            }
        }

    }

    /**
     * Clamps num to the range 16 to 35 and maps it linearly: 16 gives 0.2 and 35 gives 2.8.
     */
    public final float calcScale(int num) {// 最低0.2倍  最高2.8倍
        return 2.6F * (Math.min(35, Math.max(16, num)) - 16) / 19.0F + 0.2F;
    }
}
