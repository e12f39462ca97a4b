/*
 * Runs a drawing panel over the editor: a paint view, a brush list, a color picker and two size
 * bars, one for drawing and one for erasing. On create, initView binds the views and listeners and
 * resetDoodle applies the defaults, which happens again on each show. setDoodleMode switches the
 * paint view between drawing (type 0) and erasing (type 3), and each mode keeps its own remembered
 * width. Confirm, back and isEnabled all end in saveDoodle. It writes the drawing to a temporary
 * PNG, wraps it in a GraffitiInfo that starts at the current position, and adds it as a sticker
 * and as timeline graffiti. Cancel clears the drawing first, so saveDoodle discards it.
 */
package com.cylerix.function.doodle;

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

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.function.doodle.adapter.DoodleItemAdapter;
import com.cylerix.function.doodle.model.DoodleInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.view.ColorDragView;
import com.cylerix.view.ColorPicker;
import com.cylerix.view.PaintView;

import java.util.ArrayList;

import task.TaskRunner;

import app.editor.host.EditorView;
import app.editor.host.ItemListener;
import app.editor.host.Toggleable;
import app.media.PathUtils;

/**
 * As a Toggleable, isEnabled saves the drawing and returns false.
 */
public class DoodleFragment extends BaseFragment implements Toggleable {
    public EditorView editorActivity;

    /**
     * Lives in the activity layout, not in this fragment's root. initView looks it up only when
     * setPaintView has not injected one.
     */
    public PaintView paintView;
    /**
     * Progress of the draw bar and the erase bar, kept apart so switching modes restores each
     * width.
     */
    public int strokeSize = 25;
    public int removeSize = 25;
    public SeekBar sbStrokeWidth, sbRemove;
    public ColorDragView cdColor;
    public ImageView redoBtn, undoBtn;
    public GraffitiInfo graffitiInfo;
    public LinearLayout llColor;
    public RecyclerView rvDooDle;
    /**
     * Rebuilt by resetDoodle. selectBrush indexes it, with -1 meaning no brush is selected.
     */
    public final ArrayList<DoodleInfo> brushs = new ArrayList<>();
    public DoodleItemAdapter adapter;
    public ImageView add, reduce;

    public int selectBrush = -1;

    public static DoodleFragment newInstance() {
        return new DoodleFragment();
    }

    /**
     * An empty drawing only hides the views, with no event or sticker. An invalid position returns
     * early and leaves the view visible and drawable.
     */
    public final void saveDoodle() {
        if (paintView.isEmpty()) {
            paintView.setVisibility(View.GONE);
            editorActivity.setVisibleState(false, false);
            return;
        }
        int start = editorActivity.getCurrentPosition();
        if (!editorActivity.isIndexValid(start)) {
            return;
        }
        AgentEvent.report("graffiti_use");
        // Caps the end at 3000 past the start, but before the ending section. For example, start
        // 8000, duration 10000 and ending 1000 give min(11000, 9000) = 9000.
        int end = Math.min(start + 3000, editorActivity.getDuration() - editorActivity.getTimeline().getEndingDuration());
        graffitiInfo = new GraffitiInfo(start, end);
        String path = PathUtils.getTempFilePath("temp_graffiti_", "png");
        // Saved before clear, because clear wipes the strokes that save writes out.
        paintView.save(path);
        paintView.setCanDraw(false);
        paintView.setVisibility(View.GONE);
        paintView.clear();
        graffitiInfo.setTimelineTo(end);
        graffitiInfo.setPath(path);
        // The path and end must be set before createObject, which builds the object that
        // getLiteObject returns.
        graffitiInfo.createObject();
        editorActivity.getEditorVideo().addSticker(graffitiInfo.getLiteObject());
        editorActivity.getTimeline().addGraffiti(graffitiInfo);
        editorActivity.setVisibleState(true, false);
    }


    /**
     * Saves the drawing rather than discarding it, and returns -1.
     */
    @Override
    public int onBackPressed() {
        if (editorActivity != null) {
            saveDoodle();
        }
        return -1;
    }

    @Override
    public boolean isEnabled() {
        saveDoodle();
        return false;
    }

    /**
     * The undo/redo buttons are also in the activity layout, so they are found through
     * getSafeActivity.
     */
    public final void initView() {
        if (paintView == null) {
            paintView = (PaintView) getSafeActivity().findViewById(R.id.paint_view);
        }
        llColor = (LinearLayout) $(R.id.llColor);
        rvDooDle = (RecyclerView) $(R.id.rvDooDle);
        undoBtn = (ImageView) getSafeActivity().findViewById(R.id.btn_doodle_undo);
        redoBtn = (ImageView) getSafeActivity().findViewById(R.id.btn_doodle_reduction);

        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.revoke();
            }
        });

        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.reduction();
            }
        });

        add = (ImageView) $(R.id.ivStrokeWdith);
        reduce = (ImageView) $(R.id.ivRemove);
        // Back to drawing: reapplies the selected brush's line type and its adapter highlight,
        // which the erase button cleared.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDoodleMode(true);
                if (selectBrush != -1) {
                    DoodleInfo info = adapter.getItem(selectBrush);
                    paintView.setLineType(info.getSubType());
                    adapter.setSelectedPosition(selectBrush);
                }
            }
        });
        // Clears only the adapter highlight and keeps selectBrush, so the draw button can restore
        // the brush.
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDoodleMode(false);
                adapter.setSelectedPosition(-1);
            }
        });

        sbStrokeWidth = (SeekBar) $(R.id.sbStrokeWdith);
        sbStrokeWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                paintView.setOnSelect(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Applies the width live and sets the select state while dragging. onStopTrackingTouch
            // clears it.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (paintView != null) {
                    strokeSize = progress;
                    paintView.setStrokeWidth(calcStrokeWidth(progress));
                    paintView.setOnSelect(true);
                }
            }
        });

        sbRemove = (SeekBar) $(R.id.sbRemove);
        sbRemove.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                paintView.setOnSelect(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (paintView != null) {
                    removeSize = progress;
                    paintView.setStrokeWidth(calcStrokeWidth(progress));
                    paintView.setOnSelect(true);
                }
            }
        });

        cdColor = (ColorDragView) $(R.id.cdColor);
        cdColor.setShowSelect(true);
        cdColor.setSelectColor(Color.parseColor("#f8f8ff"));
        cdColor.setIsShowEmp(false);
        paintView.setPaintColor(cdColor.getColor());
        paintView.setAlpha(1f);
        // Stores the color in the selected brush, so selecting that brush again restores it. The
        // paint color changes either way.
        cdColor.setColorChangedListener(new ColorPicker.IColorListener() {
            @Override
            public void getColor(int color, int isPaletteEmpty) {
                if (selectBrush != -1) {
                    DoodleInfo info = brushs.get(selectBrush);
                    info.setSelectColor(color);
                    brushs.set(selectBrush, info);
                    adapter.updateItem(info);
                }
                paintView.setPaintColor(color);
            }
        });


        rvDooDle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvDooDle.setItemAnimator(new DefaultItemAnimator());
        adapter = new DoodleItemAdapter(getContext());
        adapter.setSelectable(true);
        adapter.setListener(new ItemListener<DoodleInfo>() {
            @Override
            public boolean isItemValid(int index) {
                return false;
            }

            @Override
            public void onItemAdded(DoodleInfo entity) {
            }

            @Override
            public void onItemSelected(int index) {

            }

            // Any item switches to drawing. Only entities of type 0 change the line type,
            // selection and color.
            @Override
            public void onItemChanged(int index, DoodleInfo entity) {
                if (!doodleMode) {
                    setDoodleMode(true);
                }
                if (entity != null && entity.getType() == 0) {
                    paintView.setLineType(entity.getSubType());
                    selectBrush = index;
                    paintView.setPaintColor(entity.getSelectColor());
                    cdColor.setSelectColor(entity.getSelectColor());
                }
            }
        });
        rvDooDle.setAdapter(adapter);
        // Each change to the paint view's history refreshes the undo/redo enabled state.
        paintView.setChangeListener(new PaintView.OnChangeListener() {
            @Override
            public void onListChange() {
                updateUndoRedo();
            }
        });
        // Hide the color picker's empty marker once the views are laid out
        TaskRunner.delay(200L).continueWith(task -> {
            cdColor.setIsShowEmp(false);
            cdColor.invalidate();
            paintView.setOnSelect(false);
            return null;
        }, TaskRunner.UI_THREAD_EXECUTOR);
    }

    // Maps seek bar progress to a stroke width in pixels
    public final int calcStrokeWidth(int progress) {
        // Truncates a quarter of the progress and adds 2. For example, 25 gives 8, 0 gives 2 and
        // 100 gives 27.
        return (int) (progress * 25.0F / 100.0F) + 2;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView; otherwise this cast throws
        // ClassCastException.
        editorActivity = (EditorView) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Confirm saves through onBackPressed. Cancel clears the drawing first, so saveDoodle
        // takes its empty path. initView must run before resetDoodle, which uses the views it
        // binds.
        mRoot = inflater.inflate(R.layout.fragment_edit_doodle, container, false);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.clear();
                onBackPressed();
            }
        });
        TextView textView = (TextView) $(R.id.tvBottomTitle);
        textView.setText(R.string.index_txt_graffiti);
        initView();
        resetDoodle();
        AgentEvent.report("graffiti");
        return mRoot;
    }

    /**
     * The undo/redo buttons are in the activity layout, so they must be hidden here or they stay
     * on screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AgentEvent.report("graffiti");
            resetDoodle();
        } else {
            undoBtn.setVisibility(View.GONE);
            redoBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Restores every default on each show and rebuilds the brushes with the first one selected.
     */
    public final void resetDoodle() {
        setDoodleMode(true);
        paintView.clear();
        paintView.setVisibility(View.VISIBLE);
        paintView.setCanDraw(true);
        paintView.setType(0);
        paintView.setLineType(0);
        cdColor.setSelectColor(Color.parseColor("#f8f8ff"));
        paintView.setPaintColor(cdColor.getColor());
        strokeSize = 25;
        removeSize = 25;
        // setProgress can fire the bar listeners, which set the select state. The
        // setOnSelect(false) call at the end undoes that.
        sbStrokeWidth.setProgress(25);
        sbRemove.setProgress(25);
        paintView.setStrokeWidth(calcStrokeWidth(25));
        this.brushs.clear();
        brushs.addAll(createBrushList());
        if (adapter != null && !brushs.isEmpty()) {
            adapter.setData(brushs, 0);
            selectBrush = 0;
        }
        undoBtn.setVisibility(View.VISIBLE);
        // Both stay disabled until onListChange reports history through updateUndoRedo.
        undoBtn.setEnabled(false);
        redoBtn.setVisibility(View.VISIBLE);
        redoBtn.setEnabled(false);
        paintView.setOnSelect(false);
    }

    public final void updateUndoRedo() {
        if (paintView != null) {
            // Undo follows isListEmpty(true) and redo follows isListEmpty(false).
            undoBtn.setEnabled(!paintView.isListEmpty(true));
            redoBtn.setEnabled(!paintView.isListEmpty(false));
        }
    }

    /**
     * Three brushes share the default color that resetDoodle also gives the picker. Their order
     * fixes adapter positions 0 to 2.
     */
    public final ArrayList<DoodleInfo> createBrushList() {
        ArrayList<DoodleInfo> list = new ArrayList<>();
        DoodleInfo defaultDoodleInfo = new DoodleInfo(1, R.drawable.ic_brush_01, 0, 0, Color.parseColor("#f8f8ff"));
        DoodleInfo defaultDoodleStrokeToolInfo = new DoodleInfo(3, R.drawable.ic_brush_03, 0, 2, Color.parseColor("#f8f8ff"));
        DoodleInfo defaultDoodleShadowToolInfo = new DoodleInfo(2, R.drawable.ic_brush_02, 0, 1, Color.parseColor("#f8f8ff"));
        list.add(defaultDoodleInfo);
        list.add(defaultDoodleStrokeToolInfo);
        list.add(defaultDoodleShadowToolInfo);
        return list;
    }

    /**
     * True while drawing, false while erasing. It is read by the brush listener.
     */
    public boolean doodleMode = true;

    /**
     * Clears both buttons and hides both bars first, so only the active mode's controls show.
     * Erasing hides the colors with INVISIBLE, which keeps their layout space.
     */
    public final void setDoodleMode(boolean doodleMode) {
        add.setSelected(false);
        reduce.setSelected(false);
        sbStrokeWidth.setVisibility(View.GONE);
        sbRemove.setVisibility(View.GONE);
        this.doodleMode = doodleMode;
        if (doodleMode) {
            add.setSelected(true);
            sbStrokeWidth.setVisibility(View.VISIBLE);
            llColor.setVisibility(View.VISIBLE);
            paintView.setStrokeWidth(calcStrokeWidth(strokeSize));
            paintView.setType(0);
        } else {
            reduce.setSelected(true);
            sbRemove.setVisibility(View.VISIBLE);
            llColor.setVisibility(View.INVISIBLE);
            paintView.setStrokeWidth(calcStrokeWidth(removeSize));
            paintView.setType(3);
        }
    }

    /**
     * Applies the picker's current color only once initView has created it.
     */
    public void setPaintView(PaintView paintView) {
        this.paintView = paintView;
        if (cdColor != null) {
            this.paintView.setPaintColor(cdColor.getColor());
        }
    }
}
