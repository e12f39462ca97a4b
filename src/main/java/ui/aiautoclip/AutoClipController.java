/*
 * Finds silent stretches in each scene's audio and lets the user hide, keep, split and re-tune
 * them from a bottom menu. showAutoClipPanel starts a fixed-length progress countdown and a
 * background pass, analyzeAudioWaves, which fetches or reuses per-scene wave samples and hands
 * them to applyWaveData. applyWaveData turns the samples into kept (mode 1) and hidden (mode 0)
 * SoundInfo segments and stores them on each scene's VideoOb tag. The countdown's onFinish and the
 * pass's onPostExecute each check a flag the other sets before pushing the result to the two
 * nail-line groups and the AutoClipHost. setPlayer must come before setScenes or refreshProgress,
 * and initViews and bindScenesAndGroups must run before any menu button is used.
 */
package ui.aiautoclip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.common.res.view.font.FontTextView;
import com.cylerix.core.VirtualAudio;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.listener.AudioWaveListener;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.wave.AudioWaveInfo;
import com.cylerix.edit.aiauto.AiAutoSettingFragment;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.AiVolumeNailLineGroup;
import com.cylerix.view.widgets.EditMenuItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.Dialogs;
import app.ads.AdManager;
import app.permission.ToastUtil;
import app.share.SafeParser;
import app.media.EditorUtils;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.textdirection.TextDirectionUtils;

/**
 * 管理 AI 静音裁剪（静音切割）的所有逻辑：
 * 初始化波形、声音信息、进度计时、音量切割、隐藏/显示调整等。
 *
 * Manages all AI auto-clip (silence trimming) logic: wave analysis,
 * sound info, progress timer, splitting, and hide/show adjustments.
 */
public class AutoClipController {

    /**
     * Callbacks into the screen that owns the player and timeline: the controller reads the
     * playhead position, scene time ranges and segments from the host's flat segment list through
     * it, and hands back scene lists, status texts and the kept-duration total.
     */
    public interface AutoClipHost {
        int getCurrentPosition();
        int getModeValue(int type);
        void setModeValue(int type);
        void setAutoEditing(boolean autoEditing);
        void stopPlayback();
        void showStatusText(String text);
        void showStatusMessage(String msg);
        void setPlayerScenes(List<Scene> scenes);
        void refreshPlayback();
        int[] getSceneRange(int sceneIndex);
        SoundInfo getSoundInfoAt(int index);
        void updateProgressLabel(int totalMs);
        void clearSelection();
    }

    /**
     * Set by setPlayer; most paths dereference it, so it must be set before setScenes, which calls
     * refreshProgress at once.
     */
    private AutoClipHost player;
    private Activity activity;
    private View rootView;
    /**
     * The controller's own list, but the Scene, MediaObject and VideoOb objects inside are shared
     * with the caller, and analysis results are written into those VideoOb tags.
     */
    private List<Scene> scenes;
    private FragmentManager fragmentManager;

    // ---- auto-clip UI state ----
    private AiThumbNailLineGroup thumbnailGroup;
    private AiVolumeNailLineGroup volumeGroup;
    /**
     * Created by startProgressTimer and cleared by the cancel button; its onFinish is one of the
     * two places that may apply analysis results.
     */
    private CountDownTimer progressTimer;

    /**
     * Set by onPostExecute when the background pass ends; nothing in this class sets it back to
     * false.
     */
    private Boolean isReady = false;
    /**
     * Set when the countdown finishes, or up front in showAutoClipPanel when no countdown runs;
     * like isReady it is never cleared here.
     */
    private Boolean isDone = false;
    /**
     * Raised by the cancel button and cleared when a new pass starts; while it is set,
     * applyWaveData computes segments but does not store them, and onFinish does not apply them.
     */
    private Boolean isCancelled = false;

    /**
     * Index into the host's flat segment list (getSoundInfoAt), not a scene index; it drives the
     * hide button's icon and label.
     */
    private int mVideoIndex = 0;

    /**
     * Working thresholds. Volume is a percentage of mVolumeMax, so 10 means 10%. Length and
     * feather are tenths of a second, so 5 is shown as 0.5. initViews reloads them from ConfigMng,
     * and applyAutoValues, applyManualValues and a confirmed setting replace them.
     */
    private int defVolumeValue = 10;
    private int defLengthValue = 5;
    private int defFatherValue = 5;

    // 保存进入一级菜单时的default值副本，用于恢复默认值 / Save snapshot for restore on cancel
    private int mVolumeDefValue = defVolumeValue;
    /**
     * restoreDefaults writes these snapshot values back to ConfigMng, and
     * applyDefaultsAndResetAudio refreshes them from the working values.
     */
    private int mLengthDefValue = defLengthValue;
    private int mFatherDefValue = defFatherValue;
    /**
     * Peak after scaling. When any sample is non-zero, analyzeAudioWaves sets it to three times
     * the 50 dp height in pixels. When every sample seen was 0 it becomes NaN (0 times Infinity),
     * and the buttons and checkAutoClipHints read that NaN as no voice.
     */
    private float mVolumeMax = 0f;

    // ---- internal ----
    private int timeOut = 3300;
    /**
     * True until the user opens a settings panel. resetAutoClips acts only while it is true, and
     * it also decides whether status messages and the perfect-result warning appear.
     */
    private boolean isFirst = true;

    /**
     * Counts the scenes whose wave request returned null in the current pass. When it equals
     * scenes.size() and is above 0, the settings buttons show the no-voice dialog instead.
     */
    private int finishedCount = 0;
    private int operateType = -1;          // -1=none, 1=volume, 2=length, 3=father
    /**
     * Cached timeline length in ms, filled by the first getTotalDuration call that finds a
     * positive sum.
     */
    private int totalDuration = 0;
    /**
     * True once segments have been applied. While it is true and mVolumeMax is positive, analysis
     * reuses the stored samples instead of requesting waves again. The hide button works only in
     * this state.
     */
    private boolean isAutoEditing = false;

    private static final int MINLEN = 500; // 最小切割间隔，距离边缘 500ms

    // ---- layout references ----
    private View thumbnailView;
    private View volumeView;
    private View menuView;
    private View autoClipView;
    private TextView waitText;

    /**
     * Each stub is inflated once, in initViews.
     */
    private ViewStub thumbnailStub, volumeStub, menuStub, autoClipStub;
    /**
     * Tip overlay added to the decor view; null when it is not shown or has been dismissed.
     */
    private View tipView;

    /**
     * Hide/unhide button; its icon and label follow the mode of the selected segment.
     */
    private EditMenuItem mIvHiddenIcon;
    private FontTextView textViewVolume;
    private FontTextView textViewLen;
    private FontTextView textViewFather;

    /**
     * Created on the first settings tap and reused afterwards; settingListener receives its
     * results.
     */
    private AiAutoSettingFragment aiAutoSettingFragment;
    /**
     * Fragment currently shown in ll_menu_fragment, or null when none is visible.
     */
    private BaseFragment currentFragment;

    /**
     * Only stores references. setPlayer, initViews and bindScenesAndGroups must run before the
     * buttons or the analysis are used.
     */
    public AutoClipController(Activity activity, View rootView, FragmentManager fragmentManager) {
        this.activity = activity;
        this.rootView = rootView;
        this.fragmentManager = fragmentManager;
    }

    // ============ Public API ============

    public void setPlayer(AutoClipHost player) {
        this.player = player;
    }

    /**
     * Copies the list, then reports the kept duration to the host, so player must already be set.
     */
    public void setScenes(List<Scene> scenes) {
        this.scenes = new ArrayList<>(scenes);
        refreshProgress();
    }

    /**
     * Same copy, without refreshing the progress label.
     */
    public void setSceneListOnly(List<Scene> newList) {
        this.scenes = new ArrayList<>(newList);
    }

    /**
     * Takes its own copy of the list plus the two views that draw segments. thumbnailGroup is read
     * by the hide, split and isNoSoundActive paths.
     */
    public void bindScenesAndGroups(List<Scene> scenes,
                                     AiThumbNailLineGroup thumbnailGroup,
                                     AiVolumeNailLineGroup volumeGroup) {
        this.scenes = new ArrayList<>(scenes);
        this.thumbnailGroup = thumbnailGroup;
        this.volumeGroup = volumeGroup;
    }

    /**
     * These return the working values, which may differ from the snapshot that was last persisted.
     */
    public int getDefaultFatherValue() { return defFatherValue; }
    public int getDefaultLengthValue() { return defLengthValue; }
    public int getDefaultVolumeValue() { return defVolumeValue; }
    public float getMaxVolume() { return mVolumeMax; }

    /**
     * Scans the segments the thumbnail group holds. It returns false as soon as a kept (mode 1)
     * segment has positive length, and true otherwise, including for an empty list.
     */
    public boolean isNoSoundActive() {
        for (SoundInfo info : thumbnailGroup.getSoundInfos()) {
            if (info.getMode() == 1 && info.getEnd() - info.getStart() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same scan as isNoSoundActive. Any kept segment with length gives false; otherwise the result
     * is whether auto-editing is active.
     */
    public boolean hasActiveSoundAndAdjusted() {
        for (SoundInfo info : thumbnailGroup.getSoundInfos()) {
            if (info.getMode() == 1 && info.getEnd() - info.getStart() > 0) {
                return false;
            }
        }
        return isAutoEditing;
    }

    public boolean isAdjustingState() {
        return isAutoEditing;
    }

    /**
     * Sums each scene's duration through EditorUtils.secondsToMillis and caches the result. Once a
     * positive total is cached, later scene changes do not alter it. A null list returns 0 and is
     * summed again on the next call.
     */
    public int getTotalDuration() {
        if (totalDuration > 0) return totalDuration;
        if (scenes != null) {
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = scenes.get(i);
                totalDuration += EditorUtils.secondsToMillis(scene.getDuration());
            }
        }
        return totalDuration;
    }

    /**
     * Must run only once: ViewStub.inflate replaces the stub in the hierarchy, so a second call
     * would find no stub. It inflates the thumbnail, volume, menu and progress panels, loads the
     * three thresholds from ConfigMng with fallbacks 10, 5 and 5, copies them into the snapshot
     * fields and shows them, with length and feather shown as tenths (5 becomes 0.5).
     */
    public void initViews() {
        AgentEvent.report("auto_home_show");

        thumbnailStub = activity.findViewById(R.id.vsAiThumbnail);
        thumbnailView = thumbnailStub.inflate();

        volumeStub = activity.findViewById(R.id.vsAiVolumenail);
        volumeView = volumeStub.inflate();

        menuStub = activity.findViewById(R.id.vsAiMenu);
        menuView = menuStub.inflate();
        menuView.setVisibility(View.VISIBLE);

        autoClipStub = activity.findViewById(R.id.vsAiAutoClip);
        autoClipView = autoClipStub.inflate();

        waitText = activity.findViewById(R.id.tvWaitTxt);

        mIvHiddenIcon = activity.findViewById(R.id.btn_hidden);
        textViewVolume = activity.findViewById(R.id.tv_volume);
        textViewLen = activity.findViewById(R.id.tv_length);
        textViewFather = activity.findViewById(R.id.tv_father);

        defVolumeValue = ConfigMng.getInstance().getInt("key_ai_volume_defvalue", 10);
        defLengthValue = ConfigMng.getInstance().getInt("key_ai_length_defvalue", 5);
        defFatherValue = ConfigMng.getInstance().getInt("key_ai_father_defvalue", 5);

        mVolumeDefValue = defVolumeValue;
        mLengthDefValue = defLengthValue;
        mFatherDefValue = defFatherValue;

        textViewVolume.setText(String.valueOf(mVolumeDefValue));
        textViewLen.setText(String.valueOf(mLengthDefValue / 10f));
        textViewFather.setText(String.valueOf(mFatherDefValue / 10f));

        // On wide screens each of the six menu buttons is stretched to one sixth of the width so
        // they fill the row. For example, a 1080 px screen gives each button 180 px when
        // bottom_menu_width is narrower than that.
        if (DisplayUtil.getScreenWidth() / 6 > activity.getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width)) {
            int width = DisplayUtil.getScreenWidth() / 6;
            activity.findViewById(R.id.btn_volume_ai).getLayoutParams().width = width;
            activity.findViewById(R.id.btn_length).getLayoutParams().width = width;
            activity.findViewById(R.id.btn_father).getLayoutParams().width = width;
            activity.findViewById(R.id.btn_split).getLayoutParams().width = width;
            activity.findViewById(R.id.btn_hidden).getLayoutParams().width = width;
            activity.findViewById(R.id.btn_faq).getLayoutParams().width = width;
        }

        bindClickListeners();
    }

    /**
     * Re-applies results already stored on the scenes. It marks auto-editing active, shows the
     * given thresholds, and passes the volume threshold, the peak and the scene list to both
     * groups. It then hides the progress panel, points the hide button at segment 0 and refreshes
     * the kept total. It does nothing before bindScenesAndGroups.
     */
    public void applyAutoValues(float maxVolume, int volumeValue, int lengthValue, int fatherValue) {
        if (thumbnailGroup == null) return;
        isAutoEditing = true;
        mVolumeMax = maxVolume;
        defVolumeValue = volumeValue;
        defLengthValue = lengthValue;
        defFatherValue = fatherValue;

        textViewVolume.setText(String.valueOf(defVolumeValue));
        textViewLen.setText(String.valueOf(defLengthValue / 10f));
        textViewFather.setText(String.valueOf(defFatherValue / 10f));

        thumbnailGroup.setAiVolumeValue(defVolumeValue, mVolumeMax);
        thumbnailGroup.setSceneList(scenes);
        volumeGroup.setAiVolumeValue(defVolumeValue, mVolumeMax);
        volumeGroup.setSceneList(scenes);

        autoClipView.setVisibility(View.GONE);
        changeIconText(0);
        refreshProgress();
    }

    /**
     * Like applyAutoValues, but it keeps the groups' current scene lists and the current
     * mVideoIndex, and leaves isAutoEditing and the progress panel alone. Both groups must already
     * be bound.
     */
    public void applyManualValues(float maxVolume, int volumeValue, int lengthValue, int fatherValue) {
        mVolumeMax = maxVolume;
        defVolumeValue = volumeValue;
        defLengthValue = lengthValue;
        defFatherValue = fatherValue;

        textViewVolume.setText(String.valueOf(defVolumeValue));
        textViewLen.setText(String.valueOf(defLengthValue / 10f));
        textViewFather.setText(String.valueOf(defFatherValue / 10f));

        thumbnailGroup.setAiVolumeValue(defVolumeValue, mVolumeMax);
        volumeGroup.setAiVolumeValue(defVolumeValue, mVolumeMax);

        changeIconText(mVideoIndex);
        refreshProgress();
    }

    /**
     * Adds up end minus start for every kept (mode 1) segment with positive length in all scenes'
     * VideoOb clip lists, and passes the ms total to the host. For example, kept segments 0–1200
     * and 2000–3500 give 2700. Both scenes and player must be non-null.
     */
    public void refreshProgress() {
        int timeLength = 0;
        for (Scene scene : scenes) {
            VideoOb videoOb = (VideoOb) scene.firstMediaObject().getTag();
            for (SoundInfo soundInfo : videoOb.getmAiClipObjs()) {
                if (soundInfo.getMode() == 1 && soundInfo.getEnd() - soundInfo.getStart() > 0) {
                    timeLength += soundInfo.getEnd() - soundInfo.getStart();
                }
            }
        }
        UiLogger.logLink("=refreshProgress= sumDuration:" + timeLength);
        player.updateProgressLabel(timeLength);
    }

    /**
     * Clearing tipView also stops a showTipPopup runnable that is still pending from adding the
     * tip later. Errors while removing it are ignored.
     */
    public void dismissTipPopup() {
        if (tipView != null) {
            try {
                FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                decorView.removeView(tipView);
                tipView = null;
            } catch (Exception ignored) {}
        }
    }

    /**
     * Shows the progress panel and defers the rest with post, so it runs on the UI thread after
     * the current message. A first launch clears isAutoEditing, so the waves are requested fresh.
     * When results already exist, the countdown is skipped and isDone is set at once, so
     * onPostExecute applies the new segments as soon as the pass ends.
     */
    public void showAutoClipPanel(boolean isFirstLaunch) {
        if (isFirstLaunch) isAutoEditing = false;
        autoClipView.setVisibility(View.VISIBLE);
        waitText.post(new Runnable() {
            @Override
            public void run() {
                isCancelled = false;
                if (isAutoEditing) {
                    isDone = true;
                } else {
                    startProgressTimer();
                }
                analyzeAudioWaves();
            }
        });
    }

    /**
     * Hides the visible settings fragment, makes its container non-clickable and shows the undo
     * and reduction buttons again. It does nothing when no fragment is showing.
     */
    public void hideFragmentAndSaveDefaults() {
        if (currentFragment == null) return;
        rootView.findViewById(R.id.ll_menu_fragment).setClickable(false);
        activity.findViewById(R.id.btn_undo).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.btn_reduction).setVisibility(View.VISIBLE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment).commit();
        }
        currentFragment = null;
    }

    /**
     * Shows bf in ll_menu_fragment with slide animations, hiding any fragment already shown and
     * adding bf the first time. Undo and reduction are hidden while it is up. The container is
     * made clickable, so it consumes taps on its area.
     */
    public void showFragment(BaseFragment bf) {
        if (bf == null) return;
        activity.findViewById(R.id.btn_undo).setVisibility(View.GONE);
        activity.findViewById(R.id.btn_reduction).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_menu_fragment).setClickable(true);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // 进入和退出动画
        ft.setCustomAnimations(R.anim.editor_preview_slide_in, R.anim.editor_preview_slide_out);
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (!bf.isAdded()) {
            ft.add(R.id.ll_menu_fragment, bf).show(bf).commit();
        } else {
            ft.show(bf).commit();
        }
        currentFragment = bf;
    }

    /**
     * Persists the snapshot values rather than the working ones, so threshold changes made since
     * the last snapshot are not kept in ConfigMng.
     */
    public void restoreDefaults() {
        ConfigMng.getInstance().putInt2("key_ai_volume_defvalue", mVolumeDefValue);
        ConfigMng.getInstance().putInt2("key_ai_length_defvalue", mLengthDefValue);
        ConfigMng.getInstance().putInt2("key_ai_father_defvalue", mFatherDefValue);
        ConfigMng.getInstance().commit();
    }

    /**
     * Makes the working thresholds the new snapshot and commits them to ConfigMng.
     */
    public void applyDefaultsAndResetAudio() {
        mVolumeDefValue = defVolumeValue;
        mLengthDefValue = defLengthValue;
        mFatherDefValue = defFatherValue;
        ConfigMng.getInstance().putInt2("key_ai_volume_defvalue", defVolumeValue);
        ConfigMng.getInstance().putInt2("key_ai_length_defvalue", defLengthValue);
        ConfigMng.getInstance().putInt2("key_ai_father_defvalue", defFatherValue);
        ConfigMng.getInstance().commit();
    }

    /**
     * Flips the selected segment between kept (1) and hidden (0). While the selection is still 0,
     * it first moves to the segment under the playhead minus 200 ms. The segment's name is its
     * 1-based scene number ("3" selects scenes.get(2)), and its level is its position in that
     * scene's clip list, so set(level, ...) replaces it in place. Both groups and the kept total
     * are then refreshed, and the playhead position is re-applied after layout.
     */
    public void toggleHiddenSound() {
        if (mVideoIndex == 0 && thumbnailGroup.getSwitchSceneByIndex(player.getCurrentPosition() - 200) != mVideoIndex) {
            mVideoIndex = thumbnailGroup.getSwitchSceneByIndex(player.getCurrentPosition() - 200);
        }
        SoundInfo soundInfo = player.getSoundInfoAt(mVideoIndex);
        if (soundInfo == null) return;
        int videoIndex = SafeParser.toInt(soundInfo.getName()) - 1;
        if (soundInfo.getMode() == 0) {
            AgentEvent.report("auto_hide_cancel");
            soundInfo.setMode(1);
        } else {
            AgentEvent.report("auto_hide_click");
            soundInfo.setMode(0);
        }
        Scene scene = scenes.get(videoIndex);
        MediaObject mediaObject = scene.firstMediaObject();
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        List<SoundInfo> soundInfosClip = videoOb.getmAiClipObjs();
        soundInfosClip.set(soundInfo.getLevel(), soundInfo);
        mediaObject.setTag(videoOb);
        scenes.set(videoIndex, scene);
        changeIconText(mVideoIndex);

        thumbnailGroup.setSceneList(scenes);
        volumeGroup.setSceneList(scenes);
        refreshProgress();
        thumbnailGroup.post(new Runnable() {
            @Override
            public void run() {
                thumbnailGroup.onGetPosition(player.getCurrentPosition(), false);
            }
        });
    }

    /**
     * Updates the hide button only when the selection actually changes.
     */
    public void selectSoundIndex(int index) {
        if (mVideoIndex != index) {
            changeIconText(index);
            mVideoIndex = index;
        }
    }

    // ============ Private Methods ============

    private void bindClickListeners() {
        // All eight views share one listener that dispatches on the view id.
        activity.findViewById(R.id.llAutoView).setOnClickListener(clickListener);
        activity.findViewById(R.id.tvCancelAutoClip).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_volume_ai).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_length).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_father).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_split).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_hidden).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_faq).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Having a listener makes the progress overlay clickable, so taps on it are consumed
            // instead of reaching the views underneath.
            if (view.getId() == R.id.llAutoView) {
                // intercept

            } else if (view.getId() == R.id.tvCancelAutoClip) {
                // Cancel stops the countdown and hides the panel; on a first run, resetAutoClips
                // then keeps every scene whole. The flag also stops a pass that is still running
                // from storing its segments.
                isCancelled = true;
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                autoClipView.setVisibility(View.GONE);
                checkAutoClipHints();
                if (!isFirst) {
                    player.showStatusMessage(activity.getResources().getString(R.string.index_txt_autoedit1));
                }
                resetAutoClips();

            } else if (view.getId() == R.id.btn_volume_ai) {
                player.stopPlayback();
                AgentEvent.report("auto_voice_click");
                operateType = 1;
                // No-voice check: either every scene's wave request returned null, or the peak is
                // NaN because all samples were 0. Otherwise the first run is over, so isFirst is
                // cleared and the volume setting opens.
                if (finishedCount == scenes.size() && finishedCount > 0 || Float.isNaN(mVolumeMax)) {
                    showNoVoiceDialog();
                } else {
                    isFirst = false;
                    openAutoSettingFragment(1);
                }

            } else if (view.getId() == R.id.btn_length) {
                player.stopPlayback();
                AgentEvent.report("auto_length_click");
                operateType = 2;
                // Same no-voice check as the volume button, then opens the length setting.
                if (finishedCount == scenes.size() && finishedCount > 0 || Float.isNaN(mVolumeMax)) {
                    showNoVoiceDialog();
                } else {
                    isFirst = false;
                    openAutoSettingFragment(2);
                }

            } else if (view.getId() == R.id.btn_father) {
                player.stopPlayback();
                AgentEvent.report("auto_feather_click");
                operateType = 3;
                // Same no-voice check, then opens the feather setting.
                if (finishedCount == scenes.size() && finishedCount > 0 || Float.isNaN(mVolumeMax)) {
                    showNoVoiceDialog();
                } else {
                    isFirst = false;
                    openAutoSettingFragment(3);
                }

            } else if (view.getId() == R.id.btn_split) {
                player.stopPlayback();
                AgentEvent.report("auto_cut_click");
                // If the tip string resource is missing, the exception is caught and no split
                // happens.
                try {
                    String tip = activity.getResources().getString(R.string.index_txt_split);
                    splitSoundStart(tip);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            } else if (view.getId() == R.id.btn_hidden) {
                player.stopPlayback();
                // Hiding needs existing segments, so the button does nothing until auto-editing is
                // active.
                if (!isAutoEditing) return;
                String hint = activity.getResources().getString(R.string.index_txt_autoedit1);
                player.showStatusText(hint);
                toggleHiddenSound();
                resetAudio();

            } else if (view.getId() == R.id.btn_faq) {
                player.stopPlayback();
                AgentEvent.report("auto_faq_click");
                AdManager.showAd(activity, 1);
            }
        }
    };

    /**
     * Hands the fragment the chosen setting (1 volume, 2 length, 3 feather) with that setting's
     * current working value, tells the host auto-editing is off, and shows the fragment.
     */
    private void openAutoSettingFragment(int currentOpenId) {
        if (aiAutoSettingFragment == null) {
            aiAutoSettingFragment = AiAutoSettingFragment.newInstance();
            aiAutoSettingFragment.setListener(settingListener);
        }
        int defValue = defVolumeValue;
        if (currentOpenId == 2) {
            defValue = defLengthValue;
        } else if (currentOpenId == 3) {
            defValue = defFatherValue;
        }
        aiAutoSettingFragment.setSettingParams(currentOpenId, defValue);
        player.setModeValue(player.getModeValue(1));
        player.setAutoEditing(false);
        showFragment(aiAutoSettingFragment);
    }

    private AiAutoSettingFragment.SettingListener settingListener = new AiAutoSettingFragment.SettingListener() {
        @Override
        public void onClose() {
            player.clearSelection();
        }

        @Override
        public void onConfirm(int operateId, int currentValue) {
            saveDefaults();
            player.clearSelection();
            boolean isChange;
            switch (operateId) {
                case 1:
                    isChange = defVolumeValue != currentValue;
                    defVolumeValue = currentValue;
                    textViewVolume.setText(String.valueOf(defVolumeValue));
                    break;
                case 2:
                    isChange = defLengthValue != currentValue;
                    defLengthValue = currentValue;
                    textViewLen.setText(String.valueOf(defLengthValue / 10f));
                    break;
                case 3:
                    isChange = defFatherValue != currentValue;
                    defFatherValue = currentValue;
                    textViewFather.setText(String.valueOf(defFatherValue / 10f));
                    break;
                default:
                    isChange = true;
                    break;
            }
            if (isChange) {
                showAutoClipPanel(false);
            }
        }
    };

    /**
     * Runs on a light background thread and fills one sample list per scene in scene order. After
     * each scene, applyWaveData re-segments everything collected so far. onPostExecute reports
     * which setting triggered the pass and applies the result if the countdown is already done.
     */
    private void analyzeAudioWaves() {
        if (!isFirst) {
            player.showStatusText(activity.getResources().getString(R.string.index_txt_autoedit1));
        }
        ThreadPoolUtils.executeLight(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void doInBackground() {
                // Samples are scaled so that the loudest one seen becomes three times this 50 dp
                // height.
                final int height = DisplayUtil.dpToPx(50.0F);
                final ArrayList<ArrayList<Float>> sceneAudioTrackValue = new ArrayList<>();
                final float intervalTime = 0.1f;
                DecimalFormat df = new DecimalFormat("#.00");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(symbols);
                // Hand-off between the wave callback and this loop: it is set before each request
                // and cleared by the callback. The loop below waits for that, so scenes are
                // processed strictly one after another.
                final AtomicBoolean isContinue = new AtomicBoolean(false);
                // Running peak shared by all scenes of this pass; it is held in an array so the
                // anonymous callback can update it.
                final float[] peak = {0f};
                // Reset at the start of every pass, so it counts null results for this pass only.
                finishedCount = 0;
                for (int i = 0; i < scenes.size(); i++) {
                    MediaObject mediaObject = scenes.get(i).firstMediaObject();
                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    float time = mediaObject.getDuration();
                    final float changeTime = time;
                    UiLogger.logLink("################### changeScene:time:" + time);
                    final ArrayList<Float> maxVolumes = new ArrayList<Float>();
                    // Reuse path: the samples stored on the VideoOb are re-segmented with the
                    // current thresholds, and no wave request is made.
                    if (isAutoEditing && mVolumeMax > 0f) {
                        isContinue.set(false);
                        sceneAudioTrackValue.add((ArrayList<Float>) videoOb.getAudioTrackValues());
                        applyWaveData(sceneAudioTrackValue);
                    } else {
                        isContinue.set(true);
                        // 从波形接口实时获取 / Get from wave interface
                        final int count = (int) (changeTime / intervalTime);
                        VirtualAudio.getWavePointInfo(mediaObject.getMediaPath(), mediaObject.getTrimStart(), intervalTime, count, new AudioWaveListener() {
                            @Override
                            public void onWaveUpdate(AudioWaveInfo msg) {
                                // A null result adds to finishedCount and contributes count zero
                                // samples.
                                if (msg == null) {
                                    finishedCount++;
                                    for (int v = 0; v < count; v++) {
                                        maxVolumes.add(0f);
                                    }
                                } else {
                                    List<Float> points = msg.getPoints();
                                    // An empty result also yields zeros but is not counted as a
                                    // failed scene.
                                    if (points.size() <= 0) {
                                        for (int v = 0; v < count; v++) {
                                            maxVolumes.add(0f);
                                        }
                                    } else {
                                        for (int v = 0; v < points.size(); v++) {
                                            float value = points.get(v);
                                            maxVolumes.add(value);
                                            // Comparisons with NaN are always false, so a NaN peak
                                            // left by an earlier scene is reset to 0. New points
                                            // are compared with the raw peak of this run.
                                            if (Float.isNaN(mVolumeMax)) mVolumeMax = 0f;
                                            if (value > peak[0]) peak[0] = value;
                                        }
                                    }
                                }
                                // 用峰值做分母 / Use peak as denominator
                                float ratio = height * 3 / peak[0];
                                for (int j = 0; j < maxVolumes.size(); j++) {
                                    maxVolumes.set(j, maxVolumes.get(j) * ratio);
                                }
                                // 每一段的音频信息修改完了,开始保存 / Save after each segment
                                mVolumeMax = peak[0] * ratio;
                                sceneAudioTrackValue.add(maxVolumes);
                                // Reprocesses every scene collected so far, not only this one, so
                                // earlier scenes are re-segmented on each callback.
                                applyWaveData(sceneAudioTrackValue);
                                isContinue.set(false);
                            }
                        });
                        // Polls every 200 ms until the callback clears the flag; if the callback
                        // never fires, this worker keeps waiting here.
                        while (isContinue.get()) {
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {}
                        }
                    }
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // Reports which setting started the pass, then clears operateType so the next pass
                // is not reported under it.
                switch (operateType) {
                    case 1:
                        AgentEvent.report("auto_vioce_success");
                        operateType = -1;
                        break;
                    case 2:
                        AgentEvent.report("auto_length_success");
                        operateType = -1;
                        break;
                    case 3:
                        AgentEvent.report("auto_feather_success");
                        operateType = -1;
                        break;
                    default:
                        break;
                }
                // isReady and isDone together decide who applies the result. If the countdown
                // already finished or was skipped, it is applied here; otherwise the countdown's
                // onFinish applies it.
                isReady = true;
                if (isDone) {
                    saveDefaults();
                    isAutoEditing = true;
                    thumbnailGroup.setAiVolumeValue(defVolumeValue, mVolumeMax);
                    thumbnailGroup.setSceneList(scenes);
                    volumeGroup.setAiVolumeValue(defVolumeValue, mVolumeMax);
                    volumeGroup.setSceneList(scenes);
                    autoClipView.setVisibility(View.GONE);
                    checkAutoClipHints();
                    changeIconText(0);
                    refreshProgress();
                    resetAudio();
                    // Re-applies the playhead position after the groups have laid out the new
                    // segments.
                    thumbnailGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            thumbnailGroup.onGetPosition(player.getCurrentPosition(), false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Counts down timeOut ms (3300) in 100 ms ticks. Each tick adds 3.7 to the shown percentage,
     * capped at 99%, so the label reads 99% from about the 27th tick (27 × 3.7 = 99.9). The label
     * is not tied to the analysis itself.
     */
    private void startProgressTimer() {
        progressTimer = new CountDownTimer(timeOut, 100) {
            float progressValue = 0.0f;
            String progressText = "";
            @Override
            public void onTick(long millisUntilFinished) {
                progressValue = progressValue + 3.7f;
                int progress = (int) progressValue;
                if (progress > 99) {
                    progressText = "99%";
                } else {
                    progressText = (int) progressValue + "%";
                }
                waitText.setText(progressText);
            }

            @Override
            public void onFinish() {
                // Does nothing if the groups were never bound. Otherwise it marks the countdown
                // done and applies the results only if the pass has ended and the user did not
                // cancel.
                if (thumbnailGroup == null) return;
                isDone = true;
                if (isReady && !isCancelled) {
                    saveDefaults();
                    isAutoEditing = true;
                    thumbnailGroup.setAiVolumeValue(defVolumeValue, mVolumeMax);
                    thumbnailGroup.setSceneList(scenes);
                    volumeGroup.setAiVolumeValue(defVolumeValue, mVolumeMax);
                    volumeGroup.setSceneList(scenes);
                    autoClipView.setVisibility(View.GONE);
                    checkAutoClipHints();
                    changeIconText(0);
                    refreshProgress();
                    resetAudio();
                }
            }
        }.start();
    }

    /**
     * Fallback for a cancel during the first run. Every scene becomes one kept segment from 0 to
     * its full duration in ms, with a zero sample per 0.1 s, so a 2.5 s scene gets [0, 2500] and
     * 25 zeros. Zero samples stay zero under any ratio. mVolumeMax is then set to 0, so the next
     * pass requests waves again instead of reusing these samples.
     */
    private void resetAutoClips() {
        if (!isFirst || scenes == null) return;

        int height = DisplayUtil.dpToPx(50.0F);
        final List<ArrayList<Float>> sceneAudioTrackValue = new ArrayList<>();
        for (int i = 0; i < scenes.size(); i++) {
            MediaObject mediaObject = scenes.get(i).firstMediaObject();
            float time = mediaObject.getDuration();
            final ArrayList<Float> maxVolumes = new ArrayList<>();
            final float intervalTime = 0.1f;
            int count = (int) (time / intervalTime);
            for (int v = 0; v < count; v++) maxVolumes.add(0f);
            float ratio = mVolumeMax > 0 ? height * 3 / mVolumeMax : 0f;
            for (int j = 0; j < maxVolumes.size(); j++) {
                maxVolumes.set(j, maxVolumes.get(j) * ratio);
            }
            mVolumeMax *= ratio;
            sceneAudioTrackValue.add(maxVolumes);
        }

        for (int i = 0; i < sceneAudioTrackValue.size(); i++) {
            List<SoundInfo> soundInfos = new ArrayList<>();
            ArrayList<Float> maxVolumes = sceneAudioTrackValue.get(i);
            MediaObject mediaObject = scenes.get(i).firstMediaObject();
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            float time = mediaObject.getDuration();
            SoundInfo info = new SoundInfo();
            info.setName(String.valueOf(i + 1));
            info.setStart(0);
            info.setEnd((int) (time * 1000));
            info.setMode(1);
            soundInfos.add(info);
            videoOb.setmAiClipObjs(soundInfos);
            videoOb.setAudioTrackValues(maxVolumes);
            mediaObject.setTag(videoOb);
        }
        saveDefaults();
        mVolumeMax = 0;
        isAutoEditing = true;
        thumbnailGroup.setAiVolumeValue(0, 0);
        thumbnailGroup.setSceneList(scenes);
        volumeGroup.setAiVolumeValue(0, mVolumeMax);
        volumeGroup.setSceneList(scenes);
        autoClipView.setVisibility(View.GONE);
        changeIconText(0);
        refreshProgress();
        resetAudio();
    }

    /**
     * Writes the working thresholds and mVolumeMax to the first scene's VideoOb only, then pushes
     * the scene list to the host; scenes must not be empty.
     */
    private void saveDefaults() {
        MediaObject mediaObject = scenes.get(0).firstMediaObject();
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        videoOb.setmAiVolumeDefValue(defVolumeValue);
        videoOb.setmAiLengthDefValue(defLengthValue);
        videoOb.setmAiFatherDefValue(defFatherValue);
        videoOb.setVolumeMax(mVolumeMax);
        mediaObject.setTag(videoOb);
        player.setPlayerScenes(scenes);
    }

    /**
     * Turns each scene's samples into segments in several passes: threshold runs, absorbing short
     * silences, feathering kept edges, dropping empty segments, and merging neighbours with the
     * same mode. The final list goes to the VideoOb unless the run was cancelled.
     */
    private void applyWaveData(final ArrayList<ArrayList<Float>> sceneAudioTrackValue) {
        final List<SoundInfo> list = new ArrayList<>();
        for (int i = 0; i < sceneAudioTrackValue.size(); i++) {
            int positionTime = 0;
            ArrayList<Float> maxVolumes = sceneAudioTrackValue.get(i);
            MediaObject mediaObject = scenes.get(i).firstMediaObject();
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            float time = mediaObject.getDuration();
            SoundInfo soundInfo = null;
            int start = 0, last = 1, present = 0;
            boolean isChange = false;
            // Threshold in scaled units: volume 10 with mVolumeMax 450 gives 45. Samples below it
            // count as quiet (present = 1).
            float volumeState = (float) defVolumeValue / 100 * mVolumeMax;

            // Each sample covers 100 ms. When the quiet/loud state differs from the last one
            // recorded (index 0 is skipped, and last starts as quiet), the run is closed from
            // start to positionTime − 100 and the next run starts at positionTime. For example,
            // after a loud run starting at 500, a quiet sample at k = 9 (positionTime 1000) closes
            // [500, 900] as mode 1 and starts the next run at 1000.
            for (int k = 0; k < maxVolumes.size(); k++) {
                positionTime = positionTime + 100;
                Float value = maxVolumes.get(k);
                if (value == null) continue;
                present = value < volumeState ? 1 : 0;
                if (last != present && k != 0) {
                    isChange = true;
                    soundInfo = new SoundInfo();
                    soundInfo.setName(String.valueOf(i + 1));
                    soundInfo.setStart(start);
                    int end = positionTime - 100;
                    // A run closed right after it started would have zero length, so it is
                    // stretched to positionTime.
                    if (end == start) end = positionTime;
                    soundInfo.setEnd(end);
                    if (present != 0) soundInfo.setMode(1);
                    else soundInfo.setMode(0);
                    last = present;
                    start = positionTime;
                }
                if (isChange) {
                    list.add(soundInfo);
                    isChange = false;
                }
            }
            // Tail: if samples remain after the last closed run, or no run was closed at all, one
            // more segment runs from start to the scene's full duration in ms. Its mode follows
            // the final state: quiet gives 0 and loud gives 1.
            if (list.size() > 0 && list.get(list.size() - 1).getEnd() != positionTime
                    || list.size() == 0 && positionTime > 0) {
                soundInfo = new SoundInfo();
                soundInfo.setName(String.valueOf(i + 1));
                soundInfo.setStart(start);
                soundInfo.setEnd((int) (time * 1000));
                // When there are no earlier segments, or a single hidden one in a multi-scene
                // project, a scene whose samples are all 0 gets a hidden tail whatever the state.
                if (list.size() == 0 && mVolumeMax > 0
                        || list.size() == 1 && list.get(0).getMode() == 0 && mVolumeMax > 0 && scenes.size() > 1) {
                    boolean hasSound = false;
                    for (Float v : maxVolumes) {
                        if (v > 0) { hasSound = true; break; }
                    }
                    if (hasSound) {
                        if (present != 0) soundInfo.setMode(0);
                        else soundInfo.setMode(1);
                    } else {
                        soundInfo.setMode(0);
                    }
                } else {
                    if (present != 0) soundInfo.setMode(0);
                    else soundInfo.setMode(1);
                }
                list.add(soundInfo);
            }
            for (SoundInfo info : list) {
                UiLogger.logLink("########################## soundInfo1:start:" + info.getStart() + ", end:" + info.getEnd());
            }
            // Length pass: a hidden segment shorter than the length setting (5 means 0.5 s) is
            // absorbed into a kept segment just before it. For example, a kept segment ending at
            // 900 followed by a hidden [1000, 1300] (0.3 s) ends at 1300, and a following kept
            // segment then merges into it too. A longer hidden segment merges only with a hidden
            // predecessor; level is each entry's index in soundInfosL.
            List<SoundInfo> soundInfosL = new ArrayList<>();
            int level = -1;
            for (int k = 0; k < list.size(); k++) {
                soundInfo = list.get(k);
                if (soundInfo.getMode() == 0) {
                    if ((soundInfo.getEnd() - soundInfo.getStart()) / 1000f < defLengthValue / 10f) {
                        // A short hidden first segment collapses to zero length at its start, and
                        // the next segment is extended back to cover it.
                        if (k == 0 && k + 1 < list.size()) {
                            soundInfo.setEnd(soundInfo.getStart());
                            list.get(k + 1).setStart(soundInfo.getStart());
                        }
                        if (soundInfosL.size() > 0 && soundInfosL.get(soundInfosL.size() - 1).getMode() == 1) {
                            soundInfosL.get(soundInfosL.size() - 1).setEnd(soundInfo.getEnd());
                        } else {
                            level++;
                            soundInfo.setLevel(level);
                            soundInfosL.add(soundInfo);
                        }
                    } else {
                        if (soundInfosL.size() > 0 && soundInfosL.get(soundInfosL.size() - 1).getMode() == 0) {
                            soundInfosL.get(soundInfosL.size() - 1).setEnd(soundInfo.getEnd());
                        } else {
                            level++;
                            soundInfo.setLevel(level);
                            soundInfosL.add(soundInfo);
                        }
                    }
                } else {
                    if (soundInfosL.size() > 0 && soundInfosL.get(soundInfosL.size() - 1).getMode() == 1) {
                        soundInfosL.get(soundInfosL.size() - 1).setEnd(soundInfo.getEnd());
                    } else {
                        level++;
                        soundInfo.setLevel(level);
                        soundInfosL.add(soundInfo);
                    }
                }
            }
            for (SoundInfo info : soundInfosL) {
                UiLogger.logLink("########################## soundInfo2:start:" + info.getStart() + ", end:" + info.getEnd());
            }

            list.clear();
            // Feather: widen voiced segments into neighbouring silent ones
            for (int k = 0; k < soundInfosL.size(); k++) {
                SoundInfo currentInfo = soundInfosL.get(k);
                if (currentInfo.getMode() != 0) {
                    // First segment: it can only widen into a following silent neighbour.
                    if (k == 0 && k + 1 < soundInfosL.size() && soundInfosL.get(k + 1).getMode() == 0) {
                        SoundInfo nextInfo = soundInfosL.get(k + 1);
                        if (nextInfo.getEnd() - nextInfo.getStart() <= defFatherValue / 10f * 1000) {
                            currentInfo.setEnd(nextInfo.getEnd());
                            nextInfo.setStart(nextInfo.getEnd());
                            nextInfo.setEnd(nextInfo.getEnd());
                        } else {
                            currentInfo.setEnd(currentInfo.getEnd() + (int) (defFatherValue / 10f * 1000));
                            nextInfo.setStart(currentInfo.getEnd());
                            nextInfo.setEnd(nextInfo.getEnd());
                        }
                        continue;
                    }
                    // Middle segment: it widens backward into a silent predecessor of at least 100
                    // ms, then forward into a silent successor.
                    if (k != 0 && k + 1 < soundInfosL.size()) {
                        if (soundInfosL.get(k - 1).getMode() == 0) {
                            SoundInfo prevInfo = soundInfosL.get(k - 1);
                            int len = prevInfo.getEnd() - prevInfo.getStart();
                            if (len >= 100) {
                                if (len <= defFatherValue / 10f * 1000) {
                                    if (prevInfo.getEnd() - len < prevInfo.getStart()) {
                                        currentInfo.setStart(prevInfo.getStart());
                                        prevInfo.setEnd(prevInfo.getStart());
                                    } else {
                                        currentInfo.setStart(prevInfo.getEnd() - len);
                                        prevInfo.setEnd(prevInfo.getEnd() - len);
                                    }
                                } else {
                                    // For example, with kept [2000, 4000] after silent [1000,
                                    // 2000] and a 500 ms feather, the kept start moves to 1500 and
                                    // the silent segment now ends at 1500.
                                    currentInfo.setStart(prevInfo.getEnd() - (int) (defFatherValue / 10f * 1000));
                                    prevInfo.setEnd(prevInfo.getEnd() - (int) (defFatherValue / 10f * 1000));
                                }
                            }
                        }
                        if (soundInfosL.get(k + 1).getMode() == 0) {
                            SoundInfo nextInfo = soundInfosL.get(k + 1);
                            int nextLen = nextInfo.getEnd() - nextInfo.getStart();
                            if (nextLen <= defFatherValue / 10f * 1000) {
                                // When the successor is the last segment, the widened end is
                                // clamped to that segment's end.
                                if (k + 1 == soundInfosL.size() - 1 && currentInfo.getEnd() + nextLen > nextInfo.getEnd()) {
                                    currentInfo.setEnd(nextInfo.getEnd());
                                    nextInfo.setStart(nextInfo.getEnd());
                                } else {
                                    currentInfo.setEnd(currentInfo.getEnd() + nextLen);
                                    nextInfo.setStart(currentInfo.getEnd());
                                }
                            } else {
                                currentInfo.setEnd(currentInfo.getEnd() + (int) (defFatherValue / 10f * 1000));
                                nextInfo.setStart(currentInfo.getEnd());
                            }
                        }
                        continue;
                    }
                    // Last segment: it can only widen into a silent predecessor, with the same 100
                    // ms minimum.
                    if ((k != 0 && k + 1 <= soundInfosL.size()) && soundInfosL.get(k - 1).getMode() == 0) {
                        SoundInfo prevInfo = soundInfosL.get(k - 1);
                        int len = prevInfo.getEnd() - prevInfo.getStart();
                        if (len >= 100) {
                            if (len <= defFatherValue / 10f * 1000) {
                                if (prevInfo.getEnd() - len < prevInfo.getStart()) {
                                    currentInfo.setStart(prevInfo.getStart());
                                    prevInfo.setEnd(prevInfo.getStart());
                                } else {
                                    currentInfo.setStart(prevInfo.getEnd() - len);
                                    prevInfo.setEnd(prevInfo.getEnd() - len);
                                }
                            } else {
                                currentInfo.setStart(prevInfo.getEnd() - (int) (defFatherValue / 10f * 1000));
                                prevInfo.setEnd(prevInfo.getEnd() - (int) (defFatherValue / 10f * 1000));
                            }
                        }
                    }
                }
            }
            // Drops the segments that earlier passes shrank to zero length and renumbers the
            // levels.
            List<SoundInfo> soundInfosFiltered = new ArrayList<>();
            level = -1;
            for (int k = 0; k < soundInfosL.size(); k++) {
                soundInfo = soundInfosL.get(k);
                if (soundInfo.getEnd() - soundInfo.getStart() == 100 && soundInfo.getMode() == 0) {
                    if (k + 1 < soundInfosL.size()) {
                        soundInfosL.get(k + 1).setStart(soundInfosL.get(k + 1).getStart());
                    }
                }
                if (soundInfo.getEnd() - soundInfo.getStart() > 0) {
                    level++;
                    soundInfo.setLevel(level);
                    soundInfosFiltered.add(soundInfo);
                }
            }
            // Merges neighbours with the same mode, so the modes alternate. Each level then equals
            // the segment's index, which toggleHiddenSound and splitSoundStart rely on.
            List<SoundInfo> soundInfosMerged = new ArrayList<>();
            int currentMode = -1;
            level = -1;
            for (SoundInfo info : soundInfosFiltered) {
                if (info.getMode() != currentMode) {
                    level++;
                    info.setLevel(level);
                    soundInfosMerged.add(info);
                    currentMode = info.getMode();
                } else {
                    soundInfosMerged.get(level).setEnd(info.getEnd());
                }
            }
            for (SoundInfo info : soundInfosMerged) {
                UiLogger.logLink("########################## soundInfo3:start:" + info.getStart() + ", end:" + info.getEnd() + ", mode:" + info.getMode());
            }
            // A cancelled pass leaves the scene's VideoOb untouched.
            if (!isCancelled) {
                videoOb.setmAiClipObjs(soundInfosMerged);
                videoOb.setAudioTrackValues(maxVolumes);
                mediaObject.setTag(videoOb);
            }
        }
    }

    /**
     * Splits the segment under the playhead in two at the playhead. It needs at least one segment,
     * a scene number in the segment's name that maps to an existing scene, a scene longer than 1
     * s, and a playhead more than MINLEN inside the scene's timeline range. Otherwise a toast
     * reports the 0.5 s minimum.
     */
    private void splitSoundStart(String tipMessage) {
        if (thumbnailGroup.getSoundInfoAllSize() == 0) return;
        int position = player.getCurrentPosition();
        int videoIndex = thumbnailGroup.getSwitchSceneByIndex(position);
        if (videoIndex < 0) return;
        thumbnailGroup.getSwitchSceneBySplitIndex(position);
        String clipSceneSound = thumbnailGroup.getSoundInfo(videoIndex).getName();
        int aimSceneIndex = SafeParser.toInt(clipSceneSound) - 1;
        if (aimSceneIndex <= scenes.size() - 1 && aimSceneIndex >= 0) {
            Scene scene = scenes.get(aimSceneIndex);
            int[] timeScope = player.getSceneRange(aimSceneIndex);
            if (scene.getDuration() > 1 && position - timeScope[0] > MINLEN && timeScope[1] - position > MINLEN) {
                if (!TextUtils.isEmpty(tipMessage)) {
                    // When there is a tip to show, the current thresholds are stored and the host
                    // receives the scene list before the split.
                    saveDefaults();
                    player.showStatusText(tipMessage);
                }
                // The timeline offset into the scene, converted to seconds and scaled by the
                // playback speed, gives the source-media time of the cut. For example, 3000 ms
                // into a scene played at speed 2 becomes 6 s, so start2 is 6000.
                float sceneDuration = EditorUtils.millisToSeconds(position - timeScope[0]) * scene.firstMediaObject().getSpeed();
                MediaObject mediaObject = scene.firstMediaObject();
                VideoOb videoOb = (VideoOb) mediaObject.getTag();
                // New list holding the same segment objects, so the insertion below changes the
                // stored list only through setmAiClipObjs.
                List<SoundInfo> soundInfosClip = new ArrayList<>(videoOb.getmAiClipObjs());

                SoundInfo soundInfo = volumeGroup.getSwitchSoundInfoByIndex(position);
                if (soundInfo != null) {
                    int lev = soundInfo.getLevel();
                    SoundInfo soundInfo2 = new SoundInfo(soundInfo);
                    int start1 = soundInfo.getStart(), start2 = (int) (sceneDuration * 1000), twoEnd = soundInfo2.getEnd();
                    UiLogger.logLink("############# obj center:" + sceneDuration + ",start1: " + start1 + ",end1：" + start2 + ", start2: " + start2 + ",twoEnd:" + twoEnd);
                    // Both halves must exceed 500 ms. For example, a segment [4000, 9000] cut at
                    // 6000 becomes [4000, 6000] and [6000, 9000]; the new half is inserted at
                    // level + 1 and every later segment is renumbered to its index.
                    if (start2 - start1 > MINLEN && twoEnd - start2 > MINLEN) {
                        soundInfo.setStart(start1);
                        soundInfo.setEnd(start2);
                        UiLogger.logLink("############# obj1:" + soundInfo.toString());
                        lev++;
                        soundInfo2.setStart(start2);
                        soundInfo2.setEnd(twoEnd);
                        soundInfo2.setLevel(lev);
                        UiLogger.logLink("############# obj2:" + soundInfo2.toString());
                        soundInfosClip.add(lev, soundInfo2);
                        lev++;
                        for (int i = lev; i < soundInfosClip.size(); i++) {
                            soundInfosClip.get(i).setLevel(i);
                            UiLogger.logLink("############# obj" + (i + 1) + ":" + soundInfosClip.get(i).toString());
                        }
                        videoOb.setmAiClipObjs(soundInfosClip);
                        mediaObject.setTag(videoOb);
                        thumbnailGroup.setSceneList(scenes);
                        volumeGroup.setSceneList(scenes);
                        player.setPlayerScenes(scenes);
                        thumbnailGroup.onGetPosition(player.getCurrentPosition(), false);
                    } else {
                        ToastUtil.showText(activity.getResources().getString(R.string.index_txt_tips45, "0.5"));
                    }
                }
                // The playhead position is re-applied even when no segment was found or the halves
                // were too short.
                thumbnailGroup.onGetPosition(player.getCurrentPosition(), false);
            } else {
                ToastUtil.showText(activity.getResources().getString(R.string.index_txt_tips45, "0.5"));
            }
        }
    }

    /**
     * Sets the hide button's icon and label from the mode of segment index: hidden (0) shows the
     * cancel-hidden text, and kept shows the hide text. The drawable gets bounds of its minimum
     * size and an SRC_IN tint in color t1. A missing segment leaves the button unchanged.
     */
    private void changeIconText(int index) {
        SoundInfo soundInfo = player.getSoundInfoAt(index);
        if (soundInfo == null) return;
        Drawable top = null;
        if (soundInfo.getMode() == 0) {
            top = activity.getResources().getDrawable(R.drawable.edit_menu_hidden_ai);
            mIvHiddenIcon.setText(activity.getResources().getString(R.string.auto_btn_cancelhidden));
        } else {
            top = activity.getResources().getDrawable(R.drawable.edit_menu_show_ai);
            mIvHiddenIcon.setText(activity.getResources().getString(R.string.auto_btn_hidden));
        }
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        top.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.t1), PorterDuff.Mode.SRC_IN));
        mIvHiddenIcon.setIcon(top);
    }

    private void resetAudio() {
        player.refreshPlayback();
    }

    /**
     * Single-button dialog whose button only dismisses it.
     */
    private void showNoVoiceDialog() {
        Dialogs.showWithIconButton(activity, R.string.auto_txt_novioce, R.string.index_btn_gotit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Picks the hint shown after a pass is applied or cancelled. On a first run with no usable
     * audio it shows the no-voice dialog. When any hidden segment with length exists, it shows the
     * guide tip, but only while key_isshow_ai_guide is still true. When nothing is hidden, it
     * shows the perfect-result warning, only on a first run.
     */
    private void checkAutoClipHints() {
        if (scenes == null) return;
        if (isFirst && (finishedCount == scenes.size() && finishedCount > 0 || Float.isNaN(mVolumeMax))) {
            showNoVoiceDialog();
            return;
        }
        boolean noSilentClip = true;
        for (Scene scene : scenes) {
            VideoOb videoOb = (VideoOb) scene.firstMediaObject().getTag();
            for (SoundInfo soundInfo : videoOb.getmAiClipObjs()) {
                if (soundInfo.getMode() == 0 && soundInfo.getEnd() - soundInfo.getStart() > 0) {
                    noSilentClip = false;
                    break;
                }
            }
        }
        String tipText;
        if (!noSilentClip) {
            if (!ConfigMng.getInstance().getBoolean("key_isshow_ai_guide", true)) {
                return;
            }
            tipText = activity.getResources().getString(R.string.auto_txt_guide);
        } else {
            if (!isFirst) return;
            AgentEvent.report("auto_perfectremind_show");
            tipText = activity.getResources().getString(R.string.auto_txt_perfectwarning);
        }
        showTipPopup(tipText);
    }

    /**
     * Builds the tip view once, so an existing tipView keeps its earlier text. After 500 ms it
     * sets key_isshow_ai_guide to false, then adds the tip to the decor view unless it is already
     * there or was dismissed in the meantime. The tip spans the full width, its height ends 40 dp
     * above the fragment view's bottom, and it gets a 13 dp inset on the start side for
     * left-to-right or right-to-left layouts.
     */
    private void showTipPopup(String tipLabel) {
        if (tipView == null) {
            tipView = LayoutInflater.from(activity).inflate(R.layout.layout_pop_common_left_tips, null);
            TextView tvTitle = tipView.findViewById(R.id.tv_tip);
            tvTitle.setText(tipLabel);
        }

        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        final View fragmentView = activity.findViewById(R.id.fragment);

        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipView == null) return;
                ConfigMng.getInstance().putBoolean2("key_isshow_ai_guide", false);
                ConfigMng.getInstance().apply();
                try {
                    if (decorView.indexOfChild(tipView) == -1) {
                        int dividY = fragmentView.getBottom() - DisplayUtil.dpToPx(40.0F);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, dividY);
                        int padding13 = DisplayUtil.dpToPx(13.0F);
                        if (TextDirectionUtils.isRtl()) {
                            tipView.findViewById(R.id.view_liner).setPadding(0, 0, padding13, 0);
                        } else {
                            tipView.findViewById(R.id.view_liner).setPadding(padding13, 0, 0, 0);
                        }
                        decorView.addView(tipView, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

}
