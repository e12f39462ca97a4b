/*
 * Trims a sound clip to a range on a waveform seek bar, previews that range in a loop, and writes
 * the chosen trim back into the SoundInfo and the host's sound handler. After the view is created,
 * initRangeView measures the file and calls prepareRangePlayer, which reconfigures one shared
 * MusicPlayer whose prepared, progress and completion listeners move the bar and loop the range.
 * startTime, endTime and shouldPlay are shared between the bar listener, the player callbacks and
 * confirmTrim. setSoundInfo must run before onCreateView, since the posted setup reads soundInfo
 * without a null check.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.MusicSeekBar;
import com.alvaza.MusicPlayer;
import com.alvaza.utils.MiscUtils;

import app.common.base.utils.TimeFormatUtil;
import app.multitrack.listener.BackPressHandler;
import app.multitrack.listener.EditActivityCallback;
import app.multitrack.model.param.ParamHandler;
import app.multitrack.utils.TimeUtils;

import java.io.File;
import java.io.IOException;

public class EditMusicFragment extends com.cylerix.common.base.ui.BaseFragment implements BackPressHandler {
    public MusicSeekBar rangeSeekBar;
    public int startTime = 0;
    /**
     * Defaults to 10000 ms, but prepareRangePlayer overwrites it with the stored trim end before
     * playback uses it.
     */
    public int endTime = 10000;
    public SoundInfo soundInfo;
    public int duration;
    public MusicPlayer musicPlayer;
    public boolean shouldPlay;
    public EditActivityCallback host;
    public ImageView playButton;
    public TextView timeText;
    /**
     * Held as Object and cast to MediaMetadataRetriever where used; created lazily in
     * initRangeView and released in onDestroy.
     */
    public Object metadataRetriever;
    /**
     * Caches the last range the bar reported. onPlay uses endTime, which holds the loaded trim end
     * until onRangeSeekBarValuesChanged has run.
     */
    public MusicSeekBar.OnRangeSeekBarChangeListener rangeSeekListener = new MusicSeekBar.OnRangeSeekBarChangeListener() {
        public int startValue = 0;
        public int endValue = 0;

        @Override
        public void onActionDown(int value) {
            if (rangeSeekBar != null) {
                rangeSeekBar.resetProgress();
            }
            pausePlayback();
        }

        @Override
        public void onPlay(int start, int progress, Boolean force) {
            startValue = start;
            startTime = start;
            shouldPlay = true;

            prepareRangePlayer(
                    getSafeActivity(), startValue, endTime, progress, force, true);
        }

        @Override
        public void onRangeSeekBarValuesChanged(MusicSeekBar bar, int start, int end) {
            startValue = start;
            startTime = start;
            endValue = end;
            endTime = end;
            timeText.setText(getResources().getString(R.string.index_txt_total,
                    TimeFormatUtil.formatTime(endTime - startTime, true, true)));
            Log.e(TAG, "onRangeSeekBarValuesChanged: " + startTime + "<>" + endTime);
        }
    };
    public MusicPlayer.OnProgressListener progressListener = new MusicPlayer.OnProgressListener() {
        @Override
        public void onProgress(MusicPlayer player, float time) {
            if (rangeSeekBar != null) {
                rangeSeekBar.setProgress(startTime + TimeUtils.secondsToMs(time));
            }
        }
    };
    public MusicPlayer.OnPreparedListener preparedListener = new MusicPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MusicPlayer player) {
            refreshSeekBar();
            if (shouldPlay) {
                startPlayback();
            }
        }
    };
    public MusicPlayer.OnCompletionListener completionListener = new MusicPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MusicPlayer player) {
            restartPlayback();
        }
    };

    public static EditMusicFragment newInstance() {
        return new EditMusicFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement EditActivityCallback, or this cast throws
        // ClassCastException.
        host = (EditActivityCallback) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_music_cut, container, false);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTrim();
            }
        });

        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) $(R.id.tvBottomTitle)).setText("");
        // The play button belongs to the activity's layout, not this fragment's, so it is looked
        // up on the activity.
        playButton = (ImageView) getSafeActivity().findViewById(R.id.btn_play);
        initView();
        initRangeView();
        return mRoot;
    }

    public void setSoundInfo(SoundInfo info) {
        soundInfo = info;
        // the view may not be created yet
        if (timeText != null) {
            initRangeView();
        }
    }

    public final void initView() {
        timeText = (TextView) $(R.id.tvTime);
        rangeSeekBar = (MusicSeekBar) $(R.id.mRangseekbar);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public final void initRangeView() {
        //获取音乐长度
        timeText.post(new Runnable() {
            @Override
            public void run() {
                if (metadataRetriever == null) {
                    metadataRetriever = new MediaMetadataRetriever();
                }
                duration = parseDurationOf(soundInfo.getPath());
                // Durations under one second, including 0 when the file cannot be read, are raised
                // to 1000 ms so the bar always has a nonzero length.
                if (duration < 1000) duration = 1000;
                // The label shows the stored trim length, while the handles below first span the
                // whole file until onPrepared moves them to the trim range.
                timeText.setText(getResources().getString(R.string.index_txt_total,
                        TimeFormatUtil.formatTime(soundInfo.getTrimEnd() - soundInfo.getTrimStart(), true, true)));
                rangeSeekBar.setDuration(duration, 100);
                rangeSeekBar.setHandleValue(0, duration);
                rangeSeekBar.resetProgress();
                rangeSeekBar.setAutoScroll();
                rangeSeekBar.setDataList(soundInfo.getWavePoints());
                // Loads the stored trim range with userSeek false, so the player is prepared but
                // does not start.
                prepareRangePlayer(getSafeActivity(), soundInfo.getTrimStart(), soundInfo.getTrimEnd(), 0, false, false);
                rangeSeekBar.setOnRangeSeekBarChangeListener(rangeSeekListener);
            }
        });
    }

    /**
     * Tries the metadata retriever first and falls back to probeFileDuration when no retriever
     * exists or any exception occurs, including a missing duration value that makes parseInt
     * throw; an empty path or a missing file gives 0.
     */
    public final Integer parseDurationOf(String path) {
        Integer using = null;

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);

            if (file != null && file.exists()) {
                try {
                    if (metadataRetriever != null && file.exists()) {
                        ((MediaMetadataRetriever) metadataRetriever).setDataSource(file.getAbsolutePath());

                        using = Integer.parseInt(((MediaMetadataRetriever) metadataRetriever).extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } else {
                        using = probeFileDuration(file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    using = probeFileDuration(file.getAbsolutePath());
                }
            }
        }

        if (using == null) {
            using = 0;
        }

        return using;
    }

    /**
     * Measures by preparing a throwaway MediaPlayer synchronously; any failure before getDuration
     * leaves 0, and the player is released before returning.
     */
    public final int probeFileDuration(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        int ret = 0;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            ret = mediaPlayer.getDuration();
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        } catch (Exception e) {
            ret = 0;
        }

        mediaPlayer.release();

        return ret;
    }


    /**
     * Seeks the player to 0, restores the handles to the current range and starts again, forcing
     * shouldPlay true.
     */
    public final void restartPlayback() {
        shouldPlay = true;

        if (musicPlayer != null) {
            musicPlayer.seekTo(0f);
        }

        if (rangeSeekBar != null) {
            rangeSeekBar.setHandleValue(startTime, endTime);
            rangeSeekBar.resetProgress();
        }
        startPlayback();
    }

    public final void refreshSeekBar() {
        if (rangeSeekBar != null) {
            rangeSeekBar.setDuration(duration, 100);
            rangeSeekBar.setHandleValue(startTime, endTime);
            rangeSeekBar.setAutoScroll();
            rangeSeekBar.resetProgress();
        }
    }

    /**
     * Does nothing until prepareRangePlayer has created the player.
     */
    public void togglePlayback() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Reuses a single MusicPlayer, stopping and resetting it before reconfiguring. startTime,
     * endTime and shouldPlay change only when the path is non-empty. The end sent to the player is
     * clamped to duration before conversion, while endTime keeps the unclamped value.
     */
    public final void prepareRangePlayer(Context context, int start, int end, int progress, boolean batch,
                                    boolean userSeek) {

        if (musicPlayer == null) {
            musicPlayer = new MusicPlayer(context);
        } else {
            musicPlayer.stop();
            musicPlayer.reset();
        }


        String localPath = soundInfo.getPath();
        if (!TextUtils.isEmpty(localPath)) {
            shouldPlay = userSeek;
            startTime = start;
            endTime = end;
            musicPlayer.setDataSource(localPath);
            musicPlayer.setTimeRange(MiscUtils.ms2s(start), MiscUtils.ms2s(Math.min(end, duration)));
            musicPlayer.setProgressListener(progressListener);
            musicPlayer.setOnPreparedListener(preparedListener);
            musicPlayer.setOnCompletionListener(completionListener);
            musicPlayer.build();
            if (batch && progress > 0) {
                musicPlayer.seekTo((progress - start) / 1000f);
            }
        }
    }

    public void startPlayback() {
        if (musicPlayer != null) {
            musicPlayer.start();
        }
        // The icon switches to the pause image even when no player exists yet.
        playButton.setImageResource(R.drawable.svg_suspend2_1);
    }

    public final void pausePlayback() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        }
        playButton.setImageResource(R.drawable.svg_play2_2_22dp);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
        playButton.setImageResource(R.drawable.svg_play2_2_22dp);
    }

    public void confirmTrim() {
        // Unless the clip is mode 32 and EditActivity.keepMusicTrimEnd is set, the end is limited
        // so the clip ends on the timeline no later than host duration minus the handler's tail.
        // Example: startTime 2000, endTime 12000, clip start 5000, duration 14000, tail 1000:
        // 15000 is clamped to 13000 and mapped back to trim end 10000, so setEnd gives 13000.
        int endTime1 = endTime;
        if (!(EditActivity.keepMusicTrimEnd && soundInfo.getMode() == 32)) {
            endTime1 = endTime - startTime + soundInfo.getStart();
            endTime1 = Math.min(endTime1, host.getDuration()
                    - host.getSoundHandler().getTailDuration());
            endTime1 = endTime1 - soundInfo.getStart() + startTime;
        }
        // Modes 33 and 32 set the handler's AUDIO parameter and choose updateRecord or
        // updateMusic; other modes only get their SoundInfo fields updated.
        if (soundInfo.getMode() == 33) {
            host.getSoundHandler().setParam(ParamHandler.AUDIO, 33);
        } else if (soundInfo.getMode() == 32) {
            host.getSoundHandler().setParam(ParamHandler.AUDIO, 32);
        }
        soundInfo.setTrimStart(startTime);
        soundInfo.setTrimEnd(endTime1);
        soundInfo.setEnd(soundInfo.getStart() + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
        if (soundInfo.getMode() == 33) {
            host.getSoundHandler().updateRecord(soundInfo, true, false);
        } else if (soundInfo.getMode() == 32) {
            host.getSoundHandler().updateMusic(soundInfo, true, false);
        }
        // Closes the panel first, then asks the host to rebuild with the updated sound.
        onBackPressed();
        host.build();
    }

    @Override
    public int onBackPressed() {
        playButton.setImageResource(R.drawable.svg_play2_2_22dp);
        if (host == null) {
            return -1;
        }
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.stop();
        }
        host.closeFragment(false, false);
        return -1;
    }

    @Override
    public boolean onConfirm() {
        confirmTrim();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (metadataRetriever != null) {
            try {
                ((MediaMetadataRetriever) metadataRetriever).release();
            } catch (Exception e) {
            }
            // Release errors are ignored and the field is cleared so it is not released twice.
            metadataRetriever = null;
        }
    }

}
