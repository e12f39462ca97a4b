/*
 * Edits a chroma-key filter on one MediaObject for an editor host that the fragment reaches
 * through the Context it is attached to. loadChromaState runs when the view is created and again
 * each time the fragment is shown. It resets the thresholds, copies any existing ChromaKey filter
 * into the fields and snapshots them into the saved fields. Seek bar moves write the thresholds,
 * and after a 300 ms debounce through run(), applyChromaKey builds a new ChromaKey config that
 * updateChromaFilter merges into the filter list. Confirming keeps the result, while backing out
 * compares against the snapshot and may ask the edit manager to undo.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

import app.common.base.mvp.presenter.BasePresenter;
import app.player.editor.BackPressHandler;
import app.player.editor.EditActivityCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 抠像
 */
public class CutoutFragment extends BaseFragment<BasePresenter> implements Runnable, BackPressHandler {
    /**
     * callback interface
     **/
    public EditActivityCallback editor;
    /**
     * mode 1 upper bound
     **/
    public float mode1Upper = 0.5f;

    /**
     * mode 1lower bound
     **/
    public float mode1Lower = 0.5f;
    /**
     * mode 2 upper bound
     **/
    public float mode2Upper = 0.5f;
    /**
     * mode 2lower bound
     **/
    public float mode2Lower = 0.5f;
    /**
     * store the currently picked color
     **/
    public int chromaColor = 0;

    /**
     * saved state, restored when leaving without confirming
     **/
    public float savedMode1Upper = -1f;
    /**
     * A value of -1 in both saved thresholds marks that loadChromaState found no ChromaKey filter,
     * and resetThresholds branches on that sentinel.
     */
    public float savedMode1Lower = -1f;
    public int savedColor = 0;
    /**
     * Selects which threshold pair and which lower seek bar are active; loadChromaState turns any
     * value other than 2 into 1.
     */
    public int mode = 1;
    public MediaObject mediaObject;
    /**
     * Set true by loadChromaState so that only the first applyChromaKey of a session adds an undo
     * step.
     */
    public boolean firstRun = true;
    /**
     * Drives the upper threshold of whichever mode is active, and also hosts the delayed posts of
     * this Runnable for all three bars.
     */
    public ExtSeekBar2 degreeSeekBar;
    /**
     * mode 1lower bound
     **/
    public ExtSeekBar2 mode1LowerSeekBar;
    public ExtSeekBar2 mode2LowerSeekBar;
    /**
     * Passed to addUndoStep as its type; the value 36 also makes startPos and duration follow the
     * editor's playback position.
     */
    public int type = 5;
    /**
     * Stays -1 until type 36 or computeStartPos sets it.
     */
    public int startPos = -1;
    public int duration = 0;

    public TextView resetView;

    public static CutoutFragment newInstance() {
        return new CutoutFragment();
    }

    /**
     * Undoes and restores the thresholds when leaving without confirming a change.
     */
    public final void discardChanges(boolean cancel) {
        // Only a difference from the snapshot in the mode-1 thresholds or the colour counts as a
        // change. With cancel false (back path) the session's undo step is undone and the
        // thresholds restored; with cancel true (confirm path) the change is kept.
        if (savedMode1Upper != mode1Upper || savedMode1Lower != mode1Lower || savedColor != chromaColor) {
            if (!cancel) {
                editor.getEditManager().undo();
                resetThresholds(false);
            }
        }
        // Runs whether or not anything changed, clearing the editor's selection on every exit from
        // the panel.
        editor.setSelection(-1, false);
    }

    public final void updateChromaFilter(VisualFilterConfig config) {
        if (this.mediaObject == null) {
            return;
        }
        if (null != config) {
            List<VisualFilterConfig> tmpList = new ArrayList<>();
            List<VisualFilterConfig> filterList = this.mediaObject.getFilterList();
            // For a ChromaKey config, copy the list, drop a leading entry whose id is 0, then
            // replace the first ChromaKey in place. Example: [A(id 0), B, oldKey] becomes [B,
            // oldKey], then [B, config].
            if (config instanceof VisualFilterConfig.ChromaKey) {
                if (null != filterList)
                    tmpList.addAll(filterList);
                if (tmpList.size() > 0 && tmpList.get(0).getId() == 0) {
                    tmpList.remove(0);
                }
                int index = 0;
                for (index = 0; index < tmpList.size(); index++) {
                    if (tmpList.get(index) instanceof VisualFilterConfig.ChromaKey) {
                        tmpList.set(index, config);
                        break;
                    }
                }
                // Reaching the end without a break means there was no ChromaKey, so the new one
                // goes first; an empty list gives index 0 == size 0 and also inserts.
                if (index == tmpList.size()) {
                    tmpList.add(0, config);
                }
            } else {
                if (null != filterList){
                    for (int i = 0; i < filterList.size(); i++) {
                        if (filterList.get(i) instanceof VisualFilterConfig.ChromaKey) {
                            tmpList.add(filterList.get(i).copy());
                            break;
                        }
                    }

                }
                if (config.getId()!=0){
                    tmpList.add(config);
                }

            }
            applyFilterList(tmpList);
        } else {
            // A null config clears the whole list, not only the chroma key; applyChromaKey passes
            // null when both mode-1 thresholds are 0.
            applyFilterList(null);
        }
    }

    /**
     * Null is turned into an empty list. An InvalidArgumentException from changeFilterList is only
     * printed, not rethrown.
     */
    public final void applyFilterList(List<VisualFilterConfig> configs) {
        if (mediaObject != null) {
            try {
                if (null == configs) {
                    mediaObject.changeFilterList(new ArrayList<VisualFilterConfig>());
                } else {
                    mediaObject.changeFilterList(configs);
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public final void applyChromaKey() {
        if (null == editor)
            return;
        // The first call of a session records one undo step labelled with the chroma title and
        // this type, and later calls add none, so the session's changes sit under that single
        // step.
        if (firstRun) {
            editor.getEditManager().addUndoStep(getString(R.string.mixer_txt_chroma), type);
            firstRun = false;
        }

        VideoOb mediaTag;
        // The VideoOb tag also stores the thresholds; loadChromaState falls back to these when the
        // filter's values are NaN. applyChromaKey reads mediaObject without a null check, so a
        // media object must be set before it runs.
        if (mediaObject.getTag() != null) {
            mediaTag = (VideoOb) mediaObject.getTag();
        } else {
            mediaTag = new VideoOb(mediaObject);
            mediaObject.setTag(mediaTag);
        }

        // create chromakey filter config
        VisualFilterConfig.ChromaKey chromaKey = null;

        // This test uses the mode-1 pair even when mode is 2; if both are 0, chromaKey stays null.
        if (mode1Lower != 0 || mode1Upper != 0) {
            chromaKey = new VisualFilterConfig.ChromaKey(chromaColor);
            chromaKey.setMode(mode);
            if (mode == 1) {
                mediaTag.setThresholdLower(mode1Lower);
                mediaTag.setThresholdUpper(mode1Upper);
                ((VisualFilterConfig.ChromaKey) chromaKey).setThresholdUpper(mode1Upper);
                ((VisualFilterConfig.ChromaKey) chromaKey).setThresholdLower(mode1Lower);
            } else {
                mediaTag.setThresholdLower(mode2Lower);
                mediaTag.setThresholdUpper(mode2Upper);
                ((VisualFilterConfig.ChromaKey) chromaKey).setThresholdUpper(mode2Upper);
                ((VisualFilterConfig.ChromaKey) chromaKey).setThresholdLower(mode2Lower);
            }

        }
        // apply chromakey effect
        updateChromaFilter(chromaKey);
    }

    public int getStartPos() {
        return startPos;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public boolean confirmOnBack() {
        confirmChanges();
        return true;
    }

    public int getType() {
        return type;
    }

    public final void loadChromaState() {
        // Defaults before reading the filter are mode-1 upper 0.1 and lower 0, and mode-2 lower
        // 0.1 and upper 0; the snapshot goes back to the -1 sentinel.
        firstRun = true;
        mode1Upper = 0.1f;
        mode1Lower = 0f;
        mode2Lower = 0.1f;
        mode2Upper = 0f;
        savedMode1Upper = -1f;
        savedMode1Lower = -1f;
        savedColor = 0;
        mode = 1;
        if (this.mediaObject != null) {
            List<VisualFilterConfig> filterList = this.mediaObject.getFilterList();
            VideoOb mediaTag;
            if (this.mediaObject.getTag() != null) {
                mediaTag = (VideoOb) this.mediaObject.getTag();
            } else {
                mediaTag = new VideoOb(this.mediaObject);
                this.mediaObject.setTag(mediaTag);
            }

            if (filterList != null && filterList.size() > 0) {
                // Check if there is any chromakey filter on this media object
                for (int i = 0; i < filterList.size(); i++) {
                    // Only the first ChromaKey in the list is read, because of the break below.
                    if (filterList.get(i) instanceof VisualFilterConfig.ChromaKey) {
                        VisualFilterConfig.ChromaKey config = (VisualFilterConfig.ChromaKey) filterList.get(i);
                        mode = config.getMode();
                        if (mode == 1) {
                            mode1Lower = config.getThresholdLower();
                            mode1Upper = config.getThresholdUpper();

                            // NaN never equals itself, so the string forms are compared instead; a
                            // NaN threshold is replaced by the value stored on the tag.
                            if (((""+mode1Lower).equals(""+Float.NaN))) {
                                mode1Lower = mediaTag.getThresholdLower();
                            }
                            if (((""+mode1Upper).equals(""+Float.NaN))) {
                                mode1Upper = mediaTag.getThresholdUpper();
                            }
                        } else {
                            mode2Lower = config.getThresholdLower();
                            mode2Upper = config.getThresholdUpper();

                            if (((""+mode2Lower).equals(""+Float.NaN))) {
                                mode2Lower = mediaTag.getThresholdLower();
                            }
                            if (((""+mode2Upper).equals(""+Float.NaN))) {
                                mode2Upper = mediaTag.getThresholdUpper();
                            }
                        }
                        chromaColor = config.getColor();
                        // update the parameters' saved values
                        savedMode1Upper = mode1Upper;
                        savedMode1Lower = mode1Lower;
                        savedColor = chromaColor;
                        break;
                    }
                }
            }
        }
        // Needs the bars from initView, so initView must run first.
        updateSeekBars();
        if (mode == 2) {
            $(R.id.ll_mode1_lower).setVisibility(View.GONE);
            $(R.id.ll_mode2_lower).setVisibility(View.VISIBLE);
        } else {
            mode = 1;
            $(R.id.ll_mode1_lower).setVisibility(View.VISIBLE);
            $(R.id.ll_mode2_lower).setVisibility(View.GONE);
        }
        // Overwrites the colour read from the filter and, through applyChromaKey, records the
        // session's undo step. If the picked colour differs from savedColor, backing out counts as
        // a change.
        setChromaColor(editor.getPickedColor());
        // Example: a time range ending at 10000 with the current position at 4000 gives startPos
        // 4000 and duration 6000.
        if (type == 36) {
            if (null != editor) {
                startPos = editor.getCurrentPosition(false);
                duration = editor.getTimeRange()[1] - startPos;
            }
        }
    }

    /**
     * 形象确认抠像
     */
    public final void confirmChanges() {
        // discardChanges(true) keeps the applied filter and only clears the selection before the
        // panel closes.
        AgentEvent.report("chroma_use");
        discardChanges(true);
        editor.closeEditPanel(false, true);
    }

    /**
     * 形象取消应用、确认取消抠像
     */
    public final void removeChromaKey() {
        if (mediaObject == null)
            return;
        // Rebuilds the list from copies of every filter that is not a ChromaKey; a null list
        // leaves the media untouched.
        List<VisualFilterConfig> filterList = this.mediaObject.getFilterList();
        if (null != filterList) {
            List<VisualFilterConfig> temp = new ArrayList<>();
            for (int index = 0; index < filterList.size(); index++) {
                if (!(filterList.get(index) instanceof VisualFilterConfig.ChromaKey)) {

                    temp.add(filterList.get(index).copy());
                }
            }
            applyFilterList(temp);
        }
    }

    /**
     * With reset false, the snapshot is restored, or the defaults 0.1/0 are used when the snapshot
     * holds the sentinel. With reset true, the defaults are always used. Only the mode-1 pair
     * changes, and the colour always comes back from savedColor.
     */
    public final void resetThresholds(boolean reset) {
        if (!reset) {
            if (savedMode1Upper != -1f || savedMode1Lower != -1f) {
                mode1Upper = savedMode1Upper;
                mode1Lower = savedMode1Lower;
            } else {
                mode1Upper = 0.1f;
                mode1Lower = 0f;
            }
        } else {
            mode1Upper = 0.1f;
            mode1Lower = 0f;
        }
        chromaColor = savedColor;

        if (null != editor) {
            // With no snapshot, type 36 and no reset, the filter list is cleared instead of
            // applying a default key.
            if (savedMode1Upper == -1f && savedMode1Lower == -1f && type == 36 && !reset) {
                updateChromaFilter(null);
            } else {
                applyChromaKey();
            }
        }
        updateSeekBars();
    }

    public void computeStartPos() {
        // Example: a range [1000, 5000] gives startPos 1050 and duration 3950.
        startPos = editor.getTimeRange()[0] + 50;
        duration = editor.getTimeRange()[1] - startPos;
    }

    public void setChromaColor(int color) {
        chromaColor = color;
        applyChromaKey();
    }

    public VisibilityListener visibilityListener;

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setMediaObject(MediaObject media) {
        mediaObject = media;
    }

    public final void initView() {
        resetView = $(R.id.tvReset);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset strips the existing key, then resetThresholds(true) reapplies one with
                // mode-1 thresholds 0.1/0 and the saved colour.
                removeChromaKey();
                resetThresholds(true);

            }
        });
        degreeSeekBar = $(R.id.sb_degree_upper);
        mode1LowerSeekBar = $(R.id.sb_mode1_lower);
        mode2LowerSeekBar = $(R.id.sb_mode2_lower);
        degreeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Pauses on any progress change, including the programmatic ones from
                // updateSeekBars.
                if (editor.isPlaying()) {
                    editor.onVideoPause();
                }
                if (mode == 1) {
                    // Maps progress into [0, 1]: progress 30 on a max of 100 gives 0.3.
                    mode1Upper = (float) progress / ((float) seekBar.getMax() + 0.0f);
                }else{
                    mode2Upper = (float) progress / ((float) seekBar.getMax() + 0.0f);
                }
                if (fromUser && editor != null) {
                    // A lastSeekTime of 0 means no run is pending, so only the first user move
                    // posts one; later moves just refresh the timestamp, and run resets it.
                    // Programmatic changes update the fields but schedule nothing.
                    if (lastSeekTime == 0) {
                        degreeSeekBar.postDelayed(CutoutFragment.this, 300);
                    }
                    lastSeekTime = System.currentTimeMillis();

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mode1LowerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editor.isPlaying()) {
                    editor.onVideoPause();
                }
                mode1Lower = (float) progress / ((float) seekBar.getMax() + 0.0f);

                if (fromUser && editor != null) {
                    if (lastSeekTime == 0) {
                        // Posting on the shared degreeSeekBar means all three bars feed the same
                        // single pending run.
                        degreeSeekBar.postDelayed(CutoutFragment.this, 300);
                    }
                    lastSeekTime = System.currentTimeMillis();

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The mode-2 lower bar runs reversed, so its value is inverted: progress 30 of 100 gives
        // 0.7.
        mode2LowerSeekBar.setReverse();
        mode2LowerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editor.isPlaying()) {
                    editor.onVideoPause();
                }
                mode2Lower =  1 - (float) progress / ((float) seekBar.getMax() + 0.0f);
                if (fromUser && editor != null) {
                    if (lastSeekTime == 0) {
                        degreeSeekBar.postDelayed(CutoutFragment.this, 300);
                    }
                    lastSeekTime = System.currentTimeMillis();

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

    public final void updateSeekBars() {
        // update seekbars
        degreeSeekBar.setProgress((int) ((mode == 1 ? mode1Upper : mode2Upper) * degreeSeekBar.getMax()));
        mode1LowerSeekBar.setProgress((int) (mode1Lower * mode1LowerSeekBar.getMax()));
        // Mirrors the inversion in the mode-2 listener: a lower value of 0.7 puts the bar at 30 of
        // 100. The int casts on these lines truncate toward zero.
        mode2LowerSeekBar.setProgress((int) ((1 - mode2Lower) * mode2LowerSeekBar.getMax()));
    }

    public void setType(int type) {
        this.type = type;
        // Only takes effect when an editor is already attached; otherwise startPos and duration
        // keep their values.
        if (type == 36) {
            if (null != editor) {
                startPos = editor.getCurrentPosition(false);
                // Duration runs from startPos to the end of the time range.
                duration = editor.getTimeRange()[1] - startPos;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement EditActivityCallback, or the cast throws
        // ClassCastException.
        editor = (EditActivityCallback) context;

    }

    @Override
    public int onBackPressed() {
        if (editor == null)
            return -1;
        // Undoes the session if the snapshot differs, then closes the panel; -1 is returned on
        // both paths.
        discardChanges(false);
        editor.closeEditPanel(false, true);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_cutout, container, false);
        resetView = $(R.id.tvReset);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmChanges();

            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.mixer_txt_chroma);
        // initView must come before loadChromaState, which calls updateSeekBars on the bars it
        // looks up.
        initView();
        loadChromaState();
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads from the media each time the panel is shown again, which starts a new undo
        // session.
        if (!hidden) {
            loadChromaState();
        }
        if (null != this.visibilityListener) {
            visibilityListener.onVisibilityChanged(hidden);
        }
        // The listener is dropped after it has been told of a hide, so each registration gets at
        // most one hide notification.
        if (hidden) {
            setVisibilityListener(null);
        }
    }

    public long lastSeekTime;

    @Override
    public void run() {
        // Cleared first so the next user move can schedule again, even when isRunning is false and
        // nothing is applied.
        lastSeekTime = 0;
        if (!isRunning)
            return;
        applyChromaKey();

    }

    public interface VisibilityListener {
        /**
         * Receives the fragment's hidden flag from onHiddenChanged.
         */
        void onVisibilityChanged(boolean cancel);
    }

}
