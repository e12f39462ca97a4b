package com.cylerix.edit;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.VideoOb;
import com.cylerix.view.DragBorderLineView;
import com.cylerix.view.ad.LoadingADHelper;
import com.cylerix.view.dialog.EndingDialog;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;
import java.util.ArrayList;
import java.util.List;

import app.editor.log.UiLogger;
import app.codes.ServiceCodes;
import app.dialog.SimpleDialog;
import app.ads.AdManager;
import app.editor.controller.EditDataHandler;
import app.draft.save.DraftSaveManager;
import app.shop.contract.ShopContract;
import app.edit.tip.EditTipManager;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.media.EditorUtils;

/**
* 编辑页面
*/
public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {

public static boolean isActivityVisible;
public RelativeLayout contentLayout;
public View rootView;
public int currentIndex;
public TextView timeText;
public CenterlineView centerLine;
public DataGroupView dataGroupView;
public LinearLayout trackLayout;
public EditTipManager actionBarHelper;
public ThumbNailLineGroupController thumbNailController;
public EditMenuFragment editMenuFragment;
public EditDataHandler editDataManager;
public DragBorderLineView dragBorderView;
public VirtualVideoView videoView;
public View maskView;
public ExportConfiguration exportConfig = null;
public int totalDuration = 0;
public float zoomFactor = 0.0F;
public List<Scene> sceneList = new ArrayList<>();
public boolean isPreviewing = false;
public int editMode3 = 1;
public boolean hasEdited = false;
public SimpleDialog progressDialog = null;
public boolean needReload = false;
public SparseArray<PositionListener> positionListeners = new SparseArray<>();

    public boolean isPositionValid(int nPos, boolean isAlert) {
        boolean isValid = true;
        // Negative positions are checked as 0.
        nPos = Math.max(nPos, 0);
        int dur = editDataManager.defaultIndex();
        // m is the usable length. For example, m = 1000 reserves min(50, 100) = 50, so positions
        // past 950 fail. m = 4000 reserves 100, so the limit is 3900.
        int m = totalDuration - dur;

        // 末尾保留 1/20 时长，最多 100ms
        if ((float) nPos > m - Math.min(m / 20, 100)) {
            if (isAlert) {
                String str = getString(R.string.index_txt_tips45, String.valueOf(0.1));
                showToast(str);
            }
            isValid = false;
        }
        return isValid;
    }
    public final void updateThumbnailSelection(boolean needSet) {
        // Selection is not synced while the video plays.
        if (isVideoPlaying()) {
            return;
        }
        boolean hasData = dataGroupView.getVisibility() != View.GONE && trackLayout.getVisibility() != View.GONE && dataGroupView.getCurrentData() != null;
        if (!hasData || !editMenuFragment.isLevelTwoVisible()) {
            return;
        }

        // Only menu categories 12, 3 and 6 follow the selection. needSet chooses update over
        // recompute.
        if (editMenuFragment.getMenuCategory() == 12 || editMenuFragment.getMenuCategory() == 3 || editMenuFragment.getMenuCategory() == 6) {
            if (!needSet) {
                editMenuFragment.computeSlideShow(dataGroupView.getCurrentData());
            } else {
                editMenuFragment.updateSlideForInfo(dataGroupView.getCurrentData());
            }
        }
    }
    public final void deleteScene(int[] rangeTimeMs) {
        // Recorded before anything changes so the step captures the pre-delete state.
        this.editDataManager.recordStep(getString(R.string.index_btn_delete), 36);
        int startTime = rangeTimeMs[0];
        int endTime = rangeTimeMs[1];
        int editX = 0;
        // A negative shift of the removed length pulls later timeline items earlier. It runs
        // before the scene leaves the list.
        this.editDataManager.shiftTimeline(startTime, endTime, endTime, totalDuration, startTime - endTime);
        sceneList.remove(currentIndex);
        thumbNailController.delete(currentIndex);
        DraftSaveManager.getInstance().save(1);
        int currentX;
        // The cursor goes to the end of the previous scene minus the gap. When the first scene was
        // removed, it goes to the start of the new first scene plus the gap. editX stays 0 if
        // currentIndex is negative.
        if (currentIndex == 1) {
            currentIndex--;
            currentX = getSceneBounds(currentIndex)[1];
            editX = currentX - getSceneGap();
            UiLogger.logLink("deleteScene: 1 "+editX);
        } else if (currentIndex == 0) {
            currentIndex = 0;
            currentX = getSceneBounds(currentIndex)[0];
            editX = currentX + getSceneGap();
            UiLogger.logLink("deleteScene: 2 "+editX);
        } else if (currentIndex > 0) {
            currentIndex--;
            currentX = getSceneBounds(currentIndex)[1];
            editX = currentX - getSceneGap();
            UiLogger.logLink("deleteScene: 3 "+editX);
        }
        actionBarHelper.dismissTransitionTip(EditActivity.this);
        thumbNailController.setIndex(currentIndex);
        setTrackVisible(true, editX);
        refreshMenuState();
    }
    public final void resetPlaybackState() {}
public final void setBusyState(boolean isBusy) {}
public final boolean isPreviewMode() {
// Mode 2 is preview. The field starts at 1.
return editMode3 == 2;
}
/**
 * 在 offset 处把 index 对应的场景拆成两段；silence 为 true 时只改列表，不刷新界面
 */
public boolean splitScene(String opName, boolean silence, List<Scene> list, int offset, int index, boolean innerAnim) {
if (index < 0 || index >= list.size()) {
return false;
}
Scene scene;
// Interactive splits act on the current scene, so it must match list.get(index).
if (!silence) {
scene = getCurrentScene();
} else {
scene = list.get(index);
}
int[] rangeMs = getSceneRange(list, index);
// Only interactive splits refuse cuts within 100 ms of either edge. Silent splits cut anywhere.
if (!silence && (offset - rangeMs[0] <= 100 || rangeMs[1] - offset <= 100)) {
if (!TextUtils.isEmpty(opName)) {
showToast(getString(R.string.index_txt_tips45, String.format("%s", Float.valueOf(0.1F))));
}
return false;
}
if (!TextUtils.isEmpty(opName) && !silence) {
editDataManager.recordOperation(opName);
}
// Offset inside the scene in ms, turned into seconds of source media by the speed. For example, a
// scene starting at 1000 ms, split at 1500 ms at speed 2, cuts 1.0 s into the source.
float seconds = EditorUtils.millisToSeconds(offset - rangeMs[0]) * scene.getMediaObject().getSpeed();
Scene rightScene = scene.copy();
// Clone the ext param and the tag so the two halves do not share mutable state.
if (rightScene.getExtParam() instanceof ExtSceneParam) {
rightScene.setExtParam(((ExtSceneParam) rightScene.getExtParam()).clone());
}
if (rightScene.getMediaObject().getTag() instanceof VideoOb) {
rightScene.getMediaObject().setTag(((VideoOb) rightScene.getMediaObject().getTag()).clone());
}
MediaObject leftMedia = scene.getMediaObject();
// Copy taken before trimming, so keyframes of both halves are rebuilt against the unsplit media.
MediaObject leftOriginal = leftMedia.copy();
// The copy made above keeps the outgoing transition, so it now belongs to the right half only.
scene.setTransition(null);
MediaObject rightMedia = rightScene.getMediaObject();
if (leftMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
float intrinsicDuration = leftMedia.getIntrinsicDuration();
leftMedia.setIntrinsicDuration(seconds);
rightMedia.setIntrinsicDuration(EditorUtils.millisToSeconds(rangeMs[1] - rangeMs[0]) - seconds);
VideoOb tagA;
VideoOb tagB;
if (leftMedia.getTag() != null) {
tagA = (VideoOb) leftMedia.getTag();
tagB = (VideoOb) rightMedia.getTag();
} else {
tagA = new VideoOb(leftMedia);
tagB = new VideoOb(rightMedia);
}
ArrayList<Integer> matchCutPoints = tagA.getMatchCutPoints();
ArrayList<Integer> cutAList = new ArrayList<>();
ArrayList<Integer> cutBList = new ArrayList<>();
// Points before the new left length stay on the left. Points before the old length move right,
// rebased by the left length. Later points are dropped.
for (Integer matchCutPoint : matchCutPoints) {
boolean add = false;
if (matchCutPoint < EditorUtils.secondsToMillis(leftMedia.getIntrinsicDuration())) {
cutAList.add(matchCutPoint);
add = true;
}
if (!add && matchCutPoint < EditorUtils.secondsToMillis(intrinsicDuration)) {
cutBList.add(matchCutPoint - EditorUtils.secondsToMillis(leftMedia.getIntrinsicDuration()));
}
}
if (matchCutPoints != null && matchCutPoints.size() > 0) {
tagA.setMatchCutPoints(cutAList);
tagB.setMatchCutPoints(cutBList);
}
tagA.setSplit(true);
tagA.setSpStart(0F);
tagA.setSpEnd(seconds);
tagB.setSplit(true);
tagB.setSpStart(0F);
tagB.setSpEnd(EditorUtils.millisToSeconds(rangeMs[1] - rangeMs[0]) - seconds);
leftMedia.setTag(tagA);
rightMedia.setTag(tagB);
} else {
// Video halves share one source and split its trim range at trimStart + seconds.
leftMedia.setTrim(leftMedia.getTrimStartValue(), leftMedia.getTrimStartValue() + seconds);
rightMedia.setTrim(rightMedia.getTrimStartValue() + seconds, rightMedia.getTrimEndValue());
VideoOb tagA;
VideoOb tagB;
if (leftMedia.getTag() != null) {
tagA = (VideoOb) leftMedia.getTag();
tagB = (VideoOb) rightMedia.getTag();
} else {
tagA = new VideoOb(leftMedia);
tagB = new VideoOb(rightMedia);
}
tagA.setSplit(true);
tagA.setSpStart(leftMedia.getTrimStartValue());
tagA.setSpEnd(leftMedia.getTrimEndValue());
tagB.setSplit(true);
tagB.setSpStart(rightMedia.getTrimStartValue());
tagB.setSpEnd(rightMedia.getTrimEndValue());
leftMedia.setTag(tagA);
rightMedia.setTag(tagB);
}
thumbNailController.updateKeyFrame(leftMedia, leftOriginal);
thumbNailController.updateKeyFrame(rightMedia, leftOriginal);
// 转场时长不超过场景时长的一半
TransitionObject rightTransition = rightScene.getTransition();
if (rightTransition != null) {
// Clamp to half the new scene length. For example, a 1000 ms transition on a 800 ms half becomes
// 400 ms.
rightTransition.setDuration(Math.min(rightTransition.getDuration(), rightScene.getDurationMillis() / 2L));
rightScene.setTransition(rightTransition);
}
// The previous scene's transition now ends on the shortened left half, so it is clamped against
// that half.
if (index > 0) {
Scene prevScene = list.get(index - 1);
TransitionObject prevTransition = prevScene.getTransition();
if (prevTransition != null) {
prevTransition.setDuration(Math.min(prevTransition.getDuration(), scene.getDurationMillis() / 2L));
prevScene.setTransition(prevTransition);
}
}
// Set before add, so the left half keeps its index and the right half lands at index + 1.
list.set(index, scene);
list.add(index + 1, rightScene);
if (!silence) {
thumbNailController.split(scene, rightScene, innerAnim);
}
if (!silence) {
// After a visible split, the right half becomes current.
currentIndex = index + 1;
int leftBoundary = offset + getSceneGap();
DraftSaveManager.getInstance().save(1);
setTrackVisible(true, leftBoundary);
refreshMenuState();
}
return true;
}
public boolean splitAtCurrentPosition(String opName, boolean innerAnim) {
int position = getCurrentPosition();
return splitScene(opName, false, sceneList, position, currentIndex, innerAnim);
}

public final void refreshFooter() {
if (canDeleteSingleVideo()) {
contentLayout.setVisibility(View.GONE);
} else if (isSingleDeletableVideo()) {
setLocked(false, false);
}
}

@Override
public VirtualVideoView getVideoView() {
return videoView;
}
public final void addCollageClips(VirtualVideo videoSdk, ArrayList<CollageInfo> ai) {
// Null or empty input adds nothing.
if (ai == null || ai.isEmpty()) {
return;
}
for (CollageInfo collageInfo : ai) {
videoSdk.addMediaWithBlend(collageInfo.getMediaObject());
}
}
public final void releaseEditResources() {}
    public final void clearPendingState() {}
public final void deleteEnding() {
// 付费用户，或者免费用户开启免费逻辑
AgentEvent.report("ending_delete");
// Members delete at once. Otherwise the config switch picks between the subscription page and a
// reward ad.
if (CoreService.getInstance().getAccountModule().isVip()) {
int[] rangeTimeMs = getSceneBounds(currentIndex);
int startTime = rangeTimeMs[0];
int endTime = rangeTimeMs[1];
editDataManager.shiftTimeline(startTime, endTime, endTime, totalDuration, startTime - endTime);
sceneList.remove(currentIndex);
thumbNailController.removeEding();
editDataManager.setMainMedia(null, true);
DraftSaveManager.getInstance().getDraft().setHasEnding(false);
refreshMenuState();
setEditable(true, false);
} else if (ConfigService.getInstance().getToolsModule().getIntValue("remove_film_tail_free") == 0) {
AgentEvent.report("ending_subscription");
AgentEvent.report("subscription");
AdManager.openVipPage(EditActivity.this, 23);
} else {
//ad
if (!AdUtils.getInstance().isAdLoading(ServiceCodes.getAlternateCode())) {
AdUtils.getInstance().loadRewardAd(EditActivity.this, ServiceCodes.getAlternateCode(), new SimpleGoogleAdmob());
}
EndingDialog.showDialog(EditActivity.this)
.setTvTitle(EditActivity.this.getString(R.string.vip_txt_vip7))
.setTvVipText(EditActivity.this.getString(R.string.index_txt_vip11))
.setTvVipSubText(EditActivity.this.getString(R.string.index_txt_unlock1))
.setTvAdText(EditActivity.this.getString(R.string.index_txt_free))
.setOnClickCallBack(new EndingDialog.ClickCallBack() {
@Override
public void onAdClick(final EndingDialog dialog) {
LoadingADHelper.Companion.newInstance(EditActivity.this, EditActivity.findLayoutView(EditActivity.this, R.id.layoutFragment))
.show(false, new LoadingADHelper.IADCallback() {
public final void deleteLastEnding() {
// With one scene or none left, or without the manager or controller, nothing is removed and only
// the menu refreshes.
if (getSceneList(EditActivity.this) == null || getSceneList(EditActivity.this).size() == 0 || getSceneList(EditActivity.this).size() == 1
|| editDataManager == null || getThumbNailController(EditActivity.this) == null) {
refreshMenuState();
} else {
// The ending is always taken as the last scene.
int pos = getSceneList(EditActivity.this).size() - 1;
int[] rangeTimeMs1 = getSceneBounds(pos);
int startTime1 = rangeTimeMs1[0];
int endTime1 = rangeTimeMs1[1];
editDataManager.shiftTimeline(startTime1, endTime1, endTime1, getCurrentIndex(EditActivity.this), startTime1 - endTime1);
getSceneList(EditActivity.this).remove(pos);
if (getThumbNailController(EditActivity.this) != null) {
getThumbNailController(EditActivity.this).removeEding();
}
editDataManager.setMainMedia(null, true);
refreshMenuState();
setEditable(true, false);
}
}
@Override
public void loadAdFail() {
//播放广告失败，默认一个
dialog.dismiss();
deleteLastEnding();
}

@Override
public void onPlayClose(boolean playComplete) {
// Closing the ad early keeps the ending and leaves the dialog open.
if (!playComplete) {
return;
}
dialog.dismiss();
deleteLastEnding();
}

@Override
public void onInterstitialAdClose() {

}

@Override
public void onRewardAdClose() {

}
});
}

@Override
public void onVipClick(EndingDialog dialog) {
AgentEvent.report("ending_subscription");
AgentEvent.report("subscription");
AdManager.openVipPage(EditActivity.this, 23);
dialog.dismiss();
}
});
}
}
public final void notifyPlayerCompletion() {
if (positionListeners == null) {
return;
}
// Listeners are notified in key order. The keys themselves are ignored.
for (int i = 0; i < positionListeners.size(); i++) {
PositionListener playerListener = positionListeners.valueAt(i);
playerListener.onPlayerCompletion();
}
}
public final void onVisibilityChanged(boolean visible) {}
@Override
public void onDataChanged(Object data) {}
@Override
public void onPositionChanged(int position) {}
@Override
public void onItemRemoved(Object item) {}
@Override
public void updateItem(int oldIndex, Object newItem) {}
/**
 * Fixed offset from a scene edge, so the track position lands inside a scene rather than on its
 * boundary.
 */
public int getSceneGap() {
return 30;
}
@Override
public void setAlpha(int alpha) {}
}
