/*
 * Plays a saved short-video draft for viewing only, with play, pause and seek, and no editing.
 * Scenes come from an intent extra, from IntentCache, or from the draft in DraftStore. The draft's
 * edits are loaded into an EditDataHandler, and buildVideo then adds scenes, effects, captions,
 * stickers, mosaics, collages and audio to a VirtualVideo and builds it into the VirtualVideoView.
 * initData must call initViews, then initPlayer (which creates editorVideo and editorControl),
 * then loadFromDraft and computeOutputSize, before buildVideo can run. A shared handler hides the
 * control bar five seconds after the user starts playback.
 */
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
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.AlvaZa;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.MosaicObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.view.edit.DataGroupView;

import app.editor.controller.EditDataHandler;
import app.media.EditorUtils;
import app.media.IntentCache;
import app.media.ScreenConfig;
import app.permission.TimeFormatter;
import app.ui.lifecycle.LifecycleListener;
import draft.cache.DraftStore;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity<LifecycleListener> {

    /**
     * Length of the preview in milliseconds. applyEditData sets it to the sum of the scene
     * durations, and onPrepared overwrites it with the engine's duration. seekToPosition uses it
     * to clamp seeks, and the seek bar and updateProgress use it to scale progress.
     */
    public int duration = 0;
    public VirtualVideoView videoView;//视频播放
    public ImageView playButton;//播放按钮
    public TextView currentTimeView;//当前播放时间
    public TextView totalTimeView;//总时长
    public ExtSeekBar2 progressBar;//进度条
    /**
     * Width divided by height, set by computeOutputSize; updatePreviewAspectRatio uses it only
     * when proportion is 0.
     */
    public float aspectRatio = 0;
    public LinearLayout controlLayout;

    public VirtualVideo editorVideo;
    /**
     * Can be replaced by the list taken from the intent or from IntentCache, so later appends such
     * as the ending scene change that shared list.
     */
    public List<Scene> sceneList = new ArrayList<>();//场景片段
    public Size videoSize;
    public EditDataHandler editorControl;
    public ShortVideoInfoImp shortVideo;
    /**
     * Canvas ratio read from the draft and also returned by the host's getCanvasRatio; 0 means the
     * computed aspectRatio is used instead.
     */
    public float proportion = 0f;

    /**
     * MSG_FADE is the only message the handler acts on; it hides the control bar.
     */
    private final int MSG_FADE = 26;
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
     * Puts only the draft id in the intent, so with this launch initData takes scenes from
     * IntentCache or from the draft itself, and keeps the draft's duration.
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
        // Exits before reading any draft data if the core library has no context.
        if (AlvaZa.getContext() == null) {
            Log.e(logTag, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        // On API 23 and later, when write storage is not yet granted, initData is deferred until
        // onRequestPermissionsResult.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // initData runs for request code 1 whatever the grant results say.
        if (requestCode == 1) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending fade messages are removed before the handler is dropped, so no queued MSG_FADE
        // reaches a torn-down layout.
        handler3.removeCallbacksAndMessages(null);
        handler3 = null;
        if (videoView != null) {
            videoView.releasePlayer();
            videoView = null;
        }

        if (editorVideo != null) {
            editorVideo.reset();
            editorVideo = null;
        }

        // Clears the shared cache, which includes any scene list passed through IntentCache.
        IntentCache.getInstance().clear();
    }

    @Override
    public void onPause() {
        super.onPause();

        pausePlay();
        // A pending fade is cancelled while paused; onResume then shows the bar again, and it
        // stays visible until the next scheduled fade.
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
        // Back stops the player rather than pausing it, then finishes.
        stopPlay();
        finish();
    }

    public final void initData() {
        videoSize = new Size(0, 0);

        // With no id (-1), shortVideo stays unset and the activity finishes in the last branch of
        // this method.
        int id = getIntent().getIntExtra("intent_extra_short_id", -1);
        if (id != -1) {
            DraftStore.getInstance().init(this);
            shortVideo = DraftStore.getInstance().getShortVideoById(id);
            if (shortVideo == null) {
                finish();
                return;
            } else {
                // This local duration shadows the field. It is in milliseconds and is stored on
                // the draft in seconds; 0 or a missing extra leaves the draft's own duration.
                int duration = getIntent().getIntExtra("extra_last_duration", -1);
                if (duration > 0) {
                    shortVideo.setDuration(EditorUtils.millisToSeconds(duration));
                }
            }

        }
        if (shortVideo != null) {

            // Scene source order: the intent extra first, then IntentCache, then the short video's
            // own scenes. The first two are used as the list itself, so the ending scene added
            // later goes into that same list.
            ArrayList<Scene> paramScenes = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            if (paramScenes == null) {
                paramScenes = (ArrayList<Scene>) IntentCache.getInstance().get("intent_extra_scene");
            }
            if (paramScenes != null)
                sceneList = paramScenes;
            else {
                sceneList.clear();
                sceneList.addAll(shortVideo.getSceneList());
            }
            proportion = shortVideo.getProportion();
            // An empty or null scene list shows a toast and finishes without building any player.
            if ((null != sceneList && 0 != sceneList.size())) {

                initViews();
                initPlayer();
                editorControl.loadFromDraft(shortVideo);
                // The size is computed before the ending scene is appended, so the ending image
                // does not affect the fitted size.
                computeOutputSize();
                if (shortVideo.hasEnding()) {
                    // Registering the ending media lets applyEditData and onPrepared place the
                    // word caption over the ending's time span.
                    MediaObject enddingOb = new MediaObject("asset:///ending.jpg", MediaType.MEDIA_IMAGE_TYPE);
                    editorControl.setEndingMedia(enddingOb);
                    sceneList.add(new Scene().replaceMediaObject(enddingOb));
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
        // Preview has no export, so the button is hidden.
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
                // Only a change to playing schedules a fade; pausing leaves the bar visible.
                togglePlay();
                if (isPlaying()) {
                    handler3.removeMessages(MSG_FADE);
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
                    // Turns the bar position into milliseconds: with max 100, progress 25 and
                    // duration 8000, the seek target is 2000.
                    seekToPosition((int) ((progress * 1.0f / progressBar.getMax()) * duration));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembers whether playback was running when dragging began, so releasing resumes
                // only in that case.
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
                // If the bar is hidden, a tap shows it. If it is visible and playing, the tap
                // hides it at once. If it is visible and paused, the tap does nothing.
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
        // A fresh VirtualVideo; buildVideo resets and refills it on every build.
        editorVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerListener.Listener() {//视频播放监听

            @Override
            public void onCompletion() {
                //播发结束时回调
                pausePlay();
                // At the end, playback rewinds to 0, any pending fade is cancelled and the bar
                // stays shown.
                seekToPosition(0);
                updateProgress(0);
                handler3.removeMessages(MSG_FADE);
                controlLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayStateChanged(int current, boolean playWhenReady) {
                //获取当前播放的时间
                updateProgress(current);
            }

            @Override
            public void onPrepared() {
                //视频准备完成回调
                duration = EditorUtils.secondsToMillis(editorVideo.getDurationSeconds());
                totalTimeView.setText(TimeFormatter.format(duration, false, true));
                if (editorControl.getEndingMedia() != null && editorControl.getWordDraft() != null) {
                    editorControl.getWordDraft().setTimelineRange(duration -
                            EditorUtils.secondsToMillis(ScreenConfig.endingDuration) - 10, duration - 1000, true);
                }
                progressBar.setProgress(0);
            }
        });

        // The handler gets its data from this host only. The host supplies videoView, editorVideo,
        // sceneList, isPlaying and proportion; its other methods return null, 0 or false, or do
        // nothing, since the preview has no current scene, timeline or undo.
        editorControl = new EditDataHandler(this, null, null, null);
        editorControl.setHost(new EditDataHandler.EditorHost() {
            @Override
            public List<Scene> getSceneListCopy() {
                return null;
            }

            @Override
            public FrameLayout getPreviewLayout() {
                return null;
            }

            @Override
            public VirtualVideoView getPreviewView() {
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
                // Null because preview has no scene selected.
                return null;// 预览时没有
            }

            @Override
            public int getProgress() {
                return 0;
            }

            @Override
            public void reloadTimeline() {

            }

            @Override
            public void onSceneSelected(int index) {

            }

            @Override
            public void refreshPreview(boolean scrollToCurrent, boolean force) {

            }

            @Override
            public DataGroupView getDataGroup() {
                return null;
            }


            @Override
            public void onSaveDraft(int hashCode) {

            }

            @Override
            public void onSeekTo(int position, boolean restart) {

            }

            @Override
            public boolean isPlaying() {
                return PreviewActivity.this.isPlaying();
            }

            @Override
            public void onUndoStateChanged() {

            }

            @Override
            public void setBusy(boolean busy) {

            }

            @Override
            public void onStepChanged(int type, boolean byUser) {

            }

            @Override
            public void onSourceChanged(int type) {

            }

            @Override
            public void seekTo(int position) {

            }

            @Override
            public boolean hasExtraScene() {
                return false;
            }

            @Override
            public void onAudioLengthChanged() {

            }

            @Override
            public void replaceTimeData(TimeDataInfo info, int index) {

            }

            @Override
            public float getCanvasRatio() {
                // Lets the handler lay out captions and stickers against the draft's canvas ratio.
                return proportion;// 预览时画面比例
            }

            @Override
            public void setCanvasRatio(float ratio) {

            }

            @Override
            public void recordUndoStep(int type, int stepId) {

            }

            @Override
            public void selectItem(int itemId) {

            }

            @Override
            public void setScenes(ArrayList<Scene> scenes) {

            }


        });

    }

    /**
     * 计算输出尺寸及画面比例
     */
    public final void computeOutputSize() {

        // Width is seeded with the preview's maximum size and height with 0. fitSize fills in the
        // final size from the scenes and the proportion.
        videoSize.setSize(videoView.getPreviewMaxWH(), 0);
        // Uses the scenes and proportion to turn the seeded width into the output width and height
        // stored in videoSize.
        VirtualUtils.fitSize(sceneList, proportion, videoSize);
        aspectRatio = (videoSize.getWidth() / (videoSize.getHeight() + 0.0f));

    }

    /**
     * 计算预览窗口大小
     */
    public final void updatePreviewAspectRatio() {
        // A non-zero draft proportion takes priority over the ratio computed from the scenes.
        if (proportion != 0)
            videoView.setPreviewAspectRatio(proportion);
        else
            videoView.setPreviewAspectRatio(aspectRatio);

    }

    /**
     * 将生成参数添加到VideoEditor中
     */
    public final void applyEditData(VirtualVideo editorVideo) {
        // Each scene is added in list order, including any appended ending scene, and its length
        // in seconds is converted to milliseconds and summed.
        int duration = 0;
        for (Scene scene : sceneList) {
            editorVideo.addScene(scene);
            duration += EditorUtils.secondsToMillis(scene.getDuration());
        }
        this.duration = duration;
        // Stickers and graffiti are cut to the timeline the scenes make.
        editorControl.setTimelineTime(duration);
        for (EffectObject effect : editorControl.getEffects())
            editorVideo.addEffect(effect);

        ArrayList<CaptionObject> captionList = editorControl.getCaptionObjects();
        if (captionList != null && captionList.size() > 0) {
            for (CaptionObject caption : captionList) {
                editorVideo.addCaption(caption);
            }
        }
        if (editorControl.getEndingMedia() != null && editorControl.getWordDraft() != null) {

            // Before the engine reports its duration, the ending caption covers the last
            // endingDuration seconds of the summed length, up to the very end.
            WordInfo wordInfo = editorControl.getWordDraft();
            wordInfo.setTimelineRange(duration -
                    EditorUtils.secondsToMillis(ScreenConfig.endingDuration), duration, false);
            editorVideo.addCaption(wordInfo.getCaptionObject());
        }
        ArrayList<CaptionLiteObject> literArray = editorControl.getStickerCaptions();
        if (literArray != null && literArray.size() > 0) {
            for (CaptionLiteObject lite : literArray) {
                editorVideo.addSticker(lite);
            }
        }
        // Graffiti is taken already trimmed to the timeline set just above, so setTimelineTime
        // must come before this call.
        ArrayList<GraffitiInfo> graList = editorControl.getTrimmedGraffiti();
        if (graList != null && graList.size() > 0) {
            for (GraffitiInfo info : graList) {
                editorVideo.addSticker(info.getLiteObject());
            }
        }



        ArrayList<MosaicObject> demarks = editorControl.getMosaicObjects();

        int len;
        if (demarks != null && (len = demarks.size()) > 0) {
            for (int i = 0; i < len; i++) {
                editorVideo.addMosaic(demarks.get(i));
            }

        }


        // Combines the saved collages with the one still being edited. The editing one is first
        // stretched over the whole video, from 0 to the duration in seconds.
        ArrayList<CollageInfo> mosaicInfos = new ArrayList<>();

        ArrayList<CollageInfo> caches = editorControl.getCollages();

        if (caches != null && caches.size() > 0) {
            mosaicInfos.addAll(caches);
        }

        CollageInfo curMos = editorControl.getEditingCollage();

        if (null != curMos) {
            curMos.fixMediaLine(0, EditorUtils.millisToSeconds(duration));
            mosaicInfos.add(curMos);
        }

        // Each collage's media is added with blending, after the captions, stickers and mosaics.
        for (CollageInfo info : mosaicInfos)
            editorVideo.addMediaWithBlend(info.getMediaObject());


    }

    /**
     * 将生成参数添加到VideoEditor中
     */
    public final void applyMusic(VirtualVideo editorVideo) {
        // Clearing first keeps a rebuild from adding the same tracks twice.
        editorVideo.clearMusic();
        List<Music> musics = new ArrayList<Music>();

        // The three source lists are gathered into one list before any track is added to the
        // video.
        for (SoundInfo sound : editorControl.getMusicTrackList()) {
            musics.add(sound.getMusic());
        }

        for (SoundInfo dub : editorControl.copyRecordingsList()) {
            musics.add(dub.getMusic());
        }

        for (SoundInfo effect : editorControl.copyEffectSounds()) {
            musics.add(effect.getMusic());
        }

        // Order is music, then dubbing, then sound effects.
        for (int i = 0, size = musics.size(); i < size; i++) {
            editorVideo.addMusic(musics.get(i));
        }

    }

    /**
     * 创建生成参数
     */
    public final void buildVideo() {
        // The player and the video are reset before edits are added, so each build starts empty.
        videoView.resetPlayer();
        editorVideo.reset();
        videoView.setBackgroundColor(0xff000000);
        updatePreviewAspectRatio();
        applyEditData(editorVideo);
        applyMusic(editorVideo);
        // build comes last, after the aspect ratio, edits and audio are all in place.
        editorVideo.build(videoView);
    }

    /**
     * 视频是否在播放
     */
    public final boolean isPlaying() {
        // Returns false before initViews has set videoView, so the host and the listeners can ask
        // safely at any time.
        return videoView != null && videoView.isPlaying();
    }

    /**
     * 将视频移动到指定位置播放
     */
    public final void seekToPosition(int progress) {
        // Clamped to 0 through duration in milliseconds.
        progress = Math.max(0, Math.min(progress, duration));
        // A seek is ignored when the view is gone.
        if (null != videoView) {
            videoView.seekToPosition(progress);
        }

    }

    /**
     * 视频开始播放
     */
    public final void startPlay() {
        // Requires initViews to have run, since videoView and playButton are used without checks.
        videoView.play();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    /**
     * 视频暂停
     */
    public final void pausePlay() {
        // Both views are checked for null because onPause can run before initViews, for example
        // while the permission request is open.
        if (videoView != null)
            videoView.pause();
        if (playButton != null)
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
        // Resets the icon to play, as after a pause.
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    public final void updateProgress(int progress) {
        // The time label shows the clamped time. The bar is scaled from the raw value: 2000 of
        // 8000 on a bar with max 100 sets it to 25.
        String time = TimeFormatter.format(Math.max(0, Math.min(progress, duration)), false, true);
        currentTimeView.setText(time);
        progressBar.setProgress((int) ((progress * 1.0f / duration) * progressBar.getMax()));
    }
}
