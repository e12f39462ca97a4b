/*
 * Ends SceneExportTask's export of the mixed scene audio. After the release and the cancel check,
 * a success is recognized locally by recognizeBatch when totalDuration is under 60 * 1000, or
 * uploaded by uploadAndRecognizeBatch otherwise. Both calls pass id -1 (or a null sound, which
 * becomes -1) and totalDuration as width. recognizeBatch therefore uses totalDuration as the audio
 * length and leaves BATECH_UPLAOD_MAP as it is before moving on to any queued sounds.
 */
package app.media;

import com.cylerix.core.VirtualAudio;
import com.cylerix.core.agent.exception.SpeechTextErrorEvent;
import com.cylerix.core.listener.ExportListener;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;

import java.util.List;

import app.speech.WordTiming;
import app.editor.log.UiLogger;

public class SceneExportListener implements ExportListener {
    public final SceneExportTask task;
    public final String path;
    public final VirtualAudio audio;
    /**
     * Sum of every scene's duration in milliseconds as computed in SceneExportTask; photo scenes
     * count too.
     */
    public final int totalDuration;
    public final List<WordTiming> subtitleInfoList;

    public SceneExportListener(SceneExportTask exportTask, String path, VirtualAudio audio, int totalDuration, List<WordTiming> wordTimings) {
        this.task = exportTask;
        this.path = path;
        this.audio = audio;
        this.totalDuration = totalDuration;
        this.subtitleInfoList = wordTimings;
    }


    @Override
    public void onExportStart() {

    }

    @Override
    public void onExporting(int progress, int max) {

    }

    @Override
    public void onExportEnd(int result, int code, String message) {
        UiLogger.logLink("#################### startSpeechText onExportEnd: result:"+(result >= 0)+",duration:"+this.task.duration+",info:"+message+",extra:"+code+" , "+path);
        audio.release();
        if (SpeechTextManager.pendingIds.containsKey(this.task.uploadId)) {
            SpeechTextManager.cancelTask(task.uploadId, task.callback);
        } else {
            if (result >= 0) {
                // Example: totalDuration 45000 is recognized from the local file. The minutes are
                // deducted here because this path does not go through the upload.
                if (this.totalDuration < 60 * 1000) {
                    SpeechTextManager.recognizeBatch(this.task.activity, this.task.handler, this.task.uploadId, this.task.duration, path, this.task.type, -1, this.subtitleInfoList, this.totalDuration, this.task.callback);

                    // 按时长换算识别分钟数
                    int minute = 60;
                    if (this.task.duration > 60 * 1000) {
                        float cm = ((float)(this.task.duration)) / (60 * 1000);
                        if (cm > 1) {
                            minute = 60 + ((int)cm) * 60;
                        }else {
                            minute = ((int)cm) * 60;
                        }
                    }
                    if (minute > CoreService.getInstance().getAccountModule().getSoundTextCount()) {
                        minute = CoreService.getInstance().getAccountModule().getSoundTextCount();
                    }
                    CoreService.getInstance().getPayModule().deductSoundTextLocal(minute);
                    int totalTime = ConfigMng.getInstance().getInt("key_speech_use_time", 0);
                    CoreService.getInstance().getPayModule().deductWealth2(2, minute + totalTime,null );
                } else {
                    // With totalDuration above 0, uploadAndRecognizeBatch deducts the minutes
                    // itself once the upload succeeds.
                    SpeechTextManager.uploadAndRecognizeBatch(this.task.activity, this.task.handler, this.task.uploadId, this.task.duration, this.task.type, null, path, this.subtitleInfoList, this.totalDuration, this.task.callback);
                }

            } else {
                if (this.task.callback != null) {
                    SpeechTextManager.BATECH_UPLAOD_MAP.clear();
                    SpeechTextManager.BATECH_UPLAOD_LIST.clear();
                    task.callback.onFailed(result, task.uploadId, message);
                }
                SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.EXTRACT_VIDEO_ERR, result, "", message);
            }
        }
    }
}
