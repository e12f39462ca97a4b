/*
 * Drives a screen for placing match-cut points on one audio item: it takes the current time data
 * from the host handler, mutes the other audio, lays out a scrollable timeline scaled by the
 * shared zoom, and maps scroll progress to player positions through the chosen preview speed.
 * Scroll, zoom and player-progress callbacks keep the scroll view and the player seek position in
 * step, and stop at the audio end. The add/delete button inserts the centerline progress as a
 * sorted point or removes the selected one, adding one undo entry per visit. Hiding the fragment
 * puts back sound, mix factors and zoom, and cancel also puts back the saved points.
 */
package com.pelvovik.fragment.matchcut;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataAudio;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupSingleView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.MatchCutVoiceDataView;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Scene;

import h.h_2;

import lib.base.data.util.ConvertUtils;
import lib.common.util.DisplayUtil;
import lib.common.util.LogUtil;
import lib.editor.fragment.matchcut.presenter.MatchCutVoicePresenter;
import lib.editor.fragment.matchcut.presenter.impl.MatchCutVoicePresenterImpl;
import lib.editor.listener.BackPressHandler;
import lib.editor.listener.ScrollViewListener;
import lib.editor.listener.VideoEditorHandler;
import lib.editor.utils.TimeUtils;
import lib.editor.utils.TimelineScale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lives as a shown/hidden fragment: onHiddenChanged(false) re-runs initData, and hiding undoes
 * what initData changed, so each show is paired with one hide.
 */
public class MatchCutVoiceFragment extends BaseFragment<MatchCutVoicePresenter> implements MatchCutVoicePresenter.MatchCutVoiceView, View.OnClickListener, BackPressHandler {

    private LinearLayout mDataGroupLayout, mTimelineLayout;

    private TextView mTvSpeedOne, mTvSpeedTwo, mTvSpeedThree, mTvAddDel;
    private SoundInfo mSoundInfo;
    private MatchCutVoiceDataView mMatchDataView;

    private CenterlineView mCenterlineView;
    private DataGroupSingleView mDataGroupView;
    private ThumbHorizontalScrollView mVoiceHsv;
    private VideoEditorHandler mEditorHandler;
    /**
     * TimelineScale.zoom as it was on entry; pinch zoom changes the shared value, and hiding
     * writes this back.
     */
    private float mOriginalZoom = 1.0f;
    /**
     * mIsUndoAdded keeps undo to one entry per visit; mIsPlayEnd marks that playback was parked at
     * the audio end, so the next progress near the end restarts from the start.
     */
    private boolean mIsUndoAdded = false, mIsPlayEnd = false;
    /**
     * Preview speed, one of 1.0, 0.75 or 0.5. Scroll progress is the timeline stretched by
     * 1/mSpeed, so a position is progress / mSpeed + start.
     */
    private float mSpeed = 1.0f;

    /**
     * 把匹配点保存起来
     */
    private ArrayList<Integer> mOriginalPoints = new ArrayList<>();
    private boolean mIsOriginalSoundOn = false;//原声是否开启

    private Map<String, Integer> mMixFactorMap = new HashMap<String, Integer>();//其他音频的音量
    /**
     * The audio item being edited, cast from the time-data manager's current data; null until
     * initData finds current data.
     */
    TimeDataAudio mTimeDataAudio;


    public static MatchCutVoiceFragment newInstance() {
        return new MatchCutVoiceFragment();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoEditorHandler, or this cast throws
        // ClassCastException on attach.
        mEditorHandler = (VideoEditorHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_match_voice, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Data loads through the h_2 callback, not here, so initData runs after the view is in
        // place.
        loadDataDelayed();
    }

    private void loadDataDelayed() {
        h_2.k(200L).i(this::onLoadDelay, h_2.j);
    }

    private Object onLoadDelay(h_2 task) throws Exception {
        // If the fragment was hidden before the callback fires, loading is skipped;
        // onHiddenChanged(false) calls initData itself.
        if (isHidden())
            return null;
        initData();
        return null;
    }

    @Override
    protected MatchCutVoicePresenter bindPresenter() {
        return new MatchCutVoicePresenterImpl(this);
    }

    private void initData() {
        // With no current data nothing is set up, so mSoundInfo stays null and every handler that
        // checks it does nothing.
        if (mEditorHandler.getParamHandler().getTimeDataManager().getCurrentData() != null) {
            mEditorHandler.setMatchCutMode(true);
            mTimeDataAudio = (TimeDataAudio) mEditorHandler.getParamHandler().getTimeDataManager().getCurrentData();
            mSoundInfo = mTimeDataAudio.getSoundInfo();
            mIsOriginalSoundOn = mEditorHandler.getParamHandler().isOriginalSoundOn();
            // Original sound is switched on for this screen; mIsOriginalSoundOn keeps the old
            // state so hiding only switches it off again if it was off.
            if (!mIsOriginalSoundOn) {
                mEditorHandler.setOriginalSoundEnabled(true);
            }
            // Each other audio's mix factor is saved under its id as a string, then set to 0. The
            // map is cleared first so values from an earlier visit are not restored.
            mMixFactorMap.clear();
                /*  把其他的音频数据静音
                 * */
            for (TimeDataInfo info : mEditorHandler.getParamHandler().getAudioList()) {
                // Every entry of the audio list is cast to TimeDataAudio, so a list holding
                // another TimeDataInfo type would throw here.
                SoundInfo temInfo = ((TimeDataAudio) info).getSoundInfo();
                if (mSoundInfo.getId() != temInfo.getId()) {
                    mMixFactorMap.put(String.valueOf(temInfo.getId()), temInfo.getMixFactor());
                    temInfo.setMixFactor(0);
                }
            }

            // mOriginalPoints is a copy that cancel writes back. Later edits replace the list on
            // mSoundInfo and do not change this copy.
            mOriginalPoints.clear();
            if (mSoundInfo.getMatchCutPoints() != null) {
                // Confirm is enabled when points exist or the handler reports no media; with media
                // and an empty list it stays disabled until a point is added.
                if (mSoundInfo.getMatchCutPoints().size() > 0 || mEditorHandler.getMediaCount() <= 0) {
                    $(R.id.ivSure).setEnabled(true);
                } else {
                    $(R.id.ivSure).setEnabled(false);

                }

                mOriginalPoints.addAll(mSoundInfo.getMatchCutPoints());
            } else {
                $(R.id.ivSure).setEnabled(true);
            }
            // Only modes 32, 33 and 34 get a timeline. Any other mode leaves the views empty, and
            // mIsReady stays false.
            if (mSoundInfo.getMode() == 32 || mSoundInfo.getMode() == 33 || mSoundInfo.getMode() == 34) {
                mOriginalZoom = TimelineScale.zoom;
                // Thumb width is sized from the item's timeline length, for example end 9000 minus
                // start 3000 gives 6000.
                int duration = mTimeDataAudio.getTimelineEnd() - mTimeDataAudio.getTimelineStart();
                setThumbWidth(duration);
                mDataGroupView.setZoomTime(mOriginalZoom);
                mDataGroupView.start(mEditorHandler.getParamHandler());
                mMatchDataView.setSoundInfo(mTimeDataAudio);

                // Posted to the scroll view so the scroll positions run after the new width from
                // setThumbWidth has been laid out.
                mVoiceHsv.post(() -> {
                    mMatchDataView.invalidate();
                    LogUtil.log("########### initdata:" + mEditorHandler.getCurrentPosition(false) + ",speed:" + (10f / mSpeed) + " " + (50f / mSpeed) + ",mSoundInfo.getEnd():" + mSoundInfo.getEnd());
                    // At speed 0.5 the margins are 20 and 100. The second test holds whenever the
                    // first does, so a player position within 50 / mSpeed of the audio end parks
                    // the view at the end.
                    if (mEditorHandler.getCurrentPosition(false) - 10f / mSpeed >= mSoundInfo.getEnd() || mEditorHandler.getCurrentPosition(false) + 50f / mSpeed >= mSoundInfo.getEnd()) {
                        ThumbHorizontalScrollView mVoiceHsv = this.mVoiceHsv;
                        // The full audio length times mSpeed gives the scroll progress of the end;
                        // for example 4000 ms at 0.5 gives 2000.
                        mVoiceHsv.appScrollTo(mVoiceHsv.getScrollX(TimeUtils.s2ms(TimeUtils.ms2s(mSoundInfo.getEnd() - mSoundInfo.getStart()) * mSpeed)), false);
                        mEditorHandler.seekTo(mSoundInfo.getEnd(), false);
                        mIsPlayEnd = true;
                    } else {
                        // Otherwise the view scrolls to the player position relative to the item's
                        // timeline start.
                        int newProgrss = mVoiceHsv.getScrollX(mEditorHandler.getCurrentPosition(false) - mTimeDataAudio.getTimelineStart());
                        mVoiceHsv.appScrollTo(newProgrss, false);
                    }
                    setAddDelState(mMatchDataView.checkSelectIndex(mVoiceHsv.getScrollX()));
                    // From here on the scroll listener is allowed to seek the player.
                    mIsReady = true;
                });

            }
        }
    }

    private void initView() {
        AgentEvent.report("audio_match");
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.index_txt_matchcut);
        mDataGroupLayout = (LinearLayout) $(R.id.ll_data_group);
        mDataGroupView = (DataGroupSingleView) $(R.id.data_group);

        mCenterlineView = (CenterlineView) findViewById(R.id.center_line);
        mCenterlineView.setShowAddBtn(false);
        mTvSpeedOne = (TextView) $(R.id.tvSpeedOne);
        mTvSpeedTwo = (TextView) $(R.id.tvSpeedTwo);
        mTvSpeedThree = (TextView) $(R.id.tvSpeedThree);
        $(R.id.ivSure).setOnClickListener(this);
        $(R.id.ivCancel).setOnClickListener(this);
        $(R.id.flAddDel).setOnClickListener(this);
        mTvSpeedOne.setOnClickListener(this);
        mTvSpeedTwo.setOnClickListener(this);
        mTvSpeedThree.setOnClickListener(this);

        mVoiceHsv = (ThumbHorizontalScrollView) $(R.id.hsv_timeline_voice);
        mTimelineLayout = (LinearLayout) $(R.id.rl_timeline);

        mTvAddDel = (TextView) $(R.id.tvAddDel);

        // User scrolling drives the player: each scroll change seeks to the matching position
        // unless the player is playing, seeking, or setup is not finished.
        mVoiceHsv.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void computeScroll(int x) {

            }

            @Override
            public boolean isIntercept() {
                return false;
            }

            @Override
            public void onActionUp() {
            }

            @Override
            public void onScrollChanged(int scrollX, int oldScrollX, boolean isTouch, boolean onTouchMove) {
                if (mEditorHandler != null && mSoundInfo != null) {
                    // A touch-driven scroll stops auto-scroll and pauses playback so the player
                    // follows the finger.
                    if (isTouch) {
                        mEditorHandler.setAutoScroll(false);
                        mEditorHandler.onVideoPause();
                    }
                    // getProgress is the stretched timeline offset that is converted back with /
                    // mSpeed below.
                    int start = mVoiceHsv.getProgress();
                    // Once the player is already 10 / mSpeed past the end, the view and the player
                    // are clamped to the audio end.
                    if (mEditorHandler.getCurrentPosition(false) - 10f / mSpeed >= mSoundInfo.getEnd()) {
                        mIsPlayEnd = true;
                        mEditorHandler.onVideoPause();
                        mVoiceHsv.setProgress(TimeUtils.s2ms(TimeUtils.ms2s(mSoundInfo.getEnd() - mSoundInfo.getStart()) * mSpeed));
                        mEditorHandler.seekTo(mSoundInfo.getEnd(), false);
                    } else {
                        if (!mEditorHandler.getEditor().isPlaying() && !mEditorHandler.isSeeking() && mIsReady) {
                            LogUtil.log("################# onProgress: onScrollChanged:" + start + ", isHide:" + isHidden());
                            // Progress 3000 at speed 0.75 seeks to 4000 past the audio start.
                            mEditorHandler.seekTo(TimeUtils.s2ms(TimeUtils.ms2s(start) / mSpeed) + mSoundInfo.getStart(), false);
                            // A seek landing within 10 / mSpeed of the end is snapped to the end,
                            // and mIsPlayEnd is set so the next play restarts from the start.
                            if (TimeUtils.s2ms(TimeUtils.ms2s(start) / mSpeed) + mSoundInfo.getStart() - (10f / mSpeed) >= mSoundInfo.getEnd() || (TimeUtils.s2ms(TimeUtils.ms2s(start) / mSpeed) + mSoundInfo.getStart() + 10f / mSpeed) >= mSoundInfo.getEnd()) {
                                LogUtil.log("################# onProgre" + "abc:");
                                mIsPlayEnd = true;
                                mVoiceHsv.setProgress(TimeUtils.s2ms(TimeUtils.ms2s(mSoundInfo.getEnd() - mSoundInfo.getStart()) * mSpeed));
                                mEditorHandler.seekTo(mSoundInfo.getEnd(), false);
                            }
                        } else {
                            // A scroll during playing or seeking does not seek; it only clears the
                            // handler's seeking flag.
                            mEditorHandler.setSeeking(false);
                        }
                        // The add/delete label is refreshed from whether the current scroll
                        // position is on a point.
                        mEditorHandler.setDragging(false);
                        setAddDelState(mMatchDataView.checkSelectIndex(mVoiceHsv.getScrollX()));
                    }

                }
            }
        });
        EditZoomRelativeLayout zoomLayout = (EditZoomRelativeLayout) $(R.id.rl_thumbnail);
        zoomLayout.setListener(new EditZoomRelativeLayout.OnZoomListener() {
            float startScale = 1.0f;
            int startProgress = 0;

            @Override
            public void onDown() {
                LogUtil.logWithTag(TAG, "zoomLayout onDown");
                mEditorHandler.onVideoPause();
                // The scale and player position are taken at touch-down; onZoom multiplies this
                // start scale, so the pinch factor is relative to the start of the gesture.
                startScale = TimelineScale.zoom;
                startProgress = mEditorHandler.getCurrentPosition(false);
            }

            @Override
            public void onOtherAction(MotionEvent event) {

            }

            @Override
            public void onUp() {
                LogUtil.logWithTag(TAG, "zoomLayout onUp");
            }

            @Override
            public void onZoom(double scale) {
                if (mTimeDataAudio == null) {
                    return;
                }
                float newScale = (float) (startScale * scale);
                // Zoom is clamped to between 0.2 and TimelineScale.maxZoom; a start of 1.0 with a
                // pinch of 0.1 gives 0.1, which becomes 0.2.
                float curScale = Math.max(0.2f, Math.min(TimelineScale.maxZoom, newScale));
                TimelineScale.setZoom(curScale);
                setThumbWidth(mTimeDataAudio.getTimelineEnd() - mTimeDataAudio.getTimelineStart());
                // After resizing, the view scrolls back to the position captured on down, so the
                // same spot stays under the centerline.
                int newProgrss = mVoiceHsv.getScrollX(startProgress - mTimeDataAudio.getTimelineStart());
                mVoiceHsv.appScrollTo(newProgrss, false);
                // Zoom changes flag the draft as updated.
                DraftManager.getInstance().setIsUpdate(true);

                mDataGroupView.setZoomTime(curScale);
                mDataGroupView.invalidate();
                mMatchDataView.invalidate();
            }
        });
        // The point view reads scroll positions from mVoiceHsv and paints points from the param
        // handler; it must be wired before initData uses it.
        mMatchDataView = (MatchCutVoiceDataView) $(R.id.matchdataline);
        mMatchDataView.setRadius(DisplayUtil.dpToPx(2F));
        mMatchDataView.setParamHandler(mEditorHandler.getParamHandler());
        mMatchDataView.setThumbHorizontalScrollView(mVoiceHsv);

    }

    /**
     * 切换试听速度
     */
    private void changeSpeed(float speed) {
        // Remembers whether playback was running so the delayed step only restarts it in that
        // case.
        if (mEditorHandler.getEditor().isPlaying()) {
            mIsPausedBefore = false;
        } else {
            mIsPausedBefore = true;
        }
        mEditorHandler.onVideoPause();
        // Only 1, 0.75 and 0.5 change mSpeed; any other value keeps the old speed but still
        // reapplies it below. The chosen label gets color i7, the others t2.
        if (speed == 1f) {
            mTvSpeedOne.setTextColor(getResources().getColor(R.color.i7));
            mTvSpeedTwo.setTextColor(getResources().getColor(R.color.t2));
            mTvSpeedThree.setTextColor(getResources().getColor(R.color.t2));
            this.mSpeed = 1.0f;
        } else if (speed == 0.75f) {
            mTvSpeedOne.setTextColor(getResources().getColor(R.color.t2));
            mTvSpeedTwo.setTextColor(getResources().getColor(R.color.i7));
            mTvSpeedThree.setTextColor(getResources().getColor(R.color.t2));
            this.mSpeed = 0.75f;
        } else if (speed == 0.5f) {
            mTvSpeedOne.setTextColor(getResources().getColor(R.color.t2));
            mTvSpeedTwo.setTextColor(getResources().getColor(R.color.t2));
            mTvSpeedThree.setTextColor(getResources().getColor(R.color.i7));
            this.mSpeed = 0.5f;
        }

        // Speed is set on the first media of each scene, so a scene with no media would throw
        // here.
        for (Scene scene : mEditorHandler.getSceneList()) {
            scene.getAllMedia().get(0).setSpeed(this.mSpeed);
        }
        // The scenes are reloaded first, then the audio speed is set and data reloaded again,
        // before the player is rebuilt.
        mEditorHandler.reloadData(true, false, true);

        if (mSoundInfo != null) {
            mTimeDataAudio.setSpeed(this.mSpeed);
        }
        mEditorHandler.reloadData(true, true, false);

        mEditorHandler.rebuildPlayer(false, false);
        if (mSoundInfo != null) {
            // Seeks the rebuilt player to the same scroll progress under the new speed; progress
            // 2000 at 0.5 goes to 4000 past the start.
            mEditorHandler.seekTo(TimeUtils.s2ms(TimeUtils.ms2s(mVoiceHsv.getProgress()) / mSpeed) + mSoundInfo.getStart(), false);
        }
        // The seek is repeated after 150 ms together with the preview refresh, and playback
        // resumes only if it was running before the change.
        mTvSpeedOne.postDelayed(() -> {
            if (mSoundInfo != null) {
                mEditorHandler.seekTo(TimeUtils.s2ms(TimeUtils.ms2s(mVoiceHsv.getProgress()) / mSpeed) + mSoundInfo.getStart(), false);
            }
            mEditorHandler.refreshPreview();
            if (!mIsPausedBefore)
                mEditorHandler.onVideoStart();
        }, 150);

    }

    /**
     * 设置缩略图的宽度
     */
    private void setThumbWidth(int time) {
        if (mVoiceHsv == null)
            return;
        LogUtil.log("setThumbWidth: time " + time);
        DisplayMetrics metrics = CoreUtils.getMetrics();
        // The full screen width is added as padding to the timeline width, so the start and end of
        // the track can scroll under the centerline.
        int leftMargin = metrics.widthPixels;
        // Width is seconds / zoom * itemWidth, rounded up; with an itemWidth of 100, 6000 ms at
        // zoom 2 gives 300, plus a screen width of 1080 gives 1380.
        int width = (int) Math.ceil(TimeUtils.ms2s(time) / (TimelineScale.zoom) * TimelineScale.itemWidth);
        width += leftMargin;
        mVoiceHsv.setDuration(time);
        // The scroll view is given the duration and the padding-free line width, which it uses to
        // map between scroll X and progress.
        mVoiceHsv.setLineWidth(width - leftMargin);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTimelineLayout
                .getLayoutParams();
        // The timeline row, the data group row and the point view all get the same padded width so
        // they scroll together.
        layoutParams.width = width;
        mTimelineLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mDataGroupLayout
                .getLayoutParams();
        layoutParams2.width = width;
        mDataGroupLayout.setLayoutParams(layoutParams2);
        mMatchDataView.setWidth(width);
    }

    @Override
    public boolean onBackPress() {
        // Back press is always consumed and acts like confirm, so the current points are kept.
        onSure();
        return true;
    }

    public void onProgress(int progress) {
        if (mSoundInfo == null)
            return;
        LogUtil.log("################# onProgresssssssss:" + progress + ",isPlayEnd:" + mIsPlayEnd + ",mSoundInfo.getEnd() - 100:" + (mSoundInfo.getEnd() - 100));
        // After a park at the end, the next progress within 100 of the end restarts playback from
        // the audio start, with the scroll at 5.
        if (mIsPlayEnd && progress >= (mSoundInfo.getEnd() - 100)) {
            mIsPlayEnd = false;
            mVoiceHsv.setProgress(5);
            mVoiceHsv.appScrollTo(5, false);
            mEditorHandler.seekTo(mSoundInfo.getStart(), false);
            mEditorHandler.onVideoStart();
        } else {
            LogUtil.log("################# onProgress:" + progress + ",sum:" + (mTimeDataAudio.getTimelineEnd() - mTimeDataAudio.getTimelineStart()) + ",mSoundInfo.getStart():" + mTimeDataAudio.getTimelineStart() + ",mSoundInfo.getEnd():" + mTimeDataAudio.getTimelineEnd()
                    + "," + (mTimeDataAudio.getTimelineEnd() - mTimeDataAudio.getTimelineStart()) + ",start:" + (TimeUtils.s2ms(TimeUtils.ms2s(mTimeDataAudio.getTimelineEnd()) / mSpeed) - mTimeDataAudio.getTimelineStart()));
            // Since progress + 10 / mSpeed >= end also covers the first test, any progress within
            // 10 / mSpeed of the end parks playback there once; mIsPlayEnd blocks doing it again.
            if (((progress - 10f / mSpeed) >= mSoundInfo.getEnd() || (progress + 10f / mSpeed) >= mSoundInfo.getEnd()) && !mIsPlayEnd) {
                mIsPlayEnd = true;
                mEditorHandler.onVideoPause();
                mVoiceHsv.setProgress(TimeUtils.s2ms(TimeUtils.ms2s(mSoundInfo.getEnd() - mSoundInfo.getStart()) * mSpeed));
                mEditorHandler.seekTo(mSoundInfo.getEnd(), false);
            } else {
                mIsPlayEnd = false;
                // Otherwise the player position moves the scroll view: position minus start, times
                // mSpeed, for example 4000 at 0.5 gives 2000.
                mVoiceHsv.appScrollTo(mVoiceHsv.getScrollX(TimeUtils.s2ms(TimeUtils.ms2s(progress - mSoundInfo.getStart()) * mSpeed)), false);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Teardown runs only if initData found data and an editor handler is set.
        if (hidden) {
            if (mSoundInfo != null && mEditorHandler != null) {
                mEditorHandler.setMatchCutMode(false);
                setAddDelState(false);
                mMatchDataView.setSelectIndex(-1);
                // Original sound is switched off again only if it was off on entry; if it was
                // already on, it is left on.
                if (!mIsOriginalSoundOn) {
                    mEditorHandler.setOriginalSoundEnabled(mIsOriginalSoundOn);
                }
                // Only audio whose id was saved in mMixFactorMap gets its mix factor back; audio
                // added since entry is not changed.
                for (TimeDataInfo info : mEditorHandler.getParamHandler().getAudioList()) {
                    SoundInfo temInfo = ((TimeDataAudio) info).getSoundInfo();
                    if (mMixFactorMap.containsKey(String.valueOf(temInfo.getId()))) {
                        temInfo.setMixFactor(mMixFactorMap.get(String.valueOf(temInfo.getId())));
                    }
                }
                mEditorHandler.onVideoPause();
                // Zoom returns to the value on entry, on the data group and on the shared
                // TimelineScale.
                mDataGroupView.setZoomTime(mOriginalZoom);
                TimelineScale.setZoom(mOriginalZoom);
                mDataGroupView.recycler();
                // The last position and the seek below both convert the scroll progress with
                // the speed.
                mEditorHandler.setLastPosition(TimeUtils.s2ms(TimeUtils.ms2s(mVoiceHsv.getProgress()) / mSpeed) + mTimeDataAudio.getTimelineStart());
                mEditorHandler.seekTo(TimeUtils.s2ms(TimeUtils.ms2s(mVoiceHsv.getProgress()) / mSpeed) + mTimeDataAudio.getTimelineStart(), false);

                // Flags are reset so the next show adds a new undo entry and waits for its own
                // setup before seeking.
                mIsUndoAdded = false;
                mIsPlayEnd = false;
                mIsReady = false;
            }
        } else {
            AgentEvent.report("audio_match");
            initData();
        }
    }

    private void onSure() {

        if (mSoundInfo == null)
            return;
        // A confirm with at least one point is reported as an added match.
        if (mSoundInfo != null) {
            if (mSoundInfo.getMatchCutPoints() != null && mSoundInfo.getMatchCutPoints().size() > 0) {
                AgentEvent.report("audio_match_add");

            }
        }

        // Confirm closes with exit type 3; cancel uses 2.
        mEditorHandler.setExitType(3);
        mEditorHandler.closeFragment(false, false);

    }

    private boolean mIsPausedBefore = false;
    private boolean mIsReady = false;

    private void onAddOrDelete() {
        if (this.mSoundInfo == null)
            return;
        // Only the first edit of a visit records an undo entry: modes 32, 33 and 34 use codes 19,
        // 21 and 22, and other modes record none.
        if (!mIsUndoAdded) {
            mIsUndoAdded = true;
            if (this.mSoundInfo.getMode() == 32) {
                mEditorHandler.getParamHandler().addUndo(getString(R.string.index_txt_adjustment), 19);
            } else if (this.mSoundInfo.getMode() == 33) {
                mEditorHandler.getParamHandler().addUndo(getString(R.string.index_txt_adjustment), 21);
            } else if (this.mSoundInfo.getMode() == 34) {
                mEditorHandler.getParamHandler().addUndo(getString(R.string.index_txt_adjustment), 22);

            }
        }
        // Edits work on a new list built from the current points, and that list then replaces the
        // one on mSoundInfo.
        ArrayList<Integer> matchCutPoints = new ArrayList<>();
        if (mSoundInfo.getMatchCutPoints() != null) {
            matchCutPoints.addAll(mSoundInfo.getMatchCutPoints());
        }
        int selectIndex = mMatchDataView.getSelectIndex();
        // With no point selected, the centerline progress is added; with a point selected, that
        // point is removed.
        if (selectIndex == -1) {
            int progress = mVoiceHsv.getProgress();
            matchCutPoints.add(progress);
        } else {
            // index is an int, so remove(int) removes by position, not by value.
            int index = ConvertUtils.toInt(selectIndex);
            matchCutPoints.remove(index);
        }
        // Points are kept in ascending order; a point added at 2500 into [1000, 4000] ends up in
        // the middle.
        Collections.sort(matchCutPoints);
        mSoundInfo.setMatchCutPoints(matchCutPoints);
        mMatchDataView.setSoundInfo(mTimeDataAudio);
        // Same confirm rule as initData: enabled when points remain or there is no media.
        if (matchCutPoints.size() > 0 || mEditorHandler.getMediaCount() <= 0) {
            $(R.id.ivSure).setEnabled(true);
        } else {
            $(R.id.ivSure).setEnabled(false);
        }
        // After the edit, the label shows delete if the scroll position is on a point, and add
        // otherwise.
        setAddDelState(mMatchDataView.checkSelectIndex(mVoiceHsv.getScrollX()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.flAddDel) {
            onAddOrDelete();
        } else if (id == R.id.ivSure) {
            onSure();
        } else if (id == R.id.ivCancel) {
            if (mSoundInfo == null)
                return;
            // The undo entry is revoked only if this visit added one, using the same mode-to-code
            // mapping.
            if (mIsUndoAdded) {
                if (mSoundInfo.getMode() == 32) {
                    mEditorHandler.getParamHandler().revokeUndo(getString(R.string.index_txt_adjustment), 19, true);
                } else if (mSoundInfo.getMode() == 33) {
                    mEditorHandler.getParamHandler().revokeUndo(getString(R.string.index_txt_adjustment), 21, true);
                } else if (mSoundInfo.getMode() == 34) {
                    mEditorHandler.getParamHandler().revokeUndo(getString(R.string.index_txt_adjustment), 22, true);
                }
            }

            // The points go back to a fresh copy of the entry snapshot and are passed to the param
            // handler.
            mSoundInfo.setMatchCutPoints(new ArrayList<>(mOriginalPoints));
            mEditorHandler.getParamHandler().updateSoundInfo(mSoundInfo);

            mEditorHandler.setExitType(2);
            mEditorHandler.closeFragment(false, false);
        } else if (id == R.id.tvSpeedOne) {
            changeSpeed(1.0f);
        } else if (id == R.id.tvSpeedTwo) {
            changeSpeed(0.75f);
        } else if (id == R.id.tvSpeedThree) {
            changeSpeed(0.5f);
        }
    }

    //更新添加/删除按钮文字
    public void setAddDelState(boolean selected) {
        // True means the centerline is on a point, so the button offers delete; false offers add.
        if (selected) {
            mTvAddDel.setText("- " + getResources().getString(R.string.index_btn_delete));
        } else {
            mTvAddDel.setText("+ " + getResources().getString(R.string.index_btn_add));
        }
    }
}
