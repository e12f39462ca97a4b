/*
 * Hosts the match-cut auto-cut step of the editor: a zoomable, horizontally scrolling thumbnail
 * timeline kept in step with the host activity's player. After the view is built, initialisation
 * runs in stages: a 200 ms delay, a 300 ms delay that sizes the timeline, then a posted step that
 * seeks to 0 and sets ready. Scrolling seeks the player. Playback reports move the scroll
 * position, and both paths clamp the playhead just short of the end. The scene list read at init
 * is kept so the cancel dialog can put it back; confirming keeps the scenes that were applied.
 */
package com.pelvovik.fragment.matchcut;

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

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataAudioView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.MatchCutDataView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Scene;

import tasks.DelayTask;

import app.common.ui.dialog.DialogUtil;
import app.base.utils.DensityUtils;
import app.base.utils.Logger;
import app.edit.fragment.matchcut.mvp.MatchCutContract;
import app.edit.fragment.matchcut.mvp.impl.MatchCutPresenter;
import app.edit.listener.BackPressHandler;
import app.edit.listener.EditActivityCallback;
import app.edit.listener.PositionListener;
import app.edit.listener.ScrollViewListener;
import app.edit.utils.Config;
import app.edit.utils.TimeUtils;

import java.util.ArrayList;

/**
 * Edit callbacks go to the host activity through editor and to the parent match-cut screen through
 * callback. Both must be set before initView and initData run.
 */
public class MatchCutMainAutoCutFragment extends BaseFragment<MatchCutContract> implements MatchCutContract.View, View.OnClickListener, PositionListener, BackPressHandler {
    public ThumbNailLineGroup thumbNailLineGroup;
    public ThumbHorizontalScrollView thumbScrollView;
    /**
     * Config.zoom as captured by initData. Hiding the fragment writes it back, which undoes any
     * pinch zoom done on this screen.
     */
    public float zoomLevel = 1f;
    public CenterlineView centerLineView;
    public TimelineView timelineView;
    public LinearLayout timelineContainer;
    public MatchCutDataView matchCutDataView;
    public DataAudioView audioView;
    public EditActivityCallback editor;
    public MatchCutMainFragment.MatchCutCallback callback;
    /**
     * Set when the playhead has been parked near the end. The next playback report within 500 ms
     * of the end then rewinds to 5 ms instead of following playback.
     */
    public boolean nearEnd = false;
    /**
     * Last scroll progress handled by the scroll listener, so repeated callbacks with an unchanged
     * progress are ignored.
     */
    public int lastScrollProgress = 0;
    /**
     * False until the final posted step of initData has run, and cleared again on hide. While
     * false, scrolling never seeks the player or parks the playhead.
     */
    public boolean ready = false;

    /**
     * Copy of the param handler's scene list taken in initData. finishEditing(true) hands it back
     * to the editor.
     */
    public ArrayList<Scene> matchCutScenes = new ArrayList<>();

    public static MatchCutMainAutoCutFragment newInstance() {
        MatchCutMainAutoCutFragment fragment = new MatchCutMainAutoCutFragment();
        return fragment;
    }

    @Override
    public MatchCutContract bindPresenter() {
        return new MatchCutPresenter(this);
    }


    @Override
    public boolean showsBackButton() {
        return true;
    }

    public final void scheduleDelayedInit() {
        // The delay lets the layout settle before initData. initIfVisible then skips the work if
        // the fragment was hidden in the meantime.
        DelayTask.after(200L).then(this::initIfVisible, DelayTask.MAIN_EXECUTOR);
    }

    private Object initIfVisible(DelayTask task) throws Exception {
        if (isHidden()) {
            return null;
        }
        initData();
        return null;
    }

    /**
     * Runs on the main executor after the end-of-timeline wrap. It moves the scroll view, the
     * player and the position display to 5 ms and clears nearEnd.
     */
    private Object resetPlayhead(DelayTask task) throws Exception {
        thumbScrollView.setProgress(5);
        editor.seekTo(5);
        editor.updatePosition(5, false);
        nearEnd = false;
        return null;
    }

    /**
     * Follows player progress in ms. With a 10000 ms timeline, a report of 9900 pauses, scrolls to
     * 9950, seeks to 9900 and sets nearEnd. A later report of at least 9500 while nearEnd is set
     * schedules resetPlayhead. Any other value just scrolls to the matching x.
     */
    public void handlePlaybackPosition(int ms) {
        if (editor == null) {
            return;
        }

        int duration = TimeUtils.toMs(editor.getMaxPosition());
        if (nearEnd && ms >= duration - 500) {
            DelayTask.after(10L).then(this::resetPlayhead, DelayTask.MAIN_EXECUTOR);
            return;
        }

        if (ms >= duration - 100) {
            nearEnd = true;
            editor.onVideoPause();
            thumbScrollView.setProgress(duration - 50);
            editor.seekTo(duration - 100);
            return;
        }
        nearEnd = false;
        // Clamps the position into [0, duration] before converting it to a scroll offset.
        int seekPosition = Math.max(0, Math.min(ms, duration));
        thumbScrollView.appScrollTo(thumbScrollView.getScrollX(seekPosition), false);
    }

    /**
     * Always asks the parent to refresh (passing false). With true it also reapplies the scene
     * list saved in initData, rolling back the scenes applied there.
     */
    public final void finishEditing(boolean restoreAutoCutMode) {
        if (callback != null) {
            callback.onRefreshRequested(false);
        }
        if (restoreAutoCutMode) {
            // restore the scene list saved in initData
            editor.setMatchCutScenes(matchCutScenes);
        }
    }

    @Override
    public boolean onGetPosition(int pos, boolean forceSeek) {
        if (thumbNailLineGroup != null) {
            thumbNailLineGroup.onGetPosition(pos, false);
        }
        return false;
    }

    @Override
    public void onPlayerCompletion() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditActivityCallback, otherwise this cast throws
        // ClassCastException.
        editor = (EditActivityCallback) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, the listener is registered again and the whole staged init repeats. On hide,
        // the selection is cleared, playback paused, the saved zoom restored and both state flags
        // reset.
        if (!hidden) {
            if (editor != null) {
                editor.registerPositionListener(this);
            }
            initData();
        } else {
            matchCutDataView.setSelectIndex(-1);
            updateSelection(false);
            editor.onVideoPause();
            Config.setZoom(zoomLevel);
            nearEnd = false;
            ready = false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Must follow initView, because initData uses the views and listeners set up there.
        scheduleDelayedInit();
    }
    public void updateSelection(boolean selected) {
    }    @Override
    public void switchScene() {//切换片段
        // Waits 200 ms before highlighting the scene. The index is read inside the runnable, so it
        // reflects the editor's current scene when the runnable runs.
        if (null == thumbNailLineGroup || null == editor) {
            return;
        }
        Logger.d("################ switchScene sub:" + editor.getCurrentIndex());
        thumbScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbNailLineGroup.setIndex(editor.getCurrentIndex(), true);
            }
        }, 200);
    }
    public void setCallback(MatchCutMainFragment.MatchCutCallback callback) {
        this.callback = callback;
    }


    /**
     * Binds the layout views, registers this fragment for player positions and installs the scroll
     * and pinch-zoom listeners. matchCutDataView is bound last, and callbacks that touch it assume
     * initView has finished.
     */
    public final void initView() {
        if (editor != null) {
            editor.registerPositionListener(this);
        }

        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.matchcut_txt_align2);
        ((TextView) $(R.id.tvAutoClip)).setVisibility(View.VISIBLE);
        $(R.id.tv_auto).setVisibility(View.GONE);
        $(R.id.flAddDel).setVisibility(View.GONE);

        centerLineView = (CenterlineView) findViewById(R.id.center_line);
        centerLineView.setShowAddBtn(false);

        audioView = $(R.id.audio);
        audioView.setShowTopPaint(true);
        audioView.setRadius(DensityUtils.dp2px(2.0F));
        audioView.setParamHandler(editor.getParamHandler());

        $(R.id.ivSure).setOnClickListener(this);
        $(R.id.ivCancel).setOnClickListener(this);
        $(R.id.btn_fast_start).setOnClickListener(this);
        $(R.id.btn_fast_end).setOnClickListener(this);
        $(R.id.flAddDel).setOnClickListener(this);
        $(R.id.tv_auto).setOnClickListener(this);

        thumbNailLineGroup = (ThumbNailLineGroup) $(R.id.thumbnailCut);
        thumbNailLineGroup.setIsMatchCut(true);
        thumbScrollView = (ThumbHorizontalScrollView) $(R.id.hsv_timeline);
        timelineContainer = (LinearLayout) $(R.id.rl_timeline);
        timelineView = (TimelineView) $(R.id.timeline);
        TextView tv_del_line = (TextView) $(R.id.tvAddDel);
        thumbScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, boolean isUser, boolean overFlag) {
                // Scroll events are ignored while the thumbnails are zooming, because onZoom sets
                // the scroll position itself.
                if (thumbNailLineGroup == null || thumbNailLineGroup.isZoomIng()) {
                    return;
                }
                // A drag by the user pauses playback and turns seeking off, so the player does not
                // fight the finger.
                if (isUser) {
                    editor.setSeekEnabled(false);
                    editor.onVideoPause();
                }
                int currentProgress = thumbScrollView.getProgress();
                if (lastScrollProgress == currentProgress) {
                    return;
                }
                int duration = TimeUtils.toMs(callback.getTotalDuration());
                Logger.d("######################## onScrollChanged:" + duration + ",progress:" + currentProgress + "," + ready);
                // Taken once progress is within 50 ms of the end; for example, with duration 10000
                // a progress of 9960 passes. The playhead is then parked at 9900 and nearEnd is
                // set, but only once ready.
                if (currentProgress >= duration - 20 || currentProgress >= duration - 50) {
                    if (ready) {
                        // stop just before the end and pause playback
                        DelayTask.after(10L).then(task -> {
                            thumbScrollView.setProgress(duration - 50);
                            int endPosition = duration - 100;
                            editor.seekTo(endPosition);
                            editor.updatePosition(endPosition, false);
                            nearEnd = true;
                            editor.onVideoPause();
                            return null;
                        }, DelayTask.MAIN_EXECUTOR);
                        return;
                    }
                }
                lastScrollProgress = currentProgress;
                // Scroll changes caused by playback, by a seek in progress, or arriving before
                // init has finished only clear the playing state. Only other scroll changes seek
                // the player.
                if (editor.getEditor().isPlaying() || editor.isSeeking() || !ready) {
                    editor.setPlayingState(false);
                } else {
                    editor.seekTo(currentProgress);
                    thumbNailLineGroup.onGetPosition(currentProgress, false);
                }

                if (editor.isPlayingTimeline()) {
                    editor.updatePosition(currentProgress, false);
                }
                editor.setScrolling(false);
                // Recomputes which data-line segment sits under the scroll position for the
                // current scene.
                updateSelection(matchCutDataView.checkSelectIndex(thumbScrollView.getScrollX(), editor.getCurrentIndex()));
            }

            @Override
            public void onActionUp() {

            }

            @Override
            public void computeScroll(int l) {

            }

            @Override
            public boolean isIntercept() {
                return false;
            }


        });
        ((EditZoomRelativeLayout) $(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            // Captured in onDown, so the whole gesture scales from the zoom and playhead it
            // started with rather than compounding on each step.
            public int startPosition = 0;
            public float startZoomLevel = 1f;

            @Override
            public void onDown() {

                Logger.d(TAG, "zoomLayout onDown");
                thumbNailLineGroup.zoomStart();
                editor.onVideoPause();
                startZoomLevel = Config.zoom;
                startPosition = editor.getPlayPosition(false);
            }

            @Override
            public void onZoom(double percent) {
                // The new zoom is the start zoom times the gesture factor, clamped to [0.2,
                // Config.maxZoom]. For example, 1.0 × 0.1 gives 0.1, which is raised to 0.2.
                float power = (float) (startZoomLevel * percent);
                Logger.d(TAG, "zoomLayout zoomTime " + power);
                Config.setZoom(Math.max(0.2F, Math.min(Config.maxZoom, power)));
                thumbNailLineGroup.zoomChange();
                refreshThumbWidth(TimeUtils.toMs(editor.getMaxPosition()));
                // After the widths change, the scroll view is moved back to the playhead captured
                // at gesture start, so the same time stays in view. The draft is flagged as
                // updated.
                int pos = Math.max(0, Math.min(startPosition, TimeUtils.toMs(editor.getMaxPosition())));
                thumbScrollView.appScrollTo(thumbScrollView.getScrollX(pos), false);
                DraftManager.getInstance().setIsUpdate(true);
                thumbNailLineGroup.invalidate();
                matchCutDataView.invalidate();
            }

            @Override
            public void onOtherAction(MotionEvent ev) {
                thumbNailLineGroup.cancelLongPress();
            }

            @Override
            public void onUp() {
                Logger.d(TAG, "zoomLayout onUp");
                thumbNailLineGroup.sortEnd();
            }
        });
        matchCutDataView = $(R.id.matchdataline);
        matchCutDataView.setIsMainView(false);
        matchCutDataView.setRadius(DensityUtils.dp2px(2.0F));
        matchCutDataView.setParamHandler(editor.getParamHandler());
        matchCutDataView.setThumbHorizontalScrollView(thumbScrollView);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fast_start) {
            editor.onVideoPause();
            // Jumps to 50 ms before the first of the current scene positions. The scroll target is
            // clamped to [0, max position].
            int point = editor.getScenePositions()[0] - 50;
            thumbScrollView.appScrollTo(thumbScrollView.getScrollX(Math.max(0, Math.min(point, TimeUtils.toMs(editor.getMaxPosition())))), false);
            editor.setPositionSmooth(point, false);
            return;
        } else if (v.getId() == R.id.btn_fast_end) {
            editor.onVideoPause();
            int[] ss = editor.getScenePositions();
            // Jumps to 50 ms past the second scene position, or exactly to it on the last scene,
            // where nothing follows.
            int point = ss[1] + 50;
            if (editor.getCurrentIndex() == editor.getSceneCount() - 1) {
                point = ss[1];
            }
            thumbScrollView.appScrollTo(thumbScrollView.getScrollX(Math.max(0, Math.min(point, TimeUtils.toMs(editor.getMaxPosition())))), false);
            editor.setPositionSmooth(point, false);
            return;
        } else if (v.getId() == R.id.ivSure) {
            finishEditing(false);
            callback.onAdjustStarted();

        } else if (v.getId() == R.id.ivCancel) {
            // The first listener keeps the applied scenes and moves the parent on, as the check
            // button does. The second passes true to finishEditing, which restores the scene list
            // saved at init.
            DialogUtil.showConfirm(getSafeActivity(), R.string.matchcut_txt_align4, R.string.matchcut_txt_align3, R.string.index_btn_save, R.string.index_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishEditing(false);
                    callback.onAdjustStarted();
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishEditing(true);
                    dialog.dismiss();
                }
            }).show();


        }
    }

    /**
     * Converts durations to pixel widths at the current zoom: pixels for the time, divided by
     * Config.zoom, times Config.pixelScale, rounded up. One screen width is then added so the
     * content can scroll fully past both edges. The thumbnail strip and data line use the width of
     * timelineWidth. The container, ruler and audio view use the width of the editor's full
     * duration.
     */
    public final void refreshThumbWidth(int timelineWidth) {
        if (null == thumbScrollView) {
            return;
        }
        Logger.d("setThumbWidth: time " + timelineWidth);

        int right = CoreUtils.getMetrics().widthPixels;
        int clipWidth = (int) Math.ceil(TimeUtils.timeToPixels(timelineWidth) / Config.zoom * Config.pixelScale);
        int timelineBodyWidth = clipWidth + right;
        int fullDurationWidth = (int) Math.ceil(TimeUtils.timeToPixels(editor.getDuration()) / Config.zoom * Config.pixelScale);
        int timelineTotalWidth = fullDurationWidth + right;

        thumbScrollView.setDuration(editor.getDuration());
        thumbScrollView.setLineWidth(fullDurationWidth);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) timelineContainer.getLayoutParams();
        layoutParams.width = timelineTotalWidth;
        timelineContainer.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        layoutParams3.width = timelineTotalWidth;
        timelineView.setLayoutParams(layoutParams3);

        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) thumbNailLineGroup.getLayoutParams();
        layoutParams4.width = timelineBodyWidth;
        thumbNailLineGroup.setLayoutParams(layoutParams4);

        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        layoutParams5.width = timelineTotalWidth;
        audioView.setLayoutParams(layoutParams5);
        // The audio waveform is redrawn 200 ms later, after the new width has been laid out.
        audioView.postDelayed(new Runnable() {
            @Override
            public void run() {
                audioView.invalidate();
            }
        }, 200);

        matchCutDataView.setWidth(timelineBodyWidth);
    }

    public final void initData() {
        // Clearing first stops repeated shows from appending duplicates to the saved list.
        matchCutScenes.clear();
        matchCutScenes.addAll(editor.getParamHandler().getSceneList());

        zoomLevel = Config.zoom;
        // The saved copy above is taken before this call replaces the editor's scenes with the
        // parent's list.
        editor.setMatchCutScenes(callback.getScenes());
        // After 300 ms the thumbnails and widths are set. The seek to 0 waits one more post, so it
        // runs after those layout changes.
        thumbScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbNailLineGroup.setSceneList(callback.getScenes());
                refreshThumbWidth(TimeUtils.toMs(editor.getMaxPosition()));
                thumbScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after two delays, so the fragment may already be hidden. In
                        // that case ready stays false.
                        if (isHidden()) {
                            return;
                        }
                        matchCutDataView.setMoveStatue(1);
                        matchCutDataView.invalidate();
                        Logger.d("######################## init:" + editor.getPlayPosition(false));
                        editor.seekTo(0);
                        thumbScrollView.appScrollTo(0, false);
                        thumbNailLineGroup.onGetPosition(0, false);
                        updateSelection(matchCutDataView.checkSelectIndex(thumbScrollView.getScrollX(), editor.getCurrentIndex()));
                        thumbNailLineGroup.setIndex(editor.getCurrentIndex(), true);
                        // Set last, so scroll callbacks fired by the seek and scroll to 0 above do
                        // not seek the player or park at the end.
                        ready = true;
                    }
                });
            }
        }, 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is stored in mRoot, and the view lookups in initView are made against
        // it.
        mRoot = inflater.inflate(R.layout.fragment_edit_match, container, false);
        return mRoot;
    }
}
