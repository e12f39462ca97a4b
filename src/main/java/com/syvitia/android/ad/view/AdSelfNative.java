/*
 * Renders a self-hosted native ad into a caller-supplied parent layout. It picks one of two
 * sub-layouts by adSize, and for the larger one it shows either a Glide-loaded image or an
 * ExoPlayer video. Callers must set the parent layout before showSelfNativeAd, because rendering
 * clears it and inflates into it. While the view is attached, a scroll listener plays or pauses
 * the video depending on on-screen visibility and closes the ad once the view has no parent.
 * Activity start and stop callbacks repeat that check or force a pause, and close releases the
 * player and detaches the listeners.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.syvitia.android.ad.R;
import com.syvitia.android.ad.common.MediaPlay;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.glide.GlideRoundTransform;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.view.nativetemplates.NativeTemplateStyle;

import java.util.List;
import java.util.UUID;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class AdSelfNative extends BaseView {
	private static String TAG = AdSelfNative.class.getSimpleName();
	private SimpleExoPlayer mSimpleExoPlayer;
	private PlayerView simpleExoPlayerView;
	/**
	 * 1 selects the compact layout (mainLayout2) with no media area; any other value selects
	 * mainLayout1 with its image or video container.
	 */
	private int adSize = 1;
	private int colorPrimaryId;
	private int textColorPrimaryId;
	private ViewGroup parentLayout;
	private NativeTemplateStyle nativeTemplateStyle;
	private ImageView avImg;
	/**
	 * Media type of the first media item: 0 aborts rendering, 2 means video, and any other value
	 * is shown as an image.
	 */
	private int type;
	/**
	 * Full thumbnail URL, or null when the item has none; the playback-ended handler swaps it in
	 * only when it is non-empty.
	 */
	private String thumb;
	
	/**
	 * Set by the lifecycle onStop and cleared by onStart; while true, setPlayPause turns every
	 * play request into a pause.
	 */
	private boolean isOnStop=false;

	/**
	 * Observer captured at attach time, kept so the scroll callback can unregister from the same
	 * observer it was added to.
	 */
	private ViewTreeObserver scrollObserver;

	public AdSelfNative(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdSelfNative(Context context, SelfAdInfo selfAdInfo, UUID unitid, IGoogleAdmob igoogleAdmob) {
		super(context, selfAdInfo, unitid, igoogleAdmob);
	}

	public int getColorPrimaryId() {
		return colorPrimaryId;
	}

	public int getAdSize() {
		return adSize;
	}

	public void setColorPrimaryId(int colorPrimaryId) {
		this.colorPrimaryId = colorPrimaryId;
	}

	public void setParentLayout(ViewGroup parentLayout) {
		this.parentLayout = parentLayout;
	}

	public void setNativeTemplateStyle(NativeTemplateStyle nativeTemplateStyle) {
		this.nativeTemplateStyle = nativeTemplateStyle;
	}

	public void setAdSize(int adSize) {
		this.adSize = adSize;
	}

	public void setTextColorPrimaryId(int textColorPrimaryId) {
		this.textColorPrimaryId = textColorPrimaryId;
	}

	/**
	 * The single argument is passed in the unitid slot, with the default layout and a corner
	 * radius of 0.
	 */
	public void showSelfNativeAd(int layoutId) {
		showSelfNativeAd(layoutId, R.layout.ad_self_native, 0);
	}

	/**
	 * Nothing is rendered when selfAdInfo is null; a layoutId of 0 falls back to the default
	 * layout.
	 */
	public void showSelfNativeAd(int unitid, int layoutId, int radius) {
		this.unitid = unitid;
		if (selfAdInfo != null) {
			if (layoutId == 0) {
				showSelfNativeContent(R.layout.ad_self_native,adSize, radius);
			} else {
				showSelfNativeContent(layoutId, adSize, radius);
			}
		}
	}

	private void showSelfNativeContent(int layoutId, int adSize, final int radius) {
		// Clearing first makes repeated calls replace the ad instead of stacking views; a null
		// parentLayout throws NullPointerException here.
		parentLayout.removeAllViews();
		Context context = UIUtil.getAvalidContext(getContext());
		if (context == null) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to parentLayout and returns
		// parentLayout itself, so the lookups below search the whole parent.
		View nativeAdsLayout = inflater.inflate(layoutId, parentLayout);
		List<SelfAdImage> images = selfAdInfo.getMedia_list();
		// -1 marks a null list and is only used in the log line.
		int imageSize = images == null ? -1 : images.size();
		Log.i(TAG,"showSelfNativeContent  this = " + this +imageSize);
		// Only the first media item drives rendering; a null or empty list leaves the inflated
		// layout unfilled and reports no show event.
		if (images != null && !images.isEmpty()) {
			SelfAdImage image = images.get(0);
			type = image.getType();
			// Type 0 also returns after inflation, without filling views or reporting a show.
			if (type == 0) {
				return;
			}
			// For example, adSize 1 shows mainLayout2 and hides mainLayout1, and adSize 2 does the
			// reverse; mainView then scopes every following lookup.
			if (adSize == 1) {
				nativeAdsLayout.findViewById(R.id.mainLayout2).setVisibility(View.VISIBLE);
				nativeAdsLayout.findViewById(R.id.mainLayout1).setVisibility(GONE);
				mainView = nativeAdsLayout.findViewById(R.id.mainLayout2);
			}else {
				nativeAdsLayout.findViewById(R.id.mainLayout2).setVisibility(View.GONE);
				nativeAdsLayout.findViewById(R.id.mainLayout1).setVisibility(View.VISIBLE);
				mainView = nativeAdsLayout.findViewById(R.id.mainLayout1);
			}
			TextView titleView = (TextView) mainView.findViewById(R.id.nt_title);
			TextView contentView = (TextView) mainView.findViewById(R.id.nt_body);
			ImageView iconImg = (ImageView) mainView.findViewById(R.id.nt_media_icon);
			Button button = (Button) mainView.findViewById(R.id.nt_cta_button);
			titleView.setText(selfAdInfo.getTitle());
			// An empty body hides the view, so the layout does not keep a blank text line.
			if (TextUtils.isEmpty(selfAdInfo.getContent())) {
				contentView.setVisibility(GONE);
			} else {
				contentView.setText(selfAdInfo.getContent());
				contentView.setVisibility(VISIBLE);
			}
			button.setText(selfAdInfo.getButton_content());
			// The icon URL is resolved against the ad domain and drawn with corners rounded by the
			// given radius.
			Glide.with(context).load(UIUtil.getAvalidUrl(Contrl.getAdDomain(context), selfAdInfo.getIcon())).apply(new RequestOptions()
					.transform(new GlideRoundTransform(context, radius))).into(iconImg);

			// Both click targets report clickAd(3); only the tappable area differs by layout.
			if (adSize == 1) {
				((LinearLayout) mainView.findViewById(R.id.top_layout)).setOnClickListener(v -> onFirstLayoutClick(v));
			} else {
				FrameLayout mediaLayout = (FrameLayout) mainView.findViewById(R.id.nt_media_container);
				((LinearLayout) mainView.findViewById(R.id.mediaLayout)).setOnClickListener(v -> onSecondLayoutClick(v));
				simpleExoPlayerView = mainView.findViewById(R.id.nt_media_player);
				avImg = mediaLayout.findViewById(R.id.nt_media);
				if (type == 2) {
					String url = image.getUrl();
					simpleExoPlayerView.setVisibility(View.VISIBLE);
					avImg.setVisibility(GONE);
					// Relative media paths are prefixed with the ad domain, so "a.jpg" becomes the
					// domain followed by "a.jpg".
					thumb = TextUtils.isEmpty(image.getThumb()) ? null : Contrl.getAdDomain(context) + image.getThumb();
					Uri media = Uri.parse(Contrl.getAdDomain(context) + url);
					// Releasing the previous player before creating a new one keeps a re-render
					// from leaving an old player running.
					if (mSimpleExoPlayer != null) {
						mSimpleExoPlayer.release();
					}
					mSimpleExoPlayer = MediaPlay.playM3u8(context, simpleExoPlayerView, media, videoRendererEventListener);
					Log.i(TAG,"showSelfNativeContent mSimpleExoPlayer = " + mSimpleExoPlayer  + " this = " + this);
					// The mute setting is read only when the player is created; later changes are
					// not applied to it.
					if (AdUtils.getInstance().isMute()) {
						mSimpleExoPlayer.setVolume(0F);
					}
				} else {
					avImg.setVisibility(View.VISIBLE);
					simpleExoPlayerView.setVisibility(GONE);
					Glide.with(context).load(UIUtil.getAvalidUrl(Contrl.getAdDomain(context), image.getUrl())).into(avImg);
				}
			}
			// A show is reported only after a media item with a nonzero type has been rendered.
			reportShowEvent();
		}
	}

	private void onFirstLayoutClick(View v) {
		clickAd(3);
	}

	private void onSecondLayoutClick(View v) {
		clickAd(3);
	}

	@Override
	public boolean close() {
		setVisibility(GONE);
		if (mSimpleExoPlayer != null) {
			mSimpleExoPlayer.release();
		}
		Log.i(TAG,"close mSimpleExoPlayer = " + mSimpleExoPlayer);
		closeAdReport();
		isClose = true;
		if (parentLayout != null && parentLayout.getContext() instanceof Activity) {
			removeLifeListener((Activity) parentLayout.getContext());
		}
		getViewTreeObserver().removeOnScrollChangedListener(listener);
		return true;
	}

	/**
	 * Only playback state changes are acted on; the other callbacks are empty.
	 */
	public Player.EventListener videoRendererEventListener = new Player.EventListener() {
		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

		}

		@Override
		public void onLoadingChanged(boolean isLoading) {

		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playState) {
			switch (playState) {
				case Player.STATE_IDLE:
					Log.i(TAG, "ExoPlayer idle!");
					break;

				case Player.STATE_BUFFERING:
					Log.i(TAG, "Playback buffering!");
					break;

				case Player.STATE_READY:

					break;

				case Player.STATE_ENDED:
					// Show the thumbnail in place of the finished video
					Log.i(TAG, "Playback ended!");
					// Unregistering here stops later scrolls from calling setPlayPause on the
					// finished video.
					getViewTreeObserver().removeOnScrollChangedListener(listener);
					// Without a thumbnail the player view stays visible; with one, the image
					// replaces it.
					if (!TextUtils.isEmpty(thumb)) {
						if (avImg != null) {
							avImg.setVisibility(View.VISIBLE);
							Context context = UIUtil.getAvalidContext(getContext());
							if (context != null) {
								Glide.with(context).load(thumb).into(avImg);
							}
						}
						if (simpleExoPlayerView != null) {
							simpleExoPlayerView.setVisibility(GONE);
						}
					}
					break;
			}
		}

		@Override
		public void onRepeatModeChanged(int repeatMode) {

		}

		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {

		}

		@Override
		public void onPositionDiscontinuity(int reason) {

		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

		}

		@Override
		public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

		}

		@Override
		public void onSeekProcessed() {

		}
	};
	public ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			// A null parent means the view was removed from the hierarchy, so the ad is closed
			// rather than played or paused.
			ViewParent parent = getParent();
			Log.i(TAG,"onDetachedFromWindow this = " + this + "  parent = " + parent );
			if (parent == null) {
				close();
				// Calling methods on an observer that is no longer alive throws
				// IllegalStateException, hence the isAlive check.
				if (scrollObserver != null && scrollObserver.isAlive()) {
					scrollObserver.removeOnScrollChangedListener(listener);
				}
				return;
			}
			Rect rect = new Rect();
			// getGlobalVisibleRect returns true when any part of the view is on screen, so even a
			// partly visible video plays.
			if (getGlobalVisibleRect(rect)) {
				setPlayPause(true);
			} else {
				setPlayPause(false);
			}
		}
	};

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering on attach pairs with the unregistration in close and in the parent-null
		// branch of the scroll listener.
		scrollObserver = getViewTreeObserver();
		scrollObserver.addOnScrollChangedListener(listener);
	}

	/**
	 * Only video ads (type 2) outside adSize 1 react. A video ad without a player is closed instead, and isOnStop
	 * overrides any request to play.
	 */
	private void setPlayPause(boolean play) {
		if (type != 2 || adSize == 1) {
			return;
		}
		Log.i(TAG,"setPlayPause type = " + type + " mSimpleExoPlayer = " + mSimpleExoPlayer
				+ " this = " + this);
		if (mSimpleExoPlayer == null) {
			close();
			return;
		}
		if (isOnStop) {
			play = false;
		}
		Log.i(TAG,"setPlayPause play = " + play);
		if(mSimpleExoPlayer != null) {
			mSimpleExoPlayer.setPlayWhenReady(play);
		}
	}

	@Override
	public LifeListener getLifeListener() {
		return new LifeListener() {
			@Override
			public void onCreate(Bundle savedInstanceState) {
				Log.d(TAG, "onCreate");
			}

			@Override
			public void onStart() {
				// Cleared before setPlayPause so that a visible video is allowed to resume.
				isOnStop = false;
				Log.d(TAG, "onStart");
				Rect rect = new Rect();
				if (getGlobalVisibleRect(rect)) {
					setPlayPause(true);
				} else {
					setPlayPause(false);
				}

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
				// Set before setPlayPause so later scroll callbacks keep the video paused until
				// onStart.
				isOnStop = true;
				Log.d(TAG, "onStop");
				setPlayPause(false);
			}

			@Override
			public void onDestroy() {
				Log.d(TAG, "onDestroy");

			}
		};
	}
}
