/*
 * Runs the editor where the user fills a template with their own photos, videos, texts and music,
 * previews the result, and then exports it or saves it as a draft. onCreate takes the template and
 * media from the intent or from a stored draft, splits the media into picture and video pools,
 * unpacks and loads the template, and assigns pool items to the replaceable layers in start-time
 * order. Replacing a layer's media, retyping a text layer or changing music updates the shared
 * lists and the TemplateObject, then rebuilds the VirtualVideo on a background thread and binds it
 * to the player again; the volume sliders change the composition in place. Export goes through an
 * ExportController whose callback supplies sizes, duration and cover, reports events and sends
 * paid content to the VIP flow. An optional recommendation strip lets the user switch to another
 * template, downloading its zip first when no local copy exists.
 */
package com.cylerix.function.template.edit;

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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.VideoPageAdapter;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.score.ScoreView;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.AlvaZa;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.listener.TemplateLoadListener;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.AspectRatioFitMode;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.template.TemplateModule;
import com.cylerix.core.template.TemplateLoader;
import com.cylerix.core.template.model.AETextInfo;
import com.cylerix.core.template.model.TemplateInfo;
import com.cylerix.core.template.model.TemplateObject;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.core.utils.Unzip;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.draft.data.ShortTemplateImp;
import com.cylerix.edit.EditActivity;
import com.cylerix.framework.widget.BackEditText;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.cylerix.function.template.TemplateDetailActivity;
import com.cylerix.function.template.adapter.TemplateRecommendAdapter;
import com.cylerix.function.template.edit.item.TemplateMaterialFragment;
import com.cylerix.function.template.edit.item.TemplateMusicFragment;
import com.cylerix.function.template.edit.item.TemplateTextFragment;
import com.cylerix.function.template.model.AEMediaInfo;
import com.cylerix.function.template.model.AETemplateInfo;
import com.cylerix.function.crop.CropRotateMirrorActivity;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.AudioMusicInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.music.MusicActivity;
import com.cylerix.utils.IMediaParamImp;
import com.cylerix.view.HighLightSeekBar;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.dialog.VipUseTipDialog;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.video.ae.template.api.model.ETemplateInfo;

import app.ui.res.DrawableTints;
import app.codes.ServiceCodes;
import app.dialog.CancelableDialog;
import app.dialog.Dialogs;
import com.cylerix.common.res.view.indicator.adapter.TitleNavigatorAdapter;
import app.ads.AdManager;
import app.permission.AnimatorUtils;
import app.permission.ImageSaver;
import app.permission.MessageUtils;
import app.permission.ToastUtil;
import draft.cache.DraftStore;
import app.export.callback.NoOpExportCallback;
import app.export.ui.ExportController;
import app.export.ExportHandler;
import app.media.callback.MediaCallback;
import app.welrarel.WelraRelView;
import app.welrarel.impl.WelraRelPresenter;
import app.media.EditorUtils;
import app.media.MediaFileUtils;
import app.media.PathUtils;
import app.media.ScreenConfig;
import app.permission.TimeFormatter;
import app.download.OkHttpToolkit;
import app.share.SafeParser;
import app.share.SeparatorInputFilter;
import app.share.ViewAnimations;
import app.editor.log.DeviceUtil;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.KeyboardUtils;
import app.editor.log.UiLogger;
import task.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Serves as the MediaCallback for the three tab fragments and as the WelraRelView callback that
 * receives pay items from the presenter. Most state lives in fields that the load, edit, save and
 * export paths all share, so those paths depend on each other's order.
 */
public class TemplateEditActivity extends BasePayActivity<WelraRelView> implements MediaCallback, WelraRelView.WelraRelViewCallback {

    private RecyclerView aeListView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private LinearLayout bottomLayout;
    /**
     * Created lazily by showProgressDialog and reused after that. It covers template loading,
     * rebuilds and template downloads, and the player's completion callback closes it.
     */
    private CancelableDialog progressDialog;
    private HighLightSeekBar progressSeekBar;
    private TemplateMaterialFragment materialFragment;
    private TemplateMusicFragment musicFragment;
    private TemplateTextFragment textFragment;
    private View aeContainer;
    private ImageView exportButton;
    /**
     * The current template. initFromIntent replaces it with a draft's template, and switchTemplate
     * replaces it when a recommended template is chosen. The edit paths write back into it: media
     * objects, music, audio info and input texts.
     */
    private AETemplateInfo templateInfo;
    /**
     * Holds the media for the replaceable layers, one list per layer kind, and is handed to
     * VirtualVideo.applyTemplate. loadTemplateData clears its three lists and loadLayers refills
     * them, so the same instance carries over between template switches.
     */
    private TemplateObject templateObject;
    /**
     * The preview composition. Each refresh resets and rebuilds it and binds it to playerView.
     * onDestroy sets it to null, and the background callbacks check for null before they use it.
     */
    private VirtualVideo virtualVideo;
    private VirtualVideoView playerView;
    /**
     * The metadata of the music the user picked. saveThenRun copies it into templateInfo so a
     * reopened draft can restore the choice.
     */
    private AudioMusicInfo selectedMusicInfo;
    /**
     * The Music built from the user's pick. While it is null, loadVideoTemplate falls back to the
     * template's default music.
     */
    private Music selectedMusic;
    /**
     * Every layer entry, including text, in start-time order. refreshMediaLayer reads it to build
     * the media list stored in templateInfo.
     */
    private List<AEMediaInfo> allMediaInfos;
    /**
     * Only the picture and video layer entries, in start-time order. It backs the material tab,
     * the volume updates and the VIP parameter checks.
     */
    private List<AEMediaInfo> mediaInfos;
    /**
     * The text layer entries for the text tab. After loading, a null entry is inserted at index 0,
     * so text positions here are one higher than the matching input-text index.
     */
    private List<AEMediaInfo> textInfos;
    private ArrayList<AETemplateInfo> recommendTemplates;
    private ExportConfiguration exportConfig;
    private TemplateRecommendAdapter recommendAdapter;
    private PreviewFrameLayout previewFrame;
    private ImageView playButton;
    /**
     * The template duration in milliseconds, copied from templateInfo on each rebuild. It stays
     * zero until the first rebuild, and getDurationSeconds and the export time callback handle
     * that case.
     */
    private int durationMs;
    /**
     * The music added to the composition on the last rebuild: either selectedMusic or the template
     * default. The music volume slider changes its mix factor in place.
     */
    private Music currentMusic = null;
    private List<MediaObject> inputMediaObjects;
    /**
     * The draft record. It is loaded by id when the intent carries one; otherwise the first
     * rebuild creates it, so saveThenRun has a record to write once playback has been built.
     */
    private ShortTemplateImp draft;
    /**
     * Path of the latest rendered cover image. saveThenRun and the export dialog both need it, and
     * it is rendered on demand when empty.
     */
    private String coverPath;
    /**
     * Set for 500 ms after a play toggle so that a quick second tap is ignored.
     */
    private boolean clickLocked = false;
    private VideoPageAdapter pageAdapter;
    private RtlViewPager videoPager;
    /**
     * Picture pool built by initLayerMedia and used by buildLayerMediaInfos. Trimming replaces the
     * list instance, so never hold on to an old reference.
     */
    private ArrayList<MediaObject> pictureObjects = new ArrayList<>();
    /**
     * Video pool built by initLayerMedia. Video-or-picture layers draw from it first and cycle
     * through it when layers outnumber items.
     */
    private ArrayList<MediaObject> videoObjects = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private MagicIndicator magicIndicator;
    // for AE Input
    private Dialog inputDialog;
    /**
     * The text field in the input dialog. onPause also reads it to hide the keyboard.
     */
    private BackEditText inputEditText;
    /**
     * Receives the root view's visible rectangle when the keyboard first opens.
     */
    private Rect tempRect = new Rect();
    /**
     * Keyboard state as seen by onKeyboardLayout. It starts true and goes back to true when the
     * input dialog closes, so each new dialog waits for the keyboard to open before it can close
     * itself.
     */
    private boolean keyboardHidden = true;
    /**
     * The content view that onKeyboardLayout measures. The dismiss listener uses it to remove the
     * layout listener again.
     */
    private View rootView;
    /**
     * Pay items returned by the presenter. While the list is empty, checkWelraRel asks for them
     * first, and onSuccess then opens the VIP dialog.
     */
    private List<WelraRelEntities.Entities> payItems = new ArrayList<>();
    /**
     * The VIP type passed to isSelected by the export controller; -1 means none. Any other value
     * is appended to the VIP dialog's type list and changes its cancel text.
     */
    private int pendingVipType = -1;
    /**
     * Created on the first export and reused after that. It gets the first chance at activity
     * results and back presses.
     */
    private ExportController aeEditor;
    /**
     * Whether the loading overlay stays up and whether playback starts after the first build.
     * Drafts clear it; applying a recommended template sets it again.
     */
    private boolean showMark = true;
    /**
     * Set from the export broadcast just before the export dialog opens.
     */
    private boolean exportWithWatermark;
    /**
     * Registered with the local broadcast manager in initListeners and unregistered in onDestroy.
     * The watermark extra defaults to true when it is missing, and the export dialog then opens as
     * if the export button had been pressed.
     */
    private BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                boolean withWatermark = intent.getBooleanExtra("export_with_watermark", true);
                TemplateEditActivity.this.exportWithWatermark = withWatermark;
                TemplateEditActivity.this.exportVideo();
            }
        }
    };

    /**
     * Maps a layer name to the media chosen for it. buildLayerMediaInfos rebuilds the map and
     * loadLayers then reads it to fill templateObject, so the two must run in that order.
     */
    private HashMap<String, MediaObject> layerObjects = new HashMap<>();
    /**
     * Position in the material list of the layer being edited. It is set before a picker or the
     * trimmer opens and read back in onActivityResult to find the entry to replace.
     */
    private int selectedLayerIndex = 0;
    /**
     * Position in the text tab of the text being edited. It includes the null head entry, so the
     * matching input-text index is one less.
     */
    private int inputTextIndex = 0;
    private BlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<>();
    private boolean downloadFinished = false;

    /**
     * Request code for the trimmer and crop screens. A result with this code carries the edited
     * scene in the intent_extra_scene extra.
     */
    private static final int REQUEST_CODE_RELOAD_MEDIA_IMG = 0x10;
    /**
     * Request code for the trimmer opened after a video is picked from the album. Its result is
     * handled like REQUEST_CODE_RELOAD_MEDIA_IMG.
     */
    private static final int REQUEST_CODE_RELOAD_MEDIA_VIDEO = 0x0E;

    /**
     * Starts the editor with a template, the user's media and a list of recommended templates. A
     * non-empty list makes the recommendation strip appear first instead of the editing tabs.
     */
    public static void launch(Context context, AETemplateInfo aeTemplateInfo, ArrayList<MediaObject> mediaObjects, ArrayList<AETemplateInfo> templateInfos) {
        Intent intent = new Intent(context, TemplateEditActivity.class);
        intent.putExtra("ae_Info", aeTemplateInfo);
        intent.putExtra("ae_Info_media", mediaObjects);
        intent.putExtra("ae_template_list", templateInfos);
        context.startActivity(intent);

    }

    /**
     * Starts the editor for a result without recommendations, so the editing tabs show at once.
     * The context must be an Activity because of the cast.
     */
    public static void launch(Context context, AETemplateInfo aeTemplateInfo, ArrayList<MediaObject> mediaObjects, boolean enabledRepeat, int requestCode) {
        Intent intent = new Intent(context, TemplateEditActivity.class);
        intent.putExtra("ae_Info", aeTemplateInfo);
        intent.putExtra("ae_Info_media", mediaObjects);
        intent.putExtra("ae_enabled_repeat", enabledRepeat);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the editor for a result with only a draft id. initFromIntent then loads the template
     * and media from the stored draft.
     */
    public static void launchDraft(Context context, int id, int requestCode) {
        Intent intent = new Intent(context, TemplateEditActivity.class);
        intent.putExtra("ae_draft", id);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initThreadPool() {
        int corePoolSize = 1;
        int maximumPoolSize = 1;
        long keepAliveTime = 10;
        TimeUnit unit = TimeUnit.SECONDS;
        RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardOldestPolicy();
        new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    /**
     * Reads the template and media from the intent, preferring a stored draft when a draft id is
     * present. When either is missing it calls finish and returns true, and onCreate stops before
     * inflating the layout.
     */
    private boolean initFromIntent(Intent intent) {
        int mDraftId = intent.getIntExtra("ae_draft", -1);
        if (mDraftId != -1) {
            // The store is set up before the lookup because this path can run before any other
            // store use in this screen.
            DraftStore.getInstance().init(this);
            draft = DraftStore.getInstance().getTemplateById(mDraftId);
        }
        templateInfo = intent.getParcelableExtra("ae_Info");
        recommendTemplates = intent.getParcelableArrayListExtra("ae_template_list");
        inputMediaObjects = getIntent().getParcelableArrayListExtra("ae_Info_media");
        // Drafts hide the overlay and skip autoplay. The template and media stored in the draft
        // override any intent extras.
        if (draft != null) {
            showMark = false;
            templateInfo = draft.getTemplate();
            if (draft.getTemplate() != null) {
                inputMediaObjects = draft.getTemplate().getMediaObjects();
            }
        }
        if (templateInfo == null || inputMediaObjects == null) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Looks up the views, sizes the bottom panel and the recommendation container to the same
     * height, and builds the recommendation strip if there are templates. setupToolbar must run
     * first because the strip changes the toolbar icon.
     */
    private void initViews() {
        setupToolbar(findView(R.id.viewToolbar), true);

        magicIndicator = findView(R.id.magicIndicator);
        videoPager = (RtlViewPager) findView(R.id.viewVideoPage);
        videoPager.setNoScroll(true);
        allMediaInfos = new ArrayList<>();
        mediaInfos = new ArrayList<>();
        textInfos = new ArrayList<>();
        currentTimeView = findView(R.id.tvCurTime);
        totalTimeView = findView(R.id.tvTotalTime);
        bottomLayout = findView(R.id.viewBottom);
        float proportion = SafeParser.toFloat(getResources().getString(R.string.edit_bottom_height_proportion));
        // On the sw360 resource bucket with a screen no taller than 2000 px, a fixed divisor of
        // 2.9 replaces the value from resources.
        if ("sw360".equals(getResources().getString(R.string.values_sw)) && DisplayUtil.getScreenHeight() <= 2000) {
            // sw360 机型
            proportion = 2.9f;
        }
        UiLogger.logLink("bottom height pro " + proportion + "  " + getResources().getString(R.string.values_sw));
        // The screen height divided by the divisor. Example: a 1920 px screen with divisor 2.9
        // gives 662 px for both the bottom panel and the recommendation container.
        int bottomHeight = (int) ((1.0f * DisplayUtil.getScreenHeight()) / (proportion));
        bottomLayout.getLayoutParams().height = bottomHeight;
        aeContainer = findView(R.id.viewAe);
        aeContainer.getLayoutParams().height = bottomHeight;
        aeListView = findView(R.id.viewAeList);
        aeListView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        aeListView.setItemAnimator(new DefaultItemAnimator());
        previewFrame = findView(R.id.previewFrame);
        exportButton = findView(R.id.btnExport);
        playerView = findView(R.id.player);
        playButton = findView(R.id.ivPlayerState);
        exportButton.setVisibility(View.VISIBLE);
        // Default export settings from the builder. The export callback returns this same instance
        // on every request.
        exportConfig = new ExportConfiguration.Builder().get();
        progressSeekBar = findView(R.id.sbEditor);
        // Drafts hide the watermark overlay at once. For other templates it stays until the
        // player's completion callback hides it.
        if (!showMark) {
            findViewById(R.id.mark).setVisibility(View.GONE);
        }
        setupRecommendList(bottomHeight);
    }

    /**
     * Shows the default background-music label with the placeholder flag set. It is used whenever
     * no music is chosen.
     */
    private void initRunnablePlaceholder() {
        musicFragment.showMusicName(getString(R.string.index_txt_background1), true);
    }

    /**
     * Runs only when recommendations exist. The strip replaces the bottom tabs, small spacer views
     * pad both ends, and the toolbar shows a back arrow. The container's tag is true while the
     * strip is active and is cleared when the user leaves it.
     */
    private void setupRecommendList(int bottomHeight) {
        if (recommendTemplates != null && recommendTemplates.size() > 0) {
            getSupportActionBar().setHomeAsUpIndicator(DrawableTints.getTintedDrawable(this, R.drawable.svg_arrowleft_center_1_24dp, R.color.t1));
            bottomLayout.setVisibility(View.INVISIBLE);
            aeContainer.setVisibility(View.VISIBLE);
            recommendAdapter = new TemplateRecommendAdapter(bottomHeight, R.layout.item_template_recommend, recommendTemplates);
            View header = new View(this);
            header.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dpToPx(6.f), DisplayUtil.dpToPx(9.f)));
            recommendAdapter.addHeaderView(header, 0, LinearLayout.HORIZONTAL);

            View footer = new View(this);
            footer.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dpToPx(6.f), DisplayUtil.dpToPx(9.f)));
            recommendAdapter.addFooterView(footer, 0, LinearLayout.HORIZONTAL);

            aeListView.setAdapter(recommendAdapter);
            aeContainer.setTag(true);
            recommendAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    AETemplateInfo templateInfo = (AETemplateInfo) adapter.getItem(position);
                    // Tapping the template that is already selected confirms it. Playback pauses,
                    // the close icon returns, and the strip slides down; when the animation ends
                    // it is hidden so the tabs underneath take over.
                    if (position == recommendAdapter.getSelectedPosition()) {
                        AgentEvent.report("intelligent_recommend_edit");
                        onConfirm();

                        getSupportActionBar().setHomeAsUpIndicator(DrawableTints.getTintedDrawable(TemplateEditActivity.this, getDefaultIconRes(), R.color.t1));
                        bottomLayout.setVisibility(View.VISIBLE);
                        aeContainer.setTag(null);
                        ViewAnimations.slideDown(aeContainer, 200L, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                aeListView.setVisibility(View.GONE);
                                aeContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        // Any other position applies that template, with the overlay and autoplay
                        // turned back on for its first build.
                        showMark = true;
                        useTemplate(position, templateInfo);
                    }
                }
            });
        }
    }

    private boolean hasRecommendTemplates() {
        return recommendTemplates != null && recommendTemplates.size() > 0;
    }

    private boolean isRecommendVisible() {
        return recommendTemplates != null && recommendTemplates.size() > 0 && aeContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * True when recommendations exist but the strip has been dismissed. Leaving the editor then
     * reopens the strip instead of finishing.
     */
    private boolean shouldBackToRecommend() {
        return hasRecommendTemplates() && aeContainer.getVisibility() == View.GONE;
    }

    /**
     * Makes sure the template is unpacked, then loads it asynchronously. On success it rebuilds
     * the layer entries, the tab lists and the composition; an exception, a failed load or an
     * incomplete load finishes the activity.
     */
    private void loadTemplateData() {
        try {
            if (templateObject == null) {
                templateObject = new TemplateObject();
            } else {
                // The object is reused across template switches, so the old layer media is dropped
                // here before loadLayers fills the lists again.
                templateObject.getVideoOrImageList().clear();
                templateObject.getImageList().clear();
                templateObject.getTxtList().clear();
            }
            String dataPath = templateInfo.getDataPath();
            // If there is no unpacked folder yet, the zip is extracted into a folder named after
            // the zip path's hash code. That means a given zip path always maps to the same
            // folder, and the result is stored as the new data path.
            if (!FileUtils2.pathExists(dataPath)) {
                String name = Integer.toString(templateInfo.getZipFile().hashCode());
                File target = new File(FileUtil.getAeDir(), name);
                dataPath = Unzip.unzipFile(new File(templateInfo.getZipFile()), target.getAbsolutePath(), true);
                AlvaZa.saveTimestamp(String.valueOf(templateInfo.getZipFile().hashCode()));
                templateInfo.setDataPath(dataPath);
            } else if (dataPath.endsWith("config.json")) {
                dataPath = dataPath.replace("/config.json", "");
                templateInfo.setDataPath(dataPath);
            }

            TemplateLoader.load(dataPath, new TemplateLoadListener() {

                @Override
                public void onLoaded(TemplateInfo templateInfo) {
                    // The outer template keeps the loaded description. Later steps read layers,
                    // aspect ratio and text layers from it.
                    TemplateEditActivity.this.templateInfo.setTemplateInfo(templateInfo);
                    templateObject.setDataPath(TemplateEditActivity.this.templateInfo.getDataPath());
                    if (!templateInfo.isLoadComplete()) {
                        finish();
                        return;
                    }
                    // load media
                    loadLayers(templateInfo);
                    // A null head entry goes in front of the text list before it is handed to the
                    // text tab. inputTextIndex and the input-text update in showTextInputDialog
                    // both account for this offset.
                    if (textInfos != null && textInfos.size() > 0) {
                        textInfos.add(0, null);
                        if (textFragment != null) {
                            textFragment.clearSelection();
                            textFragment.setMediaList(textInfos);
                        }
                    }
                    materialFragment.setMediaList(mediaInfos);
                    // cover is false because the load dialog is already showing. showMark becomes
                    // the flag that starts playback after the build, so drafts open paused; -1
                    // skips the seek.
                    loadVideoTemplate(false, showMark, -1);
                }

                @Override
                public void onLoadFailed(int err, String msg) {
                    dismissProgressDialog();
                    finish();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Must run after initViews and setupTabs because it wires the player, the buttons, the seek
     * bar and the music fragment's sliders. It also registers the export broadcast receiver.
     */
    private void initListeners() {
        LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
        setupPlayer(playerView);

        playButton.setOnClickListener(view -> togglePlay(playerView));

        // Time of the last accepted export click. It is kept in an AtomicLong so the lambda can
        // update it.
        AtomicLong currentTime = new AtomicLong();
        exportButton.setOnClickListener(view -> {
            // ignore repeated clicks within one second
            if (System.currentTimeMillis() - currentTime.get() < 1000L) {
                return;
            }
            if (isRecommendVisible()) {
                AgentEvent.report("intelligent_recommend_export");
            }
            currentTime.set(System.currentTimeMillis());
            AgentEvent.report("template_export");
            AgentEvent.report("export_click");
            // Besides the general export events, templates of the media type and of the sort type
            // each report their own event.
            if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                AgentEvent.report("trendtemplate_export");
            } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                AgentEvent.report("businesstemplate_export");
            }
            exportVideo();
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether playback was on when the drag started so it can resume on release.
            private boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // During a user drag the seek passes click false, so only the time label and bar
                // move and the tab selection is left alone until release.
                if (alive && !isDestroyed() && !isFinishing() && fromUser) {
                    playerView.hideCover(-1L);
                    seekToLayer(progress, null, false);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The assignment inside the condition records the play state, and the player
                // pauses only if it was playing.
                if (wasPlaying = playerView.isPlayRequested()) {
                    wasPlaying = true;
                    playerView.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    playerView.play();
                }
                // The final seek passes click true, so the material and text tabs select the
                // layers under the playhead.
                seekToLayer(seekBar.getProgress(), null, true);
            }
        });

        // Music volume goes straight onto the current music and into the composition without a
        // rebuild. With no current music the slider has no effect.
        musicFragment.setMusicVolumeListener((seekBar, progress, fromUser) -> {
            if (fromUser) {
                Music music = currentMusic;
                if (music != null) {
                    music.setMixFactor(progress);
                    virtualVideo.updateMusic(currentMusic);
                }
            }
        });
        // Video volume is applied to every material layer's media; see applyVolumeToMedia.
        musicFragment.setVideoVolumeListener((seekBar, progress, fromUser) -> applyVolumeToMedia(progress));

    }

    /**
     * The order of the setup calls matters: the tabs must exist before music is applied, the media
     * pools before the template loads, and the listeners after the views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initFromIntent(getIntent())) {
            return;
        }
        setContentView(R.layout.activity_template_edit_layout);
        initThreadPool();

        virtualVideo = new VirtualVideo();
        initViews();
        // The dialog stays up until the player's completion callback closes it.
        showProgressDialog(false);
        setupTabs();
        if (templateInfo != null) {
            // This runs after setupTabs because applyMusicInfo reads the music fragment's volume.
            // A null saved music shows the placeholder label.
            applyMusicInfo(templateInfo.getAudioMusic());
        }
        // The pools must be filled before loadTemplateData, whose load callback assigns pool items
        // to layers.
        initLayerMedia();
        loadTemplateData();
        reportAddSuccess();
        initListeners();
        initPayFlow();
        // Registered so the VIP purchase event can be reported; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        ((WelraRelPresenter) getPresenter()).cacheTemplate(templateInfo);
    }

    private boolean isPlaying() {
        if (playerView == null) {
            return false;
        }
        return playerView.isPlayRequested();
    }

    /**
     * Attaches the playback listener and lets a tap on the preview toggle play or pause.
     */
    private void setupPlayer(VirtualVideoView preview) {
        preview.setOnPlaybackListener(new PlayerListener.Listener() {
            @Override
            public void onPlayStateChanged(int state, boolean playing) {
                // While playing, the value from each callback is passed on as the position with
                // click true, so the time label and tab selections follow playback.
                if (!isPlaying()) {
                    return;
                }
                updatePlayerProgress(state, null, true);
            }

            @Override
            public void onPrepared() {
                UiLogger.logInfo("TemplateEditActivity", "onPlayerCompletion:  播放完毕-->" + preview.getDuration());
                // Once prepared, playback rewinds to zero, the label shows zero, and the player
                // stays paused with the play icon.
                preview.seekToPosition(0L);
                updatePlayerProgress(0, null, false);
                pausePlayer();
            }


            @Override
            public boolean onError(int what, int extra) {
                // Errors reset the time label to zero; returning false leaves further handling to
                // the player.
                UiLogger.logErrorWithTag("TemplateEditActivity", "mute-onPlayerError: " + what + "..." + extra);
                updatePlayerProgress(0, null, false);
                return false;
            }

            @Override
            public void onCompletion() {
                // The player's reported duration sets the seek bar range and the total-time label.
                // The loading dialog closes, and the watermark overlay is hidden after 130 ms if
                // it is still visible.
                int duration = preview.getDuration();
                progressSeekBar.setMax(duration);
                totalTimeView.setText(formatTime(duration, false));
                dismissProgressDialog();

                if (findViewById(R.id.mark).getVisibility() == View.VISIBLE) {
                    preview.postDelayed(() -> findViewById(R.id.mark).setVisibility(View.GONE), 130L);
                }
            }
        });
        preview.setOnClickListener(view -> togglePlay(preview));
    }

    /**
     * A player that has been asked to play is paused. Otherwise pausePlayback is called, which
     * starts playback and shows the suspend icon.
     */
    private void togglePlay(VirtualVideoView view) {
        // ignore repeated taps for 500 ms
        if (!clickLocked) {
            clickLocked = true;
            view.postDelayed(() -> resetClickLock(), 500L);
            if (view.isPlayRequested()) {
                pausePlayer();
            } else {
                pausePlayback();
            }
        }
    }

    private void resetClickLock() {
        clickLocked = false;
    }

    /**
     * Starts playback and switches the button to the suspend icon.
     */
    private void pausePlayback() {
        playerView.play();
        playButton.setImageResource(R.drawable.svg_suspend2_1);
    }

    /**
     * Pauses and brings back the play icon. It returns without doing anything once onDestroy has
     * set playerView to null.
     */
    private void pausePlayer() {
        if (playerView == null) {
            return;
        }
        playerView.pause();

        playButton.clearAnimation();
        playButton.setImageResource(R.drawable.svg_play2_2_22dp);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Formats a millisecond position with TimeFormatter; the flag chooses between the current-time
     * and total-time styles.
     */
    private String formatTime(int time, boolean format) {
        return TimeFormatter.format(time, format, true);
    }

    /**
     * Rebuilds with no follow-up; a true cover starts playback afterwards.
     */
    private void refreshPlayback(boolean cover) {
        refreshPlaybackNoArgs(cover, null);
    }

    /**
     * Resets the composition and, inside the reset callback, applies the template again, binds the
     * composition to the player, starts playback if cover is set, and then runs the follow-up.
     * Nothing happens once the activity is finishing or destroyed.
     */
    private void refreshPlaybackNoArgs(boolean cover, Runnable runnable) {
        if (virtualVideo == null) {
            return;
        }

        virtualVideo.resetWithCallback(new Runnable() {
            @Override
            public void run() {
                if (playerView != null && !isFinishing() && !isDestroyed()) {
                    // Fit mode and ratio are cleared first. loadVideoTemplate then sets the
                    // template's own ratio because it is passed the preview composition.
                    playerView.setAspectRatioFitMode(AspectRatioFitMode.IGNORE_ASPECTRATIO);
                    playerView.setPreviewAspectRatio(0.0f);

                    try {
                        loadVideoTemplate(virtualVideo, () -> {
                            virtualVideo.build(playerView);
                            if (cover) {
                                pausePlayback();
                            }
                            if (runnable != null) {
                                runnable.run();
                            }
                        });
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Pauses at position zero and renders the cover in a background task. Then, on the UI
     * executor, it passes the cover path to the export dialog if one is open and runs the
     * follow-up; if onDestroy cleared the composition in the meantime, the follow-up is skipped.
     */
    private void renderCoverThen(Runnable runnable) {
        if (virtualVideo == null) {
            return;
        }
        pausePlayer();
        seekTo(0);
        TaskRunner.supply(this::generateCover).then(task -> {
            if (virtualVideo == null) {
                return null;
            }
            if (aeEditor != null && !TextUtils.isEmpty(coverPath)) {
                aeEditor.setProgressText(coverPath, true);
            }
            if (runnable != null) {
                runnable.run();
            }
            return null;
        }, TaskRunner.UI_EXECUTOR);

    }

    /**
     * Takes a snapshot whose longer side is ScreenConfig.coverSize and whose other side keeps the
     * template ratio. Example: a 1920×1080 template and a cover size of 720 give 720×405. Errors
     * are logged and the method always returns null.
     */
    private Object generateCover() throws Exception {
        try {
            UiLogger.logDebug("TemplateEditActivity", "refreshCover 2");
            if (virtualVideo == null) {
                return null;
            }
            float value = 1.f * templateInfo.getWidth() / templateInfo.getHeight();
            Size size = new Size(0, 0);
            if (value > 1.f) {
                size.setWidth(ScreenConfig.coverSize);
                size.setHeight((int) (ScreenConfig.coverSize / value));
            } else {
                size.setWidth((int) (ScreenConfig.coverSize * value));
                size.setHeight(ScreenConfig.coverSize);
            }
            float valueTime = getCoverTime();
            Bitmap bitmap = virtualVideo.getSnapshotAt(this, EditorUtils.secondsToMillis(valueTime), size.getWidth(), size.getHeight(), true);
            if (bitmap != null) {
                // The previous cover file is deleted and a new path created, so coverPath names
                // only the newest snapshot. If the snapshot fails, the old path and file stay.
                if (MediaFileUtils.isValidPath(coverPath)) {
                    FileUtils2.deletePath(coverPath);
                }
                coverPath = PathUtils.createPath(FileUtil.getTempCacheDir(), "cover", "jpg");
                ImageSaver.saveBitmap(bitmap, coverPath);
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The snapshot time in seconds is 0.1, or half the duration when the whole video is shorter
     * than 0.1 s; for example, 0.06 s gives 0.03 s.
     */
    private float getCoverTime() {
        return virtualVideo.getDurationSeconds() < 0.1 ? virtualVideo.getDurationSeconds() / 2.0f : 0.1f;
    }

    /**
     * Seeks to a millisecond position and treats the move as a click, with no specific item.
     */
    private void seekTo(int position) {
        seekToLayer(position, null);
    }

    /**
     * Converts milliseconds to seconds for the player, then updates the labels and tab selection
     * as if clicked.
     */
    private void seekToLayer(int position, AEMediaInfo item) {
        if (playerView == null) {
            return;
        }
        playerView.seekToFractionAlt(EditorUtils.millisToSeconds(position), 1);
        updatePlayerProgress(position, item, true);
    }

    /**
     * Same as the two-argument form, but the caller decides whether the tab selection should
     * follow.
     */
    private void seekToLayer(int position, AEMediaInfo item, boolean click) {
        if (playerView == null) {
            return;
        }
        playerView.seekToFractionAlt(EditorUtils.millisToSeconds(position), 1);
        updatePlayerProgress(position, item, click);
    }

    /**
     * Updates the time label and seek bar, and when click is true also selects the matching tab
     * entries. A given item is selected directly. Without one, the last material and the last text
     * whose start time is at or before the position are chosen; this relies on both lists being in
     * start-time order.
     */
    private void updatePlayerProgress(int position, AEMediaInfo item, boolean click) {
        if (!alive || isDestroyed() || isFinishing()) {
            return;
        }
        int currentPosition = position;

        currentTimeView.setText(formatTime(currentPosition, true));
        progressSeekBar.setProgress(currentPosition);

        if (!click) {
            return;
        }

        if (currentPosition != 0) {

            if (item != null) {
                if (item.getType() == AEMediaInfo.MediaType.TEXT) {
                    int index = textInfos.indexOf(item);
                    textFragment.selectPosition(index);
                } else {
                    int index = mediaInfos.indexOf(item);
                    materialFragment.selectPosition(index);
                    UiLogger.logDebug("TemplateEditActivity", "onSeekTo item !=null >" + index);
                }
            } else {
                // Example: materials starting at 0, 3000 and 6000 ms and a position of 4500 end
                // the scan at index 2, so index 1 is selected.
                int filterIndex = -1;
                int parentIndex = -1;
                for (int i = 0; i < mediaInfos.size(); i++) {
                    // The scan stops early if the activity is being torn down while it runs.
                    if (!alive || isDestroyed() || isFinishing()) {
                        return;
                    }
                    AEMediaInfo media = mediaInfos.get(i);
                    if (media == null) {
                        continue;
                    }
                    if (currentPosition < media.getStartTime()) {
                        break;
                    }
                    filterIndex = i;
                }
                UiLogger.logDebug("TemplateEditActivity", "onSeekTo " + filterIndex);
                if (filterIndex >= 0) {
                    materialFragment.selectPosition(filterIndex);
                }
                // 判断文字特效
                if (textFragment != null) {
                    for (int i = 0; i < textInfos.size(); i++) {
                        if (!alive || isDestroyed() || isFinishing()) {
                            return;
                        }
                        AEMediaInfo info = textInfos.get(i);
                        // Skips the null head entry at index 0 of the text list.
                        if (info == null) {
                            continue;
                        }

                        if (currentPosition < info.getStartTime()) {
                            break;
                        }
                        parentIndex = i;
                    }
                    // When no text has started before the playhead, the text tab selection is
                    // cleared.
                    if (parentIndex >= 0) {
                        textFragment.selectPosition(parentIndex);
                    } else {
                        textFragment.clearSelection();
                    }
                }
            }
        } else {
            // At position zero the first material is selected unless a specific item was given. A
            // given text item selects itself in the text tab instead.
            if (item != null && item.getType() != AEMediaInfo.MediaType.TEXT) {
                int index = mediaInfos.indexOf(item);
                materialFragment.selectPosition(index);
            } else if (item == null) {
                materialFragment.selectPosition(0);
            }

            if (item != null && item.getType() == AEMediaInfo.MediaType.TEXT) {
                int index = textInfos.indexOf(item);
                textFragment.selectPosition(index);
            }
        }

    }

    /**
     * Pauses and opens the export dialog. The controller is built on the first call with a
     * callback that supplies size, duration, cover and settings, and that reports events for each
     * export stage.
     */
    private void exportVideo() {
        pausePlayer();
        if (aeEditor == null) {
            aeEditor = new ExportController(this, new NoOpExportCallback() {

                private void notifyReady(ExportHandler.ExportReadyCallback callback) {
                    // Reports the template duration in milliseconds to the controller.
                    callback.onReady(durationMs);
                }

                // Resets the preview composition and shows the snapshot as a cover over the
                // player. It then applies the template to the export composition and reports it
                // ready.
                private void renderCoverAndNotify(Bitmap bitmap, VirtualVideo video, ExportHandler.ExportReadyCallback readyCallback) {
                    virtualVideo.reset();
                    playerView.showCover(bitmap);
                    loadVideoTemplate(video, () -> notifyReady(readyCallback));
                }

                private void renderCover(VirtualVideo video, ExportHandler.ExportReadyCallback readyCallback) {
                    // Runs on the light pool from startExportTask. It takes a frame at time zero
                    // at the player's video size, then continues on the UI thread.
                    Bitmap bitmap = virtualVideo.getSnapshotAt(TemplateEditActivity.this, 0L, playerView.getVideoWidth(), playerView.getVideoHeight(), true);
                    runOnUiThread(() -> renderCoverAndNotify(bitmap, video, readyCallback));
                }

                @Override
                public float getScale(int from) {
                    // Width divided by height; for example, a 1080×1920 template gives 0.5625.
                    return (float) templateInfo.getWidth() / templateInfo.getHeight();
                }

                @Override
                public ExportConfiguration getExportConfig(int from) {
                    return exportConfig;
                }

                @Override
                public void setQuality(int from) {
                    // Reports the export-failed events for the template type. A code of -10 also
                    // reports the storage variants, including the one for recommendations.
                    AgentEvent.report("template_export_faild");
                    if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                        AgentEvent.report("trendtemplate_export_faild");
                        if (from == -10) {
                            AgentEvent.report("trendtemplate_export_faild_storage");
                        }
                    } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                        AgentEvent.report("businesstemplate_export_faild");
                        if (from == -10) {
                            AgentEvent.report("businesstemplate_export_faild_storage");
                        }
                    }

                    if (hasRecommendTemplates()) {
                        AgentEvent.report("intelligent_export_faild");
                    }

                    if (from == -10) {
                        AgentEvent.report("generate_faild_storage");
                        AgentEvent.report("export_faild_storage");
                        AgentEvent.report("template_export_faild_storage");
                        if (hasRecommendTemplates()) {
                            AgentEvent.report("intelligent_export_faild_storage");
                        }
                    }
                }

                @Override
                public Size getSize(int index) {
                    return new Size(templateInfo.getWidth(), templateInfo.getHeight());
                }

                @Override
                public void selectItem(int from) {
                    // Each of the codes 101, 102 and 103 reports its own event set and opens the
                    // VIP page with a source number picked by code and template type (42/43,
                    // 44/45, 46/47). Other codes do nothing.
                    switch (from) {
                        case 101:
                            AgentEvent.report("720P1_subscription");
                            AdManager.openVipPage(TemplateEditActivity.this, templateInfo.getDataType() == TemplateModule.TYPE_MEDIA ? 42 : 43);
                            if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                                AgentEvent.report("trend720P1_subscription");
                            } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                                AgentEvent.report("business720P1_subscription");
                            }
                            break;
                        case 102:
                            AgentEvent.report("1080P1_subscription");
                            AdManager.openVipPage(TemplateEditActivity.this, templateInfo.getDataType() == TemplateModule.TYPE_MEDIA ? 44 : 45);
                            if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                                AgentEvent.report("trend1080P1_subscription");
                            } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                                AgentEvent.report("business1080P1_subscription");
                            }
                            break;
                        case 103:
                            AgentEvent.report("2k1_subscription");
                            if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                                AgentEvent.report("trend2k1_subscription");
                            } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                                AgentEvent.report("business2k1_subscription");
                            }
                            AdManager.openVipPage(TemplateEditActivity.this, templateInfo.getDataType() == TemplateModule.TYPE_MEDIA ? 46 : 47);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void cancel() {
                    // After the controller cancels, either the pay items are fetched or the VIP
                    // dialog opens directly.
                    super.cancel();
                    checkWelraRel();
                }

                @Override
                public String getPath(int from) {
                    return "";
                }

                @Override
                public void pause() {
                    // Closes any ad shown by AdManager while the export dialog is paused.
                    AdManager.dismissAd(TemplateEditActivity.this);
                }

                @Override
                public int getVideoHeight() {
                    if (templateInfo == null) {
                        return 0;
                    }
                    return templateInfo.getHeight();
                }

                @Override
                public int getVideoWidth() {
                    if (templateInfo == null) {
                        return 0;
                    }
                    return templateInfo.getWidth();
                }

                @Override
                public long getTime(int from) {
                    // Duration in milliseconds; before the first rebuild it falls back to the
                    // composition's length in seconds converted to milliseconds.
                    long time = durationMs != 0 ? durationMs : EditorUtils.secondsToMillis(virtualVideo.getDurationSeconds());
                    return time;
                }

                @Override
                public boolean shouldShowWatermark() {
                    // VIP accounts never get the watermark. Other accounts get it when the tools
                    // module has the template_show_watermark function enabled.
                    if (CoreService.getInstance().getAccountModule().isVip()) {
                        return false;
                    }
                    return ConfigService.getInstance().getToolsModule().isFunctionEnabled("template_show_watermark");
                }

                @Override
                public boolean isSelected(int result) {
                    // Records the requested VIP type. The export is then blocked, by cancelling
                    // into the pay flow and returning true, when paid content or a requested type
                    // meets a non-VIP account whose template count is zero.
                    pendingVipType = result;
                    if ((needsPayment() || result != -1)
                            & !CoreService.getInstance().getAccountModule().isVip()
                            && CoreService.getInstance().getAccountModule().getTemplateCount() == 0) {
                        cancel();
                        return true;
                    }
                    return false;
                }

                @Override
                public String getName(int from) {
                    // Returns the cover path if the file exists. Otherwise it starts rendering,
                    // which later pushes the path into the dialog through setProgressText, and
                    // returns null for now.
                    if (FileUtils2.pathExists(coverPath)) {
                        return coverPath;
                    }
                    renderCoverThen(null);
                    return null;
                }

                @Override
                public void setFlags(boolean closed, boolean cancel) {
                    // A close that is not a cancel reports the close events; a close that is a
                    // cancel reports the cancel events. Each set has variants per template type.
                    if (closed && !cancel) {
                        AgentEvent.report("export_close");
                        AgentEvent.report("template_export_close");
                        if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                            AgentEvent.report("trendtemplate_export_close");
                        } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                            AgentEvent.report("businesstemplate_export_close");
                        }
                    } else if (closed && cancel) {
                        AgentEvent.report("export_cancel");
                        AgentEvent.report("template_export_cancel");
                        if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                            AgentEvent.report("trendtemplate_export_cancel");
                        } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                            AgentEvent.report("businesstemplate_export_cancel");
                        }
                    }
                }

                @Override
                public void setVisible(boolean download) {
                    // With recommendations present, a download reports intelligent_download and
                    // anything else reports intelligent_share. The clarity events are reported in
                    // every case.
                    if (hasRecommendTemplates()) {
                        if (download) {
                            AgentEvent.report("intelligent_download");
                        } else {
                            AgentEvent.report("intelligent_share");
                        }
                    }
                    AgentEvent.report("template_clarity_export");
                    if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                        AgentEvent.report("trendtemplate_clarity_export");
                    } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                        AgentEvent.report("businesstemplate_clarity_export");
                    }
                }

                @Override
                public void removeItem(int from) {
                    // Reports export success. If VIP content was exported by a non-VIP account,
                    // deductWealth2 is called with type 3 and the stored deduct count plus one.
                    AgentEvent.report("template_export_success");
                    if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                        AgentEvent.report("trendtemplate_export_success");
                    } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                        AgentEvent.report("businesstemplate_export_success");
                    }

                    if (hasRecommendTemplates()) {
                        AgentEvent.report("intelligent_export_success");
                    }

                    if (templateInfo.isVipContent() && !CoreService.getInstance().getAccountModule().isVip()) {
                        int currentTime = ConfigMng.getInstance().getInt("key_template_deduct_count", 0) + 1;
                        CoreService.getInstance().getPayModule().deductWealth2(3, currentTime, null);
                    }
                }

                @Override
                public void clear() {
                    // After the controller clears, the score prompt may appear. Its errors are
                    // caught so they cannot break the export flow.
                    super.clear();
                    try {
                        showScoreDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void start() {
                    // Reports the share events together with the template's service id.
                    MaterialUseEvent.onEvent("tample_share", null, templateInfo.getServiceId());
                    AgentEvent.report("export_share", true, true);
                    AgentEvent.report("template_export_share");
                    if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                        AgentEvent.report("trendtemplate_export_share");
                    } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                        AgentEvent.report("businesstemplate_export_share");
                    }
                }

                @Override
                public void setMuted(boolean muted) {
                    // Rebuilds the preview without starting playback.
                    refreshPlayback(false);
                }

                @Override
                public void setTitle(String s) {

                }

                @Override
                public int getCount() {
                    return 0;
                }

                @Override
                public void startExportTask(VirtualVideo video, boolean first, boolean second, Size size, ExportHandler.ExportReadyCallback readyCallback) {
                    ThreadPoolUtils.executeLight(() -> renderCover(video, readyCallback));
                }

            });
        }
        aeEditor.showExportDialog();
    }

    /**
     * Converts durationMs to seconds; for example, 15000 gives 15.0. Before the first rebuild it
     * returns the draft's stored duration; without a draft it finishes the activity and returns 0.
     */
    private float getDurationSeconds() {
        if (durationMs == 0) {
            if (draft != null) {
                return draft.getDuration();
            }
            finish();
            return 0;
        }
        return (durationMs * 1.0f / 1000);
    }

    /**
     * Rebuilds the preview: cover shows the progress dialog, showProgress starts playback
     * afterwards, and a non-negative seekTime seeks there.
     */
    private void loadVideoTemplate(boolean cover, boolean showProgress, int seekTime) {
        refreshMediaLayer(cover, showProgress, seekTime, null);
    }

    /**
     * The rebuild step shared by preview and export. It picks the music, places it over the full
     * template length, sets the ratio only for the preview, applies the video volume again,
     * updates the draft, and finally applies the template before the follow-up runs.
     */
    private void loadVideoTemplate(VirtualVideo video, Runnable runnable) {
        // User music takes the current music slider value; otherwise the template default is
        // trimmed so it does not run past the template.
        if (selectedMusic != null) {
            selectedMusic.setMixFactor(musicFragment.getMusicVolume());
            currentMusic = selectedMusic;
        } else {
            currentMusic = templateInfo.getDefaultMusic();
            if (currentMusic != null) {
                // The second trim bound is the smaller of the template and track lengths in
                // seconds; for example, a 12000 ms template with a 30 s track gives 12.
                float res = templateInfo.getDuration() / 1000f;
                float musicDuration = Math.min(res, currentMusic.getDuration());
                currentMusic.setTrimRange(currentMusic.getTrimStart(), musicDuration);
                currentMusic.setMixFactor(musicFragment.getMusicVolume());
            }
        }
        durationMs = templateInfo.getDuration();
        UiLogger.logDebug("TemplateEditActivity", "reload " + durationMs);
        applyBackgroundMusic(video, durationMs);

        // Only the preview composition drives the on-screen frame and player ratio; an export
        // composition is left alone.
        if (video == virtualVideo) {
            float ratio = templateInfo.getTemplateInfo().getAspectRatio();
            previewFrame.setAspectRatio(ratio);
            playerView.setPreviewAspectRatio(ratio);
        }
        applyVolumeToMedia(musicFragment.getVideoVolume());
        // The first rebuild creates the draft record with the current time and the duration in
        // seconds, so a new project can be saved too.
        if (draft == null) {
            draft = new ShortTemplateImp(System.currentTimeMillis(), 1.0f * durationMs / 1000);
        }
        draft.setTemplate(templateInfo);
        video.applyTemplate(templateObject, templateInfo.getTemplateInfo());
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Uses the template at once if it is unpacked or has a non-empty zip. Otherwise it downloads
     * the zip, prepares the local copy and calls itself again with that copy.
     */
    private void switchTemplate(int selectedPosition, AETemplateInfo templateInfo) {
        if (templateInfo == null) {
            showToast("Template error");
            dismissProgressDialog();
            return;
        }

        pausePlayer();

        ((WelraRelPresenter) getPresenter()).cacheTemplate(templateInfo);

        if (FileUtils2.pathExists(templateInfo.getDataPath())
                || (FileUtils2.pathExists(templateInfo.getZipFile())
                && new File(templateInfo.getZipFile()).length() > 0)) {
            this.templateInfo = templateInfo;
            // Moves the strip's highlight to the chosen template before it loads.
            recommendAdapter.setSelectedPosition(selectedPosition);
            recommendAdapter.notifyDataSetChanged();

            showProgressDialog(false);

            // Rebuilds the tabs, the media pools and the layer entries in the same order as
            // onCreate.
            setupTabs();
            initLayerMedia();
            loadTemplateData();
        } else {
            if (!DeviceUtil.isNetworkConnected(this)) {
                showToast(getString(R.string.index_txt_tips18));
                return;
            }

            reportDownloadStart(templateInfo);

            String zipPath = TemplateDetailActivity.getZipPath(templateInfo);
            // The screen stays on during the download; each result path clears the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            downloadFinished = false;
            OkHttpToolkit.DownloadRequest request = new OkHttpToolkit.DownloadRequest<>();
            request.url = templateInfo.getUrl();
            request.target = new File(zipPath);
            request.size = templateInfo.getUrl().hashCode();
            request.taskId = templateInfo.getUrl();

            showProgressDialog(true);
            OkHttpToolkit.download(request, new OkHttpToolkit.SimpleDownloadListener() {
                @Override
                public void onProgress(OkHttpToolkit.DownloadRequest req, long total, long written, long downloaded) {
                    // The percentage is downloaded bytes over total bytes; for example, 3 MB of 12
                    // MB shows 25%. The callback comes from the download thread, so the dialog is
                    // updated on the UI thread.
                    runOnUiThread(() -> progressDialog.setMessage(getString(R.string.template_txt_synthesis, (int) (1.f * downloaded / total * 100f) + "%")));

                }

                @Override
                public void onFinished(OkHttpToolkit.DownloadRequest req, boolean success, Throwable errReason, boolean canceled) {
                    if (success) {
                        runOnUiThread(() -> {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            reportDownloadSuccess(templateInfo);
                            // The switch happens only while the progress dialog is still showing
                            // and the activity is alive. Otherwise the downloaded zip stays on
                            // disk for a later use.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                File downloadTarget = new File(TemplateDetailActivity.getZipPath(templateInfo));
                                if (downloadTarget.exists()) {
                                    AETemplateInfo localTemplate = TemplateDetailActivity.prepareLocalTemplate(downloadTarget.getAbsolutePath(), templateInfo);
                                    if (TemplateEditActivity.this.alive) {
                                        switchTemplate(selectedPosition, localTemplate);
                                    }
                                }
                            }
                        });
                    } else if (canceled) {
                        // A cancelled download shows the error toast while the activity is alive.
                        runOnUiThread(() -> {
                            if (alive && !downloadFinished) {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                showToast(getString(R.string.index_txt_error5));
                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            // On failure, a lost connection gets the network toast and any other
                            // failure gets the generic error toast.
                            progressDialog.dismiss();
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            if (!DeviceUtil.isNetworkConnected(TemplateEditActivity.this)) {
                                showToast(getString(R.string.index_txt_tips18));
                            } else if (alive && !downloadFinished) {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                showToast(getString(R.string.index_txt_error5));
                            }
                        });

                    }

                }
            });
        }

    }

    /**
     * Brings the recommendation strip back with a slide-up, marks the container as active and
     * switches the toolbar to the back arrow.
     */
    private void showRecommendList() {
        aeContainer.setTag(true);
        aeContainer.setVisibility(View.VISIBLE);
        aeListView.setVisibility(View.VISIBLE);
        getSupportActionBar().setHomeAsUpIndicator(DrawableTints.getTintedDrawable(this, R.drawable.svg_arrowleft_center_1_24dp, R.color.t1));
        ViewAnimations.slideUp(aeContainer, 200L);
    }

    /**
     * exportJump controls whether the message is visible: false for loads and rebuilds, true for
     * downloads where the percentage is shown. The text resets to 0% only when the dialog newly
     * appears.
     */
    private void showProgressDialog(boolean exportJump) {
        if (progressDialog == null) {
            progressDialog = new CancelableDialog(this, true, null);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        if (!progressDialog.isShowing()) {

            progressDialog.show();
            progressDialog.setMessageVisible(exportJump);
            progressDialog.setMessage(getString(R.string.template_txt_synthesis, "0%"));
        }
    }

    /**
     * Shows 100% just before closing; it does nothing when the dialog is not showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.template_txt_synthesis, "100%"));
            progressDialog.dismiss();
        }
    }

    /**
     * Reports that a template was added, with the variant for its type.
     */
    private void reportAddSuccess() {
        AgentEvent.report("template_add_success");
        AgentEvent.report("operate1", true);

        if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_add_success");
        } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_add_success");
        }
    }

    /**
     * Reports the download start along with the template's sort and service ids.
     */
    private void reportDownloadStart(AETemplateInfo mAETemplateInfo) {
        MaterialUseEvent.onEvent("template_download", mAETemplateInfo.getSortId(), mAETemplateInfo.getServiceId());
        AgentEvent.report("template_download", true);

        if (mAETemplateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_download");
        } else if (mAETemplateInfo.getDataType() == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_download");
        }
    }

    private void reportDownloadSuccess(AETemplateInfo mAETemplateInfo) {
        if (mAETemplateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_download_success");
        } else if (mAETemplateInfo.getDataType() == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_download_success");
        }

        AgentEvent.report("template_download_success");
    }

    /**
     * Builds the selected music from saved or picked info. A null info clears the choice and
     * schedules the placeholder label.
     */
    private void applyMusicInfo(AudioMusicInfo info) {
        if (info == null) {
            runOnUiThread(() -> initRunnablePlaceholder());
            selectedMusic = null;
            return;
        }
        selectedMusic = VirtualUtils.createMusic(info.getPath());
        float valueTime = EditorUtils.millisToSeconds(info.getEnd() - info.getStart());
        // The trim runs from the info's start over the shorter of the clip length and the template
        // duration. Example: start 5000 ms and end 65000 ms on a 15 s template start at 5 s with a
        // bound of 15 s.
        selectedMusic.setTrimRange(EditorUtils.millisToSeconds(info.getStart()), Math.min(getDurationSeconds(), valueTime));
        selectedMusic.setMixFactor(musicFragment.getMusicVolume());
        // Stored on the template as well, so the music is carried into the draft.
        templateInfo.setMusic(selectedMusic);
        runOnUiThread(() -> musicFragment.showMusicName(info.getName(), false));
    }

    /**
     * Places the music on the timeline from zero to the template length in seconds; for example,
     * 15000 ms gives 15.0. Failures are logged and the composition goes on without music.
     */
    private void applyBackgroundMusic(VirtualVideo video, long valueTime) {
        try {
            if (currentMusic != null) {
                currentMusic.setTimelineRange(0.0f, valueTime / 1000.0f);
                video.addMusic(currentMusic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets every material layer's mix factor to the slider value and pushes the list into the
     * preview composition without a rebuild. Layers without media are skipped.
     */
    private void applyVolumeToMedia(int sound) {
        ArrayList<MediaObject> mediaObjects = new ArrayList<>();
        for (AEMediaInfo item : mediaInfos) {
            MediaObject mObj = item.getMediaObject();
            if (mObj == null) {
                continue;
            }
            mObj.setMixFactor(sound);
            mediaObjects.add(mObj);
        }
        virtualVideo.updateMediaList(mediaObjects);
    }

    /**
     * True when the template itself is VIP content or any material uses an enabled paid media
     * parameter.
     */
    private boolean needsPayment() {
        // 是vip 检测参数在template中
        if (templateInfo.isVipContent()) {
            return true;
        }
        // 不是vip 检测图片
        if (needsPaymentNoVip()) {
            return true;
        }
        return false;
    }

    /**
     * True as soon as a material's VideoOb tag has an enabled media parameter. resetMediaParams
     * turns off exactly these parameters.
     */
    private boolean needsPaymentNoVip() {
        for (AEMediaInfo item : mediaInfos) {
            if (item.getMediaObject() == null) {
                continue;
            }
            Object obj = item.getMediaObject().getTag();
            if (obj == null || !(obj instanceof VideoOb)) {
                continue;
            }
            IMediaParamImp mediaParam = ((VideoOb) obj).getMediaParamImp();
            if (mediaParam == null) {
                continue;
            }
            if (!mediaParam.isEnabled()) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * If the pay items have not been fetched, the presenter loads them and onSuccess opens the
     * dialog; otherwise the dialog opens at once.
     */
    private void checkWelraRel() {
        if (payItems.size() <= 0) {
            ((WelraRelPresenter) getPresenter()).loadWelraRel();
        } else {
            showVipDialog();
        }
    }

    /**
     * Builds the VIP prompt from the reasons that apply and offers either a direct purchase of the
     * first pay item or the VIP page.
     */
    private void showVipDialog() {
        if (getPayHelper() == null) {
            initPayFlow();
        }
        ArrayList<Integer> types = new ArrayList<>();
        AgentEvent.report("subscription");
        // Type 7 is added when materials use enabled parameters and 1001 when the template is VIP
        // content; a pending export type is appended last.
        if (needsPaymentNoVip()) {
            types.add(7);
        }
        if (templateInfo.isVipContent()) {
            types.add(1001);
            AgentEvent.report("template_subscription");
        }
        if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_subscription");
        } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_subscription");
        }

        if (pendingVipType != -1) {
            types.add(pendingVipType);
        }

        VipUseTipDialog dialog = VipUseTipDialog.getInstance(this, EditorUtils.buildVipUseTypes(types), payItems, 0.3f);
        if (dialog == null) {
            return;
        }

        // The cancel button gets the plain cancel text for VIP templates, or for a pending type
        // when no media parameters are in use.
        if (templateInfo.isVipContent() || (pendingVipType != -1 && !needsPaymentNoVip())) {
            dialog.setBtnCancelText(R.string.index_btn_cancel);
        }

        dialog.setOnClickListener(new VipUseTipDialog.OnClickListener() {
            @Override
            public void onRecoveryClick() {
                // Turns off the enabled media parameters, relinks their filters and closes any
                // progress dialog.
                dialog.dismiss();
                resetMediaParams();
                dismissProgressDialog();
            }

            @Override
            public void onTryClick() {
                dialog.dismiss();
                if (templateInfo == null) {
                    return;
                }
                MaterialUseEvent.onEvent("template_subscription", templateInfo.getSortId(), templateInfo.getServiceId());
                // The pay source is 48 or 49 by template type for VIP templates and 28 otherwise;
                // the initial 48 is always replaced.
                int i = 48;
                if (templateInfo.isVipContent()) {
                    i = templateInfo.getDataType() == TemplateModule.TYPE_MEDIA ? 48 : 49;
                } else {
                    i = 28;
                }
                // 模板内容解锁
                getPayHelper().init(i, null, "TemplateEditActivity", TemplateEditActivity.this);
                // With pay items available, the first item is bought directly; otherwise the VIP
                // page opens with the helper's source.
                if (payItems != null && payItems.size() != 0) {
                    getPayHelper().setSubSkus(new String[]{payItems.get(0).payItem.itemId});
                    getPayHelper().consumeSubs();
                    getPayHelper().startPurchase(payItems.get(0).payItem);
                } else {
                    AdManager.openVipPage(TemplateEditActivity.this, getPayHelper().getPaySource());
                }
            }
        });
    }

    @Override
    public void onVipResumed() {
        super.onVipResumed();
    }

    @Override
    public void onPayError() {

    }

    /**
     * The second pass after buildLayerMediaInfos. For each layer that is not a duplicate and has
     * media, it fills in a display rectangle from the clip rectangle when none is set, then adds
     * the media to the TemplateObject list for the layer's type, in the loader's layer order.
     */
    private void loadLayers(TemplateInfo templateInfo) {
        List<ETemplateInfo.ELayerInfo> layerInfos = templateInfo.getLayers();

        buildLayerMediaInfos(new ArrayList<>(layerInfos));

        for (int i = 0; i < layerInfos.size(); i++) {
            ETemplateInfo.ELayerInfo layerInfoItem = layerInfos.get(i);
            String layerType = layerInfoItem.getType();
            if (layerInfoItem == null || layerInfoItem.isDuplicate()) {
                continue;
            }
            MediaObject mediaObject = layerObjects.get(layerInfoItem.getName());
            if (mediaObject != null) {
                // The display rectangle is computed only when a clip rectangle exists and no
                // display rectangle was set, so earlier crops are kept.
                if (mediaObject.getClipRect() != null && !mediaObject.getClipRect().isEmpty() && (mediaObject.getShowRectCopy() == null || mediaObject.getShowRectCopy().isEmpty())) {
                    mediaObject.setShowRect(MiscUtils.computeTemplateRect(mediaObject, layerInfoItem.getLayerWidth(), layerInfoItem.getLayerHeight()));
                }

                if (layerType.equals("ReplaceableVideoOrPic")) {
                    templateObject.getVideoOrImageList().add(mediaObject);
                } else if (layerType.equals("ReplaceablePic")) {
                    templateObject.getImageList().add(mediaObject);
                } else if (layerType.equals("ReplaceableText")) {
                    templateObject.getTxtList().add(mediaObject);
                }
            }
        }
    }

    /**
     * Sorts a copy of the layers by start time and assigns media in that order. Video-or-picture
     * layers take from videoObjects, or from pictureObjects when there are no videos; picture
     * layers take from pictureObjects; both cycle by modulo when layers outnumber items. Text
     * layers render their text to an image.
     */
    private void buildLayerMediaInfos(ArrayList<ETemplateInfo.ELayerInfo> elInfos) {
        Collections.sort(elInfos, (o1, o2) -> SafeParser.compareLong(o1.getStartTime(), o2.getStartTime()));

        layerObjects.clear();
        mediaInfos.clear();
        textInfos.clear();
        allMediaInfos.clear();

        boolean isAutoInputText = false;
        // When the template already has input texts, they replace the default texts in order;
        // otherwise the defaults are recorded, so later loads reuse what the user typed.
        if(templateInfo.getInputTexts().size()>0){
            isAutoInputText=true;
        }

        MediaObject currentMediaObject = null;
        int countVideoOrImage = 0;
        int countImage = 0;
        for (int i = 0; i < elInfos.size(); i++) {
            ETemplateInfo.ELayerInfo layerInfoItem = elInfos.get(i);
            String layerType = layerInfoItem.getType();
            if (layerInfoItem == null || layerInfoItem.isDuplicate()) {
                continue;
            }
            UiLogger.logDebug("TemplateEditActivity", "packObject startTime:" + layerInfoItem.getStartTime());
            UiLogger.logDebug("TemplateEditActivity", "packObject endTime:" + layerInfoItem.getEndTime());
            if (layerType.equals("ReplaceableVideoOrPic")) {
                MediaObject videoMeidaObject = null;
                if (videoObjects.size() > 0) {
                    if (countVideoOrImage < videoObjects.size()) {
                        videoMeidaObject = videoObjects.get(countVideoOrImage);
                    } else {
                        // Example: with 3 videos and 5 layers, layers 3 and 4 get items 0 and 1.
                        videoMeidaObject = (videoObjects.get(countVideoOrImage % videoObjects.size()));
                    }
                } else if (pictureObjects.size() > 0) {
                    if (videoObjects.size() == 0) {
                        if (countVideoOrImage < pictureObjects.size()) {
                            videoMeidaObject = pictureObjects.get(countVideoOrImage);
                        } else {
                            videoMeidaObject = (pictureObjects.get(countVideoOrImage % pictureObjects.size()));
                        }
                    } else {
                        videoMeidaObject = (pictureObjects.get(pictureObjects.size() - 1));
                    }
                }
                currentMediaObject = videoMeidaObject;
                AEMediaInfo ae = new AEMediaInfo(AEMediaInfo.MediaType.VIDEO, layerInfoItem.getAspectRatio(), layerInfoItem.getStartTime(), layerInfoItem.getEndTime(), currentMediaObject);
                // 目标比例
                ae.setSize(layerInfoItem.getLayerWidth(), layerInfoItem.getLayerHeight());
                // A material whose VideoOb has a non-empty Macaron path sets the entry's AI flag.
                if (currentMediaObject != null && currentMediaObject.getTag() != null) {
                    VideoOb videoOb = (VideoOb) currentMediaObject.getTag();
                    // 解析AI素材
                    if (videoOb != null && !TextUtils.isEmpty(videoOb.getMacaronPath())) {
                        ae.setAiFlag(1);
                    }
                }
                mediaInfos.add(ae);
                allMediaInfos.add(ae);
                // A null media is also stored, so loadLayers simply skips that layer.
                layerObjects.put(layerInfoItem.getName(), currentMediaObject);
                currentMediaObject = null;
                countVideoOrImage++;
            } else if (layerType.equals("ReplaceablePic")) {
                MediaObject imageMediaObject = null;
                if (pictureObjects.size() > 0) {
                    if (countImage < pictureObjects.size()) {
                        imageMediaObject = pictureObjects.get(countImage);
                    } else {
                        // Same cycling as above; for example, 2 pictures over 3 picture layers
                        // give items 0, 1, 0.
                        imageMediaObject = (pictureObjects.get(countImage % pictureObjects.size()));
                    }
                }
                currentMediaObject = imageMediaObject;
                AEMediaInfo ae = new AEMediaInfo(AEMediaInfo.MediaType.IMAGE, layerInfoItem.getAspectRatio(), layerInfoItem.getStartTime(), layerInfoItem.getEndTime(), currentMediaObject);
                // 目标比例
                ae.setSize(layerInfoItem.getLayerWidth(), layerInfoItem.getLayerHeight());
                if (currentMediaObject != null && currentMediaObject.getTag() != null) {
                    VideoOb videoOb = (VideoOb) currentMediaObject.getTag();
                    // 解析AI素材
                    if (videoOb != null && !TextUtils.isEmpty(videoOb.getMacaronPath())) {
                        ae.setAiFlag(1);
                    }
                }
                layerObjects.put(layerInfoItem.getName(), currentMediaObject);
                mediaInfos.add(ae);
                allMediaInfos.add(ae);
                currentMediaObject = null;
                countImage++;
            } else if (layerType.equals("ReplaceableText")) {
                AETextInfo tAe = templateInfo.getTargetAETextLayer(layerInfoItem.getName());
                if (tAe != null) {
                    String mText = tAe.getTextContent();
                    if(isAutoInputText){
                        try {
                            // Indexed by the number of text entries so far. A missing entry throws
                            // and is logged, and the default text is kept.
                            mText = templateInfo.getInputTexts().get(textInfos.size());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        templateInfo.getInputTexts().add(mText);
                    }

                    // Each text layer renders into its own temporary image named after the layer,
                    // so re-rendering overwrites the same file.
                    String savePath = PathUtils.getTempPath("Temp", tAe.getName() + ".png");
                    TemplateLoader.replaceText(tAe, mText, tAe.getTtfPath(), savePath);
                    MediaObject mediaObject = null;
                    try {
                        mediaObject = new MediaObject(savePath, MediaType.MEDIA_IMAGE_TYPE);
                    } catch (Exception e) {
                    }
                    AEMediaInfo ae = new AEMediaInfo(tAe, AEMediaInfo.MediaType.TEXT, layerInfoItem.getAspectRatio(),
                            layerInfoItem.getStartTime(), layerInfoItem.getEndTime(), mediaObject);
                    // 目标比例
                    ae.setSize(layerInfoItem.getLayerWidth(), layerInfoItem.getLayerHeight());
                    // 初始化文本
                    ae.setText(mText);
                    textInfos.add(ae);
                    allMediaInfos.add(ae);
                    layerObjects.put(layerInfoItem.getName(), mediaObject);
                }
            }
        }
    }

    /**
     * Rebuilds the fragment list and titles for the current template: only text when there is text
     * but no media, material and music when there is no text, and all three otherwise. Fragments
     * are created once and reused; the pager adapter is created once and updated after that.
     */
    private void setupTabs() {
        fragments = new ArrayList<>();
        if (materialFragment == null) {
            materialFragment = TemplateMaterialFragment.newInstance(this);
        }
        if (templateInfo != null) {
            // Templates with a non-zero AI flag switch the material tab to single selection.
            materialFragment.setSingleSelect(templateInfo.getAiFlag() != 0);
        }
        if (musicFragment == null) {
            musicFragment = TemplateMusicFragment.newInstance(this);
        }
        if (textFragment == null) {
            textFragment = TemplateTextFragment.newInstance(this);
        }
        String[] mTitles = null;
        if (templateInfo.getTextNum() != 0 && templateInfo.getVideoNum() == 0 && templateInfo.getPicNum() == 0) {
            mTitles = new String[]{getString(R.string.index_txt_text)};
            fragments.add(textFragment);
        } else if (templateInfo.getTextNum() == 0) {
            mTitles = new String[]{getString(R.string.index_txt_material1), getString(R.string.audio_txt_music)};
            fragments.add(materialFragment);
            fragments.add(musicFragment);
        } else {
            mTitles = new String[]{getString(R.string.index_txt_material1),
                    getString(R.string.audio_txt_music), getString(R.string.index_txt_text)};
            fragments.add(materialFragment);
            fragments.add(musicFragment);
            fragments.add(textFragment);
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        TitleNavigatorAdapter navigatorTab = new TitleNavigatorAdapter(mTitles, 13.6f, 16f, new TitleNavigatorAdapter.OnTabClickListener() {
            @Override
            public void onClick(int index) {
                videoPager.setCurrentItem(index);
            }
        });
        navigatorTab.setTitles(mTitles);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(navigatorTab);
        magicIndicator.setNavigator(commonNavigator);
        // The indicator and pager are bound again each time, because the navigator is replaced on
        // every call.
        ViewPagerHelper.bind(magicIndicator, videoPager);
        if (pageAdapter == null) {
            pageAdapter = new VideoPageAdapter(mTitles, fragments, getSupportFragmentManager(), 1);
            videoPager.setAdapter(pageAdapter);
            // Every tab is kept alive, so switching tabs does not recreate fragments.
            videoPager.setOffscreenPageLimit(fragments.size());
        } else {
            pageAdapter.updateData(mTitles, fragments);
        }
    }

    /**
     * On a heavy background thread, gathers every layer's media into templateInfo, including null
     * ones. On the main thread it then rebuilds playback; isRefresh starts playback, and a
     * non-negative seekTime seeks to that position with the given item selected.
     */
    private void refreshMediaLayer(boolean cover, boolean isRefresh, int seekTime, AEMediaInfo info) {
        if (cover) {
            showProgressDialog(false);
        }

        ThreadPoolUtils.executeHeavy(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void doInBackground() {

                ArrayList<MediaObject> list = new ArrayList<>();
                for (AEMediaInfo item : allMediaInfos) {
                    list.add(item.getMediaObject());
                }
                templateInfo.setMediaObjects(list);
            }

            @Override
            @MainThread
            public void onPostExecute() {
                refreshPlaybackNoArgs(isRefresh, () -> {
                    if (seekTime >= 0) {
                        seekToLayer(seekTime, info);
                    }

                });

            }
        });
    }

    /**
     * Returns true when no thumbnail work is needed (a null media or the same id), after clearing
     * the thumb path, and the caller then swaps the media itself. Otherwise it renders a thumbnail
     * at 1 s of the new media in the background, swaps it into the TemplateObject, rebuilds, and
     * returns false.
     */
    private boolean updateMediaThumbnail(MediaObject newMo, AEMediaInfo info) {
        MediaObject oldMo = info.getMediaObject();
        if (newMo == null || info.getMediaObject() == null || newMo.getId() == info.getMediaObject().getId()) {
            info.setThumbPath(null);
            return true;
        }

        ThreadPoolUtils.executeHeavy(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void doInBackground() {
                try {
                    VirtualVideo vv = new VirtualVideo();
                    Scene scene = new Scene();
                    scene.replaceMediaObject(newMo);
                    vv.addScene(scene);
                    // The entry's media is replaced on the background thread before the snapshot;
                    // oldMo keeps the previous reference.
                    info.setMediaObject(newMo);
                    Bitmap bitmap = vv.getSnapshotAt(TemplateEditActivity.this, 1000L, ScreenConfig.itemSize, ScreenConfig.itemSize, true);
                    if (bitmap != null) {
                        String thumbPath = PathUtils.createTempPath("Temp", "png");
                        ImageSaver.saveBitmapWithFlag(bitmap, thumbPath, true);
                        info.setThumbPath(thumbPath);
                        bitmap.recycle();
                    }
                    vv.pausePlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            @MainThread
            public void onPostExecute() {
                // oldMo was captured before the swap, so its slot in each TemplateObject list can
                // still be found.
                int videoIndex = templateObject.getVideoOrImageList().indexOf(oldMo);
                if (videoIndex != -1) {
                    templateObject.getVideoOrImageList().set(videoIndex, newMo);
                }
                int imageIndex = templateObject.getImageList().indexOf(oldMo);
                if (imageIndex != -1) {
                    templateObject.getImageList().set(imageIndex, newMo);
                }
                materialFragment.updateMediaItem(selectedLayerIndex, info);
                // Rebuilds with the dialog, without autoplay, and seeks to the changed layer's
                // start.
                refreshMediaLayer(true, false, (int) info.getStartTime(), info);
            }
        });
        return false;
    }

    /**
     * A replacement request from the material tab. It records the layer position and opens the
     * album with request code 10, using album mode 0 for video layers and mode 2 for picture
     * layers.
     */
    @Override
    public void onMediaSelected(Integer mediaPosition, AEMediaInfo info) {
        if (info == null) {
            return;
        }
        AgentEvent.report("template_change");
        if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_change");
        } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_change");
        }
        selectedLayerIndex = mediaPosition;
        if (info.getType() == AEMediaInfo.MediaType.VIDEO) {
            MediaObject mediaObject = info.getMediaObject();
            if (mediaObject != null) {
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    SelectMediaActivity.startAeMediaAlbum(this, true, 0, 1, 10);
                } else if (info.getType() == AEMediaInfo.MediaType.VIDEO) {
                    SelectMediaActivity.startAeMediaAlbum(this, true, 0, 1, 10);
                } else {
                    SelectMediaActivity.startAeMediaAlbum(this, true, 2, 1, 10);
                }
            } else {
                SelectMediaActivity.startAeMediaAlbum(this, true, 0, 1, 10);
            }
        } else if (info.getType() == AEMediaInfo.MediaType.IMAGE) {
            if (info.getMediaObject() != null) {
                if (info.getType() == AEMediaInfo.MediaType.VIDEO) {
                    SelectMediaActivity.startAeMediaAlbum(this, true, 0, 1, 10);
                } else {
                    SelectMediaActivity.startAeMediaAlbum(this, true, 2, 1, 10);
                }
            } else {
                SelectMediaActivity.startAeMediaAlbum(this, true, 2, 1, 10);
            }
        }
    }

    /**
     * Reports the music-change events and opens the music picker with request code 20.
     */
    @Override
    public void onDismiss() {
        AgentEvent.report("template_musicchange");
        if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_musicchange");
        } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_musicchange");
        }
        MusicActivity.launcher.launchAddForResult(TemplateEditActivity.this, true, 0, 20);
    }

    /**
     * Pauses, removes the cover, and seeks 10 ms past the layer's start (for example, 3000 gives
     * 3010) with that layer selected.
     */
    @Override
    public void onMediaAction(int action, AEMediaInfo info) {
        if (info == null) {
            return;
        }
        pausePlayer();
        playerView.hideCover(-1L);
        seekToLayer((int) info.getStartTime() + 10, info);
    }

    /**
     * An edit request. Media layers open the trimmer with the layer's duration, aspect and size
     * under REQUEST_CODE_RELOAD_MEDIA_IMG, empty layers open the album, and text layers open the
     * input dialog.
     */
    @Override
    public void onMediaClick(Integer mediaPosition, AEMediaInfo info, View view) {
        if (info == null) {
            return;
        }
        if (info.getType() == AEMediaInfo.MediaType.VIDEO || info.getType() == AEMediaInfo.MediaType.IMAGE) {
            AgentEvent.report("template_edit");
            if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                AgentEvent.report("trendtemplate_edit");
            } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                AgentEvent.report("businesstemplate_edit");
            }
        }

        if (info.getType() == AEMediaInfo.MediaType.VIDEO) {
            // Editor Video
            selectedLayerIndex = mediaPosition;
            MediaObject mediaObject = info.getMediaObject();
            if (mediaObject != null) {
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    Scene scene = new Scene();
                    scene.replaceMediaObject(mediaObject);
                    TemplateTrimActivity.start(this, scene, true, EditorUtils.longMillisToSeconds(info.getDuration()),
                            info.getAsp(), info.getWidth(), info.getHeight(), REQUEST_CODE_RELOAD_MEDIA_IMG);
                } else {
                    Scene scene = new Scene();
                    scene.replaceMediaObject(mediaObject);
                    // Images turn off their image animation before trimming, both here and in the
                    // picture branch below.
                    mediaObject.setClearImageAnimation(true);
                    TemplateTrimActivity.start(this, scene, true, EditorUtils.longMillisToSeconds(info.getDuration()),
                            info.getAsp(), info.getWidth(), info.getHeight(), REQUEST_CODE_RELOAD_MEDIA_IMG);
                }
            } else {
                SelectMediaActivity.startAeMediaAlbum(this, true, 0, 1, 10);
            }
        } else if (info.getType() == AEMediaInfo.MediaType.IMAGE) {
            selectedLayerIndex = mediaPosition;
            MediaObject mediaObject = info.getMediaObject();
            if (mediaObject != null) {
                Scene scene = new Scene();
                scene.replaceMediaObject(mediaObject);
                mediaObject.setClearImageAnimation(true);
                TemplateTrimActivity.start(this, scene, true, EditorUtils.longMillisToSeconds(info.getDuration()), info.getAsp(), info.getWidth(), info.getHeight(), REQUEST_CODE_RELOAD_MEDIA_IMG);
            } else {
                SelectMediaActivity.startAeMediaAlbum(this, true, 2, 1, 10);
            }
        } else {
            if (textFragment != null) {
                inputTextIndex = mediaPosition;
                // The text entry comes from the fragment by its tab position, which counts the
                // null head entry.
                AEMediaInfo mediaInfo = textFragment.getMediaInfo(inputTextIndex);
                if (mediaInfo == null) {
                    return;
                }
                pausePlayer();
                showTextInputDialog(mediaInfo, view);
            }
        }
    }

    /**
     * Shows a bottom input dialog in the layer's font. OK renders the text image again, swaps it
     * into the TemplateObject and the text tab, and rebuilds at the layer's start. A second call
     * while the dialog is open is ignored.
     */
    public void showTextInputDialog(AEMediaInfo info, View view) {
        if (inputDialog != null && inputDialog.isShowing()) {
            return;
        }
        // Uses the entry's own font and falls back to the layer's original font file.
        String tTtf = info.getTtf();
        if (TextUtils.isEmpty(tTtf)) {
            tTtf = info.getAETextInfo().getTtfPath();
        }
        View liView = LayoutInflater.from(this).inflate(R.layout.layout_template_edit_input, null);
        inputDialog = new Dialog(this, R.style.listviewDialog);
        inputDialog.setContentView(liView);
        final WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
        lp.width = DisplayUtil.getScreenWidth();
        lp.gravity = Gravity.BOTTOM;
        // The layout listener watches the keyboard for this dialog; the dismiss listener removes
        // it so listeners do not pile up.
        final ViewTreeObserver.OnGlobalLayoutListener isKeyb = () -> onKeyboardLayout(inputDialog);
        findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(isKeyb);
        rootView = findViewById(android.R.id.content);
        inputDialog.setOnDismissListener(dialogInterface -> {
            keyboardHidden = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(isKeyb);
            } else {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(isKeyb);
            }
        });
        inputEditText = (BackEditText) liView.findViewById(R.id.etInput);
        // The filter keeps newlines out of the text.
        inputEditText.setFilters(new InputFilter[]{SeparatorInputFilter.newlineFilter()});
        inputEditText.setBackListener(v -> {
            KeyboardUtils.hideKeyboard(inputEditText);
            inputDialog.dismiss();
        });
        liView.findViewById(R.id.ivInputClose).setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(inputEditText);
            inputDialog.dismiss();
        });
        String ttfPath = tTtf;
        liView.findViewById(R.id.ivInputOK).setOnClickListener(v -> {
            AETextInfo aeTextInfo = info.getAETextInfo();
            if (aeTextInfo != null) {
                String text = inputEditText.getText().toString();
                // 如果文本发生变化
                if (!text.equals(info.getText())) {
                    AgentEvent.report("template_txt");
                    if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                        AgentEvent.report("trendtemplate_txt");
                    } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                        AgentEvent.report("businesstemplate_txt");
                    }
                }
                info.setText(text);
                info.setTtf(ttfPath, info.getTtfIndex());

                // inputTextIndex includes the null head entry, so tab position 3 updates input
                // text 2. The size check skips indexes past the end.
                if(templateInfo.getInputTexts().size()> (inputTextIndex-1)){
                    templateInfo.getInputTexts().set((inputTextIndex-1),text);
                }

                String savePath = PathUtils.getTempPath("Temp", aeTextInfo.getName() + ".png");
                TemplateLoader.replaceText(aeTextInfo, text, info.getTtf(), savePath);
                try {
                    MediaObject mediaObject = new MediaObject(savePath, MediaType.MEDIA_IMAGE_TYPE);
                    // The old text image is replaced in the TemplateObject by reference; if it is
                    // not found, only the entry changes.
                    int templateIndex = templateObject.getTxtList().indexOf(info.getMediaObject());
                    if (templateIndex != -1) {
                        templateObject.getTxtList().set(templateIndex, mediaObject);
                    }
                    info.setMediaObject(mediaObject);
                    textFragment.updateMediaItem(inputTextIndex, info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshMediaLayer(true, false, (int) info.getStartTime(), info);
            }
            KeyboardUtils.hideKeyboard(inputEditText);
            inputDialog.dismiss();
        });

        try {
            if (FileUtils2.pathExists(tTtf)) {
                Typeface typeface = Typeface.createFromFile(tTtf);
                inputEditText.setTypeface(typeface);
            }
            inputEditText.setText(info.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputDialog.getWindow().setDimAmount(0.3f);
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.show();
        AnimatorUtils.fadeIn(liView, 400L, null, 0.0f, 1.0f);
        inputEditText.requestFocus();
        // The keyboard is asked for 100 ms after showing, once the dialog window has focus.
        liView.postDelayed(() -> showInputKeyboard(), 100L);
    }

    private void showInputKeyboard() {
        KeyboardUtils.showKeyboard(inputEditText);
    }

    /**
     * Closes the input dialog once the soft keyboard has been hidden.
     */
    public void onKeyboardLayout(Dialog dialog) {
        // A gap of more than 200 px between the root height and the visible frame counts as an
        // open keyboard. Example: a 2340 px root and a 1500 px visible frame give 840, so the
        // keyboard is open; when the gap falls to 200 or less after it was open, the dialog
        // closes.
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        final int heightDiff = r.height();
        if (rootView.getRootView().getHeight() - heightDiff > 200) {
            if (keyboardHidden) {
                keyboardHidden = false;
                rootView.getGlobalVisibleRect(tempRect);
            }
        } else {
            if (!keyboardHidden) {
                dialog.dismiss();
                keyboardHidden = true;
            }
        }
        rootView.requestLayout();
    }

    @Override
    public void onConfirm() {
        pausePlayer();
    }

    /**
     * Clears the user's music, restores the placeholder label and rebuilds with the dialog,
     * starting playback afterwards.
     */
    @Override
    public void onCancel() {
        pausePlayer();
        musicFragment.showMusicName(getString(R.string.index_txt_background1), true);
        selectedMusic = null;
        loadVideoTemplate(true, true, -1);
        showToastRes(R.string.index_txt_success);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public WelraRelView createPresenter() {
        return new WelraRelPresenter(this);
    }

    @Override
    public int getDefaultIconRes() {
        return R.drawable.svg_close_1;
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.color_edit_background);
    }

    /**
     * For each enabled media parameter it turns the parameter off, resets its tag to "0" and its
     * offset to -1, and relinks the filter so the preview drops it.
     */
    private void resetMediaParams() {
        for (AEMediaInfo item : mediaInfos) {
            if (item.getMediaObject() == null) {
                continue;
            }
            Object obj = item.getMediaObject().getTag();
            if (obj instanceof VideoOb) {
                IMediaParamImp mediaParam = ((VideoOb) obj).getMediaParamImp();
                if (mediaParam != null && mediaParam.isEnabled()) {
                    try {
                        mediaParam.setEnabled(false);
                        mediaParam.setTag("0");
                        mediaParam.setOffset(-1);
                        virtualVideo.linkMediaFilter(item.getMediaObject());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // The interstitial is skipped while the recommendation strip is visible.
        if (!isRecommendVisible()) {
            showInterstitialAd3();
        }
        super.finish();
    }

    private void showInterstitialAd3() {

        // Active VIP accounts see no interstitial. Others see it only when an ad is loaded and not
        // still loading.
        if (CoreService.getInstance().getAccountModule().isVipActive(false)) {
            return;
        }

        if (AdUtils.getInstance().isLoadedAd(ServiceCodes.getPrimaryCode()) &&
                !AdUtils.getInstance().isAdLoading(ServiceCodes.getPrimaryCode())) {
            AdUtils.getInstance().showInterstitialAd(ServiceCodes.getPrimaryCode(), "123456");
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent event) {
        // Reports a VIP purchase success for the current template.
        if (event.getAction() == ActionEnum.VIP) {
            if (templateInfo != null) {
                MaterialUseEvent.onEvent("template_subscription_success", templateInfo.getSortId(), templateInfo.getServiceId());
            }
        }
    }

    /**
     * Hides the keyboard and pauses playback when leaving the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (inputEditText != null) {
            KeyboardUtils.hideKeyboard(inputEditText);
        }
        if (isPlaying()) {
            pausePlayer();
        }
    }

    /**
     * Releases the player and sets both the player and the composition to null; pending background
     * callbacks check these fields before using them.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        super.onDestroy();
        if (playerView != null) {
            playerView.stop();
            playerView.releasePlayer();
            playerView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.pausePlayback();
            virtualVideo = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The export controller sees every result first. Code 21 and non-OK results stop after
        // that.
        super.onActivityResult(requestCode, resultCode, intent);
        if (aeEditor != null) {
            aeEditor.onActivityResult(requestCode, resultCode, intent);
        }
        playerView.hideCover(-1L);
        if (resultCode == Activity.RESULT_OK && requestCode != 21) {
            // 20 is the music picker started from onDismiss. A local file comes back with
            // album_result, no positive edit id and no music info. Anything else goes through
            // applyMusicInfo, where null restores the placeholder. Playback then restarts from a
            // rebuild.
            if (requestCode == 20) {
                if (intent != null) {
                    selectedMusicInfo = intent.getParcelableExtra("musicinfo.....");
                    ArrayList<String> albumResult = intent.getStringArrayListExtra("album_result");
                    Integer editId = intent.getIntExtra("iseditId", 0);
                    if (albumResult != null && editId.intValue() <= 0 && selectedMusicInfo == null) {
                        onLocalMusicPicked(resultCode, intent);
                    } else {
                        applyMusicInfo(selectedMusicInfo);
                    }
                }
                // Rebuilds with playback, whichever way the music changed.
                refreshPlayback(true);
            } else if (requestCode != REQUEST_CODE_RELOAD_MEDIA_IMG && requestCode != REQUEST_CODE_RELOAD_MEDIA_VIDEO && requestCode != 10) {
                if (requestCode == 10 && intent != null) {
                    ArrayList<String> albumResult = intent.getStringArrayListExtra("album_result");
                    if (albumResult.size() > 0) {
                        Scene scene = new Scene();
                        try {
                            MediaObject mediaObject = scene.importMedia(albumResult.get(0), null);
                            AEMediaInfo info = materialFragment.getMediaInfo(selectedLayerIndex);
                            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                                CropRotateMirrorActivity.launch(this, scene, info.getAsp(), true, REQUEST_CODE_RELOAD_MEDIA_IMG);
                            } else {
                                TemplateTrimActivity.start(this, scene, true, EditorUtils.longMillisToSeconds(info.getDuration()), info.getAsp(),
                                        info.getWidth(), info.getHeight(), REQUEST_CODE_RELOAD_MEDIA_VIDEO);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (intent != null) {
                Scene scene;
                if (10 == requestCode) {
                    ArrayList<String> albumResult = intent.getStringArrayListExtra("album_result");
                    if (albumResult.size() <= 0) {
                        return;
                    }
                    scene = new Scene();
                    try {
                        scene.importMedia(albumResult.get(0), null);
                        // For templates with a non-zero AI flag, the picked file goes to the auto
                        // screen with code 995 instead of replacing the layer.
                        if (templateInfo != null && templateInfo.getAiFlag() != 0) {
                            ArrayList<MediaObject> mediaObjects = new ArrayList<>();
                            mediaObjects.add(new MediaObject(albumResult.get(0), null));
                            TemplateAutoActivity.startForResultWithInfo(this, mediaObjects, templateInfo, 995);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    scene = intent.getParcelableExtra("intent_extra_scene");
                }
                if (scene != null) {
                    AEMediaInfo info = materialFragment.getMediaInfo(selectedLayerIndex);
                    if (info != null) {
                        MediaObject mediaObject = scene.firstMediaObject();
                        // True from updateMediaThumbnail means the swap is done here,
                        // synchronously; false means its background callback does it.
                        if (mediaObject != null && updateMediaThumbnail(mediaObject, info)) {
                            UiLogger.logLink("mediaObject " + mediaObject.getClipRect().toString());
                            int videoIndex = templateObject.getVideoOrImageList().indexOf(info.getMediaObject());
                            if (videoIndex != -1) {
                                templateObject.getVideoOrImageList().set(videoIndex, mediaObject);
                            }
                            int imageIndex = templateObject.getImageList().indexOf(info.getMediaObject());
                            if (imageIndex != -1) {
                                templateObject.getImageList().set(imageIndex, mediaObject);
                            }
                            info.setMediaObject(mediaObject);
                            materialFragment.updateMediaItem(selectedLayerIndex, info);
                            refreshMediaLayer(true, false, (int) info.getStartTime(), info);
                        }
                    } else {
                        // Without a material entry or a scene, the preview is just rebuilt as it
                        // is.
                        loadVideoTemplate(true, false, -1);
                    }
                } else {
                    loadVideoTemplate(true, false, -1);
                }
            }
        }
    }

    /**
     * Builds music from a local file that covers the whole template, so its trim and length equal
     * the template duration.
     */
    private void onLocalMusicPicked(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            ArrayList<String> albumResult = intent.getStringArrayListExtra("album_result");
            String musicName = intent.getStringExtra("extract_name_result");
            if (albumResult == null) {
                return;
            }
            try {
                String musicPath = albumResult.get(0);
                // Opening the file with MediaMetadataRetriever makes an unreadable file throw. The
                // exception is logged and the previous music stays.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(musicPath);
                } finally {
                    retriever.release();
                }
                if (TextUtils.isEmpty(musicName)) {
                    // The name falls back to the file name without .mp3; for example,
                    // /sdcard/Music/song.mp3 gives song.
                    musicName = musicPath.substring(musicPath.lastIndexOf("/") + 1, musicPath.lastIndexOf(".mp3"));
                }
                float duration = getDurationSeconds();
                selectedMusicInfo = new AudioMusicInfo(musicPath, musicName, 0, EditorUtils.secondsToMillis(duration), EditorUtils.secondsToMillis(duration));
                selectedMusic = VirtualUtils.createMusic(musicPath);
                selectedMusic.setTrimRange(0.0f, duration);
                selectedMusic.setMixFactor(musicFragment.getMusicVolume());
                musicFragment.showMusicName(musicName, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back goes to the export controller first. If it does not consume it, the editor leaves at
     * once while the strip is visible, saves and leaves for drafts, and otherwise asks whether to
     * save.
     */
    @Override
    public void onBackPressed() {
        if (aeEditor == null || !aeEditor.onBackPressed()) {
            if (aeEditor == null || !aeEditor.dismissDialog()) {
                onConfirm();
                if (isRecommendVisible()) {
                    finish();
                    return;
                }
                if (templateInfo != null && templateInfo.isFromDraft()) {
                    saveThenRun(() -> finish());
                    return;
                }
                Dialogs.createConfirmDialog(this, getString(R.string.template_txt_tips3), null, R.string.index_btn_save,
                        R.string.index_btn_cancel, new DialogInterface.OnClickListener() {
                    private void afterSave() {
                        // After saving, the editor goes back to the strip if recommendations
                        // exist, otherwise it finishes with RESULT_CANCELED.
                        if (shouldBackToRecommend()) {
                            showRecommendList();
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AgentEvent.report("template_close");
                        if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
                            AgentEvent.report("trendtemplate_close");
                        } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
                            AgentEvent.report("businesstemplate_close");
                        }
                        playerView.hideCover(-1L);
                        saveThenRun(() -> afterSave());
                    }
                }, (dialog, which) -> onExitDialogNegative(dialog, which)).show();
            }
        }
    }

    /**
     * Splits the input media into picture and video pools sized to the template's slot counts.
     * Items are copied and muted, and paths that contain both Temp and Replaceable are skipped.
     * With no usable items both pools stay empty.
     */
    private void initLayerMedia() {
        videoObjects.clear();
        pictureObjects.clear();
        if (inputMediaObjects != null) {
            List<MediaObject> mediaObjects = new ArrayList<>();
            for (MediaObject item : inputMediaObjects) {
                if (item == null) {
                    continue;
                }
                if (item.getMediaPath().contains("Temp")
                        && item.getMediaPath().contains("Replaceable")) {
                    continue;
                }
                MediaObject media = item.copy();
                media.setMixFactor(0);
                mediaObjects.add(media);
            }
            if (mediaObjects.size() == 0) {
                return;
            }
            // 照片数量为0的情况
            if (templateInfo.getPicNum() == 0 && templateInfo.getVideoNum() > 0) {
                videoObjects.addAll(mediaObjects);
                if (mediaObjects.size() < templateInfo.getVideoNum()) {
                    for (int i = 0; i < (templateInfo.getVideoNum() - mediaObjects.size()); i++) {
                        MediaObject item = mediaObjects.get(i % mediaObjects.size());
                        videoObjects.add(item.copy());
                    }
                }
            } else {
                int actualMeidaNum = mediaObjects.size();
                ArrayList<MediaObject> otherObjList = new ArrayList<>();
                for (int i = 0; i < actualMeidaNum; i++) {
                    MediaObject item = mediaObjects.get(i);
                    // 图片按照顺序放入图片也腊
                    if (item.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && pictureObjects.size() < templateInfo.getPicNum()) {
                        pictureObjects.add(item);
                    } else {
                        otherObjList.add(item);
                    }
                }
                // 判断照片是否超过了数量
                if (pictureObjects.size() > templateInfo.getPicNum()) {
                    pictureObjects = new ArrayList<>(pictureObjects.subList(0, templateInfo.getPicNum()));
                }

                videoObjects.addAll(otherObjList);
                // The video pool is cut to the template's video count, dropping the later items.
                if (videoObjects.size() > templateInfo.getVideoNum()) {
                    videoObjects = new ArrayList<>(videoObjects.subList(0, templateInfo.getVideoNum()));
                }
                // Padding happens only when there are fewer items than slots overall, and only for
                // a pool that is short but not empty. Example: 2 pictures for 5 slots add copies
                // of 0, 1 and 0.
                if (mediaObjects.size() < (templateInfo.getVideoNum() + templateInfo.getPicNum())) {
                    if (pictureObjects.size() < templateInfo.getPicNum() && pictureObjects.size() > 0) {
                        ArrayList<MediaObject> tempList = new ArrayList<>(pictureObjects);
                        for (int i = 0; i < (templateInfo.getPicNum() - tempList.size()); i++) {
                            int picSize = i >= tempList.size() ? i % tempList.size() : i;
                            pictureObjects.add(tempList.get(picSize).copy());
                        }
                    }

                    if (videoObjects.size() < templateInfo.getVideoNum() && videoObjects.size() > 0) {
                        ArrayList<MediaObject> tempList = new ArrayList<>(videoObjects);
                        for (int i = 0; i < (templateInfo.getVideoNum() - tempList.size()); i++) {
                            int picSize = i >= tempList.size() ? i % tempList.size() : i;
                            videoObjects.add(tempList.get(picSize).copy());
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the cached pay items with the presenter's result and opens the VIP dialog, even
     * when the result is empty.
     */
    @Override
    public void onSuccess(List<WelraRelEntities.Entities> entities) {
        payItems.clear();
        if (entities != null) {
            payItems.addAll(entities);
        }
        showVipDialog();
    }

    @Override
    public void onError(int err) {
        MessageUtils.showError(err);
    }

    /**
     * Like the save path: return to the strip when recommendations exist, otherwise finish with
     * RESULT_CANCELED.
     */
    private void onExitDialogNegative(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (shouldBackToRecommend()) {
            showRecommendList();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Uses a local zip when one exists, reports the use-now events, then switches.
     */
    private void useTemplate(int mTemplatePosition, AETemplateInfo templateInfo) {
        String zipPath = TemplateDetailActivity.getZipPath(templateInfo);
        if (MediaFileUtils.isValidPath(zipPath)) {
            templateInfo = TemplateDetailActivity.prepareLocalTemplate(zipPath, templateInfo);
        }

        if (templateInfo == null) {
            showToast("Template error");
            dismissProgressDialog();
            return;
        }
        MaterialUseEvent.onEvent("template_usenow", templateInfo.getSortId(), templateInfo.getServiceId());
        if (templateInfo.getDataType() == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_usenow");
        } else if (templateInfo.getDataType() == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_usenow");
        }
        AgentEvent.report("create", true);
        AgentEvent.report("template_usenow");
        switchTemplate(mTemplatePosition, templateInfo);
    }

    /**
     * Writes the draft, then runs the follow-up. When there is no draft, nothing runs at all,
     * including the follow-up.
     */
    private void saveThenRun(Runnable mTimelineView) {
        if (draft != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    DraftStore.getInstance().init(TemplateEditActivity.this);
                    templateInfo.setAudioMusic(selectedMusicInfo);
                    draft.setCover(coverPath);
                    draft.setDuration(getDurationSeconds());
                    draft.setCreateTime(System.currentTimeMillis());
                    // Drafts already in the store are updated. New ones are named, flagged as from
                    // a draft and inserted, and take the returned id unless the insert returns -1.
                    if (templateInfo.isFromDraft()) {
                        DraftStore.getInstance().update(draft);
                    } else {
                        templateInfo.setFromDraft(true);
                        draft.setName(getString(R.string.index_txt_template));
                        int drAffected = DraftStore.getInstance().insertAndGetId(draft);
                        if (drAffected != -1) {
                            draft.setId(drAffected);
                        }
                    }
                    ToastUtil.showResId(R.string.index_txt_tips28);
                    mTimelineView.run();
                }
            };
            // a cover is required before the draft can be saved
            if (TextUtils.isEmpty(coverPath)) {
                renderCoverThen(() -> runnable.run());
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Shows the bottom rating dialog when the presenter's setting allows it. The flag is cleared
     * first, whatever the outcome.
     */
    private void showScoreDialog() {
        EditActivity.pendingScore = false;
        ScoreView view = new ScoreView(this);
        if (view.shouldShow(((WelraRelPresenter) getPresenter()).shouldShowScorePopup())) {
            view.setViewString(getString(R.string.index_txt_score), getString(R.string.index_txt_tips33), getString(R.string.index_txt_score2), getString(R.string.index_btn_submit), getString(R.string.index_txt_score1), getString(R.string.index_btn_go));
            view.setCanInputMaxSize(300);
            // The rating threshold for opening the store comes from the tools module's score_guide
            // value.
            view.setRatingCountGotoMarket(ConfigService.getInstance().getToolsModule().getInt("score_guide"));
            final Dialog exit = Dialogs.createViewWithGravity(this, view, false, Gravity.BOTTOM);
            WindowManager.LayoutParams lp = exit.getWindow().getAttributes();
            lp.width = DisplayUtil.getScreenWidth();
            lp.verticalMargin = 0.08f;

            try {
                exit.setCancelable(false);
                exit.setCanceledOnTouchOutside(false);
                exit.show();
            } catch (Exception e) {
            }

            view.setOnScoreListener(new ScoreView.OnScoreListener() {
                @Override
                public void onRate(float score) {

                }

                @Override
                public void onLater(float score) {
                    try {
                        exit.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        exit.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSubmit(String result) {
                    // Non-empty feedback goes to the presenter; the thank-you toast shows in
                    // either case.
                    if (!TextUtils.isEmpty(result)) {
                        ((WelraRelPresenter) getPresenter()).openTemplate(result, getApplicationContext());
                    }
                    showToastRes(R.string.index_txt_score3);
                    exit.dismiss();
                }
            });
        }
    }

}
