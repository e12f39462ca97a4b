/*
 * Shows a panel that previews the edited video, lets the user choose a time range, a resolution
 * and a frame rate for a GIF export, and hands the export to a host through ExportCallback. The
 * host supplies the scenes, duration and aspect ratio. setupVideo asks it to fill a VirtualVideo,
 * and once the duration comes back the timeline, thumbnail strip and player are sized and built.
 * The selected times are the timeline scroll offset plus the range bar's thumb values, cached in
 * seconds in startTime and endTime. Non-VIP users are limited to freeDuration, and a VIP event
 * from the event bus redraws the panel.
 */
package com.cylerix.edit.extend.export;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.CoreService;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.listener.OnSimpleThumbNailListener;
import com.cylerix.view.extrangseekbar.RangSeekBarBase;
import com.cylerix.view.extrangseekbar.TrimRangeSeekbarPlus;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ListDialog;
import app.ads.AdManager;
import app.permission.AnimatorUtils;
import app.permission.TimeFormatter;
import app.permission.ToastUtil;
import app.share.ShareUtils;
import app.editor.host.ScrollInterceptor;
import app.media.EditorUtils;
import app.media.ScreenConfig;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.export.ExportHandler;
import app.statusbar.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//vip 规格GIF导出
public class ExportGifFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Preview player; set to null in onDestroy, so the methods that can run after that check it
     * for null first.
     */
    public VirtualVideoView videoView;

    /**
     * Seconds of video shown by one thumbnail item of ScreenConfig.itemSize pixels; a smaller
     * value means a wider strip.
     */
    public float currentItemTime = 1.0f;  // 当前缩放等级 x ：１秒
    public float maxItemTime = 15f; // 当前缩放能到达的最大等级
    public float freeDuration = 5f; //非会员能导出的时长
    /**
     * Length of the preview in milliseconds, set by applyDuration and again by onCompletion from
     * the built VirtualVideo.
     */
    public int videoDuration;
    public ThumbHorizontalScrollView timelineScroll;
    public TrimRangeSeekbarPlus rangeSeekBar;
    public ThumbNailLineGroup thumbnailGroup;

    /**
     * Absolute selection start in seconds (scroll progress plus the left thumb), refreshed by
     * computeStartTime and updateRangeValues.
     */
    public float startTime;
    public float endTime;
    public TextView remainDurationText;
    public ImageView playButton;

    /**
     * Numbers matched by position with the export_gif_resolution labels; resolutionIndex picks the
     * one returned by getResolutionValue.
     */
    public int[] resolutionValues;
    public int resolutionIndex;
    /**
     * Numbers matched by position with the export_gif_frame labels; frameIndex picks the one
     * returned by getFrameValue.
     */
    public int[] frameValues;
    public int frameIndex;

    /**
     * Must be set through setCallback before the view refresh runs; refreshIfReady does nothing
     * while it is null.
     */
    public ExportCallback exportCallback;

    public float minThumbDuration = 0.5f; // 最小时长，秒
    // part of the range bar being touched, 0 when none
    public int touchState;
    /**
     * Created on the first setupVideo call and reset, not replaced, on later calls.
     */
    public VirtualVideo virtualVideo;

    public ExportGifFragment() {
    }

    /**
     * The context is not stored; the fragment reads its context from the framework once attached.
     */
    public ExportGifFragment(Context context) {
    }

    /**
     * Returns null when the context is an activity that is finishing or destroyed, so callers must
     * check the result before calling show.
     */
    public static ExportGifFragment newInstance(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        return new ExportGifFragment(context);
    }

    /**
     * Prepares the preview: reuses or creates the VirtualVideo, applies the host's aspect ratio,
     * then lets the host fill it. The host reports the duration back through applyDuration, which
     * builds the player. exportCallback must be non-null here.
     */
    public final void setupVideo() {
        if (videoView == null) {
            return;
        }

        // 从导出模块中，获取视频预览
        VirtualVideo virtualVideo = this.virtualVideo;
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
            this.virtualVideo = virtualVideo;
        } else {
            virtualVideo.reset();
        }
        // The aspect ratio is set before the host fills the video, so the preview has its shape
        // before the build in applyDuration.
        videoView.setPreviewAspectRatio(exportCallback.getAspectRatio());
        exportCallback.export(virtualVideo, this::applyDuration);
    }

    /**
     * Receives the duration in milliseconds from the host, then widens the thumbnail strip to
     * match before building the player into videoView. Build failures are only printed, which
     * leaves the preview empty.
     */
    private void applyDuration(int duration) {
        videoDuration = duration;
        updateThumbnailWidth(duration);
        try {
            virtualVideo.build(videoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only once the callback is set, the layout holds the pay button and the fragment is
     * running. It is called 500 ms after the view is created, so a host that sets the callback
     * late still gets a filled panel.
     */
    public void refreshIfReady() {
        if (exportCallback == null
                || findViewById(R.id.tvPayVip) == null
                || !isRunning) {
            return;
        }
        setupVideo();
        updateExportUi();
    }

    /**
     * Decides the paid and free look of the panel. A clip of 5000 ms or more from a non-VIP user
     * shows the pay button and the alternate export label.
     */
    public final void updateExportUi() {
        if (!isRunning) {
            return;
        }
        //导出未支付
        findViewById(R.id.tvPayVip).setVisibility(exportCallback.getDuration() >= 5000L && !CoreService.getInstance().getAccountModule().isVip() ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(R.id.tvExport)).setText(exportCallback.getDuration() >= 5000L && !CoreService.getInstance().getAccountModule().isVip() ? R.string.gif_txt_outpusvideo : R.string.index_txt_export);
        if (!CoreService.getInstance().getAccountModule().isVip()) {
            // For non-VIP users the zoom is chosen so that freeDuration exactly fills the width
            // between the two handles. For example, if itemSize were 60 px and the usable width
            // 600 px, this gives 5 * 60 / 600 = 0.5 s per item, and 5 s / 0.5 * 60 = 600 px.
            currentItemTime = freeDuration * ScreenConfig.itemSize / (float) (DisplayUtil.getScreenWidth() - getContext().getResources().getDimensionPixelOffset(R.dimen.handWidth) * 2);
        }
        // Scenes go to the thumbnail strip before the layout is updated, since
        // updateLayoutForDuration may call zoomChange on the strip.
        thumbnailGroup.setSceneList(buildSceneList());
        updateLayoutForDuration();
    }

    /**
     * Copies the host's scene list so that dropping an end scene never changes the host's list.
     * When hasEndScene is true the list must be non-empty, or removing the last index throws.
     */
    public final List<Scene> buildSceneList() {
        List<Scene> copies = exportCallback.getSceneList();
        List<Scene> sceneList = new ArrayList<>();
        for (int i = 0; i < copies.size(); i++) {
            sceneList.add(copies.get(i));
        }
        if (exportCallback.hasEndScene()) {
            sceneList.remove(sceneList.size() - 1);
        }
        return sceneList;
    }

    /**
     * Works out the zoom at which the whole video fits between the handles and resets the
     * selection to start at 0. VIP users always get that full-fit zoom. Non-VIP users keep the
     * free zoom unless the video is shorter, in which case they get the full-fit zoom as well.
     */
    public final void updateLayoutForDuration() {
        if (!isRunning) {
            return;
        }
        // 根据视频时长，计算等级范围
        maxItemTime = videoDuration / 1000f * ScreenConfig.itemSize / (float) (DisplayUtil.getScreenWidth() - getContext().getResources().getDimensionPixelOffset(R.dimen.handWidth) * 2);
        boolean isVip = CoreService.getInstance().getAccountModule().isVip();

        if (maxItemTime < currentItemTime) {
            currentItemTime = maxItemTime;
            thumbnailGroup.zoomChange(maxItemTime);
        } else {
            if (isVip) {
                currentItemTime = maxItemTime;
                thumbnailGroup.zoomChange(maxItemTime);
            }
        }
        rangeSeekBar.setItemDuration(EditorUtils.secondsToMillis(currentItemTime));
        // The range bar covers the whole video for VIP users. For others it covers at most 5 s: a
        // 12000 ms video gives min(12000, 5000) = 5000, and a 3000 ms video gives 3000.
        rangeSeekBar.setDuration(!isVip ? Math.min(videoDuration, EditorUtils.secondsToMillis(freeDuration)) : videoDuration);

        startTime = 0;
        // The end of the selection uses the same limit as the bar, in seconds, so the initial
        // selection spans the whole bar.
        endTime = isVip ? EditorUtils.millisToSeconds(videoDuration) : Math.min(EditorUtils.millisToSeconds(videoDuration), freeDuration);
        rangeSeekBar.setSeekBarRangeValues(EditorUtils.secondsToMillis(startTime), EditorUtils.secondsToMillis(endTime));
        rangeSeekBar.setProgress(EditorUtils.secondsToMillis(startTime));
        updateTimeText(EditorUtils.secondsToMillis(startTime), EditorUtils.secondsToMillis(endTime));
        updateThumbnailWidth(videoDuration);
        UiLogger.logLink("fCurrentItemTime:" + currentItemTime);
    }

    /**
     * Converts the range bar's left thumb into an absolute time in milliseconds by adding the
     * scroll offset, caches it in seconds in startTime, and returns the millisecond value.
     */
    public final int computeStartTime() {
        int selectedMinValue = (int) (timelineScroll.getProgress() + rangeSeekBar.getSelectedMinValue());
        startTime = EditorUtils.millisToSeconds(selectedMinValue);
        return selectedMinValue;
    }

    /**
     * Same as computeStartTime for the right thumb; the result is also cached, in seconds, in
     * endTime.
     */
    public final long computeEndTime() {
        long currentEndTime = timelineScroll.getProgress() + rangeSeekBar.getSelectedMaxValue();
        endTime = EditorUtils.longMillisToSeconds(currentEndTime);
        return currentEndTime;
    }

    @Override
    public int onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Playback always restarts from the selection start rather than the current position, then the
     * play icon is hidden while the video plays.
     */
    public final void playVideo() {
        int startTime = computeStartTime();
        UiLogger.logLink("play " + startTime);
        seekToTime(startTime);
        videoView.play();
        playButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the play icon again, so the icon tracks whether playback was asked for.
     */
    public final void pauseVideo() {
        if (videoView == null) {
            return;
        }
        videoView.pause();
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Takes thumb values relative to the scroll offset, stores the absolute bounds in seconds, and
     * shows the selected length.
     */
    public final void updateRangeValues(long minValue, long maxValue) {
        startTime = EditorUtils.longMillisToSeconds(timelineScroll.getProgress() + minValue);
        endTime = EditorUtils.longMillisToSeconds(timelineScroll.getProgress() + maxValue);
        updateTimeText(minValue, maxValue);
    }

    public final void updateTimeText(long minValue, long maxValue) {
        if (!isRunning) {
            return;
        }
        // The shown length never drops below 100 ms, even if the thumbs meet or cross.
        long durationMs = Math.max(100L, maxValue - minValue);
        remainDurationText.setText(getContext().getResources().getString(R.string.index_txt_selected1, formatTime((int) durationMs)));
    }

    public final String formatTime(int timeMs) {
        // Negative times are clamped to 0 before formatting.
        return TimeFormatter.format(Math.max(0, timeMs), true, true);
    }

    /**
     * Handles touches on the range bar. touchState records the part being dragged in beginTouch: 1
     * and 2 are treated as thumbs and 3 as the progress marker. The changing and changed callbacks
     * then seek the preview to match and clear the state when the drag ends.
     */
    public final RangSeekBarBase.OnRangeSeekBarChangeListener getOnRangeSeekBarChangeListener() {
        return new RangSeekBarBase.OnRangeSeekBarChangeListener() {
            private long lastTipTime;

            @Override
            public boolean beginTouch(int thumbIndex) {
                UiLogger.logLink("OnRangeSeekBarChangeListener " + thumbIndex);
                touchState = thumbIndex;
                // State 0 means nothing is handled, so the touch is declined.
                if (touchState == 0) {
                    return false;
                }
                if (videoView.isPlayRequested()) {
                    pauseVideo();
                    // Touching the marker while the video plays only pauses playback, and the
                    // touch is declined.
                    if (touchState == 3) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public String getCurrentTime(int value) {
                // When the bar spans the whole video, no time label is given; otherwise the label
                // shows the absolute time, with the scroll offset added.
                if (isFullRange()) {
                    return null;
                }
                return TimeFormatter.format(value + timelineScroll.getProgress(), true, true);
            }

            @Override
            public void onLimitOut(boolean isOut) {
                // Shows the minimum-length toast at most once per 500 ms. The timestamp is also
                // updated when isOut is false, so that call also holds back the next toast.
                if (System.currentTimeMillis() - lastTipTime < 500) {
                    return;
                }
                if (isOut) {
                    ToastUtil.showText(getContext().getString(R.string.index_txt_tips45, String.valueOf(minThumbDuration)));
                }
                lastTipTime = System.currentTimeMillis();
            }

            @Override
            public void rangeSeekBarValuesChanging(long minValue, boolean isLeft) {
                switch (touchState) {
                    case 1:
                    case 2: {
                        // While a thumb is dragged, the preview follows the value passed in, and
                        // the label is recomputed from the bar's current thumbs rather than from
                        // that value.
                        seekVideo((int) minValue + timelineScroll.getProgress());
                        minValue = rangeSeekBar.getSelectedMinValue();
                        long maxValue = rangeSeekBar.getSelectedMaxValue();
                        updateTimeText(minValue, maxValue);
                        break;
                    }
                    case 3: {
                        seekVideo((int) minValue + timelineScroll.getProgress());
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void rangeSeekBarValuesChanged(long minValue, long maxValue, long action) {
                switch (touchState) {
                    case 1: {
                        // After a left-thumb drag the preview shows the new start, and the cached
                        // start and end are refreshed.
                        seekVideo(minValue + timelineScroll.getProgress());
                        minValue = rangeSeekBar.getSelectedMinValue();
                        maxValue = rangeSeekBar.getSelectedMaxValue();
                        updateRangeValues(minValue, maxValue);
                        break;
                    }
                    case 2: {
                        // After a right-thumb drag the preview shows the new end frame instead of
                        // the start.
                        seekVideo(maxValue + timelineScroll.getProgress());
                        minValue = rangeSeekBar.getSelectedMinValue();
                        maxValue = rangeSeekBar.getSelectedMaxValue();
                        updateRangeValues(minValue, maxValue);
                        break;
                    }
                    case 3: {
                        // For the marker, the action argument carries the released position, which
                        // is offset by the scroll like the thumbs.
                        seekVideo(action + timelineScroll.getProgress());
                        break;
                    }
                    default:
                        break;
                }
                // Clears the state so that later callbacks without a new beginTouch do nothing.
                touchState = 0;
            }
        };
    }

    public final void seekToTime(int startTime) {
        // Negative start times are clamped to 0 before seeking.
        seekVideo(Math.max(0, startTime));
    }

    public final void seekVideo(long timeMs) {
        if (videoView == null) {
            return;
        }
        // The player seeks in seconds, so the millisecond time is converted first.
        videoView.seekToFraction(EditorUtils.longMillisToSeconds(timeMs));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing pauses the preview first, so playback stops before the slide-out animation.
        if (id == R.id.ivClose) {
            pauseVideo();
            dismiss(getSafeActivity());
        } else if (id == R.id.llResolution) {
            ImageView ivResolution = (ImageView) findViewById(R.id.ivResolution);
            // The arrow turns 180 degrees while the list is open and turns back in the dismiss
            // listener.
            ivResolution.animate().setDuration(200).rotation(180);
            ListDialog listDialog = ListDialog.create(getContext());
            listDialog.setItems(getResources().getStringArray(R.array.export_gif_resolution), resolutionIndex);
            int y;
            Context context = getContext();
            // The list opens below the tapped row, 7 dp down, measured from the notch bottom when
            // one is recorded and from the status bar height otherwise.
            if (BaseActivity.notchBottom != 0) {
                y = (int) (BaseActivity.notchBottom + v.getHeight() + DisplayUtil.dpToPx(7));
            } else {
                y = StatusBarUtils.getStatusBarHeight(context) + v.getHeight() + DisplayUtil.dpToPx(7);
            }
            listDialog.showAnchoredTo(v, DisplayUtil.dpToPx(100), y);
            listDialog.setOnDismissListener(dialog -> ivResolution.animate().setDuration(300).rotation(0));
            // Choosing an item stores the index and shows its label; the numeric value is read
            // later through getResolutionValue.
            listDialog.setItemClickListener((index, text) -> setResolution(index, text));
        } else if (id == R.id.llFrame) {
            ImageView ivFrame = (ImageView) findViewById(R.id.ivFrame);
            ivFrame.animate().setDuration(200).rotation(180);
            ListDialog listDialog = ListDialog.create(getContext());
            // Same drop-down flow as resolution, for the frame-rate list.
            listDialog.setItems(getContext().getResources().getStringArray(R.array.export_gif_frame), frameIndex);
            int y;
            Context context = getContext();
            if (BaseActivity.notchBottom != 0) {
                y = (int) (BaseActivity.notchBottom + v.getHeight() + DisplayUtil.dpToPx(7));
            } else {
                y = StatusBarUtils.getStatusBarHeight(context) + v.getHeight() + DisplayUtil.dpToPx(7);
            }
            listDialog.showAnchoredTo(v, DisplayUtil.dpToPx(100), y);
            listDialog.setOnDismissListener(dialog -> ivFrame.animate().setDuration(300).rotation(0));
            listDialog.setItemClickListener((index, text) -> setFrame(index, text));
        } else if (id == R.id.tvPayVip) {
            AgentEvent.report("gif_remove");
            AgentEvent.report("gif_subscription");

            // Opens the VIP page; a VIP change arrives back through onEventMainThread, which
            // redraws the panel.
            AdManager.openVipPage(getContext(), 36);

        } else if (id == R.id.tvExport) {
            // The preview player is paused, reset and released before the host starts the export.
            pauseVideo();
            videoView.resetPlayer();
            videoView.releasePlayer();
            AgentEvent.report("gif_export");
            AgentEvent.report("export", true);
            exportCallback.startExport();
        } else if (id == R.id.ivPlay) {
            // Toggles playback from what the player reports as requested, not from the icon's
            // visibility.
            if (videoView.isPlayRequested()) {
                pauseVideo();
            } else {
                playVideo();
            }
        }
    }

    private void setResolution(int index, String text) {
        resolutionIndex = index;
        TextView tvResolution = (TextView) findViewById(R.id.tvResolution);
        tvResolution.setText(text);
    }

    /**
     * Loads the values lazily if initViews has not run; the index comes from the label list, so
     * both resource arrays must have the same length.
     */
    public int getResolutionValue() {
        if (resolutionValues == null) {
            resolutionValues = getContext().getResources().getIntArray(R.array.export_gif_resolution_value);
        }
        return resolutionValues[resolutionIndex];
    }

    private void setFrame(int index, String text) {
        frameIndex = index;
        TextView tvFrame = (TextView) findViewById(R.id.tvFrame);
        tvFrame.setText(text);
    }

    public int getFrameValue() {
        if (frameValues == null) {
            frameValues = getContext().getResources().getIntArray(R.array.export_gif_frame_value);
        }
        return frameValues[frameIndex];
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.layout_export_gif, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews must find timelineScroll and the other views before
        // bindClickListeners attaches the scroll listener and setupRangeSeekBar sets up the bar.
        initViews();
        bindClickListeners();
        setupRangeSeekBar();
        // The registration check stops a second register call from throwing if the view is created
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The 500 ms delay gives the host time to call setCallback before the first refresh.
        mRoot.postDelayed(() -> refreshDelayed(), 500);
    }

    private void refreshDelayed() {
        refreshIfReady();
    }

    /**
     * A tap on the video acts like a tap on the play button, so both share the toggle in onClick.
     */
    private void onVideoClick(View view) {
        playButton.performClick();
    }

    public final void bindClickListeners() {
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.llResolution).setOnClickListener(this);
        findViewById(R.id.llFrame).setOnClickListener(this);
        findViewById(R.id.tvPayVip).setOnClickListener(this);
        findViewById(R.id.tvExport).setOnClickListener(this);
        findViewById(R.id.ivPlay).setOnClickListener(this);
        // Scrolling moves the whole selection window. A drag by hand pauses playback. While
        // playback is requested the scroll is ignored; otherwise the cached bounds are recomputed,
        // the thumbnails follow and the preview seeks to the scroll position.
        timelineScroll.setScrollViewListener(new ScrollInterceptor() {

            @Override
            public void onScrollChanged(int diffX, boolean isHand, boolean scroll) {
                if (isHand) {
                    pauseVideo();
                }
                if (videoView == null || videoView.isPlayRequested()) {
                    return;
                }
                computeStartTime();
                computeEndTime();
                thumbnailGroup.onGetPosition(timelineScroll.getProgress(), false);
                seekVideo(timelineScroll.getProgress());
                // scroll picks which thumbnail loading call is used for this move.
                if (scroll) {
                    thumbnailGroup.startLoadPictureSeek();
                } else {
                    thumbnailGroup.startLoadPicture(2);
                }
            }

            @Override
            public void onActionUp() {
            }

            @Override
            public void onActionDown() {
            }

            @Override
            public boolean isIntercept() {
                return false;
            }

            @Override
            public void computeScroll(int diffX) {
            }
        });
    }

    public final void setupRangeSeekBar() {
        rangeSeekBar = (TrimRangeSeekbarPlus) findViewById(R.id.m_extRangeSeekBar);
        rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        rangeSeekBar.setMoveMode(true);
        rangeSeekBar.setHandOutTouch(false);
        rangeSeekBar.setMinthumbDuration(EditorUtils.secondsToMillis(minThumbDuration));
        rangeSeekBar.setOnRangSeekBarChangeListener(getOnRangeSeekBarChangeListener());
    }

    public final void initViews() {
        resolutionValues = getContext().getResources().getIntArray(R.array.export_gif_resolution_value);
        frameValues = getContext().getResources().getIntArray(R.array.export_gif_frame_value);
        // Labels are shown for the current indices, which are 0 on first creation.
        setResolution(resolutionIndex, getResources().getStringArray(R.array.export_gif_resolution)[resolutionIndex]);
        setFrame(frameIndex, getResources().getStringArray(R.array.export_gif_frame)[frameIndex]);

        playButton = (ImageView) findViewById(R.id.ivPlay);
        timelineScroll = (ThumbHorizontalScrollView) findViewById(R.id.hsv_timeline);
        thumbnailGroup = (ThumbNailLineGroup) findViewById(R.id.thumbnail);
        remainDurationText = (TextView) findViewById(R.id.tvRemainDuration);
        thumbnailGroup.setStartCoordinates(0);
        videoView = (VirtualVideoView) findViewById(R.id.view_video);
        // Software layering for the preview is used only when ShareUtils.isAvailable() returns
        // true.
        if (ShareUtils.isAvailable()) {
            videoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        videoView.setOnClickListener(this::onVideoClick);
        videoView.setOnInfoListener(new PlayerListener.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {

            }
        });
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        videoView.setOnPlaybackListener(new PlayerListener.Listener() {

            // Animates the mask over 400 ms with values from 1.0 to 0.0; when that ends it loads
            // thumbnails and hides the mask.
            private void fadeOutMask() {
                AnimatorUtils.fadeIn(findViewById(R.id.ivMask), 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        thumbnailGroup.startLoadPicture();
                        findViewById(R.id.ivMask).setVisibility(View.GONE);
                    }
                }, 1.0F, 0.0F);
            }

            @Override
            public void onPlayStateChanged(int state, boolean isPlay) {
                if (videoView == null) {
                    return;
                }
                // Position updates are ignored unless playback was requested or the player reports
                // that it is playing.
                if (!videoView.isPlayRequested() && !isPlay) {
                    return;
                }
                thumbnailGroup.startLoadPicture();

                long start = EditorUtils.secondsToMillis(startTime);
                long end = EditorUtils.secondsToMillis(endTime);

                thumbnailGroup.onGetPosition(state, false);
                // Maps the absolute position to the bar's own coordinates: with start 2000 ms, a
                // left thumb at 500 and position 2600, the marker goes to 2600 - 2000 + 500 =
                // 1100.
                rangeSeekBar.setProgress((long) state - start + rangeSeekBar.getSelectedMinValue());

                // 超出选中范围时回到起点
                if (state < start - 50 || state >= end - 50) {
                    pauseVideo();
                    videoView.seekToFraction(EditorUtils.longMillisToSeconds(start));
                    computeStartTime();
                    rangeSeekBar.setProgress(rangeSeekBar.getSelectedMinValue());
                }

            }

            @Override
            public void onCompletion() {
                // Once the build completes, the real duration replaces the value from the host and
                // the layout is computed again.
                videoDuration = EditorUtils.secondsToMillis(virtualVideo.getDurationSeconds());
                updateLayoutForDuration();
                // The mask fades only if it is still shown, and 200 ms later, so it happens once,
                // on the first completion.
                if (findViewById(R.id.ivMask).getVisibility() == View.VISIBLE) {
                    mRoot.postDelayed(() -> fadeOutMask(), 200);
                }
                thumbnailGroup.startLoadPicture();
            }

            @Override
            public void onPrepared() {
                // After preparation the player stays paused, with the marker at the selection
                // start.
                pauseVideo();
                rangeSeekBar.setProgress(rangeSeekBar.getSelectedMinValue());
            }

            @Override
            public boolean onError(int what, int extra) {
                return super.onError(what, extra);
            }
        });
        thumbnailGroup.setBase(true);
        thumbnailGroup.setListener(new OnSimpleThumbNailListener() {
            @Override
            public boolean isShowMenu() {
                return false;
            }

            @Override
            public void refreshMatchCut(int width) {
            }

            @Override
            public float getCurrentItemTime() {
                // The strip reads the zoom live, so changes made in updateExportUi and
                // updateLayoutForDuration reach it.
                return currentItemTime;
            }

            @Override
            public List<Scene> getSceneList() {
                return buildSceneList();
            }

            @Override
            public ArrayList<TimeDataInfo> getDataGroupList() {
                return null;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScroll;
            }

            @Override
            public boolean isWelt() {
                return true;
            }

            @Override
            public void onLongSort(int from, int to) {
                pauseVideo();
            }

            @Override
            public void onLongBegin(int position) {
                pauseVideo();
            }

            @Override
            public void onSeekTo(int time, int progress, boolean isSeekTo) {
                // Seeks from the thumbnail strip go straight to the player, without changing the
                // cached selection.
                seekVideo(time);
            }
        });
    }

    /**
     * Sizes the strip so that the scroll range covers the clip at the current zoom. The strip is
     * the screen width plus the content width, minus both handle widths. For example, 10000 ms at
     * 0.5 s per 60 px item gives ceil(20 * 60) = 1200 px of content.
     */
    public final void updateThumbnailWidth(int duration) {
        int screenWidth = DisplayUtil.getScreenWidth();
        int lineWidth = (int) Math.ceil(EditorUtils.millisToSeconds(duration) / currentItemTime * ScreenConfig.itemSize);
        int totalWidth = screenWidth + lineWidth - getContext().getResources().getDimensionPixelOffset(R.dimen.handWidth) * 2;
        timelineScroll.setDuration(duration);
        timelineScroll.setLineWidth(lineWidth);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbnailGroup.getLayoutParams();

        params.width = totalWidth;
        thumbnailGroup.setLayoutParams(params);

        UiLogger.logLink("setThumbWidth mTotalWidth " + totalWidth + " fCurrentItemTime:" + currentItemTime);
    }

    public final boolean isFullRange() {
        // True when the bar spans the whole video: always for VIP users, and for non-VIP users
        // when the video is no longer than the free limit.
        return rangeSeekBar.getDuration() == videoDuration;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference makes the null checks in the listeners return early once the view
        // is gone.
        if (videoView != null) {
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.pausePlayback();
        }
        // Unregistering stops VIP events from reaching a destroyed fragment that can no longer
        // find its views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setCallback(ExportCallback callback) {
        this.exportCallback = callback;
    }

    /**
     * Recomputes from the current scroll and thumb positions, so the value is right even if no
     * drag or scroll event updated the cache.
     */
    public float getSelectedStartTime() {
        computeStartTime();
        return startTime;
    }

    public float getSelectedEndTime() {
        computeEndTime();
        return endTime;
    }

    /**
     * Host side of the export. export fills the given VirtualVideo and reports its duration
     * through the ready callback, getDuration is compared in milliseconds against the 5000 ms paid
     * limit, and onDismiss runs after the panel has been removed.
     */
    public interface ExportCallback {
        float getAspectRatio();

        void export(VirtualVideo videoInfo, ExportHandler.ExportReadyCallback callback);

        void startExport();

        long getDuration();

        boolean hasEndScene();

        List<Scene> getSceneList();

        void onDismiss();
    }

    /**
     * Does nothing for a null or destroyed activity. The container is brought to the front and
     * reset to zero translation first, so a panel that was slid away by an earlier dismiss shows
     * again.
     */
    public void show(final FragmentActivity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        View layout = activity.findViewById(R.id.layoutExportGif);
        layout.bringToFront();
        layout.setTranslationY(0);
        layout.setVisibility(View.VISIBLE);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        transaction.add(R.id.layoutExportGif, this);
        // Allowing state loss lets show run even after the activity has saved its state.
        transaction.commitAllowingStateLoss();
    }

    public void dismiss(final FragmentActivity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        View layout = activity.findViewById(R.id.layoutExportGif);
        // The container slides down by its own height over 300 ms. Only when that ends is the
        // fragment removed, the container hidden and the host told; a failure there is only
        // printed.
        AnimatorUtils.translateY(layout, 300L, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.remove(ExportGifFragment.this);
                    transaction.commitAllowingStateLoss();
                    layout.setVisibility(View.GONE);
                    exportCallback.onDismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, 0.0F, layout.getHeight());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent event) {
        // Only VIP changes are handled; they toggle the pay button and the export label, and the
        // free-length zoom is dropped.
        if (event.getAction() == ActionEnum.VIP) {
            updateExportUi();
        }
    }

}
