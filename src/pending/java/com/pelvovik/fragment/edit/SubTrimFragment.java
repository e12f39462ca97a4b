/*
 * Shows a trim bar for the clip being edited. refreshTimeline copies media from the
 * CropActionListener, builds a thumbnail strip once, and sizes the range seek bar with handles at
 * the clip's trim start and end. Dragging the left or right handle writes a new time range into a
 * working copy and passes it to the player, while dragging the progress handle only seeks.
 * setCurrentPosition follows playback and jumps back to the trim start, pausing, near the trim
 * end. In split mode the bar's times are measured from the split start held in the clip's VideoOb.
 */
package com.pelvovik.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.ui.extrangseekbar.TrimCropSeekbarPlus;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import core.common.base.mvp.presenter.BasePresenter;
import core.common.base.util.TimeFormatUtil;
import core.logger.impl.Logger;
import core.editor.listener.CropActionListener;
import core.editor.listener.EditSubFragment;
import core.editor.utils.TimeUtils;

import n.b0.g_2;

public final class SubTrimFragment extends BaseFragment<BasePresenter> implements
        EditSubFragment, View.OnClickListener {
    /**
     * Supplies the media and the player; it stays null until setPlayer, and most methods here
     * return early while it is null.
     */
    private CropActionListener player;
    /**
     * Copy taken in refreshTimeline while thumbnails are not loaded; applyTimeRange adds its trim
     * start to bar values, so it must be set before any handle is released.
     */
    private MediaObject originalMedia;
    /**
     * Working copy taken again on every refreshTimeline; new ranges are written here and sent
     * through player.updateMedia.
     */
    private MediaObject currentMedia;
    /**
     * Read from originalMedia's tag or built fresh; decides split mode and gives the split start
     * that setCurrentPosition and refreshTimeline subtract.
     */
    private VideoOb videoOb;

    /**
     * Last position in bar milliseconds, written by the listener and setCurrentPosition;
     * refreshTimeline reads the player only when this is zero or less.
     */
    public long currentTime;

    private TrimCropSeekbarPlus seekBar;
    private VideoThumbNailAlterView thumbView;

    // 分割模式
    private boolean splitMode;
    /**
     * thumbIndex is stored in beginTouch and picks what the later change callbacks do.
     */
    private final RangSeekBarBase.OnRangeSeekBarChangeListener seekListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        // 1: left thumb, 2: right thumb, 3: progress thumb
        private int thumbIndex;


        // Returns false for index 0; if the player is playing it pauses and returns false for the
        // progress thumb but true for a range thumb; otherwise returns true.
        @Override
        public boolean beginTouch(int thumbIndex) {
            this.thumbIndex = thumbIndex;
            if (thumbIndex == 0) {
                return false;
            }
            CropActionListener actionListener = player;
            if (actionListener != null && actionListener.getMediaPlayer() != null
                    && actionListener.getMediaPlayer().isPlaying()) {
                player.onVideoPause();
                return thumbIndex == 3 ? false : true;
            }
            return true;
        }

        @Override
        public String getCurrentTime(int thumbIndex) {
            return null;
        }

        @Override
        public void onLimitOut(boolean leftLimit) {

        }

        // On release a range thumb rewrites the clip range and seeks to the left handle, while the
        // progress thumb only seeks.
        @Override
        public void rangeSeekBarValuesChanged(long minValue, long maxValue, long currentPos) {

            switch (thumbIndex) {
                case 1:
                    applyTimeRange(seekBar.getSelectedMinValue(), seekBar.getSelectedMaxValue());
                    seekPlayer(seekBar.getSelectedMinValue(), true);
                    currentTime = minValue;
                    break;
                case 2:
                    applyTimeRange(seekBar.getSelectedMinValue(), seekBar.getSelectedMaxValue());
                    seekPlayer(seekBar.getSelectedMinValue(), true);
                    currentTime = maxValue;
                    break;
                case 3:
                    seekPlayer(currentPos, true);
                    currentTime = currentPos;
                    break;
            }
            // Cleared so change events that arrive without a new touch fall through every case.
            thumbIndex = 0;
        }

        // While dragging, the player follows the finger; range thumbs refresh only the label, and
        // the media range stays unchanged until release.
        @Override
        public void rangeSeekBarValuesChanging(long currentPos, boolean fromUser) {

            switch (thumbIndex) {
                case 1:
                case 2:
                    long _minValue = seekBar.getSelectedMinValue();
                    long _maxValue = seekBar.getSelectedMaxValue();
                    seekPlayer(currentPos, true);
                    showRemainDuration(_minValue, _maxValue);
                    break;
                case 3:
                    seekPlayer(currentPos, true);
                    break;
            }
        }
    };

    /**
     * Shows the handle again after setCurrentPosition hid it during playback.
     */
    @Override
    public void resetSeekBarHand() {
        if (seekBar != null) {
            if (seekBar != null) {
                seekBar.setIsHideHand((false));
            }
            if (seekBar != null) {
                seekBar.invalidate();
            }
        }
    }

    public void initData() {

    }

    /**
     * Callers cast a long span to int before passing it here.
     */
    public String formatTime(int millisecond) {
        return TimeFormatUtil.formatDuration(g_2.c(0, millisecond), true, true);
    }

    /**
     * The label shows the selected span, e.g. handles at 2000 and 7500 ms give 5500 ms.
     */
    private void showRemainDuration(long minValue, long maxValue) {
        rand_timtv.setText(getResources().getString(R.string.index_txt_selected1, formatTime((int) (maxValue - minValue))));
    }

    /**
     * Bar values count from originalMedia's start, so its trim start is added: with trim start 3
     * s, handles at 1000 and 4000 ms set the range 4 s to 7 s.
     */
    private void applyTimeRange(long minValue, long maxValue) {
        if (currentMedia != null) {
            float start = TimeUtils.msToSeconds(minValue);
            currentMedia.setTimeRange(start + originalMedia.getTrimStart(), TimeUtils.msToSeconds(maxValue) + originalMedia.getTrimStart());
            showRemainDuration(minValue, maxValue);
            if (player != null) {
                player.updateMedia(currentMedia);
            }
        }
    }

    /**
     * Every caller in this class passes start true, so the offset is 0 and 2500 ms seeks to 2.5 s;
     * with false the working copy's trim start would be subtracted.
     */
    private void seekPlayer(long currentTime, boolean start) {
        if (player != null && player.getMediaPlayer() != null) {
            if (currentMedia != null) {
                int currentMs = (int) currentTime;
                float startTime = start ? 0 : currentMedia.getTrimStart();
                player.getMediaPlayer().seekTo(TimeUtils.millisToSeconds(currentMs) - startTime);
            }
        }
    }

    public void setPlayer(CropActionListener player) {
        this.player = player;
    }

    private TextView rand_timtv;

    /**
     * Runs from onViewCreated after inflation; the listener is attached only if the bar exists in
     * the layout.
     */
    public void initView() {
        rand_timtv = (TextView) findViewById(R.id.tvRemainDuration);
        thumbView = (VideoThumbNailAlterView) findViewById(R.id.split_videoview);
        seekBar = (TrimCropSeekbarPlus) findViewById(R.id.m_extRangeSeekBar);
        if (seekBar != null) {
            seekBar.setHorizontalFadingEdgeEnabled(false);
        }
        if (seekBar != null) {
            seekBar.setOnRangSeekBarChangeListener(seekListener);
        }


    }

    /**
     * position is in seconds; the handle is hidden while the bar follows playback.
     */
    @Override
    public void setCurrentPosition(float position) {
        if (null == player || null == seekBar) {
            return;
        }

        Logger.e("################### setCurrentPosition @@ :" + position);

        // Needs videoOb, so refreshTimeline must have run before playback reports positions.
        float delay = splitMode ? videoOb.getSpStart() : 0;

        if (seekBar != null) {
            seekBar.setIsHideHand((true));
        }
        currentTime = TimeUtils.secondsToMs(position);
        if (seekBar != null) {
            seekBar.setProgress(currentTime);
        }

        // Within 50 ms of the trim end the player rewinds to the trim start and pauses; e.g. trim
        // end 8 s and delay 0 give a threshold of 7950 ms.
        if (currentTime >= TimeUtils.secondsToMs(currentMedia.getTrimEnd() - delay) - 50) {
            if (player != null) {
                if (player.getMediaPlayer() != null) {
                    player.getMediaPlayer().seekTo(currentMedia.getTrimStart() - delay);
                }
            }
            if (seekBar != null) {
                seekBar.setProgress(TimeUtils.secondsToMs(currentMedia.getTrimStart() - delay));
            }
            player.onVideoPause();
        }
    }

    /**
     * Skipped while the user is touching the bar, so a rebuild cannot move handles under the
     * finger.
     */
    @Override
    public void refreshTimeline(int editType, Object data) {
        if (seekBar != null && seekBar.getIsFocusing()) {
            return;
        }
        if (null == player || thumbView == null) {
            return;
        }
        // The thumbnail strip and originalMedia are built only while the thumb view reports no
        // thumbnails loaded.
        if (!thumbView.getIsLoadThumb()) {
            VirtualVideo virtualVideo = new VirtualVideo();
            Scene scene = VirtualVideo.createScene();

            originalMedia = player != null && player.getEditMedia() != null ? player.getEditMedia().copy() : null;
            if (originalMedia != null) {
                originalMedia.setAnimationList(null);
            }
            videoOb = originalMedia != null && originalMedia.getTag() != null ? (VideoOb) originalMedia.getTag() : new VideoOb(originalMedia);
            splitMode = videoOb.isSplit();
            // Split mode limits the source media to the split range; otherwise the copy covers its
            // whole intrinsic duration.
            if (splitMode) {
                originalMedia = player != null && player.getSourceMedia() != null ? player.getSourceMedia().copy() : null;
                if (originalMedia != null) {
                    originalMedia.setTimeRange(videoOb.getSpStart(), videoOb.getSpEnd());
                }
            } else if (originalMedia != null) {
                float duration = originalMedia.getIntrinsicDuration();
                originalMedia.setTimeRange(0, duration);
            }

            scene.addMedia(originalMedia);
            virtualVideo.addScene(scene);
            //绘制缩略图
            if (thumbView != null) {
                thumbView.recycle();
            }
            if (thumbView != null) {
                thumbView.setVirtualVideo(player.getAspectRatio(), virtualVideo);
            }

            if (thumbView != null) {
                thumbView.setStartThumb();
            }
        }
        // Taken from the source media in split mode and the edit media otherwise; both branches
        // may yield null.
        currentMedia = splitMode ? (null == player.getSourceMedia() ? null : player.getSourceMedia().copy()) : (null == player.getEditMedia() ? null : player.getEditMedia().copy());

        // Taken from the player only when not already set; the player position is already in
        // seek bar units.
        if (currentTime <= 0) {
            currentTime = TimeUtils.secondsToMs(player.getMediaPlayer().getCurrentPosition());
        }
        // Bar length is the split span in split mode, else the clip's intrinsic duration.
        float duration;
        if (splitMode) {
            VideoOb currentOb = currentMedia != null && currentMedia.getTag() != null ? (VideoOb) currentMedia.getTag() : new VideoOb(currentMedia);
            duration = currentOb.getSpEnd() - currentOb.getSpStart();
        } else {
            duration = currentMedia.getIntrinsicDuration();
        }

        if (seekBar != null) {
            seekBar.setIsHideHand((false));
        }


        if (seekBar != null) {
            // Length is in media time, like the range values: 10 s gives a 10000 ms bar.
            seekBar.setDuration(TimeUtils.secondsToMs(duration));
        }
        // In split mode handles are measured from the split start: split start 5 s and trim 6 s to
        // 9 s give 1000 and 4000 ms.
        if (splitMode) {
            if (seekBar != null) {
                seekBar.setSeekBarRangeValues(TimeUtils.secondsToMs(currentMedia.getTrimStart() - videoOb.getSpStart()), TimeUtils.secondsToMs(currentMedia.getTrimEnd() - videoOb.getSpStart()));
            }
        } else {
            if (seekBar != null) {
                seekBar.setSeekBarRangeValues(TimeUtils.secondsToMs(currentMedia.getTrimStart()), TimeUtils.secondsToMs(currentMedia.getTrimEnd()));
            }
        }
        // Keeps currentTime only when it lies in [trimStart, trimEnd) shifted by the split start;
        // otherwise progress and player go to the trim start.
        if (currentTime > 0 && TimeUtils.msToSeconds(currentTime) < currentMedia.getTrimEnd() - videoOb.getSpStart() && TimeUtils.msToSeconds(currentTime) >= currentMedia.getTrimStart() - videoOb.getSpStart()) {
            if (seekBar != null) {
                seekBar.setProgress(currentTime);
            }

            if (seekBar != null) {
                // The seek waits 200 ms, and the runnable reads currentTime when it runs, not when
                // it is posted.
                seekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null && player.getMediaPlayer() != null) {
                            player.getMediaPlayer().seekTo(TimeUtils.msToSeconds(currentTime));
                        }
                    }
                }, 200);
            }


        } else {
            if (seekBar != null) {
                seekBar.setProgress(TimeUtils.secondsToMs(currentMedia.getTrimStart() - videoOb.getSpStart()));
            }
            if (seekBar != null) {
                seekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null && player.getMediaPlayer() != null) {
                            player.getMediaPlayer().seekTo(currentMedia.getTrimStart() - videoOb.getSpStart());
                        }
                    }
                }, 200);
            }

        }
        // Passes the same range through applyTimeRange so the label and the player's media match
        // the handles.
        applyTimeRange(TimeUtils.secondsToMs(currentMedia.getTrimStart() - videoOb.getSpStart()), TimeUtils.secondsToMs(currentMedia.getTrimEnd() - videoOb.getSpStart()));
    }

    @Override
    public void onClick(View v) {
        if (player == null) {
            return;
        }
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        }
    }

    public static SubTrimFragment newInstance() {
        return new SubTrimFragment();
    }

    /**
     * The inflated view is kept in mRoot from BaseFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_trim_sub, container, false);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Views are looked up only after inflation; initData then runs and does nothing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }
}
