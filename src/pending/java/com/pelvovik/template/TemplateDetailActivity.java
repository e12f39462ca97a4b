/*
 * Shows template previews in a vertical ViewPager2 and lets the user start using the selected
 * template. The list and the JSON-encoded AeDetailsParams arrive in the launching intent. The
 * selected page's video plays automatically, and more pages are requested from the presenter when
 * the user nears the end; TemplateView callbacks then append pages or replace single items. A
 * click on "use" goes, in turn, through the jump URL, a re-parse of a downloaded zip, and VIP
 * gating with an optional purchase. It then opens media selection or the editor. On back, the
 * grown list and current position are returned to the caller.
 */
package com.pelvovik.template;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cylerix.common.browse.BrowseWebActivity;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.api.entities.BannerEntities;
import com.cylerix.core.api.entities.PayItemInfo;
import com.cylerix.core.api.entities.TemplateEntities;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.template.TemplateModule;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.google.gson.Gson;
import com.pelvovik.R;
import com.pelvovik.base.BasePayActivity;
import com.pelvovik.media.SelectMediaActivity;
import com.pelvovik.model.bean.TypeBean;
import com.pelvovik.template.adapter.TemplatePreviewAdapter;
import com.pelvovik.template.edit.TemplateEditActivity;
import com.pelvovik.template.model.AETemplateInfo;
import com.pelvovik.template.model.AeDetailsParams;
import com.pelvovik.ui.dialog.VipTemplateTipDialog;
import com.pelvovik.ui.video.VideoPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import app.base.util.DensityUtils;
import app.base.util.Logger;
import app.base.util.StorageUtil;
import app.common.ui.dialog.DialogUtil;
import app.common.ui.route.ActivityHelper;
import app.common.util.display.StatusBarUtils;
import app.common.util.helper.AppShareHelper;
import app.common.util.helper.DownloadIdHelper;
import app.multitrack.listener.OnTemplateItemListener;
import app.multitrack.module.share.ShareHelper;
import app.multitrack.template.parser.TemplateParser;
import app.multitrack.template.presenter.TemplatePresenter;
import app.multitrack.template.presenter.impl.TemplatePresenterImpl;
import app.transition.shared.TransitionHelper;
import app.transition.shared.callback.TransitionCallback;
import app.video.manager.VideoManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateDetailActivity extends BasePayActivity<TemplatePresenter> implements TemplatePresenter.TemplateView, TransitionCallback {

    public ViewPager2 viewPager;

    /**
     * The player of the page most recently started by playPreview; onResume and onPause drive it,
     * and onDestroy stops the shared VideoManager when it is set.
     */
    public VideoPlayer currentPlayer;
    public TemplatePreviewAdapter previewAdapter;

    /**
     * Overlay added to the decor view by showGuideTips; dispatchTouchEvent removes it on the first
     * touch and sets this back to null.
     */
    public View guideView;
    public ObjectAnimator guideAnimator;
    /**
     * The list read from the intent and handed to the adapter; showGuideTips checks its size.
     */
    public List<AETemplateInfo> templateList;
    /**
     * The last selected page; onPageSelected pauses it once a different page becomes selected.
     */
    public int currentPosition;
    /**
     * Parsed from the intent JSON; holds the paging state (sortId, nextPage, isLoadComplete) that
     * preloading reads and onTemplateListSuccess updates, and the position written back on back
     * press.
     */
    public AeDetailsParams params;
    /**
     * onDestroy cancels and clears this when it is set.
     */
    public DownLoadUtils downloader;
    /**
     * The template last passed to startTemplateUse; used to log results from request 601 and VIP
     * success events.
     */
    public AETemplateInfo currentInfo;
    /**
     * Service id of the last template reported by reportTemplateDetail, so the same template is
     * not reported twice in a row.
     */
    public String lastServiceId;

    //  购买pending，模板是需要pay后才会跳转
    public AETemplateInfo pendingInfo;
    /**
     * -1 means no purchase is waiting; startPurchase sets it and onPaySuccess clears it after
     * resuming the template use.
     */
    public int pendingPosition = -1;
    /**
     * Keeps page loads from overlapping: set before a request, cleared by onLoadFailed or
     * onTemplateListSuccess.
     */
    public boolean isPreloading;
    /**
     * Created on each share click and kept so onActivityResult can forward results to it.
     */
    public ShareHelper shareHelper;

    /**
     * Negative ids are ignored. The empty list still passes onCreate's null check, and the
     * templateId in params makes onCreate fetch that template's detail.
     */
    public static void startByTemplateId(Context context, int templateId) {
        if (templateId < 0) {
            return;
        }
        AeDetailsParams params = new AeDetailsParams(0, "0", 1, false, templateId, TemplateModule.TYPE_TREND);
        Intent intent = buildIntent(new ArrayList<>(), params, context);
        context.startActivity(intent);
        // overridePendingTransition exists only on Activity, so the fade is applied only when the
        // context is one.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    public static void startWithEntities(Context context, TemplateEntities.Entities entities) {
        if (entities == null)
            return;
        // The single entity is converted with the presenter's converter, so the pager starts with
        // just this template.
        AeDetailsParams params = new AeDetailsParams(0, "0", 1, true, TemplateModule.TYPE_TREND);
        List<AETemplateInfo> list = new ArrayList<>();
        list.add(TemplatePresenterImpl.toTemplateInfo(entities));
        context.startActivity(buildIntent((ArrayList<AETemplateInfo>) list, params, context));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * The context is cast to Activity throughout, so it must be one. With a non-null helper the
     * launch carries transition options from TransitionHelper; otherwise it starts plainly.
     */
    public static void startForResult(Context context, ArrayList<AETemplateInfo> data, AeDetailsParams params, TransitionCallback helper, int requestCode) {
        Bundle options = null;
        if (helper != null) {
            options = TransitionHelper.makeOptions((Activity) context, helper);
        }
        Intent intent = buildIntent(data, params, context);
        if (options != null) {
            ((Activity) context).startActivityForResult(intent, requestCode, options);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * The same URL always maps to the same file: template dir + "/" + MD5 of the URL + ".zip".
     * onItemClick uses this to detect an earlier download. A null info gives null.
     */
    public static String getZipPath(AETemplateInfo info) {
        if (info == null)
            return null;
        return FileUtil.getTemplateDir() + "/" + MD5.getMD5(info.getUrl()) + ".zip";
    }

    /**
     * Keys "param_ae_list" and "param_ae_data" are shared with onCreate and onBackPressed; params
     * travel as Gson JSON, not as a Parcelable.
     */
    public static Intent buildIntent(ArrayList<AETemplateInfo> list, AeDetailsParams params, Context context) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putParcelableArrayListExtra("param_ae_list", list);
        intent.putExtra("param_ae_data", new Gson().toJson(params));
        return intent;
    }

    @Override
    public TemplatePresenter createPresenter() {
        return new TemplatePresenterImpl(this);
    }

    @Override
    public void onTemplateDetail(List<? extends AETemplateInfo> list) {
        // Only the first item of the result is used; an empty or null result changes nothing.
        if (list == null || list.size() == 0)
            return;
        AETemplateInfo temp = list.get(0);
        for (int i = 0; i < previewAdapter.getItemCount(); i++) {
            AETemplateInfo aeTemplateInfo = previewAdapter.getTemplate(i);
            // The first adapter entry with the same service id is replaced and rebound with the
            // "refresh_btn" payload. If nothing matches, no update happens.
            if (aeTemplateInfo != null && aeTemplateInfo.getServiceId().equals(temp.getServiceId())) {
                previewAdapter.replaceTemplate(i, temp);
                previewAdapter.notifyItemChanged(i, "refresh_btn");
                return;
            }
        }
    }

    @Override
    public boolean useNavigationBarCompat() {
        // Compatibility handling is used only below API 23 (M).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    @Override
    public boolean useStatusBarCompat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The first touch anywhere stops the guide animation and detaches the overlay. Nulling it
        // means later touches skip this block. The event is still dispatched normally.
        if (guideView != null) {
            if (guideAnimator != null) {
                guideAnimator.cancel();
            }
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            decorView.removeView(guideView);
            guideView = null;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransitionHelper.setup(this, this, true);
        DisplayMetrics metrics = CoreUtils.getMetrics();
        // The +0.0f forces float division; integer division would give 0. Example: 1080x1920 gives
        // 0.5625 and, with a virtual bar, goes fullscreen; 1080x2340 gives about 0.46 and does
        // not.
        if (metrics.widthPixels / (metrics.heightPixels + 0.0f) >= 0.5625f && CoreUtils.checkDeviceVirtualBar(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_aedetail_layout);

        templateList = getIntent().getParcelableArrayListExtra("param_ae_list");
        String p = getIntent().getStringExtra("param_ae_data");
        // Without a list or params string the screen cannot be built, so it finishes before any
        // view is set up.
        if (templateList == null || TextUtils.isEmpty(p)) {
            Log.e(TAG, "onCreate:  list is null ");
            finish();
            return;
        }
        params = new Gson().fromJson(p, AeDetailsParams.class);
        if (params == null) {
            Log.e(TAG, "onCreate:  list is null ");
            finish();
            return;
        }

        // The order matters: setupViews needs params and templateList and creates previewAdapter,
        // which setupListeners then uses.
        initWindow();
        setupViews();
        setupListeners();

        EventBus.getDefault().register(this);

        // A templateId other than -1 means a single template must be fetched. The result comes
        // back through the TemplateView callbacks, which hide the loading view.
        if (params.templateId != -1) {
            showLoading();
            ((TemplatePresenter) getPresenter()).loadTemplateDetail(params.templateId, false, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentPlayer != null) {
            // onVideoResume reports whether playback resumed; the cover is hidden only when video
            // is actually playing.
            if (currentPlayer.onVideoResume()) {
                currentPlayer.getIvCover().setVisibility(View.GONE);
            } else {
                currentPlayer.getIvCover().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentPlayer != null) {
            currentPlayer.onVideoPause();
        }
    }

    @Override
    public void onDestroy() {
        // Pending download, shared player and repeating guide animation are stopped before
        // unregistering from EventBus.
        if (downloader != null) {
            downloader.setCancel();
            downloader = null;
        }
        if (currentPlayer != null) {
            VideoManager.getInstance().stop();
            currentPlayer = null;
        }
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public final void setupListeners() {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Preloading needs all of these: trend data, the scroll settled (state 0 is idle),
                // the list not complete or sortId "0", at most 5 pages left, and no load running.
                // Example: 20 templates at item 15 gives 5 and loads; at item 14 it gives 6 and
                // does not.
                if (params.dataType == TemplateModule.TYPE_TREND && state == 0 && (!params.isLoadComplete || params.sortId.equals("0")) && previewAdapter.getTemplates().size() - viewPager.getCurrentItem() <= 5 && !isPreloading) {
                    isPreloading = true;
                    Logger.log("Template pre load start");
                    // Author listings reuse sortId as the author id, parsed to an int.
                    if (!params.isFromAuthor) {
                        ((TemplatePresenter) getPresenter()).loadTemplateList(params.sortId, params.nextPage, false, 1);
                    } else {
                        ((TemplatePresenter) getPresenter()).loadAuthorTemplates(DownloadIdHelper.parseInt(params.sortId), params.nextPage);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The new page starts before the old one pauses. currentPosition is updated last
                // so pausePreview receives the previous page.
                playPreview(position);
                if (currentPosition != position) {
                    pausePreview(currentPosition);
                }
                currentPosition = position;
            }
        });

        previewAdapter.setListener(new OnTemplateItemListener<AETemplateInfo>() {
            @Override
            public void onCollectClick(AETemplateInfo info) {
                ((TemplatePresenter) getPresenter()).collectTemplate(info);
            }

            @Override
            public void onAuthorClick(AETemplateInfo info) {
                ActivityHelper.openAuthorPage(TemplateDetailActivity.this, info.getAuthorInfo());
            }

            @Override
            public void onAccountClick(AETemplateInfo info) {
                // accountType 1 and 2 open different account pages; any other value does nothing.
                if (info.getAuthorInfo().accountType == 1) {
                    AppShareHelper.openPrimaryAccount(TemplateDetailActivity.this, info.getAuthorInfo().account);
                } else if (info.getAuthorInfo().accountType == 2) {
                    AppShareHelper.openSecondaryAccount(TemplateDetailActivity.this, info.getAuthorInfo().account);
                }
            }

            @Override
            public void onShareClick(AETemplateInfo info) {
                AgentEvent.report("template_detail_share");
                shareHelper = ShareHelper.create(TemplateDetailActivity.this);
                shareHelper.shareVideo(info.getVideoUrl(), "template_" + info.getServiceId());
            }

            @Override
            public void onServiceClick(AETemplateInfo info) {
                ActivityHelper.openWithServiceId(TemplateDetailActivity.this, info.getServiceId());
            }

            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }

            @Override
            public void onItemClick(int position, AETemplateInfo info) {
                if (info == null) {
                    showToast("Template error");
                    return;
                }
                // A jump URL takes priority: the page opens in the browser screen instead of using
                // the template.
                if (!TextUtils.isEmpty(info.getJumpUrl())) {
                    BrowseWebActivity.start(TemplateDetailActivity.this, info.getJumpUrl());
                    return;
                }
                String zipFile = getZipPath(info);
                // When the zip was downloaded earlier, the template is re-parsed from disk and
                // stored back in the adapter. If parsing fails, info becomes null and the toast
                // below is shown.
                if (FileUtils.isExist(zipFile)) {
                    info = loadLocalTemplate(zipFile, info);  // 从本地读取之前保存过的数据
                    previewAdapter.replaceTemplate(position, info);
                }
                if (info == null) {
                    showToast("Template error");
                    return;
                }
                MaterialUseEvent.onEvent("template_usenow", info.getSortId(), info.getServiceId());
                if (info.getDataType() == TemplateModule.TYPE_TREND) {
                    AgentEvent.report("trendtemplate_usenow");
                } else if (info.getDataType() == TemplateModule.TYPE_BUSINESS) {
                    AgentEvent.report("businesstemplate_usenow");
                }
                AgentEvent.report("create", true);
                AgentEvent.report("template_usenow");
                // VIP gating applies only to VIP content for non-VIP users. Logged in with
                // remaining count 0 leads to the tip dialog. Not logged in leads to the
                // subscription page. Logged in with a non-zero remaining count falls through to
                // startTemplateUse.
                if (info.isVipContent() && !CoreService.getInstance().getAccountModule().isVip()) {
                    if (CoreService.getInstance().getAccountModule().isLogin() && CoreService.getInstance().getAccountModule().getRemainCount() == 0) {
                        showVipTipDialog(position, info);
                        return;
                    } else if (!CoreService.getInstance().getAccountModule().isLogin()) {
                        AgentEvent.report("trendtemplate_subscription");
                        AgentEvent.report("subscription");
                        AgentEvent.report("template_subscription");

                        ActivityHelper.openSubscription(TemplateDetailActivity.this, 48);
                        return;
                    }
                }
                startTemplateUse(position, info);
            }

            @Override
            public void onItemClickVip(AETemplateInfo info) {
            }

            @Override
            public void onClickDown(int position) {

            }
        });
    }

    /**
     * Pay starts a purchase for the same page and template, which onPaySuccess later resumes; "pay
     * more" opens the consume page with code 41.
     */
    public final void showVipTipDialog(final int position, final AETemplateInfo info) {
        VipTemplateTipDialog.getInstance(this).setOnClickListener(new VipTemplateTipDialog.OnClickListener() {
            @Override
            public void onPayClick() {
                AgentEvent.report("trendtemplate_subscription");
                AgentEvent.report("subscription");
                AgentEvent.report("template_subscription");

                AgentEvent.report("trendtemplate_subscription_buy");
                AgentEvent.report("template_subscription_buy");
                startPurchase(position, info);
            }

            @Override
            public void onPayMoreClick() {
                AgentEvent.report("template_consume");
                AgentEvent.report("consume");
                ActivityHelper.openConsume(TemplateDetailActivity.this, 41);
            }
        });
    }

    public final void startTemplateUse(int position, AETemplateInfo info) {
        if (info == null) {
            showToast("Template error");
            return;
        }
        ((TemplatePresenter) getPresenter()).markTemplateUsed(info);
        currentInfo = info;
        // A template needing no pictures and no videos goes straight to the editor (request 600).
        // Otherwise media selection opens with those counts (request 601).
        if (info.getPicNum() == 0 && info.getVideoNum() == 0) {
            MaterialUseEvent.onEvent("template_use", info.getSortId(), info.getServiceId());
            TemplateEditActivity.startForResult(this, info, null, info.isEnableRepeat(), 600);
        } else {
            SelectMediaActivity.startForResult(this, info, info.getPicNum(), info.getVideoNum(), 601, info.isEnableRepeat());
        }
    }

    public final void startPurchase(int position, AETemplateInfo info) {
        // Without a payManager nothing is recorded and no purchase starts.
        if (payManager == null)
            return;
        // Position and template are saved so onPaySuccess can continue the use once payment
        // completes.
        pendingPosition = position;
        pendingInfo = info;
        int purId;
        // purId: VIP trend content gives 51, other VIP content 49, non-VIP 28; the manager is then
        // initialised, given the item id list, queried, and asked to buy that one item.
        if (info.isVipContent()) {
            purId = info.getDataType() == TemplateModule.TYPE_TREND ? 51 : 49;
        } else {
            purId = 28;
        }
        payManager.init(purId, null, TAG, this);
        payManager.setItemIds(new String[]{"ve.1week"});
        payManager.queryItems();
        PayItemInfo item = new PayItemInfo();
        item.itemId = "ve.1week";
        payManager.purchase(item);
    }

    @Override
    public void onPayFailed() {
        super.onPayFailed();
    }

    @Override
    public void onPaySuccess() {
        super.onPaySuccess();
        // Resumes only when the activity is alive, a purchase is pending, and the user is still on
        // the purchased page. Otherwise pendingPosition stays set.
        if (!isDestroyed() && viewPager != null && pendingPosition != -1) {
            if (pendingPosition == viewPager.getCurrentItem()) {
                // Posted so the screen switch runs after the payment callback returns; the pending
                // marker is cleared only after the use has started.
                viewPager.post(() -> {
                    startTemplateUse(pendingPosition, pendingInfo);
                    pendingPosition = -1;
                });
            }
        }
    }

    /**
     * Replaced by a plain finish, so the reverse shared-element transition is not run.
     */
    @Override
    public void finishAfterTransition() {
        finish();
    }

    public final void setupViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.viewToolbar);
        setupToolbar(toolbar, true);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // The toolbar is pushed down by the status bar height.
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(this);

        viewPager = (ViewPager2) findView(R.id.rvAEList);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);

        previewAdapter = new TemplatePreviewAdapter(templateList);
        viewPager.setAdapter(previewAdapter);
        currentPosition = params.position;
        // Jumps to the caller's position without smooth scrolling, so no intermediate pages are
        // selected.
        viewPager.setCurrentItem(currentPosition, false);
        TransitionHelper.startPostponedTransition(this);
        // Delayed because playPreview finds item views through the RecyclerView's layout manager
        // and returns if the page is not laid out yet.
        viewPager.postDelayed(this::playVisiblePreview, 400);

        showGuideTips();
    }

    /**
     * The parser supplies the template content from the zip, while listing metadata (name, cover,
     * counts, URLs, ids, author, pay state) is copied from the online info. A null info, empty
     * path, parse failure or any exception gives null.
     */
    public static AETemplateInfo loadLocalTemplate(String zipFile, AETemplateInfo info) {
        try {
            if (info == null || TextUtils.isEmpty(zipFile))
                return null;
            AETemplateInfo tmp = TemplateParser.parse(zipFile);
            if (tmp == null)
                return null;
            tmp.setEnableRepeat(info.isEnableRepeat());
            tmp.setName(info.getName());
            tmp.setIconPath(info.getIconPath());
            tmp.setZipFile(zipFile);
            tmp.setCoverAsp(info.getCoverAsp(), info.getCoverWidth(), info.getCoverHeight());
            tmp.setMediaNum(info.getPicNum(), info.getTextNum(), info.getVideoNum());
            tmp.setVideoUrl(info.getVideoUrl());
            tmp.setUrl(info.getUrl());
            tmp.setUpdatetime(info.getUpdatetime());
            tmp.setPayStatus(info.getPayStatus());
            tmp.setSortId(info.getSortId());
            tmp.setServiceId(info.getServiceId());
            tmp.setCollection(info.isCollection());
            tmp.setDataType(info.getDataType());
            tmp.setAuthorInfo(info.getAuthorInfo());
            tmp.setAuthorInfoJson(info.getAuthorInfoJson());
            tmp.setAiFlag(info.getAiFlag());
            tmp.setAiNumber(info.getAiNumber());
            return tmp;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("initNextAETemp " + e.getMessage());
        }
        return null;
    }

    public final void playPreview(int position) {
        // Child 0 of a ViewPager2 is its internal RecyclerView; anything else means nothing can be
        // played.
        View view = viewPager.getChildAt(0);
        if (!(view instanceof RecyclerView))
            return;
        RecyclerView rvAEList = (RecyclerView) view;
        RecyclerView.LayoutManager layoutMng = rvAEList.getLayoutManager();
        View itemView = layoutMng.findViewByPosition(position);
        if (itemView == null)
            return;
        // A fresh holder is wrapped around the already bound item view only to reach its player
        // and bind helpers.
        TemplatePreviewAdapter.ViewHolder holder = new TemplatePreviewAdapter.ViewHolder(itemView);
        AETemplateInfo info = previewAdapter.getTemplate(position);
        if (info != null && !TextUtils.isEmpty(info.getVideoUrl())) {
            // Jump-URL items hide the start button and are neither played nor reported.
            if (!TextUtils.isEmpty(info.getJumpUrl())) {
                holder.videoPlayer.getStartButton().setVisibility(View.GONE);
                return;
            }
            holder.videoPlayer.getStartButton().setVisibility(View.VISIBLE);
            holder.bindDownloaded(info);
            holder.videoPlayer.getIvCover().setVisibility(View.VISIBLE);
            // Autoplay depends on StorageUtil.canAutoPlay; otherwise only the start button and
            // cover are shown.
            if (StorageUtil.canAutoPlay(this)) {
                holder.videoPlayer.startPlayLogic();
            }
            currentPlayer = holder.videoPlayer;
            reportTemplateDetail(info);
            // When author info is missing, a detail load is started; onTemplateDetail then
            // replaces the item and refreshes its buttons.
            if (info.getAuthorInfo() == null) {
                ((TemplatePresenter) getPresenter()).loadTemplateDetail(DownloadIdHelper.parseInt(info.getServiceId()), true, false);
            }
        } else {
            holder.videoPlayer.getStartButton().setVisibility(View.GONE);
        }
    }

    public final void pausePreview(int pos) {
        View view = viewPager.getChildAt(0);
        if (!(view instanceof RecyclerView))
            return;
        RecyclerView rvAEList = (RecyclerView) view;
        RecyclerView.LayoutManager layoutMng = rvAEList.getLayoutManager();
        View itemView = layoutMng.findViewByPosition(pos);
        if (itemView == null)
            return;
        TemplatePreviewAdapter.ViewHolder holder = new TemplatePreviewAdapter.ViewHolder(itemView);
        // The cover is shown again so a paused page does not show a frozen frame.
        holder.videoPlayer.onVideoPause();
        holder.videoPlayer.getIvCover().setVisibility(View.VISIBLE);
    }

    private void playVisiblePreview() {
        playPreview(viewPager.getCurrentItem());
    }

    public final void showGuideTips() {
        // Shown once ever (the flag is saved false at once), and only with at least 2 templates to
        // swipe between.
        if (ConfigMng.getInstance().getBoolean("key_template_is_show_guide", true) && templateList.size() >= 2) {
            final View decorView = getWindow().getDecorView();
            guideView = LayoutInflater.from(this).inflate(R.layout.layout_aedetail_tips, null);
            FrameLayout contentView = (FrameLayout) decorView;
            contentView.addView(guideView);
            View guide = guideView.findViewById(R.id.flGuide);
            // The hint starts 100dp down and moves to -25px over 1100 ms, repeating up to 1000
            // times until a touch cancels it.
            guide.setTranslationY(DensityUtils.dp2px(100.0f));
            PropertyValuesHolder pvholder = PropertyValuesHolder.ofFloat("translationY", -25.0f);
            guideAnimator = ObjectAnimator.ofPropertyValuesHolder(guide, pvholder);
            guideAnimator.setInterpolator(new LinearInterpolator());
            guideAnimator.setDuration(1100);
            guideAnimator.setRepeatCount(1000);
            guideAnimator.start();
            ConfigMng.getInstance().putBoolean("key_template_is_show_guide", false);
            ConfigMng.getInstance().apply();
        }
    }

    public final void reportTemplateDetail(AETemplateInfo info) {
        if (info == null)
            return;
        // Reports only when the service id changes. Example: A, A reports once; A, B, A reports
        // three times.
        if (TextUtils.isEmpty(lastServiceId) || !lastServiceId.equals(info.getServiceId())) {
            MaterialUseEvent.onEvent("template_detail", info.getSortId(), info.getServiceId());
            lastServiceId = info.getServiceId();
            AgentEvent.report("template_detail");
            if (info.getDataType() == TemplateModule.TYPE_TREND) {
                AgentEvent.report("trendtemplate_detail");
            } else if (info.getDataType() == TemplateModule.TYPE_BUSINESS) {
                AgentEvent.report("businesstemplate_detail");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent event) {
        // After a VIP change the current page's button is refreshed with the "refresh_btn"
        // payload, and subscription success is logged against the last used template.
        if (event.getAction() == ActionEnum.VIP) {
            if (previewAdapter != null)
                previewAdapter.notifyItemChanged(viewPager.getCurrentItem(), "refresh_btn");
            if (currentInfo != null) {
                MaterialUseEvent.onEvent("template_subscription_success", currentInfo.getSortId(), currentInfo.getServiceId());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share helper first, whatever their request code.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 600:
                // An editor result is passed up to the caller under the same "edit_result" key,
                // and this screen closes.
                if (resultCode == RESULT_OK && data != null) {
                    String editResult = data.getStringExtra("edit_result");
                    Intent intent = new Intent();
                    intent.putExtra("edit_result", editResult);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case 601:
                // A media-selection result is only logged; the screen stays open.
                if (resultCode == RESULT_OK) {
                    if (currentInfo != null && data != null) {
                        MaterialUseEvent.onEvent("template_use", currentInfo.getSortId(), currentInfo.getServiceId());
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the adapter's list, including preloaded pages, with the current position, under
        // the keys buildIntent uses. The cast requires the list to be an ArrayList.
        intent.putParcelableArrayListExtra("param_ae_list", (ArrayList<? extends Parcelable>) previewAdapter.getTemplates());
        params.position = viewPager.getCurrentItem();
        intent.putExtra("param_ae_data", new Gson().toJson(params));
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onBannersLoaded(ArrayList<BannerEntities.Entities> banners) {

    }

    @Override
    public void onLoadEmpty(int loadType) {
    }

    @Override
    public void onTypesLoaded(List<TypeBean> list) {

    }

    @Override
    public void onLoadFailed(int loadType) {
        // Clearing the flag lets the next idle scroll retry the load.
        isPreloading = false;
        Logger.log("Template pre load fail");
    }

    @Override
    public void onTemplateListSuccess(List<? extends AETemplateInfo> list, boolean add, boolean isLoadCompleted, ArrayList<AETemplateInfo> bannerList, int nextPage) {
        if (isDestroyed())
            return;
        Logger.log("Template pre load success");
        hideLoading();
        // For sortId "0", nextPage resets to 1 when loading is complete. When the server reports
        // nextPage 2, a stored page above 2 is used instead. Example: stored 5 with reply 2 gives
        // 5. Afterwards isLoadCompleted is set false, so params.isLoadComplete stays false in this
        // branch.
        if (params.sortId.equals("0")) {
            params.nextPage = isLoadCompleted ? 1 : nextPage;
            previewAdapter.appendTemplates((List<AETemplateInfo>) list);
            if (nextPage == 2) {
                int prefsNextPage = ConfigMng.getInstance().getInt("onTemplateListSuccess_nextPageNo", nextPage);
                if (prefsNextPage > 2) {
                    params.nextPage = prefsNextPage;
                }
            }
            if (!isLoadCompleted) {
                // The page number is stored while more pages exist and removed once complete.
                ConfigMng.getInstance().putInt("onTemplateListSuccess_nextPageNo", nextPage);
            } else {
                ConfigMng.getInstance().remove("onTemplateListSuccess_nextPageNo");
            }
            ConfigMng.getInstance().commit();
            isLoadCompleted = false;
        } else {
            params.nextPage = nextPage;
            previewAdapter.appendTemplates((List<AETemplateInfo>) list);
        }
        isPreloading = false;
        params.isLoadComplete = isLoadCompleted;
        // An empty reply while a single templateId was requested shows a tip dialog whose button
        // opens the home screen.
        if (list.size() == 0 && params.templateId != -1) {
            DialogUtil.createTipDialog(this, R.string.push_txt_sorry, R.string.push_btn_more, (dialog, which) -> {
                dialog.dismiss();
                ActivityHelper.openHome(this, 0, 0);
            }).show();
        }
        // Posted so playback starts after the appended pages are laid out.
        viewPager.post(() -> playVisiblePreview());
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onTemplatesLoaded(List<? extends AETemplateInfo> list) {

    }
}
