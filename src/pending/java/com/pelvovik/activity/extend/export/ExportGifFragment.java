/*
 * Shows a slide-up panel where the user picks a time range of a video, and an output resolution
 * and frame rate, for GIF export. showIn adds it to a container, and about 500 ms after the view
 * exists refreshAll asks the ExportCallback to fill a VirtualVideo. It then sizes the thumbnail
 * strip and TrimRangeSeekbarPlus and resets the selection. Absolute positions are the strip's
 * scroll progress plus the seekbar's handle values, and playback stops at the end of the range and
 * returns to its start. Non-VIP users are capped at maxGifDuration seconds. setCallback must be
 * called before the panel is shown, since the refresh, export and dismiss paths all use the
 * callback.
 */
package com.pelvovik.activity.extend.export;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.module.CoreService;
import com.pelvovik.R;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.listener.OnSimpleThumbNailListener;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.ui.extrangseekbar.TrimRangeSeekbarPlus;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.Scene;

import app.common.base.popup.OptionPopup;
import app.common.base.router.ActivityHelper;
import app.common.base.util.ToastUtil;
import app.common.base.util.ViewAnimUtil;
import app.common.base.util.TimeFormatUtil;
import app.common.device.bar.StatusBarUtils;
import app.common.device.hardware.AppShareHelper;
import app.lib.tools.DensityUtils;
import app.lib.tools.Logger;
import app.track.listener.ScrollViewListener;
import app.track.util.TimeUtils;
import app.track.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment hosting the GIF export panel. It is its own click listener for the close, option, VIP,
 * export and play views.
 */
public class ExportGifFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Handle codes the seekbar passes to beginTouch. SEEK_START and SEEK_END are the range
     * handles, SEEK_CURRENT is the playhead and SEEK_NONE is no handle.
     */
    private static final int SEEK_CURRENT = 3;
    private static final int SEEK_END = 2;
    private static final int SEEK_START = 1;
    private static final int SEEK_NONE = 0;
    /**
     * Selection end in seconds as an absolute video position, read back with secondsToMs during
     * playback.
     */
    public float endTime;
    /**
     * Selection start in seconds as an absolute video position, that is, scroll progress plus the
     * left handle value.
     */
    public float startTime;
    public VirtualVideo virtualVideo;
    public TrimRangeSeekbarPlus rangeSeekBar;
    public ImageView playIcon;
    public TextView remainDurationText;
    /**
     * Video length in ms. It is first taken from callback.buildVideo and then replaced by the
     * player's own duration in onPlayerPrepared.
     */
    public int totalDuration;
    /**
     * Index into export_gif_resolution_value, set from the popup over the matching label array.
     */
    public int resolutionIndex;
    /**
     * Index into export_gif_frame_value, set the same way as resolutionIndex.
     */
    public int frameIndex;
    public float itemDuration = 1f;//当前每一个时间占的itemTime的时长
    /**
     * Value of itemDuration at which the whole video fits the visible width between the two
     * handles.
     */
    public float zoomedWidthUnit = 15;
    /**
     * Longest selectable range in seconds for non-VIP users.
     */
    public float maxGifDuration = 5;
    /**
     * Shortest allowed selection: 0.5 s becomes 500 ms on the seekbar and is also shown in the
     * limit toast.
     */
    public float minThumbDuration = 0.5f;
    /**
     * Set from beginTouch and reset to SEEK_NONE once a drag finishes, so value callbacks without
     * a touch do nothing.
     */
    public int seekMode;
    public int[] resolutionValues;
    public int[] frameValues;
    public ExportCallback callback;


    public VirtualVideoView videoView;
    public ThumbHorizontalScrollView thumbScrollView;
    public ThumbNailLineGroup thumbLineGroup;
    /**
     * Highlights are applied only once, from the first non-null report.
     */
    public boolean highlightsPending = true;

    public ExportGifFragment() {

    }

    /**
     * The context is ignored; it exists for newInstance.
     */
    public ExportGifFragment(Context context) {

    }

    /**
     * Returns null when the context is a finishing or destroyed Activity, so callers must check
     * the result.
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


    // region 事件和动画

    public final void bindListeners() {
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.llResolution).setOnClickListener(this);
        findViewById(R.id.llFrame).setOnClickListener(this);
        findViewById(R.id.tvPayVip).setOnClickListener(this);
        findViewById(R.id.tvExport).setOnClickListener(this);
        findViewById(R.id.ivPlay).setOnClickListener(this);
        thumbScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public boolean isIntercept() {
                return false;
            }

            @Override
            public void onActionUp() {

            }

            @Override
            public void onScrollChanged(int x, final int y, boolean isUser, boolean isFinish) {
                // A user scroll stops playback, so the code below runs instead of being skipped.
                if (isUser) {
                    pausePlayback();
                }
                // While playing, the playback position drives the strip through
                // onGetCurrentPosition, so scroll handling is skipped.
                if (videoView == null || videoView.isPlaying()) {
                    return;
                }
                // The handles stay fixed on screen while the strip moves under them, so start and
                // end must be recomputed from the new progress.
                computeStartPosition();
                computeEndPosition();
                thumbLineGroup.onGetPosition(thumbScrollView.getProgress(), false);
                seekVideo(thumbScrollView.getProgress());
                // A finished scroll triggers seek loading of thumbnails; mid-scroll uses
                // startLoadPicture(2) instead.
                if (isFinish) {
                    thumbLineGroup.startLoadPictureSeek();
                } else {
                    thumbLineGroup.startLoadPicture(2);
                }
            }

            @Override
            public void computeScroll(int scrollX) {

            }
        });
    }

    /**
     * Rotates the arrow back to 0° over 300 ms, undoing the 180° turn made when the resolution
     * popup opened.
     */
    public static void restoreResolutionArrow(ImageView ivResolution, DialogInterface dialogInterface) {
        ivResolution.animate().setDuration(300L).rotation(0f);
    }

    /**
     * Same as restoreResolutionArrow, for the frame popup arrow.
     */
    public static void restoreFrameArrow(ImageView ivFrame, DialogInterface dialogInterface) {
        ivFrame.animate().setDuration(300L).rotation(0f);
    }


    /**
     * Shows the selected length, with a 100 ms floor: start 2000 and end 2050 display 100 ms, and
     * a reversed range does too.
     */
    public final void updateRemainText(long start, long end) {
        if (!isRunning) {
            return;
        }
        long usingDuration = Math.max(100L, end - start);
        String currentDuration = formatTime((int) usingDuration);
        remainDurationText.setText(getContext().getResources().getString(R.string.index_txt_selected1, currentDuration));
    }


    private void showResolutionOption(int which, String text) {
        resolutionIndex = which;
        TextView tv = (TextView) findViewById(R.id.tvResolution);
        tv.setText(text);
    }

    private void showFrameOption(int which, String text) {
        frameIndex = which;
        TextView tv = (TextView) findViewById(R.id.tvFrame);
        tv.setText(text);
    }

    // endregion

    private boolean handleHighlights(int action, int error, Object extra) {
        switch (action) {
            case 2:
                return false;
            case VirtualVideo.INFO_WHAT_GET_VIDEO_HIGHTLIGHTS:
                if (extra == null) {
                    return false;
                }
                int[] hightlights = (int[]) extra;

                if (highlightsPending) {
                    rangeSeekBar.setHighLights(hightlights);
                    highlightsPending = false;
                }

                return false;
        }

        return false;
    }

    private void requestRefresh() {
        refreshAll();
    }

    /**
     * Recomputes from the current handle and scroll before returning, so the value is current even
     * if no event updated it.
     */
    public float getSelectedStart() {
        computeStartPosition();
        return startTime;
    }

    public float getSelectedEnd() {
        computeEndPosition();
        return endTime;
    }

    /**
     * Loads the array lazily if needed. resolutionIndex must be within its bounds.
     */
    public int getResolutionValue() {
        if (resolutionValues == null) {
            resolutionValues = getContext().getResources().getIntArray(R.array.export_gif_resolution_value);
        }
        return resolutionValues[resolutionIndex];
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
        // The root is kept in mRoot so later delayed work can be posted to it.
        return mRoot = inflater.inflate(R.layout.layout_export_gif, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters: initViews assigns the view fields that bindListeners and
        // initRangeSeekBar then use.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();
        initRangeSeekBar();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        mRoot.postDelayed(this::requestRefresh, 500);
    }

    /**
     * Does nothing until a callback is set, the layout is inflated and isRunning is true.
     */
    public void refreshAll() {
        if (callback == null) {
            return;
        }
        if (findViewById(R.id.tvPayVip) == null) {
            return;
        }
        if (!isRunning) {
            return;
        }
        rebuildVideo();
        this.updateVipState();
    }

    /**
     * Reuses the VirtualVideo by resetting it, or creates one, then lets the callback fill it. The
     * callback's returned ms length sizes the strip before building into the view; a build failure
     * is only logged.
     */
    public final void rebuildVideo() {
        if (videoView == null) {
            return;
        }
        if (virtualVideo == null) {
            this.virtualVideo = new VirtualVideo();
        } else {
            this.virtualVideo.reset();
        }
        videoView.reset();
        videoView.setPreviewAspectRatio(callback.getAspectRatio());

        totalDuration = callback.buildVideo(virtualVideo);

        this.updateThumbWidth(totalDuration);
        try {
            this.virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * A clip of 5000 ms or more shows the VIP button and alternate export text to non-VIP users.
     * For non-VIP users, itemDuration is set to maxGifDuration·PX_PER_SECOND / W, where W is the
     * screen width minus both handle widths. Then 5 s spans 5/itemDuration·PX_PER_SECOND = W
     * pixels, so the visible width is exactly the cap.
     */
    public final void updateVipState() {
        if (!isRunning) {
            return;
        }

        int visibility = callback.getDuration() >= 5000L && !CoreService.getInstance().getAccountModule().isVip() ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.tvPayVip).setVisibility(visibility);
        int strId = callback.getDuration() >= 5000L && !CoreService.getInstance().getAccountModule().isVip() ? R.string.gif_txt_outpusvideo : R.string.index_txt_export;
        ((TextView) findViewById(R.id.tvExport)).setText(strId);

        if (!CoreService.getInstance().getAccountModule().isVip()) {
            itemDuration = maxGifDuration * Config.PX_PER_SECOND / ((DensityUtils.getScreenWidth() - getContext().getResources().getDimensionPixelOffset(R.dimen.handWidth) * 2));
        }
        // The strip receives a copy of the scenes, and updateZoomAndRange then resets the
        // selection to the new limits.
        List<Scene> scene_list = buildSceneList();
        thumbLineGroup.setSceneList(scene_list);
        this.updateZoomAndRange();

    }


    /**
     * Line width is seconds / itemDuration · PX_PER_SECOND. For example, 10000 ms with
     * itemDuration 2 gives 5·PX_PER_SECOND px. The strip's total width adds the screen width minus
     * both handles to that line width.
     */
    public final void updateThumbWidth(int duration) {
        int screenW = CoreUtils.getMetrics().widthPixels;
        double pixelF = TimeUtils.msToSeconds(duration) / itemDuration * Config.PX_PER_SECOND;
        int itemWidth = (int) Math.ceil(pixelF);
        int wTotal = screenW + itemWidth - getContext().getResources().getDimensionPixelOffset(R.dimen.handWidth) * 2;
        thumbScrollView.setDuration(duration);
        thumbScrollView.setLineWidth(itemWidth);//每条时间线的宽度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbLineGroup.getLayoutParams();
        layoutParams.width = wTotal;//截取预览图的宽度
        thumbLineGroup.setLayoutParams(layoutParams);
        Logger.debug("setThumbWidth mTotalWidth " + wTotal + " fCurrentItemTime:" + itemDuration);
    }

    /**
     * If the whole video is narrower than the current scale (a short clip), or the user is VIP,
     * the scale becomes zoomedWidthUnit so the full length fits. Otherwise a non-VIP user keeps
     * the 5 s-per-width scale from updateVipState. The seekbar length and the selection end are
     * then capped. For example, a 12000 ms clip gives non-VIP 0–5 s and VIP 0–12 s.
     */
    public final void updateZoomAndRange() {
        if (!isRunning) {
            return;
        }
        this.zoomedWidthUnit = totalDuration / 1000f * Config.PX_PER_SECOND / ((DensityUtils.getScreenWidth() -
                getContext().getResources().getDimensionPixelOffset(R.dimen.handWidth) * 2));

        boolean vip = CoreService.getInstance().getAccountModule().isVip();
        if (zoomedWidthUnit < itemDuration) {
            itemDuration = zoomedWidthUnit;
            thumbLineGroup.zoomChange(itemDuration);
        } else if (vip) {
            itemDuration = zoomedWidthUnit;
            thumbLineGroup.zoomChange(itemDuration);
        }
        rangeSeekBar.setItemDuration((int) TimeUtils.secondsToMs(itemDuration));
        rangeSeekBar.setDuration(vip ? totalDuration : Math.min(totalDuration, (int) TimeUtils.secondsToMs(maxGifDuration)));//根据当前的滑块计算
        // Any previous selection is discarded here, so VIP changes and player re-preparation reset
        // the range to start at 0.
        startTime = 0;
        endTime = vip ? TimeUtils.msToSeconds(totalDuration) : Math.min(TimeUtils.msToSeconds(totalDuration), maxGifDuration);
        rangeSeekBar.setSeekBarRangeValues((int) TimeUtils.secondsToMs(startTime), (int) TimeUtils.secondsToMs(endTime));
        rangeSeekBar.setProgress((int) TimeUtils.secondsToMs(startTime));
        updateRemainText(TimeUtils.secondsToMs(startTime), TimeUtils.secondsToMs(endTime));
        this.updateThumbWidth(totalDuration);
        Logger.debug("fCurrentItemTime:" + itemDuration);
    }

    /**
     * Negative positions are clamped to 0 before seeking.
     */
    public final void seekVideoClamped(int startPositionMs) {
        seekVideo(Math.max(0, startPositionMs));
    }

    public final void seekVideo(long position) {
        if (videoView != null) {
            videoView.seekTo(TimeUtils.toSeekPosition(position));
        }
    }

    /**
     * Tapping the video is routed through the play icon, so it toggles play and pause via onClick.
     */
    private void performPlayClick(View view) {
        playIcon.performClick();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            pausePlayback();
            dismissWithAnimation(getSafeActivity());
        } else if (id == R.id.llResolution) {
            ImageView ivResolution = (ImageView) findViewById(R.id.ivResolution);
            ivResolution.animate().setDuration(200L).rotation(180f);
            OptionPopup popup = OptionPopup.create(getContext());
            popup.setItems(getResources().getStringArray(R.array.export_gif_resolution), resolutionIndex);
            // Uses the cached status bar height if it is non-zero, otherwise queries it, then adds
            // the row height and 7 dp to place the popup below the row.
            int offsetY = BaseActivity.statusBarHeight != 0 ?
                    (int) (BaseActivity.statusBarHeight + v.getHeight() + DensityUtils.dp(7)) :
                    StatusBarUtils.getStatusBarHeight(getContext()) + v.getHeight() + DensityUtils.dp(7);
            popup.showAt(v, DensityUtils.dp(100), offsetY);
            popup.setOnDismissListener(dialog -> restoreResolutionArrow(ivResolution, dialog));
            popup.setOnItemSelectedListener((which, text) -> showResolutionOption(which, text));
        } else if (id == R.id.llFrame) {
            ImageView ivFrame = (ImageView) findViewById(R.id.ivFrame);
            ivFrame.animate().setDuration(200L).rotation(180f);
            OptionPopup popup = OptionPopup.create(getContext());
            popup.setItems(getContext().getResources().getStringArray(R.array.export_gif_frame), frameIndex);
            int offsetY = BaseActivity.statusBarHeight != 0 ?
                    (int) (BaseActivity.statusBarHeight + v.getHeight() + DensityUtils.dp(7)) :
                    StatusBarUtils.getStatusBarHeight(getContext()) + v.getHeight() + DensityUtils.dp(7);
            popup.showAt(v, DensityUtils.dp(100), offsetY);
            popup.setOnDismissListener(dialog -> restoreFrameArrow(ivFrame, dialog));
            popup.setOnItemSelectedListener((which, text) -> showFrameOption(which, text));
        } else if (id == R.id.tvPayVip) {
            AgentEvent.report("gif_remove");
            AgentEvent.report("gif_subscription");
            ActivityHelper.openVip(getContext(), 36);
        } else if (id == R.id.tvExport) {
            // Playback is paused before export is delegated to the callback.
            pausePlayback();
            AgentEvent.report("gif_export");
            AgentEvent.report("export", true);
            callback.startExport();
        } else if (id == R.id.ivPlay) {
            if (videoView.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }

        }
    }

    /**
     * Seeks to the absolute selection start each time, so playback begins at the start of the
     * range.
     */
    public final void startPlayback() {
        int startPos = computeStartPosition();
        Logger.debug("play " + startPos);
        seekVideoClamped(startPos);
        videoView.start();
        playIcon.setVisibility(View.INVISIBLE);
    }

    public final void pausePlayback() {
        if (videoView == null) {
            return;
        }
        videoView.pause();
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after initViews, because rangeSeekBar is first assigned here.
     */
    public final void initRangeSeekBar() {
        //初始化入点/出点显示信息
        rangeSeekBar = (TrimRangeSeekbarPlus) findViewById(R.id.m_extRangeSeekBar);
        rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        rangeSeekBar.setMoveMode(true);
        rangeSeekBar.setHandOutTouch(false);
        rangeSeekBar.setMinthumbDuration((int) TimeUtils.secondsToMs(minThumbDuration));
        rangeSeekBar.setOnRangSeekBarChangeListener(createRangeListener());
    }

    public final RangSeekBarBase.OnRangeSeekBarChangeListener createRangeListener() {
        return new RangSeekBarBase.OnRangeSeekBarChangeListener() {

            // Time of the last limit toast, used to throttle repeats.
            public long lastLimitTime;

            @Override
            public boolean beginTouch(int thumbIndex) {
                Logger.debug("OnRangeSeekBarChangeListener " + thumbIndex);
                seekMode = thumbIndex;
                if (seekMode == SEEK_NONE)
                    return false;
                if (videoView.isPlaying()) {
                    pausePlayback();
                    if (seekMode == SEEK_CURRENT)
                        return false;
                }

                return true;
            }

            @Override
            public void rangeSeekBarValuesChanged(long currMinmum, long currMaxmum, long currCur) {
                switch (seekMode) {
                    case SEEK_START:
                        seekVideo(currMinmum + thumbScrollView.getProgress());
                        updateSelection(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                        break;
                    case SEEK_END:
                        seekVideo(currMaxmum + thumbScrollView.getProgress());
                        updateSelection(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                        break;
                    case SEEK_CURRENT:
                        seekVideo(currCur + thumbScrollView.getProgress());
                        break;
                }
                seekMode = SEEK_NONE;
            }

            @Override
            public void rangeSeekBarValuesChanging(long currV, boolean hand) {
                switch (seekMode) {
                    case SEEK_START:
                    case SEEK_END:
                        int currentTime = (int) currV;
                        seekVideo(currentTime + thumbScrollView.getProgress());
                        long minMs = rangeSeekBar.getSelectedMinValue();
                        long maxMs = rangeSeekBar.getSelectedMaxValue();
                        updateRemainText(minMs, maxMs);
                        break;
                    case SEEK_CURRENT:
                        seekVideo((int) currV + thumbScrollView.getProgress());
                        break;
                }
            }

            @Override
            public void onLimitOut(boolean left) {
                if (System.currentTimeMillis() - lastLimitTime < 500) {
                    return;
                }
                if (left) {
                    ToastUtil.show(getContext().getString(R.string.index_txt_tips45, String.valueOf(minThumbDuration)));
                }
                lastLimitTime = System.currentTimeMillis();
            }

            @Override
            public String getCurrentTime(int currV) {
                if (isFullSelection()) {
                    return null;
                }
                long current = currV + thumbScrollView.getProgress();
                return TimeFormatUtil.formatDuration(current, true, true);
            }
        };
    }

    /**
     * True for VIP users, or for clips no longer than 5000 ms, because updateZoomAndRange then
     * sets the seekbar duration to totalDuration.
     */
    public final boolean isFullSelection() {
        return rangeSeekBar.getDuration() == totalDuration;
    }

    /**
     * For example, a left handle at 1200 ms with scroll progress 3000 gives 4200 ms and startTime
     * 4.2.
     */
    public final int computeStartPosition() {
        int minDuration = (int) (rangeSeekBar.getSelectedMinValue() + thumbScrollView.getProgress());
        startTime = TimeUtils.msToSeconds(minDuration);
        return minDuration;
    }

    /**
     * Same as computeStartPosition, using the right handle, with endTime derived through
     * toSeekPosition.
     */
    public final long computeEndPosition() {
        long maxDuration = rangeSeekBar.getSelectedMaxValue() + thumbScrollView.getProgress();
        endTime = TimeUtils.toSeekPosition(maxDuration);
        return maxDuration;
    }

    /**
     * startMs and endMs are seekbar-relative. The scroll offset cancels in their difference, so
     * the length text needs no offset.
     */
    public final void updateSelection(long startMs, long endMs) {
        startTime = TimeUtils.toSeekPosition(startMs + thumbScrollView.getProgress());
        endTime = TimeUtils.toSeekPosition(endMs + thumbScrollView.getProgress());
        updateRemainText(startMs, endMs);
    }

    /**
     * Caches both value arrays, looks up the views and wires the player and thumbnail-strip
     * callbacks.
     */
    public final void initViews() {
        resolutionValues = getContext().getResources().getIntArray(R.array.export_gif_resolution_value);
        frameValues = getContext().getResources().getIntArray(R.array.export_gif_frame_value);

        playIcon = (ImageView) findViewById(R.id.ivPlay);
        thumbScrollView = (ThumbHorizontalScrollView) findViewById(R.id.hsv_timeline);
        thumbLineGroup = (ThumbNailLineGroup) findViewById(R.id.thumbnail);
        remainDurationText = (TextView) findViewById(R.id.tvRemainDuration);

        thumbLineGroup.setStartCoordinates(0);
        videoView = (VirtualVideoView) findViewById(R.id.vvp_video);
        // Uses a software layer when AppShareHelper.needsSoftwareLayer reports it is needed.
        if (AppShareHelper.needsSoftwareLayer()) {
            videoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        videoView.setOnClickListener(this::performPlayClick);
        videoView.setOnInfoListener(this::handleHighlights);
        // Puts the video surface above the window and other media surfaces.
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            // Fades the mask from alpha 1 to 0 over 400 ms, then starts thumbnail loading and
            // removes the mask from layout.
            private void fadeOutMask() {
                ViewAnimUtil.fadeAlpha(findViewById(R.id.ivMask), 400L, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        thumbLineGroup.startLoadPicture();
                        findViewById(R.id.ivMask).setVisibility(View.GONE);
                    }
                }, 1.0f, 0f);
            }

            @Override
            public void onGetCurrentPosition(float position) {
                if (videoView == null) {
                    return;
                }
                thumbLineGroup.startLoadPicture();

                int time = TimeUtils.secondsToMs(position);

                long start = TimeUtils.secondsToMs(startTime);
                long end = TimeUtils.secondsToMs(endTime);

                thumbLineGroup.onGetPosition(time, false);
                // Maps absolute time to seekbar coordinates. With start at 4200 ms and the left
                // handle at 1200 ms, time 5000 puts the playhead at 2000.
                rangeSeekBar.setProgress((time) - start + rangeSeekBar.getSelectedMinValue());
                // leaving the selected range stops playback and jumps back to its start
                if (time < start - 50L || time >= end - 50L) {
                    pausePlayback();
                    videoView.seekTo(TimeUtils.toSeekPosition(start));
                    computeStartPosition();
                    rangeSeekBar.setProgress(rangeSeekBar.getSelectedMinValue());
                }
            }

            @Override
            public void onPlayerPrepared() {
                totalDuration = TimeUtils.secondsToMs(virtualVideo.getDuration());
                updateZoomAndRange();
                if (findViewById(R.id.ivMask).getVisibility() == View.VISIBLE) {
                    mRoot.postDelayed(() -> fadeOutMask(), 200);
                }
                thumbLineGroup.startLoadPicture();
            }

            @Override
            public void onPlayerCompletion() {
                pausePlayback();
                rangeSeekBar.setProgress(rangeSeekBar.getSelectedMinValue());
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                return super.onPlayerError(what, extra);
            }
        });
        // The strip reads its scale from itemDuration and its scroll view from this fragment.
        // onSeekTo seeks the preview to the time it reports.
        thumbLineGroup.setBase(true);
        thumbLineGroup.setListener(new OnSimpleThumbNailListener() {
            @Override
            public float getCurrentItemTime() {
                return itemDuration;
            }

            @Override
            public boolean isShowMenu() {
                return false;
            }

            @Override
            public boolean isWelt() {
                return true;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void onSeekTo(int currentTime, int diffTime, boolean isfinish) {
                seekVideo(currentTime);
            }

            @Override
            public void onLongSort(int diffTime, int fromIndex) {
                pausePlayback();
            }

            @Override
            public void refreshMatchCut(int currentIndex) {

            }

            @Override
            public void onLongBegin(int currentPosition) {
                pausePlayback();
            }

            // No time data is used here; the strip gets only scenes.
            @Override
            public ArrayList<TimeDataInfo> getDataGroupList() {
                return null;
            }

            @Override
            public List<Scene> getSceneList() {
                return buildSceneList();
            }

        });
    }

    /**
     * Clamps negatives to 0 before formatting.
     */
    public final String formatTime(int duration) {
        duration = Math.max(0, duration);
        return TimeFormatUtil.formatDuration(duration, true, true);
    }


    /**
     * Supplies content and actions. buildVideo fills the video and returns its length in ms.
     * getSceneList and shouldDropLastScene feed the strip, and getDuration is compared with 5000
     * for the VIP prompt. startExport and onDismiss are called on export and after removal.
     */
    public interface ExportCallback {


        int buildVideo(VirtualVideo virtualVideo);

        List<Scene> getSceneList();

        boolean shouldDropLastScene();

        float getAspectRatio();

        long getDuration();

        void startExport();


        void onDismiss();
    }

    /**
     * Copies the callback's list, so dropping the last scene leaves the source untouched. When
     * shouldDropLastScene is true, the source must be non-empty.
     */
    public final List<Scene> buildSceneList() {

        List<Scene> source = callback.getSceneList();
        List<Scene> list = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            list.add(source.get(i));
        }

        if (callback.shouldDropLastScene()) {
            list.remove(list.size() - 1);
        }
        return list;

    }

    public void setCallback(ExportCallback callback) {
        this.callback = callback;
    }

    @Override
    public int onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent event) {
        if (event.getAction() == ActionEnum.VIP) {
            updateVipState();
        }
    }


    /**
     * Expects a layoutExportGif container in the activity. Its translation is reset because
     * dismissWithAnimation leaves it slid down. The commit allows state loss, so it also runs
     * after onSaveInstanceState.
     */
    public void showIn(FragmentActivity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        int layoutId = R.id.layoutExportGif;
        View layout = activity.findViewById(layoutId);
        layout.bringToFront();
        layout.setTranslationY(0);
        layout.setVisibility(View.VISIBLE);
        FragmentManager fm = activity.getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        transaction.add(layoutId, this);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Slides the container down by its height over 300 ms. Only then does it remove the fragment,
     * hide the container and call onDismiss; exceptions there are only logged.
     */
    public void dismissWithAnimation(final FragmentActivity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        final View layout = activity.findViewById(R.id.layoutExportGif);
        ViewAnimUtil.slideY(layout, 300L, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                try {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.remove(ExportGifFragment.this);
                    transaction.commitAllowingStateLoss();

                    layout.setVisibility(View.GONE);

                    callback.onDismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, null, 0f, layout.getHeight());
    }


}
