/*
 * Ends the export of one queued sound in a batch. After releasing the VirtualAudio and checking
 * for a cancel, it hands the file to recognizeBatch when the sound's trimmed length is under 60 *
 * 1000, or to uploadAndRecognizeBatch otherwise, along with the task's shared subtitle list.
 * recognizeBatch then removes the sound from BATECH_UPLAOD_MAP and either starts the next
 * SoundExportTask or finishes the batch. A failed export clears the batch state, calls onFailed
 * and caches the error.
 */
package app.media;

import com.cylerix.core.VirtualAudio;
import com.cylerix.core.agent.exception.SpeechTextErrorEvent;
import com.cylerix.core.listener.ExportListener;

import app.editor.log.UiLogger;

public class SoundExportListener implements ExportListener {

    public final SoundExportTask task;
    public final String path;
    public final VirtualAudio audio;

    public SoundExportListener(SoundExportTask exportTask, String path, VirtualAudio audio) {
        this.task = exportTask;
        this.path = path;
        this.audio = audio;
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
                // Example: a sound trimmed 0–45000 is 45000 ms long, so it is recognized from the
                // local file.
                if ((task.soundInfo.getTrimEnd()) - task.soundInfo.getTrimStart() < 60 * 1000) {
                    SpeechTextManager.recognizeBatch(this.task.activity, this.task.handler, this.task.uploadId, this.task.duration, path, this.task.type, task.soundInfo.getId(), this.task.subtitles, 0 ,this.task.callback);
                } else {
                    SpeechTextManager.uploadAndRecognizeBatch(this.task.activity, this.task.handler, this.task.uploadId, this.task.duration, this.task.type, task.soundInfo, path, this.task.subtitles, 0 ,this.task.callback);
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
