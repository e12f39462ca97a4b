/*
 * Runs an editor panel that edits the cutout settings of one media item through two seek bars and
 * pushes each change to the host's video and timeline. The caller sets the item with setMedia, and
 * loadCutout then runs on create and again on every show. It takes the item's CutoutObject, or
 * makes one at level 1, and keeps a copy as originCutout. Bar drags write power or shadow into
 * cutoutObject and go through commitCutout. Confirm keeps the edits, while back or cancel restores
 * the loaded values through reset(false). Hiding drops the item and the listener, so both must be
 * set again before the next show.
 */
package com.cylerix.function.cutout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.shader.CutoutObject;
import com.cylerix.view.ExtSeekBar2;

import app.editor.log.UiLogger;
import app.ui.lifecycle.LifecycleListener;
import app.editor.host.EditorView;
import app.editor.host.Toggleable;

/**
 * As a Runnable it commits only while isRunning. As a Toggleable, isEnabled confirms the edit and
 * returns true.
 */
public class CutoutFragment extends BaseFragment<LifecycleListener> implements Runnable, Toggleable {

    /**
     * Called from onHiddenChanged with the new state, before a hide clears the item and
     * unregisters this listener.
     */
    public interface HiddenChangeListener {
        void onHiddenChanged(boolean hidden);
    }

    public MediaObject itemView;

    public CutoutObject cutoutObject;

    /**
     * True after each load until the first commit, so only one timeline step is recorded per
     * session.
     */
    public boolean first = true;
    public TextView tvReset;
    public EditorView editorActivity;
    public ExtSeekBar2 mSbDegree;
    public ExtSeekBar2 mSbMode1Lower;
    /**
     * Stays -1 and 0 until setMode or loadCutout runs with type 36 and a host attached, or until
     * updateStart runs.
     */
    public int start = -1;
    public int duration = 0;

    /**
     * Passed to recordStep. The value 36 also enables the start/duration capture and makes
     * reset(false) remove a cutout that did not exist at load.
     */
    public int type = 5;

    public static CutoutFragment newInstance() {
        return new CutoutFragment();
    }

    /**
     * The reset label calls reset(true), which returns to CutoutObject defaults rather than to the
     * loaded values.
     */
    public final void initView() {
        tvReset = (TextView) $(R.id.tvReset);
        tvReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(true);
            }
        });
        mSbDegree = (ExtSeekBar2) $(R.id.sb_degree_upper);
        mSbMode1Lower = (ExtSeekBar2) $(R.id.sb_mode1_lower);
        mSbDegree.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seekBarRefresh calls setProgress, which fires this with fromUser false, so a
                // refresh never triggers a commit.
                if (!fromUser) {
                    return;
                }
                if (cutoutObject == null || !isRunning) {
                    return;
                }

                // Playback is paused before the value changes, so the change lands on a still
                // frame.
                if (editorActivity.isRecording()) {
                    editorActivity.onVideoPause();
                }
                cutoutObject.setPower(progress);
                if (fromUser && editorActivity != null) {
                    commitCutout();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same flow as the power bar, but it writes the shadow value.
        mSbMode1Lower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                if (editorActivity.isRecording()) {
                    editorActivity.onVideoPause();
                }
                cutoutObject.setShadow(progress);
                if (fromUser && editorActivity != null) {
                    commitCutout();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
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
        // initView must run before loadCutout, because loadCutout refreshes the bars that initView
        // binds.
        mRoot = inflater.inflate(R.layout.fragment_edit_cutout, container, false);
        tvReset = (TextView) $(R.id.tvReset);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEdit();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textView = (TextView) $(R.id.tvBottomTitle);
        textView.setText(R.string.mixer_txt_chroma);
        initView();
        loadCutout();
        return mRoot;
    }

    /**
     * When shown, reloads from the current item so originCutout matches what the item now holds.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadCutout();
        }
        HiddenChangeListener listener = hiddenChangeListener;
        if (listener != null) {
            listener.onHiddenChanged(hidden);
        }
        if (hidden) {
            itemView = null;
            setHiddenListener(null);
        }
    }

    /**
     * Discards the session's edits and closes the panel. It returns -1 on both paths.
     */
    @Override
    public int onBackPressed() {
        if (editorActivity == null) {
            return -1;
        }
        stopChromaPreview(false);
        editorActivity.setVisibleState(false, true);
        return -1;
    }

    /**
     * With save false, refreshes the timeline and restores the loaded values. Both paths clear
     * focus with -1.
     */
    public final void stopChromaPreview(boolean save) {
        if (!save) {
            editorActivity.getTimeline().refreshTimeline();
            reset(false);
        }
        editorActivity.setFocus(-1, false);
    }

    /**
     * Leaves cutoutObject as edited and only reports the event and clears focus.
     */
    public final void finishEdit() {
        AgentEvent.report("chroma_use");
        stopChromaPreview(true);
        editorActivity.setVisibleState(false, true);
    }

    /**
     * Needs both a host and an item. For example, three drags after a load give one recordStep
     * call and three updateMediaObject calls.
     */
    public final void commitCutout() {
        if (editorActivity != null && itemView != null) {
            if (first) {
                editorActivity.getTimeline().recordStep(getString(R.string.mixer_txt_chroma), type);
                first = false;
            }
            itemView.setCutoutObject(cutoutObject);
            editorActivity.getEditorVideo().updateMediaObject(itemView);
        }
    }

    public CutoutObject originCutout;

    /**
     * With power true, restores defaults; otherwise copies level, power and shadow from
     * originCutout, or uses defaults if there was none. With a host but no item it returns early,
     * so the bars are not refreshed.
     */
    public final void reset(boolean power) {
        UiLogger.logLink("cutout U:reset");
        if (power) {
            cutoutObject.reset();
        } else {
            if (originCutout != null) {
                cutoutObject.setLevel(originCutout.level);
                cutoutObject.setPower(originCutout.getPower());
                cutoutObject.setShadow(originCutout.getShadow());
            } else {
                cutoutObject.reset();
            }
        }
        if (editorActivity != null) {
            if (itemView == null || editorActivity == null || editorActivity.getEditorVideo() == null) {
                return;
            }
            // The item had no cutout when loaded, so restoring removes it instead of committing a
            // default one.
            if (originCutout == null && type == 36 && !power) {
                editorActivity.getEditorVideo().removeCutout(itemView);
            } else {
                commitCutout();
            }
        }
        seekBarRefresh();
    }

    /**
     * With no item, the previous cutoutObject and originCutout stay. The setCutoutLevel call
     * commits, so with an item the session's timeline step is already recorded here.
     */
    public final void loadCutout() {
        first = true;
        if (itemView != null) {
            CutoutObject cutout = itemView.getCutoutObject();
            cutoutObject = cutout;
            if (cutout != null) {
                originCutout = cutout.copy();
            } else {
                UiLogger.logLink("cutout U:new");
                cutoutObject = new CutoutObject();
                cutoutObject.setLevel(1);
                originCutout = null;
            }
        }
        seekBarRefresh();
        setCutoutLevel(editorActivity.getSelectedIndex());
        // Start is the current position and duration runs to the track range end. For example,
        // position 2000 and end 5000 give a duration of 3000.
        if (type == 36) {
            if (editorActivity != null) {
                start = editorActivity.getCurrentPosition();
                duration = editorActivity.getTrackRange()[1] - start;
            }
        }
    }

    public final void seekBarRefresh() {
        if (cutoutObject == null) {
            return;
        }
        // Does nothing until a cutout object exists.
        mSbDegree.setProgress(cutoutObject.getPower());
        mSbMode1Lower.setProgress(cutoutObject.getShadow());
    }

    @Override
    public void run() {
        if (!isRunning) {
            return;
        }
        commitCutout();
    }

    @Override
    public boolean isEnabled() {
        finishEdit();
        return true;
    }

    public int getStart() {
        return start;
    }

    public int getDuration() {
        return duration;
    }

    public int getMode() {
        return type;
    }

    /**
     * Start is set 50 past the track range start. For example, range [1000, 4000] gives start 1050
     * and duration 2950.
     */
    public void updateStart() {
        start = editorActivity.getTrackRange()[0] + 50;
        duration = editorActivity.getTrackRange()[1] - start;
    }

    /**
     * Does nothing without a working object; otherwise it commits at once.
     */
    public void setCutoutLevel(int level) {
        if (cutoutObject == null) {
            return;
        }
        cutoutObject.setLevel(level);
        commitCutout();
    }

    public HiddenChangeListener hiddenChangeListener;

    public void setHiddenListener(HiddenChangeListener hiddenChangeListener) {
        this.hiddenChangeListener = hiddenChangeListener;
    }

    public void setMedia(MediaObject mediaObject) {
        this.itemView = mediaObject;
    }

    /**
     * Captures start and duration only when a host is attached; otherwise loadCutout captures them
     * later.
     */
    public void setMode(int type) {
        this.type = type;
        if (type == 36) {
            if (editorActivity != null) {
                start = editorActivity.getCurrentPosition();
                duration = editorActivity.getTrackRange()[1] - start;
            }
        }
    }

}
