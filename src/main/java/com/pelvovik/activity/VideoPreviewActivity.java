/*
 * Plays one video on a preview screen with a play/pause icon, a seek bar and elapsed and total
 * time labels. onCreate takes the source from an ACTION_VIEW intent's data URI or from the
 * "action_path" string extra, wires the views and hands the source to the VideoView. Once the
 * player is prepared, setupPlayback fills in the duration and aspect ratio and starts playing.
 * While playing, progressTicker reposts itself every 100 ms to copy the current position onto the
 * seek bar and time label; pausing, seeking and completion remove it, and startPlayback posts it
 * again. savedPosition carries the position from onPause to onResume.
 */
package com.pelvovik.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.view.PreviewFrameLayout;
import com.pelvovik.R;

import app.permission.TimeFormatter;
import app.ui.lifecycle.LifecycleListener;

/**
 * 功能描述：预览界面
 */
public class VideoPreviewActivity extends BaseActivity<LifecycleListener> {
    /**
     * Title text read from resources in onCreate and shown in the tvTitle view.
     */
    public String defaultTag;
    public PreviewFrameLayout previewFrame;
    public TextView currentTimeText;
    public TextView durationText;
    public SeekBar seekBar;
    public ImageView playIcon;
    public VideoView videoView;
    public String videoPath;
    /**
     * Position in milliseconds captured in onPause, or -1 when nothing is waiting to be restored;
     * onResume only restores values above zero, so a pause at position 0 is not resumed.
     */
    public int savedPosition;


    // playback progress ticker and click/seekbar listeners
    public Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            int pos = videoView.getCurrentPosition();
            // The ticker reschedules itself before updating the UI, so it keeps running every 100
            // ms until removeCallbacks drops it.
            videoView.postDelayed(this, 100);
            // Progress and position share units because setupPlayback sets the seek bar maximum to
            // the duration in milliseconds.
            seekBar.setProgress(pos);
            currentTimeText.setText(formatTime(pos));
        }
    };
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickView(view);
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Records whether the drag interrupted playback, so onStopTrackingTouch only restarts a
        // video that was playing before the drag.
        public boolean wasPlaying;

        @Override
        public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
            if (fromUser) {
                // The user is dragging the progress bar to seek a new position.
                int shifted = 0 << 1;
                currentTimeText.setText(TimeFormatter.format(position, false, true));
                // Each change during a drag seeks at once; playback was already paused in
                // onStartTrackingTouch, so the ticker does not overwrite the dragged position.
                seekTo(position);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (videoView.isPlaying()) {
                pausePlayback();
                wasPlaying = true;
            } else {
                wasPlaying = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (wasPlaying)
                startPlayback();
        }
    };

    /**
     * Stops the ticker before seeking so a stale position is not written back onto the seek bar;
     * updates resume only through startPlayback.
     */
    public final void seekTo(int pos) {
        videoView.removeCallbacks(progressTicker);
        videoView.seekTo(pos);
    }

    // toggles playback when the preview frame is clicked
    @Override
    public void clickView(View v) {
        if (videoView.isPlaying())
            pausePlayback();
        else
            startPlayback();
    }

    public final String formatTime(int time) {
        return TimeFormatter.format(time,false,true);
    }

    /**
     * Returns the UI to its starting state after the clip ends: position 0, empty progress, a
     * visible play icon and a zero elapsed label.
     */
    public final void resetPlayback() {
        seekTo(0);
        seekBar.setProgress(0);
        playIcon.setImageResource(R.drawable.btn_play);
        playIcon.setVisibility(View.VISIBLE);
        currentTimeText.setText(TimeFormatter.format(0L,false,true));
    }

    /**
     * The isPlaying check avoids pausing a stopped player, while the icon and ticker cleanup
     * always run, so onPause and back navigation can call this in any state.
     */
    public final void pausePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playIcon.setImageResource(R.drawable.btn_play);
        playIcon.setVisibility(View.VISIBLE);
        videoView.removeCallbacks(progressTicker);
    }

    public final void startPlayback() {
        videoView.start();
        playIcon.setImageResource(R.drawable.btn_pause);
        // The icon fades out as it becomes invisible, so the pause image set just before is only
        // seen briefly.
        Animation disappear = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        playIcon.setAnimation(disappear);
        playIcon.setVisibility(View.INVISIBLE);
        // Removing before posting keeps a single ticker queued even if startPlayback runs while
        // the video is already playing.
        videoView.removeCallbacks(progressTicker);
        videoView.post(progressTicker);
    }

    /**
     * Called from the prepared listener. Duration, seek bar range and aspect ratio are set only
     * when savedPosition is -1; either way the video is rewound to 0 and started.
     */
    public final void setupPlayback(MediaPlayer mp) {

        if (playIcon.getVisibility() != View.VISIBLE) {
            playIcon.setVisibility(View.VISIBLE);
        }
        seekTo(0);
        if (savedPosition == -1) {
            currentTimeText.setText(formatTime(0));
            durationText.setText(formatTime(mp.getDuration()));
            seekBar.setMax(mp.getDuration());
            setAspectRatio(mp.getVideoWidth(), mp.getVideoHeight());
        }
        startPlayback();
    }

    /**
     * A 1920x1080 video gives 1920/1080 ≈ 1.78; if either dimension is zero or negative, the frame
     * falls back to 4:3 ≈ 1.33.
     */
    public void setAspectRatio(int videoWidth, int videHeight) {
        if (previewFrame != null) {
            if (videoWidth > 0 && videHeight > 0)
                previewFrame.setAspectRatio((float) videoWidth / videHeight);
            else
                previewFrame.setAspectRatio(4 / (double) 3);
        }
    }

    @Override
    public void onBackPressed() {
        // Pausing first stops the ticker before the screen goes away.
        if (videoView != null && videoView.isPlaying()) {
            pausePlayback();
        }
        super.onBackPressed();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultTag = getString(R.string.priview_title);
        setContentView(R.layout.activity_video_prieview);

        Intent intent = getIntent();
        Uri uri = null;
        // ACTION_VIEW launches supply a URI; any other action reads a file path from the
        // "action_path" extra instead.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
        } else {
            videoPath = intent.getStringExtra("action_path");

        }

        previewFrame = (PreviewFrameLayout) findViewById(R.id.rlPreview);
        currentTimeText = (TextView) findViewById(R.id.tvEditorCurrentPos);
        durationText = (TextView) findViewById(R.id.tvEditorDuration);
        seekBar = (SeekBar) findViewById(R.id.sbEditor);
        playIcon = (ImageView) findViewById(R.id.ivPlayerState);
        videoView = (VideoView) findViewById(R.id.vvPriview);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.tvTitle)).setText(defaultTag);

        int shifted = 5 >> 1;
        previewFrame.setClickable(true);
        previewFrame.setOnClickListener(clickListener);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Temporary range until setupPlayback replaces it with the duration in milliseconds.
        seekBar.setMax(100);

        // Starting at -1 makes the first prepare fill in the duration, range and aspect ratio.
        savedPosition = -1;

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                setupPlayback(mp);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An error shows a toast and leaves the screen through the same path as the back
                // button.
                showToastRes(R.string.preview_error);
                onBackPressed();
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                resetPlayback();

                videoView.removeCallbacks(progressTicker);
            }
        });
        // The branches above set only one of the two sources, so at most one of these calls runs.
        if (!TextUtils.isEmpty(videoPath))
            videoView.setVideoPath(videoPath);
        if (uri != null)
            videoView.setVideoURI(uri);
    }

    @Override
    public void onDestroy() {
        if (videoView != null)
            videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // The position is captured before pausing so onResume can seek back to it and continue
            // playing.
            savedPosition = videoView.getCurrentPosition();
            pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (savedPosition > 0 && videoView != null) {
            seekTo(savedPosition);
            // Cleared before restarting so a later resume without a new pause does not seek again.
            savedPosition = -1;
            startPlayback();
        }
    }
}
