/*
 * Edits the match-cut points (a sorted list of scroll-progress values) on the audio clip selected
 * in the host editor's data group. When the fragment is shown, initData reads the selected
 * TimeDataAudio, sets every other sound's mix factor to 0 after saving it, snapshots the existing
 * points for cancel, sizes the timeline to the clip at the current zoom and scrolls to the player
 * position. Scroll callbacks, playback progress and the speed buttons keep scroll progress and
 * player time in step, with progress equal to elapsed player time multiplied by playSpeed. Hiding
 * puts back the saved mix factors and zoom and seeks the player to the mapped timeline position.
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

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.timedata.TimeDataAudio;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupSingleView;
import com.cylerix.view.edit.EditZoomRelativeLayout;
import com.cylerix.view.edit.MatchCutVoiceDataView;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bolts.Task;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.share.SafeParser;
import app.draft.save.DraftSaveManager;
import app.editor.host.EditorView;
import app.editor.host.ScrollInterceptor;
import app.editor.host.Toggleable;
import app.media.EditorUtils;
import app.media.ScreenConfig;
import presenter.Presenter;
import presenter.impl.PresenterImpl;

public class MatchCutVoiceFragment extends BaseFragment<Presenter> implements Presenter.PresenterView, View.OnClickListener, Toggleable {

    public ThumbHorizontalScrollView thumbScrollView;
    public MatchCutVoiceDataView matchDataView;
    public LinearLayout timelineContainer;
    public TextView addDelText;
    public EditorView videoPlayer;

    public DataGroupSingleView dataGroupView;
    public CenterlineView centerlineView;
    public LinearLayout dataGroupContainer;

    public TextView speedOneText, speedTwoText, speedThreeText;

    /**
     * Copied from ScreenConfig.zoomTime in initData and written back on hide, because a pinch in
     * onZoom changes ScreenConfig directly.
     */
    public float zoomTime = 1.0f;

    public SoundInfo soundInfo;
    /**
     * Set by the first add or delete in a session so only one step is recorded per session;
     * cleared on hide.
     */
    public boolean hasMatchCutChanged = false;
    /**
     * Marks that playback reached the clip end; onPlayProgress then uses it to loop back to the
     * start.
     */
    public boolean isPlayEnd = false;
    /**
     * Only 1, 0.75 or 0.5 are set by setPlaybackSpeed; player time equals progress divided by this
     * value.
     */
    public float playSpeed = 1.0f;

    public TimeDataAudio audioData;

    /**
     * Points captured in initData, handed back to the sound on cancel.
     */
    public ArrayList<Integer> savedMatchCutPoints = new ArrayList<>();

    /**
     * Holds the timeline's isMuted result from initData, not a play state; hide compares against
     * it to undo setVisibleOnly.
     */
    public boolean initialPlayState = false;
    /**
     * Mix factors of the other sounds keyed by their id as a string, filled in initData and
     * applied back on hide.
     */
    public Map<String, Integer> savedMixFactors = new HashMap<>();
    /**
     * True when playback was stopped before a speed change, so the delayed restart in
     * setPlaybackSpeed is skipped.
     */
    public boolean wasPaused = false;
    /**
     * Becomes true only after initData's posted runnable has scrolled to the start position; until
     * then scroll changes do not seek the player.
     */
    public boolean isInitialized = false;

    public static MatchCutVoiceFragment newInstance() {
        return new MatchCutVoiceFragment();
    }

    @Override
    public Presenter bindPresenter() {
        return new PresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_match_voice, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        scheduleInitData();
    }

    /**
     * If the fragment is hidden after the 200 ms delay, nothing loads here; onHiddenChanged(false)
     * runs initData when it is shown.
     */
    public final void scheduleInitData() {
        // Load the data shortly after the view is created, on the UI thread
        Task.delay(200L).continueWith(task -> initDataIfVisible(task), Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement EditorView, otherwise this cast throws ClassCastException;
        // initView relies on the field being set first.
        videoPlayer = (EditorView) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AgentEvent.report("audio_match");
            initData();
        } else {
            // Nothing was set up when no clip was selected, so there is nothing to restore.
            if (soundInfo == null) {
                return;
            }
            if (videoPlayer == null) {
                return;
            }
            videoPlayer.setScrollable(false);
            updateAddDelLabel(false);
            matchDataView.setSelectIndex(-1);

            // When the timeline was not muted, initData called setVisibleOnly(true); this passes
            // the stored false back.
            if (!initialPlayState) {
                videoPlayer.setVisibleOnly(initialPlayState);
            }
            // Restore the mix factors of the other audio tracks muted in initData
            List<TimeDataInfo> timeDataList = videoPlayer.getTimeline().buildSoundTimeData();
            for (TimeDataInfo timeDataInfo : timeDataList) {
                TimeDataAudio tempData = (TimeDataAudio) timeDataInfo;
                SoundInfo info = tempData.getSoundInfo();
                if (savedMixFactors.containsKey(String.valueOf(info.getId()))) {
                    info.setMixFactor(savedMixFactors.get(String.valueOf(info.getId())));
                }
            }
            videoPlayer.onVideoPause();
            dataGroupView.setZoomTime(zoomTime);
            ScreenConfig.setZoomTime(zoomTime);
            dataGroupView.recycler();
            // Progress is divided by playSpeed and offset by the clip's timeline start; at speed
            // 0.5 a progress of 3000 maps to 6000 past the start.
            int position = EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(thumbScrollView.getProgress()) / playSpeed) + audioData.getTimelineStart();
            videoPlayer.setPosition(position);
            videoPlayer.setClipState(position, false);
            hasMatchCutChanged = false;

            isPlayEnd = false;
            isInitialized = false;
        }
    }

    /**
     * Bolts continuation; its return value is not used.
     */
    private Object initDataIfVisible(Task<Void> task) throws Exception {
        if (isHidden()) {
            return null;
        }
        initData();
        return null;
    }

    public final void initData() {
        // With no selected clip, all fields keep their previous values and the screen is left as
        // is.
        if (videoPlayer.getDataGroupView().getCurrentData() == null) {
            return;
        }

        videoPlayer.setScrollable(true);

        // The selected item is assumed to be audio; any other TimeDataInfo makes this cast throw.
        audioData = (TimeDataAudio) videoPlayer.getDataGroupView().getCurrentData();
        soundInfo = audioData.getSoundInfo();
        initialPlayState = videoPlayer.getTimeline().isMuted();
        if (!initialPlayState) {
            videoPlayer.setVisibleOnly(true);
        }
        // Mute every other audio track while editing, remembering its mix factor
        savedMixFactors.clear();
        List<TimeDataInfo> timeDataList = videoPlayer.getTimeline().buildSoundTimeData();
        for (TimeDataInfo timeDataInfo : timeDataList) {
            TimeDataAudio temp = (TimeDataAudio) timeDataInfo;
            SoundInfo info = temp.getSoundInfo();
            // Only sounds with a different id are silenced, so the edited clip stays audible.
            if (soundInfo.getId() != info.getId()) {
                savedMixFactors.put(String.valueOf(info.getId()), info.getMixFactor());
                info.setMixFactor(0);
            }
        }

        savedMatchCutPoints.clear();
        if (soundInfo.getMatchCutPoints() != null) {
            // Confirm is disabled when there are no points while the project has scenes;
            // toggleMatchCutPoint applies the same rule.
            if (soundInfo.getMatchCutPoints().size() <= 0 && videoPlayer.getSceneCount() > 0) {
                $(R.id.ivSure).setEnabled(false);
            } else {
                $(R.id.ivSure).setEnabled(true);
            }
            savedMatchCutPoints.addAll(soundInfo.getMatchCutPoints());
        } else {
            $(R.id.ivSure).setEnabled(true);
        }

        // Only modes 32, 33 and 34 size and scroll the timeline; for other modes isInitialized
        // stays false and scrolling never seeks the player.
        if (soundInfo.getMode() == 33 || soundInfo.getMode() == 32 || soundInfo.getMode() == 34) {
            zoomTime = ScreenConfig.zoomTime;
            updateTimelineWidth(audioData.getTimelineEnd() - audioData.getTimelineStart());

            dataGroupView.setZoomTime(zoomTime);

            dataGroupView.start(videoPlayer.getTimeline());

            matchDataView.setSoundInfo(audioData);
            // Posted so it runs after the new timeline width has been laid out and getScrollX maps
            // onto the resized view.
            thumbScrollView.post(new Runnable() {
                @Override
                public void run() {
                    matchDataView.invalidate();
                    UiLogger.logLink("########### initdata:" + videoPlayer.getCurrentPosition() + ",speed:" + (10 / playSpeed) + " " + (50 / playSpeed) + ",mSoundInfo.getEnd():" + soundInfo.getEnd());
                    // The combined test holds whenever the position plus 50/playSpeed reaches the
                    // clip end (a 100 ms window at speed 0.5); the scroll then snaps to the full
                    // clip length times playSpeed.
                    if (videoPlayer.getCurrentPosition() - (10 / playSpeed) >= soundInfo.getEnd() || videoPlayer.getCurrentPosition() + (50 / playSpeed) >= soundInfo.getEnd()) {
                        int endScrollX = thumbScrollView.getScrollX(EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(soundInfo.getEnd() - soundInfo.getStart()) * playSpeed));
                        thumbScrollView.appScrollTo(endScrollX, false);
                        videoPlayer.setClipState(soundInfo.getEnd(), false);
                        isPlayEnd = true;
                    } else {
                        // Otherwise the scroll follows the player position minus the timeline
                        // start, times playSpeed.
                        int scrollX = thumbScrollView.getScrollX(EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(videoPlayer.getCurrentPosition() - audioData.getTimelineStart()) * playSpeed));
                        thumbScrollView.appScrollTo(scrollX, false);
                    }
                    updateAddDelLabel(matchDataView.checkSelectIndex(thumbScrollView.getScrollX()));
                    isInitialized = true;
                }
            });
        }
    }

    public final void initView() {
        // Binds views and wires the click, scroll and pinch listeners; matchDataView needs
        // videoPlayer, which onAttach has already set.
        AgentEvent.report("audio_match");
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.index_txt_matchcut);
        dataGroupContainer = (LinearLayout) $(R.id.ll_data_group);
        dataGroupView = (DataGroupSingleView) $(R.id.data_group);
        centerlineView = (CenterlineView) findViewById(R.id.center_line);
        centerlineView.setShowAddBtn(false);
        speedOneText = (TextView) $(R.id.tvSpeedOne);
        speedTwoText = (TextView) $(R.id.tvSpeedTwo);
        speedThreeText = (TextView) $(R.id.tvSpeedThree);

        $(R.id.ivSure).setOnClickListener(this);
        $(R.id.ivCancel).setOnClickListener(this);
        $(R.id.flAddDel).setOnClickListener(this);

        speedOneText.setOnClickListener(this);
        speedTwoText.setOnClickListener(this);
        speedThreeText.setOnClickListener(this);

        thumbScrollView = (ThumbHorizontalScrollView) $(R.id.hsv_timeline_voice);
        timelineContainer = (LinearLayout) $(R.id.rl_timeline);
        addDelText = (TextView) $(R.id.tvAddDel);

        thumbScrollView.setScrollViewListener(new ScrollInterceptor() {

            @Override
            public void computeScroll(int scrollX) {
            }

            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionUp() {

            }

            @Override
            public boolean isIntercept() {
                return false;
            }

            // Only this callback does work; it runs for both user drags and programmatic scrolls.
            @Override
            public void onScrollChanged(int x, boolean userScroll, boolean show_tool) {
                if (videoPlayer == null) {
                    return;
                }
                if (soundInfo == null) {
                    return;
                }
                // A drag pauses playback so the player follows the scroll instead of fighting it.
                if (userScroll) {
                    videoPlayer.setDirty(false);
                    videoPlayer.onVideoPause();
                }
                int progress = thumbScrollView.getProgress();
                // Once the player is 10/playSpeed past the end, playback stops and the scroll is
                // pinned to the clip's full scaled length.
                if (videoPlayer.getCurrentPosition() - (10 / playSpeed) >= soundInfo.getEnd()) {
                    isPlayEnd = true;
                    videoPlayer.onVideoPause();
                    thumbScrollView.setProgress(EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(soundInfo.getEnd() - soundInfo.getStart()) * playSpeed));
                    videoPlayer.setClipState(soundInfo.getEnd(), false);
                    return;
                } else {
                    // Seeking happens only while the player is not playing, not ready and the
                    // screen is initialized; otherwise the scroll came from playback and looping
                    // is turned off instead.
                    if (!videoPlayer.getVideoView().isPlaying() && !videoPlayer.isReady() && isInitialized) {
                        UiLogger.logLink("################# onProgress: onScrollChanged:" + progress + ", isHide:" + isHidden());
                        videoPlayer.setClipState(EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(progress) / playSpeed) + soundInfo.getStart(), false);
                        // When the mapped position lies within 10/playSpeed of the clip end, the
                        // scroll and player are pinned to the end and isPlayEnd is set.
                        if (EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(progress) / playSpeed) + soundInfo.getStart() - (10 / playSpeed) >= soundInfo.getEnd() || EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(progress) / playSpeed) + soundInfo.getStart() + (10 / playSpeed) >= soundInfo.getEnd()) {
                            UiLogger.logLink("################# onProgreabc:");
                            isPlayEnd = true;
                            thumbScrollView.setProgress(EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(soundInfo.getEnd() - soundInfo.getStart()) * playSpeed));
                            videoPlayer.setClipState(soundInfo.getEnd(), false);
                        }
                    } else {
                        videoPlayer.setLooping(false);
                    }
                    videoPlayer.setMuted(false);
                }

                // The label reads delete when the scroll position sits on an existing point, as
                // judged by checkSelectIndex.
                updateAddDelLabel(matchDataView.checkSelectIndex(thumbScrollView.getScrollX()));
            }
        });

        EditZoomRelativeLayout mZoomRelativeLayout = (EditZoomRelativeLayout) $(R.id.rl_thumbnail);
        mZoomRelativeLayout.setListener(new EditZoomRelativeLayout.OnZoomListener() {

            // Both values are captured in onDown, so a pinch scales from the zoom at gesture start
            // and rescrolls to the position the player had then.
            private float baseScale = 1f;
            private int downPosition = 0;

            @Override
            public void onZoom(double scale) {
                if (audioData == null) {
                    return;
                }
                // The result is clamped to 0.2 through ScreenConfig.maxZoomTime; base 0.5 with
                // scale 0.2 gives 0.1, raised to 0.2.
                float newZoomTime = (float) (baseScale * scale);
                newZoomTime = Math.max(0.2f, Math.min(ScreenConfig.maxZoomTime, newZoomTime));
                ScreenConfig.setZoomTime(newZoomTime);

                updateTimelineWidth(audioData.getTimelineEnd() - audioData.getTimelineStart());
                thumbScrollView.appScrollTo(thumbScrollView.getScrollX(downPosition - audioData.getTimelineStart()), false);
                DraftSaveManager.getInstance().setRunning(true);
                dataGroupView.setZoomTime(newZoomTime);
                dataGroupView.invalidate();
                matchDataView.invalidate();
            }

            @Override
            public void onOtherAction(MotionEvent event) {

            }

            @Override
            public void onUp() {
                UiLogger.logDebug(TAG, "zoomLayout onUp");
            }

            @Override
            public void onDown() {
                UiLogger.logDebug(TAG, "zoomLayout onDown");
                videoPlayer.onVideoPause();
                baseScale = ScreenConfig.zoomTime;
                downPosition = videoPlayer.getCurrentPosition();
            }

        });
        matchDataView = (MatchCutVoiceDataView) $(R.id.matchdataline);
        matchDataView.setRadius(DisplayUtil.dpToPx(2.0f));
        // getTimeline is read from the host here, which works because onAttach runs before
        // onViewCreated.
        matchDataView.setParamHandler(videoPlayer.getTimeline());
        matchDataView.setThumbHorizontalScrollView(thumbScrollView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivSure) {
            confirmMatchCut();
        } else if (id == R.id.ivCancel) {
            if (soundInfo == null) {
                return;
            }
            // A pending undo step is shown only if a point was toggled this session; the step id
            // depends on the sound's mode.
            if (hasMatchCutChanged) {
                if (soundInfo.getMode() == 32) {
                    videoPlayer.getTimeline().showStep(getString(R.string.index_txt_adjustment), 19, true);
                } else if (soundInfo.getMode() == 33) {
                    videoPlayer.getTimeline().showStep(getString(R.string.index_txt_adjustment), 21, true);
                } else if (soundInfo.getMode() == 34) {
                    videoPlayer.getTimeline().showStep(getString(R.string.index_txt_adjustment), 22, true);
                }
            }
            // Puts back the points captured in initData, dropping every add or delete made since.
            soundInfo.setMatchCutPoints(savedMatchCutPoints);

            videoPlayer.getTimeline().updateMatchCut(soundInfo);
            videoPlayer.setVolume(2);
            videoPlayer.setVisibleState(false, false);
        } else if (id == R.id.tvSpeedOne) {
            setPlaybackSpeed(1.0f);
        } else if (id == R.id.tvSpeedTwo) {
            setPlaybackSpeed(0.75f);
        } else if (id == R.id.tvSpeedThree) {
            setPlaybackSpeed(0.5f);
        } else if (id == R.id.flAddDel) {
            toggleMatchCutPoint();
        }
    }

    /**
     * The first change in a session records one step with the mode's id; later toggles reuse it.
     */
    public final void toggleMatchCutPoint() {
        if (soundInfo == null) {
            return;
        }
        if (!hasMatchCutChanged) {
            hasMatchCutChanged = true;

            if (soundInfo.getMode() == 32) {
                videoPlayer.getTimeline().recordStep(getString(R.string.index_txt_adjustment), 19);
            } else if (soundInfo.getMode() == 33) {
                videoPlayer.getTimeline().recordStep(getString(R.string.index_txt_adjustment), 21);
            } else if (soundInfo.getMode() == 34) {
                videoPlayer.getTimeline().recordStep(getString(R.string.index_txt_adjustment), 22);
            }
        }

        // A fresh copy is edited and then set, so the sound's current list is not changed in
        // place.
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(soundInfo.getMatchCutPoints());

        // Remove the selected point, or add one at the current position
        if (matchDataView.getSelectIndex() != -1) {
            // With a point selected, the point at that index is removed; with none, the current
            // scroll progress is added.
            list.remove(SafeParser.toInt(matchDataView.getSelectIndex()));
        } else {
            list.add(thumbScrollView.getProgress());
        }

        // Sorting keeps the points ascending after an insert at an arbitrary progress.
        Collections.sort(list);
        soundInfo.setMatchCutPoints(list);

        matchDataView.setSoundInfo(audioData);

        if (list.size() <= 0 && videoPlayer.getSceneCount() > 0) {
            $(R.id.ivSure).setEnabled(false);
        } else {
            $(R.id.ivSure).setEnabled(true);
        }

        updateAddDelLabel(matchDataView.checkSelectIndex(thumbScrollView.getScrollX()));
    }

    /**
     * Reports an event only when at least one point exists, then closes the screen.
     */
    public final void confirmMatchCut() {
        if (soundInfo == null) {
            return;
        }
        if (soundInfo != null && soundInfo.getMatchCutPoints() != null && soundInfo.getMatchCutPoints().size() > 0) {
            AgentEvent.report("audio_match_add");
        }
        videoPlayer.setVolume(3);
        videoPlayer.setVisibleState(false, false);
    }

    /**
     * Confirms the edit and always reports enabled.
     */
    @Override
    public boolean isEnabled() {
        confirmMatchCut();
        return true;
    }

    public void onPlayProgress(int position) {
        if (soundInfo == null) {
            return;
        }
        UiLogger.logLink("################# onProgresssssssss:" + position +",isPlayEnd:"+isPlayEnd+",mSoundInfo.getEnd() - 100:"+(soundInfo.getEnd() - 100));

        // Playback reached the end: loop back to the start
        if (isPlayEnd && position >= soundInfo.getEnd() - 100) {
            isPlayEnd = false;
            thumbScrollView.setProgress(5);
            thumbScrollView.appScrollTo(5, false);
            videoPlayer.setClipState(soundInfo.getStart(), false);
            videoPlayer.onVideoStart();
        } else {
            UiLogger.logLink("################# onProgress:" + position + ",sum:" + (audioData.getTimelineEnd() - audioData.getTimelineStart()) + ",mSoundInfo.getStart():" + audioData.getTimelineStart() + ",mSoundInfo.getEnd():" + audioData.getTimelineEnd() + "," + (audioData.getTimelineEnd() - audioData.getTimelineStart()) + ",start:" + ( EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(audioData.getTimelineEnd()) / playSpeed) - audioData.getTimelineStart()));

            float current = position;
            // Within 10/playSpeed of the end, playback pauses and the scroll is pinned once;
            // isPlayEnd keeps this from repeating.
            if ((current - 10.0f / playSpeed >= soundInfo.getEnd() || current + 10.0f / playSpeed >= soundInfo.getEnd()) && !isPlayEnd) {
                isPlayEnd = true;
                videoPlayer.onVideoPause();
                thumbScrollView.setProgress(EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(soundInfo.getEnd() - soundInfo.getStart()) * playSpeed));
                videoPlayer.setClipState(soundInfo.getEnd(), false);
                return;
            }

            isPlayEnd = false;

            // Otherwise the scroll tracks the position: (position minus clip start) times
            // playSpeed, so at 0.75 a 4000 offset scrolls to 3000.
            int scrollX = thumbScrollView.getScrollX(EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(position - soundInfo.getStart()) * playSpeed));
            thumbScrollView.appScrollTo(scrollX, false);

        }


    }

    public void updateAddDelLabel(boolean isDel) {
        if (isDel) {
            addDelText.setText("- " + getResources().getString(R.string.index_btn_delete));
        } else {
            addDelText.setText("+ " + getResources().getString(R.string.index_btn_add));
        }
    }

    /**
     * Any value other than the three listed leaves playSpeed and colors unchanged but still
     * reapplies the current speed.
     */
    public final void setPlaybackSpeed(float speed) {
        if (videoPlayer.getVideoView().isPlaying()) {
            wasPaused = false;
        } else {
            wasPaused = true;
        }
        videoPlayer.onVideoPause();
        if (speed == 1f) {
            speedOneText.setTextColor(getResources().getColor(R.color.i7));
            speedTwoText.setTextColor(getResources().getColor(R.color.t2));
            speedThreeText.setTextColor(getResources().getColor(R.color.t2));
            playSpeed = 1f;
        } else if (speed == 0.75f) {
            speedOneText.setTextColor(getResources().getColor(R.color.t2));
            speedTwoText.setTextColor(getResources().getColor(R.color.i7));
            speedThreeText.setTextColor(getResources().getColor(R.color.t2));
            playSpeed = 0.75f;
        } else if (speed == 0.5f) {
            speedOneText.setTextColor(getResources().getColor(R.color.t2));
            speedTwoText.setTextColor(getResources().getColor(R.color.t2));
            speedThreeText.setTextColor(getResources().getColor(R.color.i7));
            playSpeed = 0.5f;
        }
        // Every scene's first media object takes the new speed so video and audio stay matched.
        List<Scene> sceneList = videoPlayer.getSceneList();
        for (Scene scene : sceneList) {
            scene.firstMediaObject().setSpeed(playSpeed);
        }


        videoPlayer.setControls(true, false, true);

        if (soundInfo != null) {
            audioData.setSpeed(playSpeed);
        }
        videoPlayer.setControls(true, true, false);
        videoPlayer.setEditable(false, false);
        if (soundInfo != null) {
            // Reseeks so the same scroll progress points at the rescaled time; progress 2000 at
            // speed 0.5 seeks 4000 past the start.
            videoPlayer.setClipState(EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(thumbScrollView.getProgress()) / playSpeed) + soundInfo.getStart(), false);
        }
        // After 150 ms the seek is repeated, then playback resumes only if it was playing before
        // the change.
        speedOneText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (soundInfo != null) {
                    videoPlayer.setClipState(EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(thumbScrollView.getProgress()) / playSpeed) + soundInfo.getStart(), false);
                }
                videoPlayer.onEnd();
                if (!wasPaused) {
                    videoPlayer.onVideoStart();
                }
            }
        }, 150L);
    }

    /**
     * Line width is the clip length in seconds divided by zoomTime times itemSize, rounded up;
     * 6000 ms at zoom 2 with itemSize 100 gives 300.
     */
    public final void updateTimelineWidth(int timelineLength) {
        if (thumbScrollView == null) {
            return;
        }
        UiLogger.logLink("setThumbWidth: time " + timelineLength);

        int halfScreenWidth = DisplayUtil.getScreenWidth();
        int lineWidth = (int) Math.ceil(EditorUtils.millisToSeconds(timelineLength) / ScreenConfig.zoomTime * ScreenConfig.itemSize);
        // The full screen width is added to the line width, and the timeline, data group and match
        // view all take that total width.
        int timelineMaxLen = halfScreenWidth + lineWidth;
        thumbScrollView.setDuration(timelineLength);
        thumbScrollView.setLineWidth(lineWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) timelineContainer.getLayoutParams();
        layoutParams.width = timelineMaxLen;
        timelineContainer.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams dataGroupParams = (LinearLayout.LayoutParams) dataGroupContainer.getLayoutParams();
        dataGroupParams.width = timelineMaxLen;
        dataGroupContainer.setLayoutParams(dataGroupParams);
        matchDataView.setWidth(timelineMaxLen);
    }

}
