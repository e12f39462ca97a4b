/*
 * Completes an AudioSeparateTask once its mixed audio has been written to path. It always releases
 * the VirtualAudio first, then stops if a cancel is found in pendingIds. A successful export
 * (result 0 or above) starts recognition: by upload through uploadAndRecognizeText when the task's
 * duration is above 60 * 1000, otherwise directly through recognizeText. It then deducts usage
 * minutes and sets SpeechTextManager.idle. A failed export reports an event chosen by type, calls
 * onFailed with the export's own result and message, and caches the error.
 */
package app.media;

import com.cylerix.core.VirtualAudio;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.exception.SpeechTextErrorEvent;
import com.cylerix.core.listener.ExportListener;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;

import app.editor.log.UiLogger;

public class ExportEndListener implements ExportListener {

    public final AudioSeparateTask task;
    public final String path;
    public final VirtualAudio audio;

    public ExportEndListener(AudioSeparateTask separateTask, String path, VirtualAudio audio) {
        this.task = separateTask;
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
        // Released before any other step, on every path including a cancel.
        audio.release();
        if (SpeechTextManager.pendingIds.containsKey(task.uploadId)) {
            SpeechTextManager.cancelTask(task.uploadId, task.callback);
        } else {
            if (result >= 0) {
                // Example: duration 90000 takes the upload branch; 60000 or less takes the local
                // one.
                if (task.duration > 60 * 1000) {
                    if (task.type == 42 || task.type == 43) {
                        AgentEvent.report("identifytext_asynchronous");
                    }else {
                        if (task.type == 44) {
                            AgentEvent.report("identifyrecord_asynchronous");
                        }
                    }
                    if (task.callback != null) {
                        SpeechTextManager.sendProgress(true,20,20, task.uploadId,task.callback);
                    }
                    // Ticks 22 to 39 every 300 ms while the upload runs; recognizeText later takes
                    // over from 41.
                    SpeechTextManager.sendProgress(true,21,39, task.uploadId, task.callback);
                    SpeechTextManager.uploadAndRecognizeText(task.activity, path, task.uploadId, task.index, task.duration, task.beginTime, task.type,task.callback);
                } else {
                    if (task.type == 42 || task.type == 43) {
                        AgentEvent.report("identifytext_synchronize");
                    }else {
                        if (task.type == 44) {
                            AgentEvent.report("identifyrecord_synchronize");
                        }
                    }
                    if (task.callback != null) {
                        // With min and max both 40 no step rule applies, so a single 40 is posted
                        // and nothing more is scheduled.
                        SpeechTextManager.sendProgress(true,40,40, task.uploadId,task.callback);
                    }
                    SpeechTextManager.recognizeText(task.activity, path, task.uploadId, task.index, task.duration, task.beginTime, task.type,task.callback);
                }
                // 按时长换算识别分钟数
                int minute = 60;
                // Example: duration 150000 gives cm 2.5 and minute 60 + 2 * 60 = 180; any duration
                // up to 60000 keeps 60. The result is then capped at the account's
                // getSoundTextCount().
                if (task.duration > 60 * 1000) {
                    float cm = ((float)(task.duration)) / (60 * 1000);
                    if (cm > 1) {
                        minute = 60 + ((int)cm) * 60;
                    }else {
                        minute = ((int)cm) * 60;
                    }
                }
                if (minute > CoreService.getInstance().getAccountModule().getSoundTextCount()) {
                    minute = CoreService.getInstance().getAccountModule().getSoundTextCount();
                }
                // Deductions happen as soon as recognition is started, before its result is known.
                // deductWealth2 is given minute plus the stored key_speech_use_time.
                CoreService.getInstance().getPayModule().deductSoundTextLocal(minute);
                int totalTime = ConfigMng.getInstance().getInt("key_speech_use_time", 0);
                CoreService.getInstance().getPayModule().deductWealth2(2, minute + totalTime,null );
                SpeechTextManager.idle = true;
            } else {
                if (task.type == 34) {
                    AgentEvent.report("teleprompter_identify_faild");
                }else {
                    if (task.type == 44) {
                        AgentEvent.report("identifyrecord_faild");
                    }else {
                        AgentEvent.report("identifytext_faild");
                    }
                }
                if (task.callback != null) {
                    // The callback gets the export's own result code and message, and the same
                    // values are cached under EXTRACT_VIDEO_ERR.
                    task.callback.onFailed(result, task.uploadId, message);
                }
                SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.EXTRACT_VIDEO_ERR, result, "", message);
            }
        }
    }
}
