/*
 * Shows the user's own stickers as a horizontal list or a 4-column grid, loaded, added and removed
 * through a SelfStickerPresenter and mirrored to a TimelineCallback listener. Position 0 acts as
 * the add entry. VIP accounts open the album picker with request code 619 straight away, while
 * others first get a dialog offering the subscription page or a reward ad. The picked path returns
 * in onActivityResult, becomes a sticker through the presenter and is reported to the listener.
 * Player callbacks mostly keep the adapter's selected and scrolled positions in step. Orientation
 * must arrive through the arguments before onCreateView builds the list.
 */
package com.cylerix.function.sticker;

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

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.function.sticker.adapter.StickerCustomAdapter;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.ISortApi;
import com.cylerix.model.StickerMode;
import com.cylerix.view.ad.LoadingADHelper;
import com.cylerix.view.dialog.EndingDialog;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;

import java.util.ArrayList;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.codes.ServiceCodes;
import app.permission.ToastUtil;
import app.ads.AdManager;
import app.sticker.view.SelfStickerView;
import app.sticker.presenter.SelfStickerPresenter;
import app.editor.host.ItemListener;

public class StickerCustomItemFragment extends BaseFragment<SelfStickerView> implements SelfStickerView.SelfStickerUi, PlayerCallback {

    public RecyclerView recyclerView;
    public StickerCustomAdapter adapter;
    public TimelineCallback listener;
    /**
     * Index handed to the listener by refreshData. It stays -1 unless the arguments supply one.
     */
    public int currentIndex = -1;
    /**
     * Replaced in onAttach from the arguments, and read once by initRecyclerView to pick the
     * layout manager.
     */
    public int orientation = RecyclerView.HORIZONTAL;

    /**
     * The bundle keys here must match the ones onAttach reads back, or the fragment keeps its
     * default index and orientation.
     */
    public static StickerCustomItemFragment newInstance(int index, int orientation) {
        StickerCustomItemFragment fragment = new StickerCustomItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("current_index", index);
        bundle.putInt("orientation", orientation);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A status of -1 clears the selection. Any other status is treated as a pid and mapped to an
     * adapter position through findPositionByPid.
     */
    @Override
    public void onStatusChanged(int status) {
        if (adapter != null) {
            if (status == -1) {
                adapter.setSelectedPosition(-1);
            } else {
                adapter.setSelectedPosition(adapter.findPositionByPid(status));
            }
        }
    }

    @Override
    public SelfStickerView bindPresenter() {
        return new SelfStickerPresenter(this);
    }

    /**
     * HORIZONTAL gets a linear list, and every other orientation value falls through to a 4-column
     * grid. The adapter listener is attached before data loads, so rows never exist without a
     * handler.
     */
    public final void initRecyclerView() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        if (orientation == RecyclerView.HORIZONTAL) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), orientation, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter = new StickerCustomAdapter(getContext());
        adapter.setListener(new ItemListener() {

            @Override
            public boolean isItemValid(int position) {
                // Returns false for every position.
                return false;
            }

            @Override
            public void onItemSelected(int position) {
                // The sticker is read and removed from the presenter before the adapter drops the
                // row. If the order were swapped, getItem would return the item that shifted into
                // that position.
                getSupportPresenter().removeSticker(adapter.getItem(position));
                adapter.removeItem(position);
                if (listener != null) {
                    listener.setItems(adapter.getSelectedPosition(), adapter.getStickers());
                }
            }

            @Override
            public void onItemChanged(int position, Object extra) {
                if (position == 0) {
                    AgentEvent.report("stickers_use_diy_plus");
                    if (CoreService.getInstance().getAccountModule().isVipActive(false)) {
                        SelectMediaActivity.startAeMediaAlbumWithGif(getSafeActivity(), true, false, 2, 1, 619);
                    } else {
                        // A reward ad is loaded only when none is already loading for this code,
                        // so reopening the dialog does not start a second load.
                        if (!AdUtils.getInstance().isAdLoading(ServiceCodes.getAlternateCode())) {
                            AdUtils.getInstance().loadRewardAd(getSafeActivity(), ServiceCodes.getAlternateCode(), new SimpleGoogleAdmob());
                        }
                        EndingDialog.showDialog(getSafeActivity()).setTvVipText(getString(R.string.index_txt_vip11))
                                .setTvVipSubText(getString(R.string.index_txt_unlock1))
                                .setTvAdText(getString(R.string.sticker_txt_ads))
                                .setOnClickCallBack(new EndingDialog.ClickCallBack() {
                                    @Override
                                    public void onVipClick(EndingDialog dialog) {
                                        AgentEvent.report("sticker2_subscription");
                                        AgentEvent.report("subscription");
                                        AdManager.openVipPage(getSafeActivity(), 24);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onAdClick(final EndingDialog dialog) {
                                        // The helper is shown over layoutFragment. If the ad fails
                                        // to load, the picker opens anyway. If the ad is closed
                                        // early (complete is false), the dialog stays open and
                                        // nothing is picked.
                                        final LoadingADHelper loadingADHelper = LoadingADHelper.Companion.newInstance(getSafeActivity(), $(R.id.layoutFragment));
                                        loadingADHelper.show(false, new LoadingADHelper.IADCallback() {
                                            @Override
                                            public void loadAdFail() {
                                                dialog.dismiss();
                                                SelectMediaActivity.startAeMediaAlbumWithGif(getSafeActivity(), true, false, 2, 1, 619);
                                            }

                                            @Override
                                            public void onPlayClose(boolean complete) {
                                                if (complete) {
                                                    dialog.dismiss();
                                                    SelectMediaActivity.startAeMediaAlbumWithGif(getSafeActivity(), true, false, 2, 1, 619);
                                                }
                                            }

                                            @Override
                                            public void onRewardAdClose() {

                                            }

                                            @Override
                                            public void onInterstitialAdClose() {

                                            }
                                        });
                                    }
                                });
                    }
                } else {
                    // Rows other than 0 are forwarded only when the extra is a StickerMode. The
                    // ISortApi id is set to the sticker's category.
                    if (listener != null && extra instanceof StickerMode) {
                        ISortApi iSortApi = new ISortApi();
                        iSortApi.setId(((StickerMode) extra).category);
                        listener.onItemSorted(position, extra, iSortApi, false);
                    }
                }
            }

            @Override
            public void onItemAdded(Object extra) {

            }
        });
        recyclerView.setAdapter(adapter);

        refreshData();
    }

    /**
     * A null or empty result from the presenter leaves the adapter's current rows in place. The
     * listener receives the list after any replacement, and the empty view follows the final item
     * count.
     */
    public final void refreshData() {
        ArrayList<StickerMode> selfStickerS = getSupportPresenter().getSelfStickers();
        if (selfStickerS != null && selfStickerS.size() > 0) {
            adapter.replaceData(selfStickerS);
        }
        if (listener != null) {
            listener.setItems(currentIndex, adapter.getStickers());
        }
        if (adapter == null || adapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            setEmptyViewShow(false);
        }
    }

    public void setListener(TimelineCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted() {
        // Scrolls to the last row. An empty adapter gives -1 here.
        setFlag(adapter.getItemCount() - 1, false);
    }

    @Override
    public void onProgress(int position) {

    }

    @Override
    public boolean setTrackEnabled(String trackName, boolean enabled) {
        return false;
    }

    /**
     * Only the track name "10001" counts. For example, hasTrack("10001", 3) selects row 3 and
     * returns true, while hasTrack(null, 3) clears the selection and returns false.
     */
    @Override
    public boolean hasTrack(String trackName, int index) {
        if (adapter != null) {
            adapter.setSelectedPosition(trackName == null || !trackName.equals("10001") ? -1 : index);
        }
        return trackName != null && trackName.equals("10001");
    }

    @Override
    public int getTrackIndex(int subType) {
        // subType is looked up as a pid. The result is -1 when no adapter exists yet.
        if (adapter != null) {
            return adapter.findPositionByPid(subType);
        } else {
            return -1;
        }
    }

    @Override
    public void onDataChanged(int index, Object sticker) {

    }

    @Override
    public void setFlag(int position, boolean auto) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 619 is the request code used when opening the album to pick a sticker image
        if (requestCode == 619 && resultCode == -1 && data != null) {
            ArrayList<String> array = data.getStringArrayListExtra("album_result");
            if (array.size() > 0) {
                // A null result from the presenter means nothing was added, so no refresh, report
                // or toast follows.
                StickerMode stickerMode = getSupportPresenter().addSticker(array.get(0));
                if (stickerMode != null) {
                    // The list is refreshed before onItemSorted, so the listener already holds the
                    // updated stickers. The new sticker is reported with a fixed position of 1,
                    // not its adapter index.
                    refreshData();
                    if (listener != null) {
                        ISortApi iSortApi = new ISortApi();
                        iSortApi.setId(stickerMode.category);
                        listener.onItemSorted(1, stickerMode, iSortApi, false);
                    }
                    AgentEvent.report("stickers_use_diy");
                    ToastUtil.showResId(R.string.sticker_txt_sucess);
                }
            }
        }
    }

    @Override
    public void bindPlayer(VirtualVideoView player, VirtualVideo vb) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentIndex = bundle.getInt("current_index");
            orientation = bundle.getInt("orientation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is set before initRecyclerView, because that method looks up rv_data and
        // layoutFragment in this view.
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection4, container, false);
        initRecyclerView();
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Object getValue(int index, boolean dataChanged) {
        // Scrolls and selects before returning the row. With no adapter, it returns null, and
        // setFlag's null check covers a missing recycler.
        setFlag(index, false);
        if (adapter == null) return null;
        adapter.setSelectedPosition(index);
        return adapter.getItem(index);
    }
}
