/*
 * Lets the user key one color out of a single media clip and tune that cutout while previewing it
 * against a bundled mask background. A caller launches it through start2, which passes the scene
 * list through IntentCache and the media as a parcelable extra; onCreate then wires the views, the
 * player and thumbnail callbacks, and builds the preview. Seeking, pinch zoom and playback events
 * all go through seekVideoClamped and updateTimelineWidth, and many of them request a snapshot
 * whose bitmap feeds the color picker. Color, power and shadow changes are written into the
 * media's CutoutObject and pushed to the VirtualVideo. Confirming returns the edited media to the
 * caller.
 */
package com.cylerix.function.cutout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.CutoutObject;
import com.cylerix.core.models.type.AspectRatioFitMode;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.view.ColorpickerView;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.EditZoomRelativeLayout;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.listener.OnSimpleThumbNailListener;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import app.ui.lifecycle.LifecycleListener;
import app.share.SafeParser;
import app.editor.controller.SnapshotGenerator;
import app.editor.host.ScrollInterceptor;
import app.editor.host.SnapshotHost;
import app.media.ImageLoader2;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.media.IntentCache;
import app.media.ScreenConfig;
import app.media.FileCheckUtils;
import app.media.PathUtils;
import app.editor.log.DisplayUtil;

public class CutPicActivity extends BaseActivity<LifecycleListener> implements SnapshotGenerator.BitmapCallback {
  private ThumbNailLineGroup thumbNailGroup;
  private ThumbHorizontalScrollView timelineScroll;
  private RelativeLayout videoLayout;

  private TextView resetView;
  private ColorpickerView colorPicker;
  private ExtSeekBar2 upperSeekBar;
  private ExtSeekBar2 lowerSeekBar;

  private VirtualVideoView videoView;
  private PreviewFrameLayout previewLayout;

  /**
   * Clip length in milliseconds, set in setupVideo; it is the upper bound for every seek.
   */
  private int duration;
  /**
   * Timeline zoom factor, kept in the range 0.2 to ScreenConfig.maxZoomTime by the zoom listener;
   * a smaller value gives a wider timeline.
   */
  private float zoomScale = 1;
  private List<Scene> sceneList = new ArrayList<>();

  private VirtualVideo virtualVideo;
  private MediaObject mediaObject;
  private SnapshotGenerator editHelper;

  /**
   * The context must be an Activity, because the result comes back through startActivityForResult;
   * any other context fails the cast. The scene list goes through the IntentCache singleton rather
   * than the Intent, and onCreate reads it back under the same key.
   */
  public static void start2(Context context, List<Scene> sceneList, MediaObject mediaObject, int requestCode) {
    Intent intent = new Intent(context, CutPicActivity.class);
    IntentCache.getInstance().put("intent_extra_scene", sceneList);
    intent.putExtra("extra_cut_pic", mediaObject);

    Activity activity = (Activity) context;
    activity.startActivityForResult(intent, requestCode);
    activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cut_pic);
    findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AgentEvent.report("chroma_use");
        returnResult();
      }
    });
    findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    TextView tvBottomTitle = findView(R.id.tvBottomTitle);
    tvBottomTitle.setText(R.string.mixer_txt_chroma);
    // With no cached scenes there is nothing to show, so the activity closes before any view is
    // bound.
    List<Scene> sceneList = IntentCache.getInstance().get("intent_extra_scene");
    if (sceneList == null || sceneList.size() <= 0) {
      finish();
      return;
    }
    this.sceneList.addAll(sceneList);
    mediaObject = getIntent().getParcelableExtra("extra_cut_pic");
    // bindViews reads mediaObject's path, so the media must be read from the Intent first; the
    // later steps use the views that bindViews finds.
    bindViews();
    initPlaybackListeners();
    init();
    initZoomListener();
  }

  @Override
  public void onBitmapReady(Bitmap bitmap, int index) {
    // Dismisses the progress dialog that initPicture shows for the first snapshot.
    DialogToastUtils.dismissProgress();
    if (colorPicker.getOriginalBitmap() == null) {
      int left = (DisplayUtil.getScreenWidth() - videoView.getVideoWidth()) / 2;
      int top = (videoLayout.getHeight() - videoView.getVideoHeight()) / 2;
      colorPicker.setOriginalDrawable(bitmap, left, top, videoLayout.getWidth(), videoLayout.getHeight());
    } else {
      colorPicker.setOriginalDrawable(bitmap);
    }
  }

  /**
   * The single edited media is returned wrapped in a one-item list under "extra_media_list".
   */
  private void returnResult() {
    Intent intent = new Intent();
    ArrayList<MediaObject> mediaObjects = new ArrayList<>();
    mediaObjects.add(mediaObject);
    intent.putParcelableArrayListExtra("extra_media_list", mediaObjects);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  /**
   * Pushes the media's current cutout settings to the player. It needs the VirtualVideo that
   * setupVideo creates.
   */
  private void applyCutout() {
    virtualVideo.updateCutout(mediaObject);
  }

  private void initPlaybackListeners() {
    videoView.setOnInfoListener(
        new PlayerListener.OnInfoListener() {
          @Override
          public void onInfo(int type, int cost) {
          }
        });

    videoView.setOnPlaybackListener(
        new PlayerListener.Listener() {
          @Override
          public void onPrepared() {
          }

          @Override
          public void onPlayStateChanged(int oldState, boolean byUser) {
            // Returns early unless the view reports that playback was requested.
            if (!videoView.isPlayRequested()) return;
            thumbNailGroup.startLoadPicture();

            thumbNailGroup.onGetPosition(EditorUtils.secondsToMillis(oldState), false);
            timelineScroll.appScrollTo(timelineScroll.getScrollX(oldState), false);
            initPicture();
          }

          @Override
          public void onCompletion() {
            // At the end of playback the clip rewinds to the start. If the picker still has no
            // source bitmap after 300 ms, a snapshot is requested; the finishing and destroyed
            // checks keep the delayed task from working on a closed activity.
            seekToPosition(0);
            thumbNailGroup.startLoadPicture();
            videoView.postDelayed(
                () -> {
                  if (colorPicker.getOriginalBitmap() == null
                      && !isFinishing()
                      && !isDestroyed()) {
                    initPicture();
                    colorPicker.showCycleNow();
                  }
                },
                300);

            colorPicker.showCycleNow();
          }

          @Override
          public boolean onError(int what, int extra) {
            Log.e("CutPicActivity", "onPlayerError: " + what + ">>>" + extra);
            return super.onError(what, extra);
          }
        });

    // The thumbnail strip holds one clip with no transitions or ending, so its index, time and
    // mode callbacks return fixed values. getCurrentItemTime reports the zoom factor.
    thumbNailGroup.setBase(true);
    thumbNailGroup.setListener(
        new OnSimpleThumbNailListener() {

          @Override
          public float getCurrentItemTime() {
            return zoomScale;
          }

          @Override
          public List<Scene> getSceneList() {
            return sceneList;
          }

          @Override
          public int getIndexStartTime(int index) {
            return 0;
          }

          @Override
          public MediaObject getEnding() {
            return null;
          }

          @Override
          public ThumbHorizontalScrollView getScroll() {
            return timelineScroll;
          }

          @Override
          public int getTransitionIndex() {
            return 0;
          }

          @Override
          public int getMode() {
            return 0;
          }

          @Override
          public boolean isShowMenu() {
            return true;
          }

          @Override
          public void onSeekTo(int position, int index, boolean isClick) {
            // Seeks from the thumbnail strip are clamped to the clip length like every other seek.
            seekVideoClamped(position);
          }
        });
  }

  private void bindViews() {
    previewLayout = findView(R.id.pfl_video);
    videoView = findView(R.id.view_video);
    timelineScroll = findView(R.id.hsv_timeline);
    thumbNailGroup = findView(R.id.thumbnail);
    videoLayout = findView(R.id.rlVideoLayout);
    resetView = findView(R.id.tvReset);
    resetView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            resetCutoutState(true);
          }
        });

    colorPicker = findView(R.id.color_picker);
    colorPicker.setListener(
        new ColorpickerView.ColorListener() {
          @Override
          public void onColorSelected(int color) {
            setCutoutColor(color);
          }
        });

    upperSeekBar = findView(R.id.sb_degree_upper);
    lowerSeekBar = findView(R.id.sb_mode1_lower);
    upperSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are applied, so syncSeekBars can set the progress without writing
            // back into the cutout.
            if (fromUser) {
              mediaObject.getCutoutObject().setPower(progress);
              applyCutout();
            }
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
          }
        });

    lowerSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
              // Same pattern as the upper bar, but for the shadow value.
              mediaObject.getCutoutObject().setShadow(progress);
              applyCutout();
            }
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
          }
        });

    timelineScroll.setScrollViewListener(
        new ScrollInterceptor() {
          @Override
          public void onActionDown() {
          }

          @Override
          public void onActionUp() {
            // After a touch is released, thumbnails reload and a fresh frame goes to the color
            // picker.
            thumbNailGroup.startLoadPictureSeek();
            initPicture();
          }

          @Override
          public void onScrollChanged(int l, boolean orientation, boolean isDown) {
            // Each scroll step seeks the player to the timeline's progress. Scrolls with isDown
            // false only load thumbnails with argument 2; when isDown is true the seek thumbnails
            // load and a new snapshot is requested.
            seekVideoClamped(timelineScroll.getProgress());
            thumbNailGroup.onGetPosition(timelineScroll.getProgress(), false);
            if (!isDown) {
              thumbNailGroup.startLoadPicture(2);
            } else {
              thumbNailGroup.startLoadPictureSeek();
              initPicture();
            }
          }

          @Override
          public boolean isIntercept() {
            return false;
          }

          @Override
          public void computeScroll(int newX) {
          }
        });

    LinearLayout layoutScroll = findView(R.id.ll_scroll);
    String mediaPath = mediaObject.getMediaPath();
    // Still images have no timeline; animated gif/webp keep it
    if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE
        && !mediaPath.endsWith(".gif") && !mediaPath.endsWith(".webp")) {
      layoutScroll.setVisibility(View.GONE);
    }
  }

  private void initZoomListener() {
    EditZoomRelativeLayout zoomLayout = findView(R.id.rl_thumbnail);
    zoomLayout.setListener(
        new EditZoomRelativeLayout.OnZoomListener() {
          // Captured on touch-down so that each pinch scales the zoom held at gesture start, not
          // the zoom already changed during the gesture.
          private int startPosition = 0;
          private float baseZoom = 1.0f;

          @Override
          public void onDown() {
            thumbNailGroup.zoomStart();
            baseZoom = zoomScale;
            startPosition = getCurrentPosition();
          }

          @Override
          public void onZoom(double scale) {
            float newZoom = (float) (baseZoom * scale);
            // Example: a base of 1.0 with a pinch scale of 0.1 gives 0.1, which is raised to 0.2.
            // The upper bound is ScreenConfig.maxZoomTime.
            newZoom = Math.max(0.2f, Math.min(ScreenConfig.maxZoomTime, newZoom));
            // The clamped zoom is stored both in ScreenConfig and locally, and the timeline is
            // resized before the seek back to startPosition, so the playhead lands on the same
            // time in the resized strip.
            ScreenConfig.setZoomTime(newZoom);
            zoomScale = newZoom;
            thumbNailGroup.zoomChange();
            updateTimelineWidth(duration);
            seekToPosition(startPosition);
          }

          @Override
          public void onUp() {
            thumbNailGroup.sortEnd();
          }

          @Override
          public void onOtherAction(MotionEvent event) {
            thumbNailGroup.cancelLongPress();
          }
        });
  }

  private void setupVideo() {
    if (videoView == null) return;
    // Each run reuses one VirtualVideo, reset before it is rebuilt.
    if (virtualVideo == null) {
      virtualVideo = new VirtualVideo();
    } else {
      virtualVideo.reset();
    }

    float aspectRatio = mediaObject.getAspectRatio();
    videoView.setPreviewAspectRatio(aspectRatio);
    previewLayout.setAspectRatio(aspectRatio);
    // Seconds become milliseconds: a 2.5 s clip gives 2500.
    duration = (int) (1000 * mediaObject.getDuration());

    mediaObject.setTimeRange(0, mediaObject.getDuration());
    mediaObject.setTrim(0, mediaObject.getDuration());

    // Background scene built from the bundled mask image
    String path = PathUtils.getTempFilePath("CutPic", ".png");
    if (!FileCheckUtils.exists(path)) {
      ImageLoader2.copyAsset(getAssets(), "msk.png", path);
    }
    // The background scene is added before the clip, which is added with blending on top of it. If
    // the background cannot be created, the error is logged and the clip is still added.
    try {
      MediaObject background = new MediaObject(path, MediaType.MEDIA_IMAGE_TYPE);
      background.setClearImageAnimation(false);
      background.setAspectFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
      background.setIntrinsicDuration(mediaObject.getDuration());
      background.setTimeRange(0, mediaObject.getDuration());
      background.setShowRect(mediaObject.getShowRectCopy());

      Scene scene = new Scene();
      scene.replaceMediaObject(background);
      virtualVideo.addScene(scene);
    } catch (Exception e) {
      e.printStackTrace();
    }
    virtualVideo.addMediaWithBlend(mediaObject);

    updateTimelineWidth(duration);
    try {
      // If the preview cannot be built, the activity closes.
      virtualVideo.build(videoView);
    } catch (Exception e) {
      e.printStackTrace();
      finish();
    }
  }

  public int getCurrentPosition() {
    // Returns 0 when the view is missing; otherwise the player position is converted to
    // milliseconds.
    return videoView != null ? EditorUtils.secondsToMillis(videoView.getCurrentPositionForSS()) : 0;
  }

  /**
   * Power and shadow go back to their defaults, the player is updated, and the seek bars are set
   * to match.
   */
  private void resetCutoutState(boolean resetColor) {
    mediaObject.getCutoutObject().resetPowerAndShadow();
    applyCutout();
    syncSeekBars();
  }

  private void seekToPosition(int position) {
    // Negative positions become 0 here; seekVideoClamped then caps the position at the clip
    // length, and the timeline scrolls to the same position.
    int target = Math.max(0, position);
    seekVideoClamped(target);
    timelineScroll.appScrollTo(timelineScroll.getScrollX(target), false);
  }

  private void init() {
    // Snapshots take the current player position and the whole clip as the trim range, from 0 to
    // the duration in whole seconds. Results arrive in onBitmapReady.
    editHelper = new SnapshotGenerator(this, new SnapshotHost() {

      @Override
      public int getPositionMs(boolean isForwardConvert) {
        return SafeParser.toInt(videoView.getCurrentPosition());
      }

      @Override
      public FrameLayout getVideoLayout() {
        return videoView;
      }

      @Override
      public int[] getTrimRange() {
        return new int[]{0, SafeParser.toInt(virtualVideo.getDurationSeconds())};
      }

      @Override
      public int getDuration() {
        return videoView.getDuration();
      }
    });
    editHelper.setCallback(this);

    thumbNailGroup.setSceneList(sceneList);

    // setupVideo adds the media before its cutout is assigned. A media without a cutout gets a
    // fresh CutoutObject; one from an earlier edit is kept. syncSeekBars and applyCutout then read it.
    setupVideo();
    if (mediaObject != null && mediaObject.getCutoutObject() == null) {
      mediaObject.setCutoutObject(new CutoutObject());
    }
    syncSeekBars();
    applyCutout();
  }

  private void seekVideoClamped(int position) {
    // For example, with a duration of 2500 a request for 3000 seeks to 2500 and a request for -10
    // seeks to 0.
    int target = Math.max(0, Math.min(position, duration));
    if (videoView != null) {
      videoView.seekToFraction(EditorUtils.millisToSeconds(target));
    }
  }

  public void setCutoutColor(int color) {
    mediaObject.getCutoutObject().setColor(color);
    applyCutout();
  }

  private void initPicture() {
    colorPicker.setShowZoom(false);
    if (colorPicker.getOriginalBitmap() == null) {
      // The progress dialog is shown only while the picker has no bitmap yet, so the first
      // snapshot blocks input and later snapshots do not.
      DialogToastUtils.showProgressWithMessage(this, "");
    }
    editHelper.requestSnapshot(mediaObject);
  }

  private void syncSeekBars() {
    // setProgress here does not change the cutout, because the listeners only act on user changes.
    upperSeekBar.setProgress(mediaObject.getCutoutObject().getPower());
    lowerSeekBar.setProgress(mediaObject.getCutoutObject().getShadow());
  }

  private void updateTimelineWidth(int durationMs) {
    int screenWidth = DisplayUtil.getScreenWidth();
    // Width in pixels is the length in seconds divided by the zoom, times the item size, rounded
    // up. For example, 2500 ms at zoom 1 with an item size of 100 gives 250; at zoom 0.5 it gives
    // 500.
    int lineWidth = (int) Math.ceil(EditorUtils.millisToSeconds(durationMs) / zoomScale * ScreenConfig.itemSize);

    timelineScroll.setDuration(durationMs);
    timelineScroll.setLineWidth(lineWidth);

    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbNailGroup.getLayoutParams();
    // The thumbnail group is made one screen width wider than the timeline line.
    layoutParams.width = screenWidth + lineWidth;
    thumbNailGroup.setLayoutParams(layoutParams);
  }
}
