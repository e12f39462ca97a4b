/*
 * A file picker panel that wires its Add, Close and Create buttons to the host's
 * FileSelectCallback and shows a vertical list whose adapter the caller supplies later. Views are
 * looked up through a per-fragment id cache that fills on first use and is emptied in
 * onDestroyView. Callers install an adapter with one of two setters: one preselects the first file
 * and enables Add, the other clears the selection and disables Add. The selection itself is the
 * adapter's set of file ids. initViews runs from onViewCreated, and the setters and setAddText all
 * need the view to exist.
 */
package com.pelvovik.media;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.framework.widget.MaxHeightRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvovik.R;
import com.pelvovik.media.adapter.FileSelectListAdapter;

import shared.common.base.mvp.presenter.BasePresenter;
import shared.editor.listener.FileSelectCallback;
import shared.editor.data.model.FileItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class FileSelectFragment extends BaseFragment<BasePresenter> {

    public FileSelectListAdapter adapter;
    public FileSelectCallback callback;

    /**
     * Runs from onViewCreated because the cache lookups go through getView(), which is null until
     * onCreateView has returned.
     */
    public final void initViews() {
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(R.id.rlFileSelect);
        // Giving the panel root a click listener makes it clickable, so taps on empty panel space
        // are consumed instead of reaching views behind it.
        relativeLayout.setOnClickListener(NoOpClickListener.instance);
        // Add stays disabled until a setter or setAddEnabled turns it on.
        TextView textView = (TextView) _$_findCachedViewById(R.id.tvAdd);
        if (textView != null) {
            textView.setEnabled(false);
        }
        TextView addButton = (TextView) _$_findCachedViewById(R.id.tvAdd);
        if (addButton != null) {
            // Each handler rereads callback at click time, so a callback set after these listeners
            // still receives clicks. If the host does not implement FileSelectCallback, the clicks
            // do nothing.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FileSelectCallback fileSelectCallback;
                    FileSelectCallback currentCallback;
                    fileSelectCallback = FileSelectFragment.this.callback;
                    if (fileSelectCallback != null) {
                        currentCallback = FileSelectFragment.this.callback;
                        if (currentCallback != null) {
                            currentCallback.onAdd();
                        }
                    }
                }
            });
        }
        ((AppCompatImageView) _$_findCachedViewById(R.id.ivSelectFileClose)).setOnClickListener(new View.OnClickListener() {
            // Forwards to onClose, with the same null handling as Add.
            @Override
            public final void onClick(View view) {
                FileSelectCallback fileSelectCallback;
                FileSelectCallback currentCallback;
                fileSelectCallback = FileSelectFragment.this.callback;
                if (fileSelectCallback != null) {
                    currentCallback = FileSelectFragment.this.callback;
                    if (currentCallback != null) {
                        currentCallback.onClose();
                    }
                }
            }
        });
        ((AppCompatImageView) _$_findCachedViewById(R.id.ivCreateFile)).setOnClickListener(new View.OnClickListener() {
            // Forwards to onCreateFile in the same way.
            @Override
            public final void onClick(View view) {
                FileSelectCallback fileSelectCallback;
                FileSelectCallback currentCallback;
                fileSelectCallback = FileSelectFragment.this.callback;
                if (fileSelectCallback != null) {
                    currentCallback = FileSelectFragment.this.callback;
                    if (currentCallback != null) {
                        currentCallback.onCreateFile();
                    }
                }
            }
        });
        MaxHeightRecyclerView maxHeightRecyclerView = (MaxHeightRecyclerView) _$_findCachedViewById(R.id.rvSelect);
        // Orientation 1 is vertical, and false keeps items in normal, non-reversed order.
        maxHeightRecyclerView.setLayoutManager(new LinearLayoutManager(getSafeActivity(), 1, false));
    }

    /**
     * Installs the adapter. When its data is non-empty, it replaces the selection with the first
     * item's id, redraws and enables Add; for example, data [id 7, id 9] with prior selection {9}
     * ends as {7} and Add enabled. An empty list leaves the selection and Add as they were. A null
     * adapter stops after detaching the list's adapter. Null data, a null first item or a null id
     * throws NullPointerException.
     */
    public final void setAdapterAndSelectFirst(FileSelectListAdapter fileSelectListAdapter) {
        this.adapter = fileSelectListAdapter;
        MaxHeightRecyclerView maxHeightRecyclerView = (MaxHeightRecyclerView) _$_findCachedViewById(R.id.rvSelect);
        maxHeightRecyclerView.setAdapter(this.adapter);
        BaseQuickAdapter baseQuickAdapter = this.adapter;
        if (baseQuickAdapter != null) {
            Collection data;
            Boolean hasData = (baseQuickAdapter == null || (data = baseQuickAdapter.getData()) == null) ? null : Boolean.valueOf(!data.isEmpty());
            if (hasData == null) {
                throw new NullPointerException();
            } else if (hasData.booleanValue()) {
                FileSelectListAdapter currentAdapter = this.adapter;
                if (currentAdapter == null) {
                    throw new NullPointerException();
                }
                // Clearing first means only the first id stays selected.
                currentAdapter.getSelectedIds().clear();
                FileSelectListAdapter selectAdapter = this.adapter;
                HashSet<Long> hashSet;
                if (!(selectAdapter == null || (hashSet = selectAdapter.getSelectedIds()) == null)) {
                    BaseQuickAdapter quickAdapter = this.adapter;
                    List items;
                    FileItem first;
                    Long id = (quickAdapter == null || (items = quickAdapter.getData()) == null || (first = (FileItem) items.get(0)) == null) ? null : first.getId();
                    if (id != null) {
                        hashSet.add(id);
                    } else {
                        throw new NullPointerException();
                    }
                }
                RecyclerView.Adapter recyclerAdapter = this.adapter;
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                    TextView textView = (TextView) _$_findCachedViewById(R.id.tvAdd);
                    if (textView != null) {
                        textView.setEnabled(true);
                        return;
                    }
                    return;
                }
                throw new NullPointerException();
            }
        }
    }

    /**
     * Same install path as setAdapterAndSelectFirst, but a non-empty list ends with no ids
     * selected and Add disabled. An empty list leaves both unchanged, and null data throws
     * NullPointerException.
     */
    public final void setAdapterAndClear(FileSelectListAdapter fileSelectListAdapter) {
        this.adapter = fileSelectListAdapter;
        MaxHeightRecyclerView maxHeightRecyclerView = (MaxHeightRecyclerView) _$_findCachedViewById(R.id.rvSelect);
        maxHeightRecyclerView.setAdapter(this.adapter);
        BaseQuickAdapter baseQuickAdapter = this.adapter;
        if (baseQuickAdapter != null) {
            Collection data;
            Boolean hasData = (baseQuickAdapter == null || (data = baseQuickAdapter.getData()) == null) ? null : Boolean.valueOf(!data.isEmpty());
            if (hasData == null) {
                throw new NullPointerException();
            } else if (hasData.booleanValue()) {
                FileSelectListAdapter currentAdapter = this.adapter;
                if (currentAdapter == null) {
                    throw new NullPointerException();
                }
                currentAdapter.getSelectedIds().clear();
                RecyclerView.Adapter recyclerAdapter = this.adapter;
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                    TextView textView = (TextView) _$_findCachedViewById(R.id.tvAdd);
                    if (textView != null) {
                        textView.setEnabled(false);
                        return;
                    }
                    return;
                }
                throw new NullPointerException();
            }
        }
    }

    /**
     * Unlike setAddEnabled, this uses the view without a check, so it may only be called while the
     * view exists.
     */
    public final void setAddText(String name) {
        TextView textView = (TextView) _$_findCachedViewById(R.id.tvAdd);
        textView.setText(name);
    }

    public final void setAddEnabled(boolean enabled) {
        TextView textView = (TextView) _$_findCachedViewById(R.id.tvAdd);
        if (textView != null) {
            textView.setEnabled(enabled);
        }
    }

    /**
     * Maps view ids to looked-up views; created lazily and emptied in onDestroyView.
     */
    public HashMap viewCache;

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for the id, or looks it up under getView() and caches it; returns
     * null when there is no root view. A null lookup result is stored too, but since get then
     * yields null, the search repeats on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            View findViewById = rootView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Otherwise callback stays null, and the button handlers do nothing.
        if (context instanceof FileSelectCallback) {
            this.callback = (FileSelectCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With a null parent, the root element's layout attributes are not resolved against any
        // container.
        return layoutInflater.inflate(R.layout.fragment_file_selecte, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache keeps later lookups from returning views of the destroyed hierarchy.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews();
    }
}
