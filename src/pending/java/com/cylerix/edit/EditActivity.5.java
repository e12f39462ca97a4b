package com.cylerix.edit;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.api.entities.UserWealthInfo;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.function.subtitle.SubTextFragment;
import com.cylerix.model.BackgroundParams;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.EffectsTag;
import com.cylerix.model.ExtPicInfo;
import com.cylerix.model.FilterInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.TransitionTagInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import app.shop.contract.ShopContract;
import app.editor.controller.EditDataHandler;
import app.editor.controller.SubtitleEditor;
import app.editor.controller.KeyframeHandler;
import app.editor.controller.EditorPanelController;
import app.editor.host.EditorView;
import app.media.SpeechTextManager;
import app.media.DialogToastUtils;
import app.dialog.Dialogs;
import app.draft.save.DraftSaveManager;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {
    public VirtualVideo virtualVideo;
    public EditDataHandler editDataManager;
    public CenterlineView centerLine;

    public View loadingView;
    public MarqueeTextView identifyTipText;
    public TextView identifyPercentText;
    public View bottomBar;
    public Dialog identifyDialog;
    public DataGroupView dataGroupView;
    public ThumbNailLineGroupController thumbNailController;
    public View bottomMenuView;

    public EditMenuFragment editMenuFragment;
    public EditorPanelController fragmentController;
    public EditDragMediaView dragMediaView;
    public FrameLayout previewContainer;
    public SubtitleEditor captionPresenter;
    public KeyframeHandler dragHelper;

    public UserWealthInfo userWealthInfo;
    public String currentSubtitle;
    public boolean isAutoPlaying = false;

    public List<Scene> sceneList = new ArrayList<>();
    public int editMode = 1;
    public List<WelraRelEntities.Entities> payEntities = new ArrayList<>();

    public int identifyType = 0;
    public String identifyText;
    public long lastSeekTime;
    public boolean isPreviewing = false;
    public int currentIndex;
    public boolean isAutoSeekPending = false;

    /**
     * 清除付费项
     */
    public final void removeNeedPayItems() {
        // Any subtitle edit still open in the panel is confirmed first, so the word list checked
        // below already holds the pending text.
        if (30 == editDataManager.getEditMode() || fragmentController.getCurrentPanelFragment() instanceof SubTextFragment) {
            ((SubTextFragment) fragmentController.getCurrentPanelFragment()).confirmIfReady();
        }

        // Selection is cleared before items are removed, so nothing stays selected that no longer
        // exists.
        dataGroupView.setSelect(-1);
        refreshMenuState();

        //美化
        boolean sceneStepRecorded = false;
        // Beauty is removed from every scene that has it, whatever its pay flag. Only the first
        // removal records an undo step.
        for (Scene scene : sceneList) {
            MediaObject mediaObject = scene.firstMediaObject();
            if (mediaObject.getBeautyObject() != null) {
                if (!sceneStepRecorded) {
                    getTimeline().recordStep(getString(R.string.vip_txt_vip2), 1);
                    sceneStepRecorded = true;
                }
                virtualVideo.unlinkBeauty(mediaObject);
                mediaObject.setBeautyObject(null);
            }
        }

        //转场（与美化共用一次记录）
        for (Scene scene : sceneList) {
            TransitionObject transitionObject = scene.getTransition();
            if (transitionObject != null && transitionObject.getData() != null && ((TransitionTagInfo) transitionObject.getData()).isNeedPay()) {
                if (!sceneStepRecorded) {
                    getTimeline().saveStepWithLabel(getString(R.string.index_txt_transition));
                    sceneStepRecorded = true;
                }
                virtualVideo.removeTransition(scene);
            }
        }

        //移除贴纸
        List<StickerInfo> stickerDelList = new ArrayList<>();
        for (StickerInfo stickerInfo : editDataManager.getStickers()) {
            if (stickerInfo.isNeedPay()) {
                // 删除贴纸
                if (stickerInfo != null) {
                    getEditorVideo().removeSticker(stickerInfo.getLiteObject());
                }
                stickerDelList.add(stickerInfo);
            }
        }
        if (stickerDelList.size() > 0) {
            // The step is recorded before removeAll, so the undo snapshot still holds the
            // stickers.
            editDataManager.recordStep(EditDataHandler.REMOVE_STEP_LABEL, 31);
            editDataManager.getStickers().removeAll(stickerDelList);
            editDataManager.saveStepChange(31, true);
        }
        boolean stickerChanged = stickerDelList.size() > 0;

        //移除马赛克
        boolean mosaicChanged = false;
        // Every mosaic is removed, not only paid ones.
        List<MOInfo> mosaicDelList = new ArrayList<>();
        for (MOInfo mosaicObject : editDataManager.getMosaics()) {
            getEditorVideo().removeMosaic(mosaicObject.getObject());
            mosaicDelList.add(mosaicObject);
        }
        if (mosaicDelList.size() > 0) {
            editDataManager.recordStep(EditDataHandler.REMOVE_STEP_LABEL, 9);
            editDataManager.getMosaics().removeAll(mosaicDelList);
            editDataManager.saveStepChange(9, true);
            mosaicChanged = true;
        }
        fragmentController.refreshOverlay();

        //水印
        boolean watermarkChanged = false;
        if (editDataManager.getWatermarkInfo() != null) {
            // The step is recorded before the watermark is cleared, so undo can bring it back.
            editDataManager.recordStep(EditDataHandler.REMOVE_STEP_LABEL, 10);
            editDataManager.setWatermark(null);
            virtualVideo.clearWatermarks();
            watermarkChanged = true;
        }

        setLocked(false, true);
        //画笔
        boolean graffitiChanged = false;
        //背景
        boolean backgroundChanged = false;
        for (Scene scene : sceneList) {
            BackgroundObject backgroundObject = scene.getBackground();
            if (backgroundObject != null && backgroundObject.getTag() != null && ((BackgroundParams) backgroundObject.getTag()).isNeedPay()) {
                if (!backgroundChanged) {
                    getTimeline().recordStep(EditDataHandler.RESET_STEP_LABEL, 8);
                    backgroundChanged = true;
                }
                // The paid background becomes plain black. A fresh BackgroundParams tag keeps the
                // tag non-null, so later casts of the tag still work.
                BackgroundObject backgroundObject1 = new BackgroundObject(Color.BLACK);
                backgroundObject1.setTag(new BackgroundParams());
                scene.setBackground(backgroundObject1);
                getEditorVideo().updateBackground(scene);
            }
        }

        //付费文字
        boolean wordChanged = false;
        // Each word is checked twice, for a paid font and for paid flower text. One RESET step,
        // recorded once through wordChanged, covers both cases for all words.
        for (WordInfo wordInfo : editDataManager.getWords()) {
            if (wordInfo.isNeedPay()) {
                if (!wordChanged) {
                    getTimeline().recordStep(EditDataHandler.RESET_STEP_LABEL, 30);
                    wordChanged = true;
                }
                // Failures are caught per word, so one bad caption does not stop the rest from
                // being cleaned.
                try {
                    wordInfo.setTtfLocalPath(null);//清除字体
                    // Clearing the flag keeps a later pass from treating this word as paid again.
                    wordInfo.setNeedPay(false);

                    getEditorVideo().removeCaptionLayer(wordInfo.getCaptionObject(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //清除花字
            if (wordInfo.getFlowerTextInfo() != null && wordInfo.getFlowerTextInfo().isNeedPay()) {
                if (!wordChanged) {
                    getTimeline().recordStep(EditDataHandler.RESET_STEP_LABEL, 30);
                    wordChanged = true;
                }
                try {
                    wordInfo.setFlowerTextInfo(null);

                    getEditorVideo().removeCaptionLayer(wordInfo.getCaptionObject(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // All trimmed graffiti counts, regardless of pay state. setGraffiti(null) then drops it in
        // one step.
        List<GraffitiInfo> graffitiDelList = new ArrayList<>();
        for (GraffitiInfo graffitiInfo : editDataManager.getTrimmedGraffiti()) {
            graffitiDelList.add(graffitiInfo);
        }
        if (graffitiDelList.size() > 0) {
            editDataManager.recordStep(EditDataHandler.REMOVE_STEP_LABEL, 12);
            editDataManager.setGraffiti(null);
            editDataManager.saveStepChange(12, false);
            graffitiChanged = true;
        }

        //特效
        boolean effectChanged = false;
        List<EffectObject> effectObjectList = new ArrayList<>();
        // Candidates come from the sorted view, but removal happens on getEffects(), the
        // underlying list.
        for (EffectObject effectObject : editDataManager.getSortedEffects()) {
            Object tag = effectObject.getData();
            // Only effects whose data is an EffectsTag can be marked paid. Effects with other data
            // are kept.
            if (tag != null && tag instanceof EffectsTag && ((EffectsTag) tag).isNeedPay()) {
                effectObjectList.add(effectObject);
            }
        }
        if (effectObjectList.size() > 0) {
            editDataManager.recordStep(EditDataHandler.REMOVE_STEP_LABEL, 6);
            editDataManager.getEffects().removeAll(effectObjectList);
            editDataManager.saveStepChange(6, false);
            for (EffectObject effectObject : effectObjectList) {
                virtualVideo.removeEffect(effectObject);
            }
            effectChanged = true;
        }

        //滤镜
        List<FilterInfo> filterObjectsDelList = new ArrayList<>();
        for (FilterInfo filterInfo : editDataManager.getFilters()) {
            if (filterInfo.isNeedPay()) {
                filterObjectsDelList.add(filterInfo);
            }
        }
        if (filterObjectsDelList.size() > 0) {
            editDataManager.recordStep(EditDataHandler.REMOVE_STEP_LABEL, 7);
            for (FilterInfo filterInfo : filterObjectsDelList) {
                editDataManager.removeFilterInfo(filterInfo, false);
                getEditorVideo().removeFilter(filterInfo.getFilterObject());
            }
        }

        //关键帧
        boolean keyFrameChanged = false;
        // One try covers all four keyframe passes. An exception in one pass skips the passes after
        // it, but the flags already set still drive the refresh below.
        try {
            //字幕
            boolean wordKeyFrameRecorded = false;
            // Each kind of keyframe (caption 80, sticker 81, collage 82, main video 84) records
            // its own single undo step, on the first item that has keyframes.
            for (WordInfo captionObject : editDataManager.getWords()) {
                CaptionObject captionLiteObject = captionObject.getCaptionObject();
                if (captionLiteObject != null) {
                    List<AnimationObject> animationObjectList = captionLiteObject.getAnimationObjectList();
                    if (animationObjectList != null && animationObjectList.size() > 0) {
                        if (!wordKeyFrameRecorded) {
                            keyFrameChanged = true;
                            getTimeline().recordStep(EditDataHandler.REMOVE_STEP_LABEL, 80);
                            wordKeyFrameRecorded = true;
                        }
                        captionPresenter.applyAnimationList(captionObject, animationObjectList);
                        getEditorVideo().updateCaption(captionLiteObject);
                        dataGroupView.setIndex(-1);
                    }
                }
            }

            //贴纸
            boolean stickerKeyFrameRecorded = false;
            for (StickerInfo sticker : editDataManager.getStickers()) {
                CaptionLiteObject captionLite = sticker.getLiteObject();
                if (captionLite != null) {
                    List<AnimationObject> animationList = captionLite.getAnimations();
                    if (animationList != null && animationList.size() > 0) {
                        if (!stickerKeyFrameRecorded) {
                            keyFrameChanged = true;
                            editDataManager.recordStep(EditDataHandler.REMOVE_STEP_LABEL, 81);
                            stickerKeyFrameRecorded = true;
                        }
                        // The sticker is frozen at its first keyframe's pose. The rotation sign is
                        // flipped when it becomes the object angle, so a first keyframe with
                        // rotate 30 gives angle -30.
                        AnimationObject firstAnim = animationList.get(0);
                        captionLite.setShowRect(firstAnim.getRectPosition());
                        captionLite.setAngle(-firstAnim.getRotate());
                        // The emptied list is set back on the object so the sticker reports no
                        // animations.
                        animationList.clear();
                        captionLite.setAnimations(animationList);
                        getEditorVideo().updateSticker(captionLite);
                        dataGroupView.setIndex(-1);
                    }
                }
            }

            //贴图
            boolean collageKeyFrameRecorded = false;
            for (CollageInfo collage : editDataManager.getCollages()) {
                MediaObject mediaObject = collage.getMediaObject();
                List<AnimationGroup> animGroups = mediaObject.getAnimGroups();
                // Only the first animation group is checked. A collage whose first group is empty
                // keeps its keyframes.
                List animationList = animGroups != null && animGroups.size() > 0 ? animGroups.get(0).getAnimationObjects() : null;
                if (animationList != null && animationList.size() > 0) {
                    if (!collageKeyFrameRecorded) {
                        keyFrameChanged = true;
                        editDataManager.recordStep(EditDataHandler.REMOVE_STEP_LABEL, 82);
                        collageKeyFrameRecorded = true;
                    }
                    // Same flattening as stickers: position from the first keyframe, angle
                    // negated, all groups cleared.
                    AnimationObject firstAnim = (AnimationObject) animationList.get(0);
                    collage.getMediaObject().setShowRect(firstAnim.getRectPosition());
                    collage.getMediaObject().setShowAngle(-firstAnim.getRotate());
                    collage.getMediaObject().getAnimGroups().clear();
                    getEditorVideo().updateMediaTimeline(collage.getMediaObject());
                    dataGroupView.setIndex(-1);
                }
            }

            //主视频
            boolean sceneKeyFrameRecorded = false;
            // Main-video keyframes are flattened the same way, one scene at a time.
            for (Scene scene : sceneList) {
                MediaObject mediaObject = scene.firstMediaObject();
                List<AnimationGroup> animGroups = mediaObject.getAnimGroups();
                List animationList = animGroups != null && animGroups.size() > 0 ? animGroups.get(0).getAnimationObjects() : null;
                if (animationList != null && animationList.size() > 0) {
                    if (!sceneKeyFrameRecorded) {
                        keyFrameChanged = true;
                        editDataManager.recordStep(EditDataHandler.REMOVE_STEP_LABEL, 84);
                        sceneKeyFrameRecorded = true;
                    }
                    AnimationObject firstAnim = (AnimationObject) animationList.get(0);
                    mediaObject.setShowRect(firstAnim.getRectPosition());
                    mediaObject.setShowAngle(-firstAnim.getRotate());
                    mediaObject.getAnimGroups().clear();
                    getEditorVideo().refreshMediaObject(mediaObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 重置画面
        if (watermarkChanged || wordChanged || graffitiChanged || keyFrameChanged) {
            setEditable(true, false);
        } else if (effectChanged || stickerChanged || mosaicChanged) {
            getVideoView().refresh();
        }
        refreshTimeline(true);

        //退出编辑模式
        if (!isEditMode()) {
            this.editMode = -1;
            bottomMenuView.setTag(null);
            bottomMenuView.setVisibility(View.GONE);
        }
    }

    public final void showIdentifyCancelDialog() {
        // When the tip shows one of these identify states, or SpeechTextManager is not idle, the
        // task is cancelled without asking and the view switches to the 0% progress layout.
        if (identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips2))
                || identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips3))
                || identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips4))
                || identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips5))
                || identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips8))
                || identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips9))
                || !SpeechTextManager.idle) {
            SpeechTextManager.addPendingId(identifyText);
            bottomBar.setVisibility(View.GONE);
            identifyPercentText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            identifyPercentText.setText("0%");
            identifyTipText.setText("");
            identifyTipText.setVisibility(View.GONE);
        } else {
            // Types 42 and 43 are text identification and 44 is recording, each reported under its
            // own cancel event.
            if (identifyType == 42 || identifyType == 43) {
                AgentEvent.report("identifytext_cancel");
            } else if (identifyType == 44) {
                AgentEvent.report("identifyrecord_cancel");
            }
            identifyDialog = Dialogs.showTwoButtons(this, getString(R.string.identify_txt_tips1), getString(R.string.index_btn_confirm), getString(R.string.index_btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // In the confirm button the same type split decides which success
                            // event is reported.
                            if (EditActivity.getPendingSeek(EditActivity.this) == 42 || EditActivity.getPendingSeek(EditActivity.this) == 43) {
                                AgentEvent.report("identifytext_cancel_success");
                            } else if (EditActivity.getPendingSeek(EditActivity.this) == 44) {
                                AgentEvent.report("identifyrecord_cancel_success");
                            }
                            SpeechTextManager.addPendingId(EditActivity.getPendingTitle(EditActivity.this));
                            EditActivity.setTrimming(EditActivity.this, true);
                            EditActivity.getBottomBar(EditActivity.this).setVisibility(View.GONE);
                            EditActivity.getSubtitleText(EditActivity.this).setVisibility(View.VISIBLE);
                            EditActivity.getPlaybackBar(EditActivity.this).setVisibility(View.VISIBLE);
                            EditActivity.getSubtitleText(EditActivity.this).setText("0%");
                            EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                            EditActivity.getMarqueeTitle(EditActivity.this).setVisibility(View.GONE);

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // In the cancel button, if the list is non-empty the pending title is
                            // cleared and the selection refreshed. Otherwise the tip text is put
                            // back to match the identify type.
                            if (EditActivity.getTrackList(EditActivity.this) != null) {
                                if (EditActivity.getTrackList(EditActivity.this) != null && EditActivity.getTrackList(EditActivity.this).size() > 0) {
                                    EditActivity.setPendingTitle(EditActivity.this, "");
                                    EditActivity.refreshSelection(EditActivity.this);
                                } else {
                                    EditActivity.getMarqueeTitle(EditActivity.this).setVisibility(View.VISIBLE);
                                    EditActivity.getPlaybackBar(EditActivity.this).setVisibility(View.GONE);
                                    if (EditActivity.getPendingSeek(EditActivity.this) == 34 || EditActivity.getPendingSeek(EditActivity.this) == 44) {
                                        EditActivity.getMarqueeTitle(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips4));
                                    } else if (EditActivity.getPendingSeek(EditActivity.this) == 32) {
                                        EditActivity.getMarqueeTitle(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips8));
                                    }
                                    else {
                                        EditActivity.getMarqueeTitle(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips2));
                                    }
                                }
                            }
                        }
                    });
            identifyDialog.show();
        }
    }

    /**
     * With onlyInitVip the info is only cached and the progress dismissed. No pay guide or export
     * follows.
     */
    @Override
    public void showWealth(UserWealthInfo userWealthInfo, boolean onlyInitVip) {
        this.userWealthInfo = userWealthInfo;

        DialogToastUtils.dismissProgress();

        if (onlyInitVip) {
            return;
        }

        // A null info takes the export branch, the same as a VIP user.
        if (null != userWealthInfo && !userWealthInfo.getIsVip()) {
            refreshPreviewIfIdle(0);

            handleWelraRel(true, false);
        } else {
            showExportDialog();
        }
    }

    public final void applySceneAnimation(boolean newAnim, Scene scene, Boolean autoFill) {
        // A negative currentIndex or a missing dragHelper makes this a no-op.
        if (currentIndex >= 0 && dragHelper != null) {
            MediaObject mainMedia = editDataManager.getMainMedia();
            // When a main media exists the last scene cannot take keyframes. With 5 scenes,
            // indexes 0 to 3 pass the check and index 4 returns.
            if ((mainMedia != null && currentIndex >= sceneList.size() - 1) || currentIndex >= sceneList.size()) {
                return;
            }
            // The media comes from the scene argument, while the track indexes come from
            // currentIndex. Callers must pass the scene at currentIndex.
            MediaObject mediaObj = scene.firstMediaObject();
            int[] indexArr = getTrackIndexes(currentIndex);
            dragHelper.applyMediaKeyframes(mediaObj, getTrackIndexes(currentIndex), newAnim, dragMediaView, autoFill);
            dragHelper.setMediaProgress(getCurrentPosition(), mediaObj, indexArr, dragMediaView, dragMediaView.isShowStroke());
            updateDragMedia(true, dragMediaView.isShowStroke());
            thumbNailController.freshKeyframe(currentIndex);

            setTimelineZoom(0);
            List<AnimationGroup> mAnimGroups = mediaObj.getAnimGroups();
            // 84 is the same id the main-video keyframe step uses. The flag tells whether the
            // media still has animation groups.
            postRefresh(84, mAnimGroups != null && mAnimGroups.size() > 0);
        }
    }

    public final void replaceMediaFromIntent(int result, Intent intent) {
        if (result == RESULT_OK && intent != null) {
            MediaObject newMedia = intent.getParcelableExtra("extra_media_objects");
            // Without a media object in the result, nothing is replaced and no undo step is
            // recorded.
            if (newMedia == null) {
                return;
            }
            // The new media's trim range fills all three start/end pairs of the VideoOb.
            VideoOb newvideoOb = new VideoOb(newMedia.getTrimStartValue(), newMedia.getTrimEndValue(),
                    newMedia.getTrimStartValue(), newMedia.getTrimEndValue(),
                    newMedia.getTrimStartValue(), newMedia.getTrimEndValue(),
                    1,
                    (ExtPicInfo) intent.getParcelableExtra("extra_ext_pic_info"), 1);
            Scene scene1 = new Scene();
            newMedia.setTag(newvideoOb);
            scene1.replaceMediaObject(newMedia);
            // The undo step is saved before sceneList changes, so undo restores the old scene.
            editDataManager.saveStepWithLabel(getString(R.string.edit_menu_add_media));
            // currentIndex must already point at an existing scene. set() replaces it and never
            // grows the list.
            sceneList.set(currentIndex, scene1);
            thumbNailController.replace(currentIndex, scene1);
            setEditable(true, false);

            refreshMenuState();

            // The draft is saved after the replacement so a reopened draft shows the new media.
            DraftSaveManager.getInstance().save(1);
        }
    }

    public final boolean isMenuFragmentClickable() {
        return findView(R.id.ll_menu_fragment).isClickable();
    }

    // 音乐菜单红点隐藏
    public final void showAudioMenu() {
        // The red dot is hidden only once. The stored flag keeps it hidden on later launches, and
        // commit() makes that flag persist.
        if (findView(R.id.iv_audio_red).getVisibility() == View.VISIBLE) {
            findView(R.id.iv_audio_red).setVisibility(View.GONE);
            ConfigMng.getInstance().putBoolean2("key_music_is_show", false);
            ConfigMng.getInstance().commit();
        }
        editMenuFragment = fragmentController.getEditMenu();
        // Menu type 2 and edit mode 4 are set before enterEditMode(), which runs with this mode in
        // place.
        editMenuFragment.selectMenuType(2);
        editDataManager.setEditMode(4);
        enterEditMode();
        setControlsEnabled(true);
    }
}
