/*
 * Keeps the editor's current draft and stores it through DraftStore, running saves one at a time
 * on a single worker thread. submitSave queues a task that, holding the manager's lock, either
 * builds and inserts a complete new draft from the host's EditDataHandler and scene list, or
 * refreshes only the part named by cmd on the existing draft and updates it. The task then posts a
 * SaveDraftEventBean and calls the host's onSaveFinished. saveNow either queues a SaveTask that
 * re-reads every part while submitSave is paused, or updates the stored draft at once. attach and
 * setCallback must run first: without a context, saves do nothing, and without a host, submitSave
 * drops requests.
 */
package app.draft.save;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylerix.R;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.event.bean.SaveDraftEventBean;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.RunnablePriority;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.VideoOb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import draft.cache.DraftStore;
import app.editor.controller.EditDataHandler;
import app.editor.host.Task2;
import app.media.EditorUtils;
import app.media.ScreenConfig;
import app.editor.log.UiLogger;
import app.permission.ToastUtil;
import ui.aiautoclip.AutoClipController;

/**
 * 使用单线程池保存草稿
 */
public class DraftSaveManager {
    /**
     * Created lazily by getInstance; volatile so a thread passing the unlocked null check sees a
     * fully built instance.
     */
    private static volatile DraftSaveManager instance;
    private Context context;
    /**
     * Supplies editor state and receives onSaveFinished; while it is null, submitSave drops every
     * request.
     */
    private Callback host;
    /**
     * The same queue the executor takes tasks from, so clearing it drops saves that are waiting
     * but not one already running.
     */
    private BlockingQueue<Runnable> queue;
    private ThreadPoolExecutor executor;
    /**
     * Shared by queued saves, saveNow, SaveTask and Finisher; null means the next save builds and
     * inserts a new draft.
     */
    private ShortVideoInfoImp draft; //当前草稿
    /**
     * Set true when a save starts on a new draft and false when one updates an existing draft;
     * nothing here clears it after the insert.
     */
    private boolean saving;
    /**
     * Set true by submitSave and set back to false only through setRunning; saveNow reads it to
     * choose between queuing a full save and updating at once.
     */
    private boolean running = false;
    /**
     * Set by saveNow while its full save is pending and cleared by SaveTask or Finisher through
     * setPaused; while set, submitSave ignores requests.
     */
    private boolean paused = false;

    /**
     * The lock is taken only while no instance exists, and the second check stops two threads that
     * both saw null from each building one.
     */
    public static DraftSaveManager getInstance() {
        if (instance == null) {
            synchronized (DraftSaveManager.class) {
                if (instance == null) {
                    instance = new DraftSaveManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs any task on the save thread, creating the executor first when attach has not run or
     * release or shutdown removed it.
     */
    public void post(Runnable runnable) {
        if (executor == null) {
            createExecutor();
        }
        executor.execute(runnable);
    }

    public ShortVideoInfoImp getDraft() {
        return draft;
    }

    /**
     * The application context is kept rather than ctx, so the static singleton does not hold an
     * Activity; a new executor replaces the field's current one.
     */
    public void attach(Context ctx) {
        this.context = ctx.getApplicationContext();
        createExecutor();
    }

    private void createExecutor() {
        queue = new PriorityBlockingQueue<>();
        // One core and one maximum thread, so saves never overlap; PriorityBlockingQueue is
        // unbounded, so tasks wait in it and are taken in its priority order rather than arrival
        // order.
        executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, queue, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Returns the id DraftStore gives the inserted draft, or 0 without touching the store when
     * attach has not supplied a context.
     */
    public int saveDraft(ShortVideoInfoImp shortInfo) {
        if (context == null) {
            return 0;
        }
        DraftStore.getInstance().init(context);
        return DraftStore.getInstance().insertAndGetId(shortInfo);
    }

    public boolean getSaving() {
        return saving;
    }

    public boolean getRunning() {
        return running;
    }

    /**
     * Frees the current draft's sticker frames, drops waiting saves, stops the worker with
     * shutdownNow, which interrupts it, forgets the draft and stores -1 as the last draft id. A
     * later save or post builds a new executor.
     */
    public void release() {
        if (getDraft() != null && getDraft().getStickers() != null) {
            for (StickerInfo stickerInfo : getDraft().getStickers()) {
                stickerInfo.getLiteObject().recycleFrames();
            }
        }
        if (queue != null) {
            queue.clear();
            queue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        draft = null;
        writeDraftId(-1);
    }

    /**
     * Like release but keeps the current draft and its stored id, and also releases DraftStore;
     * saveDraft and saveDraftSync call init on it again before use.
     */
    public void shutdown() {
        if (queue != null) {
            queue.clear();
            queue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        DraftStore.getInstance().release();
    }

    public void save(final int cmd) {
        submitSave(cmd, false, false);
    }

    /**
     * Queues a save of the current draft for the part named by cmd; immediate and needPopup are
     * only passed through to onSaveFinished.
     */
    public void submitSave(final int cmd, final boolean immediate, final boolean needPopup) {
        if (host == null || paused) {
            return;
        }
        if (executor == null) {
            createExecutor();
        }

        // Marks that a save has been queued, so a later saveNow pauses and clears the queue
        // instead of updating directly.
        running = true;
        RunnablePriority wrapper = new RunnablePriority(1, (int)System.currentTimeMillis(), new Task2() {
            @Override
            public void run() {
                // Without an attached context the task returns before any work and the host gets
                // no onSaveFinished.
                if (getContext() == null) {
                    return;
                }
                // Holds the manager while the draft is filled in and stored, so setCurrentDraft
                // cannot switch the draft halfway through this save.
                synchronized (DraftSaveManager.this) {
                    try {
                        final EditDataHandler handler = getHost().getHandler();
                        // Duration in seconds: the host's edit duration in AI mode, 0 for an empty
                        // draft, otherwise the handler's timeline time, each passed through
                        // EditorUtils.millisToSeconds.
                        float duration = 0;
                        if (getHost().isAiMode()) {
                            duration = EditorUtils.millisToSeconds(getHost().getDuration());
                        } else if (getHost().isEmptyDraft()) {
                            duration = 0;
                        } else {
                            duration = EditorUtils.millisToSeconds(handler.getTimelineTime());
                        }
                        // No current draft means a first save, so a complete draft is built and
                        // inserted; otherwise only the parts chosen by cmd are refreshed and the
                        // stored draft is updated.
                        if (getDraft() == null) {
                            saving = true;
                            setDraft(new ShortVideoInfoImp(System.currentTimeMillis(), duration));
                            getDraft().setSynced(false);
                            getDraft().setDirty(handler.isDirty());
                            getDraft().setExportConfiguration(new ExportConfiguration.Builder().get());
                            getDraft().setUIConfiguration(new UIConfiguration.Builder().get());

                            if (getHost().isAiMode()) {//ai模板
                                // An AI draft gets a fixed name from resources, type 1, its
                                // auto-clip values and the export settings JSON, and the three
                                // default values are also written to ConfigMng under their keys
                                // and committed.
                                getDraft().setName(getContext().getString(R.string.index_txt_autoeditnoai2));
                                getDraft().setType(1);
                                getDraft().setAiMaxVolumeValue(getHost().getAutoClipController().getMaxVolume());
                                getDraft().setAiVolumeValue(getHost().getAutoClipController().getDefaultVolumeValue());
                                getDraft().setAiLengthValue(getHost().getAutoClipController().getDefaultLengthValue());
                                getDraft().setAiFatherValue(getHost().getAutoClipController().getDefaultFatherValue());
                                getDraft().setBitrateValue(getHost().getExportSettingJson());
                                ConfigMng.getInstance().putInt2("key_ai_volume_defvalue", getHost().getAutoClipController().getDefaultVolumeValue());
                                ConfigMng.getInstance().putInt2("key_ai_length_defvalue", getHost().getAutoClipController().getDefaultLengthValue());
                                ConfigMng.getInstance().putInt2("key_ai_father_defvalue", getHost().getAutoClipController().getDefaultFatherValue());
                                ConfigMng.getInstance().commit();
                            }

                            // Each scene is copied; an ExtSceneParam tag is replaced by its clone
                            // and a VideoOb tag on the first media object by a new VideoOb built
                            // from it, so the draft does not hold the editor's VideoOb instance.
                            ArrayList<Scene> scenes = new ArrayList<>();
                            List<Scene> handlerScenes = getHost().getSceneList();
                            for (int i = 0; i < handlerScenes.size(); i++) {
                                // A scene without a media object is copied without touching its
                                // media tag.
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
                            // For example, with a main media and three scenes, the draft stores
                            // only the first two.
                            getDraft().setScenes(scenes);
                            // Every part the handler offers is written, so a new draft starts
                            // complete; effects are taken in their sorted order.
                            getDraft().setWords(handler.getWords());
                            getDraft().setRecordings(handler.copyRecordingsList());
                            getDraft().setEffectSounds(handler.copyEffectSounds());
                            getDraft().setTrimmedMusic(handler.getTrimmedMusic());
                            getDraft().setStickers(handler.getStickers());
                            getDraft().setMosaics(handler.getMosaics());
                            getDraft().setEffects(handler.getSortedEffects());
                            getDraft().setVoiceType(handler.getVoiceType());
                            getDraft().setFilters(handler.getFilters());
                            getDraft().setAudioInfo(handler.getVolume(), handler.getMusicVolume(), handler.isMuted(), handler.getRecordIndex(), handler.getMusic(), handler.getStepTitle());
                            getDraft().setCanvasInfo(handler.getSceneIndex(), handler.getCanvasScale());
                            getDraft().setWatermarkInfo(handler.getWatermarkInfo());
                            getDraft().setSelectInfo(handler.getSelectedIndex(), handler.isModeLocked());
                            getDraft().setCollages(handler.getCollages());
                            getDraft().setGraffiti(handler.getTrimmedGraffiti());
                            getDraft().setVoiceVolume(handler.getVoiceVolume());
                            getDraft().setBackgroundColor(handler.getBackgroundColor());
                            // Outside AI mode only, the word draft is stored together with whether
                            // a main media is present.
                            if (!getHost().isAiMode()) {
                                getDraft().setWordDraft(handler.getWordDraft(), handler.getMainMedia() != null);
                            }
                            getDraft().setWordTemplate(handler.getWordTemplate());
                            getDraft().setScreenConfig(ScreenConfig.screenWidth);
                            // The handler's cover info is set only after prepareSave runs, so
                            // prepareSave works without it.
                            getDraft().prepareSave();
                            getDraft().setCoverInfo(handler.getCoverInfo());
                            int result = DraftStore.getInstance().insertAndGetId(getDraft());
                            if (result == -1) {//草稿保存失败
                                // Dropping the draft makes the next save start over with a fresh
                                // insert; the event and onSaveFinished below still run.
                                setDraft(null);
                            } else {
                                // 数据上报
                                AgentEvent.report("draft_save");

                                // The returned id becomes the draft's id and the last saved id, so
                                // later saves take the existing-draft path below.
                                getDraft().setId(result);
                                //保存最近一次草稿id
                                writeDraftId(result);
                            }
                        } else {
                            saving = false;
                            getDraft().setDuration(duration);
                            getDraft().setUpdateTime(System.currentTimeMillis());
                            if (getHost().isAiMode()) {
                                getDraft().setAiMaxVolumeValue(getHost().getAutoClipController().getMaxVolume());
                                getDraft().setAiVolumeValue(getHost().getAutoClipController().getDefaultVolumeValue());
                                getDraft().setAiLengthValue(getHost().getAutoClipController().getDefaultLengthValue());
                                getDraft().setAiFatherValue(getHost().getAutoClipController().getDefaultFatherValue());
                                UiLogger.logLink("################### bitrateValue save:"+getHost().getExportSettingJson());
                                getDraft().setBitrateValue(getHost().getExportSettingJson());
                                ConfigMng.getInstance().putInt2("key_ai_volume_defvalue", getHost().getAutoClipController().getDefaultVolumeValue());
                                ConfigMng.getInstance().putInt2("key_ai_length_defvalue", getHost().getAutoClipController().getDefaultLengthValue());
                                ConfigMng.getInstance().putInt2("key_ai_father_defvalue", getHost().getAutoClipController().getDefaultFatherValue());
                                ConfigMng.getInstance().commit();
                            }
                            // cmd picks the part that changed: 1, 14, 11, 8 and 4 rebuild the
                            // scenes and word draft, each other listed value refreshes one part,
                            // and any other value refreshes none, so only duration, update time,
                            // screen width and AI values change. For example, cmd 9 rewrites only
                            // the mosaics before the update.
                            if (cmd == 1
                                    || cmd == 14
                                    || cmd == 11
                                    || cmd == 8
                                    || cmd == 4) {
                                ArrayList<Scene> scenes = new ArrayList<>();
                                List<Scene> handlerScenes = getHost().getSceneList();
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
                                if (handler.getMainMedia() != null && !scenes.isEmpty()) {
                                    scenes.remove(scenes.size() - 1);
                                }
                                // Unlike the new-draft path and cmd 15, this branch sets the word
                                // draft in AI mode as well.
                                getDraft().setWordDraft(handler.getWordDraft(), handler.getMainMedia() != null);
                                getDraft().setScenes(scenes);
                            } else if (cmd == 6) {
                                getDraft().setEffects(handler.getSortedEffects());
                            } else if (cmd == 9) {
                                getDraft().setMosaics(handler.getMosaics());
                            } else if (cmd == 12) {
                                getDraft().setGraffiti(handler.getTrimmedGraffiti());
                            } else if (cmd == 30) {
                                getDraft().setWords(handler.getWords());
                                getDraft().setWordTemplate(handler.getWordTemplate());
                            } else if (cmd == 31) {
                                getDraft().setStickers(handler.getStickers());
                            } else if (cmd == 5
                                    || cmd == 20) {
                                getDraft().setCollages(handler.getCollages());
                            } else if (cmd == 33) {
                                getDraft().setEffectSounds(handler.copyEffectSounds());
                            } else if (cmd == 34) {
                                getDraft().setRecordings(handler.copyRecordingsList());
                            } else if (cmd == 32) {
                                getDraft().setTrimmedMusic(handler.getTrimmedMusic());
                            } else if (cmd == 7) {
                                getDraft().setFilters(handler.getFilters());
                            } else if (cmd == 13) {
                                getDraft().setCoverInfo(handler.getCoverInfo());
                            } else if (cmd == 15) {
                                if (!getHost().isAiMode()) {
                                    getDraft().setWordDraft(handler.getWordDraft(), handler.getMainMedia() != null);
                                }
                            } else if (cmd == 61) {
                                getDraft().setVoiceVolume(handler.getVoiceVolume());
                            } else if (cmd == 62) {
                                getDraft().setVoiceType(handler.getVoiceType());
                            }else if (cmd == 2) {
                                getDraft().setCanvasInfo(handler.getSceneIndex(), handler.getCanvasScale());
                            }else if (cmd == 10) {
                                getDraft().setWatermarkInfo(handler.getWatermarkInfo());
                            }
                            getDraft().setScreenConfig(ScreenConfig.screenWidth);

                            DraftStore.getInstance().init(getContext());
                            if (getHost().isAiMode()) {//ai模板
                                getDraft().setAiMaxVolumeValue(getHost().getAutoClipController().getMaxVolume());
                                getDraft().setAiVolumeValue(getHost().getAutoClipController().getDefaultVolumeValue());
                                getDraft().setAiLengthValue(getHost().getAutoClipController().getDefaultLengthValue());
                                getDraft().setAiFatherValue(getHost().getAutoClipController().getDefaultFatherValue());
                            }
                            // The draft keeps its id, and writeDraftId is not called on this path.
                            DraftStore.getInstance().update(getDraft());
                        }
                        // Both branches end here, even after a failed insert: the event is posted
                        // to the default EventBus, then the host gets the cmd with the flags
                        // passed to submitSave.
                        org.greenrobot.eventbus.EventBus.getDefault().post(GlobalEvent.create(new SaveDraftEventBean()));
                        getHost().onSaveFinished(cmd, immediate, needPopup);
                    } catch (Exception e) {
                        // Any failure is printed and swallowed, and the host gets no onSaveFinished for
                        // this request.
                        e.printStackTrace();
                    }
                }
            }
        });
        executor.execute(wrapper);
    }

    /**
     * 立即保存草稿，保存任务进行中时改为排队执行完整保存
     */
    public void saveNow(final boolean immediate, final boolean canShowToast) {
        if (executor == null) {
            createExecutor();
        }

        // running is true once any submitSave has run, unless setRunning(false) was called.
        // Pausing makes submitSave drop new requests until SaveTask or Finisher clears it, and
        // clearing the queue drops saves that have not started; one already running finishes first
        // on the single thread.
        if (running) {
            paused = true;
            queue.clear();
            executor.execute(new RunnablePriority(10, new SaveTask(this, immediate, canShowToast)));
        } else {
            try {
                // Otherwise the stored draft is updated on the calling thread without re-reading
                // the editor. Without a draft, only onSaveFinished runs, with cmd 0.
                if (draft != null) {
                    draft.setUpdateTime(System.currentTimeMillis());
                    if (getHost().isAiMode()) {
                        draft.setAiMaxVolumeValue(getHost().getAutoClipController().getMaxVolume());
                        draft.setAiVolumeValue(getHost().getAutoClipController().getDefaultVolumeValue());
                        draft.setAiLengthValue(getHost().getAutoClipController().getDefaultLengthValue());
                        draft.setAiFatherValue(getHost().getAutoClipController().getDefaultFatherValue());
                        ConfigMng.getInstance().putInt2("key_ai_volume_defvalue", getHost().getAutoClipController().getDefaultVolumeValue());
                        ConfigMng.getInstance().putInt2("key_ai_length_defvalue", getHost().getAutoClipController().getDefaultLengthValue());
                        ConfigMng.getInstance().putInt2("key_ai_father_defvalue", getHost().getAutoClipController().getDefaultFatherValue());
                        ConfigMng.getInstance().commit();
                    }
                    DraftStore.getInstance().update(draft);
                    // The toast appears only when canShowToast is set. The flag is also passed on
                    // to onSaveFinished.
                    if (canShowToast) {
                        ToastUtil.showText(context.getString(R.string.index_txt_tips28));
                    }
                }
                getHost().onSaveFinished(0, immediate, canShowToast);
            } catch (Exception e) {
                // A failure is printed, and the host gets no onSaveFinished.
                e.printStackTrace();
            }
        }
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setCallback(Callback host) {
        this.host = host;
    }

    Callback getHost() {
        return host;
    }

    Context getContext() {
        return context;
    }

    void setDraft(ShortVideoInfoImp draft) {
        this.draft = draft;
    }

    /**
     * Called by SaveTask and Finisher to let submitSave accept requests again.
     */
    void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Stores id under draft_id in the draft_save preferences with apply, which writes to disk in
     * the background; does nothing before attach.
     */
    private void writeDraftId(int id) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("draft_save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("draft_id", id);
        editor.apply();
    }

    /**
     * A non-null draft becomes current and its id is remembered. Null queues a save that, with
     * draft now null, creates and inserts a new draft. A save that is filling in the draft
     * finishes first.
     */
    public synchronized void setCurrentDraft(ShortVideoInfoImp draft) {
        // submitSave only queues the save and the worker takes this lock later, so calling it
        // while holding the lock does not block.
        this.draft = draft;

        if (draft != null) {
            writeDraftId(draft.getId());
        } else {
            submitSave(1, false, false);
        }
    }

    /**
     * Updates shortInfo's stored row and returns the store's result narrowed to int, or 0 without
     * a context.
     */
    public int saveDraftSync(ShortVideoInfoImp shortInfo) {
        if (context == null) {
            return 0;
        }
        DraftStore.getInstance().init(context);
        return (int) DraftStore.getInstance().update(shortInfo);
    }


    /**
     * 保存草稿 宿主
     */
    public interface Callback {
        /**
         * Source of every editor part a save writes; SaveTask stops early when this returns null.
         */
        EditDataHandler getHandler();

        /**
         * Scenes copied into the draft; with a main media the last one is not stored.
         */
        List<Scene> getSceneList();

        /**
         * Called after a save with the cmd saved, 0 from saveNow, SaveTask and Finisher, and the
         * immediate and popup or toast flags the caller passed.
         */
        void onSaveFinished(int cmd, boolean autoExit, boolean showToast);

        /**
         * When true outside AI mode, the saved duration is 0.
         */
        boolean isEmptyDraft();

        /**
         * Switches the duration source, adds the auto-clip values to the draft and skips the word
         * draft on new and cmd 15 saves.
         */
        boolean isAiMode();
        /**
         * Must be non-null in AI mode, since its values are read on every AI save.
         */
        AutoClipController getAutoClipController();
        /**
         * Used as the draft duration only in AI mode.
         */
        int getDuration();//获取编辑时的编辑的时长

        /**
         *保存草稿，完成后执行 task
         */
        void saveDraft(ShortVideoInfoImp draft, boolean needQueue, Runnable task);

        /**
         * The export settings as JSON, kept with the draft (ShortVideoInfoImp.getExportParams).
         */
        String getExportSettingJson();

        boolean isExporting();

        int getCurrentMode();

        boolean canDeleteSingleVideo();
    }
}
