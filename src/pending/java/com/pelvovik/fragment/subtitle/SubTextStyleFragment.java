/*
 * Shows the caption style and funny-word lists for one page of the subtitle editor and reports
 * what the user picks to the parent editor. Arguments are read in onAttach before onCreateView
 * builds a CaptionStyleHandler over the subtitle layout. Each pick is forwarded to the
 * EditCallback along with sortApi, after its operType and operPosition are stamped. Once the
 * handler reports a list as bound, the presenter loads page 1 of that list. Its results come back
 * through onStyleListLoaded or onFlowerListLoaded, which fill the handler and pass the handler's
 * data to the callback under currentIndex.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.helper.CaptionStyleHandler;
import com.pelvovik.model.FlowerTextInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import lib.common.api.error.ErrorHandler;
import lib.editor.callback.EditCallback;
import lib.editor.callback.SortPageListener;
import lib.editor.presenter.subtitle.style.StylePresenter;
import lib.editor.presenter.subtitle.style.impl.StylePresenterImpl;
import lib.editor.utils.DialogUtils;

import java.util.List;

public class SubTextStyleFragment extends BaseFragment<StylePresenter> implements StylePresenter.StyleView, SortPageListener {


    /**
     * Comes from the arguments. Its operType and operPosition are overwritten before every
     * forwarded pick, so the callback sees the kind and position of the latest pick.
     */
    private ISortApi sortApi;
    private CaptionStyleHandler styleHandler;
    private View subtitleLayout;
    private EditCallback callback;
    private WordInfo wordInfo;
    /**
     * Stays -1 until onAttach finds arguments. It is the page index sent back with
     * onPageDataLoaded.
     */
    int currentIndex = -1;

    /**
     * The values go into the Bundle rather than fields so that they survive fragment recreation.
     * onAttach reads them back under the same keys.
     */
    public static SubTextStyleFragment newInstance(ISortApi sortApi, int currentIndex, int orientation) {
        SubTextStyleFragment fragment = new SubTextStyleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("sort_api", sortApi);
        bundle.putInt("current_index", currentIndex);
        bundle.putInt("orientation", orientation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Bundle args = getArguments();
        // When no arguments were set, sortApi stays null and currentIndex stays -1.
        if (args != null) {
            sortApi = args.getParcelable("sort_api");
            currentIndex = args.getInt("current_index");
            int orientation = args.getInt("orientation");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_text_style, container, false);
        initView();
        return mRoot;
    }

    private void initView() {
        // Without an activity no handler is built. Methods that test styleHandler for null
        // (onWordStyleChosen, getItemData) then do nothing.
        if (getSafeActivity() == null) {
            return;
        }
        subtitleLayout = $(R.id.subtitle_function_layout);
        // Every listener method that forwards a pick first checks callback, so picks made before
        // setCallback are dropped.
        styleHandler = new CaptionStyleHandler(getSafeActivity(), subtitleLayout, new CaptionStyleHandler.CaptionMenuListener() {
            @Override
            public void onMenuChanged() {
                if (callback != null) {
                    callback.onItemApplied(styleHandler.getMenuType(), null, sortApi, false);
                }
            }

            @Override
            public void onStyleItemClick(int position, Object data) {
                if (callback != null) {
                    // operType 1 marks a pick from the style list.
                    sortApi.operType = 1;
                    sortApi.operPosition = position;
                    callback.onItemApplied(styleHandler.getMenuType(), data, sortApi, false);
                }
            }

            @Override
            public void onFunnyWordItemClick(int position, Object data) {
                if (callback != null) {
                    // operType 2 marks a pick from the funny-word list.
                    sortApi.operType = 2;
                    sortApi.operPosition = position;
                    callback.onItemApplied(styleHandler.getMenuType(), data, sortApi, false);
                }
            }

            @Override
            public void onStylesBound() {
                // Binding the style list loads page 1 of styles. The result arrives in
                // onStyleListLoaded.
                loadFirstPage();
            }

            @Override
            public void onFunnyWordsBound() {
                // Binding the funny-word list shows the page spinner and reloads flower texts from
                // page 1. The result arrives in onFlowerListLoaded.
                reloadPage();
            }
        });

    }

    @Override
    public StylePresenter bindPresenter() {
        return new StylePresenterImpl(this);
    }

    @Override
    public boolean isSameSortId(String id, int currentIndex) {
        // The match depends only on the id equalling sortApi's id, and the index argument plays no
        // part. A null id or a missing sortApi gives false.
        return id != null && sortApi != null && id.equals(sortApi.getId());
    }

    @Override
    public boolean isSortHandled(String id, boolean isEdit) {
        return false;
    }

    @Override
    public void onProgressChanged(int playPosition, boolean seeking) {

    }

    @Override
    public void onVideoViewReady(VirtualVideoView videoView, VirtualVideo virtualVideo) {

    }

    private void loadFirstPage() {
        getSupportPresenter().loadStyles(1);
    }

    private void reloadPage() {
        showPageLoading();
        getSupportPresenter().loadFlowerTexts(1);
    }

    @Override
    public void onRefreshDone() {

    }

    @Override
    public void onTextStyleChanged(int result) {
        // Closes the loading dialog and passes the result code on to ErrorHandler to display.
        DialogUtils.dismissLoading();
        ErrorHandler.showError(result);
    }

    @Override
    public void onStyleClicked(int position) {
        // Download progress is updated only while menu type 1 is active.
        if (styleHandler.getMenuType() != 0 && styleHandler.getMenuType() == 1) {
            styleHandler.updateDownloadProgress(position);
        }
    }

    @Override
    public int getDefaultPosition(int position) {
        return -1;
    }

    @Override
    public void onStyleSelected(int position) {
        // Both lists are reset with the same position.
        styleHandler.resetStyleSelection(position);
        styleHandler.resetFunnyWordSelection(position);
    }

    @Override
    public void onStyleListLoaded(List<? extends StyleInfo> data, boolean refresh) {
        DialogUtils.dismissLoading();
        hidePageLoading();
        // A null or empty list shows the empty view. The callback is told in either case.
        if (data != null && data.size() > 0) {
            setEmptyViewShow(false);
            styleHandler.setStyleList(data, refresh);
        } else {
            showEmptyView();
        }
        if (callback != null) {
            // Sends the handler's stored style data, not just the page that just arrived.
            callback.onPageDataLoaded(currentIndex, styleHandler.getStyleData());
        }
    }

    @Override
    public void onFlowerListLoaded(List<? extends FlowerTextInfo> data, boolean refresh) {
        DialogUtils.dismissLoading();
        hidePageLoading();
        if (data != null && data.size() > 0) {
            setEmptyViewShow(false);
            styleHandler.setFunnyWordList(data, refresh);
        } else {
            showEmptyView();
        }
        if (callback != null) {
            // As with styles, the callback gets the handler's full funny-word data.
            callback.onPageDataLoaded(currentIndex, styleHandler.getFunnyWordData());
        }
    }

    @Override
    public void onWordStyleChosen(int word_style, Object data) {
        if (styleHandler == null) {
            return;
        }
        // style 0 opens the bubble menu, anything else the funny-word menu
        int menuType = R.id.btn_funnyword;
        if (word_style == 0) {
            menuType = R.id.btn_bubble;
        }
        // data must be a WordInfo: any other type throws ClassCastException, and null fails on
        // getFlowerTextInfo.
        wordInfo = (WordInfo) data;
        FlowerTextInfo flowerTextInfo = wordInfo.getFlowerTextInfo();
        // A word with no flower text selects funny-word id 0.
        int funnyWordId = 0;
        if (flowerTextInfo != null) {
            funnyWordId = flowerTextInfo.getId();
        }
        styleHandler.setSelectedIds(wordInfo.getStyleId(), funnyWordId);
        // The ids are set before the menu is checked, so the menu that opens can mark the word's
        // current choices.
        styleHandler.onMenuChecked(menuType);
    }

    @Override
    public Object getItemData(int position, boolean isDown) {
        // Menu type 0 picks from styles and type 1 from funny words. Any other type, or no
        // handler, gives null.
        if (styleHandler != null && styleHandler.getMenuType() == 0) {
            return styleHandler.selectStyle(position);
        } else if (styleHandler != null && styleHandler.getMenuType() == 1) {
            return styleHandler.selectFunnyWord(position);
        }
        return null;
    }
    /**
     * The adapter calls this right after newInstance. Without it, picks and load results never
     * reach the parent.
     */
    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }
}
