/*
 * Shows a self-served rewarded ad inside the activity's ad container: a video (media type 2)
 * played through ExoPlayer, or an image (media type 1) shown for a fixed number of seconds.
 * initAdRewarded inflates a wide or half layout, fills it from SelfAdInfo and starts playback. A
 * countdown timer then runs, starting as soon as the video is ready or right away for an image,
 * and leads to playFinish, which grants the reward and swaps in the finish panel. Closing early
 * goes through a confirmation dialog that pauses the player and timer via setPlay. The flags
 * isDialogPause, isVideoPlayFinish and isEarnedReward are shared by the lifecycle callbacks, the
 * dialog and close.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.R;
import com.syvitia.android.ad.common.CountDownTimer;
import com.syvitia.android.ad.common.MediaPlay;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.glide.GlideRoundTransform;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.AgentApi;

import java.util.UUID;

import app.editor.log.DisplayUtil;

public class AdSelfRewardedInterstitial extends BaseView {
    private static String TAG = "AdSelfRewardedInterstitial";
    /**
     * Seconds an image ad runs before the reward; it is multiplied by 1000 when the timer is
     * built.
     */
    public static final int SHOW_IMAGE_DURATION = 5;
    /**
     * Set only by playFinish; while false, close() shows the confirmation dialog instead of
     * closing.
     */
    private boolean isVideoPlayFinish = false;
    /**
     * Lets playFinish run its reward work once, and tells close whether the not-earned event must
     * still be sent.
     */
    private boolean isEarnedReward = false;
    /**
     * Set while the close dialog has paused playback, so onStart does not resume behind the
     * dialog; setPlay(true) clears it.
     */
    private boolean isDialogPause = false;

    private Activity activity;
    private ViewGroup parent, infoView;
    private ImageView icon, ivView, img_sound, finishIcon;
    private TextView primary, secondary, tv_countdown, finishPrimary;
    private Button cta, finishCat;
    private ViewGroup finishInfoView;
    private PlayerView player;
    private ProgressBar mProgressBar;
    private SimpleExoPlayer mSimpleExoPlayer;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds: taken from SelfAdInfo for video, SHOW_IMAGE_DURATION for image.
     */
    private int duration;
    private ImageView iv_countdown;
    private ViewGroup rl_countdown;
    /**
     * True while the player volume is forced to 0; volume keeps the level from before muting so
     * unmuting can restore it.
     */
    private boolean isMute = false;
    private float volume = 0;

    public AdSelfRewardedInterstitial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdSelfRewardedInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSelfRewardedInterstitial(Activity activity, SelfAdInfo selfAdInfo, UUID uuid, IGoogleAdmob iGoogleAdmob) {
        super(activity, selfAdInfo, uuid, iGoogleAdmob);
    }

    /**
     * Must be called once after construction with the activity holding div_ad_container; if that
     * container is missing, the view is still inflated but never attached.
     */
    public void initAdRewarded(int unitid, Activity activity) {
        this.unitid = unitid;
        this.activity = activity;
        parent = activity.findViewById(R.id.div_ad_container);
        initView();
    }

    /**
     * Shows the dialog and notifies iGoogleAdmob with false at once, before the user has answered.
     */
    private void onCloseClick(View view) {
        showCloseDialog(getContext());
        iGoogleAdmob.closeRewardedInterstitial(AdSelfRewardedInterstitial.this, false);
    }

    /**
     * Shared by the in-ad and finish-panel call-to-action buttons.
     */
    private void onAdClick(View view) {
        clickAd(6);
    }

    /**
     * Reached only from the finish content shown by playFinish, so it notifies with true and
     * closes without the dialog.
     */
    private void onFinishClick(View view) {
        iGoogleAdmob.closeRewardedInterstitial(AdSelfRewardedInterstitial.this, true);
        close(false);
    }

    /**
     * Returns before any reporting when no usable context exists; any media type other than 1 or 2
     * shows nothing but still reports the show event.
     */
    private void getSelfAdData() {
        Context context = UIUtil.getAvalidContext(getContext());
        if (null == context) return;
        String domain = Contrl.getAdDomain(context);
        int mediaType = selfAdInfo.getMediaType();
        if (mediaType == 2) {
            String url = selfAdInfo.getVideoUrl();
            duration = selfAdInfo.getDuration();
            player.setVisibility(View.VISIBLE);
            infoView.setVisibility(VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            updateAdInfo(context, domain);
            Uri uri = Uri.parse(UIUtil.getAvalidUrl(domain, url));
            // The listener attached here drives the countdown and finish for video, so the
            // countdown waits for STATE_READY.
            mSimpleExoPlayer = MediaPlay.playM3u8(context, player, uri, videoRendererEventListener);
            // Applies the global mute setting, keeping the player's own volume for the sound
            // toggle to restore.
            isMute = AdUtils.getInstance().isMute();
            if (isMute) {
                volume = mSimpleExoPlayer.getVolume();
                mSimpleExoPlayer.setVolume(0f);
            }
        } else if (mediaType == 1) {
            duration = SHOW_IMAGE_DURATION;
            player.setVisibility(View.GONE);
            ivView.setVisibility(View.VISIBLE);
            infoView.setVisibility(VISIBLE);
            Glide.with(context).load(selfAdInfo.getImageUrl()).into(ivView);
            updateAdInfo(context, domain);
            // Images need no loading state, so the countdown starts immediately.
            showCountdown();
        }
        reportShowEvent();
    }

    @Override
    public LifeListener getLifeListener() {
        // onStart resumes unless the dialog caused the pause; onStop always pauses the player and
        // the timer.
        return new LifeListener() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                Log.d(TAG, "onCreate");
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
                if (!isDialogPause)
                    setPlay(true);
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
                setPlay(false);
            }

            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy");
            }
        };
    }

    public boolean onBackPressed() {//未关闭时触发关闭按钮, 返回 true 表示已处理返回键
        // Clicking the countdown icon runs onCloseClick, so back press opens the dialog rather
        // than closing directly.
        if (!isClose)
            iv_countdown.performClick();
        return !isClose;
    }

    private void initView() {
        // With no ad data the container is hidden and no views are looked up, leaving the view
        // fields null.
        if (null == selfAdInfo) {
            if (null != parent) parent.setVisibility(GONE);
            return;
        }
        if (selfAdInfo.isWideScreen())
            RelativeLayout.inflate(getContext(), R.layout.div_selfad_rewaded_view_full, this);
        else
            RelativeLayout.inflate(getContext(), R.layout.div_selfad_rewaded_view_half, this);
        // Clears any earlier ad from the shared container before this view is added.
        if (parent != null) {
            parent.removeAllViews();
            parent.setVisibility(View.VISIBLE);
            parent.addView(this);
        }
        icon = findViewById(R.id.img_icon);
        rl_countdown = findViewById(R.id.rl_countdown);
        tv_countdown = findViewById(R.id.tv_countdown);
        iv_countdown = findViewById(R.id.iv_countdown);
        player = findViewById(R.id.view_media);
        ivView = findViewById(R.id.iv_video);
        mProgressBar = findViewById(R.id.progressView);
        infoView = findViewById(R.id.rl_ad_info);
        primary = findViewById(R.id.tv_name);
        secondary = findViewById(R.id.tv_des);
        cta = findViewById(R.id.btn_cta);
        img_sound = findViewById(R.id.img_sound);
        finishInfoView = findViewById(R.id.ll_finish);
        finishIcon = findViewById(R.id.img_press);
        finishPrimary = findViewById(R.id.tv_pri);
        finishCat = findViewById(R.id.btn_adclick);
        // Needs every view above to be found first, since it sets text and visibility on them;
        // listeners are set afterwards.
        getSelfAdData();
        iv_countdown.setOnClickListener(view -> onCloseClick(view));
        View.OnClickListener onClickListener = view -> onAdClick(view);
        findViewById(R.id.btn_cta).setOnClickListener(onClickListener);
        findViewById(R.id.btn_adclick).setOnClickListener(onClickListener);
    }

    @Override
    public boolean close() {
        return close(true);
    }

    /**
     * With allowDialog true and playback unfinished, this only opens the dialog and returns false.
     * Otherwise it releases the player, stops the timer, detaches from the container, finishes the
     * activity, marks isClose and returns true.
     */
    public boolean close(boolean allowDialog) {
        if (allowDialog && !isVideoPlayFinish) {
            showCloseDialog(activity);
            return false;
        } else {
            if (null != mSimpleExoPlayer)
                mSimpleExoPlayer.release();
            if (null != countDownTimer)
                countDownTimer.stop();
            if (null != parent) {
                parent.removeView(this);
                parent.setVisibility(GONE);
            }
            // Without a finished countdown, an excitation event with 0 is sent, yet the reward
            // callback still fires.
            if (!isEarnedReward) {
                AgentApi.excitationEvent(getContext(), selfAdInfo, uuid, unitid, AgentApi.SELFSOURCE, null, 0);
                onUserEarnedReward();
            }
            if (null != activity)
                activity.finish();
            isClose = true;
            closeAdReport();
            return true;
        }
    }

    private void onUserEarnedReward() {
        if (null != iGoogleAdmob)
            iGoogleAdmob.onUserEarnedReward(6, unitid, 0);
    }

    /**
     * Called from the timer's onFinish, from STATE_ENDED and from STATE_IDLE; isEarnedReward keeps
     * these from repeating the event, the UI swap or the reward callback.
     */
    private void playFinish() {
        if (!isEarnedReward) {
            isEarnedReward = true;
            AgentApi.excitationEvent(getContext(), selfAdInfo, uuid, unitid, AgentApi.SELFSOURCE, null, 1);
            img_sound.setVisibility(GONE);
            rl_countdown.setVisibility(View.GONE);
            isVideoPlayFinish = true;
            findViewById(R.id.ly_content).setVisibility(View.VISIBLE);
            findViewById(R.id.ly_content).setOnClickListener(view -> onFinishClick(view));
            selfAdInfo.getImageList();
            player.setVisibility(GONE);
            ivView.setVisibility(GONE);
            finishInfoView.setVisibility(VISIBLE);
            onUserEarnedReward();
        }
    }

    public boolean isVideoPlayFinish() {
        return isVideoPlayFinish;
    }

    /**
     * playWhenReady is only set when it differs. isDialogPause is cleared whenever play is
     * requested.
     */
    public void setPlay(boolean play) {
        // Clearing the flag here lets a resume from the dialog buttons or onStart run normally.
        if (play)
            isDialogPause = false;
        if (null != mSimpleExoPlayer) {
            if (mSimpleExoPlayer.getPlayWhenReady() != play)
                mSimpleExoPlayer.setPlayWhenReady(play);
        }
        // The timer exists only once showCountdown has run, so early pauses affect only the
        // player.
        if (null != countDownTimer) {
            if (play) {
                isDialogPause = false;
                countDownTimer.start();
            } else
                countDownTimer.cancel();
        }
    }

    /**
     * Pauses before building the dialog; if the dialog has no window it returns with playback
     * still paused and isDialogPause set.
     */
    private void showCloseDialog(Context context) {
        isDialogPause = true;
        setPlay(false);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();
        if (window == null) return;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.div_selfad_dialog_view, null);
        TextView title = dialogView.findViewById(R.id.tv_title);
        TextView messageView = dialogView.findViewById(R.id.tv_message);
        Button confirm = dialogView.findViewById(R.id.tv_confirm);
        Button cancel = dialogView.findViewById(R.id.tv_cancle);
        title.setText(R.string.close_ad);
        messageView.setText(R.string.close_ad_message);
        confirm.setText(R.string.close_ad);
        cancel.setText(R.string.continue_watching);
        confirm.setOnClickListener(v -> onExitConfirmed(dialog, v));
        cancel.setOnClickListener(v -> onContinueWatching(dialog, v));
        try {
            // Not cancelable and not closable by touching outside, so only the two buttons dismiss
            // it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Background and content are set after show() so they replace the layout AlertDialog
            // installs when shown.
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            window.setContentView(dialogView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resumes first, then close(false) tears down without the dialog, releasing the player it just
     * resumed.
     */
    private void onExitConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        setPlay(true);
        close(false);
        Log.e(TAG, "isVideoPlayFinish:" + isVideoPlayFinish());
    }

    private void onContinueWatching(Dialog dialog, View view) {
        dialog.dismiss();
        setPlay(true);
    }

    private void showCountdown() {
        // Runs once per view: STATE_READY can repeat, but once the timer exists later calls do
        // nothing.
        if (null == countDownTimer) {
            if (selfAdInfo.getMediaType() == 2) {
                img_sound.setVisibility(VISIBLE);
                // In the wide layout the sound icon is placed by the player and subtitle heights;
                // for example, a player 1000 px high with a 600 px subtitle view gives (1000 -
                // 600) / 2 = 200 px plus 14 dp.
                if (selfAdInfo.isWideScreen() && player.getSubtitleView() != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_sound.getLayoutParams();
                    params.topMargin = ((player.getHeight() - player.getSubtitleView().getHeight()) / 2) + DisplayUtil.dpToPx(14.0F);
                }
                img_sound.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles between a zero volume and the saved level, saving the current
                        // level each time it mutes.
                        if (isMute) {
                            isMute = false;
                            mSimpleExoPlayer.setVolume(volume);
                            img_sound.setImageResource(R.drawable.bg_unmute);
                        } else {
                            isMute = true;
                            volume = mSimpleExoPlayer.getVolume();
                            mSimpleExoPlayer.setVolume(0f);
                            img_sound.setImageResource(R.drawable.bg_mute);
                        }
                    }
                });
            }
            // Counts down duration seconds in one-second ticks; a duration of 15 gives 15000 ms.
            countDownTimer = new CountDownTimer(duration * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // With duration 5 and millisUntilFinished = 3000 the label shows 2; nothing is shown while the
                    // value is 0 or less.
                    int rate = (int) (duration - millisUntilFinished / 1000);
                    if (rate > 0) {
                        String countdown = String.valueOf(rate);
                        tv_countdown.setText(getContext().getString(R.string.reward_countdown, countdown));
                    }
                }

                @Override
                public void onFinish(long millisUntilFinished) {
                    // Ending the countdown grants the reward even if the video is still playing.
                    playFinish();
                }
            };
            countDownTimer.start();
        }

    }

    /**
     * Fills both the in-ad panel and the finish panel, loading the icon, resolved against the
     * domain, into both with 16-unit rounded corners.
     */
    private void updateAdInfo(Context context, String domain) {
        String avalidUrl = UIUtil.getAvalidUrl(domain, selfAdInfo.getIcon());
        Glide.with(context).load(avalidUrl).transform(new GlideRoundTransform(context, 16)).into(icon);
        primary.setText(selfAdInfo.getTitle());
        secondary.setText(selfAdInfo.getContent());
        cta.setText(selfAdInfo.getButton_content());

        finishPrimary.setText(selfAdInfo.getTitle());
        finishCat.setText(selfAdInfo.getButton_content());
        Glide.with(context).load(avalidUrl).transform(new GlideRoundTransform(context, 16)).into(finishIcon);
    }

    public Player.EventListener videoRendererEventListener = new Player.EventListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i(TAG, "onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, @Player.State int playbackState) {
            // READY hides the loading bar and starts the countdown, which showCountdown makes a
            // no-op after the first time.
            if (playbackState == Player.STATE_READY) {
                mProgressBar.setVisibility(View.GONE);
                showCountdown();
            } else {
                switch (playbackState) {
                    case Player.STATE_ENDED:
                        Log.i(TAG, "Playback ended!");
                        // At the end of the video the timer's onFinish is forced so playFinish
                        // runs even if ticks remain, then playback is paused.
                        if (null != countDownTimer)
                            countDownTimer.onFinish(0);
                        setPlay(false);
                        break;
                    case Player.STATE_BUFFERING:
                        Log.i(TAG, "Playback buffering!");
                        break;
                    case Player.STATE_IDLE:
                        // An idle player is also treated as finished, so the reward flow still
                        // completes.
                        mProgressBar.setVisibility(View.GONE);
                        playFinish();
                        Log.i(TAG, "ExoPlayer idle!");
                        break;
                }
            }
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

        @Override
        public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
        }
    };
}
