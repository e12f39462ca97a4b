/*
 * Edits one masking region over the editor's container, in blur, mosaic or watermark style. When
 * the fragment is shown, attachOverlay either starts a new MOInfo or takes the one given through
 * setMOInfo, pulls it out of the data handler and works on a copy. bindModel then scales the
 * entry's rectangle to the container and places it in a CropView. Style-list clicks, crop-frame
 * touches and a seek-bar dialog all update the shared moInfo, and the strength for each style is
 * remembered in blurValue and mosaicValue. Confirm stores the entry back through clearCurrent,
 * while cancel either restores backupCopy or resets the object. Playback positions show or hide
 * the frame according to the entry's time range.
 */
package com.pelvovik.fragment.edit;

import android.animation.Animator;
import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.crop.CropView;
import com.pelvovik.fragment.adapter.OSDAdapter;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.MOInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.pelvovik.ui.dialog.SeekBarDialog;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;

import app.editor.listener.PositionListener;
import app.editor.listener.BackPressHandler;
import app.editor.listener.EditActivityCallback;
import app.editor.listener.AdapterItemListener;
import app.editor.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 遮罩编辑界面
 */
public class OSFragment extends com.cylerix.common.base.ui.BaseFragment implements PositionListener, Animator.AnimatorListener, BackPressHandler {
    /**
     * Set in onAttach by casting the host context, so every editor call assumes the hosting
     * activity implements EditActivityCallback.
     */
    public EditActivityCallback editor;
    public RecyclerView recyclerView;
    public OSDAdapter osdAdapter;
    /**
     * The 1024 defaults are overwritten with the container size in setupList and onHiddenChanged;
     * they scale rectangles and bound the crop frame.
     */
    public int containerWidth = 1024, containerHeight = 1024;
    /**
     * Only the length of this array is read, in onHiddenChanged, to bound a style index.
     */
    public int[] styleIds = new int[]{R.id.rb_blur, R.id.rb_pixl, R.id.rb_osd};
    /**
     * Replaced in onCreateView; list clicks pick elements 0, 1 and 2 for blur, mosaic and
     * watermark, and findModel falls back to element 0.
     */
    public List<MOFragmentModel.MOModel> models = new ArrayList<>();
    /**
     * True when attachOverlay works on an entry passed in through setMOInfo, which changes how
     * addOrUpdate, confirm and onBackPressed store or restore it.
     */
    public boolean isExisting = false;
    /**
     * Remembered strength per style as a fraction of the seek bar's max; both are reset to one
     * half for each new entry.
     */
    public float blurValue = .5f, mosaicValue = .5f;
    public CropView cropView;
    public MOInfo moInfo;
    public SeekBarDialog seekBarDialog;
    /**
     * List position of the last chosen style, or -1 for none; a click on the same position toggles
     * the seek bar instead of switching style.
     */
    public int selectedIndex = -1;

    public static OSFragment newInstance() {
        return new OSFragment();
    }


    /**
     * Ensures the crop view exists and is added to the container only once (indexOfChild guards a
     * second addView), then binds the entry's style and rectangle and refreshes the editor.
     */
    public final void attachOverlay() {
        if (null == cropView)
            createCropView();
        if (editor.getContainer().indexOfChild(cropView) == -1)
            editor.getContainer().addView(cropView);
        if (null == moInfo) {
            isExisting = false;
            moInfo = new MOInfo();
            moInfo.setId(TimeUtils.generateId());
            // The new entry spans the whole timeline except the tail, e.g. duration 20000 and tail
            // 2000 give 0 to 18000; addOrUpdate narrows it later.
            moInfo.setTimelineRange(0, editor.getDuration()
                    - editor.getDataHandler().getTailDuration(), false);
            cropView.setVisibility(View.GONE);
            osdAdapter.selectPosition(-1);
            selectedIndex = -1;
            blurValue = .5f;
            mosaicValue = .5f;
        } else {
            isExisting = true;
            // The existing entry is taken out of the data handler so that clearCurrent, which adds
            // it again, does not store it twice.
            moInfo.getObject().remove();
            editor.getDataHandler().removeMOInfo(moInfo);
            editor.setEditMenuState(9, true);
            // Edits go to a copy, while backupCopy, taken in setMOInfo, keeps the state that
            // onBackPressed can restore.
            moInfo = new MOInfo(moInfo);
            if (moInfo.getStyleId() == DewatermarkObject.Type.blur.ordinal()) {
                osdAdapter.selectPosition(0);
                selectedIndex = 0;
            } else if (moInfo.getStyleId() == DewatermarkObject.Type.mosaic.ordinal()) {
                osdAdapter.selectPosition(1);
                selectedIndex = 1;
            } else if (moInfo.getStyleId() == DewatermarkObject.Type.watermark.ordinal()) {
                osdAdapter.selectPosition(2);
                selectedIndex = 2;
            } else {
                cropView.setVisibility(View.GONE);
                osdAdapter.selectPosition(-1);
                selectedIndex = -1;
            }
            // A failure here is only printed, and the entry is still bound below.
            try {
                moInfo.getObject().setVirtualVideo(editor.getEditorVideo(), editor.getEditor());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        bindModel(findModel(moInfo.getStyleId()), moInfo);
        moInfo.getObject().quitEditCaptionMode(true);
        editor.getEditor().refresh();
    }


    @Override
    public boolean onConfirm() {
        // confirm already leaves the fragment through onBackPressed, so this only reports the back
        // press as consumed.
        confirm();
        return true;
    }

    /**
     * 清除当前信息
     */
    public final void clearCurrent() {
        // Needs cropView to be non-null. It copies the frame's rectangle into the entry, empties
        // the whole container rather than just the frame, and hands the entry to the data handler;
        // nulling moInfo makes later callbacks and onGetPosition skip it.
        if (null == moInfo)
            return;
        moInfo.setShowRectF(cropView.getCropF());
        moInfo.getObject().quitEditCaptionMode(true);
        cropView.setVisibility(View.GONE);
        editor.getContainer().removeAllViews();
        editor.getDataHandler().addMOInfo(moInfo);
        moInfo = null;
    }

    /**
     * Changes the rectangle in place, e.g. (0.1, 0.2, 0.5, 0.6) in a 1000 by 800 container becomes
     * (100, 160, 500, 480), so callers pass a copy.
     */
    public final void scaleRectToContainer(RectF rect) {
        rect.left *= containerWidth;
        rect.top *= containerHeight;
        rect.right *= containerWidth;
        rect.bottom *= containerHeight;
    }

    /**
     * Returns the first model whose type ordinal matches, or else the first model; an empty list
     * makes models.get(0) throw IndexOutOfBoundsException.
     */
    public final MOFragmentModel.MOModel findModel(int styleId) {
        int size = models.size();
        MOFragmentModel.MOModel ret = null;
        MOFragmentModel.MOModel model;
        for (int i = 0; i < size; i++) {
            model = models.get(i);
            if (model.getType().ordinal() == styleId) {
                ret = model;
                break;
            }
        }
        return null == ret ? models.get(0) : ret;
    }

    /**
     * Returns the list position of the style, or -1 when no model has that type.
     */
    public final int indexOfStyle(int styleId) {
        int size = models.size();
        int ret = -1;
        for (int i = 0; i < size; i++) {
            if (styleId == models.get(i).getType().ordinal()) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * An empty show rectangle (zero width or height) means the entry has no placement yet, so it
     * takes the model's default rectangle and sets both type and rectangle on the object.
     * Otherwise it keeps its own rectangle and only changes type. A copy is scaled in either case,
     * so the stored fractions stay untouched.
     */
    public final void bindModel(MOFragmentModel.MOModel model, MOInfo info) {
        RectF rect = info.getShowRectF();
        if (rect.isEmpty()) {
            rect = new RectF(model.getRectF());
            try {
                info.getObject().setMORectF(model.getType(), model.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                info.getObject().setMOType(model.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            rect = new RectF(rect);
        }
        scaleRectToContainer(rect);
        cropView.setCropRect(rect, new RectF(0, 0, containerWidth,
                containerHeight), 0);
        // The frame is shown only for the three known styles, judged from moInfo rather than the
        // info argument.
        if (moInfo.getStyleId() == DewatermarkObject.Type.mosaic.ordinal() || moInfo.getStyleId() == DewatermarkObject.Type.blur.ordinal() || moInfo.getStyleId() == DewatermarkObject.Type.watermark.ordinal()) {
            cropView.setVisibility(View.VISIBLE);
        } else {
            cropView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after editor is attached and models are filled, as onCreateView arranges; it ends
     * by reading the container size and calling attachOverlay.
     */
    public final void setupList() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        osdAdapter = new OSDAdapter(getContext(), models);
        osdAdapter.setCheckable(true);
        recyclerView.setAdapter(osdAdapter);
        createCropView();
        osdAdapter.setOnItemClickListener(new AdapterItemListener() {
            @Override
            public void onItemClick(int position, Object data) {
                MOFragmentModel.MOModel model;
                if (data instanceof MOFragmentModel.MOModel) {
                    model = (MOFragmentModel.MOModel) data;
                    // Watermark has no strength, so its dialog is hidden rather than toggled.
                    if (model.getType() == DewatermarkObject.Type.watermark) {
                        setSeekBarDialogVisible(false);
                        editor.setEditMenuState(9, true);
                    } else {
                        // 当前点击的类型没有变 则弹出SeekBarDialog
                        if (selectedIndex != position) {
                            setSeekBarDialogVisible(false);
                            editor.setEditMenuState(9, true);
                        } else {
                            toggleSeekBarDialog();
                        }
                    }
                    // Recorded before the moInfo check, so a click after clearCurrent still
                    // updates which position counts as already selected.
                    selectedIndex = position;
                    if (moInfo == null)
                        return;
                    // The old object is removed before the new style is applied and rebound.
                    if (moInfo.getObject() != null)
                        moInfo.getObject().remove();
                    if (null == cropView)
                        createCropView();
                    if (editor.getContainer().indexOfChild(cropView) == -1)
                        editor.getContainer().addView(cropView);
                    // Blur and mosaic restore their remembered strength into the entry before
                    // their model is applied.
                    if (model.getType() == DewatermarkObject.Type.blur) {
                        moInfo.setValue(blurValue);
                        applyModel(models.get(0));
                    } else if (model.getType() == DewatermarkObject.Type.mosaic) {
                        moInfo.setValue(mosaicValue);
                        applyModel(models.get(1));
                    } else if (model.getType() == DewatermarkObject.Type.watermark) {
                        applyModel(models.get(2));
                    }
                    try {
                        moInfo.getObject().setVirtualVideo(editor.getEditorVideo(), editor.getEditor());
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    moInfo.getObject().quitEditCaptionMode(true);
                }
            }

            @Override
            public void onClickDown(int position) {

            }

            @Override
            public boolean isShowSeekBar(int position) {
                // The seek bar counts as shown only while both the editor and a dialog instance
                // exist.
                if (editor == null || seekBarDialog == null)
                    return false;
                return true;
            }

            @Override
            public void onItemClickVip(Object data) {

            }
        });

        containerWidth = editor.getContainer().getWidth();
        containerHeight = editor.getContainer().getHeight();
        attachOverlay();
    }

    // 动态创建cropView
    public final void createCropView() {
        // The frame starts hidden with no shadow or selection frame, and only bindModel makes it
        // visible; touch and crop changes copy its rectangle into the entry, and delete resets the
        // selection.
        cropView = new CropView(getContext());
        cropView.setOverlayShadowColor(0);
        cropView.setEnableDrawSelectionFrame(false);
        cropView.setVisibility(View.GONE);
        cropView.setShowDel(true);
        cropView.setTouchListener(new CropView.TouchListener() {
            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {
                // A hidden frame, for example one made INVISIBLE outside the entry's time range,
                // must not overwrite the stored rectangle.
                if (moInfo == null || cropView == null || cropView.getVisibility() != View.VISIBLE)
                    return;
                moInfo.setShowRectF(cropView.getCropF());
                moInfo.getObject().quitEditCaptionMode(true);
            }

            @Override
            public void onCropChanged() {
                if (moInfo == null || cropView == null || cropView.getVisibility() != View.VISIBLE)
                    return;
                moInfo.setShowRectF(cropView.getCropF());
                moInfo.getObject().quitEditCaptionMode(true);
            }
        });
        cropView.setOnDelListener(new CropView.OnDelListener() {
            @Override
            public void onDelete() {
                editor.onDelete();
                resetSelection();
                editor.setEditMenuState(9, false);
            }
        });
    }

    // 创建SeekBarDialog
    public final void createSeekBarDialog() {
        // Needs an activity and keeps a single instance. The show offset is the fragment root's
        // height plus the gap below ll_root, e.g. root 400, decor 2000 and ll_root bottom 1800
        // give 600.
        BaseActivity activity = getSafeActivity();
        if (activity == null)
            return;
        if (seekBarDialog != null)
            return;
        seekBarDialog = SeekBarDialog.newInstance(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        seekBarDialog.show(mRoot.getHeight() + (decorView.getHeight() - activity.findViewById(R.id.ll_root).getBottom()));
        // Starting progress is the remembered fraction times max, e.g. 0.5 of 100 gives 50;
        // watermark or no selection starts at 0.
        int progress = 0;
        if (selectedIndex == 0) {
            progress = (int) (blurValue * seekBarDialog.getMax());
        } else if (selectedIndex == 1) {
            progress = (int) (mosaicValue * seekBarDialog.getMax());
        }
        seekBarDialog.init(progress, getString(R.string.mosaic_txt_level));
        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            // Records whether the last change came from the user, so onStopTrackingTouch applies a
            // value only after a real drag.
            public boolean dragging = false;
            public int lastProgress = -1;

            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return null;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dragging = fromUser;
                if (fromUser && moInfo != null) {
                    float value = progress / ((float) seekBarDialog.getMax());
                    // Throttles updates during a drag, e.g. with 50 last applied, 54 is skipped
                    // and 56 is applied; onStopTrackingTouch later applies the exact final value.
                    if (null != moInfo && Math.abs(lastProgress - progress) > 5) {
                        lastProgress = progress;
                        moInfo.setValue(value);
                    }
                    // The remembered strength follows the adapter's selected position and is
                    // updated on every user change, not only on throttled ones.
                    if (osdAdapter.getSelectedPosition() == 0) {
                        blurValue = value;
                    } else if (osdAdapter.getSelectedPosition() == 1){
                        mosaicValue = value;
                    }
                    if (moInfo.getObject() == null)
                        return;
                    moInfo.getObject().remove();
                    moInfo.getObject().quitEditCaptionMode(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (dragging && moInfo != null) {
                    moInfo.setValue(
                            seekBar.getProgress()
                                    / ((float) seekBarDialog
                                    .getMax()));
                    moInfo.getObject().remove();
                    moInfo.getObject().quitEditCaptionMode(true);
                }
            }
        });
        // Clearing the field lets the next show build a new dialog and makes isSeekBarDialogClosed
        // report true.
        seekBarDialog.setOnDismissListener((dialog) -> {
            seekBarDialog = null;
            osdAdapter.selectPosition(selectedIndex);
        });
    }

    /**
     * Closed means no dialog instance is held, whether or not one is on screen.
     */
    public final boolean isSeekBarDialogClosed() {
        return null == seekBarDialog;
    }


    public final void initView() {
    }

    /**
     * 应用当前模型
     *
     * @param model
     */
    public final void applyModel(MOFragmentModel.MOModel model) {
        // Keeps the frame's current rectangle when it is non-empty, so switching style leaves the
        // region where the user put it; otherwise bindModel uses the new model's default.
        if (null == moInfo || null == model)
            return;
        moInfo.setStyleId(model.getType().ordinal());
        RectF rectF = cropView.getCropF();
        if (!rectF.isEmpty()) {
            moInfo.setShowRectF(rectF);
        }
        bindModel(findModel(moInfo.getStyleId()), moInfo);
    }


    /**
     * 取消重置模型
     */
    public final void resetObject() {
        // Clears only the object's placement and refreshes, and the entry stays in moInfo.
        if (null == moInfo)
            return;
        moInfo.getObject().setShowRectF(null);
        moInfo.getObject().quitEditCaptionMode(true);// 刷新，执行陷窗
        moInfo.getObject().remove();
        editor.getEditor().refresh();
    }


    /**
     * 添加或更新片段
     */
    public void addOrUpdate() {
        // A new entry gets a range of up to 3000 from just before the playhead, capped at the end
        // before the tail. E.g. playhead 17000, duration 20000 and tail 2000 give 16999 to 18000.
        // A playhead of 17950 gives 17949 to 18000, only 51 long, so it is refused.
        if (null != moInfo && !isExisting) {
            int start = Math.max(editor.getCurrentPosition(false) - 1, 0);
            int end = Math.min(start + 3000, editor.getDuration()
                    - editor.getDataHandler().getTailDuration());
            if (end - start < 100) { // 不足最短时长,提示后直接退出
                onToast(getString(R.string.add_failed));
                return;
            }
            moInfo.setTimelineRange(start, end, false);

        }
        // A new entry is stored only while the crop frame is shown, so a session with no style
        // chosen adds nothing. An existing entry is always stored back.
        if (null != cropView && (cropView.getVisibility() == View.VISIBLE || isExisting)) {
            clearCurrent();
        }
    }

    /**
     * The && binds before ||, so this means an entry exists and either the frame is visible or the
     * entry is existing. handled stops onBackPressed from undoing the stored result, and the
     * fragment is left in every case.
     */
    public final void confirm() {
        if (null != moInfo && (null != cropView && cropView.getVisibility() == View.VISIBLE || isExisting)) {
            if (moInfo.getStyleId() == DewatermarkObject.Type.blur.ordinal() || moInfo.getStyleId() == DewatermarkObject.Type.mosaic.ordinal() || moInfo.getStyleId() == DewatermarkObject.Type.watermark.ordinal()) {
                AgentEvent.report("effects_use");
                if (moInfo.getStyleId() == DewatermarkObject.Type.blur.ordinal()) {
                    AgentEvent.report("mosaic_type1");
                } else if (moInfo.getStyleId() == DewatermarkObject.Type.mosaic.ordinal()) {
                    AgentEvent.report("mosaic_type2");
                } else if (moInfo.getStyleId() == DewatermarkObject.Type.watermark.ordinal()) {
                    AgentEvent.report("mosaic_type3");
                }
                addOrUpdate();
                handled = true;
            }
        }
        onBackPressed();
    }

    /**
     * Seekbar 初始化 重置设置
     */
    public final void resetSelection() {
        // selectedIndex is cleared before dismissing so that the dismiss listener, when it runs,
        // selects -1 rather than the old style.
        selectedIndex = -1;
        if (seekBarDialog != null) {
            seekBarDialog.dismiss();
        }
        if (osdAdapter != null) {
            osdAdapter.selectPosition(-1);
        }
        if (cropView != null) {
            cropView.setVisibility(View.GONE);
            resetObject();
        }
    }

    /**
     * Clone taken in setMOInfo and used by onBackPressed to restore an existing entry; it is
     * dropped when the fragment is hidden.
     */
    public MOInfo backupCopy = null;

    /**
     * Call before the fragment is shown to edit an existing entry; a null leaves attachOverlay on
     * the new-entry path.
     */
    public void setMOInfo(MOInfo info) {
        moInfo = info;
        if (moInfo != null) {
            backupCopy = moInfo.clone();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (EditActivityCallback) context;
    }

    /**
     * Set by confirm and cleared at the end of every onBackPressed.
     */
    public boolean handled = false;

    /**
     * Without a confirm, an existing entry is restored from a fresh clone, so backupCopy stays
     * intact, and stored through clearCurrent. Its rectangle is reset afterwards because
     * clearCurrent overwrote it with the frame's. A new entry is only reset, never stored.
     */
    @Override
    public int onBackPressed() {
        if (editor == null)
            return -1;
        if (!handled) {
            if (isExisting && backupCopy != null) {
                if (moInfo != null) {
                    moInfo.getObject().remove();
                }
                MOInfo restored = backupCopy.clone();
                moInfo = restored;
                clearCurrent();
                restored.setShowRectF(new RectF(backupCopy.getShowRectF()));
                restored.getObject().quitEditCaptionMode(true);
            } else {
                resetObject();
            }
        }
        editor.exitEditFragment(false, false);
        handled = false;
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // models are built from the container size before setupList, because the adapter and
        // attachOverlay read them.
        mRoot = inflater.inflate(R.layout.fragment_edit_os, container, false);
        TextView tvTitle = (TextView) $(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.mosaic_txt_mosaic);
        tvTitle.setTextSize(14);
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        FrameLayout root = editor.getContainer();
        models = new MOFragmentModel(root.getWidth(), root.getHeight())
                .getData();
        initView();
        setupList();
        editor.enterEditFragment(true, false);
        editor.registerPositionListener(this);
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.unregisterPositionListener(this);

    }

    /**
     * Toggles only between VISIBLE and INVISIBLE with an inclusive range, so a frame left GONE
     * with no style never appears during playback.
     */
    @Override
    public boolean onGetPosition(int position, boolean isPlaying) {
        if (moInfo != null && null != cropView) {
            if (moInfo.getStart() <= position && moInfo.getEnd() >= position) {
                if (cropView.getVisibility() == View.INVISIBLE)
                    cropView.setVisibility(View.VISIBLE);
            } else {
                if (cropView.getVisibility() == View.VISIBLE)
                    cropView.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * On show, the container size is read again and the entry's strength is copied back into the
     * remembered value for its style before rebinding. On hide, the crop view reference is dropped
     * so the next show creates a new one.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            containerWidth = editor.getContainer().getWidth();
            containerHeight = editor.getContainer().getHeight();
            if (moInfo != null) {
                int index = indexOfStyle(moInfo.getStyleId());
                if (index >= 0 && index < styleIds.length) {
                    if (index == 0) {
                        blurValue = moInfo.getValue();
                    } else if (index == 1) {
                        mosaicValue = moInfo.getValue();
                    }
                }
            }
            attachOverlay();
        } else {
            resetSelection();
            if (backupCopy != null) {
                backupCopy = null;
            }
            if (null != cropView) {
                cropView = null;
            }
        }
    }


    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Opens the dialog when none exists and closes it otherwise.
     */
    public void toggleSeekBarDialog() {
        setSeekBarDialogVisible(isSeekBarDialogClosed());
    }

    /**
     * Showing creates a dialog only when none exists, and hiding dismisses it only while it is
     * showing.
     */
    public void setSeekBarDialogVisible(boolean show) {
        BaseActivity activity = getSafeActivity();
        if (activity == null)
            return;
        if (show) {
            if (seekBarDialog == null)
                createSeekBarDialog();
        } else {
            if (seekBarDialog != null && seekBarDialog.isShowing())
                seekBarDialog.dismiss();
        }
    }
}
