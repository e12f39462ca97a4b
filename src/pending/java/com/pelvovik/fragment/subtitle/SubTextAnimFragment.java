/*
 * Hosts the caption animation panel and forwards in/out animation choices to an EditCallback.
 * newInstance packs sortApi, the index and the orientation into the arguments, and onAttach reads
 * sortApi back out. onCreateView builds a CaptionAnimHandler over the function layout. When the
 * handler reports new ids, they are wrapped in a TextAnimInfo and passed on. bindData feeds a
 * WordInfo's ids into the handler and checks the in or out button.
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
import com.pelvovik.fragment.subtitle.helper.CaptionAnimHandler;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.TextAnimInfo;
import com.pelvovik.model.WordInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import shared.multitrack.listener.EditCallback;
import shared.multitrack.listener.SortPageListener;

public class SubTextAnimFragment extends BaseFragment implements SortPageListener {
    public View functionLayout;
    public CaptionAnimHandler animHandler;
    public ISortApi sortApi;
    /**
     * Holds the last WordInfo passed to bindData.
     */
    public WordInfo currentWord = null;
    public EditCallback callback;

    public static SubTextAnimFragment newInstance(ISortApi sortApi, int current, int orientation) {
        SubTextAnimFragment fragment = new SubTextAnimFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones onAttach reads.
        bundle.putParcelable("sort_api", sortApi);
        bundle.putInt("current_index", current);
        bundle.putInt("orientation", orientation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_text_anim, container, false);
        initView();
        resetAnimState();
        return mRoot;
    }


    public final void resetAnimState() {

    }

    public void setCallback(EditCallback callback) {
        // Can be set before or after the views exist; the animation listener checks it only when
        // an event fires, so events that arrive while it is null are dropped.
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortApi = bundle.getParcelable("sort_api");
            int current = bundle.getInt("current_index");

            int orientaion = bundle.getInt("orientation");
        }
    }

    public final void initView() {
        functionLayout = $(R.id.subtitle_function_layout);

        // The handler is created only here, so anything that uses animHandler before onCreateView
        // sees null.
        animHandler = new CaptionAnimHandler(getSafeActivity(), functionLayout, new CaptionAnimHandler.OnAnimChangeListener() {
            @Override
            public void onAnimChanged(int inAnimId, int outAnimId) {
                if (callback != null) {
                    TextAnimInfo textAnimInfo = new TextAnimInfo();
                    textAnimInfo.inAnimId = inAnimId;
                    textAnimInfo.outAnimId = outAnimId;
                    // The group comes from the handler at event time, not from the group last
                    // passed to bindData.
                    callback.onItemChanged(animHandler.getCurrentGroup(), textAnimInfo, sortApi, false);
                }
            }
        });

    }

    @Override
    public boolean matchSort(String findId, int group) {
        // Only the ids are compared; group is ignored.
        return sortApi != null && findId != null && findId.equals(sortApi.getId());
    }

    @Override
    public void setCurrent(int index) {

    }

    @Override
    public void onDownload(int index) {

    }

    @Override
    public int getPosition(int index) {
        return -1;
    }

    @Override
    public void bindData(int group, Object data) {
        // Calls made before the views exist are ignored.
        if (animHandler == null) return;
        final int anim;
        // Group 1 checks the out button; 0 and any other value, for example 5, fall through to the
        // in button.
        switch (group) {
            case 0:
            default:
                anim = R.id.btn_anim_in;
                break;
            case 1:
                anim = R.id.btn_anim_out;
                break;
        }

        // data must be a WordInfo, otherwise the cast throws ClassCastException; null makes the
        // getInID call throw.
        currentWord = (WordInfo) data;
        animHandler.setAnimIds(currentWord.getInID(), currentWord.getOutID());
        animHandler.checkButton(anim);
    }

    @Override
    public void scrollTo(int index, boolean isAnim) {

    }

    @Override
    public boolean onContentChanged(String content, boolean isDelete) {
        return false;
    }

    @Override
    public void bindPlayer(VirtualVideoView videoEditor, final VirtualVideo vv) {

    }

    @Override
    public void scrollToLast() {

    }

    @Override
    public Object selectItem(int index, boolean refresh) {
        return null;
    }
}
