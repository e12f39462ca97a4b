/*
 * Shows a vertical pager of template previews, plays the video of the page in view, and drives the
 * "use now" flow for the chosen template. The static starters pack a template list and a JSON copy
 * of AeDetailsParams into an Intent, and onCreate unpacks both. onCreate then builds the pager,
 * registers the pager and adapter listeners, and may ask the presenter for data. Pages that the
 * presenter loads are appended through onTemplatesPaged when the user scrolls near the end. Using
 * a template goes through a local zip check, VIP gating or a purchase, and then the editor
 * (request 600) or media picker (request 601), whose results come back through onActivityResult.
 */
package com.cylerix.function.template;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.browse.BrowseWebActivity;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.api.entities.BannerEntities;
import com.cylerix.core.api.entities.PayItemInfo;
import com.cylerix.core.api.entities.TemplateEntities;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.template.TemplateModule;
import com.cylerix.core.template.TemplateLoader;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import app.util.DigestUtils;
import com.cylerix.function.template.adapter.TemplatePreviewAdapter;
import com.cylerix.function.template.edit.TemplateEditActivity;
import com.cylerix.function.template.model.AETemplateInfo;
import com.cylerix.function.template.model.AeDetailsParams;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.bean.TypeBean;
import com.cylerix.view.dialog.VipTemplateTipDialog;
import com.cylerix.view.video.VideoPlayer;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads.AdManager;
import app.dialog.Dialogs;
import app.download.OkHttpToolkit;
import app.editor.host.TemplateListener;
import app.editor.log.DeviceUtil;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.media.FileCheckUtils;
import app.welrarel.TemplateView2;
import app.welrarel.impl.TemplatePresenter;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import app.share.SafeParser;
import app.share.ShareUtils;
import app.statusbar.StatusBarUtils;
import app.transition.TransitionHelper;
import app.transition.listener.TransitionCallback;
import app.video.share.VideoShareDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateDetailActivity extends BasePayActivity<TemplateView2>
        implements TemplateView2.TemplateViewCallback, TransitionCallback {
    /**
     * List read from the "param_ae_list" extra in onCreate and handed to the adapter constructor;
     * a null value makes onCreate finish.
     */
    public List<AETemplateInfo> templateList;
    /**
     * Player of the page last set up by playVideoAt, even when it did not autostart; onPause and
     * onResume use it, and finish clears it.
     */
    public VideoPlayer currentVideo;
    public AETemplateInfo currentInfo;
    /**
     * Index of the page last selected; onPageSelected reads it to pause the previous page before
     * overwriting it.
     */
    public int currentPosition;
    /**
     * Service id last reported by reportTemplateDetail, so showing the same template again in a
     * row sends no duplicate report.
     */
    public String lastServiceId;
    /**
     * Decoded from the "param_ae_data" JSON; nextPage, isLoadComplete and position change while
     * the screen runs, and the result is sent back in onBackPressed.
     */
    public AeDetailsParams detailsParams;
    /**
     * Set when a next-page request is sent and cleared on success or failure, so at most one
     * preload request is in flight.
     */
    public boolean isPreloading;
    /**
     * When non-null, cancelled by its taskId in onDestroy.
     */
    public OkHttpToolkit.DownloadRequest downloadTask;
    /**
     * Page whose template waits on a purchase, or -1 for none; requestPurchase sets it and
     * useDeferredTemplate resets it.
     */
    public int pendingPosition = -1;
    /**
     * Guide overlay added to the window decor view by showGuideTips; dispatchTouchEvent removes it
     * and nulls it on the next touch.
     */
    public View guideView;
    public ObjectAnimator guideAnimator;
    /**
     * Share dialog kept so onActivityResult can forward results to it.
     */
    public VideoShareDialog shareHelper;
    /**
     * Template last passed to useTemplate; used for the events in the 601 result and in the VIP
     * event handler.
     */
    public AETemplateInfo lastUsedInfo;
    public ViewPager2 viewPager;
    public TemplatePreviewAdapter adapter;
    /**
     * Builds the path from the AE directory plus the MD5 of the download URL and ".zip", so two
     * templates with the same URL map to one file. Returns null for a null template.
     */
    public static String getZipPath(AETemplateInfo aeTemplateInfo) {
        if (aeTemplateInfo == null) {
            return null;
        }
        return FileUtil.getAeDir() + "/" + DigestUtils.md5String(aeTemplateInfo.getUrl()) + ".zip";
    }

    /**
     * Ignores a negative position and starts the screen with an empty list. The fade animation is
     * applied only when the context is an Activity.
     */
    public static void startByPosition(Context context, int position) {
        if (position < 0) {
            return;
        }
        AeDetailsParams paramsEntity = new AeDetailsParams(0, "0", 1, false, position, TemplateModule.TYPE_MEDIA);
        Intent intent = buildIntent(new ArrayList<>(), paramsEntity, context);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Converts the single entity through TemplatePresenter.toInfo and starts the screen with a
     * one-item list; does nothing for null.
     */
    public static void startWithEntities(Context context, TemplateEntities.Entities entities) {
        if (entities == null) {
            return;
        }
        AeDetailsParams paramsEntity = new AeDetailsParams(0, "0", 1, true, TemplateModule.TYPE_MEDIA);
        ArrayList<AETemplateInfo> list = new ArrayList<>();
        AETemplateInfo info = TemplatePresenter.toInfo(entities);
        list.add(info);
        Intent intent = buildIntent(list, paramsEntity, context);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Casts the context to Activity with no check, so callers must pass an Activity. Transition
     * options are built only when a callback is given; otherwise a plain startActivityForResult is
     * used.
     */
    public static void startForResult(Context context, ArrayList<AETemplateInfo> list, AeDetailsParams paramsEntity, TransitionCallback callback, int requestCode) {
        Bundle transitionOptions = null;
        if (callback != null) {
            transitionOptions = TransitionHelper.makeOptions((Activity) context, callback);
        }
        Intent intent = buildIntent(list, paramsEntity, context);
        if (transitionOptions != null) {
            ((Activity) context).startActivityForResult(intent, requestCode, transitionOptions);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Uses the same two extra keys that onCreate reads and onBackPressed writes back, so a caller
     * can pass a returned result straight to the next launch.
     */
    @NonNull
    public static Intent buildIntent(ArrayList<AETemplateInfo> list, AeDetailsParams detailsParams, Context context) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putParcelableArrayListExtra("param_ae_list", list);
        intent.putExtra("param_ae_data", new Gson().toJson(detailsParams));
        return intent;
    }

    @Override
    public TemplateView2 createPresenter() {
        // The presenter gets this activity as its view, so its results arrive through the callback
        // methods below.
        return new TemplatePresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transition setup runs before the window flags and setContentView, so the enter
        // transition is prepared before the content exists.
        TransitionHelper.setup(this, this, true);
        DisplayMetrics diMetrics = CoreUtils.getDisplayMetrics2();
        // Despite its name, this value is width over height. A 1080x1920 screen gives 0.5625 and
        // meets the 9/16 bound, while 1080x2340 gives about 0.46 and does not.
        float height = (float) diMetrics.widthPixels / (diMetrics.heightPixels + 0.0f);
        if (height >= (9 / 16f) && CoreUtils.hasNavigationBar()) {
            // 全面屏 去掉状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_aedetail_layout);
        templateList = getIntent().getParcelableArrayListExtra("param_ae_list");
        String dataJson = getIntent().getStringExtra("param_ae_data");
        // Finishes and returns early, so no later code reads a null list or parses empty JSON.
        if (templateList == null || TextUtils.isEmpty(dataJson)) {
            Log.e(logTag, "onCreate:  list is null ");
            finish();
            return;
        }
        detailsParams = new Gson().fromJson(dataJson, AeDetailsParams.class);
        // Gson can still return null (for example for the JSON text "null"), so the screen also
        // closes in that case.
        if (detailsParams == null) {
            Log.e(logTag, "onCreate:  list is null ");
            finish();
            return;
        }
        // Pay setup, views, then listeners: setupListeners needs viewPager and adapter, which
        // initViews creates.
        initPayFlow();
        initViews();
        setupListeners();
        // Registered only after the views exist, because onEventMainThread touches the adapter and
        // pager; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // A templateId of -1 skips the presenter request. Any other id makes the presenter load by
        // that id, and the results arrive through the view callbacks.
        if (detailsParams.templateId != -1) {
            applyDefaultStatusBar();
            getPresenter().onListUpdated(detailsParams.templateId, false, true);
        }
    }

    @Override
    public boolean isImmersiveEnabled() {
        // Immersive mode is turned on only below API 23.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    private void playCurrentVideo() {
        playVideoAt(currentPosition);
    }

    /**
     * Runs the use flow for the page and template saved by requestPurchase, then resets the marker
     * so the same deferred use cannot run twice.
     */
    private void useDeferredTemplate() {
        useTemplate(pendingPosition, currentInfo);
        pendingPosition = -1;
    }

    /**
     * Closes the "no template" dialog, then asks AdManager for an interstitial.
     */
    private void onEmptyDialogClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        AdManager.showInterstitial(this, 0, 0);
    }

    /**
     * Reads the pager's current item rather than currentPosition, because pages may have just been
     * appended.
     */
    private void playCurrentPageVideo() {
        playVideoAt(viewPager.getCurrentItem());
    }

    @Override
    public void onTemplatesLoaded(List<? extends AETemplateInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        AETemplateInfo aeTemplateInfo = list.get(0);
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            AETemplateInfo item = adapter.getItem(i);
            if (item != null && item.getServiceId().equals(aeTemplateInfo.getServiceId())) {
                adapter.replaceItem(i, aeTemplateInfo);
                adapter.notifyItemChanged(i, "refresh_btn");
                break;
            }
        }
    }

    @Override
    public void onPayError() {
        super.onPayError();
        // Resumes the deferred use only while a purchase is pending and the user is still on that
        // page. For example, pendingPosition 3 with current item 3 posts useTemplate(3,
        // currentInfo).
        if (!isDestroyed() && viewPager != null && pendingPosition != -1 && pendingPosition == viewPager.getCurrentItem()) {
            // Posted so the use flow runs after the pay callback has returned.
            viewPager.post(() -> {
                useDeferredTemplate();
            });
        }
    }

    @Override
    public void onVipResumed() {
        super.onVipResumed();
    }

    @Override
    public boolean isNotchSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    @Override
    public void onCategoryChanged(int i) {
        isPreloading = false;
        UiLogger.logLink("Template pre load fail");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (guideView != null) {
            if (guideAnimator != null) {
                guideAnimator.cancel();
            }
            ((FrameLayout) getWindow().getDecorView()).removeView(guideView);
            guideView = null;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        if (currentVideo != null) {
            GSYVideoManager.instance().stop();
            currentVideo = null;
        }
    }

    @Override
    public void finishAfterTransition() {
        finish();
    }

    public final void showGuideTips() {
        // Shown once per install (the config flag defaults to true and is cleared below), and only
        // when there are at least two pages to swipe.
        if (!ConfigMng.getInstance().getBoolean("key_template_is_show_guide", true) || templateList.size() < 2) {
            return;
        }
        guideView = LayoutInflater.from(this).inflate(R.layout.layout_aedetail_tips, null);
        ((FrameLayout) getWindow().getDecorView()).addView(guideView);
        View frameLayout = guideView.findViewById(R.id.flGuide);
        float px = DisplayUtil.dpToPx(100.0f);
        frameLayout.setTranslationY(px);
        // With a single value the animator starts from the current offset of 100 dp and moves to
        // -25 px. It repeats 1000 times at 1100 ms each, which is about 18 minutes unless a touch
        // or onDestroy cancels it.
        guideAnimator = ObjectAnimator.ofPropertyValuesHolder(frameLayout, PropertyValuesHolder.ofFloat("translationY", -25));
        guideAnimator.setInterpolator(new LinearInterpolator());
        guideAnimator.setDuration(1100);
        guideAnimator.setRepeatCount(1000);
        guideAnimator.start();
        ConfigMng.getInstance().putBoolean2("key_template_is_show_guide", false);
        ConfigMng.getInstance().apply();
    }

    /**
     * Saves the page and template so onPayError can resume the use. The pay flag is 28 for non-VIP
     * content, 51 for VIP media and 49 for other VIP content, and the weekly subscription SKU is
     * bought. Nothing happens when there is no pay helper.
     */
    public final void requestPurchase(int position, AETemplateInfo info) {
        if (getPayHelper() != null) {
            pendingPosition = position;
            currentInfo = info;

            int flag = 28;
            if (info.isVipContent()) {
                if (info.getDataType() == TemplateModule.TYPE_MEDIA) {
                    flag = 51;
                } else {
                    flag = 49;
                }
            }
            getPayHelper().init(flag, null, logTag, this);
            getPayHelper().setSubSkus(new String[]{"ve.1week"});
            getPayHelper().consumeSubs();

            PayItemInfo item = new PayItemInfo();
            item.itemId = "ve.1week";
            getPayHelper().startPurchase(item);
        }
    }

    /**
     * Must run after initViews, since both listeners are attached to the viewPager and adapter
     * created there.
     */
    public final void setupListeners() {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // 剩余不足5个时预加载下一页
                if (detailsParams.dataType == TemplateModule.TYPE_MEDIA && state == ViewPager2.SCROLL_STATE_IDLE && (!detailsParams.isLoadComplete || detailsParams.sortId.equals("0"))) {
                    // With 20 items and page 15 showing, 20 - 15 = 5 is within the bound and a
                    // load starts; on page 14 the gap of 6 does not start one.
                    if (adapter.getTemplates().size() - viewPager.getCurrentItem() <= 5 && !isPreloading) {
                        isPreloading = true;
                        UiLogger.logLink("Template pre load start");
                        // Author lists load by the sortId parsed as an int; other lists load by
                        // the sortId string with the stored nextPage.
                        if (!detailsParams.isFromAuthor) {
                            getPresenter().onTemplateStateChanged(detailsParams.sortId, detailsParams.nextPage, false, 1);
                        } else {
                            getPresenter().onIndexChanged(SafeParser.toInt(detailsParams.sortId), detailsParams.nextPage);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The new page starts before the old one pauses; the pause is skipped when the
                // same page is selected again.
                playVideoAt(position);
                if (currentPosition != position) {
                    pauseVideoAt(currentPosition);
                }
                currentPosition = position;
            }
        });

        // Adapter events are mapped by this code, not by their names: "applied" opens the author
        // page, "selected" opens sharing, "removed" opens a URL by service id, and "changed" opens
        // a social profile.
        adapter.setListener(new TemplateListener<AETemplateInfo>() {
            @Override
            public void onTemplateApplied(AETemplateInfo aeTemplateInfo) {
                AdManager.showAuthorPage(TemplateDetailActivity.this, aeTemplateInfo.getAuthorInfo());
            }

            @Override
            public void onTemplateSelected(AETemplateInfo aeTemplateInfo) {
                AgentEvent.report("template_detail_share");
                shareHelper = VideoShareDialog.create(TemplateDetailActivity.this);
                shareHelper.show(aeTemplateInfo.getVideoUrl(), "template_" + aeTemplateInfo.getServiceId());

            }

            @Override
            public void onTemplateRemoved(AETemplateInfo aeTemplateInfo) {
                AdManager.openUrl(TemplateDetailActivity.this, aeTemplateInfo.getServiceId());
            }

            @Override
            public void onTemplateChanged(AETemplateInfo info) {
                // Account type 1 opens an Instagram profile and 2 a Facebook page; any other type
                // does nothing.
                if (info.getAuthorInfo().accountType == 1) {
                    ShareUtils.openInstagramProfile(TemplateDetailActivity.this, info.getAuthorInfo().account);
                } else if (info.getAuthorInfo().accountType == 2) {
                    ShareUtils.openFacebookPage(TemplateDetailActivity.this, info.getAuthorInfo().account);
                }
            }

            @Override
            public void onTemplateReset(AETemplateInfo info) {
                getPresenter().onTemplateSelected(info);
            }

            @Override
            public void onItemAdded(AETemplateInfo aeTemplateInfo) {
            }

            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public boolean isItemValid(int position) {
                return false;
            }

            // The "use now" handler. It opens the jump URL when there is one; otherwise it reuses
            // a local zip if present, reports events, applies VIP gating and finally calls
            // useTemplate.
            @Override
            public void onItemChanged(int position, AETemplateInfo info) {
                if (info == null) {
                    showToast("Template error");
                    return;
                }
                // Items with a jump URL are web pages, not templates, so they open in the browser
                // and the use flow stops.
                if (!TextUtils.isEmpty(info.getJumpUrl())) {
                    BrowseWebActivity.startWithUrl(TemplateDetailActivity.this, info.getJumpUrl());
                    return;
                }
//                先查找本地是否存在 有就不需要下载
                String zipPath = getZipPath(info);
                // When the zip exists, prepareLocalTemplate fills in its data path and the adapter
                // item is replaced. If parsing fails, info becomes null and the check below stops
                // with a toast.
                if (FileCheckUtils.isValidPath(zipPath)) {
                    info = prepareLocalTemplate(zipPath, info);
                    if (info != null) {
                        adapter.replaceItem(position, info);
                    }
                }
                if (info == null) {
                    showToast("Template error");
                    return;
                }

                MaterialUseEvent.onEvent("template_usenow", info.getSortId(), info.getServiceId());
                if (info.getDataType() == TemplateModule.TYPE_MEDIA) {
                    AgentEvent.report("trendtemplate_usenow");
                } else if (info.getDataType() == TemplateModule.TYPE_SORT) {
                    AgentEvent.report("businesstemplate_usenow");
                }

                AgentEvent.report("create", true);
                AgentEvent.report("template_usenow");

                // There are three VIP outcomes. A user with permission but no template uses left gets
                // the tip dialog. A user without permission goes to the VIP page. A user with
                // permission and uses left falls through and uses the template.
                if (info.isVipContent() && !CoreService.getInstance().getAccountModule().isVip()) {
                    //有vip权限,但校验没过
                    if (CoreService.getInstance().getAccountModule().isVip() && CoreService.getInstance().getAccountModule().getTemplateCount() == 0) {
                        showVipTipDialog(position, info);
                        return;
                    }

                    //没有vip权限
                    if (!CoreService.getInstance().getAccountModule().isVip()) {
                        AgentEvent.report("trendtemplate_subscription");
                        AgentEvent.report("subscription");
                        AgentEvent.report("template_subscription");
                        AdManager.openVipPage(TemplateDetailActivity.this, 48);
                        return;
                    }
                }
                // Reached when the content is not VIP or the user is VIP.
                useTemplate(position, info);
            }
        });
    }

    public final void initViews() {
        // 设置沉浸式
        Toolbar toolbar = findView(R.id.viewToolbar);
        setupToolbar(toolbar, true);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.topMargin = StatusBarUtils.getStatusBarHeight(this);

        viewPager = findView(R.id.rvAEList);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        adapter = new TemplatePreviewAdapter(templateList);
        viewPager.setAdapter(adapter);
        // currentPosition is synced with the start page before the pager listener exists, so the
        // first selection does not pause a different page.
        currentPosition = detailsParams.position;
        viewPager.setCurrentItem(detailsParams.position, false);

        TransitionHelper.startTransition(this);

        // Delayed because playVideoAt returns without playing until the pager's RecyclerView has a
        // view for the page.
        viewPager.postDelayed(() -> playCurrentVideo(), 400);
        showGuideTips();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share dialog gets every result first, whatever the request code.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        // 600 is the editor launched by useTemplate. Its "edit_result" is passed back to this
        // screen's caller and the screen closes; a cancel or missing data leaves the screen open.
        if (requestCode == 600) {
            if (resultCode == RESULT_OK && data != null) {
                String videoCover0 = data.getStringExtra("edit_result");
                Intent back = new Intent();
                back.putExtra("edit_result", videoCover0);
                setResult(RESULT_OK, back);
                finish();
            }
        } else if (requestCode == 601) {
            if (resultCode == RESULT_OK) {
                if (lastUsedInfo != null && data != null) {
                    MaterialUseEvent.onEvent("template_use", lastUsedInfo.getSortId(), lastUsedInfo.getServiceId());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the list including appended pages and the current page index under the same keys
        // as buildIntent, so the caller can sync its own list and scroll position.
        intent.putParcelableArrayListExtra("param_ae_list", (ArrayList<? extends Parcelable>) adapter.getTemplates());
        detailsParams.position = viewPager.getCurrentItem();
        intent.putExtra("param_ae_data", new Gson().toJson(detailsParams));
        setResult(RESULT_OK, intent);
        super.onBackPressed();

        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onDestroy() {
        UiLogger.logLink("TemplateDetails onDestroy");
        if (downloadTask != null) {
            OkHttpToolkit.cancel(downloadTask.taskId);
            downloadTask = null;
        }
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent event) {
        if (event.getAction() == ActionEnum.VIP) {
            if (adapter != null) {
                adapter.notifyItemChanged(viewPager.getCurrentItem(), "refresh_btn");
            }
            if (lastUsedInfo != null) {
                MaterialUseEvent.onEvent("template_subscription_success", lastUsedInfo.getSortId(), lastUsedInfo.getServiceId());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentVideo != null) {
            currentVideo.onVideoPause();
        }
    }

    /**
     * Hides the cover only when the player reports a successful resume; otherwise the cover stays
     * shown over the stopped video.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentVideo != null) {
            if (currentVideo.onVideoResume()) {
                currentVideo.getIvCover().setVisibility(View.GONE);
            } else {
                currentVideo.getIvCover().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ViewPager2's first child is its inner RecyclerView, so the page view is found through its
     * layout manager; if the page is not laid out yet, nothing happens. A new ViewHolder wraps the
     * found view on each call.
     */
    public final void playVideoAt(int position) {
        View child = viewPager.getChildAt(0);
        if (!(child instanceof RecyclerView)) {
            return;
        }
        View v = ((RecyclerView) child).getLayoutManager().findViewByPosition(position);
        if (v == null) {
            return;
        }
        TemplatePreviewAdapter.ViewHolder viewHolder = new TemplatePreviewAdapter.ViewHolder(v);
        AETemplateInfo item = adapter.getItem(position);
        // Only items with a video URL and no jump URL get the player. Playback starts only on
        // Wi-Fi, otherwise the start button is left for the user. Author info is fetched by
        // service id when it is missing.
        if (item != null && !TextUtils.isEmpty(item.getVideoUrl()) && TextUtils.isEmpty(item.getJumpUrl())) {
            viewHolder.player.getStartButton().setVisibility(View.VISIBLE);
            viewHolder.bindDownloaded(item);
            viewHolder.player.getIvCover().setVisibility(View.VISIBLE);
            if (DeviceUtil.isWifiConnected(this)) {
                viewHolder.player.startPlayLogic();
            }
            currentVideo = viewHolder.player;

            reportTemplateDetail(item);
            if (item.getAuthorInfo() == null) {
                getPresenter().onListUpdated(SafeParser.toInt(item.getServiceId()), true, false);
            }
        } else {
            viewHolder.player.getStartButton().setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same lookup as playVideoAt; it pauses the page's player and shows its cover so the
     * paused page shows a still image.
     */
    public final void pauseVideoAt(int position) {
        View child = viewPager.getChildAt(0);
        if (!(child instanceof RecyclerView)) {
            return;
        }
        View v = ((RecyclerView) child).getLayoutManager().findViewByPosition(position);
        if (v == null) {
            return;
        }
        TemplatePreviewAdapter.ViewHolder viewHolder = new TemplatePreviewAdapter.ViewHolder(v);
        viewHolder.player.onVideoPause();
        viewHolder.player.getIvCover().setVisibility(View.VISIBLE);
    }

    /**
     * Reports only when the service id differs from the last one. Viewing A, B, A sends three
     * reports, while A then A sends one.
     */
    public final void reportTemplateDetail(AETemplateInfo item) {
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(lastServiceId) || !lastServiceId.equals(item.getServiceId())) {
            MaterialUseEvent.onEvent("template_detail", item.getSortId(), item.getServiceId());
            lastServiceId = item.getServiceId();
            AgentEvent.report("template_detail");
            if (item.getDataType() == TemplateModule.TYPE_MEDIA) {
                AgentEvent.report("trendtemplate_detail");
            } else if (item.getDataType() == TemplateModule.TYPE_SORT) {
                AgentEvent.report("businesstemplate_detail");
            }
        }
    }

    /**
     * Paying reports the subscription events and starts the purchase for this page; the other
     * button reports consume events and shows an ad.
     */
    public final void showVipTipDialog(int position, AETemplateInfo info) {
        VipTemplateTipDialog.getInstance(this).setOnClickListener(new VipTemplateTipDialog.OnClickListener() {
            @Override
            public void onPayClick() {
                AgentEvent.report("trendtemplate_subscription");
                AgentEvent.report("subscription");
                AgentEvent.report("template_subscription");

                AgentEvent.report("trendtemplate_subscription_buy");
                AgentEvent.report("template_subscription_buy");

                requestPurchase(position, info);
            }

            @Override
            public void onPayMoreClick() {
                AgentEvent.report("template_consume");
                AgentEvent.report("consume");
                AdManager.showAdSimple(TemplateDetailActivity.this, 41);
            }
        });
    }

    /**
     * Templates needing no pictures or videos open the editor directly with request 600 and report
     * their use at once. Others open the media picker with 601, and their use is reported in
     * onActivityResult.
     */
    public final void useTemplate(int position, AETemplateInfo info) {
        if (info == null) {
            showToast("Template error");
            return;
        }
        getPresenter().onTemplateApplied(info);
        lastUsedInfo = info;
        if (info.getPicNum() == 0 && info.getVideoNum() == 0) {
            MaterialUseEvent.onEvent("template_use", info.getSortId(), info.getServiceId());
            TemplateEditActivity.launch(this, info, null, info.isEnableRepeat(), 600);
        } else {
            SelectMediaActivity.startAeTemplate(this, info, info.getPicNum(), info.getVideoNum(), 601, info.isEnableRepeat());
        }
    }

    /**
     * The folder name is the decimal String.hashCode of the zip path, which may be negative (for
     * example "-12345"), under the AE directory. The same info object is updated and returned, and
     * any exception yields null.
     */
    public static AETemplateInfo prepareLocalTemplate(String zipFilePath, AETemplateInfo info) {
        try {
            if (info != null && !TextUtils.isEmpty(zipFilePath)) {
                String templateHash = Integer.toString(zipFilePath.hashCode());
                String dataPath = TemplateLoader.parse(templateHash, new File(FileUtil.getAeDir(), templateHash));
                info.setDataPath(dataPath);
                info.setZipFile(zipFilePath);
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiLogger.logError("initNextAETemp " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onTypesLoaded(List<? extends TypeBean> list) {
    }

    @Override
    public void onBannersLoaded(ArrayList<BannerEntities.Entities> list) {
    }

    @Override
    public void onPageError(int i) {
    }

    @Override
    public void onTemplatesAppended(List<? extends AETemplateInfo> list) {
    }

    /**
     * Appends a loaded page and updates nextPage and isLoadComplete. For the sortId "0" feed it
     * also stores the next page number in config.
     */
    @Override
    public void onTemplatesPaged(List<? extends AETemplateInfo> list, boolean isRefresh, boolean isLoadComplete, ArrayList<AETemplateInfo> arrayList, int nextPage) {
        // Returns at once on a destroyed activity, so late results do not touch the adapter.
        if (isDestroyed()) {
            return;
        }
        UiLogger.logLink("Template pre load success");
        hideLoading();
        if (detailsParams.sortId.equals("0")) {
            // For the "0" feed, a completed load restarts at page 1, so the feed starts over.
            detailsParams.nextPage = isLoadComplete ? 1 : nextPage;
            adapter.addTemplates((List) list);
            //预留。没有使用缓存的nextPage时，获取默认值是2
            if (nextPage == 2) {
                int sharePageNo = ConfigMng.getInstance().getInt("onTemplateListSuccess_nextPageNo", nextPage);
                if (sharePageNo > 2) {
                    detailsParams.nextPage = sharePageNo;
                }
            }

            //已加载全部
            if (!isLoadComplete) {
                ConfigMng.getInstance().putInt2("onTemplateListSuccess_nextPageNo", nextPage);
            } else {
                ConfigMng.getInstance().remove2("onTemplateListSuccess_nextPageNo");
                isLoadComplete = false;
            }
            // commit writes at once, unlike the apply used for the guide flag.
            ConfigMng.getInstance().commit();
        } else {
            detailsParams.nextPage = nextPage;
            adapter.addTemplates((List) list);
        }
        isPreloading = false;
        detailsParams.isLoadComplete = isLoadComplete;

        // The "no template" dialog appears only when a page loaded empty on a screen opened with a
        // template id.
        if (list.size() == 0 && detailsParams.templateId != -1) {
            // 未加载到模板时弹窗提示
            Dialogs.showWithIconButton(this, R.string.push_txt_sorry, R.string.push_btn_more, this::onEmptyDialogClick).show();
        }
        // Posted so the current page plays after the adapter has bound any new pages.
        viewPager.post(this::playCurrentPageVideo);
    }

    @Override
    public void onRefreshed() {
    }
}
