/*
 * Shows a full-screen splash ad built from SelfAdInfo inside the activity's ad container, playing
 * either a streamed video or a static image, with an optional theme for icon, title and loading
 * text. initAdSelfSplash must run first: it stores the unit id and activity, finds the container
 * and calls initView, which inflates the layout and hands off to getSelfAdData to pick video or
 * image and report the show. A single countdown reveals the close control when it finishes; it
 * starts at once for images, and for video when the player becomes ready or fails. close then
 * tears down timer and player and reports, while playback follows the host activity's start, stop
 * and destroy through the LifeListener.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import app.editor.ads.res.ResColor;
import app.editor.ads.res.ResDrawable;
import app.editor.ads.res.ResId;
import app.editor.ads.res.ResLayout;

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
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.model.SplashTheme;

import java.util.UUID;

import com.bumptech.glide.Glide;

public class AdSelfSplashView extends BaseView {

    private static final String TAG = "AdSelfSplash";

    public AdSelfSplashView(Context context, SelfAdInfo selfAdInfo, UUID eventUUID, IGoogleAdmob IGoogleAdmob) {
        super(context, selfAdInfo, eventUUID, IGoogleAdmob);
    }

    public AdSelfSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSelfSplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both are set only by initAdSelfSplash; initView uses activity to make the window full screen
     * and parent as the container this view takes over.
     */
    public Activity activity;
    public ViewGroup parent;
    /**
     * Countdown length in seconds, taken from the ad's count_down and raised to at least 3 before
     * the timer starts; it stays 0 when neither a video nor an image URL is present, and the image
     * branch then raises it to 3.
     */
    private int duration;

    /**
     * Created once by showCountdown and cancelled by close or onDestroy.
     */
    private CountDownTimer countDownTimer;

    private ImageView avImg;
    private PlayerView simpleExoPlayerView;
    private SimpleExoPlayer mSimpleExoPlayer;
    private ProgressBar mProgressBar;
    /**
     * isMute mirrors the sound icon; volume keeps the player volume from just before muting so
     * switchSound can restore it.
     */
    private boolean isMute = false;
    private float volume = 0;
    private ImageView img_sound;
    private ImageView img_close;
    private ProgressBar pb_wait;

    /**
     * Click position 5 is passed to clickAd and on to IGoogleAdmob.onClickedAd; close reports with
     * the same value.
     */
    private void onMainViewClick(View v) {
        clickAd(5);
    }


    /**
     * Needs activity already set, since it ends by setting FLAG_FULLSCREEN on the activity's
     * window. With no ad data it hides the container and inflates nothing.
     */
    private void initView() {
        if (selfAdInfo == null) {
            if (parent != null) {
                parent.setVisibility(GONE);
            }
            return;
        }

        RelativeLayout.inflate(getContext(), ResLayout.ad_self_splash, this);
        mainView = findViewById(ResId.ad_main_layout);
        // Any earlier content of the container is cleared so this view is its only child, shown
        // over the ad background color.
        if (parent != null) {
            parent.removeAllViews();
            parent.setVisibility(VISIBLE);
            parent.setBackgroundColor(getResources().getColor(ResColor.ad_background));
            parent.addView(this);
        }

        avImg = findViewById(ResId.av_img);

        simpleExoPlayerView = findViewById(ResId.player_view);
        mProgressBar = findViewById(ResId.progress_bar);
        img_sound = findViewById(ResId.img_sound);
        img_close = findViewById(ResId.img_close);
        pb_wait = findViewById(ResId.pb_wait);

        // Must run after the lookups above, because it reads the player, progress, sound and image
        // views.
        getSelfAdData();

        // 自定义主题
        ImageView iv_icon = findViewById(ResId.iv_icon);
        TextView tv_appName = findViewById(ResId.tv_app_name);
        TextView tv_loading = findViewById(ResId.tv_loading);
        View rl_splash_layout = findViewById(ResId.rl_splash_layout);
        SplashTheme splashTheme = selfAdInfo.splashTheme;
        // Theme values override the layout only where set: a null background keeps the layout's,
        // and a 0 color keeps the default text color. A customIconView replaces the whole icon
        // area, and in that case icon, title and loading text are left untouched.
        if (splashTheme != null) {
            if (splashTheme.background != null) {
                ViewCompat.setBackground(rl_splash_layout, splashTheme.background);
            }
            FrameLayout flIconLayout = findViewById(ResId.fl_icon_layout);
            if (splashTheme.appLayoutBackground != null) {
                ViewCompat.setBackground(flIconLayout, splashTheme.appLayoutBackground);
            }

            if (splashTheme.customIconView != null) {
                flIconLayout.removeAllViews();
                flIconLayout.addView(splashTheme.customIconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                // Glide is only called when UIUtil yields a usable context; otherwise the icon
                // simply stays empty.
                Context context = UIUtil.getAvalidContext(getContext());
                if (context != null) {
                    Glide.with(context).load(splashTheme.icon).into(iv_icon);
                }
                tv_appName.setText(splashTheme.title);
                tv_loading.setText(splashTheme.loading);

                if (splashTheme.titleColor != 0) {
                    tv_appName.setTextColor(splashTheme.titleColor);
                }
                if (splashTheme.loadingColor != 0) {
                    tv_loading.setTextColor(splashTheme.loadingColor);
                }
            }
        }

        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A non-empty video URL takes precedence over the image URL. Only the image branch starts the
     * countdown here, while for video the player listener starts it once playback is ready or
     * fails. Both branches make the whole ad clickable and report one show event.
     */
    private void getSelfAdData() {
        String videoUrl;
        if (!TextUtils.isEmpty((videoUrl = selfAdInfo.getVideoUrl()))) {
            duration = selfAdInfo.getCount_down();
            simpleExoPlayerView.setVisibility(VISIBLE);
            // Relative paths are prefixed with the ad domain, so a URL of /v/a.m3u8 becomes the
            // domain followed by /v/a.m3u8; anything starting with http is used unchanged.
            if (!videoUrl.startsWith("http")) {
                videoUrl = Contrl.getAdDomain(getContext()) + videoUrl;
            }
            Uri videoURI = Uri.parse(videoUrl);
            mProgressBar.setVisibility(VISIBLE);

            // The returned player is kept for muting, pausing and release; its events arrive in
            // videoRendererEventListener.
            mSimpleExoPlayer = MediaPlay.playM3u8(getContext(), simpleExoPlayerView, videoURI, videoRendererEventListener);


            img_sound.setVisibility(View.VISIBLE);
            img_sound.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchSound();
                }
            });
            // The shared mute setting decides the starting state; when muted, the current volume
            // is saved first so unmuting can restore it.
            isMute = AdUtils.getInstance().isMute();

            if (isMute) {
                volume = mSimpleExoPlayer.getVolume();
                mSimpleExoPlayer.setVolume(0f);
                img_sound.setImageDrawable(getResources().getDrawable(ResDrawable.ic_sound_off));
            } else {
                img_sound.setImageDrawable(getResources().getDrawable(ResDrawable.ic_sound_on));
            }


        } else {
            if (!TextUtils.isEmpty(selfAdInfo.getImageUrl())) {
                avImg.setVisibility(VISIBLE);

                Context context = UIUtil.getAvalidContext(getContext());
                if (context != null) {
                    Glide.with(context).load(UIUtil.getAvalidUrl(Contrl.getAdDomain(context), selfAdInfo.getImageUrl())).into(avImg);
                }
                duration = selfAdInfo.getCount_down();
            }

            // Covers both the image case and the case with no media at all, where duration is
            // still 0: a count_down of 1 becomes 3, giving a 3000 ms timer.
            if (duration < 3) {
                duration = 3;
            }

            showCountdown(duration);
        }

        View viewMain = findViewById(ResId.ad_main_layout);
        viewMain.setOnClickListener(this::onMainViewClick);

        reportShowEvent();
    }

    /**
     * Toggles between silence and the saved volume, keeping the icon and isMute in step; it is
     * reachable only through img_sound, which is wired up only on the video path where the player
     * was created.
     */
    private void switchSound() {
        if (isMute) {
            isMute = false;
            mSimpleExoPlayer.setVolume(volume);
            img_sound.setImageDrawable(getResources().getDrawable(ResDrawable.ic_sound_on));
        } else {
            isMute = true;
            volume = mSimpleExoPlayer.getVolume();
            mSimpleExoPlayer.setVolume(0);
            img_sound.setImageDrawable(getResources().getDrawable(ResDrawable.ic_sound_off));
        }
    }

    /**
     * Starts the timer only on the first call, so later calls, such as a second STATE_READY after
     * rebuffering, neither restart nor extend it, and their count is ignored. A count of 4 gives a
     * 4000 ms timer ticking each second, with nothing done per tick.
     */
    private void showCountdown(int count) {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(count * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // On finish the wait spinner gives way to the close icon, which also unlocks
                    // close(), and the loading text is swapped for the theme's content text.
                    pb_wait.setVisibility(GONE);
                    img_close.setVisibility(View.VISIBLE);
                    img_close.setImageResource(ResDrawable.ic_close);

                    SplashTheme splashTheme = selfAdInfo.splashTheme;
                    if (splashTheme != null) {
                        TextView tv_loading = findViewById(ResId.tv_loading);
                        tv_loading.setText(splashTheme.content);
                        if (splashTheme.contentColor != 0) {
                            tv_loading.setTextColor(splashTheme.contentColor);
                        }
                    }

                    // The click handler sits on close_layout rather than on the icon itself, and
                    // is attached only once the countdown has ended.
                    View view = findViewById(ResId.close_layout);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Drives the video path. STATE_READY hides the spinner and starts the countdown, and
     * STATE_ENDED pauses and, when a thumb exists, replaces the player with that image. An error
     * starts the countdown as if the video were ready.
     */
    public Player.EventListener videoRendererEventListener = new Player.EventListener() {

        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // 视频缓冲中
                    Log.i(TAG, "Playback buffering!");
                    break;
                case Player.STATE_READY:
                    // 视频可以播放或者暂停
                    mProgressBar.setVisibility(View.GONE);

                    // 信息流开屏，展示时间不足3s的，延长到3s
                    if (duration < 3) {
                        duration = 3;
                    }
                    showCountdown(duration);
                    break;
                case Player.STATE_ENDED:
                    Log.i(TAG, "Playback ended!");
                    // Passing false keeps the player from resuming after the end.
                    setPlayPause(false);

                    String thumb = selfAdInfo.getThumb();
                    if (!TextUtils.isEmpty(thumb)) {
                        avImg.setVisibility(View.VISIBLE);
                        simpleExoPlayerView.setVisibility(GONE);

                        Context context = UIUtil.getAvalidContext(getContext());
                        if (context != null) {
                            // Unlike the image URL, the thumb is always prefixed with the ad
                            // domain.
                            Glide.with(context).load(Contrl.getAdDomain(context) + thumb).into(avImg);
                        }
                    }

                    break;
                case Player.STATE_IDLE:
                    //播放器停止,进入空闲状态，加载媒体时的初始状态以及播放停止或者失败时。
                    Log.i(TAG, "ExoPlayer idle!");
                    break;
            }
        }

        // Without this, a failed video would not start the countdown and the close icon would not
        // be revealed.
        public void onPlayerError(ExoPlaybackException error) {
            Log.i(TAG, "Playback error!");
            mProgressBar.setVisibility(View.GONE);
            if (duration < 3) {
                duration = 3;
            }
            showCountdown(duration);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {}

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {}

        @Override
        public void onPositionDiscontinuity(int reason) {}

        @Override
        public void onSeekProcessed() {}

        @Override
        public void onRepeatModeChanged(int repeatMode) {}

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
    };

    /**
     * Returns false and does nothing while the close icon is GONE; the countdown's onFinish makes
     * it visible. Otherwise it cancels the timer, tells IGoogleAdmob, stops and releases the
     * player and runs the onClose hook. It then sets isClose, which makes BaseView drop pending
     * delayed show reports, and sends the close report.
     */
    public boolean close() {
        if (img_close.getVisibility() == GONE) {
            return false;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (iGoogleAdmob != null) {
            iGoogleAdmob.close(5, unitid);
        }

        if (mSimpleExoPlayer != null) {
            setPlayPause(false);
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.release();
        }

        onClose();
        isClose = true;
        closeAdReport();

        return true;
    }

    /**
     * Empty hook run from close after the player is released; subclasses can override it.
     */
    public void onClose() {

    }

    /**
     * A new listener object is returned on each call. onStart and onStop resume and pause the
     * video with the host activity; onDestroy cancels the timer and releases the player, nulling
     * it so later play or pause calls are skipped.
     */
    @Override
    public LifeListener getLifeListener() {
        return new LifeListener() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                Log.d(TAG, "onCreate");
            }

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
        };
    }

    /**
     * The argument goes straight to setPlayWhenReady: true plays once ready, false pauses. It does
     * nothing before the video player is created or after onDestroy.
     */
    private void setPlayPause(boolean pause) {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.setPlayWhenReady(pause);
        }
    }


    /**
     * Entry point; expects the activity layout to contain ad_container, which becomes parent.
     */
    public void initAdSelfSplash(int unitid, Activity activity) {
        this.unitid = unitid;
        this.activity = activity;
        parent = activity.findViewById(ResId.ad_container);
        initView();
    }
}
