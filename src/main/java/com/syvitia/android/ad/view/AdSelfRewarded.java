/*
 * Shows a self-served rewarded ad inside a host container: initAdRewarded stores the container and
 * unit id, inflates the layout into it and, for sub type 1 ads, fills icon and texts and streams
 * the video through ExoPlayer. When the player first reports ready, a countdown timer of the ad's
 * duration starts, and its finish (or the video ending) grants the reward once, shows a close
 * button and, if the ad has images, swaps the video for an image carousel. Tapping the countdown
 * early pauses video and timer and opens a confirm dialog. Lifecycle start and stop callbacks
 * resume or pause through setPlay, and close() detaches the view and releases the player.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.CountDownTimer;
import com.syvitia.android.ad.common.MediaPlay;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.AgentApi;
import com.youth.banner.Banner;

import java.util.List;
import java.util.UUID;

import com.bumptech.glide.Glide;
import lib.ads.android.resources.Drawables;
import lib.ads.android.resources.Ids;
import lib.ads.android.resources.Layouts;
import lib.ads.android.resources.Strings;

public class AdSelfRewarded extends BaseView {

    /**
     * Log tag for every message this class writes.
     */
    private static String TAG = "AdRewarded";

    private ImageView icon;

    private TextView tv_countdown;
    private TextView primary;
    private TextView secondary;
    private Button cta;

    private CountDownTimer countDownTimer;

    private PlayerView player;
    private ProgressBar mProgressBar;
    private ViewGroup bottom_layout;
    private SimpleExoPlayer mSimpleExoPlayer;

    private ViewGroup parent;
    private Banner viewpager;

    /**
     * Ad length in whole seconds, taken from the ad info and multiplied by 1000 to build the
     * countdown timer.
     */
    private int duration;
    /**
     * Becomes true only in the timer's onFinish, after the reward branch has run.
     */
    private boolean isVedioPlayFinish = false;

    /**
     * Makes the reward branch in onFinish run once, even though both the timer and STATE_ENDED can
     * call onFinish, and lets close() report a non-completed view when it is still false.
     */
    private boolean isEarnedReward = false;

    /**
     * Set while the close dialog is up so that the lifecycle onStart does not restart playback
     * behind it; setPlay(true) clears it.
     */
    private boolean isDialogPause = false;
    private ImageView img_sound;

    public AdSelfRewarded(Activity context, SelfAdInfo selfAdInfo, UUID uuid, IGoogleAdmob igoogleadmob) {
        super(context, selfAdInfo, uuid, igoogleadmob);
    }

    /**
     * Needs parent to be set already, so it is reached only through initAdRewarded. With no ad
     * info it just hides the container. The layout is inflated before any findViewById, and the
     * container is emptied before this view is added so that only this ad shows in it.
     */
    private void initView() {
        if (selfAdInfo == null) {
            parent.setVisibility(GONE);
            return;
        }
        inflate(getContext(), Layouts.ad_self_rewarded, this);
        mainView = findViewById(Ids.layout_main);
        parent.removeAllViews();
        parent.addView(this);
        parent.setVisibility(VISIBLE);
        icon = findViewById(Ids.icon);
        tv_countdown = findViewById(Ids.tv_countdown);
        player = findViewById(Ids.player);
        mProgressBar = findViewById(Ids.progress_bar);
        bottom_layout = findViewById(Ids.bottom_layout);
        primary = findViewById(Ids.primary);
        secondary = findViewById(Ids.secondary);
        cta = findViewById(Ids.cta);
        viewpager = findViewById(Ids.viewpager);
        img_sound = findViewById(Ids.img_sound);

        getSelfAdData();
        initEvent();
    }

    private void initEvent() {
        tv_countdown.setOnClickListener(this::onCountdownClick);
        cta.setOnClickListener(this::onCtaClick);
    }

    /**
     * Pauses video and timer first, then shows the dialog, and tells the listener at once that the
     * ad was closed without reward, before the user answers.
     */
    private void onCountdownClick(View view) {
        Log.e(TAG, "未看完广告，关闭，弹窗");
       isDialogPause=true;
        setPlay(false);
        showCloseDialog(getContext());
        iGoogleAdmob.closeRewarded(this, false);
    }

    private void onCtaClick(View view) {
        clickAd(4);
    }

    private void onMainViewClick(View view) {
        clickAd(4);
    }

    /**
     * Entry point that must run before any other call, because close() and initView both use
     * parent.
     */
    public void initAdRewarded(int unitid, ViewGroup adAboveContent) {
        this.unitid = unitid;
        this.parent = adAboveContent;
        initView();
    }

    /**
     * Only sub type 1 sets up the video, texts and click handler; other sub types skip straight to
     * the show report. If no usable context is found, it returns early and no show event is
     * reported.
     */
    private void getSelfAdData() {
        if (selfAdInfo.getSub_type() == 1) {
            String videoUrl = selfAdInfo.getVideoUrl();
            duration = selfAdInfo.getDuration();
            bottom_layout.setVisibility(VISIBLE);
            player.setVisibility(VISIBLE);
            mProgressBar.setVisibility(VISIBLE);
            Context validContext = UIUtil.getAvalidContext(getContext());
            if (validContext == null) return;
            String adDomain = Contrl.getAdDomain(validContext);
            Glide.with(validContext).load(UIUtil.getAvalidUrl(adDomain, selfAdInfo.getIcon())).into(icon);
            primary.setText(selfAdInfo.getTitle());
            secondary.setText(selfAdInfo.getContent());
            cta.setText(selfAdInfo.getButton_content());
            Uri uri = Uri.parse(UIUtil.getAvalidUrl(adDomain, videoUrl));

            mSimpleExoPlayer = MediaPlay.playM3u8(validContext, player, uri, videoRendererEventListener);
            // The volume in use is saved before muting so that the sound toggle can later restore
            // it instead of leaving it at 0.
            isMute = AdUtils.getInstance().isMute();
            if (isMute) {
                volume = mSimpleExoPlayer.getVolume();
                mSimpleExoPlayer.setVolume(0);
            }

            //点击事件
            View main = findViewById(Ids.layout_main);
            main.setOnClickListener(this::onMainViewClick);
        }
        reportShowEvent();
    }

    /**
     * Drives the countdown and the reward from the player's state changes.
     */
    public Player.EventListener videoRendererEventListener = new Player.EventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case ExoPlayer.STATE_IDLE://空闲状态
                    Log.i(TAG, "ExoPlayer idle!");
                    break;
                // READY can fire again after each buffering pause, but showCountdown builds the
                // timer only once, so later calls do nothing.
                case ExoPlayer.STATE_READY:
                    mProgressBar.setVisibility(View.GONE);
                    showCountdown();
                    break;
                case ExoPlayer.STATE_BUFFERING://缓冲状态
                    Log.i(TAG, "Playback buffering!");
                    break;
                // When the video ends, onFinish is called directly, so the reward is granted even
                // if the timer has not run out; the isEarnedReward check keeps this from happening
                // twice.
                case ExoPlayer.STATE_ENDED://播放结束
                    Log.i(TAG, "Playback ended!");
                    if(countDownTimer!=null){
                        countDownTimer.onFinish(0l);
                    }
                    setPlay(false);
                    break;
            }
        }


        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i(TAG, "onLoadingChanged");
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            Log.i(TAG, "onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.i(TAG, "onTracksChanged");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

    };
    /**
     * Starts from the global mute setting in getSelfAdData and is flipped by the sound button.
     */
    private boolean isMute = false;
    private float volume = 0;

    /**
     * The null check on countDownTimer makes this a one-time setup of the sound toggle and timer.
     */
    private void showCountdown() {
        if (countDownTimer == null) {
            img_sound.setVisibility(VISIBLE);
            img_sound.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isMute){
                        isMute = false;
                        mSimpleExoPlayer.setVolume(volume);
                        img_sound.setImageDrawable(getResources().getDrawable(Drawables.ad_volume_open));
                    }else {
                        isMute = true;
                        volume = mSimpleExoPlayer.getVolume();
                        mSimpleExoPlayer.setVolume(0);
                        img_sound.setImageDrawable(getResources().getDrawable(Drawables.ad_sound_close));
                    }
                }
            });
            // Counts down duration seconds with one-second ticks, so duration 15 gives a 15000 ms
            // timer.
            countDownTimer = new CountDownTimer(duration * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows elapsed seconds, not remaining ones: with duration 15 and 12000 ms
                    // left, m is 15 - 12 = 3 and the label reads "3s". While m is 0, the label is
                    // left unchanged.
                    int m = duration - (int) (millisUntilFinished / 1000);
                    if (m > 0) {
                        String ms = String.valueOf(m);
                        tv_countdown.setText(ms + "s");
                    }
                }

                @Override
                public void onFinish(long millisUntilFinished) {
                    // Hides the countdown and sound controls, reports a completed view, shows the
                    // close button and notifies the listener of the reward.
                    if(!isEarnedReward){
                        isEarnedReward=true;
                        AgentApi.excitationEvent(getContext(), selfAdInfo, uuid, unitid, AgentApi.SELFSOURCE, null, 1);
                        img_sound.setVisibility(GONE);
                        tv_countdown.setVisibility(GONE);
                        isVedioPlayFinish=true;
                        findViewById(Ids.img_close).setVisibility(View.VISIBLE);
                        findViewById(Ids.img_close).setOnClickListener(view -> onRewardCloseClick(view));
                        List<SelfAdImage> imageList = selfAdInfo.getImageList();
                        // The carousel replaces the video only when the ad has at least one image;
                        // otherwise the player stays visible.
                        if(imageList!=null&&imageList.size()>0) {
                            player.setVisibility(View.GONE);
                            viewpager.setVisibility(View.VISIBLE);
                            viewpager.setBannerStyle(1);
                            viewpager.setImageLoader(new GlideImageLoader());
                            viewpager.setImages(imageList);
                            viewpager.setIndicatorGravity(6);
                            viewpager.setDelayTime(2000);
                            viewpager.start();
                            viewpager.setOnBannerListener(this::onBannerClick);
                        }
                        onUserEarnedReward();
                    }
                }

                // Tells the listener that the ad was closed after the reward, then tears the view
                // down.
                private void onRewardCloseClick(View view) {
                    iGoogleAdmob.closeRewarded(AdSelfRewarded.this, true);
                    close();
                }
                private void onBannerClick(int position) {
                    clickAd(4);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * The listener is optional, so a null listener means no reward callback.
     */
    private void onUserEarnedReward() {
        if (iGoogleAdmob != null) {
            iGoogleAdmob.onUserEarnedReward(4, unitid, 0);
        }
    }

    /**
     * Detaches from the container, releases the player, sends the close report and stops the
     * timer, in that order. If no reward was earned yet, an excitation event with a final argument
     * of 0 is sent instead of the 1 used on completion. Always returns true.
     */
    @Override
    public boolean close() {
        parent.removeView(this);
        parent.setVisibility(View.GONE);
        if(mSimpleExoPlayer!=null){
            mSimpleExoPlayer.release();
        }
        closeAdReport();
        if(countDownTimer!=null){
            countDownTimer.stop();
        }
        if(!isEarnedReward) {
            AgentApi.excitationEvent(getContext(), selfAdInfo, uuid, unitid, AgentApi.SELFSOURCE, null, 0);
            onUserEarnedReward();
        }
        isClose=true;
        return true;
    }

    /**
     * A new listener is created on each call. onStart resumes play unless the close dialog paused
     * it, and onStop always pauses.
     */
    @Override
    public LifeListener getLifeListener() {
        return new LifeListener() {
            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy");
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                Log.d(TAG, "onCreate");
            }

            @Override
            public void onPause() {
                Log.d(TAG, "onPause");
            }

            @Override
            public void onResume() {
                Log.d(TAG, "onResume");
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
                if(!isDialogPause)
                setPlay(true);
            }

            @Override
            public void onStop() {
                Log.d(TAG, "onStop");
                setPlay(false);

            }
        };
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside, so one of its two buttons
     * must end it. If the dialog has no window it is never shown. The custom content view is set
     * after show(). Any exception while showing is printed and not thrown on.
     */
    private void showCloseDialog(Context context) {

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        final View dialogView = inflater.inflate(Layouts.ad_close_dialog, null);

        TextView tv_title = dialogView.findViewById(Ids.tv_title);
        TextView tv_message = dialogView.findViewById(Ids.tv_message);
        Button btn_close = dialogView.findViewById(Ids.btn_close);
        Button btn_watching = dialogView.findViewById(Ids.btn_watching);

        tv_title.setText(Strings.close_ad);
        tv_message.setText(Strings.ad_close_dialog_content);
        btn_close.setText(Strings.close_ad);
        btn_watching.setText(Strings.keep_watching);

        final AlertDialog alertDialog = adb.create();
        if (alertDialog.getWindow() == null || context == null) {
            return;
        }
        btn_close.setOnClickListener(view -> onConfirmCloseClick(alertDialog, view));
        btn_watching.setOnClickListener(view -> onKeepWatchingClick(alertDialog, view));
        try {
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            alertDialog.getWindow().setBackgroundDrawableResource(Drawables.ad_dialog_background);
            alertDialog.getWindow().setContentView(dialogView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog and resumes video and timer, which also clears isDialogPause.
     */
    private void onKeepWatchingClick(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
        setPlay(true);
    }

    /**
     * Resumes playback before closing; close() then stops the timer and releases the player
     * anyway.
     */
    private void onConfirmCloseClick(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
        setPlay(true);
        close();
        Log.e(TAG,"isVideoPlayFinish:"+isVedioPlayFinish());
    }

    public boolean isVedioPlayFinish() {
        return isVedioPlayFinish;
    }

    /**
     * playWhenReady is changed only when it differs from the request. Before the player first
     * reaches ready there is no timer, so only the player is affected, and isDialogPause is
     * cleared only when a timer exists.
     */
    public void setPlay(boolean isPlay) {
        if (mSimpleExoPlayer != null && mSimpleExoPlayer.getPlayWhenReady() != isPlay) {
            mSimpleExoPlayer.setPlayWhenReady(isPlay);
        }
        if(countDownTimer!=null){
            if(isPlay) {
                isDialogPause=false;
                countDownTimer.start();
            }
            else
                countDownTimer.cancel();
        }
    }

    /**
     * These constructors only forward to BaseView. initAdRewarded must still be called before the
     * view can show anything.
     */
    public AdSelfRewarded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSelfRewarded(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
