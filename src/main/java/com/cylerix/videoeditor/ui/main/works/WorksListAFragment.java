/*
 * A works list fragment that shows at most one exported work in a vertical list. createContentView
 * inflates fragment_work_a_list. setupViews looks up the RecyclerView through getView(), so it
 * needs the content view in place. It sets a linear layout manager, gives an empty works list to a
 * WorksAdapter, registers this fragment as the item listener and attaches the adapter. filterWorks
 * cuts incoming works down to the first one. cachedViews2 memoises view lookups and is cleared in
 * onDestroyView.
 */
package com.cylerix.videoeditor.ui.main.works;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.dao.model.ExportWorksInfo;
import com.cylerix.core.module.msg.bean.CheckMsgInfo;
import com.cylerix.videoeditor.ui.main.adapter.WorksAdapter;

import app.log.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class WorksListAFragment extends WorksListFragment {
    /**
     * Id-to-View cache, created lazily and emptied when the fragment's view is destroyed.
     */
    public HashMap cachedViews2;

    // Only the first work is shown
    @Override
    public List<ExportWorksInfo> filterWorks(List<? extends ExportWorksInfo> list) {
        Intrinsics.checkNotNullParameter(list, "exportWorksInfos");
        if (!list.isEmpty()) {
            return (List<ExportWorksInfo>) list.subList(0, 1);
        }
        // An empty input yields null, not an empty list, so callers get null when there are no
        // works.
        return null;
    }

    @Override
    public void showMessageCheck(CheckMsgInfo checkMsgInfo, boolean firstTime) {
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated with no parent, so layout params declared on the root element of the XML are
        // not applied at this point.
        View inflate = layoutInflater.inflate(R.layout.fragment_work_a_list, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou\u2026agment_work_a_list, null)");
        return inflate;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews2;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews2 == null) {
            this.cachedViews2 = new HashMap();
        }
        View view = (View) this.cachedViews2.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.cachedViews2.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void setupViews() {
        // A missing view makes the not-null check throw, so this must run after the content view
        // is attached.
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerList");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerList");
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        // Without a context the adapter is set to null; the listener step is then skipped and the
        // list gets a null adapter.
        if (getContext() != null) {
            // Each setupViews call starts with a fresh empty list. The adapter gets the list read
            // back through getWorksList just after it is set.
            setWorksList(new ArrayList());
            int itemLayoutId = getItemLayoutId();
            ArrayList<ExportWorksInfo> worksList = getWorksList();
            Intrinsics.checkNotNull(worksList);
            setAdapter(new WorksAdapter(itemLayoutId, worksList));
        } else {
            setAdapter(null);
        }
        WorksAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setItemListener(this);
        }
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setHasFixedSize(true);
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).setNestedScrollingEnabled(false);
        // The adapter is attached last, after the layout manager, animator and size flags are in
        // place.
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "recyclerList");
        recyclerView3.setAdapter(getAdapter());
    }

    public int getItemLayoutId() {
        return R.layout.item_draft_a_layout;
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the superclass tears down the view, so a recreated view is
        // looked up afresh, not taken from stale entries.
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
