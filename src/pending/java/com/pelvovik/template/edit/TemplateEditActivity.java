/*
 * Runs a template editing screen. It takes a template and its media from the intent or from a
 * saved draft, splits the media into picture and video pools sized to the template's slot counts,
 * and loads the template's fragment, binding its editable layers to media or to rendered text;
 * copies of the fragment are appended when repetition is enabled. refreshEditMedia prepares clip
 * rectangles on a worker thread, then on the main thread binds the copies' layers and calls
 * rebuildVideo, which resets the preview VirtualVideo and lets configureVideo add fragments,
 * music, backgrounds and effects before building it. The material, music and text tab fragments
 * call back through the listener methods to replace or trim media, change music or edit text, and
 * results arrive in onActivityResult and trigger another refresh. Export goes through one lazily
 * created ExportManager whose listener reruns configureVideo on the export's own VirtualVideo,
 * reports analytics, checks VIP status and supplies the cover.
 */
package com.pelvovik.template.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.score.ScoreView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.template.TemplateModule;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.framework.widget.BackEditText;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.syvitia.android.ad.AdUtils;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.adapter.VideoPageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BasePayActivity;
import com.pelvovik.draft.BatchStore;
import com.pelvovik.export.core.listener.ExportListener;
import com.pelvovik.export.core.manager.ExportManager;
import com.pelvovik.helper.Config;
import com.pelvovik.helper.PathUtils;
import com.pelvovik.helper.ThumbConfig;
import com.pelvovik.helper.TimeFormatUtils;
import com.pelvovik.helper.TimeUtils;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.media.CropRotateImageMirrorActivity;
import com.pelvovik.media.SelectMediaActivity;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.ShortTemplateImp;
import com.pelvovik.model.VideoOb;
import com.pelvovik.music.MusicActivity;
import com.pelvovik.template.TemplateDetailActivity;
import com.pelvovik.template.adapter.TemplateRecommendAdapter;
import com.pelvovik.template.contract.TemplateEditContract;
import com.pelvovik.template.contract.presenter.TemplateEditPresenter;
import com.pelvovik.template.edit.item.TemplateMaterialFragment;
import com.pelvovik.template.edit.item.TemplateMusicFragment;
import com.pelvovik.template.edit.item.TemplateTextFragment;
import com.pelvovik.template.edit.listener.TemplateEditListener;
import com.pelvovik.template.model.AEMediaInfo;
import com.pelvovik.template.model.AETemplateInfo;
import com.pelvovik.template.model.AETextLayerInfo;
import com.pelvovik.template.model.BackgroundMedia;
import com.pelvovik.template.text.TextLayerUtils;
import com.pelvovik.ui.HighLightSeekBar;
import com.pelvovik.ui.dialog.VipUseTipDialog;
import com.pelvovik.utils.IMediaParamImp;
import com.shared.app.DrawableTintUtil;
import com.shared.app.ads.AppContext;
import com.shared.app.dialog.DialogUtil;
import com.shared.app.dialog.ProgressDialog;
import com.shared.app.router.ActivityHelper;
import com.shared.app.util.BitmapFileUtils;
import com.shared.app.util.ErrorHandler;
import com.shared.app.util.ToastUtil;
import com.shared.app.util.ViewAnimUtil;
import com.shared.app.widget.indicator.adapter.TitleAdapter;
import com.shared.ui.util.AnimUtils;
import com.shared.ui.util.DownloadIdHelper;
import com.shared.ui.util.InputFilterUtils;
import com.toolkit.util.DensityUtils;
import com.toolkit.util.FileHelper;
import com.toolkit.util.KeyboardUtils;
import com.toolkit.util.Logger;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import bolts.Task;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 模板编辑
 */
public class TemplateEditActivity extends BasePayActivity<TemplateEditContract> implements TemplateEditListener, TemplateEditContract.Callback {
    /**
     * Request codes that onActivityResult uses to tell apart results from the album picker, the
     * trim screens and the music screen; results carrying EXPORT_REQUEST are only forwarded to the
     * export manager and skip the editing branches.
     */
    private static final int ALBUM_REQUEST = 0x0a;
    private static final int TRIM_REQUEST_VIDEO = 0x0e;
    private static final int TEMPLATE_TRIM_REQUEST = 0X10;
    private static final int ALBUM_MUSIC_REQUEST = 0x14;
    private static final int EXPORT_REQUEST = 0x15;
    /**
     * Preview composition, rebuilt in place by rebuildVideo after every edit and released in
     * onDestroy. configureVideo compares its argument against this instance so that only the
     * preview, not the export's VirtualVideo, changes the on-screen aspect ratio.
     */
    private VirtualVideo virtualVideo;

    /**
     * A non-null, non-empty list puts the screen in recommendation mode: initRecommendList shows
     * the template strip, and back handling, finish and the analytics calls check it through
     * hasTemplateList, isRecommendShown and isRecommendHidden.
     */
    private ArrayList<AETemplateInfo> templateList; //推荐模板列表，用于在该界面切换模板

    /**
     * 预览及播放。
     */
    private PreviewFrameLayout previewFrame;
    private VirtualVideoView previewPlayer;
    private ImageView playStateView;

    /**
     * Set by configureVideo to the base fragment length times one plus the number of repeated
     * copies, for example an 8 s fragment with 2 copies gives 24 s; the export listener's
     * getDuration converts it to milliseconds and falls back to the preview duration while it is
     * still 0.
     */
    private float totalDuration; //模板总时长 单位：s
    private TextView exportButton;
    private ExportConfiguration exportConfig;

    /**
     * 编辑列表指示器
     */
    private MagicIndicator magicIndicator;
    private RtlViewPager videoPager;
    private VideoPageAdapter videoPageAdapter;
    private TemplateMaterialFragment materialFragment;
    private TemplateMusicFragment musicFragment;
    private TemplateTextFragment textFragment;

    //时间控件
    private TextView currentTimeView, totalTimeView;
    //播放进度条
    private HighLightSeekBar progressSeekBar;
    //编辑界面底部的布局
    private LinearLayout bottomLayout;
    //模板信息
    private AETemplateInfo templateInfo;
    private Dialog inputDialog;
    private BackEditText inputEditText;
    private Music templateMusic = null; //当前添加到视频中的音乐
    /**
     * When false, collectReplaceableLayers may move leftover pictures into video slots before
     * binding; when true, loadAeFragments appends copies of the fragment instead so that extra
     * pictures get their own layers.
     */
    private boolean enabledRepeat = false; //是否重复模板片段以使用更多素材
    private ShortTemplateImp shortTemplate;
    /**
     * Debounce flag for togglePlayback: set on each accepted tap and cleared by resetFlag 500 ms
     * later, so a second tap within that window is ignored.
     */
    private boolean guideBusy = false;
    /**
     * Path of the JPEG written by createCover; the previous file is deleted before a new path is
     * generated. The path is stored in the draft by saveDraft and handed to the export manager by
     * loadPreview and getCoverPath.
     */
    private String coverPath;
    private AudioMusicInfo audioMusicInfo; //当前使用音乐
    //编辑的时候 音乐可能会发生切换
    private Music backgroundMusic;
    //传入的媒体素材
    private List<MediaObject> mediaObjects;
    ///所有素材
    private List<AEMediaInfo> allMediaInfos;
    //可替换的图片和视频素材
    private List<AEMediaInfo> mediaInfos;
    //文字素材
    private List<AEMediaInfo> textInfos;
    //模板中的图片
    private ArrayList<MediaObject> picObjects = new ArrayList<>();
    //模板中的视频
    private ArrayList<MediaObject> videoObjects = new ArrayList<>();

    /**
     * Pages currently shown in the editing pager; setupTabs replaces the list on every call and
     * hands it to the page adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private View rootView; //根布局，动态获取高度使用
    /**
     * Filled with the content view's on-screen bounds the first time adjustForKeyboard sees the
     * keyboard open.
     */
    private Rect visibleRect = new Rect();
    /**
     * True while the keyboard has not yet been seen open for the current text dialog.
     * adjustForKeyboard clears it when the keyboard appears and dismisses the dialog once the
     * keyboard goes away while it is false; removeLayoutListener resets it on dismiss.
     */
    private boolean keyboardVisible = true;
    /**
     * Cached payment guides loaded by the presenter; checkPayGuides asks for a load only while
     * this list is empty and otherwise shows the VIP dialog straight away.
     */
    private List<WelraRelEntities.Entities> payGuides = new ArrayList<>();
    /**
     * Format type passed to the export listener's checkVip; -1 means none. showVipDialog adds any
     * other value to the tip codes and uses it to decide the cancel button text.
     */
    private int pendingVipType = -1;
    private AudioMusicInfo unusedMusicInfo;
    private ExportManager exportManager;
    /**
     * Fragment most recently loaded by loadAeFragments; refreshEditMedia puts it back on
     * templateInfo after replacing the media list.
     */
    private AEFragmentInfo currentFragmentInfo;
    private ProgressDialog progressDialog;
    /**
     * True for a freshly opened template, false for a draft. On a fresh open the first load builds
     * without playing; the first onPlayerPrepared then clears the flag and refreshes again with
     * playback, while a draft plays on its first build and only hides the overlay mark.
     */
    private boolean autoPlay = true;
    /**
     * Cleared by the CLOSEACTIVITY global event so that finish skips the interstitial ad.
     */
    private boolean exitAd = true;
    private View aeListContainer;
    private RecyclerView aeRecyclerView;
    private TemplateRecommendAdapter recommendAdapter;
    /**
     * Listens on the local "msg_export" broadcast, registered in setupCancelOrListeners and
     * unregistered in onDestroy; each broadcast records the watermark flag, defaulting to true,
     * and starts an export exactly like the export button.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                exportWithWatermark = intent.getBooleanExtra("export_with_watermark", true);
                startExport();
            }
        }
    };
    //重复使用的模板片段
    private List<AEFragmentInfo> extraFragments = new ArrayList<>();

    /**
     * Written only by the local broadcast receiver, just before it starts an export.
     */
    private boolean exportWithWatermark;
    //当前编辑的素材位置
    private int mediaIndex = 0;
    //当前编辑的文字位置
    private int textIndex = 0;

    /**
     * 从草稿打开模板编辑
     *
     * @param context     上下文
     * @param draftId     草稿id
     * @param requestCode 请求码
     */
    public static void startDraft(Context context, int draftId, int requestCode) {
        // Only the draft id travels in the intent; readIntentExtras loads the stored template and
        // media from BatchStore. The context is cast to Activity, so it must be one.
        Intent intent = new Intent(context, TemplateEditActivity.class);
        intent.putExtra("ae_draft", draftId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 通过选中模板
     *
     * @param context      上下文
     * @param templateInfo 模板信息
     * @param mediaObjects 媒体对象
     * @param templateList 推荐模板列表
     */
    public static void startWithTemplate(Context context, AETemplateInfo templateInfo, ArrayList<MediaObject> mediaObjects, ArrayList<AETemplateInfo> templateList) {
        // Launched without a result. Passing a non-empty template list turns on the recommendation
        // strip, from which the user can switch to another template on this screen.
        Intent intent = new Intent(context, TemplateEditActivity.class);
        intent.putExtra("ae_Info", templateInfo);
        intent.putExtra("ae_Info_media", mediaObjects);
        intent.putExtra("ae_template_list", templateList);
        context.startActivity(intent);
    }

    /**
     * @param context       上下文
     * @param templateInfo  模板信息
     * @param mediaObjects  多媒体对象
     * @param enabledRepeat 是否允许重复
     * @param requestCode   请求码
     */
    public static void startForResult(Context context, AETemplateInfo templateInfo, ArrayList<MediaObject> mediaObjects, boolean enabledRepeat, int requestCode) {
        // The caller receives a result, and enabledRepeat lets loadAeFragments append fragment
        // copies when more pictures are supplied than the template has editable layers.
        Intent intent = new Intent(context, TemplateEditActivity.class);
        intent.putExtra("ae_Info", templateInfo);
        intent.putExtra("ae_Info_media", mediaObjects);
        intent.putExtra("ae_enabled_repeat", enabledRepeat);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPaySuccess() {
    }

    /**
     * 获取状态栏背景色
     */
    @Override
    public int getStatusBarColor() {
        // Matches the status bar to the editor background colour.
        return ContextCompat.getColor(this, R.color.color_edit_background);
    }

    @Override
    public TemplateEditContract createPresenter() {
        // The presenter loads pay guides, holds the template for score conditions and submits
        // feedback; the activity casts getPresenter() back to this type wherever it needs those
        // calls.
        return new TemplateEditPresenter(this);
    }

    /**
     * Wires playback, export, seek bar and volume controls. It must run after initViews and
     * setupTabs, since it uses previewPlayer, playStateView, exportButton and musicFragment, all
     * of which those methods create.
     */
    private void setupCancelOrListeners() {
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter("msg_export"));
        bindPlayer(previewPlayer);
        playStateView.setOnClickListener(v -> togglePlayback(previewPlayer));
        // Time of the last accepted export click, shared by the click lambda so
        // onExportClickInternal can drop repeat clicks within one second.
        AtomicLong timeLong = new AtomicLong();
        exportButton.setOnClickListener(v -> onExportClickInternal(timeLong, v));
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether the preview was playing when the drag began so onStopTrackingTouch
            // can resume it.
            boolean isPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, and with edit false the tab lists are not re-synced on
                // every step; the final position re-syncs them in onStopTrackingTouch.
                if (isRunning && !isDestroyed() && !isFinishing() && fromUser) {
                    seekToPosition(progress, null, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused during a drag so player position callbacks do not fight the
                // user's thumb.
                isPlaying = previewPlayer.isPlaying();
                if (isPlaying) {
                    previewPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    previewPlayer.start();
                }
                // The final seek passes edit true, so the material and text lists select the item
                // under the new position.
                seekToPosition(seekBar.getProgress(), null, true);
            }
        });

        // The music slider changes only the current music's mix factor, while the video slider
        // changes every media object and the preview's original track through setMixFactor.
        musicFragment.setMusicVolumeListener(this::setMusicVolumeChangedInternal);
        musicFragment.setVideoVolumeListener(this::onMediaVolumeChangedInternal);
    }

    /**
     * 编辑过程中，音乐切换或取消时需要处理多种情况
     */
    private void applyMusic(AudioMusicInfo audioMusicInfo) {
        // The title is changed through runOnUiThread because this method is also called from
        // onCreate and from onActivityResult.
        if (audioMusicInfo == null) { //为空时恢复默认音乐名称
            runOnUiThread(this::setBackgroundTitle);
            backgroundMusic = null;
            return;
        }

        backgroundMusic = VirtualVideo.createMusic(audioMusicInfo.getPath());
        // Length of the chosen span in seconds, for example start 5000 ms and end 25000 ms give 20
        // s.
        float duration = TimeUtils.ms2s(audioMusicInfo.getEnd() - audioMusicInfo.getStart());
        // The span begins at the chosen start and its second value is the smaller of template
        // length and span length: with a 15 s template and the 20 s span above, the call receives
        // 5 and 15.
        backgroundMusic.setTimeRange(TimeUtils.ms2s(audioMusicInfo.getStart()),
                Math.min(getTotalDuration(), duration));
        backgroundMusic.setMixFactor(musicFragment.getMusicVolume());
        templateInfo.setMusic(backgroundMusic);
        runOnUiThread(() -> setMusicTitle(audioMusicInfo));
    }

    /**
     * 选中素材时跳转到该素材的开始时间
     *
     * @param mediaIndex
     * @param info
     */
    @Override
    public void onMediaSelected(int mediaIndex, AEMediaInfo info) {
        // A null slot is ignored.
        if (info == null) {
            return;
        }
        // Pauses and jumps to the slot's start time; seekToMedia passes the info on so the list
        // selection follows the chosen item.
        pausePlayback();
        seekToMedia(TimeUtils.s2ms(info.getStartTime()), info);
    }

    /**
     * Pauses the preview and shows the play icon; clearAnimation stops any running animation on
     * the icon first.
     */
    private void pausePlayback() {
        previewPlayer.pause();
        playStateView.clearAnimation();
        playStateView.setImageResource(R.drawable.svg_play2_2_22dp);
        playStateView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the preview and by the export listener's prepareVideo. It picks the music, adds
     * the base fragment at time 0 and each repeated copy one fragment length later, then adds
     * music, backgrounds and effects and applies the video volume. Returns early when the template
     * or its fragment is missing.
     */
    private void configureVideo(VirtualVideo virtualVideo) {
        if (templateInfo == null || templateInfo.getAEFragmentInfo() == null) {
            return;
        }
        // getTotalDuration returns the fragment length in seconds; with no fragment and no draft
        // it finishes the activity and returns 0.
        float aeFragmentTime = getTotalDuration();
        // Without user-chosen music the template's own music is used, its range capped at the
        // fragment length; with chosen music, only its volume is refreshed and it becomes
        // templateMusic.
        if (backgroundMusic == null) {
            templateMusic = templateInfo.getMusic();
            if (templateMusic != null) {
                templateMusic.setTimeRange(templateMusic.getTrimStart(),
                        Math.min(aeFragmentTime, templateMusic.getDuration()));
                templateMusic.setMixFactor(musicFragment.getMusicVolume());
            }
        } else {
            backgroundMusic.setMixFactor(musicFragment.getMusicVolume());
            templateMusic = backgroundMusic;
        }

        virtualVideo.addAEFragment(templateInfo.getAEFragmentInfo());

        // Copies start at multiples of the fragment length: for an 8 s fragment and 2 copies they
        // go in at 8 s and 16 s, and totalDuration grows from 8 to 24.
        int count = extraFragments.size();
        totalDuration = aeFragmentTime;
        for (int i = 0; i < count; ++i) {
            virtualVideo.addAEFragment(extraFragments.get(i), (i + 1) * aeFragmentTime);
            totalDuration += aeFragmentTime;
        }

        // Music gets a timeline of one fragment length with repeat enabled, while backgrounds
        // receive the full totalDuration.
        addBackgroundMusic(virtualVideo, aeFragmentTime);
        addBackgroundAndEffects(virtualVideo, totalDuration);
        // Only the preview instance drives the preview frame's aspect ratio.
        if (virtualVideo == this.virtualVideo) {
            // Adding 0f forces float division, for example 1080 / 1920 gives 0.5625 rather than 0.
            float ratio = (templateInfo.getAEFragmentInfo().getWidth() + 0f) / templateInfo.getAEFragmentInfo().getHeight();
            previewFrame.setAspectRatio(ratio);
            previewPlayer.setPreviewAspectRatio(ratio);
        }
        setMixFactor(musicFragment.getVideoVolume());

        // A draft already has shortTemplate; a new edit creates one here, stamped with the current
        // time and total duration, and each configure run attaches the current template info.
        if (shortTemplate == null) {
            shortTemplate = new ShortTemplateImp(System.currentTimeMillis(), totalDuration);
        }
        shortTemplate.setAeTemplateInfo(templateInfo);
    }
    /**
     * Records analytics for opening a template, with an extra event for trend or business
     * templates.
     */
    private void reportAddSuccess() {
        AgentEvent.report("template_add_success");
        AgentEvent.report("operate1", true);
        if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
            AgentEvent.report("trendtemplate_add_success");
        } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
            AgentEvent.report("businesstemplate_add_success");
        }
    }
    /**
     * Rebuilds the preview from scratch after any edit. Both composition and player are reset and
     * the fit mode and ratio cleared, so configureVideo starts from an empty timeline; the player
     * is built from the composition and playback starts only when newPlay is true. An
     * InvalidStateException during the build is printed and the preview stays reset.
     */
    private void rebuildVideo(boolean newPlay) {
        if (virtualVideo == null) {
            return;
        }
        virtualVideo.reset();
        previewPlayer.reset();
        previewPlayer.setAspectRatioFitMode(AspectRatioFitMode.IGNORE_ASPECTRATIO);
        previewPlayer.setPreviewAspectRatio(0f);

        try {
            configureVideo(virtualVideo);
            virtualVideo.build(previewPlayer);
            if (newPlay) {
                playVideo();
            }
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current edit as a draft and shows a confirmation toast. The first save inserts a
     * record, marks the template as from-draft and keeps the returned id unless it is -1; later
     * saves update that record. Nothing happens before configureVideo has created shortTemplate.
     */
    private void saveDraft() {
        if (shortTemplate == null) {
            return;
        }

        BatchStore.getInstance().init(this);
        templateInfo.setAudioMusic(audioMusicInfo);
        shortTemplate.setCover(coverPath);
        shortTemplate.setDuration(getTotalDuration());
        shortTemplate.setCreateTime(System.currentTimeMillis());
        if (templateInfo.isFromDraft()) {
            BatchStore.getInstance().updateDraft(shortTemplate);
        } else {
            templateInfo.setFromDraft(true);
            shortTemplate.setName(getString(R.string.index_txt_template));
            int id = BatchStore.getInstance().insertDraft(shortTemplate);
            if (id != -1) {
                shortTemplate.setId(id);
            }
        }
        ToastUtil.show(R.string.index_txt_tips28);
    }

    /**
     * Starts an export with the current edit. The ExportManager and its listener are created on
     * the first call only and reused afterwards, so the listener reads live fields such as
     * templateInfo, totalDuration and coverPath at each export.
     */
    private void startExport() {
        //存在播放时，退出播放
        stopPlayback();
        if (exportManager == null) {
            exportManager = new ExportManager(this, new ExportListener() {

                @Override
                public int prepareVideo(VirtualVideo virtualVideo, boolean byRecord, boolean isResumeDraft) {
                    configureVideo(virtualVideo);
                    return (int) getDuration(1);
                }

                @Override
                public int getBackgroundColorRes() {
                    return android.R.color.black;
                }

                @Override
                public boolean isAudioOnly() {
                    return false;
                }

                @Override
                public VirtualVideo.Size getVideoSize(int ms) {
                    return new VirtualVideo.Size(templateInfo.getAEFragmentInfo().getWidth(),
                            templateInfo.getAEFragmentInfo().getHeight());
                }

                @Override
                public long getDuration(int ms) {
                    // Seconds to milliseconds, for example 24.5 s gives 24500; while totalDuration
                    // is still 0 the preview's duration is used instead. The ms argument is not
                    // read.
                    return totalDuration != 0f ?
                            (long) (totalDuration * 1000)
                            : TimeUtils.s2ms(virtualVideo.getDuration());
                }

                @Override
                public float getAspectRatio(int ms) {
                    return (float) templateInfo.getAEFragmentInfo().getWidth() / templateInfo.getAEFragmentInfo().getHeight();
                }

                @Override
                public ExportConfiguration getExportConfig(int ms) {
                    return exportConfig;
                }

                // Stores the format type, then blocks the export by returning true and asking for
                // payment when VIP content or media is used or a format type other than -1 is
                // requested, the account is not VIP and its trial count is 0.
                @Override
                public boolean checkVip(int formatType) {
                    pendingVipType = formatType;
                    if ((canUseVip() || formatType != -1) & !CoreService.getInstance().getAccountService().isVip()
                            && CoreService.getInstance().getAccountService().getTrialCount() == 0) {
                        onVipRequired();
                        return true;
                    }
                    return false;
                }

                @Override
                public void onVipResolutionClick(int type) {
                    // Resolution codes 101, 102 and 103 each report an event and open the
                    // subscription page; the subscription item id sent depends only on whether the
                    // template is a trend template.
                    switch (type) {
                        case 101:
                            AgentEvent.report("720P1_subscription");
                            ActivityHelper.startSubscription(TemplateEditActivity.this, templateInfo.getDataType() == TemplateModule.TYPE_TREND ? 42 : 43);
                            if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                                AgentEvent.report("trend720P1_subscription");
                            } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                                AgentEvent.report("business720P1_subscription");
                            }

                            break;
                        case 102:
                            AgentEvent.report("1080P1_subscription");
                            ActivityHelper.startSubscription(TemplateEditActivity.this, templateInfo.getDataType() == TemplateModule.TYPE_TREND ? 44 : 45);
                            if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                                AgentEvent.report("trend1080P1_subscription");
                            } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                                AgentEvent.report("business1080P1_subscription");
                            }
                            break;
                        case 103:

                            AgentEvent.report("2k1_subscription");
                            if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                                AgentEvent.report("trend2k1_subscription");
                            } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                                AgentEvent.report("business2k1_subscription");
                            }
                            ActivityHelper.startSubscription(TemplateEditActivity.this, templateInfo.getDataType() == TemplateModule.TYPE_TREND ? 46 : 47);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public String getExportTitle(int formatType) {
                    return "";
                }

                @Override
                public void onVipRequired() {
                    // After the superclass handling, the VIP dialog is shown, loading pay guides
                    // first when none are cached.
                    super.onVipRequired();

                    checkPayGuides();
                }

                @Override
                public void onRestorePreview(boolean isFromClick) {
                    // 重置预览，重新合成
                    rebuildVideo(false);
                }

                @Override
                public void onExportClosed(boolean cancel, boolean byRecord) {
                    // Cancelling outside recording is reported as close, cancelling while
                    // recording as cancel; a close without cancel reports nothing.
                    if (cancel && !byRecord) {
                        AgentEvent.report("export_close");
                        AgentEvent.report("template_export_close");

                        if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                            AgentEvent.report("trendtemplate_export_close");
                        } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                            AgentEvent.report("businesstemplate_export_close");
                        }
                    } else if (cancel && byRecord) {
                        AgentEvent.report("export_cancel");
                        AgentEvent.report("template_export_cancel");
                        if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                            AgentEvent.report("trendtemplate_export_cancel");
                        } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                            AgentEvent.report("businesstemplate_export_cancel");
                        }
                    }
                }

                @Override
                public void onExportFailed(int error) {
                    // Failure events are split by template type and by whether a recommendation
                    // list exists; error code -281 additionally triggers the storage-named events.
                    AgentEvent.report("template_export_faild");
                    if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                        AgentEvent.report("trendtemplate_export_faild");
                        if (error == -281) {
                            AgentEvent.report("trendtemplate_export_faild_storage");
                        }
                    } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                        AgentEvent.report("businesstemplate_export_faild");
                        if (error == -281) {
                            AgentEvent.report("businesstemplate_export_faild_storage");
                        }
                    }

                    if (hasTemplateList()) {
                        AgentEvent.report("intelligent_export_faild");
                    }
                    if (error == -281) {
                        AgentEvent.report("generate_faild_storage");
                        AgentEvent.report("export_faild_storage");
                        AgentEvent.report("template_export_faild_storage");

                        if (hasTemplateList()) {
                            AgentEvent.report("intelligent_export_faild_storage");
                        }
                    }
                }

                @Override
                public void onExportSuccess(int code) {
                    AgentEvent.report("template_export_success");
                    if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                        AgentEvent.report("trendtemplate_export_success");

                    } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                        AgentEvent.report("businesstemplate_export_success");

                    }
                    if (hasTemplateList()) {
                        AgentEvent.report("intelligent_export_success");
                    }

                    // For VIP content exported by a non-VIP account, the stored deduct count plus
                    // one is reported, for example a stored 2 reports 3.
                    if (templateInfo.isVipContent() && !CoreService.getInstance().getAccountService().isVip()) {
                        int deductCount = ConfigMng.getInstance().getInt("key_template_deduct_count", 0);
                        deductCount++;

                        CoreService.getInstance().getStatService().reportCount(3, deductCount, null);
                    }
                }

                @Override
                public int getVideoWidth() {
                    // Falls back to 0 when no fragment is loaded.
                    if (templateInfo != null && templateInfo.getAEFragmentInfo() != null)
                        return templateInfo.getAEFragmentInfo().getWidth();
                    return 0;
                }

                @Override
                public int getVideoHeight() {
                    if (templateInfo != null && templateInfo.getAEFragmentInfo() != null)
                        return templateInfo.getAEFragmentInfo().getHeight();
                    return 0;
                }

                @Override
                public void onExportPath(String path) {
                }

                @Override
                public String getCoverPath(int formatType) {
                    // Returns the cover only when its file exists; otherwise a background refresh
                    // starts and null is returned now, and loadPreview later pushes the new cover
                    // to the export manager.
                    if (FileHelper.exists(coverPath)) {
                        return coverPath;
                    } else {
                        refreshCover();
                    }
                    return null;
                }

                @Override
                public void openVipPage() {
                    ActivityHelper.startVipPage(TemplateEditActivity.this, 0, 1, true);
                }

                @Override
                public boolean showWatermark() {
                    // VIP accounts never get a watermark; for others the remote config flag
                    // decides.
                    if (CoreService.getInstance().getAccountService().isVip()) {
                        return false;
                    }
                    return ConfigService.getInstance().getRemoteConfig().getBoolean("template_show_watermark");
                }

                @Override
                public void onShare() {
                    MaterialUseEvent.onEvent("tample_share", null, templateInfo.getServiceId());
                    AgentEvent.report("export_share", true, true);
                    AgentEvent.report("template_export_share");
                    if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                        AgentEvent.report("trendtemplate_export_share");
                    } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                        AgentEvent.report("businesstemplate_export_share");
                    }
                }

                @Override
                public void onShareOrDownload(boolean isDownload) {
                    // Download and share are reported separately only when a recommendation list
                    // exists; the clarity export events are sent in both cases.
                    if (hasTemplateList()) {
                        if (isDownload) {
                            AgentEvent.report("intelligent_download");
                        } else {
                            AgentEvent.report("intelligent_share");
                        }
                    }

                    AgentEvent.report("template_clarity_export");
                    if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                        AgentEvent.report("trendtemplate_clarity_export");
                    } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                        AgentEvent.report("businesstemplate_clarity_export");
                    }
                }

                @Override
                public int getExportMode() {
                    return 0;
                }

                @Override
                public void onExportFinished() {
                    // Shows the rating dialog after export; any exception from building or showing
                    // it is printed and ignored.
                    super.onExportFinished();
                    try {
                        showScoreDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }

        exportManager.export();
    }

    /**
     * Creates the cover off the main thread with Bolts Task, then continues on the UI thread to
     * hand the path to the export manager.
     */
    private void refreshCover() {
        if (virtualVideo == null) {
            return;
        }
        Task.callInBackground(this::createCover).
                continueWith(this::loadPreview, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Grabs a frame of the preview into a bitmap whose longer side is Config.COVER_SIZE and whose
     * other side follows the fragment aspect ratio, then writes it as a JPEG under a new path.
     * Failures are printed, the previous cover stays, and the task always yields null.
     */
    private Object createCover() throws Exception {
        try {
            Logger.logWithTag(tag, "refreshCover 2");
            if (virtualVideo == null) {
                return null;
            }
            float asp = templateInfo.getAEFragmentInfo().getWidth() * 1.0f / templateInfo.getAEFragmentInfo().getHeight();
            VirtualVideo.Size size = new VirtualVideo.Size(0, 0);
            // Landscape keeps the full width and derives the height, for example ratio 1.777 gives
            // height COVER_SIZE / 1.777; portrait keeps the full height, for example ratio 0.5625
            // gives width 0.5625 × COVER_SIZE.
            if (asp > 1.0f) {
                size.width = Config.COVER_SIZE;
                size.height = (int) (size.width / asp);
            } else {
                int coverSize = Config.COVER_SIZE;
                size.width = (int) (coverSize * asp);
                size.height = coverSize;
            }
            float snapshotTime = getSnapshotTime();
            Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            // When no frame is produced the old cover file and path are kept.
            if (virtualVideo.getSnapshot(this, snapshotTime, bitmap, true)) {
                if (FileUtils.isExist(coverPath)) {
                    FileHelper.delete(coverPath);
                }
                coverPath = PathUtils.getFilePath(FileUtil.getCoverDir(), "cover", "jpg");
                BitmapFileUtils.saveJpg(bitmap, coverPath);
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Snapshots 0.1 s in, or halfway through when the whole video is shorter than that, for
     * example 0.06 s gives 0.03 s.
     */
    private float getSnapshotTime() {
        return virtualVideo.getDuration() < 0.1 ? virtualVideo.getDuration() / 2f : 0.1f;
    }

    /**
     * UI-thread continuation of refreshCover; the cover is passed on only when an export manager
     * exists and a path was produced.
     */
    private Object loadPreview(Task<Object> task) throws Exception {
        if (virtualVideo == null) {
            return null;
        }

        if (exportManager != null && !TextUtils.isEmpty(coverPath)) {
            exportManager.setCover(coverPath, true);
        }
        return null;
    }

    /**
     * Moves the time label and seek bar to ms and, when edit is true, selects the matching
     * material and text rows. A given mediaInfo selects its own row; at ms 0 without one, the
     * first material row is selected. At other times without one, the row chosen is the last whose
     * start time is at or before ms, found by a scan that stops at the first later start, so the
     * lists are expected in start-time order.
     */
    private void updatePlayProgress(int ms, AEMediaInfo mediaInfo, boolean edit) {
        // Skipped once the activity is paused, finishing or destroyed, since player callbacks can
        // arrive late.
        if (!isRunning || isDestroyed() || isFinishing()) {
            return;
        }
        currentTimeView.setText(formatTime(ms, true));
        progressSeekBar.setProgress(ms);
        if (edit) {
            if (ms == 0) {
                if (mediaInfo == null || mediaInfo.getType() == AEMediaInfo.MediaType.TEXT) {
                    if (mediaInfo == null) {
                        materialFragment.selectPosition(0);
                    }
                } else {
                    materialFragment.selectPosition(mediaInfos.indexOf(mediaInfo));
                }

                if (mediaInfo != null && mediaInfo.getType() == AEMediaInfo.MediaType.TEXT) {
                    textFragment.scrollToPosition(textInfos.indexOf(mediaInfo));
                }
            } else {
                if (mediaInfo != null) {
                    if (mediaInfo.getType() == AEMediaInfo.MediaType.TEXT) {
                        textFragment.scrollToPosition(textInfos.indexOf(mediaInfo));
                    } else {
                        materialFragment.selectPosition(mediaInfos.indexOf(mediaInfo));
                    }
                } else {
                    int mediaFindIndex = -1;
                    int textFindIndex = -1;
                    // With slot starts of 0, 2 and 5 s and ms 3000, the loop passes indices 0 and
                    // 1 and stops at 2, selecting 1.
                    for (int i = 0; i < mediaInfos.size(); i++) {
                        // The lifecycle is rechecked inside the loop because this runs on every
                        // position callback.
                        if (!isRunning || isDestroyed() || isFinishing()) {
                            return;
                        }
                        AEMediaInfo info = mediaInfos.get(i);
                        if (info != null) {
                            if (ms < TimeUtils.s2ms(info.getStartTime())) {
                                break;
                            }

                            mediaFindIndex = i;
                        }
                    }
                    if (mediaFindIndex >= 0) {
                        materialFragment.selectPosition(mediaFindIndex);
                    }

                    // With no text rows the text adapter is just refreshed and the method ends.
                    if (textInfos == null || textInfos.isEmpty()) {
                        if (textFragment != null) {
                            textFragment.refreshAdapter();
                        }
                        return;
                    }

                    if (textFragment != null) {
                        // textInfos holds a null placeholder at index 0, which the null check
                        // skips, so the index found already matches the text list's row position.
                        for (int i = 0; i < textInfos.size(); i++) {
                            if (!isRunning || isDestroyed() || isFinishing()) {
                                return;
                            }
                            AEMediaInfo info = textInfos.get(i);
                            if (info != null) {
                                if (ms < TimeUtils.s2ms(info.getStartTime())) {
                                    break;
                                }

                                textFindIndex = i;
                            }
                        }

                        if (textFindIndex >= 0) {
                            textFragment.scrollToPosition(textFindIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts playback and shows the pause icon; it does not hide the icon the way pausePlayback
     * shows it.
     */
    private void playVideo() {
        previewPlayer.start();
        playStateView.setImageResource(R.drawable.svg_suspend2_1);
    }

    /**
     * Adds the template's background media and blend effects to the given composition and sets the
     * preview frame rate. Backgrounds whose conversion returns null are skipped, and when repeated
     * copies exist each background's timeline is set to the given length, which configureVideo
     * passes as the full total.
     */
    private void addBackgroundAndEffects(VirtualVideo virtual, float aeFragmentTime) {
        for (BackgroundMedia backgroundMedia : templateInfo.getBackground()) {
            MediaObject mediaObject = backgroundMedia.toMediaObject();
            if (mediaObject == null) {
                continue;
            }

            if (extraFragments.size() > 0) {
                mediaObject.setTimelineRange(0, aeFragmentTime);
            }
            virtual.addBackgroundMedia(mediaObject);
        }

        for (BlendEffectObject blendEffectObject : templateInfo.getBlendEffectObject()) {
            virtual.addMVEffect(blendEffectObject);
            // Software decoding is forced when the template asks for it, or on the preview
            // instance for effects whose media path differs from the source.
            if ((!blendEffectObject.isSameMediaPath() && virtual == this.virtualVideo) || templateInfo.isSwDecode()) {
                blendEffectObject.setForceSWDecoder(true);
            }
        }
        previewPlayer.setPreviewFrameRate(templateInfo.getFrameRate());
    }

    /**
     * Adds templateMusic on a 0 to duration timeline with repeat enabled; nothing is added when
     * there is no music, and an InvalidArgumentException leaves the composition without music.
     */
    private void addBackgroundMusic(VirtualVideo virtual, float duration) {
        try {
            if (templateMusic != null) {
                templateMusic.setEnableRepeat(true);
                templateMusic.setTimelineRange(0f, duration);
                virtual.addMusic(templateMusic);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects player events to the UI and sets the player's own click to toggle playback.
     */
    private void bindPlayer(final VirtualVideoView player) {
        player.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // The player reports seconds; the seek bar works in milliseconds, for example 24.5
                // s sets a maximum of 24500.
                int duration = TimeUtils.s2ms(player.getDuration());
                progressSeekBar.setMax(duration);
                totalTimeView.setText(formatTime(duration, false));
                dismissProgressDialog();
                // A cover is generated only on the first prepared event that finds none.
                if (TextUtils.isEmpty(coverPath)) {
                    refreshCover();
                }

                // First prepare of a fresh template: the flag is cleared and a second refresh
                // builds the preview again, this time playing.
                if (autoPlay) {
                    autoPlay = false;
                    refreshMedia(false, true, -1);
                } else {
                    // For later prepares the overlay mark is hidden after 130 ms when still
                    // visible.
                    if (findViewById(R.id.mark).getVisibility() == View.VISIBLE) {
                        player.postDelayed(this::hideMark, 130);
                    }
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // On a player error the progress display is reset to 0; returning false leaves
                // further handling to the player.
                LogUtil.e(tag, "mute-onPlayerError: " + what + "..." + extra);
                updatePlayProgress(0, null, false);
                return false;
            }

            @Override
            public void onGetCurrentPosition(float ms) {
                // Positions arrive in seconds; edit true keeps the material and text lists in step
                // with playback.
                int time = TimeUtils.s2ms(ms);
                updatePlayProgress(time, null, true);
            }

            @Override
            public void onPlayerCompletion() {
                LogUtil.i(tag, "onPlayerCompletion:  播放完毕-->" + player.getDuration());
                player.seekTo(0f);
                updatePlayProgress(0, null, false);
                pausePlayback();
            }

            private void hideMark() {
                findViewById(R.id.mark).setVisibility(View.GONE);
            }
        });

        player.setOnClickListener(v -> togglePlayback(player));
    }

    /**
     * True when the screen was opened with recommendations and the user has moved from the strip
     * to the editing panel.
     */
    private boolean isRecommendHidden() {
        return hasTemplateList() && aeListContainer.getVisibility() == View.GONE;
    }

    /**
     * True while the recommendation strip is on screen.
     */
    private boolean isRecommendShown() {
        return templateList != null && templateList.size() > 0 && aeListContainer.getVisibility() == View.VISIBLE;
    }

    private boolean hasTemplateList() {
        return templateList != null && templateList.size() > 0;
    }

    /**
     * Brings the recommendation strip back with a 200 ms fade and the back-arrow icon; used when
     * leaving the editing panel.
     */
    private void showEditorPanel() {
        aeListContainer.setTag(true);
        aeListContainer.setVisibility(View.VISIBLE);
        aeRecyclerView.setVisibility(View.VISIBLE);
        getSupportActionBar().setHomeAsUpIndicator(DrawableTintUtil.getTintDrawable(TemplateEditActivity.this, R.drawable.svg_arrowleft_center_1_24dp, R.color.t1));
        AnimUtils.show(aeListContainer, 200);
    }

    /**
     * 播放或者暂停
     */
    private void togglePlayback(VirtualVideoView player) {
        if (guideBusy) {
            return;
        }

        guideBusy = true;
        player.postDelayed(this::resetFlag, 500);
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            playVideo();
        }
    }

    private void resetFlag() {
        guideBusy = false;
    }

    /**
     * Gives the editable layers of each repeated copy their media from allMediaInfos, continuing
     * after the base fragment's entries. With 3 editable layers per fragment and 2 copies, the
     * copies take entries 3 to 5 and 6 to 8. It relies on loadAeFragments having added the base
     * entries first and then each copy's in layer order.
     */
    private void bindAeMediaObjects() {
        int count = extraFragments.size();
        int mediaObjectStart = templateInfo.getEditLayerNum();
        for (int i = 0; i < count; ++i) {
            List<AEFragmentInfo.LayerInfo> layerInfos = extraFragments.get(i).getLayers();
            int layerCount = layerInfos.size();
            for (int j = 0; j < layerCount; ++j) {
                AEFragmentInfo.LayerInfo layerInfo = layerInfos.get(j);
                if (layerInfo.getLayerType() == AEFragmentInfo.LayerType.EDIT) {
                    layerInfo.setMediaObject(allMediaInfos.get(mediaObjectStart).getMediaObject());
                    mediaObjectStart++;
                }
            }
        }
    }

    /**
     * Removes VIP filters from replaceable media, used when the user picks recovery in the VIP
     * dialog: the filter id and index are reset, the VIP mark cleared and the media's filter list
     * rebuilt. Media without a VideoOb tag or without a VIP filter are left alone, and a rebuild
     * failure is printed and skipped.
     */
    private void applyMediaFilters() {
        for (AEMediaInfo mediaInfo : mediaInfos) {
            MediaObject mediaObject = mediaInfo.getMediaObject();
            if (mediaObject == null) {
                continue;
            }
            Object tag = mediaObject.getTag();
            if (tag == null || !(tag instanceof VideoOb)) {
                continue;
            }

            VideoOb ob = (VideoOb) tag;
            IMediaParamImp param = ob.getMediaParamImp();
            if (param == null || !param.isVipFilter()) {
                continue;
            }

            param.getFilter().setId(0);
            try {
                param.setVip(false);
                param.setFilterId("0");
                param.setFilterIndex(-1);
                mediaObject.changeFilterList(TimeUtils.getFilterList(param));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike pausePlayback this stops the player and rewinds the progress display to 0.
     */
    private void stopPlayback() {
        previewPlayer.stop();
        updatePlayProgress(0, null, false);
        playStateView.clearAnimation();
        playStateView.setImageResource(R.drawable.svg_play2_2_22dp);
        playStateView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates an AEMediaInfo for the editable layers of fragmentInfo by layer-name prefix, adding
     * replaceable ones to the material or text list and all of them to allMediaInfos. startPic and
     * startVideo are the first picture and video indices for this fragment, and copies pass later
     * offsets. Returns the number of editable layers seen, including text layers that have no text
     * info.
     */
    private int bindLayerMedia(int startPic, int startVideo, ArrayList<MediaObject> pics,
                               ArrayList<MediaObject> videos, AEFragmentInfo fragmentInfo) {
        List<AEFragmentInfo.LayerInfo> layerInfos = fragmentInfo.getLayers();
        int layerCount = layerInfos.size();
        int editLayerCount = 0;
        // Computed once before the loop, so texts appended during this call do not switch later
        // layers into read-back mode.
        boolean hasPreviousFragment = templateInfo.getInputTexts().size() > 0;
        for (int i = 0; i < layerCount; ++i) {
            AEFragmentInfo.LayerInfo layerInfo = layerInfos.get(i);
            if (layerInfo.getLayerType() == AEFragmentInfo.LayerType.EDIT) {
                editLayerCount++;
                final String layerName = layerInfo.getName();
                //可替换的视频或者图片
                if (layerName.startsWith("ReplaceableVideoOrPic")) {
                    MediaObject mediaObject = null;
                    // Video slots cycle through the video pool, for example 2 videos and
                    // startVideo 3 gives index 1; with no videos the last picture is used, and
                    // with neither the slot has no media.
                    if (videos.size() > 0) {
                        if (startVideo >= videos.size()) {
                            mediaObject = videos.get(startVideo % videos.size());
                        } else {
                            mediaObject = videos.get(startVideo);
                        }
                    } else {
                        if (pics.size() > 0) {
                            mediaObject = pics.get(pics.size() - 1);
                        }
                    }
                    AEMediaInfo aeMediaInfo = new AEMediaInfo(AEMediaInfo.MediaType.VIDEO, layerInfo.getAspectRatio(), layerInfo.getStartTime(), layerInfo.getEndTime(), mediaObject);
                    // The AI flag is set when the media's VideoOb has a non-empty macaron path;
                    // the cast assumes any tag here is a VideoOb.
                    if (mediaObject != null && mediaObject.getTag() != null) {
                        VideoOb videoOb = (VideoOb) mediaObject.getTag();
                        if (videoOb != null && !TextUtils.isEmpty(videoOb.getMacaronPath())) {
                            aeMediaInfo.setAiFlag(1);
                        }
                    }
                    mediaInfos.add(aeMediaInfo);
                    allMediaInfos.add(aeMediaInfo);
                    startVideo++;
                } else if (layerName.startsWith("ReplaceablePic")) {
                    MediaObject mediaObject = null;
                    // Picture slots cycle through the picture pool the same way; an empty pool
                    // leaves the slot without media.
                    if (pics.size() > 0) {
                        if (startPic >= pics.size()) {
                            mediaObject = pics.get(startPic % pics.size());
                        } else {
                            mediaObject = pics.get(startPic);
                        }
                    }

                    AEMediaInfo aeMediaInfo = new AEMediaInfo(AEMediaInfo.MediaType.IMAGE, layerInfo.getAspectRatio(), layerInfo.getStartTime(), layerInfo.getEndTime(), mediaObject);
                    if (mediaObject != null && mediaObject.getTag() != null) {
                        VideoOb videoOb = (VideoOb) mediaObject.getTag();
                        if (videoOb != null && !TextUtils.isEmpty(videoOb.getMacaronPath())) {
                            aeMediaInfo.setAiFlag(1);
                        }
                    }
                    mediaInfos.add(aeMediaInfo);
                    allMediaInfos.add(aeMediaInfo);
                    startPic++;
                } else if (layerName.startsWith("ReplaceableText")) {
                    AETextLayerInfo aeTextLayerInfo = templateInfo.getTargetAETextLayer(layerInfo.getName());
                    if (aeTextLayerInfo != null) {
                        String text = aeTextLayerInfo.getTextContent();
                        // When texts are already stored, the text at the current text count is
                        // reused; an index past the stored list throws, which is caught and leaves
                        // the layer's own text.
                        if (hasPreviousFragment) { //有前一个Fragment的输入时，从前一个获取即可
                            try {
                                text = (String) templateInfo.getInputTexts().get(textInfos.size());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            templateInfo.getInputTexts().add(text); //保存文字，只保存第一个fragment的文字输入即可
                        }
                        // The text is rendered to an image file in the layer's font and wrapped in
                        // a MediaObject; when creation fails the entry keeps a null media.
                        String markdownPath = TextLayerUtils.createTextImage(aeTextLayerInfo, text, aeTextLayerInfo.getTtfPath());
                        MediaObject mediaObject = null;
                        try {
                            mediaObject = new MediaObject(this, markdownPath);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        AEMediaInfo aeMediaInfo = new AEMediaInfo(aeTextLayerInfo, AEMediaInfo.MediaType.TEXT, layerInfo.getAspectRatio(),
                                layerInfo.getStartTime(), layerInfo.getEndTime(), mediaObject);
                        aeMediaInfo.setText(text);
                        textInfos.add(aeMediaInfo);
                        allMediaInfos.add(aeMediaInfo);
                    }
                } else {
                    // Other editable layers take the picture at startPic without wrapping and
                    // without advancing it, and go only into allMediaInfos, so they never appear
                    // in the material list.
                    MediaObject mediaObject = null;
                    if (startPic < pics.size()) {
                        mediaObject = pics.get(startPic);
                    }
                    AEMediaInfo aeMediaInfo = new AEMediaInfo(AEMediaInfo.MediaType.IMAGE, layerInfo.getAspectRatio(),
                            layerInfo.getStartTime(), layerInfo.getEndTime(), mediaObject);

                    allMediaInfos.add(aeMediaInfo);
                }
            }
        }
        return editLayerCount;
    }

    /**
     * Formats milliseconds for the time labels; allowMinutes is true for the current time and
     * false for the total.
     */
    private String formatTime(int ms, boolean allowMinutes) {
        return TimeFormatUtils.format(ms, allowMinutes, true);
    }

    /**
     * Walks the fragment's editable layers and, when a video-or-picture slot finds no video left,
     * moves the next unreserved picture into the video pool. Picture slots and other non-text
     * layers advance startPicChange, reserving that many leading pictures. Example: layers Pic
     * then VideoOrPic with pictures A and B and no videos: the Pic slot reserves A, then the
     * VideoOrPic slot moves B into videos.
     */
    private void collectReplaceableLayers(AEFragmentInfo fragmentInfo) {
        List<AEFragmentInfo.LayerInfo> layerInfos = fragmentInfo.getLayers();
        int layerCount = layerInfos.size();
        int startVideoOrImage = 0;
        int startPicChange = 0;
        for (int i = 0; i < layerCount; ++i) {
            AEFragmentInfo.LayerInfo layerInfo = layerInfos.get(i);
            if (layerInfo.getLayerType() == AEFragmentInfo.LayerType.EDIT) {
                String layerName = layerInfo.getName();
                if (layerName.startsWith("ReplaceableVideoOrPic")) {
                    startVideoOrImage++;
                    if ((videoObjects.size() < startVideoOrImage && startPicChange < picObjects.size())) { //剩余的图片，作为视频编辑
                        MediaObject mediaObject = picObjects.remove(startPicChange);
                        videoObjects.add(mediaObject);
                    }
                } else if (layerName.startsWith("ReplaceablePic") || !layerName.startsWith("ReplaceableText")) {
                    startPicChange++;
                }
            }
        }
    }

    /**
     * Rebuilds picObjects and videoObjects from copies of the incoming media to match the
     * template's picture and video counts. Null entries are dropped, and no input leaves both
     * pools empty. A template with no pictures and some videos puts everything into the video
     * pool; otherwise images fill the picture pool up to its count and everything else goes to
     * videos.
     */
    private void splitMediaObjects() {
        videoObjects.clear();
        picObjects.clear();
        if (mediaObjects == null) {
            return;
        }
        List<MediaObject> tempObjects = new ArrayList<>();
        for (MediaObject mediaObject : mediaObjects) {
            if (mediaObject == null) {
                continue;
            }
            tempObjects.add(mediaObject.copy());
        }
        if (tempObjects.size() == 0) {
            return;
        }
        // Short inputs are padded by cycling copies: 2 inputs for 5 video slots add copies of
        // inputs 0, 1 and 0.
        if (templateInfo.getPicNum() == 0 && templateInfo.getVideoNum() > 0) { //仅使用视频，图片占位也通过视频进行替换
            videoObjects.addAll(tempObjects);
            if (tempObjects.size() < templateInfo.getVideoNum()) {
                for (int i = 0; i < templateInfo.getVideoNum() - tempObjects.size(); ++i) {
                    MediaObject mediaObject = tempObjects.get(i % tempObjects.size());
                    videoObjects.add(mediaObject.copy());
                }
            }
        } else {
            int count = tempObjects.size();
            List<MediaObject> extraVideos = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                MediaObject mediaObject = tempObjects.get(i);
                // Images beyond the template's picture count fall through to extraVideos, so they
                // can fill video slots.
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && picObjects.size() < templateInfo.getPicNum()) { //该模板需要定制的图片数量
                    picObjects.add(mediaObject);
                } else {
                    extraVideos.add(mediaObject);
                }
            }
            if (picObjects.size() > templateInfo.getPicNum()) {
                List<MediaObject> finalPics = picObjects.subList(0, templateInfo.getPicNum());
                if (finalPics != null) {
                    picObjects = new ArrayList<>(finalPics);
                }
            }
            videoObjects.addAll(extraVideos);
            // Videos beyond the template's video count are cut off from the end.
            if (videoObjects.size() > templateInfo.getVideoNum()) { //视频列表截取超出的部分
                List<MediaObject> finalVideos = videoObjects.subList(0, templateInfo.getVideoNum());
                if (finalVideos != null) {
                    videoObjects = new ArrayList<>(finalVideos);
                }
            }
            // Padding runs only when there are fewer inputs than slots in total, and only for a
            // pool with at least one entry. The loop bound uses the unchanged cache size: with 5
            // picture slots and pictures A and B, three copies are added, giving A, B, A, B, A.
            if (count < templateInfo.getVideoNum() + templateInfo.getPicNum()) { //导入的素材不够，重复更多的素材
                if (picObjects.size() < templateInfo.getPicNum() && picObjects.size() > 0) { //图片不够
                    ArrayList<MediaObject> cachePics = new ArrayList<>(picObjects);
                    for (int i = 0; i < templateInfo.getPicNum() - cachePics.size(); ++i) {
                        int index = i;
                        if (i >= cachePics.size()) {
                            index = i % cachePics.size();
                        }
                        MediaObject mediaObject = cachePics.get(index);
                        picObjects.add(mediaObject.copy());
                    }
                }

                if (videoObjects.size() < templateInfo.getVideoNum() && videoObjects.size() > 0) {//视频不够
                    ArrayList<MediaObject> cacheVideos = new ArrayList<>(videoObjects);
                    for (int i = 0; i < templateInfo.getVideoNum() - cacheVideos.size(); ++i) {
                        int index = i;
                        if (i >= cacheVideos.size()) {
                            index = i % cacheVideos.size();
                        }
                        MediaObject mediaObject = cacheVideos.get(index);
                        videoObjects.add(mediaObject.copy());
                    }
                }
            }
        }
    }

    /**
     * Finds views, creates the media lists used by loadAeFragments and sizes the bottom panel. It
     * must run before setupTabs and loadAeFragments, which fill those lists and pages.
     */
    private void initViews() {
        setupToolbar((Toolbar) findView(R.id.viewToolbar), true);
        magicIndicator = findView(R.id.magicIndicator);

        videoPager = findView(R.id.viewVideoPage);
        videoPager.setNoScroll(true);
        ((TextView) findViewById(R.id.btnExport)).setText(R.string.index_btn_share);
        allMediaInfos = new ArrayList<>();
        mediaInfos = new ArrayList<>();
        textInfos = new ArrayList<>();
        currentTimeView = findView(R.id.tvCurTime);
        totalTimeView = findView(R.id.tvTotalTime);
        bottomLayout = findView(R.id.viewBottom);
        // Bottom panel height is screen height divided by a resource proportion; the "sw360"
        // resource bucket on screens of at most 2000 px uses 2.9, for example 2000 / 2.9 gives 689
        // px.
        float heightProportion = DownloadIdHelper.toFloat(getResources().getString(R.string.edit_bottom_height_proportion));
        if ("sw360".equals(getResources().getString(R.string.values_sw)) && DensityUtils.getScreenHeight() <= 2000) {
            heightProportion = 2.9f;
        }
        Logger.log("bottom height pro " + heightProportion + "  " + getResources().getString(R.string.values_sw));
        int bottomHeight = (int) (DensityUtils.getScreenHeight() * 1f / heightProportion);
        bottomLayout.getLayoutParams().height = bottomHeight;
        aeListContainer = findView(R.id.viewAe);
        // The recommendation strip shares the editing panel's height so the two can swap without
        // moving the preview.
        aeListContainer.getLayoutParams().height = bottomHeight;
        aeRecyclerView = findView(R.id.viewAeList);
        aeRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        aeRecyclerView.setItemAnimator(new DefaultItemAnimator());


        previewFrame = findView(R.id.previewFrame);
        exportButton = findView(R.id.btnExport);
        previewPlayer = findView(R.id.player);
        playStateView = findView(R.id.ivPlayerState);
        exportButton.setVisibility(View.VISIBLE);
        // Export settings come from the SDK service and are returned unchanged to the export
        // manager by getExportConfig.
        exportConfig = SdkEntry.getSdkService().getExportConfig();

        progressSeekBar = findView(R.id.sbEditor);

        // Drafts start with the overlay mark hidden since they begin playing on their first build.
        if (!autoPlay) {
            findViewById(R.id.mark).setVisibility(View.GONE);
        }
        initRecommendList(bottomHeight);
    }

    /**
     * Sets up the recommendation strip when a template list was passed; otherwise nothing happens
     * and the screen opens straight into editing. The editing panel is made INVISIBLE rather than
     * GONE so the layout keeps its space.
     */
    private void initRecommendList(int bottomHeight) {
        if (templateList == null || templateList.size() <= 0) {
            return;
        }
        getSupportActionBar().setHomeAsUpIndicator(DrawableTintUtil.getTintDrawable(TemplateEditActivity.this, R.drawable.svg_arrowleft_center_1_24dp, R.color.t1));
        bottomLayout.setVisibility(View.INVISIBLE);
        aeListContainer.setVisibility(View.VISIBLE);
        recommendAdapter = new TemplateRecommendAdapter(bottomHeight, R.layout.item_template_recommend, templateList);
        View headerView = new View(this);
        // Blank 6 by 9 dp header and footer views pad the ends of the horizontal list.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dp2px(6), DensityUtils.dp2px(9)));
        recommendAdapter.addHeaderView(headerView, 0, 0);
        View footerView = new View(this);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dp2px(6), DensityUtils.dp2px(9)));
        recommendAdapter.addFooterView(footerView, 0, 0);
        aeRecyclerView.setAdapter(recommendAdapter);
        aeListContainer.setTag(true);
        recommendAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                AETemplateInfo aeTemplateInfo = (AETemplateInfo) baseQuickAdapter.getItem(position);
                // Tapping the selected template returns to its editing panel: preview paused,
                // close icon restored, strip faded out over 200 ms and set GONE when the animation
                // ends.
                if (position == recommendAdapter.getSelectedPosition()) { //从推荐列表返回素材编辑界面

                    AgentEvent.report("intelligent_recommend_edit");
                    onPausePreview();
                    getSupportActionBar().setHomeAsUpIndicator(DrawableTintUtil.getTintDrawable(TemplateEditActivity.this, getHomeIndicatorRes(), R.color.t1));
                    bottomLayout.setVisibility(View.VISIBLE);
                    aeListContainer.setTag(null);
                    AnimUtils.hide(aeListContainer, 200, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            aeRecyclerView.setVisibility(View.GONE);
                            aeListContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else { //使用模板
                    // Any other template is loaded with autoPlay set again, so it follows the
                    // fresh-template playback sequence.
                    autoPlay = true;
                    startTemplate(position, aeTemplateInfo);
                }
            }
        });
    }

    /**
     * 编辑界面-返回按钮图标
     */
    @Override
    public int getHomeIndicatorRes() {
        return R.drawable.svg_close_1;
    }

    /**
     * The superclass is not called, so nothing is written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Builds the tab set for the current template and binds it to the pager and indicator.
     * Fragments are created once and reused; the set is text only, material and music, or all
     * three, depending on the template's text, video and picture counts. Called again on a
     * template switch, when the existing adapter only receives the new data.
     */
    private void setupTabs() {
        fragments = new ArrayList<>();
        if (materialFragment == null) {
            materialFragment = TemplateMaterialFragment.newInstance(this);
        }

        if (templateInfo != null) {
            // A non-zero AI flag puts the material list into select mode.
            materialFragment.setSelectMode(templateInfo.getAiFlag() != 0);
        }

        if (musicFragment == null) {
            musicFragment = TemplateMusicFragment.newInstance(this);
        }

        if (textFragment == null) {
            textFragment = TemplateTextFragment.newInstance(this);
        }

        String[] tabs;
        if (templateInfo.getTextNum() != 0 && templateInfo.getVideoNum() == 0 && templateInfo.getPicNum() == 0) {
            //只有文字编辑
            tabs = new String[]{getString(R.string.index_txt_text)};
            fragments.add(textFragment);
        } else if (templateInfo.getTextNum() == 0) {
            //没有文字编辑
            tabs = new String[]{getString(R.string.index_txt_material1), getString(R.string.audio_txt_music)};
            fragments.add(materialFragment);
            fragments.add(musicFragment);
        } else {
            tabs = new String[]{getString(R.string.index_txt_material1), getString(R.string.audio_txt_music), getString(R.string.index_txt_text)};
            fragments.add(materialFragment);
            fragments.add(musicFragment);
            fragments.add(textFragment);
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        TitleAdapter titleAdapter = new TitleAdapter(tabs, 13.6f, 16f, new TitleAdapter.OnTitleClickListener() {
            @Override
            public void onClick(int index) {
                videoPager.setCurrentItem(index);
            }
        });

        titleAdapter.setTitles(tabs);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(titleAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, videoPager);
        if (videoPageAdapter == null) {
            videoPageAdapter = new VideoPageAdapter(tabs, fragments, getSupportFragmentManager(), 1);
            videoPager.setAdapter(videoPageAdapter);
            // All pages are kept alive so switching tabs does not recreate them.
            videoPager.setOffscreenPageLimit(fragments.size());
        } else {
            videoPageAdapter.setData(tabs, fragments);
        }
    }

    /**
     * Parses the template when its file is already downloaded, reports usage and hands it to
     * useTemplate; a null result shows an error toast and closes the progress dialog.
     */
    private void startTemplate(int position, AETemplateInfo aeTemplateInfo) {
        String path = TemplateDetailActivity.getTemplatePath(aeTemplateInfo);
        if (FileUtils.isExist(path)) {
            aeTemplateInfo = TemplateDetailActivity.parseTemplateInfo(path, aeTemplateInfo);
        }
        if (aeTemplateInfo == null) {
            showToast("Template error");
            dismissProgressDialog();
            return;
        }

        MaterialUseEvent.onEvent("template_usenow", aeTemplateInfo.getSortId(), aeTemplateInfo.getServiceId());
        if (aeTemplateInfo.getDataType() == TemplateModule.TYPE_TREND) {
            AgentEvent.report("trendtemplate_usenow");
        } else if (aeTemplateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
            AgentEvent.report("businesstemplate_usenow");
        }
        AgentEvent.report("create", true);
        AgentEvent.report("template_usenow");
        useTemplate(position, aeTemplateInfo);
    }

    /**
     * Converts to seconds for the player and passes the slot on so updatePlayProgress selects that
     * slot's row.
     */
    private void seekToMedia(int startTime, AEMediaInfo aeMediaInfo) {
        if (previewPlayer == null) {
            return;
        }
        previewPlayer.seekTo(TimeUtils.ms2s(startTime), 1);
        updatePlayProgress(startTime, aeMediaInfo, true);
    }

    /**
     * Same seek as seekToMedia but lets the caller choose whether the lists are re-synced.
     */
    private void seekToPosition(int ms, AEMediaInfo aeMediaInfo, boolean edit) {
        if (previewPlayer == null) {
            return;
        }
        previewPlayer.seekTo(TimeUtils.ms2s(ms), 1);
        updatePlayProgress(ms, aeMediaInfo, edit);
    }

    @Override
    public void onMediaReplace(Integer index, AEMediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;
        }
        AgentEvent.report("template_change");
        if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
            AgentEvent.report("trendtemplate_change");

        } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
            AgentEvent.report("businesstemplate_change");

        }
        mediaIndex = index;
        if (mediaInfo.getType() == AEMediaInfo.MediaType.VIDEO) {
            MediaObject mediaObject = mediaInfo.getMediaObject();
            if (mediaObject != null) {
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    SelectMediaActivity.startForTemplate(TemplateEditActivity.this, true, 0, 1, ALBUM_REQUEST);
                } else {

                    if (mediaInfo.getType() == AEMediaInfo.MediaType.VIDEO) {
                        SelectMediaActivity.startForTemplate(TemplateEditActivity.this, true, 0, 1, ALBUM_REQUEST);
                    } else {
                        SelectMediaActivity.startForTemplate(TemplateEditActivity.this, true, 2, 1, ALBUM_REQUEST);

                    }

                }
            } else {
                SelectMediaActivity.startForTemplate(TemplateEditActivity.this, true, 0, 1, ALBUM_REQUEST);
            }
        } else if (mediaInfo.getType() == AEMediaInfo.MediaType.IMAGE) {
            if (mediaInfo.getMediaObject() != null) {
                if (mediaInfo.getType() == AEMediaInfo.MediaType.VIDEO) {
                    SelectMediaActivity.startForTemplate(TemplateEditActivity.this, true, 0, 1, ALBUM_REQUEST);
                } else {
                    SelectMediaActivity.startForTemplate(TemplateEditActivity.this, true, 2, 1, ALBUM_REQUEST);
                }
            } else {
                SelectMediaActivity.startForTemplate(TemplateEditActivity.this, true, 2, 1, ALBUM_REQUEST);
            }
        }
    }

    @Override
    public void onMusicChangeClick() {
        AgentEvent.report("template_musicchange");
        if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
            AgentEvent.report("trendtemplate_musicchange");
        } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
            AgentEvent.report("businesstemplate_musicchange");
        }
        MusicActivity.Companion.startForResult(this, true, 0, ALBUM_MUSIC_REQUEST);
    }

    @Override
    public void onMediaEdit(Integer index, AEMediaInfo mediaInfo, View view) {
        if (mediaInfo == null) {
            return;
        }
        if (mediaInfo.getType() == AEMediaInfo.MediaType.VIDEO || mediaInfo.getType() == AEMediaInfo.MediaType.IMAGE) {
            AgentEvent.report("template_edit");
            if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                AgentEvent.report("trendtemplate_edit");
            } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                AgentEvent.report("businesstemplate_edit");
            }
        }
        if (mediaInfo.getType() == AEMediaInfo.MediaType.VIDEO) {
            mediaIndex = index;
            MediaObject mediaObject = mediaInfo.getMediaObject();
            if (mediaObject != null) {
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);

                    //模板编辑页使用视频截取界面
                    TemplateTrimActivity.startForResult(this, scene, true, mediaInfo.getDuration(), mediaInfo.getAsp(), TEMPLATE_TRIM_REQUEST);
                } else {
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);
                    mediaObject.setClearImageDefaultAnimation(true);
                    TemplateTrimActivity.startForResult(this, scene, true, mediaInfo.getDuration(), mediaInfo.getAsp(), TEMPLATE_TRIM_REQUEST);

                }
            } else {
                SelectMediaActivity.startForTemplate(TemplateEditActivity.this, true, 0, 1, ALBUM_REQUEST);
            }
        } else if (mediaInfo.getType() == AEMediaInfo.MediaType.IMAGE) {
            mediaIndex = index;
            MediaObject mediaObject = mediaInfo.getMediaObject();
            if (mediaObject != null) {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);
                //清除图片默认动画
                mediaObject.setClearImageDefaultAnimation(true);
                TemplateTrimActivity.startForResult(this, scene, true, mediaInfo.getDuration(), mediaInfo.getAsp(), TEMPLATE_TRIM_REQUEST);
            } else {
                SelectMediaActivity.startForTemplate(TemplateEditActivity.this, true, 2, 1, ALBUM_REQUEST);
            }
        } else {
            if (textFragment != null) {
                textIndex = index;
                AEMediaInfo aeMediaInfo = textFragment.getMediaInfo(textIndex);
                if (aeMediaInfo == null) {
                    return;
                }
                pausePlayback();
                showTextInputDialog(aeMediaInfo, view);
            }
        }
    }

    @Override
    public void onPayCancel() {
        super.onPayCancel();
    }

    /**
     * Shows the bottom text dialog for one text slot; only one dialog is shown at a time. The font
     * comes from the slot, falling back to the layer's own font. A global layout listener on the
     * content view watches for the keyboard and is removed when the dialog is dismissed.
     */
    public void showTextInputDialog(AEMediaInfo mediaInfo, View view) {
        if (inputDialog != null && inputDialog.isShowing()) {
            return;
        }
        String ttfPath = mediaInfo.getTtf();
        if (TextUtils.isEmpty(ttfPath)) {
            ttfPath = mediaInfo.getAETextLayerInfo().getTtfPath();
        }
        final String fontPath = ttfPath;
        View inputView = LayoutInflater.from(this).inflate(R.layout.layout_template_edit_input, null);
        inputDialog = new Dialog(this, R.style.listviewDialog);
        inputDialog.setContentView(inputView);
        WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
        lp.width = DensityUtils.getScreenWidth();
        lp.gravity = Gravity.BOTTOM;
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> adjustForKeyboard(inputDialog);
        // The listener is added before rootView is assigned on the next line; adjustForKeyboard
        // reads rootView, and no layout pass runs between the two statements.
        findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        rootView = findViewById(android.R.id.content);

        inputDialog.setOnDismissListener(dialog -> removeLayoutListener(layoutListener, dialog));
        inputEditText = (BackEditText) inputView.findViewById(R.id.etInput);
        inputEditText.setFilters(new InputFilter[]{InputFilterUtils.getTextFilter()});
        inputEditText.setBackListener(this::cancelTextInput);
        inputView.findViewById(R.id.ivInputClose).setOnClickListener(this::onInputCancel);
        inputView.findViewById(R.id.ivInputOK).setOnClickListener(v -> confirmTextInput(mediaInfo, fontPath, v));

        try {
            // The font is applied only when its file exists; any failure here is printed and the
            // dialog still opens.
            if (FileHelper.exists(fontPath)) {
                Typeface typeface = Typeface.createFromFile(fontPath);
                inputEditText.setTypeface(typeface);
            }
            inputEditText.setText(mediaInfo.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputDialog.getWindow().setDimAmount(0.3f);
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.show();
        ViewAnimUtil.startAlpha(inputView, 400, null, 0f, 1.0f);
        inputEditText.requestFocus();
        //延迟打开软键盘
        inputView.postDelayed(this::showKeyboard, 100);
    }

    /**
     * Applies the typed text to a text slot: reports a change only when the text differs, stores
     * text and font, renders a new image and rebuilds the preview with a loading dialog, seeking
     * to the slot's start. The keyboard and dialog are closed even when the slot has no layer
     * info.
     */
    private void confirmTextInput(AEMediaInfo info, String ttfPath, View view) {
        AETextLayerInfo layerInfo = info.getAETextLayerInfo();
        if (layerInfo != null) {
            String inputText = inputEditText.getText().toString();
            if (!inputText.equals(info.getText())) {
                AgentEvent.report("template_txt");
                if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                    AgentEvent.report("trendtemplate_txt");
                } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                    AgentEvent.report("businesstemplate_txt");
                }
            }
            info.setText(inputText);
            info.setTtf(ttfPath, info.getTtfIndex());
            int initTextCount = templateInfo.getInputTexts().size();
            // textInfos starts with a null placeholder, so row textIndex matches stored text
            // textIndex - 1: the second row, index 2, writes stored text 1.
            if (initTextCount > textIndex - 1) {
                templateInfo.getInputTexts().set(textIndex - 1, inputText);
            }

            String markdownPath = TextLayerUtils.createTextImage(layerInfo, inputText, info.getTtf());

            try {
                MediaObject mediaObject = new MediaObject(markdownPath);
                info.setMediaObject(mediaObject);
                textFragment.updateMediaInfo(textIndex, info);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

            int newPosition = TimeUtils.s2ms(info.getStartTime());
            refreshEditMedia(true, false, newPosition, info);
        }
        KeyboardUtils.hideKeyboard(inputEditText);
        inputDialog.dismiss();
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(inputEditText);
    }

    /**
     * Back key in the input: closes the keyboard and dialog without applying the text.
     */
    private void cancelTextInput(TextView view) {
        KeyboardUtils.hideKeyboard(inputEditText);
        inputDialog.dismiss();
    }

    @Override
    public void onRequestError(int status) {
        ErrorHandler.handle(status);
    }


    /**
     * Infers keyboard state from the difference between the root height and the visible frame:
     * above 200 px counts as open, for example 2340 - 1500 = 840. The first open clears
     * keyboardVisible and records visibleRect; once it is cleared, a later closed reading
     * dismisses the dialog, so hiding the keyboard closes the text input.
     */
    private void adjustForKeyboard(Dialog dialog) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int screenHeight = rootView.getRootView().getHeight();
        int heightDifference = screenHeight - r.height();
        // 键盘是否展开
        if (heightDifference > 200) {
            if (keyboardVisible) {
                keyboardVisible = false;
                rootView.getGlobalVisibleRect(visibleRect);
            }
        } else if (!keyboardVisible) {
            dialog.dismiss();
            keyboardVisible = true;
        }
        rootView.requestLayout();
    }

    /**
     * On dismiss the keyboard flag is reset for the next dialog and the layout listener removed,
     * using the older method name below API 16.
     */
    private void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener layoutListener, DialogInterface dialog2) {
        keyboardVisible = true;
        if (Build.VERSION.SDK_INT < 16) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }


    /**
     * Shows the default background-music title, passed true as the second argument.
     */
    private void setBackgroundTitle() {
        musicFragment.setMusicName(getString(R.string.index_txt_background1), true);
    }

    private void setMusicTitle(AudioMusicInfo title) {
        musicFragment.setMusicName(title.getName(), false);
    }

    private void onInputCancel(View view) {
        KeyboardUtils.hideKeyboard(inputEditText);
        inputDialog.dismiss();
    }

    /**
     * Ignores clicks within 1000 ms of the last accepted one; the timestamp is stored only after
     * that check, then export analytics are sent and the export started.
     */
    private void onExportClickInternal(AtomicLong timeLong, View view) {
        if (System.currentTimeMillis() - timeLong.get() < 1000) {
            return;
        }
        if (isRecommendShown()) {
            AgentEvent.report("intelligent_recommend_export");
        }

        timeLong.set(System.currentTimeMillis());

        AgentEvent.report("template_export");
        AgentEvent.report("export_click");
        if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
            AgentEvent.report("trendtemplate_export");


        } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
            AgentEvent.report("businesstemplate_export");

        }
        startExport();
    }

    /**
     * True when the template itself is VIP content or any replaceable media uses a VIP filter;
     * feeds the export listener's checkVip.
     */
    public boolean canUseVip() {
        if (templateInfo.isVipContent()) {
            return true;
        }

        if (hasVipMedia()) {
            return true;
        }

        return false;
    }

    /**
     * Same walk as applyMediaFilters, but stops at the first media whose VideoOb parameters carry
     * a VIP filter.
     */
    private boolean hasVipMedia() {
        for (AEMediaInfo mediaInfo : mediaInfos) {
            MediaObject mediaObject = mediaInfo.getMediaObject();
            if (mediaObject == null) {
                continue;
            }
            Object tag = mediaObject.getTag();
            if (tag == null || !(tag instanceof VideoOb)) {
                continue;
            }

            VideoOb ob = (VideoOb) tag;
            IMediaParamImp param = ob.getMediaParamImp();
            if (param == null || !param.isVipFilter()) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * The dialog is created once; when already showing, its mode and 0% message are left unchanged
     * so running progress is not reset.
     */
    private void showProgressDialog(boolean synthesis) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, true, null);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setDownloadMode(synthesis);
            progressDialog.setMessage(getString(R.string.template_txt_synthesis, "0%"));
        }
    }

    /**
     * Shows 100% before closing; does nothing when the dialog was never shown.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.template_txt_synthesis, "100%"));
            progressDialog.dismiss();
        }
    }

    /**
     * Switches to a template picked from the recommendation strip. Without a data path the
     * template is first downloaded, showing progress and keeping the screen on, and on success
     * parsed and passed back into this method. With a data path it becomes the current template:
     * selection marked, tabs rebuilt, media re-split and fragments reloaded.
     */
    private void useTemplate(int position, final AETemplateInfo aeTemplateInfo) {
        if (aeTemplateInfo == null) {
            showToast("Template error");
            dismissProgressDialog();
            return;
        }

        ((TemplateEditPresenter) getPresenter()).setTemplateInfo(aeTemplateInfo);
        if (TextUtils.isEmpty(aeTemplateInfo.getDataPath())) {
            if (CoreUtils.checkNetworkInfo(this) == 0) {
                showToast(getString(R.string.index_txt_tips18));
            } else {
                reportDownload(aeTemplateInfo);
                String path = TemplateDetailActivity.getTemplatePath(aeTemplateInfo);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.downloading = false;
                // The URL's hash code is used as the download id.
                DownLoadUtils downLoadUtils = new DownLoadUtils(this, aeTemplateInfo.getUrl().hashCode(), aeTemplateInfo.getUrl(), path);
                downLoadUtils.setItemTime(100);
                showProgressDialog(true);
                downLoadUtils.DownFile(new IDownListener() {
                    @Override
                    public void Canceled(long alias_name) {
                        if (isRunning && !downloading) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            showToast(getString(R.string.index_txt_error5));
                        }
                    }

                    @Override
                    public void Finished(long alias_name, String originalPath) {
                        reportDownloadSuccess(aeTemplateInfo);
                        // The downloaded template is used only while the progress dialog is still
                        // up and the activity running.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            File file = new File(TemplateDetailActivity.getTemplatePath(aeTemplateInfo));
                            if (file.exists()) {
                                AETemplateInfo templateInfo = TemplateDetailActivity.parseTemplateInfo(file.getAbsolutePath(), aeTemplateInfo);
                                if (isRunning) {
                                    useTemplate(position, templateInfo);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(long alias_id, int status) {
                        progressDialog.dismiss();
                        // Status -1 shows the same toast as the no-network case.
                        if (status == -1) {
                            showToast(getString(R.string.index_txt_tips18));
                        } else {
                            if (isRunning && !downloading) {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                showToast(getString(R.string.index_txt_error5));
                            }
                        }
                    }

                    @Override
                    public void onProgress(long alias_id, int progress) {
                        progressDialog.setMessage(getString(R.string.template_txt_synthesis, progress + "%"));
                    }
                });
            }
        } else {
            templateInfo = aeTemplateInfo;
            recommendAdapter.setSelectedPosition(position);
            recommendAdapter.notifyDataSetChanged();
            showProgressDialog(false);
            setupTabs();
            splitMediaObjects();
            loadAeFragments();
        }
    }

    private void reportDownload(AETemplateInfo aeTemplateInfo) {
        MaterialUseEvent.onEvent("template_download", aeTemplateInfo.getSortId(), aeTemplateInfo.getServiceId());
        AgentEvent.report("template_download", true);

        if (aeTemplateInfo.getDataType() == TemplateModule.TYPE_TREND) {
            AgentEvent.report("trendtemplate_download");
        } else if (aeTemplateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
            AgentEvent.report("businesstemplate_download");
        }
    }

    private void reportDownloadSuccess(AETemplateInfo aeTemplateInfo) {
        if (aeTemplateInfo.getDataType() == TemplateModule.TYPE_TREND) {
            AgentEvent.report("trendtemplate_download_success");
        } else if (aeTemplateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
            AgentEvent.report("businesstemplate_download_success");
        }
        AgentEvent.report("template_download_success");
    }

    /**
     * Loads the template fragment asynchronously and rebuilds all media lists from it. Without
     * repetition, pictures are first rebalanced into video slots; the base fragment is then bound,
     * and with repetition ceil(pictures / editable layers) - 1 copies are bound with later picture
     * offsets. Load failure still rebuilds and plays the preview; an exception from starting the
     * load finishes the activity.
     */
    private void loadAeFragments() {
        try {
            extraFragments.clear();
            AEFragmentUtils.load(templateInfo.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
                @Override
                public void onLoadComplete(AEFragmentInfo fragmentInfo) {
                    // Lists are cleared on each load because a template switch reuses them.
                    mediaInfos.clear();
                    textInfos.clear();
                    allMediaInfos.clear();
                    if (fragmentInfo != null) {
                        if (!enabledRepeat) {
                            collectReplaceableLayers(fragmentInfo);
                        }
                        currentFragmentInfo = fragmentInfo;
                        templateInfo.setAEFragmentInfo(false, fragmentInfo);
                        int editLayerCount = bindLayerMedia(0, 0, picObjects, videoObjects, fragmentInfo);
                        templateInfo.setEditLayerNum(editLayerCount);
                        int needRepeatCount;
                        // Example: 7 pictures and 3 editable layers give ceil(2.33) - 1 = 2
                        // copies, starting at pictures 3 and 6.
                        needRepeatCount = (int) Math.ceil(picObjects.size() / (editLayerCount + 0f)) - 1;

                        if (enabledRepeat && needRepeatCount > 0) {
                            for (int i = 0; i < needRepeatCount; ++i) {
                                AEFragmentInfo copiedFragment = fragmentInfo.copy();
                                int startPic = (i + 1) * editLayerCount;
                                bindLayerMedia(startPic, 0, picObjects, videoObjects, copiedFragment);
                                extraFragments.add(copiedFragment);
                            }
                        }
                        if (textInfos != null && textInfos.size() > 0) {
                            //文字编辑占位
                            textInfos.add(0, null);
                            if (textFragment != null) {
                                textFragment.refreshAdapter();
                                textFragment.setMediaList(textInfos);
                            }
                        }
                        materialFragment.setMediaList(mediaInfos);
                    }
                    // newPlay is the opposite of autoPlay: a fresh template builds silently first
                    // and starts playing after its first prepare, while a draft starts at once.
                    refreshMedia(false, !autoPlay, -1);
                }

                @Override
                public void onLoadFailed(int errorCode, String errorMsg) {
                    Log.e(tag, errorMsg);
                    rebuildVideo(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 刷新界面素材
     */
    private void refreshMedia(boolean useLoading, boolean newPlay, int ms) {
        // Refresh that follows playback rather than a particular slot; ms -1 means no seek.
        refreshEditMedia(useLoading, newPlay, ms, null);
    }

    /**
     * Reused between refreshes: cleared and refilled on the worker thread and then handed to
     * templateInfo as its media list.
     */
    private List<MediaObject> mediaObjectCache = new ArrayList<>();
    private BlockingQueue<Runnable> executorQueue = new PriorityBlockingQueue<>();

    /**
     * Refreshes the preview after media changes. On a worker thread each media gets a default clip
     * rectangle for its slot aspect ratio, and the list, nulls included so positions stay aligned
     * with layers, is set on templateInfo. On the main thread copy layers are bound and the
     * preview rebuilt, then seekTime of 0 or more seeks to that slot.
     */
    private void refreshEditMedia(boolean useLoading, final boolean newPlay, final int seekTime, final AEMediaInfo mediaObjectNew) {
        if (useLoading) {
            showProgressDialog(false);
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                mediaObjectCache.clear();
                for (AEMediaInfo info : allMediaInfos) {
                    MediaObject mediaObject = info.getMediaObject();
                    if (mediaObject != null) {
                        setDefaultClipRect(mediaObject, info.getAsp());
                    }

                    mediaObjectCache.add(mediaObject);
                }

                templateInfo.setMediaObjects(mediaObjectCache);
                if (currentFragmentInfo != null) {
                    templateInfo.setAEFragmentInfo(false, currentFragmentInfo);
                }
            }

            @MainThread
            @Override
            public void onEnd() {
                bindAeMediaObjects();
                rebuildVideo(newPlay);
                if (seekTime >= 0) {
                    seekToMedia(seekTime, mediaObjectNew);
                }
            }
        });
    }

    private void createExportExecutor() {
        new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, executorQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    private boolean downloading = false;

    /**
     * The export manager sees every result first. Only RESULT_OK results other than EXPORT_REQUEST
     * go further: music results set or extract music and rebuild with playback; album and trim
     * results replace the media at mediaIndex. For the album picker, AI-flag templates hand the
     * chosen file to TemplateAutoActivity with request 995 instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (exportManager != null)
            exportManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode != EXPORT_REQUEST) {
            if (requestCode == ALBUM_MUSIC_REQUEST) {
                if (data != null) {
                    audioMusicInfo = data.getParcelableExtra("musicinfo.....");
                    ArrayList<String> albumPath = data.getStringArrayListExtra("album_result");
                    Integer musicFlag = data.getIntExtra(MusicActivity.Companion.getResultTypeKey(), 0);
                    // A picked audio file without a music-flag value above 0 and without music
                    // info is turned into music directly; otherwise the returned info, possibly
                    // null, is applied.
                    if (albumPath != null && musicFlag <= 0 && audioMusicInfo == null) {
                        extractMusicFromResult(resultCode, data);
                    } else { //音乐编辑页面音乐处理
                        applyMusic(audioMusicInfo);
                    }
                }
                rebuildVideo(true);
            } else if (requestCode != TEMPLATE_TRIM_REQUEST && requestCode != TRIM_REQUEST_VIDEO && requestCode != ALBUM_REQUEST) {
                if (requestCode == ALBUM_REQUEST && data != null) {
                    ArrayList<String> pathList = data.getStringArrayListExtra("album_result");
                    if (pathList.size() > 0) {
                        Scene scene = VirtualVideo.createScene();
                        try {
                            MediaObject sourceObject = scene.addMedia(pathList.get(0));
                            AEMediaInfo aeMediaInfo = materialFragment.getMediaInfo(mediaIndex);
                            if (sourceObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                                CropRotateImageMirrorActivity.startForResult(this, scene, aeMediaInfo.getAsp(), true, TEMPLATE_TRIM_REQUEST);
                            } else {
                                TemplateTrimActivity.startForResult(this, scene, true, aeMediaInfo.getDuration(), aeMediaInfo.getAsp(), TRIM_REQUEST_VIDEO);
                            }
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (data != null) {
                Scene sceneResult;
                if (ALBUM_REQUEST == requestCode) {
                    ArrayList<String> pathList = data.getStringArrayListExtra("album_result");
                    if (pathList.size() <= 0) {
                        return;
                    }
                    sceneResult = VirtualVideo.createScene();
                    try {
                        sceneResult.addMedia(pathList.get(0));
                        if (templateInfo != null && templateInfo.getAiFlag() != 0) {
                            ArrayList<MediaObject> list = new ArrayList<>();
                            list.add(new MediaObject(pathList.get(0)));
                            TemplateAutoActivity.startForResult(this, list, templateInfo, 995);
                            return;
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // Trim and crop screens return the edited scene under this extra.
                    sceneResult = data.getParcelableExtra("intent_extra_scene");
                }
                if (sceneResult != null) {
                    //编辑的媒体
                    AEMediaInfo mediaInfoNew = materialFragment.getMediaInfo(mediaIndex);
                    if (mediaInfoNew != null) {
                        // The first media of the scene replaces the slot. When updateThumbnail
                        // returns false it has started its own background thumbnail job, which
                        // refreshes when done, so no refresh happens here.
                        MediaObject mediaObjectNew = (MediaObject) sceneResult.getAllMedia().get(0);
                        if (mediaObjectNew != null && updateThumbnail(mediaObjectNew, mediaInfoNew)) {
                            Logger.log("mediaObject " + mediaObjectNew.getClipRectF().toString());
                            mediaInfoNew.setMediaObject(mediaObjectNew);
                            materialFragment.updateMediaInfo(mediaIndex, mediaInfoNew);
                            refreshEditMedia(true, false, TimeUtils.s2ms(mediaInfoNew.getStartTime()), mediaInfoNew);
                        }
                    } else {
                        refreshMedia(true, false, -1);
                    }
                } else {
                    refreshMedia(true, false, -1);
                }
            }
        }
    }

    /**
     * Decides whether the slot needs a new thumbnail. New media with filters, or a trim start
     * different from the old media's, is treated as modified: a THUMB_SIZE square snapshot 1 s in
     * is saved as a temporary PNG on a worker thread, and the list and preview refresh afterwards;
     * it returns false. Otherwise, including when the slot had no media, the thumbnail path is
     * cleared and it returns true.
     */
    private boolean updateThumbnail(final MediaObject mediaObject, final AEMediaInfo aeMediaInfo) {
        boolean modified = false;
        if (mediaObject != null && aeMediaInfo.getMediaObject() != null) {
            if (mediaObject.getFilterList() == null || mediaObject.getFilterList().size() == 0) {
                modified = false;
            } else {
                modified = true;
            }

            if (mediaObject.getTrimStart() != aeMediaInfo.getMediaObject().getTrimStart()) {
                modified = true;
            }
            if (modified) {
                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        try {
                            Bitmap thumbnail = Bitmap.createBitmap(ThumbConfig.THUMB_SIZE, ThumbConfig.THUMB_SIZE, Bitmap.Config.ARGB_8888);
                            VirtualVideo virtualVideo = new VirtualVideo();
                            Scene scene = VirtualVideo.createScene();
                            scene.addMedia(mediaObject);
                            virtualVideo.addScene(scene);
                            aeMediaInfo.setMediaObject(mediaObject);
                            if (virtualVideo.getSnapshot(TemplateEditActivity.this, 1f, thumbnail, true)) {
                                String toThumbnail = PathUtils.getTempPath("Temp", "png");
                                BitmapFileUtils.savePng(thumbnail, toThumbnail, true);
                                aeMediaInfo.setThumbPath(toThumbnail);
                            }
                            virtualVideo.release();
                            thumbnail.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @MainThread
                    @Override
                    public void onEnd() {
                        materialFragment.updateMediaInfo(mediaIndex, aeMediaInfo);
                        refreshEditMedia(true, false, TimeUtils.s2ms(aeMediaInfo.getStartTime()), aeMediaInfo);
                    }
                });
                return false;
            }
        }

        aeMediaInfo.setThumbPath(null);
        return true;
    }

    /**
     * Gives media without a clip rectangle one that fits the slot aspect ratio, leaving existing
     * rectangles untouched. Width and height are swapped for 90 or 270 degree display, so a 1920
     * by 1080 clip shown at 90 degrees is fitted as 1080 by 1920. A VideoOb tag is added when
     * missing.
     */
    private void setDefaultClipRect(MediaObject mediaObject, float asp) {
        if (mediaObject.getClipRectF() == null || mediaObject.getClipRectF().isEmpty()) {
            int width = mediaObject.getWidth();
            int height = mediaObject.getHeight();
            if (mediaObject.getShowAngle() == 90 || mediaObject.getShowAngle() == 270) {
                width = mediaObject.getHeight();
                height = mediaObject.getWidth();
            }
            Rect clipRectF = new Rect();
            MiscUtils.fixClipRect(asp, width, height, clipRectF);
            if (!(mediaObject.getTag() instanceof VideoOb))
                mediaObject.setTag(VideoOb.createVideoOb(mediaObject.getMediaPath()));

            Logger.log("setDefaultClipRect 1 " + clipRectF.toString());
            mediaObject.setClipRect(clipRectF);
        }
    }

    @Override
    public void onBackPressed() {
        if (exportManager != null && exportManager.isExporting()) {
            return;
        }
        if (exportManager != null && exportManager.onBackPressed()) {
            return;
        }
        onPausePreview();
        if (isRecommendShown()) {
            finish();
            return;
        }

        if (this.templateInfo != null && this.templateInfo.isFromDraft()) {
            saveDraft();
            finish();
            return;
        }


        DialogUtil.createConfirmDialog(this, getString(R.string.template_txt_tips3), null,
                R.string.index_btn_save, R.string.index_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AgentEvent.report("template_close");
                        if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
                            AgentEvent.report("trendtemplate_close");
                        } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
                            AgentEvent.report("businesstemplate_close");
                        }
                        saveDraft();
                        if (isRecommendHidden()) {
                            showEditorPanel();
                        } else {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                }, this::onExitDialogNo
        ).show();
    }

    /**
     * Fragment length in seconds, or the draft's stored length before a fragment is loaded; with
     * neither it finishes the activity and returns 0.
     */
    private float getTotalDuration() {
        if (templateInfo != null && templateInfo.getAEFragmentInfo() != null) {
            return templateInfo.getAEFragmentInfo().getDuration();
        } else if (shortTemplate != null) {
            return shortTemplate.getDuration();
        }
        finish();
        return 0f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true result means the activity is already finishing for lack of a template or media.
        if (readIntentExtras(getIntent())) {
            return;
        }
        setContentView(R.layout.activity_template_edit_layout);
        createExportExecutor();
        virtualVideo = new VirtualVideo();
        initViews();
        showProgressDialog(false);
        setupTabs();
        // Restores music saved with a draft so the first build uses it.
        if (templateInfo != null) {
            applyMusic(templateInfo.getAudioMusic());
        }
        splitMediaObjects();
        loadAeFragments();
        reportAddSuccess();
        setupCancelOrListeners();
        initPayManager();
        EventBus.getDefault().register(this);
        ((TemplateEditPresenter) getPresenter()).setTemplateInfo(templateInfo);
    }

    /**
     * Reads template, recommendations, repeat flag and media from the intent; a draft id loads the
     * draft, whose template and media replace the extras and turn off autoplay. Returns false only
     * when both a template and media are present; otherwise it finishes and returns true.
     */
    private boolean readIntentExtras(Intent intent) {
        int draftId = intent.getIntExtra("ae_draft", -1);
        if (draftId != -1) {
            BatchStore.getInstance().init(this);
            this.shortTemplate = BatchStore.getInstance().getDraft(draftId);
        }

        templateInfo = intent.getParcelableExtra("ae_Info");
        templateList = intent.getParcelableArrayListExtra("ae_template_list");
        enabledRepeat = intent.getBooleanExtra("ae_enabled_repeat", false);
        mediaObjects = getIntent().getParcelableArrayListExtra("ae_Info_media");
        if (shortTemplate != null) {
            autoPlay = false;
            AETemplateInfo shortInfo = shortTemplate.getAeTemplateInfo();
            templateInfo = shortInfo;
            if (templateInfo != null) {
                mediaObjects = templateInfo.getMediaObjects();
            }
        }

        if (templateInfo != null && mediaObjects != null) {
            return false;
        }
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (inputEditText != null) {
            KeyboardUtils.hideKeyboard(inputEditText);
        }
        if (isVideoPlaying()) {
            pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        super.onDestroy();
        if (previewPlayer != null) {
            previewPlayer.stop();
            previewPlayer.cleanUp();
            previewPlayer = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        if (!isRecommendShown() && exitAd) {
            showInterstitialAd();
        }
        super.finish();
    }

    private boolean isVideoPlaying() {
        return previewPlayer.isPlaying();
    }

    /**
     * Negative answer of the exit dialog: leaves without saving, back to the strip when coming
     * from it, otherwise finishing with RESULT_CANCELED.
     */
    private void onExitDialogNo(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (isRecommendHidden()) {
            showEditorPanel();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 暂停预览播放
     */
    @Override
    public void onPausePreview() {
        pausePlayback();
    }

    @Override
    public void onMusicReset() {
        pausePlayback();
        musicFragment.setMusicName(getString(R.string.index_txt_background1), true);
        backgroundMusic = null;
        refreshMedia(true, true, -1);
        showToastRes(R.string.index_txt_success);
    }

    @Override
    public void onPayGuidesLoaded(List<WelraRelEntities.Entities> payGuides) {
        this.payGuides.clear();
        if (payGuides != null) {
            this.payGuides.addAll(payGuides);
        }

        showVipDialog();
    }

    /**
     * Requests guides from the presenter when the cache is empty; onPayGuidesLoaded then shows the
     * dialog.
     */
    private void checkPayGuides() {
        if (payGuides.size() <= 0) {
            ((TemplateEditPresenter) getPresenter()).loadPayGuides();
            return;
        }
        showVipDialog();
    }

    /**
     * Builds the VIP dialog from tip codes: 7 when media use VIP filters, 1001 for VIP template
     * content, plus any pending format type. The try button buys the first pay guide, or opens the
     * subscription page when there are none; recovery strips VIP filters and closes the progress
     * dialog. The pay manager is created first when missing.
     */
    private void showVipDialog() {
        if (payManager == null) {
            initPayManager();
        }
        ArrayList<Integer> tipList = new ArrayList<>();
        AgentEvent.report("subscription");
        if (hasVipMedia()) {
            tipList.add(7);
        }
        if (templateInfo.isVipContent()) {
            tipList.add(1001);
            AgentEvent.report("template_subscription");
        }
        if (templateInfo.getDataType() == TemplateModule.TYPE_TREND) {
            AgentEvent.report("trendtemplate_subscription");
        } else if (templateInfo.getDataType() == TemplateModule.TYPE_BUSINESS) {
            AgentEvent.report("businesstemplate_subscription");
        }

        if (pendingVipType != -1) {
            tipList.add(pendingVipType);
        }

        VipUseTipDialog dialog = VipUseTipDialog.getInstance(this,
                TimeUtils.toIntArray(tipList),
                payGuides,
                0.3F);
        if (null == dialog) return;
        // A cancel label is set for VIP templates and for pending format requests without VIP
        // media.
        if (templateInfo.isVipContent() || (pendingVipType != -1 && !hasVipMedia())) {
            dialog.setBtnCancelText(R.string.index_btn_cancel);
        }
        dialog.setOnClickListener(new VipUseTipDialog.OnClickListener() {
            @Override
            public void onTryClick() {
                dialog.dismiss();
                if (templateInfo == null) {
                    return;
                }
                MaterialUseEvent.onEvent("template_subscription", templateInfo.getSortId(), templateInfo.getServiceId());
                // Subscription item id: VIP templates use 48 for trend and 49 otherwise, and other
                // cases use 28.
                int subItemId = templateInfo.isVipContent() ?
                        templateInfo.getDataType() == TemplateModule.TYPE_TREND ? 48 : 49 : 28;
                payManager.setPaySource(subItemId, null, tag, TemplateEditActivity.this);
                if (payGuides == null || payGuides.size() == 0) {
                    ActivityHelper.startSubscription(TemplateEditActivity.this, payManager.getPaySource());
                    return;
                }
                payManager.setProductIds(new String[]{payGuides.get(0).payItem.itemId});
                payManager.queryProducts();
                payManager.purchase(payGuides.get(0).payItem);
            }

            @Override
            public void onRecoveryClick() {
                dialog.dismiss();
                applyMediaFilters();
                dismissProgressDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent event) {
        if (event.getAction() == ActionEnum.VIP) {
            if (templateInfo != null) {
                MaterialUseEvent.onEvent("template_subscription_success",
                        templateInfo.getSortId(), templateInfo.getServiceId());
            }
        } else if (event.getAction() == ActionEnum.CLOSEACTIVITY) {
            exitAd = false;
            finish();
        }
    }

    /**
     * Offers the rating view after export when the presenter's score condition allows it, clearing
     * the EditActivity pending flag first. The dialog is bottom-aligned, full width and not
     * cancellable; failures while showing it are ignored. Submitting sends non-empty feedback and
     * always shows a thank-you toast.
     */
    private void showScoreDialog() {
        EditActivity.scorePending = false;
        final ScoreView scoreView = new ScoreView(this);

        if (!scoreView.canShow(((TemplateEditPresenter) getPresenter()).getScoreCondition())) { //用户不满足评分条件
            return;
        }

        scoreView.setViewString(getString(R.string.index_txt_score),
                getString(R.string.index_txt_tips33),
                getString(R.string.index_txt_score2),
                getString(R.string.index_btn_submit),
                getString(R.string.index_txt_score1),
                getString(R.string.index_btn_go));
        // Feedback input is limited to 300 characters.
        scoreView.setCanInputMaxSize(300);
        scoreView.setRatingCountGotoMarket(ConfigService.getInstance().getRemoteConfig().getInt("score_guide"));
        final Dialog dialog = DialogUtil.createCustomDialog(this, scoreView, false, Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtils.getScreenWidth();
        lp.verticalMargin = 0.08f;
        try {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception ignored) {
        }
        scoreView.setOnScoreListener(new ScoreView.OnScoreListener() {
            @Override
            public void onSubmit(String content) {
                if (!TextUtils.isEmpty(content)) {
                    ((TemplateEditPresenter) getPresenter()).submitFeedback(content, getApplicationContext());
                }
                showToastRes(R.string.index_txt_score3);
                dialog.dismiss();
            }

            @Override
            public void onRatingChanged(float rating) {
            }

            @Override
            public void onCancel() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGoMarket(float rating) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies the video volume to each replaceable media object, refreshing it, and to the
     * preview's original audio track.
     */
    private void setMixFactor(int volume) {
        for (AEMediaInfo mediaInfo : mediaInfos) {
            MediaObject mediaObject = mediaInfo.getMediaObject();
            if (mediaObject == null) {
                continue;
            }

            mediaObject.setMixFactor(volume);
            mediaObject.refresh();
        }
        virtualVideo.setOriginalMixFactor(volume);
    }

    /**
     * Only user changes are applied, and only when music is present; the new level takes effect on
     * the current music object without a rebuild.
     */
    private void setMusicVolumeChangedInternal(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || templateMusic == null) {
            return;
        }

        templateMusic.setMixFactor(progress);
    }

    private void onMediaVolumeChangedInternal(SeekBar seekBar, int progress, boolean fromUser) {
        setMixFactor(progress);
    }

    /**
     * Skipped for ad-free accounts; shown only when an ad is loaded and no load is in progress,
     * followed by a fade transition.
     */
    private void showInterstitialAd() {
        if (CoreService.getInstance().getAccountService().isAdFree(false)) {
            return;
        }
        if (AdUtils.getInstance().isLoadedAd(AppContext.getContext())
                && !AdUtils.getInstance().isAdLoading(AppContext.getContext())) {
            AdUtils.getInstance().showInterstitialAd(AppContext.getContext(), "123456");
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Turns a picked audio file into background music covering the whole template. The retriever
     * opens the file first, so an unreadable file throws, is caught and leaves the previous music
     * in place. The name comes from the result extra when set, otherwise from the file name.
     */
    private void extractMusicFromResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<String> selectedPath = data.getStringArrayListExtra("album_result");
                String customName = data.getStringExtra("extract_name_result");
                if (selectedPath == null) {
                    return;
                }

                try {
                    String path = selectedPath.get(0);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(path);
                    } finally {
                        retriever.release();
                    }
                    String name;
                    if (!TextUtils.isEmpty(customName)) {
                        name = customName;
                    } else {
                        // Without a custom name, the file name between the last '/' and its
                        // extension is used: "/a/b/song.mp3" gives "song". A file name without an
                        // extension is used whole.
                        int nameStart = path.lastIndexOf("/") + 1;
                        int nameEnd = path.lastIndexOf(".");
                        name = path.substring(nameStart, nameEnd > nameStart ? nameEnd : path.length());
                    }

                    float duration = getTotalDuration();
                    // Times are milliseconds: a 15 s template gives start 0, end 15000 and
                    // duration 15000.
                    audioMusicInfo = new AudioMusicInfo(path, name, 0, TimeUtils.s2ms(duration), TimeUtils.s2ms(duration));
                    backgroundMusic = VirtualVideo.createMusic(path);
                    backgroundMusic.setTimeRange(0f, duration);
                    backgroundMusic.setMixFactor(musicFragment.getMusicVolume());
                    musicFragment.setMusicName(name, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
