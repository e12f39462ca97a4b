/*
 * Draft list screen variant B: it overrides DraftListFragment's hooks to inflate the B layout and
 * show only the first draft in a vertical list. bindAdapter sets up the recycler list and attaches
 * a DraftAdapter that uses the B item layout over a newly created inherited drafts list. Views are
 * fetched through an id-keyed cache filled from getView(), so setup must run while the content
 * view exists. onDestroyView clears the cache.
 */
package com.cylerix.videoeditor.ui.main.works;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.ui.main.adapter.DraftAdapter;
import com.cylerix.draft.data.IShortVideoInfo;

import app.log.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DraftListBFragment extends DraftListFragment {
    /**
     * Lazily created map from view id to the View found under the fragment's root; it is cleared
     * in onDestroyView.
     */
    public HashMap cachedViews;

    @Override
    public List<IShortVideoInfo> filterDrafts(List<? extends IShortVideoInfo> iShortVideoInfos) {
        Intrinsics.checkNotNullParameter(iShortVideoInfos, "iShortVideoInfos");
        // filter
        if (!iShortVideoInfos.isEmpty()) {
            // Keeps only index 0 as a live view of the input, so for [x, y] the result is [x].
            return (List<IShortVideoInfo>) iShortVideoInfos.subList(0, 1);
        }
        // An empty input list produces null.
        return null;
    }


    @Override
    public View createContentView(LayoutInflater inflater) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The null parent means the inflated root is not attached to a container here.
        return inflater.inflate(R.layout.fragment_draft_b_list, null);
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
            if (root == null) {
                // Returns null without touching the cache while the fragment has no view.
                return null;
            }
            view = root.findViewById(id);
            // Misses are cached as null, so a later call searches the tree again.
            this.cachedViews.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * 创建adapter
     */
    @Override
    public void bindAdapter() {
        DraftAdapter draftAdapter;

        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        // Fails fast with an exception if recyclerList is absent from the current view.
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerList");
        Context context = getContext();
        // 1 selects vertical orientation, and false disables reverse layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerList");
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        if (getContext() != null) {
            // The inherited drafts list is replaced by an empty one before the adapter is built on
            // it; checkNotNull throws if getDrafts() then returns null.
            setDrafts(new ArrayList());
            int itemLayoutRes = getItemLayoutRes();
            ArrayList<IShortVideoInfo> drafts = getDrafts();
            Intrinsics.checkNotNull(drafts);
            draftAdapter = new DraftAdapter(itemLayoutRes, drafts);
        } else {
            draftAdapter = null;
        }
        setAdapter(draftAdapter);
        DraftAdapter adapter = getAdapter();
        if (adapter != null) {
            // Skipped when no context was available, since the adapter is then null.
            adapter.setListener(this);
        }
        AppCompatImageView appCompatImageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivDelete);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "ivDelete");
        // Delete is disabled until the base class enables it.
        appCompatImageView.setEnabled(false);
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setHasFixedSize(true);
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setNestedScrollingEnabled(false);
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "recyclerList");
        recyclerView3.setAdapter(getAdapter());
    }

    public int getItemLayoutRes() {
        return R.layout.item_draft_b_layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping cached views here stops stale references to the destroyed hierarchy.
        _$_clearFindViewByIdCache();
    }

}
