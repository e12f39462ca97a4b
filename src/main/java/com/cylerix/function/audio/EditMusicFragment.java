/*
 * Lets the user trim a sound clip and preview the chosen range before writing the trim back to the
 * editor timeline. onViewCreated finds the views and calls setupSeekBar, which reads the clip
 * length, fills the MusicSeekBar and calls prepareAudio to load a VirtualAudio player on the saved
 * trim range. Player callbacks and seek-bar callbacks share rangeStart, rangeEnd, duration and
 * autoPlay. When autoPlay is set, onCompletion restarts playback, so the preview loops.
 * confirmTrim stores the range in the SoundInfo, hands it to the timeline and then closes the
 * panel through onBackPressed.
 */
package com.cylerix.function.audio;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualAudio;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.edit.EditActivity;
import com.cylerix.model.SoundInfo;
import com.cylerix.view.MusicSeekBar;

import java.io.File;

import app.permission.TimeFormatter;
import app.editor.controller.EditDataHandler;
import app.editor.host.Toggleable;
import app.editor.host.EditorView;

public class EditMusicFragment extends BaseFragment implements Toggleable {
    public EditorView editorView;
    public SoundInfo soundInfo;
    public int duration;
    public TextView durationText;
    public MusicSeekBar seekBar;
    /**
     * Range bounds in milliseconds on the clip's own time axis. They are overwritten by
     * prepareAudio and by the seek-bar callbacks, so the 0 to 10000 defaults only last until the
     * first prepare.
     */
    public int rangeStart = 0;
    public int rangeEnd = 10000;
    public ImageView playButton;
    public VirtualAudio virtualAudio;
    /**
     * When true, onCompletion starts playback again. prepareAudio sets it from its last argument,
     * and rewindToStart sets it to true.
     */
    public boolean autoPlay;
    /**
     * Holds a MediaMetadataRetriever, cast at each use. setupSeekBar releases the old one and
     * creates a new one before reading a duration.
     */
    public Object retriever;

    public static EditMusicFragment newInstance() {
        return new EditMusicFragment();
    }

    public void togglePlayback() {
        if (virtualAudio != null) {
            if (virtualAudio.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Applies the trim as a side effect and always reports true.
        confirmTrim();
        return true;
    }

    /**
     * Prepares the file synchronously to read its length. Any failure yields 0, and the player is
     * released in every case.
     */
    public final int getPlayerDuration(String url) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int duration = 0;
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }

    /**
     * Returns 0 for an empty path or a missing file. Otherwise it tries the retriever first. If
     * the retriever is null, or its duration metadata is missing or not a number (parseInt
     * throws), it falls back to getPlayerDuration.
     */
    public final Integer readDuration(String url) {
        File file = TextUtils.isEmpty(url) ? null : new File(url);
        int duration = 0;
        if (file != null && file.exists()) {
            try {
                if (retriever != null && file.exists()) {
                    ((MediaMetadataRetriever) retriever).setDataSource(file.getAbsolutePath());
                    return duration = Integer.parseInt(((MediaMetadataRetriever) retriever).extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                }
            } catch (Exception e) {
            }
            // Fall back to MediaPlayer when the retriever cannot provide the duration
            return getPlayerDuration(file.getAbsolutePath());
        }
        return duration;
    }

    public final void setupSeekBar() {
        // Posted to the text view so the work runs on its message queue after the current pass.
        // The views found in initView are already assigned by then.
        durationText.post(new Runnable() {
            @Override
            public void run() {
                if (soundInfo == null) {
                    return;
                }
                releaseRetriever();
                retriever = new MediaMetadataRetriever();
                duration = readDuration(soundInfo.getPath());
                // Clamps to at least one second. For example, a 400 ms clip or a failed read that
                // returns 0 both become 1000 ms.
                if (duration < 1000) {
                    duration = 1000;
                }
                // The label shows the saved trim length, not the full file length.
                durationText.setText(getResources().getString(R.string.index_txt_total, TimeFormatter.format(soundInfo.getTrimEnd() - soundInfo.getTrimStart(), true, true)));
                seekBar.setDuration(duration, 100);
                seekBar.setHandleValue(0, duration);
                seekBar.resetProgress();
                seekBar.setAutoScroll();
                seekBar.setDataList(soundInfo.getWavePoints());
                // Loads the saved trim range without seeking. Playback only begins when the player
                // calls onPrepared, which goes through rewindToStart.
                prepareAudio(getSafeActivity(), soundInfo.getTrimStart(), soundInfo.getTrimEnd(), 0, false, false);
                seekBar.setOnRangeSeekBarChangeListener(seekBarListener);
            }
        });
    }


    //音频裁剪
    public MusicSeekBar.OnRangeSeekBarChangeListener seekBarListener = new MusicSeekBar.OnRangeSeekBarChangeListener() {
        public int startValue = 0;
        public int endValue = 0;

        @Override
        public void onRangeSeekBarValuesChanged(MusicSeekBar bar, int start, int end) {
            rangeStart = startValue = start;
            rangeEnd = endValue = end;
            durationText.setText(getResources().getString(R.string.index_txt_total, TimeFormatter.format(rangeEnd - rangeStart, true, true)));
            Log.e(TAG, "onRangeSeekBarValuesChanged: " + rangeStart + "<>" + rangeEnd);
        }

        @Override
        public void onActionDown(int pressedThumb) {
            if (seekBar != null) {
                seekBar.resetProgress();
            }
            // Dragging a handle stops the preview and clears progress so the bar does not move
            // under the finger.
            pausePlayback();
        }

        @Override
        public void onPlay(int start, int end, Boolean doPlay) {
            // The end argument is passed as the position to seek to. The range end is the current
            // rangeEnd.
            rangeStart = startValue = start;
            autoPlay = true;
            // Example: onPlay(2000, 5000, true) makes the range 2000 to rangeEnd and seeks to 5000
            // - 2000 = 3000 ms into that range.
            prepareAudio(getSafeActivity(), startValue, rangeEnd, end, doPlay, true);
        }
    };

    public PlayerListener.Listener playerListener = new PlayerListener.Listener() {
        @Override
        public void onPlayStateChanged(int current, boolean isTimeline) {
            if (seekBar != null) {
                // The player reports positions relative to the range start. With rangeStart 2000
                // and current 500, the bar shows 2500.
                seekBar.setProgress(rangeStart + current);
            }
        }

        @Override
        public void onPrepared() {
            rewindToStart();
        }

        @Override
        public void onCompletion() {
            resetSeekBar();
            if (autoPlay) {
                startPlayback();
            }
        }
    };

    public final void rewindToStart() {
        // Always ends in playback, because startPlayback runs unconditionally after the rewind.
        autoPlay = true;
        if (virtualAudio != null) {
            virtualAudio.seekTo(0);
            virtualAudio.pause();
        }
        // 设置默认左右滑杆位置
        if (seekBar != null) {
            seekBar.setHandleValue(rangeStart, rangeEnd);
            seekBar.resetProgress();
        }
        startPlayback();
    }

    public void startPlayback() {
        if (virtualAudio != null) {
            virtualAudio.start();
        }
        // The icon switches to the pause image even when there is no player.
        playButton.setImageResource(R.drawable.svg_suspend2_1);
    }

    public final void pausePlayback() {
        if (virtualAudio != null && virtualAudio.isPlaying()) {
            virtualAudio.pause();
        }
        playButton.setImageResource(R.drawable.svg_play2_2_22dp);
    }

    /**
     * 准备播放
     */
    public final void prepareAudio(Context context, int start, int end, int current, boolean seek, boolean playImmediately) {
        // Reuses an existing player by stopping and resetting it. A new player is created only
        // after onHiddenChanged or onDestroy has released the old one.
        if (virtualAudio == null) {
            virtualAudio = new VirtualAudio(context);
        } else {
            virtualAudio.stop();
            virtualAudio.reset();
        }
        String path = soundInfo.getPath();
        // An empty path leaves the player reset and unloaded, and the range fields keep their old
        // values.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        autoPlay = playImmediately;
        rangeStart = start;
        rangeEnd = end;
        virtualAudio.loadMusic(path);
        // The end is clipped to the file length. For example, the default end of 10000 on a 6000
        // ms file becomes 6 seconds.
        virtualAudio.setTimelineRange2(MiscUtils.millisToSeconds(start), MiscUtils.millisToSeconds(Math.min(end, duration)));
        virtualAudio.setListener(playerListener);
        virtualAudio.commitMusicList();
        if (seek) {
            // The seek offset is relative to the range start. A current value of 0 or less skips
            // the seek.
            if (current > 0) {
                virtualAudio.seekTo(current - start);
            }
        }
    }

    //确认裁剪
    public void confirmTrim() {
        int end;
        // Auto-saved music (mode 32) keeps the chosen end. In every other case the end is
        // shortened so the clip does not run past the timeline. Example: start 3000, range 1000 to
        // 9000, editor duration 8000, defaultIndex 0. Then min(11000, 8000) - 3000 + 1000 = 6000,
        // so the trimmed 5000 ms ends at 8000.
        if (EditActivity.isAutoSave && soundInfo.getMode() == 32) {
            end = rangeEnd;
        } else {
            end = Math.min(soundInfo.getStart() + rangeEnd - rangeStart, editorView.getDuration() - editorView.getTimeline().defaultIndex()) - soundInfo.getStart() + rangeStart;
        }
        // Records an adjust step tagged with the clip's mode before the trim fields change. Modes
        // other than 33 and 32 record nothing.
        if (soundInfo.getMode() == 33) {
            editorView.getTimeline().recordStep(EditDataHandler.adjustLabel, 33);
        } else if (soundInfo.getMode() == 32) {
            editorView.getTimeline().recordStep(EditDataHandler.adjustLabel, 32);
        }
        soundInfo.setTrimStart(rangeStart);
        soundInfo.setTrimEnd(end);
        // The timeline end is the start plus the trimmed length.
        soundInfo.setEnd(soundInfo.getStart() + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
        if (soundInfo.getMode() == 33) {
            editorView.getTimeline().addEffectSound(soundInfo, true, false);
        } else if (soundInfo.getMode() == 32) {
            editorView.getTimeline().addMusic(soundInfo, true, false);
        }
        // Closes the panel once the timeline has been updated.
        onBackPressed();
    }

    /**
     * Called after each completed pass to put the handles back on the current range before a
     * looped restart.
     */
    public final void resetSeekBar() {
        if (seekBar != null) {
            seekBar.setDuration(duration, 100);
            seekBar.setHandleValue(rangeStart, rangeEnd);
            seekBar.setAutoScroll();
            seekBar.resetProgress();
        }
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
        // Before the view exists, durationText is null. onViewCreated runs setupSeekBar later with
        // the stored info.
        if (durationText != null) {
            setupSeekBar();
        }
    }

    public final void initView() {
        durationText = (TextView) $(R.id.tvTime);
        seekBar = (MusicSeekBar) $(R.id.mRangseekbar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, otherwise this cast throws.
        this.editorView = (EditorView) context;
    }

    @Override
    public int onBackPressed() {
        playButton.setImageResource(R.drawable.svg_play2_2_22dp);
        if (editorView == null) {
            return -1;
        }
        // Stops the preview and hides the editor panel. The return value is -1 on both paths.
        if (virtualAudio != null && virtualAudio.isPlaying()) {
            virtualAudio.stop();
        }
        editorView.setVisibleState(false, false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_music_cut, container, false);
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding frees the player. The next prepareAudio creates a fresh one.
        if (hidden) {
            if (virtualAudio != null) {
                virtualAudio.release();
                virtualAudio = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (virtualAudio != null && virtualAudio.isPlaying()) {
            virtualAudio.pause();
        }
        playButton.setImageResource(R.drawable.svg_play2_2_22dp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (virtualAudio != null) {
            virtualAudio.release();
            virtualAudio = null;
        }
        releaseRetriever();
    }

    /**
     * Release errors are ignored, and the field is cleared either way.
     */
    private void releaseRetriever() {
        if (retriever != null) {
            try {
                ((MediaMetadataRetriever) retriever).release();
            } catch (Exception e) {
            }
            retriever = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        $(R.id.ivSure).setOnClickListener(v -> {
            confirmTrim();
        });
        $(R.id.ivCancel).setOnClickListener(v -> {
            onBackPressed();
        });

        ((TextView) $(R.id.tvBottomTitle)).setText("");

        // The play button belongs to the activity's layout, not to this fragment's root.
        playButton = getSafeActivity().findViewById(R.id.btn_play);
        initView();
        // Must run after initView, because setupSeekBar uses durationText and seekBar.
        setupSeekBar();
    }


}
