/*
 * Runs a caption animation picker panel. Two radio tabs switch between entrance and exit mode, and
 * a three-column grid lists eight choices. A tap stores its position for the current mode and
 * passes both stored positions to the listener. onMenuChecked keeps animMode, selectedTab and the
 * adapter's mode in step, so entrance and exit choices are remembered separately. The static
 * createAnimation turns an entrance/exit pair of type numbers into a CaptionAnimation, using
 * points derived from the cell rectangle and a duration of at most one second.
 */
package com.cylerix.function.subtitle.helper;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.core.models.media.CaptionAnimation;
import com.cylerix.function.subtitle.adapter.TextAnimDataAdapter;
import com.cylerix.model.TextAnimInfo;

import java.util.ArrayList;

import app.editor.host.ItemListener;
import app.editor.log.DisplayUtil;

public class CaptionAnimHandler
{
    public View view;
    public Context context;

    /**
     * animMode picks which of inIndex or outIndex a tap writes and which one initData selects;
     * onMenuChecked pairs mode 1 with tab 0 and mode 2 with tab 1.
     */
    public int animMode = 1; //1-入场动画  2-出场动画
    public int selectedTab = 0; //0-入场动画  1-出场动画

    public RadioGroup menuGroup;
    public RadioButton inButton;
    public RadioButton outButton;

    /**
     * Grid positions of the chosen entrance and exit items; because initData lists animIds 0 to 7
     * in order, a position equals the animId shown there.
     */
    public int inIndex = 0;
    public int outIndex = 0;
    public RecyclerView recyclerView;
    public TextAnimDataAdapter adapter;
    public OnAnimSelectListener listener;

    public CaptionAnimHandler(Context context, View view, OnAnimSelectListener listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;

        menuGroup = (RadioGroup)view.findViewById(R.id.rg_menu);
        inButton = (RadioButton)view.findViewById(R.id.btn_anim_in);
        outButton = (RadioButton)view.findViewById(R.id.btn_anim_out);

        // Only marks the button selected; the check listener has not run, so animMode keeps its
        // default of 1 and the grid opens in entrance mode.
        inButton.setSelected(true);

        menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onMenuChecked(checkedId);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_data);
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
        // The same pixel spacing goes on all four sides of each cell, so neighbouring cells end up
        // two spacings apart.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dpToPx(5.0F)));
        adapter = new TextAnimDataAdapter(this.context);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new ItemListener() {
            @Override
            public boolean isItemValid(int position) {
                return false;
            }

            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public void onItemChanged(int position, Object item) {
                // Only the index for the active mode changes and the other keeps its last value,
                // so the listener always gets the latest pair; an animMode other than 1 or 2
                // stores nothing but still notifies.
                if (animMode == 1)
                    inIndex = position;
                else if (animMode == 2)
                    outIndex = position;

                if (CaptionAnimHandler.this.listener != null)
                {
                    CaptionAnimHandler.this.listener.onAnimSelected(inIndex, outIndex);
                }
            }

            @Override
            public void onItemAdded(Object item) {

            }
        });

        // Runs last because it needs both the adapter and recyclerView to exist.
        initData();
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public final void initData() {
        ArrayList<TextAnimInfo> datas = new ArrayList<>();
        TextAnimInfo animInfo = new TextAnimInfo();
        animInfo.setAnimId(0);

        TextAnimInfo animInfo1 = new TextAnimInfo();
        animInfo1.setAnimId(1);
        TextAnimInfo animInfo2 = new TextAnimInfo();
        animInfo2.setAnimId(2);
        TextAnimInfo animInfo3 = new TextAnimInfo();
        animInfo3.setAnimId(3);
        TextAnimInfo animInfo4 = new TextAnimInfo();
        animInfo4.setAnimId(4);
        TextAnimInfo animInfo5 = new TextAnimInfo();
        animInfo5.setAnimId(5);
        TextAnimInfo animInfo6 = new TextAnimInfo();
        animInfo6.setAnimId(6);
        TextAnimInfo animInfo7 = new TextAnimInfo();
        animInfo7.setAnimId(7);

        datas.add(animInfo);
        datas.add(animInfo1);
        datas.add(animInfo2);
        datas.add(animInfo3);
        datas.add(animInfo4);
        datas.add(animInfo5);
        datas.add(animInfo6);
        datas.add(animInfo7);

        // Starts from the active mode's index, and a negative index falls back to 0; for example
        // animMode 2 with outIndex -1 selects position 0.
        adapter.setData(datas, animMode == 1 ? (inIndex >= 0 ? inIndex : 0) : (outIndex >= 0 ? outIndex : 0), true);

        // The runnable reads the fields when it runs 300 ms later, so a setIndexes call made just
        // after construction is still applied to the selection and scroll here.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int selectedIndex = animMode == 1 ?
                    (inIndex >= 0 ? inIndex : 0):
                    (outIndex >= 0 ? outIndex : 0);
                if (selectedIndex >= 0)
                {
                    adapter.setSelected(selectedIndex);
                    scrollToItem(adapter.getSelectedPosition(), false);
                }
                else if (adapter.getSelectedPosition() < 0)
                {
                    adapter.setSelected(0);
                }
            }
        }, 300);
    }

    /**
     * Jumps straight to the position with scrollToPosition, and does nothing when recyclerView is
     * null.
     */
    public void scrollToItem(int position, boolean animated) {
        if (recyclerView != null)
        {
            recyclerView.scrollToPosition(position);
        }
    }


    /**
     * Only stores the values; the grid shows them after the delayed run in initData or the next
     * tab switch.
     */
    public void setIndexes(int inIndex, int outIndex) {
        this.inIndex = inIndex;
        this.outIndex = outIndex;
    }

    /**
     * Both buttons are unchecked and stripped of compound drawables first, so an id that matches
     * neither tab leaves both unchecked while animMode and selectedTab keep their old values.
     */
    public void onMenuChecked(int checkedId) {
        inButton.setChecked(false);
        outButton.setChecked(false);
        inButton.setCompoundDrawables(null,null,null,null);
        outButton.setCompoundDrawables(null,null,null,null);

        if (checkedId == R.id.btn_anim_in)
        {
            selectedTab = 0;
            inButton.setChecked(true);
            outButton.setChecked(false);

            animMode = 1;
            // The grid is scrolled to the stored index for this mode before the adapter switches
            // mode and restores that selection, so each tab shows its own remembered choice.
            recyclerView.scrollToPosition(inIndex);
            adapter.setMode(1);
            adapter.setSelectedPosition(inIndex);
        }
        else if (checkedId == R.id.btn_anim_out)
        {
            selectedTab = 1;
            inButton.setChecked(false);
            outButton.setChecked(true);

            animMode = 2;
            recyclerView.scrollToPosition(outIndex);
            adapter.setMode(2);
            adapter.setSelectedPosition(outIndex);
        }
    }

    /**
     * The object is built with the move type, and the in and out types are then set from inType
     * and outType; values outside 0 to 7 match no branch and call no setter for that side.
     */
    public static CaptionAnimation createAnimation(long duration, RectF cellRect, int inType, int outType)
    {
        CaptionAnimation anim = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);

        // Half the clip length below 2000 ms, otherwise 1000 ms; for example 1500 gives 750 and
        // 5000 gives 1000.
        long captionDuration = (duration < 2000) ? (duration/2) : 1000;
        captionDuration = Math.min(captionDuration, 1000);

        if (inType == 0)
        {
            anim.setInType(null);
        }
        else if (inType == 1)
        {
            anim.setInType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            // For cellRect (0,0,200,100) type 1 starts at (101, 50) and type 2 at (-100, 50): half
            // the width plus one, or minus half the width, at the vertical centre.
            PointF pointF = new PointF(cellRect.width()/2 + 1, cellRect.centerY());
            anim.setPushStartPoint(pointF, captionDuration);
        }
        else if (inType == 2)
        {
            anim.setInType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pointF = new PointF(-(cellRect.width()/2), cellRect.centerY());
            anim.setPushStartPoint(pointF, captionDuration);
        }
        else if (inType == 3)
        {
            anim.setInType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            // Same pattern on the vertical axis: for (0,0,200,100) type 3 starts at (100, 51) and
            // type 4 at (100, -50).
            PointF pointF = new PointF(cellRect.centerX(), cellRect.height()/2 + 1);
            anim.setPushStartPoint(pointF, captionDuration);
        }
        else if (inType == 4)
        {
            anim.setInType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pointF = new PointF(cellRect.centerX(), -(cellRect.height()/2));
            anim.setPushStartPoint(pointF, captionDuration);
        }
        else if (inType == 5)
        {
            anim.setInType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
            anim.setZoomIn(0.0F, captionDuration);
        }
        else if (inType == 6)
        {
            anim.setInType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
            anim.setInDuration(captionDuration, false);
        }
        else if (inType == 7)
        {
            anim.setInType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
            anim.setFadeIn(captionDuration);
        }

        // Exit types mirror the entrance points: exit 1 ends where entrance 2 starts, exit 2 where
        // entrance 1 starts, exit 3 where entrance 4 starts and exit 4 where entrance 3 starts.
        if (outType == 0)
        {
            anim.setOutType(null);
        }
        else if (outType == 1)
        {
            anim.setOutType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            // For (0,0,200,100) this ends at (-100, 50); exit 2 below ends at (101, 50).
            PointF pointF = new PointF(-(cellRect.width()/2), cellRect.centerY());
            anim.setPushEndPoint(pointF, captionDuration);
        }
        else if (outType == 2)
        {
            anim.setOutType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pointF = new PointF(cellRect.width()/2 + 1, cellRect.centerY());
            anim.setPushEndPoint(pointF, captionDuration);
        }
        else if (outType == 3)
        {
            anim.setOutType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            // For (0,0,200,100) exit 3 ends at (100, -50) and exit 4 below at (100, 51).
            PointF pointF = new PointF(cellRect.centerX(), -(cellRect.height()/2));
            anim.setPushEndPoint(pointF, captionDuration);
        }
        else if (outType == 4)
        {
            anim.setOutType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            PointF pointF = new PointF(cellRect.centerX(), cellRect.height()/2 + 1);
            anim.setPushEndPoint(pointF, captionDuration);
        }
        else if (outType == 5)
        {
            anim.setOutType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
            anim.setZoomOut(0.0F, captionDuration);
        }
        else if (outType == 6)
        {
            anim.setOutType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
            anim.setOutDuration(captionDuration, true);
        }
        else if (outType == 7)
        {
            anim.setOutType(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
            anim.setFadeOut(captionDuration);
        }

        return anim;
    }

    // recycler view Item间距
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        public int spacing;
        /**
         * Inner class set to the pixel value of 5 dp by the constructor above; that value is
         * applied to every side of every item.
         */
        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }

    /**
     * Called after each item change with both stored positions, not only the one that changed.
     */
    public static interface OnAnimSelectListener {
        void onAnimSelected(int inIndex, int outIndex);
    }

}
