/*
 * Draft list screen variant C: it shows every draft, unfiltered, in a three-column grid with
 * spacing between cells. bindAdapter configures the recycler list, builds a DraftCAdapter over a
 * fresh inherited drafts list, adds a grid spacing decoration, and attaches the adapter last.
 * Child views are read through an id-to-view cache that depends on getView(), so bindAdapter must
 * follow view creation. The cache is cleared in onDestroyView.
 */
package com.cylerix.videoeditor.ui.main.works;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.ui.main.adapter.DraftAdapter;
import com.cylerix.videoeditor.ui.main.adapter.DraftCAdapter;
import com.cylerix.videoeditor.ui.main.adapter.GridSpaceItemDecoration;
import com.cylerix.draft.data.IShortVideoInfo;

import app.log.ViewIds;
import app.base.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DraftListCFragment extends DraftListFragment {
    /**
     * Cache from view id to View; it is built on first use and emptied when the view is destroyed.
     */
    public HashMap cachedViews;

    /**
     * Returns the input list itself, so an empty list stays empty instead of becoming null.
     */
    @Override
    public List<IShortVideoInfo> filterDrafts(List<? extends IShortVideoInfo> iShortVideoInfos) {
        Intrinsics.checkNotNullParameter(iShortVideoInfos, "iShortVideoInfos");
        // no filter
        return (List<IShortVideoInfo>) iShortVideoInfos;
    }


    @Override
    public View createContentView(LayoutInflater inflater) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_draft_c_list, null);
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            // No view yet means null is returned and nothing is cached.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null lookup result is stored, but it counts as a miss on the next call.
            this.cachedViews.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * 创建adapter
     */
    @Override
    public void bindAdapter() {
        DraftCAdapter draftCAdapter;

        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerList");
        Context context = getContext();
        // Span count 3 must match the 3 passed to GridSpaceItemDecoration below.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerList");
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        // With no context the adapter stays null, and setting a listener is skipped.
        if (getContext() != null) {
            setDrafts(new ArrayList());
            int itemLayoutRes = getItemLayoutRes();
            ArrayList<IShortVideoInfo> drafts = getDrafts();
            Intrinsics.checkNotNull(drafts);
            // Built on the newly set empty drafts list with the C item layout.
            draftCAdapter = new DraftCAdapter(itemLayoutRes, drafts);
        } else {
            draftCAdapter = null;
        }
        setAdapter(draftCAdapter);
        DraftAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setListener(this);
        }
        AppCompatImageView appCompatImageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivDelete);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "ivDelete");
        // The delete button begins disabled.
        appCompatImageView.setEnabled(false);
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        int horizontalSpacing = DensityUtils.dpToPx((float) 12.0f);
        int verticalSpacing = DensityUtils.dpToPx((float) 12.0f);
        // addItemDecoration appends to the RecyclerView's decorations, so each call to bindAdapter
        // on the same view adds another spacing decoration; horizontal and vertical gaps are both
        // 12 dp converted by DensityUtils.
        recyclerView3.addItemDecoration(new GridSpaceItemDecoration(3, horizontalSpacing, verticalSpacing));
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setHasFixedSize(true);
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setNestedScrollingEnabled(false);
        RecyclerView recyclerView4 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView4, "recyclerList");
        // The adapter is attached only after the layout manager, animator, decoration and size
        // flags are in place.
        recyclerView4.setAdapter(getAdapter());
    }

    public int getItemLayoutRes() {
        return R.layout.item_draft_c_layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super.onDestroyView ensures a new view hierarchy is looked up from
        // scratch.
        _$_clearFindViewByIdCache();
    }

}
