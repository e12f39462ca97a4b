/*
 * Drives a doodle panel that draws onto a PaintView supplied by the host and turns the drawing
 * into a timed overlay on the video. Brush list, colour picker, two width sliders and pen/eraser
 * buttons all reconfigure the shared PaintView. Undo and redo buttons live in the activity and
 * follow the PaintView's history through its change listener. Closing the panel runs saveGraffiti,
 * which exports the drawing as a PNG, places it on the timeline from the current position and
 * hands it to the editor's data handler. setPaintView has to run before onCreateView, because the
 * view setup and reset use paintView without a null check.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.adapter.DoodleItemAdapter;
import com.pelvovik.listener.AdapterItemListener;
import com.pelvovik.listener.BackPressHandler;
import com.pelvovik.listener.EditActivityCallback;
import com.pelvovik.model.DoodleInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ColorPicker;
import com.pelvovik.ui.PaintView;
import com.pelvovik.utils.PathUtils;

import task.DelayTask;

import java.util.ArrayList;

/**
 * 涂鸦
 */

public class DoodleFragment extends com.cylerix.common.base.ui.BaseFragment implements BackPressHandler {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_doodle, container, false);

        // Confirm closes the panel through onBackPressed, which saves the drawing.
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the drawing first, so the save run by onBackPressed works on an
                // emptied canvas.
                paintView.clear();
                onBackPressed();
            }
        });
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.index_txt_graffiti);
        initView();
        // The reset comes after initView because it needs the sliders, the adapter and the buttons
        // initView assigns.
        resetDoodle();
        AgentEvent.report("graffiti");
        return mRoot;
    }

    public static DoodleFragment newInstance() {
        DoodleFragment graffitiFragment = new DoodleFragment();
        return graffitiFragment;
    }

    /**
     * 粗细的进度
     */
    public int strokeProgress = 25;
    /**
     * 擦除粗细的进度
     */
    public int removeProgress = 25;
    /**
     * Index of the chosen brush in doodleInfoList, or -1 when no brush is chosen. The colour
     * listener uses it to record the new colour on that brush.
     */
    public int selectedIndex = -1;
    public final ArrayList<DoodleInfo> doodleInfoList = new ArrayList<>();
    public LinearLayout colorLayout;
    public RecyclerView recyclerView;
    public ImageView undoButton, reductionButton;
    public ImageView strokeWidthButton;
    public ImageView removeButton;
    public SeekBar strokeWidthSeekBar, removeSeekBar;
    public ColorDragView colorDragView;
    public PaintView paintView;
    public DoodleItemAdapter adapter;
    public boolean penMode = true;
    public GraffitiInfo graffitiInfo;

    public EditActivityCallback editCallback;

    public final void initView() {
        colorLayout = (LinearLayout) $(R.id.llColor);
        recyclerView = (RecyclerView) $(R.id.rvDooDle);
        // These two buttons come from the activity's layout rather than the fragment's, which is
        // why onHiddenChanged hides them by hand.
        undoButton = getSafeActivity().findViewById(R.id.btn_doodle_undo);

        reductionButton = getSafeActivity().findViewById(R.id.btn_doodle_reduction);

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.revoke();
            }
        });
        reductionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.reduction();
            }
        });
        strokeWidthButton = (ImageView) $(R.id.ivStrokeWdith);
        removeButton = (ImageView) $(R.id.ivRemove);
        strokeWidthButton.setOnClickListener(new View.OnClickListener() {

            // Returning to pen mode restores the line type and highlight of the last chosen brush,
            // because the eraser button clears the highlight without clearing selectedIndex.
            @Override
            public void onClick(View v) {
                setMode(true);
                if (selectedIndex != -1) {
                    DoodleInfo info = adapter.getDoodle(selectedIndex);
                    paintView.setLineType(info.getSubType());
                    adapter.setSelectedPosition(selectedIndex);
                }
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMode(false);
                adapter.setSelectedPosition(-1);
            }
        });
        strokeWidthSeekBar = (SeekBar) $(R.id.sbStrokeWdith);
        strokeWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Pen and eraser keep separate progress values, so switching modes in setMode
                // restores each one's own width.
                if (paintView != null) {
                    strokeProgress = progress;
                    paintView.setStrokeWidth(calcStrokeWidth(progress));
                    // While a slider is dragged, setOnSelect(true) is set, and it is set back to
                    // false when the touch ends.
                    paintView.setOnSelect(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                paintView.setOnSelect(false);
            }
        });

        removeSeekBar = (SeekBar) $(R.id.sbRemove);
        removeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (paintView != null) {
                    removeProgress = progress;
                    paintView.setStrokeWidth(calcStrokeWidth(progress));
                    paintView.setOnSelect(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                paintView.setOnSelect(false);
            }
        });

        colorDragView = (ColorDragView) $(R.id.cdColor);
        colorDragView.setShowSelect(true);
        // The starting colour matches the default colour that createBrushList gives every brush.
        colorDragView.setSelectColor(Color.parseColor("#f8f8ff"));
        colorDragView.setIsShowEmp(false);
        paintView.setPaintColor(colorDragView.getColor());
        paintView.setAlpha(1);
        colorDragView.setColorChangedListener(new ColorPicker.IColorListener() {
            @Override
            public void getColor(int color, int alpha) {
                // A colour change is stored on the chosen brush in both the list and the adapter,
                // so picking that brush again brings the colour back.
                if (selectedIndex != -1) {
                    DoodleInfo info = doodleInfoList.get(selectedIndex);
                    info.setSelectColor(color);
                    doodleInfoList.set(selectedIndex, info);
                    adapter.updateDoodle(info);
                }
                paintView.setPaintColor(color);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DoodleItemAdapter(getContext());
        adapter.setCheckable(true);
        adapter.setOnItemClickListener(new AdapterItemListener<DoodleInfo>() {
            @Override
            public void onItemClick(int pos, DoodleInfo data) {
                // Picking any brush leaves eraser mode. Only items of type 0 change the line type,
                // selection and colour.
                if (!penMode) {
                    setMode(true);
                }
                if (data != null && data.getType() == 0) {
                    paintView.setLineType(data.getSubType());
                    selectedIndex = pos;
                    paintView.setPaintColor(data.getSelectColor());
                    colorDragView.setSelectColor(data.getSelectColor());
                }
            }

            @Override
            public void onItemClickVip(DoodleInfo data) {

            }

            @Override
            public boolean isShowSeekBar(int pos) {
                return false;
            }

            @Override
            public void onClickDown(int pos) {

            }
        });
        recyclerView.setAdapter(adapter);
        paintView.setChangeListener(new PaintView.OnChangeListener() {
            @Override
            public void onListChange() {
                updateUndoRedoEnabled();
            }
        });

        // After 200 ms on the UI thread this repeats the picker and select settings, presumably
        // once the views have been laid out.
        DelayTask.delay(200L).continueWith(task -> {
            colorDragView.setIsShowEmp(false);
            colorDragView.invalidate();
            paintView.setOnSelect(false);
            return null;
        }, DelayTask.UI_EXECUTOR);
    }

    public final void updateUndoRedoEnabled() {
        if (paintView != null) {
            // Undo is enabled when the PaintView's history for true is not empty, and redo when
            // its history for false is not empty.
            undoButton.setEnabled(!paintView.isListEmpty(true));
            reductionButton.setEnabled(!paintView.isListEmpty(false));
        }
    }

    public final void resetDoodle() {
        // Puts the panel back to pen mode with an empty canvas and both widths at progress 25,
        // rebuilds the brush list and selects the first brush. Undo and redo start out disabled.
        setMode(true);
        paintView.clear();
        paintView.setVisibility(View.VISIBLE);
        paintView.setCanDraw(true);
        paintView.setType(0);
        paintView.setLineType(0);
        strokeProgress = 25;
        removeProgress = 25;
        strokeWidthSeekBar.setProgress(strokeProgress);
        removeSeekBar.setProgress(removeProgress);
        paintView.setStrokeWidth(calcStrokeWidth(strokeProgress));
        doodleInfoList.clear();
        doodleInfoList.addAll(createBrushList());
        // The first brush is selected only when the adapter exists and the list has items,
        // otherwise selectedIndex keeps its old value.
        if (adapter != null && !doodleInfoList.isEmpty()) {
            adapter.setDoodles(doodleInfoList, 0);
            selectedIndex = 0;
        }
        undoButton.setVisibility(View.VISIBLE);
        undoButton.setEnabled(false);
        reductionButton.setVisibility(View.VISIBLE);
        reductionButton.setEnabled(false);
        paintView.setOnSelect(false);
    }

    /**
     * 设置模式
     */
    public final void setMode(boolean state) {
        // Both buttons and sliders are cleared first, so exactly one mode's button and slider end
        // up active.
        strokeWidthButton.setSelected(false);
        removeButton.setSelected(false);
        strokeWidthSeekBar.setVisibility(View.GONE);
        removeSeekBar.setVisibility(View.GONE);
        penMode = state;
        if (state) {
            strokeWidthButton.setSelected(true);
            strokeWidthSeekBar.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);

            paintView.setStrokeWidth(calcStrokeWidth(strokeProgress));
            paintView.setType(0);
        } else {
            removeButton.setSelected(true);
            removeSeekBar.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the colour row's space, so the layout does not jump while erasing.
            // The PaintView type becomes 3 for erasing and 0 for drawing.
            colorLayout.setVisibility(View.INVISIBLE);

            paintView.setStrokeWidth(calcStrokeWidth(removeProgress));
            paintView.setType(3);
        }
    }

    /**
     * Maps slider progress 0–100 to a width of 2–27: progress 25 gives (int) 6.25 + 2 = 8, and
     * progress 100 gives 27.
     */
    public final int calcStrokeWidth(int progress) {
        return (int) (progress * 25.0f / 100) + 2;
    }

    public void setPaintView(PaintView paintView) {
        this.paintView = paintView;
        // If the picker already exists, its colour is copied to the new PaintView right away, and
        // initView does the same on creation.
        if (colorDragView != null) {
            paintView.setPaintColor(colorDragView.getColor());
        }
    }

    /**
     * Builds the three starting brushes, all with the same default colour. The list order sets
     * adapter positions, so the first entry is the one resetDoodle selects.
     */
    public final ArrayList<DoodleInfo> createBrushList() {
        ArrayList<DoodleInfo> firstInfos = new ArrayList<>();
        DoodleInfo blueInfo = new DoodleInfo(1, R.drawable.ic_brush_01, 0, 0, Color.parseColor("#f8f8ff"));
        DoodleInfo greaseInfo, neonInfo;
        greaseInfo = new DoodleInfo(3, R.drawable.ic_brush_03, 0, 2, Color.parseColor("#f8f8ff"));
        neonInfo = new DoodleInfo(2, R.drawable.ic_brush_02, 0, 1, Color.parseColor("#f8f8ff"));
        firstInfos.add(blueInfo);
        firstInfos.add(greaseInfo);
        firstInfos.add(neonInfo);
        return firstInfos;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editCallback = (EditActivityCallback) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the panel resets it, and hiding it hides the activity-owned undo and redo
        // buttons.
        if (!hidden) {
            AgentEvent.report("graffiti");
            resetDoodle();
        } else {
            undoButton.setVisibility(View.GONE);
            reductionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int onBackPressed() {
        // The save is skipped until onAttach has set the callback, and every call returns -1.
        if (editCallback != null) {
            saveGraffiti();
        }
        return -1;
    }

    @Override
    public boolean onExit() {
        saveGraffiti();
        return false;
    }

    public final void saveGraffiti() {
        // An empty canvas is hidden and the edit is left with nothing added.
        if (paintView.isEmpty()) {
            paintView.setVisibility(View.GONE);
            editCallback.exitEdit(false, false);
            return;
        }
        int timelineFrom = editCallback.getCurrentPosition(false);

        boolean ret = editCallback.canAddAt(timelineFrom);
        // When the editor refuses the position, the method returns without exiting the edit, so
        // the panel and drawing stay as they are.
        if (!ret) {
            return;
        }
        AgentEvent.report("graffiti_use");
        // The overlay spans 3000 time units from the current position, cut off where the tail
        // begins: from 5000 with duration 10000 and tail 2000 gives min(8000, 8000) = 8000, and
        // from 6000 it is still capped at 8000.
        int timelineTo = Math.min(timelineFrom + 3000, editCallback.getDuration() - editCallback.getEditDataHandler().getTailDuration());

        graffitiInfo = new GraffitiInfo(timelineFrom, timelineTo);
        String outResult = PathUtils.getTempFilePath("temp_graffiti_", "png");
        // The image is written to the temp file before the canvas is cleared, and drawing is then
        // switched off.
        paintView.save(outResult);
        paintView.setCanDraw(false);
        paintView.setVisibility(View.GONE);
        paintView.clear();
        graffitiInfo.setTimelineTo(timelineTo);
        graffitiInfo.setPath(outResult);
        graffitiInfo.createObject();

        // The overlay is given to the video preview and recorded in the edit data before the edit
        // is left with a change.
        editCallback.getEditorVideo().updateSubtitleObject(graffitiInfo.getLiteObject());
        editCallback.getEditDataHandler().addGraffiti(graffitiInfo);
        editCallback.exitEdit(true, false);

    }

}
