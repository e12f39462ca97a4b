/*
 * Runs a video export for an Activity. A caller-supplied runner fills a fresh VirtualVideo, a
 * watermark is optionally attached, and the video is written to a save path while one shared
 * listener reports progress and the outcome. Every entry point funnels into exportInternal, which
 * creates the VirtualVideo and waits for the runner's prepare callback before startExport resolves
 * the configuration, adds the watermark and starts the export. Whether the runner also implements
 * ExportResultCallback decides who gets start, progress and result events: either the runner
 * itself, or a horizontal progress dialog followed by finishing the Activity with the result.
 * Fields such as tempVirtualVideo, savePath, ratio and exportConfiguration carry state between
 * these steps and the listener.
 */
package app.export;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.cylerix.R;
import com.cylerix.api.SdkEntryHandler;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.listener.ExportListener;
import com.cylerix.core.models.ExportConfig;
import com.cylerix.core.models.media.WatermarkObject;
import com.cylerix.view.HorizontalProgressDialog;

import java.io.File;
import java.util.Random;

import app.media.AppContext;
import app.media.DialogToastUtils;
import app.media.FileCheckUtils;
import app.media.ImageLoader2;
import app.media.PathUtils;
import app.media.StorageUtils;

/** Export pipeline: builds a VirtualVideo, adds the watermark and runs the export. */
public class ExportHandler {
    public String tag = "Export2Handler";
    public Activity activity;
    /**
     * Supplies the media through prepare. Its runtime type (ExportResultCallback,
     * CancelableExportCallback or plain ExportRunner) selects the UI and result path throughout
     * the listener.
     */
    public ExportRunner taskHandler;
    /**
     * Created for each export in exportInternal and cleared in onExportEnd; cancelExport acts on
     * it only while it is non-null.
     */
    public VirtualVideo tempVirtualVideo;
    /**
     * Deleted and reset to null when an export ends, if it is non-empty at that point.
     */
    public String tempFile = null;
    public boolean watermarkFlag = true;
    /**
     * Export width divided by height, set in exportInternal; above 1 the landscape watermark
     * layout is preferred.
     */
    public float ratio = 1;
    /**
     * Compared with free storage after a failed export to decide whether the failure is reported
     * as a storage error.
     */
    public float requiredSpace;
    public ExportConfiguration exportConfiguration;
    /**
     * Resolved output path of the current export; the file is deleted on any negative result.
     */
    public String savePath;
    /**
     * Set when the progress dialog is cancelled and reset at each export start.
     */
    public boolean isCancelled;
    /**
     * One listener serves every export and owns the progress and confirmation dialog fields
     * declared inside it.
     */
    public ExportListener exportListener = new ExportListener() {
        @Override
        public void onExportStart() {
            isCancelled = false;
            // Callback runners draw their own progress UI, so no dialog is built for them.
            if (taskHandler instanceof ExportResultCallback) {
                ((ExportResultCallback) taskHandler).onStart();
            } else {
                // The null check keeps a repeated onExportStart from stacking a second dialog.
                if (myProgressDialog == null && activity != null) {
                    myProgressDialog = DialogToastUtils.showHorizontalProgress(activity, getString(R.string.exporting), false, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog records the flag and cancels the export.
                            isCancelled = true;
                            ExportHandler.this.cancelExport();
                        }
                    });
                    myProgressDialog.setCanceledOnTouchOutside(false);
                    // The dialog's cancel button asks for confirmation first; choosing yes cancels
                    // the dialog, which fires the OnCancelListener above and so cancels the
                    // export.
                    myProgressDialog.setOnCancelClickListener(new HorizontalProgressDialog.onCancelClickListener() {
                        @Override
                        public void onCancel() {
                            dialog = DialogToastUtils.showAlertDialogSafe(activity, "", getString(R.string.cancel_export), getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (myProgressDialog != null) {
                                        myProgressDialog.cancel();
                                    }
                                }
                            });
                        }
                    });
                }
                // The screen stays on until onExportEnd clears this flag.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

        }

        // Confirmation dialog, kept so onExportEnd can dismiss it if it is still open.
        public Dialog dialog;
        public HorizontalProgressDialog myProgressDialog = null;

        @Override
        public void onExporting(int cur, int count) {
            // Progress reaches either the dialog or the callback, never both; cur 50 with count
            // 200 shows a quarter done.
            if (myProgressDialog != null) {
                myProgressDialog.setProgress(cur);
                myProgressDialog.setMax(count);
            } else if (taskHandler instanceof ExportResultCallback) {
                ((ExportResultCallback) taskHandler).onExporting(cur, count);
            }

        }

        @Override
        public void onExportEnd(int result, int type, String outPutPath) {
            // Pausing and dropping the reference makes a later cancelExport do nothing.
            if (tempVirtualVideo != null) {
                tempVirtualVideo.pausePlayback();
                tempVirtualVideo = null;
            }
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Dialogs are only dismissed while the Activity is not finishing.
            if (!activity.isFinishing()) {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                    myProgressDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                    dialog = null;
                }
            }
            if (!TextUtils.isEmpty(tempFile)) {
                try {
                    new File(tempFile).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tempFile = null;
            }
            // Non-negative results count as success: callback runners get the Activity result set
            // without the Activity finishing, while other runners finish it.
            if (result >= 0) {
                if (taskHandler instanceof ExportResultCallback) {
                    deliverResult(activity, savePath);
                    ((ExportResultCallback) taskHandler).onSuccess(savePath);
                } else {
                    finishExportWithResult(activity, savePath);
                }
            } else {
                // Any negative result removes the partial output file.
                new File(savePath).delete();
                // -8: export was cancelled
                if (result != -8) {
                    AgentEvent.report("export_faild");
                    String failTip = getString(R.string.index_txt_faild);
                    // -10: not enough free storage
                    if (result == -10 || !StorageUtils.hasFreeSpace(AppContext.getContext(), (int) requiredSpace + 10)) {
                        failTip = getString(R.string.index_txt_tips21);
                        result = -10;
                    } else {
                        AgentEvent.report("generate_faild");
                    }
                    DialogToastUtils.showToastAsync(activity, "", failTip, 0);
                    Log.e(tag, "onExportEnd:>> " + failTip + ",result:" + result);
                    if (taskHandler instanceof ExportResultCallback) {
                        ((ExportResultCallback) taskHandler).onError(result);
                    }
                } else {
                    // A cancel shows no toast and calls onCancel on runners implementing
                    // CancelableExportCallback, which every ExportResultCallback also extends.
                    if (taskHandler instanceof CancelableExportCallback) {
                        ((CancelableExportCallback) taskHandler).onCancel();
                    } else if (taskHandler instanceof ExportResultCallback) {
                        ((ExportResultCallback) taskHandler).onCancel();
                    }
                }
            }

        }
    };

    /**
     * Resolves against the Activity's resources, so activity must already be set.
     */
    public final String getString(@StringRes int res) {
        return activity.getString(res);
    }

    /**
     * Notifies the SDK entry handler, then stores the path under the "edit_result" extra and sets
     * RESULT_OK on the handler's own activity field rather than the parameter.
     */
    public final void deliverResult(Activity activity, String path) {
        SdkEntryHandler.getInstance().onExport(activity, path);
        Intent intent = new Intent();
        intent.putExtra("edit_result", path);
        this.activity.setResult(Activity.RESULT_OK, intent);
    }

    public void finishExportWithResult(Activity activity, String path) {
        deliverResult(activity, path);
        this.activity.finish();
    }

    /**
     * nextInt(4) yields 0 to 3, so each of the four corners has a one-in-four chance.
     */
    public final int randomWatermarkGravity() {
        Random random = new Random();
        int index = random.nextInt(4);
        switch (index) {
            case 0:
                return Gravity.LEFT | Gravity.TOP;
            case 1:
                return Gravity.RIGHT | Gravity.TOP;
            case 2:
                return Gravity.RIGHT | Gravity.BOTTOM;
            case 3:
                return Gravity.LEFT | Gravity.BOTTOM;
            default:
                return Gravity.LEFT | Gravity.TOP;
        }
    }

    /**
     * Returns equal x and y padding, or null without a runner. Without a result callback, or with
     * a zero video width, it is a fixed 30. Otherwise the room left is a third (landscape) or half
     * (portrait or square) of the video width minus the image width, and the padding is a random
     * value below max(room, 30), capped at 30; 1920x1080 with a 200-pixel image gives 640 - 200 =
     * 440, so min(30, random 0..439).
     */
    public final int[] randomWatermarkSize(String path) {
        if (taskHandler == null) return null;
        if (!(taskHandler instanceof ExportResultCallback)) return new int[]{30, 30};
        ExportResultCallback callback = (ExportResultCallback) taskHandler;
        if (callback.getVideoWidth() == 0) return new int[]{30, 30};
        // Only the bounds of the watermark image are read
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        int fileWidth = op.outWidth;
        float videoRatio = callback.getVideoWidth() / (float) callback.getVideoHeight();
        int w2 = videoRatio > 1 ? callback.getVideoWidth() / 3 : callback.getVideoWidth() / 2;
        w2 -= fileWidth;
        Random random = new Random();
        int padding = Math.min(30, random.nextInt(Math.max(w2, 30)));
        return new int[]{padding, padding};
    }

    /**
     * Does nothing when watermarking is off. A configured watermark path is used when it passes
     * the path check, otherwise a bundled asset is chosen, with GIF variants possible for
     * auto-watermark runners. Configured gravity and offsets apply only in gravity mode without
     * auto-watermark; every other case gets a random corner and padding.
     */
    public final void addWatermark(VirtualVideo sdk, ExportConfig config) {
        if (watermarkFlag) {
            String path = exportConfiguration.watermarkPath;
            if (!FileCheckUtils.isValidPath(path)) {
                if (shouldAutoWatermark()) {
                    path = pickVideoWatermark(config);
                } else {
                    path = pickImageWatermark(config);
                }
            }
            WatermarkObject watermarkObject = new WatermarkObject(path);
            if (exportConfiguration.isGravityMode && !shouldAutoWatermark()) {
                watermarkObject.setGravity(exportConfiguration.mWatermarkGravity);
                watermarkObject.setAdj(exportConfiguration.xAdj, exportConfiguration.yAdj);
                if (exportConfiguration.watermarkShowRectF != null) {
                    watermarkObject.setShowRectF(exportConfiguration.watermarkShowRectF);
                }
            } else {
                watermarkObject.setGravity(randomWatermarkGravity());
                int[] pandding = randomWatermarkSize(path);
                watermarkObject.setAdj(pandding[0], pandding[1]);
                if (taskHandler instanceof ExportResultCallback) {
                    // Watermark width is a fifth of the video width; 1920 gives 384.
                    watermarkObject.setWidthSize((int) (((ExportResultCallback) taskHandler).getVideoWidth() * 0.2F));
                }

                if (exportConfiguration.watermarkShowRectF != null) {
                    watermarkObject.setShowRectF(exportConfiguration.watermarkShowRectF);
                }
                // These calls come after the watermarkShowRectF one, so when a layout rect exists
                // it is the last value set. Landscape exports prefer the landscape rect and fall
                // back to the portrait rect; all others do the reverse.
                if (ratio > 1) {
                    if (exportConfiguration.watermarkLandLayoutRectF != null) {
                        watermarkObject.setShowRectF(exportConfiguration.watermarkLandLayoutRectF);
                    } else if (exportConfiguration.watermarkPortLayoutRectF != null) {
                        watermarkObject.setShowRectF(exportConfiguration.watermarkPortLayoutRectF);
                    }
                } else {
                    if (exportConfiguration.watermarkPortLayoutRectF != null) {
                        watermarkObject.setShowRectF(exportConfiguration.watermarkPortLayoutRectF);
                    } else if (exportConfiguration.watermarkLandLayoutRectF != null) {
                        watermarkObject.setShowRectF(exportConfiguration.watermarkLandLayoutRectF);
                    }
                }
            }
            sdk.addWatermark(watermarkObject, false);
        }
    }

    public final boolean shouldAutoWatermark() {
        return (taskHandler instanceof ExportResultCallback && ((ExportResultCallback) taskHandler).isAutoWatermark());
    }

    /**
     * The size suffix follows bitrate: above 8.5e6 it is "_1080", above 3e6 "_720", otherwise
     * "_480". Below 8.5e6 one of two PNG variants is picked at random; from 8.5e6 up the 720 GIF
     * is a third option. Each asset is copied into the cache only when the cache path fails the
     * check, so later exports reuse the copy. A bitrate of 5e6 gives "_720" and index 0 or 1.
     */
    public final String pickVideoWatermark(ExportConfig config) {
        String path;
        // Watermark size suffix chosen by bitrate
        String clip = (config != null && config.getBitrate() > 8.5E06F) ? "_1080" : ((config != null && config.getBitrate() > 3E06F) ? "_720" : "_480");
        int index = config.getBitrate() < 8.5E06F ? new Random().nextInt(2) : new Random().nextInt(3);
        if (index == 0) {
            path = PathUtils.getCacheFilePath("logo_watermark_new" + clip, ".png");
            if (!FileCheckUtils.isValidPath(path)) {
                ImageLoader2.copyAssetToFile(activity.getAssets(), "logo_watermark" + clip + ".png", path);
            }
        } else if (index == 1) {
            path = PathUtils.getCacheFilePath("logo_watermark1_new" + clip, ".png");
            if (!FileCheckUtils.isValidPath(path)) {
                ImageLoader2.copyAssetToFile(activity.getAssets(), "logo_watermark1" + clip + ".png", path);
            }
        } else {
            path = PathUtils.getCacheFilePath("logo_watermark_gif_new_720", ".gif");
            if (!FileCheckUtils.isValidPath(path)) {
                ImageLoader2.copyAssetToFile(activity.getAssets(), "logo_watermark_gif_720.gif", path);
            }
        }
        return path;
    }

    /**
     * Uses the same bitrate suffix rule as pickVideoWatermark but always the first PNG variant; a
     * null config yields "_480".
     */
    public final String pickImageWatermark(ExportConfig config) {
        String path;
        String clip = (config != null && (config.getBitrate() > 8.5E06F)) ? "_1080" : ((config != null && (config.getBitrate() > 3E06F)) ? "_720" : "_480");
        path = PathUtils.getCacheFilePath("logo_watermark_new" + clip, ".png");
        if (!FileCheckUtils.isValidPath(path)) {
            ImageLoader2.copyAssetToFile(activity.getAssets(), "logo_watermark" + clip + ".png", path);
        }
        return path;
    }

    public void setRequiredSpace(float requiredSpace) {
        this.requiredSpace = requiredSpace;
    }

    public ExportHandler(@NonNull Activity activity, @NonNull ExportRunner task) {
        this.activity = activity;
        this.taskHandler = task;
    }

    /**
     * Derives ratio from the config (1280x720 gives about 1.78), creates a new VirtualVideo and
     * hands it to the runner. The export begins only when the runner calls onReady.
     */
    public void exportInternal(boolean watermark, String savePath, ExportConfig exportConfig, ExportConfiguration config) {
        watermarkFlag = watermark;
        ratio = exportConfig.getWidth() * 1.0f / exportConfig.getHeight();
        tempVirtualVideo = new VirtualVideo();
        taskHandler.prepare(tempVirtualVideo, new ExportReadyCallback() {
            @Override
            public void onReady(int result) {
                startExport(config, exportConfig, savePath, result);
            }
        });
    }

    /**
     * A null configuration falls back to builder defaults, and this must happen before
     * addWatermark, which reads exportConfiguration. An empty save path is resolved from the
     * configuration's save directory, and the final path is stored for onExportEnd.
     */
    private void startExport(ExportConfiguration config, ExportConfig exportConfig, String savePath, int result) {
        if (config == null) {
            exportConfiguration = new ExportConfiguration.Builder().get();
        } else {
            exportConfiguration = config;
        }
        addWatermark(tempVirtualVideo, exportConfig);
        if (TextUtils.isEmpty(savePath)) {
            savePath = PathUtils.resolveSaveDir(exportConfiguration.saveDir);
        }
        this.savePath = savePath;
        tempVirtualVideo.export(activity, savePath, exportConfig, exportListener);
    }

    public void exportDefault(float ratio, boolean watermark) {
        exportWithSize(ratio, watermark, Color.BLACK);
    }

    public void exportWithSize(float ratio, boolean watermark, int fillColor) {
        ExportConfig exportConfig = buildExportConfig(ratio);
        exportWithConfig(watermark, exportConfig);
    }

    /**
     * Uses default settings: size from the maximum width or height and the given ratio, plus the
     * default bitrate and frame rate.
     */
    public static ExportConfig buildExportConfig(float ratio) {
        ExportConfiguration config = new ExportConfiguration.Builder().get();
        ExportConfig exportConfig = new ExportConfig();
        exportConfig.setSizeByRatio(config.getVideoMaxWH(), ratio);
        exportConfig.setBitrate(config.getVideoBitratebps());
        exportConfig.setFrameRate(config.exportVideoFrameRate);
        return exportConfig;
    }

    /**
     * Passes no save path and no configuration, so startExport resolves both from defaults.
     */
    public void exportWithConfig(boolean watermark, ExportConfig exportConfig) {
        exportInternal(watermark, null, exportConfig, null);
    }

    /**
     * The runner calls onReady once the VirtualVideo is filled, and that call is what starts the
     * export.
     */
    public interface ExportReadyCallback {
        void onReady(int result);
    }

    /**
     * Runners implementing this receive every export event themselves and supply the video size
     * used for watermark placement.
     */
    public interface ExportResultCallback extends CancelableExportCallback {
        void onSuccess(String path);

        void onError(int errorCode);

        void onExporting(int cur, int count);

        boolean isAutoWatermark();

        int getVideoWidth();
        int getVideoHeight();

        void onStart();
    }

    public interface CancelableExportCallback extends ExportRunner {
        void onCancel();
    }

    public interface ExportRunner {
        void prepare(VirtualVideo sdk, ExportReadyCallback callback);
    }

    /**
     * Cancels the running export when one exists; any exception is printed and swallowed.
     */
    public void cancelExport() {
        try {
            if (tempVirtualVideo != null) {
                tempVirtualVideo.cancelExport();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
