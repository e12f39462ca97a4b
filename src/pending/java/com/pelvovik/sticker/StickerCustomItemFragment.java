/*
 * Shows the user's custom stickers in a RecyclerView, as a linear list when the orientation
 * argument is 0 and otherwise as a four-column grid, and lets the user add, pick or delete them.
 * Arguments set by createInstance are read in onAttach, then onCreateView inflates the layout and
 * initViews builds the adapter and loads styles through the presenter. Position 0 is the add
 * entry: it opens the media picker either directly for VIP users or after a reward ad or
 * subscription dialog. The picker result comes back through onActivityResult, which stores the new
 * style, reloads the list and reports it to the DataSelectionListener.
 */
package com.pelvovik.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.CoreService;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;
import com.pelvovik.R;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.media.SelectMediaActivity;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.sticker.adapter.StickerCustomAdapter;
import com.pelvovik.ui.ad.LoadingADHelper;
import com.pelvovik.ui.dialog.EndingDialog;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import modules.common.base.app.AppContext;
import modules.common.base.subscribe.SubscribeLauncher;
import modules.common.base.widget.ToastHelper;
import modules.editor.callback.OnItemEventListener;
import modules.editor.listener.DataSelectionHandler;
import modules.editor.listener.DataSelectionListener;
import modules.editor.mvp.sticker.StickerCustomContract;
import modules.editor.mvp.sticker.impl.StickerCustomPresenter;

import java.util.ArrayList;
import java.util.List;

public class StickerCustomItemFragment extends BaseFragment<StickerCustomContract> implements StickerCustomContract.View, DataSelectionHandler {

    public RecyclerView recyclerView;
    public StickerCustomAdapter adapter;
    /**
     * Stays -1 unless the arguments supply an index, and is passed to the listener by refreshList
     * as the loaded index.
     */
    public int currentIndex = -1;
    public DataSelectionListener listener;
    /**
     * Read from the arguments in onAttach; 0 picks the linear layout manager and is also passed to
     * it as its orientation argument.
     */
    public int orientation = 0;

    /**
     * Values go into the arguments bundle rather than fields, so they are still there when the
     * fragment is recreated, and onAttach copies them into the fields.
     */
    public static StickerCustomItemFragment createInstance(int index, int orientation) {
        StickerCustomItemFragment fragment = new StickerCustomItemFragment();
        Bundle args = new Bundle();
        args.putInt("current_index", index);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public StickerCustomContract bindPresenter() {
        return new StickerCustomPresenter(this);
    }

    /**
     * Needs mRoot to be inflated first, which onCreateView does before calling this.
     */
    public final void initViews() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        if (orientation == 0) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new StickerCustomAdapter(getContext());
        adapter.setOnItemEventListener(new OnItemEventListener() {
            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }

            @Override
            public void onItemClickVip(Object o) {

            }

            @Override
            public void onClickDown(final int position) {
                // The presenter deletes the style before the adapter removes the row, because
                // after removal getStyle(position) would return the next style instead.
                getSupportPresenter().deleteStyle(adapter.getStyle(position));
                adapter.removeStyle(position);
                if (listener != null) {
                    // Reports the shortened list together with the adapter's own selected
                    // position, not currentIndex.
                    listener.onDataLoaded(adapter.getSelectedPosition(), adapter.getStyles());
                }
            }

            @Override
            public void onItemClick(int position, Object o) {
                // The first item adds a custom sticker; non-VIP users must unlock it first
                if (position == 0) {
                    AgentEvent.report("stickers_use_diy_plus");
                    // VIP users skip the unlock dialog and go straight to the picker; 619 is the
                    // request code that onActivityResult checks.
                    if (CoreService.getInstance().getUserModule().isVip(false)) {
                        SelectMediaActivity.open(getSafeActivity(), true, false, 2, 1, 619);
                    } else {
                        // Starts loading a reward ad only when one is not already loading, so the
                        // dialog's ad option usually has one ready.
                        if (!AdUtils.getInstance().isAdLoading(AppContext.getRewardAdId())) {
                            AdUtils.getInstance().loadRewardAd(getSafeActivity(), AppContext.getRewardAdId(), new SimpleGoogleAdmob());
                        }
                        EndingDialog.showDialog(getSafeActivity())
                                .setTvVipText(getString(R.string.index_txt_vip11))
                                .setTvVipSubText(getString(R.string.index_txt_unlock1))
                                .setTvAdText(getString(R.string.sticker_txt_ads))
                                .setOnClickCallBack(new EndingDialog.ClickCallBack() {
                                    @Override
                                    public void onClose(EndingDialog dialog) {

                                    }

                                    @Override
                                    public void onAdClick(final EndingDialog dialog) {
                                        // The picker opens only when ad loading fails or when
                                        // playback closes with isDone true; closing the ad early
                                        // returns and leaves the dialog open.
                                        LoadingADHelper.Companion.newInstance(getSafeActivity(), $(R.id.layoutFragment))
                                                .show(false, new LoadingADHelper.IADCallback() {
                                                    @Override
                                                    public void onInterstitialAdClose() {

                                                    }

                                                    @Override
                                                    public void loadAdFail() {
                                                        dialog.dismiss();
                                                        SelectMediaActivity.open(getSafeActivity(), true, false, 2, 1, 619);
                                                    }

                                                    @Override
                                                    public void onRewardAdClose() {

                                                    }

                                                    @Override
                                                    public void onPlayClose(boolean isDone) {
                                                        if (!isDone) {
                                                            return;
                                                        }
                                                        dialog.dismiss();
                                                        SelectMediaActivity.open(getSafeActivity(), true, false, 2, 1, 619);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onVipClick(EndingDialog dialog) {
                                        // Reports two events, opens the subscription screen and
                                        // closes the dialog without opening the picker.
                                        AgentEvent.report("sticker2_subscription");
                                        AgentEvent.report("subscription");
                                        SubscribeLauncher.start(getSafeActivity(), 24);
                                        dialog.dismiss();
                                    }
                                });
                    }
                } else {
                    // Any other position is forwarded as a selection, with an ISortApi whose id is
                    // the style's category; items that are not StyleInfo are ignored.
                    if (listener != null && o instanceof StyleInfo) {
                        ISortApi iSortApi = new ISortApi();
                        iSortApi.setId(((StyleInfo) o).category);
                        listener.onStyleSelected(position,o,iSortApi,false);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        refreshList();
    }

    public final void refreshList() {
        // A null or empty result leaves the adapter's current styles in place instead of clearing
        // them.
        ArrayList<StyleInfo> styles = getSupportPresenter().loadStyles();
        if (styles != null && styles.size() > 0) {
            adapter.setStyles(styles);
        }
        if(listener != null){
            listener.onDataLoaded(currentIndex, adapter.getStyles());
        }
        // Switches between the list and the empty view based on the adapter's item count after
        // loading.
        if (adapter != null && adapter.getItemCount() != 0) {
            setEmptyViewShow(false);
        } else {
            showEmptyView();
        }
    }

    public void setListener(DataSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void scrollToBottom() {
        // Targets the last adapter index, e.g. 4 when there are 5 items; fromMenu is false.
        scrollToPosition(adapter.getItemCount() - 1, false);
    }

    @Override
    public void setSelectedPosition(int id) {
        if (adapter != null) {
            // -1 is passed through unchanged to clear the selection; any other value is a style id
            // that findPositionById turns into an adapter position.
            if(id == -1) {
                adapter.updateSelection(id);
            }else {
                adapter.updateSelection(adapter.findPositionById(id));
            }
        }
    }

    @Override
    public boolean selectForCode(String code, int id ) {
        int position = -1;
        if (code != null && code.equals("10001")) {
            position = id;
        }
        if (adapter != null) {
            adapter.updateSelection(position);
        }
        return code != null && code.equals("10001");
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onItemSelected(int index, Object o) {

    }

    @Override
    public int getAdapterPosition(int id) {
        int position = -1;
        if (adapter != null) {
            position = adapter.findPositionById(id);
        }
        return position;
    }

    @Override
    public boolean canHandle(String code, boolean isEditMode) {
        return false;
    }

    @Override
    public void onVideoReady(VirtualVideoView vvPreview, VirtualVideo virtualVideo) {

    }

    @Override
    public void scrollToPosition(int position, boolean fromMenu) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results from the picker opened with request code 619 that came back OK with
        // data.
        if (requestCode == 619 && resultCode == Activity.RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("album_result");
            // Only the first returned path becomes a custom sticker.
            if (pathList.size() > 0) {
                StyleInfo styleInfo = getSupportPresenter().addCustomStyle(pathList.get(0));
                // A null style from the presenter means nothing is refreshed, reported or shown in
                // a toast.
                if (styleInfo != null) {
                    refreshList();
                    if(listener != null) {
                        ISortApi iSortApi = new ISortApi();
                        iSortApi.setId(styleInfo.category);
                        // Passes position 1, just after the add entry at 0, together with the new
                        // style to the listener.
                        listener.onStyleSelected(1,styleInfo,iSortApi,false);
                    }
                    AgentEvent.report("stickers_use_diy");
                    ToastHelper.show(R.string.sticker_txt_sucess);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is not attached here (the container is given only for layout
        // parameters); mRoot is set before initViews so view lookups can find the RecyclerView.
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection4, container ,false);
        initViews();
        return mRoot;
    }

    @Override
    public Object selectItem(int _id, boolean fromMenu) {
        scrollToPosition(_id, false);
        Object resultObj = null;
        if(adapter!=null) {
            adapter.updateSelection(_id);
            resultObj = adapter.getStyle(_id);
        }
        return resultObj;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so orientation is already known when initViews picks the
        // layout manager. Without arguments the defaults -1 and 0 remain.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentIndex = bundle.getInt("current_index");
            orientation = bundle.getInt("orientation");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
