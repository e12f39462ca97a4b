/*
 * Lets the user pick a style from a horizontal list and apply it to the first media of the
 * editor's current scene, either by reusing a file already on disk or by asking MacaronManager to
 * synthesize a new one. A click on an item runs through the adapter listener built in initView.
 * That listener may gate the work behind a reward ad or a VIP dialog, then shows a progress dialog
 * and starts synthesizeMacaron. Its callbacks end in applyMacaronResult and then applyMacaron,
 * which swaps the scene's slot-0 media and pushes the scene back to the host editor. The steps
 * share state through editScene, previewScene, processDialog, selectedPosition and isVip. onAttach
 * must set editorCallback before onCreateView runs, because initView ends in reloadScene, which
 * reads the current scene from the editor.
 */
package com.pelvovik.fragment.edit;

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

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.common.res.view.progress.square.SmallProgressView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.StyleEntitises;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.bytedance.sdk.open.tiktok.utils.Md5Utils;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.adapter.MacaronItemAdapter;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ad.LoadingADHelper;
import com.pelvovik.ui.widgets.DataBlockView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import async.DelayTask;

import app.common.base.ad.AdConfig;
import app.common.base.dialog.DialogUtil;
import app.common.base.nav.ActivityHelper;
import app.common.base.util.ToastUtil;
import app.common.edit.module.style.macaron.manager.MacaronManager;
import app.common.edit.module.style.macaron.presenter.MacaronPresenter;
import app.common.edit.module.style.macaron.presenter.impl.MacaronPresenterImpl;
import app.kit.util.DensityUtils;
import app.kit.util.FileHelper;
import app.track.listener.AdapterItemListener;
import app.track.listener.BackPressHandler;
import app.track.listener.EditActivityCallback;
import app.track.utils.PathUtils;
import app.track.utils.callback.SynthesisCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view, so loaded style lists arrive in onDataLoaded, and as a
 * back-press handler that always asks the host editor to close this fragment.
 */
public class MacaronFragment extends BaseFragment<MacaronPresenter>
        implements MacaronPresenter.IView, BackPressHandler {

    /**
     * Host activity, cast in onAttach; supplies the scene list, the current scene, player refresh,
     * undo steps and fragment exit.
     */
    public EditActivityCallback editorCallback;
    public RecyclerView dataRecyclerView;
    public MacaronItemAdapter macaronAdapter;
    public LinearLayout titleLayout;
    public View firstGuideLayout;
    public TextView macaronProgressText;
    public TextView bottomProgressText;
    /**
     * Scene that applyMacaron modifies; each item click sets it to previewScene, and synthesis
     * callbacks compare the two to decide whether to re-sync the list selection.
     */
    public Scene editScene;
    /**
     * Scene read from the editor by reloadScene and cleared by switchScene; every lookup of slot-0
     * media for display and detection reads it.
     */
    public Scene previewScene;
    public SmallProgressView smallProgressView;
    public Dialog vipDialog;
    /**
     * Progress dialog shared by both dialog builders; it is dismissed by the "Later" button or by
     * a synthesis callback, whichever comes first.
     */
    public Dialog processDialog;
    /**
     * Refreshed from the user module on each onResume, and read both for locked items and for
     * choosing between the ad flow and direct synthesis.
     */
    public boolean isVip = false;
    /**
     * Set when synthesis starts, so onSuccess can hold the result until at least 4000 ms have
     * passed for non-VIP users.
     */
    public long startTime = 0L;
    /**
     * Makes sure only one undo step is saved per showing of the fragment; onHiddenChanged clears
     * it when the fragment is shown again.
     */
    public boolean hasReset = false;

    public View maskView;
    public ProgressBar progressBar;
    /**
     * Adapter position of the last style applied; written back into the adapter whenever a click
     * is cancelled, refused or fails, so the highlight returns to what is really applied.
     */
    public int selectedPosition;

    /**
     * Message 1 hides the title layout; senders remove any pending 1 first, so only the latest
     * delay counts. The no-argument Handler binds to the looper of the thread that constructs the
     * fragment.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    titleLayout.setVisibility(View.GONE);
                    break;
            }
        }

    };

    public static MacaronFragment newInstance() {
        return new MacaronFragment();
    }

    @Override
    public boolean isShowLoading() {
        return false;
    }

    @Override
    public void onLoadError() {
        ToastUtil.showError();
    }

    /**
     * Binds views, shows the first-run guide until it is dismissed, wires up the list, then loads
     * the current scene; editorCallback must already be set.
     */
    public final void initView() {
        FileHelper.createDir(PathUtils.getMacaronDir());
        maskView = $(R.id.mask);
        // Setting a listener, even a null one, makes the view clickable, so the mask swallows
        // touches instead of passing them to the views underneath.
        maskView.setOnClickListener(null);
        firstGuideLayout = $(R.id.rlFirst);
        firstGuideLayout.setOnClickListener(null);
        bottomProgressText = (TextView) $(R.id.tvBottomProgress);
        // The flag defaults to true, so the guide shows until "Got" stores false.
        if (ConfigMng.getInstance().getBoolean("key_is_first_macaron", true)) {
            firstGuideLayout.setVisibility(View.VISIBLE);
        } else {
            firstGuideLayout.setVisibility(View.GONE);
        }

        $(R.id.tvGot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigMng.getInstance().putBoolean("key_is_first_macaron", false);
                firstGuideLayout.setVisibility(View.GONE);
            }
        });

        dataRecyclerView = (RecyclerView) $(R.id.rv_data);
        // Looked up in the activity rather than this fragment's root, so it can be null if the
        // activity layout lacks it; onProgress null-checks it.
        macaronProgressText = getSafeActivity().findViewById(R.id.tvMacaronProgress);
        titleLayout = getSafeActivity().findViewById(R.id.viewTitleMacaron);

        macaronAdapter = new MacaronItemAdapter(getContext());
        WrapContentLinearLayoutManager layoutManager =
                new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        dataRecyclerView.setLayoutManager(layoutManager);
        dataRecyclerView.setAdapter(macaronAdapter);

        macaronAdapter.setOnItemClickListener(new AdapterItemListener<StyleEntitises.Entities>() {
            @Override
            public void onClickDown(int index) {

            }

            @Override
            public void onItemClick(int index, StyleEntitises.Entities item) {
                // Pins the target scene for this click, so a later switchScene does not redirect
                // the result.
                editScene = previewScene;

                // The source path is kept in the VideoOb tag. applyMacaron copies that tag onto
                // the replacement media, so the stored path stays the original file, and later
                // styles are built from the original rather than from an already styled file.
                Object tag = previewScene.getAllMedia().get(0).getTag();
                String clonePath = null;

                if (tag instanceof VideoOb) {
                    VideoOb videoOb = (VideoOb) tag;
                    clonePath = videoOb.getMacaronPath();
                    if (TextUtils.isEmpty(clonePath)) {
                        clonePath = previewScene.getAllMedia().get(0).getMediaPath();
                        videoOb.setMacaronPath(clonePath);
                    }
                }

                // With no VideoOb tag or no path there is nothing to style, and the click is
                // ignored.
                if (TextUtils.isEmpty(clonePath)) {
                    return;
                }

                // Position 0 applies the source path itself; ensureDefaultItem puts the "none"
                // entry there when the list starts empty.
                if (index != 0) {

                    // Reduces to payStatus != 2 || isVip: only items with payStatus 2 need VIP.
                    if (item.payStatus == 2 && isVip || item.payStatus != 2) {
                        // The cache key is the MD5 hex digest of the source path followed by the
                        // item number, for example digest "d41d…" and number "5" give "d41d…5".
                        // The file must exist in both the new and the old directory, and then the
                        // old-directory file is applied.
                        String path = findMacaronFile(Md5Utils.hexDigest(clonePath) + item.number, false);
                        String oldPath = findMacaronFile(Md5Utils.hexDigest(clonePath) + item.number, true);
                        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(oldPath)) {
                            applyMacaron(oldPath, item.number);
                        } else {//合成
                            // Without both VIP status and the privilege, a reward ad is preloaded
                            // unless one is already loading, and synthesis waits for the
                            // loading-ad helper's close callback.
                            if (!isVip || !CoreService.getInstance().getUserModule().hasVipPrivilege(false)) {
                                if(!AdUtils.getInstance().isAdLoading(AdConfig.getRewardAdId())){
                                    AdUtils.getInstance().loadRewardAd(getSafeActivity(), AdConfig.getRewardAdId(), new SimpleGoogleAdmob());
                                }
                                String finalClonePath = clonePath;
                                LoadingADHelper.Companion.newInstance(getSafeActivity(), $(R.id.layoutFragment)).show(false, false, new LoadingADHelper.IADCallback() {
                                    @Override
                                    public void onPlayClose(boolean isShowAd) {
                                        // If no ad was shown, no synthesis happens and the
                                        // previous highlight is restored.
                                        if(!isShowAd) {
                                            macaronAdapter.setSelectedPosition(selectedPosition);
                                            return;
                                        }
                                        AgentEvent.report("style_synthesis");
                                        processMacaron(finalClonePath);
                                        // On API 26 and above, synthesis starts 1000 ms after the
                                        // dialog appears, on the UI executor; on older versions it
                                        // starts at once.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            DelayTask.delay(1000)
                                                    .continueWith(task -> {
                                                        synthesizeMacaron(finalClonePath);
                                                        return null;
                                                    }, DelayTask.UI_EXECUTOR);
                                        } else {
                                            synthesizeMacaron(finalClonePath);
                                        }
                                    }

                                    @Override
                                    public void onInterstitialAdClose() {
                                        // Closing an interstitial or failing to load an ad also
                                        // only restores the highlight.
                                        macaronAdapter.setSelectedPosition(selectedPosition);
                                    }

                                    @Override
                                    public void onRewardAdClose() {

                                    }

                                    @Override
                                    public void loadAdFail() {
                                        macaronAdapter.setSelectedPosition(selectedPosition);
                                    }
                                });
                            } else {
                                // VIP users with the privilege skip the ad and start synthesis at
                                // once.
                                AgentEvent.report("style_synthesis");
                                processMacaron(clonePath);
                                synthesizeMacaron(clonePath);
                            }
                        }
                    } else {
                        // Locked item for a non-VIP user: restore the highlight and offer the
                        // subscription dialog.
                        AgentEvent.report("style_vippopout");
                        macaronAdapter.setSelectedPosition(selectedPosition);
                        showVipDialog();
                    }
                } else {
                    //无
                    applyMacaron(clonePath, item.number);
                }

            }

            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }

            @Override
            public void onItemClickVip(StyleEntitises.Entities item) {

            }
        });

        reloadScene();
    }


    /**
     * Both outcomes show the non-cancellable progress dialog and store it in processDialog; the
     * VIP check matches the one used to skip the ad.
     */
    public final void processMacaron(String path) {
        boolean isMore8Clip = isVip && CoreService.getInstance().getUserModule().hasVipPrivilege(false);
        if (isMore8Clip) {
            showMacaronDialog(path);
        } else {
            showNoVipDialog(path);
        }
    }

    /**
     * Builds the non-VIP progress dialog with a preview, the selected style's card, a progress bar
     * and a native ad. It sets the progressBar field that onProgress updates.
     */
    public final void showNoVipDialog(String macaronPath) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_macaron_novip_dialog, null);
        DataBlockView dataBlockView = view.findViewById(R.id.viewDbv);
        dataBlockView.setBlockCardRadius(0);
        ImageView ivTop = view.findViewById(R.id.ivTop);
        TextView laterView = view.findViewById(R.id.tvLater);
        SmallProgressView smallProgressView = view.findViewById(R.id.spv);
        // At 1080 px width and density 3, 8 dp is 24 px and 18 dp is 54 px: the card is 216×270,
        // and this view is 8 dp smaller each way, 192×246.
        smallProgressView.getLayoutParams().height = DensityUtils.getScreenWidth() / 5 + DensityUtils.dp2px(18) - DensityUtils.dp2px(8);
        smallProgressView.getLayoutParams().width = DensityUtils.getScreenWidth() / 5 - DensityUtils.dp2px(8);
        progressBar = view.findViewById(R.id.pbProgress);
        ImageShow.getInstance().displayRoundImage(getContext(), ivTop, macaronPath, 15, 0);
        // Reads the adapter's current selection, not the clicked item.
        StyleEntitises.Entities entities = macaronAdapter.getItemAt(macaronAdapter.getSelectedPosition());
        // "Later" closes the dialog and the fragment while synthesis keeps running; the title
        // layout is shown and then hidden 3000 ms later by message 1.
        laterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                onBackPressed();
                refreshViewVisibility();
                titleLayout.setVisibility(View.VISIBLE);
                dismissHandler.removeMessages(1);
                dismissHandler.sendEmptyMessageDelayed(1, 3000);
            }
        });

        // The style card is filled and sized only for items that have an icon.
        if (!TextUtils.isEmpty(entities.iconUrl)) {
            dataBlockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageShow.getInstance().display(this, entities.iconUrl, dataBlockView.getIvIcon());
            dataBlockView.setText(entities.cname);
            dataBlockView.setTextBackGroundColor(R.color.data_none);
            dataBlockView.setShowBarBackGroundColor(R.color.data_none, 0.7);
            dataBlockView.getLayoutParams().height = DensityUtils.getScreenWidth() / 5 + DensityUtils.dp2px(18);
            dataBlockView.getLayoutParams().width = DensityUtils.getScreenWidth() / 5;
        }
        // Not cancellable by back or outside touch, so only "Later" or a synthesis callback closes
        // it.
        processDialog = DialogUtil.create(getContext(), view, true);
        processDialog.setCanceledOnTouchOutside(false);
        processDialog.setCancelable(false);
        processDialog.show();
        showNativeAd(view);
    }

    /**
     * Uses the VIP layout unless isVip is false, in which case it uses the non-VIP layout plus a
     * native ad. It fills the smallProgressView field instead of progressBar.
     */
    public final void showMacaronDialog(String macaronPath) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_macaron_dialog, null);
        if (!isVip) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_macaron_novip_dialog, null);
        }
        DataBlockView dataBlockView = view.findViewById(R.id.viewDbv);
        dataBlockView.setBlockCardRadius(0);
        ImageView ivTop = view.findViewById(R.id.ivTop);
        TextView laterView = view.findViewById(R.id.tvLater);

        smallProgressView = view.findViewById(R.id.spv);
        smallProgressView.getLayoutParams().height = DensityUtils.getScreenWidth() / 5 + DensityUtils.dp2px(18) - DensityUtils.dp2px(8);
        smallProgressView.getLayoutParams().width = DensityUtils.getScreenWidth() / 5 - DensityUtils.dp2px(8);

        ImageShow.getInstance().displayRoundImage(getContext(), ivTop, macaronPath, 15, 0);
        StyleEntitises.Entities entities = macaronAdapter.getItemAt(macaronAdapter.getSelectedPosition());
        laterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                onBackPressed();
                refreshViewVisibility();
                titleLayout.setVisibility(View.VISIBLE);
                dismissHandler.removeMessages(1);
                dismissHandler.sendEmptyMessageDelayed(1, 3000);
            }
        });
        if (!TextUtils.isEmpty(entities.iconUrl)) {
            dataBlockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageShow.getInstance().display(this, entities.iconUrl, dataBlockView.getIvIcon());
            dataBlockView.setText(entities.cname);
            dataBlockView.setTextBackGroundColor(R.color.data_none);
            dataBlockView.setShowBarBackGroundColor(R.color.data_none, 0.7);
            dataBlockView.getLayoutParams().height = DensityUtils.getScreenWidth() / 5 + DensityUtils.dp2px(18);
            dataBlockView.getLayoutParams().width = DensityUtils.getScreenWidth() / 5;
        }

        processDialog = DialogUtil.create(getContext(), view, true);
        processDialog.setCanceledOnTouchOutside(false);
        processDialog.setCancelable(false);
        processDialog.show();
        if (!isVip) {
            showNativeAd(view);
        }
    }

    /**
     * 合成
     *
     * @param clonePath
     */
    public final void synthesizeMacaron(String clonePath) {
        // Does nothing when the selected entity has no iconUrl, as with the "none" entry built by
        // ensureDefaultItem. The entity is captured here, so the result is tagged with the style
        // selected when synthesis began.
        StyleEntitises.Entities entities = macaronAdapter.getItemAt(macaronAdapter.getSelectedPosition());
        if (!TextUtils.isEmpty(entities.iconUrl)) {
            startTime = System.currentTimeMillis();
            MacaronManager.getInstance().synthesize(getContext(), clonePath, entities.number, new SynthesisCallback() {

                @Override
                public void onFail() {
                    // Each callback returns early if the activity is gone or finishing, so it
                    // never touches dead views.
                    if (getSafeActivity() == null || getSafeActivity().isDestroyed() || getSafeActivity().isFinishing()) {
                        return;
                    }
                    if (processDialog != null && processDialog.isShowing()) {
                        processDialog.dismiss();
                    }

                    ToastUtil.showError();


                    // If the clicked scene is still the previewed one, the highlight is moved back
                    // to the number stored in the tag, which is the style actually applied.
                    if (editScene == previewScene) {
                        selectMacaronNumber();
                    }
                    refreshViewVisibility();
                    dismissHandler.removeMessages(1);
                    // sendEmptyMessage hides the title layout immediately instead of after a
                    // delay.
                    dismissHandler.sendEmptyMessage(1);
                }

                @Override
                public void onNeedVip() {
                    if (getSafeActivity() == null || getSafeActivity().isDestroyed() || getSafeActivity().isFinishing()) {
                        return;
                    }
                    AgentEvent.report("style_synthesis_crack");
                    if (processDialog != null && processDialog.isShowing()) {
                        processDialog.dismiss();
                    }

                    if (editScene == previewScene) {
                        selectMacaronNumber();
                    }
                    refreshViewVisibility();
                    showVipDialog();
                    dismissHandler.removeMessages(1);
                    dismissHandler.sendEmptyMessage(1);
                }

                @Override
                public void onSuccess(String path) {
                    // Non-VIP results wait for a minimum of 4000 ms: a start at 0 and success at
                    // 1500 ms give a further 2500 ms delay. VIP results apply at once.
                    if (!isVip && System.currentTimeMillis() - startTime < 4000) {
                        DelayTask.delay(4000L - (System.currentTimeMillis() - startTime))
                                .continueWith(task -> {
                                    applyMacaronResult(path, entities);
                                    return null;
                                }, DelayTask.UI_EXECUTOR);
                        return;
                    }
                    applyMacaronResult(path, entities);
                }

                @Override
                public void onProgress(int progress) {
                    if (getSafeActivity() == null || getSafeActivity().isDestroyed() || getSafeActivity().isFinishing()) {
                        return;
                    }
                    if (smallProgressView != null) {
                        smallProgressView.setProgress(progress);
                    }
                    if (macaronProgressText != null) {
                        macaronProgressText.setText(progress + "%");
                    }
                    if (bottomProgressText != null) {
                        bottomProgressText.setText(getString(R.string.macaron_txt_process) + progress + "%");
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * If the dialog is already gone, meaning the user pressed "Later", a toast reports completion
     * instead.
     */
    public final void applyMacaronResult(String path, StyleEntitises.Entities entities) {
        if (getSafeActivity() == null || getSafeActivity().isDestroyed() || getSafeActivity().isFinishing()) {
            return;
        }
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        } else {
            ToastUtil.show(R.string.macaron_txt_process2);
        }
        applyMacaron(path, entities.number);
        refreshViewVisibility();
        dismissHandler.removeMessages(1);
        dismissHandler.sendEmptyMessage(1);
    }

    /**
     * Subscription dialog: "Try" hands off to the editor's tryVip, "More" launches an activity by
     * code, and the close icon only dismisses. It cannot be cancelled by back or an outside touch.
     */
    public final void showVipDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_vip_dialog, null);
        TextView tvTry = view.findViewById(R.id.tvTry);
        TextView tvMore = view.findViewById(R.id.tvMore);
        ImageView ivClose = view.findViewById(R.id.ivVipClose);
        tvTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentEvent.report("style_subscription");
                AgentEvent.report("subscription");
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.dismiss();
                }
                editorCallback.tryVip();
            }
        });
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentEvent.report("style_subscription");
                AgentEvent.report("subscription");
                ActivityHelper.launch(getSafeActivity(), 57);
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.dismiss();
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.dismiss();
                }
            }
        });
        vipDialog = DialogUtil.create(getContext(), view, true);
        vipDialog.setCanceledOnTouchOutside(false);
        vipDialog.setCancelable(false);
        vipDialog.show();
    }

    /**
     * 检测静动图
     */
    public final void refreshViewVisibility() {
        if (isStaticImageMedia() && MacaronManager.getInstance().isIdle()) {
            maskView.setVisibility(View.GONE);
            bottomProgressText.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
            if(!MacaronManager.getInstance().isIdle()) {
                bottomProgressText.setVisibility(View.VISIBLE);
            }else {
                bottomProgressText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 应用风格
     *
     * @param path       风格文件路径
     * @param folderName 风格编号
     */
    public final void applyMacaron(String path, String folderName) {
        // Replaces slot 0 of editScene with a new MediaObject for path, copying playback,
        // geometry, audio, effect and mask settings and the tag from the old one. It then
        // refreshes the player and hands the scene back to the editor. editScene must be set,
        // which only an item click does.
        List<MediaObject> mediaObjects = editScene.getAllMedia();
        MediaObject mediaObject = mediaObjects.get(0);
        try {
            MediaObject newMediaObj = new MediaObject(path);
            // The undo step is saved before the first replacement in a showing, so undo returns to
            // the state before any style was tried.
            if (!hasReset) {
                hasReset = true;
                editorCallback.getStepRecorder().saveStep();
            }
            // Runs after the constructor, so if the constructor throws, selectedPosition keeps the
            // last applied position and the catch restores it.
            selectedPosition = macaronAdapter.getSelectedPosition();
            newMediaObj.setMixFactor(mediaObject.getMixFactor());
            newMediaObj.setSpeed(mediaObject.getSpeed());
            newMediaObj.setAspectRatioFitMode(mediaObject.getAspectRatioFitMode());
            newMediaObj.setAngle(mediaObject.getAngle());
            newMediaObj.setShowAngle(mediaObject.getShowAngle());
            newMediaObj.setFlipType(mediaObject.getFlipType());
            newMediaObj.setShowRectF(mediaObject.getShowRectF());
            newMediaObj.setClipRect(mediaObject.getClipRect());
            newMediaObj.setClipRectF(mediaObject.getClipRectF());
            newMediaObj.setIntrinsicDuration(mediaObject.getIntrinsicDuration());
            newMediaObj.setTag(mediaObject.getTag());
            newMediaObj.setAlpha(mediaObject.getAlpha());
            newMediaObj.setMusicFilterType(mediaObject.getMusicFilterType());
            newMediaObj.setEffectInfos(mediaObject.getEffectInfos());
            newMediaObj.setAudioFadeIn(mediaObject.getAudioFadeIn());
            newMediaObj.setAudioFadeOut(mediaObject.getAudioFadeOut());
            newMediaObj.setBackgroundFilterType(mediaObject.getBackgroundFilterType());
            newMediaObj.setTimeRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
            newMediaObj.setIntrinsicDuration(mediaObject.getIntrinsicDuration());
            newMediaObj.setMusicNsLevel(mediaObject.getMusicNsLevel());
            newMediaObj.setMaskObject(mediaObject.getMaskObject());
            newMediaObj.setClearImageDefaultAnimation(mediaObject.isClearImageDefaultAnimation());

            Object tag = newMediaObj.getTag();
            if (tag instanceof VideoOb) {
                VideoOb videoOb = (VideoOb) tag;
                // Stores the style number on the shared tag; selectMacaronNumber later uses it to
                // restore the highlight.
                videoOb.setMacaronNumber(folderName);
            }

            // The replacement takes the place of the media in slot 0.
            editScene.getAllMedia().set(0, newMediaObj);
            editorCallback.refreshPlayer(true, false);

            List<Scene> sceneList = editorCallback.getSceneList();
            int index = -1;
            // Finds the scene by reference, not equals, so only the exact instance edited is
            // updated.
            for (int i = 0; i < sceneList.size(); i++) {
                if (sceneList.get(i) == editScene) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                editorCallback.updateScene(index, editScene);
            }
        } catch (InvalidArgumentException ex) {
            ex.printStackTrace();
            // An invalid media path leaves the scene untouched; the highlight falls back and an
            // error is shown.
            macaronAdapter.setSelectedPosition(selectedPosition);
            ToastUtil.showError();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditActivityCallback, or this cast throws
        // ClassCastException.
        editorCallback = (EditActivityCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mRoot comes from the base class and is what $() searches, so it must be set before any
        // lookup.
        mRoot = inflater.inflate(R.layout.fragment_edit_macaron, container, false);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentEvent.report("style_use");
                AgentEvent.report("filter_use");
                // Confirming just exits, because styles are already applied to the scene as they
                // are picked.
                onBackPressed();
            }
        });
        $(R.id.ivCancel).setVisibility(View.GONE);
        TextView tv_bottom_title = (TextView) $(R.id.tvBottomTitle);
        tv_bottom_title.setText(R.string.index_txt_style);
        initView();
        // Runs after initView, which created the adapter that this method fills.
        ensureDefaultItem();
        return mRoot;
    }

    @Override
    public int onBackPressed() {
        if (editorCallback == null) {
            return -1;
        }
        editorCallback.exitFragment(false, false);
        return -1;
    }

    @Override
    public MacaronPresenter bindPresenter() {
        return new MacaronPresenterImpl(this);
    }

    @Override
    public void onDataLoaded(List<? extends StyleEntitises.Entities> list) {
        List<StyleEntitises.Entities> data = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return;
        }
        data.addAll(list);
        macaronAdapter.addItems(data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ensureDefaultItem();
            hasReset = false;
            if (editorCallback != null) {
                reloadScene();
            }
        } else {
            editorCallback.onMenuHidden();
        }
    }

    /**
     * Returns once more than one item exists. With zero items it first adds the "none" entry with
     * cid 0, and with zero or one item it asks the presenter to load data with argument 1.
     */
    public final void ensureDefaultItem() {
        if (macaronAdapter == null || macaronAdapter.getItemCount() > 1) {
            return;
        }
        if (macaronAdapter.getItemCount() == 0) {
            List<StyleEntitises.Entities> data = new ArrayList<>();
            StyleEntitises styleEntities = new StyleEntitises();
            StyleEntitises.Entities other = styleEntities.new Entities();
            other.cid = 0;
            other.cname = getString(R.string.none);
            data.add(other);
            macaronAdapter.setItems(data, 0);
        }
        getSupportPresenter().loadData(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a subscription bought in another screen takes effect on
        // return.
        isVip = CoreService.getInstance().getUserModule().isVip();
    }

    @Override
    public void switchScene() {
        previewScene = null;
        if (editorCallback != null) {
            reloadScene();
        }
    }

    /**
     * previewScene must be assigned first, since both following calls read its slot-0 media.
     */
    public final void reloadScene() {
        previewScene = editorCallback.getCurrentScene();
        selectMacaronNumber();
        refreshViewVisibility();
    }

    /**
     * Fills the ad container in the dialog view; when an ad finishes loading, the same view is
     * passed back in to show it.
     */
    public final void showNativeAd(View view) {
        LoadingADHelper.Companion.showNativeAD(getSafeActivity(), (ViewGroup) view.findViewById(R.id.rl_ad), R.layout.view_custom_native_template_download, new SimpleGoogleAdmob() {
            @Override
            public void loadAdSuccess(int adType, int adCode) {
                super.loadAdSuccess(adType, adCode);
                showNativeAd(view);
            }
        }, true);
    }

    /**
     * True only for an image-type media whose path is non-empty, whose file exists and whose
     * extension is neither ".webp" nor ".gif". For example, an existing "a.png" gives true and
     * "a.gif" gives false.
     */
    public final boolean isStaticImageMedia() {
        MediaObject mediaObject = previewScene.getAllMedia().get(0);
        if (mediaObject != null && mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            String clonePath = mediaObject.getMediaPath();
            if (!TextUtils.isEmpty(clonePath)) {
                File file = new File(clonePath);
                if (file.exists()) {
                    String imgSuffix = FileUtil.getExtension(clonePath);
                    if (imgSuffix.equals(".webp")) {
                        return false;
                    }
                    if (imgSuffix.equals(".gif")) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the old directory when isOldFor is true and the new one otherwise. It returns the
     * first listed name that contains md5Name as a substring, and null when the directory is
     * missing, empty or has no match.
     */
    public final String findMacaronFile(String md5Name, boolean isOldFor) {
        String rootPath = PathUtils.getOldMacaronDir();
        if (!isOldFor) {
            rootPath = PathUtils.getMacaronDir();
        }
        File file = new File(rootPath);
        String[] fileList = file.list();
        if (fileList != null && fileList.length > 0) {
            for (String name : fileList) {
                if (name.contains(md5Name)) {
                    return rootPath + "/" + name;
                }

            }
        }
        return null;
    }

    /**
     * Highlights the item whose number is stored on the slot-0 tag; it does nothing when the tag
     * is not a VideoOb.
     */
    public void selectMacaronNumber() {
        Object tag = previewScene.getAllMedia().get(0).getTag();
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            String number = videoOb.getMacaronNumber();
            macaronAdapter.selectByNumber(number);
        }
    }
}
