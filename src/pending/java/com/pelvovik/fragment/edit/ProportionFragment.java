/*
 * Lets the user pick a canvas aspect ratio for the video being edited from seven items, preview
 * each pick through the host activity, and then confirm or revert it. onAttach casts the host
 * context to EditActivityCallback, and every later editor call goes through that field with a null
 * check. A click runs onClick, which moves the highlight and calls onProportionSelected. That
 * method sets ratio, opens a ParamHandler adjustment once per session and applies the ratio as a
 * preview. Confirm writes the changeProportion flag into ShortVideoInfoImp, while cancel and back
 * both go through restoreAndExit, which reapplies initialRatio.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.model.ShortVideoInfoImp;

import app.common.base.mvp.presenter.BasePresenter;
import app.editor.track.param.ParamHandler;
import app.editor.listener.BackPressHandler;
import app.editor.listener.EditActivityCallback;

import java.util.HashMap;

import n.z.c.Intrinsics;

public final class ProportionFragment extends BaseFragment<BasePresenter> implements BackPressHandler, View.OnClickListener {

    /**
     * Set in onAttach by casting the host context, so hosting this fragment in an activity that
     * does not implement EditActivityCallback throws ClassCastException there.
     */
    public EditActivityCallback editor;

    /** 선택된 캔버스 비율. -1은 미설정, 0은 원본 비율 */
    public float ratio = -1.0f;
    /** 취소 시 복원할 비율 */
    public float initialRatio;
    /** 선택 표시할 비율 아이템 id */
    public int selectedViewId = R.id.rbProportionOri;
    /** 현재 선택된 비율 아이템 뷰. 클릭 시 이전/새 선택 표시 갱신용 */
    public View selectedView;
    /** 비율 조절이 시작됐는지. 취소 시 이전 비율 복원 여부 판단용 */
    public boolean proportionAdjusted;
    /** 사용자가 원본이 아닌 비율을 선택했는지 */
    public boolean proportionChanged;
    /**
     * Maps view ids to views found under getView(). It is created on first lookup and emptied in
     * onDestroyView, so views from a destroyed layout are not handed out again.
     */
    public HashMap _$_findViewCache;

    @Override
    public boolean isShowTip() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.e(context, "context");
        super.onAttach(context);
        this.editor = (EditActivityCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.e(inflater, "inflater");
        View root = inflater.inflate(R.layout.fragment_proportion, container, false);
        // mRoot is held by the base fragment, and getView() returns this root once onCreateView
        // has returned, which the cached lookups in initView depend on.
        this.mRoot = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.e(view, "view");
        super.onViewCreated(view, savedInstanceState);
        AgentEvent.report("canvas");
        // initView runs here rather than earlier because its lookups go through getView(), which
        // has no view before onCreateView returns.
        this.initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again reloads proportionChanged from the shared video info. Hiding
        // clears proportionAdjusted, so the next pick after reopening starts a new adjustment
        // session in onProportionSelected.
        if (!hidden) {
            AgentEvent.report("canvas");
            EditActivityCallback editor = this.editor;
            ShortVideoInfoImp info;
            Boolean changeProportion;
            if (editor != null && (info = editor.getShortVideoInfo()) != null) {
                changeProportion = info.isChangeProportion();
            } else {
                changeProportion = null;
            }
            Intrinsics.c(changeProportion);
            // The Boolean is unboxed into the boolean field here, so a null value would throw
            // NullPointerException.
            this.proportionChanged = changeProportion;
        } else {
            this.proportionAdjusted = false;
        }

    }

    @Override
    public int onBackPressed() {
        // Both branches return -1. When an editor is attached, the back press also reverts any
        // previewed ratio and leaves the screen through restoreAndExit.
        if (this.editor == null) {
            return -1;
        } else {
            this.restoreAndExit();
            return -1;
        }
    }

    @Override
    public int getTipTextID() {
        return R.string.index_txt_tips9;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.e(view, "p0");
        // The tapped item is disabled and highlighted, so a disabled view does not deliver a
        // second tap on the current choice. The previous item then gets its normal background,
        // enabled state and unselected state back.
        view.setEnabled(false);
        view.setSelected(true);
        view.setBackgroundResource(R.drawable.shape_common_select_select);
        View previous = this.selectedView;
        if (previous != null) {
            previous.setBackgroundResource(R.drawable.shape_common_select_normal);
        }

        previous = this.selectedView;
        if (previous != null) {
            previous.setEnabled(true);
        }

        previous = this.selectedView;
        if (previous != null) {
            previous.setSelected(false);
        }

        // onProportionSelected runs before selectedView is replaced. After this line selectedView
        // is the tapped item, which is what reportCanvasUsage later compares against the original
        // item.
        this.onProportionSelected(view.getId());
        this.selectedView = view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    /**
     * Returns the cached view for id, or finds it under getView() and stores it. Without a view it
     * returns null and stores nothing. A null found by findViewById is stored too, but it reads
     * back as null, so that id is searched again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Called from onDestroyView so that a later view for this fragment is looked up fresh.
     */
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * 모든 비율 아이템의 선택 표시를 초기화하고, 현재 비율에 해당하는 아이템을 선택 표시.
     */
    public final void updateSelectionViews() {
        ((LinearLayout) _$_findCachedViewById(R.id.rbProportionOri)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((FrameLayout) _$_findCachedViewById(R.id.rbProportion1x1)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((FrameLayout) _$_findCachedViewById(R.id.rbProportion916)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((LinearLayout) _$_findCachedViewById(R.id.rbProportion169)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((LinearLayout) _$_findCachedViewById(R.id.rbProportion34)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((LinearLayout) _$_findCachedViewById(R.id.rbProportion43)).setBackgroundResource(R.drawable.shape_common_select_normal);
        ((FrameLayout) _$_findCachedViewById(R.id.rbProportion45)).setBackgroundResource(R.drawable.shape_common_select_normal);
        // Every item is re-enabled and unselected before one is marked. The result is that only
        // the chosen item ends up disabled, selected and highlighted.
        LinearLayout linearItem = (LinearLayout) _$_findCachedViewById(R.id.rbProportionOri);
        Intrinsics.d(linearItem, "rbProportionOri");
        linearItem.setEnabled(true);
        FrameLayout frameItem = (FrameLayout) _$_findCachedViewById(R.id.rbProportion1x1);
        Intrinsics.d(frameItem, "rbProportion1x1");
        frameItem.setEnabled(true);
        frameItem = (FrameLayout) _$_findCachedViewById(R.id.rbProportion45);
        Intrinsics.d(frameItem, "rbProportion45");
        frameItem.setEnabled(true);
        frameItem = (FrameLayout) _$_findCachedViewById(R.id.rbProportion916);
        Intrinsics.d(frameItem, "rbProportion916");
        frameItem.setEnabled(true);
        linearItem = (LinearLayout) _$_findCachedViewById(R.id.rbProportion169);
        Intrinsics.d(linearItem, "rbProportion169");
        linearItem.setEnabled(true);
        linearItem = (LinearLayout) _$_findCachedViewById(R.id.rbProportion34);
        Intrinsics.d(linearItem, "rbProportion34");
        linearItem.setEnabled(true);
        linearItem = (LinearLayout) _$_findCachedViewById(R.id.rbProportion43);
        Intrinsics.d(linearItem, "rbProportion43");
        linearItem.setEnabled(true);
        linearItem = (LinearLayout) _$_findCachedViewById(R.id.rbProportionOri);
        Intrinsics.d(linearItem, "rbProportionOri");
        linearItem.setSelected(false);
        frameItem = (FrameLayout) _$_findCachedViewById(R.id.rbProportion1x1);
        Intrinsics.d(frameItem, "rbProportion1x1");
        frameItem.setSelected(false);
        frameItem = (FrameLayout) _$_findCachedViewById(R.id.rbProportion45);
        Intrinsics.d(frameItem, "rbProportion45");
        frameItem.setSelected(false);
        frameItem = (FrameLayout) _$_findCachedViewById(R.id.rbProportion916);
        Intrinsics.d(frameItem, "rbProportion916");
        frameItem.setSelected(false);
        linearItem = (LinearLayout) _$_findCachedViewById(R.id.rbProportion169);
        Intrinsics.d(linearItem, "rbProportion169");
        linearItem.setSelected(false);
        linearItem = (LinearLayout) _$_findCachedViewById(R.id.rbProportion34);
        Intrinsics.d(linearItem, "rbProportion34");
        linearItem.setSelected(false);
        linearItem = (LinearLayout) _$_findCachedViewById(R.id.rbProportion43);
        Intrinsics.d(linearItem, "rbProportion43");
        linearItem.setSelected(false);
        EditActivityCallback editor = this.editor;
        ShortVideoInfoImp info = null;
        if (editor != null) {
            info = editor.getShortVideoInfo();
        }

        // Without video info the method stops here, leaving all seven items reset and selectedView
        // unchanged.
        if (info == null) {
            return;
        }

        // If the proportion is not marked as changed, the original item wins whatever ratio holds.
        // Otherwise ratio is compared exactly with the float constants that onProportionSelected
        // stores. For example, 1.7777778F picks rbProportion169, and any unmatched value falls
        // back to the original item.
        if (!info.isChangeProportion()) {
            this.selectedViewId = R.id.rbProportionOri;
        } else if (this.ratio == 0.0F) {
            this.selectedViewId = R.id.rbProportionOri;
        } else if (this.ratio == 1.0F) {
            this.selectedViewId = R.id.rbProportion1x1;
        } else if (this.ratio == 0.8F) {
            this.selectedViewId = R.id.rbProportion45;
        } else if (this.ratio == 1.7777778F) {
            this.selectedViewId = R.id.rbProportion169;
        } else if (this.ratio == 0.5625F) {
            this.selectedViewId = R.id.rbProportion916;
        } else if (this.ratio == 0.75F) {
            this.selectedViewId = R.id.rbProportion34;
        } else if (this.ratio == 1.3333334F) {
            this.selectedViewId = R.id.rbProportion43;
        } else {
            this.selectedViewId = R.id.rbProportionOri;
        }

        // selectedView is replaced here so that the next onClick restores this item's normal
        // state.
        View view = this.$(this.selectedViewId);
        this.selectedView = view;
        if (view != null) {
            view.setBackgroundResource(R.drawable.shape_common_select_select);
        }

        View selected = this.selectedView;
        if (selected != null) {
            selected.setSelected(true);
        }

        selected = this.selectedView;
        if (selected != null) {
            // Disabling the chosen item matches onClick, so a tap on the current choice is
            // ignored.
            selected.setEnabled(false);
        }

    }

    /**
     * Sets the bottom title, routes all seven ratio items to onClick, and wires the confirm and
     * cancel buttons. When ratio was already set, it also restores the selection.
     */
    public final void initView() {
        TextView title = (TextView) _$_findCachedViewById(R.id.tvBottomTitle);
        Intrinsics.d(title, "tvBottomTitle");
        title.setText(this.getString(R.string.index_txt_canvas));
        ((LinearLayout) _$_findCachedViewById(R.id.rbProportionOri)).setOnClickListener(this);
        ((FrameLayout) _$_findCachedViewById(R.id.rbProportion1x1)).setOnClickListener(this);
        ((FrameLayout) _$_findCachedViewById(R.id.rbProportion916)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.rbProportion169)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.rbProportion34)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.rbProportion43)).setOnClickListener(this);
        ((FrameLayout) _$_findCachedViewById(R.id.rbProportion45)).setOnClickListener(this);
        ((AppCompatImageView) _$_findCachedViewById(R.id.ivSure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // An unchanged ratio cancels the adjustment session rather than keeping it. The
                // label and 2 match the startAdjust call in onProportionSelected.
                if (ratio == initialRatio) {
                    EditActivityCallback editor = ProportionFragment.this.editor;
                    if (editor != null) {
                        ParamHandler paramHandler = editor.getParamHandler();
                        if (paramHandler != null) {
                            paramHandler.cancelAdjust(ProportionFragment.this.getString(R.string.index_txt_adjustment), 2, true);
                        }
                    }
                }

                // A new ratio while a non-original item is picked marks the video as changed and
                // reports usage. Otherwise a ratio of 0 (original) or below, or no non-original
                // pick, clears the flag. The last branch keeps the flag when a positive ratio is
                // unchanged and proportionChanged is set. Example: initialRatio 1.0 and a 16:9
                // pick take the first branch, while picking the original gives ratio 0 and the
                // second branch.
                if (ratio != initialRatio && proportionChanged) {
                    reportCanvasUsage();
                    EditActivityCallback editor = ProportionFragment.this.editor;
                    if (editor != null) {
                        ShortVideoInfoImp info = editor.getShortVideoInfo();
                        if (info != null) {
                            info.setChangeProportion(true);
                        }
                    }
                } else if (ratio <= 0 || !proportionChanged) {
                    EditActivityCallback editor = ProportionFragment.this.editor;
                    if (editor != null) {
                        ShortVideoInfoImp info = editor.getShortVideoInfo();
                        if (info != null) {
                            info.setChangeProportion(false);
                        }
                    }
                } else {
                    reportCanvasUsage();
                    EditActivityCallback editor = ProportionFragment.this.editor;
                    if (editor != null) {
                        ShortVideoInfoImp info = editor.getShortVideoInfo();
                        if (info != null) {
                            info.setChangeProportion(true);
                        }
                    }
                }

                // Playback is paused before leaving, the same steps restoreAndExit ends with.
                EditActivityCallback editor = ProportionFragment.this.editor;
                if (editor != null) {
                    editor.onVideoPause();
                }

                editor = ProportionFragment.this.editor;
                if (editor != null) {
                    editor.exitEdit(false, false);
                }

            }
        });
        ((AppCompatImageView) _$_findCachedViewById(R.id.ivCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProportionFragment.this.restoreAndExit();
            }
        });
        // ratio starts at -1, so the selection is restored only if ratio was assigned before the
        // view was created. Otherwise no item is highlighted until the first click.
        if (this.ratio != -1) {
            this.updateSelectionViews();
            EditActivityCallback editor = this.editor;
            boolean changed = true;
            ShortVideoInfoImp info;
            if (editor == null || (info = editor.getShortVideoInfo()) == null || !info.isChangeProportion()) {
                changed = false;
            }

            this.proportionChanged = changed;
        }

    }

    /**
     * 사용자가 다른 비율을 선택했을 때 호출. ratio 갱신 후 편집 화면에 미리보기로 적용.
     */
    public final void onProportionSelected(int viewId) {
        // Each id maps to its two numbers divided, e.g. rbProportion916 gives 9/16 = 0.5625 and
        // rbProportion43 gives 4/3 ≈ 1.3333334. An unknown id leaves ratio as it was, but the next
        // line still sets proportionChanged to true.
        if (viewId == R.id.rbProportionOri) {
            this.ratio = 0.0F;
        } else if (viewId == R.id.rbProportion1x1) {
            this.ratio = 1.0F;
        } else if (viewId == R.id.rbProportion45) {
            this.ratio = 0.8F;
        } else if (viewId == R.id.rbProportion169) {
            this.ratio = 1.7777778F;
        } else if (viewId == R.id.rbProportion916) {
            this.ratio = 0.5625F;
        } else if (viewId == R.id.rbProportion34) {
            this.ratio = 0.75F;
        } else if (viewId == R.id.rbProportion43) {
            this.ratio = 1.3333334F;
        }

        this.proportionChanged = viewId != R.id.rbProportionOri;
        // The ParamHandler adjustment starts only on the first pick of a session.
        // proportionAdjusted stays true until the fragment is hidden, so later picks only reapply
        // the preview.
        if (!this.proportionAdjusted) {
            this.proportionAdjusted = true;
            EditActivityCallback editor = this.editor;
            if (editor != null) {
                ParamHandler paramHandler = editor.getParamHandler();
                if (paramHandler != null) {
                    paramHandler.startAdjust(this.getString(R.string.index_txt_adjustment), 2);
                }
            }
        }

        EditActivityCallback editor = this.editor;
        if (editor != null) {
            // The second argument is false for these previews, while restoreAndExit passes true
            // when it reapplies initialRatio.
            editor.applyProportion(this.ratio, false);
        }

    }
    /**
     * 저장 없이 닫을 때: 조절 중이었다면 이전 비율로 복원하고, 재생을 멈춘 뒤 화면을 닫음.
     */
    public final void restoreAndExit() {
        // initialRatio is reapplied and the session cancelled only if a pick opened an adjustment.
        // Without one nothing was previewed, so the screen just pauses and closes.
        if (this.proportionAdjusted) {
            EditActivityCallback editor = this.editor;
            if (editor != null) {
                editor.applyProportion(this.initialRatio, true);
            }

            editor = this.editor;
            if (editor != null) {
                ParamHandler paramHandler = editor.getParamHandler();
                if (paramHandler != null) {
                    paramHandler.cancelAdjust(this.getString(R.string.index_txt_adjustment), 2, true);
                }
            }
        }

        EditActivityCallback editor = this.editor;
        if (editor != null) {
            editor.onVideoPause();
        }

        editor = this.editor;
        if (editor != null) {
            editor.exitEdit(false, false);
        }

    }
    /**
     * 원본이 아닌 비율을 사용했을 때와 선택된 비율별로 캔버스 사용 이벤트 보고.
     */
    public final void reportCanvasUsage() {
        // Picking the original item counts as no canvas use. Any other selectedView sets the
        // static EditActivity.canvasUsed flag and sends two usage events. The ratio events use the
        // same exact constants as onProportionSelected, and 0.8 and 0 send no ratio event.
        if (!Intrinsics.a(this.selectedView, (LinearLayout) _$_findCachedViewById(R.id.rbProportionOri))) {
            EditActivity.canvasUsed = true;
            AgentEvent.report("canvas_use", true);
            AgentEvent.report("trim_use", true);
        }

        if (this.ratio == 1.0F) {
            AgentEvent.report("canvas11");
        } else if (this.ratio == 1.7777778F) {
            AgentEvent.report("canvas169");
        } else if (this.ratio == 0.5625F) {
            AgentEvent.report("canvas916");
        } else if (this.ratio == 0.75F) {
            AgentEvent.report("canvas34");
        } else if (this.ratio == 1.3333334F) {
            AgentEvent.report("canvas43");
        }
    }
}
