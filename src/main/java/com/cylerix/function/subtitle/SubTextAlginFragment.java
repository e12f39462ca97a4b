/*
 * Lets the user pick left, centre or right text alignment from three bordered options and keeps
 * the choice in alignment. Clicks set alignment, repaint the options and report the choice through
 * listener.onItemSorted. The player callbacks hasTrack and onStatusChanged push an alignment in
 * from outside and repaint without reporting it. onCreateView must run initView before any
 * repaint, since updateAlignmentViews works on the views that initView finds.
 */
package com.cylerix.function.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.model.ISortApi;
import com.cylerix.view.ExtRoundRectView;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.ui.res.DrawableTints;

public class SubTextAlginFragment extends BaseFragment implements View.OnClickListener, PlayerCallback {

    public AppCompatImageView leftIcon;
    public AppCompatImageView centerIcon;
    public AppCompatImageView rightIcon;
    public ExtRoundRectView leftOption;
    public ExtRoundRectView centerOption;
    public ExtRoundRectView rightOption;
    public ISortApi sortApi;
    public TimelineCallback listener;
    //文字对齐方式，左对齐：0，居中对齐：1，右对齐：2
    public int alignment = 1;

    /**
     * Applies index as the new alignment and repaints before checking the track, so the update
     * happens even when the result is false. The result is true only when trackId equals the sort
     * entry's id.
     */
    @Override
    public boolean hasTrack(String trackId, int index) {
        alignment = index;
        updateAlignmentViews(false);
        if (trackId != null && sortApi != null) {
            return trackId.equals(sortApi.getId());
        }
        return false;
    }

    @Override
    public int getTrackIndex(int index) {
        return alignment;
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
    public void onProgress(int progress) {
    }

    /**
     * An incoming status is taken as an alignment code and shown without notifying the listener.
     */
    @Override
    public void onStatusChanged(int status) {
        alignment = status;
        updateAlignmentViews(false);
    }

    @Override
    public void onDataChanged(int code, Object data) {
    }

    /**
     * Starts with centre tinted t1 and both sides t4, the same active and inactive tints that
     * updateAlignmentViews uses. The tags 0 to 2 carry the alignment codes, though onClick goes by
     * view id.
     */
    public final void initView() {
        leftIcon = (AppCompatImageView) $(R.id.ivLeft);
        centerIcon = (AppCompatImageView) $(R.id.ivCenter);
        rightIcon = (AppCompatImageView) $(R.id.ivRight);
        DrawableTints.setImageResourceTinted(leftIcon, R.drawable.svg_align_left_1, R.color.t4);
        DrawableTints.setImageResourceTinted(centerIcon, R.drawable.svg_centered_1, R.color.t1);
        DrawableTints.setImageResourceTinted(rightIcon, R.drawable.svg_align_left_1, R.color.t4);

        leftOption = (ExtRoundRectView) $(R.id.ervLeft);
        centerOption = (ExtRoundRectView) $(R.id.ervCenter);
        rightOption = (ExtRoundRectView) $(R.id.ervRight);
        leftOption.setTag(0);
        centerOption.setTag(1);
        rightOption.setTag(2);
        leftOption.setOnClickListener(this);
        centerOption.setOnClickListener(this);
        rightOption.setOnClickListener(this);
    }

    @Override
    public void onCompleted() {

    }

    /**
     * Reads the sort entry passed under "sort_api". It is later matched in hasTrack and sent back
     * with every reported choice.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            sortApi = arguments.getParcelable("sort_api");
            arguments.getInt("orientation");
            arguments.getInt("current_index");
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each option's id to its alignment code. The listener is used without a null check,
        // so it must be assigned before any option can be clicked.
        if (v.getId() == R.id.ervLeft) {
            alignment = 0;
        } else if (v.getId() == R.id.ervCenter) {
            alignment = 1;
        } else if (v.getId() == R.id.ervRight) {
            alignment = 2;
        }
        updateAlignmentViews(false);
        // alignment is passed as both position arguments.
        listener.onItemSorted(alignment, alignment, sortApi, false);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_text_algin, container, false);
        // The views must exist before this first repaint, which forces centre as the starting
        // look.
        initView();
        updateAlignmentViews(true);
        return mRoot;
    }

    public final void updateAlignmentViews(boolean isFirst) {
        // The first call always shows centre checked, whatever alignment holds. Later calls follow
        // alignment: 0 is left, 1 centre and 2 right, each making its option checked and tinted t1
        // and the others t4. Any other value leaves the views as they were.
        if (isFirst) {
            DrawableTints.setImageResourceTinted(leftIcon, R.drawable.svg_align_left_2, R.color.t4);
            DrawableTints.setImageResourceTinted(centerIcon, R.drawable.svg_centered_1, R.color.t1);
            DrawableTints.setImageResourceTinted(rightIcon, R.drawable.svg_align_left_1, R.color.t4);

            leftOption.setChecked(false);
            centerOption.setChecked(true);
            rightOption.setChecked(false);
        } else {
            if (alignment == 0) {
                DrawableTints.setImageResourceTinted(leftIcon, R.drawable.svg_align_left_2, R.color.t1);
                DrawableTints.setImageResourceTinted(centerIcon, R.drawable.svg_centered_1, R.color.t4);
                DrawableTints.setImageResourceTinted(rightIcon, R.drawable.svg_align_left_1, R.color.t4);

                leftOption.setChecked(true);
                centerOption.setChecked(false);
                rightOption.setChecked(false);
            } else if (alignment == 1) {
                DrawableTints.setImageResourceTinted(leftIcon, R.drawable.svg_align_left_2, R.color.t4);
                DrawableTints.setImageResourceTinted(centerIcon, R.drawable.svg_centered_1, R.color.t1);
                DrawableTints.setImageResourceTinted(rightIcon, R.drawable.svg_align_left_1, R.color.t4);

                leftOption.setChecked(false);
                centerOption.setChecked(true);
                rightOption.setChecked(false);
            } else if (alignment == 2) {
                DrawableTints.setImageResourceTinted(leftIcon, R.drawable.svg_align_left_2, R.color.t4);
                DrawableTints.setImageResourceTinted(centerIcon, R.drawable.svg_centered_1, R.color.t4);
                DrawableTints.setImageResourceTinted(rightIcon, R.drawable.svg_align_left_1, R.color.t1);

                leftOption.setChecked(false);
                centerOption.setChecked(false);
                rightOption.setChecked(true);
            }
        }
    }
}
