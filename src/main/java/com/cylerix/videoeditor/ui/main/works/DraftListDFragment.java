/*
 * Draft list screen variant D: it lists all drafts unfiltered in a vertical list, using the D
 * layouts. bindAdapter sets the layout manager and animator, creates a DraftAdapter over a fresh
 * inherited drafts list, registers this fragment as its listener, and attaches it. Views come from
 * an id-keyed cache that reads getView(), so the content view must exist first. onDestroyView
 * empties the cache. The nested Factory creates new instances typed as the base DraftListFragment.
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

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DraftListDFragment extends DraftListFragment {
    /**
     * Single shared Factory, built through the marker constructor, which simply delegates to the
     * no-argument one.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Map from view id to found View; it is allocated on first lookup and cleared in
     * onDestroyView.
     */
    public HashMap cachedViews;


    /**
     * The input is passed through unchanged, so an empty list remains an empty list.
     */
    @Override
    public List<IShortVideoInfo> filterDrafts(List<? extends IShortVideoInfo> iShortVideoInfos) {
        Intrinsics.checkNotNullParameter(iShortVideoInfos, "iShortVideoInfos");
        // no filter
        return (List<IShortVideoInfo>) iShortVideoInfos;
    }

    /**
     * 创建页面内容 view
     */
    @Override
    public View createContentView(LayoutInflater layoutInflater) {
        // Throws if the inflater is null; the check's label differs from the parameter name.
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_draft_d_list, null);
    }

    public void _$_clearFindViewByIdCache() {
        HashMap map = this.cachedViews;
        if (map != null) {
            map.clear();
        }
    }

    /**
     * 通过id获取子视图
     */
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                // While the fragment has no view, the lookup yields null and leaves the cache
                // alone.
                return null;
            }
            view = root.findViewById(id);
            // The int id is autoboxed, so it matches the Integer key used by get above.
            this.cachedViews.put(id, view);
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
        // Throws when recyclerList cannot be found, for example before the content view exists.
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerList");
        Context context = getContext();
        // 1 is vertical orientation, and false means not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerList");
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        // Without a context, setAdapter receives null and the listener registration below does not
        // run.
        if (getContext() != null) {
            // A new empty list becomes the inherited drafts list, which checkNotNull then requires
            // to be non-null.
            setDrafts(new ArrayList());
            int itemLayoutRes = getItemLayoutRes();
            ArrayList<IShortVideoInfo> drafts = getDrafts();
            Intrinsics.checkNotNull(drafts);
            draftAdapter = new DraftAdapter(itemLayoutRes, drafts);
        } else {
            draftAdapter = null;
        }
        setAdapter(draftAdapter);//绑定adapter
        DraftAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setListener(this);
        }
        AppCompatImageView appCompatImageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivDelete);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "ivDelete");
        // The delete action starts disabled.
        appCompatImageView.setEnabled(false);
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setHasFixedSize(true);
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setNestedScrollingEnabled(false);
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "recyclerList");
        // Attached last, after all list settings are applied.
        recyclerView3.setAdapter(getAdapter());
    }

    /**
     * 创建的子项资源布局
     */
    public int getItemLayoutRes() {
        return R.layout.item_draft_d_layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views so none from the destroyed hierarchy are reused.
        _$_clearFindViewByIdCache();
    }

    public static final class Factory {
        public Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Each call returns a new fragment instance.
         */
        public final DraftListFragment create() {
            return new DraftListDFragment();
        }
    }
}
