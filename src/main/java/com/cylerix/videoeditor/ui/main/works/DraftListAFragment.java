/*
 * One variant of the draft list screen, showing at most the first draft in a vertical list.
 * createContentView inflates the A layout, and filterDrafts trims incoming drafts to the first.
 * bindAdapter wires the recycler list to a DraftAdapter built over a fresh inherited drafts list.
 * Child views come from a per-instance id-to-view cache that needs getView() to be non-null, so
 * bindAdapter works only once the content view exists. onDestroyView empties that cache.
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

public final class DraftListAFragment extends DraftListFragment {
    /**
     * Id-to-view cache keyed by boxed Integer; it is created lazily on the first lookup and
     * emptied, not discarded, when the view is destroyed.
     */
    public HashMap cachedViews;

    @Override
    public List<IShortVideoInfo> filterDrafts(List<? extends IShortVideoInfo> iShortVideoInfos) {
        Intrinsics.checkNotNullParameter(iShortVideoInfos, "iShortVideoInfos");
        // keep only the first draft
        if (!iShortVideoInfos.isEmpty()) {
            // subList is a view backed by the input, so [d1, d2, d3] yields [d1], and later
            // changes to the input show through.
            return (List<IShortVideoInfo>) iShortVideoInfos.subList(0, 1);
        }
        // Empty input gives null, not an empty list.
        return null;
    }


    @Override
    public View createContentView(LayoutInflater inflater) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_draft_a_list, null);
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
                // Before the view exists, or after it is gone, this returns null and caches
                // nothing.
                return null;
            }
            view = root.findViewById(id);
            // A null search result is stored too, but it reads back as a miss, so the search
            // repeats on the next call.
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
        // Throws if the list view cannot be found, for example when called before the content view
        // is created.
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerList");
        Context context = getContext();
        // Orientation 1 is vertical; false keeps items in normal, not reversed, order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerList");
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        // Without a context no adapter is built, and the listener step below is skipped.
        if (getContext() != null) {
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
            adapter.setListener(this);
        }
        AppCompatImageView appCompatImageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivDelete);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "ivDelete");
        // The delete button starts disabled.
        appCompatImageView.setEnabled(false);
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setHasFixedSize(true);
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setNestedScrollingEnabled(false);
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "recyclerList");
        recyclerView3.setAdapter(getAdapter());
    }

    public int getItemLayoutRes() {
        return R.layout.item_draft_a_layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView so that a recreated view is searched afresh instead of
        // returning views from the old hierarchy.
        _$_clearFindViewByIdCache();
    }

}
