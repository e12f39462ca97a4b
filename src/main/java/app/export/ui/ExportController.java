/*
 * Runs the export flow for an editing screen, from choosing settings to the progress dialog, and
 * reports analytics along the way. showExportDialogInternal picks a dialog from
 * exportManager.getCount(): 2 opens the auto-export tip, 6 opens the batch-export tip, and any
 * other value opens a resolution dialog. Each path stores a resolution code in resolutionType and
 * then calls startEditExport, which builds an ExportDialog. That dialog, and the GIF fragment,
 * call back here for export tasks sized by computeSizeForType or computeSizeForWidth. The host
 * must forward onActivityResult, onPause, onResume and onBackPressed.
 */
package app.export.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.ModuleTimeEvent;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.extend.export.ExportGifFragment;
import com.cylerix.function.template.edit.TemplateEditActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.ad.AdUtils;

import java.util.List;

import app.ads.AdManager;
import app.codes.ServiceCodes;
import app.draft.save.DraftSaveManager;
import app.editor.log.UiLogger;
import app.export.ExportHandler;
import app.export.callback.ExportCallback;
import app.export.resolution.BaseResolutionDialog;
import app.export.resolution.EmptyExportCallback;
import app.export.resolution.ExportSettingDialog;
import app.export.resolution.ResolutionSelectDialog;
import app.permission.ToastUtil;
import app.share.ShareUtils;

public class ExportController {
    /**
     * Host screen. It supplies the Context for dialogs, and its concrete type (EditActivity or
     * TemplateEditActivity) chooses the dialog and gates whether onExport starts at all.
     */
    public Activity activity;

    /**
     * Resolution dialog. It is built in showExportDialogInternal and reused only when that method
     * is called with isShow true.
     */
    public BaseResolutionDialog dialog;
    /**
     * Created on the first resolution-dialog build and kept afterwards, so Facebook results
     * forwarded by onActivityResult reach the same instance.
     */
    public FacebookShareCallback shareCallback = null;

    /**
     * Codes 100 to 103 mean 480, 720, 1080 and 2160 pixels, and 104 means GIF. The initial 0
     * matches none of them, so getExportResolutionValue returns 480 and reportExporting reports
     * gif_ing.
     */
    public int resolutionType = 0;

    public ExportCallback exportManager;
    public ExportDialog progressDialog;

    /**
     * Together with pendingShow, this lets showAd postpone an interstitial while the host is
     * paused and show it from onResume.
     */
    public boolean resumed = true;
    public boolean pendingShow;

    public ExportGifFragment gifFragment;
    /**
     * Set by the auto dialog's share action and read or cleared through the progress dialog's
     * checkNeedEdit.
     */
    public boolean shareInProgress = false;

    /**
     * The callback is the single source of scenes, timings, scale and export tasks for every
     * method below.
     */
    public ExportController(Activity activity, ExportCallback callback) {
        this.activity = activity;
        this.exportManager = callback;
    }

    /**
     * Each receiver is null-checked, and the resolution dialog gets the result only while it is
     * showing, so a result that arrives after it closes is dropped there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (progressDialog != null) {
            progressDialog.onActivityResultForward(requestCode, resultCode, data);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.handleActivityResult(requestCode, resultCode, data);
        }
        if (shareCallback != null && shareCallback.callbackManager != null) {
            shareCallback.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passing false makes showExportDialogInternal build a new resolution dialog on every call
     * instead of reusing the old one.
     */
    public void showExportDialog() {
        showExportDialogInternal(false);
    }

    public void onPause() {
        resumed = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            // Pauses playback only when the progress dialog exists and is visible.
            progressDialog.pausePlayback();
        }
    }

    public void onResume() {
        resumed = true;
        // The replay always uses type 1, whatever type was passed to the showAd call that was
        // deferred.
        if (pendingShow) {
            showAd(1);
        }
    }

    /**
     * Only codes 100 to 103 produce an event, so a cancelled GIF export or the initial code 0
     * reports nothing.
     */
    public void reportCancel() {
        if (resolutionType == 100) {
            AgentEvent.report("480p_cancel");
        } else if (resolutionType == 101) {
            AgentEvent.report("720p_cancel");
        } else if (resolutionType == 102) {
            AgentEvent.report("1080p_cancel");
        } else if (resolutionType == 103) {
            AgentEvent.report("2k_cancel");
        }
    }
    public void reportFailed() {
        if (resolutionType == 100) {
            AgentEvent.report("480p_faild");
        } else if (resolutionType == 101) {
            AgentEvent.report("720p_faild");
        } else if (resolutionType == 102) {
            AgentEvent.report("1080p_faild");
        } else if (resolutionType == 103) {
            AgentEvent.report("2k_faild");
        }
    }

    /**
     * export_ing is always reported first. Any code outside 100 to 103, including 104 and the
     * initial 0, falls through to gif_ing.
     */
    public void reportExporting() {
        AgentEvent.report("export_ing");
        if (resolutionType == 100) {
            AgentEvent.report("480p_ing");
        } else if (resolutionType == 101) {
            AgentEvent.report("720p_ing");
        } else if (resolutionType == 102) {
            AgentEvent.report("1080p_ing");
        } else if (resolutionType == 103) {
            AgentEvent.report("2k_ing");
        } else {
            AgentEvent.report("gif_ing");
        }
    }

    /**
     * Skipped entirely in GIF mode. Branches on the pixel width, not on resolutionType, so any
     * width other than 480, 720 or 1080 is booked as 2k; for example, 2160 lands in the last
     * branch.
     */
    public void reportSuccess(long trimTimeMs, int exportWidth) {
        AgentEvent.report("export_success");
        if (resolutionType != 104) { //时间统计
            if (exportWidth == 480) {
                ModuleTimeEvent.onEvent(exportManager.getTime(1),  "480p_time");
                ModuleTimeEvent.onEvent(trimTimeMs,  "480p_export_time");
                AgentEvent.report("480p_success");
            } else if (exportWidth == 720) {
                ModuleTimeEvent.onEvent(exportManager.getTime(1),  "720p_time");
                ModuleTimeEvent.onEvent(trimTimeMs,  "720p_export_time");
                AgentEvent.report("720p_success");
            } else if (exportWidth == 1080) {
                ModuleTimeEvent.onEvent(exportManager.getTime(1),  "1080p_time");
                ModuleTimeEvent.onEvent(trimTimeMs,  "1080p_export_time");
                AgentEvent.report("1080p_success");
            } else {
                ModuleTimeEvent.onEvent(exportManager.getTime(1),  "2k_time");
                ModuleTimeEvent.onEvent(trimTimeMs,  "2k_export_time");
                AgentEvent.report("2k_success");
            }
        }
    }

    /**
     * The checks run in this order: a VIP account shows nothing, and so does a type that
     * exportManager.hasItem rejects. Only after both pass does a paused host record pendingShow,
     * so a rejected request is never replayed.
     */
    public final void showAd(int type) {
        if (CoreService.getInstance().getAccountModule().isVipActive(false)) {
            return;
        }
        if (!exportManager.hasItem(type)) {
            return;
        }
        if (!resumed) {
            pendingShow = true;
            return;
        }
        pendingShow = false;
        // The interstitial shows only when one is loaded and no load is in progress; otherwise the
        // request is dropped without a retry.
        if (AdUtils.getInstance().isLoadedAd(ServiceCodes.getPrimaryCode()) && !AdUtils.getInstance().isAdLoading(ServiceCodes.getPrimaryCode())) {
            AdUtils.getInstance().showInterstitialAd(ServiceCodes.getPrimaryCode(), "123456");
            // Applies the fade animation pair to the transition the interstitial just started.
            activity.overridePendingTransition(com.cylerix.R.anim.alpha_in, com.cylerix.R.anim.alpha_out);
        }
    }

    /**
     * Download and share both read the draft's export settings: saved JSON if present, otherwise
     * ExportSetting.load(2). A VIP exports every time. A non-VIP exports only while
     * key_issave_first_ai_ecport_new is still true (default true) and is cancelled otherwise;
     * onExport clears that flag after a successful start.
     */
    public final void showAutoExportDialog() {

        // Matches the anonymous callback in showExportDialogInternal, except that onExport also
        // clears the first-export flag.
        class ExportCallbackWrapper extends EmptyExportCallback {

            @Override
            public boolean isGifEnabled() {
                return isEditActivityCheck();
            }

            @Override
            public boolean isExporting() {
                return isTemplateActivityCheck();
            }

            @Override
            public void onCancel() {
                reportFailed();
            }

            @Override
            public void onTrim(long trimTimeMs, int exportWidth) {
                reportSuccess(trimTimeMs, exportWidth);
            }

            @Override
            public void onDismissed() {
                reportExporting();
            }

            @Override
            public void onResolutionChanged(int resolutionMode) {
                resolutionType = resolutionMode;
            }

            @Override
            public void openGifPicker() {
                startGifExport();
            }

            @Override
            public void onExport(float max, int bright) {
                UiLogger.logLink("################### bitrateValue:" + max +" ,iFrame:" + bright +" ,mResolutionType:" + resolutionType);
                // isGifEnabled is true only inside EditActivity, so on other screens neither the
                // export nor the flag update happens.
                if (isGifEnabled()) {
                    startExport(max, bright);
                    // The flag is committed only after startExport has run, so a non-VIP keeps the
                    // free export if this branch is skipped.
                    ConfigMng.getInstance().putBoolean2("key_issave_first_ai_ecport_new", false);
                    ConfigMng.getInstance().commit();
                }
            }

            @Override
            public void onPathSelected(String path) {
                showProgressDialog();
                progressDialog.showResult(path);
            }
        }

        final app.export.resolution.ExportCallback callback = new ExportCallbackWrapper();
        AiExportTipDialog dialog = AiExportTipDialog.create(activity, 0.8f);
        dialog.setListener(new AiExportTipDialog.AiExportTipListener() {
            @Override
            public void onDownload() {
                // Without a draft there are no export params, so the method returns before any
                // analytics event.
                if (DraftSaveManager.getInstance().getDraft() == null) {
                    return;
                }
                AgentEvent.report("auto_export_dowanload");
                AgentEvent.report("export");
                ExportSettingDialog.ExportSetting exportSetting;
                // An empty or null string means no saved settings, so the code falls back to
                // load(2).
                String param = DraftSaveManager.getInstance().getDraft().getExportParams();
                if (!TextUtils.isEmpty(param)) {
                    exportSetting = new Gson().fromJson(param, new TypeToken<ExportSettingDialog.ExportSetting>(){}.getType());
                } else {
                    exportSetting = ExportSettingDialog.ExportSetting.load(2);
                }
                UiLogger.logLink("################### bitrateValue begin:" + exportSetting.getBitrate(activity) +" ,iFrame:" + exportSetting.getFps(activity) +" ,mResolutionType:" + exportSetting.getResolutionCode());
                if (!CoreService.getInstance().getAccountModule().isVip()) {
                    if (ConfigMng.getInstance().getBoolean("key_issave_first_ai_ecport_new", true)) {
                        callback.onResolutionChanged(exportSetting.getResolutionCode());
                        // The frame rate is truncated to int, for example 29.97 becomes 29.
                        callback.onExport(exportSetting.getBitrate(activity), (int) exportSetting.getFps(activity));
                    } else {
                        exportManager.cancel();
                    }
                } else {
                    callback.onResolutionChanged(exportSetting.getResolutionCode());
                    callback.onExport(exportSetting.getBitrate(activity), (int) exportSetting.getFps(activity));
                }
            }

            @Override
            public void onShare() {
                if (DraftSaveManager.getInstance().getDraft() == null) {
                    return;
                }
                AgentEvent.report("auto_export_share");
                AgentEvent.report("export");
                // Set before export starts so the progress dialog's checkNeedEdit sees true for
                // this run.
                shareInProgress = true;
                ExportSettingDialog.ExportSetting exportSetting;
                String param = DraftSaveManager.getInstance().getDraft().getExportParams();
                if (!TextUtils.isEmpty(param)) {
                    exportSetting = new Gson().fromJson(param, new TypeToken<ExportSettingDialog.ExportSetting>(){}.getType());
                } else {
                    exportSetting = ExportSettingDialog.ExportSetting.load(2);
                }
                if (!CoreService.getInstance().getAccountModule().isVip()) {
                    if (ConfigMng.getInstance().getBoolean("key_issave_first_ai_ecport_new", true)) {
                        callback.onResolutionChanged(exportSetting.getResolutionCode());
                        callback.onExport(exportSetting.getBitrate(activity), (int) exportSetting.getFps(activity));
                    } else {
                        exportManager.cancel();
                    }
                } else {
                    callback.onResolutionChanged(exportSetting.getResolutionCode());
                    callback.onExport(exportSetting.getBitrate(activity), (int) exportSetting.getFps(activity));
                }
            }

            @Override
            public void onAddMore() {
                AgentEvent.report("auto_export_addmore");
                AgentEvent.report("export");
                // Unlike download and share, this branch clears the first-time flag itself,
                // because release does not go through onExport.
                if (!CoreService.getInstance().getAccountModule().isVip()) {
                    if (ConfigMng.getInstance().getBoolean("key_issave_first_ai_ecport_new", true)) {
                        exportManager.release();
                        ConfigMng.getInstance().putBoolean2("key_issave_first_ai_ecport_new", false);
                        ConfigMng.getInstance().commit();
                    } else {
                        exportManager.cancel();
                    }
                } else {
                    exportManager.release();
                }
            }
        });
        dialog.show();
    }

    /**
     * Both export buttons use exportManager.getSelectedState(). A merge export runs once, while a
     * batch export passes batch true so startEditExport exports once per scene.
     */
    public final void showShareExportDialog() {
        BatchExportTipDialog dialog = BatchExportTipDialog.create(activity);
        dialog.setListener(new BatchExportTipDialog.BatchExportListener() {
            @Override
            public void onMoreEdit() {
                exportManager.setTitle(null);
            }

            @Override
            public void onMergeExport() {
                ExportSettingDialog.ExportSetting setting = exportManager.getSelectedState();
                resolutionType = setting.getResolutionCode();
                startExport(setting.getBitrate(activity), (int) setting.getFps(activity));
            }

            @Override
            public void onVipRequired() {
                exportManager.cancel();
            }

            @Override
            public void onBatchExport() {
                ExportSettingDialog.ExportSetting setting = exportManager.getSelectedState();
                resolutionType = setting.getResolutionCode();
                startEditExport(setting.getBitrate(activity), (int) setting.getFps(activity), true);
            }
        });
    }

    /**
     * Each call replaces progressDialog with a new ExportDialog. exportManager is set before
     * show() and the callbacks are attached after it.
     */
    public final void showProgressDialog() {
        progressDialog = new ExportDialog(activity);
        progressDialog.setExportManager(exportManager);
        progressDialog.show();
        progressDialog.setExportCallback(new ExportDialog.ExportCallback() {
            @Override
            public void applyVideoEffectAt(VirtualVideo video, int position, ExportHandler.ExportReadyCallback callback) {
                ExportCallback manager = exportManager;
                callback.onReady(manager.findIndex(video, position));
            }

            @Override
            public void applyVideoEffect(VirtualVideo video, ExportHandler.ExportReadyCallback callback) {
                // In GIF mode gifFragment must be non-null; startGifExport sets it together with
                // code 104. The clip runs from the fragment's start to end time, sized by the
                // fragment's pixel value rather than by resolutionType.
                if (resolutionType == 104) {
                    float start = gifFragment.getSelectedStartTime();
                    float end = gifFragment.getSelectedEndTime();
                    UiLogger.logLink("export gif start:" + start + " end:" + end + " duration:" + (end - start));
                    ExportCallback manager = exportManager;
                    callback.onReady(manager.prepareExport(video, start, end, computeSizeForWidth(gifFragment.getResolutionValue())));
                } else {
                    ExportCallback manager = exportManager;
                    // Video exports pass trim true and take their size from the resolution code.
                    manager.startExportTask(video, true, false, computeSizeForType(resolutionType), callback::onReady);
                }
            }

            @Override
            public boolean checkNeedEdit(boolean resetState) {
                if (resetState) {
                    shareInProgress = false;
                }
                return shareInProgress;
            }

            @Override
            public void onExportProgress(long trimTimeMs, int exportWidth) {
                reportSuccess(trimTimeMs, exportWidth);
            }

            @Override
            public void onExportFinish() {
                reportFailed();
            }

            @Override
            public boolean isExportAvailable() {
                return isEditActivityCheck();
            }

            @Override
            public boolean isEditorInvalid() {
                // Returns true only when a visible GIF fragment was closed.
                if (gifFragment != null && gifFragment.isVisible()) {
                    gifFragment.dismiss((FragmentActivity) activity);
                    return true;
                }
                return false;
            }

            @Override
            public void clearEditor() {
                reportCancel();
            }

            @Override
            public void setExportState(int first) {
                // The export state value is passed to showAd as the ad type.
                showAd(first);
            }
        });
    }

    /**
     * resolutionType is set to 104 before the fragment is created, so it stays 104 even when
     * newInstance returns null and nothing is shown.
     */
    public final void startGifExport() {
        AgentEvent.report("gif");
        resolutionType = 104;
        if (dialog != null) {
            dialog.dismiss();
        }
        gifFragment = ExportGifFragment.newInstance(activity);
        if (gifFragment == null) {
            return;
        }
        gifFragment.setCallback(new ExportGifFragment.ExportCallback() {
            @Override
            public long getDuration() {
                return exportManager.getTime(1);
            }

            @Override
            public boolean hasEndScene() {
                return exportManager.isCancelled();
            }

            @Override
            public List<Scene> getSceneList() {
                return exportManager.getSceneList();
            }

            @Override
            public float getAspectRatio() {
                return exportManager.getDuration();
            }

            @Override
            public void onDismiss() {
                exportManager.onDismiss();
            }

            @Override
            public void export(VirtualVideo project, ExportHandler.ExportReadyCallback callback) {
                ExportCallback manager = exportManager;
                // Stays false while the controller is still in GIF mode. It becomes true only if
                // resolutionType has changed since the fragment opened.
                boolean trim = resolutionType != 104;
                manager.startExportTask(project, trim, true, computeSizeForWidth(gifFragment.getResolutionValue()), callback::onReady);
            }

            @Override
            public void startExport() {
                // Dismisses the resolution dialog and stops here when exportManager reports that
                // code 104 is selected.
                if (dismissAndCheckResolution(104)) {
                    return;
                }
                // The rate of 0 is only a placeholder: startEditExport replaces it, and the width,
                // with the fragment's frame and resolution values because resolutionType is 104.
                ExportController.this.startExport(3f, 0);
                gifFragment.dismiss((FragmentActivity) activity);
            }
        });
        gifFragment.show((FragmentActivity) activity);
    }

    /**
     * Returns quietly when the host is gone. The resolution dialog is reused only if it exists and
     * isShow is true. Its presenter is set again on every call before showExpanded.
     */
    public final void showExportDialogInternal(boolean isShow) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (exportManager.getCount() == 2) {
            showAutoExportDialog();
        } else  if (exportManager.getCount() == 6) {
            showShareExportDialog();
        } else {
            if (dialog == null || !isShow) {
                // Every action writes controller state or calls controller methods, so the dialog
                // works through this controller.
                app.export.resolution.ExportCallback callback = new app.export.resolution.ExportCallback() {

                    @Override
                    public boolean isGifEnabled() {
                        return isEditActivityCheck();
                    }

                    @Override
                    public boolean isExporting() {
                        return isTemplateActivityCheck();
                    }

                    @Override
                    public void onCancel() {
                        reportFailed();
                    }

                    @Override
                    public void onTrim(long trimTimeMs, int exportWidth) {
                        reportSuccess(trimTimeMs, exportWidth);
                    }

                    @Override
                    public void onDismissed() {
                        reportExporting();
                    }

                    @Override
                    public void onResolutionChanged(int resolutionMode) {
                        resolutionType = resolutionMode;
                    }

                    @Override
                    public void openGifPicker() {
                        startGifExport();
                    }

                    @Override
                    public void onExport(float max, int bright) {
                        if (isGifEnabled()) {
                            startExport(max, bright);
                        }
                    }

                    @Override
                    public void onPathSelected(String path) {
                        showProgressDialog();
                        progressDialog.showResult(path);
                    }
                };
                // Kept across dialog rebuilds so forwarded Facebook results reach one instance.
                if (shareCallback == null) {
                    shareCallback = new FacebookShareCallback(activity);
                }
                // EditActivity gets the resolution-select dialog; any other host gets
                // ResolutionDialog with Facebook sharing.
                if (isEditActivityCheck()) {
                    dialog = new ResolutionSelectDialog(activity, callback);
                } else {
                    dialog = new ResolutionDialog(activity, callback, shareCallback);
                }
            }
            dialog.setPresenter(exportManager);
            dialog.showExpanded(isShow);
        }
    }

    /**
     * A non-batch export, which always has an export count of 1.
     */
    public final void startExport(float brightness, int rate) {
        startEditExport(brightness, rate, false);
    }

    /**
     * Clears any deferred ad and forces resumed true, so an ad requested during export shows at
     * once rather than waiting for onResume.
     */
    public final void startEditExport(float brightness, int rate, boolean batch) {
        UiLogger.logLink("################### bitrateValue startEditExport:" + brightness +" ,iFrame:" + rate +" ,mResolutionType:" + resolutionType);
        pendingShow = false;
        resumed = true;
        exportManager.reset();
        showProgressDialog();
        progressDialog.setExportType(resolutionType);
        // Closing the progress dialog stops the running export.
        progressDialog.setOnDismissListener(dialog -> onProgressDismiss(dialog));
        AgentEvent.report("clarity_export");
        // In the auto flow (count 2), onDownload and onShare already reported export, so it is not
        // reported twice.
        if (exportManager.getCount() != 2) {
            AgentEvent.report("export");
        }
        // This call also reports a resolution event. For GIF, its 480 default is then replaced by
        // the fragment's own resolution, and the rate by the fragment's frame value.
        int exportWidth = getExportResolutionValue();
        UiLogger.logLink("################### bitrateValue getExportSize:" + exportWidth);
        if (resolutionType == 104) {
            exportWidth = gifFragment.getResolutionValue();
            rate = gifFragment.getFrameValue();
        }
        reportExporting();
        // A batch export runs once per scene, for example 4 scenes give a count of 4.
        int exportCount = batch ? exportManager.getSceneList().size() : 1;
        progressDialog.startExport(exportWidth, brightness, rate, exportCount);
    }

    private void onProgressDismiss(DialogInterface dialog) {
        progressDialog.stopExport();
    }

    /**
     * Starts at 480, so code 100, GIF code 104 and any unknown code all return 480; code 103
     * returns 2160.
     */
    public final int getExportResolutionValue() {
        int exportWidth = 480;
        if (resolutionType == 100) {
            AgentEvent.report("480p");
        } else if (resolutionType == 101) {
            AgentEvent.report("720p");
            exportWidth = 720;
        } else if (resolutionType == 102) {
            AgentEvent.report("1080p");
            exportWidth = 1080;
        } else if (resolutionType == 103) {
            AgentEvent.report("2k");
            exportWidth = 2160;
        }
        return exportWidth;
    }

    /**
     * Codes 100 to 103 become pixel lengths, and any other value is used as a length unchanged.
     * That length is the short side. With a ratio above 1, 1080 at 1.5 gives 1620x1080; otherwise
     * 720 at 0.5625 gives 720x1280. The long side is truncated to int.
     */
    public final Size computeSizeForType(int resolution) {
        float ratio = exportManager.getScale(1);
        if (resolution == 103) {
            resolution = 2160;
        } else if (resolution == 102) {
            resolution = 1080;
        } else if (resolution == 101) {
            resolution = 720;
        } else if (resolution == 100) {
            resolution = 480;
        }
        if (ratio > 1) {
            return new Size((int) (resolution * ratio), resolution);
        }
        return new Size(resolution, (int) (resolution / ratio));
    }

    /**
     * Same sizing as computeSizeForType, but the argument is already a pixel length, for example
     * 320 at ratio 2 gives 640x320.
     */
    public final Size computeSizeForWidth(int rate) {
        float ratio = exportManager.getScale(1);
        if (ratio > 1) {
            return new Size((int) (rate * ratio), rate);
        }
        return new Size(rate, (int) (rate / ratio));
    }

    public void setProgressText(String progressText, boolean next) {
        // Ignores text updates when no progress dialog is visible, so late progress events are
        // harmless.
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }
        progressDialog.updateCover(progressText, next);
    }

    /**
     * The dialog is dismissed whatever the result is.
     */
    public final boolean dismissAndCheckResolution(int mode) {
        if (dialog != null) {
            dialog.dismiss();
        }
        return exportManager.isSelected(mode);
    }

    /**
     * The progress dialog takes priority over the GIF fragment. Returns true when the back press
     * was consumed, and false so the host can handle it.
     */
    public boolean onBackPressed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog.showExitTips();
        }
        if (gifFragment != null && gifFragment.isVisible()) {
            gifFragment.dismiss((FragmentActivity) activity);
            return true;
        }
        return false;
    }

    public boolean isGifMode() {
        return resolutionType == 104;
    }

    public final boolean isEditActivityCheck() {
        return activity instanceof EditActivity;
    }

    public final boolean isTemplateActivityCheck() {
        return activity instanceof TemplateEditActivity;
    }

    /**
     * False when neither view exists, or when either existing view is hidden. When both exist,
     * both must be visible.
     */
    public boolean isDialogShowing() {
        if ((progressDialog == null && gifFragment == null) || (progressDialog != null && !progressDialog.isShowing())) {
            return false;
        }
        if (gifFragment != null && !gifFragment.isVisible()) {
            return false;
        }
        return true;
    }

    /**
     * Closes what isDialogShowing reports on screen; true when something was closed.
     */
    public boolean dismissDialog() {
        if (!isDialogShowing()) {
            return false;
        }
        // Every view that exists is closed, including one that is hidden.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (gifFragment != null) {
            gifFragment.dismiss((FragmentActivity) activity);
        }
        return true;
    }

    /**
     * An error falls back to a generic share chooser using the title and description set by the
     * setters. A success shows a toast, preloads an ad and reports the share. callbackManager
     * receives forwarded results only once it has been assigned.
     */
    public static class FacebookShareCallback implements FacebookCallback {
        public CallbackManager callbackManager;
        public Context context;
        public String description;
        public String title;

        public FacebookShareCallback(Activity activity) {
            context = activity;
        }

        /**
         * A cancelled share shows and reports nothing.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            ShareUtils.shareFileChooser(context, description, title);
        }

        @Override
        public void onSuccess(Object o) {
            ToastUtil.showResId(com.cylerix.R.string.index_txt_success);
            AdManager.preloadAd(context);
            AgentEvent.reportAndFB("share_facebook_success");
        }

        public void setTitle(String title2) {
            title = title2;
        }

        public void setDescription(String description2) {
            description = description2;
        }
    }
}
