/*
 * Shows three tappable alignment options (left, center, right), keeps one highlighted, stores the
 * choice in alignment and reports it to the EditCallback. onCreateView inflates the layout,
 * initView looks up and wires the views, and updateAlignState(true) then paints the centered
 * state. Clicks, setCurrent and matchSort all write alignment and then call
 * updateAlignState(false) to repaint. The remaining sort-page hooks do nothing or return fixed
 * values.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.ExtRoundRectView;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import shared.common.ui.DrawableTintUtil;
import shared.multitrack.listener.EditCallback;
import shared.multitrack.listener.SortPageListener;

public class SubTextAlginFragment extends BaseFragment implements View.OnClickListener, SortPageListener
{
    public EditCallback listener;
    public AppCompatImageView leftIcon;
    public AppCompatImageView centerIcon;
    public AppCompatImageView rightIcon;

    public ExtRoundRectView leftRoundView;
    public ExtRoundRectView centerRoundView;
    public ExtRoundRectView rightRoundView;

    // 0 = left, 1 = center, 2 = right
    public int alignment = 1;

    /**
     * Read from the "sort_api" argument; matchSort compares its id with the id it is asked about.
     */
    public ISortApi sortApi;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_text_algin, container, false);
        // initView must run before updateAlignState, because updateAlignState dereferences the
        // icon and round-view fields that initView assigns.
        initView();
        // Passing true paints the centered state without reading alignment, so the view starts
        // centered even if alignment was changed earlier.
        updateAlignState(true);
        return mRoot;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Without arguments sortApi stays null, and matchSort then always returns false.
        if (bundle != null) {
            sortApi = bundle.getParcelable("sort_api");
            int currentIndex = bundle.getInt("current_index");

            int orientation = bundle.getInt("orientation");
        }
    }

    public final void initView() {
        leftIcon = $(R.id.ivLeft);
        centerIcon = $(R.id.ivCenter);
        rightIcon = $(R.id.ivRight);

        // The center icon gets t1, the same color updateAlignState gives the chosen option; the
        // side icons get t4.
        DrawableTintUtil.setTint(leftIcon, R.drawable.svg_align_left_1, R.color.t4);
        DrawableTintUtil.setTint(centerIcon, R.drawable.svg_centered_1, R.color.t1);
        DrawableTintUtil.setTint(rightIcon, R.drawable.svg_align_left_1, R.color.t4);

        leftRoundView = $(R.id.ervLeft);
        centerRoundView = $(R.id.ervCenter);
        rightRoundView = $(R.id.ervRight);

        // The tags mirror the alignment codes 0, 1 and 2.
        leftRoundView.setTag(0);
        centerRoundView.setTag(1);
        rightRoundView.setTag(2);

        leftRoundView.setOnClickListener(this);
        centerRoundView.setOnClickListener(this);
        rightRoundView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id picks the code; a view with any other id leaves alignment unchanged but
        // still repaints and reports.
        if(v.getId() == R.id.ervLeft){
            alignment = 0;
        } else if(v.getId() == R.id.ervCenter){
            alignment = 1;
        } else if(v.getId() == R.id.ervRight){
            alignment = 2;
        }
        updateAlignState(false);
        // The code is sent as both position and item, so tapping right reports (2, 2, sortApi,
        // false).
        listener.onItemChanged(alignment, alignment, sortApi, false);
    }
    /**
     * With isInit false the three views are painted from alignment; a value outside 0..2 matches
     * no branch and leaves the views as they were.
     */
    public final void updateAlignState(boolean isInit) {
        if (isInit) {
            DrawableTintUtil.setTint(leftIcon, R.drawable.svg_align_right_1, R.color.t4);
            DrawableTintUtil.setTint(centerIcon, R.drawable.svg_centered_1, R.color.t1);
            DrawableTintUtil.setTint(rightIcon, R.drawable.svg_align_left_1, R.color.t4);
            leftRoundView.setChecked(false);
            centerRoundView.setChecked(true);
            rightRoundView.setChecked(false);
        } else {
            if (alignment == 0) {
                DrawableTintUtil.setTint(leftIcon, R.drawable.svg_align_right_1, R.color.t1);
                DrawableTintUtil.setTint(centerIcon, R.drawable.svg_centered_1, R.color.t4);
                DrawableTintUtil.setTint(rightIcon, R.drawable.svg_align_left_1, R.color.t4);
                leftRoundView.setChecked(true);
                centerRoundView.setChecked(false);
                rightRoundView.setChecked(false);
            } else if (alignment == 1) {
                DrawableTintUtil.setTint(leftIcon, R.drawable.svg_align_right_1, R.color.t4);
                DrawableTintUtil.setTint(centerIcon, R.drawable.svg_centered_1, R.color.t1);
                DrawableTintUtil.setTint(rightIcon, R.drawable.svg_align_left_1, R.color.t4);
                leftRoundView.setChecked(false);
                centerRoundView.setChecked(true);
                rightRoundView.setChecked(false);
            } else if (alignment == 2) {
                DrawableTintUtil.setTint(leftIcon, R.drawable.svg_align_right_1, R.color.t4);
                DrawableTintUtil.setTint(centerIcon, R.drawable.svg_centered_1, R.color.t4);
                DrawableTintUtil.setTint(rightIcon, R.drawable.svg_align_left_1, R.color.t1);
                leftRoundView.setChecked(false);
                centerRoundView.setChecked(false);
                rightRoundView.setChecked(true);
            }
        }
    }

    @Override
    public void setCurrent(int index) {
        // The index is used directly as the alignment code, so callers must pass 0, 1 or 2.
        this.alignment = index;
        updateAlignState(false);
    }

    @Override
    public void onDownload(int index) {

    }

    @Override
    public int getPosition(int index) {
        // Ignores index and always returns the current alignment code.
        return alignment;
    }


    @Override
    public Object selectItem(int index, boolean refresh) {
        return null;
    }

    @Override
    public boolean matchSort(String findId, int group) {
        // The group is applied and repainted even when the ids do not match; the return value only
        // reports whether they matched.
        alignment = group;
        updateAlignState(false);
        return sortApi != null && findId != null && findId.equals(sortApi.getId());
    }

    @Override
    public void bindData(int group, Object data) {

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
}
