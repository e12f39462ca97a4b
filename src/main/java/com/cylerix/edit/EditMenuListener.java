/*
 * Implements the editor panel host by forwarding each panel request to the EditActivity it wraps,
 * mostly through the activity's static accessors and its editDataManager. Most methods are
 * one-line delegations. The larger ones change the scene list or draft: splitAtCursor splits the
 * selected timeline item, setPreviewMode moves a clip between the overlay list and the main scene
 * track, setKeyframe and togglePlay flip or rotate media, and getCurrent maps the edit mode and
 * item type to a data object. Most editing paths record a step before changing data, and several
 * end by saving the draft through DraftSaveManager. DelayedRefresh, ReseekRunnable and
 * SceneListUpdater carry deferred work back into the activity.
 */
package com.cylerix.edit;

import android.view.View;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.FlipType;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.function.crop.CropMirrorActivity;
import com.cylerix.function.crop.CropMirrorNewActivity;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataEffect;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.model.timedata.TimeDataMOInfo;
import com.cylerix.model.timedata.TimeDataSticker;
import com.cylerix.view.edit.DataGroupView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.AdManager;
import app.draft.save.DraftSaveManager;
import app.editor.controller.EditorPanelController;
import app.shop.presenter.ShopPresenter;
import app.media.EditorUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class EditMenuListener implements EditorPanelController.EditorHost {
    /**
     * Every call reads or changes state through this activity; the listener holds no other state
     * of its own.
     */
    public final EditActivity editActivity;

    public EditMenuListener(final EditActivity editActivity) {
        this.editActivity = editActivity;
    }

    /**
     * Places the overlay so its bottom edge meets the fragment's bottom. For example, a fragment
     * height of 1200 and panelHeight of 400 gives y = 800.
     */
    private void alignPanelBottom(final int panelHeight) {
        // Uses the fragment's height at call time, which is why setPanelHeight delays this call
        // until after the new overlay height is set.
        EditActivity.getOverlayView(this.editActivity).setY(EditActivity.getViewAtIndexR(this.editActivity, R.id.fragment).getHeight() - panelHeight);
    }

    @Override
    public void setPreviewEnabled(final boolean enabled) {
        // Delegates with type -1, so the preview state is still reset unless the edit mode is 8 or
        // 2.
        this.setOverlayState(enabled, -1);
    }

    @Override
    public int getItemCount() {
        return EditActivity.getSceneList(this.editActivity).size();
    }

    @Override
    public void copySelected() {
        // Only forwards to the activity's onEditReset; nothing is copied in this method.
        EditActivity.onEditReset(this.editActivity);
    }

    @Override
    public void applyChroma() {
        SelectMediaActivity.startAlbumWithGif(this.editActivity, 3, false, false, 1, true, 620);
    }

    @Override
    public int getCurrentIndex() {
        return EditActivity.getCurrentSceneIndex(this.editActivity);
    }

    @Override
    public void setApplyAllEnabled(final boolean enabled) {
        // GONE hides the red effect-menu marker and also frees its layout space, unlike INVISIBLE.
        EditActivity.findEditView(this.editActivity, R.id.iv_menu_effect_red).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getEditCount() {
        final DataGroupView dataGroupViewOf = EditActivity.getDataGroupViewOf(this.editActivity);
        if (dataGroupViewOf == null) {
            return 0;
        }
        // Returns 0 when there is no data group view or the menu layout is GONE (visibility 8);
        // otherwise it returns the view's max level.
        return (EditActivity.getMenuLayout(this.editActivity).getVisibility() == 8) ? 0 : EditActivity.getDataGroupViewOf(this.editActivity).getMaxLevel();
    }

    @Override
    public ArrayList<SoundInfo> getSoundInfoList() {
        return this.editActivity.editDataManager.getEffectSoundList();
    }

    @Override
    public boolean isSelectable() {
        // The activity's presenter must be a ShopPresenter, or the cast throws ClassCastException.
        return ((ShopPresenter) this.editActivity.getPresenter()).hasNewSticker();
    }

    @Override
    public void cropCurrent() {
        final Scene currentScene = this.editActivity.getCurrentScene();
        if (currentScene.firstMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            // Image scenes open CropMirrorActivity, and all other media types open
            // CropMirrorNewActivity. Both get the video aspect ratio and the play offset inside
            // the current scene. Multiplying by 1.0f forces float division: a 1920x1080 video
            // gives about 1.78, not 1. Playing at 5500 ms in a scene that starts at 4000 passes
            // 1500 ms through millisToSeconds.
            CropMirrorActivity.startWithAspect(this.editActivity, currentScene, this.editActivity.videoView.getVideoWidth() * 1.0f / this.editActivity.videoView.getVideoHeight(), EditorUtils.millisToSeconds(this.editActivity.getPlayPosition(true) - this.editActivity.getSceneBounds(EditActivity.getCurrentSceneIndex(this.editActivity))[0]), 606);
            return;
        }
        CropMirrorNewActivity.launch(this.editActivity, currentScene, this.editActivity.videoView.getVideoWidth() * 1.0f / this.editActivity.videoView.getVideoHeight(), EditorUtils.millisToSeconds(this.editActivity.getPlayPosition(true) - this.editActivity.getSceneBounds(EditActivity.getCurrentSceneIndex(this.editActivity))[0]), 606);
    }

    @Override
    public void applyStyle() {
        // The thumbnail index is the current scene only while the current menu is open, else -1.
        EditActivity.getThumbNailController(this.editActivity).setIndex((EditActivity.getMenuController(this.editActivity).isCurrentMenuOpen() ? EditActivity.getCurrentSceneIndex(this.editActivity) : -1), !EditActivity.getEditMenuFragment(this.editActivity).isLevelTwoExpanded());
    }

    @Override
    public void splitAtCursor() {
        AgentEvent.report("trim_use", true);
        AgentEvent.report("split");
        // In edit mode 1 the split first needs checkEditAllowed(false) to pass and syncs the
        // activity index from the thumbnail controller; the timeline split below then runs in
        // every mode.
        if (this.editActivity.editDataManager.getEditMode() == 1) {
            if (!this.checkActionEnable(false)) {
                return;
            }
            this.editActivity.setIndex(EditActivity.getThumbNailController(this.editActivity).getIndex());
            if (!EditActivity.isTrackLocked(this.editActivity)) {
                this.editActivity.verifyInput(this.editActivity.getString(R.string.index_txt_split));
            }
        }
        // Without a selected timeline item the method stops here, after any mode-1 steps above.
        final TimeDataInfo currentData = EditActivity.getDataGroupViewOf(this.editActivity).getCurrentData();
        if (currentData == null) {
            return;
        }
        // Both parts must stay at least 100 ms long
        if (currentData.getTimelineEnd() - this.editActivity.getPlayPosition(false) < 100) {
            EditActivity.showWarning(this.editActivity, this.editActivity.getString(R.string.index_txt_tips45, new Object[] { "0.5" }));
            return;
        }
        if (this.editActivity.getPlayPosition(false) - currentData.getTimelineStart() < 100) {
            EditActivity.showWarning(this.editActivity, this.editActivity.getString(R.string.index_txt_tips45, new Object[] { "0.5" }));
            return;
        }
        // Playback pauses and the step is recorded before split changes the data.
        this.editActivity.onPause2();
        EditActivity.recordStep(this.editActivity, this.editActivity.getString(R.string.index_txt_split), currentData.getType());
        if (!currentData.split()) {
            this.editActivity.refreshMenuState();
        }
    }

    @Override
    public ArrayList<SoundInfo> getMusicInfoList() {
        return this.editActivity.editDataManager.getMusicTrackList();
    }

    @Override
    public void setDragging(final boolean recording) {
        this.editActivity.hideLoading();
        this.editActivity.setRecording(recording);
    }

    @Override
    public void selectCurrentScene() {
        this.editActivity.updateSceneIndex();
    }

    @Override
    public void undo() {
        // Runs reverseVideo only when checkEditAllowed(false) passes.
        if (this.checkActionEnable(false)) {
            this.editActivity.reverseVideo();
        }
    }

    @Override
    public void setPreviewMode(final boolean b) {
        if (b) {
            // Move the selected overlay clip into the main track
            final TimeDataInfo currentData = EditActivity.getDataGroupViewOf(this.editActivity).getCurrentData();
            if (currentData == null) {
                return;
            }
            // The step is recorded before the collage is removed, so it is taken while the clip is
            // still an overlay.
            this.editActivity.editDataManager.recordStep(this.editActivity.getString(R.string.prompt_switch_spindle), 38);
            // The collage is looked up by the selected item's index, then removed from the overlay
            // list before its media is added back as a scene.
            final CollageInfo collageInfo = this.editActivity.editDataManager.getCollage(currentData.getIndex());
            EditActivity.getEditMenuFragment(this.editActivity).selectMenuType(4);
            this.editActivity.editDataManager.removeCollageById(collageInfo, false);
            EditActivity.getMenuController(this.editActivity).hidePanel();
            // getTrackCount gives the scene index to insert near; that scene's bounds decide
            // whether the new scene goes before or after it.
            int insertIndex = this.editActivity.getTrackCount();
            // With an ending present, an index at or past the ending is capped at the last scene
            // before it, so the new scene never goes after the ending.
            if (this.editActivity.editDataManager.getEndingMedia() != null && insertIndex >= EditActivity.getSceneList(this.editActivity).size() - 1) {
                insertIndex = EditActivity.getSceneList(this.editActivity).size() - 2;
            }
            final int[] sceneBounds = this.editActivity.getSceneBounds(insertIndex);
            int insertPosition;
            // If the playhead is in the first half of that scene, the new scene goes before it,
            // otherwise after it. For example, with bounds 2000–6000 and a position of 3000, 1000
            // < 2000, so the insert position is 2000 and the index stays. At 5000 the index goes
            // up by one and the insert position is 6000.
            if (this.editActivity.getCurrentPosition() - sceneBounds[0] < (sceneBounds[1] - sceneBounds[0]) / 2) {
                insertPosition = sceneBounds[0];
            }
            else {
                insertIndex++;
                insertPosition = sceneBounds[1];
            }
            final int curTrackIndex = this.editActivity.currentIndex;
            final ArrayList<Scene> list = new ArrayList<Scene>();
            // A copy of the overlay media with its time range set to zero becomes the new scene's
            // only media object.
            final MediaObject copy = collageInfo.getMediaObject().copy();
            copy.setTimeRange(0.0f, 0.0f);
            final Scene scene = new Scene();
            scene.replaceMediaObject(copy);
            this.editActivity.setSceneDefaults(scene);
            list.add(scene);
            // The scene duration in ms is passed to shiftDraft together with the insert position.
            final int duration = EditorUtils.secondsToMillis(scene.getDuration()) + 0;
            EditActivity.getSceneList(this.editActivity).add(insertIndex, scene);
            // The media tag carries the ext-picture settings; without a VideoOb tag the defaults 0
            // and null are applied.
            final VideoOb videoOb = (VideoOb) copy.getTag();
            if (videoOb != null) {
                EditActivity.applyExtPicture(this.editActivity, scene.firstMediaObject(), videoOb.isExtPic, videoOb.getExtpic());
            }
            else {
                EditActivity.applyExtPicture(this.editActivity, scene.firstMediaObject(), 0, null);
            }
            if (EditActivity.getThumbNailController(this.editActivity) != null) {
                // The thumbnail strip gets the new scene at the same index as the scene list, so
                // the two stay aligned.
                EditActivity.getThumbNailController(this.editActivity).addSceneList(list, insertIndex);
            }
            // The scroll moves to the new scene's start, and the posted ReseekRunnable later
            // applies that offset as the clip state.
            EditActivity.setScrollOffset(this.editActivity, this.editActivity.getSceneBounds(insertIndex)[0]);
            EditActivity.getThumbNailController(this.editActivity).startLoadPicture();
            this.editActivity.editDataManager.shiftDraft(insertPosition, curTrackIndex, duration);
            this.editActivity.thumbScrollView.post(new ReseekRunnable(this));
        }
        else {
            // Move the current main track scene into an overlay clip
            this.editActivity.setIndex(EditActivity.getThumbNailController(this.editActivity).getIndex());
            if (EditActivity.isTrackLocked(this.editActivity)) {
                return;
            }
            this.editActivity.editDataManager.recordStep(this.editActivity.getString(R.string.prompt_switch_pip), 39);
            // Needs at least two scenes, or at least three when ending media exists. For example,
            // two scenes with an ending fail, while two scenes without one pass.
            if ((EditActivity.getSceneList(this.editActivity).size() <= 1 || this.editActivity.editDataManager.getEndingMedia() != null) && (this.editActivity.editDataManager.getEndingMedia() == null || EditActivity.getSceneList(this.editActivity).size() <= 2)) {
                EditActivity.showTip(this.editActivity, "At least one video");
                return;
            }
            // Bounds are read before removal, because after the remove the same index points to
            // the following scene.
            final int[] sceneBounds = this.editActivity.getSceneBounds(EditActivity.getCurrentSceneIndex(this.editActivity));
            final Scene scene = EditActivity.getSceneList(this.editActivity).remove(EditActivity.getCurrentSceneIndex(this.editActivity));
            EditActivity.getThumbNailController(this.editActivity).delete(EditActivity.getCurrentSceneIndex(this.editActivity));
            this.editActivity.refreshMenuState();
            int clipState;
            // The clip state moves to the end of the scene before the removed one, or to 0 when
            // the first scene was removed.
            if (EditActivity.getCurrentSceneIndex(this.editActivity) > 0) {
                clipState = this.editActivity.getSceneBounds(EditActivity.getCurrentSceneIndex(this.editActivity) - 1)[1];
            }
            else {
                clipState = 0;
            }
            this.editActivity.setClipState(clipState, false);
            final MediaObject copy = scene.firstMediaObject().copy();
            // The overlay copy keeps the removed scene's timeline span, converted to seconds.
            copy.setTimeRange(EditorUtils.millisToSeconds(sceneBounds[0]), EditorUtils.millisToSeconds(sceneBounds[1]));
            this.editActivity.editDataManager.addCollage(new CollageInfo(copy, null, null));
        }
        // Both branches finish here: busy state is cleared, editing is re-enabled and the draft is
        // saved. Early returns skip all three.
        this.editActivity.setBusyState(false);
        this.editActivity.setEditable(true, false);
        DraftSaveManager.getInstance().save(1);
    }

    // True when the angle is within 45 degrees of 90 or 270
    public final boolean isLandscapeRotation(final MediaObject mediaObject) {
        // The angle is reduced mod 360, so 450 becomes 90 (true), 230 is within 45 of 270 (true)
        // and 180 is near neither (false).
        final int angle = mediaObject.getShowAngle() % 360;
        boolean landscape = true;
        if (Math.abs(angle - 90) > 45) {
            landscape = (Math.abs(angle + -270) <= 45 && landscape);
        }
        return landscape;
    }

    @Override
    public void updateLayout(final int type) {
        if (type == 7 || type == 3 || type == 20) {
            // For types 7, 3 and 20, a 600 ms timer waits on the io scheduler and delivers on the
            // main thread to DelayedRefresh. The preview state reset below runs for every type.
            Observable.timer(600L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DelayedRefresh(this));
        }
        EditActivity.setPreviewState(this.editActivity, false, false);
    }

    @Override
    public void setKeyframe(final boolean b) {
        final TimeDataInfo currentData = EditActivity.getDataGroupViewOf(this.editActivity).getCurrentData();
        // When b is true and a sticker is selected, the sticker toggles between horizontal flip
        // and none, and the scene media is left untouched.
        if (b && currentData instanceof TimeDataSticker) {
            this.editActivity.editDataManager.recordStep(this.editActivity.getString(R.string.trim_txt_Flip), 31);
            final StickerInfo data = ((TimeDataSticker) currentData).getData();
            if (data.getFlipType() != FlipType.FLIP_TYPE_HORIZONTAL) {
                data.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
            else {
                data.setFlipType(FlipType.FLIP_TYPE_NONE);
            }
            return;
        }
        // Otherwise the current scene's first media object is flipped, guarded by a valid scene
        // index.
        if (EditActivity.getCurrentSceneIndex(this.editActivity) >= 0 && EditActivity.getCurrentSceneIndex(this.editActivity) < EditActivity.getSceneList(this.editActivity).size()) {
            this.editActivity.editDataManager.saveStepWithLabel(this.editActivity.getString(b ? R.string.trim_txt_Flip : R.string.trim_txt_Flip1));
            final MediaObject firstMediaObject = EditActivity.getSceneList(this.editActivity).get(EditActivity.getCurrentSceneIndex(this.editActivity)).firstMediaObject();
            AgentEvent.report("trim_use", true);
            AgentEvent.report("crop_use", true);
            if (b) {
                AgentEvent.report((firstMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) ? "crop_videolandscape" : "crop_photolandscape");
            }
            else {
                AgentEvent.report((firstMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) ? "crop_videoportrait" : "crop_photoportrait");
            }
            // A rotated object flips along the other axis
            if (this.isLandscapeRotation(firstMediaObject) ? (!b) : b) {
                // Flipping the same axis twice clears the flip. A horizontal flip on a vertical
                // one equals a 180-degree rotation, so the flip is cleared and 180 is added. For
                // example, with b true an unrotated object toggles horizontally, while at 90
                // degrees the same b toggles vertically.
                if (FlipType.FLIP_TYPE_HORIZONTAL == firstMediaObject.getFlipType()) {
                    firstMediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
                }
                else if (FlipType.FLIP_TYPE_VERTICAL == firstMediaObject.getFlipType()) {
                    firstMediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
                    this.addRotation(firstMediaObject, 180);
                }
                else {
                    firstMediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                }
            }
            else if (FlipType.FLIP_TYPE_VERTICAL == firstMediaObject.getFlipType()) {
                firstMediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
            }
            else if (FlipType.FLIP_TYPE_HORIZONTAL == firstMediaObject.getFlipType()) {
                firstMediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
                this.addRotation(firstMediaObject, 180);
            }
            else {
                firstMediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
            // The changed object is pushed to the preview before the draft is saved.
            this.editActivity.getEditorVideo().updateMediaObject(firstMediaObject);
            DraftSaveManager.getInstance().save(1);
        }
    }

    @Override
    public boolean checkActionEnable(final boolean b) {
        return this.editActivity.checkEditAllowed(b);
    }

    @Override
    public void setMenuMode(final int n, final int n2) {
        this.editActivity.updateRange(n, n2);
    }

    public final void rotateObject(final boolean b, final MediaObject mediaObject) {
        // With b true the angle gains 180 degrees, otherwise it loses 90. Angles are not wrapped
        // here, so repeated calls go 0, -90, -180 and so on.
        final int showAngle = mediaObject.getShowAngle();
        if (b) {
            mediaObject.setShowAngle(showAngle + 180);
        }
        else {
            mediaObject.setShowAngle(showAngle - 90);
        }
    }

    @Override
    public void refreshState() {
        EditActivity.getDataGroupViewOf(this.editActivity).setSelect(-1);
        this.editActivity.refreshMenuState();
    }

    @Override
    public void togglePlay() {
        // Does nothing while the drag view's angle is locked.
        if (EditActivity.getDragMediaView(this.editActivity).isLockAngle()) {
            return;
        }
        if (EditActivity.getCurrentSceneIndex(this.editActivity) >= 0 && EditActivity.getCurrentSceneIndex(this.editActivity) < EditActivity.getSceneList(this.editActivity).size()) {
            this.editActivity.editDataManager.saveStepWithLabel(this.editActivity.getString(R.string.trim_txt_Flip2));
            final Scene scene = EditActivity.getSceneList(this.editActivity).get(EditActivity.getCurrentSceneIndex(this.editActivity));
            final MediaObject firstMediaObject = scene.firstMediaObject();
            AgentEvent.report("trim_use", true);
            AgentEvent.report("crop_use", true);
            AgentEvent.report((firstMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) ? "crop_videoflipe" : "crop_photoflipe");
            // Rotates by -90, then gives the drag view the negated angle so it matches the
            // preview; for example, 0 becomes -90 and the drag view gets 90.
            this.rotateObject(false, firstMediaObject);
            this.editActivity.getEditorVideo().updateSceneMedia(scene);
            EditActivity.getDragMediaView(this.editActivity).setAngle(-firstMediaObject.getShowAngle());
            EditActivity.setDragEnabled(this.editActivity, true);
            DraftSaveManager.getInstance().save(1);
            EditActivity.setPreviewState(this.editActivity, true, true);
        }
    }

    @Override
    public void stop() {
        this.editActivity.refreshMenuState();
    }

    /**
     * Adds angle degrees without wrapping, then refreshes the preview and the drag view.
     */
    public final void addRotation(final MediaObject mediaObject, final int angle) {
        mediaObject.setShowAngle(mediaObject.getShowAngle() + angle);
        this.editActivity.getEditorVideo().updateMediaObject(mediaObject);
        EditActivity.getDragMediaView(this.editActivity).setAngle(-mediaObject.getShowAngle());
    }

    @Override
    public Object getCurrent() {
        final TimeDataInfo currentData = EditActivity.getDataGroupViewOf(this.editActivity).getCurrentData();
        if (currentData == null) {
            return null;
        }
        // The edit mode picks which data list the selected item's index is looked up in. For
        // example, mode 5 returns the collage at that index whatever the item type.
        final int editMode = this.editActivity.editDataManager.getEditMode();
        if (editMode == 3) {
            if (currentData.getType() == 30) {
                // For type 30 in mode 3, the word open in the caption editor takes priority over
                // the stored word info.
                if (EditActivity.getOverlayEditor(this.editActivity).getWordInfo() != null) {
                    return EditActivity.getOverlayEditor(this.editActivity).getWordInfo();
                }
                return this.editActivity.editDataManager.getWord(currentData.getIndex());
            }
            if (currentData.getType() == 31) {
                return this.editActivity.editDataManager.getSticker(currentData.getIndex());
            }
        }
        else {
            if (editMode == 5) {
                return this.editActivity.editDataManager.getCollage(currentData.getIndex());
            }
            if (editMode == 4) {
                if (currentData.getType() == 32) {
                    return this.editActivity.editDataManager.getMusicTrack(currentData.getIndex());
                }
                if (currentData.getType() == 33) {
                    return this.editActivity.editDataManager.getEffectSound(currentData.getIndex());
                }
                if (currentData.getType() == 34) {
                    return this.editActivity.editDataManager.getRecordingAt(currentData.getIndex());
                }
            }
            else {
                if (editMode == 9) {
                    return this.editActivity.editDataManager.getMosaic(currentData.getIndex());
                }
                if (editMode == 7) {
                    return this.editActivity.editDataManager.getEffect(currentData.getIndex());
                }
                if (editMode == 6) {
                    return this.editActivity.editDataManager.getFilter(currentData.getIndex());
                }
                // Mode 20 resolves by the item's class instead. Effects and collages come straight
                // from the item, mosaics are looked up by index, and any other unlisted mode
                // returns null.
                if (editMode != 20) {
                    return null;
                }
                if (currentData instanceof TimeDataEffect) {
                    return ((TimeDataEffect) currentData).getEffectInfo();
                }
                if (currentData instanceof TimeDataCollage) {
                    return ((TimeDataCollage) currentData).getCollageInfo();
                }
                if (currentData instanceof TimeDataMOInfo) {
                    return this.editActivity.editDataManager.getMosaic(currentData.getIndex());
                }
            }
        }
        // Reached by mode 3 with a type other than 30 or 31, by mode 4 with a type outside 32 to
        // 34, and by unmatched mode-20 items.
        return null;
    }

    @Override
    public List<Scene> getSceneList() {
        return EditActivity.getSceneList(this.editActivity);
    }

    /**
     * Overload of updateLayout(int) that returns the result of setThumbScrollTop; pauseEditor and
     * setPanelHeight ignore that value.
     */
    public int updateLayout(final boolean enabled) {
        return this.editActivity.setThumbScrollTop(enabled);
    }

    @Override
    public void pause() {
        this.editActivity.resetPlaybackState();
    }

    @Override
    public void runVipAction() {
        AgentEvent.report("overlapping");
        SelectMediaActivity.startAlbumWithGif(this.editActivity, 3, true, false, 1, true, 609);
    }

    @Override
    public void clearSelection() {
        EditActivity.getDataGroupViewOf(this.editActivity).invalidate();
    }

    @Override
    public void cancelSelection() {
        EditActivity.setPreviewState(this.editActivity, false, true);
    }

    @Override
    public boolean checkSelection(final boolean showTip) {
        // showTip is forwarded, so isPositionValid decides whether to show a tip when the playhead
        // position is invalid.
        return this.editActivity.isPositionValid(this.editActivity.getCurrentPosition(), showTip);
    }

    @Override
    public float getMaxTransitionDuration() {
        // Returns the next scene's duration, or -1 when the current scene is the last. For
        // example, with 3 scenes, index 1 gives scene 2's duration and index 2 gives -1.
        return (EditActivity.getCurrentSceneIndex(this.editActivity) >= EditActivity.getSceneList(this.editActivity).size() - 1) ? -1.0f : EditActivity.getSceneList(this.editActivity).get(EditActivity.getCurrentSceneIndex(this.editActivity) + 1).getDuration();
    }

    @Override
    public void pauseEditor() {
        this.updateLayout(true);
        EditActivity.accessCenterLine(this.editActivity).setMode(1);
        EditActivity.setTimelineEnabled(this.editActivity, false);
    }

    @Override
    public void selectIndex(final int index) {
        // Skips the call when no data group view exists yet.
        if (EditActivity.getDataGroupViewOf(this.editActivity) != null) {
            EditActivity.getDataGroupViewOf(this.editActivity).setIndex(index);
        }
    }

    @Override
    public void onDelete() {
        EditActivity.deleteSelected(this.editActivity);
    }

    @Override
    public int getPanelHeight(final int position) {
        return this.editActivity.getPosition(position);
    }

    @Override
    public void setMenuVisible(final boolean visible) {
        if (visible) {
            // initMenu runs only when showing the menu; hiding just sets the toolbar to GONE.
            EditActivity.getMenuController(this.editActivity).initMenu(true);
        }
        EditActivity.getToolbarView(this.editActivity).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPanelHeight(final int layoutHeight) {
        this.updateLayout(true);
        EditActivity.getOverlayView(this.editActivity).setSelected(true);
        EditActivity.getOverlayView(this.editActivity).getLayoutParams().height = layoutHeight;
        // The height is set now and the bottom is aligned 100 ms later, which gives layout time to
        // apply the new height before alignPanelBottom reads the fragment height.
        EditActivity.getOverlayView(this.editActivity).postDelayed(() -> alignPanelBottom(layoutHeight), 100L);
    }

    @Override
    public void setOverlayState(final boolean show, final int type) {
        // The preview state is reset in every edit mode except 8 and 2, and the controls update in
        // all modes.
        if (this.editActivity.editDataManager.getEditMode() != 8 && this.editActivity.editDataManager.getEditMode() != 2) {
            EditActivity.setPreviewState(this.editActivity, false, true);
        }
        this.editActivity.updateControlsState(show, type);
    }

    @Override
    public void showTip(final int n) {
        this.editActivity.showVipDialog(n, true);
    }

    @Override
    public void seekTo(final int n) {
        EditActivity.openMenuAt(this.editActivity, n);
    }

    @Override
    public void play() {
        // SceneListUpdater is passed as the ad callback; it pushes the scene list back into the
        // activity.
        AdManager.showAdWithCallback(this.editActivity, 3, new SceneListUpdater(this), 730);
    }

    @Override
    public void setMute(final boolean mute) {
        EditActivity.setTrackMute(this.editActivity, mute);
    }

    @Override
    public void resetState() {
        EditActivity.getEditMenuFragment(this.editActivity).collapseLevelTwo();
    }

    @Override
    public void replaceMedia() {
        final MediaObject firstMediaObject = this.editActivity.getCurrentScene().firstMediaObject();
        // Stops when the current scene has no media object; otherwise the replacement picker gets
        // the current duration in ms and whether the media is an image.
        if (firstMediaObject == null) {
            return;
        }
        SelectMediaActivity.startReplaceAlbum(this.editActivity, 3, 607, EditorUtils.secondsToMillis(firstMediaObject.getDuration()), firstMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
    }

    /**
     * This host does nothing for this call, nor for build, prepareMusicEdit and pasteCurrent
     * below.
     */
    @Override
    public void finishCutout() {
    }

    @Override
    public void build() {
    }

    @Override
    public void prepareMusicEdit() {
    }

    @Override
    public void pasteCurrent() {
    }
}
