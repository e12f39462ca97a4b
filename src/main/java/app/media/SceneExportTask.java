/*
 * Starts a batch that recognizes the scenes' audio first and then each sound in soundInfos. It
 * loads the sounds into SpeechTextManager's shared batch map and list and counts the scene mix as
 * one extra progress step. It cuts every scene's audio into temp files with VirtualUtils.clipAudio
 * while polling one atomic flag, and lays the cuts on a millisecond timeline. The mix is then
 * exported with a SceneExportListener. Unlike AudioSeparateTask, mixing and export start inside
 * doInBackground(), and onResult() adds nothing, so a false result reaches no callback.
 */
package app.media;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.cylerix.core.VirtualAudio;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.exception.SpeechTextErrorEvent;
import com.cylerix.core.listener.CommonListener;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.ExportAudioConfig;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.thread.AsyncCallable;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.model.SoundInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.speech.WordTiming;
import app.editor.log.UiLogger;
import app.player.callback.ExportCallback;

public final class SceneExportTask extends AsyncCallable<Void, Void, Boolean> {
    public final Activity activity;
    public final ExportCallback callback;
    public final int duration;
    public final Handler handler;
    /**
     * Raw list of SoundInfo queued after the scene step; every element is cast.
     */
    public final ArrayList soundInfos;
    public final List scenes;
    public final String uploadId;
    public final int type;

    public SceneExportTask(List scenes, ArrayList soundInfos, String uploadId, ExportCallback callback, Activity activity, int duration, Handler handler, int type) {
        this.scenes = scenes;
        this.soundInfos = soundInfos;
        this.uploadId = uploadId;
        this.callback = callback;
        this.activity = activity;
        this.duration = duration;
        this.handler = handler;
        this.type = type;
    }

    @Override
    public Boolean doInBackground(Void voidR) {
        try {
            // extraCount 1 reserves one progress share for the scene mix: 3 sounds plus scenes
            // give a step of 100 / 4 = 25. A null scenes list takes the 0 branch, but then throws
            // in the scene loop below, and the catch turns that into false.
            if (this.scenes == null || this.scenes.size() <= 0) {
                SpeechTextManager.extraCount = 0;
            }else {
                SpeechTextManager.extraCount = 1;
            }

            SpeechTextManager.BATECH_UPLAOD_MAP.clear();
            SpeechTextManager.BATECH_UPLAOD_LIST.clear();
            SpeechTextManager.BATECH_UPLAOD_LIST.addAll(soundInfos);
            // With no sounds and some scenes the step is 100 / 1. Ticks then run to 100, but
            // sendBatchProgress shows values only up to 99.
            SpeechTextManager.sendBatchProgress(true, 1, ((100 / (SpeechTextManager.BATECH_UPLAOD_LIST.size() + SpeechTextManager.extraCount))), this.uploadId,this.callback);
            int totalTime = 0;
            for (Object item : this.soundInfos) {
                SoundInfo m = (SoundInfo) item;
                totalTime += m.getTrimEnd() - m.getTrimStart();
                SpeechTextManager.BATECH_UPLAOD_MAP.put(String.valueOf(m.getId()),m);
            }
            if (totalTime > 60 * 1000) {
                AgentEvent.report("identifyrecord_asynchronous");
            }else {
                AgentEvent.report("identifyrecord_synchronize");
            }

            // Subtitle list shared by the whole batch, filled by buildSubtitleEntries at each
            // recognition step.
            final List<WordTiming> wordTimings = new ArrayList<>();
            List<Music> musicList = new ArrayList<>();
            MediaObject mediaObject = null;
            // Without a video scene, doInBackground() returns false and onResult() reports nothing.
            for (Object item : this.scenes) {
                MediaObject firstMediaObject = ((Scene) item).firstMediaObject();
                if (firstMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    mediaObject = firstMediaObject;
                    break;
                }
            }
            if (mediaObject == null) {
                return false;
            }
            // Only one flag: both listener callbacks set it, and it is reset for each scene before
            // its cut starts.
            final AtomicBoolean cutFinished = new AtomicBoolean(false);
            int length = 0; // 所有场景的总时长
            int sceneIndex = 0;
            int audioTL = 0; // 时间线上的位置
            for (Object item : this.scenes) {
                MediaObject firstMediaObject2 = ((Scene) item).firstMediaObject();
                // Every scene's duration is added, photo or video, converted by
                // EditorUtils.secondsToMillis. This sum, not the timeline length, later decides
                // between local and uploaded recognition.
                length += EditorUtils.secondsToMillis(firstMediaObject2.getDuration());
                cutFinished.set(false);
                if (firstMediaObject2.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    long startTime = (long) (firstMediaObject2.getTrimStart() * 1000.0f);
                    long endTime = (long) (firstMediaObject2.getTrimEnd() * 1000.0f);
                    // As in AudioSeparateTask, only the last of several scenes is shortened, by
                    // 500 ms per earlier scene, e.g. 1000 ms for the third of three.
                    if (sceneIndex == this.scenes.size() - 1 && sceneIndex > 0) {
                        endTime -= sceneIndex * 500L;
                    }
                    String fileName = System.currentTimeMillis() + ".mp3";
                    String audioPath = PathUtils.getTempDir() + "/" + fileName;
                    VirtualUtils.clipAudio(this.activity, firstMediaObject2.getMediaPath(), audioPath, startTime, endTime, new CommonListener() {
                        @Override
                        public void onError(int code, String msg) {
                            cutFinished.set(true);
                        }

                        @Override
                        public void onSuccess() {
                            cutFinished.set(true);
                        }

                        @Override
                        public void onProgress(float progress) {
                        }

                        @Override
                        public void onStart() {
                        }
                    });
                    // 等待音频裁剪完成
                    while (true) {
                        if (cutFinished.get()) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            return false;
                        }
                    }
                    if (TextUtils.isEmpty(audioPath)) {
                        return false;
                    }
                    // Example: trim 2.0–5.0 s at audioTL 0 gives a clip at 0–3000 on the timeline.
                    // A 500 ms gap at 3000–3500 follows, taken from the same file with mix factor
                    // 0, and audioTL becomes 3500.
                    SoundInfo clipInfo = new SoundInfo();
                    clipInfo.setName(fileName);
                    clipInfo.setTrimStart(0);
                    long clipLength = endTime - startTime;
                    clipInfo.setTrimEnd((int) clipLength);
                    clipInfo.setStart(audioTL);
                    clipInfo.setEnd((int) (audioTL + clipLength));
                    clipInfo.setPath(audioPath);
                    UiLogger.logLink("#################### export:startTime：" + startTime + ",endTime:" + endTime + ",soundInfo.getStart():" + clipInfo.getStart() + " , soundInfo.getEnd():" + clipInfo.getEnd());
                    clipInfo.setId(EditorUtils.millisSuffix());
                    int gapStart = audioTL + (int) clipLength;
                    musicList.add(clipInfo.getMusic());
                    // 片段之后补一段 500ms
                    SoundInfo gapInfo = new SoundInfo();
                    gapInfo.setName(fileName);
                    gapInfo.setTrimStart(0);
                    gapInfo.setTrimEnd((int) 500L);
                    gapInfo.setStart(gapStart);
                    gapInfo.setEnd((int) (gapStart + 500L));
                    gapInfo.setPath(audioPath);
                    gapInfo.setId(EditorUtils.millisSuffix());
                    gapInfo.setMixFactor(0);
                    audioTL = gapStart + (int) 500L;
                    musicList.add(gapInfo.getMusic());
                } else {
                    AgentEvent.report("identifytext_photo");
                    // A photo scene's own trim sets only its timeline length. Its audio is cut
                    // from the first video scene's range, and no gap follows it.
                    long photoStart = (long) (firstMediaObject2.getTrimStart() * 1000.0f);
                    long photoEnd = (long) (firstMediaObject2.getTrimEnd() * 1000.0f);
                    long videoStart = (long) (mediaObject.getTrimStart() * 1000.0f);
                    // videoEnd is already in milliseconds here, before the cast in the clipAudio
                    // call.
                    float videoEnd = mediaObject.getTrimEnd() * 1000.0f;
                    String fileName = System.currentTimeMillis() + ".mp3";
                    String audioPath = PathUtils.getTempDir() + "/" + fileName;
                    VirtualUtils.clipAudio(this.activity, mediaObject.getMediaPath(), audioPath, videoStart, (long) videoEnd, new CommonListener() {
                        @Override
                        public void onError(int code, String msg) {
                            cutFinished.set(true);
                        }

                        @Override
                        public void onSuccess() {
                            cutFinished.set(true);
                        }

                        @Override
                        public void onProgress(float progress) {
                        }

                        @Override
                        public void onStart() {
                        }
                    });
                    // 等待音频裁剪完成
                    while (true) {
                        if (cutFinished.get()) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e2) {
                            return false;
                        }
                    }
                    if (!TextUtils.isEmpty(audioPath)) {
                        SoundInfo photoInfo = new SoundInfo();
                        photoInfo.setName(fileName);
                        photoInfo.setTrimStart(0);
                        long photoLength = photoEnd - photoStart;
                        photoInfo.setTrimEnd((int) photoLength);
                        photoInfo.setStart(audioTL);
                        photoInfo.setEnd((int) (audioTL + photoLength));
                        photoInfo.setPath(audioPath);
                        photoInfo.setId(EditorUtils.millisSuffix());
                        photoInfo.setMixFactor(0);
                        audioTL += (int) photoLength;
                        musicList.add(photoInfo.getMusic());
                    }
                }
                sceneIndex++;
            }
            // Mixing starts only after every scene has been cut. An add that throws is printed and
            // skipped.
            VirtualAudio virtualAudio = new VirtualAudio(this.activity);
            int size = musicList.size();
            for (int i = 0; i < size; i++) {
                try {
                    UiLogger.logLink("#################### startSpeechText: time:" + musicList.get(i).getLineStart() + " - " + musicList.get(i).getLineEnd() + " , " + musicList.get(i).getTrimStart() + " - " + musicList.get(i).getTrimEnd());
                    virtualAudio.addMusic(musicList.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            virtualAudio.commitMusicList();
            String path = PathUtils.getTempPath("Temp_audio_" + this.uploadId, "mp3");
            ExportAudioConfig exportAudioConfig = new ExportAudioConfig();
            exportAudioConfig.configure(2, 44100, 128000);
            // length goes to the listener as totalDuration, together with the shared wordTimings
            // list.
            virtualAudio.exportAudio(this.activity, path, exportAudioConfig, new SceneExportListener(this, path, virtualAudio, length, wordTimings));
            return true;
        } catch (Exception e4) {
            // Any exception is logged and cached as error 101 under EXTRACT_VIDEO_ERR.
            UiLogger.logLink("#################### startSpeechText:" + e4.getMessage());
            SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.EXTRACT_VIDEO_ERR, 101, "", e4.getMessage());
            return false;
        }
    }


    @Override
    public void onResult(Boolean bool) {
        super.onResult(bool);
    }

}
