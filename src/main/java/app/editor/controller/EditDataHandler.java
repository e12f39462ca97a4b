/*
 * Holds the editable state of a video project (words, stickers, effects, filters, collages,
 * graffiti, mosaics, the three sound lists, cover, watermark, volume and voice settings) and keeps
 * it in step with the host's editor video and the undo panel. Most edits first call recordStep to
 * snapshot the affected list under a step type, then change the list, then call notifyChanged or
 * saveStepChange so the host records an undo step and saves the draft. On undo or redo the
 * UndoManager calls applyStep or snapshotStep, which captures the current state as the reverse
 * step, installs the stored lists and, in applyStep, pushes them into the editor. The
 * build*TimeData methods turn the lists into timeline rows whose ScrollController callbacks lead
 * back into the same add and remove methods. setHost must be called before nearly any method,
 * since most of them dereference host.
 */
package app.editor.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.cylerix.R;
import com.cylerix.core.VirtualAudio;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.media.WatermarkObject;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.MosaicObject;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.wave.AudioWaveInfo;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.AnimationTagInfo;
import com.cylerix.model.AudioInfo;
import com.cylerix.model.BackgroundParams;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.EffectsTag;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.FilterInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.MediaCoverInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.UndoInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.model.timedata.TimeDataAudio;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataEffect;
import com.cylerix.model.timedata.TimeDataFilter;
import com.cylerix.model.timedata.TimeDataGraffiti;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.model.timedata.TimeDataMOInfo;
import com.cylerix.model.timedata.TimeDataSticker;
import com.cylerix.model.timedata.TimeDataWord;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.draft.save.DraftSaveManager;
import app.export.StickerExporter;
import app.editor.host.ScrollController;
import app.media.ImageLoader2;
import app.media.CollageThumbLoader;
import app.media.EditorUtils;
import app.media.MediaFileUtils;
import app.media.PathUtils;
import app.media.ScreenConfig;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import app.permission.ToastUtil;

/**
 * Serves as the UndoManager's callback: isReady, onNotReady, applyStep and snapshotStep are the
 * hooks the panel drives. Step types are plain ints shared with the panel and the host, and the
 * same int must be used when a step is recorded and when it is applied.
 */
public class EditDataHandler implements UndoManager.UndoCallback {
    /**
     * Step labels are read from resources in the constructor. Because they are static, each new
     * handler overwrites the values that every instance uses.
     */
    public static String deleteLabel;
    public static String addLabel;
    public static String adjustLabel;
    /**
     * The single background music object. hasAudio and getMusicVolume read it; it is kept apart
     * from musicTracks and is not part of any undo snapshot.
     */
    public Music music;
    /**
     * Set together with recordIndex by setStep, which loadFromDraft calls with the draft's values.
     */
    public String stepTitle;
    /**
     * Supplies the editor video, preview view, scene list and the undo and draft hooks. Most
     * methods dereference it without a check, so setHost must run before any edit or timeline
     * build.
     */
    public EditorHost host;
    /**
     * End of the usable timeline in milliseconds, as the millisToSeconds(timelineTime) call in the
     * watermark code shows. The trim methods treat it as a cut point: items that start before it
     * keep their start and have their end clamped to it.
     */
    public int timelineTime;
    public int sceneIndex;
    public boolean dirty;
    /**
     * Set once the project has run past the free length limit, so the editor asks only once.
     */
    public boolean overTimeLimit;
    /**
     * Created by createWordDraft the first time main media is set. Mode 15 undo steps snapshot
     * only its input text and restore only that text, so this object must exist before such a step
     * is applied.
     */
    public WordInfo textDraft;
    /**
     * The current watermark, or null. Mode 10 steps snapshot it as a one-item list, or as an empty
     * list when it is null, and restoring an empty list sets it back to null.
     */
    public CollageInfo watermarkInfo;
    /**
     * Rows built by the last buildEffectTimeData call. It stays null until that method first runs,
     * and getTimeDataItem indexes into it.
     */
    public ArrayList<TimeDataInfo> timeDataList;
    public WordInfo wordTemplate;
    /**
     * Rows built by the last buildWordTimeDataAndSort call: leveled items in level order, followed
     * by the items that have neither a level nor an add time.
     */
    public ArrayList<TimeDataInfo> sortedTimeData;
    /**
     * Sorts by level with the highest level first. initComparator sets it in the constructor, and
     * every level sort in this class passes it straight to Collections.sort.
     */
    public Comparator effectComparator = null;
    /**
     * Only stored and returned here; it stays 0 until setCanvasScale is called.
     */
    public float canvasScale = 0.0F;
    public int backgroundColor = Color.BLACK;
    public MediaCoverInfo coverInfo = new MediaCoverInfo();
    public MediaObject mainMedia = null;
    /**
     * Passed by seek to seekAndRefresh to choose how the preview refreshes. setEditMode also turns
     * drag drawing on for modes 5 and 20.
     */
    public int editMode = 0;
    public int selectedIndex = 0;
    /**
     * Loaded from the draft and only read or written through the accessors in this class.
     */
    public boolean modeLocked = false;
    /**
     * Kept in ascending order, because setMatchCutPoints sorts its input before copying it in.
     */
    public ArrayList<Integer> matchCutPoints = new ArrayList<>();
    public ArrayList<EffectObject> effects = new ArrayList<>();
    public ArrayList<CollageInfo> collages = new ArrayList<>();
    public ArrayList<GraffitiInfo> graffiti = new ArrayList<>();
    public ArrayList<WordInfo> words = new ArrayList<>();
    public ArrayList<StickerInfo> stickers = new ArrayList<>();
    public ArrayList<MOInfo> mosaics = new ArrayList<>();
    /**
     * Step index restored from the draft by setStep.
     */
    public int recordIndex = 0;
    public ArrayList<SoundInfo> musicTracks = new ArrayList<>();
    public ArrayList<SoundInfo> effectSounds = new ArrayList<>();
    /**
     * Voice type, with 0 as the default. A mode 62 step restores it, and an empty stored list
     * resets it to 0.
     */
    public int voiceType = 0;
    /**
     * Voice volume, with 0.5 as the default. A mode 61 step that carries no value resets it to
     * 0.5.
     */
    public float voiceVolume = 0.5F;
    /**
     * Stored between 0 and 500 by setVolume. A mode 60 step with an empty list resets it to 100.
     */
    public int volume = 100;
    /**
     * While muted, getVolume reports 0 but volume itself keeps its value, so unmuting restores the
     * earlier level.
     */
    public boolean muted = false;
    public ArrayList<SoundInfo> recordings = new ArrayList<>();
    public ArrayList<FilterInfo> filters = new ArrayList<>();
    public Context context;
    /**
     * Undo and redo manager, created only when both buttons are passed to the constructor.
     * recordStep, showStep, refreshTimeline and clearUndoSteps all call it directly.
     */
    public UndoManager panel;
    /**
     * Receives the drag-control flag from setEditMode; it may be null, in which case the flag is
     * skipped.
     */
    public EditDragMediaView dragMediaView;

    /**
     * Labels are read and the comparator is set up here, so sorting and step recording work
     * without any further setup. host is still null at this point.
     */
    public EditDataHandler(Context context, View undoButton, View redoButton, EditDragMediaView dragView) {
        this.context = context;
        deleteLabel = context.getString(R.string.index_btn_delete);
        addLabel = context.getString(R.string.index_btn_add);
        adjustLabel = context.getString(R.string.index_txt_adjustment);
        if (undoButton != null && redoButton != null) {
            panel = new UndoManager(this.context, undoButton, redoButton, this);
        }
        this.dragMediaView = dragView;
        // The comparator must exist before any sort, because the level sorts hand effectComparator
        // straight to Collections.sort and a null comparator would fall back to natural ordering.
        initComparator();
    }

    /**
     * Orders by level with the highest first. For levels 5 and 3 the result is -1, so the item at
     * level 5 sorts ahead. A pair where either item or its level is missing compares as 0, and
     * equal levels return 1.
     */
    private int compareLevelDesc(Object o1, Object o2) {
        Integer level1;
        Integer level2;
        if (o1 != null && o2 != null) {
            level1 = getLevelOf(o1);
            level2 = getLevelOf(o2);
            if (level1 == null || level2 == null) {
                return 0;
            }
        } else {
            return 0;
        }

        return level1.intValue() <= level2.intValue() ? 1 : -1;
    }

    /**
     * Compares levels, not times, with the lowest first. For levels 3 and 5 the result is -1, so
     * level 3 comes first. Missing items or levels compare as 0.
     */
    private int compareTimeAscending(TimeDataInfo o1, TimeDataInfo o2) {
        Integer level1;
        Integer level2;
        if (o1 != null && o2 != null) {
            level1 = getLevelOf(o1);
            level2 = getLevelOf(o2);
            if (level1 == null || level2 == null) {
                return 0;
            }
        } else {
            return 0;
        }

        return level1.intValue() >= level2.intValue() ? 1 : -1;
    }

    /**
     * Scales raw wave points into pixel heights. max is three quarters of 30 dp divided by the
     * gain cubed, and each point p becomes max·p³, that is (p/gain)³ of that height. With gain
     * 0.5, a point of 0.5 maps to the full three-quarter height and a point of 0.25 to one eighth
     * of it. The wave info's own list is rewritten in place and then handed to the sound.
     */
    private void applyWaveform(SoundInfo audioInfo, boolean isUndo, AudioWaveInfo info) {
        float max = CoreUtils.dpToPx(30) * 3.0f / 4;
        max /= Math.pow(info.getGain(), 3);
        for (int i = 0; i < info.getPoints().size(); i++) {
            info.getPoints().set(i, (float) (max * Math.pow(info.getPoints().get(i), 3)));
        }
        audioInfo.setWavePoints(info.getPoints());
        // An empty wave records no step: the step rebuilds the tracks, which would load it again.
        if (isUndo && !info.getPoints().isEmpty()) {
            host.recordUndoStep(audioInfo.getMode(), audioInfo.hashCode());
        }
    }

    /**
     * Drops the newest music track when there is one. A host undo step of type 32 is recorded and
     * the draft is saved even when the list was already empty, and no snapshot is taken
     * beforehand.
     */
    public void removeLastMusicTrack() {
        if (musicTracks != null && musicTracks.size() > 0) {
            musicTracks.remove(musicTracks.size() - 1);
        }
        saveStepChange(32, true);
    }

    /**
     * Undo snapshot for mode 10: a one-item list holding a clone of the watermark, or an empty
     * list when there is none.
     */
    public final ArrayList cloneWatermarks() {
        ArrayList<CollageInfo> list = new ArrayList<>();
        if (watermarkInfo != null) {
            list.add(watermarkInfo.clone());
        }
        return list;
    }

    /**
     * Shallow copy: the list is new, but the SoundInfo objects are shared with effectSounds, so
     * changing an item changes the project. The getTimelineTime call does not affect the result.
     */
    public ArrayList<SoundInfo> copyEffectSounds() {
        getTimelineTime();
        ArrayList<SoundInfo> list = new ArrayList<>();
        for (int i = effectSounds.size(), j = 0; j < i; j++) {
            list.add(effectSounds.get(j));
        }
        return list;
    }

    public void setCanvasScale(float canvasScale) {
        this.canvasScale = canvasScale;
    }

    // The timeline hint is shown as a toast, as EditActivity.showTip does.
    public void showTip(String tip) {
        ToastUtil.showText(tip);
    }

    /**
     * Only drops the newest step from the undo panel. Nothing else is redrawn or recorded here.
     */
    public void refreshTimeline() {
        panel.dropLastStep();
    }

    /**
     * Deep copy of every word through clone. It serves as the undo snapshot for types 30 and 80
     * and as part of the composite snapshots.
     */
    public ArrayList cloneWords() {
        ArrayList<WordInfo> wordInfos = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            WordInfo wordInfo = words.get(i);
            WordInfo clone = wordInfo.clone();
            wordInfos.add(clone);
        }
        return wordInfos;
    }

    /**
     * Returns the live list, so changes made by the caller go straight into the project.
     */
    public ArrayList<SoundInfo> getEffectSoundList() {
        return effectSounds;
    }

    /**
     * Refills the existing list object instead of replacing it, and starts a waveform load for
     * each recording that has no points. isUndo is false, so no undo step is recorded when the
     * points arrive.
     */
    public void setRecordings(ArrayList<SoundInfo> recordings) {
        this.recordings.clear();
        if (recordings != null && recordings.size() > 0) {
            for (int i = 0; i < recordings.size(); i++) {
                SoundInfo info = recordings.get(i);
                this.recordings.add(info);
                if (info.getWavePoints() == null || info.getWavePoints().size() <= 0) {
                    loadWaveform(info, false);
                }
            }
        }
    }

    /**
     * When undo is true, the recordings are snapshotted before the removal so the step can bring
     * them back. The host step is recorded either way. Returns the removed item, or null for an
     * out-of-range position, in which case nothing is recorded.
     */
    public SoundInfo removeRecording(int position, boolean undo) {
        if (position >= 0 && position < recordings.size()) {
            if (undo) {
                recordStep(deleteLabel, 34);
            }
            SoundInfo remove = recordings.remove(position);
            saveStepChange(34, true);
            return remove;
        }
        return null;
    }

    /**
     * An out-of-range position gives null instead of throwing. The other index getters in this
     * class follow the same rule.
     */
    public CollageInfo getCollage(int position) {
        if (position >= 0 && position < collages.size()) {
            return collages.get(position);
        }
        return null;
    }

    public StickerInfo getSticker(int position) {
        if (position >= 0 && position < stickers.size()) {
            return stickers.get(position);
        }
        return null;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Snapshots the collages under type 5 when undo is true, then removes the item and records a
     * host step. The editor's media layer is not touched here.
     */
    public void removeCollage(int position, boolean undo) {
        if (position >= 0 && position < collages.size()) {
            if (undo) {
                recordStep(deleteLabel, 5);
            }
            collages.remove(position);
            saveStepChange(5, true);
        }
    }

    /**
     * Returns a copy of the list, so callers can iterate it while collages change. getStickers, by
     * contrast, returns the live list.
     */
    public ArrayList<CollageInfo> getCollages() {
        return new ArrayList<>(collages);
    }

    public ArrayList<StickerInfo> getStickers() {
        return stickers;
    }

    /**
     * Null entries are skipped. When any collage remains, thumbnails are generated for the whole
     * list and, if a host is set, a type 5 undo step with id -1 is recorded. A null or empty
     * argument only clears the list and records no step.
     */
    public void setCollages(ArrayList<CollageInfo> collages) {
        this.collages.clear();
        if (collages != null && collages.size() > 0) {
            for (int i = 0; i < collages.size(); i++) {
                CollageInfo info = collages.get(i);
                if (info != null) {
                    this.collages.add(info);
                }
            }
            if (this.collages.size() > 0) {
                CollageThumbLoader.getInstance().generate(context, this.collages, -2);
                if (host != null) {
                    host.recordUndoStep(5, -1);
                }
            }
        }
    }

    /**
     * Removes the first collage whose id matches, and records its step through removeCollage. An
     * id that is not present changes nothing.
     */
    public void removeCollageById(CollageInfo item, boolean undo) {
        for (int i = 0; i < collages.size(); i++) {
            if (collages.get(i).getId() == item.getId()) {
                removeCollage(i, undo);
                break;
            }
        }
    }

    /**
     * Builds one timeline row per collage, indexed by its list position. In these rows
     * scrollToPosition only seeks the host to the given position, and scrollToItem adds the item
     * again through addCollage, which also regenerates its thumbnail.
     */
    public ArrayList<TimeDataInfo> buildCollageTimeData() {
        ArrayList<TimeDataInfo> dataInfoList = new ArrayList<>();
        for (int i = 0; i < collages.size(); i++) {
            CollageInfo collageInfo = collages.get(i);
            TimeDataCollage dataInfo = new TimeDataCollage(context, collageInfo, i);
            dataInfo.setVirtual(host.getPreviewView(), host.getEditorVideo());
            dataInfo.setListener(new ScrollController<CollageInfo>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    // true asks for the host's progress value and false for its current time.
                    // Every row listener in this class answers the same way.
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    host.seekTo(position);
                }

                @Override
                public void scrollToItem(CollageInfo item, boolean firstTime) {
                    addCollage(item);
                    host.selectItem(item.getId());
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                }
            });
            dataInfoList.add(dataInfo);
        }
        return dataInfoList;
    }

    /**
     * Builds sticker rows sized to the preview layout. A row's scrollToPosition deletes the
     * sticker: its layer is removed from the editor first, then removeSticker drops the list
     * entry. Thumbnails load on a pool thread and reach the row later.
     */
    public ArrayList<TimeDataInfo> buildStickerTimeData() {
        ArrayList<TimeDataInfo> dataInfoList = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo stickerInfo = stickers.get(i);
            TimeDataSticker dataInfo = new TimeDataSticker(context, stickerInfo, i);
            FrameLayout layout = host.getPreviewLayout();
            dataInfo.setVirtualVideo(context, host.getEditorVideo(), layout.getWidth(), layout.getHeight());
            dataInfo.setListener(new ScrollController<StickerInfo>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    // The sticker is looked up before removeSticker shifts the list, so the layer
                    // removed from the editor is the one at the given position.
                    StickerInfo sticker = getSticker(position);
                    if (sticker != null) {
                        host.getEditorVideo().removeSticker(sticker.getLiteObject());
                    }
                    removeSticker(position, undo);
                }

                @Override
                public void scrollToItem(StickerInfo item, boolean firstTime) {
                    addSticker(item, firstTime);
                    host.selectItem(item.getId());
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                }
            });
            loadThumbnail(stickerInfo.getIcon(), dataInfo);
            dataInfoList.add(dataInfo);
        }
        return dataInfoList;
    }

    /**
     * Same filtering of null entries as setCollages, but without generating thumbnails or
     * recording an undo step, so this replacement cannot be undone by itself.
     */
    public void replaceCollages(ArrayList<CollageInfo> collages) {
        this.collages.clear();
        if (collages != null && collages.size() > 0) {
            for (int i = 0; i < collages.size(); i++) {
                CollageInfo info = collages.get(i);
                if (info != null) {
                    this.collages.add(info);
                }
            }
        }
    }

    /**
     * The editor layer is removed before the list entry, so the same EffectObject reference is
     * still available to pass to the editor.
     */
    public void removeEffect(int position, boolean undo) {
        if (position >= 0 && position < effects.size()) {
            if (undo) {
                recordStep(deleteLabel, 6);
            }
            host.getEditorVideo().removeEffect(effects.get(position));
            effects.remove(position);
            saveStepChange(6, true);
        }
    }

    /**
     * Wraps compareLevelDesc as a raw Comparator, so one instance can sort effects, words,
     * stickers, filters, mosaics, graffiti and collages.
     */
    public final Comparator createComparator() {
        return new Comparator<Object>() {
            @Override
            public int compare(Object arg0, Object arg1) {
                return compareLevelDesc(arg0, arg1);
            }
        };
    }

    /**
     * With two or more effects, a copy is sorted and returned. With fewer, the live list itself is
     * returned, so callers must not change the result. A sort exception is logged, and the copy
     * comes back in whatever order it reached.
     */
    public ArrayList<EffectObject> getSortedEffects() {
        if (effects.size() >= 2) {
            ArrayList<EffectObject> effectObjectArrayList = new ArrayList<>(effects);
            try {
                Collections.sort(effectObjectArrayList, effectComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return effectObjectArrayList;
        }
        return effects;
    }

    /**
     * Copies the fields into the existing cover object instead of replacing the reference, so
     * holders of coverInfo see the change. A null argument is ignored.
     */
    public void setCoverInfo(MediaCoverInfo coverInfo) {
        if (coverInfo != null) {
            this.coverInfo.setData(coverInfo);
        }
    }

    /**
     * The snapshot type is 7 for a plain filter and 35 for an adjustment. Both snapshot the whole
     * filter list; when the step is applied they differ only in the label used. The host step
     * afterwards is always type 7.
     */
    public void removeFilter(int position, boolean undo) {
        if (position >= 0 && position < filters.size()) {
            if (undo) {
                FilterInfo filterInfo = filters.get(position);
                if (filterInfo.getAdjustObject() == null) {
                    recordStep(deleteLabel, 7);
                } else {
                    recordStep(deleteLabel, 35);
                }
            }
            // The removed item is passed on so the editor drops its adjust layer or filter layer
            // as well.
            FilterInfo remove = filters.remove(position);
            removeFilterEffect(remove);
            saveStepChange(7, true);
        }
    }

    public CaptionLiteObject getCoverLiteObject() {
        return coverInfo.getCover();
    }

    public WordInfo getWordTemplate() {
        return wordTemplate;
    }

    /**
     * Drag drawing is enabled only for modes 5 and 20, the modes whose timeline rows include
     * collages.
     */
    public void setEditMode(int mode) {
        editMode = mode;
        if (dragMediaView != null) {
            dragMediaView.setDrawControl(mode == 5 || mode == 20);
        }
    }

    /**
     * Removes by object equality. A filter that is not in the list still gets a snapshot, an
     * editor removal and a host step.
     */
    public void removeFilterInfo(FilterInfo filterInfo, boolean undo) {
        if (filterInfo == null) {
            return;
        }
        if (undo) {
            if (filterInfo.getAdjustObject() == null) {
                recordStep(deleteLabel, 7);
            } else {
                recordStep(deleteLabel, 35);
            }
        }
        this.filters.remove(filterInfo);
        removeFilterEffect(filterInfo);
        saveStepChange(7, true);
    }

    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    public void setTimelineTime(int time) {
        timelineTime = time;
    }

    /**
     * The loop does not stop at the first hit, so when several filters share a lookup id the last
     * one is removed. An empty id or a missing match returns without recording anything.
     */
    public void removeFilterByLookupId(String lookupId, boolean undo) {
        if (TextUtils.isEmpty(lookupId)) {
            return;
        }
        FilterInfo remove = null;
        for (FilterInfo filterInfo : filters) {
            if (lookupId.equals(filterInfo.getLookupID())) {
                remove = filterInfo;
            }
        }
        if (remove == null) {
            return;
        }
        if (undo) {
            if (remove.getAdjustObject() == null) {
                recordStep(deleteLabel, 7);
            } else {
                recordStep(deleteLabel, 35);
            }
        }
        this.filters.remove(remove);
        removeFilterEffect(remove);
        saveStepChange(7, true);
    }

    /**
     * Reports the mode set by setEditMode; seek uses the same value to choose the refresh path.
     */
    public int getEditMode() {
        return editMode;
    }

    // The ending clip last on the timeline, or null; its length in ms is kept free of new items.
    private MediaObject endingMedia;

    public MediaObject getEndingMedia() {
        return endingMedia;
    }

    public void setEndingMedia(MediaObject media) {
        endingMedia = media;
    }

    /**
     * The ending clip's duration in seconds, converted with secondsToMillis; 0 when there is no
     * ending clip.
     */
    public int getEndingDuration() {
        return endingMedia == null ? 0 : EditorUtils.secondsToMillis(endingMedia.getDuration());
    }

    /**
     * Mode 3 gives words, stickers and graffiti together; modes 20 and 9 give effects, collages
     * and mosaics together; modes 5, 4, 32 and 7 give collages, all sounds, music tracks and
     * filters. Any other mode gives null.
     */
    public ArrayList<TimeDataInfo> getTimeData(int mode) {
        if (mode == 20 || mode == 9) {
            return buildEffectTimeData();
        } else if (mode == 12) {
            return buildGraffitiTimeData();
        } else if (mode == 3) {
            return buildWordTimeDataAndSort();
        } else if (mode == 5) {
            return buildCollageTimeData();
        } else if (mode == 4) {
            return buildSoundTimeData();
        } else if (mode == 32) {
            return buildMusicTimeData();
        } else if (mode == 7) {
            return buildFilterTimeData();
        }
        return null;
    }

    /**
     * Refills the existing list object, so holders of getEffects keep seeing the current effects.
     */
    public void setEffects(ArrayList<EffectObject> effects) {
        this.effects.clear();
        if (effects != null && effects.size() > 0) {
            this.effects.addAll(effects);
        }
    }

    /**
     * Only the list entry is removed here; the graffiti row's scrollToPosition removes the editor
     * layer before calling this.
     */
    public void removeGraffiti(int position, boolean undo) {
        if (position >= 0 && position < graffiti.size()) {
            if (undo) {
                recordStep(deleteLabel, 12);
            }
            graffiti.remove(position);
            saveStepChange(12, true);
        }
    }

    /**
     * Plain accessor. Some methods call it only for its value and ignore the result.
     */
    public int getTimelineTime() {
        return timelineTime;
    }

    /**
     * Reads the level of every item kind sorted here, both raw items and timeline rows. It returns
     * null for an effect without tag data and for types not listed, and the comparators then treat
     * that pair as equal.
     */
    public final Integer getLevelOf(Object item) {
        if (item == null) {
            return null;
        }
        if (item instanceof EffectObject) {
            Object data = ((EffectObject) item).getData();
            if (data == null) {
                return null;
            }
            return ((EffectsTag) data).getLevel();
        }
        if (item instanceof WordInfo) {
            return ((WordInfo) item).getLevel();
        }
        if (item instanceof StickerInfo) {
            return ((StickerInfo) item).getLevel();
        }
        if (item instanceof MOInfo) {
            return ((MOInfo) item).getLevel();
        }
        if (item instanceof CollageInfo) {
            return ((CollageInfo) item).getLevel();
        }
        if (item instanceof FilterInfo) {
            return ((FilterInfo) item).getLevel();
        }
        if (item instanceof TimeDataCollage) {
            return ((TimeDataCollage) item).getCollageInfo().getLevel();
        }
        if (item instanceof TimeDataEffect) {
            return ((EffectsTag) ((TimeDataEffect) item).getEffectInfo().getData()).getLevel();
        }
        if (item instanceof TimeDataMOInfo) {
            return ((TimeDataMOInfo) item).getLevel();
        }
        if (item instanceof TimeDataWord) {
            return ((TimeDataWord) item).getWordInfo().getLevel();
        }
        if (item instanceof TimeDataSticker) {
            return ((TimeDataSticker) item).getStickerInfo().getLevel();
        }
        return null;
    }

    /**
     * Creates the word draft the first time media is set. The label depends on the change: from
     * none to a clip is add, from a clip to none is delete, and a replacement is adjust.
     * saveStepChange is called with false, so the draft is saved but the host records no extra
     * step.
     */
    public void setMainMedia(MediaObject mainMedia, boolean isAdd) {
        if (mainMedia != null) {
            if (textDraft == null) {
                createWordDraft();
            }
        }
        if (isAdd) {
            recordStep(this.mainMedia != null ? (mainMedia == null ? deleteLabel : adjustLabel)
                    : (mainMedia != null ? addLabel : adjustLabel), 14);
        }
        this.mainMedia = mainMedia;
        saveStepChange(14, false);
    }

    /**
     * Removes only the list entry and records a type 7 step. No snapshot is taken before the
     * change, and the editor's filter layer stays.
     */
    public void removeLastFilter() {
        if (this.filters.size() == 0) {
            return;
        }
        this.filters.remove(this.filters.size() - 1);
        saveStepChange(7, true);
    }

    public EffectObject getEffect(int index) {
        if (index >= 0 && index < effects.size()) {
            return effects.get(index);
        }
        return null;
    }

    public CollageInfo getWatermarkInfo() {
        return watermarkInfo;
    }

    /**
     * Clamps to 0..500: 620 is stored as 500 and -3 as 0.
     */
    public void setVolume(int volume) {
        this.volume = Math.min(Math.max(volume, 0), 500);
    }

    /**
     * Snapshots under type 9 when undo is true. The editor's mosaic layer is removed by the row's
     * scrollToPosition before this runs.
     */
    public void removeMosaic(int position, boolean undo) {
        if (position >= 0 && position < mosaics.size()) {
            if (undo) {
                recordStep(deleteLabel, 9);
            }
            mosaics.remove(position);
            saveStepChange(9, true);
        }
    }

    /**
     * Trims the effects to timelineTime without excluding any effect. This also clamps ends in
     * place and drops effects that start at or after timelineTime from the project.
     */
    public ArrayList<EffectObject> getAllEffects() {
        return getEffectsExcluding(null);
    }

    /**
     * Builds a watermark from the current info, preferring the thumbnail path over the media path.
     * It reuses the previous watermark's id so the editor can treat it as the same object, and
     * stores the new object back on the info. Returns null when there is no watermark.
     */
    public WatermarkObject createWatermark() {
        if (watermarkInfo == null) {
            return null;
        }
        MediaObject mediaObject = watermarkInfo.getMediaObject();
        WatermarkObject watermark = new WatermarkObject(mediaObject);
        if (!TextUtils.isEmpty(watermarkInfo.getThumbPath())) {
            watermark.setMediaPath(watermarkInfo.getThumbPath());
        } else {
            watermark.setMediaPath(mediaObject.getMediaPath());
        }
        if (watermarkInfo.getWatermarkObject() != null) {
            watermark.setId(watermarkInfo.getWatermarkObject().getId());
        }
        watermarkInfo.setWatermarkObject(watermark);

        return watermark;
    }

    /**
     * Unlike the other setters, this keeps the caller's list object itself, so later changes
     * through either reference are seen by both.
     */
    public void setFilters(ArrayList<FilterInfo> filters) {
        this.filters = filters;
    }

    /**
     * Removes the first mosaic with a matching id and always records an undo snapshot.
     */
    public void removeMosaicById(MOInfo item) {
        for (int i = 0, j = mosaics.size(); i < j; i++) {
            MOInfo moInfo = mosaics.get(i);
            if (moInfo.getId() == item.getId()) {
                removeMosaic(i, true);
                break;
            }
        }
    }

    /**
     * Returns effects that start before timelineTime, sorted by level, skipping the one whose id
     * matches the argument. The effects list itself is trimmed as a side effect.
     */
    public ArrayList<EffectObject> getEffectsExcluding(EffectObject effectObject) {
        return trimEffects(effectObject, effects);
    }

    /**
     * Combines word, sticker and graffiti rows. Rows with a level or an add time are sorted by
     * level, highest first. Rows with both equal to 0 are set aside and appended at the end, so
     * they always follow the leveled ones.
     */
    public ArrayList<TimeDataInfo> buildWordTimeDataAndSort() {
        sortedTimeData = new ArrayList<>();
        ArrayList<TimeDataInfo> addList = new ArrayList<>();
        ArrayList<TimeDataInfo> wordList = buildWordTimeData();
        ArrayList<TimeDataInfo> stickerList = buildStickerTimeData();
        ArrayList<TimeDataInfo> graffitiList = buildGraffitiTimeData();
        for (int i = 0; i < wordList.size(); i++) {
            TimeDataWord word = (TimeDataWord) wordList.get(i);
            if (word.getWordInfo().getAddTime() == 0 && word.getLevel() == 0) {
                addList.add(word);
            } else {
                sortedTimeData.add(word);
            }
        }
        for (int i = 0; i < stickerList.size(); i++) {
            TimeDataSticker sticker = (TimeDataSticker) stickerList.get(i);
            if (sticker.getStickerInfo().getAddTime() == 0 && sticker.getLevel() == 0) {
                addList.add(sticker);
            } else {
                sortedTimeData.add(sticker);
            }
        }
        for (int i = 0; i < graffitiList.size(); i++) {
            TimeDataGraffiti graffitiData = (TimeDataGraffiti) graffitiList.get(i);
            if (graffitiData.getData().getAddTime() == 0 && graffitiData.getLevel() == 0) {
                addList.add(graffitiData);
            } else {
                sortedTimeData.add(graffitiData);
            }
        }
        // A sort failure is only logged, leaving the list in whatever order the sort reached, so
        // building the rows never fails on a comparator exception.
        try {
            Collections.sort(sortedTimeData, effectComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Orders the unleveled rows by the add time of words and stickers. Graffiti rows count as
        // 0 in this comparison.
        if (addList.size() > 1) {
            Collections.sort(addList, (o1, o2) -> {
                long time1 = 0, time2 = 0;
                if (o1 instanceof TimeDataWord) {
                    time1 = ((TimeDataWord) o1).getWordInfo().getAddTime();
                } else if (o1 instanceof TimeDataSticker) {
                    time1 = ((TimeDataSticker) o1).getStickerInfo().getAddTime();
                }
                if (o2 instanceof TimeDataWord) {
                    time2 = ((TimeDataWord) o2).getWordInfo().getAddTime();
                } else if (o2 instanceof TimeDataSticker) {
                    time2 = ((TimeDataSticker) o2).getStickerInfo().getAddTime();
                }
                return time1 > time2 ? 1 : -1;
            });
        }
        sortedTimeData.addAll(addList);
        return sortedTimeData;
    }

    /**
     * Refills the existing list; a null or empty argument just clears it.
     */
    public void setGraffiti(ArrayList<GraffitiInfo> graffiti) {
        this.graffiti.clear();
        if (graffiti != null && graffiti.size() > 0) {
            this.graffiti.addAll(graffiti);
        }
    }

    /**
     * Same pattern as removeRecording, for music tracks with step type 32. Returns the removed
     * track, or null for an out-of-range position.
     */
    public SoundInfo removeMusic(int position, boolean undo) {
        if (position >= 0 && position < musicTracks.size()) {
            if (undo) {
                recordStep(deleteLabel, 32);
            }
            SoundInfo remove = musicTracks.remove(position);
            saveStepChange(32, true);
            return remove;
        }
        return null;
    }

    /**
     * Works on a level-sorted copy. Each effect that starts before timelineTime is kept and, if it
     * runs past that time, is clipped to it. Effects starting later are removed from the list that
     * was passed in. Example with timelineTime 10000: an effect at 8000..12000 becomes 8000..10000
     * and is returned; one at 10000..11000 is dropped.
     */
    public ArrayList<EffectObject> trimEffects(EffectObject effectObject, ArrayList<EffectObject> effectObjects) {
        ArrayList<EffectObject> sortedEffects = new ArrayList<>();
        ArrayList<EffectObject> subList = new ArrayList<>(effectObjects);
        if (effectObjects.size() >= 2) {
            try {
                Collections.sort(subList, effectComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long currentTime = timelineTime;
        for (EffectObject object : subList) {
            if (effectObject != null && object.getId() == effectObject.getId()) {
                continue;
            }
            if (object.getStart() < currentTime) {
                if (object.getEnd() > currentTime) {
                    object.setRange(object.getStart(), currentTime);
                }
                sortedEffects.add(object);
            } else {
                // The removal goes to the caller's list, not to the copy being iterated, so there
                // is no concurrent-modification error, but the effect leaves the project and not
                // just the result.
                effectObjects.remove(object);
            }
        }
        return sortedEffects;
    }

    public WordInfo getWord(int position) {
        if (position >= 0 && position < words.size()) {
            return words.get(position);
        }
        return null;
    }

    /**
     * Must be called before building rows or applying steps. Until then, the undo callbacks return
     * early, and so does saveDraftStep.
     */
    public void setHost(EditorHost host) {
        this.host = host;
    }

    /**
     * Keeps only the items inside [startTime, endTime] and moves them so that startTime becomes 0.
     */
    public void clipToRange(ArrayList<WordInfo> wordList, ArrayList<StickerInfo> stickerList, ArrayList<EffectObject> effectList,
            ArrayList<FilterInfo> filterList, ArrayList<GraffitiInfo> graffitiList, ArrayList<MOInfo> mosaicList, int startTime, int endTime) {
        // Example with startTime 3000 and endTime 8000: a word at 2000..5000 is first clamped to
        // 3000..5000 and then moved to 0..2000, while a word at 9000..10000 lies outside the range
        // and is removed.
        for (int i = 0; i < wordList.size(); i++) {
            WordInfo info = wordList.get(i);
            long start = info.getStart();
            long end = info.getEnd();
            long from = startTime;
            if (end >= from && start <= endTime) {
                info.setTimelineRange(Math.max(from, start), Math.min(end, endTime));
            } else {
                wordList.remove(info);
                i--;
            }
            // The shift subtracts startTime and floors the result at 0, so no item ends up with a
            // negative time.
            info.setTimelineRange(Math.max(0L, info.getStart() - from), Math.max(0L, info.getEnd() - from));
        }
        for (int i = 0; i < stickerList.size(); i++) {
            StickerInfo info = stickerList.get(i);
            long start = info.getStart();
            long end = info.getEnd();
            long from = startTime;
            if (end >= from && start <= endTime) {
                info.setTimelineRange(Math.max(from, start), Math.min(end, endTime));
            } else {
                stickerList.remove(info);
                i--;
            }
            info.setTimelineRange(Math.max(0L, info.getStart() - from), Math.max(0L, info.getEnd() - from));
            // The caption layer is given the same range in seconds, so the editor layer matches
            // the list entry.
            if (info.getLiteObject() != null) {
                info.getLiteObject().setTimelineSeconds(EditorUtils.millisToSeconds(info.getStart()),
                        EditorUtils.longMillisToSeconds(info.getEnd()));
            }
        }
        for (int i = 0; i < graffitiList.size(); i++) {
            GraffitiInfo info = graffitiList.get(i);
            long start = info.getStart();
            long end = info.getEnd();
            long from = startTime;
            if (end >= from && start <= endTime) {
                info.updateTimeline((int) Math.max(from, start), (int) Math.min(end, endTime));
            } else {
                graffitiList.remove(info);
                i--;
            }
            info.updateTimeline((int) Math.max(0L, info.getStart() - from), (int) Math.max(0L, info.getEnd() - from));
        }
        for (int i = 0; i < effectList.size(); i++) {
            EffectObject object = effectList.get(i);
            long effectStart = object.getStart();
            long effectEnd = object.getEnd();
            long from = startTime;
            if (effectEnd >= from && effectStart <= endTime) {
                object.setRange(Math.max(from, effectStart), Math.min(effectEnd, endTime));
            } else {
                effectList.remove(object);
                i--;
            }
            // Effects use setRange in the same units as getStart and getEnd, with the same
            // clamp-then-shift order as the other lists.
            object.setRange(Math.max(0L, object.getStart()) - from, Math.max(0L, object.getEnd() - from));
        }
        // Filters keep int start and end times and are compared with startTime and endTime
        // directly, without widening to long.
        for (int i = 0; i < filterList.size(); i++) {
            FilterInfo info = filterList.get(i);
            int filterStart = info.getStartTime();
            int filterEnd = info.getEndTime();
            if (filterEnd >= startTime && filterStart <= endTime) {
                info.setLineTime(Math.max(startTime, filterStart), Math.min(filterEnd, endTime));
            } else {
                filterList.remove(info);
                i--;
            }
            info.setLineTime(Math.max(0, info.getStartTime() - startTime), Math.max(0, info.getEndTime() - startTime));
        }
        for (int i = 0; i < mosaicList.size(); i++) {
            MOInfo info = mosaicList.get(i);
            long start = info.getStart();
            long end = info.getEnd();
            long from = startTime;
            if (end >= from && start <= endTime) {
                info.setTimelineRange(Math.max(from, start), Math.min(end, endTime));
            } else {
                mosaicList.remove(info);
                i--;
            }
            info.setTimelineRange(Math.max(0L, info.getStart() - from), Math.max(0L, info.getEnd() - from));
        }
    }

    /**
     * Reads from the rows of the last buildEffectTimeData call; null for a position outside that
     * list.
     */
    public TimeDataInfo getTimeDataItem(int position) {
        if (position >= 0 && position < timeDataList.size()) {
            return timeDataList.get(position);
        }
        return null;
    }

    public ArrayList<WordInfo> getWords() {
        return words;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Crop mode with the handler's own lists. Mosaics are always taken from the field inside
     * shiftElements.
     */
    public void shiftTimeline(int startTime, int endTime, int offsetStart, int offsetEnd, int offset) {
        shiftElements(false, true, words, stickers, effects, filters, startTime, endTime, offsetStart, offsetEnd, offset);
    }

    /**
     * Builds effect, collage and mosaic rows into timeDataList. Rows that carry a level or an add
     * time are sorted by level, lowest first. Rows with both equal to 0 are appended afterwards in
     * add-time order.
     */
    public ArrayList<TimeDataInfo> buildEffectTimeData() {
        timeDataList = new ArrayList<>();
        ArrayList<TimeDataInfo> addList = new ArrayList<>();
        for (int i = 0; i < effects.size(); i++) {
            EffectObject effectObject = effects.get(i);
            TimeDataEffect effect = new TimeDataEffect(context, effectObject, i);
            effect.setVirtual(host.getPreviewView(), host.getEditorVideo());
            effect.setListener(new ScrollController<EffectObject>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    removeEffect(position, undo);
                }

                @Override
                public void scrollToItem(EffectObject item, boolean firstTime) {
                    addEffectWithStep(item, firstTime);
                    // Mode 6 makes refreshByMode update the effect layers in place and return 0,
                    // so the preview view is refreshed without a seek.
                    seekAndRefresh(6, host.getCurrentTime());
                    EffectsTag tag = (EffectsTag) item.getData();
                    if (tag != null) {
                        host.selectItem(tag.getNId());
                    }
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                }
            });
            // Every effect listed here must carry EffectsTag data; its add time and level decide
            // which group the row joins.
            EffectsTag tag = (EffectsTag) effectObject.getData();
            if (tag.getAddTime() == 0 && tag.getLevel() == 0) {
                addList.add(effect);
            } else {
                timeDataList.add(effect);
            }
        }

        for (int i = 0; i < collages.size(); i++) {
            CollageInfo collageInfo = collages.get(i);
            TimeDataCollage dataInfo = new TimeDataCollage(context, collageInfo, i);
            dataInfo.setVirtual(host.getPreviewView(), host.getEditorVideo());
            dataInfo.setListener(new ScrollController<CollageInfo>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    host.seekTo(position);
                }

                @Override
                public void scrollToItem(CollageInfo item, boolean firstTime) {
                    addCollage(item);
                    host.selectItem(item.getId());
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                }
            });

            if (collageInfo.getAddTime() == 0 && collageInfo.getLevel() == 0) {
                addList.add(dataInfo);
            } else {
                timeDataList.add(dataInfo);
            }
        }

        for (int i = 0; i < mosaics.size(); i++) {
            MOInfo moInfo = mosaics.get(i);
            // The row title is the mosaic label followed by the list index, so the first mosaic is
            // numbered 0.
            TimeDataMOInfo dataInfo = new TimeDataMOInfo(context, moInfo, context.getString(R.string.mosaic_txt_mosaic) + i, i);
            dataInfo.setVirtual(host.getPreviewView(), host.getEditorVideo());
            dataInfo.setListener(new ScrollController<MOInfo>() {

                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    MOInfo mosaicInfo = getMosaic(position);
                    // The editor's mosaic layer is removed before removeMosaic changes the list,
                    // so the object at the given position is still found.
                    host.getEditorVideo().removeMosaic(mosaicInfo.getObject());
                    removeMosaic(position, undo);
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                    // For mosaic rows this callback refreshes the preview with scrolling, instead
                    // of changing any enabled state.
                    host.refreshPreview(true, false);
                }

                @Override
                public void scrollToItem(MOInfo item, boolean firstTime) {
                    addMosaic(item);
                    host.selectItem(item.getId());
                }
            });
            if (moInfo.getAddTime() == 0 && moInfo.getLevel() == 0) {
                addList.add(dataInfo);
            } else {
                timeDataList.add(dataInfo);
            }
        }

        // Sorting only makes sense with two or more rows; a failure is logged so the rows are
        // still returned.
        if (timeDataList.size() > 1) {
            try {
                Collections.sort(timeDataList, (o1, o2) -> compareTimeAscending(o1, o2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Compares collage, effect and mosaic add times. The comparator never returns 0, so equal
        // times keep no fixed relative order.
        if (addList.size() > 1) {
            Collections.sort(addList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    long time1 = 0, time2 = 0;
                    if (o1 instanceof TimeDataCollage) {
                        time1 = ((TimeDataCollage) o1).getCollageInfo().getAddTime();
                    } else if (o1 instanceof TimeDataEffect) {
                        time1 = ((EffectsTag) ((TimeDataEffect) o1).getEffectInfo().getData()).getAddTime();
                    } else if (o1 instanceof TimeDataMOInfo) {
                        time1 = ((TimeDataMOInfo) o1).getData().getAddTime();
                    }
                    if (o2 instanceof TimeDataCollage) {
                        time2 = ((TimeDataCollage) o2).getCollageInfo().getAddTime();
                    } else if (o2 instanceof TimeDataEffect) {
                        time2 = ((EffectsTag) ((TimeDataEffect) o2).getEffectInfo().getData()).getAddTime();
                    } else if (o2 instanceof TimeDataMOInfo) {
                        time2 = ((TimeDataMOInfo) o2).getData().getAddTime();
                    }
                    return time1 > time2 ? 1 : -1;
                }
            });
        }
        timeDataList.addAll(addList);
        return timeDataList;
    }

    /**
     * Word rows use the input text as their title, or the subtitle hint string when the text is
     * empty.
     */
    public ArrayList<TimeDataInfo> buildWordTimeData() {
        ArrayList<TimeDataInfo> dataInfoList = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            WordInfo wordInfo = words.get(i);
            String title;
            if (TextUtils.isEmpty(wordInfo.getInputText())) {
                title = context.getString(R.string.sub_hint);
            } else {
                title = wordInfo.getInputText();
            }
            TimeDataWord dataInfo = new TimeDataWord(context, wordInfo, title, i);
            dataInfo.setVirtualVideoView(host.getEditorVideo(), host.getPreviewView());
            dataInfo.setListener(new ScrollController<WordInfo>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    // Log line tagged with the row position, so a deletion can be traced in the UI
                    // log.
                    UiLogger.logLink("getWordTimeData onDelete " + position);
                    WordInfo word = getWord(position);
                    if (word == null) {
                        return;
                    }
                    CaptionObject captionObject = word.getCaptionObject();
                    // The caption is set to multi mode before the editor call, as every caption
                    // add and remove in this class does.
                    captionObject.setEditMode(CaptionObject.MODE_MULTI);
                    host.getEditorVideo().removeCaptionLayer(captionObject, true);
                    removeWord(position, undo);
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                    // For word rows this callback marks the host busy or idle with the given flag.
                    host.setBusy(enabled);
                }

                @Override
                public void scrollToItem(WordInfo item, boolean firstTime) {
                    addWord(item, true);
                    host.selectItem(item.getId());
                }
            });
            dataInfoList.add(dataInfo);
        }
        return dataInfoList;
    }

    /**
     * Refills the existing list object; a null or empty argument only clears it.
     */
    public void setMosaics(ArrayList<MOInfo> mosaics) {
        this.mosaics.clear();
        if (mosaics != null && mosaics.size() > 0) {
            this.mosaics.addAll(mosaics);
        }
    }

    /**
     * For each list, items that start inside [startTime, endTime) are removed. With isCrop, an
     * item that starts there but ends after endTime is trimmed to end at endTime and kept. Items
     * starting inside [offsetStart, offsetEnd) are moved by offset. Example with crop 500..3000: a
     * word at 1000..4000 becomes 1000..3000, and one at 1000..2000 is removed. fromUndo is not
     * read.
     */
    public void shiftElements(boolean fromUndo, boolean isCrop, ArrayList<WordInfo> wordList, ArrayList<StickerInfo> stickerList,
            ArrayList<EffectObject> effectList, ArrayList<FilterInfo> filterList, int startTime, int endTime,
            int offsetStart, int offsetEnd, int offset) {
        for (int i = 0; i < wordList.size(); i++) {
            WordInfo info = wordList.get(i);
            long start = info.getStart();
            long end = info.getEnd();
            if (isCrop && start >= startTime && start < endTime && end > endTime) {
                info.setTimelineRange(start, endTime);
                continue;
            }
            if (start >= startTime && start < endTime) {
                wordList.remove(info);
                i--;
            } else if (start >= offsetStart && start < offsetEnd) {
                // Words and effects take the offset converted to seconds, while stickers, filters
                // and mosaics take it as given.
                info.offset(EditorUtils.millisToSeconds(offset));
            }
        }
        for (int i = 0; i < stickerList.size(); i++) {
            StickerInfo info = stickerList.get(i);
            long start = info.getStart();
            long end = info.getEnd();
            if (isCrop && start >= startTime && start < endTime && end > endTime) {
                info.setTimelineRange(start, endTime);
                CaptionLiteObject liteObject = info.getLiteObject();
                if (liteObject != null) {
                    // The caption layer follows the trimmed range in seconds, so the preview
                    // matches the list.
                    liteObject.setTimelineSeconds(EditorUtils.millisToSeconds(info.getStart()),
                            EditorUtils.longMillisToSeconds(info.getEnd()));
                }
                continue;
            }
            if (start >= startTime && start < endTime) {
                stickerList.remove(info);
                i--;
            } else if (start >= offsetStart && start < offsetEnd) {
                info.offset(offset);
            }
        }
        for (int i = 0; i < effectList.size(); i++) {
            EffectObject object = effectList.get(i);
            long effectStart = object.getStart();
            long effectEnd = object.getEnd();
            if (isCrop && effectStart >= startTime && effectStart < endTime && effectEnd > endTime) {
                object.setRange(effectStart, endTime);
                continue;
            }
            if (effectStart >= startTime && effectStart < endTime) {
                effectList.remove(object);
                i--;
            } else if (effectStart >= offsetStart && effectStart < offsetEnd) {
                object.shift(EditorUtils.millisToSeconds(offset));
            }
        }
        for (int i = 0; i < filterList.size(); i++) {
            FilterInfo info = filterList.get(i);
            int filterStart = info.getStartTime();
            int filterEnd = info.getEndTime();
            if (isCrop && filterStart >= startTime && filterStart < endTime && filterEnd > endTime) {
                info.setLineTime(filterStart, endTime);
            } else if (filterStart >= startTime && filterStart < endTime) {
                filterList.remove(info);
                i--;
            } else if (filterStart >= offsetStart && filterStart < offsetEnd) {
                info.offset(offset);
            }
        }
        // Mosaics come from the field, not from a parameter, and each moved mosaic is pushed to
        // the editor right away.
        for (int i = 0; i < mosaics.size(); i++) {
            MOInfo info = mosaics.get(i);
            long start = info.getStart();
            long end = info.getEnd();
            if (isCrop && start >= startTime && start < endTime && end > endTime) {
                info.setTimelineRange(start, endTime);
                continue;
            }
            if (start >= startTime && start < endTime) {
                mosaics.remove(info);
                i--;
            } else if (start >= offsetStart && start < offsetEnd) {
                info.offset(offset);
                host.getEditorVideo().updateMosaic(info.getObject());
            }
        }
    }

    public ArrayList<EffectObject> getEffects() {
        return effects;
    }

    /**
     * Called from the constructor. Calling it again installs a new comparator that orders the same
     * way.
     */
    public final void initComparator() {
        effectComparator = createComparator();
    }

    /**
     * The caller's list is sorted in place before its values are copied into the field.
     */
    public void setMatchCutPoints(ArrayList<Integer> matchCutPoints) {
        this.matchCutPoints.clear();
        if (matchCutPoints != null && matchCutPoints.size() > 0) {
            Collections.sort(matchCutPoints);
            this.matchCutPoints.addAll(matchCutPoints);
        }
    }

    /**
     * Undo-panel hook: forwards the state change to the host when one is set.
     */
    @Override
    public void onNotReady() {
        if (host == null) {
            return;
        }
        host.onUndoStateChanged();
    }

    /**
     * Same effect rows as buildEffectTimeData, but effects only, in list order, and without
     * storing the result in timeDataList.
     */
    public ArrayList<TimeDataInfo> buildEffectTimeDataList() {
        ArrayList<TimeDataInfo> dataInfoList = new ArrayList<>();
        for (int i = 0; i < effects.size(); i++) {
            EffectObject effectObject = effects.get(i);
            TimeDataEffect effect = new TimeDataEffect(context, effectObject, i);
            effect.setVirtual(host.getPreviewView(), host.getEditorVideo());
            effect.setListener(new ScrollController<EffectObject>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    removeEffect(position, undo);
                }

                @Override
                public void scrollToItem(EffectObject item, boolean firstTime) {
                    addEffectWithStep(item, firstTime);
                    seekAndRefresh(6, host.getCurrentTime());
                    EffectsTag tag = (EffectsTag) item.getData();
                    if (tag != null) {
                        host.selectItem(tag.getNId());
                    }
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                }
            });
            dataInfoList.add(effect);
        }
        return dataInfoList;
    }

    /**
     * Sets the clip without an undo snapshot, without creating the word draft and without saving
     * the draft, which is why the undo code can use it.
     */
    public void setMainMediaSilently(MediaObject mainMedia) {
        this.mainMedia = mainMedia;
    }

    /**
     * Restores the step index and title; called by loadFromDraft.
     */
    public void setStep(int index, String title) {
        this.recordIndex = index;
        this.stepTitle = title;
    }

    /**
     * Always snapshots the effect sounds before the removal; there is no undo flag. Returns null
     * without recording anything for an out-of-range position.
     */
    public SoundInfo removeEffectSound(int position) {
        if (position >= 0 && position < effectSounds.size()) {
            recordStep(deleteLabel, 33);
            SoundInfo soundInfo = effectSounds.remove(position);
            saveStepChange(33, true);
            return soundInfo;
        }
        return null;
    }

    public MediaObject getMainMedia() {
        return mainMedia;
    }

    /**
     * Replaces any existing draft with an empty WordInfo.
     */
    public final void createWordDraft() {
        textDraft = new WordInfo();
    }

    /**
     * Refills the existing list and starts a waveform load for each track without points, without
     * recording an undo step when the points arrive.
     */
    public void setMusicTracks(ArrayList<SoundInfo> audioInfos) {
        this.musicTracks.clear();
        if (audioInfos != null && audioInfos.size() > 0) {
            for (int i = 0; i < audioInfos.size(); i++) {
                SoundInfo info = audioInfos.get(i);
                this.musicTracks.add(info);
                if (info.getWavePoints() == null || info.getWavePoints().size() <= 0) {
                    loadWaveform(info, false);
                }
            }
        }
    }

    /**
     * Snapshots stickers under type 31 when undo is true. The editor layer is removed by the row's
     * scrollToPosition before this runs.
     */
    public void removeSticker(int position, boolean undo) {
        if (position >= 0 && position < stickers.size()) {
            if (undo) {
                recordStep(deleteLabel, 31);
            }
            stickers.remove(position);
            saveStepChange(31, true);
        }
    }

    public WordInfo getWordDraft() {
        return textDraft;
    }

    /**
     * Uses only the thumbnail path and pushes the watermark to the editor. watermarkInfo must not
     * be null; applyStep and refreshByMode check it before calling.
     */
    public final void applyWatermark() {
        MediaObject mediaObject = watermarkInfo.getMediaObject();
        WatermarkObject watermark = new WatermarkObject(mediaObject);
        watermark.setMediaPath(watermarkInfo.getThumbPath());
        host.getEditorVideo().updateWatermark(watermark);
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    /**
     * Removes the first sticker with a matching id, without an undo snapshot, host step or draft
     * save.
     */
    public void removeStickerById(StickerInfo item) {
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i).getId() == item.getId()) {
                stickers.remove(i);
                break;
            }
        }
    }

    /**
     * A muted project reports 0 while the stored volume stays unchanged.
     */
    public int getVolume() {
        return muted ? 0 : volume;
    }

    public boolean hasNoGraffiti() {
        return graffiti.isEmpty();
    }

    public void setVoiceVolume(float voiceVolume) {
        this.voiceVolume = voiceVolume;
    }

    /**
     * Snapshots the words under type 30 when undo is true, then removes the entry and records a
     * host step.
     */
    public void removeWord(int position, boolean undo) {
        if (position >= 0 && position < words.size()) {
            if (undo) {
                recordStep(deleteLabel, 30);
            }
            words.remove(position);
            saveStepChange(30, true);
        }
    }

    public FilterInfo getFilter(int position) {
        if (position >= 0 && position < filters.size()) {
            return filters.get(position);
        }
        return null;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Removes the first word with a matching id, without any undo step or draft save.
     */
    public void removeWordById(WordInfo item) {
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).getId() == item.getId()) {
                words.remove(i);
                break;
            }
        }
    }

    public ArrayList<FilterInfo> getFilters() {
        return filters;
    }

    /**
     * True when any sound source exists: the single music, a music track, an effect sound or a
     * recording.
     */
    public boolean hasAudio() {
        return music != null || musicTracks.size() > 0 || effectSounds.size() > 0 || recordings.size() > 0;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isOverTimeLimit() {
        return overTimeLimit;
    }

    public void setOverTimeLimit(boolean overTimeLimit) {
        this.overTimeLimit = overTimeLimit;
    }

    /**
     * Replaces the word with the same id or appends it when the id is new. The host step uses the
     * word's hash as its id, and no snapshot is taken before the change.
     */
    public void updateWord(WordInfo wordinInfo) {
        if (wordinInfo != null) {
            UiLogger.logLink("EditDataHandler editWordinfo " + wordinInfo.id);
            int i = 0;
            boolean exist = false;
            for (WordInfo word : words) {
                if (wordinInfo.id == word.id) {
                    exist = true;
                    break;
                }
                i++;
            }
            if (exist) {
                words.set(i, wordinInfo);
            } else {
                words.add(wordinInfo);
            }
            notifyChanged(30, true, wordinInfo.hashCode());
        }
    }

    /**
     * Sorts a copy by level, clips filters that run past timelineTime, and removes those that
     * start at or after it from the filters field.
     */
    public ArrayList<FilterInfo> getTrimmedFilters() {
        ArrayList<FilterInfo> list = new ArrayList<>(filters);
        if (list.size() >= 2) {
            Collections.sort(list, effectComparator);
        }
        for (FilterInfo filter : list) {
            if (filter.getStartTime() < timelineTime) {
                if (filter.getEndTime() > timelineTime) {
                    filter.setLineTime(filter.getStartTime(), timelineTime);
                }
            } else {
                filters.remove(filter);
            }
        }
        return list;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    /**
     * Refreshes for the current edit mode and seeks when the mode needs a reload.
     */
    public void seek(int position) {
        seekAndRefresh(editMode, position);
    }

    /**
     * Filters without a filter object become adjustment rows (type 35) and the rest become filter
     * rows (type 7); each kind is numbered separately from 1. Example: [adjust, filter named Warm,
     * unnamed filter, adjust] gives titles adjust-label+1, Warm, filter-label+2, adjust-label+2.
     */
    public ArrayList<TimeDataInfo> buildFilterTimeData() {
        ArrayList<TimeDataInfo> dataInfoList = new ArrayList<>();
        int subFilterNum = 0, realFilterNum = 0;
        for (int i = 0; i < filters.size(); i++) {
            FilterInfo filterInfo = filters.get(i);
            if (filterInfo.getFilterObject() == null) {
                subFilterNum++;
                TimeDataFilter dataInfo = new TimeDataFilter(context, filterInfo, ScreenConfig.ADJUST_STYLE, context.getString(R.string.edit_menu_adjust) + subFilterNum, i, 35);
                dataInfo.setVirtual(host.getPreviewView(), host.getEditorVideo());
                dataInfo.setListener(new ScrollController<FilterInfo>() {
                    @Override
                    public int getScrollPosition(boolean timePosition) {
                        return timePosition ? host.getProgress() : host.getCurrentTime();
                    }

                    @Override
                    public void scrollToPosition(int position, boolean undo) {
                        removeFilter(position, undo);
                    }

                    @Override
                    public void scrollToItem(FilterInfo item, boolean firstTime) {
                        addFilter(item);
                        host.selectItem(item.getId());
                    }

                    @Override
                    public void setScrollEnabled(boolean enabled) {
                    }
                });
                dataInfoList.add(dataInfo);
            } else {
                realFilterNum++;
                String title = context.getString(R.string.edit_menu_filter) + realFilterNum;
                if (!TextUtils.isEmpty(filterInfo.getName())) {
                    title = filterInfo.getName();
                }
                TimeDataFilter dataInfo = new TimeDataFilter(context, filterInfo, ScreenConfig.FILTER_STYLE, title, i, 7);
                dataInfo.setVirtual(host.getPreviewView(), host.getEditorVideo());
                dataInfo.setListener(new ScrollController<FilterInfo>() {
                    @Override
                    public int getScrollPosition(boolean timePosition) {
                        return timePosition ? host.getProgress() : host.getCurrentTime();
                    }

                    @Override
                    public void scrollToPosition(int position, boolean undo) {
                        removeFilter(position, undo);
                    }

                    @Override
                    public void scrollToItem(FilterInfo item, boolean firstTime) {
                        addFilter(item);
                        host.selectItem(item.getId());
                    }

                    @Override
                    public void setScrollEnabled(boolean enabled) {
                    }
                });
                dataInfoList.add(dataInfo);
            }
        }
        return dataInfoList;
    }

    public boolean isModeLocked() {
        return modeLocked;
    }

    public void setModeLocked(boolean modeLocked) {
        this.modeLocked = modeLocked;
    }

    /**
     * A result of 1 reloads the preview with scrolling and seeks, 2 reloads without scrolling and
     * seeks, and anything else only refreshes the preview view. When the first call does not
     * return 1, refreshByMode runs again, repeating its in-place updates.
     */
    public void seekAndRefresh(int mode, int pos) {
        if (refreshByMode(mode) == 1) {
            host.refreshPreview(true, false);
            host.onSeekTo(pos, true);
        } else if (refreshByMode(mode) == 2) {
            host.refreshPreview(false, false);
            host.onSeekTo(pos, true);
        } else {
            host.getPreviewView().refreshPreview();
        }
    }

    public GraffitiInfo getGraffiti(int position) {
        if (position >= 0 && position < graffiti.size()) {
            return graffiti.get(position);
        }
        return null;
    }

    /**
     * Without a draft, the watermark is allowed whenever the account is not VIP; otherwise the
     * draft decides, given the current watermark.
     */
    public boolean isWatermarkAllowed() {
        ShortVideoInfoImp draft = DraftSaveManager.getInstance().getDraft();
        if (draft == null) {
            return !CoreService.getInstance().getAccountModule().isVip();
        }
        return draft.isWatermarkAllowed(watermarkInfo);
    }

    /**
     * Forwards the scene index to the host; does nothing before setHost.
     */
    public void selectScene(int index) {
        if (host != null) {
            host.onSceneSelected(index);
        }
    }

    @Override
    public UndoInfo applyStep(boolean isRevert, UndoInfo step, boolean isReset) {
        // Returns null when there is nothing to apply or no host. The panel then has no reverse
        // step to keep.
        if (step == null || host == null) {
            return null;
        }

        // The toast text starts with the revoke or restore label; the area name and the step name
        // are appended below.
        StringBuilder buffer = new StringBuilder();
        if (isRevert) {
            buffer.append(context.getString(R.string.index_txt_revoke, ""));
        } else {
            buffer.append(context.getString(R.string.index_txt_restore, ""));
        }
        // Tells the host that a step is starting before any state changes. The final onStepChanged
        // call reports the refresh type.
        host.onStepChanged(0, true);
        VirtualVideo videoEditor = host.getEditorVideo();
        host.getPreviewView();
        // list2 captures the state as it is before the step is applied. It is returned as the
        // reverse step, so undo and redo can keep swapping the two states.
        ArrayList<Object> list2 = new ArrayList<>();
        int mode = step.getMode();
        // refresh type handed to the host when the step is not a reset
        int index;
        // Modes 38 and 39 store six nested lists in a fixed order: scenes, words, stickers,
        // effects, filters, collages. The reverse snapshot is built in the same order, so it can
        // be read back the same way.
        if (mode == 38 || mode == 39) {
            if (mode == 39) {
                buffer.append(context.getString(R.string.index_txt_material1));
            } else {
                buffer.append(context.getString(R.string.index_txt_mixer));
            }
            list2.add(cloneScenesWithVolume());
            list2.add(cloneWords());
            list2.add(cloneStickers());
            list2.add(cloneEffects());
            list2.add(cloneFilters());
            list2.add(cloneCollages());
            ArrayList list = step.getList();
            ArrayList<Scene> scenes = (ArrayList<Scene>) (list.get(0));
            ArrayList<WordInfo> wordArrayList = (ArrayList<WordInfo>) (list.get(1));
            ArrayList<StickerInfo> stickerArrayList = (ArrayList<StickerInfo>) (list.get(2));
            ArrayList<EffectObject> effectArrayList = (ArrayList<EffectObject>) (list.get(3));
            ArrayList<FilterInfo> filterArrayList = (ArrayList<FilterInfo>) (list.get(4));
            ArrayList<CollageInfo> collageInfoArrayList = (ArrayList<CollageInfo>) (list.get(5));
            host.setScenes(scenes);
            // Old captions are removed while the old words are still in the list. Then the stored
            // words are installed and their captions pushed. Calling setWords first would lose the
            // references to the old layers.
            for (WordInfo word : words) {
                word.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                host.getEditorVideo().removeCaption(word.getCaptionObject());
            }
            setWords(wordArrayList);
            for (WordInfo word : words) {
                word.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                host.getEditorVideo().updateCaption(word.getCaptionObject());
            }
            for (StickerInfo sticker : stickers) {
                host.getEditorVideo().removeSticker(sticker.getLiteObject());
            }
            setStickers(stickerArrayList);
            // Stickers are exported to the editor as a whole set, after the old lite objects have
            // been removed.
            new StickerExporter(context, getStickers(), host.getPreviewLayout().getWidth(), host.getPreviewLayout().getHeight()).saveStickers(videoEditor);
            setEffects(effectArrayList);
            setFilters(filterArrayList);
            setCollages(collageInfoArrayList);
            index = 1;
        } else if (mode == 37) {
            buffer.append(context.getString(R.string.index_txt_material1));
            list2.add(cloneScenesWithVolume());
            list2.add(cloneEffects());
            ArrayList list = step.getList();
            ArrayList<Scene> scenes = (ArrayList<Scene>) (list.get(0));
            ArrayList<EffectObject> effectArrayList = (ArrayList<EffectObject>) (list.get(1));
            host.setScenes(scenes);
            setEffects(effectArrayList);
            index = 1;
        } else if (mode == 36) {
            buffer.append(context.getString(R.string.index_txt_material1));
            list2.add(cloneScenesWithVolume());
            list2.add(cloneWords());
            list2.add(cloneStickers());
            list2.add(cloneEffects());
            list2.add(cloneFilters());
            ArrayList list = step.getList();
            ArrayList<Scene> scenes = (ArrayList<Scene>) (list.get(0));
            ArrayList<WordInfo> wordArrayList = (ArrayList<WordInfo>) (list.get(1));
            ArrayList<StickerInfo> stickerArrayList = (ArrayList<StickerInfo>) (list.get(2));
            ArrayList<EffectObject> effectArrayList = (ArrayList<EffectObject>) (list.get(3));
            ArrayList<FilterInfo> filterArrayList = (ArrayList<FilterInfo>) (list.get(4));
            host.setScenes(scenes);
            for (WordInfo word : words) {
                word.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                host.getEditorVideo().removeCaption(word.getCaptionObject());
            }
            setWords(wordArrayList);
            for (WordInfo word : words) {
                word.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                host.getEditorVideo().updateCaption(word.getCaptionObject());
            }
            for (StickerInfo sticker : stickers) {
                host.getEditorVideo().removeSticker(sticker.getLiteObject());
            }
            setStickers(stickerArrayList);
            new StickerExporter(context, getStickers(), host.getPreviewLayout().getWidth(), host.getPreviewLayout().getHeight()).saveStickers(videoEditor);
            setEffects(effectArrayList);
            setFilters(filterArrayList);
            index = 1;
        } else if (mode == 1 || mode == 84) {
            if (mode == 1) {
                buffer.append(context.getString(R.string.index_txt_material1));
            } else {
                buffer.append(context.getString(R.string.index_txt_key));
            }
            list2.addAll(cloneScenesWithVolume());
            host.setScenes((ArrayList<Scene>) step.getList());
            index = 1;
        } else if (mode == 94) {
            buffer.append(context.getString(R.string.audio_txt_voice));
            list2.addAll(cloneScenesWithVolume());
            host.setScenes((ArrayList<Scene>) step.getList());
            index = 1;
        } else if (mode == 8) {
            buffer.append(context.getString(R.string.index_txt_background));
            list2.addAll(cloneScenesWithVolume());
            host.setScenes((ArrayList<Scene>) step.getList());
            index = 1;
        } else if (mode == 16) {
            buffer.append(context.getString(R.string.index_txt_canvas1));
            list2.addAll(cloneScenesWithCanvas());
            ArrayList sceneItems = new ArrayList();
            ArrayList ratioItems = new ArrayList();
            for (Object item : step.getList()) {
                if (item instanceof Scene) {
                    sceneItems.add(item);
                } else {
                    ratioItems.add(item);
                }
            }
            host.setScenes(sceneItems);
            if (ratioItems.size() > 0) {
                host.setCanvasRatio((Float) ratioItems.get(0));
            } else {
                host.setCanvasRatio(0.0f);
            }
            index = 1;
        } else if (mode == 30 || mode == 80) {
            if (mode == 30) {
                buffer.append(context.getString(R.string.index_txt_text));
            } else {
                buffer.append(context.getString(R.string.index_txt_key));
            }
            list2.addAll(cloneWords());
            for (WordInfo word : words) {
                word.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                host.getEditorVideo().removeCaption(word.getCaptionObject());
            }
            setWords((ArrayList<WordInfo>) step.getList());
            for (WordInfo word : words) {
                word.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                host.getEditorVideo().updateCaption(word.getCaptionObject());
            }
            index = 0;
        } else if (mode == 31 || mode == 81) {
            if (mode == 31) {
                buffer.append(context.getString(R.string.index_txt_sticker));
            } else {
                buffer.append(context.getString(R.string.index_txt_key));
            }
            list2.addAll(cloneStickers());
            for (StickerInfo sticker : stickers) {
                host.getEditorVideo().removeSticker(sticker.getLiteObject());
            }
            setStickers((ArrayList<StickerInfo>) step.getList());
            new StickerExporter(context, getStickers(), host.getPreviewLayout().getWidth(), host.getPreviewLayout().getHeight()).saveStickers(videoEditor);
            index = 0;
        } else if (mode == 19) {
            buffer.append(context.getString(R.string.audio_txt_music));
            buffer.append("\u00b7");
            buffer.append(context.getString(R.string.index_txt_matchcut));
            list2.addAll(cloneMusicTracks());
            setMusicTracks((ArrayList<SoundInfo>) step.getList());
            index = 2;
        } else if (mode == 21) {
            buffer.append(context.getString(R.string.audio_txt_soundeffect));
            buffer.append("\u00b7");
            buffer.append(context.getString(R.string.index_txt_matchcut));
            list2.addAll(cloneEffectSounds());
            setEffectSounds((ArrayList<SoundInfo>) step.getList());
            index = 2;
        } else if (mode == 22) {
            buffer.append(context.getString(R.string.audio_txt_record));
            buffer.append("\u00b7");
            buffer.append(context.getString(R.string.index_txt_matchcut));
            list2.addAll(copyRecordingsList());
            setRecordings((ArrayList<SoundInfo>) step.getList());
            index = 2;
        } else if (mode == 32) {
            buffer.append(context.getString(R.string.audio_txt_music));
            list2.addAll(cloneMusicTracks());
            setMusicTracks((ArrayList<SoundInfo>) step.getList());
            index = 2;
        } else if (mode == 33) {
            buffer.append(context.getString(R.string.audio_txt_soundeffect));
            list2.addAll(cloneEffectSounds());
            setEffectSounds((ArrayList<SoundInfo>) step.getList());
            index = 2;
        } else if (mode == 34) {
            buffer.append(context.getString(R.string.audio_txt_record));
            list2.addAll(copyRecordingsList());
            setRecordings((ArrayList<SoundInfo>) step.getList());
            index = 2;
        } else if (mode == 5 || mode == 82) {
            if (mode == 5) {
                buffer.append(context.getString(R.string.index_txt_mixer));
            } else {
                buffer.append(context.getString(R.string.index_txt_key));
            }
            list2.addAll(cloneCollages());
            host.getEditorVideo().removeMediaObjects();
            setCollages((ArrayList<CollageInfo>) step.getList());
            ArrayList<MediaObject> mediaObjects = new ArrayList<>();
            for (CollageInfo collageInfo : collages) {
                mediaObjects.add(collageInfo.getMediaObject());
            }
            host.getEditorVideo().addMediaList(mediaObjects);
            index = 0;
        } else if (mode == 12) {
            buffer.append(context.getString(R.string.edit_menu_doodle));
            list2.addAll(cloneGraffiti());
            for (GraffitiInfo graffitiInfo : graffiti) {
                videoEditor.removeSticker(graffitiInfo.getLiteObject());
            }
            setGraffiti((ArrayList<GraffitiInfo>) step.getList());
            for (GraffitiInfo graffitiInfo : graffiti) {
                videoEditor.updateSticker(graffitiInfo.getLiteObject());
            }
            index = 0;
        } else if (mode == 9) {
            if (isRevert) {
                ArrayList<MOInfo> mOInfos = this.mosaics;
                if (mOInfos != null && mOInfos.size() > 0) {
                    MOInfo info = mOInfos.get(mOInfos.size() - 1);
                }
            } else if (step.getList() != null && step.getList().size() > 0) {
                MOInfo info = (MOInfo) step.getList().get(step.getList().size() - 1);
            }
            buffer.append(context.getString(R.string.mosaic_txt_mosaic));
            list2.addAll(cloneMosaics());
            // Mosaic layers are removed through the old list before setMosaics replaces it; the
            // restored mosaics are then added as layers.
            for (MOInfo mosaicObject : mosaics) {
                host.getEditorVideo().removeMosaic(mosaicObject.getObject());
            }
            setMosaics((ArrayList<MOInfo>) step.getList());
            for (MOInfo mosaicObject : mosaics) {
                host.getEditorVideo().addMosaicLayer(mosaicObject.getObject(), true);
            }
            index = 0;
        } else if (mode == 18) {
            buffer.append(context.getString(R.string.index_txt_matchcut));
            list2.addAll(buildSceneCopies());
            host.setScenes((ArrayList<Scene>) step.getList());
            host.reloadTimeline();
            index = 18;
        } else if (mode == 6) {
            buffer.append(context.getString(R.string.index_txt_effect));
            list2.addAll(cloneEffects());
            for (EffectObject effectObject : effects) {
                host.getEditorVideo().removeEffect(effectObject);
            }
            setEffects((ArrayList<EffectObject>) step.getList());
            for (EffectObject effectObject : getAllEffects()) {
                host.getEditorVideo().updateEffect(effectObject);
            }
            index = 0;
        } else if (mode == 35 || mode == 7) {
            if (mode == 35) {
                buffer.append(context.getString(R.string.text_txt_adjust));
            } else {
                buffer.append(context.getString(R.string.index_txt_filter));
            }
            // Old layers are removed by whichever object each filter holds; the restored filters
            // are pushed after trimming to timelineTime.
            list2.addAll(cloneFilters());
            for (FilterInfo filterInfo : filters) {
                if (filterInfo.getFilterObject() != null) {
                    host.getEditorVideo().removeFilter(filterInfo.getFilterObject());
                } else if (filterInfo.getAdjustObject() != null) {
                    host.getEditorVideo().removeAdjust(filterInfo.getAdjustObject());
                }
            }
            setFilters((ArrayList<FilterInfo>) step.getList());
            for (FilterInfo filterInfo : getTrimmedFilters()) {
                if (filterInfo.getFilterObject() != null) {
                    host.getEditorVideo().addFilter(filterInfo.getFilterObject());
                } else if (filterInfo.getAdjustObject() != null) {
                    host.getEditorVideo().addAdjust(filterInfo.getAdjustObject());
                }
            }
            index = 0;
        } else if (mode == 13) {
            buffer.append(context.getString(R.string.edit_menu_cover));
            list2.addAll(cloneCover());
            ArrayList coverList = step.getList();
            if (coverList != null && coverList.size() > 0) {
                coverInfo.setData((MediaCoverInfo) coverList.get(0));
            }
            index = 0;
        } else if (mode == 14) {
            buffer.append("\t");
            buffer.append(context.getString(R.string.index_txt_ending));
            list2.add(cloneMediaSources());
            list2.add(cloneWords());
            list2.add(cloneStickers());
            list2.add(cloneEffects());
            list2.add(cloneFilters());
            list2.add(cloneCollages());
            list2.add(cloneMosaics());
            list2.add(cloneEffectSounds());
            list2.add(copyRecordingsList());
            list2.add(cloneMusicTracks());
            ArrayList list = step.getList();
            if (list.size() >= 10) {
                ArrayList List0 = (ArrayList) list.get(0);
                ArrayList<WordInfo> List1 = (ArrayList<WordInfo>) list.get(1);
                ArrayList<StickerInfo> List2 = (ArrayList<StickerInfo>) list.get(2);
                ArrayList<EffectObject> List3 = (ArrayList<EffectObject>) list.get(3);
                ArrayList<FilterInfo> List4 = (ArrayList<FilterInfo>) list.get(4);
                ArrayList<CollageInfo> List5 = (ArrayList<CollageInfo>) list.get(5);
                ArrayList<MOInfo> List6 = (ArrayList<MOInfo>) list.get(6);
                ArrayList<SoundInfo> List7 = (ArrayList<SoundInfo>) list.get(7);
                ArrayList<SoundInfo> List8 = (ArrayList<SoundInfo>) list.get(8);
                ArrayList<SoundInfo> List9 = (ArrayList<SoundInfo>) list.get(9);
                setWords(List1);
                setStickers(List2);
                setEffects(List3);
                setFilters(List4);
                setMosaics(List6);
                setCollages(List5);
                setEffectSounds(List7);
                setRecordings(List8);
                setMusicTracks(List9);
                List<Scene> list3 = host.getSceneList();
                // While a main clip exists it occupies the last scene, so that scene is dropped
                // first; the restored clip, if any, is appended in a fresh scene.
                if (mainMedia != null) {
                    list3.remove(list3.size() - 1);
                }
                if (List0 != null && List0.size() > 0) {
                    this.mainMedia = (MediaObject) List0.get(0);
                    Scene scene = new Scene();
                    scene.replaceMediaObject(mainMedia);
                    list3.add(scene);
                } else {
                    this.mainMedia = null;
                }
                host.setScenes(new ArrayList<>(list3));
            }
            index = 1;
        } else if (mode == 15) {
            buffer.append(context.getString(R.string.index_txt_ending));
            list2.addAll(cloneTextDraft());
            ArrayList list = step.getList();
            if (list.size() > 0) {
                textDraft.setInputText(((WordInfo) list.get(0)).getInputText());
            } else {
                textDraft.setInputText(null);
            }
            index = 1;
        } else if (mode == 10) {
            buffer.append(context.getString(R.string.index_txt_watermark2));
            list2.addAll(cloneWatermarks());
            // Editor watermarks are cleared only when one existed. The restored watermark is
            // stretched from 0 to timelineTime in seconds and pushed again.
            if (watermarkInfo != null) {
                host.getEditorVideo().clearWatermarks();
            }
            ArrayList list = step.getList();
            if (list != null && list.size() > 0) {
                watermarkInfo = (CollageInfo) list.get(0);
            } else {
                watermarkInfo = null;
            }
            if (watermarkInfo != null) {
                watermarkInfo.fixMediaLine(0.0F, EditorUtils.millisToSeconds(timelineTime));
                applyWatermark();
            }
            index = 0;
        } else if (mode == 60) {
            buffer.append(context.getString(R.string.audio_txt_volume));
            ArrayList items = new ArrayList();
            items.add(volume);
            list2.addAll(items);
            ArrayList list = step.getList();
            if (list != null && list.size() > 0) {
                volume = (Integer) list.get(0);
            } else {
                volume = 100;
            }
            index = 0;
        } else if (mode == 2) {
            buffer.append(context.getString(R.string.index_txt_canvas));
            ArrayList items = new ArrayList();
            items.add(host.getCanvasRatio());
            list2.addAll(items);
            ArrayList list = step.getList();
            if (list != null && list.size() > 0) {
                host.setCanvasRatio((Float) list.get(0));
            } else {
                host.setCanvasRatio(0.0f);
            }
            index = 1;
        } else if (mode == 61) {
            buffer.append(context.getString(R.string.audio_txt_voice));
            ArrayList items = new ArrayList();
            items.add(voiceVolume);
            list2.addAll(items);
            ArrayList list = step.getList();
            if (list != null && list.size() > 0) {
                voiceVolume = (Float) list.get(0);
            } else {
                voiceVolume = 0.5f;
            }
            index = 2;
        } else if (mode == 62) {
            buffer.append(context.getString(R.string.audio_txt_voice));
            ArrayList items = new ArrayList();
            items.add(voiceType);
            list2.addAll(items);
            ArrayList list = step.getList();
            if (list != null && list.size() > 0) {
                voiceType = (Integer) list.get(0);
            } else {
                voiceType = 0;
            }
            index = 2;
        } else {
            index = 1;
        }
        // The toast reads as the action label, then the area, a middle dot and the step name.
        ToastUtil.showText(buffer.append("\u00b7").append(step.getName()).toString());
        // A canvas-ratio step (mode 2) skips this notification unless it is a reset, and a reset
        // always reports type 1.
        if (mode != 2 || isReset) {
            host.onStepChanged(isReset ? 1 : index, false);
        }
        // The draft is saved after every applied step, using the step's mode.
        saveDraftStep(mode);
        return new UndoInfo(mode, step.getName(), list2);
    }

    public float getCanvasScale() {
        return this.canvasScale;
    }

    /**
     * Trims a copy of the list, so no graffiti leaves the project, but the shared items still have
     * their ends clamped.
     */
    public ArrayList<GraffitiInfo> getTrimmedGraffiti() {
        return trimGraffiti(new ArrayList<>(graffiti));
    }

    /**
     * False without a draft; otherwise compares the draft's type with 2.
     */
    public boolean isSpecialProject() {
        ShortVideoInfoImp draft = DraftSaveManager.getInstance().getDraft();
        if (draft == null) {
            return false;
        }
        return draft.getType() == 2;
    }

    /**
     * Copies every saved field into this handler. A draft without cover info falls back to its
     * cover photo path, with the cover time set to 0 and the cover marked as not a video. The word
     * draft and the watermark are cloned, so edits do not write back into the draft object.
     */
    public void loadFromDraft(ShortVideoInfoImp draft) {
        setWordTemplate(draft.getWordTemplate());
        setBackgroundColor(draft.getBackgroundColor());
        MediaCoverInfo cover = draft.getCoverInfo();
        if (cover == null) {
            coverInfo.setCoverVideo(false);
            coverInfo.setCoverTime(0.0F);
            if (draft.getCover() != null) {
                coverInfo.setPhotoPath(draft.getCover());
            }
        } else {
            coverInfo.setData(cover);
        }
        if (draft.getWordDraft() != null) {
            textDraft = draft.getWordDraft().clone();
        }
        if (draft.getWatermarkInfo() != null) {
            watermarkInfo = draft.getWatermarkInfo().clone();
        }
        setVoiceVolume(draft.getVoiceVolume());
        setGraffiti(draft.getGraffitiList());
        // setCollages records a type 5 host step when collages exist, so loading a draft with
        // collages adds an undo entry.
        setCollages(draft.getCollageList());
        setSelectedIndex(draft.getSelectedIndex());
        setModeLocked(draft.isModeLocked());
        setVolume(draft.getVolume());
        setMuted(draft.isMuted());
        setStep(draft.getRecordIndex(), draft.getStepTitle());
        setMusic(draft.getMusic());
        setFilters(draft.getFilterList());
        setVoiceType(draft.getVoiceType());
        setEffects(draft.getEffectList());
        setMosaics(draft.getMosaicList());
        setStickers(draft.getStickerList());
        setMusicTracks(draft.getMusicTrackList());
        setEffectSounds(draft.getEffectSoundList());
        setRecordings(draft.getRecordingList());
        setWords(draft.getWordList());
    }

    /**
     * Same state swap as applyStep for the same modes and list layouts, but without touching the
     * editor layers, showing a toast, notifying the host of the step or saving the draft. Returns
     * the reverse snapshot, or null when the step or the host is missing.
     */
    @Override
    public UndoInfo snapshotStep(UndoInfo step) {
        if (step == null || host == null) {
            return null;
        }
        ArrayList<Object> list2 = new ArrayList<>();
        int mode = step.getMode();
        if (mode == 38 || mode == 39) {
            list2.add(cloneScenesWithVolume());
            list2.add(cloneWords());
            list2.add(cloneStickers());
            list2.add(cloneEffects());
            list2.add(cloneFilters());
            list2.add(cloneCollages());
            ArrayList list = step.getList();
            ArrayList<Scene> List0 = (ArrayList<Scene>) (list.get(0));
            ArrayList<WordInfo> List1 = (ArrayList<WordInfo>) (list.get(1));
            ArrayList<StickerInfo> List2 = (ArrayList<StickerInfo>) (list.get(2));
            ArrayList<EffectObject> List3 = (ArrayList<EffectObject>) (list.get(3));
            ArrayList<FilterInfo> List4 = (ArrayList<FilterInfo>) (list.get(4));
            ArrayList<CollageInfo> List5 = (ArrayList<CollageInfo>) (list.get(5));
            host.setScenes(List0);
            setWords(List1);
            setStickers(List2);
            setEffects(List3);
            setFilters(List4);
            setCollages(List5);
        } else if (mode == 37) {
            list2.add(cloneScenesWithVolume());
            list2.add(cloneEffects());
            ArrayList list = step.getList();
            ArrayList<Scene> List0 = (ArrayList<Scene>) (list.get(0));
            ArrayList<EffectObject> List1 = (ArrayList<EffectObject>) (list.get(1));
            host.setScenes(List0);
            setEffects(List1);
        } else if (mode == 36) {
            list2.add(cloneScenesWithVolume());
            list2.add(cloneWords());
            list2.add(cloneStickers());
            list2.add(cloneEffects());
            list2.add(cloneFilters());
            ArrayList list = step.getList();
            ArrayList<Scene> List0 = (ArrayList<Scene>) (list.get(0));
            ArrayList<WordInfo> List1 = (ArrayList<WordInfo>) (list.get(1));
            ArrayList<StickerInfo> List2 = (ArrayList<StickerInfo>) (list.get(2));
            ArrayList<EffectObject> List3 = (ArrayList<EffectObject>) (list.get(3));
            ArrayList<FilterInfo> List4 = (ArrayList<FilterInfo>) (list.get(4));
            host.setScenes(List0);
            setWords(List1);
            setStickers(List2);
            setEffects(List3);
            setFilters(List4);
        } else if (mode == 1 || mode == 84) {
            list2.addAll(cloneScenesWithVolume());
            host.setScenes((ArrayList<Scene>) step.getList());
        } else if (mode == 30 || mode == 80) {
            list2.addAll(cloneWords());
            setWords((ArrayList<WordInfo>) step.getList());
        } else if (mode == 31 || mode == 81) {
            list2.addAll(cloneStickers());
            setStickers((ArrayList<StickerInfo>) step.getList());
        } else if (mode == 19) {
            list2.addAll(cloneMusicTracks());
            setMusicTracks((ArrayList<SoundInfo>) step.getList());
        } else if (mode == 21) {
            list2.addAll(cloneEffectSounds());
            setEffectSounds((ArrayList<SoundInfo>) step.getList());
        } else if (mode == 22) {
            list2.addAll(copyRecordingsList());
            setRecordings((ArrayList<SoundInfo>) step.getList());
        } else if (mode == 32) {
            list2.addAll(cloneMusicTracks());
            setMusicTracks((ArrayList<SoundInfo>) step.getList());
        } else if (mode == 33) {
            list2.addAll(cloneEffectSounds());
            setEffectSounds((ArrayList<SoundInfo>) step.getList());
        } else if (mode == 34) {
            list2.addAll(copyRecordingsList());
            setRecordings((ArrayList<SoundInfo>) step.getList());
        } else if (mode == 5 || mode == 82) {
            list2.addAll(cloneCollages());
            setCollages((ArrayList<CollageInfo>) step.getList());
        } else if (mode == 12) {
            list2.addAll(cloneGraffiti());
            setGraffiti((ArrayList<GraffitiInfo>) step.getList());
        } else if (mode == 9) {
            list2.addAll(cloneMosaics());
            setMosaics((ArrayList<MOInfo>) step.getList());
        } else if (mode == 18) {
            list2.addAll(buildSceneCopies());
            host.setScenes((ArrayList<Scene>) step.getList());
        } else if (mode == 6) {
            list2.addAll(cloneEffects());
            setEffects((ArrayList<EffectObject>) step.getList());
        } else if (mode == 35 || mode == 7) {
            list2.addAll(cloneFilters());
            setFilters((ArrayList<FilterInfo>) step.getList());
        } else if (mode == 7) {
            list2.addAll(filters);
            setFilters((ArrayList<FilterInfo>) step.getList());
        } else if (mode == 13) {
            list2.addAll(cloneCover());
            ArrayList coverList = step.getList();
            if (coverList != null && coverList.size() > 0) {
                coverInfo.setData((MediaCoverInfo) coverList.get(0));
            }
        } else if (mode == 14) {
            list2.add(cloneMediaSources());
            list2.add(cloneWords());
            list2.add(cloneStickers());
            list2.add(cloneEffects());
            list2.add(cloneFilters());
            list2.add(cloneCollages());
            list2.add(cloneMosaics());
            list2.add(cloneEffectSounds());
            list2.add(copyRecordingsList());
            list2.add(cloneMusicTracks());
            ArrayList list = step.getList();
            // Restores the ten nested lists of mode 14 and rebuilds the last scene for the main
            // clip, in the same way as applyStep.
            if (list.size() >= 10) {
                ArrayList List0 = (ArrayList) list.get(0);
                ArrayList<WordInfo> List1 = (ArrayList<WordInfo>) list.get(1);
                ArrayList<StickerInfo> List2 = (ArrayList<StickerInfo>) list.get(2);
                ArrayList<EffectObject> List3 = (ArrayList<EffectObject>) list.get(3);
                ArrayList<FilterInfo> List4 = (ArrayList<FilterInfo>) list.get(4);
                ArrayList<CollageInfo> List5 = (ArrayList<CollageInfo>) list.get(5);
                ArrayList<MOInfo> List6 = (ArrayList<MOInfo>) list.get(6);
                ArrayList<SoundInfo> List7 = (ArrayList<SoundInfo>) list.get(7);
                ArrayList<SoundInfo> List8 = (ArrayList<SoundInfo>) list.get(8);
                ArrayList<SoundInfo> List9 = (ArrayList<SoundInfo>) list.get(9);
                setWords(List1);
                setStickers(List2);
                setEffects(List3);
                setFilters(List4);
                setCollages(List5);
                setMosaics(List6);
                setEffectSounds(List7);
                setRecordings(List8);
                setMusicTracks(List9);
                List<Scene> list3 = host.getSceneList();
                if (mainMedia != null) {
                    list3.remove(list3.size() - 1);
                }
                if (List0 != null && List0.size() > 0) {
                    this.mainMedia = (MediaObject) List0.get(0);
                    Scene scene = new Scene();
                    scene.replaceMediaObject(mainMedia);
                    list3.add(scene);
                } else {
                    this.mainMedia = null;
                }
                host.setScenes(new ArrayList<>(list3));
            }
        } else if (mode == 15) {
            list2.addAll(cloneTextDraft());
            ArrayList list = step.getList();
            if (list.size() > 0) {
                textDraft.setInputText(((WordInfo) list.get(0)).getInputText());
            } else {
                textDraft.setInputText(null);
            }
        } else if (mode == 10) {
            // The watermark is restored without clearing the editor's watermarks or pushing the
            // new one.
            list2.addAll(cloneWatermarks());
            ArrayList list = step.getList();
            if (list != null && list.size() > 0) {
                watermarkInfo = (CollageInfo) list.get(0);
            } else {
                watermarkInfo = null;
            }
        } else if (mode == 60) {
            ArrayList items = new ArrayList();
            items.add(volume);
            list2.addAll(items);
            ArrayList list = step.getList();
            if (list != null && list.size() > 0) {
                volume = (Integer) list.get(0);
            } else {
                volume = 100;
            }
        } else if (mode == 2) {
            ArrayList items = new ArrayList();
            items.add(host.getCanvasRatio());
            list2.addAll(items);
            ArrayList list = step.getList();
            if (list != null && list.size() > 0) {
                host.setCanvasRatio((Float) list.get(0));
            } else {
                host.setCanvasRatio(0.0f);
            }
        } else if (mode == 16) {
            list2.addAll(cloneScenesWithCanvas());
            ArrayList sceneItems = new ArrayList();
            ArrayList ratioItems = new ArrayList();
            for (Object item : step.getList()) {
                if (item instanceof Scene) {
                    sceneItems.add(item);
                } else {
                    ratioItems.add(item);
                }
            }
            host.setScenes(sceneItems);
            if (ratioItems.size() > 0) {
                host.setCanvasRatio((Float) ratioItems.get(0));
            } else {
                host.setCanvasRatio(0.0f);
            }
        } else if (mode == 61) {
            ArrayList items = new ArrayList();
            items.add(voiceVolume);
            list2.addAll(items);
            ArrayList list = step.getList();
            if (list != null && list.size() > 0) {
                voiceVolume = (Float) list.get(0);
            } else {
                voiceVolume = 0.5f;
            }
        } else if (mode == 62) {
            ArrayList items = new ArrayList();
            items.add(voiceType);
            list2.addAll(items);
            ArrayList list = step.getList();
            if (list != null && list.size() > 0) {
                voiceType = (Integer) list.get(0);
            } else {
                voiceType = 0;
            }
        }
        return new UndoInfo(mode, step.getName(), list2);
    }

    public SoundInfo getRecordingAt(int position) {
        if (position >= 0 && position < recordings.size()) {
            return recordings.get(position);
        }
        return null;
    }

    /**
     * Sorts the given list in place by level. Graffiti starting at or before timelineTime is kept,
     * with its end clipped to that time; later graffiti is removed from the given list. Unlike the
     * other trims, a start exactly at timelineTime is kept.
     */
    public ArrayList<GraffitiInfo> trimGraffiti(ArrayList<GraffitiInfo> graffitiInfos) {
        ArrayList<GraffitiInfo> graffitiInfoArrayList = new ArrayList<>();
        if (graffitiInfos.size() >= 2) {
            Collections.sort(graffitiInfos, effectComparator);
        }
        for (GraffitiInfo graffitiInfo : new ArrayList<>(graffitiInfos)) {
            if (graffitiInfo.getStart() <= timelineTime) {
                if (graffitiInfo.getEnd() > timelineTime) {
                    graffitiInfo.setTimelineTo(timelineTime);
                }
                graffitiInfoArrayList.add(graffitiInfo);
            } else {
                graffitiInfos.remove(graffitiInfo);
            }
        }
        return graffitiInfoArrayList;
    }

    /**
     * Updates the layers of the given mode in the editor.
     *
     * @return 1 or 2 when the preview has to be reloaded, 0 when the layers were updated in place
     */
    public final int refreshByMode(int mode) {
        // Modes 1 and 94 need a full reload with scrolling, so they return before any layer
        // update.
        VirtualVideo editorVideo = host.getEditorVideo();
        host.getPreviewView();
        if (mode == 1 || mode == 94) {
            return 1;
        }
        // Mode 3 pushes every caption and re-exports all stickers.
        if (mode == 3) {
            for (WordInfo wordInfo : getWords()) {
                wordInfo.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                host.getEditorVideo().updateCaption(wordInfo.getCaptionObject());
            }
            new StickerExporter(context, getStickers(), host.getPreviewLayout().getWidth(), host.getPreviewLayout().getHeight()).saveStickers(editorVideo);
        } else if (mode == 4) {
            // Sounds cannot be updated in place, so mode 4 asks for a reload without scrolling.
            return 2;
        } else if (mode == 5 || mode == 82) {
            for (CollageInfo collageInfo : getCollages()) {
                host.getEditorVideo().updateMediaTimeline(collageInfo.getMediaObject());
            }
        } else if (mode == 12) {
            // Graffiti layers are pushed after trimming to timelineTime.
            for (GraffitiInfo graffitiInfo : getTrimmedGraffiti()) {
                editorVideo.updateSticker(graffitiInfo.getLiteObject());
            }
        } else if (mode == 9) {
            for (MOInfo mosaicInfo : getMosaics()) {
                host.getEditorVideo().updateMosaic(mosaicInfo.getObject());
            }
        } else if (mode == 7) {
            for (FilterInfo filterInfo : getFilters()) {
                host.getEditorVideo().updateFilterObject(filterInfo.getFilterObject());
            }
        } else if (mode == 6) {
            for (EffectObject effectObject : getAllEffects()) {
                host.getEditorVideo().updateEffect(effectObject);
            }
        } else if (mode == 10) {
            // The watermark is stretched from 0 to the timeline end again before being reapplied.
            if (watermarkInfo != null) {
                watermarkInfo.fixMediaLine(0.0F, EditorUtils.millisToSeconds(timelineTime));
                applyWatermark();
            }
        } else if (mode != 13 && mode != 60) {
            return 1;
        }
        return 0;
    }

    /**
     * The panel treats the handler as ready only while the host exists and is playing.
     */
    @Override
    public boolean isReady() {
        return host != null && host.isPlaying();
    }

    public ArrayList<SoundInfo> getRecordingsList() {
        return recordings;
    }

    /**
     * Each graffiti bitmap is decoded from its file on the calling thread while the rows are
     * built. A row's scrollToPosition removes the editor layer before removeGraffiti changes the
     * list.
     */
    public ArrayList<TimeDataInfo> buildGraffitiTimeData() {
        ArrayList<TimeDataInfo> dataInfoList = new ArrayList<>();
        for (int i = 0; i < graffiti.size(); i++) {
            GraffitiInfo graffitiInfo = graffiti.get(i);
            Bitmap bitmap = BitmapFactory.decodeFile(graffitiInfo.getPath());
            TimeDataGraffiti dataInfo = new TimeDataGraffiti(context, graffitiInfo, bitmap, i);
            dataInfo.setVirtualVideoView(host.getEditorVideo(), host.getPreviewView());
            dataInfo.setListener(new ScrollController<GraffitiInfo>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    GraffitiInfo removed = getGraffiti(position);
                    host.getEditorVideo().removeSticker(removed.getLiteObject());
                    removeGraffiti(position, undo);
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                    host.setBusy(enabled);
                }

                @Override
                public void scrollToItem(GraffitiInfo item, boolean firstTime) {
                    addGraffiti(item);
                }
            });
            dataInfoList.add(dataInfo);
        }
        return dataInfoList;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    /**
     * Puts music rows, effect-sound rows (type 33) and recording rows (type 34, named with a
     * 1-based number) into one list, sorted by add time.
     */
    public ArrayList<TimeDataInfo> buildSoundTimeData() {
        ArrayList<TimeDataInfo> dataInfoList = new ArrayList<>();

        dataInfoList.addAll(buildMusicTimeData());

        for (int i = 0; i < effectSounds.size(); i++) {
            SoundInfo soundInfo = effectSounds.get(i);
            TimeDataAudio audio = new TimeDataAudio(context, soundInfo, 33, i);
            audio.setAddTime(soundInfo.getAddTime());
            audio.setListener(new ScrollController<SoundInfo>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    // Removal always snapshots the effect sounds. The preview reloads with
                    // scrolling only when the removed sound's line end lay beyond the summed scene
                    // durations.
                    SoundInfo effect = removeEffectSound(position);
                    int duration = 0;
                    for (Scene scene : host.getSceneList()) {
                        duration += scene.getDuration();
                    }
                    boolean overTimeline = effect != null && effect.getMusic() != null && effect.getMusic().getLineEnd() > duration;
                    host.refreshPreview(overTimeline, false);
                }

                @Override
                public void scrollToItem(SoundInfo item, boolean firstTime) {
                    addEffectSound(item, false, firstTime);
                    seekAndRefresh(4, host.getCurrentTime());
                    host.selectItem(item.getId());
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                }
            });

            // Points loaded here record an undo step once they arrive, because isUndo is true.
            if (soundInfo.getWavePoints() == null || soundInfo.getWavePoints().size() <= 0) {
                loadWaveform(soundInfo, true);
            }
            dataInfoList.add(audio);
        }

        for (int i = 0; i < recordings.size(); i++) {
            SoundInfo soundInfo = recordings.get(i);
            TimeDataAudio audio = new TimeDataAudio(context, soundInfo, 34, i);
            audio.setAddTime(soundInfo.getAddTime());
            audio.setName(context.getResources().getString(R.string.audio_txt_record1, String.valueOf(i + 1)));
            audio.setListener(new ScrollController<SoundInfo>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    SoundInfo effect = removeRecording(position, undo);
                    int duration = 0;
                    for (Scene scene : host.getSceneList()) {
                        duration += scene.getDuration();
                    }
                    boolean overTimeline = effect != null && effect.getMusic() != null && effect.getMusic().getLineEnd() > duration;
                    host.refreshPreview(overTimeline, false);
                }

                @Override
                public void scrollToItem(SoundInfo item, boolean firstTime) {
                    addRecordingTrack(item, firstTime);
                    seekAndRefresh(4, host.getCurrentTime());
                    host.selectItem(item.getId());
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                }
            });
            dataInfoList.add(audio);
        }
        // Compares add times in whole seconds: 1500 and 1900 give 1 - 1 = 0 and count as equal,
        // while 900 against 2100 gives -2.
        Collections.sort(dataInfoList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                TimeDataAudio d1 = (TimeDataAudio) o1;
                TimeDataAudio d2 = (TimeDataAudio) o2;
                int addTime = (int) (d1.getAddTime() / 1000 - d2.getAddTime() / 1000);
                return addTime;
            }
        });
        return dataInfoList;
    }

    /**
     * Scenes whose first media has no tag are wrapped in a fresh VideoOb, which has no points, so
     * only tagged media can report match cuts.
     */
    public boolean hasMatchCut() {
        List<Scene> sceneList = host.getSceneList();
        for (Scene scene : sceneList) {
            MediaObject mediaObject = scene.firstMediaObject();
            VideoOb videoOb = mediaObject.getTag() != null ? (VideoOb) mediaObject.getTag() : new VideoOb(mediaObject);
            ArrayList<Integer> points = videoOb.getMatchCutPoints();
            if (points != null && points.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike setMusicTracks and setRecordings, this starts no waveform loads.
     */
    public void setEffectSounds(ArrayList<SoundInfo> effectSounds) {
        this.effectSounds.clear();
        if (effectSounds != null && effectSounds.size() > 0) {
            this.effectSounds.addAll(effectSounds);
        }
    }

    /**
     * Shallow copy of the recordings; it also starts waveform loads for items without points.
     */
    public ArrayList<SoundInfo> getRecordings() {
        getTimelineTime();
        ArrayList<SoundInfo> list = new ArrayList<>();
        int size = recordings.size();
        for (int i = 0; i < size; i++) {
            SoundInfo info = recordings.get(i);
            list.add(info);
            if (info.getWavePoints() == null || info.getWavePoints().size() <= 0) {
                loadWaveform(info, false);
            }
        }
        return list;
    }

    /**
     * Returns null when no draft is open.
     */
    public CollageInfo getEditingCollage() {
        if (DraftSaveManager.getInstance().getDraft() == null) {
            return null;
        }
        return DraftSaveManager.getInstance().getDraft().getEditingCollage();
    }

    /**
     * The sound's mode picks the list: 32 music, 33 effect sounds, 34 recordings. Only the first
     * entry with the same id gets the new points; other modes do nothing.
     */
    public void updateMatchCut(SoundInfo soundInfo) {
        if (soundInfo.getMode() == 32) {
            for (int i = 0; i < musicTracks.size(); i++) {
                SoundInfo sound = musicTracks.get(i);
                if (sound.getId() == soundInfo.getId()) {
                    sound.setMatchCutPoints(soundInfo.getMatchCutPoints());
                    break;
                }
            }
        } else if (soundInfo.getMode() == 33) {
            for (int i = 0; i < effectSounds.size(); i++) {
                SoundInfo sound = effectSounds.get(i);
                if (sound.getId() == soundInfo.getId()) {
                    sound.setMatchCutPoints(soundInfo.getMatchCutPoints());
                    break;
                }
            }
        } else if (soundInfo.getMode() == 34) {
            for (int i = 0; i < recordings.size(); i++) {
                SoundInfo sound = recordings.get(i);
                if (sound.getId() == soundInfo.getId()) {
                    sound.setMatchCutPoints(soundInfo.getMatchCutPoints());
                    break;
                }
            }
        }
    }

    /**
     * A known id is replaced by a new SoundInfo that keeps the old add time and records a type 4
     * host step. A new recording gets the current time as its add time. It records type 4 unless
     * isMatchCut is set; in that case its waveform is loaded, and saveStepChange records a type 34
     * step at the end.
     */
    public void addRecording(AudioInfo audioInfo, boolean isMatchCut) {
        if (audioInfo == null) {
            return;
        }
        int i = 0;
        boolean isExist = false;
        SoundInfo recordSound = null;
        for (SoundInfo sound : recordings) {
            if (sound.getId() == audioInfo.getId()) {
                recordSound = sound;
                isExist = true;
                break;
            }
            i++;
        }
        if (!isExist) {
            recordSound = new SoundInfo(audioInfo);
            recordSound.setAddTime(System.currentTimeMillis());
            if (isMatchCut) {
                loadWaveform(recordSound, false);
            }
            recordings.add(recordSound);
            if (!isMatchCut) {
                if (host != null) {
                    host.recordUndoStep(4, -1);
                }
            }
        } else {
            SoundInfo no = new SoundInfo(audioInfo);
            no.setAddTime(recordSound.getAddTime());
            recordings.set(i, no);
            if (host != null) {
                host.recordUndoStep(4, -1);
            }
        }
        host.onSourceChanged(34);
        if (isMatchCut) {
            saveStepChange(34, true);
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public MOInfo getMosaic(int position) {
        if (position >= 0 && position < mosaics.size()) {
            return mosaics.get(position);
        }
        return null;
    }

    public void setStickers(ArrayList<StickerInfo> stickers) {
        this.stickers.clear();
        if (stickers != null && stickers.size() > 0) {
            this.stickers.addAll(stickers);
        }
    }

    /**
     * Marks the sound as a recording (mode 34), appends it and loads its waveform when needed.
     * When isAdd is true, the prior list is snapshotted first.
     */
    public void addRecordingTrack(SoundInfo audioInfo, boolean isAdd) {
        if (audioInfo == null) {
            return;
        }
        if (isAdd) {
            recordStep(addLabel, 34);
        }
        audioInfo.setMode(34);
        recordings.add(audioInfo);
        if (audioInfo.getWavePoints() == null || audioInfo.getWavePoints().size() <= 0) {
            loadWaveform(audioInfo, false);
        }
        notifyChanged(34, true, audioInfo.hashCode());
    }

    /**
     * Loads on a pool thread because the loader's get blocks until the 360x480 bitmap is ready.
     * The bitmap is set on the row from that thread, and the host's replaceTimeData is called with
     * null and -1. Failures are only logged, leaving the row without a bitmap.
     */
    public final void loadThumbnail(String path, TimeDataInfo dataInfo) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = ImageLoader2.with(context).asBitmap().load(path).submit(360, 480).get();
                    dataInfo.setBitmap(bitmap);
                    if (host != null) {
                        host.replaceTimeData(null, -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public ArrayList<MOInfo> getMosaics() {
        return mosaics;
    }

    public void setWordTemplate(WordInfo wordTemplate) {
        this.wordTemplate = wordTemplate;
    }

    /**
     * Appends the collage and generates the thumbnail for the new last entry only. This also
     * records a host step without a prior snapshot.
     */
    public void addCollage(CollageInfo info) {
        if (info != null) {
            collages.add(info);
            CollageThumbLoader.getInstance().generate(context, collages, collages.size() - 1);
            // The tip toast shows only when the count reaches exactly two.
            if (collages.size() == 2) {
                ToastUtil.showResId(R.string.index_txt_tips31);
            }
            host.onSourceChanged(5);
            notifyChanged(5, true, info.hashCode());
        }
    }

    public ArrayList<CaptionLiteObject> getStickerCaptions() {
        return getStickerLiteObjects(stickers);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Records an undo step before replacing the watermark.
     */
    public void changeWatermark(CollageInfo watermarkInfo) {
        setWatermarkInfo(watermarkInfo, true);
    }

    public void addEffect(EffectObject effectObject) {
        addEffectWithStep(effectObject, true);
    }

    /**
     * Changes its input: the given list is sorted in place, stickers running past timelineTime
     * have their end set to it, and those starting at or after it are removed. Through
     * getStickerCaptions that input is the live stickers list. Stickers without a lite object stay
     * in the list but are not returned.
     */
    public ArrayList<CaptionLiteObject> getStickerLiteObjects(ArrayList<StickerInfo> stickerInfos) {
        ArrayList<CaptionLiteObject> captionLiteObjects = new ArrayList<>();
        if (stickerInfos.size() >= 2) {
            Collections.sort(stickerInfos, effectComparator);
        }
        for (int i = 0; i < stickerInfos.size(); i++) {
            StickerInfo sticker = stickerInfos.get(i);
            if (sticker.getStart() < timelineTime) {
                if (sticker.getEnd() > timelineTime) {
                    sticker.setEnd(timelineTime);
                }
                CaptionLiteObject liteObject = sticker.getLiteObject();
                if (liteObject != null) {
                    captionLiteObjects.add(liteObject);
                }
            } else {
                stickerInfos.remove(sticker);
                i--;
            }
        }
        return captionLiteObjects;
    }

    /**
     * Copies each scene and its first media, deep-copying ExtSceneParam and VideoOb tags so undo
     * snapshots do not share them with live scenes. The raw list holds Scene copies.
     */
    public ArrayList<Integer> buildSceneCopies() {
        List<Scene> sceneList = host.getSceneList();
        ArrayList sceneList2 = new ArrayList<>();
        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i).copy();
            if (scene.getTag() instanceof ExtSceneParam) {
                scene.setTag(((ExtSceneParam) scene.getTag()).clone());
            }
            if (scene.firstMediaObject().getTag() instanceof VideoOb) {
                scene.firstMediaObject().setTag(new VideoOb((VideoOb) scene.firstMediaObject().getTag()));
            }
            MediaObject mediaObject = sceneList.get(i).firstMediaObject().copy();
            if (mediaObject.getTag() != null) {
                mediaObject.setTag(new VideoOb((VideoOb) sceneList.get(i).firstMediaObject().getTag()));
            }
            scene.replaceMediaObject(mediaObject);
            sceneList2.add(scene);
        }
        return sceneList2;
    }

    /**
     * Chooses the label in the same way as setMainMedia: from none to one is add, from one to none
     * is delete, and otherwise adjust. Only the draft is saved; no host step is recorded.
     */
    public void setWatermarkInfo(CollageInfo watermarkInfo, boolean isAdd) {
        if (isAdd) {
            recordStep(this.watermarkInfo != null ? (watermarkInfo == null ?
                    deleteLabel : adjustLabel) : (watermarkInfo != null ? addLabel : adjustLabel), 10);
        }
        this.watermarkInfo = watermarkInfo;
        saveDraftStep(10);
    }

    /**
     * A copy with the same id is stored, so later changes to the caller's object do not reach the
     * project. When isAdd is true, the prior list is snapshotted first.
     */
    public void addEffectWithStep(EffectObject effectObject, boolean isAdd) {
        if (effectObject != null) {
            if (isAdd) {
                recordStep(addLabel, 6);
            }
            EffectObject effect = effectObject.copy();
            effect.setId(effectObject.getId());
            effects.add(effect);
            host.onSourceChanged(6);
            notifyChanged(6, true, effect.hashCode());
        }
    }

    public ArrayList<CaptionObject> getCaptionObjects() {
        return getCaptions(words);
    }

    /**
     * With an extra scene, the last scene is not counted: five scenes give 4.
     */
    public int getSceneCount() {
        int size = host.getSceneList().size();
        return host.hasExtraScene() ? host.getSceneList().size() - 1 : size;
    }

    /**
     * Points cached in the wave file are used when they parse. A failed parse falls through to
     * decoding. The point count is the intrinsic duration divided by 0.05, so a duration of 12
     * asks for 240 points, and applyWaveform receives the result.
     */
    public final void loadWaveform(SoundInfo audioInfo, boolean isUndo) {
        String pointPath = PathUtils.getWavePointPath(audioInfo.getMusic().getMusicPath());
        if (FileUtils2.pathExists(pointPath)) {
            String jsonString = MediaFileUtils.readFileToString(new File(pointPath));
            ArrayList<Float> points = null;
            try {
                points = new Gson().fromJson(jsonString, new TypeToken<ArrayList<Float>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (points != null) {
                audioInfo.setWavePoints(points);
                if (isUndo) {
                    host.recordUndoStep(audioInfo.getMode(), audioInfo.hashCode());
                }
                return;
            }
        }
        int pointsNumber = (int) (audioInfo.getMusic().getIntrinsicDuration() / 0.05f);
        VirtualAudio.getWavePointInfo(audioInfo.getPath(), pointsNumber, waveInfo -> applyWaveform(audioInfo, isUndo, waveInfo));
    }

    public void addFilter(FilterInfo filterInfo) {
        addFilterInfo(filterInfo, true);
    }

    /**
     * With two or more words, a level-sorted copy decides the order; with one or none, the list
     * order is used. The words list itself is never reordered.
     */
    public ArrayList<CaptionObject> getCaptions(ArrayList<WordInfo> words) {
        ArrayList<CaptionObject> captionObjects = new ArrayList<>();
        if (words.size() >= 2) {
            ArrayList<WordInfo> subList = new ArrayList<>(words);
            try {
                Collections.sort(subList, effectComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (WordInfo wordInfo : subList) {
                captionObjects.add(wordInfo.getCaptionObject());
            }
        } else if (words.size() > 0) {
            for (WordInfo wordInfo : words) {
                captionObjects.add(wordInfo.getCaptionObject());
            }
        }
        return captionObjects;
    }

    /**
     * A new list holding the host's own scene copy.
     */
    public ArrayList getScenesCopy() {
        ArrayList sceneList2 = new ArrayList<>();
        sceneList2.addAll(host.getSceneListCopy());
        return sceneList2;
    }

    /**
     * The first range wins: a start inside [startTime, endTime) moves by subOffset, otherwise one
     * inside the second range moves by subOffset2. Words and effects take the offsets in seconds;
     * stickers and filters take them as given. Moved stickers are pushed to the editor at once.
     * Mosaics are not shifted.
     */
    public void shiftAll(int startTime, int endTime, int subOffset, int startTime2, int endTime2, int subOffset2) {
        for (WordInfo wordInfo : words) {
            long time = wordInfo.getStart();
            if (time >= startTime && time < endTime) {
                wordInfo.offset(EditorUtils.millisToSeconds(subOffset));
            } else if (time >= startTime2 && time < endTime2) {
                wordInfo.offset(EditorUtils.millisToSeconds(subOffset2));
            }
        }

        for (StickerInfo stickerInfo : stickers) {
            long time = stickerInfo.getStart();
            if (time >= startTime && time < endTime) {
                stickerInfo.offset(subOffset);
                host.getEditorVideo().updateSticker(stickerInfo.getLiteObject());
            } else if (time >= startTime2 && time < endTime2) {
                stickerInfo.offset(subOffset2);
                host.getEditorVideo().updateSticker(stickerInfo.getLiteObject());
            }
        }

        for (EffectObject effectObject : effects) {
            long time = effectObject.getStart();
            if (time >= startTime && time < endTime) {
                effectObject.shift(EditorUtils.millisToSeconds(subOffset));
            } else if (time >= startTime2 && time < endTime2) {
                effectObject.shift(EditorUtils.millisToSeconds(subOffset2));
            }
        }

        for (FilterInfo filterInfo : filters) {
            int time = filterInfo.getStartTime();
            if (time >= startTime && time < endTime) {
                filterInfo.offset(subOffset);
            } else if (time >= startTime2 && time < endTime2) {
                filterInfo.offset(subOffset2);
            }
        }
    }

    public final void setWords(ArrayList<WordInfo> words) {
        this.words.clear();
        if (words != null && words.size() > 0) {
            this.words.addAll(words);
        }
    }

    /**
     * Adds the filter and records a step. The snapshot type depends on whether an adjust object
     * exists, but the host step is always type 7.
     */
    public void addFilterInfo(FilterInfo filterInfo, boolean isAdd) {
        if (filterInfo != null) {
            if (isAdd) {
                if (filterInfo.getAdjustObject() == null) {
                    recordStep(addLabel, 7);
                } else {
                    recordStep(addLabel, 35);
                }
            }
            filters.add(filterInfo);
            host.onSourceChanged(7);
            notifyChanged(7, true, filterInfo.hashCode());
        }
    }

    /**
     * Copies each recording through the SoundInfo copy constructor, for undo snapshots of types 22
     * and 34.
     */
    public final ArrayList<SoundInfo> copyRecordingsList() {
        ArrayList<SoundInfo> audioInfos = new ArrayList<>();
        for (int i = 0, j = recordings.size(); i < j; i++) {
            SoundInfo soundInfo = recordings.get(i);
            SoundInfo clone = new SoundInfo(soundInfo);
            audioInfos.add(clone);
        }
        return audioInfos;
    }

    /**
     * Sums the first media's duration of each scene, converted to milliseconds, leaving out the
     * last scene when the host has an extra one.
     */
    public int getTotalDuration() {
        if (host.hasExtraScene()) {
            List<Scene> sceneList = host.getSceneList();
            int duration = 0;
            for (int i = 0; i < sceneList.size() - 1; i++) {
                duration += EditorUtils.secondsToMillis(sceneList.get(i).firstMediaObject().getDuration());
            }
            return duration;
        }
        List<Scene> sceneList = host.getSceneList();
        int duration = 0;
        for (int i = 0; i < sceneList.size(); i++) {
            duration += EditorUtils.secondsToMillis(sceneList.get(i).firstMediaObject().getDuration());
        }
        return duration;
    }

    /**
     * Records through the panel's recordUndoable with the host's current scene list, instead of a
     * snapshot taken here.
     */
    public void showStep(String label, int stepType, boolean isAdd) {
        panel.recordUndoable(stepType, label, host.getSceneList(), isAdd);
    }

    /**
     * Does nothing when no draft is open.
     */
    public void updateDraft() {
        ShortVideoInfoImp draft = DraftSaveManager.getInstance().getDraft();
        if (draft == null) {
            return;
        }
        draft.refresh();
    }

    /**
     * Always snapshots graffiti before the change, then replaces the entry with the same id or
     * appends a new one.
     */
    public void addGraffiti(GraffitiInfo info) {
        if (info != null) {
            recordStep(addLabel, 12);
            int i = 0;
            boolean exist = false;
            for (GraffitiInfo graffitiInfo : graffiti) {
                if (info.getId() == graffitiInfo.getId()) {
                    exist = true;
                    break;
                }
                i++;
            }
            if (exist) {
                graffiti.set(i, info);
            } else {
                graffiti.add(info);
            }
            notifyChanged(12, true, info.hashCode());
        }
    }

    /**
     * Clones each collage and also replaces the clone's media object with a copy, so undo restores
     * media that are independent of the live ones.
     */
    public ArrayList cloneCollages() {
        ArrayList<CollageInfo> collageInfos = new ArrayList<>();
        for (int i = 0; i < collages.size(); i++) {
            CollageInfo collageInfo = collages.get(i);
            CollageInfo clone = collageInfo.clone();
            clone.setMedia(PipDragController.copyMediaObject(clone.getMediaObject()), null);
            collageInfos.add(clone);
        }
        return collageInfos;
    }

    public ArrayList<MosaicObject> getMosaicObjects() {
        return toMosaicObjects(mosaics);
    }

    /**
     * Clears every undo and redo step in the panel.
     */
    public void clearUndoSteps() {
        panel.clearHistory();
    }

    /**
     * Finds the filter by id and replaces it. The counters up to and including the match give the
     * row number, so for [filter, adjust, adjust] a match at index 2 gets adjust-label+2. When
     * isAdd is true, the snapshot is always type 35. The draft is saved even when nothing matched.
     */
    public void updateFilter(FilterInfo filterInfo, boolean isAdd) {
        if (filterInfo != null) {
            int subFilterNum = 0, realFilterNum = 0;
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).getFilterObject() == null) {
                    subFilterNum++;
                } else {
                    realFilterNum++;
                }
                if (filterInfo.getId() == filters.get(i).getId()) {
                    if (isAdd) {
                        recordStep(adjustLabel, 35);
                    }
                    filters.set(i, filterInfo);
                    if (filterInfo.getFilterObject() == null) {
                        TimeDataFilter dataInfo = new TimeDataFilter(context, filterInfo, ScreenConfig.ADJUST_STYLE, context.getString(R.string.edit_menu_adjust) + subFilterNum, i, 35);
                        dataInfo.setVirtual(host.getPreviewView(), host.getEditorVideo());
                        dataInfo.setListener(new ScrollController<FilterInfo>() {
                            @Override
                            public int getScrollPosition(boolean timePosition) {
                                return timePosition ? host.getProgress() : host.getCurrentTime();
                            }

                            @Override
                            public void scrollToPosition(int position, boolean undo) {
                                removeFilter(position, undo);
                            }

                            @Override
                            public void scrollToItem(FilterInfo item, boolean firstTime) {
                                addFilter(item);
                                host.selectItem(item.getId());
                            }

                            @Override
                            public void setScrollEnabled(boolean enabled) {
                            }
                        });
                        host.replaceTimeData(dataInfo, i);
                        break;
                    }
                    TimeDataFilter dataInfo = new TimeDataFilter(context, filterInfo, ScreenConfig.FILTER_STYLE, context.getString(R.string.edit_menu_filter) + realFilterNum, i, 7);
                    dataInfo.setVirtual(host.getPreviewView(), host.getEditorVideo());
                    dataInfo.setListener(new ScrollController<FilterInfo>() {
                        @Override
                        public int getScrollPosition(boolean timePosition) {
                            return timePosition ? host.getProgress() : host.getCurrentTime();
                        }

                        @Override
                        public void scrollToPosition(int position, boolean undo) {
                            removeFilter(position, undo);
                        }

                        @Override
                        public void scrollToItem(FilterInfo item, boolean firstTime) {
                            addFilter(item);
                            host.selectItem(item.getId());
                        }

                        @Override
                        public void setScrollEnabled(boolean enabled) {
                        }
                    });
                    host.replaceTimeData(dataInfo, i);
                    break;
                }
            }
        }
        saveDraftStep(7);
    }

    /**
     * recordStep records nothing for type 55 beyond its log line.
     */
    public void saveAddStep() {
        recordStep(addLabel, 55);
    }

    /**
     * One-item list holding a clone of the cover, for mode 13 steps.
     */
    public final ArrayList cloneCover() {
        ArrayList<MediaCoverInfo> mediaCoverInfos = new ArrayList<>();
        mediaCoverInfos.add(coverInfo.clone());
        return mediaCoverInfos;
    }

    /**
     * Sorts a copy by level but removes from the given list, so mosaics starting at or after
     * timelineTime leave the project. Ends that run past timelineTime are clipped in place.
     */
    public ArrayList<MosaicObject> toMosaicObjects(ArrayList<MOInfo> mosaicInfos) {
        ArrayList<MOInfo> sortedList = new ArrayList<>(mosaicInfos);
        try {
            Collections.sort(sortedList, effectComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<MosaicObject> mosaicObjects = new ArrayList<>();
        for (MOInfo mosaicInfo : sortedList) {
            if (mosaicInfo.getStart() < timelineTime) {
                if (mosaicInfo.getEnd() > timelineTime) {
                    mosaicInfo.setEnd(timelineTime);
                }
                mosaicObjects.add(mosaicInfo.getObject());
            } else {
                mosaicInfos.remove(mosaicInfo);
            }
        }
        return mosaicObjects;
    }

    /**
     * Returns the host's DataGroupView.
     */
    public DataGroupView dataGroup() {
        return host.getDataGroup();
    }

    /**
     * Always snapshots mosaics before appending, then records a host step keyed by the new item's
     * hash.
     */
    public void addMosaic(MOInfo info) {
        if (info != null) {
            recordStep(addLabel, 9);
            mosaics.add(info);
            notifyChanged(9, true, info.hashCode());
        }
    }

    /**
     * Copies each effect, for undo snapshots.
     */
    public ArrayList cloneEffects() {
        ArrayList<EffectObject> effectList = new ArrayList<>();
        for (int i = 0; i < effects.size(); i++) {
            effectList.add(effects.get(i).copy());
        }
        return effectList;
    }

    public SoundInfo getMusicTrack(int position) {
        if (position >= 0 && position < musicTracks.size()) {
            return musicTracks.get(position);
        }
        return null;
    }

    /**
     * Records a snapshot for the given type under the adjust label.
     */
    public void saveStep(int stepIndex) {
        recordStep(adjustLabel, stepIndex);
    }

    /**
     * Replaces the word at the position and rebuilds only that row. An empty text uses the
     * enter-text hint here rather than the subtitle hint. The draft is saved, but no undo step is
     * recorded.
     */
    public void updateWordAt(int position, WordInfo wordInfo) {
        if (wordInfo != null) {
            UiLogger.logLink("EditDataHandler updateWordinfo " + position);
            words.set(position, wordInfo);
            String title;
            if (TextUtils.isEmpty(wordInfo.getInputText())) {
                title = context.getString(R.string.text_txt_enter);
            } else {
                title = wordInfo.getInputText();
            }
            TimeDataWord dataInfo = new TimeDataWord(context, wordInfo, title, position);
            dataInfo.setVirtualVideoView(host.getEditorVideo(), host.getPreviewView());
            dataInfo.setListener(new ScrollController<WordInfo>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    WordInfo word = getWord(position);
                    if (word == null) {
                        return;
                    }
                    word.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                    host.getEditorVideo().removeCaptionLayer(word.getCaptionObject(), true);
                    removeWord(position, undo);
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                    host.setBusy(enabled);
                }

                @Override
                public void scrollToItem(WordInfo item, boolean undo) {
                    addWord(item, true);
                    host.selectItem(item.getId());
                }
            });
            host.replaceTimeData(dataInfo, position);
            saveDraftStep(30);
        }
    }

    /**
     * Marks the sound as music (mode 32). With isMatchCut, an entry with the same id is replaced
     * in place instead of appended, the label is adjust, and the host step id is the sound id
     * instead of its hash.
     */
    public void addMusic(SoundInfo audioInfo, boolean isMatchCut, boolean isAdd) {
        if (audioInfo == null) {
            return;
        }
        if (isAdd) {
            recordStep(isMatchCut ? adjustLabel : addLabel, 32);
        }
        audioInfo.setMode(32);
        if (isMatchCut) {
            int i = 0;
            boolean isExist = false;
            for (SoundInfo sound : musicTracks) {
                if (sound.getId() == audioInfo.getId()) {
                    isExist = true;
                    break;
                }
                i++;
            }
            if (!isExist) {
                musicTracks.add(audioInfo);
            } else {
                musicTracks.set(i, audioInfo);
            }
        } else {
            musicTracks.add(audioInfo);
        }
        if (audioInfo.getWavePoints() == null || audioInfo.getWavePoints().size() <= 0) {
            loadWaveform(audioInfo, false);
        }
        host.onSourceChanged(32);
        notifyChanged(32, true, (isMatchCut ? audioInfo.getId() : audioInfo.hashCode()));
    }

    /**
     * Snapshot of the main clip as a copy, or an empty list when there is none.
     */
    public ArrayList cloneMediaSources() {
        ArrayList<Object> items = new ArrayList<>();
        if (mainMedia != null) {
            items.add(mainMedia.copy());
        }
        return items;
    }

    public int getMusicVolume() {
        return music == null ? 100 : music.getMixFactor();
    }

    /**
     * The draft is saved through the host, so nothing is saved before setHost.
     */
    public void saveDraftStep(int stepType) {
        if (host != null) {
            host.onSaveDraft(stepType);
        }
    }

    /**
     * Single-range form of shiftAll; the second range is empty, so it matches no item.
     */
    public void shiftDraft(int start, int end, int offset) {
        shiftAll(start, end, offset, 0, 0, 0);
    }

    /**
     * One-item list holding a clone of the text draft, or an empty list, for mode 15.
     */
    public final ArrayList cloneTextDraft() {
        ArrayList<WordInfo> wordInfos = new ArrayList<>();
        if (textDraft != null) {
            wordInfos.add(textDraft.clone());
        }
        return wordInfos;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    /**
     * Records a host step with id -1 only when showStep is true; the draft is saved either way.
     */
    public void saveStepChange(int stepType, boolean showStep) {
        if (showStep && host != null) {
            host.recordUndoStep(stepType, -1);
        }
        saveDraftStep(stepType);
    }

    /**
     * Same pattern as addMusic, for effect sounds with mode 33.
     */
    public void addEffectSound(SoundInfo audioInfo, boolean isMatchCut, boolean isAdd) {
        if (audioInfo == null) {
            return;
        }
        if (isAdd) {
            recordStep(isMatchCut ? adjustLabel : addLabel, 33);
        }
        audioInfo.setMode(33);
        if (isMatchCut) {
            int i = 0;
            boolean isExist = false;
            for (SoundInfo sound : effectSounds) {
                if (sound.getId() == audioInfo.getId()) {
                    isExist = true;
                    break;
                }
                i++;
            }
            if (!isExist) {
                effectSounds.add(audioInfo);
            } else {
                effectSounds.set(i, audioInfo);
            }
        } else {
            effectSounds.add(audioInfo);
        }
        if (audioInfo.getWavePoints() == null || audioInfo.getWavePoints().size() <= 0) {
            loadWaveform(audioInfo, false);
        }
        host.onSourceChanged(33);
        notifyChanged(33, true, (isMatchCut ? audioInfo.getId() : audioInfo.hashCode()));
    }

    /**
     * Clones each filter, for undo snapshots of types 7 and 35.
     */
    public ArrayList cloneFilters() {
        ArrayList<FilterInfo> filterInfos = new ArrayList<>();
        for (int i = 0, j = filters.size(); i < j; i++) {
            FilterInfo filterInfo = filters.get(i);
            FilterInfo clone = filterInfo.clone();
            filterInfos.add(clone);
        }
        return filterInfos;
    }

    /**
     * Leaves musicTracks unchanged: a track running past the time is copied before its end is
     * clipped. With timelineTime 10000, a track at 8000..15000 comes back as a copy ending at
     * 10000, and one starting at 12000 is left out.
     */
    public ArrayList<SoundInfo> getTrimmedMusic() {
        int currentTime = getTimelineTime();
        ArrayList<SoundInfo> soundInfoArrayList = new ArrayList<>();
        int t = musicTracks.size();
        for (int i = 0; i < t; i++) {
            SoundInfo sound = musicTracks.get(i);
            if (sound.getStart() < currentTime) {
                if (sound.getEnd() > currentTime) {
                    SoundInfo soundInfo = new SoundInfo(sound);
                    soundInfo.setEnd(currentTime);
                    sound = soundInfo;
                }
                soundInfoArrayList.add(sound);
            }
        }
        return soundInfoArrayList;
    }

    /**
     * The host records the step under stepIndex with stepTime as its id, and the draft is then
     * saved in either case.
     */
    public final void notifyChanged(int stepIndex, boolean isShow, int stepTime) {
        if (isShow) {//创建新的一步
            if (host != null) {
                host.recordUndoStep(stepIndex, stepTime);
            }
        }
        saveDraftStep(stepIndex);
    }

    /**
     * Snapshots stickers first when isAdd is true, then appends and records a host step keyed by
     * the item's hash.
     */
    public void addSticker(StickerInfo info, boolean isAdd) {
        if (info != null) {
            if (isAdd) {
                recordStep(addLabel, 31);
            }
            stickers.add(info);
            notifyChanged(31, true, info.hashCode());
            host.onSourceChanged(31);
        }
    }

    /**
     * Clones each graffiti item, for mode 12 snapshots.
     */
    public ArrayList cloneGraffiti() {
        ArrayList<GraffitiInfo> graffitiInfos = new ArrayList<>();
        for (int i = 0, j = graffiti.size(); i < j; i++) {
            GraffitiInfo graffitiInfo = graffiti.get(i);
            GraffitiInfo clone = graffitiInfo.clone();
            graffitiInfos.add(clone);
        }
        return graffitiInfos;
    }

    public String getStepTitle() {
        return stepTitle;
    }

    /**
     * Records a scene snapshot (type 1) under the given label.
     */
    public void saveStepWithLabel(String stepLabel) {
        recordStep(stepLabel, 1);
    }

    /**
     * Replaces the word with the same id or appends it. When isAdd is true, the prior list is
     * snapshotted first.
     */
    public void addWord(WordInfo wordInfo, boolean isAdd) {
        if (wordInfo != null) {
            UiLogger.logLink("EditDataHandler addWordinfo " + wordInfo.id);
            if (isAdd) {
                recordStep(addLabel, 30);
            }
            int i = 0;
            boolean exist = false;
            for (WordInfo word : words) {
                if (wordInfo.id == word.id) {
                    exist = true;
                    break;
                }
                i++;
            }
            if (exist) {
                words.set(i, wordInfo);
            } else {
                words.add(wordInfo);
            }
            UiLogger.logLink("EditDataHandler addWordinfo hashCode " + wordInfo.hashCode());
            host.onSourceChanged(30);
            notifyChanged(30, true, wordInfo.hashCode());
        }
    }

    /**
     * Clones each mosaic, for mode 9 snapshots.
     */
    public ArrayList cloneMosaics() {
        ArrayList<MOInfo> moInfos = new ArrayList<>();
        for (int i = 0, j = mosaics.size(); i < j; i++) {
            MOInfo mosaicInfo = mosaics.get(i);
            MOInfo clone = mosaicInfo.clone();
            moInfos.add(clone);
        }
        return moInfos;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * Snapshots whatever a step of this type can change and hands it to the panel under the label;
     * types without a branch record nothing. The layouts must match what applyStep and
     * snapshotStep read back: 38 and 39 store six nested lists, 37 stores scenes and effects, 14
     * stores ten, 16 stores scenes followed by a Float ratio, and single-value types use a
     * one-item list.
     */
    public void recordStep(String label, int type) {
        UiLogger.logLink("onSaveStep:" + type);
        if (type == 38 || type == 39) {
            ArrayList items = new ArrayList();
            items.add(cloneScenesWithVolume());
            items.add(cloneWords());
            items.add(cloneStickers());
            items.add(cloneEffects());
            items.add(cloneFilters());
            items.add(cloneCollages());
            panel.recordStep(type, label, items);
        } else if (type == 37) {
            ArrayList items = new ArrayList();
            items.add(cloneScenesWithVolume());
            items.add(cloneEffects());
            panel.recordStep(37, label, items);
        } else if (type == 36) {
            ArrayList items = new ArrayList();
            items.add(cloneScenesWithVolume());
            items.add(cloneWords());
            items.add(cloneStickers());
            items.add(cloneEffects());
            items.add(cloneFilters());
            items.add(cloneMosaics());
            panel.recordStep(36, label, items);
        } else if (type == 8) {
            panel.recordStep(type, label, cloneScenesWithVolume());
        } else if (type == 16) {
            panel.recordStep(type, label, cloneScenesWithCanvas());
        } else if (type == 1 || type == 84) {
            panel.recordStep(type, label, cloneScenesWithVolume());
        } else if (type == 18) {
            panel.recordStep(18, label, buildSceneCopies());
        } else if (type == 6) {
            panel.recordStep(type, label, cloneEffects());
        } else if (type == 9) {
            panel.recordStep(type, label, cloneMosaics());
        } else if (type == 12) {
            panel.recordStep(type, label, cloneGraffiti());
        } else if (type == 30 || type == 80) {
            panel.recordStep(type, label, cloneWords());
        } else if (type == 31 || type == 81) {
            panel.recordStep(type, label, cloneStickers());
        } else if (type == 5 || type == 82) {
            panel.recordStep(type, label, cloneCollages());
        } else if (type == 21) {
            panel.recordStep(type, label, cloneEffectSounds());
        } else if (type == 22) {
            panel.recordStep(type, label, copyRecordingsList());
        } else if (type == 19) {
            panel.recordStep(type, label, cloneMusicTracks());
        } else if (type == 33) {
            panel.recordStep(type, label, cloneEffectSounds());
        } else if (type == 34) {
            panel.recordStep(type, label, copyRecordingsList());
        } else if (type == 32) {
            panel.recordStep(type, label, cloneMusicTracks());
        } else if (type == 94) {
            panel.recordStep(94, label, cloneScenesWithVolume());
        } else if (type == 7 || type == 35) {
            panel.recordStep(type, label, cloneFilters());
        } else if (type == 60) {
            ArrayList items = new ArrayList();
            items.add(volume);
            panel.recordStep(type, label, items);
        } else if (type == 2) {
            ArrayList items = new ArrayList();
            items.add(host.getCanvasRatio());
            panel.recordStep(type, label, items);
        } else if (type == 61) {
            ArrayList items = new ArrayList();
            items.add(voiceVolume);
            panel.recordStep(type, label, items);
        } else if (type == 62) {
            ArrayList items = new ArrayList();
            items.add(voiceType);
            panel.recordStep(type, label, items);
        } else if (type == 13) {
            panel.recordStep(type, label, cloneCover());
        } else if (type == 14) {
            ArrayList items = new ArrayList();
            items.add(cloneMediaSources());
            items.add(cloneWords());
            items.add(cloneStickers());
            items.add(cloneEffects());
            items.add(cloneFilters());
            items.add(cloneCollages());
            items.add(cloneMosaics());
            items.add(cloneEffectSounds());
            items.add(copyRecordingsList());
            items.add(cloneMusicTracks());
            panel.recordStep(type, label, items);
        } else if (type == 10) {
            panel.recordStep(type, label, cloneWatermarks());
        } else if (type == 15) {
            panel.recordStep(type, label, cloneTextDraft());
        }
    }

    /**
     * Without replaceSpeech, the new words are appended. With it, old speech words are filtered
     * out and the list becomes the kept words followed by the new ones. The speech types present
     * in the new list are gathered first, so only old words of those types can be dropped.
     */
    public void addWordList(List<WordInfo> list, boolean isAdd, boolean replaceSpeech, int index, long beginTime, long endTime, int speechType) {
        if (list != null && list.size() > 0) {
            if (isAdd) {
                recordStep(addLabel, 30);
            }
            Map map = new HashMap<>();
            for (WordInfo info : list) {
                map.put(String.valueOf(info.getSpeechType()), info.getSpeechType());
            }
            ArrayList<WordInfo> keepList = new ArrayList<>();
            if (replaceSpeech) {
                long begin = 0L;
                long end;
                if (index >= 0) {
                    // When none of the speech types 34, 44 and 32 is present, the range runs from
                    // 0 to the end of the current scene, counted as the current scene's duration
                    // plus the first index scenes. With durations 2.5, 3 and 4 and index 2, that
                    // is 2500 + 3000 + 4000 = 9500.
                    if (!map.containsKey(String.valueOf(34)) && !map.containsKey(String.valueOf(44)) && !map.containsKey(String.valueOf(32))) {
                        end = (int) (host.getCurrentScene().getDuration() * 1000.0F);
                        for (int i = 0; i < index; i++) {
                            end = (long) (end + host.getSceneList().get(i).getDuration() * 1000.0F);
                        }
                    } else {
                        begin = beginTime >= 0L ? beginTime : list.get(0).getStart();
                        if (endTime > 0L) {
                            end = endTime;
                        } else {
                            end = list.get(list.size() - 1).getEnd();
                        }
                    }
                    for (WordInfo info : words) {
                        UiLogger.logLink("#################### d dif wordInfo.getStart():" + info.getStart() + ",beginTime:" + begin
                                + ",wordInfo.getEnd():" + info.getEnd() + ",endTime:" + end + ",wordInfo.isSpeechText():"
                                + info.isSpeechText());
                        // An old word is dropped only when it is speech text, its type occurs in
                        // the new list, and it lies inside [begin, end]; every other word is kept.
                        if (info.isSpeechText() && (map.containsKey(String.valueOf(info.getSpeechType()))
                                && (info.getStart() >= begin && info.getEnd() <= end || !info.isSpeechText()
                                || !map.containsKey(String.valueOf(info.getSpeechType()))))) {
                            continue;
                        }
                        keepList.add(info);
                    }
                } else {
                    // Without a scene index, every old speech word of a type in the new list is
                    // dropped regardless of time, and so is every speech word when speechType is
                    // 9999.
                    end = host.getDuration();
                    for (WordInfo info : words) {
                        if (info.isSpeechText() && (map.containsKey(String.valueOf(info.getSpeechType())) || speechType == 9999)) {
                            continue;
                        }
                        keepList.add(info);
                    }
                }
                // The list is rebuilt as kept words followed by the new words.
                words.clear();
                words.addAll(keepList);
                words.addAll(list);
                UiLogger.logLink("#################### addWordInfoList: beginTime\uff1a" + begin + " , endTime\uff1a" + end
                        + ",addEndTime:" + endTime + ", mWordInfos size:" + words.size() + ",mWordInfosTmp size:" + keepList.size());
            } else {
                for (WordInfo info : list) {
                    words.add(info);
                }
            }
            host.onSourceChanged(30);
            notifyChanged(30, true, -1);
        }
    }

    /**
     * Copies scenes with their ExtSceneParam tags and with a separate copy of each first media,
     * whose VideoOb tag is copied too.
     */
    public ArrayList cloneScenes() {
        List<Scene> scenes = host.getSceneList();
        ArrayList<Object> sceneList = new ArrayList<>();
        MediaObject mediaObject;
        for (int i = 0, j = scenes.size(); i < j; i++) {
            Scene scene = scenes.get(i).copy();
            Object tag = scene.getTag();
            if (tag instanceof ExtSceneParam) {
                scene.setTag(((ExtSceneParam) tag).clone());
            }
            mediaObject = (scenes.get(i).firstMediaObject()).copy();
            if (mediaObject.getTag() != null) {
                mediaObject.setTag(new VideoOb((VideoOb) scenes.get(i).firstMediaObject().getTag()));
            }
            scene.replaceMediaObject(mediaObject);
            sceneList.add(scene);
        }

        return sceneList;
    }

    public float getVoiceVolume() {
        return voiceVolume;
    }

    /**
     * Cuts stickers, effects, filters and mosaics at the given time.
     *
     * @return whether any item was cut or removed
     */
    public boolean cutAt(int time) {
        // A sticker, effect, filter or mosaic that spans the cut is trimmed to end at it. An item
        // starting at or after the cut is removed, and one that ends by the cut is left alone.
        // With a cut at 4000, a sticker at 2000..6000 becomes 2000..4000, one starting at 4000 is
        // removed, and one at 1000..3000 is untouched.
        boolean stickerChanged = false;
        boolean changed = false;
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo info = stickers.get(i);
            long start = info.getStart();
            long end = info.getEnd();
            long cut = time;
            if (start < cut && end > cut) {
                // The sticker's key frames are adjusted to the shortened span before its range
                // changes.
                TimeDataSticker.updateKeyFrame(info, EditorUtils.longMillisToSeconds(start), EditorUtils.millisToSeconds(time));
                info.setTimelineRange(start, cut);
            } else {
                if (start < cut) {
                    continue;
                }
                stickers.remove(info);
                i--;
            }
            stickerChanged = true;
            changed = true;
        }
        // Stickers are re-exported to the editor only when at least one sticker changed.
        if (stickerChanged) {
            new StickerExporter(context, stickers, host.getPreviewLayout().getWidth(), host.getPreviewLayout().getHeight()).saveStickers(host.getEditorVideo());
        }
        for (int i = 0; i < effects.size(); i++) {
            EffectObject object = effects.get(i);
            long effectStart = object.getStart();
            long effectEnd = object.getEnd();
            long cut = time;
            if (effectStart < cut && effectEnd > cut) {
                object.setRange(effectStart, cut);
            } else {
                if (effectStart < cut) {
                    continue;
                }
                effects.remove(object);
                i--;
            }
            changed = true;
        }
        for (int i = 0; i < filters.size(); i++) {
            FilterInfo info = filters.get(i);
            int filterStart = info.getStartTime();
            int filterEnd = info.getEndTime();
            if (filterStart < time && filterEnd > time) {
                info.setLineTime(filterStart, time);
            } else {
                if (filterStart < time) {
                    continue;
                }
                filters.remove(info);
                i--;
            }
            changed = true;
        }
        for (int i = 0; i < mosaics.size(); i++) {
            MOInfo info = mosaics.get(i);
            long start = info.getStart();
            long end = info.getEnd();
            long cut = time;
            if (start < cut && end > cut) {
                info.setTimelineRange(start, cut);
            } else {
                if (start < cut) {
                    continue;
                }
                mosaics.remove(info);
                i--;
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Replaces every word with the given list. The optional word's hash becomes the host step id,
     * or -1 when it is null. No snapshot is taken first.
     */
    public void replaceWords(List<WordInfo> list, WordInfo info) {
        if (list != null) {
            words.clear();
            words.addAll(list);
            host.onSourceChanged(30);
            notifyChanged(30, true, info == null ? -1 : info.hashCode());
        }
    }

    public final ArrayList cloneMusicTracks() {
        ArrayList<SoundInfo> audioInfos = new ArrayList<>();
        for (int i = 0; i < musicTracks.size(); i++) {
            SoundInfo soundInfo = musicTracks.get(i);
            SoundInfo clone = new SoundInfo(soundInfo);
            audioInfos.add(clone);
        }
        return audioInfos;
    }

    /**
     * One row per music track, wired to the host for data changes. A row's scrollToPosition
     * removes the track, reloads the preview, and reports an audio length change when the track
     * ran past the scenes.
     */
    public ArrayList<TimeDataInfo> buildMusicTimeData() {
        ArrayList<TimeDataInfo> dataInfoList = new ArrayList<>();
        for (int i = 0; i < musicTracks.size(); i++) {
            SoundInfo soundInfo = musicTracks.get(i);
            TimeDataAudio audio = new TimeDataAudio(context, soundInfo, 32, i);
            audio.setVirtualVideoView(host.getEditorVideo(), host.getPreviewView());
            audio.setOnChangeDataListener(host);
            audio.setAddTime(soundInfo.getAddTime());
            audio.setListener(new ScrollController<SoundInfo>() {
                @Override
                public int getScrollPosition(boolean timePosition) {
                    return timePosition ? host.getProgress() : host.getCurrentTime();
                }

                @Override
                public void scrollToPosition(int position, boolean undo) {
                    SoundInfo removed = removeMusic(position, undo);
                    int duration = 0;
                    for (Scene scene : host.getSceneList()) {
                        duration += scene.getDuration();
                    }
                    boolean overTimeline = removed != null && removed.getMusic() != null && removed.getMusic().getLineEnd() > duration;
                    host.refreshPreview(overTimeline, false);
                    if (overTimeline) {
                        host.onAudioLengthChanged();
                    }
                }

                @Override
                public void scrollToItem(SoundInfo item, boolean firstTime) {
                    addMusic(item, false, firstTime);
                    seekAndRefresh(4, host.getCurrentTime());
                    host.selectItem(item.getId());
                }

                @Override
                public void setScrollEnabled(boolean enabled) {
                }
            });
            // Points loaded here record an undo step when they arrive, since isUndo is true.
            if (soundInfo.getWavePoints() == null || soundInfo.getWavePoints().size() <= 0 && soundInfo.getMusic().getDuration() > 1.0) {
                loadWaveform(soundInfo, true);
            }
            dataInfoList.add(audio);
        }
        return dataInfoList;
    }

    /**
     * The host step id is the filter's list index, or -1 when it is not in the list.
     */
    public void notifyFilterChanged(FilterInfo filterInfo) {
        if (filterInfo != null) {
            notifyChanged(7, true, filters.indexOf(filterInfo));
        }
    }

    /**
     * Checks the handler's own words, stickers, effects and filters against the range.
     */
    public boolean hasOverlap(int startTime, int endTime, int srcStart, int srcEnd, int subOffset) {
        return hasOverlapping(true, words, stickers, effects, filters, startTime, endTime, srcStart, srcEnd, subOffset);
    }

    /**
     * Copies scenes together with their ExtSceneParam, VideoOb and animation tags, so the snapshot
     * shares no mutable tag with the live scenes.
     */
    public final ArrayList cloneScenesWithVolume() {
        List<Scene> scenes = host.getSceneList();
        ArrayList<Object> sceneList = new ArrayList<>();
        for (int i = 0, j = scenes.size(); i < j; i++) {
            Scene scene = scenes.get(i).copy();
            Object tag = scene.getTag();
            if (tag instanceof ExtSceneParam) {
                scene.setTag(((ExtSceneParam) tag).clone());
            }
            if (scene.firstMediaObject() != null) {
                if (scene.firstMediaObject().getTag() instanceof VideoOb) {
                    scene.firstMediaObject().setTag(new VideoOb((VideoOb) scene.firstMediaObject().getTag()));
                }
                if (scene.firstMediaObject().getAnimGroups() != null && scene.firstMediaObject().getAnimGroups().size() > 0) {
                    for (AnimationGroup animationGroup : scene.firstMediaObject().getAnimGroups()) {
                        for (AnimationObject animationObject : animationGroup.getAnimationObjects()) {
                            if (animationObject.getTag() instanceof AnimationTagInfo) {
                                animationObject.setTag(((AnimationTagInfo) animationObject.getTag()).copy());
                            }
                        }
                    }
                }
            }
            sceneList.add(scene);
        }
        return sceneList;
    }

    public ArrayList<SoundInfo> getMusicTrackList() {
        return musicTracks;
    }

    /**
     * Empties the item and sound lists; music tracks, main media, watermark and settings are left
     * as they are.
     */
    public void clearAll() {
        this.effects.clear();
        this.recordings.clear();
        this.words.clear();
        this.collages.clear();
        this.stickers.clear();
        this.effectSounds.clear();
        this.filters.clear();
        this.graffiti.clear();
        this.mosaics.clear();
    }

    /**
     * Returns true as soon as any word, sticker, effect or filter starts inside [startTime,
     * endTime), and false otherwise. With the range 2000..5000, a sticker starting at 4999 gives
     * true and one starting at 5000 does not. Mosaics and graffiti are not checked.
     */
    public boolean hasOverlapping(boolean isCrop, ArrayList<WordInfo> textArrayList, ArrayList<StickerInfo> iconArrayList, ArrayList<EffectObject> effectArrayList, ArrayList<FilterInfo> filterArrayList, int startTime, int endTime, int subStartTime, int subEndTime, int subOffset) {
        int i;

        WordInfo wordInfo;
        long WordStart;
        long WordEnd;
        int startOrder;

        StickerInfo sticker;
        long iconStart;
        long iconEnd;

        for (i = 0; i < textArrayList.size(); i++) {
            wordInfo = textArrayList.get(i);
            WordStart = wordInfo.getStart();
            WordEnd = wordInfo.getEnd();
            if (isCrop && WordStart >= startTime && WordStart < endTime && WordEnd > endTime) {
                return true;
            }
            if (WordStart >= startTime && WordStart < endTime) {
                return true;
            }
            if (WordStart < subStartTime) {
                startOrder = -1;
            } else {
                startOrder = WordStart == subStartTime ? 0 : 1;
            }
        }
        for (i = 0; i < iconArrayList.size(); i++) {
            sticker = iconArrayList.get(i);
            iconStart = sticker.getStart();
            iconEnd = sticker.getEnd();
            if (isCrop && iconStart >= startTime && iconStart < endTime && iconEnd > endTime) {
                return true;
            }
            if (iconStart >= startTime && iconStart < endTime) {
                return true;
            }
            if (iconStart < subStartTime) {
                startOrder = -1;
            } else {
                startOrder = iconStart == subStartTime ? 0 : 1;
            }
        }
        for (i = 0; i < effectArrayList.size(); i++) {
            EffectObject effectObject = effectArrayList.get(i);
            long effectStart = effectObject.getStart();
            long effectEnd = effectObject.getEnd();
            if (isCrop && effectStart >= startTime && effectStart < endTime && effectEnd > endTime) {
                return true;
            }
            if (effectStart >= startTime && effectStart < endTime) {
                return true;
            }
            if (effectStart < subStartTime) {
                startOrder = -1;
            } else {
                startOrder = effectStart == subStartTime ? 0 : 1;
            }
        }
        for (i = 0; i < filterArrayList.size(); i++) {
            FilterInfo filter = filterArrayList.get(i);
            int filterStart = filter.getStartTime();
            int filterEnd = filter.getEndTime();
            if (isCrop
                    && filterStart >= startTime
                    && filterStart < endTime
                    && filterEnd > endTime) {
                return true;
            }
            if ((filterStart >= startTime) && (filterStart < endTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scene copies with their background tags copied as well, followed by the current canvas ratio
     * as a Float; applyStep and snapshotStep split them by type.
     */
    public final ArrayList cloneScenesWithCanvas() {
        List<Scene> scenes = host.getSceneList();
        ArrayList<Object> sceneList = new ArrayList<Object>();
        for (int i = 0, j = scenes.size(); i < j; i++) {
            Scene scene = scenes.get(i).copy();
            if (scene.getTag() instanceof ExtSceneParam) {
                scene.setTag(((ExtSceneParam) scene.getTag()).clone());
            }
            if (scene.firstMediaObject().getTag() instanceof VideoOb) {
                scene.firstMediaObject().setTag(new VideoOb((VideoOb) scene.firstMediaObject().getTag()));
            }
            if (scene.getBackground() != null && scene.getBackground().getTag() != null) {
                BackgroundParams backgroundParams = (BackgroundParams) scene.getBackground().getTag();
                scene.getBackground().setTag(backgroundParams.copy());
            }

            sceneList.add(scene);
        }

        sceneList.add(Float.valueOf(host.getCanvasRatio()));
        return sceneList;
    }

    public int getSceneIndex() {
        return sceneIndex;
    }

    /**
     * Does nothing when no draft is open.
     */
    public void finishDraft() {
        ShortVideoInfoImp draft = DraftSaveManager.getInstance().getDraft();
        if (draft == null) {
            return;
        }
        draft.finish();
    }

    /**
     * Unlike addCollage, this always snapshots first and generates no thumbnail.
     */
    public void addCollageWithStep(CollageInfo info) {
        if (info != null) {
            recordStep(addLabel, 5);
            collages.add(info);
            if (collages.size() == 2) {
                ToastUtil.showResId(R.string.index_txt_tips31);
            }
            notifyChanged(5, true, info.hashCode());
        }
    }

    /**
     * Copies each effect sound, for undo snapshots of types 21 and 33.
     */
    public final ArrayList cloneEffectSounds() {
        ArrayList<SoundInfo> audioInfos = new ArrayList<>();
        for (int i = 0; i < effectSounds.size(); i++) {
            SoundInfo soundInfo = effectSounds.get(i);
            SoundInfo clone = new SoundInfo(soundInfo);
            audioInfos.add(clone);
        }
        return audioInfos;
    }

    public SoundInfo getEffectSound(int position) {
        if (position >= 0 && position < effectSounds.size()) {
            return effectSounds.get(position);
        }
        return null;
    }

    /**
     * The adjust object is checked first, so a filter holding both objects only has its adjust
     * layer removed.
     */
    public void removeFilterEffect(FilterInfo filter) {
        if (filter.getAdjustObject() != null) {
            host.getEditorVideo().removeAdjust(filter.getAdjustObject());
        } else if (filter.getFilterObject() != null) {
            host.getEditorVideo().removeFilter(filter.getFilterObject());
        }
    }

    /**
     * Each recording matching an id is removed and records its own panel step with the scene list.
     * One host step follows at the end, even when nothing matched.
     */
    public void removeRecordings(ArrayList<AudioInfo> list) {
        for (AudioInfo info : list) {
            for (SoundInfo sound : recordings) {
                if (sound.getId() == info.getId()) {
                    recordings.remove(sound);
                    showStep(context.getString(R.string.index_btn_add), 34, true);
                    break;
                }
            }
        }
        saveStepChange(34, true);
    }

    /**
     * Snapshots each sticker through toNew instead of clone.
     */
    public ArrayList cloneStickers() {
        ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo stickerInfo = stickers.get(i);
            StickerInfo clone = stickerInfo.toNew();
            stickerInfos.add(clone);
        }
        return stickerInfos;
    }

    public int getVoiceType() {
        return voiceType;
    }

    /**
     * A null old effect is just added. An old effect that is no longer in the list is added with
     * the add label. Otherwise a copy with the new effect's id replaces it at the same index,
     * after an adjust snapshot.
     */
    public void replaceEffect(EffectObject oldEffect, EffectObject effectObject) {
        if (oldEffect == null) {
            addEffect(effectObject);
        } else {
            if (effectObject != null) {
                int index = effects.indexOf(oldEffect);
                if (index == -1) {
                    recordStep(addLabel, 6);
                } else {
                    recordStep(adjustLabel, 6);
                }
                if (index == -1) {
                    addEffect(effectObject);
                } else {
                    EffectObject effect = effectObject.copy();
                    effect.setId(effectObject.getId());
                    effects.set(index, effect);
                    notifyChanged(6, true, effect.hashCode());
                }
            }
        }
    }

    /**
     * Always 0.
     */
    public int defaultIndex() {
        return 0;
    }

    /**
     * Empty hook; the handler takes no action when a step is selected.
     */
    public void onStepSelected(int position) {
    }

    /**
     * Empty hook; play state changes are ignored here.
     */
    public void onPlayStateChanged(boolean isPlaying) {
    }

    /**
     * Everything the handler needs from the editing screen: preview and editor access, the scene
     * list, timeline position, and callbacks for undo steps, draft saving and refreshes.
     */
    public interface EditorHost {
        /**
         * Its duration sets the end of the replaced range in addWordList.
         */
        Scene getCurrentScene();

        DataGroupView getDataGroup();

        FrameLayout getPreviewLayout();

        /**
         * The handler passes true for reload modes and when a removed sound ran past the scenes.
         */
        void refreshPreview(boolean scrollToCurrent, boolean force);

        void onUndoStateChanged();

        void onSceneSelected(int index);

        void reloadTimeline();

        boolean isPlaying();

        void setBusy(boolean busy);

        /**
         * applyStep calls this with 0 and true before a step, then with 0, 1, 2 or 18 and false
         * after it.
         */
        void onStepChanged(int type, boolean byUser);

        void onSourceChanged(int type);

        void seekTo(int position);

        boolean hasExtraScene();

        float getCanvasRatio();

        void onAudioLengthChanged();

        /**
         * Called with a rebuilt row and its index, or with null and -1 after a thumbnail loads.
         */
        void replaceTimeData(TimeDataInfo timeData, int index);

        void setCanvasRatio(float ratio);

        int getCurrentTime();

        int getDuration();

        VirtualVideo getEditorVideo();

        int getProgress();

        /**
         * A live, changeable list: the mode 14 undo code removes and adds scenes on it before
         * passing a copy to setScenes.
         */
        List<Scene> getSceneList();

        /**
         * The id is -1, a sound id, a list index or an object's hash, depending on the caller.
         */
        void recordUndoStep(int type, int stepId);

        void onSaveDraft(int type);

        void onSeekTo(int position, boolean force);

        List<Scene> getSceneListCopy();

        void selectItem(int itemId);

        void setScenes(ArrayList<Scene> scenes);

        /**
         * Handed to each timeline row and refreshed when refreshByMode returns 0.
         */
        VirtualVideoView getPreviewView();
    }
}
