/*
 * Runs the match-cut auto-align screen: a scrollable thumbnail strip, audio waveform and match
 * data line, all synced to the host EditorView's playback position. After the view is created,
 * initView wires the widgets and the scroll and pinch listeners, then initData runs after a 200 ms
 * delay. It snapshots the player's scenes, loads the callback's scenes, sizes every strip to the
 * current zoom, rewinds to 0 and finally sets dataReady. The scroll listener and updateProgress
 * keep playback inside the range ending at the callback's current index. Confirm and cancel either
 * keep the edit or restore the snapshot.
 */
package com.cylerix.function.matchcut;

import android.content.Context;
import android.content.DialogInterface;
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
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.media.Scene;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataAudioView;
import com.cylerix.view.edit.EditZoomRelativeLayout;
import com.cylerix.view.edit.MatchCutDataView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.TimelineView;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;

import task.TaskRunner;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.draft.save.DraftSaveManager;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.editor.host.ScrollInterceptor;
import app.editor.host.Toggleable;
import app.media.EditorUtils;
import app.media.ScreenConfig;
import presenter.Presenter;
import presenter.impl.PresenterImpl;
import app.dialog.Dialogs;

/**
 * The host activity is cast to EditorView in onAttach, and callback must be set through
 * setCallback before the view is created, because initView's scroll listener and initData both
 * call it without a null check.
 */
public class MatchCutMainAutoCutFragment extends BaseFragment<Presenter>
        implements Presenter.PresenterView, View.OnClickListener, PositionListener, Toggleable {

    public static MatchCutMainAutoCutFragment newInstance() {
        MatchCutMainAutoCutFragment fragment = new MatchCutMainAutoCutFragment();
        return fragment;
    }

    public CenterlineView centerLine;

    public DataAudioView audioView;

    public EditorView player;
    public ThumbNailLineGroup thumbNailGroup;
    public ThumbHorizontalScrollView scrollView;
    public LinearLayout timelineContainer;
    public TimelineView timelineView;
    /**
     * Zoom level captured in initData and written back to ScreenConfig when the fragment is
     * hidden, so pinch zooming here does not change the zoom seen elsewhere.
     */
    public float timelineScale = 1.0f;
    /**
     * Set when playback is held near the end of the allowed range; updateProgress uses it to tell
     * a first arrival at the end from a second one, which rewinds to the start.
     */
    public boolean seeking = false;
    public MatchCutDataView matchDataView;
    public MatchCutMainFragment.SceneTimelineCallback callback;
    /**
     * Last scroll progress handled by the scroll listener; an equal value is ignored so repeated
     * scroll callbacks do no repeated seeking.
     */
    public int lastProgress = 0;

    /**
     * Copy of the player's scenes taken on each initData, used by finishEditing(true) to undo the
     * changes.
     */
    public ArrayList<Scene> sceneList = new ArrayList<>();


    /**
     * False until the delayed steps of initData finish; until then the scroll listener neither
     * clamps at the range end nor seeks the player.
     */
    public boolean dataReady = false;

    @Override
    public Presenter bindPresenter() {
        return new PresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_match, container, false);
        return mRoot;
    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Must run after onAttach has set player: the null check only guards listener registration,
     * and later lines call player directly.
     */
    public final void initView() {

        if (null != player) {

            player.registerPositionListener(this);
        }
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.matchcut_txt_align2);
        ((TextView) $(R.id.tvAutoClip)).setVisibility(View.VISIBLE);
        $(R.id.tv_auto).setVisibility(View.GONE);
        $(R.id.flAddDel).setVisibility(View.GONE);

        centerLine = (CenterlineView) findViewById(R.id.center_line);
        centerLine.setShowAddBtn(false);

        audioView = (DataAudioView) $(R.id.audio);
        audioView.setShowTopPaint(true);
        audioView.setRadius(DisplayUtil.dpToPx(2f));

        audioView.setParamHandler(player.getTimeline());


        $(R.id.ivSure).setOnClickListener(this);
        $(R.id.ivCancel).setOnClickListener(this);
        $(R.id.btn_fast_start).setOnClickListener(this);
        $(R.id.btn_fast_end).setOnClickListener(this);
        $(R.id.flAddDel).setOnClickListener(this);
        $(R.id.tv_auto).setOnClickListener(this);

        thumbNailGroup = (ThumbNailLineGroup) $(R.id.thumbnailCut);
        thumbNailGroup.setIsMatchCut(true);
        scrollView = (ThumbHorizontalScrollView) $(R.id.hsv_timeline);
        timelineContainer = (LinearLayout) $(R.id.rl_timeline);
        timelineView = (TimelineView) $(R.id.timeline);
        TextView btnAddDel = (TextView) $(R.id.tvAddDel);

        // Scrolling pauses the player when the gesture intercepts, then moves playback to the new
        // position unless it passes the end of the allowed range.
        scrollView.setScrollViewListener(new ScrollInterceptor() {
            @Override
            public void onScrollChanged(int progress, boolean intercept, boolean byFling) {
                if (null == thumbNailGroup) {
                    return;
                }
                // Scroll events that arrive while a pinch zoom is in progress are ignored, so
                // zoom-driven scroll changes do not seek.
                if (!thumbNailGroup.isZoomIng()) {
                    if (intercept) {
                        player.setDirty(false);
                        player.onVideoPause();
                    }
                    ThumbHorizontalScrollView view = scrollView;
                    // The progress argument is replaced with the scroll view's own progress before
                    // use.
                    progress = view.getProgress();
                    if (lastProgress == progress) {
                        return;
                    }
                    int index = callback.getCurrentIndex();
                    // Range end comes from the callback's current index. Both halves of the
                    // following test are true once progress reaches time - 50. For example, with
                    // time 3000, any progress from 2950 up triggers the snap-back.
                    int time = EditorUtils.secondsToMillis(index);
                    UiLogger.logLink("######################## onScrollChanged:" + time + ",progress:" + progress + "," + dataReady);
                    if (progress >= (time - 20) || progress >= time - 50) {
                        if (dataReady) {
                            int finalProgress = time;
                            // After a 10 ms delay on the UI thread, the strip is parked 50 ms
                            // before the end and the player 100 ms before it, paused with seeking
                            // set. updateProgress then treats the next end arrival as a wrap to
                            // the start.
                            TaskRunner.delay(10L).continueWith(task -> {
                                scrollView.setProgress(finalProgress - 50);
                                player.setCurrentTime(finalProgress - 100);
                                player.setTrackEnabled(finalProgress - 100, false);
                                seeking = true;
                                player.onVideoPause();
                                return null;
                            }, TaskRunner.UI_THREAD_EXECUTOR);
                            return;
                        }
                    }
                    // Only progress that passed the range check is remembered, so a snapped-back
                    // position is checked again on the next event.
                    lastProgress = progress;

                    // Seeks the player only when it is idle and data is loaded; otherwise it only
                    // turns looping off, so scrolling during playback does not fight the running
                    // position.
                    if (!player.getVideoView().isPlaying() && !player.isReady() && dataReady) {
                        player.setCurrentTime(progress);
                        thumbNailGroup.onGetPosition(progress, false);
                    } else {
                        player.setLooping(false);
                    }

                    if (player.isPlaying()) player.setTrackEnabled(progress, false);
                    player.setMuted(false);
                    // Selection is recomputed from the raw scroll offset and track count after
                    // each accepted scroll.
                    updateSelectIndex(matchDataView.checkSelectIndex(scrollView.getScrollX(), player.getTrackCount()));
                }
            }

            @Override
            public boolean isIntercept() {
                return false;
            }

            @Override
            public void onActionUp() {
            }

            @Override
            public void onActionDown() {
            }

            @Override
            public void computeScroll(int x) {
            }
        });
        //手势
        ((EditZoomRelativeLayout) $(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            // Playback position and zoom captured in onDown; each onZoom scales from these, not
            // from the previous step, so zoom factors do not compound.
            public int startPosition = 0;
            public float baseZoom = 1.0f;

            @Override
            public void onUp() {
                UiLogger.logDebug(TAG, "zoomLayout onUp");
                thumbNailGroup.sortEnd();
            }

            @Override
            public void onDown() {
                UiLogger.logDebug(TAG, "zoomLayout onDown");
                thumbNailGroup.zoomStart();
                player.onVideoPause();
                baseZoom = ScreenConfig.zoomTime;
                // The value returned by setPlayButtonState is kept as the position to hold in view
                // while the strip is rescaled.
                startPosition = player.setPlayButtonState(false);
            }

            @Override
            public void onZoom(double zoom) {

                float zoomTime = (float) (baseZoom * zoom);
                UiLogger.logDebug(TAG, "zoomLayout zoomTime " + zoomTime);
                // Zoom is relative to the scale captured in onDown and clamped to [0.2,
                // maxTimeScale]. With a base of 1.0 and zoom of 0.1, it becomes 0.2.
                ScreenConfig.setZoomTime(Math.max(0.2f, Math.min(ScreenConfig.maxZoomTime, zoomTime)));
                thumbNailGroup.zoomChange();
                // Widths are recomputed for the new zoom, then the saved position is clamped to
                // [0, length] and scrolled back into place.
                setThumbWidth(EditorUtils.secondsToMillis(player.getSpeed()));

                int progress = Math.max(0, Math.min(startPosition, EditorUtils.secondsToMillis(player.getSpeed())));
                scrollView.appScrollTo(scrollView.getScrollX(progress), false);
                DraftSaveManager.getInstance().setRunning(true);
                thumbNailGroup.invalidate();
                matchDataView.invalidate();
            }

            @Override
            public void onOtherAction(MotionEvent event) {
                thumbNailGroup.cancelLongPress();
            }
        });

        matchDataView = (MatchCutDataView) $(R.id.matchdataline);
        matchDataView.setIsMainView(false);
        matchDataView.setRadius(DisplayUtil.dpToPx(2f));
        matchDataView.setParamHandler(player.getTimeline());
        matchDataView.setThumbHorizontalScrollView(scrollView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

        scheduleInitData();
    }


    /**
     * The 200 ms delay lets the layout settle before initData runs on the UI thread.
     */
    public final void scheduleInitData() {
        TaskRunner.delay(200L).continueWith(this::initDataDelayed, TaskRunner.UI_THREAD_EXECUTOR);
    }

    /**
     * Skips loading if the fragment was hidden during the delay; onHiddenChanged runs initData
     * again when it is shown.
     */
    private Object initDataDelayed(TaskRunner task) throws Exception {
        if (isHidden()) {
            return null;
        }
        initData();
        return null;
    }

    /**
     * Playback-position handler that keeps progress inside [0, length] and holds or wraps it at
     * the end.
     */
    public void updateProgress(int progress) {
        if (null == player) {
            return;
        }
        int length = EditorUtils.secondsToMillis(player.getSpeed());
        // Second arrival: if seeking is already set and progress is within 500 ms of the end,
        // strip and player rewind to 5 ms after 10 ms, and seeking is cleared.
        if (seeking && progress >= length - 500) {

            TaskRunner.delay(10L).continueWith(task -> {
                scrollView.setProgress(5);
                player.setCurrentTime(5);
                player.setTrackEnabled(5, false);
                seeking = false;
                return null;
            }, TaskRunner.UI_THREAD_EXECUTOR);
        } else {
            // First arrival: progress within 100 ms of the end is pinned to length - 100 and
            // paused, with the strip at length - 50. With length 5000, progress 4950 becomes 4900.
            if (progress >= length - 100) {
                progress = length - 100;
                seeking = true;
                player.onVideoPause();
                scrollView.setProgress(length - 50);
                player.setCurrentTime(progress);
            } else {
                seeking = false;
                // Normal progress clears seeking, so only a continuous run to the end leads to the
                // rewind branch.
                progress = Math.max(0, Math.min(progress, length));
                scrollView.appScrollTo(scrollView.getScrollX(progress), false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm keeps the current scenes and hands control back through callback.onEditStart.
        if (id == R.id.ivSure) {
            finishEditing(false);
            callback.onEditStart();
        } else if (id == R.id.ivCancel) {
            // Asks before leaving. The first listener keeps the edits and calls onEditStart. The
            // second restores the snapshot and does not call onEditStart.
            Dialogs.showWithTitleRes(getSafeActivity(), R.string.matchcut_txt_align4, R.string.matchcut_txt_align3, R.string.index_btn_save, R.string.index_btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishEditing(false);
                            callback.onEditStart();
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishEditing(true);
                            dialog.dismiss();
                        }
                    }).show();
        } else if (id == R.id.btn_fast_start) {
            // Jumps to 50 ms before the selected track's start. The scroll target is clamped to
            // [0, length]; setTrackState gets the unclamped value.
            player.onVideoPause();
            int[] range = player.getTrackRange();
            int startMillis = range[0];
            startMillis -= 50;
            scrollView.appScrollTo(scrollView.getScrollX(Math.max(0, Math.min(startMillis, EditorUtils.secondsToMillis(player.getSpeed())))), false);
            player.setTrackState(startMillis, false);
        } else if (id == R.id.btn_fast_end) {
            player.onVideoPause();
            int[] range = player.getTrackRange();
            int endMillis = range[1];
            endMillis += 50;
            // Moves 50 ms past the track end, except when the track count equals the selected
            // track minus one; in that case it stays exactly on the end.
            if (player.getTrackCount() == player.getSelectedTrack() - 1) {
                endMillis = range[1];
            }
            scrollView.appScrollTo(scrollView.getScrollX(Math.max(0, Math.min(endMillis, EditorUtils.secondsToMillis(player.getSpeed())))), false);
            player.setTrackState(endMillis, false);
        }
    }

    /**
     * Can run again each time the fragment is shown. It re-snapshots the scenes and the zoom
     * before the delayed layout steps.
     */
    public final void initData() {


        sceneList.clear();
        sceneList.addAll(player.getSceneList());

        timelineScale = ScreenConfig.zoomTime;

        player.setScenes(callback.getScenes());
        // Waits 300 ms before loading thumbnails and widths, then posts again so the scroll and
        // seek to 0 happen after the new widths are laid out.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbNailGroup.setSceneList(callback.getScenes());
                setThumbWidth(EditorUtils.secondsToMillis(callback.getSceneDuration()));
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        matchDataView.setMoveStatue(1);
                        matchDataView.invalidate();
                        int time = 0;
                        UiLogger.logLink("######################## init:" + player.setPlayButtonState(false));
                        player.setCurrentTime(time);
                        scrollView.appScrollTo(time, false);
                        thumbNailGroup.onGetPosition(time, false);
                        updateSelectIndex(matchDataView.checkSelectIndex(scrollView.getScrollX(), player.getTrackCount()));
                        thumbNailGroup.setIndex(player.getTrackCount(), true);
                        // Set last, so scroll events caused by the reset above do not trigger the
                        // end-of-range snap-back.
                        dataReady = true;
                    }
                });
            }
        }, 300);
    }

    public void setCallback(MatchCutMainFragment.SceneTimelineCallback callback) {
        this.callback = callback;
    }

    /**
     * Sizes the strips in pixels from durations: each is its span in seconds divided by zoomTime,
     * times itemSize, plus one screen width.
     */
    public final void setThumbWidth(int duration) {
        if (scrollView == null)
            return;
        UiLogger.logLink("setThumbWidth: time " + duration);
        int maxWidth = CoreUtils.getDisplayMetrics2().widthPixels;
        // With millisToSeconds(duration) equal to 4, zoomTime 1, itemSize 60 and a 1080 px screen,
        // min is 240 and leftWidth is 1320.
        int min = (int) Math.ceil(EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize);
        int leftWidth = maxWidth + min;
        // The timeline, its container and the audio view use the player's full duration, while the
        // thumbnails and match data use the passed duration.
        int texWidth = (int) Math.ceil(EditorUtils.millisToSeconds(player.getDuration()) / ScreenConfig.zoomTime * ScreenConfig.itemSize);
        int rightWidth = (maxWidth + texWidth);
        scrollView.setDuration(player.getDuration());
        scrollView.setLineWidth(texWidth);

        FrameLayout.LayoutParams rLyp = ((FrameLayout.LayoutParams) timelineContainer.getLayoutParams());
        rLyp.width = rightWidth;
        timelineContainer.setLayoutParams(rLyp);

        LinearLayout.LayoutParams llp = ((LinearLayout.LayoutParams) timelineView.getLayoutParams());
        llp.width = rightWidth;
        timelineView.setLayoutParams(llp);

        llp = ((LinearLayout.LayoutParams) thumbNailGroup.getLayoutParams());
        llp.width = leftWidth;
        thumbNailGroup.setLayoutParams(llp);

        llp = ((LinearLayout.LayoutParams) audioView.getLayoutParams());
        llp.width = rightWidth;
        audioView.setLayoutParams(llp);
        audioView.postDelayed(new Runnable() {
            @Override
            public void run() {
                audioView.invalidate();
            }
        }, 200);

        // Match data is sized like the thumbnails so its selection offsets line up with them.
        matchDataView.setWidth(leftWidth);
    }

    /**
     * Scrolls the caller back first. With delete true it restores the scenes saved in initData,
     * undoing changes made on this screen.
     */
    public final void finishEditing(boolean delete) {
        if (null != callback)
            callback.scrollToPosition(false);

        if (delete) {
            player.setScenes(sceneList);
        }
    }

    public void updateSelectIndex(boolean hasSelect) {

    }

    @Override
    public boolean onGetPosition(int progress, boolean finished) {
        if (null != thumbNailGroup) {
            thumbNailGroup.onGetPosition(progress, false);
        }
        return false;
    }

    /**
     * Showing re-registers the position listener and reloads. Hiding clears the selection, pauses,
     * restores the saved zoom and resets the flags, so the next initData starts fresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (null != player) {

                player.registerPositionListener(this);
            }
            //恢复横向时长
            initData();
        } else {
            matchDataView.setSelectIndex(-1);
            updateSelectIndex(false);
            player.onVideoPause();
            ScreenConfig.setZoomTime(timelineScale);
            seeking = false;
            dataReady = false;
        }
    }

    @Override
    public void switchScene() {
        if (null == thumbNailGroup || null == player) {
            return;
        }
        UiLogger.logLink("################ switchScene sub:" + player.getTrackCount());
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbNailGroup.setIndex(player.getTrackCount(), true);
            }
        }, 200);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView; any other context makes this cast throw
        // ClassCastException.
        player = (EditorView) context;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
