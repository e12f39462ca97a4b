/*
 * Hosts four sticker category pages in a swipeable pager with a tab strip, a search box that
 * filters every page at once, and confirm and cancel buttons. Picks and loaded lists from the
 * pages reach the fragment through a TimelineCallback and are passed on to the host's
 * StickerCallback. The curItem and curStyleId fields track the visible page and the highlighted
 * style id, which is pushed back to the pages with setFragmentLevel. While the fragment is shown,
 * a global layout listener on the activity's content view shifts that view upward when the
 * keyboard opens, so the search box stays visible.
 */
package com.cylerix.function.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.R;
import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.common.widget.ClearEditText;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.edit.EditActivity;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.cylerix.function.cover.CoverActivity;
import com.cylerix.function.sticker.adapter.GifPageAdapter;
import com.cylerix.model.ISortApi;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.StickerMode;

import java.util.ArrayList;

import app.sort.ui.SortTabAdapter;
import app.player.callback.TimelineCallback;
import app.player.callback.TimelineCallbackImpl;
import app.permission.NotchUtils;
import app.statusbar.StatusBarUtils;
import app.editor.log.DisplayUtil;
import app.editor.log.KeyboardUtils;
import app.editor.log.UiLogger;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class StickerGifFragment extends BaseFragment {
    /**
     * Id of the sort behind the current page; set on page change, tab click and item pick, and
     * cleared to null when the fragment is hidden.
     */
    public String curId;
    /**
     * Copy of curId taken when an item is picked in onItemSorted.
     */
    public String savedId;

    public GifPageAdapter pageAdapter;
    public SortTabAdapter indicatorAdapter;

    /**
     * Expects pageAdapter to exist, which only happens once setupIndicatorAndPager has run.
     */
    public void releasePages() {
        pageAdapter.stopStickerGifs();
    }

    /**
     * List order gives the pager positions: 0 sticker, 1 GIF, 2 text, 3 emoji. Page-change code
     * tests position 3 directly, so reordering these adds changes which page hides the search box.
     */
    public ArrayList<ISortApi> sortApis = new ArrayList<>();
    public int curItem = 0;
    /**
     * -1 means no style is highlighted; otherwise holds the pid of the picked StickerMode or the
     * style id of the host's selected sticker.
     */
    public int curStyleId = -1;
    public int clickedPosition;

    public ImageView sureView;
    public ImageView cancelView;
    public RtlViewPager viewPager;
    public MagicIndicator magicIndicator;
    public StickerCallback callback;
    public View gifLayout;
    public RelativeLayout disableView;
    public LinearLayout searchLayout;
    public ClearEditText searchEdit;
    public TextView cancelTextView;
    public View giphyView;
    public String searchText;
    public View contentView;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Starts at 0, so the first layout pass always runs the keyboard adjustment; after that it
     * only reacts when the visible height changes.
     */
    public int lastVisibleHeight;

    {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Attaches an empty Bundle so getArguments() does not return null later.
     */
    public static StickerGifFragment newInstance() {
        StickerGifFragment fragment = new StickerGifFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_gif, container, false);
        TAG = "StickerGifFragment";
        // Order matters: initView finds the views, prepareContent builds pageAdapter, and initData
        // runs applySearchFilter, which walks pageAdapter's pages, so initData must come last.
        initView();
        prepareContent();
        bindListeners();
        initData();
        return mRoot;
    }

    /**
     * Applies any keyword stored earlier by setSearchKeyword; a null keyword ends up as an empty
     * box.
     */
    public final void initData() {
        setSearchText(searchText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The listener sits on the activity's content view, which outlives this fragment's view,
        // so it is removed before the view goes away.
        unregisterLayoutListener();
        super.onDestroyView();
    }

    public final void initView() {
        sureView = mRoot.findViewById(R.id.iv_gif_sure);
        cancelView = mRoot.findViewById(R.id.iv_gif_cancel);
        gifLayout = mRoot.findViewById(R.id.fl_gif);
        sureView.setVisibility(View.VISIBLE);
        viewPager = mRoot.findViewById(R.id.gif_viewpager);
        magicIndicator = mRoot.findViewById(R.id.gif_tabTopView);

        // 需要在 EditActivity 的 framelayout 发生高度变化监听它
        if (getActivity() instanceof EditActivity || getActivity() instanceof CoverActivity) {
            // In any other activity contentView stays null, so registerLayoutListener adds nothing
            // and the keyboard shift is off.
            contentView = getActivity().findViewById(android.R.id.content);
        }
        searchLayout = mRoot.findViewById(R.id.ll_search);
        disableView = mRoot.findViewById(R.id.ll_disable_view);
        searchEdit = mRoot.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(searchWatcher);
        giphyView = mRoot.findViewById(R.id.tv_giphy);
        cancelTextView = mRoot.findViewById(R.id.tv_cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box fires searchWatcher, which shows the giphy label again and
                // hides this cancel text.
                searchEdit.setText("");
                resetSearchFocus();
            }
        });
        // The listener is added before prepareContent sets the adapter, so the first selection
        // change is already seen.
        viewPager.addOnPageChangeListener(createPageChangeListener());
        registerLayoutListener();
    }

    public final void registerLayoutListener() {
        // Removing first means a repeated call, such as each time onHiddenChanged shows the
        // fragment, never leaves two listeners attached.
        unregisterLayoutListener();
        if (contentView != null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    adjustKeyboardLayout();
                }
            };
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public final void unregisterLayoutListener() {
        // Clearing the field makes a second call a no-op.
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    public final void resetSearchFocus() {
        // Only acts while the keyboard is up. Turning off focusability drops focus from the box,
        // and the box's click listener turns it back on.
        if (KeyboardUtils.isKeyboardShown(getSafeActivity())) {
            KeyboardUtils.hideKeyboard(searchEdit);
            searchEdit.setFocusable(false);
            searchEdit.setFocusableInTouchMode(false);
        }
    }

    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box shows the giphy label; any text swaps it for the cancel text.
            if (s.toString() == null || s.toString().length() == 0) {
                giphyView.setVisibility(View.VISIBLE);
                cancelTextView.setVisibility(View.GONE);
            } else {
                giphyView.setVisibility(View.GONE);
                cancelTextView.setVisibility(View.VISIBLE);
            }
        }
    };

    public final void prepareContent() {
        setupIndicatorAndPager();
    }

    public final void setupIndicatorAndPager() {
        // 只初始化一次
        if (pageAdapter == null) {
            ISortApi hotGiphyApi = new ISortApi("20000", getString(R.string.sticker_title_gif), 1);
            ISortApi stickerApi = new ISortApi("20001", getString(R.string.index_txt_sticker), 1);
            ISortApi textApi = new ISortApi("20002",getString(R.string.index_txt_text), 1);
            ISortApi emojiApi = new ISortApi("20003",getString(R.string.sticker_txt_emoji), 1);
            // Pages follow insertion order, not id order, so the sticker tab comes before the GIF
            // tab.
            sortApis.add(stickerApi);
            sortApis.add(hotGiphyApi);
            sortApis.add(textApi);
            sortApis.add(emojiApi);
            CommonNavigator navigator = new CommonNavigator(getContext());
            // A tab click goes through switchPage, which moves the pager and notifies the adapter.
            indicatorAdapter = new SortTabAdapter(position -> switchPage(position));
            indicatorAdapter.setItems(sortApis);
            navigator.setAdapter(indicatorAdapter);
            magicIndicator.setNavigator(navigator);
            // Keeps the tab highlight in step when the user swipes the pager.
            ViewPagerHelper.bind(magicIndicator, viewPager);
            pageAdapter = new GifPageAdapter(getChildFragmentManager(), sortApis, 1, createPageCallback());
            // Keeps all four page fragments alive, so applySearchFilter and findStickerMode can
            // reach each page through getFragment.
            viewPager.setOffscreenPageLimit(sortApis.size());
            viewPager.setAdapter(pageAdapter);
        }

        // Runs on every call, so even when the adapter already exists, the pager goes back to the
        // first page.
        curItem = 0;
        viewPager.setCurrentItem(curItem, true);
    }

    public final ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clears the highlight on the page being left, while curItem still points at it.
                pageAdapter.setFragmentLevel(curItem, -1);
                curItem = position;
                ISortApi sort = sortApis.get(position);
                curId = sort.getId();
                indicatorAdapter.findIndexById(curId);
                // Only when no style is chosen yet: if the host's selected sticker is a
                // StickerInfo with a nonzero style id, for example 7, curStyleId becomes 7 and the
                // new page highlights it.
                if (curStyleId == -1 && callback != null && callback.getSelectedSticker() != null && (callback.getSelectedSticker() instanceof StickerInfo)) {
                    StickerInfo sticker = (StickerInfo) callback.getSelectedSticker();
                    if (sticker.getStyleId() != 0) {
                        curStyleId = sticker.getStyleId();
                    }
                }
                pageAdapter.setFragmentLevel(curItem, curStyleId);
                // The emoji page shows the disable overlay, hides the search row and closes the
                // keyboard.
                if (position == 3) {
                    disableView.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    resetSearchFocus();
                } else {
                    disableView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                }
                UiLogger.logDebug(TAG, "onPageScrolled:mCurFragmentItem:" + curItem + " mCurStyleID:" + curStyleId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    public final TimelineCallback createPageCallback() {
        return new TimelineCallbackImpl() {
            @Override
            public void setItems(int id, ArrayList items) {
                if (callback != null) {
                    callback.onSortListLoaded(id, items);
                }
            }

            @Override
            public Object getSelection() {
                if (callback != null) {
                    return callback.getSelectedSticker();
                }
                return null;
            }

            @Override
            public void setSorter(ISortApi sort) {
                super.setSorter(sort);
            }

            // For a StickerMode result, its pid becomes the current style. The host is told of the
            // click whenever a callback is set, whatever the result type.
            @Override
            public void onItemUpdated(int id, Object res, String name) {
                if (callback != null) {
                    if (res != null && (res instanceof StickerMode)) {
                        StickerMode item = (StickerMode) res;
                        curStyleId = item.pid;
                        UiLogger.logDebug(TAG,"onClickDown:mCurFragmentItem:" + curItem + " mCurStyleID:" + curStyleId);
                    }
                    callback.onStickerClick(id, name);
                }
            }

            @Override
            public void onItemSorted(int position, Object selected, ISortApi sort, boolean flag) {

                // Everything is skipped when no host callback is set.
                if (callback != null) {
                    pageAdapter.findFragmentIndex(sort.getId(), position);
                    curId = sort.getId();
                    savedId = curId;
                    clickedPosition = position;
                    // Reads the picked value from the current page. If none is found, it returns
                    // before the style or host are updated, though curId, savedId and
                    // clickedPosition are already set.
                    StickerMode item = (StickerMode) pageAdapter.getFragmentValue(curItem, position, true);
                    if (item == null) {
                        return;
                    }
                    indicatorAdapter.findIndexById(curId);
                    curStyleId = item.pid;
                    callback.onStickerItemSelected(position, selected, sort, item);
                    UiLogger.logDebug(TAG,"onItemClick:mCurFragmentItem:" + curItem + " mCurStyleID:" + curStyleId);
                }
            }


        };
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        // The confirm button is hidden whenever the empty or network-error view replaces the
        // content.
        sureView.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkView() {
        super.showNetworkView();
        sureView.setVisibility(View.GONE);

    }

    public final void bindListeners() {
        // setOnClickListener makes a view clickable even with a null listener, so these layers
        // absorb taps instead of passing them to views beneath.
        gifLayout.setOnClickListener(null);
        disableView.setOnClickListener(null);
        cancelView.setOnClickListener(v -> onCancelClick(v));
        sureView.setOnClickListener(v -> onSureClick(v));
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // UNSPECIFIED also covers a plain enter key. Returning false lets the editor's
                // default handling continue after the search runs.
                if ((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                        || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    applySearchFilter();
                    resetSearchFocus();
                }
                return false;
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the focusability that resetSearchFocus removed; without it requestFocus
                // would fail and the keyboard would have no target.
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showKeyboard(searchEdit);
                    }
                }, 200);
            }
        });
    }

    /**
     * Clears the highlight only on the current page; other pages keep theirs.
     */
    public void clearSelectedStyle() {
        if (pageAdapter == null) {
            return;
        }
        curStyleId = -1;
        pageAdapter.setFragmentLevel(curItem, -1);
    }

    /**
     * Pushes the style to every page but leaves curStyleId unchanged.
     */
    public void updateStyleSelection(int styleId) {
        if (pageAdapter == null) {
            return;
        }
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            pageAdapter.setFragmentLevel(i, styleId);
        }
    }

    public void setStickerCallback(StickerCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host screen: it receives picks and loaded lists, supplies the current
     * selection, and performs save or cancel.
     */
    public interface StickerCallback {

        void onStickerClick(int count, String name);

        void onSortListLoaded(int count, ArrayList list);

        void onStickerItemSelected(int id, Object val, ISortApi sort, StickerMode mode);

        Object getSelectedSticker();

        boolean isPictureSelected();

        void save();

        void cancel();

        boolean isBottomBarShown();
    }

    /**
     * 跳转到指定的page
     */
    private void switchPage(int position) {
        // previousItem is captured first because setCurrentItem fires onPageSelected, which
        // overwrites curItem during the call.
        curId = sortApis.get(position).getId();
        int previousItem = curItem;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        EditBaseDataPageAdapter adapter = pageAdapter;
        if (adapter != null) {
            adapter.switchPage(previousItem, position);
            // The target page is reset to its first item position.
            pageAdapter.setFragmentPosition(position, 0, false);
        }
        curItem = position;
    }

    /**
     * Host save and analytics come first, then the panel resets to page 0, empties the search,
     * re-runs the filter with an empty keyword on all pages and closes.
     */
    private void onSureClick(View view) {
        if (callback != null) {
            callback.save();
            AgentEvent.report("stickers_use_gif");
            if (callback.isPictureSelected()) {
                AgentEvent.report("text_picture_success");
            }
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        searchEdit.setText("");
        resetSearchFocus();
        applySearchFilter();
        onBackPressed();
    }

    /**
     * Same reset path as confirm, but the host is told to cancel instead of save.
     */
    private void onCancelClick(View view) {
        if (callback != null) {
            callback.cancel();
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        searchEdit.setText("");
        resetSearchFocus();
        applySearchFilter();
        onBackPressed();
    }

    /**
     * Only stores the keyword; it reaches the box when initData runs during view creation.
     */
    public void setSearchKeyword(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Needs the view to exist, since searchEdit is used directly. The cursor is put at the end,
     * then every page is filtered.
     */
    public void setSearchText(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            searchText = "";
        }
        searchEdit.setText(searchText);
        searchEdit.setSelection(searchText.length());
        applySearchFilter();
    }

    /**
     * An empty box yields an empty keyword, which is sent to every page. Each fragment must be a
     * StickerGifItemFragment for the cast to hold.
     */
    public final void applySearchFilter() {
        String keyword = "";
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            keyword = searchEdit.getText().toString();
        }
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            ((StickerGifItemFragment) pageAdapter.getFragment(i)).search(keyword);
        }
    }

    // 传入ID和模板索引值找到StickerMode
    public StickerMode findStickerMode(int resId, int level) {
        // Pages are scanned in order, and level is checked against each page's item count before
        // reading. The first StickerMode whose pid equals resId wins; for example, with resId 42
        // and level 3, a page with 2 items is skipped. The highlight goes to curItem, not to the
        // page where the match was found.
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            if (level < ((StickerGifItemFragment) pageAdapter.getFragment(i)).getAdapter().getItemCount()) {
                StickerMode mode = (StickerMode) ((StickerGifItemFragment) pageAdapter.getFragment(i)).getValue(level, false);
                if (mode != null && mode.pid == resId) {
                    pageAdapter.setFragmentLevel(curItem, resId);
                    return mode;
                }
            }
        }
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding drops the current sort and style and removes the layout listener, so a hidden
        // panel never moves the content view.
        if (hidden) {
            curId = null;
            curStyleId = -1;
            unregisterLayoutListener();
        } else {
            registerLayoutListener();
        }
    }

    // Shifts the content view up while the keyboard is shown so the search box stays visible.
    public final void adjustKeyboardLayout() {
        UiLogger.logLink("################# controlKeyboardLayout possiblyResizeChildOfContent:");
        // Work is done only when the visible height changed since the last pass.
        int frameHeight = getVisibleFrameHeight();
        if (frameHeight != lastVisibleHeight) {
            int heightDiff = contentView.getRootView().getHeight() - frameHeight;
            // A gap over a quarter of the root height counts as the keyboard being up. For
            // example, with root 2000 and frame 1200, the gap is 800, which is more than 500.
            if (heightDiff > contentView.getRootView().getHeight() / 4) {
                // keyboard probably just became visible
                int offsetX[] = new int[2];
                // Index 1 holds the search box's y position in the window.
                searchEdit.getLocationInWindow(offsetX);
                int statusBarHeight = 0;
                if (NotchUtils.hasNotch((Activity) mRoot.getContext())) {
                    statusBarHeight = StatusBarUtils.getStatusBarHeight(mRoot.getContext());
                }
                if (callback != null && callback.isBottomBarShown()) {
                    statusBarHeight += DisplayUtil.dpToPx(13.0F);
                }
                // The needed bottom is the box's y plus 20dp plus the status-bar allowance. For
                // example, frame 1200, y 1300, 20dp as 60px and no allowance give 1360, so the
                // content moves to y -160.
                if (frameHeight < offsetX[1] + DisplayUtil.dpToPx(20.0F) + statusBarHeight) {
                    contentView.setY(frameHeight - (offsetX[1] + DisplayUtil.dpToPx(20.0F) + statusBarHeight));
                }
            } else {
                // The keyboard closed, so the content returns to its place and the box loses
                // focus.
                contentView.setY(0);
                resetSearchFocus();
            }
            // Resyncs the giphy label and cancel text with the box, as searchWatcher does.
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                giphyView.setVisibility(View.GONE);
                cancelTextView.setVisibility(View.VISIBLE);
            } else {
                giphyView.setVisibility(View.VISIBLE);
                cancelTextView.setVisibility(View.GONE);
            }
            lastVisibleHeight = frameHeight;
        }
    }

    /**
     * The window area not covered by system bars or the keyboard; its height drops when the
     * keyboard opens.
     */
    public final int getVisibleFrameHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
