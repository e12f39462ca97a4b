package com.pelvovik.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DataGroupView;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;

import core.editor.manager.BatchStore;
import core.editor.manager.CaptionManager;
import core.editor.manager.EditorManager;
import core.editor.manager.FilterManager;
import core.editor.manager.ResourceManager;
import core.editor.manager.SessionManager;
import core.editor.manager.StickerManager;
import core.editor.manager.TimelineManager;
import core.editor.helper.EffectHelper;
import core.editor.helper.edit.ParamHandler;
import core.editor.transition.TransitionFilterManager;
import core.editor.utils.ActivityHelper;
import core.editor.utils.Config;
import core.editor.utils.DataCache;
import core.editor.utils.TimeUtils;
import core.editor.utils.resource.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview screen for a saved short video: rebuilds its scenes, effects, captions and music into a
 * VirtualVideo and plays it without any editing.
 */
public class PreviewActivity extends BaseActivity {

    /**
     * Total length in milliseconds. It is set by applyEditData and set again when the player is
     * prepared.
     */
    public int duration = 0;
    public VirtualVideoView videoView;//视频播放
    public ImageView playButton;//播放按钮
    public TextView currentTimeView;//当前播放时间
    public TextView totalTimeView;//总时长
    public ExtSeekBar2 progressBar;//进度条
    /**
     * Width divided by height of the computed output size. It is used only when proportion is 0.
     */
    public float aspectRatio = 0;
    public LinearLayout controlLayout;

    public VirtualVideo editorVideo;
    public List<Scene> sceneList = new ArrayList<>();//场景片段
    public VirtualVideo.Size videoSize;
    public ParamHandler editorControl;
    public ShortVideoInfoImp shortVideo;
    /**
     * Frame ratio chosen for the short video. 0 means the ratio follows the media.
     */
    public float proportion = 0f;

    private final int MSG_FADE = 26;
    /**
     * Hides the control bar when MSG_FADE arrives. Returning false lets the handler also run its
     * own handleMessage.
     */
    public Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case MSG_FADE:
                    controlLayout.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    /**
     * The short video id is read back in initData under the same extra key.
     */
    public static void launch(Activity activity, int shortVideoId) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("intent_extra_short_id", shortVideoId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        if (!AlvaZa.isInitialized()) {
            Log.e(logTag, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        ActivityHelper.setup(this);
        // From API 23 initData runs here only if storage permission is already granted. Otherwise
        // the permission is requested with code 1 and initData is not called from this method.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[0]), 1);
            } else {
                initData();
            }
        } else {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending fade messages are dropped before the handler is cleared, so none arrives after
        // the views are gone.
        handler3.removeCallbacksAndMessages(null);
        handler3 = null;
        // The view is cleaned up before the VirtualVideo built into it is released.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }

        if (editorVideo != null) {
            editorVideo.release();
            editorVideo = null;
        }

        ResourceHelper.release();
        EditorManager.getInstance().release();
        TimelineManager.getInstance().release();
        CaptionManager.getInstance().release();
        StickerManager.getInstance().release();
        SessionManager.getInstance().release();
        ResourceManager.getInstance().release();
        FilterManager.getInstance().release();

        // This also drops the cached "intent_extra_scene" list that initData falls back to.
        DataCache.getInstance().clear();
    }

    @Override
    public void onPause() {
        super.onPause();

        pausePlay();
        // Cancel any pending fade so the controls are not hidden while paused. onResume shows them
        // again.
        handler3.removeMessages(MSG_FADE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controlLayout != null) {
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        stopPlay();
        finish();
    }

    public final void initData() {
        videoSize = new VirtualVideo.Size(0, 0);

        // -1 means no id was passed. shortVideo then stays null and the activity finishes below.
        int id = getIntent().getIntExtra("intent_extra_short_id", -1);
        if (id != -1) {
            BatchStore.getInstance().init(this);
            shortVideo = BatchStore.getInstance().getShortVideo(id);
            if (shortVideo == null) {
                finish();
                return;
            } else {
                // Given in milliseconds and stored in seconds. Values of 0 or less keep the saved
                // duration.
                int duration = getIntent().getIntExtra("extra_last_duration", -1);
                if (duration > 0) {
                    shortVideo.setDuration(TimeUtils.toSeconds(duration));
                }
            }

        }
        if (shortVideo != null) {

            // Scene source order: the intent extra first, then DataCache, then the short video's
            // own scenes. The first two are used as the list itself, so the ending scene added
            // later goes into that same list.
            ArrayList<Scene> paramScenes = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            if (paramScenes == null) {
                paramScenes = (ArrayList<Scene>) DataCache.getInstance().get("intent_extra_scene");
            }
            if (paramScenes != null)
                sceneList = paramScenes;
            else {
                sceneList.clear();
                sceneList.addAll(shortVideo.getSceneList());
            }
            proportion = shortVideo.getCurProportion();
            // Maps each transition's tag, either a name or a tag info path, to a registered filter
            // id. A result of -1 means the id is not registered yet. Only names starting with
            // "asset" (any case) are then loaded as json transitions. Other unknown names keep
            // their current filter id.
            for (int i = 0, size = sceneList.size(); i < size; ++i) {
                Transition transition = sceneList.get(i).getTransition();
                if (null != transition) {
                    Object tag = transition.getTag();

                    if (tag instanceof String) {

                        String name = (String) tag;

                        int id1 = TransitionFilterManager.getInstance().getFilterId(name);
                        if (id1 == -1) {
                            if (name.toLowerCase().startsWith(("asset").toLowerCase())) {
                                TransitionInfo info = new TransitionInfo("json", null, "transition", name, 0);
                                transition.setFilterId(TransitionFilterManager.getInstance()
                                        .loadTransition(PreviewActivity.this, info).getFilterId());
                            }

                        } else
                            transition.setFilterId(id1);
                    } else if (tag instanceof TransitionTagInfo) {

                        String name = ((TransitionTagInfo) tag).getPath();

                        int id1 = TransitionFilterManager.getInstance().getFilterId(name);
                        if (id1 == -1) {
                            if (name.toLowerCase().startsWith(("asset").toLowerCase())) {
                                TransitionInfo info = new TransitionInfo("json", null, "transition", name, 0);
                                transition.setFilterId(TransitionFilterManager.getInstance()
                                        .loadTransition(PreviewActivity.this, info).getFilterId());
                            }

                        } else
                            transition.setFilterId(id1);
                    }


                }
            }
            if ((null != sceneList && 0 != sceneList.size())) {

                EditorManager.getInstance().init(this);
                TimelineManager.getInstance().init(this);
                CaptionManager.getInstance().init(this);
                StickerManager.getInstance().init(this);
                SessionManager.getInstance().init(this);
                BatchStore.getInstance().init(this);

                // Order matters: initPlayer needs the views, and editorControl exists only after
                // initPlayer. The output size is computed before the ending scene is added, so the
                // ending image does not affect it. The ending scene is added before buildVideo so
                // it is part of the timeline.
                initViews();
                initPlayer();
                editorControl.setShortVideoInfo(shortVideo);
                computeOutputSize();
                try {
                    if (shortVideo.isEnding()) {
                        MediaObject enddingOb = new MediaObject(this, "asset:///ending.jpg");
                        editorControl.setEndingMedia(enddingOb);
                        Scene mainScene = VirtualVideo.createScene();
                        mainScene.addMedia(enddingOb);
                        sceneList.add(mainScene);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                buildVideo();
            } else {
                showToastRes(R.string.no_media);
                finish();
            }

        } else {
            finish();
        }

    }

    /**
     * 初始化View
     */
    public final void initViews() {
        videoView = (VirtualVideoView) findView(R.id.vvp_video);
        playButton = (ImageView) findView(R.id.btn_full_play);
        currentTimeView = (TextView) findView(R.id.tv_current_time);
        totalTimeView = (TextView) findView(R.id.tv_total_time);
        progressBar = (ExtSeekBar2) findView(R.id.sb_time);
        controlLayout = (LinearLayout) findView(R.id.rl_control);
        findView(R.id.btnExport).setVisibility(View.GONE);


        findView(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePlay();
                if (isPlaying()) {
                    handler3.removeMessages(MSG_FADE);
                    // Controls hide 5 s after playback starts. Each tap restarts that delay.
                    handler3.sendEmptyMessageDelayed(MSG_FADE, 5000);
                }
            }
        });

        progressBar.setHidePrompt();
        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps bar position to milliseconds. For example, progress 25 of max 100 with
                    // duration 8000 seeks to 2000 ms.
                    seekToPosition((int) ((progress * 1.0f / progressBar.getMax()) * duration));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remember the state so that releasing the bar resumes only if it was playing
                // before the drag.
                wasPlaying = isPlaying();
                pausePlay();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    startPlay();
                }
                if (isPlaying()) {
                    handler3.removeMessages(MSG_FADE);
                    handler3.sendEmptyMessageDelayed(MSG_FADE, 5000);
                }
            }

        });

        videoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap shows hidden controls. If the controls are visible, a tap hides them at
                // once, but only while playing.
                if (controlLayout.getVisibility() == View.GONE) {
                    controlLayout.setVisibility(View.VISIBLE);
                } else if (isPlaying()) {
                    handler3.removeMessages(MSG_FADE);
                    handler3.sendEmptyMessage(MSG_FADE);
                }
            }
        });
    }

    /**
     * 初始化视频播放
     */
    @SuppressWarnings("NullableProblems")
    public final void initPlayer() {
        editorVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {//视频播放监听

            @Override
            public void onPlayerCompletion() {
                //播发结束时回调
                pausePlay();
                seekToPosition(0);
                updateProgress(TimeUtils.toMilliseconds(0));
                handler3.removeMessages(MSG_FADE);
                controlLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetCurrentPosition(float current) {
                //获取当前播放的时间
                updateProgress(TimeUtils.toMilliseconds(current));
            }

            @Override
            public void onPlayerPrepared() {
                //视频准备完成回调
                duration = TimeUtils.toMilliseconds(editorVideo.getDuration());
                totalTimeView.setText(formatDuration(duration));
                if (editorControl.getEndingInfo() != null) {
                    editorControl.getEndingWordInfo().setTimelineRange(duration -
                            TimeUtils.toMilliseconds(Config.endingDuration) - 10, duration - 1000, true);
                }
                progressBar.setProgress(0);
            }
        });

        // Preview has no timeline editing. Most callbacks are empty or return 0 or null. Only the
        // player, the video, the scene list and the proportion are exposed.
        editorControl = new ParamHandler(this, null, null, null);
        editorControl.setTimelineListener(new ParamHandler.TimelineListener() {
            @Override
            public List<Scene> getEditSceneList() {
                return null;
            }

            @Override
            public FrameLayout getContainer() {
                return null;
            }

            @Override
            public VirtualVideoView getEditor() {
                return videoView;
            }

            @Override
            public int getDuration() {
                return 0;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return editorVideo;
            }

            @Override
            public int getCurrentTime() {
                return 0;
            }

            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public Scene getCurrentScene() {
                return null;// 预览时没有
            }

            @Override
            public int getProgress() {
                return 0;
            }

            @Override
            public void refreshTimeline() {

            }

            @Override
            public void onTimelineSelect(int index) {

            }

            @Override
            public void onClipChanged() {

            }

            @Override
            public void onTrimRange(int start, int duration) {

            }

            @Override
            public DataGroupView getDataGroupView() {
                return null;
            }


            @Override
            public void onSaveDraft(int hashCode) {

            }

            @Override
            public void onSeekTo(int position, boolean restart) {

            }

            @Override
            public boolean isEditing() {
                return false;
            }

            @Override
            public void onDragStateChanged(boolean stated, boolean overlap) {

            }

            @Override
            public void onOverlapChanged(boolean overlapChanged) {

            }

            @Override
            public void onLevelChanged(int level, boolean up) {

            }

            @Override
            public void scrollToLevel(int level) {

            }

            @Override
            public void onAutoScroll() {

            }

            @Override
            public void onItemMoved(int dx) {

            }

            @Override
            public void commitDrag(TimeDataInfo info, int level) {

            }

            @Override
            public float getProportion() {
                return proportion;// 预览时画面比例
            }

            @Override
            public void onMoveDx(float dx) {

            }

            @Override
            public void onMoveEnd() {

            }

            @Override
            public boolean isAutoMoving() {
                return false;
            }

            @Override
            public void onSceneListChanged(ArrayList<Scene> scenes) {

            }

            @Override
            public void onPreviewSeek(int position) {

            }


        });

    }

    /**
     * 计算输出尺寸及画面比例
     */
    public final void computeOutputSize() {

        // Width is seeded with the preview's maximum size and height with 0. getMediaObjectOutSize
        // fills in the final size from the scenes and the proportion.
        videoSize.set(videoView.getPreviewMaxWH(), 0);
        VirtualVideo.getMediaObjectOutSize(sceneList, proportion, videoSize);
        // Adding 0.0f forces float division, so a size of 1080x1920 gives 0.5625 rather than 0.
        aspectRatio = (videoSize.width / (videoSize.height + 0.0f));

    }

    /**
     * 计算预览窗口大小
     */
    public final void updatePreviewAspectRatio() {
        if (proportion != 0)
            videoView.setPreviewAspectRatio(proportion);
        else
            videoView.setPreviewAspectRatio(aspectRatio);

    }

    /**
     * 将生成参数添加到VideoEditor中
     */
    public final void applyEditData(VirtualVideo editorVideo) {
        // Sum of the scene lengths in milliseconds. The ending caption and the current collage are
        // placed against this total.
        int duration = 0;
        for (Scene scene : sceneList) {
            editorVideo.addScene(scene);
            duration += TimeUtils.toMilliseconds(scene.getDuration());
        }
        this.duration = duration;
        ArrayList<EffectInfo> effectInfos = editorControl.getEffectInfos();
        if (effectInfos != null && effectInfos.size() > 0)
            EffectHelper.applyEffects(editorVideo, effectInfos);
        int mv = editorControl.getMVId();
        if (mv != 0)
            editorVideo.setMV(mv);

        editorVideo.setEnableTitlingAndSpEffectOuter(SdkEntry.getSdkService()
                .getUIConfig().enableTitlingAndSpecialEffectOuter);

        ArrayList<CaptionObject> captionList = editorControl.getCaptionObjects();
        if (captionList != null && captionList.size() > 0) {
            for (CaptionObject caption : captionList) {
                editorVideo.addCaption(caption);
            }
        }
        if (editorControl.getEndingInfo() != null) {

            WordInfo wordInfo = editorControl.getEndingWordInfo();
            // The ending caption covers the last endingDuration of the video, ending exactly at
            // the total.
            wordInfo.setTimelineRange(duration -
                    TimeUtils.toMilliseconds(Config.endingDuration), duration, false);
            editorVideo.addCaption(wordInfo.getCaptionObject());
        }
        ArrayList<CaptionLiteObject> literArray = editorControl.getCaptionLiteObjects();
        if (literArray != null && literArray.size() > 0) {
            for (CaptionLiteObject lite : literArray) {
                editorVideo.addSubtitle(lite);
            }
        }
        ArrayList<GraffitiInfo> graList = editorControl.getGraffitiInfos();
        if (graList != null && graList.size() > 0) {
            for (GraffitiInfo info : graList) {
                editorVideo.addSubtitle(info.getLiteObject());
            }
        }



        ArrayList<DewatermarkObject> demarks = editorControl.getDewatermarks();

        int len;
        if (demarks != null && (len = demarks.size()) > 0) {
            for (int i = 0; i < len; i++) {
                editorVideo.addDewatermark(demarks.get(i));
            }

        }


        // Saved collages come first. The one currently being edited is stretched over the whole
        // video, from 0 to the total in seconds, and added last.
        ArrayList<CollageInfo> mosaicInfos = new ArrayList<>();

        ArrayList<CollageInfo> caches = editorControl.getCollageInfos();

        if (caches != null && caches.size() > 0) {
            mosaicInfos.addAll(caches);
        }

        CollageInfo curMos = editorControl.getCurrentCollage();

        if (null != curMos) {
            curMos.fixMediaLine(0, TimeUtils.toSeconds(duration));
            mosaicInfos.add(curMos);
        }

        EffectHelper.applyCollages(editorVideo, mosaicInfos);


    }

    /**
     * 将生成参数添加到VideoEditor中
     */
    public final void applyMusic(VirtualVideo editorVideo) {
        // Cleared first so that building again does not add the same tracks twice.
        editorVideo.clearMusic();
        List<Music> musics = new ArrayList<Music>();

        for (SoundInfo sound : editorControl.getMusicSounds()) {
            musics.add(sound.getMusic());
        }

        for (SoundInfo dub : editorControl.getDubbingSounds()) {
            musics.add(dub.getMusic());
        }

        musics.addAll(editorControl.getMVMusics());

        // Order is music, then dubbing, then MV music. A track that fails to add is skipped and
        // the rest still go in.
        for (int i = 0, size = musics.size(); i < size; i++) {
            try {
                editorVideo.addMusic(musics.get(i));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        editorVideo.removeMVMusic(editorControl.isMVMusicRemoved());

        // The filter type is stored as an ordinal. Only the custom type passes a value. An ordinal
        // that valueOf cannot map sets no filter.
        int musicFilter = editorControl.getMusicFilterType();
        if (musicFilter != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
            MusicFilterType musicFilterType = MusicFilterType.valueOf(musicFilter);
            if (musicFilterType != null) {
                editorVideo.setMusicFilter(musicFilterType, musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM ? editorControl.getCustomMusicFilterValue() : 0);
            }
        } else {
            editorVideo.setMusicFilter(MusicFilterType.MUSIC_FILTER_NORMAL, 0);
        }

    }

    /**
     * 创建生成参数
     */
    public final void buildVideo() {
        // Both player and video are reset before data is added again, otherwise scenes and
        // captions from an earlier build would pile up.
        videoView.reset();
        editorVideo.reset();
        videoView.setBackgroundColor(0xff000000);
        updatePreviewAspectRatio();
        applyEditData(editorVideo);
        applyMusic(editorVideo);
        try {
            // If building fails, the error is only logged and the view stays empty.
            editorVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频是否在播放
     */
    public final boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * 将视频移动到指定位置播放
     */
    public final void seekToPosition(int progress) {
        // Clamped to 0 through duration in milliseconds, then converted to seconds for the player.
        progress = Math.max(0, Math.min(progress, duration));
        if (null != videoView) {
            videoView.seekTo(TimeUtils.toSeconds(progress));
        }

    }

    /**
     * 视频开始播放
     */
    public final void startPlay() {
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    /**
     * 视频暂停
     */
    public final void pausePlay() {
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    public final void togglePlay() {
        if (isPlaying()) {
            pausePlay();
        } else {
            startPlay();
        }
    }

    /**
     * 停止视频
     */
    public final void stopPlay() {
        if (videoView != null)
            videoView.stop();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    public final void updateProgress(int progress) {
        // Only the text is clamped. The bar uses the raw value, for example 3000 of 12000 ms on a
        // max of 1000 gives 250.
        String time = formatDuration(Math.max(0, Math.min(progress, duration)));
        currentTimeView.setText(time);
        progressBar.setProgress((int) ((progress * 1.0f / duration) * progressBar.getMax()));
    }
}
