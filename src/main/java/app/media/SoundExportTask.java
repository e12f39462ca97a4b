/*
 * Exports the trimmed range of one queued sound for the next recognition step of a batch.
 * SpeechTextManager.startSoundExport creates it from recognizeBatch for whichever sound is next in
 * BATECH_UPLAOD_MAP, and the SoundExportListener it attaches carries the result onward. Every step
 * of a batch has the same uploadId, so each export is given the same Temp_audio_ name.
 */
package app.media;

import android.app.Activity;
import android.os.Handler;

import com.cylerix.core.VirtualAudio;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.models.shader.ExportAudioConfig;
import com.cylerix.core.thread.AsyncCallable;
import com.cylerix.model.SoundInfo;

import java.util.List;

import app.editor.log.UiLogger;
import app.player.callback.ExportCallback;

public final class SoundExportTask extends AsyncCallable<Void, Void, Boolean> {
    public final Activity activity;
    public final ExportCallback callback;
    public final int duration;
    public final Handler handler;
    public final SoundInfo soundInfo;
    public final List subtitles;
    public final int type;
    public final String uploadId;

    /**
     * The resolution argument is stored as duration and only travels on to recognition. The
     * subtitle list is the one shared by the whole batch.
     */
    public SoundExportTask(Activity context, SoundInfo soundInfo, String uploadId, int resolution, ExportCallback callback, Handler uiHandler, int type, List subtitleInfoList) {
        this.activity = context;
        this.soundInfo = soundInfo;
        this.uploadId = uploadId;
        this.duration = resolution;
        this.callback = callback;
        this.handler = uiHandler;
        this.type = type;
        this.subtitles = subtitleInfoList;
    }

    @Override
    public Boolean doInBackground(Void voidR) {
        try {
            VirtualAudio virtualAudio = new VirtualAudio(this.activity);
            try {
                // A failure to prepare the sound is printed, and the export does not run.
                Music music = this.soundInfo.getMusic();
                // The sound's own trim, converted with EditorUtils.millisToSeconds, becomes the
                // trim range. The sound is placed at timeline 0 with a length of trimEnd minus
                // trimStart.
                music.setTrimRange(EditorUtils.millisToSeconds(this.soundInfo.getTrimStart()), EditorUtils.millisToSeconds(this.soundInfo.getTrimEnd()));
                music.setTimelineRange(0.0f, EditorUtils.millisToSeconds(this.soundInfo.getTrimEnd()) - EditorUtils.millisToSeconds(this.soundInfo.getTrimStart()));
                virtualAudio.addMusic(music);
               UiLogger.logLink("################### startSpeechText:" + music.getDuration() + ", " + music.getIntrinsicDuration() + ", startTime:" + this.soundInfo.getTrimStart() + ", endTime:" + this.soundInfo.getTrimEnd());
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            virtualAudio.commitMusicList();
            String path = PathUtils.getTempPath("Temp_audio_" + this.uploadId, "mp3");
            ExportAudioConfig exportAudioConfig = new ExportAudioConfig();
            exportAudioConfig.configure(2, 44100, 128000);
            virtualAudio.exportAudio(this.activity, path, exportAudioConfig, new SoundExportListener(this,path,virtualAudio));
            return true;
        } catch (Exception e2) {
            return false;
        }
    }


    /**
     * No cancel check is made here; on a false result only the failure path below runs.
     */
    @Override
    public void onResult(Boolean bool) {
        super.onResult(bool);
        // A sound that could not be prepared stops the batch as an export failure does.
        if (!bool && this.callback != null) {
            SpeechTextManager.BATECH_UPLAOD_MAP.clear();
            SpeechTextManager.BATECH_UPLAOD_LIST.clear();
            this.callback.onFailed(-1, this.uploadId, "exportFailed");
        }
    }
}
