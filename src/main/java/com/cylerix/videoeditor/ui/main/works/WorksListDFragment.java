/*
 * A works list fragment that shows all exported works in a vertical list, using
 * fragment_work_d_list and item_draft_d_layout. Its static Companion's create() builds a new
 * instance without arguments. createContentView supplies the view. setupViews reaches the
 * RecyclerView through getView(), so it needs that view attached. It sets a linear layout manager
 * and animator, builds a WorksAdapter over a new empty works list, registers this fragment as item
 * listener and attaches the adapter. cachedViews5 memoises lookups and is cleared in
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

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WorksListDFragment extends WorksListFragment {
    /**
     * Single shared Companion, reached as WorksListDFragment.Companion.create().
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Lazily created id-to-View cache, emptied when the fragment's view is destroyed.
     */
    public HashMap cachedViews5;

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
        // No parent is given, so root layout params in the XML are not applied during inflation.
        View inflate = layoutInflater.inflate(R.layout.fragment_work_d_list, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou\u2026agment_work_d_list, null)");
        return inflate;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews5;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews5 == null) {
            this.cachedViews5 = new HashMap();
        }
        View view = (View) this.cachedViews5.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.cachedViews5.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void setupViews() {
        // A null view fails this not-null check, so setupViews must run after the content view is
        // attached.
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerList");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerList");
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        // A missing context leaves the adapter null, and listener registration is then skipped.
        if (getContext() != null) {
            // Each call installs a new empty list. The adapter is built on the list read back
            // through getWorksList.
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
        // The adapter is attached only after layout manager, animator and size flags are set.
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(ViewIds.recyclerList);
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "recyclerList");
        recyclerView3.setAdapter(getAdapter());
    }

    public int getItemLayoutId() {
        return R.layout.item_draft_d_layout;
    }

    @Override
    public void onDestroyView() {
        // The superclass teardown runs first, then the cache is cleared so a recreated view is
        // looked up afresh.
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Returns a new fragment on each call, with no arguments or state passed in.
         */
        public final WorksListFragment create() {
            return new WorksListDFragment();
        }

        /**
         * The marker parameter is ignored; this constructor just delegates to the no-argument one.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
