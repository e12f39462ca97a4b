/*
 * Lets the user apply a server-side style to the first media item of the editor's current scene,
 * inside a host activity that must implement EditorView. Style entries come from the presenter
 * into a horizontal adapter whose position 0 is a locally added "none" entry. Picking an entry
 * does one of three things: it restores the original path, reuses a result already on disk, or
 * uploads the original through StyleSynthesisUploadManager behind a preview dialog, with non-VIP
 * users first going through an ad. Upload callbacks push progress into dialog and activity views
 * and, on success, swap the scene's media via replaceSceneMedia, which records one undo step per
 * showing and hands the scene back to the editor. targetScene pins the scene a request started on
 * while currentScene follows the editor, and selectedPosition remembers the last applied entry so
 * failures and cancelled ads can restore the adapter selection.
 */
package com.cylerix.function.macaron;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.common.res.view.progress.square.SmallProgressView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.StyleEntitises;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.function.macaron.adapter.MacaronItemAdapter;
import com.cylerix.model.VideoOb;
import com.cylerix.view.ad.LoadingADHelper;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;
import com.cylerix.view.widgets.DataBlockView;
import com.bytedance.sdk.open.tiktok.utils.Md5Utils;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;
import com.syvitia.imageshow.ImageShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import task.TaskRunner;

import app.dialog.Dialogs;
import app.permission.ToastUtil;
import app.editor.host.Toggleable;
import app.editor.host.ItemListener;
import app.editor.host.EditorView;
import app.media.PathUtils;
import app.macaron.style.contract.StyleContract;
import app.macaron.style.presenter.StylePresenter;
import app.export2.StyleSynthesisUploadManager;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.ads.AdManager;
import app.codes.ServiceCodes;
import app.upload.callback.UploadCallback;

/**
 * Implements StyleView so the presenter can push style pages and load errors back here, and
 * Toggleable so the editor host can query isEnabled and signal scene switches.
 */
public class MacaronFragment extends BaseFragment<StyleContract> implements StyleContract.StyleView, Toggleable {

    public View maskView, firstTipView;
    public RecyclerView recyclerView;
    public MacaronItemAdapter adapter;
    public Dialog tipDialog, vipDialog;
    /**
     * Refreshed in onResume from the account module; the synthesis path also requires
     * isVipActive(false), so both must hold for the ad-free route.
     */
    public boolean isVip = false;

    public EditorView editorView;
    public TextView progressText, bottomProgressText;
    public SmallProgressView smallProgressView;
    /**
     * Adapter position of the last style actually applied, saved in replaceSceneMedia; the adapter
     * is put back on it whenever a pick is refused, an ad is not finished or fails, or replacement
     * throws.
     */
    public int selectedPosition;
    /**
     * Scene captured when a style is picked, so an upload that finishes after the user switches
     * scenes still writes into the scene it started from.
     */
    public Scene targetScene;
    /**
     * Scene the editor currently shows; switchScene clears it and refreshCurrentScene reloads it,
     * and it must be set before isStaticImage, selectMacaronByNumber or a style pick runs, since
     * each reads its first media object.
     */
    public Scene currentScene;
    public LinearLayout titleLayout;
    public ProgressBar progressBar;
    /**
     * Set when an upload starts and read by onSuccess to keep the preview dialog up for a minimum
     * time for non-VIP users.
     */
    public long synthesisStartTime = 0;
    /**
     * Whether this showing has already saved an undo step; onHiddenChanged clears it each time the
     * fragment becomes visible.
     */
    public boolean editorStarted = false;

    /**
     * Message 1 hides the activity's title bar; every sender removes pending 1 messages first, so
     * only the newest delay takes effect.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    titleLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    public static MacaronFragment newInstance() {
        return new MacaronFragment();
    }

    /**
     * Chooses the dialog with the same two VIP checks used before synthesis starts; either path
     * replaces tipDialog, which the upload callbacks later dismiss.
     */
    public final void showPreviewDialog(String path) {

        if (isVip && CoreService.getInstance().getAccountModule().isVipActive(false)) {
            showVipPreviewDialog(path);
        } else {
            showNoVipPreviewDialog(path);
        }
    }


    /**
     * Non-VIP preview: shows the source image, the chosen style tile, and a progress bar kept in
     * progressBar for onProgress, plus a native ad in the dialog's ad container.
     */
    public final void showNoVipPreviewDialog(String path) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_macaron_novip_dialog, null);
        DataBlockView dataBlockView = dialogView.findViewById(R.id.viewDbv);
        dataBlockView.setBlockCardRadius(0);
        final ImageView ivTop = dialogView.findViewById(R.id.ivTop);
        final TextView tvLater = dialogView.findViewById(R.id.tvLater);
        SmallProgressView previewProgressView = dialogView.findViewById(R.id.spv);
        // The progress square sits 8 dp inside the style tile sized below; on a 1080 px wide
        // screen at density 3, the tile is 216 px wide and 216 + 54 = 270 px tall, and this view
        // is 192 px wide and 270 − 24 = 246 px tall.
        previewProgressView.getLayoutParams().height =
            DisplayUtil.getScreenWidth() / 5 + DisplayUtil.dpToPx(18.0F)
                - DisplayUtil.dpToPx(8.0F);
        previewProgressView.getLayoutParams().width = DisplayUtil.getScreenWidth() / 5 - DisplayUtil.dpToPx(8.0F);
        progressBar = dialogView.findViewById(R.id.pbProgress);
        ImageShow.getInstance().loadRounded(getContext(), ivTop, path, 15, 0);
        // Later closes the dialog and the panel but leaves the upload running; onSynthesisFinished
        // then shows a completion toast because the dialog is no longer showing. The title bar is
        // shown for three seconds, then hidden by message 1.
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                onBackPressed();
                updateProgressVisibility();
                titleLayout.setVisibility(View.VISIBLE);
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        });
        // The style tile is only filled when the selected entry has an icon URL, which is also the
        // only case in which startSynthesis uploads anything.
        StyleEntitises.Entities entity = adapter.getEntityAt(adapter.getSelectedPosition());
        if (!TextUtils.isEmpty(entity.iconUrl)) {
            dataBlockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageShow.getInstance().loadForFragment(this, entity.iconUrl, dataBlockView.getIvIcon());
            dataBlockView.setText(entity.cname);
            dataBlockView.setTextBackGroundColor(R.color.data_none);
            dataBlockView.setShowBarBackGroundColor(R.color.data_none, 0.7);
            dataBlockView.getLayoutParams().height = DisplayUtil.getScreenWidth() / 5 + DisplayUtil.dpToPx(18.0F);
            dataBlockView.getLayoutParams().width = DisplayUtil.getScreenWidth() / 5;
        }
        // Neither back nor an outside touch closes it; it is dismissed only by Later or by an
        // upload callback.
        tipDialog = Dialogs.createViewCancelable(getContext(), dialogView, true);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setCancelable(false);
        tipDialog.show();
        showNativeAd(dialogView);
    }

    /**
     * VIP preview: same layout sizing as the non-VIP one, but progress goes to smallProgressView
     * and no ad is shown while isVip is true.
     */
    public final void showVipPreviewDialog(String path) {

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_macaron_dialog, null);
        if (!isVip) {
            dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_macaron_novip_dialog, null);
        }
        DataBlockView dataBlockView = dialogView.findViewById(R.id.viewDbv);
        dataBlockView.setBlockCardRadius(0);
        final ImageView ivTop = dialogView.findViewById(R.id.ivTop);
        final TextView tvLater = dialogView.findViewById(R.id.tvLater);
        // Kept in the field so onProgress can drive it while this dialog is up.
        smallProgressView = dialogView.findViewById(R.id.spv);
        smallProgressView.getLayoutParams().height =
            DisplayUtil.getScreenWidth() / 5 + DisplayUtil.dpToPx(18.0F)
                - DisplayUtil.dpToPx(8.0F);
        smallProgressView.getLayoutParams().width = DisplayUtil.getScreenWidth() / 5 - DisplayUtil.dpToPx(8.0F);
        ImageShow.getInstance().loadRounded(getContext(), ivTop, path, 15, 0);
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                onBackPressed();
                updateProgressVisibility();
                titleLayout.setVisibility(View.VISIBLE);
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        });
        StyleEntitises.Entities entity = adapter.getEntityAt(adapter.getSelectedPosition());
        if (!TextUtils.isEmpty(entity.iconUrl)) {
            dataBlockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageShow.getInstance().loadForFragment(this, entity.iconUrl, dataBlockView.getIvIcon());
            dataBlockView.setText(entity.cname);
            dataBlockView.setTextBackGroundColor(R.color.data_none);
            dataBlockView.setShowBarBackGroundColor(R.color.data_none, 0.7);
            dataBlockView.getLayoutParams().height = DisplayUtil.getScreenWidth() / 5 + DisplayUtil.dpToPx(18.0F);
            dataBlockView.getLayoutParams().width = DisplayUtil.getScreenWidth() / 5;
        }
        tipDialog = Dialogs.createViewCancelable(getContext(), dialogView, true);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setCancelable(false);
        tipDialog.show();
        if (!isVip) {
            showNativeAd(dialogView);
        }
    }

    /**
     * Uploads the original path with the selected entry's number. The entity is captured now, so a
     * later change of adapter selection does not change what is applied on success. Does nothing
     * when the entry has no icon URL.
     */
    public final void startSynthesis(String path) {

        StyleEntitises.Entities entity = adapter.getEntityAt(adapter.getSelectedPosition());
        if (!TextUtils.isEmpty(entity.iconUrl)) {
            synthesisStartTime = System.currentTimeMillis();

            StyleSynthesisUploadManager.getSharedInstance().upload(getContext(), path, entity.number,
                new UploadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        // Each UI callback first returns if the host activity is gone, destroyed
                        // or finishing, so views of a closed screen are not touched.
                        if (getSafeActivity() == null || getSafeActivity().isDestroyed() || getSafeActivity().isFinishing()) {
                            return;
                        }
                        // Only the views that exist are updated: progressBar comes from the
                        // non-VIP dialog, smallProgressView from the VIP one, and the two texts
                        // from the activity and the panel.
                        if (smallProgressView != null) {
                            smallProgressView.setProgress(progress);
                        }
                        if (progressText != null) {
                            progressText.setText(progress + "%");
                        }
                        if (bottomProgressText != null) {
                            bottomProgressText.setText(getString(R.string.macaron_txt_process) + progress
                                + "%");
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String fpath) {
                        // non-VIP users see the progress dialog for at least 4 seconds
                        if (isVip || System.currentTimeMillis()-synthesisStartTime>=4000){
                            // VIP result, or the minimum time has already passed: apply it right
                            // away on the UI thread executor.
                            TaskRunner.call(()->{
                                onSynthesisFinished(fpath, entity);
                                return null;
                            }, TaskRunner.UI_THREAD_EXECUTOR);
                        } else {
                            // Example: a non-VIP result arriving 1500 ms after the start waits
                            // 4000 − 1500 = 2500 ms more, then runs on the UI thread.
                            TaskRunner.delay(4000-(System.currentTimeMillis()-synthesisStartTime))
                                    .continueWith(__ -> {
                                        onSynthesisFinished(fpath, entity);
                                        return null;
                                    }, TaskRunner.UI_THREAD_EXECUTOR);
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (getSafeActivity() == null || getSafeActivity().isDestroyed() || getSafeActivity().isFinishing()) {
                            return;
                        }
                        // On failure, the scene's stored style is reselected only if the user is
                        // still on the scene that started the upload, and the title bar is hidden
                        // at once.
                        if (tipDialog != null && tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                        ToastUtil.showDefaultMessage();
                        if (targetScene == currentScene) {
                            selectMacaronByNumber();
                        }
                        updateProgressVisibility();
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);

                    }

                    @Override
                    public void onWealthLimit() {
                        if (getSafeActivity() == null || getSafeActivity().isDestroyed() || getSafeActivity().isFinishing()) {
                            return;
                        }
                        // Quota refusal gets the same cleanup as failure but ends with the
                        // subscription dialog instead of a toast.
                        AgentEvent.report("style_synthesis_crack");
                        if (tipDialog != null && tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                        if (targetScene == currentScene) {
                            selectMacaronByNumber();
                        }
                        updateProgressVisibility();
                        showVipDialog();
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                });
        }
    }

    /**
     * Final step of a successful upload. If the preview dialog is still up it is just closed;
     * otherwise the user had left it and gets a completion toast. Either way the result replaces
     * the media of targetScene.
     */
    public final void onSynthesisFinished(String fpath, StyleEntitises.Entities entity) {
        if (getSafeActivity() == null || getSafeActivity().isDestroyed() || getSafeActivity().isFinishing()) {
            return;
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        } else {
            ToastUtil.showResId(R.string.macaron_txt_process2);
        }

        replaceSceneMedia(fpath, entity.number);
        updateProgressVisibility();
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void showStyles(List<? extends StyleEntitises.Entities> data) {
        // Null or empty pages are ignored, leaving existing entries, including the none entry at
        // position 0, unchanged.
        List<StyleEntitises.Entities> entitiesList = new ArrayList<StyleEntitises.Entities>();
        if (data != null && !data.isEmpty()) {
            entitiesList.addAll(data);
            adapter.appendEntities(entitiesList);
        }
    }

    @Override
    public void onLoadError() {
        ToastUtil.showDefaultMessage();
    }

    /**
     * Builds the panel: clears synthesized files, sets up the first-use tip, binds views from both
     * the fragment root and the host activity, and installs the adapter listener that drives every
     * style pick. Ends with refreshCurrentScene, so editorView must already be set.
     */
    public final void initView() {
        // Because this directory is emptied here, the cache check at a style pick only succeeds
        // for results whose working-directory file was written after this point.
        FileUtils2.deletePath(PathUtils.getMacaronDir());
        maskView = $(R.id.mask);
        // A null listener still marks the view clickable, so when visible it takes touches instead
        // of passing them to the views below.
        maskView.setOnClickListener(null);
        firstTipView = $(R.id.rlFirst);
        firstTipView.setOnClickListener(null);
        bottomProgressText = (TextView) $(R.id.tvBottomProgress);
        // The tip shows until Got it is tapped, which stores false under the same key so later
        // openings skip it.
        boolean isFirst = ConfigMng.getInstance().getBoolean("key_is_first_macaron", true);
        if (isFirst) {
            firstTipView.setVisibility(View.VISIBLE);
        } else {
            firstTipView.setVisibility(View.GONE);
        }
        $(R.id.tvGot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigMng.getInstance().putBoolean2("key_is_first_macaron", false);
                firstTipView.setVisibility(View.GONE);
            }
        });
        recyclerView = (RecyclerView) $(R.id.rv_data);
        // These two views belong to the host activity's layout, not this fragment's root, so they
        // are looked up through the activity.
        progressText = getSafeActivity().findViewById(R.id.tvMacaronProgress);
        titleLayout = getSafeActivity().findViewById(R.id.viewTitleMacaron);
        adapter = new MacaronItemAdapter(getContext());
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ItemListener<StyleEntitises.Entities>() {

            @Override
            public void onItemAdded(StyleEntitises.Entities entity) {
            }

            @Override
            public void onItemChanged(int position, StyleEntitises.Entities entity) {
                // Entry point for every style tap. Position 0 restores the original media. Other
                // positions are refused only for a payStatus 2 entry without VIP; otherwise they
                // reuse a cached result, start synthesis directly for active VIPs, or go through a
                // reward ad first.
                targetScene = currentScene;
                String path = null;
                // The source path is stored on the VideoOb tag at the first pick, so later picks
                // always style the unstyled original rather than a previous result. Media without
                // a VideoOb tag leaves path null and the tap is ignored.
                Object mediaTag = currentScene.getMediaObjects().get(0).getTag();
                if (mediaTag instanceof VideoOb) {
                    path = ((VideoOb) mediaTag).getMacaronPath();
                    if (TextUtils.isEmpty(path)) {
                        path = currentScene.getMediaObjects().get(0).getMediaPath();
                        ((VideoOb) mediaTag).setMacaronPath(path);
                    }
                }
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                if (position != 0) {
                    // Equivalent to refusing only when payStatus is 2 and isVip is false.
                    if ((entity.payStatus == 2 && isVip) || entity.payStatus != 2) {

                        //判断本地是否有这个效果
                        String localPath = findLocalMacaron(Md5Utils.hexDigest(path) + entity.number, false);
                        // The lookup key is the hex MD5 of the source path followed by the style
                        // number, for example digest + "12" for style 12. Both the working and the
                        // default directory must hold a match, and the default copy is the one
                        // applied.
                        String defaultPath = findLocalMacaron(Md5Utils.hexDigest(path) + entity.number, true);

                        if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(defaultPath)) {
                            replaceSceneMedia(defaultPath, entity.number);
                        } else {
                            // Active VIPs skip the ad; the preview dialog is shown before the
                            // upload starts, so onProgress has views to update.
                            if (isVip && CoreService.getInstance().getAccountModule().isVipActive(false)) {
                                AgentEvent.report("style_synthesis");
                                showPreviewDialog(path);
                                startSynthesis(path);
                            } else {
                                final String path1 = path;
                                // Starts a reward ad load unless one is already loading, then
                                // shows it through the loading helper. An unfinished playback, a
                                // load failure or an interstitial close puts the selection back;
                                // onRewardAdClose does nothing.
                                if (!AdUtils.getInstance().isAdLoading(ServiceCodes.getAlternateCode())) {
                                    AdUtils.getInstance().loadRewardAd(getSafeActivity(), ServiceCodes.getAlternateCode(), new SimpleGoogleAdmob());
                                }
                                LoadingADHelper.Companion.newInstance(getSafeActivity(), $(R.id.layoutFragment))
                                    .show(false, false, new LoadingADHelper.IADCallback() {
                                        @Override
                                        public void onPlayClose(boolean isFinish) {
                                            if (!isFinish) {
                                                adapter.setSelectedPosition(selectedPosition);
                                                return;
                                            }
                                            AgentEvent.report("style_synthesis");
                                            showPreviewDialog(path1);
                                            // On API 26 and up the upload starts one second after
                                            // the dialog, on the UI thread; on earlier versions it
                                            // starts immediately.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                TaskRunner.delay(1000)
                                                        .continueWith(__ -> {
                                                            startSynthesis(path1);
                                                            return null;
                                                        }, TaskRunner.UI_THREAD_EXECUTOR);
                                            } else {
                                                startSynthesis(path1);
                                            }
                                        }

                                        @Override
                                        public void loadAdFail() {
                                            adapter.setSelectedPosition(selectedPosition);
                                        }

                                        @Override
                                        public void onInterstitialAdClose() {
                                            adapter.setSelectedPosition(selectedPosition);
                                        }

                                        @Override
                                        public void onRewardAdClose() {
                                        }

                                    });
                            }
                        }
                    } else {
                        // Paid style for a non-VIP user: the tap is undone in the adapter before
                        // the subscription dialog appears.
                        AgentEvent.report("style_vippopout");
                        adapter.setSelectedPosition(selectedPosition);
                        // 展示会员售卖弹框
                        showVipDialog();
                    }
                } else {
                    //空
                    replaceSceneMedia(path, entity.number);
                }
            }

            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public boolean isItemValid(int positon) {
                return false;
            }
        });
        // Runs last, after the adapter and listener exist, so the saved style can be selected and
        // the mask state set.
        refreshCurrentScene();
    }

    /**
     * Fills the dialog's ad container. After a load-success callback it calls itself again with
     * the same view, and it returns early whenever the activity is null or the fragment is not
     * running.
     */
    public final void showNativeAd(final View adView) {
        if (getSafeActivity() == null || !isRunning) {
            return;
        }
        LoadingADHelper.Companion.showNativeAD(getSafeActivity(), adView.findViewById(R.id.rl_ad),
                R.layout.view_custom_native_template_download,
                new SimpleGoogleAdmob() {
                    @Override
                    public void loadAdSuccess(int type, int netWorkId) {
                        super.loadAdSuccess(type, netWorkId);
                        showNativeAd(adView);
                    }
                },
                true);
    }

    @Override
    public StyleContract bindPresenter() {
        return new StylePresenter(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView; any other context makes this cast throw.
        editorView = (EditorView) context;
    }


    @Override
    public int onBackPressed() {
        // Hides the editor panel through the host and returns -1 whether or not a host is
        // attached.
        if (editorView == null) {
            return -1;
        }

        editorView.setVisibleState(false, false);
        return -1;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_macaron, container, false);
        // Sure records two usage events, then closes the panel the same way back does.
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AgentEvent.report("style_use");
                AgentEvent.report("filter_use");
                onBackPressed();
            }
        });
        $(R.id.ivCancel).setVisibility(View.GONE);


        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.index_txt_style);
        // initView must run before loadStylesIfEmpty, which reads the adapter it creates; initView
        // in turn relies on editorView from onAttach.
        initView();
        loadStylesIfEmpty();
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown: refill styles if only the none entry is present, allow a new undo step, and
        // resync with the editor's scene. When hidden: tell the editor to update.
        if (!hidden) {
            loadStylesIfEmpty();
            editorStarted = false;
            if (editorView != null) {
                refreshCurrentScene();
            }
        } else {
            editorView.onUpdate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a status change made while the fragment was paused applies to
        // the next pick.
        isVip = CoreService.getInstance().getAccountModule().isVip();
    }

    /**
     * 当前段落媒体文件是否为静态图片（非 webp/gif）
     */
    public final boolean isStaticImage() {
        // Only the first media object is checked. Example: an existing /a/b.jpg of image type
        // returns true, while b.gif, b.webp, a missing file or a non-image type returns false.
        MediaObject object = currentScene.getMediaObjects().get(0);
        if (object != null && object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            String path = object.getMediaPath();
            if (!TextUtils.isEmpty(path) && new File(path).exists() && !FileUtil.getFileExtension(path).equals(".webp") && !FileUtil.getFileExtension(path).equals(".gif")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void switchScene() {
        currentScene = null;
        if (editorView != null) {
            refreshCurrentScene();
        }
    }

    public final void loadStylesIfEmpty() {
        // A count of 0 or 1 means at most the local none entry is present. An empty adapter is
        // seeded with none (cid 0) at position 0, then page 1 is requested, and its results arrive
        // through showStyles.
        if (adapter != null && adapter.getItemCount() <= 1) {
            if (adapter.getItemCount() == 0) {
                List<StyleEntitises.Entities> entities = new ArrayList<>();
                StyleEntitises.Entities entity = new StyleEntitises().new Entities();
                entity.cid = 0;
                entity.cname = getString(R.string.none);
                entities.add(entity);
                adapter.setEntities(entities, 0);
            }
            getSupportPresenter().loadPage(1);
        }
    }

    public final void refreshCurrentScene() {
        // Needs editorView set and a current scene with at least one media object, since both
        // following calls read index 0.
        currentScene = editorView.getCurrentScene();
        selectMacaronByNumber();
        updateProgressVisibility();
    }

    /**
     * 选择数据中保存的滤镜特效
     */
    public void selectMacaronByNumber() {
        // Restores the adapter highlight from the style number saved on the VideoOb tag; other tag
        // types leave the selection as is.
        Object mediaTag = currentScene.getMediaObjects().get(0).getTag();
        if (mediaTag instanceof VideoOb) {
            String number = ((VideoOb) mediaTag).getMacaronNumber();
            adapter.selectByNumber(number);
        }
    }

    /**
     * Scans one directory, the default or the working one, for the first file name containing
     * name. Returns null when the directory is missing or empty or nothing matches. File.list
     * order is unspecified, so with several matches any of them may be returned.
     */
    public final String findLocalMacaron(String name, boolean isDefault) {
        String path = PathUtils.getMacaronDefaultDir();
        if (!isDefault) {
            path = PathUtils.getMacaronDir();
        }
        String[] files = new File(path).list();
        if (files != null && files.length > 0) {
            for (String f : files) {
                if (f.contains(name)) {
                    return path + "/" + f;
                }
            }
        }
        return null;
    }

    public final void replaceSceneMedia(String path, String macaronNumber) {
        // Builds an image MediaObject for path that takes over the old item's geometry, timing,
        // trim, tag and effects, writes the style number to the tag, and puts the object at index
        // 0 of targetScene. It then asks the editor to replace that scene.
        final MediaObject mediaObject = targetScene.getMediaObjects().get(0);
        try {
            MediaObject newObject = new MediaObject(path, MediaType.MEDIA_IMAGE_TYPE);
            // The undo step is recorded at most once between showings, because onHiddenChanged clears the flag.
            if (!editorStarted) {
                editorStarted = true;
                editorView.getTimeline().saveStepWithLabel(getString(R.string.index_txt_style));
            }
            selectedPosition = adapter.getSelectedPosition();
            newObject.setMixFactor(mediaObject.getMixFactor());
            newObject.setSpeed(mediaObject.getSpeed());
            newObject.setAspectFitMode(mediaObject.getAspectFitMode());
            newObject.setRotation(mediaObject.getRotation());
            newObject.setShowAngle(mediaObject.getShowAngle());
            newObject.setFlipType(mediaObject.getFlipType());
            newObject.setShowRect(mediaObject.getShowRectCopy());
            newObject.setClipRect(mediaObject.getClipRect());
            newObject.setIntrinsicDuration(mediaObject.getIntrinsicDuration());
            newObject.setTag(mediaObject.getTag());
            newObject.setAlpha(mediaObject.getAlpha());
            newObject.setMusicFilterType(mediaObject.getMusicFilterType());
            newObject.setOffsetX(mediaObject.getOffsetX());
            newObject.setOffsetY(mediaObject.getOffsetY());
            newObject.setTrim(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
            newObject.setIntrinsicDuration(mediaObject.getIntrinsicDuration());
            newObject.setMask(mediaObject.getMask());
            newObject.setClearImageAnimation(mediaObject.getClearImageAnimation());
            Object tag = newObject.getTag();
            // This stored number is what selectMacaronByNumber reads later to restore the
            // highlight.
            if (tag instanceof VideoOb) {
                ((VideoOb) tag).setMacaronNumber(macaronNumber);
            }

            // The new object takes the place of the media at index 0.
            targetScene.getMediaObjects().set(0, newObject);
            editorView.setEditable(true, false);

            // get index of target scene
            List<Scene> sceneList = editorView.getSceneList();
            // The scene is found by reference, not equality. If the editor no longer lists it,
            // targetScene is still changed but replaceScene is not called.
            int index = -1;
            for (int i = 0; i < sceneList.size(); i++) {
                if (sceneList.get(i) == targetScene) {
                    index = i;
                    break;
                }
            }

            // hand the changed scene back to the editor
            if (index != -1) {
                editorView.replaceScene(index, targetScene);
            }

        } catch (Exception e) {
            // Any error logs the trace, puts the adapter back on selectedPosition and shows the
            // default toast.
            e.printStackTrace();
            adapter.setSelectedPosition(selectedPosition);
            ToastUtil.showDefaultMessage();
        }
    }

    /**
     * 更新合成提示view的显示状态
     */
    public final void updateProgressVisibility() {
        // Cases: a static image with the uploader ready hides both; other media with the uploader
        // ready shows only the mask; an uploader that is not ready shows the mask and the bottom
        // progress text.
        if (isStaticImage() && StyleSynthesisUploadManager.getSharedInstance().isReady2()) {
            maskView.setVisibility(View.GONE);
            bottomProgressText.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
            if (!StyleSynthesisUploadManager.getSharedInstance().isReady2()) {
                bottomProgressText.setVisibility(View.VISIBLE);
            } else {
                bottomProgressText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 弹窗提示开通会员订阅
     */
    public final void showVipDialog() {
        // Built fresh on each call and kept in vipDialog so every button can dismiss it; back and
        // outside touches do not close it.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_vip_dialog, null);

        final TextView tryText = dialogView.findViewById(R.id.tvTry);
        final TextView moreText = dialogView.findViewById(R.id.tvMore);
        final ImageView closeView = dialogView.findViewById(R.id.ivVipClose);

        // Try closes the dialog and hands off to the host's unlock flow; More opens the
        // subscription page from the activity, then closes the dialog.
        tryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentEvent.report("style_subscription");
                AgentEvent.report("subscription");
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.dismiss();
                }
                editorView.onUnlockClicked();
            }
        });
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentEvent.report("style_subscription");
                AgentEvent.report("subscription");
                AdManager.openVipPage(getSafeActivity(), 57);
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.dismiss();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.dismiss();
                }
            }
        });

        vipDialog = Dialogs.createViewCancelable(getContext(), dialogView, true);
        vipDialog.setCanceledOnTouchOutside(false);
        vipDialog.setCancelable(false);
        vipDialog.show();
    }
}
