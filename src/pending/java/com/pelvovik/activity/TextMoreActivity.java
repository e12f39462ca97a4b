/*
 * Shows a three-column grid of font entries fetched through a presenter, where tapping an entry
 * deletes it. onCreate inflates the layout, initViews sets up the RecyclerView and adapter, and
 * loadTtfData shows a loading state and asks the presenter for the list, which comes back through
 * showTtfList. Each deletion removes the entry from the adapter and sets resultUpdated. On back,
 * the screen returns RESULT_OK with that flag in the "result_update" extra, so the caller can tell
 * whether anything changed. Callers open it for a result through the static launcher.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseActionBarActivity;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.adapter.TextMoreAdapter;
import com.pelvovik.model.TtfInfo;

import lib.common.utils.DensityUtils;
import lib.editor.mvp.text.TextMoreContract;
import lib.editor.mvp.text.impl.TextMorePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TextMoreActivity extends BaseActionBarActivity<TextMoreContract> implements TextMoreContract.View {

    public TextMoreAdapter adapter;
    /**
     * Set to true by the first deletion and not reset here; it is reported to the caller on back.
     */
    public boolean resultUpdated;
    /**
     * Lazily created map from view id to view, used only by findViewCached.
     */
    public HashMap viewCache;

    @Override
    public void showTtfList(List<? extends TtfInfo> list) {
        hideLoading();
        this.adapter.setList(list);

        // The empty state is decided from the adapter's data after the list is set, not from the
        // incoming list.
        if (this.adapter.getData().isEmpty()) {
            this.setEmptyState(true);
        } else {
            this.setEmptyState(false);
        }

    }

    @Override
    public int getActionBarBackground() {
        return R.drawable.actionbar_background;
    }

    @Override
    public int getCloseIcon() {
        return R.drawable.svg_close_1;
    }

    @Override
    public int getTitleRes() {
        return R.string.home_txt_more;
    }

    /**
     * Looks a view up once and reuses it for later calls with the same id. A missing view is
     * stored as null, so the lookup is repeated on every call for that id.
     */
    public android.view.View findViewCached(int id) {
        if (this.viewCache == null) {
            viewCache = new HashMap();
        }

        android.view.View view = (android.view.View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public TextMoreContract createPresenter() {
        return new TextMorePresenter(this);
    }

    /**
     * Shared launcher; start uses startActivityForResult so the result set in onBackPressed
     * reaches the caller under requestCode.
     */
    public static final TextMoreActivity.TextMoreLauncher launcher = new TextMoreActivity.TextMoreLauncher();

    public static final class TextMoreLauncher {
        public TextMoreLauncher() {
        }

        public final void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, TextMoreActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public final TextMoreAdapter getAdapter() {
        return this.adapter;
    }

    public final void loadTtfData() {
        // The loading state is hidden again in showTtfList when the presenter delivers the list.
        this.showLoading();
        this.getPresenter().fetchTtfList();
    }

    public final void initViews() {
        RecyclerView recyclerView = (RecyclerView) this.findViewCached(R.id.viewRecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        ((RecyclerView) this.findViewCached(R.id.viewRecycler)).addItemDecoration(new TextManageActivity.SpaceItemDecoration(DensityUtils.dp2px(5.0F)));
        // The adapter starts with an empty list, and showTtfList fills it later.
        this.adapter = new TextMoreAdapter(R.layout.item_text_more, new ArrayList());
        recyclerView = (RecyclerView) this.findViewCached(R.id.viewRecycler);
        recyclerView.setAdapter(this.adapter);
        TextMoreAdapter textAdapter = this.adapter;

        if (textAdapter != null) {
            textAdapter.setListener(new TextMoreAdapter.ItemClickListener() {
                public void onItemClick(TtfInfo ttfInfo, int position) {
                    // The delete goes to the presenter and the row leaves the adapter at once,
                    // without waiting for the presenter to finish.
                    TextMoreActivity.this.getPresenter().deleteTtf(ttfInfo);
                    AgentEvent.report("text_more");
                    TextMoreActivity.this.getAdapter().remove(ttfInfo);
                    TextMoreActivity.this.setResultUpdated(true);
                    if (TextMoreActivity.this.getAdapter().getData().isEmpty()) {
                        TextMoreActivity.this.setEmptyState(true);
                    } else {
                        TextMoreActivity.this.setEmptyState(false);
                    }

                }
            });
        }

    }

    public final void setResultUpdated(boolean updated) {
        this.resultUpdated = updated;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result_update", this.resultUpdated);
        // -1 is Activity.RESULT_OK, so the result is returned as OK even when nothing was deleted.
        this.setResult(-1, intent);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_text_more);
        // initViews runs before loadTtfData so the adapter exists before showTtfList fills it.
        this.initViews();
        this.loadTtfData();
    }
}
