/*
 * Starts a recorded-sound batch. doInBackground() rebuilds SpeechTextManager's shared batch state
 * from muchSound and starts the batch progress animation. It reports a synchronous or asynchronous
 * event from the summed trimmed lengths, then exports only the first sound to
 * Temp_audio_<uploadId>.mp3 with a MusicExportListener. The other sounds are taken one at a time
 * from BATECH_UPLAOD_MAP after each recognition, by recognizeBatch calling startSoundExport. Usage
 * minutes are deducted here from duration as soon as the export has been started.
 */
package app.media;

import android.app.Activity;
import android.os.Handler;

import com.cylerix.core.VirtualAudio;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.models.shader.ExportAudioConfig;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.thread.AsyncCallable;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.model.SoundInfo;

import java.util.ArrayList;
import java.util.List;

import app.speech.WordTiming;
import app.editor.log.UiLogger;
import app.player.callback.ExportCallback;

public final class MusicExportTask extends AsyncCallable<Void, Void, Boolean> {
    /**
     * Raw list of SoundInfo. Its elements are cast, and it is copied into BATECH_UPLAOD_LIST.
     */
    public final ArrayList muchSound;
    public final String uploadId;
    public final ExportCallback callback;
    public final Activity activity;
    public final int duration;
    public final Handler handler;
    public final int type;

    public MusicExportTask(ArrayList muchSound, String uploadId, ExportCallback callback, Activity activity, int duration, Handler handler, int type) {
        this.muchSound = muchSound;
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
            // No extra step: progress is split among the sounds only.
            SpeechTextManager.extraCount = 0;
            SpeechTextManager.BATECH_UPLAOD_MAP.clear();
            SpeechTextManager.BATECH_UPLAOD_LIST.clear();
            SpeechTextManager.BATECH_UPLAOD_LIST.addAll(muchSound);
            // The progress step is 100 divided by the number of sounds, e.g. 4 sounds tick 2 to 25
            // every 300 ms. An empty list divides by zero here, and the catch returns false.
            SpeechTextManager.sendBatchProgress(true, 1, ((100 / (SpeechTextManager.BATECH_UPLAOD_LIST.size() + SpeechTextManager.extraCount))), this.uploadId,this.callback);
            int totalTime = 0;
            for (Object item : this.muchSound) {
                SoundInfo m = (SoundInfo) item;
                totalTime += m.getTrimEnd() - m.getTrimStart();
                // Map keys are the ids as strings. Two sounds with the same id share one entry, so
                // the map may hold fewer entries than the list.
                SpeechTextManager.BATECH_UPLAOD_MAP.put(String.valueOf(m.getId()),m);
            }
            // Example: trims of 40000 and 30000 ms sum to 70000, above 60 * 1000, so the
            // asynchronous event is reported.
            if (totalTime > 60 * 1000) {
                AgentEvent.report("identifyrecord_asynchronous");
            }else {
                AgentEvent.report("identifyrecord_synchronize");
            }
            // Empty subtitle list shared by every step of this batch. buildSubtitleEntries appends
            // to it, and the last step hands it to onExportFinished.
            List<WordTiming> wordTimings = new ArrayList<>();

            if (SpeechTextManager.BATECH_UPLAOD_LIST.size() > 0) {
                VirtualAudio virtualAudio = new VirtualAudio(this.activity);
                try {
                    // Only the first sound is mixed here. An exception while preparing it is
                    // printed, and the export still runs.
                    Music music = SpeechTextManager.BATECH_UPLAOD_LIST.get(0).getMusic();
                    music.setTrimRange(EditorUtils.millisToSeconds(SpeechTextManager.BATECH_UPLAOD_LIST.get(0).getTrimStart()), EditorUtils.millisToSeconds(SpeechTextManager.BATECH_UPLAOD_LIST.get(0).getTrimEnd()));
                    music.setTimelineRange(0f, EditorUtils.millisToSeconds(SpeechTextManager.BATECH_UPLAOD_LIST.get(0).getTrimEnd()) - EditorUtils.millisToSeconds(SpeechTextManager.BATECH_UPLAOD_LIST.get(0).getTrimStart()));
                    virtualAudio.addMusic(music);
                   UiLogger.logLink("################### startSpeechText:" + music.getDuration() + ", " + music.getIntrinsicDuration() + ", startTime:" + SpeechTextManager.BATECH_UPLAOD_LIST.get(0).getTrimStart() + ", endTime:" + SpeechTextManager.BATECH_UPLAOD_LIST.get(0).getTrimEnd());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                virtualAudio.commitMusicList();
                String path =  PathUtils.getTempPath("Temp_audio_" + uploadId, "mp3");
                ExportAudioConfig exportAudioConfig = new ExportAudioConfig();
                exportAudioConfig.configure(2, 44100, 128000);
                virtualAudio.exportAudio(this.activity, path, exportAudioConfig, new MusicExportListener(this, path, virtualAudio ,wordTimings));
            }
            // 按时长换算识别分钟数
            int minute = 60;
            // Same minute formula as ExportEndListener, but taken from duration rather than the
            // summed trims. 150000 gives 180, anything up to 60000 gives 60, and the result is
            // capped by getSoundTextCount().
            if (this.duration > 60 * 1000) {
                float cm = ((float)(this.duration)) / (60 * 1000);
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
            int totalTime1 = ConfigMng.getInstance().getInt("key_speech_use_time", 0);
            CoreService.getInstance().getPayModule().deductWealth2(2, minute + totalTime1,null );
            // true only means the export was started. onResult() ignores the result, so an exception here
            // reports nothing to the callback.
            return true;
        } catch (Exception e2) {
            return false;
        }
    }


    @Override
    public void onResult(Boolean bool) {
        super.onResult(bool);
    }
}
