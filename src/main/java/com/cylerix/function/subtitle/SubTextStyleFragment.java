/*
 * Shows two pickable lists for a caption, caption styles ("bubble") and flower texts ("funny
 * word"), through a CaptionStyleHandler, and reports each pick to a TimelineCallback. newInstance
 * stores the sort api and index as arguments, onAttach reads them back, and onCreateView inflates
 * the layout and builds the handler in initView. The handler's onInitialized triggers the style
 * load and its onRefresh triggers the flower-text load; the presenter answers in
 * onCaptionStylesLoaded or onFlowerTextsLoaded, which fill the handler and push its list to the
 * callback. setCallback must be called for any pick to be reported, and the methods that check
 * styleHandler do nothing until initView has run.
 */
package com.cylerix.function.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.parser.models.CaptionStyleInfo;
import com.cylerix.function.subtitle.helper.CaptionStyleHandler;
import com.cylerix.model.FlowerTextInfo;
import com.cylerix.model.ISortApi;
import com.cylerix.model.WordInfo;

import java.util.List;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.text.contract.CaptionStyleView;
import app.text.presenter.TextStylePresenter;
import app.permission.MessageUtils;
import app.media.DialogToastUtils;

public class SubTextStyleFragment extends BaseFragment<CaptionStyleView> implements CaptionStyleView.CaptionCallback, PlayerCallback {
    public CaptionStyleHandler styleHandler;
    public ISortApi sortApi;
    public WordInfo selectedWord;
    public View functionLayout;
    public TimelineCallback callback;
    public int currentIndex = -1;

    /**
     * Fragment arguments are restored when the system re-creates the fragment, so onAttach reads
     * the values back from the bundle rather than from fields set here.
     */
    public static SubTextStyleFragment newInstance(ISortApi sortApi, int currentIndex, int orientation) {
        final SubTextStyleFragment fragment = new SubTextStyleFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("sort_api", sortApi);
        bundle.putInt("current_index", currentIndex);
        bundle.putInt("orientation", orientation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CaptionStyleView bindPresenter() {
        return new TextStylePresenter(SubTextStyleFragment.this);
    }

    @Override
    public void onDataChanged(int index, Object data) {
        if (styleHandler == null) {
            return;
        }
        // Index 0 opens the bubble menu; any other index, for example 1, opens the funny-word
        // menu.
        int menuId = index == 0 ? R.id.btn_bubble : R.id.btn_funnyword;
        // data must be a WordInfo, or this cast throws ClassCastException.
        selectedWord = (WordInfo) data;
        FlowerTextInfo funnyWordInfo = selectedWord.getFlowerTextInfo();
        // A word with no flower text passes font id 0.
        int fontId = funnyWordInfo != null ? funnyWordInfo.getId() : 0;
        // The word's style and font ids are handed to the handler before the menu switch, so the
        // switch runs with this word's ids already in place.
        styleHandler.setIndexes(selectedWord.getStyleId(), fontId);
        styleHandler.onMenuChanged(menuId);
    }

    public void selectStyle(int index) {
        if (styleHandler != null) {
            styleHandler.setStyleIndex(index);
        }
    }

    @Override
    public void onStatusChanged(int oper) {
        // The same value is passed to both the style selector and the funny-word selector.
        styleHandler.selectStyleAt(oper);
        styleHandler.selectFunnyWordAt(oper);
    }

    /**
     * With no activity this returns early and leaves styleHandler null, so later null-checked
     * calls do nothing.
     */
    public final void initView() {
        if (getSafeActivity() == null) {
            return;
        }
        functionLayout = $(R.id.subtitle_function_layout);
        styleHandler = new CaptionStyleHandler(getSafeActivity(), functionLayout, new CaptionStyleHandler.CaptionStyleListener() {
            @Override
            public void onInitialized() {
                loadStyleList();
            }

            @Override
            public void onStyleClicked(int index, Object data) {
                if (callback != null) {
                    // The shared sortApi is changed in place before it is passed on: operType 1
                    // marks a style pick and 2 marks a funny-word pick, with operPosition set to
                    // the list index. onSelectionChanged passes it unchanged, so it keeps the type
                    // and position of the last pick.
                    sortApi.operType = 1;
                    sortApi.operPosition = index;
                    callback.onItemSorted(styleHandler.getCurrentPosition(), data, sortApi, false);
                }
            }

            @Override
            public void onRefresh() {
                loadFlowerList();
            }

            @Override
            public void onFunnyWordClicked(int index, Object data) {
                if (callback != null) {
                    sortApi.operType = 2;
                    sortApi.operPosition = index;
                    callback.onItemSorted(styleHandler.getCurrentPosition(), data, sortApi, false);
                }
            }

            @Override
            public void onSelectionChanged() {
                if (callback != null) {
                    callback.onItemSorted(styleHandler.getCurrentPosition(), null, sortApi, false);
                }
            }
        });
    }

    public final void loadStyleList() {
        // The result arrives in onCaptionStylesLoaded, or in onCaptionError on failure.
        getSupportPresenter().loadBubbleList(1);
    }

    @Override
    public void onCaptionStylesLoaded(List<? extends CaptionStyleInfo> list, boolean hasMore) {
        DialogToastUtils.dismissProgress();
        hidePageLoading();
        // An empty list shows the empty view and leaves the handler's previous styles in place;
        // the callback still receives whatever styles the handler holds.
        if (list.size() > 0) {
            setEmptyViewShow(false);
            styleHandler.setStyles(list, hasMore);
        } else {
            showEmptyView();
        }
        if (callback != null) {
            // currentIndex, read from the arguments, tells the callback which list these items
            // belong to.
            callback.setItems(currentIndex, styleHandler.getStyles());
        }
    }

    public final void loadFlowerList() {
        // The page loader is shown here and hidden again in onFlowerTextsLoaded or by the error
        // path.
        showPageLoading();
        getSupportPresenter().loadFunnyWordList(1);
    }

    @Override
    public void onFlowerTextsLoaded(List<? extends FlowerTextInfo> list, boolean hasMore) {
        DialogToastUtils.dismissProgress();
        hidePageLoading();
        if (list.size() > 0) {
            setEmptyViewShow(false);
            styleHandler.setFunnyWords(list, hasMore);
        } else {
            showEmptyView();
        }
        if (callback != null) {
            callback.setItems(currentIndex, styleHandler.getFunnyWords());
        }
    }

    @Override
    public void onProgress(int index) {
        // Only menu type 1, the funny-word list, shows download progress; type 0 does nothing.
        if (styleHandler.getMenuType() == 0) {
        } else if (styleHandler.getMenuType() == 1) {
            styleHandler.updateProgress(index);
        }
    }

    @Override
    public void onCaptionError(int errorCode) {
        DialogToastUtils.dismissProgress();
        MessageUtils.showError(errorCode);
    }

    public void setCallback(TimelineCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean hasTrack(String trackId, int index) {
        // Returns true only when trackId equals the sort api's id; the index argument is not used.
        return trackId != null && sortApi != null && trackId.equals(sortApi.getId());
    }

    @Override
    public void setFlag(int flag, boolean isCenter) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void bindPlayer(VirtualVideoView videoView, VirtualVideo virtualVideo) {

    }

    @Override
    public boolean setTrackEnabled(String trackId, boolean isSelected) {
        return false;
    }

    @Override
    public int getTrackIndex(int index) {
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            sortApi = bundle.getParcelable("sort_api");
            currentIndex = bundle.getInt("current_index");
            bundle.getInt("orientation");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before initView runs, because initView looks up
        // subtitle_function_layout among the fragment's views.
        mRoot = inflater.inflate(R.layout.fragment_edit_text_style, container, false);
        initView();
        return mRoot;
    }

    @Override
    public Object getValue(int index, boolean updateProgress) {
        if (styleHandler == null) {
            return null;
        }
        // Menu type 0 selects and returns the style at index, type 1 the funny word at index; any
        // other type returns null.
        if (styleHandler.getMenuType() == 0) {
            return styleHandler.selectStyle(index);
        } else if (styleHandler.getMenuType() == 1) {
            return styleHandler.selectFunnyWord(index);
        }
        return null;
    }
}
