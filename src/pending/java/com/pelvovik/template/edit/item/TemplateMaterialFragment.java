/*
 * Shows the template's replaceable media items as a horizontal list with edit and replace buttons,
 * and reports taps and touches to a TemplateEditListener. The host can push a list, a selection or
 * a changed item at any time: each method stores or forwards the data, but touches the adapter
 * only once the fragment's view exists. onViewCreated builds the adapter and feeds it whatever
 * mediaList was stored earlier. Every change ends in updateSelectButtons, which picks between a
 * two-button row and a single-button row from selectMode and the selected item's AI flag. Views
 * are looked up through a per-fragment id cache that onDestroyView empties.
 */
package com.pelvovik.template.edit.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.common.base.mvp.BasePresenter;
import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.template.adapter.TemplateMediaAdapter;
import com.pelvovik.template.edit.listener.TemplateEditListener;
import com.pelvovik.template.model.AEMediaInfo;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 模板媒体替换列表
 *
 */
public final class TemplateMaterialFragment extends BaseFragment<BasePresenter> implements View.OnClickListener {
    /**
     * One shared Factory builds every instance; newInstance goes through it.
     */
    public static final Factory factory = new Factory();

    /**
     * Created in onViewCreated, so it is null before the view exists; the null checks throughout
     * cover that window.
     */
    public TemplateMediaAdapter adapter;

    /**
     * Only read by updateSelectButtons; setting it alone does not redraw the buttons.
     */
    public boolean selectMode;

    public static TemplateMaterialFragment newInstance(TemplateEditListener listener) {
        return factory.create(listener);
    }

    /**
     * Returns null while the fragment has no view, even if an adapter was already built, so
     * callers must handle a missing item.
     */
    public AEMediaInfo getMediaInfo(int pos) {
        RecyclerView recyclerView = ((RecyclerView) _$_findCachedViewById(R.id.recyclerView));
        if (recyclerView == null) {
            return null;
        }
        return adapter != null ? adapter.getItem(pos) : null;
    }

    public TemplateEditListener getListener() {
        return listener;
    }

    /**
     * Passed in through the constructor, not the arguments Bundle, so it exists only on instances
     * built by this code.
     */
    public TemplateEditListener listener;

    public TemplateMaterialFragment(TemplateEditListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent, so the root is attached by the fragment machinery rather than
        // here.
        return inflater.inflate(R.layout.fragment_template_edit_material, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy; keeping them would make later
        // lookups return detached views.
        _$_clearFindViewByIdCache();
    }

    /**
     * Kept so a list set before the view exists can be handed to the adapter in onViewCreated.
     */
    public List<? extends AEMediaInfo> mediaList = new ArrayList<>();

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LinearLayout) _$_findCachedViewById(R.id.btnEdit)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.btnSingleEdit)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.btnReplace)).setOnClickListener(this);

        ((RecyclerView) _$_findCachedViewById(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(getSafeActivity(), RecyclerView.HORIZONTAL, false));
        ((RecyclerView) _$_findCachedViewById(R.id.recyclerView)).setItemAnimator(new DefaultItemAnimator());
        adapter = new TemplateMediaAdapter(getSafeActivity());
        if (adapter != null) {
            adapter.setActionListener(new TemplateMediaAdapter.MediaActionListener() {
                @Override
                public void onItemSelected(int pos) {
                    // Reports the tapped position and its item, then recomputes the buttons
                    // because the selected item's AI flag may differ.
                    listener.onMediaSelected(pos, getMediaInfo(pos));
                    updateSelectButtons();
                }

                @Override
                public void onItemEdit(int pos) {
                }
            });
        }
        ((RecyclerView) _$_findCachedViewById(R.id.recyclerView)).setAdapter(adapter);
        // Applies any list stored by setMediaList while the view was absent.
        if (adapter != null) {
            adapter.setItems((List) mediaList);
        }
        ((RecyclerView) _$_findCachedViewById(R.id.recyclerView)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    listener.onListTouched();
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls after the
                // listener is told.
                return false;
            }
        });
        updateSelectButtons();
    }

    /**
     * Example: selectMode true and selected item flag 0 gives the two-button row; flag 1 or a
     * missing item gives the single row; selectMode false always gives two buttons.
     */
    public final void updateSelectButtons() {
        Integer aiFlag = null;
        if (selectMode) {
            // Falls back to position 0 when there is no adapter.
            int position = adapter != null ? adapter.getSelectedPosition() : 0;
            AEMediaInfo item = adapter != null ? adapter.getItem(position) : null;
            aiFlag = item != null ? item.getAiFlag() : null;
        }
        // Two buttons unless in select mode with a selected item whose AI flag is not 0
        if (!selectMode || (aiFlag != null && aiFlag == 0)) {
            ((LinearLayout) _$_findCachedViewById(R.id.llSingleSelect)).setVisibility(View.GONE);
            ((LinearLayout) _$_findCachedViewById(R.id.llTwoSelect)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) _$_findCachedViewById(R.id.llTwoSelect)).setVisibility(View.GONE);
            ((LinearLayout) _$_findCachedViewById(R.id.llSingleSelect)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The new mode shows only after the next updateSelectButtons, such as one run by
     * selectPosition, updateMediaInfo or setMediaList.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Ignored while the fragment has no view; otherwise marks the item, scrolls it into sight and
     * refreshes the buttons.
     */
    public void selectPosition(int pos) {
        RecyclerView recyclerView = ((RecyclerView) _$_findCachedViewById(R.id.recyclerView));
        if (recyclerView == null) {
            return;
        }
        if (adapter != null) {
            adapter.setSelected(pos);
        }
        RecyclerView.LayoutManager layoutManager = ((RecyclerView) _$_findCachedViewById(R.id.recyclerView)).getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(pos);
        }
        updateSelectButtons();
    }

    /**
     * Replaces one item in place; nothing is stored, so a call made before the view exists is
     * lost.
     */
    public void updateMediaInfo(int pos, AEMediaInfo info) {
        RecyclerView recyclerView = ((RecyclerView) _$_findCachedViewById(R.id.recyclerView));
        if (recyclerView == null) {
            return;
        }
        if (adapter != null) {
            adapter.setItem(pos, info);
        }
        updateSelectButtons();
    }

    /**
     * The list is always stored first, so it survives even when the early return skips the
     * adapter.
     */
    public void setMediaList(List<AEMediaInfo> mList) {
        mediaList = mList;
        RecyclerView recyclerView = ((RecyclerView) _$_findCachedViewById(R.id.recyclerView));
        if (recyclerView == null) {
            return;
        }
        if (adapter != null) {
            adapter.setItems(mList);
        }
        updateSelectButtons();
    }

    /**
     * Maps view ids to found views for the current view hierarchy.
     */
    public HashMap viewCache;

    public void _$_clearFindViewByIdCache() {
        if (viewCache != null)
            viewCache.clear();
    }

    /**
     * Looks the id up in the cache, else searches the fragment's root view and caches the result.
     */
    public View _$_findCachedViewById(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = getView();
            // No root view yet or any more, so nothing is found and nothing is cached.
            if (findViewById == null) {
                return null;
            } else {
                view = findViewById.findViewById(i);
                viewCache.put(Integer.valueOf(i), view);
                return view;
            }
        } else {
            return view;
        }

    }

    @Override
    public void onClick(View v) {
        // Both edit buttons share one path; any other clicked view is handled as replace.
        if (v == _$_findCachedViewById(R.id.btnEdit) || v == _$_findCachedViewById(R.id.btnSingleEdit)) {  //编辑
            if (listener != null) {
                listener.onEditMedia(adapter != null ? adapter.getSelectedPosition() : null, adapter != null ? getMediaInfo(adapter.getSelectedPosition()) : null, v);
            }
        } else {
            //替换
            if (listener != null) {
                // Sends the adapter's selected position and that position's item, as the edit path
                // does.
                listener.onReplaceMedia(adapter != null ? adapter.getSelectedPosition() : null, adapter != null ? getMediaInfo(adapter.getSelectedPosition()) : null);
            }
        }
    }

    public static final class Factory {
        public Factory() {
        }

        /**
         * The arguments Bundle is left empty; all state comes from the listener and later setters.
         */
        public final TemplateMaterialFragment create(TemplateEditListener listener) {
            Bundle args = new Bundle();
            TemplateMaterialFragment fragment = new TemplateMaterialFragment(listener);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
