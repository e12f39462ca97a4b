/*
 * Runs on the save thread after saveNow has paused submitSave and cleared waiting saves, filling
 * the manager's current draft in one pass. It creates a draft with default configurations when
 * none exists, otherwise refreshes duration and update time. The manager stays paused until
 * Finisher runs, or until this task stops on a missing handler or an exception.
 */
package app.draft.save;

import com.cylerix.config.ExportConfiguration;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.VideoOb;

import java.util.ArrayList;
import java.util.List;

import app.editor.controller.EditDataHandler;
import app.editor.host.Task2;
import app.media.EditorUtils;

/**
 * The full save that saveNow queues. Every part of the draft is re-read from the editor, the
 * host's saveDraft writes it, and Finisher then stores it.
 */
public class SaveTask implements Task2 {
    /**
     * The manager whose draft, host and paused flag this task and its Finisher use.
     */
    final DraftSaveManager manager;
    /**
     * immediate and notifyUser come from saveNow and are passed unchanged to onSaveFinished.
     */
    final boolean immediate;
    final boolean notifyUser;

    public SaveTask(DraftSaveManager manager, boolean immediate, boolean notifyUser) {
        this.manager = manager;
        this.immediate = immediate;
        this.notifyUser = notifyUser;
    }

    @Override
    public void run() {
        EditDataHandler handler = manager.getHost().getHandler();
        // Without a handler the task ends here and no Finisher runs, so submitSave is let go.
        if (handler == null) {
            manager.setPaused(false);
            return;
        }

        try {
            // Chosen as in submitSave: the host's duration in AI mode, 0 for an empty draft,
            // otherwise the timeline time, each through millisToSeconds.
            float duration = 0;
            if (manager.getHost().isAiMode()) {
                duration = EditorUtils.millisToSeconds(manager.getHost().getDuration());
            } else if (manager.getHost().isEmptyDraft()) {
                duration = 0;
            } else {
                duration = EditorUtils.millisToSeconds(handler.getTimelineTime());
            }
            boolean newDraft;
            // newDraft records whether this task created the draft, which tells Finisher to insert
            // rather than update. Unlike submitSave, neither synced nor dirty is set here;
            // Finisher sets dirty before inserting.
            if (manager.getDraft() == null) {
                newDraft = true;
                // A new draft is not inserted here. Finisher inserts it after saveDraft completes.
                manager.setDraft(new ShortVideoInfoImp(System.currentTimeMillis(), duration));
                manager.getDraft().setExportConfiguration(new ExportConfiguration.Builder().get());
                manager.getDraft().setUIConfiguration(new UIConfiguration.Builder().get());
            } else {
                newDraft = false;
                manager.getDraft().setDuration(duration);
                manager.getDraft().setUpdateTime(System.currentTimeMillis());
            }

            // In AI mode the auto-clip values go on the draft and the three defaults are committed
            // to ConfigMng; unlike submitSave, the export settings JSON is not stored here.
            if (manager.getHost().isAiMode()) {
                manager.getDraft().setAiMaxVolumeValue(manager.getHost().getAutoClipController().getMaxVolume());
                manager.getDraft().setAiVolumeValue(manager.getHost().getAutoClipController().getDefaultVolumeValue());
                manager.getDraft().setAiLengthValue(manager.getHost().getAutoClipController().getDefaultLengthValue());
                manager.getDraft().setAiFatherValue(manager.getHost().getAutoClipController().getDefaultFatherValue());
                ConfigMng.getInstance().putInt2("key_ai_volume_defvalue", manager.getHost().getAutoClipController().getDefaultVolumeValue());
                ConfigMng.getInstance().putInt2("key_ai_length_defvalue", manager.getHost().getAutoClipController().getDefaultLengthValue());
                ConfigMng.getInstance().putInt2("key_ai_father_defvalue", manager.getHost().getAutoClipController().getDefaultFatherValue());
                ConfigMng.getInstance().commit();
            }

            // Scenes are copied with a cloned ExtSceneParam tag and a new VideoOb, as in
            // submitSave.
            ArrayList<Scene> scenes = new ArrayList<>();
            List<Scene> handlerScenes = manager.getHost().getSceneList();
            for (int i = 0; i < handlerScenes.size(); i++) {
                final Scene scene = handlerScenes.get(i).copy();
                if (scene.getTag() instanceof ExtSceneParam) {
                    scene.setTag(((ExtSceneParam) scene.getTag()).clone());
                }
                if (scene.firstMediaObject() != null && scene.firstMediaObject().getTag() instanceof VideoOb) {
                    scene.firstMediaObject().setTag(new VideoOb((VideoOb) scene.firstMediaObject().getTag()));
                }
                scenes.add(scene);
            }
            // 有主媒体时去掉最后一个场景
            if (handler.getMainMedia() != null && !scenes.isEmpty()) {
                // An empty scene list is left as it is.
                scenes.remove(scenes.size() - 1);
            }

            // The draft is read again; if it has become null since it was set above, the task
            // returns without saving or calling the host.
            if (manager.getDraft() == null) {
                return;
            }

            manager.getDraft().setScenes(scenes);
            manager.getDraft().setWords(handler.getWords());
            manager.getDraft().setRecordings(handler.copyRecordingsList());
            manager.getDraft().setEffectSounds(handler.copyEffectSounds());
            manager.getDraft().setTrimmedMusic(handler.getTrimmedMusic());
            manager.getDraft().setStickers(handler.getStickers());
            manager.getDraft().setMosaics(handler.getMosaics());
            // Effects come from getEffects here, while submitSave stores getSortedEffects.
            manager.getDraft().setEffects(handler.getEffects());
            manager.getDraft().setVoiceType(handler.getVoiceType());
            manager.getDraft().setFilters(handler.getFilters());
            manager.getDraft().setAudioInfo(handler.getVolume(), handler.getMusicVolume(), handler.isMuted(), handler.getRecordIndex(), handler.getMusic(), handler.getStepTitle());
            manager.getDraft().setCanvasInfo(handler.getSceneIndex(), handler.getCanvasScale());
            manager.getDraft().setSelectInfo(handler.getSelectedIndex(), handler.isModeLocked());
            manager.getDraft().setCollages(handler.getCollages());
            manager.getDraft().setGraffiti(handler.getTrimmedGraffiti());
            manager.getDraft().setVoiceVolume(handler.getVoiceVolume());
            manager.getDraft().setBackgroundColor(handler.getBackgroundColor());
            if (!manager.getHost().isAiMode()) {
                manager.getDraft().setWordDraft(handler.getWordDraft(), handler.getMainMedia() != null);
            }
            manager.getDraft().setCoverInfo(handler.getCoverInfo());
            manager.getDraft().setWordTemplate(handler.getWordTemplate());
            // needQueue is false; the host writes the draft, then runs the Finisher, which does
            // the DraftStore insert or update and calls onSaveFinished.
            manager.getHost().saveDraft(manager.getDraft(), false, new Finisher(SaveTask.this, newDraft, handler));
        } catch (Exception e) {
            // On failure submitSave is unpaused, and the host still gets onSaveFinished with cmd
            // 0, unlike submitSave, which reports nothing after an exception.
            e.printStackTrace();
            manager.setPaused(false);
            manager.getHost().onSaveFinished(0, immediate, notifyUser);
        }
    }
}
