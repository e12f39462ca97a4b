package com.cylerix.edit;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.function.matchcut.AutoCutStepFragment;
import com.cylerix.function.speech.SpeechTextFragment;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.speech.WordTiming;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.permission.ToastUtil;
import lib.editor.callback.ExportCallback;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.KeyframeHandler;
import app.draft.save.DraftSaveManager;
import app.export.resolution.ExportSettingDialog;
import app.shop.contract.ShopContract;
import app.media.EditorUtils;
import lib.editor.utils.SceneUpdater;
import app.media.SpeechTextManager;
import app.editor.host.EditorView;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView  {

    private static final String EXTRA_SCENE = "intent_extra_scene";
    private static final String EXTRA_TSTART = "extra_ext_tstart";
    private static final String EXTRA_TEND = "extra_ext_tend";

    private final static int STEP_AUDIO = 1;
    private final static int STEP_SYN = 2;
    private final static int STEP_VIDEO = 3;
    private final static int STEP_VOICE_CONFIRM = 5;

    public long startTime;
    public int currentIndex;
    public CenterlineView centerLine;
    public String identifyText;
    public List<WordTiming> trackList;
    public View bottomBar;
    public View loadingView;
    public DataGroupView dataGroupView;
    public MarqueeTextView identifyTipText;
    public TextView identifyPercentText;
    public AiThumbNailLineGroup aiThumbNailGroup;
    public View anchorView2;
    public View insertButton;
    public ThumbNailLineGroupController thumbNailController;
    public TextView totalTimeText;
    public EditorPanelController fragmentController;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataManager;
    public KeyframeHandler dragHelper;
    public View menuView2;
    public FrameLayout previewContainer;
    public String currentSubtitle;
    public EditDragMediaView dragMediaView;
    public ImageView playButton2;
    public VirtualVideoView videoView;
    public int screenHeight;
    public ExportSettingDialog mediaTimelineHelper;
    public String logTag = "EditActivity";
    public ExportConfiguration exportConfig = null;
    public List<Scene> sceneList = new ArrayList<>();
    public boolean autoPlay = true;
    public int editMode2 = 1;
    public int identifyType = 0;
    public int autoCutStep = 0;
    public float previewScale = 0.0F;
    public int exportProgress = 0;

    /**
     * Applies a rotation and display rect to the scene's media. A null scene is ignored. Media
     * with animation groups goes through keyframes at the current position; otherwise angle and
     * rect are set directly and the editor video is updated.
     */
    public final void applySceneTransform(float rotate, RectF rect, Scene scene) {
        if (scene == null) {
            return;
        }
        MediaObject mediaObject = scene.getMediaObject();
        List<AnimationGroup> animationGroups = mediaObject.getAnimationGroups();
        if (animationGroups != null && animationGroups.size() > 0) {
            applyKeyframeTransform(rotate, rect);
        } else {
            // -1 means keep the current angle. Otherwise the angle is negated and truncated, so
            // 30.7 becomes -30.
            if (rotate != -1.0F) {
                mediaObject.setAngle((int) -rotate);
            }
            mediaObject.setShowRect(rect);
        }
        // With keyframes, the change is recorded as a keyframe using the scene's bounds, and the
        // thumbnail row refreshes that scene's keyframe marks.
        if (animationGroups != null && animationGroups.size() > 0) {
            int[] sceneBounds = getSceneBounds(currentIndex);
            dragHelper.addKeyframe(mediaObject, sceneBounds, true, null, Boolean.FALSE);
            dragHelper.refreshKeyframe(getCurrentPosition(), mediaObject, sceneBounds, dragMediaView, true);
            thumbNailController.freshKeyframe(currentIndex);
        } else {
            getEditorVideo().updateMediaObject(mediaObject);
        }
    }

    @Override
    public void setRecording(boolean recording) {
        int height;
        if(recording){
            setThumbScrollTop(true);
            menuView2.setSelected(false);
            height = screenHeight;
            menuView2.getLayoutParams().height = height;
        } else {
            setThumbScrollTop(true);
            menuView2.setSelected(true);
            // Integer math multiplies first: a screenHeight of 1920 gives 1440.
            height = screenHeight*3/4;
            menuView2.getLayoutParams().height = height;
        }
        // A final copy is needed so the lambda can capture it. The height is applied again through
        // applyMenuHeight 100 ms later.
        final int menuHeight = height;
        menuView2.postDelayed(() -> {
            applyMenuHeight(menuHeight);
        },100);

    }

    @Override
    public void setVolume(int step) {
        // Steps are ignored unless the auto-cut flow is active (autoCutStep above 0).
        if(autoCutStep<=0){
            return;
        }
        // The step is stored before the switch, even when the panel check below fails.
        autoCutStep = step;
        switch (step){
            case STEP_SYN:
                UiLogger.logLink("############### mEditMenuHandler.getCurrentFragment():"+fragmentController.getCurrentPanelFragment());
                if(fragmentController.getCurrentPanelFragment()!=null && fragmentController.getCurrentPanelFragment() instanceof AutoCutStepFragment){
                    AgentEvent.report("autobeat_addaudiopoint");
                    fragmentController.showMatchCutVoice();
                }
                break;
            case STEP_AUDIO:
                AgentEvent.report("autobeat_addaudio");
                fragmentController.showMusic();
                break;
            case STEP_VIDEO:
                if(fragmentController.getCurrentPanelFragment()!=null && fragmentController.getCurrentPanelFragment() instanceof AutoCutStepFragment){
                    AgentEvent.report("autobeat_addvideo");
                    selectMedia();
                }
                break;
            case STEP_VOICE_CONFIRM:
                if(fragmentController.getCurrentPanelFragment()!=null && fragmentController.getCurrentPanelFragment() instanceof AutoCutStepFragment){
                    AgentEvent.report("autobeat_confirm");
                    // Setting 0 ends the flow, so later calls return at the guard above.
                    autoCutStep = 0;
                    setVisibleState(false,false);
                    if(dataGroupView!=null){
                        dataGroupView.refreshMatchCutData();
                    }
                    if(thumbNailController!=null){
                        thumbNailController.refreshMatchCutData();
                    }
                    findView(R.id.btn_reduction).setVisibility(View.VISIBLE);
                    findView(R.id.ll_control).setVisibility(View.VISIBLE);
                    updateMenuSelection(R.id.btn_menu_edit);
                    handleMenuAction(editMode2);
                }
                break;
            case 4:
                if(fragmentController.getCurrentPanelFragment()!=null && fragmentController.getCurrentPanelFragment() instanceof AutoCutStepFragment){
                    AgentEvent.report("autobeat_addvideopoint");
                    fragmentController.showMatchCutMain();
                }
                break;
        }
    }

    /**
     * Marks everything muted unless some counted scene has a nonzero volume. An empty list counts
     * as muted.
     */
    public final void updateMuteState(){
        if(thumbNailController==null){
            return;
        }
        int i = 0;
        boolean isAllMute = true;
        for(Scene scene:sceneList){
            // When main media exists, the last scene's volume is not counted. With volumes [0, 0,
            // 100] and main media present, the result is muted.
            if(scene.getMediaObject().getVolume()!=0 &&
                    (i<sceneList.size()-1  || editDataManager.getMainMedia()==null)){
                isAllMute = false;
            }
            i++;
        }
        editDataManager.setMuted(isAllMute);
        thumbNailController.setMute(isAllMute);
    }

    /**
     * Returns the later of the summed scene durations and the latest timeline end of any collage,
     * effect sound or trimmed music, in ms. For example, scenes of 4000 and 6000 with music ending
     * at 12.5 s give 12500. Ends are truncated to whole ms.
     */
    public final int getTotalDuration3() {
        int time = 0;
        for (Scene scene : sceneList) {
            time = (int) (time + scene.getTotalDuration());
        }
        for(CollageInfo collageInfo:editDataManager.getCollages()){
            if(collageInfo.getMediaObject().getTimelineEnd()*1000f>time){
                time = (int) (collageInfo.getMediaObject().getTimelineEnd()*1000f);
            }
        }
        for(SoundInfo music:editDataManager.copyEffectSounds()){
            if(music.getMusic().getTimelineEnd()*1000f>time){
                time = (int) (music.getMusic().getTimelineEnd()*1000f);
            }
        }
        for(SoundInfo music:editDataManager.getTrimmedMusic()){
            if(music.getMusic().getTimelineEnd()*1000f>time){
                time = (int) (music.getMusic().getTimelineEnd()*1000f);
            }
        }
        return time;
    }

    public final void showEditMode() {
        // Mode 9 is set on both the data manager and the menu so the two agree before edit mode is
        // entered.
        editDataManager.setEditMode(9);
        previewContainer.setVisibility(View.VISIBLE);
        editMenuFragment.selectMenuType(9);
        enterEditMode();
        setControlsEnabled(true);
    }

    public final int setThumbScrollTop(boolean isEdit) {
        // Returns 0 when the thumbnail controller does not exist yet.
        if(thumbNailController==null) return 0;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)thumbNailController.getLayoutParams();
        int menuWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        int timeHeight = getResources().getDimensionPixelOffset(R.dimen.edit_menu_time_height);
        int space = screenHeight - menuWidth - timeHeight;
        int thumbHeight = getResources().getDimensionPixelOffset(R.dimen.edit_menu_thumbnail);
        int halfSpace = space / 2;
        int halfThumb = thumbHeight / 2;
        // The margin is always 12 dp converted to pixels, and that value is returned.
        params.topMargin = DisplayUtil.dpToPx(12.0F);
        UiLogger.logDebug(logTag, "setThumbScrollTop " + params.topMargin);
        return params.topMargin;
    }

    public final void onEditResult(int resultCode, Intent data) {
        // This seek runs for any result code whenever data is present. A missing progress extra
        // reads as -1 s.
        if (data != null) {
            float progress = data.getFloatExtra("extra_ext_progress", -1f);
            int[] bounds2 = getSceneBounds(this.currentIndex);
            int[] bound = null;
            if (this.currentIndex > 0) {
                bound = getSceneBounds(this.currentIndex - 1);
            }
            int tStart2 = bounds2[0] + EditorUtils.secondsToMillis(progress);
            // keep the seek position inside the scene when the progress sits on its end
            boolean isSceneEnd = bounds2[1] == EditorUtils.secondsToMillis(progress)
                    || bound != null && bounds2[1] - bound[1] == EditorUtils.secondsToMillis(progress);
            if (isSceneEnd) {
                // Example: the scene spans 4000–9000 ms, the previous scene ends at 4000, and
                // progress is 5.0 s. That gives 5000, which equals the scene length, so the seek
                // moves from 9000 to 8950. With currentIndex 0 there is no previous bound, and
                // only the absolute end check applies.
                tStart2 -= 50;
            }
            setClipState(tStart2, false);
        }
        if (resultCode == RESULT_OK && data != null) {
            int extType = data.getIntExtra("extra_ext_type", -1);
            MediaObject newMediaObject;
            if (extType == 3) {
                Scene scene = data.getParcelableExtra(EXTRA_SCENE);
                if (scene == null) {
                    return;
                }
                // The old media object is copied before the returned scene replaces it, so
                // applyKeyFrameAnimation can map keyframes from the previous state.
                MediaObject oldMiaObject = sceneList.get(currentIndex).getMediaObject().copy();
                newMediaObject = scene.getMediaObject();
                newMediaObject.setSourceTag(oldMiaObject.getSourceTag());
                RectF cropRect = newMediaObject.getClipRect();
                float poRatio;
                if (cropRect == null || cropRect.isEmpty()) {
                    poRatio = (float) newMediaObject.getWidth() / (float) newMediaObject.getHeight();
                } else {
                    UiLogger.logDebug(logTag, "crop "+cropRect.toString());
                    poRatio = cropRect.width() / cropRect.height();
                }
                float viewRatio = (float) videoView.getVideoWidth() / (float )videoView.getVideoHeight();
                RectF rect = new RectF();
                // The fit rect is computed inside a box 1000 wide with the preview's aspect ratio.
                // With a 16:9 preview the box is 1000 × 562, and a square crop fits as a 562-wide
                // rect within it.
                MiscUtils.calculateFitRect(poRatio, 1000, (int) (1000f / viewRatio), rect);
                // A default rect on a clip whose old version had no animation groups stores a null
                // show rect instead of the computed one.
                if (newMediaObject.isDefaultRect() && (oldMiaObject.getAnimationGroups() == null || oldMiaObject.getAnimationGroups().size() == 0)) {
                    rect = null;
                }
                newMediaObject.setShowRect(rect);

                applyKeyFrameAnimation(oldMiaObject, scene, true);
                // The undo step is saved before the scene list changes; the other branches follow
                // the same order.
                editDataManager.saveUndoStep(getString(R.string.index_txt_crop));
                sceneList.set(currentIndex, scene);
                thumbNailController.onChange(scene, currentIndex);
                if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                    SceneUpdater.refreshScene(this, sceneList.get(currentIndex), videoView.getVideoWidth(), videoView.getVideoHeight());
                }
                setEditable(true, false);
                if (editMenuFragment.isEditMenuShowing()) {
                    updateDragMedia(true, true);
                }
                DraftSaveManager.getInstance().saveDraft(1);
            } else if (extType == 0) {
                float tStart2 = data.getFloatExtra(EXTRA_TSTART, -1f);
                float tEnd = data.getFloatExtra(EXTRA_TEND, -1f);
                // Both extras must be present and non-negative. A missing one reads as -1 and the
                // result is ignored.
                if (tStart2 >= 0 && tEnd >= 0) {
                    editDataManager.saveUndoStep(getString(R.string.index_txt_crop));
                    Scene scene = sceneList.get(currentIndex);
                    // The copy is taken before setTimeRange, so applyKeyFrameAnimation receives
                    // the pre-trim state.
                    MediaObject oldMediaObject = scene.getMediaObject().copy();
                    MediaObject effects = scene.getMediaObject();
                    effects.setTimeRange(tStart2, tEnd);
                    effects.getClipRect();
                    applyKeyFrameAnimation(oldMediaObject, scene, false);
                    sceneList.set(currentIndex, scene);
                    thumbNailController.onChange(scene, currentIndex);
                    if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                        SceneUpdater.refreshScene(this, sceneList.get(currentIndex), videoView.getVideoWidth(), videoView.getVideoHeight());
                    }
                    setEditable(true, false);
                    if (editMenuFragment.isEditMenuShowing()) {
                        updateDragMedia(true, true);
                    }
                    DraftSaveManager.getInstance().saveDraft(1);
                }
            } else if (extType == 1) {
                float tStart2 = data.getFloatExtra(EXTRA_TSTART, -1f);
                float tEnd2 = data.getFloatExtra(EXTRA_TEND, -1f);
                if (tStart2 >= 0 && tEnd2 >= 0) {
                    editDataManager.saveUndoStep(getString(R.string.index_txt_crop));
                    // Both halves are separate copies with cloned VideoOb tags. Marking one half
                    // as split therefore leaves the other half's tag and the stored list entry
                    // alone until both are written back below.
                    Scene scene = sceneList.get(currentIndex).copy();
                    if (scene.getMediaObject().getTag() instanceof VideoOb) {
                        scene.getMediaObject().setTag(((VideoOb) scene.getMediaObject().getTag()).clone());
                    }
                    Scene scene2 = sceneList.get(currentIndex).copy();
                    if (scene2.getMediaObject().getTag() instanceof VideoOb) {
                        scene2.getMediaObject().setTag(((VideoOb) scene2.getMediaObject().getTag()).clone());
                    }
                    MediaObject mediaObject = scene.getMediaObject();
                    newMediaObject = scene2.getMediaObject();
                    VideoOb videoOb1, background;
                    if (mediaObject.getTag() != null) {
                        videoOb1 = (VideoOb) mediaObject.getTag();
                        background = (VideoOb) newMediaObject.getTag();
                    } else {
                        videoOb1 = new VideoOb(mediaObject);
                        background = new VideoOb(newMediaObject);
                    }
                    mediaObject.setTimeRange(0, tStart2);
                    // isSplit() is read here, before setSplit(true) below. An already split clip's
                    // second half ends at its duration; an unsplit one ends at its full source
                    // duration. With tStart2 3 s, tEnd2 5 s and a 10 s unsplit source, the halves
                    // are 0–3 s and 5–10 s, and the span between them is left out.
                    newMediaObject.setTimeRange(tEnd2, videoOb1.isSplit() ? newMediaObject.getDuration() : newMediaObject.getSourceDuration());
                    videoOb1.setSplit(true);
                    // The split bounds are read after setTimeRange, so they record each half's new
                    // trim.
                    videoOb1.setSpStart(mediaObject.getTrimStart());
                    videoOb1.setSpEnd(mediaObject.getTrimEnd());
                    background.setSplit(true);
                    background.setSpStart(newMediaObject.getTrimStart());
                    background.setSpEnd(newMediaObject.getTrimEnd());
                    mediaObject.setTag(videoOb1);
                    newMediaObject.setTag(background);
                    sceneList.set(currentIndex, scene);
                    // The second half goes directly after the first, which shifts every later
                    // scene up by one index.
                    sceneList.add(currentIndex + 1, scene2);
                    thumbNailController.setSceneList(sceneList);
                    dataGroupView.refreshMatchCutData();
                    thumbNailController.refreshMatchCutData();
                    setEditable(true, false);
                    if (editMenuFragment.isEditMenuShowing()) {
                        updateDragMedia(true, true);
                    }
                    DraftSaveManager.getInstance().saveDraft(1);
                }
            } else {
                if (extType == 2) {
                    ArrayList splitdata = data.getIntegerArrayListExtra("extra_ext_splitdata");
                    if (splitdata != null && splitdata.size() > 0) {
                        // The points must be ascending because each part starts at endP, the
                        // previous point.
                        Collections.sort(splitdata);
                        editDataManager.saveUndoStep(getString(R.string.index_txt_crop));
                        Scene scene = sceneList.get(currentIndex).copy();
                        float endP = 0;
                        VideoOb effects2;
                        for (int j = 0; j < splitdata.size(); j++) {
                            // Every part is copied from the unmodified copy held in scene, so
                            // getTrimStart() returns the original trim start on every pass. The
                            // VideoOb tag is cloned so that the split flag and bounds set on one
                            // part do not land on another.
                            Scene part = scene.copy();
                            if (part.getMediaObject().getTag() instanceof VideoOb) {
                                part.getMediaObject().setTag(((VideoOb) part.getMediaObject().getTag()).clone());
                            }
                            MediaObject mediaObject1 = part.getMediaObject();
                            float tStart = mediaObject1.getTrimStart() + endP;
                            // The expression reduces to trimStart plus the split point, so each
                            // part ends at its own point measured from the scene's trimmed start,
                            // not from the timeline. With trimStart 2 s and points [1000, 4000]
                            // ms, the parts cover 2–3 s and 3–6 s.
                            float tEnd = mediaObject1.getTrimStart() + endP + ((EditorUtils.millisToSeconds((Integer) splitdata.get(j)) - endP));
                            UiLogger.logLink("################ mediaObject mediaObject.getTrimStart():" + mediaObject1.getTrimStart()
                                    + ",mediaObject.getTrimEnd():" + mediaObject1.getTrimEnd() + " tStart:" + tStart + ", tEnd:" + tEnd);
                            mediaObject1.setTimeRange(tStart, tEnd);
                            if (mediaObject1.getTag() == null) {
                                effects2 = new VideoOb(mediaObject1);
                            } else {
                                effects2 = (VideoOb) mediaObject1.getTag();
                            }
                            effects2.setSplit(true);
                            effects2.setSpStart(mediaObject1.getTrimStart());
                            effects2.setSpEnd(mediaObject1.getTrimEnd());
                            mediaObject1.setTag(effects2);
                            applyKeyFrameAnimation(scene.getMediaObject(), scene, false);
                            if (j == 0) {
                                sceneList.set(currentIndex, part);
                            } else {
                                sceneList.add(currentIndex + j, part);
                            }
                            endP = EditorUtils.millisToSeconds((Integer) splitdata.get(j));
                        }
                        MediaObject mediaObject = scene.getMediaObject();
                        Scene lastPart = scene.copy();
                        if (lastPart.getMediaObject().getTag() instanceof VideoOb) {
                            lastPart.getMediaObject().setTag(((VideoOb) lastPart.getMediaObject().getTag()).clone());
                        }
                        MediaObject mediaObject2 = lastPart.getMediaObject();
                        float tStart = mediaObject2.getTrimStart() + endP;
                        UiLogger.logLink("############### mediaObject.getTrimEnd() - mediaObject.getTrimStart()" + (mediaObject2.getTrimEnd() - mediaObject2.getTrimStart()) + ",endP:" + endP);
                        // This reduces to the original trimEnd, so the last part runs from the
                        // final split point to the scene's end. Continuing the example with
                        // trimEnd 10 s, it covers 6–10 s. N split points always yield N + 1
                        // scenes.
                        float tEnd = mediaObject2.getTrimStart() + endP + ((mediaObject2.getTrimEnd() - mediaObject2.getTrimStart()) - endP);
                        UiLogger.logLink("################ mediaObject mediaObject.getTrimStart():" + mediaObject2.getTrimStart()
                                + ",mediaObject.getTrimEnd():" + mediaObject2.getTrimEnd() + " tStart:" + tStart + ", tEnd:" + tEnd);
                        mediaObject2.setTimeRange(tStart, tEnd);
                        if (mediaObject2.getTag() == null) {
                            effects2 = new VideoOb(mediaObject2);
                        } else {
                            effects2 = (VideoOb) mediaObject2.getTag();
                        }
                        effects2.setSplit(true);
                        effects2.setSpStart(mediaObject2.getTrimStart());
                        effects2.setSpEnd(mediaObject2.getTrimEnd());
                        mediaObject2.setTag(effects2);
                        applyKeyFrameAnimation(mediaObject, scene, false);

                        // The first part replaced currentIndex and parts 1..N-1 were inserted
                        // right after it, so currentIndex + N is the slot directly after them.
                        sceneList.add(currentIndex + splitdata.size(), lastPart);

                        thumbNailController.setSceneList(sceneList);

                        setTrackVisible(true, getCurrentPosition() + getSceneGap());
                        if (editMenuFragment.isEditMenuShowing()) {
                            updateDragMedia(true, true);
                        }
                        DraftSaveManager.getInstance().saveDraft(1);
                    }
                }
            }
        }
    }

    public final void openMenu(int menuId) {
        openMenuPanel(menuId, false);
    }

    @Override
    public void addSound(int start, int duration, int type, SoundInfo music) {
        // When the bottom bar is hidden, a request always proceeds. While the bar is visible, a
        // request proceeds only if all of these hold: the tip text is tips2 or tips3; for types 44
        // and 34 it is also tips4 or tips5; for type 32 it is also tips8 or tips9. Any other case
        // only shows the toast.
        if ((bottomBar.getVisibility() == View.VISIBLE &&
                (!identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips2)) &&
                        !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips3)))) ||
                bottomBar.getVisibility() == View.VISIBLE && (!identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips5))
                        && !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips4))) && (type == 44 || type == 34) ||
                bottomBar.getVisibility() == View.VISIBLE && (!identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips8))
                        && !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips9))) && type == 32) {
            ToastUtil.showTextWithOptions(getResources().getString(R.string.identify_txt_tips6), 1, Gravity.CENTER);
        } else {
            identifyType = type;
            exportProgress = duration;
            // Reset so the result callback builds a fresh list.
            trackList = null;
            List<Scene> scenes = new ArrayList<>();
            long finalStart = 0;
            UiLogger.logLink("############### 11 mSpeechTextType:" + identifyType);
            // For these two types the offset is taken from the passed sound, and scenes stays
            // empty.
            if (identifyType == 44 || identifyType == 32) {
                finalStart = music.getStart();
            } else {
                List<Scene> sceneList = getSceneList();
                if (start < 0) {
                    int sumTime = 0;
                    for (Scene scene : sceneList) {
                        // A negative start means the request covers the timeline from its
                        // beginning. Scene copies are collected until duration ms is reached, and
                        // the scene that crosses it is cut short. With scenes of 3 s, 4 s and 5 s
                        // and a duration of 5000, the result is the full 3 s scene plus the first
                        // 2 s of the second. The comparison is strict, so a duration at or beyond
                        // the total copies every scene untrimmed.
                        if (sumTime + EditorUtils.secondsToMillis(scene.getDuration()) > duration) {
                            Scene part = scene.copy();
                            MediaObject mediaObject = part.getMediaObject();
                            mediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + EditorUtils.millisToSeconds(duration - sumTime));
                            scenes.add(part);
                            break;
                        }
                        sumTime += EditorUtils.secondsToMillis(scene.getDuration());
                        scenes.add(scene.copy());
                    }
                } else {
                    // A non-negative start is used as a scene index. Only the current scene is
                    // sent, trimmed to duration when the lengths differ. finalStart becomes the
                    // summed durations of the scenes before that index.
                    Scene currentScene = getCurrentScene().copy();
                    if (duration != EditorUtils.secondsToMillis(currentScene.getDuration())) {
                        MediaObject mediaObject = currentScene.getMediaObject();
                        mediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + EditorUtils.millisToSeconds(duration));
                    }
                    scenes.add(currentScene);
                    // start offset of the current scene
                    for (int i = 0; i < start; i++) {
                        finalStart += sceneList.get(i).getMediaObject().getDuration();
                    }
                }
            }
            // The current time as a string becomes the identifier passed to whichever recognition
            // call runs below.
            identifyText = String.valueOf(System.currentTimeMillis());

            insertButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);

            identifyPercentText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);

            // Progress starts at 1% and is overwritten by onProgressUpdate.
            identifyPercentText.setText("1%");
            identifyTipText.setText("");
            identifyTipText.setVisibility(View.GONE);
            List<SoundInfo> musics = new ArrayList<>();
            SoundInfo audio = this.getSoundInfo2();
            if (identifyType == 44) {
                musics = editDataManager.getDubbingSounds();
            } else if (identifyType == 32) {
                musics = editDataManager.getMusicSounds();
            } else if(identifyType == 9999){
                musics.addAll(editDataManager.getDubbingSounds());
                musics.addAll(editDataManager.getMusicSounds());
            }
            UiLogger.logLink("############### 11 soundInfos.size:" + musics.size() + ",soundInfoTmp:" + audio);

            // && binds tighter than ||. The batch path therefore always runs for type 9999, and
            // runs for 44 or 32 only when more than one sound exists and getSoundInfo2() returned
            // null. Every other request falls through to recognizeScenes. The return keeps both
            // calls from running.
            if ((identifyType == 44 || identifyType == 32) && musics != null && musics.size() > 1 && audio == null || identifyType == 9999) {
                List<Scene> mainTracks = null;
                if(identifyType == 9999){
                    mainTracks = getSceneList();
                }
                SpeechTextManager.recognizeSounds(this, new Handler(), duration, identifyText, identifyType, mainTracks, musics,
                        new ExportCallback() {
                            @Override
                            public void onSuccess(String path) {
                            }

                            @Override
                            public void onProgressUpdate(String proTitle, int percent) {
                                EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                                EditActivity.getSubtitleText(EditActivity.this).setText(String.valueOf(percent) + "%");
                            }

                            @Override
                            public void onFailed(int errorCode, String error, String input) {
                                // Failures are passed to selectTrack with the error code.
                                EditActivity.selectTrack(EditActivity.this, errorCode);
                            }

                            @Override
                            public void onCancelled() {
                                // Cancelling hides the bottom bar, restores the playback bar and
                                // resets the shown percent to 0%.
                                EditActivity.getBottomBar(EditActivity.this).setVisibility(View.GONE);
                                EditActivity.getSubtitleText(EditActivity.this).setVisibility(View.VISIBLE);
                                EditActivity.getPlaybackBar(EditActivity.this).setVisibility(View.VISIBLE);
                                EditActivity.getSubtitleText(EditActivity.this).setText("0%");
                                EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                                EditActivity.getMarqueeTitle(EditActivity.this).setVisibility(View.GONE);
                            }

                            @Override
                            public void onExportFinished(String proTitle, String outPath, int index, int totalCount, List<WordTiming> words, long wordsStart) {
                                // Results are dropped while a visible SpeechTextFragment is the
                                // current panel. Otherwise the words replace the contents of
                                // trackList, their start time is stored, and playback seeks to the
                                // pending position.
                                if (EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment() != null
                                        && !EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment().isHidden()
                                        && EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment() instanceof SpeechTextFragment) {
                                    return;
                                }
                                EditActivity.setStartTime(EditActivity.this, wordsStart);
                                if (EditActivity.getTrackList(EditActivity.this) == null) {
                                    EditActivity.setTrackList(EditActivity.this, new ArrayList<>());
                                }
                                EditActivity.getTrackList(EditActivity.this).clear();
                                EditActivity.getTrackList(EditActivity.this).addAll(words);
                                EditActivity activity = EditActivity.this;
                                EditActivity.seekTo(activity, EditActivity.getPendingSeek(activity));
                            }
                        });

                return;
            }

            SpeechTextManager.recognizeScenes(this, new Handler(), scenes, duration, start, identifyText, finalStart, type, music,
                    new ExportCallback() {
                        @Override
                        public void onSuccess(String path) {

                        }

                        @Override
                        public void onProgressUpdate(String proTitle, int percent) {
                            EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                            EditActivity.getSubtitleText(EditActivity.this).setText(String.valueOf(percent) + "%");
                        }

                        @Override
                        public void onFailed(int errorCode, String error, String input) {
                            EditActivity.selectTrack(EditActivity.this, errorCode);
                        }

                        @Override
                        public void onCancelled() {
                            EditActivity.getBottomBar(EditActivity.this).setVisibility(View.GONE);
                            EditActivity.getSubtitleText(EditActivity.this).setVisibility(View.VISIBLE);
                            EditActivity.getPlaybackBar(EditActivity.this).setVisibility(View.VISIBLE);
                            EditActivity.getSubtitleText(EditActivity.this).setText("0%");
                            EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                            EditActivity.getMarqueeTitle(EditActivity.this).setVisibility(View.GONE);
                        }

                        @Override
                        public void onExportFinished(String proTitle, String outPath, int index, int totalCount, List<WordTiming> words, long wordsStart) {
                            if (EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment() != null
                                    && !EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment().isHidden()
                                    && EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment() instanceof SpeechTextFragment) {
                                return;
                            }
                            EditActivity.setStartTime(EditActivity.this, wordsStart);
                            if (EditActivity.getTrackList(EditActivity.this) == null) {
                                EditActivity.setTrackList(EditActivity.this, new ArrayList<>());
                            }
                            EditActivity.getTrackList(EditActivity.this).clear();
                            EditActivity.getTrackList(EditActivity.this).addAll(words);
                            EditActivity activity = EditActivity.this;
                            EditActivity.seekTo(activity, EditActivity.getPendingSeek(activity));
                        }
                    });
        }
    }


}
