/*
 * Persists the editor's current project as a draft record in BatchStore, using a single worker
 * thread fed by a priority queue. onSaveDraft queues an incremental save. That save either builds
 * and inserts a new ShortVideoInfoImp from the listener's ParamHandler, or, when a draft is
 * already current in shortInfo, refreshes only the section named by its request code.
 * onSaveDraftAll drops any waiting incremental saves and queues one save of every section, holding
 * draftLocked so no new incremental saves are queued until it ends. init must be called before
 * use, because the store wrappers, the queries and onSaveDraft's task do nothing or return 0 or
 * null without a Context. captureCover renders one frame of the scenes into the draft's cover
 * file.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.event.bean.SaveDraftEventBean;
import com.cylerix.core.utils.ConfigMng;
import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import base.core.kit.utils.BitmapFileUtils;
import base.core.kit.utils.ToastUtil;
import base.log.core.Logger;
import base.editor.ai.helper.AiAutoEditHelper;
import base.editor.db.BatchStore;
import base.editor.model.handler.ParamHandler;
import base.editor.task.Task2;
import base.editor.utils.PathUtils;
import base.editor.utils.TimeUtils;
import base.editor.utils.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton reached through getInstance. Its draft state, executor and listener are
 * shared by every caller.
 */
public class DraftManager {

    /**
     * Application context set by init. A null value is the signal used throughout to skip store
     * work.
     */
    private Context context;
    /**
     * Worker with exactly one thread, so queued saves never run against each other. It is created
     * lazily and set back to null on exit.
     */
    private ThreadPoolExecutor executor;
    /**
     * Same queue object that backs the executor. Clearing it drops saves that are waiting but have
     * not started.
     */
    private BlockingQueue<Runnable> queue;
    /**
     * Source of all editor state read during saves and cover capture. Saves return early while it
     * is null.
     */
    private OnDraftListener listener;
    private ShortVideoInfoImp shortInfo;
    /**
     * Set true when onSaveDraft inserts a new draft and false when it updates an existing one.
     * onSaveDraftAll tracks newness in a local instead.
     */
    private boolean firstImport;
    /**
     * Becomes true once any incremental save has been queued. Only setIsUpdate clears it again.
     * onSaveDraftAll uses it to choose between a queued full save and an immediate light update.
     */
    private boolean updating = false;
    /**
     * True while a full save is pending or running. It is volatile because the caller's thread
     * sets it and reads it, while the worker thread clears it.
     */
    private volatile boolean draftLocked = false;


    /**
     * Double-checked locking: the unsynchronized check avoids taking the class lock once the
     * instance exists. The second check stops two threads that both saw null from each creating
     * one.
     */
    public static DraftManager getInstance() {
        if (instance == null) {
            synchronized (DraftManager.class) {
                if (instance == null) {
                    instance = new DraftManager();

                }
            }
        }
        return instance;

    }

    /**
     * Volatile so that a thread taking the fast path sees a fully constructed instance.
     */
    private static volatile DraftManager instance;

    public void setListener(OnDraftListener listener) {
        this.listener = listener;
    }

    public void setFirstImport(boolean firstImport) {
        this.firstImport = firstImport;
    }

    /**
     * Setting null starts a save with request code 1. Because no draft is current, that save
     * creates a new draft. A save that is filling in the draft finishes first.
     */
    public synchronized void setShortInfo(ShortVideoInfoImp item) {
        this.shortInfo = item;
        if (item != null) {
            // Adopting an existing draft writes its id to SharedPreferences straight away, so the
            // stored id matches shortInfo.
            saveDraftId(item.getId());
        } else {
            onSaveDraft(1, false, false);
        }
    }

    public ShortVideoInfoImp getShortVideoInfoImp() {
        return shortInfo;
    }

    /**
     * Runs arbitrary work on the same single save thread, queued behind any pending saves. The
     * executor is created first if exit or no init left none.
     */
    public void execute(Runnable runnable) {
        if (executor == null) {
            createExecutor();
        }
        executor.execute(runnable);
    }

    /**
     * Incremental save that neither exits nor moves to the next step.
     */
    public void onSaveDraft(int requestCode) {
        onSaveDraft(requestCode, false, false);
    }

    /**
     * 保存草稿
     */
    public void onSaveDraft(final int requestCode, final boolean isExit, final boolean isNextStep) {
        // No save is queued without a listener, or while a full save holds the lock. The dropped
        // request is not retried later.
        if (listener == null || draftLocked) {
            return;
        }
        if (executor == null) {
            createExecutor();
        }
        // Marks that incremental saves have happened, so a later onSaveDraftAll queues a full save
        // instead of the light path.
        updating = true;
        // Incremental saves are queued with first argument 1 and the current time cast to int.
        // Full saves use 10.
        executor.execute(new RunnablePriority(1, (int) System.currentTimeMillis(), new Task2() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                // Holds the manager while the draft is filled in and stored, so setShortInfo
                // cannot switch the draft halfway through this save.
                synchronized (DraftManager.this) {
                    try {

                        // All draft content is read from this handler, except the scene list and
                        // the AI values, which come from the listener.
                        final ParamHandler handler = listener.getHandler();
                        float duration;
                        // Duration source, in this order: the AI video duration for AI edits, then
                        // 0 when isRemainingAndNotData is true, else the handler's duration. Each
                        // is passed through TimeUtils.toSeconds.
                        if (listener.isAiEdit()) {
                            duration = TimeUtils.toSeconds(listener.getAiVideoDuration());
                        } else {
                            if (listener.isRemainingAndNotData()) {
                                duration = 0;
                            } else {
                                duration = TimeUtils.toSeconds(handler.getDuration());
                            }
                        }
                        // No current draft, so every section is copied and the result is inserted
                        // as a new record. The request code is ignored on this path.
                        if (shortInfo == null) {
                            firstImport = true;
                            shortInfo = new ShortVideoInfoImp(System.currentTimeMillis(), duration);
                            shortInfo.setNormalExit(false);
                            shortInfo.setPromptedTimeout(handler.isPromptedTimeout());//标记在编辑中有没有超时
                            shortInfo.setExportConfiguration(SdkEntry.getSdkService().getExportConfig());
                            shortInfo.setUIConfiguration(SdkEntry.getSdkService().getUIConfig());

                            // The AI default values are written both into the draft and into
                            // ConfigMng, and committed.
                            if (listener.isAiEdit()) {//逻辑在onSaveDraftAll()，这里相同
                                shortInfo.setName(context.getString(R.string.index_txt_autoeditnoai2));
                                shortInfo.setType(1);
                                shortInfo.setAiVolumeMax(listener.getAiAutoEditHelper().getVolumeMax());
                                shortInfo.setAiVolumeDefValue(listener.getAiAutoEditHelper().getVolumeDefValue());
                                shortInfo.setAiLengthDefValue(listener.getAiAutoEditHelper().getLengthDefValue());
                                shortInfo.setAiFatherDefValue(listener.getAiAutoEditHelper().getFatherDefValue());
                                shortInfo.setBeanSetJson(listener.getBeanSetJson());
                                ConfigMng.getInstance().setValue("key_ai_volume_defvalue", listener.getAiAutoEditHelper().getVolumeDefValue());
                                ConfigMng.getInstance().setValue("key_ai_length_defvalue", listener.getAiAutoEditHelper().getLengthDefValue());
                                ConfigMng.getInstance().setValue("key_ai_father_defvalue", listener.getAiAutoEditHelper().getFatherDefValue());
                                ConfigMng.getInstance().commit();
                            }

                            // Scenes are copied one by one into a fresh list, so the draft holds
                            // its own list and not the listener's.
                            ArrayList<Scene> scenes = new ArrayList<>();
                            final List<Scene> list = listener.getScene();
                            for (int i = 0; i < list.size(); i++) {
                                scenes.add(list.get(i).copy());
                            }
                            // When an ending scene is present, the last copied scene is dropped
                            // and the ending is stored separately through setEnding. For example,
                            // with 4 scenes ending in the ending scene, 3 are saved.
                            if (handler.getEndingScene() != null) {
                                scenes.remove(scenes.size() - 1);
                            }

                            shortInfo.setSceneList(scenes);
                            shortInfo.setWordInfoList(handler.getWordInfoList());
                            shortInfo.setAudioInfoList(handler.getAudioInfoList());
                            shortInfo.setSoundInfos(handler.getSoundInfos());
                            shortInfo.setMusicInfos(handler.getMusicInfos());
                            shortInfo.setStickerList(handler.getStickerList());
                            shortInfo.setMOInfos(handler.getMOInfos());
                            shortInfo.setEffectInfos(handler.getEffectInfos());
                            shortInfo.setSoundEffectId(handler.getSoundEffectId());
                            shortInfo.setFilterInfos(handler.getFilterInfos());
                            shortInfo.setMusic(handler.getMusicInfo(), handler.getMusicFactor(), handler.getVideoFactor(), handler.getMusicType(), handler.getMusicTrimStart(), handler.getMusicTrimEnd());
                            shortInfo.setProportion(handler.getProportionMode(), handler.getProportionValue());
                            shortInfo.setWatermark(handler.getWatermark());
                            shortInfo.setMV(handler.getMVInfo(), handler.isMVMusicEnabled());
                            shortInfo.setCollageInfos(handler.getCollageInfos());
                            shortInfo.setGraffitiList(handler.getGraffitiList());
                            shortInfo.setMusicPitch(handler.getMusicPitch());
                            shortInfo.setBgColor(handler.getBgColor());
                            // AI edits store no ending.
                            if (!listener.isAiEdit()) {
                                shortInfo.setEnding(handler.getEndingInfo(), handler.getEndingScene() != null);
                            }
                            shortInfo.setTemplateWordInfo(handler.getTemplateWordInfo());
                            shortInfo.setItemTime(Config.itemTime);
                            // Called after every section has been set and before the insert, as
                            // onSaveDraftAll also does.
                            shortInfo.moveToDraft();
                            shortInfo.setCoverInfo(handler.getCoverInfo());
                            int id = BatchStore.getInstance().insert(shortInfo);
                            // An insert result of -1 means the insert failed. shortInfo is cleared
                            // so the next save tries a fresh insert instead of updating a record
                            // that does not exist.
                            if (id == -1) {
                                shortInfo = null;
                            } else {
                                AgentEvent.report("draft_save");
                                shortInfo.setId(id);
                                // On success the new row id becomes the draft's id and is also
                                // written to SharedPreferences.
                                saveDraftId(id);
                            }
                        } else {
                            // A draft already exists: duration and create time are always
                            // refreshed, and the switch below picks the rest.
                            firstImport = false;
                            shortInfo.setDuration(duration);
                            shortInfo.setCreateTime(System.currentTimeMillis());

                            // The AI values are set again after the switch, and here they are also
                            // written to ConfigMng.
                            if (listener.isAiEdit()) {//逻辑在onSaveDraftAll()，这里相同
                                shortInfo.setAiVolumeMax(listener.getAiAutoEditHelper().getVolumeMax());
                                shortInfo.setAiVolumeDefValue(listener.getAiAutoEditHelper().getVolumeDefValue());
                                shortInfo.setAiLengthDefValue(listener.getAiAutoEditHelper().getLengthDefValue());
                                shortInfo.setAiFatherDefValue(listener.getAiAutoEditHelper().getFatherDefValue());
                                Logger.e("################### bitrateValue save:" + listener.getBeanSetJson());
                                shortInfo.setBeanSetJson(listener.getBeanSetJson());

                                ConfigMng.getInstance().setValue("key_ai_volume_defvalue", listener.getAiAutoEditHelper().getVolumeDefValue());
                                ConfigMng.getInstance().setValue("key_ai_length_defvalue", listener.getAiAutoEditHelper().getLengthDefValue());
                                ConfigMng.getInstance().setValue("key_ai_father_defvalue", listener.getAiAutoEditHelper().getFatherDefValue());
                                ConfigMng.getInstance().commit();
                            }

                            // Only the section named by the request code is copied from the
                            // handler. For example, onSaveDraft(31) replaces just the sticker
                            // list. A code that is not listed, such as 3, refreshes only duration,
                            // time, item time and the AI values.
                            switch (requestCode) {
                                // These five codes all save the scene list again and the ending
                                // with it. The ending is applied here even for AI edits, unlike
                                // case 15.
                                case 1:
                                case 14:
                                case 11:
                                case 8:
                                case 4:
                                    ArrayList<Scene> scenes = new ArrayList<>();
                                    final List<Scene> list = listener.getScene();
                                    for (int i = 0; i < list.size(); i++) {
                                        scenes.add(list.get(i).copy());
                                    }
                                    if (handler.getEndingScene() != null) {
                                        scenes.remove(scenes.size() - 1);
                                    }
                                    shortInfo.setEnding(handler.getEndingInfo(), handler.getEndingScene() != null);
                                    shortInfo.setSceneList(scenes);
                                    break;
                                case 6:
                                    shortInfo.setEffectInfos(handler.getEffectInfos());
                                    break;
                                case 9:
                                    shortInfo.setMOInfos(handler.getMOInfos());
                                    break;
                                case 12:
                                    shortInfo.setGraffitiList(handler.getGraffitiList());
                                    break;
                                case 30:
                                    shortInfo.setWordInfoList(handler.getWordInfoList());
                                    shortInfo.setTemplateWordInfo(handler.getTemplateWordInfo());
                                    break;
                                case 31:
                                    shortInfo.setStickerList(handler.getStickerList());
                                    break;
                                // Codes 5 and 20 both refresh the collage infos.
                                case 5:
                                case 20:
                                    shortInfo.setCollageInfos(handler.getCollageInfos());
                                    break;
                                case 33:
                                    shortInfo.setSoundInfos(handler.getSoundInfos());
                                    break;
                                case 34:
                                    shortInfo.setAudioInfoList(handler.getAudioInfoList());
                                    break;
                                case 32:
                                    shortInfo.setMusicInfos(handler.getMusicInfos());
                                    break;
                                case 7:
                                    shortInfo.setFilterInfos(handler.getFilterInfos());
                                    break;
                                case 13:
                                    shortInfo.setCoverInfo(handler.getCoverInfo());
                                    break;
                                // Code 15 refreshes only the ending, and skips it for AI edits.
                                case 15:
                                    if (!listener.isAiEdit()) {
                                        shortInfo.setEnding(handler.getEndingInfo(), handler.getEndingScene() != null);
                                    }
                                    break;
                                case 61:
                                    shortInfo.setMusicPitch(handler.getMusicPitch());
                                    break;

                                case 62:
                                    shortInfo.setSoundEffectId(handler.getSoundEffectId());
                                    break;
                                case 2:
                                    shortInfo.setProportion(handler.getProportionMode(), handler.getProportionValue());
                                    break;
                                case 10:
                                    shortInfo.setWatermark(handler.getWatermark());
                                    break;
                                default:
                                    break;
                            }
                            shortInfo.setItemTime(Config.itemTime);
                            // BatchStore is initialised with the context before the update. The
                            // insert path above calls insert without doing this.
                            BatchStore.getInstance().init(context);
                            if (listener.isAiEdit()) {
                                shortInfo.setAiVolumeMax(listener.getAiAutoEditHelper().getVolumeMax());
                                shortInfo.setAiVolumeDefValue(listener.getAiAutoEditHelper().getVolumeDefValue());
                                shortInfo.setAiLengthDefValue(listener.getAiAutoEditHelper().getLengthDefValue());
                                shortInfo.setAiFatherDefValue(listener.getAiAutoEditHelper().getFatherDefValue());
                            }
                            BatchStore.getInstance().update(shortInfo);
                        }
                        // A GlobalEvent carrying a SaveDraftEventBean is handed on after the
                        // record is written.
                        s.c.a.c.c().j(GlobalEvent.create(new SaveDraftEventBean()));
                        // onEnd is reached only when no exception was thrown earlier in the block.
                        // A failed save prints its stack trace and gives the listener no callback.
                        listener.onEnd(requestCode, isExit, isNextStep);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    /**
     * 保存所有信息
     */
    public void onSaveDraftAll(final boolean isExit, final boolean isNextStep) {
        if (executor == null) {
            createExecutor();
        }
        // While updating is true, pending incremental saves are discarded and one full save is
        // queued. The lock is set before the queue is cleared, so no new incremental save can slip
        // in between.
        if (updating) {
            draftLocked = true;
            queue.clear();
            // The full save task is queued with first argument 10. It does not take the manager's
            // lock, unlike onSaveDraft's task.
            executor.execute(new RunnablePriority(10, new Task2() {
                @Override
                public void run() {
                    final ParamHandler handler = listener.getHandler();
                    // Without a handler nothing can be read, so the lock is released and the task
                    // returns without calling onEnd.
                    if (handler == null) {
                        draftLocked = false;
                        return;
                    }
                    try {
                        boolean isNew = false;
                        float duration;
                        if (listener.isAiEdit()) {
                            duration = TimeUtils.toSeconds(listener.getAiVideoDuration());
                        } else {
                            if (listener.isRemainingAndNotData()) {
                                duration = 0;
                            } else {
                                duration = TimeUtils.toSeconds(handler.getDuration());
                            }
                        }
                        // isNew decides between insert and update further down. A new draft gets
                        // export and UI configuration from the SDK service.
                        if (shortInfo == null) {
                            isNew = true;
                            shortInfo = new ShortVideoInfoImp(System.currentTimeMillis(), duration);
                            shortInfo.setExportConfiguration(SdkEntry.getSdkService().getExportConfig());
                            shortInfo.setUIConfiguration(SdkEntry.getSdkService().getUIConfig());
                        } else {
                            shortInfo.setDuration(duration);
                            shortInfo.setCreateTime(System.currentTimeMillis());
                        }
                        if (listener.isAiEdit()) {
                            shortInfo.setAiVolumeMax(listener.getAiAutoEditHelper().getVolumeMax());
                            shortInfo.setAiVolumeDefValue(listener.getAiAutoEditHelper().getVolumeDefValue());
                            shortInfo.setAiLengthDefValue(listener.getAiAutoEditHelper().getLengthDefValue());
                            shortInfo.setAiFatherDefValue(listener.getAiAutoEditHelper().getFatherDefValue());
                            ConfigMng.getInstance().setValue("key_ai_volume_defvalue", listener.getAiAutoEditHelper().getVolumeDefValue());
                            ConfigMng.getInstance().setValue("key_ai_length_defvalue", listener.getAiAutoEditHelper().getLengthDefValue());
                            ConfigMng.getInstance().setValue("key_ai_father_defvalue", listener.getAiAutoEditHelper().getFatherDefValue());
                            ConfigMng.getInstance().commit();
                        }
                        // The scene list is prepared the same way as in onSaveDraft: each scene is
                        // copied and the last copy is dropped when there is an ending scene.
                        ArrayList<Scene> scenes = new ArrayList<>();
                        final List<Scene> list = listener.getScene();
                        for (int i = 0; i < list.size(); i++) {
                            scenes.add(list.get(i).copy());
                        }

                        if (handler.getEndingScene() != null) {
                            scenes.remove(scenes.size() - 1);
                        }
                        if (shortInfo == null) {
                            return;
                        }
                        // Every section is written, not just one. Effects come from
                        // getAllEffectInfos here, whereas the incremental save uses
                        // getEffectInfos.
                        shortInfo.setSceneList(scenes);
                        shortInfo.setWordInfoList(handler.getWordInfoList());
                        shortInfo.setAudioInfoList(handler.getAudioInfoList());
                        shortInfo.setSoundInfos(handler.getSoundInfos());
                        shortInfo.setMusicInfos(handler.getMusicInfos());
                        shortInfo.setStickerList(handler.getStickerList());
                        shortInfo.setMOInfos(handler.getMOInfos());
                        shortInfo.setEffectInfos(handler.getAllEffectInfos());
                        shortInfo.setSoundEffectId(handler.getSoundEffectId());
                        shortInfo.setFilterInfos(handler.getFilterInfos());
                        shortInfo.setMusic(handler.getMusicInfo(), handler.getMusicFactor(), handler.getVideoFactor(), handler.getMusicType(), handler.getMusicTrimStart(), handler.getMusicTrimEnd());
                        shortInfo.setProportion(handler.getProportionMode(), handler.getProportionValue());
                        shortInfo.setMV(handler.getMVInfo(), handler.isMVMusicEnabled());
                        shortInfo.setCollageInfos(handler.getCollageInfos());
                        shortInfo.setGraffitiList(handler.getGraffitiList());
                        shortInfo.setMusicPitch(handler.getMusicPitch());
                        shortInfo.setBgColor(handler.getBgColor());
                        if (!listener.isAiEdit()) {
                            shortInfo.setEnding(handler.getEndingInfo(), handler.getEndingScene() != null);
                        }
                        shortInfo.setCoverInfo(handler.getCoverInfo());
                        shortInfo.setTemplateWordInfo(handler.getTemplateWordInfo());
                        // The listener refreshes the cover on the draft with updateDb false. The
                        // record itself is written below.
                        listener.refreshCover(shortInfo, false);
                        shortInfo.setItemTime(Config.itemTime);
                        shortInfo.moveToDraft();

                        BatchStore.getInstance().init(context);
                        // The prompted-timeout flag is set only on a new draft, just before its
                        // insert. A result of -1 leaves the id unset, and shortInfo is not cleared
                        // as it is in onSaveDraft.
                        if (isNew) {
                            shortInfo.setPromptedTimeout(handler.isPromptedTimeout());//标记在编辑中有没有超时
                            int id = insert(shortInfo);
                            if (id != -1) {
                                shortInfo.setId(id);
                                saveDraftId(id);
                            }
                        } else {
                            // update goes through the wrapper below, so it returns 0 without
                            // touching the store when there is no context.
                            update(shortInfo);
                        }
                        // The lock is released when the full save ends, so incremental
                        // saves stay blocked until then.
                        draftLocked = false;
                        listener.onEnd(0, isExit, isNextStep);
                    } catch (Exception e) {
                        e.printStackTrace();
                        draftLocked = false;
                        listener.onEnd(0, isExit, isNextStep);
                    }
                }
            }));
        } else {
            // No incremental save has happened, so this path runs on the caller's thread. It only
            // refreshes create time and the AI values, updates the record and shows a toast. onEnd
            // fires even when no draft is current.
            try {
                if (shortInfo != null) {
                    shortInfo.setCreateTime(System.currentTimeMillis());
                    if (listener.isAiEdit()) {
                        shortInfo.setAiVolumeMax(listener.getAiAutoEditHelper().getVolumeMax());
                        shortInfo.setAiVolumeDefValue(listener.getAiAutoEditHelper().getVolumeDefValue());
                        shortInfo.setAiLengthDefValue(listener.getAiAutoEditHelper().getLengthDefValue());
                        shortInfo.setAiFatherDefValue(listener.getAiAutoEditHelper().getFatherDefValue());
                        ConfigMng.getInstance().setValue("key_ai_volume_defvalue", listener.getAiAutoEditHelper().getVolumeDefValue());
                        ConfigMng.getInstance().setValue("key_ai_length_defvalue", listener.getAiAutoEditHelper().getLengthDefValue());
                        ConfigMng.getInstance().setValue("key_ai_father_defvalue", listener.getAiAutoEditHelper().getFatherDefValue());
                        ConfigMng.getInstance().commit();
                    }
                    BatchStore.getInstance().update(shortInfo);
                    ToastUtil.show(context.getString(R.string.index_txt_tips28));
                }
                listener.onEnd(0, isExit, isNextStep);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts a record and returns BatchStore's id. It returns 0 without touching the store when
     * there is no context.
     */
    public int insert(ShortVideoInfoImp item) {
        if (context == null) {
            return 0;
        }
        BatchStore.getInstance().init(context);
        return BatchStore.getInstance().insert(item);
    }

    /**
     * Updates a record and returns BatchStore's result cast to int. It returns 0 when there is no
     * context.
     */
    public int update(ShortVideoInfoImp item) {
        if (context == null) {
            return 0;
        }
        BatchStore.getInstance().init(context);
        return (int) BatchStore.getInstance().update(item);
    }

    /**
     * Deletes a record by id and returns BatchStore's result, or 0 when there is no context.
     */
    public int delete(int id) {
        if (context == null) {
            return 0;
        }
        BatchStore.getInstance().init(context);
        return BatchStore.getInstance().delete(id);
    }

    /**
     * Removes every stored draft. It does nothing when there is no context.
     */
    public void allDelete() {
        if (context == null) {
            return;
        }
        BatchStore.getInstance().init(context);
        BatchStore.getInstance().deleteAll();
    }


    /**
     * Synchronized on the manager, as onSaveDraft's save block is, so a cover capture and an
     * incremental save do not overlap.
     */
    public synchronized void captureCover() {
        VirtualVideo.Size size = null;
        float ratio = 0.0f;
        // The aspect ratio comes from the live editor view when there is one. Otherwise it comes
        // from the first media of the first scene, and it stays 0 when there are no scenes.
        final VirtualVideoView editorView = listener.getEditor();
        if (editorView == null) {
            List<Scene> mScenes = listener.getScene();
            if (mScenes != null && mScenes.size() > 0) {
                Scene scene = mScenes.get(0);
                MediaObject mediaObject = scene.getAllMedia().get(0);
                ratio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
            }
        } else {
            ratio = editorView.getVideoWidth() * 1.0f / editorView.getVideoHeight();
        }
        size = new VirtualVideo.Size(0, 0);
        // The longer side is set to Config.coverSize and the other is scaled by the ratio. For
        // example, if coverSize were 480, ratio 16/9 gives 480x270 and ratio 9/16 gives 270x480.
        // The compound assignments truncate the float result back to int.
        if (ratio > 1) {
            size.width = Config.coverSize;
            size.height = (int) (size.width) * 1;
            size.height /= ratio;
        } else {
            size.height = Config.coverSize;
            size.width = (int) (size.height) * 1;
            size.width *= ratio;
        }

        // A ratio of 0 gives width 0. A zero height in the source makes the ratio infinite or NaN,
        // which gives a 0 side. In both cases no cover is made.
        if (size.width <= 0 || size.height <= 0) {
            return;
        }

        VirtualVideo mVideo = buildVideo(ratio);
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        // The frame is taken two thirds of the way into Config.videoDuration. If that point is at
        // or past the end of the built video, the first frame (0) is used instead.
        float point = Config.videoDuration * 2.0f / 3.0f;
        point = point >= mVideo.getDuration() ? 0.0f : point;
        // 获取截图
        if (mVideo.getSnapshot(context, point, bitmap)) {
            // On a successful snapshot the frame is saved as a jpg under the draft's base path.
            // The path is then set as the draft's cover and cover caption and passed to the
            // handler together with the snapshot point.
            String coverPath = PathUtils.getFilePath(shortInfo.getBasePath(), "cover", "jpg");
            BitmapFileUtils.saveBitmap(bitmap, coverPath);
            shortInfo.setCover(coverPath);

            shortInfo.setCoverCaption(new CaptionLiteObject(null, coverPath));
            listener.getHandler().updateCover(coverPath, point);
        }
        // The bitmap is recycled and the video released whether or not the snapshot succeeded. An
        // exception thrown earlier would skip both.
        bitmap.recycle();
        mVideo.release();
    }

    /**
     * Builds the single-thread worker with a keep-alive of 10 seconds. The PriorityBlockingQueue
     * has no bound, so offers do not fail while the executor is running. DiscardOldestPolicy only
     * applies to work submitted after shutdown.
     */
    private void createExecutor() {
        queue = new PriorityBlockingQueue<>();
        executor = new ThreadPoolExecutor(
                1,
                1,
                10,
                TimeUnit.SECONDS,
                queue,
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Shutdown used when the app quits. It drops waiting saves, interrupts a running one and
     * closes BatchStore. The current draft stays set.
     */
    public void onExitApp() {
        if (queue != null) {
            queue.clear();
            queue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        BatchStore.getInstance().close();
    }


    /**
     * Shutdown used when the editor closes. It drops and interrupts saves like onExitApp, then
     * forgets the current draft and stores -1 as the draft id. BatchStore stays open.
     */
    public void onExit() {
        if (queue != null) {
            queue.clear();
            queue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        shortInfo = null;
        saveDraftId(-1);
    }

    public boolean isFirstImport() {
        return firstImport;
    }

    /**
     * Only the application context is kept, so the singleton does not hold an Activity. A fresh
     * executor is created here.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        createExecutor();
    }

    /**
     * The only way to clear updating. After it is cleared, onSaveDraftAll takes the light,
     * immediate path.
     */
    public void setIsUpdate(boolean isUpdate) {
        this.updating = isUpdate;
    }

    public boolean isUpdate() {
        return updating;
    }

    /**
     * 保存当前草稿Id
     */
    private void saveDraftId(int id) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("draft_save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("draft_id", id);
        editor.apply();

    }


    /**
     * Each query initialises BatchStore with the context first, and returns null when there is no
     * context.
     */
    public ArrayList<IShortVideoInfo> getAll() {
        if (context == null) {
            return null;
        }
        BatchStore.getInstance().init(context);
        return BatchStore.getInstance().getAll();
    }

    public ShortVideoInfoImp queryOne(int id) {
        if (context == null) {
            return null;
        }
        BatchStore.getInstance().init(context);
        return BatchStore.getInstance().queryOne(id);
    }

    public ShortVideoInfoImp getLast() {
        if (context == null) {
            return null;
        }
        BatchStore.getInstance().init(context);
        return BatchStore.getInstance().getLast();
    }

    /**
     * Callbacks the editor provides so the manager can read its state and report when a save
     * finishes.
     */
    public interface OnDraftListener {
        /**
         * Called by the full save with updateDb false before the record is written.
         */
        void refreshCover(ShortVideoInfoImp shortInfo, boolean updateDb);

        /**
         * Receives the request code of an incremental save, or 0 for a full or light save,
         * together with the exit and next-step flags passed in.
         */
        void onEnd(int requestCode, boolean isExit, boolean isNextStep);

        VirtualVideoView getEditor();

        VirtualVideo getEditorVideo();

        ParamHandler getHandler();

        List<Scene> getScene();

        boolean isAiEdit();

        int getAiVideoDuration();

        AiAutoEditHelper getAiAutoEditHelper();

        /**
         * When this is true on a non-AI edit, the draft's duration is saved as 0.
         */
        boolean isRemainingAndNotData();

        String getBeanSetJson();
    }


    /**
     * 构建虚拟视频
     */
    private VirtualVideo buildVideo(float ratio) {
        // Adds copied scenes until their summed durations pass two thirds of Config.videoDuration.
        // This keeps the snapshot point within the built video whenever the scenes are long
        // enough. Effects on each copied media and the copy's transition are cleared before the
        // copy is added.
        int mDuration = 0;
        VirtualVideo mVirtualVideo = new VirtualVideo();
        List<Scene> mScenes = listener.getScene();
        for (Scene scene : mScenes) {
            Scene copy = scene.copy();
            List<MediaObject> list = copy.getAllMedia();
            int m = list.size();
            for (int k = 0; k < m; k++) {
                MediaObject mediaObject = list.get(k);
                mediaObject.setEffectInfos(null);
            }
            copy.setTransition(null);
            mVirtualVideo.addScene(copy);
            mDuration += scene.getDuration();
            //只截取三分之二的作为封面
            if (mDuration > Config.videoDuration * 2.0f / 3.0f) {
                break;
            }
        }
        return mVirtualVideo;
    }

}
