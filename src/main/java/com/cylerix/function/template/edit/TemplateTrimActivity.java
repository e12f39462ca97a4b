/*
 * Lets the user choose a fixed-length time window and a crop rectangle on one template media
 * object, with optional rotation and filter, and returns the edited object to the caller as a new
 * Scene. onCreate reads the intent, builds a VideoOb that holds the trim in both output and source
 * seconds, and prepares a VirtualVideo preview over a full-length copy of the media. The first
 * player info callback then sets up the seek bar and crop view and, for videos, posts a handler
 * message that builds the thumbnail strip. Drags on the fixed trim view or the range seek bar go
 * through applyTrimRange, which rewrites the VideoOb fields and the time labels, while seekPreview
 * throttles preview seeks and the playback listener keeps the playing time inside the selection.
 * VIP-gated options load relation items through the presenter before showing a subscription popup
 * or a usage tip, and most EditorView methods near the end have empty bodies or constant returns.
 */
package com.cylerix.function.template.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.function.crop.view.CropView;
import com.cylerix.function.filter.FilterFragment;
import com.cylerix.model.AudioInfo;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.utils.IMediaParamImp;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.VideoThumbNailAlterView;
import com.cylerix.view.dialog.VipSubscribePopupDialog;
import com.cylerix.view.dialog.VipUseTipDialog;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.extrangseekbar.RangSeekBarBase;
import com.cylerix.view.extrangseekbar.TrimRangeSeekbarPlus;
import com.cylerix.view.extrangseekbar.VideoTrimFixedView;

import app.share.SafeParser;
import app.editor.controller.EditDataHandler;
import app.editor.controller.SubtitleEditor;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.welrarel.WelraRelListView;
import app.welrarel.impl.WelraRelListPresenter;
import app.payment.PayCheck;
import app.payment.PayUtils;
import app.permission.MessageUtils;
import app.ads.AdManager;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.permission.TimeFormatter;
import app.speech.WordTiming;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 裁剪activity
 */

public class TemplateTrimActivity extends BasePayActivity<WelraRelListView>
        implements EditorView, WelraRelListView.WelraRelListCallback {
    private static final String TAG = "TrimMediaActivity";

    /**
     * Thumbnail strip view; setupTrimPreview hides it once the fixed trim view takes over, and
     * onDestroy recycles it and clears the field.
     */
    public VideoThumbNailAlterView thumbnailView;
    public TrimRangeSeekbarPlus rangeSeekBar;
    /**
     * Cap in milliseconds used when trimMode is 2; onCreate overwrites it with trimSecondsLimit *
     * 1000, which is 2000 with the limit of 2.
     */
    public int maxDurationMs = 2;
    /**
     * Window length in milliseconds for trimMode 1, taken from fixedTrimDuration after it is
     * clamped to the video length; e.g. a requested 5 s on a 3.2 s clip gives 3200.
     */
    public int fixedDurationMs = 0;

    // fixedtrim用来展示缩略清晰图
    public VideoTrimFixedView fixedTrimView;

    /**
     * Trim state carried in the media object's tag. Its n-fields are output-timeline seconds and
     * its r- and T-fields are speed-scaled source seconds, and applyTrimRange writes all six
     * together.
     */
    public VideoOb videoOb;
    public VirtualVideoView previewView;
    public PreviewFrameLayout previewLayout;
    public ImageView playStateView;
    public TextView interceptFrontText;
    public TextView interceptBehindText;
    public TextView remainDurationText;
    public FilterFragment filterFragment;

    public View vipTipsView, moveTipView;
    public VipSubscribePopupDialog vipPopupDialog;
    public Dialog loadingDialog;

    public boolean firstPlayback = true;
    /**
     * Set when the end handle is released, so that the next play starts from nStart rather than
     * from the end frame just previewed; togglePlayback consumes it and clears it.
     */
    public boolean needSeekToStart;
    /**
     * Gate for infoListener: while true, the next onInfo runs the seek bar and crop setup once and
     * then clears it. prepareVirtualVideo and onCompletion set it again.
     */
    public boolean preparing;
    /**
     * Lets only the first onInfo for a video post the thumbnail message; it is cleared there, so
     * rotation rebuilds do not rebuild the strip.
     */
    public boolean needApplyTrim = true;
    /**
     * Read from the param_rotate extra before super.onCreate; start() always passes false, so on
     * that path the rotate button keeps its layout visibility and gets no click listener.
     */
    public boolean rotateEnabled = false;
    public int trimMode; // 0 moveMode 1 fixedMode 2.fixedTime
    /**
     * Degrees taken from the media object's show angle; rotateVideo advances it by 90 modulo 360,
     * and finishWithResult writes it back as the show angle.
     */
    public int rotation = 0; // trim rotation

    public MediaObject mediaObject;
    public Scene scene;

    /**
     * Preview-only copy holding copyMedia, which has a full-length trim and no clip or show rect,
     * so the player shows the whole source while the crop view and trim controls describe the
     * selection. It is created on the first build and reused by every rebuild.
     */
    public Scene copyScene;
    public MediaObject copyMedia;
    public float previewRatio;
    /**
     * Source width over height; prepareVirtualVideo inverts it for 90 and 270 degrees.
     */
    public float mediaRatio = 1.0f;
    /**
     * Crop in source pixels. It stays empty until the first onInfo fills it, and later passes keep
     * the user's crop because it is no longer empty.
     */
    public RectF cropRect = new RectF();
    /**
     * Target width over height from the crop_aspectratio extra, which start() computes as
     * layerWidth / layerHeight; e.g. a 1080 by 1920 layer gives 0.5625.
     */
    public float cropAspectRatio = 1.0f;
    /**
     * Seconds of the fixed window; onCreate uses 1.0 when the extra is absent.
     */
    public float fixedTrimDuration = 0.0f;
    public int trimSecondsLimit = 2; // second
    public CropView cropView;
    public View rotateButton;
    public VirtualVideo editorVideo;

    public View.OnClickListener playClickListener = v -> onPlayClick(v);
    /**
     * Relation items loaded by the presenter. The first entry's payItem drives purchases, and an
     * empty list makes the VIP checks load it before any dialog is shown.
     */
    public List<WelraRelEntities.Entities> welraRelItems = new ArrayList<>();
    /**
     * VIP type that waits for the relation list to load; -1 means none is pending, and both
     * onSuccess and onError reset it.
     */
    private int pendingVipType = -1;

    // 7: show canceling dialog, 106: thumbnail preview
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For 106 the message object is a trimmed copy posted by onInfo; for 7 a progress
            // dialog with a cancel listener is built.
            switch (msg.what) {
                case 106:
                    TemplateTrimActivity.this.setupTrimPreview((MediaObject) msg.obj);
                    break;
                case 7:
                    // 创建取消对话框
                    loadingDialog = DialogToastUtils.showProgressWithCancel(TemplateTrimActivity.this, R.string.canceling, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Clearing the field here lets the delayed runnable see that the
                            // dialog is gone and skip it.
                            loadingDialog = null;
                        }
                    });

                    loadingDialog.show();

                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != loadingDialog) {
                                loadingDialog.setCancelable(true);
                            }
                        }
                    }, 5000L);
                    break;
            }
        }
    };

    /**
     * Its body runs only while preparing is true, so each player build or completion yields a
     * single setup pass.
     */
    public PlayerListener.OnInfoListener infoListener = new PlayerListener.OnInfoListener() {
        public boolean isFirstInfo = true;

        @Override
        public void onInfo(int time, int duration) {
            if (!preparing) {
                return;
            }
            preparing = false;

            if (videoOb != null) {
                // The seek bar length is the played duration, source length divided by speed; e.g.
                // a 10 s source at speed 2 gives 5000 ms.
                int len = EditorUtils.secondsToMillis(mediaObject.getIntrinsicDuration() / mediaObject.getSpeed());
                rangeSeekBar.setDuration(len);
                rangeSeekBar.setSeekBarRangeValues(EditorUtils.secondsToMillis(videoOb.nStart),
                        EditorUtils.secondsToMillis(videoOb.nEnd));

                rangeSeekBar.setProgress(EditorUtils.secondsToMillis(videoOb.nStart));
                updateTimeLabels(EditorUtils.secondsToMillis(videoOb.nStart), EditorUtils.secondsToMillis(videoOb.nEnd));
            }

            int width = mediaObject.getWidth();
            int height = mediaObject.getHeight();

            // Initial crop rectangle
            RectF originRect = new RectF(0, 0, width, height);
            // Only the first pass fills cropRect: a non-empty clip rect on the media is reused,
            // otherwise MediaObject.getClipSrcRect computes one from the full frame and
            // cropAspectRatio.
            if (cropRect.isEmpty()) {
                if (mediaObject.getClipRect() == null || mediaObject.getClipRect().isEmpty()) {
                    int originWidth = (int) originRect.width();
                    int originHeight = (int) originRect.height();
                    Rect clipRect = new Rect();
                    // Use full size if no previous crop information
                    MediaObject.getClipSrcRect(originWidth, originHeight, cropAspectRatio, clipRect);
                    cropRect = new RectF(clipRect);
                } else {
                    cropRect = new RectF(mediaObject.getClipRect());
                }
            }

            cropView.initCrop(cropRect, originRect, 0);
            // The ratio is passed as 1 by 1/cropAspectRatio; for 0.5625 that is 1 by about 1.78.
            cropView.setAspectRatio(1.0f, 1.0f / cropAspectRatio);
            if (!isFirstInfo) {
                cropView.setLockSize(true);
            }
            cropView.setCanMove(true);
            // Closes the loading progress, such as the one rotateVideo shows before a rebuild.
            DialogToastUtils.dismissProgress();
            // The copy carries TStart..TEnd so the edited object itself is untouched; the handler
            // runs setupTrimPreview after this callback returns.
            if (needApplyTrim && mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                needApplyTrim = false;
                MediaObject tempObject = mediaObject.copy();
                tempObject.setTrim(videoOb.TStart, videoOb.TEnd);
                uiHandler.sendMessage(uiHandler.obtainMessage(106, tempObject));
            }
        }
    };

    public PlayerListener.Listener playerListener = new PlayerListener.Listener() {
        @Override
        public void onPlayStateChanged(int timeMillis, boolean playing) {
            // After onDestroy previewView is null, so callbacks that arrive late return here.
            if (null == previewView || isFinishing() || isDestroyed()) {
                return;
            }

            rangeSeekBar.setProgress(timeMillis);
            /* 当前时间小于起点 则设置为起点 */
            if (timeMillis < EditorUtils.secondsToMillis(videoOb.nStart) - 50) {
                previewView.seekToFraction(videoOb.nStart);
            }
            /* 当前时间大于终点 设置为终点 */
            if (timeMillis > EditorUtils.secondsToMillis(videoOb.nEnd)) {
                previewView.seekToFraction(videoOb.nStart);
                timeMillis = EditorUtils.secondsToMillis(videoOb.nEnd);
                rangeSeekBar.setProgress(timeMillis);
                pausePlayer();
                fixedTrimView.setProgress(timeMillis);
            } else {
                fixedTrimView.setProgress(timeMillis);
            }
        }

        @Override
        public void onPrepared() {
            // Once prepared, the player is parked on the selection start, paused, with the play
            // icon shown.
            previewView.seekToFraction(videoOb.nStart);
            pausePlayer();
            playStateView.setImageResource(R.drawable.svg_play2_2_22dp);
            playStateView.setVisibility(View.VISIBLE);
            rangeSeekBar.setProgress(rangeSeekBar.getSelectedMinValue());
        }

        @Override
        public boolean onError(int what, int extra) {
            Log.e(TAG, "Player error:" + what + "," + extra);
            DialogToastUtils.dismissProgress();

            DialogToastUtils.showAlertDialogSafe(TemplateTrimActivity.this, "", getString(R.string.preview_error),
                    getString(R.string.sure), null, null, null);
            return false;
        }

        @Override
        public void onCompletion() {
            if (firstPlayback) {
                firstPlayback = false;
            }

            // Setting preparing here makes the next onInfo rerun the seek bar and crop setup.
            preparing = true;
        }
    };

    public long lastSeekMs = 0;
    /**
     * Callbacks with values in milliseconds; initViews attaches them when the bar is not in move
     * mode, and updateTimeLabels2 calls onItemVideoChanged directly.
     */
    public TrimRangeSeekbarPlus.onRangDurationListener rangeDurationListener = new TrimRangeSeekbarPlus.onRangDurationListener() {
        @Override
        public void onItemVideoChanged(long minValue, long maxValue) {
            applyTrimRange(minValue, maxValue);
        }

        @Override
        public void onSeekto(long second) {
            seekPreview(second);
        }

        @Override
        public void onItemVideoPasue(int second) {
            pausePlayer();
            seekPreview(second);
        }

        @Override
        public void onItemVideoChanging(long minValue, long maxValue) {
            // While dragging, the labels follow the range and the start frame is previewed, with
            // seeks throttled by seekPreview.
            updateTimeLabels(minValue, maxValue);
            if (null != mediaObject) {
                seekPreview(minValue);
            }
        }
    };

    // touched handle: 0 none, 1 start, 2 end, 3 whole range
    public RangSeekBarBase.OnRangeSeekBarChangeListener rangeSeekListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {

        // Holds the handle given to beginTouch until rangeSeekBarValuesChanged resets it to 0, so
        // a change with no recorded handle does nothing.
        public int touchedHandle;

        // Returning false refuses the touch: no handle was hit, or the whole range was grabbed
        // while playing, in which case the player is still paused first.
        @Override
        public boolean beginTouch(int handle) {
            touchedHandle = handle;
            if (handle == 0) {
                return false;
            }

            if (previewView.isPlayRequested()) {
                pausePlayer();
                if (touchedHandle == 3) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onLimitOut(boolean isLimitOut) {

        }

        @Override
        public void rangeSeekBarValuesChanged(long minValue, long maxValue, long mid) {
            // The start handle previews the new start and the end handle previews the end and sets
            // needSeekToStart; both then apply the bar's selection. A whole-range move only
            // previews the middle.
            switch (touchedHandle) {
                case 1:
                    seekPreview(minValue);
                    applyTrimRange(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                    break;
                case 2:
                    needSeekToStart = true;
                    seekPreview(maxValue);
                    applyTrimRange(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                    break;
                case 3:
                    needSeekToStart = false;
                    seekPreview(mid);
                    break;
            }
            touchedHandle = 0;
        }

        @Override
        public void rangeSeekBarValuesChanging(long time, boolean isLeft) {
            switch (touchedHandle) {
                // Case 1 falls through into case 2, so either handle previews the dragged time and
                // refreshes the labels from the bar's current selection.
                case 1:
                case 2:
                    seekPreview((int) time);
                long currentMin = rangeSeekBar.getSelectedMinValue();
                long currentMax = rangeSeekBar.getSelectedMaxValue();
                updateTimeLabels(currentMin, currentMax);
                    break;
                case 3:
                    seekPreview((int) time);
                    break;
            }
        }

        @Override
        public String getCurrentTime(int pos) {
            return null;
        }
    };

    /**
     * The context must be an Activity, since it is cast for startActivityForResult. The crop ratio
     * is a float division of the layer sizes, and the raw sizes are also passed for
     * finishWithResult.
     */
    public static void start(Context context, Scene scene, boolean interceptFromEdit, float fixedDuration, float maxDuration,
                             long layerWidth, long layerHeight, int requestCode) {
        Intent intent = new Intent(context, TemplateTrimActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("intercept_from_edit", interceptFromEdit);
        intent.putExtra("crop_aspectratio", layerWidth * 1.0f / layerHeight);
        intent.putExtra("param_layer_width", layerWidth);
        intent.putExtra("param_layer_height", layerHeight);
        intent.putExtra("param_from_ae", true);
        intent.putExtra("param_rotate", false);
        intent.putExtra("param_singlefixtrim_duration", fixedDuration);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public EditDataHandler getTimeline() {
        return null;
    }

    @Override
    public CollageInfo getCollageInfo2() {
        return null;
    }

    @Override
    public SoundInfo getSoundInfo2() {
        return null;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return editorVideo;
    }

    @Override
    public int getDuration() {
        // Duration of the preview video in milliseconds, converted from its seconds.
        return EditorUtils.secondsToMillis(editorVideo.getDurationSeconds());
    }

    @Override
    public Scene getCurrentScene() {
        // Returns the preview copy, not the scene being edited.
        return copyScene;
    }


    @Override
    public WelraRelListView createPresenter() {
        return new WelraRelListPresenter(this);
    }

    /**
     * isExitSave cancels and leaves; otherwise the edit is committed through finishWithResult.
     */
    @Override
    public void setVisibleState(boolean state, boolean isExitSave) {
        if (isExitSave) {
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        } else {
            finishWithResult();
        }
    }

    /**
     * The trim is written as TStart and TEnd, the speed-scaled source seconds. Crop,
     * display rect, rotation and the filter chosen on the preview copy are copied back. The result
     * is a new Scene holding only this media object. Missing layer sizes default to 0.
     */
    public final void finishWithResult() {
        if (videoOb != null) {
            // The media object gets the source-time trim from videoOb before it is packed into the
            // result.
            mediaObject.setTrim(videoOb.TStart, videoOb.TEnd);
        }

        Intent intent = new Intent();
        long width = getIntent().getLongExtra("param_layer_width", 0L);
        long height = getIntent().getLongExtra("param_layer_height", 0L);
        // Restores the tag that prepareVirtualVideo copied onto the preview copy from this same
        // media object.
        mediaObject.setTag(copyMedia.getTag());
        // The crop view's current rectangle is copied into a new RectF.
        mediaObject.setClipRect(new RectF(cropView.getCrop()));
        // The show rect is derived from the media object and the layer size passed in by start().
        mediaObject.setShowRect(MiscUtils.computeTemplateRect(mediaObject, width, height));
        mediaObject.setShowAngle(rotation);
        mediaObject.setFilterObject(copyMedia.getFilterObject());

        Scene selectedScene = new Scene();
        selectedScene.replaceMediaObject(mediaObject);
        intent.putExtra("intent_extra_scene", selectedScene);
        intent.putExtra("param_is_first", false);
        setResult(Activity.RESULT_OK, intent);
        // onBackPressed finishes with the fade transition; the result is already set at this
        // point.
        onBackPressed();
    }

    public void initPresenterView() {
    }

    /**
     * With relation items present the tip dialog opens at once; otherwise the presenter loads them
     * and onSuccess opens it.
     */
    public final void checkVipUseTip() {
        if (welraRelItems.size() <= 0) {
            ((WelraRelListPresenter) getPresenter()).loadWelraRel();
            return;
        }
        showVipUseTipDialog();
    }

    /**
     * Reached through setSpeed. VIP accounts return at once; without relation items a progress is
     * shown and the position is kept in pendingVipType until onSuccess or onError.
     */
    public final void checkTrimPermission(int position) {
        if (CoreService.getInstance().getAccountModule().isVip()) {
            return;
        }
        if (welraRelItems.size() <= 0) {
            DialogToastUtils.showProgressWithMessage(this, "");
            pendingVipType = position;
            ((WelraRelListPresenter) getPresenter()).loadWelraRel();
            return;
        }
        showVipPopup(position);
    }

    /**
     * The config key defaults to true, and attachMoveTip writes false, so the tip is shown at most
     * once per install.
     */
    public void showMoveTipIfNeeded() {
        if (!ConfigMng.getInstance().getBoolean("key_is_show_template_move", true)) {
            return;
        }
        if (moveTipView == null) {
            moveTipView = LayoutInflater.from(this).inflate(R.layout.layout_pop_common_center_tips, null);
            ((TextView) moveTipView.findViewById(R.id.tv_tip)).setText(R.string.index_txt_tips42);
        }
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        // The tip is attached half a second later, and findView(R.id.viewBottom).getTop() is read
        // only then.
        decorView.postDelayed(() -> attachMoveTip(decorView), 500L);
    }

    private void attachMoveTip(FrameLayout decorView) {
        // A touch in the meantime removes the tip and nulls the field, and then nothing is
        // attached.
        if (moveTipView == null) {
            return;
        }
        // 只提示一次
        ConfigMng.getInstance().putBoolean("key_is_show_template_move", false);
        ConfigMng.getInstance().commit();
        try {
            if (decorView.indexOfChild(moveTipView) == -1) {
                // The tip reaches 73 dp below viewBottom's top; e.g. a top of 1200 px and 73 dp at
                // density 3, that is 219 px, give 1419 px.
                int tipHeight = findView(R.id.viewBottom).getTop() + DisplayUtil.dpToPx(73.0f);
                int thirdWidth = DisplayUtil.getScreenWidth() / 3;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, tipHeight);
                params.rightMargin = DisplayUtil.dpToPx(12.0f);
                decorView.addView(moveTipView, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch anywhere removes the move tip before normal dispatch.
        if (moveTipView != null) {
            ((FrameLayout) getWindow().getDecorView()).removeView(moveTipView);
            moveTipView = null;
        }
        // The filter fragment is handed every touch as well, ahead of regular view dispatch.
        BaseFragment fragment = filterFragment;
        if (fragment != null) {
            fragment.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Needs mediaObject, trimMode and rotateEnabled from onCreate. vipTipsView is looked up before
     * initMediaParams because setSelected2 toggles it.
     */
    public final void initViews() {
        filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentFilter);
        rotateButton = findView(R.id.btnRotate);
        if (rotateEnabled) {
            rotateButton.setVisibility(View.VISIBLE);
            rotateButton.setOnClickListener(v -> onRotateClick(v));
        }
        previewLayout = (PreviewFrameLayout) findView(R.id.rlPreview_player);
        previewView = (VirtualVideoView) findView(R.id.epvPreview);
        cropView = (CropView) findView(R.id.cvVideoCrop);
        cropView.setVisibility(View.VISIBLE);
        cropView.setCanMove(true);
        cropView.setIcropListener(new CropView.ICropListener() {
            @Override
            public void onCropChanged() {
                if (videoOb != null) {
                    videoOb.setHasCrop(true);
                }
            }

            @Override
            public void onCropClick() {
                togglePlayback();
            }
        });
        previewLayout.setAspectRatio(previewRatio);
        thumbnailView = (VideoThumbNailAlterView) findView(R.id.split_videoview);
        rangeSeekBar = (TrimRangeSeekbarPlus) findView(R.id.m_extRangeSeekBar);

        rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        // onCreate sets trimMode to 1 before this runs, so on that path the bar is put in non-move
        // mode with rangeDurationListener.
        if (trimMode == 0) {
            rangeSeekBar.setMoveMode(true);
            rangeSeekBar.setOnRangSeekBarChangeListener(rangeSeekListener);
        } else {
            rangeSeekBar.setMoveMode(false);
            rangeSeekBar.setItemVideo(rangeDurationListener);
        }

        previewLayout.setOnClickListener(playClickListener);
        playStateView = (ImageView) findView(R.id.ivPlayerState);
        playStateView.setOnClickListener(playClickListener);
        interceptFrontText = (TextView) findView(R.id.tvInterceptFrontTime);
        interceptBehindText = (TextView) findView(R.id.tvInterceptBehindTime);
        remainDurationText = (TextView) findView(R.id.tvRemainDuration);
        previewView.setOnPlaybackListener(playerListener);
        previewView.setOnInfoListener(infoListener);
        vipTipsView = findView(R.id.viewVipTips);
        initMediaParams();
        vipTipsView.setOnClickListener(v -> onVipTipsClick(v));
        MediaType mediaType = mediaObject.getMediaType();
        // A still image that is not a GIF has no timeline, so the seek bar and progress sections
        // are hidden and the bottom panel grows.
        if (mediaType == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.getGif()) {
            remainDurationText.setVisibility(View.GONE);
            // 当只是单纯的图片时隐藏掉osc和progressLayout部分
            findView(R.id.rlSeekbarplus).setVisibility(View.GONE);
            findView(R.id.progresslayout).setVisibility(View.GONE);
            // 让图片区间变大
            float viewProportion = SafeParser.toFloat(this.getResources().getString(R.string.edit_bottom_height_proportion));
            // Example: a 2000 px screen and a proportion of 2.5 give 800 * 2/3, about 533 px, plus
            // 20 dp.
            int bottomHeight = (int) (DisplayUtil.getScreenHeight() * 1.0f / viewProportion * 2.0 / 3.0) + DisplayUtil.dpToPx(20.0f);
            findView(R.id.viewBottom).getLayoutParams().height = bottomHeight;
            findView(R.id.viewFilter).getLayoutParams().height = bottomHeight;
            findView(R.id.viewFilter).requestLayout();
        } else {
            showMoveTipIfNeeded();
            float viewProportion = SafeParser.toFloat(this.getResources().getString(R.string.edit_bottom_height_proportion));
            // For video the panel is the screen height divided by the proportion plus 30 dp; the
            // filter area then loses the seek bar height and 36 + 28 dp.
            int bottomHeight = (int) (DisplayUtil.getScreenHeight() * 1.0f / viewProportion) + DisplayUtil.dpToPx(30.0f);
            findView(R.id.viewBottom).getLayoutParams().height = bottomHeight;
            findView(R.id.viewFilter).getLayoutParams().height = bottomHeight - getResources().getDimensionPixelOffset(R.dimen.preview_rangseekbarplus_height)
                    - DisplayUtil.dpToPx(36.0f) - DisplayUtil.dpToPx(28.0f);
            findView(R.id.viewFilter).requestLayout();
        }
    }

    /**
     * Non-VIP only: it makes sure videoOb has an IMediaParamImp and syncs the VIP tips view to its
     * enabled flag.
     */
    public final void initMediaParams() {
        if (CoreService.getInstance().getAccountModule().isVip()) {
            return;
        }
        if (videoOb != null) {
            IMediaParamImp mediaParam = videoOb.getMediaParamImp();
            if (mediaParam == null) {
                mediaParam = new IMediaParamImp();
                videoOb.setMediaParamImp(mediaParam);
            }
            setSelected2(0, mediaParam.isEnabled());
        }
    }

    /**
     * Returns early for VIP accounts, when payment is disabled or when no dialog instance comes
     * back; a popup already showing is dismissed first, so at most one is open.
     */
    public final void showVipPopup(int vipType) {
        if (CoreService.getInstance().getAccountModule().isVip()) {
            return;
        }
        if (!PayCheck.isEnabled()) {
            return;
        }
        if (getPayHelper() == null) {
            initPayFlow();
        }
        if (null != vipPopupDialog && vipPopupDialog.isShowing()) {
            vipPopupDialog.dismiss();
        }
        ArrayList<Integer> vipList = new ArrayList<>();
        // The listener below captures vipList; its single entry is the type this popup was opened
        // for.
        vipList.add(vipType);
        AgentEvent.report("filter_vippopout");
        vipPopupDialog = VipSubscribePopupDialog.getInstance(this, vipType);
        if (vipPopupDialog == null) {
            return;
        }
        vipPopupDialog.setOnClickListener(new VipSubscribePopupDialog.OnClickListener() {
            @Override
            public void onDismiss(int vipType) {
                vipPopupDialog.dismiss();
            }

            @Override
            public void onMoreClick(int vipType) {
                // Type 13 also logs time_limit_vip before the subscription event.
                if (vipType == 13) {
                    AgentEvent.report("time_limit_vip");
                }
                showLoading(true);
                vipPopupDialog.dismiss();
                AgentEvent.report("filter_subscription");
                AdManager.openVipPage(TemplateTrimActivity.this, vipList.get(0));
            }

            @Override
            public void onTryClick(int vipType) {
                showLoading(false);
                // The popup stays open when the pay helper is not ready yet.
                if (getPayHelper() != null && getPayHelper().isReady()) {
                    vipPopupDialog.dismiss();
                }
                if (vipType == 13) {
                    AgentEvent.report("time_limit_vip");
                }
                AgentEvent.report("filter_subscription");
                // Purchase path: the first relation item's pay item is set as the subscription
                // SKU, consumed, then bought; with no items the VIP page opens instead.
                getPayHelper().init(18, vipList, "TrimMediaActivity", TemplateTrimActivity.this);
                if (welraRelItems != null && welraRelItems.size() != 0) {
                    getPayHelper().setSubSkus(new String[]{welraRelItems.get(0).payItem.itemId});
                    getPayHelper().consumeSubs();
                    getPayHelper().startPurchase(welraRelItems.get(0).payItem);
                } else {
                    AdManager.openVipPage(TemplateTrimActivity.this, getPayHelper().getPaySource());
                }
            }
        });
    }

    @Override
    public void onError(int msg) {
        // A pending permission check is dropped on error and its progress closed before the
        // message is shown.
        if (pendingVipType >= 0) {
            pendingVipType = -1;
            DialogToastUtils.dismissProgress();
        }
        MessageUtils.showError(msg);
    }

    /**
     * The list is replaced, and a null result leaves it empty. A pending permission check shows
     * the VIP popup; otherwise the dialog is shown either way.
     */
    @Override
    public void onSuccess(List<WelraRelEntities.Entities> items) {
        welraRelItems.clear();
        if (items != null) {
            welraRelItems.addAll(items);
        }
        if (pendingVipType >= 0) {
            int vipType = pendingVipType;
            pendingVipType = -1;
            DialogToastUtils.dismissProgress();
            showVipPopup(vipType);
            return;
        }
        showVipUseTipDialog();
    }

    /**
     * Offers the user either to remove the VIP filter or to buy, for the single VIP use type 7.
     */
    public final void showVipUseTipDialog() {
        if (getPayHelper() == null) {
            initPayFlow();
        }
        ArrayList<Integer> vipList = new ArrayList<>();
        vipList.add(7);

        VipUseTipDialog dialog = VipUseTipDialog.getInstance(this, EditorUtils.buildVipUseTypes(vipList), welraRelItems);
        if (dialog == null) return;
        dialog.setOnClickListener(new VipUseTipDialog.OnClickListener() {

            @Override
            public void onRecoveryClick() {
                // Recovery applies a null filter and clears the filter info, then hides the VIP
                // tips, so the preview goes back to no filter.
                dialog.dismiss();
                DialogToastUtils.showProgressWithMessage(TemplateTrimActivity.this, "");
                // 反选去掉vip
                if (filterFragment != null) {
                    filterFragment.applyFilter(null);
                    filterFragment.setFilterInfo(null);
                }
                DialogToastUtils.dismissProgress();
                vipTipsView.setVisibility(View.GONE);
            }

            @Override
            public void onTryClick() {
                dialog.dismiss();
                // Uses code 28 with a null list, unlike the popup's 18 with its type list.
                getPayHelper().init(28, null, "TrimMediaActivity", TemplateTrimActivity.this);
                if (welraRelItems != null && welraRelItems.size() != 0) {
                    getPayHelper().setSubSkus(new String[]{welraRelItems.get(0).payItem.itemId});
                    getPayHelper().consumeSubs();
                    getPayHelper().startPurchase(welraRelItems.get(0).payItem);
                } else {
                    AdManager.openVipPage(TemplateTrimActivity.this, getPayHelper().getPaySource());
                }
            }
        });
    }

    @Override
    public void clickView(View v) {
        super.clickView(v);
        v.getId();
    }

    private void onPlayClick(View view) {
        // The preview layout and the play icon share this handler.
        togglePlayback();
    }

    private void onVipTipsClick(View v) {
        checkVipUseTip();
    }

    @Override
    public void setSpeed(int position) {
        // setSpeed serves only as the entry to the permission check, and its position becomes the
        // VIP type shown in the popup.
        checkTrimPermission(position);
    }

    /**
     * Re-applies the bar's current selection through onItemVideoChanged, that is applyTrimRange,
     * which updates videoOb and the labels.
     */
    public final void updateTimeLabels2() {
        long currentMin = rangeSeekBar.getSelectedMinValue();
        long currentMax = rangeSeekBar.getSelectedMaxValue();
        rangeDurationListener.onItemVideoChanged(currentMin, currentMax);
    }

    public final String formatTime(int millis) {
        // Negative values are clamped to 0 before formatting.
        return TimeFormatter.formatTime(Math.max(0, millis), true, true);
    }

    public final String formatTime(long millis) {
        // The long is narrowed to int before formatting.
        return formatTime((int) millis);
    }

    public final void updateTimeLabels(long currentMillis, long selectedMaxValue) {
        interceptFrontText.setText(formatTime(currentMillis));
        interceptBehindText.setText(formatTime(selectedMaxValue));
        // The shown length never drops below 1000 ms; e.g. a 0..400 ms selection reads as one
        // second.
        remainDurationText.setText(getResources().getString(R.string.index_txt_selected1, formatTime(Math.max(1000L, selectedMaxValue - currentMillis))));
    }

    public final void pausePlayer() {
        // pause runs only if playback was requested; the icon is reset either way, so the call
        // also works when playback is already paused.
        if (previewView.isPlayRequested()) {
            previewView.pause();
        }
        playStateView.setImageResource(R.drawable.svg_play2_2_22dp);
        playStateView.setVisibility(View.VISIBLE);
    }

    public final void togglePlayback() {
        // The icon is raised above the crop view, whose own clicks also toggle playback.
        playStateView.bringToFront();
        if (previewView.isPlayRequested()) {
            pausePlayer();
        } else {
            // After an end-handle drag the player rewinds to nStart before it plays.
            if (needSeekToStart) {
                previewView.seekToFraction(videoOb.nStart);
                needSeekToStart = false;
            }
            startPlayer();
        }
    }

    public final void startPlayer() {
        previewView.play();
        playStateView.setImageResource(R.drawable.svg_suspend2_1);
    }

    private void onRotateClick(View v) {
        rotateVideo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The rotate flag and the crop ratio are read before super.onCreate runs.
        rotateEnabled = intent.getBooleanExtra("param_rotate", false);
        cropAspectRatio = intent.getFloatExtra("crop_aspectratio", 1.0f);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_trim_meida);

        fixedTrimView = (VideoTrimFixedView) findView(R.id.vtfv_fixed);
        needApplyTrim = true;
        trimSecondsLimit = 2;
        fixedTrimDuration = intent.getFloatExtra("param_singlefixtrim_duration", 1.0f);
        scene = intent.getParcelableExtra("intent_extra_scene");
        // Without a scene the activity finishes before any media, player or view setup beyond
        // fixedTrimView.
        if (null == scene) {
            Log.w(TAG, "Trim media object not exists!");
            finish();
            return;
        }
        mediaObject = scene.firstMediaObject();
        // The float cast avoids integer division; 1920 by 1080 gives about 1.78.
        mediaRatio = (float) mediaObject.getWidth() / (mediaObject.getHeight());

        // video fixed trim get FixedTrimDuration from videoinfo
        float videoDuration = VirtualUtils.getVideoDuration(mediaObject.getMediaPath());
        // Only a positive probed duration clamps the window; 0 or less keeps the extra's value.
        if (videoDuration > 0) {
            fixedTrimDuration = Math.min(videoDuration, fixedTrimDuration);
        }

        maxDurationMs = trimSecondsLimit * 1000;
        fixedDurationMs = (int) (fixedTrimDuration * 1000);

        // trimMode is set to 0 here and to 1 below, before initViews reads it.
        trimMode = 0;
        // init object
        if (mediaObject.getTag() != null) {
            // A VideoOb left in the tag by an earlier session keeps its trim; otherwise
            // initTrimData builds one from the media's trim.
            videoOb = (VideoOb) mediaObject.getTag();
        }

        previewRatio = (float) mediaObject.getWidth() / mediaObject.getHeight();
        UiLogger.logLink("mMediaObject mMediaRatio " + previewRatio);

        trimMode = 1;
        rotation = mediaObject.getShowAngle();
        fixedTrimView.setCanMoveInBox(true);
        fixedTrimView.setVisibility(View.VISIBLE);
        fixedTrimView.setListener(new VideoTrimFixedView.OnChangeListener() {
            @Override
            public void OnPause() {
                pausePlayer();
            }

            @Override
            public void OnChanged(long minValue, long maxMillis) {
                applyTrimRange(minValue, maxMillis);
            }

            @Override
            public void OnSeek(long lastSeekMs) {
                // Seeks from the fixed view are ignored while playing, so they do not fight the
                // player's own progress.
                if (previewView.isPlayRequested()) {
                    return;
                }
                seekPreview(lastSeekMs);
            }

            @Override
            public void OnChangedFinish() {

            }
        });
        // Order matters: the views and player listeners come first, then the trim data that builds
        // the player, then the pay flow.
        initViews();
        initTrimData();
        initPayFlow();
    }

    public final void initTrimData() {
        getIntent().getBooleanExtra("param_is_first", true);

        if (videoOb == null) {
            // A new VideoOb gets the media's trim for all three start and end pairs; the other
            // arguments are passed as given.
            videoOb = new VideoOb(
                    mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(),
                    0,
                    null,
                    1);
        }
        // The media trim is synced to videoOb's source range before the preview is built.
        mediaObject.setTrim(videoOb.TStart, videoOb.TEnd);
        editorVideo = new VirtualVideo();
        prepareVirtualVideo();
    }


    public final void prepareVirtualVideo() {
        // With preparing true, the next onInfo runs the seekbar and crop setup once.
        preparing = true;
        // The body runs once the editor video reset completes, and builds the preview inside that
        // callback.
        editorVideo.resetWithCallback(new Runnable() {
            @Override
            public void run() {
                // The copy is made only on the first build; later rebuilds re-add the same
                // copyScene and recompute only the preview aspect ratio.
                if (copyScene == null) {
                    copyScene = new Scene();
                    copyMedia = mediaObject.copy();
                    copyMedia.setTag(mediaObject.getTag());
                    copyMedia.setClipRect(null);
                    copyMedia.setShowRect(null);
                    copyMedia.setShowAngle(rotation);
                    copyMedia.setTrim(0, copyMedia.getIntrinsicDuration());
                    copyScene.replaceMediaObject(copyMedia);
                }
                editorVideo.addScene(copyScene);
                previewView.setAutoRepeat(true);
                // Example: mediaRatio 1.78 at 90 degrees gives about 0.5625.
                previewView.setPreviewAspectRatio((rotation == 90 || rotation == 270) ? 1 / mediaRatio : mediaRatio);
                try {
                    editorVideo.build(previewView);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogToastUtils.dismissProgress();
                    DialogToastUtils.showAlertDialogSafe(TemplateTrimActivity.this, "", getString(R.string.preview_error),
                            getString(R.string.sure), null, null, null);
                }
            }
        });
    }

    /**
     * Throttled seek: it fires when the time is under 500 ms or more than 150 ms from the last
     * seek; with lastSeekMs at 2000, 2100 is skipped and 2200 seeks and becomes the new
     * lastSeekMs.
     */
    public final void seekPreview(long seekTo) {
        int time = (int) seekTo;
        if (time < 500 || Math.abs(lastSeekMs - time) > 150L) {
            if (null != previewView) {
                previewView.seekToFraction(EditorUtils.millisToSeconds(time));
            }
            lastSeekMs = time;
        }
    }

    /**
     * Milliseconds in. The n-fields take the range as is, while the r- and T-fields are scaled by
     * speed first; e.g. 1000..3000 ms at speed 2 gives n from 1000 and 3000 ms and r and T from
     * 2000 and 6000 ms.
     */
    public final void applyTrimRange(long minValue, long maxValue) {
        if (mediaObject != null && videoOb != null) {
            videoOb.nStart = EditorUtils.longMillisToSeconds(minValue);
            videoOb.nEnd = EditorUtils.longMillisToSeconds(maxValue);
            float speed = mediaObject.getSpeed();
            videoOb.rStart = EditorUtils.millisToSeconds((int) (minValue * speed));
            videoOb.rEnd = EditorUtils.millisToSeconds((int) (maxValue * speed));
            videoOb.TStart = EditorUtils.millisToSeconds((int) (minValue * speed));
            videoOb.TEnd = EditorUtils.millisToSeconds((int) (maxValue * speed));
            updateTimeLabels(minValue, maxValue);
        }
    }

    public final void rotateVideo() {
        // Example: 270 + 90 wraps to 0. The loading progress stays up until onInfo for the rebuilt
        // player dismisses it.
        final int ROTATION_STEP = 90;
        if (previewView.isPlayRequested()) {
            previewView.pause();
        }
        rotation = (rotation + ROTATION_STEP) % 360;
        DialogToastUtils.showProgress(this, R.string.isloading);
        prepareVirtualVideo();
    }

    @Override
    public void onBackPressed() {
        // Every exit path, including the result paths, leaves through here with a fade.
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the preview and shows the play icon.
        if (null != previewView) {
            pausePlayer();
        }
    }

    @Override
    public void onDestroy() {
        // previewView is nulled here, which makes playerListener and setupTrimPreview return
        // early.
        if (null != previewView) {
            previewView.releasePlayer();
            previewView = null;
        }

        if (null != thumbnailView) {
            thumbnailView.recycle();
            thumbnailView = null;
        }
        // fixedTrimView is recycled without a null check, then cleared.
        fixedTrimView.recycle();
        fixedTrimView = null;
        super.onDestroy();
    }

    // message: thumbnail preview
    public final void setupTrimPreview(MediaObject mediaObject) {
        // Returns when the activity has already been destroyed.
        if (null == previewView) {
            return;
        }

        // The thumbnail ratio comes from the decoded size of the preview video.
        float ratio = (previewView.getVideoWidth() + 0.0f) / previewView.getVideoHeight();
        VirtualVideo thumbVideo = new VirtualVideo();
        Scene scene = new Scene();

        // Built from this activity's media object, not from the message's trimmed copy, with the
        // clip removed and a full trim, so the strip covers the whole source.
        MediaObject copyMediaObject = this.mediaObject.copy();
        copyMediaObject.setClipRect(null);
        copyMediaObject.setTrim(0, copyMediaObject.getIntrinsicDuration());
        scene.replaceMediaObject(copyMediaObject);
        thumbVideo.addScene(scene);
        thumbVideo.buildSnapshot();
        if (videoOb != null) {
            // Window length and start are passed in milliseconds.
            fixedTrimView.setVirtualVideo(ratio, thumbVideo, EditorUtils.secondsToMillis(fixedTrimDuration), EditorUtils.secondsToMillis(videoOb.TStart));
        } else {
            fixedTrimView.setVirtualVideo(ratio, thumbVideo, EditorUtils.secondsToMillis(fixedTrimDuration));
        }

        fixedTrimView.setStartThumb();

        if (videoOb != null) {
            // Source span over speed; e.g. TStart 2 s, TEnd 8 s at speed 2 gives 3000 ms, which a
            // 2500 ms fixed window caps to 2500.
            int len = (int) (EditorUtils.secondsToMillis(videoOb.TEnd - videoOb.TStart) / this.mediaObject.getSpeed());
            if (trimMode == 1) {
                // fixed模式下默认视频时长变成单位时长
                len = len >= fixedDurationMs ? fixedDurationMs : len;
                rangeSeekBar.setItemDuration(len);
            } else if (trimMode == 2) {
                len = len >= maxDurationMs ? maxDurationMs : len;
                rangeSeekBar.setItemDuration(len);
            }
        }

        thumbnailView.setVisibility(View.GONE);
        rangeSeekBar.setVisibility(View.GONE);
        // The preview moves to a frame 0.25 s past nStart.
        previewView.seekToFraction(videoOb.nStart + 0.25f);

        // The bar's selection is pulled into videoOb and the labels.
        updateTimeLabels2();
    }

    public void hideVipTips() {
        // Works the same as deselecting position 0.
        setSelected2(0, false);
    }

    @Override
    public void setSelected2(int pos, boolean selected) {
        VideoOb videoOb = this.videoOb;
        if (videoOb != null) {
            IMediaParamImp impl = videoOb.getMediaParamImp();
            if (impl == null) {
                impl = new IMediaParamImp();
                this.videoOb.setMediaParamImp(impl);
            }
            impl.setEnabled(selected);
        }
        // Tips show only for a selected option on a non-VIP account; pos is not read.
        boolean showTips = selected && !CoreService.getInstance().getAccountModule().isVip();
        vipTipsView.setVisibility(showTips ? View.VISIBLE : View.GONE);
    }

    @Override
    public int[] getTrackRange() {
        // The whole editor video, from 0 to its duration in milliseconds.
        return new int[]{0, getDuration()};
    }

    @Override
    public VirtualVideoView getVideoView() {
        return previewView;
    }

    @Override
    public int[] getTrackIndexes(int trackId) {
        return new int[0];
    }

    public void onFrontTrack() {

    }

    @Override
    public int setPlayButtonState(boolean isPlaying) {
        // Returns 0 without changing the play button; the screen uses playStateView instead.
        return 0;
    }

    public void onReverse() {

    }

    @Override
    public void selectTrack(int trackId) {

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void onClipCut() {

    }

    @Override
    public void setPosition(int clipPosition) {

    }

    @Override
    public int getVolume() {
        return 0;
    }

    public void showMusic(boolean isShow, int type) {

    }

    @Override
    public void setScrollable(boolean scrollable) {

    }

    @Override
    public void setEditable(boolean enable, boolean clip) {

    }

    @Override
    public int getTrackCount() {
        return 0;
    }

    public boolean isMuted() {
        return false;
    }

    @Override
    public void replaceScene(int clipPosition, Scene newScene) {

    }

    @Override
    public void addScenes(ArrayList<Scene> sceneList) {

    }

    @Override
    public DataGroupView getDataGroupView() {
        return null;
    }

    @Override
    public void updateRange(int clipPosition, int rangeId) {

    }

    @Override
    public void setTrackVisible(boolean visible, int trackId) {

    }

    @Override
    public float getSpeed() {
        // Returns 0 regardless of the media object's speed.
        return 0.0f;
    }

    @Override
    public boolean isTrackEmpty() {
        return false;
    }

    @Override
    public FrameLayout getContainer() {
        return null;
    }

    @Override
    public void onExport() {

    }

    @Override
    public void setLocked(boolean locked, boolean isClipscape) {

    }

    @Override
    public int getSelectedTrack() {
        return 0;
    }

    @Override
    public ArrayList<SoundInfo> getAudioList() {
        return null;
    }

    @Override
    public void setSelectable(boolean enable) {

    }

    @Override
    public void setTitle2(String title) {

    }

    @Override
    public RectF getRect() {
        return null;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public void onUndo() {

    }

    @Override
    public void setEnabled2(boolean enable) {

    }

    @Override
    public void onRedo() {

    }

    @Override
    public void swapEffect(EffectObject sourceEffect, EffectObject targetEffect) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onCancel2() {

    }

    @Override
    public SubtitleEditor getSceneEditor() {
        return null;
    }

    @Override
    public ArrayList<SoundInfo> getSoundList() {
        return null;
    }

    @Override
    public void onDataChanged(Object code) {

    }

    @Override
    public float getTransitionDuration(ArrayList<TransitionObject> transitionList, int position) {
        return 0.0f;
    }

    @Override
    public void setFrozen(boolean frozen) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void addSound(int trackId, int position, int splitPoint, SoundInfo clip) {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void addClips(List<WordTiming> clips, boolean force, int clipPosition, int splitPoint, int textColor, boolean thumbnailVisible, long changePrice) {

    }

    @Override
    public void setLooping(boolean loop) {

    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public boolean isPlaying() {
        // Null-guarded, so it reports false after onDestroy.
        return previewView != null && previewView.isPlaying();
    }

    @Override
    public void setSceneVisible(boolean visible, int position) {
    }

    @Override
    public void onUnlockClicked() {
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void setShowing(boolean showing) {
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public ArrayList<SoundInfo> getMusicList() {
        return null;
    }

    @Override
    public void onPause2() {
    }

    @Override
    public int[] getCurrentSceneRange() {
        return new int[0];
    }

    @Override
    public int getCurrentSceneIndex() {
        return 0;
    }

    public void hidePlayControl() {

    }

    @Override
    public void setPaused(boolean paused) {

    }

    @Override
    public void setDirty(boolean dirty) {

    }

    public void showVipTips2() {

    }

    @Override
    public void setCurrentTime(int time) {

    }

    @Override
    public void setMirror(boolean mirror) {

    }

    @Override
    public void setTrackEnabled(int trackId, boolean enable) {

    }

    @Override
    public void setFocus(int filterPosition, boolean gotFocus) {

    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public MediaObject getEnding() {
        return null;
    }

    @Override
    public List<Scene> getSceneList() {
        return null;
    }

    @Override
    public ShortVideoInfoImp getShortVideoInfo() {
        return null;
    }

    @Override
    public void showTrackList() {

    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void setRecording(boolean isRecording) {

    }

    @Override
    public int getPosition(int trackId) {
        return 0;
    }

    @Override
    public void setTrackState(int trackId, boolean locked) {

    }

    @Override
    public void setControls(boolean show, boolean clickable, boolean playState) {

    }

    @Override
    public void setVisibleOnly(boolean visibleOnly) {

    }

    @Override
    public void moveScene(int sourcePosition, int targetPosition) {

    }

    @Override
    public int addAudio(AudioInfo audio, boolean keep) {
        return 0;
    }

    public void onVisible() {

    }

    @Override
    public void updateItem(int index, Object model) {

    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onSeekTo(int position, boolean isSeek) {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public int getTrackStart(int trackId) {
        return 0;
    }

    @Override
    public void onEnd() {

    }

    @Override
    public void setRange(int type, int startTime, int endTime) {

    }

    @Override
    public void setProgress2(int progress) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public int getSceneCount() {
        return 0;
    }

    @Override
    public void registerPositionListener(PositionListener listener) {

    }

    @Override
    public List<Scene> getScenes() {
        return null;
    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public boolean applyEffect(EffectObject effectInfo, String category, boolean success) {
        return false;
    }

    @Override
    public boolean isIndexValid(int index) {
        // Accepts any index.
        return true;
    }

    @Override
    public void setClipState(int position, boolean enable) {

    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {

    }

    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public int[] getTrackIndexes() {
        return new int[0];
    }

    @Override
    public void setVolume(int currentProgress) {

    }

    @Override
    public void setScale2(float scale, boolean immediately) {

    }

    @Override
    public void setScenes(ArrayList<Scene> sceneList) {

    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onItemRemoved(Object model) {

    }
}
