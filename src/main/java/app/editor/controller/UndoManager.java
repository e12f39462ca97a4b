/*
 * Keeps the editor's undo and redo history as two bounded stacks of UndoInfo steps, each paired
 * with a list of display labels, and drives the undo and redo buttons. Recording pushes a step
 * onto the undo stack. Undo and redo pop one stack, let the UndoCallback apply the step and push
 * what it returns onto the other stack. The stacks keep their newest step at the head, while each
 * label list keeps its newest label at the end, so every change must touch both in that mirrored
 * order. A tap on a button moves one step, and a long press opens a popup list where one pick
 * moves several steps.
 */
package app.editor.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.StepAdapter;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.UndoInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import app.editor.host.ItemListener;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class UndoManager {

    private static final int CACHED_STEP_MAX_COUNT = 60;
    public ImageView undoButton;
    public ImageView redoButton;
    public UndoCallback callback;

    /**
     * Bounded deques: offerFirst returns false instead of growing past 60 steps, and the recording
     * paths answer that by dropping the oldest step from the tail.
     */
    public Deque<UndoInfo> undoStack = new LinkedBlockingDeque<>(CACHED_STEP_MAX_COUNT);
    public Deque<UndoInfo> redoStack = new LinkedBlockingDeque<>(CACHED_STEP_MAX_COUNT);
    // 恢复链缓存
    public Deque<UndoInfo> redoBackup = new LinkedBlockingDeque<>(CACHED_STEP_MAX_COUNT * 2);
    /**
     * Labels run from oldest to newest: index 0 matches the tail of undoStack and the last entry
     * matches its head.
     */
    public ArrayList<String> undoLabels = new ArrayList<>();
    public ArrayList<String> redoLabels = new ArrayList<>();
    /**
     * Label copy of redoBackup, kept in step with it.
     */
    public ArrayList<String> redoLabelsBackup = new ArrayList<>();
    public StepAdapter stepAdapter;
    public Context context;
    public GestureDetector undoDetector;
    public GestureDetector redoDetector;

    public UndoManager(Context context, View undoButton, View redoButton, UndoCallback callback) {
        this.undoButton = (ImageView) undoButton;
        this.redoButton = (ImageView) redoButton;
        this.callback = callback;
        this.context = context;

        // Touches go through gesture detectors rather than click listeners, so a single tap and a
        // long press on the same button can do different things.
        undoDetector = new GestureDetector(context, new UndoGestureListener());
        redoDetector = new GestureDetector(context, new RestoreGestureListener());
        this.undoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return undoDetector.onTouchEvent(motionEvent);
            }
        });
        this.redoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return redoDetector.onTouchEvent(motionEvent);
            }
        });

        // Both buttons start disabled, since both stacks are empty.
        updateButtons();
    }

    /**
     * 记录undo内容
     */
    public void recordStep(int mode, String modeStr, ArrayList scenes) {
        // A null scene list records nothing and leaves the redo chain intact.
        if (scenes == null) {
            return;
        }
        //恢复步骤缓存到空的恢复链中
        redoBackup.clear();
        redoLabelsBackup.clear();
        // The redo chain is saved before it is cleared, so recordUndoable can put it back if this
        // step is later withdrawn.
        redoBackup.addAll(redoStack);
        redoLabelsBackup.addAll(redoLabels);

        // 全新操作，清空恢复链
        redoStack.clear();
        redoLabels.clear();

        // Making room first keeps offerFirst from failing. The oldest step leaves from the tail
        // and its label from index 0.
        if (undoStack.size() >= CACHED_STEP_MAX_COUNT) {
            if (undoStack.pollLast() != null) {
                undoLabels.remove(0);
            }
        }
        UndoInfo undoInfo = new UndoInfo(mode, modeStr, scenes);

        if (undoStack.offerFirst(undoInfo)) {
            undoLabels.add(buildLabel(undoInfo));
        } else {
            if (undoStack.pollLast() != null) {
                undoLabels.remove(0);
            }
            if (undoStack.offerFirst(undoInfo)) {
                undoLabels.add(buildLabel(undoInfo));
            }
        }
        updateButtons();
    }

    /**
     * 记录是否可撤销
     *
     * @param undoable 可撤销
     */
    public void recordUndoable(int mode, String modeStr, List<Scene> scenes, boolean undoable) {
        // With undoable true, the newest step is withdrawn only when its mode equals the given
        // one. A different mode leaves everything in place, and an empty history does nothing.
        // Withdrawing also restores the redo chain saved by the last recordStep.
        if (undoable) {
            if (undoLabels.size() > 0) {
                if (undoStack.getFirst().getMode() != mode) {
                    return;
                }
                // 取消本次记录，恢复缓存的恢复链
                undoStack.pollFirst();
                undoLabels.remove(undoLabels.size() - 1);

                redoStack.addAll(redoBackup);
                redoLabels.addAll(redoLabelsBackup);
                redoBackup.clear();
                redoLabelsBackup.clear();
            }
        } else {
            // With undoable false, each scene is duplicated with copy(). Its ExtSceneParam tag and
            // its first media object's VideoOb tag are replaced by duplicates, and the step is
            // then pushed. The redo chain is not cleared on this path.
            ArrayList<Scene> scenesCloned = new ArrayList<>();
            for (int i = 0; i < scenes.size(); i++) {
                Scene clone = scenes.get(i).copy();
                if (clone.getTag() instanceof ExtSceneParam) {
                    clone.setTag(((ExtSceneParam) clone.getTag()).clone());
                }
                if (clone.firstMediaObject().getTag() instanceof VideoOb) {
                    clone.firstMediaObject().setTag(new VideoOb((VideoOb) clone.firstMediaObject().getTag()));
                }
                scenesCloned.add(clone);
            }

            UndoInfo undoInfo = new UndoInfo(mode, modeStr, scenesCloned);

            if (undoStack.offerFirst(undoInfo)) {
                undoLabels.add(buildLabel(undoInfo));
            } else {
                if (undoStack.pollLast() != null) {
                    undoLabels.remove(0);
                }
                if (undoStack.offerFirst(undoInfo)) {
                    undoLabels.add(buildLabel(undoInfo));
                }
            }
        }
        updateButtons();
    }



    /**
     * Empties only the undo history and its labels; the redo stack is left as it is.
     */
    public void clearHistory() {
        if (!undoStack.isEmpty()) {
            undoStack.clear();
            if (undoLabels.size() > 0) {
                undoLabels.clear();
            }
        }
        updateButtons();
    }

    /**
     * Removes the newest undo step and its label without applying the step or moving it to redo.
     */
    public void dropLastStep() {
        if (!undoStack.isEmpty()) {
            undoStack.pollFirst();
            if (undoLabels.size() > 0) {
                undoLabels.remove(undoLabels.size() - 1);
            }
        }
        updateButtons();
    }

    /**
     * Maps the step's mode to a category string, then appends a tab and the step's name. Several
     * modes share one category, e.g. 1, 36, 37 and 39. An unknown mode yields just the tab and the
     * name.
     */
    public final String buildLabel(UndoInfo undoInfo) {
        int mode = undoInfo.getMode();
        StringBuilder title = new StringBuilder();
        if (mode == 1 || mode == 36 || mode == 37 || mode == 39) {
            title.append(context.getString(R.string.index_txt_material1));
        } else if (mode == 84) {
            title.append(context.getString(R.string.index_txt_key));
        } else if (mode == 30) {
            title.append(context.getString(R.string.index_txt_text));
        } else if (mode == 31) {
            title.append(context.getString(R.string.index_txt_sticker));
        } else if (mode == 32) {
            title.append(context.getString(R.string.audio_txt_music));
        } else if (mode == 33) {
            title.append(context.getString(R.string.audio_txt_soundeffect));
        } else if (mode == 34) {
            title.append(context.getString(R.string.audio_txt_record));
        } else if (mode == 5 || mode == 38) {
            title.append(context.getString(R.string.index_txt_mixer));
        } else if (mode == 12) {
            title.append(context.getString(R.string.edit_menu_doodle));
        } else if (mode == 9) {
            title.append(context.getString(R.string.mosaic_txt_mosaic));
            //特效
        } else if (mode == 6) {
            title.append(context.getString(R.string.index_txt_effect));
            //调色
        } else if (mode == 35) {
            title.append(context.getString(R.string.text_txt_adjust));
        } else if (mode == 7) {
            title.append(context.getString(R.string.index_txt_filter));
            //封面
        } else if (mode == 13) {
            title.append(context.getString(R.string.edit_menu_cover));
        } else if (mode == 14) {
            title.append(context.getString(R.string.index_txt_ending));
        } else if (mode == 15) {
            title.append(context.getString(R.string.index_txt_ending));
            //水印
        } else if (mode == 10) {
            title.append(context.getString(R.string.edit_menu_watermark_add));
            //音量
        } else if (mode == 60) {
            title.append(context.getString(R.string.audio_txt_volume));
        } else if (mode == 2) {
            title.append(context.getString(R.string.index_txt_canvas));
        } else if (mode == 16) {
            title.append(context.getString(R.string.index_txt_canvas1));
        } else if (mode == 61) {
            title.append(context.getString(R.string.audio_txt_voice));
        } else if (mode == 94) {
            title.append(context.getString(R.string.audio_txt_voice));
        } else if (mode == 62) {
            title.append(context.getString(R.string.audio_txt_voice));
        } else if (mode == 18) {
            title.append(context.getString(R.string.index_txt_matchcut));
        }

        title.append("\t").append(undoInfo.getName());
        return title.toString();
    }

    /**
     * Called after every change to the stacks, so each button is enabled only while its stack
     * holds a step.
     */
    public final void updateButtons() {
        undoButton.setEnabled(!undoStack.isEmpty());
        redoButton.setEnabled(!redoStack.isEmpty());
    }

    /**
     * Does nothing unless a ready callback exists and a step can be redone. The callback applies
     * the step and returns the step to push onto the undo stack. A null return leaves the step off
     * both stacks.
     */
    public final void redo(boolean fromList) {
        if (callback == null || !callback.isReady() || redoStack.isEmpty()) {
            return;
        }
        UndoInfo undoInfo = callback.applyStep(false, redoStack.pollFirst(), fromList);
        if (redoLabels.size() > 0) {
            redoLabels.remove(redoLabels.size() - 1);
        }
        if (undoInfo != null && undoStack.offerFirst(undoInfo)) {
            undoLabels.add(buildLabel(undoInfo));
        }

        updateButtons();
    }

    public void undo(boolean fromList) {
        if (callback == null || !callback.isReady() || undoStack.isEmpty()) {
            // Unlike redo, an undo attempted while the callback is not ready is reported through
            // onNotReady.
            if (callback != null && !callback.isReady()) {
                callback.onNotReady();
            }
            return;
        }
        // The label goes with its step before the step is applied: applying reloads the player,
        // whose keyframe rebuild may record or cancel steps itself.
        UndoInfo step = undoStack.pollFirst();
        if (undoLabels.size() > 0) {
            undoLabels.remove(undoLabels.size() - 1);
        }
        UndoInfo undoInfo = callback.applyStep(true, step, fromList);
        // As in redo, a null return drops the step from both stacks.
        if (undoInfo != null && redoStack.offerFirst(undoInfo)) {
            redoLabels.add(buildLabel(undoInfo));
        }

        updateButtons();
    }


    

    /**
     * isHistory picks the anchor: true places the popup under the undo button and false under the
     * redo button. Nothing opens unless the callback is ready, and the adapter is created once and
     * then reused.
     */
    public final void showHistoryPopup(boolean isHistory) {
        if (callback == null || !callback.isReady()) {
            return;
        }
        if (stepAdapter == null) {
            stepAdapter = new StepAdapter(context);
        }
        PopupWindow popupWindow = new PopupWindow();
        final View layout;
        layout = LayoutInflater.from(context).inflate(R.layout.popup_undo, null);
        RecyclerView rvUndo = (RecyclerView) layout.findViewById(R.id.rv_undo);
        rvUndo.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvUndo.setAdapter(stepAdapter);
        stepAdapter.setListener(new ItemListener() {
            @Override
            public boolean isItemValid(int position) {
                return false;
            }

            @Override
            public void onItemSelected(int position) {

            }

            @Override
            public void onItemAdded(Object object) {

            }

            @Override
            public void onItemChanged(int position, Object object) {
                // Position p counts the undo labels first. A pick inside the undo part leaves p +
                // 1 steps: every step to move but the last goes through snapshotStep, and the last
                // goes through undo(true). With 5 undo steps, p = 1 moves two steps by snapshot
                // and undoes one, leaving 2. Picking the newest entry, p = 4, changes nothing.
                int undoCount = undoStack.size();
                if (position < undoCount) {
                    int start = undoCount - 1;
                    for (int i = start; i > position + 1; i--) {
                        UndoInfo undoInfo = callback.snapshotStep(undoStack.pollFirst());
                        if (undoLabels.size() > 0) {
                            undoLabels.remove(undoLabels.size() - 1);
                        }
                        if (undoInfo != null && redoStack.offerFirst(undoInfo)) {
                            redoLabels.add(buildLabel(undoInfo));
                        }
                    }
                    if(position < start){
                        undo(true);
                    }
                } else {
                    // A pick in the redo part moves position - undoCount steps by snapshot and one
                    // more through redo(true). When every step comes back, the undo stack again
                    // ends with p + 1 steps, e.g. 3 undo steps and p = 4 move one step by snapshot
                    // and redo one.
                    int redoCount = position - undoCount;
                    for (int i = 0; i < redoCount; i++) {
                        UndoInfo undoInfo = callback.snapshotStep(redoStack.pollFirst());
                        if (redoLabels.size() > 0) {
                            redoLabels.remove(redoLabels.size() - 1);
                        }
                        if (undoInfo != null && undoStack.offerFirst(undoInfo)) {
                            undoLabels.add(buildLabel(undoInfo));
                        }
                    }
                    redo(true);
                }
                updateButtons();
                // The labels are refreshed after the moves, so the list shows the new split
                // between undo and redo.
                stepAdapter.setSteps(undoLabels, redoLabels);
            }
        });
        stepAdapter.setSteps(undoLabels, redoLabels);

        final TextView back = (TextView) layout.findViewById(R.id.btn_history);
        back.setText(context.getString(R.string.index_txt_revoke, ""));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewinds the whole history: every step but the last goes through snapshotStep,
                // and the last goes through undo(true). For example, 4 steps give three snapshots
                // and one undo. The selection is then cleared.
                int undoCount = undoStack.size();
                for (int i = undoCount - 1; i > 0; i--) {
                    UndoInfo undoInfo = callback.snapshotStep(undoStack.pollFirst());
                    if (undoLabels.size() > 0) {
                        undoLabels.remove(undoLabels.size() - 1);
                    }
                    if (undoInfo != null && redoStack.offerFirst(undoInfo)) {
                        redoLabels.add(buildLabel(undoInfo));
                    }
                }
                if(undoCount > 0){
                    undo(true);
                }
                updateButtons();
                stepAdapter.setSteps(undoLabels, redoLabels);
                stepAdapter.setSelectedPosition(-1);
            }
        });

        popupWindow.setContentView(layout);
        // 设置弹出窗体的宽和高
        popupWindow.setWidth(CoreUtils.dpToPx(140));
        popupWindow.setHeight(CoreUtils.dpToPx(200));
        popupWindow.setAnimationStyle(R.style.popup);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The context must be an Activity. Its window is dimmed to 0.6 alpha while the popup is
        // open and set back to full alpha on dismiss.
        Window window = ((Activity) (context)).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.6f; // 0.0-1.0
        window.setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                Window window = ((Activity) context).getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
            }
        });
        // 设置弹出窗体可点击
        popupWindow.setOutsideTouchable(true);
        // Focusable and touchable outside, together with the background drawable, so a tap
        // elsewhere dismisses the popup.
        popupWindow.setFocusable(true);
        if (isHistory) {
            // The negative offsets place the 140 by 200 dp popup above the anchor and to its left.
            popupWindow.showAsDropDown(undoButton, -CoreUtils.dpToPx(95), -CoreUtils.dpToPx(225));
        } else {
            popupWindow.showAsDropDown(redoButton, -CoreUtils.dpToPx(95), -CoreUtils.dpToPx(225));
        }
    }

    /**
     * The manager pushes whatever applyStep or snapshotStep returns onto the opposite stack, and a
     * null return drops the step. applyStep serves single undo and redo, while snapshotStep serves
     * the steps passed over when jumping from the popup.
     */
    public interface UndoCallback {
        boolean isReady();

        UndoInfo applyStep(boolean isUndo, UndoInfo info, boolean fromList);

        UndoInfo snapshotStep(UndoInfo info);

        void onNotReady();
    }

    public class UndoGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Runs only once a double tap is ruled out, then undoes one step and reports the
            // event.
            undo(false);
            AgentEvent.report("undo");
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A long press opens the step list anchored to the undo button.
            showHistoryPopup(true);
        }

    }

    public class RestoreGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Redoes one step once a double tap is ruled out, then reports the event.
            redo(false);
            AgentEvent.report("restore");
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A long press opens the same step list, anchored to the redo button.
            showHistoryPopup(false);
        }
    }

}
