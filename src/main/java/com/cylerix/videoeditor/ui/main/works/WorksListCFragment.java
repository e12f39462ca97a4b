/*
 * A works list fragment that shows every exported work in a three-column grid. createContentView
 * inflates fragment_work_c_list. setupViews, which reaches the RecyclerView through getView() and
 * so needs that view attached, sets a GridLayoutManager and animator and builds a WorksCAdapter
 * over a fresh empty works list. It then registers this fragment as item listener, adds a
 * GridSpaceItemDecoration of 3 columns with 12dp spacing in both directions, and attaches the
 * adapter. filterWorks passes the input through unchanged. cachedViews4 memoises lookups and is
 * cleared in onDestroyView.
 */
package com.cylerix.videoeditor.ui.main.works;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.dao.model.ExportWorksInfo;
import com.cylerix.core.module.msg.bean.CheckMsgInfo;
import com.cylerix.videoeditor.ui.main.adapter.GridSpaceItemDecoration;
import com.cylerix.videoeditor.ui.main.adapter.WorksAdapter;
import com.cylerix.videoeditor.ui.main.adapter.WorksCAdapter;

import app.log.ViewIds;
import app.base.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class WorksListCFragment extends WorksListFragment {
    /**
     * Id-to-View cache, created on first lookup and cleared when the view is destroyed.
     */
    public HashMap cachedViews4;

    @Override
    public List<ExportWorksInfo> filterWorks(List<? extends ExportWorksInfo> list) {
        Intrinsics.checkNotNullParameter(list, "exportWorksInfos");
        return (List<ExportWorksInfo>) list;
    }

    @Override
    public void showMessageCheck(CheckMsgInfo checkMsgInfo, boolean firstTime) {
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated without a parent, so root layout params from the XML are not applied yet.
        View inflate = layoutInflater.inflate(R.layout.fragment_work_c_list, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou\u2026agment_work_c_list, null)");
        return inflate;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews4;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews4 == null) {
            this.cachedViews4 = new HashMap();
        }
        View view = (View) this.cachedViews4.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.cachedViews4.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void setupViews() {
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerList");
        // The span count 3 matches the column count passed to the spacing decoration added below,
        // so the two numbers go together.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerList");
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        // Without a context the adapter stays null and no listener is registered.
        if (getContext() != null) {
            setWorksList(new ArrayList());
            int itemLayoutId = getItemLayoutId();
            ArrayList<ExportWorksInfo> worksList = getWorksList();
            Intrinsics.checkNotNull(worksList);
            // The grid uses WorksCAdapter rather than the plain WorksAdapter, and the listener
            // step below treats it as a WorksAdapter.
            setAdapter(new WorksCAdapter(itemLayoutId, worksList));
        } else {
            setAdapter(null);
        }
        WorksAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setItemListener(this);
        }
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).addItemDecoration(new GridSpaceItemDecoration(3, DensityUtils.dpToPx(12.0f), DensityUtils.dpToPx(12.0f)));
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setHasFixedSize(true);
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setNestedScrollingEnabled(false);
        // The adapter is attached last, after the decoration, fixed-size and nested-scrolling
        // settings.
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "recyclerList");
        recyclerView3.setAdapter(getAdapter());
    }

    public int getItemLayoutId() {
        return R.layout.item_draft_c_layout;
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after superclass teardown so a rebuilt view is not served old View
        // references.
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
