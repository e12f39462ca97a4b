/*
 * Drives an editor panel for adding or re-editing one mosaic region on a video. The user picks one
 * of three styles from a horizontal list, drags a crop rectangle over the preview, and sets
 * strength in a floating slider dialog. A single working MOInfo in currentInfo receives every
 * change, and each change is pushed to the preview through updateMosaic; on confirm it is handed
 * to the timeline. When an existing region is edited, restoreInfo sets currentInfo before the
 * panel is shown, so initState takes the editing branch; a clone kept in backupInfo is restored if
 * the user backs out. Playback position callbacks show or hide the crop rectangle to match the
 * region's time range.
 */
package com.cylerix.function.mosaic;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.type.MosaicType;
import com.cylerix.function.crop.view.CropView;
import com.cylerix.function.mosaic.adapter.MosaicAdapter;
import com.cylerix.function.mosaic.model.MOModel;
import com.cylerix.model.MOInfo;
import com.cylerix.view.dialog.SeekBarDialog;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.EditorView;
import app.editor.host.ItemListener;
import app.editor.host.PositionListener;
import app.editor.host.Toggleable;
import app.media.EditorUtils;
import app.sticker.CaptionStyleManager;

public class MosaicFragment extends BaseFragment implements PositionListener, Animator.AnimatorListener, Toggleable {

    /*--------------------------------------------------------------------------
     * 变量定义
     *------------------------------------------------------------------------*/
    public EditorView editor;
    /**
     * Adapter over models; its selected position is read by the slider listener to decide which
     * per-style level to update.
     */
    public MosaicAdapter adapter;
    /**
     * Replaced in onCreateView by createDefaultModels. Index 0 is Gaussian blur, 1 is block and 2
     * is watermark removal; onItemChanged and the slider code index by that order.
     */
    public List<MOModel> models = new ArrayList<>();
    public CropView cropView;
    /**
     * Working region for the current session. It is null between sessions, and commitCurrentInfo,
     * discardCurrentInfo and the rollback in onBackPressed all set it back to null.
     */
    public MOInfo currentInfo;
    /**
     * Container size in pixels, used to scale normalized rectangles; the 1024 defaults hold only
     * until the container is measured.
     */
    public int viewWidth = 1024;
    public int viewHeight = 1024;
    public RecyclerView recyclerView;
    /**
     * Clone taken in restoreInfo, so cancelling an edit can put the untouched region back.
     */
    public MOInfo backupInfo = null;
    public boolean isEditingExisting = false;
    /**
     * Last strength per style as a fraction of the slider maximum, in the range 0 to 1.
     */
    public float gaussianLevel = 0.5f;
    public float blockLevel = 0.5f;
    /**
     * Set by confirmEdit just before it calls onBackPressed, so that call skips the rollback;
     * onBackPressed resets it afterwards.
     */
    public boolean confirmed = false;

    /**
     * List index of the chosen style, or -1 for none. onItemChanged compares it with the tapped
     * position to detect a second tap on the same item.
     */
    public int selectedIndex = -1;
    /** 调节滑块 */
    public SeekBarDialog seekBarDialog;

    public static MosaicFragment newInstance() {
        return new MosaicFragment();
    }

    /*--------------------------------------------------------------------------
     * (Override) Fragment
     *------------------------------------------------------------------------*/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, or this cast throws ClassCastException.
        editor = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_os, container, false);
        TextView tvTitle = (TextView) $(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.mosaic_txt_mosaic);
        tvTitle.setTextSize(14);
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        $(R.id.ivSure).setOnClickListener(this::onConfirmClick);
        $(R.id.ivCancel).setOnClickListener(this::onCancelClick);
        editor.getContainer();

        // Built before initRecyclerView, because the adapter is constructed over this list and
        // createDefaultModels reads the container's current size.
        models = createDefaultModels();
        initView();
        initRecyclerView();

        // Paired with the unregister call in onDestroy.
        editor.registerPositionListener(this);
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.unregisterPositionListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-read the container size on every show, because scaleRectToView and the crop
            // bounds depend on it.
            viewWidth = editor.getContainer().getWidth();
            viewHeight = editor.getContainer().getHeight();
            // Seed the per-style level from the working region so the slider opens at its stored
            // strength.
            if (currentInfo != null) {
                if (currentInfo.getStyleId() == MosaicType.MOSAIC_GAUSSIAN_BLUR.ordinal()) {
                    gaussianLevel = currentInfo.getValue();
                }else if(currentInfo.getStyleId() == MosaicType.MOSAIC_BLOCK.ordinal()){
                    blockLevel = currentInfo.getValue();
                }
            }
            initState();
        } else {
            if (currentInfo != null) {
                // On hide only the preview object is removed; currentInfo itself is left as it is.
                editor.getEditorVideo().removeObject(currentInfo.getObject());
            }
            resetState();
            backupInfo = null;
        }

    }

    @Override
    public int onBackPressed() {
        if(editor == null){
            return -1;
        }

        // Roll back unless confirmEdit has just committed. When editing an existing region, the
        // modified object is removed and a clone of the backup is re-added to both the preview and
        // the timeline, since initState took the region off the timeline. A new region is simply
        // discarded.
        if (!confirmed ) {
            if (isEditingExisting && backupInfo != null) {
                if (currentInfo != null) {
                    editor.getEditorVideo().removeObject(currentInfo.getObject());
                }
                currentInfo = backupInfo.clone();
                editor.getEditorVideo().updateMosaic(currentInfo.getObject());
                editor.getTimeline().addMosaic(currentInfo);
                // Clearing the working region makes the next show start a fresh one, unless
                // restoreInfo is called again first.
                currentInfo = null;
            } else {
                discardCurrentInfo();
            }
        }
        editor.setVisibleState(false, false);
        confirmed = false;
        return -1;
    }

    /*--------------------------------------------------------------------------
     * (Override) Animator.AnimatorListener
     *------------------------------------------------------------------------*/
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }


    /**
     * Has a side effect: asking whether the panel is enabled confirms and closes the edit, and the
     * method always returns true.
     */
    @Override
    public boolean isEnabled() {
        confirmEdit();
        return true;
    }

    /**
     * Shows the crop rectangle only while the playhead lies within the region's range, both ends
     * included. It switches only between VISIBLE and INVISIBLE, so a rectangle left GONE because
     * no style was picked stays hidden.
     */
    @Override
    public boolean onGetPosition(int position, boolean invalidated) {
        if (currentInfo != null && cropView != null) {
            if (currentInfo.getStart() <= position && currentInfo.getEnd() >= position) {
                if (cropView.getVisibility() == View.INVISIBLE) {
                    cropView.setVisibility(View.VISIBLE);
                }
            } else {
                if (cropView.getVisibility() == View.VISIBLE) {
                    cropView.setVisibility(View.INVISIBLE);
                }
            }
        }
        return true;
    }



    @Override
    public void onPlayerCompletion() {
    }


    public final void initView() {

    }

    /**
     * Converts a rectangle from 0..1 fractions to pixels in place; for example, left 0.25 with
     * viewWidth 1080 becomes 270.
     */
    public final void scaleRectToView(RectF rectF) {
        rectF.left = rectF.left * viewWidth;
        rectF.top = rectF.top * viewHeight;
        rectF.right = rectF.right * viewWidth;
        rectF.bottom = rectF.bottom * viewHeight;
    }

    /**
     * Builds a 360-pixel square centered in the container, stored as fractions. With a 1080×1920
     * container: left = 0.5 − 180/1080 ≈ 0.333 and right ≈ 0.667; top = 0.5 − 180/1920 = 0.40625
     * and bottom = 0.59375.
     */
    public List<MOModel> createDefaultModels() {
        List<MOModel> list = new ArrayList<>();
        int videoWidth = editor.getContainer().getWidth();
        int videoHeight = editor.getContainer().getHeight();
        // 以画面中心为中点、边长 360 的默认区域
        float left = 0.5f - 180.0f / videoWidth;
        float top = 0.5f - 180.0f / videoHeight;
        RectF rectF = new RectF(left, top, 360.0f / videoWidth + left, 360.0f / videoHeight + top);
        // Each model gets its own RectF copy, so a change to one model's rectangle does not move
        // the others.
        list.add(new MOModel(new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom), MosaicType.MOSAIC_GAUSSIAN_BLUR));
        list.add(new MOModel(new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom), MosaicType.MOSAIC_BLOCK));
        list.add(new MOModel(new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom), MosaicType.MOSAIC_DEL_WATER_MARK));
        return list;
    }

    /**
     * Linear search on the style ordinal. Any id that matches no model falls back to the first
     * model, which is Gaussian blur.
     */
    public final MOModel findModelByType(int type) {
        int size = models.size();
        int i;
        MOModel model = null;
        for (i = 0; i < size; i++) {
            if (models.get(i).getType().ordinal() == type) {
                model = models.get(i);
                break;
            }
        }
        if (model == null) {
            model = models.get(0);
        }
        return model;
    }

    public final void initRecyclerView() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new MosaicAdapter(getContext(), models);
        adapter.setSelectable(true);
        recyclerView.setAdapter(adapter);
        // The crop view must exist before initState runs at the end of this method.
        initCropView();

        adapter.setListener(new ItemListener() {
            @Override
            public boolean isItemValid(int itemType) {
                // Items count as valid only while a slider dialog instance exists.
                return editor != null && seekBarDialog != null;
            }
            @Override
            public void onItemAdded(Object item) {
            }

            @Override
            public void onItemChanged(int position, Object object) {
                if (object instanceof MOModel) {
                    MOModel item = (MOModel) object;
                    // Watermark removal has no strength to adjust, so the slider is closed.
                    if(item.getType() == MosaicType.MOSAIC_DEL_WATER_MARK){
                        setSeekBarVisible(false);
                        editor.setSelected2(9, true);
                    }else if(selectedIndex != position){
                        setSeekBarVisible(false);
                        editor.setSelected2(9, true);
                    }else {
                        updateSeekBarDialog();
                    }
                    // The index is recorded before the null check, so the selection is tracked
                    // even when there is no working region.
                    selectedIndex = position;
                    if (currentInfo == null) {
                        return;
                    }
                    // The old preview object is removed before restyling; the updateMosaic call at
                    // the end pushes the restyled object.
                    if (currentInfo.getObject() != null) {
                        editor.getEditorVideo().removeObject(currentInfo.getObject());
                    }

                    if (cropView == null) {
                        initCropView();
                    }

                    // Re-attach the crop view if it was detached, for example by removeAllViews in
                    // discardCurrentInfo.
                    if (editor.getContainer().indexOfChild(cropView) == -1) {
                        editor.getContainer().addView(cropView);
                    }

                    // Copy the stored strength for the chosen style into the region before
                    // applyModel sets its style id.
                    if (item.getType() == MosaicType.MOSAIC_GAUSSIAN_BLUR) {
                        currentInfo.setValue(gaussianLevel);
                        applyModel(models.get(0));
                    }else if(item.getType() == MosaicType.MOSAIC_BLOCK){
                        currentInfo.setValue(blockLevel);
                        applyModel(models.get(1));
                    }else if(item.getType() == MosaicType.MOSAIC_DEL_WATER_MARK){
                        applyModel(models.get(2));
                    }
                    editor.getEditorVideo().updateMosaic(currentInfo.getObject());
                }
            }

            @Override
            public void onItemSelected(int position) {
            }
        });
        // Measure and initialize the state only after the adapter exists, because initState calls
        // adapter.selectPosition.
        viewWidth = editor.getContainer().getWidth();
        viewHeight = editor.getContainer().getHeight();
        initState();
    }

    public final void initCropView() {
        // Fetches the crop view from the scene editor and binds fresh touch and delete listeners.
        // initState calls this on every show.
        cropView = editor.getSceneEditor().ensureCropView();
        cropView.setTouchListener(new CropView.TouchListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp() {
                // Copy the rectangle only while the crop view is visible, so a hidden rectangle
                // never overwrites the region's area.
                if (currentInfo != null && cropView != null && cropView.getVisibility() == View.VISIBLE) {
                    currentInfo.setShowRectF(cropView.getCropF());
                    editor.getEditorVideo().updateMosaic(currentInfo.getObject());
                }
            }

            @Override
            public void onMove() {
                if (currentInfo != null && cropView != null && cropView.getVisibility() == View.VISIBLE) {
                    currentInfo.setShowRectF(cropView.getCropF());
                    editor.getEditorVideo().updateMosaic(currentInfo.getObject());
                }
            }
        });
        cropView.setOnDelListener(new CropView.OnDelListener() {
            @Override
            public void onDelete() {
                editor.onDelete();
                // After the editor deletes the region, resetState clears the list selection and
                // closes the slider; currentInfo is not cleared here.
                resetState();
                editor.setSelected2(9, false);
            }
        });
    }


    public void updateSeekBarDialog(){
        // Toggles the slider: it opens when no dialog exists and closes when one does.
        setSeekBarVisible(isSeekBarDialogDismissed());
    }
    public void setSeekBarVisible(boolean visible){
        if(getSafeActivity() == null){
            return;
        }
        if (visible) {
            if(seekBarDialog == null){
                showSeekBarDialog();
            }
        } else {
            if (seekBarDialog != null && seekBarDialog.isShowing()) {
                // Dismissing fires the dismiss listener, which nulls seekBarDialog.
                seekBarDialog.dismiss();
            }
        }
    }
    public final boolean isSeekBarDialogDismissed(){
        // A null field means dismissed, because the dismiss listener clears it.
        return seekBarDialog == null;
    }

    /** 显示调节滑块 */
    public final void showSeekBarDialog() {
        BaseActivity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        if(seekBarDialog != null){
            return;
        }
        seekBarDialog = SeekBarDialog.newInstance(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // The value passed is the fragment root's height plus the gap below ll_root. For example,
        // a root of 400, decor height 1920 and ll_root bottom 1800 give 520.
        seekBarDialog.show(mRoot.getHeight() + (decorView.getHeight() -  activity.findViewById(R.id.ll_root).getBottom()));
        // Only indexes 0 and 1 carry a strength; for example, gaussianLevel 0.5 with a max of 100
        // starts the slider at 50. Any other index starts it at 0.
        int level = 0;
        if(selectedIndex == 0){
            level = (int) (gaussianLevel * seekBarDialog.getMax());
        }else if(selectedIndex == 1){
            level = (int) (blockLevel * seekBarDialog.getMax());
        }

        seekBarDialog.init(level, getString(R.string.mosaic_txt_level));
        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            // lastFromUser lets onStopTrackingTouch ignore programmatic progress changes.
            // lastProgress starts at -1, so the first drag more than 5 steps from it applies.
            public boolean lastFromUser = false;
            public int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastFromUser = fromUser;
                if (!fromUser || currentInfo == null) {
                    return;
                }
                // Adding 0.00f forces float division; progress 30 with max 100 gives 0.3.
                float p = (progress / (seekBarDialog.getMax() + 0.00f));
                // Throttles writes to the region: with the last applied value at 50, progress 54
                // is skipped and 56 is applied. updateMosaic still runs on every change.
                if(currentInfo != null && Math.abs(lastProgress - progress) > 5){
                    lastProgress = progress;
                    currentInfo.setValue(p);
                }
                // The per-style level follows every drag step, even the ones skipped by the
                // throttle.
                if(adapter.getSelectedPosition() == 0){
                    gaussianLevel = p;
                }else if(adapter.getSelectedPosition() == 1){
                    blockLevel = p;
                }
                if(currentInfo.getObject() == null){
                    return;
                }
                editor.getEditorVideo().updateMosaic(currentInfo.getObject());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!lastFromUser || currentInfo == null) {
                    return;
                }
                // On release the exact final progress is written, so steps skipped by the throttle
                // are not lost.
                currentInfo.setValue(seekBar.getProgress() / (seekBarDialog.getMax() + 0.00f));
                editor.getEditorVideo().updateMosaic(currentInfo.getObject());
            }

            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return null;
            }
        });
        seekBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Null the field so the next open creates a new dialog, then restore the list
                // highlight.
                seekBarDialog = null;
                adapter.selectPosition(selectedIndex);
            }
        });
    }


    public final void applyModel(MOModel model){
        if (currentInfo == null || model == null) {
            return;
        }
        // Sets the style, keeps the current crop rectangle when it is non-empty, then lets
        // applyStyle position the crop view.
        currentInfo.setStyleId(model.getType().ordinal());
        RectF rectF = cropView.getCropF();
        if (!rectF.isEmpty()) {
            currentInfo.setShowRectF(rectF);
        }
        applyStyle(findModelByType(currentInfo.getStyleId()), currentInfo);
    }
    public final void applyStyle(MOModel model, MOInfo info) {
        RectF tmpRectF;
        RectF rectF = info.getShowRectF();
        // An empty show rectangle takes the model's default square; otherwise the region keeps its
        // own rectangle and only the style changes.
        if (rectF.isEmpty()) {
            tmpRectF = new RectF(model.getRectF());
            info.getObject().setType(model.getType());
            info.getObject().setShowRect(model.getRectF());
        } else {
            info.getObject().setType(model.getType());
            tmpRectF = new RectF(rectF);
        }
        // tmpRectF is a copy, so scaling to pixels leaves the stored fractions unchanged; the crop
        // bounds span the whole container.
        scaleRectToView(tmpRectF);
        cropView.initCrop(tmpRectF, new RectF(0, 0, viewWidth, viewHeight), 0);
        if (currentInfo.getStyleId() != CaptionStyleManager.styleSeed) {
            cropView.setVisibility(View.VISIBLE);
        } else {
            cropView.setVisibility(View.GONE);
        }
    }



    public final void resetState() {
        // Clears only the selection and the slider; the working region and its preview object
        // stay.
        selectedIndex = -1;
        if(seekBarDialog != null){
            seekBarDialog.dismiss();
        }
        if (adapter != null) {
            adapter.selectPosition(-1);
        }
    }



    public final void initState() {
        initCropView();
        if (editor.getContainer().indexOfChild(cropView) == -1) {
            editor.getContainer().addView(cropView);
        }
        // New region: it gets a fresh id, spans the whole usable duration (total minus the
        // ending), starts with no style chosen and a hidden crop rectangle, and both strengths
        // reset to 0.5.
        if (currentInfo == null) {
            isEditingExisting = false;
            currentInfo = new MOInfo();
            currentInfo.setId(EditorUtils.millisSuffixCopy());
            currentInfo.setTimelineRange(0, editor.getDuration() - editor.getTimeline().getEndingDuration());
            cropView.setVisibility(View.GONE);
            adapter.selectPosition(-1);
            selectedIndex = -1;
            gaussianLevel = 0.5f;
            blockLevel = 0.5f;
        } else {
            isEditingExisting = true;
            // Existing region: it is taken off the timeline while edited. commitCurrentInfo or the
            // rollback in onBackPressed adds it back, and the matching list item is selected from
            // its style id.
            editor.getTimeline().removeMosaicById(currentInfo);
            editor.setSelected2(9, true);
            if (currentInfo.getStyleId() == MosaicType.MOSAIC_GAUSSIAN_BLUR.ordinal()) {
                adapter.selectPosition(0);
                selectedIndex = 0;
            } else if(currentInfo.getStyleId() == MosaicType.MOSAIC_BLOCK.ordinal()){
                adapter.selectPosition(1);
                selectedIndex =1;
            } else if(currentInfo.getStyleId() == MosaicType.MOSAIC_DEL_WATER_MARK.ordinal()){
                adapter.selectPosition(2);
                selectedIndex =2;
            } else {
                cropView.setVisibility(View.GONE);
                adapter.selectPosition(-1);
                selectedIndex = -1;
            }
        }
        // Runs for both branches; a style id with no matching model falls back to the first model.
        applyStyle(findModelByType(currentInfo.getStyleId()), currentInfo);
    }

    public final void discardCurrentInfo() {
        if (currentInfo == null) {
            return;
        }
        // Clears the show rectangle before removing the object. Removing all container views also
        // detaches the crop view, which initState and onItemChanged re-attach.
        currentInfo.getObject().setShowRect(null);
        editor.getEditorVideo().removeObject(currentInfo.getObject());
        cropView.setVisibility(View.GONE);
        editor.getContainer().removeAllViews();
        currentInfo = null;
    }

    public final void commitCurrentInfo() {
        if (currentInfo == null) {
            return;
        }
        // The crop view's final rectangle is copied in before the region goes to the timeline;
        // clearing currentInfo ends the session.
        currentInfo.setShowRectF(cropView.getCropF());
        editor.getEditorVideo().updateMosaic(currentInfo.getObject());
        editor.getTimeline().addMosaic(currentInfo);
        currentInfo = null;
    }

    public void commitTimeline() {
        if (currentInfo != null) {
            if (!isEditingExisting) {
                // Only a new region gets a range. It starts one unit before the playhead, clamped
                // to 0, and ends 3000 later, clamped to the usable end; for example, playhead 2000
                // gives 1999 to 4999.
                int start = Math.max(editor.getCurrentPosition() - 1, 0);
                int duration = Math.min(start + 3000, editor.getDuration() - editor.getTimeline().getEndingDuration()); // 默认持续3000
                // If the span is under 100 ms (e.g. playhead 11450 with usable length 11500 gives
                // 51), show a toast, discard the region and return without committing.
                if (duration - start < 100) {
                    onToast(getString(R.string.add_failed));
                    discardCurrentInfo();
                    return;
                }
                currentInfo.setTimelineRange(start, duration);
            }
        }
        // The region is committed only while its crop rectangle is visible.
        if (cropView != null && cropView.getVisibility() == View.VISIBLE) {
            commitCurrentInfo();
        }
    }

    public final void confirmEdit() {
        // Analytics are reported only when something can be committed: Gaussian blur maps to type1
        // and watermark removal to type3, while block and any other id map to type2. onBackPressed
        // always runs afterwards to close the panel.
        if (currentInfo != null && ((cropView != null && cropView.getVisibility() == View.VISIBLE) || isEditingExisting)) {
            AgentEvent.report("effects_use");
            if(currentInfo.getStyleId() == MosaicType.MOSAIC_GAUSSIAN_BLUR.ordinal()){
                AgentEvent.report("mosaic_type1");
            }else if(currentInfo.getStyleId() == MosaicType.MOSAIC_DEL_WATER_MARK.ordinal()){
                AgentEvent.report("mosaic_type3");
            }else{
                AgentEvent.report("mosaic_type2");
            }
            commitTimeline();
            confirmed = true;
        }
        onBackPressed();
    }

    public void restoreInfo(MOInfo info) {
        // Stores the given object itself as the working region and a clone as the backup. A null
        // argument clears the working region but leaves backupInfo unchanged.
        currentInfo = info;
        if (info != null) {
            backupInfo = info.clone();
        }
    }
    private void onConfirmClick(View view) {
        confirmEdit();
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }
}
