package com.cylerix.edit;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.media.WatermarkObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.parser.CaptionStyleUtils;
import com.cylerix.core.parser.StickerParserUtils;
import com.cylerix.function.VolumeFragment;
import com.cylerix.function.audio.AudioFragment;
import com.cylerix.model.AnimationTagInfo;
import com.cylerix.model.ExtPicInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataAudio;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataEffect;
import com.cylerix.model.timedata.TimeDataFilter;
import com.cylerix.model.timedata.TimeDataGraffiti;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.model.timedata.TimeDataMOInfo;
import com.cylerix.model.timedata.TimeDataSticker;
import com.cylerix.model.timedata.TimeDataWord;
import com.cylerix.utils.GiphyParserUtils;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.dialog.SimpleDialog;
import app.shop.contract.ShopContract;
import app.editor.controller.EditDataHandler;
import app.editor.controller.SubtitleEditor;
import app.editor.controller.EditorPanelController;
import app.editor.host.EditorView;
import app.media.EditorUtils;
import app.media.MediaFileUtils;
import app.media.PathUtils;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import ui.aiautoclip.AutoClipController;

/**
 * \u7f16\u8f91
 */
public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {

    public RelativeLayout contentLayout;
    public int currentIndex;
    public Size videoSize;
    public ImageView btnAdd;
    public CenterlineView centerLine;
    public DataGroupView dataGroupView;
    public MarqueeTextView identifyTipText;
    public ThumbNailLineGroupController thumbNailController;
    public AutoClipController autoClipController;
    public EditorPanelController fragmentController;
    public boolean isBackPending;
    public EditMenuFragment editMenuFragment;
    public boolean isPaused;
    public EditDataHandler editDataManager;
    public SubtitleEditor captionPresenter;
    public String pendingText;
    public EditDragMediaView dragMediaView;
    public PreviewFrameLayout previewFrame;
    public List<AnimationObject> animationObjects;
    public MediaObject animationTarget;
    public int totalDuration = 0;
    public List<Scene> sceneList = new ArrayList<>();
    public int editMode = 1;
    /**
     * A value of -1 means no selection.
     */
    public int selectedIndex = -1;
    public boolean isPlaying = false;
    public int autoCutStep = 0;
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            EditActivity.handleHandlerMessage(EditActivity.this, msg);
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    public float baseWidthRatio = 0.0f;
    public int lastIndex = -1;
    public boolean isPreviewing = false;
    public SimpleDialog simpleDialog = null;
    public boolean isHandled = false;

    public final void showIdentifyFailure(int step) {
        // The check runs one second later, so a result that arrived in the meantime is applied
        // instead of the failure tip. Nothing happens while a dialog is showing.
        identifyTipText.postDelayed(() -> {
            // Only react while no dialog is covering the screen
            if (dialogOf(EditActivity.this) != null && !dialogOf(EditActivity.this).isShowing()
                    || dialogOf(EditActivity.this) == null) {
                if (resultListOf(EditActivity.this) != null && resultListOf(EditActivity.this).size() > 0) {
                    setPendingText(EditActivity.this, "");
                    applyIdentifyResult(EditActivity.this);
                } else {
                    // The event name follows the step argument, while the tip text below follows
                    // the stored identify type. Types 34 and 44 share one tip text.
                    if (step == 34) {
                        AgentEvent.report("teleprompter_identify_faild");
                    } else if (step == 44) {
                        AgentEvent.report("identifyrecord_faild");
                    } else {
                        AgentEvent.report("identifytext_faild");
                    }
                    tipTextViewOf(EditActivity.this).setVisibility(View.VISIBLE);
                    progressViewOf(EditActivity.this).setVisibility(View.GONE);
                    if (identifyTypeOf(EditActivity.this) == 34 || identifyTypeOf(EditActivity.this) == 44) {
                        tipTextViewOf(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips4));
                    } else if (identifyTypeOf(EditActivity.this) == 32) {
                        tipTextViewOf(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips8));
                    } else {
                        tipTextViewOf(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips2));
                    }
                }
            }
        }, 1000L);
    }

    /**
     * Any failure is printed and setWatermark is not called.
     */
    public final void addLogoWatermark(VirtualVideo virtualVideo, int duration) {
        try {
                String logoPath = PathUtils.getTempPath("logo_watermark_new_720", ".png");
                // The asset is copied into the temp path only when the file is missing, and the
                // copy is reused afterwards.
                if (!MediaFileUtils.exists(logoPath)) {
                    CoreUtils.copyAsset(getAssets(), "logo_watermark_720.png", logoPath);
                }
                MediaObject mediaObject = new MediaObject(logoPath, MediaType.MEDIA_IMAGE_TYPE);
                mediaObject.setIntrinsicDuration(EditorUtils.msToSeconds(duration));
                mediaObject.setTimelineRange(0, EditorUtils.msToSeconds(duration));
                Rect location = new Rect();
                contentLayout.getHitRect(location);
                RectF rectF = new RectF();
                int margin = DisplayUtil.dpToPx(10.0f);
                // The show rect is in fractions of the preview frame. The left and top edges are
                // inset by 10 dp, but the right and bottom are not. With a 1080-pixel-wide
                // preview, content starting at 0 and a 30-pixel margin, left is 30 / 1080, about
                // 0.028.
                rectF.left = (location.left + margin) * 1f / previewFrame.getWidth();
                rectF.right = (location.right) * 1f / previewFrame.getWidth();
                rectF.top = (location.top + margin) * 1f / previewFrame.getHeight();
                rectF.bottom = (location.bottom) * 1f / previewFrame.getHeight();
                mediaObject.setShowRect(rectF);
                WatermarkObject watermarkObject = new WatermarkObject(mediaObject);
                watermarkObject.setMediaPath(mediaObject.getMediaPath());
                virtualVideo.setWatermark(watermarkObject, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refreshPlayer() {
        fragmentController.showWatermarkOverlay();
    }

    /**
     * When export is true, this reports the vippopout event for the feature. Otherwise it reports
     * the subscription event for the feature plus a plain "subscription" event, which is sent even
     * for an unlisted vipPri.
     */
    public final void reportVipPopout(boolean export, int vipPri) {
        if (export) {
            switch (vipPri) {
                case 7:
                    AgentEvent.report("filter_vippopout");
                    break;
                case 8:
                    AgentEvent.report("background1_vippopout");
                    break;
                case 12:
                    AgentEvent.report("graffiti");
                    break;
                case 14:
                    AgentEvent.report("beauty_vippopout");
                    break;
                case 38:
                    AgentEvent.report("mosaic_vippopout");
                    break;
                case 84:
                    AgentEvent.report("keyframe_vippopout");
                    break;
                case 204:
                    AgentEvent.report("watermark_tips_vippopout");
                    break;
                case 19:
                    AgentEvent.report("specialeffects_vippopout");
                    break;
                case 20:
                    AgentEvent.report("transitions_vippopout");
                    break;
                case 30:
                    AgentEvent.report("font1_vippopout");
                    break;
                case 31:
                    AgentEvent.report("sticker1_vippopout");
                    break;
                case 77:
                    AgentEvent.report("background_custom_vippopout");
                    break;
                case 78:
                    AgentEvent.report("colourtext_vippopout");
                    break;

            }
        } else {
            switch (vipPri) {
                case 7:
                    AgentEvent.report("filter_subscription");
                    break;
                case 8:
                    AgentEvent.report("background1_subscription");
                    break;
                case 12:
                    AgentEvent.report("graffiti_subscription");
                    break;
                case 14:
                    AgentEvent.report("beauty_subscription");
                    break;
                case 38:
                    AgentEvent.report("mosaic_subscription");
                    break;
                case 84:
                    AgentEvent.report("keyframe_subscription");
                    break;
                case 204:
                    AgentEvent.report("watermark_subscription");
                    break;
                case 19:
                    AgentEvent.report("specialeffects_subscription");
                    break;
                case 20:
                    AgentEvent.report("transitions_subscription");
                    break;
                case 30:
                    AgentEvent.report("font1_subscription");
                    break;
                case 31:
                    AgentEvent.report("sticker1_subscription");
                    break;
                case 77:
                    AgentEvent.report("background_custom_subscription");
                    break;
                case 78:
                    AgentEvent.report("colourtext_subscription");
                    break;

            }
            AgentEvent.report("subscription");
        }
    }

    /**
     * Copies the key-frame animation of object onto the scene's media object. When isSetAnimation
     * is true, it also holds the animation in animationObjects. Any exception is printed and
     * swallowed, and changes made before it stay in place.
     */
    public final void applyKeyFrameAnimation(MediaObject object, Scene scene, boolean isSetAnimation) {
        if (object == null) {
            return;
        }
        try {
            List<AnimationGroup> animationsList = object.getAnimationGroups();
            MediaObject mediaObjectScene = scene.getMediaObject();
            if (animationsList != null && animationsList.size() > 0) {
                // Only the first animation group of the source object is copied onto the scene. A
                // null or empty group list leaves the scene unchanged.
                mediaObjectScene.setAnimationList(animationsList.get(0).getAnimations());
                thumbNailController.updateKeyFrame(mediaObjectScene, object);
                if (isSetAnimation) {
                    List<AnimationObject> animations = mediaObjectScene.getAnimationGroups().get(0).getAnimations();
                    if (animations != null && animations.size() > 0) {
                        AnimationObject animationObject = animations.get(0);
                        Iterator iterator = animations.iterator();
                        while (iterator.hasNext()) {
                            AnimationObject animation = (AnimationObject) iterator.next();
                            // Any animation tagged as independent clears the animations of both
                            // the source object and the scene's media object. The loop keeps going
                            // after a reset.
                            if (animation.getTag() != null && ((AnimationTagInfo) animation.getTag()).isIndependence()) {
                                object.resetAnimation();
                                mediaObjectScene.resetAnimation();

                            }
                        }
                        // Rotation changed: rebuild the scene animation
                        if (Math.abs(EditorUtils.round(mediaObjectScene.getAngle()) % 360) != Math.abs(EditorUtils.round(object.getAngle()) % 360)) {

                            applySceneAnimation(false, scene, false);
                        }
                        // The list read back from the scene is kept in animationObjects, with its
                        // owner in animationTarget, and the scene's own list is then cleared.
                        animationObjects = animations;
                        mediaObjectScene.setAnimationList(null);
                        animationTarget = mediaObjectScene;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSceneCount() {
        return autoCutStep;
    }

    @Override
    public boolean isPlaying() {
        return isPreviewReady();
    }

    @Override
    public void replaceScene(int index, Scene scene) {
        thumbNailController.changeSceneReload(index, scene);
    }

    @Override
    public void setScenes(ArrayList<Scene> arrayList) {
        // Returns without touching the scene list until the drag view exists.
        if (dragMediaView == null) {
            return;
        }
        sceneList.clear();
        sceneList.addAll(arrayList);
        currentIndex = thumbNailController.undoReduction(arrayList);

        reloadPreview(true, false);
        // The total is refreshed before it is handed to editDataManager, so the data layer gets
        // the duration of the new scenes.
        refreshTotalDuration();
        editDataManager.setDuration(totalDuration);
        UiLogger.logLink("#################### duration3:" + totalDuration);
        dataGroupView.refreshMatchCutData();
        thumbNailController.refreshMatchCutData();
    }

    @Override
    public int getCloseIconRes() {
        return R.drawable.svg_close_1;
    }

    public final void ensureVideoObject(MediaObject object, int mode, ExtPicInfo extPicInfo) {
        if (object.getTag() == null) {
            // A tag is set only when none exists, so a stored tag survives later calls. All three
            // start and end pairs begin as the current trim.
            object.setTag(new VideoOb(object.getTrimStart(), object.getTrimEnd(), object.getTrimStart(), object.getTrimEnd(),
                    object.getTrimStart(), object.getTrimEnd(), mode, extPicInfo, 1));
        }
    }

    public final void addAiClipsToVideo(VirtualVideo virtualVideo) {
        // Keeping the original adds a copy of every scene with its trim unchanged.
        if (autoClipController.isKeepOriginal()) {
            for (Scene scene : sceneList) {
                virtualVideo.addScene(scene.copy());
                EditorUtils.convertDuration(scene.getDuration());
            }
        } else {
            for (Scene scene : sceneList) {
                // Every scene's media object must carry a VideoOb tag here or the cast fails;
                // ensureVideoObject is one place that sets such a tag.
                for (SoundInfo clip : ((VideoOb) scene.getMediaObject().getTag()).getmAiClipObjs()) {
                    // Only clips with a positive length and mode 1 become scenes. A scene with no
                    // such clip adds nothing to the video.
                    if (clip.getEnd() - clip.getStart() > 0 && clip.getMode() == 1) {
                        Scene newScene = scene.copy();
                        MediaObject mediaObject = newScene.getMediaObject();
                        // Clip start and end are milliseconds counted from the scene's trim start,
                        // so they are divided by 1000 and added to it. With a trim start of 2.0 s
                        // and a clip from 500 to 1500 ms, the new trim range is 2.5 s to 3.5 s.
                        float start = mediaObject.getTrimStart() + clip.getStart() / (float) 1000;
                        float end = mediaObject.getTrimStart() + clip.getEnd() / (float) 1000;
                        mediaObject.setTrimRange(start, end);
                        virtualVideo.addScene(newScene);
                        clip.getEnd();
                        clip.getStart();
                    }

                }

            }
        }
    }

    /**
     * Opens the editing menu for the item selected in the timeline. When groupType is -1, it
     * clears the selection and returns to the sub-menu of the current mode instead.
     */
    public final void onDataSelected(int groupType, int type) {
        if (fragmentController == null || editMenuFragment == null || dataGroupView == null) {
            return;
        }
        // Nothing happens when no item is selected and no sub-menu is open. A deselect while a
        // sub-menu is showing still restores the layout.
        if (dataGroupView.getCurrentData() == null && !editMenuFragment.isSubMenuShowing()) {
            return;
        }
        setBusyState(false);
        // A groupType of -1 means nothing is selected.
        if (groupType == -1) {
            fragmentController.clearSelection();
        }
        // This local shadows the editMode field. Every mode check below uses the editor type from
        // editDataManager.
        int editMode = editDataManager.getEditorType();
        captionPresenter.cancelSelection();
        if (groupType != -1) {
            updateDragMedia(false, false);
            TimeDataInfo data = dataGroupView.getCurrentData();
            if (data == null) {
                return;
            }
            // Keep the playhead inside the selected item
            if (getCurrentPosition() >= data.getTimelineStart() && (getCurrentPosition() != data.getTimelineStart() || Math.abs(data.getTimelineStart() - getTotalDuration3()) >= 10)) {
                if (getCurrentPosition() > data.getTimelineEnd()) {
                    setClipState(data.getTimelineEnd() - getSceneGap(), false);
                }
            } else {
                setClipState(data.getTimelineStart() + getSceneGap(), false);
            }
            // Mode 20, effects, collages and mosaic items all go to the block that sets editor
            // type 20. Everything else is dispatched below by mode or by data class.
            if (editMode != 20 && !(data instanceof TimeDataEffect)) {
                boolean isCollage = data instanceof TimeDataCollage;
                if (!isCollage && !(data instanceof TimeDataMOInfo)) {
                    if (editMode == 12) {
                        fragmentController.showMenu(59, 3);
                        return;
                    }
                    if (editMode == 9) {
                        fragmentController.showMenu(58, 3);
                        captionPresenter.selectMosaic(data.getIndex());
                        return;
                    }
                    // The nested checks take the first match in this order: caption, sticker or
                    // graffiti; picture-in-picture; audio; filter. Data matching none of them
                    // leaves the menus as they are.
                    if (editMode != 3 && !(data instanceof TimeDataSticker) && !(data instanceof TimeDataWord)) {
                        if (editMode != 5 && !isCollage) {
                            if (editMode != 5 && !isCollage) {
                                if (editMode != 4 && !(data instanceof TimeDataAudio)) {
                                    if (editMode != 7 && !(data instanceof TimeDataFilter)) {
                                        return;
                                    }
                                    editDataManager.setEditorType(7);
                                    thumbNailController.setIndex(-1);
                                    editMenuFragment.setFilterMode(type == 7 ? true : false);
                                    fragmentController.showMenu(61, 3);
                                    editMenuFragment.setSelectedData(data);
                                    return;
                                }
                                thumbNailController.setIndex(-1);
                                editDataManager.setEditorType(4);
                                if (fragmentController.getCurrentFragment() != null) {
                                    if (fragmentController.getCurrentFragment() instanceof AudioFragment) {
                                        refreshAudioFragment();

                                    } else if (fragmentController.getCurrentFragment() instanceof VolumeFragment) {
                                        if (!((VolumeFragment) fragmentController.getCurrentFragment()).isHidden()) {
                                            if (dataGroupView.getCurrentData() == null) {
                                                return;
                                            }
                                            SoundInfo soundInfo = null;
                                            // Type 32 maps to getAudioV1Info, 33 to getAudioV2Info
                                            // and 34 to getRecordInfo. Any other type passes null
                                            // to the volume panel.
                                            if (data.getType() == 32) {
                                                soundInfo = editDataManager.getAudioV1Info(data.getIndex());

                                            } else if (data.getType() == 33) {
                                                soundInfo = editDataManager.getAudioV2Info(data.getIndex());
                                            } else if (data.getType() == 34) {
                                                soundInfo = editDataManager.getRecordInfo(data.getIndex());
                                            }
                                            ((VolumeFragment) fragmentController.getCurrentFragment()).setSoundInfo(editMode, soundInfo);
                                        }
                                    }
                                }
                                fragmentController.showMenuWithType(56, 3, type);
                                return;
                            }
                            dataGroupView.setBtnKeyframe(editMenuFragment.getPipKeyframeState());
                            editDataManager.setEditorType(5);
                            thumbNailController.setIndex(-1);
                            if (isCollage) {
                                editMenuFragment.setCollageInfo(((TimeDataCollage) data).getCollageInfo());
                            }
                            fragmentController.showMenu(60, 3);
                            fragmentController.setSelectedPip(groupType);
                        }
                        return;
                    }
                    editDataManager.setEditorType(3);
                    thumbNailController.setIndex(-1);
                    // The type argument is checked before the data class, so a type of 30 opens
                    // the caption menu even for sticker data.
                    if (type == 30 || data instanceof TimeDataWord) {
                        dataGroupView.setBtnKeyframe(editMenuFragment.getCaptionKeyframeState());
                        fragmentController.showMenu(54, 3);
                        captionPresenter.selectCaption(data.getIndex(), false);
                        editMenuFragment.setSelectedData(data);
                        extendTimelineToLastItem(true);
                    } else if (type == 31 || data instanceof TimeDataSticker) {
                        dataGroupView.setBtnKeyframe(editMenuFragment.getStickerKeyframeState());
                        fragmentController.showMenu(55, 3);
                        captionPresenter.selectSticker(data.getIndex());
                        editMenuFragment.setSelectedData(data);

                    } else if (type == 12 || data instanceof TimeDataGraffiti) {
                        dataGroupView.setBtnKeyframe(editMenuFragment.getStickerKeyframeState());
                        fragmentController.showMenu(59, 3);
                        editMenuFragment.setSelectedData(data);

                    }
                    return;
                }
            }
            editDataManager.setEditorType(20);
            thumbNailController.setIndex(-1);
            if (data instanceof TimeDataCollage) {
                editMenuFragment.setCollageInfo(((TimeDataCollage) data).getCollageInfo());
                editMenuFragment.onGetPosition(getCurrentPosition(), false);
                fragmentController.showMenu(60, 3);
                UiLogger.logLink("onSelectPIP index:" + groupType);
                fragmentController.setSelectedPip(groupType);
            } else if (data instanceof TimeDataMOInfo) {
                editDataManager.setMosaicIndex(data.getIndex());
                fragmentController.showMenu(58, 3);
                captionPresenter.selectMosaic(data.getIndex());
                fragmentController.setSelectedPip(-1);
            } else {
                fragmentController.showMenu(57, 3);
            }
            editMenuFragment.setSelectedData(data);
        } else {

            dataGroupView.setIndex(-1);
            editMenuFragment.resetSelection();
            if (editMenuFragment.isSubMenuShowing()) {
                restoreMenuLayout();
            }
            if (editMode == 20) {
                fragmentController.setSelectedPip(groupType);
                editMenuFragment.showSubMenu(12);
            } else if (editMode == 12) {
                editMenuFragment.showSubMenu(10);
            } else if (editMode == 9) {
                editMenuFragment.showSubMenu(9);
            } else if (editMode == 3) {
                editMenuFragment.showSubMenu(3);
                btnAdd.setVisibility(View.GONE);
            } else if (editMode == 5) {
                editMenuFragment.showSubMenu(4);
                fragmentController.setSelectedPip(groupType);
            } else if (editMode == 4) {
                    if (fragmentController.getCurrentFragment() != null) {
                        if (fragmentController.getCurrentFragment() instanceof VolumeFragment) {
                            if (!((VolumeFragment) fragmentController.getCurrentFragment()).isHidden()) {
                                ((VolumeFragment) fragmentController.getCurrentFragment()).setSoundInfo(editMode, null);
                            }
                        }
                    }
                editMenuFragment.showSubMenu(2);
                } else if (editMode == 7) {
                    editMenuFragment.showSubMenu(6);
            }

        }
    }

    public final void reportTipsEvent(int type) {
        switch (type) {
            case 1:
                AgentEvent.report("beauty_tips");
                break;
            case 37:
                AgentEvent.report("freeze_tips");
                break;
            // Types 67 and 12 report the same event name.
            case 67:
                AgentEvent.report("watermarkremove_tips");
                break;
            // These four types share one keyframe event.
            case 80:
            case 81:
            case 82:
            case 84:
                AgentEvent.report("keyframe_tips");
                break;
            case 100:
                AgentEvent.report("sticker2_tips");
                break;
            case 30:
                AgentEvent.report("font1_tips");
                break;
            case 31:
                AgentEvent.report("sticker1_tips");
                break;
            case 6:
                AgentEvent.report("specialeffects_tips");
                break;
            case 7:
                AgentEvent.report("filter_tips");
                break;
            case 8:
                AgentEvent.report("background1_tips");
                break;
            case 9:
                AgentEvent.report("mosaic_tips");
                break;
            case 10:
                AgentEvent.report("watermark1_tips");
                break;
            case 11:
                AgentEvent.report("transitions_tips");
                break;
            case 12:
                AgentEvent.report("watermarkremove_tips");
                break;
            case 77:
                AgentEvent.report("background_custom_tips");
                break;
            case 78:
                AgentEvent.report("colourtext_tips");
                break;
            case 79:
                AgentEvent.report("stock_tips");
                break;
            default:
                // Any type not listed reports nothing and sets the editMode field to -1;
                // onBackAction passes that field to refreshPreviewIfIdle.
                editMode = -1;
                break;
        }
    }

    public void setPreviewAspect(int width, int height) {
        previewFrame.setAspectRatio((width + 0.0f) / height);
        // Parsers need the laid-out preview size
        previewFrame.post(() -> {
            GiphyParserUtils.setPreviewSize(previewFrameOf(EditActivity.this).getWidth(),
                    previewFrameOf(EditActivity.this).getHeight());
            CaptionStyleUtils.setPreviewSize(previewFrameOf(EditActivity.this).getWidth(),
                    previewFrameOf(EditActivity.this).getHeight());
            StickerParserUtils.setPreviewSize(previewFrameOf(EditActivity.this).getWidth(),
                    previewFrameOf(EditActivity.this).getHeight());
        });
        previewFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public DataGroupView getDataGroupView() {
        return dataGroupView;
    }

    @Override
    public SoundInfo getSoundInfo2() {
        TimeDataInfo timeDataInfo = dataGroupView.getCurrentData();
        SoundInfo soundInfo = null;
        if (timeDataInfo != null && timeDataInfo instanceof TimeDataAudio) {
            if (timeDataInfo.getType() == 32) {
                soundInfo = editDataManager.getAudioV1Info(timeDataInfo.getIndex());

            } else if (timeDataInfo.getType() == 33) {
                soundInfo = editDataManager.getAudioV2Info(timeDataInfo.getIndex());
            } else if (timeDataInfo.getType() == 34) {
                soundInfo = editDataManager.getRecordInfo(timeDataInfo.getIndex());
            }
        }
        return soundInfo;
    }

    @Override
    public int getBackgroundColor() {
        return ContextCompat.getColor(this, R.color.color_edit_background);
    }

    @Override
    public void onBackAction() {
        // Without a pending back, and unless the preview is both active and paused, the preview is
        // refreshed for the current mode. Otherwise both flags are cleared, and the export dialog
        // opens only for a logged-in account.
        if (!isBackPending && (!isPreviewMode() || !isPaused)) {
            refreshPreviewIfIdle(editMode);
        } else {
            isBackPending = false;
            if (isPaused) {
                isPaused = false;
            }
            if (CoreService.getInstance().getAccountModule().isLogin()) {
                showExportDialog();
            }
        }
    }

    public final void scheduleAfterSeek(boolean keepPlaying, int position, Runnable runnable) {
        // keepPlaying is inverted for pauseAndRun. The runnable runs only after the seek to
        // position.
        pauseAndRun(!keepPlaying, () -> runAfterSeek(position, runnable), position);
    }
}
