/*
 * Shows a full-screen, bottom-anchored dialog with a grid of share targets: a download entry,
 * whichever known video apps are installed, and a "more" entry. Tapping an item asks for storage
 * permission, reports the item's event, and then resolves a local video file. An http(s) URL is
 * taken from a cached copy or downloaded with progress and, for non-VIP users, a native ad. Any
 * other value is used directly as a local path. The file is then passed to shareToApp, which
 * dispatches by package name and dismisses. A Facebook share only completes if the host activity
 * forwards its onActivityResult here.
 */
package app.video.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.adapter.ThirdShareAppAdapter;
import com.cylerix.model.LocalAppInfo;
import com.cylerix.view.ad.LoadingADHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;

import java.io.File;
import java.util.ArrayList;

import app.dialog2.AppDialog;
import app.download.OkHttpToolkit;
import app.download.OkHttpToolkit.DownloadRequest;
import app.download.OkHttpToolkit.SimpleDownloadListener;
import app.editor.host.ItemListener;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.media.EditorUtils;
import app.media.MediaFileUtils;
import app.permission.AnimatorUtils;
import app.permission.PermissionUtils;
import app.permission.ToastUtil;
import app.share.ShareUtils;

// Dialog used to share a video
public class VideoShareDialog extends AppDialog {
    /**
     * Base name without extension; ".mp4" is appended for both the temp-folder and camera-folder
     * lookups.
     */
    private String fileName;
    /**
     * Either an http(s) URL or a local file path; when empty, a tap reports its event and then
     * does nothing.
     */
    private String downloadUrl;
    /**
     * Resolved local file handed to the share helpers; it is assigned before every shareToApp
     * call.
     */
    private String videoPath;

    private RecyclerView shareRecyclerView;
    private ThirdShareAppAdapter shareAdapter;
    /**
     * Only set by a Facebook share, and read solely by onActivityResult.
     */
    private CallbackManager callbackManager;
    private View progressView;
    private TextView progressText;
    /**
     * Item last tapped; an iconResId equal to svg_import_1 marks the download-only entry, which
     * saves without sharing.
     */
    private LocalAppInfo selectedApp;
    private Activity activity;

    /**
     * The Activity is kept because the share helpers, permission requests and string lookups below
     * all take it.
     */
    public VideoShareDialog(Activity mContext) {
        super(mContext, R.style.DialogVipContent);
        activity = mContext;
    }

    public static VideoShareDialog create(Activity context) {
        return new VideoShareDialog(context);
    }

    /**
     * No-op without a selection. Otherwise it starts the share and dismisses immediately, so the
     * Facebook callback runs after the dialog is gone. A Facebook error falls back to the chooser
     * aimed at the same package, and cancellation is silent.
     */
    private void shareToApp() {
        if (selectedApp == null) {
            return;
        }
        hideProgress();
        if ("com.zhiliaoapp.musically".equals(selectedApp.pkgName)) {
            ShareUtils.shareToTikTok(activity, videoPath, null, true);
        } else if ("com.facebook.katana".equals(selectedApp.pkgName)) {
            callbackManager = ShareUtils.shareToFacebook(activity, videoPath, "#MagicVideoMaker ",
                    true, new FacebookCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            ToastUtil.showResId(R.string.index_txt_success);
                            AgentEvent.reportAndFB("share_facebook_success");
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                            ShareUtils.shareFileChooser(activity, selectedApp.pkgName, videoPath);
                        }
                    });
        } else {
            ShareUtils.shareFileChooser(activity, selectedApp.pkgName, videoPath);
        }
        dismiss();
    }

    public void show(@NonNull String downloadUrl, @NonNull String fileName) {
        showBottom(downloadUrl, fileName, false);

    }

    /**
     * super.show() runs first so the window exists and onCreate has inflated the layout before the
     * window is made match-parent with no decor padding. The URL and name are stored afterwards,
     * which works because they are read only when an item is tapped.
     */
    public void showBottom(@NonNull String downloadUrl, @NonNull String fileName, boolean bottom) {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_share);
        progressView = findViewById(R.id.viewProgress);
        progressText = findViewById(R.id.tvProgress);

        shareRecyclerView = findViewById(R.id.shareRecyclerView);
        shareRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Share targets are laid out four per row.
        shareRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Must follow the RecyclerView lookup above, since setupShareList sets the adapter on it.
        setupShareList();
        getWindow().setDimAmount(0.5f);
        bindClickListeners();
    }

    /**
     * Lookup order is the temp folder first, then the camera save folder, then a fresh download
     * into the temp folder. For example, fileName "clip" is checked as temp/clip.mp4, then
     * camera/clip.mp4.
     */
    private void startDownload() {
        String saveVideoPath = FileUtil.getTempFolder() +
                File.separator + fileName + ".mp4";
        if (FileUtils2.pathExists(saveVideoPath)) {
            videoPath = saveVideoPath;
            // For the download entry an existing file only triggers a toast; any other entry
            // shares it at once.
            if (selectedApp != null && selectedApp.iconResId == R.drawable.svg_import_1) {
                ToastUtil.showResId(R.string.audio_txt_downloaded);
            } else {
                shareToApp();
            }
            return;
        }
        String cameraVideoPath = FileUtil.getCameraSavePath(activity) +
                File.separator + fileName + ".mp4";
        if (FileUtils2.pathExists(cameraVideoPath)) {
            videoPath = cameraVideoPath;
            if (selectedApp != null && selectedApp.iconResId == R.drawable.svg_import_1) {
                ToastUtil.showResId(R.string.audio_txt_downloaded);
            } else {
                shareToApp();
            }
            return;
        }

        // The progress overlay is shown at 0% before the request starts.
        progressView.setVisibility(View.VISIBLE);
        progressText.setText(activity.getString(R.string.index_txt_downloading) + " " + 0 + "%");
        DownloadRequest request = new DownloadRequest();
        request.url = downloadUrl;
        request.target = new File(saveVideoPath);
        request.size = downloadUrl.hashCode();
        request.taskId = downloadUrl;
        // The ad is requested alongside the download so it fills the wait.
        loadNativeAd();
        OkHttpToolkit.download(request, new SimpleDownloadListener() {

            // These helpers touch views and are only invoked through progressView.post, which runs
            // them on the view's UI thread.
            private void updateProgressText(int finalProgress) {
                progressText.setText(activity.getString(R.string.index_txt_downloading) + " " + finalProgress + "%");
            }

            private void hideAdView() {
                findViewById(R.id.rl_ad).setVisibility(View.GONE);
            }

            // The file is copied to the gallery. If a non-empty gallery path that differs from the
            // temp path comes back, it becomes videoPath and the temp file is deleted. Otherwise
            // the temp file is kept and shared.
            private void onDownloadSucceeded(DownloadRequest request) {
                hideProgress();
                String videopath = request.target.getAbsolutePath();
                String galleryVideoPath = MediaFileUtils.saveVideoToGallery(activity, videopath, null);
                if (!TextUtils.isEmpty(galleryVideoPath) && !galleryVideoPath.equals(videopath)) {
                    videoPath = galleryVideoPath;
                    FileUtils2.deletePath(videopath);
                } else {
                    videoPath = videopath;
                }
                if (selectedApp != null && selectedApp.iconResId == R.drawable.svg_import_1) {
                    ToastUtil.showResId(R.string.index_txt_success);
                } else {
                    shareToApp();
                }
            }

            private void onDownloadCancelled() {
                hideProgress();
            }

            private void onDownloadFailed() {
                EditorUtils.showMessage(activity, R.string.index_txt_error5);
                hideProgress();
            }

            @Override
            public void onProgress(DownloadRequest request, long total, long bps, long download) {
                // Computed in float and truncated, e.g. 2,500,000 of 10,000,000 bytes gives 25. A
                // zero total gives a non-finite float, which the int cast turns into 0 for NaN or
                // Integer.MAX_VALUE for infinity.
                final int progress = (int) (download * 1.0f / total * 100f);
                progressView.post(() -> updateProgressText(progress));
            }

            @Override
            public void onFinished(DownloadRequest request, boolean successed, Throwable error, boolean canceled) {
                // The ad view is hidden for every outcome, and it is posted first, so it runs
                // before the result handler queued next.
                progressView.post(() -> hideAdView());
                if (successed) {
                    progressView.post(() -> onDownloadSucceeded(request));
                } else if (canceled) {
                    progressView.post(() -> onDownloadCancelled());
                } else {
                    progressView.post(() -> onDownloadFailed());
                }
            }
        });
    }


    /**
     * Runs only for non-VIP users when the helper allows native ads. It moves the progress box to
     * screen height / 3 minus 80dp, e.g. 2400px at density 3 gives 800 − 240 = 560px. It then
     * fades the ad container from 0 to 1 over 400ms and loads an ad into it.
     */
    private void loadNativeAd() {
        if (!CoreService.getInstance().getAccountModule().isVipActive(false)) {
            if (LoadingADHelper.Companion.isShowNativeAd(activity)) {
                View progressLayout = findViewById(R.id.downloadProgress);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = DisplayUtil.getScreenHeight() / 3 - DisplayUtil.dpToPx(80f);
                AnimatorUtils.fadeIn(findViewById(R.id.rl_ad), 400, null, 0f, 1f);
                LoadingADHelper.Companion.showNativeAD(activity, findViewById(R.id.rl_ad), R.layout.view_custom_native_template_download, new SimpleGoogleAdmob() {
                    @Override
                    public void loadAdSuccess(int type, int place) {
                        super.loadAdSuccess(type, place);
                        // Each successful load re-enters this method, re-checking VIP and ad
                        // eligibility and requesting another ad into the same container.
                        loadNativeAd();
                    }
                });
            }
        }
    }

    /**
     * Although fadeIn is called, the alpha runs from 1 to 0 over 200ms, and the view is set to
     * GONE only when that animation ends.
     */
    private void hideProgress() {
        AnimatorUtils.fadeIn(progressView, 200, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                progressView.setVisibility(View.GONE);
            }
        }, 1, 0);

    }

    /**
     * With back disabled, a tap on the root area or the close icon is the only way to close the
     * dialog besides completing a share.
     */
    private void bindClickListeners() {
        findViewById(R.id.share_root).setOnClickListener(this::onRootClicked);
        findViewById(R.id.ivClose).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onRootClicked(View view) {
        dismiss();
    }

    /**
     * Order is fixed: download first, then installed apps in the order checked, then "more" last.
     * The list is rebuilt on each call, but an existing adapter is reused.
     */
    private void setupShareList() {
        ArrayList<LocalAppInfo> list = new ArrayList<>();
        int downloadNormalIcon = R.drawable.svg_import_1;
        int bgDownloadNormal = R.color.color_share_download_bg;
        int bgDownloadSuccess = R.color.white;
        // Carries no package name, so it is recognised later only by its icon resource.
        LocalAppInfo download = new LocalAppInfo(null, downloadNormalIcon, bgDownloadSuccess,
                bgDownloadNormal, getContext().getString(R.string.index_txt_downloading3), "template_download1");
        list.add(download);
        if (ShareUtils.isTikTokInstalled(getContext())) {
            LocalAppInfo tiktok = new LocalAppInfo("com.zhiliaoapp.musically",
                    R.drawable.ve_share_tiktok, 0, 0, getContext().getString(R.string.share_txt_share5), "share_tiktok");
            list.add(tiktok);
        }
        if (ShareUtils.isPackageInstalled(getContext(), "in.mohalla.video")) {
            LocalAppInfo moj = new LocalAppInfo("in.mohalla.video",
                    R.drawable.ve_share_moj, 0, 0, getContext().getString(R.string.share_txt_share14), "share_moj");
            list.add(moj);
        }

        if (ShareUtils.isPackageInstalled(getContext(), "com.eterno.shortvideos")) {
            LocalAppInfo jo = new LocalAppInfo("com.eterno.shortvideos",
                    R.drawable.ve_share_jo, 0, 0, getContext().getString(R.string.share_txt_share15), "share_josh");
            list.add(jo);
        }

        if (ShareUtils.isPackageInstalled(getContext(), "com.instagram.android")) {
            LocalAppInfo instagram = new LocalAppInfo("com.instagram.android",
                    R.drawable.ve_share_instagram_1, 0, 0, getContext().getString(R.string.share_txt_share3), "share_instagram");
            list.add(instagram);
        }
        if (ShareUtils.isPackageInstalled(getContext(), "com.facebook.katana")) {
            LocalAppInfo facebook = new LocalAppInfo("com.facebook.katana",
                    R.drawable.ve_share_fb_1, 0, 0, getContext().getString(R.string.share_txt_share4), "share_facebook");
            list.add(facebook);
        }

        if (ShareUtils.isPackageInstalled(getContext(), "com.whatsapp")) {
            LocalAppInfo whatsapp = new LocalAppInfo("com.whatsapp",
                    R.drawable.ve_share_wap, 0, 0, getContext().getString(R.string.share_txt_share1), "share_whatsapp");
            list.add(whatsapp);
        }
        // A null package and null event mean this entry reports nothing and reaches the
        // file-chooser branch of shareToApp with no target package.
        LocalAppInfo more = new LocalAppInfo(null, R.drawable.svg_more_right_2_28dp,
                bgDownloadSuccess, R.color.color_share_more_bg,
                getContext().getString(R.string.home_txt_more), null);
        list.add(more);

        if (shareAdapter == null) {
            shareAdapter = new ThirdShareAppAdapter();
        }
        shareRecyclerView.setAdapter(shareAdapter);
        shareAdapter.setApps(list);
        shareAdapter.setListener(new ItemListener() {
            @Override
            public boolean isItemValid(int pos) {
                // Always false for every position.
                return false;
            }

            @Override
            public void onItemChanged(int pos, Object data) {
                // The body is handed to the permission helper as a callback. The event is reported
                // before the URL check, so it fires even when nothing will be shared.
                PermissionUtils.requestStoragePermission(activity, () -> {
                    LocalAppInfo appInfo = (LocalAppInfo) data;
                    if (!TextUtils.isEmpty(appInfo.eventReport)) {
                        AgentEvent.reportAndFB(appInfo.eventReport);
                    }
                    if (TextUtils.isEmpty(downloadUrl)) {
                        return;
                    }
                    selectedApp = appInfo;
                    // The scheme test is case-sensitive, so "HTTPS:" is treated as a path. A path
                    // that does not exist leaves selectedApp set without sharing.
                    if (downloadUrl.startsWith("http:") || downloadUrl.startsWith("https:")) {
                        startDownload();
                    } else if (FileUtils2.pathExists(downloadUrl)) {
                        videoPath = downloadUrl;
                        shareToApp();
                    }
                });

            }

            @Override
            public void onItemSelected(int pos) {

            }

            @Override
            public void onItemAdded(Object item) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        //back disable
    }

    /**
     * The host Activity must forward its result here for the Facebook callback to fire; without a
     * Facebook share this does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
