/*
 * Plays a self-served full-screen interstitial in an Activity's ad container, either as a video
 * through ExoPlayer or as a still image through Glide. initAdInterstitial must run first: it
 * records the unit id and Activity, then initView builds the views and getSelfAdData chooses the
 * media and reports the show. A countdown in tv_countdown starts at once for images and, for
 * video, when the player is ready or fails; when it ends, the close button appears. close tears
 * down the timer, player, container and Activity and reports the close. The LifeListener plays,
 * pauses and releases the player with the host lifecycle.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.MediaPlay;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;

import java.util.UUID;

import com.bumptech.glide.Glide;
import sdk.ad.ui.res.Ids;
import sdk.ad.ui.res.Layouts;

public class AdSelfInterstitial extends BaseView {
    private static String TAG = "AdInterstitial";
    private ImageView avImg;
    private SimpleExoPlayer mSimpleExoPlayer;
    private PlayerView simpleExoPlayerView;
    private ProgressBar mProgressBar;
    private TextView tv_countdown;
    private CountDownTimer countDownTimer;
    private ViewGroup parent;
    private Activity activity;
    /**
     * Seconds for the countdown; set only on the video path, where the player listener reads it.
     */
    private int duration;

    public AdSelfInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSelfInterstitial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdSelfInterstitial(Context context, SelfAdInfo selfAdInfo, UUID uuid, IGoogleAdmob iGoogleAdmob) {
        super(context, selfAdInfo, uuid, iGoogleAdmob);
    }

    @Override
    public LifeListener getLifeListener() {
        // Playback follows visibility: onStart resumes and onStop pauses, while onDestroy cancels
        // the timer and releases the player.
        return new LifeListener() {
            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
                setPlayPause(true);
            }

            @Override
            public void onResume() {
                Log.d(TAG, "onResume");
            }

            @Override
            public void onPause() {
                Log.d(TAG, "onPause");
            }

            @Override
            public void onStop() {
                Log.d(TAG, "onStop");
                setPlayPause(false);
            }

            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (mSimpleExoPlayer != null) {
                    mSimpleExoPlayer.release();
                    mSimpleExoPlayer = null;
                }
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                Log.d(TAG, "onCreate");
            }
        };
    }

    @Override
    public boolean close() {
        // Cancelling the timer first keeps onFinish from showing the close button after teardown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (null != parent) {
            parent.removeView(AdSelfInterstitial.this);
            parent.setVisibility(View.GONE);
        }
        // The host is told with the value 2 and this unit id.
        if (iGoogleAdmob != null) {
            iGoogleAdmob.close(2, unitid);
        }
        if (null != mSimpleExoPlayer) {
            setPlayPause(false);
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.release();
        }
        if (null != activity) {
            activity.finish();
        }
        isClose = true;

        closeAdReport();
        return true;
    }

    /**
     * Requires an Activity whose layout has Ids.ad_container; if it lacks one, the view is built
     * but never attached.
     */
    public void initAdInterstitial(int unitid, Activity activity) {
        this.unitid = unitid;
        this.activity = activity;
        parent = (ViewGroup) activity.findViewById(Ids.ad_container);
        initView();
    }

    private void onInterstitialClick(View view) {
        clickAd(2);
    }

    private void onCloseClick(View view) {
        close();
    }

    /**
     * A video takes priority over an image: a non-empty video URL starts the player and leaves the
     * countdown to the listener, while an image URL starts the countdown at once. When neither is
     * set, no media is shown and no countdown runs, yet the click target and the show report are
     * still set.
     */
    private void getSelfAdData() {
        Context context = UIUtil.getAvalidContext(getContext());
        if (context == null) {
            return;
        }
        String videoUrl = selfAdInfo.getVideoUrl();
        if (!TextUtils.isEmpty(videoUrl)) {
            duration = selfAdInfo.getDuration();
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            String url = videoUrl;
            // Relative video paths get the ad domain prefixed; URLs starting with http are used as
            // they are.
            if (!videoUrl.startsWith("http")) {
                String host = Contrl.getAdDomain(context);
                url = host + url;
            }
            Uri videoUri = Uri.parse(url);
            mProgressBar.setVisibility(View.VISIBLE);
            // The player is created with the listener below, which drives the countdown; mute
            // follows the global AdUtils setting.
            mSimpleExoPlayer = MediaPlay.playM3u8(context, simpleExoPlayerView, videoUri, videoRendererEventListener);
            if (AdUtils.getInstance().isMute()) {
                mSimpleExoPlayer.setVolume(0);
            }
            // The thumbnail is preloaded because the STATE_ENDED handler swaps it in when the
            // video finishes.
            String host = Contrl.getAdDomain(context);
            String thumb = selfAdInfo.getThumb();
            MediaPreloadUtils.preloadImage(context, host + thumb);
        } else {
            String imageUrl = selfAdInfo.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                avImg.setVisibility(View.VISIBLE);
                Context applicationContext = UIUtil.getAvalidContext(context);
                if (applicationContext != null) {
                    imageUrl = UIUtil.getAvalidUrl(Contrl.getAdDomain(applicationContext), imageUrl);
                    Glide.with(applicationContext)
                            .load(imageUrl)
                            .into(avImg);
                }
                showCountdown(selfAdInfo.getDuration());
            }
        }
        // Taps anywhere on the ad content call clickAd with 2.
        findViewById(Ids.ad_content).setOnClickListener(v -> onInterstitialClick(v));

        reportShowEvent();
    }

    private void initView() {
        // Without ad info the container is hidden and nothing is inflated or reported.
        if (selfAdInfo == null) {
            if (null != parent) {
                parent.setVisibility(View.GONE);
            }
            return;
        }
        // The layout is inflated into this view, which then replaces all children of the
        // container.
        RelativeLayout.inflate(getContext(), Layouts.self_interstitial, AdSelfInterstitial.this);
        mainView = findViewById(Ids.ad_content);
        if (null != parent) {
            parent.removeAllViews();
            parent.setVisibility(View.VISIBLE);
            parent.addView(AdSelfInterstitial.this);
        }
        avImg = (ImageView) findViewById(Ids.ad_image);
        tv_countdown = (TextView) findViewById(Ids.tv_countdown);
        simpleExoPlayerView = (PlayerView) findViewById(Ids.player_view);

        mProgressBar = (ProgressBar) findViewById(Ids.progress_bar);

        getSelfAdData();
        // Tapping the countdown text closes the ad at any time, not only after the countdown ends.
        tv_countdown.setOnClickListener(v -> onCloseClick(v));
    }

    private void setPlayPause(boolean play) {
        if (null != mSimpleExoPlayer) {
            mSimpleExoPlayer.setPlayWhenReady(play);
        }
    }

    /**
     * The timer is created at most once, so a repeated STATE_READY after buffering, or an error
     * after ready, does not restart it. For a duration of 5 the timer runs 5000 ms with 1000 ms
     * ticks. Each tick truncates the remaining milliseconds, so 4999 ms shows 4s.
     */
    private void showCountdown(final int duration) {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(duration * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    int second = (int) (millisUntilFinished / 1000);
                    String text = second + "s";
                    tv_countdown.setText(text);
                }

                // When time runs out, the countdown text is hidden and iv_close becomes the way to
                // close.
                @Override
                public void onFinish() {
                    tv_countdown.setVisibility(GONE);
                    findViewById(Ids.iv_close).setVisibility(VISIBLE);
                    findViewById(Ids.iv_close).setOnClickListener(v -> onSkipClick(v));
                }

                private void onSkipClick(View view) {
                    close();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Drives the video path: ready hides the spinner and starts the countdown, and an error does
     * the same so the ad can still be closed. The end of playback pauses and shows the thumbnail
     * if there is one.
     */
    public Player.EventListener videoRendererEventListener = new Player.EventListener() {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.i(TAG, "Playback error!");
            mProgressBar.setVisibility(View.GONE);
            showCountdown(duration);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    Log.i(TAG, "ExoPlayer idle!");
                    break;
                case Player.STATE_BUFFERING:
                    Log.i(TAG, "Playback buffering!");
                    break;
                case Player.STATE_READY:
                    mProgressBar.setVisibility(View.GONE);
                    showCountdown(duration);
                    break;
                case Player.STATE_ENDED:
                    Log.i(TAG, "Playback ended!");
                    setPlayPause(false);
                    // The thumbnail URL is the ad domain joined directly with the thumb path,
                    // matching the preload in getSelfAdData.
                    String thumb = selfAdInfo.getThumb();
                    if (!TextUtils.isEmpty(thumb)) {
                        avImg.setVisibility(VISIBLE);
                        simpleExoPlayerView.setVisibility(GONE);
                        Context applicationContext = UIUtil.getAvalidContext(getContext());
                        if (applicationContext != null) {
                            Glide.with(applicationContext)
                                    .load(Contrl.getAdDomain(applicationContext) + thumb)
                                    .into(avImg);
                        }
                    }
                    break;
            }
        }
    };


}
