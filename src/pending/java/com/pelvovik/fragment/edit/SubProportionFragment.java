/*
 * Hosts the canvas aspect-ratio picker. Seven buttons each stand for a fixed width-to-height
 * ratio; tapping one highlights and disables it, restores the former choice and hands the button
 * id and ratio to a ProportionListener. A restored ratio arrives through onRestore and setAspect
 * and is drawn by refreshSelection. refreshSelection resets every button, then marks the one whose
 * constant equals the stored float, or the original button. The aspect field uses -1 to mean
 * unset, and when the view does not exist yet, initView performs the postponed refresh.
 */
package com.pelvovik.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.model.ShortVideoInfoImp;

import app.common.base.mvp.presenter.BasePresenter;
import app.common.utils.convert.DownloadIdHelper;
import app.debug.log.Logger;
import app.edit.callback.EditActivityCallback;
import app.edit.listener.ProportionListener;
import app.edit.listener.ProportionView;

import java.util.HashMap;

/**
 * 画布
 */
public final class SubProportionFragment extends BaseFragment<BasePresenter> implements ProportionView, View.OnClickListener {
    /**
     * Id of the button chosen by the last refreshSelection; starts at rbProportionOri.
     */
    public int selectedId;
    /**
     * Stored width-to-height ratio: -1 means nothing has been restored, and 0 stands for the
     * original ratio.
     */
    public float aspect;
    /**
     * Button currently highlighted and disabled; onClick swaps it for the tapped one.
     */
    public View selectedView;
    /**
     * Receives proportion changes and gives access to the editor, whose video info decides whether
     * the original ratio is shown.
     */
    public ProportionListener listener;
    public HashMap viewCache;

    public static final Factory factory = new Factory();

    public static final class Factory {
        public Factory() {
        }

        public final SubProportionFragment create() {
            return new SubProportionFragment();
        }
    }

    public SubProportionFragment() {
        aspect = -1.0F;
        selectedId = R.id.rbProportionOri;
    }


    @Override
    public void onProgressChanged(int progress) {
    }

    public static final SubProportionFragment newInstance() {
        return factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Assigning mRoot matters: setAspect refreshes immediately only when it is non-null.
        return this.mRoot = inflater.inflate(R.layout.fragment_proportion_sub, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so the cache is emptied here.
        this._$_clearFindViewByIdCache();
    }

    public final void setListener(ProportionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports a "canvas" event each time the view is created; initView then needs the view for
        // its cached lookups.
        AgentEvent.report("canvas");
        this.initView();
    }

    @Override
    public void onStateChanged(int state, boolean enabled) {
    }

    @Override
    public void onRestore(int key, Object value) {
        // The key is ignored; the value becomes the stored aspect through
        // DownloadIdHelper.toFloat.
        this.setAspect(DownloadIdHelper.toFloat(value));
    }

    @Override
    public void onItemSelected(final int key) {
    }

    /**
     * Before the view exists, only the value is kept; initView applies it later if it is not -1.
     */
    public final void setAspect(float aspect) {
        this.aspect = aspect;
        Logger.e("setAsp:" + aspect);
        if (this.mRoot != null)

            this.refreshSelection();
    }

    /**
     * First resets all seven buttons to the normal background, enabled and unselected, so at most
     * one is marked when the method finishes, and none when it returns early.
     */
    public final void refreshSelection() {
        ((LinearLayout)this._$_findCachedViewById(R.id.rbProportionOri)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((FrameLayout)this._$_findCachedViewById(R.id.rbProportion1x1)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((FrameLayout)this._$_findCachedViewById(R.id.rbProportion45)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((FrameLayout)this._$_findCachedViewById(R.id.rbProportion916)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((LinearLayout)this._$_findCachedViewById(R.id.rbProportion169)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((LinearLayout)this._$_findCachedViewById(R.id.rbProportion34)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((LinearLayout)this._$_findCachedViewById(R.id.rbProportion43)).setBackgroundResource(R.drawable.shape_common_select_normal);
        LinearLayout rbProportionOri = (LinearLayout)this._$_findCachedViewById(R.id.rbProportionOri);
        rbProportionOri.setEnabled(true);
        FrameLayout rbProportion1x1 = (FrameLayout)this._$_findCachedViewById(R.id.rbProportion1x1);
        rbProportion1x1.setEnabled(true);
        FrameLayout rbProportion45 = (FrameLayout)this._$_findCachedViewById(R.id.rbProportion45);
        rbProportion45.setEnabled(true);
        FrameLayout rbProportion916 = (FrameLayout)this._$_findCachedViewById(R.id.rbProportion916);
        rbProportion916.setEnabled(true);
        LinearLayout rbProportion169 = (LinearLayout)this._$_findCachedViewById(R.id.rbProportion169);
        rbProportion169.setEnabled(true);
        LinearLayout rbProportion34 = (LinearLayout)this._$_findCachedViewById(R.id.rbProportion34);
        rbProportion34.setEnabled(true);
        LinearLayout rbProportion43 = (LinearLayout)this._$_findCachedViewById(R.id.rbProportion43);
        rbProportion43.setEnabled(true);
        LinearLayout tempProportionOri = (LinearLayout)this._$_findCachedViewById(R.id.rbProportionOri);
        tempProportionOri.setSelected(false);
        FrameLayout tempProportion1x1 =(FrameLayout) this._$_findCachedViewById(R.id.rbProportion1x1);
        tempProportion1x1.setSelected(false);
        FrameLayout tempProportion45 = (FrameLayout)this._$_findCachedViewById(R.id.rbProportion45);
        tempProportion45.setSelected(false);
        FrameLayout tempProportion916 = (FrameLayout)this._$_findCachedViewById(R.id.rbProportion916);
        tempProportion916.setSelected(false);
        LinearLayout tempProportion169 = (LinearLayout)this._$_findCachedViewById(R.id.rbProportion169);
        tempProportion169.setSelected(false);
        LinearLayout tempProportion34 = (LinearLayout)this._$_findCachedViewById(R.id.rbProportion34);
        tempProportion34.setSelected(false);
        LinearLayout tempProportion43 = (LinearLayout)this._$_findCachedViewById(R.id.rbProportion43);
        tempProportion43.setSelected(false);

        ShortVideoInfoImp info = null;
        // The video info is reached through listener.getEditor(); a null listener or editor leaves
        // info null.
        EditActivityCallback callback = this.listener != null ? this.listener.getEditor() : null;
        if (callback != null) {
            info = callback.getShortVideoInfo();
        }
        // inside the editor nothing is selected until the video info is available
        if (info == null && this.getContext() instanceof EditActivity) {
            return;
        }

        boolean useOriginal = false;
        // Because && binds tighter than ||, the original button is used when there is no info and
        // no stored aspect, or when the info reports that the proportion was not changed.
        if (info == null && this.aspect == -1.0F || info != null && !info.isChangeProportion()) {
            useOriginal = true;
        }

        if (useOriginal) {
            this.selectedId = R.id.rbProportionOri;
        } else {
            // Exact float comparison against the constants that dispatchProportion sends; for
            // example, aspect 0.5625 selects rbProportion916, while 0 or any unmatched value falls
            // back to rbProportionOri.
            int id = this.aspect == 0.0F ? R.id.rbProportionOri : (this.aspect == 1.0F ? R.id.rbProportion1x1 : (this.aspect == 1.7777778F ? R.id.rbProportion169 : (this.aspect == 0.8F ? R.id.rbProportion45 : (this.aspect == 0.5625F ? R.id.rbProportion916 : (this.aspect == 0.75F ? R.id.rbProportion34 : (this.aspect == 1.3333334F ? R.id.rbProportion43 : R.id.rbProportionOri))))));
            this.selectedId = id;
        }

        // The chosen view, found through $ with the stored id, is highlighted, selected and
        // disabled, so the current choice cannot be tapped again.
        View selected = $(selectedId);
        this.selectedView = selected;
        selected = this.selectedView;
        if (selected != null) {
            selected.setBackgroundResource(R.drawable.shape_common_select_select);
        }

        selected = this.selectedView;
        if (selected != null) {
            selected.setSelected(true);
        }

        selected = this.selectedView;
        if (selected != null) {
            selected.setEnabled(false);
        }
    }

    /**
     * Wires the seven buttons to onClick, then applies an aspect that was restored before the view
     * existed.
     */
    public final void initView() {
        ((LinearLayout)this._$_findCachedViewById(R.id.rbProportionOri)).setOnClickListener(this);
        ((FrameLayout)this._$_findCachedViewById(R.id.rbProportion1x1)).setOnClickListener(this);
        ((FrameLayout)this._$_findCachedViewById(R.id.rbProportion45)).setOnClickListener(this);
        ((FrameLayout)this._$_findCachedViewById(R.id.rbProportion916)).setOnClickListener(this);
        ((LinearLayout)this._$_findCachedViewById(R.id.rbProportion169)).setOnClickListener(this);
        ((LinearLayout)this._$_findCachedViewById(R.id.rbProportion34)).setOnClickListener(this);
        ((LinearLayout)this._$_findCachedViewById(R.id.rbProportion43)).setOnClickListener(this);
        if (this.aspect != -1.0F) {
            this.refreshSelection();
        }

    }

    /**
     * The tapped view is disabled, so a current choice sends no further clicks. The previous view
     * is then set back to normal, enabled and unselected, and selectedView moves to the tapped
     * view only after the listener has been told.
     */
    @Override
    public void onClick(View view) {
        view.setEnabled(false);
        view.setSelected(true);
        view.setBackgroundResource(R.drawable.shape_common_select_select);
        View v = this.selectedView;
        if (v != null) {
            v.setBackgroundResource(R.drawable.shape_common_select_normal);
        }

        if (this.selectedView != null) {
            v = this.selectedView;
            if (v != null) {
                v.setEnabled(true);
            }
        }

        if (this.selectedView != null) {
            v = this.selectedView;
            if (v != null) {
                v.setSelected(false);
            }
        }

        this.dispatchProportion(view.getId());
        this.selectedView = view;
    }

    /**
     * Maps a button id to its width-over-height ratio: original 0, 1:1 1, 16:9 1.7777778, 9:16
     * 0.5625, 4:5 0.8, 3:4 0.75, 4:3 1.3333334. Any other id sends a null ratio. These are the
     * values refreshSelection matches, so a ratio fed back through setAspect reselects the same
     * button.
     */
    public final void dispatchProportion(int id) {
        Float ratio = null;

        int target = R.id.rbProportionOri;
        if (id == target) {
            ratio = Float.valueOf(0.0F);
        } else {
            target = R.id.rbProportion1x1;
            if (id == target) {
                ratio = Float.valueOf(1.0F);
            } else {
                target = R.id.rbProportion169;
                if (id == target) {
                    ratio = Float.valueOf(1.7777778F);
                } else {
                    target = R.id.rbProportion916;
                    if (id == target) {
                        ratio = Float.valueOf(0.5625F);
                    } else {
                        target = R.id.rbProportion45;
                        if (id == target) {
                            ratio = Float.valueOf(0.8F);
                        } else {
                            target = R.id.rbProportion34;
                            if (id == target) {
                                ratio = Float.valueOf(0.75F);
                            } else {
                                target = R.id.rbProportion43;
                                if (id == target) {
                                    ratio = Float.valueOf(1.3333334F);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Without a listener, the tap only changes the highlight.
        if (this.listener != null) {
            this.listener.onProportionChanged(id, ratio);
        }

    }

    /**
     * Empties the id cache so a recreated view hierarchy is looked up afresh.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Looks up a view by id through the root of getView() and caches it; it returns null while the
     * fragment has no view. A cached null is retried on the next call, because get returns null
     * for it.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }

        View cached = (View)this.viewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            cached = root.findViewById(id);
            this.viewCache.put(id, cached);
        }

        return cached;
    }
}
