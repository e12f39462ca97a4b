/*
 * Runs the match-cut editing screen. It lays out a zoomable thumbnail timeline and lets the user
 * add or remove cut points on the current scene. It can also retime the scenes so that their cut
 * points meet the cut points of the sound items. The host activity, cast to EditorView in
 * onAttach, owns the scene list and the player; this fragment reads and writes that list, turns
 * timeline scrolling into seeks, and follows playback through the PositionListener callbacks. Auto
 * alignment runs in a fixed order: autoAlign gathers the sound points, alignScenesWith gathers the
 * video points per scene, and one second later initDynamicScenes builds resultScenes and opens a
 * child MatchCutMainAutoCutFragment wired to sceneCallback. originalScenes is captured when the
 * screen is shown so that Cancel can restore it, and the session flags are reset whenever the
 * fragment is hidden.
 */
package com.cylerix.function.matchcut;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylerix.edit.EditActivity;
import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataAudioView;
import com.cylerix.view.edit.EditZoomRelativeLayout;
import com.cylerix.view.edit.MatchCutDataView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.TimelineView;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import task.TaskRunner;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.draft.save.DraftSaveManager;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.editor.host.ScrollInterceptor;
import app.editor.host.Toggleable;
import presenter.Presenter;
import presenter.impl.PresenterImpl;
import app.media.EditorUtils;
import app.media.ScreenConfig;
import app.dialog.SimpleDialog;
import app.permission.ToastUtil;
import app.share.SafeParser;

/**
 * Binds PresenterImpl as its presenter view, handles every bottom bar click in onClick, and as a
 * PositionListener receives playback progress, scene switches and position updates from the editor
 * host once registered in initView or onHiddenChanged.
 */
public class MatchCutMainFragment extends BaseFragment<Presenter> implements Presenter.PresenterView,
        View.OnClickListener, PositionListener, Toggleable {

    /**
     * Host activity, set in onAttach. initView, onClick and most callbacks call it without a null
     * check, so they may only run while the fragment is attached to a host that implements
     * EditorView.
     */
    public EditorView editor;
    public ThumbNailLineGroup thumbnailLineGroup;
    public ThumbHorizontalScrollView timelineScrollView;
    /**
     * Draws the cut points on the thumbnail strip. Its selected index is -1 when nothing is
     * selected, and toggleMatchCutPoint uses that index to choose between adding a point and
     * removing one.
     */
    public MatchCutDataView matchCutDataView;
    public TextView addDelText;
    public LinearLayout timelineContainer;
    public TimelineView timelineView;
    /**
     * A new dialog is created for each alignment run in alignScenesWith; initDynamicScenes
     * dismisses it at its end once that run has produced at least one scene.
     */
    public SimpleDialog progressDialog;
    /**
     * Zoom captured by initScenes when refresh is true and written back to ScreenConfig on hide,
     * so the global zoom returns to the value it had when the screen was shown, whatever pinching
     * happened meanwhile.
     */
    public float savedZoom = 1f;
    /**
     * Becomes true when the first undo step of a session is recorded, which stops a second step
     * from being recorded for the same session. Cancel reads it to decide whether to call
     * showStep. Cleared on hide.
     */
    public boolean adjusted = false;
    /**
     * Set by onEditStart once the editor holds resultScenes. While it is true, initScenes(true)
     * keeps the existing originalScenes snapshot, and Cancel restores with setScenes instead of
     * refilling the list in place.
     */
    public boolean scenesChanged = false;
    /**
     * Marks that playback or scrolling was stopped just short of the end. The next progress report
     * within 500 ms of the end then rewinds the player and the timeline to 5 ms.
     */
    public boolean playbackAtEnd = false;
    /**
     * Progress handled by the last scroll event; onScrollChanged drops events whose progress
     * equals it.
     */
    public int lastProgress = 0;
    /**
     * Child panel currently shown in R.id.ll_menu_fragment, or null. While it is visible, playback
     * progress and scene switches go to it, and this fragment's timeline stays still.
     */
    public MatchCutMainAutoCutFragment autoCutFragment;
    public CenterlineView centerLine;
    public DataAudioView audioView;
    /**
     * Cached in initView; every show and hide transaction for the child panel goes through it.
     */
    public FragmentManager childFragmentManager;
    /**
     * Stays false until the runnable posted by initScenes has scrolled the timeline to the
     * playhead. While false, scroll changes do not call setCurrentTime and the end-of-timeline
     * clamp in onScrollChanged does not fire. Reset on hide.
     */
    public boolean seekAllowed = false;

    /**
     * Refreshed from editor.getDuration() each time setThumbWidth runs;
     * sceneCallback.getCurrentIndex returns it.
     */
    public int totalDuration = 0;
    /**
     * Playhead returned by editor.setPlayButtonState(false) when the auto cut panel opens;
     * scrollToPosition moves the player and the timeline back to it.
     */
    public int currentPosition = 0;
    /**
     * Snapshot used by Cancel. ArrayList.addAll stores references, so this list holds the same
     * Scene objects as the editor list and not copies of them.
     */
    public ArrayList<Scene> originalScenes = new ArrayList<>();
    /**
     * Output of initDynamicScenes, which assigns a fresh list on each run. The auto cut panel
     * reads it through getScenes, and onEditStart pushes it to the editor.
     */
    public ArrayList<Scene> resultScenes = new ArrayList<>();
    /**
     * Callback object handed to each auto cut panel created at the end of initDynamicScenes; it
     * lets the panel read resultScenes, apply them and return the timeline to the stored playhead.
     */
    public SceneTimelineCallback sceneCallback = new SceneTimelineCallback() {
        @Override
        public float getSceneDuration() {
            // Sums getDuration() of the first media object of each result scene and returns the
            // total without any unit conversion; an empty resultScenes gives 0.
            float duration = 0;
            for (int i = 0; i < resultScenes.size(); i++) {
                duration = duration + resultScenes.get(i).firstMediaObject().getDuration();
            }
            return duration;
        }

        @Override
        public int getCurrentIndex() {
            // Returns totalDuration, the duration recorded by the last setThumbWidth call, rather
            // than an index.
            return totalDuration;
        }

        @Override
        public void scrollToPosition(boolean refresh) {
            // The refresh argument is not read. The panel is removed first; 100 ms later the
            // player, the scroll view and the thumbnails are each moved to currentPosition.
            hideAutoCutFragment();
            timelineScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editor.setCurrentTime(currentPosition);
                    timelineScrollView.appScrollTo(timelineScrollView.getScrollX(currentPosition), false);
                    thumbnailLineGroup.onGetPosition(currentPosition, false);
                }
            }, 100L);
        }

        @Override
        public void onEditStart() {
            // Marks that the editor now holds resultScenes, so a later Cancel must restore
            // originalScenes through setScenes, and initScenes(true) must not overwrite the
            // snapshot.
            scenesChanged = true;
            // Records the undo step only once per session, guarded by the same flag that
            // toggleMatchCutPoint uses.
            if (!adjusted) {
                adjusted = true;
                editor.getTimeline().recordStep(getString(R.string.index_txt_adjustment), 18);
            }
            editor.setScenes(resultScenes);
            // The timeline is rebuilt 300 ms later with refresh false, so originalScenes and
            // savedZoom keep the values from when the screen was shown.
            timelineScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initScenes(false);
                }
            }, 300L);

        }

        @Override
        public ArrayList<Scene> getScenes() {
            return resultScenes;
        }
    };


    public static MatchCutMainFragment newInstance() {
        return new MatchCutMainFragment();
    }

    @Override
    public Presenter bindPresenter() {
        return new PresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated root in mRoot, which hideAutoCutFragment later searches for the panel
        // container.
        return mRoot = inflater.inflate(R.layout.fragment_edit_match, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host context; attaching to a host that does not implement EditorView throws
        // ClassCastException here.
        editor = (EditorView) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are wired straight away, but loading the scenes is left to startRefreshTask, which
        // runs it 200 ms later.
        super.onViewCreated(view, savedInstanceState);
        initView();
        startRefreshTask();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The fragment is shown and hidden rather than recreated. On show it registers for
        // position callbacks again, reports the screen event and reloads with refresh true, which
        // re-snapshots originalScenes while scenesChanged is false.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (editor != null) {
                editor.registerPositionListener(this);
            }
            AgentEvent.report("video_match");
            initScenes(true);
        } else {
            // On hide the session is reset: the button label returns to add, the selection is
            // cleared, playback pauses, the zoom saved on show is restored, every flag goes back
            // to false, and any auto cut panel is removed.
            updateAddDelText(false);
            matchCutDataView.setSelectIndex(-1);
            editor.onVideoPause();
            ScreenConfig.setZoomTime(savedZoom);
            adjusted = false;
            playbackAtEnd = false;
            seekAllowed = false;
            scenesChanged = false;
            hideAutoCutFragment();
        }
    }

    /**
     * One-time setup of the views and listeners. It calls editor.getTimeline() directly, so it
     * depends on onAttach having set editor.
     */
    public final void initView() {
        if (editor != null) {
            editor.registerPositionListener(this);
        }
        AgentEvent.report("video_match");
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.index_txt_matchcut);
        childFragmentManager = getChildFragmentManager();

        centerLine = (CenterlineView) findViewById(R.id.center_line);
        centerLine.setShowAddBtn(false);
        audioView = (DataAudioView) $(R.id.audio);
        audioView.setShowTopPaint(true);
        audioView.setRadius(DisplayUtil.dpToPx(2.0F));
        // The audio view and matchCutDataView are both given editor.getTimeline() as their param
        // handler, so they are driven by the same timeline object.
        audioView.setParamHandler(editor.getTimeline());

        // Confirm, Cancel, the two jump buttons, add/delete and auto align all route to onClick.
        $(R.id.ivSure).setOnClickListener(this);
        $(R.id.ivCancel).setOnClickListener(this);
        $(R.id.btn_fast_start).setOnClickListener(this);
        $(R.id.btn_fast_end).setOnClickListener(this);
        $(R.id.flAddDel).setOnClickListener(this);
        $(R.id.tv_auto).setOnClickListener(this);
        thumbnailLineGroup = (ThumbNailLineGroup) $(R.id.thumbnailCut);
        thumbnailLineGroup.setIsMatchCut(true);
        timelineScrollView = (ThumbHorizontalScrollView) $(R.id.hsv_timeline);
        timelineContainer = (LinearLayout) $(R.id.rl_timeline);
        timelineView = (TimelineView) $(R.id.timeline);
        addDelText = (TextView) $(R.id.tvAddDel);
        // The scroll listener turns timeline movement into seeks. Only onScrollChanged does any
        // work: the touch callbacks and computeScroll are empty, and isIntercept returns false.
        timelineScrollView.setScrollViewListener(new ScrollInterceptor() {

            @Override
            public void onActionDown() {
            }

            @Override
            public void onActionUp() {
            }

            @Override
            public void onScrollChanged(int dx, boolean isUser, boolean isFling) {
                if (thumbnailLineGroup != null) {
                    // Scroll events are ignored while thumbnailLineGroup reports a zoom in
                    // progress; onZoom calls appScrollTo itself to restore the position during the
                    // gesture.
                    if (!thumbnailLineGroup.isZoomIng()) {
                        // A drag by the user pauses playback and calls setDirty(false) before the
                        // new position is handled.
                        if (isUser) {
                            editor.setDirty(false);
                            editor.onVideoPause();
                        }
                        int progress = timelineScrollView.getProgress();
                        if (lastProgress != progress) {
                            int allDuration = editor.getDuration();
                            UiLogger.logLink("######################## onScrollChanged:" + editor.getSpeed() + ",progress:" + progress + "," + seekAllowed);
                            // The add/delete button is disabled once progress passes the
                            // millisecond value of editor.getSpeed(), the same bound used to clamp
                            // scroll targets elsewhere in this class. Example: getSpeed() of 12
                            // gives 12000, so progress 12010 disables the button and 11990 enables
                            // it.
                            if (progress > EditorUtils.secondsToMillis(editor.getSpeed())) {
                                $(R.id.flAddDel).setEnabled(false);
                            } else {
                                $(R.id.flAddDel).setEnabled(true);
                            }
                            // Taken once progress reaches allDuration - 50 while seeking is
                            // allowed. Example: for allDuration 10000, progress 9960 schedules a
                            // UI-thread task 10 ms later that scrolls to 9950, moves the player
                            // and the track to 9900, pauses playback and sets playbackAtEnd.
                            if ((progress >= allDuration - 20 || progress >= allDuration - 50) && seekAllowed) {
                                // Near the end: stop slightly before it instead of following the scroll
                                TaskRunner.delay(10L).continueWith(task -> {
                                    timelineScrollView.setProgress(allDuration - 50);
                                    editor.setCurrentTime(allDuration - 100);
                                    editor.setTrackEnabled(allDuration - 100, false);
                                    playbackAtEnd = true;
                                    editor.onVideoPause();
                                    return null;
                                }, TaskRunner.UI_THREAD_EXECUTOR);
                            } else {
                                // lastProgress is updated only on this branch; events near the end
                                // leave it unchanged.
                                lastProgress = progress;
                                // The player is seeked only when it is idle and seeking is
                                // allowed. While it is playing, while isReady() returns true, or
                                // before initScenes has finished, only setLooping(false) is
                                // called.
                                if (editor.getVideoView().isPlaying() || editor.isReady() || !seekAllowed) {
                                    editor.setLooping(false);
                                } else {
                                    editor.setCurrentTime(progress);
                                    thumbnailLineGroup.onGetPosition(progress, false);
                                }
                                // While playing, the track position is also moved to the scrolled
                                // progress.
                                if (editor.isPlaying()) {
                                    editor.setTrackEnabled(progress, false);
                                }
                                editor.setMuted(false);
                                // checkSelectIndex gets the scroll x and the current scene index;
                                // a true result shows the "- delete" label, false the "+ add"
                                // label.
                                updateAddDelText(matchCutDataView.checkSelectIndex(timelineScrollView.getScrollX(), editor.getCurrentSceneIndex()));
                            }
                        }
                    }
                }
            }

            @Override
            public void computeScroll(int scrollX) {

            }

            @Override
            public boolean isIntercept() {
                return false;
            }
        });
        ((EditZoomRelativeLayout) $(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            // Zoom level and position captured in onDown. Each onZoom call scales from startZoom,
            // so the pinch factor is applied to the zoom at gesture start rather than compounding
            // step by step.
            public int startPosition = 0;
            public float startZoom = 1f;

            @Override
            public void onDown() {
                UiLogger.logDebug(TAG, "zoomLayout onDown");
                thumbnailLineGroup.zoomStart();
                editor.onVideoPause();
                startZoom = ScreenConfig.zoomTime;
                // The value returned by setPlayButtonState(false) is kept as the position that
                // onZoom scrolls back to after each change.
                startPosition = editor.setPlayButtonState(false);
            }

            @Override
            public void onOtherAction(MotionEvent event) {
                thumbnailLineGroup.cancelLongPress();
            }

            @Override
            public void onUp() {
                UiLogger.logDebug(TAG, "zoomLayout onUp");
                // A pinch ends through sortEnd and a stray multi-touch event cancels any pending
                // long press, so neither turns into a thumbnail drag.
                thumbnailLineGroup.sortEnd();
            }

            @Override
            public void onZoom(double zoom) {
                // The factor is applied to the starting zoom, then clamped to [0.2,
                // ScreenConfig.maxZoomTime]. Example: startZoom 1.0 and a factor of 0.1 give 0.1,
                // which is stored as 0.2.
                float zoomFloat = (float) (startZoom * zoom);
                UiLogger.logDebug(TAG, "zoomLayout zoomTime " + zoomFloat);
                ScreenConfig.setZoomTime(Math.max(0.2f, Math.min(ScreenConfig.maxZoomTime, zoomFloat)));
                thumbnailLineGroup.zoomChange();
                // The views are resized for the new zoom, then scrolled back to the start position
                // clamped to [0, getSpeed() in ms]; both views are redrawn after the timeline is
                // marked dirty.
                setThumbWidth(EditorUtils.secondsToMillis(editor.getSpeed()));
                int target = Math.max(0, Math.min(startPosition, EditorUtils.secondsToMillis(editor.getSpeed())));
                timelineScrollView.appScrollTo(timelineScrollView.getScrollX(target), false);
                editor.getTimeline().setDirty(true);
                thumbnailLineGroup.invalidate();
                matchCutDataView.invalidate();
            }
        });
        // Configured like the audio view, with the same radius and timeline, and given the scroll
        // view; refreshTimeline runs last, once every view is set up.
        matchCutDataView = (MatchCutDataView) $(R.id.matchdataline);
        matchCutDataView.setIsMainView(false);
        matchCutDataView.setRadius(DisplayUtil.dpToPx(2.0F));
        matchCutDataView.setParamHandler(editor.getTimeline());
        matchCutDataView.setThumbHorizontalScrollView(timelineScrollView);
        editor.getTimeline().refreshTimeline();
    }

    public final void startRefreshTask() {
        // Runs on the UI thread 200 ms after view creation. It is skipped if the fragment was
        // hidden meanwhile, because showing it again calls initScenes(true) from onHiddenChanged.
        TaskRunner.delay(200L).continueWith(task -> {
            if (isHidden()) {
                return null;
            }
            initScenes(true);
            return null;
        }, TaskRunner.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_fast_start) {
            editor.onVideoPause();
            // Jumps to 50 ms before the start of the current scene. The scroll target is clamped
            // to [0, getSpeed() in ms], but setTrackState gets the unclamped value. Example: a
            // range starting at 0 gives -50, which scrolls to 0 while -50 goes to setTrackState.
            int start = editor.getCurrentSceneRange()[0] - 50;
            timelineScrollView.appScrollTo(timelineScrollView.getScrollX(Math.max(0, Math.min(start, EditorUtils.secondsToMillis(editor.getSpeed())))), false);
            editor.setTrackState(start, false);
        } else if (id == R.id.btn_fast_end) {
            editor.onVideoPause();
            int[] end = editor.getCurrentSceneRange();
            // Jumps 50 ms past the end of the current scene, except on the last scene, where it
            // stops at the end itself. Example: range [2000, 5000] gives 5050, or 5000 when this
            // is the last scene.
            int value = end[1] + 50;
            if (editor.getCurrentSceneIndex() == editor.getSceneCount() - 1) {
                value = end[1];
            }
            timelineScrollView.appScrollTo(timelineScrollView.getScrollX(Math.max(0, Math.min(value, EditorUtils.secondsToMillis(editor.getSpeed())))), false);
            editor.setTrackState(value, false);
        } else if (id == R.id.flAddDel) {
            toggleMatchCutPoint();
        } else if (id == R.id.ivSure) {
            editor.setVolume(5);
            // Confirm keeps the scene list as it now stands in the editor and closes the screen
            // through applyMatchCut.
            applyMatchCut();
        } else if (id == R.id.ivCancel) {
            // Cancel shows the recorded undo step if there is one, then restores the scenes. After
            // onEditStart the whole list is replaced with setScenes; otherwise the editor list was
            // only edited in place, so it is cleared and refilled from originalScenes.
            if (adjusted) {
                editor.getTimeline().showStep(getString(R.string.index_txt_adjustment), 18, true);
            }
            if (scenesChanged) {
                editor.setScenes(originalScenes);
            } else {
                editor.getSceneList().clear();
                editor.getSceneList().addAll(originalScenes);
            }
            editor.setVolume(4);
            // Hides the screen, and the reload that follows casts the host to EditActivity, so
            // Cancel needs a host of that type.
            editor.setVisibleState(false, false);
            ((EditActivity) editor).reloadVideo(true);
        } else if (id == R.id.tv_auto) {
            AgentEvent.report("video_match_align");
            // The second event is reported only when the editor has scenes; alignment starts in
            // either case.
            if (editor.getSceneCount() > 0) {
                AgentEvent.report("autobeat_align");
            }
            autoAlign();
        }
    }

    /**
     * Reports "video_match_add" once if any scene's first media object has at least one cut point,
     * then closes the screen. A media object without a tag is checked through a new VideoOb built
     * from it, which is not stored back.
     */
    public final void applyMatchCut() {
        for (int i = 0; i < editor.getSceneList().size(); i++) {
            MediaObject mediaObject = editor.getSceneList().get(i).firstMediaObject();
            VideoOb videoOb = mediaObject.getTag() != null ? (VideoOb) mediaObject.getTag() : new VideoOb(mediaObject);
            ArrayList<Integer> points = videoOb.getMatchCutPoints();
            if (points != null && points.size() > 0) {
                AgentEvent.report("video_match_add");
                break;
            }
        }
        editor.setVisibleState(false, false);
    }

    public final void toggleMatchCutPoint() {
        // The first edit of a session records one undo step before anything changes.
        if (!adjusted) {
            adjusted = true;
            editor.getTimeline().recordStep(getString(R.string.index_txt_adjustment), 18);
        }
        Scene newScene = editor.getCurrentScene();
        MediaObject mediaObject = newScene.firstMediaObject();
        VideoOb videoOb = mediaObject.getTag() != null ? (VideoOb) mediaObject.getTag() : new VideoOb(mediaObject);
        // Works on a copy of the stored points; the stored list is replaced only through
        // setMatchCutPoints further down.
        ArrayList<Integer> matchCutePoints = new ArrayList<>();
        matchCutePoints.addAll(videoOb.getMatchCutPoints());
        // Adds a point when nothing is selected (-1), when the list is empty, or when the selected
        // index is past the end of the list; only a valid selection removes a point.
        if (matchCutDataView.getSelectIndex() == -1 || !(matchCutePoints.size() > 0) || !(matchCutePoints.size() > matchCutDataView.getSelectIndex())) {
            // The scroll progress is on the global timeline, so the durations of the earlier
            // scenes are subtracted, the result is scaled by the media speed and trimStart is
            // added to give a source time. Example: earlier scenes 4000 ms, progress 5000, speed 2
            // and trimStart 1 s give 1000 + 1000 * 2 = 3000.
            int beforeTime = 0;
            for (int i = 0; i < editor.getCurrentSceneIndex(); i++) {
                Scene scene = editor.getSceneList().get(i);
                beforeTime += EditorUtils.secondsToMillis(scene.firstMediaObject().getDuration());
            }
            matchCutePoints.add(EditorUtils.secondsToMillis(mediaObject.getTrimStart()) + (int) ((timelineScrollView.getProgress() - beforeTime) * mediaObject.getSpeed()));
        } else {
            matchCutePoints.remove(SafeParser.toInt(matchCutDataView.getSelectIndex()));
        }
        // Points are kept in ascending order; initDynamicScenes walks them in list order and
        // checks the point after each one.
        Collections.sort(matchCutePoints);
        // Confirm is disabled only when this scene is left without points and the editor has
        // scenes; unlike initScenes, the points of other scenes are not checked here.
        if (matchCutePoints.size() <= 0 && editor.getSceneCount() > 0) {
            $(R.id.ivSure).setEnabled(false);
        } else {
            $(R.id.ivSure).setEnabled(true);
        }
        videoOb.setMatchCutPoints(matchCutePoints);
        mediaObject.setTag(videoOb);
        // The scene is written back at the current index, and the label is refreshed for the new
        // selection state.
        editor.getSceneList().set(editor.getCurrentSceneIndex(), newScene);
        updateAddDelText(matchCutDataView.checkSelectIndex(timelineScrollView.getScrollX(), editor.getCurrentSceneIndex()));
    }

    public final void autoAlign() {
        // Gathers absolute sound cut points: each point of a music track, effect sound or
        // recording is offset by that item's start. The lists are appended in that order, without
        // sorting or removing duplicates. Example: an item starting at 1000 with points 500 and
        // 1500 adds 1500 and 2500.
        ArrayList<Integer> cutPoints = new ArrayList<>();
        ArrayList<SoundInfo> soundInfoList = editor.getTimeline().getMusicTrackList();
        ArrayList<SoundInfo> soundInfoSubList = editor.getTimeline().getEffectSoundList();
        ArrayList<SoundInfo> soundInfoExList = editor.getTimeline().getRecordingsList();
        for (SoundInfo soundInfo : soundInfoList) {
            if (soundInfo.getMatchCutPoints() != null && soundInfo.getMatchCutPoints().size() > 0) {
                for (Integer integer : soundInfo.getMatchCutPoints()) {
                    cutPoints.add(soundInfo.getStart() + integer);
                }
            }
        }
        for (SoundInfo soundInfo : soundInfoSubList) {
            if (soundInfo.getMatchCutPoints() != null && soundInfo.getMatchCutPoints().size() > 0) {
                for (Integer integer : soundInfo.getMatchCutPoints()) {
                    cutPoints.add(soundInfo.getStart() + integer);
                }
            }
        }
        for (SoundInfo soundInfo : soundInfoExList) {
            if (soundInfo.getMatchCutPoints() != null && soundInfo.getMatchCutPoints().size() > 0) {
                for (Integer integer : soundInfo.getMatchCutPoints()) {
                    cutPoints.add(soundInfo.getStart() + integer);
                }
            }
        }
        // With at least one point, alignment is posted to the UI queue; with none, a tip is shown
        // and nothing changes.
        if (cutPoints.size() > 0) {
            addDelText.post(new Runnable() {
                @Override
                public void run() {
                    alignScenesWith(cutPoints);
                }
            });
        } else {
            ToastUtil.showText(getResources().getString(R.string.matchcut_txt_tips2));
        }
    }

    public void updateAddDelText(boolean selected) {
        // True shows the delete label, false the add label; each has a sign prefix.
        if (selected) {
            addDelText.setText("- " + getResources().getString(R.string.index_btn_delete));
        } else {
            addDelText.setText("+ " + getResources().getString(R.string.index_btn_add));
        }
    }

    public final void alignScenesWith(ArrayList<Integer> cutPoints) {
        // Builds a flat list of the video cut points inside each scene's trimmed range, in scene
        // order, and maps each point to its scene index under the key "i" + point. Points outside
        // [trimStart, trimEnd] in ms are skipped. When two scenes share a point value they share
        // one key, and the later scene index wins.
        Map<String, Integer> indexList = new LinkedHashMap<>();
        List<Integer> matchCutPointsList = new ArrayList<>();
        List<Scene> sceneList = editor.getSceneList();
        int index = 0;
        boolean noCut = true;
        for (Scene item : sceneList) {
            MediaObject editMediaObject = item.firstMediaObject();
            VideoOb videoOb = editMediaObject.getTag() != null ? (VideoOb) editMediaObject.getTag() : new VideoOb(editMediaObject);
            ArrayList<Integer> matchCutPoints = videoOb.getMatchCutPoints();
            if (matchCutPoints != null && matchCutPoints.size() > 0) {
                for (Integer cut : matchCutPoints) {
                    if (cut >= EditorUtils.secondsToMillis(editMediaObject.getTrimStart()) && cut <= EditorUtils.secondsToMillis(editMediaObject.getTrimEnd())) {
                        matchCutPointsList.add(cut);
                        indexList.put("i" + cut, index);
                        noCut = false;
                    }
                }
            }
            index++;
        }
        // Alignment needs either a usable video cut point or at least two scenes; a single scene
        // without points only gets a tip.
        if (sceneList.size() <= 1 && noCut) {
            ToastUtil.showText(getResources().getString(R.string.matchcut_txt_tips4));
        } else {
            // A progress dialog that cannot be dismissed by touching outside it is shown, and the
            // computation starts 1 s later on the UI thread.
            progressDialog = new SimpleDialog(getSafeActivity(), true, null);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setMessage(getResources().getString(R.string.matchcut_txt_align1));
            // noCut is reassigned inside the loop above, so a final copy is made for the Runnable
            // to capture.
            boolean finalNoCut = noCut;
            addDelText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDynamicScenes(finalNoCut, sceneList, indexList, matchCutPointsList, cutPoints);
                }
            }, 1000L);
        }
    }

    public final void showAutoCutFragment(MatchCutMainAutoCutFragment fragment) {
        // Shows the given panel in R.id.ll_menu_fragment in place of the current one. Null, or the
        // panel already shown, does nothing. The old panel is hidden in the same transaction and
        // removed in a second one, and any exception thrown here is caught and ignored.
        try {
            if (fragment == null || fragment == autoCutFragment) {
                return;
            }
            FragmentTransaction ft = childFragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.editor_preview_slide_in, R.anim.editor_preview_slide_out);
            if (autoCutFragment != null) {
                ft.hide(autoCutFragment);
            }
            if (!fragment.isAdded()) {
                // A panel not yet added is added and shown; one already added is only shown.
                // commitAllowingStateLoss lets the commit go ahead even after the activity state
                // has been saved.
                ft.add(R.id.ll_menu_fragment, fragment).show(fragment).commitAllowingStateLoss();
            } else {
                ft.show(fragment).commitAllowingStateLoss();
            }
            if (autoCutFragment != null) {
                childFragmentManager.beginTransaction().remove(autoCutFragment).commitAllowingStateLoss();
            }
            autoCutFragment = fragment;
        } catch (Exception e) {
        }
    }

    public void hideAutoCutFragment() {
        // With no panel nothing happens, which lets onHiddenChanged and scrollToPosition call this
        // without checking first.
        if (autoCutFragment == null) {
            return;
        }
        // The container stops taking clicks; the panel is hidden, then removed in a separate
        // transaction, and the field cleared.
        mRoot.findViewById(R.id.ll_menu_fragment).setClickable(false);
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.editor_preview_slide_in, R.anim.editor_preview_slide_out);
        if (autoCutFragment != null) {
            ft.hide(autoCutFragment).commitAllowingStateLoss();
            childFragmentManager.beginTransaction().remove(autoCutFragment).commitAllowingStateLoss();
        }
        autoCutFragment = null;
    }


    /**
     * Trims and re-times copies of the scenes so that their cut points meet the audio cut points.
     * Each cut keeps a 0.2s split.
     */
    public final void initDynamicScenes(boolean noCut, List<Scene> finalSceneList, Map<String, Integer> finalList, List<Integer> finalMatch, ArrayList<Integer> cutPoints) {
        // Assigns a new list, so the list object handed out before through getScenes is no longer
        // the one edited. noCut picks between two approaches: retiming whole scenes so that each
        // one ends on a sound point, or splitting scenes at their own video cut points.
        resultScenes = new ArrayList<>();
        if (noCut) {
            int totalDuration = 0;
            int index = -1;
            // Without video cut points, each scene except the last is matched to the sound point
            // with the same index by comparing its end on the rebuilt timeline, the running total
            // plus its own length, with that point.
            for (Scene item : finalSceneList) {
                index++;
                // The last scene is added unchanged and ends the loop, so n scenes use at most the
                // first n - 1 sound points.
                if (index == finalSceneList.size() - 1) {
                    resultScenes.add(item);
                    break;
                }
                MediaObject mediaObject = item.firstMediaObject();
                // The copy is edited, while item keeps the source values that the comparisons
                // read.
                Scene scene = item.copy();
                MediaObject editMediaObject = scene.firstMediaObject();
                if (index < cutPoints.size()) {
                    UiLogger.logLink("#################### time:" + (EditorUtils.secondsToMillis(mediaObject.getDuration()) + totalDuration) + ", cut:" + cutPoints.get(index));
                    // More than 200 ms too long: the copy is trimmed to end at the point. Example:
                    // totalDuration 2000, a 3000 ms scene and point 4000 give an end of 5000, 1000
                    // too late, so the range becomes trimStart to trimStart + 2 s.
                    if (EditorUtils.secondsToMillis(mediaObject.getDuration()) + totalDuration > cutPoints.get(index) && EditorUtils.secondsToMillis(mediaObject.getDuration()) + totalDuration - cutPoints.get(index) > EditorUtils.secondsToMillis(0.2f)) {
                        editMediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + EditorUtils.millisToSeconds(cutPoints.get(index) - totalDuration));
                    } else if (EditorUtils.secondsToMillis(mediaObject.getDuration()) + totalDuration < cutPoints.get(index) && cutPoints.get(index) - (EditorUtils.secondsToMillis(mediaObject.getDuration()) + totalDuration) > EditorUtils.secondsToMillis(0.2f)) {
                        // More than 200 ms too short: the copy's speed becomes source length over
                        // the time left to the point. Example: 2000 ms of source, totalDuration
                        // 1000 and point 5000 give 2000 / 4000 = 0.5. Within 200 ms either way the
                        // scene is kept as it is.
                        editMediaObject.setSpeed(EditorUtils.secondsToMillis(mediaObject.getTrimEnd() - mediaObject.getTrimStart()) * 1f / ((cutPoints.get(index) - totalDuration) * 1f));
                    }
                    resultScenes.add(scene);
                } else {
                    // Scenes beyond the number of sound points are kept unchanged.
                    resultScenes.add(item);
                }
                // The running total uses the copy's duration after editing, so each later scene is
                // measured from where the previous one now ends.
                totalDuration = totalDuration + EditorUtils.secondsToMillis(editMediaObject.getDuration());
            }
        } else {
            int index = -1;
            // Timeline position reached so far, in ms. It grows by source scene durations (not
            // edited durations) unless a branch sets or adjusts it.
            int beginTime = 0;
            // -1 before the first usable video point, then incremented once per in-range point
            // across all scenes. It indexes both cutPoints and finalMatch, pairing the k-th video
            // point with the k-th sound point; finalMatch.get(nowCutIndex) is the current po,
            // because both lists use the same range filter.
            int nowCutIndex = -1;
            // Rest of the current source scene after its latest cut; most branches set it, and it
            // is appended once after all of the scene's points are handled.
            Scene firstScene = null;
            // Set when a run of closely spaced sound points begins in the same-scene branch, and
            // cleared once a pair more than 200 ms apart is seen.
            boolean first = false;

            for (Scene item : finalSceneList) {
                index++;
                MediaObject media = item.firstMediaObject();
                // media keeps the source values; scene is the copy used when the whole scene is
                // kept, and each point below makes its own copy, cutScene.
                Scene scene = item.copy();
                MediaObject mediaObject = scene.firstMediaObject();
                VideoOb videoOb = mediaObject.getTag() != null ? (VideoOb) mediaObject.getTag() : new VideoOb(mediaObject);
                ArrayList<Integer> matchCutPoints = videoOb.getMatchCutPoints();
                // Whether the source scene's duration counts towards beginTime
                boolean addDuration = true;
                // Scenes with cut points are split. A scene without them is either split at the
                // first sound point, but only as the very first result, or copied unchanged.
                if (matchCutPoints != null && matchCutPoints.size() > 0) {
                    try {
                        boolean cutFound = false;
                        int pointIndex = -1;
                        for (Integer po : matchCutPoints) {
                            pointIndex++;
                            // Points outside the trimmed source range in ms are skipped without
                            // using up a sound point, the same filter that built finalMatch.
                            if (po < EditorUtils.secondsToMillis(media.getTrimStart())) {
                                continue;
                            }
                            if (po > EditorUtils.secondsToMillis(media.getTrimEnd())) {
                                continue;
                            }
                            Scene cutScene = item.copy();
                            MediaObject cutMedia = cutScene.firstMediaObject();
                            UiLogger.logLink("############################################# Scene Cut:" + po + " ,sceneIndex:" + index);
                            nowCutIndex++;
                            // Video points beyond the number of sound points cut nothing; the
                            // first of them leaves the whole copy as the tail, unless a tail is
                            // already set.
                            if (nowCutIndex >= cutPoints.size()) {
                                if (firstScene == null) {
                                    firstScene = cutScene;
                                }
                                cutFound = true;
                                continue;
                            }
                            int cutPoint = cutPoints.get(nowCutIndex);
                            // For every pair after the first, the gap between this sound point and
                            // the previous one is compared with the gap in the video. cutIndex is
                            // the previous pair, point the previous video point, and the scene
                            // indexes stored in finalList decide which branch applies.
                            if (nowCutIndex > 0) {
                                int cutIndex = nowCutIndex - 1;
                                int point = finalMatch.get(cutIndex);
                                int cutIndexNow = finalMatch.get(nowCutIndex);
                                if (finalList.get("i" + point) != finalList.get("i" + cutIndexNow)) {
                                    // The two cut points lie in different scenes
                                    int difference = cutPoint - cutPoints.get(cutIndex);
                                    // mediaObjectLastDif is the length of the last result in ms.
                                    // medDiff is the source time from trimStart to 200 ms before
                                    // po plus that length. Example: po 3000, trimStart 1 s and a
                                    // last result of 1500 give 3000 - 1000 - 200 + 1500 = 3300.
                                    int mediaObjectLastDif = EditorUtils.secondsToMillis(resultScenes.get(resultScenes.size() - 1).getDuration());
                                    int medDiff = po - EditorUtils.secondsToMillis(media.getTrimStart()) - EditorUtils.secondsToMillis(0.2f) + mediaObjectLastDif;
                                    // Video gap longer than the sound gap by at least 200 ms:
                                    // something is shortened. If the last result alone is longer
                                    // than the sound gap, its end is cut to trimStart + speed *
                                    // gap; otherwise it stays and this scene adds only the surplus
                                    // from its trimStart. Example: gap 2000, last 1500 gives 500
                                    // ms.
                                    if (medDiff > difference && medDiff - difference >= EditorUtils.secondsToMillis(0.2f)) {
                                        if (mediaObjectLastDif > difference) {
                                            MediaObject mediaObjectLast = resultScenes.get(resultScenes.size() - 1).firstMediaObject();
                                            UiLogger.logLink("###################### sceneIndex" + (index + 1) + ",po:" + po + ",point:" + cutPoint + ",beginTime:" + beginTime + ", startTime:" + EditorUtils.secondsToMillis(mediaObjectLast.getTrimStart()));
                                            // When the previous sound point is 0, the last result
                                            // starts at the previous video point; otherwise it is
                                            // rebuilt from a fresh copy of the previous source
                                            // scene with the shortened range, replacing the last
                                            // entry.
                                            if (cutPoints.get(cutIndex) == 0) {
                                                mediaObjectLast.setTimeRange(EditorUtils.millisToSeconds(point), mediaObjectLast.getTrimStart() + mediaObjectLast.getSpeed() * EditorUtils.millisToSeconds(difference));
                                            } else {
                                                float start = mediaObjectLast.getTrimStart();
                                                float end = mediaObjectLast.getTrimStart() + mediaObjectLast.getSpeed() * EditorUtils.millisToSeconds(difference);
                                                Scene sceneL = finalSceneList.get(index - 1).copy();
                                                sceneL.firstMediaObject().setTimeRange(start, end);
                                                resultScenes.remove(resultScenes.size() - 1);
                                                resultScenes.add(sceneL);
                                            }
                                        } else {
                                            int surplus = difference - mediaObjectLastDif;
                                            cutMedia.setTimeRange(media.getTrimStart(), EditorUtils.millisToSeconds(EditorUtils.secondsToMillis(media.getTrimStart()) + surplus));
                                            resultScenes.add(cutScene);
                                        }
                                        // The tail starts 200 ms of source time, scaled by its
                                        // speed, before po and runs to trimEnd. Example: speed 1
                                        // and po 3000 give a start of 2.8 s.
                                        firstScene = item.copy();
                                        MediaObject nextMedia = firstScene.firstMediaObject();
                                        nextMedia.setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(nextMedia.getSpeed() * 0.2f)), media.getTrimEnd());
                                    } else if (medDiff < difference && difference - medDiff >= EditorUtils.secondsToMillis(0.2f)) {
                                        int surplus = difference - medDiff;
                                        // If this scene has more than 200 ms of source before po,
                                        // that part, trimStart to 200 ms before po, is slowed to
                                        // fill restDuration, the sound gap minus the last result's
                                        // length. Its speed becomes its duration in ms over
                                        // restDuration, for example 1800 / 2000 = 0.9.
                                        if (po - EditorUtils.secondsToMillis(0.2f) > EditorUtils.secondsToMillis(cutMedia.getTrimStart())) {
                                            int beginTimeLast = 0;
                                            for (Scene result : resultScenes) {
                                                beginTimeLast += EditorUtils.secondsToMillis(result.getDuration());
                                            }
                                            int timed = EditorUtils.secondsToMillis(0.2f);
                                            int restDuration = difference - mediaObjectLastDif;
                                            if (po - timed + surplus != restDuration) {
                                                cutMedia.setTimeRange(media.getTrimStart(), EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)));
                                                cutMedia.setSpeed(EditorUtils.secondsToMillis(cutMedia.getDuration()) * 1f / restDuration);
                                                resultScenes.add(cutScene);
                                            } else {
                                                // This alternative trims the copy to the time left
                                                // to the sound point, measured from the summed
                                                // result durations, and does not change speed when
                                                // that time is shorter than po - 200 ms.
                                                int difT = cutPoint - beginTimeLast;
                                                if (difT < po - EditorUtils.secondsToMillis(0.2f)) {
                                                    cutMedia.setTimeRange(media.getTrimStart(), media.getTrimStart() + EditorUtils.millisToSeconds(difT - EditorUtils.secondsToMillis(0.2f)));
                                                    resultScenes.add(cutScene);
                                                } else {
                                                    cutMedia.setTimeRange(media.getTrimStart(), EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)));
                                                    cutMedia.setSpeed(EditorUtils.secondsToMillis(cutMedia.getDuration()) * 1f / restDuration);
                                                    resultScenes.add(cutScene);
                                                }
                                            }
                                            firstScene = item.copy();
                                            firstScene.firstMediaObject().setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)), media.getTrimEnd());
                                        } else {
                                            // Speed up the previous scene to fill the gap
                                            MediaObject mediaObjectLa = resultScenes.get(resultScenes.size() - 1).firstMediaObject();
                                            // speed1 is the last result's source length minus 200
                                            // ms over the sound gap, and its current speed is kept
                                            // when its length already equals medDiff. Example:
                                            // 2200 ms of source and a gap of 4000 give 2000 / 4000
                                            // = 0.5.
                                            float speed1 = (EditorUtils.secondsToMillis(mediaObjectLa.getTrimEnd() - mediaObjectLa.getTrimStart()) - EditorUtils.secondsToMillis(0.2f)) * 1f / (difference * 1f);
                                            if (mediaObjectLastDif == medDiff) {
                                                speed1 = mediaObjectLa.getSpeed();
                                            }
                                            float mediaObjectLaStart, mediaObjectLaEnd;
                                            // Its start moves to the previous video point, or
                                            // speed1 * 0.2 s before it when the previous sound
                                            // point is not 0; its end is pulled in by speed1 * 0.2
                                            // s unless its source length equals medDiff.
                                            if (cutPoints.get(cutIndex) == 0) {
                                                mediaObjectLaStart = EditorUtils.millisToSeconds(point);
                                                if (EditorUtils.secondsToMillis(mediaObjectLa.getTrimEnd() - mediaObjectLa.getTrimStart()) == medDiff) {
                                                    mediaObjectLaEnd = mediaObjectLa.getTrimEnd();
                                                } else {
                                                    mediaObjectLaEnd = mediaObjectLa.getTrimEnd() - (speed1 * 0.2f);
                                                }
                                            } else {
                                                mediaObjectLaStart = EditorUtils.millisToSeconds(point) - (speed1 * 0.2f);
                                                if (EditorUtils.secondsToMillis(mediaObjectLa.getTrimEnd() - mediaObjectLa.getTrimStart()) == medDiff) {
                                                    mediaObjectLaEnd = mediaObjectLa.getTrimEnd();
                                                } else {
                                                    mediaObjectLaEnd = mediaObjectLa.getTrimEnd() - (speed1 * 0.2f);
                                                }
                                            }
                                            mediaObjectLa.setTimeRange(mediaObjectLaStart, mediaObjectLaEnd);
                                            mediaObjectLa.setSpeed(speed1);
                                            int next = pointIndex + 1;
                                            // cutScene is added only when the next point in this
                                            // scene's list is outside the trimmed range, that is,
                                            // when this is the scene's last usable point. On the
                                            // last source scene, remain is the sound point minus
                                            // the summed results; if at least that much source
                                            // precedes po, the copy starts remain ms before po at
                                            // speed 1. Example: results 8000, point 9000, po 5000
                                            // give 4.0 s.
                                            if (!(next < matchCutPoints.size() && matchCutPoints.get(next) >= EditorUtils.secondsToMillis(cutMedia.getTrimStart()) && matchCutPoints.get(next) <= EditorUtils.secondsToMillis(cutMedia.getTrimEnd()))) {
                                                if (index == finalSceneList.size() - 1) {
                                                    int beginTimeLast = 0;
                                                    for (Scene result : resultScenes) {
                                                        beginTimeLast += EditorUtils.secondsToMillis(result.getDuration());
                                                    }
                                                    int remain = cutPoint - beginTimeLast;
                                                    if (po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) >= remain) {
                                                        cutMedia.setSpeed(1f);
                                                        cutMedia.setTimeRange(EditorUtils.millisToSeconds(po) - EditorUtils.millisToSeconds(remain), cutMedia.getTrimEnd());
                                                        resultScenes.add(cutScene);
                                                    } else {
                                                        resultScenes.add(cutScene);
                                                    }
                                                } else {
                                                    resultScenes.add(cutScene);
                                                }
                                            }
                                        }
                                    } else {
                                        int next = pointIndex + 1;
                                        // Gaps within 200 ms of each other: nothing is retimed,
                                        // and cutScene is added only if no usable point follows in
                                        // this scene.
                                        if (!(next < matchCutPoints.size() && matchCutPoints.get(next) >= EditorUtils.secondsToMillis(cutMedia.getTrimStart()) && matchCutPoints.get(next) <= EditorUtils.secondsToMillis(cutMedia.getTrimEnd()))) {
                                            resultScenes.add(cutScene);
                                        }
                                    }
                                } else {
                                    // Both cut points lie in the same scene
                                    int difMatchCutTime = cutPoint - cutPoints.get(cutIndex);
                                    // Source time between the two video points. Example: points
                                    // 2000 and 3500 give 1500.
                                    int difSceneCutTime = finalMatch.get(nowCutIndex) - finalMatch.get(cutIndex);
                                    UiLogger.logLink("############## difSceneCutTime:" + difSceneCutTime + " ,difMatchCutTime:" + difMatchCutTime);
                                    if (difSceneCutTime > difMatchCutTime && (difSceneCutTime - difMatchCutTime >= EditorUtils.secondsToMillis(0.2f) || difSceneCutTime - difMatchCutTime < EditorUtils.secondsToMillis(0.2f))) {
                                        // Video gap longer: the piece runs from 200 ms before the
                                        // previous video point for the length of the sound gap, at
                                        // speed 1. Example: previous point 2000 and a sound gap of
                                        // 1500 give 1800 to 3300. Near the source start the window
                                        // is pinned to 0 and loses the same 200 ms.
                                        int startTime = finalMatch.get(cutIndex) - EditorUtils.secondsToMillis(0.2f);
                                        int endTime = startTime + difMatchCutTime;
                                        if (startTime <= 0) {
                                            endTime = difMatchCutTime + 0 - EditorUtils.secondsToMillis(0.2f);
                                            startTime = 0;
                                        }
                                        // When the previous sound point is 0 or the previous video
                                        // point is under 50 ms, the piece starts exactly at that
                                        // point; at a speed other than 1 its end is 200 ms, scaled
                                        // by the gap ratio, before po.
                                        if (cutPoints.get(cutIndex) == 0 || finalMatch.get(cutIndex) < 50) {
                                            startTime = finalMatch.get(cutIndex);
                                            if (cutMedia.getSpeed() != 1.0) {
                                                endTime = po - EditorUtils.secondsToMillis(difSceneCutTime * 1f / (difMatchCutTime * 1f) * 0.2f);
                                            } else {
                                                endTime = difMatchCutTime + startTime - EditorUtils.secondsToMillis(0.2f);
                                            }
                                        }
                                        cutMedia.setSpeed(1f);
                                        int beginTimeLast = 0;
                                        for (Scene result : resultScenes) {
                                            beginTimeLast += EditorUtils.secondsToMillis(result.getDuration());
                                        }
                                        float speed;
                                        // Sound points under 200 ms apart, with the piece ending
                                        // before the previous video point: the piece becomes the
                                        // sound gap length, ending at that point. Its speed is gap
                                        // / 200 ms the first time, then the gap over the span from
                                        // the sound point two back, or over the pair itself.
                                        // Example: gap 100 gives 0.5.
                                        if (endTime < finalMatch.get(cutIndex) && cutPoints.get(nowCutIndex) - cutPoints.get(cutIndex) < EditorUtils.secondsToMillis(0.2f)) {
                                            startTime = finalMatch.get(cutIndex) - (cutPoints.get(nowCutIndex) - cutPoints.get(cutIndex));
                                            endTime = finalMatch.get(cutIndex);
                                            int gap = endTime - startTime;
                                            if (gap < EditorUtils.secondsToMillis(0.2f) && beginTimeLast + gap < cutPoints.get(cutIndex)) {
                                                if (!first) {
                                                    first = true;
                                                    speed = gap * 1f / (EditorUtils.secondsToMillis(0.2f) * 1f);
                                                } else if (nowCutIndex - 2 >= 0) {
                                                    speed = gap * 1f / ((cutPoints.get(cutIndex) - cutPoints.get(nowCutIndex - 2)) * 1f);
                                                } else {
                                                    speed = gap * 1f / ((cutPoints.get(nowCutIndex) - cutPoints.get(cutIndex)) * 1f);
                                                }
                                            } else {
                                                speed = 0f;
                                            }
                                        } else if (pointIndex > 0 && matchCutPoints.get(pointIndex - 1) - startTime + beginTimeLast < cutPoints.get(cutIndex) && !first) {
                                            first = true;
                                            Scene sceneFirst = item.copy();
                                            sceneFirst.firstMediaObject().setTimeRange(0f, EditorUtils.millisToSeconds(cutPoints.get(cutIndex) - (beginTimeLast + (matchCutPoints.get(pointIndex - 1) - startTime))));
                                            resultScenes.add(sceneFirst);
                                            speed = 0f;
                                        } else {
                                            speed = 0f;
                                        }
                                        cutMedia.setTimeRange(EditorUtils.millisToSeconds(startTime), EditorUtils.millisToSeconds(endTime));
                                        // A speed of 0 stands for "not computed", so the piece
                                        // keeps the speed 1 set above.
                                        if (speed != 0f) {
                                            cutMedia.setSpeed(speed);
                                        }
                                        firstScene = item.copy();
                                        MediaObject nextMedia = firstScene.firstMediaObject();
                                        // The tail starts 200 ms before po, or, for the final
                                        // sound point of a pair under 200 ms apart, exactly the
                                        // sound gap before po.
                                        if (nowCutIndex == cutPoints.size() - 1 && cutPoints.get(nowCutIndex) - cutPoints.get(cutIndex) < EditorUtils.secondsToMillis(0.2f)) {
                                            nextMedia.setTimeRange(EditorUtils.millisToSeconds(po - (cutPoints.get(nowCutIndex) - cutPoints.get(cutIndex))), media.getTrimEnd());
                                        } else {
                                            nextMedia.setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)), media.getTrimEnd());
                                        }
                                        if (cutPoints.get(nowCutIndex) - cutPoints.get(cutIndex) > EditorUtils.secondsToMillis(0.2f)) {
                                            first = false;
                                        }
                                        // If the only result so far came before a sound point at
                                        // 0, it is dropped so that this piece starts the timeline.
                                        if (cutPoints.get(cutIndex) == 0 && resultScenes.size() == 1) {
                                            resultScenes.remove(0);
                                        }
                                        // The piece is added unless the previous sound point lies
                                        // between 0 and 200 ms (exclusive) while exactly one
                                        // result exists.
                                        if (cutPoints.get(cutIndex) <= 0 || (cutPoints.get(cutIndex) >= EditorUtils.secondsToMillis(0.2f) || resultScenes.size() != 1)) {
                                            resultScenes.add(cutScene);
                                        }
                                    } else if (difSceneCutTime < difMatchCutTime && (difMatchCutTime - difSceneCutTime >= EditorUtils.secondsToMillis(0.2f) || difMatchCutTime - difSceneCutTime < EditorUtils.secondsToMillis(0.2f))) {
                                        int startTime;
                                        int endTime;
                                        // The window is shifted back by 200 ms scaled by that
                                        // ratio. Example: a video gap of 1000 against a sound gap
                                        // of 2000 gives ratio 0.5 and a 0.1 s shift, so points
                                        // 3000 and 4000 give 2900 to 3900 at speed 0.5.
                                        if (cutPoints.get(cutIndex) != 0 && finalMatch.get(cutIndex) >= 50) {
                                            int pointStart = finalMatch.get(cutIndex);
                                            float split = difSceneCutTime * 1f / (difMatchCutTime * 1f) * 0.2f;
                                            startTime = pointStart - EditorUtils.secondsToMillis(split);
                                            endTime = po - EditorUtils.secondsToMillis(split);
                                            if (startTime < 0) {
                                                startTime = 0;
                                            }
                                        } else {
                                            // A previous point between 0 and 50 ms moves the start
                                            // back by that point scaled by the ratio; otherwise
                                            // the start is the previous point itself.
                                            if (finalMatch.get(cutIndex) < 50 && finalMatch.get(cutIndex) > 0) {
                                                startTime = finalMatch.get(cutIndex) - EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(finalMatch.get(cutIndex)) * (difSceneCutTime * 1f / (difMatchCutTime * 1f)));
                                            } else {
                                                startTime = finalMatch.get(cutIndex);
                                            }
                                            endTime = po - EditorUtils.secondsToMillis(difSceneCutTime * 1f / (difMatchCutTime * 1f) * 0.2f);
                                        }
                                        cutMedia.setSpeed(1f);
                                        cutMedia.setTimeRange(EditorUtils.millisToSeconds(startTime), EditorUtils.millisToSeconds(endTime));
                                        // duration is read at speed 1 and duration1 after the
                                        // speed change; the animation times below are rescaled by
                                        // their ratio.
                                        float duration = cutMedia.getDuration();
                                        cutMedia.setSpeed(difSceneCutTime * 1f / (difMatchCutTime * 1f));
                                        firstScene = item.copy();
                                        MediaObject nextMedia = firstScene.firstMediaObject();
                                        // For the final sound point, if the scaled split would
                                        // start the tail before the previous video point, the tail
                                        // starts 20 ms after that point and its speed is gap / 200
                                        // ms. Example: previous point 3000 and po 3100 give gap
                                        // 80, start 3020 and speed 0.4.
                                        if (nowCutIndex == cutPoints.size() - 1) {
                                            if (po - EditorUtils.secondsToMillis(nextMedia.getSpeed() * 0.2f) < finalMatch.get(cutIndex)) {
                                                int gap = po - finalMatch.get(cutIndex) - 20;
                                                int start = po - gap;
                                                float nextSpeed = gap * 1f / (EditorUtils.secondsToMillis(0.2f) * 1f);
                                                nextMedia.setTimeRange(EditorUtils.millisToSeconds(start), media.getTrimEnd());
                                                nextMedia.setSpeed(nextSpeed);
                                            } else {
                                                nextMedia.setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(nextMedia.getSpeed() * 0.2f)), media.getTrimEnd());
                                            }
                                        } else {
                                            nextMedia.setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(nextMedia.getSpeed() * 0.2f)), media.getTrimEnd());
                                        }
                                        float duration1 = cutMedia.getDuration();
                                        // Scale the animations to the new duration
                                        List<AnimationGroup> groups = cutMedia.getAnimGroups();
                                        List animations;
                                        if (groups != null && groups.size() > 0) {
                                            animations = groups.get(0).getAnimationObjects();
                                        } else {
                                            animations = null;
                                        }
                                        // Only the first animation group is adjusted. An animation
                                        // placed at the old end moves to the new end; the others
                                        // keep their relative place. Example: an old duration of 2
                                        // s and a new one of 4 s move an animation at 0.5 s to 1.0
                                        // s.
                                        if (animations != null && animations.size() > 0) {
                                            for (AnimationObject animation : (List<AnimationObject>) animations) {
                                                if (animation.getAtTime() == duration) {
                                                    animation.setAtTime(duration1);
                                                } else {
                                                    animation.setAtTime(animation.getAtTime() * duration1 / duration);
                                                }
                                            }
                                        }
                                        // The result before a sound point at 0 is dropped so that
                                        // this piece comes first.
                                        if (cutPoints.get(cutIndex) == 0 && resultScenes.size() == 1) {
                                            resultScenes.remove(0);
                                        }
                                        resultScenes.add(cutScene);
                                    } else if (difSceneCutTime > difMatchCutTime && difSceneCutTime - difMatchCutTime < EditorUtils.secondsToMillis(0.2f)) {
                                        // Video gap longer by under 200 ms: a piece the length of
                                        // the sound gap from 200 ms before the previous point, at
                                        // speed 1; if it starts where the last result starts, that
                                        // result is replaced.
                                        int start = finalMatch.get(cutIndex) - EditorUtils.secondsToMillis(0.2f);
                                        int end = difMatchCutTime + start;
                                        if (start < 0) {
                                            start = 0;
                                        }
                                        cutMedia.setSpeed(1f);
                                        cutMedia.setTimeRange(EditorUtils.millisToSeconds(start), EditorUtils.millisToSeconds(end));
                                        firstScene = item.copy();
                                        firstScene.firstMediaObject().setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)), media.getTrimEnd());
                                        if (cutMedia.getTrimStart() == resultScenes.get(resultScenes.size() - 1).firstMediaObject().getTrimStart()) {
                                            resultScenes.remove(resultScenes.size() - 1);
                                        }
                                        resultScenes.add(cutScene);
                                    } else if (nowCutIndex > 0 && difMatchCutTime > difSceneCutTime && finalSceneList.size() == 1) {
                                        // Single-scene form of the slowed piece: start and end
                                        // both shift back by 200 ms scaled by the ratio, the speed
                                        // becomes the ratio, and the animations are rescaled the
                                        // same way.
                                        int pointStart = finalMatch.get(cutIndex);
                                        float rate = difSceneCutTime * 1f / (difMatchCutTime * 1f);
                                        float split = rate * 0.2f;
                                        int start = pointStart - EditorUtils.secondsToMillis(split);
                                        int end = po - EditorUtils.secondsToMillis(split);
                                        cutMedia.setSpeed(1f);
                                        cutMedia.setTimeRange(EditorUtils.millisToSeconds(start), EditorUtils.millisToSeconds(end));
                                        float duration = cutMedia.getDuration();
                                        cutMedia.setSpeed(rate);
                                        firstScene = item.copy();
                                        MediaObject nextMedia = firstScene.firstMediaObject();
                                        nextMedia.setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(nextMedia.getSpeed() * 0.2f)), media.getTrimEnd());
                                        float duration1 = cutMedia.getDuration();
                                        List<AnimationGroup> groups = cutMedia.getAnimGroups();
                                        List animations;
                                        if (groups != null && groups.size() > 0) {
                                            animations = groups.get(0).getAnimationObjects();
                                        } else {
                                            animations = null;
                                        }
                                        if (animations != null && animations.size() > 0) {
                                            for (AnimationObject animation : (List<AnimationObject>) animations) {
                                                if (animation.getAtTime() == duration) {
                                                    animation.setAtTime(duration1);
                                                } else {
                                                    animation.setAtTime(animation.getAtTime() * duration1 / duration);
                                                }
                                            }
                                        }
                                        resultScenes.add(cutScene);
                                    } else if (nowCutIndex > 0 && difSceneCutTime > difMatchCutTime && finalSceneList.size() == 1) {
                                        // Single-scene form of the shortened piece: sound-gap
                                        // length from 200 ms before the previous point, at speed
                                        // 1.
                                        int start = finalMatch.get(cutIndex) - EditorUtils.secondsToMillis(0.2f);
                                        cutMedia.setSpeed(1f);
                                        cutMedia.setTimeRange(EditorUtils.millisToSeconds(start), EditorUtils.millisToSeconds(difMatchCutTime + start));
                                        firstScene = item.copy();
                                        firstScene.firstMediaObject().setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)), media.getTrimEnd());
                                        resultScenes.add(cutScene);
                                    } else {
                                        // Remaining cases: unequal gaps add the copy unchanged;
                                        // equal gaps take a piece the length of the sound gap from
                                        // 200 ms before the previous point.
                                        int gap = difSceneCutTime - difMatchCutTime;
                                        if (gap != 0) {
                                            resultScenes.add(cutScene);
                                        } else if (gap == 0) {
                                            int start = finalMatch.get(cutIndex) - EditorUtils.secondsToMillis(0.2f);
                                            cutMedia.setSpeed(1f);
                                            cutMedia.setTimeRange(EditorUtils.millisToSeconds(start), EditorUtils.millisToSeconds(difMatchCutTime + start));
                                            firstScene = item.copy();
                                            firstScene.firstMediaObject().setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)), media.getTrimEnd());
                                            resultScenes.add(cutScene);
                                        }
                                    }
                                }
                            } else {
                                // First audio cut point
                                UiLogger.logLink("############################ po:" + po + " ,beginTime:" + beginTime + ",point:" + cutPoint + ",split\uff1a" + EditorUtils.secondsToMillis(0.2f) + ",split speed\uff1a" + EditorUtils.secondsToMillis(cutMedia.getSpeed() * 0.2f));
                                // Cleared by the branch that retimes cutScene in place, so the
                                // trim step further down leaves it alone.
                                boolean trimNeeded = true;
                                // Sound starts at 0 and one scene precedes: that scene is removed
                                // and beginTime rolled back by its length; the copy is added only
                                // if no usable point follows in this scene.
                                if (cutPoint == 0 && resultScenes.size() == 1) {
                                    beginTime -= EditorUtils.secondsToMillis(resultScenes.get(0).getDuration());
                                    resultScenes.remove(0);
                                    int next = pointIndex + 1;
                                    if (next >= matchCutPoints.size() || (matchCutPoints.get(next) < EditorUtils.secondsToMillis(cutMedia.getTrimStart()) || matchCutPoints.get(next) > EditorUtils.secondsToMillis(cutMedia.getTrimEnd()))) {
                                        resultScenes.add(cutScene);
                                    }
                                } else if (po < EditorUtils.secondsToMillis(0.2f)) {
                                    // Video point in the first 200 ms of the first scene: the copy
                                    // becomes 0.1 s to po (0.2 s when po is at most 100 ms) and is
                                    // slowed to reach the sound point, or the sound point minus po
                                    // when there are several video points. Example: po 150, point
                                    // 1000, one video point: 0.1 to 0.15 s, speed 50 / 1000 =
                                    // 0.05.
                                    if (index <= 0) {
                                        float end;
                                        if (po > 100) {
                                            end = EditorUtils.millisToSeconds(po);
                                        } else {
                                            end = 0.2f;
                                        }
                                        cutMedia.setTimeRange(0.1f, end);
                                        float duration = cutMedia.getDuration();
                                        if (finalMatch.size() <= 1) {
                                            cutMedia.setSpeed(EditorUtils.secondsToMillis(end - 0.1f) * 1f / (cutPoint * 1f));
                                        } else {
                                            cutMedia.setSpeed(EditorUtils.secondsToMillis(end - 0.1f) * 1f / ((cutPoint - po) * 1f));
                                        }
                                        float duration1 = cutMedia.getDuration();
                                        List<AnimationGroup> groups = cutMedia.getAnimGroups();
                                        List animations;
                                        if (groups != null && groups.size() > 0) {
                                            animations = groups.get(0).getAnimationObjects();
                                        } else {
                                            animations = null;
                                        }
                                        if (animations != null && animations.size() > 0) {
                                            for (AnimationObject animation : (List<AnimationObject>) animations) {
                                                if (animation.getAtTime() == duration) {
                                                    animation.setAtTime(duration1);
                                                } else {
                                                    animation.setAtTime(animation.getAtTime() * duration1 / duration);
                                                }
                                            }
                                        }
                                        resultScenes.add(cutScene);
                                        firstScene = item.copy();
                                        firstScene.firstMediaObject().setTimeRange(EditorUtils.millisToSeconds(po), media.getTrimEnd());
                                    } else {
                                        resultScenes.add(cutScene);
                                    }
                                } else if (cutPoint < EditorUtils.secondsToMillis(0.2f)) {
                                    // Sound point under 200 ms: the copy starts cutPoint ms before
                                    // po, so po lands on the sound point. Example: po 2000 and
                                    // point 150 give a start of 1.85 s. If another usable point
                                    // follows, the piece is shortened and the tail starts 200 ms
                                    // before that next video point.
                                    int next = pointIndex + 1;
                                    if (next >= matchCutPoints.size() || (!(matchCutPoints.get(next) >= po - cutPoint) || matchCutPoints.get(next) > EditorUtils.secondsToMillis(media.getTrimEnd()))) {
                                        cutMedia.setTimeRange(EditorUtils.millisToSeconds(po - cutPoint), media.getTrimEnd());
                                        resultScenes.add(cutScene);
                                    } else {
                                        if (nowCutIndex + 1 < cutPoints.size() && cutPoints.get(nowCutIndex + 1) - cutPoints.get(nowCutIndex) > EditorUtils.secondsToMillis(0.2f)) {
                                            // When the next sound gap exceeds 200 ms, the piece
                                            // lasts the next sound point minus 200 ms; otherwise
                                            // it ends 200 ms before the next video point.
                                            cutMedia.setTimeRange(EditorUtils.millisToSeconds(po - cutPoint), EditorUtils.millisToSeconds(po - cutPoint) + EditorUtils.millisToSeconds(cutPoints.get(nowCutIndex + 1) - EditorUtils.secondsToMillis(0.2f)));
                                        } else {
                                            cutMedia.setTimeRange(EditorUtils.millisToSeconds(po - cutPoint), EditorUtils.millisToSeconds(matchCutPoints.get(next) - EditorUtils.secondsToMillis(0.2f)));
                                        }
                                        resultScenes.add(cutScene);
                                        firstScene = item.copy();
                                        firstScene.firstMediaObject().setTimeRange(EditorUtils.millisToSeconds(matchCutPoints.get(next) - EditorUtils.secondsToMillis(0.2f)), media.getTrimEnd());
                                    }
                                } else if (resultScenes.size() == 1 && nowCutIndex == 0 && po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) <= EditorUtils.secondsToMillis(0.2f)) {
                                    // One result precedes and po is within 200 ms of trimStart, so
                                    // the previous result is retimed. If it ends before the sound
                                    // point, it is slowed to end 200 ms before it: speed is source
                                    // length over (point - 200). Example: 1000 ms of source and
                                    // point 2200 give 1000 / 2000 = 0.5.
                                    MediaObject mediaObjectA = resultScenes.get(resultScenes.size() - 1).firstMediaObject();
                                    if (EditorUtils.secondsToMillis(mediaObjectA.getDuration()) - cutPoints.get(nowCutIndex) < 0) {
                                        int next = pointIndex + 1;
                                        if (!(next < matchCutPoints.size() && (matchCutPoints.get(next) >= EditorUtils.secondsToMillis(cutMedia.getTrimStart()) && matchCutPoints.get(next) <= EditorUtils.secondsToMillis(cutMedia.getTrimEnd())))) {
                                            int timed = cutPoints.get(nowCutIndex) - EditorUtils.secondsToMillis(0.2f);
                                            float speed = EditorUtils.secondsToMillis(mediaObjectA.getTrimEnd() - mediaObjectA.getTrimStart()) * 1f / (timed * 1f);
                                            float mediaObjectATime = mediaObjectA.getDuration();
                                            mediaObjectA.setSpeed(speed);
                                            float mediaObjectATimeT = mediaObjectA.getDuration();
                                            if (EditorUtils.secondsToMillis(mediaObjectA.getDuration()) - cutPoints.get(nowCutIndex) + EditorUtils.secondsToMillis(0.2f) < 0) {
                                                resultScenes.add(cutScene);
                                            } else {
                                                int remain = cutPoints.get(nowCutIndex) - EditorUtils.secondsToMillis(mediaObjectA.getDuration());
                                                if (remain <= EditorUtils.secondsToMillis(0.2f)) {
                                                    // When that speed change left the previous duration
                                                    // unchanged, trimNeeded is cleared, and if the
                                                    // lead-in from trimStart to po, scaled by the
                                                    // previous speed, is under 200 ms, this copy's speed
                                                    // becomes the remaining sound time over that
                                                    // lead-in.
                                                    if (mediaObjectATime == mediaObjectATimeT) {
                                                        UiLogger.logLink("################## 1 dif:" + (EditorUtils.millisToSeconds(po) - cutMedia.getTrimStart()) * mediaObjectA.getSpeed() + ", po:" + EditorUtils.millisToSeconds(po) + ",mediaObjectTmp.getTrimStart():" + cutMedia.getTrimStart() + ",allMatchCutPoints.get(i):" + cutPoints.get(nowCutIndex) + ",mediaObjectE.getDuration():" + mediaObjectA.getDuration() + " , dif:" + (EditorUtils.millisToSeconds(cutPoints.get(nowCutIndex)) - mediaObjectA.getDuration()));
                                                        if (EditorUtils.secondsToMillis((EditorUtils.millisToSeconds(po) - cutMedia.getTrimStart()) * mediaObjectA.getSpeed()) < EditorUtils.secondsToMillis(0.2f)) {
                                                            cutMedia.setSpeed((EditorUtils.millisToSeconds(cutPoints.get(nowCutIndex)) - mediaObjectA.getDuration()) / (EditorUtils.millisToSeconds(po) - cutMedia.getTrimStart()));
                                                        }
                                                        trimNeeded = false;
                                                    }
                                                    resultScenes.add(cutScene);
                                                } else if (EditorUtils.secondsToMillis(mediaObjectA.getDuration()) + EditorUtils.secondsToMillis(0.2f) == cutPoints.get(nowCutIndex)) {
                                                    int afterNext = pointIndex + 1;
                                                    if (afterNext >= matchCutPoints.size() || (matchCutPoints.get(afterNext) < EditorUtils.secondsToMillis(cutMedia.getTrimStart()) || matchCutPoints.get(afterNext) > EditorUtils.secondsToMillis(cutMedia.getTrimEnd()))) {
                                                        resultScenes.add(cutScene);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // The previous result is too long: its start moves later
                                        // by the excess plus 200 ms, scaled by its speed, and
                                        // beginTime becomes its new length. Example: a 3000 ms
                                        // result and point 2000 give 1.2 s times its speed.
                                        float speed = mediaObjectA.getSpeed() * EditorUtils.millisToSeconds(EditorUtils.secondsToMillis(mediaObjectA.getDuration()) - cutPoints.get(nowCutIndex) + EditorUtils.secondsToMillis(0.2f));
                                        mediaObjectA.setTimeRange(mediaObjectA.getTrimStart() + speed, mediaObjectA.getTrimEnd());
                                        beginTime = EditorUtils.secondsToMillis(mediaObjectA.getDuration());
                                    }
                                } else if (po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) + beginTime < cutPoint
                                        && (cutPoint - (po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) + beginTime) >= EditorUtils.secondsToMillis(0.2f) || cutPoint - (po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) + beginTime) <= EditorUtils.secondsToMillis(0.2f))
                                        && (beginTime + EditorUtils.secondsToMillis(0.2f) != cutPoint && cutPoint - beginTime - EditorUtils.secondsToMillis(0.2f) > 10)) {
                                    // Reached when po's timeline position, beginTime plus its
                                    // offset from trimStart, falls before the sound point, which
                                    // lies more than 10 ms past beginTime + 200 ms. The part from
                                    // trimStart to po - 200 ms is slowed to span point - 200.
                                    // Example: trimStart 0, po 2200, point 4200 give 2000 / 4000 =
                                    // 0.5.
                                    if (EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)) - media.getTrimStart() > 0f) {
                                        cutMedia.setTimeRange(media.getTrimStart(), EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)));
                                        float duration = cutMedia.getDuration();
                                        cutMedia.setSpeed((po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) - EditorUtils.secondsToMillis(0.2f)) * 1f / ((cutPoint - EditorUtils.secondsToMillis(0.2f)) * 1f));
                                        float duration1 = cutMedia.getDuration();
                                        List<AnimationGroup> groups = cutMedia.getAnimGroups();
                                        List animations;
                                        if (groups != null && groups.size() > 0) {
                                            animations = groups.get(0).getAnimationObjects();
                                        } else {
                                            animations = null;
                                        }
                                        if (animations != null && animations.size() > 0) {
                                            for (AnimationObject animation : (List<AnimationObject>) animations) {
                                                if (animation.getAtTime() == duration) {
                                                    animation.setAtTime(duration1);
                                                } else {
                                                    animation.setAtTime(animation.getAtTime() * duration1 / duration);
                                                }
                                            }
                                        }
                                        resultScenes.add(cutScene);
                                        firstScene = item.copy();
                                        firstScene.firstMediaObject().setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)), media.getTrimEnd());
                                    } else {
                                        // With no source before the split, the previous result is
                                        // slowed to span point - 200 ms, and the copy is added
                                        // whole.
                                        MediaObject mediaObjectA = resultScenes.get(resultScenes.size() - 1).firstMediaObject();
                                        mediaObjectA.setSpeed(EditorUtils.secondsToMillis(mediaObjectA.getTrimEnd() - mediaObjectA.getTrimStart()) * 1f / ((cutPoint - EditorUtils.secondsToMillis(0.2f)) * 1f));
                                        resultScenes.add(cutScene);
                                    }
                                } else if (po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) + beginTime > cutPoint
                                        && (po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) + beginTime - cutPoint >= EditorUtils.secondsToMillis(0.2f) || po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) + beginTime - cutPoint <= EditorUtils.secondsToMillis(0.2f))
                                        && (beginTime + EditorUtils.secondsToMillis(0.2f) != cutPoint && cutPoint - beginTime - EditorUtils.secondsToMillis(0.2f) > 10)) {
                                    // po's timeline position is past the sound point, with the
                                    // same 10 ms margin. diff is how far past: the copy drops diff
                                    // ms from its start and ends 200 ms before po. Example:
                                    // trimStart 1 s, po 5000, beginTime 0 and point 3000 give diff
                                    // 1000 and a range of 2.0 to 4.8 s.
                                    int diff = po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) - EditorUtils.secondsToMillis(0.2f) - (cutPoint - EditorUtils.secondsToMillis(0.2f));
                                    if (diff > 0) {
                                        cutMedia.setTimeRange(media.getTrimStart() + EditorUtils.millisToSeconds(diff), EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)));
                                        resultScenes.add(cutScene);
                                    }
                                    firstScene = item.copy();
                                    firstScene.firstMediaObject().setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)), media.getTrimEnd());
                                } else if (po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) + beginTime > cutPoint
                                        && !(po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) + beginTime - cutPoint < EditorUtils.secondsToMillis(0.2f)
                                        || beginTime + EditorUtils.secondsToMillis(0.2f) == cutPoint
                                        || cutPoint - beginTime - EditorUtils.secondsToMillis(0.2f) >= 0)) {
                                    // Past the sound point by at least 200 ms, with the point less
                                    // than 200 ms beyond beginTime: the previous result's length
                                    // plus 200 ms is compared with the sound point to decide what
                                    // is retimed.
                                    MediaObject mediaObjectA = resultScenes.get(resultScenes.size() - 1).firstMediaObject();
                                    UiLogger.logLink("############### du:" + (EditorUtils.secondsToMillis(mediaObjectA.getDuration()) + EditorUtils.secondsToMillis(0.2f)) + ", point:" + cutPoint + ",po:" + po);
                                    if (EditorUtils.secondsToMillis(mediaObjectA.getDuration()) + EditorUtils.secondsToMillis(0.2f) == cutPoint
                                            || (EditorUtils.secondsToMillis(mediaObjectA.getDuration()) + EditorUtils.secondsToMillis(0.2f) - cutPoint < 10
                                            || cutPoint - (EditorUtils.secondsToMillis(mediaObjectA.getDuration()) + EditorUtils.secondsToMillis(0.2f)) < 10)) {
                                        cutMedia.setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(cutMedia.getSpeed() * 0.2f)), cutMedia.getTrimEnd());
                                        resultScenes.add(cutScene);
                                    } else if (EditorUtils.secondsToMillis(mediaObjectA.getDuration()) - cutPoint < 0) {
                                        int timed = cutPoints.get(nowCutIndex) - EditorUtils.secondsToMillis(0.2f);
                                        mediaObjectA.setSpeed(EditorUtils.secondsToMillis(mediaObjectA.getTrimEnd() - mediaObjectA.getTrimStart()) * 1f / (timed * 1f));
                                        if (EditorUtils.secondsToMillis(mediaObjectA.getDuration()) - cutPoints.get(nowCutIndex) + EditorUtils.secondsToMillis(0.2f) < 0) {
                                            resultScenes.add(cutScene);
                                        } else if (EditorUtils.secondsToMillis(mediaObjectA.getDuration()) + EditorUtils.secondsToMillis(0.2f) == cutPoints.get(nowCutIndex)) {
                                            int next = pointIndex + 1;
                                            if (next >= matchCutPoints.size() || (matchCutPoints.get(next) < EditorUtils.secondsToMillis(cutMedia.getTrimStart()) || matchCutPoints.get(next) > EditorUtils.secondsToMillis(cutMedia.getTrimEnd()))) {
                                                resultScenes.add(cutScene);
                                            }
                                        }
                                    } else {
                                        // The previous result is too long: its start moves later
                                        // by the excess plus 200 ms, scaled by its speed, and
                                        // beginTime drops by the same amount.
                                        float speed = mediaObjectA.getSpeed() * EditorUtils.millisToSeconds(EditorUtils.secondsToMillis(mediaObjectA.getDuration()) - cutPoints.get(nowCutIndex) + EditorUtils.secondsToMillis(0.2f));
                                        mediaObjectA.setTimeRange(mediaObjectA.getTrimStart() + speed, mediaObjectA.getTrimEnd());
                                        beginTime -= EditorUtils.secondsToMillis(speed);
                                        resultScenes.add(cutScene);
                                    }
                                }

                                // Final step by split position. When the sound point is neither
                                // exactly 200 ms past beginTime nor within 10 ms beyond that, the
                                // tail is added early only for the first pair with one result, a
                                // tail starting exactly 200 ms before po, and a further usable
                                // point.
                                if (EditorUtils.secondsToMillis(0.2f) + beginTime != cutPoint
                                        && (cutPoint - beginTime - EditorUtils.secondsToMillis(0.2f) > 10 || cutPoint - beginTime - EditorUtils.secondsToMillis(0.2f) <= 0)) {
                                    if (nowCutIndex == 0 && (resultScenes.size() == 1 && firstScene != null)) {
                                        MediaObject firstMedia = firstScene.firstMediaObject();
                                        if (po - EditorUtils.secondsToMillis(firstMedia.getTrimStart()) == EditorUtils.secondsToMillis(0.2f)) {
                                            int next = pointIndex + 1;
                                            if (next < matchCutPoints.size() && (matchCutPoints.get(next) >= EditorUtils.secondsToMillis(cutMedia.getTrimStart()) && matchCutPoints.get(next) <= EditorUtils.secondsToMillis(cutMedia.getTrimEnd()))) {
                                                resultScenes.add(firstScene);
                                            }
                                        }
                                    }
                                } else if (po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) + EditorUtils.secondsToMillis(0.2f) != cutPoint
                                        && po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) + EditorUtils.secondsToMillis(0.2f) > 10
                                        && po - EditorUtils.secondsToMillis(cutMedia.getTrimStart()) > EditorUtils.secondsToMillis(0.2f)) {
                                    // Sound point at, or within 10 ms past, beginTime + 200 ms,
                                    // with more than 200 ms of source before po: the copy starts
                                    // 200 ms before po and runs to trimEnd, unless trimNeeded was
                                    // cleared.
                                    if (trimNeeded) {
                                        cutMedia.setTimeRange(EditorUtils.millisToSeconds(po - EditorUtils.secondsToMillis(0.2f)), cutMedia.getTrimEnd());
                                        resultScenes.add(cutScene);
                                    }
                                } else {
                                    // Otherwise the copy is added unless its range and speed equal
                                    // the last result's exactly; if a usable point follows in this
                                    // scene, the last result is removed again and the tail
                                    // cleared.
                                    MediaObject mediaObjectA = resultScenes.get(resultScenes.size() - 1).firstMediaObject();
                                    MediaObject mediaObjectT = cutScene.firstMediaObject();
                                    if (!(mediaObjectA.getTrimStart() == mediaObjectT.getTrimStart() && mediaObjectA.getTrimEnd() == mediaObjectT.getTrimEnd() && mediaObjectA.getSpeed() == mediaObjectT.getSpeed())) {
                                        resultScenes.add(cutScene);
                                    }
                                    int next = pointIndex + 1;
                                    if (next < matchCutPoints.size() && matchCutPoints.get(next) >= EditorUtils.secondsToMillis(cutMedia.getTrimStart()) && matchCutPoints.get(next) <= EditorUtils.secondsToMillis(cutMedia.getTrimEnd())) {
                                        resultScenes.remove(resultScenes.size() - 1);
                                        firstScene = null;
                                    }
                                }
                            }
                            cutFound = true;
                        }
                        // No point of this scene was in range. The whole copy is added and counted
                        // only if it still ends before the first sound point, leaves more than 200
                        // ms before the current one, would be the first result, or passes the last
                        // test; otherwise it is dropped.
                        if (!cutFound) {
                            addDuration = false;
                            if (nowCutIndex < 0 && beginTime + EditorUtils.secondsToMillis(mediaObject.getDuration()) < cutPoints.get(0)) {
                                addDuration = true;
                                resultScenes.add(scene);
                            } else if (nowCutIndex > 0 && beginTime > 0 && cutPoints.get(nowCutIndex) - EditorUtils.secondsToMillis(mediaObject.getDuration()) - beginTime > EditorUtils.secondsToMillis(0.2f)) {
                                addDuration = true;
                                resultScenes.add(scene);
                            } else if (resultScenes.size() == 0) {
                                addDuration = true;
                                resultScenes.add(scene);
                            } else if (index == matchCutPoints.size() && nowCutIndex == 0) {
                                addDuration = true;
                                resultScenes.add(scene);
                            }
                        }
                        // The scene's tail is appended as a copy once all its points are handled,
                        // and the field is cleared for the next scene.
                        if (firstScene != null) {
                            resultScenes.add(firstScene.copy());
                            firstScene = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (index == 0 && resultScenes.size() <= 0 && cutPoints.get(0) < EditorUtils.secondsToMillis(mediaObject.getDuration())) {
                    // No usable cut point: split the first scene at the first audio cut
                    Scene splitScene = item.copy();
                    MediaObject splitMedia = splitScene.firstMediaObject();
                    // The end is measured from trimStart: a first audio cut at 3000 ms gives an
                    // end 2.8 s after trimStart.
                    splitMedia.setTimeRange(splitMedia.getTrimStart(), splitMedia.getTrimStart() + EditorUtils.millisToSeconds(cutPoints.get(0) - EditorUtils.secondsToMillis(0.2f)));
                    resultScenes.add(splitScene);
                    // beginTime advances by the piece's length, and addDuration is cleared so the
                    // whole source duration is not added on top.
                    beginTime += EditorUtils.secondsToMillis(splitMedia.getDuration());
                    addDuration = false;
                } else {
                    // Scenes without cut points that are not split as the first result are added
                    // whole.
                    resultScenes.add(scene);
                }
                if (addDuration) {
                    // beginTime advances by the source scene's duration, not by the edited
                    // result's.
                    beginTime = beginTime + EditorUtils.secondsToMillis(media.getDuration());
                }
            }
        }
        if (resultScenes.size() > 0) {
            // When a run produced scenes, the dialog closes, the playhead is stored for
            // scrollToPosition, and a new panel bound to sceneCallback replaces any shown one. The
            // local variable shadows the field, which showAutoCutFragment assigns.
            progressDialog.dismiss();
            currentPosition = editor.setPlayButtonState(false);
            MatchCutMainAutoCutFragment autoCutFragment = MatchCutMainAutoCutFragment.newInstance();
            autoCutFragment.setCallback(sceneCallback);
            showAutoCutFragment(autoCutFragment);
        }

    }

    public final void setThumbWidth(final int milliseconds) {
        // Sizes the timeline views for the current zoom: pixel width is seconds / zoomTime *
        // itemSize, rounded up. The thumbnails and cut view get the width for the given time plus
        // one screen width. Example: 12000 ms, zoomTime 1, itemSize 100, screen 1080 give 2280.
        if (timelineScrollView == null) {
            return;
        }
        UiLogger.logLink("setThumbWidth: time " + milliseconds);
        int scrollWidth = CoreUtils.getDisplayMetrics2().widthPixels;
        int areaWidth = (int) Math.ceil(EditorUtils.millisToSeconds(milliseconds) / ScreenConfig.zoomTime * ScreenConfig.itemSize) + scrollWidth;
        totalDuration = editor.getDuration();
        // The width for editor.getDuration() goes to the scroll view as its line width; plus one
        // screen width, it sizes the container, the timeline view and the audio view.
        int contentWidth = (int) Math.ceil(EditorUtils.millisToSeconds(editor.getDuration()) / ScreenConfig.zoomTime * ScreenConfig.itemSize);
        scrollWidth = scrollWidth + contentWidth;

        timelineScrollView.setDuration(editor.getDuration());
        timelineScrollView.setLineWidth(contentWidth);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) timelineContainer.getLayoutParams();
        lp.width = scrollWidth;
        timelineContainer.setLayoutParams(lp);

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        llp.width = scrollWidth;
        timelineView.setLayoutParams(llp);

        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) thumbnailLineGroup.getLayoutParams();
        ll.width = areaWidth;
        thumbnailLineGroup.setLayoutParams(ll);

        LinearLayout.LayoutParams ifp = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        ifp.width = scrollWidth;
        audioView.setLayoutParams(ifp);

        matchCutDataView.setWidth(areaWidth);
    }


    public final void initScenes(final boolean refresh) {
        // With refresh true and nothing applied yet, originalScenes is replaced by the editor's
        // current list; with refresh false, after onEditStart, the snapshot and savedZoom are both
        // kept.
        if (!scenesChanged && refresh) {
            originalScenes.clear();
            originalScenes.addAll(editor.getSceneList());
        }
        List<Scene> sceneList = editor.getSceneList();
        // Confirm is enabled when any scene has a cut point or the first scene's duration differs
        // from the snapshot's; it is disabled when scenes exist, none has points and that duration
        // is unchanged.
        boolean hasCut = false;
        for (int i = 0; i < sceneList.size(); i++) {
            if (sceneList.size() > i) {
                Scene scene = sceneList.get(i);
                MediaObject mediaObject = scene.firstMediaObject();
                VideoOb videoOb = mediaObject.getTag() != null ? (VideoOb) mediaObject.getTag() : new VideoOb(mediaObject);
                ArrayList<Integer> points = videoOb.getMatchCutPoints();
                if (points != null && points.size() > 0) {
                    hasCut = true;
                    break;
                }
            }
        }
        if (hasCut) {
            $(R.id.ivSure).setEnabled(true);
        } else if (editor.getSceneCount() > 0) {
            if (originalScenes.get(0).getDuration() == sceneList.get(0).getDuration()) {
                $(R.id.ivSure).setEnabled(false);
            } else {
                $(R.id.ivSure).setEnabled(true);
            }
        } else {
            $(R.id.ivSure).setEnabled(true);
        }

        if (refresh) {
            savedZoom = ScreenConfig.zoomTime;
        }

        thumbnailLineGroup.setSceneList(editor.getSceneList());
        // The thumbnail width uses the summed scene duration, capped by getSpeed() in ms. Example:
        // scenes of 4000 and 5000 ms with a getSpeed() of 12 give min(12000, 9000) = 9000.
        int duration = 0;
        for (Scene scene : editor.getSceneList()) {
            duration += EditorUtils.secondsToMillis(scene.getDuration());
        }
        setThumbWidth(EditorUtils.secondsToMillis(editor.getSpeed()) <= duration ? EditorUtils.secondsToMillis(editor.getSpeed()) : duration);
        // After the resize, the timeline scrolls to the position returned by
        // setPlayButtonState(false), the label and scene highlight are refreshed, and only then is
        // seekAllowed set.
        timelineScrollView.post(new Runnable() {
            @Override
            public void run() {
                matchCutDataView.setMoveStatue(1);
                matchCutDataView.invalidate();
                UiLogger.logLink("######################## init:" + editor.setPlayButtonState(false));
                timelineScrollView.appScrollTo(timelineScrollView.getScrollX(editor.setPlayButtonState(false)), false);
                thumbnailLineGroup.onGetPosition(editor.setPlayButtonState(false), false);
                updateAddDelText(matchCutDataView.checkSelectIndex(timelineScrollView.getScrollX(), editor.getCurrentSceneIndex()));
                thumbnailLineGroup.setIndex(editor.getCurrentSceneIndex(), true);
                seekAllowed = true;
            }
        });
    }

    /**
     * While the auto cut panel is visible, progress goes only to that panel; otherwise the
     * timeline follows playback, with special handling at the end.
     */
    public void onPlaybackProgress(int progress) {
        if (autoCutFragment != null && !autoCutFragment.isHidden()) {
            autoCutFragment.updateProgress(progress);
        }
        if (editor == null) {
            return;
        }
        if (autoCutFragment != null && (autoCutFragment != null && !autoCutFragment.isHidden())) {
            return;
        }

        // The length used is getSpeed() in ms. Example: for 10000, a report at 9900 or later
        // pauses playback, scrolls to 9950, moves the player to 9900 and sets playbackAtEnd; a
        // report at 9500 or later with the flag set rewinds to 5 ms after 10 ms. Anything earlier
        // is clamped to [0, 10000] and followed.
        int duration = EditorUtils.secondsToMillis(editor.getSpeed());
        if (playbackAtEnd && progress >= duration - 500) {
            // Playback reached the end: jump back to the start
            TaskRunner.delay(10L).continueWith(task -> {
                timelineScrollView.setProgress(5);
                editor.setCurrentTime(5);
                editor.setTrackEnabled(5, false);
                playbackAtEnd = false;
                return null;
            }, TaskRunner.UI_THREAD_EXECUTOR);
        } else if (progress >= duration - 100) {
            playbackAtEnd = true;
            editor.onVideoPause();
            timelineScrollView.setProgress(duration - 50);
            editor.setCurrentTime(duration - 100);
        } else {
            playbackAtEnd = false;
            progress = Math.max(0, Math.min(progress, duration));
            timelineScrollView.appScrollTo(timelineScrollView.getScrollX(progress), false);
        }
    }


    /**
     * Not handled here; the end of playback is detected from progress in onPlaybackProgress.
     */
    @Override
    public void onPlayerCompletion() {

    }


    /**
     * A scene switch goes to the visible auto cut panel; otherwise the current scene is
     * highlighted in the thumbnails 200 ms later.
     */
    @Override
    public void switchScene() {
        if (thumbnailLineGroup == null) {
            return;
        } else if (editor == null) {
            return;
        }
        UiLogger.logLink("################ switchScene:" + editor.getCurrentSceneIndex());
        if (autoCutFragment != null && !autoCutFragment.isHidden()) {
            autoCutFragment.switchScene();
        }
        if (autoCutFragment != null && (autoCutFragment != null && !autoCutFragment.isHidden())) {
            return;
        }
        timelineScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbnailLineGroup.setIndex(editor.getCurrentSceneIndex(), true);
            }
        }, 200L);
    }

    /**
     * Passes the position to the thumbnails with updateUI false, whatever the caller passed, and
     * returns false.
     */
    @Override
    public boolean onGetPosition(int progress, boolean updateUI) {
        if (thumbnailLineGroup != null) {
            thumbnailLineGroup.onGetPosition(progress, false);
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Contract between this fragment and the auto cut panel; sceneCallback above implements it
     * over resultScenes.
     */
    public interface SceneTimelineCallback {
        float getSceneDuration();

        int getCurrentIndex();

        void scrollToPosition(boolean refresh);

        void onEditStart();

        ArrayList<Scene> getScenes();
    }
}
