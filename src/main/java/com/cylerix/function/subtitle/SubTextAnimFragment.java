/*
 * Hosts the caption animation picker for a subtitle word and relays choices both ways. A
 * CaptionAnimHandler built in onCreateView reports the picked in and out animation ids. These are
 * wrapped in a TextAnimInfo and sent through listener.onItemSorted together with the handler's
 * selected tab. onDataChanged goes the other way, loading a word's current ids into the handler
 * and switching it to the in or out tab.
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
import com.cylerix.function.subtitle.helper.CaptionAnimHandler;
import com.cylerix.model.ISortApi;
import com.cylerix.model.TextAnimInfo;
import com.cylerix.model.WordInfo;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;

public class SubTextAnimFragment extends BaseFragment implements PlayerCallback {

    public TimelineCallback listener;
    public View subtitleLayout;
    public CaptionAnimHandler animHandler;
    public ISortApi sortApi;

    public WordInfo selectedWord = null;


    /**
     * The bundle keys match those read in onAttach, where only "sort_api" is kept.
     */
    public static SubTextAnimFragment newInstance(ISortApi sortApi, int selectId, int orientation) {
        SubTextAnimFragment fragment = new SubTextAnimFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("sort_api", sortApi);
        bundle.putInt("current_index", selectId);
        bundle.putInt("orientation", orientation);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(TimelineCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            sortApi = arguments.getParcelable("sort_api");
            arguments.getInt("current_index");
            arguments.getInt("orientation");
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onDataChanged(int code, Object data) {
        // Updates that arrive before onCreateView has built the handler are ignored.
        if (animHandler == null) {
            return;
        }
        // Code 1 opens the out-animation tab; any other code opens the in tab.
        int menuId = R.id.btn_anim_in;
        if (code == 1) {
            menuId = R.id.btn_anim_out;
        }
        // data must be a non-null WordInfo: another type fails the cast, and null fails on
        // getInID. The word's ids are set before the tab is switched.
        selectedWord = (WordInfo) data;
        animHandler.setIndexes(selectedWord.getInID(), selectedWord.getOutID());
        animHandler.onMenuChecked(menuId);
    }


    @Override
    public void onCompleted() {

    }

    @Override
    public boolean hasTrack(String trackId, int index) {
        // True only when trackId equals the sort entry's id; index is not consulted.
        if (trackId != null && sortApi != null) {
            return trackId.equals(sortApi.getId());
        }
        return false;
    }

    @Override
    public int getTrackIndex(int code) {
        // Always -1, whatever code is passed.
        return -1;
    }

    @Override
    public boolean setTrackEnabled(String trackId, boolean enabled) {
        return false;
    }

    @Override
    public void bindPlayer(VirtualVideoView ve, VirtualVideo nvsVideoStream) {

    }

    @Override
    public void setFlag(int index, boolean isMultiple) {

    }

    @Override
    public Object getValue(int index, boolean isMultiple) {
        return null;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_text_anim, container, false);
        initView();
        initAnimState();
        return mRoot;
    }

    public final void initView() {
        subtitleLayout = $(R.id.subtitle_function_layout);
        // getSafeActivity supplies the context, and the handler works within the
        // subtitle_function_layout view found in this fragment's layout.
        animHandler = new CaptionAnimHandler(getSafeActivity(), subtitleLayout, new CaptionAnimHandler.OnAnimSelectListener() {

            @Override
            public void onAnimSelected(int inType, int outType) {
                // Picks made before a listener is assigned are dropped.
                if (listener != null) {
                    TextAnimInfo textAnimInfo = new TextAnimInfo();
                    textAnimInfo.inAnimId = inType;
                    textAnimInfo.outAnimId = outType;
                    listener.onItemSorted(animHandler.getSelectedTab(), textAnimInfo, sortApi, false);
                }
            }
        });
    }

    public final void initAnimState() {

    }

}
