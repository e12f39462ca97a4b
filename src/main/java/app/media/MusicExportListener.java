/*
 * Ends the export that MusicExportTask started for the first queued sound. After releasing the
 * VirtualAudio and checking for a cancel, a successful export is recognized locally through
 * recognizeBatch when that sound's trimmed length is under 60 * 1000; otherwise it is uploaded
 * first through uploadAndRecognizeBatch. Both calls get the shared subtitleInfoList, which the
 * later steps of the batch keep appending to. A failed export clears the batch map and list,
 * reports onFailed and caches the error.
 */
package app.media;

import com.cylerix.core.VirtualAudio;
import com.cylerix.core.agent.exception.SpeechTextErrorEvent;
import com.cylerix.core.listener.ExportListener;

import java.util.List;

import app.speech.WordTiming;
import app.editor.log.UiLogger;

public class MusicExportListener implements ExportListener {

    public final MusicExportTask task;
    public final String path;
    public final VirtualAudio audio;
    public final List<WordTiming> subtitleInfoList;

    public MusicExportListener(MusicExportTask exportTask, String path, VirtualAudio audio, List<WordTiming> wordTimings) {
        this.task = exportTask;
        this.path = path;
        this.audio = audio;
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
                // Reads element 0 of BATECH_UPLAOD_LIST, the sound MusicExportTask exported.
                // Example: trim 5000–70000 is 65000 ms, so it is uploaded.
                if ((SpeechTextManager.BATECH_UPLAOD_LIST.get(0).getTrimEnd()) - SpeechTextManager.BATECH_UPLAOD_LIST.get(0).getTrimStart() < 60 * 1000) {
                    // Passing the sound's id lets recognizeBatch look up its timeline start and
                    // remove it from the map; that removal is what moves the batch on to the next
                    // sound.
                    SpeechTextManager.recognizeBatch(this.task.activity, this.task.handler, this.task.uploadId, this.task.duration, path, this.task.type, SpeechTextManager.BATECH_UPLAOD_LIST.get(0).getId(), this.subtitleInfoList, 0 ,this.task.callback);
                } else {
                    // width 0 means uploadAndRecognizeBatch deducts no minutes; MusicExportTask
                    // already deducted them.
                    SpeechTextManager.uploadAndRecognizeBatch(this.task.activity, this.task.handler, this.task.uploadId, this.task.duration, this.task.type, SpeechTextManager.BATECH_UPLAOD_LIST.get(0), path, this.subtitleInfoList, 0 ,this.task.callback);
                }

            } else {
                if (this.task.callback != null) {
                    // The batch map and list are cleared only when a callback exists; the error is
                    // cached either way.
                    SpeechTextManager.BATECH_UPLAOD_MAP.clear();
                    SpeechTextManager.BATECH_UPLAOD_LIST.clear();
                    task.callback.onFailed(result, task.uploadId, message);
                }
                SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.EXTRACT_VIDEO_ERR, result, "", message);
            }
        }
    }
}
