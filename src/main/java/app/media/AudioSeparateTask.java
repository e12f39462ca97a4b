/*
 * Runs the audio-preparation step of one recognition job on a background task and decides whether
 * the job goes on. The scene path waits on each VirtualUtils.clipAudio cut by polling two atomic
 * flags that the cut's listener sets. It places each cut on a millisecond timeline tracked in
 * timelinePos. musicList is the only state carried from doInBackground() to onResult(). Before
 * using the result, onResult() checks SpeechTextManager.pendingIds, so a job marked for cancel
 * goes to cancelTask() whether or not the audio was built; a failed build reports an analytics
 * event chosen by type and calls onFailed(-1).
 */
package app.media;

import android.app.Activity;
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

import app.editor.log.UiLogger;
import app.player.callback.ExportCallback;

/**
 * Builds the audio to recognize for one job. It is either the trimmed range of soundInfo, or the
 * audio of all scenes laid end to end with 500 ms gaps. doInBackground() collects Music segments; onResult() exports
 * them to Temp_audio_<uploadId>.mp3, and ExportEndListener continues from there.
 */
public final class AudioSeparateTask extends AsyncCallable<Void, Void, Boolean> {
    /**
     * Job key. It is checked against SpeechTextManager.pendingIds for a cancel and passed to every
     * progress, failure and recognition call so they reach the right job.
     */
    public final String uploadId;

    public final ExportCallback callback;

    public final SoundInfo soundInfo;

    /**
     * Raw list. Each element is cast to Scene, so any other element type throws, and
     * doInBackground() catches that and returns false.
     */
    public final List scenes;

    public final Activity activity;

    /**
     * separateAudio passes its resolution argument here. ExportEndListener compares it with 60 *
     * 1000 to choose upload or local recognition, and to work out the minutes it deducts.
     */
    public final int duration;

    /**
     * Picks analytics events: 34 and 44 get their own failure events here, and ExportEndListener
     * also tests 42, 43 and 44. It is passed on to recognition, where it sets the subtitle
     * speakerTag.
     */
    public final int type;

    /**
     * index and beginTime are not used here. They travel through ExportEndListener to recognition,
     * where beginTime is added to every subtitle time and index is handed back in
     * onExportFinished().
     */
    public final int index;

    public final long beginTime;

    /**
     * Filled only by doInBackground() and read by onResult(). It holds either one Music, or a clip
     * plus its 500 ms gap for each video scene and one clip for each photo scene.
     */
    public List<Music> musicList = new ArrayList<>();

    public AudioSeparateTask(String uploadId, ExportCallback callback, SoundInfo soundInfo, List scenes, Activity activity, int duration, int type, int index, long beginTime) {
        this.uploadId = uploadId;
        this.callback = callback;
        this.soundInfo = soundInfo;
        this.scenes = scenes;
        this.activity = activity;
        this.duration = duration;
        this.type = type;
        this.index = index;
        this.beginTime = beginTime;
    }

    /**
     * Returns true when musicList holds the job's audio. It returns false when there is no video
     * scene, when a cut fails or is interrupted, or on any exception.
     */
    @Override
    public Boolean doInBackground(Void voidR) {
        try {
            // Restarts the progress animation for this job. sendProgress(true, 1, 20) clears the
            // handler queue, then ticks 2, 3, … 20 every 200 ms; a tick is shown only while
            // mSpeechNowUploadId still equals uploadId.
            SpeechTextManager.sendProgress(true, 1, 20, this.uploadId, this.callback);
            // A given sound skips the scene path. Its trim comes from soundInfo's own values,
            // converted by EditorUtils.millisToSeconds, and it is laid at timeline 0 with a length
            // of trimEnd minus trimStart.
            if (this.soundInfo != null) {
                Music music = VirtualUtils.createMusic(this.soundInfo.getPath());
                music.setTrimRange(EditorUtils.millisToSeconds(this.soundInfo.getTrimStart()), EditorUtils.millisToSeconds(this.soundInfo.getTrimEnd()));
                music.setTimelineRange(0.0f, EditorUtils.millisToSeconds(this.soundInfo.getTrimEnd()) - EditorUtils.millisToSeconds(this.soundInfo.getTrimStart()));
                this.musicList.add(music);
               UiLogger.logLink("################### startSpeechText:" + music.getDuration() + ", " + music.getIntrinsicDuration() + ", startTime:" + this.soundInfo.getTrimStart() + ", endTime:" + this.soundInfo.getTrimEnd());
                return true;
            }
            // Finds the first scene whose first media object is a video. Photo scenes later take
            // their audio from it, so without one there is nothing to cut and the task fails.
            MediaObject videoObject = null;
            for (Object item : this.scenes) {
                MediaObject firstMediaObject = ((Scene) item).firstMediaObject();
                if (firstMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    videoObject = firstMediaObject;
                    break;
                }
            }
            if (videoObject == null) {
                return false;
            }
            // sceneIndex counts every scene, video or photo. timelinePos is where the next clip
            // starts on the mixed timeline, in milliseconds.
            int sceneIndex = 0;
            int timelinePos = 0;
            // Held in atomic flags so the listener callbacks can set them. They are reset before
            // each scene.
            final AtomicBoolean cutFinished = new AtomicBoolean(false);
            final AtomicBoolean cutFailed = new AtomicBoolean(false);
            for (Object item : this.scenes) {
                Scene scene = (Scene) item;
                cutFinished.set(false);
                cutFailed.set(false);
                MediaObject mediaObject = scene.firstMediaObject();
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // Scene trims are in seconds. Multiplying by 1000 and casting truncates to
                    // whole milliseconds, e.g. 1.2345 s gives 1234.
                    long startTime = (long) (mediaObject.getTrimStart() * 1000.0f);
                    long endTime = (long) (1000.0f * mediaObject.getTrimEnd());
                    // Only the last scene of a list longer than one is shortened, by 500 ms for
                    // each scene before it. With three scenes the last clip loses 1000 ms, the
                    // same amount as the two gaps added after the earlier scenes when both are
                    // video.
                    if (sceneIndex == this.scenes.size() - 1 && sceneIndex > 0) {
                        endTime -= sceneIndex * 500L;
                    }
                    // Each cut gets its own temp file named by the current time in milliseconds.
                    // The same file also backs the gap segment below.
                    String fileName = System.currentTimeMillis() + ".mp3";
                    String audioPath = PathUtils.getTempDir() + "/" + fileName;
                    // The cut runs asynchronously. Both the error and the success callback end the
                    // wait below, and a failed cut ends the separation with a failure.
                    VirtualUtils.clipAudio(this.activity, mediaObject.getMediaPath(), audioPath, startTime, endTime, new CommonListener() {
                        @Override
                        public void onError(int code, String msg) {
                            cutFailed.set(true);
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
                    // A cut reported through onError() ends the separation here with false.
                    if (cutFailed.get() || TextUtils.isEmpty(audioPath)) {
                        return false;
                    }
                    // Worked example: trim 1.5–4.0 s with timelinePos 0 gives startTime 1500,
                    // endTime 4000 and clipLength 2500. The clip uses 0–2500 ms of the cut file
                    // and sits at 0–2500 on the timeline.
                    SoundInfo clipInfo = new SoundInfo();
                    clipInfo.setName(fileName);
                    clipInfo.setTrimStart(0);
                    long clipLength = endTime - startTime;
                    clipInfo.setTrimEnd((int) clipLength);
                    clipInfo.setStart(timelinePos);
                    clipInfo.setEnd((int) (timelinePos + clipLength));
                    clipInfo.setPath(audioPath);
                    UiLogger.logLink("#################### export:startTime：" + startTime + ",endTime:" + endTime + ",soundInfo.getStart():" + clipInfo.getStart() + " , soundInfo.getEnd():" + clipInfo.getEnd());
                    clipInfo.setId(EditorUtils.millisSuffix());
                    int gapStart = timelinePos + (int) clipLength;
                    this.musicList.add(clipInfo.getMusic());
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
                    timelinePos = gapStart + (int) 500L;
                    this.musicList.add(gapInfo.getMusic());
                } else {
                    AgentEvent.report("identifytext_photo");
                    // The photo's own trim only sets how long its segment lasts on the timeline. A
                    // photo trimmed 0–3 s adds 3000 ms at timelinePos, and timelinePos then moves
                    // by 3000.
                    long photoStart = (long) (mediaObject.getTrimStart() * 1000.0f);
                    long photoEnd = (long) (mediaObject.getTrimEnd() * 1000.0f);
                    long videoStart = (long) (videoObject.getTrimStart() * 1000.0f);
                    // A photo scene cuts the first video scene's range from that video, but
                    // keeps the photo's own length on the timeline and gets no gap.
                    float videoEnd = videoObject.getTrimEnd();
                    String fileName = System.currentTimeMillis() + ".mp3";
                    String audioPath = PathUtils.getTempDir() + "/" + fileName;
                    // The cut runs from the first video's trim start to its trim end, in
                    // milliseconds, using the same multiply-and-truncate as for video scenes.
                    VirtualUtils.clipAudio(this.activity, videoObject.getMediaPath(), audioPath, videoStart, (long) (1000.0f * videoEnd), new CommonListener() {
                        @Override
                        public void onError(int code, String msg) {
                            cutFailed.set(true);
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
                    // As in the video branch, a cut that reported onError() fails the whole task.
                    if (cutFailed.get()) {
                        return false;
                    }
                    if (!TextUtils.isEmpty(audioPath)) {
                        SoundInfo photoInfo = new SoundInfo();
                        photoInfo.setName(fileName);
                        photoInfo.setTrimStart(0);
                        long photoLength = photoEnd - photoStart;
                        photoInfo.setTrimEnd((int) photoLength);
                        photoInfo.setStart(timelinePos);
                        photoInfo.setEnd((int) (timelinePos + photoLength));
                        photoInfo.setPath(audioPath);
                        photoInfo.setId(EditorUtils.millisSuffix());
                        photoInfo.setMixFactor(0);
                        timelinePos += (int) photoLength;
                        this.musicList.add(photoInfo.getMusic());
                    }
                }
                sceneIndex++;
            }
            return true;
        } catch (Exception e3) {
            // Any exception, such as a non-Scene element or a null media object, is logged and
            // cached as error 101 under EXTRACT_VIDEO_ERR, and the task returns false.
            UiLogger.logLink("#################### startSpeechText:" + e3.getMessage());
            SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.EXTRACT_VIDEO_ERR, 101, "", e3.getMessage());
            return false;
        }
    }

    /**
     * Receives doInBackground()'s result. The cancel check comes first, so a job marked in
     * pendingIds only goes to cancelTask() and never gets an export or a failure report from here.
     */
    @Override
    public void onResult(Boolean bool) {
        super.onResult(bool);
        if (SpeechTextManager.pendingIds.containsKey(this.uploadId)) {
            SpeechTextManager.cancelTask(this.uploadId, this.callback);
        } else if (bool.booleanValue()) {
           UiLogger.logLink("#################### soundInfoR:" + this.soundInfo);
            // A Music that throws while being added is printed and skipped; the export still runs
            // with the rest.
            VirtualAudio virtualAudio = new VirtualAudio(this.activity);
            int size = this.musicList.size();
            for (int i = 0; i < size; i++) {
                try {
                    UiLogger.logLink("#################### startSpeechText: time:" + this.musicList.get(i).getLineStart() + " - " + this.musicList.get(i).getLineEnd() + " , " + this.musicList.get(i).getTrimStart() + " - " + this.musicList.get(i).getTrimEnd());
                    virtualAudio.addMusic(this.musicList.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list is committed once, after all adds and before exportAudio().
            virtualAudio.commitMusicList();
            String path = PathUtils.getTempPath("Temp_audio_" + this.uploadId, "mp3");
            ExportAudioConfig exportAudioConfig = new ExportAudioConfig();
            exportAudioConfig.configure(2, 44100, 128000);
            // ExportEndListener gets the VirtualAudio so it can release it when the export ends.
            // It also gets this task so it can read uploadId, duration, type and the callback.
            virtualAudio.exportAudio(this.activity, path, exportAudioConfig, new ExportEndListener(this, path, virtualAudio));
        } else {
            // Failure path: type 34 reports the teleprompter event, 44 the record event and any
            // other type the text event. onFailed(-1) is sent only when a callback was given.
            if (this.type == 34) {
                AgentEvent.report("teleprompter_identify_faild");
            }else {
                if (this.type == 44) {
                    AgentEvent.report("identifyrecord_faild");
                }else {
                    AgentEvent.report("identifytext_faild");
                }
            }
            if (this.callback != null) {
                this.callback.onFailed(-1, this.uploadId, "separateFailed");
            }
        }
    }
}
