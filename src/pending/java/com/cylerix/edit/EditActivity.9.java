package com.cylerix.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.ConfigUtil;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.function.canvas.model.ProportionFragmentModel;
import com.cylerix.model.AudioMusicInfo;
import com.cylerix.model.MediaAnimParam;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataEffect;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.model.timedata.TimeDataMOInfo;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataAudioLineView;
import com.cylerix.view.edit.DataAudioView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;
import java.util.ArrayList;
import java.util.List;
import app.codes.ServiceCodes;
import app.permission.ToastUtil;
import app.draft.save.DraftSaveManager;
import app.shop.contract.ShopContract;
import app.shop.presenter.ShopPresenter;
import app.edit.tip.EditTipManager;
import app.export.AudioReverser;
import app.export.MediaGeometry;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.SubtitleEditor;
import app.editor.host.EditorView;
import app.media.EditorUtils;
import app.media.IntentCache;
import app.media.ScreenConfig;
import app.editor.log.UiLogger;

public class EditActivity extends BasePayActivity<ShopContract>
        implements View.OnClickListener, EditorView, ShopContract.ShopView {

    public static boolean isAutoSave = true;
    public CenterlineView centerLine;
    public TextView currentTimeText;
    public SubtitleEditor captionPresenter;
    public int currentDuration = 0;
    public float scrollOffset = 0f;
    /**
     * current clip index
     */
    public int currentIndex; //当前素材的下标
    public int currentIndex2 = -1;
    public String logTag = "EditActivity";
    public EditMenuFragment editMenuFragment;
    public EditTipManager actionBarHelper;
    public EditorPanelController fragmentController;
    public boolean atSceneBoundary;
    public LinearLayout trackLayout;
    public PreviewFrameLayout previewFrame;
    public List<Scene> sceneList = new ArrayList<>();
    public ImageView btnAdd;
    public RelativeLayout bottomBarLayout;
    public boolean fullScreen = false;
    public long lastSeekTime;
    public Size videoSize;
    public int editMode = 1;
    public int editMode2 = 1;
    public int editMode3 = 1;
    public long lastClickTime;
    public int lastIndex = -1;
    public VirtualVideoView videoView;
    public RelativeLayout contentLayout;
    public View bottomBar;
    public ImageView imageView;
    public boolean isPaused;
    public boolean autoPlay = true;
    public boolean isExiting = false;
    public DataAudioLineView audioLineView;
    /**
     * track
     */
    public ThumbNailLineGroupController thumbNailController;
    public AppCompatImageView btnPreview;
    public boolean isPlaying = false;
    public int autoCutStep = 0;
    public float base_width_factor = 0f;
    public DataGroupView dataGroupView;
    public FrameLayout previewContainer;
    public boolean isChanged;
    public VirtualVideo virtualVideo;
    public ExportConfiguration exportConfig = null;
    public ThumbHorizontalScrollView thumbScrollView;
    public DataAudioView audioView;
    public String currentSubtitle;
    public EditDataHandler editDataManager;
    public int totalDuration = 0;

    /**
     * Current keyframe index.
     */
    public int frameIndex = 0;
    public boolean isAutoPlaying = false;
    public boolean isPreviewing = false;

    public final void handleMusicResult(AudioMusicInfo musicInfo, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            editMenuFragment.showExtractMusicRed();
            return;
        }

        editMenuFragment.showExtractMusicRed();

        ArrayList<String> music = data.getStringArrayListExtra("album_result");
        String extractName = data.getStringExtra("extract_name_result");

        if (music == null) {
            return;
        }

        try {
            // An empty result list throws here and is swallowed by the catch.
            String path = music.get(0);
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(path);

            int duration;
            if (musicInfo != null) {
                if (isAutoSave) {
                    duration = musicInfo.getEnd();
                } else {
                    // With musicInfo and no auto-save, the clip is cut so it ends no later than
                    // totalDuration minus editDataManager.defaultIndex(). For example, start 1000,
                    // end 5000, position 2000 and total 5000 (offset 0) give end = min(6000, 5000)
                    // = 5000 and duration 5000 - 2000 + 1000 = 4000. That becomes trimEnd, so the
                    // clip plays from 2000 to 5000.
                    int end = Math.min(getCurrentPosition() + (musicInfo.getEnd() - musicInfo.getStart()), totalDuration - editDataManager.defaultIndex());
                    duration = end - getCurrentPosition() + musicInfo.getStart();
                }
            } else {
                String temp = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing or non-numeric duration throws here, and the catch below drops the
                // whole add.
                int parsed = Integer.parseInt(temp);
                if (isAutoSave) {
                    duration = parsed;
                } else {
                    // Without musicInfo, the metadata duration is capped in the same way. For
                    // example, position 2000, file 9000 and total 6000 give min(11000, 6000) -
                    // 2000 = 4000.
                    duration = Math.min(getCurrentPosition() + parsed, totalDuration - editDataManager.defaultIndex()) - getCurrentPosition();
                }
            }
            //从路径截取歌名
            String title = TextUtils.isEmpty(extractName) ? path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".mp3")) : extractName;

            SoundInfo soundInfo = new SoundInfo();
            soundInfo.setName(title);

            if (musicInfo != null) {
                soundInfo.setTrimStart(musicInfo.getStart());
            } else {
                soundInfo.setTrimStart(0);
            }

            soundInfo.setTrimEnd(duration);
            soundInfo.setStart(getCurrentPosition());
            // The timeline end is the current position plus the trimmed length (trimEnd -
            // trimStart), not plus trimEnd.
            soundInfo.setEnd(getCurrentPosition() + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
            int durationMillis = soundInfo.getEnd() - soundInfo.getStart();
            soundInfo.setId(EditorUtils.millisSuffix());
            soundInfo.setPath(path);
            soundInfo.setAddTime(System.currentTimeMillis());

            editDataManager.addMusic(soundInfo, true, true);
            finishAutoCutStep();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleMenuBack() {
        int mode = editDataManager.getEditMode();
        // Any open caption edit is closed first, whatever the mode.
        captionPresenter.exitEditing();
        // Each mode deletes or clears its own item and then selects the menu that belongs to it.
        if (mode == 1) { // 删除视频
            deleteCurrentScene();
        } else if (mode == 20) {
            TimeDataInfo data = dataGroupView.getCurrentData();
            if (data instanceof TimeDataEffect || data instanceof TimeDataMOInfo) {
                dataGroupView.delete();
            } else if (data instanceof TimeDataCollage) {
                fragmentController.pausePreview();
                dataGroupView.setIndex(-1);
                updateDuration();
            }
            refreshMenuState();
        } else if (mode == 6) {
            editMenuFragment.selectMenuTypeWithLevel(5, 3);
            dataGroupView.delete();
        } else if (mode == 5) {
            editMenuFragment.selectMenuType(4);
            fragmentController.pausePreview();
            updateDuration();
        } else if (mode == 12) { // 过度效果
            editMenuFragment.selectMenuType(10);
            dataGroupView.delete();
        } else if (mode == 9) {
            dataGroupView.delete();
            editMenuFragment.selectMenuType(12);
        } else if (mode == 3) {
            dataGroupView.delete();
            refreshMenuState();
            // Removing this data may leave a single deletable video, so the scene state is
            // refreshed.
            if (isSingleDeletableVideo()) {
                onSceneChanged(true, false);
            }
        } else if (mode == 4) {
            editMenuFragment.selectMenuType(2);
            dataGroupView.delete();
        } else if (mode == 7) {
            editMenuFragment.selectMenuType(6);
            dataGroupView.delete();
        }
    }

    public final void updateSceneIndex() {
        int index = 0, size = sceneList.size();
        int position = getCurrentPosition();
        // Uses the scroll progress when the player reports 0 but the strip has been scrolled.
        position = position == 0 && thumbScrollView.getProgress() != 0 ? thumbScrollView.getProgress() : position;
        // accumulated end time of the scenes
        int remaining = 0;
        // Finds the first scene whose accumulated end reaches the position. For example, scenes of
        // 2 s and 3 s end at 2000 and 5000: position 2000 maps to scene 0, and 2500 maps to scene
        // 1.
        for (; index < size; index++) {
            remaining += EditorUtils.secondsToMillis(sceneList.get(index).getDuration());
            if (position <= remaining) {
                break;
            }
        }
        lastSeekTime = System.currentTimeMillis();
        // A position past every scene leaves index == size, so it is clamped to the last scene. An
        // empty list yields -1.
        setIndex(Math.min(index, size - 1));
    }

    /**
     * Get duration time.
     */
    public final void refreshTotalDuration() {
        totalDuration = EditorUtils.secondsToMillis(virtualVideo.getDurationSeconds());
        selectScene(totalDuration);
    }

    @Override
    public void moveScene(int fromIndex, int toIndex) {
        if (isMenuFragmentClickable()) {
            return;
        }
        EditTipManager tipManager = actionBarHelper;
        if (tipManager != null) {
            tipManager.showSlideMenuTip(this, fromIndex, toIndex);
        }
    }

    @Override
    public void setSceneVisible(boolean visible, final int index) {
        // autoPlay is cleared before the reload so the video stays paused afterwards. The runnable
        // restores the clip state once loading finishes.
        autoPlay = false;
        pausePlayback();
        loadVideo(!visible, new Runnable() {
            @Override
            public void run() {

                setClipState(index, false);
            }
        }, index);

        ArrayList<SoundInfo> musics = editDataManager.getRecordings();
        // Moves the track view to the level of the most recent recording.
        if (musics != null && musics.size() > 0) {
            SoundInfo soundInfo = musics.get(musics.size() - 1);
            int level = soundInfo.getLevel();
            dataGroupView.moveLevel(level);
        }
    }

    @Override
    public void onActivityResumed() {
        super.onActivityResumed();
        // The pay guide is only checked in preview mode, for non-VIP accounts, after the activity
        // was paused.
        if (isPreviewMode()) {
            if (!CoreService.getInstance().getAccountModule().isVip()) {
                if (isPaused) {
                    checkWelraRel(true);
                }
            }
        }
    }

    @Override
    public ShopContract createPresenter() {
        return new ShopPresenter(this);
    }

    /**
     * Finish EditActivity.
     */
    public final void finishEditing() {
        UiLogger.logDebug(logTag, "==finish==");
        // The zoom factor is held statically in ScreenConfig, so it is reset to 1.0 here or the
        // next editor would start zoomed.
        ScreenConfig.setZoomFactor(1.0f);
        IntentCache.getInstance().clear();
        DraftSaveManager.getInstance().release();
        releaseManagers();
    }

    public final void enterTransitionMode() {
        editDataManager.setEditMode(12);
        editMenuFragment.selectMenuType(10);
        enterEditMode();
        setControlsEnabled(false);
        // When getTrimmedGraffiti() is empty, the controller is told there are no transitions.
        if (editDataManager.getTrimmedGraffiti().size() <= 0) {
            fragmentController.onEmptyTransitions();
        }
    }

    public void refreshMenuState() {
        if (findView(R.id.ll_menu_fragment).isClickable() && autoCutStep <= 0) {
            hideMenuFragmentAndRefresh();
        }
        restoreMenuLayout();
    }

    public final void vibrateDevice() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A 40 ms one-shot. VibrationEffect exists from API 26, and older devices use the
                // duration overload.
                vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(40);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public float getSpeed() {
        float speed = virtualVideo.getDurationSeconds();
        // With an ending present, the last scene is left out of the sum.
        if (getShortVideoInfo() != null && getShortVideoInfo().hasEnding()) {
            speed = 0;
            // Sums the first media object's duration of each scene except the last one.
            for (int i = 0; i < sceneList.size() - 1; i++) {
                Scene scene = sceneList.get(i);
                speed += scene.firstMediaObject().getDuration();
            }
        }
        return speed;
    }

    @Override
    public boolean isRecording() {
        return isVideoPlaying();
    }

    @Override
    public void setSelected2(int m, boolean s) {
        postRefresh(m, s);
    }

    /**********************************************************************************************/

    public boolean seekToCurrentPosition() {
        return checkZoomAndRun(getCurrentPosition(), null);
    }

    public final void applyRotationScale(float degree, RectF newscale) {
        if (currentIndex >= 0 && currentIndex < sceneList.size()) {
            // Get preview video size.
            int width = previewContainer.getWidth();
            int height = previewContainer.getHeight();
            MediaObject mediaObject = sceneList.get(currentIndex).firstMediaObject();
            if (mediaObject.getTag() != null && ((VideoOb) mediaObject.getTag()).getAnimParam() != null) {
                MediaAnimParam params = ((VideoOb) mediaObject.getTag()).getAnimParam();
                List<MediaAnimParam.IFrame> list = params.getList();
                int count = list.size();
                // frameIndex must be a valid index into this keyframe list, otherwise get throws.
                MediaAnimParam.IFrame frame = list.get(frameIndex);
                AnimationObject animobj = frame.getAnimationObject().copy();
                float fWidth = width;
                float fHeight = height;
                // The animation corners are fractions of the container, so they are scaled to
                // pixels by its current width and height.
                Point lt = new Point((int) (animobj.getLt().x * fWidth), (int) (animobj.getLt().y * fHeight));
                Point rb = new Point((int) (animobj.getRb().x * fWidth), (int) (animobj.getRb().y * fHeight));
                float angle = frame.getAngle();
                PointF anchor = new PointF((lt.x + rb.x) * 0.5f, (lt.y + rb.y) * 0.5f);
                Matrix matrix = new Matrix();
                // Un-rotates both corners about the box centre so that r1 is the unrotated box in
                // pixels, whose centre is the reference for dx/dy.
                matrix.setRotate(-angle, anchor.x, anchor.y);
                float[] t = new float[2];
                float[] b = new float[2];
                float[] p1 = new float[]{lt.x, lt.y};
                float[] p2 = new float[]{rb.x, rb.y};
                matrix.mapPoints(t, p1);
                matrix.mapPoints(b, p2);
                Rect r1 = new Rect((int) t[0], (int) t[1], (int) b[0], (int) b[1]);
                float aimDegree = degree - angle + mediaObject.getShowAngle();
                // The new scale is measured against base_width_factor, the width the keyframes
                // were built at.
                float scale = newscale.width() * fWidth / base_width_factor;
                int dx = (int) (newscale.centerX() * fWidth - r1.centerX());
                int dy = (int) (newscale.centerY() * fHeight - r1.centerY());
                List<AnimationObject> dstdata = new ArrayList<>();
                // The same offset, target angle and scale are applied to every keyframe, so the
                // whole animation moves together.
                for (int i = 0; i < count; i++) {
                    frame = params.getList().get(i);
                    AnimationObject ao = frame.getAnimationObject().copy();
                    float angle1 = frame.getAngle();
                    float dstAngle = MediaGeometry.applyAnimationTransform(i, ao, dx, dy, width, height, aimDegree, angle1, scale);
                    frame.setDstAngle(dstAngle);
                    dstdata.add(ao);
                }
                mediaObject.setAnimations(dstdata);
                getEditorVideo().refreshMediaObject(mediaObject);

            } else {
                // Without keyframes, the angle is stored negated and truncated to int.
                mediaObject.setShowAngle((int) (-degree));
                mediaObject.setShowRect(newscale);
                getEditorVideo().refreshMediaObject(mediaObject);
            }
        }
    }

    public final void toggleTrimMode(boolean flag) {
        if (isExiting || thumbNailController == null || isDestroyed() || isFinishing()) {
            return;
        }

        if (flag) {
            updateSceneSelection(true);
            if (editMenuFragment == null) {
                editMenuFragment = fragmentController.getEditMenu();
            }
            thumbNailController.setBtnKeyframe(null);
            fragmentController.initMenu(true);
            setIndex(getCurrentSceneIndex());
            thumbNailController.setIndex(currentIndex, true);
        } else {
            updateSceneSelection(false);
            int[] b = getSceneTimeRange(currentIndex);
            // On leaving trim mode, the playhead is moved 50 ms inside the scene's range if it
            // sits on or past an edge. For example, range [3000, 8000] at 8000 becomes 7950.
            if (getCurrentPosition() <= b[0]) {
                setClipState(b[0] + 50, false);
            } else if (getCurrentPosition() >= b[1]) {
                setClipState(b[1] - 50, false);
            }
            if (editMenuFragment == null) {
                editMenuFragment = fragmentController.getEditMenu();
            }
            thumbNailController.setBtnKeyframe(editMenuFragment.getKeyframeButton());
            fragmentController.initMenu(true);

            if (editDataManager.getEditMode() == 11) {
                currentIndex2 = currentIndex;
            }
        }
        MediaObject main = editDataManager.getMainMedia();
        int trimMenuType = 53;
        //如果是最后一个元素 加载激励广告
        if (main != null && currentIndex >= sceneList.size() - 1) {
            AdUtils.getInstance().loadRewardAd(this, ServiceCodes.getAlternateCode(), new SimpleGoogleAdmob());
            updateDragMedia(false, false);
            editMenuFragment.selectMenuType(flag ? 1 : trimMenuType);
            editMenuFragment.updateMenuForScene(false, getCurrentScene(), false, true, false);
            AgentEvent.report("ending");
        } else {
            updateDragMedia(!flag, true);
            setBusyState(true);
            editMenuFragment.selectMenuType(flag ? 1 : trimMenuType);
            // Entering trim with the playhead past the last scene's end deselects every thumbnail.
            // The flag is kept in atSceneBoundary for restoreMenuLayout.
            boolean atEnd = flag && Math.min(getCurrentPosition(), getDuration()) > getSceneTimeRange(sceneList.size() - 1)[1];
            if (atEnd) {
                thumbNailController.setIndex(-1, true);
            }
            atSceneBoundary = atEnd;
            editMenuFragment.updateMenuForScene(true, getCurrentScene(), false, false, atEnd);
            AgentEvent.report("trim");
        }

        if (findView(R.id.btn_menu_edit).isSelected()) {
            if (!flag) {
                trackLayout.setVisibility(View.VISIBLE);
                dataGroupView.start(editDataManager, -1, -1, 4);
            } else {
                trackLayout.setVisibility(View.GONE);
            }
        }
        if (findView(R.id.btn_menu_edit).isSelected()) {
            if (!flag) {
                audioView.setVisibility(View.GONE);
                audioView.invalidate();
                trackLayout.setVisibility(View.VISIBLE);
                dataGroupView.start(editDataManager, -1, -1, 4);
            } else {
                audioView.setVisibility(View.VISIBLE);
                audioView.invalidate();
                trackLayout.setVisibility(View.GONE);
            }
        }
        dataGroupView.setIndex(-1);
        // Whichever branch ran, the activity always leaves here in edit mode 1 with controls
        // enabled.
        editDataManager.setEditMode(1);
        setControlsEnabled(true);
        resetPlaybackState();
    }

    /**
     * 恢复视频截取之前的布局样式
     */
    public final void restoreMenuLayout() {
        if (thumbNailController == null || editDataManager == null || isDestroyed()) {
            return;
        }
        boolean invalidMain;
        // editMode2 picks the restored layout: 1 shows the audio view and selects the current
        // scene, and anything else shows the track layout with no thumbnail selected.
        editDataManager.setEditMode(editMode2);
        if (editMode2 == 1) {
            audioView.setVisibility(View.VISIBLE);
            audioView.invalidate();
            setIndex(getCurrentSceneIndex());
            thumbNailController.setIndex(getCurrentSceneIndex(), true);

            if (editMenuFragment != null) {
                editMenuFragment.selectMenuFromId(editMode2);
                // The ending scene counts as the last scene only while main media exists.
                invalidMain = editDataManager.getMainMedia() != null && currentIndex == sceneList.size() - 1;
                editMenuFragment.updateMenuForScene(true, getCurrentScene(), false, invalidMain, atSceneBoundary);
            }
            trackLayout.setVisibility(View.GONE);
            updateSceneSelection(true);
        } else {
            audioView.setVisibility(View.GONE);
            audioView.invalidate();
            if (editMenuFragment != null) {
                editMenuFragment.selectMenuFromId(editMode2);
            }
            trackLayout.setVisibility(View.VISIBLE);
            thumbNailController.setIndex(-1);
            updateSceneSelection(false);
        }

        updateDragMedia(false, true);
        fragmentController.setPreviewIndex(-1);
        previewContainer.removeAllViews();
        previewContainer.setVisibility(View.VISIBLE);
        audioLineView.invalidate();
        centerLine.setMode(0);
        findView(R.id.paint_view).setVisibility(View.GONE);
        onVisibilityChanged(true);
        // Reset before selectScene so the timeline is redrawn from the start of totalDuration.
        currentDuration = 0;
        selectScene(totalDuration);

        btnAdd.setVisibility(View.GONE);
        btnPreview.setVisibility(View.GONE);
        setThumbScrollTop(false);
        refreshTimeline(false);
        captionPresenter.exitEditing();
        setControlsEnabled(true);

        refreshFooter();
    }

    @Override
    public FrameLayout getContainer() {
        return previewContainer;
    }

    /**
     * Clamps the timeline zoom into [1, 3]; when it had to change, seeks after a short delay,
     * otherwise runs the given runnable at once.
     */
    public boolean checkZoomAndRun(final int position, final Runnable runnable) {
        boolean zoomed = false;
        // Outside editMode3 == 1 nothing is clamped and the runnable is never run.
        if (editMode3 != 1) {
            return false;
        }
        float targetFactor = ScreenConfig.zoomFactor;
        // At most one of the two clamps can fire, because the factor cannot be both above 3 and
        // below 1.
        if (targetFactor > 3.0f) {
            ScreenConfig.setZoomFactor(3.0f);
            thumbNailController.zoomChange();
            selectScene(totalDuration);
            zoomed = true;
        }
        if (targetFactor < 1.0f) {
            ScreenConfig.setZoomFactor(1.0f);
            thumbNailController.zoomChange();
            selectScene(totalDuration);
            zoomed = true;
        }

        if (zoomed) {
            // The runnable only runs inside seekAfterZoom, 300 ms after the clamp. Callers get
            // true and must not run follow-up work themselves.
            videoView.postDelayed(() -> seekAfterZoom(position, runnable), 300);
            return true;
        }

        if (runnable != null) {
            runnable.run();
        }

        return false;
    }

    public final void updateAspectRatio(boolean loadRatio) {

        // The sizes are read before setAspectRatio, so fixContainerAspectRatio receives the
        // pre-change frame size, as height then width.
        int fgWidth = previewFrame.getWidth();
        int fgHeight = previewFrame.getHeight();

        float asp = editDataManager.getCanvasScale();
        // A canvas scale of 0 falls back to the video's own width-to-height ratio.
        if (asp == 0) { //取视频比例
            asp = (float) videoSize.getWidth() / videoSize.getHeight();
        }
        UiLogger.logDebug(logTag, "asp:" + asp);
        previewFrame.setAspectRatio(asp);
        videoView.setPreviewAspectRatio(asp);

        if (!loadRatio) {
            contentLayout.setVisibility(View.GONE);
            previewFrame.post(() -> fixContainerAspectRatio(fgHeight, fgWidth));
        }
    }

    /**
     * Effect mode.
     */
    public final void enterEffectMode() {
        // The red dot is hidden once and the flag is persisted, so it stays hidden on later
        // launches.
        if (findView(R.id.iv_menu_effect_red).getVisibility() == View.VISIBLE) {
            findView(R.id.iv_menu_effect_red).setVisibility(View.GONE);

            ConfigUtil config = ConfigMng.getInstance();
            config.putBoolean2("key_effect_is_show_newIcon", false);
            config.commit();
        }
        editDataManager.setEditMode(20);
        editMenuFragment.selectMenuType(12);
        enterEditMode();
        setControlsEnabled(true);
    }

    public final void reverseScene(final Scene scene) {
        // The bounds check is on currentIndex, not on the scene passed in. The replacement happens
        // when the reverser calls back.
        if (currentIndex < 0 || currentIndex >= sceneList.size()) {
            return;
        }
        AgentEvent.report("reverse");
        AudioReverser converter = new AudioReverser(this);
        converter.reverseSceneAudio(scene, reversedScene -> {
            replaceScene(scene, reversedScene);
        });
    }

    @Override
    public void onRedo() {
        SubtitleEditor editor = captionPresenter;
        if (editor != null) {
            editor.exitEditing();
        }
        getContainer().removeAllViews();
    }

    public final boolean checkEditAllowed(boolean force) {

        // force skips only the first check. The second one still blocks.
        if (isSingleDeletableVideo() && !force) {
            ToastUtil.showResId(R.string.index_txt_tips34);
            return false;
        }
        if (canDeleteSingleVideo()) {
            ToastUtil.showResId(R.string.index_txt_tips34);
            return false;
        }
        return true;
    }

    /**
     * Video ratio
     *
     * @param asp
     */
    public final void applyAspectRatio(float asp) {

        float oldAsp = editDataManager.getCanvasScale();
        MediaObject mediaObject = null;
        editDataManager.setCanvasScale(asp);
        updatePreviewSize();

        float canAsp = editDataManager.getCanvasScale();
        // A canvas scale of 0 means the canvas follows the video ratio. A rotated upright first
        // clip therefore swaps width and height.
        if (canAsp == 0f) {
            mediaObject = sceneList.get(0).firstMediaObject();
            if (mediaObject.getShowAngle() != 0 && mediaObject.isUpright()) {
                // This swaps the shared videoSize in place, so each call with a rotated upright
                // first clip flips it again.
                videoSize.setSize(videoSize.getHeight(), videoSize.getWidth());
                scrollOffset = videoSize.getWidth() / (videoSize.getHeight() + 0.0f);

            }
        }

        int screenWidth = videoView.getVideoWidth();
        int screenHeight = videoView.getVideoHeight();

        float videoAsp = videoSize.getWidth() / (videoSize.getHeight() + 0.0f);
        int fixWidth = findView(R.id.llPreview).getWidth();
        int fixHeight = findView(R.id.llPreview).getHeight();

        // Fits the video ratio inside the preview. For example, a 1080-wide preview at 16:9 gives
        // a height of 607, while portrait video keeps the height and narrows the width.
        if (videoAsp >= 1f) {
            fixHeight = (int) (fixWidth / videoAsp);
        } else {
            fixWidth = (int) (fixHeight * videoAsp);
        }
        final int fwidth = fixWidth;
        final int fheight = fixHeight;

        // Compares the video ratio with the previous canvas scale. Nothing is recomputed when they
        // match.
        if (videoAsp != oldAsp) {

            int finalHeight;
            int finalWidth;
            // With an old canvas ratio, the crop of that ratio inside the video view is the
            // reference. Otherwise the full video view is used.
            if (oldAsp > 0) {
                Rect crop = new Rect();
                MiscUtils.fitRectToSize(oldAsp, videoView.getVideoWidth(), videoView.getVideoHeight(), crop);
                finalWidth = crop.width();
                finalHeight = crop.height();
            } else {
                finalWidth = screenWidth;
                finalHeight = screenHeight;
            }

            int[] outSize;
            if (oldAsp > 1f) {
                int fixedWidth = finalWidth;
                outSize = new int[]{fixedWidth, (int) (fixedWidth / oldAsp)};
            } else {
                int fixedHeight = finalHeight;
                outSize = new int[]{(int) (fixedHeight * oldAsp), fixedHeight};
            }

            ProportionFragmentModel model = new ProportionFragmentModel();
            int count = sceneList.size();
            int[] vsize = new int[]{fwidth, fheight};
            final ArrayList<MediaObject> clearlist = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Scene cell = sceneList.get(i);
                // Clips not yet flagged are flagged and remembered, so that applyMediaList can
                // handle exactly those once the new ratio is applied.
                if (!cell.firstMediaObject().isClearImageAnimation()) {
                    clearlist.add(cell.firstMediaObject());
                    cell.firstMediaObject().setClearImageAnimation(true);
                }
                model.fixMediaShowRectF(this, cell, outSize, vsize, videoAsp);
            }

            EditorUtils.applyCanvasRatio(screenWidth, screenHeight, videoSize.getWidth(), videoSize.getHeight(), editDataManager,
                    () -> applyMediaList(clearlist), fwidth, fheight, virtualVideo, videoView);
        }
    }

    public final void enterFilterMode() {
        // The red dot is hidden once and the flag is persisted, so it stays hidden on later
        // launches.
        if (findView(R.id.iv_filter_red).getVisibility() == View.VISIBLE) {
            findView(R.id.iv_filter_red).setVisibility(View.GONE);

            ConfigMng.getInstance().putBoolean2("key_macarcon_is_show", false);
            ConfigMng.getInstance().commit();
        }
        editDataManager.setEditMode(7);
        editMenuFragment.selectMenuType(6);
        enterEditMode();
        setControlsEnabled(true);
    }
}
