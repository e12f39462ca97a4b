/*
 * Builds a bottom panel for picking GIF, sticker, text and emoji styles, with a tab indicator
 * bound to a ViewPager of four pages and a search field shared by the pages. onCreateView wires
 * things in a fixed order: views, then the tabs and page adapter, then click handlers, then the
 * initial keyword search, which needs the adapter. A global-layout listener on the activity
 * content view detects the soft keyboard and shifts that content view up so the search box stays
 * visible. Page, tab and item callbacks share currentFragmentItem, currentSortId and
 * currentStyleId to keep the checked style in step, and forward choices, save and cancel to a
 * StyleListener.
 */
package com.pelvovik.sticker;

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

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.common.widget.ClearEditText;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.pelvovik.R;
import com.pelvovik.activity.CoverActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.model.ICommon;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.sticker.adapter.GifPageAdapter;
import com.alvaza.base.lib.utils.InputUtls;

import app.common.ui.bar.NavBarUtils;
import app.common.util.screen.StatusBarUtils;
import app.base.util.DensityUtils;
import app.base.util.Logger;
import app.editor.tab.SortTabAdapter;
import app.editor.listener.EditCallback;
import app.editor.listener.SortPagerListener;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import ext.magic.indicator.helper.MagicIndicatorHelper;

/**
 * GIF/贴纸/文字/表情的编辑界面，控制搜索框随软键盘移动以及 ViewPager 切换
 */
public class StickerGifFragment extends BaseFragment {

    /**
     * Holds the four sorts in tab and page order: sticker, GIF, text, emoji. The index here is the
     * ViewPager position, so the emoji page is position 3.
     */
    private ArrayList<ISortApi> sortApis = new ArrayList<>();

    private GifPageAdapter pageAdapter;
    private MagicIndicator tabIndicator;
    private RtlViewPager viewPager;
    private SortTabAdapter navigatorAdapter;
    /**
     * The activity's content view; it is set only when the host is EditActivity or CoverActivity,
     * and without it no keyboard tracking or shifting happens.
     */
    private View rootView;
    // 当前滑到的ViewPager页面
    private int currentFragmentItem = 0;
    /**
     * Style pid shown as checked on the current page; -1 means none, and onPageSelected then falls
     * back to the host's current sticker style.
     */
    private int currentStyleId = -1;
    private ImageView sureButton;
    private ImageView cancelButton;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Holds the last visible window height seen by the layout listener, not a keyboard height;
     * layout passes that leave it unchanged are skipped.
     */
    private int lastKeyboardHeight;
    private View gifContainer;
    private StyleListener styleListener;
    private View giphyLabel;
    private TextView cancelText;
    private LinearLayout searchLayout;
    private RelativeLayout disableLayout;
    private ClearEditText searchEdit;
    private String currentSortId;
    private String pendingSortId;
    private int pendingPosition;

    private String initialKeyword;
    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * 样式选择回调
     */
    public interface StyleListener {
        void onStyleClickDown(int position, String sortId);

        void onStyleClick(int position, Object pos, ISortApi sortApi, StyleInfo info);

        /**
         * When true, 13dp is added to the offset used to lift the content above the keyboard.
         */
        boolean needExtraOffset();

        void onStylesLoaded(int position, ArrayList list);

        void save();

        void cancel();

        boolean isTextPicture();

        Object getCurrentStyle();
    }

    /**
     * Shows the cancel text instead of the Giphy label while the search box has text, and the
     * reverse when it is empty.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (text != null && s.toString().length() != 0) {
                giphyLabel.setVisibility(View.GONE);
                cancelText.setVisibility(View.VISIBLE);
            } else {
                giphyLabel.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Returns a fragment with an empty argument bundle; call setKeyword and setStyleListener
     * before its view is created.
     */
    public static StickerGifFragment newInstance() {
        StickerGifFragment fragment = new StickerGifFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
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
        TAG = StickerGifFragment.class.getSimpleName();
        initView();
        initEvent();
        initListener();
        initData();
        return mRoot;
    }

    private void initView() {
        sureButton = mRoot.findViewById(R.id.iv_gif_sure);
        cancelButton = mRoot.findViewById(R.id.iv_gif_cancel);
        gifContainer = mRoot.findViewById(R.id.fl_gif);
        sureButton.setVisibility(View.VISIBLE);
        viewPager = mRoot.findViewById(R.id.gif_viewpager);
        tabIndicator = mRoot.findViewById(R.id.gif_tabTopView);
        // Other hosts leave rootView null, so the keyboard listener is never registered for them.
        if (getActivity() instanceof EditActivity || getActivity() instanceof CoverActivity) {
            rootView = getActivity().findViewById(android.R.id.content);
        }
        searchLayout = mRoot.findViewById(R.id.ll_search);
        disableLayout = mRoot.findViewById(R.id.ll_disable_view);
        searchEdit = mRoot.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(searchWatcher);
        //Giphy控件
        giphyLabel = mRoot.findViewById(R.id.tv_giphy);
        //取消按钮
        cancelText = mRoot.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires searchWatcher, which restores the Giphy label.
                searchEdit.setText("");
                hideKeyboard();
            }
        });
        viewPager.addOnPageChangeListener(getViewPagerPageChangeListener());
        //add listener
        controlKeyboardLayout();
    }

    /**
     * While hidden, the selection state is reset and the keyboard listener is detached from the
     * activity's view tree; it is attached again when shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            currentSortId = null;
            currentStyleId = -1;
            removeKeyboardLayoutListener();
        } else {
            controlKeyboardLayout();
        }
    }


    /**
     * 控制软键盘的高低
     */
    private void controlKeyboardLayout() {
        removeKeyboardLayoutListener();
        if (rootView != null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Clears the field after removing it so a second call is a no-op.
     */
    private void removeKeyboardLayoutListener() {
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }


    /**
     * 搜索框跟随软键盘的高度改变
     */
    private void possiblyResizeChildOfContent() {
        int heightDifference;
        Logger.logMessage("################# controlKeyboardLayout possiblyResizeChildOfContent:");
        int usableHeightNow = getVisibleHeight();

        if (usableHeightNow != lastKeyboardHeight) {

            int rootViewHeight = rootView.getRootView().getHeight();

            heightDifference = rootViewHeight - usableHeightNow;

            // Example: root height 2000 and visible height 1200 give a gap of 800, above 500, so
            // the keyboard is treated as shown.
            if (heightDifference > (rootViewHeight / 4)) {//软键盘出现

                int[] locationSearchEt = new int[2];
                searchEdit.getLocationInWindow(locationSearchEt);
                int naviBarHeight = 0;
                boolean isSurpport = NavBarUtils.hasNavigationBar((Activity) mRoot.getContext());
                if (isSurpport) {
                    naviBarHeight = StatusBarUtils.getNavigationBarHeight(mRoot.getContext());
                }
                if (styleListener.needExtraOffset()) {
                    naviBarHeight += DensityUtils.dp2px(13.0f);
                }
                // Example at a density where 20dp is 60px: search box top 1300 and no navigation
                // bar give a needed bottom of 1360. That exceeds a visible height of 1200, so the
                // content moves by -160px. If it fits, the content is not moved.
                if (usableHeightNow < (locationSearchEt[1] + DensityUtils.dp2px(20.0f) + naviBarHeight)) {
                    int unVisibility = usableHeightNow - (locationSearchEt[1] + DensityUtils.dp2px(20) + naviBarHeight);
                    rootView.setY(unVisibility);
                }
            } else {//软键盘隐藏
                // Keyboard gone: the content returns to its normal position, and the field is made
                // non-focusable again so it cannot grab focus on its own.
                rootView.setY(0);
                hideKeyboard();
            }

            //搜索状态下控制 取消,Giphy 显示隐藏
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                giphyLabel.setVisibility(View.GONE);
                cancelText.setVisibility(View.VISIBLE);
            } else {
                giphyLabel.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
            }
            // Records the height only after handling it, so the next pass compares against this
            // state.
            lastKeyboardHeight = usableHeightNow;
        }
    }

    /**
     * Visible display frame height of the window, which shrinks while the soft keyboard covers
     * part of it.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * 禁用掉软键盘
     */
    private void hideKeyboard() {
        // Turning focusability off after hiding keeps the field from reopening the keyboard; the
        // field's click handler turns it back on.
        InputUtls.hideKeyboard(searchEdit);
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
    }

    private void initEvent() {
        initSorts();
    }

    private void initListener() {
        // A null listener still makes these views clickable. Setting it this way lets them take
        // taps before the views behind them get them.
        gifContainer.setOnClickListener(null);
        disableLayout.setOnClickListener(null);
        cancelButton.setOnClickListener(this::onCancelClick);
        sureButton.setOnClickListener(this::onSaveClick);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, unspecified and search actions all run the search. Returning false leaves
                // the default editor-action handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    hideKeyboard();
                }
                return false;
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusability was turned off by hideKeyboard, so it is restored here. The input
                // is shown after 200ms so the field can take focus first.
                searchEdit.requestFocus();
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputUtls.showInput(searchEdit);
                    }
                }, 200);
            }
        });
    }

    private void initData() {
        //填充初始搜索关键字
        setSearchText(initialKeyword);
    }

    /**
     * 初始化分类标签与分页
     */
    private void initSorts() {
        // The guard keeps a second call from adding the four sorts to sortApis again and building
        // a second adapter.
        if (pageAdapter == null) {
            ISortApi sortApiBusinessGif = new ISortApi("20000", getString(R.string.sticker_title_gif), 1);
            ISortApi sortApiBusinessSticker = new ISortApi("20001", getString(R.string.index_txt_sticker), 1);
            ISortApi sortApiText = new ISortApi("20002", getString(R.string.index_txt_text), 1);
            ISortApi sortApiEmoji = new ISortApi("20003", getString(R.string.sticker_txt_emoji), 1);
            // Sticker goes in before GIF, so the first tab and default page is the sticker sort.
            sortApis.add(sortApiBusinessSticker);
            sortApis.add(sortApiBusinessGif);
            sortApis.add(sortApiText);
            sortApis.add(sortApiEmoji);

            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            navigatorAdapter = new SortTabAdapter(this::onTabClick);
            navigatorAdapter.setSortList(sortApis);
            commonNavigator.setAdapter(navigatorAdapter);
            tabIndicator.setNavigator(commonNavigator);
            // Links the indicator to the pager so swipes move the tab highlight.
            MagicIndicatorHelper.bind(tabIndicator, viewPager);

            pageAdapter = new GifPageAdapter(getChildFragmentManager(), sortApis, 1, getSortPagerListener());

            // An offscreen limit equal to the page count keeps every page alive. search() and
            // findStyleInPages reach each page through getFragment(i).
            viewPager.setOffscreenPageLimit(sortApis.size());
            viewPager.setAdapter(pageAdapter);
        }

        // Reset to the first page each time; the smooth flag has no visible effect when the pager
        // is already there.
        currentFragmentItem = 0;
        viewPager.setCurrentItem(0, true);//默认选中第一页
    }

    private EditCallback getSortPagerListener() {
        // Bridges page events to the StyleListener; every callback except getCurrentData does
        // nothing when no listener is set.
        return new SortPagerListener() {
            @Override
            public void onDataLoaded(int position, ArrayList list) {
                if (styleListener != null) {
                    styleListener.onStylesLoaded(position, list);
                }
            }

            @Override
            public void onItemClick(final int curPosition, Object pos, ISortApi versionApi, final boolean canDownload) {
                if (styleListener != null) {
                    // The selection is set and the sort ids recorded before the null check, so
                    // they change even when no StyleInfo is found and the host is not notified.
                    pageAdapter.setSelection(versionApi.getId(), curPosition);
                    currentSortId = versionApi.getId();
                    pendingSortId = currentSortId;
                    pendingPosition = curPosition;

                    // The data is looked up on the page being shown, currentFragmentItem, not on
                    // the page named by versionApi.
                    StyleInfo styleInfo = (StyleInfo) pageAdapter.getItemData(currentFragmentItem, curPosition, true);
                    if (styleInfo == null) {
                        return;
                    }
                    navigatorAdapter.setCurrentId(currentSortId);
                    currentStyleId = styleInfo.pid;
                    styleListener.onStyleClick(curPosition, pos, versionApi, styleInfo);
                    Logger.log(TAG, "onItemClick:mCurFragmentItem:" + currentFragmentItem + " mCurStyleID:" + currentStyleId);
                }
            }

            @Override
            public void onClickDown(int curPosition, Object pos, String parentId) {
                if (styleListener != null) {
                    // Only a StyleInfo payload updates currentStyleId; the host is notified of the
                    // press either way.
                    if (pos != null && pos instanceof StyleInfo) {
                        StyleInfo info = (StyleInfo) pos;
                        currentStyleId = info.pid;
                        Logger.log(TAG, "onClickDown:mCurFragmentItem:" + currentFragmentItem + " mCurStyleID:" + currentStyleId);
                    }
                    styleListener.onStyleClickDown(curPosition, parentId);
                }
            }

            @Override
            public void onSortSelected(ISortApi api) {
                super.onSortSelected(api);
            }

            @Override
            public Object getCurrentData() {
                if (styleListener != null) {
                    return styleListener.getCurrentStyle();
                }
                return null;
            }
        };
    }

    private ViewPager.OnPageChangeListener getViewPagerPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Unchecks the style on the page being left before currentFragmentItem moves to
                // the new page.
                pageAdapter.setCheckedStyle(currentFragmentItem, -1);
                currentFragmentItem = position;
                ISortApi sortApi = sortApis.get(position);
                currentSortId = sortApi.getId();
                navigatorAdapter.setCurrentId(currentSortId);
                // With no style chosen yet, the host's current sticker style is used if its style
                // id is nonzero. A style id of 0 leaves the value at -1.
                if (currentStyleId == -1) {
                    if (styleListener != null) {
                        if (styleListener.getCurrentStyle() != null && styleListener.getCurrentStyle() instanceof StickerInfo) {
                            ICommon info = (StickerInfo) styleListener.getCurrentStyle();
                            if (info.getStyleId() != 0) {
                                currentStyleId = info.getStyleId();
                            }
                        }
                    }
                }
                pageAdapter.setCheckedStyle(currentFragmentItem, currentStyleId);
                // Position 3 is the emoji sort. It hides the search bar, shows the blocking layout
                // and closes the keyboard; the other pages show the search bar.
                if (position == 3) {
                    disableLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    hideKeyboard();
                } else {
                    disableLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                }
                Logger.log(TAG, "onPageScrolled:mCurFragmentItem:" + currentFragmentItem + " mCurStyleID:" + currentStyleId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    private void onTabClick(final int position) {
        // Captured before any change so onPageSwitched gets the page being left.
        final int previousItem = currentFragmentItem;
        currentSortId = sortApis.get(position).getId();
        if (viewPager.getCurrentItem() != position)
            viewPager.setCurrentItem(position, true);
        if (pageAdapter != null) {
            pageAdapter.onPageSwitched(previousItem, position);
            // Loads data for the tapped page with arguments 0 and false each time the tab is
            // tapped, even if that page is already shown.
            pageAdapter.loadPageData(position, 0, false);
        }
        currentFragmentItem = position;
    }

    /**
     * Notifies the host, then resets to the first page and clears the search. search() then runs
     * with an empty string so every page drops its filter before the fragment goes back.
     */
    private void onCancelClick(View v) {
        if (styleListener != null) {
            styleListener.cancel();
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        searchEdit.setText("");
        hideKeyboard();
        search();
        onBackPressed();
    }

    /**
     * Same reset as cancel, but calls save and reports the GIF-use event first. It also reports
     * the text-picture event when the host says the content is a text picture.
     */
    private void onSaveClick(View mRoot) {
        if (styleListener != null) {
            styleListener.save();
            AgentEvent.report("stickers_use_gif");
            if (styleListener.isTextPicture()) {
                AgentEvent.report("text_picture_success");
            }
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        searchEdit.setText("");
        hideKeyboard();
        search();
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The listener sits on the activity's view tree, which outlives this fragment's view, so
        // it is removed here.
        removeKeyboardLayoutListener();
        super.onDestroyView();
    }

    /**
     * 用搜索的输入框的关键字进行搜索
     */
    private void search() {
        String text = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            searchEdit.getText().toString();
        } else {
            text = "";
        }
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            ((StickerGifItemFragment) pageAdapter.getFragment(i)).search(text);
        }
    }

    /**
     * 外部传入当前要选中的样式，可在各个picker中查找
     */
    public void checkStyleInAllPages(int pid) {
        // Marks the pid on every page; it does nothing before the adapter exists.
        if (pageAdapter == null) return;
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            pageAdapter.setCheckedStyle(i, pid);
        }
    }


    public void clearSelectedStyle() {
        if (pageAdapter == null) {
            return;
        }
        // Unchecks only the current page's style and resets currentStyleId to the none value.
        currentStyleId = -1;//当前被选中的样式id
        pageAdapter.setCheckedStyle(currentFragmentItem, currentStyleId);
    }

    /**
     * Needs the view, since searchEdit is assigned in initView. It puts the cursor at the end and
     * runs the search on all pages.
     */
    public void setSearchText(String key) {
        if (TextUtils.isEmpty(key)) {
            key = "";
        }
        searchEdit.setText(key);
        searchEdit.setSelection(key.length());
        //所有页开启搜索
        search();
    }

    public void refreshPages() {
        pageAdapter.refreshPages();
    }

    /**
     * Looks at the same position in each page in order and returns the first StyleInfo whose pid
     * matches. Positions past a page's item count are skipped. A match is checked on the current
     * page, not the page where it was found; null means no page matched.
     */
    public StyleInfo findStyleInPages(int ctpId, int position) {
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            if (position < ((StickerGifItemFragment) pageAdapter.getFragment(i)).getListAdapter().getItemCount()) {
                StyleInfo info = (StyleInfo) ((StickerGifItemFragment) pageAdapter.getFragment(i)).getStyle(position, false);
                if (info != null && info.pid == ctpId) {
                    pageAdapter.setCheckedStyle(currentFragmentItem, ctpId);
                    return info;
                }
            }
        }
        return null;
    }

    public void setStyleListener(StyleListener listener) {
        styleListener = listener;
    }

    @Override
    public void showNetworkView() {
        super.showNetworkView();
        // Without loaded content there is nothing to save, so the confirm button is hidden.
        sureButton.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        sureButton.setVisibility(View.GONE);
    }

    /**
     * Read only by initData, so it takes effect only when set before onCreateView.
     */
    public void setKeyword(String keyword) {
        initialKeyword = keyword;
    }
}
