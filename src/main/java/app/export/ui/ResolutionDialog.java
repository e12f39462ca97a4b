/*
 * Shows the export dialog where the user picks an output resolution (codes 100 to 103 for 480p,
 * 720p, 1080p and 2K) and a destination: save only, a specific installed app, or the system
 * chooser. Picking a destination in the grid stores it in selectedApp and calls onExportClicked,
 * which gates locked resolutions behind the subscription flow and otherwise calls startExportTask.
 * ExportHandler reports progress and the result through an anonymous callback; on success the file
 * is copied to the gallery, then either handed back via callback.onPathSelected or passed to
 * shareToApp. The chosen resolution is persisted under "RESOLUTION_TYPE" and revalidated against
 * VIP and remote-config availability each time the dialog is created.
 */
package app.export.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.PosterBehaviorEvent;
import com.cylerix.core.dao.model.ExportWorksInfo;
import com.cylerix.core.models.ExportConfig;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.adapter.ThirdShareAppAdapter;
import com.cylerix.model.LocalAppInfo;
import com.cylerix.tiktokapi.TikTokEntryActivity;
import com.cylerix.view.ad.LoadingADHelper;
import com.facebook.CallbackManager;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import draft.cache.DraftStore;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import app.export.resolution.BaseResolutionDialog;
import app.export.resolution.ExportCallback;
import app.editor.host.ItemListener;
import app.media.ImageLoader2;
import app.media.MediaFileUtils;
import app.media.PathUtils;
import app.permission.AnimatorUtils;
import app.permission.ToastUtil;
import app.share.SafeParser;
import app.share.ShareUtils;
import app.share.ViewAnimations;
import app.export.ExportHandler;

public class ResolutionDialog extends BaseResolutionDialog {
	/**
	 * Resolution code, one of 100 (480p), 101 (720p), 102 (1080p) or 103 (2K); the initial 101 is
	 * replaced by loadResolution in onCreate.
	 */
	public int resolution = 101;
	public Activity activity;
  public ExportWorksInfo exportWorks;

  public LocalAppInfo selectedApp;
  /**
   * Path of the finished video, reset to null at the start of each export and set only once the
   * export file exists; later replaced by the gallery path when that differs.
   */
  public String savePath = null;

  public CallbackManager callbackManager;
  public ExportController.FacebookShareCallback shareCallback;
  public TextView resolvingText;
  /**
   * Export start timestamp, set when the task is launched and again when the handler reports
   * onStart, used to compute the cost passed to onTrim.
   */
  public long startTime;
  public View progressView;
  public TextView progressText;
  public ThirdShareAppAdapter shareAdapter;
  public RecyclerView shareRecyclerView;

  public ResolutionDialog(Activity activity, ExportCallback callback,
												 ExportController.FacebookShareCallback shareCallback) {
  		super(activity, callback);
      this.activity = activity;
      this.shareCallback = shareCallback;
  }

  @Override
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
      // Results are forwarded only when a manager has been assigned; otherwise they are ignored.
      CallbackManager callbackManager = this.callbackManager;
      if (callbackManager != null) {
          callbackManager.onActivityResult(requestCode, resultCode, data);
      }
  }

  @Override
  public int getDialogHeight() {
      // The dialog fills the full window height.
      return WindowManager.LayoutParams.MATCH_PARENT;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.layout_template_export_resolving_power_select);

      // Views must be looked up before initShareList and selectResolution run, since both use them
      // directly.
      progressView = findViewById(R.id.viewProgress);
      progressText = (TextView) findViewById(R.id.tvProgress);
      shareRecyclerView = (RecyclerView) findViewById(R.id.shareRecyclerView);
      shareRecyclerView.setItemAnimator(new DefaultItemAnimator());
      shareRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
      initShareList();

      resolvingText = (TextView) findViewById(R.id.tvResolving);

      // loadResolution picks a valid code first, and selectResolution then highlights it and
      // writes it back to preferences.
      loadResolution();
      selectResolution(resolution);

      // VIP status indicators
      findViewById(R.id.iv2Kvip).setVisibility(ConfigService.getInstance().getToolsModule().isAllFuncFree() ? View.INVISIBLE : View.VISIBLE);
      // Each VIP badge shows only when its resolution is not free; the 2K badge hides only when
      // every function is free, not for VIP users.
      findViewById(R.id.iv720vip).setVisibility(is720pAvailable() ? View.INVISIBLE : View.VISIBLE);
      findViewById(R.id.iv1080vip).setVisibility(is1080pAvailable() ? View.INVISIBLE : View.VISIBLE);

      bindListeners();

      setupWindow();
      getWindow().setDimAmount(0.2f);

  }

  public final void bindListeners() {
  findViewById(R.id.ivClose)
  .setOnClickListener(this::onCloseClicked);
  // Consumes the first back key-down, so the dialog's own back handling never receives the press;
  // closing is left to the close button and the root area.
  setOnKeyListener((dialog, keyCode, event) -> 
  keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
  && event.getAction() == KeyEvent.ACTION_DOWN);
  findViewById(R.id.resolution_480)
			  .setOnClickListener(this::onResolution480Click);
  findViewById(R.id.resolution_720)
			  .setOnClickListener(this::onResolution720Click);
  findViewById(R.id.resolution_1080)
			  .setOnClickListener(this::onResolution1080Click);
  findViewById(R.id.resolution_2k)
			  .setOnClickListener(this::onResolution2kClick);
  findViewById(R.id.ll_resoling_root)
			  .setOnClickListener(this::onResolvingRootClick);
  findViewById(R.id.ll_more)
			  .setOnClickListener(this::onMoreClick);
  }

  private void onCloseClicked(View v) {
  dismiss();
  }

  private void onResolution480Click(View v) {
  selectResolution(100);
  }

  private void onResolution720Click(View v) {
  // Locked resolutions are not selected; the subscription event is reported and the presenter is
  // asked to handle the item instead, leaving the current selection unchanged.
  if (isPremium() || is720pAvailable()) {
  selectResolution(101);
  } else {
  AgentEvent.report("subscription");
  presenter.selectItem(101);
  }
  }

  private void onResolution1080Click(View v) {
  if (isPremium() || is1080pAvailable()) {
  selectResolution(102);
  } else {
  AgentEvent.report("subscription");
  presenter.selectItem(102);
  }
  }

  private void onResolution2kClick(View v) {
  // 2K has no free-config switch, so only VIP users can select it here.
  if (isPremium()) {
  selectResolution(103);
  } else {
  AgentEvent.report("subscription");
  presenter.selectItem(103);
  }
  }

  private void onResolvingRootClick(View v) {
  dismiss();
  }

  private void onMoreClick(View v) {
  toggleMoreSettings();
  }

  /**
   * Runs after the share intent is launched: closes the dialog, returns the saved path and clears
   * presenter state, in that order.
   */
  private void onShareFinished() {
  dismiss();
  callback.onPathSelected(savePath);
  presenter.clear();
  }

  public final boolean isItemSelected(int position) {
  	// Mirrors presenter.isSelected for the given position; onExportClicked passes -1 when the
  	// resolution is unlocked.
  	return presenter.isSelected(position) ? true : false;
  }

  public final void setupWindow() {
  }

  /**
   * Requires savePath to be set by a successful export; does nothing when no destination was
   * picked.
   */
  public final void shareToApp() {
		if (selectedApp == null) {
			return;
		}
		hideProgress();
		presenter.start();
		// TikTok and Facebook get dedicated share helpers; every other package, including the
		// grid's "more" entry, goes through the generic chooser.
		if ("com.zhiliaoapp.musically".equals(selectedApp.pkgName)) {
			TikTokEntryActivity.pendingShareReport = true;
			ShareUtils.shareToTikTok(activity, savePath, null, true);
		} else if ("com.facebook.katana".equals(selectedApp.pkgName)) {
			ExportController.FacebookShareCallback shareCallback = this.shareCallback;
			// The Facebook helper returns a CallbackManager that is stored on the share callback,
			// which also receives the package name and path.
			shareCallback.callbackManager = ShareUtils
			    .shareToFacebook(activity, savePath, "#MagicVideoMaker ", true, shareCallback);
			this.shareCallback.setDescription(selectedApp.pkgName);
			this.shareCallback.setTitle(savePath);
		} else {
			ShareUtils.shareFileChooser(activity, selectedApp.pkgName, savePath);
		}
		// The 300 ms delay lets the share intent start before the dialog is dismissed and the
		// presenter cleared.
		resolvingText.postDelayed(this::onShareFinished, 300);
  }

  public final int getResolutionHeight() {
      // Unknown codes fall through the switch and return 480 without reporting an event.
      int height = 480; // Default to 480p
      switch (resolution) {
          case 100: 
              AgentEvent.report("480p");
              height = 480;
              break;
          case 101: 
              AgentEvent.report("720p");
              height = 720;
              break;
          case 102: 
              AgentEvent.report("1080p");
              height = 1080;
              break;
          case 103: 
              AgentEvent.report("2k");
              // 2K is exported with a height of 2160 rather than 1440.
              height = 2160;
              break;
      }
      return height;
  }

  /**
   * Maps a resolution code to the value startExportTask uses as bitrate in megabits per second,
   * e.g. 102 gives 16.0 and becomes 16,000,000 bps; codes outside 100 to 103 fall back to 8.5.
   */
  public final float getEstimatedSizeMb(float bitrate) {
    if (bitrate == 100.0f) return 3.0f;
    if (bitrate == 101.0f) return 8.5f;
    if (bitrate == 102.0f) return 16.0f;
    if (bitrate == 103.0f) return 25.0f;
    return 8.5f;
  }

  public final void showNativeAdIfNeeded() {
      // VIP users and devices where the helper declines get no ad; the method returns before
      // touching the layout.
      if (CoreService.getInstance().getAccountModule().isVipActive(false) || !LoadingADHelper.Companion.isShowNativeAd(activity)){
          return;
      }
      FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) findViewById(R.id.downloadProgress).getLayoutParams();
      param.gravity = Gravity.CENTER_HORIZONTAL;
      // Moves the progress view down to a third of the screen height minus 80 dp, leaving room for
      // the ad below it.
      param.topMargin = DisplayUtil.getScreenHeight() / 3 - DisplayUtil.dpToPx(80);
      View rootView = findViewById(R.id.rl_ad);
      AnimatorUtils.fadeIn(rootView,400, null, 0, 1);
      LoadingADHelper.Companion.showNativeAD(activity, (ViewGroup) rootView, R.layout.view_custom_native_template_download, new SimpleGoogleAdmob() {
          @Override
          public void loadAdSuccess(int adPlatform, int adType) {
              super.loadAdSuccess(adPlatform, adType);
              // On a successful load the whole method runs again, repeating the VIP and helper
              // checks before showing the ad.
              showNativeAdIfNeeded();
          }
      });
  }

  // Module configuration helper methods
  public final boolean isPremium() {
      // Uses isVip(), whereas the ad check uses isVipActive(false).
      return CoreService.getInstance().getAccountModule().isVip();
  }

  @Override
  public boolean is720pAvailable() {
      // A global "all functions free" switch unlocks 720p regardless of the specific key.
      if (ConfigService.getInstance().getToolsModule().isAllFuncFree()) {
          return true;
      }
      return ConfigService.getInstance().getToolsModule().getInt("template_720p_free") == 1;
  }

  public final boolean is1080pAvailable() {
      if (ConfigService.getInstance().getToolsModule().isAllFuncFree()) {
          return true;
      }
      // 1080p is free when either of the two config keys equals 1.
      return ConfigService.getInstance().getToolsModule().getInt("template_1080p_free") == 1 ||
             ConfigService.getInstance().getToolsModule().getInt("1080p_free") == 1;
  }

  public boolean shouldShowWatermark() {
      // VIP users never get a watermark; otherwise the result depends on the selected app and the
      // "template_show_watermark" flag.
      if (CoreService.getInstance().getAccountModule().isVip()) {
          return false;
      }
      if (selectedApp != null && selectedApp.pkgName != "com.zhiliaoapp.musically") {
          return true;
      }
      return ConfigService.getInstance().getToolsModule().isFunctionEnabled("template_show_watermark");
  }

  public final void selectResolution(int resolutionType) {
      // Clears every option before marking the one matching the code, so exactly one is
      // highlighted for a known code and none for an unknown one.
      resolution = resolutionType;
      
      findViewById(R.id.resolution_480).setSelected(false);
      findViewById(R.id.resolution_720).setSelected(false);
      findViewById(R.id.resolution_1080).setSelected(false);
      findViewById(R.id.resolution_2k).setSelected(false);
      
      switch (resolution) {
          case 100:
              findViewById(R.id.resolution_480).setSelected(true);
              break;
          case 101:
              findViewById(R.id.resolution_720).setSelected(true);
              break;
          case 102:
              findViewById(R.id.resolution_1080).setSelected(true);
              break;
          case 103:
              findViewById(R.id.resolution_2k).setSelected(true);
              break;
      }
      
      // Persists on every call, including the call from onCreate, so a revalidated default is
      // written back immediately.
      ConfigMng.getInstance().putInt2("RESOLUTION_TYPE", resolution);
      ConfigMng.getInstance().apply();
  }

  // Restores the saved resolution, falling back to a default when it is unset or no longer available
  public final void loadResolution() {
      resolution = ConfigMng.getInstance().getInt("RESOLUTION_TYPE", -1);
      // With nothing saved: 1080p when premium or free, else 720p when free, else 480p.
      if (resolution == -1) {
          if (!isPremium() && !is1080pAvailable()) {
              if (!isPremium() && !is720pAvailable()) {
                  resolution = 100;
              } else {
                  resolution = 101;
              }
          } else {
              resolution = 102;
          }
      } else if (!isPremium()) {
          // A non-VIP user whose saved choice is no longer allowed has it cleared and the method
          // recurses once; the second pass takes the default branch, e.g. saved 103 with 1080p
          // free becomes 102.
          if (resolution == 103 || resolution == 102 && !is1080pAvailable() || resolution == 101 && !is720pAvailable()) {
              ConfigMng.getInstance().putInt2("RESOLUTION_TYPE", -1);
              ConfigMng.getInstance().apply();
              loadResolution();
          }
      }
  }

  public final void initShareList() {
      ArrayList<LocalAppInfo> list = new ArrayList<>();
      // The save-to-device entry always comes first; its svg_import_1 icon is what marks an export
      // as save-only later.
      list.add(new LocalAppInfo(null, R.drawable.svg_import_1, R.color.white,
              R.color.color_share_download_bg, getContext().getString(R.string.index_txt_downloading3), "template_download1"));

      // App entries are added only for installed packages, in this fixed order.
      if (ShareUtils.isTikTokInstalled(getContext())) {
          list.add(new LocalAppInfo("com.zhiliaoapp.musically", R.drawable.ve_share_tiktok, 0, 0, getContext().getString(R.string.share_txt_share5), "share_tiktok"));
      }
      if (ShareUtils.isPackageInstalled(getContext(), "in.mohalla.video")) {
          list.add(new LocalAppInfo("in.mohalla.video", R.drawable.ve_share_moj, 0, 0, getContext().getString(R.string.share_txt_share14), "share_moj"));
      }
      if (ShareUtils.isPackageInstalled(getContext(), "com.eterno.shortvideos")) {
          list.add(new LocalAppInfo("com.eterno.shortvideos", R.drawable.ve_share_jo, 0, 0, getContext().getString(R.string.share_txt_share15), "share_josh"));
      }
      if (ShareUtils.isPackageInstalled(getContext(), "com.instagram.android")) {
          list.add(new LocalAppInfo("com.instagram.android", R.drawable.ve_share_instagram_1, 0, 0, getContext().getString(R.string.share_txt_share3), "share_instagram"));
      }
      if (ShareUtils.isPackageInstalled(getContext(), "com.facebook.katana")) {
          list.add(new LocalAppInfo("com.facebook.katana", R.drawable.ve_share_fb_1, 0, 0, getContext().getString(R.string.share_txt_share4), "share_facebook"));
      }
      if (ShareUtils.isPackageInstalled(getContext(), "com.whatsapp")) {
          list.add(new LocalAppInfo("com.whatsapp", R.drawable.ve_share_wap, 0, 0, getContext().getString(R.string.share_txt_share1), "share_whatsapp"));
      }
      // The trailing "more" entry has no package and no event name, so shareToApp sends it to the
      // generic chooser.
      list.add(new LocalAppInfo(null, R.drawable.svg_more_right_2_28dp, R.color.white, R.color.color_share_more_bg, getContext().getString(R.string.home_txt_more), null));

      // The adapter is reused if it already exists, and its list and listener are replaced on each
      // call.
      if (shareAdapter == null) {
          shareAdapter = new ThirdShareAppAdapter();
      }
      shareRecyclerView.setAdapter(shareAdapter);
      shareAdapter.setApps(list);
      shareRecyclerView.scheduleLayoutAnimation();
      shareAdapter.setListener(new ItemListener() {
          @Override
          public boolean isItemValid(int pos) {
              return false;
          }

          @Override
          public void onItemAdded(Object object) {

          }

          @Override
          public void onItemChanged(int pos, Object object) {
        	  // Tapping any entry reports its event name when present, records it as the
        	  // destination and immediately starts the export flow.
        	  LocalAppInfo info = (LocalAppInfo) object;
              if (!TextUtils.isEmpty(info.eventReport)) {
            	  AgentEvent.reportAndFB(info.eventReport);
              }
              selectedApp = info;
              onExportClicked();
          }

          @Override
          public void onItemSelected(int pos) {

          }
      });
  }

  public final void onExportClicked() {
      // Save-only mode is chosen by the icon resource, not by the package name.
      presenter.setSaveOnly(selectedApp.iconResId == R.drawable.svg_import_1);
      callback.onResolutionChanged(resolution);
      boolean locked = isLockedResolution();
      // When the presenter reports the locked resolution as selected, the dialog simply closes;
      // for unlocked resolutions the check uses -1.
      if (isItemSelected(locked ? resolution : -1)) {
          dismiss();
          return;
      }
      // Non-VIP users on a locked resolution are sent to the subscription flow and no export
      // starts.
      if (!CoreService.getInstance().getAccountModule().isVip() && locked) {
          AgentEvent.report("subscription");
          presenter.selectItem(resolution);
          return;
      }
      FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) findViewById(R.id.downloadProgress).getLayoutParams();
      param.gravity = Gravity.CENTER_HORIZONTAL;
      // Centers the progress view horizontally at a third of the screen height;
      // showNativeAdIfNeeded may shift it again when an ad is shown.
      param.topMargin = DisplayUtil.getScreenHeight() / 3;
      showNativeAdIfNeeded();
      // The resolution code is passed as a float, so the code-to-value table in getEstimatedSizeMb
      // supplies the bitrate.
      float bitrate = getEstimatedSizeMb(resolution);
      startExportTask(getResolutionHeight(), bitrate, getFrameRate());
  }

  public final int getFrameRate() {
      return 30; // Default frame rate
  }

  public final void toggleMoreSettings() {
    ImageView arrowIcon = findViewById(R.id.ivMore);
    View moreSettings = findViewById(R.id.ll_more_set);
    // Expanding animates the panel height from 0 to 110 dp and turns the arrow; collapsing
    // animates from its current height to 0 and hides it when the animation ends.
    if (moreSettings.getVisibility() == View.GONE) {
      AgentEvent.report("export_setting");
      moreSettings.setVisibility(View.VISIBLE);
      ViewAnimations.animateSize(moreSettings, true, 150, null, 0f,
                                 DisplayUtil.dpToPx(110));
      arrowIcon.animate().setDuration(200).rotation(180f);
    } else {
      ViewAnimations.animateSize(moreSettings, true, 150,
                                 new Runnable() {
                                   @Override public void run() {
                                     moreSettings.setVisibility(View.GONE);
                                   }
                                 },
                                 moreSettings.getHeight(), 0f);
      arrowIcon.animate().setDuration(300).rotation(0f);
    }
  }

  public final void hideProgress() {
    // Despite the helper's name, animating alpha from 1 to 0 fades the view out, and the listener
    // then removes it from layout.
    AnimatorUtils.fadeIn(progressView, 200, new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        progressView.setVisibility(View.GONE);
      }
    }, 1f, 0f);
  }

  public ExportHandler startExportTask(int height, float bitrate,
                                        int frameRate) {
    // Clears state from any earlier run and stops presenter playback before a new export begins.
    savePath = null;
    callback.onDismissed();
    presenter.onStop();
    presenter.setLooping(true);
    ExportConfiguration config = presenter.getExportConfig(0);
    String exportDir = FileUtil.getCameraSavePath(activity);
    // The configuration's save directory is used only when the camera path is empty and a
    // configuration exists.
    if (TextUtils.isEmpty(exportDir) && config != null) {
      exportDir = config.saveDir;
    }
    String worksTitle = activity.getResources().getString(R.string.index_txt_template);
    // Creates the works record before export so that progress, path and size updates can be
    // applied to it.
    exportWorks = CoreService.getInstance().getWorksModule().createExportInfo(
        exportDir, 2, worksTitle, presenter.getPath(1));
    exportWorks.setCoverPath(presenter.getName(1));
    startTime = System.currentTimeMillis();
    UiLogger.logLink("Export: start");
    // Aspect ratio captured now and used below to derive width from the target height.
    float ratio = presenter.getScale(1);
    progressView.setVisibility(View.VISIBLE);
    AnimatorUtils.fadeIn(progressView, 200, null, 0f, 1f);
    progressText.setText(activity.getString(R.string.template_txt_saving, "0%"));
    ExportHandler handler = new ExportHandler(activity, new ExportHandler.ExportResultCallback() {
      @Override public int getVideoWidth() {
        return presenter.getVideoWidth();
      }

      @Override public int getVideoHeight() {
        return presenter.getVideoHeight();
      }

      @Override public void onError(int code) {
        hideProgress();
        callback.onCancel();
        presenter.setQuality(code);
      }

      @Override public void prepare(VirtualVideo video, ExportHandler.ExportReadyCallback callback) {
        presenter.startExportTask(video, true, false, null, callback);
      }

      @Override public void onExporting(int progress, int max) {
        try {
          int current = progress;
          current = Math.min(max, current);
          current = Math.max(0, current);
          // Progress is clamped to 0..max and rounded half-up to one decimal, e.g. 37 of 120 gives
          // 30.8%; with max 0 the division yields NaN, BigDecimal throws, and the text is left
          // unchanged.
          BigDecimal percent = new BigDecimal((double) current / max * 100.0).setScale(1, BigDecimal.ROUND_HALF_UP);
          progressText.setText(activity.getString(R.string.template_txt_saving, percent.doubleValue() + "%"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      private void finishExport(String newPath, String oldPath, String cover, int width, int height, int duration) {
        // When the gallery copy has a different path, the dialog switches to it and deletes the
        // original export file.
        if (!TextUtils.isEmpty(newPath) && !newPath.equals(oldPath)) {
          savePath = newPath;
          exportWorks.setVideoPath(newPath);
          FileUtils2.deletePath(oldPath);
        }
        CoreService.getInstance().getWorksModule().updateSizeAndTime(exportWorks, width, height, duration, System.currentTimeMillis());
        // Save-only exports finish here by returning the path and closing; other destinations
        // continue to shareToApp.
        if (selectedApp != null && selectedApp.iconResId == R.drawable.svg_import_1) {
            hideProgress();
            callback.onPathSelected(savePath);
            presenter.clear();
            ResolutionDialog.this.dismiss();
        } else {
            shareToApp();
        }
      }

      private void handleExportPath(String path) {
        // A success report whose file does not exist is ignored, so savePath stays null.
        if (!FileUtils2.pathExists(path)) {
          return;
        }
        findViewById(R.id.rl_ad).setVisibility(View.GONE);
        savePath = path;
        presenter.onStop();
        DraftStore.getInstance().reportAsync();
        UiLogger.logLink("Export path:" + path);
        // The gallery copy happens before media info is read; finishExport then receives both
        // paths.
        String publicPath = MediaFileUtils.saveVideoToGallery(activity, path, exportWorks.getCoverPath());
        ImageLoader2.loadMediaInfo(activity, path, (cover, width, height, duration) ->
            finishExport(publicPath, path, cover, width, height, duration)
        );

        PosterBehaviorEvent.onEventWorkAdd();
        long endTime = System.currentTimeMillis();
        long cost = endTime - startTime;
        // Reports elapsed time since the last start together with the target export height.
        callback.onTrim(cost, height);
        // In both the GIF and the exporting case the presenter's item 1 is removed.
        if (callback.isGifEnabled()) {
          presenter.removeItem(1);
        } else if (callback.isExporting()) {
          presenter.removeItem(1);
        }
        UiLogger.logLink("Export: end" + ",video duration:" + presenter.getTime(1));
      }

      @Override public void onCancel() {
        ToastUtil.showText(activity.getString(R.string.export_canceled));
      }

      @Override public boolean isAutoWatermark() {
        // Always true here; the actual watermark decision is the flag passed to exportInternal.
        return true;
      }

      @Override public void onStart() {
        startTime = System.currentTimeMillis();
      }

      @Override public void onSuccess(String path) {
        handleExportPath(path);
      }
    });
    // Estimated output size from presenter time and bitrate, e.g. a time of 10000 at 8.5 gives
    // 10000 * 8.5 / 1000 / 8 = 10.625, formatted to 10.6.
    float duration = presenter.getTime(1) * bitrate / 1000 / 8;
    float requireSpace = SafeParser.toFloat(new DecimalFormat("0.0").format(duration));
    handler.setRequiredSpace(requireSpace);

    ExportConfig exportConfig = new ExportConfig();
    exportConfig.setSizeByRatio(height, ratio);
    // Converts megabits to bits per second, e.g. 8.5 becomes 8,500,000.
    exportConfig.setBitrate((int) (bitrate * 1000 * 1000));
    exportConfig.setFrameRate(frameRate);
    // If the encoder type cannot be set, the exception is printed and the configuration keeps its
    // existing encoder.
    try {
      exportConfig.trySetEncoderType(0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The target path must be assigned before exportInternal reads it back from the works record.
    exportWorks.setVideoPath(PathUtils.createVideoPath(exportDir));
    handler.exportInternal(shouldShowWatermark(), exportWorks.getVideoPath(), exportConfig, null);
    return handler;
  }

  public final boolean isLockedResolution() {
      // 480p is never locked; 720p and 1080p follow their config switches.
      if (resolution == 100) return false;
      if (resolution == 101) return !is720pAvailable();
      if (resolution == 102) return !is1080pAvailable();
      // 2K and any unknown code count as locked even for VIP users, so callers check VIP
      // separately.
      return true;
  }
}
