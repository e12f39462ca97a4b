/*
 * Shows an export's progress and then its result as a full-screen dialog. startExport runs one
 * exportVideo pass, or a chain of passes for several segments. Each pass builds an ExportHandler
 * whose result callback drives the progress bar and the remaining-time forecast. On success that
 * callback saves the output to the gallery and reveals the preview player and the share list. The
 * dialog and each callback share state through fields such as videoPath, workInfo, startTime and
 * forecastShown; videoPath stays null until an export succeeds, and every exit path uses it to
 * choose between cancelling and keeping the result. Because onCreate reads exportManager at once,
 * setExportManager and setExportCallback must be called before the first show.
 */
package app.export.ui;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.ThirdShareAppAdapter;
import com.cylerix.common.res.view.progress.square.SquareProgressBar;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.PosterBehaviorEvent;
import com.cylerix.core.dao.model.ExportWorksInfo;
import com.cylerix.core.models.ExportConfig;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.model.LocalAppInfo;
import com.cylerix.tiktokapi.TikTokEntryActivity;
import com.cylerix.view.ad.LoadingADHelper;
import com.cylerix.view.video.WorkVideoPlayer;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;
import com.syvitia.imageshow.ImageShow;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.dialog.Dialogs;
import app.dialog2.AppDialog;
import app.ads.AdManager;
import app.permission.AnimatorUtils;
import app.permission.TimeFormatter;
import app.permission.ToastUtil;
import app.share.ShareUtils;
import app.share.SafeParser;
import app.share.ViewAnimations;
import app.export.ExportHandler;
import app.editor.host.ItemListener;
import app.media.ImageLoader2;
import app.media.EditorUtils;
import app.media.MediaFileUtils;
import app.media.PathUtils;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import draft.cache.DraftStore;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

/**
 * Runnable is used only by run(), which scrolls marqueeRecyclerView horizontally on a 20 ms repost
 * loop until stopped is set.
 */
public class ExportDialog extends AppDialog implements Runnable  {
    /**
     * Null until an export succeeds or showResult supplies a path. When the gallery save returns a
     * different path, this becomes the gallery copy. hasVideoPath, checkExitConfirm and every exit
     * handler branch on it.
     */
    public String            videoPath        = null;
    // 导出类型，104 为导出 GIF
    public int               exportType       = 0;
    /**
     * Replaced on every exportVideo call, so stopExport and onExitConfirmed reach only the most
     * recent segment's handler.
     */
    public ExportHandler      exporter;
    /**
     * Recreated by exportVideo only when exportType is not 104. updateCover does nothing while
     * this is null, and software-encoded exports write their output path into it before starting.
     */
    public ExportWorksInfo    workInfo;
    public Activity           activity;
    /**
     * Queried for per-segment data (size, name, path, scale, time) by a 1-based segment index, and
     * notified on stop, exit, share and segment removal.
     */
    public app.export.callback.ExportCallback  exportManager;
    /**
     * Host hooks declared by the nested interface below; used for effect application, progress
     * reporting, exit clean-up and share-list gating.
     */
    public ExportCallback     exportCallback;
    public FrameLayout        coverContainer;
    /**
     * Each successful video save appends the final output path, which is the gallery copy when one
     * was made.
     */
    public List<String> savedPaths = new ArrayList<>();
    public ThirdShareAppAdapter shareAdapter;
    /**
     * Rebuilt on every buildShareApps call; the adapter's click positions index straight into this
     * list.
     */
    public List<LocalAppInfo>   shareApps;
    public RecyclerView         shareRecyclerView;
    public WorkVideoPlayer videoPlayer;
    public SeekBar         progressSeekBar;
    public ProgressBar     bottomProgressBar;
    public TextView        needTimeText;
    public TextView        exportingText;
    /**
     * Set only when the com.facebook.katana share entry is tapped; onActivityResultForward relays
     * activity results to it.
     */
    public CallbackManager facebookCallbackManager;
    /**
     * Wall-clock millis when timing began. startExport sets it to 0 for a multi-segment chain so
     * that the first segment's onStart fills it in. refreshNeedTime measures speed from it.
     */
    public long startTime;
    /**
     * False until a forecast has been shown since timing was last reset; while false, the next
     * estimate is shown even if it is higher than the previous one.
     */
    public boolean forecastShown;
    public View   addEffectView;
    /**
     * Checked at the start of each run() tick; once true, run() stops reposting itself.
     */
    public boolean stopped;
    public RecyclerView marqueeRecyclerView;

    /**
     * The activity supplies resources and inflation, and is the target of setResult on every exit
     * path.
     */
    public ExportDialog(Activity context) {
        super(context, R.style.AlphaAnimation);
        this.activity = context;
    }

    /**
     * Does nothing before the first exportVideo call, because exporter is still null.
     */
    public void stopExport() {
        if (exporter != null) {
            exporter.cancelExport();
        }
    }

    /**
     * Positive button of the confirmation shown by checkExitConfirm. With no output yet, it clears
     * the editor, sets both manager flags, cancels the export and reports RESULT_CANCELED;
     * otherwise it reports RESULT_OK. Both dialogs are dismissed and the manager is unmuted in
     * either case.
     */
    private void onExitConfirmed( DialogInterface dialog,   int which) {
        if (videoPath == null) {
            exportCallback.clearEditor();
            exportManager.setFlags(true, true);
            exporter.cancelExport();
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            activity.setResult(Activity.RESULT_OK);
        }
        dialog.dismiss();
        exportManager.setMuted(false);
        dismiss();
    }

    /**
     * "Back to editor" button of the exit tips panel. It stops the shared player first so playback
     * does not outlive the dialog. With an output it only logs the close event; without one it
     * clears the editor. The result is always RESULT_CANCELED.
     */
    private void onExitBackToEditor( Dialog tipsDialog,   View v) {
        GSYVideoManager.instance().stop();
        tipsDialog.dismiss();
        if (videoPath != null) {
            AgentEvent.report("generate_close");
        } else {
            exportCallback.clearEditor();
        }
        exportManager.setMuted(false);
        activity.setResult(Activity.RESULT_CANCELED);
        dismiss();
    }

    /**
     * Clearing videoPath before dismissing makes hasVideoPath false from here on. The result is
     * RESULT_OK for any export except type 104, which gets RESULT_CANCELED.
     */
    private void onExitBackToHome( Dialog tipsDialog,   View v) {
        GSYVideoManager.instance().stop();
        tipsDialog.dismiss();
        videoPath = null;
        if (exportType != 104) {
            activity.setResult(Activity.RESULT_OK);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        exportManager.pause();
        dismiss();
    }

    /**
     * Progress listener installed by setupVideoPlayer. Once currentPosition reaches duration, it
     * returns to the cover state, pauses and zeroes both bars. Otherwise it hides the cover if
     * still visible and mirrors progress into the seek bar and the thin bar.
     */
    private void onVideoProgress( int progress,   int secProgress,   int currentPosition,   int duration) {
        if (currentPosition >= duration) {
            videoPlayer.getIvCover().setVisibility(VISIBLE);
            showCoverState();
            videoPlayer.getGSYVideoManager().pause();
            progressSeekBar.setProgress(0);
            bottomProgressBar.setProgress(0);
        } else {
            if (videoPlayer.getIvCover().getVisibility() == VISIBLE) {
                videoPlayer.getIvCover().setVisibility(GONE);
            }
            bottomProgressBar.setProgress(progress);
            progressSeekBar.setProgress(progress);
        }
    }

    private void onCloseClicked( View v) {
        showExitTips();
    }

    /**
     * Consumes only the first ACTION_DOWN of the back key, opening the exit tips. Repeats and
     * every other key return false and are left to the dialog.
     */
    private boolean onBackKey(DialogInterface dialog,   int keyCode,   KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitTips();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the dialog is showing and an output exists; showExitTips then shows
     * its panel. While an export is running and the manager is enabled, it sets the manager flags
     * to (true, false), opens a confirmation wired to onExitConfirmed, and returns false so the
     * panel is not shown. With the manager disabled it returns false and shows nothing.
     */
    public final boolean checkExitConfirm() {
        if (!isShowing()) {
            return false;
        } else if (hasVideoPath()) {
            return true;
        }
        if (!exportManager.isEnabled()) {
            return false;
        }
        exportManager.setFlags(true, false);
        Dialogs.showWithoutTitle(activity, R.string.index_txt_guide9,
                R.string.index_btn_confirm, R.string.index_btn_cancel,
                this::onExitConfirmed, null).show();
        return false;
    }

    /**
     * Cover tap handler installed by showResult. While playing, togglePlay clicks the player's
     * start button and restores the cover state. Otherwise it switches to playback controls and
     * starts playback through the same start button.
     */
    private void onCoverClicked( View v) {
        if (videoPlayer.getGSYVideoManager().isPlaying()) {
            togglePlay();
        } else {
            videoPlayer.setBtnPlayShow(false);
            progressSeekBar.setVisibility(VISIBLE);
            bottomProgressBar.setVisibility(VISIBLE);
            videoPlayer.findViewById(R.id.start).performClick();
            exportingText.setVisibility(GONE);
            AgentEvent.report("generate_play");
        }
    }

    /**
     * Returns at once for an active VIP account. Otherwise it fades the ad container in over 400
     * ms and asks the helper to fill it with a native ad. The load-success callback calls
     * showNativeAd again.
     */
    public final void showNativeAd() {
        if (CoreService.getInstance().getAccountModule().isVipActive(false)) {
            return;
        }
        AnimatorUtils.fadeIn(findViewById(R.id.rl_ad),
                400, null,
                0f, 1f);
        LoadingADHelper.Companion.showNativeAD(activity,
                (ViewGroup) findViewById(R.id.rl_ad),
                1,
                R.layout.view_custom_native_exporting,
                new SimpleGoogleAdmob() {
                    @Override
                    public void loadAdSuccess(int lr, int i) {
                        super.loadAdSuccess(lr, i);
                        showNativeAd();
                    }
                },
                false);
    }

    /**
     * Returns true without showing anything when the host reports the editor invalid. Otherwise
     * the panel appears only when checkExitConfirm returns true, which requires an existing
     * output. The panel is positioned at the top of the screen, below the close button, and
     * tapping outside it or on its background dismisses it.
     */
    public boolean showExitTips() {
        if (exportCallback.isEditorInvalid()) {
            return true;
        }
        if (!checkExitConfirm()) {
            return false;
        } else if (!isShowing()) {
            return false;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.
                layout_share_exit_tips, null, false);
        Dialog tipsDialog = Dialogs.createViewCancelable(activity,
                view,
                false);
        tipsDialog.setCanceledOnTouchOutside(true);
        tipsDialog.setCancelable(true);
        WindowManager.LayoutParams params = tipsDialog.getWindow().
                getAttributes();
        params.gravity = Gravity.TOP;
        // Sets the panel width to 10 dp more than the screen width.
        params.width = DisplayUtil.getScreenWidth() + DisplayUtil.dpToPx(10);
        View iv_close = findViewById(R.id.iv_close);
        // y is taken from the close button's bottom edge in its parent, which places the panel
        // just under that button.
        params.y = iv_close.getBottom();
        params.x = 0;
        tipsDialog.show();
        view.setOnClickListener( v -> tipsDialog.dismiss());
        view.findViewById(R.id.btnBack).setOnClickListener( v -> onExitBackToEditor(tipsDialog, v));
        view.findViewById(R.id.btnBackHome).setOnClickListener(
                v -> onExitBackToHome(tipsDialog, v)
        );
        return true;
    }

    /**
     * 导出图片或视频
     *
     * @param sizeType   分辨率
     * @param rate       码率选择
     * @param fps        帧数
     * @param renderMode 导出的片段总数
     */
    public void startExport(int sizeType, float rate, int fps, int renderMode) {
        // A multi-segment export runs one segment at a time. The task passes itself to exportVideo
        // as finishCallback, and onSuccess runs it again to start the next segment. For renderMode
        // 3, exportVideo is called with cur 1, 2 and 3, and the fourth run returns. Only onSuccess
        // advances the chain, so an error or a missing output file leaves the later segments
        // unexported.
        if (renderMode > 1 ) {
            startTime = 0;
            forecastShown = false;
            Runnable task = new Runnable() {
                int nextIndex = 0;

                @Override
                public void run() {
                    if (nextIndex == renderMode) {
                        return;
                    }
                    nextIndex++;
                    exportVideo(sizeType, rate, fps, renderMode, nextIndex,
                            this);
                }
            };
            task.run();
        } else {
            exportVideo(sizeType, rate, fps, renderMode, 1, null);
        }
    }

    /**
     * Starts one export pass for segment cur, counted from 1, and returns the new handler, which
     * also replaces exporter. Clearing videoPath first means a previous result no longer counts as
     * finished output until this pass succeeds.
     */
    public final ExportHandler exportVideo(int sizeType, float rate,
                                       int fps, final int renderMode,
                                       int cur,
                                       final Runnable finishCallback) {
        videoPath = null;
        exportManager.onStop();
        exportManager.setLooping(true);
        layoutPreview(cur);
        final TextView progressTv = (TextView) findViewById(R.id.tv_progress);
        TextView count = (TextView) findViewById(R.id.tvCount);
        count.setVisibility(renderMode > 1 ? View.VISIBLE : View.GONE);
        // Shows how many segments are done, not the current one. Segment 2 of 3 displays "1/3".
        count.setText(String.format("%s/%s", cur - 1, renderMode));
        final SquareProgressBar cover = (SquareProgressBar) findViewById(
                R.id.sdv_cover);
        cover.setClickable(true);
        ExportConfiguration config = exportManager.getExportConfig(sizeType);
        String coverPath = FileUtil.getCameraSavePath(activity);
        // The camera save path is used unless it is empty and an export configuration exists; only
        // then does config.saveDir take over.
        String path = (TextUtils.isEmpty(coverPath) && config != null)
                ? config.saveDir : coverPath;
        if (exportType != 104) {
            int mode = exportManager.getCount();
            String title = "";
            int workType;
            // The manager count picks the work type and title: 2 gives type 1 with one title
            // string, 6 gives type 3 with another, and any other count gives type 0 with an empty
            // title.
            if (mode == 2) {
                title = activity.getResources().getString(R.string.index_txt_autoeditnoai2);
                workType = 1;
            } else if (exportManager.getCount() == 6) {
                workType = 3;
                title = activity.getResources().getString(R.string.easycut_txt_easycut);
            } else {
                workType = 0;
            }
            workInfo = CoreService.getInstance().getWorksModule().createExportInfo(path, workType, title,
                    exportManager.getPath(cur));
            String name = exportManager.getName(cur);
            // updateCover changes nothing when the dialog is hidden, the file is missing or the
            // path is already the cover. The unchanged check catches those cases and records the
            // segment image path as the cover directly.
            String previousCover = workInfo.getCoverPath();
            updateCover(name, false);
            if (TextUtils.equals(previousCover, workInfo.getCoverPath())) {
                workInfo.setCoverPath(name);
            }
            // Between segments, the player cover shows the image of the segment now being
            // exported.
            if (renderMode > 1) {
                videoPlayer.getIvCover().setVisibility(VISIBLE);
                ImageShow.getInstance().loadBitmapIntoView(activity, name,
                        ImageShow.ImageScaleType.SCALETYPE_FITCENTER,
                        videoPlayer.getIvCover());
            }
        }

        // Timing restarts for a single export or when the manager reports finished. Later segments
        // of a chain keep the first segment's startTime, so the forecast covers the whole chain.
        if (renderMode == 1 || exportManager.isFinished()) {
            // 重新计算开始时间
            startTime = System.currentTimeMillis();
            forecastShown = false;
        }
        UiLogger.logLink("Export: start");
        // Passed to ExportConfig.setSizeByRatio below, together with sizeType.
        float aspectRatio = exportManager.getScale(cur);

        Activity exportActivity = activity;

        // One instance is created per pass, so lastProgress and lastEstimate start at zero for
        // every segment, while startTime and forecastShown are shared dialog fields. lastValue
        // holds the value last reported through prepare's ready callback.
        final class ExportResultCallback implements ExportHandler.ExportResultCallback {
            private int lastValue;
            private double lastProgress;
            private double lastEstimate;

            /**
             * Records the value so onSuccess can later compare it with 20000, then forwards it to
             * the handler's ready callback.
             */
            private void reportReady(final ExportHandler.ExportReadyCallback cb, int value) {
                lastValue = value;
                cb.onReady(value);
            }

            /**
             * Same recording and forwarding as reportReady, used on the single-segment path.
             */
            private void reportReadyNow(final ExportHandler.ExportReadyCallback cb, int value) {
                lastValue = value;
                cb.onReady(value);
            }

            @Override
            public int getVideoHeight() {
                return exportManager.getVideoHeight();
            }

            @Override
            public int getVideoWidth() {
                return exportManager.getVideoWidth();
            }

            @Override
            public void onCancel() {
                ToastUtil.showText(activity.getString(R.string.export_canceled));
            }

            /**
             * Besides the single-export and finished cases, timing restarts here when startTime is
             * still 0. That is the first segment of a chain, since startExport reset it.
             */
            @Override
            public void onStart() {
                exportingText.setVisibility(VISIBLE);
                if (renderMode== 1 || startTime == 0 || exportManager.isFinished()) {
                    startTime = System.currentTimeMillis();
                    forecastShown = false;
                }
                showNativeAd();
            }

            /**
             * Only a single export closes the dialog on error. In a chain the dialog stays open,
             * and because finishCallback is never run, no later segment starts.
             */
            @Override
            public void onError(int quality) {
                if (renderMode <= 1) {
                    ExportDialog.this.dismiss();
                }
                exportCallback.onExportFinish();
                exportManager.setQuality(quality);
            }

            @Override
            public void onExporting(int current, int max) {
                try {
                    // Clamps current into 0..max and rounds half-up to one decimal; for example, 1234 of
                    // 5000 gives 24.7. When max is 0 the ratio is NaN, BigDecimal throws, and the
                    // catch skips this update.
                    final int p = Math.max(0, Math.min(max, current));
                    BigDecimal b =
                            new BigDecimal((double) p / max * 100.0);
                    final double progress = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // The forecast is refreshed before the text. The square bar takes the value
                    // truncated to an int, so 24.7 shows as 24.
                    refreshNeedTime(progress);
                    progressTv.setText(progress + "%");
                    cover.setProgress((int) progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * In a chain, the host applies effects for segment cur only. Both paths route the
             * ready value through a recorder so that lastValue is set before the handler
             * continues.
             */
            @Override
            public void prepare(VirtualVideo vv, ExportHandler.ExportReadyCallback cb) {
                if (renderMode > 1) {
                    exportCallback.applyVideoEffectAt(vv, cur,
                            value -> reportReady(cb, value));
                } else {
                    exportCallback.applyVideoEffect(vv, value -> reportReadyNow(cb, value));
                }
            }

            /**
             * The watermark decision is passed separately to exportInternal through
             * shouldShowWatermark.
             */
            @Override
            public boolean isAutoWatermark() {
                return false;
            }

            /**
             * When the reported file does not exist, it returns before videoPath is set or
             * finishCallback runs, so the dialog keeps its in-progress state.
             */
            @Override
            public void onSuccess(String path) {
                if (!FileUtils2.pathExists(path)) {
                    return;
                }
                exportCallback.setExportState(renderMode);
                videoPath = path;
                exportManager.onStop();
                final View rl_share = findViewById(R.id.rl_share);

                // Only the final segment of a chain, or a single export, swaps the progress view
                // for the share list and the close button.
                if (isLastItem()) {
                    buildShareApps();
                    // 分享列表弹出
                    cover.setProgress(0.0);
                    progressTv.setVisibility(GONE);
                    findViewById(R.id.tvCount).setVisibility(GONE);
                    findViewById(R.id.ivMask).setVisibility(GONE);
                    findViewById(R.id.iv_close).setVisibility(VISIBLE);

                    needTimeText.setVisibility(GONE);

                    final View view = findViewById(R.id.fl_course);
                    // When the fl_course view is visible, the zero-duration move first places the
                    // share panel one screen width to the right. The panel then slides in over 300
                    // ms while the course view slides out to the left and is hidden once the slide
                    // ends.
                    if (view.getVisibility() == VISIBLE) {
                        AnimatorUtils.translateXSimple(rl_share,
                                0,
                                DisplayUtil.getScreenWidth());
                        rl_share.setVisibility(VISIBLE);
                        AnimatorUtils.translateXSimple(rl_share,
                                300,
                                0);
                        view.postDelayed(() -> view.setVisibility(GONE), 300);
                        AnimatorUtils.translateXSimple(view,
                                300,
                                -DisplayUtil.getScreenWidth());
                    } else {
                        rl_share.setVisibility(VISIBLE);
                        ViewAnimations.slideUp(rl_share, 300);
                    }
                    findViewById(R.id.rl_ad).setVisibility(GONE);
                }
                {
                    // Runs on every successful pass, intermediate segments included.
                    DraftStore.getInstance().reportAsync();
                }

                UiLogger.logLink("Export path:" + path);
                String coverPath;
                // For a type 104 export, the saved gallery image replaces the exported file as
                // videoPath, and the original is deleted only when the two paths differ. When
                // lastValue is above 20000 only the play icon is shown; otherwise the saved image
                // is loaded into the cover. Tapping then opens the file instead of playing it.
                if (exportType == 104) {
                    final TextView textView = exportingText;
                    AgentEvent.report("gif_export_success");
                    textView.setText(R.string.index_txt_tipsgif);
                    coverPath = MediaFileUtils.saveImageToGallery(activity, path);
                    if (!TextUtils.isEmpty(coverPath)) {
                        videoPath = coverPath;
                        if (!coverPath.equals(path)) {
                            FileUtils2.deletePath(path);
                        }
                    }
                    if (lastValue > 20000) {
                        findViewById(R.id.iv_play).setVisibility(VISIBLE);
                    } else {
                        findViewById(R.id.ivMask).setVisibility(GONE);
                        ImageShow.getInstance().loadUrl(activity, videoPath,
                                videoPlayer.getIvCover());
                    }
                    cover.setOnClickListener((view) -> openShare(view));
                } else {
                    if (isLastItem()) {
                        videoPlayer.setBtnPlayShow(true);
                        final TextView textView = exportingText;
                        textView.setText(
                                FileUtil.sdkFlag ? R.string.index_txt_tips54 :
                                        R.string.index_txt_tips20);
                    }
                    // Save the file to the album
                    coverPath = MediaFileUtils.saveVideoToGallery(activity, path,
                            workInfo.getCoverPath());
                    ImageLoader2.loadMediaInfo(activity, path,
                            (mediaPath, width, height,
                                             duration) -> onVideoSaved(coverPath,
                                    path, mediaPath,
                                    width, height, duration));
                    if (isLastItem()) {
                        cover.setOnClickListener((view) -> onCoverPlayClick(view));
                    }
                }

                PosterBehaviorEvent.onEventWorkAdd();
                // Measured from startTime, so in a chain it covers every segment since the first
                // began, but it is reported only for the first segment or a single export.
                long elapsed = System.currentTimeMillis() - startTime;
                // 只统计一个视频或者多个视频的第一个视频
                if (cur == 1 || renderMode == 1) {
                    exportCallback.onExportProgress(elapsed, sizeType);
                }
                // Removal happens before the next segment starts, because finishCallback runs
                // last.
                exportManager.removeItem(cur);
                updateAddEffectButton();
                // When the host's check without jumping returns true, it opens the system share
                // chooser for the output and then repeats the check with true.
                if (exportCallback.checkNeedEdit(false)) {
                    ShareUtils.shareFileChooser(activity, null, videoPath);
                    exportCallback.checkNeedEdit(true);
                }
                UiLogger.logLink("Export: end,video duration:"
                        + exportManager.getTime(1));
                // Runs last so that the next segment begins only after this segment's bookkeeping
                // is done.
                if (finishCallback != null) {
                    finishCallback.run();
                }
            }

            /**
             * When the gallery returned a different non-empty path, videoPath and the work record
             * switch to it and the exported file is deleted. Otherwise videoPath keeps the
             * exported path. The player is set up only for the last segment, after videoPath holds
             * its final value.
             */
            private void onVideoSaved(String savedPath, String exportPath, String mediaPath,
                                     int width,
                                     int height, int duration) {
                if (!TextUtils.isEmpty(savedPath) && !savedPath.equals(
                        exportPath)) {
                    videoPath = savedPath;
                    workInfo.setVideoPath(savedPath);
                    FileUtils2.deletePath(exportPath);
                }
                savedPaths.add(videoPath);
                if (isLastItem()) {
                    setupVideoPlayer();
                }
                CoreService.getInstance().getWorksModule().updateSizeAndTime(
                        workInfo,
                        width, height, duration, System.currentTimeMillis());
            }

            /**
             * True for a single export, renderMode 1 or less, and for the final segment of a
             * chain.
             */
            public boolean isLastItem() {
                return renderMode  <= 1 ||
                        renderMode == cur;
            }

            private void onCoverPlayClick(View v) {
                if (videoPlayer.getGSYVideoManager().isPlaying()) {
                    togglePlay();
                } else {
                    videoPlayer.setBtnPlayShow(false);
                    progressSeekBar.setVisibility(VISIBLE);
                    bottomProgressBar.setVisibility(VISIBLE);
                    videoPlayer.findViewById(R.id.start).performClick();
                    exportingText.setVisibility(GONE);
                    AgentEvent.report("generate_play");
                }
            }

            /**
             * Cover tap handler for type 104 output; opens the saved file rather than playing it
             * in the dialog.
             */
            private void openShare(View v) {
                AgentEvent.report("generate_play");
                ShareUtils.openMediaFile(activity, videoPath);
            }

            /**
             * In a chain, segment progress is first converted to progress over the whole chain.
             * With scenes of 10, 20 and 30 s (60 s in total) and segment 2 at 50%, the exported
             * time is 10 + 10 = 20 s, or 33.3%. Estimates are skipped below 1% of the total
             * duration. When the elapsed whole seconds are 0, the speed is infinite, the
             * BigDecimal constructor throws, and the catch in onExporting skips the rest of that
             * update, progress text included.
             */
            private void refreshNeedTime(double progress) {
                if (progress == 0) {
                    return;
                }
                if (renderMode > 1 && !exportManager.isFinished()) {
                    List<Scene> scenes = exportManager.getSceneList();
                    float doneDuration = 0;
                    for (int i = 0; i < cur - 1; i++) {
                        doneDuration += scenes.get(i).getDuration();
                    }
                    float exportedDuration = (float) (doneDuration
                            + scenes.get(cur - 1).getDuration() * progress / 100.0);
                    progress = 100.0f * exportedDuration
                            / EditorUtils.longMillisToSeconds(
                            exportManager.getTime(-1));
                    if (exportedDuration / EditorUtils.longMillisToSeconds(
                            exportManager.getTime(-1)) < 0.01) {
                        return;
                    }
                }
                // A single export recomputes only after more than 2 percentage points of progress;
                // a running chain recomputes on any increase.
                if (progress - lastProgress > 2 ||
                        (renderMode > 1
                                && progress - lastProgress > 0
                                && !exportManager.isFinished())) {
                    // Elapsed time is in whole seconds, because each millisecond value is divided
                    // by 1000 separately. Speed is rounded to two decimals. For 25% after 10 s the
                    // speed is 2.5, so the estimate is (100 - 25) / 2.5 = 30 s.
                    double speed = progress / (System.currentTimeMillis() / 1000 -
                            startTime / 1000);
                    BigDecimal b = new BigDecimal(speed);
                    final double v = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    int playTime =
                            (int) ((100 - progress) / v);
                    if (SafeParser.toFloat(playTime) < 0) {
                        return;
                    }
                    // An estimate is shown only when it is lower than this callback's previous
                    // one, or when no forecast has been shown since timing reset, so within one
                    // pass the shown number does not rise.
                    if (playTime < lastEstimate || !forecastShown) {
                        forecastShown = true;
                        UiLogger.logLink("refreshNeedTime:" + playTime);
                        // Under 60 s the seconds are shown. From 60 to 3599 s it shows minutes and
                        // remaining seconds, so 125 s shows 2 and 5. From 3600 s up it shows whole
                        // hours, so 7300 s shows 2.
                        if (playTime < 60) {
                            needTimeText.setText(activity.getString(R.string.index_txt_forecast1, String.valueOf(playTime)));
                        } else if (playTime >= 60 && playTime < 3600) {
                            int minutes = Math.max(playTime / 60, 1);
                            needTimeText.setText(activity.getString(R.string.index_txt_forecast2,
                                    String.valueOf(SafeParser.toInt(minutes)), String.valueOf(SafeParser.toInt(playTime % 60))));
                        } else {
                            int hours = Math.max(playTime / 60 / 60, 1);
                            needTimeText.setText(activity.getString(R.string.index_txt_forecast3, String.valueOf(SafeParser.toInt(hours))));
                        }
                        lastEstimate = playTime;
                    }
                    // Updated only when the gate above passed, so small steps add up until one of
                    // the thresholds is crossed.
                    lastProgress = progress;
                }
            }
        }

        ExportHandler.ExportResultCallback callback = new ExportResultCallback();
        // A new handler per pass binds this pass's callback, with its own cur and renderMode, to
        // the encoder.
        exporter = new ExportHandler(exportActivity, callback);
        // Derived from segment time and rate, then rounded to one decimal through a formatted
        // string. A time of 60000 at rate 4 gives 60000 * 4 / 1000 / 8 = 30.0.
        float requireSpace = exportManager.getTime(cur)
                * rate / 1000 / 8;
        DecimalFormat dft = new DecimalFormat("0.0");
        String text = dft.format(requireSpace);
        float roundedSpace = SafeParser.toFloat(text);
        exporter.setRequiredSpace(roundedSpace);
        ExportConfig e = new ExportConfig();
        e.setSizeByRatio(sizeType, aspectRatio);
        // The rate is scaled by one million for setBitrate, so rate 4 becomes 4000000.
        final int onward = (int) (rate * 1000 * 1000);
        e.setBitrate(onward);
        e.setFrameRate(fps);
        e.trySetEncoderType(0);
        // Hardware encoding is turned on only for type 104. The branch below follows that flag:
        // otherwise a new video path under the camera directory is created and stored in workInfo,
        // and for type 104 an image path is derived from the save directory chosen above.
        e.setHardwareEncoding(exportType == 104);
        String savePath;
        if (!e.isHardwareEncoding()) {
            savePath = FileUtil.getCameraSavePath(activity);
            workInfo.setVideoPath(PathUtils.createVideoPath(savePath));
            savePath = workInfo.getVideoPath();
        } else {
            savePath = PathUtils.createGifPath(path);
        }
        exporter.exportInternal(exportManager.shouldShowWatermark(),
                savePath, e, config);
        return exporter;
    }

    /**
     * Only a manager count of 2 shows the add-effect button and its spacer. Tapping it logs an
     * event and hands the current videoPath to the manager's setTitle. Every other count hides
     * both views.
     */
    public final void updateAddEffectButton() {
        if (exportManager.getCount() == 2) {
            addEffectView = findViewById(R.id.llAddEffect);
            addEffectView.setVisibility(VISIBLE);
            findViewById(R.id.spLayout).setVisibility(VISIBLE);
            addEffectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgentEvent.report("auto_exportsuccess_addmore");
                    exportManager.setTitle(videoPath);
                }
            });
        } else {
            findViewById(R.id.llAddEffect).setVisibility(GONE);
            findViewById(R.id.spLayout).setVisibility(GONE);
        }

    }

    /**
     * 分享结果界面上预览图的布局
     */
    public final ViewGroup.MarginLayoutParams layoutPreview( int i) {
        // Fits segment i's size into a box 48 dp narrower than the screen and 95 dp shorter than
        // 75% of the screen height, keeping the aspect ratio with integer division. With a
        // 1080x2400 px screen at 3 px per dp, the box is 936x1515. A 1920x1080 segment becomes
        // 936x526, and a 1080x1920 segment becomes 852x1515. The wrapper views get 15 dp of extra
        // height.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) coverContainer.getLayoutParams();
        int marg = DisplayUtil.dpToPx(24);
        int customWidth = DisplayUtil.getScreenWidth() - marg * 2;
        int tegmentWidth = (int) (((double) DisplayUtil.getScreenHeight()) * 0.75);
        int size = tegmentWidth - DisplayUtil.dpToPx(95);
        Size p =
                exportManager.getSize(i);
        if (p.getWidth() > p.getHeight()) {
            int w2 = p.getHeight() * customWidth / p.getWidth();
            if (w2 > size) {
                customWidth = size * p.getWidth() / p.getHeight();
            } else {
                size=w2;
            }
        } else {
            int w2 = p.getWidth() * size / p.getHeight();
            if (w2 > customWidth) {
                size = customWidth * p.getHeight() / p.getWidth();
            } else {
                customWidth= w2;
            }
        }
        //多片段特殊处理
        if ( i > 1) {
            View view = findViewById(R.id.view_top_content);
            ViewAnimations.animateSize(view, true, 300, null, view.getHeight(), size + DisplayUtil.dpToPx(15));
            ViewAnimations.animateSize(view, false, 300, null, view.getWidth(), customWidth);
            ViewAnimations.animateSize(coverContainer, true, 300, null, coverContainer.getHeight(), size);
            ViewAnimations.animateSize(coverContainer, false, 300, null, coverContainer.getWidth(), customWidth);
            ViewAnimations.animateSize(findViewById(R.id.rlControl), true, 300, null, findViewById(R.id.rlControl).getHeight(), size + DisplayUtil.dpToPx(15));
            ViewAnimations.animateSize(findViewById(R.id.rlControl), false, 300, null, findViewById(R.id.rlControl).getWidth(), customWidth);
        } else {
            marginLayoutParams.width = customWidth;
            marginLayoutParams.height = size;
            findViewById(R.id.rlControl).getLayoutParams().width = customWidth;
            findViewById(R.id.rlControl).getLayoutParams().height = size + DisplayUtil.dpToPx(15);
            findViewById(R.id.view_top_content).getLayoutParams().width = customWidth;
            findViewById(R.id.view_top_content).getLayoutParams().height = size + DisplayUtil.dpToPx(15);
        }
        return marginLayoutParams;
    }

    /**
     * Must run before buildShareApps, which sets its adapter on shareRecyclerView; onCreate calls
     * it.
     */
    public final void initShareList() {
        shareRecyclerView = findViewById(R.id.shareRecyclerView);
        shareRecyclerView.setLayoutManager(
                new LinearLayoutManager(activity,
                        RecyclerView.HORIZONTAL, false));
    }

    /**
     * Rebuilds the list on every call, in a fixed order, with an entry only for each installed
     * package. Type 104 output skips several video-only entries, and the entries guarded by the
     * isExportAvailable check appear only when the host allows it. A final "more" entry with a
     * null package is always added, so a tap on it falls through to the generic chooser.
     */
    public final void buildShareApps() {
        shareApps = new ArrayList<>();
        /*
        纯GIF时，隐藏TikTok的分享按钮
        */
        if ( exportType != 104 && ShareUtils.isTikTokInstalled(activity)) {
            LocalAppInfo tikTok = new LocalAppInfo("com.zhiliaoapp.musically", R.drawable.ve_share_tiktok,
                    0, 0, getContext().getString(R.string.share_txt_share5),
                    "share_tiktok");
            shareApps.add(tikTok);
        }
        if ( exportType != 104 && ShareUtils.isPackageInstalled(getContext(), "in.mohalla.video")) {
            LocalAppInfo tikTok = new LocalAppInfo("in.mohalla.video", R.drawable.ve_share_moj,
                    0, 0, getContext().getString(R.string.share_txt_share14),
                    "share_moj");
            shareApps.add(tikTok);
        }
        if ( exportType != 104 && ShareUtils.isPackageInstalled(getContext(), "com.eterno.shortvideos")) {
            LocalAppInfo tikTok = new LocalAppInfo("com.eterno.shortvideos", R.drawable.ve_share_jo,
                    0, 0, getContext().getString(R.string.share_txt_share15),
                    "share_josh");
            shareApps.add(tikTok);
        }

        if ( exportType != 104 && ShareUtils.isPackageInstalled(activity,
                "com.instagram.android")) {
            LocalAppInfo ins = new LocalAppInfo("com.instagram.android", R.drawable.ve_share_instagram_1,
                    0, 0, getContext().getString(R.string.share_txt_share3),
                    "share_instagram");
            shareApps.add(ins);
        }

        if (ShareUtils.isPackageInstalled(activity, "com.facebook.katana")) {
            LocalAppInfo fb = new LocalAppInfo("com.facebook.katana", R.drawable.ve_share_fb_1,
                    0, 0, getContext().getString(R.string.share_txt_share4),
                    "share_facebook");
            shareApps.add(fb);
        }

        if (exportCallback.isExportAvailable() && ShareUtils.isPackageInstalled(activity, "com.google.android.youtube") && exportType != 104) {
            LocalAppInfo fb = new LocalAppInfo("com.google.android.youtube", R.drawable.ve_share_youtub,
                    0, 0, "YouTube",
                    "share_youtube");
            shareApps.add(fb);
        }

        if (ShareUtils.isPackageInstalled(activity, "com.whatsapp")) {
            LocalAppInfo whatsApp = new LocalAppInfo("com.whatsapp", R.drawable.ve_share_wap,
                    0, 0, getContext().getString(R.string.share_txt_share1),
                    "share_whatsapp");
            shareApps.add(whatsApp);
        }
        if (exportCallback.isExportAvailable() && ShareUtils.isPackageInstalled(activity, "com.snapchat.android")) {
            LocalAppInfo snap = new LocalAppInfo("com.snapchat.android", R.drawable.ve_share_snap,
                    0, 0, activity.getString(R.string.share_txt_share2),
                    "share_snapchat");
            shareApps.add(snap);
        }

        if (exportCallback.isExportAvailable() && ShareUtils.isPackageInstalled(activity, "org.telegram.messenger")) {
            LocalAppInfo telegram = new LocalAppInfo("org.telegram.messenger", R.drawable.ve_share_telegram,
                    0, 0, activity.getString(R.string.share_txt_share7),
                    "share_telegram");
            shareApps.add(telegram);
        }

        if (exportCallback.isExportAvailable() && ShareUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            LocalAppInfo telegram = new LocalAppInfo("com.tencent.mobileqq", R.drawable.ve_share_qq,
                    0, 0, activity.getString(R.string.share_txt_share9),
                    "share_qq");
            shareApps.add(telegram);
        }

        if (exportCallback.isExportAvailable() && ShareUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            LocalAppInfo telegram = new LocalAppInfo("com.tencent.mm", R.drawable.ic_wechat,
                    0, R.drawable.ic_wechat_bg, activity.getString(R.string.share_txt_share10),
                    "share_wechat");
            shareApps.add(telegram);
        }

        if (exportCallback.isExportAvailable() && ShareUtils.isPackageInstalled(activity, "com.google.android.gm")) {
            LocalAppInfo telegram = new LocalAppInfo("com.google.android.gm", R.drawable.ve_share_gmail,
                    0, 0, activity.getString(R.string.share_txt_share12),
                    "share_gmail");
            shareApps.add(telegram);
        }

        if (exportCallback.isExportAvailable() && ShareUtils.isPackageInstalled(activity, "com.microsoft.office.outlook")) {
            LocalAppInfo telegram = new LocalAppInfo("com.microsoft.office.outlook", R.drawable.ve_share_mo,
                    0, 0, activity.getString(R.string.share_txt_share13),
                    "share_outlook");
            shareApps.add(telegram);
        }

        LocalAppInfo exit = new LocalAppInfo(null, R.drawable.svg_more_right_2_28dp,
                R.color.white, R.color.color_share_more_bg,
                activity.getString(R.string.home_txt_more), null);
        shareApps.add(exit);
        // The adapter is created once; the zero left spacing is applied only when the count is 2
        // at creation time.
        if (shareAdapter == null) {
            shareAdapter = new ThirdShareAppAdapter();
            if (exportManager.getCount() == 2) {
                shareAdapter.setLeftSpaceWidth(0);
            }
        }
        shareRecyclerView.setAdapter(shareAdapter);
        shareAdapter.setApps(shareApps);
        shareAdapter.setListener(new ItemListener() {
            @Override
            public void onItemAdded(Object item) {
            }

            @Override
            public void onItemChanged(int pos,   Object flag) {
                final LocalAppInfo appInfo = shareApps.get(pos);
                if (!TextUtils.isEmpty(appInfo.eventReport)) {
                    AgentEvent.reportAndFB(
                            appInfo.eventReport);
                }
                // The entry from the isTikTokInstalled check gets its own share call, with a
                // pending-report flag set only for non-104 output.
                if ("com.zhiliaoapp.musically".equals(appInfo.pkgName)) {
                    boolean needReport = exportType != 104;
                    if (needReport) {
                        TikTokEntryActivity.pendingShareReport = true;
                    }
                    ShareUtils.shareToTikTok(activity, videoPath,
                            null, needReport);
                } else if ("com.facebook.katana".equals(appInfo.pkgName)) {
                    // The com.facebook.katana entry shares through the Facebook SDK. On success it
                    // shows a toast, logs an event and, for non-104 output, preloads an ad. On
                    // error it falls back to the system chooser for that package.
                    final boolean mNeedRecommend = exportType != 104;
                    facebookCallbackManager = ShareUtils.shareToFacebook(activity, videoPath, "#MagicVideoMaker ",
                            mNeedRecommend, new FacebookCallback() {
                                @Override
                                public void onSuccess( Object o) {
                                    ToastUtil.showResId(R.string.index_txt_success);
                                    if (mNeedRecommend) {
                                        AdManager.preloadAd(getContext());
                                    }
                                    AgentEvent.reportAndFB(
                                            "share_facebook_success");
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError( FacebookException ex) {
                                    ShareUtils.shareFileChooser(activity, appInfo.pkgName, videoPath);
                                }
                            });
                } else {
                    ShareUtils.shareFileChooser(activity,
                            appInfo.pkgName,
                            videoPath);
                }
                // Runs after every share attempt, whichever branch was taken.
                if (exportManager != null) {
                    exportManager.start();
                }
            }

            @Override
            public void onItemSelected(int trackSelectIndex) {
            }

            @Override
            public boolean isItemValid(int currentIndex) {
                return false;
            }
        });
    }

    /**
     * Runs on the first show, so exportManager must already be set. It sizes the preview for
     * segment 1 and shows that segment's image, hiding the cover views when there is none.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_export_dialog);
        videoPlayer = (WorkVideoPlayer) findViewById(R.id.viewPlayer);
        progressSeekBar = (SeekBar) findViewById(R.id.view_progress);
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottomProgressbar);
        videoPlayer.setBtnPlayShow(false);
        coverContainer = (FrameLayout) findViewById(R.id.fl_cover);
        initViews();
        findViewById(R.id.iv_close).setVisibility(exportManager.isEnabled() ? VISIBLE : GONE);
        exportingText = (TextView) findViewById(R.id.tv_exporting);
        needTimeText = (TextView) findViewById(R.id.tv_needTime);
        setOnKeyListener((dialog, keyCodes, event) -> false);
        findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClicked(v));
        SquareProgressBar cover = (SquareProgressBar) findViewById(R.id.sdv_cover);
        layoutPreview(1);
        String path = exportManager.getName(1);
        if (!TextUtils.isEmpty(path)) {
            ImageShow.getInstance().loadBitmapIntoView(activity, path, ImageShow.ImageScaleType.SCALETYPE_FITCENTER, videoPlayer.getIvCover());
        } else {
            cover.setVisibility(GONE);
            videoPlayer.getIvCover().setVisibility(GONE);
        }
        initShareList();
        //处理点击back按钮的情况
        setOnKeyListener((dialog, keyCode, event) -> onBackKey(dialog, keyCode, event));
    }

    /**
     * Stops any current playback, then binds videoPath to the player with looping and touch
     * gestures off. Progress goes to onVideoProgress, and the callbacks swap between the cover and
     * the playback state.
     */
    public final void setupVideoPlayer() {
        videoPlayer.getGSYVideoManager().stop();
        new GSYVideoOptionBuilder().setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setNeedShowWifiTip(false)
                .setUrl(videoPath)
                .setCacheWithPlay(true)
                .setLooping(false)
                .setOnTouchIntercept(false)
                .setGSYVideoProgressListener((progress, secProgress, currentPosition, duration) -> onVideoProgress(progress, secProgress, currentPosition, duration))
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onClickStartIcon(String url,   Object... objects) {
                        super.onClickStartIcon(url, objects);
                        videoPlayer.getIvCover().setVisibility(GONE);
                    }

                    @Override
                    public void onClickStop(String url,   Object... objects) {
                        super.onClickStop(url, objects);
                        showCoverState();
                    }

                    @Override
                    public void onAutoComplete(String url,   Object... objects) {
                        super.onAutoComplete(url, objects);
                        videoPlayer.getIvCover().setVisibility(VISIBLE);
                        showCoverState();
                        progressSeekBar.setProgress(0);
                        bottomProgressBar.setProgress(0);
                    }

                    @Override
                    public void onPrepared(String url,   Object... objects) {
                        super.onPrepared(url, objects);
                        ((TextView)findViewById(R.id.tv_touch_duration))
                                .setText(TimeFormatter.formatDuration(videoPlayer.getDuration(), false, true));
                    }
                })
                .build(videoPlayer);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged( SeekBar seekBar,   int progress,   boolean fromUser) {
                if (fromUser) {
                    if (videoPlayer.getGSYVideoManager() == null) {
                        return;
                    }
                    try {
                        // The seek bar runs from 0 to 100, so the target is a percentage of the
                        // duration: 40 of 90000 ms seeks to 36000 ms.
                        int time = seekBar.getProgress() * videoPlayer.getDuration() / 100;
                        videoPlayer.getGSYVideoManager().seekTo(time);
                        bottomProgressBar.setProgress(seekBar.getProgress());
                        ((TextView) findViewById(R.id.tv_touch_progress))
                        .setText(TimeFormatter.formatDuration(
                                videoPlayer.getGSYVideoManager().getCurrentPosition(),
                                false, true) + "/");
                    } catch (Exception e) {
                        Debuger.printfWarning(e.toString());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar) {
                // Playback pauses while dragging. The time overlay fades in and the thin bar grows
                // to 4 dp; onStopTrackingTouch reverses each step, hiding the overlay only after
                // its fade-out ends.
                videoPlayer.getGSYVideoManager().pause();
                final View view = findViewById(R.id.fl_touch_progress);
                AnimatorUtils.fadeIn(view, 300, null, 0, 1);
                view.setVisibility(View.VISIBLE);
                bottomProgressBar.getLayoutParams().height = DisplayUtil.dpToPx(4);
                bottomProgressBar.requestLayout();
            }

            @Override
            public void onStopTrackingTouch( SeekBar seekBar) {
                final View touchView = findViewById(R.id.fl_touch_progress);
                AnimatorUtils.fadeIn(touchView, 300, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd( Animator animation) {
                        super.onAnimationEnd(animation);
                        touchView.setVisibility(GONE);
                    }
                }, 1, 0);
                videoPlayer.getGSYVideoManager().start();
                bottomProgressBar.getLayoutParams().height = DisplayUtil.dpToPx(2);
                bottomProgressBar.requestLayout();
            }
        });
        progressSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view,   MotionEvent motionEvent) {
                // KeyEvent.ACTION_DOWN and ACTION_UP have the same values as MotionEvent's (0 and
                // 1), so these comparisons work on touch events. Returning false leaves the seek
                // bar free to handle the touch too.
                if (motionEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    videoPlayer.getGSYVideoManager().pause();
                } else if (motionEvent.getAction() == KeyEvent.ACTION_UP) {
                    videoPlayer.getGSYVideoManager().start();
                }
                return false;
            }
        });
    }

    public boolean hasVideoPath() {
        return videoPath != null;
    }

    /**
     * Window attributes are changed after super.show so that the window exists: it goes
     * full-screen, anchored to the bottom, with no decor padding.
     */
    @Override
    public void show() {
        super.show();
        Window outerContext = getWindow();
        WindowManager.LayoutParams layoutParams = outerContext.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        outerContext.setGravity(Gravity.BOTTOM);
        outerContext.getDecorView().setPadding(0, 0, 0, 0);
        outerContext.setAttributes(layoutParams);
    }

    /**
     * The host activity must forward its onActivityResult here, or the SDK share callback above
     * never fires.
     */
    public void onActivityResultForward(int requestCode, int resultCode, Intent data) {
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void initViews() {
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // Does nothing before an output exists or while not playing. Otherwise it pauses and
        // returns the controls to the play-button state.
        if (!hasVideoPath()) {
            return;
        }
        GSYVideoPlayer player = videoPlayer;
        if (player != null && player.getGSYVideoManager() != null
                && videoPlayer.getGSYVideoManager().isPlaying()) {
            videoPlayer.onVideoPause();
            videoPlayer.setBtnPlayShow(true);
            progressSeekBar.setVisibility(GONE);
            bottomProgressBar.setVisibility(GONE);
        }
    }

    /**
     * Shared reset to the idle look: play button on, both progress bars hidden, status text
     * visible.
     */
    public final void showCoverState() {
        videoPlayer.setBtnPlayShow(true);
        progressSeekBar.setVisibility(GONE);
        bottomProgressBar.setVisibility(GONE);
        exportingText.setVisibility(VISIBLE);
    }

    public void setExportManager( app.export.callback.ExportCallback manager) {
        this.exportManager  = manager;
    }

    public void setExportCallback( ExportCallback callback) {
        this.exportCallback = callback;
    }

    public void setExportType(int type) {
        this.exportType = type;
    }

    /**
     * Shows the result state for an already exported file without running an export. The UI
     * matches onSuccess for the last item, minus the panel animation. The cover uses segment 1's
     * image, and updateCover changes nothing while workInfo is null.
     */
    public void showResult(String path) {
        videoPath = path;
        String coverPath = exportManager.getName(1);
        updateCover(coverPath, false);
        buildShareApps();
        TextView progressTv = (TextView) findViewById(R.id.tv_progress);
        SquareProgressBar cover = (SquareProgressBar) findViewById(R.id.sdv_cover);
        cover.setProgress(0.0);
        progressTv.setVisibility(GONE);
        findViewById(R.id.ivMask).setVisibility(GONE);
        findViewById(R.id.iv_close).setVisibility(VISIBLE);
        needTimeText.setVisibility(GONE);
        // 分享列表弹出
        findViewById(R.id.rl_share).setVisibility(VISIBLE);
        videoPlayer.setBtnPlayShow(true);
        exportingText.setVisibility(VISIBLE);
        exportingText.setText(FileUtil.sdkFlag ? R.string.index_txt_tips54 : R.string.index_txt_tips20);
        cover.setOnClickListener((view) -> onCoverClicked(view));
        setupVideoPlayer();
    }

    /**
     * Skipped when there is no work record, the file is missing or the path is already the cover,
     * and while the dialog is hidden. Otherwise it copies the image next to itself with a "work_"
     * prefix (/x/a.jpg becomes /x/work_a.jpg) and deletes the previous cover file. The work is
     * saved only when isFromBgm is true. The view shows the source path, not the copy.
     */
    public void updateCover(String coverPath, boolean isFromBgm) {
        if (workInfo == null
                || !FileUtils2.pathExists(coverPath)
                || coverPath.equals(workInfo.getCoverPath())) {
            return;
        }
        if (isShowing()) {
            File file = new File(coverPath);
            String newPath = file.getParent() + File.separator + "work_" + file.getName();
            FileUtils2.copyPath(coverPath, newPath);
            if (FileUtils2.pathExists(workInfo.getCoverPath())) {
                FileUtils2.deletePath(workInfo.getCoverPath());
            }
            workInfo.setCoverPath(newPath);
            if (isFromBgm) {
                CoreService.getInstance().getWorksModule().saveWork(workInfo);
            }
            SquareProgressBar cover = (SquareProgressBar) findViewById(R.id.sdv_cover);
            if (!TextUtils.isEmpty(coverPath)) {
                cover.setVisibility(VISIBLE);
                videoPlayer.getIvCover().setVisibility(VISIBLE);
                ImageShow.getInstance().loadBitmapIntoView(activity, coverPath, ImageShow.ImageScaleType.SCALETYPE_FITCENTER,
                        videoPlayer.getIvCover());
            } else {
                cover.setVisibility(GONE);
                videoPlayer.getIvCover().setVisibility(GONE);
            }
        }
    }

    /**
     * Clicks the player's own start button to toggle playback, then restores the idle controls;
     * callers use it only while a video is playing.
     */
    public final void togglePlay() {
        videoPlayer.findViewById(R.id.start)
                .performClick();
        showCoverState();
    }

    /**
     * Moves 3 px per 20 ms tick, reversed for right-to-left layouts, and reposts itself until
     * stopped is true.
     */
    @Override
    public void run() {
        if (stopped == true) {// 如果停止水平自动滚动
            return;
        }
        if (marqueeRecyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            marqueeRecyclerView.scrollBy(-3, 0);
        } else {
            marqueeRecyclerView.scrollBy(3, 0);
        }
        marqueeRecyclerView.postDelayed(this, 20);// 延时20毫秒再次调用本方法
    }

    /**
     * Host hooks. Both effect methods must call the ready callback they receive; the value passed
     * is what onSuccess later compares with 20000. onExportProgress receives elapsed millis and
     * sizeType for the first segment or a single export only. onExportFinish is called from
     * onError. isExportAvailable gates several share entries, and a true isEditorInvalid makes
     * showExitTips return at once.
     */
    public interface ExportCallback {
        void applyVideoEffect(VirtualVideo vv, final ExportHandler.ExportReadyCallback cb);

        void onExportProgress(long elapsed, int type);

        void onExportFinish();

        boolean isExportAvailable();

        boolean isEditorInvalid();

        void clearEditor();

        /**
         * Receives renderMode on every successful pass, including intermediate segments of a
         * chain.
         */
        void setExportState(int renderMode);

        /**
         * Variant used in a chain; cur is the 1-based segment index being exported.
         */
        void applyVideoEffectAt(VirtualVideo vv, int cur,
                                final ExportHandler.ExportReadyCallback cb);

        /**
         * Called with false first, and, when that returns true, called again with true after the
         * share chooser has been opened.
         */
        boolean checkNeedEdit(boolean tryJumpIfEnabled);
    }

}
